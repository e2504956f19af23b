/*
 * Glide request builder whose load, apply, transition and clone calls return the app builder type.
 * Overrides forward to named methods that call the superclass explicitly and cast the result, so
 * dispatch never loops back into the overrides.
 */
package com.renmerel.appso.glide;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;

public class AppTypeRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

	/**
	 * Package-private; AppRequestManager.asType creates the instances.
	 */
	AppTypeRequestBuilder(Glide glide, RequestManager requestManager,
			Class<TranscodeType> transcodeClass) {
		super(glide, requestManager, transcodeClass);
	}

	@Override
	public RequestBuilder apply(RequestOptions options) {
		return applyOptions(options);
	}

	@Override
	public RequestBuilder load(Object model) {
		return loadObject(model);
	}

	@Override
	public RequestBuilder load(String string) {
		return loadString(string);
	}

	@Override
	public RequestBuilder clone() {
		return copy();
	}

	public AppTypeRequestBuilder<TranscodeType> applyOptions(RequestOptions options) {
		return (AppTypeRequestBuilder<TranscodeType>) super.apply(options);
	}

	public AppTypeRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
		return (AppTypeRequestBuilder<TranscodeType>) super.transition(transitionOptions);
	}

	public AppTypeRequestBuilder<TranscodeType> loadObject(Object model) {
		return (AppTypeRequestBuilder<TranscodeType>) super.load(model);
	}

	/**
	 * The string overload goes to the superclass string load rather than to loadObject, so the
	 * overload the caller chose is kept.
	 */
	public AppTypeRequestBuilder<TranscodeType> loadString(String string) {
		return (AppTypeRequestBuilder<TranscodeType>) super.load(string);

	}

	/**
	 * Copies through the superclass clone; the clone() override routes here.
	 */
	public AppTypeRequestBuilder<TranscodeType> copy() {
		return (AppTypeRequestBuilder<TranscodeType>)super.clone();
	}
}
