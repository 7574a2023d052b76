/*
 * Loads a URL's image into an ImageView. A cache hit is set at once. Otherwise a shared pool
 * downloads through WebService.download, decode downsamples the bytes, the bitmap goes into the
 * ImageCache and is posted back to the main thread. The view's tag guards against stale results.
 * setImageCache and setImageFadeIn must be called before loadImage for that load to use them.
 */
package com.fenrobex.podbay.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews. Downloads run off the main thread, are scaled down to
 * about the fetcher's size and are kept in the ImageCache under their URL.
 */
public class ImageFetcher {

	private static final int FADE_IN_TIME = 200;
	/**
	 * Shared by every fetcher, so at most three downloads run at once across the app; further
	 * loads wait in the queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final Context mContext;
	private final int mImageSize;
	/**
	 * Bound to the main looper, so setImage always runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null means no caching: every load downloads again.
	 */
	private ImageCache mImageCache;
	private boolean mFadeInBitmap = true;

	public ImageFetcher(Context context, int imageSize) {
		mContext = context;
		mImageSize = imageSize;
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * Shows the image at url in the view. The view's tag holds the URL it was last given, so a
	 * recycled list row only takes the image of its newest URL. A null URL or a failed download
	 * leaves the view as it is.
	 */
	public void loadImage(final String url, final ImageView imageView) {
		// Set even for a null URL, so a pending download for the view's previous URL no longer
		// matches and will not overwrite it.
		imageView.setTag(url);
		if (url == null) {
			return;
		}
		Bitmap cached = (mImageCache == null) ? null : mImageCache.getBitmap(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = decode(WebService.download(url));
				if (bitmap == null) {
					return;
				}
				if (mImageCache != null) {
					mImageCache.addBitmap(url, bitmap);
				}
				mHandler.post(new Runnable() {
					public void run() {
						// Checked on the main thread after the download. If the view was rebound
						// to another URL meanwhile, the bitmap stays only in the cache.
						if (url.equals(imageView.getTag())) {
							setImage(imageView, bitmap);
						}
					}
				});
			}
		});
	}

	private void setImage(ImageView imageView, Bitmap bitmap) {
		Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
		if (mFadeInBitmap) {
			// Fades in from transparent over FADE_IN_TIME milliseconds. Cache hits take the
			// earlier branch and appear without a fade.
			TransitionDrawable fade = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), drawable });
			imageView.setImageDrawable(fade);
			fade.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageDrawable(drawable);
		}
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps both sides at least the
	 * fetcher's size.
	 */
	private Bitmap decode(byte[] data) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into outWidth and outHeight, without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		// For a 1000x800 image and size 100: sample 2 gives 500x400, 4 gives 250x200, and 8 gives
		// 125x100. Sample 16 would give 62 wide, so the loop stops at 8.
		while (options.outWidth / (options.inSampleSize * 2) >= mImageSize
				&& options.outHeight / (options.inSampleSize * 2) >= mImageSize) {
			options.inSampleSize *= 2;
		}
		// The second pass decodes the pixels at that sample size. Undecodable data returns null,
		// which loadImage treats as a failed load.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
