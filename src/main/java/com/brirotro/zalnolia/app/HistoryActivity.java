/*
 * Shows a user's stored temperature readings as a line chart over either a day or a seven-day
 * range, with a calendar dialog to pick a day and two-finger swipes to step backward or forward.
 * Every load goes through loadTemperatureData, which picks day or week mode from the range length,
 * fetches the current user's and device's records, and hands them to buildChartData to split them
 * into chart data sets. The calendar field is the shared anchor: navigation and the week view
 * treat its time as the end of the range, and the day picker moves it. Tapping a point fills the
 * date, temperature and note labels and recolors the toolbar.
 */
package com.brirotro.zalnolia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.util.DateFormats;
import com.brirotro.zalnolia.app.util.TemperatureConverter;
import com.brirotro.zalnolia.app.util.TimeUtils;
import com.brirotro.zalnolia.data.DataStore;
import com.brirotro.zalnolia.data.DataStoreFactory;
import com.brirotro.zalnolia.model.TemperatureRecord;
import com.brirotro.zalnolia.model.UserProfile;
import com.brirotro.zalnolia.session.AppSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Receives item clicks from the view-type popup list and value selections from the chart, both
 * registered with this instance as the listener.
 */
public class HistoryActivity extends e implements AdapterView.OnItemClickListener, OnChartValueSelectedListener {
    private static final String TAG = HistoryActivity.class.getSimpleName();

    private Button chooseViewTypeButton;

    private PopupWindow viewTypePopup;
    private Toolbar toolbar;
    private TextView dateTextView;
    private TextView tempTextView;
    private TextView noteTextView;
    private LineChart lineChart;
    private AppSession appConfig;

    /**
     * Set only by loadTemperatureData: true when the loaded range is one day or shorter; it
     * decides the step size of navigation and whether swipes are handled.
     */
    private boolean isDayMode;
    /**
     * Written by the calendar day-click listener and read by the dialog's OK button, so it
     * describes the last tapped day only.
     */
    private boolean hasEvents;
    /**
     * Zoom level applied by the previous load; the next load passes the ratio of its own level to
     * this one, then stores its own.
     */
    private float lastZoomScale = 1F;
    /**
     * Index of the data set holding the most recent real readings, computed in buildChartData and
     * used by loadTemperatureData right after.
     */
    private int highlightIndex;

    private List<Long> eventDates; // Each entry is the start of a day.
    private DataStore dataStore;
    /**
     * Anchor time for navigation and the week view; ranges end at its current value, so moving it
     * moves the shown range.
     */
    private Calendar calendar;
    /**
     * Null until a day is tapped in the calendar, and reset to null when the month is scrolled.
     */
    private Calendar selectedDate;
    /**
     * X position where the second finger went down, compared against on its release.
     */
    private float touchStartX;
    /**
     * Chart x values are minutes since the epoch minus 24000000, so both formatters add 24000000
     * back before converting to milliseconds; entries built in buildChartData must use the same
     * offset or labels will be off.
     */
    private IAxisValueFormatter timeFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            long timestamp = TimeUnit.MINUTES.toMillis((long)value + 24000000);
            return DateFormats.timeFormat().format(new Date(timestamp));
        }
    };

    private IAxisValueFormatter dateFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            long timestamp = TimeUnit.MINUTES.toMillis((long)value + 24000000);
            return DateFormats.dateFormat().format(new Date(timestamp));
        }
    };

    /**
     * Shows the date and clears the temperature and note labels, so stale values from an earlier
     * selection do not remain after a new range loads.
     */
    private void setDateLabel(long timestamp) {
        String dateText = DateFormats.formatDate(timestamp);

        dateTextView.setText(dateText);
        tempTextView.setText("");
        noteTextView.setText("");
        noteTextView.setVisibility(View.GONE);
    }

    /**
     * A range longer than one day is treated as week mode with zoom 1 and date labels; anything up
     * to one day is day mode with zoom 2 and time labels. Example: 00:00 to 14:30 of one day is
     * 14.5 hours, so day mode.
     */
    private void loadTemperatureData(long start, long end) {
        float zoomLevel;

        if (end - start > TimeUnit.DAYS.toMillis(1)) {
            isDayMode = false;
            zoomLevel = 1;
            lineChart.getXAxis().setValueFormatter(dateFormatter);
        } else {
            isDayMode = true;
            zoomLevel = 2;
            lineChart.getXAxis().setValueFormatter(timeFormatter);
        }

        setDateLabel(start);

        // The boolean argument asks the store for the records in the order buildChartData expects:
        // it treats index 0 as the newest record, at or near end, and the last index as the
        // oldest.
        ArrayList<TemperatureRecord> tempRecords = dataStore.queryRecords(appConfig.getCurrentUser().getUserId(), appConfig.getCurrentUser().getDeviceId()
                , start, end, true);

        // Adds placeholder records at start and end to the same list, so sizes and indexes below
        // include them.
        buildChartData(tempRecords, start, end);

        lineChart.a(tempRecords.size() / 2);
        // The ratio, not the absolute level, is passed. Example: week then day gives 2 / 1 = 2,
        // day then week gives 1 / 2 = 0.5, and day then day gives 1.
        lineChart.a(zoomLevel / lastZoomScale, 1F, 0F, 0F);
        lastZoomScale = zoomLevel;

        if (!tempRecords.isEmpty()) {
            // After buildChartData the record at index 0 has timestamp end, so this x value is the
            // end of the range in shifted minutes.
            lineChart.a(TimeUnit.MILLISECONDS.toMinutes(tempRecords.get(0).getTimestamp()) - 24000000, highlightIndex);
        }

        lineChart.a(1400, Easing.EasingOption.Linear);
        lineChart.invalidate();
    }

    /**
     * Splits records into line data sets at gaps in time, then adds one single-entry data set per
     * noted record for short ranges, and sets highlightIndex. The list is modified in place.
     */
    private void buildChartData(ArrayList<TemperatureRecord> tempRecords, long start, long end) {
        // Zero-temperature placeholders pin the chart to the full range, so the x axis spans start
        // to end even with no readings; onValueSelected ignores these when tapped.
        if (tempRecords.isEmpty() || tempRecords.get(0).getTimestamp() != end) {
            tempRecords.add(0, new TemperatureRecord(0F, end));
        }

        if (tempRecords.isEmpty() || tempRecords.get(tempRecords.size() - 1).getTimestamp() != start) {
            tempRecords.add(new TemperatureRecord(0F, start));
        }

        long startMinute = TimeUnit.MILLISECONDS.toMinutes(start);
        long endMinute = TimeUnit.MILLISECONDS.toMinutes(end);

        List<List<Entry>> entryLists = new ArrayList<>();
        long lastMinuteInMillis = 0;

        // Walks from the last index to the first so entries are appended in ascending time, as
        // each line expects.
        for (int index = tempRecords.size() - 1; index >= 0; index--) {
            TemperatureRecord tempRecord = tempRecords.get(index);
            // Unit 0 shows the stored value as is; any other unit converts it with
            // celsiusToFahrenheit, so stored values are Celsius.
            float temp = AppSession.getInstance().getTemperatureUnit() == 0 ?
                    tempRecord.getTemperature() :
                    TemperatureConverter.celsiusToFahrenheit(tempRecord.getTemperature());
            long currentEntryTime = TimeUnit.MILLISECONDS.toMinutes(tempRecord.getTimestamp());

            // The break can only be in unit of minute, not millisecond!
            if (currentEntryTime == startMinute || currentEntryTime > lastMinuteInMillis + 1) {
                entryLists.add(new ArrayList<Entry>());
            }

            // The record is attached to the entry so onValueSelected can read its timestamp,
            // temperature and note back.
            entryLists.get(entryLists.size() - 1).add(new Entry(currentEntryTime - 24000000, temp, tempRecord));
            lastMinuteInMillis = currentEntryTime;
        }

        List<ILineDataSet> dataSets = new ArrayList<>();

        int entryCount = entryLists.size();

        // Every gap-separated set gets the same styling so the pieces look like one broken line.
        for (int index = 0; index < entryCount; index++) {
            LineDataSet dataSet = new LineDataSet(entryLists.get(index), "Temperature Data Set" + index);
            dataSet.c(getResources().getColor(R.color.colorPrimary));
            dataSet.b(2F);
            dataSet.a(false);
            dataSet.b(false);
            dataSet.c(false);
            dataSet.d(false);
            dataSet.a(getResources().getColor(R.color.dark_grey));
            dataSets.add(dataSet);
        }

        // added to support note
        List<ArrayList<Entry>> noteList = new ArrayList<>();
        int numberOfNotes = 0;

        // Notes are only added for ranges of one day or less; a week view gets no note sets.
        if (endMinute - startMinute <= TimeUnit.DAYS.toMinutes(1)) {
            for (TemperatureRecord tempRecord : tempRecords) {
                if (!TextUtils.isEmpty(tempRecord.getNote())) {
                    long currentEntryTime = TimeUnit.MILLISECONDS.toMinutes(tempRecord.getTimestamp());
                    float temp = AppSession.getInstance().getTemperatureUnit() == 0 ? tempRecord.getTemperature() :
                            TemperatureConverter.celsiusToFahrenheit(tempRecord.getTemperature());
                    ArrayList<Entry> entryList = new ArrayList<>();
                    // Note entries carry no record, so tapping one returns early in
                    // onValueSelected.
                    entryList.add(new Entry(currentEntryTime - 24000000, temp));
                    noteList.add(entryList);
                }
            }
        }

        if (!noteList.isEmpty()) {
            for (ArrayList<Entry> noteEntryList: noteList) {
                numberOfNotes++;
                entryLists.add(noteEntryList);
                // Note sets are appended after all temperature sets, which the highlight index
                // arithmetic below relies on.
                LineDataSet dataSet = new LineDataSet(noteEntryList, "Note Temperature Data Set");
                dataSet.c(0);
                dataSet.b(1F);
                dataSet.a(false);
                dataSet.b(true);
                dataSet.c(false);
                dataSet.d(false);
                dataSets.add(dataSet);
            }
        }

        LineData lineData = new LineData(dataSets);

        lineChart.setData(lineData);

        // Select the last temperature data set (not a note set) as initial selection
        highlightIndex = dataSets.size() - 1 - numberOfNotes;

        // A zero-temperature last record shifts the selected data set back by one
        if (0F == tempRecords.get(tempRecords.size() - 1).getTemperature()) {
            highlightIndex -= 1;
        }
    }

    /**
     * Builds the list of distinct days that have any record, for marking in the calendar. Example:
     * readings at 09:00 and 18:00 on one day add a single start-of-day entry. The duplicate check
     * is a linear scan, so cost grows with records times distinct days.
     */
    private void loadEventDates() {
        eventDates = new ArrayList<>();
        UserProfile user = appConfig.getCurrentUser();
        List<TemperatureRecord> records = dataStore.queryRecords(user.getUserId(), user.getDeviceId());
        for (TemperatureRecord record : records) {
            long timestamp = TimeUtils.startOfDay(record.getTimestamp());
            boolean contained = false;

            for (long exitedTime : eventDates) {
                if (exitedTime == timestamp) {
                    contained = true;
                    break;
                }
            }

            if (!contained) {
                eventDates.add(timestamp);
            }
        }
    }

    /**
     * Must run after setContentView, since every lookup here reads the inflated layout.
     */
    private void initViews() {
        setupToolbar();

        setupViewTypePopup();

        chooseViewTypeButton = (Button) findViewById(R.id.choose_view_type_btn);

        chooseViewTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check keeps a second tap from showing the popup again while it is already
                // open.
                if (!viewTypePopup.isShowing()) {
                    viewTypePopup.showAsDropDown(view, 0, 0);
                }
            }
        });

        dateTextView = (TextView) findViewById(R.id.date_text_view);
        tempTextView = (TextView) findViewById(R.id.temp_text_view);
        noteTextView = (TextView) findViewById(R.id.note_text_view);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is kept in a field so onValueSelected can recolor it later.
        a(toolbar);

        if (e() != null) {
            e().a(true);
            e().b(false);
        }
    }

    /**
     * With auto-rotate on, the screen is first forced to sensor landscape and after 2000 ms
     * released to any orientation the user allows; with it off, it is locked to landscape. The
     * released state lets a rotation to portrait reach onConfigurationChanged.
     */
    private void setupOrientation() {
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                }
            }, 2000);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void setupViewTypePopup() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.pop_listview, null);
        String[] viewInfos = getResources().getStringArray(R.array.history_view_infos);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_pop_lv, viewInfos);
        ListView listView = (ListView) popupView.findViewById(R.id.pop_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Fixed at 100 dp wide; outside touches and focus let it close when the user taps
        // elsewhere.
        viewTypePopup = new PopupWindow(popupView, TemperatureConverter.dpToPx(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT);
        viewTypePopup.setBackgroundDrawable(getResources().getDrawable(R.color.x555555));
        viewTypePopup.setOutsideTouchable(true);
        viewTypePopup.setAnimationStyle(android.R.style.Animation_Dialog);
        viewTypePopup.update();
        viewTypePopup.setTouchable(true);
        viewTypePopup.setFocusable(true);
    }

    private void setupChart() {
        lineChart = (LineChart) findViewById(R.id.history_chart);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // The baseline comes from the user profile in stored units and is converted below only for
        // the Fahrenheit display.
        float baseline = appConfig.getCurrentUser().getBaseTemperature();

        YAxis leftYAxis = lineChart.getAxisLeft();

        int baselineTextResId = R.string.current_temperature_celsius;

        // Unit 0 passes 42 and 34 to the left axis; other units pass 108 and 93, matching the
        // converted values plotted.
        if (appConfig.getTemperatureUnit() == 0) {
            leftYAxis.c(42F);
            leftYAxis.b(34F);
        } else {
            baseline = TemperatureConverter.celsiusToFahrenheit(baseline);
            leftYAxis.c(108F);
            leftYAxis.b(93F);
            baselineTextResId = R.string.current_temperature_fahrenheit;
        }

        // The label text embeds the baseline as shown, so in Fahrenheit mode it shows the
        // converted number.
        LimitLine baselineLine = new LimitLine(baseline, getString(baselineTextResId, Float.toString(baseline)));
        baselineLine.a(1F);
        baselineLine.enableDashedLine(10F, 10F, 0F);
        baselineLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        baselineLine.f(10F);
        leftYAxis.a(baselineLine);

        lineChart.getDescription().b(false);
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        // Scaling is off for the user, so zoom changes come only from loadTemperatureData.
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setHighlightPerDragEnabled(true);
        lineChart.getAxisRight().b(false);
        lineChart.b(10F, 11F);
        lineChart.getLegend().b(false);
        lineChart.setOnChartValueSelectedListener(this);

        lineChart.getXAxis().a(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.a(false);
        xAxis.a(1F);
        xAxis.a(11);
        // Time labels are the default, matching the initial load of today in onCreate.
        xAxis.setValueFormatter(timeFormatter);
    }

    private void showDayPickerDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The calendar view is built from the current anchor and eventDates, so loadEventDates
        // must have run first.
        dialogBuilder.setView(createCalendarView());
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.setPositiveButton(R.string.alert_confirm, null);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // The OK listener is replaced after show, because the button exists only then; this stops
        // the dialog from closing on its own when no valid day is chosen.
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes: no day tapped gives one toast, a day without data that is not
                // today gives another, and otherwise that day is loaded and the dialog closes.
                if (selectedDate != null) {
                    // Only days with recorded data, or today, can be shown
                    if (hasEvents || TimeUtils.isSameDay(selectedDate.getTimeInMillis(), System.currentTimeMillis())) {
                        calendar.setTimeInMillis(selectedDate.getTimeInMillis());
                        // The range runs from the day's start to the next day's start, cut at now.
                        // Example: today at 14:30 loads 00:00 to 14:30; a past day loads the full
                        // 24 hours.
                        long startTime = TimeUtils.startOfDay(calendar.getTimeInMillis());
                        long endTime = TimeUtils.startOfDay(calendar.getTimeInMillis()) + TimeUnit.DAYS.toMillis(1);
                        if (endTime > System.currentTimeMillis()) {
                            endTime = System.currentTimeMillis();
                        }
                        // Day view always uses time labels; loadTemperatureData sets the same
                        // formatter for a range of one day or less.
                        lineChart.getXAxis().setValueFormatter(timeFormatter);
                        loadTemperatureData(startTime, endTime);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(HistoryActivity.this, R.string.no_data_toast_for_calendar, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(HistoryActivity.this, R.string.no_choosed_toast_for_calendar, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private View createCalendarView() {
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_calendar, null);

        final TextView titleView = (TextView) layout.findViewById(R.id.dialog_title_tv);

        // The title starts at the anchor's month and follows month scrolling through the listener
        // below.
        titleView.setText(DateFormats.titleFormat().format(calendar.getTimeInMillis()));

        final CompactCalendarView calendarView = (CompactCalendarView) layout.findViewById(R.id.cal_v);

        calendarView.setCurrentDate(calendar.getTime());
        calendarView.setFirstDayOfWeek(Calendar.MONDAY);

        if (TemperatureConverter.isChineseLocale(this)) {
            calendarView.setLocale(TimeZone.getDefault(), Locale.CHINESE);
            calendarView.setUseThreeLetterAbbreviation(true);
        }

        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void a(Date dateClicked) {
                // Only the days in eventDates carry events, so an empty list means no stored
                // readings that day.
                List<Event> dayEvents = calendarView.a(dateClicked);
                hasEvents = !dayEvents.isEmpty();
                // The anchor's hour and minute are copied into the chosen day, so later steps back
                // or forward keep the same time of day.
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                selectedDate = Calendar.getInstance();
                selectedDate.setTimeInMillis(dateClicked.getTime());
                selectedDate.set(Calendar.HOUR_OF_DAY, hour);
                selectedDate.set(Calendar.MINUTE, minute);
            }

            @Override
            public void b(Date firstDayOfNewMonth) {
                titleView.setText(DateFormats.titleFormat().format(firstDayOfNewMonth));
                // Clearing the selection on a month change makes the OK button ask for a day
                // again.
                selectedDate = null;
            }
        });

        List<Event> events = new ArrayList<>();
        // Each distinct day with readings gets one colored event; the description text is for the
        // event object only.
        for (long timestamp : eventDates) {
            events.add(new Event(Color.argb(255, 169, 68, 65), timestamp, "Event at " + new Date(timestamp)));
        }

        calendarView.a(events);

        return layout;
    }

    /**
     * Moves the anchor back one day or one week, then loads the range ending at the new anchor.
     * The day range is the 24 hours before the anchor, not a calendar day, unless the anchor is at
     * midnight.
     */
    private void showPreviousRange() {
        Log.i(TAG, "showBeforeData: ");
        if (isDayMode) {
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            loadTemperatureData(calendar.getTimeInMillis() - TimeUnit.DAYS.toMillis(1), calendar.getTimeInMillis());
        } else {
            calendar.add(Calendar.WEEK_OF_MONTH, -1);
            loadTemperatureData(calendar.getTimeInMillis() - TimeUnit.DAYS.toMillis(7), calendar.getTimeInMillis());

        }
    }

    private void showNextRange() {
        Log.i(TAG, "showAfterData: ");
        // Stepping forward is allowed only while the anchor is more than one hour before now.
        // Example: anchor 10:00 and now 10:30 leaves the view unchanged; anchor yesterday at 10:00
        // moves it to today at 10:00.
        if (System.currentTimeMillis() - calendar.getTimeInMillis() > TimeUnit.HOURS.toMillis(1)) {
            if (isDayMode) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                loadTemperatureData(calendar.getTimeInMillis() - TimeUnit.DAYS.toMillis(1), calendar.getTimeInMillis());
            } else {
                calendar.add(Calendar.WEEK_OF_MONTH, 1);
                loadTemperatureData(calendar.getTimeInMillis() - TimeUnit.DAYS.toMillis(7), calendar.getTimeInMillis());
            }
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Placeholder and note entries carry no record or a zero temperature, and both return
        // before any label changes.
        TemperatureRecord tempRecord = (TemperatureRecord) e.h();

        if (tempRecord == null) {
            return;
        }

        // Zero-temperature records are placeholders
        if (0F == tempRecord.getTemperature()) {
            return;
        }

        String dateText = DateFormats.formatDate(tempRecord.getTimestamp());

        dateTextView.setText(dateText);

        String tempText = TemperatureConverter.formatTemperature(tempRecord.getTemperature());
        tempTextView.setText(tempText);

        // Comparisons use the stored value, not the displayed unit. Red when the threshold is on
        // and the reading exceeds the base, or when it is off and the reading exceeds 37;
        // otherwise pink at 37 or above, else blue. Example: threshold off, 37.0 is pink and 37.5
        // is red; threshold on with base 37.5, 37.2 is pink.
        int titleColorResId = ((appConfig.getCurrentUser().isThresholdEnabled() && tempRecord.getTemperature() > appConfig.getCurrentUser().getBaseTemperature())
                || (!appConfig.getCurrentUser().isThresholdEnabled() && tempRecord.getTemperature() > 37f))
                ? R.color.note_mark_red : tempRecord.getTemperature() >= 37 ? R.color.note_mark_pink : R.color.note_mark_blue;

        toolbar.setBackgroundColor(getResources().getColor(titleColorResId));

        // The note label is shown only for a record with a non-empty note and hidden otherwise, so
        // it never keeps a previous note.
        if (e.h() != null && !TextUtils.isEmpty(((TemperatureRecord)e.h()).getNote())) {
            noteTextView.setText(((TemperatureRecord)e.h()).getNote());
            noteTextView.setVisibility(View.VISIBLE);
        } else {
            noteTextView.setText("");
            noteTextView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onNothingSelected() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only second-finger down and up events are handled, so a one-finger drag reaches the
        // chart and is not taken as navigation.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                touchStartX = event.getX();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Swipes move the range only in week mode; in day mode the event passes on to the
                // chart.
                if (isDayMode) {
                    break;
                }

                // Which half of the screen the gesture began in picks the direction, and the
                // finger must travel more than 50 pixels the right way. Example: start at x 100 on
                // a wide screen and lift at x 160 steps back one week. Returning true consumes the
                // event.
                if (touchStartX < TemperatureConverter.screenWidth(this) / 2) {
                    if (event.getX() > touchStartX + 50) {
                        // Swipe right: load the previous range
                        showPreviousRange();
                        return true;
                    }
                } else {
                    if (event.getX() < touchStartX - 50) {
                        // Swipe left: load the next range
                        showNextRange();
                        return true;
                    }
                }
        }

        return super.dispatchTouchEvent(event);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Intent intent = getIntent();
        // Opened from a note, the screen is forced back to landscape on any change.
        if ("viewnote".equals(intent.getStringExtra("fromWhich"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Opened from the dashboard, turning to portrait returns to DashboardActivity and closes
        // this screen.
        if (newConfig.orientation == newConfig.ORIENTATION_PORTRAIT && "dashboard".equals(intent.getStringExtra("fromWhich"))) {
            Intent dashboardIntent = new Intent(this, DashboardActivity.class);
            startActivity(dashboardIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must exist before setupChart and the labels are used, and appConfig
        // must be set before setupChart reads the user's baseline and unit.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initViews();

        setupOrientation();

        dataStore = DataStoreFactory.getDataStore();
        appConfig = AppSession.getInstance();

        calendar = Calendar.getInstance();

        setupChart();
        loadEventDates();
        // The first view is today from midnight to now, which puts the chart in day mode.
        loadTemperatureData(TimeUtils.startOfDay(calendar.getTimeInMillis()), calendar.getTimeInMillis());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The popup is dismissed first so the day dialog does not open beneath it.
        viewTypePopup.dismiss();

        switch (position) {
            case 0:
                chooseViewTypeButton.setText(R.string.day);
                showDayPickerDialog();
                break;

            case 1:
                chooseViewTypeButton.setText(R.string.week);
                // The week ends at the anchor, which may be a day chosen earlier rather than now.
                loadTemperatureData(calendar.getTimeInMillis() - TimeUnit.DAYS.toMillis(7), calendar.getTimeInMillis());
                break;

            case 2:
                chooseViewTypeButton.setText(R.string.today);
                // Today resets the anchor to now, so later steps start from the present.
                calendar.setTimeInMillis(System.currentTimeMillis());
                loadTemperatureData(TimeUtils.startOfDay(calendar.getTimeInMillis()), calendar.getTimeInMillis());
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen; every item, handled or not, reports it as consumed by
        // returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return true;
    }
}
