/*
 * Follows the first-run path: ChooseLanguageActivity stores the picked language and locale, then
 * starts AboutActivity, whose layout direction and button text follow that language. Once a
 * language is saved, a new picker goes straight to MainActivity unless FORCE_SHOW is set.
 * AboutActivity's start button opens EnterEmailActivity until HAS_DATA is stored, then
 * MainActivity, and finishes itself.
 */
package com.ixrelin.motherchildguide;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.ixrelin.motherchildguide.Activities.AboutActivity;
import com.ixrelin.motherchildguide.Activities.ChooseLanguageActivity;
import com.ixrelin.motherchildguide.Activities.EnterEmailActivity;
import com.ixrelin.motherchildguide.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LanguageAndAboutTest extends AppTestCase {

    @Test
    public void firstLaunchPicksArabicAboutIsRightToLeftAndLaterLaunchesPassToMain() {
        ChooseLanguageActivity picker = Robolectric.buildActivity(ChooseLanguageActivity.class).setup().get();
        picker.findViewById(R.id.arabicButton).performClick();

        // The pick must be stored both in preferences and as the application locale.
        assertEquals("ar", prefs().getString("language", null));
        assertEquals("ar", MyApplication.getInstance().getLocale().getLanguage());
        AboutActivity about = startNext(AboutActivity.class).get();
        // Arabic must lay the About window out right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, about.getWindow().getDecorView().getLayoutDirection());
        assertEquals("ابدأ", ((Button) about.findViewById(R.id.startButton)).getText().toString());

        // With a language already saved, building the picker again starts MainActivity instead of
        // offering a choice.
        Robolectric.buildActivity(ChooseLanguageActivity.class).setup();
        nextStartedActivity(MainActivity.class);
    }

    @Test
    public void forceShowOffersThePickerAgainAndEnglishIsLeftToRight() {
        Robolectric.buildActivity(ChooseLanguageActivity.class).setup().get().findViewById(R.id.arabicButton).performClick();
        nextStartedActivity(AboutActivity.class);

        // FORCE_SHOW makes the picker show its buttons even though a language is saved, so the
        // choice can be changed.
        Intent again = new Intent(RuntimeEnvironment.getApplication(), ChooseLanguageActivity.class)
                .putExtra(ChooseLanguageActivity.FORCE_SHOW, true);
        Robolectric.buildActivity(ChooseLanguageActivity.class, again).setup().get().findViewById(R.id.englishButton).performClick();

        AboutActivity about = startNext(AboutActivity.class).get();
        assertEquals("en", prefs().getString("language", null));
        assertEquals(View.LAYOUT_DIRECTION_LTR, about.getWindow().getDecorView().getLayoutDirection());
        // Choosing English overwrites the saved Arabic and switches both the direction and the
        // strings back.
        assertEquals("Start", ((Button) about.findViewById(R.id.startButton)).getText().toString());
    }

    @Test
    public void aboutStartOpensEmailRegistrationUntilHasDataThenMain() {
        Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.startButton).performClick();
        nextStartedActivity(EnterEmailActivity.class);

        // With HAS_DATA true, the same button skips registration.
        prefs().edit().putBoolean(AboutActivity.HAS_DATA, true).commit();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.startButton).performClick();
        nextStartedActivity(MainActivity.class);
        // About finishes after starting MainActivity.
        assertTrue(about.isFinishing());
    }
}
