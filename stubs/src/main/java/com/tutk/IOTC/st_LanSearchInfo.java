// Stands in for the camera vendor's SDK (com.tutk.IOTC): one LAN search result.
package com.tutk.IOTC;

public class st_LanSearchInfo {
    /** The UID's ASCII bytes, no padding. */
    public byte[] UID;
    /** The IP address as ASCII text bytes. */
    public byte[] IP;
    public int port;
}
