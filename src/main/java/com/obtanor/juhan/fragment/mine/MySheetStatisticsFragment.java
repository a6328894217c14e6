/*
 * Shows one user's sheets for a chosen month as two charts, a pie of counts per sheet type and a
 * bar chart of the same rows, with tab buttons switching which chart is visible. The view is built
 * and styled once, then the current month is requested at start and a new month each time one is
 * picked from the date dialog. loadData posts an encrypted request, and its callback turns the
 * outcome into messages 100, 101 or 102 on the handler. The handler then fills both charts or
 * shows a toast. dateValue is shared between the picker, which writes it, and loadData, which
 * sends it.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.obtanor.juhan.R;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.juhan.model.MySheetOverviewResponse;
import com.obtanor.juhan.model.MySheetStatisticsRequest;
import com.obtanor.juhan.model.bean.DatabaseData;
import com.obtanor.juhan.model.bean.ViewType;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.DataUtil;
import com.obtanor.sdk.xutil.StringJoiner;
import com.obtanor.sdk.xutil.ViewUtil;
import com.obtanor.sdk.xwidget.datepicker.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MySheetStatisticsFragment extends BaseFragment {
    private ImageView dateButton;
    private TextView titleView;
    private TextView typeButton;
    private TextView trendButton;
    private BarChart barChart;
    private PieChart pieChart;
    /**
     * Read only once, in initDate, for the month shown at start; later months come from the picker
     * text instead.
     */
    private Calendar calendar;
    private int currentYear, currentMonth;
    /**
     * Month key sent to the server as the four-digit year followed by a two-digit month, matching
     * the request's yyyyMM date format.
     */
    private String dateValue;
    /**
     * Both placeholders are %s, so it takes either ints (initDate) or a year string and int
     * (picker) for the year and month.
     */
    private String titleFormat = "%s年%s月完成";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_sheets_statistics, container, false);
        // A failure while binding or styling views is only logged, so the inflated layout is still
        // returned, possibly unstyled.
        try {
            initViews();
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
        return rootView;
    }

    /**
     * Created with no Looper argument, so it runs on the thread that builds the fragment. The
     * network callback posts here rather than touching views itself: 100 carries the parsed rows,
     * 101 means a valid but empty result, 102 means any failure.
     */
    @SuppressWarnings("unchecked")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // The cast is unchecked; only loadData sends what=100, and it always attaches
                    // a non-empty List of DatabaseData.
                    handleData((List<DatabaseData>) msg.obj);
                    break;
                case 101:
                    showToast(context, "暂无查询月份的数据", Gravity.CENTER);
                    break;
                case 102:
                    showToast(context, "加载失败，请检查网络", Gravity.CENTER);
                    break;
                default:
                    break;
            }
        }
    };

    private void handleData(List<DatabaseData> datas) {
        try {
            // Pie comes first, so an exception there also skips the bar chart; it is logged and
            // shown as a failure, and the charts stay as cleared when the month was picked.
            showPieChart(datas);
            showBarChart(datas);
        } catch (Exception e) {
            NetworkErrors.logException(e);
            handler.sendEmptyMessage(102);
        }
    }

    /**
     * Each row's list holds the type id at index 0 and a count at index 1. A null or empty list
     * leaves the chart as it was.
     */
    private void showPieChart(List<DatabaseData> result) {
        if (result == null || result.size() <= 0)
            return;
        ArrayList<PieEntry> entries = new ArrayList<>();
        for (DatabaseData row : result) {
            // Going through Float accepts ids sent either as whole numbers or as decimals, so
            // "3.0" and 3 both become the long 3 before the lookup.
            long id = Float.valueOf(row.list.get(0).toString()).longValue();
            // An id missing from the session's type map, or a missing map, gives an empty label
            // instead of failing. The id is kept as the entry's data.
            ViewType viewType = AppSession.getSheetTypesById() != null ? AppSession.getSheetTypesById().get(id) : null;
            String typeName = viewType != null ? viewType.getName() : "";
            int value = DataUtil.toInt(row.list.get(1));
            entries.add(new PieEntry(value, typeName, id));
        }
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        PieData pieData = new PieData(dataSet);
        // With setUsePercentValues on the chart, each slice shows its share of the total: counts 3
        // and 1 display as 75% and 25%.
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.BLACK);
        pieData.setValueTypeface(regularTypeface);
        pieChart.setData(pieData);
        // Drops any highlight left from the previously loaded month before the new data animates
        // in.
        pieChart.highlightValues(null);
        pieChart.animateY(2000);
        pieChart.invalidate();
    }

    private void setupBarChart() {
        barChart.getDescription().setEnabled(false);
        // An empty no-data text keeps the chart blank after clear() in the picker, while a new
        // month loads.
        barChart.setNoDataText("");
        // custom marker view
        MyMarkerView markerView = new MyMarkerView(context, R.layout.custom_marker_view);
        markerView.setShowLegend(true);
        markerView.setChartView(barChart);
        barChart.setMarker(markerView);
        barChart.setMaxVisibleValueCount(60);
        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        // disable touch gestures
        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setDragEnabled(false);
        barChart.setScaleXEnabled(false);
        barChart.setScaleYEnabled(false);
        barChart.setScaleEnabled(false);

        // customize legend entry
        Legend legend = barChart.getLegend();
        legend.setTypeface(lightTypeface);
        legend.setWordWrapEnabled(true);
        legend.setEnabled(true);
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setTypeface(lightTypeface);
        // Counts are never negative, so the axis is pinned at zero for bars to grow from the base
        // line.
        leftAxis.setAxisMinimum(0f);
        barChart.getAxisRight().setEnabled(false);

        XAxis xAxis = barChart.getXAxis();
        // Bar x values are just row positions, so axis labels would carry no meaning; the marker
        // view is used to inspect a bar instead.
        xAxis.setEnabled(false);
    }

    private void setupPieChart() {
        pieChart.setNoDataText("");
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setDrawCenterText(true);
        pieChart.setCenterTextTypeface(lightTypeface);
        pieChart.setCenterText(ViewUtil.colorText("分类统计", Color.GRAY));
        pieChart.setExtraOffsets(20.f, 0.f, 20.f, 0.f);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setNoDataText("");
        // center hole and transparent circle
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        // The transparent ring sits between radius 58 and 61, just outside the white hole that
        // holds the center title.
        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setRotationAngle(0f);
        // enable rotation of the chart by touch
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setEnabled(true);
        l.setWordWrapEnabled(true);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        // Slice labels are off, so type names appear only in the legend and the marker, and only
        // percentages are drawn beside slices.
        pieChart.setDrawEntryLabels(false);

        MyMarkerView markerView = new MyMarkerView(context, R.layout.custom_marker_view);
        markerView.setShowLegend(true);
        markerView.setChartView(pieChart);
        pieChart.setMarker(markerView);
    }

    private void initViews() {
        calendar = Calendar.getInstance();
        titleView = (TextView) rootView.findViewById(R.id.tvChartTitle);
        dateButton = (ImageView) rootView.findViewById(R.id.ivDateMonth);
        typeButton = (TextView) rootView.findViewById(R.id.tvType);
        trendButton = (TextView) rootView.findViewById(R.id.tvTrend);
        pieChart = (PieChart) rootView.findViewById(R.id.chart_pie_type);
        barChart = (BarChart) rootView.findViewById(R.id.chart_bar_trend);

        // Both charts are styled before initDate, because initDate may already start the first
        // request whose result fills them.
        setupPieChart();
        setupBarChart();
        // Only the type tab is styled as selected here; the trend tab keeps its layout look until
        // a tab is tapped.
        setTabSelected(typeButton, true);
        bindClickListeners();
        initDate();
    }

    private void initDate() {
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar months start at zero, so for the fourth month Calendar gives 3, currentMonth
        // becomes 4, and the padded text is 04.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        // Padding to two digits on the left keeps dateValue at six characters, e.g. year followed
        // by 04 rather than 4.
        String paddedMonth = StringJoiner.pad(String.valueOf(currentMonth), 2, '0', true);
        dateValue = String.format("%d%s", currentYear, paddedMonth);
        titleView.setText(String.format(titleFormat, currentYear, currentMonth));
        // Without a login token no request is sent at start, and the charts stay blank until a
        // month is picked.
        if (loginToken != null)
            loadData();
    }

    @Override
    public void loadData() {
        try {
            MySheetStatisticsRequest request = new MySheetStatisticsRequest();
            // A null loginToken throws here; the outer catch turns that, like any other failure
            // while building the request, into message 102.
            request.setCompanyId(loginToken.getCompanyId());
            request.setUserId(loginToken.getUserId());
            request.setDateFormat("yyyyMM");
            request.setStatus(1003);
            request.setDateValue(dateValue);
            // The same encrypted JSON is passed to the URL builder with the
            // "biz.mysheet.count.type" method and also sent as the request body.
            String params = CryptoUtil.encrypt(JSON.toJSONString(request));
            PostRequest<String> postRequest = HttpClient.post(ApiUrlBuilder.buildUrl("biz.mysheet.count.type", params));
            postRequest.upJson(params).execute(new JsonCallback() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    handler.sendEmptyMessage(102);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    String errmsg = null;
                    try {
                        // Any branch that sets errmsg ends in message 102 below. The empty-result
                        // branch sends 101 itself and leaves errmsg null, so it never also
                        // triggers 102.
                        if (TextUtils.isEmpty(response.body())) {
                            errmsg = "response is empty";
                        } else {
                            String decoded = CryptoUtil.decrypt(response.body());
                            // An empty decrypted text is a failure as well.
                            if (!TextUtils.isEmpty(decoded)) {
                                MySheetOverviewResponse res = JSON.parseObject(decoded, MySheetOverviewResponse.class);
                                // The reply counts only when its flag is set and its code is the
                                // string "200"; anything else, including a null parse, is a server
                                // error.
                                if (res != null && res.isFlag() && res.getCode().equals("200")) {
                                    List<DatabaseData> result = AppSession.parseList(res.getResult(), DatabaseData.class);
                                    if (result != null && result.size() > 0) {
                                        Message msg = handler.obtainMessage(100, result);
                                        handler.sendMessage(msg);
                                    } else {
                                        handler.sendEmptyMessage(101);
                                    }
                                } else {
                                    errmsg = "response got err";
                                }
                            } else {
                                errmsg = "response decrypts to nothing";
                            }
                        }
                    } catch (Exception e) {
                        // A parse or decrypt exception is reported through its message, so the 102
                        // check below depends on that message being non-empty.
                        errmsg = e.getMessage();
                    }
                    if (!TextUtils.isEmpty(errmsg)) {
                        handler.sendEmptyMessage(102);
                    }
                }
            });
        } catch (Exception e) {
            handler.sendEmptyMessage(102);
        }
    }

    private void showBarChart(List<DatabaseData> result) {
        // Unlike the pie, bars are placed by row index, with the row's first value kept as entry
        // data. Example: three rows give bars at x = 0, 1 and 2.
        if (result != null && result.size() > 0) {
            ArrayList<BarEntry> entries = new ArrayList<>();
            for (int i = 0; i < result.size(); i++) {
                DatabaseData row = result.get(i);
                long day = DataUtil.toLong(row.list.get(0));
                int value = DataUtil.toInt(row.list.get(1));
                entries.add(new BarEntry(i, value, day));
            }
            BarDataSet set = new BarDataSet(entries, "");
            set.setColors(ColorTemplate.VORDIPLOM_COLORS);
            BarData data = new BarData(set);
            data.setValueTypeface(lightTypeface);
            barChart.setData(data);
            barChart.animateY(2000);
        }
    }

    /**
     * Tapping the title or the calendar icon both open the month picker.
     */
    private void bindClickListeners() {
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(typeButton, true);
                setTabSelected(trendButton, false);
                // Switching tabs only toggles visibility; both charts were filled from the same
                // response, so no reload is needed.
                barChart.setVisibility(View.GONE);
                pieChart.setVisibility(View.VISIBLE);

            }
        });
        trendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(typeButton, false);
                setTabSelected(trendButton, true);
                pieChart.setVisibility(View.GONE);
                barChart.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Only the text color and background change; the tab's click listener is unaffected.
     */
    private void setTabSelected(TextView btn, boolean selected) {
        if (selected) {
            btn.setTextColor(getResources().getColor(R.color.white));
            btn.setBackgroundResource(R.drawable.bg_button_accent);
        } else {
            btn.setTextColor(getResources().getColor(R.color.black));
            btn.setBackgroundResource(R.drawable.bg_button_white);
        }
    }

    private void showDatePicker() {
        try {
            // The picker works in yyyy-MM text between the two bounds given, and the callback
            // reads the year and month straight from that text.
            DatePickerDialog pickerDialog = new DatePickerDialog(context, "yyyy-MM", "2019-01", "2099-12", new DatePickerDialog.OnDateSelectedListener() {
                @Override
                public void onDateSelected(long milliseconds, String dateText) {
                    String year = dateText.substring(0, 4);
                    // substring(5) skips the four-digit year and the dash, so text ending in -07
                    // gives "07", which toInt turns into 7 for the title.
                    String month = dateText.substring(5);
                    int monthNumber = DataUtil.toInt(month);
                    titleView.setText(String.format(titleFormat, year, monthNumber));
                    // The last month's charts go with its title, so no failure leaves them under this one.
                    pieChart.clear();
                    barChart.clear();
                    // Removing the dash gives the same six-character yyyyMM key that initDate
                    // builds, e.g. year followed by 07.
                    dateValue = dateText.replace("-", "");
                    loadData();
                }
            });
            // Hiding the day column makes the dialog a month picker, matching the monthly query.
            pickerDialog.setDayVisible(false);
            pickerDialog.setScrollLoop(false);
            // Opens on the current moment, not on the month shown last.
            pickerDialog.show(System.currentTimeMillis());
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }
}
