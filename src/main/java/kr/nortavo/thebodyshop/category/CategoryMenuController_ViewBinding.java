/*
 * Binds a CategoryMenuController's header views to its fields and registers click handlers on six
 * views. These are close, back, and four bottom-menu views (cart, mypage, map, wish) that all call
 * btnBottomMenuOnClick. The only constructor takes an explicit source view, so the caller must
 * pass in the already inflated menu view. unbind clears the five fields and all six listeners and
 * must be called at most once.
 */
package kr.nortavo.thebodyshop.category;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.nortavo.thebodyshop.R;
import kr.nortavo.thebodyshop.widget.CircularStyleProgress;

public class CategoryMenuController_ViewBinding implements Unbinder {
  private CategoryMenuController target;

  /**
   * These six fields hold the views that get listeners, in the order they are bound, so unbind can
   * clear each one.
   */
  private View view7f0a00ef;

  private View view7f0a00f0;

  private View view7f0a00e5;

  private View view7f0a00f1;

  private View view7f0a00f2;

  private View view7f0a00f3;

  /**
   * target is final so each anonymous listener can call back into it; the listeners capture target
   * directly, so clearing this.target in unbind would not release it on its own.
   */
  public CategoryMenuController_ViewBinding(final CategoryMenuController target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.category_menu_btn_close, "field 'btnClose' and method 'btnCloseOnClick'");
    target.btnClose = Utils.castView(view, R.id.category_menu_btn_close, "field 'btnClose'", ImageButton.class);
    view7f0a00ef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnCloseOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.category_menu_btn_back, "field 'btnBack' and method 'btnBackOnClick'");
    target.btnBack = Utils.castView(view, R.id.category_menu_btn_back, "field 'btnBack'", ImageButton.class);
    view7f0a00f0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBackOnClick(p0);
      }
    });
    // progress, title and logo are bound without listeners and are cleared in unbind along with
    // the buttons.
    target.progress = Utils.findRequiredViewAsType(source, R.id.category_progress, "field 'progress'", CircularStyleProgress.class);
    target.categoryMenuTitle = Utils.findRequiredViewAsType(source, R.id.category_menu_title, "field 'categoryMenuTitle'", TextView.class);
    target.categoryMenulogo = Utils.findRequiredViewAsType(source, R.id.category_menu_logo, "field 'categoryMenulogo'", ImageView.class);
    // The cart, mypage, map and wish views share btnBottomMenuOnClick, which receives the tapped
    // view as p0, so the handler can only tell them apart through that argument, for example by
    // its id.
    view = Utils.findRequiredView(source, R.id.category_menu_btn_cart, "method 'btnBottomMenuOnClick'");
    view7f0a00e5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBottomMenuOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.category_menu_btn_mypage, "method 'btnBottomMenuOnClick'");
    view7f0a00f1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBottomMenuOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.category_menu_btn_map, "method 'btnBottomMenuOnClick'");
    view7f0a00f2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBottomMenuOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.category_menu_btn_wish, "method 'btnBottomMenuOnClick'");
    view7f0a00f3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBottomMenuOnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CategoryMenuController target = this.target;
    // The guard makes a repeat call fail at once instead of dereferencing view fields that were
    // already nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnClose = null;
    target.btnBack = null;
    target.progress = null;
    target.categoryMenuTitle = null;
    target.categoryMenulogo = null;

    // Each listener is removed before its field is nulled; swapping these two steps would throw a
    // NullPointerException.
    view7f0a00ef.setOnClickListener(null);
    view7f0a00ef = null;
    view7f0a00f0.setOnClickListener(null);
    view7f0a00f0 = null;
    view7f0a00e5.setOnClickListener(null);
    view7f0a00e5 = null;
    view7f0a00f1.setOnClickListener(null);
    view7f0a00f1 = null;
    view7f0a00f2.setOnClickListener(null);
    view7f0a00f2 = null;
    view7f0a00f3.setOnClickListener(null);
    view7f0a00f3 = null;
  }
}
