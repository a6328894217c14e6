/*
 * Binds the business types that belong to one top-level type. What a click does depends on
 * operateCode. Code 0 needs bit 2 and opens an editor for a new paper, then closes the picker
 * activity. Code 1 needs bit 1 and opens the list of existing papers. Any other code does nothing.
 * Both paths take the type name from AppSession by the top-level typeId, and the id, name and
 * rights from the clicked business type.
 */
package com.obtanor.juhan.paper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.model.bean.SheetInfo;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.ui.adapter.recycler.CommonAdapter;
import com.obtanor.sdk.ui.adapter.recycler.holder.CommonViewHolder;
import com.obtanor.sdk.xutil.ToastUtil;

import java.util.List;

public class PaperTypeAdapter extends CommonAdapter<PaperType> {
    /**
     * finishIfNeeded only closes the host when this is true.
     */
    private boolean finishOnSelect = true;
    private long typeId;
    private int operateCode;    //0 编辑档案    1 查询档案
    private Context context;

    public PaperTypeAdapter(Context context, List<PaperType> data, long typeId, int code) {
        super(context, R.layout.layout_item_types_right, data);
        this.context = context;
        this.typeId = typeId;
        this.operateCode = code;
    }

    /**
     * Only a PaperTypeActivity that is still alive is finished; any other host is left open, and
     * exceptions are logged and not thrown.
     */
    private void finishIfNeeded() {
        if (finishOnSelect) {
            try {
                if (context instanceof PaperTypeActivity) {
                    PaperTypeActivity activity = (PaperTypeActivity) context;
                    if (activity != null && activity.isActivityAlive()) {
                        activity.finish();
                    }
                }
            } catch (Exception e) {
                NetworkErrors.logException(e);
            }
        }
    }

    @Override
    protected void convert(final CommonViewHolder holder, final PaperType type, int position) {
        TextView typeIdView = (TextView) holder.getConvertView().findViewById(R.id.tv_bizTypeId);
        TextView typeNameView = (TextView) holder.getConvertView().findViewById(R.id.tv_bizTypeName);
        if (type != null) {
            typeIdView.setText(String.valueOf(type.getId()));
            typeNameView.setText(type.getName());
        }
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operateCode == 0) {
                    //编辑档案
                    if (AppSession.isBitSet(type.getRights(), 2)) {
                        // No paper id is set, unlike when opening from PaperListAdapter, so the
                        // editor receives only the type, business type and rights.
                        SheetInfo working = new SheetInfo();
                        working.setTypeId(typeId);
                        working.setTypeName(AppSession.getPaperTypeName(typeId));
                        working.setBizTypeId(type.getId());
                        working.setBizTypeName(type.getName());
                        working.setPaperRights(type.getRights());
                        PaperHelper.startCommonPaper(context, working);
                        // The picker activity closes after the editor starts; the query branch
                        // below leaves it open.
                        finishIfNeeded();
                    } else {
                        ToastUtil.show(context, "没有编辑档案权限");
                    }
                } else if (operateCode == 1) {//查询档案
                    if (AppSession.isBitSet(type.getRights(), 1)) {
                        PaperInfo selPaper = new PaperInfo();
                        selPaper.setTypeId(typeId);
                        selPaper.setTypeName(AppSession.getPaperTypeName(typeId));
                        selPaper.setBizTypeId(type.getId());
                        selPaper.setBizTypeName(type.getName());
                        selPaper.setRights(type.getRights());
                        // Opens the list of existing papers for this business type, carrying its
                        // rights for later permission checks.
                        PaperHelper.showPaperList(context, selPaper);
                    } else {
                        ToastUtil.show(context, "没有操作权限");
                    }
                }
            }
        });
    }
}
