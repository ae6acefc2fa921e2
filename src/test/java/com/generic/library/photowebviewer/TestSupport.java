/*
 * Helpers shared by the app's Robolectric tests: REST calls with the master key to a Parse server
 * on localhost, row queries and inserts, launching the home screen and waiting on it, and reading
 * dialog text, toasts and labelled views. resetParse drops Parse state after every test of each
 * subclass.
 */
package com.generic.library.photowebviewer;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseTestReset;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Shared test helpers: the backend's REST API (master key), waiting on the main looper, what a screen shows. */
public abstract class TestSupport {
    /**
     * The tests need a Parse Server listening on this host and port with this mount path.
     */
    static final String SERVER = "http://localhost:1337/parse";

    @After
    public void resetParse() {
        // JUnit 4 runs a superclass @After after the subclass's, so Parse is torn down only after
        // each subclass's own cleanup.
        ParseTestReset.destroy();
    }

    static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "photowebviewer");
        // The master key skips ACLs and class permissions, so tests can read and write any row and
        // set fields such as UserPrivileges.
        c.setRequestProperty("X-Parse-Master-Key", "photowebviewer-master-key");
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) { o.write(body.toString().getBytes("UTF-8")); }
        }
        // For HTTP 400 and above the error stream is read, so a Parse error comes back as its JSON
        // body instead of an exception; find then fails at getJSONArray("results").
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return new JSONObject(b.toString("UTF-8"));
    }

    /** Rows of a class matching a where clause, e.g. find("_User", "{\"email\":\"a@b.c\"}"). */
    static JSONArray find(String cls, String where) throws Exception {
        return rest("GET", "/classes/" + cls + "?where=" + URLEncoder.encode(where, "UTF-8"), null).getJSONArray("results");
    }

    static JSONObject create(String cls, JSONObject row) throws Exception {
        return rest("POST", "/classes/" + cls, row);
    }

    static JSONObject pointer(String cls, String id) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", cls).put("objectId", id);
    }

    static boolean waitFor(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        return AppStart.waitFor(done, millis);
    }

    static Activity launchHome() throws Exception {
        Activity home = AppStart.launch();
        // Home counts as ready once its progress bar is hidden; the wait's result is ignored, so
        // after 30 s the screen is returned regardless.
        waitFor(() -> home.findViewById(R.id.progress_bar_wait).getVisibility() != View.VISIBLE, 30000);
        return home;
    }

    static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog still showing is read, so after a dismissal the list is empty and contains
        // checks fail instead of matching stale text.
        if (d != null && d.isShowing()) AppStart.texts(d.getWindow().getDecorView(), out);
        return out;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first shown view under root whose text is label; null if none. */
    static View labelled(View root, String label) {
        // A GONE or INVISIBLE view hides its whole subtree; the search is depth-first and returns
        // the first match in child order.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && label.equals(text(root))) return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = labelled(((android.view.ViewGroup) root).getChildAt(i), label);
                if (v != null) return v;
            }
        return null;
    }

    static String text(View v) {
        // The cast throws ClassCastException unless v is a TextView; labelled checks this before
        // calling.
        return ((TextView) v).getText().toString();
    }
}
