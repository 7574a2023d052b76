/*
 * Tests the podcast detail screen. Opened from a chart, it shows the lookup's name, artist, genre
 * and episode count, lists the feed's episodes and loads the artwork. Opened from the recent list
 * with a feed that answers 404, it shows the failure toast and sets no episode adapter. Recent
 * entries are written to the Recent preferences before the activity starts.
 */
package com.fenrobex.podbay;

import static com.fenrobex.podbay.TestHost.fragment;
import static com.fenrobex.podbay.TestHost.list;
import static com.fenrobex.podbay.TestHost.tap;
import static com.fenrobex.podbay.TestHost.text;
import static com.fenrobex.podbay.TestHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrobex.podbay.util.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChosenTest {

	/** Starts the app with one podcast in the recent list. */
	private static MainActivity startWithRecent(String id, String name) throws Exception {
		// Writes one entry with the name, url, desc and id fields the recent list reads; commit
		// writes synchronously before the activity is started.
		RuntimeEnvironment.getApplication().getSharedPreferences("Recent", Context.MODE_PRIVATE).edit()
				.putString("recent_list", "[{\"name\":\"" + name + "\",\"url\":\"u\",\"desc\":\"d\",\"id\":\"" + id + "\"}]")
				.commit();
		return TestHost.start().get();
	}

	/** Taps the first recent podcast and waits for its screen. */
	private static MainActivity openRecent(MainActivity activity) throws Exception {
		((ListView) view(activity, R.id.recentList)).getChildAt(0).findViewById(R.id.itemCastButton).performClick();
		// isTransitioning stays set while a screen slides in, so its clearing means the opened
		// screen is in place.
		TestHost.waitFor(() -> !activity.isTransitioning);
		return activity;
	}

	@Test
	public void tappingAChartPodcastShowsItsDetailsAndEpisodes() throws Exception {
		MainActivity activity = TestHost.start().get();
		view(activity, R.id.defaultBrowseButton).performClick();
		tap(list(activity, "top", R.id.topList, 20), R.id.itemPodcastText, "Top Podcasts", R.id.itemPodcastButton);
		tap(list(activity, "casts", R.id.topList, 8), R.id.itemCastText, "Circuit Breakers Tech Talk", R.id.itemCastButton);
		// The feed of this podcast has three items, and the list must show all three.
		ListView episodes = list(activity, "chosen", R.id.chosenList, 3);
		View screen = fragment(activity, "chosen").getView();
		assertEquals("Circuit Breakers Tech Talk", text(screen, R.id.chosenShowText));
		assertEquals("Harbor Radio Collective", text(screen, R.id.chosenArtistText));
		assertEquals("Genre: Technology", text(screen, R.id.chosenGenreText));
		assertEquals("Episodes available: 3", text(screen, R.id.chosenEpisodeText));
		// Rows follow feed order, since ParseTask emits episodes in that order.
		String[][] expected = { { "Soldering for Beginners", "Fri, 11 Dec 2026" },
				{ "Tiny Computers, Big Ideas", "Fri, 27 Nov 2026" }, { "Batteries: Myths vs. Facts", "Fri, 13 Nov 2026" } };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], text(episodes.getChildAt(i), R.id.itemChosenText));
			assertEquals(expected[i][1], text(episodes.getChildAt(i), R.id.itemChosenDesc));
		}
		ImageView image = screen.findViewById(R.id.chosenImage);
		// The artwork arrives from ImageFetcher's pool thread and a posted main-thread call, so
		// the test polls until a bitmap of the expected width is set.
		TestHost.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 100);
	}

	@Test
	public void aPodcastWhoseFeedDoesNotAnswerShowsTheToastAndNoEpisodes() throws Exception {
		// A directory that knows podcast 1004 but lists a feed address that answers 404.
		String base = TestHost.serve("/lookup", "{\"resultCount\":1,\"results\":[{\"collectionName\":\"Code and Coffee\","
				+ "\"artistName\":\"Ada Brightwell\",\"primaryGenreName\":\"Technology\","
				+ "\"artworkUrl600\":\"BASE/art.png\",\"feedUrl\":\"BASE/feed.xml\"}]}");
		MainActivity activity = startWithRecent("1004", "Code and Coffee");
		// Set only after the app has started, so the lookup made when the recent entry is opened
		// goes to this directory; WebService reads the property on each request.
		System.setProperty(WebService.BASE_URL_PROPERTY, base);
		openRecent(activity);
		// Polls because the lookup and the feed fetch each complete on a background thread.
		TestHost.waitFor(() -> "Could not load podcasts.".equals(ShadowToast.getTextOfLatestToast()));
		View screen = fragment(activity, "chosen").getView();
		assertEquals("Code and Coffee", text(screen, R.id.chosenShowText));
		// The empty episode text and the missing adapter show that the screen stopped at the
		// failed feed, rather than showing zero episodes.
		assertEquals("", text(screen, R.id.chosenEpisodeText));
		assertNull(((ListView) screen.findViewById(R.id.chosenList)).getAdapter());
	}
}
