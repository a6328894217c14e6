/*
 * Lists Baidu address suggestions in the POI row layout, showing the suggested keyword as the name
 * and the city joined with the district as the address. One row carries the chosen-position icon.
 * selectedPosition starts at 0, so the first suggestion is marked until the caller moves it.
 */
package com.obtanor.juhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.obtanor.juhan.R;

import java.util.List;

public class SuggestionAdapter extends BaseAdapter {

	private Context context;
    private List<SuggestionResult.SuggestionInfo> suggestions;
    /**
     * Row that shows the chosen icon; 0 until setSelectedPosition changes it.
     */
    private int selectedPosition;

	public SuggestionAdapter(Context context, List<SuggestionResult.SuggestionInfo> items){
		this.context = context;
        this.suggestions = items;
        this.selectedPosition = 0;
	}

    /**
     * 当前选中位置
     */
    public void setSelectedPosition(int position) {
        // Only stores the position; rows show the change the next time getView binds them.
        this.selectedPosition = position;
    }
	
	@Override
	public int getCount() {
		return suggestions == null ? 0 : suggestions.size();
	}

	@Override
	public Object getItem(int position) {
		return suggestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SuggestionHolder holder;
		if(convertView == null){
			holder = new SuggestionHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			// Reuses the POI item layout and its view ids, so both adapters produce identical
			// rows.
			convertView = inflater.inflate(R.layout.layout_item_map_poi, null, false);
			
			holder.nameView = convertView.findViewById(R.id.tv_poi_name);
			holder.addressView = convertView.findViewById(R.id.tv_poi_address);
			holder.checkView = convertView.findViewById(R.id.iv_current_position);
			convertView.setTag(holder);
		}else{
			holder = (SuggestionHolder)convertView.getTag();
		}

		if(suggestions != null && suggestions.size() > 0){
			SuggestionResult.SuggestionInfo info = suggestions.get(position);
			holder.nameView.setText(info.key);
			// City and district are joined with no separator, so a city "A" and a district "B"
			// show as "AB".
			holder.addressView.setText(info.city + info.district);

            // 选定指定项
            if(selectedPosition == position) {
                // The icon is set or cleared on every bind, so only the selected position shows
                // the mark, even on recycled rows.
                holder.checkView.setImageResource(R.drawable.ic_position_choose);
            }else {// 清空
                holder.checkView.setImageDrawable(null);
            }
		}
		
		return convertView;
	}
	
	private static class SuggestionHolder {
		private TextView nameView;
		private TextView addressView;
		private ImageView checkView;
	}
}
