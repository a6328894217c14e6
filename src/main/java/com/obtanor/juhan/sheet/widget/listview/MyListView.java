/*
 * Shows a label above a vertical RecyclerView of SelectorItems whose adapter comes from
 * bindAdapter or setAdapter. addItem, called by ListViewHelper.collectSelectedText, appends an
 * unselected item, and the remove button deletes the adapter's selected items. After each change
 * updateTagText rewrites the tag FormItem's edited value. getText returns the same joined titles
 * on demand. The insert button is only exposed as a public field, and no click handler is attached
 * to it here.
 */
package com.obtanor.juhan.sheet.widget.listview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.sheet.FormItem;
import com.obtanor.juhan.sheet.widget.selector.SelectorAdapter;
import com.obtanor.juhan.sheet.widget.selector.SelectorItem;

import java.util.List;

/**
 * A labelled list of SelectorItems with insert and remove buttons. If a tag is set it must be a
 * FormItem, and its edited value mirrors the item titles joined with commas.
 */
public class MyListView extends LinearLayout {

    private Context context;
    private View rootView;
    public TextView label;
    public Button insertButton;
    public RecyclerView recyclerView;
    /**
     * Null until bindAdapter or setAdapter runs; removeSelectedItems, updateTagText, getText and
     * addItem all read it.
     */
    private SelectorAdapter adapter;
    public Button removeButton;

    public MyListView(Context context) {
        super(context);
        initViews(context);
    }


    private void  removeSelectedItems(){
        try {
            List<SelectorItem> selectedItems =adapter.getSelectedItems();
            if(adapter!=null&&selectedItems!=null&& selectedItems.size()>0){
                // Each selected item is removed one by one, then a single notifyDataSetChanged
                // redraws the whole list.
                for (SelectorItem item : selectedItems) {
                    this.adapter.removeItem(item);
                }
                adapter.notifyDataSetChanged();
                // Refresh the tag's edited value after removal so it stays in step with the list.
                updateTagText();
            }
        }catch (Exception e){
        }

    }
    /**
     * Example: items titled "A" and "B" give the edited value "A,B", and no items give "". The adapter must
     * already be set.
     */
    private  void  updateTagText(){
        List<SelectorItem> adapterItems = getAdapter().getItems();
        StringBuilder sb=new StringBuilder();
        if(adapterItems!=null&&adapterItems.size()>0){
            for (SelectorItem item : adapterItems) {
                if(sb.length()>0){
                    sb.append(",");
                }
                sb.append(item.getTitle());
            }
        }
        // Without a tag the joined text is built but not stored anywhere.
        if(this.getTag()!=null){
            ((FormItem)this.getTag()).setEditedValue(sb.toString());
        }

    }


    private void bindRemoveButton(){
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelectedItems();
            }
        });
    }
    public SelectorAdapter getAdapter() {
        return adapter;
    }

    /**
     * Joins titles exactly as updateTagText does, but only returns the text and leaves the tag
     * untouched; an adapter must be set.
     */
    public String getText(){
        List<SelectorItem> items = getAdapter().getItems();
        StringBuilder sb=new StringBuilder();
        if(items!=null&&items.size()>0){
            for (SelectorItem item : items) {
                if(sb.length()>0){
                    sb.append(",");
                }
                sb.append(item.getTitle());
            }
        }
        return sb.toString();
    }
    /**
     * Unlike bindAdapter, this only stores the adapter and does not attach it to the RecyclerView.
     */
    public void setAdapter(SelectorAdapter adapter) {
        this.adapter = adapter;
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflating with this as parent places the layout's views directly under this
        // LinearLayout, so the lookups below find them.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_listview, this);
        label = (TextView) rootView.findViewById(R.id.label);
        insertButton = (Button) rootView.findViewById(R.id.btn_insert);
        removeButton=(Button)rootView.findViewById(R.id.btn_remove);
        // Must follow inflation, because it looks up the RecyclerView inside rootView.
        setupRecyclerView();

        bindRemoveButton();
    }

    private void setupRecyclerView() {
        recyclerView = rootView.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that item changes do not alter its own size, so adapter updates skip
        // a full relayout of the view itself.
        recyclerView.setHasFixedSize(true);

    }

    public void setLabelText(CharSequence text) {

        label.setText(text);
    }


    /*
     * Sets the adapter and attaches it to the list.
     */
    public void bindAdapter(SelectorAdapter adapter) {
        this.adapter = adapter;
        // A null adapter is still stored, but the RecyclerView keeps whatever adapter it already
        // had.
        if (recyclerView != null) {
            if (adapter != null) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    public void addItem(String text){
        // Null or empty text is ignored. A failure while adding, such as no adapter being set yet,
        // is caught and the item is dropped.
        if(!TextUtils.isEmpty(text)){
            try{
                SelectorItem selectorItem=new SelectorItem(text,false);
                adapter.addItem(selectorItem);
                adapter.notifyDataSetChanged();
                updateTagText();
            }catch (Exception ex){

            }
        }
    }

}
