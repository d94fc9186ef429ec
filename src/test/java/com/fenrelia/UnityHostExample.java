/*
 * Test helpers, plus a runnable test, that act as the host under Robolectric. start creates the
 * game activity, registers it as the package's launcher and hands it to KYPlatform. idle,
 * answerPrompt, shownDialog and settle advance the main looper, answer permission prompts and
 * press dialog buttons so that handler flows can finish. run loads a handler named in system
 * properties and prints what it returns and every callback.
 */
package com.fenrelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.fenrelia.handlers.H0000;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Stands in for Unity under Robolectric: calls one handler and prints what it returns and calls
 * back, answering prompts and dialogs as a person would.
 * mvn -q test -Dtest=UnityHostExample -Dhandler=sys0100.GetScreenSafearea_0115 -Dparams='{}' [-Dgrant='A|B']
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Prints each started activity as its intent URI, then lets Robolectric record it, so restarts
     * and settings pages show up in the output.
     */
    public static class GameActivity extends Activity {
        @Override
        public void startActivity(Intent intent, Bundle options) {
            System.out.println("startActivity: " + intent.toUri(0));
            super.startActivity(intent, options);
        }
    }

    public static GameActivity start() {
        GameActivity activity = Robolectric.setupActivity(GameActivity.class);
        // This resolve entry makes a lookup of the package's launcher intent find GameActivity,
        // which the restart test checks.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = activity.getPackageName();
        launcher.activityInfo.name = GameActivity.class.getName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.getPackageName());
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(main, launcher);
        KYPlatform.getInstance().init(activity);
        return activity;
    }

    public static void idle() throws InterruptedException {
        // The pause lets work on other threads post to the main looper before the queued tasks
        // run.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Grants the asked permissions named in grant and denies the rest; false when none were asked.
     */
    public static boolean answerPrompt(Activity activity, List<String> grant) {
        // getNextStartedActivity consumes the intent, even one that is not a permission prompt.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        if (asked == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
            return false;
        }
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Every entry of results starts at 0, the value of PERMISSION_GRANTED, so only names
        // outside grant need setting.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (grant.contains(names[i])) {
                // Granting in the shadow as well makes later checkSelfPermission calls agree with
                // the reported result.
                shadowOf(activity.getApplication()).grantPermissions(names[i]);
            } else {
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        System.out.println("prompt: " + Arrays.toString(names) + " granted: " + grant);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return true;
    }

    public static AlertDialog shownDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as none, so a dialog that was already answered is not pressed
        // again.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Runs the main looper until a second passes with nothing new, or five without any callback.
     */
    public static void settle(Activity activity, List<String> grant, List<String> callbacks) throws InterruptedException {
        int seen = 0;
        // quiet counts idle rounds with nothing new, and drops back to 0 on any prompt, dialog or
        // new callback. The limit is read again each round, so it shrinks once the first callback
        // arrives.
        for (int quiet = 0; quiet < (callbacks.isEmpty() ? 50 : 10); quiet++) {
            idle();
            AlertDialog dialog = shownDialog();
            if (dialog != null) {
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
                // This always presses the positive button, the way a person accepting each dialog
                // would.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            // answerPrompt comes first in the condition, so it runs every round even when a dialog
            // was shown.
            if (answerPrompt(activity, grant) || dialog != null || callbacks.size() != seen) {
                seen = callbacks.size();
                quiet = 0;
            }
        }
    }

    @Test
    public void run() throws Exception {
        GameActivity activity = start();
        // The handler property holds a name under com.fenrelia.handlers including its subpackage,
        // such as sys0100.GetScreenSafearea_0115, and the class needs a public no-argument
        // constructor.
        H0000 handler = (H0000) Class.forName("com.fenrelia.handlers." + System.getProperty("handler")).getConstructor().newInstance();
        List<String> callbacks = new CopyOnWriteArrayList<>();
        System.out.println("returned: " + handler.call(System.getProperty("params", ""), result -> {
            System.out.println("callback: " + result);
            callbacks.add(result);
        }));
        // A missing or empty grant splits into one empty name, which matches no permission, so
        // every prompt is denied.
        settle(activity, Arrays.asList(System.getProperty("grant", "").split("\\|")), callbacks);
    }
}
