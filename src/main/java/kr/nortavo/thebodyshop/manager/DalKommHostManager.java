/*
 * Keeps an overridable server host and protocol in the "Properties" preferences file and builds
 * the base URL from them. Each getter falls back to the production constant when its value is
 * missing or empty. clearHost and clearProtocol write an empty string instead of removing the key,
 * and the getters treat that the same as a missing key. isShopServer only checks the strings it is
 * given and reads no preferences.
 */
package kr.nortavo.thebodyshop.manager;

import android.content.Context;
import android.content.SharedPreferences;

import kr.nortavo.thebodyshop.common.Constants;

import org.apache.commons.lang3.StringUtils;

public class DalKommHostManager {

    private static final String HOST = "HOST";
    private static final String PROTOCOL = "PROTOCOL";

    /**
     * 화면 환경설정을 가지고 있는 객체 Return
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("Properties", Context.MODE_PRIVATE);
    }

    /**
     * 환경설정에 문자열을 저장한다
     */
    private static void savePropString(Context context, String name, String value) {
        SharedPreferences pref = getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(name, value);
        // commit writes synchronously; its boolean result is discarded.
        editor.commit();
    }

    /**
     * 화면 환경설정에서 문자열을 읽어온다
     */
    private static String loadPropString(Context context, String name, String defaultValue) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(name, defaultValue);
    }

    public static void saveHost(Context context, String host) {
        savePropString(context, HOST, host);
    }

    public static void saveProtocol(Context context, String protocol) {
        savePropString(context, PROTOCOL, protocol);
    }

    public static void clearHost(Context context) {
        savePropString(context, HOST, "");
    }

    public static void clearProtocol(Context context) {
        savePropString(context, PROTOCOL, "");
    }

    public static String getHost(Context context) {
        // The default covers a missing key, and the isEmpty check below covers a cleared one.
        String host = loadPropString(context, HOST, Constants.PROD_HOST);
        if (StringUtils.isEmpty(host)) {
            return Constants.PROD_HOST;
        }
        return host;
    }

    public static String getProtocol(Context context) {
        String protocol = loadPropString(context, PROTOCOL, Constants.PROD_PROTOCOL);
        if (StringUtils.isEmpty(protocol)) {
            return Constants.PROD_PROTOCOL;
        }
        return protocol;
    }

    /**
     * The shop's own servers: its domain or a subdomain, with an optional port, over http or https.
     * Empty values stand for the defaults.
     */
    public static boolean isShopServer(String host, String protocol) {
        // Each part must match as a whole string, ignoring case, and a null or empty part passes.
        // For example, host "api.store.example:8080" with "HTTPS" passes, while
        // "store.example.net" or "ftp" fails.
        return (StringUtils.isEmpty(host) || host.matches("(?i)([a-z0-9-]+\\.)*store\\.example(:\\d+)?"))
                && (StringUtils.isEmpty(protocol) || protocol.matches("(?i)https?"));
    }

    public static String getBaseUrl(Context context) {
        return getProtocol(context) + "://" + getHost(context);
    }


}
