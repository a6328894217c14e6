/*
 * Shows on a Baidu map either the GPS positions of the user's department (dataType 7) or the
 * user's own track (dataType 8), and falls back to the device's live location when no data
 * arrives. requestLocations and requestTrack send an encrypted request, and handleLocationResponse
 * decrypts the reply and fills trackPoints and center through addTrackPoints. The reply then posts
 * a Handler message that runs either initOverlays, which draws markers or a polyline, or
 * showResult, which shows a toast and starts live location. A LocationClient and the orientation
 * sensor share latitude, longitude, accuracy and heading to build the location dot. initMap must
 * run before any request because every later step uses baiduMap, and releaseResources nulls
 * mapView, which the handler and location listener check.
 */
package com.obtanor.juhan.activity.mine;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.listener.eventbus.DataSyncEvent;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.GpsLocationRequest;
import com.obtanor.juhan.model.GpsTrackRequest;
import com.obtanor.juhan.model.bean.GpsLatLng;
import com.obtanor.juhan.model.bean.ViewDeptUser;
import com.obtanor.juhan.sheet.widget.mapview.MyMapInfoWindow;
import com.obtanor.juhan.socket.udp.UdpUtil;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 位置页面
 */
public class PositionActivity extends BaseActivity implements SensorEventListener {

    /* 显示结果消息 */
    private static final int HANDLER_SHOW_RESULT = 0;

    /* 数据加载完成消息 */
    private static final int HANDLER_LOADED_DATA = 1;
    
    // 百度地图
    private MapView mapView;

    private String title;
    /**
     * Read from the "baidu_data_type" intent extra (default 7) and reset by the menu before each
     * request; loadData, initOverlays and handleLocationResponse branch on it, and any other value
     * makes them do nothing.
     */
    private int dataType; //7：位置显示， 8：轨迹

    /**
     * 百度地图对象
     */
    private BaiduMap baiduMap;

    /**
     * 地图UI设置类
     */
    private UiSettings uiSettings;

    /* 信息窗口图片 */
    private int locationIconRes;

    /* 标记图标 */
    private BitmapDescriptor markerIcon;
    /* 轨迹开始图标 */
    private BitmapDescriptor trackStartIcon;
    /* 轨迹结束图标 */
    private BitmapDescriptor trackEndIcon;
    /* 中心点 */
    private LatLng center;

    /* 轨迹点 */
    private List<LatLng> trackPoints;
    /**
     * 定位
     */
    private LocationClient locationClient;

    /**
     * LocationMode 三种定位模式：普通，跟随，罗盘
     */
    private MyLocationConfiguration.LocationMode locationMode;

    /**
     * 传感器管理，用于朝向改变的监听
     */
    private SensorManager sensorManager;

    /**
     * 定位精度
     */
    private float accuracy;

    /**
     * 定位数据
     */
    private MyLocationData locationData;
    /* 第一次定位 */
    private boolean firstFix = true;

    /* 是否已经加载轨迹到地图上 */
    private boolean routeDrawn;

    /**
     * 覆蓋层选项列表
     */
    private List<OverlayOptions> overlayOptions;

    /**
     * 信息窗口
     */
    private InfoWindow infoWindow;

    /**
     * 自定义信息窗口内容布局
     */
    private MyMapInfoWindow infoWindowView;

    /**
     * 百度定位回调
     */
    public BaiduLocationListener locationListener = new BaiduLocationListener();

    /**
     * 上一次的方向值
     */
    private Double lastHeading = 0.0;

    /* 朝向角度 */
    private int heading = 0;

    /*用于监听消息*/
    private  Handler handler = new Handler(){

        // Receives messages posted from the network callbacks, so map and toast work runs on the
        // thread that created this handler (the activity's main thread, since the field is set at
        // construction).
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // mapView is null once releaseResources has run: a reply that arrives after onDestroy
            // starts no location and draws nothing.
            if (mapView == null) {
                return;
            }
            // HANDLER_SHOW_RESULT carries the text to show in obj; HANDLER_LOADED_DATA carries
            // nothing, and initOverlays reads the shared trackPoints and center instead.
            switch (msg.what){
                case HANDLER_SHOW_RESULT:
                showResult(msg.obj);
                    break;

                case HANDLER_LOADED_DATA:
                    initOverlays();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Last fix from BaiduLocationListener; stays 0 until the first fix, so sensor updates before
     * that place the dot at (0,0).
     */
    private double latitude =0;//获取纬度
    private double longitude=0;//获取经度
    /**
     * Set once startLocation has built the client and sensor manager; later calls only re-enable
     * and restart them.
     */
    private boolean locationStarted;
    /**
     * Cached on the first requestDeptLocations call and keyed by department id.
     */
    private Map<Long, List<ViewDeptUser>> deptUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position);
        // initMap must come before loadData because the request callbacks and overlays use
        // baiduMap; a failure in either is only logged, leaving the page with whatever was already
        // set up.
        try {

            initMap();
            loadData();
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    /**
     * Inflates the items whose ids onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.track, menu);
        return true;
    }

    @Override
    public void onDataSyncEvent(DataSyncEvent event) {
        super.onDataSyncEvent(event);
        if(event!=null&&event.isFlag()
                && event.getType()== 501&&event.getData()!=null){
            LatLng latLng = (LatLng)event.getData();
        }
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id==android.R.id.home){
            onBackPressed();
        }else if (id == R.id.menu_mapview_track) {
            // dataType is set before the request so handleLocationResponse and initOverlays treat
            // the reply in the matching mode.
            dataType = 8;
            requestTrack();
        }else if (id == R.id.menu_mapview_location) {
            dataType = 7;
            requestDeptLocations();
        }else if (id == R.id.menu_mapview_location_now) {
            // Shows live location without any server request; the camera moves to the last fix if
            // location has already run.
            dataType = 7;
            startLocation();
        }else if (id == R.id.menu_mapview_normal) {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        }else if (id == R.id.menu_mapview_satellite) {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The MapView needs the activity's pause and resume forwarded to it.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();

        /* 注册方向改变监听 */
        registerSensor();
    }

    /**
     * 方向改变时的回调
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // For the orientation sensor DATA_X is the azimuth in degrees.
        double x = sensorEvent.values[SensorManager.DATA_X];
        // Rebuilds the dot only when the reading moves by more than one degree from the previous
        // event: 90.4 then 91.0 is skipped, 90.4 then 92.7 sets heading to 92.
        if (Math.abs(x - lastHeading) > 1.0) {
            heading = (int) x;

            // Uses the last fix's position and accuracy, since this event carries only the
            // direction.
            locationData = new MyLocationData.Builder()
                    .accuracy(accuracy)
                    .direction(heading)
                    .latitude(latitude)
                    .longitude(longitude).build();
            baiduMap.setMyLocationData(locationData);
        }
        lastHeading = x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    protected void onStop() {
        // Pairs with registerSensor in onResume so the sensor is not listened to while the page is
        // hidden.
        unregisterSensor();
        super.onStop();
    }

    /**
     * 处理位置/轨迹请求的返回数据
     */
    private void handleLocationResponse(Response<String> response) {
        // The reply is accepted only when the body decrypts to non-empty JSON whose flag is true,
        // code is "200" and result is non-null; the result is then parsed as a GpsLatLng array.
        if (response.body() != null) {

            String data = CryptoUtil.decrypt(response.body());

            if (!TextUtils.isEmpty(data)) {
                CommonResponse bizResponse = JSON.parseObject(data, CommonResponse.class);

                if (bizResponse != null && bizResponse.isFlag() && bizResponse.getCode().equals("200")) {
                    if(bizResponse.getResult() != null) {
                        List<GpsLatLng> latLngs = JSON.parseArray(
                                bizResponse.getResult().toString(), GpsLatLng.class);
                        addTrackPoints(latLngs);
                    }
                }
            }
        }

        // trackPoints was emptied by clearTrackPoints before the request, so any rejected reply or
        // empty result lands here; for a dataType other than 7 or 8 the HTTP response message is
        // shown.
        if (trackPoints == null || trackPoints.size() == 0) {
            String msgDef = response.message();
            if (dataType == 7) {
                msgDef = "未获取到位置数据";
            } else if (dataType == 8) {
                msgDef = "未获取到轨迹数据";
            }

            // showResult will toast this text and then start live location.
            Message msg = handler.obtainMessage(HANDLER_SHOW_RESULT, msgDef);
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(HANDLER_LOADED_DATA);
        }
    }

    /**
     * 请求error
     */
    private void handleRequestError(Response<String> response) {
        // If NetworkErrors returns null, showResult shows its generic failure text and does not
        // start live location.
        String msgShow = NetworkErrors.getErrorMessage(this, response);
        Message msg = handler.obtainMessage(HANDLER_SHOW_RESULT, msgShow);
        handler.sendMessage(msg);
    }
    /**
     * 注册sensor
     */
    private void registerSensor() {
        // sensorManager is only created in startLocation, so this is skipped before live location
        // has been used.
        if(sensorManager!=null)
            /* 注册方向改变监听 */
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * 反注册sensor
     */
    private void unregisterSensor() {
        if(sensorManager!=null)
            sensorManager.unregisterListener(this);
    }
    /**
     * 清空轨迹内容并重新初始化
     */
    private void clearTrackPoints() {
        // Called before every request so a reply that adds nothing leaves an empty list for the
        // check in handleLocationResponse.
        if (trackPoints == null) {
            trackPoints = new ArrayList<LatLng>();
        } else {
            trackPoints.clear();
        }
    }

    /**
     * Stops location updates first, then turns off the location layer, destroys the map view and
     * recycles the bitmap icons.
     */
    private void releaseResources() {
        try {
            if (locationClient != null) {
                locationClient.stop();
            }

            if (baiduMap != null) {
                baiduMap.setMyLocationEnabled(false);
            }

            if (mapView != null) {
                mapView.onDestroy();
            }

            if (markerIcon != null) {
                markerIcon.recycle();
            }
            if (trackStartIcon != null) {
                trackStartIcon.recycle();
            }
            if (trackEndIcon != null) {
                trackEndIcon.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Done in finally so that, even after a failure, the handler and location listener see
            // mapView as null and stop touching the map.
            infoWindow = null;
            mapView = null;
        }
    }
    private void startLocation() {
        // The first call builds the orientation sensor manager, the location layer and the
        // location client; the sensor listener itself is registered at the next onResume.
        if(!locationStarted){
        /* 方向传感器初始化 */
            sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
            /* 定位图标模式初始化 */
            locationMode = MyLocationConfiguration.LocationMode.NORMAL;

            /* MyLocationOverlay 初始化 */
            baiduMap.setMyLocationEnabled(true);
            baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
                    locationMode, true, null));

            // 百度定位
            locationClient = new LocationClient(this);
            locationClient.registerLocationListener(locationListener);
            LocationClientOption option = new LocationClientOption();
            // Asks for GCJ02 coordinates, the system the Baidu map layer draws in.
            option.setCoorType(CoordType.GCJ02.name());
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setOpenGps(true); // 打开gps
            // Requests a fix every 1000 ms.
            option.setScanSpan(1000);

            locationClient.setLocOption(option);
            locationClient.start();

            locationStarted=true;
        }else{
            // showPositions and drawTrack turn the layer off and may stop the client, so both are
            // turned back on here. firstFix is already false, so the listener will not recentre
            // and the camera is moved here to the last fix at zoom 18.
            baiduMap.setMyLocationEnabled(true);
            if(!locationClient.isStarted()){
                locationClient.start();
            }
            moveCamera(new LatLng(latitude, longitude), 18);


        }

    }
    private void requestDeptLocations() {
        //遍历本部门人员，请求其坐标
        if(this.deptUsers==null){
            // Department users come from the session map, keyed by department id; the login's own
            // department is looked up below.
            this.deptUsers = AppSession.getDeptUsersByDept();
        }
        List<Long> userIds = null;
        if(deptUsers!=null&&deptUsers.size()>0){
            List<ViewDeptUser> findList = deptUsers.get(loginToken.getDeptId());

            if(findList!=null&&findList.size()>0){
                userIds = new ArrayList<>();
                for (int j = 0; j<findList.size(); j++) {
                    userIds.add(findList.get(j).getUserId());
                }
            }
        }
        // The user ids of the department are sent over UDP only when there are any, but the
        // position request below runs in either case.
        if(userIds!=null&&userIds.size()>0)
            UdpUtil.getInstance().sendIds(userIds);
        requestLocations();
    }
    /**
     * Turns off the live location dot and stops the client so only the server positions are shown.
     */
    private void showPositions() {
        /* 关闭定位图层 */
        baiduMap.setMyLocationEnabled(false);

        // 停止百度定位
        if(locationClient!=null&&locationClient.isStarted()){
            locationClient.stop();
        }
        // Markers are built only on the first load with points; after that a reply only moves the
        // camera to the new center and adds no markers.
        if(overlayOptions==null||overlayOptions.size()==0){
            //添加位置标记
            if(trackPoints!=null&&trackPoints.size()>0){
                overlayOptions = new ArrayList<OverlayOptions>();
                for (LatLng latLng:trackPoints) {
                    // Each point gets the same red marker icon at zIndex 1.
                    MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(markerIcon).zIndex(1);
                    overlayOptions.add(markerOptions);
                }
                baiduMap.addOverlays(overlayOptions);

                // Positions use zoom 16 (getZoomLevel(false)).
                float zoomLevel = getZoomLevel(false);
                moveCamera(center, zoomLevel);
            }
        }else{
            float zoomLevel = getZoomLevel(false);
            moveCamera(center, zoomLevel);
        }
    }

    /*
     * 描绘轨迹及中心点
     */
    private void drawTrack() {
        baiduMap.setMyLocationEnabled(false);
        // routeDrawn makes the route draw only once; later calls only recentre the camera on
        // center at zoom 15.
        if (!routeDrawn) {
            if (trackPoints != null && trackPoints.size() > 0) {
                try {
                    addMarker(trackPoints.get(0), trackStartIcon, 1);
                    // The end marker uses zIndex 2 so it is drawn above the start marker when the
                    // first and last points coincide.
                    addMarker(trackPoints.get(trackPoints.size() - 1), trackEndIcon, 2);

                    // A 10-pixel polyline through all points in list order, in the ARGB colour
                    // 0xAAFF0000.
                    OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(trackPoints);
                    Polyline mPolyline = (Polyline) baiduMap.addOverlay(ooPolyline);

                    float zoomLevel = getZoomLevel(true);
                    moveCamera(center, zoomLevel);

                    routeDrawn = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // With no points, the data for the current dataType is requested again.
                loadData();
            }
        } else {
            float zoomLevel = getZoomLevel(true);
            moveCamera(center, zoomLevel);
        }
    }


    private void initMap(){
        // Defaults to 7, so the page shows department positions unless the caller asks for a
        // track.
        dataType = getIntent().getIntExtra("baidu_data_type", 7);
        title = getIntent().getStringExtra("baidu_map_title");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.act_map_position);
        }

        setupToolbarById(R.id.toolbar, title);

        mapView = (MapView)findViewById(R.id.mapView);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        uiSettings = baiduMap.getUiSettings();
        // Rotation and tilt gestures are turned off, so the map stays flat and north-up.
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);


        infoWindowView = new MyMapInfoWindow(getApplicationContext());
        infoWindowView.setBackgroundResource(R.drawable.bg_map_infowindow);

        // mutate() gives this view its own copy of the drawable, so setting the alpha to 159 of
        // 255 does not change other users of the same background resource.
        infoWindowView.getBackground().mutate().setAlpha(159);

        setupMapClick();
        setupMarkerClick();
    }

    /**
     * 加载数据
     */
    private void loadData() {

        try {
            // Chooses the request by dataType; any exception is only logged, so no toast or
            // fallback follows.
            if (dataType == 7) {
                requestLocations();
            } else if (dataType == 8) {

                requestTrack();
            }

        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }
    private void setupMapClick() {
        // A tap on empty map closes any open info window; taps on map POIs do nothing.
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            /**
             * 地图单击事件回调函数
             * @param point 点击的地理坐标
             */
            public void onMapClick(LatLng point) {
                hideInfoWindow();
            }

            /**
             * 地图内 Poi 单击事件回调函数
             * @param poi 点击的 poi 信息
             */
            public void onMapPoiClick(MapPoi poi){

            }
        });
    }

    /**
     * 请求gps
     */
    private void requestLocations() {
        clearTrackPoints();

        // Without a login token no request is sent and the failure text is posted, which also
        // starts live location through showResult.
        if(loginToken!=null)
        try {
            // Asks for the company's and department's positions; the third argument is passed as
            // 0.
            GpsLocationRequest request = new GpsLocationRequest(
                    loginToken.getCompanyId()
                    ,loginToken.getDeptId(),0L);

            // The encrypted JSON is passed both to the URL builder and as the request body.
            String data = CryptoUtil.encrypt(JSON.toJSONString(request));

            String url = ApiUrlBuilder.buildUrl("gps.location.get"
                    , data);
            PostRequest<String> postRequest = HttpClient.post(url);

            // Both callbacks only hand their result to methods that post to the handler, so map
            // work does not run inside the callback.
            postRequest.upJson(data).execute(new JsonCallback() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    handleRequestError(response);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    handleLocationResponse(response);
                }
            });
        } catch(Exception e){
            Message msg = handler.obtainMessage(HANDLER_SHOW_RESULT, e.getMessage());
            handler.sendMessage(msg);
        }else{
            Message msg = handler.obtainMessage(HANDLER_SHOW_RESULT, "缺少请求参数，获取位置失败");
            handler.sendMessage(msg);
        }
    }
    /**
     * 请求gps轨迹
     */
    private void requestTrack() {
        clearTrackPoints();

        if(loginToken!=null)
            try {
                // Asks for the logged-in user's own track within the company.
                GpsTrackRequest request = new GpsTrackRequest(
                        loginToken.getCompanyId()
                        , loginToken.getUserId());
                String data = CryptoUtil.encrypt(JSON.toJSONString(request));

                String url = ApiUrlBuilder.buildUrl("gps.track.user"
                        , data);
                PostRequest<String> postRequest = HttpClient.post(url);

                postRequest.upJson(data).execute(new JsonCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        handleRequestError(response);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        handleLocationResponse(response);
                    }
                });
            } catch(Exception e){
                Message msg = handler.obtainMessage(HANDLER_SHOW_RESULT, e.getMessage());
                handler.sendMessage(msg);
            }
        else{
            Message msg = handler.obtainMessage(HANDLER_SHOW_RESULT, "缺少请求参数，获取轨迹失败");
            handler.sendMessage(msg);
        }
    }

    /**
     * 隐藏信息窗口
     */
    private void hideInfoWindow() {
        // Both are null-checked because a map tap or info window click can call this before the
        // view is built or after release.
        if (infoWindowView != null) {
            infoWindowView.setVisibility(View.GONE);
        }
        if (baiduMap != null) {
            baiduMap.hideInfoWindow();
        }
    }

    private void initOverlays(){
        // Every info window shows this icon.
        locationIconRes = R.drawable.ic_loc_default;

        // 初始化覆盖层图标
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_red);
        if (dataType == 7) {
            showPositions();
        } else if (dataType == 8) {
            // 初始化覆盖层图标
            if(trackStartIcon==null){
                trackStartIcon= BitmapDescriptorFactory.fromResource(R.drawable.ic_map_tracker_begin);
            }

            if(trackEndIcon==null){
                trackEndIcon= BitmapDescriptorFactory.fromResource(R.drawable.ic_map_tracker_end);
            }

            drawTrack();
        }
    }

    /**
     * 设置当前地图覆盖物的点击事件监听器
     */
    private void setupMarkerClick() {
        // A tap on any marker, position or track end, opens the info window at that marker's
        // position.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            /**
             * 地图 Marker 覆盖物点击事件监听函数
             * @param marker 被点击的 marker
             */
            public boolean onMarkerClick(Marker marker){
                LatLng latLng = marker.getPosition();// 标记物地理坐标
                showInfoWindow(latLng);
                // Returning true marks the tap as handled by this listener.
                return true;
            }
        });
    }
    /**
     * Puts this reply's points in a new trackPoints list, so a reply never adds to another's when
     * two requests are in flight. center is the plain mean of all points: (30,120) and (32,122)
     * give (31,121). A null or empty list sets trackPoints to null instead.
     */
    private void addTrackPoints(List<GpsLatLng> latLngs) {
        if (latLngs != null && latLngs.size() > 0) {
            double lats = 0;
            double lngs = 0;
            GpsLatLng g;
            LatLng ll;
            trackPoints = new ArrayList<LatLng>();

            for (int i = 0; i < latLngs.size(); i++) {
                g = latLngs.get(i);


                lats += g.getLat();
                lngs += g.getLng();


                ll = new LatLng(g.getLat(), g.getLng());
                trackPoints.add(ll);
            }
           center =new LatLng(lats / latLngs.size(), lngs / latLngs.size());
        } else {
            trackPoints = null;
        }
    }
    /**
     * 显示信息窗口
     * @param point
     */
    private void showInfoWindow(LatLng point) {

        // The title and the first two lines are fixed texts; only the third line shows the tapped
        // coordinates.
        infoWindowView.setTitle("晨星", 14, Color.BLACK);
        infoWindowView.setTextView1("温度：20", 13, Color.BLUE);
        infoWindowView.setTextView2("湿度：56", 13, Color.BLUE);
        infoWindowView.setTextView3("坐标：" + point.latitude + "," + point.longitude, 13, Color.BLUE);

        infoWindowView.setImageView(locationIconRes, ImageView.ScaleType.FIT_XY);


        // The view must be visible and filled before fromView renders it to the bitmap the
        // InfoWindow shows.
        infoWindowView.setVisibility(View.VISIBLE);

        InfoWindow.OnInfoWindowClickListener listener = null;
        listener = new InfoWindow.OnInfoWindowClickListener() {
            public void onInfoWindowClick() {
                hideInfoWindow();
            }
        };
        // The window is drawn with a y offset of -127 from the point, and tapping it closes it.
        infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoWindowView), point, -127, listener);

        baiduMap.showInfoWindow(infoWindow);
    }


    /**
     * 百度定位信息
     */
    public class BaiduLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix or one that arrives after releaseResources is ignored.
            if (location == null || mapView == null) {
                return;
            }

            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // accuracy is kept so onSensorChanged can rebuild the dot between fixes.
            accuracy = location.getRadius();

            locationData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(heading)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            baiduMap.setMyLocationData(locationData);

            /* 标识为非第一次定位 */
            if (firstFix) {
                firstFix = false;

                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());

                moveCamera(ll, 18);
            }
        }

    }
    /**
     * 移到相机位置
     * @param ll
     * @param zoomLevel
     */
    private void moveCamera(LatLng ll, float zoomLevel) {
        // Animates to the target and zoom; a null ll is passed through to the map builder
        // unchecked.
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll).zoom(zoomLevel);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }
    /**
     * 在地图上添加标记点
     *
     */
    public Marker addMarker(LatLng latLng , BitmapDescriptor bitmapDescriptor,int zindex) {
        // Returns null and adds nothing when latLng is null.
        Marker marker = null;

        if (latLng != null) {
            OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmapDescriptor).zIndex(zindex);
            marker = (Marker) baiduMap.addOverlay(options);
        }

        return marker;
    }

    /**
     * 获取地图的缩放等级
     * @return
     */
    public float getZoomLevel(boolean isTrack) {
        // 16 for department positions and 15 for tracks: getZoomLevel(true) returns 15.
        float zoomLevel = 16;
        if (isTrack) {
            zoomLevel = 15;
        }

        return zoomLevel;
    }

    /**
     * Any non-null message, including the "no data" texts and network errors, is shown and then
     * falls back to the device's own live location. A null message only shows the generic failure
     * toast.
     */
    private void showResult(Object message) {
        if(message!=null) {
            showToast(message.toString(), Gravity.CENTER );
            startLocation();
        }else{
            showToast("数据加载失败", Gravity.CENTER );
        }
    }
}
