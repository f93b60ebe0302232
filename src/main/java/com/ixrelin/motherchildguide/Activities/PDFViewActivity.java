/*
 * Displays a PDF whose file path and title arrive as intent extras, in the app's chosen language
 * and layout direction. The up button acts as back. The viewer opens at page 1, or at the page
 * onSaveInstanceState recorded before recreation. A missing path, or one that is not a regular
 * file, leaves the viewer empty.
 */
package com.ixrelin.motherchildguide.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.ixrelin.motherchildguide.MyApplication;
import com.ixrelin.motherchildguide.R;
import com.ixrelin.motherchildguide.Utilities.Constants;

import java.io.File;

public class PDFViewActivity extends AppCompatActivity implements
		OnLoadCompleteListener, OnPageChangeListener {


	private static final String SAVED_PAGE = "saved_page";

	public static final String FILE_PATH = "file_path";
	public static final String ISSUE_NAME = "issue_name";

	private PDFView pdfView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.setLocale(this, MyApplication.getInstance().getLocale());
		if (MyApplication.getInstance().getLocale().getLanguage().equals("ar")) {
			Constants.forceRTLIfSupported(this, true);
		} else {
			Constants.forceRTLIfSupported(this, false);
		}

		setContentView(R.layout.activity_pdfview);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		pdfView = findViewById(R.id.pdfview);

		String filePath = getIntent().getStringExtra(FILE_PATH);
		String issueName = getIntent().getStringExtra(ISSUE_NAME);

		getSupportActionBar().setTitle(issueName);

		// Default starting page. After recreation, the saved page replaces it.
		int currPage = 1;
		if (savedInstanceState!=null){
			currPage = savedInstanceState.getInt(SAVED_PAGE, 1);
		}

		if (filePath != null) {
			try{
				File file = new File(filePath);

				// Directories and nonexistent paths are skipped silently. Only an exception thrown
				// while building or loading the viewer shows the toast.
				if(file.isFile()) {
					pdfView.fromFile(file)
							.defaultPage(currPage)
							.enableSwipe(true)
							.onLoad(this)
							.onPageChange(this)
							.swipeVertical(false)
							.load();
				}
			}catch (Exception e){
				Toast.makeText(this, "The pdf could not be oppened. Please go to settings and clear the data.", Toast.LENGTH_SHORT).show();
			}

		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate menu to add items to action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_pdfview, menu);
		return true;
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		boolean back = false;
		int id = item.getItemId();
		// The home (up) item goes back and returns true to end handling. Every other item falls
		// through to the superclass.
		if (id==android.R.id.home){
			super.onBackPressed();
			back = true;
		}

		return back || super.onOptionsItemSelected(item);
    }

	@Override
	public void loadComplete(int nbPages) {

	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can pass it to defaultPage when the activity is recreated.
		outState.putInt(SAVED_PAGE, pdfView.getCurrentPage());
	}

	@Override
	public void onPageChanged(int page, int pageCount) {

	}
}
