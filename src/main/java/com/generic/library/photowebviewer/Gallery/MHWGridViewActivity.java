/*
 * Shows a gallery's image URLs as a grid and opens the swipe viewer at the tapped image. onCreate
 * reads the URL array and gallery name from the intent extras and finishes at once when there are
 * none. It then sets the title, builds the grid adapter with the inherited image loader, and wires
 * the toolbar drawer toggle and the navigation drawer. Taps reach this activity through the
 * adapter's listener interface and are forwarded with the holder's position.
 */
package com.generic.library.photowebviewer.Gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.generic.library.photowebviewer.AbstractLevel2Activity;
import com.generic.library.photowebviewer.MHWSettingsActivity;
import com.generic.library.photowebviewer.R;

public class MHWGridViewActivity extends AbstractLevel2Activity implements GridRecyclerViewAdapter.OnItemClickListener {

    String[] imageUrls;
    String thisGalleryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        onSuccessfulUserLogin(null);

        Bundle bundle = getIntent().getExtras();
        if (bundle==null) {
            finish();
            return;
        }
        imageUrls = bundle.getStringArray("com.generic.library.photowebviewer.IMAGES");
        thisGalleryName = bundle.getString("com.generic.library.photowebviewer.GALLERY");

        if(thisGalleryName!=null && thisGalleryName.length()>0) {
            setTitle(FirstLetterToUpperCase(thisGalleryName));
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The column count is the settings spinner position plus one, so position 0 gives a single
        // column and position 2 gives three.
        recyclerView.setLayoutManager(new GridLayoutManager(this, MHWSettingsActivity.NT_SPINNER_POSITION_INT+1));
        GridRecyclerViewAdapter adapter = new GridRecyclerViewAdapter(imageUrls);
        adapter.setOnItemClickListener(this);
        adapter.setImageLoader(imageLoader, options);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState runs after the listener is set so the toolbar icon matches the drawer's
        // current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        SetupNavigationDrawer((NavigationView) findViewById(R.id.navigation_view));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Both ads are prepared on every resume, each keyed by its ad-id name.
        PrepareFullscreenAd("AD_ID_MHWSWAPVIEWACTIVITY");
        PrepareFullscreenAd("AD_ID_MHWSWAPVIEWACTIVITY_MORE");
    }


    @Override
    public void onItemClick(View view, GridRecyclerViewAdapter.ViewHolder holder) {
        // holder.position indexes the same imageUrls array that was given to the adapter.
        startImagePagerActivity(holder.position);
    }

    @Override
    public boolean onItemLongClick(View view, GridRecyclerViewAdapter.ViewHolder holder) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * Static, so one count is shared by every instance for the life of the process; it goes up
     * once per opened image.
     */
    static long grid_count=0;
    private void startImagePagerActivity(int position) {

        grid_count++;
        Intent intent = new Intent(this, MHWSwapViewActivity.class);
        intent.putExtra("com.generic.library.photowebviewer.GALLERY", thisGalleryName);
        // The whole array and the start position are passed, so the viewer can swipe to
        // neighbouring images.
        intent.putExtra("com.generic.library.photowebviewer.IMAGES", imageUrls);
        intent.putExtra("com.generic.library.photowebviewer.IMAGE_POSITION", position);
        startActivity(intent);
    }

}
