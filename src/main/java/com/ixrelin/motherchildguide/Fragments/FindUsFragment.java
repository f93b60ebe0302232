/*
 * Shows the static find-us page: newInstance builds the fragment with no arguments, and
 * onCreateView inflates its layout without attaching it to the container, since the fragment
 * manager adds the returned view.
 */
package com.ixrelin.motherchildguide.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrelin.motherchildguide.R;

public class FindUsFragment extends Fragment {

    public static FindUsFragment newInstance() {
        return new FindUsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_us, container, false);
    }
}
