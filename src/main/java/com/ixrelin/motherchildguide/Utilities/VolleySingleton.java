/*
 * Holds the one Volley request queue of the app, made on first use with the application context.
 */
package com.ixrelin.motherchildguide.Utilities;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixrelin.motherchildguide.MyApplication;

public class VolleySingleton {
    private static VolleySingleton sInstance = null;
    private RequestQueue mRequestQueue;

    private VolleySingleton() {
        mRequestQueue = Volley.newRequestQueue(MyApplication.getContext());
    }

    public static VolleySingleton getInstance() {
        if (sInstance == null) {
            sInstance = new VolleySingleton();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
