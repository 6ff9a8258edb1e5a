/*
 * Implements the image loading interface with Glide, binding each request to the given context's
 * lifecycle and writing the result straight into the ImageView. The first two methods decode at
 * the given width and height, fitting the image inside those bounds. The last two decode a bitmap
 * into a width by width square and crop it to fill that square.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import image.ImageLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoaderImpl implements ImageLoader {

    @Override
    public void loadImage(Context context, int width, int height, ImageView imageView, Uri uri) {
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions().override(width, height).priority(Priority.HIGH).fitCenter())
                .into(imageView);
    }

    @Override
    public void loadGif(Context context, int width, int height, ImageView imageView, Uri uri) {
        // asGif() makes Glide decode the source as an animated GIF instead of a still image.
        Glide.with(context)
                .asGif()
                .load(uri)
                .apply(new RequestOptions().override(width, height).priority(Priority.HIGH).fitCenter())
                .into(imageView);
    }

    @Override
    public void loadPlaceholder(Context context, int width, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions().override(width, width).placeholder(placeholder).centerCrop())
                .into(imageView);
    }

    @Override
    public void loadFallback(Context context, int width, Drawable fallback, ImageView imageView, Uri uri) {
        // The drawable is given to placeholder(), so it shows while the load runs; otherwise this
        // request matches loadPlaceholder.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions().override(width, width).placeholder(fallback).centerCrop())
                .into(imageView);
    }
}
