/*
 * Lets the user pick a delay, caller, wallpaper, ringtone and voice, keeps each pick in
 * SettingsStore, and launches CallActivity after the delay when the left edge is tapped. Each
 * button parses a JSON asset into a list of maps, ticks the current choice, shows it in the drawer
 * through showList, and installs a row listener that stores the pick and updates that button's
 * label. Picks with a URL go through startDownload, which returns the cache path at once and shows
 * a progress overlay. onEventMainThread drives that overlay from StringIntPair events on the
 * default EventBus, which is registered in onCreate and unregistered in onDestroy.
 */
package com.selnolio.incomingcall.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selnolio.incomingcall.R;
import com.selnolio.incomingcall.SettingsStore;
import com.selnolio.incomingcall.download.DownloadTask;
import com.selnolio.incomingcall.model.StringIntPair;
import com.selnolio.incomingcall.ui.view.CircleProgressView;
import com.selnolio.incomingcall.util.CallUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ActivitySetting extends Activity {

	Context context;
	View drawerContent;
	View background;
	DrawerLayout drawer;
	ListView list;
	private TextView title;
	private SimpleAdapter listAdapter = null;
	private View gestureArea; // 左边界拖拽栏

	TextView timeDuration; //设定时长
	TextView caller; //来电人
	TextView wallpaper; //壁纸
	TextView alarmSong; //铃声
	TextView voice; //语音

	private ImageView help;
	private View buttonTiming;
	private View buttonCaller;
	private View buttonWallpaper;
	private View buttonAlarmSong;
	private View buttonVoice;
	View loadingContainer;

	CircleProgressView progressView;

	/**
	 * 根据文件名从文件资源目录中进行json文件加载，返回一个List<Map<String, Object>> list;
     */
	private List<Map<String, Object>> loadJsonList(String fileName){
		// When the asset text is null, null is returned without parsing; otherwise parseJsonList's
		// result is passed through as it is.
		String json = CallUtils.readAssetFile(context, fileName);
		List<Map<String, Object>> list = null;
		if(json != null){
			list = CallUtils.parseJsonList(json);
		}
		return list;
	}

	/**
	 * Starts downloading url into the external cache, shows the progress overlay and returns the
	 * file's path. The name comes from the URL's hash plus extension, so the same URL always maps to
	 * the same cache file; the hash can be negative, as in "-12345.jpg".
	 */
	private String startDownload(String url, String extension){
		String dir = context.getExternalCacheDir().getAbsolutePath();
		String fileName = String.valueOf(url.hashCode()) + extension;
		DownloadTask task = new DownloadTask(dir, fileName, url);
		task.start();

		// The overlay shown here is hidden again only by onEventMainThread, when an event's count
		// reaches 100 or drops below 0.
		loadingContainer.setVisibility(View.VISIBLE);
		// Resetting to 0 keeps the last download's final percentage from showing at the start of a
		// new one.
		progressView.setProgress(0);

		// The path is returned right away, before the download finishes, so the stored file may
		// not exist yet.
		return dir + File.separator + fileName;
	}

	/**
	 * Only looks up views; setupListeners, which reads every field set here, must run after this.
	 */
	private void bindViews(){
		gestureArea = this.findViewById(R.id.gesture);
		background = findViewById(R.id.container);
		list = (ListView) findViewById(R.id.list);
		drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
		drawerContent = this.findViewById(R.id.drawer_content);
		title = (TextView) findViewById(R.id.title);
		//左边栏的五个button，以及最右边帮助按钮，
		//点击时弹出对应的左侧抽屉列表，按钮后面的文字也相应更改
		buttonTiming = this.findViewById(R.id.button_timing);
		timeDuration = (TextView)this.findViewById(R.id.text_timed);
		buttonCaller = this.findViewById(R.id.button_caller);
		caller = (TextView)this.findViewById(R.id.text_caller);
		buttonWallpaper = this.findViewById(R.id.button_wallpaper);
		wallpaper = (TextView)this.findViewById(R.id.text_wallpaper);
		buttonAlarmSong = this.findViewById(R.id.button_alarm_song);
		alarmSong = (TextView)this.findViewById(R.id.text_alarm_song);
		buttonVoice = this.findViewById(R.id.button_voice);
		voice = (TextView)this.findViewById(R.id.text_voice);
		progressView = (CircleProgressView)this.findViewById(R.id.circle_progress);
		loadingContainer = this.findViewById(R.id.circle_progress_container);
		help = (ImageView)this.findViewById(R.id.help);
    }

	public static void start(Context context){
		if(context != null){
			context.startActivity(new Intent(context, ActivitySetting.class));
		}
	}

    /**
     * 在左侧抽屉中显示列表并设置标题，然后切换抽屉的开关状态
     */

	final void showList(List<Map<String, Object>> list, String type){
		title.setText(type);
		// Clearing first means a null list leaves the drawer empty instead of showing the previous
		// menu.
		this.list.setAdapter(null);

		if(list != null){
			//创建一个Simple适配器，跟下list里左拖关联，
			SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.row,
							new String[]{"name", "image"},
							new int[] { R.id.text1, R.id.image});
			// The binder handles only Drawable values. Returning false for anything else, such as
			// the Integer drawable id the button handlers put under "image", lets SimpleAdapter's
			// default binding set it as an image resource.
			adapter.setViewBinder(new SimpleAdapter.ViewBinder(){
				@Override
				public boolean setViewValue(View view, Object data, String textRepresentation) {
					if ((view instanceof ImageView) && (data instanceof Drawable)) {
						ImageView iv = (ImageView) view;
						iv.setImageDrawable((Drawable) data);
						return true;
					}
					return false;
				}
			});
			this.listAdapter = adapter;
			this.list.setAdapter(adapter);
		}



		// This toggles rather than only opening: if the drawer is already open, the new list is
		// set and the drawer closes, and onDrawerClosed then clears the adapter again.
		if(!drawer.isDrawerOpen(drawerContent)){
			drawer.openDrawer(drawerContent);
		} else {
            drawer.closeDrawer(drawerContent);
        }
	}

	/**
	 * Runs from onResume, so each return to this screen re-reads the five labels from
	 * SettingsStore and replaces every listener with a new instance.
	 */
	private void setupListeners(){

        // Locked closed so it cannot be swiped open; the openDrawer call in showList still opens
        // it, because the lock applies only to user gestures.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		//gestureArea就是左边抽屉拖拽的布局区域，如果点击了，应该跳转到通话activity
		gestureArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the settings UI and shows the default background for the length of the
				// countdown.
				drawer.setVisibility(View.GONE);
				background.setBackgroundColor(context.getResources().getColor(R.color.default_background));
				String strTime = SettingsStore.getInstance(context).getTimingValue();
				// The stored timing value is taken as milliseconds and must be a decimal number,
				// or Long.valueOf throws; "5000" launches CallActivity after five seconds.
				long time = Long.valueOf(strTime);
				// Ticks every 500 ms do nothing; only onFinish acts.
				new CountDownTimer(time, 500) {
					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						CallActivity.launch(context);
						// Finishing here means going back from CallActivity does not return to
						// this screen.
						finish();
					}
				}.start();
			}
		});
		//左边list栏的点击事件，但没有实现任何效果
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * Callback method to be invoked when an item in this AdapterView has
             * been clicked.
             * <p/>
             * Implementers can call getItemAtPosition(position) if they need to access
             * the data associated with the selected item.
             *
             * @param parent   The AdapterView where the click happened.
             * @param view     The view within the AdapterView that was clicked (this
             *                 will be a view provided by the adapter)
             * @param position The position of the view in the adapter.
             * @param id       The row id of the item that was clicked.
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
        //打开或移动或完全关闭以及固定触发事件
		drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
			/**
			 * Called when a drawer's position changes.
			 *
			 * @param drawerView     The child view that was moved
			 * @param slideOffset    The new offset of this drawer within its range, from 0-1
			 */
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 * The drawer is interactive at this point.
			 *
			 * @param drawerView Drawer view that is now open
			 */
			@Override
			public void onDrawerOpened(View drawerView) {

			}

			/**
			 * Called when a drawer has settled in a completely closed state.
			 *
			 * @param drawerView Drawer view that is now closed
			 */
			@Override
			public void onDrawerClosed(View drawerView) {
				// Empties the drawer list each time it settles closed, including after a row pick
				// closes it.
				list.setAdapter(null);
			}

			/**
			 * Called when the drawer motion state changes. The new state will
			 * be one of {@link #STATE_IDLE}, {@link #STATE_DRAGGING} or {@link #STATE_SETTLING}.
			 *
			 * @param newState The new drawer motion state
			 */
			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});

		//时间设定or倒计时，
		timeDuration.setText(SettingsStore.getInstance(context).getTimingName());
		this.buttonTiming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh copy is parsed on every tap, so the check mark put into these maps never
				// carries over; an entry gets it only when its name equals the stored timing name.
				List<Map<String, Object>> timeList = loadJsonList("timeJson.json");
				for(Map<String, Object> m : timeList)
					if(m.get("name").equals(SettingsStore.getInstance(context).getTimingName()))
						m.put("image", R.drawable.check);
				showList(timeList, "时间");
				// This replaces the list's click listener, so a row tap is handled by whichever
				// menu was opened last.
				list.setOnItemClickListener(
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								drawer.closeDrawer(drawerContent);

								// getItem returns the list element at that position, which is one
								// of the maps given to SimpleAdapter.
								Map<String, Object> m = (Map<String, Object>)parent.getAdapter().getItem(position);

								SettingsStore.getInstance(context).setTimingName((String)m.get("name"));
								// Both the label and the "value" string are stored; the gesture
								// countdown parses that value as milliseconds.
								SettingsStore.getInstance(context).setTimingValue((String)m.get("value"));

								timeDuration.setText(SettingsStore.getInstance(context).getTimingName());
							}
						}
				);
			}
		});

		caller.setText((SettingsStore.getInstance(context).getCallerName()));
		this.buttonCaller.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Map<String, Object>> callerList = loadJsonList("caller.json");
				for(Map<String, Object> m : callerList)
					if(m.get("name").equals(SettingsStore.getInstance(context).getCallerName()))
						m.put("image", R.drawable.check);
				showList(callerList, "来电人");
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        drawer.closeDrawer(drawerContent);

						Map<String, Object> m = (Map<String, Object>)parent.getAdapter().getItem(position);
						String name = (String)m.get("name");
						String value = (String)m.get("value");
						String number = (String)m.get("number");
						String jsonUrl = (String)m.get("url");
						// A missing "value" counts as -1, and a present one must parse as an int.
						// Only -1, 0 and 1000 have any effect below, so any other value just
						// closes the drawer.
						int nValue = value != null ? Integer.valueOf(value) : -1;

						// -1 clears the caller and the wallpaper together, and both labels are
						// refreshed from what SettingsStore returns for the cleared entries.
						if(nValue == -1){
							SettingsStore.getInstance(context).setCallerName(null);
							SettingsStore.getInstance(context).setCallerNumber(null);
							SettingsStore.getInstance(context).setWallpaperName(null);
							SettingsStore.getInstance(context).setWallpaperValue(null);
							caller.setText(SettingsStore.getInstance(context).getCallerName());
							wallpaper.setText(SettingsStore.getInstance(context).getWallpaperName());
						}
						if(nValue == 0){
						    // 0 opens the contact picker and stores nothing here.
						    ActivitySelectContact.start(context);
						}
						// 1000 with a URL downloads the caller's picture and uses it as both
						// caller and wallpaper. Picking a wallpaper afterwards replaces only the
						// image, not the caller.
						if(nValue == 1000 && jsonUrl != null && jsonUrl.length() > 0){
							String imagePath = startDownload(jsonUrl, ".jpg");

							SettingsStore.getInstance(context).setCallerName(name);
							SettingsStore.getInstance(context).setCallerNumber(number);
							SettingsStore.getInstance(context).setWallpaperName(name);
							SettingsStore.getInstance(context).setWallpaperValue(imagePath);
							caller.setText(SettingsStore.getInstance(context).getCallerName());
							wallpaper.setText(SettingsStore.getInstance(context).getWallpaperName());
						}
				    }
				});
			}
		});

		wallpaper.setText((SettingsStore.getInstance(context).getWallpaperName()));
		this.buttonWallpaper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Map<String, Object>> wallpaperList = loadJsonList("wallpaper.json");
				for(Map<String, Object> m : wallpaperList)
					if(m.get("name").equals(SettingsStore.getInstance(context).getWallpaperName()))
						m.put("image", R.drawable.check);
				showList(wallpaperList, "壁纸");

				list.setOnItemClickListener(
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								drawer.closeDrawer(drawerContent);
								Map<String, Object> m = (Map<String, Object>)parent.getAdapter().getItem(position);
								String name = (String)m.get("name");
								String jsonUrl = (String)m.get("url");
								// An entry with no URL or an empty URL clears the wallpaper.
								if(jsonUrl != null && jsonUrl.length() > 0){
									String imagePath = startDownload(jsonUrl, ".jpg");

									SettingsStore.getInstance(context).setWallpaperName(name);
									SettingsStore.getInstance(context).setWallpaperValue(imagePath);
									wallpaper.setText(SettingsStore.getInstance(context).getWallpaperName());
								}else{
									SettingsStore.getInstance(context).setWallpaperName(null);
									SettingsStore.getInstance(context).setWallpaperValue(null);
									wallpaper.setText(SettingsStore.getInstance(context).getWallpaperName());
								}
							}
						}
				);
			}
		});
		alarmSong.setText(SettingsStore.getInstance(context).getRingtoneName());
		this.buttonAlarmSong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Map<String, Object>> alarmSongList = loadJsonList("ringtone.json");
				for(Map<String, Object> m : alarmSongList)
					if(m.get("name").equals(SettingsStore.getInstance(context).getRingtoneName()))
						m.put("image", R.drawable.check);
				showList(alarmSongList, "铃声");

				list.setOnItemClickListener(
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								drawer.closeDrawer(drawerContent);
								Map<String, Object> m = (Map<String, Object>)parent.getAdapter().getItem(position);
								String name = (String)m.get("name");
								String jsonUrl = (String)m.get("url");
								// Same pattern as the wallpaper menu: a URL downloads to a .mp3
								// cache file whose path becomes the ringtone value, and no URL
								// clears both name and value.
								if(jsonUrl != null && jsonUrl.length() > 0){
									String songPath = startDownload(jsonUrl, ".mp3");

									SettingsStore.getInstance(context).setRingtoneName(name);
									SettingsStore.getInstance(context).setRingtoneValue(songPath);
									alarmSong.setText(SettingsStore.getInstance(context).getRingtoneName());
								}else{
									SettingsStore.getInstance(context).setRingtoneName(null);
									SettingsStore.getInstance(context).setRingtoneValue(null);
									alarmSong.setText(SettingsStore.getInstance(context).getRingtoneName());
								}
							}
						}
				);
			}
		});

		//点击声音进行下载话筒文件
		voice.setText(SettingsStore.getInstance(context).getVoiceName());
		this.buttonVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Map<String, Object>> voiceList = loadJsonList("voice.json");
				for(Map<String, Object> m : voiceList)
					if(m.get("name").equals(SettingsStore.getInstance(context).getVoiceName()))
						m.put("image", R.drawable.check);
				showList(voiceList, "语音");

				list.setOnItemClickListener(
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								drawer.closeDrawer(drawerContent);
								Map<String, Object> m = (Map<String, Object>)parent.getAdapter().getItem(position);
								String name = (String)m.get("name");
								String jsonUrl = (String)m.get("url");

								// Every voice entry must carry a "url", because startDownload calls
								// hashCode on it without a null check.
								String songPath = startDownload(jsonUrl, ".mp3");

								// Unlike the other menus there is no clearing branch, so the voice
								// always gets the picked name and a download path.
								SettingsStore.getInstance(context).setVoiceName(name);
								SettingsStore.getInstance(context).setVoiceValue(songPath);
								voice.setText(SettingsStore.getInstance(context).getVoiceName());
							}
						}
				);
			}
		});
		// Setting even a null listener makes the view clickable, so the overlay takes taps meant
		// for the controls beneath it while it is visible.
		this.loadingContainer.setOnClickListener(null);
		this.help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommunityActivity.start(context);
			}
		});
		// help's background must be an AnimationDrawable or this cast throws; because this method
		// runs on each resume, the animation is restarted each time.
		AnimationDrawable animationDrawable = (AnimationDrawable) help.getBackground();
		animationDrawable.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// Keeps the screen on while this activity is shown, including during the countdown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		context = this;

		bindViews();
		// Registration lasts until onDestroy, not onPause, so progress events still update the
		// overlay while another activity is in front.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread for each StringIntPair, but only while progressView's
	 * own visibility is VISIBLE. A count from 0 to 99 sets the ring (42 shows 42); 100 or more, or
	 * any negative count, hides the overlay. Events from more than one download all move the same
	 * ring.
	 */
	public void onEventMainThread(StringIntPair event){
		if(progressView != null && progressView.getVisibility() == View.VISIBLE) {
			int value = event.count;
			if (value < 100 && value >= 0) {
				progressView.setProgress(value);
			} else {
				loadingContainer.setVisibility(View.GONE);
				if (value >= 100) {
				}
				if (value < 0) {
				}
			}
		}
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
		// Listeners and labels are set up here rather than in onCreate, so the labels are re-read
		// whenever the screen comes back into view.
		setupListeners();
	}
}
