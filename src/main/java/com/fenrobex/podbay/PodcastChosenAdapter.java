package com.fenrobex.podbay;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Base adapter class for chosen podcast episodes. The adapter has a data List
 * (List<CastChosen>) and uses a custom ViewHolder to optimize layout
 * inflation.
 * 
 */
public class PodcastChosenAdapter extends BaseAdapter {

	private Typeface typeface;
	private Context context;
	private List<CastChosen> data;
	private LayoutInflater mInflater;

	public PodcastChosenAdapter(Context c, List<CastChosen> data) {
		this.context = c;
		this.data = data;

		// Set the application global font
		typeface = Typeface.createFromAsset(context.getAssets(),
				"BebasNeue.otf");

		// Create the layout inflater
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int pos) {
		return data.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// With a single view type, every recycled row was inflated by this adapter and carries a
		// ViewHolder in its tag.
		return 1;
	}

	/**
	 * Get the item data at the specified position and apply the data to the
	 * layout then return the completed layout.
	 * 
	 * @param position
	 *            Point index of data retrieval
	 * @param convertView
	 *            Layout to apply the data to.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CastChosen castData = data.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_chosen, null);
			viewHolder = new ViewHolder();
			viewHolder.setupPodView(convertView);
			// The holder is kept in the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.setPodData(castData, position);

		return convertView;
	}

	/**
	 * Used to store the most commonly viewed layout views. Implements the
	 * <strong>setupPodView</strong> and <strong>setPodData</strong> methods.
	 * 
	 */
	private class ViewHolder {

		private ImageButton podButton = null;
		private TextView podText = null;
		private TextView podDesc = null;
		private ImageView podSpeaker = null;

		/**
		 * Find and store the main views of the layout.
		 * */
		public void setupPodView(View convertView) {

			// Find Layout Views
			podButton = (ImageButton) convertView
					.findViewById(R.id.itemChosenButton);
			podText = (TextView) convertView.findViewById(R.id.itemChosenText);
			podDesc = (TextView) convertView.findViewById(R.id.itemChosenDesc);
			podSpeaker = (ImageView) convertView
					.findViewById(R.id.itemChosenSpeaker);
		}

		/**
		 * Set the data to the layout views.
		 * 
		 * @param data
		 *            CastChosen object.
		 * @param position
		 *            Needed for the context of the onClick functionality
		 */
		public void setPodData(final CastChosen data, final int position) {

			// Limit the description to the text before its fourth space
			String pruned = "";
			String description = data.getBottom();
			// Keeps every character before the fourth space: "a b c d e f" becomes "a b c d". A
			// description with fewer than four spaces stays whole, and an empty one stays empty.
			int count = 0;
			for (int i = 0; i < description.length(); i++) {
				if (description.charAt(i) == ' ') {
					count++;
				}
				if (count >= 4) { // (*The # of allowed spaces)
					break;
				} else {
					pruned += description.charAt(i);
				}
			}

			// Setting the data to the layout views
			podText.setText(data.getTop());
			podDesc.setText(pruned);
			podText.setTypeface(typeface);

			// Check color selection
			if (GlobalData.PLAYING_ITEM != null) {
				// Matched by identity or by equal top and bottom text, so a separate object for
				// the same episode is still highlighted. When nothing is playing, no styling is
				// applied and the row keeps its current look.
				if (GlobalData.PLAYING_ITEM == data
						|| (GlobalData.PLAYING_ITEM.getBottom().equals(
								data.getBottom()) && GlobalData.PLAYING_ITEM
								.getTop().equals(data.getTop()))) {
					podButton
							.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.podcastbg_selected));
					podText.setTextColor(context.getResources().getColor(
							android.R.color.white));
					podDesc.setTextColor(context.getResources().getColor(
							android.R.color.white));
					podSpeaker.setVisibility(View.VISIBLE);
				} else {
					podButton.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.podcast_button));
					podText.setTextColor(context.getResources().getColor(
							R.color.header));
					podDesc.setTextColor(context.getResources().getColor(
							R.color.dark_grey));
					podSpeaker.setVisibility(View.GONE);
				}
			}

			// Set the click listener
			podButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The context must be a MainActivity, or this cast throws. Clicks are ignored
					// while it is transitioning.
					if (!((MainActivity) context).isTransitioning) {

						// Check if current media source is the selected
						// CastItem
						boolean isSame = false;
						// isSame must be computed before PLAYING_ITEM is overwritten below; after
						// that assignment the check would always match.
						if (GlobalData.PLAYING_ITEM != null
								&& (GlobalData.PLAYING_ITEM == data || (GlobalData.PLAYING_ITEM
										.getBottom().equals(data.getBottom()) && GlobalData.PLAYING_ITEM
										.getTop().equals(data.getTop())))) {
							isSame = true;
						} else {
							isSame = false;
						}

						MainActivity mActivity = ((MainActivity) context);

						// If the drawer view is hidden
						if (!mActivity.isDrawerVisible()) {

							// Set the new PLAYING_ITEM, update NowPlaying
							// button indicator
							GlobalData.PLAYING_ITEM = data;
							// The rest of this branch runs after PLAYING_ITEM points at the
							// clicked episode.
							GlobalData.addItem();
							mActivity.updateRecentList();
							mActivity.updateNowPlaying();

							// If sources differ, reload the selected media
							if (isSame) {
								// For the episode already playing, null is passed instead of its
								// URL.
								mActivity.togglePodcast(null);
							} else {
								mActivity.togglePodcast(data.getUrl());
							}

						} else {

							// Hide drawer
							mActivity.hideDrawer();
						}
						// Every visible row rebinds, so the highlight and speaker icon move to the
						// new playing item.
						notifyDataSetInvalidated();
					}
				}
			});
		}
	}
}
