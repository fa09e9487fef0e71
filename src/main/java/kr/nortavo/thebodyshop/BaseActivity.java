/*
 * Base activity that ties each screen's lifetime to the event bus and styles the system bars. The
 * bus registration is guarded by one flag, set in onCreate or onResume and cleared in onPause, so
 * an activity is registered only while resumed or just created. Every resume also asks
 * AppInitInfoManager to call the app init API. The content root gets top and bottom padding from
 * the window insets, and bar colours are chosen by API level.
 */
package kr.nortavo.thebodyshop;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import kr.nortavo.thebodyshop.eventbus.BusGarage;
import kr.nortavo.thebodyshop.manager.AppInitInfoManager;

public class BaseActivity extends Activity {

    /**
     * Records whether this activity is currently registered on the bus, so register and unregister
     * are each called only once per cycle.
     */
    private boolean isRegisted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh launch onCreate registers first, and the onResume that follows sees the flag
        // already set and skips a second register.
        if (!isRegisted) {
            BusGarage.getBus().register(this);
            isRegisted = true;
        }

        // 콘텐츠 루트(android.R.id.content)에 패딩으로 인셋 반영
        View contentView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // System bars and the display cutout are combined, but only their top and bottom
                // values become padding; left and right stay zero.
                Insets bars = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars()
                                | WindowInsetsCompat.Type.displayCutout()
                );
                v.setPadding(0, bars.top, 0, bars.bottom);
                return insets; // 필요하면 후속 뷰로 전달
            }
        });

        // On API 34 and later the primary dark colour goes on the decor view background and the
        // navigation bar colour follows night mode; older versions only set the status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);

            View decorView = getWindow().getDecorView();
            decorView.setBackgroundColor(ContextCompat.getColor(BaseActivity.this, R.color.colorPrimaryDark));
                Window window = getWindow();
                // Night mode is read from AppCompatDelegate's default setting, so the navigation
                // bar is white only when MODE_NIGHT_YES was set there.
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    window.setNavigationBarColor(ContextCompat.getColor(BaseActivity.this, R.color.white));
                } else {
                    window.setNavigationBarColor(ContextCompat.getColor(BaseActivity.this, R.color.black));
                }

                getWindow().getInsetsController().hide(WindowInsets.Type.statusBars());
                getWindow().getInsetsController().show(WindowInsets.Type.statusBars());

        } else {
            getWindow().setStatusBarColor(ContextCompat.getColor(BaseActivity.this, R.color.colorPrimaryDark));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isRegisted) {
            BusGarage.getBus().register(this);
            isRegisted = true;
        }
        // Runs on every resume, so the init request repeats each time the activity returns to the
        // foreground.
        AppInitInfoManager.getInstance().requestAppInitApi();
    }

    @Override
    protected void onPause() {
        // Because unregistering happens on pause, bus events posted while the activity is paused
        // are not delivered to it until onResume registers it again.
        if (isRegisted) {
            BusGarage.getBus().unregister(this);
            isRegisted = false;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
