/*
 * Binds statistics rows: the type name is cut to 18 characters plus "..." when it is longer, and
 * the count is shown followed by "个".
 */
package com.obtanor.juhan.paper;

import android.content.Context;
import android.widget.TextView;

import com.obtanor.juhan.R;
import com.obtanor.sdk.ui.adapter.recycler.CommonAdapter;
import com.obtanor.sdk.ui.adapter.recycler.holder.CommonViewHolder;

import java.util.List;

public class PaperStatisticsAdapter extends CommonAdapter<PaperStatisticsItem> {

    public PaperStatisticsAdapter(Context context, List<PaperStatisticsItem> data) {
        super(context, R.layout.layout_item_paper_statistics,data);
    }
    @Override
    protected void convert(CommonViewHolder holder, PaperStatisticsItem data, int position) {
        // Both text views are looked up on every bind through the holder's root view.
        TextView leftTextView = (TextView) holder.getConvertView().findViewById(R.id.tv_left);
        TextView rightTextView = (TextView) holder.getConvertView().findViewById(R.id.tv_right);
        if (data != null) {
            String topName = data.getTypeName().length() > 18 ? String.format("%s...", data.getTypeName().substring(0, 18)) : data.getTypeName();
            leftTextView.setText(topName);
            // The count is formatted with %d, so 5 is shown as "5 个".
            rightTextView.setText(String.format("%d 个", data.getTypeNumber()));
        }
    }
}
