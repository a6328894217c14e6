/*
 * Extracts one frame of a video file with the media metadata retriever, and releases the retriever
 * afterwards.
 */
package com.obtanor.sdk.xutil;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Frames of video files.
 */
public class VideoUtils {

    /** The frame at (or near) the given time in microseconds, or null. */
    public static Bitmap getThumbnail(String path, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timeUs);
        } finally {
            // Any error from release is swallowed, so it can neither replace the returned frame
            // nor hide an exception from setDataSource or getFrameAtTime.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
