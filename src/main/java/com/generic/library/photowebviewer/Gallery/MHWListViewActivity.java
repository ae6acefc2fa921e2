/*
 * Lists a gallery's entries one per row and decides what a tap opens. Each entry in imageUrls is a
 * file path. An entry whose parent folder matches the gallery name, ignoring case, is an item of
 * this gallery; otherwise its parent folder is a sub-gallery whose contents are looked up in the
 * inherited fileTreeMap. onItemClick first lets HijackActivityLaunch route names containing a
 * number followed by "+" to an action from the APP_ACTIONS config. Otherwise StartChildActivity
 * opens the message viewer, a nested list or a grid. The adapter receives this activity through
 * setListActivity, and GetListItemName and HijackActivityLaunch are public.
 */
package com.generic.library.photowebviewer.Gallery;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.generic.library.Helper.BuyableUtil;
import com.generic.library.photowebviewer.AbstractLevel2Activity;
import com.generic.library.photowebviewer.Posts.MHWMsgSwapViewActivity;
import com.generic.library.photowebviewer.R;
import com.generic.library.photowebviewer.Users.UserProfileActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MHWListViewActivity extends AbstractLevel2Activity implements ListRecyclerViewAdapter.OnItemClickListener{

    String[] imageUrls;
    String thisGalleryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Reuses the grid screen's layout; the list look comes from the one-column
            // GridLayoutManager set below.
            setContentView(R.layout.activity_grid_view);
        }catch(Exception ex){

        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        onSuccessfulUserLogin(null);

        // Final because the migration click listener captures it and passes the whole extras
        // bundle to migratePosts. There is no null check, so the launching intent must carry
        // extras.
        final Bundle bundle = getIntent().getExtras();
        imageUrls = bundle.getStringArray("com.generic.library.photowebviewer.IMAGES");
        thisGalleryName = bundle.getString("com.generic.library.photowebviewer.GALLERY");

        if(thisGalleryName!=null && thisGalleryName.length()>0) {
            setTitle(FirstLetterToUpperCase(thisGalleryName));
        }

        final BootstrapButton migration_button = (BootstrapButton) findViewById(R.id.migrate_button);
        final ProgressBar migration_button_wait = (ProgressBar) findViewById(R.id.migrate_button_wait);
        final BuyableUtil buyable = new BuyableUtil(this, migration_button, migration_button_wait);
        // Only admins get the button made visible, while the click listener is attached for
        // everyone.
        if(is_user_admin_) {
            migration_button.setVisibility(View.VISIBLE);
        }
        migration_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is swapped for its wait spinner before the migration starts;
                // BuyableUtil was given both views when it was constructed.
                migration_button.setVisibility(View.GONE);
                migration_button_wait.setVisibility(View.VISIBLE);
                buyable.migratePosts(bundle);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        ListRecyclerViewAdapter adapter = new ListRecyclerViewAdapter(imageUrls);
        adapter.setListActivity(this);
        adapter.setOnItemClickListener(this);
        adapter.setImageLoader(imageLoader, options);

        recyclerView.setAdapter(adapter);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        SetupNavigationDrawer((NavigationView) findViewById(R.id.navigation_view));
    }

    @Override
    public void onResume() {
        super.onResume();
        PrepareFullscreenAd("AD_ID_MHWGRIDVIEWACTIVITY");
    }

    @Override
    public void onBackPressed() {
        // Any caller that started this list for a result gets RESULT_OK with these two fixed
        // extras.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("myData1", "Data 1 value");
        returnIntent.putExtra("myData2", "Data 2 value");
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    /**
     * With gallery "Cats", "/sd/Cats/a.jpg" has parent "Cats", which matches, so the result is
     * "a.jpg". "/sd/Cats/Kittens/b.jpg" has parent "Kittens", so the result is the folder name
     * "Kittens". The match ignores case. The method throws if thisGalleryName is null or the path
     * has no parent.
     */
    private String GetClickedItemName(int position){
        String subgallery=imageUrls[position];
        File file = new File(subgallery);
        subgallery=file.getParent();
        File parent_folder = new File(subgallery);
        String folder_name = parent_folder.getName();
        if(folder_name.toLowerCase().equals(thisGalleryName.toLowerCase())) {
            return file.getName();
        }
        return folder_name;
    }

    /**
     * Returns true when the path's parent folder differs from gallery, ignoring case. For example,
     * "/sd/Cats/a.jpg" with "cats" gives false. Any exception, such as a path without a parent or
     * a null gallery, also gives false.
     */
    private Boolean isSubGallery(String path, String gallery){
        try {
            File file = new File(path);
            String subgallery = file.getParent();
            File parent_folder = new File(subgallery);
            String folder_name = parent_folder.getName();
            if (folder_name.toLowerCase().equals(gallery.toLowerCase())) {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    private Boolean isSubGallery(int position, String gallery){
        String subgallery=imageUrls[position];
        return isSubGallery(subgallery, gallery);
    }

    @SuppressLint("DefaultLocale")
    private List<String> GetGalleryImages(String path){
        File file = new File(path);
        String subgallery = file.getParent();
        File parent_folder = new File(subgallery);
        String folder_name = parent_folder.getName();
        if(!folder_name.toLowerCase().equals(thisGalleryName.toLowerCase())) {
            subgallery=file.getParent();
            if(fileTreeMap==null){
                showToast("Oops! I lost where I was...\nGo back and come again.");
                return null;
            }
            List<String> fileList=fileTreeMap.get(subgallery.toLowerCase());
            return fileList;
        }
        return null;
    }

    /**
     * Never returns an empty array: an empty or missing list becomes null.
     */
    private String[] GetGalleryImages(int position){
        String subgallery=imageUrls[position];
        List<String> fileList = GetGalleryImages(subgallery);
        String[] gallery_images = null;
        if(fileList!=null && fileList.size()>0) {
            gallery_images = fileList.toArray(new String[fileList.size()]);
        }
        return gallery_images;
    }

    /**
     * Tells whether the clicked folder nests deeper folders. If "Kittens" lists
     * "/sd/Cats/Kittens/Small/c.jpg", the parent "Small" differs from "Kittens", so the result is
     * true.
     */
    private Boolean IsGalleryHasSubGalleries(int position){
        String clicked_name = GetClickedItemName(position);
        String[] gallery_images = GetGalleryImages(position);
        if(gallery_images!=null && gallery_images.length>0) {
            for (String str : gallery_images) {
                if(isSubGallery(str, clicked_name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps only the entries that lie in deeper folders; the result can be an empty array, which
     * StartChildActivity then ignores.
     */
    private String[] GetSubGalleryImages(int position){
        String clicked_name = GetClickedItemName(position);
        String[] gallery_images = GetGalleryImages(position);
        if(gallery_images!=null && gallery_images.length>0) {
            List<String> sub_galleries = new ArrayList<String>();
            for (String str : gallery_images) {
                if(isSubGallery(str, clicked_name)) {
                    sub_galleries.add(str);
                }
            }
            gallery_images = sub_galleries.toArray(new String[sub_galleries.size()]);
        }else{
            gallery_images = null;
        }
        return gallery_images;
    }

    /**
     * A direct item opens the message viewer over the whole of imageUrls at the tapped position,
     * unsorted. A folder with deeper folders opens another list of just those entries, unsorted.
     * Any other folder opens a grid of its files minus the first, sorted. gallery_images is looked
     * up for every case but used only by the grid.
     */
    private void StartChildActivity(int position){
        String[] child_images=null;
        Intent intent=null;
        String[] gallery_images=GetGalleryImages(position);
        int image_position=0;
        boolean sort=true;
        if(!isSubGallery(position, thisGalleryName)){
            intent = new Intent(this, MHWMsgSwapViewActivity.class);
            child_images=imageUrls;
            image_position=position;
            sort=false;
        }else if(IsGalleryHasSubGalleries(position)){
            intent = new Intent(this, MHWListViewActivity.class);
            child_images=GetSubGalleryImages(position);
            sort=false;
        }else{
            intent = new Intent(this, MHWGridViewActivity.class);
            //Remove First
            if(gallery_images!=null) {
                // GetGalleryImages never returns an empty array, so the length here is at least 1.
                // Four files give three, and a single file gives an empty array that the check
                // below rejects.
                child_images = new String[gallery_images.length - 1];
                System.arraycopy(gallery_images, 1, child_images, 0, child_images.length);
            }else{
                child_images=gallery_images;
            }
        }
        // Nothing is launched when there is nothing to show, so a folder missing from fileTreeMap
        // produces no screen.
        if(child_images==null || child_images.length==0 || child_images.length<=0)return;
        if(sort==true){
            // Reverse lexical order on the full paths puts, for example, "/x/b.jpg" before
            // "/x/a.jpg".
            Arrays.sort(child_images, Collections.reverseOrder());
        }
        // The child's title is the clicked name, and the start position stays 0 except for the
        // message viewer.
        intent.putExtra("com.generic.library.photowebviewer.GALLERY", GetClickedItemName(position));
        intent.putExtra("com.generic.library.photowebviewer.IMAGES", child_images);
        intent.putExtra("com.generic.library.photowebviewer.IMAGE_POSITION", image_position);
        startActivity(intent);
    }

    /**
     * Only folders that nest deeper folders get the " >" marker; direct items and plain folders
     * keep the capitalised name.
     */
    public String GetListItemName(int position){
        String str = GetClickedItemName(position);
        str = FirstLetterToUpperCase(str);
        if(!isSubGallery(position, thisGalleryName)){

        }else if(IsGalleryHasSubGalleries(position)){
            str=str+" >";
        }else{
            String[] images=GetGalleryImages(position);
            if(images==null || images.length==2);
            else{
            }
        }
        return str;
    }

    public boolean HijackActivityLaunch(int position){
        boolean Hijacked=false;
        try{
            String str = GetClickedItemName(position);
            // Matches an optional minus, digits and a "+", so "Offers 12+" yields the key "12+"
            // and "-3+" also matches. The matched text selects an entry under APP_ACTIONS, then
            // GALLERY.
            Matcher matcher = Pattern.compile("-?\\d+\\+").matcher(str);
            if(matcher.find()){
                //We Are Going to hijack the value
                String group = matcher.group();
                // Set before the config lookups: any missing key throws, and the catch resets it
                // to false so onItemClick falls back to StartChildActivity.
                Hijacked=true;
                JSONObject action_config = config.getJSONObject("APP_ACTIONS", null);
                action_config = action_config.getJSONObject("GALLERY");
                action_config = action_config.getJSONObject(group);

                String ACTIVITY = action_config.getString("ACTIVITY");
                Intent intent=null;
                Bundle params = new Bundle();
                // ACTIVITY picks one of four targets. Any other value shows a toast and returns
                // false, so the normal child launch runs.
                if(ACTIVITY.equals("UserProfileActivity")){
                    String UID = action_config.getString("USER_ID");
                    intent = new Intent(MHWListViewActivity.this, UserProfileActivity.class);
                    intent.putExtra("PROFILE_USER_ID", UID);
                    startActivity(intent);
                    // Each target logs the same event with one parameter named after it; user id
                    // 42, for example, gives "User_42" with value 1.
                    params.putInt("User_"+UID, 1);
                    this.mFirebaseAnalytics.logEvent("my_ListViewClickOn", params);

                }else if(ACTIVITY.equals("MHWMsgSwapViewActivity")){

                    intent = new Intent(MHWListViewActivity.this, MHWMsgSwapViewActivity.class);
                    if(action_config.has("SEARCH")) {
                        String SEARCH = action_config.getString("SEARCH");
                        intent.putExtra("SEARCH", SEARCH);
                    }
                    if(action_config.has("TAGS")) {
                        String TAGS = action_config.getString("TAGS");
                        intent.putExtra("TAGS", TAGS);
                    }
                    startActivity(intent);
                    // optString: the viewer has already started, so an absent TAGS must not throw.
                    params.putInt("Tags_"+action_config.optString("TAGS"), 1);
                    this.mFirebaseAnalytics.logEvent("my_ListViewClickOn", params);

                }else if(ACTIVITY.equals("MHWWebViewActivity")){

                    intent = new Intent(MHWListViewActivity.this, MHWWebViewActivity.class);
                    if(action_config.has("URL")) {
                        String URL = action_config.getString("URL");
                        intent.putExtra("LOAD_TYPE", "URL");
                        intent.putExtra("LOAD", URL);
                    }
                    startActivity(intent);
                    params.putInt("URL_"+action_config.optString("URL"), 1);
                    this.mFirebaseAnalytics.logEvent("my_ListViewClickOn", params);

                }else if(ACTIVITY.equals("CHROME")){

                    // url stays empty when the config has no URL, and the intent is still sent.
                    String url="";
                    if(action_config.has("URL")) {
                        url = action_config.getString("URL");
                    }
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Chrome is tried first; ActivityNotFoundException clears the package so any
                    // handler may open the link. If that also fails, the outer catch returns false
                    // and the normal child launch runs as well.
                    intent.setPackage("com.android.chrome");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        intent.setPackage(null);
                        startActivity(intent);
                    }
                    params.putInt("Chrome_URL_"+url, 1);
                    this.mFirebaseAnalytics.logEvent("my_ListViewClickOn", params);

                }else{

                    showToast("Error: Loading cached images..");
                    Hijacked=false;

                }
            }
        }catch(Exception ex){
            showToast("Error: Loading cached images.");
            Hijacked=false;
        }
        return Hijacked;
    }

    @Override
    public void onItemClick(View view, ListRecyclerViewAdapter.ViewHolder holder) {
        // A hijacked tap has already started its own target, so the child activity is started only
        // when HijackActivityLaunch returns false.
        if(!HijackActivityLaunch(holder.position)) {
            StartChildActivity(holder.position);
        }
    }

}
