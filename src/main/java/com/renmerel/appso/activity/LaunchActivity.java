/*
 * Shows a full-screen launch page that fades in an introduction text while three logo images
 * rotate, move and fade. The text fade and the logo set each run for 2000 ms after a 500 ms delay,
 * so they start and end together. LaunchAnimatorListener, constructed with this activity, is
 * attached only to the text fade.
 */
package com.renmerel.appso.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmerel.appso.R;

/**
 * description: 启动页面
 */
public class LaunchActivity extends AppSoActivity {

    private TextView introductionView;
    private ImageView blueLogoView, whiteLogoView, pinLogoView;

    @Override
    protected void initViews() {
        com.c.a.d.a(this).b(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launch);

        introductionView = (TextView) findViewById(R.id.introduction_tv);
        blueLogoView = (ImageView) findViewById(R.id.blue_logo_iv);
        whiteLogoView = (ImageView) findViewById(R.id.white_logo_iv);
        pinLogoView = (ImageView) findViewById(R.id.pin_logo_iv);

        // Offsets are given in dp and multiplied by density; at density 3 the blue logo moves -30
        // * 3 = -90 px horizontally.
        float density = getResources().getDisplayMetrics().density;
        introductionView.setAlpha(0f);
        // The text starts fully transparent and fades to opaque.
        ObjectAnimator contentAnim = ObjectAnimator.ofFloat(
                introductionView, "alpha", 0f, 1f).setDuration(2000);
        contentAnim.addListener(new LaunchAnimatorListener(this));

        ObjectAnimator blueObjectAnimatorRotate =
                ObjectAnimator.ofFloat(blueLogoView, "rotation", 0, 15f);
        ObjectAnimator blueObjectAnimatorX =
                ObjectAnimator.ofFloat(blueLogoView, "translationX", -30f * density);
        ObjectAnimator blueObjectAnimatorY =
                ObjectAnimator.ofFloat(blueLogoView, "translationY", -15f * density);
        ObjectAnimator blueObjectAnimatorAlpha =
                ObjectAnimator.ofFloat(blueLogoView, "alpha", 1f, 0.65f);
        AnimatorSet blueAnimatorSet = new AnimatorSet();
        // play(...).with(...) starts the four blue-logo animators together.
        blueAnimatorSet.play(blueObjectAnimatorRotate).with(blueObjectAnimatorX)
                .with(blueObjectAnimatorY).with(blueObjectAnimatorAlpha);
        blueAnimatorSet.setDuration(2000);

        ObjectAnimator whiteObjectAnimatorRotate = ObjectAnimator.ofFloat(
                whiteLogoView, "rotation", 0, 30f);
        ObjectAnimator whiteObjectAnimatorX = ObjectAnimator.ofFloat(
                whiteLogoView, "translationX", 40f * density);
        ObjectAnimator whiteObjectAnimatorY = ObjectAnimator.ofFloat(
                whiteLogoView, "translationY", -50f * density);
        ObjectAnimator whiteObjectAnimatorAlpha = ObjectAnimator.ofFloat(
                whiteLogoView, "alpha", 1f, 0.5f);
        // Further play calls on the same set add the white and pin groups with no before/after
        // ordering, so all three logos animate at once.
        blueAnimatorSet.play(whiteObjectAnimatorRotate).with(whiteObjectAnimatorX)
                .with(whiteObjectAnimatorY).with(whiteObjectAnimatorAlpha);
        // A duration set on an AnimatorSet applies to every child animator, so each logo animation
        // lasts 2000 ms.
        blueAnimatorSet.setDuration(2000);

        ObjectAnimator pinObjectAnimatorRotate =
                ObjectAnimator.ofFloat(pinLogoView, "rotation", 0, -15f);
        ObjectAnimator pinObjectAnimatorX =
                ObjectAnimator.ofFloat(pinLogoView, "translationX", 15f * density);
        ObjectAnimator pinObjectAnimatorY =
                ObjectAnimator.ofFloat(pinLogoView, "translationY", -32f * density);
        ObjectAnimator pinAlpha = ObjectAnimator.ofFloat(pinLogoView, "alpha", 1f, 0.3f);
        blueAnimatorSet.play(pinObjectAnimatorRotate).with(pinObjectAnimatorX)
                .with(pinObjectAnimatorY).with(pinAlpha);
        blueAnimatorSet.setDuration(2000);

        // 设置启动动画播放前延迟 500 毫秒
        blueAnimatorSet.setStartDelay(500);
        contentAnim.setStartDelay(500);

        blueAnimatorSet.start();
        contentAnim.start();
    }
}
