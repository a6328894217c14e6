package com.obtanor.juhan.sheet.widget.listview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.obtanor.juhan.sheet.FormItem;
import com.obtanor.juhan.sheet.widget.SheetViews;
import com.obtanor.juhan.sheet.widget.selector.SelectorAdapter;
import com.obtanor.juhan.sheet.widget.selector.SelectorItem;

import java.util.ArrayList;
import java.util.List;

public class ListViewHelper {
    /**
     * defaultValue is comma-separated, and each part becomes an unselected item. Example: "a,,b"
     * gives "a", "", "b". Trailing empty parts are dropped by split.
     */
    public static SelectorAdapter createAdapter(Context ctx,String defaultValue){
        SelectorAdapter adapter = new SelectorAdapter(ctx, true);
        if (!TextUtils.isEmpty(defaultValue)) {//不为空，设置默认值
            List<SelectorItem> selectorItems = new ArrayList<>();
            String[] tips = defaultValue.split(",");//进行分隔
            for (String tip : tips) {
                selectorItems.add(new SelectorItem(tip, false));//默认都不选中
            }
            adapter.updateItems(selectorItems, false, 0);
        }
        return  adapter;
    }
    public static void attachAdapter(MyListView listView, SelectorAdapter adapter){
        listView.bindAdapter(adapter);
        if (adapter != null) {
            // A click toggles the selection of the clicked item and redraws the list.
            adapter.setSelectListener(new SelectorAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position, List<SelectorItem> selectedItems) {
                    // Indexes the list passed by the adapter's callback, not the adapter's own
                    // items.
                    SelectorItem selectorItem = selectedItems.get(position);
                    selectorItem.setSelect(!selectorItem.isSelect());

                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The tag must be a FormItem. Each choice needs a '.', such as "x.y" giving keys "x" and
     * "y". Without one, refKeys[1] throws ArrayIndexOutOfBoundsException.
     */
    public static  void collectSelectedText(List<View> views, MyListView myListView){
        FormItem formItem = (FormItem) myListView.getTag();
        String[] refers = formItem.getColumns();
        if(refers!=null&&refers.length>0){
            StringBuilder sb=new StringBuilder();
            for (String refer : refers) {
                String[] refKeys=refer.split("\\.");
                View columnView = SheetViews.findViewByKeys(views,formItem.getBoxId(),refKeys[0], refKeys[1]);
                // Views without a tag are skipped, and a tagged view must hold a FormItem.
                if(columnView!=null&&columnView.getTag()!=null){
                    FormItem columnItem = (FormItem) columnView.getTag();
                    String text = columnItem.getEditedValue();
                    if(sb.length()>0){
                        sb.append("|");
                    }
                    sb.append(text);
                }
            }
            // Found values joined with "|" become one new item. Nothing is added when no referenced
            // view was found.
            if(sb.length()>0){
                myListView.addItem(sb.toString());
            }
        }
    }
}
