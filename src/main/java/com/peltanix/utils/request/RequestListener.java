package com.peltanix.utils.request;

/**
 * The result is null when no reply came. With HttpBaseRequest it is also null for a body that is
 * not JSON.
 */
public interface RequestListener {

    /**
     * Called on the UI thread; code is the HTTP status, or -1 when no reply came.
     */
    void onRequestResponse(Object result, int code);
}
