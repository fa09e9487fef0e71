/*
 * Binds SettingActivity's update button, push switch and two version text views to its fields. It
 * also connects the update and close views to their click handlers through debouncing listeners.
 * unbind nulls the bound fields, detaches both listeners, and throws if it is called a second
 * time.
 */
package kr.nortavo.thebodyshop;

import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  /**
   * These hold the two clicked views so unbind can detach their listeners; the close view has no
   * activity field of its own.
   */
  private View view7f0a00bf;

  private View view7f0a00b6;

  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the btnUpdate field and its click handler, and the message names both
    // so that a missing view reports which binding needed it.
    view = Utils.findRequiredView(source, R.id.setting_btn_update, "field 'btnUpdate' and method 'onClickUpdateButton'");
    // castView checks that the found view is a Button and throws otherwise, instead of failing
    // later when the field is used.
    target.btnUpdate = Utils.castView(view, R.id.setting_btn_update, "field 'btnUpdate'", Button.class);
    view7f0a00bf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUpdateButton(p0);
      }
    });
    target.swcPushSetting = Utils.findRequiredViewAsType(source, R.id.setting_switch_push, "field 'swcPushSetting'", Switch.class);
    target.txtViewStoreVersion = Utils.findRequiredViewAsType(source, R.id.setting_text_store_version, "field 'txtViewStoreVersion'", TextView.class);
    target.txtViewCurrVersion = Utils.findRequiredViewAsType(source, R.id.setting_text_curr_version, "field 'txtViewCurrVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.setting_btn_close, "method 'onClickCloseButton'");
    view7f0a00b6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCloseButton(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnUpdate = null;
    target.swcPushSetting = null;
    target.txtViewStoreVersion = null;
    target.txtViewCurrVersion = null;

    // No null check is needed here, because the constructor either set both views or threw before
    // the binding existed.
    view7f0a00bf.setOnClickListener(null);
    view7f0a00bf = null;
    view7f0a00b6.setOnClickListener(null);
    view7f0a00b6 = null;
  }
}
