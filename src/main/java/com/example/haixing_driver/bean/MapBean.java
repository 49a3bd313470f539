/*
 * Serializable pair of a map coordinate point and its display title.
 */
package com.example.haixing_driver.bean;

import com.amap.api.services.core.LatLonPoint;

import java.io.Serializable;

public class MapBean implements Serializable {
    public LatLonPoint latLonPoint;
    public String title;
}
