/*
 * Sends one GET request in the background to the URL passed as the first parameter and returns the
 * response body as text. onPostExecute then acts on that body. An error body stops retries. A
 * success body on a client URL starts GooglePush.syncMapping on a new thread, and a success body
 * on a mapping or rm_mapping URL adds or removes the uid in the MAPPING_UID preferences. Any other
 * result starts a fresh task on the same URL with one attempt fewer. The url field carries the
 * request from the background step to the main-thread step.
 */
package com.tutk.TPNS.GooglePush;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.tutk.TPNS.PushControl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class TPNSTask extends AsyncTask<String, Void, String> {

    /**
     * Set from the first parameter in doInBackground and read again in onPostExecute, which takes
     * the command and uid from it and reuses it for a retry.
     */
    private String url = null;
    /**
     * Attempts left, counting the current one; with the default 3, a URL that keeps failing is
     * fetched at most three times (3, then 2, then 1), because no retry starts once the count is
     * 1.
     */
    private int retryCount = 3;

    public TPNSTask(){

    }

    public TPNSTask(int nRetryCount)
    {
        retryCount = nRetryCount;
    }

    @Override
    protected String doInBackground(String... params) {
        // With no URL this returns an empty string without touching the network.
        if (params == null || params.length == 0) {
            return "";
        }

        url = params[0];

        HttpsURLConnection httpsURLConnection = null;
        HttpURLConnection uRLConnection = null;
        BufferedReader br = null;

        StringBuilder sb = new StringBuilder();
        // The branch is chosen by substring: any URL containing "https" takes the TLS branch, any
        // other containing "http" takes the plain branch, and one containing neither falls through
        // and returns an empty string.
        if (params[0].contains("https")) { // https
            try {

                URL url = new URL(params[0]);
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                };
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                // Reads time out after 5 s and connecting after 10 s; a timeout arrives as an
                // IOException, caught below.
                httpsURLConnection.setReadTimeout(5 * 1000);
                httpsURLConnection.setConnectTimeout(10 * 1000);
                httpsURLConnection.setRequestMethod("GET");
                httpsURLConnection.addRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                httpsURLConnection.connect();
                httpsURLConnection.setHostnameVerifier(hostnameVerifier);


                SSLContext sc = null;
                try {
                    sc = SSLContext.getInstance("SSL");
                    // null trust managers: the platform's default certificate checks apply
                    sc.init(null, null, new SecureRandom());
                    httpsURLConnection.setSSLSocketFactory(sc.getSocketFactory());

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }

                // The status is only logged, not checked; for a 4xx or 5xx status getInputStream
                // throws, so nothing is read and onPostExecute sees an empty or partial body.
                int responseCode = httpsURLConnection.getResponseCode();
                Log.i("GoogleTPNSTask","responseCode:" + responseCode);


                br = new BufferedReader(new InputStreamReader( httpsURLConnection.getInputStream() ) );
                String line;
                // readLine strips line endings, so each line is ended again with a newline; a
                // one-line body "OK" becomes "OK\n".
                while ((line = br.readLine()) != null) {
                    if (line != null) {
                        sb.append(line).append("\n");
                    }
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // This close also covers the paths where an exception interrupted the read loop
                // before the close above ran.
                try {
                    if (br != null) {
                        br.close();
                    }
                    if (httpsURLConnection != null)
                    {
                        httpsURLConnection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else if (params[0].contains("http")) { // http
            try {
                URL url = new URL(params[0]);
                uRLConnection = (HttpURLConnection) url.openConnection();
                uRLConnection.setReadTimeout(5 * 1000);
                uRLConnection.setConnectTimeout(10 * 1000);
                uRLConnection.setRequestMethod("GET");
                uRLConnection.addRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                uRLConnection.connect();

                int responseCode = uRLConnection.getResponseCode();
                Log.i("GoogleTPNSTask","responseCode:" + responseCode);


                br = new BufferedReader(new InputStreamReader( uRLConnection.getInputStream() ) );
                String line;
                while ((line = br.readLine()) != null) {
                    if (line != null) {
                        sb.append(line).append("\n");
                    }
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }

                    if (uRLConnection != null)
                    {
                        uRLConnection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Empty when the request failed before any line was read.
        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result) {

        // The log names the command by everything from "cmd=" to the end of the URL.
        int nPos = url.indexOf("cmd=");
        String sCmd = url.substring(nPos);
        Log.i("GoogleTPNSTask Gpush", sCmd + ", No." + retryCount + " , response " + result);
        if (!TextUtils.isEmpty(result))
        {
            // These are substring checks on the body text, not on the status code; a match sets
            // retryCount to zero, so the retry branch below starts nothing.
            if (result.contains("401") || result.contains("400"))
            {
                retryCount = 0;
                Log.i("GoogleTPNSTask", "response:" + result + ", Stop retry.");
            }
        }
        // Success needs the body to contain both "Success" and "200"; anything else, including an
        // empty body, goes to the retry branch.
        if (!TextUtils.isEmpty(result) && result.contains("Success") && result.contains("200")) {
            // A successful client registration triggers a full re-sync of device mappings.
            // syncMapping sleeps between devices, so it runs off the main thread.
            if (url.contains("client") && PushControl.mContext != null)
            {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GooglePush.syncMapping(PushControl.mContext);
                    }
                }).start();
            }

            if (PushControl.mContext != null && url.contains("mapping")) {
                // The uid is taken as exactly the 20 characters after "uid="; for
                // "...&uid=ABCDEFGHIJKLMNOPQRST&interval=3" it yields ABCDEFGHIJKLMNOPQRST.
                int uid_pos = url.indexOf("uid=") + 4;
                String uid = url.substring(uid_pos, uid_pos + 20);
                // "mapping" also matches rm_mapping URLs, so this test splits them: a mapping
                // stores the uid with the value "mapping", and an rm_mapping removes that key.
                if (!url.contains("rm_mapping")) {
                    PushControl.mContext.getSharedPreferences("MAPPING_UID", Context.MODE_PRIVATE).edit()
                            .putString(uid, "mapping").apply();
                } else {
                    PushControl.mContext.getSharedPreferences("MAPPING_UID", Context.MODE_PRIVATE).edit()
                            .remove(uid).apply();
                }
            }
        }
        else
        {
            if (retryCount > 1)
            {
                // The retry is a new task because an AsyncTask instance runs only once; it repeats
                // the same URL with one attempt fewer.
                new TPNSTask(retryCount-1).execute(url);
            }
        }
    }
}
