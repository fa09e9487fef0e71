/*
 * Exposes methods that JavaScript in a WebView can call, turning page actions into login cache
 * updates, member attachment for the device, browser launches, event bus posts and launcher badge
 * broadcasts. Every method uses the application context or singletons, never an activity, and none
 * returns a value to the page.
 */
package kr.nortavo.thebodyshop;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import kr.nortavo.thebodyshop.common.CommUtil;
import kr.nortavo.thebodyshop.common.ExternalAppLinker;
import kr.nortavo.thebodyshop.eventbus.BusGarage;
import kr.nortavo.thebodyshop.eventbus.event.CategoryVisibleEvent;
import kr.nortavo.thebodyshop.manager.DeviceRegistManager;
import kr.nortavo.thebodyshop.manager.LoginStatusCache;

public class CrowBridge {

    public CrowBridge() {
    }

    @JavascriptInterface
    public void attachDeviceToMember() {
        LoginStatusCache.getInstance().setLogin(true);
        DeviceRegistManager.getInstance().attachMember();
    }

    @JavascriptInterface
    public void redirectExternal(String url) {
        ExternalAppLinker.openURLOnBrowser(TbsApplication.getAppContext(), url);
    }

    @JavascriptInterface
    public void onLogout() {
        LoginStatusCache.getInstance().setLogin(false);
    }

    @JavascriptInterface
    public void openCategory() {
        // Only objects registered on the bus at that moment, such as resumed BaseActivity
        // subclasses, can receive this event.
        BusGarage.getBus().post(new CategoryVisibleEvent());
    }

    @JavascriptInterface
    public void setBadgeCount(int badgeCount) {
        Context context = TbsApplication.getAppContext();

        String launcherClassName = CommUtil.getLauncherClassName(context);
        // Without a launcher activity name the badge broadcast has no class to target, so nothing
        // is sent.
        if (launcherClassName == null) {
            return;
        }

        // For example, setBadgeCount(3) broadcasts badge_count 3 together with this app's package
        // name and launcher class name.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }
}
