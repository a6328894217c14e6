/*
 * Derives one AES-CTR key stream per key type and takes two bytes of it for each UTF-16 character
 * as a shift. The shift is added or subtracted inside that character's range. shift does both
 * directions, chosen by the sign of direction.
 */
package com.obtanor.sdk.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text cipher of the app's protocol. The bytes are UTF-8 text; each character is shifted within
 * its range (printable ASCII, or U+00A0..U+D7FF) by a key stream from AES in counter mode, other
 * characters are kept. So text stays text of the same length, and encrypt and decrypt undo each
 * other on any text, whichever is applied first. The key is derived from the key type; type 1 is
 * the default.
 */
public final class CipherCore {
    public static final int DEFAULT_KEY_TYPE = 1;

    private static final int ASCII_FIRST = 0x20;
    /**
     * 95 characters, U+0020 to U+007E; control characters and DEL are kept as they are.
     */
    private static final int ASCII_SIZE = 0x7F - ASCII_FIRST;
    private static final int WIDE_FIRST = 0xA0;
    /**
     * Covers U+00A0 up to the first surrogate, so surrogate halves and U+E000 and above are never
     * changed and surrogate pairs stay intact.
     */
    private static final int WIDE_SIZE = 0xD800 - WIDE_FIRST;

    private CipherCore() {
    }

    public static byte[] encrypt(byte[] data) {
        return encrypt(data, DEFAULT_KEY_TYPE);
    }

    public static byte[] decrypt(byte[] data) {
        return decrypt(data, DEFAULT_KEY_TYPE);
    }

    public static byte[] encrypt(byte[] data, int keyType) {
        return shift(data, keyType, 1);
    }

    public static byte[] decrypt(byte[] data, int keyType) {
        return shift(data, keyType, -1);
    }

    private static byte[] shift(byte[] data, int keyType, int direction) {
        char[] text = new String(data, StandardCharsets.UTF_8).toCharArray();
        // Two bytes per char. The stream depends only on the key type and the position, so decrypt
        // meets the same shift at index i that encrypt did.
        byte[] stream = keyStream(keyType, text.length * 2);
        for (int i = 0; i < text.length; i++) {
            // The shift k runs from 0 to 65535, far beyond either range's size, so it is reduced
            // with mod.
            int k = ((stream[2 * i] & 0xFF) << 8) | (stream[2 * i + 1] & 0xFF);
            int c = text[i];
            if (c >= ASCII_FIRST && c < ASCII_FIRST + ASCII_SIZE) {
                // For example, 'A' with k = 10: offset 33 + 10 = 43 gives 'K'; decrypt computes 43
                // - 10 = 33, which is 'A' again.
                text[i] = (char) (ASCII_FIRST + mod(c - ASCII_FIRST + direction * k, ASCII_SIZE));
            } else if (c >= WIDE_FIRST && c < WIDE_FIRST + WIDE_SIZE) {
                text[i] = (char) (WIDE_FIRST + mod(c - WIDE_FIRST + direction * k, WIDE_SIZE));
            }
        }
        // The number of chars is unchanged, but the UTF-8 byte count can change: U+00E9 (2 bytes)
        // can land on a 3-byte character.
        return new String(text).getBytes(StandardCharsets.UTF_8);
    }

    private static int mod(int value, int size) {
        // Keeps the result in 0 to size-1 even for negative input: mod(-5, 95) = ((-5) + 95) % 95
        // = 90.
        return ((value % size) + size) % size;
    }

    private static byte[] keyStream(int keyType, int length) {
        try {
            // SHA-256 of a fixed label plus the key type; the first 16 bytes become the AES key
            // and the last 16 the counter start.
            byte[] seed = MessageDigest.getInstance("SHA-256")
                    .digest(("com.obtanor.sdk.crypto.CipherCore/" + keyType).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(seed, 0, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(seed, 16, 32)));
            // Encrypting zeros in CTR mode yields the raw key stream.
            return cipher.doFinal(new byte[length]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
