/*
 * Tests the home screen at start. It checks which views show with and without saved podcasts, that
 * MediaService is started and bound, and that the recent list's long-press dialog deletes only on
 * Yes. Saved podcasts go into the Recent preferences' recent_list JSON before TestHost.start, so
 * the activity loads them when it is created.
 */
package com.fenrobex.podbay;

import static com.fenrobex.podbay.TestHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * The same preferences file and key that the recent list is seeded from and saved back to.
	 */
	private static SharedPreferences recent() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Recent", Context.MODE_PRIVATE);
	}

	@Test
	public void startShowsTheHomeScreenAndBindsTheMediaService() throws Exception {
		MainActivity activity = TestHost.start().get();

		assertEquals(View.VISIBLE, view(activity, R.id.defaultSearchEdit).getVisibility());
		assertEquals(View.VISIBLE, view(activity, R.id.defaultBrowseButton).getVisibility());
		assertEquals(View.VISIBLE, view(activity, R.id.mainNavbar).getVisibility());
		// Nothing saved and nothing playing: the recent list, its heading and the panel hide.
		assertEquals(View.GONE, view(activity, R.id.recentList).getVisibility());
		assertEquals(View.GONE, view(activity, R.id.defaultRecentText).getVisibility());
		assertEquals(View.GONE, view(activity, R.id.defaultNowPlayingLayout).getVisibility());
		assertEquals(View.GONE, view(activity, R.id.mainNowPlayingButton).getVisibility());
		assertEquals(View.GONE, view(activity, R.id.drawerLayout).getVisibility());
		// Checks the service was started as well as bound; getNextStartedService consumes the
		// recorded start intent.
		assertEquals(MediaService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		// Exactly one binding, so binding a second time at start would fail this check.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
	}

	@Test
	public void recentListLoadsSavedPodcastsAndDeletesOnlyOnYes() throws Exception {
		recent().edit().putString("recent_list", "["
				+ "{\"name\":\"Morning Laughs\",\"url\":\"u1\",\"desc\":\"Pickle Jar Comedy\",\"id\":\"1003\"},"
				+ "{\"name\":\"Code and Coffee\",\"url\":\"u2\",\"desc\":\"Ada Brightwell\",\"id\":\"1004\"},"
				// An entry without an id ends the loading; those before it stay.
				+ "{\"name\":\"Brushstrokes\",\"url\":\"u3\",\"desc\":\"Gallery Nine\"}]").commit();
		MainActivity activity = TestHost.start().get();
		ListView list = view(activity, R.id.recentList);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.VISIBLE, view(activity, R.id.defaultRecentText).getVisibility());
		assertEquals(2, list.getChildCount());
		assertEquals("Morning Laughs", ((TextView) list.getChildAt(0).findViewById(R.id.itemCastText)).getText());
		assertEquals("Code and Coffee", ((TextView) list.getChildAt(1).findViewById(R.id.itemCastText)).getText());

		// No keeps the podcast.
		list.getChildAt(0).findViewById(R.id.itemCastButton).performLongClick();
		// The long press opens a confirmation dialog, and the latest-dialog shadow is how the test
		// reaches its buttons.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Are you sure"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs any work posted by the click before the adapter count is checked.
		TestHost.idle();
		assertEquals(2, list.getAdapter().getCount());

		// Yes deletes it, saves the shorter list and refreshes the screen.
		list.getChildAt(0).findViewById(R.id.itemCastButton).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		// Looked up again because the refresh may replace the list's adapter or the view itself.
		list = view(activity, R.id.recentList);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Code and Coffee", ((CastItem) list.getAdapter().getItem(0)).getCastName());
		// The pattern allows exactly one saved object and requires it to carry id 1004, so the
		// deletion must be saved, not just shown.
		assertTrue(recent().getString("recent_list", "").matches("\\[\\{[^}]*\"id\":\"1004\"[^}]*\\}\\]"));
	}
}
