/*
 * Overlays two AutoHideButtons on a WebView inside a RelativeLayout. A back button at the
 * bottom-left shows while the history allows going back, and a scroll-to-top button at the
 * bottom-right shows once the page is scrolled down. hideOrShowToolButtons is the single place
 * that decides visibility, and touch moves, the top button and the delayed variant all call it.
 * Each show restarts the button's own hide timer, so the buttons stay up while scrolling continues
 * and vanish about two seconds after. The Context must be an Activity.
 */
package kr.nortavo.thebodyshop.widget;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import kr.nortavo.thebodyshop.R;
import kr.nortavo.thebodyshop.common.DpiUtil;

public class WebViewToolButtons {

    private AutoHideButton mBackButton;
    private AutoHideButton mTopButton;

    private Context mContext;
    private WebView mWebview;

    private static final int BUTTON_HEIGHT = 35;
    private static final int BUTTON_WIDTH = 35;

    private static final int BUTTON_MARGIN = 15;

    private WebViewToolButtons (Context context, RelativeLayout layout, final WebView webview) {
        mContext = context;
        mWebview = webview;

        mBackButton = makeButton(context, webview, R.drawable.selector_btn_back, false);
        mTopButton = makeButton(context, webview, R.drawable.selector_btn_top, true);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webview.canGoBack())
                    webview.goBack();
            }
        });

        mTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checking right after the jump to the top hides the top button, since a
                // scrollY of 0 is below the threshold.
                webview.scrollTo(0, 0);
                hideOrShowToolButtons();
            }
        });

        // Re-evaluate button visibility while the user scrolls the page
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    hideOrShowToolButtons();
                }
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // handles the touch itself.
                return false;
            }
        });

        layout.addView(mBackButton);
        layout.addView(mTopButton);
    }

    public static WebViewToolButtons createToolButtons (Context context, RelativeLayout layout, WebView webview) {
        return new WebViewToolButtons(context, layout, webview);
    }

    private AutoHideButton makeButton (Context context, View anchorView, int resId, boolean isRightFloated) {

        AutoHideButton button = new AutoHideButton(context);
        button.setBackgroundResource(resId);
        // Buttons start GONE until the first visibility check.
        button.setVisibility(View.GONE);

        int buttonWidth = (int) DpiUtil.convertDpToPixel(BUTTON_WIDTH, context);
        int buttonHeight = (int) DpiUtil.convertDpToPixel(BUTTON_HEIGHT, context);
        int margin = (int) DpiUtil.convertDpToPixel(BUTTON_MARGIN, context);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);

        // The rules use the WebView's id as their anchor, so the WebView has to be a sibling in
        // the same RelativeLayout. Both buttons sit on its bottom edge, raised by the margin and
        // pushed inward from their own side.
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, anchorView.getId());

        if (isRightFloated) {
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, anchorView.getId());
            layoutParams.setMargins(0, 0, margin, margin);
        }
        else {
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, anchorView.getId());
            layoutParams.setMargins(margin, 0, 0, margin);
        }

        button.setLayoutParams(layoutParams);

        return button;
    }

    public void hideOrShowToolButtonsWithDelay () {

        // Each call creates a new single-use Timer, and the task cancels it after its one run so
        // its thread ends. The task runs off the UI thread, which hideOrShowToolButtons handles by
        // posting to it.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                        hideOrShowToolButtons();
                        timer.cancel();
                }
        };

        timer.schedule(timerTask,500);

    }

    public void hideOrShowToolButtons() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The 20 dp threshold is converted on every run. The top button shows only when
                // scrollY is strictly greater, so a page at or near the top keeps it hidden.
                int buttonMinimalY = (int) DpiUtil.convertDpToPixel(20, mContext);

                if (mWebview.getScrollY() > buttonMinimalY)
                    mTopButton.showButtonWithAnim(mContext);
                else
                    mTopButton.hideButtonWithAnim(mContext);

                if (mWebview.canGoBack()) {
                    mBackButton.showButtonWithAnim(mContext);
                } else {
                    mBackButton.hideButtonWithAnim(mContext);
                }
            }
        });
    }

    /**
     * Calls the buttons directly without posting, so it must be called on the UI thread.
     */
    public void hideAllButtons () {
        mTopButton.hideButtonWithAnim(mContext);
        mBackButton.hideButtonWithAnim(mContext);
    }

}
