/*
 * Draws a multi-leg bus journey on an AMap 2D map. Each leg's point list becomes a polyline in the
 * bus color, and its stations become markers. The gaps between the trip start, the legs and the
 * trip end are filled by asynchronous walking-route searches. The constructor registers this
 * overlay as the RouteSearch listener, so walk results arrive later in onWalkRouteSearched, which
 * draws each one with a new WalkRouteOverlay on the same map. The leg's position in the list, kept
 * in marckNum, decides which stations get the transfer icon instead of the plain station icon.
 */
package com.example.haixing_driver.map.overlay;

import android.content.Context;

import cn.com.syrabex.common.widget.CustomToast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.example.haixing_driver.R;
import com.example.haixing_driver.map.AMapUtil;
import com.example.haixing_driver.map.BusLineItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交路线图层类。
 * */
public class BusRouteOverlay extends RouteOverlay implements RouteSearch.OnRouteSearchListener{

    private List<BusLineItem> mBusLineItems;
    /**
     * 要显示路线的起点，终点
     */
    private LatLonPoint start,end;
    /**
     * 当前公交线在换乘中的位置：1 首段，2 中间段，3 末段
     */
    private int marckNum = 0;

    private RouteSearch mRouteSearch = null;
    private WalkRouteResult mWalkRouteResult = null;

    private WalkRouteOverlay walkRouteOverlay;

    private Context context;

    public BusRouteOverlay(Context context, AMap amap, List<BusLineItem> busRouteItem,
                           LatLonPoint startPoint, LatLonPoint endPoint) {
        super(context);

        mBusLineItems = busRouteItem;
        this.context = context;
        this.startPoint = AMapUtil.convertToLatLng(startPoint);
        this.endPoint = AMapUtil.convertToLatLng(endPoint);

        mAMap = amap;

        this.start = startPoint;
        this.end = endPoint;

        // Walk searches are asynchronous, so walking segments appear after addToMap returns, in
        // whatever order the responses come back.
        mRouteSearch = new RouteSearch(context);
        mRouteSearch.setRouteSearchListener(this);
    }

    /**
     * 添加到地图
     */
    public void addToMap() {
        // Any Throwable stops the loop, so legs already drawn stay on the map and the start and
        // end markers are not added.
        try {
            //查看每条公交线的路线片段
            for (int i = 0; i < mBusLineItems.size(); i++) {
                BusLineItem busLineItem = mBusLineItems.get(i);//获取每条公交线
                //上一段公交终点与下一段公交起点不一致时，添加步行连线
                if (i < mBusLineItems.size() - 1) {
                    BusLineItem busLineItemNext = mBusLineItems.get(i + 1);
                    if (busLineItem.getPoints() != null && !busLineItem.getPoints().isEmpty()
                            && busLineItemNext.getPoints() != null && !busLineItemNext.getPoints().isEmpty()) {
                        // Both lists must be non-empty because checkBusEndToNextBusStart reads the
                        // last point of one leg and the first point of the next.
                        checkBusEndToNextBusStart(busLineItem, busLineItemNext);
                    }
                }
                //确定换乘站图标位置
                if (mBusLineItems.size() > 1) {
                    // Example: with three lines, i=0 gets 1, i=1 gets 2 and i=2 gets 3; with two
                    // lines, the legs get 1 and 3.
                    if (i == mBusLineItems.size() - 1) {
                        marckNum = 3;//末段公交线
                    } else if (i == 0) {
                        marckNum = 1;//首段公交线
                    } else {
                        marckNum = 2;//除头尾的公交线
                    }
                }

                // A line without points is skipped, since the calls below need them.
                if (busLineItem.getPoints() == null) {
                    continue;
                }

                // Only the first leg is linked by a walk from the trip start to its first point.
                if (i == 0 && !busLineItem.getPoints().isEmpty()) {
                    addWalkPolyline(start,getFirstBuslinePoint(busLineItem.getPoints()));
                }
                addBusLineSteps(busLineItem.getPoints());//绘制公交线的拐点
                List<BusStationItem> busStationItems = busLineItem.getBusStations();

                //换乘站图标
                if (busStationItems != null && !busStationItems.isEmpty()) {
                    for (int j = 0; j < busStationItems.size(); j++) {
                        boolean isChangeMark = false;
                        // A middle leg marks its first and last stations, the last leg marks its
                        // first, and the first leg marks its last. With two legs, the last station
                        // of leg 0 and the first station of leg 1 get icon_samesite1.
                        if ((marckNum == 2 && (j == busStationItems.size() - 1 || j == 0))) {
                            isChangeMark = true;
                        } else if (marckNum == 3 && j==0) {
                            isChangeMark = true;
                        } else if (marckNum == 1 && j == busStationItems.size() - 1) {
                            isChangeMark = true;
                        }

                        if (isChangeMark) {
                            addChangeStateMark(busStationItems.get(j));
                        } else {
                            addBusStationMarkers(busStationItems.get(j));
                        }
                    }
                }
                // Only the last leg is linked by a walk from its final point to the trip end.
                if (i == mBusLineItems.size() - 1 && !busLineItem.getPoints().isEmpty()) {
                    addWalkPolyline(getLastBuslinePoint(busLineItem.getPoints()),end);
                }
            }
            // Runs after all legs, so these markers are added last, once the loop finishes without
            // an exception.
            addStartAndEndMarker();//添加起点终点图标
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 单独添加一个公交路线
     * */
    public void addToMapOneLine(){
        // Draws only the first item, with no walking links or transfer icons; an empty list throws
        // at get(0).
        BusLineItem busLineItem = mBusLineItems.get(0);
        addBusLineSteps(busLineItem.getPoints());//绘制公交线的拐点
        List<BusStationItem> busStationItems = busLineItem.getBusStations();

        if (busStationItems != null && !busStationItems.isEmpty()) {
            for (int i = 0; i<busStationItems.size(); i++) {
                addBusStationMarkers(busStationItems.get(i));
            }
        }
    }

    /**
     * 绘制每条公交线的拐点
     * */
    private void addBusLineSteps(List<LatLonPoint> points){
        // An empty list adds no polyline. A null list would throw here, which is why addToMap
        // skips lines without points before calling this.
        if (points.size() < 1) return;
        addPolyLine(new PolylineOptions()
                .width(getRouteWidth())
                .color(getBusColor())
                .addAll(AMapUtil.convertArrList(points)));
    }

    /**
     * 站点显示
     * */
    private void addBusStationMarkers(BusStationItem busStationItem) {
        LatLng latLng = AMapUtil.convertToLatLng(busStationItem.getLatLonPoint());
        String busStationName = busStationItem.getBusStationName();
        String busStationId = busStationItem.getBusStationId();

        addStationMarker(new MarkerOptions()
                .position(latLng).title(busStationName)
                .snippet(busStationId).anchor(0.5f, 0.5f)
                .visible(nodeIconVisible).icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_map_site)));
    }

    /**
     * 若上一段公交终点，离下一段公交起点距离不为0，则步行连线
     * */
    private void checkBusEndToNextBusStart(BusLineItem busLineItem, BusLineItem busLineItemNext) {
        LatLonPoint lastPoint = getLastBuslinePoint(busLineItem.getPoints());
        LatLng lastPointLatLng = AMapUtil.convertToLatLng(lastPoint);

        LatLonPoint nextBusStartPoint = getFirstBuslinePoint(busLineItemNext.getPoints());

        // Compares the two ends as LatLng values; when they match, the transfer happens on the
        // spot and no walk is requested.
        if (!lastPointLatLng.equals(
                AMapUtil.convertToLatLng(nextBusStartPoint))) {
            addWalkPolyline(lastPoint,nextBusStartPoint);
        }
    }

    /**
     * 添加换乘车图标
     * */
    private void addChangeStateMark(BusStationItem busStationItem) {
        LatLng latLng = AMapUtil.convertToLatLng(busStationItem.getLatLonPoint());
        String busStationName = busStationItem.getBusStationName();
        String busStationId = busStationItem.getBusStationId();

        addStationMarker(new MarkerOptions()
                .position(latLng).title(busStationName)
                .snippet(busStationId).anchor(0.5f, 0.5f)
                .visible(nodeIconVisible).icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_samesite1)));
    }

    /**
     * 添加互相连线时的步行线路
     */
    private void addWalkPolyline(LatLonPoint start, LatLonPoint end) {
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo,RouteSearch.WalkDefault);
        // Nothing is returned here; the route arrives later through onWalkRouteSearched.
        mRouteSearch.calculateWalkRouteAsyn(query);
    }

    /**
     * Adds one straight two-point segment in the bus color and route width.
     */
    public void drawLineArrow(LatLng startLatLng,LatLng endLatLng){

        addPolyLine(new PolylineOptions().add(startLatLng, endLatLng)
                .color(getBusColor())
                .width(getRouteWidth()));
    }

    /**
     * 公交地图放缩
     */
    @Override
    public void zoomToSpan() {
        if (mAMap == null) {
            return;
        }
        try {
            List<LatLonPoint> points = new ArrayList<>();//存储地图坐标点
            for (BusLineItem item : mBusLineItems) {
                // A null point list throws here, and the catch below leaves the camera unchanged.
                points.addAll(item.getPoints());
            }
            if (points.size() > 0) {
                LatLngBounds bounds = getLatLngBounds(points);
                mAMap.animateCamera(CameraUpdateFactory
                        .newLatLngBounds(bounds, 50));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取地图放缩范围
     */
    private LatLngBounds getLatLngBounds(List<LatLonPoint> points) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < points.size(); i++) {
            builder.include(new LatLng(points.get(i).getLatitude(), points.get(i)
                    .getLongitude()));
        }
        return builder.build();
    }

    /**
     * 公交线最后一个点
     * */
    private LatLonPoint getLastBuslinePoint(List<LatLonPoint> allPoints) {
        // Precondition: the list is non-empty; callers check isEmpty before calling.
        return allPoints.get(
                allPoints.size() - 1);
    }

    /**
     * 公交线第一个点
     * */
    private LatLonPoint getFirstBuslinePoint(List<LatLonPoint> allPoints) {
        return allPoints.get(0);
    }

    /**
     * This class issues only walk queries, so the bus, drive and ride callbacks are left empty.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int rCode) {

    }

    /**
     * 步行路线
     * */
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        //1000 为请求成功
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    // Only the first path is drawn. Each successful result builds a new
                    // WalkRouteOverlay and replaces the field, so the field references only the
                    // latest overlay while earlier ones stay drawn.
                    mWalkRouteResult = result;

                    final WalkPath walkPath = mWalkRouteResult
                            .getPaths().get(0);

                    walkRouteOverlay = new WalkRouteOverlay(this.context,
                            mAMap,walkPath,
                            mWalkRouteResult.getStartPos(),
                            mWalkRouteResult.getTargetPos());
                    walkRouteOverlay.addToMap();
                }

            } else {
                // Reached only when the walk search succeeded but the result or its path list is
                // null; a result without paths still has its two ends, joined by a dotted line.
                if (result != null){
                    addPolyLine(new PolylineOptions().
                            add(AMapUtil.convertToLatLng(result.getStartPos()),
                                    AMapUtil.convertToLatLng(result.getTargetPos())).
                            width(getRouteWidth()).color(getWalkColor()).setDottedLine(true));
                }
            }
        } else {
            // Any non-success code shows this toast, and nothing is drawn for that walking gap.
            CustomToast.info(context,"步行方案请求出错");
        }
    }
}
