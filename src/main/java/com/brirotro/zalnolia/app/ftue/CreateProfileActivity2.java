/*
 * Second profile step: the user picks the temperature unit and an optional alert threshold, which
 * are saved to the profile created on the previous screen before PairBeforeActivity1 opens.
 * onCreate reads the stored unit, then binds views, which checks the alert box and prepares the
 * field for that unit. Only after that does it load the session and repository. With alerts on, an
 * empty field opens a dialog offering a default, a custom value or no alerts; a typed value is
 * range-checked in the chosen unit and stored in Celsius. saveAndContinue writes the profile and
 * the unit and stops with a toast unless exactly one row was updated.
 */
package com.brirotro.zalnolia.app.ftue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.e;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.session.AppSession;
import com.brirotro.zalnolia.app.util.TemperatureConverter;
import com.brirotro.zalnolia.app.util.TemperatureParser;
import com.brirotro.zalnolia.model.UserProfile;
import com.brirotro.zalnolia.data.DeviceRepository;
import com.brirotro.zalnolia.data.DeviceRepositoryFactory;

public class CreateProfileActivity2 extends e implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Button celsiusButton;
    private Button fahrenheitButton;
    private Button nextButton;
    private Button guideButton;

    private EditText temperatureEditText;
    private CheckBox alertCheckBox;
    /**
     * In AppSession, 0 stands for Celsius. Switching units here stores nothing until
     * saveAndContinue succeeds.
     */
    private boolean isCelsius;
    private DeviceRepository profileRepository;
    private UserProfile profile;
    private AppSession userSettings;

    private void showInvalidAlert(String message) {
        // The dialog has only a dismiss button; the caller has already cleared the field.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setTitle(getString(R.string.invalid_alert_num));
        alertDialogBuilder.setNegativeButton(getString(R.string.alert_confirm), null);
        alertDialogBuilder.create().show();
    }

    /**
     * 更新当前的体温数
     *
     * @param isCelsius   true：摄氏度
     * @param isCheckBox1 如果是打开
     */
    private void updateTemperatureInput(boolean isCelsius, boolean isCheckBox1) {

        // With alerts on, the hint is the default temperature for the unit; with alerts off, the
        // field is disabled with a grey outline. Every call empties the field, so a typed value is
        // lost when the unit or the checkbox changes.
        int hintStringResId;
        if (isCheckBox1) {
            hintStringResId = isCelsius ? R.string.default_temperature_c : R.string.default_temperature_f;
        } else {
            hintStringResId = R.string.default_temperature_alert_off;
        }
        temperatureEditText.setHint(hintStringResId);
        temperatureEditText.setText("");

        temperatureEditText.setBackgroundResource(isCheckBox1 ? R.drawable.shape_round5_white_stroke : R.drawable.shape_round5_grey_stroke);
        temperatureEditText.setEnabled(isCheckBox1);
    }

    /**
     * 切换单位
     */
    private void selectUnit(boolean isCelsius) {
        // Does nothing when this unit is already selected; otherwise the chosen button gets the
        // white background and the other turns transparent.
        if (isCelsius != this.isCelsius) {
            this.isCelsius = isCelsius;
            if (isCelsius) {
                celsiusButton.setBackgroundResource(R.drawable.shape_round5_white);
                fahrenheitButton.setBackgroundColor(Color.TRANSPARENT);
                updateTemperatureInput(this.isCelsius, alertCheckBox.isChecked());
            } else {
                fahrenheitButton.setBackgroundResource(R.drawable.shape_round5_white);
                celsiusButton.setBackgroundColor(Color.TRANSPARENT);
                updateTemperatureInput(this.isCelsius, alertCheckBox.isChecked());
            }
        }
    }

    private void loadUnitSetting() {
        isCelsius = AppSession.getInstance().getTemperatureUnit() == 0;
    }

    private void initServices() {
        userSettings = AppSession.getInstance();
        profileRepository = DeviceRepositoryFactory.getRepository();
        // CreateProfileActivity stored this profile with its database id, so updateProfile here
        // changes that row.
        profile = userSettings.getCurrentProfile();
    }

    private void bindViews() {
        // Button
        celsiusButton = (Button) findViewById(R.id.unit_c_btn);
        fahrenheitButton = (Button) findViewById(R.id.unit_f_btn);
        nextButton = (Button) findViewById(R.id.pair_after1_next_btn);

        alertCheckBox = (CheckBox) findViewById(R.id.create_profile2_cb);
        temperatureEditText = (EditText) findViewById(R.id.create_profile2_temperature_et);
        guideButton = (Button) findViewById(R.id.guide_btn);

        celsiusButton.setOnClickListener(this);
        fahrenheitButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        alertCheckBox.setOnCheckedChangeListener(this);
        guideButton.setOnClickListener(this);
        // setChecked calls onCheckedChanged only when the box was unchecked, so the explicit call
        // below prepares the field in either case.
        alertCheckBox.setChecked(true);
        updateTemperatureInput(isCelsius, alertCheckBox.isChecked());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
       switch (id){
           case R.id.guide_btn:
               openGuide();
               break;
           case R.id.pair_after1_next_btn:
               if (alertCheckBox.isChecked()) {
                   // An empty field is not saved directly. The dialog lets the user take the
                   // default, type a value, or turn alerts off.
                   if (TextUtils.isEmpty(temperatureEditText.getText())) {
                       showDefaultTemperatureDialog();
                       return;
                   }

                   if (isTemperatureValid()) {
                       profile.setAlertEnabled(true);
                       float alertTemperature = TemperatureParser.parse(temperatureEditText.getText().toString());
                       if (!isCelsius) {
                           //存储的始终为celsius
                           alertTemperature = TemperatureConverter.fahrenheitToCelsius(alertTemperature);
                       }
                       profile.setAlertTemperature(alertTemperature);
                       saveAndContinue();
                   } else {
                       // An out-of-range or unparsable value is cleared, and the current unit's
                       // invalid-value message is shown.
                       temperatureEditText.setText("");
                       String message = isCelsius ? getString(R.string.celsius_alert_invalid_message) : getString(R.string.fahrenheit_alert_invalid_message);
                       showInvalidAlert(message);
                   }
               } else {
                   profile.setAlertEnabled(false);
                   saveAndContinue();
               }
               break;
           case R.id.unit_c_btn:
               selectUnit(true);//选择摄氏度
               break;
           case  R.id.unit_f_btn:
               selectUnit(false); //for f
               break;
       }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile2);
        TemperatureConverter.init(this);
        loadUnitSetting();
        bindViews();
        initServices();
    }

    private void openGuide(){
        // Passes the current unit, so the guide emphasizes the matching ranges and images.
        Intent guideIntent=new Intent(this,BodyTemperatureGuideActivity.class);
        guideIntent.putExtra("isUnitCelsius",isCelsius);
        startActivity(guideIntent);

    }
    private void saveAndContinue() {
        // updateProfile returns the affected-row count. Any value other than 1 keeps the user here
        // with a toast, and the unit is saved only after a successful update.
        if (1 != profileRepository.updateProfile(profile)) {
            Toast.makeText(this, R.string.toast_data_update_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        userSettings.setTemperatureUnit(isCelsius ? 0 : 1);

        Intent intent = new Intent(this, PairBeforeActivity1.class);
        intent.putExtra("isFTUEProgress", true);
        startActivity(intent);
        finish();
    }



    private boolean isTemperatureValid() {

        boolean isValid;

        String temperatureStr = temperatureEditText.getText().toString();
        // Empty counts as valid here; onClick has already sent the empty case to
        // showDefaultTemperatureDialog.
        if (temperatureStr == null || "".equals(temperatureStr)) {
            isValid = true;
        } else {
            float temperature;
            try {
                temperature = Float.parseFloat(temperatureStr);
            } catch (NumberFormatException ex) {
                return false;
            }

            if (isCelsius) {
                // Inclusive bounds of 37.0 to 41.0 °C or 98.6 to 105.8 °F, the same span, since 37
                // × 9/5 + 32 = 98.6 and 41 × 9/5 + 32 = 105.8. Text such as "abc" already returned
                // false above.
                isValid = !(temperature > 41.0f || temperature < 37.0f);
            } else {
                isValid = !(temperature > 105.8f || temperature < 98.6f);
            }
        }
        return isValid;
    }

    private void showDefaultTemperatureDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.set_temp_dialog_title);

        String front = isCelsius ? getString(R.string.default_temperature_c) : getString(R.string.default_temperature_f);
        // The set_temp_dialog_content string supplies the format, and its placeholder is filled
        // with the default temperature text for the current unit.
        builder.setMessage(String.format(getString(R.string.set_temp_dialog_content), front));

        // Taking the default enables alerts without setting alertTemperature, so whatever alert
        // temperature the profile already holds is saved.
        builder.setPositiveButton(R.string.use_default_temp, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Use Default temperature
                profile.setAlertEnabled(true);
                // Save alert settings
                saveAndContinue();
            }
        });
        // No listener: this button only closes the dialog, so the user can type a value.
        builder.setNegativeButton(R.string.set_custom_temperature, null);
        builder.setNeutralButton(R.string.no_alerts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No alerts
                profile.setAlertEnabled(false);
                // Save alert settings
                saveAndContinue();
            }
        });

        builder.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both branches pass the new state on: checking re-enables the field and unchecking clears
        // and disables it.
        if (isChecked) {
            updateTemperatureInput(isCelsius, isChecked);
        } else {
            updateTemperatureInput(isCelsius, isChecked);
        }
    }
}
