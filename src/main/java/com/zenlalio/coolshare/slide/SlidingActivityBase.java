package com.zenlalio.coolshare.slide;

import android.view.View;
import android.view.ViewGroup;

import com.zenlalio.coolshare.bottombar.SlidingMenu;

/**
 * The class is a base interface defined to show the slide menu
 *
 */
public interface SlidingActivityBase {

    /**
     * @描述:设置slide menu的内容
     * @param resID
     */
	public void setBehindContentView(int resID);
    
	/**
	 * @描述:显示slide内容
	 * @param view
	 */
    public void setBehindContentView(View view);
    
    /**
     * @描述:显示slide的内容
     * @param view
     * @param layoutParams
     */
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    /**
     * @描述:得到slide menu
     * @return
     */
    public SlidingMenu getSlidingMenu();
    
    /**
     * @描述:显示切换
     */
    public void toggle();
    
    /**
     * @描述:显示当前slide内容
     */
    public void showContent();

    /**
     * @描述:显示slide menu
     */
    public void showMenu();
    
    /**
     * @描述:显示slide menu
     */
    public void showSecondaryMenu();
    
    /**
     * @描述:设置slide 动作
     * @param slidingActionBarEnabled
     */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
    
}
