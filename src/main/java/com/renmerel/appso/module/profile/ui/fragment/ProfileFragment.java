/*
 * Runs the profile tab. It shows the user's avatar, nickname, received vote count and
 * unread-notification dot, and sends a tap on each option to its screen, or to LoginActivity when
 * nobody is logged in. repository is created in onCreate, before onViewCreated checks the login
 * state, and both showUserInfo and the click handler depend on it. Network results for
 * notifications and the vote count are held in disposables, which onDestroyView clears so they
 * stop updating views that are gone. Event-bus handlers refresh the notification icon, re-show
 * user info, switch to the logged-out look on an unauthorized event, and apply name or avatar
 * changes.
 */
package com.renmerel.appso.module.profile.ui.fragment;

import io.reactivex.functions.Consumer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import io.reactivex.disposables.CompositeDisposable;

import com.renmerel.appso.R;
import com.renmerel.appso.event.NotificationStateEvent;
import com.renmerel.appso.fragment.BaseFragment;
import com.renmerel.appso.module.profile.contract.ProfileContract;
import com.renmerel.appso.module.profile.event.ProfileUpdatedEvent;
import com.renmerel.appso.module.profile.event.StringPair;
import com.renmerel.appso.module.profile.event.UnauthorizedEvent;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.model.Notification;
import com.renmerel.appso.model.login.UserProfile;
import com.renmerel.appso.module.profile.ui.activity.EditProfileActivity;
import com.renmerel.appso.module.profile.ui.activity.LoginActivity;
import com.renmerel.appso.module.profile.ui.activity.MyAppWallActivity;
import com.renmerel.appso.module.profile.ui.activity.MyFavoriteAppwallActivity;
import com.renmerel.appso.module.profile.ui.activity.MyFavoriteArticleActivity;
import com.renmerel.appso.module.profile.ui.activity.MyNotificationActivity;
import com.renmerel.appso.module.setting.ui.activity.SettingActivity;
import com.renmerel.appso.util.AppPreferences;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.option_publishments)
    RelativeLayout mineAppwallBtn;
    //我的应用墙点赞的小红心
    @BindView(R.id.red_heart_iv)
    ImageView redHeartIv;
    //我的应用墙被赞的数量和登录提示语句
    @BindView(R.id.liked_tv)
    TextView likedTv;
    //我的应用墙
    @BindView(R.id.option_appwalls)
    RelativeLayout appwallsBtn;
    @BindView(R.id.option_articles)
    RelativeLayout articleBtn;
    @BindView(R.id.option_notification)
    RelativeLayout notificationBtn;
    //小红点
    @BindView(R.id.notification_src)
    ImageView notificationIv;

    //用户头像
    @BindView(R.id.avatar_iv)
    ImageView avatarIv;
    //用户昵称
    @BindView(R.id.username_tv)
    TextView usernameTv;
    @BindView(R.id.header_profile)
    LinearLayout headerProfileBtn;
    /**
     * Created in onCreate and used by every login check, so it must be set before onViewCreated
     * and before any click.
     */
    ProfileContract repository;
    /**
     * onDestroyView calls clear() rather than dispose(), which keeps this container usable when
     * the view is recreated and showUserInfo adds new subscriptions.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a login, the header is left as inflated until an event updates it.
        if (repository.isLoggedIn()) {
            showUserInfo();
        }
    }

    @OnClick
    @Override
    public void onClick(View v) {
        // Stays null for ids without a case, so those views start nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.header_profile:
            case R.id.avatar_iv:
            case R.id.username_tv:
                // Header, avatar and nickname taps share one target: EditProfileActivity when
                // logged in, LoginActivity otherwise.
                intent = !repository.isLoggedIn() ? new Intent(getActivity(), LoginActivity.class) :
                        new Intent(getActivity(), EditProfileActivity.class);
                break;
            case R.id.option_articles:
                intent = !repository.isLoggedIn() ? new Intent(getActivity(), LoginActivity.class) :
                        new Intent(getActivity(), MyFavoriteArticleActivity.class);
                break;
            case R.id.option_appwalls:
                intent = !repository.isLoggedIn() ? new Intent(getActivity(), LoginActivity.class) :
                        new Intent(getActivity(), MyFavoriteAppwallActivity.class);
                break;
            case R.id.option_notification:
                if (!repository.isLoggedIn()) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    // The dot is cleared as soon as a logged-in user opens notifications, without
                    // changing the stored has_unread_notification flag.
                    notificationIv.setImageResource(R.drawable.ic_profile_notifications);
                    intent = new Intent(getActivity(), MyNotificationActivity.class);
                }
                break;
            case R.id.option_publishments:
                intent = !repository.isLoggedIn() ? new Intent(getActivity(), LoginActivity.class) :
                        new Intent(getActivity(), MyAppWallActivity.class);
                break;
            case R.id.option_setting:
                // Settings is the only option that opens without a login check.
                intent = new Intent(getActivity(), SettingActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = new ProfilePresenter();
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView, so pending fetches stop delivering into views that
        // are being torn down.
        disposables.clear();
        super.onDestroyView();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotificationStateEvent event) {
        updateNotificationIcon();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProfileUpdatedEvent event) {
        //用户昵称和头像同步、请求未读消息并判断是否显示小红点
        showUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UnauthorizedEvent event) {
        // The login screen and session-timeout toast appear only if a user was logged in and the
        // event says unauthorized, and this check runs before repository.logout(). The logged-out
        // look and logout happen for every UnauthorizedEvent.
        if (repository.isLoggedIn() && event.unauthorized) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            Toast.makeText(getActivity(), R.string.profile_session_timeout, Toast.LENGTH_SHORT).show();
        }
        showLoggedOutState();
        repository.logout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringPair stringPair) {
        // first holds the nickname and second the avatar URL; an empty value leaves the current
        // one shown.
        if (!TextUtils.isEmpty(stringPair.second)) {
            Picasso.with(getActivity())
                    .load(stringPair.second)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.default_avatar)
                    .into(avatarIv);
        }
        if (!TextUtils.isEmpty(stringPair.first)) {
            usernameTv.setText(stringPair.first);
        }
    }

    private void showUserInfo() {
        UserProfile profile = repository.getUserProfile();

        Picasso.with(getActivity())
                .load(profile.getAvatarLlink())
                .fit()
                .centerCrop()
                .placeholder(R.drawable.default_avatar)
                .into(avatarIv);
        usernameTv.setText(profile.getNickname());
        // The liked count shows 0 until fetchAcquiredVoteCount returns. On error it stays 0.
        likedTv.setText(getResources().getString(R.string.like_count, 0));
        redHeartIv.setVisibility(View.VISIBLE);

        // Any returned notification counts as unread: three items store true and show the dotted
        // icon, while an empty list stores false. Errors leave both the stored flag and the icon
        // unchanged.
        disposables.add(repository.fetchNotifications()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<ListResponse<Notification>>) result -> {
                    AppPreferences.getInstance().put("has_unread_notification", result.getData().size() > 0);
                    updateNotificationIcon();
                }, (Consumer<Throwable>) throwable -> {
                }));

        disposables.add(repository.fetchAcquiredVoteCount()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Integer>) count -> {
                    likedTv.setText(getResources().getString(R.string.like_count, count));
                }, (Consumer<Throwable>) throwable -> {
                }));
    }

    private void updateNotificationIcon() {
        // Defaults to false when the key was never written, which gives the plain icon.
        boolean hasUnreadNotice = AppPreferences.getInstance().get("has_unread_notification", false);
        notificationIv.setImageResource(hasUnreadNotice ? R.drawable.ic_profile_notifications_with_dot
                : R.drawable.ic_profile_notifications);
    }

    private void showLoggedOutState() {

        // Cancelling the pending avatar load stops a late Picasso result from replacing the
        // logged-out avatar set next.
        Picasso.with(getActivity())
                .cancelRequest(avatarIv);
        avatarIv.setImageResource(R.drawable.ic_profile_avatar);
        usernameTv.setText(R.string.profile_need_login);
        likedTv.setText(R.string.profile_login_tip);
        // The heart beside the liked text stays hidden until showUserInfo makes it visible again.
        redHeartIv.setVisibility(View.GONE);
    }
}
