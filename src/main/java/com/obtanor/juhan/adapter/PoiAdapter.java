/*
 * Lists Baidu map points of interest by name and address, marking one row with a chosen-position
 * icon. selectedPosition starts at 0, so the first item is marked until setSelectedPosition is
 * called. The setter does not redraw anything; rows pick up the new value the next time getView
 * binds them.
 */
package com.obtanor.juhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.obtanor.juhan.R;

import java.util.List;

public class PoiAdapter extends BaseAdapter {

	private Context context;
    private List<PoiInfo> items;
    /**
     * Position of the row that shows the chosen icon; 0 until set.
     */
    private int selectedPosition;

	public PoiAdapter(Context context, List<PoiInfo> items){
		this.context = context;
        this.items = items;
        this.selectedPosition = 0;
	}

    /**
     * 当前选中位置
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PoiHolder holder;
		// A new row is inflated only when no recycled view is supplied; the holder kept in the tag
		// saves the view lookups on reuse.
		if(convertView == null){
			holder = new PoiHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.layout_item_map_poi, null, false);
			
			holder.nameView = convertView.findViewById(R.id.tv_poi_name);
			holder.addressView = convertView.findViewById(R.id.tv_poi_address);
			holder.checkView = convertView.findViewById(R.id.iv_current_position);
			convertView.setTag(holder);
		}else{
			holder = (PoiHolder)convertView.getTag();
		}

		// Name and address come straight from the PoiInfo fields. The icon is set or cleared on
		// every bind, so a recycled row never keeps another position's mark.
		if(items != null && items.size() > 0){
			PoiInfo info = items.get(position);
			holder.nameView.setText(info.name);
			holder.addressView.setText(info.address);

            // 选定指定项
            if(selectedPosition == position) {
                holder.checkView.setImageResource(R.drawable.ic_position_choose);
            }else {// 清空
                holder.checkView.setImageDrawable(null);
            }
		}
		
		return convertView;
	}
	
	private static class PoiHolder {
		private TextView nameView;
		private TextView addressView;
		private ImageView checkView;
	}
}
