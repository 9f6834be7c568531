/*
 * Lays the tabs out in a horizontal LinearLayout added to the caller's container, and keeps the
 * selected tab in one field. Tapping a tab goes through selectTab, which restyles the old and new
 * text views and then runs the onSelectedTabViewChanged hook for subclasses. It then calls the
 * listeners with a single fragment transaction, which is committed only if they put something in
 * it.
 */
package com.zenlalio.coolshare.topbar;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.coolshare.R;

import java.util.ArrayList;

/**
 * Draws the tabs as one row of equal-width texts in the given container. A tap on a tab, or
 * selectTab, selects it and calls its listener as ActionBar tabs do: the old tab is told it is
 * unselected and the new one selected, or the same tab is told it is reselected.
 */
public class TabBarImpl implements TabBar {
    protected Activity mActivity;
    private LinearLayout mTabRow;
    private ArrayList<TabImpl> mTabs = new ArrayList<TabImpl>();
    /**
     * Null until the first selection, since adding a tab never selects it.
     */
    private TabImpl mSelectedTab;

    public TabBarImpl(Activity activity, ViewGroup container) {
        mActivity = activity;
        mTabRow = new LinearLayout(activity);
        mTabRow.setOrientation(LinearLayout.HORIZONTAL);
        // The row fills the whole container and is added at construction, so tabs appear as soon
        // as addTab runs.
        container.addView(mTabRow, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public Tab newTab() {
        return new TabImpl();
    }

    @Override
    public void addTab(Tab tab) {
        // Tabs must come from newTab, because any other Tab implementation fails this cast.
        TabImpl t = (TabImpl) tab;
        mTabs.add(t);
        // Zero width with weight 1 splits the row equally, so three tabs each get a third of it.
        mTabRow.addView(t.mView, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public void selectTab(Tab tab) {
        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction()
                .disallowAddToBackStack();
        TabImpl newTab = (TabImpl) tab;
        // Selecting the current tab again lands here, and so does selecting null while nothing is
        // selected; with null, no listener is called.
        if (mSelectedTab == newTab) {
            if (newTab != null && newTab.mListener != null) {
                newTab.mListener.onTabReselected(newTab, ft);
            }
        } else {
            // The new tab is recorded before the listeners run, so a listener that selects the
            // same tab again only gets a reselect.
            TabImpl oldTab = mSelectedTab;
            mSelectedTab = newTab;
            if (oldTab != null) {
                oldTab.updateView(false);
            }
            if (newTab != null) {
                newTab.updateView(true);
            }
            onSelectedTabViewChanged(oldTab == null ? null : oldTab.mView,
                    newTab == null ? null : newTab.mView);
            if (oldTab != null && oldTab.mListener != null) {
                oldTab.mListener.onTabUnselected(oldTab, ft);
            }
            if (newTab != null && newTab.mListener != null) {
                newTab.mListener.onTabSelected(newTab, ft);
            }
        }
        // A selection whose listeners add nothing leaves the fragment manager untouched.
        if (!ft.isEmpty()) {
            ft.commit();
        }
    }

    @Override
    public Tab getTabAt(int index) {
        // The index follows the order of addTab calls, and an index out of range throws from the
        // list.
        return mTabs.get(index);
    }

    /**
     * Runs after both views are restyled and before the listeners are called; either view is null
     * when that side has no tab.
     */
    protected void onSelectedTabViewChanged(View oldView, View newView) {
    }

    private class TabImpl implements Tab {
        private final TextView mView;
        private Object mTag;
        private TabListener mListener;

        TabImpl() {
            // The view is built from the outer bar's activity, which the bar's constructor sets
            // before any tab can be made.
            mView = new TextView(mActivity);
            mView.setGravity(Gravity.CENTER);
            mView.setSingleLine(true);
            mView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources()
                    .getDimension(R.dimen.BASIC_FONT_SIZE_D));
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the tab that is already selected therefore reaches onTabReselected.
                    selectTab(TabImpl.this);
                }
            });
            updateView(false);
        }

        void updateView(boolean selected) {
            mView.setSelected(selected);
            mView.setTextColor(mActivity.getResources().getColor(selected
                    ? R.color.ab_tabbar_text_color_selected
                    : R.color.ab_tabbar_text_color_normal));
        }

        @Override
        public Tab setText(CharSequence text) {
            mView.setText(text);
            return this;
        }

        @Override
        public Tab setTag(Object tag) {
            mTag = tag;
            return this;
        }

        @Override
        public Object getTag() {
            return mTag;
        }

        @Override
        public Tab setTabListener(TabListener listener) {
            mListener = listener;
            return this;
        }
    }
}
