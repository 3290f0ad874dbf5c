/*
 * Checks a device UID against a remote verification endpoint. initWithUID builds a fixed query
 * string around the UID and runs an HttpsBaseRequest on the thread pool. It then forwards the
 * response, its tag and the UID to the UIDAuthListener. Only the UID varies between calls.
 */
package com.peltanix.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.peltanix.utils.request.HttpsBaseRequest;
import com.peltanix.utils.request.RequestListener;

/**
 * UID校验
 */
public class UIDAuth {

    private String baseUrl;
    private String verifyPath;
    private String uidParam;
    private String typeParam;
    private String idParam;
    private String usageParam;
    private String eventParam;

    private UIDAuthListener listener;
    private String uid;

    private Context context = null;
    public UIDAuth(Context mContext, UIDAuthListener listener) {
        baseUrl = "https://casvr.prod.camera-cloud.example:8080";
        verifyPath = "/v2/uid_verfiy?";
        uidParam = "uid=";
        typeParam = "type=";
        idParam = "id=";
        usageParam = "usage=";
        eventParam = "event=";
        context = mContext;


        // The returned preferences are discarded. The call only loads the default preferences.
        PreferenceManager.getDefaultSharedPreferences(context);
        this.listener = listener;
    }

    public void initWithUID(String uid) {

        // The UID is stored in a field that the callback reads. If initWithUID is called again
        // before a response arrives, the earlier callback reports the newer UID.
        this.uid = uid;
        String url = baseUrl + verifyPath;
        // 请求参数单独传给请求任务
        StringBuilder params = new StringBuilder();
        // The UID is appended without URL encoding. UID "ABC" gives a string starting
        // "uid=ABC&type=IPC", followed by the id, usage=android and event=auth.
        params.append(uidParam).append(uid)
                .append("&").append(typeParam).append("IPC")
                .append("&").append(idParam).append("YOUR_APP_ID")
                .append("&").append(usageParam).append("android")
                .append("&").append(eventParam).append("auth");
        HttpsBaseRequest request = new HttpsBaseRequest(new RequestListener() {
            @Override
            public void onRequestResponse(Object obj, int tag) {
                if (listener != null) {
                    listener.onResponse(obj, tag, UIDAuth.this.uid);
                }
            }
        });
        // THREAD_POOL_EXECUTOR lets several requests run in parallel, whereas execute would run
        // them one after another. The array carries the URL, the method and the query string, in
        // that order.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url, "GET", params.toString()});

    }
}
