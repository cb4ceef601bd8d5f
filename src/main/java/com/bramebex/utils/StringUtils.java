/*
 * Small string helpers: a title picked from a gender string, UTF-8 Base64 encoding and decoding,
 * and random alphanumeric tokens.
 */
package com.bramebex.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class StringUtils {

    /**
     * Any value starting with f or F gives "D/O", anything else "S/O"; gender must not be null.
     */
    public static String getParentTitle(String gender){
        return gender.toLowerCase().startsWith("f")?"D/O":"S/O";
    }

    public static String decodeBase64(String encodedString){
        try {
            byte[] data = Base64.decode(encodedString, Base64.DEFAULT);
            String text = new String(data, "UTF-8");
            return text;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedString;
    }

    public static String encodeBase64(String text){
        try {
            byte[] textBytes = text.getBytes("UTF-8");
            // DEFAULT wraps lines and appends a newline, so "hi" encodes to "aGk=" plus a line
            // break.
            return Base64.encodeToString(textBytes, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Draws count characters uniformly from the 62-character list (10 digits plus both letter
     * cases), so nextInt(62) reaches every index; count 0 returns an empty string.
     */
    public static String randomAlphanumeric(int count) {
        String CHAR_LIST =
                "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
        Random random = new Random();

        StringBuilder randStr = new StringBuilder(count);
        for (int i=0; i<count; i++) {
            int number = random.nextInt(62);
            randStr.append(CHAR_LIST.charAt(number));
        }
        return randStr.toString();
    }
}
