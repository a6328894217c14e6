/*
 * The result is the whole body read into memory as one string, or null when the reply has no body,
 * so the value handed on may be null.
 */
package com.obtanor.sdk.net.http.callback;

import com.obtanor.sdk.xhttp.okgo.callback.AbsCallback;

import okhttp3.ResponseBody;

/**
 * Callback whose reply body is the text the server sent (the app's replies are encrypted text,
 * decrypted by the caller).
 */
public abstract class JsonCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
