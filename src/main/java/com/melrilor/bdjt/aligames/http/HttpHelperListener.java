/*
 * Callback for network requests that delivers results as raw text or parsed JSON, and errors as
 * JSON.
 */
package com.melrilor.bdjt.aligames.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求回调
 */
public interface HttpHelperListener {
    void onResult(String result) throws JSONException;

    void onResult(JSONObject result) throws JSONException;

    void onError(JSONObject error) throws JSONException;
}
