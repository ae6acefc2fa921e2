/*
 * Lets a signed-in user create or edit a post, optionally marked for sale, with a description,
 * product fields, an image and admin-only broadcast options. onCreate reads the launching extras
 * (message, post id, shared image URI), wires the widgets in ConfigureClickListeners and starts
 * the user login. The login callbacks either close the screen or, for an existing post id, load
 * that post into the form. An image can come from a typed URL, the gallery, the camera or the
 * shared URI. SavePost packs every field into a string map and sends it through PostWithImageUrl,
 * after uploading a local image first when one was picked.
 */
package com.generic.library.photowebviewer.Posts;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.generic.library.DropBox.OnUploadFile;
import com.generic.library.Helper.AddAppPermissions;
import com.generic.library.Helper.PostUtils;
import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Fields hold the form widgets plus shared image state. gallery_resources_local_file_,
 * product_url_on_create_ and image_view_is_showing_an_image decide in SavePost which image source
 * is used and whether it is accepted.
 */
public class SellProductActivity extends AbstractLevel1Activity {


    EditText description_et = null;
    EditText video_url_et = null;

    EditText product_text2 = null;
    EditText product_text3 = null;
    EditText product_text4 = null;

    EditText product_link = null;
    EditText creator_object_id = null;
    EditText product_type = null;
    LinearLayout product_type_layout = null;
    EditText image_link = null;


    CheckBox enable_image_url = null;
    CheckBox sell_this_product = null;
    CheckBox enable_custom_button = null;
    CheckBox enable_ask_seller_button = null;

    ImageView image = null;


    Button add_media_button = null;

    CheckBox published = null;

    CheckBox default_broadcast_settings = null;
    CheckBox broadcast_all = null;
    CheckBox broadcast_followers = null;
    CheckBox broadcast_skip = null;

    CheckBox force_notify_all = null;
    CheckBox mute_sound = null;
    CheckBox force_open_app = null;
    CheckBox force_ad = null;
    CheckBox force_long_sound_and_vibration = null;
    EditText max_push_delay_in_min = null;

    BootstrapButton submit_button = null;


    ImageButton submit_button2 = null;

    LinearLayout admin_panel = null;
    LinearLayout broadcast_settings1 = null;
    LinearLayout broadcast_settings2 = null;


    Toolbar toolbar = null;
    /**
     * Id of the post being edited, taken from the POST_ID extra; null or empty means a new post.
     */
    String the_post_objid_ = null;
    /**
     * Post loaded by FetchPostAndFillActivity; SavePost sends its objectId as PostObjectId, or
     * null while it is still unset.
     */
    ParseObject the_post_obj_ = null;

    /**
     * Local image file chosen from the gallery, camera or share, and its MIME type; SavePost
     * uploads the file before posting.
     */
    String gallery_resources_type_ = null;
    File gallery_resources_local_file_ = null;
    /**
     * True only once the ImageView holds a loaded or picked image; PostWithImageUrl and SavePost
     * refuse a URL or local file while it is false.
     */
    boolean image_view_is_showing_an_image = false;

    /**
     * Image URL of the loaded post. It is kept as the fallback image until the user types a
     * different URL or picks a new image.
     */
    String product_url_on_create_ = null;

    /**
     * Output URI handed to the camera app; onActivityResult shows it after a successful capture.
     */
    Uri cameraPhotoURI = null;
    /**
     * Set once coins are deducted for selling, or when the loaded post is already for sale, so the
     * sell checkbox charges at most once per screen.
     */
    boolean coins_charged = false;

    String intent_message = null;
    Uri intent_image_uri = null;

    /**
     * Snapshot of the admin flag taken when the activity object is constructed; it controls the
     * admin panel, empty-description handling, CreatorId and the image URL fallback.
     */
    Boolean is_admin = is_user_admin_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_product);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer toggle ties the navigation drawer to the toolbar's home button; syncState
        // draws the matching indicator.
        android.support.v7.app.ActionBarDrawerToggle mDrawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        // Requests storage read permission before any gallery or share image is read.
        CheckMediaAccess();


        the_post_obj_ = null;
        Log.e("PostUserMsgWithFloatingDialog", "PostUserMsgWithFloatingDialog is being called");


        // A save icon is added to the right of the toolbar at runtime, and it calls the same
        // SavePost as the form's submit button.
        submit_button2 = new ImageButton(this);
        submit_button2.setImageResource(R.drawable.ic_save);
        LinearLayout.LayoutParams save_button_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        save_button_params.gravity = Gravity.RIGHT;
        submit_button2.setLayoutParams(save_button_params);
        submit_button2.setBackgroundColor(Color.TRANSPARENT);

        toolbar.setTitle("My Post - New   ");
        toolbar.addView(submit_button2);


        description_et = (EditText) findViewById(R.id.description_et);
        video_url_et = (EditText) findViewById(R.id.video_url_et);

        product_text2 = (EditText) findViewById(R.id.product_text2);
        product_text3 = (EditText) findViewById(R.id.product_text3);
        product_text4 = (EditText) findViewById(R.id.product_text4);

        product_link = (EditText) findViewById(R.id.product_link);
        creator_object_id = (EditText) findViewById(R.id.creator_object_id);
        product_type = (EditText) findViewById(R.id.product_type);
        product_type_layout = (LinearLayout) findViewById(R.id.product_type_layout);
        image_link = (EditText) findViewById(R.id.image_link);




        enable_image_url = (CheckBox) findViewById(R.id.enable_image_url);
        sell_this_product = (CheckBox) findViewById(R.id.sell_this_product);
        enable_ask_seller_button = (CheckBox) findViewById(R.id.enable_ask_seller_button);

        enable_custom_button = (CheckBox) findViewById(R.id.enable_custom_button);

        image = (ImageView) findViewById(R.id.image);
        add_media_button = (Button) findViewById(R.id.add_media_button);
        published = (CheckBox) findViewById(R.id.published);

        default_broadcast_settings = (CheckBox) findViewById(R.id.default_broadcast_settings);
        broadcast_all = (CheckBox) findViewById(R.id.broadcast_all);
        broadcast_followers = (CheckBox) findViewById(R.id.broadcast_followers);
        broadcast_skip = (CheckBox) findViewById(R.id.broadcast_skip);

        force_notify_all = (CheckBox) findViewById(R.id.force_notify_all);
        mute_sound = (CheckBox) findViewById(R.id.mute_sound);
        force_open_app = (CheckBox) findViewById(R.id.force_open_app);
        force_ad = (CheckBox) findViewById(R.id.force_ad);
        force_long_sound_and_vibration = (CheckBox) findViewById(R.id.force_long_sound_and_vibration);
        max_push_delay_in_min = (EditText) findViewById(R.id.max_push_delay_in_min);

        submit_button = (BootstrapButton) findViewById(R.id.submit_button);

        admin_panel = (LinearLayout) findViewById(R.id.admin_panel);
        broadcast_settings1 = (LinearLayout) findViewById(R.id.broadcast_settings1);
        broadcast_settings2 = (LinearLayout) findViewById(R.id.broadcast_settings2);



        Bundle b = getIntent().getExtras();

        // Without extras the screen shows an error and asks to finish, but the rest of onCreate
        // still runs.
        if(b == null)
        {
            tryShowErrorFinish("Can't Create Post","Please try after some time!");
        }
        else
        {
            intent_message = b.getString("MESSAGE");
            try {
                // A message that is empty, missing or contains "photo from" (checked in lower
                // case) is replaced by the clipboard text. Any exception here, such as having no
                // clipboard text, is swallowed and leaves the description unchanged.
                if (intent_message != null && !intent_message.isEmpty() && !intent_message.toLowerCase().contains("photo from")) {
                    if (intent_message != null)
                        description_et.setText(intent_message);
                } else {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                     intent_message = clipboard.getText().toString();
                    description_et.setText(intent_message);
                }
            }catch (Exception e){

            }

            // the_post_objid_ must be read before ConfigureClickListeners, which uses it to decide
            // between the new-post and edit labels.
            the_post_objid_ = b.getString("POST_ID");
            intent_image_uri = b.getParcelable("IMAGE_URI");

            if(intent_image_uri!=null){
                LoadAndSetImageFromUri(intent_image_uri);
            }
        }


        // Listeners are wired after the extras are read. Setting the sell checkbox from auto_sell
        // inside this call can already deduct coins.
        ConfigureClickListeners();

        // Non-admins never see the admin panel, the first broadcast block or the product type
        // field.
        if (is_admin) {
            admin_panel.setVisibility(View.VISIBLE);
            broadcast_settings1.setVisibility(View.VISIBLE);
            product_type_layout.setVisibility(View.VISIBLE);
        } else {
            admin_panel.setVisibility(View.GONE);
            broadcast_settings1.setVisibility(View.GONE);
            product_type_layout.setVisibility(View.GONE);
        }

        // Starts the Parse user login, whose result arrives in onSuccessfulUserLogin or
        // onFailedUserLogin.
        initParseUserAndInstallation.IntiParseUser(true);
    }

    /*
       Asks for user permission to access READ_EXTERNAL_STORAGE
       This needs to be called before trying to use the resource.
    */
    private boolean CheckMediaAccess() {

        // Only on Android M and later, and only while READ_EXTERNAL_STORAGE is not granted, does
        // this ask for permissions and show an error dialog. It returns true in that case and
        // false otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            AddAppPermissions addAppPermissions = new AddAppPermissions();
            addAppPermissions.AskForRequiredPermissions(this, new AddAppPermissions.OnAddAppPermissionListener() {
                @Override
                public void OnAddPermission() {
                }
            }, true);

            // show a sweet alert

            try {
                SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("Oops...");
                // Confirming the dialog runs the check again, so the dialog keeps returning until
                // the permission is granted.
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        try {
                            pDialog.dismiss();
                        } catch (Exception ex) {
                        }
                        CheckMediaAccess();
                    }
                });
                pDialog.setContentText("To share media files, you need to provide read access to media files.").show();
            } catch (Exception e1) {
            }
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFailedUserLogin() {
        super.onFailedUserLogin();
        tryShowErrorFinish("Oops! I lost my way", "Let me come again.");
    }

    /**
     * Posting needs the AllowVisiblePost flag on the current user. Users without it are sent away
     * before any existing post is loaded.
     */
    @Override
    public void onSuccessfulUserLogin(ParseObject userObject) {
        super.onSuccessfulUserLogin(userObject);

        // Privilege check
        if (!ParseUser.getCurrentUser().getBoolean("AllowVisiblePost")) {
            tryShowErrorFinish("Ouch!", "Bye!");
            return;
        }
        if (the_post_objid_ != null && !the_post_objid_.isEmpty())
            FetchPostAndFillActivity(the_post_objid_);
    }

    /**
     * Called when the URL field loses focus or its text changes in bulk. Clearing the flag first
     * means SavePost rejects the URL until the download completes.
     */
    private void ImageLinkIsChanged() {
        image_view_is_showing_an_image = false;
        String resourceurl = image_link.getText().toString();
        if (enable_image_url.isChecked()) {

            // A URL that differs from the loaded post's URL drops that fallback, so SavePost will
            // not quietly reuse the old image.
            if (!resourceurl.equals(product_url_on_create_))
                product_url_on_create_ = null;

            DownloadAndSetImage(resourceurl);
        }
    }

    /**
     * Loads a remote image into the ImageView through the universal image loader. The listener
     * sets image_view_is_showing_an_image to true only on completion; on failure or cancel the
     * placeholder is restored and a toast is shown.
     */
    private void DownloadAndSetImage(String resourceurl) {
        image_view_is_showing_an_image = false;
        image.setVisibility(View.VISIBLE);
        imageLoader.displayImage(resourceurl, image, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                image.setImageResource(R.drawable.ic_refresh);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                image_view_is_showing_an_image = false;
                image.setImageResource(R.drawable.ic_add_a_photo);

                // The failure cause is often absent, so the toast appears only when a cause and
                // its message both exist.
                if (failReason != null
                        && failReason.getCause() != null
                        && failReason.getCause().getMessage() != null)
                    showToast(failReason.getCause().getMessage());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                image_view_is_showing_an_image = true;
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                image_view_is_showing_an_image = false;
                image.setImageResource(R.drawable.ic_add_a_photo);
                showToast("Image Loading Cancelled");
            }
        });
    }

    private void ConfigureClickListeners() {

        // A published post hides the first broadcast block. SavePost likewise adds broadcast keys
        // only for unpublished posts.
        published.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (published.isChecked())
                    broadcast_settings1.setVisibility(View.GONE);
                else
                    broadcast_settings1.setVisibility(View.VISIBLE);
            }
        });

        // With default broadcast settings checked, the detailed push options are hidden and
        // SavePost skips them.
        default_broadcast_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (default_broadcast_settings.isChecked())
                    broadcast_settings2.setVisibility(View.GONE);
                else
                    broadcast_settings2.setVisibility(View.VISIBLE);
            }
        });

        image_link.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    ImageLinkIsChanged();
            }
        });

        image_link.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reloads on pastes or deletions but not on single typed characters. Typing one
                // letter gives count 1 and before 0, so there is no reload; pasting a 20-character
                // URL gives count 20, which reloads; a backspace gives before 1, which reloads.
                if (count > 2 || before != 0) {
                    ImageLinkIsChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        enable_image_url.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning URL mode on fills the field with the loaded post's URL, for admins only,
                // then loads it and reveals the URL layout. Turning it off only hides the layout.
                if (isChecked) {

                    if (!is_admin)
                        product_url_on_create_ = null; // only admins keep the existing url
                    image_link.setText(product_url_on_create_);
                    ImageLinkIsChanged();
                    findViewById(R.id.layout_image_url).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_image_url).requestFocus();
                } else {
                    findViewById(R.id.layout_image_url).setVisibility(View.GONE);
                }
            }
        });
        // Starts with URL mode off, so a loaded post's image is reused through
        // product_url_on_create_ instead of through the URL field.
        enable_image_url.setChecked(false); // Useful when a post is Edited or Created
        boolean createaNewPost = (the_post_objid_ == null || the_post_objid_.isEmpty());
        // Cost of a sell post, from remote config with a default of 10 coins.
        final int coins_for_sell_post = config.getInt("COINS_FOR_SELL_POST", 10);
        sell_this_product.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Charges only on the first check. If the user lacks the coins, the box is
                // unchecked again, which calls this listener with false and hides the sale
                // details. Unchecking later does not refund.
                if (!coins_charged && isChecked) {
                    if (HasRequiredCounsShowNotEnoughCoinsDialog(coins_for_sell_post, false)) {
                        IncrCoins(-1 * coins_for_sell_post);
                        coins_charged = true;
                        sell_this_product.setText("Make this post a Salable Item. (Coins deducted)");
                    } else {
                        sell_this_product.setChecked(false);
                        return;
                    }
                }
                if (isChecked)
                    findViewById(R.id.sell_product_details).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.sell_product_details).setVisibility(View.GONE);
            }
        });
        if (createaNewPost) {
            submit_button.setText("Post/Save");
            int dynamic_coins_for_calc = coins_for_sell_post;
            // The label shows the price scaled by the user's CM number. The compound *= truncates
            // back to int, so 10 coins with CM 1.25 shows 12, and with CM 1.5 shows 15. The amount
            // actually deducted stays coins_for_sell_post.
            if (ParseUser.getCurrentUser().has("CM"))
                dynamic_coins_for_calc *= ParseUser.getCurrentUser().getNumber("CM").floatValue();
            sell_this_product.setText("Make this post a Salable Item for " + dynamic_coins_for_calc + " coins.");
            // Setting auto_sell to true calls the sell listener above, which charges immediately
            // on a new post.
            sell_this_product.setChecked(ParseUser.getCurrentUser().getBoolean("auto_sell"));
        } else {
            submit_button.setText("Update");
            toolbar.setTitle("My Post - Edit   ");
            sell_this_product.setText("Make this post a Salable Item.");
            // When editing, the details visibility follows the box's current state;
            // FetchPostAndFillActivity checks it later if the post is for sale.
            if (sell_this_product.isChecked())
                findViewById(R.id.sell_product_details).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.sell_product_details).setVisibility(View.GONE);
        }


        enable_custom_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.add_custom_button_layout).setVisibility(View.VISIBLE);

                } else {
                    findViewById(R.id.add_custom_button_layout).setVisibility(View.GONE);
                }
            }
        });
        if (enable_custom_button.isChecked())
            findViewById(R.id.add_custom_button_layout).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.add_custom_button_layout).setVisibility(View.GONE);


        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SavePost();
            }
        });

        submit_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SavePost();
            }
        });

        View.OnClickListener clickListener = (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enable_image_url.setChecked(false);
                try {
                    Intent gallery_intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(gallery_intent, INTENT_LOAD_IMAGE);
                } catch (Exception e) {
                    try {
                        Intent gallery_intent = new Intent(Intent.ACTION_GET_CONTENT);
                        gallery_intent.setType("image/*");
                        startActivityForResult(gallery_intent, INTENT_LOAD_IMAGE);
                    } catch (Exception e2) {
                        Log.e("EXPP", e2.getMessage() + "<--");
                    }
                }
            }
        });
        image.setOnClickListener(clickListener);
        // The add-media button opens the camera instead and keeps the output URI for
        // onActivityResult.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enable_image_url.setChecked(false);
                cameraPhotoURI = dispatchTakePictureIntent();
            }
        };
        add_media_button.setOnClickListener(clickListener);
    }

    /**
     * Builds the string map for the post and chooses the image source in a fixed order: the URL
     * field when URL mode is on, then a picked local file, then the loaded post's URL, and
     * otherwise no image.
     */
    private void SavePost() {
        // Clearing focus fires the URL field's focus listener when that field was focused, so
        // ImageLinkIsChanged runs before the fields are read.
        image_link.clearFocus();
        String description = description_et.getText().toString();
        String product_button_action_url = product_link.getText().toString();
        String product_price = product_text2.getText().toString();
        String product_attribute2 = product_text3.getText().toString();
        String product_attribute3 = product_text4.getText().toString();
        String creator_object_id_ = creator_object_id.getText().toString();


        // Only admins may leave the description empty; theirs becomes a placeholder text.
        if (description == null || description.isEmpty()) {
            if (!is_admin) {
                tryShowError("Please provide fields which are marked as required.");
                return;
            } else
                description = "Surprise...";
        }

        try {

            HashMap<String, String> map = new HashMap<String, String>();

            if (!published.isChecked()) {
                map.put("Published", "false");
                // Only one channel_hint is kept because later puts overwrite earlier ones. With
                // all three boxes checked, SKIP_BROADCAST wins; with all and followers checked,
                // MY_FOLLOWERS wins.
                if (broadcast_all.isChecked()) {
                    map.put("channel_hint", "ALL");
                }
                if (broadcast_followers.isChecked()) {
                    map.put("channel_hint", "MY_FOLLOWERS");
                }
                if (broadcast_skip.isChecked()) {
                    map.put("channel_hint", "SKIP_BROADCAST");
                }

                if (default_broadcast_settings.isChecked()) {
                    map.put("default_broadcast_scheam", "true");
                }else {
                    map.put("default_broadcast_scheam", "false");
                    map.put("set_only_alert_once", "true");
                    map.put("ad_on_msg_read", "false");
                    map.put("notify_all", force_notify_all.isChecked() ? "true" : "false");
                    map.put("mute_sound", mute_sound.isChecked() ? "true" : "false");
                    map.put("mute_vibration", "false");
                    map.put("force_short_vibration", "false");
                    map.put("set_full_screen_intent", force_open_app.isChecked() ? "true" : "false");
                    map.put("ad_on_push", force_ad.isChecked() ? "true" : "false");
                    map.put("force_long_sound", force_long_sound_and_vibration.isChecked() ? "true" : "false");
                    map.put("force_long_vibration", force_long_sound_and_vibration.isChecked() ? "true" : "false");
                    // The delay is passed on as typed text and only when non-empty; nothing here
                    // checks that it is a number.
                    if(max_push_delay_in_min.getText()!=null && !max_push_delay_in_min.getText().toString().isEmpty())
                        map.put("max_push_delay_in_min", max_push_delay_in_min.getText().toString());
                }


            }
            if (sell_this_product.isChecked()) {
                map.put("for_sale", "true");
            } else {
                // Empty fields are put as null values instead of being left out, so every key is
                // present in the map.
                map.put("for_sale", null);
            }
            if (description != null && !description.isEmpty()) {
                map.put("Message", description);
            } else {
                map.put("Message", null);
            }
            if (product_button_action_url != null && !product_button_action_url.isEmpty()) {
                map.put("Action_URL", product_button_action_url);
            } else {
                map.put("Action_URL", null);
            }
            if (product_price != null && !product_price.isEmpty()) {
                map.put("Price", product_price);
            } else {
                map.put("Price", null);
            }
            if (product_attribute2 != null && !product_attribute2.isEmpty()) {
                map.put("Size", product_attribute2);
            } else {
                map.put("Size", null);
            }
            if (product_attribute3 != null && !product_attribute3.isEmpty()) {
                map.put("Color", product_attribute3);
            } else {
                map.put("Color", null);
            }

            if (the_post_obj_ != null)
                map.put("PostObjectId", the_post_obj_.getObjectId());
            else
                map.put("PostObjectId", null);


            String post_type = product_type.getText().toString();
            // The action type matters only when an action URL exists; it defaults to "See". Any
            // type containing "video", in any case, also sets TAG_Video.
            if (product_button_action_url != null && !product_button_action_url.isEmpty()) {
                if (post_type == null || post_type.isEmpty())
                    post_type = "See";
                map.put("Action", post_type);
                if (post_type.toLowerCase().contains("video"))
                    map.put("TAG_Video", "true");
                else
                    map.put("TAG_Video", null);
            } else
                map.put("TAG_Video", null);




            // Only an admin can set a creator id, and only when one is entered.
            if(is_admin && creator_object_id_!=null && !creator_object_id_.isEmpty()){
                map.put("CreatorId", creator_object_id_);
            }




            if (enable_image_url.isChecked()) {
                String resourceurl = image_link.getText().toString();
                if (resourceurl != null && !resourceurl.isEmpty()) {
                    PostWithImageUrl(resourceurl, map);
                    return;
                } else {
                    showToast("Saving without image");
                    PostWithImageUrl(null, map);
                    return;
                }
            } else if (gallery_resources_local_file_ != null && gallery_resources_local_file_.exists()) {
                // A local file is uploaded only while the ImageView shows it. A file that failed
                // to display is rejected instead of being posted.
                if (image_view_is_showing_an_image) {
                    // upload the local file, then post with its url
                    UploadeProductImageAndPost(map);
                } else {
                    tryShowError("Invalid Image");
                }
                return;
            } else if (product_url_on_create_ != null) {
                PostWithImageUrl(product_url_on_create_, map);
                return;
            } else {
                showToast("Saving without image");
                PostWithImageUrl(null, map);
                return;
            }
        } catch (Exception e) {
            tryShowDebug(e.getMessage());
            e.printStackTrace();
            return;
        }
    }

    /**
     * Creates an empty, uniquely named JPEG in the app's external Pictures folder. createTempFile
     * adds random digits after the timestamped prefix, giving names like
     * JPEG_<yyyyMMdd_HHmmss>_<digits>.jpg.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Starts the camera only if some app handles ACTION_IMAGE_CAPTURE and the temp file could be
     * created. It returns the EXTRA_OUTPUT URI from getShareableUri, or null when the camera was
     * not started.
     */
    private Uri dispatchTakePictureIntent() {
        Exception errReason = null;
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    tryShowError("Unable to create a file for the photo.");
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    Uri photoURI = getShareableUri();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                    return photoURI;
                }
            }
            return null;
        } catch (Exception e) {
            errReason = e;
        }
        // Reached only when an exception was caught, so errReason is set here.
        tryShowDebug(errReason.getMessage());
        return null;
    }

    // Shows a progress dialog and submits the post with the given image url
    private void PostWithImageUrl(String resourceurl, HashMap<String, String> map) {
        // A URL is accepted only after its image has finished loading. A null or empty URL skips
        // this check and marks the resource as "removed".
        if (resourceurl != null && !resourceurl.isEmpty() && !image_view_is_showing_an_image) {
            tryShowError("You have not selected a valid image.");
            return;
        }
        map.put("ResourceType", (resourceurl != null && !resourceurl.isEmpty()) ? "image" : "removed");
        map.put("ResourceURL", resourceurl);

        ProgressDialog progress = new ProgressDialog(this);
        try {
            progress.setMessage("Please wait....");
            progress.setCancelable(true);
            progress.show();
        } catch (Exception e) {
        }
        // The cancelable progress dialog is handed to PostUtils, which receives the map for
        // posting.
        PostUtils.PostWithReviewAndUpdateDialogBox(1, this, map, true, progress, "");
    }

    private void UploadeProductImageAndPost(final HashMap<String, String> map) {
        // The size is whole megabytes by integer division: 10.9 MB gives 10 and is allowed, while
        // 11 MB gives 11 and is rejected.
        final long fileSize = gallery_resources_local_file_.length() / (1024 * 1024);
        if (fileSize > 10) {
            try {
                HideBusy();
            } catch (Exception e) {
            }

            tryShowError("Kindly choose file with size less than 10MB");
            return;
        }
        // Spaces in the app name become underscores; the name is the folder part of the Resource
        // key.
        final String app_name_in_file = GetAppName().replace(" ", "_");
        OnUploadFile onUploadFile = new OnUploadFile() {
            @Override
            public void Done(String e, String dropbox_url) {
                if (e == null) {
                    map.put("ResourceType", "image");
                    String fname = dropbox_url.substring(dropbox_url.lastIndexOf('/') + 1, dropbox_url.length());

                    if (fname.endsWith("?raw=1"))
                        fname = fname.substring(0, fname.length() - 6);

                    map.put("Resource", app_name_in_file + "/" + fname);

                    if (dropbox_url != null && !dropbox_url.isEmpty()) {
                        PostWithImageUrl(dropbox_url, map);
                    } else {
                        HideBusy();
                        tryShowError("Error: Post cancelled\n" + "Media upload error" + "\nTry after some time");
                    }
                } else {
                    HideBusy();

                    Log.e("Post", "Post cancelled\n" + e + "\n" + "Try after some time");
                    // Error texts that mention dropbox are shown to the user as a plain network
                    // error.
                    if (e.contains("dropbox"))
                        e = "Network error";
                    tryShowError("Unable to publish your post!\n" + e + "\nKindly try after some time.");
                }
            }
        };
        // Clears the last uploaded file in the base class before the new upload starts.
        latest_post_parse_file = null;
        boolean enable_parse_file = false;
        try {
            // The upload only happens when ENABLE_PARSE_FILE is true (default true). Otherwise
            // nothing is posted and the user is told so.
            enable_parse_file = AbstractLevel1Activity.config.getBoolean("ENABLE_PARSE_FILE", true);
        } catch (Exception e) {

        }
        if (enable_parse_file)
            UploadParseFile(gallery_resources_local_file_.getAbsolutePath(), onUploadFile);
        else
            tryShowError("Error: Post cancelled\n" + "Media upload error" + "\nTry after some time");

    }

    /**
     * Loads the post by objectId from Posts_v1 and copies its fields into the form. Query errors
     * are only logged, which leaves the form empty.
     */
    private void FetchPostAndFillActivity(String the_post_objid) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Posts_v1");
        query.whereEqualTo("objectId", the_post_objid);

        SetQueryCachePolocy(query);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> postList, ParseException e) {
                if (e != null) {
                    Log.e("Exception", "EXP" + e.getMessage());
                    return;
                } else {
                    for (ParseObject post : postList) {

                        // coins_charged is set before checking the box, so the sell listener does
                        // not charge again for a post already for sale.
                        if (post.getBoolean("for_sale")) {
                            coins_charged = true;
                            sell_this_product.setChecked(true);
                        }
                        enable_custom_button.setChecked(post.has("Action_URL"));
                        if (post.get("Message") != null)
                            description_et.setText(post.get("Message").toString());
                        if (post.get("Price") != null)
                            product_text2.setText(post.get("Price").toString());
                        if (post.get("Size") != null)
                            product_text3.setText(post.get("Size").toString());
                        if (post.get("Color") != null)
                            product_text4.setText(post.get("Color").toString());
                        if (post.get("Action_URL") != null)
                            product_link.setText(post.get("Action_URL").toString());


                        // The published state also sets the broadcast block's visibility, matching
                        // the published checkbox listener.
                        if (post.get("Published") != null && post.getBoolean("Published") == true) {
                            published.setChecked(true);
                            broadcast_settings1.setVisibility(View.GONE);
                        } else {
                            published.setChecked(false);
                            broadcast_settings1.setVisibility(View.VISIBLE);
                        }

                        try {
                            if (post.get("Creator") != null) {
                                ParseUser creatoruser = (ParseUser) (post.getParseObject("Creator"));
                                creator_object_id.setText(creatoruser.getObjectId());
                            }
                        } catch (Exception e1) {
                        }

                        // The stored image URL becomes the fallback image for SavePost and is
                        // shown in the ImageView.
                        product_url_on_create_ = post.getString("ResourceURL");
                        if (product_url_on_create_ != null && !product_url_on_create_.isEmpty())
                            DownloadAndSetImage(product_url_on_create_);

                        if (post.get("Action_URL") != null && !post.getString("Action_URL").isEmpty()) {
                            try {

                                product_type.setText(post.getString("Action").toString());
                            } catch (Exception e1) {
                            }
                        }
                        // With several results the last one wins. SavePost uses this object's id
                        // as PostObjectId.
                        the_post_obj_ = post;
                    }
                }
            }
        });
    }

    ////////////////////////////////////////////////////////////////
    //
    // Functions related to fetching image file path from device.
    //
    ////////////////////////////////////////////////////////////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
                gallery_resources_type_ = "image";
                gallery_resources_local_file_ = getShareableFile();
                SetImageFromUri(cameraPhotoURI);

            } else {
                if (requestCode == INTENT_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = data.getData();
                    LoadAndSetImageFromUri(selectedImage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks a picked or shared URI against filter words, logs its parent path to analytics, then
     * turns it into a local image file. The filter words are this app's package name plus the
     * URIFilterWords config list.
     */
    private void LoadAndSetImageFromUri(Uri selectedImage) {
        try {
            String temp_uri = selectedImage.toString();
            if (temp_uri != null && !temp_uri.isEmpty()) {
                Log.d("SHARE_URI", "" + selectedImage.toString());

                List<String> filter_words = new ArrayList<String>();
                filter_words.add(getApplicationContext().getPackageName());

                if (AbstractLevel1Activity.config != null) {
                    try {
                        List<String> pkg_names = AbstractLevel1Activity.config.getList("URIFilterWords");
                        filter_words.addAll(pkg_names);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                for (String filter_word : filter_words) {
                    // Each word is used as a regular expression against the whole URI. On a match
                    // non-admins stop here after an error, while admins get a toast and continue.
                    if (temp_uri.matches(".*?" + filter_word + ".*")) {
                        Log.w("SHARE_URI", "Filtered");
                        tryShowError("Something is not good!");
                        if (is_user_admin_) {
                            showToast("Share form this app is only allowed for Admin");
                        } else
                            return;
                    }

                }
                temp_uri = temp_uri.substring(0, temp_uri.lastIndexOf("/"));
                tryShowDebug(temp_uri);
                if (temp_uri != null) {
                    Bundle bun = new Bundle();
                    bun.putString("ImageURI", temp_uri);
                    mFirebaseAnalytics.logEvent("my_Post", bun);
                }
            }
        } catch (Exception e) {

        }
        try {
            // The converter resolves the URI into a local file and its MIME type. Only image types
            // with an existing file are accepted.
            PostUtils.UriToLocalFilePathConvertor convertor = new PostUtils.UriToLocalFilePathConvertor(SellProductActivity.this, selectedImage, 10).invoke();

            String type = convertor.getType();
            File shared_file = convertor.getShared_file();

            if (type == null || !type.contains("image")) {
                tryShowError("Only images are allowed! Kindly select an image. You selected " + type);
                Log.e("PostUserMsgWithFloatingDialog", "unknown media type");
                return;
            } else {
                if (shared_file != null && shared_file.exists()) {
                    gallery_resources_type_ = type;
                    gallery_resources_local_file_ = shared_file;
                    SetImageFromUri(Uri.fromFile(gallery_resources_local_file_));
                } else
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a local image and marks it as valid for saving. It clears product_url_on_create_ so
     * SavePost uses the new file instead of the loaded post's URL.
     */
    private void SetImageFromUri(Uri imageUri) {
        if (imageUri == null)
            return;
        // act as busy
        image.setVisibility(View.GONE);
        try {
            product_url_on_create_ = null;
            image.setImageDrawable(null);
            image.setImageResource(R.drawable.ic_add_a_photo);
            image.setImageURI(imageUri);
            image.refreshDrawableState();
            image_link.clearFocus();
            description_et.requestFocus();
            image_view_is_showing_an_image = true;
            image.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
