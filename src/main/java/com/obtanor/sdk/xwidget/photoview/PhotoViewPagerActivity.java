/*
 * Pages through a list of images in zoomable PhotoViews. The intent's img_resource_type extra
 * picks the kind of source held under img_resource_data: 0 for drawable resource IDs, 1 for URL
 * strings and 2 for a serializable list of URIs. onCreate reads that list and builds an adapter
 * whose sourceType then decides both how many pages exist and how each page loads its image.
 */
package com.obtanor.sdk.xwidget.photoview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obtanor.sdk.R;
import com.obtanor.sdk.base.BaseActivity;
import com.obtanor.sdk.xwidget.photoview.widget.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewPagerActivity extends BaseActivity {
    public static String extraType = "img_resource_type";
    public static String extraData = "img_resource_data";

    static class PhotoViewPagerAdapter extends PagerAdapter {
        private Context context = null;
        private int sourceType = 0;
        private List<String> urls = null;
        private List<Integer> resIds = null;
        private List<Uri> uris = null;

        /**
         * The three constructors differ only in parameter types and order, which is how the
         * resource, URL and URI lists are told apart. This first one always sets sourceType to 0.
         */
        public PhotoViewPagerAdapter(List<Integer> localIds) {
            sourceType = 0;
            resIds = localIds;
        }

        public PhotoViewPagerAdapter(int type, List<String> remoteUrls) {
            sourceType = type;
            urls = remoteUrls;
        }

        public PhotoViewPagerAdapter(List<Uri> fileUris, int type) {
            sourceType = type;
            uris = fileUris;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // The context is taken from the first container and reused for every later page.
            if (context == null) {
                context = container.getContext();
            }

            PhotoView photoView = new PhotoView(context);
            if (sourceType == 0) {
                photoView.setImageResource(resIds.get(position));
            } else if (sourceType == 1) {
                photoView.setImageUrl(context, urls.get(position));
            } else if (sourceType == 2) {
                photoView.setImageURI(uris.get(position));
            }

            // The object handed back to the pager is the view itself. That is why isViewFromObject
            // compares by identity and destroyItem removes it directly.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // An absent list or an unknown source type yields zero pages, so instantiateItem is
            // never asked for a page it cannot fill.
            if (sourceType == 0) {
                return resIds != null ? resIds.size() : 0;
            } else if (sourceType == 1) {
                return urls != null ? urls.size() : 0;
            } else if (sourceType == 2) {
                return uris != null ? uris.size() : 0;
            }
            return 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview_pager);

        try {
            ViewPager viewPager = findViewById(R.id.iv_photoview_pager);
            int type = getIntent().getIntExtra(extraType, 0);

            // A type other than 0, 1 or 2 leaves the adapter null. Any exception thrown here is
            // shown as a message through BaseActivity's showMessage.
            PhotoViewPagerAdapter adapter = null;
            if (type == 0) {
                ArrayList<Integer> items = getIntent().getIntegerArrayListExtra(extraData);
                adapter = new PhotoViewPagerAdapter(items);
            } else if (type == 1) {
                ArrayList<String> items = getIntent().getStringArrayListExtra(extraData);
                adapter = new PhotoViewPagerAdapter(type, items);
            } else if (type == 2) {
                ArrayList<Uri> items = (ArrayList<Uri>) getIntent().getSerializableExtra(extraData);
                adapter = new PhotoViewPagerAdapter(items, type);
            }
            viewPager.setAdapter(adapter);
        } catch (Exception ex) {
            showMessage(ex.toString());
        }
    }

}
