/*
 * Opens a server socket on WifiHelper.CONTINUE_SERVER_PORT, blocks until one sender connects, and
 * passes the accepted socket to a ReceiveFileThread on a new thread. Only one connection is taken
 * per run. The finally block closes the listening socket either way, while the accepted socket
 * stays with the receiver. If the port cannot be opened or accept fails, the error is logged and
 * no receiver is started.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.app.Activity;
import android.os.Handler;

import com.zenlalio.coolshare.bottombar.LogUtil;

import java.io.IOException;
import java.net.ServerSocket;

public class ContinueReceivingFileThread implements Runnable {
    private static final String TAG = "ContinueReceivingFileThread";
    private Activity mActivity;
    private Handler handler;
    private Handler globalProgressHandler;
    private String localIP;

    public ContinueReceivingFileThread(Activity activity, Handler handler, Handler globalProgressHandler,String localIP) {
        mActivity=activity;
        this.handler=handler;
        this.globalProgressHandler=globalProgressHandler;
        this.localIP=localIP;
    }

    @Override
    public void run(){
        ServerSocket serverSocket=null;
        try {
             serverSocket = new ServerSocket(WifiHelper.CONTINUE_SERVER_PORT);
            // accept() blocks this thread until a sender connects to the port.
            new Thread(new ReceiveFileThread(serverSocket.accept(),mActivity,handler,globalProgressHandler)).start();
            LogUtil.d(TAG,"serverSocket started");
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.d(TAG, "server socket close");
        } finally {
            LogUtil.d(TAG, "finally server socket close");
            if (serverSocket!=null)
                try {
                    // Closing the listener does not close the already accepted socket, so a
                    // receive in progress is unaffected.
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

}
