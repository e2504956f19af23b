/*
 * Plays a short intro when the view is created: the three logo images rotate, shift by
 * density-scaled offsets and partly fade, while the introduction text fades in. The logo set and
 * the text fade each wait 500 ms and then run for 2000 ms. The text fade alone decides when the
 * intro is over, through its end listener. onDestroyView cancels both animators so a view that is
 * torn down early does not report the intro as finished.
 */
package com.renmerel.appso.module.launch.ui.intro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.module.launch.ui.event.LaunchFinishedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Show a small animation which includes the app logos and an introduction.
 */
public class LaunchFragment extends Fragment {

    private TextView introduction;
    private ImageView blueLogo;
    private ImageView whiteLogo;
    private ImageView pinLogo;

    /**
     * Holds all twelve logo animators, so one duration, one start delay and one cancel call cover
     * every logo.
     */
    private AnimatorSet animatorSet;
    private ObjectAnimator introductionAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_launch, container, false);

        introduction = (TextView) view.findViewById(R.id.introduction_tv);
        blueLogo = (ImageView) view.findViewById(R.id.blue_logo_iv);
        whiteLogo = (ImageView) view.findViewById(R.id.white_logo_iv);
        pinLogo = (ImageView) view.findViewById(R.id.pin_logo_iv);

        // The offsets below are in dp and are scaled to pixels here; at density 2.0 the blue
        // logo's -30f becomes a translationX of -60 px.
        float density = getResources().getDisplayMetrics().density;

        // Setting alpha to 0 here matches the animator's first value, so the text is hidden from
        // the moment the view appears rather than only once the fade begins.
        introduction.setAlpha(0f);
        introductionAnimator = ObjectAnimator.ofFloat(
                introduction, "alpha", 0f, 1f);
        introductionAnimator.setDuration(2000);
        // LaunchFinishedEvent is posted when the fade ends, about 2.5 s after creation (500 ms
        // delay plus 2000 ms), unless the view is destroyed first.
        introductionAnimator.addListener(new AnimatorListenerAdapter() {
            // Android also calls onAnimationEnd after onAnimationCancel, so this flag is what
            // tells a finished fade from a cancelled one.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animator) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!canceled) {
                    EventBus.getDefault().post(new LaunchFinishedEvent());
                }
            }
        });

        ObjectAnimator blueLogoRotate = ObjectAnimator.ofFloat(blueLogo, "rotation", 0f, 15f);
        // With a single value, ofFloat animates from the view's current translation to this
        // target, so each offset is measured from where the logo was laid out.
        ObjectAnimator blueLogoTranslateX = ObjectAnimator.ofFloat(blueLogo, "translationX", -30f * density);
        ObjectAnimator blueLogoTranslateY = ObjectAnimator.ofFloat(blueLogo, "translationY", -15f * density);
        ObjectAnimator blueLogoAlpha = ObjectAnimator.ofFloat(blueLogo, "alpha", 1f, 0.65f);

        animatorSet = new AnimatorSet();
        // play(...).with(...) starts one logo's rotation, both shifts and its fade together.
        animatorSet.play(blueLogoRotate).with(blueLogoTranslateX).with(blueLogoTranslateY).with(blueLogoAlpha);
        // A duration set on the AnimatorSet overrides the duration of every child, so each of the
        // twelve animators runs for 2000 ms.
        animatorSet.setDuration(2000);

        ObjectAnimator whiteLogoRotate = ObjectAnimator.ofFloat(whiteLogo, "rotation", 0f, 30f);
        ObjectAnimator whiteLogoTranslateX = ObjectAnimator.ofFloat(whiteLogo, "translationX", 40f * density);
        ObjectAnimator whiteLogoTranslateY = ObjectAnimator.ofFloat(whiteLogo, "translationY", -50f * density);
        ObjectAnimator whiteLogoAlpha = ObjectAnimator.ofFloat(whiteLogo, "alpha", 1f, 0.5f);
        // Each logo's group is added with its own play() and no before() or after(), so all three
        // groups start at the same moment.
        animatorSet.play(whiteLogoRotate).with(whiteLogoTranslateX).with(whiteLogoTranslateY).with(whiteLogoAlpha);
        animatorSet.setDuration(2000);

        ObjectAnimator pinLogoRotate = ObjectAnimator.ofFloat(pinLogo, "rotation", 0f, -15f);
        ObjectAnimator pinLogoTranslateX = ObjectAnimator.ofFloat(pinLogo, "translationX", 15f * density);
        ObjectAnimator pinLogoTranslateY = ObjectAnimator.ofFloat(pinLogo, "translationY", -32f * density);
        ObjectAnimator pinLogoAlpha = ObjectAnimator.ofFloat(pinLogo, "alpha", 1f, 0.3f);
        animatorSet.play(pinLogoRotate).with(pinLogoTranslateX).with(pinLogoTranslateY).with(pinLogoAlpha);
        animatorSet.setDuration(2000);
        // This delay applies once to the whole set; with the matching delay on the text, the logos
        // and the text begin together.
        animatorSet.setStartDelay(500);

        introductionAnimator.setStartDelay(500);

        animatorSet.start();
        introductionAnimator.start();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling before super stops the animators from driving views that are being released,
        // and the cancel flag suppresses the finish event.
        animatorSet.cancel();
        introductionAnimator.cancel();
        super.onDestroyView();
    }
}
