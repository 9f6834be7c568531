/*
 * Builds a menu through PopupMenuListener callbacks and shows it either as a popup list anchored
 * to a bound view or as an AlertDialog list. show() fills a fresh MenuBuilder with registerMenu
 * and onPrepareMenu, then hands the visible items to show(ArrayList), which inflates ListMenuView
 * once, measures it, asks MenuHelper for position and size, and calls showMainMenu. updatePosition
 * repeats that measuring and placement for the already inflated list and moves the window with
 * update(). A pick in either mode reaches onMenuItemSelected; the popup path then dismisses
 * itself. setView and setAutoPopup both run internalInit, so they may be called in either order.
 */
package com.zenlalio.coolshare.bottombar;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.MenuHelper.ArrowOrientation;
import com.zenlalio.coolshare.bottombar.MenuHelper.Orientation;
import com.zenlalio.coolshare.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu extends AnimatedPopupWindow {

	/** DEBUG **/
	public static String TAG = "PopupMenu";

	/** 主菜单的高度LayoutParams   */
	private int mMenuHeightLayoutParams = WindowManager.LayoutParams.WRAP_CONTENT;

	/** 主菜单的宽度LayoutParams   */
	private int mMenuWidthLayoutParams = WindowManager.LayoutParams.WRAP_CONTENT;

	/** 主菜单的显示位置：上下左右 */
	protected Orientation mOrientation = Orientation.Up;

	/** 主菜单的箭头的显示方向 */
	private ArrowOrientation mArrowOrientation = ArrowOrientation.Center_Up;

	/** 主菜单的程序监听接口 */
	protected PopupMenuListener mPopupMenuListener;

	/** 自动调用 PopupMenu.show()进行显示 */
	private boolean mIsAutoPopup = false;

	/** 当前绑定的View控件，通过showMainMenu()在其上显示主菜单  */
	private View mView;	

	/** 主菜单弹出所在层的宽度  */
	private int mMainMenuWidth;

	/** 主菜单的高度 */
	private int mMainMenuHeight;

	/** 主菜单的layout样式 */
	private ListMenuView mListMenuView = null;
    
	/** 是否是用Dialog的形式显示主菜单 */
	private AlertDialog mDialog = null;

	/**
	 * Optional header text for dialog mode: when non-null it becomes row 0 of the dialog list, is
	 * never clickable, and shifts every menu item position by one.
	 */
	private String mCallerAddrString;
	
	public PopupMenu(Context context) {
		this(context, null);
	}

	public PopupMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	
	public PopupMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

    /**
     * 初始化
     */
    private void init() {

    }
    
    /**
     * 获取程序回调接口
     */
    public final PopupMenuListener getPopupMenuListener() {
        return mPopupMenuListener;
    }

    /**
     * 设置程序响应回调接口
     */
    public final void setPopupMenuListener(PopupMenuListener popupMenuListener) {
        this.mPopupMenuListener = popupMenuListener;
    }

    /**
     * 获取菜单绑定的View，即关联的View;
     */
    public final View getView() {
        return mView;
    }

    /**
     * 设置菜单与哪个View关联， 这个具有一个特殊意义，该PopupMenu是 PopupWindow．
     * @param view to attach the menu to
     */
    public final void setView(View view) {
        this.mView = view;
        internalInit();
    }

    /**
     * 自动弹出时为绑定的View设置点击监听
     */
    private void internalInit() {
        if (mIsAutoPopup && mView != null) {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show();  
                }
            });
        }
    }
       
	/** 显示主菜单内部接口 */
	public void show(ArrayList<MenuItemImpl> menuItemArray) {
		// A null or empty list shows nothing and leaves any earlier window state untouched.
		if (menuItemArray != null && !menuItemArray.isEmpty()) {
			// The list view and its click listener are created once and reused; later calls only
			// re-initialize it with the new items and arrow orientation.
			if(mListMenuView == null) {
				LayoutInflater  inflater = (LayoutInflater) mContext.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				mListMenuView = (ListMenuView) inflater.inflate(R.layout.common_menu_list_view, null);

				mListMenuView.setOnMenuItemClickListener(new ListMenuView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(MenuItem parentMenuItem,
							MenuItem subMenuItem) {
						
						if(mPopupMenuListener != null) {
							mPopupMenuListener.onMenuItemSelected(parentMenuItem, subMenuItem);
						}
						// The listener is told first, then the popup closes; its boolean result is
						// ignored here.
						dismiss();
					}
				});
				
				mListMenuView.setMenuShowIcon(true);
			}

			mListMenuView.initialize(menuItemArray, mArrowOrientation);
			
			// Recomputed on every show, e.g. a 1080 px wide screen gives a 540 px floor, so a
			// measured width of 400 becomes 540 while 700 stays 700.
			mMinimalMenuWidth = Environment.getScreenWidth(mContext) / 2;
			int listrect[] = mListMenuView.getListWidthAndHeight();
			
			// Measured sizes apply only in wrap-content mode; after setMainMenuWidth or
			// setMenuHight with a positive value the stored size is kept instead.
			if(listrect != null) {
				// ListMenuView 测量后得出的主菜单宽度、高度
				if(mMenuWidthLayoutParams == WindowManager.LayoutParams.WRAP_CONTENT) {
					//主菜单宽度小于屏幕宽度的一半，则拉伸为一半
					mMainMenuWidth = listrect[0];
					if(mMainMenuWidth < mMinimalMenuWidth) {
						mMainMenuWidth = mMinimalMenuWidth;
					}
				}
				
				if(mMenuHeightLayoutParams == WindowManager.LayoutParams.WRAP_CONTENT) {
					mMainMenuHeight = listrect[1];	
				}
			} else {
				LogUtil.d(TAG, "to getListWidthAndHeight return null!");
			}
			
			// 通过MenuHelper计算主菜单的位置和大小
			int[] xyPos = MenuHelper.getPopupMenuXYPos(mMainMenuWidth, mMainMenuHeight, mView, 
					mOrientation, mArrowOrientation);
			mMainMenuStartXPos = xyPos[0];
			mMainMenuStartYPos = xyPos[1];
			
			// MenuHelper's width and height overwrite the stored fields, so a size set earlier by
			// the caller can be replaced by the value returned here.
			mMainMenuWidth = xyPos[2];
			mMainMenuHeight = xyPos[3];	

			// The view is handed over before showMainMenu, which receives the same view again with
			// the computed geometry.
			setMainMenuView(mListMenuView);

			// 显示主菜单在特定的位置
			showMainMenu(mView, mListMenuView, mMainMenuStartXPos, mMainMenuStartYPos, 
					mMainMenuWidth, mMainMenuHeight);
			
			// 绑定的View可见时隐藏软键盘
			if ((mView != null) && (mView.getVisibility() == View.VISIBLE)) {
				// Only done while the bound view is visible; a null InputMethodManager skips the
				// step.
				InputMethodManager imm = InputMethodManager.peekInstance();
				if (imm != null) {
					imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
				}
			}
		}  else {
			LogUtil.d(TAG, "PopupMenu.show(Arraylist) return, for array is empty");
		}
	}


	/**
	 * With no listener the MenuBuilder stays empty and nothing is shown; onPrepareMenu runs only
	 * when registerMenu added at least one visible item.
	 */
	public void show() {
		// 显示前处理
		beforeShow();
		
		MenuBuilder  menu = new MenuBuilder(mContext);
		if (mPopupMenuListener != null){
			mPopupMenuListener.registerMenu(menu);
			if (menu.hasVisibleItems()) {
				mPopupMenuListener.onPrepareMenu(menu);
			}
		}

		// 获取Visible的menuItem
		if (menu.hasVisibleItems()) {
			ArrayList<MenuItemImpl> mainMenuVisibleItems = MenuUtils.getMenuVisibleItems(menu);
			show(mainMenuVisibleItems);
		}
	}

    /**
     * 在当前位置重新调整列表框显示位置
     * <p>Function: updatePosition</p>
     */
    public void updatePosition() {
    	// A non-null list view means show(ArrayList) has run, so mMinimalMenuWidth already holds
    	// half the screen width here.
    	if(mListMenuView != null) {
            int listrect[] = mListMenuView.getListWidthAndHeight();
            
            if(listrect != null) {
                // ListMenuView 测量后得出的主菜单宽度、高度
                if(mMenuWidthLayoutParams == WindowManager.LayoutParams.WRAP_CONTENT) {
                    //主菜单宽度小于屏幕宽度的一半，则拉伸为一半
                    mMainMenuWidth = listrect[0];
                    if(mMainMenuWidth < mMinimalMenuWidth) {
                        mMainMenuWidth = mMinimalMenuWidth;
                    }
                }
                
                if(mMenuHeightLayoutParams == WindowManager.LayoutParams.WRAP_CONTENT) {
                    mMainMenuHeight = listrect[1];  
                }
            } else {
                LogUtil.d(TAG, "to getListWidthAndHeight return null!");
            }
            
            // 通过MenuHelper计算主菜单的位置和大小
            int[] xyPos = MenuHelper.getPopupMenuXYPos(mMainMenuWidth, mMainMenuHeight, mView, 
                    mOrientation, mArrowOrientation);
            mMainMenuStartXPos = xyPos[0];
            mMainMenuStartYPos = xyPos[1];
            
            mMainMenuWidth = xyPos[2];
            mMainMenuHeight = xyPos[3]; 

            // Moves and resizes the existing window with the new geometry instead of showing it
            // again.
            update(mMainMenuStartXPos, mMainMenuStartYPos, mMainMenuWidth, mMainMenuHeight);
        }     	
    }
    
	public void showFullScreen() {
	}

    /**
     * 设置主调ID地址
     * <p>Function: setCallerAddr</p>
     * @param callerId
     */
	public void setCallerAddr(String callerId) {
		mCallerAddrString = callerId;
		LogUtil.d(TAG, "User set Caller Addr:" + callerId);
	}

	/**
	 * 显示为Dialog的形式
	 */
	public void showAsDialog(String title) {
		// Turning off the show animation also means a later show() skips the directDismiss step in
		// beforeShow.
		setShowAnim(false);
		
		MenuBuilder  menu = new MenuBuilder(mContext);
		if (mPopupMenuListener != null){
			mPopupMenuListener.registerMenu(menu);
			if (menu != null && menu.hasVisibleItems()) {
				mPopupMenuListener.onPrepareMenu(menu);
			}
		}

		// 获取Visible的menuItem
		if (menu.hasVisibleItems()) {
			// Row titles: the optional header first, then one title per visible item in menu
			// order, so titles and mainMenuVisibleItems stay aligned apart from the header offset.
			ArrayList<CharSequence> itemString = new ArrayList<CharSequence>();
			if(mCallerAddrString != null) {
				itemString.add(mCallerAddrString);
			}
			
			ArrayList<MenuItemImpl> mainMenuVisibleItems = MenuUtils.getMenuVisibleItems(menu);
			int mainMenuCount = mainMenuVisibleItems.size();
			for (int i = 0; i < mainMenuCount; i++) {
				MenuItemImpl mainMenuItem = mainMenuVisibleItems.get(i);
				itemString.add(mainMenuItem.getTitle());
			}
			
			// 使用Adapter将menuItemArray加入Dialog对应的List中
			MenuAdapter adapter = new MenuAdapter(
					mContext, 
					R.layout.select_dialog_item,
					0,
					itemString);
			adapter.setMenuItemArray(mainMenuVisibleItems);
			
			// 使用AlertDialog生成一个新的dialog            
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(title);
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {						
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the list row; with a header, row 0 returns without action and, for
					// example, row 3 maps to item 2.
					int index = which;
					if(mCallerAddrString != null) {
						if(which == 0) {
							return ;
						}
						index = which - 1;
					}
					
					// The items come from the adapter attached to the dialog's list, the same list
					// given to setMenuItemArray above.
					MenuAdapter adapter = (MenuAdapter)((AlertDialog)dialog).getListView().getAdapter();
					ArrayList<MenuItemImpl> menuitems = adapter.getMenuItemArray();
					MenuItemImpl item = menuitems.get(index);
					// Unlike the popup path, the item's own invoke() runs here before the listener
					// is told, and the listener gets null as the sub item.
					item.invoke();
					
					if(mPopupMenuListener != null) {
						mPopupMenuListener.onMenuItemSelected(item, null);
					}
				}
			});
			mDialog = builder.create();
			mDialog.show();
		} 
	}
	
	/**
	 * Keeps the MenuItemImpl list beside the title list so each row can report the enabled state
	 * of its item.
	 */
	private class MenuAdapter extends ArrayAdapter<CharSequence>{
		private ArrayList<MenuItemImpl> mMenuItems;

		public MenuAdapter(Context context, int resource,
				int textViewResourceId, List<CharSequence> objects) {
			super(context, resource, textViewResourceId, objects);
		}
		
		public void setMenuItemArray(ArrayList<MenuItemImpl> items) {
			this.mMenuItems = items;
		}
		
		public ArrayList<MenuItemImpl> getMenuItemArray() {
			return mMenuItems;
		}

		@Override
		public boolean isEnabled(int position) {
			// With a header, position 0 is always disabled and position p reads item p - 1;
			// without one, positions map to items directly.
			boolean isEnable = true;
			
			if(mCallerAddrString != null) {
				if(position == 0) {
					isEnable = false;
				} else {
					int index = position - 1; 
					isEnable = mMenuItems.get(index).isEnabled();
				}
			} else {
				isEnable =  mMenuItems.get(position).isEnabled();
			}
			
			return isEnable;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Mirrors isEnabled onto the row view so disabled items also look disabled, not just
			// refuse clicks.
			final View v = super.getView(position, convertView, parent);  
				v.setEnabled(isEnabled(position));  
			return v;  			
		}
		
	}

	/**
	 * 显示前处理
	 */
	private void beforeShow() {
		// 若设置了动画，则直接隐藏菜单
		if(isShowAnim()) {
			// Runs only when the show animation is on, before a new menu is built.
			directDismiss();
		}
	}
	
	/**
	 * 关闭子菜单和主菜单
	 */
	public void  closeMenu() {
		// The sub menu closes before the main popup.
		closeSubMenu();
		closeMainMenu();
	}

	/**
	 * 关闭主菜单，直接dismiss弹出菜单
	 */
	public void closeMainMenu() {
		dismiss();
	}
	
	/**
	 * 关闭子菜单，通知调用特定的关闭子菜单控制函数
	 */
	public void closeSubMenu() {
		if(mListMenuView != null) {
			mListMenuView.dismissSubMenuDialog();
		}
	}
	public void closeSubPopupMenu() {
		closeSubMenu();
	}
	/**
	 * 处理键盘事件，关闭子菜单，通知调用特定的关闭子菜单控制函数
	 */
	public void closeSubMenuFromKey() {
		closeSubMenu();
	}

	@Override
	public void dismiss() {
		// Closes the popup and, if showAsDialog ever created a dialog, that dialog too; mDialog is
		// kept afterwards, so each later dismiss calls its dismiss again.
		super.dismiss();
		
		if(mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	public void showAsDialogDismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

    /**
     * 是否自动响应点击事件，在点击后弹出主菜单
     * <p>Function: isAutoPopup</p>
     */
    public final boolean isAutoPopup() {
        return mIsAutoPopup;
    }

    /**
     * 设置自动响应点击事件，在点击后弹出主菜单
     * <p>Function: setAutoPopup</p>
     * @param isAutoPopup
     */
    public final void setAutoPopup(boolean isAutoPopup) {
        // Turning auto popup off removes the click listener it put on the bound view.
        if (mIsAutoPopup && !isAutoPopup && mView != null) {
            mView.setOnClickListener(null);
        }
        mIsAutoPopup = isAutoPopup;
        internalInit();
    }

    /**
     * 获取主菜单箭头的位置
     * <p>Function: getArrowOrientation</p>
     */
    public final ArrowOrientation getArrowOrientation() {
        return mArrowOrientation;
    }

    /**
     * 获取菜单选中项的位置
     * <p>Function: getSelectedMainMenuIndex</p>
     */
    public final int getSelectedMainMenuIndex() {
        // Returns 0 whenever the popup is not showing or was never inflated, which matches the
        // first item's index.
        if(mListMenuView != null && isShowing() == true) {
            return mListMenuView.getMenuSelectedPosition();
        }
        
        return 0;
    }

    /**
     * 设置主菜单箭头的位置
     * <p>Function: setArrowOrientation</p>
     * @param arrowOrientation
     */
    public final void setArrowOrientation(ArrowOrientation arrowOrientation) {
        this.mArrowOrientation = arrowOrientation;
        //更新显示的方向
        switch (mArrowOrientation) {
        // Arrows pointing up place the menu below the view (Orientation.Down) and set
        // top-to-bottom; down-pointing arrows and None place it above.
        case Left_Up:
        case Right_Up:
        case Center_Up:
        case None_Up:
            mOrientation = Orientation.Down;
            setFromTopToBottom(true);
            break;
        case Left_Down:
        case Right_Down:
        case Center_Down:
        case None_Down:
        case None:
            mOrientation = Orientation.Up;
            setFromTopToBottom(false);
            break;
       // Any other arrow value centers the menu and keeps top-to-bottom.
       default:
            setFromTopToBottom(true);
            mOrientation = Orientation.Center;
            break;
        }
    }

    /**
     * 设置主菜单, 弹窗时的 view 与主菜单的距离
     * <p>Function: setOffsetDistance</p>
     * @param offsetDistance
     */
    public final void setOffsetDistance(int offsetDistance) {
    }

    /**
     * Top-left corner returned by MenuHelper in the last show or updatePosition.
     */
    private int mMainMenuStartXPos;
    private int mMainMenuStartYPos;
    /**
     * Half the screen width, set in show(ArrayList); a measured wrap-content width never drops
     * below it.
     */
    private int mMinimalMenuWidth;
    
	public void setMenuTransparent(boolean transparent) {
	}

	public void setMenuTransparentBackground(int alpha) {
	}

	public void setMenuTransparentFocus(int alpha) {
	}

	public void setMenuTransparentSelected(int alpha) {
	}

	public void setMenuItemTextSize(int textSize) {
	}

	public void setMenuItemHight(int min) {
	}

	/**
	 * 设置主菜单的高度
	 * @param menuHight 菜单高度 根据实际高度设置 或使用ViewGroup.LayoutParams.WRAP_CONTENT
	 */
	public void setMenuHight(int menuHight) {
	    // WRAP_CONTENT, MATCH_PARENT and any value up to 0 all mean wrap; a positive value such as
	    // 300 stores 300 and sets the params field to 0, which is not WRAP_CONTENT, so show()
	    // skips the measured height.
	    if(menuHight == WindowManager.LayoutParams.WRAP_CONTENT || menuHight == WindowManager.LayoutParams.MATCH_PARENT
	            || menuHight <= 0) {
	        mMenuHeightLayoutParams = WindowManager.LayoutParams.WRAP_CONTENT;
	        mMainMenuHeight = 0;
	    } else {
	        mMainMenuHeight = menuHight;
	        mMenuHeightLayoutParams = 0;	      
	    }
        LogUtil.d(TAG, "User set Main Menu Height to " + menuHight);
	}

	/**
	 * 设置主菜单的宽度
	 * @param menuWidth  菜单宽度 根据实际宽度设置 或使用ViewGroup.LayoutParams.WRAP_CONTENT
     */
	public void setMainMenuWidth(int menuWidth) {
	    // Same rule as setMenuHight: a width of 0 or less, or either layout constant, means wrap
	    // and clears the stored width.
	    if(menuWidth == WindowManager.LayoutParams.WRAP_CONTENT || menuWidth == WindowManager.LayoutParams.MATCH_PARENT
                || menuWidth <= 0) {
	        mMenuWidthLayoutParams = WindowManager.LayoutParams.WRAP_CONTENT;
	        mMainMenuWidth = 0;
	    } else {
	        mMainMenuWidth = menuWidth;
	        mMenuWidthLayoutParams = 0;
	    }
        LogUtil.d(TAG, "User set Main Menu Width to " + menuWidth);
	}

	/**
	 * After a show this is the width MenuHelper returned, not necessarily the value passed to
	 * setMainMenuWidth.
	 */
	public int getMainMenuWidth() {
		return mMainMenuWidth;
	}

	/**
	 * 设置子菜单的宽度
	 * @param subMenuWidth
	 */
	public void setSubMenuWidth(int subMenuWidth) {}

	/**
	 * 获取子菜单的宽度
	 * @return 子菜单的宽度
	 */
	public int getSubMenuWidth() {

		return 0;
	}

	/**
	 * Menu listener
	 */
	public static class PopupMenuListener {
		/**
		 * Base listener with no-op defaults; subclasses override registerMenu to add items to the
		 * fresh MenuBuilder built on every show or showAsDialog.
		 */
		public void registerMenu(Menu menu) {
		}
		
		/**
		 * Called only when registerMenu produced at least one visible item, before the visible
		 * items are collected.
		 */
		public void onPrepareMenu(Menu menu) {
		}
		
		/**
		 * Receives the chosen item; in dialog mode subMenuItem is always null.
		 */
		public boolean onMenuItemSelected(MenuItem parentMenuItem, MenuItem subMenuItem) {
			return false;
		} 
	}
}
