/*
 * Callback contract that delivers frame buffers with their codec details, decoded bitmaps, and
 * timestamp, size and frame-rate information.
 */
package com.nordavik.Library.callback;

import android.graphics.Bitmap;

public interface IFrameDataListen {

    void receiveData(byte[] displayBuf, int codecId, int frameNo, byte[] pSPS, boolean isI, int index);

    void receiveBitmap(Bitmap bitmap);

    void receiveImageInfo(long timestamp, int videoWidth, int videoHeight, int videoFPS);
}
