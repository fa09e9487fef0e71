/*
 * Image view that plays the frame animation from R.drawable.progress_anim as a loading spinner,
 * and every constructor starts it. start and stop run or halt whatever AnimationDrawable is the
 * current image and toggle the view's visibility.
 */
package kr.nortavo.thebodyshop.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import kr.nortavo.thebodyshop.R;

public class CircularStyleProgress extends AppCompatImageView {

    public CircularStyleProgress(Context context) {
        super(context);
        initProgress();
    }

    public CircularStyleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProgress();
    }

    public CircularStyleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        initProgress();
    }

    private void initProgress () {
        setImageResource(R.drawable.progress_anim);

        AnimationDrawable animationDrawable = (AnimationDrawable) getDrawable();
        animationDrawable.start();
    }

    public void start () {
        AnimationDrawable animationDrawable = (AnimationDrawable) getDrawable();
        animationDrawable.start();

        setVisibility(View.VISIBLE);
    }

    public void stop () {
        stop(true);
    }

    /**
     * With false the frames stop but the current frame stays visible. With true the view becomes
     * INVISIBLE, which keeps its layout space.
     */
    public void stop (boolean isHide) {
        AnimationDrawable animationDrawable = (AnimationDrawable) getDrawable();
        animationDrawable.stop();

        if (isHide)
            setVisibility(View.INVISIBLE);
    }

    /**
     * start and stop cast the current drawable to AnimationDrawable, so a replacement image must
     * be one for them to keep working.
     */
    public void setCustomImageResource (int resId) {
        setImageResource(resId);
    }
}
