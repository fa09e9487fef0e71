/*
 * Holds the app's compile-time constants: server protocol and host pairs with a DEV_BUILD flag,
 * the log tag, popup tags, WebView cookies, request codes, splash defaults, the category
 * preference keys, and a marketing push agreement code.
 */
package kr.nortavo.thebodyshop.common;

public class Constants {
    /**
     * Server Properties
     */
    public static final boolean DEV_BUILD = false;
    /**
     * The protocol and host are kept separate for each environment, and the dev host includes its
     * port.
     */
    public static final String DEV_PROTOCOL = "http";
    public static final String DEV_HOST = "203.0.113.10:18080";
    public static final String PROD_PROTOCOL = "https";
    public static final String PROD_HOST = "www.store.example";

    /**
     * Application Properties
     */
    public static final String LOG_TAG = "[== TBS ==]";          //application tag
    /**
     * Tags for identifying the push and update popups.
     */
    public static final String PUSH_POPUP_TAG = "pushPopup";    // pushPopup tag
    public static final String UPDATE_POPUP_TAG = "updatePopup";// updatePopup tag

    /**
     * Intro duration in milliseconds.
     */
    public static final long DEFAULT_INTRO_DURATION_MILLIS = 500;

    /**
     * WebView Properties
     */
    // Custom Cookies
    public static final String CUSTOM_COOKIE_1 = "isApp=Y";
    /**
     * Each cookie is a name=value pair.
     */
    public static final String CUSTOM_COOKIE_2 = "platform=A";

    /**
     * Camera Task Properties
     */
    public static final int PERMISSION_CAMERA = 1003;
    /**
     * Request codes must differ from each other so that results can be told apart.
     */
    public static final int IMAGE_FILE_UPLOAD_DATA = 2000;

    /**
     * Splash Screen Properties
     */
    public static final String DEFAULT_SHOW_ANIM = "HOLD";
    /**
     * Splash defaults: the show animation name, and show and dismiss durations as floats.
     */
    public static final float DEFAULT_SHOW_DURATION = 2;
    public static final float DEFAULT_DISMISS_DURATION = 1;

    /**
     * Category Menu Properties
     */
    public static final String CATEGORY_PREFERENCE_NAME = "category";
    /**
     * The preference file name, with keys for the cached category JSON and its hash.
     */
    public static final String CATEGORY_JSON_KEY = "jsonString";
    public static final String CATEGORY_HASH_KEY = "categoryHash";

    /**
     * 마케팅 수신 동의 코드
     */
    public static final String PUSH_MKT_AGREE_CODE = "member.agree.push.marketing";
}
