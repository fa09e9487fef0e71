/*
 * Robolectric tests for FCM messages handled by TbsFirebaseMessagingService, with the app either
 * in front or behind another app, as set by faking the running process list. In front, a message
 * shows the "pushPopup" dialog whose OK loads the link; behind, it posts a notification whose tap
 * opens the running MainActivity, or SplashActivity when the app is not running, and the push
 * dialog shows after that. Badge broadcasts are collected from the application's sent broadcasts.
 * Messages are built from a Bundle with the Firebase notification keys added only when a title is
 * given.
 */
package kr.nortavo.thebodyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kr.nortavo.thebodyshop.fcm.TbsFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push messages, in front and behind. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends AppTestBase {

    /**
     * Data arrives as key and value pairs, so an odd count throws. A non-null title adds the
     * notification keys with a fixed body; null gives a data-only message.
     */
    static RemoteMessage message(String title, String... data) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        if (title != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", "봄 세일이 시작됩니다");
        }
        return new RemoteMessage(bundle);
    }

    /** The push service delivers on a thread of its own. */
    static void deliver(RemoteMessage message) throws InterruptedException {
        // A fresh service each time, so no state is carried over in the service instance itself.
        TbsFirebaseMessagingService service = Robolectric.setupService(TbsFirebaseMessagingService.class);
        // join waits until handling ends, so the checks that follow see its effects.
        Thread thread = new Thread(() -> service.onMessageReceived(message));
        thread.start();
        thread.join();
    }

    /**
     * Only the one process's name changes; it is marked foreground either way, so the app reads
     * itself as in front only when the name is its own package.
     */
    private static void inFront(boolean front) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                front ? app.getPackageName() : "com.example.launcher", 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    static List<Intent> badges() {
        // Only broadcasts with the badge update action count, in the order sent.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())).collect(Collectors.toList());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The push dialog's title and content once it shows; its OK is pressed. */
    private static String confirmPushDialog(MainActivity main) {
        // The dialog appears later, after delivery, so the tag is polled.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("pushPopup") != null);
        Fragment dialog = main.getFragmentManager().findFragmentByTag("pushPopup");
        // Title and content joined by a newline, matching the expected strings in the tests.
        String shown = ((TextView) dialog.getView().findViewById(R.id.dialog_title)).getText() + "\n"
                + ((TextView) dialog.getView().findViewById(R.id.dialog_content)).getText();
        dialog.getView().findViewById(R.id.dialog_btn_positive).performClick();
        return shown;
    }

    @Test
    public void inFrontTheMessageShowsADialogWhoseOkLoadsTheLinkAndTheBadgeIsSent() throws Exception {
        MainActivity main = openMainScreen();
        inFront(true);
        // A relative link, which the app loads on the base URL.
        deliver(message("봄 세일", "urlLink", "/event/spring", "badge", "3"));

        assertEquals("봄 세일\n봄 세일이 시작됩니다", confirmPushDialog(main));
        assertEquals(baseUrl() + "/event/spring", shadowOf(main.webView).getLastLoadedUrl());
        // The badge value "3" reaches the broadcast as an int, with SplashActivity as the class
        // name.
        assertEquals(3, badges().get(0).getIntExtra("badge_count", 0));
        assertEquals(SplashActivity.class.getName(), badges().get(0).getStringExtra("badge_count_class_name"));
    }

    /** The running main screen, past its splash, sent behind another app. */
    private ActivityController<MainActivity> mainScreenBehind() throws Exception {
        startServer();
        // The main screen is built from the intent the splash started, as in a normal start.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, nextStarted(launch())).setup();
        waitFor(() -> controller.get().splashContainer.getVisibility() == View.GONE);
        // Paused and stopped, then marked not in front, so a message now posts a notification.
        controller.pause().stop();
        inFront(false);
        return controller;
    }

    /** What a tap on the notification shown starts. */
    private static Intent tap() {
        // The intent saved in the content PendingIntent of the first notification shown.
        return shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void behindANotificationOnItsChannelOpensTheRunningMainScreenWhichShowsThePush() throws Exception {
        ActivityController<MainActivity> controller = mainScreenBehind();
        MainActivity main = controller.get();
        deliver(message("봄 세일", "urlLink", "/event/spring"));

        // The notification is posted on the "TheBodyShop" channel.
        assertNotNull(notifications().getNotificationChannel("TheBodyShop"));
        Intent tap = tap();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap is delivered to the existing activity as a new intent; the dialog shows once it
        // resumes.
        controller.newIntent(tap).restart().resume();
        assertEquals("봄 세일\n봄 세일이 시작됩니다", confirmPushDialog(main));
        assertEquals(baseUrl() + "/event/spring", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void behindWithTheAppNotRunningTheTapStartsTheSplashAndThePushShowsAfterIt() throws Exception {
        startServer();
        inFront(false);
        // An absolute link stays unchanged, as checked at 694.
        deliver(message("봄 세일", "urlLink", "https://www.store.example/event"));
        Intent tap = tap();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        startProviders();
        Intent next = nextStarted(Robolectric.buildActivity(SplashActivity.class, tap).setup().get());
        // The splash clears the task before starting the main screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("봄 세일\n봄 세일이 시작됩니다", confirmPushDialog(main));
        // The splash overlay is already hidden when the push dialog shows.
        assertEquals(View.GONE, main.splashContainer.getVisibility());
        assertEquals("https://www.store.example/event", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void aPushThatOpensItsLinkAtOnceOpensItOnlyOnce() throws Exception {
        ActivityController<MainActivity> controller = mainScreenBehind();
        MainActivity main = controller.get();
        // With startByNotify "Y" the link is loaded on the tap without a dialog.
        deliver(message("봄 세일", "urlLink", "/event/spring", "startByNotify", "Y"));

        controller.newIntent(tap()).restart().resume();
        assertEquals(baseUrl() + "/event/spring", shadowOf(main.webView).getLastLoadedUrl());
        main.webView.loadUrl(baseUrl() + "/cart");
        // Resuming again must not reload the pushed link, so the /cart load stays the last one.
        controller.pause().resume();
        assertEquals(baseUrl() + "/cart", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void theTapOnALaterNotificationCarriesTheLaterLink() throws Exception {
        inFront(false);
        // The app is behind and no server is started; only the notification's content is checked.
        deliver(message("봄 세일", "urlLink", "/event/spring"));
        deliver(message("여름 세일", "urlLink", "/event/summer"));
        // The first notification found carries the extras of the later message.
        assertEquals("/event/summer", tap().getStringExtra("urlLink"));
        assertEquals("여름 세일", tap().getStringExtra("title"));
    }

    @Test
    public void dataOnlyAndUntitledMessagesShowNothingAndABadBadgeIsSkipped() throws Exception {
        startServer();
        inFront(false);
        // With no title this message is data-only: its badge "7" is sent, but no notification is
        // shown.
        deliver(message(null, "badge", "7", "urlLink", "/event"));
        // An empty title shows nothing, and the badge "many" is not a number, so no badge is sent;
        // only one badge broadcast remains in total.
        deliver(message("", "badge", "many"));
        assertEquals(1, badges().size());
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        // No push message is kept for the main screen to show later.
        assertNull(kr.nortavo.thebodyshop.manager.OutLinkManager.getInstance().getPushMessageMap());
    }
}
