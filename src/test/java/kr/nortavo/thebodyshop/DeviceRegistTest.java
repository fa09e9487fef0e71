/*
 * Feeds two new push tokens to the messaging service and checks that the server holds one device,
 * keyed by the install's uuid, with the later token and this device's build details. A counter of
 * PushTokenUpdateEvent on the bus lets the test wait until each token is handled before it sends
 * the next.
 */
package kr.nortavo.thebodyshop;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;

import com.squareup.otto.Subscribe;

import kr.nortavo.thebodyshop.common.DeviceUuidFactory;
import kr.nortavo.thebodyshop.eventbus.BusGarage;
import kr.nortavo.thebodyshop.eventbus.event.PushTokenUpdateEvent;
import kr.nortavo.thebodyshop.fcm.TbsFirebaseMessagingService;
import kr.nortavo.thebodyshop.manager.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/** A push token is stored and registers the device, under one uuid. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistTest extends AppTestBase {
    private int tokenUpdates;

    @Subscribe
    public void onTokenUpdate(PushTokenUpdateEvent event) {
        tokenUpdates++;
    }

    @Test
    public void newTokenRegistersTheDeviceUnderAStableUuid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startServer();
        startProviders();
        BusGarage.getBus().register(this);
        TbsFirebaseMessagingService service = Robolectric.setupService(TbsFirebaseMessagingService.class);

        service.onNewToken("token-1");
        // Waiting after each token keeps the two updates in order, so the second is the one the
        // server and the preferences end with.
        waitFor(() -> tokenUpdates == 1);
        service.onNewToken("token-2");
        waitFor(() -> tokenUpdates == 2);

        // A new DeviceUuidFactory reads the uuid kept in preferences, which must be the key of the
        // only device on the server.
        String uuid = new DeviceUuidFactory(app).getDeviceUuid().toString();
        assertEquals(1, server.devices.size());
        ShopServer.Device device = server.devices.get(uuid);
        assertEquals("token-2", device.pushToken);
        assertEquals(Build.PRODUCT, device.deviceModel);
        assertEquals(Build.VERSION.RELEASE, device.deviceVersion);
        // The same version string CommUtil.getAppVersion reports.
        assertEquals("1.0.17", device.appVersion);
        // The later token is also what the account preferences hold.
        assertEquals("token-2", AccountManager.getInstance(app).getSharedPreference("FCM_TOKEN"));
    }
}
