/*
 * Shows one coupon chosen by its index in the application's shared coupon list, passed as an
 * intent extra. onCreate applies the saved locale and layout direction, then binds the views. The
 * cover comes from a recorded local file, a cached file found on disk, or the remote image path,
 * in that order. Text and dates are chosen by locale.
 */
package com.ixrelin.motherchildguide.Activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixrelin.motherchildguide.Data.DBContract;
import com.ixrelin.motherchildguide.Models.Coupon;
import com.ixrelin.motherchildguide.MyApplication;
import com.ixrelin.motherchildguide.R;
import com.ixrelin.motherchildguide.Utilities.Constants;
import com.ixrelin.motherchildguide.Utilities.SaveImageTransform;

import java.io.File;

public class ViewCouponActivity extends AppCompatActivity {

	/**
	 * Intent extra key holding an index into MyApplication.getInstance().getCoupons();
	 * CouponsAdapter puts the tapped row's position here.
	 */
	public static final String COUPON_POSITION = "pos";

	public TextView exp_date;
	public ImageView coverImage;
	public TextView description;
	public TextView publication_date;
	public TextView name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Locale and direction are set before setContentView, so the layout is inflated after
		// both; only the ar language switches to right-to-left.
		Constants.setLocale(this, MyApplication.getInstance().getLocale());
		if (MyApplication.getInstance().getLocale().getLanguage().equals("ar")) {
			Constants.forceRTLIfSupported(ViewCouponActivity.this, true);
		} else {
			Constants.forceRTLIfSupported(ViewCouponActivity.this, false);
		}

		setContentView(R.layout.activity_view_coupon);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		coverImage = findViewById(R.id.IVcouponImage);
		description = findViewById(R.id.TVdescription);
		name = findViewById(R.id.TVname);
		publication_date = findViewById(R.id.TVpublicationDate);
		exp_date = findViewById(R.id.TVexpDate);

		// A missing extra yields -1, which closes the screen without binding anything.
		int pos = getIntent().getIntExtra(COUPON_POSITION, -1);
		if (pos == -1) {
			finish();
		} else {
			Coupon curr = MyApplication.getInstance().getCoupons().get(pos);

			// Cover files live in a coupons folder under the app's external pictures directory,
			// created on first use; CouponsAdapter uses the same folder and <id>.png naming.
			File imgDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "coupons");
			if (!imgDir.isDirectory()) {
				imgDir.mkdirs();
			}

			Resources r = getResources();
			int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, r.getDimension(R.dimen.coupons_image_height), r.getDisplayMetrics());
			int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, r.getDimension(R.dimen.coupons_image_height), r.getDisplayMetrics());

			// A known local path loads directly. Otherwise an existing <id>.png is recorded in the
			// database and on the shared Coupon, so later lookups take the first branch. Failing
			// both, the remote image loads through a SaveImageTransform given that file path and
			// the pixel bounds.
			if (curr.getImage_path_local() != null) {
				Picasso.with(ViewCouponActivity.this).load("file:" + curr.getImage_path_local()).into(coverImage);
			} else {
				File filePath = new File(imgDir, curr.getId() + ".png");
				if (filePath.isFile()) {
					MyApplication.getInstance().getDatabaseAdapter().updateFieldForCoupon(curr.getId(), DBContract.coupons_table_image_path_local, filePath.getAbsolutePath());
					curr.setImage_path_local(filePath.getAbsolutePath());
					Picasso.with(ViewCouponActivity.this).load("file:" + curr.getImage_path_local()).into(coverImage);
				} else {
					Picasso.with(ViewCouponActivity.this).load(curr.getImage_path())
							.transform(new SaveImageTransform(maxWidth, maxHeight, filePath.getAbsolutePath(), true))
							.into(coverImage);
				}
			}

			// Only a locale whose string is exactly en picks the English fields; any other,
			// including one with a country part, shows the Arabic name, title and description.
			if (MyApplication.getInstance().getLocale().toString().equals("en")) {
				name.setText(curr.getName_en());
				getSupportActionBar().setTitle(curr.getName_en());
				description.setText(curr.getDescription_en());
			} else {
				name.setText(curr.getName_ar());
				getSupportActionBar().setTitle(curr.getName_ar());
				description.setText(curr.getDescription_ar());
			}

			// A date a-b-c fills the format placeholders as c, b, a.
			String[] parts = curr.getPublish_date().split("-");
			publication_date.setText(getString(R.string.coupon_publication_date_string, parts[2], parts[1], parts[0]));

			parts = curr.getExpiration_date().split("-");
			exp_date.setText(getString(R.string.expiration_date_string, parts[2], parts[1], parts[0]));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_view_coupon, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			// The toolbar's up arrow acts like the back key, returning to whichever screen opened
			// this one.
			case android.R.id.home:
				super.onBackPressed();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}
}
