/*
 * Declares the bus service's HTTP endpoints as Retrofit calls. Each one returns Call<String>, so
 * the caller gets the raw response body and parses it itself, as OrderRecordActivity does with
 * JsonUtils. Every path is relative to the base URL that HiApi passes to Api. Most endpoints are
 * POST but carry their arguments as URL query parameters. Only the @FormUrlEncoded methods put
 * fields in a form body, and only the @Multipart methods send parts. Nothing here runs a request:
 * callers enqueue or execute the returned Call.
 */
package com.example.haixing_driver.http

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface HiService {

    @POST("app/dValidPassByPhone.ap")
    fun login(
        @Query("ownerPhone") username: String,
        @Query("ownerPassword") password: String,
        @Query("busPlate") busPlate: String
    ): Call<String>

    @POST("app/getVersionInfo.ap")
     fun getVersionInfo(
        @Query("versionCode") versionCode: Int,
        @Query("orgId") orgId: String,
        @Query("appType") appType: String
    ): Call<String>

    @POST("app/updateBusState.ap")
    fun updateCartState(
        @Query("busId") busId: String,
        @Query("runState") runState: String
    ):Call<String>

    /**
     *  PASSENGER
     */
    @POST("app/getBusModel.ap")
    fun getBusModel(@Query("typeId") type: String):Call<String>

    //修改用户名
    @FormUrlEncoded
    @POST("app/_editData.ap")
    fun updateInfo(@FieldMap info: Map<String, String>): Call<String>

    // 修改头像
    @Multipart
    @POST("app/_uploadAvatar.ap")
    fun uploadAvatar(@PartMap params: Map<String, String>, @Part("file\"; filename=\"avatar.jpg") avatar: RequestBody): Call<String>

    // 修改密码
    @POST("app/_updatePassword.ap")
    fun updatePass(
        @Query("passengerId") uid: String,
        @Query("oldPass") oldPass: String,
        @Query("password") pass: String
    ): Call<String>

    // 忘记密码
    @POST("app/resetPassword.ap")
    fun resetPass(@QueryMap params: Map<String, String>): Call<String>


    /**
     *  订单列表
     */
    @POST("app/_getOrderByPass.ap")
    fun getOrder(
        @Query("passengerId") uid: String,
        @Query("state") state: Int,
        @Query("page") page: Int
    ): Call<String>

    /**
     * This overload sends the whole map as a form-encoded body. The addOrder for insertPeopel.ap
     * takes named query parameters instead, and Kotlin picks between the two by argument types.
     */
    @POST("app/_addOrder.ap")
    @FormUrlEncoded
    fun addOrder(@FieldMap order: MutableMap<String, String>): Call<String>

    //删除订单
    @POST("app/_updateState.ap")
    fun deleteOrder(
        @Query("passengerId") uid: String,
        @Query("orderId") orderId: String,
        @Query("state") state: Int
    ): Call<String>


    /**
     * Kotlin defaults apply only at the call site, and Retrofit still sends an empty string. A
     * call that leaves shiftId out therefore yields "shiftId=" in the URL rather than no
     * parameter. The same holds for every empty-string default below.
     */
    @POST("app/getOrderList.ap")
    fun getOrderList(
        @Query("busId") busId: String,
        @Query("shiftId") shiftId: String = ""
    ): Call<String>

    /**
     *  乘车模块
     */
    //获取站点信息
    @POST("app/_getPassengerSite.ap")
    fun siteList(
        @Query("passengerId") passengerId:String,
        @Query("county") county: String = "",
        @Query("lineId") lineId: String = "",
        @Query("upordown") upOrDown: String = ""
        ): Call<String>


    /***
     * 添加搜索条件
     */
    @POST("app/_insertPassengerSite.ap")
    fun addSite(@QueryMap params: Map<String, String>): Call<String>

    /**
     * Every argument is a required query parameter. totalPay is a Double and goes out as its text
     * form, so 12.5 becomes "12.5".
     */
    @POST("app/insertPeopel.ap")
    fun addOrder(
        @Query("contact") contact: String,
        @Query("publishTime") publishTime: String,
        @Query("origin") origin: String,
        @Query("destination") destination: String,
        @Query("peopleNum") peopleNum: String,
        @Query("totalPay") totalpay: Double,
        @Query("orderBus") orderBus: String,
        @Query("lineId") lineId: String,
        @Query("shiftId") shiftId: String,
        @Query("contactPhone") contactPhone: String
    ): Call<String>


    @POST("app/_removePassengerLine.ap")
    fun delSite(@Query("plId") pId: String,@Query("passengerId") passengerId: String): Call<String>

    @POST("app/getLineSite.ap")
    fun queryline(
        @Query("busId") busId: String,
        @Query("lineId") lineId: String,
        @Query("time") time: String
    ): Call<String>

    /**
     * Results are paged by page and row, and row defaults to 10. OrderRecordActivity passes 10
     * explicitly, with beginTime as a year-month string and page starting at 1.
     */
    @POST("app/getBusOrderTotel.ap")
    fun orderRecord(
        @Query("lineId") lineId: String,
        @Query("beginTime") beginTime: String,
        @Query("page") page: Int,
        @Query("row") row: Int = 10,
        @Query("busId") busId: String
    ): Call<String>

    @POST("app/getOrderListByShiftId.ap")
    fun orderRecordDetail(
        @Query("shiftId") shiftId: String,
        @Query("lineId") lineId: String,
        @Query("busId") busId: String
    ): Call<String>


    /**
     * The keyword is sent under the name site_name. The three region filters default to empty, and
     * those empty values are still sent.
     */
    @POST("app/getInputForApp.ap")
    fun search(
        @Query("site_name") keyword: String,
        @Query("province") province: String = "",
        @Query("city") city: String = "",
        @Query("county") county: String = ""
    ): Call<String>


    @POST("app/_getOrderById.ap")
    fun orderDetail(@Query("passengerId") uid: String, @Query("orderId") orderId: String): Call<String>

    /*
          线路规划
    */
    @POST("app/LinePlanning.ap")
    fun linePlan(@QueryMap params: Map<String, String>): Call<String>

    @POST("app/updateOrderState.ap")
    fun updateOrderState(@Query("orderId") orderId: String): Call<String>

    //  查询线路详情
    @POST("app/getLineAndSiteApp.ap")
    fun lineDetail(@QueryMap params: Map<String, String>): Call<String>

    /**
     * The Kotlin parameter type is sent as upordown. The line id goes out as line_id, not as
     * lineId like the other line endpoints here.
     */
    @POST("app/getBusNextSiteForApp.ap")
    fun lineBus(
        @Query("line_id") lineId: String,
        @Query("upordown") type: String
    ): Call<String>

    /**
     * The only GET in this interface; it takes no parameters.
     */
    @GET("app/checkDict.ap")
    fun checkCartState():Call<String>

    /**
     * Coordinates are passed as strings, so the caller decides their formatting and precision.
     */
    @POST("app/getNearSiteAndLineForApp.ap")
    fun nearbySite(@Query("lon") lon: String, @Query("lat") lat: String): Call<String>

    /**
     * Posts to the Tmp endpoint and, unlike bindCard, also sends the company card id and orgId.
     */
    @POST("app/updatePassengerCardAccountTmp.ap")
    fun updateCard(
        @Query("phoneNum") phone: String,
        @Query("password") pass: String,
        @Query("passengerId") passengerId: String,
        @Query("companyCardId") cardId: String,
        @Query("orgId") orgId: String
    ): Call<String>

    @POST("app/updatePassengerCardAccount.ap")
    @Headers("isApp:1")
    fun bindCard(
        @Query("phoneNum") phone: String,
        @Query("password") pass: String,
        @Query("passengerId") passengerId: String
    ): Call<String>

    /***
     * 投诉与建议
     */
    @POST("app/cityMessageTmp.ap")
    fun getCity(@Query("passengerId") passengerId: String): Call<String>

    @POST("app/_getQuesList.ap")
    fun feedList(@Query("passengerId") uid: String, @Query("page") page: Int): Call<String>

    @FormUrlEncoded
    @POST("app/_addQuestion.ap")
    fun addFeed(
        @Field("passengerId") uid: String,
        @Field("quesTitle") title: String,
        @Field("quesContent") content: String,
        @Field("orgId") orgId: String
    ): Call<String>

    /**
     * The caller's map becomes the form body, one field per entry, with whatever keys the caller
     * supplies.
     */
    @FormUrlEncoded
    @POST("app/_saveProblem.ap")
    fun addProblem(@FieldMap params: Map<String, String>): Call<String>

    @POST("app/_getMyProblemList.ap")
    fun myProblem(
        @Query("passengerId") uid: String,
        @Query("page") page: Int,
        @Query("orgId") orgId: String
    ): Call<String>


    //  反馈详情
    @POST("app/_getDataByQuesId.ap")
    fun feedDetail(@Query("passengerId") uid: String, @Query("quesId") quesId: String): Call<String>

    /**
     * Filters come entirely from the caller's map, each entry becoming one query parameter, as
     * with linePlan, lineDetail, addSite and resetPass.
     */
    @POST("app/getListLostFound.ap")
    fun lostFound(@QueryMap params: Map<String, String>): Call<String>

    @POST("app/getProblemList.ap")
    fun problemList(@Query("page") page: Int, @Query("orgId") orgId: String): Call<String>

    @POST("app/getProblemDetail.ap")
    fun problemDetail(@Query("askId") askId: String, @Query("page") page: Int): Call<String>

    @POST("app/_closeLostFoundById.ap")
    fun completeFind(@Query("passengerId") uid: String, @Query("infoId") infoId: String): Call<String>

    /**
     * As in uploadAvatar, the part name embeds quotes so the Content-Disposition header reads
     * name="file"; filename="head.jpg", which gives the body a file name. Each map entry becomes a
     * further part.
     */
    @Multipart
    @POST("app/_addLostFound.ap")
    fun addLost(
        @PartMap params: Map<String, String>,
        @Part("file\"; filename=\"head.jpg") body: RequestBody
    ): Call<String>

    /**
     * Takes no arguments, and like the rest its result arrives as a raw string.
     */
    @POST("app/findUrl.ap")
    fun imageUrl():Call<String>
}
