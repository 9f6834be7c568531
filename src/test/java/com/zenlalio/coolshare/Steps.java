/*
 * Static helpers for the Robolectric tests. idle drains the main looper's queued tasks, and
 * waitFor alternates idling with short sleeps so work posted from background threads can land.
 * write creates a file and its parent folders, and marshalStarts records started Intents through
 * an instrumentation monitor. QueryProvider is the base that the fake content providers extend,
 * leaving only query to write.
 */
package com.zenlalio.coolshare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Steps the tests share: driving the main looper, writing files, catching started Intents, and the
 * base of the providers that stand in for MediaStore.
 */
public final class Steps {

    private Steps() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the other threads have brought about done, for 20 s at most. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked before any sleep, so one that already holds returns at once;
        // the deadline is tested only after a failed check.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        // One more idle after success runs any callbacks posted alongside the final change.
        idle();
    }

    public static File write(File file, String text) throws Exception {
        // The parent folders are made first, so a path under a folder that does not exist yet
        // still opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * Keeps in started[0] each Intent that an activity starts, marshalled when startActivity is
     * called, as the platform hands it over. Returns the monitor, for removeMonitor.
     */
    public static Instrumentation.ActivityMonitor marshalStarts(final Intent[] started) {
        Instrumentation.ActivityMonitor monitor = new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent sent) {
                // Writing to a Parcel and reading it back gives a fresh Intent holding only what
                // survives marshalling, so an extra that cannot be parcelled makes startActivity
                // fail in the test.
                Parcel parcel = Parcel.obtain();
                sent.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                started[0] = Intent.CREATOR.createFromParcel(parcel);
                parcel.recycle();
                // Returning null lets the start proceed as usual rather than being intercepted.
                return null;
            }
        };
        // The monitor stays registered until removeMonitor, so started[0] is overwritten by each
        // later start.
        ShadowInstrumentation.getInstrumentation().addMonitor(monitor);
        return monitor;
    }

    /** A provider whose writes change nothing; the tests' subclasses answer the queries. */
    public abstract static class QueryProvider extends ContentProvider {
        /**
         * onCreate returning true reports the provider as loaded; insert gives back no Uri and
         * delete and update report zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
