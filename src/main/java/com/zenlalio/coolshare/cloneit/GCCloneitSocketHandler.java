/*
 * Opens the client-side connection to the group owner and starts one clone transfer over it. The
 * constructor only stores its inputs. run() fetches the socket for mAddress from SingletonSocket
 * and, by isSend, hands it to a RetriveSenderResourcesListThread or a ReceiveCloneitThread on a
 * new thread, so run() returns as soon as that worker starts.
 */
package com.zenlalio.coolshare.cloneit;

import android.app.Activity;
import android.os.Handler;

import com.zenlalio.coolshare.bottombar.LogUtil;

import java.net.InetAddress;
import java.net.Socket;

public class GCCloneitSocketHandler extends Thread{
	
	private static final String TAG = "GCCloneitSocketHandler";

	private Socket socket;
	private InetAddress mAddress;
    private Activity mActivity;
    private Handler handler;
    private boolean isSend;
    private Handler globalProgressHandler;

    public GCCloneitSocketHandler(Activity activity, Handler handler, Handler globalProgressHandler, 
    		boolean isSend, InetAddress groupOwnerAddress) {
        this.mActivity = activity;
        this.handler = handler;
        this.isSend = isSend;
        this.mAddress = groupOwnerAddress;
        this.globalProgressHandler = globalProgressHandler;
    }
    /**
     * At most one of these two is set per run(), the one isSend selects, and each keeps a
     * reference to the transfer it launched.
     */
    private RetriveSenderResourcesListThread sendFileThread;
    private ReceiveCloneitThread receiveFileThread;
	@Override
	public void run() {
        socket = SingletonSocket.getSocket(mAddress);
        if (socket == null) {// the connect failed: no socket to clone over
            return;
        }
        
        LogUtil.d(TAG, "Launching the I/O handler");
    	if (isSend) {
    		sendFileThread = new RetriveSenderResourcesListThread(socket, mActivity, handler, globalProgressHandler);
    		new Thread(sendFileThread).start();	
    	} else {
    		receiveFileThread = new ReceiveCloneitThread(socket, mActivity, handler, globalProgressHandler);
    		new Thread(receiveFileThread).start();
    	}
	}
}
