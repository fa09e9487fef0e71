/*
 * Button that fades in when shown and hides itself after a fixed idle delay. Showing starts a
 * one-shot java.util.Timer, and when it fires its task moves to the UI thread, fades the button
 * out and tears the timer down. The timer and its task are shared state that start and stop keep
 * in step. The Context passed in must be an Activity, because the task casts it to post work to
 * the UI thread.
 */
package kr.nortavo.thebodyshop.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatButton;

import java.util.Timer;
import java.util.TimerTask;

import kr.nortavo.thebodyshop.R;

public class AutoHideButton extends AppCompatButton {

    private static final int INTERACTION_WAITING = 2000;
    private static final int FADE_DURATION = 200;

    private Timer mTimer;
    private TimerTask mTimerTask;

    public AutoHideButton (Context context) {
        super(context);
    }

    public AutoHideButton (Context context, AttributeSet attrs) {
        super(context ,attrs);
    }

    protected void startAutoHideTimer (final Context context) {
        // Clearing first means a repeated call replaces the pending hide, so every show gives
        // another full INTERACTION_WAITING of 2000 ms. Because stop nulls both fields, the null
        // checks below always build a fresh task and timer. A cancelled Timer, or a TimerTask that
        // has already been scheduled, cannot be scheduled again.
        stopAutoHideTimer();

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideButtonWithAnim(context);
                            stopAutoHideTimer();
                        }
                    });
                }
            };
        }

        if (mTimer == null) {
            mTimer = new Timer();
        }

        mTimer.schedule(mTimerTask, INTERACTION_WAITING);

    }

    protected void stopAutoHideTimer () {
        if (mTimer != null) {
            mTimerTask.cancel();
            mTimer.cancel();
            mTimer.purge();
            mTimerTask = null;
            mTimer = null;
        }
    }

    protected void showButtonWithAnim (Context context) {

        // The fade plays only when the button is not already on screen, so repeated shows extend
        // the timer without replaying the animation.
        if (!isShown()) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            anim.setDuration(FADE_DURATION);

            setAnimation(anim);
        }

        startAutoHideTimer(context);

        setVisibility(View.VISIBLE);

    }

    protected void hideButtonWithAnim (Context context) {

        if (isShown()) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            anim.setDuration(FADE_DURATION);

            setAnimation(anim);
        }

        setVisibility(View.GONE);

    }

}
