/*
 * Waits on a background thread for one incoming TCP connection on WifiHelper.SERVER_PORT and hands
 * the accepted socket to a send or receive worker, chosen by the constructor flag. A delayed
 * runnable on the supplied handler closes the listening socket if no client connects within
 * WifiHelper.SERVER_SOCKET_TIMEOUT. That makes accept throw, resets the P2P state through
 * MainActivity and shows a toast. The activity passed in must be a MainActivity. The listening
 * socket is closed once accept returns or fails, while the accepted socket goes to the worker
 * thread.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.LogUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Group owner thread, Listening on a socket.
 */
public class GroupOwnerSocketHandler extends Thread {
    private static final String TAG = "GroupOwnerSocketHandler";
    private final int THREAD_COUNT = 10;
    private Handler handler;
    private Handler globalProgressHandler;
    private Activity mActivity;
    private boolean isSend;
    private ServerSocket serverSocket = null;
    private Socket socket = null;
    /**
     * Runs on the handler's thread, not on this one; closing the socket there is what ends the
     * blocking accept.
     */
    private Runnable acceptTimeout = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG,"no client connect in 20 seconds");
            try {
                if (serverSocket != null){
                    serverSocket.close();
                    LogUtil.d(TAG,"server socket closed");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            ((MainActivity)mActivity).recoveryP2pStateInSocketException();
            Toast.makeText(mActivity,R.string.server_socket_accept_timeout,Toast.LENGTH_LONG).show();
        }
    };

    /**
     * send set to true starts a SendFileThread for the client and false a ReceiveFileThread; both
     * handlers are passed on to that worker.
     */
    public GroupOwnerSocketHandler(Activity activity,Handler handler,Handler globalProgressHandler,boolean send) {
        this.mActivity = activity;
        this.handler = handler;
        this.globalProgressHandler = globalProgressHandler;
        this.isSend = send;
    }

    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket(WifiHelper.SERVER_PORT);
            LogUtil.d(TAG,"server socket started");
            //close the server socket if no client connects within 20 seconds
            handler.postDelayed(acceptTimeout, WifiHelper.SERVER_SOCKET_TIMEOUT);
            // Blocks until one client connects; only this single connection is accepted per run.
            socket = serverSocket.accept();
            // Once a client is in, the timeout is cancelled so it cannot close the socket or reset
            // the P2P state afterwards.
            handler.removeCallbacks(acceptTimeout);
            if (isSend){
                new Thread(new SendFileThread(socket, mActivity,handler,globalProgressHandler)).start();
            }
            else {
                new Thread(new ReceiveFileThread(socket,mActivity,handler,globalProgressHandler)).start();
            }
        } catch (IOException e) {
            // Every IOException lands here, including the one accept() throws after the timeout
            // closes the socket; the timeout has already reset the P2P state then.
            LogUtil.e(TAG,"Address already in use");
            // If the ServerSocket constructor itself threw, serverSocket is null, timedOut is
            // false, and the recovery runs here.
            boolean timedOut = serverSocket != null && serverSocket.isClosed();
            if (serverSocket !=null){
                try {
                    serverSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (!timedOut)
                ((MainActivity)mActivity).recoveryP2pStateInSocketException();
            e.printStackTrace();
        }
        finally {
            try {
                // Runs on success too, closing the listening socket after the worker has started;
                // the accepted socket stays open.
                if (serverSocket !=null){
                    serverSocket.close();
                    LogUtil.d(TAG,"server socket closed");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d(TAG, "Launching the I/O handler");
    }
}
