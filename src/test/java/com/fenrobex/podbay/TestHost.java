package com.fenrobex.podbay;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrobex.podbay.util.WebService;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part for the tests: runs the directory stand-in from stubs/, points
 * WebService at it, registers MediaService's binder as Android would, and starts MainActivity.
 */
class TestHost {

	private static String directory;

	/** The stand-in's address, started once for the whole run. */
	static synchronized String directory() throws IOException {
		if (directory == null) {
			final Process server = new ProcessBuilder("java", "stubs/PodcastDirectory.java", "0")
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			directory = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		}
		return directory;
	}

	/** A directory that answers one path with body, where BASE stands for its own address. */
	static String serve(String path, String body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext(path, exchange -> {
			byte[] bytes = body.replace("BASE", base).getBytes(UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return base;
	}

	static ActivityController<MainActivity> start() throws IOException {
		System.setProperty(WebService.BASE_URL_PROPERTY, directory());
		Application app = RuntimeEnvironment.getApplication();
		MediaService service = Robolectric.setupService(MediaService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(app, MediaService.class), new ComponentName(app, MediaService.class),
				service.onBind(null));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as replies from other threads arrive. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static <T extends View> T view(MainActivity activity, int id) {
		return activity.findViewById(id);
	}

	static Fragment fragment(MainActivity activity, String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The list of the screen under tag, once the slide is over and its rows are in. */
	static ListView list(MainActivity activity, String tag, int listId, int rows) throws Exception {
		waitFor(() -> !activity.isTransitioning && fragment(activity, tag).getView() != null);
		ListView list = fragment(activity, tag).getView().findViewById(listId);
		waitFor(() -> list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() == rows);
		return list;
	}

	/** Scrolls to the row whose textId view shows text and taps its button. */
	static void tap(ListView list, int textId, String text, int buttonId) {
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			idle();
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			if (row.findViewById(textId) != null && text.equals(text(row, textId))) {
				row.findViewById(buttonId).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
