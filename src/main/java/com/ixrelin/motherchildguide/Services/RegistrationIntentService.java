/*
 * Gets this install's push token for Constants.SENDER_ID and posts it to the server's registration
 * page through the shared Volley queue. A reply whose SUCCESS field equals 1 stores
 * SENT_TOKEN_TO_SERVER, so MainActivity does not start this service again.
 */
package com.ixrelin.motherchildguide.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.ixrelin.motherchildguide.Utilities.Constants;
import com.ixrelin.motherchildguide.Utilities.CustomRequest;
import com.ixrelin.motherchildguide.Utilities.VolleySingleton;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

/**
 * onHandleIntent runs on the IntentService's worker thread, so the blocking token call stays off
 * the main thread, and the service stops itself once that method returns.
 */
public class RegistrationIntentService extends IntentService
{
    public RegistrationIntentService()
    {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            // getToken blocks on the network; the third argument is the optional extras bundle,
            // left null here.
            String token = InstanceID.getInstance(this).getToken(Constants.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            sendRegistrationToServer(token);
        }
        catch (IOException e)
        {
            // A failed token fetch is only logged: nothing is posted and SENT_TOKEN_TO_SERVER
            // stays unset, so a later start of the service can try again.
            Log.d(Constants.LOG_TAG, "Failed to get the push token", e);
        }
    }

    private void sendRegistrationToServer(String token)
    {
        // The reply arrives after this service has stopped, so it writes through the
        // application context.
        final Context context = getApplicationContext();
        // The token travels as a single form field under Constants.GCM_TOKEN, because
        // CustomRequest hands this map back from getParams.
        HashMap<String, String> params = new HashMap<>();
        params.put(Constants.GCM_TOKEN, token);
        CustomRequest request = new CustomRequest(Request.Method.POST, Constants.URL_REGISTER_GCM, params,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // optInt yields 0 when SUCCESS is missing or not numeric, so such replies
                        // count as failures and store nothing.
                        if (response.optInt("SUCCESS") == 1)
                        {
                            // commit writes the flag synchronously; Volley delivers this callback
                            // on the main thread.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Constants.SENT_TOKEN_TO_SERVER, true).commit();
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Network failures and non-JSON replies, which CustomRequest turns into a
                        // ParseError, both end here and leave the flag unset.
                        Log.d(Constants.LOG_TAG, "Token registration failed: " + error.getMessage());
                    }
                });
        // add returns at once; the request runs on the queue's own threads after onHandleIntent
        // has already returned.
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }
}
