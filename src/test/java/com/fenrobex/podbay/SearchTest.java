package com.fenrobex.podbay;

import static com.fenrobex.podbay.TestHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrobex.podbay.util.ImageCache;
import com.fenrobex.podbay.util.ImageFetcher;
import com.fenrobex.podbay.util.WebService;

import java.net.ServerSocket;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** A port just opened and closed again: nobody listens there. */
	private static String deadAddress() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	private static String row(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Robolectric's default (legacy) graphics still decodes the PNG's pixels. */
	private static int pixel(ImageView image) {
		return image.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) : 0;
	}

	private static int png(String url) throws Exception {
		return ImageIO.read(new URL(url)).getRGB(0, 0);
	}

	@Test
	public void searchListsMatchesSendsOnlyTheNewestQueuedTextAndBackCloses() throws Exception {
		MainActivity activity = TestHost.start().get();
		EditText search = view(activity, R.id.defaultSearchEdit);
		ListView list = view(activity, R.id.defaultList);
		View back = view(activity, R.id.mainHomeButton);
		search.requestFocus();
		TestHost.idle();
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());

		search.setText("morning news");
		TestHost.waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getChildCount());
		assertEquals("The Morning News Hour", row(list, 0, R.id.itemCastText));
		assertEquals("Harbor Radio Collective", row(list, 0, R.id.itemCastDesc));

		// "morning" gets no answer; "news" and "code" typed meanwhile must wait for it, then
		// only "code" is sent, to the directory again.
		System.setProperty(WebService.BASE_URL_PROPERTY, deadAddress());
		search.setText("morning");
		search.setText("news");
		search.setText("code");
		System.setProperty(WebService.BASE_URL_PROPERTY, TestHost.directory());
		TestHost.waitFor(() -> list.getChildCount() == 1 && row(list, 0, R.id.itemCastText).equals("Code and Coffee"));

		back.performClick();
		TestHost.idle();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("", search.getText().toString());
		assertEquals(View.GONE, back.getVisibility());
	}

	@Test
	public void searchWithoutAnAnswerToastsAndAResultWithoutItsKeysStillEndsTheSearch() throws Exception {
		MainActivity activity = TestHost.start().get();
		System.setProperty(WebService.BASE_URL_PROPERTY, deadAddress());
		EditText search = view(activity, R.id.defaultSearchEdit);
		ListView list = view(activity, R.id.defaultList);
		search.requestFocus();
		search.setText("news");
		TestHost.waitFor(() -> "Could not load podcasts.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getCount());

		// A result with no artwork or artist: "code", typed meanwhile, is still sent after it.
		System.setProperty(WebService.BASE_URL_PROPERTY, TestHost.serve("/search", "{\"results\":[{\"collectionName\":\"Broken\"}]}"));
		search.setText("broken");
		search.setText("code");
		System.setProperty(WebService.BASE_URL_PROPERTY, TestHost.directory());
		TestHost.waitFor(() -> list.getChildCount() == 1 && row(list, 0, R.id.itemCastText).equals("Code and Coffee"));
	}

	@Test
	public void artworkIsTheDownloadedImageAndARecycledRowKeepsItsNewestUrl() throws Exception {
		MainActivity activity = TestHost.start().get();
		String art = TestHost.directory() + "/art/";

		// A row shows its image, is rebound to one still downloading, then back to the first, now
		// cached. ImageCache outlives each test, so the URLs are made unique.
		String coffee = art + "1004-100.png?" + System.nanoTime();
		int coffeeColour = png(coffee);
		ImageFetcher fetcher = new ImageFetcher(activity, 60);
		fetcher.setImageCache(ImageCache.findOrCreateCache(activity, "images"));
		fetcher.setImageFadeIn(false); // as the list rows' fetchers
		ImageView row = new ImageView(activity);
		fetcher.loadImage(coffee, row);
		TestHost.waitFor(() -> pixel(row) == coffeeColour);
		fetcher.loadImage(art + "1003-100.png?" + System.nanoTime(), row);
		fetcher.loadImage(coffee, row);
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10); // until the stale download has posted its image
		}
		TestHost.idle();
		assertEquals(coffeeColour, pixel(row));

		// Search rows show each podcast's own artwork from the directory.
		int digest = png(art + "1002-100.png"), vinyl = png(art + "1008-100.png");
		EditText search = view(activity, R.id.defaultSearchEdit);
		ListView list = view(activity, R.id.defaultList);
		search.requestFocus();
		search.setText("lantern");
		TestHost.waitFor(() -> list.getChildCount() == 2
				&& pixel(list.getChildAt(0).findViewById(R.id.itemCastImage)) == digest
				&& pixel(list.getChildAt(1).findViewById(R.id.itemCastImage)) == vinyl);
		assertNotEquals(digest, vinyl);
	}
}
