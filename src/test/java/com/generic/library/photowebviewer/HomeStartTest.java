/*
 * Tests the first launch: an automatic user with a placeholder email, its public-info row and
 * installation, the version label and the coins dialog. A second test makes the config fetch fail
 * against an address that does not answer and checks that the config saved on the device is used
 * instead. A third test starts the app with no network.
 */
package com.generic.library.photowebviewer;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.generic.library.NotificationUtil.AppLevelParseConfig;
import com.parse.Parse;
import com.parse.ParseConfig;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J01: the app starts on its home screen with an automatic user, its installation and public profile. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest extends TestSupport {

    @Test
    public void firstStartCreatesUserInstallationAndPublicInfo() throws Exception {
        Activity home = launchHome();
        ParseUser user = ParseUser.getCurrentUser();
        assertTrue(user.getObjectId() != null);
        String email = find("_User", "{\"objectId\":\"" + user.getObjectId() + "\"}").getJSONObject(0).getString("email");
        // The automatic user's email ends in the placeholder domain; the assertion message prints
        // the email if the check fails.
        assertTrue(email, email.endsWith("@not.set"));
        // The public-info row is queried again and again until exactly one row appears or 15000
        // passes, and a query that throws counts as not yet.
        assertTrue(waitFor(() -> {
            try { return find("UserPublicInfo", "{\"email\":\"" + email + "\"}").length() == 1; } catch (Exception e) { return false; }
        }, 15000));
        JSONArray inst = find("_Installation", "{\"userEmailId\":\"" + email + "\"}");
        // The first launch records a usageCount of 1 on the installation.
        assertEquals(1, inst.getJSONObject(0).getInt("usageCount"));
        assertTrue(text(home.findViewById(R.id.textView3)).startsWith("(v"));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Earn Coins"));
    }

    @Test
    public void failedConfigFetchFallsBackToTheCachedConfig() throws Exception {
        ParseConfig.get(); // the device now holds the server's config
        // Destroying and re-initialising the SDK with a different server address makes the next
        // config fetch fail, while the config that was just fetched stays on the device.
        ParseTestReset.destroy();
        ParseTestReset.retryDelay(1); // the fetch fails after the SDK's retries, without their backoff
        Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
                .applicationId(RuntimeEnvironment.getApplication().getString(R.string.parse_applicationid))
                .server("http://localhost:9/parse/").build());
        AppLevelParseConfig config = new AppLevelParseConfig();
        // Waits up to 60000 for the key to read something other than the default, then checks that
        // it equals the stored storage address.
        assertTrue(waitFor(() -> !"none".equals(config.getString("AZURE_URL", "none")), 60000));
        assertEquals("http://localhost:1337/storage", config.getString("AZURE_URL", "none"));
    }

    @Test
    public void offlineStartSaysCheckYourConnection() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppStart.launch();
        // The wait's result is not asserted; the next line asserts, and prints the dialog texts if
        // the check fails.
        waitFor(() -> dialogTexts().contains("Check your internet connection"), 5000);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Check your internet connection"));
    }
}
