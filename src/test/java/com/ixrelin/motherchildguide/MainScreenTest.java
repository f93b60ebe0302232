/*
 * Runs MainActivity under Robolectric to check its navigation drawer, how it restores after
 * recreation, a language change made elsewhere, the two home tabs with refresh, and the social
 * links list. Helpers find the fragment in the content container, click a drawer row, and gather
 * the visible text of a view tree. Activities that the drawer starts are checked through the
 * inherited nextStartedActivity, and language and server data are set through inherited helpers.
 */
package com.ixrelin.motherchildguide;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.motherchildguide.Activities.AboutActivity;
import com.ixrelin.motherchildguide.Activities.ChooseLanguageActivity;
import com.ixrelin.motherchildguide.Activities.MainActivity;
import com.ixrelin.motherchildguide.Fragments.FindUsFragment;
import com.ixrelin.motherchildguide.Fragments.HomeFragment;
import com.ixrelin.motherchildguide.Fragments.SocialLinksFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestCase {

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The drawer fragment's root view is the ListView itself. Idling the main looper lets the
     * fragment transaction or startActivity triggered by the click take effect.
     */
    private static void pick(MainActivity activity, int position) {
        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Walks the tree depth first and parent before children, collecting the text of every TextView
     * that is shown, so the result follows on-screen tree order. A view that is not a ViewGroup
     * simply ends the loop.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown()) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    @Test
    public void drawerOpensEachDestinationAndOffersNothingAtFour() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(content(activity) instanceof HomeFragment);
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getLogo());
        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // The drawer has six entries, and entry 4 cannot be selected.
        assertFalse(drawer.getAdapter().isEnabled(4));
        assertEquals(6, drawer.getAdapter().getCount());

        pick(activity, 1);
        assertTrue(content(activity) instanceof SocialLinksFragment);
        pick(activity, 5);
        assertTrue(content(activity) instanceof FindUsFragment);
        assertTrue(texts(content(activity).getView(), new ArrayList<>()).get(0).contains("info@motherchildguide.example"));
        // Entries 3 (about) and 2 (language) start activities; the language screen is forced to
        // show even if a language is already set. Neither entry replaces the current content, so
        // FindUsFragment stays.
        pick(activity, 3);
        nextStartedActivity(AboutActivity.class);
        pick(activity, 2);
        assertTrue(nextStartedActivity(ChooseLanguageActivity.class).getBooleanExtra(ChooseLanguageActivity.FORCE_SHOW, false));
        assertTrue(content(activity) instanceof FindUsFragment);
    }

    @Test
    public void recreationReplaysTheLastChoiceAsRestore() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        pick(controller.get(), 1);
        pick(controller.get(), 2);
        nextStartedActivity(ChooseLanguageActivity.class);

        // Entry 2 only started an activity, so after recreation the content is still social links,
        // and no new language screen is started.
        controller.recreate();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(content(controller.get()) instanceof SocialLinksFragment);
    }

    @Test
    public void languageChangedElsewhereRelaunchesOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A plain pause and resume starts nothing; only after the language is changed does resume
        // start a new MainActivity.
        controller.pause().resume();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        chooseLanguage("ar");
        controller.pause().resume();
        nextStartedActivity(MainActivity.class);
        MainActivity arabic = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With Arabic chosen, the new activity lays out right to left and shows the tab titles in
        // Arabic.
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        assertTrue(texts(arabic.getWindow().getDecorView(), new ArrayList<>()).containsAll(java.util.Arrays.asList("المجلات", "القسائم")));
    }

    @Test
    public void homeShowsBothTabsAndRefreshReloadsTheVisibleOne() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> shown = texts(activity.findViewById(R.id.homeTabs), new ArrayList<>());
        // Only the two tab titles are visible inside homeTabs, in this order.
        assertEquals(java.util.Arrays.asList("Magazines", "Coupons"), shown);
        idleUntil(() -> MyApplication.getInstance().getMagazines().size() == 3);

        // The backend now serves a single magazine, so a refresh of the visible magazines tab must
        // shrink the in-memory list from 3 to 1.
        writeData("magazines.json", "[{\"id\":\"9\",\"name_en\":\"Autumn issue\",\"name_ar\":\"x\",\"publish_date\":\"2026-10-01\","
                + "\"pdf_path\":\"http://app-host.example/app/files/issue1.pdf\",\"cover_path\":\"http://app-host.example/app/files/cover1.png\"}]");
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        idleUntil(() -> MyApplication.getInstance().getMagazines().size() == 1);
        assertEquals("Autumn issue", MyApplication.getInstance().getMagazines().get(0).getName_en());
    }

    @Test
    public void socialLinkOpensThroughAChooserOrToastsWithoutABrowser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(activity, 1);
        ListView links = activity.findViewById(R.id.linksList);
        assertEquals("Facebook", texts(links.getChildAt(0), new ArrayList<>()).get(0));

        // Position 1 is the Twitter link. With nothing able to view it the app only toasts, and
        // only after a ResolveInfo matching that exact view intent is registered does the same
        // click start a chooser.
        links.performItemClick(links.getChildAt(1), 1, 1);
        assertEquals("No browser is installed", ShadowToast.getTextOfLatestToast());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/")), browser);
        links.performItemClick(links.getChildAt(1), 1, 1);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://twitter.com/", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }
}
