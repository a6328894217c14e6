/*
 * Shows a list of sheet types and, beside it, a SheetTypeFragment for the selected type. The types
 * come from AppSession's cached maps. When either map is empty the error view is shown, and its
 * retry reloads through SheetActions, which reports to loadHandler. showTypes builds the list
 * once, attaches the adapter and shows the first fragment. A tap updates the static
 * selectedPosition and swaps the fragment.
 */
package com.obtanor.juhan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import com.obtanor.juhan.R;
import com.obtanor.juhan.adapter.TypeAdapter;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.fragment.SheetTypeFragment;
import com.obtanor.juhan.model.bean.SheetType;
import com.obtanor.juhan.model.bean.ViewType;
import com.obtanor.juhan.sheet.SheetActions;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.xwidget.loading.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * description：选择类型页面
 */
public class TypesActivity extends BaseActivity {

    /**
     * This is static, so it outlives a single activity instance. resetSelection() resets it to 0
     * on destroy unless hasSavedSelection is set.
     */
    public static int selectedPosition = 0;

    /**
     * Built once from AppSession.getSheetTypesById() in the map's iteration order, and reused by
     * later showTypes calls.
     */
    private List<SheetType> sheetTypes;

    private SheetTypeFragment contentFragment;
    private ListView sheetList;
    /**
     * When this is true, showTypes starts from the stored selectedPosition and onDestroy leaves
     * that position unchanged. Otherwise the screen starts at item 0 and the position is reset on
     * destroy.
     */
    private boolean hasSavedSelection = false;
    private TypeAdapter sheetAdapter;

    /**
     * position must be within the list, because get() throws otherwise. A null entry gives type id
     * 0. Each call creates a new fragment that replaces whatever is in the container.
     */
    private void showSheetFragment(int position) {
        if (sheetTypes != null && sheetTypes.size() > 0) {
            SheetType sheetType = sheetTypes.get(position);
            long typeId = 0;
            if (sheetType != null) {
                typeId = sheetType.getId();
            }
            contentFragment = SheetTypeFragment.newInstance(typeId);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (transaction == null) {
                return;
            }
            if (contentFragment != null && !contentFragment.isAdded()) {
                transaction.replace(R.id.frag_container, contentFragment);
            }
            transaction.commit();
        }
    }

    /**
     * Both maps must be non-empty, although only the sheet-types map is used later to build the
     * list.
     */
    private void showTypesIfCached() {
        Map<Long, ViewType> typeMap = AppSession.getSheetTypesById();
        Map<Long, List<SheetType>> bizTypesByType = AppSession.getSheetBizTypesByType();
        if (typeMap == null || typeMap.size() == 0
                || bizTypesByType == null || bizTypesByType.size() == 0) {
            loadingLayout.showError();
        } else {
            showTypes();
        }
    }

    // Result of reloading the sheet types: -1 = failed, 0 = empty, 1 = loaded
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1: {
                    loadingLayout.showError();
                    break;
                }
                case 0: {
                    loadingLayout.showEmpty();
                    break;
                }
                case 1: {
                    showTypes();
                    break;
                }
            }
        }
    };

    private void bindListClick() {
        sheetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The static position is stored before notifyDataSetChanged, so the redraw can
                // pick it up.
                selectedPosition = position;
                sheetAdapter.notifyDataSetChanged();
                showSheetFragment(position);
            }
        });
    }

    private void initViews() {
        setupToolbarById(R.id.toolbar, getString(R.string.act_select_sheet));

        sheetList = findViewById(R.id.rv_left);
        // loadingLayout is assigned here before any show call uses it, and it starts in the
        // loading state.
        loadingLayout = findViewById(R.id.loading_layout);
        loadingLayout.showLoading();
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload's outcome arrives on loadHandler as -1, 0 or 1.
                SheetActions.loadSheetTypesAndBizTypes(loadHandler);
            }
        });
    }

    private void showTypes() {
        try {
            // The list is rebuilt only while it is null, so a later retry reuses the list already
            // built.
            if (sheetTypes == null) {
                Map<Long, ViewType> viewTypeMap = AppSession.getSheetTypesById();
                if (viewTypeMap != null && viewTypeMap.size() > 0) {
                    sheetTypes = new ArrayList<SheetType>();
                    for (Map.Entry<Long, ViewType> entry : viewTypeMap.entrySet()) {
                        sheetTypes.add(new SheetType(entry.getKey(), entry.getValue().getName()));
                    }
                } else {
                    loadingLayout.showError();
                    return;
                }
            }

            if (sheetTypes != null) {
                    // Each call attaches a new adapter and shows the fragment for the start
                    // position.
                    sheetAdapter = new TypeAdapter(this, sheetTypes);
                    sheetList.setAdapter(sheetAdapter);
                    int initialPosition = 0;
                    if (hasSavedSelection) {
                        initialPosition = selectedPosition;
                    }
                    showSheetFragment(initialPosition);
                    loadingLayout.showContent();
            } else {
                loadingLayout.showEmpty();
            }
        } catch (Exception e) {
            // A failure is only logged, so the layout may stay in its previous state.
            NetworkErrors.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_types);
        try {
            initViews();
            bindListClick();
            showTypesIfCached();
        } catch (Exception e) {
            // A setup failure is shown to the user as the exception's text.
            showToast(e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        resetSelection();
        super.onDestroy();
    }

    /**
     * Resets the shared position to 0 and scrolls the list there, ignoring any exception from the
     * list view.
     */
    private void resetSelection() {
        if (!hasSavedSelection) {
            selectedPosition = 0;
            try {
                sheetList.setSelection(selectedPosition);
                sheetList.smoothScrollToPosition(selectedPosition);
            } catch (Exception e) {
            }
        }
    }
}
