// Stands in for the camera vendor's SDK (com.tutk.IOTC): the listener the SDK calls back.
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {

    void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean isIFrame);

    void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length,
                                       int type, byte[] sps, boolean isIFrame, int codecId);

    void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
                          int onlineNm, int frameCount, int incompleteFrameCount);

    void receiveSessionInfo(Camera camera, int resultCode);

    void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

    void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);

    void retStartListen(Camera camera, int resultCode, Boolean isRegistered);

    void retStartChannel(Camera camera, int resultCode, int channel);

    void debugSessionInfo(Camera camera, int resultCode);

    void debugChannelInfo(Camera camera, int avChannel, int resultCode);

    void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int dataSize, byte[] data);
}
