package com.peltanix.utils;

/**
 * Reads the firmware version "a.b.c.d" (bytes of the device's version int, high first):
 * a = platform, b = customer, c = model bits, d = build.
 * In c, bits 0-1 give the resolution pair (0 FHD/HD, 1 HD/VGA, 2 FHD/VGA, 3 UHD/VGA) and bit 4 marks
 * PTZ. Without that bit the device type reply alone decides the type (MyCamera.getDevTypeFlag).
 * Example: "10.0.0.1" is platform 10, customer 0, FHD/HD, no PTZ bit.
 */
public class DeviceVersionManager {

    private static final int RES_FHD_HD = 0;
    private static final int RES_HD_VGA = 1;
    private static final int RES_FHD_VGA = 2;
    private static final int RES_UHD_VGA = 3;
    private static final int FLAG_PTZ = 0x10;

    /**
     * -1 means the version did not parse; every is... check is then false, and getPlatform and
     * getCustomer return -1.
     */
    private int platform = -1;
    private int customer = -1;
    private int model = -1;

    public DeviceVersionManager(String fwVersion) {
        if (fwVersion == null) {
            return;
        }
        String[] parts = fwVersion.split("\\.");
        // Exactly four parts are needed; the build part is never parsed.
        if (parts.length != 4) {
            return;
        }
        try {
            platform = Integer.parseInt(parts[0]);
            customer = Integer.parseInt(parts[1]);
            model = Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            // One bad part resets all three, so no half-parsed version remains.
            platform = -1;
            customer = -1;
            model = -1;
        }
    }

    private int getResolution() {
        // Example: model 18 (0x12) gives resolution 2, FHD/VGA, and the PTZ bit is set.
        return model < 0 ? -1 : (model & 0x03);
    }

    public boolean isFHD_HD() {
        return getResolution() == RES_FHD_HD;
    }

    public boolean isHD_VGA() {
        return getResolution() == RES_HD_VGA;
    }

    public boolean isFHD_VGA() {
        return getResolution() == RES_FHD_VGA;
    }

    public boolean isUHD_VGA() {
        return getResolution() == RES_UHD_VGA;
    }

    public boolean isPTZ() {
        return model >= 0 && (model & FLAG_PTZ) != 0;
    }

    public int getPlatform() {
        return platform;
    }

    public int getCustomer() {
        return customer;
    }
}
