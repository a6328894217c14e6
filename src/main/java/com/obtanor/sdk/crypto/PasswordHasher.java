/*
 * Gives a 64-character lower-case hex string for any password, the empty one included, and keeps
 * no state between calls.
 */
package com.obtanor.sdk.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Hashes a password before it leaves the device: SHA-256 of its UTF-8 bytes, as lower-case hex.
 */
public final class PasswordHasher {

    private PasswordHasher() {
    }

    public static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first; the 0xF mask undoes sign
                // extension, so byte -1 gives "ff" and never a negative digit.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            // A null password also fails inside the try, so it comes out as this
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
