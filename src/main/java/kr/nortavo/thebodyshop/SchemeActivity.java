/*
 * Entry point for incoming view links: it shows a progress screen, styles the system bars, then
 * reads the link's host to pick an action before handing off. A "redirect" link stores a target
 * URL in OutLinkManager, a "dalkomm" link saves a server host and protocol, and a "saekomm" link
 * clears them. The last two restart the whole process instead of continuing. Every other case,
 * including a dalkomm link that fails its check, waits 500 ms and then opens MainActivity if
 * OutLinkManager reports the app already in memory, or SplashActivity otherwise.
 */
package kr.nortavo.thebodyshop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import kr.nortavo.thebodyshop.manager.DalKommHostManager;
import kr.nortavo.thebodyshop.manager.OutLinkManager;
import kr.nortavo.thebodyshop.widget.CircularStyleProgress;

import org.apache.commons.lang3.StringUtils;

public class SchemeActivity extends Activity {

    CircularStyleProgress progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheme);

        // 내부 컨텐츠 영역을 시스템 바와 디스플레이 컷아웃 안쪽으로 패딩 처리
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(android.R.id.content),
                new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(
                            View view, WindowInsetsCompat windowInsets) {
                        // Merges system bar and cutout insets so that a notch taller than the
                        // status bar still pushes content down. Only top and bottom are padded
                        // while left and right stay zero, and the insets are returned unconsumed
                        // so child views still receive them.
                        Insets insets = windowInsets.getInsets(
                                WindowInsetsCompat.Type.systemBars()
                                        | WindowInsetsCompat.Type.displayCutout()
                        );
                        view.setPadding(0, insets.top, 0, insets.bottom);
                        return windowInsets;
                    }
                }
        );

        // edge to edge 처리.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // 상태 바 아이콘을 밝게 (어두운 배경용)
            new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView())
                    .setAppearanceLightStatusBars(false);

            // edge to edge를 적용할 때 상태 바 영역을 colorPrimaryDark로 처리
            getWindow().getDecorView().setBackgroundColor(
                    ContextCompat.getColor(this, R.color.colorPrimaryDark)
            );

            // 네비게이션 바 색을 야간 모드 설정에 따라 지정
            Window window = getWindow();
            // Compares against the app-wide default set through AppCompatDelegate, not the device
            // theme, so MODE_NIGHT_FOLLOW_SYSTEM or an unset mode falls to the black branch.
            if(AppCompatDelegate.getDefaultNightMode()==AppCompatDelegate.MODE_NIGHT_YES){
                // 다크모드 일경우 — 네비게이션 바를 흰색으로.
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.white));
            }else {
                // 그 외의 경우 — 네비게이션 바를 검은색으로.
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
            }

            // 상태 바를 숨겼다가 다시 표시.
            WindowInsetsController wic = getWindow().getInsetsController();
            // Window.getInsetsController needs API 30, which this branch already guarantees.
            wic.hide(android.view.WindowInsets.Type.statusBars());
            wic.show(android.view.WindowInsets.Type.statusBars());
        } else{
            // Below API 34 only the status bar is tinted; the decor background and navigation bar
            // are left as the theme sets them.
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        progress = findViewById(R.id.scheme_progress);

        Intent intent = getIntent();
        // Only VIEW intents carrying a URI are inspected; launcher starts and intents without data
        // go straight to the delayed hand-off below.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            Uri uri = intent.getData();
            if("redirect".equals(uri.getHost())) {
                String forcedUrl = uri.getQueryParameter("url");
                if (StringUtils.isNotEmpty(forcedUrl)) {
                    // The method does not return here, so a redirect still goes through the normal
                    // hand-off below with the URL held in OutLinkManager.
                    OutLinkManager.getInstance().setRedirectUrl(forcedUrl);
                }
            }else if("dalkomm".equals(uri.getHost())) {
                String host = uri.getQueryParameter("host");
                String protocol = uri.getQueryParameter("protocol");
                // One parameter may be empty and still pass the first test, e.g. host=abc with no
                // protocol. The pair must also satisfy isShopServer, and when it does both values
                // are saved as given, possibly null.
                if ((StringUtils.isNotEmpty(host) || StringUtils.isNotEmpty(protocol)) && DalKommHostManager.isShopServer(host, protocol)) {
                    //DalKomm 처리 후, Toast 표시하고, 앱을 재시작시킴.
                    DalKommHostManager.saveHost(this, host);
                    DalKommHostManager.saveProtocol(this, protocol);
                    Toast.makeText(SchemeActivity.this, "It's DalKomm Mode\nplz wait... restart your application", Toast.LENGTH_SHORT).show();
                    restartApplicationWithDelay();
                    // Returning skips the normal hand-off, because the process is about to be
                    // killed and relaunched.
                    return;
                }

            }else if("saekomm".equals(uri.getHost())) {
                //저장된 호스트 삭제 후, Toast 표시하고, 앱을 재시작시킴.
                DalKommHostManager.clearHost(this);
                DalKommHostManager.clearProtocol(this);
                Toast.makeText(SchemeActivity.this, "It's SaeKomm Mode\nplz wait... restart your application", Toast.LENGTH_SHORT).show();
                restartApplicationWithDelay();
                return;
            }
        }

        // 앱이 메모리에 있으면 메인엑티비티를, 아니면 스플래시를 시작.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // In the shown code SplashActivity sets this flag to true and
                // TbsApplication.onTerminate sets it false, so it tells whether the splash has
                // already run in this process.
                if(OutLinkManager.getInstance().isAppOnMemory()) {
                    reloadMainActivity();
                } else {
                    startSplashActivity();
                }
            }
        }, 500);
    }

    private void startSplashActivity() {
        Intent intent = new Intent(SchemeActivity.this, SplashActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // finishAffinity closes this activity together with the activities beneath it in the task
        // that share its affinity, so back navigation from the splash does not return here.
        finishAffinity();
    }

    private void reloadMainActivity() {
        Intent intent = new Intent(SchemeActivity.this, MainActivity.class);
        // 기존 액티비티가 실행중인 경우 앞으로 가져옴
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finishAffinity();
    }

    /**
     * Waits 1000 ms so the toast can be read, then starts SchemeActivity in a fresh, cleared task
     * and calls System.exit(0), which discards all static state. The relaunched activity carries
     * no URI, so it takes the ordinary hand-off path in a new process.
     */
    private void restartApplicationWithDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SchemeActivity.this.getApplicationContext(), SchemeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SchemeActivity.this.startActivity(intent);
                SchemeActivity.this.finishAffinity();
                System.exit(0);
            }
        }, 1000);
    }
}
