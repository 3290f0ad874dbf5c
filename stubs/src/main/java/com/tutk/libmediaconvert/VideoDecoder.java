// Stands in for the camera vendor's SDK (com.tutk.libmediaconvert): the native frame decoder, which is absent here.
package com.tutk.libmediaconvert;

public class VideoDecoder {

    public enum VideoCodec {
        VIDEO_CODEC_H264,
        VIDEO_CODEC_HEVC
    }

    public VideoDecoder() {
    }

    /** No native decoder here, so creation always fails and decode is never reached. */
    public boolean create(VideoCodec codec) {
        return false;
    }

    public boolean decode(byte[] in, int inLen, byte[] out, int[] outWH, int format) {
        return false;
    }

    public void release() {
    }
}
