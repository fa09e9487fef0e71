/*
 * Tracks the app-init API call. requestAppInitApi sends it whenever the current activity is the
 * splash screen, or once the last successful response is 24 or more hours old. The bus subscriber
 * appInitInfoAvailable then records the login flag and the response time, or on failure shows a
 * toast and exits the process one second later. onRequest blocks overlapping requests until a
 * response event arrives. That event reaches this object only after subscribe() has registered it
 * on the bus.
 */
package kr.nortavo.thebodyshop.manager;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.yayandroid.theactivitymanager.TheActivityManager;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import kr.nortavo.thebodyshop.SplashActivity;
import kr.nortavo.thebodyshop.TbsApplication;
import kr.nortavo.thebodyshop.api.WebApiAccessHelper;
import kr.nortavo.thebodyshop.api.model.AppInitModel;
import kr.nortavo.thebodyshop.common.LogHelper;

public class AppInitInfoManager extends BaseManager implements Serializable {

    private static final String TAG = AppInitInfoManager.class.getName();
    private static AppInitInfoManager instance = null;

    /**
     * 0 means no successful response yet. Each success sets it to the current wall-clock time.
     */
    private long mLastResponseTimeMillis = 0;
    /**
     * Set when a request starts and cleared by any response, whether it succeeded or failed.
     */
    private boolean onRequest = false;

    private AppInitInfoManager() {

    }

    public static AppInitInfoManager getInstance() {

        if (instance == null) {
            instance = new AppInitInfoManager();
        }
        return instance;
    }

    public void save(Bundle outState) {
        outState.putSerializable(TAG, instance);
    }

    public static void restore(Bundle state) {
        if (state != null) {
            // An existing instance wins. The bundle copy is used only while the static field is
            // still null, as after the process is recreated.
            if (state.containsKey(TAG) && instance == null) {
                instance = (AppInitInfoManager) state.getSerializable(TAG);
            }
        }
    }

    @Subscribe
    public void appInitInfoAvailable(AppInitModel model) {

        // Cleared before the success check, so even a failed response allows the next request.
        onRequest = false;
        if (model == null || !model.isSuccess()) {
            LogHelper.warn("appInitModel is null or Fail");
            Toast.makeText(TbsApplication.getAppContext(), "앱 초기화 정보 수신 실패\n잠시후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            // new Handler() binds to the calling thread's looper, so this subscriber must run on a
            // looper thread such as the main thread. The 1000 ms delay gives the toast time to
            // appear before exit(0) ends the process.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 1000);

            return;
        }

        LoginStatusCache.getInstance().setLogin(model.isLogin());
        mLastResponseTimeMillis = System.currentTimeMillis();

    }


    public void requestAppInitApi() {

        if (onRequest)
            return;

        // TimeUnit.convert truncates: 23 h 59 m elapsed gives 23, and 24 h 1 m gives 24.
        long diff = TimeUnit.HOURS.convert(System.currentTimeMillis() - mLastResponseTimeMillis, TimeUnit.MILLISECONDS);
        // A zero timestamp skips this branch, so the first request can only go out from the splash
        // screen.
        if (mLastResponseTimeMillis != 0 && diff >= 24) {
            LogHelper.info("appInitInfo need refresh :::: " + diff);
            onRequest = true;
            WebApiAccessHelper.requestAppInitApi();
            return;
        }

        // On the splash screen the request is sent on every call, whatever the age of the last
        // response.
        if (TheActivityManager.getInstance().getCurrentActivity() instanceof SplashActivity) {
            onRequest = true;
            WebApiAccessHelper.requestAppInitApi();
            return;
        }
    }
}
