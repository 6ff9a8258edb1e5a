/*
 * Extends Glide's request builder so that loading, option and copy calls return this narrower
 * builder type, and chained calls need no cast at each step. Every method calls the superclass and
 * casts its result, which relies on the superclass returning either this builder or a copy with
 * the same runtime class.
 */
package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private, so only code in this package creates builders; the arguments go straight to
     * Glide's own constructor.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Uri uri) {
        return (ImageRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(String string) {
        return (ImageRequestBuilder<TranscodeType>) super.load(string);
    }

    public ImageRequestBuilder<TranscodeType> placeholderRes(
            int placeholderResourceId
    ) {
        // The builder carries its own options, so the placeholder is set on this builder.
        return (ImageRequestBuilder<TranscodeType>) super.placeholder(placeholderResourceId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> apply(
            BaseRequestOptions<?> o
    ) {
        return (ImageRequestBuilder<TranscodeType>) super.apply(o);
    }

    public ImageRequestBuilder<TranscodeType> dontAnimateRequest() {
        return (ImageRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        // The raw cast is unchecked; the copy is separate, so options set on it leave this builder
        // unchanged.
        return (ImageRequestBuilder) super.clone();
    }

    public ImageRequestBuilder<TranscodeType> errorResource(
            int errorResource
    ) {
        // Sets a resource shown when the load fails; like the placeholder, it goes into this
        // builder's own options.
        return (ImageRequestBuilder<TranscodeType>) super.error(errorResource);
    }

}
