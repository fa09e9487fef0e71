package kr.nortavo.thebodyshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kr.nortavo.thebodyshop.manager.AppInitInfoManager;
import kr.nortavo.thebodyshop.manager.CategoryMenuManager;
import kr.nortavo.thebodyshop.manager.DalKommHostManager;
import kr.nortavo.thebodyshop.manager.SplashManager;
import kr.nortavo.thebodyshop.manager.UpdateManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/**
 * Does the host's part for the app under Robolectric: starts the content providers a device starts
 * before the app, turns System.exit into an exception the test can see, and, after each test, drops
 * the process-wide singletons a new process would not have.
 */
public abstract class AppTestBase {

    /** Thrown instead of ending the test JVM when the app calls System.exit. */
    public static class ExitException extends SecurityException {
    }

    @BeforeClass
    public static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitException();
            }
        });
    }

    @AfterClass
    public static void releaseExit() {
        System.setSecurityManager(null);
    }

    protected ShopServer server;

    /** Starts the shop server stand-in and points the app's host setting at it. */
    protected ShopServer startServer() throws IOException {
        server = new ShopServer(0, Paths.get("stubs/server"));
        pointAppAt("127.0.0.1:" + server.getPort());
        return server;
    }

    protected static void pointAppAt(String host) {
        DalKommHostManager.saveHost(RuntimeEnvironment.getApplication(), host);
        DalKommHostManager.saveProtocol(RuntimeEnvironment.getApplication(), "http");
    }

    /** Starts the providers, then the launcher activity by the launcher intent. */
    protected static SplashActivity launch() {
        startProviders();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /** The main screen as the app reaches it: from the launcher, through init, against the server. */
    protected MainActivity openMainScreen() throws IOException {
        if (server == null) {
            startServer();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(launch())).setup().get();
        waitFor(() -> shadowOf(main.webView).getLastLoadedUrl() != null);
        return main;
    }

    protected String baseUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Waits for the activity to start another one, and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // Permission requests, which carry no component, are the host's and are passed over.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** The device's part of a start: the package's signature and the providers that run first. */
    protected static void startProviders() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("kr.nortavo.thebodyshop").signatures = new Signature[]{new Signature("0a0b0c")};
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "kr.nortavo.thebodyshop.firebaseinitprovider");
        }
        Robolectric.setupContentProvider(FacebookInitProvider.class, "kr.nortavo.thebodyshop.FacebookInitProvider");
    }

    /** Runs the main looper, letting background calls land, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idleFor(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The app starts again in a new process: no singleton survives, and the Application starts. */
    protected static void restartProcess() throws Exception {
        dropSingletons();
        RuntimeEnvironment.getApplication().onCreate();
    }

    @After
    public void afterTest() throws Exception {
        dropSingletons();
        // TbsApplication.onTerminate, which the host runs next, unsubscribes these from the new bus.
        AppInitInfoManager.getInstance().subscribe();
        CategoryMenuManager.getInstance().subscribe();
        SplashManager.getInstance().subscribe();
        UpdateManager.getInstance().subscribe();
    }

    private static void dropSingletons() throws Exception {
        String[] classes = {
                "kr.nortavo.thebodyshop.api.WebApiClient",
                "kr.nortavo.thebodyshop.eventbus.BusGarage",
                "kr.nortavo.thebodyshop.manager.AccountManager",
                "kr.nortavo.thebodyshop.manager.AppInitInfoManager",
                "kr.nortavo.thebodyshop.manager.CategoryMenuManager",
                "kr.nortavo.thebodyshop.manager.DeviceRegistManager",
                "kr.nortavo.thebodyshop.manager.LoginStatusCache",
                "kr.nortavo.thebodyshop.manager.OutLinkManager",
                "kr.nortavo.thebodyshop.manager.PushSettingManager",
                "kr.nortavo.thebodyshop.manager.SplashManager",
                "kr.nortavo.thebodyshop.manager.UpdateManager",
                "com.yayandroid.theactivitymanager.TheActivityManager",
        };
        for (String name : classes) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType().getName().equals(name)
                        || name.endsWith("BusGarage") && field.getName().equals("instance")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
