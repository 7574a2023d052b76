package com.fenrobex.podbay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrobex.podbay.util.ImageCache;
import com.fenrobex.podbay.util.ImageFetcher;

import java.util.List;

/**
 * Base adapter class for podcast item ListViews. The adapter has a data List
 * (List<CastItem>) and uses a custom ViewHolder to optimize layout inflation.
 * 
 */
public class PodcastItemAdapter extends BaseAdapter {

	private Typeface typeface;
	private Context context;
	private List<CastItem> data;
	private LayoutInflater mInflater;
	private ImageFetcher mImageWorker;
	private boolean isRecent;

	public PodcastItemAdapter(Context c, List<CastItem> data, boolean isRecent) {

		this.context = c;
		this.data = data;
		this.isRecent = isRecent;

		// Setting up the ImageWorker with imageCache and resize size to make
		// the layouts populate faster.
		mImageWorker = new ImageFetcher(context, (int) context.getResources()
				.getDimension(R.dimen.image_size));
		// The context must be a FragmentActivity for this cast, and a MainActivity for the click
		// handlers. The cache is requested under the name "images", the same name
		// PodcastListAdapter uses.
		mImageWorker.setImageCache(ImageCache.findOrCreateCache(
				(FragmentActivity) context, "images"));
		mImageWorker.setImageFadeIn(false);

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

		CastItem castData = data.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_cast, null);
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
	 * Used to store the most commonly viewed layout views. Also implements the
	 * <strong>setupPodView</strong> and <strong>setPodData</strong> methods.
	 * 
	 */
	private class ViewHolder {

		private ImageButton podButton = null;
		private ImageView podImage = null;
		private TextView podText = null;
		private TextView podDesc = null;

		/**
		 * Find and store the main views of the layout.
		 * */
		public void setupPodView(View convertView) {

			// Instantiate the layout views
			podButton = (ImageButton) convertView
					.findViewById(R.id.itemCastButton);
			podImage = (ImageView) convertView.findViewById(R.id.itemCastImage);
			podText = (TextView) convertView.findViewById(R.id.itemCastText);
			podDesc = (TextView) convertView.findViewById(R.id.itemCastDesc);
		}

		/**
		 * Set the data to the layout views.
		 * 
		 * @param data
		 *            CastItem object.
		 * @param position
		 *            Needed for the context of the onClick functionality
		 */
		public void setPodData(final CastItem data, final int position) {

			// Set the the layout views
			mImageWorker.loadImage(data.getImageUrl(), podImage);
			// The image load above runs on every bind, recycled rows included, so a reused row is
			// given the new row's URL.
			podText.setText(data.getCastName());
			podDesc.setText(data.getCastDescription());
			podText.setTypeface(typeface);

			// Set the click listener
			podButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks are ignored while MainActivity is transitioning.
					if (!((MainActivity) context).isTransitioning) {
						// SAVED_ITEM is assigned first, so it is already set when loadChosen runs.
						GlobalData.SAVED_ITEM = data;
						((MainActivity) context).loadChosen(data.getCastId());
					}
				}
			});

			// Set the listener for adjusting recent items
			podButton.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Deletion is offered only in the recent list. Returning true consumes the
					// long press in every case, so no ordinary click follows it.
					if (isRecent) {
						createDeletePrompt(data);
					}
					return true;
				}
			});
		}
	}

	/**
	 * Creates and displays a popup alert asking the user if they'd like to
	 * delete the supplied CastItem.
	 * 
	 * @param object
	 *            Podcast object to be deleted from the recent items list.
	 */
	private void createDeletePrompt(final CastItem object) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// setCancelable(false) means the back key and outside touches leave the dialog open; only
		// the two buttons close it.
		builder.setTitle("Warning!")
				.setMessage(
						"Are you sure you'd like to delete this podcast from your recent podcasts list?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The item is removed first, then the recent list is refreshed to reflect
						// the removal.
						GlobalData.deleteItem(object);
						((MainActivity) context).updateRecentList();
						dialog.dismiss();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
