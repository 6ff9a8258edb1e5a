/*
 * Lets the user pick a start and an end day on a calendar dialog, exports the current user's
 * temperature records in that range to a CSV file and sends it by email. onCreate loads the epoch
 * days that have records into eventDays, which are drawn as calendar events. showDatePicker builds
 * the dialog through createCalendarView, whose listener stores a candidate day in selectedDate.
 * The dialog's confirm button copies that day into startDate or endDate. The share button runs
 * ExportCsvTask: onPreExecute names the file, doInBackground queries and writes it, and
 * onPostExecute emails it. selectedDate, startDate and endDate are shared by the listener, the
 * confirm button and the task.
 */
package com.brirotro.zalnolia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.session.AppSession;
import com.brirotro.zalnolia.app.util.CsvExporter;
import com.brirotro.zalnolia.app.util.DateFormats;
import com.brirotro.zalnolia.app.util.EmailSender;
import com.brirotro.zalnolia.app.util.TemperatureConverter;
import com.brirotro.zalnolia.app.util.TimeUtils;
import com.brirotro.zalnolia.model.TemperatureRecord;
import com.brirotro.zalnolia.model.UserProfile;
import com.brirotro.zalnolia.data.DataStoreFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private boolean dateHasEvents;
    /**
     * Epoch-day numbers, each stored once, for days that have at least one record.
     */
    private ArrayList<Long> eventDays;
    private UserProfile user;
    /**
     * The candidate day picked in the open dialog; null means no valid pick, and confirm then
     * shows a toast.
     */
    private Calendar selectedDate;
    private Calendar startDate;
    private Calendar endDate;
    private TextView startDateView, endDateView;
    private Button shareButton;
    /**
     * Used only to build the CSV file name; the Chinese date format is used when
     * TemperatureConverter reports Chinese.
     */
    private SimpleDateFormat dateFormat;
    private String exportDirectory;
    private String fileName;
    private FrameLayout progressLayout;


    /**
     * Inflates the calendar dialog body, opens it on startDate's month and marks every day in
     * eventDays.
     */
    private View createCalendarView(final boolean isStartDate) {
        LinearLayout calendarView = (LinearLayout) (getLayoutInflater().inflate(
                R.layout.dialog_calendar, null));

        final TextView titleView = (TextView) calendarView.findViewById(R.id.dialog_title_tv);
        titleView.setText(DateFormats.monthFormat().format(startDate.getTimeInMillis()));

        final CompactCalendarView calendar = (CompactCalendarView) calendarView.findViewById(R.id.cal_v);
        calendar.setCurrentDate(startDate.getTime());
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        if (TemperatureConverter.isChinese(ShareActivity.this)) {
            calendar.setLocale(TimeZone.getDefault(), Locale.CHINESE);
            calendar.setUseThreeLetterAbbreviation(true);
        }

        calendar.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void a(Date date) {
                // A day after the current time is refused with a toast and leaves selectedDate as
                // it was.
                Date curDate = new Date();
                if (date.after(curDate)) {
                    Toast.makeText(ShareActivity.this, R.string.feature_date_not_to_choose, Toast.LENGTH_SHORT).show();
                } else {
                    List<Event> events;
                    // The events returned for this day tell whether records exist on it.
                    events = calendar.a(date);
                    dateHasEvents = !events.isEmpty();
                    selectedDate = Calendar.getInstance();
                    selectedDate.setTimeInMillis(date.getTime());

                    if (!isStartDate) {
                        // the end date must not precede the start date and lie within 7 days of it
                        long selectedDateInMs = TimeUnit.MILLISECONDS.toDays(selectedDate.getTimeInMillis());
                        // Example: a start of epoch day 19000 accepts days 19000 to 19006
                        // (difference 6) and rejects 19007 (difference 7).
                        long calueCalendarDateInMs = TimeUnit.MILLISECONDS.toDays(startDate.getTimeInMillis());
                        if (selectedDate.before(startDate) || (selectedDateInMs - calueCalendarDateInMs) >= 7) {
                            Toast.makeText(ShareActivity.this, R.string.toast_in_7_days, Toast.LENGTH_SHORT).show();
                            selectedDate = null;
                        }
                    } else {
                        // A start day is accepted only if it has records.
                        if (events.isEmpty()) {
                            Toast.makeText(ShareActivity.this, R.string.no_data_toast_for_calendar, Toast.LENGTH_SHORT).show();
                            selectedDate = null;
                        }
                    }
                }
            }

            @Override
            public void b(Date firstDayOfNewMonth) {
                titleView.setText(DateFormats.monthFormat().format(firstDayOfNewMonth));
                selectedDate = null;
            }
        });

        List<Event> events = new ArrayList<>();
        // Each event is placed at the start of the next UTC epoch day; for example, day 19000
        // becomes 19001 × 86400000 ms.
        for (Long time : eventDays) {
            events.add(new Event(Color.argb(255, 169, 68, 65),
                    TimeUnit.DAYS.toMillis((time + 1)),
                    "Event at " + new Date(TimeUnit.DAYS.toMillis((time + 1)))));
        }
        calendar.a(events);

        return calendarView;
    }

    /**
     * Shows the calendar dialog for either the start or the end day and applies a pick only when
     * confirm is pressed.
     */
    private void showDatePicker(final boolean isStartDate) {
        // Clearing any previous pick means confirming without tapping a day shows the not-chosen
        // toast.
        selectedDate = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = createCalendarView(isStartDate);
        builder.setView(dialogView);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.alert_confirm, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The listener is attached after show(), because getButton returns null before that.
        // Replacing the default handler keeps the dialog open when confirm is pressed without a
        // pick.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedDate != null) {
                    if (isStartDate) {
                        // A new start enables the end field and clears any earlier end, resetting
                        // endDate to 0, since that range may no longer hold.
                        startDate.setTimeInMillis(selectedDate.getTimeInMillis());
                        String start = TemperatureConverter.isChinese(ShareActivity.this) ? DateFormats.chineseFormat().format(startDate.getTimeInMillis()) :
                                DateFormats.displayFormat().format(startDate.getTimeInMillis());
                        startDateView.setText(start);
                        endDateView.setEnabled(true);
                        endDateView.setBackgroundResource(R.drawable.shape_round5_white);
                        endDateView.setHint(R.string.end_hint);
                        if (!TextUtils.isEmpty(endDateView.getText())) {
                            endDateView.setText(null);
                            endDate.setTimeInMillis(0);
                        }
                    } else {
                        long selectedDateInMs = TimeUnit.MILLISECONDS.toDays(selectedDate.getTimeInMillis());
                        long startDateInMs = TimeUnit.MILLISECONDS.toDays(startDate.getTimeInMillis());
                        // Applies the same rule as the listener: the end is not before the start
                        // and lies fewer than 7 epoch days after it.
                        if (!selectedDate.before(startDate) && (selectedDateInMs - startDateInMs) < 7) {
                            endDate.setTimeInMillis(selectedDate.getTimeInMillis());
                            String end = TemperatureConverter.isChinese(ShareActivity.this) ? DateFormats.chineseFormat().format(endDate.getTimeInMillis()) :
                                    DateFormats.displayFormat().format(endDate.getTimeInMillis());
                            endDateView.setText(end);
                        }
                    }

                    // Share is enabled only when both date fields show text; otherwise it is
                    // greyed out and disabled.
                    if (TextUtils.isEmpty(startDateView.getText())
                            || TextUtils.isEmpty(endDateView.getText())) {
                        if (shareButton.isEnabled()) {
                            shareButton.setBackgroundResource(R.drawable.shape_round_grey);
                            shareButton.setEnabled(false);
                        }

                    } else if (!shareButton.isEnabled()) {
                        shareButton.setBackgroundResource(R.drawable.shape_round_blue);
                        shareButton.setEnabled(true);
                    }
                    // The dialog closes only after a non-null pick has been applied.
                    dialog.dismiss();
                } else {
                    Toast.makeText(ShareActivity.this, R.string.no_choosed_toast_for_calendar, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Both dates start at the current time until the user picks days.
     */
    private void initDates() {
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();

        user = AppSession.getInstance().getCurrentUser();
        dateFormat = TemperatureConverter.isChinese(this) ? DateFormats.chineseFormat() : DateFormats.fileNameFormat();
        // CSV files are written into this folder under external storage, and onPostExecute
        // rebuilds the file path from it.
        exportDirectory = Environment.getExternalStorageDirectory() + "/brirotro/zalnolia";
    }

    private void bindViews() {
        startDateView = (TextView) findViewById(R.id.start_date_tv);
        endDateView = (TextView) findViewById(R.id.end_date_tv);
        shareButton = (Button) findViewById(R.id.share_btn);
        progressLayout = (FrameLayout) findViewById(R.id.progress_fl);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (e() != null) {
            e().b(false);
            e().a(true);
        }

        TextView titleText = (TextView) mToolbar.findViewById(R.id.bar_title_tv);
        titleText.setText(getString(R.string.share));
    }

    // Collects the distinct days (in epoch days) that have recorded temperatures.
    private void loadEventDays() {
        eventDays = new ArrayList<>();

        UserProfile user = AppSession.getInstance().getCurrentUser();
        List<TemperatureRecord> temps = DataStoreFactory.getInstance().getRecords(user.getAccountId(),
                user.getId());
        for (TemperatureRecord t : temps) {
            // Normalising to the start of the day first makes all records from one day map to the
            // same epoch-day number.
            long dateMillis = TimeUtils.startOfDay(t.getTimestamp());
            long days = TimeUnit.MILLISECONDS.toDays(dateMillis);
            boolean flag = false;
            // A linear scan keeps each day only once in eventDays.
            for (long mDay : eventDays) {
                if (mDay == days) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                eventDays.add(days);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.end_date_tv:
                showDatePicker(false);
                break;

            case R.id.start_date_tv:
                showDatePicker(true);
                break;

            case R.id.share_btn:
                // A new task is created for each tap, since an AsyncTask instance can be executed
                // only once.
                new ExportCsvTask().execute();
                break;
        }
    }

    /**
     * Exports the chosen range on a background thread, then opens an email with the file attached.
     */
    class ExportCsvTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressLayout.setVisibility(View.VISIBLE);
            // One date is used in the name when start and end fall on the same day, as in
            // name_date.csv. Otherwise the name has both, as in name_start_end.csv.
            if (TimeUtils.isSameDay(startDate.getTimeInMillis(), endDate.getTimeInMillis())) {
                fileName = user.getName() + "_" + dateFormat.format(startDate.getTimeInMillis()) + ".csv";
            } else {
                fileName = user.getName() + "_" + dateFormat.format(startDate.getTimeInMillis())
                        + "_" + dateFormat.format(endDate.getTimeInMillis()) + ".csv";
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The upper bound is the start of the day after endDate, so every record of the end
            // day is inside the queried window.
            final long endTime = TimeUtils.startOfDay(endDate.getTimeInMillis()) +
                    TimeUnit.DAYS.toMillis(1);
            List<TemperatureRecord> records = DataStoreFactory.getInstance().getRecordsBetween(
                    user.getAccountId(), user.getId(), TimeUtils.startOfDay(startDate.getTimeInMillis()),
                    endTime, true);

            // The exporter gets the directory and name separately; onPostExecute joins them with a
            // slash to find the same file.
            CsvExporter.export(records, fileName, exportDirectory);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            progressLayout.setVisibility(View.GONE);

            File csvFile = new File(exportDirectory + "/" + fileName);
            // The body is the formatted greeting, then three line separators, then the link
            // string.
            String mEmailBody = String.format(getString(R.string.email_body), user.getName())
                    + System.getProperty("line.separator")
                    + System.getProperty("line.separator")
                    + System.getProperty("line.separator")
                    + getString(R.string.email_brirotro_link);
            EmailSender.send(ShareActivity.this,
                    String.format(getString(R.string.whos_temperature), user.getName()),
                    mEmailBody,
                    csvFile
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews runs before loadEventDays and initDates, and eventDays is filled before any
        // calendar dialog can read it.
        setContentView(R.layout.activity_share);

        setupToolbar();
        bindViews();
        loadEventDays();
        initDates();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
