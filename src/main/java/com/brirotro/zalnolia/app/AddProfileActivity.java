/*
 * Lets the session's user add a named profile with an optional picture and an alert temperature,
 * then stores it through the repository and the session. onCreate wires the views and the image
 * picker sheet, and loads the device for the session's user id. The add button runs onClick, which
 * calls validateInputs, builds a UserProfile, and then does one of three things: inserts it
 * through saveProfile, revives a same-named inactive profile, or refuses a same-named active one.
 * Picked images arrive in onActivityResult and are held in profileBitmap until saving. Back and
 * the toolbar home button both reopen ChooseProfileActivity.
 */
package com.brirotro.zalnolia.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.d;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.common.LocalDataCleaner;
import com.brirotro.zalnolia.app.common.TemperatureConverter;
import com.brirotro.zalnolia.app.common.TemperatureParser;
import com.brirotro.zalnolia.device.DeviceManager;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.UserProfile;
import com.brirotro.zalnolia.repository.DeviceRepository;
import com.brirotro.zalnolia.repository.DeviceRepositoryFactory;
import com.brirotro.zalnolia.session.AppSession;
import com.brirotro.zalnolia.sync.SyncManagerFactory;
import com.brirotro.zalnolia.sync.event.SyncMessage;
import com.brirotro.zalnolia.sync.event.listener.SyncListener;
import com.brirotro.zalnolia.sync.remote.request.SyncRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddProfileActivity extends e implements View.OnClickListener, SyncListener {

    private static final String TAG = AddProfileActivity.class.getSimpleName();
    private EditText nameEditText;
    private DeviceRepository dataStore;
    private AppSession sessionManager;
    /**
     * Device loaded in onCreate from the session's user id; its id is the owner for every profile
     * created or looked up on this screen.
     */
    private Device currentUser;
    private Button addButton;
    private Button editPicButton;
    private Switch alertSwitch;
    private RadioGroup unitRadioGroup;
    private EditText temperatureEditText;
    private CircleImageView profileImageView;
    /**
     * Last image taken from the gallery (scaled to 300x300) or the camera. It is null until one is
     * picked, and a non-null value is what marks a new profile as having an image.
     */
    private Bitmap profileBitmap;
    private BottomSheetDialog imagePickerSheet;

    /**
     * Created along with the activity on its thread and passed into every SyncRequest built by
     * uploadProfile; both outcomes are only logged.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 100: remote monitoring disabled, 101: disabling failed
            switch (msg.what) {
                case 100:
                    Log.d(TAG, "handleMessage: Disable RM success");

                    break;
                case 101:
                    Log.d(TAG, "handleMessage: Disable RM failed");
                    break;
            }
        }
    };

    /**
     * Pushes the profile remotely only when sync is enabled, otherwise the change stays local. The
     * request carries handler and this activity as listener.
     */
    private void uploadProfile(UserProfile profile){
        if(SyncManagerFactory.getInstance().isSyncEnabled()) {
            SyncRequest syncRequest = new SyncRequest(handler, null, this, true, true);
            dataStore.syncProfile(currentUser ,profile, sessionManager.getAuthToken(), syncRequest);
        }
    }

    /**
     * Returns false for every sync message.
     */
    @Override
    public boolean onDeviceCheck(SyncMessage syncMessage) {
        return false;
    }

    private boolean isValidName(String name) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9\u4E00-\u9FA5 ._-]+$");
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    /**
     * Only when the insert succeeds (id not -1) does this store the image, make the profile the
     * session's current one with its device marked inactive, flag the profile list as changed, and
     * replace this screen with the dashboard. On failure nothing is shown and the screen stays
     * open.
     */
    private void saveProfile(UserProfile userProfile){
        long id = dataStore.insertProfile(userProfile);
        if(id != -1){
            if(userProfile.getImageName() != null) LocalDataCleaner.saveProfileImage(userProfile, profileBitmap);
            userProfile.setId(id);
            sessionManager.setCurrentProfile(userProfile);
            sessionManager.setDeviceActive(userProfile, false);
            sessionManager.setProfileListChanged(true);
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
        }
    }


    /**
     * Used by validateInputs for temperature errors; message is the unit-specific text chosen
     * there.
     */
    private void showAlert(String message) {
        d.a invalidAlertDialogBuilder = new d.a(AddProfileActivity.this);
        invalidAlertDialogBuilder.b(message);
        invalidAlertDialogBuilder.a(getString(R.string.invalid_alert_num));
        invalidAlertDialogBuilder.b(getString(R.string.alert_confirm), null);
        d alertDialog = invalidAlertDialogBuilder.b();
        alertDialog.show();
    }

    /**
     * Returns false if the name or the alert temperature fails, after setting a field error or
     * showing a dialog. Both are checked, so one click can report both problems.
     */
    private boolean validateInputs() {

        boolean isValid = true;

        String userName = nameEditText.getText().toString();

        // Length limit is 1 to 10 characters, so an 11-character name fails before the character
        // check runs.
        if (userName.isEmpty() || userName.length() > 10) {
            nameEditText.setError(getString(R.string.profile_name_error));
            isValid = false;
        }else if(!isValidName(userName)){
            nameEditText.setError(getString(R.string.profile_name_special_char));
            isValid = false;
        }

        String alertString = temperatureEditText.getText().toString();

        // An empty field passes here; onClick then uses 37 °C as the default.
        if (alertString == null || "".equals(alertString)) {
            return isValid;
        }

        float alertTemp;
        try {
            alertTemp = Float.parseFloat(alertString);
        } catch (NumberFormatException e) {
            // A non-numeric entry picks its message by the checked unit and ends validation at
            // once. A name error set above still shows, but the range check below is skipped.
            showAlert(getString(R.id.celsius_radio_button == unitRadioGroup.getCheckedRadioButtonId()
                    ? R.string.celsius_alert_invalid_message : R.string.fahrenheit_alert_invalid_message));
            temperatureEditText.setText("");
            return false;
        }

        // Bounds are inclusive and equal in both units, since 37 °C = 98.6 °F and 41 °C = 105.8
        // °F. In Celsius, 36.9 is rejected and 41.0 accepted. An out-of-range value also clears
        // the field.
        if (R.id.celsius_radio_button == unitRadioGroup.getCheckedRadioButtonId()) {

            if (alertTemp > 41f || alertTemp < 37f) {
                showAlert(getString(R.string.celsius_alert_invalid_message));
                temperatureEditText.setText("");
                isValid = false;
            }
        } else {
            if (alertTemp > 105.8f || alertTemp < 98.6f) {
                showAlert(getString(R.string.fahrenheit_alert_invalid_message));
                temperatureEditText.setText("");
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Builds the sheet once; the edit_profile_pic click only shows it. Each option launches its
     * picker only when some activity can handle the intent, and dismisses the sheet either way.
     * Results come back to onActivityResult under request codes 101 and 102. If either option view
     * is missing from the layout, neither gets a listener.
     */
    private void setupImagePickerSheet() {
        imagePickerSheet = new BottomSheetDialog(this);
        imagePickerSheet.setContentView(R.layout.content_bottom_sheet);
        TextView importFromGalleryTextView = (TextView) imagePickerSheet.findViewById(R.id.gallery_text_view);
        TextView openCameraTextView = (TextView) imagePickerSheet.findViewById(R.id.camera_text_view);


        if (importFromGalleryTextView != null && openCameraTextView != null) {
            importFromGalleryTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent importIntent = new Intent();
                    importIntent.setType("image/*");
                    importIntent.setAction(Intent.ACTION_GET_CONTENT);
                    if (importIntent.resolveActivity(getPackageManager()) != null) {
                        // 101: pick from gallery
                        startActivityForResult(importIntent, 101);
                    }
                    imagePickerSheet.dismiss();
                }
            });

            openCameraTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                        // 102: capture with camera
                        startActivityForResult(cameraIntent, 102);
                    }
                    imagePickerSheet.dismiss();
                }
            });

        }
    }

    /**
     * Looks up the views and keeps the temperature field enabled only while the alert switch is
     * on.
     */
    private void initViews() {
        addButton = (Button) findViewById(R.id.add_profile_button);
        editPicButton = (Button) findViewById(R.id.edit_profile_pic);
        nameEditText = (EditText) findViewById(R.id.profile_name_edit_text);
        temperatureEditText = (EditText) findViewById(R.id.temperature_alert_edit_text);
        alertSwitch = (Switch) findViewById(R.id.setting_alert_switch);

        // The switch starts on, so the field starts enabled; the listener below only reacts to
        // later toggles.
        alertSwitch.setChecked(true);
        if (alertSwitch.isChecked()) {
            temperatureEditText.setEnabled(true);
        } else {
            temperatureEditText.setEnabled(false);
        }

        alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    temperatureEditText.setEnabled(true);
                } else {
                    temperatureEditText.setEnabled(false);
                }
            }
        });

        unitRadioGroup = (RadioGroup) findViewById(R.id.unit_radio_group);

        // Changing the unit clears the field and swaps the hint, so a number typed for one unit is
        // never read as the other.
        unitRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                if (R.id.celsius_radio_button == radioGroup.getCheckedRadioButtonId()) {
                    temperatureEditText.setText("");
                    temperatureEditText.setHint(getString(R.string.temperature_alert_hint_celsius));
                } else {
                    temperatureEditText.setText("");
                    temperatureEditText.setHint(getString(R.string.temperature_alert_hint_fahrenheit));

                }
            }
        });

        profileImageView = (CircleImageView) findViewById(R.id.profile_image_view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {

            switch (requestCode) {
                case 101:
                    try {
                        profileBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                        profileBitmap = Bitmap.createScaledBitmap(profileBitmap, 300, 300, true);
                        profileImageView.setImageBitmap(profileBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 102:
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        profileBitmap = (Bitmap) extras.get("data");
                        profileImageView.setImageBitmap(profileBitmap);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(AddProfileActivity.this, ChooseProfileActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_profile_button:
                String userName = nameEditText.getText().toString();
                String alertTemp = temperatureEditText.getText().toString();

                // temperature unit: 0 = Celsius, 1 = Fahrenheit
                if(unitRadioGroup.getCheckedRadioButtonId() == R.id.celsius_radio_button){
                    sessionManager.setTemperatureUnit(0);
                }else{
                    sessionManager.setTemperatureUnit(1);
                }

                if (validateInputs()) {
                    // The profile starts as ACTIVE, owned by currentUser, with hasImage false
                    // until a picked bitmap sets it below.
                    UserProfile userProfile = new UserProfile(currentUser.getId(), userName, "ACTIVE");
                    userProfile.setAlertEnabled(alertSwitch.isChecked());
                    userProfile.setCreatedTime(System.currentTimeMillis());
                    userProfile.setHasImage(false);

                    // Alert temperatures are stored in Celsius. A Fahrenheit entry such as 100.4
                    // is converted to about 38 and turned back into a string, which
                    // TemperatureParser then parses.
                    if (!alertTemp.isEmpty()) {

                        String temp = alertTemp;
                        if(unitRadioGroup.getCheckedRadioButtonId() == R.id.fahrenheit_radio_button){
                            temp = String.valueOf(TemperatureConverter.fahrenheitToCelsius(Float.parseFloat(alertTemp)));
                        }

                        float currentAlertTemp = TemperatureParser.parse(temp);
                        userProfile.setAlertTemperature(currentAlertTemp);
                    } else {
                        userProfile.setAlertTemperature(37f);
                    }

                    // The image is named after the profile, and its update time is the moment of
                    // saving.
                    if (profileBitmap != null) {
                        userProfile.setImageUpdatedTime(System.currentTimeMillis());
                        userProfile.setImageName(userName);
                        userProfile.setHasImage(true);
                    }

                    // Name matches are exact and case-sensitive, so "Kid" and "kid" count as
                    // different profiles.
                    boolean isActiveProfileExists = false;
                    for(UserProfile p : dataStore.getActiveProfiles(currentUser.getId())){
                        if(p.getName().equals(userProfile.getName())){
                            isActiveProfileExists = true;
                            break;
                        }
                    }

                    // a matching inactive profile is reused and updated instead of inserted
                    boolean hasInactiveProfile = false;
                    // The loop does not break, so if several inactive profiles share the name, the
                    // last one's id is kept. Setting isActiveProfileExists here sends that case to
                    // the update branch rather than an insert.
                    for(UserProfile p : dataStore.getInactiveProfiles(currentUser.getId())){
                        if(p.getName().equals(userProfile.getName())){
                            hasInactiveProfile = true;
                            isActiveProfileExists = true;
                            userProfile.setId(p.getId());
                        }
                    }

                    UserProfile current = sessionManager.getCurrentProfile();
                    // Before a brand-new profile becomes current, a paired current profile has
                    // remote monitoring switched off in the session, on the object, in storage
                    // and, when sync is on, remotely. Its active device is then marked inactive
                    // and disconnected.
                    if(!isActiveProfileExists){
                        if(current != null && current.isPaired()){
                            if(sessionManager.isRemoteMonitoringEnabled(current)){
                                sessionManager.setRemoteMonitoringEnabled(current, false);
                                current.setRemoteMonitoringEnabled(false);
                                dataStore.updateProfile(current);
                                uploadProfile(current);
                            }
                            if(sessionManager.isDeviceActive(current)){
                                sessionManager.setDeviceActive(current, false);
                                DeviceManager.getInstance().disconnect();
                            }
                        }
                        saveProfile(userProfile);
                    }else{
                        // A revived profile is stored with status UPDATED under the reused id and
                        // the list is flagged as changed. The screen stays open and the session's
                        // current profile is not changed. A same-named active profile only
                        // produces a toast.
                        if(hasInactiveProfile){
                            userProfile.setStatus("UPDATED");
                            dataStore.updateProfile(userProfile);
                            if(userProfile.getImageName() != null) LocalDataCleaner.saveProfileImage(userProfile, profileBitmap);
                            sessionManager.setProfileListChanged(true);
                        }else {
                            Toast.makeText(this, getString(R.string.profile_exists), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.edit_profile_pic:
                imagePickerSheet.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);
        if (e() != null) {
            e().b(false);
            e().a(true);
        }
        initViews();
        setupImagePickerSheet();
        dataStore = DeviceRepositoryFactory.getInstance();
        sessionManager = AppSession.getInstance();
        currentUser = dataStore.getDevice(sessionManager.getUserId());
        addButton.setOnClickListener(this);
        editPicButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                startActivity(new Intent(AddProfileActivity.this, ChooseProfileActivity.class));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
