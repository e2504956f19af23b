package com.renmerel.appso.glide;

import com.b.a.e_2;
import com.b.a.g.d_2;
import com.b.a.k;
import com.b.a.l;
import com.b.a.m;

/**
 * This uses the same pattern as AppRequestOptions. Base-type overrides delegate to typed methods,
 * which call super. Calling this from those methods would recurse.
 */
public class AppTypeRequestBuilder<TranscodeType> extends k<TranscodeType> {

	/**
	 * Package-private, so builders are created only inside this package, for example by
	 * AppRequestManager.asType.
	 */
	AppTypeRequestBuilder(e_2 glide, l requestManager,
			Class<TranscodeType> transcodeClass) {
		super(glide, requestManager, transcodeClass);
	}

	@Override
	public k a(d_2 options) {
		return applyOptions(options);
	}

	@Override
	public k a(m transitionOptions) {
		return transition(transitionOptions);
	}

	@Override
	public k a(Object model) {
		return loadObject(model);
	}

	@Override
	public k a(String string) {
		return loadString(string);
	}

	@Override
	public k b() {
		return copy();
	}

	public AppTypeRequestBuilder<TranscodeType> applyOptions(d_2 options) {
		return (AppTypeRequestBuilder<TranscodeType>) super.a(options);
	}

	public AppTypeRequestBuilder<TranscodeType> transition(m<?, ? super TranscodeType> transitionOptions) {
		return (AppTypeRequestBuilder<TranscodeType>) super.a(transitionOptions);
	}

	public AppTypeRequestBuilder<TranscodeType> loadObject(Object model) {
		return (AppTypeRequestBuilder<TranscodeType>) super.a(model);
	}

	public AppTypeRequestBuilder<TranscodeType> loadString(String string) {
		return (AppTypeRequestBuilder<TranscodeType>) super.a(string);

	}

	public AppTypeRequestBuilder<TranscodeType> copy() {
		return (AppTypeRequestBuilder<TranscodeType>)super.b();
	}

	/**
	 * This does not use Object.clone. It returns whatever copy() yields.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}
}
