/*
 * Builds the fragment that shows one media item in the preview screen, with an optional caption
 * under it. create() stores the item and the caption in the fragment's arguments. When its view is
 * made, the fragment reads them back, loads the image into a zoomable PhotoView with Glide, and
 * hides the caption view when there is no text.
 */
package com.obtanor.sdk.xwidget.photopicker.preview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.obtanor.sdk.R;
import com.obtanor.sdk.xwidget.photopicker.entity.MediaItem;
import com.obtanor.sdk.xwidget.photoview.widget.PhotoView;

/**
 * Builds the page PreviewActivity shows for one media item.
 */
public class PreviewFragmentFactory {

    private static final String ARG_ITEM = "preview_item";
    private static final String ARG_CAPTION = "preview_caption";

    /**
     * caption is shown under the media; an empty caption shows nothing.
     */
    public static Fragment create(MediaItem item, String caption) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        // Kept in the arguments rather than in fields, because the system restores a fragment's
        // arguments when it recreates the fragment.
        args.putParcelable(ARG_ITEM, item);
        args.putString(ARG_CAPTION, caption);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One zoomable image (a video shows its first frame).
     */
    public static class PreviewFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_photopicker_preview, container, false);
            PhotoView photoView = view.findViewById(R.id.preview_photo);
            TextView captionView = view.findViewById(R.id.preview_caption);

            // getArguments() is only set by create(), so a PreviewFragment made any other way
            // would fail here.
            MediaItem item = getArguments().getParcelable(ARG_ITEM);
            String caption = getArguments().getString(ARG_CAPTION);
            if (item != null) {
                // Loads from getUriOrigin() when it is non-null and from the item's path
                // otherwise.
                DrawableTypeRequest<?> request = item.getUriOrigin() != null
                        ? Glide.with(inflater.getContext()).load(item.getUriOrigin())
                        : Glide.with(inflater.getContext()).load(item.path);
                // No crossfade is used, so the drawable lands in the PhotoView in one step and its
                // setImageDrawable fits it at once. A failed load shows error_image instead.
                request.dontAnimate().error(R.drawable.error_image).into(photoView);
            }
            // Covers a null caption as well as an empty one.
            if (TextUtils.isEmpty(caption)) {
                captionView.setVisibility(View.GONE);
            } else {
                captionView.setText(caption);
            }
            return view;
        }
    }
}
