/*
 * Calls CrowBridge methods from a separate thread, joined before each assertion, and checks what
 * each call leaves behind: the login flag, the member bound to the device on the server, a dialog
 * fragment, a started intent and a badge broadcast. The first test needs the full main screen and
 * a device already registered. The second builds no activity and works on the application alone.
 */
package kr.nortavo.thebodyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import kr.nortavo.thebodyshop.manager.AccountManager;
import kr.nortavo.thebodyshop.manager.DeviceRegistManager;
import kr.nortavo.thebodyshop.manager.LoginStatusCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CrowBridge as the page calls it, on a thread of the WebView's. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends AppTestBase {

    /**
     * Runs the call on a new thread and joins it, so the bridge method runs off the main thread
     * but has returned before the test reads its effects.
     */
    private static void fromPage(Runnable call) throws InterruptedException {
        Thread page = new Thread(call);
        page.start();
        page.join();
    }

    @Test
    public void attachingTheMemberSetsTheLoginBindsTheDeviceAndAsksForTheAgreement() throws Exception {
        MainActivity main = openMainScreen();
        waitFor(() -> main.splashContainer.getVisibility() == View.GONE);
        AccountManager.getInstance(main).setSharedPreference("FCM_TOKEN", "token-1");
        // Registers with the token stored just above; the wait that follows holds until the server
        // has a device, so the attach below has a record to bind to the member.
        DeviceRegistManager.getInstance().registDevice(null);
        waitFor(() -> !server.devices.isEmpty());

        // After this one call, the login flag is set, the agreement dialog is added under its tag,
        // and the device carries the member id.
        fromPage(() -> new CrowBridge().attachDeviceToMember());
        assertTrue(LoginStatusCache.getInstance().isLogin());
        waitFor(() -> main.getFragmentManager().findFragmentByTag("member.agree.push.marketing") != null);
        assertEquals("tbs-member-0001", server.devices.values().iterator().next().member);
    }

    @Test
    public void thePageOpensTheBrowserLogsOutAndSetsTheBadge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginStatusCache.getInstance().setLogin(true);
        CrowBridge bridge = new CrowBridge();

        // Redirecting starts an ACTION_VIEW intent on the application with the given address as
        // its data.
        fromPage(() -> bridge.redirectExternal("https://www.store.example/notice"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.store.example/notice", browser.getDataString());

        fromPage(bridge::onLogout);
        assertFalse(LoginStatusCache.getInstance().isLogin());

        fromPage(() -> bridge.setBadgeCount(5));
        // The first badge broadcast holds the count and names the package and the launcher class,
        // SplashActivity.
        Intent badge = PushMessageTest.badges().get(0);
        assertEquals(5, badge.getIntExtra("badge_count", 0));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
        assertEquals(SplashActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }
}
