package com.fenrobex.podbay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrobex.podbay.util.WebService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the podcasts returned for one genre id, under a header row showing the title in uppercase.
 */
public class CastFragment extends Fragment {
	
	private String title;
	private String id;
	
	private List<CastItem> items;
	
	private ListView list;
	private ImageView loadIcon, loadBorder;
	private RotateAnimation rAnim;
	
	// main constructor; title and id are kept in the arguments, which onCreateView reads, so that
	// the system can rebuild the fragment through the no-arg constructor
	public CastFragment(String title, String id) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("id", id);
		setArguments(args);
	}

	public CastFragment() {
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the fragment layout
        View v = inflater
                .inflate(R.layout.fragment_top, null);
        title = getArguments().getString("title");
        id = getArguments().getString("id");
               
        // Clears MainActivity.isTransitioning about 1.5 s after the view is built. The catch
        // clears it too, so an interrupted sleep still clears it. The activity is taken now, as
        // the fragment may be detached by then.
        final MainActivity activity = (MainActivity)getActivity();
        new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1500);
					activity.isTransitioning = false;
				} catch(Exception e) {
					activity.isTransitioning = false;
				}
			}
		}).start();
        
        list = (ListView) v.findViewById(R.id.topList);
        
        loadIcon = (ImageView) v.findViewById(R.id.topIconImage);
		loadBorder = (ImageView) v.findViewById(R.id.topBorderImage);
		
		// Header for the ListView
		LinearLayout headerView = new LinearLayout(getActivity());
		// Text for title
		TextView tv = new TextView(getActivity());
		tv.setText(this.title.toUpperCase());
		tv.setTextColor(getActivity().getResources().getColor(android.R.color.white));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.header_size));
		tv.setTypeface(((MainActivity)getActivity()).typeface);
		headerView.addView(tv);
		// Set the margin for header
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
		params.setMargins( (int) getActivity().getResources().getDimension(R.dimen.standard_margin), 0, 0, 0);
		tv.setLayoutParams(params);
		
        rAnim = GlobalData.getRotateAnimation(loadBorder, loadIcon);
		loadBorder.startAnimation(rAnim);
               
        // The header is added here, before onComplete sets the adapter, because older ListView
        // versions reject headers added after an adapter is set.
        list.addHeaderView(headerView);
                
        WebService.getGenreInfo(new WebService.WebListener() {
			
			@Override
			public void onComplete(String result) {
				// A fresh list is built on every reply. A null result still ends with an empty
				// adapter after the toast.
				items = new ArrayList<CastItem>();
				
				try {
					if(result != null) {
						
						JSONObject object = new JSONObject(result);
						JSONArray array = object.getJSONObject("feed").getJSONArray("entry");
						
						for(int i = 0; i < array.length(); i++) {
							JSONObject data = array.getJSONObject(i);
							
							JSONObject nameObject = data.getJSONObject("im:name");
							JSONObject artistObject = data.getJSONObject("im:artist");
							// Takes the third image of each entry. An entry with fewer images, or
							// any missing key, throws JSONException, which jumps past the adapter
							// setup; the catch still stops the spinner.
							JSONObject imageObject = data.getJSONArray("im:image").getJSONObject(2);
							JSONObject idObject = data.getJSONObject("id").getJSONObject("attributes");
							
							items.add(new CastItem( nameObject.getString("label"), imageObject.getString("label"), 
									artistObject.getString("label"), idObject.getString("im:id")));
						}
						
					} else {
						if(getActivity() != null)
							Toast.makeText(getActivity(), "Could not load podcasts.", Toast.LENGTH_LONG).show();
					}
					// Cancelling ends the animation, and the listener from
					// GlobalData.getRotateAnimation then hides both loading images.
					rAnim.cancel();
					// getActivity() is null once the fragment is detached, which can happen before
					// the reply arrives.
					if(getActivity() != null)
						list.setAdapter(new PodcastItemAdapter(getActivity(), items, false));
					
				} catch(JSONException e) {
					e.printStackTrace();
					rAnim.cancel();
				}
			}
		}, this.id);
       
        return v;
    }
    
}
