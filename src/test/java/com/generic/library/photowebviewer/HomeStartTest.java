package com.generic.library.photowebviewer;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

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
        assertTrue(email, email.endsWith("@not.set"));
        assertTrue(waitFor(() -> {
            try { return find("UserPublicInfo", "{\"email\":\"" + email + "\"}").length() == 1; } catch (Exception e) { return false; }
        }, 15000));
        JSONArray inst = find("_Installation", "{\"userEmailId\":\"" + email + "\"}");
        assertEquals(1, inst.getJSONObject(0).getInt("usageCount"));
        assertTrue(text(home.findViewById(R.id.textView3)).startsWith("(v"));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Earn Coins"));
    }

    @Test
    public void offlineStartSaysCheckYourConnection() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppStart.launch();
        waitFor(() -> dialogTexts().contains("Check your internet connection"), 5000);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Check your internet connection"));
    }
}
