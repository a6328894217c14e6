/*
 * Right-hand pane of the type picker. It lists the business types of the single type id given in
 * its arguments. The arguments are set by newInstance and read in onCreate. onCreateView sets up
 * the RecyclerView and loading layout, then refreshData looks the list up in
 * AppSession.getPaperBizTypesByType and shows the empty or content state. The retry button repeats
 * the same lookup.
 */
package com.obtanor.juhan.paper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.sdk.xwidget.loading.LoadingLayout;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PaperTypeFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Public field, so code outside the fragment can reach the loading layout.
     */
    public LoadingLayout loadingLayout;
    private int operateCode;
    private PaperTypeAdapter adapter;
    private Context context;
    private long typeId;
    private List<PaperType> types;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, typeId stays 0; findTypes then returns null and the pane shows its
        // empty state.
        if (getArguments() != null) {
            typeId = getArguments().getLong("type_id");
            operateCode = getArguments().getInt("operate_code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_biztypes, container, false);
        // The context comes from the inflated view and is kept after the first call; the adapter
        // uses it to start screens.
        if (context == null) {
            context = rootView.getContext();
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_right);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off so the list does not pass its scrolling on to a scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.loading_layout);
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        });
        // Load data
        loadingLayout.showLoading();
        refreshData();
        return rootView;
    }

    /**
     * fragType is stored as the operate code, which PaperTypeAdapter reads to pick edit (0) or
     * query (1).
     */
    public static PaperTypeFragment newInstance(long typeId, int fragType) {
        PaperTypeFragment fragment = new PaperTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("type_id", typeId);
        bundle.putInt("operate_code", fragType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Refresh data
     */
    private void refreshData() {
        // The list is taken straight from the AppSession map without a copy, and is rebuilt into a
        // new adapter on every refresh.
        types = findTypes(typeId);
        adapter = new PaperTypeAdapter(context, types, typeId, operateCode);
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        if (adapter == null) {
            loadingLayout.showError();
        } else {
            // A null list (type not found) and an empty list both show the empty state.
            if (types == null || types.size() == 0) {
                loadingLayout.showEmpty();
            } else {
                loadingLayout.showContent();
            }
        }
    }

    /**
     * 根据Id找到对应类型
     * @param typeId 类型Id
     * @return 返回当前类型的bizType
     */
    private List<PaperType> findTypes(long typeId) {
        // Ids of 0 or less are not searched and give null.
        if (typeId > 0) {
            Map<Long, List<PaperType>> bizTypes = AppSession.getPaperBizTypesByType();
            if (bizTypes != null) {
                Iterator<Map.Entry<Long, List<PaperType>>> it = bizTypes.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Long, List<PaperType>> entry = it.next();
                    // The Long key is unboxed because typeId is a primitive, so ids compare by
                    // value; key 7 matches typeId 7.
                    if (entry.getKey() == typeId) {
                        return entry.getValue();
                    }
                }
            }
        }
        return null;
    }
}
