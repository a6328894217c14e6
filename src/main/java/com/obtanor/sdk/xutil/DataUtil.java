package com.obtanor.sdk.xutil;

import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lenient conversions of any object's string form to numbers using the default-locale
 * NumberFormat. Null or blank input gives 0 and a parse failure gives -1, so a parsed -1 cannot be
 * told apart from a failure.
 */
public final class DataUtil {

    public static int toInt(Object source) {
        if (source == null || TextUtils.isEmpty(source.toString().trim())) {
            // 当源字符串为空或者是空字符串时，不做转换直接返回0
            return 0;
        }
        int n = -1;
        NumberFormat nf = NumberFormat.getInstance();
        try {
            // NumberFormat.parse reads the leading number and ignores trailing text, so "12abc"
            // gives 12. intValue truncates, so "3.9" gives 3.
            Number num = nf.parse(source.toString().trim());
            n = num.intValue();
        } catch (Exception e) {
            return -1;
        }
        return n;
    }

    public static long toLong(Object source) {
        if (source == null || TextUtils.isEmpty(source.toString().trim())) {
            return 0;
        }
        long n = -1;
        NumberFormat nf = NumberFormat.getInstance();
        try {
            Number num = nf.parse(source.toString().trim());
            n = num.longValue();
        } catch (Exception e) {
            return -1;
        }
        return n;
    }

    public static double toDouble(Object source, int... digits) {
        if (source == null || TextUtils.isEmpty(source.toString().trim())) {
            return 0;
        }
        double n = -1;
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(digits == null || digits.length != 1 ? 2 : digits[0]);
        try {
            Number num = nf.parse(source.toString().trim());
            n = num.doubleValue();
        } catch (Exception e) {
            return -1;
        }
        return n;
    }

    public static <T> List<T> listOf(final T item) {
        // An anonymous ArrayList subclass holding the single item. The list can still be changed
        // afterwards.
        return new ArrayList<T>() {{
            add(item);
        }};
    }
}
