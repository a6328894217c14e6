/*
 * Shows the business types that belong to one parent type id, taken from the map
 * AppSession.getSheetBizTypesByType returns rather than fetched. newInstance stores the id in the
 * arguments, onCreate reads it back, and onCreateView inflates the layout, binds the list and sets
 * its layout manager; the retry button rebinds from the same map.
 */
package com.obtanor.juhan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.adapter.SheetTypeAdapter;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.model.bean.SheetType;
import com.obtanor.sdk.xwidget.loading.LoadingLayout;

import java.util.List;
import java.util.Map;

public class SheetTypeFragment extends Fragment
{
    private long typeId;
    private List<SheetType> types;

    private View            rootView;
    private Context         context;

    public LoadingLayout    loadingLayout;
    private RecyclerView    recyclerView;
    private SheetTypeAdapter adapter;

    /**
     * Passing the id through arguments rather than a constructor lets it survive the fragment
     * being recreated by the system.
     */
    public static SheetTypeFragment newInstance(long typeId) {
        SheetTypeFragment fragment = new SheetTypeFragment();
        Bundle args = new Bundle();
        args.putLong("type_id", typeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments typeId stays 0, which getTypesById answers with null, so the empty
            // page shows.
            typeId = getArguments().getLong("type_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_biztypes, container, false);

        if (this.context == null) {
            this.context = this.rootView.getContext();
        }

        //设置行布局容器
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.rv_right);
        this.loadingLayout = (LoadingLayout) this.rootView.findViewById(R.id.loading_layout);
        this.loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindTypes();
            }
        });
        // The loading page shows only until bindTypes, just below, picks the content, empty or
        // error page.
        this.loadingLayout.showLoading();
        bindTypes();

        //RecyclerView 添加布局管理器
        configureList(this.context, this.recyclerView);
        return this.rootView;
    }

    private void bindTypes() {
        this.types = getTypesById(this.typeId);
        // A new adapter is built on every bind, including each retry, and attached to the list
        // right away.
        this.adapter = new SheetTypeAdapter(this.context, this.types, this.typeId);

        if (this.adapter != null) {
            this.recyclerView.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();
        }
        if (this.adapter == null) {
            this.loadingLayout.showError();
        } else if (this.types == null || this.types.size() == 0) {
            this.loadingLayout.showEmpty();
        } else {
            this.loadingLayout.showContent();
        }
    }

    private List<SheetType> getTypesById(long typeId) {
        // Zero or negative ids, or a null map, give null.
        if (typeId > 0) {
            Map<Long, List<SheetType>> typesMap = AppSession.getSheetBizTypesByType();
            if (typesMap != null) {
                for (Map.Entry<Long, List<SheetType>> entry : typesMap.entrySet()) {
                    // The Long key is unboxed for this comparison, so ids compare by value, not by
                    // object identity.
                    if (entry.getKey() == typeId) {
                        return entry.getValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gives the list a LinearLayoutManager, vertical by default, and turns off nested scrolling.
     */
    public void configureList(Context context, RecyclerView list) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        list.setNestedScrollingEnabled(false);
    }
}
