/*
 * Converts between text, uppercase hex strings and raw bytes, with text encoded as UTF-8.
 */
package com.elneren.shixipc.ble;

import java.nio.charset.StandardCharsets;

/**
 * 字符串, 十六进制字符串和字节之间的转换.
 */
public class TypeConversion {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** The UTF-8 bytes of s as hex ("AB" -> "4142"). */
    public static String string2HexString(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        return bytes2HexString(bytes, bytes.length);
    }

    /** "4142" -> {0x41, 0x42}. */
    public static byte[] hexString2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Reads two characters per byte, so an odd-length string drops its last character:
            // "414" gives the single byte 0x41. A non-hex pair throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** The first len bytes as hex. */
    public static String bytes2HexString(byte[] bytes, int len) {
        // len must not exceed bytes.length, or the loop throws ArrayIndexOutOfBoundsException.
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            // Shifting a negative byte copies its sign bit, and & 0xf keeps only the low four bits
            // of the result: (byte) 0xAB becomes -6 after >> 4, then 0xA, so the output is "AB".
            sb.append(HEX[bytes[i] >> 4 & 0xf]).append(HEX[bytes[i] & 0xf]);
        }
        return sb.toString();
    }
}
