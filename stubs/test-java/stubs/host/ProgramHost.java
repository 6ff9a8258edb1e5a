package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirotro.zalnolia.app.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.PrintStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import com.brirotro.zalnolia.app.login.AccountScreens;

import app.session.AccountSession;

/**
 * Stands in for Android as the program's host: starts the cloud stand-in, points the app at it,
 * lets Robolectric create the Application and launch the MAIN/LAUNCHER intent, follows the screens
 * the program opens, and prints where it arrives and what that screen shows. Run it with
 * {@code mvn -o -q test -Dtest=ProgramHost} (add {@code -Dhost.account=PHONE:PASSWORD} to start
 * with a stored, signed-in account, {@code -Dhost.launched=true} to skip the first launch).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramHost {

    @Test
    public void run() throws Exception {
        // the cloud stand-in on a free loopback port, with the app's API setting pointed at it
        AccountScreens cloud = new AccountScreens();
        cloud.start();
        Application app = cloud.app;
        String account = System.getProperty("host.account", "");
        if (Boolean.getBoolean("host.launched") || !account.isEmpty()) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstEnter", false).apply();
        }
        if (!account.isEmpty()) {
            String[] phoneAndPassword = account.split(":");
            cloud.register(phoneAndPassword[0], phoneAndPassword[1]);
            AccountSession.getInstance(app).onSignIn(cloud.signIn(phoneAndPassword[0], phoneAndPassword[1]).get());
            AccountScreens.drainDisk();
        }
        // the patch's transmission service, created and bound as a phone with Bluetooth on does
        TransmissionProcess transmission = new TransmissionProcess(app);
        Activity screen = Robolectric.buildActivity(SplashActivity.class, SplashActivity.createLauncherIntent(app)).setup().get();
        for (int step = 0; step < 3; step++) {
            Intent next = waitForNext(screen);
            if (next == null) {
                break;
            }
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
        PrintStream out = System.out;
        out.println("screen: " + screen.getClass().getName());
        out.println("shows: " + texts(screen.getWindow().getDecorView()));
        transmission.destroy();
        cloud.stop();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Lets the looper and the network run for up to 5 s, until the screen starts another one. */
    private static Intent waitForNext(Activity screen) throws InterruptedException {
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 500; i++) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(texts(group.getChildAt(i)));
            }
        }
        return found;
    }
}
