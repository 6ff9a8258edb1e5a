/*
 * Checks the About screen's version text, its update prompt and its privacy link while a phone
 * account is signed in through screens.signedIn. The backend's version is set to 2 before the
 * activity is created. So with no further action a dialog appears offering the newer build, and
 * its positive button opens the download address with ACTION_VIEW.
 */
package com.brirotro.zalnolia.app.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.WebActivity;

import com.brirotro.zalnolia.app.login.AccountScreens;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** About: the installed version, the site and agreement links, and the update check against the cloud. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final AccountScreens screens = new AccountScreens();

    @Before
    public void setUp() throws Exception {
        screens.start();
        screens.signedIn("13900000014");
    }

    @After
    public void tearDown() {
        screens.stop();
    }

    @Test
    public void newerCloudVersionOffersItsDownloadLink() throws Exception {
        // The download address is built on the backend's base URL, and the same string must come
        // back as the view intent's data.
        String download = screens.cloud.getBaseUrl() + "download/app-2.apk";
        screens.cloud.setVersion(2, "2.0", download);
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());

        // The dialog appears only after the version answer arrives, so the test polls for it.
        AccountScreens.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's handling run before the started intent is read.
        AccountScreens.idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(download), view.getData());

        activity.findViewById(R.id.tvProtol2).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://www.vendor.example/cn/privacy", privacy.getStringExtra("url"));
    }
}
