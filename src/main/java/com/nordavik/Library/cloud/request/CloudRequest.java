/*
 * Fluent front end for plain JSON calls. The four factories fix the HTTP method (DELETE, GET, POST
 * or PUT) on a fresh CloudService, and the setters copy server, API path, device UID and session
 * id into it. execute then runs the service on its own executor with the stored JSON as the body.
 * On the main thread, the listener receives the parsed JSONObject with the UID, response code and
 * session id.
 */
package com.nordavik.Library.cloud.request;

import com.nordavik.Library.cloud.callback.ICloudRequestListener;
import com.nordavik.Library.util.ThreadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CloudRequest
{
    private CloudService cloudService;
    /**
     * Kept here instead of in the service, and read only by execute. If none is set, the service
     * still gets an array, and its single null element means no request body.
     */
    private JSONObject requestParams;

    private CloudRequest( ICloudRequestListener listener, String method )
    {
        this.cloudService = new CloudService();
        this.cloudService.setOnResponseListen(listener);
        this.cloudService.setMethod(method);
    }

    public static CloudRequest delete( ICloudRequestListener listener )
    {
        return new CloudRequest(listener,"DELETE");
    }

    public static CloudRequest get( ICloudRequestListener listener )
    {
        return new CloudRequest(listener,"GET");
    }

    public static CloudRequest post( ICloudRequestListener listener )
    {
        return new CloudRequest(listener,"POST");
    }

    public static CloudRequest put( ICloudRequestListener listener )
    {
        return new CloudRequest(listener, "PUT");
    }

    /**
     * Every call creates its own thread pool, which is shut down once the task finishes, and the
     * task may be started only once.
     */
    public CloudRequest execute()
    {
        int MAX_THREAD_COUNT = ThreadUtils.calculateBestThreadCount();

        // For example, a count of 4 gives an 8-thread pool, though only this one task is ever
        // submitted. shutdown lets that task run to completion without waiting for it.
        ExecutorService executor = Executors.newFixedThreadPool(2 * MAX_THREAD_COUNT);
        this.cloudService.executeOnExecutor(executor, new JSONObject[] { requestParams });
        executor.shutdown();
        return this;
    }

    public CloudRequest setCloudAPI( String strCloudAPI )
    {
        this.cloudService.setCloudAPI(strCloudAPI);
        return this;
    }

    public CloudRequest setCloudServer( String strCloudServer )
    {
        this.cloudService.setCloudServer(strCloudServer);
        return this;
    }

    public CloudRequest setDeviceUID( String strUID )
    {
        this.cloudService.setDeviceUID(strUID);
        return this;
    }

    public CloudRequest setRequestID( int iSessionID )
    {
        this.cloudService.setSessionID(iSessionID);
        return this;
    }

    public CloudRequest setRequestParam( JSONObject requestParam )
    {
        this.requestParams = requestParam;
        return this;
    }
}
