/*
 * Has the single value NO_CACHE, which HttpClient uses as its default.
 */
package com.obtanor.sdk.xhttp.okgo.cache;

/**
 * How replies are cached. The app asks for none.
 */
public enum CacheMode {
    NO_CACHE
}
