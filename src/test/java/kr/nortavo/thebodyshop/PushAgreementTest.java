/*
 * Robolectric tests for the marketing push consent popup, shown as a dialog fragment tagged with
 * the agreement code. The first test uses the base class's server: a new FCM token arriving after
 * the splash shows the popup once, agreeing sends "Y" to the server and shows a toast, and a later
 * check on this install does not show it again. The second test runs its own HTTP server to check
 * that the agreement is read from an object's agrYn field.
 */
package kr.nortavo.thebodyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import kr.nortavo.thebodyshop.fcm.TbsFirebaseMessagingService;
import kr.nortavo.thebodyshop.manager.AccountManager;
import kr.nortavo.thebodyshop.manager.PushSettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The push agreement popup. */
@RunWith(RobolectricTestRunner.class)
public class PushAgreementTest extends AppTestBase {
    /**
     * The agreement code is used both as the popup's fragment tag and as the key in the server's
     * agree map.
     */
    private static final String CODE = "member.agree.push.marketing";

    @Test
    public void aTokenArrivingAfterTheSplashShowsThePopupOnceAndAgreeingIsSentAndToasted() throws Exception {
        MainActivity main = openMainScreen();
        // The splash must be gone first, so the popup comes from the token arriving and not from
        // start-up.
        waitFor(() -> main.splashContainer.getVisibility() == View.GONE);
        assertNull(main.getFragmentManager().findFragmentByTag(CODE));

        // A new FCM token triggers the consent check that shows the popup.
        Robolectric.setupService(TbsFirebaseMessagingService.class).onNewToken("token-1");
        waitFor(() -> main.getFragmentManager().findFragmentByTag(CODE) != null);
        main.getFragmentManager().findFragmentByTag(CODE).getView().findViewById(R.id.dialog_btn_positive).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("마케팅 정보 수신 동의\n"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("\n수신동의 처리 완료"));
        // The server's first registered device now holds "Y" for this code.
        assertEquals("Y", server.devices.values().iterator().next().agree.get(CODE));
        assertTrue(PushSettingManager.getInstance().isLastAgreeStatus());

        // Declined on the server now, but the popup was already shown on this install.
        server.devices.values().iterator().next().agree.put(CODE, "N");
        // Checking again refreshes the last status to "N" from the server; idleFor lets any
        // pending popup work run before the tag is checked.
        PushSettingManager.getInstance().checkAndShowPushAgreePopup(main, main.getFragmentManager());
        waitFor(() -> !PushSettingManager.getInstance().isLastAgreeStatus());
        idleFor(0);
        assertNull(main.getFragmentManager().findFragmentByTag(CODE));
    }

    @Test
    public void anAgreementObjectIsReadByItsAgrYn() throws Exception {
        // Port 0 picks a free port; each request gets an agree entry in object form, {agrCd,
        // agrYn}, instead of a plain string.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = ("{\"agree\":{\"" + CODE + "\":{\"agrCd\":\"" + CODE + "\",\"agrYn\":\"Y\"}}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            // pointAppAt aims the app's requests at this server in place of the shared one.
            pointAppAt("127.0.0.1:" + http.getAddress().getPort());
            // A stored FCM token is needed for the check to query the server.
            AccountManager.getInstance(RuntimeEnvironment.getApplication()).setSharedPreference("FCM_TOKEN", "token-1");
            // get() without setup gives an activity that is never created, which is enough to pass
            // as a context here.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
            assertFalse(PushSettingManager.getInstance().isLastAgreeStatus());

            PushSettingManager.getInstance().checkAndShowPushAgreePopup(main, main.getFragmentManager());
            // The status turns true only if "Y" is read from agrYn.
            waitFor(() -> PushSettingManager.getInstance().isLastAgreeStatus());
        } finally {
            // Stopped in finally so the server is closed even when the wait fails.
            http.stop(0);
        }
    }
}
