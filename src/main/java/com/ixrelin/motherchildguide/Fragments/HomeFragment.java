/*
 * Hosts a ViewPager of child fragments with a tab strip above it, plus a refresh menu item. The
 * pager adapter builds a magazines page at position 0 and a coupons page at position 1, taking the
 * titles and page count from a string array. When refresh is chosen, the fragment finds the
 * currently shown child by the tag FragmentPagerAdapter gives it and calls that child's onRefresh.
 * The selected page index is saved and restored across recreation.
 */
package com.ixrelin.motherchildguide.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.ixrelin.motherchildguide.R;

public class HomeFragment extends Fragment {

    private static final String CURRENT_PAGE = "current_page";

    private PagerSlidingTabStrip tabStrip;
    private ViewPager mPager;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's menu, and so the refresh item, would not be added to the
        // activity's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so onCreateView can return the pager to the same tab after recreation.
        outState.putInt(CURRENT_PAGE, mPager.getCurrentItem());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasSelected;
        if (item.getItemId() == R.id.action_refresh) {
            wasSelected = true;
            // FragmentPagerAdapter tags each child as "android:switcher:" plus the pager id and
            // the item id, which by default equals the position, so this finds the visible page.
            Fragment currFragment = getChildFragmentManager().findFragmentByTag
                    ("android:switcher:" + R.id.homePager + ":" + mPager.getCurrentItem());

            // The child may not exist yet, in which case refresh does nothing.
            if (currFragment != null) {
                if (currFragment instanceof MagazinesFragment) {
                    ((MagazinesFragment) currFragment).onRefresh();
                } else if (currFragment instanceof CouponsFragment) {
                    ((CouponsFragment) currFragment).onRefresh();
                }
            }
        } else {
            wasSelected = super.onOptionsItemSelected(item);
        }

        return wasSelected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        tabStrip = view.findViewById(R.id.homeTabs);
        mPager = view.findViewById(R.id.homePager);
        // Uses the child fragment manager so the pages are owned by this fragment rather than by
        // the activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), getActivity());
        mPager.setAdapter(adapter);
        // Keeps up to three pages on each side in memory, so switching tabs doesn't recreate the
        // pages and drop their loaded lists.
        mPager.setOffscreenPageLimit(3);   //load them all!

        // Converts 4dp to pixels for the current screen density; for example, 8 px at density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mPager.setPageMargin(pageMargin);

        // Tabs stretch to share the strip's full width.
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(mPager);

        if (savedInstanceState != null) {
            // Falls back to the first page when no index was saved.
            int currPage = savedInstanceState.getInt(CURRENT_PAGE, 0);
            mPager.setCurrentItem(currPage);
        }

        return view;
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private Activity activity;
        /**
         * Read when the adapter is constructed, so the fragment must already be attached for its
         * resources to be available.
         */
        private final String[] TITLES = getResources().getStringArray(R.array.HomeMenus);
        private int nrItems;


        public ViewPagerAdapter(FragmentManager fm, Activity activity) {
            super(fm);
            this.activity = activity;
            // The number of pages follows the number of titles in the array.
            nrItems = TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            switch (position) {
                case 0:
                    f = MagazinesFragment.newInstance();
                    break;
                case 1:
                    f = CouponsFragment.newInstance();
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return nrItems;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
