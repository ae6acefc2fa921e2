package com.generic.library.photowebviewer;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.e;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import com.generic.library.Helper.InitParseUserAndInstallation;
import com.generic.library.NotificationUtil.AppLevelParseConfig;
import com.generic.library.photowebviewer.Gallery.MHWFullscreenImageViewActivity;
import com.generic.library.photowebviewer.Posts.MHWCommentsActivity;
import com.generic.library.photowebviewer.Posts.NotificationsActivity;
import com.generic.library.photowebviewer.Posts.SellProductActivity;
import com.generic.library.photowebviewer.Users.AdminActivity;
import com.generic.library.photowebviewer.Users.UserListActivity;
import com.generic.library.photowebviewer.Users.UserProfileActivity;
import com.google.android.gms.ads.h;
import com.google.android.gms.ads.reward.d_2;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractLevel1Activity extends e implements NavigationView.a_2,
	InitParseUserAndInstallation.OnIntiParseUserAndInstallation,
	d_2{

	private static ConcurrentHashMap<String, h> interstitialAdMap = new ConcurrentHashMap<>();
	public static com.a.a.b.d_2 imageLoader = com.a.a.b.d_2.a();
	public static Map<String, Integer> activity_open_count_map = new HashMap<>();
	public static boolean is_user_admin_ = false;

	private static Random random_for_ad = new Random();

	public static AppLevelParseConfig config = new AppLevelParseConfig();
	public final InitParseUserAndInstallation initParseUserAndInstallation = new InitParseUserAndInstallation(this);

	private TextView ui_hot = null;

	public int default_ad_frequency = 10;

	/**
	 * This returns true when enough time has passed since the last ad, and it records the current
	 * time as the new last-ad time. It is a check with a side effect, so call it only when an ad
	 * will really be shown. On any exception it returns true, so a preference failure never blocks
	 * ads.
	 */
	private boolean IsValidTimeIntervalForAd(){
		boolean ret = true;
		try {
			long crnt_time = System.currentTimeMillis();
			SharedPreferences prefs = getSharedPreferences("Main", 0);
			long last_ad_shown_time = prefs.getLong("AdShownAtTime", 0);
			long time_diff = crnt_time - last_ad_shown_time;
			long ad_time_diff = 120000;
			// The config value is in seconds, and multiplying by 1000 gives milliseconds. For
			// example, 120 becomes 120000 ms. If the read fails, the 120000 default stays.
			try{ ad_time_diff = config.getInt("AD_TIME_DIFF_SEC", 120) * 1000; }catch (Exception ee){}
			if (time_diff < ad_time_diff) {
				Log.d("LoadFullScreenAdIf", "FAIL ad_time_diff : " + (int) (time_diff/1000) + "sec");
				ret = false;
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putLong("AdShownAtTime", crnt_time);
					editor.apply();
				}
				Log.d("LoadFullScreenAdIf", "PASS ad_time_diff : " + (int) (time_diff/1000) + "sec");
			}
		}catch (Exception e){
			Log.d("LoadFullScreenAdIf", "Exception PASS: "+e.getMessage());
			if(is_user_admin_)
				tryShowError("Admin debug msg", "In function IsValidTimeIntervalForAd: "+e.getMessage());
		}
		return ret;
	}

	/**
	 * This returns true only when an ad was actually requested for display. A frequency of 0 or
	 * less turns ads off for this name. A frequency of 1 forces the first ad on, so an ad can
	 * follow every open once the time gap allows it.
	 */
	public boolean LoadFullScreenAdIfAllowed(String where_from, String name){
		// This refreshes the shared default on every call, so a config change takes effect without
		// a restart.
		try{ default_ad_frequency = config.getInt("AD_FEQ_ALL_DEFAULT", default_ad_frequency); }catch (Exception ee){}
		int ad_frequency = default_ad_frequency;
		boolean enable_first_ad_button = false;
		try {
			ad_frequency = GetAdFrequency(name);
			enable_first_ad_button = IsFirstAdAllowed(name);
			if(ad_frequency == 1)
				enable_first_ad_button = true;
			Log.d("LoadFullScreenAdIf", name + " : " + ad_frequency);
			Log.d("LoadFullScreenAdIf", name + "_ENABLE_FIRST : " + enable_first_ad_button);
		}catch (Exception e){}
		if(ad_frequency > 0) {
			if(activity_open_count_map == null){
				activity_open_count_map = new HashMap<>();
			}
			int activity_open_count = 0;
			try{
				// If the name has no entry, get returns null, and unboxing it throws. The catch
				// then leaves the count at 0.
				activity_open_count = activity_open_count_map.get(name);
			}catch (Exception e){}

			// A name never seen before has count 0, so it gets an ad here only when its first ad
			// is enabled; otherwise it waits until the count reaches the frequency. For example,
			// with frequency 3, opens 1 and 2 take the else branch and raise the count to 2 and
			// then 3, and open 3 passes.
			if ((activity_open_count >= ad_frequency) || (activity_open_count == 0 && enable_first_ad_button)) {
				if(IsValidTimeIntervalForAd()) {
					Log.d("LoadFullScreenAd", where_from + ": LoadFullscreenAd =======================>>>> Loading Ad\n");
					LoadFullscreenAd(where_from);
					// Resetting to 1 rather than 0 means a name whose first ad is enabled does not
					// get a second ad on the very next open. It also makes the next cycle take the
					// same number of opens as the first.
					activity_open_count_map.put(name, 1);
					return true;
				}else{
					Log.d("LoadFullScreenAd", where_from + ": >> Back-to-Back Ads not Allowed ");
				}
			}else{
				Log.d("LoadFullScreenAdIf", where_from + ": " + activity_open_count + ">=" + ad_frequency);
				activity_open_count_map.put(name, activity_open_count+1);
			}
		}else{
			Log.d("LoadFullScreenAdIf", "No Ad for "+where_from+" as "+name+" is "+ad_frequency);
		}
		return false;
	}

	public void PrepareFullscreenAd(String name){
		Boolean prepare_ad = false;
		try {
			prepare_ad = config.getBoolean("ENABLE_AD_PREPARATION", true);
		}catch (Exception ee){}

		if(prepare_ad)
			_LoadFullscreenAd_(false, name);

	}

	private void LoadFullscreenAd(String name){
		_LoadFullscreenAd_(true, name);
	}

	/**
	 * When show is false, this only creates and requests an ad so it is ready later. When show is
	 * true, it displays an ad that is already cached, or requests one and displays it when loading
	 * completes. Ads are cached per ad id, not per name, so names that resolve to the same id
	 * share one cached ad.
	 */
	private void _LoadFullscreenAd_(Boolean show, String name){
		Log.d("LoadFullscreenAd", "show: "+show+"  name: "+name);
		final Boolean show_ad = config.getBoolean("SHOW_FULLSCREEN_AD", true);
		if(!show_ad){
			Log.e("LoadFullscreenAd", "show_ad: "+show_ad);
			return;
		}
		final Boolean only_show_mopub_ad = config.getBoolean("ONLY_SHOW_MOPUB_FULLSCREEN_AD", false);
		Boolean replace_google_ad_with_sa_ad =  config.getBoolean("REPLACE_GOOGLE_AD_WITH_SA_AD", false);
		Boolean replace_google_ad_with_fb_ad =  config.getBoolean("REPLACE_GOOGLE_AD_WITH_FB_AD", false);
		Boolean show_random_ad =  config.getBoolean("SHOW_RANDOM_AD", false);
		Boolean show_sa_ad_as_alternier_on_fail =  config.getBoolean("SHOW_STARTAPP_AD_IF_GOOGLE_FAIL", false);
		Boolean show_fb_ad_as_alternier_on_fail =  config.getBoolean("SHOW_FB_AD_IF_GOOGLE_FAIL", true);
			// When random ads are on, about half of the show calls switch to the alternate path.
			// This only matters when show is true.
			if(show_random_ad && random_for_ad.nextInt(2) == 1)
				replace_google_ad_with_sa_ad = true;
			if (show) {
				if(replace_google_ad_with_fb_ad) {
					LoadFBInterstitalAd(name);
					return;
				}else if(replace_google_ad_with_sa_ad) {
					LoadSAInterstitalAd(name);
					return;
				}
			}
			try {
				String main_ad_id = GetAdId(name);
				Log.d("LoadFullscreenAd", "Try From Admob");
				// Show if Present
				if (interstitialAdMap.containsKey(main_ad_id)) {
					final h interstitialAd = interstitialAdMap.get(main_ad_id);
					if (show && !interstitialAd.b() && interstitialAd.a()){
						interstitialAd.c();
					}
					// When the cached ad is in neither state checked here, it is dropped and a
					// fresh one is prepared. On a show request, an alternate provider is also
					// tried so the user still gets an ad.
					if (!interstitialAd.a() && !interstitialAd.b()) {
						interstitialAdMap.remove(main_ad_id);
						if (show) {
							PrepareFullscreenAd(name);
							if (show_fb_ad_as_alternier_on_fail)
								LoadFBInterstitalAd(name);
							else if (show_sa_ad_as_alternier_on_fail)
								LoadSAInterstitalAd(name);
						}else{
							Log.d("LoadFullscreenAd", "show = false");
						}
					} else {
						Log.d("LoadFullscreenAd", "!interstitialAd.isLoaded(): " + !interstitialAd.a() + "   !interstitialAd.isLoading(): " + !interstitialAd.b());
					}
				} else {
					Log.d("LoadFullscreenAd", "requestInterstital  name: "+name);
					h interstitialAd = new h(this);
					// The ad is put in the map before the request starts, so a second call for the
					// same id finds it and does not start a duplicate request.
					interstitialAdMap.put(main_ad_id, interstitialAd);
					interstitialAd.a(main_ad_id);
					SetListeners(name, interstitialAd, show);
					requestInterstital(interstitialAd);
				}
			} catch (Exception e) {
				tryShowDebug(e.getMessage());
				if (show_sa_ad_as_alternier_on_fail)
					LoadSAInterstitalAd(name);
			}
	}

	/**
	 * Each ad gets its own listener, whose fields keep state for that ad only. The display-on-load
	 * flag is cleared after the first load, so a reload triggered by a retry does not display the
	 * ad again.
	 */
	private void SetListeners(final String name, final h interstitialAd, final Boolean show){
		interstitialAd.a(new com.google.android.gms.ads.b_2() {
			int trys = 0;
			Boolean prepare_ad = !show;
			Boolean show_ad_just_afetr_loading = show;
			Boolean ad_clicked = false;
			@Override
			public void onAdLoaded() {
				if (show_ad_just_afetr_loading) {
					interstitialAd.c();
					show_ad_just_afetr_loading = false;
				}
			}

			@Override
			public void onAdOpened() {
				Log.d("LoadFullscreenAd", "Admob Ad onAdOpened");
			}

			@Override
			public void onAdClosed() {
				Log.d("LoadFullscreenAd", "Admob Ad Closed");
				ShowAdApologize(true);
				String main_ad_id = GetAdId(name);
				// After closing, the used ad is removed and a new one is prepared, so the next
				// show request can use a preloaded ad.
				interstitialAdMap.remove(main_ad_id);
				PrepareFullscreenAd(name);

				if (config.getBoolean("SHOW_FULLSCREEN_AD", true) && config.getBoolean("ENABLE_FULLSCREEN_AD_REWARDS", true) && !ad_clicked) {
					showToast("Ad Dismissed. No coins earned.");
				}
			}

			@Override
			public void onAdLeftApplication() {
				// The reward is given once per ad. The flag is set after the check, so leaving the
				// app a second time earns nothing. It also stops the "no coins" toast when the ad
				// closes.
				if (config.getBoolean("SHOW_FULLSCREEN_AD", true) && config.getBoolean("ENABLE_FULLSCREEN_AD_REWARDS", true) && !ad_clicked) {
					RewardWithCoins("ADMOB_AD_CLICK", config.getInt("ADMOB_AD_CLICK_REWARD_AMOUNT", 25));
				}
				ad_clicked = true;
			}

			@Override
			public void onAdFailedToLoad(int error_code) {
				Log.d("LoadFullscreenAd", "Failed to load Admob Ad Error code: " + error_code + "   prepare_ad: " + prepare_ad);
				int ad_on_fail_retry_count = 0;
				if (prepare_ad) {
					try{ ad_on_fail_retry_count = config.getInt("AD_ON_FAIL_RETRY_COUNT_PREPARE", 0); }catch (Exception ee){}
				} else {
					try{ ad_on_fail_retry_count = config.getInt("AD_ON_FAIL_RETRY_COUNT_SHOW", 0); }catch (Exception ee){}
				}
				// Retries are capped by separate config counts for prepare and show requests, and
				// both default to 0, meaning no retry. The delay grows with each attempt: 0 ms,
				// then 2000 ms, then 4000 ms, because trys is increased after its value is used.
				if (trys < ad_on_fail_retry_count) {
					tryShowDebug("Will try reload Admob Ad in 2sec.");
					new Handler().postDelayed(new Runnable() {
											  @Override
											  public void run() {
												  reloadNewInterstitial(interstitialAd, name);
											  }
										  },
							2000 * trys++
					);
				} else if (!prepare_ad) {
					Boolean show_fb_ad_as_alternier_on_fail = config.getBoolean("SHOW_FB_AD_IF_GOOGLE_FAIL", true);
					if (show_fb_ad_as_alternier_on_fail)
						LoadFBInterstitalAd(name);
				}
			}
		});
	}

	/**
	 * The value from the AD_FREQUENCY object overrides the default. If the object or the key is
	 * missing, the default is returned unchanged.
	 */
	private int GetAdFrequency(String name){
		try{ default_ad_frequency = config.getInt("AD_FEQ_ALL_DEFAULT", default_ad_frequency); }catch (Exception ee){}
		int ad_frequency = default_ad_frequency;
		try{
			JSONObject AD_FREQUENCIES = config.getJSONObject("AD_FREQUENCY", null);
			ad_frequency = AD_FREQUENCIES.getInt(name);
			Log.d("LoadFullScreenAdIf", "From AD_FREQUENCY->  " + name + " = '" + ad_frequency + "'");
		}catch (Exception e) {}
		return ad_frequency;
	}

	private boolean IsFirstAdAllowed(String name){
		boolean enable_first_ad_button = false;
		try{
			JSONObject AD_FREQUENCIES = config.getJSONObject("AD_FREQUENCY", null);
			enable_first_ad_button = AD_FREQUENCIES.getBoolean(name+"_ENABLE_FIRST");
			Log.d("LoadFullScreenAdIf", "From AD_FREQUENCY->  " + name + "_ENABLE_FIRST = '" + enable_first_ad_button + "'");
		}catch (Exception e) {}
		return enable_first_ad_button;
	}

	/**
	 * When the lookup fails, a numbered name such as ..._MORE3 falls back to its unnumbered base
	 * key before the resource default is used. The regex allows only one trailing digit, so
	 * ..._MORE12 goes straight to the default.
	 */
	private String GetAdId(String name){
		String main_ad_id;
		try {
			JSONObject AD_IDS = config.getJSONObject("AD_IDS", null);
			main_ad_id = AD_IDS.getString(name);
			Log.d("LoadFullScreenAdIf", "From AD_IDS->  " + name + " = '" + main_ad_id + "'");
		}catch (Exception e) {
			if(name.matches("AD_ID_MHWMSGSWAPVIEWACTIVITY_MORE[0-9]"))
				return GetAdId("AD_ID_MHWMSGSWAPVIEWACTIVITY_MORE");
			if(name.matches("AD_ID_MHWSWAPVIEWACTIVITY_MORE[0-9]"))
				return GetAdId("AD_ID_MHWSWAPVIEWACTIVITY_MORE");
			main_ad_id = getString(R.string.interstitial_ad_id);
		}
		if(main_ad_id == null || main_ad_id.isEmpty())
			main_ad_id = getString(R.string.interstitial_ad_id);

		if(main_ad_id.equals(getString(R.string.interstitial_ad_id))) {
			if (is_user_admin_ || true)
				Log.d("LoadFullScreenAdIf", "Error getting AD_IDS->  " + name + " = " + main_ad_id + "  Using default ID");
		}
		return main_ad_id;
	}

	/**
	 * FB_AD_IDS maps each name to an array. Index 0 holds the id, and index 1 holds the count read
	 * by GetFBAdCount.
	 */
	public String GetFBAdId(String name){
		String ad_id;
		try {
			JSONObject AD_IDS = config.getJSONObject("FB_AD_IDS", null);
			JSONArray array = AD_IDS.getJSONArray(name);
			ad_id = array.getString(0);
			Log.d("LoadFullScreenFBAdIf", "From FB_AD_IDS->  " + name + " = '" + ad_id + "'");
		}catch (Exception e) {
			ad_id = getString(R.string.fb_default_native_ad_id);
		}
		if(ad_id == null || ad_id.isEmpty()) {
			ad_id = getString(R.string.fb_default_native_ad_id);
			if(is_user_admin_)
				tryShowError("Error: Config 'FB_AD_IDS' does not have id for '"+name+"'");
			Log.d("LoadFullScreenAdIf", "Error getting FB_AD_IDS->  " + name + " = " + ad_id + "  Using default FB ID");
		}
		return ad_id;
	}

	/**
	 * This returns 0 when the entry or its second element is missing.
	 */
	public int GetFBAdCount(String name){
		int ad_count = 0;
		try {
			JSONObject AD_IDS = config.getJSONObject("FB_AD_IDS", null);
			JSONArray array = AD_IDS.getJSONArray(name);
			ad_count = array.getInt(1);
			Log.d("LoadFullScreenFBAdIf", "From FB_AD_IDS->  " + name + " = '" + ad_count + "'");
		}catch (Exception e) {}
		return ad_count;
	}

	private void reloadNewInterstitial(h interstitialAd, String name){
		// Numbered ..._MORE names are never re-requested here, so a failed ad for those names is
		// not retried.
		if (!interstitialAd.a() && !interstitialAd.b() ){
			if(name.matches("AD_ID_MHWMSGSWAPVIEWACTIVITY_MORE[0-9]") || name.matches("AD_ID_MHWSWAPVIEWACTIVITY_MORE[0-9]"))
				return;
			else
				requestInterstital(interstitialAd);
		}
	}

	private void requestInterstital(h interstitialAd){
		com.google.android.gms.ads.d_2.a_2 interstitial_ad_request = new com.google.android.gms.ads.d_2.a_2();
		if(is_user_admin_) {
			// For admin users, the request is tagged with the upper-case MD5 of the device's
			// ANDROID_ID.
			String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			android_id = md5(android_id).toUpperCase();
			interstitial_ad_request.b(android_id);
		}

		com.google.android.gms.ads.d_2 ad_request = interstitial_ad_request.a();
		interstitialAd.a(ad_request);
	}

	private void LoadSAInterstitalAd(final String name) {
		try {
			// Only logs the request on the UI thread after a 1 second delay
			final Runnable setImageRunnable = new Runnable() {
				@Override
				public void run() {
					Log.d("LoadFullscreenAd", "From StartApp after 1sec delay: " + name);
				}
			};
			TimerTask delayed_task = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(setImageRunnable);
				}
			};
			new Timer().schedule(delayed_task, 1000);
		} catch (Exception e) {}
	}

	/**
	 * The counter is increased every time an ad closes, even after the limit is reached. The
	 * message is shown only while the stored count is below 5, which means on the first four
	 * closes.
	 */
	private void ShowAdApologize(Boolean appologize){
		Boolean show_ad_appologize = Boolean.valueOf(config.getBoolean("SHOW_AD_APOLOGIZE", false));
		if(!show_ad_appologize)
			return;
		try {
			final String KEY_AD_APOLOIZE_COUNT = "AdApologizeCount";
			SharedPreferences prefs = getSharedPreferences("ad", 0);
			int ad_apologize_count = prefs.getInt(KEY_AD_APOLOIZE_COUNT, 0);
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(KEY_AD_APOLOIZE_COUNT, ++ad_apologize_count);
				editor.apply();
			}
			int max_ad_apologize_count = 5;
			if(ad_apologize_count < max_ad_apologize_count)
				showToast("We apologize for showing Ads. It help us pay our server costs.");
		}catch (Exception e){}
	}

	public boolean autoUpdateHotCount() {
		try{
			int hot_count = getSharedPreferences("Main", 0).getInt("NOTIFICATIONS_UNREAD_COUNT", 0);
			Log.i("BASE_ACRIVITY1", "reading NOTIFICATIONS_UNREAD_COUNT: "+hot_count);
			return updateHotCount(hot_count);
		}catch (Exception e){ return false; }
	}

	/**
	 * This returns true only when the displayed number changed. A count of 0 hides the badge and
	 * returns false. This also returns false before the menu has been created, because the badge
	 * view is null until then.
	 */
	public boolean updateHotCount(int new_hot_count) {
		if (ui_hot == null) return false;
		if (new_hot_count == 0) {
			ui_hot.setVisibility(View.INVISIBLE);
			return false;
		} else {
			ui_hot.setVisibility(View.VISIBLE);
		}
		int old_hot_count = 0;
		try {
			// If the badge text is empty or not a number, the old count is treated as 0.
			old_hot_count = Integer.parseInt(ui_hot.getText().toString());
		}catch (Exception ee){}
		ui_hot.setText(Integer.toString(new_hot_count));
		return (old_hot_count != new_hot_count);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);

		View view = menu.findItem(R.id.menu_hotlist).getActionView();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startNotificationsActivity(null);
			}
		});
		ui_hot = (TextView) view.findViewById(R.id.hotlist_hot);

		// The badge is filled in as soon as the menu view exists, from the unread count stored in
		// preferences.
		autoUpdateHotCount();
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			MenuItem item = menu.findItem(R.id.item_msg);
			item.setVisible(false);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}catch (Exception e){
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.item_clear_memory_cache) {
			imageLoader.b();
			return true;
		}
		if (id == R.id.item_clear_disc_cache) {
			imageLoader.c();
			return true;
		}
		if (id == R.id.item_msg) {
			startMessagesActivity(null);
		}
		return false;
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		if ( id == R.id.di_item_home ) {

		} else if ( id == R.id.di_item_my_profile ) {
			if (IsAutoCreatedUser()) {
				initParseUserAndInstallation.ShowLoginDialogBox(false);
			} else {
				Intent profile_intent = new Intent(this, UserProfileActivity.class);
				profile_intent.putExtra("PROFILE_USER_ID", "SELF");
				startActivityWithInternet(profile_intent, true);
			}

		} else if ( id == R.id.di_item_live_feed ) {
			startMessagesActivity(null);

		} else if ( id == R.id.di_item_post ) {
			startActivityWithInternet(new Intent(this, SellProductActivity.class), true);

		} else if ( id == R.id.di_item_comments ) {
			startCommentsActivity(null);

		} else if ( id == R.id.di_item_adminpage ) {
			startAdminActivity(null);

		} else if ( id == R.id.di_item_fb ) {
			if (!isNetworkAvailable(this)) {
				tryShowError("Check your Internet Connection!");
			} else {
				GetMsgInfoFromMsgBox(null);
			}
		} else if ( id == R.id.di_item_users ) {
			startPeopleActivity();

		} else if ( id == R.id.di_item_settings ) {
			startSettingsActivity();

		} else if ( id == R.id.di_item_contact_us ) {
			contactUs();

		} else if ( id == R.id.di_item_blog ) {
			LoadAppWebPage();

		} else if ( id == R.id.di_item_catalogue ) {

		} else if ( id == R.id.di_item_logout ) {
			initParseUserAndInstallation.ShowLoginDialogBox(true);
		}

		// The drawer closes after every selection, including the items that do nothing.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	public void startPeopleActivity() {
		Intent intent = new Intent(this, UserListActivity.class);
		startActivityWithInternet(intent, true);
	}

	public void startPeopleActivity(View view) {
		Intent intent = new Intent(this, UserListActivity.class);
		intent.putExtra("USER_TYPE", "NEW_USERS");
		startActivityWithInternet(intent, true);
	}

	public void startCommentsActivity(View view) {
		Intent intent = new Intent(this, MHWCommentsActivity.class);
		intent.putExtra("ALL_COMMENTS", true);
		startActivityWithInternet(intent, true);
	}

	public void startNotificationsActivity(View view) {
		Intent intent = new Intent(this, NotificationsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityWithInternet(intent, true);
	}

	private void startAdminActivity(View view) {
		Intent intent = new Intent(this, AdminActivity.class);
		intent.putExtra("ALL_COMMENTS", true);
		startActivityWithInternet(intent, true);
	}

	private void startSettingsActivity() {
		startActivity(new Intent(this, MHWSettingsActivity.class));
	}

	public void StartFullscreenImageActivity(String img_url, String profile_username, String profile_image_url_resource){
		Intent fullscreen_intent = new Intent(this, MHWFullscreenImageViewActivity.class);
		fullscreen_intent.putExtra("com.generic.library.photowebviewer.IMAGE", img_url);
		fullscreen_intent.putExtra("IMAGE_RESOURCE", profile_image_url_resource);
		fullscreen_intent.putExtra("FROM_PROFILE", profile_username);
		startActivity(fullscreen_intent);
	}

	/**
	 * The flag is not checked here, so the activity is always started directly.
	 */
	public void startActivityWithInternet(Intent intent, boolean with_net){
		startActivity(intent);
	}


}
