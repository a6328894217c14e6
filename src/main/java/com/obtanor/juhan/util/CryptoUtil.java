/*
 * Wraps CipherCore for Java strings and for files. A string becomes UTF-8 bytes, goes through the
 * cipher with the given key type, and comes back as a string; null passes through as null.
 * encryptFiles reads each whole file into memory, turns it into a Base64 string, encrypts that
 * like any other text and writes the result to a temporary file.
 */
package com.obtanor.juhan.util;

import android.util.Base64;

import com.obtanor.sdk.crypto.CipherCore;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Encryption of everything the app sends to and receives from its server, and of what it keeps
 * in its preferences. Text in, text out: encrypt and decrypt (and the key-type variants with the
 * same key type) undo each other. Key type 1 is the default, the one CipherCore uses.
 */
public class CryptoUtil {

    public static String encrypt(String text) {
        return encryptWithKeyType(text, CipherCore.DEFAULT_KEY_TYPE);
    }

    public static String decrypt(String text) {
        return decryptWithKeyType(text, CipherCore.DEFAULT_KEY_TYPE);
    }

    public static String encryptWithKeyType(String text, int keyType) {
        if (text == null) {
            return null;
        }
        return new String(CipherCore.encrypt(text.getBytes(StandardCharsets.UTF_8), keyType), StandardCharsets.UTF_8);
    }

    public static String decryptWithKeyType(String text, int keyType) {
        if (text == null) {
            return null;
        }
        return new String(CipherCore.decrypt(text.getBytes(StandardCharsets.UTF_8), keyType), StandardCharsets.UTF_8);
    }

    /**
     * Encrypted copies of the files for upload, in the temporary folder, each named after its
     * original. A copy holds encrypt(Base64 of the file's bytes) as UTF-8 text; the server takes
     * it back with decrypt and a Base64 decode.
     */
    public static List<File> encryptFiles(List<File> files) {
        List<File> encrypted = new ArrayList<>();
        try {
            for (File file : files) {
                // NO_WRAP keeps the Base64 on one line of printable ASCII, so every character
                // falls in the cipher's shifted ASCII range and the copy is ASCII too.
                String content = encrypt(Base64.encodeToString(readBytes(file), Base64.NO_WRAP));
                // The temp name is "enc", then a generated part, then "_" and the original name.
                // The copy is not deleted here.
                File copy = File.createTempFile("enc", "_" + file.getName());
                try (OutputStream out = new FileOutputStream(copy)) {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }
                encrypted.add(copy);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return encrypted;
    }

    private static byte[] readBytes(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int len;
            // Reads in 8 KB chunks until end of stream, so the whole file ends up in memory.
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
        }
        return bytes.toByteArray();
    }
}
