/*
 * Builds and runs a top bar inside a host view group. The constructor inflates a fixed frame and
 * finds its content panel and mini tab strip, and setTopBarStyle then clears that panel and
 * inflates the layout for the chosen style. Later calls fill in that style: title and subtitle,
 * the up button, two menu icon slots plus an overflow popup fed by updateView from an internal
 * MenuBuilder, and batch-selection controls driven by a BatchCallBack. Most setters check the
 * current style and throw when it does not match. Each style change wipes titles and listeners, so
 * set them after the style.
 */
package com.zenlalio.coolshare.topbar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.MenuHelper;
import com.zenlalio.coolshare.bottombar.MenuUtils;
import com.zenlalio.coolshare.bottombar.PopupMenu;
import com.zenlalio.coolshare.dialog.TextImage;

import java.util.ArrayList;

/**
 * Every setter works on views found inside mContentContainer, so the layout inflated by the
 * current style decides which lookups succeed.
 */
public class TopBarBuilder implements TopBar {
    /**
     * Starts as the gone style, so setTopBarTitle and setTopBarSubtitle throw until setTopBarStyle
     * picks another style.
     */
    private TopBarStyle mTopBarStyle = TopBarStyle.TOP_BAR_GONE_STYLE;
    private boolean mMiniTabBarVisible;
    /**
     * Read only when the normal style binds the up view; setDisplayUpView changes it only once an
     * up view exists.
     */
    private boolean mShowUpView;
    /**
     * True only after the normal style is set; updateView does nothing while it is false, and
     * every style reset sets it false again.
     */
    private boolean mAddMenuEnabled;
    private Activity mActivity;
    private ViewGroup mContainer;
    private LayoutInflater mInflater;
    private ViewGroup mContentContainer;
    private View mCustomTopBarView;
    private TabBar mTabBar;
    private TabBar mMiniTabBar;
    private ViewGroup mMiniTabContainer;
    private View mMiniTabDividerView;
    /**
     * Cached height in pixels; zero means not yet computed, and getHeight recomputes it on its
     * next call.
     */
    private int mTopBarHeight;
    private ImageButton mUpView;
    /**
     * Two icon slots bound in the normal style; slot i shows the item stored at index i of
     * mMenuItems.
     */
    private ImageButton[] mMenuViews;
    private MenuItemImpl[] mMenuItems;
    /**
     * Filled by inflateMenu or by callers through getMenu; its visible items are what updateView
     * lays out.
     */
    private MenuBuilder mMenu;
    /**
     * Created lazily by updateView the first time items are left over after the slots are filled,
     * then reused.
     */
    private PopupMenu mPopupMenu;
    private CharSequence mTitle;
    private CharSequence mSubtitle;
    /**
     * The inflated title layout; the title and subtitle setters touch views only while it is
     * non-null.
     */
    private View mTitlePanelContentView;
    private ButtonStyleClickListener mButtonStyleClickListener;
    private View.OnClickListener mCooperationOnClickListener;
    /**
     * True when the cooperation link is built from the subtitle, false when it is built from the
     * title.
     */
    private boolean mCooperatSubTitle;
    private int mCooperationType;

    private BatchCallBack mBatchCallBack;
    private View.OnClickListener mBatchExitListener;
    private TextImage mBatchView;


    /**
     * Default up action, forwarding to the activity's back handling; setUpViewOnClickListener
     * restores it when given null.
     */
    private View.OnClickListener mUpViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mActivity.onBackPressed();
        }
    };

    /**
     * Inflates topbar_framework straight into parent and caches the content panel, mini tab strip
     * and divider found there. No style is applied yet, so the bar stays in the gone style until
     * setTopBarStyle is called.
     */
    public TopBarBuilder(Activity activity, ViewGroup parent) {
        mMenuViews = new ImageButton[2];
        mMenuItems = new MenuItemImpl[2];
        mActivity = activity;
        mContainer = parent;
        mShowUpView = true;
        mAddMenuEnabled = false;
        mTopBarHeight = 0;
        mInflater = (LayoutInflater)mActivity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.topbar_framework,parent);
        mContentContainer = (ViewGroup)parent.findViewById(R.id.topbar_content_panel);
        mMiniTabContainer = (ViewGroup)parent.findViewById(R.id.topbar_mini_tab);
        mMiniTabDividerView = (View)parent.findViewById(R.id.topbar_mini_tab_divider);
        // Starts empty and is owned by this builder; getMenu returns this same instance.
        mMenu = new MenuBuilder(mActivity);
    }

    /**
     * Visible items that require an action button fill the two icon slots, and any others go into
     * an overflow popup opened from a more icon. Call this after the normal style is set and again
     * whenever the menu changes; in other styles it does nothing.
     */
    public void updateView() {
        if (mAddMenuEnabled) {
            for (int i = 0; i < 2; i++) {
                // Slots are emptied first so items placed by an earlier call do not linger.
                mMenuItems[i] = null;
            }

            ArrayList<MenuItemImpl> visibleItems =
                    new ArrayList<MenuItemImpl>(MenuUtils.getMenuVisibleItems(mMenu));
            int visibleItemSize = visibleItems.size();
            // Cap on items placed in slots. With three visible items that all require action
            // buttons, only one goes to slot 0 and the other two stay for the popup, keeping slot
            // 1 free for the more icon.
            int needAddItemMax;
            if (visibleItemSize > 2) {
                // 大于2个则显示一个在滑杆上，其余的在菜单上
                needAddItemMax = 1;
            } else {
                needAddItemMax = 2;
            }
            int addIndex = 0;
            for (int i = 0; i < visibleItemSize; i++) {
                MenuItemImpl item = visibleItems.get(i);
                // The null check always holds here, since the slots were cleared and addIndex only
                // moves forward. Items that do not require an action button are skipped and stay
                // for the popup.
                if (item.requiresActionButton()
                        && (null == mMenuItems[addIndex])) {
                    mMenuItems[addIndex] = visibleItems.get(i);
                    visibleItems.remove(i);
                    visibleItemSize -= 1;
                    // Stepping back after the removal re-reads the element that shifted into index
                    // i, so no item is skipped.
                    i--;
                    addIndex++;
                    // With a cap of 2, reaching it means both slots are full. Because at most two
                    // items were visible, nothing is then left for the popup.
                    if (addIndex >= (needAddItemMax)) {
                        break;
                    }
                }
            }
            // Counts filled slots. Since slots fill from index 0 upward, the count ends as the
            // index of the first empty slot, which is where the more icon goes.
            int addToPopMenuIndex = 0;   // 从0记起
            for (int i = 0; i < 2; i++) {
                MenuItemImpl item = mMenuItems[i];
                if (null != item) {
                    addToPopMenuIndex++;
                    mMenuViews[i].setImageDrawable(item.getIcon());
                    mMenuViews[i].setVisibility(View.VISIBLE);
                    mMenuViews[i].setOnClickListener
                            (new TopBarMenuItemClickListener(item));
                    // Registers the slot button as the item's action view.
                    item.setActionView(mMenuViews[i]);
                } else {
                    mMenuViews[i].setVisibility(View.GONE);
                }
            }

            // 加入操作集合
            if (visibleItems.size() > 0) {
                if(mPopupMenu == null){
                    mPopupMenu = createPopupMenu();
                }
                // addToPopMenuIndex is at most 1 here, because both slots fill only when no items
                // remain. Example: two visible items where only the second requires an action
                // button; it takes slot 0, the first is left over, and slot 1 becomes the more
                // icon.
                mMenuViews[addToPopMenuIndex].setVisibility(View.VISIBLE);
                mMenuViews[addToPopMenuIndex]
                        .setImageResource(R.drawable.topbar_icon_more);
                mMenuViews[addToPopMenuIndex].setOnClickListener
                        (new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Anchors the popup to the clicked more icon before opening or
                                // closing it.
                                mPopupMenu.setView(v);
                                if (mPopupMenu.isShowing()) {
                                    mPopupMenu.closeMenu();
                                } else {
                                    // Shows the list captured by this call; a later updateView
                                    // replaces the click listener with one holding the new list.
                                    mPopupMenu.show(visibleItems);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Resets shared state, computes a title width limit, then inflates the style's layout into the
     * content panel. Only the gone, normal and batch-edit styles are handled here. Any other style
     * throws, after the style field has been stored and the panel cleared.
     */
    @Override
    public void setTopBarStyle(TopBarStyle style) {
        mTopBarStyle = style;
        // Runs first so views and text from the previous style are removed. It also nulls mTitle
        // and mSubtitle, so the title checks below find no earlier text and titles must be set
        // after this call.
        clearOnStyleReset();
        Resources res = mActivity.getResources();
        // max title width = screen width - left/right padding - 4 menu widths
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // With illustrative values of a 1080 px screen, 24 px side paddings and 144 px menus, the
        // limit is 1080 − 24 − 24 − 576 = 456 px.
        int titleMaxWidth = screenWidth
                - res.getDimensionPixelSize
                (R.dimen.topbar_title_panel_padding_left)
                - res.getDimensionPixelSize
                (R.dimen.topbar_title_panel_padding_right)
                - res.getDimensionPixelSize
                (R.dimen.topbar_menu_width)*4;

        switch (mTopBarStyle) {
            case TOP_BAR_GONE_STYLE:
                mAddMenuEnabled = false;
                break;
            // Normal style: a menu-capable layout, a title panel limited to titleMaxWidth, the up
            // button, and the two icon slots that updateView fills.
            case TOP_BAR_NOTMAL_STYLE:
                //content的布局
                mInflater.inflate(
                        R.layout.topbar_content_has_menu,
                        mContentContainer);
                //title panel的填充
                ViewGroup titleParent = (ViewGroup)mContentContainer
                        .findViewById(R.id.topbar_title_panel);
                switch (mTopBarStyle) {
                    case TOP_BAR_NOTMAL_STYLE:
                        mTitlePanelContentView = mInflater
                                .inflate(R.layout.topbar_title_normal,null);
                        // The title layout is inflated without a parent and then added, so it
                        // lands inside the title panel.
                        titleParent.addView(mTitlePanelContentView);
                        // 初始化控件 设置最大长度
                        TextView title = (TextView)(mTitlePanelContentView
                                .findViewById(R.id.topbar_title));
                        TextView subTitle = (TextView)(mTitlePanelContentView
                                .findViewById(R.id.topbar_subtitle));
                        title.setMaxWidth(titleMaxWidth);
                        subTitle.setMaxWidth(titleMaxWidth);
                        if (mTitle != null) {
                            title.setText(mTitle);
                        }
                        if (mSubtitle != null) {
                            subTitle.setText(mSubtitle);
                            subTitle.setVisibility(View.VISIBLE);
                        } else {
                            subTitle.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
                //UP view的
                mUpView = (ImageButton)mContentContainer
                        .findViewById(R.id.topbar_up_view);
                // Applies the stored up visibility, which starts true and is not changed by a
                // style reset.
                mUpView.setVisibility(mShowUpView?View.VISIBLE:View.GONE);
                mUpView.setOnClickListener(mUpViewClickListener);
                // menu view部分填充
                mMenuViews[0] = (ImageButton)mContentContainer
                        .findViewById(R.id.topbar_menu_first);
                mMenuViews[1] = (ImageButton)mContentContainer
                        .findViewById(R.id.topbar_menu_second);
                // Only this style enables menu layout, and updateView must still be called to
                // populate the slots.
                mAddMenuEnabled = true;
                break;
            // Batch-edit style: the same title layout without the width limit, an exit button and
            // a select-all toggle; the menu slots are not used.
            case TOP_BAR_BATCH_EDIT_STYLE:
                mInflater.inflate(
                        R.layout.topbar_content_batch_edit,
                        mContentContainer);
                //title panel的填充
                titleParent = (ViewGroup)mContentContainer
                        .findViewById(R.id.topbar_title_panel);
                mTitlePanelContentView = mInflater
                        .inflate(R.layout.topbar_title_normal,null);
                titleParent.addView(mTitlePanelContentView);

                TextView title = (TextView)(mTitlePanelContentView
                        .findViewById(R.id.topbar_title));
                TextView subTitle = (TextView)(mTitlePanelContentView
                        .findViewById(R.id.topbar_subtitle));

                if (mTitle != null) {
                    title.setText(mTitle);
                }
                if (mSubtitle != null) {
                    subTitle.setText(mSubtitle);
                    subTitle.setVisibility(View.VISIBLE);
                } else {
                    subTitle.setVisibility(View.GONE);
                }

                ImageButton exit = (ImageButton)mContentContainer
                        .findViewById(R.id.topbar_batch_exit);
                // The listener field is read at click time, so setBatchExitListener may be called
                // after this style is set; until then clicks do nothing.
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mBatchExitListener != null) {
                            mBatchExitListener.onClick(v);
                        }
                    }
                });
                mBatchView = (TextImage)mContentContainer
                        .findViewById(R.id.topbar_batch_op);
                mBatchView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mBatchCallBack != null) {
                            int checked = mBatchCallBack.getCheckedItemCount();
                            int all = mBatchCallBack.getTotalItemCount();
                            // If any item is unchecked the toggle selects all, otherwise it clears
                            // all, which also covers 0 of 0.
                            if (checked != all) {
                                // select all
                                mBatchCallBack.onSelectAllItems();
                            } else {
                                // clear all
                                mBatchCallBack.onClearAllItems();
                            }
                        }
                    }
                });
                // The initial label is select all; notifyBatchStateChanged relabels it once counts
                // are known.
                mBatchView.setText(
                        mActivity.getResources().getString(R.string.select_all));
                mBatchView.setIcon(mActivity.getResources()
                        .getDrawable(R.drawable.topbar_icon_all),
                        2);
                mAddMenuEnabled = false;
                break;
            default:
                throw new IllegalArgumentException("[YULONG] unknow style");
        }
    }

    @Override
    public TopBarStyle getTopBarStyle() {
        return mTopBarStyle;
    }

    @Override
    public void setBackground(Drawable bg) {
        // The tab style refuses a background. Other styles set it on the content panel, replacing
        // the default background that a style reset applies.
        if (mTopBarStyle == TopBarStyle.TOP_BAR_TAB_STYLE) {
            throw new IllegalStateException("[YULONG] TOP_BAR_TAB_STYLE can't set background");
        }
        mContentContainer.setBackground(bg);
    }

    @Override
    public void setTopBarCustomView(View customView) {
        // Requires the custom style; the custom view replaces everything in the content panel.
        if (mTopBarStyle != TopBarStyle.TOP_BAR_CUSTOM_STYLE) {
            throw new IllegalStateException("[YULONG] set TOP_BAR_CUSTOM_STYLE first");
        }
        mCustomTopBarView = customView;
        mContentContainer.removeAllViews();
        mContentContainer.addView(mCustomTopBarView);
    }

    @Override
    public View getTopBarCustomView(){
        View view = null;
        if (mTopBarStyle == TopBarStyle.TOP_BAR_CUSTOM_STYLE) {
            view = mCustomTopBarView;
        }
        return view;
    }

    @Override
    public TabBar getTabBar() {
        // Null unless the tab style is current; the tab bar is created once and kept across calls
        // and style changes.
        TabBar tabbar = null;
        if (mTopBarStyle == TopBarStyle.TOP_BAR_TAB_STYLE) {
            if (mTabBar == null) {
                mTabBar = new AnimationTabBarImpl(mActivity,mContentContainer);
            }
            tabbar = mTabBar;
        }
        return tabbar;
    }

    @Override
    public void setMiniTabBarVisible(boolean isVisible) {
        if (mTopBarStyle == TopBarStyle.TOP_BAR_TAB_STYLE) {
            throw new IllegalStateException(
                    "[YULONG] TOP_BAR_TAB_STYLE can't use mini tabbar");
        }
        // A visibility change alters the bar's total height, so the cached value is dropped and
        // getHeight recomputes it.
        if (mMiniTabBarVisible != isVisible) {
            //高度改变
            mTopBarHeight = 0;
        }
        mMiniTabBarVisible = isVisible;
        if (mMiniTabBarVisible) {
            mMiniTabContainer.setVisibility(View.VISIBLE);
            mMiniTabDividerView.setVisibility(View.VISIBLE);
        } else {
            mMiniTabContainer.setVisibility(View.GONE);
            mMiniTabDividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public TabBar getMiniTabBar() {
        // Requires setMiniTabBarVisible(true) first; the mini tab bar is created once in the mini
        // tab container and reused.
        if (!mMiniTabBarVisible) {
            throw new IllegalStateException("[YULONG] setMiniTabBarVisible true first");
        }
        if (mMiniTabBar == null) {
            mMiniTabBar = new TabBarImpl(mActivity, mMiniTabContainer);
        }
        return mMiniTabBar;
    }

    @Override
    public void setTopBarTitle(int resId) {
        setTopBarTitle(mActivity.getResources().getString(resId));
    }

    @Override
    public void setTopBarTitle(CharSequence title) {
        // Throws until a style other than gone has been set.
        if (mTopBarStyle == TopBarStyle.TOP_BAR_GONE_STYLE) {
            throw new IllegalStateException("[YULONG] setTopBarStyle first");
        }
        mTitle = title;
        if (mTitlePanelContentView != null) {
            switch (mTopBarStyle) {
                case TOP_BAR_NOTMAL_STYLE:
                case TOP_BAR_BATCH_EDIT_STYLE:
                case TOP_BAR_OK_CANCEL_BUTTON_STYLE:
                    // The normal, batch-edit and OK/cancel styles share the same title view id.
                    TextView titleView = (TextView)(mTitlePanelContentView
                            .findViewById(R.id.topbar_title));
                    titleView.setText(mTitle);
                    break;
                case TOP_BAR_COOPERATION_STYLE:
                    titleView = (TextView)(mTitlePanelContentView
                            .findViewById(R.id.topbar_title));
                    titleView.setText(mTitle);
                    // In the cooperation style, the default link listener follows title changes
                    // only when the link is built from the title. A custom listener, or subtitle
                    // mode, is left as is.
                    if((mTitle != null) && (mTitle.length() > 0) &&
                            (mCooperationOnClickListener != null) &&
                            (mCooperationOnClickListener instanceof DefaultLinkifySpanClickListener) &&
                            !mCooperatSubTitle) {
                        DefaultLinkifySpanClickListener click =
                                (DefaultLinkifySpanClickListener)mCooperationOnClickListener;
                        click.setLinkifyString(mTitle.toString());
                    }
                    break;

            }
        }
    }

    @Override
    public void setTopBarSubtitle(int resId) {
        setTopBarSubtitle(mActivity.getResources().getString(resId));
    }

    @Override
    public void setTopBarSubtitle(CharSequence subTitle) {
        if (mTopBarStyle == TopBarStyle.TOP_BAR_GONE_STYLE) {
            throw new IllegalStateException("[YULONG] setTopBarStyle first");
        }
        mSubtitle = subTitle;
        if (mTitlePanelContentView != null) {
            // Unlike the title setter, this has no cooperation case, so in that style only the
            // field changes.
            switch (mTopBarStyle) {
                case TOP_BAR_NOTMAL_STYLE:
                case TOP_BAR_BATCH_EDIT_STYLE:
                case TOP_BAR_OK_CANCEL_BUTTON_STYLE:
                    TextView sub = (TextView)(mTitlePanelContentView
                            .findViewById(R.id.topbar_subtitle));
                    if (mSubtitle != null) {
                        sub.setText(mSubtitle);
                        sub.setVisibility(View.VISIBLE);
                    } else {
                        sub.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    public void setDisplayUpView(boolean show){
        // Ignored entirely, including the stored flag, until the normal style has bound an up
        // view.
        if (mUpView != null) {
            mShowUpView = show;
            mUpView.setVisibility(mShowUpView ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setUpViewDrawable(Drawable drawable) {
        if(mUpView != null){
            mUpView.setImageDrawable(drawable);
        }
    }

    @Override
    public void setUpViewOnClickListener(View.OnClickListener listener) {
        if(mUpView != null){
            // Null restores the default back-press action.
            if(null == listener){
                mUpView.setOnClickListener(mUpViewClickListener);
            } else {
                mUpView.setOnClickListener(listener);
            }
        }
    }

    @Override
    public int getHeight() {
        // With illustrative dimensions of 144 px for the bar, 96 px for the mini tab and 3 px for
        // the divider, a visible mini tab gives 243 px; otherwise the height is 144 px.
        if (mTopBarHeight == 0) {
            if (mMiniTabBarVisible) {
                mTopBarHeight = mActivity.getResources()
                        .getDimensionPixelSize(R.dimen.topbar_notab_height);
                mTopBarHeight += mActivity.getResources()
                        .getDimensionPixelSize(R.dimen.topbar_mini_tab_height);
                mTopBarHeight += mActivity.getResources()
                        .getDimensionPixelSize(R.dimen.topbar_mini_tab_divider_height);
            } else {
                mTopBarHeight = mActivity.getResources()
                        .getDimensionPixelSize(R.dimen.topbar_notab_height);
            }
        }
        return mTopBarHeight;
    }

    @Override
    public DropView getDropListView() {
        DropView view = null;
        // In the drop-list style the title panel's content view is itself the DropView, so it is
        // cast; otherwise this returns null.
        if (mTopBarStyle == TopBarStyle.TOP_BAR_DROP_LIST_STYLE) {
            view = (DropView)mTitlePanelContentView;
        }
        return view;
    }

    @Override
    public void setCooperationOnClickListener(View.OnClickListener listener) {
        if (mTopBarStyle != TopBarStyle.TOP_BAR_COOPERATION_STYLE) {
            throw new IllegalStateException("[YULONG] set TOP_BAR_COOPERATION_STYLE first");
        }
        mCooperationOnClickListener = listener;
        // The listener is attached to the whole title panel, which must already exist.
        mTitlePanelContentView.setOnClickListener(mCooperationOnClickListener);
    }

    @Override
    public void setCooperationType(boolean cooperatSubTitle,
                                   int type) {
        if (mTopBarStyle != TopBarStyle.TOP_BAR_COOPERATION_STYLE) {
            throw new IllegalStateException("[YULONG] set TOP_BAR_COOPERATION_STYLE first");
        }

        // The link's source text must already be set: the subtitle in subtitle mode, the title
        // otherwise.
        if (cooperatSubTitle) {
            if (mSubtitle == null) {
                throw new IllegalStateException("[YULONG] set Subtitle first");
            }
        } else {
            if (mTitle == null) {
                throw new IllegalStateException("[YULONG] set Title first");
            }
        }

        mCooperatSubTitle = cooperatSubTitle;
        mCooperationType = type;
        TextView title = (TextView)(mTitlePanelContentView
                .findViewById(R.id.topbar_title));
        // Underlines the title only when the title is the link.
        title.getPaint().setUnderlineText(!mCooperatSubTitle);
        // With no listener yet, a default link listener is created and attached. An existing
        // default listener is retargeted, and any other listener is kept unchanged.
        if (mCooperationOnClickListener == null) {
            mCooperationOnClickListener = new DefaultLinkifySpanClickListener(mActivity,
                    (mCooperatSubTitle
                            ? mSubtitle.toString()
                            : mTitle.toString()),
                    mCooperationType);
            mTitlePanelContentView.setOnClickListener(mCooperationOnClickListener);
        } else if (mCooperationOnClickListener instanceof DefaultLinkifySpanClickListener) {
            DefaultLinkifySpanClickListener click =
                    (DefaultLinkifySpanClickListener)mCooperationOnClickListener;
            click.setLinkifyString(mCooperatSubTitle
                    ? mSubtitle.toString()
                    : mTitle.toString());
            click.setLinkifyType(mCooperationType);
        }
    }

    @Override
    public Menu getMenu() {
        return mMenu;
    }

    @Override
    public void inflateMenu(int resId) {
        MenuInflater menuInflater = new MenuInflater(mActivity);
        // Adds to the existing menu without clearing it, so repeated calls accumulate items; call
        // updateView afterward to show them.
        menuInflater.inflate(resId, mMenu);
    }

    @Override
    public void hide() {
        // Hides the whole parent container, including the mini tab strip.
        mContainer.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        mContainer.setVisibility(View.VISIBLE);
    }

    private PopupMenu createPopupMenu() {
        // Builds the overflow popup used by updateView: it is not opened automatically, its arrow
        // points up at the right, it is shown as a window menu, and its animation comes from a
        // resource.
        PopupMenu popupMenu = new PopupMenu(mActivity);
        popupMenu.setAutoPopup(false);
        // 右下角要显示在右上角
        popupMenu.setArrowOrientation(MenuHelper.ArrowOrientation.Right_Up);
        popupMenu.setWindowsMenu(true);
        boolean isNeedAnimation = true;
        //要多加　try　catch , need_animation xml product has not has
        try {
            // If the boolean lookup throws, the exception is swallowed and animation stays on.
            isNeedAnimation = mActivity.getResources().getBoolean(R.bool.is_main_menu_need_animation);
        } catch (Exception e) {}
        popupMenu.setShowAnim(isNeedAnimation);
        return popupMenu;
    }

    /**
     * Binds one slot button to its menu item; a click runs the item's invoke.
     */
    class TopBarMenuItemClickListener implements View.OnClickListener {

        private MenuItemImpl mItem;

        public TopBarMenuItemClickListener(MenuItemImpl item) {
            mItem = item;
        }

        @Override
        public void onClick(View v) {
            mItem.invoke();
        }

    }

    @Override
    public void setBatchCallBack(BatchCallBack callBack) {
        // Requires the batch-edit style. It then refreshes the title, subtitle and toggle at once
        // so the bar matches the new callback.
        if (mTopBarStyle != TopBarStyle.TOP_BAR_BATCH_EDIT_STYLE) {
            throw new IllegalStateException("[YULONG] set TOP_BAR_BATCH_EDIT_STYLE first");
        }
        mBatchCallBack = callBack;
        notifyBatchStateChanged();
    }

    @Override
    public void setBatchExitListener(View.OnClickListener listener) {
        if (mTopBarStyle != TopBarStyle.TOP_BAR_BATCH_EDIT_STYLE) {
            throw new IllegalStateException("[YULONG] set TOP_BAR_BATCH_EDIT_STYLE first");
        }
        mBatchExitListener = listener;
    }

    @Override
    public void setBatchVisible(boolean isVisible) {
        if (mTopBarStyle != TopBarStyle.TOP_BAR_BATCH_EDIT_STYLE) {
            throw new IllegalStateException("[YULONG] set TOP_BAR_BATCH_EDIT_STYLE first");
        }
        if (mBatchView != null) {
            if (isVisible) {
                mBatchView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the toggle's layout space.
                mBatchView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void notifyBatchStateChanged(){
        // Does nothing outside batch-edit; without a callback, both counts are taken as 0.
        if (mTopBarStyle == TopBarStyle.TOP_BAR_BATCH_EDIT_STYLE) {
            String selected =mActivity.getResources()
                    .getString(R.string.list_action_mode_selected);
            String total =mActivity.getResources()
                    .getString(R.string.list_action_mode_total);
            String item =mActivity.getResources()
                    .getString(R.string.list_action_mode_item);
            String items =mActivity.getResources()
                    .getString(R.string.list_action_mode_items);
            String sub = null;
            int checked = 0;
            if (mBatchCallBack != null) {
                checked = mBatchCallBack.getCheckedItemCount();
            }
            StringBuffer buf = new StringBuffer();
            // The title is the count, then the unit, then the selected word. The plural unit is
            // used only above one, so 0 and 1 take the singular; 3 checked gives "3", then the
            // plural unit, then the selected word.
            buf.append(checked);
            if (checked > 1) {
                buf.append(items);
            } else {
                buf.append(item);
            }
            buf.append(selected);
            setTopBarTitle(buf.toString());
            //set subtitle
            int all = 0;
            if (mBatchCallBack != null) {
                all = mBatchCallBack.getTotalItemCount();
            }
            // The subtitle is the total word, then the count, then the unit, using the same plural
            // rule.
            sub = total;
            sub += all;
            if (all > 1) {
                sub += items;
            } else {
                sub += item;
            }
            setTopBarSubtitle(sub);
            //set select all view
            TextImage batch = (TextImage)(mContentContainer
                    .findViewById(R.id.topbar_batch_op));
            // Shows select all while some items are unchecked. When all equals checked, including
            // 0 of 0, it shows unselect all.
            if (all != checked) {
                batch.setText(
                        mActivity.getResources().getString(R.string.select_all));
                batch.setIcon(mActivity.getResources()
                        .getDrawable(R.drawable.topbar_icon_all),
                        2);
            } else {
                batch.setText(
                        mActivity.getResources().getString(R.string.unSelect_all));
                batch.setIcon(mActivity.getResources()
                        .getDrawable(R.drawable.topbar_icon_clear_all),
                        2);
            }
        }
    }

    @Override
    public void setButtonStyleClickListener(TopBar.ButtonStyleClickListener listener){
        // Requires the OK/cancel style; the listener is only stored here.
        if(mTopBarStyle != TopBarStyle.TOP_BAR_OK_CANCEL_BUTTON_STYLE){
            throw new IllegalStateException("[YULONG] set TOP_BAR_OK_CANCEL_BUTTON_STYLE first");
        }
        mButtonStyleClickListener = listener;
    }

    /**
     * Empties the content panel, restores the default background, hides the mini tab strip, and
     * drops the cached height, texts, title panel and listeners. The menu, popup, tab bars, up
     * view, up visibility flag and batch callback are kept.
     */
    private void clearOnStyleReset() {
        mContentContainer.removeAllViews();
        mContentContainer.setBackgroundResource(R.drawable.topbar_background);
        mAddMenuEnabled = false;
        mMiniTabBarVisible = false;
        mMiniTabContainer.setVisibility(View.GONE);
        mMiniTabDividerView.setVisibility(View.GONE);
        mTopBarHeight = 0;
        mTitle = null;
        mSubtitle = null;
        mTitlePanelContentView = null;
        mCooperationOnClickListener = null;
        mBatchExitListener = null;
        mButtonStyleClickListener = null;
    }
}
