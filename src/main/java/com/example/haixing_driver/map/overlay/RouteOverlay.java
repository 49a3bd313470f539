package com.example.haixing_driver.map.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.example.haixing_driver.R;

/**
 * Base of the route layers: draws lines and station markers on the map, the route's start and
 * end markers, and zooms to the route.
 */
public class RouteOverlay {
    /**
     * Set by each subclass constructor; the add methods below use it without a null check.
     */
    protected AMap mAMap;
    protected LatLng startPoint;
    protected LatLng endPoint;
    /**
     * Whether station markers are shown.
     */
    protected boolean nodeIconVisible = true;
    protected Context mContext;

    public RouteOverlay(Context context) {
        mContext = context;
    }

    protected void addPolyLine(PolylineOptions options) {
        mAMap.addPolyline(options);
    }

    protected void addStationMarker(MarkerOptions options) {
        mAMap.addMarker(options);
    }

    protected void addStartAndEndMarker() {
        // Both points must be set before this; titles come from string resources.
        mAMap.addMarker(new MarkerOptions().position(startPoint).title(mContext.getString(R.string.start))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_start)));
        mAMap.addMarker(new MarkerOptions().position(endPoint).title(mContext.getString(R.string.end))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_end)));
    }

    /**
     * Moves the camera so that start and end are in view.
     */
    public void zoomToSpan() {
        if (startPoint == null || endPoint == null || mAMap == null) {
            return;
        }
        LatLngBounds bounds = LatLngBounds.builder().include(startPoint).include(endPoint).build();
        // 50 is the padding in pixels around the bounds.
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    }

    protected float getRouteWidth() {
        // Line width in pixels for bus and walk legs alike; subclasses may override it.
        return 18f;
    }

    protected int getBusColor() {
        return Color.parseColor("#537edc");
    }

    protected int getWalkColor() {
        return Color.parseColor("#6db74d");
    }
}
