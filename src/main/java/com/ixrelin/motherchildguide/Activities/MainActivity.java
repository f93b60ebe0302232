/*
 * Hosts the navigation drawer and swaps content fragments into the container as drawer items are
 * picked. Two positions instead open the language picker and the about screen as separate
 * activities. On creation it reapplies the application locale and layout direction, pads the
 * toolbar logo, and starts the token registration service. That service starts only when Play
 * Services and a connection are available and the token has not been sent yet. onResume compares
 * the locale captured at creation with the current one, so a language change made elsewhere
 * relaunches this screen with the new resources.
 */
package com.ixrelin.motherchildguide.Activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixrelin.motherchildguide.Fragments.FindUsFragment;
import com.ixrelin.motherchildguide.Fragments.HomeFragment;
import com.ixrelin.motherchildguide.Fragments.NavigationDrawerFragment;
import com.ixrelin.motherchildguide.Fragments.SocialLinksFragment;
import com.ixrelin.motherchildguide.MyApplication;
import com.ixrelin.motherchildguide.R;
import com.ixrelin.motherchildguide.Services.RegistrationIntentService;
import com.ixrelin.motherchildguide.Utilities.Constants;

import java.util.Locale;

public class MainActivity extends AppCompatActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Language in effect when this instance was created. onResume compares it with the
	 * application's current locale.
	 */
	Locale locale;
	/**
	 * Fragment managing the behaviors of the navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	private Fragment activeFragment;

	/**
	 * Request code handed to the Play Services error dialog.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reapplied before any layout is inflated so that resources resolve in the chosen
		// language.
		MyApplication.getInstance().setLocale();
		locale = MyApplication.getInstance().getLocale();

		Constants.setLocale(this, MyApplication.getInstance().getLocale());
		if (MyApplication.getInstance().getLocale().getLanguage().equals("ar")) {
			Constants.forceRTLIfSupported(this, true);
		} else {
			Constants.forceRTLIfSupported(this, false);
		}

		setContentView(R.layout.activity_main);


		mNavigationDrawerFragment = (NavigationDrawerFragment)
				getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);


		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Logo
		Drawable logo = getResources().getDrawable(R.drawable.logo);
		getSupportActionBar().setLogo(logo);

		// Scans the toolbar's direct children for the ImageView showing this exact logo drawable
		// and pads it. The exact class comparison skips ImageView subclasses such as image
		// buttons.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View v = toolbar.getChildAt(i);
			if (v != null && v.getClass() == ImageView.class) {
				ImageView iv = (ImageView) v;

				if (iv.getDrawable() == logo) {
					// Padding in dp is converted to pixels. At a density of 2.0, 12 becomes 24 px
					// on top and 6 becomes 12 px at the bottom.
					int padTop = (int) (12 * getResources().getDisplayMetrics().density);
					int padBottom = (int) (6 * getResources().getDisplayMetrics().density);

					iv.setPadding(0, padTop, 0, padBottom);
					iv.setAdjustViewBounds(true);
				}
			}
		}


		// Initialize registration
		boolean sentTokenToServer = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Constants.SENT_TOKEN_TO_SERVER, false);
		// checkPlayServices runs first and may show a dialog or finish the activity. Once
		// sentTokenToServer is true, the service is not started again.
		if (checkPlayServices() && Constants.isConnectedToInternet(this) && !sentTokenToServer) {
			// Start IntentService to request a registration token.
			Log.i(Constants.LOG_TAG, "Requesting token");
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}



		/// Load saved fragments
		if (savedInstanceState != null) {
			// After recreation the fragment manager has already restored the container's fragment,
			// so only the reference is recovered here.
			activeFragment = getSupportFragmentManager().findFragmentById(R.id.container);
		}

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(
				R.id.navigation_drawer,
				toolbar,
				findViewById(R.id.drawer_layout));


	}

	/**
	 * When restore is true the drawer is replaying an earlier selection, and nothing changes.
	 * Positions 2 and 3 open activities and leave the container alone, while 0, 1 and 5 map to
	 * fragments. For example, position 1 replaces the container with a new SocialLinksFragment.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position, boolean restore) {
		// update the main content by replacing fragments
		if (!restore) {
			if (position == 2) {
				Intent i = new Intent(this, ChooseLanguageActivity.class);
				i.putExtra(ChooseLanguageActivity.FORCE_SHOW, true);
				startActivity(i);
			} else if (position==3){
			    Intent i = new Intent(this, AboutActivity.class);
                startActivity(i);
            }else {

				activeFragment = null;

				switch (position) {
					case 0:
						activeFragment = HomeFragment.newInstance();
						break;
					case 1:
						activeFragment = SocialLinksFragment.newInstance();
						break;
					case 5:
						activeFragment = FindUsFragment.newInstance();
						break;
				}

				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.container, activeFragment)
						.commit();
			}

		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is open, the base menu is used and the drawer controls the toolbar.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main_activity2, menu);

			restoreActionBar();


			return true;

		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Hides the title text so the action bar shows only the logo.
	 */
	public void restoreActionBar() {
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
	}


	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// Returns true only on SUCCESS. An unrecoverable result also finishes this activity, so
		// after false the caller may be running in a finishing activity.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(Constants.LOG_TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Only language codes are compared. If they differ, e.g. "en" captured and "ar" now, a new
		// MainActivity is started with clear-top so it is rebuilt in the new language.
		if (!locale.getLanguage().equals(MyApplication.getInstance().getLocale().getLanguage())) {
			Intent i = new Intent(this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}
}
