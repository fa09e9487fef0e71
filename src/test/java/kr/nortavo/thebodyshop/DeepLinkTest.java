/*
 * Sends the app's scheme links to SchemeActivity and follows what it starts. A redirect goes to
 * the main screen, brought to the front when one is running or reached through the splash when
 * not, and the main screen loads the decoded url. dalkomm saves a new host and protocol, then ends
 * the process, which the base class turns into ExitException; saekomm goes back to the default
 * base URL and ends it again. A dalkomm link without a host or protocol, or with ones it refuses,
 * leaves the saved host as it was and starts the splash.
 */
package kr.nortavo.thebodyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kr.nortavo.thebodyshop.manager.DalKommHostManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app's scheme, received by SchemeActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends AppTestBase {

    /**
     * Starts SchemeActivity with a VIEW intent for the link, as opening the link on a device
     * would.
     */
    private static SchemeActivity receive(String link) {
        return Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void aRedirectReachesTheRunningMainScreenWhichLoadsIt() throws Exception {
        startServer();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted(launch())).setup();
        String target = baseUrl() + "/event?id=7";

        // The target is URL-encoded into the url parameter, so its own query stays apart from the
        // link's.
        SchemeActivity scheme = receive("thebodyshop://redirect?url=" + URLEncoder.encode(target, StandardCharsets.UTF_8.name()));
        Intent next = nextStarted(scheme);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Only this flag is checked, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The running activity receives the intent through onNewIntent, between pause and resume,
        // as a reordered activity does.
        main.pause().newIntent(next).resume();
        waitFor(() -> target.equals(shadowOf(main.get().webView).getLastLoadedUrl()));
    }

    @Test
    public void aRedirectWhenTheAppIsNotRunningStartsTheSplashAndTheMainScreenLoadsIt() throws Exception {
        startServer();
        String target = baseUrl() + "/cart";
        SchemeActivity scheme = receive("thebodyshop://redirect?url=" + URLEncoder.encode(target, StandardCharsets.UTF_8.name()));
        Intent splash = nextStarted(scheme);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // The providers are started before the splash is built, as launch does for a normal start.
        startProviders();
        SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(splashActivity)).setup().get();
        waitFor(() -> target.equals(shadowOf(main.webView).getLastLoadedUrl()));
    }

    @Test
    public void dalkommSwitchesTheHostAfterTheRestartAndSaekommSwitchesBack() throws Exception {
        startServer();
        // An empty host and a cleared protocol leave the app on its default base URL, checked
        // next.
        pointAppAt("");
        DalKommHostManager.clearProtocol(RuntimeEnvironment.getApplication());
        assertEquals("https://www.store.example", DalKommHostManager.getBaseUrl(RuntimeEnvironment.getApplication()));

        // dev.store.example is this machine by the tests' hosts file (pom.xml, jdk.net.hosts.file).
        receive("thebodyshop://dalkomm?host=dev.store.example:" + server.getPort() + "&protocol=http");
        assertEquals("It's DalKomm Mode\nplz wait... restart your application", ShadowToast.getTextOfLatestToast());
        try {
            // The restart is expected within a second of looper time; reaching fail means
            // System.exit was never called.
            idleFor(1000);
            fail("the app did not restart");
        } catch (ExitException expected) {
        }
        // Drops the singletons and reruns the Application, so the next launch reads the saved
        // dalkomm host.
        restartProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(launch())).setup().get();
        waitFor(() -> ("http://dev.store.example:" + server.getPort()).equals(shadowOf(main.webView).getLastLoadedUrl()));

        receive("thebodyshop://saekomm");
        // saekomm resets the base URL at once, before the looper runs, and the app then restarts
        // again.
        assertEquals("https://www.store.example", DalKommHostManager.getBaseUrl(RuntimeEnvironment.getApplication()));
        try {
            idleFor(1000);
            fail("the app did not restart");
        } catch (ExitException expected) {
        }
    }

    @Test
    public void dalkommWithoutHostOrProtocolOrToAnotherServerChangesNothingAndGoesOn() throws Exception {
        startServer();
        // Three links: no parameters, a host the app refuses, and a protocol other than http or
        // https.
        for (String link : new String[]{"thebodyshop://dalkomm", "thebodyshop://dalkomm?host=www.other.example&protocol=https",
                "thebodyshop://dalkomm?host=dev.store.example&protocol=ftp"}) {
            SchemeActivity scheme = receive(link);
            assertEquals(SplashActivity.class.getName(), nextStarted(scheme).getComponent().getClassName());
            // The base URL is still the test server's, as startServer set it.
            assertEquals(baseUrl(), DalKommHostManager.getBaseUrl(scheme));
        }
    }
}
