/*
 * Lets the user pick contacts, apps, photos, audio, videos and storage files across six pager
 * tabs, collects the picks in one Uri-keyed selection map, and hands that map to MainActivity for
 * sending. onCreate installs a framework layout with a top bar, a body and a bottom bar, then adds
 * six placeholder fragments that are swapped for real list fragments the first time each page is
 * selected. The list adapters hand their data lists and themselves to the checkAll callbacks, and
 * report single checks through updateActionbarTitle and calcuCheckedItem; the top bar's select-all
 * and clear-all then walk those same lists. The bFirst flag decides which bottom bar
 * onPrepareBottomBar builds: a disabled send button, or a selected-count item plus a live send
 * button. Sending starts MainActivity with the map and broadcasts a finish action that this
 * activity's own receiver answers by finishing.
 */
package com.zenlalio.coolshare.fileexplorer;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.appexplorer.AppFragment;
import com.zenlalio.coolshare.appexplorer.AppInfo;
import com.zenlalio.coolshare.appexplorer.AppListAdapter;
import com.zenlalio.coolshare.audioexplorer.AudioFragment;
import com.zenlalio.coolshare.audioexplorer.AudioInfo;
import com.zenlalio.coolshare.audioexplorer.AudioListAdapter;
import com.zenlalio.coolshare.bottombar.BottomBar;
import com.zenlalio.coolshare.bottombar.BottomBarBuilder;
import com.zenlalio.coolshare.bottombar.BottomBarContainer;
import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.cloneit.AppCloneFragment;
import com.zenlalio.coolshare.cloneit.AudioCloneFragment;
import com.zenlalio.coolshare.cloneit.ContactCloneFragment;
import com.zenlalio.coolshare.cloneit.PhotoCloneFragment;
import com.zenlalio.coolshare.cloneit.VideoCloneFragment;
import com.zenlalio.coolshare.contactexplorer.ContactFragment;
import com.zenlalio.coolshare.contactexplorer.ContactInfo;
import com.zenlalio.coolshare.contactexplorer.ContactListAdapter;
import com.zenlalio.coolshare.contentexplorer.SelectedCheckBox;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.contentexplorer.SelectedContentListAdapter;
import com.zenlalio.coolshare.dialog.AlertDialog;
import com.zenlalio.coolshare.photoexplorer.ChildAdapter;
import com.zenlalio.coolshare.photoexplorer.GroupAdapter;
import com.zenlalio.coolshare.photoexplorer.PhotoFragment;
import com.zenlalio.coolshare.photoexplorer.PhotoInfo;
import com.zenlalio.coolshare.topbar.TabBar;
import com.zenlalio.coolshare.topbar.TabBarImpl;
import com.zenlalio.coolshare.topbar.TopBar;
import com.zenlalio.coolshare.topbar.TopBarBuilder;
import com.zenlalio.coolshare.videoexplorer.VideoFragment;
import com.zenlalio.coolshare.videoexplorer.VideoInfo;
import com.zenlalio.coolshare.videoexplorer.VideoListAdapter;
import com.zenlalio.coolshare.wifitransfer.DiscoverDeviceService;
import com.zenlalio.coolshare.wifitransfer.MainActivity;
import com.zenlalio.coolshare.wifitransfer.WifiHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements every adapter callback interface so that each content list can register its backing
 * list and adapter here; select-all and clear-all in the top bar work only on what these callbacks
 * have stored.
 */
public class FileExplorerTabActivity extends FragmentActivity implements
        ContactListAdapter.ContactListFragmentCallBack,
        AppListAdapter.AppListFragmentCallBack,
        AudioListAdapter.AudioListFragmentCallBack,
        ChildAdapter.PhotoChildListFragmentCallBack,
        GroupAdapter.PhotoGroupListFragmentCallBack,
        VideoListAdapter.VideoListFragmentCallBack,
        FileListAdapter.FileListFragmentCallBack {

    /**
     * onBackPressed casts whichever fragment the pager currently shows to this type, so every
     * fragment reachable in the pager must implement it or the cast throws ClassCastException.
     * Returning true means the fragment consumed the back press; false lets the activity finish.
     */
    public static interface IBackPressedListener {
        public boolean onBack();
    }

    /**
     * Per-category totals written by calcuTotalItemItem and read by the batch callback's
     * getTotalItemCount for the current tab only.
     */
    private int mContactTotalItemCount;
    private int mApkTotalItemCount;
    private int mPictureTotalItemCount;
    private int mMusicTotalItemCount;
    private int mVideoTotalItemCount;
    private int mFolderTotalItemCount;

    /**
     * Per-category checked counts: calcuCheckedItem moves them by one, while select-all sets them
     * to the list size and clear-all resets them to zero.
     */
    private int mContactCheckedCount;
    private int mApkCheckedCount;
    private int mPictureCheckedCount;
    private int mMusicCheckedCount;
    private int mVideoCheckedCount;
    private int mFolderCheckedCount;

    /**
     * Backing lists handed over by the checkAll callbacks; each stays null until its callback
     * runs. Select-all and clear-all flip the Selected flag on these same objects, so the adapters
     * see the change after notifyDataSetChanged.
     */
    private List<ContactInfo> mContactInfoList;
    private List<PhotoInfo> mPictureInfoList;
    private List<AudioInfo> mMusicInfoList;
    private List<VideoInfo> mVideoInfoList;
    private List<AppInfo> mAppInfoList;
    private List<FileInfo> mFolderInfoList;

    private ContactListAdapter mContactListAdapter;
    private ChildAdapter mChildAdapter;
    private GroupAdapter mGroupAdapter;
    private AudioListAdapter mAudioListAdapter;
    private VideoListAdapter mVideoListAdapter;
    private AppListAdapter mAppListAdapter;
    private FileListAdapter mFileListAdapter;
    /**
     * Grouped photos delivered by checkAllPhotoFolder; select-all and clear-all walk every list in
     * it when isPhotoFolder is true.
     */
    private HashMap<String, List<PhotoInfo>> mPhotoMap;

    /**
     * Created each time the selected-count item is clicked; broadcastReceiverAlertDialog later
     * retitles or dismisses the most recent one.
     */
    private AlertDialog dialog;

    /**
     * Tab ordinals double as ViewPager positions and TabBar indexes: per createTabs, ONE is
     * contacts, TWO apps, THREE photos, FOUR audio, FIVE video and SIX storage files.
     */
    public enum TabState {
        ONE,
        TWO,
        THREE,
        FOUR,
        FIVE,
        SIX;

        /**
         * Maps a pager position back to a tab, e.g. 2 gives THREE; -1 or 6 throws
         * IllegalArgumentException.
         */
        public static TabState fromInt(int value) {
            if (value >= 0 && value < values().length) {
                return values()[value];
            }
            throw new IllegalArgumentException("Invalid value: " + value);
        }
    }

    /**
     * setCurrentTab returns early when the tab is unchanged, so starting at TWO means the
     * setCurrentTab(THREE) call in onCreate is not a no-op and moves the pager.
     */
    private static final TabState DEFAULT_TAB = TabState.TWO; // mCurrentTab的初始值
    
    private final TabPagerListener mTabPagerListener = new TabPagerListener();
    private ViewPager mTabPager;
    private TabPagerAdapter mTabPagerAdapter;
    private TabBar mTabbar;
    /**
     * The tab the batch callbacks act on; changed only through setCurrentTab, either from a tab
     * click or from a pager swipe.
     */
    private TabState mCurrentTab = DEFAULT_TAB;

    private BottomBarBuilder mBottomBar;
    private BottomBarContainer mBottomBarContainer;
    private TopBarBuilder mTopBar;
    private FrameLayout mTopBarContainer;
    private FrameLayout mBodyContainer;
    /**
     * Only stored and returned by setActionMode and getActionMode; nothing else here reads it.
     */
    private ActionMode mActionMode;
    private RelativeLayout mParentPanel;
    /**
     * Count badge on the bottom bar; shown when the count layout is built and hidden when the
     * selection map becomes empty.
     */
    private TextView mSelectedIndicator;

    /**
     * Bound to the main looper in onCreate, which runs before onStart posts the delayed bottom bar
     * reveal.
     */
    private Handler mHandler;
    
    // 默认的选择内容映射表   
    private HashMap<Uri, SelectedContent> mSelectMap = new HashMap<Uri, SelectedContent>();
    
    // cloneit资源映射表
    private HashMap<Uri, SelectedContent> mResourcesMap = new HashMap<Uri, SelectedContent>();
    
    // 发送选择对应的CheckBox, 如果切换到其它界面再切回来的话，可以保持已选择的状态
    public HashMap<Uri, SelectedCheckBox> sSelectedCheckBoxMap = new HashMap<Uri, SelectedCheckBox>();
    
    /**
     * Bundle key under which the whole selection map is passed to MainActivity.
     */
    public static final String SELECTED_FILE = "selected_file";
    public static final String TAG = "FileExplorerTabActivity";

    /**
     * Selects the bottom bar layout in onPrepareBottomBar: false builds the disabled send button,
     * true builds the count item and live send button. onPrepareBottomBar flips it after each
     * build, so callers set it right before invalidateBottomBar.
     */
    private boolean bFirst = false; 
    /**
     * Read from the launching intent and passed only to the app and video clone fragments.
     */
    private boolean bReceiverIsGroupOwner;
    /**
     * When equal to "Cloneit" ignoring case, each tab loads its clone fragment fed from the
     * resource map instead of the normal browsing fragment.
     */
    private String moduleCategory;
    /**
     * One fragment per tab, indexed by TabState ordinal; they start as placeholders, and
     * TabPagerAdapter matches pager pages to them by object identity.
     */
    Fragment mFrag1 = null;
    Fragment mFrag2 = null;
    Fragment mFrag3 = null;
    Fragment mFrag4 = null;
    Fragment mFrag5 = null;
    Fragment mFrag6 = null;
    
    /**
     * Finishes this activity when the finish action arrives; registered in onResume, and the send
     * button broadcasts that action itself.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            FileExplorerTabActivity.this.finish();
        }
    };
    
    /**
     * Keeps the open selection dialog in step with deselections: both extras arrive as strings, a
     * count of "0" dismisses the dialog, and any other count retitles it with the count and the
     * size formatted by Util.convertStorage.
     */
    private BroadcastReceiver broadcastReceiverAlertDialog = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String selectedFileCount = intent.getStringExtra("SELECTED_FILE_COUNT");
            // The count is compared as text, so only the exact string "0" dismisses; a size that
            // Long.valueOf cannot parse throws NumberFormatException in the other branch.
            if(selectedFileCount.equals("0")) {
                // 因为所有的选择内容都已经被取消了, 所以dialog没有存在的必要了
                dialog.dismiss();
            } else {
                String selectedFileSize = intent.getStringExtra("SELECTED_FILE_SIZE");
                dialog.setTitle(getString(R.string.selected_statistic, selectedFileCount, 
                    Util.convertStorage(Long.valueOf(selectedFileSize))));
                
            }
        }
    };

    /**
     * All three setContentView overloads throw, so the body must be placed through setBodyLayout;
     * onCreate calls super.setContentView to install the framework layout that holds the bars.
     */
    @Override
    public void setContentView(int layoutResID) {
        throw new RuntimeException("use setBodyLayout");
    }

    @Override
    public void setContentView(View view) {
        throw new RuntimeException("use setBodyLayout");
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        throw new RuntimeException("use setBodyLayout");
    }

    /**
     * When true, the next menu key release is swallowed without toggling the popup; onKeyUp resets
     * it to false after every menu release.
     */
    private boolean mMenuLongPress = false;

    /**
     * The menu key toggles the bottom bar's popup menu and is always reported as handled; every
     * other key goes to the platform.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean processed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: {
                if (!mMenuLongPress && mBottomBar!=null) {
                    mBottomBar.togglePopupMenu();
                }
                mMenuLongPress = false;
            }
            break;

            default:
                processed = super.onKeyUp(keyCode, event);
                break;
        }
        return processed;
    }

    /**
     * Closes the bottom bar popup so it is not left open when the activity returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mBottomBar != null) {
            mBottomBar.closePopupMenu();
        }
    }

    /**
     * Hides the bottom bar without animation, then shows it with animation 400 ms later, so it
     * slides in each time the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mBottomBar != null) {
            mBottomBar.hide(false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBottomBar.show(true);
                }
            }, 400);
        }
    }

    /**
     * Replaces whatever the body container held; because the inflater attaches to the container,
     * the returned view is the container itself, not the inflated layout root.
     */
    public final View setBodyLayout(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBodyContainer.removeAllViews();
        return inflater.inflate(layoutId, mBodyContainer);
    }

    /**
     * Same replacement for a ready-made view, stretched to fill the body container.
     */
    public final void setBodyLayout(View view) {
        mBodyContainer.removeAllViews();
        mBodyContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Re-runs onPrepareBottomBar and redraws the bar on the UI thread; it may be called only after
     * initBottomBar has created the bar.
     */
    public final void invalidateBottomBar() {
        if (mBottomBar == null) {
            throw new IllegalStateException("create BottomBar first");
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPrepareBottomBar(mBottomBar);
                mBottomBar.updateView();
            }
        });
    }

    /**
     * Top bar counterpart: rebuilds the style and batch callbacks through onPrepareTopBar, and
     * must follow initTopBar.
     */
    public final void invalidateTopBar() {
        if (mTopBar == null) {
            throw new IllegalStateException("create TopBar first");
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPrepareTopBar(mTopBar);
                mTopBar.updateView();
            }
        });
    }

    /**
     * Only valid once initFramework has found the parent panel in onCreate.
     */
    public void setActivityBackground(Drawable drawable) {
        if (mParentPanel == null) {
            throw new IllegalStateException("call in or after onCreate");
        }
        mParentPanel.setBackground(drawable);
    }

    /**
     * Empty hook called once by initTopBar before the first onPrepareTopBar.
     */
    protected void onCreateTopBar(TopBar topBar) {
    }

    /**
     * Picks the top bar mode from the selection map across all tabs: empty gives the normal style
     * with the picker title, anything else gives batch-edit style with select-all, clear-all and
     * exit. The callbacks read mCurrentTab when clicked, so they always act on the tab shown at
     * that moment.
     */
    protected void onPrepareTopBar(TopBar topBar) {
        if (mSelectMap.size() == 0) {
            mTopBar.setTopBarStyle(TopBar.TopBarStyle.TOP_BAR_NOTMAL_STYLE);
            mTopBar.setTopBarTitle(getString(R.string.select_content_title));
        } else {
            mTopBar.setTopBarStyle(TopBar.TopBarStyle.TOP_BAR_BATCH_EDIT_STYLE);
            mTopBar.setBatchCallBack(new TopBar.BatchCallBack() {

                @Override
                public void onSelectAllItems() {
                    // Builds a key list and a key-to-content map for every item of the current
                    // tab, marks each item selected, then merges them all into mSelectMap in one
                    // batchUpdateActionBarTitle call.
                    List<Uri> uriList = new ArrayList<Uri>();
                    Map<Uri, SelectedContent> mSelectedMap = new HashMap<Uri, SelectedContent>();
                    if (mCurrentTab == TabState.ONE) {
                        mContactCheckedCount = mContactInfoList.size();
                        for (ContactInfo mContactInfo : mContactInfoList) {
                            SelectedContent mSelectedContent = new SelectedContent();
                            mSelectedContent.contentType = SelectedContent.TYPE_CONTACTS;
                            File file = new File(Environment.getExternalStorageDirectory(), 
                                    mContactInfo.contactName+mContactInfo.contactId+".vcf");
                            // diffField keeps the contact id and imageFiled the vcf path; this
                            // code records the path but does not write the file.
                            mSelectedContent.diffField = String.valueOf(mContactInfo.contactId);
                            mSelectedContent.imageFiled = file.getPath();
                            mSelectedContent.contentName = file.getName();
                            mSelectedContent.contentUri = Uri.parse("file://"+file.getPath()).toString();
                            uriList.add(Uri.parse(mSelectedContent.contentUri));
                            mSelectedMap.put(Uri.parse(mSelectedContent.contentUri), mSelectedContent);
                            mContactInfo.Selected = true;
                            mContactListAdapter.notifyDataSetChanged();
                        }
                    } else if (mCurrentTab==TabState.TWO) {
                        // Apps are keyed by appUri, which also becomes the content Uri string.
                        mApkCheckedCount = mAppInfoList.size();
                        for (AppInfo mAppInfo : mAppInfoList) {
                            SelectedContent mSelectedContent = new SelectedContent();
                            mSelectedContent.contentType = SelectedContent.TYPE_APPLICATIONS;
                            mSelectedContent.contentName = mAppInfo.appName;
                            mSelectedContent.contentSize = mAppInfo.appSize;
                            mSelectedContent.contentUri = mAppInfo.appUri.toString();
                            uriList.add(mAppInfo.appUri);
                            mSelectedMap.put(mAppInfo.appUri, mSelectedContent);
                            mAppInfo.Selected = true;
                            mAppListAdapter.notifyDataSetChanged();
                        }
                    } else if (mCurrentTab == TabState.THREE) {
                        // isPhotoFolder reflects whichever photo callback ran last: true walks
                        // every photo of every group, false walks the flat photo list.
                        if (isPhotoFolder) {
                            mPictureCheckedCount = mPhotoMap.size();
                            for (List<PhotoInfo> mPhotoInfoList : mPhotoMap.values()) {
                                for (PhotoInfo mPhotoInfo : mPhotoInfoList) {
                                    SelectedContent mSelectedContent = new SelectedContent();
                                    mSelectedContent.contentType = SelectedContent.TYPE_PICTURES;
                                    mSelectedContent.contentName = mPhotoInfo.photoName;
                                    mSelectedContent.contentSize = mPhotoInfo.photoSize;
                                    mSelectedContent.contentUri = mPhotoInfo.photoUri.toString();
                                    uriList.add(mPhotoInfo.photoUri);
                                    mSelectedMap.put(mPhotoInfo.photoUri, mSelectedContent);
                                    mPhotoInfo.Selected = true;
                                    mGroupAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // Flat photo view: the checked count equals the number of photos in
                            // the list.
                            mPictureCheckedCount = mPictureInfoList.size();
                            for (PhotoInfo mPhotoInfo : mPictureInfoList) {
                                SelectedContent mSelectedContent = new SelectedContent();
                                mSelectedContent.contentType = SelectedContent.TYPE_PICTURES;
                                mSelectedContent.contentName = mPhotoInfo.photoName;
                                mSelectedContent.contentSize = mPhotoInfo.photoSize;
                                mSelectedContent.contentUri = mPhotoInfo.photoUri.toString();
                                uriList.add(mPhotoInfo.photoUri);
                                mSelectedMap.put(mPhotoInfo.photoUri, mSelectedContent);
                                mPhotoInfo.Selected = true;
                                mChildAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (mCurrentTab == TabState.FOUR) {
                        // Audio entries are keyed by audioUri, with name and size copied from the
                        // list item.
                        mMusicCheckedCount = mMusicInfoList.size();
                        for (AudioInfo mAudioInfo : mMusicInfoList) {
                            SelectedContent mSelectedContent = new SelectedContent();
                            mSelectedContent.contentType = SelectedContent.TYPE_MUSIC;
                            mSelectedContent.contentName = mAudioInfo.audioName;
                            mSelectedContent.contentSize = mAudioInfo.audioSize;
                            mSelectedContent.contentUri = mAudioInfo.audioUri.toString();
                            uriList.add(mAudioInfo.audioUri);
                            mSelectedMap.put(mAudioInfo.audioUri, mSelectedContent);
                            mAudioInfo.Selected = true;
                            mAudioListAdapter.notifyDataSetChanged();
                        }
                    } else if (mCurrentTab == TabState.FIVE) {
                        // Video entries are keyed by videoUri, with name and size copied from the
                        // list item.
                        mVideoCheckedCount = mVideoInfoList.size();
                        for (VideoInfo mVideoInfo : mVideoInfoList) {
                            SelectedContent mSelectedContent = new SelectedContent();
                            mSelectedContent.contentType = SelectedContent.TYPE_VIDEOS;
                            mSelectedContent.contentName = mVideoInfo.videoName;
                            mSelectedContent.contentSize = mVideoInfo.videoSize;
                            mSelectedContent.contentUri = mVideoInfo.videoUri.toString();
                            uriList.add(mVideoInfo.videoUri);
                            mSelectedMap.put(mVideoInfo.videoUri, mSelectedContent);
                            mVideoInfo.Selected = true;
                            mVideoListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Storage tab: folders are keyed by their raw path and typed as folders,
                        // while files are keyed by fileUri and typed by their path's category.
                        mFolderCheckedCount = mFolderInfoList.size();
                        for (FileInfo mFileInfo : mFolderInfoList) {
                            SelectedContent mSelectedContent = new SelectedContent();
                            if (mFileInfo.IsDir) {
                                mSelectedContent.contentType = SelectedContent.TYPE_FOLDER;
                                mSelectedContent.contentUri = mFileInfo.filePath;
                                File lFile = new File(mFileInfo.filePath);
                                // A folder's size is measured over its contents and written back
                                // into the FileInfo, so the selection dialog's total includes it.
                                mFileInfo.fileSize = Util.getFolderSize(lFile);
                            } else {
                                FileCategoryHelper.FileCategory fc;
                                // Music, video, picture and apk paths keep their own content type;
                                // any other category is sent as a document.
                                fc = FileCategoryHelper.getCategoryFromPath(mFileInfo.fileUri.toString());
                                switch (fc) {
                                    case Music:
                                        mSelectedContent.contentType = SelectedContent.TYPE_MUSIC;
                                        break;
                                    case Video:
                                        mSelectedContent.contentType = SelectedContent.TYPE_VIDEOS;
                                        break;
                                    case Picture:
                                        mSelectedContent.contentType = SelectedContent.TYPE_PICTURES;
                                        break;
                                    case Apk:
                                        mSelectedContent.contentType = SelectedContent.TYPE_APPLICATIONS;
                                        break;
                                    default:
                                        mSelectedContent.contentType = SelectedContent.TYPE_DOCUMENTS;
                                        break;
                                }
                                mSelectedContent.contentUri = mFileInfo.fileUri.toString();
                            }
                            mSelectedContent.contentName = mFileInfo.fileName;
                            mSelectedContent.contentSize = mFileInfo.fileSize;
                            // The key is parsed from the content Uri string, so a folder's key is
                            // its plain path without a scheme; clear-all picks the same string for
                            // each item, keeping add and remove keys equal.
                            uriList.add(Uri.parse(mSelectedContent.contentUri));
                            mSelectedMap.put(Uri.parse(mSelectedContent.contentUri), mSelectedContent);
                            mFileInfo.Selected = true;
                            mFileListAdapter.notifyDataSetChanged();
                        }
                    }
                    // Merges into the shared map first, then refreshes the select-all state from
                    // the counts set above.
                    batchUpdateActionBarTitle(true, uriList, mSelectedMap);
                    mTopBar.notifyBatchStateChanged();
                }

                @Override
                public void onClearAllItems() {
                    List<Uri> uriList = new ArrayList<Uri>();
                    if (mCurrentTab == TabState.ONE) {
                        mContactCheckedCount = 0;
                        for (ContactInfo mContactInfo : mContactInfoList) {
                            File file = new File(Environment.getExternalStorageDirectory(), 
                                mContactInfo.contactName+mContactInfo.contactId+".vcf");
                            uriList.add(Uri.parse("file://"+file.getPath()));
                            
                            // 以免遗留文件. 清除全部后, 联系人都没选择了, 上次重新打开发送的缓存文件也要删除
                            if(file.exists()) {
                                file.delete();
                            }
                            mContactInfo.Selected = false;
                            mContactListAdapter.notifyDataSetChanged();
                        }
                    } else if(mCurrentTab==TabState.TWO) {
                        mApkCheckedCount = 0;
                        for (AppInfo mAppInfo : mAppInfoList) {
                            uriList.add(mAppInfo.appUri);
                            mAppInfo.Selected = false;
                            mAppListAdapter.notifyDataSetChanged();
                        }
                    } else if (mCurrentTab == TabState.THREE) {
                        mPictureCheckedCount = 0;
                        // Leaves the group adapter's batch state whichever photo view is showing.
                        mGroupAdapter.setmIsBatchOperateState(false);
                        if (isPhotoFolder) {
                            for (List<PhotoInfo> mPhotoInfoList : mPhotoMap.values()) {
                                for (PhotoInfo mPhotoInfo : mPhotoInfoList) {
                                    uriList.add(mPhotoInfo.photoUri);
                                    mPhotoInfo.Selected = false;
                                    mGroupAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            for (PhotoInfo mPhotoInfo : mPictureInfoList) {
                                uriList.add(mPhotoInfo.photoUri);
                                mPhotoInfo.Selected = false;
                                mChildAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (mCurrentTab == TabState.FOUR) {
                        mMusicCheckedCount = 0;
                        for (AudioInfo mAudioInfo : mMusicInfoList) {
                            uriList.add(mAudioInfo.audioUri);
                            mAudioInfo.Selected = false;
                            mAudioListAdapter.notifyDataSetChanged();
                        }
                    } else if (mCurrentTab == TabState.FIVE) {
                        mVideoCheckedCount = 0;
                        for (VideoInfo mVideoInfo : mVideoInfoList) {
                            uriList.add(mVideoInfo.videoUri);
                            mVideoInfo.Selected = false;
                            mVideoListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Folders use filePath and files use fileUri, matching the keys that
                        // select-all stored.
                        mFolderCheckedCount = 0;
                        for (FileInfo mFileInfo : mFolderInfoList) {
                            String fileUri;
                            if (mFileInfo.IsDir) {
                                fileUri = mFileInfo.filePath;
                            } else {
                                fileUri = mFileInfo.fileUri.toString();
                            }
                            uriList.add(Uri.parse(fileUri));
                            mFileInfo.Selected = false;
                            mFileListAdapter.notifyDataSetChanged();
                        }
                    }
                    // The map argument is null because the deselect branch never reads it.
                    batchUpdateActionBarTitle(false, uriList, null);
                    mTopBar.notifyBatchStateChanged();
                }

                @Override
                public int getTotalItemCount() {
                    return mCurrentTab == TabState.ONE ? mContactTotalItemCount : 
                        (mCurrentTab == TabState.TWO ? mApkTotalItemCount : 
                            (mCurrentTab == TabState.THREE ? mPictureTotalItemCount : 
                                (mCurrentTab == TabState.FOUR ? mMusicTotalItemCount : 
                                    (mCurrentTab == TabState.FIVE ? mVideoTotalItemCount : mFolderTotalItemCount))));
                }

                @Override
                public int getCheckedItemCount() {
                    return mCurrentTab==TabState.ONE ? mContactCheckedCount : 
                        (mCurrentTab == TabState.TWO ? mApkCheckedCount : 
                            (mCurrentTab == TabState.THREE ? mPictureCheckedCount : 
                                (mCurrentTab == TabState.FOUR ? mMusicCheckedCount : 
                                    (mCurrentTab == TabState.FIVE ? mVideoCheckedCount : mFolderCheckedCount))));
                }
            });

            // Leaving batch mode from the top bar closes the whole activity rather than clearing
            // the selection.
            mTopBar.setBatchExitListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                   FileExplorerTabActivity.this.finish();
                }
            });
        }

        // Each style change hides the mini tab row, which holds the picker's tabs.
        mTopBar.setMiniTabBarVisible(true);
    }

    protected void onCreateBottomBar(BottomBar bottomBar) {
    }

    /**
     * Builds one of two bottom bars depending on bFirst; the menu is cleared first, so repeated
     * calls never stack duplicate items.
     */
    protected void onPrepareBottomBar(BottomBar bottomBar) {
        // Initial state: initBottomBar calls this with bFirst false, giving a send button that
        // shows but stays disabled.
        if(!bFirst) {
            bottomBar.setBottomBarStyle(BottomBar.BottomBarStyle.BOTTOM_BAR_NORMAL_STYLE);
            Menu menu = bottomBar.getMenu();
            menu.clear();
            
            /*
             * 这个是在没有选择任何发送内容的时候, 如果有执行onPrepareBottomBar(),
             * 所以显示一个不可用状态的发送按钮给用户看. 实际这个时候用户无法操作这个菜单.
             */
            String title1 = getResources().getString(R.string.send);
            MenuItem item1 = menu.add(title1);
            item1.setIcon(getResources().getDrawable(R.drawable.bottombar_item_send_selector));
            item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item1.setEnabled(false);
            // Left true, so a later rebuild without a caller setting bFirst first would produce
            // the count layout.
            bFirst = true;
        } else {
            bottomBar.setBottomBarStyle(BottomBar.BottomBarStyle.BOTTOM_BAR_NORMAL_STYLE);
            Menu menu = bottomBar.getMenu();
            menu.clear();
            
            // Selected-count item whose action view carries the badge and opens the selection
            // dialog.
            String title1 = getResources().getString(R.string.selected_content);
            MenuItem item1 = menu.add(title1);
            item1.setIcon(getResources().getDrawable(R.drawable.bottombar_item_select_selector));
            item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            
            // Inflated without a parent; it becomes the menu item's action view on the next line.
            View view = LayoutInflater.from(this).inflate(R.layout.selected_content_count, null);
            
            // 将已选数量的视图设置为菜单项的ActionView
            item1.setActionView(view);
            
            mSelectedIndicator = (TextView) findViewById(R.id.selected_indicator);
            FrameLayout bottombarItemLayout = (FrameLayout) view.findViewById(R.id.widget_bottombar_item_action);
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            
            // 取得halfwidthPixels
            int halfwidthPixels = getResources().getDisplayMetrics().widthPixels/2;
            
            // 取得buttonLayoutPaddingRight
            int buttonLayoutPaddingRight = getResources().getDimensionPixelSize(R.dimen.bottombar_button_layout_padding_right_larger);
            
            // 将取得的赋值给mLayoutParams
            LogUtil.d(TAG, "halfwidthPixels:" + String.valueOf(halfwidthPixels));
            LogUtil.d(TAG, "buttonLayoutPaddingRight:" + String.valueOf(buttonLayoutPaddingRight));
            // Places the badge at half the screen width minus a padding dimension, e.g. a 1080 px
            // wide screen with 24 px padding gives a start margin of 540 - 24 = 516 px from the
            // left.
            mLayoutParams.setMarginsRelative(halfwidthPixels - buttonLayoutPaddingRight, 0, 0, 0);
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            
            mSelectedIndicator.setLayoutParams(mLayoutParams);
            mSelectedIndicator.setVisibility(View.VISIBLE);
            // The badge counts the whole selection map, i.e. picks from every tab, not just the
            // current one.
            mSelectedIndicator.setText(String.valueOf(mSelectMap.size()));

            // Clicking the count area opens a dialog listing every selected item, titled with the
            // item count and summed size.
            bottombarItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 取得根View
                    View mRootView = getLayoutInflater().inflate(R.layout.selected_content_explorer_list, null);
                    
                    // 取得其中的ListView
                    ListView listView = (ListView) mRootView.findViewById(R.id.selected_content_list);
                    List<SelectedContent> al = new ArrayList<SelectedContent>();
                    
                    // 遍历mSlectedMap中所有选择的内容的大小, 在dialog的title中显示
                    long sumSize = 0;
                    // Sums contentSize over all selections, e.g. two items of 1500 and 2500 bytes
                    // give 4000, which Util.convertStorage formats for the title.
                    for (SelectedContent sc : mSelectMap.values()) {
                        al.add(sc);
                        sumSize = sumSize + sc.contentSize;
                    }
                    
                    // 为ListView设置Adapter
                    listView.setAdapter(new SelectedContentListAdapter(FileExplorerTabActivity.this, 
                            R.layout.selected_content_item, al, listView));
                    
                    // 创建一个AlertDialog,并且用<selected_content_explorer_list>作为定制的UI
                    dialog = new AlertDialog.Builder(FileExplorerTabActivity.this).setTitle(
                            getString(R.string.selected_statistic, al.size(), Util.convertStorage(sumSize))).setView(mRootView).create();
                    
                    // 显示Dialog
                    dialog.show();
                    
                    /*
                     * 重新调整AlertDialog的大小
                     */
                    DisplayMetrics metric = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metric);
                    int width = metric.widthPixels; // 屏幕宽度（像素）
                    int height = metric.heightPixels; // 屏幕高度（像素）
                    // Sizes the dialog to 95% of screen width and 65% of height, e.g. 1080x1920 px
                    // gives 1026x1248 px; done after show so the window already exists.
                    dialog.getWindow().setLayout((int) (0.95 * width), (int) (0.65 * height));
                    
                    // 新建一个IntentFilter, filter为net.micode.fileexplorer.UPDATE_ALERT_DIALOG_TILE
                    IntentFilter intentFilter = new IntentFilter();
                    
                    // Listens for the title-update action so that deselecting rows in the list
                    // updates the dialog title, or closes it once nothing remains.
                    intentFilter.addAction("net.micode.fileexplorer.UPDATE_ALERT_DIALOG_TILE");
                    
                    // 注册broadcastReceiverAlertDialog
                    registerReceiver(broadcastReceiverAlertDialog, intentFilter);
                    
                    LogUtil.d(TAG, "broadcastReceiverAlertDialog is registered");
                }
            });

            String title2 = getResources().getString(R.string.send);
            MenuItem item2 = menu.add(title2);
            item2.setIcon(getResources().getDrawable(R.drawable.bottombar_item_send_selector));
            item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item2.setEnabled(true);

            // Sending passes the whole selection map to MainActivity, clears the map only after
            // startActivity has been handed the intent, and broadcasts the finish action to close
            // this activity.
            item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(FileExplorerTabActivity.this, MainActivity.class); 
                    // REORDER_TO_FRONT brings a running MainActivity forward instead of stacking a
                    // new instance.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    
                    WifiHelper.ENTER_MAIN_ACTIVITY_COUNT = 2;
                    
                    // 标记是从FileExplorerTabActivity进入MainActivity的
                    intent.putExtra("from_which_activity", "FileExplorerTabActivity");
                    Bundle mBundle = new Bundle();
                    // The selection map travels as a Serializable under SELECTED_FILE.
                    mBundle.putSerializable(SELECTED_FILE, mSelectMap);
                    intent.putExtras(mBundle);
                    
                    LogUtil.d(TAG, "debugCONNECTION_STATE_LAST = " + MainActivity.CONNECTION_STATE_LAST);
                    LogUtil.d(TAG, "debugCONNECTION_STATE_NOW = " + MainActivity.CONNECTION_STATE_NOW);
                    // 在启动MainActivity之前重新探测设备
                    if("Connected".equals(MainActivity.CONNECTION_STATE_LAST) && "Disconnected".equals(MainActivity.CONNECTION_STATE_NOW)) {
                        stopService(new Intent(FileExplorerTabActivity.this, DiscoverDeviceService.class));
                        startService(new Intent(FileExplorerTabActivity.this, DiscoverDeviceService.class));
                    }
                    startActivity(intent);

                    // 只有在点击了发送按钮后, 才会很直观的清空map
                    mSelectMap.clear();
                    LogUtil.d(TAG, "mSlectedMap is cleared");
                    
                    // 发送一个广播，指示(通知)该Activity finish
                    sendBroadcast(new Intent("net.micode.fileexplorer.FINISH_FILE_EXPLORER_ACTIVITY"));
                    
                    return true;
                }
            });
            // Reset after building the count layout, so callers must set bFirst to true again
            // before each rebuild that should keep this layout.
            bFirst = false;
        }

    }

    /**
     * Finds the containers in the framework layout; it must run after super.setContentView and
     * before the bars are built, since both bar builders take these containers.
     */
    private void initFramework() {
        mParentPanel = (RelativeLayout) findViewById(R.id.activity_parent_panel);
        mTopBarContainer = (FrameLayout) findViewById(R.id.activity_top_panel);
        mBottomBarContainer = (BottomBarContainer) findViewById(R.id.activity_bottom_panel);
        mBodyContainer = (FrameLayout) findViewById(R.id.activity_content_panel);
        getWindow().setBackgroundDrawableResource(R.drawable.activity_background);
    }

    /**
     * Builds the top bar, then always hides the platform ActionBar, which must exist in the theme
     * or this throws. Only a top bar in gone style hides its container and lets the ActionBar show
     * home and title.
     */
    private void initTopBar() {
        mTopBar = new TopBarBuilder(this, mTopBarContainer);
        onCreateTopBar(mTopBar);
        onPrepareTopBar(mTopBar);
        mTopBar.updateView();
        ActionBar actionBar = super.getActionBar();
        
        if (actionBar == null) {
            throw new RuntimeException("[ACME] your theme has no actionbar, fix it");
        }
        actionBar.hide();
        
        if (mTopBar.getTopBarStyle() == TopBar.TopBarStyle.TOP_BAR_GONE_STYLE) {
            mTopBarContainer.setVisibility(View.GONE);

            // 如果隐藏了topbar，要显示actionbar
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        } else {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    public TopBarBuilder getTopBar() {
        return mTopBar;
    }

    /**
     * Builds the bottom bar and its first menu through the hook pair; bFirst is still false here,
     * so the disabled send button appears.
     */
    private void initBottomBar() {
        mBottomBar = new BottomBarBuilder(this, mBottomBarContainer);
        onCreateBottomBar(mBottomBar);
        onPrepareBottomBar(mBottomBar);
        mBottomBar.updateView();
    }

    /**
     * Order matters: intent extras and clone resources first, then the framework layout, the
     * bottom and top bars, the pager body, the tab row, the six tabs, and finally the jump to the
     * photo tab.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 判断是否是CloneIt模块
        moduleCategory = getIntent().getStringExtra("module_category");
        
        // 处理CloneIt的管理者身份的判断
        bReceiverIsGroupOwner = getIntent().getBooleanExtra("receiver_is_group_owner", false);
        
        // 如果是CloneIt,取得Intent中的SelectedMap并遍历
        if("Cloneit".equalsIgnoreCase(moduleCategory)) {
            
            // 用公共的方法取得Intent中的内容
            mResourcesMap = (HashMap<Uri, SelectedContent>) getIntent().getSerializableExtra("CLONEIT_RESOURCE_MAP");
            
            // In "Cloneit" mode the resource map must be present in the intent; its entries are
            // split by content type into five lists, and folders, documents and unknown types are
            // dropped.
            for(SelectedContent mSelectedContent : mResourcesMap.values()) {
                
                // 按照不同的contentType分别放到不同的List中
                switch (mSelectedContent.contentType) {
                    case SelectedContent.TYPE_CONTACTS:
                        mContactList.add(mSelectedContent);
                        break;
                    case SelectedContent.TYPE_APPLICATIONS:
                        mAppList.add(mSelectedContent);
                        break;
                    case SelectedContent.TYPE_PICTURES:
                        mPhotoList.add(mSelectedContent);
                        break;
                    case SelectedContent.TYPE_MUSIC:
                        mAudioList.add(mSelectedContent);
                        break;
                    case SelectedContent.TYPE_VIDEOS:
                        mVideoList.add(mSelectedContent);
                        break;
                    default:
                        break;
                }
            }
        }
        
        ActionBar mActionBar = getActionBar();
        mHandler = new Handler(getMainLooper());
        // Calls the superclass because this class's own setContentView overloads throw.
        super.setContentView(R.layout.activity_framework);
        initFramework();
        initBottomBar();
        initTopBar();
        setBodyLayout(R.layout.fragment_pager);
        // The tab row lives inside the top bar layout, so it can be looked up only after
        // initTopBar.
        ViewGroup mMiniTabContainer = (ViewGroup) findViewById(R.id.topbar_mini_tab);
        if (mTabbar == null) {
            mTabbar = new TabBarImpl(this, mMiniTabContainer);
        }
        createTabs();
        tabPageLayout = (LinearLayout)findViewById(R.id.tab_pager_layout);
        // Pads the pager area by the ActionBar height on top and the bottom bar height below.
        tabPageLayout.setPadding(0, mActionBar.getHeight(),0,mBottomBar.getHeight());
        // Differs from DEFAULT_TAB, so the tab row and pager move to the photo position.
        setCurrentTab(TabState.THREE);

    }

    /**
     * Fragments report how many items a category holds; unrecognised types are ignored, but the
     * top bar is still refreshed.
     */
    public void calcuTotalItemItem(int contentType, int totalItemCount) {
        switch (contentType) {
            case SelectedContent.TYPE_CONTACTS:
                mContactTotalItemCount = totalItemCount;
                break;
            case SelectedContent.TYPE_APPLICATIONS:
                mApkTotalItemCount = totalItemCount;
                break;
            case SelectedContent.TYPE_PICTURES:
                mPictureTotalItemCount = totalItemCount;
                break;
            case SelectedContent.TYPE_MUSIC:
                mMusicTotalItemCount = totalItemCount;
                break;
            case SelectedContent.TYPE_VIDEOS:
                mVideoTotalItemCount = totalItemCount;
                break;
            case SelectedContent.TYPE_FOLDER:
                mFolderTotalItemCount = totalItemCount;
                break;
        }
        mTopBar.notifyBatchStateChanged();
    }

    /**
     * Moves one category's checked count by one, e.g. three pictures checked and one unchecked
     * gives 2. When pictures reach 0 the group adapter leaves batch state; any other type changes
     * no count but still refreshes the top bar.
     */
    public void calcuCheckedItem(int contentType, boolean isSelected) {
        switch (contentType) {
            case SelectedContent.TYPE_CONTACTS:
                mContactCheckedCount = isSelected ? ++mContactCheckedCount : --mContactCheckedCount;
                break;
            case SelectedContent.TYPE_APPLICATIONS:
                mApkCheckedCount = isSelected ? ++mApkCheckedCount : --mApkCheckedCount;
                break;
            case SelectedContent.TYPE_PICTURES:
                mPictureCheckedCount = isSelected ? ++mPictureCheckedCount : --mPictureCheckedCount;
                if (mPictureCheckedCount == 0) {
                    mGroupAdapter.setmIsBatchOperateState(false);
                }
                break;
            case SelectedContent.TYPE_MUSIC:
                mMusicCheckedCount = isSelected ? ++mMusicCheckedCount : --mMusicCheckedCount;
                break;
            case SelectedContent.TYPE_VIDEOS:
                mVideoCheckedCount = isSelected ? ++mVideoCheckedCount : --mVideoCheckedCount;
                break;
            case SelectedContent.TYPE_FOLDER:
                mFolderCheckedCount = isSelected ? ++mFolderCheckedCount : --mFolderCheckedCount;
                break;
        }
        mTopBar.notifyBatchStateChanged();
    }
    
    /**
     * Returns the live map, not a copy, so callers that change it change the selection this
     * activity sends.
     */
    public HashMap<Uri, SelectedContent> getmSelectMap() {
        return mSelectMap;
    }
    
    /**
     * Live map of checkbox states kept so the checks survive leaving a tab and coming back.
     */
    public HashMap<Uri, SelectedCheckBox> getsSelectedCheckBoxMap() {
        return sSelectedCheckBoxMap;
    }

    // 单个Item更新的时候, 会通过Fragment调用Activity的方法
    public void updateActionbarTitle(boolean isSelected, Uri key, SelectedContent sContent) {
        if (isSelected == true) {
            mSelectMap.put(key, sContent);
            if (mSelectMap.size() >= 1) {
                bFirst = true;
                invalidateBottomBar();
                invalidateTopBar();
            } 
        } else {
            mSelectMap.remove(key);
            if (mSelectMap.size() >= 1) {
                bFirst = true;
                invalidateBottomBar();
            } else {
                /*
                 * mSelectMap已空, 恢复为不可用的发送按钮并隐藏已选数量
                 */
                bFirst = false;
                invalidateBottomBar();
                invalidateTopBar();
                // With an empty map the disabled send layout has no badge, so the badge from the
                // previous count layout is hidden by hand.
                mSelectedIndicator.setVisibility(View.GONE);
            }
        }
    }
    
    // 批量更新选择内容映射表及顶部、底部栏
    private void batchUpdateActionBarTitle(boolean isSelected, List<Uri> uriList, Map<Uri, SelectedContent> mSelectedContentMap) {
        if (isSelected == true) {
            for(Uri key : uriList) {
                mSelectMap.put(key, mSelectedContentMap.get(key));
            }
            
            if (mSelectMap.size() >= 1) {
                bFirst = true;
                invalidateBottomBar();
                invalidateTopBar();
            } 
        } else {
            for(Uri key : uriList) {
                mSelectMap.remove(key);
            }
            
            if (mSelectMap.size() >= 1) {
                bFirst = true;
                invalidateBottomBar();
            } else {
                /*
                 * mSelectMap已空, 恢复为不可用的发送按钮并隐藏已选数量
                 */
                bFirst = false;
                invalidateBottomBar();
                invalidateTopBar();
                mSelectedIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires the pager to its adapter and listener, then reuses the six fragments by tag when the
     * fragment manager already holds them, or adds six placeholders. All six start hidden, and
     * each tab is tagged with its TabState.
     */
    private void createTabs() {
        mTabPager = (ViewPager) findViewById(R.id.tab_pager);
        mTabPagerAdapter = new TabPagerAdapter();
        mTabPager.setAdapter(mTabPagerAdapter);
        mTabPager.setOnPageChangeListener(mTabPagerListener);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mFrag1 = fragmentManager.findFragmentByTag("Tab 0");
        mFrag2 = fragmentManager.findFragmentByTag("Tab 1");
        mFrag3 = fragmentManager.findFragmentByTag("Tab 2");
        mFrag4 = fragmentManager.findFragmentByTag("Tab 3");
        mFrag5 = fragmentManager.findFragmentByTag("Tab 4");
        mFrag6 = fragmentManager.findFragmentByTag("Tab 5");
        // Only the first tag is tested, so the six fragments are assumed to have been added
        // together.
        if (mFrag1 == null) {
            mFrag1 = new TabContentFragment();
            mFrag2 = new TabContentFragment();
            mFrag3 = new TabContentFragment();
            mFrag4 = new TabContentFragment();
            mFrag5 = new TabContentFragment();
            mFrag6 = new TabContentFragment();
            transaction.add(R.id.tab_pager, mFrag1, "Tab 0");
            transaction.add(R.id.tab_pager, mFrag2, "Tab 1");
            transaction.add(R.id.tab_pager, mFrag3, "Tab 2");
            transaction.add(R.id.tab_pager, mFrag4, "Tab 3");
            transaction.add(R.id.tab_pager, mFrag5, "Tab 4");
            transaction.add(R.id.tab_pager, mFrag6, "Tab 5");
        }
        // Hide all fragments
        transaction.hide(mFrag1);
        transaction.hide(mFrag2);
        transaction.hide(mFrag3);
        transaction.hide(mFrag4);
        transaction.hide(mFrag5);
        transaction.hide(mFrag6);
        // Tabs are added after the commit; the tab row's order must match TabState ordinals,
        // because setCurrentTab selects tabs by ordinal.
        transaction.commit();
        mTabbar.addTab(mTabbar.newTab().setText(getResources().getString(R.string.tab_contact))
                .setTag(TabState.ONE).setTabListener(new TabListener(mFrag1)));
        mTabbar.addTab(mTabbar.newTab().setText(getResources().getString(R.string.tab_application))
                .setTag(TabState.TWO).setTabListener(new TabListener(mFrag2)));
        mTabbar.addTab(mTabbar.newTab().setText(getResources().getString(R.string.tab_photo))
                .setTag(TabState.THREE).setTabListener(new TabListener(mFrag3)));
        mTabbar.addTab(mTabbar.newTab().setText(getResources().getString(R.string.tab_audio))
                .setTag(TabState.FOUR).setTabListener(new TabListener(mFrag4)));
        mTabbar.addTab(mTabbar.newTab().setText(getResources().getString(R.string.tab_video))
                .setTag(TabState.FIVE).setTabListener(new TabListener(mFrag5)));
        mTabbar.addTab(mTabbar.newTab().setText(getResources().getString(R.string.tab_sd))
                .setTag(TabState.SIX).setTabListener(new TabListener(mFrag6)));
    }


    /**
     * One flag per tab so each placeholder is swapped for its real fragment only on the first
     * visit in this activity instance.
     */
    private boolean isContactLoaded = false;
    private boolean isAppLoaded = false;
    private boolean isPhotoLoaded = false;
    private boolean isAudioLoaded = false;
    private boolean isVideoLoaded = false;
    private boolean isFileLoaded = false;
    
    // CloneIt模式下按类型分组的资源列表
    private ArrayList<SelectedContent> mAppList = new ArrayList<SelectedContent>();
    /**
     * Filled only in "Cloneit" mode from the resource map, then passed as fragment arguments when
     * each tab first loads.
     */
    private ArrayList<SelectedContent> mContactList = new ArrayList<SelectedContent>();
    private ArrayList<SelectedContent> mAudioList = new ArrayList<SelectedContent>();
    private ArrayList<SelectedContent> mVideoList = new ArrayList<SelectedContent>();
    private ArrayList<SelectedContent> mPhotoList = new ArrayList<SelectedContent>();
    private LinearLayout getResourceLayout;
    private LinearLayout tabPageLayout;
    /**
     * Set by checkAllPhoto (false) and checkAllPhotoFolder (true); select-all and clear-all use it
     * to choose the photo source.
     */
    private boolean isPhotoFolder = false;
    
    // 收到消息1时显示标签页布局并隐藏资源加载布局
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 shows the tab area and hides the resource-loading layout.
                    tabPageLayout.setVisibility(View.VISIBLE);
                    getResourceLayout.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        };
    };
    
    // 首次选中某个标签页时加载对应的Fragment
    private void loadSelectedTabContent(int tabIndex) {
        LogUtil.d("FileExplorerTabActivity", "position: " + tabIndex);

        // invalidate the SELECT ALL and DESELECT ALL status
        mTopBar.notifyBatchStateChanged();

        // One transaction per call; it is committed only inside the branch that actually loads a
        // fragment, so later visits leave it unused.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Each case removes the placeholder and adds the real fragment under the same tag,
        // choosing the clone fragment with its type's resource list in "Cloneit" mode.
        switch (tabIndex) {
        case 0:
            if (!isContactLoaded) {
                if ("Cloneit".equalsIgnoreCase(moduleCategory)) {
                    transaction.remove(mFrag1);
                    mFrag1 = new ContactCloneFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CONTACT_LIST", mContactList);
                    transaction.add(R.id.tab_pager, mFrag1, "Tab 0");
                    transaction.commit();
                    mFrag1.setArguments(bundle);
                } else {
                    transaction.remove(mFrag1);
                    mFrag1 = new ContactFragment();
                    transaction.add(R.id.tab_pager, mFrag1, "Tab 0");
                    transaction.commit();
                }
                
                // both CloneIt and CoolShare need to do below after adding a new module fragment
                mTabPagerAdapter.notifyDataSetChanged();

                isContactLoaded = true;
            }
            break;
        case 1:
            if (!isAppLoaded) {
                if ("Cloneit".equalsIgnoreCase(moduleCategory)) {
                    transaction.remove(mFrag2);
                    mFrag2 = new AppCloneFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("APP_LIST", mAppList);
                    // The group-owner flag is passed only to the app and video clone fragments.
                    bundle.putBoolean("receiver_is_group_owner", bReceiverIsGroupOwner);
                    transaction.add(R.id.tab_pager, mFrag2, "Tab 1");
                    transaction.commit();
                    mFrag2.setArguments(bundle);

                } else {
                    transaction.remove(mFrag2);
                    mFrag2 = new AppFragment();
                    transaction.add(R.id.tab_pager, mFrag2, "Tab 1");
                    transaction.commit();
                }
                
                mTabPagerAdapter.notifyDataSetChanged();

                isAppLoaded = true;
            }
            break;
        case 2:
            if (!isPhotoLoaded) {
                // The photo case removes the placeholder before branching and sets arguments
                // before adding; the result matches the other cases.
                transaction.remove(mFrag3);
                if ("Cloneit".equalsIgnoreCase(moduleCategory)) {
                    mFrag3 = new PhotoCloneFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PHOTO_LIST", mPhotoList);
                    mFrag3.setArguments(bundle);
                } else {
                    mFrag3 = new PhotoFragment();
                }
                transaction.add(R.id.tab_pager, mFrag3, "Tab 2");
                transaction.commit();
                mTabPagerAdapter.notifyDataSetChanged();

                isPhotoLoaded = true;
            }
            break;
        case 3:
            if (!isAudioLoaded) {
                if ("Cloneit".equalsIgnoreCase(moduleCategory)) {
                    transaction.remove(mFrag4);
                    mFrag4 = new AudioCloneFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("AUDIO_LIST", mAudioList);
                    transaction.add(R.id.tab_pager, mFrag4, "Tab 3");
                    transaction.commit();
                    mFrag4.setArguments(bundle);
                    
                } else {
                    transaction.remove(mFrag4);
                    mFrag4 = new AudioFragment();
                    transaction.add(R.id.tab_pager, mFrag4, "Tab 3");
                    transaction.commit();
                }
                mTabPagerAdapter.notifyDataSetChanged();

                isAudioLoaded = true;
            }
            break;
        case 4:
            if (!isVideoLoaded) {
                if ("Cloneit".equalsIgnoreCase(moduleCategory)) {
                    transaction.remove(mFrag5);
                    mFrag5 = new VideoCloneFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("VIDEO_LIST", mVideoList);
                    bundle.putBoolean("receiver_is_group_owner", bReceiverIsGroupOwner);
                    transaction.add(R.id.tab_pager, mFrag5, "Tab 4");
                    transaction.commit();
                    mFrag5.setArguments(bundle);

                } else {
                    transaction.remove(mFrag5);
                    mFrag5 = new VideoFragment();
                    transaction.add(R.id.tab_pager, mFrag5, "Tab 4");
                    transaction.commit();
                }
                mTabPagerAdapter.notifyDataSetChanged();

                isVideoLoaded = true;
            }
            break;
        // The storage tab loads the file fragment in both modes and has no clone variant.
        case 5:
            if (!isFileLoaded) {
                transaction.remove(mFrag6);
                mFrag6 = new FileFragment();
                transaction.add(R.id.tab_pager, mFrag6, "Tab 5");
                transaction.commit();
                mTabPagerAdapter.notifyDataSetChanged();
                
                isFileLoaded = true;
            }
            
        }
    }
    
    /**
     * Default entry point: also syncs the pager to the new tab.
     */
    public void setCurrentTab(TabState tab) {
        setCurrentTab(tab, true);
    }

    /**
     * Null throws; an unchanged tab returns at once, which stops the loop where selecting a tab in
     * the row calls TabListener and re-enters here. Passing false skips moving the pager, for
     * calls that come from the pager itself.
     */
    public void setCurrentTab(TabState tab, boolean notifyListener) {
        if (tab == null) {
            throw new NullPointerException();
        }
        if (tab == mCurrentTab) {
            return;
        }
        mCurrentTab = tab;
        mTabbar.selectTab(mTabbar.getTabAt(mCurrentTab.ordinal()));

        if (notifyListener) {
            onSelectedTabChanged();
        }
    }

    /**
     * Smooth-scrolls the pager to the current tab's ordinal only if it is not already there.
     */
    public void onSelectedTabChanged() {
        int index = mCurrentTab.ordinal();
        if (mTabPager.getCurrentItem() != index) {
            mTabPager.setCurrentItem(index, true);
        }
    }

    /**
     * The stored fragment is never read; selection goes through the TabState tag on the tab.
     */
    private class TabListener implements TabBar.TabListener {

        private Fragment mFragment;

        public TabListener(Fragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onTabSelected(TabBar.Tab tab, FragmentTransaction ft) {
            TabState type = (TabState) tab.getTag();
            FileExplorerTabActivity.this.setCurrentTab(type);
        }

        @Override
        public void onTabUnselected(TabBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(TabBar.Tab tab, FragmentTransaction ft) {
        }

    }

    /**
     * Fixed six-page adapter over mFrag1 to mFrag6 that shows and hides fragments instead of
     * adding and removing them; changes queue in one transaction until finishUpdate.
     */
    private class TabPagerAdapter extends PagerAdapter {
        private FragmentTransaction mCurTransaction = null;
        private final FragmentManager mFragmentManager;

        public TabPagerAdapter() {
            mFragmentManager = getFragmentManager();
        }

        @Override
        public int getCount() {
            // Always six pages, one per TabState.
            return TabState.values().length;
        }

        @Override
        public int getItemPosition(Object object) {
            // Identity match against the current fields: a fragment the fields still hold keeps
            // its ordinal, and a replaced placeholder gets POSITION_NONE.
            return object == mFrag1 ? TabState.ONE.ordinal()
                    : (object == mFrag2 ? TabState.TWO.ordinal()
                            : (object == mFrag3 ? TabState.THREE.ordinal() : (object == mFrag4 ? TabState.FOUR.ordinal()
                                    : (object == mFrag5 ? TabState.FIVE.ordinal()
                                                    : (object == mFrag6 ? TabState.SIX.ordinal()
                                                            : POSITION_NONE)))));
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * Maps a position to its fragment field; any position outside 0 to 5 throws
         * IllegalArgumentException.
         */
        private Fragment getFragment(int position) {
            Fragment result = null;
            if (position == TabState.ONE.ordinal()) {
                result = mFrag1;
            } else if (position == TabState.TWO.ordinal()) {
                result = mFrag2;
            } else if (position == TabState.THREE.ordinal()) {
                result = mFrag3;
            } else if (position == TabState.FOUR.ordinal()) {
                result = mFrag4;
            } else if (position == TabState.FIVE.ordinal()) {
                result = mFrag5;
            } else if (position == TabState.SIX.ordinal()) {
                result = mFrag6;
            } else {
                throw new IllegalArgumentException("position: " + position);
            }
            return result;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            Fragment f = getFragment(position);
            mCurTransaction.show(f);
            LogUtil.d("FileExplorerTabActivity", "show fragment");
            return f;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            mCurTransaction.hide((Fragment) object);
        }

        @Override
        public void finishUpdate(View container) {
            if (mCurTransaction != null) {
                mCurTransaction.commitAllowingStateLoss();
                mCurTransaction = null;
                mFragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches when the view is the root view of that key's fragment.
            return ((Fragment) object).getView() == view;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * Responds only to page selection; the scroll callbacks are empty.
     */
    private class TabPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The pager is already on this page, so the tab state is updated without notifying
            // back to the pager.
            TabState type = TabState.fromInt(position);
            setCurrentTab(type, false);

            // initialize the tab content according to the position when it's at the first time
            loadSelectedTabContent(position);
            
            // 离开联系人页时关闭联系人页的弹出窗口
            if(position != 0 && mFrag1 instanceof ContactFragment && ((ContactFragment)mFrag1).getPopupWindow() != null ){
                ((ContactFragment)mFrag1).getPopupWindow().dismiss();
            }
        }
    }

    /**
     * Placeholder page that only inflates the pager layout until loadSelectedTabContent replaces
     * it.
     */
    public static class TabContentFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_pager, container, false);
        }
        
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

    }
    
    /**
     * Registers the finish receiver on every resume; onDestroy unregisters it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        // 新建一个IntentFilter, filter为net.micode.fileexplorer.FINISH_FILE_EXPLORER_ACTIVITY
        IntentFilter intentFilter = new IntentFilter();
        
        intentFilter.addAction("net.micode.fileexplorer.FINISH_FILE_EXPLORER_ACTIVITY");
        
        registerReceiver(broadcastReceiver, intentFilter);
        
        LogUtil.d(TAG, "broadcastReceiver is registered");
    }

    /**
     * Drops the selection maps, so their getters return null after destruction, and unregisters
     * the finish receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSelectMap.clear();
        mSelectMap = null;
        sSelectedCheckBoxMap = null;
        mResourcesMap = null;
        unregisterReceiver(broadcastReceiver);
        
        LogUtil.d(TAG, "broadcastReceiver is unregistered");
    }

    /**
     * Back is always reported handled here; the real decision is made in onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                onBackPressed();
            }
                break;
            default:
                processed = super.onKeyDown(keyCode, event);
                break;
        }
        return processed;
    }

    /**
     * The shown fragment gets the back press first; only when it declines does the activity run
     * the default back handling and finish.
     */
    @Override
    public void onBackPressed() {
        IBackPressedListener backPressedListener = (IBackPressedListener) mTabPagerAdapter
                .getFragment(mTabPager.getCurrentItem());
        boolean processed = backPressedListener.onBack();
        if (!processed) {
            super.onBackPressed();
            finish();
        }
    }

    public void setActionMode(ActionMode actionMode) {
        mActionMode = actionMode;
    }

    public ActionMode getActionMode() {
        return mActionMode;
    }

    /**
     * The checkAll callbacks only store the list and adapter; select-all and clear-all later
     * change those same objects.
     */
    @Override
    public void checkAllAudio(List<AudioInfo> audioList, AudioListAdapter adapter) {
        mMusicInfoList = audioList;
        mAudioListAdapter = adapter;
    }

    @Override
    public void checkAllContact(List<ContactInfo> contactList, ContactListAdapter adapter) {
        mContactInfoList = contactList;
        mContactListAdapter = adapter;
    }

    @Override
    public void checkAllVideo(List<VideoInfo> videoList, VideoListAdapter adapter) {
        mVideoInfoList = videoList;
        mVideoListAdapter = adapter;
    }

    @Override
    public void checkAllApk(List<AppInfo> appList, AppListAdapter adapter) {
        mAppInfoList = appList;
        mAppListAdapter = adapter;
    }

    @Override
    public void checkAllFile(List<FileInfo> fileList, FileListAdapter adapter) {
        mFolderInfoList = fileList;
        mFileListAdapter = adapter;
    }

    /**
     * Last caller wins between the flat and grouped photo views: this one points photo batch
     * actions at the flat list.
     */
    @Override
    public void checkAllPhoto(List<PhotoInfo> photoList, ChildAdapter adapter) {
        mPictureInfoList = photoList;
        mChildAdapter = adapter;
        isPhotoFolder = false;
    }

    /**
     * Points photo batch actions at every group in the map and at the group adapter.
     */
    @Override
    public void checkAllPhotoFolder(HashMap<String, List<PhotoInfo>> photoMap, GroupAdapter adapter) {
        mPhotoMap = photoMap;
        mGroupAdapter = adapter;
        isPhotoFolder = true;
    }

}
