package com.peltanix.utils;

import com.nordavik.Library.util.L;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for camera passwords and share codes. The mode has no random IV, so the same text always
 * gives the same bytes: stored passwords are sent to the camera and compared as they are.
 */
public class EncryptUtils {

    private static final String TAG = "EncryptUtils";
    /**
     * Changing the mode, the padding or KEY makes stored values unreadable and changes the bytes
     * sent to cameras.
     */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final byte[] KEY = {
            0x60, 0x6A, 0x4e, 0x11, 0x52, 0x7F, 0x0a, 0x02,
            0x3D, 0x49, 0x4a, 0x5F, 0x34, 0x77, 0x74, 0x67
    };

    public static byte[] EncryptAES(byte[] data) {
        return doAES(Cipher.ENCRYPT_MODE, data);
    }

    /**
     * Returns null when data is not something EncryptAES made (QRUtils.decodeBase64 relies on it).
     */
    public static byte[] DecryptAES(byte[] data) {
        return doAES(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] doAES(int mode, byte[] data) {
        // null in gives null out in both directions.
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            // PKCS5 padding rounds up to the next 16-byte block: 10 bytes give 16, and 16 give 32.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            L.i(TAG, "AES mode " + mode + " failed: " + e);
            return null;
        }
    }
}
