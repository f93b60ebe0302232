/*
 * Shows the magazine list in a one- or two-column grid and reflects PDF download progress on list
 * items. The list comes from the application-wide magazine cache or from a JSON download.
 * onCreateView builds the views, adapter and layout manager and fetches when the cache is empty.
 * onResume registers a broadcast receiver for download notifications and re-fetches if the cache
 * was cleared, and onPause unregisters it, so the two calls must stay paired. A refresh keeps each
 * magazine's already-downloaded local PDF path by matching ids before the new list replaces the
 * cache.
 */
package com.ixrelin.motherchildguide.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixrelin.motherchildguide.Adapters.MagazinesAdapter;
import com.ixrelin.motherchildguide.Models.Magazine;
import com.ixrelin.motherchildguide.MyApplication;
import com.ixrelin.motherchildguide.R;
import com.ixrelin.motherchildguide.Services.DownloadService;
import com.ixrelin.motherchildguide.Utilities.Constants;
import com.ixrelin.motherchildguide.Utilities.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazinesFragment extends Fragment {

    private static final String LAYOUT_STATE = "layout_state";

    private MagazinesAdapter adapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;

    private ArrayList<Magazine> mMagazines;

    /**
     * Receives download progress broadcasts that carry an adapter position and a progress value,
     * and applies the value to that row's open button.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int pos = bundle.getInt(DownloadService.ARRAY_POSITION);

                if (adapter != null) {
                    MagazinesAdapter.MagazinesHolder holder =
                            (MagazinesAdapter.MagazinesHolder) mRecyclerView.findViewHolderForAdapterPosition(pos);
                    // The holder's stored position is checked again so a recycled holder bound to
                    // another magazine doesn't receive this progress.
                    if (holder != null && holder.openButton != null && holder.pos == pos) {
                        // The button leaves its spinning mode on the first progress update so
                        // later values show as determinate progress.
                        if (holder.openButton.isIndeterminateProgressMode()) {
                            holder.openButton.setIndeterminateProgressMode(false);
                        }
                        holder.openButton.setProgress(bundle.getInt(DownloadService.PROGRESS));
                    }
                }
            }
        }
    };

    public static MagazinesFragment newInstance() {
        return new MagazinesFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the grid scroll position; this depends on onCreateView having created
        // mLayoutManager.
        outState.putParcelable(LAYOUT_STATE, mLayoutManager.onSaveInstanceState());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_magazines, container, false);
        mProgressBar = v.findViewById(R.id.progressBar);
        mRecyclerView = v.findViewById(R.id.list);

        // Shared with MyApplication so a cached list is displayed at once without a network call.
        mMagazines = MyApplication.getInstance().getMagazines();

        int orientation = Constants.getScreenOrientation(getActivity());
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        // One column on a portrait phone, two in landscape or on a tablet, as decided by the
        // isTablet resource.
        int numColumns = 1;
        if ((orientation == Configuration.ORIENTATION_LANDSCAPE) || isTablet) {
            numColumns = 2;
        }

        mLayoutManager = new GridLayoutManager(getActivity(), numColumns);
        mRecyclerView.setLayoutManager(mLayoutManager);

        adapter = new MagazinesAdapter(getActivity(), R.layout.list_row_magazines, mMagazines);
        mRecyclerView.setAdapter(adapter);

        // Only an empty or missing cache starts a download.
        if (mMagazines == null || mMagazines.size() == 0) {
            getAllMagazines();
        } else {
            mProgressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        // Applied after the adapter is set so the saved scroll position refers to the filled list.
        if (savedInstanceState != null) {
            Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable(LAYOUT_STATE);
            if (savedRecyclerLayoutState != null)
                mLayoutManager.onRestoreInstanceState(savedRecyclerLayoutState);
        }

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume; unregistering a receiver that was never registered
        // throws, so the order of the two callbacks matters.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so progress updates never reach the views of a paused
        // fragment.
        getActivity().registerReceiver(receiver, new IntentFilter(DownloadService.NOTIFICATION));

        // A null cache means it was cleared elsewhere, so the list is reloaded; otherwise a count
        // mismatch only redraws the adapter.
        if (MyApplication.getInstance().getMagazines() == null) {
            getAllMagazines();
        } else if (mMagazines.size() != adapter.getItemCount()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches all magazines when online, hiding the list behind the progress bar until a response
     * or error arrives; offline it shows a toast and hides the progress bar.
     */
    public void getAllMagazines() {
        if (Constants.isConnectedToInternet(getActivity())) {
            mProgressBar.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest("http://app-host.example/app/get_all_magazines.php",
                    new Response.Listener<JSONObject>() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                int success = response.getInt("SUCCESS");

                                if (success == 1) {
                                    JSONArray jsArray = response.getJSONArray("DATA");
                                    if (jsArray != null && jsArray.length() != 0) {
                                        ArrayList<Magazine> magazines = new ArrayList<>();
                                        // Each entry is parsed separately, so a malformed one is
                                        // logged and skipped without losing the others.
                                        for (int i = 0; i < jsArray.length(); i++) {
                                            try {
                                                JSONObject magazineData = jsArray.getJSONObject(i);
                                                long id = Long.parseLong(magazineData.getString("id"));
                                                String name_en = magazineData.getString("name_en");
                                                String name_ar = magazineData.getString("name_ar");
                                                // Spaces are encoded so both paths work in URLs; for
                                                // example, "issue 3.pdf" becomes "issue%203.pdf".
                                                String pdf_path = magazineData.getString("pdf_path").replace(" ", "%20");
                                                String cover_path = magazineData.getString("cover_path").replace(" ", "%20");
                                                String publish_date = magazineData.getString("publish_date");

                                                // The local PDF and cover paths are null here; the
                                                // local PDF path may be copied from the cached list
                                                // below.
                                                magazines.add(new Magazine(id, name_en, name_ar, pdf_path, null,
                                                        cover_path, null, publish_date));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // The list counts as changed when the sizes differ or when
                                        // some position holds a different object reference than
                                        // the cached list.
                                        boolean dataChanged = false;
                                        if (magazines.size() == mMagazines.size()) {
                                            for (int i = 0; i < mMagazines.size(); i++) {
                                                if (magazines.get(i) != mMagazines.get(i)) {
                                                    dataChanged = true;
                                                    break;
                                                }
                                            }
                                        } else {
                                            dataChanged = true;
                                        }

                                        if (dataChanged) {
                                            // Copies the local PDF path from the cached magazine
                                            // with the same id, so a download already on the
                                            // device stays linked; for example, a refreshed
                                            // magazine with id 7 takes the path stored for cached
                                            // id 7.
                                            for (Magazine magazine : magazines) {
                                                for (Magazine stored : mMagazines) {
                                                    if (stored.getId() == magazine.getId()) {
                                                        magazine.setPdf_path_local(stored.getPdf_path_local());
                                                    }
                                                }
                                            }
                                            // Stored in the application cache and read back so the
                                            // field and the adapter use the cached instance.
                                            MyApplication.getInstance().setMagazines(magazines);
                                            mMagazines = MyApplication.getInstance().getMagazines();
                                            adapter.updateData(mMagazines);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached after every response, including an unsuccessful SUCCESS
                            // value, an empty array or a parse failure, so loading always ends
                            // with the list visible.
                            mProgressBar.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The error may arrive after the fragment is detached; the check
                            // avoids using a missing activity.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.get_magazines_error, Toast.LENGTH_SHORT).show();
                                mProgressBar.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                if (error.getMessage() != null) {
                                    Log.e(Constants.LOG_TAG, error.getMessage());
                                }
                            }
                        }
                    });
            VolleySingleton.getInstance().getRequestQueue().add(jsObjRequest);
        } else {
            Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Called from HomeFragment's refresh menu item.
     */
    public void onRefresh() {
        getAllMagazines();
    }

}
