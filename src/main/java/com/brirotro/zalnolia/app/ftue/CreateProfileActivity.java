/*
 * First step of creating a user profile: the user types a name, may add a picture from the gallery
 * or the camera, and taps create. validateName checks the name. The name is then compared with the
 * repository's current and deleted profiles for this device: it is inserted as new, used to revive
 * a deleted profile of the same name, or rejected with a toast. On success the profile is placed
 * in AppSession and CreateProfileActivity2 starts while this screen finishes. The back key is
 * consumed, so creating a profile is the only way forward.
 */
package com.brirotro.zalnolia.app.ftue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.c;
import android.support.v7.app.e;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.session.AppSession;
import com.brirotro.zalnolia.app.util.LocalDataCleaner;
import com.brirotro.zalnolia.app.util.TemperatureConverter;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.UserProfile;
import com.brirotro.zalnolia.data.DeviceRepository;
import com.brirotro.zalnolia.data.DeviceRepositoryFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateProfileActivity extends e implements View.OnClickListener {

    private static final String TAG = CreateProfileActivity.class.getSimpleName();

    /**
     * Built once in setupBottomSheet; the picture button shows it and either of its two options
     * dismisses it.
     */
    private c bottomSheet;
    private Button createButton;
    private Button editPicButton;
    private EditText nameEditText;
    private CircleImageView profileImageView;
    private DeviceRepository profileRepository;
    private AppSession userSettings;
    /**
     * Null until a picture is picked. Whether it is set decides if the profile is marked as having
     * a picture and if the image is saved.
     */
    private Bitmap avatarBitmap;

    /**
     * Loaded in onCreate from the device id held in AppSession. Its id is passed as the owner id
     * in every profile lookup and to the new profile.
     */
    private Device currentProfile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bitmap imageBitmap = null;

        // A null intent, as after a cancelled pick, leaves the current picture unchanged.
        if (data != null) {
            switch (requestCode) {
                // Request 111 is the gallery pick started in setupBottomSheet. The image is read
                // from the returned URI and scaled to exactly 300x300, which stretches images that
                // are not square.
                case 111:
                    try {
                        avatarBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                        avatarBitmap = Bitmap.createScaledBitmap(avatarBitmap, 300, 300, true);
                        profileImageView.setImageBitmap(avatarBitmap);
                    } catch (IOException e) {
                        // A failed read skips the assignment, so any earlier picture stays in
                        // avatarBitmap.
                        e.printStackTrace();
                    }

                    break;

                // Request 112 is the camera capture. Because no output URI is given, the camera
                // returns only a small bitmap in the "data" extra, which is used unscaled.
                case 112:
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        imageBitmap = (Bitmap) extras.get("data");
                        avatarBitmap = imageBitmap;
                        profileImageView.setImageBitmap(imageBitmap);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so this screen cannot be left with it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击事件监听
     *
     * @param v 当前view
     */
    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id) {
            case R.id.create_profile_button:
                String name = nameEditText.getText().toString();
                if (validateName()) {
                    boolean profileExists = false;
                    boolean deleted = false;
                    // The status starts as ACTIVE. Its id is later replaced either by the inserted
                    // row id in saveProfile or by a matching deleted profile's id.
                    final UserProfile userProfile = new UserProfile(currentProfile.getId(), name, "ACTIVE");
                    userProfile.setCreateTime(System.currentTimeMillis());

                    userProfile.setHasPicture(false);
                    // Link pic info if added
                    if (avatarBitmap != null) {
                        userProfile.setPictureTime(System.currentTimeMillis());
                        // The picture name is set only when a picture exists. Both savePicture
                        // calls below run only when this name is non-null.
                        userProfile.setPictureName(name);
                        userProfile.setHasPicture(true);
                    }

                    // Exact, case-sensitive comparison: "Anna" and "anna" are treated as different
                    // names.
                    for (UserProfile profile : profileRepository.getProfiles(currentProfile.getId())) {
                        if (profile.getName().equals(userProfile.getName())) {
                            profileExists = true;
                            break;
                        }
                    }
                    // There is no break here, so if several deleted profiles share the name, the
                    // id of the last one is kept.
                    for (UserProfile deletedProfile : profileRepository.getDeletedProfiles(currentProfile.getId())) {
                        if (deletedProfile.getName().equals(userProfile.getName())) {
                            deleted = true;
                            userProfile.setId(deletedProfile.getId());
                            profileExists = true;
                        }
                    }

                    // Three outcomes. An unused name is inserted. A name found among deleted
                    // profiles revives that row as UPDATED with the new picture data. A name found
                    // only among current profiles shows a toast. A name found in both lists takes
                    // the revive path, because deleted is checked first.
                    if (!profileExists) {
                        saveProfile(userProfile);
                    } else {
                        if (deleted) {
                            userProfile.setStatus("UPDATED");
                            profileRepository.updateProfile(userProfile);
                            if (userProfile.getPictureName() != null) {
                                LocalDataCleaner.savePicture(userProfile, avatarBitmap);
                            }
                            userSettings.setCurrentProfile(userProfile);
                            userSettings.setProfileCreated(true);
                            Intent i = new Intent(this, CreateProfileActivity2.class);
                            startActivity(i);
                            finish();
                        } else {
                            Toast.makeText(this, getString(R.string.profile_exists), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

            case R.id.edit_profile_pic:
                bottomSheet.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        TemperatureConverter.init(this);
        bindViews();
        setupBottomSheet();

        profileRepository = DeviceRepositoryFactory.getRepository();
        userSettings = AppSession.getInstance();

        // AppSession must already hold a device id; currentProfile is dereferenced on every create
        // click.
        currentProfile = profileRepository.getDevice(userSettings.getDeviceId());

        createButton.setOnClickListener(this);
        editPicButton.setOnClickListener(this);
    }

    private void saveProfile(UserProfile profile) {
        long id = profileRepository.insertProfile(profile);
        // An id of -1 means the insert failed. Then nothing is saved, no message appears and the
        // user stays on this screen.
        if (id != -1) {
            if (profile.getPictureName() != null) {
                LocalDataCleaner.savePicture(profile, avatarBitmap);
            }
            // The generated id is set before the profile goes into AppSession, so the next
            // screen's update targets this row.
            profile.setId(id);
            userSettings.setCurrentProfile(profile);
            userSettings.setProfileCreated(true);
            Intent i = new Intent(this, CreateProfileActivity2.class);
            startActivity(i);
            finish();
        }

    }

    private boolean isValidName(String name) {
        // Allows letters A-Z and a-z, digits, CJK ideographs U+4E00 to U+9FA5, space, dot,
        // underscore and hyphen. With the anchors and matches() the whole name must fit, so "Ann!"
        // fails.
        String PATTERN = "^[a-zA-Z0-9\u4e00-\u9fa5 ._-]+$";

        Pattern pattern = Pattern.compile(PATTERN);
        Matcher matcher = pattern.matcher(name);

        return matcher.matches();
    }

    /**
     * 绑定UI
     */
    private void bindViews() {
        createButton = (Button) findViewById(R.id.create_profile_button);
        editPicButton = (Button) findViewById(R.id.edit_profile_pic);
        nameEditText = (EditText) findViewById(R.id.profile_name_edit_text);
        profileImageView = (CircleImageView) findViewById(R.id.profile_image_view);
    }

    private void setupBottomSheet() {
        bottomSheet = new c(this);

        // set content layout
        bottomSheet.setContentView(R.layout.content_bottom_sheet);

        // get View from layout that needs to be hidden, then hide it!
        View removePicTextView = bottomSheet.findViewById(R.id.remove_pic_text_view);
        // INVISIBLE hides the remove option but keeps its space in the layout.
        removePicTextView.setVisibility(View.INVISIBLE);

        TextView galleryTextView = (TextView) bottomSheet.findViewById(R.id.gallery_text_view);
        TextView cameraTextView = (TextView) bottomSheet.findViewById(R.id.camera_text_view);

        // Listeners are attached only when both options exist in the sheet's layout.
        if (galleryTextView != null && cameraTextView != null) {
            galleryTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The request starts only when some app can handle it; the sheet is dismissed
                    // either way.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent, 111);
                    }

                    bottomSheet.dismiss();
                }
            });
            cameraTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, 112);
                    }

                    bottomSheet.dismiss();

                }
            });
        }
    }

    /**
     * 验证输入的用户名
     */
    private boolean validateName() {

        String userName = nameEditText.getText().toString();
        // Length counts UTF-16 chars, so at most 10. Empty or too-long names get one error and
        // disallowed characters get another, both shown on the field.
        if (userName.isEmpty() || userName.length() > 10) {
            nameEditText.setError(getString(R.string.profile_name_error));
            return false;
        } else {
            if (!isValidName(userName)) {
                nameEditText.setError(getString(R.string.profile_name_special_char));
                return false;
            }

        }

        return true;
    }

}
