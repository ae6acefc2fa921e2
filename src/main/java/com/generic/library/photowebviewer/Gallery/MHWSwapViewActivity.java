/*
 * Displays one gallery's image URLs, passed in through intent extras, as swipeable zoomable pages,
 * and keeps the current page across recreation. onCreate reads the URL array, gallery name and
 * start index, then builds the pager, toolbar and drawer. The wallpaper, share and save menu
 * actions all act on whichever page the pager shows at that moment. Each page loads its image
 * asynchronously behind a circular progress indicator, and each finished load may request a
 * full-screen ad. A counter of granted requests chooses which ad ID is used. A config-controlled
 * floating button looks up the current image's post in the Parse "Posts_v1" class and opens it.
 */
package com.generic.library.photowebviewer.Gallery;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.generic.library.Widget.HackyViewPager;
import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.R;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.util.Random;

import uk.co.senab.photoview.PhotoView;

public class MHWSwapViewActivity extends AbstractLevel1Activity {

    /**
     * Bundle key for the pager index: onSaveInstanceState writes it and onCreate reads it back, so
     * the view returns to the same page after recreation.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    String[] imageUrls;
    HackyViewPager pager;
    String thisGalleryName;
    /**
     * Counts ad requests that LoadFullScreenAdIfAllowed accepted. It starts at 1 so that
     * (swip_ad_count - 1) / frequency stays 0 until a full block of requests has been granted.
     */
    public int swip_ad_count = 1;
    /**
     * Static, so every instance in the process shares it: the usage tip appears at most three
     * times per process, not three times per screen.
     */
    private static int tap_to_fullscreen_msg = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If inflating the layout throws, a garbage collection is requested and inflation is tried
        // once more. A second failure propagates out of onCreate.
        try {
            setContentView(R.layout.activity_swap_view);
        } catch (Exception e) {
            System.gc();
            setContentView(R.layout.activity_swap_view);
        }

        SetProgressBar(true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        onSuccessfulUserLogin(null);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is no image list to page through, so the activity closes. The
        // return stops the setup below from dereferencing the missing bundle.
        if (bundle == null) {
            finish();
            return;
        }

        // The activity (for menu actions) and the adapter (for page views) hold the same array, so
        // a pager index selects the same URL in both.
        imageUrls = bundle.getStringArray("com.generic.library.photowebviewer.IMAGES");
        thisGalleryName = bundle.getString("com.generic.library.photowebviewer.GALLERY");

        if(thisGalleryName!=null && thisGalleryName.length()>0) {
            setTitle(FirstLetterToUpperCase(thisGalleryName));
        }

        try {
            //in case, change of ui broke this, it is ok, lets keep it visible
            findViewById(R.id.searchMultiSpinnerUnlimited).setVisibility(View.GONE);
        }
        catch(Exception e)
        {

        }


        // The start page comes from the launching intent and defaults to 0. A saved state
        // overrides it, so after rotation the user stays on the page they swiped to rather than
        // the one first tapped.
        int pagerPosition = bundle.getInt("com.generic.library.photowebviewer.IMAGE_POSITION", 0);

        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        pager = (HackyViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter(imageUrls));
        // The index is set only after the adapter is attached, because the pager needs an adapter
        // to resolve a position.
        pager.setCurrentItem(pagerPosition);
        pager.setVisibility(View.VISIBLE);

        ShowUsageTip();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(this,
                drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(toggle);

        // Aligns the drawer toggle icon with the drawer's current open or closed state after the
        // listener is attached.
        toggle.syncState();

        SetupNavigationDrawer((NavigationView) findViewById(R.id.navigation_view));

        // Hides the progress bar that was shown at the start of onCreate, once all setup steps
        // have run.
        SetProgressBar(false);

    }

    public void ShowUsageTip() {

        if (tap_to_fullscreen_msg < 3) {

            Random rand = new Random();
            // nextInt(2) yields 0 or 1, so each of the two tips has an even chance.
            int randomNum = rand.nextInt((1 - 0) + 1);

            if (randomNum == 0) {
                showToast("Tip: Tap on image for fullscreen");
            } else {
                showToast("Tip: Swipe to left for next...");
            }

            tap_to_fullscreen_msg++;

        }
    }

    /**
     * Makes the message, share, save and wallpaper items visible. A failed lookup, such as an item
     * missing from the inflated menu, is swallowed so the menu still opens. From API 11 the share
     * item is pinned to the action bar.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        try {
            menu.findItem(R.id.item_msg).setVisible(true);
            MenuItem item_share = menu.findItem(R.id.item_share_image);
            item_share.setVisible(true);
            MenuItem item_save_image = menu.findItem(R.id.item_save_image);
            item_save_image.setVisible(true);
            menu.findItem(R.id.item_background).setVisible(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                item_share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } catch (Exception e) {

        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu actions below always work on the page the pager currently shows, not on the page
        // that opened the activity.
        int currentImagePosition = getCurrentItem();
        String uri = imageUrls[currentImagePosition];


        if (item.getItemId() == R.id.item_background) {
            showToast(setWall() ? "Set as Wallpaper" : "Could not set wallpaper");
            return true;
        } else if (item.getItemId() == R.id.item_share_image
                || item.getItemId() == R.id.item_save_image) {


            // Share and save follow the same path. When is_user_admin_ is false the promo stamp is
            // always added, otherwise the user is asked.
            if (!is_user_admin_) {
                shareImageInBackground(true);
            } else {
                //ask user if he wishes to add stamp
                shareImageInBackgroundAskUserToStamp();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public int getCurrentItem() {
        return pager.getCurrentItem();
    }


    /**
     * Builds a MessageInfo for the current URL tagged as "image", fills the creator name from the
     * current Parse user, and hands it to ShareAnyInBackground. Any exception is swallowed so a
     * menu tap cannot crash the screen.
     */
    public void shareImageInBackground(boolean add_promo_stamp) {

        try {
            MessageInfo msgInfo = new MessageInfo();
            int currentImagePosition = getCurrentItem();
            msgInfo.SetURLString(imageUrls[currentImagePosition], "image");
            msgInfo.creator_name = com.generic.library.photowebviewer.Posts.ImagePagerAdapter.SetCreatorName(null, ParseUser.getCurrentUser());
            msgInfo.add_promo_stamp = add_promo_stamp;
            ShareAnyInBackground(msgInfo);
        } catch (Exception e) {

        }
    }

    /**
     * Yes shares with the stamp and No shares without it. Dismissing the dialog in any other way
     * shares nothing.
     */
    private void shareImageInBackgroundAskUserToStamp() {

        AlertDialog.Builder builder = new AlertDialog.Builder(MHWSwapViewActivity.this);
        builder.setTitle("Add Stamp?").setPositiveButton(
                "Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        shareImageInBackground(true);
                    }

                }).setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        shareImageInBackground(false);
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * loadImageSync blocks the calling thread until the bitmap is available, and this runs from
     * the menu handler. The result is true only once setBitmap has returned without throwing.
     */
    @TargetApi(5)
    public boolean setWall() {


        try {
            // Failures while loading the bitmap or setting the wallpaper are logged and return
            // false.
            WallpaperManager myWallpaperManager = WallpaperManager
                    .getInstance(getApplicationContext());

            int currentImagePosition = getCurrentItem();
            Bitmap bitmap = imageLoader.loadImageSync(imageUrls[currentImagePosition]);
            myWallpaperManager.setBitmap(bitmap);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;

    }

    /**
     * Returns only the last path segment, for example "a/b/c.jpg" gives "c.jpg".
     */
    private String GetClickedItemName(String ImagePath) {
        final File imgFile = new File(ImagePath);
        return imgFile.getName();
    }

    /**
     * Stores the index of the visible page so onCreate can restore it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_POSITION, getCurrentItem());
    }

    /**
     * Creates one page view per URL. Views are added to the container in instantiateItem and
     * removed in destroyItem. The view itself serves as the page key, which is why
     * isViewFromObject compares them with equals.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private String[] images;
        private LayoutInflater inflater;

        ImagePagerAdapter(String[] images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        /**
         * Reads the ad frequency from config and keeps the previous value if the read fails. The
         * frequency is a divisor, so it must be positive. With frequency 5: counts 1 to 5 give
         * block 0 and the plain "_MORE" ID, counts 6 to 10 give "_MORE1", and counts 11 to 15 give
         * "_MORE2". The counter advances only when the request is allowed.
         */
        private void SetCurrentPositionAndResource() {

            try {
                default_ad_frequency = config.getInt(GetAdFrequencyTellerName() + "_MORE", default_ad_frequency);
            } catch (Exception tex) {

            }
            int ad_count = (swip_ad_count - 1) / default_ad_frequency;

            if (ad_count > 0) {

                if (LoadFullScreenAdIfAllowed(FullscreenAdIDName() + "_MORE" + ad_count, GetAdFrequencyTellerName() + "_MORE")) {
                    swip_ad_count++;
                }
            } else {
                // The first block uses the plain "_MORE" ad ID.
                if (LoadFullScreenAdIfAllowed(FullscreenAdIDName() + "_MORE", GetAdFrequencyTellerName() + "_MORE")) {
                    swip_ad_count++;
                }
            }

        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {

            // FREE_MEMORY defaults to true, and then a garbage collection is requested before each
            // page is inflated.
            if (config.getBoolean("FREE_MEMORY", true)) {
                System.gc();
            }

            // Inflated without attaching so it can be inserted explicitly at the end of this
            // method.
            View imageLayout = inflater.inflate(R.layout.dyn_swap_icon, view, false);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            final CircleProgress spinner = (CircleProgress) imageLayout.findViewById(R.id.loading);

            BootstrapLabel btnSearch = (BootstrapLabel) imageLayout.findViewById(R.id.search_image_on_google);
            SetButtonClickBehaviourToSearchOnGoogle(btnSearch);
            // The button belongs to the activity, not to the page, so each page instantiation
            // reconfigures the same button. The latest listener wins, but it reads getCurrentItem
            // and falls back to its own captured position only if that call throws.
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            boolean showOldFab = false;
            try {
                showOldFab = config.getBoolean("ENABLE_OLD_SWIP_VIEW_FAB", true);
            } catch (Exception ef) {

            }
            if (!showOldFab) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setVisibility(View.VISIBLE);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int new_pos = position;
                        try {
                            new_pos = getCurrentItem();
                        } catch (Exception exl) {

                        }
                        ShowBusy("Searching..");
                        // Matches the first visible post of type "image" whose Resource equals the
                        // current URL, using the cache policy set by SetQueryCachePolocy.
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("Posts_v1");
                        query.whereEqualTo("Resource", images[new_pos]);
                        query.whereEqualTo("Visible", true);
                        query.whereEqualTo("ResourceType", "image");
                        SetQueryCachePolocy(query);

                        query.getFirstInBackground(new GetCallback<ParseObject>() {
                            public void done(ParseObject post, ParseException e) {
                                // There are three outcomes. An error shows a message and logs the
                                // code, no post shows the same message, and a found post is
                                // opened. The busy indicator is hidden in every branch.
                                if (e == null) {

                                    if (post == null) {

                                        tryShowError("Please try again later.");
                                        HideBusy();

                                    } else {
                                        HideBusy();
                                        String object_id = post.getObjectId();
                                        String creator_object_id = null;
                                        // A post may lack a creator, and then creator_object_id
                                        // stays null when the post is opened.
                                        try {
                                            ParseObject creator = post.getParseObject("Creator");
                                            creator_object_id = creator.getObjectId();
                                        } catch (Exception io) {

                                        }

                                        BringGivenNotificationOnTop(object_id, creator_object_id, true, -1);
                                    }
                                } else {

                                    tryShowError("Please try again later.");
                                    HideBusy();

                                    Log.e("BOTT", "Exception in finding user with username.... " + e.getMessage() + "  code: " + e.getCode());
                                }
                            }
                        });
                    }
                });
            }

            // Uses this page's captured position rather than getCurrentItem, so the tapped image
            // is always the one opened full screen.
            imageView.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {

                    Log.d("MHWSwapViewActivity", "StartFullscreenImageActivity: " + images[position]);
                    StartFullscreenImageActivity(images[position], null, null);

                }
            });


            // Loads asynchronously with the shared display options. The listener drives the
            // spinner, and the progress listener below feeds it percentages.
            imageLoader.displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setProgress(0);
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    String notice = message + " while loading " + imageUri;
                    // Whatever the failure type, the spinner is hidden so the page does not show
                    // endless progress.
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                    // The ad check runs only after a successful load, so failed pages never
                    // advance the ad counter.
                    SetCurrentPositionAndResource();
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Converts bytes to a percentage: for example, 512 of 2048 gives 25.
                    spinner.setProgress(Math.round(100.0f * current / total));
                }
            });

            // Inserted at index 0 of the pager container, then returned as this page's key object.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * No adapter state is kept. Page restoration relies only on STATE_POSITION in the
         * activity.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Shows "No Internet" when offline or below API 7 (ECLAIR_MR1). Otherwise it shows a
         * progress dialog and then dismisses it. The show and dismiss calls are wrapped separately
         * so a window error in either one does not stop the handler.
         */
        private void SetButtonClickBehaviourToSearchOnGoogle(BootstrapLabel btnSearch) {
            // Adding button click event listener
            btnSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (!isNetworkAvailable(MHWSwapViewActivity.this) || Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR_MR1) {
                            showToast("No Internet");
                        } else {

                            ProgressDialog pDialog = new ProgressDialog(MHWSwapViewActivity.this);
                            try {

                                pDialog.setMessage("Searching web for image");
                                pDialog.show();
                            } catch (Exception ex) {
                                //do nothing
                            }

                            int currentImagePosition = getCurrentItem();
                            if (imageUrls[currentImagePosition] != null) {
                                String imageUrl = imageUrls[currentImagePosition];
                            }
                            try {
                                pDialog.dismiss();
                            } catch (Exception ex) {
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }


    }


}
