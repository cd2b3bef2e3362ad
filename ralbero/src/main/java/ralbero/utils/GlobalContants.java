/*
 * Holds shared string keys and numeric codes used across the application: session attribute names,
 * login parameter names, queue names, response field names and values, order-creation error codes,
 * area levels and stock flags. Only static constants are declared, so the class is never
 * instantiated; nested classes group related keys. FrontEndLoginCheckFilter uses the login
 * parameter names, the salt pattern and the session keys for the logged-in user and the post-login
 * redirect.
 */
package ralbero.utils;

public abstract class GlobalContants {
    /**
     * Despite the name this is a SimpleDateFormat pattern: FrontEndLoginCheckFilter appends the
     * current date in this format to the tk value before hashing it to check pgp.
     */
    public static final String LOGIN_PGP_MD5_SALT_KEY = "MM-dd:yyyy";
    /**
     * Request parameter names carrying the login token and its MD5 signature, read by
     * FrontEndLoginCheckFilter.
     */
    public static final String LOGIN_TK_KEY = "tk";
    public static final String LOGIN_PGP_KEY = "pgp";


    public static final String ASYNC_ORDER_QUEUE = "ASYNC_ORDER_QUEUE";
    public static final String ASYNC_MEMBER_QUEUE = "ASYNC_MEMBER_QUEUE";

    /**
     * Session attribute names; the filter treats a blank or absent user_id as not logged in.
     */
    public static final String SESSION_USER_ID = "user_id";
    public static final String SESSION_USER_ID_SCORE = "user_id_score";
    public static final String SESSION_USER_NAME = "user_name";
    public static final String SESSION_USER_NAME_SCORE = "user_name_score";

    public static final String SESSION_MEMBER_ID = "member_id";
    public static final String SESSION_MEMBER_ID_SCORE = "member_id_score";
    public static final String SESSION_MEMBER_ROLE = "member_role";
    public static final String SESSION_MEMBER_ROLE_SCORE = "member_role_score";
    /**
     * Holds the URL to return to after login, written by the login filter before it redirects to
     * the login page.
     */
    public static final String SESSION_LOGIN_BACK_URL = "login_back_url";
    public static final String SESSION_LOGIN_BACK_URL_SCORE = "login_back_url_score";
    public static final String SESSION_MEMBER_VO_JSON = "member_vo_json_str";
    public static final String SESSION_MEMBER_VO_JSON_SCORE = "member_vo_json_str_score";
    public static final String SESSION_MEMBER_JSON = "member_json_str";
    public static final String SESSION_MEMBER_JSON_SCORE = "member_json_str_score";

    public static final String SESSION_USER_JSON = "user_json_str";
    public static final String SESSION_USER_JSON_SCORE = "user_json_str_score";

    public static final String SEARCH_KEYWORD = "SEARCH_KEYWORD";

    public static final String STORE_ID = "storeId";

    public static final String ORDER_CARTITEM_TMPS = "ORDER_CARTITEM_TMPS";
    public static final String ORDER_TEMP_ID = "ORDER_TEMP_ID";
    /**
     * Prefix for a per-order session key; the order id is appended after the colon.
     */
    public static final String TEMP_ORDER_SESSION_KEY_PREFIX = "TEMP_ORDER_ID:";

    /**
     * Administrative area depth, from province (1) down to town (4).
     */
    public static final int AREA_LEVEL_PROVINCE = 1;
    public static final int AREA_LEVEL_CITY = 2;
    public static final int AREA_LEVEL_AREA = 3;
    public static final int AREA_LEVEL_TOWN = 4;

    public static final String AREA_LEVEL_PROVINCE_ID = "AREA_LEVEL_PROVINCE_ID";
    public static final String AREA_LEVEL_PROVINCE_ID_SCORE = "AREA_LEVEL_PROVINCE_ID_SCORE";
    public static final String AREA_LEVEL_CITY_ID = "AREA_LEVEL_CITY_ID";
    public static final String AREA_LEVEL_CITY_ID_SCORE = "AREA_LEVEL_CITY_ID_SCORE";
    public static final String AREA_LEVEL_AREA_ID = "AREA_LEVEL_AREA_ID";
    public static final String AREA_LEVEL_AREA_ID_SCORE = "AREA_LEVEL_AREA_ID_SCORE";
    public static final String AREA_LEVEL_TOWN_ID = "AREA_LEVEL_TOWN_ID";
    public static final String AREA_LEVEL_TOWN_ID_SCORE = "AREA_LEVEL_TOWN_ID_SCORE";

    /**
     * Field names of a JSON-style response body; ResponseStatus supplies the values for the status
     * field.
     */
    public class ResponseString{
        public static final String STATUS   = "status";
        public static final String ERROR_CODE   = "error";
        public static final String MESSAGE  = "message";
        public static final String DATA     = "data";

    }
    public class ResponseStatus{
        public static final String SUCCESS  = "success";
        public static final String ERROR   = "error";
    }

    public static class AdminConstants{
        public static final String SESSION_ADMIN_JSON = "admin_json_str";
        public static final String REQUEST_ADMIN_MAP = "request_admin_json_map";
    }

    /**
     * Destination names for SMS and mail messages.
     */
    public static class JmsConstants{
        public static final String SMS_QUEUE = "smsQueue";
        public static final String MAIL_QUEUE = "mailQueue";
    }

    /**
     * Reason codes for a failed order creation.
     */
    public static final String CREATE_ORDER_ERROR_OCCUPY_STOCK_FAIL = "OCCUPY_STOCK_FAIL";
    public static final String CREATE_ORDER_ERROR_NEW_ORDER_FAIL = "NEW_ORDER_FAIL";
    public static final String CREATE_ORDER_ERROR_OVER_TIME = "OVER_TIME";
    public static final String CREATE_ORDER_ERROR_INVOINCE_SAVE_FAILD = "INVOINCE_SAVE_FAILD";
    public static final String CREATE_ORDER_COST_CHANGED = "COST_CHANGED";
    public static final String CREATE_ORDER_ADDRESS_NOTFOUND = "ADDRESS_NOTFOUND";


    /**
     * Stock state codes: 0 none, 1 in stock, 2 available for pre-order.
     */
    public static final int STOCK_FLAG_NO_STOCK = 0;
    public static final int STOCK_FLAG_HAS_STOCK = 1;
    public static final int STOCK_FLAG_PRE_ORDER = 2;
}
