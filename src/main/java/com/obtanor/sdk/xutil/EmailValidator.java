/*
 * Matches whole strings against fixed patterns; null gives false.
 */
package com.obtanor.sdk.xutil;

import java.util.regex.Pattern;

/**
 * Checks the form of e-mail addresses and mobile numbers.
 */
public class EmailValidator {
    /**
     * Needs a local part, one @, a domain and a final dot followed by at least two letters.
     */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * A 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /** An 11-digit mainland China mobile number. */
    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }
}
