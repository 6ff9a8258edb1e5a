/*
 * Bottom-sheet form for editing the profile's temperature alert. It holds an on/off switch, a
 * two-thumb range of alert thresholds, an interval slider whose positions 0–41 map to durations,
 * and a display-unit choice. onCreateView wires the widgets and subscribes to the repository's
 * profile, and each profile delivered is loaded into the widgets through onProfileChanged.
 * Threshold values stay in Celsius on the bar, and the unit choice only swaps the label formatter.
 * Save copies the widget state into the repository's profile object and sends it through
 * ApiManager behind a blocking progress dialog; on success it stores the profile in ProfileStore
 * and closes the sheet.
 */
package com.brirotro.zalnolia.app.equipment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.widget.seekbar.RangeSeekBar;

import lib.core.app.api.ApiManager;
import lib.core.app.profile.ProfileRepository;
import lib.core.app.profile.ProfileStore;
import lib.core.app.util.TemperatureUtils;
import lib.core.app.widget.seekbar.OnRangeChangedListener;
import lib.core.app.widget.seekbar.SeekBarFormat;
import lib.core.app.widget.seekbar.SeekBarState;
import lib.core.base.callback.RequestCallback;
import lib.core.base.error.ApiError;
import lib.core.base.executor.UiExecutor;

public class BottomSettingDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = "BottomSettingDialog";
    private RangeSeekBar tempSeekBar;
    private RangeSeekBar intervalSeekBar;
    private SwitchCompat warnSwitch;
    private TextView warnStateText;
    private TextView hintText;
    private RadioGroup tempUnitGroup;
    public ProgressDialog progressDialog;
    private Button saveButton;

    /**
     * Celsius bounds that onProfileChanged clamps stored thresholds into; with no thresholds both
     * thumbs sit at MAX_TEMP.
     */
    private static final float MIN_TEMP = 34;
    private static final float MAX_TEMP = 41;

    /**
     * Alert interval in milliseconds. onProfileChanged sets it from the profile, onRangeChanged
     * recomputes it from the slider step, and saveProfile writes it back.
     */
    private long alertInterval = 0;

    /**
     * Both formatters are built once in onCreateView and swapped onto tempSeekBar whenever the
     * unit changes.
     */
    private SeekBarFormat.ShowFormatListener celsiusFormatter;
    private SeekBarFormat.ShowFormatListener fahrenheitFormatter;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btSave){
            saveProfile();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_equip_setting, container, false);

        saveButton = view.findViewById(R.id.btSave);
        saveButton.setOnClickListener(this);

        tempSeekBar = view.findViewById(R.id.rangeSeekBar);
        tempSeekBar.getLeftSeekBar().setThumbDrawableId(R.drawable.shape_circle_blue);
        tempSeekBar.getRightSeekBar().setThumbDrawableId(R.drawable.shape_circle_purple);


        tempSeekBar.getLeftSeekBar().setIndicatorColor(getResources().getColor(R.color.color_blue));
        tempSeekBar.getRightSeekBar().setIndicatorColor(getResources().getColor(R.color.color_purple));

        celsiusFormatter = value -> {
            return TemperatureUtils.CELSIUS_FORMAT.format(value);
        };

        // Bar values are Celsius and are converted only for the label, so switching unit never
        // changes the thresholds that get saved.
        fahrenheitFormatter = value -> {
            return TemperatureUtils.FAHRENHEIT_FORMAT.format(TemperatureUtils.celsiusToFahrenheit(value));
        };

        warnSwitch = view.findViewById(R.id.cbTempWarn);
        warnStateText = view.findViewById(R.id.cbTempWarnState);
        // Keeps the on/off label in step with the switch, including when onProfileChanged sets the
        // switch from the profile.
        warnSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateWarnState(buttonView, isChecked);
        });
        intervalSeekBar = view.findViewById(R.id.sbInterval);
        intervalSeekBar.getLeftSeekBar().setThumbDrawableId(R.drawable.shape_circle_blue);
        intervalSeekBar.getLeftSeekBar().setIndicatorColor(getResources().getColor(R.color.color_blue));
        intervalSeekBar.setShowFormatListener(value -> {
            return getIntervalFormat(value);
        });
        intervalSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float left, float right, boolean isFromUser) {
                // Maps slider step to milliseconds in three bands. Steps 0–8 are 30 s apart from
                // 30 s, so step 3 = 120 s. Steps 9–34 count minutes from step 10 = 5 min, so step
                // 15 = 10 min. Steps from 35 add 5 min each to 30 min, so step 41 = 60 min.
                // getIntervalFormat repeats this mapping for the label, so the two must change
                // together.
                int step = (int) left;
                if (step < 9){
                    alertInterval = 30 * 1000L + step * 30 * 1000L;
                }else if (step < 35){
                    alertInterval = 5 * 60 * 1000L + (step - 10) * 60 * 1000L;
                }else{
                    alertInterval = 30 * 60 * 1000L + (step - 35) * 5 * 60 * 1000L;
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        // Inverse of the step mapping, using long integer division, so 10 min gives 10 + 5 = 15.
        // With the field's initial 0 the first band yields -1, which is clamped to step 0; the
        // stored value arrives later through onProfileChanged.
        float defValue;
        if (alertInterval < 5 * 60 * 1000){
            defValue = (alertInterval - 30 * 1000)/(30 * 1000);
        }else if (alertInterval < 30 * 60 * 1000){
            defValue = 10 + (alertInterval - 5 * 60 * 1000)/(60 * 1000);
        }else{
            defValue = 35 + (alertInterval - 30 * 60 * 1000)/(5 * 60 * 1000);
        }
        if(defValue < 0){
            defValue = 0;
        }
        // 41 is the last step, 60 minutes.
        if(defValue > 41){
            defValue = 41;
        }
        intervalSeekBar.setValue(defValue);

        tempUnitGroup = view.findViewById(R.id.rgTempUnit);
        tempUnitGroup.setOnCheckedChangeListener((group, checkedId) -> {
            onTempUnitChecked(group, checkedId);

        });

        // Observed with the fragment as lifecycle owner; every profile delivered is pushed into
        // the widgets by onProfileChanged.
        ProfileRepository.getInstance(getContext()).getProfile().observe(this, new Observer<Profile>() {
            @Override
            public void onChanged(@Nullable Profile profile) {
                onProfileChanged(profile);
            }
        });

        return view;
    }

    private void saveProfile() {
        // Edits the repository's current profile object in place, not a copy; when no profile is
        // loaded the tap does nothing.
        Profile oldProfile = ProfileRepository.getInstance(getContext()).getProfile().getValue();
        if (oldProfile == null) {
            return;
        }
        oldProfile.setWarnEnable(warnSwitch.isChecked());
        // Index 0 is the left (minimum) thumb and index 1 the right; values are Celsius whatever
        // unit is shown.
        SeekBarState[]  seekBarState = tempSeekBar.getRangeSeekBarState();
        oldProfile.setAlertThresholdMin(seekBarState[0].value);
        oldProfile.setAlertThresholdMax(seekBarState[1].value);
        oldProfile.setAlertInterval(alertInterval);
        // If neither radio button is checked, the stored show type is left unchanged.
        int checkId = tempUnitGroup.getCheckedRadioButtonId();
        if (checkId == R.id.rbC) {
            oldProfile.setTemperatureShowType(Profile.TEMPERATURE_SHOW_DEGREES);
        } else if (checkId == R.id.rbF) {
            oldProfile.setTemperatureShowType(Profile.TEMPERATURE_SHOW_FAHRENHEIT);
        }
        // Captured before the request so the callbacks still have a context after the fragment
        // detaches, when getContext would return null.
        final Context ctx = getContext();
        showProgress();
        // Both outcomes are posted through UiExecutor before touching the dialog or showing a
        // toast. On success the locally edited profile is saved to ProfileStore, not the one the
        // callback receives.
        ApiManager.getInstance(getContext()).updateProfile(null, oldProfile, new RequestCallback<Profile>() {
            @Override
            public void onError(ApiError e) {
                UiExecutor.getInstance().post(() -> showError(ctx, e));
            }

            @Override
            public void onSuccess(@Nullable Profile profile) {
                UiExecutor.getInstance().post(() -> showSuccess(ctx, oldProfile));
            }

            private void showSuccess(Context ctx, Profile profile) {
                dismissProgress();
                ProfileStore.getInstance(ctx).save(profile);
                // The response can arrive after the sheet is gone, so it is dismissed only while
                // added; the state-loss variant allows dismissal after state was saved.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }

            private void showError(Context ctx, ApiError e) {
                dismissProgress();
                // The sheet stays open on error, so the user can save again.
                Toast.makeText(ctx, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only the label formatter changes; invalidate redraws the bar so the thumbs show the new unit
     * at once.
     */
    private void onTempUnitChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rbC){
            tempSeekBar.setShowFormatListener(celsiusFormatter);
        }else if (checkedId == R.id.rbF){
            tempSeekBar.setShowFormatListener(fahrenheitFormatter);
        }
        tempSeekBar.invalidate();

    }

    public static BottomSettingDialog newInstance() {
        Bundle args = new Bundle();
        BottomSettingDialog fragment = new BottomSettingDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private void onProfileChanged(@Nullable Profile profile) {
        //修改体温预警
        if (profile != null) {
            warnSwitch.setChecked(profile.getWarnEnable());
        }
        //修改阈值
        if (profile != null && profile.getAlertThresholdMin() != null && profile.getAlertThresholdMax() != null) {
            // Normalizes thresholds before display and writes the results back into the profile.
            // For example, 38/36 is swapped to 36/38, and equal values become max−1..max, so 37/37
            // becomes 36/37. Then min is raised to 34 and max lowered to 41, so 30/37 becomes
            // 34/37.
            if (profile.getAlertThresholdMin() > profile.getAlertThresholdMax()) {
                float temp = profile.getAlertThresholdMin();
                profile.setAlertThresholdMin(profile.getAlertThresholdMax());
                profile.setAlertThresholdMax(temp);
            } else if (ObjectsCompat.equals(profile.getAlertThresholdMin(), profile.getAlertThresholdMax())) {
                profile.setAlertThresholdMin(profile.getAlertThresholdMax() - 1);
            }

            if (profile.getAlertThresholdMin() < MIN_TEMP) {
                profile.setAlertThresholdMin(MIN_TEMP);
            }

            if (profile.getAlertThresholdMax() > MAX_TEMP) {
                profile.setAlertThresholdMax(MAX_TEMP);
            }

            tempSeekBar.setRangeValues(profile.getAlertThresholdMin(), profile.getAlertThresholdMax());
        }else{
            // Without both thresholds the two thumbs are placed together at 41.
            tempSeekBar.setRangeValues(MAX_TEMP, MAX_TEMP);
        }
        if (profile != null) {
            // Same inverse step mapping and clamping as in onCreateView, now applied to the
            // profile's interval.
            alertInterval = profile.getAlertInterval();
            float defValue;
            if (alertInterval < 5 * 60 * 1000){
                defValue = (alertInterval - 30 * 1000)/(30 * 1000);
            }else if (alertInterval < 30 * 60 * 1000){
                defValue = 10 + (alertInterval - 5 * 60 * 1000)/(60 * 1000);
            }else{
                defValue = 35 + (alertInterval - 30 * 60 * 1000)/(5 * 60 * 1000);
            }
            if(defValue < 0){
                defValue = 0;
            }
            if(defValue > 41){
                defValue = 41;
            }
            intervalSeekBar.setValue(defValue);
        }
        // Anything but the Fahrenheit type, including a null profile, selects Celsius. The
        // formatter is also set directly because check() does not notify the listener when that
        // button is already checked.
        if (profile != null && profile.getTemperatureShowType() == Profile.TEMPERATURE_SHOW_FAHRENHEIT) {
            tempUnitGroup.check(R.id.rbF);
            tempSeekBar.setShowFormatListener(fahrenheitFormatter);
        } else {
            tempUnitGroup.check(R.id.rbC);
            tempSeekBar.setShowFormatListener(celsiusFormatter);
        }
    }

    /**
     * Exceptions from dismiss are printed and swallowed so the request callback never throws here.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showProgress() {
        // Created lazily and reused. Back and outside touches cannot cancel it, so it stays up
        // until a request callback dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.progress_waiting));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Prevents showing the same dialog twice on repeated taps.
        if (progressDialog.isShowing()) {
            return;
        }
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the label for a slider position by mapping the step exactly as onRangeChanged does,
     * then choosing a string by size. Step 0 is 30 s (seconds text), step 3 is 120 s shown as 2
     * min 0 s, step 15 is 10 min, and step 41 reaches 60 min, shown as the hour string with a
     * fixed 1.
     */
    private String getIntervalFormat(float v){
        int step = (int) v;
        long interval;
        if (step < 9){
            interval = 30 * 1000L + step * 30 * 1000L;
        }else if (step < 35){
            interval = 5 * 60 * 1000L + (step - 10) * 60 * 1000L;
        }else{
            interval = 30 * 60 * 1000L + (step - 35) * 5 * 60 * 1000L;
        }

        // sec and min feed only the minute strings; the seconds string uses interval/1000
        // directly.
        int sec = (int) (interval/1000%60);
        int min = (int) (interval/1000/60);
        if (interval < 60*1000){
            return getString(R.string.equip_text_warn_interval_second, interval/1000);
        }else if (interval < 5*60*1000){
            return getString(R.string.equip_text_warn_interval_min_second,min, sec);
        }else if (interval < 60*60*1000){
            return getString(R.string.equip_text_warn_interval_min,min);
        }else{
            return getString(R.string.equip_text_warn_interval_hour,1);
        }
    }

    private void updateWarnState(CompoundButton buttonView, boolean isChecked) {
        warnStateText.setText(isChecked ? R.string.on : R.string.off);
    }
}
