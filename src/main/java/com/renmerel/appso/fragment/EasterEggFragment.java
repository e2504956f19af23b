/*
 * Animated page with share and save actions. IntHolder events on the main thread drive it: 1
 * starts the animation set, and 2 puts the views back at their start positions. The share button
 * opens a ShareDialogFragment whose listener sends a bundled picture to Weibo, WeChat or the
 * system share sheet. The save button has PictureDownloadService fetch a remote wallpaper.
 * Registration happens in onCreateView, so events arrive only after the views and animations
 * exist.
 */
package com.renmerel.appso.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renmerel.appso.R;
import com.renmerel.appso.event.IntHolder;
import com.renmerel.appso.module.setting.ui.dialog.ShareDialogFragment;
import com.renmerel.appso.service.PictureDownloadService;
import com.renmerel.appso.util.DensityUtil;
import com.renmerel.appso.util.WechatApiFactory;
import com.renmerel.appso.util.WeiboShareFactory;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EasterEggFragment extends Fragment {

    private WbShareHandler weiboApi;
    private IWXAPI wxApi;
    private ImageView boatImage;
    private ImageView textImage;
    private LinearLayout actionLayout;
    private AnimatorSet animatorSet;

    private final String tag = "EasterEggFragment";
    /**
     * Saved by downloadPicture; the shared picture comes from the bundled drawable instead.
     */
    private final String shareImageUrl = "http://media.example/app_media/android/wallpaper_1.jpg";

    /**
     * Handed to each share dialog opened from the share button.
     */
    private ShareDialogFragment.ShareListener shareListener = new ShareDialogFragment.ShareListener() {
        @Override
        public void shareWeibo() {
            shareToWeibo();
        }

        @Override
        public void shareWeixin() {
            // Unlike shareMoment, this skips the SDK and sends the image URI with ACTION_SEND to
            // the chat app's own image share screen.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                    intent.setType("image/png");
                    ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                    intent.setComponent(comp);
                    startActivity(intent);
                }
            }).start();
        }

        @Override
        public void shareMoment() {
            shareToWeChat(SendMessageToWX.Req.WXSceneTimeline);
        }

        @Override
        public void shareMore() {
            // Leaves the choice of target app to the system and sends the share text with the
            // image.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, getShareUri());
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_so_content));
            startActivity(intent);
        }
    };

    /**
     * Decodes the bitmap on a worker thread, then builds and sends the request on the UI thread. A
     * random UUID serves as the transaction id, and scene picks the destination; only the timeline
     * is passed in this class.
     */
    private void shareToWeChat(final int scene) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final WXImageObject imageObject = new WXImageObject(getShareBitmap());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WXMediaMessage mediaMessage = new WXMediaMessage();
                        mediaMessage.mediaObject = imageObject;
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = UUID.randomUUID().toString();
                        req.message = mediaMessage;
                        req.scene = scene;
                        wxApi.sendReq(req);
                    }
                });
            }
        }).start();
    }

    /**
     * Must run before initAnimations, whose animators target the views cached here.
     */
    private void bindViews(View parent) {
        boatImage = (ImageView) parent.findViewById(R.id.egg_boat_iv);
        textImage = (ImageView) parent.findViewById(R.id.egg_text_iv);
        actionLayout = (LinearLayout) parent.findViewById(R.id.action_ll);

        parent.findViewById(R.id.share_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialogFragment dialog = new ShareDialogFragment();
                dialog.setListener(shareListener);
                dialog.show(getActivity().getSupportFragmentManager(), tag);
            }
        });

        parent.findViewById(R.id.save_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPicture();
            }
        });
    }

    private void initAnimations() {
        animatorSet = new AnimatorSet();
        ValueAnimator boatAnimator = ValueAnimator.ofFloat(0, 1);
        boatAnimator.setDuration(2000);
        boatAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (float) animation.getAnimatedValue();
                boatImage.setTranslationX((factor - 1) * DensityUtil.dpToPx(getActivity(), 343F));
                // X grows linearly and Y with the cube of the factor, so the boat moves sideways
                // first and rises late. At 0.5: x = -171.5dp, y = 478 - 0.125 × 478 ≈ 418.25dp. The
                // boat starts at the position set in resetViews and ends at 0,0.
                boatImage.setTranslationY((factor * factor * factor - 1) * DensityUtil.dpToPx(getActivity(), -478F));
            }
        });

        ObjectAnimator textAnimator = ObjectAnimator.ofFloat(textImage, "alpha", 0F, 1F).setDuration(500);

        // Given only the end value of -60 dp, the animator takes the row's current translationY as
        // its start.
        ObjectAnimator actionAnimator = ObjectAnimator
                .ofFloat(actionLayout, "translationY", DensityUtil.dpToPx(getActivity(), -60F)).setDuration(300);
        actionAnimator.setStartDelay(800);

        // Both before() calls chain off the boat, so the text and the action row start when the
        // boat ends. With the 500 ms set delay, the boat runs 0.5–2.5 s and the text 2.5–3.0 s;
        // the action row waits its own 800 ms and moves 3.3–3.6 s.
        animatorSet.play(boatAnimator).before(textAnimator).before(actionAnimator);
        animatorSet.setStartDelay(500);
    }

    private void resetViews() {
        // A reset event that arrives while the set runs is ignored. The values here are the
        // animation start points: boat at (-343 dp, 478 dp), text transparent, action row 60 dp
        // down.
        if (!animatorSet.isRunning()) {
            boatImage.setTranslationX(DensityUtil.dpToPx(getActivity(), -343F));
            boatImage.setTranslationY(DensityUtil.dpToPx(getActivity(), 478F));
            textImage.setAlpha(0F);
            actionLayout.setTranslationY(DensityUtil.dpToPx(getActivity(), 60F));
        }
    }

    /**
     * Builds the text-and-image message on a worker thread, where the bitmap is decoded, and hands
     * it to the share handler on the UI thread.
     */
    private void shareToWeibo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

                TextObject textObject = new TextObject();
                textObject.text = getResources().getString(R.string.share_app_so_content);
                weiboMessage.textObject = textObject;

                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(getShareBitmap());
                weiboMessage.imageObject = imageObject;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        weiboApi.shareMessage(weiboMessage, false);
                    }
                });
            }
        }).start();
    }

    /**
     * Decodes a new bitmap on each call; both callers run it off the main thread.
     */
    private Bitmap getShareBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.picture_for_easter_egg_sharing);
    }

    private Uri getShareUri() {
        Resources resources = getResources();
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + resources.getResourcePackageName(R.drawable.picture_for_easter_egg_sharing)
                + '/' + resources.getResourceTypeName(R.drawable.picture_for_easter_egg_sharing)
                + '/' + resources.getResourceEntryName(R.drawable.picture_for_easter_egg_sharing));
        return uri;
    }

    public void downloadPicture() {
        // 0 is PERMISSION_GRANTED. Without write access this tap only requests it, and a later tap
        // starts the download.
        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
            return;
        }
        Intent intent = new Intent(getActivity(), PictureDownloadService.class);
        intent.putExtra("download_url", shareImageUrl);
        getActivity().startService(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        // onCreateView can run again for the same instance when the view is recreated. Registering
        // twice makes EventBus throw, hence the check; unregistering waits until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        weiboApi = WeiboShareFactory.createShareHandler(getActivity());
        wxApi = WechatApiFactory.createApi(getActivity());
        View view = inflater.inflate(R.layout.fragment_easter_egg, parent, false);
        bindViews(view);
        // Runs after bindViews, because the animators reference the views it finds.
        initAnimations();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the boat's update listener and any pending animators before the views are torn
        // down.
        animatorSet.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntHolder event) {
        // Values other than 1 and 2 are ignored.
        if (event.value == 1) {
            animatorSet.start();
        } else if (event.value == 2) {
            resetViews();
        }
    }
}
