/*
 * Subclasses must supply convertResponse and onSuccess. onStart, onError and onFinish default to
 * doing nothing, so overriding them is optional.
 */
package com.obtanor.sdk.xhttp.okgo.callback;

import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.base.Request;

/**
 * Callback of an asynchronous request. convertResponse runs on the network thread; the other
 * methods run on the main thread: onStart, then onSuccess or onError, then onFinish.
 */
public abstract class AbsCallback<T> {

    /**
     * FileCallback and JsonCallback implement this to turn the raw OkHttp reply into T.
     */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }
}
