// Stand-in for the photo picker's image-engine interface (a Matisse-style picker, not served),
// under the name the project's app.ui.ImageLoaderImpl implements: how the picker loads its
// thumbnails and images.
package image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(Context context, int width, int height, ImageView imageView, Uri uri);

    void loadGif(Context context, int width, int height, ImageView imageView, Uri uri);

    void loadPlaceholder(Context context, int width, Drawable placeholder, ImageView imageView, Uri uri);

    void loadFallback(Context context, int width, Drawable fallback, ImageView imageView, Uri uri);
}
