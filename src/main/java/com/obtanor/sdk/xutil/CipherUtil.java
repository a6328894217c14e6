/*
 * Thin wrappers over CipherCore that convert between String and bytes using the platform default
 * charset.
 */
package com.obtanor.sdk.xutil;

import com.obtanor.sdk.crypto.CipherCore;

public class CipherUtil {

    public static byte[] encrypt(String data) throws Exception {
        return CipherCore.encrypt(data.getBytes());
    }

    public static String decrypt(byte[] data) throws Exception {
        return new String(CipherCore.decrypt(data));
    }

    public static String encryptToString(byte[] data) {
        return new String(CipherCore.encrypt(data));
    }
}
