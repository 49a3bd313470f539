package com.example.haixing_driver.map;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * A bus leg of a route: the search library's bus line, whose direction coordinates are the
 * points the overlay draws.
 */
public class BusLineItem extends com.amap.api.services.busline.BusLineItem {
    public List<LatLonPoint> getPoints() {
        // The overlay draws these in order as one line.
        return getDirectionsCoordinates();
    }
}
