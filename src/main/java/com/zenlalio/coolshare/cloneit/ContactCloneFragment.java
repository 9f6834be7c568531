/*
 * Shows the contacts passed under "CONTACT_LIST" in an expandable list with every group opened,
 * alongside an AssortView index bar. onCreateView turns each SelectedContent into a ContactInfo
 * and builds the adapter on that list, then wires up the index bar. Touching an index string
 * selects the matching group and shows the string in a centred popup, and lifting the touch
 * removes the popup. getContactItem reads back from the same list the adapter was given.
 */
package com.zenlalio.coolshare.cloneit;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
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
import com.zenlalio.coolshare.contactexplorer.AssortView;
import com.zenlalio.coolshare.contactexplorer.ContactInfo;
import com.zenlalio.coolshare.contactexplorer.ContactListAdapter;
import com.zenlalio.coolshare.contactexplorer.ContactViewInteractionHub;
import com.zenlalio.coolshare.contactexplorer.IContactInteractionListener;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.ActivitiesManager;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;

import java.util.ArrayList;

public class ContactCloneFragment extends Fragment implements IContactInteractionListener, FileExplorerTabActivity.IBackPressedListener {
	private static final String LOG_TAG = "ResourcesList";

	private Activity mActivity;


    /**
     * Shared by reference with the adapter and refilled only in onCreateView.
     */
    private ArrayList < ContactInfo > mContactList = new ArrayList < ContactInfo > ();
    private ContactListAdapter mAdapter;
    private ContactViewInteractionHub mContactViewInteractionHub;
    private ViewGroup mRootView;

	private PopupWindow popupWindow;

	private AssortView mAssortView;

	private ExpandableListView mContactListView;
	
	/**
	 * Returns the popup while an index touch is in progress. It is null before the first touch and
	 * after onTouchAssortUP.
	 */
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}
    private RelativeLayout tabPageLayout = null;
    private LinearLayout getResourceLayout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArrayList<SelectedContent> mContactSelectedList = (ArrayList<SelectedContent>)getArguments().getSerializable("CONTACT_LIST");
        mActivity = getActivity();
        mRootView = (ViewGroup) inflater.inflate(R.layout.contact_explorer_list, container, false);
        // Cleared first because the field outlives the view and would otherwise repeat entries.
        mContactList.clear();

        if (mContactSelectedList != null) {
            for (SelectedContent mSelectedContent : mContactSelectedList) {
                ContactInfo mContactInfo = new ContactInfo();
                mContactInfo.contactName = mSelectedContent.contentName;
                mContactInfo.contactSize = mSelectedContent.contentSize;
                mContactInfo.contactUri = Uri.parse(mSelectedContent.contentUri);
                mContactList.add(mContactInfo);
            }
        } else {
            showEmptyView(true);
        }
        ActivitiesManager.getInstance().registerActivity("ContactView", mActivity);
        mContactViewInteractionHub = new ContactViewInteractionHub(this);  

        mContactListView = (ExpandableListView) mRootView.findViewById(android.R.id.list);
        mAssortView = (AssortView) mRootView.findViewById(R.id.assort);
        mAdapter = new ContactListAdapter(mActivity, mContactList, mContactViewInteractionHub, mContactListView);
        mContactListView.setAdapter(mAdapter);
        int length = mAdapter.getGroupCount(); // group 的数量
        // Expanding each group shows every contact without a tap, so a jump from the index bar
        // lands on rows that are already open.
        for (int i = 0; i < length; i++) {
            mContactListView.expandGroup(i);
        }
        tabPageLayout = (RelativeLayout) mRootView.findViewById(R.id.contact_content_frame);
        getResourceLayout = (LinearLayout)mRootView.findViewById(R.id.get_resource_layout);
        tabPageLayout.setVisibility(View.VISIBLE);
        getResourceLayout.setVisibility(View.GONE);        
        
        mAssortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			
			// Inflated once, when the listener is created, so the same popup content view and text
			// view are reused for every touch.
			View layoutView = LayoutInflater.from(mActivity).inflate(
					R.layout.alert_dialog_menu_layout, null);
			TextView text = (TextView) layoutView.findViewById(R.id.content);

			@Override
			public void onTouchAssortListener(String str) {
				// indexOfKey gives -1 for a string that has no group. In that case the selection
				// stays where it is, but the popup still shows the string.
				int position = mAdapter.getAssort().getHashList().indexOfKey(str);
				if (position != -1) {
					mContactListView.setSelectedGroup(position);
				}
				if (popupWindow != null) 
				{
					text.setText(str);
				} 
				else 
				{
					// Created on the first touch and kept until the lift, so later touches only
					// change its text. It is non-focusable, so it does not take input focus from
					// the screen.
					popupWindow = new PopupWindow(layoutView,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, false);
					popupWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);

				}
				text.setText(str);
			}

			@Override
			public void onTouchAssortUP() {
				if (popupWindow != null)
					popupWindow.dismiss();
				// Cleared so the next touch builds and shows a new popup instead of only setting
				// text on a dismissed one.
				popupWindow = null;
			}
		});        
        return mRootView;
	}

    private void showEmptyView(boolean show) {
    	View emptyView = mRootView.findViewById(R.id.contact_empty_view);
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

	@Override
	public ContactInfo getContactItem(int pos) {
        // Throws IndexOutOfBoundsException for positions outside the list.
        return mContactList.get(pos);
	}

	@Override
	public boolean onRefreshContactList() {
		return true;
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

}
