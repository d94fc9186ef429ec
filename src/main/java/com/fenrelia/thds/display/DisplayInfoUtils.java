/*
 * Reads an activity's default display to get the cutout's safe insets and the display's full size.
 * notchsupport answers through its listener at once, on the calling thread, and display is shared
 * with DisplayDirection.
 */
package com.fenrelia.thds.display;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.DisplayCutout;

public class DisplayInfoUtils {

    public interface NotchParamsListener {
        void onNotchParams(int[] notchParams);
    }

    /**
     * Reports {top, bottom, left, right}: the cutout's safe insets, zeros where there is none.
     */
    public static void notchsupport(Activity activity, NotchParamsListener listener) {
        DisplayCutout cutout = display(activity).getCutout();
        if (cutout == null) {
            listener.onNotchParams(new int[4]);
            return;
        }
        listener.onNotchParams(new int[]{cutout.getSafeInsetTop(), cutout.getSafeInsetBottom(),
                cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()});
    }

    public static int[] getDisplaySize(Activity activity) {
        Point size = new Point();
        // getRealSize includes the areas covered by system bars, so this is the whole display in
        // pixels.
        display(activity).getRealSize(size);
        return new int[]{size.x, size.y};
    }

    static Display display(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay();
    }
}
