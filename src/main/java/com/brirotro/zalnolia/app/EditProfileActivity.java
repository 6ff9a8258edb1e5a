/*
 * Lets the user edit one stored profile (name, alert temperature, alert frequency, unit, photo and
 * remote-monitoring flag), then save, delete or make it the monitored profile. onCreate reads the
 * profile from the launching intent, fills the views and attaches listeners; onClick handles save,
 * delete, photo and frequency actions, and saves return to the screen named by the "parent" extra.
 * Turning the remote-monitoring switch starts an upload whose result reaches profileHandler later.
 * While that upload is pending, the remoteBusy flag, a progress dialog and a 30-second timer are
 * shared across methods, and each error path or timeout toggles the switch back. A connectivity
 * receiver registered in onCreate and unregistered in onDestroy keeps the switch clickable only
 * while a network is reported.
 */
package com.brirotro.zalnolia.app;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.storage.ImagePathUtil;
import com.brirotro.zalnolia.app.util.LocalDataCleaner;
import com.brirotro.zalnolia.app.util.TemperatureConverter;
import com.brirotro.zalnolia.app.util.TemperatureParser;
import com.brirotro.zalnolia.data.ProfileRepository;
import com.brirotro.zalnolia.data.ProfileRepositoryFactory;
import com.brirotro.zalnolia.device.DeviceManager;
import com.brirotro.zalnolia.device.DeviceManagerFactory;
import com.brirotro.zalnolia.manager.ProfileManager;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.UserProfile;
import com.brirotro.zalnolia.notification.AlertNotificationManager;
import com.brirotro.zalnolia.sync.SyncManagerFactory;
import com.brirotro.zalnolia.sync.event.SyncMessage;
import com.brirotro.zalnolia.sync.event.listener.SyncListener;
import com.brirotro.zalnolia.sync.remote.request.SyncRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edit profile.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener, SyncListener {
    private static final String TAG = EditProfileActivity.class.getSimpleName();

    /**
     * Both layouts are shown only while the alert switch is on, and hidden with GONE otherwise,
     * both at startup and from the switch listener.
     */
    private LinearLayout intervalLayout;
    private LinearLayout thresholdLayout;
    private TableRow intervalRow;
    private TextView alertFrequencyText;

    private EditText profileNameEdit;
    private EditText temperatureEdit;
    private RadioGroup unitRadioGroup;
    private Switch remoteMonitoringSwitch;
    private Switch alertSwitch;
    private CircleImageView profileImage;
    private Button saveButton;
    private Button deleteButton;
    private Button monitorButton;
    private Button editPicButton;
    private BottomSheetDialog photoSheet;

    private UserProfile profile;
    /**
     * True when the edited profile's id equals the manager's active profile id, or after
     * profileHandler makes this profile active once remote monitoring is enabled; it hides the
     * monitor and delete buttons and blocks saving while remote monitoring is on.
     */
    private boolean isActiveProfile;

    private ProgressDialog remoteProgressDialog;
    private ProgressBar remoteProgressBar;
    /**
     * Only one timeout runs at a time: timerRunning tells showRemoteProgress and
     * dismissRemoteProgress whether remoteTimer still needs cancelling.
     */
    private CountDownTimer remoteTimer;
    private boolean timerRunning;
    /**
     * Set while a remote-monitoring change is in flight. Code that toggles the switch itself sets
     * or keeps this true first, so the switch listener ignores that programmatic toggle instead of
     * starting another upload.
     */
    private boolean remoteBusy;
    private BroadcastReceiver connectivityReceiver;
    private ConnectivityManager connectivityManager;
    private IntentFilter connectivityFilter;

    /**
     * Set by onActivityResult from the gallery or camera result, and written to storage only when
     * a save reaches saveImageAndExit.
     */
    private Bitmap selectedBitmap;
    private Device patient;
    /**
     * Alert temperature in Celsius as loaded from the profile; it is the source for the shown
     * value in either unit and for restoring the field after invalid input.
     */
    private float savedTemperature;
    private ProfileManager profileManager;
    private ProfileRepository profileRepository;
    private DeviceManager deviceManager;

    /**
     * Values offered by the frequency picker, which shows them by index; the chosen string is
     * copied into alertFrequencyText and parsed back to an int on save.
     */
    private String alertFrequencies[] = {"1", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "60"};
    /**
     * Picker index held between the picker's value-change callback and the confirm button of its
     * dialog.
     */
    private int selectedFrequencyIndex;

    /**
     * Receives the result of pushProfile uploads, which only turn off remote monitoring on another
     * profile; both codes are just logged and no UI changes.
     */
    private Handler disableRmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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
     * Receives the result of syncProfile uploads started from the remote-monitoring switch and
     * applies the local side of the change once the remote side has answered.
     */
    private Handler profileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success: clear the busy state, then persist the profile. Enabling also makes
                // this profile the active one if it was not, while disabling clears the manager's
                // flag and shows the delete button again for a non-active profile.
                case 100:
                    remoteBusy = false;
                    dismissRemoteProgress();
                    remoteMonitoringSwitch.setClickable(true);
                    if (profile.isRemoteMonitoring()) {
                        if (!isActiveProfile) {
                            profileManager.setActiveProfile(profile);
                            isActiveProfile = true;

                            monitorButton.setVisibility(View.INVISIBLE);
                            deleteButton.setVisibility(View.INVISIBLE);
                        }
                        profileRepository.updateProfile(profile);
                    } else {
                        profileRepository.updateProfile(profile);
                        profileManager.setRemoteMonitoring(profile, false);
                        if (!isActiveProfile) {
                            deleteButton.setVisibility(View.VISIBLE);
                        }

                    }
                    break;
                // Failure: showErrorDialog dismisses the progress, and its OK button toggles the
                // switch back while remoteBusy is still true, so the listener skips that toggle.
                case 101:
                    showErrorDialog(getString(R.string.network_issue), getString(R.string.network_issue_message));

                    break;
                // These codes only produce log lines.
                case 291:
                    Log.e(TAG, "handleMessage success");
                    break;
                case 292:
                    Log.e(TAG, "handleMessage failed");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        registerConnectivityReceiver();
        setupToolbar();
        bindViews();
        setupPhotoSheet();
        profileManager = ProfileManager.getInstance();
        profileRepository = ProfileRepositoryFactory.getRepository();
        deviceManager = DeviceManagerFactory.getDeviceManager();

        // flag the selected profile if it is the active profile
        if (getIntent().hasExtra("selected_profile")) {
            // The profile arrives as a serializable extra, so this instance is separate from the
            // one the manager holds, and ids are compared to decide whether it is the active
            // profile.
            profile = (UserProfile) getIntent().getSerializableExtra("selected_profile");
            if (profileManager.getActiveProfile() != null && profile.getId() == profileManager.getActiveProfile().getId()) {
                isActiveProfile = true;
            }
        }

        // Setting the checked state already fires the alert listener attached in bindViews; the
        // block below applies the same enabled and visibility state directly.
        alertSwitch.setChecked(profile.isAlertEnabled());
        if (alertSwitch.isChecked()) {
            temperatureEdit.setEnabled(true);
            intervalLayout.setVisibility(View.VISIBLE);
            thresholdLayout.setVisibility(View.VISIBLE);

        } else {
            temperatureEdit.setEnabled(false);
            intervalLayout.setVisibility(View.GONE);
            thresholdLayout.setVisibility(View.GONE);

        }
        // active profile can not be deleted
        if (isActiveProfile) {
            deleteButton.setVisibility(View.INVISIBLE);
            monitorButton.setVisibility(View.INVISIBLE);
        } else if (!profile.isRemoteMonitoring()) {
            deleteButton.setVisibility(View.VISIBLE);
        }
        // The switch state is set before its change listener is attached further down, so filling
        // the view does not start an upload.
        if (profile.isRemoteMonitoring()) {
            remoteMonitoringSwitch.setChecked(true);
        } else {
            remoteMonitoringSwitch.setChecked(false);
        }
        profileNameEdit.setText(profile.getName());
        savedTemperature = profile.getAlertTemperature();
        temperatureEdit.setText(Float.toString(savedTemperature));
        // The stored unit is used as the child index of the radio group, matching the 0 for
        // Celsius and 1 otherwise written on save. Checking the button fires the unit listener, so
        // with Fahrenheit the Celsius text set just above is replaced by the converted value.
        int unit = profileManager.getTemperatureUnit();
        RadioButton radioButton = (RadioButton) unitRadioGroup.getChildAt(unit);
        radioButton.setChecked(true);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        monitorButton.setOnClickListener(this);
        editPicButton.setOnClickListener(this);
        alertFrequencyText.setOnClickListener(this);
        // The field shows the interval the manager stores for this profile; the onClick lookup for
        // this field falls back to index 0 when its text is not in alertFrequencies.
        alertFrequencyText.setText(Integer.toString(profileManager.getAlertInterval(profile)));

        // The device owning this profile supplies the folder name for the profile image and is
        // passed along with every profile upload.
        patient = profileRepository.getDevice(profile.getOwnerId());
        // Show profile image if exists in local storage
        Bitmap bitmap = LocalDataCleaner.loadImage(profile);
        if (bitmap != null) {
            profileImage.setImageBitmap(bitmap);
        } else {
            profileImage.setImageResource(R.drawable.default_icon);
        }

        // when there is no network, we should show correspond notice to make user know.
        remoteMonitoringSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!remoteMonitoringSwitch.isClickable()) {
                    showMessageDialog(getString(R.string.no_network_available), getString(R.string.no_network_available_message));
                }
                return false;
            }
        });
        // Every change stamps the update time first, even one ignored because a change is already
        // in flight. Each accepted change shows the progress dialog and starts the timeout before
        // deciding what to do.
        remoteMonitoringSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                profile.setUpdateTime(System.currentTimeMillis());
                if (!remoteBusy) {
                    remoteBusy = true;
                    showRemoteProgress();

                    // enabling RM requires a paired device
                    if (isChecked) {
                        // No paired device: the switch is toggled back while remoteBusy is still
                        // true, so this listener skips the re-entrant call, then the busy state is
                        // cleared by hand.
                        if (deviceManager.getPairedCount() == 0) {
                            remoteMonitoringSwitch.toggle();
                            dismissRemoteProgress();
                            showNoticeDialog(getString(R.string.note), getString(R.string.pair_to_use_rm));
                            remoteBusy = false;
                        } else {
                            // Before a non-active profile takes remote monitoring, the active
                            // profile loses it in the manager, in the repository and remotely
                            // through pushProfile.
                            if (!isActiveProfile) {
                                if (profileManager.isRemoteMonitoring(profileManager.getActiveProfile())) {
                                    UserProfile activeProfile = profileManager.getActiveProfile();
                                    profileManager.setRemoteMonitoring(activeProfile, false);
                                    activeProfile.setRemoteMonitoring(false);
                                    profileRepository.updateProfile(activeProfile);
                                    pushProfile(activeProfile);
                                }
                            }

                            profile.setRemoteMonitoring(true);
                            // Manager state is reset before this profile is marked, and the upload
                            // through syncProfile completes the change in profileHandler.
                            profileManager.resetRemoteMonitoring();

                            profileManager.setRemoteMonitoring(profile, true);
                            syncProfile(profile);
                        }

                    } else {
                        // Turning off only proceeds when the manager records this profile as
                        // remotely monitored; otherwise the error dialog flips the switch back and
                        // clears the busy state.
                        if (profileManager.isRemoteMonitoring(profile)) {
                            profile.setRemoteMonitoring(false);
                            syncProfile(profile);
                        } else {
                            showRemoteErrorDialog(getString(R.string.unable_turn_off_rm), getString(R.string.unable_turn_off_rm_message));
                        }
                    }
                }
            }
        });
    }

    /**
     * register monitor connectivity receiver
     */
    private void registerConnectivityReceiver() {
        connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (!noConnectivity) {
                    remoteMonitoringSwitch.setClickable(true);
                } else {
                    remoteMonitoringSwitch.setClickable(false);
                }
            }
        };
        registerReceiver(connectivityReceiver, connectivityFilter);
    }

    /**
     * sync profile record to remote
     *
     * @param u profile
     */
    private boolean syncProfile(UserProfile u) {
        SyncRequest request = new SyncRequest(profileHandler, null, this, true, true);
        profileRepository.uploadProfile(patient, u, profileManager.getToken(), request);
        return true;
    }

    /**
     * push record to remote
     *
     * @param p profile
     */
    private void pushProfile(UserProfile p) {
        if (SyncManagerFactory.getSyncManager().isEnabled()) {
            SyncRequest request = new SyncRequest(disableRmHandler, null, this, true, true);
            profileRepository.uploadProfile(patient, p, profileManager.getToken(), request);
        }
    }

    /**
     * Show progress dialog while synchronizing
     */
    private void showRemoteProgress() {
        remoteProgressDialog = new ProgressDialog(EditProfileActivity.this);
        remoteProgressDialog.setTitle(getString(R.string.remote_monitoring));
        if (!remoteMonitoringSwitch.isChecked()) {
            remoteProgressDialog.setMessage(getString(R.string.disabling_remote_monitor));
        } else {
            remoteProgressDialog.setMessage(getString(R.string.enabling_remote_monitor));

        }
        remoteProgressDialog.setCanceledOnTouchOutside(false);
        remoteProgressDialog.show();
        // A call while the timer is running cancels it before a new one starts.
        if (timerRunning) {
            remoteTimer.cancel();
            timerRunning = false;
        }
        remoteTimer = startRemoteTimeout();
    }

    /**
     * Show network error dialog and revert the RM switch
     *
     * @param title   title
     * @param message message description
     */
    private void showErrorDialog(String title, String message) {
        dismissRemoteProgress();
        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
        builder.a(title).b(message).a(false)
                .a(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (profile.isRemoteMonitoring()) {
                            profileManager.setRemoteMonitoring(profile, false);
                        }
                        remoteMonitoringSwitch.toggle();
                        remoteBusy = false;
                    }
                }).c();
    }

    /**
     * Show dialog while synchronizing failure
     *
     * @param title   title
     * @param message message description
     */
    private void showRemoteErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
        builder.a(title).b(message).a(false)
                .a(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (profile.isRemoteMonitoring()) {
                            profileManager.setRemoteMonitoring(profile, false);

                        }
                        remoteMonitoringSwitch.toggle();
                        remoteBusy = false;
                        dismissRemoteProgress();
                        remoteMonitoringSwitch.setClickable(true);
                    }
                }).c();
    }

    /**
     * Bind view resource
     */
    private void bindViews() {
        remoteProgressBar = (ProgressBar) findViewById(R.id.remote_progress_bar);
        profileNameEdit = (EditText) findViewById(R.id.profile_name_edit_text);
        temperatureEdit = (EditText) findViewById(R.id.temperature_alert_edit_text);
        unitRadioGroup = (RadioGroup) findViewById(R.id.unit_radio_group);
        // Switching units recomputes the shown value from savedTemperature rather than from the
        // typed text, so edits made before switching are replaced.
        unitRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (R.id.celsius_radio_button == radioGroup.getCheckedRadioButtonId()) {
                    // An empty field stays empty and only its hint changes to the new unit.
                    if (!("").equals(temperatureEdit.getText().toString())) {
                        temperatureEdit.setText(String.valueOf(savedTemperature));
                    }
                    temperatureEdit.setHint(getString(R.string.temperature_alert_hint_celsius));
                } else {
                    if (!("").equals(temperatureEdit.getText().toString())) {
                        temperatureEdit.setText(String.valueOf(TemperatureConverter.celsiusToFahrenheit(savedTemperature)));
                    }
                    temperatureEdit.setHint(getString(R.string.temperature_alert_hint_fahrenheit));
                }
            }
        });
        saveButton = (Button) findViewById(R.id.save_profile_button);
        deleteButton = (Button) findViewById(R.id.delete_profile_button);
        monitorButton = (Button) findViewById(R.id.monitor_profile_button);
        editPicButton = (Button) findViewById(R.id.edit_profile_pic);
        profileImage = (CircleImageView) findViewById(R.id.profile_image_view);
        remoteMonitoringSwitch = (Switch) findViewById(R.id.remote_monitoring_switch);

        intervalLayout = (LinearLayout) findViewById(R.id.interval_ll);
        thresholdLayout = (LinearLayout) findViewById(R.id.threshold_ll);
        intervalRow = (TableRow) findViewById(R.id.interval_tablerow);
        alertFrequencyText = (TextView) findViewById(R.id.alert_frequency_tv);


        ScaleAnimation translateAnimation = new ScaleAnimation(
                1.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        translateAnimation.setDuration(100);

        alertSwitch = (Switch) findViewById(R.id.setting_alert_switch);
        // Turning alerts off disables the temperature field and hides the interval and threshold
        // sections; turning them on reverses this.
        alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    temperatureEdit.setEnabled(true);
                    intervalLayout.setVisibility(View.VISIBLE);
                    thresholdLayout.setVisibility(View.VISIBLE);

                } else {
                    temperatureEdit.setEnabled(false);
                    intervalLayout.setVisibility(View.GONE);
                    thresholdLayout.setVisibility(View.GONE);

                }
            }
        });

    }

    /**
     * Setup bottom sheet dialog
     */
    private void setupPhotoSheet() {
        photoSheet = new BottomSheetDialog(this);
        photoSheet.setContentView(R.layout.content_bottom_sheet);
        TextView galleryTV = (TextView) photoSheet.findViewById(R.id.gallery_text_view);
        TextView cameraTV = (TextView) photoSheet.findViewById(R.id.camera_text_view);
        TextView removePic = (TextView) photoSheet.findViewById(R.id.remove_pic_text_view);
        // All three listeners are attached only when both the gallery and camera views are found
        // in the sheet layout.
        if (null != galleryTV && null != cameraTV) {
            galleryTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent pictureFromGallery = new Intent();
                    pictureFromGallery.setType("image/*");
                    pictureFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(pictureFromGallery, 101);
                    photoSheet.dismiss();
                }
            });
            cameraTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent pictureFormCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(pictureFormCamera, 102);
                    photoSheet.dismiss();
                }
            });
            removePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The image is looked up by device name and profile name; if it exists it is
                    // deleted, the default icon is shown, and the profile is marked updated with
                    // its image changed and saved, so the removal reaches storage without pressing
                    // save.
                    File file = new File(ImagePathUtil.getImageDirectory(patient.getName(), profile.getName()), ImagePathUtil.getImageFileName(profile.getName()));
                    if (file.exists() && file.isFile()) {
                        photoSheet.dismiss();
                        LocalDataCleaner.deleteImage(profile);
                        profileImage.setImageResource(R.drawable.default_icon);
                        long currentTime = System.currentTimeMillis();
                        profile.setImageUpdateTime(currentTime);
                        profile.setUpdateTime(currentTime);
                        profile.setStatus("UPDATED");
                        profile.setImageChanged(true);
                        profileRepository.updateProfile(profile);
                        profileManager.setProfilesChanged(true);
                    } else {
                        Toast.makeText(EditProfileActivity.this, R.string.pic_not_exit, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Monitor this profile
            case R.id.monitor_profile_button:
                showMonitorDialog();
                break;
            // Choose picture
            case R.id.edit_profile_pic:
                photoSheet.show();
                break;
            // Save change operation
            case R.id.save_profile_button:
                // While the active profile is remotely monitored, saving is refused and nothing
                // below runs.
                if (isActiveProfile && profile.isRemoteMonitoring()) {
                    showNoticeDialog(getString(R.string.not_allow_save), getString(R.string.not_allow_save_message));
                    break;
                }
                boolean profileChanged = false;
                // check if the settings changed during the editing
                String newName = profileNameEdit.getText().toString();
                String newTemperature = temperatureEdit.getText().toString();
                // The comparison is on text, so stored 38.0 against typed "38" counts as a change,
                // as does any value shown in Fahrenheit, since the stored value is Celsius.
                if (!newName.equals(profile.getName()) || !newTemperature.equals(String.valueOf(profile.getAlertTemperature())) || (alertSwitch.isChecked() != profile.isAlertEnabled())) {
                    profileChanged = true;
                }

                // The unit preference and the remote flag are written before validation, so they
                // change even when validation then rejects the input.
                if (unitRadioGroup.getCheckedRadioButtonId() == R.id.celsius_radio_button) {
                    profileManager.setTemperatureUnit(0);
                } else {
                    profileManager.setTemperatureUnit(1);
                }
                if (remoteMonitoringSwitch.isChecked()) {
                    profile.setRemoteMonitoring(true);
                } else {
                    profile.setRemoteMonitoring(false);

                }
                if (validateInputs()) {
                    // With alerts off the notification interval is set to 0. Otherwise a changed
                    // interval goes to the notification manager for the active profile, or is
                    // stored on the profile through profileManager for any other.
                    if (alertSwitch.isChecked() == false) {
                        AlertNotificationManager.getInstance().setAlertInterval(0);

                    } else {
                        if (profileManager.getAlertInterval(profile) != Integer.parseInt(alertFrequencyText.getText().toString())) {
                            if (profileManager.getActiveProfile() != null && profileManager.getActiveProfile().getId() == profile.getId()) {
                                AlertNotificationManager.getInstance().setAlertInterval(Integer.parseInt(alertFrequencyText.getText().toString()));

                            } else {
                                profileManager.setAlertInterval(profile, Integer.parseInt(alertFrequencyText.getText().toString()));
                            }
                        }
                    }
                    // The name before editing is kept so saveImageAndExit can rename the stored
                    // image file.
                    String oldName = profile.getName();
                    profile.setAlertEnabled(alertSwitch.isChecked());
                    profile.setName(newName);
                    profile.setStatus("UPDATED");
                    profile.setUpdateTime(System.currentTimeMillis());
                    profile.setImageChanged(false);
                    // A value typed in Fahrenheit is converted to Celsius as text before parsing,
                    // so the profile keeps Celsius whatever unit is shown.
                    if (!newTemperature.isEmpty()) {
                        // store temperature in celsius
                        float celsiusTemp;
                        if (R.id.fahrenheit_radio_button == unitRadioGroup.getCheckedRadioButtonId()) {
                            celsiusTemp = TemperatureConverter.fahrenheitToCelsius(Float.parseFloat(newTemperature));
                            newTemperature = String.valueOf(celsiusTemp);
                        }
                        profile.setAlertTemperature(TemperatureParser.parse(newTemperature));
                    } else {
                        // default temperature represents normal temperature
                        profile.setAlertTemperature(37);
                    }
                    boolean isNameChanged = false;
                    // An existing image follows a name change: its name becomes the new profile
                    // name and the file is renamed later.
                    if (profile.getImageName() != null && !oldName.equals(profile.getName())) {
                        profile.setImageName(profile.getName());
                        isNameChanged = true;
                    }
                    // A newly picked image takes the new name and marks the image as changed,
                    // which routes the save through saveImageAndExit even when no field changed.
                    if (selectedBitmap != null) {
                        profile.setImageUpdateTime(System.currentTimeMillis());
                        profile.setImageName(newName);
                        profile.setImageChanged(true);
                    }

                    // The name is a duplicate if any other profile of the same device, compared by
                    // id, already has it; the loop checks every entry, and a duplicate aborts the
                    // save with a toast.
                    boolean isDup = false;
                    List<UserProfile> list = profileRepository.getProfiles(patient.getId());
                    Iterator<UserProfile> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        UserProfile userProfile = iterator.next();
                        if (userProfile.getName().equals(profile.getName()) && profile.getId() != userProfile.getId()) {
                            isDup = true;
                        }
                    }
                    if (!isDup) {
                        // update profile
                        if (!profileChanged) {
                            if (profile.isImageChanged()) {
                                saveImageAndExit(isNameChanged, oldName);
                            } else {
                                // The "parent" extra picks the screen to return to, "dashboard" or
                                // "profile_list"; without the extra the activity stays open.
                                if (getIntent().hasExtra("parent")) {
                                    Intent intent = null;
                                    String parent = getIntent().getStringExtra("parent");
                                    switch (parent) {
                                        case "dashboard":
                                            intent = new Intent(EditProfileActivity.this, DashboardActivity.class);
                                            break;
                                        case "profile_list":
                                            intent = new Intent(EditProfileActivity.this, ChooseProfileActivity.class);
                                            break;
                                    }
                                    startActivity(intent);
                                    EditProfileActivity.this.finish();
                                }
                            }
                        } else {
                            saveImageAndExit(isNameChanged, oldName);
                        }
                    } else {
                        Toast.makeText(this, R.string.profile_unable_update, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // delete profile operation
            case R.id.delete_profile_button:
                // The status is set before deleteProfile, and only a return of 1 counts as
                // success, which flags the profile list as changed and opens the profile chooser.
                profile.setStatus("INACTIVE");
                if (1 == profileRepository.deleteProfile(profile)) {
                    profileManager.setProfilesChanged(true);
                    startActivity(new Intent(EditProfileActivity.this, ChooseProfileActivity.class));
                    finish();
                } else {
                    Toast.makeText(this, getString(R.string.profile_unable_delete), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.alert_frequency_tv:
                // Finds the picker index of the current text so the picker opens on it; when
                // nothing matches, index 0 is used.
                int itemIndex = 0;
                for (int i = 0; i < alertFrequencies.length; i++) {
                    if (alertFrequencies[i].equals(alertFrequencyText.getText())) {
                        itemIndex = i;
                    }
                }
                showFrequencyPicker(itemIndex);
                break;
        }
    }

    /**
     * save profile and its image, then go back
     *
     * @param isNameChanged if profile name changed during edit
     * @param oldName       original profile name
     */
    private void saveImageAndExit(boolean isNameChanged, String oldName) {
        if (1 == profileRepository.updateProfile(profile)) {
            if (profile.getImageName() != null) {
                if (isNameChanged) {
                    // When the name changed, the file is renamed first; a newly picked image is
                    // then written under the new name.
                    LocalDataCleaner.renameImage(profile.getName(), oldName);
                }
                if (selectedBitmap != null) {
                    LocalDataCleaner.saveImage(profile, selectedBitmap);
                }
            }
            if (getIntent().hasExtra("parent")) {
                Intent intent = null;
                String parent = getIntent().getStringExtra("parent");
                switch (parent) {
                    case "dashboard":
                        intent = new Intent(EditProfileActivity.this, DashboardActivity.class);
                        break;
                    case "profile_list":
                        intent = new Intent(EditProfileActivity.this, ChooseProfileActivity.class);
                        break;
                }
                profileManager.setProfilesChanged(true);
                startActivity(intent);
                EditProfileActivity.this.finish();
            }

        }
    }

    /**
     * check if the profile name fields is valid
     *
     * @param s content of the profile name field
     * @return Fields Validity
     */
    private boolean isValidName(String s) {
        boolean isValid = false;
        String regex = "^[a-zA-Z0-9\u4E00-\u9FA5 ._-]+$";
        Pattern checkRegex = Pattern.compile(regex);
        Matcher matcher = checkRegex.matcher(s);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Check editable values
     *
     * @return Values Validity
     */
    private boolean validateInputs() {
        boolean isNameValid = false;
        String profileName = profileNameEdit.getText().toString();
        // Check name validation
        if (profileName.isEmpty() || profileName.length() > 10) {
            profileNameEdit.setError(getString(R.string.profile_name_error));
        } else {
            if (isValidName(profileName)) {
                isNameValid = true;
            } else {
                profileNameEdit.setError(getString(R.string.profile_name_special_char));
            }
        }
        boolean isTempValid = false;
        String temperatureText = temperatureEdit.getText().toString();
        if (null != temperatureText && !("").equals(temperatureText)) {
            float temperatureF;
            try {
                temperatureF = Float.parseFloat(temperatureText);
            } catch (NumberFormatException e) {
                // Unparseable input falls outside both ranges and is treated as invalid.
                temperatureF = Float.NEGATIVE_INFINITY;
            }

            if (R.id.celsius_radio_button == unitRadioGroup.getCheckedRadioButtonId()) {
                // For example 36.5 fails and the field reverts, while 37 and 41 both pass because
                // the bounds are inclusive.
                if (temperatureF > 41 || temperatureF < 37) {
                    showInvalidAlert(getString(R.string.celsius_alert_invalid_message));
                    temperatureEdit.setText(String.valueOf(savedTemperature));
                } else {
                    isTempValid = true;
                }
            } else {
                if (temperatureF > 105.8f || temperatureF < 98.6f) {
                    showInvalidAlert(getString(R.string.fahrenheit_alert_invalid_message));
                    temperatureEdit.setText(String.valueOf(TemperatureConverter.celsiusToFahrenheit(savedTemperature)));
                } else {
                    isTempValid = true;
                }
            }

        } else {

            if (R.id.celsius_radio_button == unitRadioGroup.getCheckedRadioButtonId()) {
                showInvalidAlert(getString(R.string.celsius_alert_invalid_message));
                temperatureEdit.setText(String.valueOf(savedTemperature));
            } else {
                showInvalidAlert(getString(R.string.fahrenheit_alert_invalid_message));
                temperatureEdit.setText(String.valueOf(TemperatureConverter.celsiusToFahrenheit(savedTemperature)));
            }
        }
        if (isNameValid && isTempValid) {
            return true;
        }
        return false;
    }

    /**
     * pick alert frequency
     *
     * @param selectedItem selected item
     */
    private void showFrequencyPicker(int selectedItem) {
        selectedFrequencyIndex = selectedItem;
        View numberPicker = LayoutInflater.from(this).inflate(R.layout.item_alert_frequency_wheel, null);
        NumberPicker alertFrequencyPicker = (NumberPicker) numberPicker.findViewById(R.id.alert_frequency_picker);
        alertFrequencyPicker.setMinValue(0);
        alertFrequencyPicker.setMaxValue(alertFrequencies.length - 1);
        alertFrequencyPicker.setValue(selectedItem);
        alertFrequencyPicker.setDisplayedValues(alertFrequencies);
        alertFrequencyPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                selectedFrequencyIndex = newVal;
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
        builder.a(getString(R.string.alert_frequency)).b(numberPicker).b(getString(R.string.cancel), null).a(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertFrequencyText.setText(alertFrequencies[selectedFrequencyIndex]);
            }
        }).b().show();

    }

    /**
     * Show input alert dialog
     */
    private void showInvalidAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
        builder.b(message);
        builder.a(getString(R.string.invalid_alert_num));
        builder.b(getString(R.string.alert_confirm), null);
        builder.b().show();

    }

    /**
     * Set up toolbar
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (e() != null) {
            e().b(false);
            e().a(true);
        }
    }

    /**
     * timeout that reverts the RM switch when no sync result arrives
     *
     * @return timer
     */
    private CountDownTimer startRemoteTimeout() {
        CountDownTimer countDownTimer = new CountDownTimer(1000 * 30, 1000 * 10) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                remoteBusy = true;
                remoteMonitoringSwitch.toggle();
                remoteBusy = false;
                if (null != remoteProgressDialog && remoteProgressDialog.isShowing()) {
                    remoteProgressDialog.dismiss();
                }
                timerRunning = false;
            }
        };
        timerRunning = true;
        return countDownTimer.start();
    }

    /**
     * show dialog if user tries to monitor a profile different from the active profile
     */
    private void showMonitorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
        builder.a(getString(R.string.attention));
        final boolean hasDevice;
        // no paired device: offer pairing
        if (deviceManager.getPairedCount() == 0) {
            hasDevice = false;
            builder.b(getString(R.string.pair_to_monitor));
        } else {
            hasDevice = true;
            // A missing active profile name is shown as an empty string in the message.
            builder.b(String.format(getString(R.string.current_to_monitor), profileManager.getActiveProfileName() == null ? "" : profileManager.getActiveProfileName()));
        }
        builder.a(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // If the current active user profile is RM enabled
                // disable it in the local database and the cloud database at the same time.
                UserProfile activeProfile = profileManager.getActiveProfile();
                if (profileManager.isRemoteMonitoring(activeProfile)) {
                    profileManager.setRemoteMonitoring(activeProfile, false);
                    activeProfile.setRemoteMonitoring(false);
                    profileRepository.updateProfile(activeProfile);
                    pushProfile(activeProfile);
                }
                if (profileManager.isDeviceMonitoring(activeProfile)) {
                    profileManager.setDeviceMonitoring(activeProfile, false);
                    deviceManager.disconnect();
                }
                profileManager.setActiveProfile(profile);
                if (hasDevice) {
                    Intent intent = new Intent(EditProfileActivity.this, DashboardActivity.class);
                    startActivity(intent);
                    EditProfileActivity.this.finish();
                } else {
                    Intent intent = new Intent(EditProfileActivity.this, PairActivity.class);
                    intent.putExtra("parentName", DashboardActivity.class.getSimpleName());
                    startActivity(intent);
                    EditProfileActivity.this.finish();
                }

            }
        });

        builder.b(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // If the current active user profile is RM enabled
                // disable it in the local database and the cloud database
                UserProfile mProfile = profileManager.getActiveProfile();
                if (profileManager.isRemoteMonitoring(mProfile)) {
                    profileManager.setRemoteMonitoring(mProfile, false);
                    mProfile.setRemoteMonitoring(false);
                    profileRepository.updateProfile(mProfile);
                    pushProfile(mProfile);
                }
                if (profileManager.isDeviceMonitoring(mProfile)) {
                    profileManager.setDeviceMonitoring(mProfile, false);
                    deviceManager.disconnect();
                }
                profileManager.setActiveProfile(profile);
                if (hasDevice) {
                    Intent intent = new Intent(EditProfileActivity.this, PairActivity.class);
                    startActivity(intent);
                    EditProfileActivity.this.finish();
                } else {
                    Intent intent = new Intent(EditProfileActivity.this, DashboardActivity.class);
                    startActivity(intent);
                    EditProfileActivity.this.finish();
                }
            }
        });
        builder.c(getString(R.string.cancel), null);
        builder.b().show();
    }

    /**
     * Shows a notice with a confirm button
     *
     * @param title   title
     * @param message message description
     */
    private void showNoticeDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
        builder.a(title).b(message).b(getString(R.string.confirm), null).c();
    }

    /**
     * Shows basic information
     *
     * @param title   title
     * @param message message description
     */
    private void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
        builder.a(title).b(message).a(false)
                .a(android.R.string.ok, null).c();
    }

    /**
     * dismiss progress dialog
     */
    private void dismissRemoteProgress() {
        // The timer is cancelled whether or not the dialog is still showing.
        if (null != remoteProgressDialog && remoteProgressDialog.isShowing()) {
            remoteProgressDialog.dismiss();
        }
        if (timerRunning) {
            remoteTimer.cancel();
            timerRunning = false;
        }
    }

    @Override
    public boolean onSyncMessage(SyncMessage message) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getIntent().hasExtra("parent")) {
                    Intent intent = null;
                    String parent = getIntent().getStringExtra("parent");
                    switch (parent) {
                        case "dashboard":
                            intent = new Intent(EditProfileActivity.this, DashboardActivity.class);
                            break;
                        case "profile_list":
                            intent = new Intent(EditProfileActivity.this, ChooseProfileActivity.class);
                            break;
                    }
                    startActivity(intent);
                    EditProfileActivity.this.finish();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        dismissRemoteProgress();
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
            switch (requestCode) {
                case 101:
                    try {
                        selectedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                        selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap, 300, 300, true);
                        profileImage.setImageBitmap(selectedBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 102:
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        selectedBitmap = (Bitmap) extras.get("data");
                        profileImage.setImageBitmap(selectedBitmap);
                    }
                    break;
                default:
                    break;
            }
        }


    }
}
