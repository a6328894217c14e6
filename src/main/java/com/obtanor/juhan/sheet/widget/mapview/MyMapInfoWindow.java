/*
 * Inflates an info-window layout into this LinearLayout and exposes a title, three text lines and
 * an image for callers to fill through the setters. Each image and text setter also makes its view
 * visible, so parts never set keep the visibility the layout gives them. setTitle leaves
 * visibility as it is.
 */
package com.obtanor.juhan.sheet.widget.mapview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtanor.juhan.R;

public class MyMapInfoWindow extends LinearLayout  {


    private View rootView;

    public TextView titleView;
    public TextView text1View;
    public TextView text2View;
    public TextView text3View;
    public ImageView imageView;

    public MyMapInfoWindow(Context context) {
        super(context);
        initViews(context);
    }

    public MyMapInfoWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_mapview_infowindow, this);
        titleView=rootView.findViewById(R.id.tv_info_title);
        text1View=rootView.findViewById(R.id.tv_info_text1);
        text2View=rootView.findViewById(R.id.tv_info_text2);
        text3View=rootView.findViewById(R.id.tv_info_text3);
        imageView=rootView.findViewById(R.id.iv_info_image);
    }
    /**
     * setAdjustViewBounds(true) lets the view resize to keep the drawable's aspect ratio.
     */
    public void setImageView(int resId, ImageView.ScaleType scaleType){
        imageView.setVisibility(VISIBLE);
        imageView.setImageResource(resId);
        imageView.setScaleType(scaleType);
        imageView.setAdjustViewBounds(true);
    }
    /**
     * Same as the resource version, but loads the image from a URI.
     */
    public void setImageView(Uri uri , ImageView.ScaleType scaleType){
        imageView.setVisibility(VISIBLE);
        imageView.setImageURI(uri);
        imageView.setScaleType(scaleType);
        imageView.setAdjustViewBounds(true);
    }
    /**
     * textSize goes to TextView.setTextSize, which reads it as scaled pixels (sp), and textColor
     * is a packed color int, not a resource id.
     */
    public void setTextView1(String text,float textSize,int textColor){
        text1View.setVisibility(VISIBLE);
        text1View.setText(text);
        text1View.setTextSize(textSize);
        text1View.setTextColor(textColor);
    }
    public void setTextView2(String text,float textSize,int textColor){
        text2View.setVisibility(VISIBLE);
        text2View.setText(text);
        text2View.setTextSize(textSize);
        text2View.setTextColor(textColor);
    }
    public void setTextView3(String text,float textSize,int textColor){
        text3View.setVisibility(VISIBLE);
        text3View.setText(text);
        text3View.setTextSize(textSize);
        text3View.setTextColor(textColor);
    }
    public void setTitle(String title,float textSize,int textColor){
        titleView.setText(title);
        titleView.setTextSize(textSize);
        titleView.setTextColor(textColor);
    }
}
