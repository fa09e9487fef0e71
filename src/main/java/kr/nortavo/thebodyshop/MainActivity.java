/*
 * Shows the app's web site in a full-screen WebView, with a splash overlay, a category menu
 * overlay and tool buttons on top. The base URL comes from DalKommHostManager. onCreate restores
 * the manager singletons and finds the views, then posts a runnable that shows or skips the
 * splash, builds the category menu and configures and loads the WebView. onSaveInstanceState
 * writes the same managers back. CustomWebViewClient routes custom-scheme and intent URLs, and
 * ProgressWebChromeClient drives the progress bar, alerts and the file chooser. Otto handlers
 * react to splash, push and redirect events. A file upload runs from the permission check to the
 * chooser to onActivityResult, holding mFilePathCallback until it is answered.
 */
package kr.nortavo.thebodyshop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

import kr.nortavo.thebodyshop.category.CategoryMenuController;
import kr.nortavo.thebodyshop.common.CommUtil;
import kr.nortavo.thebodyshop.common.Constants;
import kr.nortavo.thebodyshop.common.ExternalAppLinker;
import kr.nortavo.thebodyshop.common.LogHelper;
import kr.nortavo.thebodyshop.eventbus.BusGarage;
import kr.nortavo.thebodyshop.eventbus.event.AttachMemberEvent;
import kr.nortavo.thebodyshop.eventbus.event.CategoryVisibleEvent;
import kr.nortavo.thebodyshop.eventbus.event.MainWebViewPageRedirectEvent;
import kr.nortavo.thebodyshop.eventbus.event.PushReceiveEvent;
import kr.nortavo.thebodyshop.eventbus.event.PushTokenUpdateEvent;
import kr.nortavo.thebodyshop.eventbus.event.SplashAnimFinishEvent;
import kr.nortavo.thebodyshop.eventbus.event.UpdateDialogDismissEvent;
import kr.nortavo.thebodyshop.manager.AccountManager;
import kr.nortavo.thebodyshop.manager.AppInitInfoManager;
import kr.nortavo.thebodyshop.manager.CategoryMenuManager;
import kr.nortavo.thebodyshop.manager.DalKommHostManager;
import kr.nortavo.thebodyshop.manager.LoginStatusCache;
import kr.nortavo.thebodyshop.manager.OutLinkManager;
import kr.nortavo.thebodyshop.manager.PushSettingManager;
import kr.nortavo.thebodyshop.manager.SplashManager;
import kr.nortavo.thebodyshop.manager.UpdateManager;
import kr.nortavo.thebodyshop.widget.TbsDialogFragment;
import kr.nortavo.thebodyshop.widget.WebViewToolButtons;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class MainActivity extends BaseActivity{
    // 앱 노출 메인 URL
    private String baseUrl = null;

    /**
     * Window in milliseconds for the double-back exit: a press at down time 10000 stores 10000, a
     * second press at 11500 is 1500 ms later and exits, one at 12500 only shows the toast again.
     */
    private final int PERIOD = 2 * 1000;

    /**
     * Starts at 0, so the first back press is compared against 0 and normally falls outside
     * PERIOD, showing the exit toast.
     */
    private long lastBackPressedTime;
    /**
     * Set in shouldOverrideUrlLoading before the network check; the retry button reloads it and
     * does nothing while it is still null.
     */
    private String lastVisitTargetUrl;

    /**
     * Becomes true once the splash has been handled and is saved in the instance state, so a
     * recreated activity hides the splash at once; onResume also uses it to pick the redirect
     * delay.
     */
    private boolean dontShowSplash = false;

    /**
     * Keeps the push-consent popup from being shown twice by the splash-finish and token-update
     * paths; attachMbrEventAvailable does not consult it.
     */
    private boolean isPushCheckComplete = false;
    /**
     * Set only when the splash fade has finished, so pushTokenUpdate never shows the consent popup
     * over the splash.
     */
    private boolean canRenderingPopup = false;

    private CategoryMenuController categoryMenuController;
    private WebViewToolButtons toolButtons;

    /**
     * The activity itself, kept for the anonymous listeners and inner clients that need a Context.
     */
    private Context context;

    public RelativeLayout parentLayout;
    public WebView webView;
    public View errorView, splashContainer;
    public Button main_webview_retry;
    TbsDialogFragment ispDialog = null;

    /**
     * File URI handed to the camera as its output target; fileUpload returns it when the camera
     * result carries no data.
     */
    private Uri mCapturedImageURI;

    public RoundCornerProgressBar progressBar;
    public ImageView splashImageView;
    public ImageView splashLogo;

    // facebook
    private CallbackManager callbackManager;
    /**
     * Started in faceBookData and stopped in onDestroy, so onDestroy depends on onCreate having
     * reached faceBookData.
     */
    private AccessTokenTracker accessTokenTracker;
    private LoginButton btn_facebook;

    protected FirebaseAnalytics firebaseAnalytics;
    /**
     * Pending WebView file-chooser callback; it must be answered once through fileUpload or
     * fileChooserReject and is then cleared to null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs a Base64 SHA digest of each signing certificate under the KeyHash tag; lookup and
        // algorithm failures are swallowed so startup continues.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "kr.nortavo.thebodyshop",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        // Restores the splash flag and every manager from the bundle before any view or the
        // WebView reads them; the keys match onSaveInstanceState.
        if(savedInstanceState != null){
            dontShowSplash = savedInstanceState.getBoolean("dontShowSplash");
            AppInitInfoManager.restore(savedInstanceState);
            CategoryMenuManager.restore(savedInstanceState);
            LoginStatusCache.restore(savedInstanceState);
            OutLinkManager.restore(savedInstanceState);
            PushSettingManager.restore(savedInstanceState);
            UpdateManager.restore(savedInstanceState);
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        this.context = this;
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_main);
        parentLayout = findViewById(R.id.main_parent);
        webView = findViewById(R.id.main_webview);
        progressBar = findViewById(R.id.main_webview_progress);
        errorView = findViewById(R.id.main_webview_error_view);
        splashImageView = findViewById(R.id.main_splash);
        splashLogo = findViewById(R.id.main_splash_logo);
        splashContainer = findViewById(R.id.main_splash_container);
        main_webview_retry = findViewById(R.id.main_webview_retry);
        main_webview_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRetryButton(v);
            }
        });

        // 기본 URL 설정
        baseUrl = DalKommHostManager.getBaseUrl(this);

        // Created after the WebView is found because the tool buttons are bound to that view and
        // added to parentLayout.
        toolButtons = WebViewToolButtons.createToolButtons(context, parentLayout, webView);

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older systems skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 푸시 알림 권한 받기 요청
            checkNotificationPermission();
        }

        // Queued on the view's message queue so splash, menu and WebView setup run after onCreate
        // returns and the layout is attached.
        parentLayout.post(new Runnable() {
            @Override
            public void run() {
                // 로딩 이미지 노출
                if(dontShowSplash == false) {
                    // Flagged before the splash loads so that a save during the splash already
                    // records it as shown.
                    dontShowSplash = true;
                    UpdateManager checkUpdate = UpdateManager.getInstance();
                    // Runs the version check first; its result decides the last argument passed to
                    // loadSplash.
                    boolean isForceUpdateNeeded = checkUpdate.checkUpdateAppVersion(MainActivity.this, getFragmentManager());
                    SplashManager.getInstance().loadSplash(context, splashContainer, splashImageView, splashLogo, !isForceUpdateNeeded);
                } else {
                    splashContainer.setVisibility(View.GONE);
                }
                // The menu overlay is added before the WebView is configured and loads baseUrl.
                addCategoryMenu();
                initWebView();
            }
        });

        // A fresh instance always has a null dialog here, so the ISP dialog is built on every
        // onCreate.
        if(ispDialog == null) {
            initIspDialog();
        }
        faceBookData();

    }

    /**
     * Without network only a toast appears; with network the last intercepted URL is reloaded and
     * the error view hidden.
     */
    public void onClickRetryButton(View v) {
        if (CommUtil.checkNetStatus(context) == CommUtil.NETWORK.NETWORK_FAIL) {
            Toast.makeText(context, R.string.toast_check_network, Toast.LENGTH_SHORT).show();
        } else {
            if (lastVisitTargetUrl != null) {
                webView.loadUrl(lastVisitTargetUrl);
                errorView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Requests POST_NOTIFICATIONS with request code 1000 only when it is not yet granted;
     * onRequestPermissionsResult has no case for 1000, so the answer goes straight to super.
     */
    public void checkNotificationPermission(){
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1000);
        }
    }

    /**
     * Writes the same keys and managers that onCreate restores, keeping both lists in step.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("dontShowSplash", dontShowSplash);
        AppInitInfoManager.getInstance().save(outState);
        CategoryMenuManager.getInstance().save(outState);
        LoginStatusCache.getInstance().save(outState);
        OutLinkManager.getInstance().save(outState);
        PushSettingManager.getInstance().save(outState);
        UpdateManager.getInstance().save(outState);
    }

    /**
     * Re-reads baseUrl on every resume, then handles an external redirect, a pending push message
     * and the menu subscription.
     */
    @Override
    protected void onResume() {
        super.onResume();

        baseUrl = DalKommHostManager.getBaseUrl(this);
        // While dontShowSplash is still false the redirect waits 1000 ms; afterwards it loads at
        // once. The URL is cleared after loading so a later resume does not reload it.
        if(OutLinkManager.getInstance().hasRedirectUrl()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(OutLinkManager.getInstance().getRedirectUrl());
                    OutLinkManager.getInstance().clearRedirectUrl();
                }
            }, dontShowSplash ? 0 : 1000);
        }

        // Pending pushes are handled here only once the splash is gone; while it is visible
        // splashAnimFinishEvent handles them instead.
        if(OutLinkManager.getInstance().hasPushMessage() && splashContainer.getVisibility() == View.GONE) {
            pushReceiveEvent(new PushReceiveEvent(OutLinkManager.getInstance().getPushMessageMap()));
        }

        // Paired with unSubscribe in onPause so the menu listens only while the activity is in the
        // foreground.
        if (categoryMenuController != null) {
            categoryMenuController.subscribe();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the token tracker created in faceBookData before the activity is torn down.
        accessTokenTracker.stopTracking();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (categoryMenuController != null) {
            categoryMenuController.unSubscribe();
        }
    }

    /**
     * Applies all WebView settings and cookies before the first load of baseUrl, which is why it
     * runs last in the posted runnable.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(){
        // Pages loaded over HTTPS may not load any HTTP sub-resources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setWebViewClient( new CustomWebViewClient());
        webView.setWebChromeClient(new ProgressWebChromeClient());
        // The bridge object is reachable from page scripts under the global name CrowBridge.
        webView.addJavascriptInterface(new CrowBridge(), "CrowBridge");

        // Every load goes to the network and ignores the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setSaveFormData(false);
        // Multiple windows are off, and ProgressWebChromeClient.onCreateWindow reuses the main
        // view for any new window.
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Fixing text zoom at 100 keeps page text independent of the system font scale.
        webView.getSettings().setTextZoom(100);

        // 쿠키정책 설정
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookie control exists only from Lollipop.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // Both custom cookies are stored for baseUrl before the first load, so the initial request
        // already carries them.
        cookieManager.setCookie(baseUrl, Constants.CUSTOM_COOKIE_1);
        cookieManager.setCookie(baseUrl, Constants.CUSTOM_COOKIE_2);

        webView.loadUrl(baseUrl);

    }

    /**
     * Decides per navigation whether the WebView loads a URL itself (return false) or the app
     * handles it (return true), and reports load and certificate errors.
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogHelper.verbose("shouldOverrideUrlLoading : " + url);

            // Recorded before the network check so the retry button can reload this exact URL.
            lastVisitTargetUrl = url;
            // When offline the error view is shown, but false still lets the WebView attempt the
            // load.
            if (CommUtil.checkNetStatus(context) == CommUtil.NETWORK.NETWORK_FAIL) {
                errorView.setVisibility(View.VISIBLE);
                return false;
            }

            // KAKAO login URLs are consumed with no action. FACEBOOK starts the SDK login with the
            // email permission, whose result comes back through callbackManager in
            // onActivityResult. Any other snsLogin URL falls through to the checks below.
            if(url.startsWith("thebodyshop://snsLogin")){
                if(url.contains("KAKAO")){
                    return true;
                }else if(url.contains("FACEBOOK")) {
                    LoginManager.getInstance().logInWithReadPermissions(MainActivity.this, Arrays.asList("email"));
                    return true;
                }
            }

            // For redirect URLs the query after "?" is split into key=value pairs, e.g.
            // "from=push&url=XYZ" gives "from=push" and "url=XYZ". The value of the key "url" is
            // decoded with CommUtil.decodeUrlString and loaded; if "url" appears twice, the last
            // one wins.
            if(url.startsWith("thebodyshop") && url.startsWith("thebodyshop://redirect")){
                String strSplit[] = url.split("\\?")[1].split("&");

                String targetUrlString = null;
                for(String str : strSplit) {
                    if(str.split("=")[0].equals("url")) {
                        targetUrlString = CommUtil.decodeUrlString(str.split("=")[1]);
                    }
                }

                webView.loadUrl(targetUrlString);
                return false;
            }

            // Web and javascript: URLs are left to the WebView.
            if(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:"))
                return false;
            Intent intent = null;
            try {
                // Any other scheme is parsed as an intent URI. The BROWSABLE category is added and
                // component and selector are cleared, so resolution uses only action, data and
                // package.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                MainActivity.this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if(url.startsWith("ispmobile://")) {
                    ispDialog.show(getFragmentManager(), "pushPopup");
                    return true;
                } else if(url.startsWith("intent://")){
                    if (context.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {

                        MainActivity.this.startActivity(intent);
                    } else {
                        Intent intent_market = new Intent(Intent.ACTION_VIEW);
                        intent_market.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        try {
                            MainActivity.this.startActivity(intent_market);
                        }catch (ActivityNotFoundException ee){
                            LogHelper.warn(ee.getMessage());
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            LogHelper.info("onPageFinished url : " + url);
            LogHelper.info("onPageFinished Cookie : " + CookieManager.getInstance().getCookie(url));

            progressBar.setVisibility(View.INVISIBLE);
            if (toolButtons != null) {
                toolButtons.hideOrShowToolButtons();
            }

            // Writes cookies from memory to persistent storage so they survive if the process is
            // killed.
            android.webkit.CookieManager.getInstance().flush();

            // A page whose URL ends with this payment path steps three entries back in history
            // when there is any back history.
            if(url.endsWith("payment/inimob/next")){
                if (webView.canGoBack()) {
                    webView.goBackOrForward(-3);
                }
            }
        }

        @Override
        public void onReceivedError (WebView view,
                                     WebResourceRequest request,
                                     WebResourceError error) {
            // Only failures of the main document show the error view; failed images or scripts on
            // a loaded page do not.
            if (request.isForMainFrame()) {
                errorView.setVisibility(View.VISIBLE);
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            String message = "";
            if(error != null) {
                switch(error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        message += "이 사이트의 보안 인증서가 아직 유효하지 않습니다.\n";
                        break;
                    case SslError.SSL_EXPIRED:
                        message += "이 사이트의  보안 인증서가 만료되었습니다.\n";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message += "이 사이트의 보안 인증서 ID가 일치하지 않습니다.\n";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message += "이 사이트의 이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n";
                        break;
                    default:
                        message += "보안 인증서에 오류가 있습니다.\n";
                        break;
                }
            }
            message += "안전하지 않은 페이지이므로 열지 않습니다.";

            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage(message);
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * The cancel button steps two entries back in history; the install button opens the ISP app's
     * download page in the external browser through ExternalAppLinker.
     */
    private void initIspDialog(){
        ispDialog = new TbsDialogFragment();
        ispDialog.setTitle("알림");
        ispDialog.setContent("모바일 ISP 어플리케이션이 설치되어 있지 않습니다.\n설치를 눌러 진행해 주십시요\n취소를 누르면 결제가 취소됩니다");
        ispDialog.setNegativeButton("취소", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBackOrForward(-2);
                }
            }
        });
        ispDialog.setPositiveButton("설치", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExternalAppLinker.openURLOnBrowser(context, "http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
            }
        });
    }

    /**
     * Mirrors page progress on the progress bar, turns JavaScript alerts into native dialogs, and
     * answers file-chooser, new-window and geolocation requests.
     */
    private class ProgressWebChromeClient extends WebChromeClient {

        private ProgressWebChromeClient() {
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg){
            try {
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(webView);
                resultMsg.sendToTarget();
            }catch (IllegalArgumentException e){
                LogHelper.err(e.getMessage());
            }
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertDialog dialog = builder.setTitle("알림")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setCancelable(false)
                .create();
            dialog.show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, final FileChooserParams params) {
            if( mFilePathCallback != null ) {
                mFilePathCallback = null;
            }
            mFilePathCallback = callback;

            permissionFileGallery();

            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);

            callback.invoke(origin, true, false);
        }

    }

    /**
     * Back-key contract: onBack returns true when it consumed the press, as onKeyDown expects from
     * the category menu.
     */
    public interface OnKeyBackPressedListener {
        boolean onBack();
    }

    /**
     * The menu is inflated without a parent, sized to the full display in pixels and kept
     * invisible until a CategoryVisibleEvent shows it.
     */
    private void addCategoryMenu() {
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.category_menu, null);
        categoryMenuController = new CategoryMenuController(context, layout);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams (dm.widthPixels, dm.heightPixels);
        layout.setLayoutParams(param);
        layout.setVisibility(View.INVISIBLE);

        parentLayout.addView(layout);
        // Called on parentLayout itself, not on the menu that was just added to it.
        parentLayout.bringToFront();
    }

    @Subscribe
    public void dismissUpdateDialog(UpdateDialogDismissEvent event) {
        Animation a = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        a.setDuration((long)(SplashManager.getInstance().getSplashModel().getDismissDuration() * 1000));
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                splashContainer.setVisibility(View.GONE);
                BusGarage.getBus().post(new SplashAnimFinishEvent());
            }
        });
        splashContainer.startAnimation(a);
    }

    @Subscribe
    public void splashAnimFinishEvent(SplashAnimFinishEvent e) {
        // The consent popup appears here only if an FCM token is already stored; if the token
        // arrives later, pushTokenUpdate shows the popup because canRenderingPopup is set at the
        // end of this method.
        if((StringUtils.isNotEmpty(AccountManager.getInstance(this).getSharedPreference(AccountManager.getInstance(this).FCM_TOKEN)) &&
                !isPushCheckComplete)) {
            isPushCheckComplete = true;
            PushSettingManager.getInstance().checkAndShowPushAgreePopup(this, getFragmentManager());
        }

        //푸시로 넘어오는 경우를 위한 추가
        if(OutLinkManager.getInstance().hasPushMessage()) {
            pushReceiveEvent(new PushReceiveEvent(OutLinkManager.getInstance().getPushMessageMap()));
        }
        canRenderingPopup = true;
    }

    @Subscribe
    public void pushTokenUpdate(PushTokenUpdateEvent e) {
        if(isPushCheckComplete == false && canRenderingPopup) {
            isPushCheckComplete = true;
            PushSettingManager.getInstance().checkAndShowPushAgreePopup(this, getFragmentManager());
        }
    }

    @Subscribe
    public void attachMbrEventAvailable(AttachMemberEvent e) {
        PushSettingManager.getInstance().checkAndShowPushAgreePopup(this, getFragmentManager());
    }

    @Subscribe
    public void categoryVisibleEvent(CategoryVisibleEvent e) {
        if (categoryMenuController != null) {
            toolButtons.hideAllButtons();
            categoryMenuController.showCategoryMenu();
        }
    }

    @Subscribe
    public void pushReceiveEvent(PushReceiveEvent e) {
        NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();

        final Map<String, String> pushData = e.getPushMessageMap();
        if (pushData.get("startByNotify") != null) {
            String targetUrlString = pushData.get("urlLink");

            if(targetUrlString.startsWith("http://") || targetUrlString.startsWith("https://") || targetUrlString.startsWith("javascript:")) {

            } else {
                targetUrlString = baseUrl + targetUrlString;
            }
            webView.loadUrl(targetUrlString);
            OutLinkManager.getInstance().clearPushMessageMap();
        } else {
            TbsDialogFragment pushDialog = new TbsDialogFragment();
            pushDialog.setTitle(pushData.get("title"));
            pushDialog.setContent(pushData.get("body"));
            pushDialog.setNegativeButton("닫기", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            pushDialog.setPositiveButton("확인", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Closes the category menu first so the loaded page is not hidden behind
                        // it.
                        if (categoryMenuController.isVisible()) {
                            categoryMenuController.hideCategoryMenu(null);
                        }

                        String targetUrlString = pushData.get("urlLink");
                        if(targetUrlString.startsWith("http://") || targetUrlString.startsWith("https://") || targetUrlString.startsWith("javascript:")) {

                        } else {
                            targetUrlString = baseUrl + targetUrlString;
                        }
                        webView.loadUrl(targetUrlString);

                    } catch (Exception ee) {
                        LogHelper.warn(ee.getMessage());
                    }
                }
            });
            pushDialog.show(this.getFragmentManager(), Constants.PUSH_POPUP_TAG);
            OutLinkManager.getInstance().clearPushMessageMap();
        }

    }

    @Subscribe
    public void pageRedirectEvent(MainWebViewPageRedirectEvent e) {
        if(e != null && StringUtils.isNotEmpty(e.getTargetUrl())) {
            String targetUrl;
            if(e.getTargetUrl().startsWith("http://") || e.getTargetUrl().startsWith("https://") || e.getTargetUrl().startsWith("javascript:")) {
                targetUrl = e.getTargetUrl();
            } else {
                targetUrl = baseUrl + e.getTargetUrl();
            }

            LogHelper.info("pageRedirectEvent : " +targetUrl);

            webView.loadUrl(targetUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (categoryMenuController != null && categoryMenuController.onBack()) {
                return true;
            }
            if (webView.canGoBack() == true) {
                webView.goBack();
                return true;
            }
            if ((event.getDownTime() - lastBackPressedTime) < PERIOD) {
                // Marks the app as no longer in memory before finishAffinity closes the task's
                // activities and System.exit ends the process.
                OutLinkManager.getInstance().setAppOnMemory(false);

                finishAffinity();
                System.exit(0);
            } else {
                Toast.makeText(getApplicationContext(), R.string.toast_exit, Toast.LENGTH_SHORT).show();
                // Stores this press's event time to compare with the next press's down time.
                lastBackPressedTime = event.getEventTime();
            }
            return true;
        }
        return false;
    }

    /**
     * From R on only the camera is checked; below R both camera and external storage write. A
     * rationale-worthy denial requests again. If nothing has been asked yet, the stored flag is
     * set and the request made. Otherwise the settings dialog is shown. The flag is needed because
     * shouldShowRequestPermissionRationale is false both before the first request and after a
     * permanent denial.
     */
    public void permissionFileGallery(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                boolean permissionCameraCheck = AccountManager.getInstance(this).getSharedBoolean(AccountManager.getInstance(this).PERMISSION_CAMERA);
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, android.Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.CAMERA}, Constants.PERMISSION_CAMERA);
                } else if(!permissionCameraCheck) {
                    AccountManager.getInstance(this).setSharedBoolean(AccountManager.getInstance(this).PERMISSION_CAMERA, true);
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, Constants.PERMISSION_CAMERA);
                } else {
                    rejectChoicePermission(Constants.PERMISSION_CAMERA, getString(R.string.string_camera_permisson));
                }
            } else {
                fileChooser();
            }
        } else {
            if(ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                fileChooser();
            } else {
                boolean permissionCameraCheck = AccountManager.getInstance(this).getSharedBoolean(AccountManager.getInstance(this).PERMISSION_CAMERA);
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, android.Manifest.permission.CAMERA) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.PERMISSION_CAMERA);
                } else if(!permissionCameraCheck) {
                    AccountManager.getInstance(this).setSharedBoolean(AccountManager.getInstance(this).PERMISSION_CAMERA, true);
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.PERMISSION_CAMERA);
                } else {
                    // The settings dialog names the first missing permission, camera before
                    // storage; both use the PERMISSION_CAMERA request code.
                    if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        rejectChoicePermission(Constants.PERMISSION_CAMERA, getString(R.string.string_camera_permisson));
                    } else if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        rejectChoicePermission(Constants.PERMISSION_CAMERA, getString(R.string.string_write_permisson));
                    }
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the pending file callback is resolved by one of its
     * buttons. Settings is opened with request code type, and on return onActivityResult rechecks
     * the permissions; "later" rejects the chooser.
     */
    public void rejectChoicePermission(int type, String str){
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        alert.setCancelable(false);
        alert.setTitle(null);
        alert.setMessage(str);
        alert.setPositiveButton("설정하기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:"+getPackageName()));
                startActivityForResult(intent, type);
            }
        });

        alert.setNeutralButton("나중에하기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fileChooserReject();
            }
        });
        alert.show();
    }

    private void fileChooserReject(){
        // Answering with null tells the WebView the choice was cancelled and frees it to open a
        // new chooser.
        mFilePathCallback.onReceiveValue(null);
        mFilePathCallback = null;
    }

    private void fileChooser() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ExampleShop");
        if(!file.exists()) {
            file.mkdirs();
        }
        long time = System.currentTimeMillis();
        mCapturedImageURI = Uri.fromFile(new File(file + File.separator + "IMG_" + time + ".jpg"));
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Parcelable[] intentArray = new Parcelable[]{i};
        contentSelectionIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "파일 업로드");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        startActivityForResult(chooserIntent, Constants.IMAGE_FILE_UPLOAD_DATA);
    }

    public void fileUpload(int type, Intent intent){
        // Starts as an empty array, which is what any result other than type 0 sends back, meaning
        // nothing was chosen.
        Uri[] results = new Uri[]{};
        if( type == 0 ) {
            // 카메라 촬영 결과는 데이터 없이 돌아올 수 있다
            if( intent == null || intent.getDataString() == null ){
                results = new Uri[]{ mCapturedImageURI };
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(results[0]);
                sendBroadcast(mediaScanIntent);
            } else {
                results = new Uri[]{ Uri.parse(intent.getDataString()) };
            }
        }
        // Answering and then nulling the callback lets the WebView open the next chooser.
        mFilePathCallback.onReceiveValue(results);
        mFilePathCallback = null;
    }

    public void snsLoginResult(String msg, String id, String name, String email, String snsType) {
        // JSONObject.quote turns each argument into an escaped JavaScript string literal, so
        // quotes or backslashes in a name cannot break the call to window.bridge.snsLoginResult.
        webView.loadUrl("javascript:window.bridge." + "snsLoginResult(" + JSONObject.quote(msg) + ", " + JSONObject.quote(id) + ", " + JSONObject.quote(name) + ", " + JSONObject.quote(email) + "," + JSONObject.quote(snsType) + ")");
    }

    // facebook data
    private void faceBookData() {
        // Login results reach callbackManager only because onActivityResult forwards every result
        // to it first.
        btn_facebook = findViewById(R.id.login_button);
        btn_facebook.setReadPermissions("email");

        callbackManager = CallbackManager.Factory.create();

        // On success a Graph me request fetches id, email and both name parts. The name is
        // last_name followed by first_name with no space, e.g. "A" and "B" give "AB". Any missing
        // field throws and reports "fail" with empty strings. onCancel and onError only log, so
        // the page gets no result for them.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogHelper.err("FaceBook onSuccess ");

                GraphRequest data_request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject json_object, GraphResponse response) {

                                try {
                                    LogHelper.err("FaceBook onSuccess : " + json_object);
                                    String id = json_object.getString("id");
                                    String name = json_object.getString("last_name") + json_object.getString("first_name");
                                    String email = json_object.getString("email");

                                    snsLoginResult("success", id, name, email, "FACEBOOK");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    snsLoginResult("fail", "", "", "", "FACEBOOK");
                                }
                            }
                        });

                Bundle permission_param = new Bundle();
                // Only these fields are requested; the reads of id, email and the name parts below
                // depend on them.
                permission_param.putString("fields", "email, first_name, last_name");
                data_request.setParameters(permission_param);
                data_request.executeAsync();
            }

            @Override
            public void onCancel() {
                LogHelper.err("FaceBook onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                LogHelper.err("FaceBook onError");
            }
        });
        // 엑세스 토큰 변경 시 로그만 남긴다
        accessTokenTracker = new AccessTokenTracker() {
            // Called by the SDK on login and logout; a null current token means the user is logged
            // out.
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (currentAccessToken == null) {
                    LogHelper.err("FaceBook onCurrentAccessTokenChanged currentAccessToken is null");
                } else {
                    LogHelper.err("FaceBook onCurrentAccessTokenChanged currentAccessToken is not null");
                }
            }
        };
        accessTokenTracker.startTracking();
        // Only logs whether a stored, unexpired token exists; nothing else depends on it.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            LogHelper.err("Facebook 로그인 상테 ");
        } else {
            LogHelper.err("Facebook 비 로그인 상태 ");
        }
    }

    // onActivityResult에서 넘어오는 콜백값을 환경에 맞게 작업하도록 한다.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed to the Facebook SDK first; results with other request codes are handled by the
        // switch below.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        switch ( requestCode ) {
            // Returning from the app settings screen: the chooser opens if the needed permissions
            // are now granted, and is rejected otherwise.
            case Constants.PERMISSION_CAMERA :
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        fileChooser();
                    } else {
                        fileChooserReject();
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        fileChooser();
                    } else {
                        fileChooserReject();
                    }
                }
                break;
            case Constants.IMAGE_FILE_UPLOAD_DATA :
                // RESULT_OK is passed as type 0 so a chosen or captured image is returned; a
                // cancelled chooser sends the empty array.
                if ( resultCode == Activity.RESULT_OK ){
                    fileUpload(0, data);
                } else {
                    fileUpload(1, data);
                }
                break;
        }
        // Passed on to super after this activity's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Camera decides the outcome. On R and later storage counts as granted because it is never
        // requested, and below R both storage results set it true. An empty grantResults, which
        // happens when the request is interrupted, changes nothing.
        switch (requestCode) {
            case Constants.PERMISSION_CAMERA:
                Boolean boolPermCamera = false;
                // From R on, storage is never asked for, so it counts as given.
                Boolean boolPermStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;

                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        switch (permission) {
                            case Manifest.permission.CAMERA:
                                boolPermCamera = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                                break;
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                boolPermStorage = (grantResults[i] == PackageManager.PERMISSION_GRANTED) ? true : true;
                                break;
                        }
                    }

                    if (boolPermCamera && boolPermStorage) {
                        fileChooser();
                    } else {
                        fileChooserReject();
                    }
                }
                break;
        }
        // Passed on to super after this activity's own handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
