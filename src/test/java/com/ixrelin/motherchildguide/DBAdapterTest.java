/*
 * Checks DBAdapter directly: the order of magazines with duplicate ids and a field update, and how
 * reading coupons deletes expired ones together with their local images. Rows come from two
 * helpers that vary only the id, the dates and the local image path.
 */
package com.ixrelin.motherchildguide;

import com.ixrelin.motherchildguide.Data.DBAdapter;
import com.ixrelin.motherchildguide.Models.Coupon;
import com.ixrelin.motherchildguide.Models.Magazine;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DBAdapterTest extends AppTestCase {

    private static Magazine magazine(long id, String date) {
        return new Magazine(id, "en" + id, "ar" + id, "pdf", null, "cover", null, date);
    }

    private static Coupon coupon(long id, String imageLocal, String expires) {
        // The publish date is built from the id, so ids must be single digits: id 1 gives
        // 2026-01-01.
        return new Coupon(id, "en", "ar", "d", "d", "image", imageLocal, expires, "2026-01-0" + id);
    }

    @Test
    public void magazinesComeNewestFirstWithHigherIdsFirstOnTiesAndDuplicateIdsAreSkipped() {
        DBAdapter db = MyApplication.getInstance().getDatabaseAdapter();
        // The second magazine 2 (2027) repeats an id and is skipped, so magazine 2 keeps
        // 2026-05-01, as the later assertion checks.
        db.insertMagazines(new ArrayList<>(Arrays.asList(magazine(1, "2026-01-01"), magazine(2, "2026-05-01"),
                magazine(3, "2026-01-01"), magazine(2, "2027-01-01"))));
        // Inserting an existing id returns false rather than replacing the row.
        assertFalse(db.insertMagazine(magazine(3, "2028-01-01")));
        assertTrue(db.insertMagazine(magazine(4, "2025-12-31")));
        db.updateFieldForMagazine(4, "pdf_path_local", "/downloads/4.pdf");

        List<Long> ids = new ArrayList<>();
        for (Magazine m : db.getAllMagazines()) {
            ids.add(m.getId());
        }
        // 2 is newest (2026-05-01); 3 and 1 share 2026-01-01 and the higher id comes first; 4
        // (2025-12-31) is last.
        assertEquals(Arrays.asList(2L, 3L, 1L, 4L), ids);
        assertEquals("2026-05-01", db.getAllMagazines().get(0).getPublish_date());
        assertEquals("/downloads/4.pdf", db.getAllMagazines().get(3).getPdf_path_local());
    }

    @Test
    public void expiredCouponsAreDeletedWithTheirImagesWhenRead() throws Exception {
        DBAdapter db = MyApplication.getInstance().getDatabaseAdapter();
        File image = tmp.newFile("1.png");
        // Coupon 1 has expired and owns a real file; of the two id-2 rows only the first, valid
        // until 2999, is kept.
        db.insertCoupons(new ArrayList<>(Arrays.asList(coupon(1, image.getPath(), "2020-01-01"),
                coupon(2, null, "2999-01-01"), coupon(2, null, "2020-01-01"))));
        assertFalse(db.insertCoupon(coupon(2, null, "2020-01-01")));

        // Reading deletes coupon 1 and its image file, leaving only coupon 2.
        assertEquals(1, db.getAllCoupons().size());
        assertEquals(2, db.getAllCoupons().get(0).getId());
        assertFalse(image.exists());
    }
}
