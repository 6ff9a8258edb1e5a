/*
 * Shows normal body-temperature ranges for four age groups, one row per measuring site, in a
 * ListView whose header holds four age buttons and whose footer is a fixed layout. onCreate fills
 * the groups in initData and then creates the adapter with group 0. A button click restyles the
 * buttons through selectGuideButton and then swaps the adapter's list. selectedIndex is shared
 * with the adapter: it picks both the highlighted button and each row's image. The unit flag comes
 * from the launching intent and only changes which range text is emphasized and which image set is
 * loaded.
 */
package com.brirotro.zalnolia.app.ftue;

import android.os.Bundle;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brirotro.zalnolia.R;

import java.util.ArrayList;

public class BodyTemperatureGuideActivity extends e implements View.OnClickListener {

    /**
     * Indexed by age group 0 to 3 in the same order as guideButtons. Each inner list holds the
     * axillary, oral, ear and rectal ranges in that order, which getView relies on because the row
     * position becomes part of the image name.
     */
    private ArrayList<ArrayList<TemperatureRange>> temperatureGroups;
    private ListView listView;
    private TextView[] guideButtons;
    /**
     * Starts at 0, matching the adapter's initial group 0. getView also reads it to build image
     * names, so it must change before setItems triggers a redraw.
     */
    private int selectedIndex;
    private GuideAdapter adapter;
    /**
     * Read once from the "isUnitCelsius" extra. It defaults to false, which emphasizes Fahrenheit,
     * when the extra is missing.
     */
    private boolean isUnitCelsius;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_temperature_guide);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);

        if (null != e()){
            e().b(false);
            e().a(true);
        }

        isUnitCelsius = getIntent().getBooleanExtra("isUnitCelsius", false);

        listView = (ListView) findViewById(R.id.body_temperature_guide_lv);
        // Inflated with a null parent, so the list supplies the layout params. The header and
        // footer are added before setAdapter, which older platform versions require.
        LinearLayout headView = (LinearLayout) getLayoutInflater().inflate(R.layout.head_body_temperature_guide, null);
        LinearLayout footView = (LinearLayout) getLayoutInflater().inflate(R.layout.foot_body_temperature_guide, null);
        //头部的选择年龄段
        guideButtons = new TextView[4];
        guideButtons[0] = (TextView) headView.findViewById(R.id.years0_2_btn);
        guideButtons[1] = (TextView) headView.findViewById(R.id.years3_10_btn);
        guideButtons[2] = (TextView) headView.findViewById(R.id.years11_65_btn);
        guideButtons[3] = (TextView) headView.findViewById(R.id.years_over_btn);
        guideButtons[0].setOnClickListener(this);
        guideButtons[1].setOnClickListener(this);
        guideButtons[2].setOnClickListener(this);
        guideButtons[3].setOnClickListener(this);

        // With a header added, ListView positions shift by one, but getView still receives adapter
        // positions 0 to 3, so image names use the site index directly.
        listView.addHeaderView(headView);
        listView.addFooterView(footView);

        // Must run before the adapter is built, because temperatureGroups is null until initData
        // assigns it.
        initData();
        adapter = new GuideAdapter(temperatureGroups.get(0));
        listView.setAdapter(adapter);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // Both the Celsius and the Fahrenheit bounds are written here as literals, so editing one
        // scale does not update the other.
        temperatureGroups = new ArrayList<>();
        //0-2岁
        TemperatureRange axillary = new TemperatureRange(getString(R.string.axillary), 34.7f, 37.3f, 94.5f, 99.1f);
        // All-zero bounds mark a site with no range for this age group; getView shows N/A when
        // both Celsius bounds are 0.
        TemperatureRange oral = new TemperatureRange(getString(R.string.oral), 0f, 0f, 0f, 0f);
        TemperatureRange ear = new TemperatureRange(getString(R.string.ear), 36.4f, 38.0f, 97.5f, 100.4f);
        TemperatureRange rectal = new TemperatureRange(getString(R.string.rectal), 36.4f, 38.0f, 97.5f, 100.4f);

        ArrayList<TemperatureRange> zeroAndTwoList = new ArrayList<>();
        zeroAndTwoList.add(axillary);
        zeroAndTwoList.add(oral);
        zeroAndTwoList.add(ear);
        zeroAndTwoList.add(rectal);
        temperatureGroups.add(zeroAndTwoList);

        //3-10岁
        TemperatureRange axillary2 = new TemperatureRange(getString(R.string.axillary), 35.9f, 36.7f, 96.6f, 98.0f);
        TemperatureRange oral2 = new TemperatureRange(getString(R.string.oral), 35.5f, 37.5f, 95.9f, 99.5f);
        TemperatureRange ear2 = new TemperatureRange(getString(R.string.ear), 36.4f, 37.8f, 97.5f, 100.0f);
        TemperatureRange rectal2 = new TemperatureRange(getString(R.string.rectal), 36.6f, 38.0f, 97.9f, 100.0f);

        ArrayList<TemperatureRange> threeAndTenList = new ArrayList<>();
        threeAndTenList.add(axillary2);
        threeAndTenList.add(oral2);
        threeAndTenList.add(ear2);
        threeAndTenList.add(rectal2);

        temperatureGroups.add(threeAndTenList);

        //11-65岁
        TemperatureRange axillary3 = new TemperatureRange(getString(R.string.axillary), 35.2f, 36.9f, 95.3f, 98.4f);
        TemperatureRange oral3 = new TemperatureRange(getString(R.string.oral), 36.4f, 37.6f, 97.6f, 99.6f);
        TemperatureRange ear3 = new TemperatureRange(getString(R.string.ear), 35.9f, 37.6f, 96.6f, 99.7f);
        TemperatureRange rectal3 = new TemperatureRange(getString(R.string.rectal), 37.0f, 38.1f, 98.6f, 100.6f);

        ArrayList<TemperatureRange> elevenAndList = new ArrayList<>();
        elevenAndList.add(axillary3);
        elevenAndList.add(oral3);
        elevenAndList.add(ear3);
        elevenAndList.add(rectal3);

        temperatureGroups.add(elevenAndList);

        //65岁以上
        TemperatureRange axillary4 = new TemperatureRange(getString(R.string.axillary), 35.6f, 36.3f, 96.0f, 98.5f);
        TemperatureRange oral4 = new TemperatureRange(getString(R.string.oral), 35.8f, 36.9f, 96.4f, 98.5f);
        TemperatureRange ear4 = new TemperatureRange(getString(R.string.ear), 35.8f, 37.5f, 96.4f, 99.5f);
        TemperatureRange rectal4 = new TemperatureRange(getString(R.string.rectal), 36.2f, 37.3f, 97.1f, 99.2f);

        ArrayList<TemperatureRange> over65List = new ArrayList<>();
        over65List.add(axillary4);
        over65List.add(oral4);
        over65List.add(ear4);
        over65List.add(rectal4);

        temperatureGroups.add(over65List);

    }


    /**
     * 切换选中的年龄段按钮
     * 注意切换选中之前要先设置原来选择的为非选中状态
     *
     * @param index 年龄段序号
     */
    private void selectGuideButton(int index) {
        // Re-tapping the current button does nothing. Otherwise the new button gets the filled
        // style and white text and the old one gets the outlined style. selectedIndex moves only
        // after that, so the old index is still known while it is restyled.
        if (index != selectedIndex) {
            guideButtons[index].setBackgroundResource(R.drawable.shape_round3_blue);
            guideButtons[selectedIndex].setBackgroundResource(R.drawable.shape_round3_blue_stroke);
            guideButtons[index].setTextColor(getResources().getColor(R.color.white));
            guideButtons[selectedIndex].setTextColor(getResources().getColor(R.color.colorAccent_old));
            selectedIndex = index;
        }
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id) {
            case R.id.years0_2_btn:
                // Same guard as in selectGuideButton, so the adapter is not reset and redrawn for
                // an unchanged group.
                if (0 != selectedIndex) {
                    selectGuideButton(0);
                    adapter.setItems(temperatureGroups.get(0));
                }

                break;
            case R.id.years3_10_btn:
                if (1 != selectedIndex) {
                    selectGuideButton(1);
                    adapter.setItems(temperatureGroups.get(1));
                }
                break;
            case R.id.years11_65_btn:
                if (2 != selectedIndex) {
                    selectGuideButton(2);
                    adapter.setItems(temperatureGroups.get(2));
                }
                break;
            case R.id.years_over_btn:
                if (3 != selectedIndex) {
                    selectGuideButton(3);
                    adapter.setItems(temperatureGroups.get(3));
                }
                break;
        }
    }

    /**
     * Holds the current age group's list by reference; setItems replaces the whole list and
     * notifies the ListView to redraw.
     */
    private class GuideAdapter extends BaseAdapter {
        private ArrayList<TemperatureRange> items;

        public GuideAdapter(ArrayList<TemperatureRange> items) {
            this.items = items;
        }

        public TemperatureRange getEntry(int position) {
            return items.get(position);
        }

        public void setItems(ArrayList<TemperatureRange> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids; each group has four rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a row is inflated only when none is offered for reuse, and the
            // ViewHolder kept in its tag avoids repeating the findViewById lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_body_temperature_gudie, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            TemperatureRange temperatureRange = getEntry(position);

            viewHolder.nameText.setText(temperatureRange.name);
            // Only the Celsius bounds are tested, so a range with zero Celsius bounds shows N/A in
            // both units.
            if (temperatureRange.celsiusMin == 0 && temperatureRange.celsiusMax == 0) {
                viewHolder.rangeCText.setText("N/A");
                viewHolder.rangeFText.setText("N/A");
            } else {
                // The floats become strings by concatenation, so 37.0f is shown as "37.0", not
                // "37".
                viewHolder.rangeCText.setText(getString(R.string.body_temperature_range_c, temperatureRange.celsiusMin + "", temperatureRange.celsiusMax + ""));
                viewHolder.rangeFText.setText(getString(R.string.body_temperature_range_f, temperatureRange.fahrenheitMin + "", temperatureRange.fahrenheitMax + ""));
            }
            // Both colors are set in every branch, because a recycled row keeps the colors from
            // its previous use.
            if(isUnitCelsius){
                viewHolder.rangeCText.setTextColor(getColor(R.color.black));
                viewHolder.rangeFText.setTextColor(getColor(R.color.black_overlay));
            }else {
                viewHolder.rangeCText.setTextColor(getColor(R.color.black_overlay));
                viewHolder.rangeFText.setTextColor(getColor(R.color.black));
            }
            //图片
            String imgPrefix = "t" + selectedIndex;//独立的算法得出资源中ID
            imgPrefix += position;
            imgPrefix += isUnitCelsius ? 0 : 1;

            // getIdentifier returns 0 when no drawable has the built name.
            int imgId = getResources().getIdentifier(imgPrefix, "drawable", getPackageName());
            viewHolder.rangeImage.setImageResource(imgId);

            return convertView;
        }


        class ViewHolder {
            public TextView nameText;
            public TextView rangeCText;
            public TextView rangeFText;
            public ImageView rangeImage;

            public ViewHolder(View convertView) {
                nameText = (TextView) convertView.findViewById(R.id.name_tv);
                rangeCText = (TextView) convertView.findViewById(R.id.range_c_tv);
                rangeFText = (TextView) convertView.findViewById(R.id.range_f_tv);
                rangeImage = (ImageView) convertView.findViewById(R.id.range_iv);
            }
        }
    }

    @Override
    protected void onDestroy() {
        temperatureGroups.clear();
        temperatureGroups=null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home item closes this screen; the event is still passed on to the
            // superclass afterwards.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
