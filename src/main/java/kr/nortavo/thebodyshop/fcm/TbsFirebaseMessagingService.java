/*
 * Handles Firebase Cloud Messaging callbacks for token refresh and incoming pushes. A new token is
 * saved in AccountManager preferences, device registration is requested, and PushTokenUpdateEvent
 * is posted on the shared bus when registration calls back. An incoming push first updates the
 * launcher badge from its data. Then, if it carries a notification with a non-empty title, it is
 * posted in-app as PushReceiveEvent when this app's process is in the foreground. Otherwise it
 * becomes a system notification that opens MainActivity or SplashActivity. The notification path
 * also stores the push data in OutLinkManager, where the launched screen can read it.
 */
package kr.nortavo.thebodyshop.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.nortavo.thebodyshop.MainActivity;
import kr.nortavo.thebodyshop.R;
import kr.nortavo.thebodyshop.SplashActivity;
import kr.nortavo.thebodyshop.api.WebApiAccessHelper;
import kr.nortavo.thebodyshop.common.CommUtil;
import kr.nortavo.thebodyshop.common.LogHelper;
import kr.nortavo.thebodyshop.eventbus.BusGarage;
import kr.nortavo.thebodyshop.eventbus.event.PushReceiveEvent;
import kr.nortavo.thebodyshop.eventbus.event.PushTokenUpdateEvent;
import kr.nortavo.thebodyshop.manager.AccountManager;
import kr.nortavo.thebodyshop.manager.DeviceRegistManager;
import kr.nortavo.thebodyshop.manager.OutLinkManager;

import org.apache.commons.lang3.StringUtils;

public class TbsFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.e("Target", "TbsFirebaseRegistService : " + token);
        // Saves the new token under AccountManager's FCM_TOKEN key before device registration is
        // requested.
        AccountManager.getInstance(this).setSharedPreference(AccountManager.getInstance(this).FCM_TOKEN, token);
        DeviceRegistManager.getInstance().registDevice(new WebApiAccessHelper.DeviceRegistCallback() {
            // Posted whether bResult is true or false, so the event alone does not tell
            // subscribers that registration succeeded.
            @Override
            public void onDeviceRegist(boolean bResult) {
                //푸시토큰 전송 완료 이벤트
                BusGarage.getBus().post(new PushTokenUpdateEvent());
            }
        });
    }

    /**
     * 푸시 메세지 수신
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        /* Badge */
        try {
            // Runs before the notification check, so data-only messages can also update the badge.
            String badgeCount = remoteMessage.getData().get("badge");
            if (StringUtils.isNotEmpty(badgeCount)) {
                // A non-numeric value such as "3a" makes parseInt throw; the catch below only logs
                // it, and handling of the message goes on.
                this.showBadge(Integer.parseInt(badgeCount));
            }
        } catch (Exception e) {
            LogHelper.warn(e.getMessage());
        }

        // 데이터 전용 메세지는 알림 정보가 없음
        if (remoteMessage.getNotification() == null) {
            // Data-only messages stop here after the badge step; nothing is shown or posted for
            // them.
            return;
        }

        // Get message
        String title = remoteMessage.getNotification().getTitle();
        String body = remoteMessage.getNotification().getBody();
        Map<String, String> data = remoteMessage.getData();

        // A null or empty title drops the push even when a body is present, so sendNotification
        // never receives an empty title.
        if (StringUtils.isEmpty(title)) {
            return;
        }

        // 앱이 포그라운드 상태인지 확인
        if (isApplicationOnFront()) {
            // The in-app map holds only urlLink, title and body; urlLink is null when the data
            // lacks it.
            Map<String, String> map = new HashMap<>();
            map.put("urlLink", remoteMessage.getData().get("urlLink"));
            map.put("title", title);
            map.put("body", body);

            BusGarage.getBus().post(new PushReceiveEvent(map));
        } else {
            this.sendNotification(title, body, data);
        }
    }

    /**
     * Scans the running processes and stops at the first one marked IMPORTANCE_FOREGROUND,
     * returning whether that process has this package name; if another package's foreground entry
     * comes first, the result is false.
     */
    private boolean isApplicationOnFront() {
        Context context = getApplicationContext();
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return appProcess.processName.equals(getPackageName());
            }
        }
        // With no foreground entry at all, the push goes to the system notification path.
        return false;
    }

    private void sendNotification(String title, String msg, Map<String, String> data) {
        Intent intent = null;

        // The data, with title and body as the foreground map has them, is stored before either
        // intent is built, so both launch paths can read it.
        Map<String, String> map = new HashMap<>(data);
        map.put("title", title);
        map.put("body", msg);
        OutLinkManager.getInstance().setPushMessageMap(map);

        // Picks the tap target: REORDER_TO_FRONT brings an existing MainActivity forward, while
        // the other branch starts through SplashActivity like a launcher tap.
        if (OutLinkManager.getInstance().isAppOnMemory()) {
            intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            intent = new Intent(this, SplashActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // SINGLE_TOP with CLEAR_TOP reuses a SplashActivity already at the top and clears any
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Only the SplashActivity intent gets extras, and the body travels under the key
            // "contents"; the MainActivity path relies on the map stored in OutLinkManager.
            if(title != null && !title.equals("")){
                intent.putExtra("title", title);
                intent.putExtra("contents", msg);
                intent.putExtra("urlLink", data.get("urlLink"));
                intent.putExtra("noti", true);
            }
        }

        // Request code 0 plus FLAG_ONE_SHOT means the intent can be sent only once; FLAG_UPDATE_CURRENT
        // gives a pending intent still waiting from an earlier push this push's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //26버젼 이상일때
            NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("TheBodyShop", "\ub354\ubc14\ub514\uc0fe", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("TheBodyShop \ud478\uc2dc\uc54c\ub9bc\uc785\ub2c8\ub2e4.");
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(false);
            // Android reads this as alternating off/on durations in milliseconds: wait 100,
            // vibrate 200, wait 100, vibrate 200.
            mChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
            mNotifyManager.createNotificationChannel(mChannel);

            // The builder's channel ID must match the channel created above, or on API 26 and
            // later the notification has no channel to post to.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "TheBodyShop")
                    .setSmallIcon(R.mipmap.ic_notify) // 아이콘 설정하지 않으면 오류남.
                    .setContentTitle(title) // 제목
                    .setContentText(msg) // 내용
                    .setChannelId("TheBodyShop")
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setContentIntent(pendingIntent);  //사용자가 노티피케이션을 탭시 이동할 화면 설정

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed ID of 0 means each new push replaces the previous notification from this
            // service instead of stacking.
            notificationManager.notify(0, mBuilder.build()); // id은 다른 알림과의 구분을 위해서 사용합니다.
        } else { //26버젼 미만
            // Channels do not exist below API 26, so the empty channel ID is never used.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "")
                    .setSmallIcon(R.mipmap.ic_notify) // 아이콘 설정하지 않으면 오류남.
                    .setContentTitle(title) // 제목
                    .setContentText(msg) // 내용
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setContentIntent(pendingIntent);  //사용자가 노티피케이션을 탭시 이동할 화면 설정

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, mBuilder.build()); // id은 다른 알림과의 구분을 위해서 사용합니다.
        }
    }

    //뱃지
    private void showBadge(int count) {
        // Without a resolved launcher class name, no badge broadcast is sent.
        String launcherClassName = CommUtil.getLauncherClassName(getApplicationContext());
        if (launcherClassName == null) {
            return;
        }
        // Sends the badge count with the package and launcher class names; only launchers that
        // listen for this action react to it.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", getApplicationContext().getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        getApplicationContext().sendBroadcast(intent);
    }
}
