/*
 * Shows a map that either plots coordinates passed in the starting intent as markers (type 7) or
 * fetches a sheet's GPS track and draws it as a line with start and end markers (type 8). It can
 * also switch to the device's live location with a compass heading. initMap reads the intent
 * extras and sets up the map, then loadMapData parses the point string or sends the encrypted
 * track request. Both paths report through the handler: message 1 runs showMapContent, and message
 * 0 shows a toast and, when it carries text, turns on live location. The points and center fields
 * carry parsed data between these steps. The location listener and the orientation sensor write
 * into the same stored position, accuracy and direction, so either one can rebuild the location
 * overlay.
 */
package com.obtanor.juhan.activity;

import android.content.Context;
import android.content.Intent;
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
import com.obtanor.juhan.dialog.LoadingDialogCallback;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.juhan.model.BaseRequest;
import com.obtanor.juhan.model.CommonRequest;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.bean.GpsLatLng;
import com.obtanor.juhan.sheet.widget.mapview.MyMapInfoWindow;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class MapViewActivity extends BaseActivity implements SensorEventListener {

    private MapView mapView;
    private BaiduMap baiduMap;
    private UiSettings uiSettings;
    /**
     * Created lazily in showMapContent, and it must exist before enableLocation(false) builds
     * markers from it.
     */
    private BitmapDescriptor markerIcon;
    private BitmapDescriptor startIcon;
    private BitmapDescriptor endIcon;
    /**
     * Created on the first enableLocation(true) call and reused afterwards, so it is null until
     * live location has been requested once.
     */
    private LocationClient locationClient;
    private MyLocationConfiguration.LocationMode locationMode;
    private SensorManager sensorManager;
    private MyLocationData locationData;
    private InfoWindow infoWindow;
    private MyMapInfoWindow mapInfoWindow;
    /**
     * Options for the type 7 markers; enableLocation(false) adds markers only while this list is
     * null or empty, so they are added to the map once.
     */
    private List<OverlayOptions> markerOverlays;

    private String mapTitle;
    private String dataString;
    /**
     * Guards the one-time setup of the location client, sensor manager and location layer
     * configuration in enableLocation.
     */
    private boolean locationStarted;
    /**
     * Set once the track overlays are on the map, so that later drawTrack calls only recenter
     * instead of adding the markers and line again.
     */
    private boolean routeDrawn;

    /**
     * Arithmetic mean of all loaded points, used as the camera target for both markers and track.
     */
    private LatLng center;
    private List<LatLng> points;
    // 数据类型：7 为坐标点数据，8 为GPS轨迹数据
    private int dataType;
    /**
     * Sheet whose track is requested; requestTrack sends nothing when this is 0 or negative.
     */
    private long sheetId;
    private int locationIcon = R.drawable.ic_loc_default;
    //定位回调函数
    public BaiduLocationListener locationListener = new BaiduLocationListener();
    // 上一次方向传感器的角度值
    private Double lastOrientation = 0D;
    /**
     * Latest heading in whole degrees from the orientation sensor, shared with the location
     * listener so both build location data with the same heading.
     */
    private int direction = 0;
    private float accuracy;
    private double latitude = 0d;
    private double longitude = 0d;

    /**
     * Cleared on the first location fix and never set again, so only the first fix moves the
     * camera.
     */
    private boolean firstLocation = true;

    /**
     * Built with no looper argument, so it binds to the thread that constructs the activity, the
     * main thread. Network callbacks therefore reach the map through it. Message 0 carries a
     * notice string in obj and message 1 means points and center are ready.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    handleLoadResult(msg);
                    break;
                case 1:
                    showMapContent();
                    break;
            }
        }
    };

    /**
     * MyMapView starts this screen with REORDER_TO_FRONT: another field's points or track replace
     * the ones shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps a later getIntent call consistent with the fields read
        // below.
        setIntent(intent);
        dataType = intent.getIntExtra("baidu_data_type", 7);
        mapTitle = intent.getStringExtra("baidu_map_title");
        dataString = intent.getStringExtra("baidu_data");
        sheetId = intent.getLongExtra("baidu_map_sheetid", 0);
        setupToolbarById(R.id.toolbar, mapTitle);
        // Clearing points and routeDrawn and wiping the map makes loadMapData and drawTrack treat
        // the new data as unseen instead of recentring on the old track.
        points = null;
        routeDrawn = false;
        baiduMap.clear();
        loadMapData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapview);

        // initMap must run first because loadMapData reads the data type, string and sheet id that
        // initMap takes from the intent. Any failure here is only logged, which leaves an empty
        // map.
        try {
            initMap();
            loadMapData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mapview, menu);
        // Hides the action that does not fit the data: type 7 has no track and type 8 has no point
        // markers. Any other type keeps both items visible.
        switch (dataType) {
            case 7:
                menu.findItem(R.id.menu_mapview_track).setVisible(false);
                break;
            case 8:
                menu.findItem(R.id.menu_mapview_location).setVisible(false);
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Each branch handles its item and then falls through to the superclass, whose result is
        // always returned.
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.menu_mapview_location_now) {
            enableLocation(true);
        } else if (itemId == R.id.menu_mapview_location) {
            // Only meaningful for point data; for other types the item does nothing.
            if (dataType == 7) {
                enableLocation(false);
            }
        } else if (itemId == R.id.menu_mapview_track) {
            if (dataType == 8) {
                drawTrack();
            }
        } else if (itemId == R.id.menu_mapview_normal) {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        } else if (itemId == R.id.menu_mapview_satellite) {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The map view must get the host's pause and resume callbacks to manage its own rendering.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
        // Registers only if a sensor manager exists, which is after the first
        // enableLocation(true); a manager created while resumed is registered at the next
        // onResume.
        registerSensor();
    }

    @Override
    protected void onStop() {
        // Unregisters on stop rather than on pause, so heading updates continue while the screen
        // is paused but still visible.
        unregisterSensor();
        super.onStop();
    }

    private void enableLocation(boolean needLocate) {
        // With true, shows the live location layer and starts updates. With false, hides that
        // layer, stops the client and shows the stored points as markers.
        if (needLocate) {
            baiduMap.setMyLocationEnabled(true);
            // After the first setup, only restarts the client if a previous enableLocation(false)
            // stopped it.
            if (locationStarted) {
                if (!locationClient.isStarted()) {
                    locationClient.start();
                }
            } else {
                // The sensor manager is only fetched here; registering the orientation listener is
                // left to registerSensor.
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                locationMode = MyLocationConfiguration.LocationMode.NORMAL;// 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
                MyLocationConfiguration config = new MyLocationConfiguration(
                        locationMode, true, null);
                baiduMap.setMyLocationConfiguration(config);

                // 开启定位
                locationClient = new LocationClient(this);//声明LocationClient类
                locationClient.registerLocationListener(locationListener);//注册监听函数
                LocationClientOption option = new LocationClientOption();
                option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
                option.setOpenGps(true);//可选，默认false,设置是否使用gps
                option.setScanSpan(1000);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
                locationClient.setLocOption(option);
                locationClient.start();
                // Set only after start so that setup failures leave the flag false and the next
                // call retries the full setup.
                locationStarted = true;
            }
        } else {
            baiduMap.setMyLocationEnabled(false);
            if (locationClient != null && locationClient.isStarted()) {
                locationClient.stop();
            }
            // Markers are built once from points. When they already exist the camera is only moved
            // to the center. With no points and no markers nothing happens, not even a camera
            // move.
            if (markerOverlays == null || markerOverlays.size() == 0) {
                if (points != null && points.size() > 0) {
                    markerOverlays = new ArrayList<OverlayOptions>();
                    //定义Maker坐标点
                    LatLng point = null;
                    //构建Marker图标
                    MarkerOptions option = null;
                    for (LatLng item : points) {
                        point = item;
                        option = new MarkerOptions().position(point).icon(markerIcon).zIndex(1);
                        markerOverlays.add(option);
                    }
                    baiduMap.addOverlays(markerOverlays);
                    animateTo(center, 16);
                }
            } else {
                animateTo(center, 16);
            }
        }
    }

    /**
     * Replaces points with the track and sets center to the mean position; a null or empty list
     * leaves both fields untouched. For example, (30, 120) and (32, 122) give a center of (31,
     * 121).
     */
    private void setTrackPoints(List<GpsLatLng> latLngs) {
        if (latLngs != null && latLngs.size() > 0) {
            points = new ArrayList<LatLng>();
            double lat = 0d;
            double lng = 0d;
            for (GpsLatLng item : latLngs) {
                lat += item.getLat();
                lng += item.getLng();
                LatLng latlng = new LatLng(item.getLat(), item.getLng());
                points.add(latlng);
            }
            center = new LatLng(lat / latLngs.size(), lng / latLngs.size());
        }
    }

    /**
     * 显示范例InforWindow
     */
    private void showInfoWindow(LatLng latLng) {
        // Fills the window with fixed sample texts plus the coordinates of the tapped marker.
        mapInfoWindow.setTitle("巨函", 14, Color.BLACK);
        mapInfoWindow.setTextView1("温度：20", 13, Color.BLUE);
        mapInfoWindow.setTextView2("湿度：56", 13, Color.BLUE);
        mapInfoWindow.setTextView3("坐标：" + latLng.latitude + "," + latLng.longitude, 13, Color.BLUE);
        mapInfoWindow.setImageView(locationIcon, ImageView.ScaleType.FIT_XY);
        mapInfoWindow.setVisibility(View.VISIBLE);
        // 创建InfoWindow的点击事件监听者
        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
            public void onInfoWindowClick() {
                hideInfoWindow();
            }
        };
        // 创建InfoWindow
        infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mapInfoWindow), latLng, -127, listener);
        // 显示InfoWindow
        baiduMap.showInfoWindow(infoWindow);
    }

    private void animateTo(LatLng center, float zoom) {
        MapStatus.Builder builder = new MapStatus.Builder();
        //定位到中心点
        builder.target(center).zoom(zoom);
        // Animated move, so the camera glides to the target and zoom instead of jumping.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * 在地图上添加Marker，坐标为空时返回null
     */
    public Marker addMarker(LatLng point, BitmapDescriptor markerIcon, int zIndex) {
        // A null point adds nothing and returns null; otherwise the overlay returned by the map is
        // cast to a Marker.
        Marker marker = null;
        if (point != null) {
            MarkerOptions option = new MarkerOptions().position(point).icon(markerIcon).zIndex(zIndex);
            marker = (Marker) baiduMap.addOverlay(option);
        }
        return marker;
    }

    private void handleLoadResult(Message msg) {
        // A notice string means the data could not be shown, so live location is turned on
        // instead. Without text, only a generic failure toast appears.
        if (msg.obj != null) {
            showToast(msg.obj.toString(), Gravity.CENTER);
            enableLocation(true);
        } else {
            showToast("数据加载失败", Gravity.CENTER);
        }
    }

    /**
     * 数据加载完成后，按数据类型显示坐标点或轨迹
     */
    private void showMapContent() {
        // Icons are created on first use and reused on later loads, such as after onNewIntent.
        if (markerIcon == null) {
            markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_red);
        }
        switch (dataType) {
            case 7:
                // Disabling location here is what adds the point markers and moves to their
                // center.
                enableLocation(false);
                break;
            case 8:
                if (startIcon == null) {
                    startIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_tracker_begin);
                }
                if (endIcon == null) {
                    endIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_tracker_end);
                }
                // Start and end icons must exist before drawTrack passes them to addMarker.
                drawTrack();
                break;
        }
    }

    /**
     * 实现实位回调监听
     */
    public class BaiduLocationListener extends BDAbstractLocationListener {
        //定位请求回调函数
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location

            if (location != null && mapView != null) {
                // Position and accuracy are kept in fields so onSensorChanged can rebuild the
                // location data with a new heading between fixes.
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                accuracy = location.getRadius();

                locationData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(direction)
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                baiduMap.setMyLocationData(locationData);
                // Zoom 18 on the first fix is closer than the 16 used for markers and the 15 used
                // for tracks.
                if (firstLocation) {
                    firstLocation = false;
                    LatLng cenpt = new LatLng(location.getLatitude(), location.getLongitude());
                    animateTo(cenpt, 18);
                }
            }
        }
    }

    private void releaseResources() {
        // The client is stopped and the location layer turned off before the map view is
        // destroyed.
        try {
            // 退出时销毁定位
            if (locationClient != null) {
                locationClient.stop();
            }
            // 关闭定位图层
            if (baiduMap != null) {
                baiduMap.setMyLocationEnabled(false);
            }
            if (mapView != null) {
                mapView.onDestroy();
            }
            if (startIcon != null) {
                startIcon.recycle();
            }
            if (endIcon != null) {
                endIcon.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Nulling mapView makes the location listener ignore fixes that arrive after
            // destruction, because it checks mapView first.
            mapView = null;
            infoWindow = null;
        }
    }

    /**
     * 绘制轨迹的起点、终点和折线，已绘制时只移动到中心点
     */
    private void drawTrack() {
        // Hides the live location layer so that it does not compete with the track.
        baiduMap.setMyLocationEnabled(false);
        if (!routeDrawn) {
            if (points != null && points.size() > 0) {
                try {
                    // The end marker gets the higher z-index, so for a one-point track it is drawn
                    // on top of the start marker.
                    addMarker(points.get(0), startIcon, 1);
                    addMarker(points.get(points.size() - 1), endIcon, 2);
                    //构建折线PolylineOptions
                    PolylineOptions polylineOptions = new PolylineOptions().width(10).color(0xAAFF0000).points(points);
                    //在地图上画出折线PolylineOptions
                    Polyline polyline = (Polyline) baiduMap.addOverlay(polylineOptions);
                    // On an exception routeDrawn stays false, so the next call tries to draw the
                    // track again.
                    animateTo(center, 15);
                    routeDrawn = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //no location data
                loadMapData();
            }
        } else {
            animateTo(center, 15);
        }
    }

    /**
     * 按数据类型解析坐标数据或请求轨迹数据
     */
    private void loadMapData() {
        switch (dataType) {
            case 7: {
                // Expects "lat,lng" pairs separated by semicolons. Each segment must contain a
                // comma, or reading locs[1] throws. For example, "30.5,114.3;30.7,114.5" gives two
                // points and a center of (30.6, 114.4).
                if (dataString != null) {
                    String[] datas = dataString.split(";");
                    if (datas != null && datas.length > 0) {
                        points = new ArrayList<LatLng>();
                        double latitude = 0d;
                        double longitude = 0d;
                        double lat = 0d;
                        double lng = 0d;
                        for (String data : datas) {
                            String[] locs = data.split(",");
                            lat = DataUtil.toDouble(locs[0]);
                            lng = DataUtil.toDouble(locs[1]);
                            latitude += lat;
                            longitude += lng;
                            points.add(new LatLng(lat, lng));
                        }
                        // Divides by the segment count, which equals the number of points added
                        // above.
                        center = new LatLng(latitude / datas.length, longitude / datas.length);
                    }
                }
                // A null data string leaves points as it was, which is null on first load and
                // after onNewIntent, so the notice message is sent.
                if (points == null || points.size() == 0) {
                    Message msg = handler.obtainMessage(0, "未获取到坐标数据");
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(1);
                }
                break;
            }
            case 8: {
                // Track data comes from the server and reaches the handler asynchronously; any
                // other data type loads nothing.
                requestTrack();
                break;
            }
        }
    }

    /**
     * 请求工单的GPS轨迹数据
     */
    private void requestTrack() {
        // Without a login token a notice is posted. With a token but no valid sheet id, nothing is
        // posted and the map stays empty.
        if (loginToken != null) {
            if (sheetId > 0) {
                BaseRequest request = new CommonRequest();
                List<Object> params = new ArrayList<Object>();
                // Parameter order is company id, user id, sheet id.
                params.add(loginToken.getCompanyId());
                params.add(loginToken.getUserId());
                params.add(sheetId);
                request.setParam(params);
                String requestJSON = JSON.toJSONString(request);
                // The same encrypted payload is passed to the URL builder and sent as the JSON
                // body.
                String data = CryptoUtil.encrypt(requestJSON);
                String url = ApiUrlBuilder.buildUrl("gps.track.sheet", data);
                try {
                    PostRequest postRequest = HttpClient.post(url);
                    postRequest.upJson(data).execute(new LoadingDialogCallback(this, 3) {
                        @Override
                        public void onError(Response<String> result) {
                            super.onError(result);
                            // Transport errors are turned into a readable message and go through
                            // the handler like other failures.
                            Message msg = handler.obtainMessage(0, NetworkErrors.getErrorMessage(MapViewActivity.this, result));
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onSuccess(Response<String> result) {
                            boolean error = true;
                            // Every check must pass for success: HTTP 200, a non-empty body, a
                            // non-empty decrypted text, a response code "200", a non-null result
                            // and a non-empty list.
                            if (result != null && result.code() == 200) {
                                String data = result.body();
                                if (!TextUtils.isEmpty(data)) {
                                    data = CryptoUtil.decrypt(data);
                                    if (!TextUtils.isEmpty(data)) {
                                        CommonResponse dataResponse = JSON.parseObject(data, CommonResponse.class);
                                        if (dataResponse != null && dataResponse.getCode().equals("200")) {
                                            if (dataResponse.getResult() != null) {
                                                // The result is serialized back to JSON and parsed
                                                // again as a list, which converts the untyped result
                                                // into GpsLatLng objects.
                                                List<GpsLatLng> latLngs = JSON.parseArray(JSON.toJSONString(dataResponse.getResult()), GpsLatLng.class);
                                                // An empty track is an error: drawing nothing would
                                                // request it again.
                                                if (latLngs != null && latLngs.size() > 0) {
                                                    // points and center are set before message 1 is
                                                    // posted, so showMapContent finds them ready.
                                                    setTrackPoints(latLngs);
                                                    error = false;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (error) {
                                Message msg = handler.obtainMessage(0, "未获取到轨迹数据");
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Only catches failures raised while building or sending the request; failures
                    // in the response arrive through onError or onSuccess.
                    Message msg = handler.obtainMessage(0, "获取轨迹数据失败，错误原因：" + ex.getMessage());
                    handler.sendMessage(msg);
                    ex.printStackTrace();
                }
            }
        } else {
            Message msg = handler.obtainMessage(0, "缺少数据请求参数，无法获取轨迹数据。");
            handler.sendMessage(msg);
        }
    }

    /**
     * 隐藏InfoWindow
     */
    private void hideInfoWindow() {
        // Both parts are null-checked because the window can be hidden by taps that come before or
        // after setup.
        if (mapInfoWindow != null) {
            mapInfoWindow.setVisibility(View.GONE);
        }
        if (baiduMap != null) {
            baiduMap.hideInfoWindow();
        }
    }

    private void initMap() {
        Intent intent = getIntent();
        // Missing extras default to point data (type 7) and sheet id 0, which means no track
        // request.
        dataType = intent.getIntExtra("baidu_data_type", 7);
        mapTitle = intent.getStringExtra("baidu_map_title");
        dataString = intent.getStringExtra("baidu_data");
        sheetId = intent.getLongExtra("baidu_map_sheetid", 0);
        setupToolbarById(R.id.toolbar, mapTitle);
        mapView = (MapView) this.findViewById(R.id.mapView);
        //获取地图实例
        baiduMap = mapView.getMap();
        //设置地图卫星图、通常图显示
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        uiSettings = baiduMap.getUiSettings();
        // Rotation and tilt are off, so the map stays flat with north up and the heading from the
        // sensor keeps its meaning.
        uiSettings.setRotateGesturesEnabled(false);//地图不旋转
        uiSettings.setOverlookingGesturesEnabled(false);//地图不倾斜
        // Uses the application context, so the view that is later rendered into info windows does
        // not hold a reference to this activity.
        mapInfoWindow = new MyMapInfoWindow(getApplicationContext());
        mapInfoWindow.setBackgroundResource(R.drawable.bg_map_infowindow);
        // mutate gives this view its own copy of the drawable, so the alpha change does not affect
        // other users of the same background resource.
        mapInfoWindow.getBackground().mutate().setAlpha(159); // 0-255
        bindMapClick();
        bindMarkerClick();
    }

    /**
     * 注册绑定Marker点触摸时的触发事件
     */
    private void bindMarkerClick() {
        //设置Marker覆盖物的点击事件监听者
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                LatLng latLng = marker.getPosition();
                showInfoWindow(latLng);
                // Returning true consumes the tap, so the map does not run its own handling of the
                // marker click.
                return true;
            }
        });
    }

    private void registerSensor() {
        if (sensorManager != null) {
            // Uses the orientation sensor at UI rate, which is enough for a heading arrow.
            sensorManager.registerListener(this, sensorManager
                            .getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * 注册地图单击事件，单击地图时隐藏InfoWindow
     */
    private void bindMapClick() {
        // Any tap on the map outside a marker hides an open info window.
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
             * @param mapPoi 点击的 poi 信息
             */
            public void onMapPoiClick(MapPoi mapPoi) {
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For the orientation sensor the first value is the azimuth in degrees.
        double x = event.values[SensorManager.DATA_X];
        // The reading is compared with the previous reading, not with the last applied heading.
        // For example, going from 10.0 to 10.6 triggers no update, but going from 10.0 to 11.2
        // sets direction to 11. Before the first fix the stored position is still 0, 0.
        if (Math.abs(x - lastOrientation) > 1.0) {
            direction = (int) x;
            locationData = new MyLocationData.Builder()
                    .accuracy(accuracy)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(direction)
                    .latitude(latitude)
                    .longitude(longitude).build();
            baiduMap.setMyLocationData(locationData);
        }
        // Updated on every event, so a slow turn in steps under one degree never changes the
        // heading.
        lastOrientation = x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
