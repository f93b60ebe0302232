/*
 * Feeds a RecyclerView with coupon rows from a caller-supplied list and opens the detail screen
 * when a row is tapped. Each cover is resolved as the detail screen does it: from a recorded local
 * file, a cached <id>.png in the coupons pictures folder, or the remote path. Text is chosen by
 * locale and date fields are reordered. Each holder keeps its bound position, so the one click
 * listener it was created with sends the current row's index.
 */
package com.ixrelin.motherchildguide.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixrelin.motherchildguide.Activities.ViewCouponActivity;
import com.ixrelin.motherchildguide.Data.DBContract;
import com.ixrelin.motherchildguide.Models.Coupon;
import com.ixrelin.motherchildguide.MyApplication;
import com.ixrelin.motherchildguide.R;
import com.ixrelin.motherchildguide.Utilities.SaveImageTransform;

import java.io.File;
import java.util.ArrayList;

public class CouponsAdapter extends RecyclerView.Adapter {

	LayoutInflater mInflater;
	Context mContext;
	ArrayList<Coupon> mData;
	int mResourceId;
	File imgDir;
	int maxWidth;
	int maxHeight;

	public CouponsAdapter(Context context, int resource, ArrayList<Coupon> objects) {
		mContext = context;
		mData = objects;
		mInflater = LayoutInflater.from(context);
		mResourceId = resource;

		// Same cache folder as ViewCouponActivity, created here once so every row's target path
		// has an existing parent.
		imgDir = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "coupons");
		if (!imgDir.isDirectory()) {
			imgDir.mkdirs();
		}

		Resources r = mContext.getResources();
		// Pixel bounds handed to SaveImageTransform when a cover has to be fetched remotely.
		maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, r.getDimension(R.dimen.coupons_image_height), r.getDisplayMetrics());
		maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, r.getDimension(R.dimen.coupons_image_height), r.getDisplayMetrics());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = mInflater.inflate(mResourceId, viewGroup, false);
		return new CouponHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		CouponHolder holder = (CouponHolder) viewHolder;
		Coupon curr = mData.get(i);

		// Read by the click listener, which was attached once when the holder was created and must
		// see whichever row is bound now.
		holder.pos = i;

		// A recycled holder may still have a load pending for its previous coupon; cancelling it
		// keeps that image from landing on this row.
		Picasso.with(mContext).cancelRequest(holder.coverImage);
		if (curr.getImage_path_local() != null) {
			Picasso.with(mContext).load("file:" + curr.getImage_path_local()).into(holder.coverImage);
		} else {
			File filePath = new File(imgDir, curr.getId() + ".png");
			if (filePath.isFile()) {
				// Recording the found file in the database and on the Coupon makes the next bind
				// take the direct-load branch.
				MyApplication.getInstance().getDatabaseAdapter().updateFieldForCoupon(curr.getId(), DBContract.coupons_table_image_path_local, filePath.getAbsolutePath());
				curr.setImage_path_local(filePath.getAbsolutePath());
				Picasso.with(mContext).load("file:" + curr.getImage_path_local()).into(holder.coverImage);
			} else {
				Picasso.with(mContext).load(curr.getImage_path())
						.transform(new SaveImageTransform(maxWidth, maxHeight, filePath.getAbsolutePath(), true))
						.into(holder.coverImage);
			}
		}

		// Only a locale string of exactly en selects the English name and description; everything
		// else shows the Arabic ones.
		if (MyApplication.getInstance().getLocale().toString().equals("en")) {
			holder.name.setText(curr.getName_en());
			holder.description.setText(curr.getDescription_en());
		} else {
			holder.name.setText(curr.getName_ar());
			holder.description.setText(curr.getDescription_ar());
		}

		// A date a-b-c is shown as c, b, a, so the last dash-separated field comes first.
		String[] parts = curr.getPublish_date().split("-");
		holder.publication_date.setText(mContext.getString(R.string.coupon_publication_date_string, parts[2], parts[1], parts[0]));

		parts = curr.getExpiration_date().split("-");
		holder.exp_date.setText(mContext.getString(R.string.expiration_date_string, parts[2], parts[1], parts[0]));
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}


	/**
	 * Swaps in a new list reference and redraws every row; later clicks index into the new list.
	 */
	public void updateData(ArrayList<Coupon> newData) {
		mData = newData;
		notifyDataSetChanged();
	}

	public class CouponHolder extends RecyclerView.ViewHolder {

		public TextView exp_date;
		public ImageView coverImage;
		public TextView description;
		public TextView publication_date;
		public TextView name;
		public int pos;

		public CouponHolder(View v) {
			super(v);
			coverImage = v.findViewById(R.id.IVcouponImage);
			description = v.findViewById(R.id.TVdescription);
			name = v.findViewById(R.id.TVname);
			publication_date = v.findViewById(R.id.TVpublicationDate);
			exp_date = v.findViewById(R.id.TVexpDate);

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, ViewCouponActivity.class);
					// ViewCouponActivity looks this index up in MyApplication's coupon list, so
					// the right coupon opens only when that list and this adapter's list are in
					// the same order.
					intent.putExtra(ViewCouponActivity.COUPON_POSITION, pos);
					mContext.startActivity(intent);
				}
			});

		}
	}
}
