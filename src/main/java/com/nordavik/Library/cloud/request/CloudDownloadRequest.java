/*
 * Builds and starts a file download: a static factory fixes the HTTP method, the chained setters
 * pass server, API path, target file and session id straight into a CloudDownloadService, and
 * execute hands the stored request parameters to that service on a new executor. The listener
 * given to the factory later receives the service's result, which is the saved File or null,
 * together with the response code and session id.
 */
package com.nordavik.Library.cloud.request;

import com.nordavik.Library.cloud.callback.ICloudRequestListener;
import com.nordavik.Library.util.ThreadUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CloudDownloadRequest
{
    /**
     * One service per builder. Because it is an AsyncTask, it can be executed only once, and a
     * second execute call throws IllegalStateException.
     */
    private CloudDownloadService downloadService;
    /**
     * Read only when execute runs, so setRequestParam must come first. If it is never set, the
     * service gets a one-element array holding null and sends no body.
     */
    private JSONObject requestParams;

    private CloudDownloadRequest( ICloudRequestListener listener, String method )
    {
        this.downloadService = new CloudDownloadService();
        this.downloadService.setOnResponseListen(listener);
        this.downloadService.setMethod(method);
    }

    public static CloudDownloadRequest getDownload( ICloudRequestListener listener )
    {
        return new CloudDownloadRequest(listener,"GET");
    }

    public static CloudDownloadRequest postDownload( ICloudRequestListener listener )
    {
        return new CloudDownloadRequest(listener,"POST");
    }
    /**
     * Each call makes a new fixed pool of 2 × calculateBestThreadCount threads that runs just this
     * one task and is shut down once the task has been handed to it.
     */
    public CloudDownloadRequest execute()
    {
        int MAX_THREAD_COUNT = ThreadUtils.calculateBestThreadCount();

        ExecutorService executor = Executors.newFixedThreadPool(2 * MAX_THREAD_COUNT);
        this.downloadService.executeOnExecutor(executor, new JSONObject[] { requestParams });
        executor.shutdown();
        return this;
    }

    public CloudDownloadRequest setCloudAPI( String strCloudAPI )
    {
        this.downloadService.setCloudAPI(strCloudAPI);
        return this;
    }

    public CloudDownloadRequest setCloudServer( String strCloudServer )
    {
        this.downloadService.setCloudServer(strCloudServer);
        return this;
    }

    public CloudDownloadRequest setFile(File saveFile)
    {
        this.downloadService.setFile(saveFile);
        return this;
    }

    public CloudDownloadRequest setRequestID( int iSessionID )
    {
        this.downloadService.setSessionID(iSessionID);
        return this;
    }

    public CloudDownloadRequest setRequestParam( JSONObject requestParam )
    {
        this.requestParams = requestParam;
        return this;
    }
}
