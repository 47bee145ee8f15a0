/*
 * Returns the SHA-1 of the UTF-8 bytes of text as 40 lowercase hex characters. Any failure,
 * including a null text, returns an empty string.
 */
package com.jaltalor.lib.utils.crypto;

import java.security.MessageDigest;

/**
 * 请求签名用的SHA-1十六进制摘要
 */
public class Hasher {

    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The 0xff mask keeps negative bytes from printing sign-extended, so byte -1
                // becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
