/*
 * Checks that the EncryptUtils AES helpers round-trip a password and hide its text. It also checks
 * they give identical bytes each time for the same input and null for bytes they did not make.
 * Finally it checks that the library's Utils string helpers round-trip as well.
 */
package com.peltanix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.nordavik.Library.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptUtilsTest {

    @Test
    public void whatIsEncryptedDecryptsBackAndStaysTheSame() {
        byte[] plain = "admin-pass_123".getBytes();
        byte[] sealed = EncryptUtils.EncryptAES(plain);
        assertFalse(new String(sealed).contains("admin-pass"));
        assertArrayEquals(plain, EncryptUtils.DecryptAES(sealed));
        // stored passwords are compared as they are, so the same text must give the same bytes
        assertArrayEquals(sealed, EncryptUtils.EncryptAES(plain));
        assertEquals("admin-pass_123", Utils.toDecrypt(Utils.toEncrypt("admin-pass_123")));
    }

    @Test
    public void bytesNotMadeByEncryptDoNotDecrypt() {
        // Bytes that are not a valid ciphertext give null, not an exception.
        assertNull(EncryptUtils.DecryptAES("not sealed at all".getBytes()));
    }
}
