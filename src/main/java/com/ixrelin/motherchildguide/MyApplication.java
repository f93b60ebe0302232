/*
 * Process-wide singleton that opens the database adapter, caches the magazine and coupon lists
 * read from it, and holds the current locale. onCreate stores the static instance first. Until the
 * application has been created, getInstance and getContext have nothing to return. The setters
 * replace the table contents and then reload the cache from the database, so the cached lists
 * always mirror what was stored.
 */
package com.ixrelin.motherchildguide;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.ixrelin.motherchildguide.Data.DBAdapter;
import com.ixrelin.motherchildguide.Models.Coupon;
import com.ixrelin.motherchildguide.Models.Magazine;

import java.util.ArrayList;
import java.util.Locale;

public class MyApplication extends Application{
	private static MyApplication sInstance;
	private DBAdapter dbAdapter;
	private ArrayList<Magazine> mMagazines;
	private ArrayList<Coupon> mCoupons;
	private String language;

	private Locale locale;

	@Override
	public void onCreate() {
		super.onCreate();

		sInstance = this;
		dbAdapter = new DBAdapter(this);
		mMagazines = dbAdapter.getAllMagazines();
		mCoupons = dbAdapter.getAllCoupons();
		// A saved "language" preference is used first. With none saved, the device's default
		// language code is used, e.g. "en".
		language = PreferenceManager.getDefaultSharedPreferences(this).getString("language", Locale.getDefault().getLanguage());
		locale = new Locale(language);
		setLocale();
	}

	public DBAdapter getDatabaseAdapter(){
		return dbAdapter;
	}

	public static MyApplication getInstance(){
		return sInstance;
	}

	public ArrayList<Magazine> getMagazines() {
		return mMagazines;
	}

	/**
	 * A null argument skips the delete and insert and only reloads the cached list from the
	 * database.
	 */
	public void setMagazines(ArrayList<Magazine> magazines) {
		if (magazines!=null){
			dbAdapter.deleteAllMagazines();
			dbAdapter.insertMagazines(magazines);
		}
		mMagazines = dbAdapter.getAllMagazines();
	}

	public ArrayList<Coupon> getCoupons() {
		return mCoupons;
	}

	public void setCoupons(ArrayList<Coupon> coupons) {
		if (coupons!=null){
			dbAdapter.deleteAllCoupons();
			dbAdapter.insertCoupons(coupons);
		}
		mCoupons = dbAdapter.getAllCoupons();
	}
	
	public static Context getContext(){
        return getInstance().getApplicationContext();
    }

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale){
		this.locale = locale;
		setLocale();
	}

	/**
	 * Pushes the stored locale into the application resources' configuration. It runs from
	 * onCreate and after every setLocale(Locale), so later string lookups use that locale.
	 */
	public void setLocale(){
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = locale;
		res.updateConfiguration(conf, dm);
	}



}
