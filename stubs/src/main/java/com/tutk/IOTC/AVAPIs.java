// Stands in for the camera vendor's SDK (com.tutk.IOTC): the native AV library's static calls.
package com.tutk.IOTC;

public class AVAPIs {

    /** Stand-in version 1.0.0.0, packed a.b.c.d from the high byte down. */
    public static int avGetAVApiVer() {
        return 0x01000000;
    }

    /** There is no native log; the path is ignored. */
    public static int AV_Set_Log_Path(String path, int maxSize) {
        return 0;
    }
}
