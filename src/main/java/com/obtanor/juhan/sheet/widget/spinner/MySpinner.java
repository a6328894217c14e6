/*
 * Compound view that inflates widget_spinner into itself and wraps a label and a Spinner whose
 * adapter is built from the SpinnerItem list in itemList. setAdapter stores a list and rebuilds
 * the adapter, the getters cast the spinner's selection back to SpinnerItem, and
 * setSelection(SpinnerItem, ...) turns an item into a position through itemList.indexOf, so items
 * are found by SpinnerItem.equals.
 */
package com.obtanor.juhan.sheet.widget.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtanor.juhan.R;

import java.util.ArrayList;
import java.util.List;

public class MySpinner extends LinearLayout {

    public TextView label;
    public Spinner spinner;
    private Context context;
    /**
     * This is the same list object the adapter reads; setAdapter and setItemList replace the
     * reference rather than copying the list.
     */
    private List<SpinnerItem> itemList = new ArrayList<SpinnerItem>();
    private View rootView;


    public MySpinner(Context context) {
        super(context);
        init(context);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // With this view as root, the layout is attached here and the call returns this view, so
        // rootView is the widget itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_spinner, this);
        label = rootView.findViewById(R.id.label);
        spinner = rootView.findViewById(R.id.text);
    }

    public void clearAdapter() {
        // A null list makes setAdapter install a fresh empty list, so the spinner shows no
        // entries.
        setAdapter(null);
    }

    private ArrayAdapter<SpinnerItem> createAdapter() {
        // Each row shows the item's toString, which is its text.
        ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, itemList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public List<SpinnerItem> getItemList() {
        return itemList;
    }

    public SpinnerItem getSelectedItem() {
        SpinnerItem item = null;
        Object obj = spinner.getSelectedItem();
        if (obj != null) {
            // The cast holds because the only adapter built here is filled from a List of
            // SpinnerItem.
            item = (SpinnerItem) obj;
        }
        return item;
    }

    public int getSelectedPosition() {
        return spinner.getSelectedItemPosition();
    }

    public String getSelectedText() {
        String text = null;
        Object obj = spinner.getSelectedItem();
        if (obj != null) {
            text = ((SpinnerItem) obj).getText();
        }
        return text;
    }

    public void setAdapter(List<SpinnerItem> items) {
        if (items != null) {
            itemList = items;
        } else {
            itemList = new ArrayList<>();
        }
        spinner.setAdapter(createAdapter());
    }

    public void setItemList(List<SpinnerItem> items) {
        // Only the field changes; the adapter already on the spinner keeps the list it was built
        // with.
        itemList = items;
    }

    public void setLabel(CharSequence text) {
        label.setText(text);
    }

    public void setSelection(SpinnerItem item, boolean animate) {
        int pos = -1;
        if (item != null) {
            // The lookup matches on level and text, so an equal copy is found. An item not in the
            // list, or a null item, gives -1, which is passed on unchanged.
            pos = itemList.indexOf(item);
        }
        setSelection(pos, animate);
    }

    public void setSelection(int position, boolean animate) {
        spinner.setSelection(position, animate);
    }
}
