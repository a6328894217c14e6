/*
 * Joins two strings around a separator character, and pads a string to a minimum length on either
 * side.
 */
package com.obtanor.sdk.xutil;

/**
 * Small string helpers: joining two values, padding to a length.
 */
public class StringJoiner {

    public static String join(String first, String second, char separator) {
        return first + separator + second;
    }

    /** Pads text with padChar to the given length, on the left or on the right. */
    public static String pad(String text, int length, char padChar, boolean left) {
        StringBuilder padding = new StringBuilder();
        // The loop starts at the text's length, so text that is already long enough gets no
        // padding and is never cut. For example, ("7", 3, '0', left) gives "007".
        for (int i = text.length(); i < length; i++) {
            padding.append(padChar);
        }
        return left ? padding + text : text + padding;
    }
}
