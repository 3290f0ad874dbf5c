/*
 * Turns a string into a hex string by adding a position-dependent offset to each byte, and
 * reverses that. encrypt and decrypt use offset i+127, while the pwd variants use i+qrLength. Byte
 * arithmetic wraps modulo 256, and both directions use the platform default charset.
 */
package com.peltanix.utils;

public class QRUtils {

    public static String encrypt(String pwd){
        byte[] ps = pwd.getBytes();
        byte[] arr = new byte[ps.length];
        for(int i = 0; i < ps.length; i++){
            arr[i] = ps[i];
        }
        for(int i = 0; i < arr.length; i++){
            // Compound assignment casts back to byte, so the sum wraps. For example, 'A' (65) at
            // index 0 becomes 192, stored as -64, which bytesToHex prints as c0.
            arr[i] += i + 127;
        }
        return bytesToHex(arr);
    }

    public static String decrypt(String pwd){
        // Null or empty input makes hexToBytes return null, and the loop below then throws
        // NullPointerException.
        byte[] pastr = hexToBytes(pwd);
        for(int i = 0; i < pastr.length; i++){
            pastr[i] -= i+ 127;
        }
        return new String(pastr);
    }

    public static String pwdEncrypt(String pwd, int qrLength){
        byte[] ps = pwd.getBytes();
        byte[] arr = new byte[ps.length];
        for(int i = 0; i < ps.length; i++){
            arr[i] = ps[i];
        }
        for(int i = 0; i < arr.length; i++){
            arr[i] += i + qrLength;
        }
        return bytesToHex(arr);
    }

    public static String pwdDecrypt(String pwd, int qrLength){
        byte[] pastr = hexToBytes(pwd);
        for(int i = 0; i < pastr.length; i++){
            pastr[i] -= i+ 0 + qrLength;
        }
        return new String(pastr);
    }

    private static String bytesToHex(byte[] bytes) {
        String hex = "";
        String hexByte;
        for (int n = 0; n < bytes.length; n++) {
            // Masking with 0xFF turns a negative byte into 0–255, so toHexString gives one or two
            // digits. One digit is padded to two.
            hexByte = (java.lang.Integer.toHexString(bytes[n] & 0XFF));
            hex = hex + ((hexByte.length() == 1) ? "0" + hexByte : hexByte);
        }
        return hex;
    }

    private static byte[] hexToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        // Uppercasing lets the lowercase output of bytesToHex match the uppercase digit table.
        hex = hex.toUpperCase();
        // With an odd length, the last character is ignored.
        int size = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            int pos = i * 2;
            int a = hexDigitValue(hexChars[pos]);
            int b = hexDigitValue(hexChars[pos + 1]);
            a = (a << 4);
            bytes[i] = (byte) ((a | b));
        }

        return bytes;
    }

    private static byte hexDigitValue(char ch) {
        // A character that is not a hex digit gives -1, which sets all bits when ORed into the
        // byte.
        return (byte) "0123456789ABCDEF".indexOf(ch);
    }

}
