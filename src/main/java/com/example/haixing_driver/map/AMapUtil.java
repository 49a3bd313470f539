/*
 * Copies latitude and longitude from the search library's LatLonPoint into the 2D map's LatLng,
 * either for one point or for a whole list in the same order.
 */
package com.example.haixing_driver.map;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the search library's points into the map's.
 */
public class AMapUtil {
    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public static ArrayList<LatLng> convertArrList(List<LatLonPoint> points) {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        // A null list throws here. An empty list gives an empty result.
        for (LatLonPoint point : points) {
            latLngs.add(convertToLatLng(point));
        }
        return latLngs;
    }
}
