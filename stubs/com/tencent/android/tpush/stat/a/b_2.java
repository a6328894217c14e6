// Stand-in for the XG push statistics byte cipher (not served): RC4 with a fixed key, so b undoes a.
package com.tencent.android.tpush.stat.a;

import java.nio.charset.Charset;

public class b_2 {
    private static final byte[] KEY = "tpush.stat".getBytes(Charset.forName("UTF-8"));

    public static byte[] a(byte[] data) {
        return rc4(data);
    }

    public static byte[] b(byte[] data) {
        return rc4(data);
    }

    private static byte[] rc4(byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (KEY[i % KEY.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
