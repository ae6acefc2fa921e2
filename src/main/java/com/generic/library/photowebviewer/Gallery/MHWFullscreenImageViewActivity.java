/*
 * Shows one image full screen with pinch-zoom, keeping the status bar hidden at creation, on
 * resume and on every tap. onCreate reads the image URL, a profile flag and an image resource from
 * the launching intent's extras. It wires a tap listener that cycles the scale type, then hands
 * the URL to the inherited image loader, whose callbacks drive a circular progress indicator and
 * report failures by toast. A search label starts a web search for the same URL, and it is hidden
 * when the screen was opened from a profile. imageUrl and imgResource are fields because that
 * click listener reads them after onCreate returns.
 */
package com.generic.library.photowebviewer.Gallery;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.AbstractLevel2Activity;
import com.generic.library.photowebviewer.R;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MHWFullscreenImageViewActivity extends AbstractLevel2Activity  {
    String imageUrl;
    String imgResource=null;
    String from_profile=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideStatusBar();
        setContentView(R.layout.activity_fullscreen_image_view);

        onSuccessfulUserLogin(null);
        final PhotoView imageView = (PhotoView) findViewById(R.id.image);
        final CircleProgress spinner = (CircleProgress) findViewById(R.id.loading);
        BootstrapLabel search_image_on_google = (BootstrapLabel) findViewById(R.id.search_image_on_google);
        Button fb_profile_button = (Button) findViewById(R.id.fb_profile_button);
        BootstrapLabel unlink_fb_profile_button = (BootstrapLabel) findViewById(R.id.unlink_fb_profile_button);
        search_image_on_google.setVisibility(View.VISIBLE);
            SetButtonClickBehaviourToSearchOnGoogle(search_image_on_google);
        // The launching intent must carry extras, since bundle is used without a null check.
        // FROM_PROFILE matters only as null versus non-null, and IMAGE_RESOURCE is only passed on
        // to the web search.
        Bundle bundle = getIntent().getExtras();
        imageUrl = bundle.getString("com.generic.library.photowebviewer.IMAGE");
        from_profile = bundle.getString("FROM_PROFILE");
        imgResource = bundle.getString("IMAGE_RESOURCE");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Any exception while attaching the listener is swallowed, which leaves the image
            // zoomable but without tap cycling.
            try {
                // Tapping cycles the scale type: FIT_XY, FIT_CENTER, CENTER_CROP
                imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    // Starts at 1, so the first tap applies FIT_XY. The index is applied before it
                    // advances, so the toast in the first branch describes the type that was just
                    // set.
                    int scaleTypeIndex=1;
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        imageView.setScaleType(ImageView.ScaleType.values()[scaleTypeIndex]);
                        HideStatusBar();
                        if(scaleTypeIndex == 1){
                            scaleTypeIndex = 3;
                            showToast("Stretched to fit");
                        }else if(scaleTypeIndex == 3){
                            scaleTypeIndex = 6;
                        }else if(scaleTypeIndex == 6){
                            scaleTypeIndex = 1;
                        }
                    }
                });
            }catch (Exception ex){

            }
        }

        // imageLoader and options come from the base activity. The loader works asynchronously and
        // calls onLoadingStarted, then any progress updates, then either onLoadingComplete or
        // onLoadingFailed.
        imageLoader.displayImage(imageUrl, imageView, options, new SimpleImageLoadingListener() {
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
                // message stays null if failReason.getType() returns a constant not listed above, and
                // the concatenation then produces the text "null while loading ...".
                message=message+" while loading "+imageUri;
                showToast(message);
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                spinner.setVisibility(View.GONE);
                // A finished load forces CENTER_CROP whatever the tap cycle last set, but the
                // cycle index is kept. The next tap therefore applies the type that index holds,
                // which is FIT_XY if the user has not tapped yet.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Multiplying by 100.0f first keeps the division in float; in int, 512/2048 would
                // truncate to 0. With floats, 512 of 2048 gives 25. If total is zero, the result
                // is infinity, or NaN when current is also zero, and Math.round turns these into
                // Integer.MAX_VALUE and 0.
                int progress=Math.round(100.0f * current / total);
                spinner.setProgress(progress);
            }
        });

        // The label was made visible and given its listener above, so a profile launch hides it
        // only after that setup.
        if(from_profile!=null){//Don't show Search button
            search_image_on_google.setVisibility(View.GONE);
        }
        SetupNavigationDrawer((NavigationView) findViewById(R.id.navigation_view));
    }
    /**
     * Below Jelly Bean the window's FLAG_FULLSCREEN is used. Newer versions set
     * SYSTEM_UI_FLAG_FULLSCREEN on the decor view, which the system clears when the user
     * interacts, hence the repeat calls from onResume and each tap. getActionBar() returns null
     * when the theme has no framework action bar; the catch absorbs the resulting exception after
     * the fullscreen flag has already been applied.
     */
    private void HideStatusBar(){
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
                getActionBar().hide();
            }
        }catch(Exception ex){

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        HideStatusBar();
    }

    private void SetButtonClickBehaviourToSearchOnGoogle(BootstrapLabel search_image_on_google) {
        search_image_on_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // API levels below ECLAIR_MR1 are refused with the same "No Internet" toast as
                    // a missing connection.
                    if(!AbstractLevel1Activity.isNetworkAvailable(MHWFullscreenImageViewActivity.this) || android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR_MR1){
                        showToast("No Internet");
                        return;
                    }
                    // The dialog is dismissed on both exit paths before the search activity
                    // starts, so it only flashes. Showing and dismissing are each guarded, so a
                    // failure there cannot stop the search.
                    ProgressDialog progress_dialog=new ProgressDialog(MHWFullscreenImageViewActivity.this);
                    try{
                        progress_dialog.setMessage("Searching web for image");
                        progress_dialog.show();
                    }catch(Exception ex){}
                    // A null or local path (starting with "/") has nothing to search for.
                    if(imageUrl==null || imageUrl.startsWith("/")){
                        try{progress_dialog.dismiss();}catch(Exception ex){}
                        return;
                    }

                    try{progress_dialog.dismiss();}catch(Exception ex){}
                    // The image URL and resource string are handed to the base-class helper that
                    // opens the search in a web view.
                    startWebviewActivityForGoogleImageSearch(MHWFullscreenImageViewActivity.this, imageUrl,imgResource);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

}
