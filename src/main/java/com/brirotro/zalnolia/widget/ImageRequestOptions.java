/*
 * Glide request options whose chaining methods are overridden only to return this final type, so
 * options built by successive calls keep this class. Each override calls the superclass method and
 * casts the result. As with the builder, this depends on the superclass returning this object or a
 * copy of the same runtime class.
 */
package com.brirotro.zalnolia.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

public final class ImageRequestOptions extends RequestOptions {

    @Override
    public final ImageRequestOptions clone() {
        // Returns an independent copy, so one instance can serve as a shared base that callers
        // copy before changing.
        return ((ImageRequestOptions) super.clone());
    }

    @Override
    public final ImageRequestOptions decode(Class<?> aClass) {
        return ((ImageRequestOptions) super.decode(aClass));
    }

    @Override
    public final ImageRequestOptions disallowHardwareConfig() {
        return ((ImageRequestOptions) super.disallowHardwareConfig());
    }

    @Override
    public final ImageRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        // Chooses which of the source data and the decoded resource are written to the disk cache.
        return ((ImageRequestOptions) super.diskCacheStrategy(strategy));
    }

    @Override
    public final ImageRequestOptions downsample(DownsampleStrategy strategy) {
        return ((ImageRequestOptions) super.downsample(strategy));
    }

    @Override
    public final ImageRequestOptions error(int value) {
        return ((ImageRequestOptions) super.error(value));
    }

    @Override
    public final ImageRequestOptions dontTransform() {
        return ((ImageRequestOptions) super.dontTransform());
    }

    @Override
    public final ImageRequestOptions format(DecodeFormat value) {
        return ((ImageRequestOptions) super.format(value));
    }

    /**
     * The optional transforms apply only to resource types that have a matching transformation and
     * leave other types untouched, whereas the required forms such as centerCrop below make the
     * load fail for a type they cannot transform.
     */
    @Override
    public final ImageRequestOptions optionalCenterCrop() {
        return ((ImageRequestOptions) super.optionalCenterCrop());
    }

    @Override
    public final ImageRequestOptions optionalCenterInside() {
        return ((ImageRequestOptions) super.optionalCenterInside());
    }

    @Override
    public final ImageRequestOptions optionalCircleCrop() {
        return ((ImageRequestOptions) super.optionalCircleCrop());
    }

    @Override
    public final ImageRequestOptions optionalFitCenter() {
        return ((ImageRequestOptions) super.optionalFitCenter());
    }

    @Override
    public final ImageRequestOptions override(int width, int height) {
        // Width and height are target sizes in pixels for decoding and caching, and they replace
        // the size measured from the view.
        return ((ImageRequestOptions) super.override(width, height));
    }

    @Override
    public final ImageRequestOptions placeholder(int value) {
        return ((ImageRequestOptions) super.placeholder(value));
    }

    @Override
    public final ImageRequestOptions placeholder(Drawable drawable) {
        return ((ImageRequestOptions) super.placeholder(drawable));
    }

    @Override
    public final ImageRequestOptions priority(Priority priority) {
        return ((ImageRequestOptions) super.priority(priority));
    }

    @Override
    public final <Y> ImageRequestOptions set(Option<Y> option, Y y) {
        // Sets a typed decoder option; the type parameter ties the value's type to the option's
        // type.
        return ((ImageRequestOptions) super.set(option, y));
    }

    @Override
    public final ImageRequestOptions signature(Key value) {
        // The key becomes part of the cache key, so changing it makes earlier cached results miss.
        return ((ImageRequestOptions) super.signature(value));
    }

    @Override
    public final ImageRequestOptions sizeMultiplier(float v) {
        // Scales the loaded size by this factor; Glide rejects values outside 0 to 1.
        return ((ImageRequestOptions) super.sizeMultiplier(v));
    }

    @Override
    public final ImageRequestOptions skipMemoryCache(boolean b) {
        // Passing true bypasses the memory cache for this request, both when reading and when
        // writing the result.
        return ((ImageRequestOptions) super.skipMemoryCache(b));
    }

    @Override
    public final ImageRequestOptions transform(Transformation<Bitmap> transformation) {
        return ((ImageRequestOptions) super.transform(transformation));
    }

    @Override
    public final ImageRequestOptions useAnimationPool(boolean b) {
        return ((ImageRequestOptions) super.useAnimationPool(b));
    }

    @Override
    public final ImageRequestOptions apply(BaseRequestOptions<?> baseRequestOptions) {
        // Merges the given options into these: values set on the argument replace those here, and
        // values it leaves unset keep their current settings.
        return ((ImageRequestOptions) super.apply(baseRequestOptions));
    }

    @Override
    public final ImageRequestOptions centerCrop() {
        return ((ImageRequestOptions) super.centerCrop());
    }

    @Override
    public final ImageRequestOptions circleCrop() {
        return ((ImageRequestOptions) super.circleCrop());
    }

    @Override
    public final ImageRequestOptions dontAnimate() {
        return ((ImageRequestOptions) super.dontAnimate());
    }


}
