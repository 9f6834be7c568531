/*
 * Declares what a screen's bottom bar offers: a style choice, hiding and showing with or without
 * animation, filling its buttons from a menu resource, linking a sliding menu for the slide style,
 * and following page scroll offsets.
 */
package com.zenlalio.coolshare.bottombar;

import android.view.Menu;

/**
 * The bottom bar of a screen: up to four buttons made from the visible items of its menu, plus an
 * expand button that opens the rest (normal style) or toggles a sliding menu (slide style).
 * BottomBarBuilder implements it.
 */
public interface BottomBar {

    public enum BottomBarStyle {
        BOTTOM_BAR_NORMAL_STYLE,
        BOTTOM_BAR_SLIDE_STYLE
    }

    public void setBottomBarStyle(BottomBarStyle style);

    public void hide();

    public void show();

    public void show(boolean withAnimation);

    public void hide(boolean withAnimation);

    public Menu getMenu();

    public int getHeight();

    public void inflateMenu(int menuRes);

    public void attachSlidingMenu(SlidingMenu slideMenu);

    public void animateOnPageScroll(float offset);

    public void animateOnPageScroll(float offset, boolean visibilityChanged);
}
