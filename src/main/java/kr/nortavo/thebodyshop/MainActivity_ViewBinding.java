/*
 * Wires the views of a MainActivity layout into the activity's fields and routes taps on the retry
 * view to onClickRetryButton; unbind undoes all of it. The constructor has to run after the
 * activity's content view is set, because each lookup searches the given source view and throws
 * IllegalStateException if an id is absent. unbind may run only once, and afterwards the
 * activity's view fields are null.
 */
package kr.nortavo.thebodyshop;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept only so unbind can detach the retry click listener; the activity has no field for this
   * view.
   */
  private View view7f0a007b;

  /**
   * Uses the window's decor view as the search root, so the activity's whole view tree, including
   * its content view, is searched.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.main_parent, "field 'parentLayout'", RelativeLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.main_webview, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.main_webview_progress, "field 'progressBar'", RoundCornerProgressBar.class);
    // errorView and splashContainer are bound as plain View with no type check, so any view type
    // is accepted there.
    target.errorView = Utils.findRequiredView(source, R.id.main_webview_error_view, "field 'errorView'");
    target.splashImageView = Utils.findRequiredViewAsType(source, R.id.main_splash, "field 'splashImageView'", ImageView.class);
    target.splashLogo = Utils.findRequiredViewAsType(source, R.id.main_splash_logo, "field 'splashLogo'", ImageView.class);
    target.splashContainer = Utils.findRequiredView(source, R.id.main_splash_container, "field 'splashContainer'");
    view = Utils.findRequiredView(source, R.id.main_webview_retry, "method 'onClickRetryButton'");
    view7f0a007b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRetryButton(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind call is rejected here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentLayout = null;
    target.webView = null;
    target.progressBar = null;
    target.errorView = null;
    target.splashImageView = null;
    target.splashLogo = null;
    target.splashContainer = null;

    // Removing the listener drops the anonymous class's reference to target, so the retry view no
    // longer keeps the activity reachable.
    view7f0a007b.setOnClickListener(null);
    view7f0a007b = null;
  }
}
