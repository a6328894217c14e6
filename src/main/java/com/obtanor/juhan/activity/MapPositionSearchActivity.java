/*
 * Looks up place suggestions for a typed keyword and returns the coordinates of the chosen one to
 * the calling activity. The text watcher enables the search view only for non-blank input. A click
 * calls search, which shows the loading bar and sends the trimmed keyword to SuggestionSearch.
 * suggestionListener replaces the contents of the suggestions list that backs the adapter. A row
 * click then returns that suggestion's pt under the "LatLng" extra with RESULT_OK, which
 * MapPositionActivity reads for request code 502.
 */
package com.obtanor.juhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.obtanor.juhan.R;
import com.obtanor.juhan.adapter.SuggestionAdapter;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.xutil.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地点页面
 */
public class MapPositionSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ImageView backButton;
    private TextView searchView;

    private EditText keywordInput;

    private ListView resultListView;

    private SuggestionSearch suggestionSearch;
    private SuggestionAdapter suggestionAdapter;
    private List<SuggestionResult.SuggestionInfo> suggestions;

    private ProgressBar loadingBar;

    /**
     * Runs when a suggestion request answers; the bar is hidden first, so it also disappears when
     * the reply is empty.
     */
    private OnGetSuggestionResultListener suggestionListener = new OnGetSuggestionResultListener() {

        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            loadingBar.setVisibility(View.GONE);
            // A null reply or a null suggestion list shows a toast and keeps the previous results
            // and the view state.
            if (res == null || res.getAllSuggestions() == null) {
                showToast("未找到结果", Gravity.BOTTOM);
                return;
            }
            if (suggestions != null) {
                // Old results are replaced, not appended; an empty reply list leaves the view
                // empty.
                suggestions.clear();
                List<SuggestionResult.SuggestionInfo> list = res.getAllSuggestions();
                if (list.size() > 0) {
                    for (SuggestionResult.SuggestionInfo item : list) {
                        suggestions.add(item);
                    }
                }
                suggestionAdapter.notifyDataSetChanged();
                // Re-enables the search view that search disabled before sending the request.
                ViewUtil.setTextViewEnabled(searchView, true);
            }
        }
    };

    private void search() {
        try {
            // Disabled before the check, so with blank input it stays off until the text changes
            // again.
            ViewUtil.setTextViewEnabled(searchView, false);
            String key = keywordInput.getText().toString().trim();
            if (!TextUtils.isEmpty(key)) {
                loadingBar.setVisibility(View.VISIBLE);
                // Sends one request with the fixed city value and the trimmed keyword; the answer
                // arrives through suggestionListener.
                suggestionSearch.requestSuggestion(new SuggestionSearchOption().city("中国").keyword(key));
            } else {
                showToast("请输入地点", Gravity.BOTTOM);
            }
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        keywordInput = (EditText) findViewById(R.id.et_key);
        searchView = (TextView) findViewById(R.id.tv_search);
        resultListView = (ListView) findViewById(R.id.lv_position_search);
        loadingBar = (ProgressBar) findViewById(R.id.pb_position_search);
        // Starts off because the input starts empty.
        ViewUtil.setTextViewEnabled(searchView, false);

        //初始化地址搜索服务
        suggestionSearch = SuggestionSearch.newInstance();

        // The listener is registered before any request can be sent from search.
        suggestionSearch.setOnGetSuggestionResultListener(suggestionListener);
        suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
        suggestionAdapter = new SuggestionAdapter(this, suggestions);

        resultListView.setAdapter(suggestionAdapter);
        //事件绑定
        resultListView.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
        searchView.setOnClickListener(this);
        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString().trim();
                // Whitespace-only text counts as empty and keeps the search view off.
                boolean enable = !TextUtils.isEmpty(key);
                ViewUtil.setTextViewEnabled(searchView, enable);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_search:
                search();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_position_search);
        try {
            initViews();
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (suggestionSearch != null) {
            // Releases the SuggestionSearch instance created in initViews.
            suggestionSearch.destroy();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The highlight is updated even though finish follows right after.
            suggestionAdapter.setSelectedPosition(position);
            suggestionAdapter.notifyDataSetChanged();

            Intent intent = new Intent();
            // pt is the suggestion's coordinate; if it is null, MapPositionActivity leaves its map
            // and list unchanged.
            intent.putExtra("LatLng", suggestions.get(position).pt);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

}
