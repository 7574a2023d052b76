/*
 * Starts the activity through TestHost and prints the visible view tree. Each view with an app
 * resource name or text gets one line, indented by depth.
 */
package com.fenrobex.podbay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, against the directory stand-in, and prints what the
 * screen shows. Not part of the suite: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		MainActivity activity = TestHost.start().get();
		System.out.println("MainActivity started against " + TestHost.directory());
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// An invisible or gone view hides its whole subtree from the print.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids in the 0x7f package space are looked up, so framework ids and generated ids
		// print no name.
		String name = (view.getId() > 0 && (view.getId() >>> 24) == 0x7f)
				? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = (view instanceof TextView) ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (!name.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
			// The indent grows only under printed views, so unnamed wrapper layouts add no depth.
			indent += "  ";
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
