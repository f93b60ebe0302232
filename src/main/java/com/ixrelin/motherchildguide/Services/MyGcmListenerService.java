/*
 * Handles incoming push messages that announce a new magazine or coupon. The payload fields are
 * parsed into a model and inserted into the database; if the insert succeeds, the model is placed
 * at the front of the app's shared list. A system notification is shown either way. Each
 * notification tries to fetch the remote image synchronously through Picasso with a resizing
 * transform given a local file path, records that path in the database when a bitmap arrives, and
 * otherwise falls back to a text-only layout. Tapping a notification starts MainActivity in a
 * fresh task.
 */
package com.ixrelin.motherchildguide.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.squareup.picasso.Picasso;
import com.ixrelin.motherchildguide.Activities.MainActivity;
import com.ixrelin.motherchildguide.Data.DBContract;
import com.ixrelin.motherchildguide.Models.Coupon;
import com.ixrelin.motherchildguide.Models.Magazine;
import com.ixrelin.motherchildguide.MyApplication;
import com.ixrelin.motherchildguide.R;
import com.ixrelin.motherchildguide.Utilities.Constants;
import com.ixrelin.motherchildguide.Utilities.SaveImageTransform;

import java.io.File;

public class MyGcmListenerService extends GcmListenerService
{
    @Override
    public void onMessageReceived(String from, Bundle data)
    {
    	// Selects the branch by notification_type; any value other than magazine or coupon is
    	// dropped without effect.
    	String type = data.getString("notification_type");
    	
    	if(type.equals("magazine"))
    	{
    		// The id arrives as a string and is parsed here, so a non-numeric value throws
    		// NumberFormatException and no record or notification results.
    		long id = Long.parseLong(data.getString("id"));
            String name_en = data.getString("name_en");
            String name_ar= data.getString("name_ar");
            // Spaces in URLs are replaced with %20 before storing, so the saved paths are already
            // escaped.
            String cover_path = data.getString("cover_path").replace(" ", "%20");
            String pdf_path = data.getString("pdf_path").replace(" ", "%20");
            String publish_date = data.getString("publish_date");

            Magazine magazine = new Magazine(id, name_en, name_ar, pdf_path, null, cover_path, null, publish_date);

            // When insertMagazine returns false the list is left unchanged, but the notification
            // below is still sent.
            if (MyApplication.getInstance().getDatabaseAdapter().insertMagazine(magazine))
                MyApplication.getInstance().getMagazines().add(0, magazine);
        
            sendNotification(magazine);
    	}
    	else if(type.equals("coupon"))
    	{
    		long id = Long.parseLong(data.getString("id"));
            String name_en = data.getString("name_en");
            String name_ar= data.getString("name_ar");
            String desc_en = data.getString("description_en");
            String desc_ar = data.getString("description_ar");
            String img_path = data.getString("image_path").replace(" ", "%20");
            String publish_date = data.getString("publish_date");
            String exp_date = data.getString("expiration_date");

            Coupon coupon = new Coupon(id, name_en, name_ar, desc_en, desc_ar, img_path, null, exp_date, publish_date);

            // Same insert-then-prepend rule as for magazines: the coupon list changes only on a
            // successful insert, and the notification is sent regardless.
            if (MyApplication.getInstance().getDatabaseAdapter().insertCoupon(coupon))
                MyApplication.getInstance().getCoupons().add(0, coupon);

            sendNotification(coupon);
    	}
    }
   
    private void sendNotification(Magazine msg)
    {
        try
        {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, MainActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // A unique action per call makes each intent differ under Intent.filterEquals. With
            // request code 0 and FLAG_UPDATE_CURRENT, a new PendingIntent is therefore made
            // instead of reusing the previous notification's one.
            intent.setAction("ACTION_"+System.nanoTime());

            PendingIntent contentIntent= PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap remote_picture = null;

            try
            {
                File f = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "magazines");

                if (!f.isDirectory())
                {
                    f.mkdirs();
                }

                // The cover is keyed by magazine id, in a pictures subfolder kept apart from the
                // PDFs.
                File file_path = new File(f, msg.getId() + ".png");

                // get() loads on the calling thread and blocks until done; the transform receives
                // the target width, height and file path.
                remote_picture = Picasso
                        .with(this)
                        .load(msg.getCover_path())
                        .transform(new SaveImageTransform((int) Constants.getMagazinesImagesMaxWidth(this), (int)Constants.getMagazinesImagesMaxHeight(this), file_path.getAbsolutePath(), true))
                        .get();

                if (remote_picture != null)
                {
                    // Only cover_path_local in the database is updated; the in-memory Magazine
                    // keeps a null local cover.
                    MyApplication.getInstance().getDatabaseAdapter().updateFieldForMagazine(msg.getId(), DBContract.magazines_table_cover_path_local, file_path.getAbsolutePath());
                }
            }
            catch (Exception e)
            {
                // Any Exception from the image fetch is caught here, so the notification still
                // posts, without a picture.
                e.printStackTrace();
            }

            String name = msg.getName_en();

            // Arabic names are used only when the app locale language is ar; otherwise English.
            if (MyApplication.getInstance().getLocale().getLanguage().equals("ar"))
                name = msg.getName_ar();

            NotificationCompat.Style style;

            // With a bitmap, the cover is shown large with the name as summary; without one, the
            // name is shown as expanded text.
            if (remote_picture != null)
            {
                style = new NotificationCompat.BigPictureStyle()
                        .setSummaryText(name)
                        .setBigContentTitle(getString(R.string.notification_new_magazine_posted))
                        .bigPicture(remote_picture);
            }
            else
            {
                style = new NotificationCompat.BigTextStyle()
                        .bigText(name)
                        .setBigContentTitle(getString(R.string.notification_new_magazine_posted));
            }

            // DEFAULT_ALL sets every default flag bit, so sound, vibration and lights use
            // system defaults. setOnlyAlertOnce keeps an update to the same notification id
            // silent.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_notification_small)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources() , R.mipmap.ic_launcher))
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(getString(R.string.notification_new_magazine_posted))
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                            .setStyle(style)
                            .setContentIntent(contentIntent);

            // The id is narrowed to int and used as the notification id, so a later push with the
            // same id replaces this notification.
            mNotificationManager.notify((int)msg.getId(), mBuilder.build());
        }
        catch(Exception e)
        {
            // Any failure while building or posting the notification is logged and swallowed.
            Log.e(Constants.LOG_TAG, e.getMessage());
        }
    }

    private void sendNotification(Coupon msg)
    {
        try
        {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, MainActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction("ACTION_"+System.nanoTime());

            PendingIntent contentIntent= PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap remote_picture = null;

            try
            {
                File f = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "coupons");

                if (!f.isDirectory())
                {
                    f.mkdirs();
                }

                File file_path = new File(f, msg.getId() + ".png");

                remote_picture = Picasso
                        .with(this)
                        .load(msg.getImage_path())
                        .transform(new SaveImageTransform((int) Constants.getCouponsImagesMaxWidth(this), (int)Constants.getCouponsImagesMaxHeight(this), file_path.getAbsolutePath(), true))
                        .get();

                if (remote_picture != null)
                {
                    MyApplication.getInstance().getDatabaseAdapter().updateFieldForCoupon(msg.getId(), DBContract.coupons_table_image_path_local, file_path.getAbsolutePath());
                }
            }
            catch (Exception e)
            {
                // As in the magazine case, the notification still posts without a picture.
                e.printStackTrace();
            }

            String name = msg.getName_en();
            String desc = msg.getDescription_en();

            // Name and description switch to Arabic together.
            if (MyApplication.getInstance().getLocale().getLanguage().equals("ar"))
            {
                name = msg.getName_ar();
                desc = msg.getDescription_ar();
            }

            NotificationCompat.Style style;

            // For coupons, the name is the title and the description is the summary or the
            // expanded text.
            if (remote_picture != null)
            {
                style = new NotificationCompat.BigPictureStyle()
                        .setSummaryText(desc)
                        .setBigContentTitle(name)
                        .bigPicture(remote_picture);
            }
            else
            {
                style = new NotificationCompat.BigTextStyle()
                        .bigText(desc)
                        .setBigContentTitle(name);
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_notification_small)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources() , R.mipmap.ic_launcher))
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(name)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                            .setStyle(style)
                            .setContentIntent(contentIntent);

            mNotificationManager.notify((int)msg.getId(), mBuilder.build());
        }
        catch(Exception e)
        {
            Log.e(Constants.LOG_TAG, e.getMessage());
        }
    }
}
