package com.fenrobex.podbay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CastChosen {

	private String topText;
	private String bottomText;
	private String url;
	private CastItem item;

	public CastChosen(String top, String bottom, String url, CastItem item) {
		this.topText = top;
		this.bottomText = bottom;
		this.url = url;
		this.item = item;
	}

	public String getTop() {
		return topText;
	}

	public String getBottom() {
		return bottomText;
	}

	public String getUrl() {
		return url;
	}
	
	public CastItem getCastItem() {
		return item;
	}
	
	/**
	 * Parses the date held in bottomText into epoch seconds and returns them as a string. If
	 * parsing fails, the result stays "0".
	 */
	public String getEpoch() {
		String epoch = "0";
		SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy HH:mm:ssZZZZ");
		try {
			Date date = formatter.parse(formatDate());
			long epoch_millis = date.getTime();
			// Drop the milliseconds, which the date never has
			epoch = String.valueOf(epoch_millis / 1000);
		
		} catch (ParseException e) {	}
		return epoch;
	}
	
	/**
	 * Expects bottomText to split on single spaces into at least six tokens, laid out as "weekday
	 * dd Mon yyyy hh:mm:ss zone". It rebuilds them as "ddMMyyyy HH:mm:sszone" to match the pattern
	 * in getEpoch. Fewer tokens throw ArrayIndexOutOfBoundsException.
	 */
	private String formatDate() {
		String newDate = "";
		
		String[] data = bottomText.split(" ");
	
		newDate += data[1]; 	// day
		newDate += monthFormat(data[2]); // month
		newDate += data[3] + " "; // year
		newDate += data[4]; // hour:minute:second
		newDate += data[5]; // timezone
		
		return newDate;
	}
	
	/**
	 * Only exact, case-sensitive English three-letter abbreviations are matched. Anything else
	 * falls back to "01".
	 */
	private String monthFormat(String date) {
		String month = "01";
		if(date.equals("Jan"))
			month = "01";
		else if(date.equals("Feb"))
			month = "02";
		else if(date.equals("Mar"))
			month = "03";
		else if(date.equals("Apr"))
			month = "04";
		else if(date.equals("May"))
			month = "05";
		else if(date.equals("Jun"))
			month = "06";
		else if(date.equals("Jul"))
			month = "07";
		else if(date.equals("Aug"))
			month = "08";
		else if(date.equals("Sep"))
			month = "09";
		else if(date.equals("Oct"))
			month = "10";
		else if(date.equals("Nov"))
			month = "11";
		else if(date.equals("Dec"))
			month = "12";
		
		return month;
	}
	
}
