/*
 * Connects SettingActivity's view fields and click handlers to a given root view, and undoes that
 * in unbind. The constructor looks up each required id, casting where the field has a narrower
 * type. It gives five rows (logout, notification settings, clear cache, suggestion, share) a
 * DebouncingOnClickListener that forwards to SettingActivity.onClick. Those rows are kept in
 * fields so unbind can detach their listeners; unbind also nulls the activity's fields and then
 * lets the base binding clear its own.
 */
package com.renmerel.appso.module.setting.ui.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseToolbarActivity_ViewBinding;

public class SettingActivity_ViewBinding extends BaseToolbarActivity_ViewBinding {
    /**
     * Null after unbind; a second unbind sees that and throws.
     */
    private SettingActivity target;

    private View viewNotificationSetting;
    private View viewLogout;
    private View viewClearCache;
    private View viewSuggestion;
    private View viewShareAppso;

    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        // The base binding runs first, so its bindings exist before this class adds its own.
        super(target, source);

        this.target = target;

        View view;
        target.toolbarTitleTv = Utils.findRequiredViewAsType(source, R.id.toolbar_title_tv, "field 'toolbarTitleTv'", TextView.class);
        target.clearCacheTv = Utils.findRequiredViewAsType(source, R.id.clear_cache_subtitle_tv, "field 'clearCacheTv'", TextView.class);
        target.versionTv = Utils.findRequiredViewAsType(source, R.id.version_tv, "field 'versionTv'", TextView.class);
        // logout is both a field and a click target, so it is found once, cast to RelativeLayout
        // and given the listener.
        view = Utils.findRequiredView(source, R.id.logout, "field 'logout' and method 'onClick'");
        target.logout = Utils.castView(view, R.id.logout, "field 'logout'", RelativeLayout.class);
        viewLogout = view;
        // The debouncing wrapper drops repeat taps that arrive in quick succession, so a double
        // tap does not run onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.mGreenifySw = Utils.findRequiredViewAsType(source, R.id.greenify_sw, "field 'mGreenifySw'", SwitchCompat.class);
        target.mGreenifyOption = Utils.findRequiredView(source, R.id.greenify_ll, "field 'mGreenifyOption'");
        target.mSettingContent = Utils.findRequiredView(source, R.id.setting_content, "field 'mSettingContent'");

        // These rows have only a click handler and no field in the activity, so only the View is
        // kept, for unbind.
        view = Utils.findRequiredView(source, R.id.notification_setting, "method 'onClick'");
        viewNotificationSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        view = Utils.findRequiredView(source, R.id.clear_cache, "method 'onClick'");
        viewClearCache = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        view = Utils.findRequiredView(source, R.id.suggestion, "method 'onClick'");
        viewSuggestion = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        view = Utils.findRequiredView(source, R.id.share_appso, "method 'onClick'");
        viewShareAppso = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        // Guards against unbinding twice, which would otherwise reach listener views that are
        // already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.toolbarTitleTv = null;
            target.clearCacheTv = null;
            target.versionTv = null;
            target.logout = null;
            target.mGreenifySw = null;
            target.mGreenifyOption = null;
            target.mSettingContent = null;
            // Each listener is removed before its reference is dropped, so the views stop calling
            // into the activity.
            viewLogout.setOnClickListener(null);
            viewLogout = null;
            viewNotificationSetting.setOnClickListener(null);
            viewNotificationSetting = null;
            viewClearCache.setOnClickListener(null);
            viewClearCache = null;
            viewSuggestion.setOnClickListener(null);
            viewSuggestion = null;
            viewShareAppso.setOnClickListener(null);
            viewShareAppso = null;

            // The base binding is cleared last, after this class has released its own fields.
            super.unbind();
        }
    }
}
