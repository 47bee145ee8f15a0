/*
 * Returns the MD5 of the bytes as 32 lowercase hex characters. Any failure, including null input,
 * returns an empty string.
 */
package com.jaltalor.corelib.utils;

import java.security.MessageDigest;

public class DigestUtils {

    /**
     * 十六进制MD5摘要，失败时返回空字符串
     */
    public static String digest(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so byte -1 prints as ff and not as a
                // sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
