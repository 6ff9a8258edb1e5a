// Stand-in for a Matisse-style photo picker (not served), under the names the project calls:
// sets up and starts PickerActivity for a result; getImages reads the chosen Uris back from the
// result Intent. Cropping is left to the caller (the app crops with uCrop).
package picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import image.ImageLoader;
import provider.PickerProvider;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    static final String EXTRA_IMAGES = "picker.images";

    /** The set-up of the picker being shown (the image loader can't travel in an Intent). */
    static ImagePicker current;

    private final Activity activity;
    private final Fragment fragment;
    PickerMode mode = PickerMode.imageOnly();
    boolean showCamera;
    boolean crop;
    PickerProvider provider;
    boolean singleChoice;
    int maxCount = 1;
    ImageLoader imageLoader;

    private ImagePicker(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static ImagePicker withContext(Activity activity) {
        return new ImagePicker(activity, null);
    }

    public static ImagePicker withFragment(Fragment fragment) {
        return new ImagePicker(null, fragment);
    }

    public ImagePicker setMode(PickerMode mode) {
        this.mode = mode;
        return this;
    }

    public ImagePicker setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePicker setCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public ImagePicker setProvider(PickerProvider provider) {
        this.provider = provider;
        return this;
    }

    /** When set, a tap on a photo returns it at once. */
    public ImagePicker setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
        return this;
    }

    public ImagePicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public void start(int requestCode) {
        current = this;
        if (fragment != null) {
            fragment.startActivityForResult(new Intent(fragment.requireContext(), PickerActivity.class), requestCode);
        } else {
            activity.startActivityForResult(new Intent(activity, PickerActivity.class), requestCode);
        }
    }

    /** The chosen images of an OK result, in the order they were chosen. */
    public static List<Uri> getImages(Intent data) {
        ArrayList<Uri> images = data == null ? null : data.getParcelableArrayListExtra(EXTRA_IMAGES);
        return images != null ? images : new ArrayList<>();
    }
}
