/*
 * Shows the coupon list in a grid of one or two columns. The list comes from the application-wide
 * coupon cache or, when that cache is empty or null, from a JSON download. onCreateView builds the
 * views, adapter and layout manager and starts the first fetch, onResume re-fetches when the cache
 * has been cleared, and the parent's refresh action reaches the same download path through
 * onRefresh. A successful download replaces the cache in MyApplication and hands the new list to
 * the adapter, while a progress bar, the list and an empty-state text are switched to show
 * loading, content or nothing. The scroll position survives recreation through the saved layout
 * manager state.
 */
package com.ixrelin.motherchildguide.Fragments;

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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixrelin.motherchildguide.Adapters.CouponsAdapter;
import com.ixrelin.motherchildguide.Models.Coupon;
import com.ixrelin.motherchildguide.MyApplication;
import com.ixrelin.motherchildguide.R;
import com.ixrelin.motherchildguide.Utilities.Constants;
import com.ixrelin.motherchildguide.Utilities.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsFragment extends Fragment {

    /**
     * Bundle key under which the layout manager's scroll state is stored here and read back in
     * onCreateView.
     */
    private static final String LAYOUT_STATE = "layout_state";

    private CouponsAdapter adapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private TextView mEmptyTV;

    /**
     * Points at the list held by MyApplication, so the adapter and the cache see the same object
     * until a download swaps in a new one.
     */
    private ArrayList<Coupon> mCoupons;

    public static CouponsFragment newInstance() {
        return new CouponsFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the grid's scroll position; mLayoutManager is set only in onCreateView, so this
        // relies on the view having been created.
        outState.putParcelable(LAYOUT_STATE, mLayoutManager.onSaveInstanceState());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_coupons, container, false);
        mProgressBar = v.findViewById(R.id.progressBar);
        mRecyclerView = v.findViewById(R.id.list);
        mEmptyTV = v.findViewById(R.id.TVempty);

        // Read before the adapter is built so a cached list is displayed immediately without a
        // network call.
        mCoupons = MyApplication.getInstance().getCoupons();

        int orientation = Constants.getScreenOrientation(getActivity());
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        // One column in portrait on a phone, two in landscape or whenever the isTablet resource is
        // true; for example, a phone rotated to landscape gets 2.
        int numColumns = 1;
        if ((orientation == Configuration.ORIENTATION_LANDSCAPE) || isTablet) {
            numColumns = 2;
        }

        // GridLayoutManager extends LinearLayoutManager, which is why the field's declared type
        // accepts it.
        mLayoutManager = new GridLayoutManager(getActivity(), numColumns);
        mRecyclerView.setLayoutManager(mLayoutManager);

        adapter = new CouponsAdapter(getActivity(), R.layout.list_row_coupons, mCoupons);
        mRecyclerView.setAdapter(adapter);

        // Only an empty or missing cache starts a download; otherwise the progress bar is hidden
        // and the cached list is shown at once.
        if (mCoupons == null || mCoupons.size() == 0) {
            getAllCoupons();
        } else {
            mProgressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        // Restored after the adapter is attached so the saved scroll position applies to the
        // filled list.
        if (savedInstanceState != null) {
            Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable(LAYOUT_STATE);
            if (savedRecyclerLayoutState != null)
                mLayoutManager.onRestoreInstanceState(savedRecyclerLayoutState);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        //reload when the cached coupons have been cleared
        if (MyApplication.getInstance().getCoupons() == null) {
            getAllCoupons();
        }

        // A differing count means the shared list changed while the fragment was paused, so the
        // adapter redraws.
        if (mCoupons.size() != adapter.getItemCount()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches all coupons when online, showing the progress bar and hiding the list until the
     * response or error arrives; offline it only shows a toast and hides the progress bar.
     */
    public void getAllCoupons() {
        if (Constants.isConnectedToInternet(getActivity())) {
            mProgressBar.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest("http://app-host.example/app/get_all_coupons.php",
                    new Response.Listener<JSONObject>() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A SUCCESS value other than 1 hides the progress bar and shows
                                // the empty-state text.
                                int success = response.getInt("SUCCESS");

                                if (success == 1) {
                                    JSONArray jsArray = response.getJSONArray("DATA");
                                    if (jsArray != null && jsArray.length() != 0) {
                                        ArrayList<Coupon> coupons = new ArrayList<>();
                                        // Each entry is parsed on its own; a malformed entry is
                                        // logged and skipped so the rest of the list still loads.
                                        for (int i = 0; i < jsArray.length(); i++) {
                                            try {
                                                JSONObject couponData = jsArray.getJSONObject(i);
                                                long id = Long.parseLong(couponData.getString("id"));
                                                String name_en = couponData.getString("name_en");
                                                String name_ar = couponData.getString("name_ar");
                                                String desc_en = couponData.getString("description_en");
                                                String desc_ar = couponData.getString("description_ar");
                                                // Spaces are encoded so the path can be used in a
                                                // URL; for example, "spring sale.jpg" becomes
                                                // "spring%20sale.jpg".
                                                String coupon_img_path = couponData.getString("image_path").replace(" ", "%20");
                                                String publish_date = couponData.getString("publish_date");
                                                String exp_date = couponData.getString("expiration_date");

                                                // The local image path slot is passed as null, and
                                                // the publish and expiration dates keep the server
                                                // strings unchanged.
                                                coupons.add(new Coupon(id, name_en, name_ar, desc_en, desc_ar, coupon_img_path,
                                                        null, exp_date, publish_date));

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // The list counts as changed when the sizes differ or when
                                        // any position holds a different object reference than the
                                        // cached list.
                                        boolean dataChanged = false;
                                        if (coupons.size() == mCoupons.size()) {
                                            for (int i = 0; i < mCoupons.size(); i++) {
                                                if (coupons.get(i) != mCoupons.get(i)) {
                                                    dataChanged = true;
                                                    break;
                                                }
                                            }
                                        } else {
                                            dataChanged = true;
                                        }

                                        if (dataChanged) {
                                            // The new list goes into the application cache first
                                            // and is read back, so the field and the adapter share
                                            // the cached instance.
                                            MyApplication.getInstance().setCoupons(coupons);
                                            mCoupons = MyApplication.getInstance().getCoupons();
                                            adapter.updateData(mCoupons);
                                        }

                                        // Runs for any non-empty DATA array, whether or not the
                                        // data changed.
                                        mProgressBar.setVisibility(View.GONE);
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        mEmptyTV.setVisibility(View.GONE);
                                    } else {
                                        // An empty DATA array hides both the list and the progress
                                        // bar and leaves only the empty-state text.
                                        mRecyclerView.setVisibility(View.GONE);
                                        mProgressBar.setVisibility(View.GONE);
                                        mEmptyTV.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    mProgressBar.setVisibility(View.GONE);
                                    mEmptyTV.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException e) {
                                // A missing SUCCESS or DATA field ends loading and shows whatever
                                // list the adapter already holds.
                                e.printStackTrace();
                                mProgressBar.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The error can arrive after the fragment is detached; the null check
                            // avoids touching a missing activity.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.get_coupons_error, Toast.LENGTH_SHORT).show();
                                mProgressBar.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                if (error.getMessage() != null) {
                                    Log.e(Constants.LOG_TAG, error.getMessage());
                                }
                            }
                        }
                    });
            // The request is queued on the shared Volley queue, and its callbacks run later on the
            // main thread.
            VolleySingleton.getInstance().getRequestQueue().add(jsObjRequest);
        } else {
            Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the parent HomeFragment's refresh menu item to force a new download.
     */
    public void onRefresh() {
        getAllCoupons();
    }

}
