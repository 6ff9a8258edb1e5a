/*
 * Drives the member screens as real Robolectric activities and fragments for an account that is
 * registered and signed in before each test. Data goes in through the screens (add, info, avatar
 * picker and cropper) or directly through DataRepository uploads. It is read back from
 * ProfileManager, from the cloud through ApiClient, or from the screens' charts, texts and started
 * intents. Saves, uploads and chart loads finish asynchronously, so the tests poll with
 * AccountScreens.waitFor instead of asserting at once. Readings are placed at fixed minutes of
 * local today, and the helpers for uploads, member rows and list-dialog picks are shared by
 * several tests.
 */
package member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.login.AccountScreens;
import com.brirotro.zalnolia.app.member.MemberAddActivity;
import com.brirotro.zalnolia.app.member.MemberHistoryFatherActivity;
import com.brirotro.zalnolia.app.member.MemberInfoActivity;
import com.brirotro.zalnolia.app.monitor.ActivityTemperatureReport;
import com.brirotro.zalnolia.model.BaseResponeOldModel;
import com.brirotro.zalnolia.model.DeviceOperation;
import com.brirotro.zalnolia.model.MemoModel;
import com.brirotro.zalnolia.model.MemoSymptomsModel;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.api.DataRepository;
import app.callback.ListCallback;
import app.error.NetworkError;
import app.session.AccountSession;
import app.session.ProfileManager;
import app.ui.monitor.LandSpaceFragment;
import zalnolia.api.ApiClient;

/** Members: add, list, delete and edit one; its history of a day and the daily report shared as an image. */
@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own helper, which is
     * started in setUp and stopped in tearDown.
     */
    private final AccountScreens screens = new AccountScreens();

    @Before
    public void setUp() throws Exception {
        // The session is given the sign-in result before the disk queue is drained and the main
        // looper idled, so the work it queues has run before a test opens a screen.
        screens.start();
        screens.register("13700000001", "secret1");
        AccountSession.getInstance(screens.app).onSignIn(screens.signIn("13700000001", "secret1").get());
        AccountScreens.drainDisk();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        screens.stop();
    }

    private static List<Profile> profiles(AccountScreens screens) {
        // Returns the live data's current value, which can be null before any list is posted, so
        // callers check for null before streaming it.
        return ProfileManager.getInstance(screens.app).getProfilesLiveData().getValue();
    }

    @Test
    public void addMemberNeedsANameThenBecomesCurrent() {
        // The first tap, made with no nickname entered, must only show the prompt toast and leave
        // the screen open.
        MemberAddActivity add = Robolectric.buildActivity(MemberAddActivity.class).setup().get();
        add.findViewById(R.id.btOk).performClick();
        AccountScreens.waitForToast(add.getString(R.string.member_text_input_nickname));

        ((EditText) add.findViewById(R.id.etNickname)).setText("Anna");
        // This age choice is expected to be stored as age range 1001.
        add.findViewById(R.id.rbAge2).performClick();
        add.findViewById(R.id.btOk).performClick();
        // The save finishes asynchronously, so the test polls until a profile with this name
        // appears.
        AccountScreens.waitFor("the member saved", () -> profiles(screens) != null
                && profiles(screens).stream().anyMatch(p -> "Anna".equals(p.getProfileName())));
        Profile anna = profiles(screens).stream().filter(p -> "Anna".equals(p.getProfileName())).findFirst().get();
        assertTrue(anna.getProfileId() != null);
        assertEquals(Integer.valueOf(1001), anna.getAgeRange());
        // After saving, the new member must become the session's current profile, and the add
        // screen must finish.
        AccountScreens.waitFor("Anna selected", () -> {
            Profile current = AccountSession.getInstance(screens.app).getProfileLiveData().getValue();
            return current != null && "Anna".equals(current.getProfileName());
        });
        AccountScreens.waitFor("the add screen closed", add::isFinishing);
    }

    /** Adds a member through the add screen, as the member tab's add button does. */
    private Profile addMember(String name) {
        MemberAddActivity add = Robolectric.buildActivity(MemberAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.etNickname)).setText(name);
        add.findViewById(R.id.btOk).performClick();
        // The wait also requires a profile id, because callers use the id for uploads and for
        // cloud lookups.
        AccountScreens.waitFor(name + " saved", () -> profiles(screens) != null && profiles(screens).stream()
                .anyMatch(p -> name.equals(p.getProfileName()) && p.getProfileId() != null));
        return profiles(screens).stream().filter(p -> name.equals(p.getProfileName())).findFirst().get();
    }

    /** The member tab, showing its one member's row. */
    private static AppCompatActivity memberTab() {
        // A bare AppCompatActivity hosts the list fragment. commitNow attaches it synchronously so
        // its views exist before the poll. The poll expects exactly one row, so callers must have
        // added exactly one member.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MemberListFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.srvMembers);
        AccountScreens.waitFor("the member row", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                && host.findViewById(R.id.rlMember) != null);
        return host;
    }

    @Test
    public void memberTabListsAndDeletesAMember() {
        addMember("Ben");
        AppCompatActivity host = memberTab();
        RecyclerView list = host.findViewById(R.id.srvMembers);

        // Deleting first shows a confirm dialog. Only the confirm button removes the member, and
        // the wait needs both the stored list and the adapter to be empty.
        host.findViewById(R.id.llDelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnConfirm).performClick();
        AccountScreens.waitFor("the member deleted", () -> profiles(screens).isEmpty() && list.getAdapter().getItemCount() == 0);
    }

    /** Picks a row of the list dialog showing now. */
    private static void pick(int row) {
        // Assumes the latest dialog is an androidx AlertDialog showing a list. The click passes
        // the row's view, its position, and the position again as its id.
        ListView rows = ((androidx.appcompat.app.AlertDialog) AccountScreens.latestDialog()).getListView();
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
    }

    /**
     * Writes an 8×8 PNG to the given file and returns a file uri, so the fake picker result points
     * at a real, decodable image.
     */
    private static Uri picture(File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void infoScreenSavesNameAgeGenderAndAvatarToTheCloud() throws Exception {
        Profile anna = addMember("Anna");
        // Camera and image-read permissions are granted first, so the avatar tap is not stopped by
        // a permission request.
        shadowOf(screens.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // opened from the member's row on the member tab
        AppCompatActivity tab = memberTab();
        tab.findViewById(R.id.rlMember).performClick();
        // Tapping the row starts the info screen. Building it from that started intent gives it
        // the member the row carried, which the nickname check confirms.
        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, AccountScreens.nextStarted(tab)).setup().get();
        EditText name = info.findViewById(R.id.etNickname);
        assertEquals("Anna", name.getText().toString());

        // the avatar: picker, then cropper, then the upload
        info.findViewById(R.id.rlHead).performClick();
        ShadowActivity.IntentForResult pickIntent = shadowOf(info).getNextStartedActivityForResult();
        // The picker runs under request code 1000, and its result returns the chosen uris as a
        // list under "picker.images".
        assertEquals(1000, pickIntent.requestCode);
        ArrayList<Uri> chosen = new ArrayList<>(List.of(picture(new File(screens.app.getCacheDir(), "photo.png"))));
        shadowOf(info).receiveResult(pickIntent.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("picker.images", chosen));
        // After the pick, the screen starts a cropper. AccountScreens.crop completes it and
        // returns the cropped image's uri, and the update toast confirms the avatar upload.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        Uri cropped = AccountScreens.crop(info, crop);
        AccountScreens.waitForToast(info.getString(R.string.me_text_update_ok));

        name.setText("Anna B");
        info.findViewById(R.id.rlAge).performClick();
        // The third age row is expected to be stored as range 1002, and the second gender row as
        // "Female".
        pick(2);
        info.findViewById(R.id.rlGenel).performClick();
        pick(1);
        // The save shows the same toast text as the avatar upload, so old toasts are cleared;
        // otherwise the wait would pass on the earlier toast.
        ShadowToast.reset();
        ((Toolbar) info.findViewById(R.id.titleBar)).getMenu().performIdentifierAction(R.id.save, 0);
        AccountScreens.waitForToast(info.getString(R.string.me_text_update_ok));

        // The local copy is checked first, then the cloud's copy.
        Profile saved = ProfileManager.getInstance(screens.app).getProfile(anna.getProfileId());
        assertEquals("Anna B", saved.getProfileName());
        assertEquals(Integer.valueOf(1002), saved.getAgeRange());
        assertEquals("Female", saved.getGender());
        // the cloud holds the same, and serves the avatar
        List<Profile>[] remote = new List[1];
        // A one-element array lets the anonymous callback pass its list out; it stays null until
        // the cloud answers, and errors are ignored, so a failure shows up as a timed-out wait.
        ApiClient.getInstance(screens.app).getProfiles(null, AccountSession.getInstance(screens.app).getAccountLiveData().getValue(),
                new ListCallback<Profile>() {
                    @Override public void onSuccess(List<Profile> list) { remote[0] = list; }
                    @Override public void onError(NetworkError error) { }
                });
        AccountScreens.waitFor("the cloud's members", () -> remote[0] != null);
        // The fresh account holds only Anna, so she is the first member returned.
        Profile cloud = remote[0].get(0);
        assertEquals("Anna B", cloud.getProfileName());
        assertEquals(Integer.valueOf(1002), cloud.getAgeRange());
        assertEquals("Female", cloud.getGender());
        // The avatar URL needs the session token. The served byte count must equal the cropped
        // file's size, which shows that the cropped image was uploaded.
        HttpURLConnection avatar = (HttpURLConnection) new URL(cloud.getHeadUrl()).openConnection();
        avatar.setRequestProperty("Authorization", AccountSession.getToken());
        assertEquals(Files.readAllBytes(new File(cropped.getPath()).toPath()).length, avatar.getInputStream().readAllBytes().length);
    }

    /** Local midnight today. */
    private static long today() {
        // Uses the default calendar, so midnight is in the device's local time zone.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** Uploads readings of this member to the cloud, as the live path does, one every two minutes from this minute of today. */
    private void upload(Profile profile, int minute, float... celsius) throws Exception {
        for (int i = 0; i < celsius.length; i++) {
            Temperature t = new Temperature();
            t.setAccountId(profile.getAccountId());
            t.setProfileId(profile.getProfileId());
            // Readings are two minutes apart starting at the given minute; for minute 540 and
            // three values, the times are 9:00, 9:02 and 9:04.
            t.setRecordTime(today() + (minute + 2 * i) * 60_000L);
            t.setProcessed(celsius[i]);
            AccountScreens.Result<BaseResponeOldModel> sent = new AccountScreens.Result<>();
            // Each upload is awaited before the next one is sent, so the readings arrive in time
            // order; the disk queue is drained afterwards.
            DataRepository.getInstance(screens.app).uploadTemperature(null, t, sent);
            sent.get();
        }
        AccountScreens.drainDisk();
        AccountScreens.drainDisk();
    }

    private static LineData chartData(View chart) {
        // Returns the data of the LineChart with id lineChart inside the given chart view; this
        // can be null before anything is plotted.
        return ((LineChart) chart.findViewById(R.id.lineChart)).getData();
    }

    @Test
    public void historyShowsTheDayUploadedToTheCloud() throws Exception {
        Profile anna = addMember("Anna");
        // 36.5, 37.2 and 38.6 ℃ at 9:00, 9:02 and 9:04; only the last reading counts as high.
        upload(anna, 9 * 60, 36.5f, 37.2f, 38.6f);
        DeviceOperation worn = new DeviceOperation();
        worn.setAccountId(anna.getAccountId());
        worn.setProfileId(anna.getProfileId());
        // A wearing spell from 9:00 to 10:00 today is uploaded with no callback, and the disk is
        // drained so it is stored before the history screen opens.
        worn.setConnetTime(today() + 9 * 3600_000L);
        worn.setDisconnetTime(today() + 10 * 3600_000L);
        DataRepository.getInstance(screens.app).uploadDeviceOperation(null, worn, null);
        AccountScreens.drainDisk();

        // opened from the member's info screen
        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class,
                MemberInfoActivity.createIntent(screens.app, anna)).setup().get();
        info.findViewById(R.id.tvTemperature).performClick();
        // The controller is kept so the same activity can later be given a configuration change.
        ActivityController<MemberHistoryFatherActivity> controller =
                Robolectric.buildActivity(MemberHistoryFatherActivity.class, AccountScreens.nextStarted(info)).setup();
        MemberHistoryFatherActivity history = controller.get();
        RecyclerView days = history.findViewById(R.id.rvDate);
        // Waits for one listed day and 49 data sets: the 48 grid lines plus today's segment.
        AccountScreens.waitFor("today's readings on the chart", () -> days.getAdapter().getItemCount() == 1
                && chartData(history.findViewById(R.id.baseLineChart)).getDataSetCount() == 49);
        LineData data = chartData(history.findViewById(R.id.baseLineChart));
        // 48 half-hour grid lines, then one segment: 9:00, 9:02, 9:04 in units of 100 minutes, minus the 34 ℃ axis bottom
        assertEquals(3, data.getDataSetByIndex(48).getEntryCount());
        // The first x is 540 minutes / 100 = 5.4, and the last y is 38.6 − 34 = 4.6.
        assertEquals(5.4f, data.getDataSetByIndex(48).getEntryForIndex(0).getX(), 1e-4f);
        assertEquals(4.6f, data.getDataSetByIndex(48).getEntryForIndex(2).getY(), 1e-4f);
        // The highest reading is shown with two decimals, and the high count of 1 comes from the
        // single 38.6 reading.
        assertEquals("38.60℃", ((TextView) history.findViewById(R.id.tvHighTemperature)).getText().toString());
        assertEquals("1", ((TextView) history.findViewById(R.id.tvHighCount)).getText().toString());
        int[] quarters = {R.id.tvQuarter1, R.id.tvQuarter2, R.id.tvQuarter3, R.id.tvQuarter4};
        // The quarter field is picked from the current month / 3; for example, May (month 4)
        // selects tvQuarter2, where today's one high spell is counted.
        assertEquals("1", ((TextView) history.findViewById(quarters[Calendar.getInstance().get(Calendar.MONTH) / 3])).getText().toString());

        // the report button opens that day's report
        history.findViewById(R.id.tvReport).performClick();
        Intent report = AccountScreens.nextStarted(history);
        assertEquals(ActivityTemperatureReport.class.getName(), report.getComponent().getClassName());
        // The report intent carries today's local midnight as its reportDay extra.
        assertEquals(today(), report.getLongExtra("reportDay", 0));

        // turned to landscape, the day's chart follows the phone
        Configuration land = new Configuration(history.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        shadowOf(Looper.getMainLooper()).idle();
        // The controller still holds the same activity, so the orientation change did not recreate
        // it; the landscape view comes from a LandSpaceFragment.
        assertEquals(history, controller.get());
        Fragment landscape = history.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LandSpaceFragment).findFirst().get();
        // the day's segment comes after the 48 grid lines (two points each)
        AccountScreens.waitFor("the landscape chart", () -> landscape.isVisible()
                && chartData(landscape.getView().findViewById(R.id.baseLineChart)).getDataSetCount() == 49);
        LineData wide = chartData(landscape.getView().findViewById(R.id.baseLineChart));
        // The last data set in landscape holds the day's three readings.
        assertEquals(3, wide.getDataSetByIndex(wide.getDataSetCount() - 1).getEntryCount());
    }

    // a reading more than six minutes after the one before starts a new session, whose high spell counts apart
    @Test
    public void highSpellsOfTwoSessionsCountApart() throws Exception {
        Profile anna = addMember("Anna");
        upload(anna, 9 * 60, 38.6f, 38.6f, 36.5f);
        // The second batch starts 56 minutes after 9:04, so it forms its own session, and each
        // session has one spell of two 38.6 ℃ readings.
        upload(anna, 10 * 60, 38.6f, 38.6f, 36.5f);
        MemberHistoryFatherActivity history = Robolectric.buildActivity(MemberHistoryFatherActivity.class,
                MemberHistoryFatherActivity.createIntent(screens.app, anna)).setup().get();
        TextView count = history.findViewById(R.id.tvHighCount);
        // Both the history screen and the daily report must count the two spells separately.
        AccountScreens.waitFor("two high spells in the history", () -> "2".equals(count.getText().toString()));

        ActivityTemperatureReport report = Robolectric.buildActivity(ActivityTemperatureReport.class,
                ActivityTemperatureReport.createIntent(screens.app, anna, today())).setup().get();
        TextView spells = report.findViewById(R.id.tvHighDes);
        // The report gives the count at the start of its high-temperature description.
        AccountScreens.waitFor("two high spells in the report", () -> spells.getText().toString().startsWith("High temperature 2 times"));
    }

    // turned to landscape after another day is chosen, the chart shows that day, not today
    @Test
    public void landscapeChartShowsTheChosenDay() throws Exception {
        Profile anna = addMember("Anna");
        upload(anna, 9 * 60, 36.5f, 37.2f, 38.6f);
        // Minute 540 − 1440 = −900 is 9:00 yesterday, and two readings are placed there.
        upload(anna, 9 * 60 - 24 * 60, 36.8f, 37.0f);
        ActivityController<MemberHistoryFatherActivity> controller = Robolectric.buildActivity(MemberHistoryFatherActivity.class,
                MemberHistoryFatherActivity.createIntent(screens.app, anna)).setup();
        MemberHistoryFatherActivity history = controller.get();
        RecyclerView days = history.findViewById(R.id.rvDate);
        // Waits until the second row is bound so it can be clicked. The two-point segment then
        // confirms yesterday's readings rather than today's three.
        AccountScreens.waitFor("today and yesterday listed", () -> days.getAdapter().getItemCount() == 2
                && days.findViewHolderForAdapterPosition(1) != null);
        days.findViewHolderForAdapterPosition(1).itemView.performClick();
        AccountScreens.waitFor("yesterday's readings on the chart", () -> lastSegment(history.findViewById(R.id.baseLineChart)) == 2);

        Configuration land = new Configuration(history.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment landscape = history.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LandSpaceFragment).findFirst().get();
        AccountScreens.waitFor("yesterday's readings on the landscape chart", () -> landscape.isVisible()
                && lastSegment(landscape.getView().findViewById(R.id.baseLineChart)) == 2);
    }

    /** Points in the chart's last data set, the day's segment after the grid lines; -1 while it has no segment. */
    private static int lastSegment(View chart) {
        LineData data = chartData(chart);
        // Returns -1 while the data is missing or is not exactly the 48 grid sets plus one
        // segment.
        return data == null || data.getDataSetCount() != 49 ? -1 : data.getDataSetByIndex(48).getEntryCount();
    }

    @Test
    public void dailyReportShowsTheDayAndIsSharedAsAnImage() throws Exception {
        Profile anna = addMember("Anna");
        upload(anna, 9 * 60, 36.5f, 37.2f, 38.6f);
        // Three morning readings and two more at 15:00 and 15:02 fill the two half-day charts.
        upload(anna, 15 * 60, 37f, 37.1f);
        MemoModel cough = new MemoModel();
        cough.setAccountId(anna.getAccountId());
        cough.setProfileId(anna.getProfileId());
        // The memo is dated 9:02, the minute of the second morning reading, which is the entry
        // expected to carry an icon.
        cough.setCreateTime(today() + (9 * 60 + 2) * 60_000L);
        cough.setType(1);
        MemoSymptomsModel symptoms = new MemoSymptomsModel();
        symptoms.setSymptoms(List.of("cough"));
        cough.setMemoSymptomsModel(symptoms);
        AccountScreens.Result<MemoModel> saved = new AccountScreens.Result<>();
        DataRepository.getInstance(screens.app).updateMemo(null, cough, saved);
        saved.get();

        ActivityTemperatureReport report = Robolectric.buildActivity(ActivityTemperatureReport.class,
                ActivityTemperatureReport.createIntent(screens.app, anna, today())).setup().get();
        RecyclerView memos = report.findViewById(R.id.rv);
        // Waits for the one memo row and for the afternoon chart's single data set.
        AccountScreens.waitFor("the day's report", () -> memos.getAdapter().getItemCount() == 1
                && chartData(report.findViewById(R.id.lineChart2)).getDataSetCount() == 1);
        // morning on the first chart (the memo's minute carries its icon), afternoon on the second
        LineData morning = chartData(report.findViewById(R.id.lineChart1));
        assertEquals(1, morning.getDataSetCount());
        assertEquals(3, morning.getDataSetByIndex(0).getEntryCount());
        assertTrue(morning.getDataSetByIndex(0).getEntryForIndex(0).getIcon() == null);
        assertTrue(morning.getDataSetByIndex(0).getEntryForIndex(1).getIcon() != null);
        assertEquals(2, chartData(report.findViewById(R.id.lineChart2)).getDataSetByIndex(0).getEntryCount());
        assertTrue(((TextView) report.findViewById(R.id.tvHighest)).getText().toString().contains("38.6"));

        // the report is drawn into the media store (Robolectric's), whose image is shared
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // The next insert gets id 1, so the image lands at EXTERNAL_CONTENT_URI/1; the stream
        // registered for that uri captures the bytes the share writes.
        shadowOf(report.getContentResolver()).setNextDatabaseIdForInserts(1);
        Uri media = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        shadowOf(report.getContentResolver()).registerOutputStream(media, stored);
        report.findViewById(R.id.tvShare).performClick();
        Intent[] chooser = new Intent[1];
        // Polls the application's next started activity and stores it in the array from inside the
        // lambda.
        AccountScreens.waitFor("the share chooser", () -> (chooser[0] = shadowOf(screens.app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The shared stream is the media uri that was inserted above.
        assertEquals(media, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The captured bytes decode to an image the exact size of the page view, so the whole page
        // was drawn.
        Bitmap image = BitmapFactory.decodeByteArray(stored.toByteArray(), 0, stored.size());
        View page = report.findViewById(R.id.ll);
        assertTrue(page.getHeight() > 0);
        assertEquals(page.getWidth(), image.getWidth());
        assertEquals(page.getHeight(), image.getHeight());
    }
}
