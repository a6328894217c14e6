/*
 * Shows today's sheet counters and a pie chart with a hand-built legend of sheet counts per
 * category. onCreateView binds the views and styles the chart, asks SheetActions for the category
 * list when AppSession has none, and then lets initLoadingViews start loadData. loadData sends an
 * encrypted JSON request and then decrypts and parses the reply, filling the four counters and the
 * chart. Each outcome goes to the handler as a message code, and the handler switches the loading
 * layout and shows toasts. A category load that succeeds reloads the data so that slices get their
 * names.
 */
package com.obtanor.juhan.fragment.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.obtanor.juhan.R;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.model.MySheetOverviewResponse;
import com.obtanor.juhan.model.MySheetStatisticsRequest;
import com.obtanor.juhan.model.bean.DatabaseData;
import com.obtanor.juhan.model.bean.ViewType;
import com.obtanor.juhan.sheet.SheetActions;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.DataUtil;
import com.obtanor.sdk.xutil.DateUtil;
import com.obtanor.sdk.xutil.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SheetsOverviewFragment extends BaseFragment {
    private TextView todoText;
    private TextView createdText;
    private TextView receivedText;
    private TextView committedText;
    private LinearLayout legendLayout;
    private PieChart pieChart;

    /**
     * Must run after rootView is inflated; setupPieChart also needs lightTypeface, which
     * BaseFragment sets in onCreate.
     */
    private void initViews(){
        todoText = rootView.findViewById(R.id.today_sheet_todo);
        createdText = rootView.findViewById(R.id.today_sheet_create);
        receivedText = rootView.findViewById(R.id.today_sheet_receive);
        committedText = rootView.findViewById(R.id.today_sheet_commit);
        legendLayout = rootView.findViewById(R.id.legendLayout);
        pieChart = rootView.findViewById(R.id.month_sheet_pie);
        setupPieChart();
    }

    /**
     * Asks for categories only when the map is missing or empty; the result comes back to the
     * handler as code 1 or -1.
     */
    private void ensureSheetTypes(){
        Map<Long, ViewType> types = AppSession.getSheetTypesById();
        if (types == null || types.size() == 0)
            SheetActions.loadSheetTypes(handler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_sheets_overview, container, false);
        // Views are bound before initLoadingViews because that call may already start loadData,
        // which writes into them. Any exception is logged, and the partly set up view is still
        // returned.
        try {
            initViews();
            ensureSheetTypes();
            initLoadingViews();
        } catch (Exception ex) {
            NetworkErrors.logException(ex);
        }
        return rootView;
    }

    /**
     * Legend and entry labels are turned off because addLegendItem draws the legend by hand into
     * legendLayout, and an empty no-data text leaves a blank chart until data arrives.
     */
    private void setupPieChart() {
        pieChart.setNoDataText("");
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setDrawCenterText(true);
        pieChart.setCenterTextTypeface(lightTypeface);
        pieChart.setCenterText(ViewUtil.colorText("分类统计", Color.GRAY));
        // Side offsets of 20 leave room for the value labels drawn outside the slices.
        pieChart.setExtraOffsets(20.f, 0.f, 20.f, 0.f);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        // With a hole of 58 and a circle of 61 percent of the radius, a 3 percent translucent ring
        // is left around the hole.
        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.getLegend().setEnabled(false);
        pieChart.setDrawEntryLabels(false);
    }

    /**
     * loginToken must be set; if it is null the getter call throws, and the outer catch sends 107.
     */
    @Override
    public void loadData() {

        try {
            MySheetStatisticsRequest request = new MySheetStatisticsRequest();
            request.setCompanyId(loginToken.getCompanyId());
            request.setUserId(loginToken.getUserId());
            request.setDateFormat("yyyyMMdd");
            request.setStatus(1003);
            // Today's date in the same pattern passed to setDateFormat.
            request.setDateValue(DateUtil.nowFormatted("yyyyMMdd"));

            String rawReq = JSON.toJSONString(request);
            // The same encrypted string goes both into the URL builder and into the JSON body.
            String enReq = CryptoUtil.encrypt(rawReq);
            PostRequest<String> postRequest = HttpClient
                    .post(ApiUrlBuilder.buildUrl("biz.mysheet.overview", enReq))
                    .upJson(enReq);

            postRequest.execute(new JsonCallback() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    handler.sendEmptyMessage(107);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    // A null err means success; every failure branch sets a message, and only a
                    // non-empty message sends 107.
                    String err;
                    try {
                        String content = response.body();
                        if (!TextUtils.isEmpty(content)) {
                            String rawRes = CryptoUtil.decrypt(content);
                            if (!TextUtils.isEmpty(rawRes)) {
                                MySheetOverviewResponse overview = JSON.parseObject(rawRes, MySheetOverviewResponse.class);
                                // Success needs both a true flag and the code "200".
                                if (overview != null && overview.isFlag() && overview.getCode().equals("200")) {
                                    err = null;

                                    todoText.setText(String.valueOf(overview.getToBeReceived()));
                                    createdText.setText(String.valueOf(overview.getCreated()));
                                    receivedText.setText(String.valueOf(overview.getReceived()));
                                    committedText.setText(String.valueOf(overview.getCommitted()));

                                    // update pie chart
                                    List<DatabaseData> dataList = AppSession.parseList(overview.getResult(), DatabaseData.class);
                                    // The counters are already updated at this point; an empty or
                                    // missing list only switches to the empty state and leaves the
                                    // chart as it was.
                                    if (dataList != null && dataList.size() > 0) {
                                        updatePieChart(dataList);
                                        handler.sendEmptyMessage(100);
                                    } else handler.sendEmptyMessage(101);
                                } else err = "response got err";
                            } else err = "response decrypts to nothing";
                        } else err = "response is empty";
                    } catch (Exception ex) {
                        err = ex.getMessage();
                    }

                    if (!TextUtils.isEmpty(err))
                        handler.sendEmptyMessage(107);
                }
            });
        } catch (Exception ex) {
            handler.sendEmptyMessage(107);
        }
    }

    /**
     * In each row, list item 0 is a category id and item 1 a count. A row [3.0, 12] becomes a
     * slice of 12 named after type 3, and it keeps id 3 as its data so that the marker view can
     * look the name up again.
     */
    private void updatePieChart(List<DatabaseData> dataList) {

        // Cleared first so that repeated loads from refresh, retry or a category reload do not
        // stack legend rows.
        legendLayout.removeAllViewsInLayout();

        if (dataList == null || dataList.size() <= 0) return;

        ArrayList<PieEntry> values = new ArrayList<>();
        String name;
        int value;

        for (int i = 0; i < dataList.size(); i ++) {
            DatabaseData row = dataList.get(i);
            long typeId = Float.valueOf(row.list.get(0).toString()).longValue();
            ViewType type = AppSession.getSheetTypesById() != null ? AppSession.getSheetTypesById().get(typeId) : null;
            // An unknown id gives an empty name; once the categories arrive, code 1 runs loadData
            // again and the names fill in.
            name = type != null ? type.getName() : "";
            value = DataUtil.toInt(row.list.get(1));
            values.add(new PieEntry(value, name, typeId));
            // Legend row i uses colors.get(i), the same color as slice i, so the number of rows
            // must stay below colors.size(), or the lookup throws.
            addLegendItem(i, value, name);
        }

        PieDataSet dataSet = new PieDataSet(values, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        dataSet.setColors(colors);
        dataSet.setDrawValues(true);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        PieData data = new PieData(dataSet);
        // Since percent values are on, each slice shows its share of the total; counts of 12 and 4
        // show as 75% and 25%.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(regularTypeface);

        pieChart.setData(data);
        // Clears any highlight left from earlier data before the new data animates in.
        pieChart.highlightValues(null);
        pieChart.animateY(2000);
        pieChart.invalidate();
    }

    /**
     * Builds one horizontal row with a swatch, the name and the count; weight 1 makes the rows
     * share legendLayout's space equally along its orientation.
     */
    private void addLegendItem(int index, int value, String name) {

        LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        myParams.weight = 1;

        LinearLayout myLayout = new LinearLayout(context);
        myLayout.setOrientation(LinearLayout.HORIZONTAL);
        myLayout.setGravity(Gravity.CENTER_VERTICAL);
        myLayout.setLayoutParams(myParams);

        // Sizes and margins here are raw pixels, not dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
        params.setMargins(0, 0, 20, 0);

        LinearLayout swatch = new LinearLayout(context);
        swatch.setLayoutParams(params);
        swatch.setBackgroundColor(colors.get(index));
        myLayout.addView(swatch);

        TextView nameView = new TextView(context);
        nameView.setText(name);
        nameView.setTextSize(12f);
        nameView.setTypeface(lightTypeface);
        myLayout.addView(nameView);

        TextView countView = new TextView(context);
        countView.setText(String.valueOf(value));
        countView.setTextSize(12f);
        countView.setTypeface(lightTypeface);

        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Keeps a 5 pixel gap between the name and the count.
        countParams.setMarginStart(5);
        countView.setLayoutParams(countParams);
        myLayout.addView(countView);

        legendLayout.addView(myLayout);
    }

    // 100: data shown, 101: no data, 107: request failed, 1: sheet types loaded, -1: sheet types failed to load
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 100:
                    loadingLayout.showContent();
                    break;

                case 101:
                    loadingLayout.showEmpty();
                    break;

                // Sent for every loadData failure: network error, bad or empty reply, or a thrown
                // exception.
                case 107:
                    loadingLayout.showError();
                    showToast(context,
                            "加载失败，请检查网络",
                            Gravity.CENTER);
                    break;

                // Sent from SheetActions.loadSheetTypes when the categories arrive: redraw with names.
                case 1:
                    loadData();
                    break;

                // The error state is shown even when data was already on screen.
                case -1:
                    loadingLayout.showError();
                    showToast(context,
                            "加载工单类别失败",
                            Gravity.CENTER);
                    break;
            }
        }
    };
}
