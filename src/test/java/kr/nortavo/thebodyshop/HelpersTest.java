/*
 * Tests the app's static helpers one by one under Robolectric, with the shadows giving each its
 * input: network type, installed packages, resolvable intents, logs and the default time zone.
 * Global settings a test changes, the time zone and the log level, are put back in a finally block
 * so later tests see them as before. The last two tests end the process with restartProcess and
 * check what the preferences and the re-created activities bring back.
 */
package kr.nortavo.thebodyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import kr.nortavo.thebodyshop.api.model.AppInitModel;
import kr.nortavo.thebodyshop.common.CommUtil;
import kr.nortavo.thebodyshop.common.ExternalAppLinker;
import kr.nortavo.thebodyshop.common.LogHelper;
import kr.nortavo.thebodyshop.eventbus.BusGarage;
import kr.nortavo.thebodyshop.manager.AccountManager;
import kr.nortavo.thebodyshop.manager.LoginStatusCache;
import kr.nortavo.thebodyshop.manager.OutLinkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The public helpers, and the managers across activity re-creation. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void networkStatusFollowsTheConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Paired by index with the expected results: Wi-Fi and mobile map to their own values,
        // while ethernet reports NETWORK_FAIL.
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET};
        CommUtil.NETWORK[] expected = {CommUtil.NETWORK.NETWORK_WIFI, CommUtil.NETWORK.NETWORK_MOBILE, CommUtil.NETWORK.NETWORK_FAIL};
        for (int i = 0; i < types.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(expected[i], CommUtil.checkNetStatus(app()));
        }
        // No active network at all also gives NETWORK_FAIL.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(CommUtil.NETWORK.NETWORK_FAIL, CommUtil.checkNetStatus(app()));
    }

    @Test
    public void packageQueriesReadTheInstalledAppsAndTheDangerList() {
        assertEquals("1.0.17", CommUtil.getAppVersion(app()));
        assertEquals(SplashActivity.class.getName(), CommUtil.getLauncherClassName(app()));
        assertTrue(CommUtil.getDisplayMetrics(app()).widthPixels > 0);
        // A null context gives null rather than throwing.
        assertNull(CommUtil.getDisplayMetrics(null));

        assertFalse(CommUtil.isInstalledApp(app(), "com.example.pay"));
        // An empty package name is reported as not installed.
        assertFalse(CommUtil.isInstalledApp(app(), ""));
        assertFalse(CommUtil.hasDangerApps(app()));
        // Once both packages are installed, isInstalledApp finds the first and hasDangerApps turns
        // true.
        for (String name : new String[]{"com.example.pay", "com.topjohnwu.magisk"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app().getPackageManager()).installPackage(info);
        }
        assertTrue(CommUtil.isInstalledApp(app(), "com.example.pay"));
        assertTrue(CommUtil.hasDangerApps(app()));
    }

    @Test
    public void datesAndUrlsAreFormatted() {
        TimeZone zone = TimeZone.getDefault();
        // The formatted text depends on the zone, so it is fixed here and put back in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            // A null pattern falls back to the helper's own default format; a given pattern is
            // used as is.
            assertEquals("2026년 12월 17일 13:05", CommUtil.convertMilliSecToDateString(1797480300000L, null));
            assertEquals("2026-12-17", CommUtil.convertMilliSecToDateString(1797480300000L, "yyyy-MM-dd"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // Percent escapes are decoded and a plus becomes a space, as in form decoding.
        assertEquals("https://www.store.example/a b?x=1&y=2", CommUtil.decodeUrlString("https%3A%2F%2Fwww.store.example%2Fa+b%3Fx%3D1%26y%3D2"));
    }

    @Test
    public void externalAppsLaunchElseTheirMarketPageOpensAndAMissingBrowserIsIgnored() {
        // Only this launch intent and the market page for this package resolve.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.pay");
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(launch, resolveInfo("com.example.pay"));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.pay"));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(market, resolveInfo("com.example.store"));

        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // com.example.other has no resolvable launch intent, so the market details page for it is
        // started instead.
        ExternalAppLinker.launchOrInstallExternalApp(activity, "com.example.other");
        assertEquals("market://details?id=com.example.other", shadowOf(activity).getNextStartedActivity().getDataString());
        // A null intent is not callable; the registered market intent is.
        assertFalse(ExternalAppLinker.isCallable(app(), null));
        assertTrue(ExternalAppLinker.isCallable(app(), market));

        // With activity checking on, starting an intent nothing resolves fails, and
        // openURLOnBrowser lets no exception escape and leaves nothing recorded as started.
        shadowOf(app()).checkActivities(true);
        ExternalAppLinker.openURLOnBrowser(app(), "https://www.store.example");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Builds the smallest ResolveInfo the package manager shadow needs to report an intent as
     * resolvable.
     */
    private static android.content.pm.ResolveInfo resolveInfo(String packageName) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void logLevelsFilterInTheirEnumOrderAndEmptyMessagesAreDropped() {
        // At INFO, verbose is filtered out but debug passes, so the levels follow the enum's
        // order, not Android's priorities.
        LogHelper.setLogLevel(LogHelper.LOG_LEVEL.LOG_LEVEL_INFO);
        try {
            ShadowLog.clear();
            LogHelper.verbose("verbose");
            LogHelper.info("info");
            LogHelper.debug("debug");
            // An empty message is dropped even at error level.
            LogHelper.err("");
            List<String> logged = ShadowLog.getLogs().stream().filter(log -> log.tag.startsWith("[== TBS ==]"))
                    .map(log -> log.tag + log.msg).collect(Collectors.toList());
            assertEquals(List.of("[== TBS ==][I]info", "[== TBS ==][D]debug"), logged);
            // The debug line is still written at Log.DEBUG priority, with its level mark in the
            // tag.
            assertEquals(Log.DEBUG, ShadowLog.getLogs().stream().filter(log -> log.msg.equals("debug")).findFirst().get().type);
        } finally {
            // Resets to WARN so later tests do not log at INFO.
            LogHelper.setLogLevel(LogHelper.LOG_LEVEL.LOG_LEVEL_WARN);
        }
    }

    @Test
    public void accountValuesOutliveTheInstanceAndAChannelIsMade() throws Exception {
        AccountManager.getInstance(app()).setSharedPreference("FCM_TOKEN", "token-1");
        // A string and a long are written before the restart drops the AccountManager instance;
        // both come back from storage afterwards.
        AccountManager.getInstance(app()).setSharedLongPreference("SEEN", 42L);
        restartProcess();
        assertEquals("token-1", AccountManager.getInstance(app()).getSharedPreference("FCM_TOKEN"));
        assertEquals(42L, AccountManager.getInstance(app()).getSharedLongPreference("SEEN", 0L));
        // NotificationChannelHelper.create keeps the importance it is given.
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                NotificationChannelHelper.create("id", "name", NotificationManager.IMPORTANCE_HIGH).getImportance());
    }

    /** Saves the activity's state through a parcel, as the system does before it ends the process. */
    private static Bundle saved(ActivityController<?> controller) {
        // The parcel round trip yields a new Bundle, so the restored activity reads only what was
        // written out; the class loader is used to read the entries back.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle copy = parcel.readBundle(HelpersTest.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    @Test
    public void managersComeBackWithReCreatedActivitiesAndALiveOneIsNotReplaced() throws Exception {
        pointAppAt("127.0.0.1:1");
        startProviders();
        // An init model is posted and the login and app-on-memory flags are set, so the saved
        // state has these values to carry.
        BusGarage.getBus().post(new AppInitModel());
        LoginStatusCache.getInstance().setLogin(true);
        OutLinkManager.getInstance().setAppOnMemory(true);
        Bundle mainState = saved(Robolectric.buildActivity(MainActivity.class).setup());
        Bundle settingState = saved(Robolectric.buildActivity(SettingActivity.class).setup());

        // The process ends; the managers the Application starts are live again, the others come back.
        restartProcess();
        // Set up from the saved state after the restart, the main screen brings back both the
        // login flag and the app-on-memory flag.
        Robolectric.buildActivity(MainActivity.class).setup(mainState);
        assertTrue(LoginStatusCache.getInstance().isLogin());
        assertTrue(OutLinkManager.getInstance().isAppOnMemory());

        // With a live LoginStatusCache now false, re-creating the main screen from the same state
        // leaves it false, so the saved value does not replace a live instance.
        LoginStatusCache.getInstance().setLogin(false);
        Robolectric.buildActivity(MainActivity.class).setup(mainState);
        assertFalse(LoginStatusCache.getInstance().isLogin());

        BusGarage.getBus().post(new AppInitModel());
        // Re-creating the setting screen from its state also leaves the live false login in place.
        Robolectric.buildActivity(SettingActivity.class).setup(settingState);
        assertFalse(LoginStatusCache.getInstance().isLogin());
    }
}
