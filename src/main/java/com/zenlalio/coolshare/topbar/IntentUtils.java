/*
 * Builds an explicit activity intent from parts collected on an IntentInfos holder. The setters
 * store a context, a target class, flags and an extras map, and getIntent assembles them anew on
 * each call. The map is read only when getIntent runs, so later changes to it show up in the next
 * intent.
 */
package com.zenlalio.coolshare.topbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Map;

public final class IntentUtils {

    /**
     * The constructor is private, so the outer utility class is never instantiated and only the
     * nested holder is made.
     */
    private IntentUtils() {
    }

    /**
     * What an explicit intent is made of: the context, the activity class, the flags and the
     * extras.
     */
    public static class IntentInfos {
        private Context mCtx;
        private Class<? extends Activity> mClazz;
        private int mFlags;
        private Map<String, Object> mExtras;

        public Context getCtx() {
            return mCtx;
        }

        public void setCtx(Context ctx) {
            mCtx = ctx;
        }

        public void setClazz(Class<? extends Activity> clazz) {
            mClazz = clazz;
        }

        public void setFlags(int flags) {
            mFlags = flags;
        }

        public void setExtras(Map<String, Object> extras) {
            mExtras = extras;
        }

        /**
         * Null while the context or the class is missing. Extras of a type an intent can't hold
         * are left out.
         */
        public Intent getIntent() {
            if (mCtx == null || mClazz == null) {
                return null;
            }
            Intent intent = new Intent(mCtx, mClazz);
            // Zero flags are skipped, which changes nothing, since addFlags only ORs bits in.
            if (mFlags != 0) {
                intent.addFlags(mFlags);
            }
            if (mExtras != null) {
                Bundle bundle = new Bundle();
                for (Map.Entry<String, Object> e : mExtras.entrySet()) {
                    Object v = e.getValue();
                    // The order of checks decides the put. A String is both CharSequence and
                    // Serializable and goes in as CharSequence. A value that is both Parcelable
                    // and Serializable goes in as Parcelable. Null and all other values are
                    // dropped.
                    if (v instanceof CharSequence) {
                        bundle.putCharSequence(e.getKey(), (CharSequence) v);
                    } else if (v instanceof Parcelable) {
                        bundle.putParcelable(e.getKey(), (Parcelable) v);
                    } else if (v instanceof Serializable) {
                        bundle.putSerializable(e.getKey(), (Serializable) v);
                    }
                }
                intent.putExtras(bundle);
            }
            return intent;
        }
    }
}
