package com.renmerel.appso.glide;

import android.graphics.Bitmap;

import com.b.a.c.b.h;
import com.b.a.c.d.a.i;
import com.b.a.c.m;
import com.b.a.g.d_2;
import com.b.a.i_2;

/**
 * <p>
 * 应用定制的图片加载选项，各方法均返回本类型
 * </p>
 */
public final class AppRequestOptions extends d_2 {

    /**
     * Each setter calls the superclass method through super. The overrides below route back to
     * these setters, so calling through this here would recurse without end.
     */
    public AppRequestOptions setSizeMultiplier(float sizeMultiplier) {
        // The cast holds only if the superclass call returns an AppRequestOptions. Otherwise it
        // throws ClassCastException.
        return (AppRequestOptions) super.a(sizeMultiplier);
    }

    public AppRequestOptions setOverrideSize(int width, int height) {
        return (AppRequestOptions) super.a(width, height);
    }

    public AppRequestOptions setDownsample(i downsampleStrategy) {
        return (AppRequestOptions) super.a(downsampleStrategy);
    }

    /**
     * Option and value share T, so mismatched pairs fail at compile time.
     */
    public <T> AppRequestOptions setOption(com.b.a.c.i<T> option, T value) {
        return (AppRequestOptions) super.a(option, value);
    }

    public AppRequestOptions applyRequestOptions(d_2 options) {
        return (AppRequestOptions) super.a(options);
    }

    public AppRequestOptions setPriority(i_2 priority) {
        return (AppRequestOptions) super.a(priority);
    }

    public <T> AppRequestOptions setTransformation(Class<T> resourceClass,
                                                   m<T> transformation) {
        return (AppRequestOptions) super.a(resourceClass, transformation);
    }

    public AppRequestOptions setUseAnimation(boolean useAnimation) {
        return (AppRequestOptions) super.a(useAnimation);
    }

    public AppRequestOptions setDiskCacheStrategy(h strategy) {
        return (AppRequestOptions) super.b(strategy);
    }

    public AppRequestOptions setDecodeFormat(com.b.a.c.h decodeFormat) {
        return (AppRequestOptions) super.b(decodeFormat);
    }

    public AppRequestOptions setBitmapTransformation(m<Bitmap> transformation) {
        return (AppRequestOptions) super.a(transformation);
    }

    public AppRequestOptions setResourceClass(Class<?> resourceClass) {
        return (AppRequestOptions) super.b(resourceClass);
    }

    public AppRequestOptions addBitmapTransformation(m<Bitmap> transformation) {
        return (AppRequestOptions) super.b(transformation);
    }

    public AppRequestOptions copyOptions() {
        return (AppRequestOptions) super.a();
    }

    public AppRequestOptions copyOptionsB() {
        return (AppRequestOptions) super.b();
    }

    public AppRequestOptions copyOptionsC() {
        return (AppRequestOptions) super.c();
    }

    public AppRequestOptions copyOptionsD() {
        return (AppRequestOptions) super.d();
    }

    public AppRequestOptions copyOptionsE() {
        return (AppRequestOptions) super.e();
    }

    public AppRequestOptions copyOptionsF() {
        return (AppRequestOptions) super.f();
    }

    /**
     * These overrides send calls made through the base type to the setters above. Chained calls
     * therefore keep the AppRequestOptions type for code that only holds the base type.
     */
    @Override
    public d_2 a() {
        return copyOptions();
    }

    @Override
    public d_2 a(float sizeMultiplier) {
        return setSizeMultiplier(sizeMultiplier);
    }

    @Override
    public d_2 a(int width, int height) {
        return setOverrideSize(width, height);
    }

    @Override
    public d_2 a(i downsampleStrategy) {
        return setDownsample(downsampleStrategy);
    }

    @Override
    public d_2 a(com.b.a.c.i option, Object value) {
        // The raw-typed override passes its value on unchecked, so a value of the wrong type is
        // not caught at compile time.
        return setOption(option, value);
    }

    @Override
    public d_2 a(m transformation) {
        return setBitmapTransformation(transformation);
    }

    @Override
    public d_2 a(d_2 options) {
        return applyRequestOptions(options);
    }

    @Override
    public d_2 a(i_2 priority) {
        return setPriority(priority);
    }

    @Override
    public d_2 a(Class resourceClass, m transformation) {
        return setTransformation(resourceClass, transformation);
    }

    @Override
    public d_2 a(boolean useAnimation) {
        return setUseAnimation(useAnimation);
    }

    @Override
    public d_2 b() {
        return copyOptionsB();
    }

    @Override
    public d_2 b(h strategy) {
        return setDiskCacheStrategy(strategy);
    }

    @Override
    public d_2 b(com.b.a.c.h decodeFormat) {
        return setDecodeFormat(decodeFormat);
    }

    @Override
    public d_2 b(m transformation) {
        return addBitmapTransformation(transformation);
    }

    @Override
    public d_2 b(Class resourceClass) {
        return setResourceClass(resourceClass);
    }

    @Override
    public d_2 c() {
        return copyOptionsC();
    }

    /**
     * This takes the same path as a(), not Object.clone. Any result is an AppRequestOptions or a
     * ClassCastException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyOptions();
    }

    @Override
    public d_2 d() {
        return copyOptionsD();
    }

    @Override
    public d_2 e() {
        return copyOptionsE();
    }

    @Override
    public d_2 f() {
        return copyOptionsF();
    }
}
