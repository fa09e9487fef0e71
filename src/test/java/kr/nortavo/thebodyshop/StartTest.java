/*
 * Launches the app pointed at a port nothing listens on and checks the start-up failure path. The
 * init request fails and a toast reports that the app's init data could not be received. Within
 * one second of looper time the app ends, which the test sees as an ExitException.
 */
package kr.nortavo.thebodyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void launcherSendsInitAndAFailedInitToastsAndEndsTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TbsApplication);

        int closedPort;
        // Binding port 0 takes a free port, and closing it leaves a port that refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        pointAppAt("127.0.0.1:" + closedPort);

        SplashActivity splash = launch();
        assertNotNull(splash.findViewById(android.R.id.content));

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("앱 초기화 정보 수신 실패\n잠시후 다시 시도해주세요.", ShadowToast.getTextOfLatestToast());
        try {
            idleFor(1000);
            fail("the app did not end");
        } catch (ExitException expected) {
        }
    }
}
