package com.renmerel.appso.glide;

import android.graphics.Bitmap;

import com.b.a.d.h;
import com.b.a.d.m;
import com.b.a.e_2;
import com.b.a.g.d_2;
import com.b.a.k;
import com.b.a.l;

import java.io.File;

public class AppRequestManager extends l {

	public AppRequestManager(e_2 glide, h lifecycle,
			m treeNode) {
		super(glide, lifecycle, treeNode);
	}

	@Override
	public k a(Class resourceClass) {
		return asType(resourceClass);
	}

	public <ResourceType> AppTypeRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
		return new AppTypeRequestBuilder<>(a, this, resourceClass);
	}

	/**
	 * Options that are not already AppRequestOptions are applied onto a new AppRequestOptions, so
	 * the superclass only ever receives this subtype.
	 */
	@Override
	protected void a(d_2 options) {
		if (!(options instanceof AppRequestOptions)) {
			options = new AppRequestOptions().applyRequestOptions(options);
		}
		super.a(options);
	}

	@Override
	public k g() {
		return asBitmap();
	}

	public AppTypeRequestBuilder<Bitmap> asBitmap() {
		return (AppTypeRequestBuilder<Bitmap>) super.g();
	}

	/**
	 * Every builder returned here already carries the GlideUtils options.
	 */
	public AppTypeRequestBuilder<File> asFile() {
		AppTypeRequestBuilder<File> builder = asType(File.class);

		GlideUtils.preloadFile(builder);
		return builder;
	}
}
