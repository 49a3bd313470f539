/*
 * Shows a driver's bus line on an AMap 2D map with a list of passenger orders beneath it, and lets
 * the driver mark an order as boarded. initView reads the "type" extra. For type 1 it loads the
 * line for the logged-in bus and today's date. The line's stops then drive the map markers, the
 * polyline and the camera bounds. The first stop's shiftId fetches the order list that fills the
 * adapter, and a tap on a row's child view updates that order on the server. The activity forwards
 * its resume, pause and destroy callbacks to the MapView.
 */
package com.example.haixing_driver.ui.drive

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.log.HILog
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.base.BaseActivity

import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.LatLngBounds
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.maps2d.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.haixing_driver.R
import com.example.haixing_driver.adapter.DriveAdapter
import com.example.haixing_driver.bean.LineInfoBean
import com.example.haixing_driver.bean.MapBean
import com.example.haixing_driver.bean.orderInfoBean
import com.example.haixing_driver.http.HICallback
import com.example.haixing_driver.map.AMapUtil
import com.example.haixing_driver.ui.recorddetail.RecordDetailActivity
import com.example.haixing_driver.utils.SpUtils

import kotlinx.android.synthetic.main.activity_drive_info.*

import retrofit2.Call

class DriveInfoActivity  : BaseActivity(), RouteSearch.OnRouteSearchListener,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Read from drive_map in initView, after the MapView's onCreate, and used by every marker,
     * polyline and camera call.
     */
    private lateinit var aMap:AMap
    /**
     * The activity is its own listener, so route results come back in onDriveRouteSearched.
     */
    private lateinit var routeSearch: RouteSearch//路径规划搜索接口
    private lateinit var mAdapter : DriveAdapter

    /**
     * Placeholder start and end points; requestLineData overwrites both with the line's first and
     * last stops before initMapData reads them.
     */
    var startLonPoint=LatLonPoint(33.742492,114.263664)//起点
    var  endLonPoint=LatLonPoint(33.785804,114.378532)//终点
    /**
     * Holds every stop with its site name until initMapData strips the first and last, leaving
     * only the intermediate stops for site markers.
     */
    private var passedByPoints: MutableList<MapBean> = ArrayList()//途径点


    /**
     * Taken from the intent. Type 1 sets the check-ticket title, loads the line and zooms the map;
     * type 3 only sets its title; only type 4 makes a row tap open RecordDetailActivity.
     */
    private var type = 1
    private var title = ""
    /**
     * Row positions from the adapter's click callbacks index into this list, so it must be the
     * list last passed to setNewData.
     */
    private var mData: MutableList<orderInfoBean> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_drive_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The MapView must get onCreate with the saved state before its map is read on the next
        // line.
        drive_map.onCreate(savedInstanceState)
        aMap = drive_map.map
        // Without the extra, the screen behaves as type 1.
        type = intent.getIntExtra("type", 1)
        when (type) {
            1 -> {
                title = "验票"
                 // The request starts before initRv and setupMap run. Its callback uses mAdapter
                 // and routeSearch, so it relies on being delivered after initView returns.
                 requestLineData()
            }
            3 -> {
                title = "乘客站点信息"
            }
        }
        initActionBar(drive_toolbar, R.drawable.icon_back, false)
        setToolBarTitle(drive_title, title)
        initRv()
        setupMap()

    }

    private fun initData() {
        mAdapter.setNewData(mData)
    }

    private fun initRv() {
        // Vertical, non-reversed list.
        drive_recycer.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        mAdapter = DriveAdapter(R.layout.item_drive_rv)
        mAdapter.onItemClickListener = this
        // Both row taps and child-view taps come back to this activity.
        mAdapter.bindToRecyclerView(drive_recycer)
        mAdapter.onItemChildClickListener = this
    }

    /** 设置AMap地图  */
    private fun setupMap() {
        val myLocationStyle = MyLocationStyle()
        // LOCATION_TYPE_LOCATE together with setMyLocationEnabled(false) below means no location
        // dot is drawn.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
        aMap.setMyLocationStyle(myLocationStyle)//设置定位蓝点的Style
        aMap.getUiSettings().setMyLocationButtonEnabled(false)//不显示默认的定位按钮
        aMap.getUiSettings().setZoomControlsEnabled(false)//设置是否显示缩放按钮
        aMap.setMyLocationEnabled(false)//设置为false表示取消定位，只在地图上显示地图，这里是否定位我们控制的，所以不需要显示
        routeSearch = RouteSearch(this)
        routeSearch.setRouteSearchListener(this)
    }


    /**
     * Every stop in line order, appended on each successful line load; it supplies both the
     * polyline vertices and the points the camera zooms to fit.
     */
    var latLngs: MutableList<LatLonPoint> = ArrayList()

    /*
    获取小巴的路线信息
     */
    private fun requestLineData() {
        showProgressDialog("加载中...")
        // A missing user or id becomes an empty string rather than skipping the request.
        var busId = mLoginManager?.user?.busId ?: ""
        var lineId = mLoginManager?.user?.lineId ?: ""
        val currentDate = DateUtils.getCurrentDate()
        if (currentDate == null) {
            return
        }
        // When mService is null, no request is made and the progress dialog stays as it is.
        mService?.queryline(busId, lineId, currentDate)?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String) {
                dismissProgressDialog()
                var lineList = JsonUtils.parseList(data, LineInfoBean::class.java)
                // An empty line shows the empty view and returns before the map or the order
                // request is touched.
                if (lineList.size == 0) {
                    empty_view_drver.visibility = View.VISIBLE
                    drive_recycer.visibility = View.GONE
                    showToast("该车辆无班次信息")
                    return
                }
                // The first and last stops of the line become the route's start and end points,
                // and every stop, those two included, is also copied into passedByPoints and
                // latLngs.
                // LatLonPoint takes latitude first, so sitelat goes before sitelon here and in the
                // loop below.
                startLonPoint = LatLonPoint(lineList[0].sitelat, lineList[0].sitelon)
                endLonPoint = LatLonPoint(lineList[lineList.size - 1].sitelat, lineList[lineList.size - 1].sitelon)
                passedByPoints.clear()
                lineList.forEach {
                    val mapBean = MapBean()
                    mapBean.latLonPoint = LatLonPoint(it.sitelat,it.sitelon)
                    mapBean.title = it.siteName
                    passedByPoints.add(mapBean)

                    latLngs.add(LatLonPoint(it.sitelat, it.sitelon))
                }

                // Markers are drawn and the route search starts before the order list is
                // requested.
                initMapData()
                // The first stop's shiftId is stored under "shiftId" and is the one used to fetch
                // orders.
                SpUtils.getInstance(mActivity).put("shiftId",lineList[0].shiftId)
                requestUserList(lineList[0].shiftId)
            }

            override fun onError(call: Call<String>?, errCode: Int, errMsg: String?) {
                dismissProgressDialog()
                // Removes any markers and polylines already on the map.
                aMap.clear()

                // The null check smart-casts errMsg, and isEmpty then skips blank messages, so a
                // toast appears only for real text.
                if (errMsg!=null&&!TextUtils.isEmpty(errMsg)){
                    showToast(errMsg)
                }
                empty_view_drver.visibility = View.VISIBLE
                drive_recycer.visibility = View.GONE
            }
        })
    }

    //获取乘车人列表
    private fun requestUserList(shiftId: String) {
        showProgressDialog("加载中...")
        // With no busId, the Elvis branch dismisses the dialog and returns, so no request is sent.
        val busId = mLoginManager?.user?.busId ?: return dismissProgressDialog()
        mService?.getOrderList(busId, shiftId)?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String) {
                dismissProgressDialog ()
                var mList = JsonUtils.parseList(data, orderInfoBean::class.java)
                // An empty result keeps the previous mData and adapter contents and only swaps
                // visibility.
                if (mList.size == 0) {
                    empty_view_drver.visibility = View.VISIBLE
                    drive_recycer.visibility = View.GONE
                    return
                }

                empty_view_drver.visibility = View.GONE
                drive_recycer.visibility = View.VISIBLE

                for (item in mList) {
                    // Every order gets type 1 before it reaches the adapter.
                    item.type = 1
                }

                // mData and the adapter now refer to the same list, so later click positions line
                // up with what is shown.
                mData = mList
                mAdapter.setNewData(mData)

            }

            override fun onError(call: Call<String>?, errCode: Int, errMsg: String?) {
                empty_view_drver.visibility = View.VISIBLE
                drive_recycer.visibility = View.GONE
                dismissProgressDialog ()

            }

        })
    }


    /**
     * With stops A, B, C, D, the site markers go to B and C, the start icon goes to A and the end
     * icon goes to D. With one stop, the list empties and start and end both sit on that stop.
     */
    private fun initMapData(){
        if (passedByPoints.size>0){
            passedByPoints.removeAt(0)
            // A one-stop line has nothing left to remove.
            if (passedByPoints.size>0) passedByPoints.removeAt(passedByPoints.size-1)
        }

        for (item in passedByPoints){
            val markerOptions = MarkerOptions()
            markerOptions.position(AMapUtil.convertToLatLng(item.latLonPoint)).icon(
                    BitmapDescriptorFactory.fromResource(R.mipmap.site_position)).title(item.title)
            aMap.addMarker(markerOptions)
        }

        val startMarkerOptions = MarkerOptions()
        startMarkerOptions.position(AMapUtil.convertToLatLng(startLonPoint)).icon(
                BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_start)).title(getString(R.string.start))
        aMap.addMarker(startMarkerOptions)

        val endMarkerOptions = MarkerOptions()
        endMarkerOptions.position(AMapUtil.convertToLatLng(endLonPoint)).icon(
                BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_end)).title(getString(R.string.end))
        aMap.addMarker(endMarkerOptions)


        // Only start and end are sent, with no waypoints, so the planned path may differ from the
        // stop sequence.
        val query = RouteSearch.DriveRouteQuery(RouteSearch.FromAndTo(startLonPoint, endLonPoint), RouteSearch.DrivingDefault, null,
                null, "")// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        routeSearch.calculateDriveRouteAsyn(query)//进行异步计算 根据起点终点规划路线
    }

    override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {
        TODO("not implemented")
    }

    override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {
        TODO("not implemented")
    }

    override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
        TODO("not implemented")
    }

    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        HILog.i("驾车线路",result?.paths)
        // The line is drawn straight between stops in latLngs order, not from the search result,
        // which is only logged. It is drawn whatever errorCode is.
        aMap.addPolyline(PolylineOptions().addAll(AMapUtil.convertArrList(latLngs)).width(18f).color(Color.parseColor("#537edc")))// 添加路线
        // Only the check-ticket screen moves the camera to fit the stops.
        if(type==1){
            zoomToSpan(latLngs)
        }

    }

    /**
     * Builds bounds that cover every point and animates to them with 50 pixels of padding.
     */
    fun zoomToSpan(coordin: List<LatLonPoint>) {
        val builder = LatLngBounds.builder()
        for (i in coordin.indices) {
            builder.include(LatLng(coordin[i].latitude, coordin[i].longitude))
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50))
    }

    override fun onResume() {
        super.onResume()
        // MapView needs these lifecycle calls forwarded to render and release correctly.
        drive_map.onResume()
    }

    override fun onPause() {
        super.onPause()
        drive_map.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        drive_map.onDestroy()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Guards the index below when no orders have been loaded.
        if (mData.size == 0) return
        val orderId = mData[position].orderId
        // The order id from the tapped row is sent, and the UI changes only after the server
        // succeeds.
        mService?.updateOrderState(orderId)?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String) {
                dismissProgressDialog ()
                // The order is marked boarded, so the row shows "已上车" when it is bound again;
                // a row scrolled off screen has no views to change now.
                mData[position] = mData[position].copy(state = "2")
                // getViewByPosition gives nothing for a row without bound views, and the cast
                // turns that into an early return.
                val itemDriveBtn = adapter?.getViewByPosition(position, R.id.item_drive_btn) as? Button ?: return
                val itemDrivePhone = adapter?.getViewByPosition(position, R.id.item_drive_phone) as TextView
                // Disabling the button stops the same order from being submitted again from this
                // row.
                itemDriveBtn.isEnabled = false
                itemDriveBtn.text = "已上车"

                itemDriveBtn.setTextColor(resources.getColor(R.color.blue_text))
                itemDrivePhone.setTextColor(resources.getColor(R.color.green_text_phone))
            }

            override fun onError(call: Call<String>?, errCode: Int, errMsg: String?) {
                // On failure the row is left unchanged, so the driver can tap again.
                showToast("验票失败")
                dismissProgressDialog ()
            }
        })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Row taps do nothing for every other type.
        if (type == 4) {
            startActivity(Intent(mContext,RecordDetailActivity::class.java))
        }
    }
}
