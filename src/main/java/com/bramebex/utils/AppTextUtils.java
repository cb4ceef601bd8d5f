/*
 * Number-to-text helpers: formatFloat prints up to two decimals, e.g. 3.456 as "3.46" and 2.0 as
 * "2", and isNumeric tests whether Float.parseFloat accepts the text.
 */
package com.bramebex.utils;

import java.text.DecimalFormat;

public class AppTextUtils {

    public static String formatFloat(float value) {
        String formattedString = "";
        if (value == 0)
            formattedString = "0";
        else {
            DecimalFormat formatter = new DecimalFormat("##.##");
            formattedString = formatter.format(value);
        }
        return formattedString;
    }

    public static boolean isNumeric(String strNum) {
        try {
            Float.parseFloat(strNum);
        } catch (Exception nfe) {
            return false;
        }
        return true;
    }
}
