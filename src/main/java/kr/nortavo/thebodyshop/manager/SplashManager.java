/*
 * Prepares and plays the app's splash screen from the server's init data. When an AppInitModel
 * arrives on the event bus, appInitInfoAvailable fills missing splash settings with defaults.
 * startDownloadSplash then fetches the image through Glide, keeps it in splashDrawable and posts
 * SplashDownloadedEvent with the outcome. loadSplash later shows that drawable or the default
 * image, and startAnimation plays the show animation. When autoHide is set, a fade-out follows
 * that hides the container and posts SplashAnimFinishEvent. The single instance holds splashModel
 * and splashDrawable between these calls, so appInitInfoAvailable has to run before
 * startDownloadSplash.
 */
package kr.nortavo.thebodyshop.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.squareup.otto.Subscribe;
import com.yayandroid.theactivitymanager.TheActivityManager;

import kr.nortavo.thebodyshop.R;
import kr.nortavo.thebodyshop.TbsApplication;
import kr.nortavo.thebodyshop.api.model.AppInitModel;
import kr.nortavo.thebodyshop.api.model.SplashModel;
import kr.nortavo.thebodyshop.common.Constants;
import kr.nortavo.thebodyshop.common.LogHelper;
import kr.nortavo.thebodyshop.eventbus.BusGarage;
import kr.nortavo.thebodyshop.eventbus.event.SplashAnimFinishEvent;
import kr.nortavo.thebodyshop.eventbus.event.SplashDownloadedEvent;

import org.apache.commons.lang3.StringUtils;

public class SplashManager extends BaseManager {
    /**
     * Created lazily by getInstance.
     */
    private static SplashManager instance = null;

    /**
     * Each constant maps a show-animation name to its animation resource. loadSplash picks one
     * with valueOf, so the name in the model must match a constant exactly, case included, e.g.
     * "FLOW_LEFT".
     */
    public enum ANIMATION {
        HOLD(R.anim.hold),
        ZOOM(R.anim.zoom_in),
        ZOOM_LEFT_TOP(R.anim.zoom_in_left_top),
        ZOOM_RIGHT_TOP(R.anim.zoom_in_right_top),
        FLOW_LEFT(R.anim.flow_left),
        FLOW_RIGHT(R.anim.flow_right);

        private final int resourceId;

        ANIMATION(int resourceId) {
            this.resourceId = resourceId;
        }

        public int getResourceId() {
            return resourceId;
        }
    }

    /**
     * Settings from the last successful init, with defaults filled in. It is null until then, and
     * loadSplash handles that by falling back to HOLD and the default durations.
     */
    private SplashModel splashModel = null;
    /**
     * Set by the Glide target once the image is ready; while it is null, loadSplash shows the
     * default image instead.
     */
    private Drawable splashDrawable = null;

    private SplashManager() {

    }

    public static SplashManager getInstance() {
        if (null == instance) {
            instance = new SplashManager();
        }
        return instance;
    }

    public SplashModel getSplashModel() {
        return splashModel;
    }

    /**
     * Called by the event bus for each AppInitModel, and a failed or null result leaves the
     * previous model untouched. Zero durations count as unset and get the Constants defaults.
     */
    @Subscribe
    public void appInitInfoAvailable(AppInitModel appInitModel) {
        if (appInitModel == null || appInitModel.isSuccess() == false) {
            return;
        }
        this.splashModel = appInitModel.getSplash();

        if (this.splashModel == null) {
            this.splashModel = new SplashModel(ANIMATION.HOLD.toString(), Constants.DEFAULT_SHOW_DURATION, Constants.DEFAULT_DISMISS_DURATION);
        } else {
            if (StringUtils.isEmpty(this.splashModel.getShowAnim())) {
                this.splashModel.setShowAnim(ANIMATION.HOLD.toString());
            }
            if (this.splashModel.getShowDuration() == 0.0f) {
                this.splashModel.setShowDuration(Constants.DEFAULT_SHOW_DURATION);
            }
            if (this.splashModel.getDismissDuration() == 0.0f) {
                this.splashModel.setDismissDuration(Constants.DEFAULT_DISMISS_DURATION);
            }
        }
        // Whatever name was received or defaulted, the show animation is set to HOLD here, so
        // loadSplash resolves HOLD from this model.
        this.splashModel.setShowAnim(ANIMATION.HOLD.toString());

        // The current activity supplies the context used to build the base URL.
        startDownloadSplash(TheActivityManager.getInstance().getCurrentActivity());
    }

    /**
     * Reads splashModel without a null check, so it expects appInitInfoAvailable to have set it.
     * An empty URL skips the download and reports failure at once, letting listeners go on with
     * the default image.
     */
    public void startDownloadSplash(Context context) {
        if (StringUtils.isEmpty(splashModel.getImgUrl())) {
            LogHelper.info("Splash image url is empty. work with default image");
            BusGarage.getBus().post(new SplashDownloadedEvent(false));
        } else {

            // splash url이 http로 시작하지 않으면, baseUrl을 붙여준다.
            if (!splashModel.getImgUrl().startsWith("http://") && !splashModel.getImgUrl().startsWith("https://")) {
                // Paths without a scheme are joined to the base URL as they are, e.g. the base
                // plus "img/a.png" with no separator added. The rewritten URL stays in the model.
                splashModel.setImgUrl(DalKommHostManager.getBaseUrl(context)+ splashModel.getImgUrl());
            }

            // The application context binds the request to the app's lifecycle rather than to an
            // activity's.
            Glide.with(TbsApplication.getAppContext())
                    .load(splashModel.getImgUrl())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            BusGarage.getBus().post(new SplashDownloadedEvent(false));
                            // Returning false lets Glide carry on with its normal failure handling
                            // after the event is posted.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            BusGarage.getBus().post(new SplashDownloadedEvent(true));
                            // Returning false lets the drawable reach the SimpleTarget below,
                            // which stores it.
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            splashDrawable = resource;
                        }
                    });
        }
    }

    /**
     * Shows the downloaded image if there is one, otherwise reveals defaultSplashImageView, then
     * resolves the show animation and starts it on containerView.
     */
    public void loadSplash(Context context, final View containerView, ImageView splashImageView, ImageView defaultSplashImageView,
                           final boolean autoHide) {
        if (splashDrawable != null) {
            splashImageView.setImageDrawable(splashDrawable);
        } else {
            defaultSplashImageView.setVisibility(View.VISIBLE);
        }

        ANIMATION animation = null;
        try {
            animation = ANIMATION.valueOf(splashModel.getShowAnim());
        } catch (IllegalArgumentException | NullPointerException e) {
            LogHelper.warn("invalid animation. will be a working default..");
            animation = ANIMATION.HOLD;
        }


        // This runs after the lookup. A null model, already turned into HOLD above, still gives
        // startAnimation the default durations it reads.
        if (splashModel == null) {
            splashModel = new SplashModel(ANIMATION.HOLD.toString(), Constants.DEFAULT_SHOW_DURATION, Constants.DEFAULT_DISMISS_DURATION);
        }


        startAnimation(context, containerView, animation.getResourceId(), autoHide);
    }

    /**
     * Model durations are seconds; they are multiplied by 1000 and truncated to milliseconds, so
     * 1.5 gives 1500 ms.
     */
    private void startAnimation(Context context, final View containerView, int resId, final boolean autoHide) {
        // Loaded up front so the show set's end callback can start it.
        final Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        outAnimation.setDuration((long) (splashModel.getDismissDuration() * 1000));
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The container is hidden before posting, so subscribers see the splash already
                // gone.
                containerView.setVisibility(View.GONE);

                BusGarage.getBus().post(new SplashAnimFinishEvent());
            }
        });

        // Passing true makes the children share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(AnimationUtils.loadAnimation(context, resId));
        // Every constant other than HOLD and ZOOM gets an extra scale_110 running alongside it.
        if (resId != ANIMATION.HOLD.getResourceId() && resId != ANIMATION.ZOOM.getResourceId()) {
            set.addAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_110));
        }
        // The set's duration is applied to each child, so both animations last showDuration.
        set.setDuration((long) (splashModel.getShowDuration() * 1000));
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without autoHide, the container stays visible after the show animation and no
                // SplashAnimFinishEvent is posted from here.
                if (autoHide) {
                    containerView.startAnimation(outAnimation);
                }
            }
        });
        containerView.startAnimation(set);
    }
}
