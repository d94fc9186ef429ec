/*
 * Shows an alert dialog with up to three buttons over the activity held by KYPlatform, and pairs
 * each button label with the listener at the same index.
 */
package com.fenrelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

public class KYHub {
    /**
     * buttons[0] is the positive button, [1] the negative and [2] the neutral one.
     */
    public void showDialog(final String title, final String message, final String[] buttons, final DialogInterface.OnClickListener[] listeners) {
        final Activity activity = KYPlatform.getInstance().getActivity();
        // AlertDialog must be built and shown on the UI thread, so the work is posted there and
        // showDialog returns before the dialog appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message);
                if (!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }
                // Labels past index 2 are ignored, and listeners needs at least as many entries as
                // buttons.
                if (buttons.length > 0) {
                    builder.setPositiveButton(buttons[0], listeners[0]);
                }
                if (buttons.length > 1) {
                    builder.setNegativeButton(buttons[1], listeners[1]);
                }
                if (buttons.length > 2) {
                    builder.setNeutralButton(buttons[2], listeners[2]);
                }
                builder.show();
            }
        });
    }
}
