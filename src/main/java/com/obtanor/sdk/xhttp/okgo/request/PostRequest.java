/*
 * Builds a POST body from whatever the caller set before the call is made. upJson, upString and
 * upFile each replace one shared body, so the last of them wins. File parts added by addFileParams
 * take over the whole body as a multipart form whenever any exist. The base Request calls
 * generateRequest when it builds the call, so everything must be set before execute.
 */
package com.obtanor.sdk.xhttp.okgo.request;

import com.obtanor.sdk.xhttp.okgo.request.base.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * A POST request whose body is text (JSON or plain), one file, or files sent as multipart form
 * parts.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Set by the up* methods and ignored whenever fileParts is non-empty.
     */
    private RequestBody requestBody;
    private final List<Part> fileParts = new ArrayList<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(String json) {
        requestBody = RequestBody.create(MEDIA_TYPE_JSON, json);
        return this;
    }

    public PostRequest<T> upString(String text) {
        requestBody = RequestBody.create(MEDIA_TYPE_PLAIN, text);
        return this;
    }

    public PostRequest<T> upFile(File file) {
        requestBody = RequestBody.create(MEDIA_TYPE_STREAM, file);
        return this;
    }

    /** Adds each file as a form part under the given name; the body becomes multipart. */
    public PostRequest<T> addFileParams(String key, List<File> files) {
        // A null key or list adds nothing. Parts are appended, so repeated calls, or the same file
        // given twice, give several parts.
        if (key != null && files != null) {
            for (File file : files) {
                fileParts.add(new Part(key, file));
            }
        }
        return this;
    }

    @Override
    protected okhttp3.Request.Builder generateRequest(okhttp3.Request.Builder builder) {
        RequestBody body = requestBody;
        if (!fileParts.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Part part : fileParts) {
                // Each part is named by the key, carries the file's own name as its filename and
                // is sent as an octet stream.
                multipart.addFormDataPart(part.key, part.file.getName(),
                        RequestBody.create(MEDIA_TYPE_STREAM, part.file));
            }
            body = multipart.build();
        } else if (body == null) {
            // OkHttp's post needs a body, so with nothing set an empty text body is sent.
            body = RequestBody.create(MEDIA_TYPE_PLAIN, "");
        }
        return builder.post(body);
    }

    private static final class Part {
        final String key;
        final File file;

        Part(String key, File file) {
            this.key = key;
            this.file = file;
        }
    }
}
