/*
 * Declares the top bar's contract only. A style enum picks the title panel, and setters and
 * getters cover the title texts, the up view, the tab rows, a menu, the batch edit callbacks and
 * the cooperation click. Callers hand in callbacks and listeners, and read back views such as the
 * tab bars and the drop list view.
 */
package com.zenlalio.coolshare.topbar;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;

/**
 * The top bar of a screen: a title panel in one of several styles, up to two menu buttons with an
 * overflow popup, and an optional row of mini tabs below it. TopBarBuilder implements it.
 */
public interface TopBar {

    public enum TopBarStyle {
        TOP_BAR_GONE_STYLE,
        /**
         * The constant is spelled NOTMAL, and callers use it by that name.
         */
        TOP_BAR_NOTMAL_STYLE,
        TOP_BAR_BATCH_EDIT_STYLE,
        TOP_BAR_OK_CANCEL_BUTTON_STYLE,
        TOP_BAR_COOPERATION_STYLE,
        TOP_BAR_TAB_STYLE,
        TOP_BAR_CUSTOM_STYLE,
        TOP_BAR_DROP_LIST_STYLE
    }

    /**
     * Answers the batch edit style's select-all button and count titles.
     */
    public interface BatchCallBack {
        public void onSelectAllItems();

        public void onClearAllItems();

        /**
         * The bar asks for the total and checked counts rather than having them pushed to it.
         */
        public int getTotalItemCount();

        public int getCheckedItemCount();
    }

    /**
     * Listener of the OK / cancel button style.
     */
    public interface ButtonStyleClickListener {
    }

    public void setTopBarStyle(TopBarStyle style);

    public TopBarStyle getTopBarStyle();

    public void setBackground(Drawable bg);

    public void setTopBarCustomView(View customView);

    public View getTopBarCustomView();

    /**
     * getTabBar serves the tab style's row, while the mini tab row is separate and is shown
     * through setMiniTabBarVisible.
     */
    public TabBar getTabBar();

    public void setMiniTabBarVisible(boolean isVisible);

    public TabBar getMiniTabBar();

    public void setTopBarTitle(int resId);

    public void setTopBarTitle(CharSequence title);

    public void setTopBarSubtitle(int resId);

    public void setTopBarSubtitle(CharSequence subTitle);

    public void setDisplayUpView(boolean show);

    public void setUpViewDrawable(Drawable drawable);

    public void setUpViewOnClickListener(View.OnClickListener listener);

    public int getHeight();

    /**
     * Returns a DropView, which is a plain View with no drawing of its own.
     */
    public DropView getDropListView();

    public void setCooperationOnClickListener(View.OnClickListener listener);

    public void setCooperationType(boolean cooperatSubTitle, int type);

    public Menu getMenu();

    public void inflateMenu(int resId);

    public void hide();

    public void show();

    public void setBatchCallBack(BatchCallBack callBack);

    public void setBatchExitListener(View.OnClickListener listener);

    public void setBatchVisible(boolean isVisible);

    public void notifyBatchStateChanged();

    public void setButtonStyleClickListener(ButtonStyleClickListener listener);
}
