/*
 * Signs call parameters with an MD5 digest and provides a reversible XOR cipher sent as a URL-safe
 * Base64 variant. getSignature sorts the parameters by name and hashes the secret key, the
 * name/value pairs and the timestamp. strCode XORs the text with a key derived from an MD5 hex
 * digest and passes encrypted bytes to base64safe; its decode branch undoes the character swaps
 * itself.
 */
package com.obbetia.webSDK.webservice.base.authorization;

import com.obbetia.webSDK.webservice.RestClient;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * 加密、解密等验证
 */
public class Verify {

    /**
     * 数据签名验证
     * @param secret_key
     * @param params
     * @return
     */
    public static String getSignature(String secret_key,List<RestClient.CallParam> params){
        // Stays empty unless a parameter is named "timestamp"; if that name repeats, the last
        // value wins.
        String timeStamp = "";
        // Sorting by name makes the signature independent of parameter order; a repeated name
        // keeps its last value.
        TreeMap<String,String> treeMap = new TreeMap();
        for (int i = 0; i < params.size(); i++) {
            // A null value throws NullPointerException here.
            treeMap.put(params.get(i).name, params.get(i).value.toString());
            timeStamp = params.get(i).name.equals("timestamp") ? params.get(i).value.toString() : timeStamp;
        }
        // Without a timestamp no signature is built and null is returned.
        if (!timeStamp.equals("")) {
            String original_str = secret_key;
            Iterator iterator = treeMap.keySet().iterator();
            while (iterator.hasNext()) {
                //从treemap中拼接原始验证字符串
                Object key = iterator.next();
                // A pair is appended only when its value is non-empty and the secret key is not
                // "sig". For example, secret "k" with b=2, a=1 and timestamp=9 hashes
                // "ka1b2timestamp99", because the timestamp pair is also sorted in.
                if (!treeMap.get(key).equals("") && !secret_key.equals("sig")) {
                    original_str += key + treeMap.get(key);
                }
            }
            //末尾再拼接时间戳
            original_str += timeStamp;
            //获取MD5签名值
            return DigestUtils.md5Hex(original_str);
        }
        return null;
    }

    /**
     * 加密解密算法
     * @param txt
     * @param isEncoded true 加密，false 解密
     * @param key
     * @return
     */
    public static String strCode(String txt, boolean isEncoded, String key)
    {
        String format_ekey = DigestUtils.md5Hex(key);
        // md5Hex gives 32 hex characters, so the key is always the 18 characters at indexes 7 to
        // 24.
        format_ekey = format_ekey.substring(7, 25);
        int keylen = format_ekey.length();
        StringBuilder tmp = new StringBuilder();
        tmp.append(txt);
        // Decoding reverses the ",", "_" and "." swaps and Base64-decodes. ISO-8859-1 maps each
        // byte to one char, so the getBytes below restores the exact cipher bytes.
        if (!isEncoded)
        {
            //先base64解码
            String decoded = new String(Base64.decodeBase64(tmp.toString().replace(",", "+").replace("_", "/").replace(".", "=")), StandardCharsets.ISO_8859_1);
            tmp.delete(0, tmp.length());
            tmp.append(decoded);
        }

        byte[] t = isEncoded ? tmp.toString().getBytes(StandardCharsets.UTF_8) : tmp.toString().getBytes(StandardCharsets.ISO_8859_1);
        int strLen = t.length;
        int j = 0;

        byte[] ekey = format_ekey.getBytes();

        for (int i = 0; i < strLen; i++)
        {
            // The key repeats cyclically; byte 20, for example, is XORed with key byte 2.
            j = i % keylen;
            // XOR is its own inverse, so this loop both encrypts and decrypts with the same key.
            int r = ekey[j] ^ t[i];
            t[i] = (byte) r;
        }
        if (isEncoded)
            return base64safe(t, true);
        else
            return new String(t, StandardCharsets.UTF_8);
    }

    /**
     * URL安全的base64编码与解码
     * @param str
     * @param isEncoded
     * @return
     */
    public static String base64safe(byte[] str,boolean isEncoded)
    {

        String bigbox = null;
        if (isEncoded)
        {
            bigbox = Base64.encodeBase64String(str);
            // '+', '/' and '=' become ',', '_' and '.', which strCode's decode branch and the else
            // branch below turn back.
            bigbox = bigbox.replace("+", ",");
            bigbox = bigbox.replace("/", "_");
            bigbox = bigbox.replace("=", ".");
        }
        else
        {
            bigbox = new String(str);
            bigbox = bigbox.replace(",", "+");
            bigbox = bigbox.replace("_", "/");
            bigbox = bigbox.replace(".", "=");
            try {
                bigbox = new String(Base64.decodeBase64(bigbox), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                bigbox = null;
            }
        }
        return bigbox;
    }

    /**
     * Round-trips a sample string: encodes with a key, prints the cipher text, then decodes with
     * the same key.
     */
    public static void main(String[] args) {
        String t ="This is an encoded string";
        t = strCode(t,true,"jym");
        System.out.println(t);
        t = strCode(t,false,"jym");
        System.out.println(t);
    }

}
