/*
 * Builds a request URL from the call type and the payload. The base address is chosen by the
 * type's "app." prefix, and the payload's MD5 is added as lowercase hex. Neither argument may be
 * null.
 */
package com.obtanor.sdk.xutil;

import com.obtanor.sdk.base.AppConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * URL of one server call: the app address for the "app." calls, the service address for the
 * others, with the call's type in t and the MD5 of the payload (the body sent) in s.
 */
public class ApiUrlBuilder {

    public static String buildUrl(String apiType, String payload) {
        String base = apiType.startsWith("app.") ? AppConfig.appUrl : AppConfig.serviceUrl;
        return base + "?t=" + apiType + "&s=" + md5(payload);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first, so the 16-byte digest becomes
                // 32 characters.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
