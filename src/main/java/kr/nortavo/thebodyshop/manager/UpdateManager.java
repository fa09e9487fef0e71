/*
 * Decides from the server's init data whether the running app needs an update and shows the
 * matching dialog. appInitInfoAvailable stores the VersionModel and fills gaps with the current
 * version and a non-displaying message, so missing data never leads to a dialog.
 * checkUpdateAppVersion then compares the current version with the force version first and the
 * suggest version second. Versions are compared as strings after normalisedVersion strips letters
 * and right-aligns each dot-separated part to four characters. The single instance can be saved to
 * and restored from a Bundle, and the onShow flag set by the dialog callbacks keeps a second
 * dialog from opening.
 */
package kr.nortavo.thebodyshop.manager;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.nortavo.thebodyshop.TbsApplication;
import kr.nortavo.thebodyshop.api.model.AppInitModel;
import kr.nortavo.thebodyshop.api.model.VersionDetail;
import kr.nortavo.thebodyshop.api.model.VersionModel;
import kr.nortavo.thebodyshop.common.CommUtil;
import kr.nortavo.thebodyshop.common.Constants;
import kr.nortavo.thebodyshop.common.ExternalAppLinker;
import kr.nortavo.thebodyshop.eventbus.BusGarage;
import kr.nortavo.thebodyshop.eventbus.event.UpdateDialogDismissEvent;
import kr.nortavo.thebodyshop.widget.TbsDialogFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * singleton
 *
 * init model 에서 받아온 version 정보를 처리한다.
 */

public class UpdateManager extends BaseManager implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener, Serializable {
    private static final String TAG = UpdateManager.class.getName();
    /**
     * Created lazily by getInstance or put back by restore.
     */
    private static UpdateManager instance = null;

    /**
     * Null until a successful init, and checkUpdateAppVersion does nothing while it is null.
     */
    private VersionModel versionModel = null;
    /**
     * Normalised once at construction from the installed app version.
     */
    private String currentVersion = null;

    /**
     * True between the dialog's show and dismiss callbacks; while it is set, checkUpdateAppVersion
     * returns false.
     */
    private boolean onShow = false;

    private UpdateManager() {

        this.currentVersion = normalisedVersion(CommUtil.getAppVersion(TbsApplication.getAppContext()));
    }

    public static UpdateManager getInstance() {
        if (null == instance) {
            instance = new UpdateManager();
        }

        return instance;
    }

    /**
     * Stores the whole singleton under the class name, which restore reads back.
     */
    public void save(Bundle bundle) {
        bundle.putSerializable(TAG, instance);
    }

    public static void restore(Bundle bundle) {
        // Restores only when no instance exists, so a live instance is never replaced by the saved
        // copy.
        if (bundle != null && bundle.containsKey(TAG) && instance == null) {
            instance = (UpdateManager) bundle.getSerializable(TAG);
        }
    }

    public VersionModel getVersionModel() {
        return versionModel;
    }

    @Subscribe
    public void appInitInfoAvailable(AppInitModel appInitModel) {
        if (appInitModel == null || appInitModel.isSuccess() == false) {
            return;
        }
        this.versionModel = appInitModel.getVersion();

        if (this.versionModel == null) {
            // A missing model gets the current version in both fields, which compare equal and so
            // show no dialog.
            this.versionModel = new VersionModel(currentVersion, currentVersion);
        }
        if (StringUtils.isEmpty(this.versionModel.getSuggest())) {
            this.versionModel.setSuggest(currentVersion);
        }
        if (StringUtils.isEmpty(this.versionModel.getForce())) {
            this.versionModel.setForce(currentVersion);
        }
        if (this.versionModel.getSuggestDetails() == null) {
            // Default details carry display flag "N", so they never cause a dialog.
            this.versionModel.setSuggestDetails(new VersionDetail("앱 업데이트가 존재합니다", "N", null));
        }
        if (this.versionModel.getForceDetails() == null) {
            this.versionModel.setForceDetails(new VersionDetail("앱 업데이트가 존재합니다", "N", null));
        }
    }

    /**
     * Version 비교 후, 필요하다면 dialog 를 보여준다.
     */
    public boolean checkUpdateAppVersion(Context context, FragmentManager manager) {
        // Returns true only when a dialog is shown.
        if (versionModel == null || versionModel.getForce() == null || versionModel.getSuggest() == null || onShow) {
            return false;
        }
        // Force is checked first. If force is newer but its flag is not "Y", the suggest branch is
        // skipped, e.g. current 1.0, force 2.0 with "N" and suggest 1.5 gives false.
        if (currentVersion.compareTo(normalisedVersion(removeEngRex(versionModel.getForce()))) < 0) {
            if (versionModel.getForceDetails().getDisplayMsgYn().equals("Y")) {
                showForceUpdateDialog(context, manager, versionModel.getForceDetails());
                return true;
            }

        } else if (currentVersion.compareTo(normalisedVersion(removeEngRex(versionModel.getSuggest()))) < 0) {
            if (versionModel.getSuggestDetails().getDisplayMsgYn().equals("Y")) {
                showSuggestUpdateDialog(context, manager, versionModel.getSuggestDetails());
                return true;
            }
        }
        return false;
    }

    /**
     * 앱이 업데이트가 필요한 상태인지 확인한다.
     */
    public boolean needAppUpdate(String current, String version) {
        // True only when current is strictly older. For example, "1.9" and "1.10" normalise to "
        // 1   9" and "   1  10", and the space sorts before '1'.
        if (normalisedVersion(removeEngRex(current)).compareTo(normalisedVersion(removeEngRex(version))) < 0) {
            return true;
        }
        return false;
    }

    /**
     * 강제 업데이트 alert
     */
    private void showForceUpdateDialog(final Context context, FragmentManager manager, final VersionDetail versionDetail) {
        TbsDialogFragment customDialog = new TbsDialogFragment();
        customDialog.setTitle("업데이트 알림");
        customDialog.setContent(versionDetail.getMsg());
        customDialog.setNegativeButton("종료", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing ends the whole process instead of continuing into the app.
                System.exit(0);
            }
        });
        customDialog.setPositiveButton("업데이트", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // model 에 들어온 url 경로우선
                // 없을 경우에만 playstore 로 이동
                if (versionDetail != null && StringUtils.isNotEmpty(versionDetail.getUrl())) {
                    ExternalAppLinker.openURLOnBrowser(context, versionDetail.getUrl());
                } else {
                    moveToStore(context);
                }
                // Exits after handing off to the browser or store, so the outdated app does not
                // keep running.
                System.exit(0);
            }
        });
        customDialog.show(manager, Constants.UPDATE_POPUP_TAG);
    }

    /**
     * 권장 업데이트 alert
     */
    private void showSuggestUpdateDialog(final Context context, FragmentManager manager, final VersionDetail versionDetail) {
        TbsDialogFragment customDialog = new TbsDialogFragment();
        customDialog.setTitle("업데이트 알림");
        customDialog.setContent(versionDetail.getMsg());
        customDialog.setNegativeButton("다음에", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Declining only posts UpdateDialogDismissEvent so listeners can carry on, and the
                // app keeps running.
                BusGarage.getBus().post(new UpdateDialogDismissEvent());
            }
        });
        customDialog.setPositiveButton("확인", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // model 에 들어온 url 경로우선
                // 없을 경우에만 playstore 로 이동
                if (versionDetail != null && StringUtils.isNotEmpty(versionDetail.getUrl())) {
                    // Unlike the force dialog, accepting here does not exit the app.
                    ExternalAppLinker.openURLOnBrowser(context, versionDetail.getUrl());
                } else {
                    moveToStore(context);
                }
            }
        });
        customDialog.show(manager, Constants.UPDATE_POPUP_TAG);
    }

    /**
     * 플레이스토아로 이동한다.
     */
    public void moveToStore(Context context) {
        // Opens the market listing for this app's own package name.
        ExternalAppLinker.marketOpen(context, context.getPackageName());
    }

    // 버전 대소 비교를 위해 딸려오는 함수들

    /**
     * default format to normalise
     */
    private String normalisedVersion(String version) {
        // Letters are removed first, so "1.2.3b" becomes "1.2.3"; each part is padded to a width
        // of four.
        return normalisedVersion(removeEngRex(version), ".", 4);
    }

    /**
     * @param maxWidth maximum 'dot seperated' entry in your version scheme
     * @return normalised version
     */
    private String normalisedVersion(String version, String sep, int maxWidth) {
        // LITERAL keeps "." from being read as a regex wildcard.
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            // "%4s" pads each part on the left to four characters, so "1.2.10" gives "   1   2
            // 10". Longer parts are kept whole, and fewer parts give a shorter string, so "1.2"
            // sorts before "1.2.0".
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }

    private String removeEngRex(String version) {
        // Matches one ASCII letter at a time, and replaceAll deletes every match.
        final Matcher m = Pattern.compile("[a-zA-Z]").matcher("");
        m.reset(version);
        return m.replaceAll("");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        onShow = false;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        onShow = true;
    }

}
