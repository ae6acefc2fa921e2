/*
 * Lets the signed-in user change three text fields on their own account and save them to the Parse
 * server. onCreate binds the edit boxes and the save button, then starts the login check. Only
 * when onSuccessfulUserLogin runs are the boxes filled from the current user and the profile
 * picture set. SaveProfile writes the trimmed text back onto that same current-user object and
 * saves it in the background. On success the screen closes; on failure it stays open with an
 * error.
 */
package com.generic.library.photowebviewer.Users;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.Posts.ImagePagerAdapter;
import com.generic.library.photowebviewer.R;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

/**
 * Edits the current user's display name ("FBName"), WhatsApp number ("phone_number") and business
 * name ("business_name"; with a number it makes the account a seller) and saves them. The edits
 * are made on the in-memory current user, so screens resumed afterwards show them.
 */
public class UserEditProfileActivity extends AbstractLevel1Activity {

    private EditText fb_name;
    private EditText phone_number;
    private EditText business_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit_profile);
        setTitle("Edit profile");
        fb_name = (EditText) findViewById(R.id.edit_fb_name);
        phone_number = (EditText) findViewById(R.id.edit_phone_number);
        business_name = (EditText) findViewById(R.id.edit_business_name);
        findViewById(R.id.save_profile_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveProfile();
            }
        });
        // The spinner stays on until onSuccessfulUserLogin turns it off after filling the boxes.
        SetProgressBar(true);
        // The fields are filled from onSuccessfulUserLogin, once the current user is known.
        initParseUserAndInstallation.IntiParseUser(false);
    }

    @Override
    public void onSuccessfulUserLogin(ParseObject config_object) {
        super.onSuccessfulUserLogin(config_object);
        SetProgressBar(false);
        ParseUser user = ParseUser.getCurrentUser();
        fb_name.setText(user.getString("FBName"));
        phone_number.setText(user.getString("phone_number"));
        business_name.setText(user.getString("business_name"));
        ImagePagerAdapter.SetCreatorDP(this, (ImageView) findViewById(R.id.edit_profile_pic), user, 1);
    }

    private void SaveProfile() {
        // All three values are written on every save, even untouched ones. Trimming means a box
        // holding only spaces is stored as an empty string, not removed.
        ParseUser user = ParseUser.getCurrentUser();
        user.put("FBName", fb_name.getText().toString().trim());
        user.put("phone_number", phone_number.getText().toString().trim());
        user.put("business_name", business_name.getText().toString().trim());
        ShowBusy("Saving your profile...");
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                HideBusy();
                // On failure the typed values remain on the in-memory user and the screen stays
                // open, so tapping save again retries the same write.
                if (e == null) {
                    showToast("Profile saved");
                    finish();
                } else {
                    tryShowError("Unable to save your profile!\n" + e.getMessage());
                }
            }
        });
    }
}
