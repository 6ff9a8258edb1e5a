/*
 * Shows a reference table of temperature levels, with one set of thresholds for each radio button.
 * Selecting rb1 to rb4 picks a row of temperatureRanges, and showLevels rebuilds the shared levels
 * list as four items with Celsius and Fahrenheit text. The radio listener then pushes that list
 * into the adapter that initData created. loadData preselects rb1, sets the title and hides tv1
 * and tv2. The activity registers with AppManager in onCreate and leaves it in onDestroy.
 */
package com.brirotro.zalnolia.app.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ActivityBodyTemperatureGuideBinding;

import ui.base.DataBindingActivity;

import manager.AppManager;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import app.ui.list.TemperatureItem;
import app.ui.list.TemperatureItem.TemperatureInfo;

import java.util.ArrayList;
import java.util.List;

import static util.temperature.TemperatureUtils.CELSIUS_UNIT_FORMAT;
import static util.temperature.TemperatureUtils.FAHRENHEIT_UNIT_FORMAT;
import static util.temperature.TemperatureUtils.celsiusToFahrenheit;

public class TemperatureGuideActivity extends DataBindingActivity<ActivityBodyTemperatureGuideBinding> {

    /**
     * Each row holds five Celsius thresholds that showLevels reads by index. [0] caps the lowest
     * level and starts the second, [1] ends the second, [2] and [3] bound the third, and [4]
     * starts the top level. Row k is chosen by button rb(k+1), so a new row needs a matching
     * branch in the listener.
     */
    public static final Float[][] temperatureRanges = new Float[][]{{34.7f, 37.3f, 37.4f, 37.9f, 38.0f},
            {35.9f, 36.7f, 36.8f, 38.4f, 38.5f},
            {35.2f, 36.9f, 37.0f, 38.4f, 38.5f},
            {35.6f, 36.3f, 36.4f, 38.4f, 38.5f}};

    public static Intent createIntent(Context context) {
        return new Intent(context, TemperatureGuideActivity.class);
    }

    /**
     * Reused for every selection: showLevels clears and refills it, and then the same list object
     * goes to updateDataSet.
     */
    private List<AbstractFlexibleItem> levels;
    private FlexibleAdapter<AbstractFlexibleItem> adapter;

    public TemperatureGuideActivity(){
        levels = new ArrayList<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_body_temperature_guide;
    }

    @Override
    public void loadData() {
        // If the listener from initViews is already set when this runs, this check also fills the
        // list with row 0.
        binding.rg.check(R.id.rb1);
        setTitle(R.string.temperature_refrence_title);
        binding.tv1.setVisibility(View.GONE);
        binding.tv2.setVisibility(View.GONE);
    }

    @Override
    public void initViews() {
        binding.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.rb1) {
                    showLevels(0);
                } else if (id == R.id.rb2) {
                    showLevels(1);
                } else if (id == R.id.rb3) {
                    showLevels(2);
                } else if (id == R.id.rb4) {
                    showLevels(3);
                }
                // Runs for every change, so an id other than rb1 to rb4 pushes the list unchanged.
                // It needs the adapter that initData creates.
                adapter.updateDataSet(levels);
            }
        });
    }

    @Override
    public void initData() {
        binding.rv.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        binding.rv.setHasFixedSize(true);
        binding.rv.setItemAnimator(new DefaultItemAnimator());
        // Starts empty. Rows appear only after the radio listener calls showLevels and
        // updateDataSet.
        adapter = new FlexibleAdapter<>(new ArrayList<AbstractFlexibleItem>(), this);
        binding.rv.setAdapter(adapter);
    }

    @Override
    public void handleExtras(Bundle savedInstanceState) {

    }


    /**
     * Builds four items from one row, each with a label, a colored oval and the same bounds in
     * both units. For row 0 the Celsius bounds are below 34.7, 34.7 to 37.3, 37.4 to 37.9, and
     * 38.0 or above. Each number is rendered by CELSIUS_UNIT_FORMAT, and its Fahrenheit twin goes
     * through celsiusToFahrenheit and FAHRENHEIT_UNIT_FORMAT. sourceIndex must be 0 to 3, or the
     * array access throws.
     */
    private void showLevels(int sourceIndex) {
        Float[] temperatureRange = temperatureRanges[sourceIndex];
        levels.clear();
        levels.add(new TemperatureItem(new TemperatureInfo(getString(R.string.temperature_level0),
                R.drawable.shape_oval_level0
                , String.format("<%s", CELSIUS_UNIT_FORMAT.format(temperatureRange[0]))
                , String.format("<%s", FAHRENHEIT_UNIT_FORMAT.format(celsiusToFahrenheit(temperatureRange[0]))))));

        levels.add(new TemperatureItem(new TemperatureInfo(getString(R.string.temperature_level1),
                R.drawable.shape_oval_level1
                , String.format("%s-%s", CELSIUS_UNIT_FORMAT.format(temperatureRange[0]), CELSIUS_UNIT_FORMAT.format(temperatureRange[1]))
                , String.format("%s-%s", FAHRENHEIT_UNIT_FORMAT.format(celsiusToFahrenheit(temperatureRange[0])), FAHRENHEIT_UNIT_FORMAT.format(celsiusToFahrenheit(temperatureRange[1]))))));

        levels.add(new TemperatureItem(new TemperatureInfo(getString(R.string.temperature_level2),
                R.drawable.shape_oval_level2
                , String.format("%s-%s", CELSIUS_UNIT_FORMAT.format(temperatureRange[2]), CELSIUS_UNIT_FORMAT.format(temperatureRange[3]))
                , String.format("%s-%s", FAHRENHEIT_UNIT_FORMAT.format(celsiusToFahrenheit(temperatureRange[2])), FAHRENHEIT_UNIT_FORMAT.format(celsiusToFahrenheit(temperatureRange[3]))))));

        levels.add(new TemperatureItem(new TemperatureInfo(getString(R.string.temperature_level3),
                R.drawable.shape_oval_level3
                , String.format(">=%s", CELSIUS_UNIT_FORMAT.format(temperatureRange[4]))
                , String.format(">=%s", FAHRENHEIT_UNIT_FORMAT.format(celsiusToFahrenheit(temperatureRange[4]))))));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }
}
