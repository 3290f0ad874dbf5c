/*
 * Callback that receives the raw verification response, its request tag and the UID that was
 * checked.
 */
package com.peltanix.utils;

/**
 * UID校验结果回调
 */
public interface UIDAuthListener {

    void onResponse(Object obj, int requestTag,String UID);

}
