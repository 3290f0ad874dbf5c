package com.peltanix.utils.request;

/**
 * Same request as HttpBaseRequest over https (TLS as the system sets it up); the listener gets
 * the reply body as a String.
 */
public class HttpsBaseRequest extends HttpBaseRequest {

    public HttpsBaseRequest(RequestListener listener) {
        super(listener);
    }

    @Override
    protected Object toResult(String body) {
        return body;
    }
}
