/*
 * Returns the MD5 digest of a string's default-charset bytes as 32 lowercase hex characters, or
 * null if hashing throws, which includes a null input.
 */
package com.rendara.utils;

import java.security.MessageDigest;

/**
 * MD5加密算法工具类
 */
public class MD5Utils {
    public char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public String str2MD5(String in) {
        MessageDigest mDigest;
        String s = null;

        try {
            mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(in.getBytes());
            byte[] md = mDigest.digest();
            int j = md.length;

            char[] str = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte b = md[i];
                // The byte is sign-extended to int, so the mask after the shift keeps only the
                // high nibble: 0xA5 gives 'a' here and '5' below.
                str[k++] = hexDigits[b >>> 4 & 0xf];  // 高4位
                str[k++] = hexDigits[b & 0xf];  // 低4位
            }

            s = new String(str); // 换后的结果转换为字符串
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }
}
