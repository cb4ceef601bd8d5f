/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, exchanging ciphertext as
 * Base64 text. The key is the SHA-256 hash of a key string, and the IV always comes from the
 * stored random salt in UserInfo. So encryptAes and decryptAes only round-trip when both sides use
 * the same key string and salt. The ForUser variants also take the key string from UserInfo.
 */
package com.bramebex.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.bramebex.common.EduApplication;
import com.bramebex.preferences.UserInfo;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptDecryptUtils {

    public static String encryptForUser(String inputString) {
        if (TextUtils.isEmpty(inputString)) {
            return "";
        }
        UserInfo userInfo = UserInfo.getInstance(EduApplication.getContext());
        return encryptAes(inputString, userInfo.getRandomKey());
    }

    public static String encryptAes(String inputString, String key) {
        if (TextUtils.isEmpty(inputString)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, getAesKey(key), getIv());
            // Plain getBytes uses the platform charset. NO_CLOSE encodes like DEFAULT, which
            // breaks output into 76-character lines, so the newlines are removed to give one line.
            inputString = Base64.encodeToString(cipher.doFinal(inputString.getBytes()),
                    Base64.NO_CLOSE);
            if (inputString.contains("\n")) {
                inputString = inputString.replace("\n","");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null key from getAesKey, yields an empty string.
            inputString = "";
        }

        return inputString;
    }

    public static String decryptForUser(String inputString) {
        if (TextUtils.isEmpty(inputString)) {
            return "";
        }
        UserInfo userInfo = UserInfo.getInstance(EduApplication.getContext());
        // Spaces are turned back into '+', a Base64 character that becomes a space if the text
        // passed through URL form decoding.
        inputString = inputString.replace(" ", "+");
        return decryptAes(inputString, userInfo.getRandomKey());
    }

    public static String decryptAes(String inputString, String key) {
        if (TextUtils.isEmpty(inputString)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, getAesKey(key), getIv());
            // On any failure the input is returned unchanged, still in Base64 form.
            inputString = new String(cipher.doFinal(Base64.decode(inputString, Base64.NO_CLOSE)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inputString;
    }

    private static Key getAesKey(String key) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        byte[] SaltByte = null;
        try {
            // A SHA-256 digest is always 32 bytes, so the key is a 256-bit AES key whatever the
            // length of the key string.
            SaltByte = digest.digest(key.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        Key skeySpec = new SecretKeySpec(SaltByte, "AES");

        return skeySpec;
    }

    private static AlgorithmParameterSpec getIv() {
        IvParameterSpec ivParameterSpec = null;
        try {
            // copyOf truncates a longer salt to 16 bytes and pads a shorter one with zero bytes.
            UserInfo userInfo = UserInfo.getInstance(EduApplication.getContext());
            // An AES IV is one 16-byte block; the salt and its suffix are longer.
            ivParameterSpec = new IvParameterSpec(Arrays.copyOf(userInfo.getRandomSalt().getBytes("UTF-8"), 16));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return ivParameterSpec;
    }


}
