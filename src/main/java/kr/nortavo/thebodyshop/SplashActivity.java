/*
 * Startup screen that records when it appeared, refreshes the push token and device registration,
 * clears shown notifications and marks the app as loaded in OutLinkManager. It moves on only when
 * a SplashDownloadedEvent reaches readySplashImage through the Otto bus. That handler then starts
 * MainActivity, passing on the launch extras, once the screen has been visible for at least
 * DEFAULT_INTRO_DURATION_MILLIS.
 */
package kr.nortavo.thebodyshop;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.otto.Subscribe;

import java.security.MessageDigest;

import kr.nortavo.thebodyshop.common.Constants;
import kr.nortavo.thebodyshop.eventbus.BusGarage;
import kr.nortavo.thebodyshop.eventbus.event.PushTokenUpdateEvent;
import kr.nortavo.thebodyshop.eventbus.event.SplashDownloadedEvent;
import kr.nortavo.thebodyshop.manager.AccountManager;
import kr.nortavo.thebodyshop.manager.DeviceRegistManager;
import kr.nortavo.thebodyshop.manager.OutLinkManager;

public class SplashActivity extends BaseActivity {
    private long startedMillis = 0;

    private boolean withFadeAnim = false;
    private boolean startByNotify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The noti flag is read only when a urlLink extra is present, so a launch without a link
        // counts as a normal start.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("urlLink") != null) {
            startByNotify = intent.getExtras().getBoolean("noti", false);
        }

        setContentView(R.layout.activity_splash);

        OutLinkManager.getInstance().setAppOnMemory(true);

        // The token arrives asynchronously. When it does, it is stored, the device is registered
        // again, and a PushTokenUpdateEvent is posted once registration reports back. A failed
        // task leaves the stored token untouched.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful())
                return;

            String token = task.getResult();
            AccountManager accountManager = AccountManager.getInstance(this);
            accountManager.setSharedPreference(accountManager.FCM_TOKEN, token);
            DeviceRegistManager.getInstance().registDevice(name -> BusGarage.getBus().post(new PushTokenUpdateEvent()));
        });

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

        // Stamped after the layout and startup calls, so the minimum display time is counted from
        // this point.
        startedMillis = System.currentTimeMillis();

        try {
            PackageInfo info = getPackageManager().getPackageInfo("kr.nortavo.thebodyshop", PackageManager.GET_SIGNATURES);
            // Logs the Base64 SHA digest of each signing certificate. Errors are only printed and
            // do not stop startup.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Subscribe
    public void readySplashImage(SplashDownloadedEvent event) {
        withFadeAnim = event.isReadySplashImage();
        startMainActivity();
    }

    private void startMainActivity(){
        Runnable r = new Runnable(){
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);

                // A notification start opens MainActivity in a new, cleared task, so no earlier
                // screens remain beneath it.
                if (startByNotify) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);

                if (startByNotify) {
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else if(withFadeAnim) {
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else{
                    overridePendingTransition(R.anim.hold, R.anim.hold);
                }

                finishAffinity();
            }
        };

        // 스플래시가 최소 0.5초는 보이도록 지연
        long endMillis = System.currentTimeMillis();
        long duration = endMillis - startedMillis;
        // Example: with a 500 ms minimum and 180 ms elapsed, delay is 320 and the launch is
        // posted. With 600 ms elapsed the duration is not below the minimum and it runs at once,
        // so a negative delay is never posted.
        long delay = Constants.DEFAULT_INTRO_DURATION_MILLIS - duration;

        if (duration < Constants.DEFAULT_INTRO_DURATION_MILLIS) {
            new Handler().postDelayed(r, delay);
        } else{
            r.run();
        }
    }
}
