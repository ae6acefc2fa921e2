/*
 * Turns a gallery's category entries into bot users and image posts on a Parse backend.
 * migratePosts starts createBots, which walks the category array one index at a time. Each
 * qualifying category gets a bot account that is logged in or signed up and given a display
 * picture, and only after that save finishes does the walk move on, so bots are handled strictly
 * in order. Past the last index the default user is logged back in and every category is revisited
 * by nowMakeImagesAsPosts, which looks up its bot and offers a dialog to delete or create that
 * bot's posts. The activity and the two static views are shared by all these background callbacks.
 */
package com.generic.library.Helper;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BuyableUtil {

    /**
     * Owning screen; it supplies the query cache policy, dialogs, toasts and debug notes to every
     * background callback here.
     */
    AbstractLevel1Activity activity = null;
    /**
     * Static, so every instance shares the button and spinner of the most recently constructed
     * one; createBots shows the button and hides the spinner once the default user is back.
     */
    static BootstrapButton migration_button = null;
    static ProgressBar migration_button_wait = null;

    public BuyableUtil(AbstractLevel1Activity activity, BootstrapButton btnMigrate, ProgressBar btnMigrateWait) {
        this.activity = activity;
        this.migration_button = btnMigrate;
        this.migration_button_wait = btnMigrateWait;
    }

    /**
     * Reads the category paths under Constants.Extra.IMAGES and the gallery name under
     * Constants.Extra.GALLERY. A missing or empty array starts nothing, so the button and spinner
     * keep whatever state they had.
     */
    public void migratePosts(Bundle settings) {
        final String[] all_categories = settings.getStringArray(Constants.Extra.IMAGES);
        final String thisGalleryName = settings.getString(Constants.Extra.GALLERY);

        if (all_categories != null && all_categories.length > 0) {
            //For bots in all categories
            createBots(all_categories, 0, thisGalleryName);
        }
    }

    /**
     * Normally returns the parent directory's name, but when that parent is the gallery itself the
     * entry's own name is used; the comparison ignores case. Example with gallery "Photos":
     * "/Photos/Cats/a.jpg" gives "Cats", and "/Photos/Cats" also gives "Cats".
     */
    private String getCategoryName(String cat, String galleryName) {
        final File image = new File(cat);
        final File parent_dir = new File(image.getParent());
        String directory_name = parent_dir.getName();
        if (directory_name.toLowerCase().equals(galleryName.toLowerCase())) {
            return image.getName();
        }
        return directory_name;
    }

    /**
     * Returns true when the entry's parent directory name differs from categoryName, ignoring
     * case; any exception, such as a path with no parent, gives false. Traced with gallery
     * "Photos": "/Photos/Cats" has category "Cats" but parent "Photos", so it counts as a
     * sub-gallery and createBots skips it, while "/Photos/Cats/a.jpg" has parent "Cats" and is
     * kept.
     */
    private Boolean isSubGallery(String cat, String categoryName) {
        try {
            final File image = new File(cat);
            final File parent_dir = new File(image.getParent());
            String directory_name = parent_dir.getName();

            if (directory_name.toLowerCase().equals(categoryName.toLowerCase())) {
                return false;
            }
            return true;
        } catch (Exception exp) {
            return false;
        }
    }

    /**
     * Drops a leading run of digits followed by one space, then upper-cases the first character
     * and each character right after a space, '/', '-', '(' or '['. Example: "01 red cars-new"
     * becomes "Red Cars-New".
     */
    private String FirstLetterToUpperCase(String s) {
        s = s.replaceAll("^[0-9]* ", "");
        try {
            char[] charArray = s.toCharArray();
            StringBuilder sb = new StringBuilder(charArray.length);
            // Starts at 0 so the very first character is capitalised too.
            int startOfWord = 0;
            for (int i = 0; i < charArray.length; i++) {
                char c = charArray[i];
                if (c == ' ' || c == '/' || c == '-' || c == '(' || c == '[') {
                    // Points one past the delimiter, so the delimiter itself does not match
                    // startOfWord and is copied unchanged.
                    startOfWord = i + 1;
                }
                if (startOfWord == i) {
                    sb.append(Character.toUpperCase(c));
                } else {
                    sb.append(c);
                }
            }

            s = sb.toString();
        } catch (Exception exp) {
        }
        return s;
    }

    /**
     * Looks up the image list for the entry's parent directory in the activity's file tree, keyed
     * by the lower-cased parent path. Returns null when the parent is the gallery itself, when the
     * tree is not loaded, or when the list is missing or empty. Callers pass that null to
     * Arrays.asList, which throws, and their catch leaves an empty list.
     */
    private String[] GetGalleryImages(String cat, String thisGalleryName) {
        final File image = new File(cat);
        final File parent_dir = new File(image.getParent());
        List<String> imgs = null;
        if (!parent_dir.getName().toLowerCase().equals(thisGalleryName.toLowerCase())) {
            String key = image.getParent();
            if (AbstractLevel1Activity.fileTreeMap == null) {
                return null;
            }
            imgs = AbstractLevel1Activity.fileTreeMap.get(key.toLowerCase());
        }
        String[] arrGal = null;
        if(imgs != null && imgs.size() > 0){
            arrGal = new String[imgs.size()];
            arrGal = imgs.toArray(arrGal);
        }
        return arrGal;
    }

    /**
     * Finds up to 1000 Posts_v1 rows whose Resource is one of the category images, or any rows
     * when the image list is empty. It then asks through a dialog whether to delete them all or to
     * create posts. Create makes a new post for each image path that starts with "/" and has no
     * row yet, and re-saves every found row under this user.
     */
    private void makeCategoryImagesAsPost(final String gallery_name, final List<String> images, final ParseUser user) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Posts_v1");
        // Drops any cached result before the activity's cache policy is applied, so the rows
        // reflect the server.
        query.clearCachedResult();
        query.setLimit(1000);
        if(images != null && images.size() > 0) {
            query.whereContainedIn("Resource", images);
        }
        activity.SetQueryCachePolocy(query);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(final List<ParseObject> postList, ParseException ex) {
                if (ex != null) {
                    //Something went wrong.
                    Log.e("BOTT", "EXP" +ex.getMessage());
                } else {
                    try {
                        // Cancel is wired as Delete and confirm as Create, so both choices act on
                        // the rows found above.
                        activity.showError(gallery_name, "Delete/Create all posts? ")
                                .setCancelText("Delete")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        try {
                                            sDialog.cancel();
                                            // Every matched post is deleted in the background; a
                                            // failure is shown instead of the success note.
                                            ParseObject.deleteAllInBackground(postList, new DeleteCallback() {
                                                @Override
                                                public void done(ParseException e1) {
                                                    if (e1 != null) {
                                                        activity.showToast(e1.getMessage() + ". Error Code: " + e1.getCode());
                                                    } else {
                                                        activity.tryShowDebug("Deleted all posts");
                                                    }
                                                }
                                            });
                                        } catch (Exception exp) {
                                        }
                                    }
                                })
                                .setConfirmText("Create")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        try {
                                            sDialog.cancel();
                                        } catch (Exception exp) {
                                        }

                                        // Resources that already have a row; checked so that no
                                        // second post is made for the same image.
                                        final List<String> allResources = new ArrayList<>();
                                        if (postList != null && postList.size() > 0) {
                                            for (ParseObject post : postList) {
                                                allResources.add((String) post.get("Resource"));
                                            }
                                        }

                                        Log.e("BOTT", "Going to skip " + allResources.size() + " posts since they are already available. "+ user.getString("FBName"));

                                        // Ends as the number of images without a row, including
                                        // those later skipped for not starting with "/"; it is
                                        // only used in the log.
                                        int createdPostCount = 0;
                                        //For fresh posts
                                        for (String dropbox_img : images) {
                                            createdPostCount++;
                                            final boolean isPostAvailable = allResources.contains(dropbox_img)? true: false;
                                            if (!isPostAvailable) {
                                                // Only paths starting with "/" are turned into a
                                                // public link and posted.
                                                if (dropbox_img.startsWith("/")) {
                                                    String public_image = DropboxToAzureLink(dropbox_img);
                                                    ParseObject new_post = new ParseObject("Posts_v1");
                                                    createPost(0, new_post, dropbox_img, public_image, user);
                                                }
                                            }
                                            else if(isPostAvailable) {
                                                createdPostCount--;
                                                Log.e("BOTT","POST WAS ALREADY AVAILABLE==");
                                            }
                                        }
                                        //For existing posts
                                        for (ParseObject post : postList) {
                                            String dropbox_img = (String)post.get("Resource");
                                            String public_image = DropboxToAzureLink(dropbox_img);
                                            createPost(0, post, dropbox_img, public_image, user);
                                        }
                                        Log.e("BOTT", "Going to create "+ createdPostCount+ "/"+images.size()+ " posts in "+user.getString("FBName"));
                                    }
                                })
                                .show();
                    } catch (Exception exp) {
                    }
                }
            }
        });


    }

    /**
     * Fills the post's fields for the given user and saves it in the background. A failed save
     * shows a toast and calls this again with count + 1, so starting from 0 a post gets at most
     * 1001 save attempts. ShareCount is read from the object, staying 0 when it cannot be read,
     * and stored one higher. The final log runs as soon as the save is queued, before its outcome
     * is known.
     */
    public void createPost(final int count, final ParseObject new_post, final String dropbox_img, final String public_img, final ParseUser user) {
        if (count > 1000) {
            return;
        }
        int  old_count = 0;
        try{
            old_count = ParseUtils.GetInt(new_post,"ShareCount");
        }catch (Exception exp){
            //Post may be new
        }

        new_post.put("Creator", user);
        new_post.put("CreatorId", user.getObjectId());
        new_post.put("Resource", dropbox_img);
        new_post.put("ResourceURL", public_img);
        new_post.put("Visible", true);
        new_post.put("Published", true);
        new_post.put("Message", "Surprise...");
        new_post.put("ResourceType", "image");
        new_post.put("ShareCount",old_count + 1);
        new_post.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    //Failed to save. Post again.
                    activity.showToast(e.getMessage() + ". Error Code: " + e.getCode());
                    createPost(count + 1, new_post, dropbox_img, public_img, user);
                }
            }
        });
        Log.e("BOTT", "Created: " + public_img +" for "+ user.getString("FBName"));
    }

    public void createOrGetBot(String loginId, String nameAndCat, List<String> category_images, String dp_url,  String[] all_categories, int index, String thisGalleryName) {
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("username", loginId);
        activity.SetQueryCachePolocy(query);

        query.getFirstInBackground(new GetCallback<ParseUser>() {
            public void done(ParseUser user, ParseException e) {
                InitParseUserAndInstallation init = new InitParseUserAndInstallation(activity);
                init.LogOut(true);
                init.SetCheckAndFixInstallation(false);
                init.SetUserInfoProvider(new InitParseUserAndInstallation.UserInfoProvider() {

                    @Override
                    public String GetUsername() {
                        return loginId;
                    }

                    @Override
                    public String GetEmailId() {
                        return loginId + "@gmail.com";
                    }

                    @Override
                    public String GetUserType() {
                        return "BOT_SELLER";
                    }
                });
                init.SetOnIntiParseUserAndInstallation(new InitParseUserAndInstallation.OnIntiParseUserAndInstallation() {
                    @Override
                    public void onSuccessfulUserLogin(ParseObject user) {
                        // Uses the now current user, which is the bot, rather than the object
                        // passed to the callback.
                        SetBotDP(nameAndCat, dp_url, ParseUser.getCurrentUser(), all_categories, index, thisGalleryName);
                    }

                    @Override
                    public void onFailedUserLogin() {
                        Log.e("BOTT", "LOGIN FAILED");
                    }
                });
                // IntiParseUser would restore the default user; the bot is logged in (or signed
                // up) from the user info given above.
                init._LoginOrSignupUser();

            }
        });
    }

    /**
     * Gives the user the category name as FBName only when it has none, sets DP_URL, and saves.
     * Whether the save succeeds or fails, createBots is then called with count + 1, which is what
     * advances to the next category; a failure also shows an error dialog.
     */
    private void SetBotDP(final String name, String dp_url, final ParseUser user, final String[] all_categories, final int count, final String thisGalleryName) {
        String fbName = "";
        try{
            fbName = user.getString("FBName");
        }catch (Exception exp){
        }
        if(fbName == null || fbName.isEmpty()) {
            user.put("FBName", name);
        }
        user.put("DP_URL", dp_url);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException ex) {
                if (ex != null) {
                    try {
                        activity.showError("Unable to set DP", "Reason=" + ex.getMessage())
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        try {
                                            sDialog.cancel();
                                        } catch (Exception exp) {
                                        }
                                    }
                                }).show();
                    }catch (Exception exp){}
                } else {
                    Log.e("BOTT", "DONE WITH DP SETTING");
                }
                createBots(all_categories, count + 1, thisGalleryName);
            }
        });
    }

    /**
     * Concatenates the configured AZURE_URL, the path and the AZURE_SAS string. Example:
     * "/Photos/Cats/a.jpg" becomes the AZURE_URL value, then "/Photos/Cats/a.jpg", then the
     * AZURE_SAS value.
     */
    public static String DropboxToAzureLink(String dropbox_img) {
        String azureURL = AbstractLevel1Activity.config.getString("AZURE_URL", "https://files.example/dropbox");

        String azureSAS = AbstractLevel1Activity.config.getString("AZURE_SAS", "?sv=2015-04-05&ss=f&srt=sco&sp=r&se=4000-01-01T01:16:29Z&st=2000-01-01T17:16:29Z&spr=https,http&sig=YOUR_SAS_SIGNATURE");
        return azureURL + dropbox_img + azureSAS;
    }

    /**
     * Every space becomes an underscore before lower-casing. Example: "Red Cars Expert" becomes
     * "bot.red_cars_expert".
     */
    private String getBotUserNameFromGalleryName(String galleryName) {
        String username = "bot." +
                galleryName.replaceAll(" ", "_").toLowerCase();
        return username;
    }

    /**
     * Second pass, run after the default user is back. It derives the same category name, image
     * list and bot username as createBots and hands them to checkBotAndCreateCategoryImagesAsPost.
     * It applies no sub-gallery or leading "/" check, and returns early for an empty image list or
     * a bullet-prefixed name.
     */
    private void nowMakeImagesAsPosts(String[] all_categories, int index, String thisGalleryName) {
        
        String cat_cur = all_categories[index];
        String categoryName = getCategoryName(cat_cur, thisGalleryName);        
        List<String> category_images = new ArrayList<>();
        try {
            String[] allImages = GetGalleryImages(cat_cur, thisGalleryName);
            category_images = Arrays.asList(allImages);
        } catch (Exception exp1) {
        }

        // An empty list here also covers a null result from GetGalleryImages.
        if (category_images.size() > 0) {
            // Skip categories whose name starts with a bullet
            if (categoryName.substring(0, 1).equals("\u2022")) {
                return;
            }

            String nameAndCat = FirstLetterToUpperCase(categoryName) + " Expert";
            String loginId = getBotUserNameFromGalleryName(nameAndCat);

            Log.d("BOTT", "Try creating " + category_images.size() + " posts for category '" + categoryName + "' By user id '" + loginId + "'");

            checkBotAndCreateCategoryImagesAsPost(loginId, categoryName, category_images);
        }
    }

    /**
     * Looks the bot up by username and, when it is found, hands it to makeCategoryImagesAsPost; a
     * lookup error is only logged.
     */
    private void checkBotAndCreateCategoryImagesAsPost(final String username, final String gallery_name, final List<String> category_images) {

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("username", username);
        activity.SetQueryCachePolocy(query);
        query.getFirstInBackground(new GetCallback<ParseUser>() {
            public void done(ParseUser user, ParseException e) {
                if (e != null) {
                    Log.e("BOTT", "Exception in finding user with username.... " + e.getMessage() + "  code: " + e.getCode());
                } else {
                    //Create posts for the found bot
                    makeCategoryImagesAsPost(gallery_name, category_images, user);
                }
            }
        });
    }

    /**
     * Handles one category per call and moves on by recursion. Skipped entries recurse directly,
     * while a handled bot advances only from SetBotDP's save callback. Past the end it logs out,
     * resets the user info provider and restores the default user, and only when that login
     * succeeds are posts made for every category and the migrate button shown again.
     */
    private void createBots(final String[] all_categories, final int index, String thisGalleryName) {
        if (all_categories.length <= index) {
            Log.e("BOTT", "DONE MAKING BOTS");
            InitParseUserAndInstallation init = new InitParseUserAndInstallation(activity);
            init.LogOut(true);
            init.ResetUserInfoProvider();
            init.SetOnIntiParseUserAndInstallation(new InitParseUserAndInstallation.OnIntiParseUserAndInstallation() {
                @Override
                public void onSuccessfulUserLogin(ParseObject user) {
                    Log.e("BOTT", "ORIGINAL USER LOGIN SUCCESSFULL");
                    Log.e("BOTT", "NOW GOING TO MAKE TOTAL POSTS "+ all_categories.length);
                    // Each call only starts background queries, so the loop finishes at once and
                    // the button is shown before any post exists.
                    for(int i=0; i < all_categories.length; i++) {
                        nowMakeImagesAsPosts(all_categories, i, thisGalleryName);
                        migration_button.setVisibility(View.VISIBLE);
                        migration_button_wait.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailedUserLogin() {
                    Log.e("BOTT","ORIGINAL USER LOGIN FAILED");
                }
            });
            // The listener is set first so that it is in place when this login reports back.
            init.IntiParseUser(true);

            return;
        }
        // Same name logic as the second pass, so a bot created here is found again by its username
        // later.
        String cat_cur = all_categories[index];
        String categoryName = getCategoryName(cat_cur, thisGalleryName);
        //Skip sub-galleries
        if (isSubGallery(cat_cur, categoryName)) {
            Log.e("BOTT", "========SKIP SubGallery=======" + categoryName);
            createBots(all_categories, index + 1, thisGalleryName);
            return;
        }
        List<String> category_images = new ArrayList<>();
        try {
            String[] allImages = GetGalleryImages(cat_cur, thisGalleryName);
            category_images = Arrays.asList(allImages);
        }catch (Exception exp){
            //something is wrong..
        }

        // Categories whose name starts with a bullet are skipped
        if (category_images.size() > 0 && !categoryName.substring(0, 1).equals("\u2022")) {
            String nameAndCat = FirstLetterToUpperCase(categoryName) + " Expert";
            String loginId = getBotUserNameFromGalleryName(nameAndCat);
            Log.e("BOTT", "GOING FOR THIS USER BOT==" + loginId);
            // Entries not starting with "/" start no login and are skipped to the next index.
            if (cat_cur.startsWith("/")) {
                String dp_url = DropboxToAzureLink(cat_cur);
                //cat_cur is also DP url candidate
                Log.d("BOTT", dp_url);
                createOrGetBot(loginId, nameAndCat, category_images, dp_url, all_categories, index, thisGalleryName);
            } else {
                createBots(all_categories, index + 1, thisGalleryName);
            }
        } else {
            createBots(all_categories, index + 1, thisGalleryName);
        }
    }

}
