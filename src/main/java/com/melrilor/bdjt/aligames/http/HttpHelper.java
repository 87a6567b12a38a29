/*
 * Sends form-encoded GET and POST requests with HttpURLConnection, on a new thread per request,
 * and reports the outcome to a listener on the main looper. get and post turn the params into a
 * UTF-8 query with encode. request writes a body only when one is given and reads the normal or
 * the error stream through read. deliver then posts to the main thread: it calls onResult for
 * status 200 and onError with a JSON object of status and message for anything else, including I/O
 * failures.
 */
package com.melrilor.bdjt.aligames.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求: runs each request off the main thread and calls the listener back on it.
 */
public class HttpHelper {

    /**
     * Bound to the main looper whichever thread builds the helper, so every callback runs on the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * GET with the params appended to the url, which ends with '?'.
     */
    public void get(String url, HashMap<String, Object> params, HttpHelperListener listener) {
        request("GET", url + encode(params), null, listener);
    }

    /**
     * POST with the params as a form body.
     */
    public void post(String url, HashMap<String, Object> params, HttpHelperListener listener) {
        // Empty params still give a non-null empty string, so request sets up output and sends a
        // zero-length form body.
        request("POST", url, encode(params), listener);
    }

    private void request(final String method, final String url, final String body, final HttpHelperListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If an IOException is thrown before getResponseCode returns, status stays -1,
                // which deliver treats as an error.
                int status = -1;
                String text;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    status = conn.getResponseCode();
                    // Any status other than 200 reads the error stream, which can be null when the
                    // server sent nothing useful; read turns null into "".
                    text = read(status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
                    conn.disconnect();
                } catch (IOException e) {
                    // The exception's toString, its class and message, becomes the text that the
                    // listener gets.
                    text = String.valueOf(e);
                }
                // Outside the try, so both the normal path and an IOException post one callback.
                deliver(status, text, listener);
            }
        }).start();
    }

    private void deliver(final int status, final String text, final HttpHelperListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener's callbacks may throw JSONException; it stops here.
                try {
                    // Only exactly 200 counts as success; 201 or 204 go to onError with their body
                    // as the message.
                    if (status == HttpURLConnection.HTTP_OK) {
                        listener.onResult(text);
                    } else {
                        JSONObject error = new JSONObject();
                        error.put("status", status);
                        error.put("message", text);
                        listener.onError(error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Keys and values are URL-encoded as UTF-8 and joined as k=v&k2=v2. A null value becomes the
     * text "null" through String.valueOf, and HashMap order leaves the parameter order unfixed.
     */
    private static String encode(HashMap<String, Object> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            // The Java platform always supports UTF-8, so this UnsupportedEncodingException, an
            // IOException, is only rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The whole body is buffered in memory and decoded as UTF-8, whatever charset the response
        // declares.
        return bytes.toString("UTF-8");
    }
}
