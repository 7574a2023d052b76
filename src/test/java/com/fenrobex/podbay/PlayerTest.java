/*
 * Drives playback end to end. playFirstEpisode seeds two recent podcasts, registers a length of
 * TOTAL for one episode's audio, opens the second podcast and taps its first episode. The tests
 * then advance the main looper's clock with play, and reach the service and its player by
 * reflection to check positions and states. The three tests cover the drawer filling and clearing,
 * the drawer controls and errors, and sharing the playing episode.
 */
package com.fenrobex.podbay;

import static com.fenrobex.podbay.TestHost.view;
import static com.fenrobex.podbay.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * 3723000 ms is 1 h 2 min 3 s, so the drawer's total reads "1:02:03" and the percentages come
	 * out whole.
	 */
	private static final int TOTAL = 3723000;

	/**
	 * Set by playFirstEpisode, which each test calls first.
	 */
	private MainActivity activity;

	/** Opens "Code and Coffee" from the recent list, where it stands second, and taps its first episode. */
	private void playFirstEpisode() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("Recent", Context.MODE_PRIVATE).edit()
				.putString("recent_list", "[{\"name\":\"Morning Laughs\",\"url\":\"u1\",\"desc\":\"Pickle Jar Comedy\",\"id\":\"1003\"},"
						+ "{\"name\":\"Code and Coffee\",\"url\":\"u2\",\"desc\":\"Ada Brightwell\",\"id\":\"1004\"}]").commit();
		// Media info is matched by the exact data source, so only a player given this URL reports
		// TOTAL as its length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestHost.directory() + "/audio/1004/1.wav"),
				new ShadowMediaPlayer.MediaInfo(TOTAL, 0));
		activity = TestHost.start().get();
		ListView recent = view(activity, R.id.recentList);
		// Index 1 is "Code and Coffee", the second entry seeded above.
		recent.getChildAt(1).findViewById(R.id.itemCastButton).performClick();
		// Waits for the podcast's two-row episode list, then taps its first row.
		TestHost.list(activity, "chosen", R.id.chosenList, 2).getChildAt(0).findViewById(R.id.itemChosenButton).performClick();
		TestHost.idle();
	}

	private String text(int id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	private int drawable(int id) {
		// The resource the button's drawable was created from tells which state the button shows,
		// selected or idle.
		return shadowOf(((ImageButton) view(activity, id)).getDrawable()).getCreatedFromResId();
	}

	private static void play(long seconds) {
		// Advances the main looper's clock by that many seconds, so timed work posted there runs
		// for that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private MediaService service() {
		// Read by reflection from the activity's private mMediaService field.
		return ReflectionHelpers.getField(activity, "mMediaService");
	}

	private MediaPlayer player() {
		return service().getMediaPlayer();
	}

	@Test
	public void playingAnEpisodeFillsTheDrawerAndFollowsThePlayerToTheEnd() throws Exception {
		playFirstEpisode();

		// Playing moves the podcast to the front of the recent list, both in memory and in the
		// saved JSON.
		assertEquals("Code and Coffee", GlobalData.RECENT_LIST.get(0).getCastName());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Recent", Context.MODE_PRIVATE)
				.getString("recent_list", "").startsWith("[{\"name\":\"Code and Coffee\""));
		assertEquals(View.VISIBLE, view(activity, R.id.defaultNowPlayingLayout).getVisibility());
		assertEquals("REFACTORING WITHOUT FEAR", text(R.id.defaultCastText));
		assertEquals("ADA BRIGHTWELL", text(R.id.defaultCastDesc));
		assertEquals(View.VISIBLE, view(activity, R.id.mainNowPlayingButton).getVisibility());
		assertEquals(View.VISIBLE, view(activity, R.id.drawerLayout).getVisibility());
		assertEquals("Refactoring Without Fear", text(R.id.drawerPodcastTitle));
		assertEquals("Code and Coffee", text(R.id.drawerCollectionTitle));
		assertEquals("Ada Brightwell", text(R.id.drawerArtistText));
		ListView episodes = view(activity, R.id.chosenList);
		assertEquals(View.VISIBLE, episodes.getChildAt(0).findViewById(R.id.itemChosenSpeaker).getVisibility());
		assertEquals(View.GONE, episodes.getChildAt(1).findViewById(R.id.itemChosenSpeaker).getVisibility());
		waitFor(() -> ((ImageView) view(activity, R.id.drawerPlaceholderImage)).getDrawable() instanceof BitmapDrawable);

		play(931);
		assertTrue(player().isPlaying());
		// After 931 s the total of 3723000 ms reads "1:02:03" and the position of 931000 ms reads
		// "0:15:31". The seek bar holds 931000 * 100 / 3723000 = 25.
		assertEquals("1:02:03", text(R.id.drawerTotalText));
		assertEquals("0:15:31", text(R.id.drawerCurrentText));
		assertEquals(25, ((SeekBar) view(activity, R.id.drawerSeekbar)).getProgress());

		// Advancing past the end completes playback, which clears PLAYING_ITEM and hides every
		// now-playing view.
		play(TOTAL / 1000);
		assertEquals(null, GlobalData.PLAYING_ITEM);
		assertEquals(View.GONE, view(activity, R.id.mainNowPlayingButton).getVisibility());
		assertEquals(View.GONE, view(activity, R.id.defaultNowPlayingLayout).getVisibility());
		assertEquals(View.GONE, view(activity, R.id.drawerLayout).getVisibility());
	}

	@Test
	public void drawerControlsDriveThePlayer() throws Exception {
		playFirstEpisode();
		play(40);

		view(activity, R.id.drawerPauseButton).performClick();
		assertFalse(player().isPlaying());
		// While paused, the pause button shows its selected image and the play button its idle
		// one.
		assertEquals(R.drawable.pause_selected, drawable(R.id.drawerPauseButton));
		assertEquals(R.drawable.play_button, drawable(R.id.drawerPlayButton));
		// The position holds while paused: it still reads 40 s after 10 more seconds.
		play(10);
		assertEquals("0:00:40", text(R.id.drawerCurrentText));

		view(activity, R.id.drawerPlayButton).performClick();
		assertTrue(player().isPlaying());
		assertEquals(R.drawable.play_selected, drawable(R.id.drawerPlayButton));
		assertEquals(R.drawable.pause_button, drawable(R.id.drawerPauseButton));

		// Back 30 s, and at most to the start.
		int position = player().getCurrentPosition();
		// From about 40 s, one press goes back 30 s. A second press would go below zero, so it is
		// clamped to 0.
		view(activity, R.id.drawerMinus30Button).performClick();
		TestHost.idle();
		assertEquals(position - 30000, player().getCurrentPosition());
		view(activity, R.id.drawerMinus30Button).performClick();
		TestHost.idle();
		assertEquals(0, player().getCurrentPosition());

		// A drag past the buffered share is held to it.
		MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(player(), "mOnBufferingUpdateListener");
		// Reports 60 percent buffered through the listener the app registered, which is read by
		// reflection from the player.
		buffering.onBufferingUpdate(player(), 60);
		SeekBar bar = view(activity, R.id.drawerSeekbar);
		activity.onStartTrackingTouch(bar);
		bar.setProgress(80);
		// Releasing at 80 is held to the buffered 60, so the player seeks to 3723000 * 60 / 100 =
		// 2233800 ms.
		activity.onStopTrackingTouch(bar);
		TestHost.idle();
		assertEquals(60, bar.getProgress());
		assertEquals(TOTAL * 60 / 100, player().getCurrentPosition());

		// Close and the navbar's now-playing button hide and show the drawer.
		view(activity, R.id.drawerCloseButton).performClick();
		// The looper is advanced so the hide posted by the close button completes before
		// visibility is checked.
		play(1);
		assertEquals(View.GONE, view(activity, R.id.drawerLayout).getVisibility());
		view(activity, R.id.mainNowPlayingButton).performClick();
		play(1);
		assertEquals(View.VISIBLE, view(activity, R.id.drawerLayout).getVisibility());

		// A player error hides the drawer.
		shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		play(1);
		assertEquals(View.GONE, view(activity, R.id.drawerLayout).getVisibility());

		// The service, destroyed with a stream loaded, releases its player.
		MediaPlayer loaded = player();
		// Called directly, outside the activity lifecycle, to check that the service releases a
		// player that has a stream loaded.
		service().onDestroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(loaded).getState());
	}

	@Test
	public void tweetSendsThePlayingEpisodeToTwitter() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.name = "com.twitter.android.PostActivity";
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		twitter.activityInfo.applicationInfo.packageName = "com.twitter.android";
		// Registers an activity for plain-text sends under the package the tweet button addresses,
		// so the button finds a target to start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, twitter);
		playFirstEpisode();
		// Opening another podcast while this one plays leaves the tweet about the playing one.
		activity.onBackPressed();
		TestHost.idle();
		((ListView) view(activity, R.id.recentList)).getChildAt(1).findViewById(R.id.itemCastButton).performClick();

		// The next started activity is the share intent, whose text names the playing podcast and
		// its id.
		view(activity, R.id.drawerTwitterButton).performClick();
		Intent tweet = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.twitter.android.PostActivity", tweet.getComponent().getClassName());
		assertEquals("I'm listening to Code and Coffee via @castshare castshare.example/show/1004/e/1796904900",
				tweet.getStringExtra(Intent.EXTRA_TEXT));
	}
}
