/*
 * Checks push handling by feeding MyGcmListenerService an intent shaped like a push message and
 * waiting for it to stop itself. It checks that magazine and coupon messages are stored first in
 * memory and in the database, and are notified under their own id. A missing image falls back to a
 * text notification, a repeated id is notified but not added again, and an unknown type is
 * ignored. A last test checks that the first MainActivity start sends the push token to the server
 * once and records that it did, and that the next start starts no registration service.
 */
package com.ixrelin.motherchildguide;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.ixrelin.motherchildguide.Activities.MainActivity;
import com.ixrelin.motherchildguide.Services.MyGcmListenerService;
import com.ixrelin.motherchildguide.Services.RegistrationIntentService;
import com.ixrelin.motherchildguide.Utilities.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    /**
     * Base URL of the backend's file folder; image names under it either exist there or, like
     * missing.png, do not.
     */
    private static final String FILES = "http://app-host.example/app/files/";

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    /** Delivers a push message as the push service would and waits until the listener is done. */
    private static void deliver(String type, long id, String image) throws Exception {
        // Every field the listener might read is sent as a string extra, including the id,
        // together with the expected sender in "from".
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MyGcmListenerService.class)
                .putExtra("from", Constants.SENDER_ID).putExtra("notification_type", type).putExtra("id", String.valueOf(id))
                .putExtra("name_en", "Push " + id).putExtra("name_ar", "رسالة " + id)
                .putExtra("description_en", "Described " + id).putExtra("description_ar", "وصف " + id)
                .putExtra("cover_path", FILES + image).putExtra("image_path", FILES + image).putExtra("pdf_path", FILES + "issue1.pdf")
                .putExtra("publish_date", "2026-12-18").putExtra("expiration_date", "2036-01-01");
        // GcmListenerService handles the message on its own thread and then calls stopSelf with
        // this start id.
        MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1).get();
        // Waiting for the self-stop ensures that storing and notifying have finished before the
        // test asserts.
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void magazineMessageIsStoredListedFirstAndNotifiedWithItsCover() throws Exception {
        deliver("magazine", 7, "cover1.png");

        assertEquals(7, MyApplication.getInstance().getMagazines().get(0).getId());
        assertEquals(7, MyApplication.getInstance().getDatabaseAdapter().getAllMagazines().get(0).getId());
        // The notification id equals the message id.
        Notification notification = notifications().getNotification(7);
        assertEquals("A new magazine is out", notification.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("Push 7", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void couponMessageWithoutItsPictureIsNotifiedAsText() throws Exception {
        deliver("coupon", 8, "missing.png");

        assertEquals(8, MyApplication.getInstance().getCoupons().get(0).getId());
        assertEquals(8, MyApplication.getInstance().getDatabaseAdapter().getAllCoupons().get(0).getId());
        Notification notification = notifications().getNotification(8);
        assertEquals("Push 8", notification.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("Described 8", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The coupon image cannot be fetched, so no big picture is attached and the description is
        // shown as big text.
        assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void repeatedIdStillNotifiesButLeavesTheListAndUnknownTypesDoNothing() throws Exception {
        deliver("coupon", 8, "coupon1.png");
        // Clearing the notifications first means the count after the second delivery covers only
        // that delivery.
        manager().cancelAll();
        deliver("coupon", 8, "coupon1.png");
        assertEquals(1, notifications().size());
        assertEquals(1, MyApplication.getInstance().getCoupons().size());

        manager().cancelAll();
        deliver("survey", 9, "coupon1.png");
        // An unknown type neither notifies nor stores anything.
        assertEquals(0, notifications().size());
        assertEquals(1, MyApplication.getInstance().getCoupons().size());
    }

    @Test
    public void firstMainStartRegistersTheTokenOnceWithTheServer() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        runNextService(RegistrationIntentService.class);

        idleUntil(() -> prefs().getBoolean(Constants.SENT_TOKEN_TO_SERVER, false));
        // InstanceID keeps the token in preferences per sender and scope, so this call returns the
        // token the service sent.
        String token = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken(Constants.SENDER_ID, "GCM", null);
        // The server must have received exactly one registration carrying that token.
        assertEquals("{token=" + token + "}\n", registered());

        // After clearing, a second start must not start the registration service again, since the
        // token is already marked as sent.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
