/*
 * Collects an email address and a spinner-selected location, checks the address format, and posts
 * both fields to a registration endpoint through the shared Volley queue. A reply whose SUCCESS
 * field equals 1 stores the HAS_DATA flag that AboutActivity reads, then opens the main screen as
 * a fresh task. A network error or an unparsable SUCCESS field shows a snackbar on the main
 * layout.
 */
package com.ixrelin.motherchildguide.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelin.motherchildguide.R;
import com.ixrelin.motherchildguide.Utilities.CustomRequest;
import com.ixrelin.motherchildguide.Utilities.VolleySingleton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterEmailActivity extends AppCompatActivity {
	private static final String TAG = "MotherChild";
	public static final String HAS_DATA = "HAS_DATA";
	public String selectedLocation = "";
	EditText emailText;
	Context appContext;
	Spinner locationSpinner;
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_enter_email);
		appContext = this;
		emailText = findViewById(R.id.email_text);
		locationSpinner = findViewById(R.id.locationSpinner);
		progressBar = findViewById(R.id.progressBar);

		Button done = findViewById(R.id.doneButton);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final String email = emailText.getText().toString();
				String location = locationSpinner.getSelectedItem().toString();

				// Blank or whitespace-only input, such as "  ", gets the same email error as a
				// badly formed address and never reaches pattern matching.
				if (email.trim().equals("") || !(email.length() > 0)) {
					Snackbar.make(findViewById(R.id.main_layout), getString(R.string.error_email), Snackbar.LENGTH_LONG).show();
				} else if (!isValidEmail(email)) {
					Snackbar.make(findViewById(R.id.main_layout), getString(R.string.error_email), Snackbar.LENGTH_LONG).show();
				} else {
					sendData(email, location);
				}

			}
		});
	}


	/**
	 * Returns false for null. Otherwise matches() against the platform email pattern, which
	 * requires the whole input to be an address rather than merely contain one.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	public void sendData(String email, String location) {
		// Shown while the request is in flight and hidden when the reply or an error arrives.
		progressBar.setVisibility(View.VISIBLE);

		HashMap<String, String> params = new HashMap<>();
		params.put("email", email);
		params.put("location", location);
		CustomRequest request = new CustomRequest(Request.Method.POST,
				"http://registration.example/app/register_email.php",
				params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						Log.d(TAG, "Response is: " + response);
						try {
							// A reply without SUCCESS, or with any value other than 1, falls
							// through with no navigation.
							if (response.has("SUCCESS")) {
								if (response.getInt("SUCCESS") == 1) {
									Log.d(TAG, "Email Registration successfull");

									progressBar.setVisibility(View.GONE);
									// Written before navigating, so AboutActivity sends later
									// starts straight to the main screen. commit stores it
									// synchronously.
									PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean(HAS_DATA, true).commit();
									Intent i = new Intent(EnterEmailActivity.this, MainActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(i);
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							progressBar.setVisibility(View.GONE);
                            Snackbar.make(findViewById(R.id.main_layout), getString(R.string.error_internet), Snackbar.LENGTH_LONG).show();
                        }
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "Response Error: " + error.getLocalizedMessage());
				progressBar.setVisibility(View.GONE);
                Snackbar.make(findViewById(R.id.main_layout), getString(R.string.error_internet), Snackbar.LENGTH_LONG).show();
            }
		});

		// Volley delivers both listeners on the main thread, so they update views directly.
		VolleySingleton.getInstance().getRequestQueue().add(request);

	}

}
