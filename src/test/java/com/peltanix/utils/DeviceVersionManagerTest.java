/*
 * Checks how DeviceVersionManager reads a four-part dotted version. The first number is the
 * platform and the second the customer, and the string decides which resolution and PTZ flags are
 * set. A null, three-part or non-numeric string sets no flag and gives platform -1.
 */
package com.peltanix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceVersionManagerTest {

    @Test
    public void readsPlatformCustomerResolutionAndPtz() {
        DeviceVersionManager v = new DeviceVersionManager("4.10.19.7");
        assertEquals(4, v.getPlatform());
        assertEquals(10, v.getCustomer());
        assertTrue(v.isUHD_VGA());
        assertFalse(v.isFHD_HD());
        assertTrue(v.isPTZ());

        DeviceVersionManager plain = new DeviceVersionManager("10.0.1.1");
        assertTrue(plain.isHD_VGA());
        assertFalse(plain.isPTZ());
    }

    @Test
    public void aVersionThatDoesNotParseSetsNoFlag() {
        // Three kinds of failure: no string at all, too few parts, and parts that are not numbers.
        for (String bad : new String[] {null, "1.2.3", "a.b.c.d"}) {
            DeviceVersionManager v = new DeviceVersionManager(bad);
            assertFalse(v.isFHD_HD() || v.isHD_VGA() || v.isFHD_VGA() || v.isUHD_VGA() || v.isPTZ());
            assertEquals(-1, v.getPlatform());
        }
    }
}
