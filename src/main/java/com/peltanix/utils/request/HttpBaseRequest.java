/*
 * Runs one HTTP call off the main thread and hands the result and status to a listener on the main
 * thread. doInBackground builds the URL or body, sends the request and reads the reply or error
 * body through readBody. toResult, which a subclass can override, turns that text into the result,
 * and onPostExecute passes it on with responseCode.
 */
package com.peltanix.utils.request;

import android.os.AsyncTask;

import com.nordavik.Library.util.L;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request. Params: {url, method, params}. For GET the params are the query and go after
 * the url; otherwise they are the body. The listener gets the reply body parsed as a JSONObject
 * (null when it is not JSON) and the HTTP status.
 */
public class HttpBaseRequest extends AsyncTask<String, Integer, Object> {

    private static final String TAG = "HttpBaseRequest";
    private static final int TIMEOUT = 30000;

    private RequestListener listener;
    private int responseCode = -1;

    public HttpBaseRequest(RequestListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(String... params) {
        String url = params[0];
        String method = params.length > 1 && params[1] != null ? params[1] : "GET";
        String query = params.length > 2 ? params[2] : null;
        if ("GET".equals(method) && query != null) {
            if (!url.endsWith("?")) {
                url += url.contains("?") ? "&" : "?";
            }
            url += query;
            // Cleared so a GET never writes a body.
            query = null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            if (query != null) {
                byte[] body = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                // Content-Length counts the UTF-8 bytes, not the characters, so non-ASCII text is
                // measured correctly.
                conn.setRequestProperty("Content-Length", String.valueOf(body.length));
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.flush();
                out.close();
            }
            responseCode = conn.getResponseCode();
            // Statuses of 400 and above are read from the error stream, so the text of an error
            // reply still reaches the listener; when that stream is null the body is empty and the
            // result null.
            InputStream in = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return toResult(readBody(in));
        } catch (IOException e) {
            L.i(TAG, method + " " + url + " failed: " + e);
            // A failed connection reports -1 even if a status was read before the failure.
            responseCode = -1;
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Turns the reply body into what the listener gets.
     */
    protected Object toResult(String body) {
        try {
            // Any body that is not a JSON object, the empty one included, gives null.
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    private String readBody(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (in == null) {
            return sb.toString();
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with \n and the final line end is dropped.
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener != null) {
            listener.onRequestResponse(result, responseCode);
        }
    }
}
