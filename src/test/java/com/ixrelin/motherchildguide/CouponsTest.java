/*
 * Drives the coupons page of MainActivity's Home tab against the local backend replacement. The
 * tests cover listing in Arabic with dates and a saved image, an empty server list, dropping an
 * expired coupon, opening one coupon, and showing stored lists offline. Each test builds
 * MainActivity, finds the coupons page (tab 1) and idles the looper until the fetched rows are
 * bound.
 */
package com.ixrelin.motherchildguide;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixrelin.motherchildguide.Activities.MainActivity;
import com.ixrelin.motherchildguide.Activities.ViewCouponActivity;
import com.ixrelin.motherchildguide.Adapters.CouponsAdapter.CouponHolder;
import com.ixrelin.motherchildguide.Adapters.MagazinesAdapter.MagazinesHolder;
import com.ixrelin.motherchildguide.Models.Coupon;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CouponsTest extends AppTestCase {

    /**
     * A coupon whose expiration date has already passed, in the server's JSON shape, with id 10 so
     * the test can look for it after reading.
     */
    private static final String EXPIRED = "{\"id\":\"10\",\"name_en\":\"Old\",\"name_ar\":\"قديم\",\"description_en\":\"d\",\"description_ar\":\"d\","
            + "\"image_path\":\"http://app-host.example/app/files/coupon1.png\",\"publish_date\":\"2020-01-01\",\"expiration_date\":\"2020-02-01\"}";

    /**
     * tab selects the Home page: 0 is magazines, 1 is coupons.
     */
    private static RecyclerView list(MainActivity activity, int tab) {
        return (RecyclerView) page(activity, tab).findViewById(R.id.list);
    }

    private static RecyclerView launchCoupons(int count) throws Exception {
        RecyclerView list = list(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);
        // Waiting for a holder at position 0 as well as the count ensures the rows have been laid
        // out, not just counted.
        idleUntil(() -> list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void couponsAreFetchedStoredAndListedInArabicWithTheirImagesAndDates() throws Exception {
        chooseLanguage("ar");
        RecyclerView list = launchCoupons(2);

        CouponHolder row = (CouponHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("غداء عائلي", row.name.getText().toString());
        assertEquals("حلوى مجانية مع كل غداء عائلي", row.description.getText().toString());
        // Shown dates use dd/MM/yyyy after the localised prefix, while the stored dates are
        // yyyy-MM-dd text.
        assertEquals("نُشر في 01/12/2026", row.publication_date.getText().toString());
        assertEquals("صالح حتى 30/06/2037", row.exp_date.getText().toString());
        assertEquals(2, MyApplication.getInstance().getDatabaseAdapter().getAllCoupons().size());
        // The image is saved under the app's external pictures folder as coupons/<id>.png and is
        // written after the list shows, so the test polls for the file.
        File image = new File(list.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "coupons/12.png");
        idleUntil(image::isFile);
    }

    @Test
    public void noCouponsFromTheServerShowsTheEmptyText() throws Exception {
        // An empty JSON array from the server must leave the list empty and show TVempty instead.
        writeData("coupons.json", "[]");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View empty = page(activity, 1).findViewById(R.id.TVempty);

        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("There are no coupons right now", ((TextView) empty).getText().toString());
    }

    @Test
    public void expiredCouponIsDroppedWhenRead() throws Exception {
        // Puts EXPIRED in front of the stub's coupons: the stub file is trimmed and its opening
        // bracket dropped, then a new opening bracket and EXPIRED are prefixed, so the server
        // returns one extra coupon while the list must still settle at two.
        writeData("coupons.json", "[" + EXPIRED + "," + new String(java.nio.file.Files.readAllBytes(
                new File("stubs/server/data/coupons.json").toPath()), "UTF-8").trim().substring(1));
        launchCoupons(2);

        // Every stored coupon is checked, not only the shown rows, because reading the database is
        // what drops the expired entry.
        for (Coupon coupon : MyApplication.getInstance().getDatabaseAdapter().getAllCoupons()) {
            assertTrue(coupon.getId() != 10);
        }
    }

    @Test
    public void tappedCouponShowsWhole() throws Exception {
        RecyclerView list = launchCoupons(2);
        // Position 1 is the second coupon; the tap should start ViewCouponActivity, which
        // startNext then builds from the recorded intent.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        ViewCouponActivity coupon = startNext(ViewCouponActivity.class).get();
        assertEquals("Baby care set", coupon.getSupportActionBar().getTitle());
        View root = coupon.getWindow().getDecorView();
        assertEquals("20% off a baby care set", text(root, R.id.TVdescription));
        assertEquals("Published on 01/11/2026", text(root, R.id.TVpublicationDate));
        assertEquals("Valid until 31/12/2036", text(root, R.id.TVexpDate));
    }

    @Test
    public void storedListsShowAgainAfterARestartWithoutTheServer() throws Exception {
        launchCoupons(2);
        // Waits for the three magazines too, so that both lists are stored before the server goes
        // away.
        idleUntil(() -> MyApplication.getInstance().getMagazines().size() == 3);
        server.stop(0);

        // Calls the application's onCreate again, as a fresh app start would, while the server is
        // stopped, so both lists can only come from the database.
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView magazines = list(activity, 0);
        RecyclerView coupons = list(activity, 1);
        idleUntil(() -> magazines.findViewHolderForAdapterPosition(0) != null && coupons.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Summer issue", ((MagazinesHolder) magazines.findViewHolderForAdapterPosition(0)).name.getText().toString());
        assertEquals("Family lunch", ((CouponHolder) coupons.findViewHolderForAdapterPosition(0)).name.getText().toString());
        assertEquals(2, coupons.getAdapter().getItemCount());
    }
}
