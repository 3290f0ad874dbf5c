/*
 * Wraps one lazily created NativeDecoderWrap behind synchronized methods. initDecoder must run
 * first: until then, and after release, putData returns false and getFrame returns -1. Encoded
 * data goes in through putData and decoded planes come out through getFrame into y, u and v. Both
 * calls carry a VideoFrameInfo metadata buffer, or a shared internal one when the caller passes
 * null.
 */
package com.solvodor.videocodec.api;

import com.solvodor.videocodec.codec.NativeDecoderWrap;
import com.solvodor.videocodec.utils.CheckSupportUtils;

public class Decoder
{
    NativeDecoderWrap decoder;
    VideoFrameInfo info;

    /**
     * Sets a static flag in CheckSupportUtils, so it affects every Decoder instance in the
     * process, not just this one.
     */
    public static void offMediaCodec() {
        CheckSupportUtils.openMediacodec = false;
    }

    public static void openMediaCodec() {
        CheckSupportUtils.openMediacodec = true;
    }

    /**
     *
     * 获取一帧数据，返回-1则失败
     */
    public synchronized int getFrame(VideoFrameInfo info, byte[] y, byte[] u, byte[] v)
    {
        //如果是null则使用内部变量
        if(null == info)
        {
            // The internal info is created once and shared with putData, so both calls pass the
            // same 16-byte buffer to native code.
            if(null == this.info)
            {
                this.info = new VideoFrameInfo();
            }
            info = this.info;
        }

        if (null != decoder)
        {
            return decoder.getFrame(info.getData(), info.getDataLength(), y, u, v);
        }

        return -1;
    }

    /**
     * 初始化解码器
     */
    public synchronized boolean initDecoder(DecoderPar p)
    {
        // An existing wrapper is reused, so after release a new one is created here.
        if (null == decoder)
        {
            decoder = new NativeDecoderWrap();
        }

        return decoder.initDecoder(p);
    }

    /**
     *
     * 填数据，返回false则失败,
     */
    public synchronized boolean putData(VideoFrameInfo info, byte[] data, int dataLen, int pos)
    {
        //如果是null则使用内部变量
        if(null == info)
        {
            if(null == this.info)
            {
                this.info = new VideoFrameInfo();
            }
            info = this.info;
        }

        if (null != decoder)
        {
            return decoder.putData(info.getData(), info.getDataLength(), data, dataLen, pos);
        }

        return false;
    }

    /**
     * 释放解码器资源
     */
    public synchronized void release()
    {
        if (null != decoder)
        {
            decoder.release();
            // Dropping the reference makes a second release a no-op and later calls fail until
            // initDecoder runs again.
            decoder = null;
        }
    }
}
