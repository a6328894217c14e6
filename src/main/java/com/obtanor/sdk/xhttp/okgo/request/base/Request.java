/*
 * Turns a URL, the headers and a subclass-chosen method and body into an OkHttp call on the shared
 * HttpClient, run either blocking or queued. The queued path posts onStart to the UI thread and
 * retries failed transports. It converts the reply through the callback on the network thread,
 * then posts onSuccess or onError, each followed by onFinish.
 */
package com.obtanor.sdk.xhttp.okgo.request.base;

import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.xhttp.okgo.callback.AbsCallback;
import com.obtanor.sdk.xhttp.okgo.model.HttpHeaders;
import com.obtanor.sdk.xhttp.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * A request to one URL carrying the client's common headers. Run it with execute(): blocking,
 * returning the raw reply, or with a callback, answered on the main thread.
 */
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final HttpHeaders headers = new HttpHeaders();
    /**
     * Read from the client once, at construction; currentRetryCount counts retries over every
     * attempt made by this request object.
     */
    private final int retryCount;
    private int currentRetryCount;

    public Request(String url) {
        this.url = url;
        HttpClient client = HttpClient.getInstance();
        headers.put(client.getCommonHeaders());
        retryCount = client.getRetryCount();
    }

    /** The method and body of the request (GET, POST ...). */
    protected abstract okhttp3.Request.Builder generateRequest(okhttp3.Request.Builder builder);

    private Call newCall() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
        for (String name : headers.names()) {
            // header replaces any earlier value of the same name, so each name is sent once.
            builder.header(name, headers.get(name));
        }
        return HttpClient.getInstance().getOkHttpClient().newCall(generateRequest(builder).build());
    }

    public okhttp3.Response execute() throws IOException {
        return newCall().execute();
    }

    public void execute(final AbsCallback<T> callback) {
        final Request<T, R> request = this;
        HttpClient.runOnUiThread(() -> callback.onStart(request));
        newCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call is never retried. Otherwise the call is cloned and re-queued
                // with this same callback, so retryCount 2 gives at most three attempts before
                // onError.
                if (!call.isCanceled() && currentRetryCount < retryCount) {
                    currentRetryCount++;
                    call.clone().enqueue(this);
                    return;
                }
                deliverError(callback, e, null);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                int code = response.code();
                // Only 404 and 5xx count as failures here; any other status, such as 400 or 302,
                // goes to convertResponse.
                if (code == 404 || code >= 500) {
                    response.close();
                    deliverError(callback, new IOException("HTTP " + code), response);
                    return;
                }
                try {
                    // Conversion reads the body on OkHttp's thread, before the finally block
                    // closes the reply. A throw here becomes an error that keeps the raw reply for
                    // its status.
                    final T body = callback.convertResponse(response);
                    final Response<T> success = Response.success(body, response);
                    HttpClient.runOnUiThread(() -> {
                        callback.onSuccess(success);
                        callback.onFinish();
                    });
                } catch (Throwable t) {
                    deliverError(callback, t, response);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverError(final AbsCallback<T> callback, Throwable t, okhttp3.Response raw) {
        final Response<T> error = Response.error(t, raw);
        HttpClient.runOnUiThread(() -> {
            callback.onError(error);
            callback.onFinish();
        });
    }
}
