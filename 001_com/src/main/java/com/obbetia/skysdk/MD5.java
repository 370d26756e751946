/*
 * Computes the MD5 digest of a string and renders it as a 32-character lowercase hex string,
 * returning null only when the MD5 algorithm is unavailable.
 */
package com.obbetia.skysdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * 返回字符串的MD5十六进制摘要
     *
     * @param message
     * @return 摘要字符串，算法不可用时为null
     */
    public static String hexDigest(String message) {
        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 输入的字符串转换成字节数组
            md.update(message.getBytes());
            // 转换并返回结果，也是字节数组，包含16个元素
            byte[] dg = md.digest();
            // 字节数组转换成十六进制字符串返回
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < dg.length; offset++) {
                // Bytes are signed, so negatives are shifted into 0..255 and values below 16 get a
                // leading zero, keeping two digits per byte: -1 becomes 255, "ff", and 10 becomes
                // "0a".
                int outPutNum = dg[offset];
                if (outPutNum < 0)
                    outPutNum += 256;
                if (outPutNum < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(outPutNum));
            }
            digest = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }
}
