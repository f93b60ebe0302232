/*
 * Lists social links as rows of an icon and a label, and opens the matching URL through an app
 * chooser when a row is tapped. Three resource arrays (labels, URLs and icons) are read separately
 * and matched by index, so they must keep the same order and length.
 */
package com.ixrelin.motherchildguide.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelin.motherchildguide.R;

public class SocialLinksFragment extends Fragment {

    private ListView listView;
    private String[] urls;

    public static SocialLinksFragment newInstance() {
        return new SocialLinksFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_links, container, false);
        // Kept in a field because both the click listener and the adapter's getItem index into it.
        urls = getResources().getStringArray(R.array.socialLinkUrls);
        listView = v.findViewById(R.id.linksList);

        // Icons come through a TypedArray so each entry yields its resource id; an entry that
        // isn't a resource gives 0.
        TypedArray taIcons = getResources().obtainTypedArray(R.array.linksIcons);  //get icon resource ids
        int[] icons = new int[taIcons.length()];
        for (int i = 0; i < taIcons.length(); i++) {
            icons[i] = taIcons.getResourceId(i, 0);
        }
        // TypedArray instances are pooled, so this one is returned once the ids are copied.
        taIcons.recycle();

        LinksAdapter adapter = new LinksAdapter(getActivity(), getResources().getStringArray(R.array.socialLinks), icons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls[position]));
                // The opened activity isn't kept in the back stack once the user leaves it.
                linkIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                Intent chooser = Intent.createChooser(linkIntent, getString(R.string.view_link_chooser));
                // Checks the plain link intent rather than the chooser, so the toast covers the
                // case where no installed app can open the link.
                if (linkIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(chooser);
                } else {
                    Toast.makeText(getActivity(), R.string.no_browser_app, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return v;
    }

    /**
     * Binds the label and icon arrays to list rows, reusing a recycled row view when the ListView
     * supplies one.
     */
    public class LinksAdapter extends BaseAdapter {

        String[] links;
        int[] icons;
        private LayoutInflater inflater;

        public LinksAdapter(Context context, String[] links, int[] icons) {
            this.links = links;
            this.icons = icons;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The label array sets the row count, and the icon and URL arrays are indexed with the
            // same positions.
            return links.length;
        }

        @Override
        public Object getItem(int i) {
            // Returns the row's URL rather than its label.
            return urls[i];
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there's no view to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_row_links, parent, false);
            }

            ImageView iconView = convertView.findViewById(R.id.IVlinkImage);
            iconView.setImageResource(icons[position]);

            TextView linkDescName = convertView.findViewById(R.id.TVlinkDescription);
            linkDescName.setText(links[position]);

            return convertView;
        }

    }

}
