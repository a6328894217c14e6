package com.obtanor.sdk.xwidget.photoview;

import android.os.Bundle;

import com.bumptech.glide.f;
import com.bumptech.glide.j;
import com.obtanor.sdk.R;
import com.obtanor.sdk.base.BaseActivity;
import com.obtanor.sdk.xwidget.photoview.widget.PhotoView;

/**
 * Shows one image, loaded by URL from the img_res_url extra, in a PhotoView.
 */
public class PhotoViewGlideActivity extends BaseActivity {
    public static String extraUrl = "img_res_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview_glide);

        try {
            PhotoView photoView = findViewById(R.id.iv_photoview_glide);
            String url = getIntent().getStringExtra(extraUrl);
            f requestBuilder = j.a(this)
                    .a(url);
            requestBuilder.b_5(R.drawable.default_image);
            requestBuilder.a_9(R.drawable.error_image);
            requestBuilder.a(photoView);
        } catch (Exception ex) {
            // The exception is dropped without being shown or logged.
            ex.toString();
        }
    }

}
