/*
 * Glide request options whose fluent calls keep returning the app subtype. Each named setter calls
 * the matching superclass method explicitly and casts its result. Each overridden superclass
 * method forwards to that setter, so a call made through either name ends in the same superclass
 * code. Callers holding a plain RequestOptions reference still reach these overrides through
 * virtual dispatch.
 */
package com.renmerel.appso.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;

/**
 * <p>
 * 应用定制的图片加载选项，各方法均返回本类型
 * </p>
 */
public final class AppRequestOptions extends RequestOptions {

    /**
     * Every setter calls super rather than this, because the overridden method would send the call
     * back to this setter and recurse until the stack overflows. The cast assumes the superclass
     * returns this instance or a copy of it, and a copy keeps the runtime type.
     */
    public AppRequestOptions setSizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public AppRequestOptions setOverrideSize(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    public AppRequestOptions setDownsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    public <T> AppRequestOptions setOption(com.bumptech.glide.load.Option<T> option, T value) {
        return (AppRequestOptions) super.set(option, value);
    }

    /**
     * Merges the given options into this instance; AppRequestManager.setRequestOptions uses it to
     * convert plain options.
     */
    public AppRequestOptions applyRequestOptions(RequestOptions options) {
        return (AppRequestOptions) super.apply(options);
    }

    public AppRequestOptions setPriority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    public <T> AppRequestOptions setTransformation(Class<T> resourceClass,
                                                   Transformation<T> transformation) {
        return (AppRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    /**
     * The flag goes to skipMemoryCache unchanged, so passing true makes requests bypass the memory
     * cache.
     */
    public AppRequestOptions setUseAnimation(boolean useAnimation) {
        return (AppRequestOptions) super.skipMemoryCache(useAnimation);
    }

    public AppRequestOptions setDiskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    public AppRequestOptions setDecodeFormat(com.bumptech.glide.load.DecodeFormat decodeFormat) {
        return (AppRequestOptions) super.format(decodeFormat);
    }

    public AppRequestOptions setBitmapTransformation(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    /**
     * Records the resource class to decode through the superclass decode call.
     */
    public AppRequestOptions setResourceClass(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    public AppRequestOptions addBitmapTransformation(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.optionalTransform(transformation);
    }

    /**
     * Delegates to the superclass clone, and the clone() override below routes here, so both names
     * yield the same copy.
     */
    public AppRequestOptions copyOptions() {
        return (AppRequestOptions) super.clone();
    }

    /**
     * B, C and D apply the optional center-crop, fit-center and center-inside transformations
     * through the superclass; none of them calls copyOptions.
     */
    public AppRequestOptions copyOptionsB() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    public AppRequestOptions copyOptionsC() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    public AppRequestOptions copyOptionsD() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    /**
     * E locks these options through the superclass lock, and F turns on auto-cloning through
     * autoClone.
     */
    public AppRequestOptions copyOptionsE() {
        return (AppRequestOptions) super.lock();
    }

    public AppRequestOptions copyOptionsF() {
        return (AppRequestOptions) super.autoClone();
    }

    /**
     * The overrides from here on forward to their named setters, and each setter makes the one
     * superclass call.
     */
    @Override
    public RequestOptions clone() {
        return copyOptions();
    }

    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return setSizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions override(int width, int height) {
        return setOverrideSize(width, height);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return setDownsample(downsampleStrategy);
    }

    /**
     * Raw types let this override match the superclass signature, so a value of the wrong type
     * reaches setOption without a compile-time check.
     */
    @Override
    public RequestOptions set(com.bumptech.glide.load.Option option, Object value) {
        return setOption(option, value);
    }

    /**
     * The raw Transformation is passed on as a bitmap transformation without a type check.
     */
    @Override
    public RequestOptions transform(Transformation transformation) {
        return setBitmapTransformation(transformation);
    }

    @Override
    public RequestOptions apply(RequestOptions options) {
        return applyRequestOptions(options);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return setPriority(priority);
    }

    @Override
    public RequestOptions optionalTransform(Class resourceClass, Transformation transformation) {
        return setTransformation(resourceClass, transformation);
    }

    /**
     * The parameter named useAnimation is the skip-memory-cache flag, forwarded as is.
     */
    @Override
    public RequestOptions skipMemoryCache(boolean useAnimation) {
        return setUseAnimation(useAnimation);
    }

    @Override
    public RequestOptions optionalCenterCrop() {
        return copyOptionsB();
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return setDiskCacheStrategy(strategy);
    }

    @Override
    public RequestOptions format(com.bumptech.glide.load.DecodeFormat decodeFormat) {
        return setDecodeFormat(decodeFormat);
    }

    @Override
    public RequestOptions optionalTransform(Transformation transformation) {
        return addBitmapTransformation(transformation);
    }

    @Override
    public RequestOptions decode(Class resourceClass) {
        return setResourceClass(resourceClass);
    }

    @Override
    public RequestOptions optionalFitCenter() {
        return copyOptionsC();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return copyOptionsD();
    }

    @Override
    public RequestOptions lock() {
        return copyOptionsE();
    }

    @Override
    public RequestOptions autoClone() {
        return copyOptionsF();
    }
}
