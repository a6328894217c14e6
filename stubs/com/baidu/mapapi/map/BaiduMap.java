// Stand-in for the Baidu map SDK (not served): keeps the map state (status, overlays, info window, my-location layer, listeners), turns touches into drags and taps; draws nothing.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    /** Length of animateMapStatus; the finish callback comes after it. */
    private static final long ANIMATION_MS = 300;
    private static final float MIN_ZOOM = 4f;
    private static final float MAX_ZOOM = 21f;
    /** A touch that moves further than this (pixels) drags the map instead of tapping it. */
    private static final int TOUCH_SLOP = 8;
    /** Half the width of a marker icon in pixels; the icon stands above its point. */
    private static final int MARKER_HALF_SIZE = 24;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    private int mapType = MAP_TYPE_NORMAL;
    /** The SDK opens on Beijing at zoom 12 until told otherwise. */
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12f;
    private InfoWindow infoWindow;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;

    private OnMapTouchListener touchListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    private float downX;
    private float downY;
    private Projection dragProjection;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom, new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
    }

    public Projection getProjection() {
        return new Projection(getMapStatus());
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update.target, update.zoom, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION, 0);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update.target, update.zoom, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION, ANIMATION_MS);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<Overlay>();
        for (OverlayOptions option : options) {
            added.add(addOverlay(option));
        }
        return added;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        infoWindow = null;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /** Zoom controls: one level in or out. */
    void zoomBy(float amount) {
        changeStatus(null, zoom + amount, OnMapStatusChangeListener.REASON_API_ANIMATION, ANIMATION_MS);
    }

    /** Drops the callbacks still pending; called when the MapView is destroyed. */
    void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Applies the new centre and zoom (null / NaN keep the current ones) at once, then tells the
     * listener set at this moment: start and change now, finish after delay milliseconds.
     */
    private void changeStatus(LatLng newTarget, float newZoom, final int reason, long delay) {
        if (newTarget != null) {
            target = newTarget;
        }
        if (!Float.isNaN(newZoom)) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        }
        final OnMapStatusChangeListener listener = statusChangeListener;
        if (listener == null) {
            return;
        }
        final MapStatus status = getMapStatus();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMapStatusChangeStart(status);
                listener.onMapStatusChangeStart(status, reason);
                listener.onMapStatusChange(status);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onMapStatusChangeFinish(status);
            }
        }, delay);
    }

    /** Touches on the map surface: every event goes to the touch listener; a move drags, a tap clicks. */
    void onTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        // Only single-pointer events are handled, so pinch zoom, double-tap zoom, rotation and
        // tilt gestures do nothing here, unlike the SDK.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragProjection = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragProjection == null && Math.hypot(event.getX() - downX, event.getY() - downY) > TOUCH_SLOP) {
                    dragProjection = getProjection();
                    if (statusChangeListener != null) {
                        MapStatus status = getMapStatus();
                        statusChangeListener.onMapStatusChangeStart(status);
                        statusChangeListener.onMapStatusChangeStart(status, OnMapStatusChangeListener.REASON_GESTURE);
                    }
                }
                if (dragProjection != null) {
                    // The point first touched stays under the finger.
                    Point center = getMapStatus().targetScreen;
                    target = dragProjection.fromScreenLocation(new Point(
                            center.x - Math.round(event.getX() - downX), center.y - Math.round(event.getY() - downY)));
                    if (statusChangeListener != null) {
                        statusChangeListener.onMapStatusChange(getMapStatus());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragProjection == null) {
                    click(event.getX(), event.getY());
                } else if (statusChangeListener != null) {
                    statusChangeListener.onMapStatusChangeFinish(getMapStatus());
                }
                dragProjection = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragProjection != null && statusChangeListener != null) {
                    statusChangeListener.onMapStatusChangeFinish(getMapStatus());
                }
                dragProjection = null;
                break;
        }
    }

    /** A tap on a marker icon goes to the marker listener (the top one, by zIndex), else to the map listener. */
    private void click(float x, float y) {
        Projection projection = getProjection();
        Marker hit = null;
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                Point point = projection.toScreenLocation(((Marker) overlay).getPosition());
                // The hit area is a fixed 48-pixel square standing on the marker's point, whatever
                // the icon's real size or anchor; the SDK tests against the icon as it is drawn.
                if (Math.abs(x - point.x) <= MARKER_HALF_SIZE && y <= point.y && y >= point.y - 2 * MARKER_HALF_SIZE
                        && (hit == null || overlay.zIndex >= hit.zIndex)) {
                    hit = (Marker) overlay;
                }
            }
        }
        if (hit != null) {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(hit);
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
