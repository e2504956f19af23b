/*
 * Lets the user mute or unmute three push notification channels with switches. Each switch's
 * checked state is the inverse of a muted flag kept in PushSettings. Toggling one calls
 * updateChannel with a channel key and the new mute flag. updateChannel maps the key to one or two
 * server channel names, sends a mute request through AppSoService, and records the flag in
 * PushSettings only after the request succeeds. initViews reads pushSettings, so it depends on
 * initData having already set it.
 */
package com.renmerel.appso.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.network.ApiCallback;
import com.renmerel.appso.network.AppSoService;
import com.renmerel.appso.network.ServiceFactory;
import com.renmerel.appso.util.PushSettings;
import com.renmerel.appso.model.NotificationMuteRequestBody;

import java.util.ArrayList;
import java.util.List;

public class PushSwitchActivity extends BaseActivity {

    private SwitchCompat votedSwitch;
    private SwitchCompat commentSwitch;
    private SwitchCompat appCommentSwitch;

    private PushSettings pushSettings;
    private AppSoService appsoService;

    /**
     * Builds a request with one Channel entry per given name, all sharing the same mute flag; for
     * example (true, a, b) gives two entries, both muted.
     */
    private NotificationMuteRequestBody buildMuteBody(boolean mute, String... channels) {
        NotificationMuteRequestBody requestBody = new NotificationMuteRequestBody();
        List<NotificationMuteRequestBody.Channel> inhibitors = new ArrayList<>();
        for (String channel : channels) {
            inhibitors.add(new NotificationMuteRequestBody.Channel(channel, mute));
        }
        requestBody.setInhibitors(inhibitors);
        return requestBody;
    }

    /**
     * Despite its name, enabled carries the mute flag: the switch listeners pass the negated
     * checked state, and the value is sent as mute and stored as muted. For example, unchecking
     * the comment switch calls this with (channel_comment_replied, true), which sends two muted
     * entries and, on success, stores that channel as muted.
     */
    private void updateChannel(final String channel, final boolean enabled) {
        NotificationMuteRequestBody requestBody = null;

        switch (channel) {
            case "channel_app_wall_voted":
                requestBody = buildMuteBody(enabled, "appso_appwall_voted_android");
                break;
            case "channel_comment_replied":
                requestBody = buildMuteBody(
                        enabled,
                        "appso_appwall_collection_comment_replied_android",
                        "appso_article_comment_replied_android"
                );
                break;
            case "channel_shared_app_comment":
                requestBody = buildMuteBody(enabled, "appso_appwall_collection_comment_android");
                break;
        }

        // A key that matches no case leaves the body null, so no request is sent and nothing is
        // stored.
        if (requestBody == null) {
            return;
        }

        appsoService.muteNotifications(requestBody).enqueue(new ApiCallback<Void>(PushSwitchActivity.this, true) {
            @Override
            public void onSuccess(Void response) {
                super.onSuccess(response);
                // Stored only on success; if the request fails, PushSettings keeps its old value.
                pushSettings.setMuted(channel, enabled);
            }
        });
    }

    private void syncSwitches() {
        votedSwitch.setChecked(!pushSettings.isVotedMuted());
        commentSwitch.setChecked(!pushSettings.isCommentRepliedMuted());
        appCommentSwitch.setChecked(!pushSettings.isSharedAppCommentMuted());
    }

    @Override
    protected void initData() {
        super.initData();
        pushSettings = PushSettings.getInstance();
        // appsoService is used by updateChannel, which runs only from the switch listeners
        // attached in initViews.
        appsoService = ServiceFactory.create(AppSoService.class);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_push_switch);
        findViewById(R.id.back_ll).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }
        );

        ((TextView) findViewById(R.id.title_tv)).setText(R.string.push_switch_title);

        votedSwitch = (SwitchCompat) findViewById(R.id.push_channel_voted_switch);
        commentSwitch = (SwitchCompat) findViewById(R.id.push_channel_comment_replied_switch);
        appCommentSwitch = (SwitchCompat) findViewById(R.id.push_channel_app_commented_switch);
        // Switch states are set before the listeners are attached, so this initial sync does not
        // trigger any mute requests.
        syncSwitches();

        // A checked switch means the channel is not muted.
        votedSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        updateChannel("channel_app_wall_voted", !b);
                    }
                }
        );

        commentSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        updateChannel("channel_comment_replied", !b);
                    }
                }
        );

        appCommentSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        updateChannel("channel_shared_app_comment", !b);
                    }
                }
        );
    }
}
