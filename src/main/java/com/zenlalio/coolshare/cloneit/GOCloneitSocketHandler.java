/*
 * Takes the group owner's connected socket from SingletonServerSocket and starts one clone
 * transfer over it in the direction isSend gives. run() does no transfer work itself: it launches
 * a RetriveSenderResourcesListThread for sending or a ReceiveCloneitThread for receiving on a
 * fresh thread, then returns. When no socket is available it returns before launching anything.
 */
package com.zenlalio.coolshare.cloneit;

import android.app.Activity;
import android.os.Handler;

import com.zenlalio.coolshare.bottombar.LogUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GOCloneitSocketHandler extends Thread {
	private static final String TAG = "GOCloneitSocketHandler";
    private final ThreadPoolExecutor pool;
    
    private ServerSocket serverSocket = null ;
    private Socket socket = null ;
    private Activity mActivity;
    private boolean isSend;

    private Handler handler;
    private Handler globalProgressHandler;

    private final int THREAD_COUNT = 10;

	public GOCloneitSocketHandler(Activity activity, Handler handler, Handler globalProgressHandler,
			boolean isSend) {
		// Core and maximum sizes are both THREAD_COUNT over an unbounded queue, so at most ten
		// tasks run at once and extra ones wait; the ten-second keep-alive only affects threads
		// beyond the core size, which this setup never creates.
		this.pool = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 10,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		this.mActivity = activity;
		this.handler = handler;
		this.globalProgressHandler = globalProgressHandler;
		this.isSend = isSend;
	}

	@Override
	public void run() {
		try {
			socket = SingletonServerSocket.getServerSocket();
			if (socket == null) {// the accept failed: no socket to clone over
				return;
			}
			if (isSend) {
				new Thread(
						new RetriveSenderResourcesListThread(socket, mActivity, handler, 
								globalProgressHandler)).start();
			} else {
				new Thread(new ReceiveCloneitThread(socket, mActivity, handler, globalProgressHandler)).start();
			}
		} finally {
			try {
				//以下关闭Socket
				if (null != serverSocket) {
					serverSocket.close();
					LogUtil.d(TAG, "server socket closed");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		
        LogUtil.d(TAG, "Launching the I/O handler");
	}
}
