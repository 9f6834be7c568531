/*
 * Links the contact list to its host through an IContactInteractionListener. Refresh and item
 * lookups go straight to the listener, and the hub keeps the contacts whose Selected flag has been
 * turned on. The constructor runs setup() before reading the context, so the host's views must
 * already exist; ContactFragment creates the hub right after inflating its layout.
 */
package com.zenlalio.coolshare.contactexplorer;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.fileexplorer.FileViewInteractionHub;

import java.util.ArrayList;

public class ContactViewInteractionHub {
    private IContactInteractionListener mContactViewListener;
    private ListView mContactListView;
    private View mConfirmOperationBar;
    private ArrayList<ContactInfo> mCheckedContactNameList = new ArrayList<ContactInfo>();
    private FileViewInteractionHub.Mode mCurrentMode;
    private ProgressDialog progressDialog;
    protected Context mContext;

    public ContactViewInteractionHub(IContactInteractionListener contactViewListener) {
        assert (contactViewListener != null);
        mContactViewListener = contactViewListener;
        setup();
        mContext = mContactViewListener.getContext();
    }

    public ContactInfo getContactItem(int pos) {
        return mContactViewListener.getContactItem(pos);
    }

    public boolean onRefreshContactList() {
        return mContactViewListener.onRefreshContactList();
    }

    private void showProgress(String msg) {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * False while the operation bar is visible.
     */
    public boolean canShowCheckBox() {
        if (mConfirmOperationBar.getVisibility() == View.VISIBLE) {
            return false;
        } else {
            return true;
        }
    }

    public ArrayList<ContactInfo> getSelectedContactList() {
        return mCheckedContactNameList;
    }

    public FileViewInteractionHub.Mode getMode() {
        return mCurrentMode;
    }

    /**
     * Adds a contact when its flag is set and removes it when cleared, so callers flip Selected
     * first. Removal matches the same object, since ContactInfo does not override equals. Returns
     * true in every case.
     */
    public boolean onCheckItem(ContactInfo contact, View view) {
        if (contact.Selected) {
            mCheckedContactNameList.add(contact);
        } else {
            mCheckedContactNameList.remove(contact);
        }
        return true;
    }

    protected void setup() {
        setupFileListView();
        setupOperationPane();
    }

    private void setupOperationPane() {
        mConfirmOperationBar = mContactViewListener.getViewById(R.id.moving_operation_bar);

    }
    
    private void setupFileListView() {
        // The cast holds for ContactFragment's ExpandableListView, which extends ListView.
        mContactListView = (ListView) mContactViewListener.getViewById(android.R.id.list);
        mContactListView.setLongClickable(true);
    }

}
