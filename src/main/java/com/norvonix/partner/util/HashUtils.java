package com.norvonix.partner.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    public static String hash(String input) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] bytes = digest.digest(input.getBytes());
            StringBuffer sb = new StringBuffer();
            for (byte b : bytes) {
                String hex = Integer.toHexString(b & 0xFF);
                // 单个十六进制位补零
                if (hex.length() == 1) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
