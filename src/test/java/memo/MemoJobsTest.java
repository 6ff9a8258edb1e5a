/*
 * Drives the memo screens end to end with a signed-in account: setUp starts AccountScreens, signs
 * in and puts a current profile into the AccountSession singleton, and tearDown stops the screens.
 * Each test fills in ContentMemoCreatFather through its tabs and Save, and waits until the
 * activity is finishing. It then reads the stored memos back through DataRepository with memos(),
 * and opens ContentListFather or ContentMemoView to check what they show and which activity a tap
 * starts. Tab views are found through visible(), because hidden tab fragments keep views with the
 * same ids. The Robolectric alarm and notification shadows check that a reminder is scheduled,
 * delivered and cancelled.
 */
package memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.brirotro.zalnolia.app.login.AccountScreens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.login.AccountScreens;
import com.brirotro.zalnolia.app.memo.ContentListFather;
import com.brirotro.zalnolia.app.memo.ContentMemoCreatFather;
import com.brirotro.zalnolia.app.memo.ContentMemoView;
import com.brirotro.zalnolia.app.memo.PhotoViewActivity;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.MemoModel;
import com.brirotro.zalnolia.model.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.api.DataRepository;
import app.callback.ListCallback;
import app.error.NetworkError;
import app.session.AccountSession;

/**
 * The memo jobs through their screens, signed in on the cloud stand-in: write (and the empty-memo
 * mistake), list, a reminder that goes off and is cancelled with its memo, and viewing a visit's photo.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoJobsTest {
    /**
     * Application context, used for string lookups, system services and the repository singleton.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    private final AccountScreens screens = new AccountScreens();
    private Account account;

    @Before
    public void setUp() throws Exception {
        screens.start();
        // The account returned here is the one memos() queries, so every memo a test saves is read
        // back under it.
        account = screens.signedIn("13900000111");
        // Anna is the current member (set as the member list would, without a member fetch).
        Profile profile = new Profile();
        profile.setAccountId(account.getAccountId());
        profile.setProfileId(1);
        profile.setProfileName("Anna");
        // Reflection swaps the private profileLiveData of the session singleton for a LiveData
        // holding this profile; renaming that field makes setUp fail with NoSuchFieldException.
        // The name "Anna" comes back in the notification text checked in the reminder test.
        Field current = AccountSession.class.getDeclaredField("profileLiveData");
        current.setAccessible(true);
        current.set(AccountSession.getInstance(app), new androidx.lifecycle.MutableLiveData<>(profile));
        // Drains the main looper so work posted by sign-in and the profile change runs before a
        // test starts.
        idle();
    }

    @After
    public void tearDown() {
        screens.stop();
    }

    // a symptom memo, and the checked mistake: nothing chosen is refused with a message; a chosen symptom is saved and listed
    @Test
    public void writeSymptomMemoShowsInList() throws Exception {
        ContentMemoCreatFather creat = Robolectric.buildActivity(ContentMemoCreatFather.class).setup().get();
        idle();
        // Save with no symptom chosen must show the memo_creat_error_empty toast and store
        // nothing.
        creat.findViewById(R.id.btSave).performClick();
        idle();
        assertEquals(app.getString(R.string.memo_creat_error_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(memos().isEmpty());

        firstChip(creat).performClick();
        creat.findViewById(R.id.btSave).performClick();
        // isFinishing turning true marks that the save went through and the screen closed; waitFor
        // polls it, idling the main looper between tries.
        waitFor(creat::isFinishing);
        List<MemoModel> saved = memos();
        assertEquals(1, saved.size());
        assertEquals(app.getResources().getStringArray(R.array.symptoms1)[0], saved.get(0).getMemoSymptomsModel().getSymptoms().get(0));

        ContentListFather list = Robolectric.buildActivity(ContentListFather.class,
                ContentListFather.createIntent(app, MemoListFragment.class)).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Both counts are needed: the adapter may hold the item before the RecyclerView has laid
        // out a child, and getChildAt(0) below needs a bound row.
        waitFor(() -> rv.getAdapter().getItemCount() >= 1 && rv.getChildCount() >= 1);
        // the screen's only title bar is the list's own, with its add action
        assertNotNull(((Toolbar) list.findViewById(R.id.titleBar)).getMenu().findItem(R.id.add));
        rv.getChildAt(0).findViewById(R.id.swipe).performClick();
        // The shadow records started intents instead of launching them, so the next one shows what
        // the row tap opened.
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(ContentMemoView.class.getName(), view.getComponent().getClassName());
    }

    // reminders and delete: a medication reminder is set, goes off as a notification,
    // and deleting the memo cancels it
    @Test
    public void medicationReminderFiresAndDeleteCancelsIt() throws Exception {
        // Lets the exact-alarm check pass, so saving with a reminder schedules an alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ContentMemoCreatFather creat = Robolectric.buildActivity(ContentMemoCreatFather.class).setup().get();
        creat.findViewById(R.id.tv3).performClick();
        idle();
        ((EditText) visible(creat, R.id.etContent)).setText("Ibuprofen 5 ml");
        visible(creat, R.id.llAlarm).performClick();
        idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the fourth entry of the reminder dialog; the assertion below expects it to trigger
        // 3,600,000 ms (one hour) after the memo's create time.
        items.performItemClick(null, 3, 3);
        creat.findViewById(R.id.btSave).performClick();
        waitFor(creat::isFinishing);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // With one reminder set, the next scheduled alarm is that memo's.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        MemoModel memo = memos().get(0);
        assertEquals(memo.getCreateTime() + 3600000L, alarm.triggerAtTime);
        // the alarm goes off: the host delivers it to the manifest's MemoReceiver
        alarms.fireAlarm(alarm);
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is expected under notification id 106.
        assertNotNull(shadowOf(nm).getNotification(106));
        // the reminder's text, not its title again, is what the collapsed notification shows
        assertEquals(app.getString(R.string.notification_memo_text1, "Anna"), shadowOf(nm).getNotification(106).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ContentListFather list = Robolectric.buildActivity(ContentListFather.class,
                ContentListFather.createIntent(app, MemoListFragment.class)).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getChildCount() >= 1);
        // Deleting removes the memo; memoCount polls the repository until it reports none, and
        // idle() then lets any cancellation posted to the main looper run before the alarm check.
        rv.getChildAt(0).findViewById(R.id.tvDelete).performClick();
        waitFor(() -> memoCount() == 0);
        idle();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    // a hospital visit with a photo from the picker, and its view: the photo is saved with the
    // visit, shown when the memo is viewed, and a tap opens it
    @Test
    public void hospitalVisitWithPhotoIsViewed() throws Exception {
        // Granted up front so tapping the photo slot goes straight to the picker and no permission
        // request comes first.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES);
        ContentMemoCreatFather creat = Robolectric.buildActivity(ContentMemoCreatFather.class).setup().get();
        creat.findViewById(R.id.tv2).performClick();
        idle();
        ((EditText) visible(creat, R.id.etDoctor)).setText("Dr. Chen");
        firstChip(creat).performClick();
        RecyclerView photos = (RecyclerView) visible(creat, R.id.rv);
        waitFor(() -> photos.getChildCount() >= 1);
        // The first cell of the photo list is the add slot, whose tap is expected to start
        // PickerActivity.
        photos.getChildAt(0).performClick();
        Intent pick = shadowOf(creat).getNextStartedActivity();
        assertEquals(picker.PickerActivity.class.getName(), pick.getComponent().getClassName());
        Uri image = Uri.parse("content://media/external/images/media/7");
        java.util.ArrayList<Uri> chosen = new java.util.ArrayList<>();
        chosen.add(image);
        // Feeds the picker's answer back as if it returned RESULT_OK, with the chosen Uris as an
        // ArrayList under "picker.images".
        shadowOf(creat).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("picker.images", chosen));
        idle();
        creat.findViewById(R.id.btSave).performClick();
        waitFor(creat::isFinishing);
        MemoModel memo = memos().get(0);
        // With one photo, the stored images text equals that single Uri's string.
        assertEquals(image.toString(), memo.getMemoHospitalModel().getImages());

        ContentMemoView view = Robolectric.buildActivity(ContentMemoView.class, ContentMemoView.createIntent(app, memo)).setup().get();
        assertEquals(app.getString(R.string.memo_view_doctor, "Dr. Chen"), ((android.widget.TextView) view.findViewById(R.id.tvDoctor)).getText().toString());
        RecyclerView rv = view.findViewById(R.id.rv);
        waitFor(() -> rv.getChildCount() >= 1);
        rv.getChildAt(0).performClick();
        Intent photo = shadowOf(view).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        // The photo screen gets the same Uri under the "uri" extra.
        assertEquals(image, photo.getParcelableExtra("uri"));
    }

    // ---- helpers ----

    /** The first symptom chip of the shown tab. */
    private static View firstChip(ContentMemoCreatFather creat) {
        // Returns null if the chip group has no children, and the caller's performClick then
        // throws.
        return ((android.view.ViewGroup) visible(creat, R.id.fbl)).getChildAt(0);
    }

    /** The view with this id in the tab that is shown (hidden tabs keep theirs). */
    private static View visible(ContentMemoCreatFather creat, int id) {
        // Goes through the activity's fragments in order and returns the view from the first shown
        // fragment that has this id; if none matches, the test fails with the id in the message.
        for (Fragment f : creat.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no view " + id);
    }

    /**
     * Wraps memos() for use in a BooleanSupplier, which can't throw the checked
     * InterruptedException.
     */
    private int memoCount() {
        try {
            return memos().size();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private List<MemoModel> memos() throws InterruptedException {
        // The latch is released on both success and error; on error the reference stays null, so
        // memos() returns null and callers fail on it.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<List<MemoModel>> list = new AtomicReference<>();
        // Asks for page 1 with 20 items, so at most 20 memos are ever seen; the tests each save
        // only one.
        DataRepository.getInstance(app).getMemoList(null, account, 1, 20, new ListCallback<MemoModel>() {
            @Override public void onSuccess(List<MemoModel> result) { list.set(result); done.countDown(); }
            @Override public void onError(NetworkError e) { done.countDown(); }
        });
        // Fails the test if the repository answers neither way within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return list.get();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second wall-clock deadline; the condition is checked before any wait, so a condition
        // that is already true returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeps 20 ms so work on other threads can progress, then runs main-looper tasks due
            // within the next 100 ms, so posted callbacks reach the condition.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
