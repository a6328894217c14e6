/*
 * Checks CryptoUtil round trips: request JSON with a non-ASCII email comes back unchanged through
 * encrypt and decrypt, and each key type of encryptWithKeyType is undone only by its own type.
 */
package com.obtanor.juhan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.model.VerifyCodeRequest;

import org.junit.Test;

public class CryptoUtilTest {

    @Test
    public void requestEncryptedByTheAppDecryptsToItsJson() {
        VerifyCodeRequest request = new VerifyCodeRequest();
        request.setType(1);
        request.setEmail("张三@example.com");
        String json = JSON.toJSONString(request);

        String sent = CryptoUtil.encrypt(json);

        assertNotEquals(json, sent);
        assertEquals(json, CryptoUtil.decrypt(sent));
        assertEquals("张三@example.com", JSON.parseObject(CryptoUtil.decrypt(sent), VerifyCodeRequest.class).getEmail());
    }

    @Test
    public void keyTypesUndoOnlyTheirOwnEncryption() {
        String name = "user01";
        String withType2 = CryptoUtil.encryptWithKeyType(name, 2);

        assertEquals(name, CryptoUtil.decryptWithKeyType(withType2, 2));
        assertNotEquals(name, CryptoUtil.decryptWithKeyType(withType2, 1));
        // Type 1 gives the same output as encrypt for the same input, so plain encrypt uses the
        // type 1 key and gives the same result on each call.
        assertEquals(CryptoUtil.encrypt(name), CryptoUtil.encryptWithKeyType(name, 1));
    }
}
