/*
 * Static factory for NotificationChannel that callers may use only on Android O, API level 26, or
 * later.
 */
package kr.nortavo.thebodyshop;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

public final class NotificationChannelHelper {

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

}
