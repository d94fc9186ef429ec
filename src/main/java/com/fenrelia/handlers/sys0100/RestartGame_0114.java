/*
 * Restarts the running app. tick looks up the platform package's launcher activity, starts it as a
 * fresh task and then ends the process. The "time" value is parsed from params, with a default of
 * "10000". The launcher activity is found by querying PackageManager for MAIN/LAUNCHER activities
 * in that package and taking the first match. The class is then loaded by name to build a
 * component for Intent.makeRestartActivityTask. isServiceRunning checks the running-service list
 * for a class name.
 */
package com.fenrelia.handlers.sys0100;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.fenrelia.KYPlatform;
import com.fenrelia.handlers.H0000;

import java.util.List;

import org.json.JSONObject;

public class RestartGame_0114 extends H0000 {
    @Override
    protected String tick(final String params) {
        JSONObject json = str2Json(params);
        // Integer.parseInt throws NumberFormatException for a non-numeric "time", and that
        // exception propagates out of tick.
        int time = Integer.parseInt(getJValue(json, "time", "10000"));
        PackageInfo info = null;
        try {
            info = getActivity().getApplicationContext().getPackageManager().getPackageInfo(KYPlatform.info().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String packageName = info.packageName;
        String appActivity = "";
        // resolve the launcher activity of this package
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherIntent.setPackage(info.packageName);
        PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(launcherIntent, 0);
        // The query must return at least one launcher activity. On an empty list, next() throws
        // NoSuchElementException.
        ResolveInfo resolveInfo = resolveInfos.iterator().next();
        if (resolveInfo != null) {
            packageName = resolveInfo.activityInfo.packageName;
            appActivity = resolveInfo.activityInfo.name;
        }
        try {
            Intent intent = new Intent(getContext(), Class.forName(appActivity));
            // makeRestartActivityTask builds an intent that relaunches the task from its root
            // activity in its base state.
            Intent it = Intent.makeRestartActivityTask(intent.getComponent());
            getActivity().startActivity(it);
            // The process exits right after the new task is launched. The package-name return
            // below is reached only if something in this try throws.
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return KYPlatform.info().getPackageName();
    }
    /**
     * 判断服务是否开启
     */
    private boolean isServiceRunning(Context mContext, String className) {
        // A null context or an empty class name returns false without querying the system.
        if (TextUtils.isEmpty(className) || mContext == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 running services are returned. A class that is not in that list reports
        // false.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (className.equals(serviceList.get(i).service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
