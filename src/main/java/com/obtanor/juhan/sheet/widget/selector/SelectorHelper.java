/*
 * Static helpers for the selector widget. create builds a SelectorAdapter from a '>'-separated
 * option string and marks the options that match a saved value. bind attaches an adapter to a
 * MySelector and installs the tap handler that toggles items. buildSpinnerItems and
 * createFromViews find two MyEditText fields by "parentName.name" keys taken from each view's
 * FormItem tag and turn their joined text into options.
 */
package com.obtanor.juhan.sheet.widget.selector;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.obtanor.juhan.sheet.FormItem;
import com.obtanor.juhan.sheet.StringSplitter;
import com.obtanor.juhan.sheet.widget.MyEditText;
import com.obtanor.juhan.sheet.widget.spinner.SpinnerItem;
import com.obtanor.sdk.xutil.StringJoiner;

import java.util.ArrayList;
import java.util.List;

public class SelectorHelper {

    /**
     * Type 1 gives a multi-select adapter and any other type a single-select one. An empty pairs
     * string leaves the items null (count 0), and a type other than 0 or 1 gets an empty list.
     */
    public static SelectorAdapter create(Context context, int type, String pairs, String selectedValue){
        // 新建适配器
        SelectorAdapter selectorAdapter = new SelectorAdapter(context, type == 1);
        if(!TextUtils.isEmpty(pairs)){
            String[] arry = StringSplitter.split(pairs, '>');
            if(arry != null && arry.length > 0){
                List<SelectorItem> items = new ArrayList<SelectorItem>();
                // For single-select, startIndex becomes the matching option's index: "A>B>C" with
                // "B" selects B and sets 1, so getSelectedTitles returns "B". With no match it
                // stays 0 and nothing is selected. With duplicate matches all are marked, and the
                // index lands on the last.
                int startIndex = 0;
                // 单选框 原生状态为false
                if(type == 0){
                    for(int i = 0; i < arry.length; i++){
                        SelectorItem tmpItem = new SelectorItem(arry[i], false);
                        if(arry[i].equals(selectedValue)){
                            tmpItem.setSelect(true);
                            startIndex = i;
                        }
                        items.add(tmpItem);
                    }
                }
                // 多选框 判断原生状态
                else if(type == 1){
                    // selectedValue must be non-null here: "A>B>C" with "A,C" selects A and C,
                    // while "" matches only an empty option.
                    String[] selectedArry = selectedValue.split(",");
                    for(String val : arry){
                        SelectorItem tmpItem = new SelectorItem(val, false);
                        for(String selectStr : selectedArry){
                            if(selectStr.equals(val)){
                                tmpItem.setSelect(true);
                                break;
                            }
                        }
                        items.add(tmpItem);
                    }
                }
                selectorAdapter.updateItems(items, false, startIndex);
            }
        }

        return selectorAdapter;
    }

    // 绑定数据到 selector
    public static void bind(MySelector selector, final SelectorAdapter adapter, final int type) {
        // Setting the adapter also switches the field's hint between empty and the prompt.
        selector.setAdapter(adapter);
        if (adapter != null) {
            adapter.setSelectListener(new SelectorAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position, List<SelectorItem> items) {
                    SelectorItem selected = items.get(position);
                    // The tapped item is flipped, not forced on, so in single-select mode tapping
                    // the chosen row leaves nothing selected.
                    selected.setSelect(!selected.isSelect());
                    // 单选框时，只能选一个
                    if(type == 0){
                        for (SelectorItem t : items) {
                            if (t != selected) {
                                t.setSelect(false);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            // A null adapter clears any shown value.
            selector.textField.setText("");
        }

    }

    // 创建新的spinner数据
    public static List<SpinnerItem> buildSpinnerItems(List<View> views, String sourceA, String sourceB) {
        // Returns null when either key is empty, when a field is not found, or when its text is
        // empty after trimming.
        if (TextUtils.isEmpty(sourceA) || TextUtils.isEmpty(sourceB)) {
            return null;
        }

        String valueA = "";
        String valueB = "";
        // Each view's tag must be a FormItem; the loop stops as soon as both values are non-empty.
        // If both keys are equal only valueA is ever filled, so the result is null.
        for (View v : views) {
            if (!(v instanceof MyEditText)) {
                continue;
            }
            MyEditText editText = (MyEditText) v;
            String value = editText.editText.getText().toString().trim();
            FormItem formItem = (FormItem) v.getTag();
            String key = formItem.getParentName() + "." + formItem.getName();
            if (key.equals(sourceA)) {
                valueA = value;
            } else if (key.equals(sourceB)) {
                valueB = value;
            }
            if (!TextUtils.isEmpty(valueA) && !TextUtils.isEmpty(valueB)) {
                break;
            }
        }

        if (TextUtils.isEmpty(valueA) || TextUtils.isEmpty(valueB)) {
            return null;
        }

        String spinnerValues = StringJoiner.join(valueA, valueB, '>');

        if (!TextUtils.isEmpty(spinnerValues)) {
            // The leading '>' gives an empty first option, and the -1 limit keeps empty tokens: if
            // the join gives "X>Y", the options are "", "X", "Y".
            spinnerValues = ">" + spinnerValues;
        }

        String[] options = spinnerValues.split(">", -1);
        if (options == null || options.length <= 0) {
            return null;
        }

        List<SpinnerItem> spinnerItems = new ArrayList<SpinnerItem>();
        for (String option : options) {
            spinnerItems.add(new SpinnerItem(option));
        }

        return spinnerItems;
    }

    // 创建新的选择器数据
    public static SelectorAdapter createFromViews(Context context, List<View> views, String sourceA, String sourceB) {
        // Matches the fields the same way as buildSpinnerItems but builds a single-select adapter
        // with nothing selected unless an option is empty, and adds no leading empty option.
        if (TextUtils.isEmpty(sourceA) || TextUtils.isEmpty(sourceB)) {
            return null;
        }

        String valueA = null;
        String valueB = null;
        for (View v : views) {
            if (!(v instanceof MyEditText)) {
                continue;
            }
            MyEditText editText = (MyEditText) v;
            String value = editText.editText.getText().toString().trim();
            FormItem formItem = (FormItem) v.getTag();
            String key = formItem.getParentName() + "." + formItem.getName();
            if (key.equals(sourceA)) {
                valueA = value;
            } else if (key.equals(sourceB)) {
                valueB = value;
            }
            if (!TextUtils.isEmpty(valueA) && !TextUtils.isEmpty(valueB)) {
                break;
            }
        }

        if (TextUtils.isEmpty(valueA) || TextUtils.isEmpty(valueB)) {
            return null;
        }

        String selectorValues = StringJoiner.join(valueA, valueB, '>');
        return create(context, 0, selectorValues, "");
    }
}
