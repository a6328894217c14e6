package com.obtanor.juhan.sheet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.obtanor.juhan.R;

/**
 * Row inflated from widget_box straight into this layout. Because the layout is attached to this,
 * inflate returns this view, so contentView is the BoxLayout itself.
 */
public class BoxLayout extends LinearLayout {
    private View contentView;

    public BoxLayout(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.widget_box, this);
        bindViews();
    }

    private void bindViews() {
        CardView cardView = contentView.findViewById(R.id.box_card);
        ImageView addButton = contentView.findViewById(R.id.box_add);
        ImageView removeButton = contentView.findViewById(R.id.box_remove);
    }

    public BoxLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        contentView = LayoutInflater.from(context).inflate(R.layout.widget_box, this);
        bindViews();
    }
}
