/*
 * Looks up the fragment's image view for ButterKnife in the constructor and clears it in unbind; a
 * second unbind throws IllegalStateException.
 */
package com.renmerel.appso.widget.imageviewer.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class GifFragment_ViewBinding implements Unbinder {
    private GifFragment target;

    public GifFragment_ViewBinding(GifFragment target, View view) {
        this.target = target;

        target.mImageView = Utils.findRequiredViewAsType(view, R.id.image_view, "field 'mImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        GifFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageView = null;
    }
}
