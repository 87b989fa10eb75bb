/*
 * Null-tolerant reads from org.json objects. A null object, a null key, a missing key or a JSON
 * null all yield the caller's default (or null for arrays), and conversion errors are caught the
 * same way.
 */
package com.lz.localgamebkzs.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取 JSON 字段，缺失或类型不对时返回默认值
 */
public class JsonUtil {

    public static int getIntInJson(JSONObject jsonObject, String key, int defValue) {
        if (jsonObject == null || key == null || !jsonObject.has(key) || jsonObject.isNull(key)) {
            return defValue;
        }
        try {
            // getInt 也接受 "0" 这样的数字字符串
            return jsonObject.getInt(key);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static String getStringInJson(JSONObject jsonObject, String key, String defValue) {
        if (jsonObject == null || key == null || !jsonObject.has(key) || jsonObject.isNull(key)) {
            return defValue;
        }
        try {
            // getString turns numbers and booleans into text, so a value of 5 comes back as "5"
            // rather than the default.
            return jsonObject.getString(key);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * @return 该字段的数组，缺失或不是数组时返回 null
     */
    public static JSONArray getJSONArrayInJson(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null) {
            return null;
        }
        // optJSONArray returns null both when the key is missing and when the value is not an
        // array.
        return jsonObject.optJSONArray(key);
    }
}
