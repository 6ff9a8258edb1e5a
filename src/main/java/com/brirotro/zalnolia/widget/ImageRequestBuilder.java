package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * Narrows load and apply results so that chained calls keep this builder type. Each cast holds
 * only if the superclass returns this builder.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private, so only code in this package creates builders.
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
        // When h() already yields an ImageRequestOptions, it is used directly. Otherwise a new one
        // has g applied first, so earlier settings carry over. The result is stored back in g, and
        // the builder itself is returned.
        g = (h() instanceof ImageRequestOptions ? (ImageRequestOptions) h() : new ImageRequestOptions().apply(g)).g0(placeholderResourceId);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> apply(
            RequestOptions o
    ) {
        return (ImageRequestBuilder<TranscodeType>) super.apply(o);
    }

    public ImageRequestBuilder<TranscodeType> dontAnimateRequest() {
        g = (h() instanceof ImageRequestOptions ? (ImageRequestOptions) h() : new ImageRequestOptions().apply(g)).noAnimation();
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        // Object cloning keeps the runtime class, so the copy is still an ImageRequestBuilder.
        ImageRequestBuilder requestBuilder = (ImageRequestBuilder) super.clone();
        return requestBuilder;
    }

    public ImageRequestBuilder<TranscodeType> errorResource(
            int errorResource
    ) {
        g = (h() instanceof ImageRequestOptions ? (ImageRequestOptions) h() : new ImageRequestOptions().apply(g)).p(errorResource);
        return this;
    }

}
