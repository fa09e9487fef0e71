/*
 * Binds a TbsDialogFragment's title, content and two button views to its fields and attaches no
 * click listeners, leaving button handling to the fragment. unbind nulls those four fields once
 * and throws on a repeat call.
 */
package kr.nortavo.thebodyshop.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.nortavo.thebodyshop.R;

public class TbsDialogFragment_ViewBinding implements Unbinder {
  private TbsDialogFragment target;

  /**
   * source must be the dialog's inflated view; each lookup throws if its view is missing or has
   * the wrong type.
   */
  public TbsDialogFragment_ViewBinding(TbsDialogFragment target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'titleTextView'", TextView.class);
    target.contentTextView = Utils.findRequiredViewAsType(source, R.id.dialog_content, "field 'contentTextView'", TextView.class);
    target.btnPositive = Utils.findRequiredViewAsType(source, R.id.dialog_btn_positive, "field 'btnPositive'", Button.class);
    target.btnNegative = Utils.findRequiredViewAsType(source, R.id.dialog_btn_negative, "field 'btnNegative'", Button.class);
  }

  @Override
  public void unbind() {
    TbsDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first marks the binding as spent, so the guard above catches any later call.
    this.target = null;

    target.titleTextView = null;
    target.contentTextView = null;
    target.btnPositive = null;
    target.btnNegative = null;
  }
}
