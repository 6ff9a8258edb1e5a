/*
 * Drives picking a profile photo. A tap on the view's action view checks camera permission, then
 * photo permission, then opens the image picker. The single picked image goes to the cropper, and
 * the cropped result is stored in photoUri and passed on through startCrop. Each permission step
 * goes ahead at once if access is already held, or shows an explaining dialog before asking, and
 * EasyPermissions re-runs the annotated method once access is granted so the chain resumes where
 * it stopped. A denial of either request offers the system app settings, and subclasses override
 * startCrop to act on photoUri.
 */
package com.brirotro.zalnolia.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.brirotro.baselibrary.base.MVPBasePresenter;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.widget.RequestManagerFactory;

import ui.base.BaseActivity;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import app.ui.ImageCropper;
import app.ui.ImageLoaderImpl;
import app.ui.Permissions;

import app.mvp.SelectPhotoView;
import app.mvp.SelectPhotoPresenting;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.AfterPermissionGranted;

import picker.ImagePicker;
import picker.PickerMode;

import provider.PickerProvider;

import pub.devrel.easypermissions.AppSettingsDialog;

/**
 * Presenter for views with an image action that picks a photo from the gallery or camera
 */
public abstract class SelectPhotoPresenter<V extends SelectPhotoView> extends MVPBasePresenter<V>
        implements SelectPhotoPresenting, EasyPermissions.PermissionCallbacks {

    /**
     * Set only when a crop result arrives and null before the first crop, so subclasses should
     * read it from startCrop onward.
     */
    protected Uri photoUri;

    public SelectPhotoPresenter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void bindActionView() {
        super.bindActionView();
        // Replaces any click listener already set on the action view.
        view.getActionView().setOnClickListener(this::onPhotoActionClick);
    }

    private void onPhotoActionClick(View v) {
        showCameraPermissionDialog();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Do Nothing
    }

    @AfterPermissionGranted(1000)
    private void showCameraPermissionDialog() {
        // TIRAMISU (Android 13) and newer use the camera permission set, older versions the legacy
        // set; the same array serves both the check and the request, so they always match.
        String[] perms =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Permissions.cameraAccessPermissions
                        : Permissions.legacyCameraPermissions;
        if (EasyPermissions.hasPermissions(context, perms)) {
            showPhotoPermissionDialog();
        } else {
            new AlertDialog.Builder(context).setTitle(R.string.app_camera_permission_title)
                    .setMessage(R.string.app_camera_permission_msg)
                    .setPositiveButton(
                            R.string.app_permission_allow,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Request code 1000 must match @AfterPermissionGranted(1000)
                                    // for this method to run again after the grant. It is a
                                    // separate channel from the picker's activity request code
                                    // 1000 handled in onActivityResult.
                                    requestPermissions(
                                            R.string.permission_camera,
                                            1000,
                                            perms);
                                }
                            })
                    .setNegativeButton(R.string.app_permission_not_allow, null)
                    .show();
        }
    }

    /**
     * Returns the image as Base64 text of its PNG encoding, or null when the bitmap can't be
     * loaded, in which case the read error is only printed. PNG is lossless, so the quality value
     * 100 has no effect, and Base64.DEFAULT inserts line breaks into the text.
     */
    protected String encodeImageToBase64(Uri image) {
        Bitmap produce_image = null;
        try {
            produce_image = MediaStore.Images.Media.getBitmap(context.getContentResolver(), image);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null != produce_image) {
            ByteArrayOutputStream produce_image_data = new ByteArrayOutputStream();
            produce_image.compress(Bitmap.CompressFormat.PNG, 100, produce_image_data);
            byte[] bytes = Base64.encode(produce_image_data.toByteArray(), Base64.DEFAULT);
            return new String(bytes);
        }
        return null;
    }

    /**
     * Request code 1002 ties the permission result back to this method, as 1000 does for the
     * camera step.
     */
    @AfterPermissionGranted(1002)
    private void showPhotoPermissionDialog() {
        // TIRAMISU and newer ask for media-image access; older versions ask for legacy storage
        // access.
        String[] perms =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Permissions.mediaImagePermissions
                        : Permissions.legacyStoragePermissions;
        if (EasyPermissions.hasPermissions(context, perms)) {
            openImagePicker();
        } else {
            new AlertDialog.Builder(context).setTitle(R.string.app_photo_permission_title)
                    .setMessage(R.string.app_photo_permission_msg)
                    .setPositiveButton(
                            R.string.app_permission_allow,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(
                                            R.string.permission_photo,
                                            1002,
                                            perms);
                                }
                            })
                    .setNegativeButton(R.string.app_permission_not_allow, null)
                    .show();
        }
    }

    /**
     * Shows the already cropped photoUri in the avatar view as a circle; subclasses call super
     * first and then add their own handling.
     */
    public void startCrop() {
        RequestManagerFactory.withContext(context)
                .load(photoUri)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(view.getAvatarView());
    }

    public void openImagePicker() {
        // The picker is started from the fragment when the presenter has one, otherwise from the
        // activity. Both builders allow one image only, with camera capture and crop turned on.
        if (fragment == null) {
            ImagePicker.withContext(activity)
                    .setMode(PickerMode.imageOnly())
                    .setShowCamera(true)
                    .setCrop(true)
                    .setProvider(
                            new PickerProvider(true, "com.brirotro.zalnolia.provider"))
                    .setSingleChoice(true)
                    .setMaxCount(1)
                    .setImageLoader(new ImageLoaderImpl())
                    .start(1000);
        } else {
            ImagePicker.withFragment(fragment)
                    .setMode(PickerMode.imageOnly())
                    .setShowCamera(true)
                    .setCrop(true)
                    .setProvider(
                            new PickerProvider(true, "com.brirotro.zalnolia.provider"))
                    .setSingleChoice(true)
                    .setMaxCount(1)
                    .setImageLoader(new ImageLoaderImpl())
                    .start(1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Cancelled or failed results are dropped, leaving photoUri unchanged.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            // picked image
            case 1000:
                // The picker runs in single-choice mode with a maximum of one image, so only the
                // first URI is used.
                List<Uri> images = ImagePicker.getImages(result);
                ImageCropper.startCrop(activity, images.get(0), true);
                break;
            // cropped image
            case 69:
                // The crop output replaces photoUri before startCrop reads it.
                photoUri = ImageCropper.getCropOutput(result);
                startCrop();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Camera (1000) and photo (1002) denials show the same settings dialog with the photo
        // rationale; other request codes are ignored.
        switch (requestCode) {
            case 1000:
            case 1002:
                // Uses the same host, activity or fragment, that the picker is started from.
                if (fragment == null) {
                    new AppSettingsDialog.Builder(activity)
                            .setRationale(R.string.permission_photo)
                            .build()
                            .show();
                } else {
                    new AppSettingsDialog.Builder(fragment)
                            .setRationale(R.string.permission_photo)
                            .build()
                            .show();
                }

                break;
        }
    }
}
