/*
 * Manages consent for marketing push. checkAndShowPushAgreePopup fetches the server's consent list
 * and shows a consent dialog when consent is missing or "N". Otherwise it records the server's
 * value in lastAgreeStatus. The dialog buttons call modifyPushAgree, and each reply that carries
 * agree data shows a toast and updates lastAgreeStatus. Both server calls need the push token
 * stored in AccountManager; without it they answer the callback at once with an error model. The
 * PUSH_ACTION preference is set just before the dialog is shown, so the dialog appears at most
 * once while that flag stays stored.
 */
package kr.nortavo.thebodyshop.manager;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.HashMap;

import kr.nortavo.thebodyshop.TbsApplication;
import kr.nortavo.thebodyshop.api.WebApiAccessHelper;
import kr.nortavo.thebodyshop.api.model.PushAgreeListModel;
import kr.nortavo.thebodyshop.api.model.PushAgreeModifyModel;
import kr.nortavo.thebodyshop.common.CommUtil;
import kr.nortavo.thebodyshop.common.Constants;
import kr.nortavo.thebodyshop.common.DeviceUuidFactory;
import kr.nortavo.thebodyshop.widget.TbsDialogFragment;

import org.apache.commons.lang3.StringUtils;

public class PushSettingManager extends BaseManager implements Serializable {

    private static final String TAG = PushSettingManager.class.getName();
    private static PushSettingManager instance = null;

    /**
     * Last known consent state, held only in memory apart from save and restore. It stays false
     * until a response sets it.
     */
    private boolean lastAgreeStatus = false;

    private PushSettingManager() {

    }

    public static PushSettingManager getInstance() {

        if (instance == null) {
            instance = new PushSettingManager();
        }
        return instance;
    }

    public void save(Bundle outState) {
        outState.putSerializable(TAG, instance);
    }

    public static void restore(Bundle state) {
        if (state != null) {
            if (state.containsKey(TAG) && instance == null) {
                instance = (PushSettingManager) state.getSerializable(TAG);
            }
        }
    }


    public boolean isLastAgreeStatus() {
        return lastAgreeStatus;
    }

    public void setLastAgreeStatus(boolean lastAgreeStatus) {
        this.lastAgreeStatus = lastAgreeStatus;
    }

    public void checkAndShowPushAgreePopup(final Context context, final FragmentManager fragmentManager) {


        checkPushAgree(new WebApiAccessHelper.PushAgreeListCallback() {
            @Override
            public void onResponsePushAgreeList(PushAgreeListModel model) {

                // A failed or error response stops here, with no dialog and lastAgreeStatus
                // unchanged.
                if (model == null || !model.isSuccess()) {
                    return;
                }

                // 동의 값이 없거나 N 이고 아직 팝업을 띄운 적이 없으면 동의 팝업 표시.

                boolean status = AccountManager.getInstance(context).getSharedBoolean(AccountManager.getInstance(context).PUSH_ACTION);

                // No entry for the marketing code and the flag still unset means consent was never
                // asked for. The flag is set before the dialog is shown, so it is not offered
                // again even if the user dismisses it.
                if (model.getAgree().get(Constants.PUSH_MKT_AGREE_CODE) == null && !status) {
                    AccountManager.getInstance(context).setSharedBoolean(AccountManager.getInstance(context).PUSH_ACTION, true);
                    showPushAgreeDialog(fragmentManager);
                    return;
                }

                // The same rule applies to an explicit "N". On a later run, when the flag is
                // already set, an "N" falls through to the String branch and sets lastAgreeStatus
                // to false.
                if (model.getAgree().get(Constants.PUSH_MKT_AGREE_CODE) != null && model.getAgree().get(Constants.PUSH_MKT_AGREE_CODE).equals("N") && !status) {


                    AccountManager.getInstance(context).setSharedBoolean(AccountManager.getInstance(context).PUSH_ACTION, true);
                    showPushAgreeDialog(fragmentManager);
                    return;
                }

                // A plain string value: "Y" gives true, and any other string gives false.
                if (model.getAgree().get(Constants.PUSH_MKT_AGREE_CODE) instanceof String) {
                    setLastAgreeStatus(model.getAgree().get(Constants.PUSH_MKT_AGREE_CODE).toString().equals("Y"));
                    return;
                }

                // Reached for non-String values, such as a map parsed from {"agrYn":"Y"}. A null
                // entry, which occurs when the flag is set and the code is missing, serializes to
                // "null" and parses to a null JsonObject. The resulting exception is swallowed and
                // lastAgreeStatus stays unchanged, and the same happens when agrYn is missing.
                try {

                    // 동의 정보가 객체 형태인 경우 agrYn 값을 읽는다
                    Gson gson = new Gson();
                    String stringObj = gson.toJson(model.getAgree().get(Constants.PUSH_MKT_AGREE_CODE));
                    JsonObject jsonObject = gson.fromJson(stringObj, JsonObject.class);
                    setLastAgreeStatus(jsonObject.get("agrYn").getAsString().equals("Y"));
                    return;
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * The negative button sends agree=false and the positive button agree=true, both for the
     * marketing code. Neither button's handler changes the PUSH_ACTION flag.
     */
    private void showPushAgreeDialog(FragmentManager fragmentManager) {

        TbsDialogFragment tbsDialogFragment = new TbsDialogFragment();
        tbsDialogFragment.setTitle("Push 알림 동의");
        tbsDialogFragment.setContent("더바디샵에서 제공하는 이벤트, 프로모션 알림을 제공하는 알림 수신에 동의하시겠습니까?");
        tbsDialogFragment.setNegativeButton("동의안함", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                modifyPushAgree(Constants.PUSH_MKT_AGREE_CODE, false, new WebApiAccessHelper.PushModifyCallback() {
                    @Override
                    public void onResponsePushModify(PushAgreeModifyModel model) {
                        // lastAgreeStatus changes only when the reply carries agree data;
                        // otherwise no toast is shown.
                        if (model == null || model.getAgree() == null)
                            return;

                        String dateString = CommUtil.convertMilliSecToDateString(model.getAgree().getAgrChgDt(), null);
                        Toast.makeText(TbsApplication.getAppContext(), model.getAgree().getAgrCdLabel() +"\n" + dateString + "\n" +"수신거부 처리 완료", Toast.LENGTH_LONG).show();
                        setLastAgreeStatus(false);
                    }
                });



            }
        });
        tbsDialogFragment.setPositiveButton("동의", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                modifyPushAgree(Constants.PUSH_MKT_AGREE_CODE, true, new WebApiAccessHelper.PushModifyCallback() {
                    @Override
                    public void onResponsePushModify(PushAgreeModifyModel model) {
                        if (model == null || model.getAgree() == null)
                            return;

                        // agrChgDt is given in milliseconds and formatted for the toast text.
                        String dateString = CommUtil.convertMilliSecToDateString(model.getAgree().getAgrChgDt(), null);
                        Toast.makeText(TbsApplication.getAppContext(),  model.getAgree().getAgrCdLabel() +"\n" + dateString + "\n" +"수신동의 처리 완료", Toast.LENGTH_LONG).show();
                        setLastAgreeStatus(true);
                    }
                });

            }
        });
        // The marketing code also serves as the fragment tag.
        tbsDialogFragment.show(fragmentManager, Constants.PUSH_MKT_AGREE_CODE);
    }

    public void checkPushAgree(final WebApiAccessHelper.PushAgreeListCallback callback) {

        Context context = TbsApplication.getAppContext();

        // The token is read on every call, so a token stored later is used on the next call.
        String pushToken = AccountManager.getInstance(context).getSharedPreference(AccountManager.getInstance(context).FCM_TOKEN);
        if (StringUtils.isEmpty(pushToken)) {
            if (callback != null) {
                // The error model goes to the same callback as a server reply, so callers handle
                // both paths in one place. With a null callback, the method simply returns.
                callback.onResponsePushAgreeList(new PushAgreeListModel("Error : pushToken is null"));
            }
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", new DeviceUuidFactory(TbsApplication.getAppContext()).getDeviceUuid().toString());
        params.put("pushToken", pushToken);
        WebApiAccessHelper.requestPushAgreeList(params, callback);
    }

    public void modifyPushAgree(final String agreeCd, final boolean agree, final WebApiAccessHelper.PushModifyCallback callback) {

        Context context = TbsApplication.getAppContext();

        String pushToken = AccountManager.getInstance(context).getSharedPreference(AccountManager.getInstance(context).FCM_TOKEN);
        if (StringUtils.isEmpty(pushToken)) {
            if (callback != null) {
                callback.onResponsePushModify(new PushAgreeModifyModel("Error : pushToken is null"));
            }
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", new DeviceUuidFactory(TbsApplication.getAppContext()).getDeviceUuid().toString());
        params.put("pushToken", pushToken);
        // The boolean is sent as "Y" or "N", the same letters the consent list uses.
        params.put("agreeYn", agree ? "Y" : "N");
        params.put("agreeCd", agreeCd);
        WebApiAccessHelper.requestPushModify(params, callback);
    }


}
