/*
 * Walks the account edit screen through a refused empty nickname, a photo from the picker's
 * camera, a uCrop crop and a save, then reads the account back from the repository. The photo
 * passes through three activities that the test links together. The edit screen starts
 * PickerActivity with request code 1000, and the picker starts the camera with a FileProvider
 * output uri. The test writes a small PNG where that uri points and returns the results. The edit
 * screen then starts UCropActivity, which AccountScreens.crop completes. button finds the picker's
 * Camera button, and writePicture supplies the picture the camera would have written.
 */
package com.brirotro.zalnolia.app.me;

import static com.brirotro.zalnolia.app.login.AccountScreens.drainDisk;
import static com.brirotro.zalnolia.app.login.AccountScreens.waitFor;
import static com.brirotro.zalnolia.app.login.AccountScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.login.AccountScreens;
import com.brirotro.zalnolia.databinding.ActivityAccountEditBinding;
import com.brirotro.zalnolia.model.Account;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.api.DataRepository;
import app.session.AccountSession;
import picker.PickerActivity;

/** Editing the account: nickname, gender and a photo taken with the camera, cropped. */
@RunWith(RobolectricTestRunner.class)
public class AccountEditTest {
    private final AccountScreens screens = new AccountScreens();

    @Before
    public void setUp() throws Exception {
        screens.start();
    }

    @After
    public void tearDown() {
        screens.stop();
    }

    /**
     * Writes an 8 by 8 PNG, and the try-with-resources closes the stream the caller passed in.
     */
    private static void writePicture(OutputStream out) throws Exception {
        try (OutputStream o = out) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /**
     * Depth-first search of the view tree for the first Button whose text starts with text. It
     * returns null when no Button matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().startsWith(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void editNicknameGenderAndPhoto() throws Exception {
        Account account = screens.register("13800000041", "secret1");
        AccountSession.getInstance(screens.app).onSignIn(account);
        // Granted up front so the picker and camera go ahead without a permission prompt.
        shadowOf(screens.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);

        AccountEditActivity activity = Robolectric.buildActivity(AccountEditActivity.class).setup().get();
        ActivityAccountEditBinding b = AccountScreens.binding(activity);
        // The fields fill in only after the account loads, so the test waits for the phone to
        // appear.
        waitFor("the account's fields", () -> "13800000041".equals(b.etPhone.getText().toString()));
        assertEquals("13800000041", b.etNickname.getText().toString()); // no nickname yet: the phone

        // an empty nickname stays
        b.etNickname.setText("");
        b.btnSave.performClick();
        waitForToast(activity.getString(R.string.me_text_input_nickname));

        // the avatar opens the picker; its camera takes a photo through the FileProvider
        b.ivAvatar.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker's result is delivered back under this request code below.
        assertEquals(1000, pick.requestCode);
        ActivityController<PickerActivity> pickerController = Robolectric.buildActivity(PickerActivity.class, pick.intent).setup();
        PickerActivity picker = pickerController.get();
        button(picker.getWindow().getDecorView(), "Camera").performClick();
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.brirotro.zalnolia.provider", photo.getAuthority());
        // the camera app writes the photo where the provider's uri points
        File photoFile = new File(screens.app.getExternalFilesDir(null), "Pictures/" + photo.getLastPathSegment());
        writePicture(new FileOutputStream(photoFile));
        // RESULT_OK from the camera makes the picker finish with the photo as its own result.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());

        // the chosen photo goes to the cropper, whose output becomes the avatar
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The cropper's input is the same uri the camera wrote to.
        assertEquals(photo, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // uCrop's screen loads the photo and crops it into its output file
        Uri cropped = AccountScreens.crop(activity, crop);
        waitFor("the cropped avatar", () -> b.ivAvatar.getDrawable() instanceof BitmapDrawable);

        b.etNickname.setText("Mia");
        b.rbMale.setChecked(true);
        b.btnSave.performClick();
        waitFor("the screen to close", activity::isFinishing);
        Account edited = AccountSession.getInstance(screens.app).getAccountLiveData().getValue();
        assertEquals("Mia", edited.getNickName());
        assertEquals("Male", edited.getGender());
        // The saved avatar is the cropped file's uri string, not the camera photo's uri.
        assertEquals(cropped.toString(), edited.getHeadImageUrl());

        // kept in the local store, where sign-in reads it back
        drainDisk();
        AccountScreens.Result<Account> stored = new AccountScreens.Result<>();
        // Result collects the repository's callback, and its get returns the account that was
        // read.
        DataRepository.getInstance(screens.app).getAccount(null, account.getAccountId(), stored);
        Account reread = stored.get();
        assertNotNull(reread);
        assertEquals("Mia", reread.getNickName());
        assertEquals(cropped.toString(), reread.getHeadImageUrl());
    }
}
