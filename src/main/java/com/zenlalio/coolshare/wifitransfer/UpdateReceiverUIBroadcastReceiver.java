/*
 * On a broadcast with the RECEIVE_CONTENT_LIST_SHOW action, reads the UserInfo extra and passes it
 * to the received-content list fragment, which it looks up by tag or, if none is found, newly
 * creates.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.settings.UserInfo;

public class UpdateReceiverUIBroadcastReceiver extends BroadcastReceiver {

	private Activity mActivity;
    private final static String TAG = "UpdateReceiverUIBroadcastReceiver";
	public UpdateReceiverUIBroadcastReceiver(Activity activity) {
        super();
        this.mActivity = activity;
    }
	
	@Override
    public void onReceive(Context context, Intent data) {
        // Any other action is ignored.
        if (data.getAction().equals("net.coolpadcode.wifidirect.RECEIVE_CONTENT_LIST_SHOW")) {
        	UserInfo userInfo = (UserInfo) data.getSerializableExtra("USER_INFO");
        	LogUtil.i(TAG, userInfo.toString());
			ReceiveContentListFragment mSendedContentListFragment = 
					(ReceiveContentListFragment) mActivity.getFragmentManager()
                    .findFragmentByTag("sended_content_list");
            LogUtil.d(TAG, "fragment == null" + (mSendedContentListFragment == null));
            // When no fragment is registered under "sended_content_list", a new one is created and
            // given the data without being added to the fragment manager.
            if (mSendedContentListFragment == null) {
            	 mSendedContentListFragment = new ReceiveContentListFragment();
            }
            mSendedContentListFragment.showContentList(userInfo);
        }
    }

}
