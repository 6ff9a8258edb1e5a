package member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.login.AccountScreens;
import com.brirotro.zalnolia.app.member.MemberAddActivity;
import com.brirotro.zalnolia.model.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.session.AccountSession;
import app.session.ProfileManager;

/** Members: add one from the add screen, then list and delete it on the member tab. */
@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {
    private final AccountScreens screens = new AccountScreens();

    @Before
    public void setUp() throws Exception {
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
        return ProfileManager.getInstance(screens.app).getProfilesLiveData().getValue();
    }

    @Test
    public void addMemberNeedsANameThenBecomesCurrent() {
        MemberAddActivity add = Robolectric.buildActivity(MemberAddActivity.class).setup().get();
        add.findViewById(R.id.btOk).performClick();
        AccountScreens.waitForToast(add.getString(R.string.member_text_input_nickname));

        ((EditText) add.findViewById(R.id.etNickname)).setText("Anna");
        add.findViewById(R.id.rbAge2).performClick();
        add.findViewById(R.id.btOk).performClick();
        AccountScreens.waitFor("the member saved", () -> profiles(screens) != null
                && profiles(screens).stream().anyMatch(p -> "Anna".equals(p.getProfileName())));
        Profile anna = profiles(screens).stream().filter(p -> "Anna".equals(p.getProfileName())).findFirst().get();
        assertTrue(anna.getProfileId() != null);
        assertEquals(Integer.valueOf(1001), anna.getAgeRange());
        AccountScreens.waitFor("Anna selected", () -> {
            Profile current = AccountSession.getInstance(screens.app).getProfileLiveData().getValue();
            return current != null && "Anna".equals(current.getProfileName());
        });
        AccountScreens.waitFor("the add screen closed", add::isFinishing);
    }

    @Test
    public void memberTabListsAndDeletesAMember() {
        MemberAddActivity add = Robolectric.buildActivity(MemberAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.etNickname)).setText("Ben");
        add.findViewById(R.id.btOk).performClick();
        AccountScreens.waitFor("Ben saved", () -> profiles(screens) != null && profiles(screens).size() == 1);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MemberListFragment tab = new MemberListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = host.findViewById(R.id.srvMembers);
        AccountScreens.waitFor("the member row", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        tab.onItemClick(host.findViewById(R.id.llDelete) != null ? host.findViewById(R.id.llDelete) : list, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnConfirm).performClick();
        AccountScreens.waitFor("the member deleted", () -> profiles(screens).isEmpty() && list.getAdapter().getItemCount() == 0);
    }
}
