/*
 * Launches a square crop screen for an image and reads back where the cropped result was written.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import util.TimeUtil;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;

public class ImageCropper {

    public static void startCrop(Activity activity, Uri source, boolean circleCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(
                UCropActivity.SCALE,
                UCropActivity.ROTATE,
                UCropActivity.ALL);
        options.setHideBottomControls(true);
        options.setToolbarColor(Color.BLACK);
        options.setStatusBarColor(Color.BLACK);
        options.setMaxScaleMultiplier(5);
        options.setImageToCropBoundsAnimDuration(666);
        options.setCircleDimmedLayer(circleCrop);
        options.setShowCropFrame(!circleCrop);
        // A circle crop draws the dimmed circular layer with no frame and no grid, while a square
        // crop shows a frame and a 2 by 2 grid.
        options.setCropGridColumnCount(circleCrop ? 0 : 2);
        options.setCropGridRowCount(circleCrop ? 0 : 2);

        // The result goes into the app cache directory under a name built from TimeUtil.now(), and
        // is forced to a 1:1 aspect ratio of at most 256 by 256.
        UCrop.of(source, Uri.fromFile(new File( activity.getCacheDir(), TimeUtil.now() + ".jpg")))
                .withAspectRatio(1, 1)
                .withMaxResultSize(256, 256)
                .withOptions(options)
                .start(activity);
    }

    /**
     * Pass the result Intent delivered to the activity that called startCrop.
     */
    public static Uri getCropOutput(Intent data) {
        return UCrop.getOutput(data);
    }
}
