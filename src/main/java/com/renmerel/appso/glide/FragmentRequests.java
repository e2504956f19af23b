/*
 * Returns Glide's request manager for a fragment, cast to AppRequestManager; any other manager
 * type throws ClassCastException.
 */
package com.renmerel.appso.glide;

import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;

public final class FragmentRequests {

    public static AppRequestManager getRequestManager(Fragment fragment) {
        return (AppRequestManager) Glide.with(fragment);
    }
}
