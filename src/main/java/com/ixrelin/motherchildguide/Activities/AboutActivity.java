/*
 * Shows the about screen in the chosen language and layout direction. Its start button sends the
 * user to the main screen once the HAS_DATA flag is set, and to email registration otherwise.
 */
package com.ixrelin.motherchildguide.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ixrelin.motherchildguide.MyApplication;
import com.ixrelin.motherchildguide.R;
import com.ixrelin.motherchildguide.Utilities.Constants;

public class AboutActivity extends AppCompatActivity {
	public static final String HAS_DATA = "HAS_DATA";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arabic forces right-to-left layout, and every other language forces left-to-right.
		if (MyApplication.getInstance().getLocale().getLanguage().equals("ar")){
			Constants.forceRTLIfSupported(this, true);
		}else {
			Constants.forceRTLIfSupported(this, false);
		}

        Constants.setLocale(this, MyApplication.getInstance().getLocale());
		setContentView(R.layout.activity_about);

		findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at each click, so a flag written while this screen stayed open counts.
				boolean hasData = PreferenceManager.getDefaultSharedPreferences(AboutActivity.this).getBoolean(HAS_DATA, false);
				if (hasData){
					Intent i = new Intent(AboutActivity.this, MainActivity.class);
					// Clearing the top and finishing this activity keeps the about screen out of
					// the back stack.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					AboutActivity.this.startActivity(i);
					AboutActivity.this.finish();
				}else{
					Intent i = new Intent(AboutActivity.this, EnterEmailActivity.class);
					AboutActivity.this.startActivity(i);
				}
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}
