/*
 * Holds the outcome of one request for a callback. Response.success carries the converted body and
 * Response.error carries the throwable, each with the OkHttp reply when one arrived. These
 * factories set exactly one of body and exception.
 */
package com.obtanor.sdk.xhttp.okgo.model;

/**
 * The reply to a request: the converted body and the HTTP status, or the exception that ended it.
 */
public final class Response<T> {
    private final T body;
    private final Throwable exception;
    private final okhttp3.Response rawResponse;

    private Response(T body, Throwable exception, okhttp3.Response rawResponse) {
        this.body = body;
        this.exception = exception;
        this.rawResponse = rawResponse;
    }

    public static <T> Response<T> success(T body, okhttp3.Response rawResponse) {
        return new Response<>(body, null, rawResponse);
    }

    public static <T> Response<T> error(Throwable exception, okhttp3.Response rawResponse) {
        return new Response<>(null, exception, rawResponse);
    }

    public T body() {
        return body;
    }

    /** The HTTP status code, -1 when no reply arrived. */
    public int code() {
        // A null raw reply means the call failed before any status arrived, as with error(e, null)
        // after a connection failure.
        return rawResponse == null ? -1 : rawResponse.code();
    }

    /** The HTTP status message, or the exception's message when no reply arrived. */
    public String message() {
        if (rawResponse != null) {
            return rawResponse.message();
        }
        return exception == null ? null : exception.getMessage();
    }

    public Throwable getException() {
        return exception;
    }
}
