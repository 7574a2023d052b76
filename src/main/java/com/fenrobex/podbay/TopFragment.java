/*
 * Builds the chart-list screen. It inflates the layout and hides the loading image and its border,
 * because nothing is fetched here. It then fills the list with one CastData per chart: the overall
 * chart first, then one entry per GENRES row in table order, each with artwork under the
 * directory's base URL. A background thread clears the activity's transition flag after a fixed
 * delay.
 */
package com.fenrobex.podbay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenrobex.podbay.util.WebService;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the charts: the overall top podcasts first, then one chart for each podcast genre of the
 * directory. Picking one opens its CastFragment.
 */
public class TopFragment extends Fragment {

	/**
	 * The directory's podcast genres and their genre ids.
	 */
	private static final String[][] GENRES = {
		{ "Arts", "1301" }, { "Business", "1321" }, { "Comedy", "1303" }, { "Education", "1304" },
		{ "Fiction", "1483" }, { "Government", "1511" }, { "Health & Fitness", "1512" },
		{ "History", "1487" }, { "Kids & Family", "1305" }, { "Leisure", "1502" },
		{ "Music", "1310" }, { "News", "1489" }, { "Religion & Spirituality", "1314" },
		{ "Science", "1533" }, { "Society & Culture", "1324" }, { "Sports", "1545" },
		{ "Technology", "1318" }, { "True Crime", "1488" }, { "TV & Film", "1309" }
	};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater
                .inflate(R.layout.fragment_top, null);

        // Clears MainActivity.isTransitioning after the slide, as the other screens do.
        new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1500);
				} catch(InterruptedException e) {
				}
				// getActivity returns null once the fragment is detached. A screen closed before
				// the delay ends therefore skips the reset instead of throwing on the background
				// thread.
				MainActivity activity = (MainActivity)getActivity();
				if (activity != null) {
					activity.isTransitioning = false;
				}
			}
		}).start();

        // Nothing loads here, so the spinner stays hidden.
        v.findViewById(R.id.topIconImage).setVisibility(View.GONE);
        v.findViewById(R.id.topBorderImage).setVisibility(View.GONE);

        // The base URL is read when the view is built, so changing the directory property before
        // this screen opens moves the artwork too. For example, the row {"Technology", "1318"}
        // gives base + "/art/genre-1318.png".
        String artwork = WebService.getBaseUrl() + "/art/";
        List<CastData> charts = new ArrayList<CastData>();
        // The overall chart has no genre id.
        charts.add(new CastData(artwork + "top.png", "Top Podcasts"));
        for (String[] genre : GENRES) {
        	// GENRES row order is the list order. genre[0] is the label and genre[1] is passed as
        	// the third CastData argument; the overall chart above uses the two-argument form.
        	charts.add(new CastData(artwork + "genre-" + genre[1] + ".png", genre[0], genre[1]));
        }
        ((ListView) v.findViewById(R.id.topList)).setAdapter(new PodcastListAdapter(getActivity(), charts));

        return v;
    }
}
