/*
 * Lets the user turn temperature compensation on or off and set a target temperature for the
 * current profile. onCreate reads the profile and its last stored record, then loadSettings fills
 * the switch and the target from AppSession. The target is picked in TargetValueActivity, which
 * returns it under result code 2. The save button writes the settings, pushes the compensation to
 * DeviceManager and finishes with result 3.
 */
package com.brirotro.zalnolia.app.compensation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.util.TemperatureConverter;
import com.brirotro.zalnolia.data.DataStoreFactory;
import com.brirotro.zalnolia.device.DeviceManager;
import com.brirotro.zalnolia.model.TemperatureRecord;
import com.brirotro.zalnolia.model.UserProfile;
import com.brirotro.zalnolia.session.AppSession;

public class CompensationActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private Switch compensationSwitch;
    private TextView targetTitleView;
    private TextView targetValueView;
    private Button saveButton;

    private UserProfile patient;
    private TemperatureRecord lastRecord;
    private AppSession settings;

    /**
     * Target in Celsius, as stored and as returned by TargetValueActivity; 0 means none has been
     * set.
     */
    private float targetValue;
    private float compensation;


    /**
     * A zero target shows the settings label as a prompt instead of a temperature.
     */
    private void showTargetValue(float value) {
        if (0 == value) {
            targetValueView.setText(getString(R.string.settings));
        } else {
            targetValueView.setText(TemperatureConverter.formatTemperature(value));
        }
    }

    /**
     * The target row accepts clicks only while compensation is on, and the colours show the same
     * state.
     */
    private void setTargetEnabled(boolean isEnabled) {
        targetValueView.setClickable(isEnabled);
        if (isEnabled) {
            targetTitleView.setTextColor(getResources().getColor(R.color.x555555));
            targetValueView.setTextColor(getResources().getColor(R.color.x555555));
        }
        else {
            targetTitleView.setTextColor(getResources().getColor(R.color.dark_grey));
            targetValueView.setTextColor(getResources().getColor(R.color.dark_grey));
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().a(true);
        getSupportActionBar().b(false);
        TextView titleView = (TextView) findViewById(R.id.bar_title_tv);
        titleView.setText(R.string.conpasation);
    }

    /**
     * setTargetEnabled is called here directly, because the switch's listener fires only when the
     * checked state actually changes.
     */
    private void loadSettings() {
        boolean flag = settings.isCompensationEnabled(patient);

        compensationSwitch.setChecked(flag);
        setTargetEnabled(flag);

        compensation = settings.getCompensation(patient);

        targetValue = settings.getTargetTemperature( patient );
        showTargetValue(targetValue);
    }

    private void bindViews() {
        compensationSwitch = (Switch) findViewById(R.id.conpasate_switch);
        targetValueView = (TextView) findViewById(R.id.target_tv);
        targetTitleView = (TextView) findViewById(R.id.target_title_tv);
        saveButton = (Button) findViewById(R.id.save_btn);
        targetValueView.setOnClickListener(this);
        saveButton.setOnClickListener( this );
        compensationSwitch.setOnCheckedChangeListener(this);
    }

    private void saveSettings() {
        settings.setCompensationEnabled(patient, compensationSwitch.isChecked());
        // Runs only when the caller passed "isNewTemp", a target is set and a last record exists.
        // The gap is added to the stored offset: target 37.0, last reading 36.4 and stored 0.2
        // give 0.6 + 0.2 = 0.8.
        if (getIntent().getBooleanExtra("isNewTemp", false) && 0 != targetValue && lastRecord !=null ) {
            // Shift the compensation so that the last reading matches the target, then send it to the device
            compensation = targetValue - lastRecord.getTemperature();
            compensation += settings.getCompensation( patient );

            settings.setCompensation(patient, compensation);
            settings.setTargetTemperature(patient, targetValue);
            DeviceManager.getInstance().setCompensation( compensation );
        }

        // Runs after the block above, so turning the switch off resets the stored and device
        // compensation to 0 even if a new value was just computed.
        if (!compensationSwitch.isChecked()) {
            settings.setCompensation(patient, 0);
            DeviceManager.getInstance().setCompensation(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // A back press from the target screen returns no data, so the current target is kept.
        if (data == null) return;

        switch (resultCode){
            // 目标体温
            case 2:
                targetValue = data.getFloatExtra("valueTitle",0);
                showTargetValue(targetValue);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
        setTargetEnabled(flag);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.target_tv:
                // Passes the current target so the editor can prefill it. Request code 1 is not
                // checked in onActivityResult, which switches on the result code instead.
                Intent intent = new Intent(this, TargetValueActivity.class);

                intent.putExtra("setValue", targetValue);
                startActivityForResult(intent,1);
                break;
            case R.id.save_btn:
                saveSettings();
                setResult(3);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compensation);

        initToolbar();
        bindViews();

        // The profile and its last record must be read before loadSettings, which queries the
        // settings per profile.
        settings = AppSession.getInstance();
        patient = settings.getCurrentProfile();
        lastRecord = DataStoreFactory.getInstance().getLastRecord(patient.getUserId(), patient.getProfileId());

        loadSettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
