/*
 * Drives a four-slot bottom bar inside a BottomBarContainer. The constructor inflates the
 * framework layout and sizes the slots, and a MenuBuilder collects items through inflateMenu or
 * getMenu. updateView maps the visible items onto the slots and sets the expand button by style.
 * show and hide toggle the container, optionally through animator sets that are built lazily and
 * that end each other before starting. animateOnPageScroll moves the panel with a page offset and,
 * while a page change is midway, holds back a show request until the offset settles.
 */
package com.zenlalio.coolshare.bottombar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.zenlalio.coolshare.R;

import java.util.ArrayList;
import java.util.Arrays;

public class BottomBarBuilder implements BottomBar {
    private static final String TAG = "BottomBarBuilder";
    /**
     * Slot i uses the view with id mBottomBarItemViewIds[i]; the three slot arrays are indexed
     * together and sized to the four slots that every loop here assumes.
     */
    private BottomBarActionView[] mBottomBarItemViews = new BottomBarActionView[4];
    /**
     * Items placed in slots by the last updateView; null marks an empty slot.
     */
    private MenuItemImpl[] mMenuItems = new MenuItemImpl[4];
    private int[] mBottomBarItemViewIds = new int[] {
        R.id.bottombar_item1,R.id.bottombar_item2,R.id.bottombar_item3,R.id.bottombar_item4
    };


    private ImageButton mExpandView;
    private LinearLayout mButtonPanel;
    

    private Context mContext;
    private BottomBarContainer mContainer;
    

    private MenuBuilder mMenu;
    private BottomBarStyle mBottomBarStyle = BottomBarStyle.BOTTOM_BAR_NORMAL_STYLE;
    /**
     * After updateView, holds the visible items that got no slot; in the normal style a non-empty
     * list is what makes the expand button appear.
     */
    private ArrayList<MenuItemImpl> mVisibleItems;
 

    private int mItemWidth;
    private SlidingMenu mSlidingMenu;
    private AnimatorSet mShowAnimatorSet = null;
    private AnimatorSet mHideAnimatorSet = null;

    private int mBottomBarHeight;

    /**
     * True while a page scroll sits between the 0.45 and 0.55 thresholds; show() then only sets
     * mPendingShowRequest, which animateOnPageScroll applies once the scroll settles and hide()
     * drops.
     */
    private boolean mOnPageScrollAnimation = false;
    private boolean mPendingShowRequest = false;
    /**
     * Previous page offset, compared with the new one to tell the scroll direction.
     */
    private float mLastPageOffset = 0;
    
    public BottomBarBuilder(Context context,BottomBarContainer container) {
        mContext = context;
        mContainer = container;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bottombar_framework, mContainer);
        mContainer.setOnPositionChangedListener(new BottomBarContainer.OnPositionChangedListener() {

            @Override
            public void onPositionChanged(int left, int top, int right, int bottom) {
            }      
        });
        // init button panel
        mButtonPanel = (LinearLayout)mContainer.findViewById(R.id.bottombar_button_panel);
        // Each slot gets a quarter of the screen width left after the panel padding, e.g. 1080 px
        // wide with 24 px padding on each side gives (1080 - 48) / 4 = 258 px.
        mItemWidth = (mContext.getResources().getDisplayMetrics().widthPixels
                - mContext.getResources().getDimensionPixelSize(R.dimen.bottombar_button_layout_padding_left)
                - mContext.getResources().getDimensionPixelSize(R.dimen.bottombar_button_layout_padding_right)) / 4;
        
        // The casts need all four slot views to be BottomBarActionView children with LinearLayout
        // layout params.
        for (int i = 0; i < 4; i++) {
            mBottomBarItemViews[i] = (BottomBarActionView) mContainer.findViewById(mBottomBarItemViewIds[i]);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBottomBarItemViews[i].getLayoutParams();
            params.width = mItemWidth;
            mBottomBarItemViews[i].setLayoutParams(params);
        }
        mExpandView = (ImageButton) mContainer.findViewById(R.id.bottombar_expand_view);
 
        
        mBottomBarHeight = mContext.getResources().getDimensionPixelSize(R.dimen.bottombar_height);
        
        // init menu
        mMenu = new MenuBuilder(context);
    }
    
    @Override
    public void setBottomBarStyle(BottomBarStyle style) {
        mBottomBarStyle = style;
    }
    
    /**
     * Rebuilds the bar from the menu's current visible items, so it must be called again after the
     * menu changes.
     */
    public void updateView() {
        for (int i = 0; i < 4; i++) {
            mMenuItems[i] = null;
        }
        // A copy, since items taken into slots are removed from this list and what is left decides
        // the expand button.
        mVisibleItems = new ArrayList<MenuItemImpl>(MenuUtils.getMenuVisibleItems(mMenu));
        
        int n = mVisibleItems.size();
        // With no visible items the bar hides at once; otherwise show() runs before the slots are
        // filled, and it still returns early if the menu has no items at all.
        if (n == 0) {
            hide();
            return;
        } else {
            show();
        }
        
        // assign the menu items to the right bottom bar button
        int j = 0;
        for (int i = 0; i < n; i++) {
            if (mVisibleItems.get(i).requiresActionButton() && mMenuItems[j] == null) {
                mMenuItems[j] = mVisibleItems.get(i);
                mVisibleItems.remove(i);
                j++;
                if (j >= 4) break;
                n--;
                i--;
            }
        }

        //update or reuse button
        for (int i = 0; i < 4; i++) {
            // Panel child i + 1 holds slot i, so an empty slot puts its own view back there if a
            // custom action view had replaced it, then hides it.
            if (mMenuItems[i] == null) {
                if (mBottomBarItemViews[i].getParent() != mButtonPanel) {
                    mButtonPanel.removeViewAt(i + 1);
                    mButtonPanel.addView(mBottomBarItemViews[i],i + 1);
                }
                mBottomBarItemViews[i].setVisibility(View.GONE);
                continue;
            }
            View view = mMenuItems[i].getActionView();
            // A custom action view replaces the slot view at panel position i + 1 and is given the
            // slot width; otherwise the slot view shows the item's icon, title and enabled state
            // and invokes the item when clicked.
            if (view == null || Arrays.asList(mBottomBarItemViews).contains(view)) {
                if (mBottomBarItemViews[i].getParent() != mButtonPanel) {
                    mButtonPanel.removeViewAt(i + 1);
                    mButtonPanel.addView(mBottomBarItemViews[i],i + 1);
                }
                mBottomBarItemViews[i].setIcon(mMenuItems[i].getIcon());
                mBottomBarItemViews[i].setTitle(mMenuItems[i].getTitle());
                mBottomBarItemViews[i].setOnClickListener(new BottomBarItemClickListener(mMenuItems[i]));
                mBottomBarItemViews[i].setEnabled(mMenuItems[i].isEnabled());
                mBottomBarItemViews[i].setVisibility(View.VISIBLE);
                // Linking the slot view to the item means the next update sees one of the slot
                // views and shows the item in its slot's own view, even when it moved to another
                // slot, instead of adding the linked view to the panel a second time.
                mMenuItems[i].setActionView(mBottomBarItemViews[i]);
            } else {
                mButtonPanel.removeViewAt(i + 1);
                mButtonPanel.addView(view, i + 1);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.width = mItemWidth;
                view.setLayoutParams(params);
            }
        }

        
        // In the normal style the expand button shows only when items are left over after the
        // slots fill, and it calls togglePopupMenu; in the slide style it always shows and toggles
        // the sliding menu once one is attached.
        switch(mBottomBarStyle) {
            case BOTTOM_BAR_NORMAL_STYLE:
                if (mVisibleItems.size() > 0) {
                    mExpandView.setVisibility(View.VISIBLE);
                    mExpandView.setImageResource(R.drawable.bottombar_expand_menu_selector);
                    mExpandView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            togglePopupMenu();
                        }
                        
                    });
                    
                } else {
                    mExpandView.setVisibility(View.GONE);
                }
                break;
                
            case BOTTOM_BAR_SLIDE_STYLE:
                mExpandView.setVisibility(View.VISIBLE);
                mExpandView.setImageResource(R.drawable.bottombar_expand_slider_selector);
                mExpandView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSlidingMenu != null) {
                            mSlidingMenu.toggle();
                        }
                    }
                    
                });
                break;
            default:
                throw new IllegalArgumentException("[YULONG] unknown type");
        }
    }



    @Override
    public void hide() {
        hide(false);
    }



    @Override
    public void show() {
        show(false);
    }

    @Override
    public void show(boolean withAnimation) {
        // Returns when the menu has no items at all, whether or not any of them are visible.
        if (mMenu.size() <= 0) {
            return;
        }
        
        // Ending a running hide fires its end listener, which sets the container GONE and resets
        // translation and alpha, so the visibility check below then goes on to show it.
        if (mHideAnimatorSet != null && mHideAnimatorSet.isRunning()) {
            mHideAnimatorSet.end();
        }
        
        if (mContainer.getVisibility() != View.VISIBLE) {
            
            // While a page scroll is midway the show is deferred; animateOnPageScroll makes the
            // container visible once the offset passes a threshold.
            if (mOnPageScrollAnimation) {
                mPendingShowRequest = true;
            } else {
                if (withAnimation) {
                    // Built on first use and reused: the panel starts one bar height divided by
                    // 0.618 below its place, e.g. 100 px gives about 161.8 px, and slides up over
                    // 450 ms while the container fades in.
                    if (mShowAnimatorSet == null) {
                        mShowAnimatorSet = new AnimatorSet();
                        float offset = (float) mBottomBarHeight
                                / 0.618f;
                        long duration = 450;
                        ObjectAnimator slide = ObjectAnimator.ofFloat(mButtonPanel, "translationY",
                                offset, 0.0f);
                        slide.setDuration(duration);
                        ObjectAnimator fade = ObjectAnimator.ofFloat(mContainer, "alpha", 0.0f, 1.0f);
                        fade.setDuration(duration);
                        mShowAnimatorSet.play(slide).with(fade);
                        mShowAnimatorSet.addListener(new Animator.AnimatorListener() {
    
                            @Override
                            public void onAnimationStart(Animator animation) {
                                mContainer.setVisibility(View.VISIBLE);
                            }
    
                            @Override
                            public void onAnimationRepeat(Animator animation) {
                                return;
                            }
    
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mContainer.setVisibility(View.VISIBLE);
                            }
    
                            @Override
                            public void onAnimationCancel(
                                    Animator animation) {
                                return;
                            }
                            
                        });
    
                    }
                    // A second call while the animation runs leaves it running untouched.
                    if (!mShowAnimatorSet.isRunning()) {
                        mShowAnimatorSet.start();
                    }
                } else {
                    mContainer.setVisibility(View.VISIBLE);
                }
                
            }
        }
    }
    
    @Override
    public void hide(boolean withAnimation) {
        // Ending a running show leaves the container VISIBLE through its end listener, so the hide
        // below still applies; any deferred show is dropped.
        if (mShowAnimatorSet!= null && mShowAnimatorSet.isRunning()) {
            mShowAnimatorSet.end();
        }
        
        mPendingShowRequest = false;
        
        if (mContainer.getVisibility() != View.GONE) {
            if (withAnimation) {
                // Built once: the panel slides down by the same offset used in show, over 200 ms,
                // while the container fades out.
                if (mHideAnimatorSet == null) {
                    mHideAnimatorSet = new AnimatorSet();
                    float offset = (float) mBottomBarHeight
                            / 0.618f;
                    long duration = 200;
                    ObjectAnimator slide = ObjectAnimator.ofFloat(mButtonPanel, "translationY",
                            0.0f, offset);
                    slide.setDuration(duration);
                    ObjectAnimator fade = ObjectAnimator.ofFloat(mContainer, "alpha", 1.0f, 0.0f);
                    fade.setDuration(duration);
                    mHideAnimatorSet.play(slide).with(fade);
                    mHideAnimatorSet.addListener(new Animator.AnimatorListener() {
        
                        @Override
                        public void onAnimationStart(Animator animation) {
                            return;
                        }
        
                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            return;
                        }
        
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Translation and alpha are reset once the container is gone, so a
                            // later show without animation starts from the normal position at full
                            // opacity.
                            mContainer.setVisibility(View.GONE);
                            mButtonPanel.setTranslationY(0.0f);
                            mContainer.setAlpha(1.0f);
                        }
        
                        @Override
                        public void onAnimationCancel(
                                Animator animation) {
                            return;
                        }
                        
                    });
    
                }
                if (!mHideAnimatorSet.isRunning()) {
                    mHideAnimatorSet.start();
                }
            }
            else {
                mContainer.setVisibility(View.GONE);
            }
        }
    }
    

    @Override
    public Menu getMenu() {
        return mMenu;
    }
    
    @Override
    public int getHeight() {
        return mBottomBarHeight;
    }

    @Override
    public void inflateMenu(int menuRes) {
        MenuInflater inflater = new MenuInflater(mContext);
        inflater.inflate(menuRes, mMenu);        
    }
   

    @Override
    public void attachSlidingMenu(SlidingMenu slideMenu) {
        // Only the slide style's expand button uses the sliding menu, so the style has to be set
        // before attaching one.
        if (mBottomBarStyle != BottomBarStyle.BOTTOM_BAR_SLIDE_STYLE) {
            throw new IllegalStateException("[YULONG] set BOTTOM_BAR_SLIDE_STYLE first");
        }
        mSlidingMenu = slideMenu;
    }
    
    public void togglePopupMenu() {
    }
    
    /**
     * Each slot gets its own listener bound to the item it currently shows; a click runs that
     * item's invoke.
     */
    class BottomBarItemClickListener implements View.OnClickListener {
        private MenuItemImpl mItem;
        public BottomBarItemClickListener(MenuItemImpl item) {
            mItem = item;
        }
        @Override
        public void onClick(View v) {
            mItem.invoke();
        }
    }

    public void closePopupMenu() {
    }

    @Override
    public void animateOnPageScroll(float offset) {
        animateOnPageScroll(offset,false);
    }

    @Override
    public void animateOnPageScroll(float offset, boolean visibilityChanged) {
        // Moving up past 0.55 or down below 0.45 ends the midway phase and applies a deferred
        // show; any other move marks a scroll as in progress. E.g. 0.4 after 0.3 is in progress,
        // 0.6 after 0.7 is in progress, and 0.6 after 0.5 ends it.
        if (offset >= mLastPageOffset && offset > 0.55f
                || 
                offset <= mLastPageOffset && offset < 0.45f) {
            mOnPageScrollAnimation = false;
            if (mPendingShowRequest) {
                mContainer.setVisibility(View.VISIBLE);
                mPendingShowRequest = false;
            } 
        } else {
            mOnPageScrollAnimation = true;
        }
        mLastPageOffset = offset;
        // Folds the offset into a triangle that is 0 at either page and 0.5 midway, so the panel
        // shift peaks at bar height / 0.618, the same distance show and hide animate across. For a
        // 100 px bar at offset 0.25, the fold is 0.25 and the shift about 80.9 px.
        offset = 0.5f - Math.abs(offset - 0.5f);
        float ratio = 0.618f;
        float shift = (float) mBottomBarHeight / ratio / 0.5f * offset;
        mButtonPanel.setTranslationY(shift);
        if (visibilityChanged) {
            mExpandView.setTranslationY(shift);
            // Alpha is 1 at either page and 0 midway. The container moves shift * 0.618, which is
            // exactly the bar height at the peak.
            mContainer.setAlpha(1 - 2 * offset);
            mContainer.setTranslationY(shift * ratio);
        } else {
            // Without a visibility change only the panel moves, while the expand button and the
            // container are put back in place at full opacity.
            mExpandView.setTranslationY(0);
            mContainer.setAlpha(1);
            mContainer.setTranslationY(0);
        }
    }
}
