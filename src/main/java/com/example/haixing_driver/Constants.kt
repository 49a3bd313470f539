/*
 * Holds app-wide constants in a companion object, so callers read them as Constants.X without an
 * instance. The URL group is built at compile time from one private domain: changing DOMAIN_NAME
 * moves BASE_URL, BUS_URL, IMAGE_SUFFIX, PROTOCOL_URL and WS_URL together, while PLATFORM_URL and
 * WX_SIGNING_URL carry their own hosts and do not follow. The rest are string keys, numeric column
 * IDs, server result codes and screen request codes. The values in each group must stay distinct,
 * because callers tell cases apart only by these values.
 */
package com.example.haixing_driver

class Constants {
    companion object {

        private const val DOMAIN_NAME = "transit.example"
        /**
         * The trailing slash lets later constants append path segments directly.
         */
        private const val BASE_URL = "https://$DOMAIN_NAME/"

        const val BUS_URL = BASE_URL + "GGCX/"

        //图片前缀
        const val IMAGE_SUFFIX = "${BUS_URL}weixin/showImage.ap?imagePath="

        /**
         * Shares only the host with BASE_URL, so its wss scheme and path are set here and not
         * derived from BASE_URL.
         */
        const val WS_URL = "wss://$DOMAIN_NAME/platform/websocket/consumption/"

        const val PLATFORM_URL = "https://ecard.example/platform/"

        const val PROTOCOL_URL = BUS_URL + "app/agreement.ap"

        //token
        var ID_TOKEN = "token"
        /**
         * Each of these values names a stored or passed entry, so two constants with the same text
         * would read and write the same entry.
         */
        const val TENANT_CODE = "tenant_code" //数据上传web标识
        const val WEB_URL = "web_url" //数据上传web
        const val UPDATETAG = "update_tag"
        const val USER = "user_spf"
        const val VERSION_NAME = "version_name"
        const val CARD_ACCOUNT = "card_account" //易卡通绑定账号
        const val CARD_PASSWORD = "card_password" //易卡通绑定密码
        const val ECARD_ID = "ecard_id" //易卡通卡ID
        const val UPDATE_IGNOR_VERSION = "update_ignore_version"  //忽略无需强制更新的版本号
        const val CITY_CODE = "city_code"  //城市编码信息
        const val CITY_NAME = "city_name"  //城市名称
        const val AVATAR_PATH = "avatar_path"  //用户头像
        const val NICK_NAME = "nick_name"  //用户昵称
        const val ECARD_BALANCE = "ecard_balance"  //易卡通卡 余额
        const val RISK_MONEY = "risk_money"  //易卡通卡 风险余额
        const val LOCATION_CITY_CODE = "location_city_code"  //定位城市编码
        const val DOWNLOAD_TASK_ID = "download_task_id"  //下载任务id
        const val WEB_TYPE = "web_type"   //WEB打开类型  新闻或信息
        const val EXTRA_TYPE = "extra_type"
        const val KEY_HOME_ACTION = "key_home_action"
        const val TYPE_USING = "e5cc3aa5a6f44469ae66c21ed2f679dd" //使用中的
        /**
         * This is the String "13", not a number, so it matches only string values.
         */
        const val TYPE_MODEL = "13"
        //业务通讯类

        const val EXTRA_ID = "extra_id"
        /**
         * These EXTRA_ strings are key names, so the sending and the receiving side must use the
         * same constant.
         */
        const val EXTRA_CITY_ALIAS = "extra_city_alias"
        const val EXTRA_ORG_ID = "extra_org_id"
        const val EXTRA_HOME = "extra_home"
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_COMPANY = "extra_company"
        const val EXTRA_CUS = "extra_cus"
        const val EXTRA_SUB = "extra_sub"

        //首页功能ID
        const val COLUMN_ATTRACTION = 1  //景点
        /**
         * Column IDs are plain Ints compared by value, so each feature needs its own number.
         */
        const val COLUMN_CUISINE = 2  //美食
        const val COLUMN_HOTEL = 3  //宾馆
        const val COLUMN_TRAVEL = 4  //行程
        const val COLUMN_NEWS = 6  //通知
        const val COLUMN_INFO = 7  //信息
        const val COLUMN_LOCAL_HOTEL = 8  //本地住宿
        const val COLUMN_MARKET = 9  //应用市场
        const val COLUMN_CARD = 10  //卡包
        const val COLUMN_RESTAURANT = 11  //商家
        const val COLUMN_OIL = 12  //加油站优惠

        //WEB后台跳转

        const val EXTRA_IS_REIMPORT = "is_reimport" //人脸录入是否为重新录入
        const val EXTRA_USER_ID = "user_id"
        const val EXTRA_USER_INFO = "user_info"
        const val EXTRA_URL_NAME = "extra_url_name"
        const val EXTRA_IMAGE_SUFFIX = "image_suffix"
        const val EXTRA_PASSWORD = "password"
        const val EXTRA_MOBILE = "mobile"
        const val EXTRA_ONE_CARD = "extra_one_card"
        /**
         * These are the two values for the WEB_TYPE key: 0 for news and 1 for info.
         */
        const val WEB_TYPE_NEWS = 0
        const val WEB_TYPE_INFO = 1
        const val EXTRA_FLAG_YIPAY = "extra_flag_yipay"     // 跳转易卡通
        const val EXTRA_FLAG_FACE = "extra_flag_face"       // 跳转人脸支付
        const val EXTRA_FLAG_WECHAT = "extra_flag_wechat"   // 跳转微信乘车码
        const val EXTRA_FLAG_UNION = "extra_flag_union"     // 银联
        const val EXTRA_FLAG_WECHAT_PAY = "extra_flag_wechat_pay"   // 微信先享后付(1代扣)

        //微信
        const val WX_APP_ID = "YOUR_WX_APP_ID"  //(appID)
        const val WX_MCH_ID = "YOUR_WX_MCH_ID"  //微信支付分配的商户号(mchId)
        const val WX_CONTRACT_CODE = "YOUR_WX_CONTRACT_CODE" //合同编号(易卡通)
        const val WX_PLAN_ID = "YOUR_WX_PLAN_ID" //(套餐计划ID)    套餐ID(易卡通)
        const val WX_CONTRACT_DISPALY_ACCOUNT = "" //签约用户的昵称(签约展示的账户)
        const val WX_REQUEST_SERIAL = 0     //   (商户请求订单号)  商户端生成的请求序列号
        const val WX_SIGNING_URL = "https://api.mch.weixin.qq.com/papay/partner/entrustweb" //(签约会话)  签约链接
        const val WX_NOTIFY_URL = "" //回跳url
        const val WX_SUB_APPID = "" //appID

        /**
         * Server result codes are two-character strings, so a check must compare text: "03"
         * matches TENANT_NOT_FOUND, but "3" does not.
         */
        const val TENANT_NOT_FOUND = "03"
        const val USER_NOT_FOUND = "02"
        const val ECARD_NOT_FOUND = "05"
        const val TENANT_NO_AUTH = "04"
        /**
         * Page requests ask for 20 records at a time.
         */
        const val PAGE_SIZE = 20           // 接口每页大小

        //易卡通错误信息
        const val APP_QRCODE_ECARD_NULL = "101" // 卡没找到
        /**
         * The card QR error codes use the 10x–11x range and the face-pay codes use 20x. Each is a
         * three-character string, so checks must compare text.
         */
        const val APP_QRCODE_ECARD_BALANCE_NULL = "102" // 易卡通账户余额不足
        const val APP_QRCODE_ECARD_PAYTYPE_NULL = "103" // 易卡通支付方式没选择
        const val APP_QRCODE_ECARD_WECHAT_NULL = "104" // 易卡通不存在微信签约
        const val APP_QRCODE_SYSTEM_ERROR = "105" // 易卡通缺少参数
        const val APP_QRCODE_ECARD_WECHAT_ERROR = "106" // 易卡通缺少所需参数支付失败
        const val APP_QRCODE_ECARD_WECHAT_BLOCKED = "109" // 易卡通微信被冻结
        const val APP_QRCODE_ECARD_WECHAT_OVERDUE = "110" // 易卡通微信支付失败
        const val APP_QRCODE_ECARD_WECHAT_UNPAID = "111" // 易卡通微信欠费

        //人脸支付交易异常信息
        const val APP_FACE_KC_ERROR = "201" // 人脸交易无法上传错误
        const val APP_FACE_SYSTEM_ERROR = "202" // 人脸添加用户异常
        const val APP_FACE_USERCONFIRM = "203" // 人脸交易用户未授权
        const val APP_FACE_FACEISUSERD = "204" // 人脸交易识别错误
        const val APP_FACE_FACENOTFOUND = "205" // 人脸交易人脸未识别
        /**
         * Success and failure use the same two-character string form as the not-found codes above.
         */
        const val CODE_HTTP_SUCCESS="00"
        const val CODE_HTTP_FAIL="01"

        //界面跳转相关
        const val CODE_SELECT_CITY=501//选择城市
        /**
         * Request codes are Ints in two bands, 501–510 and 600–605. A result handler tells apart
         * which launched screen has returned only by this number.
         */
        const val CODE_LOGIN_ACTION = 502//登录
        const val CODE_ADD_LOST = 503//添加挂失
        const val CODE_EDIT_INFO = 504;//编辑个人资料
        const val CODE_SELECT_IMAGE = 505; //获取选择对应的图片
        const val CODE_LOCATION = 506;//打开是否开启定位
        const val CODE_CHANGE_PASS = 507;//修改密码
        const val CODE_CHANGE_COLLECT = 508; //修改收藏
        const val CODE_UPGRADE = 510; //打开APP升级
        const val CODE_SELECT_BANK=600  //选择银行
        const val CODE_SCAN_SUCCESS=601 //扫描成功
        const val CODE_RECHARGE=602 //充值
        const val CODE_ADD_FACE=603 //录入人脸
        const val CODE_REIMPORT_FACE=604 //重新录入人脸
        const val CODE_CHARGE_FACE=605 //人脸支付扫码

        //添加的人脸等信息
        const val EXTRA_IS_OPEN = "is_open"


    }
}
