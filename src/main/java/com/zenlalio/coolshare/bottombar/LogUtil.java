/*
 * Writes log lines to android.util.Log under one fixed tag, putting the caller's tag and two
 * spaces before each message; for example, d("ListMenuView", "x") logs "ListMenuView  x" at debug
 * level. The DEBUG flag gates all output.
 */
package com.zenlalio.coolshare.bottombar;

import android.util.Log;

public class LogUtil {
    private static final boolean DEBUG = true;
    private static String LOG_TAG = "CP_CoolShare";
    private static final String EXMPTY_LOG = "  ";

    /**
     * Despite its name, this overload logs at error level with the message and stack trace, and
     * ignores a null throwable.
     */
    public static void d(Throwable e){
        if(null != e && DEBUG){
            Log.e(LOG_TAG, e.getMessage(), e);

        }
    }

    public static void d(String tag, String message){
        if(DEBUG){
            Log.d(LOG_TAG, (tag+EXMPTY_LOG+message));
        }
    }

    public static void e(String tag, String message){
        if(DEBUG){
            Log.e(LOG_TAG, (tag+EXMPTY_LOG+message));
        }
    }
    public static void i(String tag, String message){
        if(DEBUG){
            Log.i(LOG_TAG, (tag+EXMPTY_LOG+message));
        }
    }

    public static void v(String tag, String message){
        if(DEBUG){
            Log.v(LOG_TAG, (tag+EXMPTY_LOG+message));
        }
    }

    public static void w(String tag, String message){
        if(DEBUG){
            Log.w(LOG_TAG, (tag+EXMPTY_LOG+message));
        }
    }


}
