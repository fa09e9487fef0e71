/*
 * Process-wide setup: it clears session cookies and keeps the application context in a static
 * field for code that has no Context of its own. It then calls subscribe on several managers and
 * initialises the Kakao SDK with a key from resources. onTerminate clears the in-memory flag in
 * OutLinkManager and unsubscribes managers before the process ends.
 */
package kr.nortavo.thebodyshop;

import android.app.Application;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.kakao.sdk.common.KakaoSdk;
import com.yayandroid.theactivitymanager.TheActivityManager;

import kr.nortavo.thebodyshop.manager.AppInitInfoManager;
import kr.nortavo.thebodyshop.manager.CategoryMenuManager;
import kr.nortavo.thebodyshop.manager.OutLinkManager;
import kr.nortavo.thebodyshop.manager.PushSettingManager;
import kr.nortavo.thebodyshop.manager.SplashManager;
import kr.nortavo.thebodyshop.manager.UpdateManager;

public class TbsApplication extends Application {

    private static Context context;
    private static TbsApplication instance;

    public static TbsApplication getInstance() {
        if( instance != null) {
            return instance;
        } else {
            instance = new TbsApplication();
            return instance;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        clearSessionCookie();

        // Assigned here, so getAppContext returns null to anything that calls it before
        // Application.onCreate has run.
        context = getApplicationContext();

        TheActivityManager.getInstance().configure(this);

        AppInitInfoManager.getInstance().subscribe();
        CategoryMenuManager.getInstance().subscribe();
        SplashManager.getInstance().subscribe();
        UpdateManager.getInstance().subscribe();
        PushSettingManager.getInstance().subscribe();

        instance = this;

        KakaoSdk.init(this, getString(R.string.kakao_app_key));
    }

    @Override
    public void onTerminate() {
        // Marks the app as not in memory, which makes SchemeActivity send the next link through
        // SplashActivity.
        OutLinkManager.getInstance().setAppOnMemory(false);

        AppInitInfoManager.getInstance().unsubscribe();
        CategoryMenuManager.getInstance().unsubscribe();
        SplashManager.getInstance().unsubscribe();
        UpdateManager.getInstance().unsubscribe();

        super.onTerminate();
    }

    private void clearSessionCookie() {
        // Removal runs asynchronously and the callback ignores its result, so startup does not
        // wait for it.
        CookieManager.getInstance().removeSessionCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {

            }
        });
    }

    public static Context getAppContext() {
        return context;
    }
}
