/*
 * Makes a GET request: the base class fills in the URL and headers, and generateRequest only sets
 * the method, with no body.
 */
package com.obtanor.sdk.xhttp.okgo.request;

import com.obtanor.sdk.xhttp.okgo.request.base.Request;

/**
 * A GET request.
 */
public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder generateRequest(okhttp3.Request.Builder builder) {
        return builder.get();
    }
}
