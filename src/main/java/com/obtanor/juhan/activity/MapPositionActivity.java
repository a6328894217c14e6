/*
 * Lets the user pick a place on a Baidu map and hands it back to the caller as a MapPosition.
 * MyLocationListener receives fixes requested every 5000 ms. The first fix centres the map and
 * starts a reverse geocode. Later map moves that end in onMapStatusChangeFinish look up the screen
 * centre through reverseGeocodeAt. Each reverse-geocode result refills poiList, which backs the
 * list view, and sets selectedPosition; a row click or a point returned from
 * MapPositionSearchActivity under request code 502 changes it too. The flags firstLocate,
 * statusChangeCount and followMap decide which map moves start a new lookup, and the done view
 * returns selectedPosition as the "poi" extra.
 */
package com.obtanor.juhan.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obtanor.juhan.R;
import com.obtanor.juhan.adapter.PoiAdapter;
import com.obtanor.juhan.model.bean.MapPosition;
import com.obtanor.juhan.util.NetworkErrors;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置选择页面
 */

public class MapPositionActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnGetGeoCoderResultListener, BaiduMap.OnMapStatusChangeListener, View.OnClickListener {
    private ImageView backButton;
    private ImageView locationButton;
    private ImageView searchButton;
    private TextView titleView;
    private TextView doneView;
    private ProgressBar loadingBar;

    private ListView poiListView;
    private PoiAdapter poiAdapter;
    /**
     * Value returned on done; set by every successful reverse-geocode refill and every row click,
     * and null until one of these has happened.
     */
    private MapPosition selectedPosition;

    private List<PoiInfo> poiList;
    protected MapView mapView;
    private BaiduMap baiduMap;
    private UiSettings uiSettings;
    private GeoCoder geoCoder;
    private LocationClient locationClient;
    private MyLocationListener locationListener = new MyLocationListener();
    private Projection projection;
    /**
     * Screen position of the map centre; reverseGeocodeAt does nothing while it is null, so
     * initViews must set it before any lookup.
     */
    private Point screenPoint = null;
    /**
     * Starts as the map's initial target and is replaced on every location callback; the location
     * button recentres the map on it.
     */
    private LatLng currentLatLng;
    /**
     * Makes only the first fix move the map and start a lookup; later fixes just update the
     * location layer and currentLatLng.
     */
    private boolean firstLocate = true;
    /**
     * Gate for onMapStatusChangeFinish: a value of 0 or 1 skips the lookup, and after the first
     * finish it is fixed at 100 so every later finish runs one.
     */
    private int statusChangeCount = 0;
    /**
     * Cleared by a row click so the map animation that click starts does not replace the list the
     * user picked from; any map touch sets it again.
     */
    private boolean followMap = true;//是否刷新cell

    /**
     * 初始化界面和数据
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        titleView = (TextView) findViewById(R.id.tv_title);
        doneView = (TextView) findViewById(R.id.tv_done);

        //更改界面样式
        searchButton.setVisibility(View.VISIBLE);

        titleView.setText("位置");

        poiListView = (ListView) findViewById(R.id.lv_location_position);
        loadingBar = (ProgressBar) findViewById(R.id.pb_location);
        locationButton = (ImageView) findViewById(R.id.iv_location_original);
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        uiSettings = baiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        mapView.setPadding(10, 0, 0, 10);//地图偏移
        mapView.showScaleControl(true);//比例尺控件
        mapView.showZoomControls(true);//缩放按钮控件
        // 隐藏百度的LOGO
        hideBaiduLogo(false);
        // 显示缩放按钮并调整其位置
        setZoomControls(true, true);
        float zoomLevel = 15;//放大级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoomLevel);
        baiduMap.setMapStatus(msu);
        baiduMap.setOnMapTouchListener(touchListener);
        // Captured here so the null check in reverseGeocodeAt passes; that method re-reads both
        // values before each lookup.
        screenPoint = baiduMap.getMapStatus().targetScreen;
        currentLatLng = baiduMap.getMapStatus().target;
        projection = baiduMap.getProjection();

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        baiduMap.setOnMapStatusChangeListener(this);

        //初始化定位
        locationClient = new LocationClient(getApplicationContext());
        // 监听位置信息
        locationClient.registerLocationListener(locationListener);
        // 设置定位条件
        LocationClientOption option = new LocationClientOption();
        // 是否需要地址信息
        option.setIsNeedAddress(true);
        // 是否需要地址描述信息
        option.setIsNeedLocationDescribe(true);
        // 是否需要周边的POI信息
        option.setIsNeedLocationPoiList(true);
        // 高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 设置定位的坐标类型
        option.setCoorType("gcj02");
        // 设置是否打开gps进行定位
        option.setOpenGps(true);
        // 设置发起定位请求的间隔时间
        option.setScanSpan(5000);
        // 设置定位参数
        locationClient.setLocOption(option);
        // 开始定位
        locationClient.start();
        //开启地图的定位图层
        baiduMap.setMyLocationEnabled(true);

        // The list is only cleared and refilled in place, and each change is followed by
        // notifyDataSetChanged on the adapter built from it.
        poiList = new ArrayList<PoiInfo>();
        poiAdapter = new PoiAdapter(this, poiList);
        poiListView.setAdapter(poiAdapter);

        //事件绑定
        poiListView.setOnItemClickListener(this);

        locationButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        doneView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The location icon is reset on every return, whatever the request code or result.
        locationButton.setImageResource(R.drawable.ic_location_original);
        //如果是选择地址页面返回数据
        if (requestCode == 502) {
            try {
                if (resultCode == RESULT_OK) {
                    // Reads the point that MapPositionSearchActivity puts under "LatLng"; a null
                    // point leaves the map and list unchanged.
                    LatLng latLng = data.getParcelableExtra("LatLng");
                    if (latLng != null) {
                        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
                        baiduMap.animateMapStatus(msu);
                        //打开Loading动画
                        setLoadingState(true, true);
                        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                    }
                }
            } catch (Exception e) {
                NetworkErrors.logException(e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回
                finish();
                break;

            case R.id.iv_search://搜索
                startActivityForResult(new Intent(this, MapPositionSearchActivity.class), 502);
                break;

            case R.id.iv_location_original://定位
                if (currentLatLng != null) {
                    // The selected icon stays until a map touch-up, a row click or an activity
                    // return resets it.
                    locationButton.setImageResource(R.drawable.ic_location_select);
                    //更新地图
                    MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(currentLatLng);
                    baiduMap.animateMapStatus(msu);
                    //打开Loading动画
                    setLoadingState(true, true);
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(currentLatLng));
                }
                break;

            case R.id.tv_done://完成
                Intent intent = new Intent();
                // selectedPosition is still null if no lookup result or row click has arrived yet.
                intent.putExtra("poi", selectedPosition);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_position);
        try {
            // An exception during setup is logged, and the activity stays open with whatever views
            // were already bound.
            initViews();
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stop();
        }
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {
        // Null or failed results are ignored, so the list and loading bar stay as they were.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Empties the list and shows the loading bar until the delayed refill below hides it.
            setLoadingState(true, true);
            // new Handler() binds to the current thread's looper, so the refill runs on that
            // thread 200 ms later.
            Handler handler = new Handler();
            //添加第一条
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Another result may have filled the list since it was cleared above.
                    poiList.clear();
                    PoiInfo poi = new PoiInfo();
                    poi.location = result.getLocation();
                    // The address text serves as both the name and the address of one extra entry
                    // that stands for the looked-up point itself.
                    poi.name = result.getAddress();
                    poi.address = result.getAddress();

                    // Built with the four-argument constructor, so no province, city or area is
                    // set, unlike the row-click path.
                    selectedPosition = new MapPosition(poi.location.latitude, poi.location.longitude, poi.name,
                            poi.address);

                    if (result.getPoiList() != null && result.getPoiList().size() > 0) {
                        // Nearby POIs come first and the address entry is appended after them;
                        // with 10 POIs and an address, the list has 11 rows and the address is at
                        // index 10.
                        poiList.addAll(result.getPoiList());
                    }

                    // An empty address adds no entry, so with no POIs either the list stays empty
                    // and nothing is selected.
                    if (!TextUtils.isEmpty(result.getAddress())) {
                        poiList.add(poi);
                    }

                    //选定第一行
                    if (poiList.size() > 0) {
                        poiListView.setSelection(0);
                        poiAdapter.setSelectedPosition(0);
                    }
                    poiAdapter.notifyDataSetChanged();

                    // Only hides the bar; the rows filled above are kept.
                    setLoadingState(false, false);
                }
            }, 200);

        }
    }

    @Override//ListView的点击事件响应
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Blocks the lookup that the finish of the animation below would otherwise start.
        followMap = false;
        poiAdapter.setSelectedPosition(position);
        poiAdapter.notifyDataSetChanged();
        // Removes any overlays from the map before it moves to the chosen row.
        baiduMap.clear();

        PoiInfo poi = (PoiInfo) poiAdapter.getItem(position);
        LatLng latLng = poi.location;
        // Uses the seven-argument constructor, keeping the province, city and area from the
        // clicked row.
        selectedPosition = new MapPosition(latLng.latitude, latLng.longitude, poi.province, poi.city, poi.area,
                poi.name, poi.address);

        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(msu);
        locationButton.setImageResource(R.drawable.ic_location_original);
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        // Trace: the first fix raises the count from 0 to 1, so the finish of its animation is
        // skipped (1 > 1 is false) because that fix already started a lookup; the count then
        // becomes 100 and each later drag passes.
        if (statusChangeCount > 1) {
            reverseGeocodeAt(status.target);
        }
        statusChangeCount = 100;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status, int reason) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MapView is told about each pause and resume of the activity.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 设置缩放按钮是否可见
     *
     * @param show        是否显示缩放按钮
     * @param withPadding 是否调整缩放按钮位置
     */
    private void setZoomControls(boolean show, boolean withPadding) {
        try {
            mapView.showZoomControls(show);
            //调节缩放按钮位置
            if (show && withPadding) {
                // Gives the MapView's third child 145 px of bottom padding; if the map has fewer
                // children, the exception is ignored and only the visibility change applies.
                View zoomControls = mapView.getChildAt(2);
                zoomControls.setPadding(0, 0, 0, 145);
            }
        } catch (IndexOutOfBoundsException exc) {
            ;
        }
    }


    /**
     * 隐藏百度的LOGO
     *
     * @param show 为false时隐藏LOGO
     */
    private void hideBaiduLogo(boolean show) {
        if (!show) {
            try {
                // The second child is hidden only if it is an ImageView; a missing child is
                // ignored.
                View child = mapView.getChildAt(1);
                if (child != null && (child instanceof ImageView)) {
                    child.setVisibility(View.GONE);
                }
            } catch (IndexOutOfBoundsException exc) {
                ;
            }
        }
    }

    /**
     * 地图拖动监听
     */
    BaiduMap.OnMapTouchListener touchListener = new BaiduMap.OnMapTouchListener() {
        @Override
        public void onTouch(MotionEvent motionEvent) {
            // Any touch turns map-following back on, undoing the block a row click set.
            followMap = true;
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                try {
                    // 拖动后恢复定位按钮图标
                    locationButton.setImageResource(R.drawable.ic_location_original);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 定位监听
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // map view 销毁后不在处理新接收的位置
            if (bdLocation == null || mapView == null) {
                return;
            }

            // Passes the fix and its accuracy radius to the location layer enabled in initViews.
            MyLocationData locationData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            baiduMap.setMyLocationData(locationData);
            LatLng ll = new LatLng(bdLocation.getLatitude(),
                    bdLocation.getLongitude());

            // Updated on every fix, so the location button always recentres on the latest one.
            currentLatLng = new LatLng(ll.latitude, ll.longitude);

            if (firstLocate) {//首次定位时刷新数据
                firstLocate = false;
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(ll);
                baiduMap.animateMapStatus(msu);
                // Raises the count from 0 to 1 so the finish of this animation does not start a
                // second lookup for the same point.
                statusChangeCount++;
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
            }
        }

    }

    /**
     * 根据屏幕中心的坐标点，显示接近的热点
     *
     * @param latLng 无法取得屏幕中心坐标时使用的坐标
     */
    public void reverseGeocodeAt(LatLng latLng) {
        // Does nothing while followMap is false, for example after a row click and before the next
        // touch.
        if (baiduMap != null && screenPoint != null && followMap) {
            LatLng ll = latLng;
            // Projection and centre point are read fresh each time, so the lookup uses the map as
            // it is now.
            projection = baiduMap.getProjection();
            screenPoint = baiduMap.getMapStatus().targetScreen;
            if (null != screenPoint && null != projection) {
                // The screen centre converted back to coordinates overrides the passed target;
                // latLng is used only when either value is missing.
                ll = projection.fromScreenLocation(screenPoint);
            }
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
        }
    }

    /**
     * 打开或关闭Loading动画
     *
     * @param isLoading    是否显示loading，显示时清空列表
     * @param flushAdapter 清空列表后是否刷新适配器
     */
    private void setLoadingState(boolean isLoading, boolean flushAdapter) {
        if (isLoading) {//显示loading进度条
            // Showing the bar always empties poiList; flushAdapter only decides whether the list
            // view is told about it right away.
            poiList.clear();
            if (flushAdapter) {
                poiAdapter.notifyDataSetChanged();
            }
            loadingBar.setVisibility(View.VISIBLE);
        } else {//关闭loading进度条
            // Hiding the bar leaves the list as it is.
            loadingBar.setVisibility(View.GONE);
        }
    }
}
