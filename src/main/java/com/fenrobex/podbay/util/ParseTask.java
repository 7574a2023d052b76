/*
 * Walks an RSS document with a pull parser. Inside an item it collects the title, pubDate and
 * enclosure url, and it emits one episode at each item end tag. GlobalData.SAVED_ITEM must already
 * hold the open podcast before parse is called, since every episode copies it.
 */
package com.fenrobex.podbay.util;

import android.util.Xml;

import com.fenrobex.podbay.CastChosen;
import com.fenrobex.podbay.CastItem;
import com.fenrobex.podbay.GlobalData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a podcast's RSS feed into its episodes.
 */
public class ParseTask {

	/**
	 * One CastChosen per item, in feed order: the title, the pubDate as written, the enclosure's
	 * url, and a copy of GlobalData.SAVED_ITEM, the podcast that was opened.
	 */
	public static List<CastChosen> parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);

		List<CastChosen> episodes = new ArrayList<CastChosen>();
		// Outside an item, title tags are ignored, so the channel's own title is never taken as an
		// episode title.
		boolean inItem = false;
		// These are reset at every item start. A missing tag therefore gives an empty title or
		// date, or a null url, rather than the previous item's value.
		String title = "", date = "", url = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			String name = parser.getName();
			if (event == XmlPullParser.START_TAG) {
				if (name.equals("item")) {
					inItem = true;
					title = "";
					date = "";
					url = null;
				} else if (inItem && name.equals("title")) {
					// nextText leaves the parser on the element's end tag, so the loop's next()
					// continues after the element.
					title = parser.nextText();
				} else if (inItem && name.equals("pubDate")) {
					date = parser.nextText();
				} else if (inItem && name.equals("enclosure")) {
					// The url comes from the attribute, not the element text. If an item has
					// several enclosures, the last one wins.
					url = parser.getAttributeValue(null, "url");
				}
			} else if (event == XmlPullParser.END_TAG && name.equals("item")) {
				inItem = false;
				episodes.add(new CastChosen(title, date, url, new CastItem(GlobalData.SAVED_ITEM)));
			}
		}
		return episodes;
	}
}
