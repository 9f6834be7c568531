/*
 * Shows the device's phone contacts as an expandable list grouped under index letters, with an
 * AssortView strip for jumping to a letter. onCreateView builds the views and a
 * ContactViewInteractionHub, then starts GetContactsThread. That thread reaches
 * onRefreshContactList through the hub, wraps the refilled mContactList in a new
 * ContactListAdapter and posts message 1, so handler installs it on the main thread. mContactList
 * is one list object shared by the loader and every adapter, and each adapter reorders it in
 * place. A storage mount or unmount broadcast reruns the same load.
 */
package com.zenlalio.coolshare.contactexplorer;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.ActivitiesManager;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ContactFragment extends Fragment implements IContactInteractionListener,
		FileExplorerTabActivity.IBackPressedListener {
	private static final String LOG_TAG = "ResourcesList";
	// 联系人名字
	public static final int PHONES_DISPLAY_NAME_INDEX = 0;
	// 联系人号码
	public static final int PHONES_NUMBER_INDEX = 1;
	// 联系人头像ID
	public static final int PHONES_PHOTO_ID_INDEX = 2;
	// 联系人的ID
	public static final int PHONES_CONTACT_ID_INDEX = 3;
	private static final String[] PHONES_PROJECTION = new String[] { "display_name", // 0
			"data1", // 1
			"photo_id", // 2
			"_id" }; // 3
	
	/**
	 * onRefreshContactList reads this cursor by position: 0 contact id, 2 number, 3 display name,
	 * 4 photo id. Changing the order changes what each field receives.
	 */
	public static final String[] CONTACTS_PROJECTION=new String[]{
		"contact_id", // 0
		"data2", // 1
		"data1", // 2
		"display_name", // 3
		"photo_id"}; // 4

	private Activity mActivity;
	private ViewGroup mRootView;
	private AssortView mAssortView;
	private ExpandableListView mContactListView;
	
	/**
	 * Cleared and refilled in place by onRefreshContactList, then resorted in place by each new
	 * adapter, so after loading its order follows the displayed groups.
	 */
	private ArrayList<ContactInfo> mContactList = new ArrayList<ContactInfo>();
	private ContactListAdapter mAdapter;
	private ContactViewInteractionHub mContactViewInteractionHub;
	
	private RelativeLayout tabPageLayout = null;
	private LinearLayout getResourceLayout = null;

	/**
	 * Letter bubble shown while a finger is on the strip; it is null whenever no bubble is up.
	 */
	private PopupWindow popupWindow;
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}
	/**
	 * Message 1 comes from GetContactsThread once loading is done. On the main thread it sets the
	 * new adapter, expands every group so all contacts show under their letter headers, swaps the
	 * progress layout for the list and reports the contact count to the tab activity under
	 * category 1.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mContactListView.setAdapter(mAdapter);
				int length = mAdapter.getGroupCount();
				for (int i = 0; i < length; i++) {
					mContactListView.expandGroup(i);
				}
				showEmptyView(mContactList.size() == 0);
				tabPageLayout.setVisibility(View.VISIBLE);
				getResourceLayout.setVisibility(View.GONE);
				// 更新顶部标签显示种类个数
				((FileExplorerTabActivity) mActivity).calcuTotalItemItem(
						SelectedContent.TYPE_CONTACTS, mContactList.size());
				break;

			}

			super.handleMessage(msg);
		}

	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity=getActivity();
		mRootView = (ViewGroup) inflater.inflate(R.layout.contact_explorer_list, container, false);
		ActivitiesManager.getInstance().registerActivity("ContactView", mActivity);
		mContactViewInteractionHub = new ContactViewInteractionHub(this);
		final Intent intent = mActivity.getIntent();
		intent.getAction();

		mContactListView = (ExpandableListView) mRootView.findViewById(android.R.id.list);
		mAssortView = (AssortView) mRootView.findViewById(R.id.assort);
		
		// This first adapter wraps the still empty list, so no groups show until loading ends. Its
		// constructor also requires mActivity to implement
		// ContactListAdapter.ContactListFragmentCallBack.
		mAdapter = new ContactListAdapter(mActivity, mContactList, mContactViewInteractionHub, mContactListView);
		mContactListView.setAdapter(mAdapter);
		
		tabPageLayout = (RelativeLayout) mRootView.findViewById(R.id.contact_content_frame);
		// 进度条显示控件
		getResourceLayout = (LinearLayout) mRootView.findViewById(R.id.get_resource_layout);
		
		// Contacts load on a separate thread, and the progress layout stays up until handler gets
		// message 1.
		new GetContactsThread().start();
		// Media mount broadcasts carry a file: URI, so without the file data scheme this filter
		// would match none of them.
		IntentFilter intFilter = new IntentFilter();
		intFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intFilter.addDataScheme("file");
		mActivity.registerReceiver(mReceiver, intFilter);
		mAssortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			// Inflated once with the listener; every popup reuses this view, so text is the label
			// of whichever bubble is shown.
			View layoutView = LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_menu_layout, null);
			TextView text = (TextView) layoutView.findViewById(R.id.content);

			@Override
			public void onTouchAssortListener(String s) {
				// Finds the group whose key is the touched letter; -1 means no contact falls under
				// it, and the list stays where it is.
				int section = mAdapter.getAssort().getHashList().indexOfKey(s);
				if (section != -1) {
					mContactListView.setSelectedGroup(section);
				}
				// The first touch creates the popup and shows it centred on the page; later
				// touches only retitle it.
				if (popupWindow != null) {
					text.setText(s);
				} else {
					popupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, false);
					popupWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
				}
				text.setText(s);
			}

			@Override
			public void onTouchAssortUP() {
				// Nulling after dismiss lets the next touch create and show a new popup instead of
				// retitling a dismissed one.
				if(popupWindow!=null)
				popupWindow.dismiss();
				popupWindow=null;
			}
		});

		return mRootView;
	}

	// Reloads the list when storage is mounted or unmounted. The page goes back behind the loading
	// layout first, as on the first load, until handler shows it again.
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			tabPageLayout.setVisibility(View.GONE);
			getResourceLayout.setVisibility(View.VISIBLE);
			new GetContactsThread().start();
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mActivity.unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onRefreshContactList() {
		ArrayList<ContactInfo> contactList = mContactList;
		contactList.clear();
		ContentResolver contentResolver = mActivity.getContentResolver();
		Cursor contactCursor = null;
		//用来存放联系人ID的集合
        Set<Long> contactIDSet = new HashSet<Long>();
        //通过内容解析者获取联系人
		contactCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				CONTACTS_PROJECTION, null, null, null);
		if (contactCursor != null) {
		    while (contactCursor.moveToNext()) {
		        ContactInfo lContactInfo = new ContactInfo();
		        lContactInfo.contactId = contactCursor.getLong(0);
		        if (!contactIDSet.contains(Long.valueOf(lContactInfo.contactId))) {
		            lContactInfo.contactPhone = contactCursor.getString(2);
		            lContactInfo.contactName = contactCursor.getString(3);
		            // Null when the contact has no photo, leaving photoId at 0, which the adapter
		            // shows as the default head image.
		            String photo_id = contactCursor.getString(4);
	                if (photo_id != null) {
	                    lContactInfo.photoId= Long.valueOf(photo_id);
	                }
                    if (lContactInfo != null) {
                        contactList.add(lContactInfo);
                        contactIDSet.add(Long.valueOf(lContactInfo.contactId));
	                }
		        }
		    }
		    contactCursor.close();
		}

		return true;
	}

	
	private void showEmptyView(boolean show) {
		View emptyView = mRootView.findViewById(R.id.contact_empty_view);
		if (emptyView != null)
			emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * pos indexes the list after the adapter's resort, that is, in flattened group order.
	 */
	@Override
	public ContactInfo getContactItem(int pos) {
		return mContactList.get(pos);
	}

	@Override
	public View getViewById(int id) {
		return mRootView.findViewById(id);
	}

	@Override
	public Context getContext() {
		return mActivity;
	}

	@Override
	public boolean onBack() {
		return false;
	}
	/**
	 * Refreshes the list, then builds a new adapter, which re-sorts mContactList into group order,
	 * then signals handler, which shows it.
	 */
	private class GetContactsThread extends Thread
	{
		@Override
		public void run() {
			mContactViewInteractionHub.onRefreshContactList();
			
			// The adapter is built here, off the main thread, and only attached by handler;
			// building it sorts mContactList and calls the activity's checkAllContact.
			mAdapter = new ContactListAdapter(mActivity,mContactList, mContactViewInteractionHub,mContactListView);
			handler.sendEmptyMessage(1);
		}
	
	}
}
