/*
 * Entry screen that offers English or Arabic on the very first launch, or when started with
 * FORCE_SHOW. Otherwise it passes straight through to the main screen. A choice is saved under the
 * "language" preference and applied to the application's locale, and then the about screen opens.
 * FIRST_TIME is cleared on every creation, so without FORCE_SHOW only the first launch shows the
 * picker.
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

import java.util.Locale;

public class ChooseLanguageActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String FIRST_TIME = "FIRST_TIME_NEW";
    public static final String FORCE_SHOW = "FORCE_SHOW";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean firstTime = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(FIRST_TIME, true);
        boolean forceShow = getIntent().getBooleanExtra(FORCE_SHOW, false);

        // Example: on the second launch firstTime is false, and with no extra forceShow is false,
        // so the user goes directly to MainActivity.
        if (!firstTime && !forceShow){
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }else{

            setContentView(R.layout.activity_choose_language);

            findViewById(R.id.englishButton).setOnClickListener(this);
            findViewById(R.id.arabicButton).setOnClickListener(this);
        }
        // This runs on both branches. commit writes synchronously, so the flag is stored before
        // the activity finishes.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(FIRST_TIME, false).commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choose_language, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // A click from any other view keeps English.
        String language = "en";
        if (v.getId() == R.id.englishButton) {
            language = "en";
        } else if (v.getId() == R.id.arabicButton) {
            language = "ar";
        }

        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("language", language).commit();

        // Updates the in-memory locale at once, because MyApplication reads the preference only at
        // startup.
        MyApplication.getInstance().setLocale(new Locale(language));
        Intent i = new Intent(this, AboutActivity.class);
        startActivity(i);
        finish();

    }
}
