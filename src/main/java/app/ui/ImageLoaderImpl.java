package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import image.ImageLoader;

import i3.Priority;

/**
 * Each call starts a new request. Image and GIF loads pass Priority.HIGH and the caller's width
 * and height.
 */
public class ImageLoaderImpl implements ImageLoader {

    @Override
    public void loadImage(Context context, int width, int height, ImageView imageView, Uri uri) {
        i3.e_2.t(context)
                .p(uri)
                .b(new f4.e_2().f0(width, height).i0(Priority.HIGH).q())
                .m(imageView);
    }

    @Override
    public void loadGif(Context context, int width, int height, ImageView imageView, Uri uri) {
        i3.e_2.t(context)
                .l()
                .p(uri)
                .b(new f4.e_2().f0(width, height).i0(Priority.HIGH).q())
                .m(imageView);
    }

    @Override
    public void loadPlaceholder(Context context, int width, Drawable placeholder, ImageView imageView, Uri uri) {
        // Both dimensions come from width, so the request is always square and no height is taken.
        i3.e_2.t(context)
                .j()
                .p(uri)
                .b(new f4.e_2().f0(width, width).h0(placeholder).f())
                .m(imageView);
    }

    @Override
    public void loadFallback(Context context, int width, Drawable fallback, ImageView imageView, Uri uri) {
        i3.e_2.t(context)
                .j()
                .p(uri)
                .b(new f4.e_2().f0(width, width).h0(fallback).f())
                .m(imageView);
    }
}
