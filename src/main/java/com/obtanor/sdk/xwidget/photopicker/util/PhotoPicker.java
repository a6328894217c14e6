/*
 * Holds the application context that the picker's MediaItems use, shared statically.
 */
package com.obtanor.sdk.xwidget.photopicker.util;

import android.content.Context;

/**
 * The application context the picker's MediaItems resolve their paths and Uris with. The picker
 * screens set it when they start.
 */
public class PhotoPicker {

    /**
     * Null until a picker screen sets it, such as TakePhotoActivity in onCreate.
     */
    public static Context appContext;
}
