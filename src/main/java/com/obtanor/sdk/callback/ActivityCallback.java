package com.obtanor.sdk.callback;

/**
 * Marks a screen (activity or fragment) that receives the replies of the app's requests.
 */
public interface ActivityCallback {
}
