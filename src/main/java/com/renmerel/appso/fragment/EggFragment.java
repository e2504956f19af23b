/*
 * Shows an animated sharing screen and offers share and save actions on one bundled image.
 * onCreateView registers on the EventBus, builds both share clients, binds the views and builds
 * the animator set. AnimEvent type 1 then plays the set, and type 2 puts the views back at their
 * start positions. Share and save clicks go to helper listeners, and the share and save work runs
 * on new threads. The EventBus registration is ended in t().
 */
package com.renmerel.appso.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renmerel.appso.R;
import com.renmerel.appso.event.AnimEvent;
import com.renmerel.appso.util.DisplayUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EggFragment extends Fragment {
    /**
     * Both share clients stay null until onCreateView has run.
     */
    IWXAPI wxApi;
    com.sina.weibo.sdk.api.a.d_2 weiboApi;
    EggListener listener;

    private ImageView textImage;


    private LinearLayout actionLayout;

    private AnimatorSet animatorSet;

    private final String TAG = "EggFragment";
    private final String imageUrl = "http://media.example/media/android/wallpaper_1.jpg";
    ImageView boatImage;

    public EggFragment() {
        listener = new EggFragmentListener(this);
    }

    final void runInBackground() {
        new Thread(new ImageSaveTask(this)).start();
    }

    /**
     * Decodes the bundled share picture again on each call.
     */
    final Bitmap getEggBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.picture_for_egg_sharing);
    }

    final Uri getEggImageUri() {
        Resources resources = getResources();
        Uri uri = Uri.parse("android.resource://" + resources.getResourcePackageName(R.drawable.picture_for_egg_sharing) + "/"
                + resources.getResourceTypeName(R.drawable.picture_for_egg_sharing) + "/"
                + resources.getResourceEntryName(R.drawable.picture_for_egg_sharing));
        return uri;
    }


    /**
     * With the 500 ms set delay, the value animator runs from 500 to 2500 ms, the text fades in
     * from 2500 to 3000 ms, and the bar slides from 3300 to 3600 ms.
     */
    private void initAnimations() {
        animatorSet = new AnimatorSet();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(2000);
        valueAnimator.addUpdateListener(new AnimationUpdateListener(this));

        ObjectAnimator textAlphaAnimation = ObjectAnimator.ofFloat(textImage, "alpha", 0f, 1f).setDuration(500);
        // Given only one value, the animator slides from the current offset to -60 dp, so a bar
        // reset to +60 dp rises 120 dp.
        ObjectAnimator bottomAnimation = ObjectAnimator.ofFloat(actionLayout, "translationY",
                DisplayUtils.dpToPx(j(), -60f)).setDuration(300);
        bottomAnimation.setStartDelay(800);

        // Both later animators depend only on the value animator finishing, so the bar's extra 800
        // ms delay counts from that end.
        animatorSet.play(valueAnimator).before(textAlphaAnimation).before(bottomAnimation);
        animatorSet.setStartDelay(500);
    }

    private void shareToPlatform(final int platform) {
        // Each share request starts its own thread, so repeated taps can run shares at the same
        // time.
        new Thread(new PlatformShareTask(this, platform)).start();
    }


    private void initViews(View view) {
        this.boatImage = (ImageView) view.findViewById(R.id.egg_boat_iv);
        this.textImage = (ImageView) view.findViewById(R.id.egg_text_iv);
        this.actionLayout = (LinearLayout) view.findViewById(R.id.action_ll);
        view.findViewById(R.id.share_tv).setOnClickListener(new ShareClickListener(this));

        view.findViewById(R.id.save_tv).setOnClickListener(new SaveClickListener(this));
    }

    // Lets the helper classes of this package start a share on the given platform.
    static void access$3000(EggFragment fragment, int platform) {
        fragment.shareToPlatform(platform);
    }

    private void resetViewPositions() {
        // The reset is skipped while the set is running, so a type 2 event arriving mid-animation
        // does not make the views jump.
        if (!animatorSet.isRunning()) {
            boatImage.setTranslationX(DisplayUtils.dpToPx(j(), -343));
            boatImage.setTranslationY(DisplayUtils.dpToPx(j(), 478));
            textImage.setAlpha(0f);
            actionLayout.setTranslationY(DisplayUtils.dpToPx(j(), 60f));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here means an event can arrive before initAnimations has created the
        // animator set.
        EventBus.getDefault().register(this);
        weiboApi = com.sina.weibo.sdk.api.a.k.a(j(), "YOUR_WEIBO_APP_KEY");
        wxApi = WXAPIFactory.createWXAPI(j(), "YOUR_WECHAT_APP_ID");

        View view = inflater.inflate(R.layout.fragment_egg, container, false);
        initViews(view);
        initAnimations();
        return view;
    }

    /**
     * Starts the animation for event type 1 and resets the views for event type 2.
     *
     * @param event the animation event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AnimEvent event) {
        if (event.type == 1) {
            animatorSet.start();
        } else if (event.type == 2) {
            resetViewPositions();
        }
    }

    @Override
    public void t() {
        // Unregistering matches the registration in onCreateView, so EventBus stops delivering
        // events to this fragment.
        super.t();
        EventBus.getDefault().unregister(this);
    }

}
