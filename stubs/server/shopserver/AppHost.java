/*
 * The start: runs the shop server stand-in on this machine, then the app under Robolectric (its
 * host here) from the manifest's launcher activity, pointed at the server through the app's own
 * host setting (DalKommHostManager). It does the device's part only: starting the providers,
 * handing the push token the push service would issue, and starting the activities the app asks
 * for. It prints what the app shows.   Usage: AppHost [port]   (0 or none: a free port)
 */
package shopserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Paths;

import kr.nortavo.thebodyshop.AppTestBase;
import kr.nortavo.thebodyshop.MainActivity;
import kr.nortavo.thebodyshop.R;
import kr.nortavo.thebodyshop.SplashActivity;
import kr.nortavo.thebodyshop.api.model.CategorySubModel;
import kr.nortavo.thebodyshop.fcm.TbsFirebaseMessagingService;
import kr.nortavo.thebodyshop.manager.CategoryMenuManager;
import kr.nortavo.thebodyshop.manager.UpdateManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Main passes the server's port to the JUnit session through the shop.port property, prints
 * failure traces and registered devices after it, then stops the server and exits 0 or 1. The
 * session hands over the push token right after launch, then waits in turn for the next activity,
 * a loaded page, the hidden splash and the marketing dialog.
 */
public class AppHost {

    public static void main(String[] args) throws Exception {
        ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, Paths.get("stubs/server"));
        System.setProperty("shop.port", String.valueOf(server.getPort()));
        say("shop server", "http://127.0.0.1:" + server.getPort());
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        for (ShopServer.Device device : server.devices.values()) {
            say("server: registered device", device.deviceModel + ", Android " + device.deviceVersion + ", app " + device.appVersion);
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static void say(String what, Object value) {
        System.out.println("[app] " + what + ": " + value);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session extends AppTestBase {

        @Test
        public void run() {
            pointAppAt("127.0.0.1:" + System.getProperty("shop.port"));
            SplashActivity splash = launch();
            say("activity", "SplashActivity");
            Robolectric.setupService(TbsFirebaseMessagingService.class).onNewToken("push-token-of-this-device");

            Intent next = nextStarted(splash);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            say("activity", next.getComponent().getShortClassName());
            say("version from the server", "suggest " + UpdateManager.getInstance().getVersionModel().getSuggest()
                    + ", force " + UpdateManager.getInstance().getVersionModel().getForce());
            say("menu paths", CategoryMenuManager.getInstance().getMenuPathModel());
            StringBuilder labels = new StringBuilder();
            for (CategorySubModel category : CategoryMenuManager.getInstance().getCategoryModel().getCategory()) {
                labels.append(category.getLabel()).append(' ');
            }
            say("categories", labels);

            waitFor(() -> shadowOf(main.webView).getLastLoadedUrl() != null);
            say("webview loads", shadowOf(main.webView).getLastLoadedUrl());
            waitFor(() -> main.splashContainer.getVisibility() == View.GONE);
            say("splash", "played and hidden");
            waitFor(() -> main.getFragmentManager().findFragmentByTag("member.agree.push.marketing") != null);
            Fragment popup = main.getFragmentManager().findFragmentByTag("member.agree.push.marketing");
            say("dialog", ((TextView) popup.getView().findViewById(R.id.dialog_title)).getText());
            if (ShadowToast.getTextOfLatestToast() != null) {
                say("toast", ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
