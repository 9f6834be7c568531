/*
 * Runs the receiving side of a Wi-Fi Direct transfer inside a list fragment. When connection info
 * arrives it starts a socket thread, as server or client, that posts messages back to two
 * handlers. The first handler shows incoming content descriptions, collects a history record per
 * finished file and starts the receive animation; the second drives the progress bar and, on
 * completion, saves the collected records and asks the media scanner to index each file. Both
 * handlers share the progress bar, animation layout, database manager and record list.
 * onCreateView, onActivityCreated and showContentList must all have run before the socket thread
 * posts anything.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.app.Activity;
import android.app.ListFragment;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contentexplorer.ReceiveContentListAdapter;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.historyrecord.DBManager;
import com.zenlalio.coolshare.historyrecord.HistoryRecord;
import com.zenlalio.coolshare.historyrecord.HistoryRecordActivity;
import com.zenlalio.coolshare.settings.UserInfo;
import com.zenlalio.coolshare.utils.CustomProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Entry point is onConnectionInfoAvailable; the view and adapter come from the usual fragment
 * callbacks, and showContentList switches the screen into receiving mode.
 */
public class ReceiveContentListFragment extends ListFragment implements
        WifiP2pManager.ConnectionInfoListener {

    private static final String TAG = "ReceiveContentListFragment";
    /**
     * Built with no Looper argument, so it handles messages on the thread that constructs the
     * fragment; the socket thread posts here rather than touching views directly.
     */
    private Handler handler = new Handler() {

        // Holds the content most recently announced by a -1 message; case 100 dereferences it, so
        // each file-finished message needs an earlier description message.
        private SelectedContent mSelectedContent = null;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // description of the content about to be received
                case -1 :
                    mSelectedContent = (SelectedContent) msg.getData().getSerializable(
                            "mSelectedContent");
                    ((ReceiveContentListAdapter) getListAdapter()).add(mSelectedContent);
                    msg.what = 0;
                    break;
                // a file has been received; record it for the history
                case 100 :
                    String filePath = (String) msg.getData().getSerializable("filePath");
                    mSelectedContent.contentUri = "file://" + filePath;
                    HistoryRecord historyRecord = new HistoryRecord();
                    historyRecord.contentName = mSelectedContent.contentName;
                    historyRecord.contentSize = mSelectedContent.contentSize;
                    // The head image is kept as the resource id turned into text, not as image
                    // data.
                    historyRecord.fromToHeadImage = String
                            .valueOf(R.drawable.head_image_sender);
                    historyRecord.fromToDevice = userInfo.nickName;
                    historyRecord.contentType = mSelectedContent.contentType;
                    historyRecord.contentSource = 0;
                    // Only the date part is formatted here; the time of day comes in the message
                    // under "transferTime".
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String transferDate = simpleDateFormat.format(new Date());
                    historyRecord.transferDate = transferDate;
                    historyRecord.transferTime = (String) msg.getData().getSerializable(
                            "transferTime");
                    historyRecord.contentUri = mSelectedContent.contentUri;
                    // Records only accumulate here; they are written to the database in one batch
                    // when the progress handler sees the finish message.
                    mHistoryRecordList.add(historyRecord);
                    break;
                case WifiHelper.DISCONNECT :
                    LogUtil.d(TAG, "receive disconnect message");
                    msg.getData().getString("LOCAL_IP");
                    break;
                case WifiHelper.INTERRUPT_THREAD :
                    LogUtil.d(TAG, "receive interrupt thread message");
                    // thread is set only once onConnectionInfoAvailable has started a socket
                    // thread, so an interrupt message before that does nothing.
                    if (thread != null) {
                        thread.interrupt();
                    }
                    LogUtil.d(TAG, "thread is interrupted");
                    break;
                case WifiHelper.READ_DATA_UNENOUGH :
                    Toast.makeText(mActivity,
                            mActivity.getString(R.string.read_data_unenough), Toast.LENGTH_LONG)
                            .show();
                    break;
                // receiving has started: reset progress and show the animation
                case WifiHelper.READY_RECEIVE_FILE :
                    // Assumes showContentList has already looked up the progress bar and animation
                    // layout; otherwise these fields are still null.
                    customProgressBar.setProgress(0);
                    receiveFielAnimLayout.setVisibility(View.VISIBLE);
                    ImageView iv_enter_receive_history_record = (ImageView) mContentView
                            .findViewById(R.id.iv_enter_receive_history_record);
                    iv_enter_receive_history_record.setVisibility(View.GONE);
                    // A fresh DBManager per receive session; the finishing thread writes through
                    // it and then closes it.
                    dbManager = new DBManager(mActivity);
                    // Clearing here keeps records from a previous session from being inserted a
                    // second time.
                    if (!mHistoryRecordList.isEmpty()) {
                        mHistoryRecordList.clear();
                    }
                    Animation animation;
                    animation = AnimationUtils.loadAnimation(mActivity,
                            R.anim.scale_anim_down_transfer);
                    receiveFielAnimLayout.startAnimation(animation);
                    break;

            }
            super.handleMessage(msg);
        }

    };
    /**
     * msg.what carries the percentage for the progress bar. Only what == 100 with arg1 == 0 marks
     * the end: for example what=100, arg1=1 just fills the bar, while what=100, arg1=0 also swaps
     * the buttons and saves the history.
     */
    private Handler globalProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The bar is assigned in showContentList, so progress posted earlier is dropped
            // instead of crashing.
            if (customProgressBar != null) {
                customProgressBar.setProgress(msg.what);
            }

            // receiving has finished
            if (msg.what == 100 && msg.arg1 == 0) {
                // These buttons live in the activity layout, not the fragment view, hence
                // mActivity.findViewById.
                LinearLayout cancelReceive = (LinearLayout) mActivity
                        .findViewById(R.id.cancel_receive);
                cancelReceive.setVisibility(View.GONE);

                LinearLayout finishReceive = (LinearLayout) mActivity
                        .findViewById(R.id.finish_receive);
                finishReceive.setVisibility(View.VISIBLE);

                ImageView iv_enter_receive_history_record = (ImageView) mContentView
                        .findViewById(R.id.iv_enter_receive_history_record);
                iv_enter_receive_history_record.setVisibility(View.VISIBLE);
                receiveFielAnimLayout.setVisibility(View.GONE);
                RelativeLayout enter_history_record_layout = (RelativeLayout) mContentView
                        .findViewById(R.id.enter_history_record_layout);
                // A new listener is set on each finish, replacing any earlier one, so the history
                // entry opens only after a completed receive.
                enter_history_record_layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, HistoryRecordActivity.class);
                        mActivity.startActivity(intent);

                    }
                });
                receiveFielAnimLayout.clearAnimation();

                // The database write and the scanner broadcasts run off the main thread. They rely
                // on dbManager from READY_RECEIVE_FILE and read the same list the main-thread
                // handler fills.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        dbManager.addBatch(mHistoryRecordList);
                        dbManager.closeDB();
                        LogUtil.d(TAG, "dbManage is closed");
                        for (HistoryRecord historyRecord : mHistoryRecordList) {
                            String historyRecordFilePath = historyRecord.contentUri
                                    .substring(historyRecord.contentUri.indexOf('/') + 1);
                            notifyFileSystemChanged(historyRecordFilePath);

                        }

                    }
                }).start();

            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set on each connection callback; decides server or client role in sendFile.
     */
    private WifiP2pInfo mWifiP2pInfo = null;
    private View mContentView = null;

    private Activity mActivity = null;
    private DBManager dbManager = null;
    private UserInfo userInfo = null;
    /**
     * The most recently started socket thread, kept so an interrupt message can stop it.
     */
    private Thread thread = null;
    private RelativeLayout receiveFielAnimLayout = null;

    private CustomProgressBar customProgressBar = null;

    /**
     * Filled on the main thread by file-finished messages, cleared at each READY_RECEIVE_FILE and
     * saved in bulk at the end.
     */
    private List<HistoryRecord> mHistoryRecordList = new ArrayList<HistoryRecord>();



    /**
     * Other components get these handlers so the socket threads can post back to this fragment.
     */
    public Handler getHandler() {
        return handler;
    }

    public Handler getGlobalProgressHandler() {
        return globalProgressHandler;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this must stay.
     */
    public ReceiveContentListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d(TAG, "onActivityCreated");
        mActivity = this.getActivity();
        // The adapter starts empty; rows appear only as -1 messages add announced content.
        setListAdapter(new ReceiveContentListAdapter(mActivity, R.layout.receive_browse_item,
                new ArrayList<SelectedContent>()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView");

        // Inflated without a parent, so layout parameters on the root element of the XML are not
        // applied.
        mContentView = inflater.inflate(R.layout.receive_explorer_list, null);

        return mContentView;
    }

    /**
     * Needs mContentView from onCreateView and mActivity from onActivityCreated. It also caches
     * the progress bar and animation layout that both handlers use later.
     */
    public void showContentList(UserInfo userInfo) {

        this.userInfo = userInfo;

        FrameLayout receiving_file_frame = (FrameLayout) mContentView
                .findViewById(R.id.receiving_file_frame);
        receiving_file_frame.setVisibility(View.VISIBLE);

        customProgressBar = (CustomProgressBar) mContentView
                .findViewById(R.id.receive_file_progress_bar);
        LogUtil.d(TAG, "customProgressBar == null" + (customProgressBar == null));

        receiveFielAnimLayout = (RelativeLayout) mContentView.findViewById(R.id.receive_file_anim);

        // The animation stays hidden until READY_RECEIVE_FILE shows it and starts it.
        if (receiveFielAnimLayout.getVisibility() == View.VISIBLE) {
            receiveFielAnimLayout.setVisibility(View.GONE);
        }

        LogUtil.d(TAG, "nick name: " + userInfo.nickName);

        FrameLayout appSummaryFrame = (FrameLayout) mActivity
                .findViewById(R.id.app_summary_frame);
        if (appSummaryFrame.getVisibility() == View.VISIBLE) {
            appSummaryFrame.setVisibility(View.GONE);
        }

        TextView senderDevice = (TextView) mContentView.findViewById(R.id.sender_device_model);
        senderDevice.setText(userInfo.nickName);
        LinearLayout iWantSendLayout = (LinearLayout) mActivity.findViewById(R.id.i_want_send);
        if (iWantSendLayout.getVisibility() == View.VISIBLE) {
            iWantSendLayout.setVisibility(View.GONE);
        }

        // Hiding the finish button and showing cancel resets any state left by a previous
        // completed receive.
        LinearLayout finishReceiveLayout = (LinearLayout) mActivity.findViewById(R.id.finish_receive);
        if (finishReceiveLayout.getVisibility() == View.VISIBLE) {
            finishReceiveLayout.setVisibility(View.GONE);
        }

        LinearLayout cancelReceive = (LinearLayout) mActivity.findViewById(R.id.cancel_receive);
        cancelReceive.setVisibility(View.VISIBLE);


    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        // Each callback starts another socket thread and replaces the thread field with it.
        this.mWifiP2pInfo = info;
        LogUtil.d(TAG, "invoke sendFile()");
        sendFile();
    }

    private void sendFile() {

        // The group owner listens as the server; a peer connects to the owner's address as a
        // client. Both report through the same two handlers.
        if (this.mWifiP2pInfo.isGroupOwner) {
            LogUtil.d(TAG, "Connected as group owner");
            Thread server = new GroupOwnerSocketHandler(this.getActivity(),
                    this.handler, this.globalProgressHandler, false);
            server.start();
            thread = server;
        } else {
            LogUtil.d(TAG, "Connected as peer");
            Thread client = new ClientSocketHandler(this.getActivity(),
                    this.handler, this.globalProgressHandler, false,
                    this.mWifiP2pInfo.groupOwnerAddress);
            client.start();
            thread = client;
        }

    }


    /**
     * Broadcasting a scan request for the file URI lets the media store index each received file.
     */
    private void notifyFileSystemChanged(String fileName) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(fileName));
        intent.setData(uri);
        mActivity.sendBroadcast(intent);
    }
}
