/*
 * Decodes in two passes. The first reads only the image's dimensions to choose a sample size. The
 * second decodes the reduced bitmap, which is written to the cache folder under a name built from
 * the input name and the configured extension.
 */
package com.obtanor.sdk.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses an image file into the app's cache folder: scaled down by powers of two until its
 * longer side is at most MAX_SIZE pixels, written as PNG for ".png", as JPEG otherwise.
 */
public class ImageCompressor {
    private static final int MAX_SIZE = 1280;
    private static final int QUALITY = 80;

    private final Context context;
    private String extension = ".jpg";

    public ImageCompressor(Context context) {
        this.context = context;
    }

    /** The extension of the files written, with its dot (".jpg", ".png" ...). */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    public File compress(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        // For example, for 4000x3000: 4000 and 2000 exceed 1280 but 1000 fits, so sampleSize is 4
        // and the bitmap is about 1000x750. An undecodable file reports bounds of -1, so the loop
        // does not run.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // decodeFile returns null for data it cannot decode.
        if (bitmap == null) {
            throw new IOException("not an image: " + file);
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // For example, "IMG_1.heic" with ".jpg" gives "compressed_IMG_1.jpg". A name whose only
        // dot comes first keeps its whole name, and inputs with equal base names overwrite each
        // other's output.
        File out = new File(context.getCacheDir(), "compressed_" + (dot > 0 ? name.substring(0, dot) : name) + extension);
        boolean png = ".png".equalsIgnoreCase(extension);
        try (OutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so QUALITY only affects JPEG.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, QUALITY, stream);
        } finally {
            // Frees the pixels even when writing fails.
            bitmap.recycle();
        }
        return out;
    }
}
