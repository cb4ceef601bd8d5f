/*
 * Device and package integrity checks. The app's first signing certificate is hashed through
 * getSHA256 into uppercase hex and compared with four stored values. Other checks read whether
 * developer options are on and ask the RootBeer library whether the device looks rooted. All
 * lookups use the application context from EduApplication.
 */
package com.bramebex.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;

import androidx.annotation.Keep;

import com.bramebex.common.EduApplication;
import com.scottyab.rootbeer.RootBeer;

import java.security.MessageDigest;

@Keep
public class AppSignatureUtils {

    /**
     * Only the first certificate is hashed and returned; with no certificates, or on any
     * exception, the result is an empty string.
     */
    public static String getAppSignature() {
        try {
            PackageInfo info = EduApplication.getContext().getPackageManager().getPackageInfo(EduApplication.getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures1 = info.signatures;
            if (signatures1.length > 0) {
                for (Signature signature : signatures1) {
                    String appSignatureKey = getSHA256(signature.toByteArray());
                    AppLog.log("Signature Key: " + appSignatureKey);
                    return appSignatureKey;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log("Signature Key: " + e);
        }
        return "";
    }

    public static String getSHA256(byte[] signature) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA256");
        } catch (Exception e) {
            e.printStackTrace();
        }
        messageDigest.update(signature);
        return bytesToHex(messageDigest.digest());
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first; masking with 0xFF turns a
     * negative byte such as -1 into 255, giving "FF", while 0x3F gives "3F".
     */
    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static boolean isAppSignatureMatched() {
        String firstSignature = "M0U6MEQ6QjE6QUQ6RTY6N0M6OTg6NUY6OTk6QTM6QTE6M0E6Njk6RkI6Qjg6NjY6MTI6RDc6NzA6MEQ6OUY6MDU6NDE6M0E6N0E6QTk6OEU6RkE6NzY6OTk6QTU6Mzg";
        String secondSignature = "QzI6Q0E6QTI6REQ6NkU6QkQ6QUI6NzE6MjU6OEU6N0Q6OTQ6MDA6N0Q6MEU6M0M6OTI6NkQ6ODg6NDI6MkI6NTg6NUQ6NzM6OTY6MjI6QUM6QUE6OEQ6OEM6MEI6NkU";
        String thirdSignature = "RkE6Qjc6QUY6OTc6NTY6ODM6OUM6QzY6OTk6RUU6RDA6OTg6OTY6NDA6Mzc6QjE6MjE6QTI6MUY6NjE6Nzk6NDM6OEM6OEY6MjU6MkY6QkY6QTA6NDg6QzE6MkM6RDc";
        String fourthSignature = "QzQ6NjM6REY6QjQ6NzE6RkM6NEY6MTA6MTE6QTk6M0E6RDI6MkU6M0U6NEY6NTM6NTQ6RDk6ODE6RTY6MTM6QUI6QTQ6RjY6MzM6N0E6RTM6RDQ6Qjc6RUI6MTk6RUU";
        String appSignature = getAppSignature();
        // Each stored value is Base64-decoded and stripped of colons so it can be compared with
        // the separator-free hex from getAppSignature; any one match returns true.
        return appSignature.equals(StringUtils.decodeBase64(firstSignature).replace(":", "")) ||
                appSignature.equals(StringUtils.decodeBase64(secondSignature).replace(":", "")) ||
                appSignature.equals(StringUtils.decodeBase64(thirdSignature).replace(":", "")) ||
                appSignature.equals(StringUtils.decodeBase64(fourthSignature).replace(":", ""));
    }

    public static boolean isDeveloperModeEnabled() {
        // Reads the global developer-options flag, treating a missing setting as 0, which means
        // off.
        return Settings.Global.getInt(EduApplication.getContext().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
    }

    public static boolean isPhoneRooted() {
        RootBeer rootBeer = new RootBeer(EduApplication.getContext());
        return rootBeer.isRooted();
    }
}
