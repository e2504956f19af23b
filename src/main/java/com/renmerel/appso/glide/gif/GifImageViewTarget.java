/*
 * Glide view target that receives a downloaded file, decodes it as an animated GIF drawable and
 * shows it in the ImageView. A missing or unreadable file is ignored. A decode failure is logged
 * and leaves the view as it was.
 */
package com.renmerel.appso.glide.gif;

import android.widget.ImageView;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renmerel.appso.log.AppLog;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 加载gif
 */
public class GifImageViewTarget extends ViewTarget<ImageView, File> {

	private boolean autoPlay = false;

	/**
	 * A null autoPlay throws NullPointerException when it is unboxed into the field.
	 */
	public GifImageViewTarget(ImageView view, Boolean autoPlay) {
		super(view);
		this.autoPlay = autoPlay;
	}

	@Override
	public void onResourceReady(File resource, Transition<? super File> transition) {
		if (resource != null && resource.isFile() && resource.canRead()) {
			try {
				GifDrawable drawable = new GifDrawable(resource);
				// With autoPlay off, the animation is paused before display; drawables that cannot
				// pause are shown playing.
				if (!autoPlay && drawable.canPause()) {
					drawable.pause();
				}
				this.view.setImageDrawable(drawable);
			} catch (Exception e) {
				AppLog.logError("appso.glide", e.getMessage(), e);
				return;
			}
		}
	}
}
