/*
 * Holds a walk path and its endpoints, converted to map points. addToMap then draws one polyline
 * per step, using the base class's walk colour and route width. The start and end points feed the
 * base class's markers and zoomToSpan, but this class does not draw them itself.
 */
package com.example.haixing_driver.map.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.example.haixing_driver.map.AMapUtil;

/**
 * One walk leg: each step of the searched walk path as a line in the walk colour.
 */
public class WalkRouteOverlay extends RouteOverlay {
    private final WalkPath walkPath;

    public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint target) {
        super(context);
        // The map must be set here, because every drawing and zoom method in the base class goes
        // through mAMap.
        mAMap = amap;
        walkPath = path;
        startPoint = AMapUtil.convertToLatLng(start);
        endPoint = AMapUtil.convertToLatLng(target);
    }

    public void addToMap() {
        for (WalkStep step : walkPath.getSteps()) {
            addPolyLine(new PolylineOptions().addAll(AMapUtil.convertArrList(step.getPolyline()))
                    .width(getRouteWidth()).color(getWalkColor()));
        }
    }
}
