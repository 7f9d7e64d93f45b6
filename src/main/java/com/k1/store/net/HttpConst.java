/*
 * Gathers the constants for the client's exchange with the server. These are the base address and
 * the endpoint URLs built from it, the interface names a request carries, and the key strings for
 * server data, grouped by kind of record. Notification IDs and separator strings complete the set.
 * The base address is fixed when the nested Request class first loads, and the three endpoint URLs
 * are built from it in the same step. Nested classes only group names, so one key string, such as
 * s_name or info, appears in several groups.
 */
package com.k1.store.net;

import android.util.Log;

/**
 * 基本网络数据交互组件常量
 */
public class HttpConst
{
    /**
     * 请求接口调用<br/>
     * 请求类型
     */
    public static class Request
    {
        /**
         * These are the parameter names for the interface being called and for its arguments; the
         * REQUEST_INTERFACE_TYPE_ values below are the interface names themselves.
         */
        public static final String REQUEST_INTERFACE = "interface";
        public static final String REQUEST_PARAM = "param";

        /**
         * All three candidate base addresses end in a slash, so the paths added in the static
         * block and the relative paths joined in UpdateUtils need no separator of their own.
         */
        public static final String REAL_URL = "https://server.shop.example/shop/";
        public static final String LOCAL_URL = "http://192.168.11.221/shop/";
        public static final String TEST_URL = "http://test.shop.example/shop/";

        /**
         * Read from the system property k1.url, falling back to REAL_URL when the property is not
         * set. The field is not final, but API_URL, IMAGE_URL and CRASH_URL copy its value once at
         * class load. Changing it afterwards therefore only affects code that reads URL directly,
         * such as UpdateUtils.update.
         */
        public static String URL = System.getProperty("k1.url", REAL_URL);

        /** 提交地址的接口地址 */
        public static final String API_URL;
        /** 图片获取接口地址 */
        public static final String IMAGE_URL;
        /** Crash日志提交地址 */
        public static final String CRASH_URL;

        /**
         * Static initializers run in source order and this block follows URL's initializer, so URL
         * already holds its chosen base here. With the default base, API_URL becomes REAL_URL
         * followed by Api/Client/mobileInterface.
         */
        static
        {
            // Logged once, when the Request class is initialized, whichever base URL was chosen.
            Log.d("server", "测试服务器");
            API_URL = URL + "Api/Client/mobileInterface";
            IMAGE_URL = URL + "Rest/Pic/get/id";
            CRASH_URL = URL + "Rest/File/upload";
        }

        /** 请求接口类型 */
        public static final String REQUEST_INTERFACE_TYPE_MY_ORDERS = "myOrders"; // 我的订单
        /**
         * Each value is an interface name sent to the server; UpdateUtils passes
         * REQUEST_INTERFACE_TYPE_CHECK_UPDATE to HttpRequest.postRequestOnSingleThread. Constant
         * names and server names differ in several cases, such as FEEDBACK and UNIVERSITY, so
         * search by value when tracing a call.
         */
        public static final String REQUEST_INTERFACE_TYPE_JOIN_US = "joinUs";
        public static final String REQUEST_INTERFACE_TYPE_UNIVERSITY = "getAllArea";
        public static final String REQUEST_INTERFACE_TYPE_SEND_CODE = "sendPhoneCode";
        public static final String REQUEST_INTERFACE_TYPE_LOGIN = "login";
        public static final String REQUEST_INTERFACE_TYPE_FEEDBACK = "objection";
        public static final String REQUEST_INTERFACE_TYPE_STORELIST = "getStoreList";
        public static final String REQUEST_INTERFACE_TYPE_STOREINFO = "getStoreInfo";
        public static final String REQUEST_INTERFACE_TYPE_GOODLIST = "goods";
        public static final String REQUEST_INTERFACE_TYPE_SEARCH = "search";
        public static final String REQUEST_INTERFACE_TYPE_NEW_ORDER = "newOrder";
        public static final String REQUEST_INTERFACE_TYPE_GET_BOOT_PAGE = "getBootPage";
        public static final String REQUEST_INTERFACE_TYPE_SERVICELIST = "getServiceList";
        public static final String REQUEST_INTERFACE_TYPE_CHECK_UPDATE = "getApkUpdateInfo";
        public static final String REQUEST_INTERFACE_TYPE_LOG = "uploadDebugLog";
        public static final String REQUEST_INTERFACE_TYPE_NEW_ORDER_CHECK = "checkActivityConditionAndStock";
        public static final String REQUEST_INTERFACE_TYPE_UPDATE_USER_INFO = "updateUserInfo";
        public static final String REQUEST_INTERFACE_TYPE_ORDER_DETAIL = "orderDetail";
        public static final String REQUEST_INTERFACE_TYPE_ORDER_HASTEN = "orderHasten";
        public static final String REQUEST_INTERFACE_TYPE_ORDER_CANCEL = "orderCancel";
        public static final String REQUEST_INTERFACE_TYPE_ORDER_TOOFFLINE = "paymentByOnlineToCash";
        public static final String REQUEST_INTERFACE_TYPE_ORDER_COMPLETE = "orderComplete";
        public static final String REQUEST_INTERFACE_TYPE_ORDER_EVALUATE = "addEvaluation";
        public static final String REQUEST_INTERFACE_TYPE_ORDER_DELETE_BATCH = "orderDeleteBatch";
        public static final String REQUEST_INTERFACE_TYPE_ORDER_DELETE = "orderDelete";

        public static final String REQUEST_INTERFACE_TYPE_ALIPAY_REQUEST = "aliPayRequest"; // 支付宝支付请求
    }

    /**
     * Keys for user account fields such as the id, token, gender and contact details.
     */
    public static class User
    {
        public static final String UID = "uid";
        public static final String NAME = "nickname";
        public static final String ANDROIDID = "androidID";
        public static final String HEAD = "userURL";
        public static final String TOKEN = "token";
        public static final String K1CA = "K1CA";
        public static final String GENDER = "gender";
        public static final String PHONE = "phone";
        public static final String EMAIL = "email";
    }
    
    /**
     * Order listing needs only the user id key, the same string as User.UID.
     */
    public static class MyOrders
    {
        public static final String UID = "uid";
    }

    public static class SendCode
    {
        /** 发送验证码返回 */
        public static final String INFO = "info";
        public static final String CONTENT = "content";
        public static final String PHONE = "phone";
    }

    /**
     * ANDROIDID and VERSION have the same values as User.ANDROIDID and
     * NewOrder.Device.VERSIONCODE; CODE reads isCode and INVITE reads inviteCode.
     */
    public static class Login
    {
        /** 登陆返回数据 */
        public static final String INFO = "info";
        public static final String UID = "uid";
        public static final String ANDROIDID = "androidID";
        public static final String ACCOUNT = "account";
        public static final String PASSWORD = "password";
        public static final String CODE = "isCode";
        public static final String INVITE = "inviteCode";
        public static final String VERSION = "version";
        public static final String LOGINTYPE = "loginType";
    }

    public static class Cate
    {
        public static final String CATE = "cate";
        public static final String ID = "id";
        public static final String COUNT = "count";
        public static final String CELL = "cell";
        public static final String SORT = "sort";
    }

    /**
     * All Store keys carry the s_ prefix except STATUS and ID. LONGITUDE reads s_coordinatesX and
     * LATITUDE reads s_coordinatesY.
     */
    public static class Store
    {
        public static final String STATUS = "status";
        public static final String IMAGE = "s_image";
        public static final String NAME = "s_name";
        public static final String ONLINE_PAY = "s_isOnlinePay";
        public static final String UNIVERSITY = "s_university";
        public static final String PROVINCE = "s_province";
        public static final String DISTRICT = "s_district";
        public static final String CITY = "s_city";
        public static final String CONSUMPTION = "s_consumption";
        public static final String ID = "id";
        public static final String BUSINESSTIME = "s_businessHours";
        public static final String ADDRESS = "s_address";
        public static final String LONGITUDE = "s_coordinatesX";
        public static final String LATITUDE = "s_coordinatesY";
        public static final String PHONE = "s_phone";
        public static final String ALBUM = "s_photoAlbum";
    }

    /**
     * Keys for one area entry; CELL has the same value as Cate.CELL.
     */
    public static class Area
    {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String ARED = "area";
        public static final String CELL = "cell";
    }

    //商品列表
    public static class GoodsList
    {
        /**
         * The constant names differ from their keys here: CATE reads name and GOODS reads service.
         */
        public static final String INDEX = "index";
        public static final String CATE = "name";
        public static final String GOODS = "service";
    }

    //商品详情
    public static class Goods
    {
        /**
         * ID and GOODSID are separate keys, id and goods_id. The goods fields share the s_ prefix
         * with Store, so GNAME and GIMAGE equal Store.NAME and Store.IMAGE.
         */
        public static final String ID = "id";
        public static final String GOODSID = "goods_id";
        /** 父ID */
        public static final String PID = "pid";
        public static final String GCNAME = "gc_name"; // 类型名称
        public static final String GNAME = "s_name";
        public static final String GIMAGE = "s_image";
        public static final String GPRICE = "s_price";
        public static final String GORIGINALPRICE = "s_originalPrice";
        public static final String GDESCRIBE = "s_describe";
        public static final String GMEASURINGUNIT = "s_measuringUnit";
        public static final String GATTRIBUTEID = "s_attributeID";
        public static final String GCATEGORYID = "s_categoryID";
        public static final String SORT = "sort";
        public static final String SALES_TOTAL = "sales_total";
        public static final String SALES_MONTHLY = "sales_monthly";
    }

    public static class ActivityList
    {
        /**
         * KEY is activity, the same string as OrderDetail.ACTIVITY. TOTAL and FINAL_TOTAL reuse
         * the o_ order keys also found in OrderDetail.
         */
        public static final String KEY = "activity";
        public static final String AID = "aid";
        public static final String NAME = "a_featuresName";
        public static final String TITLE = "a_title";
        public static final String RECEIVENUM = "a_receiveNum";
        public static final String NUM = "a_num";
        public static final String IMAGE = "a_image";
        public static final String SERVICEIDS = "a_serviceIDS";
        public static final String CATEGORYIDS = "a_categoryIDS";
        public static final String DIRECTIONUSE = "a_directionsUse";
        public static final String CONTENT = "content";
        public static final String TYPE = "a_type";
        public static final String ENOUGH = "a_enoughMoney";
        public static final String DISCOUNT = "a_originalPrice";
        public static final String TOTAL = "o_total";
        public static final String FINAL_TOTAL = "o_finalTotal";
        public static final String VALIDITY_BEGIN = "a_validityBegin";
        public static final String VALIDITY_END = "a_validityEnd";
        public static final String ISUSE = "a_isUse";
        public static final String POSITION = "position";
        public static final String STATUS = "status";

        /** 满减活动ID */
        public static final String FULLMINUS = "activity_fullminus_id";

        public static final String ACTIVITY_TYPE = "a_featuresID"; //活动类型
        public static final String STORE_ID = "store_id";

    }

    /**
     * Order, store and user ids use OID, SID and UID for the keys id, s_id and u_id. The l_ keys
     * carry a phone, name and gender, and SELLER_PHONE reads a_mobile.
     */
    public static class OrderDetail
    {
        public static final String ACTIVITY = "activity";
        public static final String IS_HASTEN = "isHasten";

        public static final String OID = "id";
        public static final String UID = "u_id";
        public static final String SID = "s_id";
        public static final String ADDRESS = "o_address";
        public static final String S_ADDRESS = "s_address";
        public static final String OSN = "o_sn";
        public static final String REMARK = "remark";
        public static final String IS_SUCCESS = "o_isSuccess";
        public static final String O_STATUS = "o_status";
        public static final String O_TOTAL = "o_total";
        public static final String FINAL_TOTAL = "o_finalTotal";
        public static final String PAY_MODE = "pay_mode";
        /** 创建时间 */
        public static final String CREATE_TIME = "create_time";
        /** 支付时间 */
        public static final String PAY_TIME = "pay_time";
        /** 发货时间 */
        public static final String SHIP_TIME = "ship_time";
        /** 完成时间 */
        public static final String FINISH_TIME = "finish_time";

        public static final String GOODS = "order_service";

        public static final String PHONE = "l_phone";
        public static final String NAME = "l_name";
        public static final String GENDER = "l_gender";

        public static final String STATUS = "status";
        public static final String SELLER_PHONE = "a_mobile";

        /** 评价 */
        public static final String EVALUATION = "evaluation";

        /**
         * Goods keys inside an order differ from those in HttpConst.Goods: the id here is
         * service_id and the price is service_price, against goods_id and s_price there.
         */
        public static class Goods
        {
            public static final String IMAGE = "s_image";
            public static final String GOODSID = "service_id";
            public static final String COUNT = "quantity";
            public static final String NAME = "s_name";
            public static final String PRICE = "service_price";
        }

        public static class Evaluate
        {
            public static final String COMMENT = "e_comment";
            public static final String GOODS_NAME = "s_name";
            public static final String LEVEL = "e_level";
            public static final String REPLY = "e_reply";
            public static final String GREAT_LIST = "isGreat";
        }

        public static class Activity
        {
            public static final String DISCOUNT = "discount";
            public static final String NAME = "a_featuresName";
            public static final String OATITLE = "oa_title";
        }

    }

    public static class NewOrder
    {
        /**
         * Keys for a new order, split into order, location, cart and device parts, each with a TAG
         * string naming that part; Cart defines only its TAG.
         */
        public static class Order
        {
            public static final String TAG = "order";
            public static final String LID = "lid";
            public static final String AID = "activity_id";
            public static final String TOTAL = "total";
            public static final String UID = "uid";
            public static final String REMARK = "remark";
            public static final String PAY_MODE = "pay_mode";
        }

        public static class Location
        {
            public static final String TAG = "location";
            public static final String NAME = "name";
            public static final String PHONE = "phone";
            public static final String GENDER = "gender";
            public static final String ADDRESS = "address";
            /**
             * LON and LAT are plain lon and lat here, unlike the s_coordinatesX and s_coordinatesY
             * keys in Store.
             */
            public static final String LON = "lon";
            public static final String LAT = "lat";
        }

        public static class Cart
        {
            public static final String TAG = "cart";
        }

        public static class Device
        {
            public static final String TAG = "device";
            public static final String ANDROIDID = "androidID";
            public static final String VERSIONCODE = "version";
        }

    }


    /** 通知的ID */
    public static final int NOTIFITION_ID_NEW_ORDER = 10001;
    /**
     * IDs chain from 10001: cancel is 10002 and hasten is 10003, so the three stay distinct, and a
     * new ID should follow on from the last.
     */
    public static final int NOTIFITION_ID_CANCEL_ORDER = NOTIFITION_ID_NEW_ORDER + 1;
    public static final int NOTIFITION_ID_HASTEN_ORDER = NOTIFITION_ID_CANCEL_ORDER + 1;

    /** 分割字符 */
    public static final String SEPARATOR_1 = "~";
    /**
     * The third separator is three characters long; splitting on it with a regular expression, as
     * String.split does, needs the pipe characters quoted.
     */
    public static final String SEPARATOR_2 = ",";
    public static final String SEPARATOR_3 = "|||";
}
