/*
 * Shows one podcast's details and its episode list. The collection id comes from the fragment
 * arguments and is sent to WebService, and a spinner turns while the request runs. For each entry
 * in the returned JSON, the code fills the header views, loads the artwork and requests that
 * entry's feed XML. Each feed response is parsed by ParseTask into CastChosen items, which are
 * appended to dataList and shown through a new adapter. A background thread clears the activity's
 * isTransitioning flag after 1.5 seconds.
 */
package com.fenrobex.podbay;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrobex.podbay.util.ImageCache;
import com.fenrobex.podbay.util.ImageFetcher;
import com.fenrobex.podbay.util.ParseTask;
import com.fenrobex.podbay.util.WebService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ChosenFragment extends Fragment {
	
	private ListView chosenList;
	private TextView showTitle, episodeText, artistName, genreText;
	private ImageView showImage, loadIcon, loadBorder;
	
	private RotateAnimation rAnim;
	
	private String collectionId;
	/**
	 * Created anew when the collection response arrives. Every feed response appends to it, so the
	 * list and the episode count cover all feeds parsed so far.
	 */
	private List<CastChosen> dataList;
	private ImageFetcher mImageWorker;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		        
        // Inflated with no parent, so the fragment manager attaches the returned view itself.
        View v = inflater
                .inflate(R.layout.fragment_chosen, null);
        
        // The collection id is used to grab the json for the podcast
        collectionId = getArguments().getString("id");
        
        // Clear the transition flag after a short delay, on the activity taken now, as the
        // fragment may be detached by then
        final MainActivity activity = (MainActivity)getActivity();
        new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1500);
					activity.isTransitioning = false;
				} catch(Exception e) {
					// Reached only if the sleep is interrupted, so the flag is cleared in that
					// case as well.
					activity.isTransitioning = false;
				}
			}
		}).start();
               
        // Initializing all the elements
        chosenList = (ListView) v.findViewById(R.id.chosenList);
        showImage = (ImageView) v.findViewById(R.id.chosenImage);
        showTitle = (TextView) v.findViewById(R.id.chosenShowText);
        artistName = (TextView) v.findViewById(R.id.chosenArtistText);
        genreText = (TextView) v.findViewById(R.id.chosenGenreText);
        episodeText = (TextView) v.findViewById(R.id.chosenEpisodeText);
        
        loadBorder = (ImageView) v.findViewById(R.id.chosenLoadingBorder);
        loadIcon = (ImageView) v.findViewById(R.id.chosenLoadingIcon);
        
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        Typeface typeface = ((MainActivity)getActivity()).typeface;
        showTitle.setTypeface(typeface);
        
        // ImageFetcher reference for switching out image
        mImageWorker = new ImageFetcher(getActivity(), 125);
        
        mImageWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(), "images"));
        // With fade-in off, the artwork is shown as soon as it is loaded.
        mImageWorker.setImageFadeIn(false);
        
        // Spin the loading indicator until the feed request has finished
        rAnim = GlobalData.getRotateAnimation(loadBorder, loadIcon);
		loadBorder.startAnimation(rAnim);
        
        
		// The code treats a null result as a failed load: it stops the spinner and shows a toast.
		WebService.getChosenInfo(new WebService.WebListener() {
			
			@Override
			public void onComplete(String result) {
				dataList = new ArrayList<CastChosen>();
				
				try {
					if(result != null) {
						
						JSONObject root = new JSONObject(result);
						JSONArray array = root.getJSONArray("results");
						// Each entry overwrites the header views, so with several entries the last
						// one's text remains, while feeds are requested for all of them.
						for(int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);		
							
							final String feed = object.getString("feedUrl");
							
							// getString throws JSONException for a missing key. That ends the
							// loop, and the catch below stops the spinner.
							mImageWorker.loadImage(object.getString("artworkUrl600"), showImage);
							artistName.setText(object.getString("artistName"));
							showTitle.setText(object.getString("collectionName"));
							genreText.setText("Genre: " + object.getString("primaryGenreName"));
							
							// Load the episode feed for this podcast
                            WebService.getXMLInfo(new WebService.WebListener() {
                            	
                            	@Override
                            	public void onComplete(String result) {
                            		// Cancelled on the first feed response and before parsing, so
                            		// a parse failure still ends the spinner.
                            		rAnim.cancel();
                            		ByteArrayInputStream is;
                            		try { 
                            			if(result != null) {
                            				is = new ByteArrayInputStream(result.getBytes());          				
                            				// IOException or XmlPullParserException skip the
                            				// adapter and count update; they are only logged, and
                            				// items added earlier stay.
                            				dataList.addAll(ParseTask.parse(is));
                            				// The fragment may have been detached by the time the
                            				// response arrives. In that case the adapter is
                            				// skipped, but the count text is still set.
                            				if(getActivity() != null)
                            					chosenList.setAdapter(new PodcastChosenAdapter(getActivity(), dataList));
                            				// Counts every item collected so far. For example,
                            				// with two feeds of 10 and 5 episodes, this shows 10
                            				// or 5 after the first response and 15 after both.
                            				episodeText.setText("Episodes available: " + String.valueOf(dataList.size()));
                            			} else {
                            				if(getActivity() != null)
                            					Toast.makeText(getActivity(), "Could not load podcasts.", Toast.LENGTH_LONG).show();
                            			}
                            			
                            		} catch(IOException e) {
                            			e.printStackTrace();
                            		} catch(XmlPullParserException e) {
                            			e.printStackTrace();
                            		}
                            	}
                            }, feed);
						}
						
					} else {
						// No feed request follows a null collection result, so the spinner is
						// stopped here.
						rAnim.cancel();
						if(getActivity() != null)
							Toast.makeText(getActivity(), "Could not load podcasts.", Toast.LENGTH_LONG).show();
					}
					
				} catch(JSONException e) {
					// Feed requests already started for earlier entries still run and fill the
					// list.
					e.printStackTrace();
					rAnim.cancel();
				}
			}
		}, collectionId);
       
        // Returned before any response arrives; the listeners fill the views in later.
        return v;
    }
}
