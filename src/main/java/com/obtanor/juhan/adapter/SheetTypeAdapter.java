/*
 * Lists the business types under one sheet type fixed in the constructor. A tap builds a SheetInfo
 * carrying both the sheet type and the tapped business type and hands it to
 * SheetActions.openSheet. When the adapter was created with a TypesActivity as its context, that
 * activity is then finished, so the picker closes after a choice.
 */
package com.obtanor.juhan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.TypesActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.model.bean.SheetInfo;
import com.obtanor.juhan.model.bean.SheetType;
import com.obtanor.juhan.sheet.SheetActions;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.widget.adapter.base.BaseListAdapter;
import com.obtanor.sdk.widget.adapter.base.holder.ListViewHolder;

import java.util.List;

public class SheetTypeAdapter extends BaseListAdapter<SheetType> {

    private Context context;
    /**
     * Sheet type id shared by every row; only the business type differs from row to row.
     */
    private long typeId;
    // 点击条目后是否关闭 TypesActivity
    private boolean shouldFinish = true;

    public SheetTypeAdapter(Context context, List<SheetType> datas, long typeId) {
        super(context, R.layout.layout_item_types_right, datas);
        this.context = context;
        this.typeId = typeId;
    }

    /**
     * Finishes the host only when it is a TypesActivity that isActivityAlive reports alive; other
     * contexts stay open. Exceptions go to NetworkErrors.logException instead of propagating, so
     * the click still completes.
     */
    private void finishIfNeeded() {
        if (shouldFinish) {
            try {
                if (context instanceof TypesActivity) {
                    TypesActivity typesActivity = (TypesActivity) context;
                    if (typesActivity != null
                            && typesActivity.isActivityAlive()) {

                        typesActivity.finish();
                    }
                }
            } catch (Exception e) {
                NetworkErrors.logException(e);
            }
        }
    }

    @Override
    protected void bindView(ListViewHolder holder, final SheetType type, int position) {
        View view = holder.getConvertView();
        TextView tv_typeId = view.findViewById(R.id.tv_bizTypeId);
        TextView tv_typeName = view.findViewById(R.id.tv_bizTypeName);
        if (type != null) {
            // The numeric id is shown as its decimal string.
            tv_typeId.setText(String.valueOf(type.getId()));
            tv_typeName.setText(type.getName());
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For example, with typeId 3 and a tapped type of id 12, the sheet gets type id 3,
                // the name AppSession returns for 3, business type id 12 and that type's name.
                SheetInfo sheet = new SheetInfo();
                sheet.setTypeId(typeId);
                sheet.setTypeName(AppSession.getSheetTypeName(typeId));
                sheet.setBizTypeId(type.getId());
                sheet.setBizTypeName(type.getName());

                SheetActions.openSheet(context, sheet);
                // Runs after openSheet, so the new screen is started before the picker is
                // finished.
                finishIfNeeded();
            }
        });
    }
}
