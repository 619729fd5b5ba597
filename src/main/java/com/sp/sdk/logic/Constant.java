/*
 * Holds the SDK's shared configuration strings: server and H5 base addresses, manifest metadata
 * keys, preference and file names, broadcast actions and endpoint paths. The endpoint fields are
 * mutable, and updataUrl rewrites eight of them in place into absolute URLs built from BASE_URL.
 * It must therefore run after BASE_URL is final and before those eight fields are read. Paths such
 * as COMBINE_SDK_LOGIN or SEND_CODE are never prefixed and stay relative. A private flag makes the
 * rewrite happen at most once per process.
 */
package com.sp.sdk.logic;

public class Constant {

    public static String BASE_URL = "https://t1.gameapi.example/";
    public static String BASE_H5_URL = "https://m.gamesdk.example";

    /**
     * TAG gets no value here and stays null until other code assigns it.
     */
    public static String TAG;

    public static final String META_TAG = "DEBUG_TAG";
    public static final String META_URL = "SDK_URL";
    public static final String META_PLATFORM = "platform";
    public static final String META_GAME_NAME = "game_name";
    public static final String META_GAME_ALIAS = "game_alias";
    public static final String META_GAME_ID = "game_id";
    public static final String META_CHANNELS = "sp_channel";
    public static final String META_ENCRYPT_KEY = "ENCRYPT_KEY";
    public static final String META_DEVELOPER_SERVER = "developer_server";
    public static final String META_AD_PARAM = "ad_param";

    public static final String SUCCESS = "0";

    public static final String SP_CUSTOMER_PROTOCOL = "http://m.gamesdk.example/html/usersProtocol.html";
    public static final String QR_CUSTOMER_PROTOCOL = "http://m.gamesdk.example/html/usersProtocol_qr.html";
    public static final String QR_CUSTOMER_OTHER = "http://m.gamesdk.example/html/usersProtocol_other.html";

    public static String COMBINE_SDK_LOGIN = "/game/combine_sdk/login";
    public static String COMBINE_SDK_PAY = "/game/combine_sdk/pay";
    public static String GET_PASSWORD = "/user/center/get_pass";
    public static String CHANGE_PASSWORD = "/user/center/edit_pass";
    public static String DEVICE_ACTIVE = "/sdk/device_active";
    public static String ENTER_GAME = "/sdk/enter_game";
    public static String PAY_SUBMIT = "/pay/order/submit";
    public static String BINDING_PHONE = "/user/center/cellphone";
    public static String PHONE_LOGIN = "/login/openid/!/type/cellphone";
    public static String REGISTER = "/register";
    public static String LOGIN = "/login";
    public static String SDK_CONFIG = "/sdk/config";
    public static String REAL_NAME_AUTHENTICATION = "/user/center/certification";
    public static String SDK_PAY_SWITCH = "/sdk/yapsw";
    public static String SDK_FILTER_SWITCH = "/sdk/filter_data";
    public static String SEND_CODE = "/sms/send";
    public static final String LOGIN_PAGE_RECEIVER = "com.sp.loginpage";
    public static final String MSG_RECEIVER = "com.sp.msg";
    public static final String NATIVE_INTERFACE = "Native";
    public static final String SAVE_DIR = "SPSDK";

    public static String FIND_PASSWORD = "/getpass.php";
    public static String MIDAS_PAY = "/api/combine_sdk/pay.php";
    public static String LOGIN_H5 = "/login?sdk=3";
    public static String GET_PASSWORD_PAGE = "/user/center/get_pass?sdk=3";
    public static String CUSTOMER_AGREEMENT = "/err_page/agreement.html";
    public static String USER_CENTER = "/user/center/index?sdk=3";
    public static String CUSTOMER_SERVICE = "/kefu/center.html";
    /**
     * Built from BASE_H5_URL when the class initializes, so assigning BASE_H5_URL later leaves
     * KEFU_URL and SPECIAL_KEFU_URL unchanged, and updataUrl does not touch them either.
     */
    public static final String KEFU_URL = BASE_H5_URL + "/kefu/";
    public static final String SPECIAL_KEFU_URL = BASE_H5_URL + "/html/kefu_forsdk_nomore.html";
    public static String ID_CARD_VERIFY = "/special/id_card/";

    public static final int SPF_KEY_SDKVERSION_DEFVALUE = 100;

    public static final String LOGIN_FILE = "cslogin";
    public static final String REGISTER_FILE = "csregister";
    public static final String SPF_NAME = "sp_spf";

    public static final String SP_MOBLIE_URL = "https://s.gamesdk.example";
    // 二维码域名
    public static final String QR_MOBLIE_URL = "https://s.gamesdk.example";

    /**
     * Guards updataUrl, since a second rewrite would prepend the base address again and give
     * doubled prefixes.
     */
    private static boolean isInit = false;

    public static void updataUrl() {
        if (!isInit) {
            String url = BASE_URL;
            // Normalizes the trailing slash in two directions: the local url drops it, so joining
            // with paths that start with "/" gives a single slash, while BASE_URL itself gains one
            // if it lacks it. For a base of host/, url becomes host and FIND_PASSWORD becomes
            // host/getpass.php; for a base of host, BASE_URL becomes host/ and the same result
            // follows. BASE_URL must not be empty, or substring throws.
            if ("/".equals(url.substring(url.length() - 1))) {
                url = url.substring(0, url.length() - 1);
            } else {
                Constant.BASE_URL = url + "/";
            }

            FIND_PASSWORD = url + FIND_PASSWORD;
            MIDAS_PAY = url + MIDAS_PAY;
            LOGIN_H5 = url + LOGIN_H5;
            GET_PASSWORD_PAGE = url + GET_PASSWORD_PAGE;
            CUSTOMER_AGREEMENT = url + CUSTOMER_AGREEMENT;
            USER_CENTER = url + USER_CENTER;
            CUSTOMER_SERVICE = url + CUSTOMER_SERVICE;
            ID_CARD_VERIFY = url + ID_CARD_VERIFY;
            // Flips false to true, because this block runs only while isInit is false.
            isInit = !isInit;
        }
    }
}
