package kr.nortavo.thebodyshop.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kr.nortavo.thebodyshop.R;

import org.apache.commons.lang3.StringUtils;

/**
 * <pre>
 *
 * Common Utility Class
 *
 * </pre>
 */
public class CommUtil {

    /**
     * Network Property
     *
     * @see #checkNetStatus(Context)
     */
    public static enum NETWORK {
        /**
         * NETWORK_PERM_FAIL means the connectivity query threw, for example a SecurityException
         * without network-state permission.
         */
        NETWORK_WIFI,
        NETWORK_MOBILE,
        NETWORK_PERM_FAIL,
        NETWORK_FAIL,
    }

    /**
     * Install Package Check
     *
     * @param context     Context
     * @param packageName package name
     * @return true if the package is installed
     */
    public static boolean isInstalledApp(Context context, String packageName) {
        // A null or empty name returns false without querying.
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }

        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        // Walks every installed application; the first exact package-name match returns true.
        List<ApplicationInfo> packageList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        if (packageList == null || packageList.size() <= 0) {
            return false;
        }

        for (ApplicationInfo applicationInfo : packageList) {
            if (packageName.equals(applicationInfo.packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 네트워크 확인
     *
     * @param context Context
     * @return NETWORK
     */
    public static NETWORK checkNetStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 네트워크 검사
        try {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                // 정보가 존재하지 않음
                return NETWORK.NETWORK_FAIL;
            }

            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                // wifi망
                return NETWORK.NETWORK_WIFI;
            }

            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                // mobile망
                return NETWORK.NETWORK_MOBILE;
            }

        } catch (Exception e) {
            return NETWORK.NETWORK_PERM_FAIL;
        }

        // Connected types other than Wi-Fi and mobile, such as Ethernet, also report NETWORK_FAIL.
        return NETWORK.NETWORK_FAIL;
    }

    /**
     * 화면 사이즈 확인
     *
     * @param context Context
     * @return DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        // A null context returns null, not empty metrics.
        if (context == null) {
            return null;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        return metrics;
    }

    /**
     * App version check
     *
     * @param context Context
     * @return String
     */
    public static String getAppVersion(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.warn(e.getMessage());
        }

        return packageInfo.versionName;
    }

    /**
     * 루팅체크
     *
     * @param context apk install context
     * @return boolean
     */
    public static boolean isRootedDevice(Context context) {

        try {
            // Starting su without an exception counts as rooted; any failure falls through to the
            // path checks.
            Runtime.getRuntime().exec("su").destroy();
            return true;
        } catch (Exception e) { }

        ArrayList<String> rootsChkArr = new ArrayList<>();
        // Paths from both arrays are checked; any one that exists returns true.
        Collections.addAll(rootsChkArr, context.getResources().getStringArray(R.array.root_check));
        Collections.addAll(rootsChkArr, context.getResources().getStringArray(R.array.root_check_m));

        for (String path : rootsChkArr) {
            if (new File(path).exists()) return true;
        }

        return false;
    }

    /**
     * 위험 App installed check
     * @param context context
     * @return boolean
     */
    public static boolean hasDangerApps(Context context) {
        String[] dangerApps = context.getResources().getStringArray(R.array.danger_apps);
        PackageManager packageManager = context.getPackageManager();

        // The first listed package that resolves returns true; NameNotFoundException means it is
        // absent.
        for (String pack : dangerApps) {
            try {
                packageManager.getPackageInfo(pack, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed, check the next one
            }
        }

        return false;
    }

    /**
     * 날자 변환
     * @param milliSec long type time millis
     * @param dateFormatPattern 표시 포맷 (null 이면 기본 포맷)
     * @return 표시 포맷 string
     */
    public static String convertMilliSecToDateString(long milliSec, String dateFormatPattern) {
        // Only null falls back to the default pattern; an empty string is used as given.
        if (dateFormatPattern == null) {
            dateFormatPattern = "yyyy년 MM월 dd일 HH:mm";
        }

        // Formats with Locale.KOREA in the device's default time zone; a new formatter per call,
        // since SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern, Locale.KOREA);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSec);

        return sdf.format(calendar.getTime());
    }

    /**
     * 앱 기본 런쳐 클래스명 리턴
     * @param pContext context
     * @return 기본 런쳐 클래스명
     */
    public static String getLauncherClassName(Context pContext) {
        PackageManager pm = pContext.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        // The first launcher activity of this package wins, matched case-insensitively; null when
        // none matches.
        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(pContext.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    /**
     * decode URL UTF-8
     * @param url string url
     * @return decode URL string
     */
    public static String decodeUrlString(String url) {
        try {
            // URLDecoder also turns '+' into a space; on failure the input is returned unchanged.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogHelper.warn(e.getMessage());
        }
        return url;
    }
}
