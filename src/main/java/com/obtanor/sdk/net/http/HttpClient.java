/*
 * Holds process-wide HTTP state in one eagerly created instance: the OkHttpClient, the common
 * headers and a retry count, each replaceable through its setter. post and get are static and only
 * build request objects. cancelRequests walks the dispatcher of whichever client is held at that
 * moment. runOnUiThread lazily makes one main-thread Handler and reuses it for every later post.
 */
package com.obtanor.sdk.net.http;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.obtanor.sdk.xhttp.okgo.cache.CacheMode;
import com.obtanor.sdk.xhttp.okgo.model.HttpHeaders;
import com.obtanor.sdk.xhttp.okgo.request.GetRequest;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;

import java.io.File;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * The app's HTTP client: one OkHttpClient, headers sent with every request, and the main-thread
 * handler that answers callbacks. Set up once by the application, then used through post / get.
 */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    private Application context;
    /**
     * A default client until setOkHttpClient replaces it; cancelRequests only sees calls made
     * through the client held when it runs.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();
    private HttpHeaders commonHeaders = new HttpHeaders();
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1L;
    /**
     * Zero until setRetryCount is called.
     */
    private int retryCount;
    private Handler delivery;

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
    }

    public void setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    /** How often a request that failed to reach the server is sent again. */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** Headers copied into every request created after this call. */
    public void setCommonHeaders(HttpHeaders headers) {
        commonHeaders = headers;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    /** A POST whose reply body is text. */
    public static PostRequest<String> post(String url) {
        return new PostRequest<>(url);
    }

    /** A GET whose reply body is saved to a file (downloads). */
    public static GetRequest<File> get(String url) {
        return new GetRequest<>(url);
    }

    /** Cancels the queued and running calls whose request carries the given tag. */
    public void cancelRequests(Object tag) {
        // tag.equals below would throw on null, so a null tag cancels nothing.
        if (tag == null) {
            return;
        }
        // Queued calls are checked as well as running ones, so a call still waiting for a free
        // dispatcher slot is stopped before it starts.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /** Runs the action on the main thread: at once when already there, else posted to it. */
    public static void runOnUiThread(Runnable action) {
        // Looper.myLooper() is null on a thread without a looper, and that case also ends up in
        // the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
            return;
        }
        // The lock makes two background threads that race here create one Handler, not two.
        synchronized (INSTANCE) {
            if (INSTANCE.delivery == null) {
                INSTANCE.delivery = new Handler(Looper.getMainLooper());
            }
        }
        INSTANCE.delivery.post(action);
    }
}
