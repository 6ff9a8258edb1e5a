/*
 * Chart popup shown at a highlighted point: it reads the Temperature attached to the entry and
 * shows its value, date and time. The box and text colours come from a level computed from the
 * current profile's age range and the processed value. The unit follows the profile's display
 * setting. Views are looked up once in the constructor; refreshContent runs for each highlight and
 * fills them before the base class lays the marker out.
 */
package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.SimpleDateFormat;

import app.session.AccountSession;
import util.temperature.TemperatureUtils;

public class TemperatureMarkerView extends MarkerView {

    /**
     * Both formats use the default locale and time zone, so the record time shows in device local
     * time; they are static and shared by every marker instance.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private ConstraintLayout rootLayout;
    private TextView temperatureView;
    private TextView dateView;
    private TextView timeView;

    public TemperatureMarkerView(Context context) {
        super(context, R.layout.layout_chart_marker);
        rootLayout = findViewById(R.id.root);
        temperatureView = findViewById(R.id.tvTemperature);
        dateView = findViewById(R.id.tvDate);
        timeView = findViewById(R.id.tvTime);
        // Offsets the marker 20 px right of the point and lifts it by its own height plus 20 px,
        // using the height known when the constructor runs.
        setOffset(
                new MPPointF(20, -getHeight() - 20));
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        // The entry's data must be a Temperature; an entry with other data fails the cast here.
        Temperature temperature = (Temperature) entry.getData();

        AccountSession accountSession = AccountSession.getInstance(getContext());
        Profile profile = accountSession.getProfileLiveData().getValue();
        // When no profile is loaded, or the level is not 1 to 4, the colours are left as set for
        // the previous highlight.
        if (profile != null) {
            // Level n pairs background n with text colour n-1; for example, level 2 uses the
            // level2 background and color_level1 text.
            if (TemperatureUtils.getTemperatureLevel(profile.getAgeRange(), temperature.getProcessed()) == 1) {
                rootLayout.setBackgroundResource(R.drawable.shape_chart_marker_level1_background);
                temperatureView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_level0));
                dateView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_level0));
                timeView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_level0));
            } else if (TemperatureUtils.getTemperatureLevel(profile.getAgeRange(),
                    temperature.getProcessed()) == 2) {
                rootLayout.setBackgroundResource(R.drawable.shape_chart_marker_level2_background);
                temperatureView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_level1));
                dateView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_level1));
                timeView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_level1));
            } else if (TemperatureUtils.getTemperatureLevel(profile.getAgeRange(),
                    temperature.getProcessed()) == 3) {
                rootLayout.setBackgroundResource(R.drawable.shape_chart_marker_level3_background);
                temperatureView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_level2));
                dateView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_level2));
                timeView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_level2));
            } else if (TemperatureUtils.getTemperatureLevel(profile.getAgeRange(), temperature.getProcessed()) == 4) {
                rootLayout.setBackgroundResource(R.drawable.shape_chart_marker_level4_background);
                temperatureView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_level3));
                dateView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_level3));
                timeView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_level3));
            }
        }

        // Any show type other than degrees displays Fahrenheit; a missing profile falls back to
        // Celsius.
        if (profile != null && profile.getTemperatureShowType() != Profile.TEMPERATURE_SHOW_DEGREES) {
            temperatureView.setText(TemperatureUtils.FAHRENHEIT_UNIT_FORMAT.format(TemperatureUtils.celsiusToFahrenheit(temperature.getProcessed())));
        } else {
            temperatureView.setText(TemperatureUtils.CELSIUS_UNIT_FORMAT.format(temperature.getProcessed()));
        }
        dateView.setText(dateFormat.format(temperature.getRecordTime()));
        timeView.setText(timeFormat.format(temperature.getRecordTime()));

        // The base call comes after the text is set, so the marker is measured and laid out with
        // the new content.
        super.refreshContent(entry, highlight);
    }


}
