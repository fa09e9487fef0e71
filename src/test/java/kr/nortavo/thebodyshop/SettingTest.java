/*
 * Drives the settings screen through the app's own screens and the local shop server. The first
 * test registers a device by handing a push token and sets its marketing agreement on the server
 * side. It then checks that the switch follows the server, that toggling it sends the change and
 * toasts the outcome, and that the update and close buttons open the store or finish the screen.
 * The second stops the server before the screen opens. The third posts a version block on the
 * event bus without starting the server.
 */
package kr.nortavo.thebodyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import kr.nortavo.thebodyshop.api.model.AppInitModel;
import kr.nortavo.thebodyshop.api.model.VersionModel;
import kr.nortavo.thebodyshop.eventbus.BusGarage;
import kr.nortavo.thebodyshop.fcm.TbsFirebaseMessagingService;
import kr.nortavo.thebodyshop.manager.AccountManager;
import kr.nortavo.thebodyshop.manager.PushSettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, opened from the menu's setting row. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTestBase {
    /**
     * The marketing-push agreement code, used both as the tag of the agreement dialog fragment on
     * the main screen and as the key in the server's per-device agree map.
     */
    private static final String CODE = "member.agree.push.marketing";

    @Test
    public void switchShowsAndSendsTheAgreementVersionsShowAndUpdateOpensTheStore() throws Exception {
        // Store version 1.0.18 is one patch above the installed 1.0.17 the screen shows, so the
        // settings screen is expected to offer the update button.
        JsonObject version = startServer().init().getAsJsonObject("version");
        version.addProperty("suggest", "1.0.18");
        version.getAsJsonObject("suggestDetails").addProperty("displayMsgYn", "N");
        MainActivity main = openMainScreen();
        // The server finds a device for agreement calls only by a registered uuid with a matching
        // push token, so a token must be handed before any agreement request can succeed.
        Robolectric.setupService(TbsFirebaseMessagingService.class).onNewToken("token-1");
        waitFor(() -> main.getFragmentManager().findFragmentByTag(CODE) != null);
        // Sets the agreement to Y only on the server's first registered device, so the checked
        // switch awaited below comes from the screen's server list, while the local manager still
        // reports no agreement.
        server.devices.values().iterator().next().agree.put(CODE, "Y");

        View menu = CategoryMenuTest.open(main);
        // Row index 8 is the one expected to start SettingActivity.
        CategoryMenuTest.clickRow(menu, 8);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(PushSettingManager.getInstance().isLastAgreeStatus());
        // Robolectric only records the started intent, so the settings screen is built from it
        // here.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        waitFor(() -> setting.swcPushSetting.isChecked());
        assertTrue(setting.swcPushSetting.isEnabled());
        assertEquals("v1.0.17", setting.txtViewCurrVersion.getText().toString());
        assertEquals("v1.0.18", setting.txtViewStoreVersion.getText().toString());
        assertEquals(View.VISIBLE, setting.btnUpdate.getVisibility());

        // Switching off disables the switch while the modify call runs; it is enabled again once
        // the answer arrives, and the server's map then holds N for the code.
        setting.swcPushSetting.performClick();
        assertFalse(setting.swcPushSetting.isEnabled());
        waitFor(() -> setting.swcPushSetting.isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("마케팅 정보 수신 동의\n"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("\n수신거부 처리 완료"));
        assertEquals("N", server.devices.values().iterator().next().agree.get(CODE));

        // With the stored push token emptied, the failure toast (agreement failed, try again
        // shortly) is checked with no wait, and the switch is already enabled again.
        AccountManager.getInstance(setting).setSharedPreference("FCM_TOKEN", "");
        setting.swcPushSetting.performClick();
        assertEquals("동의처리 실패\n잠시후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(setting.swcPushSetting.isEnabled());

        // The update button opens the store's market details URI for the app's package.
        setting.btnUpdate.performClick();
        assertEquals("market://details?id=kr.nortavo.thebodyshop", shadowOf(setting).getNextStartedActivity().getDataString());
        setting.findViewById(R.id.setting_btn_close).performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void withTheServerGoneTheScreenStaysAndAToggleToastsTheFailureAndIsEnabledAgain() throws Exception {
        MainActivity main = openMainScreen();
        Robolectric.setupService(TbsFirebaseMessagingService.class).onNewToken("token-1");
        waitFor(() -> main.getFragmentManager().findFragmentByTag(CODE) != null);
        // The device registered first, so the screen's later agreement requests fail because the
        // server is gone.
        server.stop();

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The agreement list fails in the meantime; a failed start would end the app a second later.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        // 1500 ms of looper time goes past the one-second delay after which StartTest sees a
        // failed start end the app, so a screen still open shows the list failure is not handled
        // that way.
        idleFor(1500);
        assertFalse(setting.isFinishing());

        // With the server down, the switch is enabled again only after the failure toast, not at
        // once as with an empty token.
        setting.swcPushSetting.performClick();
        waitFor(() -> setting.swcPushSetting.isEnabled());
        assertEquals("동의처리 실패\n잠시후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theUpdateButtonStaysHiddenWhenTheStoreVersionIsNotNewer() {
        // The first version is shown as the store version and equals the installed 1.0.17, so no
        // update is offered; the model is posted before the screen is built.
        AppInitModel init = new AppInitModel();
        init.setVersion(new VersionModel("1.0.17", "1.0.0"));
        BusGarage.getBus().post(init);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idleFor(0);
        assertEquals("v1.0.17", setting.txtViewStoreVersion.getText().toString());
        // INVISIBLE, not GONE, so the hidden button still takes its place in the layout.
        assertEquals(View.INVISIBLE, setting.btnUpdate.getVisibility());
        // No device is registered in this test, and the switch is expected unchecked.
        assertFalse(setting.swcPushSetting.isChecked());
    }
}
