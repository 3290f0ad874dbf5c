/*
 * Sends one GET request on a background thread, then acts on the response body on the main thread.
 * doInBackground picks an HTTPS or plain HTTP connection by substring and joins the body's lines
 * into one string. onPostExecute treats a body without "Success" as failure and starts a new task
 * with one fewer attempt. On success it starts a mapping sync for "client" URLs and adds or
 * removes a UID key in the MAPPING_UID preferences for mapping URLs. The url field links the two
 * phases, so each instance handles a single request.
 */
package com.tutk.TPNS.JiGuangPush;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tutk.TPNS.PushControl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class TPNSTask  extends AsyncTask<String, Void, String> {

    /**
     * Attempts left, counting this one. A retry happens only while it exceeds 1, so the default 3
     * gives at most three requests: 3, then 2, then 1, which stops.
     */
    private int retryCount = 3;
    /**
     * Set in doInBackground and read in onPostExecute to log, retry and parse the UID.
     */
    private String url = null;

    public TPNSTask(int retryCount) {
        this.retryCount = retryCount;
    }

    public TPNSTask() { }

    @Override
    protected String doInBackground(String... url) {
        StringBuilder sb = new StringBuilder();

        // With no URL, no request is made and the result is empty.
        if(url == null || url.length == 0) { return sb.toString(); }

        this.url = url[0];

        // "https" is tested first because every https URL also contains "http" and would otherwise
        // take the plain branch.
        if(url[0].contains("https")) {
            HttpsURLConnection connection = null;
            BufferedReader bReader = null;

            try {
                URL u = new URL(url[0]);
                connection = (HttpsURLConnection) u.openConnection();
                connection.setConnectTimeout(30*1000);//make timeout to 30 seconds
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // On an HTTP error status getInputStream throws an IOException. The catch below
                // swallows it, so the result stays empty and counts as a failure.
                bReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                String line;

                while ((line = bReader.readLine()) != null) {
                    sb.append(line);
                    // Each line gets a trailing newline, so a one-line body "Success" becomes
                    // "Success\n". The check in onPostExecute only looks for the substring.
                    sb.append("\n");
                }

                bReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                try {
                    if(bReader != null) {
                        bReader.close();
                    }

                    if(connection != null) {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else if(url[0].contains("http")) {
            HttpURLConnection connection = null;
            BufferedReader bReader = null;
            try {
                URL u = new URL(url[0]);
                connection = (HttpURLConnection) u.openConnection();
                connection.setConnectTimeout(30*1000);//make timeout to 30 seconds
                connection.setRequestMethod("GET");
                bReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                String line;

                while ((line = bReader.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }

                bReader.close();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(bReader != null) {
                        bReader.close();
                    }
                    if(connection != null) {
                        connection.disconnect();
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
            }

        }

        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        // Logs the URL from "cmd=" onward, with the attempt count and the raw body.
        Log.i("JiGuangTPNSTask Jpush", this.url.substring(this.url.indexOf("cmd=")) + ", No."+retryCount+" , response "+ result);

        // A null, empty or non-"Success" body all lead to a retry or give up.
        if((result == null || result.isEmpty()) || (!result.contains("Success"))) {
            if(retryCount<=1){
                return;
            }
            // The replace only changes URLs that begin with that exact HTTPS prefix. Any other
            // https URL is retried unchanged.
            if(this.url.contains("https")){
                // retry over plain http on the fallback port
                String _url = this.url.replace("https://push.kalay.net.cn:7380", "http://push.kalay.net.cn:7379");
                TPNSTask TPNSTask = new TPNSTask(retryCount-1);
                TPNSTask.execute(_url);
            }else {
                TPNSTask TPNSTask = new TPNSTask(retryCount-1);
                TPNSTask.execute(this.url);
            }
            return;
        }

        // Runs only after a successful response.
        if(this.url.contains("client")) {
            if(PushControl.mContext != null) {
                // syncMapping sleeps between devices, so it runs off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JiGuangPush.syncMapping(PushControl.mContext);
                    }
                }).start();
            }
        }

        if(PushControl.mContext != null) {
            if(this.url.contains("mapping")) {
                // The UID is taken as exactly the 20 characters after "uid=". That value becomes
                // the preference key.
                int startIndex = this.url.indexOf("uid=") + "uid=".length();
                String strUID = this.url.substring(startIndex, startIndex + 20);
                // "rm_mapping" is tested inside the "mapping" branch because it also contains
                // "mapping". It removes the key, and any other mapping URL stores it with the
                // value "mapping".
                if(this.url.contains("rm_mapping")) {
                    PushControl.mContext.getSharedPreferences("MAPPING_UID", Context.MODE_PRIVATE)
                            .edit()
                            .remove(strUID)
                            .apply();
                } else {
                    PushControl.mContext.getSharedPreferences("MAPPING_UID", Context.MODE_PRIVATE).edit().putString(strUID, "mapping").apply();
                }
            }
        }
    }

}
