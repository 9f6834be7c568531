/*
 * Runs a list of tasks in list order within one run call, so no two of them overlap.
 */
package com.zenlalio.coolshare.wifitransfer;

import java.util.List;

/**
 * Runs the given items one after another on the calling thread, since they write to one socket.
 */
public class SyncManager implements Runnable {
    private List<Runnable> runnableList;

    public SyncManager(List<Runnable> runnableList) {
        this.runnableList = runnableList;
    }

    @Override
    public void run() {
        // An exception from one task ends the loop, and the later tasks do not run.
        for (Runnable runnable : runnableList) {
            runnable.run();
        }
    }
}
