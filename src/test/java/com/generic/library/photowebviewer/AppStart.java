/*
 * Boots the app under Robolectric the way a device does and prints its first screen as text.
 * launch finds the launcher activity through the package manager and builds it through its whole
 * lifecycle. waitFor runs the main looper until a condition holds. texts and screenTexts walk a
 * view tree and collect the visible text. The start test chains them: it launches the app, waits
 * for the progress bar to leave, then prints the activity's texts and those of any dialog still
 * showing.
 */
package com.generic.library.photowebviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a device does: the manifest's Application, then its launcher activity, and prints its home screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Resolves the launcher intent from the manifest and starts that activity. */
    static Activity launch() throws Exception {
        // setPackage limits the query to this app, so a launcher activity of another installed
        // package can't match.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Only the first match is used; with no launcher entry, get(0) throws
        // IndexOutOfBoundsException, and a class that isn't an Activity fails in asSubclass with
        // ClassCastException.
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // The intent names the class explicitly, so getIntent() inside the activity sees a
        // component as on a real launch.
        launcher.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
        // setup() drives create, start, resume and visible, so the returned activity already has
        // laid-out views.
        return Robolectric.buildActivity(cls, launcher).setup().get();
    }

    /** Runs the main looper until the condition holds or the time is up. */
    static boolean waitFor(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idling before each check lets posted callbacks run; the 50 ms sleep gives background
            // threads time to post them.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        // A last idle and check after the deadline, so a result that arrived during the final
        // sleep still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    static void texts(View v, List<String> out) {
        // A view that isn't VISIBLE prunes its whole subtree, because its children aren't on
        // screen either.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Text is trimmed and blank text skipped: "  Hi " is added as "Hi", and "   " is not
            // added.
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    static List<String> screenTexts(Activity a) {
        List<String> out = new ArrayList<>();
        // Starting at the decor view includes window chrome such as the toolbar title, not only
        // the content view.
        texts(a.getWindow().getDecorView(), out);
        return out;
    }

    @Test
    public void start() throws Exception {
        Activity home = launch();
        // The wait result is ignored, so the screen is printed even if loading takes longer than
        // 30 s.
        waitFor(() -> home.findViewById(R.id.progress_bar_wait).getVisibility() != View.VISIBLE, 30000);
        System.out.println("=== " + home.getClass().getSimpleName() + " ===");
        for (String t : screenTexts(home)) System.out.println(t);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that was already dismissed, hence the isShowing
        // check.
        if (d != null && d.isShowing()) {
            System.out.println("=== dialog ===");
            List<String> dt = new ArrayList<>();
            texts(d.getWindow().getDecorView(), dt);
            for (String t : dt) System.out.println(t);
        }
    }
}
