/*
 * Checks and requests runtime permissions for the activity held by KYPlatform. requestPermission
 * adds a tagged headless fragment on the UI thread and asks through it. The fragment's result
 * handler sorts each permission, removes itself and reports to the one listener kept on the shared
 * KYPlatform instance. askForPermission opens this app's system settings page, where refused
 * permissions can be granted by hand.
 */
package com.fenrelia.thds;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.fenrelia.KYPlatform;

import java.util.ArrayList;

/**
 * Asks Android for permissions through a headless fragment, so that the answer reaches the library
 * without the game's activity passing it on.
 */
public class PermissionUtils {

    public interface OnRequestPermissionsListener {
        void onRequestGranted(String request);

        void onRequestCancel(String request);

        void onRequestError(String request);

        void onResult(String grantedPermission, String cancelPermission, String refusedPermission);
    }

    /**
     * RequestFragment reads this through KYPlatform.permission(), so it must be set on that shared
     * instance before any answer arrives.
     */
    private OnRequestPermissionsListener listener;

    public void setOnRequestPermissionsListener(OnRequestPermissionsListener listener) {
        this.listener = listener;
    }

    /**
     * An empty array counts as all granted, and the loop stops at the first permission that is not
     * granted.
     */
    public boolean checkPermission(String[] permissions) {
        for (String permission : permissions) {
            if (activity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermission(final String[] permissions) {
        final Activity activity = activity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestFragment fragment = new RequestFragment();
                // commitNow attaches the fragment before the next line runs, because a fragment
                // can only request permissions while it is attached to an activity.
                activity.getFragmentManager().beginTransaction().add(fragment, "ky_permission").commitNow();
                fragment.requestPermissions(permissions, 1);
            }
        });
    }

    public void askForPermission() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + KYPlatform.info().getPackageName()));
        activity().startActivity(intent);
    }

    private static Activity activity() {
        return KYPlatform.getInstance().getActivity();
    }

    public static class RequestFragment extends Fragment {
        /**
         * A denied permission that Android would still ask about again is cancelled, any other
         * denied one refused.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ArrayList<String> granted = new ArrayList<>();
            ArrayList<String> cancelled = new ArrayList<>();
            ArrayList<String> refused = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else if (shouldShowRequestPermissionRationale(permissions[i])) {
                    cancelled.add(permissions[i]);
                } else {
                    refused.add(permissions[i]);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commit();
            OnRequestPermissionsListener listener = KYPlatform.permission().listener;
            String request = TextUtils.join("|", permissions);
            // If all are granted, including an empty request, onRequestGranted gets the names
            // joined by '|'. If several names were asked and any was denied, onResult gets three
            // joined lists; for AUDIO|CAMERA|x with only AUDIO granted and CAMERA still askable,
            // that is (AUDIO, CAMERA, x). A single denied name is reported as a cancel when
            // Android would ask again, and as an error otherwise.
            if (granted.size() == permissions.length) {
                listener.onRequestGranted(request);
            } else if (permissions.length > 1) {
                listener.onResult(TextUtils.join("|", granted), TextUtils.join("|", cancelled), TextUtils.join("|", refused));
            } else if (refused.isEmpty()) {
                listener.onRequestCancel(request);
            } else {
                listener.onRequestError(request);
            }
        }
    }
}
