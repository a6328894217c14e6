/*
 * Holds one static cleanup step that cancels every call on the shared HTTP client's dispatcher.
 */
package com.obtanor.juhan.util;

import com.obtanor.sdk.net.http.HttpClient;

/**
 * Releases what the app holds open for the session when it ends.
 */
public class ResourceCleaner {

    /**
     * Cancels the HTTP calls still queued or running; their callbacks get onError.
     */
    public static void release() {
        HttpClient.getInstance().getOkHttpClient().dispatcher().cancelAll();
    }
}
