/*
 * Owns one native decoder handle, where a positive value means live. initDecoder stores the handle
 * from native init, and release calls deinit and zeroes it. getFrame and putData return failure
 * without entering native code while the handle is not positive. Every method is synchronized on
 * the instance.
 */
package com.solvodor.videocodec.codec;

import com.solvodor.videocodec.api.DecoderPar;

public class NativeDecoderWrap
{
    private long handler;

    /**
     * 初始化解码器
     * 不管成功与否，建议都需要调用release()
     */
    public synchronized boolean initDecoder(DecoderPar p)
    {
        // A handle of zero or less counts as failure, and every later call then returns failure.
        handler = NativeCodec.init(p);
        return handler > 0;
    }

    public synchronized int muxMp4(String[] p) {
        // A null or empty path list returns 1 without calling native code.
        if(p == null || p.length == 0){
            return 1;
        }
        return NativeCodec.muxMp4(p);
    }

    /**
     * 释放解码器资源
     */
    public synchronized void release()
    {
        if(handler <= 0)
        {
            return;
        }

        NativeCodec.deinit(handler);
        // Zeroing the handle makes a repeated release a no-op.
        handler = 0;
    }

    /**
     * 获取一帧数据，返回-1则失败
     */
    public synchronized int getFrame(byte[] info, int frameLen, byte[] y, byte[] u, byte[] v)
    {
        int ret = -1;

        if(handler <= 0)
        {
            return ret;
        }

        ret = NativeCodec.getFrame(handler, info, frameLen, y, u, v);

        return ret;
    }

    /**
     * 填数据，返回false则失败
     */
    public synchronized boolean putData(byte[] info, int frameLen, byte[] data, int dataLen, int pos)
    {
        if(handler <= 0)
        {
            return false;
        }

        // Any non-negative native result counts as success.
        int ret = NativeCodec.decoder(handler, info, frameLen, data, dataLen, pos);//ret < 0说明出错了
        return ret >= 0;
    }
}
