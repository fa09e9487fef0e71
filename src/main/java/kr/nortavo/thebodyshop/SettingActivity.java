/*
 * Settings screen showing the installed and suggested app versions and a switch for the marketing
 * push agreement. The switch is kept in step with the server: its listener sends each change
 * through PushSettingManager, and on failure showPushAgree flips it back after detaching the
 * listener, so the revert sends nothing. Once the screen is set up, renderingSettingInfo asks the
 * server for the current agreement and fills in the version labels. Six singleton managers are
 * written to the saved-instance bundle and read back in onCreate, so their state survives the
 * activity being recreated.
 */
package kr.nortavo.thebodyshop;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import kr.nortavo.thebodyshop.api.WebApiAccessHelper;
import kr.nortavo.thebodyshop.api.model.PushAgreeListModel;
import kr.nortavo.thebodyshop.api.model.PushAgreeModifyModel;
import kr.nortavo.thebodyshop.common.CommUtil;
import kr.nortavo.thebodyshop.common.Constants;
import kr.nortavo.thebodyshop.manager.AppInitInfoManager;
import kr.nortavo.thebodyshop.manager.CategoryMenuManager;
import kr.nortavo.thebodyshop.manager.LoginStatusCache;
import kr.nortavo.thebodyshop.manager.OutLinkManager;
import kr.nortavo.thebodyshop.manager.PushSettingManager;
import kr.nortavo.thebodyshop.manager.UpdateManager;

import org.jsoup.Jsoup;

public class SettingActivity extends Activity {

    Button btnUpdate;
    Switch swcPushSetting;
    TextView txtViewStoreVersion;
    TextView txtViewCurrVersion;
    Button setting_btn_close;

    /**
     * Disabling the switch while the request is in flight stops a second toggle from sending an
     * overlapping change. It is re-enabled when the callback returns, whatever the outcome.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            buttonView.setEnabled(false);
            PushSettingManager.getInstance().modifyPushAgree(Constants.PUSH_MKT_AGREE_CODE, isChecked, new WebApiAccessHelper.PushModifyCallback() {
                @Override
                public void onResponsePushModify(PushAgreeModifyModel modifyModel) {
                    buttonView.setEnabled(true);
                    String result = isChecked ? "동의" : "거부";
                    if(modifyModel != null && modifyModel.isSuccess()) {
                        // On success the toast is built from the agreement label, the change time
                        // and the agree or refuse word, and the new value is kept as the last
                        // agreed status.
                        String timeStamp = CommUtil.convertMilliSecToDateString( modifyModel.getAgree().getAgrChgDt(),  null);
                        String toastMessage = modifyModel.getAgree().getAgrCdLabel() + "\n" + timeStamp + "\n수신" + result + " 처리 완료";
                        // Toasts use the application context, so they are not tied to this
                        // activity, which may already be closed when the response arrives.
                        Toast.makeText(TbsApplication.getAppContext(), toastMessage, Toast.LENGTH_SHORT).show();
                        PushSettingManager.getInstance().setLastAgreeStatus(isChecked);
                    } else {
                        String toastMessage = result + "처리 실패\n잠시후 다시 시도해 주세요.";
                        Toast.makeText(TbsApplication.getAppContext(), toastMessage, Toast.LENGTH_SHORT).show();
                        // A null model or a failure puts the switch back where it was and records
                        // that old value as the last status. For example, turning it on and
                        // failing sets it back off.
                        showPushAgree(!isChecked);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, possibly in a fresh process.
        // Each manager is restored before any view reads it, and this list must match the one in
        // onSaveInstanceState.
        if(savedInstanceState != null) {
            AppInitInfoManager.restore(savedInstanceState);
            CategoryMenuManager.restore(savedInstanceState);
            LoginStatusCache.restore(savedInstanceState);
            OutLinkManager.restore(savedInstanceState);
            PushSettingManager.restore(savedInstanceState);
            UpdateManager.restore(savedInstanceState);
        }

        setContentView(R.layout.activity_setting);

        // 내부 컨텐츠 영역을 시스템 바와 디스플레이 컷아웃 안쪽으로 패딩 처리
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(android.R.id.content),
                new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(
                            View view, WindowInsetsCompat windowInsets) {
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
            if(AppCompatDelegate.getDefaultNightMode()==AppCompatDelegate.MODE_NIGHT_YES){
                // 다크모드 일경우 — 네비게이션 바를 흰색으로.
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.white));
            }else {
                // 그 외의 경우 — 네비게이션 바를 검은색으로.
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
            }

            // 상태 바를 숨겼다가 다시 표시.
            WindowInsetsController wic = getWindow().getInsetsController();
            wic.hide(android.view.WindowInsets.Type.statusBars());
            wic.show(android.view.WindowInsets.Type.statusBars());
        } else{
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        btnUpdate = findViewById(R.id.setting_btn_update);
        swcPushSetting = findViewById(R.id.setting_switch_push);
        txtViewStoreVersion = findViewById(R.id.setting_text_store_version);
        txtViewCurrVersion = findViewById(R.id.setting_text_curr_version);
        setting_btn_close = findViewById(R.id.setting_btn_close);

        setting_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickCloseButton(view);
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickUpdateButton(view);
            }
        });

        // The cached status is set before the listener is attached, so showing it sends no
        // request.
        swcPushSetting.setChecked(PushSettingManager.getInstance().isLastAgreeStatus());
        swcPushSetting.setOnCheckedChangeListener(onCheckedChangeListener);
        swcPushSetting.setEnabled(true);

        // Posting to the view queues renderingSettingInfo until after onCreate has returned, so
        // the server call and label updates do not run in the middle of setup.
        txtViewCurrVersion.post(new Runnable() {
            @Override
            public void run() {
                renderingSettingInfo();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppInitInfoManager.getInstance().save(outState);
        CategoryMenuManager.getInstance().save(outState);
        LoginStatusCache.getInstance().save(outState);
        OutLinkManager.getInstance().save(outState);
        PushSettingManager.getInstance().save(outState);
        UpdateManager.getInstance().save(outState);
    }

    void onClickCloseButton(View view) {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
    }

    void onClickUpdateButton(View view) {
        UpdateManager.getInstance().moveToStore(this);
    }

    private void renderingSettingInfo() {
        PushSettingManager.getInstance().checkPushAgree(new WebApiAccessHelper.PushAgreeListCallback() {
            @Override
            public void onResponsePushAgreeList(PushAgreeListModel pushAgreeListModel) {
                if(pushAgreeListModel != null && pushAgreeListModel.isSuccess()) {
                    // A missing marketing entry leaves the switch as set from the cached status.
                    if(pushAgreeListModel.getAgree().get(Constants.PUSH_MKT_AGREE_CODE) == null) return;
                    String agreeFlag = null;
                    // The entry may arrive as a plain string flag or as a nested object. In the
                    // object case it is round-tripped through Gson into a JsonObject and its agrYn
                    // field is read.
                    if(pushAgreeListModel.getAgree().get(Constants.PUSH_MKT_AGREE_CODE) instanceof String) {
                        agreeFlag = pushAgreeListModel.getAgree().get(Constants.PUSH_MKT_AGREE_CODE).toString();
                    } else {
                        Gson gson = new Gson();
                        String stringObj = gson.toJson(pushAgreeListModel.getAgree().get(Constants.PUSH_MKT_AGREE_CODE));
                        JsonObject jsonObject = gson.fromJson(stringObj, JsonObject.class);
                        agreeFlag = jsonObject.get("agrYn").getAsString();
                    }
                    // Only the exact value Y counts as agreed; any other string, such as N or an
                    // empty one, shows the switch off.
                    showPushAgree(agreeFlag.equals("Y"));
                }
            }
        });

        String currentVer = CommUtil.getAppVersion(TbsApplication.getAppContext());
        txtViewCurrVersion.setText("v" + currentVer);

        // With no suggested version, the store label repeats the installed one and the update
        // button keeps whatever visibility the layout gave it.
        String storeVersion = UpdateManager.getInstance().getVersionModel().getSuggest();
        if (storeVersion == null || storeVersion.isEmpty()) {
            txtViewStoreVersion.setText("v" + currentVer);
        } else {
            txtViewStoreVersion.setText("v" + storeVersion);

            if (UpdateManager.getInstance().needAppUpdate(currentVer, storeVersion)) {
                btnUpdate.setVisibility(View.VISIBLE);
            } else{
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift.
                btnUpdate.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows and keeps the agreement the server holds; the switch's listener is kept off, so showing
     * it sends nothing back.
     */
    private void showPushAgree(boolean agree) {
        swcPushSetting.setOnCheckedChangeListener(null);
        swcPushSetting.setChecked(agree);
        swcPushSetting.setOnCheckedChangeListener(onCheckedChangeListener);
        PushSettingManager.getInstance().setLastAgreeStatus(agree);
    }

    /**
     * Another way to obtain the store version: it loads the Play Store details page with a 3000 ms
     * timeout and reads the text of the first softwareVersion element.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... voids) {

            String newVersion = null;
            try {
                newVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it")
                        .timeout(3000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]")
                        .first()
                        .ownText();
                return newVersion;
            } catch (Exception e) {
                // Any failure lands here, including a page with no matching element, where first()
                // gives null and ownText throws; null is then returned.
                return newVersion;
            }
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            // Runs on the main thread, so it can update the labels; its logic matches the version
            // part of renderingSettingInfo.
            super.onPostExecute(onlineVersion);
            String currVersion = CommUtil.getAppVersion(TbsApplication.getAppContext());
            if ((onlineVersion == null || onlineVersion.isEmpty())) {
                txtViewStoreVersion.setText("v" + currVersion);
            } else {
                txtViewStoreVersion.setText("v" + onlineVersion);
                if (UpdateManager.getInstance().needAppUpdate(currVersion, onlineVersion)) {
                    btnUpdate.setVisibility(View.VISIBLE);
                } else{
                    btnUpdate.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
