/*
 * Robolectric tests for the browse path: the home browse button, the chart list, a chart's
 * podcasts, rotation, and the back stack. The TestHost helpers wait for a tagged fragment's list
 * to reach a given row count and tap a row by its text. Expected names and counts come from the
 * directory the tests run against.
 */
package com.fenrobex.podbay;

import static com.fenrobex.podbay.TestHost.fragment;
import static com.fenrobex.podbay.TestHost.list;
import static com.fenrobex.podbay.TestHost.tap;
import static com.fenrobex.podbay.TestHost.text;
import static com.fenrobex.podbay.TestHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * Reads the first child of the list's first row. Casts lists put a header row there, which is
	 * why podcast rows are read from position 1.
	 */
	static String header(ListView list) {
		return ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	@Test
	public void browseListsTheChartsAndEachChartItsTopPodcasts() throws Exception {
		MainActivity activity = TestHost.start().get();
		view(activity, R.id.defaultBrowseButton).performClick();
		// 20 rows: the overall chart plus the 19 rows of TopFragment's GENRES.
		ListView charts = list(activity, "top", R.id.topList, 20);
		assertEquals("Top Podcasts", text(charts.getChildAt(0), R.id.itemPodcastText));

		// The overall chart: every podcast of the directory, of all genres, in rank order.
		tap(charts, R.id.itemPodcastText, "Top Podcasts", R.id.itemPodcastButton);
		// 8 is the podcast count for the overall chart. The header takes position 0, so names are
		// collected from 1 onward.
		ListView top = list(activity, "casts", R.id.topList, 8);
		assertEquals("TOP PODCASTS", header(top));
		List<String> names = new ArrayList<>();
		for (int i = 1; i < top.getCount(); i++) names.add(((CastItem) top.getItemAtPosition(i)).getCastName());
		assertEquals(Arrays.asList("The Morning News Hour", "Evening News Digest", "Morning Laughs",
				"Code and Coffee", "Circuit Breakers Tech Talk", "Startup Ledger", "Brushstrokes",
				"Vinyl After Dark"), names);

		// A genre chart: only that genre's podcasts, with their artists.
		activity.onBackPressed();
		// Back pops the casts screen. Idling lets that transaction finish before the test taps the
		// charts list it still holds.
		TestHost.idle();
		tap(charts, R.id.itemPodcastText, "Technology", R.id.itemPodcastButton);
		// Only two podcasts belong to this genre, so the chart is filtered rather than the full
		// list.
		ListView tech = list(activity, "casts", R.id.topList, 2);
		assertEquals("TECHNOLOGY", header(tech));
		assertEquals("Code and Coffee", text(tech.getChildAt(1), R.id.itemCastText));
		assertEquals("Ada Brightwell", text(tech.getChildAt(1), R.id.itemCastDesc));
		assertEquals("Circuit Breakers Tech Talk", text(tech.getChildAt(2), R.id.itemCastText));
		assertEquals("Harbor Radio Collective", text(tech.getChildAt(2), R.id.itemCastDesc));
	}

	@Test
	public void turningTheDeviceWithAChartOpenKeepsItAndScreensClosedWhileSlidingInDoNotCrash() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		// An exception on a background thread, such as a delayed transition reset running after
		// the activity is gone, would not fail the test by itself. Uncaught exceptions are
		// therefore collected here and asserted at the end.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		ActivityController<MainActivity> controller = TestHost.start();
		view(controller.get(), R.id.defaultBrowseButton).performClick();
		tap(list(controller.get(), "top", R.id.topList, 20), R.id.itemPodcastText, "Technology", R.id.itemPodcastButton);
		// recreate simulates a configuration change; the open chart must come back with its
		// header.
		controller.recreate();
		ListView tech = list(controller.get(), "casts", R.id.topList, 2);
		assertEquals("TECHNOLOGY", header(tech));
		tap(tech, R.id.itemCastText, "Code and Coffee", R.id.itemCastButton);
		// The activity is destroyed while the podcast screen it just opened is still sliding in.
		controller.pause().stop().destroy();
		Thread.sleep(1600); // past the slides of the chart and the podcast, both cut short
		// Cleared before the assertion so the handler does not outlive this test even when the
		// assertion fails.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals(Collections.emptyList(), crashes);
	}

	@Test
	public void backClosesEachScreenThenStopsPlaybackAndFinishesOnHome() throws Exception {
		List<MediaPlayer> players = new ArrayList<>();
		// Records each MediaPlayer the app creates, so the test can check its state after the last
		// back.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Every data source reports a one-hour duration and no preparation delay, so any episode
		// can start playing at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		MainActivity activity = TestHost.start().get();
		view(activity, R.id.defaultBrowseButton).performClick();
		tap(list(activity, "top", R.id.topList, 20), R.id.itemPodcastText, "Technology", R.id.itemPodcastButton);
		tap(list(activity, "casts", R.id.topList, 2), R.id.itemCastText, "Code and Coffee", R.id.itemCastButton);
		tap(list(activity, "chosen", R.id.chosenList, 2), R.id.itemChosenText, "Why Tests Flake", R.id.itemChosenButton);
		TestHost.waitFor(() -> players.size() == 1 && players.get(0).isPlaying()); // an episode plays

		// Each back closes one screen, in order: episodes, then the chart's podcasts, then the
		// chart list.
		activity.onBackPressed();
		TestHost.idle();
		assertFalse(fragment(activity, "chosen").isAdded());
		assertTrue(fragment(activity, "casts").isVisible());

		activity.onBackPressed();
		TestHost.idle();
		assertFalse(fragment(activity, "casts").isAdded());
		assertTrue(fragment(activity, "top").isVisible());

		activity.onBackPressed();
		TestHost.idle();
		assertFalse(fragment(activity, "top").isAdded());
		assertTrue(view(activity, R.id.defaultBrowseButton).isShown());
		// Back from any screen returns home without finishing; only a back on the home screen
		// finishes the activity.
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		TestHost.idle();
		// The final back also releases the player, which leaves its shadow in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertTrue(activity.isFinishing());
	}
}
