/*
 * Keeps the application context in a static field once init runs, and builds list-style sheet
 * dialogs on top of DialogConfig and DialogUtils. buildSheet fills a config and lets DialogUtils
 * settle its context. It then inflates the sheet with that context and wraps the view in a plain
 * Dialog, which it stores in the config for show() to display.
 */
package com.obtanor.sdk.dialog.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtanor.sdk.R;
import com.obtanor.sdk.dialog.ui.listener.DialogItemListener;
import com.obtanor.sdk.dialog.util.DialogUtils;
import com.obtanor.sdk.xdialog.dialogui.bean.DialogConfig;
import com.obtanor.sdk.xdialog.dialogui.bean.TieBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application context for the dialog helpers.
 */
public class AppContextHolder {
    public static Context appContext;

    public static void init(Context context) {
        // Storing the application context, and not the one passed in, means init does not leave an
        // Activity in this static field.
        appContext = context.getApplicationContext();
    }

    /**
     * Builds a sheet dialog listing the items' titles; show it with DialogConfig.show(). A tap on
     * a row closes the dialog and passes the row's title and position to the listener. An empty
     * title shows no title row.
     */
    public static DialogConfig buildSheet(Context context, List<TieBean> items, CharSequence title, int gravity,
                                          boolean cancelable, boolean outsideTouchable,
                                          final DialogItemListener listener) {
        final DialogConfig config = new DialogConfig();
        config.context = context;
        config.gravity = gravity;
        config.isCancelable = cancelable;
        config.canceledOnTouchOutside = outsideTouchable;
        // Runs before inflation, so the layout and the adapter below use whatever context it
        // leaves in config.context.
        DialogUtils.resolveContext(config);

        View view = LayoutInflater.from(config.context).inflate(R.layout.dialog_sheet, null);
        TextView titleView = view.findViewById(R.id.sheet_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        // The titles are copied once here, so changes made to items after building do not show in
        // the list.
        final List<String> titles = new ArrayList<>();
        for (TieBean item : items) {
            titles.add(item.getTitle());
        }
        ListView listView = view.findViewById(R.id.sheet_list);
        listView.setAdapter(new ArrayAdapter<>(config.context, R.layout.item_dialog_sheet, R.id.sheet_item_text, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // config.dialog is only set further down. A row can only be tapped once the dialog
                // is shown, and by then the field holds the dialog.
                config.dialog.dismiss();
                listener.onItemClick(titles.get(position), position);
            }
        });

        Dialog dialog = new Dialog(config.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        config.dialog = dialog;
        DialogUtils.applyCancelable(config);
        return config;
    }
}
