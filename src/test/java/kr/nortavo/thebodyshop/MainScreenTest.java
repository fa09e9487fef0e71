/*
 * Robolectric tests that drive MainActivity's WebView through the WebViewClient and
 * WebChromeClient taken from the shadow WebView, calling the callbacks directly instead of loading
 * real pages. They cover the first load with its cookies and the CrowBridge interface, the
 * progress bar and splash, the offline error view, URL scheme routing to other apps or the market,
 * SSL and JS dialogs, the tool buttons, the back key's exit rule, Facebook login with a shadowed
 * Graph request, and the file chooser's camera permission flow. Each test opens the main screen
 * through the base class's openMainScreen, and several answer dialogs by clicking their buttons.
 */
package kr.nortavo.thebodyshop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.squareup.otto.Subscribe;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import kr.nortavo.thebodyshop.eventbus.BusGarage;
import kr.nortavo.thebodyshop.eventbus.event.SplashAnimFinishEvent;
import kr.nortavo.thebodyshop.widget.AutoHideButton;
import kr.nortavo.thebodyshop.widget.TbsDialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's web shell. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {
    /**
     * Set by onSplashFinished when SplashAnimFinishEvent is posted; this is seen only after the
     * test registers itself on the bus, as the first test does.
     */
    private boolean splashFinished;

    @Subscribe
    public void onSplashFinished(SplashAnimFinishEvent event) {
        splashFinished = true;
    }

    /**
     * The shadow keeps the client MainActivity installed, so tests can call its callbacks as the
     * WebView would.
     */
    private static WebViewClient client(MainActivity main) {
        return shadowOf(main.webView).getWebViewClient();
    }

    private static WebChromeClient chrome(MainActivity main) {
        return shadowOf(main.webView).getWebChromeClient();
    }

    /**
     * Last URL passed to loadUrl; this covers javascript: URLs the app runs, which the Facebook
     * test relies on.
     */
    private static String loaded(MainActivity main) {
        return shadowOf(main.webView).getLastLoadedUrl();
    }

    /**
     * Connected gives a Wi-Fi NetworkInfo in the CONNECTED state; disconnected sets the active
     * network to null.
     */
    private static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void mainScreenLoadsTheBaseUrlWithCookiesAndBridgeFollowsProgressAndHidesTheSplash() throws Exception {
        // Registering here lets onSplashFinished receive the splash end event that the waitFor at
        // 173 waits on.
        BusGarage.getBus().register(this);
        MainActivity main = openMainScreen();

        assertEquals(baseUrl(), loaded(main));
        String cookies = android.webkit.CookieManager.getInstance().getCookie(baseUrl());
        assertTrue(cookies.contains("isApp=Y") && cookies.contains("platform=A"));
        assertTrue(shadowOf(main.webView).getJavascriptInterface("CrowBridge") instanceof CrowBridge);
        assertTrue(main.webView.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, main.webView.getSettings().getMixedContentMode());

        // At 40 the bar is visible and shows 40; at 100 it turns INVISIBLE rather than GONE.
        chrome(main).onProgressChanged(main.webView, 40);
        assertEquals(View.VISIBLE, main.progressBar.getVisibility());
        assertEquals(40f, main.progressBar.getProgress(), 0f);
        chrome(main).onProgressChanged(main.webView, 100);
        assertEquals(View.INVISIBLE, main.progressBar.getVisibility());

        waitFor(() -> splashFinished);
        assertEquals(View.GONE, main.splashContainer.getVisibility());
    }

    @Test
    public void withoutNetworkTheErrorViewShowsAndRetryToastsUntilTheNetworkIsBack() throws Exception {
        MainActivity main = openMainScreen();
        setNetwork(false);
        // Offline, the URL is not taken over (false), but the error view is shown instead of the
        // page.
        assertFalse(client(main).shouldOverrideUrlLoading(main.webView, baseUrl() + "/cart"));
        assertEquals(View.VISIBLE, main.errorView.getVisibility());

        // While still offline, retry only shows the network toast and the error view stays.
        main.main_webview_retry.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_check_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.errorView.getVisibility());

        setNetwork(true);
        // Once online, retry loads the URL that failed, here baseUrl + "/cart", and hides the
        // error view.
        main.main_webview_retry.performClick();
        assertEquals(baseUrl() + "/cart", loaded(main));
        assertEquals(View.INVISIBLE, main.errorView.getVisibility());

        // A connection error on a main-frame request shows the error view again.
        client(main).onReceivedError(main.webView, mainFrameRequest(), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "refused";
            }
        });
        assertEquals(View.VISIBLE, main.errorView.getVisibility());
    }

    /**
     * Only isForMainFrame matters for the error test; it returns true so the error counts as the
     * page's own.
     */
    private static WebResourceRequest mainFrameRequest() {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("http://127.0.0.1/");
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void webLinksStayAndTheSchemeRedirectLoadsTheDecodedUrl() throws Exception {
        MainActivity main = openMainScreen();
        // Ordinary https links and javascript: URLs return false, so the WebView loads them
        // itself.
        assertFalse(client(main).shouldOverrideUrlLoading(main.webView, "https://www.store.example/event"));
        assertFalse(client(main).shouldOverrideUrlLoading(main.webView, "javascript:void(0)"));

        String target = baseUrl() + "/event?id=7&from=app";
        // The url parameter is URL-encoded; the app decodes it, loads the target in the same
        // WebView and still returns false.
        assertFalse(client(main).shouldOverrideUrlLoading(main.webView,
                "thebodyshop://redirect?url=" + URLEncoder.encode(target, StandardCharsets.UTF_8.name())));
        assertEquals(target, loaded(main));
        shadowOf(main).clearNextStartedActivities();
        // The KAKAO login scheme is handled (true), yet no activity is started for it in this
        // test.
        assertTrue(client(main).shouldOverrideUrlLoading(main.webView, "thebodyshop://snsLogin?type=KAKAO"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void otherSchemesStartTheirAppElseTheMarketAndIspWithoutItsAppShowsItsDialog() throws Exception {
        MainActivity main = openMainScreen();
        // With checkActivities on, startActivity fails for any intent with no registered resolver,
        // so only the two intents set up below can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.store";
        handler.activityInfo.name = "Handler";
        Intent market = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.example.pay"));
        shadowOf(pm).addResolveInfoForIntent(market, handler);
        // A browsable VIEW intent for the kakaotalk scheme, so that scheme resolves to an app.
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("kakaotalk://open")).addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(pm).addResolveInfoForIntent(app, handler);

        assertTrue(client(main).shouldOverrideUrlLoading(main.webView, "kakaotalk://open"));
        assertEquals("kakaotalk://open", shadowOf(main).getNextStartedActivity().getDataString());

        assertTrue(client(main).shouldOverrideUrlLoading(main.webView, "intent://pay#Intent;scheme=examplepay;package=com.example.pay;end"));
        assertEquals("market://details?id=com.example.pay", shadowOf(main).getNextStartedActivity().getDataString());

        // ispmobile has no app registered here, so the app shows its dialog fragment under the tag
        // "pushPopup".
        assertTrue(client(main).shouldOverrideUrlLoading(main.webView, "ispmobile://TID=1"));
        waitFor(() -> main.getFragmentManager().findFragmentByTag("pushPopup") instanceof TbsDialogFragment);
    }

    @Test
    public void sslErrorsAlertsGeolocationAndNewWindowsAreAnswered() throws Exception {
        MainActivity main = openMainScreen();
        String[] ssl = new String[1];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                ssl[0] = "proceed";
            }

            @Override
            public void cancel() {
                ssl[0] = "cancel";
            }
        };
        SslError error = new SslError(SslError.SSL_EXPIRED, new SslCertificate("www.store.example", "issuer", "20260101000000Z", "20270101000000Z"), "https://www.store.example");
        // Neither button lets a page with a bad certificate load.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            // Reset before each round so a "cancel" left from the previous button cannot pass the
            // check.
            ssl[0] = null;
            client(main).onReceivedSslError(main.webView, handler, error);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            idleFor(0);
            assertEquals("cancel", ssl[0]);
        }

        boolean[] confirmed = new boolean[1];
        // JsResult calls the given receiver when confirmed, so confirmed[0] shows that the OK
        // button confirmed the alert.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        // True means the app shows its own dialog instead of the WebView's default one.
        assertTrue(chrome(main).onJsAlert(main.webView, baseUrl(), "장바구니에 담았습니다", result));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(confirmed[0]);

        boolean[] granted = new boolean[1];
        // The callback's second argument is the allow flag; the app must grant geolocation to the
        // page.
        chrome(main).onGeolocationPermissionsShowPrompt(baseUrl(), (origin, allow, retain) -> granted[0] = allow);
        assertTrue(granted[0]);

        // The transport goes into the Message's obj with what set to 1, as the WebView would send
        // it to onCreateWindow.
        WebView.WebViewTransport transport = main.webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(), 1, transport);
        assertTrue(chrome(main).onCreateWindow(main.webView, false, true, message));
        // The new window is the main WebView itself, so popups open in the same view.
        assertEquals(main.webView, transport.getWebView());
    }

    @Test
    public void toolButtonsShowByHistoryAndScrollActAndHideTwoSecondsLater() throws Exception {
        MainActivity main = openMainScreen();
        // The first AutoHideButton in parentLayout is taken as back and the second as top, so this
        // rests on the order the activity adds them.
        AutoHideButton back = null;
        AutoHideButton top = null;
        for (int i = 0; i < main.parentLayout.getChildCount(); i++) {
            if (main.parentLayout.getChildAt(i) instanceof AutoHideButton) {
                if (back == null) {
                    back = (AutoHideButton) main.parentLayout.getChildAt(i);
                } else {
                    top = (AutoHideButton) main.parentLayout.getChildAt(i);
                }
            }
        }
        // Two history entries make going back possible, so the back button should show.
        shadowOf(main.webView).pushEntryToHistory(baseUrl());
        shadowOf(main.webView).pushEntryToHistory(baseUrl() + "/category/body");
        // A scroll of 500 away from the top is what makes the top button show once the page
        // finishes.
        main.webView.scrollTo(0, 500);
        client(main).onPageFinished(main.webView, baseUrl() + "/category/body");
        idleFor(0);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, top.getVisibility());

        // Top scrolls the WebView to 0 and hides itself at once.
        top.performClick();
        idleFor(0);
        assertEquals(0, main.webView.getScrollY());
        assertEquals(View.GONE, top.getVisibility());
        back.performClick();
        assertEquals(1, shadowOf(main.webView).getGoBackInvocations());

        // A final copy, since the lambda below cannot capture back, which is reassigned.
        AutoHideButton shownBack = back;
        long shown = System.currentTimeMillis();
        waitFor(() -> shownBack.getVisibility() == View.GONE);
        // The button hides by itself; at least 1500 ms must pass between showing it and hiding it.
        assertTrue(System.currentTimeMillis() - shown >= 1500);
    }

    @Test
    public void backKeyGoesBackThenToastsAndASecondPressWithinTwoSecondsEndsTheApp() throws Exception {
        MainActivity main = openMainScreen();
        shadowOf(main.webView).pushEntryToHistory(baseUrl());
        shadowOf(main.webView).pushEntryToHistory(baseUrl() + "/cart");
        // All press times come from the KeyEvents built by backKey, offset from this value.
        long now = SystemClock.uptimeMillis();
        // With history to go back to, back calls goBack and consumes the key.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, backKey(now)));
        assertEquals(1, shadowOf(main.webView).getGoBackInvocations());

        // At now + 1000 there is no further history, so the first exit press shows the exit toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, backKey(now + 1000)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_exit), ShadowToast.getTextOfLatestToast());
        // At now + 3500, 2500 ms after the toast, the press is outside the 2 s window, so it
        // counts as a new first press and shows a second toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, backKey(now + 3500)));
        assertEquals(2, ShadowToast.shownToastCount());
        // At now + 4000, 500 ms after the last press, the press falls inside the window;
        // ExitException must be thrown with the activity finishing.
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, backKey(now + 4000));
            fail("a second press within 2 s did not end the app");
        } catch (ExitException expected) {
            assertTrue(main.isFinishing());
        }
    }

    /**
     * Down time and event time are both set to time, with action down and repeat count 0.
     */
    private static KeyEvent backKey(long time) {
        return new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
    }

    /** Facebook's Graph servers are not here: the test gives the Graph answer. */
    @Implements(GraphRequest.class)
    public static class AnsweringGraphRequest {
        /**
         * Static because Robolectric creates the shadow; each test sets it before the result that
         * triggers the Graph request.
         */
        static JSONObject answer;

        @RealObject
        private GraphRequest real;

        /**
         * Runs the request's callback at once with a response built from answer, so the app
         * handles the Graph answer synchronously; no task is returned.
         */
        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            real.getCallback().onCompleted(new GraphResponse(real, null, String.valueOf(answer), answer));
            return null;
        }
    }

    @Test
    @Config(shadows = AnsweringGraphRequest.class)
    public void facebookLoginHandsThePageTheGraphAnswerOrFail() throws Exception {
        MainActivity main = openMainScreen();
        assertTrue(client(main).shouldOverrideUrlLoading(main.webView, "thebodyshop://snsLogin?type=FACEBOOK"));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        // The request from the FacebookActivity intent supplies the application id, so the token
        // below matches what the login client expects.
        LoginClient.Request request = login.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("token", request.getApplicationId(), "user-1", Collections.singleton("email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // A token result for that request, as FacebookActivity would return it.
        Intent result = new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.Companion.createTokenResult(request, token));

        AnsweringGraphRequest.answer = new JSONObject("{\"id\":\"user-1\",\"first_name\":\"길동\",\"last_name\":\"홍\",\"email\":\"hong@example.com\"}");
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, result);
        // The name is built as last_name followed by first_name, so "홍" and "길동" give "홍길동", and
        // the page's bridge receives success with the id and email.
        assertEquals("javascript:window.bridge.snsLoginResult(\"success\", \"user-1\", \"홍길동\", \"hong@example.com\",\"FACEBOOK\")", loaded(main));

        // An answer with no name or email gives fail with empty strings for all three fields.
        AnsweringGraphRequest.answer = new JSONObject("{\"id\":\"user-1\"}");
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, result);
        assertEquals("javascript:window.bridge.snsLoginResult(\"fail\", \"\", \"\", \"\",\"FACEBOOK\")", loaded(main));
    }

    @Test
    public void theChooserResultReachesThePageWhenTheCameraIsGranted() throws Exception {
        MainActivity main = openMainScreen();
        // With the camera already granted, the chooser opens without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Uri[][] got = new Uri[1][];

        chrome(main).onShowFileChooser(main.webView, uris -> got[0] = uris, null);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A picked item's data URI is passed to the page's callback unchanged.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        assertEquals("content://media/external/images/1", got[0][0].toString());

        chrome(main).onShowFileChooser(main.webView, uris -> got[0] = uris, null);
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // OK with no data means the camera was used, so the callback gets a file: URI ending in
        // IMG_ plus digits and .jpg.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(got[0][0].toString().matches("file:.*/IMG_\\d+\\.jpg"));

        chrome(main).onShowFileChooser(main.webView, uris -> got[0] = uris, null);
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancel hands the callback an empty array, not null.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(0, got[0].length);
    }

    @Test
    public void grantingTheCameraAtTheAskOpensTheChooser() throws Exception {
        MainActivity main = openMainScreen();
        // Without camera permission, the chooser first asks for CAMERA.
        chrome(main).onShowFileChooser(main.webView, uris -> { }, null);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(main).getNextStartedActivityForResult(); // the host's permission request

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Request code 1003 is the one the app used for the camera request; granting opens the
        // chooser with the title "파일 업로드".
        main.onRequestPermissionsResult(1003, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("파일 업로드", chooser.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void withoutTheCameraItIsAskedForAndAfterARefusalLaterHandsNothing() throws Exception {
        MainActivity main = openMainScreen();
        Uri[][] got = new Uri[1][];
        boolean[] called = new boolean[1];

        chrome(main).onShowFileChooser(main.webView, uris -> {
            called[0] = true;
            got[0] = uris;
        }, null);
        // Request code 1003 is checked so the result passed in at 459 matches it.
        assertEquals(1003, shadowOf(main).getLastRequestedPermission().requestCode);
        // A refusal still calls the page's callback, with null, so the page is not left waiting.
        main.onRequestPermissionsResult(1003, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(called[0]);
        assertNull(got[0]);

        called[0] = false;
        // After a refusal, asking again shows a dialog; its neutral "later" button also answers
        // the callback with null.
        chrome(main).onShowFileChooser(main.webView, uris -> {
            called[0] = true;
            got[0] = uris;
        }, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button later = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        later.performClick();
        idleFor(0);
        assertTrue(called[0]);
        assertNull(got[0]);
    }
}
