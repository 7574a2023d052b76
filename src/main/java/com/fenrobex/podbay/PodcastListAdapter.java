package com.fenrobex.podbay;

import android.content.Context;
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
 * Base adapter class for <strong>ListView</strong> layout. The adapter has a
 * data List (List<CastData>) and uses a custom ViewHolder to optimize layout
 * inflation.
 * 
 */
public class PodcastListAdapter extends BaseAdapter {

	private Typeface typeface;
	private Context context;
	private List<CastData> data;
	private LayoutInflater mInflater;
	private ImageFetcher mImageWorker;

	/**
	 * The context must be a FragmentActivity for the cache lookup, and a MainActivity for the
	 * click handler.
	 */
	public PodcastListAdapter(Context c, List<CastData> data) {

		this.context = c;
		this.data = data;

		// Setting up the ImageWorker with imageCache and resize size to make the layouts populate faster.
		mImageWorker = new ImageFetcher(context, (int)context.getResources().getDimension(R.dimen.image_size));
		// The cache is requested under the name "images", the same name PodcastItemAdapter uses.
		mImageWorker.setImageCache(ImageCache.findOrCreateCache((FragmentActivity)context, "images"));
		mImageWorker.setImageFadeIn(false);

		typeface = Typeface.createFromAsset(context.getAssets(),"BebasNeue.otf");
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// One view type only, so any recycled row carries this adapter's ViewHolder.
		return 1;
	}

	/**
	 * Get the item data at the specified position and apply the data to the layout then return the completed layout.
	 * @param position Point index of data retrieval
	 * @param convertView Layout to apply the data to.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CastData castData = data.get(position);

		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.item_podcast, null);
			viewHolder = new ViewHolder();
			viewHolder.setupPodView(convertView);
			// The holder is kept in the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		viewHolder.setPodData(castData, position);

		return convertView;
	}

	/**
	 * Used to store the most commonly viewed layout views. Also implements the <strong>setupPodView</strong> and <strong>setPodData</strong> methods.
	 *
	 */
	private class ViewHolder {

		private ImageButton podButton = null;
		private ImageView podImage = null;
		private TextView podText = null;

		/**
		 * Find and store the main views of the layout.
		 * */
		public void setupPodView(View convertView) {

			// Instantiate the views
			podButton = (ImageButton)convertView.findViewById(R.id.itemPodcastButton);
			podImage = (ImageView)convertView.findViewById(R.id.itemPodcastImage);
			podText = (TextView)convertView.findViewById(R.id.itemPodcastText);
		}

		/**
		 * Set the data to the layout views.
		 * @param data CastData object.
		 * @param position Needed for the context of the onClick functionality
		 */
		public void setPodData(final CastData data, final int position) {

			// Setting the layout views.
			mImageWorker.loadImage(data.getCastUrl(), podImage);
			// The image above is loaded from getCastUrl, not a separate image field.
			podText.setText(data.getCastName());
			podText.setTypeface(typeface);

			// Set the click listener
			podButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clicks are ignored while MainActivity is transitioning. Otherwise both the
					// podcast's name and id are passed on.
					if (!((MainActivity)context).isTransitioning) {
						((MainActivity)context).loadCasts(data.getCastName(), data.getCastId());
					}
				}
			});				
		}
	}
}
