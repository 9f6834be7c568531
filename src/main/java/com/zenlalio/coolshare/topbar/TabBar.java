/*
 * Declares the tab row contract that TabBarImpl fulfils, with a Tab handle whose setters return
 * the tab so they can be chained.
 */
package com.zenlalio.coolshare.topbar;

import android.app.FragmentTransaction;

/**
 * A row of tabs. Tabs are made by newTab, shown in the order they are added, and a tap or
 * selectTab selects one and tells its listener.
 */
public interface TabBar {

    /**
     * TabBarImpl calls these with one shared transaction per selection and commits it afterwards,
     * only if a listener added something to it.
     */
    public interface TabListener {
        public void onTabSelected(Tab tab, FragmentTransaction ft);

        public void onTabUnselected(Tab tab, FragmentTransaction ft);

        public void onTabReselected(Tab tab, FragmentTransaction ft);
    }

    public interface Tab {
        public Tab setText(CharSequence text);

        public Tab setTag(Object tag);

        public Object getTag();

        public Tab setTabListener(TabListener listener);
    }

    public Tab newTab();

    public void addTab(Tab tab);

    public void selectTab(Tab tab);

    public Tab getTabAt(int index);
}
