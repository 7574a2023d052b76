/*
 * Builds directory request URLs from a base that a system property can override, and hands each
 * one to fetch. fetch starts one new thread per request, downloads the body, and posts the
 * listener call back to the main looper. download is also the blocking call ImageFetcher uses.
 * Every failure, including any answer other than 200, becomes null rather than an exception.
 */
package com.fenrobex.podbay.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the podcast directory's answers over HTTP off the main thread. Each listener is called
 * on the main thread with the body, or with null on any failure.
 */
public class WebService {

	/**
	 * The system property that points the app at another directory, such as a local stand-in.
	 */
	public static final String BASE_URL_PROPERTY = "podbay.directory";

	/**
	 * Number of podcasts requested in each chart.
	 */
	private static final int CHART_LIMIT = 25;
	/**
	 * In milliseconds. It applies to the connect and separately to each read.
	 */
	private static final int TIMEOUT = 15000;

	public interface WebListener {
		public void onComplete(String result);
	}

	public static String getBaseUrl() {
		// The property is read on every call, so setting it at runtime redirects the next request.
		// ChosenTest relies on this after startup.
		return System.getProperty(BASE_URL_PROPERTY, "https://itunes.apple.com");
	}

	public static void getSearchInfo(WebListener listener, String term) {
		// The term is URL-encoded, so spaces or ampersands in it cannot break the query.
		fetch(listener, getBaseUrl() + "/search?term=" + encode(term) + "&media=podcast");
	}

	public static void getChosenInfo(WebListener listener, String collectionId) {
		fetch(listener, getBaseUrl() + "/lookup?id=" + encode(collectionId));
	}

	/**
	 * A null genre id asks for the overall chart.
	 */
	public static void getGenreInfo(WebListener listener, String genreId) {
		// Genre id "1318" gives base + "/us/rss/toppodcasts/limit=25/genre=1318/json". A null id
		// gives base + "/us/rss/toppodcasts/limit=25/json".
		String genre = (genreId == null) ? "" : "/genre=" + encode(genreId);
		fetch(listener, getBaseUrl() + "/us/rss/toppodcasts/limit=" + CHART_LIMIT + genre + "/json");
	}

	public static void getXMLInfo(WebListener listener, String feedUrl) {
		// The feed address is used exactly as given, without encoding.
		fetch(listener, feedUrl);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw new IllegalStateException(e);
		}
	}

	private static void fetch(final WebListener listener, final String address) {
		// Created on the calling thread but bound to the main looper, so listeners run on the UI
		// thread whichever thread calls.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final String result = read(address);
				handler.post(new Runnable() {
					public void run() {
						// Called exactly once per fetch, with null on any failure.
						listener.onComplete(result);
					}
				});
			}
		}).start();
	}

	private static String read(String address) {
		byte[] body = download(address);
		// Decoded as UTF-8 whatever charset the response declares.
		return (body == null) ? null : new String(body, StandardCharsets.UTF_8);
	}

	/**
	 * The body of a GET, or null when the request fails or the answer is not 200 OK. Blocks, so
	 * it runs off the main thread; ImageFetcher downloads through it too.
	 */
	static byte[] download(String address) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			try {
				// Any status other than 200, such as 404, returns null without reading the body.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				// Runs on every path, including the early null return and read errors.
				connection.disconnect();
			}
		} catch (IOException e) {
			// Also covers malformed addresses and timeouts, since both are IOException subclasses.
			return null;
		}
	}
}
