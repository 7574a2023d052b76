/*
 * Runs the main screen: a home fragment with other fragments stacked over it (a top list, a cast
 * list and a chosen item), plus a sliding "now playing" drawer that drives playback through a
 * bound MediaService. The fragmentStack tracks what is shown: each load method adds a fragment
 * over the hidden one and pushes it, and back removes the top one, or stops media and finishes
 * once only home is left. togglePodcast hands a URL and listener callbacks to the service. The
 * prepare listener starts playback, records the total duration and begins a 100 ms handler loop
 * that refreshes the drawer's times and seek bar. The latest buffering percentage caps how far the
 * seek bar may go, and the service connection sets mMediaService and mBound.
 */
package com.fenrobex.podbay;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrobex.podbay.util.Helpers;
import com.fenrobex.podbay.util.ImageCache;
import com.fenrobex.podbay.util.ImageFetcher;

import java.util.List;
import java.util.Stack;

public class MainActivity extends FragmentActivity implements SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Fragment tags used to add and look up fragments; the POP_ strings below name the matching
	 * back-stack entries.
	 */
	private final String TAG_TOP = "top";
	private final String TAG_CASTS = "casts";
	private final String TAG_CHOSEN = "chosen";
	private final String POP_TOP = "pop_top";
	private final String POP_CASTS = "pop_casts";
	private final String POP_CHOSEN = "pop_chosen";
    private HomeFragment mHomeFragment = null;
    private TopFragment mTopFragment = null;
    private CastFragment mCastFragment = null;
    private ChosenFragment mChosenFragment = null;
    /**
     * Mirrors the visible navigation: home is pushed at the bottom in onCreate and the top entry
     * is the fragment currently shown; onBackPressed finishes the activity once only home remains.
     */
    private Stack<Fragment> fragmentStack = null;
    
    /**
     * Created in onCreate before initDrawer, so the drawer title already gets this font; it is
     * public so code outside this class can read it.
     */
    public Typeface typeface = null;
    private ImageFetcher mImageWorker;
    private MediaService mMediaService;
	private ImageButton nowPlayingButton, navButton, playButton, pauseButton, minusButton, closeButton, twitterButton;
	private TextView drawerTitleText, drawerCollectionText, drawerArtistText, drawerTotalText, drawerCurrentText;
	private ImageView drawerCastImage, drawerLoadIcon, drawerLoadBorder;
	private RelativeLayout drawerLayout, navBar;
	private SeekBar drawerProgress;
	/**
	 * Created with the activity on the main thread, so mUpdateTimeTask runs on the UI thread and
	 * may touch views directly.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Rotation started on the loading border in showDrawer; the prepare listener cancels it once
	 * playback can begin.
	 */
	private RotateAnimation rAnim;
	public boolean isTransitioning = false;
	private boolean mBound = false;
	/**
	 * Stays -1 until the prepare listener reads the player's duration; it is used both for the
	 * time labels and for converting seek-bar positions into milliseconds.
	 */
	private long totalDuration = -1;
	/**
	 * Latest buffering percentage, used as the highest seek-bar position a user may choose; it
	 * starts at 100, so nothing is clamped until the first buffering update arrives.
	 */
	private int maxPosition = 100;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        GlobalData.initialize(this);
        
    	// The home fragment comes from the layout, so it exists before any load method runs; the
    	// typeface must be created before updateTypeface and initDrawer use it.
    	FragmentManager fm = getSupportFragmentManager();
        FrameLayout container = (FrameLayout)findViewById(R.id.mainFragmentContainer);
        mHomeFragment = (HomeFragment)fm.findFragmentById(R.id.mainFragment);
        mHomeFragment.updateList();
		typeface = Typeface.createFromAsset(getAssets(), "BebasNeue.otf");
		mHomeFragment.updateTypeface();
        mHomeFragment.updatePlaying();
		navButton = (ImageButton)findViewById(R.id.mainHomeButton);
		nowPlayingButton = (ImageButton)findViewById(R.id.mainNowPlayingButton);
		navBar = (RelativeLayout)findViewById(R.id.mainNavbar);
		
		// Decodes images at the image_size dimension into the cache named "images"; fade-in is
		// off, so drawer art appears at once.
		mImageWorker = new ImageFetcher(this, (int)getResources().getDimension(R.dimen.image_size));
		mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, "images"));
		mImageWorker.setImageFadeIn(false);
		
		initDrawer();
		// Seeding the stack with home is what lets onBackPressed tell when there is nothing left
		// to pop.
		fragmentStack = new Stack<Fragment>();
		fragmentStack.add(mHomeFragment);
		
    	// A tap on the fragment area closes the drawer when it is open and otherwise does nothing.
    	container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isDrawerVisible()) {
					hideDrawer();
				}
			}
		});

    	// Returning true consumes every touch on the drawer, so taps inside it never reach the
    	// container's close-on-click handler underneath.
    	drawerLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
    	
    	// Passing null only toggles the drawer and refreshes its labels without restarting media.
    	nowPlayingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	togglePodcast(null);
			}
		});
    	
    }
    
    @Override
    public void onBackPressed() {
    	// Size above one means some fragment sits over home; it is removed with a slide-out-right
    	// animation and the fragment below becomes visible again.
    	if (!fragmentStack.empty() && fragmentStack.size() > 1) {
		    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(android.R.anim.slide_in_left,
		            android.R.anim.slide_out_right);
			Fragment currentFragment = fragmentStack.pop();
			ft.remove(currentFragment);
			ft.show(fragmentStack.peek());
			ft.commit();
			
    	}
    	else {
    		// Only home is left, so playback and the progress loop are stopped before the activity
    		// ends.
    		killMedia();
			this.finish();
    	}
    }
    
	/**
	 * Starting the service before binding keeps it alive after the activity unbinds, because a
	 * started service runs until it is stopped. Binding alone with BIND_AUTO_CREATE would let it
	 * be destroyed when the last client leaves.
	 */
	public void bindToService() {
		Intent intent = new Intent(this, MediaService.class);
		if (isMediaServiceRunning()) {
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			startService(intent);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
    /**
     * Turns the nav button into a back button for search; tapping it hides the button and the home
     * fragment's search and loading views.
     */
    public void displaySearchBack() {
    	navButton.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
    	navButton.setVisibility(View.VISIBLE);
    	navButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navButton.setVisibility(View.GONE);
				if (mHomeFragment != null) {
					mHomeFragment.hideSearch();
					mHomeFragment.hideLoad();
				}
			}
		});
    }
    
    /**
     * Reuses a TopFragment already registered under TAG_TOP if one exists, otherwise creates one,
     * then adds it over home and hides home. It is also pushed onto fragmentStack and given a
     * back-stack entry.
     */
    public void loadTop() {

    	isTransitioning = true;
    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right,
	            R.anim.slide_out_left);
		mTopFragment = (TopFragment)getSupportFragmentManager().findFragmentByTag(TAG_TOP);
		if (mTopFragment == null) {
			mTopFragment = new TopFragment();
	    	ft.add(R.id.mainFragmentContainer, mTopFragment, TAG_TOP);
	    	ft.hide(mHomeFragment);
		}
		else {
			ft.add(R.id.mainFragmentContainer, mTopFragment, TAG_TOP);
	    	ft.hide(mHomeFragment);
		}
		
		fragmentStack.add(mTopFragment);
		ft.addToBackStack(POP_TOP);
		
		ft.commit();
    }
    
    /**
     * A fresh CastFragment is built on each call and hides mTopFragment, so loadTop must have run
     * before this.
     */
    public void loadCasts(String title, String id) {
    	isTransitioning = true;
    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right,
	            R.anim.slide_out_left);
		mCastFragment = new CastFragment(title, id);
    	ft.add(R.id.mainFragmentContainer, mCastFragment, TAG_CASTS);
    	ft.hide(mTopFragment);
    	
    	fragmentStack.add(mCastFragment);
    	ft.addToBackStack(POP_CASTS);
    	
    	ft.commit();
    }
    
    /**
     * Hides whatever fragment is on top of the stack, so this works from home or from a cast list.
     * The id reaches ChosenFragment through its arguments under the key "id".
     */
    public void loadChosen(String id) {
    	navButton.setVisibility(View.GONE);
    	mHomeFragment.hideLoad();
    	isTransitioning = true;
    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right,
	            R.anim.slide_out_left);
		mChosenFragment = new ChosenFragment();
		Bundle idBundle = new Bundle();
		idBundle.putString("id", id);
		mChosenFragment.setArguments(idBundle);
    	ft.add(R.id.mainFragmentContainer, mChosenFragment, TAG_CHOSEN);
    	ft.hide(fragmentStack.peek());
    	
    	fragmentStack.add(mChosenFragment);
    	ft.addToBackStack(POP_CHOSEN);
    	
    	ft.commit();
    }
    
    /**
     * Flips the drawer between shown and hidden. A non-null url also starts loading new media,
     * which requires the service to be bound and PLAYING_ITEM to be set beforehand, because the
     * drawer labels below read it in every case.
     */
    public void togglePodcast(String url) {
    	if (drawerLayout.getVisibility() == View.GONE) {
    		showDrawer();
    	}
    	else if (drawerLayout.getVisibility() == View.VISIBLE) {
    		hideDrawer();
    	}
    	
    	if (url != null) {
	    	// The completion callback clears the playing item, hides the now-playing button,
	    	// refreshes the home fragment's playing view and closes the drawer.
	    	mMediaService.initializePlayer(url, mBufferListener, mErrorListener, mPrepareListener, new MediaService.OnMediaCompleteListener() {
				
				@Override
				public void onComplete() {
					GlobalData.PLAYING_ITEM = null;
					nowPlayingButton.setVisibility(View.GONE);
					updateNowPlaying();
					hideDrawer();
				}
			});
	    	
	    	// Resets the drawer to its loading state, with the spinner shown, both times at
	    	// 0:00:00, progress 0 and neither button selected, until the prepare listener updates
	    	// it.
	    	drawerLoadIcon.setVisibility(View.VISIBLE);
			drawerLoadBorder.setVisibility(View.VISIBLE);
			nowPlayingButton.setVisibility(View.VISIBLE);
			drawerCurrentText.setText("0:00:00");
			drawerTotalText.setText("0:00:00");
			drawerProgress.setProgress(0);
			playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_button));
			pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_button));
    	}
    	CastItem item = GlobalData.PLAYING_ITEM.getCastItem();
		drawerTitleText.setText(GlobalData.PLAYING_ITEM.getTop());
		drawerArtistText.setText(item.getCastDescription());
		drawerCollectionText.setText(item.getCastName());
    	mImageWorker.loadImage(item.getImageUrl(), drawerCastImage);
    }
    
    /**
     * Binds drawer views and button handlers once; it must run after typeface is created, since
     * the title font is applied here.
     */
    private void initDrawer() {
    	drawerLayout = (RelativeLayout)findViewById(R.id.drawerLayout);
    	drawerTitleText = (TextView)findViewById(R.id.drawerPodcastTitle);
    	drawerCollectionText = (TextView)findViewById(R.id.drawerCollectionTitle);
    	drawerArtistText = (TextView)findViewById(R.id.drawerArtistText);
    	drawerTotalText = (TextView)findViewById(R.id.drawerTotalText);
    	drawerCurrentText = (TextView)findViewById(R.id.drawerCurrentText);
    	drawerCastImage = (ImageView)findViewById(R.id.drawerPlaceholderImage);
    	drawerLoadIcon = (ImageView)findViewById(R.id.drawerSearchIcon);
    	drawerLoadBorder = (ImageView)findViewById(R.id.drawerSearchBorder);
    	drawerTitleText.setTypeface(typeface);
    	playButton = (ImageButton)findViewById(R.id.drawerPlayButton);
    	pauseButton = (ImageButton)findViewById(R.id.drawerPauseButton);
    	minusButton = (ImageButton)findViewById(R.id.drawerMinus30Button);
    	closeButton = (ImageButton)findViewById(R.id.drawerCloseButton);
    	twitterButton = (ImageButton)findViewById(R.id.drawerTwitterButton);
    	drawerProgress = (SeekBar)findViewById(R.id.drawerSeekbar);
    	drawerProgress.setOnSeekBarChangeListener(this);
    	closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				togglePodcast(null);
			}
		});
    	
    	minusButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// trackBack reports whether a seek began; if so, the update loop is stopped, and
				// the seek-complete callback marks the service as playing and restarts the loop.
				if (mMediaService.trackBack(new MediaPlayer.OnSeekCompleteListener() {
					
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						mMediaService.hasLoaded = true;
						mMediaService.isPaused = false;
						mMediaService.isPlaying = true;
						updateProgressBar();
					}
				})) {
					mHandler.removeCallbacks(mUpdateTimeTask);
				}
			}
		});
    	
    	pauseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button images change only when the service reports that it paused.
				if (mMediaService.pauseMediaPlayer()) {
					playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_button));
					pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_selected));
				}
			}
		});
    	
    	playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After a successful play the progress loop is restarted, because it stops
				// rescheduling itself when playback is not running.
				if (mMediaService.playMediaPlayer()) {
					playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_selected));
					pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_button));
					updateProgressBar();
				}
			}
		});
    	
    	twitterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds a plain-text share message from the playing cast's name, cast id and
				// epoch, so PLAYING_ITEM must be set.
				Intent shareIntent = new Intent(Intent.ACTION_SEND);

	    		// Set default text message   
	    		shareIntent.setType("text/plain");
		        String message = "I'm listening to " +  GlobalData.PLAYING_ITEM.getCastItem().getCastName() + " via @castshare castshare.example/show/" + GlobalData.PLAYING_ITEM.getCastItem().getCastId() + "/e/" + GlobalData.PLAYING_ITEM.getEpoch();
	    		shareIntent.putExtra(Intent.EXTRA_TEXT, message);

	    		try{
	    		    // Looks through the apps that can handle the share for one activity with this
	    		    // exact class name and launches it directly in a new task. If none matches,
	    		    // the loop ends without starting anything.
	    		    List<ResolveInfo> activityList = v.getContext().getPackageManager().queryIntentActivities(shareIntent, 0);
	    		    for (ResolveInfo app : activityList)
	    		    { 
	    		        if(("com.twitter.android.PostActivity").equals(app.activityInfo.name))
	    		        {
	    		            ActivityInfo activity = app.activityInfo;
	    		            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
	    		            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    		            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	    		                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    		            shareIntent.setComponent(name);
	    		            startActivity(shareIntent);
	    		            break;  
	    		        }
	    		    }
	        	}
	        	catch (ActivityNotFoundException e) {
	        	      startActivity(shareIntent);
	        	}	
			}
		});
    }
    
    public void updateRecentList() {
    	mHomeFragment.updateList();		
    }
    
    public void updateNowPlaying() {
    	mHomeFragment.updatePlaying();
    }
    
    /**
     * Schedules one refresh 100 ms later; mUpdateTimeTask keeps rescheduling itself while media is
     * loaded and playing.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
     }
    
    /**
     * Same as hideDrawer() but passes a listener to the slide-up animation; both restore the
     * navbar background without a shadow and the normal now-playing icon.
     */
    public void hideDrawer(GlobalData.OnSlideListener listener) {
    	drawerLayout.startAnimation(GlobalData.getSlideUp(drawerLayout, listener));
    	navBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navbarbg));
    	nowPlayingButton.setImageDrawable(getResources().getDrawable(R.drawable.now_playing_button));
    }
    
    
    public void hideDrawer() {
    	drawerLayout.startAnimation(GlobalData.getSlideUp(drawerLayout));
    	navBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navbarbg));
    	nowPlayingButton.setImageDrawable(getResources().getDrawable(R.drawable.now_playing_button));
    }
    
    /**
     * Unlike showDrawer(), this does not set the drawer visible itself or start the loading
     * spinner. It hides the loading border only once the service is bound and has loaded media.
     */
    public void showDrawer(GlobalData.OnSlideListener listener) {
    	drawerLayout.startAnimation(GlobalData.getSlideDown(drawerLayout, listener));
    	navBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navbar_with_shadow));
    	nowPlayingButton.setImageDrawable(getResources().getDrawable(R.drawable.now_playing_off_button));
		if (mBound && mMediaService.hasLoaded) {
			drawerLoadBorder.setVisibility(View.GONE);
		}
    }
    
    public void showDrawer() {
    	// Making the drawer visible before the animation means isDrawerVisible, and therefore
    	// togglePodcast and the tap handlers, see it as open right away.
    	drawerLayout.setVisibility(View.VISIBLE);
    	drawerLayout.startAnimation(GlobalData.getSlideDown(drawerLayout));
    	navBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navbar_with_shadow));
    	nowPlayingButton.setImageDrawable(getResources().getDrawable(R.drawable.now_playing_off_button));
    	
    	// The spinner animation is posted so it is created and started after the current UI pass,
    	// once the drawer is showing.
    	drawerLayout.post(new Runnable() {
			
			@Override
			public void run() {
				rAnim = GlobalData.getRotateAnimation(drawerLoadBorder, drawerLoadIcon);
		    	
		    	drawerLoadBorder.startAnimation(rAnim);
			}
		});
    	
    }
    
    /**
     * Visibility alone decides this, so a drawer that is still sliding counts as its current
     * visibility value.
     */
    public boolean isDrawerVisible() {
    	return (drawerLayout.getVisibility() == View.VISIBLE);
    }
    
    private boolean isMediaServiceRunning() {
	    ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (MediaService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

	/**
	 * Keeps the thumb within the buffered part; for example, with 40% buffered, a drag to 70 is
	 * set back to 40.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (progress > maxPosition) {
			seekBar.setProgress(maxPosition);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the refresh loop during a drag so it does not move the thumb under the user's
		// finger.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Clamps to just under the buffered limit, for example 39 when 40% is buffered. The
		// position is then converted to milliseconds against totalDuration, and the loop restarts
		// only when the seek completes.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int barPosition = seekBar.getProgress();
		if (barPosition > maxPosition) {
			barPosition = maxPosition - 1;
		}
		int currentPosition = Helpers.progressToTimer(barPosition, (int)totalDuration);
		mMediaService.seekTo(currentPosition, new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				mMediaService.hasLoaded = true;
				mMediaService.isPaused = false;
				mMediaService.isPlaying = true;
				updateProgressBar();
				
			}
		});
		
	}

	/**
	 * Refreshes both time labels and the seek bar, then reposts itself every 100 ms. Once media is
	 * not loaded or not playing it stops reposting, which ends the loop.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (mMediaService.hasLoaded && mMediaService.isPlaying()) {
				long currentDuration = mMediaService.getCurrentPosition();
				// Displaying Total Duration time
				drawerTotalText.setText(Helpers.milliSecondsToTimer(totalDuration));
				// Displaying time completed playing
				drawerCurrentText.setText(Helpers.milliSecondsToTimer(currentDuration));
				// Updating progress bar
				int progress = Helpers.getProgressPercentage(currentDuration, totalDuration);
				drawerProgress.setProgress(progress);
				mHandler.postDelayed(this, 100);
			}

		}
	};
	
	/**
	 * Stores each buffering percentage so both seek-bar handlers can clamp to it.
	 */
	private MediaPlayer.OnBufferingUpdateListener mBufferListener = new MediaPlayer.OnBufferingUpdateListener() {
		
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			maxPosition = percent;
		}
	};
	
	/**
	 * Closes the drawer on any player error; returning true marks the error as handled, so
	 * MediaPlayer does not go on to call its completion listener.
	 */
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (isDrawerVisible()) {
				hideDrawer();
			}
			return true;
		}
	};

	/**
	 * Stops the spinner, starts playback and sets the service's state flags, selects the play
	 * image and records the duration before starting the progress loop; the seek bar uses a 0 to
	 * 100 scale.
	 */
	private MediaPlayer.OnPreparedListener mPrepareListener = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			if (rAnim != null) {
				rAnim.cancel();
			}
			mp.start();
			mMediaService.hasLoaded = true;
			mMediaService.isPlaying = true;
			mMediaService.isPaused = false;
			
			playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_selected));
			pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_button));
			drawerProgress.setProgress(0);
			drawerProgress.setMax(100);
			totalDuration = mp.getDuration();
			updateProgressBar();
		}
	};
	
	/**
	 * When the service is already playing, resumes the progress loop and shows the now-playing
	 * button. When it has never loaded media, it clears the playing item and closes the drawer.
	 * Loaded but not playing leaves the UI as it is.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder serviceBinder) {
			MediaService.MediaServiceBinder binder = (MediaService.MediaServiceBinder) serviceBinder;
			mMediaService = binder.getService();
			if (mMediaService.isPlaying) {
				updateProgressBar();
				drawerLoadBorder.clearAnimation();
				drawerLoadIcon.setVisibility(View.GONE);
				drawerLoadBorder.setVisibility(View.GONE);
				nowPlayingButton.setVisibility(View.VISIBLE);
				mHomeFragment.updatePlaying();
			}
			else if(!mMediaService.hasLoaded){
				GlobalData.PLAYING_ITEM = null;
				nowPlayingButton.setVisibility(View.GONE);
				updateNowPlaying();
				hideDrawer();
				
			} 
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Called only when the service's connection is lost unexpectedly, not on
			// unbindService; mMediaService keeps its last reference.
			mBound = false;
		}
	};
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		killMedia();
	}
	
	/**
	 * Binding finishes asynchronously, so the mBound check here reflects an earlier connection;
	 * the connection callback also restarts the loop when media is playing. The loading spinner is
	 * cleared in either case.
	 */
	@Override
	public void onResume() {
		super.onResume();
		bindToService();
		if (mBound && mMediaService.isPlaying) {
			updateProgressBar();
		}
		drawerLoadBorder.clearAnimation();
		drawerLoadIcon.setVisibility(View.GONE);
		drawerLoadBorder.setVisibility(View.GONE);
	}
	
	/**
	 * Drops this activity's binding; because bindToService started the service, it keeps running.
	 */
	@Override
	public void onStop() {
		super.onStop();
		unbindService(mConnection);
	}
	
	/**
	 * Stops the service's media when one is connected, and removes any pending refresh so the loop
	 * stops touching the player.
	 */
	private void killMedia() {
		// The service may not have connected yet.
		if (mMediaService != null)
			mMediaService.killMedia();
		mHandler.removeCallbacks(mUpdateTimeTask);
	}
	
}
