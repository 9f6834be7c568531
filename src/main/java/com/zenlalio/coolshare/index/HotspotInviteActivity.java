/*
 * Serves this app's own APK to phones nearby. onCreate starts a hotspot, binds a server socket on
 * a free port, starts a listener thread, and shows the network name, password and download
 * address. The listener passes each accepted connection to a WorkerThread that runs one shared
 * HttpService, whose only handler answers every path with the package file. onDestroy closes the
 * socket, which stops the listener, then hands back the configuration that was read before
 * startAWifiHot ran, and finally restarts Wi-Fi.
 */
package com.zenlalio.coolshare.index;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.sdp.WorkerThread;
import com.zenlalio.coolshare.softap.Global;
import com.zenlalio.coolshare.softap.WifiHotManager;
import com.zenlalio.coolshare.wifitransfer.WifiHelper;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.DefaultBHttpServerConnectionFactory;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Lets a friend without the app fetch it: opens this phone's hotspot and serves the installed
 * APK over HTTP to any path, one WorkerThread per connection. Both close when the screen ends.
 */
public class HotspotInviteActivity extends Activity {
    private static final String TAG = "HotspotInviteActivity";

    private WifiHotManager mWifiHotManager;
    private WifiConfiguration mWifiConfiguration;
    private ServerSocket serverSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.invite_friend_install);
        setContentView(R.layout.hotspot_invite);

        // The name is "<app name>-<device name>". The device name is the "deviceMode" value in the
        // "share_vlaue" preferences, or Build.MODEL when that is unset.
        String ssid = getString(R.string.app_name) + "-"
                + getSharedPreferences("share_vlaue", Context.MODE_PRIVATE).getString("deviceMode",
                        Build.MODEL);
        // The configuration in place before is handed back when the hotspot closes.
        mWifiConfiguration = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
                .getWifiApConfiguration();
        mWifiHotManager = WifiHotManager.getInstance(this, null);
        mWifiHotManager.startAWifiHot(ssid);

        try {
            // Any free port; the address shown carries it.
            serverSocket = new ServerSocket(0);
        } catch (IOException e) {
            LogUtil.d(e);
            // Without a socket there is nothing to serve. finish still leads to onDestroy, which
            // closes the hotspot started above; the null check there covers the missing socket.
            finish();
            return;
        }
        new RequestListenerThread(serverSocket).start();

        TextView tvNetwork = (TextView) findViewById(R.id.hotspot_invite_network);
        tvNetwork.setText(getString(R.string.hotspot_invite_network, ssid, Global.PASSWORD));
        TextView tvAddress = (TextView) findViewById(R.id.hotspot_invite_address);
        tvAddress.setText(getString(R.string.hotspot_invite_address, "http://"
                + WifiHelper.SOFTAP_IP_SERVER + ":" + serverSocket.getLocalPort() + "/"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                LogUtil.d(e);
            }
        }
        mWifiHotManager.closeAWifiHot(mWifiConfiguration);
        mWifiHotManager.startWifi();
    }

    private class RequestListenerThread extends Thread {
        private final ServerSocket serverSocket;
        private final HttpService httpService;

        RequestListenerThread(ServerSocket serverSocket) {
            this.serverSocket = serverSocket;
            UriHttpRequestHandlerMapper registry = new UriHttpRequestHandlerMapper();
            // Registered for "*" and never checking the method, so every request gets the same APK
            // response.
            registry.register("*", new HttpRequestHandler() {
                @Override
                public void handle(HttpRequest request, HttpResponse response, HttpContext context) {
                    response.setHeader("Content-Disposition", "attachment; filename=CoolShare.apk");
                    // getPackageResourcePath is this app's installed apk. FileEntity sends that
                    // file as the body with the Android package MIME type, and the
                    // Content-Disposition header asks browsers to save it as CoolShare.apk.
                    response.setEntity(new FileEntity(new File(getPackageResourcePath()),
                            ContentType.create("application/vnd.android.package-archive")));
                }
            });
            // ResponseContent sets Content-Length and Transfer-Encoding from the entity,
            // ResponseConnControl sets the Connection header, and ResponseDate and ResponseServer
            // add the Date and Server headers.
            httpService = new HttpService(HttpProcessorBuilder.create().add(new ResponseDate())
                    .add(new ResponseServer("CoolShare")).add(new ResponseContent())
                    .add(new ResponseConnControl()).build(), registry);
        }

        @Override
        public void run() {
            // Runs until onDestroy closes the socket, which ends accept with an exception.
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    WorkerThread worker = new WorkerThread(httpService,
                            DefaultBHttpServerConnectionFactory.INSTANCE.createConnection(socket));
                    // Daemon workers don't keep the process alive, so a download still running
                    // when the process ends is cut off.
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // Once the socket is closed, accept throws and isClosed turns true, ending the
                    // loop; other IO errors are logged, and the loop accepts again.
                    LogUtil.d(TAG, "listener ends: " + e.getMessage());
                }
            }
        }
    }
}
