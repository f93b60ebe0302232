/*
 * Feeds a RecyclerView with magazine issues, each with a cover and a circular progress button that
 * downloads the issue's PDF or offers to open it. The magazine's local PDF field doubles as
 * download state: empty means not downloaded, i means started, one or two characters a percentage,
 * and anything longer the file path. Binding turns that state into button progress and resolves
 * covers from a recorded file, a cached <id>.png in the magazines pictures folder, or the remote
 * path. A tap starts DownloadService for the row's position or, once a path is stored, asks how to
 * open it.
 */
package com.ixrelin.motherchildguide.Adapters;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.ixrelin.motherchildguide.Activities.PDFViewActivity;
import com.ixrelin.motherchildguide.CircularProgressButton.CircularProgressButton;
import com.ixrelin.motherchildguide.Data.DBContract;
import com.ixrelin.motherchildguide.Models.Magazine;
import com.ixrelin.motherchildguide.MyApplication;
import com.ixrelin.motherchildguide.R;
import com.ixrelin.motherchildguide.Services.DownloadService;
import com.ixrelin.motherchildguide.Utilities.Constants;
import com.ixrelin.motherchildguide.Utilities.SaveImageTransform;

import java.io.File;
import java.util.ArrayList;

public class MagazinesAdapter extends RecyclerView.Adapter {

	LayoutInflater mInflater;
	Context mContext;
	ArrayList<Magazine> mData;
	int mResourceId;
	File magDir;
	int maxWidth;
	int maxHeight;

	public MagazinesAdapter(Context context, int resource, ArrayList<Magazine> objects) {
		mContext = context;
		mData = objects;
		mInflater = LayoutInflater.from(context);
		mResourceId = resource;

		// Cover cache folder for magazines, created once so each row's <id>.png target has an
		// existing parent.
		magDir = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "magazines");
		if (!magDir.isDirectory()) {
			magDir.mkdirs();
		}

		// Bounds come from Constants and are passed to SaveImageTransform for remote covers.
		maxWidth = (int) Constants.getMagazinesImagesMaxWidth(mContext);
		maxHeight = (int) Constants.getMagazinesImagesMaxHeight(mContext);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = mInflater.inflate(mResourceId, viewGroup, false);
		return new MagazinesHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		MagazinesHolder holder = (MagazinesHolder) viewHolder;
		Magazine curr = mData.get(i);
		holder.pos = i;

		// Null or empty gives 0. i gives indeterminate mode at 1. One or two characters are parsed
		// as a percentage, so 45 shows 45 and a non-number shows 0. Three or more characters count
		// as a finished file and show 100.
		if (curr.getPdf_path_local() != null && !curr.getPdf_path_local().isEmpty()) {
			// "i" marks a download in progress
			if (curr.getPdf_path_local().equals("i")) {
				holder.openButton.setIndeterminateProgressMode(true);
				holder.openButton.setProgressImmediate(1);
			}
			else if (curr.getPdf_path_local().length() < 3) {
				try {
					holder.openButton.setProgressImmediate(Integer.parseInt(curr.getPdf_path_local()));
				} catch (NumberFormatException e) {
					holder.openButton.setProgressImmediate(0);
				}
			}
			else
				holder.openButton.setProgressImmediate(100);
		} else {
			holder.openButton.setProgressImmediate(0);
		}


		// Cancels any load still pending for the holder's previous magazine so it cannot overwrite
		// this row's cover.
		Picasso.with(mContext).cancelRequest(holder.coverImage);
		if (curr.getCover_path_local() != null) {
			Picasso.with(mContext).load("file:" + curr.getCover_path_local()).into(holder.coverImage);
		} else {
			File filePath = new File(magDir, curr.getId() + ".png");
			if (filePath.isFile()) {
				// Storing the found file in the database and on the Magazine sends the next bind
				// straight to the direct-load branch.
				MyApplication.getInstance().getDatabaseAdapter().updateFieldForMagazine(curr.getId(), DBContract.magazines_table_cover_path_local, filePath.getAbsolutePath());
				curr.setCover_path_local(filePath.getAbsolutePath());
				Picasso.with(mContext).load("file:" + curr.getCover_path_local()).into(holder.coverImage);
			} else {
				Picasso.with(mContext).load(curr.getCover_path())
						.transform(new SaveImageTransform(maxWidth, maxHeight, filePath.getAbsolutePath(), true))
						.into(holder.coverImage);
			}
		}

		// Only a locale string of exactly en shows the English name; all others show the Arabic
		// one.
		if (MyApplication.getInstance().getLocale().toString().equals("en")) {
			holder.name.setText(curr.getName_en());
		} else {
			holder.name.setText(curr.getName_ar());
		}

		// A date a-b-c is passed to the format string as c, b, a.
		String[] parts = curr.getPublish_date().split("-");
		holder.publication_date.setText(mContext.getString(R.string.publication_date_string, parts[2], parts[1], parts[0]));
	}


	@Override
	public int getItemCount() {
		return mData.size();
	}


	/**
	 * Replaces the list reference and redraws all rows; button taps then read positions from the
	 * new list.
	 */
	public void updateData(ArrayList<Magazine> newData) {
		mData = newData;
		notifyDataSetChanged();
	}

	public class MagazinesHolder extends RecyclerView.ViewHolder {

		public CircularProgressButton openButton;
		public ImageView coverImage;
		public TextView name;
		public TextView publication_date;
		/**
		 * Row index, refreshed on every bind and read by the button listener at tap time.
		 */
		public int pos;

		public MagazinesHolder(View v) {
			super(v);
			coverImage = v.findViewById(R.id.IVcover);
			name = v.findViewById(R.id.TVname);
			openButton = v.findViewById(R.id.openButton);
			publication_date = v.findViewById(R.id.TVpublicationDate);

			openButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looked up when tapped, so the dialog and download act on the row currently
					// bound to this holder.
					final Magazine curr = mData.get(pos);
					if (curr.getPdf_path_local() != null && !curr.getPdf_path_local().isEmpty()) {
						// Only a value longer than three characters is opened; values of one to
						// three characters, such as i or a percentage, make the tap do nothing.
						if (curr.getPdf_path_local().length() > 3) {

							AlertDialog openDialog = new AlertDialog.Builder(mContext)
									.setTitle(R.string.open_pdf_title)
									.setMessage(R.string.open_pdf_message)
									.setPositiveButton(R.string.open_pdf_motherchild, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent pdfIntent = new Intent(mContext, PDFViewActivity.class);
											pdfIntent.putExtra(PDFViewActivity.FILE_PATH, curr.getPdf_path_local());

											// Here the language rather than the full locale string
											// decides, so en with any country part also gets the
											// English issue name.
											if (MyApplication.getInstance().getLocale().getLanguage().equals("en")) {
												pdfIntent.putExtra(PDFViewActivity.ISSUE_NAME, curr.getName_en());
											} else {
												pdfIntent.putExtra(PDFViewActivity.ISSUE_NAME, curr.getName_ar());
											}

											mContext.startActivity(pdfIntent);
											dialog.dismiss();
										}
									})
									.setNegativeButton(R.string.open_pdf_otherapp, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent viewIntent = new Intent(Intent.ACTION_VIEW);
											// The stored path becomes a file Uri with the PDF MIME
											// type and goes through a chooser. NO_HISTORY keeps
											// the viewer out of the back stack once left. The
											// toast handles the case where no app can take the
											// intent.
											viewIntent.setDataAndType(Uri.fromFile(new File(curr.getPdf_path_local())), "application/pdf");
											viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
											Intent intent = Intent.createChooser(viewIntent, mContext.getString(R.string.open_pdf_chooser));
											try {
												mContext.startActivity(intent);
											} catch (ActivityNotFoundException e) {
												Toast.makeText(mContext, R.string.open_pdf_noapp, Toast.LENGTH_SHORT).show();
											}
										}
									})
									.setCancelable(true)
									.create();

							openDialog.show();
						}
					} else {
						// The service receives the list position. The button and the local field
						// switch to the i marker at once, so a rebind of this row still shows the
						// indeterminate state.
						Intent intent = new Intent(mContext, DownloadService.class);
						intent.putExtra(DownloadService.ARRAY_POSITION, pos);
						mContext.startService(intent);
						openButton.setIndeterminateProgressMode(true);
						openButton.setProgress(1);
						mData.get(pos).setPdf_path_local("i");
					}
				}
			});
		}
	}
}
