/*
 * A form field made of a label, a read-only text field and an icon that opens a SelectorDialog
 * over the attached SelectorAdapter when either is tapped. The dialog and this view share one
 * adapter, so rows toggled in the dialog change its items at once. Confirm writes the adapter's
 * selected titles into the field. Cancel re-applies the field's text to the items, which undoes
 * the toggles. setup must supply the hosting FragmentActivity before a tap opens the dialog, and
 * with no adapter a tap does nothing.
 */
package com.obtanor.juhan.sheet.widget.selector;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obtanor.juhan.R;

import java.util.List;

public class MySelector extends LinearLayout {

    private Context context;
    private View rootView;
    private SelectorAdapter adapter;
    private FragmentActivity fragmentActivity;
    public TextView label;
    public EditText textField;
    public ImageView icon;

    public SelectorAdapter getAdapter() {
        return adapter;
    }

    public String getText(){
        return this.textField.getText().toString();
    }

    /**
     * The hint becomes empty for a null adapter and a fixed prompt otherwise, which replaces any
     * hint given to setup, so calling setup after this keeps setup's hint.
     */
    public void setAdapter(SelectorAdapter adapter) {
        this.adapter = adapter;
        if(adapter == null){
            this.textField.setHint("");
        }else{
            this.textField.setHint("请选择");
        }
    }

    public MySelector(Context context) {
        super(context);
        this.init(context);
    }

    public MySelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.widget_selector, this);
        this.label = this.rootView.findViewById(R.id.label);
        this.textField = this.rootView.findViewById(R.id.text);
        this.icon = this.rootView.findViewById(R.id.icon);
        // With focus and cursor off, a tap never raises the keyboard and goes to the click
        // listener instead, so the text changes only from code, such as the confirm handler or
        // SelectorHelper.bind.
        this.textField.setSingleLine(true);
        this.textField.setFocusable(false);
        this.textField.setFocusableInTouchMode(false);
        this.textField.setCursorVisible(false);
        bindClickListeners();
    }

    // Re-applies the selection shown in the text field to the adapter's items
    private void restoreSelection() {
        // Any exception inside, such as one from a null item list, is swallowed and leaves the
        // items as they were.
        try {
            String text = this.textField.getText().toString();
            // An empty field splits into one empty token, not zero tokens, so it reaches the else
            // branch and selects only an item whose title is empty; a text of only commas splits
            // to nothing and clears every item.
            String[] selecteds = text.split(",");
            List<SelectorItem> items = adapter.getItems();
            if (selecteds == null || selecteds.length == 0) {
                for (SelectorItem item : items) {
                    item.setSelect(false);
                }
            } else {
                for (SelectorItem item : items) {
                    // Each non-matching token sets false and a match sets true and stops, so the
                    // final state is true only if some token equals the title: for text "A,B",
                    // item "B" goes false on "A", then true on "B".
                    for (String selected : selecteds) {
                        if (item.getTitle().equals(selected)) {
                            item.setSelect(true);
                            break;
                        } else {
                            item.setSelect(false);
                        }
                    }
                }
            }
            // The same list is handed back; the refresh redraws rows still shown by an open
            // dialog.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    private void bindClickListeners() {
        textField.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    public void setup(FragmentActivity fragmentActivity, CharSequence label, CharSequence hint) {
        this.fragmentActivity = fragmentActivity;

        this.label.setText(label);

        if (!TextUtils.isEmpty(hint)) {
            this.textField.setHint(hint);
        }
    }

    /**
     * A new dialog is built on each tap but reuses this view's adapter, so its items carry the
     * last confirmed or restored state into the next opening.
     */
    private void showDialog() {
        if (adapter == null) {
            return;
        }

        SelectorDialog selector = SelectorDialog.newInstance(fragmentActivity);
        selector.setAdapter(adapter);
        selector.setNegativeButton(context.getResources().getString(R.string.btn_cancel), new SelectorDialog.CancelListener() {
            @Override
            public void onCancelClick(Dialog dialog) {
                restoreSelection();
                dialog.cancel();
            }
        });
        selector.setPositiveButton(context.getResources().getString(R.string.btn_ok), new SelectorDialog.ConfirmListener() {
            @Override
            public void onConfirmClick(Dialog dialog) {
                // For a multi-select adapter this is a comma-joined list such as "A,C", which
                // restoreSelection later splits on commas again.
                String text = adapter == null ? "" : adapter.getSelectedTitles();
                textField.setText(text);
                dialog.dismiss();
            }
        });
        selector.show(fragmentActivity.getSupportFragmentManager(), MySelector.class.getSimpleName());
    }

}
