package com.generic.library.Helper;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.AbstractLevel1Activity.OnBusyServerCheck;
import com.generic.library.photowebviewer.Posts.ImagePagerAdapter;
import com.generic.library.photowebviewer.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.parse.ConfigCallback;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseConfig;
import com.parse.ParseEasyAccess;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitParseUserAndInstallation {
	private final static String TAG = "InitParseUser";
	/**
	 * Host activity that supplies dialogs, the busy indicator, preferences, the shared password
	 * and the static config; every UI call in this class goes through it.
	 */
	private final AbstractLevel1Activity activity;
	/**
	 * Static, so all instances share one provider; ChangeUser sets it on a new helper instance and
	 * so replaces it for this instance too. _LoginOrSignupUser and SignUpUser read it and stop
	 * with a toast when it is null.
	 */
	private static UserInfoProvider uip_;
	/**
	 * Listener for the end of the login chain; IntiParseUser_L4 and the ChangeUser callbacks call
	 * it without a null check, so it must be set before IntiParseUser or ChangeUser runs.
	 */
	private OnIntiParseUserAndInstallation cb_;
	/**
	 * The current user's UserPublicInfo row; filled during L3 and the fetch, search and create
	 * steps, and handed to the listener on success.
	 */
	private ParseObject current_user_public_info_ = null;
	/**
	 * Returned from every AllowBack callback in this class, so it decides whether the busy-server
	 * dialogs let the user back out; ChangeUser turns it off on its helper instance.
	 */
	private boolean finish_on_cancel_ = true;
	/**
	 * When true, IntiParseUser saves the installation first; cleared after that save succeeds, so
	 * later calls skip the step.
	 */
	private boolean check_and_fix_installation_ = false;
	/**
	 * Makes IntiParseUser_L4 fetch ParseConfig even when a config is already loaded; cleared once
	 * a fetch succeeds.
	 */
	private boolean force_config_update_ = false;
	/**
	 * Set only when IntiParseUser_L2 creates a new default user.
	 */
	public boolean is_first_time_usage = false;
	/**
	 * Static guard so only one ChangeUser runs at a time. ChangeUser sets it, and only the
	 * helper's success or failure callback clears it; IntiParseUser refuses to start while it is
	 * set.
	 */
	private static boolean change_user_initiated = false;
	/**
	 * Static; while true, IntiParseUser_L4 recounts Following and Followers. ChangeUser sets it
	 * again, and so does a successful user link on the installation; a successful Following count
	 * clears it.
	 */
	private static boolean re_follow_to_set_chennal = true;

	public InitParseUserAndInstallation(AbstractLevel1Activity activity) {
		this.activity = activity;
	}

	/**
	 * Clears the provider that all instances share, so login and sign-up show their "No user info"
	 * toast until a new provider is set.
	 */
	public void ResetUserInfoProvider() {
		uip_ = null;
		SetUserInfoProvider(null);
	}

	/**
	 * Only a non-null provider replaces the shared one; a null argument leaves it as it is.
	 */
	public void SetUserInfoProvider(UserInfoProvider uip) {
		if (uip != null) {
			uip_ = uip;
		} else {
			uip = uip_;
		}
	}

	public void SetOnIntiParseUserAndInstallation(OnIntiParseUserAndInstallation cb) {
		cb_ = cb;
	}

	public void SetFinishOnCancel(boolean finish_on_cancel) {
		finish_on_cancel_ = finish_on_cancel;
	}

	public void ForceConfigUpdate(boolean force_config_update) {
		this.force_config_update_ = force_config_update;
	}

	public void SetCheckAndFixInstallation(boolean check_and_fix_installation) {
		this.check_and_fix_installation_ = check_and_fix_installation;
	}

	public ParseObject GetCurrentUserPublicInfo() {
		return current_user_public_info_;
	}

	/**
	 * Entry point of the login chain. It refuses while a ChangeUser is in progress or when there
	 * is no network. Otherwise it optionally saves the installation first and continues in
	 * IntiParseUser_L2 from that save's Done callback; force_refresh_current_user makes L2 fetch
	 * the user from the server before going on.
	 */
	public void IntiParseUser(final boolean force_refresh_current_user) {
		Log.d(TAG, "IntiParseUser");
		if (change_user_initiated) {
			activity.tryShowDebug("Oops: One change user is already in transition");
			return;
		}
		if (!AbstractLevel1Activity.isNetworkAvailable(activity)) {
			activity.tryShowErrorFinish("Check your internet connection",
					"It seems you are not connected to internet!");
			return;
		}
		if (check_and_fix_installation_) {
			CheckAndFixInstallationByIncrUsageCount(new OnDoneCallback() {
				@Override
				public void Done(TaskFinishedData data) {
					IntiParseUser_L2(force_refresh_current_user);
				}
			});
			return;
		} else {
			IntiParseUser_L2(force_refresh_current_user);
		}
	}

	/**
	 * True when the installation's user_link pointer is missing or names a different user than the
	 * current one. Any exception, such as a null current user, shows a toast and returns false, so
	 * no link is tried.
	 */
	private boolean ShouldLinkUserToInstallation() {
		boolean should_link = false;
		try {
			ParseUser user_associated_with_this_installation = (ParseUser) ParseInstallation.getCurrentInstallation()
					.getParseObject("user_link");
			if (user_associated_with_this_installation == null) {
				should_link = true;
			} else {
				if (!user_associated_with_this_installation.getObjectId()
						.equals(ParseUser.getCurrentUser().getObjectId())) {
					should_link = true;
				}
			}
		} catch (Exception e1) {
			activity.showToast("Something went wrong, Kindly restart app");
		}
		return should_link;
	}

	/**
	 * Mirror of ShouldLinkUserToInstallation: true when the user's installation pointer is missing
	 * or differs from this device's installation; an exception gives a toast and false.
	 */
	private boolean ShouldLinkInstallationToUser() {
		boolean should_link = false;
		try {
			ParseInstallation installation_id_linked_to_this_user = (ParseInstallation) ParseUser.getCurrentUser()
					.getParseObject("installation");
			if (installation_id_linked_to_this_user == null) {
				should_link = true;
			} else {
				if (!installation_id_linked_to_this_user.getObjectId()
						.equals(ParseInstallation.getCurrentInstallation().getObjectId())) {
					should_link = true;
				}
			}
		} catch (Exception e1) {
			activity.showToast("Something went wrong, Kindly restart app");
		}
		return should_link;
	}

	/**
	 * Picks one of three routes for the current user, which must be non-null here. A user with a
	 * username goes on to L3, after a server fetch if asked. Without a username, the code logs
	 * back into a cached auto-created account through ChangeUser, or else saves this user with the
	 * shared password to create a default account.
	 */
	private void IntiParseUser_L2(final boolean force_refresh_current_user) {
		Log.d(TAG, "IntiParseUser_L2");
		if (ParseUser.getCurrentUser().getUsername() != null) {
			if (!force_refresh_current_user) {
				IntiParseUser_L3();
			} else {
				// The fetch result and error are ignored; L3 runs either way with whatever the
				// local user object holds.
				ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
					@Override
					public void done(ParseObject user, ParseException e) {
						IntiParseUser_L3();
					}
				});
			}
		} else {
			// A cached auto-created email means this device made a default account before, so the
			// code logs into that account rather than creating another.
			String username_email = GetAutoCreatedUsernameEmail();
			if (username_email != null) {
				activity.tryShowDebug("Logging in as old - Default user");
				Log.d(TAG, "IntiParseUser_L2 -> ChangeUser");
				ChangeUser(EmailToUsername(username_email), username_email);
			} else {
				activity.tryShowDebug("Creating new default user");
				// Every default user gets the activity's shared password, which _LoginOrSignupUser
				// uses when it logs back in later.
				ParseUser.getCurrentUser().setPassword(activity.password);
				ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
					@Override
					public void done(ParseException e) {
						// extra_info stays empty on success; on failure it adds the server message
						// to the dialog text.
						String extra_info = "";
						if (e != null) {
							extra_info = e.getMessage() + "";
						}
						activity.HandleAllParseException(e, "Oops!!!",
								"Internet error: " + extra_info, new OnBusyServerCheck() {
									public boolean AllowBack() {
										return finish_on_cancel_;
									}

									public void Retry() {
										activity.ShowBusy("Reconnecting...");
										IntiParseUser_L2(force_refresh_current_user);
									}

									public void OkToGo() {
										activity.HideBusy();
										String username_email = ParseUser.getCurrentUser().getUsername() + "@not.set";
										CacheAutoCreatedUsernameEmail(username_email);
										ParseUser.getCurrentUser().setEmail(username_email);
										is_first_time_usage = true;
										IntiParseUser_L3();
									}
								});
					}
				});
			}
		}
	}

	/**
	 * Fills in profile fields from Facebook and Google, links user and installation in both
	 * directions, and then moves to L4 when the UserPublicInfo row is loaded, or to
	 * FetchPublicInfoAndProceed when it is missing or only a pointer.
	 */
	private void IntiParseUser_L3() {
		Log.d(TAG, "IntiParseUser_L3");
		try {
			IfRequiredLinkFBInfo();
			IfRequiredLinkGoogleSignInInfo();
			IfRequiredLinkUserAndInstallation();
			// current_user_public_info_ will be attached along with user object
			current_user_public_info_ = ParseUser.getCurrentUser().getParseObject("UserPublicInfo");
			// isDataAvailable tells a loaded row from a bare pointer; only a loaded row skips the
			// fetch.
			if (current_user_public_info_ != null && current_user_public_info_.isDataAvailable()) {
				Log.d(TAG, "IntiParseUser_L3 -> IntiParseUser_L4");
				IntiParseUser_L4(current_user_public_info_);
			} else {
				Log.d(TAG, "IntiParseUser_L3 -> FetchPublicInfoAndProceed");
				FetchPublicInfoAndProceed();
			}
		} catch (Exception e1) {
			// Any exception ends the chain here without calling the listener.
			activity.tryShowDebug("==== WHAT I WAS DOING? ==== " + e1.getMessage());
		}
	}

	/**
	 * Starts the config retry count at 0.
	 */
	private void IntiParseUser_L4(ParseObject user_public_info) {
		IntiParseUser_L4(user_public_info, 0);
	}

	/**
	 * Last step of the chain. It first refreshes the follow counts if the static flag asks for it,
	 * then makes sure a config is loaded, and only after that runs the admin check, rebuilds the
	 * drawer and calls the listener. try_count limits repeated config fetches.
	 */
	private void IntiParseUser_L4(final ParseObject user_public_info, final int try_count) {
		Log.d(TAG, "IntiParseUser_L4 try_count: " + try_count);
		// The count refresh runs apart from the config path below, so the listener may be called
		// before these counts are saved.
		if (re_follow_to_set_chennal) {
			user_public_info.getRelation("Following").getQuery().countInBackground(new CountCallback() {
				@Override
				public void done(int count, ParseException e) {
					if (e == null) {
						// The flag is cleared only after a successful Following count, so a failed
						// count is tried again on the next L4.
						re_follow_to_set_chennal = false;
						AbstractLevel1Activity.ReFollowToSetChennal(user_public_info);
						user_public_info.put("followingCount", count);
						user_public_info.saveInBackground(new SaveCallback() {
							@Override
							public void done(ParseException e) {
								// Followers are counted only after the Following save completes;
								// that count is then saved with no callback.
								user_public_info.getRelation("Followers").getQuery().countInBackground(new CountCallback() {
									@Override
									public void done(int count, ParseException e) {
										if (e == null) {
											user_public_info.put("followersCount", count);
											user_public_info.saveInBackground();
										}
									}
								});
							}
						});
					}
				}
			});
		}
		// This is the only branch that reports success. It is reached with no forced update and a
		// loaded config, either at once or after a successful fetch below.
		if (!force_config_update_ && AbstractLevel1Activity.config != null) {
			InitializeAdmin();
			NavigationView navigationView = (NavigationView) activity.findViewById(R.id.navigation_view);
			activity.SetupNavigationDrawer(navigationView);
			Log.d(TAG, "IntiParseUser_L4 -> onSuccessfulUserLogin" + try_count);
			cb_.onSuccessfulUserLogin(user_public_info);
		} else {
			ParseConfig.getInBackground(new ConfigCallback() {
				@Override
				public void done(ParseConfig config, ParseException e1) {
					if (e1 != null) {
						// Retry trace: a failure at try_count 0 re-enters with 1, and so on up to
						// a failure at 9, which re-enters with 10; a failure at 10 stops with no
						// listener call. That makes at most 11 fetches.
						if (try_count < 10) {
							IntiParseUser_L4(user_public_info, try_count + 1);
						}
					} else {
						if (config != null) {
							// A successful fetch updates the shared config and clears the force
							// flag before re-entering, so the next pass takes the success branch;
							// for example, try 0 fails, try 1 succeeds, try 2 reports success.
							AbstractLevel1Activity.config.Update(config);
							force_config_update_ = false;
							IntiParseUser_L4(user_public_info, try_count + 1);
						}
					}
				}
			});
		}
	}

	/**
	 * Resolves the UserPublicInfo row before L4. A missing pointer leads to a search by email. A
	 * loaded row goes straight on. A bare pointer is fetched: if the row is gone a new one is
	 * created, other errors show a dialog and end the chain, and on success a first default post
	 * may be made.
	 */
	private void FetchPublicInfoAndProceed() {
		activity.HideBusy();
		Log.d(TAG, "FetchPublicInfoAndProceedn");
		current_user_public_info_ = ParseUser.getCurrentUser().getParseObject("UserPublicInfo");
		if (current_user_public_info_ == null) {
			SearchUserPublicInfoByUserEmail();
		} else {
			if (current_user_public_info_.isDataAvailable()) {
				Log.d(TAG, "FetchPublicInfoAndProceedn (bypass) -> IntiParseUser_L4");
				IntiParseUser_L4(current_user_public_info_);
			} else {
				current_user_public_info_.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
					@Override
					public void done(ParseObject current_user_object, final ParseException e) {
						activity.HandleBusyServer(e, new OnBusyServerCheck() {
							@Override
							public boolean AllowBack() {
								return finish_on_cancel_;
							}

							@Override
							public void Retry() {
								activity.ShowBusy("Reconnecting...");
								IntiParseUser(false);
							}

							@Override
							public void OkToGo() {
								if (e != null) {
									// OBJECT_NOT_FOUND means the pointer names a row that no
									// longer exists, so a fresh profile is created instead of
									// reporting an error.
									if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
										Log.d(TAG, "FetchPublicInfoAndProceedn (null) -> CreateNewPublicUserProfile");
										CreateNewPublicUserProfile();
									} else {
										// Other errors show a restart dialog and log an analytics
										// event; the chain does not continue from here.
										String msg = e.getMessage() + ". Error code(2): " + e.getCode();
										activity.tryShowError("Restart app", msg);
										try {
											if (e != null) {
												Bundle params = new Bundle();
												params.putString("FetchPublicInfo", "Error code(2): " + e.getCode());
												AbstractLevel1Activity.mFirebaseAnalytics.logEvent("my_Error", params);
											}
										} catch (Exception e1) {
										}
									}
								} else {
									try {
										current_user_public_info_ = current_user_object;
										// A postCount of 0, which includes a missing field if
										// GetInt returns 0 for it, allows one default post when
										// the config flag ALLOW_FIRST_POST_CREATION is true; a
										// missing config counts as false through the catch.
										int count = ParseUtils.GetInt(current_user_public_info_, "postCount");
										if (count == 0) {
											boolean allow_default_post = false;
											try {
												allow_default_post = AbstractLevel1Activity.config.getBoolean("ALLOW_FIRST_POST_CREATION", false);
											} catch (Exception e1) {
											}
											if (allow_default_post) {
												PostUtils.MakeDefaultPost(activity);
												// Setting the count to 1 and saving it at once keeps
												// a later login from creating the default post
												// again.
												current_user_public_info_.put("postCount", 1);
												current_user_public_info_.saveInBackground();
											}
										}
									} catch (Exception e1) {
									}
									Log.d(TAG, "FetchPublicInfoAndProceedn (after update) -> IntiParseUser_L4");
									IntiParseUser_L4(current_user_public_info_);
								}
							}
						});
					}
				});
			}
		}
	}

	/**
	 * Outcome of the login chain; ChangeUser's helper uses it to forward results to the calling
	 * instance's listener.
	 */
	public static interface OnIntiParseUserAndInstallation {
		public void onSuccessfulUserLogin(ParseObject user_public_info);

		public void onFailedUserLogin();
	}

	/**
	 * Every Done call in this class passes a new instance with finished_with_error left false.
	 */
	public class TaskFinishedData {
		boolean finished_with_error = false;
	}

	/**
	 * Continuation run after the installation save; IntiParseUser uses it to go on to L2.
	 */
	public static interface OnDoneCallback {
		public void Done(TaskFinishedData data);
	}

	/**
	 * Starts the installation check at retry count 0.
	 */
	public void CheckAndFixInstallationByIncrUsageCount(final OnDoneCallback callback) {
		CheckAndFixInstallationByIncrUsageCount(0, callback);
		return;
	}

	/**
	 * Saves the current installation and increases its usageCount, then calls cb.Done when the
	 * save succeeds or the user accepts a failure. Invalid sessions and missing installations take
	 * their own restart paths first. try_count limits how often a damaged installation is cleared
	 * and saved again.
	 */
	public void CheckAndFixInstallationByIncrUsageCount(final int try_count, final OnDoneCallback cb) {
		Log.d(TAG, "CheckAndFixInstallationByIncrUsageCount");
		// With no network this shows a dialog and returns without calling cb, so a caller waiting
		// on Done goes no further.
		if (!AbstractLevel1Activity.isNetworkAvailable(activity)) {
			try {
				activity.showError("Check your internet connection",
						"It seems you are not connected to internet! App is using saved information from last session")
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								try {
									sDialog.cancel();
								} catch (Exception e1) {
								}
							}
						}).show();
			} catch (Exception e1) {
			}
			return;
		}
		int usage_count = 0;
		try {
			final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
			usage_count = ParseUtils.GetInt(installation, "usageCount");
			final String stored_app_identifier = installation.getString("appIdentifier");
			final String installation_id = installation.getObjectId();
			// The count rises only when a user is present; for example, a stored 4 is saved as 5
			// with a user and as 4 without one.
			if (ParseUser.getCurrentUser() != null)
				usage_count++;
			try {
				Log.d(TAG, "installation id          : " + installation_id);
				Log.d(TAG, "user id                  : "
						+ (ParseUser.getCurrentUser() == null ? "null" : ParseUser.getCurrentUser().getObjectId()));
				Log.d(TAG, "stored_app_identifier    : " + stored_app_identifier);
				Log.d(TAG, "this_app_identifier      : " + activity.getPackageName());
				Log.d(TAG, "installation_usage_count : " + usage_count);
			} catch (Exception e1) {
			}
			installation.put("usageCount", usage_count);
			// A null objectId means this save creates the installation row on the server.
			if (installation_id == null) {
				Log.d(TAG, "Creating new installation object (by saving it first time).");
			} else {
				Log.d(TAG, "Updating self installation object.");
			}
			installation.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					// Order matters: the session check runs first, then a missing installation
					// clears Parse, schedules a restart and returns before the busy-server
					// handling can show its own dialog.
					SignOutIfInvalidSession(e);
					if (ClearParseIfInstallationNotFound(e))
						return;
					activity.HandleBusyServer(e, new OnBusyServerCheck() {
						@Override
						public boolean AllowBack() {
							return finish_on_cancel_;
						}

						@Override
						public void Retry() {
							activity.ShowBusy("Retrying...");
							CheckAndFixInstallationByIncrUsageCount(try_count, cb);
						}

						@Override
						public void OkToGo() {
							activity.HideBusy();
							if (e == null) {
								if (installation_id == null)
									Log.d(TAG,
											"Created Fresh Installation =============> "
													+ ParseInstallation.getCurrentInstallation().getObjectId());
								// Clearing the flag keeps later IntiParseUser calls on this
								// instance from saving the installation again.
								check_and_fix_installation_ = false;
								cb.Done(new TaskFinishedData());
							} else {
								String error_msg = "";
								String error_code = "unknown";
								if (e != null) {
									error_msg = "";
									error_code = e.getCode() + "";
									error_msg = e.getMessage();
								}
								// For codes other than -1, tries 0, 1 and 2 offer a dialog whose
								// Retry logs out, clears Parse and saves again with try_count plus
								// one. A failure at try 3, or any code -1, falls through to the
								// restart branch.
								if (!error_code.equals("-1") && try_count <= 2) {
									activity.HandleAllParseException(e, "Oops!!!",
											"Your application installation seems to be damaged. " + error_msg
													+ " Error Code(6):" + error_code,
											new OnBusyServerCheck() {
												public boolean AllowBack() {
													return finish_on_cancel_;
												}

												public void Retry() {
													try {
														if (e != null) {
															Bundle params = new Bundle();
															params.putString("FetchPublicInfo", "Retry - Parse Error Code(7): " + e.getCode());
															AbstractLevel1Activity.mFirebaseAnalytics.logEvent("my_Error", params);
														}
													} catch (Exception e1) {
													}
													LogOut(true);
													ParseEasyAccess.clearParse();
													CheckAndFixInstallationByIncrUsageCount(try_count + 1, cb);
												}

												// Accepting the error continues the chain without a
												// saved installation.
												public void OkToGo() {
													cb.Done(new TaskFinishedData());
												}
											});
								} else if (check_and_fix_installation_) {
									String msg1 = "Auto restart is scheduled for App";
									String msg2 = "Kindly reinstall the app if issue per";
									activity.tryShowError(msg1, msg2);
									boolean clear_application_data = error_code.equals("-1");
									LogoutAndRestartApp("While saving installation got error code -1", 7000,
											clear_application_data);
								}
							}
						}
					});
				}
			});
		} catch (Exception e1) {
			// Any exception while preparing the save is handled like a missing installation, which
			// clears Parse and schedules a restart; from try_count 3 on, a second restart is also
			// scheduled.
			ClearParseIfInstallationNotFound(
					new ParseException(ParseException.OBJECT_NOT_FOUND, "Unable to incr usage count on installation"));
			if (try_count > 2) {
				String msg = "While saving installation got error code -1";
				boolean clear_application_data = true;
				LogoutAndRestartApp(msg, 7000, clear_application_data);
			}
		}
	}

	/**
	 * Ends the Parse session, drops cached query results, rebuilds the drawer for the logged-out
	 * state, and removes the user's email, user_link and channels from the installation before
	 * saving it in the background.
	 */
	public void LogOut(boolean give_logout_note) {
		try {
			ParseUser.logOut();
			ParseQuery.clearAllCachedResults();
			if (give_logout_note)
				activity.showToast("Logged out!");
			NavigationView navigationView = (NavigationView) activity.findViewById(R.id.navigation_view);
			activity.SetupNavigationDrawer(navigationView);
			ParseInstallation.getCurrentInstallation().remove("userEmailId");
			ParseInstallation.getCurrentInstallation().remove("user_link");
			ParseInstallation.getCurrentInstallation().remove("channels");
			// Exceptions are swallowed, so a failure part-way through skips the remaining steps,
			// including this save.
			ParseInstallation.getCurrentInstallation().saveInBackground();
		} catch (Exception e) {
		}
	}

	/**
	 * Marks the session as admin when the user's UserPrivileges string contains "admin", or when
	 * this device's ANDROID_ID is listed in the config's ADMIN_DEVICE_TOKEN array. The static flag
	 * is only ever set to true here, never cleared.
	 */
	private void InitializeAdmin() {
		try {
			Log.d(TAG, "InitializeAdmin");
			String user_previlages = ParseUser.getCurrentUser().getString("UserPrivileges");
			if (user_previlages != null && user_previlages.contains("admin")) {
				AbstractLevel1Activity.is_user_admin_ = true;
			}
		} catch (Exception e1) {
		}
		try {
			if (AbstractLevel1Activity.is_user_admin_) {
				activity.getClass().getSuperclass();
			} else {
				if (AbstractLevel1Activity.config == null) {
					Log.d(TAG, "InitializeAdmin: Error: a.config == null");
				} else {
					// Each entry is compared as a string with this device's ANDROID_ID; the first
					// match sets the flag and returns.
					JSONArray admin_devices = AbstractLevel1Activity.config.getJSONArray("ADMIN_DEVICE_TOKEN", null);
					if (admin_devices == null || admin_devices.length() <= 0) {
						Log.d(TAG, "InitializeAdmin: Error: ADMIN_DEVICE_TOKEN is not defined in configuration");
						return;
					}
					for (int i = 0; i < admin_devices.length(); i++) {
						String another_admin = admin_devices.get(i).toString();
						String myDeviceID = Settings.Secure.getString(activity.getContentResolver(),
								Settings.Secure.ANDROID_ID);
						Log.d("DeviceID", "Comparing " + myDeviceID + " with " + another_admin);
						if (myDeviceID.equals(another_admin)) {
							AbstractLevel1Activity.is_user_admin_ = true;
							return;
						}
					}
				}
			}
		} catch (Exception e1) {
			Log.d(TAG, "InitializeAdmin:  Error: " + e1.getMessage());
		}
	}

	/**
	 * Looks up UserPublicInfo rows whose email matches the current user, keeps the first, deletes
	 * the others, and points the user at the kept row. With no match or OBJECT_NOT_FOUND it
	 * creates a new profile; other errors show a dialog and log an analytics event.
	 */
	private void SearchUserPublicInfoByUserEmail() {
		Log.d(TAG, "SearchUserPublicInfoByUserEmail");
		activity.ShowBusy("Searching for your public profile...");
		ParseQuery<ParseObject> query = ParseQuery.getQuery("UserPublicInfo");
		query.orderByAscending("-followingCount,followersCount");
		String current_user_email = ParseUser.getCurrentUser().getString("email");
		// Users without an email are matched against the same placeholder value that
		// CreateNewPublicUserProfile stores.
		query.whereEqualTo("email", current_user_email != null ? current_user_email : "THE_DEFAULT_USER");
		AbstractLevel1Activity.SetQueryCachePolocyStatic(query);
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(final List<ParseObject> objects, final ParseException e) {
				activity.HandleBusyServer(e, new OnBusyServerCheck() {
					@Override
					public boolean AllowBack() {
						return finish_on_cancel_;
					}

					@Override
					public void Retry() {
						SearchUserPublicInfoByUserEmail();
					}

					@Override
					public void OkToGo() {
						if (e == null) {
							ParseObject info = null;
							if (objects.size() > 0) {
								// This will be highest followed user
								info = objects.get(0);
								objects.remove(0);
							}
							try {
								// There are extra user public info rows, delete them
								ParseObject.deleteAllInBackground(objects);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								if (info == null) {
									Log.e("UserProfileActivity", "Current user public profile is invalid... Creating new(1)");
									CreateNewPublicUserProfile();
								} else {
									// The kept row came from the query and is already loaded, so
									// FetchPublicInfoAndProceed after the save takes its loaded
									// branch to L4; the save's own error is not checked.
									current_user_public_info_ = info;
									ParseUser.getCurrentUser().put("UserPublicInfo", info);
									ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
										@Override
										public void done(ParseException e) {
											FetchPublicInfoAndProceed();
										}
									});
								}
							} catch (Exception e) {
								// An exception here, such as a null current user, schedules a
								// logout and restart 7000 ms later.
								LogoutAndRestartApp("While SearchUserPublicInfoByUserEmail, found current user == null more info: " + e.getMessage(), 7000, false);
							}
						} else {
							if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
								Log.e("UserProfileActivity", "Current user public profile is invalid... Creating new(2)");
								CreateNewPublicUserProfile();
							} else {
								activity.tryShowError(e.getMessage() + "\nError Code(3): " + e.getCode());
								Bundle params = new Bundle();
								params.putString("FetchPublicInfo", "Error Code(3): " + e.getCode());
								AbstractLevel1Activity.mFirebaseAnalytics.logEvent("my_Error", params);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Creates a UserPublicInfo row for the current user, using the placeholder email when the user
	 * has none, and on success stores a pointer to it on the user. Both outcomes come back through
	 * FetchPublicInfoAndProceed.
	 */
	private void CreateNewPublicUserProfile() {
		Log.d(TAG, "CreateNewPublicUserProfile");
		final ParseObject user_public_info = new ParseObject("UserPublicInfo");
		user_public_info.put("User", ParseUser.getCurrentUser());
		String current_user_email = ParseUser.getCurrentUser().getEmail();
		activity.tryShowDebug("==Creating public profile for: " + current_user_email);
		user_public_info.put("email", current_user_email != null ? current_user_email : "THE_DEFAULT_USER");
		// Assigned before the save so the instance already holds the new row while the save is in
		// flight.
		current_user_public_info_ = user_public_info;
		user_public_info.saveInBackground(new SaveCallback() {
			public void done(ParseException e) {
				if (e == null) {
					ParseUser.getCurrentUser().put("UserPublicInfo", user_public_info);
					ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							FetchPublicInfoAndProceed();
						}
					});
				} else {
					// After a failed save the user has no pointer to the new row yet, so
					// FetchPublicInfoAndProceed reached through OkToGo reads null and searches by
					// email again.
					activity.HandleBusyServer(e, new OnBusyServerCheck() {
						@Override
						public boolean AllowBack() {
							// Showing the busy text here means it appears whenever the handler
							// asks whether backing out is allowed.
							activity.ShowBusy("Retry profile creation");
							return finish_on_cancel_;
						}

						@Override
						public void Retry() {
							CreateNewPublicUserProfile();
						}

						@Override
						public void OkToGo() {
							Log.d(TAG, "CreateNewPublicUserProfile -> FetchPublicInfoAndProceed");
							FetchPublicInfoAndProceed();
						}
					});
				}
			}
		});
	}

	/**
	 * Each direction is checked and saved on its own, so only the side that is missing or stale
	 * gets written.
	 */
	private void IfRequiredLinkUserAndInstallation() {
		if (ShouldLinkUserToInstallation())
			LinkUserAsForeignKeyOnInstallation();
		if (ShouldLinkInstallationToUser())
			LinkInstallationAsForeignKeyOnUser();
	}

	/**
	 * Copies the Google account's name, photo URL and id into empty user fields and sets the
	 * analytics and crash-report identity. Auto-created users are skipped, and any failure, such
	 * as a null photo URL, is swallowed so linking is simply skipped.
	 */
	public void IfRequiredLinkGoogleSignInInfo() {
		if (activity.IsAutoCreatedUser()) {
			return;
		}
		try {
			// silentSignIn returns a Task, and only one that has already succeeded when this line
			// runs is used; otherwise nothing is linked.
			Task<GoogleSignInAccount> opr = GetGoogleSignInClient().silentSignIn();
			if (opr.isSuccessful()) {
				try {
					GoogleSignInAccount acct = opr.getResult(ApiException.class);
					if (acct != null) {
						ParseUser user = ParseUser.getCurrentUser();
						boolean changed = false;
						String uid_G = acct.getId();
						String email = acct.getEmail();
						String fullname = acct.getDisplayName();
						String profilePicLinkG = acct.getPhotoUrl().toString();
						Log.d(TAG, "UID   : " + uid_G);
						Log.d(TAG, "name  : " + fullname);
						Log.d(TAG, "email : " + email);
						Log.d(TAG, "DP_URL: " + profilePicLinkG);
						Crashlytics.setUserIdentifier(uid_G);
						AbstractLevel1Activity.mFirebaseAnalytics.setUserId(uid_G);
						AbstractLevel1Activity.mFirebaseAnalytics.setUserProperty("UID", uid_G);
						AbstractLevel1Activity.mFirebaseAnalytics.setUserProperty("Name", fullname);
						AbstractLevel1Activity.mFirebaseAnalytics.setUserProperty("email", email);
						AbstractLevel1Activity.mFirebaseAnalytics.setUserProperty("LinkedProfile", "Google");
						// For this fixed id the analytics identity is still set, but no user
						// fields are filled.
						if (uid_G.equals("100000000000000000001"))
							return;
						// Each field is written only when it is empty, so data already on the user
						// wins; changed collects all writes into one background save.
						try {
							String FBName = user.getString("FBName");
							if (FBName == null || FBName.isEmpty()) {
								user.put("FBName", fullname);
								changed = true;
							}
						} catch (Exception e) {
						}
						try {
							String DP_URL = user.getString("DP_URL");
							if (DP_URL == null || DP_URL.isEmpty()) {
								user.put("DP_URL", profilePicLinkG);
								changed = true;
							}
						} catch (Exception e) {
						}
						try {
							String Facebook = user.getString("Facebook");
							if (Facebook == null || Facebook.isEmpty()) {
								user.put("Facebook", Integer.parseInt(uid_G));
								changed = true;
								Bundle params = new Bundle();
								params.putString("method", "Google");
								AbstractLevel1Activity.mFirebaseAnalytics.logEvent("my_sign_up", params);
							}
						} catch (Exception e) {
						}
						if (changed)
							user.saveInBackground();
					}
				} catch (ApiException e) {
				}
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * Facebook counterpart of IfRequiredLinkGoogleSignInInfo. It uses the SDK's current profile,
	 * so it does nothing when no Facebook profile is loaded, and it fills only empty user fields
	 * with a single save.
	 */
	public void IfRequiredLinkFBInfo() {
		if (activity.IsAutoCreatedUser()) {
			return;
		}
		Profile profile = Profile.getCurrentProfile();
		if (profile != null) {
			ParseUser user = ParseUser.getCurrentUser();
			boolean changed = false;
			String uid_FB = profile.getId();
			Crashlytics.setUserIdentifier(uid_FB);
			// For this fixed id only the crash-report identifier is set before returning.
			if (uid_FB.equals("10000000000000001"))
				return;
			AbstractLevel1Activity.mFirebaseAnalytics.setUserId(uid_FB);
			AbstractLevel1Activity.mFirebaseAnalytics.setUserProperty("UID", uid_FB);
			AbstractLevel1Activity.mFirebaseAnalytics.setUserProperty("LinkedProfile", "Facebook");
			try {
				String FBName = user.getString("FBName");
				if (FBName == null || FBName.isEmpty()) {
					user.put("FBName", profile.getName());
					Log.d(TAG, "FB: FBName " + profile.getName());
					changed = true;
				}
				AbstractLevel1Activity.mFirebaseAnalytics.setUserProperty("Name", profile.getName());
			} catch (Exception e) {
			}
			try {
				String DP_URL = user.getString("DP_URL");
				if (DP_URL == null || DP_URL.isEmpty()) {
					// Requests a 600 by 600 picture URI for the stored URL.
					Uri profilePicLinkFB = profile.getProfilePictureUri(600, 600);
					user.put("DP_URL", profilePicLinkFB.toString());
					Log.d(TAG, "FB: DP_URL " + profilePicLinkFB.toString());
					changed = true;
				}
			} catch (Exception e) {
			}
			try {
				String Facebook = user.getString("Facebook");
				if (Facebook == null || Facebook.isEmpty()) {
					user.put("Facebook", Integer.parseInt(uid_FB));
					Log.d(TAG, "FB: Facebook " + profile.getId());
					changed = true;
					Bundle params = new Bundle();
					params.putString("method", "Facebook");
					AbstractLevel1Activity.mFirebaseAnalytics.logEvent("my_sign_up", params);
				}
			} catch (Exception e) {
			}
			if (changed)
				user.saveInBackground();
			try {
				AbstractLevel1Activity.mFirebaseAnalytics.setUserProperty("email", user.getEmail());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Points the installation at the current user and stores the user's email on it when one is
	 * set. With a null user or installation it returns without saving.
	 */
	private void LinkUserAsForeignKeyOnInstallation() {
		Log.d(TAG, "LinkUserAsForeignKeyOnInstallation");
		try {
			final ParseUser currentUser = ParseUser.getCurrentUser();
			final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
			if (currentUser == null) {
				Log.d(TAG,
						"currentUser is NULL  ---- We might be here because 'App is just installed and user has not yet selected a valid email id to login.");
				return;
			}
			if (installation == null)
				return;
			Log.d(TAG, "Saving user info on installation ID: " + installation.getObjectId());
			if (currentUser.getEmail() != null) {
				installation.put("userEmailId", currentUser.getEmail());
			}
			installation.put("user_link", currentUser);
			installation.saveInBackground(new SaveCallback() {
				@Override
				public void done(final ParseException e) {
					if (e == null) {
						Log.d(TAG, "Saved user details (userEmailId: " + currentUser.getEmail() + ", id: "
								+ currentUser.getObjectId() + ") on installation obj: " + installation.getObjectId());
						// A newly linked user should have its follow counts refreshed, so the next
						// L4 recounts them.
						re_follow_to_set_chennal = true;
					}
				}
			});
		} catch (Exception e1) {
			activity.tryShowDebug("Error2: " + e1.getMessage());
		}
	}

	/**
	 * Stores the current installation as a pointer on the current user and saves the user; null
	 * user or installation, and any exception, leave things unchanged.
	 */
	private void LinkInstallationAsForeignKeyOnUser() {
		Log.d(TAG, "LinkInstallationAsForeignKeyOnUser");
		try {
			final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
			final ParseUser currentUser = ParseUser.getCurrentUser();
			if (currentUser == null) {
				Log.d(TAG,
						"currentUser is NULL  ---- We might be here because 'App is just installed and user has not yet selected a valid email id to login.");
				return;
			}
			if (installation == null)
				return;
			Log.d(TAG, "Saving installation info on user ID: " + currentUser.getObjectId());
			currentUser.put("installation", installation);
			currentUser.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					if (e == null) {
						Log.d(TAG, "Saved installation info (installation id: " + installation.getObjectId()
								+ ") on user obj: " + currentUser.getObjectId());
					}
				}
			});
		} catch (Exception e1) {
		}
	}

	/**
	 * Logs in with the shared provider's username and the activity's shared password. Success goes
	 * on to L3; any error that reaches OkToGo is treated as an unknown account and leads to
	 * sign-up with the same password.
	 */
	public void _LoginOrSignupUser() {
		Log.d(TAG, "_LoginOrSignupUser");
		if (activity.IsAutoCreatedUser())
			activity.ShowBusy("Logging you in");
		else
			activity.ShowBusy("Setting you up...");
		// With no provider it returns after a toast, leaving the busy message shown and the
		// listener uncalled.
		if (uip_ == null) {
			activity.showToast("No user info. Error(28)");
			return;
		}
		ParseUser.logInInBackground(uip_.GetUsername(), activity.password, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException e) {
				SignOutIfInvalidSession(e);
				activity.HandleBusyServer(e, new OnBusyServerCheck() {
					@Override
					public boolean AllowBack() {
						return finish_on_cancel_;
					}

					@Override
					public void Retry() {
						activity.ShowBusy("Retrying Signin");
						_LoginOrSignupUser();
					}

					@Override
					public void OkToGo() {
						if (e == null) {
							try {
								Log.d(TAG, "_LoginOrSignupUser -> onUserLogin");
								IntiParseUser_L3();
							} catch (Exception e1) {
								LogoutAndRestartApp(
										"logInInBackground, we found current user == null ", 7000, false);
							}
						} else {
							// Any login failure reaches this point, for example wrong credentials
							// as well as an unknown username, and both lead to a sign-up attempt.
							Log.d("_TRACE_", "SignUpUser because '" + e.getMessage() + "'  Error Code(5): " + e.getCode());
							activity.tryShowDebug(
									"Signup Required: " + e.getMessage() + "\nusername: " + uip_.GetUsername());
							SignUpUser(activity.password);
						}
					}
				});
			}
		});
	}

	/**
	 * Creates a new Parse user from the shared provider's username and email with the given
	 * password and some default fields. Success continues at L3, like a login. On failure it calls
	 * the listener's failure method, logs analytics, and shows an error whose confirm button
	 * reopens the login dialog after a full logout.
	 */
	private void SignUpUser(final String password) {
		Log.d(TAG, "SignUpUser");
		if (!AbstractLevel1Activity.isNetworkAvailable(activity)) {
			try {
				activity.showError("Unable to Signup", "You are not connected to Internet!")
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								try {
									sDialog.cancel();
								} catch (Exception e) {
								}
							}
						}).show();
			} catch (Exception e) {
			}
			// With no network the failure callback fires, so a ChangeUser helper clears the
			// in-progress flag.
			if (cb_ != null)
				cb_.onFailedUserLogin();
			return;
		}
		activity.ShowBusy("Signing you up...");
		ParseUser user = new ParseUser();
		// The provider is checked after the busy message appears; when it is missing, this returns
		// without calling the listener.
		if (uip_ == null) {
			activity.showToast("No user info. Error(27)");
			return;
		}
		user.setUsername(uip_.GetUsername());
		user.setPassword(password);
		user.setEmail(uip_.GetEmailId());
		user.put("AllowVisiblePost", true);
		user.put("LocationUpdateInterval", 3600000);
		// Only a null type is skipped; ChangeUser's provider returns an empty string, which is
		// stored.
		if (uip_.GetUserType() != null)
			user.put("UserType", uip_.GetUserType());
		user.signUpInBackground(new SignUpCallback() {
			@Override
			public void done(final ParseException e) {
				activity.HandleBusyServer(e, new OnBusyServerCheck() {
					@Override
					public boolean AllowBack() {
						return finish_on_cancel_;
					}

					@Override
					public void Retry() {
						SignUpUser(password);
					}

					@Override
					public void OkToGo() {
						if (e == null) {
							IntiParseUser_L3();
						} else {
							if (cb_ != null)
								cb_.onFailedUserLogin();
							try {
								String msg = e.getMessage() + ". Error Code(4): " + e.getCode();
								Bundle params = new Bundle();
								params.putString("SignUpUser", msg);
								AbstractLevel1Activity.mFirebaseAnalytics.logEvent("my_Error", params);
							} catch (Exception e1) {
							}
							try {
								String msg = e.getMessage() + ". Error Code(4): " + e.getCode();
								activity.showError("Unable to Signup", msg + " (Used Email: " + uip_.GetEmailId() + ")")
										.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sDialog) {
												try {
													sDialog.cancel();
												} catch (Exception e) {
												}
												// Passing true makes the dialog log out of Facebook,
												// Google and Parse before it opens.
												ShowLoginDialogBox(true);
											}
										}).show();
							} catch (Exception e1) {
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Fetches the current user from the server with the UserPublicInfo pointer included, using the
	 * activity's cache policy.
	 */
	private void IncludePublicInfoInCurrentUser(final AbstractLevel1Activity.NotifyWhenDone cb) {
		ParseQuery<ParseUser> query = ParseUser.getQuery();
		query.include("UserPublicInfo");
		activity.SetQueryCachePolocy(query);
		query.getInBackground(ParseUser.getCurrentUser().getObjectId(), new GetCallback<ParseUser>() {
			@Override
			public void done(ParseUser user, final ParseException e) {
				SignOutIfInvalidSession(e);
				activity.HandleBusyServer(e, new OnBusyServerCheck() {
					@Override
					public boolean AllowBack() {
						return finish_on_cancel_;
					}

					@Override
					public void Retry() {
						activity.ShowBusy("Fetching your public profile...");
						IncludePublicInfoInCurrentUser(cb);
					}

					@Override
					public void OkToGo() {
						// cb.Done(true) runs whenever the handler allows going on, even after an
						// error, and the fetched user object is not used here.
						cb.Done(true);
					}
				});
			}
		});
	}

	public void ComposeAutomaticUserName(StringBuilder username_lhs, StringBuilder email_lhs) {
		Log.d(TAG, "ComposeAutomaticUserName");
		activity.showToast("Using Device-ID to login");
		try {
			String username = "";
			String email = "";
			AccountManager manager = (AccountManager) activity.getSystemService(Context.ACCOUNT_SERVICE);
			if (android.support.v4.app.ActivityCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
				Account[] accounts = manager.getAccounts();
				if (accounts.length == 0) {
					accounts = AccountManager.get(activity).getAccounts();
				}
				for (Account account : accounts) {
					if (account.type.equalsIgnoreCase("com.google")) {
						username = email = account.name;
						username = EmailToUsername(email);
						break;
					}
				}
			}
			if (AbstractLevel1Activity.is_user_admin_) {
				Log.e("DeviceId", "Admin Device ID" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
			}
			if (username.isEmpty() || email.isEmpty()) {
				String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
				// A missing ANDROID_ID is replaced by a new random UUID on each call, so that
				// identity differs every time.
				if (deviceId == null) {
					deviceId = "randomUUID" + UUID.randomUUID().toString();
				}
				username = deviceId;
				email = deviceId + "@device.token";
			}
			username_lhs.append(username);
			email_lhs.append(email);
		} catch (Exception e1) {
			activity.tryShowError(e1.getMessage());
			e1.printStackTrace();
			username_lhs.append("Unknown");
			email_lhs.append("not@set.com");
		}
	}

	public String EmailToUsername(String email) {
		String userName = email;
		String[] part = email.split("@");
		if (part.length > 1) {
			if (part[0] != null && part[0].length() > 0)
				userName = part[0];
		}
		return userName;
	}

	/**
	 * Opens the login dialog with Facebook, Google and skip choices; true first logs out of
	 * Facebook, Google and Parse. Any exception while building the dialog, such as a null config,
	 * is swallowed and no dialog appears.
	 */
	public void ShowLoginDialogBox(boolean logout_alreay_happened) {
		if (logout_alreay_happened) {
			try {
				LoginManager.getInstance().logOut();
			} catch (Exception e1) {
			}
			try {
				GetGoogleSignInClient().signOut();
			} catch (Exception e1) {
			}
			LogOut(true);
		}
		try {
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.login_dialog);
			final LoginButton facebook_login_button = (LoginButton) dialog.findViewById(R.id.facebook_login_button);
			Button google_login_button = (Button) dialog.findViewById(R.id.google_login_button);
			TextView skip = (TextView) dialog.findViewById(R.id.skip);
			if (AbstractLevel1Activity.config.getBoolean("ENABLE_FB_SIGNIN", false))
				facebook_login_button.setVisibility(View.VISIBLE);
			else
				facebook_login_button.setVisibility(View.GONE);
			FixFBButton(facebook_login_button);
			final List<String> permissions = Arrays.asList("public_profile", "email");
			facebook_login_button.setReadPermissions(permissions);
			// retry_count belongs to this dialog's callback, so each dialog allows its own
			// retries.
			facebook_login_button.registerCallback(AbstractLevel1Activity.callbackManager, new FacebookCallback<LoginResult>() {
				int retry_count = 0;

				@Override
				public void onSuccess(final LoginResult loginResult) {
					try {
						AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
						Profile.fetchProfileForCurrentAccessToken();
					} catch (Exception e) {
					}
					dialog.dismiss();
					if (Profile.getCurrentProfile() != null) {
						ChangeToFBUser(loginResult, Profile.getCurrentProfile());
					} else {
						// When no profile is available yet, login is tried again: the first two
						// misses retry with retry_count 1 and 2, and the third stops.
						retry_count++;
						if (retry_count < 3) {
							try {
								FixFBButton(facebook_login_button);
								activity.showToast("Retrying...");
								LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
							} catch (Exception e) {
							}
						}
					}
				}

				@Override
				public void onCancel() {
					activity.showToast("Login canceled");
					FixFBButton(facebook_login_button);
				}

				@Override
				public void onError(FacebookException exception) {
					activity.showToast("FB Login Failed: " + exception.getMessage());
					FixFBButton(facebook_login_button);
				}
			});
			google_login_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						dialog.dismiss();
						// ENABLE_GOOGLE_SIGNIN chooses the Google sign-in client flow, whose
						// result arrives under RC_SIGN_IN; otherwise the plain account picker is
						// used, whose result arrives under INTENT_CHOOSE_ACCOUNT.
						if (AbstractLevel1Activity.config.getBoolean("ENABLE_GOOGLE_SIGNIN", false))
							ChooseGoogleUserToChangeUser2();
						else
							ChooseGoogleUserToChangeUser();
					} catch (Exception e1) {
					}
				}
			});
			skip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Skip only closes the dialog; no listener is called and the current user
					// stays as it was.
					try {
						dialog.dismiss();
					} catch (Exception e1) {
					}
				}
			});
			dialog.show();
		} catch (Exception e) {
		}
	}

	private void FixFBButton(LoginButton facebook_login_button) {
		try {
			// A button still showing "LOGOUT" means a stale FB session is active
			if (facebook_login_button.getText().toString().toUpperCase().equals("LOGOUT")) {
				LoginManager.getInstance().logOut();
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * Asks the Graph API for the signed-in person's details and switches to a Parse account named
	 * after their email. The switch goes through the activity's own InitParseUserAndInstallation,
	 * so that instance's listener receives the result.
	 */
	private void ChangeToFBUser(final LoginResult loginResult, final Profile profile) {
		Profile.setCurrentProfile(profile);
		GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						Log.v("LoginActivity", response.toString());
						// Fall back to an id based email when FB does not share one
						String email = profile.getId() + "@fb.com";
						loginResult.getAccessToken().getUserId();
						try {
							if (object.has("email"))
								email = object.getString("email");
						} catch (JSONException e) {
							activity.tryShowDebug(e.toString());
							e.printStackTrace();
						}
						activity.initParseUserAndInstallation.ChangeUser(
								activity.initParseUserAndInstallation.EmailToUsername(email), email);
					}
				});
		Bundle parameters = new Bundle();
		// Only these fields are requested; the callback reads just email from them.
		parameters.putString("fields", "id,name,email,gender,birthday");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Pull up google account picker
	 */
	public void ChooseGoogleUserToChangeUser() {
			// Shows the system chooser limited to Google accounts; the chosen account comes back
			// through the activity's result handling under INTENT_CHOOSE_ACCOUNT.
			Intent email_picker = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
			activity.startActivityForResult(email_picker, AbstractLevel1Activity.INTENT_CHOOSE_ACCOUNT);
	}

	/**
	 * Static, so it is built once, with whichever activity first asks for it, and then shared by
	 * every instance.
	 */
	private static GoogleSignInClient mGoogleSignInClient;

	/**
	 * Creates the client lazily with default sign-in options plus the email scope.
	 */
	private GoogleSignInClient GetGoogleSignInClient() {
		if (mGoogleSignInClient == null) {
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
					.build();
			mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
		}
		return mGoogleSignInClient;
	}

	/**
	 * Signs out of the shared client before starting the sign-in intent; the result comes back to
	 * the activity under RC_SIGN_IN.
	 */
	public void ChooseGoogleUserToChangeUser2() {
		GetGoogleSignInClient().signOut();
		Intent signInIntent = GetGoogleSignInClient().getSignInIntent();
		activity.startActivityForResult(signInIntent, AbstractLevel1Activity.RC_SIGN_IN);
	}

	/**
	 * Asks for confirmation and, on Yes, switches to the given user's username and email through
	 * ChangeUser. Errors show a toast only to admins.
	 */
	public void ChangeToThisParseUser(final ParseUser to_user) {
		try {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Yes button clicked
							String user_name = to_user.getUsername();
							String email = to_user.getEmail();
							ChangeUser(user_name, email);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							// No button clicked
							break;
					}
				}
			};
			String name_or_email = ImagePagerAdapter.SetCreatorName(null, to_user);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Become Another User");
			builder.setMessage(
					"Do you want to become '" + name_or_email + "'\nusername: " + to_user.getUsername() + "\nemail: "
							+ to_user.getEmail())
					.setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
		} catch (Exception e) {
			if (AbstractLevel1Activity.is_user_admin_) {
				activity.showToast("Error: " + e.getMessage());
			}
		}
	}

	/**
	 * Switches the session to the given account. It blocks a second switch with the static flag,
	 * then builds a helper instance that forces a config reload and disables back-out. The
	 * helper's provider returns these credentials and becomes the shared one. After logging out,
	 * login or sign-up runs on the helper, and its callbacks clear the flag and pass the result to
	 * this instance's listener.
	 */
	public void ChangeUser(final String username, final String email) {
		// This line runs before the guard, so even a refused call turns the follow-count refresh
		// back on.
		re_follow_to_set_chennal = true;
		Log.d(TAG, "changeUser to username: " + username + ", email: " + email);
		if (change_user_initiated) {
			activity.showToast("Restart App to change user");
			return;
		}
		change_user_initiated = true;
		AbstractLevel1Activity.this_user_map = null;
		InitParseUserAndInstallation initparse = new InitParseUserAndInstallation(activity);
		initparse.SetCheckAndFixInstallation(false);
		initparse.ForceConfigUpdate(true);
		initparse.SetFinishOnCancel(false);
		initparse.SetUserInfoProvider(new InitParseUserAndInstallation.UserInfoProvider() {
			@Override
			public String GetUsername() {
				return username;
			}

			@Override
			public String GetEmailId() {
				return email;
			}

			@Override
			public String GetUserType() {
				return "";
			}
		});
		initparse.SetOnIntiParseUserAndInstallation(new InitParseUserAndInstallation.OnIntiParseUserAndInstallation() {
			@Override
			public void onSuccessfulUserLogin(ParseObject user_public_info) {
				change_user_initiated = false;
				// Remembers the email of the last successful login in the Main preferences.
				CacheLoggedinUsername(email);
				if (!activity.IsAutoCreatedUser()) {
					String name_or_email = username;
					try {
						name_or_email = ImagePagerAdapter.SetCreatorName(null, ParseUser.getCurrentUser());
					} catch (Exception e) {
					}
					activity.showToast(name_or_email + " logged in");
				}
				// Forwards to this instance's listener, which must be set before ChangeUser is
				// called.
				cb_.onSuccessfulUserLogin(user_public_info);
			}

			@Override
			public void onFailedUserLogin() {
				change_user_initiated = false;
				cb_.onFailedUserLogin();
				if (AbstractLevel1Activity.is_user_admin_) {
					activity.showToast("Error logging in.");
				}
			}
		});
		// Logging out first means the helper's login starts with no session and an installation
		// cleared of the old user's fields.
		LogOut(false);// Logout before login
		initparse._LoginOrSignupUser();
	}

	/**
	 * Switches to the account behind a Google sign-in, using its email and the username derived
	 * from it, through the activity's own instance.
	 */
	public void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
		activity.tryShowDebug(acct.getIdToken());
		String email = acct.getEmail();
		activity.initParseUserAndInstallation.ChangeUser(activity.initParseUserAndInstallation.EmailToUsername(email),
				email);
	}

	/**
	 * Stores the value ChangeUser passes, which is the email, under last_login_email.
	 */
	private void CacheLoggedinUsername(String username) {
		try {
			SharedPreferences.Editor editor = activity.getSharedPreferences("Main", Context.MODE_PRIVATE).edit();
			if (editor != null) {
				editor.putString("last_login_email", username);
				editor.apply();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Written once a default user is created; IntiParseUser_L2 reads it back through
	 * GetAutoCreatedUsernameEmail.
	 */
	private void CacheAutoCreatedUsernameEmail(String username_email) {
		try {
			SharedPreferences.Editor editor = activity.getSharedPreferences("Main", Context.MODE_PRIVATE).edit();
			if (editor != null) {
				editor.putString("AUTO_CREATED_USERNAME_EMAIL", username_email);
				editor.apply();
			}
		} catch (Exception e) {
		}
	}

	private String GetAutoCreatedUsernameEmail() {
		String cached = null;
		try {
			SharedPreferences preferences = activity.getSharedPreferences("Main", Context.MODE_PRIVATE);
			cached = preferences.getString("AUTO_CREATED_USERNAME_EMAIL", null);
		} catch (Exception e) {
		}
		// Values shorter than two characters, including an empty string, count as no cached
		// account.
		if (cached != null && cached.length() > 1)
			return cached;
		return null;
	}

	/**
	 * For codes at or above SESSION_MISSING it logs analytics, hides the busy view and shows an
	 * expiry dialog whose confirm schedules a logout and restart 7000 ms later; a null error or a
	 * lower code does nothing.
	 */
	public void SignOutIfInvalidSession(ParseException e) {
		Log.d(TAG, "SignOutIfInvalidSession");
		if (e == null)
			return;
		if (e.getCode() >= ParseException.SESSION_MISSING) {
			try {
				Bundle params = new Bundle();
				params.putString("SignOutIfInvalidSession", "Your session has expired. Kindly restart the app ");
				AbstractLevel1Activity.mFirebaseAnalytics.logEvent("my_Error", params);
				activity.HideBusy();
			} catch (Exception e1) {
			}
			Log.e(TAG, "Your session has expired. Kindly restart the app \nException: " + e.getCode());
			try {
				activity.showError("Your session has expired. Kindly restart the app ")
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								try {
									sDialog.cancel();
								} catch (Exception e) {
								}
								try {
									activity.HideBusy();
									LogoutAndRestartApp("Signout on invalid session and restart", 7000, false);
								} catch (Exception e) {
								}
							}
						}).show();
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Schedules an alarm that relaunches the app after delay milliseconds, then logs out and kills
	 * the process at 70% of that delay. For example 7000 gives a relaunch at 7000 ms and a kill at
	 * 4900 ms. A delay of 0 becomes 1, which makes the kill delay 0.
	 */
	public void LogoutAndRestartApp(String reason, int delay, boolean clear_application_cache) {
		Log.d(TAG, "LogoutAndRestartApp: " + reason);
		try {
			Bundle params = new Bundle();
			params.putString("LogoutAndRestartApp", reason);
			AbstractLevel1Activity.mFirebaseAnalytics.logEvent("my_Restarting_App", params);
		} catch (Exception e1) {
		}
		if (delay == 0)
			delay = 1;
		Log.e("", "restarting app");
		Intent mStartActivity = activity.getPackageManager()
				.getLaunchIntentForPackage(activity.getPackageName());
		int mPendingIntentId = 0;
		PendingIntent mPendingIntent = PendingIntent.getActivity(activity, mPendingIntentId, mStartActivity,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay, mPendingIntent);
		// The third argument arrives as the store-opening flag, so true opens the app's store page
		// just before the process is killed.
		KillAppAfterXsecAndOpenPlayStore_((int) (delay * 0.7), clear_application_cache);
	}

	/**
	 * Returns true, after clearing the Parse data and scheduling a restart 7000 ms later, when the
	 * error is OBJECT_NOT_FOUND or code 135; a null error or any other code returns false and
	 * changes nothing.
	 */
	public boolean ClearParseIfInstallationNotFound(ParseException e) {
		Log.d(TAG, "ClearParseIfInstallationNotFound");
		boolean installation_damaged = false;
		if (e == null)
			return installation_damaged;
		if (e.getCode() == ParseException.OBJECT_NOT_FOUND || e.getCode() == 135) {
			try {
				Bundle params = new Bundle();
				params.putString("ClearParseIfInstallation", "Your application install seems to be damaged, Kindly restart the app and if the issue persists after restart, consider reinstalling the app.");
				AbstractLevel1Activity.mFirebaseAnalytics.logEvent("my_Error", params);
			} catch (Exception e1) {
			}
			Log.e(TAG,
					"Your application install seems to be damaged, Kindly restart the app and if the issue persists after restart, consider reinstalling the app.\nException: "
							+ e.getCode() + "\n\nClearParseInstallation");
			ParseEasyAccess.clearParse();
			LogoutAndRestartApp(
					"Your application install seems to be damaged, Kindly restart the app and if the issue persists after restart, consider reinstalling the app.",
					7000, false);
			installation_damaged = true;
		}
		return installation_damaged;
	}

	/**
	 * Counts calls per method_name in the Main preferences under "Count_" plus that name, and
	 * while the count is below max_try_allowed it stores the count plus one.
	 */
	private void ClearApplicationDataAfterXtries(int max_try_allowed, String method_name, boolean ask_user_about_cleaning_data) {
		Log.d(TAG, "ClearApplicationDataAfterXtries");
		try {
			SharedPreferences preferences = activity.getSharedPreferences("Main", Context.MODE_PRIVATE);
			long count = preferences.getLong("Count_" + method_name, 0);
			Log.d(TAG, "Clear cache for " + method_name + " count: " + count);
			if (count < max_try_allowed) {
				Log.d(TAG, "Clear cache 1");
				SharedPreferences.Editor editor = null;
				try {
					editor = preferences.edit();
				} catch (Exception e1) {
					Log.d(TAG, "Clear cache 0:" + e1.getMessage());
				}
				Log.d(TAG, "Clear cache 2");
				if (editor != null) {
					Log.d(TAG, "Clear cache update and loop");
					editor.putLong("Count_" + method_name, count + 1);
					editor.apply();
				} else {
					Log.d(TAG, "Clear cache eventually ");
					activity.ShowBusy("Cleaning cache before restart");
					editor.putLong("Count_" + method_name, 0);
					editor.apply();
					ClearApplicationData(ask_user_about_cleaning_data);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Logs out, falling back to a background Parse logout if that throws, then kills the process
	 * after xsec milliseconds, first opening the store page when asked.
	 */
	private void KillAppAfterXsecAndOpenPlayStore_(int xsec, final boolean open_update_palystore) {
		activity.showToast("App will be auto closed.\nKindly restart the App manually if required");
		try {
			LogOut(true);
		} catch (Exception e) {
			try {
				ParseUser.logOutInBackground();
			} catch (Exception e1) {
			}
		}
		final Timer timer = new Timer();
		try {
			// The task cancels its own timer, so it runs once even though it is scheduled at a
			// fixed rate.
			timer.scheduleAtFixedRate(new TimerTask() {
				          @Override
				          public void run() {
					          timer.cancel();
					          if (open_update_palystore)
						          UpdateApp();
					          android.os.Process.killProcess(android.os.Process.myPid());
				          }
			          }, xsec,
					xsec);
		} catch (Exception e) {
			// A zero xsec makes the schedule call throw, since the period must be positive, so the
			// store page and the kill happen at once here.
			if (open_update_palystore)
				UpdateApp();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Opens the app's page in a store app, or a web developer page when no activity handles the
	 * market URI; both use request code 300.
	 */
	public void UpdateApp() {
		try {
			activity.startActivityForResult(
					new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())),
					300);
		} catch (ActivityNotFoundException anfe) {
			activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/developer?id=" + activity.getString(R.string.developer_id))),
					300);
		}
	}

	/**
	 * Always logs the cache directory path. Only when the flag is true does it delete everything
	 * in the app's data directory, the cache directory's parent, apart from lib.
	 */
	public void ClearApplicationData(boolean clear_application_data) {
		File cacheDirectory = activity.getCacheDir();
		Log.e(TAG, "Deleting cache directory: " + cacheDirectory.getAbsolutePath());
		if (clear_application_data) {
			File applicationDirectory = new File(cacheDirectory.getParent());
			if (applicationDirectory.exists()) {
				String[] fileNames = applicationDirectory.list();
				for (String fileName : fileNames) {
					if (!fileName.equals("lib")) {
						DeleteFile(new File(applicationDirectory, fileName));
					}
				}
			}
		}
	}

	/**
	 * Recursively deletes files under the given path but keeps files with a dex extension and
	 * leaves directories in place. It returns false if any deletion failed, and true for null.
	 */
	public static boolean DeleteFile(File file) {
		boolean deletedAll = true;
		if (file != null) {
			if (file.isDirectory()) {
				String[] children = file.list();
				for (String aChildren : children) {
					// The recursive call comes first in the && so every child is visited even
					// after an earlier failure.
					deletedAll = DeleteFile(new File(file, aChildren)) && deletedAll;
				}
			} else {
				String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
				if (!extension.equals("dex")) {// Dex files are kept
					Log.e(TAG, "Deleting cached file: " + file.getAbsolutePath() + " EXT: " + extension);
					deletedAll = file.delete();
				}
			}
		}
		return deletedAll;
	}

	/**
	 * Recursive delete that removes directories too, stops at the first failure, and returns false
	 * for null or a path that is neither file nor directory.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
			return dir.delete();
		} else if (dir != null && dir.isFile()) {
			return dir.delete();
		} else {
			return false;
		}
	}

	/**
	 * Supplies the credentials for login and sign-up; ChangeUser builds one from the username and
	 * email it is given.
	 */
	public static interface UserInfoProvider {
		public String GetUsername();

		public String GetEmailId();

		public String GetUserType();
	}
}
