package kr.nortavo.thebodyshop.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * <pre>
 *
 * External App Manage Class
 *
 * </pre>
 */
public class ExternalAppLinker {

    /**
     * Launch ExternalApp
     * 외부앱을 실행하거나 Market 으로 연결(없을 경우)
     *
     * @param context    context.
     * @param packageName 앱 패키지명
     */
    public static void launchOrInstallExternalApp(Context context, String packageName) {
        // 외부앱 실행을 위해 패키지매니저 사용
        PackageManager packageManager = context.getPackageManager();
        // null when the package is not installed or has no launch activity; isCallable then
        // reports false and the store page opens instead.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);

        // 인텐트 실행
        if (isCallable(context, launchIntent)) {
            context.startActivity(launchIntent);
        } else {
            marketOpen(context, packageName);
        }
    }

    /**
     * Market 으로 연결(없을 경우)
     *
     * @param context    Context
     * @param packageName 앱 패키지명
     */
    public static void marketOpen(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);

        try {
            context.startActivity(i);

        } catch (ActivityNotFoundException ae) {
            LogHelper.warn(ae.getMessage());
        }
    }

    /**
     * Check Intent in Android device
     *
     * @param context Context
     * @param intent  인텐트 객체
     * @return Intent Check Result
     */
    public static boolean isCallable(Context context, Intent intent) {
        // False when no activity matches, or when the query throws NullPointerException, as it
        // does for a null intent.
        boolean isIntentSafe = false;

        try {
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            isIntentSafe = list.size() > 0;
        } catch (NullPointerException ne) { /*empty*/ }

        return isIntentSafe;
    }

    /**
     * Open the URL on the browser
     *
     * @param context Context
     * @param url     target URL
     */
    public static void openURLOnBrowser(Context context, String url) {
        // A missing handler is ignored without notice; a null url is not caught here.
        try {
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // CrowBridge passes the application context, which can start an activity only in a new task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } catch (ActivityNotFoundException ne) { /*ignore*/ }

    }
}
