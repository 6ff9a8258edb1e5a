/*
 * Bottom sheet for editing the signed-in profile's temperature alert: an on/off switch, a
 * two-thumb threshold range, a single-thumb interval slider and a Celsius/Fahrenheit choice.
 * onCreateView wires the widgets and observes the AccountSession profile LiveData, and each
 * delivered profile is pushed into the widgets by bindProfile. The interval slider works in step
 * indexes that are mapped to milliseconds and back, with alertInterval carrying the millisecond
 * value between the slider listener, bindProfile and saveSettings. saveSettings copies the widget
 * state into the LiveData's current profile and sends it through DataRepository behind a progress
 * dialog. On success it hands the profile to ProfileManager and closes the sheet.
 */
package app.equipment;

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

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.widget.seekbar.RangeSeekBar;
import com.brirotro.zalnolia.widget.seekbar.SeekBar;

import app.api.DataRepository;

import app.callback.ResultCallback;

import app.concurrent.AppExecutor;

import app.error.NetworkError;

import seekbar.OnRangeChangedListener;
import seekbar.RangeSeekBarState;

import app.session.AccountSession;
import app.session.ProfileManager;

import util.temperature.TemperatureUtils;

public class AlertSettingSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    private Button saveButton;
    private RangeSeekBar thresholdBar;
    private RangeSeekBar intervalBar;
    private SwitchCompat warnSwitch;
    private TextView warnStateText;

    private RadioGroup unitGroup;

    /**
     * Interval in milliseconds for the slider's current position. It starts at 0, which the
     * seeding in onCreateView clamps to index 0. bindProfile and onRangeChanged overwrite it, and
     * saveSettings writes it to the profile as is.
     */
    private long alertInterval = 0;


    /**
     * The threshold bar's values stay in Celsius. Changing the unit only swaps which formatter
     * draws the labels, so saved thresholds are Celsius either way.
     */
    private SeekBar.ShowFormatListener celsiusFormatter;
    private SeekBar.ShowFormatListener fahrenheitFormatter;

    /**
     * Converts the Celsius bar value through TemperatureUtils for display only; the value held by
     * the bar is untouched.
     */
    private static String formatFahrenheit(float value) {
        return TemperatureUtils.FAHRENHEIT_FORMAT.format(TemperatureUtils.celsiusToFahrenheit(value));
    }

    /**
     * The arguments bundle is empty; all state comes from the profile LiveData once the view
     * exists.
     */
    public static AlertSettingSheet newInstance() {
        Bundle args = new Bundle();
        AlertSettingSheet fragment = new AlertSettingSheet();
        fragment.setArguments(args);
        return fragment;
    }

    private static String formatCelsius(float value) {
        return TemperatureUtils.CELSIUS_FORMAT.format(value);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btSave) {
            saveSettings();
        }
    }

    /**
     * Keeps the on/off label in step with the switch, for user taps and for setChecked calls from
     * bindProfile that change the state.
     */
    private void updateWarnState(CompoundButton compoundButton, boolean isChecked) {
        warnStateText.setText(isChecked ? R.string.on : R.string.off);
    }

    /**
     * Label formatter for the interval bar. It must use the same index mapping as onRangeChanged
     * so the label matches what is saved. Indexes below 9 step 30 s from 30 s, indexes below 35
     * give (index − 10) min plus 5 min, and the rest give (index − 35) × 5 min plus 30 min.
     */
    private String formatIntervalText(float value) {
        // Maps the slider index to an interval in milliseconds
        long interval;
        if ((int) value < 9) {
            interval = (long) ((int) value) * 30 * 1000 + 30000;
        } else if ((int) value < 9 + 26) {
            interval = (long) ((int) value - 10) * 60 * 1000 + 5 * 60 * 1000;
        } else {
            interval = (long) ((int) value - 35) * 5 * 60 * 1000 + 30 * 60 * 1000;
        }
        // The text depends on size: under 1 min shows seconds, under 5 min minutes and seconds,
        // under 1 h whole minutes, otherwise a fixed 1 hour. E.g. index 5 → 180000 ms → 3 min 0 s;
        // index 20 → 900000 ms → 15 min.
        long time = interval / 1000;
        int min = (int) (time / 60);
        int sec = (int) (time % 60);
        String intervalString;
        if (interval < 1 * 60 * 1000) {
            intervalString = getString(R.string.equip_text_warn_interval_second, time);
        } else if (interval < 5 * 60 * 1000) {
            intervalString = getString(R.string.equip_text_warn_interval_min_second, min, sec);
        } else if (interval < 60 * 60 * 1000) {
            intervalString = getString(R.string.equip_text_warn_interval_min, min);
        } else {
            intervalString = getString(R.string.equip_text_warn_interval_hour, 1);
        }
        return intervalString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_bottom_equip_setting, container, false);

        saveButton = rootView.findViewById(R.id.btSave);
        saveButton.setOnClickListener(this);

        // Two thumbs: left is the minimum and right the maximum, the order saveSettings reads them
        // in.
        thresholdBar = rootView.findViewById(R.id.rangeSeekBar);
        thresholdBar.getLeftSeekBar().setThumbDrawableId(R.drawable.shape_circle_blue);
        thresholdBar.getRightSeekBar().setThumbDrawableId(R.drawable.shape_circle_purple);
        thresholdBar.getLeftSeekBar().setIndicatorBackgroundColor(getResources().getColor(R.color.color_blue));
        thresholdBar.getRightSeekBar().setIndicatorBackgroundColor(getResources().getColor(R.color.color_purple));
        celsiusFormatter = AlertSettingSheet::formatCelsius;
        fahrenheitFormatter = AlertSettingSheet::formatFahrenheit;

        warnSwitch = rootView.findViewById(R.id.cbTempWarn);
        warnStateText = rootView.findViewById(R.id.cbTempWarnState);
        warnSwitch.setOnCheckedChangeListener(this::updateWarnState);

        intervalBar = rootView.findViewById(R.id.sbInterval);
        intervalBar.getLeftSeekBar().setThumbDrawableId(R.drawable.shape_circle_blue);
        intervalBar.getLeftSeekBar().setIndicatorBackgroundColor(getResources().getColor(R.color.color_blue));
        // Only the left thumb of the interval bar is used, both by this formatter and by
        // onRangeChanged.
        intervalBar.setShowFormatListener(this::formatIntervalText);
        // Each slider move recomputes alertInterval with the same formulas as formatIntervalText.
        // If the two copies drift apart, the saved interval no longer matches the label.
        intervalBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                if ((int) leftValue < 9) {
                    alertInterval = (long) ((int) leftValue) * 30 * 1000 + 30000;
                } else if ((int) leftValue < 9 + 26) {
                    alertInterval = (long) ((int) leftValue - 10) * 60 * 1000 + 5 * 60 * 1000;
                } else {
                    alertInterval = (long) ((int) leftValue - 35) * 5 * 60 * 1000 + 30 * 60 * 1000;
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isFromUser) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isFromUser) {
            }
        });

        // Seeds the slider by inverting the mapping with long integer division, then clamping to
        // 0–41. On first creation alertInterval is 0, so (0 − 30000) / 30000 = −1 clamps to 0, and
        // the observer below replaces it. E.g. 900000 ms → (900000 − 300000) / 60000 + 10 = 20.
        int maxInterval = 41;
        float rangeInterval;
        if (alertInterval < 5 * 60 * 1000) {
            rangeInterval = (alertInterval - 30000) / (30 * 1000);
        } else if (alertInterval < 30 * 60 * 1000) {
            rangeInterval = (alertInterval - 5 * 60 * 1000) / (60 * 1000) + 10;
        } else {
            rangeInterval = (alertInterval - 30 * 60 * 1000) / (5 * 60 * 1000) + 35;
        }
        if (rangeInterval < 0) {
            rangeInterval = 0;
        }
        if (rangeInterval > maxInterval) {
            rangeInterval = maxInterval;
        }
        intervalBar.setValue(rangeInterval);


        unitGroup = rootView.findViewById(R.id.rgTempUnit);
        unitGroup.setOnCheckedChangeListener(this::onTempUnitChanged);

        // LiveData delivers the current profile once the owner is active and each later change.
        // Every delivery reruns bindProfile, replacing any unsaved edits in the sheet.
        AccountSession.getInstance(getContext()).getProfileLiveData().observe(this, new Observer<Profile>() {
            @Override
            public void onChanged(Profile profile) {
                bindProfile(profile);
            }
        });
        return rootView;
    }

    /**
     * Only the label formatter changes, and invalidate redraws the labels; thumb values are not
     * converted. An unknown id leaves the formatter as it was.
     */
    private void onTempUnitChanged(RadioGroup radioGroup, int checkId) {
        if (checkId == R.id.rbC) {
            thresholdBar.setShowFormatListener(celsiusFormatter);
        } else if (checkId == R.id.rbF) {
            thresholdBar.setShowFormatListener(fahrenheitFormatter);
        }
        thresholdBar.invalidate();
    }


    private void saveSettings() {
        // Edits the profile object the LiveData holds. With no profile loaded, nothing is saved
        // and no progress dialog appears.
        Profile profile = AccountSession.getInstance(getContext()).getProfileLiveData().getValue();
        if (profile == null) {
            return;
        }
        profile.setWarnEnable(warnSwitch.isChecked());
        RangeSeekBarState[] stateArray = thresholdBar.getRangeSeekBarState();
        profile.setAlertThresholdMin(stateArray[0].value);
        profile.setAlertThresholdMax(stateArray[1].value);
        profile.setAlertInterval(alertInterval);
        // If neither radio button is checked, the stored display type stays as it was.
        int radioid = unitGroup.getCheckedRadioButtonId();
        if (radioid == R.id.rbC) {
            profile.setTemperatureShowType(Profile.TEMPERATURE_SHOW_DEGREES);
        } else if (radioid == R.id.rbF) {
            profile.setTemperatureShowType(Profile.TEMPERATURE_SHOW_FAHRENHEIT);
        }
        // The context is captured before the request, so the callbacks still have one if the
        // fragment has been detached when they run.
        Context context = getContext();
        showProgress();
        // Both callbacks move to the main thread through AppExecutor before touching the dialog,
        // the toast or the fragment.
        DataRepository.getInstance(getContext()).saveProfile(null, profile, new ResultCallback<Profile>() {
            private void showError(Context context, NetworkError error) {
                hideProgress();
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            private void onSaved(Context context, Profile profile) {
                hideProgress();
                ProfileManager.getInstance(context).updateProfile(profile);
                // isAdded skips the dismissal for a sheet already removed.
                // dismissAllowingStateLoss avoids the exception plain dismiss throws after state
                // is saved.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }

            @Override
            public void onError(NetworkError error) {
                AppExecutor.getInstance().executeOnMainThread(() -> showError(context, error));
            }

            @Override
            public void onSuccess(Profile result) {
                AppExecutor.getInstance().executeOnMainThread(() -> onSaved(context, profile));
            }
        });
    }


    protected ProgressDialog progressDialog;

    /**
     * A null profile still resets thresholds and unit to their defaults, but leaves the switch and
     * interval as they are.
     */
    private void bindProfile(Profile profile) {
        if (profile != null) {
            warnSwitch.setChecked(profile.getWarnEnable());
        }
        float limitTempMin = 34.0f;
        float limitTempMax = 41.0f;
        // Normalises the thresholds on the profile object itself: swap if reversed, set min to max
        // − 1 if equal, then raise min to 34 and lower max to 41. E.g. min 42, max 36 → 36/42 →
        // 36/41. Missing thresholds put both thumbs at 41.
        if (profile != null && profile.getAlertThresholdMin() != null && profile.getAlertThresholdMax() != null) {
            if (profile.getAlertThresholdMin() > profile.getAlertThresholdMax()) {
                Float temp = profile.getAlertThresholdMin();
                profile.setAlertThresholdMin(profile.getAlertThresholdMax());
                profile.setAlertThresholdMax(temp);
            } else if (ObjectsCompat.equals(profile.getAlertThresholdMin(), profile.getAlertThresholdMax())) {
                profile.setAlertThresholdMin(profile.getAlertThresholdMax() - 1.0f);
            }
            if (profile.getAlertThresholdMin() < limitTempMin) {
                profile.setAlertThresholdMin(limitTempMin);
            }
            if (profile.getAlertThresholdMax() > limitTempMax) {
                profile.setAlertThresholdMax(limitTempMax);
            }
            thresholdBar.setProgress(profile.getAlertThresholdMin(), profile.getAlertThresholdMax());
        } else {
            thresholdBar.setProgress(limitTempMax, limitTempMax);
        }

        // Same inversion and 0–41 clamp as in onCreateView; e.g. 3600000 ms → 6 + 35 = 41.
        if (profile != null) {
            alertInterval = profile.getAlertInterval();
            long interval = alertInterval;
            int maxLevel = 41;
            float rangeInterval;
            if (interval < 5 * 60 * 1000) {
                rangeInterval = (interval - 30000) / (30 * 1000);
            } else if (interval < 30 * 60 * 1000) {
                rangeInterval = (interval - 5 * 60 * 1000) / (60 * 1000) + 10;
            } else {
                rangeInterval = (interval - 30 * 60 * 1000) / (5 * 60 * 1000) + 35;
            }
            if (rangeInterval < 0) {
                rangeInterval = 0;
            }
            if (rangeInterval > maxLevel) {
                rangeInterval = maxLevel;
            }
            intervalBar.setValue(rangeInterval);
        }


        // Fahrenheit only when the profile asks for it; a null profile or any other type falls
        // back to Celsius.
        if (profile != null && profile.getTemperatureShowType() == Profile.TEMPERATURE_SHOW_FAHRENHEIT) {
            unitGroup.check(R.id.rbF);
            thresholdBar.setShowFormatListener(fahrenheitFormatter);
        } else {
            unitGroup.check(R.id.rbC);
            thresholdBar.setShowFormatListener(celsiusFormatter);
        }
    }


    /**
     * Dismisses only a dialog that is showing; any exception from dismiss is printed and ignored.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The dialog is built once and made non-cancelable, so back or outside taps cannot close it
     * during a save. A dialog already showing is left alone, and any exception from show is
     * printed and ignored.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.progress_waiting));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (progressDialog.isShowing()) {
            return;
        }
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
