package com.fenrobex.podbay;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;

/**
 * Service class for MediaPlayer instantiation and management.
 * Implements basic media controls such as play, pause, and seek manipulation.
 * 
 */
public class MediaService extends Service implements
		MediaPlayer.OnCompletionListener {

	/**
	 * Milliseconds: 30 * 1000 = 30000, the distance trackBack moves back.
	 */
	private final int SEEK_BACK = (1000 * 30); // Default is 30 seconds, can be
												// changed easily

	private MediaPlayer mMediaPlayer;
	private final Binder mBinder = new MediaServiceBinder();
	private OnMediaCompleteListener mCompleteListener;

	/**
	 * No method in this class ever sets hasLoaded to true. It is a public flag that callers raise
	 * once preparation or a seek has finished. Until then, play, pause, seekTo and trackBack do
	 * nothing.
	 */
	public boolean hasLoaded = false;
	public boolean isPlaying = false;
	public boolean isPaused = true;

	public interface OnMediaCompleteListener {

		public void onComplete();
	}

	public class MediaServiceBinder extends Binder {

		public MediaService getService() {
			return MediaService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		return mBinder;
	}

	@Override
	public void onDestroy() {
		killMedia();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service after killing it; the new call then
		// receives a null intent.
		return START_STICKY;
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * Instantiate MediaPlayer, initialize controls, and attach listeners.
	 * 
	 * @param path
	 *            URL of Media Stream to load
	 * @param bListener
	 *            MediaPlayer.OnBufferingUpdateListener
	 * @param errorListener
	 *            MediaPlayer.OnErrorListener
	 * @param prepListener
	 *            MediaPlayer.OnPreparedListener
	 * @param compListener
	 *            MediaService.OnMediaCompleteListener
	 */
	public void initializePlayer(final String path,
			MediaPlayer.OnBufferingUpdateListener bListener,
			MediaPlayer.OnErrorListener errorListener,
			MediaPlayer.OnPreparedListener prepListener,
			OnMediaCompleteListener compListener) {

		hasLoaded = false;
		mCompleteListener = compListener;
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}
			mMediaPlayer.setOnBufferingUpdateListener(bListener);
			mMediaPlayer.setOnErrorListener(errorListener);
			mMediaPlayer.setOnCompletionListener(this);

			// reset() puts a reused player back into the idle state, the only state in which
			// setDataSource is allowed. Without it, loading while another stream is playing throws
			// IllegalStateException.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(prepListener);

		} catch (IOException e) {
			// If setDataSource fails, hasLoaded stays false, so every control keeps refusing, and
			// the error listener is told.
			e.printStackTrace();
			errorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	/**
	 * Overrides the onCompletionListener. Releases resources, resets values,
	 * and notifies the media complete listener.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

		// Kill and reset mediaplayer
		this.killMedia();
		System.out.println("KILLER");

		// Reset media values
		hasLoaded = false;
		isPlaying = false;
		isPaused = true;
		// Errors in the callback are caught so they do not escape the player's completion
		// callback. The player is already released and the flags reset by this point.
		if (mCompleteListener != null) {
			try {
				mCompleteListener.onComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * If it is prepared and the media player is playing pause the player.
	 * 
	 * @return value saying if mMediaPlayer was paused.
	 */
	public boolean pauseMediaPlayer() {

		if (mMediaPlayer != null && hasLoaded && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			isPlaying = false;
			isPaused = true;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * If it is prepared, play the player.
	 * 
	 * @return value saying if mMediaPlayer hasLoaded successfully.
	 */
	public boolean playMediaPlayer() {

		if (mMediaPlayer != null && hasLoaded) {
			mMediaPlayer.start();
			// start() runs whenever the player is loaded, but the flags only flip when coming from
			// the paused state.
			if (isPaused) {
				isPlaying = true;
				isPaused = false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * If it is prepared, move the player to the given position in
	 * milliseconds and set a listener for when the seek is completed.
	 * 
	 * @param currentPosition
	 *            Position in milliseconds to move the player to.
	 */
	public void seekTo(int currentPosition,
			MediaPlayer.OnSeekCompleteListener seekListener) {

		if (mMediaPlayer != null && hasLoaded) {
			// The flags are cleared before seeking, so controls stay refused while the seek is in
			// flight.
			hasLoaded = false;
			isPlaying = false;
			isPaused = true;
			mMediaPlayer.seekTo(currentPosition);
			mMediaPlayer.setOnSeekCompleteListener(seekListener);
		}
	}

	/**
	 * If it is prepared, move the player back the a pre-defined time (Default
	 * 30 seconds)
	 * 
	 * @return always false
	 */
	public boolean trackBack(MediaPlayer.OnSeekCompleteListener seekListener) {

		if (mMediaPlayer != null && hasLoaded) {
			int currentPosition = mMediaPlayer.getCurrentPosition();
			hasLoaded = false;
			isPaused = true;
			isPlaying = false;
			mMediaPlayer.setOnSeekCompleteListener(seekListener);
			// Clamped at the start. At 12000 ms, 12000 - 30000 is negative, so it seeks to 0; at
			// 45000 ms it seeks to 15000.
			if (currentPosition - SEEK_BACK >= 0) {
				mMediaPlayer.seekTo(currentPosition - SEEK_BACK);
			} else {
				mMediaPlayer.seekTo(0);
			}
		}
		return false;
	}

	/**
	 * Return if mMediaPlayer is currently playing.
	 */
	public boolean isPlaying() {

		if (mMediaPlayer != null) {
			try {
				return mMediaPlayer.isPlaying();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Return the current media stream position.
	 */
	public long getCurrentPosition() {

		if (mMediaPlayer != null) {
			try {
				return mMediaPlayer.getCurrentPosition();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		// 0 is returned both when there is no player and when the call is refused, which looks the
		// same as the start of the stream.
		return 0;
	}

	/**
	 * Releases mMediaPlayer.
	 */
	public void killMedia() {

		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			// A released player cannot be used again. Nulling it makes initializePlayer build a
			// fresh one and makes the other methods skip it.
			mMediaPlayer = null;
		}
	}
}
