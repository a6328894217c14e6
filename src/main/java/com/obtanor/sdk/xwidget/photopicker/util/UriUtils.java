/*
 * Turns a stored media path into a Uri the picker's views can load.
 */
package com.obtanor.sdk.xwidget.photopicker.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Turns a picked media path into the Uri the picker's views load it from.
 */
public class UriUtils {

    /**
     * A path that already has a scheme (http, content, file) is parsed as it is; a local file
     * path becomes a file Uri.
     */
    public static Uri getUri(Context context, String path) {
        // Any "://" anywhere in the path counts as a scheme, so a local path containing that text
        // would also be parsed as a Uri.
        if (path.contains("://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }
}
