/*
 * Edits a target temperature for the compensation screen. initViews shows the unit chosen in
 * AppSession and prefills the field from the "setValue" extra, converting it to Fahrenheit when
 * that unit is in use. On OK, the typed number is converted back to Celsius if needed and returned
 * under "valueTitle" with result code 2.
 */
package com.brirotro.zalnolia.app.compensation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.util.TemperatureConverter;
import com.brirotro.zalnolia.session.AppSession;

public class TargetValueActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText valueInput;
    private TextView unitView;
    private Button okButton;

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().a(true);
        getSupportActionBar().b(false);
        TextView titleView = (TextView) findViewById(R.id.bar_title_tv);
        titleView.setText(R.string.target_temperature);
    }

    private void initViews() {
        valueInput = (EditText) findViewById(R.id.target_et);
        unitView = (TextView) findViewById(R.id.unit_tv);
        okButton = (Button) findViewById(R.id.ok_btn);

        okButton.setOnClickListener(this);

        // Unit 0 is Celsius; values are kept in Celsius and shown in the chosen unit
        unitView.setText( AppSession.getInstance().getTemperatureUnit()  == 0 ?
                getString(R.string.unit_celsius) : getString(R.string.unit_fahrenheit) );

        // 0 means no target yet, so the field stays empty.
        float value = getIntent().getFloatExtra("setValue", 0);
        if (0 != value) {
            if (AppSession.getInstance().getTemperatureUnit() != 0) {
                value = TemperatureConverter.celsiusToFahrenheit( value );
            }
            // Shows the float's default string form; for example, 37.5 becomes "37.5".
            valueInput.setText("" + value);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_btn:
                String valueString = valueInput.getText().toString().trim();
                // Empty input does nothing, and the screen stays open.
                if (!TextUtils.isEmpty(valueString)) {
                    try {
                        float value = Float.parseFloat(valueString);
                        // Converting back keeps the returned value in Celsius whatever unit was
                        // typed, matching what CompensationActivity stores.
                        if (AppSession.getInstance().getTemperatureUnit() != 0) {
                            value = TemperatureConverter.fahrenheitToCelsius(value);
                        }

                        Intent intent = new Intent();
                        intent.putExtra("valueTitle", value);
                        // Result code 2 is the case that CompensationActivity's onActivityResult
                        // handles.
                        setResult(2, intent);
                        finish();
                    } catch (NumberFormatException nfe) {
                        Log.d("TargetValueActivity", "onClick: NumberFormatException");
                    }
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target_value);

        initToolbar();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id)
        {
            // The up arrow finishes without setting a result, so the caller keeps its target.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
