/*
 * Reads its ClipOptions from the launching Intent, then decodes and uprights the input image at a
 * bounded size and hands it to ClipImageView, whose frame follows those options. Tapping OK runs
 * clip() and writes a JPEG. On success it puts the same options back as the result. Any failure
 * shows a toast and finishes with the default cancelled result, and a load failure ends the
 * activity inside onCreate. Callers build options with prepare() and launch with startForResult.
 */
package com.obtanor.sdk.xcropper.clip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obtanor.sdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops the image at the input path to a frame of the given aspect ratio (square or round) that
 * the user fits by moving and zooming the image, and writes the crop as a JPEG to the output path.
 * Returns RESULT_OK with the options (ClipOptions.from(data).getOutputPath()); cancelling returns
 * RESULT_CANCELED.
 */
public class ClipImageActivity extends AppCompatActivity implements View.OnClickListener {

    /** Longest side the input is decoded to. */
    private static final int MAX_DECODE_SIZE = 2048;

    private ClipImageView clipImageView;
    private ClipOptions options;

    /**
     * Starting point for a caller: chain the setters on the returned options, then call
     * startForResult.
     */
    public static ClipOptions prepare() {
        return new ClipOptions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        // The result Intent is built from these same options, so the caller reads back exactly the
        // outputPath it asked for.
        options = ClipOptions.from(getIntent());

        clipImageView = findViewById(R.id.clip_image_view);
        // Set here because setClipFrame has to run before layout, and layout only happens after
        // onCreate returns.
        clipImageView.setClipFrame(options.aspectX, options.aspectY, options.circleCrop);
        findViewById(R.id.btn_clip_cancel).setOnClickListener(this);
        findViewById(R.id.btn_clip_ok).setOnClickListener(this);

        // A file that cannot be read or is not an image ends the activity here, with no result
        // set.
        Bitmap bitmap = decode(options.inputPath);
        if (bitmap == null) {
            Toast.makeText(this, R.string.clip_load_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        clipImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_clip_cancel) {
            finish();
        } else if (v.getId() == R.id.btn_clip_ok) {
            Bitmap clipped = clipImageView.clip();
            // save runs only when clip produced a bitmap; if either step fails, the default
            // RESULT_CANCELED stays.
            if (clipped != null && save(clipped, options.outputPath)) {
                Intent data = new Intent();
                options.putInto(data);
                setResult(Activity.RESULT_OK, data);
            } else {
                Toast.makeText(this, R.string.clip_save_failed, Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    /**
     * Decodes the file scaled down to at most MAX_DECODE_SIZE a side, turned upright as its EXIF
     * orientation says; null when it is not an image.
     */
    private static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first pass reads only the size and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // Non-positive bounds mean BitmapFactory could not read the file as an image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        // Doubles the sample size until the longest side fits, using integer division. For
        // example, with 5000x3000 the longest side is 5000 at 1, then 2500 at 2, then 1250 at 4,
        // so the bitmap decodes at about 1250x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > MAX_DECODE_SIZE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            // Orientation is read from the file, because BitmapFactory keeps the stored pixel
            // layout whatever the EXIF tag says.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and other orientations match none of these branches and stay at 0 degrees.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            // No EXIF data: keep the bitmap as decoded.
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Width and height swap for 90 and 270 degrees, and the true flag filters the rotated
            // pixels.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    private static boolean save(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // If making the folder fails, opening the stream throws and save returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90; a false from compress also counts as failure.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    // Closed in finally on every path, and a failing close is ignored, so the
                    // value already returned stands.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * What to crop and where to write it. Travels as Intent extras to ClipImageActivity and back
     * in its result.
     */
    public static class ClipOptions {
        private static final String EXTRA_ASPECT_X = "clip_aspect_x";
        private static final String EXTRA_ASPECT_Y = "clip_aspect_y";
        private static final String EXTRA_CIRCLE_CROP = "clip_circle_crop";
        private static final String EXTRA_INPUT_PATH = "clip_input_path";
        private static final String EXTRA_OUTPUT_PATH = "clip_output_path";

        /**
         * These defaults match the fallbacks in from(), so options sent without an aspect act as
         * 1:1.
         */
        private int aspectX = 1;
        private int aspectY = 1;
        private boolean circleCrop;
        private String inputPath;
        private String outputPath;

        public ClipOptions aspectX(int aspectX) {
            this.aspectX = aspectX;
            return this;
        }

        public ClipOptions aspectY(int aspectY) {
            this.aspectY = aspectY;
            return this;
        }

        public ClipOptions circleCrop(boolean circleCrop) {
            this.circleCrop = circleCrop;
            return this;
        }

        public ClipOptions inputPath(String inputPath) {
            this.inputPath = inputPath;
            return this;
        }

        public ClipOptions outputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public String getOutputPath() {
            return outputPath;
        }

        /**
         * The extras are written now, so changes made to these options after this call do not
         * reach the started activity.
         */
        public void startForResult(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ClipImageActivity.class);
            putInto(intent);
            activity.startActivityForResult(intent, requestCode);
        }

        /**
         * The caller also uses this on the result Intent to read outputPath back; missing extras
         * give 1:1, no circle and null paths.
         */
        public static ClipOptions from(Intent intent) {
            ClipOptions options = new ClipOptions();
            options.aspectX = intent.getIntExtra(EXTRA_ASPECT_X, 1);
            options.aspectY = intent.getIntExtra(EXTRA_ASPECT_Y, 1);
            options.circleCrop = intent.getBooleanExtra(EXTRA_CIRCLE_CROP, false);
            options.inputPath = intent.getStringExtra(EXTRA_INPUT_PATH);
            options.outputPath = intent.getStringExtra(EXTRA_OUTPUT_PATH);
            return options;
        }

        /**
         * Private to the nested class but still callable from ClipImageActivity; it writes all
         * five fields so that from() rebuilds an equal set.
         */
        private void putInto(Intent intent) {
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            intent.putExtra(EXTRA_CIRCLE_CROP, circleCrop);
            intent.putExtra(EXTRA_INPUT_PATH, inputPath);
            intent.putExtra(EXTRA_OUTPUT_PATH, outputPath);
        }
    }
}
