/*
 * Runs on its own thread to connect a socket to the group owner's address at
 * WifiHelper.SERVER_PORT, then hands the connected socket to a SendFileThread or a
 * ReceiveFileThread, chosen by isSend. The worker starts on a separate thread, so this thread ends
 * right after the handoff. If connecting fails, the owning activity, which must be a MainActivity,
 * is asked to restore its P2P state and the socket is closed.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.app.Activity;
import android.os.Handler;

import com.zenlalio.coolshare.bottombar.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 客户端套接字处理器，连接群组拥有者后启动发送或接收线程
 */
public class ClientSocketHandler extends Thread {

    private static final String TAG = "ClientSocketHandler";
    private Handler handler;
    private Handler gloabalProgressHandler;
    private boolean isSend;
    private InetAddress mAddress;

    private ReceiveFileThread  receiveFileThread;
    private SendFileThread sendFileThread;
    private Socket socket;
    private Activity mActivity;

    /**
     * 客户端套接字处理器构造函数
     * @param activity 所属Activity
     * @param handler 处理器
     * @param gloabalProgressHandler 全局处理器，用于显示全局进度条
     * @param isSend 是否为发送端
     * @param callServerIP   服务器远端调用地址
     */
    public ClientSocketHandler(Activity activity,Handler handler,Handler gloabalProgressHandler, boolean isSend,InetAddress callServerIP) {
        mActivity = activity;
        this.handler = handler;
        this.isSend=isSend;
        this.mAddress=callServerIP;
        this.gloabalProgressHandler=gloabalProgressHandler;
    }
    /**
     * 线程运行类
     */
    @Override
    public void run() {


        socket = new Socket();
        try {
            // Binding to null lets the system pick an ephemeral local port and a valid local
            // address before connecting.
            socket.bind(null);
            // A connect that takes longer than 5000 ms throws SocketTimeoutException, an
            // IOException, which leads to the recovery branch below.
            socket.connect(new InetSocketAddress(mAddress.getHostAddress(),
                                WifiHelper.SERVER_PORT), 5000);
            LogUtil.d(TAG, "Launching the I/O handler");
            // From here on the socket belongs to the worker, which receives both progress handlers
            // so it can report back to the UI.
            if (isSend){
                sendFileThread = new SendFileThread(socket, mActivity,handler,gloabalProgressHandler);
                new Thread(sendFileThread).start();
            }else{
                receiveFileThread= new ReceiveFileThread(socket, mActivity,handler,gloabalProgressHandler);
                new Thread(receiveFileThread).start();
            }

        } catch (IOException e) {
            //套接字异常时恢复P2P状态，并关闭套接字
            MainActivity activity = (MainActivity) mActivity;
            // The cast fails unless the activity passed in is a MainActivity.
            activity.recoveryP2pStateInSocketException();
            e.printStackTrace();
            try {
                if (socket != null)  socket.close(); // 确保这个套接字已经关闭
            } catch (IOException e1) {
                e1.printStackTrace();
                LogUtil.d(TAG, "socket is not closed.");
            }
        }
    }


}
