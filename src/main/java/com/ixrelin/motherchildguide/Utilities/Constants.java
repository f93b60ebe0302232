/*
 * Holds app-wide values (log tag, server endpoints, GCM preference keys, image limits) and static
 * helpers that check connectivity, parse and compare yyyy-MM-dd dates, read image dimension
 * resources as pixels, derive screen orientation, and set layout direction and locale. The only
 * shared state is the static date formatter, which fromSQLDate uses directly and compareDates
 * reaches through fromSQLDate.
 */
package com.ixrelin.motherchildguide.Utilities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.ixrelin.motherchildguide.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Constants {
    public static final String LOG_TAG = "motherchild";

    public static final String URL_REGISTER_GCM = "http://publisher.example/app/register.php";
    public static final String URL_REGISTER_EMAIL_LOCATION = "http://publisher.example/app/register_email.php";
    public static final String URL_GET_MAGAZINES = "http://publisher.example/app/get_all_magazines.php";
    public static final String URL_GET_COUPONS = "http://publisher.example/app/get_all_coupons.php";

    // GCM Keys
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String GCM_TOKEN = "token";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    public static final int MAX_IMAGE_HEIGHT = 200;
    public static final int MAX_IMAGE_WIDTH = 200;

    /**
     * Parses dates written as yyyy-MM-dd in the device's default locale, giving midnight local
     * time for the given day.
     */
    private static SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Returns true as soon as any network reports CONNECTED; a missing service or a null network
     * list gives false.
     */
    static public boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo anInfo : info) {
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * A null input or text that fails to parse both return null, and a parse failure is only
     * printed.
     */
    static public Date fromSQLDate(String date) {
        Date converted = null;
        if (date != null) {
            try {
                converted = sqlDateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return converted;
    }

    /*
    Returns -1 if the expirationDate has passed
     */
    static public int compareDates(String expirationDate, Date currentDate) {
        Date converted = fromSQLDate(expirationDate);
        return converted.compareTo(currentDate);
    }

    static public float getMagazinesImagesMaxWidth(Context context) {
        Resources r = context.getResources();
        // getDimension already returns pixels; the result is truncated to int before being widened
        // back to float.
        return (int) r.getDimension(R.dimen.magazines_cover_width);
    }

    /**
     * Like the width helper, e.g. a dimension of 150.7px comes back as 150.0f.
     */
    static public float getMagazinesImagesMaxHeight(Context context) {
        Resources r = context.getResources();
        return (int) r.getDimension(R.dimen.magazines_cover_height);
    }

    static public float getCouponsImagesMaxHeight(Context context) {
        Resources r = context.getResources();
        return (int) r.getDimension(R.dimen.coupons_image_height);
    }

    static public float getCouponsImagesMaxWidth(Context context) {
        Resources r = context.getResources();
        return (int) r.getDimension(R.dimen.coupons_image_height);
    }

    /**
     * Judges orientation from the display's pixel size, e.g. 720 wide by 1280 high gives portrait,
     * and equal sides give square.
     */
    static public int getScreenOrientation(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int orientation;
        if (display.getWidth() == display.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (display.getWidth() < display.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }

        return orientation;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void forceRTLIfSupported(Activity activity, boolean rtl)
    {
        // Below API 17 the call does nothing, so the layout keeps its default direction.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            if(rtl){
                activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            else {
                activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
    }

    /**
     * Changes the Resources' own Configuration and re-applies it, so later resource lookups
     * through this Resources use the new locale.
     */
    static public void setLocale(Context context, Locale locale) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }
}
