/*
 * Submits feedback from FeedbackActivity while a phone account is signed in through
 * screens.signedIn, then checks what screens.cloud received. The empty-field checks show their
 * toast at once, so it is read without waiting; only the send is awaited, by polling until the
 * screen finishes. The feedback text is checked first and the contact second, and nothing reaches
 * the cloud until both are filled.
 */
package com.brirotro.zalnolia.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.brirotro.zalnolia.R;
import com.google.gson.JsonObject;

import com.brirotro.zalnolia.app.login.AccountScreens;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Feedback from the Me tab or Help, checked for empty fields and sent to the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private final AccountScreens screens = new AccountScreens();

    @Before
    public void setUp() throws Exception {
        screens.start();
        screens.signedIn("13900000013");
    }

    @After
    public void tearDown() {
        screens.stop();
    }

    @Test
    public void emptyFieldsAreRefusedThenTheFeedbackIsSent() throws Exception {
        Activity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(R.id.btnSubmit).performClick();
        // With both fields empty, the missing feedback text is the one reported.
        assertEquals(activity.getString(R.string.me_text_no_feedback), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.etFeedback)).setText("The chart does not scroll");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(activity.getString(R.string.me_text_no_contract), ShadowToast.getTextOfLatestToast());
        // Refused submits sent nothing to the cloud.
        assertTrue(screens.cloud.getFeedback().isEmpty());

        ((EditText) activity.findViewById(R.id.etContract)).setText("me@example.org");
        // This choice is sent as feedbackTypeId 2.
        activity.findViewById(R.id.rbSuggest).performClick();
        activity.findViewById(R.id.btnSubmit).performClick();
        AccountScreens.waitFor("the screen to close", activity::isFinishing);

        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        List<JsonObject> sent = screens.cloud.getFeedback();
        assertEquals(1, sent.size());
        assertEquals(2, sent.get(0).get("feedbackTypeId").getAsInt());
        assertEquals("The chart does not scroll", sent.get(0).get("contentText").getAsString());
        assertEquals("me@example.org", sent.get(0).get("contact").getAsString());
        // The test never sets extras; it is filled by the screen, and only that it is non-empty is
        // checked.
        assertFalse(sent.get(0).get("extras").getAsString().isEmpty());
    }
}
