/*
 * Runs a simulated incoming-call screen. onCreate binds the views, fills in the caller, starts a
 * looping ringtone and builds a reflected wallpaper background, and each onResume slides the name,
 * number and three button layers in on staggered timers. Dragging the answer, decline or speaker
 * button upward past 100dp decides the outcome: answer swaps the ringing UI for an in-call view
 * with side buttons, bottom rows, dot cycling, a one-minute timer, optional voice playback and
 * proximity blanking, and the other two end the call. All views are shared fields filled by
 * bindViews, and press and pulse animators travel between methods in view tags.
 */
package com.selnolio.incomingcall.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensarel.interpolator.EaseInOutQuart;
import com.fensarel.interpolator.EaseInQuad;
import com.fensarel.interpolator.EaseOutBack;
import com.fensarel.interpolator.EaseOutBounce;
import com.fensarel.interpolator.EaseOutElastic;
import com.fensarel.interpolator.EaseOutExpo;
import com.fensarel.interpolator.EaseOutOvershoot;
import com.fensarel.interpolator.EaseOutQuad;
import com.fensarel.interpolator.EaseOutQuart;
import com.selnolio.incomingcall.AppConstants;
import com.selnolio.incomingcall.R;
import com.selnolio.incomingcall.SettingsStore;
import com.selnolio.incomingcall.util.CallUtils;
import com.selnolio.incomingcall.util.FontUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CallActivity extends Activity {
	/**
	 * Made visible when the keypad slides up, and set GONE when keyRow3 finishes sliding down.
	 */
	View keypadLayer;
	/**
	 * Set once the answer drag commits; slideViewWithDelay checks it before scheduling another
	 * bounce, so the idle bouncing stops after answering.
	 */
	boolean isAnswered = false;
	/**
	 * The twelve keypad keys each get keypadTouchListener in setupListeners, and digitForView maps
	 * a key to its character by identity.
	 */
	private ImageView key1Button;
	private ImageView key2Button;
	private ImageView key3Button;
	private ImageView key4Button;
	private ImageView key5Button;
	private ImageView key6Button;
	private ImageView key7Button;
	private ImageView key8Button;
	private ImageView key9Button;
	private ImageView starKeyButton;
	private ImageView key0Button;
	private ImageView hashKeyButton;
	/**
	 * The four key rows slide in from 335dp below with growing durations, so lower rows land
	 * later.
	 */
	private View keyRow1;
	private View keyRow2;
	private View keyRow3;
	private View keyRow4;
	/**
	 * Holds leftButton, rightButton and bottomIcon. It is shown after answering and set GONE when
	 * bottomIcon's slide-out ends.
	 */
	private View sideButtonRow;
	private View leftButton;
	private View rightButton;
	/**
	 * The four dots are redrawn by startDotAnimation every 500ms once the call is answered.
	 */
	ImageView dot1Icon;
	ImageView dot2Icon;
	ImageView dot3Icon;
	ImageView dot4Icon;
	/**
	 * Kept across the dot animation's restarts, so it walks through all four states.
	 */
	private int dotStep = 0;
	private ImageView bottomIcon;
	/**
	 * Parent of rowOne and rowTwo. animateBottomButtons makes it visible on slide-in and sets it
	 * GONE when rowOne's slide-out ends.
	 */
	View rowZero;
	private View rowOne;
	private View rowTwo;
	private View rowThree;
	ImageView smsIcon;
	private TextView smsLabel;
	private View smsContainer;
	ImageView remindIcon;
	private TextView remindLabel;
	private View remindContainer;
	ImageView messageIcon;
	private TextView messageLabel;
	private View messageContainer;
	private ImageView thirdIcon;
	private TextView thirdLabel;
	private View thirdContainer;
	private ImageView fourthIcon;
	private TextView fourthLabel;
	private View fourthContainer;
	private ImageView closeIcon;
	TextView endLabel;
	private ImageView endIcon;
	/**
	 * Time of the last back press that did not end the call; a second press within 2000ms of it
	 * ends the call.
	 */
	private long lastBackPressTime = 0;
	private TextView clockText;
	/**
	 * Holds the ringtone player until answer. It is released and nulled there, and playVoice may
	 * then store a voice player in it.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Fetched in setupListeners and switched between normal and in-communication mode.
	 */
	AudioManager audioManager;
	/**
	 * Set to this at the start of onCreate; it is used for settings lookups and every dp-to-pixel
	 * conversion.
	 */
	Context activityContext;
	private SensorManager sensorManager;
	View rootView;
	/**
	 * Reflection of the wallpaper, used as the background drawable in onCreate.
	 */
	private Bitmap reflectedBitmap;
	/**
	 * Blurred copy of the reflection, produced by loadWallpaper.
	 */
	Bitmap wallpaperBitmap;
	RelativeLayout rootLayout;
	/**
	 * topLayer, middleLayer and bottomLayer hold the ringing controls. They bounce while idle, are
	 * dragged together by buttonTouchListener and hidden once the call is answered.
	 */
	FrameLayout topLayer;
	ImageView answerButton;
	/**
	 * Floated upward and hidden again by floatViewUp each time the ring animation starts.
	 */
	private ImageView swipeHandle;
	ImageView muteButton;
	FrameLayout middleLayer;
	ImageView declineButton;
	private ImageView ringingIcon;
	ImageView speakerIcon;
	FrameLayout bottomLayer;
	ImageView speakerButton;
	private ImageView dialIcon;
	ImageView blurOverlay;
	ImageView backgroundView;
	/**
	 * Follows the dragged layer's upward offset and springs back, or resets to 0 on answer.
	 */
	View contentView;
	private TextView nameText;
	private TextView numberText;
	TextView timerText;

	/**
	 * Keypad keys only fade their background in and out and add their character to the display.
	 * Returning true keeps the key receiving the rest of the gesture.
	 */
	View.OnTouchListener keypadTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// This runs on every touch event, so the ringing layers stay hidden while the keypad
			// is in use.
			setLayersVisible(false);
			switch (event.getAction()) {
			// Up, cancel and outside all fade the key back.
			case MotionEvent.ACTION_DOWN:
				// pressDown stores its animator in the key's tag, so releasePress can fade out
				// from the alpha reached so far.
				pressDown(view);
				appendDigit(view);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				releasePress(view);
				break;
			default:
				break;
			}
			return true;
		}
	};
	/**
	 * Shared by the answer, decline and speaker buttons. The button's parent view is dragged
	 * upward, and the release position decides between springing back, answering and ending the
	 * call.
	 */
	View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
		// Raw screen Y at touch-down. Because one listener instance serves all three buttons, this
		// holds the start of the latest gesture.
		private float downY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The button's parent is what moves, and its translation is read back on release.
			View layer = (View) v.getParent();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getRawY();
				// Stops the idle bounce loops; their cancel flags keep them from restarting
				// mid-drag.
				cancelLayerAnimations();
				pulseView(v);
				break;
			case MotionEvent.ACTION_MOVE:
				// Only upward drags move the layer
				float offset = Math.min(0.0f, event.getRawY() - downY);
				// For example, down at raw Y 900 and a move to 700 gives -200; a move to 950 gives
				// min(0, 50) = 0, so the layer never goes below its rest position.
				layer.setTranslationY(offset);
				contentView.setTranslationY(offset);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				releasePulse(v);
				// A release less than 100dp above the start springs back. At -80dp the layers
				// return; at -120dp the call is answered or ended, depending on the button.
				if (layer.getTranslationY() > -CallUtils.dpToPx(activityContext, 100)) {
					springLayersBack(layer);
				} else if (v == answerButton) {
					// Set first so that any bounce waiting in postDelayed does not restart.
					isAnswered = true;
					// The ringtone is stopped, released and nulled, which frees the field for
					// playVoice and keeps endCall from touching a released player.
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
						mediaPlayer.release();
						mediaPlayer = null;
					}
					// The layers are hidden and contentView is put back to 0, because nothing will
					// spring it back now.
					setLayersVisible(false);
					contentView.setTranslationY(0.0f);
					// Brings up the in-call controls, then starts dot cycling, the one-minute
					// timer, voice playback and proximity blanking.
					animateSideButtons(true);
					animateBottomButtons(true, null);
					startDotAnimation();
					startTimer();
					playVoice();
					registerProximitySensor();
				} else {
					// Decline, and also the speaker button, end the call once dragged past the
					// threshold.
					endCall();
				}
				break;
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * Loads the stored wallpaper scaled to the screen, or the bundled wallpaper resource when no
	 * setting exists or loading returns null. It then builds a reflection of it and a blurred
	 * copy.
	 */
	private void loadWallpaper() {
		SettingsStore store = SettingsStore.getInstance(activityContext);
		String wallpaperValue = store.getWallpaperValue();
		Bitmap wallpaperFromUri = null;
		if (wallpaperValue != null && wallpaperValue.length() > 0) {
			wallpaperFromUri = CallUtils.loadScaledBitmap(this,
					wallpaperValue);
		}

		// Covers both an empty setting and a failed load from CallUtils.loadScaledBitmap.
		if (wallpaperFromUri == null) {
			wallpaperFromUri = BitmapFactory.decodeResource(getResources(),
					R.drawable.wallpaper);
		}
		this.reflectedBitmap = CallUtils.createReflection(
				this.activityContext, wallpaperFromUri);
		// The blur works on a mutable copy, so reflectedBitmap is kept as it is for the background
		// set in onCreate.
		Bitmap blurredCopy = this.reflectedBitmap.copy(this.reflectedBitmap.getConfig(), true);
		this.wallpaperBitmap = CallUtils.blurBitmap(
				this.activityContext, blurredCopy);
		// Only an empty BitmapDrawable is set here; onCreate replaces it with the reflection right
		// after this returns.
		BitmapDrawable drawable = new BitmapDrawable();
		this.backgroundView.setBackground(drawable);
	}

	/**
	 * Starts the idle ringing motion. The middle layer bounces after startDelay ms, and the top
	 * and bottom layers start a slower bounce 200ms later while the swipe handle floats up once.
	 * showMiddleLayer calls this with 0.
	 */
	private void startRingAnimation(int startDelay) {
		setLayersVisible(true);
		// The timers tick every 100ms but onTick is empty; only the finish delay matters.
		new CountDownTimer(startDelay + 200, 100L) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				slideViewSlow(topLayer, true, 20);
				slideViewSlow(bottomLayer, true, 20);
				floatViewUp(swipeHandle);
			}
		}.start();
		new CountDownTimer(startDelay, 100L) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				slideView(middleLayer, true, 30);
			}
		}.start();
	}

	public static void launch(Context context) {
		// A null context is ignored.
		if (context != null) {
			context.startActivity(new Intent(context, CallActivity.class));
		}
	}

	/**
	 * Cancelling the property animator fires onAnimationCancel, so a looping slideViewWithDelay
	 * listener on this view stops.
	 */
	private void hideView(View view) {
		view.setVisibility(View.INVISIBLE);
		view.clearAnimation();
		view.animate().cancel();
	}

	final void slideView(View view, boolean show, int offsetDp) {
		// Fast bounce cycle: 400ms up, 600ms elastic down, 500ms pause, about 1.5 seconds per
		// cycle.
		slideViewWithDelay(view, show, offsetDp, 400, 600, 500);
	}

	// Bounces the view up by offsetDp and back, repeating after delay ms
	final void slideViewWithDelay(final View view, final boolean show, final int offsetDp, final int slideUpDuration,
			final int slideDownDuration, final int delay) {
		// The offset is negated so the movement goes upward; offsetDp 30 moves the view 30dp up.
		int y = CallUtils.dpToPx(activityContext, -offsetDp);
		if (show) {
			view.animate().setInterpolator(new EaseInOutQuart()).setDuration(slideUpDuration).translationY(y)
					.setListener(new AnimatorListenerAdapter() {
						// A cancel from cancelLayerAnimations or hideView is followed by
						// onAnimationEnd. This flag keeps that end from chaining into the down
						// phase.
						private boolean canceled = false;

						@Override
						public void onAnimationCancel(Animator animation) {
							canceled = true;
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							if (!canceled) {
								// The up phase always hands over to the elastic down phase with
								// the same timings.
								slideViewWithDelay(view, false, offsetDp, slideUpDuration, slideDownDuration, delay);
							}
						}
					}).start();
		} else {
			view.animate().setInterpolator(new EaseOutElastic()).setDuration(slideDownDuration).translationY(0.0f)
					.setListener(new AnimatorListenerAdapter() {
						private boolean canceled = false;

						@Override
						public void onAnimationCancel(Animator animation) {
							canceled = true;
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							if (canceled) {
								return;
							}
							// The pause runs after the down phase, and isAnswered is checked only
							// when it expires. A phase already running at answer time still
							// finishes, but no new cycle starts.
							view.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!isAnswered) {
										slideViewWithDelay(view, true, offsetDp, slideUpDuration, slideDownDuration,
												delay);
									}
								}
							}, delay);
						}
					}).start();
		}
	}

	// Shrinks the view to show startRes flipping to endRes
	final void flipImages(final ImageView view, int startRes, final int endRes, final int duration,
			final ImageView otherView, final int otherEndRes, int otherStartRes) {
		view.setImageResource(startRes);
		otherView.setImageResource(otherStartRes);
		// The view is squashed to scaleY 0 over half the duration, both images are swapped while
		// flat, and it expands back over the other half. Duration 400 gives 200ms plus 200ms, and
		// 301 gives 150ms plus 150ms by integer division.
		view.animate().setDuration(duration / 2).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setImageResource(endRes);
				otherView.setImageResource(otherEndRes);
				// Clearing the listener keeps this end handler from firing again when the expand
				// finishes.
				view.animate().setListener(null).setDuration(duration / 2).scaleY(1.0f).start();
			}
		}).setInterpolator(new EaseInQuad()).scaleY(0.0f).start();
	}

	private void setLayersVisible(boolean visible) {
		// Each call resets alpha to 1 on all three layers, whatever visibility is chosen.
		int visibility = visible ? View.VISIBLE : View.GONE;
		middleLayer.setVisibility(visibility);
		topLayer.setVisibility(visibility);
		bottomLayer.setVisibility(visible ? View.VISIBLE : View.GONE);
		middleLayer.setAlpha(1.0f);
		topLayer.setAlpha(1.0f);
		bottomLayer.setAlpha(1.0f);
	}

	final void animateKeypad(boolean slideUp, Animator.AnimatorListener listener) {
		if (slideUp) {
			// Slide-up makes the layer visible, snaps all rows 335dp down, then eases them up over
			// 500, 550, 600 and 650ms.
			keypadLayer.setVisibility(View.VISIBLE);
			keyRow1.setTranslationY(CallUtils.dpToPx(activityContext, 335));
			keyRow2.setTranslationY(CallUtils.dpToPx(activityContext, 335));
			keyRow3.setTranslationY(CallUtils.dpToPx(activityContext, 335));
			keyRow4.setTranslationY(CallUtils.dpToPx(activityContext, 335));
			// Each call passes setListener(null) because a view's animator keeps the last listener
			// it was given. Otherwise an old end listener, such as the one that hides
			// keypadLayer, would fire at the end of this slide-in.
			keyRow1.animate().translationY(0.0f).setInterpolator(new EaseOutBack()).setDuration(500L).setListener(null).start();
			keyRow2.animate().translationY(0.0f).setInterpolator(new EaseOutBack()).setDuration(550L).setListener(null).start();
			keyRow3.animate().translationY(0.0f).setInterpolator(new EaseOutBack()).setDuration(600L).setListener(null).start();
			keyRow4.animate().translationY(0.0f).setInterpolator(new EaseOutBack()).setDuration(650L).setListener(null).start();
		} else {
			// Slide-down snaps the rows to 0, then eases each one 335dp down over 450ms. keyRow3's
			// end hides the layer and keyRow4's end runs the caller's listener, which rightButton
			// uses to bring the bottom rows back.
			keyRow1.setTranslationY(CallUtils.dpToPx(activityContext, 0));
			keyRow2.setTranslationY(CallUtils.dpToPx(activityContext, 0));
			keyRow3.setTranslationY(CallUtils.dpToPx(activityContext, 0));
			keyRow4.setTranslationY(CallUtils.dpToPx(activityContext, 0));
			keyRow1.animate().translationY(CallUtils.dpToPx(activityContext, 335)).setInterpolator(new EaseOutQuad())
					.setDuration(450L).setListener(null).start();
			keyRow2.animate().translationY(CallUtils.dpToPx(activityContext, 335)).setInterpolator(new EaseOutQuad())
					.setDuration(450L).setListener(null).start();
			keyRow3.animate().translationY(CallUtils.dpToPx(activityContext, 335)).setInterpolator(new EaseOutQuad())
					.setDuration(450L).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							keypadLayer.setVisibility(View.GONE);
						}
					}).start();
			keyRow4.animate().translationY(CallUtils.dpToPx(activityContext, 335)).setInterpolator(new EaseOutQuad())
					.setDuration(450L).setListener(listener).start();
		}
	}

	// Stops playback and terminates the whole process
	final void endCall() {
		// If the player is playing it is stopped, and the field is then dropped. The audio mode
		// goes back to normal, and the activity and its affinity stack are finished.
		// System.exit(0) then ends the whole process, so timers, sensor listeners and animation
		// loops stop with it.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer = null;
		}
		audioManager.setMode(AudioManager.MODE_NORMAL);
		finish();
		finishAffinity();
		System.exit(0);
	}

	private void floatViewUp(final View view) {
		// The view starts 3dp above rest and moves linearly to 65dp above over 1170ms, then hides
		// itself.
		view.setVisibility(View.VISIBLE);
		view.setTranslationY(-CallUtils.dpToPx(activityContext, 3));
		view.animate().translationY(-CallUtils.dpToPx(activityContext, 65)).setDuration(1170L)
				.setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						hideView(view);
					}
				}).start();
	}

	final void slideViewSlow(View view, boolean show, int offsetDp) {
		// Slow bounce cycle: 350ms up, 400ms down, 850ms pause, about 1.6 seconds per cycle.
		slideViewWithDelay(view, show, offsetDp, 350, 400, 850);
	}

	private void animateSideButtons(boolean slideUp) {
		// Slide-in moves leftButton in from 90dp left, rightButton from 90dp right and bottomIcon
		// up from 80dp below, all over 400ms. Slide-out reverses this and hides the row when
		// bottomIcon's animation ends.
		if (slideUp) {
			sideButtonRow.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			bottomIcon.setVisibility(View.VISIBLE);
			leftButton.setTranslationX(CallUtils.dpToPx(activityContext, -90));
			rightButton.setTranslationX(CallUtils.dpToPx(activityContext, 90));
			bottomIcon.setTranslationY(CallUtils.dpToPx(activityContext, 80));
			leftButton.animate().setDuration(400).translationX(0.0f).setInterpolator(new EaseOutQuart()).start();
			rightButton.animate().setDuration(400).translationX(0.0f).setInterpolator(new EaseOutQuart()).start();
			bottomIcon.animate().setDuration(400).translationY(0.0f).setInterpolator(new EaseOutQuart()).start();
		} else {
			sideButtonRow.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			bottomIcon.setVisibility(View.VISIBLE);
			leftButton.setTranslationX(0.0f);
			rightButton.setTranslationX(0.0f);
			bottomIcon.setTranslationY(0.0f);
			leftButton.animate().setDuration(400).translationX(CallUtils.dpToPx(activityContext, -90)).setInterpolator(new EaseOutQuart()).start();
			rightButton.animate().setDuration(400).translationX(CallUtils.dpToPx(activityContext, 90)).setInterpolator(new EaseOutQuart()).start();
			bottomIcon.animate().setDuration(400).translationY(CallUtils.dpToPx(activityContext, 80)).setInterpolator(new EaseOutQuart()).setListener(new Animator.AnimatorListener() {
				public void onAnimationRepeat(Animator animation) {
				}
				public void onAnimationCancel(Animator animation) {
				}
				public void onAnimationStart(Animator animation) {
				}
				public void onAnimationEnd(Animator animation) {
					sideButtonRow.setVisibility(View.GONE);
				}
			}).start();
		}
	}

	final void animateBottomButtons(boolean slideUp, Animator.AnimatorListener listener) {
		// Slide-in shows rowZero and brings both rows up from 130dp below over 525 and 725ms.
		// Clearing the listeners keeps an old end handler from hiding rowZero or starting the
		// keypad.
		if (slideUp) {
			rowZero.setVisibility(View.VISIBLE);
			rowOne.setTranslationY(CallUtils.dpToPx(activityContext, 130));
			rowTwo.setTranslationY(CallUtils.dpToPx(activityContext, 130));
			rowOne.animate().translationY(0.0f).setInterpolator(new EaseOutBack()).setDuration(525).setListener(null).start();
			rowTwo.animate().translationY(0.0f).setInterpolator(new EaseOutBack()).setDuration(725).setListener(null).start();
		} else {
			// Slide-out drops both rows 130dp over 300ms. rowOne's end hides rowZero and rowTwo's
			// end runs the caller's listener, which leftButton uses to bring in the keypad.
			rowOne.setTranslationY(CallUtils.dpToPx(activityContext, 0));
			rowTwo.setTranslationY(CallUtils.dpToPx(activityContext, 0));
			rowOne.animate().translationY(CallUtils.dpToPx(activityContext, 130)).setInterpolator(new EaseOutQuad()).setDuration(300).setListener(new Animator.AnimatorListener() {
				public void onAnimationRepeat(Animator animation) {
				}
				public void onAnimationCancel(Animator animation) {
				}
				public void onAnimationStart(Animator animation) {
				}
				public void onAnimationEnd(Animator animation) {
					rowZero.setVisibility(View.GONE);
				}
			}).start();
			rowTwo.animate().translationY(CallUtils.dpToPx(activityContext, 130)).setInterpolator(new EaseOutQuad()).setDuration(300).setListener(listener).start();
		}
	}

	final void registerProximitySensor() {
		SensorEventListener listener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				// Any reading below the sensor's maximum range counts as near, and rootView is
				// hidden while the sensor reports near.
				boolean near = event.values[0] < event.sensor.getMaximumRange();
				rootView.setVisibility(near ? View.INVISIBLE : View.VISIBLE);
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		// Without a sensor service nothing is registered. The listener is local and is registered
		// once per answer.
		if (sensorManager != null) {
			sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	final void springLayersBack(View view) {
		setLayersVisible(true);
		// The dragged layer's offset is copied to all three layers, so they return together over
		// 200ms along with contentView.
		float translationY = view.getTranslationY();
		topLayer.setTranslationY(translationY);
		middleLayer.setTranslationY(translationY);
		bottomLayer.setTranslationY(translationY);
		topLayer.animate().translationY(0.0f).setDuration(200L).start();
		middleLayer.animate().translationY(0.0f).setDuration(200L).start();
		bottomLayer.animate().translationY(0.0f).setDuration(200L).start();
		contentView.animate().translationY(0.0f).setDuration(200L).start();
	}

	private void playRingtone() {
		try {
			mediaPlayer = new MediaPlayer();
			SettingsStore store = SettingsStore.getInstance(activityContext);
			String ringtoneValue = store.getRingtoneValue();
			// With no stored ringtone the bundled asset is played through its file descriptor,
			// offset and length. Otherwise the stored string is passed as the data source.
			if (ringtoneValue == null) {
				AssetFileDescriptor ringtoneFd = getAssets().openFd("miui-96k.mp3");
				mediaPlayer.setDataSource(ringtoneFd.getFileDescriptor(), ringtoneFd.getStartOffset(), ringtoneFd.getLength());
				// Closed once setDataSource has taken the descriptor.
				ringtoneFd.close();
			} else {
				mediaPlayer.setDataSource(ringtoneValue);
			}
			mediaPlayer.setLooping(true);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	final void pulseView(final View view) {
		// Grows the button from 1.0 to 1.25 over 300ms. The animator is put in the view's tag from
		// its first frame, so releasePulse can shrink from the current scale.
		final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.25f);
		valueAnimator.setInterpolator(new EaseOutQuad());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator va) {
				float scale = ((Float) va.getAnimatedValue()).floatValue();
				view.setScaleX(scale);
				view.setScaleY(scale);
				view.setTag(valueAnimator);
			}
		});
		valueAnimator.setDuration(300L);
		valueAnimator.start();
	}

	private void bindViews() {
		// Every view field is looked up here. This must run after setContentView and before
		// setupListeners or any animation method.
		rootView = findViewById(R.id.backgroundLayout);
		backgroundView = (ImageView) findViewById(R.id.imageView1);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		contentView = findViewById(R.id.container);
		nameText = (TextView) findViewById(R.id.nameText);
		numberText = (TextView) findViewById(R.id.numberText);
		timerText = (TextView) findViewById(R.id.timerText);
		topLayer = (FrameLayout) findViewById(R.id.layer1);
		answerButton = (ImageView) findViewById(R.id.answer_button);
		swipeHandle = (ImageView) findViewById(R.id.slideHandleImage);
		muteButton = (ImageView) findViewById(R.id.speaker_button1);
		middleLayer = (FrameLayout) findViewById(R.id.layer2);
		declineButton = (ImageView) findViewById(R.id.decline_button);
		ringingIcon = (ImageView) findViewById(R.id.ringingIcon);
		speakerIcon = (ImageView) findViewById(R.id.speaker_button2);
		bottomLayer = (FrameLayout) findViewById(R.id.layer3);
		speakerButton = (ImageView) findViewById(R.id.speaker_button);
		dialIcon = (ImageView) findViewById(R.id.speaker_button3);
		keypadLayer = findViewById(R.id.keyLayer);
		key1Button = (ImageView) findViewById(R.id.key1Btn);
		key2Button = (ImageView) findViewById(R.id.key2Btn);
		key3Button = (ImageView) findViewById(R.id.key3Btn);
		key4Button = (ImageView) findViewById(R.id.key4Btn);
		key5Button = (ImageView) findViewById(R.id.key5Btn);
		key6Button = (ImageView) findViewById(R.id.key6Btn);
		key7Button = (ImageView) findViewById(R.id.key7Btn);
		key8Button = (ImageView) findViewById(R.id.key8Btn);
		key9Button = (ImageView) findViewById(R.id.key9Btn);
		starKeyButton = (ImageView) findViewById(R.id.starKeyBtn);
		key0Button = (ImageView) findViewById(R.id.key0Btn);
		hashKeyButton = (ImageView) findViewById(R.id.hashKeyBtn);
		keyRow1 = findViewById(R.id.keyRow1);
		keyRow2 = findViewById(R.id.keyRow2);
		keyRow3 = findViewById(R.id.keyRow3);
		keyRow4 = findViewById(R.id.keyRow4);
		blurOverlay = (ImageView) findViewById(R.id.bluringOverlay);
		sideButtonRow = findViewById(R.id.bottomButtonsLayer);
		dot1Icon = (ImageView) findViewById(R.id.dot1Icon);
		dot3Icon = (ImageView) findViewById(R.id.dot3Icon);
		bottomIcon = (ImageView) findViewById(R.id.bottomButtonIcon);
		dot2Icon = (ImageView) findViewById(R.id.dot2Icon);
		dot4Icon = (ImageView) findViewById(R.id.dot4Icon);
		rowZero = findViewById(R.id.bottomTextLayer_0);
		rowOne = findViewById(R.id.bottomTextLayer_1);
		rowTwo = findViewById(R.id.bottomTextLayer_2);
		rowThree = findViewById(R.id.bottomTextLayer_3);
		smsIcon = (ImageView) findViewById(R.id.smsIcon);
		smsLabel = (TextView) findViewById(R.id.smsText);
		smsContainer = findViewById(R.id.smsContainer);
		remindIcon = (ImageView) findViewById(R.id.ImageView02);
		remindLabel = (TextView) findViewById(R.id.textView02);
		remindContainer = findViewById(R.id.ImageView02Container);
		messageIcon = (ImageView) findViewById(R.id.ImageView03);
		messageLabel = (TextView) findViewById(R.id.textView03);
		messageContainer = findViewById(R.id.ImageView03Container);
		thirdIcon = (ImageView) findViewById(R.id.ImageView04);
		thirdLabel = (TextView) findViewById(R.id.textView04);
		thirdContainer = findViewById(R.id.ImageView04Container);
		fourthIcon = (ImageView) findViewById(R.id.ImageView05);
		fourthLabel = (TextView) findViewById(R.id.textView05);
		fourthContainer = findViewById(R.id.ImageView05Container);
		closeIcon = (ImageView) findViewById(R.id.closeIcon);
		endLabel = (TextView) findViewById(R.id.endIconText);
		leftButton = findViewById(R.id.leftButton);
		rightButton = findViewById(R.id.rightButton);
		clockText = (TextView) findViewById(R.id.clockText);
		endIcon = (ImageView) findViewById(R.id.ImageView01);
	}

	final void releasePulse(final View view) {
		float startScale;
		// Cancelling keeps the last animated value. A release at scale 1.1 shrinks from 1.1 to
		// 1.0. Without a tag (released before the first frame) it shrinks from 1.25.
		ValueAnimator valueAnimator = (ValueAnimator) view.getTag();
		if (valueAnimator != null) {
			if (valueAnimator.isRunning()) {
				valueAnimator.cancel();
			}
			startScale = ((Float) valueAnimator.getAnimatedValue()).floatValue();
		} else {
			startScale = 1.25f;
		}
		ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(startScale, 1.0f);
		shrinkAnimator.setDuration(300L);
		shrinkAnimator.setInterpolator(new EaseOutQuad());
		shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator va) {
				float scale = ((Float) va.getAnimatedValue()).floatValue();
				view.setScaleX(scale);
				view.setScaleY(scale);
			}
		});
		shrinkAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The tag is cleared so the next press starts fresh.
				view.setTag(null);
			}
		});
		shrinkAnimator.start();
	}

	private void updateClock() {
		long currentTimeMillis = System.currentTimeMillis();
		Date time = new Date(currentTimeMillis);
		// KK gives hours 00 to 11, so 13:05 becomes 01:05 with the after-noon prefix chosen below.
		// The clock is set only once, from onCreate.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("KK:mm");
		String formattedTime = simpleDateFormat.format(time);
		if (time.getHours() >= 12) {
			formattedTime = "下午" + formattedTime;
		} else {
			formattedTime = "上午" + formattedTime;
		}
		clockText.setText(formattedTime);
	}

	final void pressDown(final View view) {
		// Fades the key's background from alpha 0 to 255 over 70ms, and tags the animator for
		// releasePress.
		final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		valueAnimator.setInterpolator(new EaseOutQuad());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Drawable background = view.getBackground();
				if (background != null) {
					background.setAlpha((int) (((Float) animation.getAnimatedValue()).floatValue() * 255));
				}
				view.setTag(valueAnimator);
			}
		});
		valueAnimator.setDuration(70L);
		valueAnimator.start();
	}

	private void setupListeners() {
		SettingsStore store = SettingsStore.getInstance(activityContext);
		// When the stored caller name equals the special marker string, a random contact is taken
		// from the cached contacts JSON. Otherwise the stored name and number are shown.
		if (store.getCallerName().equals("随机")) {
			List<Map<String, Object>> contacts = CallUtils.parseJsonList(CallUtils.readCacheFile(activityContext, AppConstants.CONTACTS_PATH));
			if (contacts != null && contacts.size() > 0) {
				// The index is always in 0 to size-1; with 5 contacts and a random value of 0.93
				// it is (int) 4.65 = 4.
				Map<String, Object> randomItem = contacts.get((int) (contacts.size() * Math.random()));
				if (randomItem != null) {
					nameText.setText((String) randomItem.get("name"));
					numberText.setText((String) randomItem.get("number"));
				}
			}
		} else {
			nameText.setText(SettingsStore.getInstance(activityContext).getCallerName());
			numberText.setText(SettingsStore.getInstance(activityContext).getCallerNumber());
		}
		// The three call buttons share one drag listener, and every keypad key shares the keypad
		// listener.
		answerButton.setOnTouchListener(buttonTouchListener);
		declineButton.setOnTouchListener(buttonTouchListener);
		speakerButton.setOnTouchListener(buttonTouchListener);
		key0Button.setOnTouchListener(keypadTouchListener);
		key1Button.setOnTouchListener(keypadTouchListener);
		key2Button.setOnTouchListener(keypadTouchListener);
		key3Button.setOnTouchListener(keypadTouchListener);
		key4Button.setOnTouchListener(keypadTouchListener);
		key5Button.setOnTouchListener(keypadTouchListener);
		key6Button.setOnTouchListener(keypadTouchListener);
		key7Button.setOnTouchListener(keypadTouchListener);
		key8Button.setOnTouchListener(keypadTouchListener);
		key9Button.setOnTouchListener(keypadTouchListener);
		starKeyButton.setOnTouchListener(keypadTouchListener);
		hashKeyButton.setOnTouchListener(keypadTouchListener);
		// leftButton swaps the bottom rows for the keypad, and the keypad starts only after rowTwo
		// has finished sliding out.
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				animateBottomButtons(false, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						animateKeypad(true, null);
					}
				});
			}
		});
		// rightButton reverses this, bringing the bottom rows back after keyRow4 has finished
		// sliding down.
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				animateKeypad(false, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						animateBottomButtons(true, null);
					}
				});
			}
		});
		bottomIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				endCall();
			}
		});
		// These three icons only toggle their selected state.
		smsIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
			}
		});
		remindIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
			}
		});
		messageIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
			}
		});
		closeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				endCall();
			}
		});
		// The audio manager is fetched here and used later by endCall and playVoice, so
		// setupListeners must run before either.
		audioManager = (AudioManager) activityContext.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	final void releasePress(final View view) {
		float startAlpha;
		// Mirrors releasePulse for background alpha. It fades from the alpha reached so far, or
		// from full if no press animator has been tagged yet, down to 0 over 300ms.
		ValueAnimator valueAnimator = (ValueAnimator) view.getTag();
		if (valueAnimator != null) {
			if (valueAnimator.isRunning()) {
				valueAnimator.cancel();
			}
			startAlpha = ((Float) valueAnimator.getAnimatedValue()).floatValue();
		} else {
			startAlpha = 1.0f;
		}
		ValueAnimator fadeAnimator = ValueAnimator.ofFloat(startAlpha, 0.0f);
		fadeAnimator.setDuration(300L);
		fadeAnimator.setInterpolator(new EaseOutQuad());
		fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Drawable background = view.getBackground();
				if (background != null) {
					background.setAlpha((int) (((Float) animation.getAnimatedValue()).floatValue() * 255));
				}
			}
		});
		fadeAnimator.start();
	}

	private void animateLayersIn() {
		// Each layer is pushed below its place by its measured height plus 40, 50 or 60dp. This
		// runs on every resume, so the entrance replays each time.
		middleLayer.setTranslationY(middleLayer.getMeasuredHeight() + CallUtils.dpToPx(activityContext, 40));
		topLayer.setTranslationY(topLayer.getMeasuredHeight() + CallUtils.dpToPx(activityContext, 50));
		bottomLayer.setTranslationY(bottomLayer.getMeasuredHeight() + CallUtils.dpToPx(activityContext, 60));
		// Staggered reveals: name at 1200ms, number at 1400ms, middle layer at 1450ms, top and
		// bottom layers at 1600ms.
		new CountDownTimer(1200, 100) {
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				showNameText();
			}
		}.start();
		new CountDownTimer(1400, 100) {
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				showNumberText();
			}
		}.start();
		new CountDownTimer(1450, 100) {
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				showMiddleLayer();
			}
		}.start();
		new CountDownTimer(1600, 100) {
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				showTopAndBottomLayers();
			}
		}.start();
	}

	final void appendDigit(View keyView) {
		// The tag on nameText holds every character typed so far, while the text shows only the
		// last 15, prefixed with a dot when longer. The first key press replaces the caller name.
		String digit = digitForView(keyView);
		String currentNumber = (String) nameText.getTag();
		if (currentNumber == null) {
			currentNumber = "";
		}
		if (digit != null) {
			String fullDigits = currentNumber + digit;
			if (fullDigits.length() > 15) {
				// With 16 digits 1234567890123456 the display becomes .234567890123456.
				String displayNumber = "." + fullDigits.substring(fullDigits.length() - 15, fullDigits.length());
				nameText.setText(displayNumber);
			} else {
				nameText.setText(fullDigits);
			}
			nameText.setTag(fullDigits);
		}
	}

	private String digitForView(View keyView) {
		// Keys are matched by identity; any other view gives null, which appendDigit ignores.
		return keyView == key0Button ? "0" : keyView == key1Button ? "1" : keyView == key2Button ? "2" : keyView == key3Button ? "3" : keyView == key4Button ? "4" : keyView == key5Button ? "5" : keyView == key6Button ? "6" : keyView == key7Button ? "7" : keyView == key8Button ? "8" : keyView == key9Button ? "9" : keyView == starKeyButton ? "*" : keyView == hashKeyButton ? "#" : null;
	}

	final void showNameText() {
		nameText.setVisibility(View.VISIBLE);
		// The text starts one text-height below and overshoots into place, over 300ms for the name
		// and 200ms for the number.
		nameText.setTranslationY(nameText.getMeasuredHeight());
		nameText.animate().translationY(0.0f).setDuration(300).setInterpolator(new EaseOutOvershoot()).start();
	}

	final void showNumberText() {
		numberText.setVisibility(View.VISIBLE);
		numberText.setTranslationY(numberText.getMeasuredHeight());
		numberText.animate().translationY(0.0f).setDuration(200).setInterpolator(new EaseOutOvershoot()).start();
	}

	final void showMiddleLayer() {
		middleLayer.setVisibility(View.VISIBLE);
		// The middle layer rises over 1000ms, and its end starts the ring animation with no extra
		// delay.
		middleLayer.animate().translationY(0.0f).setDuration(1000).setInterpolator(new EaseOutExpo()).setListener(new Animator.AnimatorListener() {
			public void onAnimationRepeat(Animator animation) {
			}
			public void onAnimationCancel(Animator animation) {
			}
			public void onAnimationStart(Animator animation) {
			}
			public void onAnimationEnd(Animator animation) {
				CallActivity.this.startRingAnimation(0);
			}
		}).start();
	}

	final void showTopAndBottomLayers() {
		int baseDuration = 600;
		topLayer.setVisibility(View.VISIBLE);
		// Both layers bounce into place over 600ms; their idle bounce starts later from
		// startRingAnimation.
		topLayer.animate().translationY(0.0f).setDuration(baseDuration).setInterpolator(new EaseOutBounce()).start();
		bottomLayer.setVisibility(View.VISIBLE);
		bottomLayer.animate().translationY(0.0f).setDuration(baseDuration).setInterpolator(new EaseOutBounce()).start();
	}

	final void cancelLayerAnimations() {
		// Both old-style view animations and property animators are stopped; the cancels set the
		// flags that end the bounce loops.
		topLayer.clearAnimation();
		topLayer.animate().cancel();
		middleLayer.clearAnimation();
		middleLayer.animate().cancel();
		bottomLayer.clearAnimation();
		bottomLayer.animate().cancel();
	}

	/**
	 * Every call resets the dots to the first pattern. After 500ms it shows pattern (dotStep % 4)
	 * + 1, and after another 500ms it calls itself again. The sequence is 1,2,1,3,1,4,1,1,1,2 and
	 * so on until the process exits.
	 */
	final void startDotAnimation() {
		dot1Icon.setImageResource(R.drawable.cache_ic_stk_dot_on);
		dot2Icon.setImageResource(R.drawable.cache_ic_stk_dot_off);
		dot3Icon.setImageResource(R.drawable.dot_off);
		dot4Icon.setImageResource(R.drawable.cache_ic_stk_dot_off);
		new CountDownTimer(500, 500) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				dotStep++;
				int dotNumber = (dotStep % 4) + 1;
				if (dotNumber == 1) {
					dot1Icon.setImageResource(R.drawable.cache_ic_stk_dot_on);
					dot2Icon.setImageResource(R.drawable.cache_ic_stk_dot_off);
					dot3Icon.setImageResource(R.drawable.dot_off);
					dot4Icon.setImageResource(R.drawable.cache_ic_stk_dot_off);
				} else if (dotNumber == 2) {
					dot1Icon.setImageResource(R.drawable.cache_ic_stk_dot_on);
					dot2Icon.setImageResource(R.drawable.cache_ic_stk_dot_on);
					dot3Icon.setImageResource(R.drawable.dot_off);
					dot4Icon.setImageResource(R.drawable.cache_ic_stk_dot_off);
				} else if (dotNumber == 3) {
					dot1Icon.setImageResource(R.drawable.cache_ic_stk_dot_on);
					dot2Icon.setImageResource(R.drawable.cache_ic_stk_dot_on);
					dot3Icon.setImageResource(R.drawable.dot_on);
					dot4Icon.setImageResource(R.drawable.cache_ic_stk_dot_off);
				} else {
					dot1Icon.setImageResource(R.drawable.cache_ic_stk_dot_on);
					dot2Icon.setImageResource(R.drawable.cache_ic_stk_dot_on);
					dot3Icon.setImageResource(R.drawable.dot_on);
					dot4Icon.setImageResource(R.drawable.cache_ic_stk_dot_on);
				}
				new CountDownTimer(500, 500) {
					public void onTick(long millisUntilFinished) {
					}
					public void onFinish() {
						startDotAnimation();
					}
				}.start();
			}
		}.start();
	}

	final void startTimer() {
		timerText.setVisibility(View.VISIBLE);
		// sec is incremented before formatting, so the first value shown is 00:01. When the
		// 60-second countdown finishes, onFinish ends the call about a minute after answering.
		new CountDownTimer(60000, 1000) {
			private long min = 0;
			private long sec = 0;
			public void onTick(long millisUntilFinished) {
				this.sec++;
				if (this.sec == 60) {
					this.sec = 0;
					this.min++;
				}
				timerText.setText(String.format("%02d:%02d", this.min, this.sec));
			}
			public void onFinish() {
				endCall();
			}
		}.start();
	}

	final void playVoice() {
		SettingsStore store = SettingsStore.getInstance(activityContext);
		String voiceValue = store.getVoiceValue();
		// Only a non-empty voice setting plays. The audio mode switches to in-communication first,
		// and the new looping player takes the field nulled at answer.
		if (voiceValue != null && voiceValue.length() > 0) {
			try {
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(voiceValue);
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		long currentTimeMillis = System.currentTimeMillis();
		// Presses at t=0 and t=1500 end the call. Presses at t=0 and t=2500 only record the second
		// time. super is not called, so back never closes the screen by itself.
		if (currentTimeMillis - this.lastBackPressTime > 2000L) {
			lastBackPressTime = currentTimeMillis;
		} else {
			endCall();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// activityContext and sensorManager are set before any helper that uses them.
		activityContext = this;
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		setContentView(R.layout.main_screen);
		// Keeps the display lit while the call screen is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		FontUtils.setDefaultFont(activityContext, "Miui-Regular.ttf");
		FontUtils.applyFontToActivity(this);
		bindViews();
		// setupListeners needs the views from bindViews and sets audioManager, which later code
		// relies on.
		setupListeners();
		updateClock();
		playRingtone();
		// loadWallpaper assigns reflectedBitmap, so it has to run before the background drawable
		// below is built from it.
		loadWallpaper();
		BitmapDrawable bitmapDrawable = new BitmapDrawable(this.reflectedBitmap);
		backgroundView.setBackground(bitmapDrawable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported to MobclickAgent in pairs.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Replays the entrance animation on every resume, not just the first.
		animateLayersIn();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen by any route that stops the activity ends the call and exits the
		// process.
		endCall();
	}
}
