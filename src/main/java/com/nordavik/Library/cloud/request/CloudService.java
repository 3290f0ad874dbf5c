/*
 * Performs one HTTPS request as an Android AsyncTask and reports the outcome to a listener.
 * doInBackground joins CloudServer and CloudAPI into the URL and serializes params[0]. sendRequest
 * opens the connection, applies the SSL setup for CloudServiceConfig.SERVER_ENV, timeouts, method
 * and headers, writes the body through requestData and reads the reply through responseData.
 * getResponse turns that reply into the final result, and onPostExecute hands it on the main
 * thread to the listener with strUID, mResponseCode and sessionID. Subclasses change the write,
 * read or result step by overriding requestData, responseData or getResponse.
 */
package com.nordavik.Library.cloud.request;

import android.os.AsyncTask;
import android.util.Log;

import com.nordavik.Library.cloud.callback.ICloudRequestListener;
import com.peltanix.utils.request.initSSL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudService extends AsyncTask<JSONObject, Integer, Object>
{
    protected String CloudServer    = "https://dev.ipc.camcloud.cn.example:30088";
    protected String CloudAPI       = "/apis/v1/custommgr/feedbacks";
    protected String RequestMethod  = "POST";
    protected String strUID;
    protected int sessionID          = 0;

    protected ICloudRequestListener listener = null;
    /**
     * Stays 404 unless getResponseCode succeeds. It is written on the worker thread and read
     * afterwards in onPostExecute.
     */
    protected int mResponseCode              = HttpsURLConnection.HTTP_NOT_FOUND;
    /**
     * While this is null, applyHeaders sets no extra headers.
     */
    protected Map<String, String> httpHeader = null;

    private Object sendRequest(String strServer, String strPost)
    {
        HttpsURLConnection conn = null;

        try
        {
            URL url = new URL(strServer);

            conn = (HttpsURLConnection)url.openConnection();
            initSSL.initWithEnv(CloudServiceConfig.SERVER_ENV, conn);
        }
        catch (MalformedURLException localMalformedURLException)
        {
            String str = localMalformedURLException.toString();
            Log.e("CloudService URL ", str);
        }
        catch (IOException localIOException)
        {
            String str = localIOException.toString();
            Log.e("CloudService URL ", str);
        }
        // Both limits are 60 000 ms, so a stalled connect, or any single stalled read, gives up
        // after one minute.
        conn.setConnectTimeout(60000);
        conn.setReadTimeout(60000);
        try
        {
            conn.setRequestMethod(this.RequestMethod);
        }
        catch (ProtocolException localProtocolException)
        {
            String str = localProtocolException.toString();
            Log.e("CloudService Method", str);
        }
        try
        {
            conn = applyHeaders(conn);
        }
        catch (Exception localException)
        {
            String str = localException.toString();
            Log.e("CloudService Header", str);
        }
        conn.setUseCaches(false);
        conn.setDoInput(true);

        // With no body, setDoOutput stays false, so GET and DELETE requests go out without one.
        // POST and PUT requests built with null parameters are sent empty too.
        if (strPost != null)
        {
            conn.setDoOutput(true);

            requestData(conn, strPost);
        }
        // responseData drains the stream before disconnect releases the connection below.
        Object response = responseData(conn);

        if (conn != null) {
            conn.disconnect();
        }
        return response;
    }

    protected Object getResponse( Object responseData )
    {
        JSONObject responseContent = null;

        try
        {
            // A body shorter than two characters, such as an empty string, becomes an empty
            // JSONObject. "{}" has length 2 and is parsed.
            if ((responseData != null) && (responseData.toString().length() > 1)) {
                responseContent = new JSONObject(responseData.toString());
            } else {
                responseContent = new JSONObject();
            }
        }
        catch (JSONException e)
        {
            // not JSON: wrap the raw response
            responseContent = new JSONObject();
            try
            {
                // For example, a body of OK, or a JSON array, is rejected by the JSONObject
                // constructor. It ends up as {"Response": "OK"}, or as the array text under that
                // key.
                responseContent.put("Response", responseData);
            }
            catch (JSONException localJSONException2)
            {
                String str = e.toString();
                Log.e("CloudService Response2 ", str);
            }
        }
        catch (Exception e)
        {
            Log.i("CloudService Response ", responseData.toString());
            String str = e.toString();
            Log.e("CloudService Response ", str);
            responseContent = new JSONObject();
        }
        return responseContent;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // Runs on the main thread. Without a listener the result is dropped.
        if (this.listener != null) {
            this.listener.onRequestResponse(strUID, result, mResponseCode,sessionID);
        }
    }

    protected boolean requestData(HttpsURLConnection conn, String strPost)
    {
        // getBytes uses the platform default charset, which is UTF-8 on Android, so the length
        // counts bytes, not characters: "é" is one character but two bytes.
        int len = strPost.getBytes().length;

        // Must be set before getOutputStream, since request properties cannot change once the
        // connection is open.
        conn.setRequestProperty("Content-Length", String.valueOf(len));
        try
        {
            OutputStream out = conn.getOutputStream();

            out.write(strPost.getBytes());
            out.flush();
            out.close();
        }
        catch (SSLHandshakeException e)
        {
            Log.e("CloudService Out", e.toString());
            return false;
        }
        catch (Exception e)
        {
            Log.e("CloudService Out", e.toString());
            return false;
        }
        return true;
    }

    protected Object responseData(HttpsURLConnection conn)
    {
        try
        {
            // If this fails, the previous value is kept, which is 404 by default.
            mResponseCode = conn.getResponseCode();
        }
        catch (IOException e1)
        {
            Log.e("CloudService get code", e1.toString());
        }

        InputStream is = null;
        StringBuilder sbr = new StringBuilder();
        // For error statuses getInputStream throws, and the error body, which may be null, is read
        // instead. This way server error messages still reach getResponse.
        try
        {
            is = conn.getInputStream();
        }
        catch (IOException e)
        {
            is = conn.getErrorStream();

            Log.e("CloudService In", e.toString());
        }
        if (is != null)
        {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            String line;
            try
            {
                // readLine drops line breaks, so a body of "a", a newline and "b" becomes "ab".
                // With no stream at all, the result is an empty string.
                while ((line = br.readLine()) != null) {
                    sbr.append(line);
                }
            }
            catch (IOException e)
            {
                String str = e.toString();
                Log.e("CloudService Read", str);
            }
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                String str = e.toString();
                Log.e("CloudService  close", str);
            }
            try
            {
                br.close();
            }
            catch (IOException e)
            {
                String str = e.toString();
                Log.e("CloudService close", str);
            }
        }
        return sbr.toString();
    }

    /**
     * These setters take effect only if called before execute, because doInBackground reads the
     * fields on the worker thread.
     */
    public void setCloudAPI(String cloudAPI)
    {
        this.CloudAPI = cloudAPI;
    }

    public void setCloudServer(String cloudServer)
    {
        this.CloudServer = cloudServer;
    }

    public void setDeviceUID(String UID)
    {
        this.strUID = UID;
    }

    public void setMethod(String method)
    {
        RequestMethod = method;
    }

    public void setOnResponseListen(ICloudRequestListener l)
    {
        this.listener = l;
    }

    public void setSessionID(int SessionID)
    {
        this.sessionID = SessionID;
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected Object doInBackground( JSONObject... params )
    {
        Object result = null;

        // Joined without a separator, so the API path must supply the leading slash, as the
        // default /apis/v1/... does.
        String strServer = CloudServer + CloudAPI;
        JSONObject post = null;
        if(params!=null){
            post = params[0];
        }

        try
        {
            Log.i("CloudService", RequestMethod + " Connect to " + strServer);
            if (post != null)
            {
                String strPost = post.toString();
                Log.i("CloudService", "post data " + strPost);
                result = sendRequest(strServer,strPost);
            }
            else {
                result = sendRequest(strServer,null);
            }
        }
        catch (Exception e)
        {
            // Any exception here leaves result null. The base getResponse turns null into an empty
            // JSONObject, and the download subclass passes it on as null.
            Log.e("CloudService post", e.toString());
        }

        return getResponse(result);
    }

    private HttpsURLConnection applyHeaders(HttpsURLConnection conn)
    {
        if (httpHeader != null)
        {
            for (String key : httpHeader.keySet())
            {
                conn.setRequestProperty(key, httpHeader.get(key));
            }
        }
        return conn;
    }
}
