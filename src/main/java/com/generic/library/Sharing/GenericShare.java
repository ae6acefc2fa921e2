/*
 * Starts Android share pickers and draws a branded banner under a shared bitmap. AllShare builds a
 * chooser listing the activities that match the share intent's action and MIME type, leaves out
 * the calling app's own package and sorts them by label; AllShareNoFilter starts the intent as
 * given. GenerateScaledImage sizes a banner from the image width, has GenerateAppStamp draw it,
 * and pastes it under the image so that it overlaps the image's bottom rows. Both drawing methods
 * catch exceptions, print them, and return whatever bitmap they have at that point.
 */
package com.generic.library.Sharing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.Log;

import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class GenericShare {
    static String image_to_share = "";

    /**
     * The intent starts as passed, with no chooser built here; its result comes back to the
     * activity's onActivityResult under request_code.
     */
    public static void AllShareNoFilter(Activity activity,Intent share,int request_code){
        activity.startActivityForResult(share,request_code);
    }
    public static void AllShare(Activity activity,Intent share,int request_code){
        String blacklist[] = {"mmmmmmmmmm","mmmmmmmmmmmmmm"};
        // Only slot 0 is overwritten with the app's own package, so the app never lists itself as
        // a share target; the other entry is kept as written.
        blacklist[0] = activity.getPackageName();
        Log.w("SHARE INTENT", "blacklist: " + blacklist[0]);
        // A null OnlyAllow keeps every target that is not on the blacklist.
        activity.startActivityForResult(generateCustomChooserIntent(activity, share,blacklist,null),request_code);
    }

    /**
     * Finds the activities that can take the share, filters them, sorts them by label and points a
     * copy of the prototype at each one. When nothing matches, or every match is filtered out, a
     * plain system chooser for the prototype is returned instead.
     */
    private static Intent generateCustomChooserIntent(Activity activity, Intent prototype, String[] forbiddenChoices, String [] OnlyAllow) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        List<HashMap<String,String>> intentMetaInfo = new ArrayList<HashMap<String,String>>();
        Intent chooserIntent;

        // The query intent carries only the action and MIME type, so the prototype's extras play
        // no part in matching.
        Intent dummy = new Intent(prototype.getAction());
        dummy.setType(prototype.getType());
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(dummy, 0);

        if (!resInfo.isEmpty()){
            for (ResolveInfo resolveInfo : resInfo) {
                Log.w("SHARE INTENT", resolveInfo.activityInfo.packageName);
                // Forbidden entries are compared with exact package names.
                if (resolveInfo.activityInfo == null || Arrays.asList(forbiddenChoices).contains(resolveInfo.activityInfo.packageName))
                    continue;

                HashMap<String,String> info = new HashMap<String,String>();
                info.put("packageName", resolveInfo.activityInfo.packageName);
                info.put("className", resolveInfo.activityInfo.name);
                // The label from the package manager is used both for the allow check and as the
                // sort key.
                String simplename = String.valueOf(resolveInfo.activityInfo.loadLabel(activity.getPackageManager()));
                info.put("simpleName", simplename);
                // With OnlyAllow null every entry left is kept. Otherwise a label is kept when it
                // matches an allowed name in lower case, or contains "hike".
                if(OnlyAllow!=null){
                    if(Arrays.asList(OnlyAllow).contains(simplename.toLowerCase())){
                        intentMetaInfo.add(info);
                    }
                    else if(simplename.toLowerCase().contains("hike")){
                        intentMetaInfo.add(info);
                    }
                    else{
                        Log.w("SHARE INTENT", "Removed: '" + simplename.toLowerCase()  + "'");
                    }
                }
                else{
                    intentMetaInfo.add(info);
                }

            }

            // If every target was filtered out, control falls through to the plain chooser below.
            if (!intentMetaInfo.isEmpty()) {
                // compareTo is case-sensitive, so "Zebra" sorts before "apple" because capital
                // letters have lower code points.
                Collections.sort(intentMetaInfo, new Comparator<HashMap<String,String>>() {
                    @Override
                    public int compare(HashMap<String, String> map, HashMap<String, String> map2) {
                        return map.get("simpleName").compareTo(map2.get("simpleName"));
                    }
                });

                for (HashMap<String,String> metaInfo : intentMetaInfo) {
                    // Each target gets its own clone carrying the prototype's extras, and
                    // setPackage plus setClassName pin that clone to one activity.
                    Intent targetedShareIntent = (Intent) prototype.clone();
                    targetedShareIntent.setPackage(metaInfo.get("packageName"));
                    targetedShareIntent.setClassName(metaInfo.get("packageName"), metaInfo.get("className"));
                    targetedShareIntents.add(targetedShareIntent);
                }

                // The last sorted intent becomes the chooser's main target and is removed so it is
                // not listed twice; the rest go in as initial intents. With targets A, B and C, C
                // is the main target and A and B are extras.
                chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() -1 ), "Idea worth spreading...");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

                return chooserIntent;
            }
        }


        // The fallback chooser is unfiltered, so it can include the app's own package.
        return Intent.createChooser(prototype, "Idea worth spreading...");
    }
    /**
     * Draws a banner six times as wide as it is tall, e.g. height 100 gives 600x100. The top 20%
     * is left undrawn except for the first text line. If an exception is thrown, the partly drawn
     * bitmap is returned.
     */
    public static Bitmap GenerateAppStamp(AbstractLevel1Activity activity,String author,int height,Bitmap.Config bconf){
        int width = height * 6;
        Bitmap stamp = Bitmap.createBitmap(width, height, bconf);
        Paint p = null;
        Canvas c = null;
        try{
            p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setAntiAlias(true);
            p.setFilterBitmap(true);
            p.setDither(true);
            p.setShadowLayer(2, 0, 1, Color.BLACK);

            // Sizes are fractions of the height: for 100 the icon is 80, each star 18, and the
            // store badge 55 tall.
            int icon_height = (int) (height* 0.80);
            int upvote_height = (int) (height* 0.18);
            int play_store_height= (int) (height* 0.55);
            Bitmap icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.ic_launcher_icon), icon_height, icon_height, true);
            Bitmap upvote_icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_action_star), upvote_height, upvote_height, true);

            Bitmap playStoreIcon_tmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.playstore);
            // The badge keeps a 3.37 width-to-height ratio: 55 tall gives 185 wide.
            Bitmap playStoreIcon = Bitmap.createScaledBitmap(playStoreIcon_tmp, (int)(play_store_height*3.37), play_store_height, true);

            c = new Canvas(stamp);
            // For height 100 the grey band covers rows 20 to 100 (80 rows), and the 80-pixel icon
            // at y 20 fills it exactly.
            int main_part_begins_at = (int) (height * 0.20);
            int main_part_len = height - main_part_begins_at;

            p.setColor(Color.DKGRAY);
            p.setStyle(Paint.Style.FILL);
            c.drawRect(0, main_part_begins_at, width, height, p);
            c.drawBitmap(icon, 1, main_part_begins_at, p);



            // The badge sits 1.29 badge widths in from the right edge and is centred in the band:
            // 185 wide gives x = 600 - 238 = 362, and (80 - 55) / 2 = 12 gives y = 32.
            int close_button_begin_at = (int) (1.29 * playStoreIcon.getWidth());
            int up_or_down = (main_part_len - playStoreIcon.getHeight()) / 2;
            c.drawBitmap(playStoreIcon, width - close_button_begin_at, main_part_begins_at + up_or_down, p);




            String upper_text = "Shared Via '" + activity.GetAppName() + "' Android App";
            // A non-empty author switches to the longer credit line.
            if(author!=null && !author.isEmpty())upper_text = "Content Owner '" + author + "', Shared Via '" + activity.GetAppName() + "' Android App";

            p.setColor(Color.YELLOW);
            int upper_text_size =(int) (height * 0.15);
            p.setTextSize(upper_text_size);
            Rect upper_text_bound = new Rect();
            p.getTextBounds(upper_text, 0, upper_text.length(), upper_text_bound);
            int start_at_x = (width/2)-(upper_text_bound.width()/2);
            int start_at_y = upper_text_bound.height();
            // The first line starts 20% of the icon width in (1 + 16 = 17 for an 80 icon), and its
            // baseline equals the text's bound height, which places it in the top strip.
            c.drawText(upper_text, 1+(int) (icon.getWidth() * 0.20), start_at_y , p);

            String install_text = activity.GetAppName();
            p.setColor(Color.WHITE);
            int install_text_size = (int) (height * 0.30);
            p.setTextSize(install_text_size);
            Rect install_bond = new Rect();
            p.getTextBounds(install_text, 0, install_text.length(), install_bond);
            // Text and stars start just right of the icon: x = 81 for an 80-pixel icon.
            int install_start_from_x = 1 + icon.getWidth();


            int actual_start_y = (int) (height * 0.50);
            c.drawText(install_text, install_start_from_x, actual_start_y, p);

            // Five stars are drawn with their tops at the badge height (55 for height 100). The
            // first is at 81 and the others at 83 plus one to four star widths, i.e. 101, 119, 137
            // and 155, so the first gap is 2 pixels wider.
            c.drawBitmap(upvote_icon, install_start_from_x, play_store_height, p);


            int upvote_x = install_start_from_x + 2;
            c.drawBitmap(upvote_icon, upvote_x + upvote_icon.getWidth() * 1, play_store_height, p);
            c.drawBitmap(upvote_icon, upvote_x + upvote_icon.getWidth() * 2, play_store_height, p);
            c.drawBitmap(upvote_icon, upvote_x + upvote_icon.getWidth() * 3, play_store_height, p);
            c.drawBitmap(upvote_icon, upvote_x + upvote_icon.getWidth() * 4, play_store_height, p);


            p.setColor(Color.WHITE);
            int level3TextSizeforGoogPlayStoreAppDesc = (int) (height * 0.12);
            p.setTextSize(level3TextSizeforGoogPlayStoreAppDesc);
            int goog_playStoreActual_y = (int) (height * 0.86);
            // The two small lines are 12% of the height tall, with baselines at 86% and 98%.
            c.drawText("Download from google play store", install_start_from_x, goog_playStoreActual_y, p);

            // The link text is built from the calling app's package name.
            String next_line = "play.google.com/store/apps/details?id="+activity.getPackageName();
            p.setColor(Color.YELLOW);
            p.setTextSize(level3TextSizeforGoogPlayStoreAppDesc);
            if(next_line.contains("com.dec.indian.brands")){ // this app shows a short url instead
                next_line = "shortlink.example/app";
            }
            c.drawText(next_line, install_start_from_x, (int)(height*0.98), p);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return stamp;
    }
    /**
     * Returns a copy of the image the same width as the original, with the banner pasted under it
     * when put_stamp is set; otherwise it is a plain copy. An exception before the output is
     * created gives null.
     */
    public static Bitmap GenerateScaledImage(AbstractLevel1Activity activity,String owner,Bitmap instance,boolean put_stamp) {
        Bitmap output = null;
        try {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setAntiAlias(true);
            p.setFilterBitmap(true);
            p.setDither(true);
            p.setShadowLayer(2, 0, 1, Color.BLACK);
            p.setStyle(Paint.Style.FILL);

            int stamp_size=0;
            Bitmap btm_stamp = null;
            if(put_stamp){
                stamp_size = instance.getWidth();
                // The banner height is 18% of the image width: width 1000 gives 180, so the banner
                // is 6 × 180 = 1080 wide and its right edge falls outside the 1000-pixel canvas.
                int fifth_part = (int) (stamp_size*0.18);
                btm_stamp = GenerateAppStamp(activity, owner,fifth_part,instance.getConfig());
                stamp_size = btm_stamp.getHeight();

            }

            // The offset is minus 22% of the banner height: 180 gives -39 after truncation, so the
            // output is 141 rows taller and the banner covers the image's last 39 rows. With no
            // banner both terms are 0.
            int offset = (int) (stamp_size * 0.22)*-1;
            output = Bitmap.createBitmap(instance.getWidth(),instance.getHeight()+offset+stamp_size, instance.getConfig());
            Canvas canvas = new Canvas(output);
            canvas.drawBitmap(instance, 0, 0, p);
            int stamp_top_pos = instance.getHeight() + offset;
            // The banner is drawn at its own size, so filtering is switched off for it.
            p.setFilterBitmap(false);
            if(put_stamp){
                canvas.drawBitmap(btm_stamp, 0, stamp_top_pos, p);
            }
        }catch(Exception ex){ex.printStackTrace();}
        return output;
    }
}
