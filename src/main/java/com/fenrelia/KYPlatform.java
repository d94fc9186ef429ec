/*
 * Keeps one shared instance that holds the activity given to init, plus static helper objects
 * created once per process. Every helper reads the activity through getInstance each time it is
 * used. So init must run before any helper is used, and a later init points all of them at the new
 * activity.
 */
package com.fenrelia;

import android.app.Activity;

import com.fenrelia.thds.PermissionUtils;

/**
 * Entry point that the host initialises with its current activity; handlers reach the shared
 * helpers through it.
 */
public class KYPlatform {
    private static final KYPlatform instance = new KYPlatform();
    private static final PermissionUtils permission = new PermissionUtils();
    private static final KYHub hub = new KYHub();
    private static final KYInfo info = new KYInfo();

    private Activity activity;

    public static KYPlatform getInstance() {
        return instance;
    }

    public static PermissionUtils permission() {
        return permission;
    }

    public static KYHub hub() {
        return hub;
    }

    public static KYInfo info() {
        return info;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Starts a new thread on every call; nothing waits for it, names it or limits how many run.
     */
    public void runOnThread(Runnable work) {
        new Thread(work).start();
    }
}
