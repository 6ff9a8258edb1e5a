package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import c4.n_2;

import i3.j_2;

/**
 * Every builder handed out here is an ImageRequestBuilder. The downcasts in the load methods
 * assume the base class creates its builders through i() below.
 */
public class ImageRequestManager extends j_2 {

    public ImageRequestManager(i3.e_2 glide, c4.h_2 lifecycle, n_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public ImageRequestBuilder<Bitmap> j() {
        return (ImageRequestBuilder<Bitmap>) super.j();
    }

    @Override
    public ImageRequestBuilder<Drawable> k() {
        return (ImageRequestBuilder<Drawable>) super.k();
    }

    @Override
    public ImageRequestBuilder<a4.c_2> l() {
        return (ImageRequestBuilder<a4.c_2>) super.l();
    }

    @Override
    public ImageRequestBuilder<Drawable> p(Uri bitmap) {
        return (ImageRequestBuilder<Drawable>) super.p(bitmap);
    }

    public ImageRequestBuilder<Drawable> loadResource(Integer bitmap) {
        return (ImageRequestBuilder<Drawable>) super.q(bitmap);
    }

    public ImageRequestBuilder<Drawable> loadObject(Object bitmap) {
        return (ImageRequestBuilder<Drawable>) super.r(bitmap);
    }

    public ImageRequestBuilder<Drawable> loadString(String bitmap) {
        return (ImageRequestBuilder<Drawable>) super.s(bitmap);
    }

    @Override
    protected void v(f4.e_2 requestOptions) {
        // Options arriving as a plain base type are copied into a new ImageRequestOptions via b(),
        // so the value passed up is always of the subclass type.
        if (!(requestOptions instanceof ImageRequestOptions)) {
            requestOptions = new ImageRequestOptions().b(requestOptions);
        }
        super.v(requestOptions);
    }

    /**
     * This is the factory for typed builders, and the casts in j, k, l, p and the load methods
     * depend on it.
     */
    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> i(
            Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(a, this, resourceClass, b);
    }
}
