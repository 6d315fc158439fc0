/*
 * Splash screen that refreshes Umeng online config, checks for updates and shows the welcome
 * layout. It starts a two-second timer that opens ActivitySetting and finishes this activity. At
 * the same time, a background task loads contacts through CallUtils and writes them as JSON to the
 * cache file at AppConstants.CONTACTS_PATH. The write is skipped when no contacts are loaded or
 * when the JSON conversion returns null. Umeng analytics is told of each pause and resume.
 */
package com.selnolio.incomingcall.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.selnolio.incomingcall.AppConstants;
import com.selnolio.incomingcall.R;
import com.selnolio.incomingcall.util.CallUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;
import java.util.Map;

public class WelcomeActivity extends Activity {

	private final long splashDelay = 2000; // 2s

	/**
	 * Ticks every 500 ms, but onTick does nothing, so only onFinish has any effect.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(splashDelay, 500) {

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			ActivitySetting.start(context);
			finish();
		}
	};

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(this);

		UmengUpdateAgent.update(this);
		
		setContentView(R.layout.welcome);

		// This is set before the timer starts and before the task runs, because both of them read
		// it.
		context = this;
		countDownTimer.start();

		// The thread-pool executor runs this task in parallel instead of queueing it behind other
		// AsyncTasks. The task is not tied to the timer, so it may finish after this activity has
		// closed.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				List<Map<String, String>> contacts = CallUtils
						.loadContacts(context);
				if (contacts != null && contacts.size() > 0) {
					String json = CallUtils.toJsonString(contacts);
					if (json != null) {
						CallUtils.writeCacheFile(context,
								AppConstants.CONTACTS_PATH, json);
					}
				}

				return null;
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash early, with Back for instance, stops the timer, so the settings screen
		// doesn't open after the user has left.
		countDownTimer.cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
