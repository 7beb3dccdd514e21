/*
 * Hashes a string with MD5 into a 32-character lowercase hex string, turning each of the 16 digest
 * bytes into two hex digits.
 */
package com.elnoro.zhuawawa.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String  md5(String str){
        try{
            MessageDigest instance = MessageDigest.getInstance("md5");
            byte[] digest = instance.digest(str.getBytes());
            StringBuffer sb = new  StringBuffer();
                for (byte b : digest){
                    // Masking with 0xff makes byte -1 read as 255, giving "ff"; byte 10 gives "a",
                    // which is padded below to "0a".
                    int i = b & 0xff;
                    String hexString = Integer.toHexString(i);
                    if(hexString.length() == 1) {
                        sb.append("0");//不足两位补0
                    }
                    sb.append(hexString);
                }

            String result = sb.toString();
            result = result.toLowerCase();
            return result;
        }catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        return "";
    }
}
