/*
 * Shows one remote image in a zoomable PhotoView, loaded with Glide from the URL passed under the
 * img_res_url extra. A placeholder shows while the image loads and an error image shows if the
 * load fails. Any exception thrown while setting up the request is caught, so the activity still
 * opens with its layout.
 */
package com.obtanor.sdk.xwidget.photoview;

import android.os.Bundle;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.obtanor.sdk.R;
import com.obtanor.sdk.base.BaseActivity;
import com.obtanor.sdk.xwidget.photoview.widget.PhotoView;

public class PhotoViewGlideActivity extends BaseActivity {
    public static String extraUrl = "img_res_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview_glide);

        try {
            PhotoView photoView = findViewById(R.id.iv_photoview_glide);
            String url = getIntent().getStringExtra(extraUrl);
            DrawableTypeRequest<String> requestBuilder = Glide.with(this)
                    .load(url);
            requestBuilder.placeholder(R.drawable.default_image);
            requestBuilder.error(R.drawable.error_image);
            requestBuilder.into(photoView);
        } catch (Exception ex) {
            ex.toString();
        }
    }

}
