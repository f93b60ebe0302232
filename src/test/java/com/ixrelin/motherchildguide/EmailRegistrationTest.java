/*
 * Exercises EnterEmailActivity: a valid address is posted with the location and leads to
 * MainActivity, blank or malformed addresses show a snackbar error and post nothing, and an
 * unreachable server shows the network error. Results are read from the backend's registered.txt,
 * the HAS_DATA preference and the recorded started activities.
 */
package com.ixrelin.motherchildguide;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelin.motherchildguide.Activities.AboutActivity;
import com.ixrelin.motherchildguide.Activities.EnterEmailActivity;
import com.ixrelin.motherchildguide.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EmailRegistrationTest extends AppTestCase {

    /**
     * Each call builds a new activity, so repeated submissions in one test do not share state.
     */
    private EnterEmailActivity submit(String email) {
        EnterEmailActivity activity = Robolectric.buildActivity(EnterEmailActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_text)).setText(email);
        activity.findViewById(R.id.doneButton).performClick();
        return activity;
    }

    private static String snackbar(Activity activity) throws Exception {
        // The snackbar enters the view tree through the looper, so the test idles until its text
        // view exists.
        idleUntil(() -> activity.findViewById(R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void validEmailIsPostedWithTheLocationAndOpensMain() throws Exception {
        EnterEmailActivity activity = submit("mother@mail.example");

        // HAS_DATA is awaited first because it is stored only after the post succeeds, which also
        // means registered.txt has been written.
        idleUntil(() -> prefs().getBoolean(AboutActivity.HAS_DATA, false));
        assertTrue(registered().contains("email=mother@mail.example") && registered().contains("location=Abu Dhabi"));
        nextStartedActivity(MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyOrMalformedEmailShowsTheErrorAndPostsNothing() throws Exception {
        // A whitespace-only address and one with no dot after the @ must both fail validation
        // before anything is sent.
        for (String email : new String[]{"  ", "mother@mail"}) {
            assertEquals("Please enter a valid email address", snackbar(submit(email)));
        }
        // registered() returns empty text when the backend never wrote its file.
        assertEquals("", registered());
        assertFalse(prefs().getBoolean(AboutActivity.HAS_DATA, false));
    }

    @Test
    public void unreachableServerShowsTheNetworkError() throws Exception {
        // Stopping the server first makes the post fail at the connection, so the error path runs.
        server.stop(0);
        EnterEmailActivity activity = submit("mother@mail.example");

        assertEquals("The server could not be reached. Please check your connection.", snackbar(activity));
        assertFalse(prefs().getBoolean(AboutActivity.HAS_DATA, false));
        // No activity may start when the post fails.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
