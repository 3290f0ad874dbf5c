/*
 * Carries one encoded video frame: its data bytes, a MIME type string and a flag reporting whether
 * the frame is an I-frame.
 */
package com.peltanix.ui.frame;

public class VideoFrame
{
    public byte[] frmData = null;

    public byte[] frmInfo = null;

    public static final int IPC_FRAME_FLAG_IFRAME = 0x01;

    public String MIME = "video/avc";

    private boolean iFrame = false;
    
    /**
     * The MIME default is always replaced by the mime argument, so a null argument leaves MIME
     * null.
     */
    public VideoFrame(byte[] frmData, byte[] frmInfo, boolean iFrame,String mime)
    {
        this.MIME = mime;
        this.frmData = frmData;
        this.iFrame = iFrame;
    }

    public boolean isIFrame()
    {
        return iFrame;
    }
}
