package com.solvodor.videocodec.api;

public class DecoderPar
{
    /**
     * getValue() supplies the integer code for each format, 0 for H264 and 1 for H265; changing
     * these numbers changes what the codes mean.
     */
    public enum CodecFormat {
        H264(0),
        H265(1);

        private int value = 0;
        CodecFormat(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public boolean auto_remove_frame;
    public int reserved;
    private int streamType;

    public String url;
    private int mPictureFormat = 0;
    // the format of the encoded stream (h264?  h265?)
    public CodecFormat codecFormat = CodecFormat.H264;
    //Stream encoded width
    public int width_pix = 1024;
    //Stream encoded height
    public int height_pix = 1024;
    //number of cache
    public int bufNum = 10;

    /**
     * Defaults are used as they stand unless the caller overrides them before initDecoder.
     */
    public boolean hardDecode = true;
}
