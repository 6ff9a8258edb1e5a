/*
 * Glide request manager whose typed entry points hand back the app's ImageRequestBuilder and whose
 * stored options are always an ImageRequestOptions. Calls to asBitmap, asDrawable, asGif and every
 * load variant go through the base class, which reaches the overridden as() factory, so each
 * result can be downcast. Options given in any other class are first copied into the app's options
 * type before the base stores them.
 */
package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Every builder handed out here is an ImageRequestBuilder. The downcasts in the load methods
 * assume the base class creates its builders through as() below.
 */
public class ImageRequestManager extends RequestManager {

    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public ImageRequestBuilder<GifDrawable> asGif() {
        return (ImageRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    public ImageRequestBuilder<Drawable> load(Uri bitmap) {
        return (ImageRequestBuilder<Drawable>) super.load(bitmap);
    }

    /**
     * The three named loaders let callers choose the base load overload for Integer, Object or
     * String explicitly, and each gets back the typed Drawable builder.
     */
    public ImageRequestBuilder<Drawable> loadResource(Integer bitmap) {
        return (ImageRequestBuilder<Drawable>) super.load(bitmap);
    }

    public ImageRequestBuilder<Drawable> loadObject(Object bitmap) {
        return (ImageRequestBuilder<Drawable>) super.load(bitmap);
    }

    public ImageRequestBuilder<Drawable> loadString(String bitmap) {
        return (ImageRequestBuilder<Drawable>) super.load(bitmap);
    }

    @Override
    protected synchronized void setRequestOptions(RequestOptions requestOptions) {
        // A plain RequestOptions is merged via apply into a new ImageRequestOptions, so the stored
        // options keep the subclass type; options already of that type pass through unchanged.
        if (!(requestOptions instanceof ImageRequestOptions)) {
            requestOptions = new ImageRequestOptions().apply(requestOptions);
        }
        super.setRequestOptions(requestOptions);
    }

    /**
     * This is the factory for typed builders, and the casts in asBitmap, asDrawable, asGif and the load methods
     * depend on it.
     */
    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        // Uses the glide and context fields held by the base manager, so every builder is tied to
        // this manager.
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }
}
