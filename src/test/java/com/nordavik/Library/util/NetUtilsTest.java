/*
 * Checks how NetUtils.getAuth maps a scan capabilities string to a number: open 0, WEP 1, WPA-TKIP
 * 2, WPA/WPA2-CCMP 3, and EAP or null 4.
 */
package com.nordavik.Library.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NetUtilsTest {

    @Test
    public void authTypeFollowsTheScanCapabilities() {
        assertEquals(0, NetUtils.getAuth("[ESS]"));
        assertEquals(1, NetUtils.getAuth("[WEP][ESS]"));
        assertEquals(2, NetUtils.getAuth("[WPA-PSK-TKIP][ESS]"));
        assertEquals(3, NetUtils.getAuth("[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]"));
        assertEquals(4, NetUtils.getAuth("[WPA2-EAP-CCMP][ESS]"));
        assertEquals(4, NetUtils.getAuth(null));
    }
}
