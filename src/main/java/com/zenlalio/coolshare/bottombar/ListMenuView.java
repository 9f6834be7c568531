/*
 * A ListView that shows a popup menu's items, draws an arrow-shaped background chosen by an
 * orientation value, measures itself to a capped size, and opens a dialog listing a submenu's
 * visible items when a row that has one is clicked. initialize() supplies the adapter, background
 * and padding, and getListWidthAndHeight() then measures rows through the MenuAdapter to size the
 * popup. A click flows from onItemClick to invokeItem, which invokes the item, notifies the
 * listener and may build the submenu dialog. That dialog's callbacks share mSubMenuItemArray and
 * mSubMenuItemChecked with invokeItem, and mShowIcon is read both by the adapter's row views and
 * by the dialog builder.
 */
package com.zenlalio.coolshare.bottombar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;
import com.android.internal.view.menu.SubMenuBuilder;
import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.dialog.AlertDialog;

import java.util.ArrayList;

/**
 * The view registers itself as its own item click listener in init, so row clicks always arrive at
 * onItemClick below.
 */
public class ListMenuView extends ListView implements AdapterView.OnItemClickListener{
    protected static final String TAG = "ListMenuView";
    // MenuItem click Listener
    public interface OnMenuItemClickListener{
        /**
         * The method will be called when the ListMenuView menu item is clicked
         * @param menuItem menu Item
         * @param subMenuItem menu item clicked,  it is not null when subMenuItem is clicked.
         */
        public void onMenuItemClick(MenuItem menuItem, MenuItem subMenuItem);
    }
    /**
     * Called with a null second argument right after a top-level item is invoked, and again with
     * the chosen entry when a submenu choice is made.
     */
    private OnMenuItemClickListener mMenuItemClickListener;

    // Menu Item array
    private ArrayList<MenuItemImpl> mMenuItemArray;
    // Sub Menu Item array
    private ArrayList<MenuItemImpl> mSubMenuItemArray;
    // remember which subMenu item checked
    private int mSubMenuItemChecked = -1;

    // Menu Item Arrow orientation
    private MenuHelper.ArrowOrientation mArrowOrientation;

    // Alert Dialog to show submenu item
    private AlertDialog mSubMenuDialog;

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private Resources mResources;
    
    /**
     * Read each time a row view is built and when the submenu dialog is created, so it affects
     * rows built after it changes.
     */
    private boolean mShowIcon= false;

    /**
     * For ListMenuView's background angle size
     */
    private final int mPaddingLeft = 2;
    private final int mPaddingRight = 2;
    /**
     * Set in initialize from the arrow orientation so content clears the arrow part of the
     * background; an up arrow uses the top, a down arrow the bottom.
     */
    private int mPaddingTop = 0;
    private int mPaddingButtom = 0;
    /**
     * Integer resource held as a float so the height cap in getListWidthAndHeight can add a
     * fraction of a row.
     */
    private float mMaxItemShow = 0;
    private int mArrowHeight = 0;

    /**
     * Only this constructor calls init; the other two delegate here, so init runs once per
     * construction.
     */
    public ListMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ListMenuView(Context context) {
        this(context, null);
    }

    public ListMenuView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    private void init(Context context){
        mContext = context;
        mResources = mContext.getResources();
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        setSelector(R.drawable.list_selector_background);
        // Lets focusable children inside rows take focus.
        setItemsCanFocus(true);
        setDivider(mResources.getDrawable(R.drawable.yl_menu_item_divider));
        setOnItemClickListener(this);
        //ListMenu max show item count
        mMaxItemShow = mResources.getInteger(R.integer.popup_menu_list_max_item_show);
        mArrowHeight = mResources.getDimensionPixelOffset(R.dimen.popup_menu_background_arrow_height);
    }

    /**
     * Initialize listMenuView's menu item,background, from menuarray and orientation
     * @param menuArray      Menu item array
     * @param orientation    Menu arrow orientation
     */
    public void initialize(ArrayList<MenuItemImpl> menuArray, MenuHelper.ArrowOrientation orientation){
        // menu array is empty, return
        if (null == menuArray || menuArray.isEmpty()){
            // An empty or null array leaves the existing adapter, background and padding
            // untouched.
            LogUtil.d(TAG, "ListMenuView.initialize() return because menuarray is empty");
            return;
        }
        // don't initialize ListMenuView menu item if already initialzed
        if (null == mMenuItemArray || !menuArray.equals(mMenuItemArray)) {
            // The caller's list itself is stored and handed to the adapter, so rows read from that
            // list.
            mMenuItemArray = menuArray;
            MenuAdapter adapter = (MenuAdapter)getAdapter();
            if (null == adapter) {
                setAdapter(new MenuAdapter(mMenuItemArray));
            } else {
                adapter.setMenuItemArray(mMenuItemArray);
            }
        }
        //don't initialize ListMenuView background if already initialzed
        if ( null == mArrowOrientation || mArrowOrientation != orientation) {
            mArrowOrientation = orientation;
            
            // init background and padding by menu arrow style
            int bgid = R.drawable.yl_menu_right_up_bg;
            switch(orientation) {
            case None:
            case None_Center:
            case None_Down:
            case None_Up:
                bgid = R.drawable.yl_menu_total_bg;
                // Orientations without an arrow use one plain background and no vertical padding;
                // for example, with a 12 px arrow height Center_Up gives padding (2, 12, 2, 0) and
                // Left_Down gives (2, 0, 2, 12).
                mPaddingTop = 0;
                mPaddingButtom = 0;
                break;
            case Center_Up:
                bgid = R.drawable.yl_menu_center_up_bg;
                mPaddingTop = mArrowHeight;
                mPaddingButtom = 0;
                break;
            case Center_Down:
                bgid = R.drawable.yl_menu_center_down_bg;
                mPaddingTop = 0;
                mPaddingButtom = mArrowHeight;
                break;
            case Left_Up:
                bgid = R.drawable.yl_menu_left_up_bg;
                mPaddingTop = mArrowHeight;
                mPaddingButtom = 0;                
                break;
            case Left_Down:
                bgid = R.drawable.yl_menu_left_down_bg;
                mPaddingTop = 0;
                mPaddingButtom = mArrowHeight;
                break;
            case Right_Up:
                bgid = R.drawable.yl_menu_right_up_bg;
                mPaddingTop = mArrowHeight;
                mPaddingButtom = 0;
                break;
            case Right_Down:
                bgid = R.drawable.yl_menu_right_down_bg;
                mPaddingTop = 0;
                mPaddingButtom = mArrowHeight;
                break;
            default:
                LogUtil.d(TAG, "mArrowOrientation is not a usefull value");
                break;
            }
            Drawable drawable = mResources.getDrawable(bgid);
            setBackground(drawable);
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingButtom);
        }
    }

    /**
     * Get ListMenuView widith and height
     * @return int[2], which [0] is withd, [1] is Height
     */
    public int[] getListWidthAndHeight(){
        // Width comes from the widest row measured without limits, and row height from row 0 at
        // that width; with no adapter both stay 0.
        MenuAdapter adapter = (MenuAdapter)getAdapter();
        int withd = 0;
        int height = 0, itemmaxheight = 0;
        if (adapter != null) {
            withd = adapter.getItemMaxWidth();
            itemmaxheight = adapter.getItemMaxHeight(withd);
        }
        
        // get real withd and height
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(withd, MeasureSpec.EXACTLY);
        // The height may grow up to the screen height minus the status bar height.
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(Environment.getScreenHeight(mContext) - Environment.getStatusBarHeight(mContext), MeasureSpec.AT_MOST);
        measure(widthMeasureSpec,heightMeasureSpec);
        // List padding is added to the measured width; for example, a widest row of 200 px with 2
        // px side padding gives 204.
        withd = getMeasuredWidth() + getListPaddingLeft() + getListPaddingRight();
        height = getMeasuredHeight();
        
        // For example, a 48 px row and a maximum of 5 rows give 48 × 5.7 = 273.6, cast down to
        // 273, so about seven-tenths of a sixth row shows.
        float maxHeight =  itemmaxheight*(mMaxItemShow+0.7f);
        // if height is larger than maxheight, then set height maxheight
        if (height > maxHeight) {
            height = (int)maxHeight;
        }
        int[] retvalue = {withd,height};
        return retvalue;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    /**
     * Invoke a MenuItemImpl.
     * It will invoke menu item, call it's called menu item listener if it has
     * @param menuItem MenuItemImpl which will bo clicked
     * @return  true if the menu item had a listener which handled the click, otherwise false
     */
    public boolean invokeItem(MenuItemImpl menuItem){
        // The returned value is only the item's own invoke result; the listener call and any
        // dialog do not change it.
        boolean bRetvalue = menuItem.invoke();
        if (mMenuItemClickListener != null) {
            mMenuItemClickListener.onMenuItemClick(menuItem, null);
        }
        
        // show subMenuDialog if it has submenu
        if (menuItem.hasSubMenu()) {
            CharSequence dialogTitle = menuItem.getTitle();
            SubMenuBuilder subMenu = (SubMenuBuilder)menuItem.getSubMenu();
            // Replaced before building the dialog because every dialog adapter and click callback
            // below indexes into this list by position.
            mSubMenuItemArray = MenuUtils.getSubMenuVisibleItems(subMenu);
            if (mSubMenuItemArray == null || mSubMenuItemArray.isEmpty()) {
                LogUtil.d(TAG,"get sub menu visible item return null");
                return bRetvalue;
            }
            
            // The dialog is single-choice if any visible submenu item is checkable. The last
            // checked item of this submenu becomes the preselected row; with none, no row is.
            mSubMenuItemChecked = -1;
            boolean subMenuSingleChoiceMode = false;
            int      subMenuItemCnt = mSubMenuItemArray.size();
            
            // Titles are added in the same order as mSubMenuItemArray, so a dialog position maps
            // straight to a submenu item.
            ArrayList<CharSequence> dialogItem = new ArrayList<CharSequence>();
            for (int i=0; i < subMenuItemCnt; i++) {
                MenuItemImpl item = mSubMenuItemArray.get(i);
                dialogItem.add(item.getTitle());
                if (item.isCheckable()) {
                    subMenuSingleChoiceMode = true;
                    if (item.isChecked()) {
                        mSubMenuItemChecked = i;
                    }
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(dialogTitle);
            if (subMenuSingleChoiceMode) {
                // Rows of disabled submenu items are drawn disabled, and isEnabled reports them as
                // not clickable.
                builder.setSingleChoiceItems(new ArrayAdapter<CharSequence>(mContext, R.layout.select_dialog_singlechoice, 0, dialogItem) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        view.setEnabled(isEnabled(position));
                        return view;
                    }
                    @Override
                    public boolean isEnabled(int position) {
                        return mSubMenuItemArray.get(position).isEnabled();
                    }
                }, mSubMenuItemChecked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // In single-choice mode a tap invokes the submenu item at once and records
                        // it, but the listener is told only when the positive button is pressed.
                        MenuItemImpl subMenuItem = mSubMenuItemArray.get(which);
                        subMenuItem.invoke();
                        mSubMenuItemChecked = which;
                    }
                });
                // Reports the last tapped or preselected entry; with -1, meaning nothing was
                // checked or tapped, it does nothing.
                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichBtn) {
                        // nothing selected yet
                        if (mSubMenuItemChecked < 0 || mSubMenuItemChecked >= mSubMenuItemArray.size()) {
                            return;
                        }
                        MenuItemImpl subMenuItem = mSubMenuItemArray.get(mSubMenuItemChecked);
                        if (mMenuItemClickListener != null) {
                            mMenuItemClickListener.onMenuItemClick(menuItem, subMenuItem);
                        }
                    }
                });
                // Cancel only closes the dialog; items already invoked by taps stay invoked.
                builder.setNegativeButton(R.string.cancel, null);
            } else {
                // Without checkable items, one tap both invokes the submenu item and notifies the
                // listener.
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MenuItemImpl subMenuItem = mSubMenuItemArray.get(which);
                        subMenuItem.invoke();
                        if (mMenuItemClickListener != null) {
                            mMenuItemClickListener.onMenuItemClick(menuItem, subMenuItem);
                        }
                    }
                };
                builder.setAdapter(new ArrayAdapter<CharSequence>(mContext, R.layout.select_dialog_item, 0, dialogItem) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            view.setEnabled(isEnabled(position));
                            return view;
                        }

                        @Override
                        public boolean isEnabled(int position) {
                            return mSubMenuItemArray.get(position).isEnabled();
                        }
                    },
                    onClickListener
                );
            }

            if(mShowIcon){
                // The dialog uses the parent menu item's icon, not a submenu item's icon.
                builder.setIcon(menuItem.getIcon());
            }

            // The shown dialog is kept so dismissSubMenuDialog can close it, and the dismiss
            // listener clears the reference so a closed dialog is not dismissed again.
            mSubMenuDialog = builder.show();
            mSubMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    mSubMenuDialog = null;
                }
            });

        }
        return bRetvalue;
    }

    /**
     * Does nothing when no submenu dialog is open.
     */
    public void dismissSubMenuDialog() {
        if (null != mSubMenuDialog) {
            mSubMenuDialog.dismiss();
        }
    }

    /**
     * MenuAdapter Class
     */
    private class MenuAdapter extends BaseAdapter{
        /**
         * Applied to rows that have no layout params before measuring; rows are inflated without a
         * parent, so they start with none.
         */
        private final ViewGroup.LayoutParams sLayoutParam = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        /**
         * The same list object as mMenuItemArray, not a copy.
         */
        ArrayList<MenuItemImpl> visibleItems = null;

        public MenuAdapter(ArrayList<MenuItemImpl> menuItemArray){
            visibleItems =  menuItemArray;
        }

        public void setMenuItemArray(ArrayList<MenuItemImpl> menuItemArray){
            visibleItems =  menuItemArray;
            // Tells the ListView to rebuild its rows from the new list.
            notifyDataSetChanged();
        }
        
        /**
         * Rows of disabled items report as disabled; onItemClick also checks the item's enabled
         * state.
         */
        @Override
        public boolean isEnabled(int position) {
            MenuItemImpl menuItem = getItem(position);
            return menuItem.isEnabled();
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public MenuItemImpl getItem(int position) {
            return visibleItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's position doubles as its id.
            return position;
        }

        /**
         * Measures every row with no size limits and keeps the largest width; for example, widths
         * 120, 180 and 150 give 180, and an empty list gives 0.
         */
        public int getItemMaxWidth(){
            int maxwidth = 0;
            View itemView = null;
            int itemType = 0; 
            // Frist: get Max width.There maybe several view type, so each view type
            // we will get the max width.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < getCount(); i++) {
                final int positionType = getItemViewType(i);
                // A row view is only passed back as convertView for rows of the same view type, so
                // a type change starts from a fresh view.
                if (positionType != itemType) {
                    itemType = positionType;
                    itemView = null;
                }
                
                // getView rebinds the passed view to row i, so one view is reused for all rows of
                // a type.
                itemView = getView(i, itemView, null);
                if (itemView.getLayoutParams() == null) {
                    itemView.setLayoutParams(sLayoutParam);
                }
                
                itemView.measure(widthMeasureSpec, heightMeasureSpec);

                final int itemWidth = itemView.getMeasuredWidth();
                maxwidth = Math.max(maxwidth, itemWidth);
            }
            return maxwidth;
        }

        /**
         * After get itemMaxWidth, get Item max height
         * @return Item max height
         */
        public int getItemMaxHeight(int width){
            // Measures only row 0 at the given exact width and returns its height, which is used
            // as the height of every row.
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            View itemView = getView(0, null, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);    
            return itemView.getMeasuredHeight();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItemImpl menuItem = getItem(position);
            View retView;
            // Only a null element stored in the list reaches this branch.
            if (null == menuItem) {
                retView = null;
                LogUtil.d(TAG,"MenuAdapter.getView return null, because menuItem is null");
            }else {
                if (convertView != null) {
                    retView = convertView;
                }else {
                    // Inflated without a parent, so the row has no layout params until a ListView
                    // or getItemMaxWidth gives it some.
                    retView = mLayoutInflater.inflate(R.layout.common_list_menu_item_layout, null);
                }
                
                ImageView icon = (ImageView)retView.findViewById(R.id.icon);
                TextView title = (TextView)retView.findViewById(R.id.title);
                ImageView flag = (ImageView)retView.findViewById(R.id.flag);
                
                // The icon is shown only when icons are enabled and the item has a drawable;
                // otherwise it is removed from layout with GONE.
                if(mShowIcon){
                    Drawable iconDrawable = menuItem.getIcon();
                    icon.setImageDrawable(iconDrawable);
                    if(null != iconDrawable){
                        icon.setVisibility(View.VISIBLE);
                    }else {
                        icon.setVisibility(View.GONE);
                    }                
                }else {
                    icon.setVisibility(View.GONE);
                }
                
                CharSequence titleString = menuItem.getTitle();
                title.setText(titleString);

                retView.setEnabled(menuItem.isEnabled());
                
                // The flag image marks rows whose items open a submenu dialog when clicked.
                if (menuItem.hasSubMenu()) {
                    flag.setVisibility(View.VISIBLE);
                }else {
                    flag.setVisibility(View.GONE);
                }
            }
            return retView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The item comes from the adapter at the clicked position, which is the MenuAdapter set in
        // initialize.
        MenuItemImpl menuItem = (MenuItemImpl) getAdapter().getItem(position);
        if (null != menuItem && menuItem.isEnabled()) {
            // Disabled or null items are logged and skipped, so invokeItem only ever sees enabled
            // items from clicks.
            invokeItem(menuItem);
        }
        else {
            LogUtil.d(TAG,"ListMenuView.onItemClick() return because menuItem is null or is disabled");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Turns off the children's drawing cache before the normal detach steps run.
        setChildrenDrawingCacheEnabled(false);
        super.onDetachedFromWindow();
    }

    public void setMenuSelectedPosition(int selectedPosition) {
        // Thin wrappers over the ListView selection calls, taking and returning adapter positions.
        setSelection(selectedPosition);
    }

    public int getMenuSelectedPosition() {
        return getSelectedItemPosition();
    }

    public void setMenuShowIcon(boolean bShow){
        mShowIcon = bShow;
    }

}
