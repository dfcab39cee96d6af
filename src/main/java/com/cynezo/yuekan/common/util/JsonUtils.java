/*
 * Null-tolerant wrappers over org.json. parse turns bad text into null, and the getters accept
 * that null and return an empty string, null or zero, so callers can chain lookups without checks.
 */
package com.cynezo.yuekan.common.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 工具，取值时 json 为空或键不存在返回空值
 */
public class JsonUtils {

    public static JSONObject create() {
        return new JSONObject();
    }

    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static String getString(JSONObject json, String key) {
        // optString also gives an empty string for a missing key, so a missing key looks the same
        // as a null object.
        return json == null ? "" : json.optString(key);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static int getInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key);
    }
}
