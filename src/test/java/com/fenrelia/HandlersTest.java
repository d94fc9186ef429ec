/*
 * Drives handlers under Robolectric the way the host does: call with a callback that appends to a
 * list, then let the looper, prompts and dialogs settle. Each test then checks both the returned
 * status and the callback texts. The tests cover cropping, safe-area reporting across a rotation,
 * each permission outcome and restarting.
 */
package com.fenrelia;

import static com.fenrelia.UnityHostExample.answerPrompt;
import static com.fenrelia.UnityHostExample.idle;
import static com.fenrelia.UnityHostExample.settle;
import static com.fenrelia.UnityHostExample.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.Surface;

import com.fenrelia.handlers.H0000;
import com.fenrelia.handlers.image0800.CropPictureFromScale_0802;
import com.fenrelia.handlers.sys0100.GetScreenSafearea_0115;
import com.fenrelia.handlers.sys0100.RequestPermission_0117;
import com.fenrelia.handlers.sys0100.RestartGame_0114;
import com.fenrelia.unitylibs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String AUDIO = "android.permission.RECORD_AUDIO";
    private static final String CONTACTS = "android.permission.READ_CONTACTS";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    /**
     * A copy-on-write list lets settle and the assertions read the list while callbacks are being
     * appended.
     */
    private final List<String> callbacks = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // Each test gets a fresh activity, which also replaces the one KYPlatform held from the
        // previous test.
        activity = UnityHostExample.start();
    }

    private String call(H0000 handler, String params) throws Exception {
        String returned = handler.call(params, callbacks::add);
        // With no grants, settle denies every permission prompt and presses the positive button on
        // each dialog, and returns once nothing new happens for a while.
        settle(activity, Arrays.asList(), callbacks);
        return returned;
    }

    private String permission(String params, String... grant) {
        String returned = new RequestPermission_0117().call(params, callbacks::add);
        // Answers only a prompt that has already been started, and only once. Dialogs are left to
        // the test so it can inspect them.
        answerPrompt(activity, Arrays.asList(grant));
        return returned;
    }

    private JSONObject last() throws Exception {
        return new JSONObject(callbacks.get(callbacks.size() - 1));
    }

    @Test
    public void cropCutsImageIntoPieces() throws Exception {
        Bitmap source = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xFF0000FF);
        source.setPixel(35, 37, 0xFFFF0000);
        File path = folder.newFile("map.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The assertions expect cuts at x 30 and y 30, which gives four pieces numbered row by
        // row: 30 and then 70 pixels wide, each 30 high. Piece 3 starts at (30, 30), so the red
        // pixel at (35, 37) sits at its own (5, 7).
        assertEquals("1", call(new CropPictureFromScale_0802(), "{'path':'" + path + "','scaleX':[0.305],'scaleY':[0.5]}"));
        assertEquals(1, last().getInt("result"));
        JSONArray files = new JSONArray(last().getString("filePaths"));
        for (int i = 0; i < 4; i++) {
            assertEquals(folder.getRoot() + "/map_" + i + ".png", files.getString(i));
            Bitmap piece = BitmapFactory.decodeFile(files.getString(i));
            assertEquals(i % 2 == 0 ? 30 : 70, piece.getWidth());
            assertEquals(30, piece.getHeight());
            assertEquals(i == 3 ? 0xFFFF0000 : 0xFF0000FF, piece.getPixel(5, 7));
        }
    }

    @Test
    public void cropReportsNothingToCutAndFailedWrites() throws Exception {
        // With no cut fractions, the handler returns "0" and calls back result 0 with a message.
        assertEquals("0", call(new CropPictureFromScale_0802(), "{'path':'/d/map.jpg'}"));
        assertEquals("没有切割", last().getString("msg"));
        assertEquals(0, last().getInt("result"));

        callbacks.clear();
        // Writing into a folder that does not exist fails, and the handler reports that as result
        // 0.
        call(new CropPictureFromScale_0802(), "{'path':'" + folder.getRoot() + "/none/map.jpg','scaleX':[0.5]}");
        assertEquals(0, last().getInt("result"));
    }

    @Test
    public void safeAreaReportsInsetsAndEachTurn() throws Exception {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // Insets.of takes left, top, right and bottom, so this cutout has a 40-pixel left safe
        // inset.
        display.setDisplayCutout(new DisplayCutout(Insets.of(40, 0, 0, 0), new Rect(0, 200, 40, 260), null, null, null));
        assertEquals("1", call(new GetScreenSafearea_0115(), "{}"));
        // Every value in the expected JSON is a string.
        assertEquals("{\"top\":\"0\",\"bottom\":\"0\",\"left\":\"40\",\"right\":\"40\",\"width\":\"320\",\"height\":\"470\",\"direction\":\"1\"}",
                callbacks.get(0));

        // Rotating the display without a new call must bring a second callback with a new
        // direction, which shows that the handler stays subscribed after call returns.
        display.setRotation(Surface.ROTATION_90);
        settle(activity, Arrays.asList(), callbacks);
        assertEquals(2, callbacks.size());
        assertEquals("3", last().getString("direction"));
    }

    @Test
    public void permissionGrantedAtOnceDirectlyOrAfterDescription() throws Exception {
        // A permission already granted returns at once, and the callback carries its name in a
        // JSON array.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertEquals("1", permission("{'permission':'" + CAMERA + "'}"));
        assertEquals("[\"" + CAMERA + "\"]", callbacks.get(0));

        // showTips 0 goes straight to the system prompt, and granting the permission calls back
        // the bare name.
        assertEquals("1", permission("{'permission':'" + AUDIO + "','showTips':'0'}", AUDIO));
        assertEquals(AUDIO, callbacks.get(1));

        // showTips 1 first shows the description in a dialog, so nothing is called back until
        // settle presses its button and grants CONTACTS.
        assertEquals("1", permission("{'permission':'" + CONTACTS + "','showTips':'1','permissionDescription':'why'}"));
        assertEquals(2, callbacks.size());
        idle();
        assertEquals("why", shadowOf(shownDialog()).getMessage());
        settle(activity, Arrays.asList(CONTACTS), callbacks);
        assertEquals(CONTACTS, callbacks.get(2));

        // Empty parameters and an unknown showTips value both return "0" and call nothing back.
        assertEquals("0", permission(""));
        assertEquals("0", permission("{'permission':'x','showTips':'2'}"));
        assertEquals(3, callbacks.size());
    }

    @Test
    public void permissionRefusedOffersSettings() throws Exception {
        // A denial without the rationale flag counts as refused. It brings up the settings dialog,
        // whose title and message come from resources, and pressing positive opens this app's
        // settings with no callback.
        permission("{'permission':'" + CAMERA + "'}");
        idle();
        AlertDialog dialog = shownDialog();
        assertEquals(activity.getString(R.string.ky_setting_permission), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.ky_message_permission), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.fenrelia.unitylibs", settings.getDataString());
        assertEquals(0, callbacks.size());

        // title and tips2 replace the dialog's title and the text of its negative button, and
        // pressing that button calls back "0".
        permission("{'permission':'" + CAMERA + "','title':'t','tips2':'no'}");
        idle();
        dialog = shownDialog();
        assertEquals("t", shadowOf(dialog).getTitle());
        assertEquals("no", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("0", callbacks.get(0));
    }

    @Test
    public void permissionCancelledOrPartlyGranted() throws Exception {
        // Marking CAMERA as askable again turns a denial into a cancel, which is called back as
        // "0" and shows no dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        permission("{'permission':'" + CAMERA + "'}");
        assertEquals("0", callbacks.get(0));
        assertNull(shownDialog());

        permission("{'permission':'" + AUDIO + "|" + CAMERA + "|x'}", AUDIO);
        assertEquals("{\"grantedPermission\":\"" + AUDIO + "\",\"cancelPermission\":\"" + CAMERA + "\",\"refusedPermission\":\"x\"}", callbacks.get(1));
    }

    @Test
    public void restartStartsLauncherInNewTask() throws Exception {
        // checkExit throws, so an exit attempt cannot end the test JVM, and the empty
        // checkPermission lets every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException();
            }
        });
        try {
            assertEquals("com.fenrelia.unitylibs", new RestartGame_0114().call("{}", callbacks::add));
        } finally {
            System.setSecurityManager(null);
        }
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // The relaunch must clear the old task and start the launcher activity that start()
        // registered.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertEquals(UnityHostExample.GameActivity.class.getName(), restart.getComponent().getClassName());
    }
}
