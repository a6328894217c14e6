/*
 * Resolves the file path behind an image or video Uri. Both public methods share getPath and
 * differ only in the media store DATA column they read.
 */
package com.obtanor.sdk.xwidget.photopicker.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file path behind a media Uri.
 */
public class MediaPathUtils {

    public static String getImagePath(ContentResolver resolver, Uri uri) {
        return getPath(resolver, uri, MediaStore.Images.Media.DATA);
    }

    public static String getVideoPath(ContentResolver resolver, Uri uri) {
        return getPath(resolver, uri, MediaStore.Video.Media.DATA);
    }

    /**
     * A content Uri is looked up in the media store (throwing when it has no such row); a file
     * Uri gives its path; any other Uri, such as a remote one, is kept whole as the path.
     */
    private static String getPath(ContentResolver resolver, Uri uri, String column) {
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Queries just the one column, so the cursor holds a single value per row.
            Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null);
            try {
                if (cursor == null || !cursor.moveToFirst()) {
                    throw new IllegalArgumentException("No media found for " + uri);
                }
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider does not
                // return the column.
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            } finally {
                // The cursor is closed on every exit, including the throw above.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        return uri.toString();
    }
}
