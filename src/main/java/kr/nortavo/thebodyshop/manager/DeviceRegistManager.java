/*
 * Collects device identity once, in the singleton constructor: a UUID, the OS release, the product
 * name and the app version. registDevice sends all of these plus the stored push token;
 * attachMember sends only the UUID and the token. The token is read from AccountManager on every
 * call, so a token saved after construction is still picked up.
 */
package kr.nortavo.thebodyshop.manager;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;

import kr.nortavo.thebodyshop.TbsApplication;
import kr.nortavo.thebodyshop.api.WebApiAccessHelper;
import kr.nortavo.thebodyshop.common.CommUtil;
import kr.nortavo.thebodyshop.common.DeviceUuidFactory;

public class DeviceRegistManager {

    private static DeviceRegistManager instance = null;
    private String deviceVersion;
    private String deviceModel;
    private String appVersion;
    private String uuid;

    private DeviceRegistManager() {

        Context context = TbsApplication.getAppContext();
        // Uses the application context, so TbsApplication must already be initialized when
        // getInstance is first called.
        uuid = new DeviceUuidFactory(context).getDeviceUuid().toString();
        deviceVersion = Build.VERSION.RELEASE;
        // Build.PRODUCT is the device's product name.
        deviceModel = Build.PRODUCT;
        appVersion = CommUtil.getAppVersion(context);


    }

    public static DeviceRegistManager getInstance() {

        if (instance == null) {
            instance = new DeviceRegistManager();
        }
        return instance;

    }


    public void registDevice(WebApiAccessHelper.DeviceRegistCallback callback) {

        Context context = TbsApplication.getAppContext();

        HashMap<String, String> params = new HashMap<>();
        params.put("deviceVersion", deviceVersion);
        params.put("deviceModel", deviceModel);
        params.put("appVersion", appVersion);
        params.put("uuid", uuid);
        // The value is null if no push token has been stored yet; HashMap accepts the null.
        params.put("pushToken", AccountManager.getInstance(context).getSharedPreference(AccountManager.getInstance(context).FCM_TOKEN));

        WebApiAccessHelper.requestRegistDevice(params, callback);

    }

    public void attachMember() {

        Context context = TbsApplication.getAppContext();

        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("pushToken", AccountManager.getInstance(context).getSharedPreference(AccountManager.getInstance(context).FCM_TOKEN));
        // Takes no callback, unlike registDevice.
        WebApiAccessHelper.requestAttachMbr(params);

    }

}
