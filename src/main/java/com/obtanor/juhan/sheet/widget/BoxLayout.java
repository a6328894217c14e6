/*
 * Inflates the box layout into this LinearLayout and keeps its add and remove buttons so that
 * setListActions can show, hide and wire them. Both constructors inflate first and then call
 * bindViews, because setListActions uses the buttons that bindViews finds.
 */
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

public class BoxLayout extends LinearLayout {
    private View contentView;
    private ImageView addButton;
    private ImageView removeButton;

    public BoxLayout(Context context) {
        super(context);
        // Inflating with this as the root attaches the layout's views to this LinearLayout and
        // returns this, so contentView is the box itself.
        contentView = LayoutInflater.from(context).inflate(R.layout.widget_box, this);
        bindViews();
    }

    private void bindViews() {
        CardView cardView = contentView.findViewById(R.id.box_card);
        addButton = contentView.findViewById(R.id.box_add);
        removeButton = contentView.findViewById(R.id.box_remove);
    }

    /**
     * A repeated box: shows the add button when add is given and the remove button when remove is
     * given, with these actions.
     */
    public void setListActions(OnClickListener add, OnClickListener remove) {
        // A null action hides its button and also clears its click listener. For example,
        // setListActions(add, null) shows only the add button.
        addButton.setVisibility(add != null ? VISIBLE : GONE);
        addButton.setOnClickListener(add);
        removeButton.setVisibility(remove != null ? VISIBLE : GONE);
        removeButton.setOnClickListener(remove);
    }

    public BoxLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        contentView = LayoutInflater.from(context).inflate(R.layout.widget_box, this);
        bindViews();
    }
}
