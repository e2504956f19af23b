/*
 * Glide request manager that builds every request through AppTypeRequestBuilder and stores its
 * options as AppRequestOptions. as() forwards to asType(), so typed builders share one
 * construction path. asBitmap casts the superclass result to the app builder type, so it depends
 * on that result being built by the overridden as(). asFile adds the cache settings from
 * GlideUtils.preloadFile before returning the builder.
 */
package com.renmerel.appso.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

public class AppRequestManager extends RequestManager {

	public AppRequestManager(Glide glide, Lifecycle lifecycle,
			RequestManagerTreeNode treeNode) {
		super(glide, lifecycle, treeNode);
	}

	@Override
	public RequestBuilder as(Class resourceClass) {
		return asType(resourceClass);
	}

	public <ResourceType> AppTypeRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
		return new AppTypeRequestBuilder<>(glide, this, resourceClass);
	}

	@Override
	protected void setRequestOptions(RequestOptions options) {
		// Plain options are merged into a fresh AppRequestOptions, so the superclass always
		// receives the app subtype.
		if (!(options instanceof AppRequestOptions)) {
			options = new AppRequestOptions().applyRequestOptions(options);
		}
		super.setRequestOptions(options);
	}

	@Override
	public AppTypeRequestBuilder<Bitmap> asBitmap() {
		return (AppTypeRequestBuilder<Bitmap>) super.asBitmap();
	}

	public AppTypeRequestBuilder<File> asFile() {
		AppTypeRequestBuilder<File> builder = asType(File.class);

		GlideUtils.preloadFile(builder);
		return builder;
	}
}
