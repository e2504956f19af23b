/*
 * A modal loading dialog in which five icons bounce in a staggered wave that repeats until
 * dismissed. The showing flag makes showSafely and dismiss idempotent: a second show is ignored,
 * and a dismiss while hidden does nothing. The animation set restarts itself from its end
 * callback, so dismiss removes that listener before ending the set, or ending would start it
 * again. Cancelling from outside goes through dismiss, so the flag and the animation are reset
 * either way.
 */
package com.renmerel.appso.module.article.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renmerel.appso.R;

public class ProgressDialogFragment extends DialogFragment {

    private Dialog dialog;

    private ImageView firstIcon;
    private ImageView secondIcon;
    private ImageView thirdIcon;
    private ImageView fourthIcon;
    private ImageView fifthIcon;

    private AnimatorSet animatorSet;

    /**
     * Set before the fragment is actually added, so a fast second call to showSafely already sees
     * true.
     */
    private boolean showing = false;

    public void showSafely(FragmentManager manager, String tag) {

        if (!showing) {
            show(manager, tag);
            showing = true;
        }

    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void dismiss() {

        // Removing listeners must come before end(), because end() fires onAnimationEnd, and that
        // callback would start the set again.
        if (showing) {
            showing = false;
            if (animatorSet != null) {
                animatorSet.removeAllListeners();
                animatorSet.end();
                animatorSet.cancel();
            }
            super.dismiss();
        }

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialog = new Dialog(getActivity(), R.style.AppSoProgress);

        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.view_appso_progress, null);

        firstIcon = (ImageView) view.findViewById(R.id.a_iv);
        secondIcon = (ImageView) view.findViewById(R.id.p_iv_1);
        thirdIcon = (ImageView) view.findViewById(R.id.p_iv_2);
        fourthIcon = (ImageView) view.findViewById(R.id.s_iv);
        fifthIcon = (ImageView) view.findViewById(R.id.o_iv);

        // translationY values are pixels; the lift shrinks by 5 from the first icon (-35) to the
        // fifth (-15).
        ObjectAnimator animatorFirstUp = ObjectAnimator.ofFloat(firstIcon,
                "translationY",
                -35f);
        ObjectAnimator animatorFirstDown = ObjectAnimator.ofFloat(firstIcon,
                "translationY",
                0f);
        ObjectAnimator animatorSecondUp = ObjectAnimator.ofFloat(secondIcon,
                "translationY",
                -30f);
        // Start delays grow by 100 ms per icon (0, 100, 200, 300, 400), which makes the wave run
        // left to right.
        animatorSecondUp.setStartDelay(100);
        ObjectAnimator animatorSecondDown = ObjectAnimator.ofFloat(secondIcon,
                "translationY",
                0f);
        ObjectAnimator animatorThirdUp = ObjectAnimator.ofFloat(thirdIcon,
                "translationY",
                -25f);
        animatorThirdUp.setStartDelay(200);
        ObjectAnimator animatorThirdDown = ObjectAnimator.ofFloat(thirdIcon,
                "translationY",
                0f);
        ObjectAnimator animatorFourthUp = ObjectAnimator.ofFloat(fourthIcon,
                "translationY",
                -20f);
        animatorFourthUp.setStartDelay(300);
        ObjectAnimator animatorFourthDown = ObjectAnimator.ofFloat(fourthIcon,
                "translationY",
                0f);
        ObjectAnimator animatorFifthUp = ObjectAnimator.ofFloat(fifthIcon,
                "translationY",
                -15f);
        animatorFifthUp.setStartDelay(400);
        ObjectAnimator animatorFifthDown = ObjectAnimator.ofFloat(fifthIcon,
                "translationY",
                0f);

        animatorSet = new AnimatorSet();
        // Restarts the whole set whenever it finishes, giving an endless loop that only dismiss
        // breaks.
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animatorSet.start();
            }

        });
        // Each icon's down move follows its own up move; the five pairs run side by side, offset
        // only by their delays.
        animatorSet.play(animatorFirstUp).before(animatorFirstDown);
        animatorSet.play(animatorSecondUp).before(animatorSecondDown);
        animatorSet.play(animatorThirdUp).before(animatorThirdDown);
        animatorSet.play(animatorFourthUp).before(animatorFourthDown);
        animatorSet.play(animatorFifthUp).before(animatorFifthDown);
        // Applies 120 ms to every child, so one pass lasts 400 + 120 + 120 = 640 ms after the
        // set's own start delay.
        animatorSet.setDuration(120);

        dialog.setCanceledOnTouchOutside(false);
        // The content is wrap_content wide and 200 px tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                200);
        dialog.setContentView(view,
                params);
        // This delay applies on each start() call, so it happens on the first run and before every
        // looped run.
        animatorSet.setStartDelay(200);
        animatorSet.start();

        return dialog;

    }

}
