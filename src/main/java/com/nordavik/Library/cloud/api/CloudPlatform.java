/*
 * Sends two platform requests, a version check and a customer feedback post with file attachments,
 * and reports each reply to the caller as request id and status code only. Feedback files are read
 * into memory, Base64-encoded into a JSON body and posted by CloudUploadService on a new fixed
 * thread pool.
 */
package com.nordavik.Library.cloud.api;

import android.util.Base64;

import com.nordavik.Library.cloud.callback.ICloudRequestListener;
import com.nordavik.Library.cloud.callback.ICloudServiceResponseListen;
import com.nordavik.Library.cloud.request.CloudRequest;
import com.nordavik.Library.cloud.request.CloudServiceConfig;
import com.nordavik.Library.cloud.request.CloudUploadService;
import com.nordavik.Library.model.MediaFileInfo;
import com.nordavik.Library.util.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudPlatform {
    public static final int FLAG_CUSTOMER_FEEDBACK = 1;
    public static final int FLAG_PLATFORM_VERSION = 2;
    private ICloudServiceResponseListen responseListener;
    private ICloudRequestListener requestListener;

    public CloudPlatform() {
    }

    public CloudPlatform(ICloudServiceResponseListen listener) {
        responseListener = listener;
    }

    /**
     * The result body is ignored; the caller learns only request id and status.
     */
    private class PlatformResponseListener implements ICloudRequestListener{
        @Override
        public void onRequestResponse(String uid, Object result, int responseCode, int requestId) {
            if (responseListener != null) {
                responseListener.onResponse(requestId, responseCode);
            }
        }
    }

    {
        // The instance initializer runs before either constructor body, so both constructors get
        // this listener.
        requestListener = new PlatformResponseListener();
    }

    public void CheckPlatformVersion() {
        String cloudServerStr = CloudServiceConfig.ENDPOINT_TENANT_YSX();
        CloudRequest.get(requestListener).setCloudServer(cloudServerStr).setCloudAPI("/uid-identity/version").setRequestID(FLAG_PLATFORM_VERSION).execute();
    }

    /**
     * Builds {"subject","body","attachments":[{"filename","payload"}]}; if reading a file fails,
     * the loop stops and the post still goes out with the attachments encoded so far.
     */
    public void RunFeedback(String title, String content, List<MediaFileInfo> fileInfos) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("subject", title);
            jsonObject.put("body", content);
            jsonObject.put("attachments", jsonArray);
            for (int i = 0; i< fileInfos.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("filename", fileInfos.get(i).mediaName);
                object.put("payload", encodeFileBase64(fileInfos.get(i).mediaFile));
                jsonArray.put(i, object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String cloudServerStr = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC_UNIDIRECTIONAL();
        CloudUploadService uploadService = new CloudUploadService();
        uploadService.setMethod("POST");
        uploadService.setOnResponseListen(requestListener);
        uploadService.setCloudServer(cloudServerStr);
        uploadService.setCloudAPI("/custommgr/feedbacks");
        uploadService.setSessionID(FLAG_CUSTOMER_FEEDBACK);
        int cpuCount = ThreadUtils.calculateBestThreadCount();
        // Pool size is twice the count from calculateBestThreadCount.
        Executor executor = Executors.newFixedThreadPool(cpuCount * 2);
        uploadService.executeOnExecutor(executor, jsonObject);
    }

    /**
     * Reads the whole file into one buffer sized by its length; Base64.DEFAULT inserts line breaks
     * into the encoded text.
     */
    private String encodeFileBase64(File file) throws IOException {
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int)file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    public void setCloudServiceResponseListener(ICloudServiceResponseListen listener) {
        responseListener = listener;
    }
}
