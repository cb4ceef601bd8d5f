/*
 * Hashes a string with MD5 and returns lowercase hex, or null if MD5 is unavailable.
 */
package com.bramebex.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes(), 0, message.length());
            // The positive BigInteger drops leading zero digits, so a digest starting 0x0a prints
            // only 31.
            String hash = new BigInteger(1, md.digest()).toString(16);
            while ( hash.length() < 32 ) hash = "0" + hash; // force 32 char string
            return hash;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
