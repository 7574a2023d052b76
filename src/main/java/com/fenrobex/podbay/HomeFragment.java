/*
 * Drives the home screen: a search field with live results, a recently played list, and a
 * now-playing panel. Each edit to the search field starts a web search, unless one is already
 * running; in that case the newest text is queued. When a search completes, its listener parses
 * the JSON results into CastItems, shows them, and then runs any queued query. Focus on the search
 * field swaps the default views for the search views, and hideSearch swaps them back. The public
 * update methods use views and the image fetcher that onCreateView assigns, so they work only
 * after it has run.
 */
package com.fenrobex.podbay;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrobex.podbay.util.ImageCache;
import com.fenrobex.podbay.util.ImageFetcher;
import com.fenrobex.podbay.util.WebService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment
{
    private ImageView loadBorder;
    private ImageView loadIcon;
    private EditText searchText;
    private TextView recentText;
    private TextView nowPlayingTitle;
    private TextView nowPlayingDescription;
    private ImageButton nowPlayingButton;
    private RelativeLayout nowPlayingLayout;
    private TextView nowPlayingText;
    private ImageView nowPlayingImage;
    private ImageButton topButton;

    private ListView searchList;
    private ListView recentList;
    private LinearLayout itemsLayout;

    /**
     * Holds the rotation for the current search so that hideSearch and the search listener can
     * cancel it; it stays null until the first search starts.
     */
    private RotateAnimation rAnim = null;

    /**
     * Replaced by a fresh list on every completed search, so results never pile up across
     * searches.
     */
    private List<CastItem> itemList;

    private ImageFetcher mImageWorker = null;

    /**
     * True while a request is in flight. queue keeps only the latest text typed meanwhile, so
     * typing "a", "ab", "abc" during one request leaves "abc" and leads to a single follow-up
     * search.
     */
    private boolean isSearching = false;
    private String queue = null;

    /**
     * Starting point for fragment creation
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout + get views
        View v = inflater.inflate(R.layout.fragment_default, null);

        topButton = (ImageButton) v.findViewById(R.id.defaultBrowseButton);
        searchText = (EditText) v.findViewById(R.id.defaultSearchEdit);
        recentText = (TextView) v.findViewById(R.id.defaultRecentText);
        nowPlayingText = (TextView) v.findViewById(R.id.defaultNowPlayingText);
        nowPlayingTitle = (TextView) v.findViewById(R.id.defaultCastText);
        nowPlayingDescription = (TextView) v.findViewById(R.id.defaultCastDesc);
        nowPlayingButton = (ImageButton) v.findViewById(R.id.defaultCastButton);

        loadIcon = (ImageView) v.findViewById(R.id.defaultSearchIcon);
        loadBorder = (ImageView) v.findViewById(R.id.defaultSearchBorder);

        nowPlayingImage = (ImageView) v.findViewById(R.id.defaultCastImage);

        itemsLayout = (LinearLayout) v.findViewById(R.id.defaultMainLayout);
        nowPlayingLayout = (RelativeLayout) v.findViewById(R.id.defaultNowPlayingLayout);
        searchList = (ListView) v.findViewById(R.id.defaultList);
        recentList = (ListView) v.findViewById(R.id.recentList);

        // Set up the Image cache
        mImageWorker = new ImageFetcher(getActivity(), (int)getResources().getDimension(R.dimen.image_size));
        mImageWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(), "images"));
        // Fade-in is off, so fetched images appear at once.
        mImageWorker.setImageFadeIn(false);

        // Update lists/data
        updateList();
        // Runs after mImageWorker is set, because updatePlaying uses it to load the cover image.
        updatePlaying();

        // When user clicks the home button when audio is playing
        nowPlayingButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v)
            {
                ((MainActivity)getActivity()).togglePodcast(null);
            }
        });

        // When user clicks top button when not searching
        topButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v)
            {
                // Ignore the touch while a transition is in progress
                if (!((MainActivity)getActivity()).isTransitioning)
                {
                    ((MainActivity)getActivity()).loadTop();
                }
            }
        });

        // When user types in search bar
        searchText.addTextChangedListener(new TextWatcher(){
            // Also fires for the setText("") in hideSearch, so clearing the field starts or queues
            // a search for the empty string.
            public void afterTextChanged(Editable s)
            {
                if (isSearching)
                {
                    queue = s.toString();
                }
                else
                {
                    // Initialize loading animations
                    isSearching = true;
                    // Spaces become underscores before the query is sent, e.g. "tech news" is sent
                    // as "tech_news".
                    WebService.getSearchInfo(searchListener, s.toString().replace(' ', '_'));
                    loadBorder.setVisibility(View.VISIBLE);
                    loadIcon.setVisibility(View.VISIBLE);
                    // A new animation is built for each search and stored, so later cancel calls
                    // stop the one now running.
                    rAnim = GlobalData.getRotateAnimation(loadBorder, loadIcon);
                    loadBorder.startAnimation(rAnim);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        // When user taps in the search text bar
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener(){ public void onFocusChange(View v, boolean hasFocus)
            {
                // Gaining focus switches to search mode and asks the activity to show its back
                // control; losing focus restores the browse button and item layout.
                if (hasFocus)
                {
                    // Display search specific views
                    topButton.setVisibility(View.GONE);
                    itemsLayout.setVisibility(View.GONE);
                    loadBorder.setVisibility(View.VISIBLE);
                    loadIcon.setVisibility(View.VISIBLE);
                    searchList.setVisibility(View.VISIBLE);

                    // Notify activity to display the back button
                    ((MainActivity)getActivity()).displaySearchBack();
                }
                else
                {
                    // Display default views
                    topButton.setVisibility(View.VISIBLE);
                    itemsLayout.setVisibility(View.VISIBLE);
                    loadBorder.setVisibility(View.GONE);
                    loadIcon.setVisibility(View.GONE);
                    searchList.setVisibility(View.GONE);
                }
            }
        });

        return v;
    }

    // Dismisses search
    public void hideSearch()
    {
        topButton.setVisibility(View.VISIBLE);
        recentText.setVisibility(View.VISIBLE);

        // rAnim is still null if no search has run yet.
        if (rAnim != null)
        {
            rAnim.cancel();
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(MainActivity.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the search field's window token.
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        loadBorder.setVisibility(View.GONE);
        loadIcon.setVisibility(View.GONE);

        // Hide search items
        searchList.setVisibility(View.GONE);
        // Clearing focus first lets the focus listener restore the default views when the field
        // had focus; the setText that follows then fires the text watcher.
        searchText.clearFocus();
        searchText.setText("");
    }

    // Updates displayed recent list(s)
    public void updateList()
    {
        // A null list and an empty list are treated alike: the list and its heading are both
        // hidden.
        if (GlobalData.RECENT_LIST == null || GlobalData.RECENT_LIST.isEmpty())
        {
            recentList.setVisibility(View.GONE);
            recentText.setVisibility(View.GONE);
        }
        else
        {
            // A new adapter is built on each call, so the list always reflects the current
            // contents of GlobalData.RECENT_LIST.
            recentList.setAdapter(new PodcastItemAdapter(getActivity(), GlobalData.RECENT_LIST, true));
            recentList.setVisibility(View.VISIBLE);
            recentText.setVisibility(View.VISIBLE);
        }
    }

    // Updates info related to now playing
    public void updatePlaying()
    {
        // With nothing playing, both the heading and the panel are hidden.
        if (GlobalData.PLAYING_ITEM == null)
        {
            nowPlayingText.setVisibility(View.GONE);
            nowPlayingLayout.setVisibility(View.GONE);
        }
        else
        {
            CastChosen item = GlobalData.PLAYING_ITEM;
            nowPlayingText.setVisibility(View.VISIBLE);
            nowPlayingLayout.setVisibility(View.VISIBLE);
            // The title and description are shown upper-cased; the cover image loads through the
            // shared fetcher and its "images" cache.
            nowPlayingTitle.setText(item.getTop().toUpperCase());
            nowPlayingDescription.setText(item.getCastItem().getCastDescription().toUpperCase());
            mImageWorker.loadImage(item.getCastItem().getImageUrl(), nowPlayingImage);
        }
    }

    // Updates typeface from the parent activity
    public void updateTypeface()
    {
        // Takes the typeface from the host activity, so this fragment must be attached when it is
        // called.
        Typeface typeface = ((MainActivity) getActivity()).typeface;

        recentText.setTypeface(typeface);
        nowPlayingText.setTypeface(typeface);
        nowPlayingTitle.setTypeface(typeface);
    }

    // Hides load animation views
    public void hideLoad()
    {
        loadIcon.setVisibility(View.GONE);
        loadBorder.setVisibility(View.GONE);
    }

    /**
     * Receives each search response. It fills itemList, updates the result list and animation only
     * while attached to an activity, and then either starts the queued query or clears
     * isSearching.
     */
    private WebService.WebListener searchListener = new WebService.WebListener()
    {
        public void onComplete(String result)
        {
            // Store search results
            itemList = new ArrayList<>();

            try
            {
                // Attempt to get results
                if (result != null)
                {
                    // Expects a top-level object with a "results" array; if either is absent, a
                    // JSONException skips straight to the catch.
                    JSONObject root = new JSONObject(result);
                    JSONArray results = root.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++)
                    {
                        JSONObject curObj = results.getJSONObject(i);
                        // A missing key throws JSONException, which ends the parsing. The list then
                        // shows the items parsed before it, and the search still ends below.
                        itemList.add(new CastItem(curObj.getString("collectionName"), curObj.getString("artworkUrl100"),
                                curObj.getString("artistName"), curObj.getString("collectionId")));
                    }
                }
                else if (getActivity() != null)
                {
                    // A null result is reported with a toast, but only while the fragment is
                    // attached; the list is still set to the empty itemList below.
                    Toast.makeText(getActivity(), "Could not load podcasts.", Toast.LENGTH_LONG).show();
                }
            }
            catch (JSONException e)
            {
                // Parse errors are only logged, and the code after the catch still runs, so the
                // search always ends or continues with the queue.
                e.printStackTrace();
            }

            // Update the list
            if (getActivity() != null)
            {
                // rAnim was assigned when this search started, so it is non-null here.
                searchList.setAdapter(new PodcastItemAdapter(getActivity(), itemList, false));
                rAnim.cancel();
            }

            // See if there is a query queued up
            if (queue != null)
            {
                // Start the task with the queued query
                WebService.getSearchInfo(searchListener, queue.replace(' ', '_'));
                // The queue is emptied as soon as its query is sent, so text typed during the new
                // request queues again. isSearching stays true for the follow-up search.
                queue = null;

                // Update loading animation to reflect new search
                loadBorder.setVisibility(View.VISIBLE);
                loadIcon.setVisibility(View.VISIBLE);
                rAnim = GlobalData.getRotateAnimation(loadBorder, loadIcon);
                loadBorder.startAnimation(rAnim);
            }
            else
            {
                // Only when nothing is queued does the next edit start a search directly.
                isSearching = false;
            }
        }
    };
}
