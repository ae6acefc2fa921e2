/*
 * Robolectric tests walk the image gallery from the home screen's button, through a folder list, a
 * folder grid and a swipe viewer, and on to the image's post. They also cover the wallpaper menu
 * item and the full-screen image with its search-by-image button. The static helpers are shared
 * across the tests: started empties the app's queue of started activities and keeps the last
 * intent of a class, open builds that activity from the intent, cell asks the adapter for a row,
 * tap sends a touch down and up, and loaded waits for a bitmap. openCatsInSwipeViewer chains these
 * in order, so each screen is built from the intent the previous screen started.
 */
package com.generic.library.photowebviewer;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.generic.library.Widget.HackyViewPager;
import com.generic.library.photowebviewer.Gallery.MHWFullscreenImageViewActivity;
import com.generic.library.photowebviewer.Gallery.MHWGridViewActivity;
import com.generic.library.photowebviewer.Gallery.MHWListViewActivity;
import com.generic.library.photowebviewer.Gallery.MHWSwapViewActivity;
import com.generic.library.photowebviewer.Gallery.MHWWebViewActivity;
import com.generic.library.photowebviewer.Posts.MHWMsgSwapViewActivity;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 full-screen image, J14 wallpaper, J15 the image gallery (list, grid, swipe viewer). */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends TestSupport {
    /**
     * Intent extra keys: IMAGES holds a String array of storage paths, such as the ones the grid
     * intent carries, and IMAGE holds a single path.
     */
    static final String IMAGES = "com.generic.library.photowebviewer.IMAGES", IMAGE = "com.generic.library.photowebviewer.IMAGE";

    /** The next activity the app started, of the given class. */
    static Intent started(Class<?> cls) throws InterruptedException {
        // A one-element array lets the lambda set the result, because a local variable that a
        // lambda captures must be effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each check empties the whole queue of started intents and keeps the last one whose
            // component matches. Intents of other classes are consumed and lost, so a later
            // started or startedAll call cannot see them.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        }, 20000);
        // If nothing matched before the 20000 limit, the failure message names the missing class.
        assertNotNull("no " + cls.getSimpleName() + " started", found[0]);
        return found[0];
    }

    static <T extends Activity> T open(Class<T> cls, Intent i) {
        // setup takes the activity through create, start, resume and visible, so its views exist
        // when this returns.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** The row the gallery's list/grid adapter makes for a position, as the screen shows it. */
    static View cell(Activity a, int position) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler);
        // Passing null as the view to reuse makes the adapter build a fresh row for the position,
        // so text checks and clicks go through its binding for exactly that position.
        return list.getAdapter().getView(position, null, list);
    }

    static void tap(View v) {
        // The touch lands at the centre of the view. A view that has not been laid out has width
        // and height 0, so the point is then (0, 0).
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a short tap rather than a long
        // press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static boolean loaded(ImageView v) throws InterruptedException {
        // Returns true once the view holds a BitmapDrawable with a non-null bitmap, or false if
        // the 20000 limit passes first.
        return waitFor(() -> v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null, 20000);
    }

    /** Home's gallery button → list of the storage index → leaf folder grid → swipe viewer → the image's post. */
    static MHWSwapViewActivity openCatsInSwipeViewer(int cellPosition) throws Exception {
        Activity home = launchHome();
        // The override comes after home is up and before the button click, so the click takes the
        // gallery action.
        ParseTestReset.overrideConfig(Collections.singletonMap("HOME_BUTTON_CLICK_ACTION", "SHOW_GALLERY"));
        home.findViewById(R.id.fab).performClick();
        MHWListViewActivity list = open(MHWListViewActivity.class, started(MHWListViewActivity.class));
        // Row 0 shows Birds with a trailing marker and row 1 shows Cats without one; the test
        // follows row 1, the leaf folder, into the grid.
        assertEquals("Birds >", text(cell(list, 0).findViewById(R.id.list_item_text)));
        assertEquals("Cats", text(cell(list, 1).findViewById(R.id.list_item_text)));
        cell(list, 1).performClick();
        Intent gridIntent = started(MHWGridViewActivity.class);
        // the folder's first image is its cover in the list; the grid shows the others, newest name first
        assertArrayEquals(new String[]{"/Gallery/Cats/3.png", "/Gallery/Cats/2.png"}, gridIntent.getStringArrayExtra(IMAGES));
        MHWGridViewActivity grid = open(MHWGridViewActivity.class, gridIntent);
        // The column count is the settings spinner position plus one; for example, position 2
        // gives 3 columns.
        assertEquals(MHWSettingsActivity.NT_SPINNER_POSITION_INT + 1, ((GridView) grid.findViewById(R.id.recycler)).getNumColumns());
        cell(grid, cellPosition).performClick();
        // cellPosition indexes the grid, which is ordered 3.png then 2.png, so 0 opens the viewer
        // on 3.png and 1 opens it on 2.png.
        return open(MHWSwapViewActivity.class, started(MHWSwapViewActivity.class));
    }

    @Test
    public void galleryListGridSwipeAndFindThePost() throws Exception {
        MHWSwapViewActivity swipe = openCatsInSwipeViewer(1);
        // Cell 1 is 2.png, so the pager opens on item 1, and the title is the folder name.
        assertEquals(1, ((HackyViewPager) swipe.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Cats", swipe.getTitle().toString());

        // The post's Resource is the path of the image being shown, which is how the viewer's
        // button reaches it. The nanoTime message keeps repeated runs distinct.
        create("Posts_v1", new JSONObject().put("Resource", "/Gallery/Cats/2.png").put("Visible", true)
                .put("ResourceType", "image").put("Message", "cat " + System.nanoTime())
                .put("Creator", pointer("_User", ParseUser.getCurrentUser().getObjectId())));
        swipe.findViewById(R.id.fab).performClick();
        // TOPOBJID is the objectId of the post the message viewer shows first; fetching that post
        // by id confirms it points at 2.png.
        String top = started(MHWMsgSwapViewActivity.class).getStringExtra("TOPOBJID");
        assertNotNull(top);
        assertEquals("/Gallery/Cats/2.png", find("Posts_v1", "{\"objectId\":\"" + top + "\"}").getJSONObject(0).getString("Resource"));
    }

    @Test
    public void gallerySwipeOrGridWithoutExtrasClosesAndLostTreeWarns() throws Exception {
        launchHome();
        // Both viewers, started with no extras, finish during setup.
        assertTrue(open(MHWGridViewActivity.class, new Intent()).isFinishing());
        assertTrue(open(MHWSwapViewActivity.class, new Intent()).isFinishing());

        // Clearing the shared static folder tree means the list cannot resolve a clicked row, so
        // the click shows the lost-place message.
        AbstractLevel1Activity.fileTreeMap = null;
        // The list is built straight from a GALLERY root name and two paths, without going through
        // home's button.
        Intent i = new Intent().putExtra("com.generic.library.photowebviewer.GALLERY", "Gallery")
                .putExtra(IMAGES, new String[]{"/Gallery/Birds/1.png", "/Gallery/Cats/1.png"});
        MHWListViewActivity list = open(MHWListViewActivity.class, i);
        cell(list, 1).performClick();
        assertTrue(LoginTest.shows(list, "Oops! I lost where I was...\nGo back and come again."));
    }

    @Test
    public void configuredRowActionWithoutTagsOpensOneViewer() throws Exception {
        launchHome();
        // APP_ACTIONS maps the GALLERY screen to a row named 12+ and to its action: the activity
        // to start plus a SEARCH extra. The inner values are wrapped in a mutable HashMap.
        ParseTestReset.overrideConfig(Collections.singletonMap("APP_ACTIONS", Collections.singletonMap("GALLERY",
                Collections.singletonMap("12+", new java.util.HashMap<>(java.util.Map.of("ACTIVITY", "MHWMsgSwapViewActivity", "SEARCH", "cats"))))));
        Intent i = new Intent().putExtra("com.generic.library.photowebviewer.GALLERY", "Gallery")
                .putExtra(IMAGES, new String[]{"/Gallery/12+.png"});
        MHWListViewActivity list = open(MHWListViewActivity.class, i);
        // This empties out whatever building the list started, so the count taken after the click
        // covers only the click.
        LinksTest.startedAll(MHWMsgSwapViewActivity.class);
        cell(list, 0).performClick();
        java.util.List<Intent> viewers = LinksTest.startedAll(MHWMsgSwapViewActivity.class);
        // Exactly one viewer intent is started for the click.
        assertEquals(1, viewers.size());
        assertEquals("cats", viewers.get(0).getStringExtra("SEARCH"));
    }

    @Test
    public void setAsWallpaperFromTheSwipeViewer() throws Exception {
        MHWSwapViewActivity swipe = openCatsInSwipeViewer(0);
        // Calls the menu handler directly with a fake item that carries the background id.
        swipe.onOptionsItemSelected(new RoboMenuItem(R.id.item_background));
        assertTrue(LoginTest.shows(swipe, "Set as Wallpaper"));
        // After the action, the shadow wallpaper manager holds a bitmap for the system screen.
        assertNotNull(shadowOf(WallpaperManager.getInstance(swipe)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void fullScreenImageZoomsAndSearchesGoogleImages() throws Exception {
        MHWSwapViewActivity swipe = openCatsInSwipeViewer(0);
        View page = swipe.findViewById(R.id.pager);
        // Waits up to 5000 for the pager to hold at least one page; the result is not asserted.
        waitFor(() -> ((HackyViewPager) page).getChildCount() > 0, 5000);
        // pages are added in front of the others, and the shown page is made first
        ImageView pageImage = (ImageView) ((HackyViewPager) page).getChildAt(((HackyViewPager) page).getChildCount() - 1).findViewById(R.id.image);
        assertTrue(loaded(pageImage));
        // Tapping the page image that has loaded starts the full-screen viewer with that image's
        // storage path.
        tap(pageImage);
        Intent fs = started(MHWFullscreenImageViewActivity.class);
        assertEquals("/Gallery/Cats/3.png", fs.getStringExtra("com.generic.library.photowebviewer.IMAGE"));
        MHWFullscreenImageViewActivity full = open(MHWFullscreenImageViewActivity.class, fs);
        ImageView image = (ImageView) full.findViewById(R.id.image);
        assertTrue(loaded(image));
        // A tap on the full-screen image changes how it is scaled, and the change is announced as
        // Stretched to fit.
        tap(image);
        assertTrue(LoginTest.shows(full, "Stretched to fit"));
        // a gallery image is a storage path: there is nothing to search for
        full.findViewById(R.id.search_image_on_google).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a post's image (a web address) opens Google's search-by-image page in the in-app browser
        String url = "http://localhost:1337/storage/Gallery/Cats/3.png";
        // Starts a second full-screen viewer for a web address, with the two other arguments
        // passed as null.
        full.StartFullscreenImageActivity(url, null, null);
        MHWFullscreenImageViewActivity web = open(MHWFullscreenImageViewActivity.class, started(MHWFullscreenImageViewActivity.class));
        web.findViewById(R.id.search_image_on_google).performClick();
        Intent browser = started(MHWWebViewActivity.class);
        // The browser's LOAD is the search-by-image prefix with the image address appended as it
        // is, without encoding.
        assertEquals("http://images.google.com/searchbyimage?image_url=" + url, browser.getStringExtra("LOAD"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same button instead shows the No Internet message.
        shadowOf(cm).setActiveNetworkInfo(null);
        web.findViewById(R.id.search_image_on_google).performClick();
        assertTrue(LoginTest.shows(web, "No Internet"));
    }
}
