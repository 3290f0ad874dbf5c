package com.solvodor.videocodec.codec;

import com.solvodor.videocodec.api.DecoderPar;

public class NativeCodec
{
    static
    {
        // The library must load before any native method below is called. A missing library fails
        // when the class is first used.
        System.loadLibrary("native-decoder");
    }

    /**
     * Returns a native handle. The wrapper treats only values above zero as valid.
     */
    static native long init(DecoderPar p);
    //parameter §1: handle; parameter §2: input frame; parameter §3: length of the input frame;
    //parameter §4：y; parameter §5：u; parameter §6：v;
    static native int getFrame(long handle, byte[] info, int frameLen, byte y[], byte u[], byte v[]);
    static native int decoder(long handle, byte[] info, int frame_len, byte data[], int offset, int pos);
    static native int deinit(long x);
    static native int muxMp4(String video_path[]);
}
