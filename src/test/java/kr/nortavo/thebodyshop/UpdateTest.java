/*
 * Checks the update dialogs the main screen raises from the init's version block. A helper
 * rewrites the server's suggest and force versions, launches the app and waits for the popup
 * tagged updatePopup. A forced update keeps the splash up, and both of its buttons end the app. A
 * suggested one opens the suggest url and lets the splash fade after its negative button.
 */
package kr.nortavo.thebodyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.gson.JsonObject;

import kr.nortavo.thebodyshop.api.model.AppInitModel;
import kr.nortavo.thebodyshop.api.model.VersionDetail;
import kr.nortavo.thebodyshop.api.model.VersionModel;
import kr.nortavo.thebodyshop.eventbus.BusGarage;
import kr.nortavo.thebodyshop.manager.UpdateManager;
import kr.nortavo.thebodyshop.widget.TbsDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The update dialogs from the init's version block. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestBase {

    /**
     * The main screen is built from the intent the splash started, and the suggest url gives the
     * suggest dialog's positive button a link to open.
     */
    private MainActivity mainScreenWithVersion(String suggest, String force) throws Exception {
        JsonObject version = startServer().init().getAsJsonObject("version");
        version.addProperty("suggest", suggest);
        version.addProperty("force", force);
        version.getAsJsonObject("suggestDetails").addProperty("url", "https://www.store.example/app");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(launch())).setup().get();
        waitFor(() -> main.getFragmentManager().findFragmentByTag("updatePopup") != null);
        return main;
    }

    private static View button(MainActivity main, int id) {
        return main.getFragmentManager().findFragmentByTag("updatePopup").getView().findViewById(id);
    }

    @Test
    public void forceUpdateKeepsTheSplashAndBothButtonsEndTheAppTheUpdateOneAfterTheStore() throws Exception {
        MainActivity main = mainScreenWithVersion("9.0.0", "9.0.0");
        // Five seconds of idle time do not hide the splash while the force dialog is up.
        idleFor(5000);
        assertEquals(View.VISIBLE, main.splashContainer.getVisibility());
        try {
            button(main, R.id.dialog_btn_positive).performClick();
            fail("update did not end the app");
        } catch (ExitException expected) {
            // Checked in the catch, so the market URI activity must have started before the app
            // ended; the force dialog opens that URI, not the suggest url.
            assertEquals("market://details?id=kr.nortavo.thebodyshop", shadowOf(main).getNextStartedActivity().getDataString());
        }
        try {
            button(main, R.id.dialog_btn_negative).performClick();
            fail("close did not end the app");
        } catch (ExitException expected) {
        }
    }

    @Test
    public void suggestDialogsNextLetsTheSplashFadeOutAndItsOkOpensTheUrl() throws Exception {
        MainActivity main = mainScreenWithVersion("1.0.18", "1.0.0");
        TbsDialogFragment dialog = (TbsDialogFragment) main.getFragmentManager().findFragmentByTag("updatePopup");
        assertEquals("새 버전이 나왔습니다. 업데이트 하시겠습니까?", dialog.getContent());
        button(main, R.id.dialog_btn_positive).performClick();
        assertEquals("https://www.store.example/app", shadowOf(main).getNextStartedActivity().getDataString());

        // The positive click dismissed the first dialog, so the check runs again to raise a new
        // one; the splash stays visible until its negative button is pressed.
        UpdateManager.getInstance().checkUpdateAppVersion(main, main.getFragmentManager());
        waitFor(() -> main.getFragmentManager().findFragmentByTag("updatePopup") != null);
        assertEquals(View.VISIBLE, main.splashContainer.getVisibility());
        button(main, R.id.dialog_btn_negative).performClick();
        waitFor(() -> main.splashContainer.getVisibility() == View.GONE);
    }

    @Test
    public void versionsCompareWithoutLettersPartByPartAndAHiddenForceDialogBlocksTheSuggestOne() {
        UpdateManager update = UpdateManager.getInstance();
        // Parts compare as numbers: 9 is below 10 in the third part, so 1.0.9 to 1.0.10 needs an
        // update, though 1.0.9 sorts after 1.0.10 as text.
        assertTrue(update.needAppUpdate("1.0.9", "1.0.10"));
        assertFalse(update.needAppUpdate("1.0.10", "1.0.9"));
        assertFalse(update.needAppUpdate("1.0.17", "1.0.17"));
        // Letters are dropped first, so v1.0.17 against 1.0.18b compares 1.0.17 with 1.0.18.
        assertTrue(update.needAppUpdate("v1.0.17", "1.0.18b"));

        // Only created, not set up; it serves as the context and fragment manager for the direct
        // calls.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        AppInitModel init = new AppInitModel();
        init.setVersion(new VersionModel("9.0.0", "9.0.0",
                new VersionDetail("suggest", "Y", null), new VersionDetail("force", "N", null)));
        BusGarage.getBus().post(init);
        // Both versions are 9.0.0 and the force details carry N; the check returns false, so the
        // suggest dialog, whose details carry Y, does not show either.
        assertFalse(update.checkUpdateAppVersion(main, main.getFragmentManager()));

        // Without a version block the installed version stands for both, so no dialog shows.
        BusGarage.getBus().post(new AppInitModel());
        assertFalse(update.checkUpdateAppVersion(main, main.getFragmentManager()));
    }
}
