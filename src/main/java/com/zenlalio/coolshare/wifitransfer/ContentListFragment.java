/*
 * Shows the sender's list of selected contents and drives the sending UI. When Wi-Fi P2P
 * connection info arrives, it starts a GroupOwnerSocketHandler or a ClientSocketHandler, both as
 * senders, and gives them two handlers. handler receives per-file events: -1 for a file start, 100
 * for a file finish, and values above 100 for a session start. globalProgressHandler receives
 * overall progress. A HistoryRecord is gathered for each finished file, and at overall 100 the
 * gathered records are written to the database on a background thread and the peer is
 * acknowledged. Both handlers use views and dbManager that are set in onCreateView and
 * onActivityCreated.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contentexplorer.ContentListAdapter;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.historyrecord.DBManager;
import com.zenlalio.coolshare.historyrecord.HistoryRecord;
import com.zenlalio.coolshare.historyrecord.HistoryRecordActivity;
import com.zenlalio.coolshare.utils.CalculateAnimTrack;
import com.zenlalio.coolshare.utils.CustomProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ContentListFragment extends ListFragment implements WifiP2pManager.ConnectionInfoListener {

    private static final String TAG ="ContentListFragment";
    private View mContentView = null;
    private View mDeviceListView=null;
    private String deviceAddress;
    private Activity mActivity;
    private DBManager dbManager=null;
    private CustomProgressBar customProgressBar=null;
    /**
     * Fetched from MainActivity when a session-start message arrives; refreshContentList copies
     * its values into mContentList.
     */
    private HashMap<Uri,SelectedContent> mSelectMap;

    /**
     * Backs the list adapter; refreshContentList clears it and rebuilds it in place.
     */
    private ArrayList<SelectedContent> mContentList = new ArrayList<SelectedContent>();

    private RelativeLayout sendFielAnimLayout;


    /**
     * Gathers one record per finished file until overall progress reaches 100, then is copied and
     * cleared.
     */
    private List<HistoryRecord> mHistoryRecordList=new ArrayList<HistoryRecord>();

    /** 局部通道数据接受通道*/
    private Handler handler = new Handler() {
        // Kept across messages: a -1 message stores the file being sent, and the following 100
        // message reads it, so -1 must arrive before 100 for each file.
        SelectedContent selectedContent=null;
        @Override
        public void handleMessage(Message msg) {
            // Values up to 100 are per-file events; -1 marks the start of a file and carries its
            // SelectedContent under the bundle key "selectedContent".
            if (msg.what<=100) {
                if (msg.what == -1) {
                    Bundle bundle = msg.getData();
                    selectedContent = (SelectedContent) bundle.getSerializable("selectedContent");
                    // The start marker is rewritten as zero progress before the message is passed
                    // to super.
                    msg.what=0;
                    LogUtil.d(TAG,"start send file time:"+System.currentTimeMillis());
                }
                if (msg.what == 100) {
                    //发端本次传输完毕后，记录历史记录
                    HistoryRecord hr = new HistoryRecord();
                    hr.contentName = selectedContent.contentName;
                    hr.contentSize = selectedContent.contentSize;
                    hr.fromToHeadImage = String.valueOf(R.drawable.head_image_receiver);
                    // Reads the receiver's nickname from the "share_vlaue" preferences, or an
                    // empty string if none was stored.
                    String receiver = mActivity.getSharedPreferences("share_vlaue", Context.MODE_PRIVATE).getString("receiver_nick_name", "");
                    hr.fromToDevice = receiver;
                    hr.contentType = selectedContent.contentType;
                    hr.contentSource = 1;
                    hr.transferDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    // The transfer time comes from the bundle of the 100 message itself.
                    hr.transferTime = (String) msg.getData().getSerializable("transferTime");
                    hr.contentUri = selectedContent.contentUri;
                    mHistoryRecordList.add(hr);
                    //内容类型为1时，删除对应的本地文件
                    if(hr.contentType==SelectedContent.TYPE_CONTACTS){
                        // The path is whatever follows the first "/" in the URI: "a/b/c.vcf" gives
                        // "b/c.vcf", and a URI with no "/" gives the whole string, because indexOf
                        // returns -1.
                        String vcardPath = hr.contentUri.substring(hr.contentUri.indexOf("/") + 1);
                        File file=new File(vcardPath);
                        if(file.exists()){
                            file.delete();
                        }
                    }
                }
            }else{
                // Values above 100 mark the start of a sending session: the current selection is
                // read, the transfer animation is started, the list is rebuilt and the receiver's
                // address is saved.
                mSelectMap=((MainActivity)mActivity).getmSelectMap();

                //动画移动轨迹坐标计算
                Point[] point=CalculateAnimTrack.caculeteAnimTrack(mActivity);
                Point topPoint=point[0];
                Point downPoint=point[1];
                LogUtil.d(TAG, "topPoint(" + topPoint.x + "," + topPoint.y+")");
                LogUtil.d(TAG, "downPoint(" + downPoint.x + "," + downPoint.y+")");

                sendFielAnimLayout.setVisibility(View.VISIBLE);

                Animation animation= AnimationUtils.loadAnimation(mActivity, R.anim.scale_anim_up_transfer);
                sendFielAnimLayout.startAnimation(animation);

                refreshContentList();
                // A new adapter is set on every session start, so the list always shows the
                // freshly rebuilt mContentList.
                ContentListAdapter contentListAdapter = new ContentListAdapter(mActivity, R.layout.send_browse_item, mContentList);
                setListAdapter(contentListAdapter);
                //记录接收端地址
                SharedPreferences sharedPref = mActivity.getSharedPreferences("share_vlaue", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                String address = msg.getData().getString("RECEIVER_ADDRESS");
                editor.putString("RECEIVER_ADDRESS", address);
                // commit() writes the address synchronously on the UI thread before this message's
                // handling returns.
                editor.commit();

            }
            super.handleMessage(msg);

        }
    };

    /** 负责全局通道数据接受通道*/
    private Handler globalProgressHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The progress bar is null until onActivityCreated has found it, so progress that
            // arrives earlier is dropped.
            if (customProgressBar!=null) {
                customProgressBar.setProgress(msg.what);
            }
            // 100 means the whole session is done: cancel is replaced by the finish and continue
            // buttons, the history entry is shown, and the transfer animation is hidden and
            // cleared.
            if (msg.what==100){
                LinearLayout cancelSendBtn =(LinearLayout)mActivity.findViewById(R.id.cancel_send);
                cancelSendBtn.setVisibility(View.GONE);
                LinearLayout finishSendBtn =(LinearLayout)mActivity.findViewById(R.id.finish_send);
                finishSendBtn.setVisibility(View.VISIBLE);
                LinearLayout continueSendBtn =(LinearLayout)mActivity.findViewById(R.id.continue_send);
                continueSendBtn.setVisibility(View.VISIBLE);

                ImageView ivEnterSendHr=(ImageView)mActivity.findViewById(R.id.iv_enter_send_history_record);
                ivEnterSendHr.setVisibility(View.VISIBLE);
                sendFielAnimLayout.setVisibility(View.GONE);

                RelativeLayout enterHistoryLayout=(RelativeLayout) mActivity.findViewById(R.id.enter_send_history_record_layout);
                // A new listener replaces the previous one each time a session finishes.
                enterHistoryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent=new Intent(mActivity,HistoryRecordActivity.class);
                        mActivity.startActivity(intent);
                    }
                });
                sendFielAnimLayout.clearAnimation();
                //在这里把传送数据写入到数据库中，并清空暂存的历史记录
                // The thread writes a copy, so records of a next session can gather meanwhile.
                final List<HistoryRecord> records = new ArrayList<HistoryRecord>(mHistoryRecordList);
                mHistoryRecordList.clear();
                Runnable runnable=new Runnable() {
                    public void run() {
                        // The database write runs off the UI thread, so the handler returns
                        // without waiting for it.
                        dbManager.addBatch(records);
                    }
                };
                new Thread(runnable).start();

                //全部发送完毕后应答对端
                ((MainActivity) mActivity).getClient().acceptMsg();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 得到局部通道处理器，局部进度条，负责处理本Fragment过程真的进度处理
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * 得到全局进度处理器，全局进度条跟踪Activity与Fragment不销毁
     */
    public  Handler getGlobalProgressHandler(){
        return globalProgressHandler;
    }
    /**
     * 活动与Fragment过程周期函数，对于Fragment是
     * 进度条设置，以及DBManager初始化
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d(TAG,"onActivityCreated");
        // Opened here and closed in onDestroyView, so the history database stays open only while
        // the view exists.
        dbManager =new DBManager(getActivity());
        //整个传输过程的进度条
        customProgressBar = (CustomProgressBar) mActivity.findViewById(R.id.send_file_progress_bar);

        sendFielAnimLayout=(RelativeLayout) mActivity.findViewById(R.id.send_file_anim);
    }

    /**
     * ContentListFragment的内容是发送内容列表
     *
     * send_explorer_list.xml
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG,"onCreateView");
        // mActivity is set here, before onActivityCreated and before any connection callback, and
        // everything else in the fragment uses it.
        mActivity=getActivity();
        mContentView =inflater.inflate(R.layout.send_explorer_list, null);

        return mContentView;
    }

    //处理连接信息
    @Override
    public void onConnectionInfoAvailable(final WifiP2pInfo mWifiP2pInfo) {

        //群组拥有者作为服务器，另一端作为客户端连接，两者均为发送端
        if(!MainActivity.IS_CONITNUE_SEND) {
            if (mWifiP2pInfo.isGroupOwner) {
                LogUtil.d(TAG, "Connected as group owner");
                // Both roles pass true, so whichever end this device is, it sends.
                Thread server = new GroupOwnerSocketHandler(mActivity, this.handler, globalProgressHandler, true);
                server.start();
            } else {
                LogUtil.d(TAG, "Connected as peer");
                Thread client =new ClientSocketHandler(mActivity, this.handler, globalProgressHandler,true,mWifiP2pInfo.groupOwnerAddress);
                client.start();
            }
        }else{
            MainActivity.IS_CONITNUE_SEND=false;
        }



    }

    /**
     * 记录设备地址与设备列表视图
     * @param deviceAddress
     * @param mContentView
     */
    public void setCurrentView(String deviceAddress,View mContentView) {
        mDeviceListView = mContentView;
        this.deviceAddress=deviceAddress;

    }

    public void resetViews() {
    }

    /**
     * HashMap iteration order is unspecified, so the list order may differ from the order of
     * selection; the method returns true whether or not the map is null.
     */
    public boolean refreshContentList() {

        mContentList.clear();
             // With a null map the list is simply left empty.
             if (mSelectMap != null) {
                 LogUtil.d(TAG,"mSelectMap is not null");
                 for (SelectedContent content : mSelectMap.values()) {
                     mContentList.add(content);
                 }
                 return true;
             }
        return true;
    }

    /**
     * 在Fragment释放前关闭数据库，
     */
    @Override
    public void onDestroyView() {
        // Closes the database opened in onActivityCreated before the view is torn down.
        dbManager.closeDB();
        super.onDestroyView();

    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

}
