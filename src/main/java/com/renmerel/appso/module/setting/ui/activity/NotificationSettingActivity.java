/*
 * Screen with three switches, one per notification channel, where a checked switch means the
 * channel is not muted. initData must create the settings service before initView reads each
 * channel's stored flag. Each toggle sends the matching mute request on the io scheduler. On
 * failure the switch is put back on the main thread and a toast is shown.
 */
package com.renmerel.appso.module.setting.ui.activity;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseToolbarActivity;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.module.setting.api.SettingService;
import com.renmerel.appso.module.setting.api.impl.SettingServiceImpl;

public class NotificationSettingActivity extends BaseToolbarActivity
        implements SwitchCompat.OnCheckedChangeListener {

    /**
     * Created in initData and used by initView and every toggle.
     */
    SettingService settingService;
    @BindView(R.id.appwall_voted)
    SwitchCompat appWallVoted;
    @BindView(R.id.appwall_comment)
    SwitchCompat appWallComment;
    @BindView(R.id.comment_replied)
    SwitchCompat commentReplied;

    private final String TAG = NotificationSettingActivity.class.getSimpleName();

    @Override
    protected int getTitleRes() {
        return R.string.notification_setting_title;
    }

    @Override
    protected void initData() {
        settingService = new SettingServiceImpl(this);
    }

    @Override
    protected void initView() {
        super.initView();
        // 不屏蔽即选中
        appWallVoted.setChecked(!settingService.isChannelMuted("channel_app_wall_voted"));
        appWallComment.setChecked(!settingService.isChannelMuted("channel_shared_app_comment"));
        commentReplied.setChecked(!settingService.isChannelMuted("channel_comment_replied"));
        // Listeners are attached after the initial setChecked calls so loading the stored state
        // does not send requests.
        appWallVoted.setOnCheckedChangeListener(this);
        appWallComment.setOnCheckedChangeListener(this);
        commentReplied.setOnCheckedChangeListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_setting;
    }

    @Override
    @SuppressWarnings("all")
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps the switch id to its channel name; an unmatched id leaves null, which checkChannel
        // rejects and the error path reverts.
        String channel = null;
        switch (buttonView.getId()) {
            case R.id.appwall_voted:
                channel = "channel_app_wall_voted";
                break;
            case R.id.appwall_comment:
                channel = "channel_shared_app_comment";
                break;
            case R.id.comment_replied:
                channel = "channel_comment_replied";
                break;
        }
        String finalChannel = channel;
        // The request emits no items, only completion or an error, so the empty item consumer and
        // the empty completion action do nothing on success.
        Observable.create((ObservableOnSubscribe<Object>) e -> {
            try {
                // Checked means notifications are on, so the mute flag is the inverse: turning a
                // switch off sends muted = true.
                settingService.setChannelMuted(finalChannel, !isChecked);
                e.onComplete();
            } catch (Exception ex) {
                e.onError(ex);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), (Consumer<Throwable>) error -> {
                    AppLog.logError(TAG, error.getMessage(), error);
                    // Put the switch back to its previous position without sending another request.
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(NotificationSettingActivity.this);
                    Toast.makeText(NotificationSettingActivity.this, R.string.notification_setting_operation_fail, Toast.LENGTH_SHORT).show();
                }, io.reactivex.internal.functions.Functions.EMPTY_ACTION);
    }

    /**
     * Clicks on the rows arrive through the generated binding and are passed to the base activity
     * unchanged.
     */
    @OnClick
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
