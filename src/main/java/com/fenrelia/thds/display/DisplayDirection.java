/*
 * Tracks the default display's rotation in one process-wide instance. init records the current
 * rotation and, on its first call only, registers a display listener on the main looper. On each
 * display change the listener re-reads the rotation through the latest activity. It calls the
 * direction listener with the old and new values only when they differ.
 */
package com.fenrelia.thds.display;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Follows the display's rotation (Surface.ROTATION_0 to ROTATION_270) and tells the listener when
 * it changes.
 */
public class DisplayDirection {

    public interface DirectionChangeListener {
        void onDirectionChange(int from, int to);
    }

    private static final DisplayDirection instance = new DisplayDirection();

    private Activity activity;
    private int direction;
    private DirectionChangeListener listener;

    public static DisplayDirection getInstance() {
        return instance;
    }

    public int getCurrentDirection(Activity activity) {
        return DisplayInfoUtils.display(activity).getRotation();
    }

    public void setDirectionChangeListener(DirectionChangeListener listener) {
        this.listener = listener;
    }

    public void init(Activity activity) {
        direction = getCurrentDirection(activity);
        // Registration depends on whether an activity was already held. Later init calls swap the
        // activity and reset the stored rotation, but never add a second display listener.
        boolean registered = this.activity != null;
        this.activity = activity;
        if (registered) {
            return;
        }
        DisplayManager displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        displayManager.registerDisplayListener(new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
            }

            @Override
            public void onDisplayRemoved(int displayId) {
            }

            @Override
            public void onDisplayChanged(int displayId) {
                // Every display change arrives here, including changes that keep the same
                // rotation, and the comparison filters those out. With no listener set, the stored
                // value is still updated.
                int from = direction;
                direction = getCurrentDirection(DisplayDirection.this.activity);
                if (from != direction && listener != null) {
                    listener.onDirectionChange(from, direction);
                }
            }
        }, new Handler(Looper.getMainLooper()));
    }
}
