/*
 * Reports the screen's notch insets, display size and rotation to the caller, and reports again
 * whenever the rotation changes. tick schedules work on a platform thread. That work initialises
 * DisplayDirection with the activity, sends a first report through noticeNotchsupport, and
 * registers a direction listener that sends a fresh report on each change. noticeNotchsupport asks
 * DisplayInfoUtils for the notch values asynchronously and builds the JSON in the listener. All
 * values are sent as strings.
 */
package com.fenrelia.handlers.sys0100;

import android.view.Surface;

import com.fenrelia.KYPlatform;
import com.fenrelia.handlers.H0000;
import com.fenrelia.thds.display.DisplayDirection;
import com.fenrelia.thds.display.DisplayInfoUtils;

import org.json.JSONObject;

public class GetScreenSafearea_0115 extends H0000 {
    @Override
    protected String tick(final String params) {
        KYPlatform.getInstance().runOnThread(new Runnable() {
            @Override
            public void run() {
                DisplayDirection.getInstance().init(getActivity());
                noticeNotchsupport();
                // The listener is set after the first report, so the caller gets one report right
                // away and one more per rotation change afterwards.
                DisplayDirection.getInstance().setDirectionChangeListener(new DisplayDirection.DirectionChangeListener() {
                    @Override
                    public void onDirectionChange(int from, int to) {
                        noticeNotchsupport();
                    }
                });
            }
        });
        return success();
    }
    private void noticeNotchsupport(){
        DisplayInfoUtils.notchsupport(getActivity(), new DisplayInfoUtils.NotchParamsListener() {
            @Override
            public void onNotchParams(int[] notchParams) {
                int[] displaySize = DisplayInfoUtils.getDisplaySize(getActivity());
                int direction = DisplayDirection.getInstance().getCurrentDirection(getActivity());
                JSONObject json = new JSONObject();
                // notchParams is read by index: 0 is the top value, 1 is bottom, 2 is left and 3
                // is right, matching the JSON keys below.
                int left = notchParams[2];
                int right = notchParams[3];
                // mirror the notch to both sides when only one side reports it
                if (left == 0 && right != 0) {
                    // Example: left 0 and right 80 are both reported as 80.
                    left = right;
                }
                if (left != 0 && right == 0) {
                    right = left;
                }
                try {
                    json.put("top", "" + notchParams[0]);
                    json.put("bottom", "" + notchParams[1]);
                    json.put("left", "" + left);
                    json.put("right", "" + right);
                    json.put("width", "" + displaySize[0]);
                    json.put("height", "" + displaySize[1]);
                    // Rotation maps to codes as follows: ROTATION_0 is "1", ROTATION_180 is "2",
                    // ROTATION_90 is "3" and ROTATION_270 is "4". Any other value leaves the
                    // "direction" key out.
                    if (direction == Surface.ROTATION_0) {
                        json.put("direction", "1");
                    } else if (direction == Surface.ROTATION_90) {
                        json.put("direction", "3");
                    } else if (direction == Surface.ROTATION_180) {
                        json.put("direction", "2");
                    } else if (direction == Surface.ROTATION_270) {
                        json.put("direction", "4");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The callback still goes out if a put fails, carrying whatever keys were added
                // before the exception.
                callback(json);
            }
        });
    }
}
