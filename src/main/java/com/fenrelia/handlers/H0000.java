/*
 * Base class for handlers. call stores the callback, runs the subclass's tick synchronously and
 * returns its text. The callback overloads later turn JSON objects or string arrays into text and
 * pass it to the stored callback. The static helpers parse request JSON leniently and supply the
 * status strings "1" and "0".
 */
package com.fenrelia.handlers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.fenrelia.KYPlatform;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of every handler: Unity calls call() with JSON, gets tick's text back, and may later get
 * results through its Callback.
 */
public abstract class H0000 {

    public interface Callback {
        void onCallback(String result);
    }

    /**
     * This field is replaced on every call, so later results from an earlier call on the same
     * instance go to the newest callback.
     */
    private Callback callback;

    public String call(String params, Callback callback) {
        this.callback = callback;
        return tick(params);
    }

    protected abstract String tick(String params);

    protected void callback(JSONObject json) {
        callback(json.toString());
    }

    protected void callback(String[] result) {
        // For example, the array {"a", "b"} is sent as the text ["a","b"].
        callback(new JSONArray(Arrays.asList(result)).toString());
    }

    protected void callback(String result) {
        callback.onCallback(result);
    }

    /**
     * Malformed or null text gives an empty object, so later lookups fall back to their defaults
     * instead of throwing.
     */
    protected static JSONObject str2Json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    protected static String getJValue(JSONObject json, String key, String def) {
        return json.optString(key, def);
    }

    protected static JSONArray getJArray(JSONObject json, String key, JSONArray def) {
        JSONArray array = json.optJSONArray(key);
        return array == null ? def : array;
    }

    protected static boolean notNullOrEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    protected static String success() {
        return "1";
    }

    protected static String error() {
        return "0";
    }

    protected static void print(String msg) {
        Log.d("KYPlatform", msg);
    }

    protected Activity getActivity() {
        return KYPlatform.getInstance().getActivity();
    }

    protected Context getContext() {
        return getActivity();
    }
}
