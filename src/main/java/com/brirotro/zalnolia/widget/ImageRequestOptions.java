package com.brirotro.zalnolia.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

import w3.k_2;

/**
 * Overrides narrow the return type so that chained calls keep the ImageRequestOptions type. Each
 * cast holds only if the superclass call returns an ImageRequestOptions, such as this instance or
 * a copy of it. Without the casts, the chain would fall back to plain RequestOptions after the
 * first call.
 */
public final class ImageRequestOptions extends RequestOptions {

    @Override
    public final ImageRequestOptions clone() {
        // Object cloning keeps the runtime class, so the copy is still an ImageRequestOptions.
        return ((ImageRequestOptions) super.clone());
    }

    @Override
    public final ImageRequestOptions decode(Class<?> aClass) {
        return ((ImageRequestOptions) super.decode(aClass));
    }

    @Override
    public final ImageRequestOptions k() {
        return ((ImageRequestOptions) super.k());
    }

    @Override
    public final ImageRequestOptions l(o3.i_2 strategy) {
        return ((ImageRequestOptions) super.l(strategy));
    }

    @Override
    public final ImageRequestOptions n(k_2 strategy) {
        return ((ImageRequestOptions) super.n(strategy));
    }

    @Override
    public final ImageRequestOptions p(int value) {
        return ((ImageRequestOptions) super.p(value));
    }

    @Override
    public final ImageRequestOptions q() {
        return ((ImageRequestOptions) super.q());
    }

    @Override
    public final ImageRequestOptions s(l3.b_2 value) {
        return ((ImageRequestOptions) super.s(value));
    }

    @Override
    public final ImageRequestOptions Z() {
        return ((ImageRequestOptions) super.Z());
    }

    @Override
    public final ImageRequestOptions a0() {
        return ((ImageRequestOptions) super.a0());
    }

    @Override
    public final ImageRequestOptions b0() {
        return ((ImageRequestOptions) super.b0());
    }

    @Override
    public final ImageRequestOptions c0() {
        return ((ImageRequestOptions) super.c0());
    }

    @Override
    public final ImageRequestOptions override(int width, int height) {
        return ((ImageRequestOptions) super.override(width, height));
    }

    @Override
    public final ImageRequestOptions g0(int value) {
        return ((ImageRequestOptions) super.g0(value));
    }

    @Override
    public final ImageRequestOptions h0(Drawable drawable) {
        return ((ImageRequestOptions) super.h0(drawable));
    }

    @Override
    public final ImageRequestOptions priority(Priority priority) {
        return ((ImageRequestOptions) super.priority(priority));
    }

    @Override
    public final <Y> ImageRequestOptions set(Option<Y> option, Y y) {
        return ((ImageRequestOptions) super.set(option, y));
    }

    @Override
    public final ImageRequestOptions n0(l3.f_2 value) {
        return ((ImageRequestOptions) super.n0(value));
    }

    @Override
    public final ImageRequestOptions sizeMultiplier(float v) {
        return ((ImageRequestOptions) super.sizeMultiplier(v));
    }

    @Override
    public final ImageRequestOptions q0(boolean b) {
        return ((ImageRequestOptions) super.q0(b));
    }

    @Override
    public final ImageRequestOptions s0(Transformation<Bitmap> transformation) {
        return ((ImageRequestOptions) super.s0(transformation));
    }

    @Override
    public final ImageRequestOptions v0(boolean b) {
        return ((ImageRequestOptions) super.v0(b));
    }

    @Override
    public final ImageRequestOptions apply(RequestOptions baseRequestOptions) {
        // Settings from the given options are merged into this chain. Passing a plain
        // RequestOptions still returns this subclass type.
        return ((ImageRequestOptions) super.apply(baseRequestOptions));
    }

    @Override
    public final ImageRequestOptions c() {
        return ((ImageRequestOptions) super.c());
    }

    @Override
    public final ImageRequestOptions f() {
        return ((ImageRequestOptions) super.f());
    }

    /**
     * This is not an override. It exposes the superclass g() under this name with the narrowed
     * return type.
     */
    public final ImageRequestOptions noAnimation() {
        return ((ImageRequestOptions) super.g());
    }


}
