// Stands in for the camera vendor's SDK (com.tutk.IOTC): the native P2P library's static calls.
package com.tutk.IOTC;

public class IOTCAPIs {

    /** Stand-in version 1.0.0.0, packed a.b.c.d from the high byte down. */
    public static void IOTC_Get_Version(int[] version) {
        version[0] = 0x01000000;
    }

    /** There is no native log; the path is ignored. */
    public static int IOTC_Set_Log_Path(String path, int maxSize) {
        return 0;
    }
}
