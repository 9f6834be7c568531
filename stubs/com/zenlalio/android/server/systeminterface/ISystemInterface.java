package com.zenlalio.android.server.systeminterface;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * A plain stand-in for the phone maker's system service ("coolpadSystem"), which this build
 * cannot have. Only the members the app calls are here; isPrivateMode answers false.
 */
public interface ISystemInterface {

    boolean isPrivateMode() throws RemoteException;

    abstract class Stub implements ISystemInterface {

        /**
         * The binder is ignored, even when null, while a standard AIDL Stub returns null for a
         * null binder.
         */
        public static ISystemInterface asInterface(IBinder obj) {
            return new Stub() {
                @Override
                public boolean isPrivateMode() {
                    return false;
                }
            };
        }
    }
}
