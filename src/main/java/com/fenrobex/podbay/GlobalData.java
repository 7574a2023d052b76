/*
 * Keeps app-wide static state: the playing item and id, the item waiting to be saved, and the list
 * of recent podcasts. The list is stored as a JSON array string in the "Recent" SharedPreferences.
 * initialize must run first, because loading and saving both read the stored Context; it resets
 * the fields and reloads the list. addItem and both deleteItem versions change the list and write
 * it back at once. The class also builds the endless loading-spinner rotation and the slide-down
 * and slide-up translate animations.
 */
package com.fenrobex.podbay;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalData {
	
	public static CastChosen PLAYING_ITEM;
	/**
	 * addItem stores this item; it must be non-null whenever the list is non-empty, because the id
	 * loop dereferences it.
	 */
	public static CastItem SAVED_ITEM;
	
	public static String PLAYING_ID;
	public static List<CastItem> RECENT_LIST;
	
	private static final String RECENT_TAG = "recent_list";
	
	public static final String TWEET_URL = "podbay.fm/show/";
	
	/**
	 * Null until initialize runs. Any save or load before that throws NullPointerException.
	 */
	private static Context mContext;
	
	public static void initialize(Context c) {
		mContext = c;
		
		PLAYING_ITEM = null;
		PLAYING_ID = null;
		SAVED_ITEM = null;
		RECENT_LIST = new ArrayList<CastItem>();
		
		loadData();
	}
	
	/**
	 * Moves SAVED_ITEM to the front, matching first by object and then by id, and saves. Example:
	 * for [A,B,C], where SAVED_ITEM is a new object with B's id, contains fails, the loop finds B
	 * at index 1 and removes it, and the list becomes [S,A,C]. With no id match, the item is
	 * simply prepended.
	 */
	public static void addItem() {
		if(RECENT_LIST != null) {
			
			if(RECENT_LIST.contains(SAVED_ITEM)) {
				RECENT_LIST.remove(SAVED_ITEM);
				RECENT_LIST.add(0, SAVED_ITEM);
			}
			for(int i = 0; i < RECENT_LIST.size(); i++) {
				if(RECENT_LIST.get(i).getCastId().equals(SAVED_ITEM.getCastId())) {
					RECENT_LIST.remove(i);
					RECENT_LIST.add(0, SAVED_ITEM);
					saveData();
					return;
				}
			}
			RECENT_LIST.add(0, SAVED_ITEM);
			
		} else if(RECENT_LIST == null) {
			RECENT_LIST = new ArrayList<CastItem>();
			RECENT_LIST.add(0, SAVED_ITEM);
		}

		saveData();
	}
	
	/**
	 * First removes the object itself, then the first remaining entry with the same id, so passing
	 * a copy of a listed item also removes it. If two entries share that id, both can go.
	 */
	public static void deleteItem(CastItem object) {
		RECENT_LIST.remove(object);
		for(int i = 0; i < RECENT_LIST.size(); i++) {
			if(RECENT_LIST.get(i).getCastId().equals(object.getCastId())) {
				RECENT_LIST.remove(i);
				break;
			}
		}
		saveData();
	}
	
	/**
	 * The index must be in range, or remove throws IndexOutOfBoundsException before anything is
	 * saved.
	 */
	public static void deleteItem(int index) {
		RECENT_LIST.remove(index);
		saveData();
	}
	
	public static RotateAnimation getRotateAnimation(final ImageView border, final ImageView icon) {
		// Turns from 0 to 359 degrees about the view's centre (0.5 of its width and height) every
		// 2000 ms and repeats forever, so it ends only when cancelled.
		RotateAnimation rAnim = new RotateAnimation(0.0f, 359, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
		rAnim.setDuration(2000);
		rAnim.setRepeatMode(Animation.RESTART);
		rAnim.setRepeatCount(Animation.INFINITE);
		rAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Cancelling the animation fires this end callback, which hides the spinner's icon
				// and border.
				border.clearAnimation();
				icon.setVisibility(View.INVISIBLE);
				border.setVisibility(View.INVISIBLE);
			}
		});
		
		return rAnim;
	}
	
	/**
	 * Callback run once a slide animation has ended.
	 */
	public interface OnSlideListener {
		public void onComplete();
	}
	
	/**
	 * setAnimationListener replaces the listener from the one-argument version, so this one makes the
	 * view visible when the slide starts too.
	 */
	public static Animation getSlideDown(final View v, final OnSlideListener listener) {
		Animation anim = getSlideDown(v);
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility is set again before the listener runs, so the callback sees the view
				// shown.
				v.setVisibility(View.VISIBLE);
				listener.onComplete();
			}
		});
		
		return anim;
	}
	
	public static Animation getSlideDown(final View v) {
		// Moves from one full view height above its place (-1.0 of its own height) down to its
		// place over 800 ms. For example, a 200 px view starts 200 px higher.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f);     

		animation.setDuration(800);                        
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Make the view visible as soon as the slide starts
				v.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {	}
			@Override
			public void onAnimationEnd(Animation animation) {	}
		});

		return animation;
	}
	
	public static Animation getSlideUp(final View v, final OnSlideListener listener) {
		Animation anim = getSlideUp(v);
		// This replaces the listener set by getSlideUp(v), so the clear-and-hide steps are
		// repeated before the callback.
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				v.clearAnimation();
				// Hidden before the listener runs, so the callback sees the view already gone.
				v.setVisibility(View.GONE);
				listener.onComplete();
			}
		});
		
		return anim;
	}
	
	public static Animation getSlideUp(final View v) {
		// Moves the view from its place up by its own full height over 800 ms, until it is out of
		// its slot.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, -1.0f);             

		animation.setDuration(800);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {				
				v.clearAnimation();
				// GONE rather than INVISIBLE, so the view stops taking layout space after it
				// slides away.
				v.setVisibility(View.GONE);
			}
		});

		return animation;
	}
	
	//======================================================================
	// Private Functions
	//======================================================================
	
	private static void loadData() {
		SharedPreferences prefs = mContext.getSharedPreferences("Recent", Context.MODE_PRIVATE);
		
		// Null when nothing has been saved yet; the list then stays empty.
		String results = prefs.getString(RECENT_TAG, null);

		try {
			if(results != null) {		
				
				// A malformed string or a missing key throws JSONException. Items read before the
				// bad entry stay in the list.
				JSONArray array = new JSONArray(results);
				
				for(int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					// Create a new CastItem for each loop iteration
					CastItem item = new CastItem(object.getString("name"), object.getString("url"),
							object.getString("desc"), object.getString("id"));
					// Add each item to the list of CastItems
					RECENT_LIST.add(item);
				}
			}			
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rewrites the whole list each time under the same key, using the same four field names that
	 * loadData reads.
	 */
	private static void saveData() {
		SharedPreferences prefs = mContext.getSharedPreferences("Recent", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		JSONArray array = new JSONArray();

		try {
			for(int i = 0; i < RECENT_LIST.size(); i++) {
				CastItem item = RECENT_LIST.get(i);
				
				JSONObject object = new JSONObject();
				object.put("name", item.getCastName());
				object.put("url", item.getImageUrl());
				object.put("desc", item.getCastDescription());
				object.put("id", item.getCastId());
				
				array.put(object);
			}
			
		} catch(JSONException e) {
			// If an error occurs, it is logged and the array built up to that point is still
			// saved.
			e.printStackTrace();
		}
		
		editor.putString(RECENT_TAG, array.toString());
		// commit writes synchronously, so the call blocks until the preferences are stored.
		editor.commit();
	}
}
