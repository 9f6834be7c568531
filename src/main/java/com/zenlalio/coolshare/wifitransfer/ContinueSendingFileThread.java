/*
 * Connects to the receiver's continue port within 5 seconds and, on success, starts a
 * SendFileThread that owns the socket from then on. If connecting fails, the socket is closed, a
 * long toast reporting the connection error is shown on the UI thread, and nothing is sent.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.zenlalio.coolshare.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 向接收端的4545端口发起连接，并启动发送线程继续发送文件
 */
public class ContinueSendingFileThread implements Runnable {
    private static final String TAG ="ContinueSendingFileThread" ;
    private Activity mActivity;
    private Handler handler;
    private String receiverAddress;
    private Handler globalProgressHandler;

    public ContinueSendingFileThread(Activity activity, Handler handler, String receiverAddress, Handler globalProgressHandler) {
        mActivity=activity;
        this.handler=handler;
        this.globalProgressHandler=globalProgressHandler;
        this.receiverAddress=receiverAddress;
    }

    @Override
    public void run() {
        Socket socket = new Socket();
        try {
            // Binding to null picks an ephemeral local port and a local address before connecting.
            socket.bind(null);
            // A timeout or refusal throws an IOException, which leads to the error branch below.
            socket.connect(new InetSocketAddress(receiverAddress,
                    WifiHelper.CONTINUE_SERVER_PORT), 5000);
        } catch (IOException e) {
            e.printStackTrace();
            // No sending thread on an unconnected socket: free its port and tell the user.
            try {
                socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // This runnable runs off the UI thread, so the toast must be posted through
            // runOnUiThread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, R.string.p2p_connection_error, Toast.LENGTH_LONG).show();
                }
            });
            // Returning here keeps the sending thread from starting on a socket that never
            // connected.
            return;
        }
        new Thread(new SendFileThread(socket, mActivity,handler,globalProgressHandler)).start();
    }

}
