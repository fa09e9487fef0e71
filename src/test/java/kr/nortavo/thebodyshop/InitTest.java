/*
 * Robolectric tests that start the base class's local test server, launch SplashActivity and read
 * the intent it starts next, checking what the splash does before handing over to MainActivity.
 * The first test checks the managers that hold menu paths, versions, categories, login state and
 * the splash image, as filled from the server's answer. The second test blanks the splash image
 * URL in the server's init payload before launching.
 */
package kr.nortavo.thebodyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import kr.nortavo.thebodyshop.manager.CategoryMenuManager;
import kr.nortavo.thebodyshop.manager.LoginStatusCache;
import kr.nortavo.thebodyshop.manager.SplashManager;
import kr.nortavo.thebodyshop.manager.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Splash, /app/init, categories, splash image, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class InitTest extends AppTestBase {

    @Test
    public void initFillsTheManagersAndDownloadsTheSplashBeforeTheMainScreen() throws Exception {
        // The time is taken before launch, so the elapsed time measured at 32 covers the whole
        // splash, including its minimum wait.
        startServer();
        long started = System.currentTimeMillis();
        SplashActivity splash = launch();

        // nextStarted returns only after the splash has started its next activity, so every
        // manager read below comes after the init answers have been handled.
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen must last at least 500 ms, even when the local server answers at once.
        assertTrue(System.currentTimeMillis() - started >= 500);
        assertEquals("/cart", CategoryMenuManager.getInstance().getMenuPathModel().getCart());
        assertEquals("1.0.0", UpdateManager.getInstance().getVersionModel().getForce());
        // Index 1 is the second category in the list the server sends, so the order of the
        // server's fixture data matters here.
        assertEquals("바디케어", CategoryMenuManager.getInstance().getCategoryModel().getCategory().get(1).getLabel());
        assertEquals(2, CategoryMenuManager.getInstance().getCategoryModel().getBottom().size());
        assertFalse(LoginStatusCache.getInstance().isLogin());
        // The relative image url is read on the base url, and the downloaded image fades in.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/images/splash.png",
                SplashManager.getInstance().getSplashModel().getImgUrl());
        // With a splash image the main screen enters with the fade_in animation.
        assertEquals(R.anim.fade_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void withoutSplashImageTheMainScreenHolds() throws Exception {
        // init() returns the JSON the server will answer with, so changing it here, before launch,
        // affects what the splash receives.
        startServer().init().getAsJsonObject("splash").addProperty("imgUrl", "");
        SplashActivity splash = launch();

        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // With no image the enter animation is R.anim.hold, not fade_in.
        assertEquals(R.anim.hold, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
    }
}
