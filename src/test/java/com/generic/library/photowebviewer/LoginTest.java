/*
 * Tests sign-in through the navigation drawer. The header button or a drawer item opens the login
 * dialog, pickAccount taps its Google button and answers the account picker, and the app then
 * signs the picked email in or up. Also covered: a failed sign-up followed by a second account, a
 * cancelled pick that keeps the automatic user unless device ids may serve as usernames, and
 * log-out back to an automatic user. The static helpers header, drawerItem and shows are also
 * called from the other test classes.
 */
package com.generic.library.photowebviewer;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.parse.ParseInstallation;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J02: sign in through the drawer and the account picker, a cancelled pick, log-out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {

    static View header(Activity a) {
        // The drawer's first header view holds the sign-in button and the email label.
        return ((NavigationView) a.findViewById(R.id.navigation_view)).getHeaderView(0);
    }

    /**
     * Calls the activity's navigation listener directly with the menu item of that id, so the
     * activity must implement the listener.
     */
    static void drawerItem(Activity a, int id) {
        ((NavigationView.OnNavigationItemSelectedListener) a).onNavigationItemSelected(((NavigationView) a.findViewById(R.id.navigation_view)).getMenu().findItem(id));
    }

    /** Taps Google in the login dialog and answers the account picker (request 900) with the given result. */
    static void pickAccount(Activity a, int result, Intent data) {
        ShadowDialog.getLatestDialog().findViewById(R.id.google_login_button).performClick();
        // The picker is the next activity started for a result, and its reply goes back to the
        // activity with the given code and data.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, result, data);
    }

    static boolean shows(Activity a, String text) throws InterruptedException {
        // Checks the activity's on-screen texts again and again, for up to 30000.
        return waitFor(() -> AppStart.screenTexts(a).contains(text), 30000);
    }

    @Test
    public void signInPicksAccountAndSignsUpUser() throws Exception {
        Activity home = launchHome();
        View signIn = header(home).findViewById(R.id.logout);
        // The header button reads Sign In while the automatic user is current.
        assertEquals("Sign In", text(signIn));
        signIn.performClick();
        long n = System.nanoTime();
        // The username is the part of the email before the @, and the greeting shows it with the
        // first letter in capitals.
        pickAccount(home, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "alice" + n + "@gmail.com"));
        assertTrue(shows(home, "Alice" + n + " logged in"));
        JSONObject user = find("_User", "{\"username\":\"alice" + n + "\"}").getJSONObject(0);
        assertEquals("alice" + n + "@gmail.com", user.getString("email"));
        assertTrue(user.getBoolean("AllowVisiblePost"));
        // A new user gets visible posts allowed and a location interval of 3600000 ms, one hour.
        assertEquals(3600000, user.getInt("LocationUpdateInterval"));
        assertEquals("Logout", text(header(home).findViewById(R.id.logout)));
        // After sign-in the button reads Logout, and the email label shows the email in
        // parentheses.
        assertEquals("(alice" + n + "@gmail.com)", text(header(home).findViewById(R.id.drawer_email)));
    }

    @Test
    public void failedSignUpStillLetsAnotherAccountSignIn() throws Exception {
        long n = System.nanoTime();
        // a change of user that an earlier test in this sandbox left unfinished must not refuse this one
        java.lang.reflect.Field changing = com.generic.library.Helper.InitParseUserAndInstallation.class.getDeclaredField("change_user_initiated");
        // setAccessible is needed to write the private static flag.
        changing.setAccessible(true);
        changing.set(null, false);
        // the picked e-mail belongs to an account with another username, so log-in and sign-up both fail
        rest("POST", "/users", new JSONObject().put("username", "other" + n).put("password", "notset").put("email", "carl" + n + "@gmail.com"));
        Activity home = launchHome();
        header(home).findViewById(R.id.logout).performClick();
        pickAccount(home, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "carl" + n + "@gmail.com"));
        android.app.Dialog[] failed = new android.app.Dialog[1];
        // Searches every shown dialog for a visible one with the sign-up failure text, keeping the
        // last match.
        assertTrue(waitFor(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && PeopleTest.texts(d.getWindow().getDecorView()).contains("Unable to Signup")) failed[0] = d;
            return failed[0] != null;
        }, 30000));
        // Confirming the failure dialog clears the way for the next pick.
        failed[0].findViewById(R.id.confirm_button).performClick();
        pickAccount(home, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "dina" + n + "@gmail.com"));
        assertTrue(shows(home, "Dina" + n + " logged in"));
        // The current user is now the second account, named after its email.
        assertEquals("dina" + n, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void cancelledPickKeepsUserUnlessDeviceIdIsAllowed() throws Exception {
        Activity home = launchHome();
        String autoUser = ParseUser.getCurrentUser().getObjectId();
        drawerItem(home, R.id.di_item_my_profile);
        pickAccount(home, Activity.RESULT_CANCELED, null);
        // A cancelled pick shows a message and keeps the automatic user.
        assertTrue(shows(home, "You have not chosen any email-id to login."));
        assertEquals(autoUser, ParseUser.getCurrentUser().getObjectId());

        String device = "dev" + System.nanoTime();
        // With this ANDROID_ID and ENABLE_DEVICE_ID_AS_USERNAME set, a cancelled pick signs up a
        // user named after the device id, with an email at the device.token domain.
        Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        ParseTestReset.overrideConfig(Collections.singletonMap("ENABLE_DEVICE_ID_AS_USERNAME", true));
        drawerItem(home, R.id.di_item_my_profile);
        pickAccount(home, Activity.RESULT_CANCELED, null);
        assertTrue(waitFor(() -> device.equals(ParseUser.getCurrentUser().getUsername()) && ParseUser.getCurrentUser().getObjectId() != null, 30000));
        assertEquals(1, find("_User", "{\"email\":\"" + device + "@device.token\"}").length());
    }

    @Test
    public void logoutReturnsToAutomaticUser() throws Exception {
        String name = "bob" + System.nanoTime();
        rest("POST", "/users", new JSONObject().put("username", name).put("password", "notset").put("email", name + "@gmail.com"));
        // Logging in before home starts means home opens with this user already signed in.
        ParseUser.logIn(name, "notset");
        Activity home = launchHome();
        assertEquals("Logout", text(header(home).findViewById(R.id.logout)));
        String installation = ParseInstallation.getCurrentInstallation().getInstallationId();
        // The installation row carries the signed-in user's email.
        assertEquals(name + "@gmail.com", find("_Installation", "{\"installationId\":\"" + installation + "\"}").getJSONObject(0).getString("userEmailId"));
        drawerItem(home, R.id.di_item_logout);
        assertTrue(shows(home, "Logged out!"));
        assertEquals("Sign In", text(header(home).findViewById(R.id.logout)));
        assertTrue(home instanceof AbstractLevel1Activity && ((AbstractLevel1Activity) home).IsAutoCreatedUser());
        assertTrue(dialogTexts().contains("Sign in with Google"));
        // userEmailId is removed from the installation later, so the row is queried again and
        // again until the field is gone or 15000 passes.
        assertTrue(waitFor(() -> {
            try { return !find("_Installation", "{\"installationId\":\"" + installation + "\"}").getJSONObject(0).has("userEmailId"); } catch (Exception e) { return false; }
        }, 15000));
    }
}
