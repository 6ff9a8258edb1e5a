/*
 * Shows reference temperature ranges in a list, with a radio group choosing one of four data
 * groups. Each group's four rows are built the first time it is chosen and then cached in a field.
 * The radio listener set in initViews swaps the chosen list into the adapter with updateDataSet.
 * initData must create the adapter before that listener can fire, and loadData checks rb1 so the
 * screen opens on group 1 and shows its title and two text views.
 */
package com.brirotro.zalnolia.app.me;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ActivityBodyTemperatureGuideBinding;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;


import java.util.ArrayList;
import java.util.List;

import app.ui.list.TemperatureRangeItem;

import ui.base.DataBindingActivity;

public class NomalTemperatureGuideActivity extends DataBindingActivity<ActivityBodyTemperatureGuideBinding> {
    /**
     * Lazily filled caches that stay null until their group is first chosen; switching back to a
     * group reuses the same item objects instead of building new ones.
     */
    private List<AbstractFlexibleItem> group1Items,
            group2Items,
            group3Items,
            group4Items;
    private FlexibleAdapter<AbstractFlexibleItem> adapter;

    /**
     * Each row takes a label string, two pairs of decimal values and an image resource. All four
     * groups use the same four labels in the same order, so only the numbers and images differ
     * between groups.
     */
    private List<AbstractFlexibleItem> getGroup1Items() {
        if (group1Items == null) {
            group1Items = new ArrayList<>();
            // In each row the second pair is close to the first multiplied by 9/5 plus 32; for
            // example 38.0 gives 100.4 in the fourth row. When one pair is edited, keep the other
            // in step.
            group1Items.add(new TemperatureRangeItem(new TemperatureRangeItem.TemperatureRangeInfo(getString(R.string.temperature_title2_text1), 34.7f, 37.3f, 94.5f, 99.1f, R.mipmap.t000)));
            group1Items.add(new TemperatureRangeItem(new TemperatureRangeItem.TemperatureRangeInfo(getString(R.string.temperature_title2_text2), 0.0f, 0.0f, 0.0f, 0.0f, R.mipmap.t010)));
            group1Items.add(new TemperatureRangeItem(new TemperatureRangeItem.TemperatureRangeInfo(getString(R.string.temperature_title2_text3), 36.4f, 38.0f, 97.5f, 100.4f, R.mipmap.t020)));
            group1Items.add(new TemperatureRangeItem(new TemperatureRangeItem.TemperatureRangeInfo(getString(R.string.temperature_title2_text4), 36.6f, 38.0f, 97.9f, 100.4f, R.mipmap.t030)));
        }
        return group1Items;
    }

    /**
     * Same pattern as group 1 with its own values and images, built only on the first request.
     */
    private List<AbstractFlexibleItem> getGroup2Items() {
        if (group2Items == null) {
            group2Items = new ArrayList<>();
            group2Items.add(new TemperatureRangeItem(new TemperatureRangeItem.TemperatureRangeInfo(getString(R.string.temperature_title2_text1), 35.9f, 36.7f, 96.6f, 98.0f, R.mipmap.t100)));
            group2Items.add(new TemperatureRangeItem(new TemperatureRangeItem.TemperatureRangeInfo(getString(R.string.temperature_title2_text2), 35.5f, 37.5f, 95.9f, 99.5f, R.mipmap.t110)));
            group2Items.add(new TemperatureRangeItem(new TemperatureRangeItem.TemperatureRangeInfo(getString(R.string.temperature_title2_text3), 36.4f, 37.8f, 97.5f, 100.0f, R.mipmap.t120)));
            group2Items.add(new TemperatureRangeItem(new TemperatureRangeItem.TemperatureRangeInfo(getString(R.string.temperature_title2_text4), 36.6f, 38.0f, 97.9f, 100.4f, R.mipmap.t130)));
        }
        return group2Items;
    }

    private List<AbstractFlexibleItem> getGroup3Items() {
        if (group3Items == null) {
            group3Items = new ArrayList<>();
            group3Items.add(new TemperatureRangeItem(new TemperatureRangeItem.TemperatureRangeInfo(getString(R.string.temperature_title2_text1), 35.2f, 36.9f, 95.3f, 98.4f, R.mipmap.t200)));
            group3Items.add(new TemperatureRangeItem(new TemperatureRangeItem.TemperatureRangeInfo(getString(R.string.temperature_title2_text2), 36.4f, 37.6f, 97.6f, 99.6f, R.mipmap.t210)));
            group3Items.add(new TemperatureRangeItem(new TemperatureRangeItem.TemperatureRangeInfo(getString(R.string.temperature_title2_text3), 35.9f, 37.6f, 96.6f, 99.7f, R.mipmap.t220)));
            group3Items.add(new TemperatureRangeItem(new TemperatureRangeItem.TemperatureRangeInfo(getString(R.string.temperature_title2_text4), 37.0f, 38.1f, 98.6f, 100.6f, R.mipmap.t230)));
        }
        return group3Items;
    }

    /**
     * The last group; rb4 selects it, and no other radio id maps to a list.
     */
    private List<AbstractFlexibleItem> getGroup4Items() {
        if (group4Items == null) {
            group4Items = new ArrayList<>();
            group4Items.add(new TemperatureRangeItem(new TemperatureRangeItem.TemperatureRangeInfo(getString(R.string.temperature_title2_text1), 35.6f, 36.3f, 96.0f, 97.4f, R.mipmap.t300)));
            group4Items.add(new TemperatureRangeItem(new TemperatureRangeItem.TemperatureRangeInfo(getString(R.string.temperature_title2_text2), 35.8f, 36.9f, 96.4f, 98.5f, R.mipmap.t310)));
            group4Items.add(new TemperatureRangeItem(new TemperatureRangeItem.TemperatureRangeInfo(getString(R.string.temperature_title2_text3), 35.8f, 37.5f, 96.4f, 99.5f, R.mipmap.t320)));
            group4Items.add(new TemperatureRangeItem(new TemperatureRangeItem.TemperatureRangeInfo(getString(R.string.temperature_title2_text4), 36.2f, 37.3f, 97.1f, 99.2f, R.mipmap.t330)));
        }
        return group4Items;
    }

    /**
     * Static factory for callers; HelpActivity builds its own Intent for this class instead, and
     * both lead to the same screen.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, NomalTemperatureGuideActivity.class);
    }

    @Override
    public void loadData() {
        // RadioGroup.check fires the listener from initViews when the checked id changes, so this
        // fills the list with group 1. If rb1 were already checked, the listener would not fire
        // and the list would stay empty.
        binding.rg.check(R.id.rb1);
        setTitle(R.string.temperature_title);
        binding.tv1.setVisibility(View.VISIBLE);
        binding.tv2.setVisibility(View.VISIBLE);
    }

    @Override
    public void initViews() {
        binding.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id other than rb1 to rb4 leaves items null and the adapter untouched, so the
                // previous group stays on screen.
                List<AbstractFlexibleItem> items = null;
                if (checkedId == R.id.rb1) {
                    items = getGroup1Items();
                } else if (checkedId == R.id.rb2) {
                    items = getGroup2Items();
                } else if (checkedId == R.id.rb3) {
                    items = getGroup3Items();
                } else if (checkedId == R.id.rb4) {
                    items = getGroup4Items();
                }
                if (items == null) {
                    return;
                }
                // updateDataSet replaces the whole adapter content with the cached list for the
                // chosen group.
                adapter.updateDataSet(items);
            }
        });
    }

    @Override
    public void initData() {
        binding.rv.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        binding.rv.setHasFixedSize(true);
        binding.rv.setItemAnimator(new DefaultItemAnimator());
        // Starts empty; it receives data only through the radio listener.
        adapter = new FlexibleAdapter<>(new ArrayList<>(), this);
        binding.rv.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_body_temperature_guide;
    }

    @Override
    public void handleExtras(Bundle extras) {

    }
}
