/*
 * Requests one or more runtime permissions and reports the outcome through the handler's callback.
 * tick registers this handler as the PermissionUtils listener, reads the request JSON, and loads
 * the dialog texts from string resources. Any "title", "message", "tips1", "tips2" or "sure"
 * values in the JSON override those texts. If every permission is already held, the callback fires
 * at once. Otherwise "showTips" decides the next step: "0" requests directly, "1" shows a
 * one-button explanation dialog first, and any other value returns error. The later results come
 * in through the listener methods below. onRequestError reuses the text fields set by tick.
 */
package com.fenrelia.handlers.sys0100;

import android.content.DialogInterface;

import com.fenrelia.KYPlatform;
import com.fenrelia.handlers.H0000;
import com.fenrelia.thds.PermissionUtils;
import com.fenrelia.unitylibs.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPermission_0117 extends H0000 implements PermissionUtils.OnRequestPermissionsListener {

    /**
     * These dialog texts are set on each tick and read later by onRequestError. A tick must have
     * run before that callback can show a sensible dialog.
     */
    private String settingPermission;
    private String messagePermission;
    private String setPermission;
    private String cancelPermission;
    private String sure;

    /**
     * The whole request JSON is stored under the raw permission string. A repeat request for the
     * same string replaces the earlier entry.
     */
    HashMap<String , JSONObject > pers = new HashMap<>();
    @Override
    protected String tick(final String params) {
        // The listener is registered before params are checked, so even a call that returns error
        // leaves this handler as the listener.
        KYPlatform.permission().setOnRequestPermissionsListener(this);
        if (!notNullOrEmpty(params)) {
            return error();
        }

        JSONObject json = str2Json(params);
        final String key = getJValue(json, "permission", "");
        String description = getJValue(json, "permissionDescription", "");
        final String showAlert = getJValue(json, "showTips", "0");
        settingPermission = getActivity().getResources().getString(R.string.ky_setting_permission);
        messagePermission = getActivity().getResources().getString(R.string.ky_message_permission);
        setPermission = getActivity().getResources().getString(R.string.ky_set_permission);
        cancelPermission = getActivity().getResources().getString(R.string.ky_cancel_permission);
        sure = getActivity().getResources().getString(R.string.ky_sure);

        settingPermission = getJValue(json, "title", settingPermission);
        messagePermission = getJValue(json, "message", messagePermission);
        setPermission = getJValue(json, "tips1", setPermission);
        cancelPermission = getJValue(json, "tips2", cancelPermission);
        sure = getJValue(json, "sure", sure);

        pers.put(key , json);
        // The split uses an escaped pipe because "|" is regex alternation. For example, "A|B"
        // becomes ["A", "B"].
        permissions = key.split("\\|");
        if (KYPlatform.permission().checkPermission(permissions)) {
            // On this path the callback carries the permission array itself, not a JSON object.
            callback(permissions);
            print("已有权限");
            return success();
        }
        if("0".equals(showAlert)){
            KYPlatform.permission().requestPermission(permissions);
        }else if("1".equals(showAlert)){
            // In the showTips "1" case, the request starts only when the user taps the single
            // "sure" button.
            KYPlatform.hub().showDialog("", description, new String[]{ sure }, new DialogInterface.OnClickListener[]{
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            KYPlatform.permission().requestPermission(permissions);
                        }
                    }
            });
        }else{
            return error();
        }
        return success();
    }

    /**
     * The dialog click handler reads this field at click time, so it requests whatever list the
     * most recent tick stored.
     */
    private String[] permissions;

    @Override
    public void onRequestGranted(String request) {
        print("onRequestGranted:" + request);
        callback(request);
    }

    @Override
    public void onRequestCancel(String request) {
        print("onRequestCancel:" + request);
        // On cancel, the callback carries the handler's error() value.
        callback(error());
    }

    @Override
    public void onRequestError(final String request) {
        print("onRequestError:" + request);
        print("onRequestError:" + Thread.currentThread().getName());
        // One listener serves both buttons. The positive button calls askForPermission, and any
        // other button sends the error callback.
        DialogInterface.OnClickListener here = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    callback(error());
                } else {
                    KYPlatform.permission().askForPermission();
                }
            }
        };
        KYPlatform.hub().showDialog(settingPermission, messagePermission, new String[]{setPermission, cancelPermission}, new DialogInterface.OnClickListener[]{here, here});
    }

    @Override
    public void onResult(String grantedPermission, String cancelPermission, String refusedPermission) {
        JSONObject json = new JSONObject();
        try{
            json.put("grantedPermission", grantedPermission);
            json.put("cancelPermission", cancelPermission);
            json.put("refusedPermission", refusedPermission);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        callback(json);
    }
}
