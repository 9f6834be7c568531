/*
 * Shows what a connected sender offers for cloning and lets the user pick categories of it over
 * Wi-Fi P2P. When onConnectionInfoAvailable reports the group role, it starts a socket-handler
 * thread that feeds two Handlers: one reveals a receive animation and the other drives a progress
 * bar. updateReceiverUI shows the sender's nickname, sorts the sender's resource map into per-type
 * lists and builds a nine-row category list. Tapping a row marks its category in a shared map, and
 * the start button hands that map to a SendSelectedFileUriThread on the socket that matches the
 * role. Connection info must arrive before a long press or the start button is used, since both
 * read its group-owner flag.
 */
package com.zenlalio.coolshare.cloneit;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.appexplorer.AppInfo;
import com.zenlalio.coolshare.audioexplorer.AudioInfo;
import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contactexplorer.ContactInfo;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.ContentCategoryHelper;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;
import com.zenlalio.coolshare.photoexplorer.PhotoInfo;
import com.zenlalio.coolshare.settings.UserInfo;
import com.zenlalio.coolshare.utils.CustomProgressBar;
import com.zenlalio.coolshare.videoexplorer.VideoInfo;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClonableContentFragment extends Fragment implements WifiP2pManager.ConnectionInfoListener{
	
	private static final String TAG = "ClonableContentFragment";
	private View mContentView = null;
	private UserInfo userInfo = null;
    private RelativeLayout receiveFielAnimLayout; 
    private CustomProgressBar customProgressBar = null;
    /**
     * Keyed by resource Uri. updateReceiverUI replaces it wholesale, and a long press passes it to
     * FileExplorerTabActivity.
     */
    private HashMap<Uri, SelectedContent> mSenderResourcesMap = new HashMap<Uri, SelectedContent>();
    /**
     * Static, so every instance shares it. It maps a category code to 0 or 1, and LinkedHashMap
     * keeps the first insertion order 1,2,3,4,5,9,10,11,12 even when updateReceiverUI puts the
     * same keys again.
     */
    static LinkedHashMap<Integer, Integer> mSelectedCategoryMap = new LinkedHashMap<Integer, Integer>();
    /**
     * Maps a list row (0 to 8) to its category code; for example, row 5 maps to code 9.
     */
    private HashMap<Integer, Integer> mCategoryPosionMap = new HashMap<Integer, Integer>();
    private Activity mActivity;
    private LinearLayout startCloneit;
    /**
     * A message with what == -1 reveals receiveFielAnimLayout with the scale-down animation. That
     * layout is assigned in updateReceiverUI, so that call must come before such a message.
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
        	if(msg.what == -1){
        		msg.what = 0;
        		receiveFielAnimLayout.setVisibility(View.VISIBLE);
        		Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.scale_anim_down_transfer);
            	receiveFielAnimLayout.startAnimation(animation);
        	}
            super.handleMessage(msg);
        }

    };
    
    /**
     * Lets callers outside this class post to the same handler that the socket-handler threads are
     * given.
     */
    public Handler getHandler(){
    	return handler;
    }
    
    /**
     * Uses msg.what itself as the progress value: what=40 sets the bar to 40 and leaves the
     * animation running, while what=100 also hides the receive layout and stops its animation.
     */
    private Handler globalProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            // customProgressBar stays null until updateReceiverUI runs, so progress posted before
            // then only reaches the 100 check.
            if(customProgressBar != null){
                customProgressBar.setProgress(msg.what);
                customProgressBar.postInvalidate();
            }
            if (msg.what == 100) {
            	receiveFielAnimLayout.setVisibility(View.GONE);
            	receiveFielAnimLayout.clearAnimation();
            }
            super.handleMessage(msg);
        }
    };
    
    public View getContentView(){
    	return mContentView;
    }
    
    /**
     * Per-type lists filled from the sender map; their sizes become the row counts for category
     * codes 1 to 5.
     */
    private ArrayList<AppInfo> mApkList = new ArrayList<AppInfo>();
    private ArrayList<ContactInfo> mContactList = new ArrayList<ContactInfo>();
    private ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
    private ArrayList<AudioInfo> mAudioList = new ArrayList<AudioInfo>();
    private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
    /**
     * Maps a category code to its item count. Codes 9 to 12 are always set to zero here.
     */
    private HashMap<Integer, Integer> mCategoryCount = new HashMap<Integer, Integer>();
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d(TAG, "onActivityCreated");
		// Set here, which is after onCreateView. The adapter, animation and intents in
		// updateReceiverUI all need it, so updateReceiverUI must not run before this point.
		mActivity = getActivity();
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d(TAG, "onCreateView");
		// Inflated without a parent, so the root's layout params from the XML are not applied.
		// updateReceiverUI later looks up all of its views in mContentView.
		mContentView = inflater.inflate(R.layout.cloneit_receiver_index, null);
		return mContentView;
	}
	
	public void showResourceList(){
		
	}

	public void updateReceiverUI(final UserInfo userInfo,
			HashMap<Uri, SelectedContent> senderResourceMap){
		
		this.userInfo = userInfo;
		// The caller's map is stored by reference, not copied.
		this.mSenderResourcesMap = senderResourceMap;
		customProgressBar = (CustomProgressBar) mContentView.findViewById(R.id.receive_file_progress_bar);
		LogUtil.d(TAG, "customProgressBar == null"+(customProgressBar == null));
		receiveFielAnimLayout = (RelativeLayout)mContentView.findViewById(R.id.receive_file_anim);
		LogUtil.d(TAG, "nick name: " + userInfo.nickName);
		TextView tv = (TextView) mContentView.findViewById(R.id.sender_device_model);
		tv.setText(userInfo.nickName);
		
		for(SelectedContent mSelectedContent : mSenderResourcesMap.values()){
			// Each item goes to the list for its content type, keeping only its name, size and
			// parsed Uri. Items of any other type are skipped and so are not counted.
			switch(mSelectedContent.contentType){
				case SelectedContent.TYPE_CONTACTS:
					ContactInfo mContactInfo = new ContactInfo();
					mContactInfo.contactName = mSelectedContent.contentName;
					mContactInfo.contactSize = mSelectedContent.contentSize;
					mContactInfo.contactUri = Uri.parse(mSelectedContent.contentUri);
					mContactList.add(mContactInfo);
					break;
				case SelectedContent.TYPE_APPLICATIONS:
					AppInfo mAppInfo = new AppInfo();
					mAppInfo.appName = mSelectedContent.contentName;
					mAppInfo.appSize = mSelectedContent.contentSize;
					mAppInfo.appUri = Uri.parse(mSelectedContent.contentUri);
					mApkList.add(mAppInfo);
					break;
				case SelectedContent.TYPE_PICTURES:
					PhotoInfo mPhotoInfo = new PhotoInfo();
					mPhotoInfo.photoName = mSelectedContent.contentName;
					mPhotoInfo.photoSize = mSelectedContent.contentSize;
					mPhotoInfo.photoUri = Uri.parse(mSelectedContent.contentUri);
					mPhotoList.add(mPhotoInfo);
					break;
				case SelectedContent.TYPE_MUSIC:
					AudioInfo mAudioInfo = new AudioInfo();
					mAudioInfo.audioName = mSelectedContent.contentName;
					mAudioInfo.audioSize = mSelectedContent.contentSize;
					mAudioInfo.audioUri = Uri.parse(mSelectedContent.contentUri);
					mAudioList.add(mAudioInfo);
					break;
				case SelectedContent.TYPE_VIDEOS:
					VideoInfo mVideInfo = new VideoInfo();
					mVideInfo.videoName = mSelectedContent.contentName;
					mVideInfo.videoSize = mSelectedContent.contentSize;
					mVideInfo.videoUri = Uri.parse(mSelectedContent.contentUri);
					mVideoList.add(mVideInfo);
					break;
				default:
					break;
			}
		    
		}

        /* Update resource category count */
        mCategoryCount.put(1, mContactList.size());
        mCategoryCount.put(2, mApkList.size());
        mCategoryCount.put(3, mPhotoList.size());
        mCategoryCount.put(4, mAudioList.size());
        mCategoryCount.put(5, mVideoList.size());   
        mCategoryCount.put(9, 0);        
        mCategoryCount.put(10, 0);        
        mCategoryCount.put(11, 0);        
        mCategoryCount.put(12, 0);        
        
        /* reset the selected category map */
        mSelectedCategoryMap.put(1, 0);
        mSelectedCategoryMap.put(2, 0);
        mSelectedCategoryMap.put(3, 0);
        mSelectedCategoryMap.put(4, 0);
        mSelectedCategoryMap.put(5, 0);
        mSelectedCategoryMap.put(9, 0);
        mSelectedCategoryMap.put(10, 0);
        mSelectedCategoryMap.put(11, 0);
        mSelectedCategoryMap.put(12, 0);
        
        /* create the category map */
        mCategoryPosionMap.put(0, 1);
        mCategoryPosionMap.put(1, 2);
        mCategoryPosionMap.put(2, 3);
        mCategoryPosionMap.put(3, 4);
        mCategoryPosionMap.put(4, 5);
        mCategoryPosionMap.put(5, 9);
        mCategoryPosionMap.put(6, 10);
        mCategoryPosionMap.put(7, 11);
        mCategoryPosionMap.put(8, 12);
    	
        // Each of the nine rows takes its code from mCategoryPosionMap, then its count and name
        // from that code. For example, row 1 maps to code 2, so it shows mApkList's size and the
        // string for categoryNames.get(2).
        String from[] = { "CategoryIcon", "CategoryCount", "CategoryName" };  
        int to[] = { R.id.category_icon, R.id.category_count, R.id.category_name };  
        List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();  
        // The bound of 9 must match the nine positions mapped in mCategoryPosionMap.
        for (int i = 0; i< 9; i++) {  
            Map<String, String> m = new HashMap<String, String>();  
            m.put("CategoryIcon", "Text" + i);  
            m.put("CategoryCount", String.valueOf(mCategoryCount.get(mCategoryPosionMap.get(i))));  
            m.put("CategoryName", getString(ContentCategoryHelper.categoryNames.get(mCategoryPosionMap.get(i))));  
            list.add(m);  
        }  
        
        // A tap on a category row chooses or drops that category; a long press previews the
        // sender's resources in FileExplorerTabActivity.
        final ListView categoryList = (ListView) mContentView.findViewById(R.id.category_list);
        categoryList.setAdapter(new SimpleAdapter(mActivity, list, R.layout.cloneit_content_browse_item, from, to));
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores 1 when the ListView reports the row as checked after the tap and 0
				// otherwise, so the map holds the current choice for each code.
				mSelectedCategoryMap.put(mCategoryPosionMap.get(position), categoryList.isItemChecked(position) ? 1 : 0);
			}
		});
        categoryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mActivity, FileExplorerTabActivity.class);
				intent.putExtra("module_category", "Cloneit");
				intent.putExtra("CLONEIT_RESOURCE_MAP", mSenderResourcesMap);
				// mWifiP2pInfo must already be set by onConnectionInfoAvailable. The flag travels
				// under "receiver_is_group_owner", the same key the clone fragments read from
				// their arguments.
				intent.putExtra("receiver_is_group_owner", mWifiP2pInfo.isGroupOwner);
				startActivity(intent);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
        startCloneit = (LinearLayout) mContentView.findViewById(R.id.start_cloneit);
        startCloneit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Socket socket;
				// The group owner uses the server-side socket and a peer uses the client socket,
				// matching the handler thread started for each role in onConnectionInfoAvailable.
				if (mWifiP2pInfo.isGroupOwner) {
					socket = SingletonServerSocket.getServerSocket();
	            } else {
	            	socket = SingletonSocket.getSocket();
	            }
				
				// Runs on a new thread so the socket is not used on the main thread. It hands over
				// the whole shared map under the tag "BATCH_SELECT_CATEGORY", with unselected
				// codes included as 0.
				new Thread(new SendSelectedFileUriThread(socket, "BATCH_SELECT_CATEGORY", mSelectedCategoryMap, null)).start();
			}
		});
	}
	/**
	 * Set only by onConnectionInfoAvailable and null until then.
	 */
	private WifiP2pInfo mWifiP2pInfo;
	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
		mWifiP2pInfo = wifiP2pInfo;
        // The group owner's handler thread gets no address, while a peer's thread is given
        // groupOwnerAddress.
        if (wifiP2pInfo.isGroupOwner) {
            LogUtil.d(TAG, "Connected as group owner");
            // Both role branches pass the same two handlers, so the animation and the progress bar
            // react the same way whatever the role.
            Thread thread = new GOCloneitSocketHandler(getActivity(), handler, globalProgressHandler, false);
            thread.start();
        } else {
            LogUtil.d(TAG, "Connected as peer");
            Thread thread = new GCCloneitSocketHandler(getActivity(), handler, globalProgressHandler, false, wifiP2pInfo.groupOwnerAddress);
            thread.start();
        }
	}
}
