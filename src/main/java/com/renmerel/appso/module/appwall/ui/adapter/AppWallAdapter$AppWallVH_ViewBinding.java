/*
 * Binds each view field of an AppWallAdapter.AppWallVH to its view in the item layout when
 * constructed, and sets those fields back to null on unbind. Construction must come first. Unbind
 * works once: a second call finds the target already null and throws.
 */
package com.renmerel.appso.module.appwall.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class AppWallAdapter$AppWallVH_ViewBinding implements Unbinder {
    private AppWallAdapter.AppWallVH target;

    /**
     * Each lookup throws an exception naming the field if the id is missing or the view has the
     * wrong type. A layout without one of these ids therefore fails here, when the holder is
     * built, rather than later during binding.
     */
    public AppWallAdapter$AppWallVH_ViewBinding(AppWallAdapter.AppWallVH target, View source) {
        this.target = target;
        target.contentTv = Utils.findRequiredViewAsType(source, R.id.app_wall_content_tv, "field 'contentTv'", TextView.class);
        target.likeCountTv = Utils.findRequiredViewAsType(source, R.id.like_count_tv, "field 'likeCountTv'", TextView.class);
        target.avatarIv = Utils.findRequiredViewAsType(source, R.id.user_avatar_iv, "field 'avatarIv'", ImageView.class);
        target.metaTv = Utils.findRequiredViewAsType(source, R.id.app_wall_meta_tv, "field 'metaTv'", TextView.class);
        target.likeIndicatorIv = Utils.findRequiredViewAsType(source, R.id.like_indicator_iv, "field 'likeIndicatorIv'", ImageView.class);
        target.latestTv = Utils.findRequiredViewAsType(source, R.id.latest_tv, "field 'latestTv'", TextView.class);
        target.meIv = Utils.findRequiredViewAsType(source, R.id.avatar_icon_iv, "field 'meIv'", ImageView.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local before the field is cleared, so the field marks this
        // binding as finished while the holder's views can still be cleared through the local.
        AppWallAdapter.AppWallVH target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.contentTv = null;
        target.likeCountTv = null;
        target.avatarIv = null;
        target.metaTv = null;
        target.likeIndicatorIv = null;
        target.latestTv = null;
        target.meIv = null;
    }
}
