/*
 * Plays a four-page first-run guide: each page is a video drawn on a SurfaceView, followed by a
 * fading title, and the last page also reveals either an enter control or login buttons depending
 * on featureGate.isLoggedIn(). Swipes reported by LaunchFrameLayout call nextPage or previousPage,
 * which reload the MediaPlayer with the neighbouring page's video, move the DropIndicator and fade
 * the title out. Playback runs from surfaceCreated through prepareAsync and onPrepared to
 * onCompletion, which fills in and fades in the title. pageIndex and the animating flag are shared
 * by all of these, and isBusy refuses paging while a video plays or a title animation runs.
 */
package com.renmerel.appso.module.launch.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.common.collect.Lists;
import com.renmerel.appso.R;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.module.launch.ui.widget.LaunchFrameLayout;
import com.renmerel.appso.module.profile.contract.ProfileContract;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.widget.bezier.dropindicator.DropIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoGuideActivity extends AppCompatActivity implements
        Animator.AnimatorListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, SurfaceHolder.Callback,
        LaunchFrameLayout.PageListener {

    @BindView(R.id.frame_layout)
    LaunchFrameLayout mFrameLayout;

    @BindView(R.id.title_tv)
    TextView mTitleTv;

    @BindView(R.id.sub_title_tv)
    TextView mSubTitleTv;

    @BindView(R.id.title_ll)
    View mTitleLl;

    @BindView(R.id.btn_login_wechat)
    View mWechatBtn;

    @BindView(R.id.btn_login_weibo)
    View mWeiboBtn;

    @BindView(R.id.login_tip_tv)
    View mTipTv;

    @BindView(R.id.btn_enter)
    View mEnterBtn;

    @BindView(R.id.mask)
    View mMask;

    @BindView(R.id.indicator_ll)
    DropIndicator mIndicatorLl;

    @BindView(R.id.enter_rl)
    FrameLayout mEnterRl;

    @BindView(R.id.surface_view)
    SurfaceView mSurfaceView;

    /**
     * Returned by ButterKnife.bind in onCreate and used once in onDestroy.
     */
    Unbinder unbinder;
    private DropIndicator.AnimationFinishListener indicatorListener;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    /**
     * Created in initPages; its isLoggedIn answer picks which buttons the last page shows and
     * which hide animation runs when leaving it.
     */
    private ProfileContract featureGate;
    private final String tag = "VideoGuideActivity";
    /**
     * Set and cleared by this activity's AnimatorListener callbacks, which each title fade-in and
     * fade-out set registers; one flag covers whichever set is running.
     */
    private boolean animating = false;
    /**
     * Filled with four pages in initPages before the layout is set; the paging guards keep
     * pageIndex within its bounds.
     */
    private List<GuidePage> guidePages = Lists.newArrayList();
    /**
     * Points at the page whose video is loaded or playing; it moves as soon as the new source is
     * set, before that video has played.
     */
    private int pageIndex = 0; // Start with first page...
    /**
     * Dot the indicator listener paints black; updateIndicator changes it only for pages other
     * than the last.
     */
    private int indicatorIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pages are built first, before any surface callback can ask for
        // guidePages.get(pageIndex).
        initPages();
        setContentView(R.layout.activity_video_guide);
        unbinder = ButterKnife.bind(this);
        // Views must be bound before the listener, player and button setup touch them; the frame
        // layout then forwards swipes to nextPage and previousPage.
        mFrameLayout.setListener(this);

        setupMediaPlayer();
        setupClickListeners();
        setupIndicatorListener();

        // Get the surface view's layout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.surface_view)
                .getLayoutParams();

        // Set width to 100% and height proportionally.
        params.width = getResources().getDisplayMetrics().widthPixels;

        // Height is the screen width divided by 0.562 as a double, rounded up: for a width of 1080
        // pixels, 1080 / 0.562 = 1921.7, so the height is 1922.
        params.height = (int) Math.ceil((params.width / 0.562));
        // Bottom gravity aligns the surface with the bottom edge of its FrameLayout parent, so any
        // height beyond the parent extends past its top.
        params.gravity = (Gravity.BOTTOM);
    }

    @Override
    public void previousPage() {
        if (!isBusy() && pageIndex - 1 >= 0) {
            // The player is reset and given the previous page's video before pageIndex changes; if
            // setDataSource throws, the index, indicator and title stay as they were.
            mediaPlayer.reset();

            try {
                mediaPlayer.setDataSource(VideoGuideActivity.this, guidePages.get(pageIndex - 1).videoUri);
                mediaPlayer.prepareAsync();

                pageIndex--;
                updateIndicator(pageIndex, false);
                // animateTitleOut reads the already decremented pageIndex, so stepping back from
                // the last page to the third hides any visible buttons along with the title.
                animateTitleOut();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void nextPage() {
        // With four pages, pageIndex 3 fails 3 + 1 < 4, so a swipe on the last page does nothing.
        if (!isBusy() && (pageIndex + 1 < guidePages.size())) {
            mediaPlayer.reset();

            try {
                mediaPlayer.setDataSource(VideoGuideActivity.this, guidePages.get(pageIndex + 1).videoUri);
                mediaPlayer.prepareAsync();

                pageIndex++;
                updateIndicator(pageIndex, true);
                // Moving onto the last page takes the branch of animateTitleOut that fades only
                // the title.
                animateTitleOut();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The fade-in and fade-out sets report here; the nested button sets run inside them, so
        // the flag stays set until those finish too.
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animating = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // pageIndex already names the page whose video just ended, because paging updates it
        // before playback starts.
        GuidePage guidePage = guidePages.get(pageIndex);
        mTitleTv.setText(guidePage.titleResId);
        mSubTitleTv.setText(guidePage.subtitleResId);

        animateTitleIn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (unbinder != null) {
            unbinder.unbind();
        }

        if (mediaPlayer != null) {
            // Releasing frees the player's native resources; the field is then nulled.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(tag, String.format("MediaPlayer onError: %s, %s", what, extra));
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion and the page's title is not shown.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // The mask is removed at the first rendered video frame, the only info this listener
            // reports as handled.
            mMask.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starting playback makes isPlaying true, which keeps isBusy true and blocks paging until
        // the video ends.
        mediaPlayer.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player is reset before a new display and source are set, since setDataSource is only
        // accepted from the idle state; this also covers a surface recreated while a video was
        // loaded.
        mediaPlayer.reset();
        surfaceHolder = holder;
        mediaPlayer.setDisplay(holder);

        try {
            // The current pageIndex is reloaded, so a recreated surface replays the page the user
            // was on.
            mediaPlayer.setDataSource(VideoGuideActivity.this, guidePages.get(pageIndex).videoUri);
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            Log.e(tag, e.getMessage(), e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        // Title and buttons are hidden and made transparent so that, after the surface returns and
        // the video plays again, onCompletion fades them back in from the same start.
        resetViews();
    }

    // 视频引导页选项页
    static class GuidePage {
        /**
         * Video played for the page, followed by the title and subtitle string resources set in
         * onCompletion.
         */
        Uri videoUri;
        int titleResId;
        int subtitleResId;

        GuidePage(Uri videoUri, int titleResId, int subtitleResId) {
            this.videoUri = videoUri;
            this.titleResId = titleResId;
            this.subtitleResId = subtitleResId;
        }
    }

    // 自定义指示器动画状态监听器
    private void setupIndicatorListener() {
        indicatorListener = new DropIndicator.AnimationFinishListener() {
            @Override
            public void onAnimationFinish() {
                // Paints the dot at indicatorIndex black once the indicator reports its animation
                // finished.
                mIndicatorLl.getChildAt(indicatorIndex).setBackgroundResource(R.drawable.bg_circle_black);
            }

            @Override
            public void onAnimationReset() {
                // The bound of 4 matches the four pages added in initPages; dots 0 to 3 are all
                // greyed on reset.
                for (int i = 0; i < 4; i++) {
                    mIndicatorLl.getChildAt(i).setBackgroundResource(R.drawable.bg_circle_gray);
                }
            }
        };

        mIndicatorLl.setAnimationFinishListener(indicatorListener);
    }

    // 添加视频引导页选项页
    private void initPages() {
        String packageName = getPackageName();

        // Each page's video URI is the package name followed by a fixed numeric path; titles and
        // subtitles are string resources.
        guidePages.add(new GuidePage(Uri.parse("android.resource://" + packageName + "/2131623943"),
                R.string.launch_p1_title, R.string.launch_p1_subtitle));

        guidePages.add(new GuidePage(Uri.parse("android.resource://" + packageName + "/2131623944"),
                R.string.launch_p2_title, R.string.launch_p2_subtitle));

        guidePages.add(new GuidePage(Uri.parse("android.resource://" + packageName + "/2131623945"),
                R.string.launch_p3_title, R.string.launch_p3_subtitle));

        guidePages.add(new GuidePage(Uri.parse("android.resource://" + packageName + "/2131623946"),
                R.string.launch_p4_title, R.string.launch_p4_subtitle));

        featureGate = new ProfilePresenter();
    }

    // 设置视频播放器
    private void setupMediaPlayer() {
        // The surface callback is registered in the same call that creates mediaPlayer, so
        // surfaceCreated finds a player to reset.
        mSurfaceView.getHolder().addCallback(this);
        mediaPlayer = new MediaPlayer();
        // Listeners are set before any prepareAsync, so onPrepared, onInfo, onError and
        // onCompletion all reach this activity.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    // 设置按钮点击事件监听器
    private void setupClickListeners() {
        // mEnterBtn and mEnterRl both open MainActivity without a login extra; finish keeps the
        // guide off the back stack.
        mEnterBtn.setOnClickListener(v -> {
            startActivity(new Intent(VideoGuideActivity.this, MainActivity.class));
            finish();
        });

        mWeiboBtn.setOnClickListener(v -> {
            Intent intent = new Intent(VideoGuideActivity.this, MainActivity.class);
            // Same as entering, plus INTENT_ARG_LOGIN set to WEIBO; mWechatBtn sets WECHAT
            // instead.
            intent.putExtra("INTENT_ARG_LOGIN", "WEIBO");
            startActivity(intent);
            finish();
        });

        mWechatBtn.setOnClickListener(v -> {
            Intent intent = new Intent(VideoGuideActivity.this, MainActivity.class);
            intent.putExtra("INTENT_ARG_LOGIN", "WECHAT");
            startActivity(intent);
            finish();
        });

        mEnterRl.setOnClickListener(v -> {
            startActivity(new Intent(VideoGuideActivity.this, MainActivity.class));
            finish();
        });
    }

    // 更新指示器
    private void updateIndicator(int next, boolean isSlideLeft) {
        // Only next values from 0 to dotCount - 1 do anything; the last dot hides the whole
        // indicator instead of moving, and indicatorIndex is left unchanged then.
        int dotCount = mIndicatorLl.getChildCount();

        if (next >= 0 && next < dotCount) {
            if (next == dotCount - 1) {
                // 最后一页不显示指示器
                mIndicatorLl.setVisibility(View.GONE);

            } else {
                mIndicatorLl.setVisibility(View.VISIBLE);

                if (isSlideLeft) {
                    // The indicator animates from the neighbouring dot: with four dots, a forward
                    // move to 2 calls move(1, 2) and a backward move to 2 calls move(3, 2).
                    mIndicatorLl.move(next - 1, next);

                } else {
                    mIndicatorLl.move(next + 1, next);
                }

                indicatorIndex = next;
            }
        }
    }

    // 标题渐入效果
    private void animateTitleIn() {
        AnimatorSet animatorSet = new AnimatorSet();

        // Other pages get a 400 ms title fade; the last page plays the 400 ms title fade and then
        // the button reveal in sequence, each child keeping its own duration because the set
        // itself gets none.
        if (pageIndex < guidePages.size() - 1) {
            ObjectAnimator titleAnimator = ObjectAnimator.ofFloat(mTitleLl, "alpha", 0, 1);
            animatorSet.playTogether(titleAnimator);
            animatorSet.setDuration(400);

        } else { // Set animation for last page...
            ObjectAnimator titleAnimator = ObjectAnimator.ofFloat(mTitleLl, "alpha", 0, 1).setDuration(400);

            // 根据登录状态决定按钮动画
            Animator buttonAnimator;
            if (featureGate.isLoggedIn()) {
                buttonAnimator = buildEnterButtonShowAnimator();

            } else {
                buttonAnimator = buildLoginButtonsShowAnimator();
            }

            animatorSet.playSequentially(titleAnimator, buttonAnimator);
        }

        // Registering this activity sets animating for the whole set, so on the last page paging
        // stays blocked until the buttons finish appearing.
        animatorSet.addListener(this);
        animatorSet.start();
    }

    // 标题渐出效果
    private void animateTitleOut() {
        AnimatorSet animatorSet = new AnimatorSet();

        Animator[] animators;
        if (pageIndex < guidePages.size() - 1) {
            // Buttons count as showing only when mWechatBtn or mEnterRl is fully opaque, the value
            // the show animators end on; then they fade out together with the title.
            if ((mWechatBtn.getAlpha() == 1.f) || (mEnterRl.getAlpha() == 1.f)) {
                animators = new Animator[2];
                ObjectAnimator titleAnimator = ObjectAnimator.ofFloat(mTitleLl, "alpha", 1, 0);

                Animator buttonAnimator;
                // The hide animation is chosen by the same login test animateTitleIn used to
                // choose what to show.
                if (featureGate.isLoggedIn()) {
                    buttonAnimator = buildEnterButtonHideAnimator();

                } else {
                    buttonAnimator = buildLoginButtonsHideAnimator();
                }

                animators[0] = titleAnimator;
                animators[1] = buttonAnimator;

            } else {
                animators = new Animator[1];
                animators[0] = ObjectAnimator.ofFloat(mTitleLl, "alpha", 1, 0);
            }

            animatorSet.playTogether(animators);
            // setDuration on the set applies 100 ms to each child, including the button hide
            // animators, which set no duration of their own.
            animatorSet.setDuration(100);

        } else {
            // Reached when the new pageIndex is the last page; only the title fades.
            animators = new Animator[1];
            animators[0] = ObjectAnimator.ofFloat(mTitleLl, "alpha", 1, 0);
            animatorSet.playTogether(animators);
            animatorSet.setDuration(100);
        }

        animatorSet.addListener(this);
        animatorSet.start();
    }

    // 进入按钮渐入效果
    private Animator buildEnterButtonShowAnimator() {
        AnimatorSet buttonAnimatorSet = new AnimatorSet();
        List<Animator> buttonAnimatorList = new ArrayList<>();
        // Alpha and a 0.9 to 1 scale run together for 500 ms, so the control grows slightly while
        // it fades in.
        buttonAnimatorList.add(ObjectAnimator.ofFloat(mEnterRl, "alpha", 0, 1));
        buttonAnimatorList.add(ObjectAnimator.ofFloat(mEnterRl, "scaleX", 0.9f, 1.f));
        buttonAnimatorList.add(ObjectAnimator.ofFloat(mEnterRl, "scaleY", 0.9f, 1.f));

        buttonAnimatorSet.playTogether(buttonAnimatorList);
        buttonAnimatorSet.setDuration(500);
        buttonAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // resetViews leaves mEnterRl GONE, so it is made visible at the start or the fade
                // would not be seen.
                mEnterRl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        return buttonAnimatorSet;
    }

    // 进入按钮渐出效果
    private Animator buildEnterButtonHideAnimator() {
        // 渐出动画
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mEnterRl, "alpha", 1, 0);

        alphaAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // GONE at the end takes the transparent view out of layout and touch handling,
                // since alpha 0 alone would still receive clicks.
                mEnterRl.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        return alphaAnimator;
    }

    // 登录按钮渐入效果
    private Animator buildLoginButtonsShowAnimator() {
        AnimatorSet buttonAnimatorSet = new AnimatorSet();
        AnimatorSet wechatAnimatorSet = new AnimatorSet();
        AnimatorSet enterAnimatorSet = new AnimatorSet();

        // Phase one fades and scales the two login buttons together; phase two fades in the tip
        // and mEnterBtn.
        wechatAnimatorSet.playTogether(ObjectAnimator.ofFloat(mWechatBtn, "alpha", 0, 1),
                ObjectAnimator.ofFloat(mWechatBtn, "scaleX", 0.9f, 1),
                ObjectAnimator.ofFloat(mWechatBtn, "scaleY", 0.9f, 1),
                ObjectAnimator.ofFloat(mWeiboBtn, "alpha", 0, 1),
                ObjectAnimator.ofFloat(mWeiboBtn, "scaleX", 0.9f, 1),
                ObjectAnimator.ofFloat(mWeiboBtn, "scaleY", 0.9f, 1));

        enterAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(mTipTv, "alpha", 0, 1),
                ObjectAnimator.ofFloat(mEnterBtn, "alpha", 0, 1));
        buttonAnimatorSet.playSequentially(wechatAnimatorSet, enterAnimatorSet);
        // setDuration on the outer set gives each phase 500 ms, so the reveal takes about one
        // second.
        buttonAnimatorSet.setDuration(500);
        buttonAnimatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                // All four views are made visible up front because resetViews and the hide
                // animator leave them GONE.
                mEnterBtn.setVisibility(View.VISIBLE);
                mWechatBtn.setVisibility(View.VISIBLE);
                mWeiboBtn.setVisibility(View.VISIBLE);
                mTipTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        return buttonAnimatorSet;
    }

    // 登录按钮渐出效果
    private Animator buildLoginButtonsHideAnimator() {
        AnimatorSet buttonAnimatorSet = new AnimatorSet();
        AnimatorSet wechatAnimatorSet = new AnimatorSet();
        AnimatorSet enterAnimatorSet = new AnimatorSet();

        wechatAnimatorSet.playTogether(ObjectAnimator.ofFloat(mWechatBtn, "alpha", 1, 0),
                ObjectAnimator.ofFloat(mWeiboBtn, "alpha", 1, 0));
        enterAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(mTipTv, "alpha", 1, 0),
                ObjectAnimator.ofFloat(mEnterBtn, "alpha", 1, 0));

        buttonAnimatorSet.playSequentially(wechatAnimatorSet, enterAnimatorSet);
        buttonAnimatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // GONE at the end keeps the transparent buttons from receiving clicks on the other
                // pages.
                mEnterBtn.setVisibility(View.GONE);
                mWechatBtn.setVisibility(View.GONE);
                mWeiboBtn.setVisibility(View.GONE);
                mTipTv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        return buttonAnimatorSet;
    }

    // 重置界面元素状态和可视性
    private void resetViews() {
        // Alpha 0 is the start value of every show animator, and it also makes animateTitleOut's
        // opacity check treat the buttons as hidden.
        mTitleLl.setAlpha(0.f);
        mEnterBtn.setAlpha(0.f);
        mEnterBtn.setVisibility(View.GONE);
        mWechatBtn.setAlpha(0.f);
        mWechatBtn.setVisibility(View.GONE);
        mWeiboBtn.setAlpha(0.f);
        mWeiboBtn.setVisibility(View.GONE);
        mTipTv.setAlpha(0.f);
        mTipTv.setVisibility(View.GONE);
        mEnterRl.setAlpha(0.f);
        mEnterRl.setVisibility(View.GONE);
    }

    // 视频播放或动画是否进行中
    private boolean isBusy() {
        // Paging is refused while the current video is playing or a title animation set is
        // running.
        return mediaPlayer.isPlaying() || animating;
    }
}
