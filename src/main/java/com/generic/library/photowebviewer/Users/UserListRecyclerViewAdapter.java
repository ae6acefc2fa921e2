/*
 * Binds a list of Parse user objects into cards from the dyn_people layout. Each card shows the
 * user's name, join and last-seen times, contact details, a count, and follow/block and chat
 * buttons; a row marked as an ad slot loads a native ad into the same card instead.
 * onBindViewHolder first resets every view a recycled holder may carry over from an earlier row,
 * then fills only the parts that row uses. Taps on a row reach the adapter, which reads the holder
 * back from the view tag and forwards it to the OnItemClickListener after a delay. When the static
 * admin flag on AbstractLevel1Activity is set, rows also get usage counts, the city, a location
 * link and a highlight colour.
 */
package com.generic.library.photowebviewer.Users;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.generic.library.Helper.FollowBlockUtils;
import com.generic.library.Helper.ParseUtils;
import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.Posts.ImagePagerAdapter;
import com.generic.library.photowebviewer.R;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class UserListRecyclerViewAdapter extends RecyclerView.Adapter<UserListRecyclerViewAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Rows may hold null, which binds as a blank card; every non-null entry is cast to ParseUser
     * when bound.
     */
    private List<ParseObject> parse_objects = new ArrayList<>();
    AbstractLevel1Activity activity;
    DisplayImageOptions options;
    public ImageLoader imageLoader;
    private OnItemClickListener onItemClickListener;
    /**
     * Compared only against "Blocked" in getOperationTypeForFollowBlockUtils; any other value, or
     * null, picks follow mode.
     */
    public String follower_following_blocked;
    /**
     * Source of the latitude, longitude and Address in the admin location link for every row,
     * rather than each row's own user.
     */
    public ParseUser profile_user;
    /**
     * When true, rows whose user has a City also show the distance between the current user's and
     * that user's "GL" geo points.
     */
    public Boolean show_distance = false;

    public interface OnItemClickListener {

        void onItemClick(View view, ViewHolder viewHolder);

        boolean onItemLongClick(View view, ViewHolder viewHolder);
    }

    /**
     * A null array makes Arrays.asList throw; the empty catch swallows it, so the adapter starts
     * with no rows.
     */
    public UserListRecyclerViewAdapter(ParseObject[] parse_objects, AbstractLevel1Activity activity) {
        this.activity = activity;
        try {
            if(this.parse_objects !=null)
                this.parse_objects.addAll(Arrays.asList(parse_objects));
        }
        catch (Exception ex) {
        }
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setImageLoader(ImageLoader imageLoader, DisplayImageOptions options) {
        this.imageLoader = imageLoader;
        this.options = options;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter handles clicks and long clicks on the root view, so onBindViewHolder must
        // set the holder as the view's tag for those handlers to work.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dyn_people, parent, false);
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.parse_object = parse_objects.get(position);
        // This tag is how onClick and onLongClick find the holder, and through it the bound object
        // and position.
        holder.itemView.setTag(holder);
        holder.position = position;

        // Detaches the ad previously registered on these views. When no ad was loaded, nativeAd is
        // null, the call throws, and the catch ignores it.
        try {
            holder.nativeAd.unregisterView();
        } catch (Exception e) {}
        // An ad still loading for an earlier row no longer belongs to this holder.
        holder.nativeAd = null;

        // The click handler is set again here because a loaded ad removes it so that the ad can
        // take taps on the row.
        holder.convertView.setOnClickListener(this);

        // The constructor and loadAd both hide this layout, so a user row must make it visible
        // again.
        holder.others_comment_layout.setVisibility(View.VISIBLE);

        holder.image.setImageBitmap(null);
        holder.details_layout.removeAllViewsInLayout();
        holder.follow_block_button.setShowOutline(true);
        holder.followers.setText("");
        holder.comment_header.setText("");
        holder.comment.setText("");
        holder.comment_footer.setText("");

        holder.like_button.setVisibility(View.GONE);
        holder.delete_button.setVisibility(View.GONE);
        holder.progress.setVisibility(View.GONE);
        holder.follow_block_button.setVisibility(View.VISIBLE);
        holder.follow_block_button_wait.setVisibility(View.GONE);
        holder.chat_button.setVisibility(View.VISIBLE);
        holder.others_comment_layout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));

        // A null entry keeps the blank state set by the reset above.
        if (holder.parse_object == null) return;

        // If a user has no e-mail, getEmail() returns null and equals throws; the catch logs it,
        // and the row is then bound as an ordinary user.
        try {
            // placeholder entries with this e-mail stand for a native ad slot
            if(((ParseUser) holder.parse_object).getEmail().equals("ad@fb")){
                holder.followers.setText("");
                holder.comment_header.setText("Loading...");
                holder.comment.setText("");
                // The ad unit id is looked up by the name FullscreenAdIDName returns. The card
                // stays hidden until the listener fills and shows it.
                holder.loadAd(this.activity, this.activity.GetFBAdId(this.activity.FullscreenAdIDName()));
                return;
            }
        }
        catch (Exception ex){
            Log.e("ERROR","User Id: " + holder.parse_object.getObjectId());
            ex.printStackTrace();
            this.activity.tryShowDebug("onBindViewHolder4: " + ex.getMessage());
        }

        final ParseUser user = (ParseUser) holder.parse_object;

        String name = activity.GetUserGroupName(user);
        // Caps the name at 30 characters: a 45-character name shows its first 30, and shorter
        // names are unchanged.
        name = name.substring(0, Math.min(name.length(), 30));
        if(AbstractLevel1Activity.isSeller(user)){
            holder.comment_header.setText(Html.fromHtml(   name  + "<br><small>(Business Account)</small>"));
        }
        else {
            holder.comment_header.setText( name );
        }

        try {
            // The updatedAt time is shown as the last-seen time. If either date is missing, the
            // call throws and is caught, so the footer keeps the empty text from the reset.
            CharSequence last_seen_date = DateUtils.getRelativeTimeSpanString(user.getUpdatedAt().getTime());
            CharSequence join_date = DateUtils.getRelativeTimeSpanString(user.getCreatedAt().getTime());
            String last_seen = "Last seen: " + last_seen_date.toString();

            holder.comment_footer.setText( "Joined: " + join_date.toString() + " (" + last_seen + ")");
        }
        catch (Exception ex){ this.activity.tryShowDebug("onBindViewHolder3: " + ex.getMessage()); }

        ImagePagerAdapter.SetCreatorDP(activity, holder.image, user, 0);


        final ParseObject public_info = user.getParseObject("UserPublicInfo");
        // Without a UserPublicInfo object the row shows no follow button, spinner or chat button,
        // and its text beyond name and dates stays blank.
        if (public_info == null){
            holder.follow_block_button.setVisibility(View.GONE);
            holder.follow_block_button_wait.setVisibility(View.GONE);
            holder.chat_button.setVisibility(View.GONE);
        }
        else{
            String phone_number = user.getString("phone_number");
            String address = user.getString("Location");
            String city = user.getString("City");
            user.getString("Status");
            // Admins see a different background on users whose UserType is set, non-empty and not
            // "Seller".
            if(AbstractLevel1Activity.is_user_admin_ &&
                    user.getString("UserType") != null &&
                    !user.getString("UserType").equals("Seller")
                    && !user.getString("UserType").isEmpty())
                holder.others_comment_layout.setBackgroundColor(Color.parseColor("#ffe0f3"));

            // comment_body builds HTML line by line, and each "length() > 1" check ignores
            // one-character values. For example, phone "123" and address "X St", with distance off
            // and no admin, give "WhatsApp No: 123<br><small>X St</small><br>".
            String comment_body = "";
            String followers_text = "";
            if(phone_number != null && phone_number.length() > 1)
                comment_body = "WhatsApp No: " + phone_number;
            if(address != null && address.length() > 1){
                if(comment_body.length() > 1) comment_body += "<br>";
                comment_body += "<small>" + address + "</small>";
            }
            if(city != null && city.length() > 1){

                if (show_distance){
                    if(!comment_body.isEmpty()) comment_body += "<br>";
                    ParseGeoPoint my_point = ParseUser.getCurrentUser().getParseGeoPoint("GL");
                    ParseGeoPoint user_point = user.getParseGeoPoint( "GL");
                    if(my_point != null && user_point != null) {
                        double distance = my_point.distanceInKilometersTo(user_point);
                        // String.format here uses the default locale, so the decimal separator
                        // follows the device. For example, 12.345 km becomes "12.35Km ", and
                        // anything under 3 km becomes "With in 3Km ".
                        String dstr = String.format("%.2fKm ", distance);
                        if (distance < 3) dstr = "With in 3Km ";
                        if(comment_body.length() > 1) comment_body += "<br>";
                        comment_body = comment_body + dstr;
                    }
                }

                if(AbstractLevel1Activity.is_user_admin_)comment_body += "<br>[" + city + "]";
            }
            if(comment_body.length() > 1) comment_body += "<br>";

            try {
                // Example: followersCount 12, COINS 40 and SHOW_REPO left at its default show
                // "40"; an admin sees "40  P:7" when postCount is 7. A count of 0 shows "0"
                // whatever the coins are.
                if (ParseUtils.GetInt(public_info, "followersCount") > 0) {
                    String repo = "" + ParseUtils.GetInt(public_info, "followersCount");
                    try {
                        // When SHOW_REPO is on, which is the default, the number shown is this
                        // user's COINS value, not the follower count; the follower count still
                        // appears in followers_text.
                        if(AbstractLevel1Activity.config.getBoolean("SHOW_REPO",true))
                            repo = "" + user.getInt("COINS");
                    } catch (Exception ex) {}
                    String postCount = "" + ParseUtils.GetInt(public_info, "postCount");
                    holder.followers.setText(repo);
                    if(AbstractLevel1Activity.is_user_admin_)holder.followers.setText(repo + "  P:"+postCount);
                    followers_text = "<br><small>" + ParseUtils.GetInt(public_info, "followersCount") + " Followers</small>";
                } else {
                    holder.followers.setText("0");
                }

            }
            catch (Exception ex){ this.activity.tryShowDebug("onBindViewHolder2: " + ex.getMessage()); }


            try {
                // An exception anywhere in this block is swallowed. Whatever visibility and
                // location state had been set before the failing step is kept.
                if (AbstractLevel1Activity.is_user_admin_) {
                    followers_text += "  <small>" + ParseUtils.GetInt(user, "usageCount") + " Usage</small>";
                    followers_text += " <small>" + ParseUtils.GetInt(user, "todayUsageCount") + " Today</small>";

                    holder.admin_view.setVisibility(View.VISIBLE);

                    final double latitude = ParseUtils.GetDouble(profile_user, "Latitude");
                    final double longitude = ParseUtils.GetDouble(profile_user, "Longitude");

                    // Locale.ENGLISH keeps a dot as the decimal separator so the URI parses, for
                    // example "geo:12.500000,77.600000".
                    final String uri = String.format(Locale.ENGLISH, "geo:%f,%f", latitude, longitude);

                    String address_displayed = profile_user.getString("Address");
                    // With an empty Address, the link is disabled and its text is not changed
                    // here.
                    if (address_displayed == null || address_displayed.length() == 0) {
                        holder.location.setEnabled(false);
                    } else {
                        holder.location.setEnabled(true);
                        holder.location.setText(address_displayed + "\n" + uri);
                    }

                    holder.location.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ACTION_VIEW hands the geo URI to whichever app on the device handles
                            // map links.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            activity.startActivity(intent);
                        }
                    });
                } else {
                    holder.admin_view.setVisibility(View.GONE);
                }
            }
            catch (Exception ex){}

            holder.like.setText("");
            holder.comment.setText(Html.fromHtml(comment_body));

            // This row's views are wrapped in an ImagePagerAdapter.ViewHolder because
            // FollowBlockUtils works on that type. The comment view is passed in as
            // followers_count.
            final ImagePagerAdapter.ViewHolder viewHolder = new ImagePagerAdapter.ViewHolder(activity.getCurrentFocus(), false);
            viewHolder.user_name = holder.comment_header;
            viewHolder.follow_block_button_wait = holder.follow_block_button_wait;
            viewHolder.follow_block_button = holder.follow_block_button;
            viewHolder.followers_count = holder.comment;

            String creator_group_id = user.getString("GroupId");
            // Users carrying a GroupId get no follow or chat buttons.
            if (creator_group_id != null && !creator_group_id.isEmpty()) {
                holder.follow_block_button.setVisibility(View.GONE);
                holder.chat_button.setVisibility(View.GONE);
                viewHolder.follow_block_button_wait.setVisibility(View.GONE);

            } else {
                // show the progress spinner until the follow/block status is known
                viewHolder.follow_block_button_wait.setVisibility(View.VISIBLE);

                // The click listener is attached first, then the button state is set from the
                // cache. Both calls use the same follow or block mode.
                FollowBlockUtils.SetButtonClickListner(this.activity, viewHolder, user, public_info, getOperationTypeForFollowBlockUtils());
                FollowBlockUtils.SetButtonStatusFromeCache(user, viewHolder, getOperationTypeForFollowBlockUtils());
            }


            holder.chat_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.SendPrivateMessage(user, "MESSAGE", true);
                }
            });
        }
    }
    /**
     * Returns "Block" only for the exact value "Blocked". If the field is null, equals throws, the
     * catch swallows it, and the result is "Follow".
     */
    protected String getOperationTypeForFollowBlockUtils() {
        try {
            if (this.follower_following_blocked.equals("Blocked"))
                return "Block";
        } catch (Exception e) {

        }
        return "Follow";
    }

    @Override
    public int getItemCount() {
        return parse_objects.size();
    }

    @Override
    public void onClick(final View v) {
        if (onItemClickListener != null) {
            // The listener runs 200 ms later on a Handler of the calling thread's looper. It reads
            // the holder from the tag at that moment, so a row rebound in the meantime passes its
            // new contents.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onItemClickListener.onItemClick(v, (ViewHolder) v.getTag());
                }
            }, 200L);
        }
    }

    @Override
    public boolean onLongClick(final View v) {
        // Reports the long click as consumed as soon as a listener exists. The listener's own
        // boolean result comes later and is not used.
        if (onItemClickListener != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onItemClickListener.onItemLongClick(v, (ViewHolder) v.getTag());
                }
            }, 200L);
            return true;
        }
        return false;
    }

    /**
     * Nothing here notifies the RecyclerView, so a new row appears only after the caller notifies
     * the adapter.
     */
    public void add(ParseObject object) {
        try {
            parse_objects.add(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void add(ParseObject[] objects) {
        try {
            parse_objects.addAll(Arrays.asList(objects));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list rather than emptying it, and sends no notification; getItemCount reports
     * zero straight away.
     */
    public void clear() {
        parse_objects = new ArrayList<>();
    }


    /**
     * Caches the card's views. The constructor hides the comment layout, like and delete labels,
     * and progress view until a row is bound, and position stays 1 until onBindViewHolder sets it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        CardView card_view;
        TextView comment_header;
        TextView comment;
        TextView comment_footer;
        TextView followers;
        TextView like;
        BootstrapLabel like_button;
        BootstrapLabel delete_button;
        TextView share;
        ImageView image;
        CircleProgress progress;
        LinearLayout details_layout;
        LinearLayout admin_view;
        TextView location;
        BootstrapButton chat_button;

        LinearLayout others_comment_layout;
        ProgressBar follow_block_button_wait;
        BootstrapButton follow_block_button;
        public ParseObject parse_object;
        /**
         * The ad currently bound to this holder. The listener compares its own ad with this one to
         * drop loads that arrive after a rebind.
         */
        private NativeAd nativeAd = null;
        MediaView nativeAdMedia = null;
        View convertView = null;
        public int position;

        public ViewHolder(View itemView) {
            super(itemView);
            convertView = itemView;
            card_view = (CardView) itemView.findViewById(R.id.card_view);
            comment_header = (TextView) itemView.findViewById(R.id.comment_header);
            comment = (TextView) itemView.findViewById(R.id.comment);
            comment_footer = (TextView) itemView.findViewById(R.id.comment_footer);

            followers = (TextView) itemView.findViewById(R.id.followers);
            like = (TextView) itemView.findViewById(R.id.like);
            like_button = (BootstrapLabel) itemView.findViewById(R.id.like_button);
            delete_button = (BootstrapLabel) itemView.findViewById(R.id.delete_button);
            share = (TextView) itemView.findViewById(R.id.share);
            image = (ImageView) itemView.findViewById(R.id.image);
            progress = (CircleProgress) itemView.findViewById(R.id.progress);
            details_layout = (LinearLayout) itemView.findViewById(R.id.details_layout);
            admin_view = (LinearLayout) itemView.findViewById(R.id.admin_view);
            location = (TextView) itemView.findViewById(R.id.location);
            chat_button = (BootstrapButton) itemView.findViewById(R.id.chat_button);



            follow_block_button_wait = (ProgressBar) itemView.findViewById(R.id.follow_button_wait);
            follow_block_button = (BootstrapButton) itemView.findViewById(R.id.follow_button);


            others_comment_layout = (LinearLayout) itemView.findViewById(R.id.others_comment_layout);

            others_comment_layout.setVisibility(View.GONE);
            like_button.setVisibility(View.GONE);
            delete_button.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            position = 1;
        }

        /**
         * onBindViewHolder clears nativeAd before this runs. Each call creates a fresh ad and a
         * listener tied to both this holder and that ad.
         */
        void loadAd(Context c, String placementId) {
            others_comment_layout.setVisibility(View.GONE);
            nativeAd = new NativeAd(c, placementId);

            ListViewFBAdListener listener =
                    new ListViewFBAdListener(this, nativeAd);
            nativeAd.setAdListener(listener);

            nativeAd.loadAd();
        }

    }

    /**
     * Fills a user row's views with native ad content once the ad loads. A late load whose holder
     * has been bound to another row since is dropped.
     */
    public static class ListViewFBAdListener implements AdListener {
        private ViewHolder viewHolder;
        private NativeAd nativeAd;
        AdChoicesView adChoicesView = null;

        public ListViewFBAdListener(ViewHolder vh, NativeAd nativeAd) {
            viewHolder = vh;
            this.nativeAd = nativeAd;
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // Only logged: on failure the card stays hidden, because loadAd hid it and only a
            // successful load shows it.
            Log.e("FB_AD","ERROR="+error.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.e("FB_AD","onAdLoaded nativeAd_=" + null);
            if (nativeAd == null) { Log.e("FB_AD","onAdLoaded"); return;}
            // By now the holder may have been rebound to another row, which either cleared
            // nativeAd or started a different ad.
            if (viewHolder.nativeAd != nativeAd) return;

            viewHolder.comment_header.setText(nativeAd.getAdvertiserName());
            viewHolder.follow_block_button.setShowOutline(true);
            viewHolder.follow_block_button.setText(nativeAd.getAdCallToAction());
            viewHolder.follow_block_button_wait.setVisibility(View.GONE);
            viewHolder.chat_button.setVisibility(View.GONE);

            viewHolder.comment_footer.setText(nativeAd.getAdSocialContext());
            // Removes the adapter's row click so that taps go to the ad; the next onBindViewHolder
            // restores it.
            viewHolder.convertView.setOnClickListener(null);

            // The ad shows its icon in the row's image and handles clicks on the row, its title
            // and its button.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(viewHolder.comment_header);
            clickableViews.add(viewHolder.follow_block_button);
            nativeAd.registerViewForInteraction(viewHolder.convertView, viewHolder.nativeAdMedia, viewHolder.image, clickableViews);
            // Each listener creates its AdChoices view only once. Each loadAd makes a new
            // listener, so every ad gets its own view.
            if(adChoicesView == null) {
                // Add the AdChoices icon
                adChoicesView = new AdChoicesView(viewHolder.convertView.getContext(), nativeAd, true);

                // Clears any AdChoices icon a previous ad left in this layout before adding the
                // new one at the front.
                viewHolder.details_layout.removeAllViewsInLayout();
                viewHolder.details_layout.addView(adChoicesView, 0);
            }
            viewHolder.others_comment_layout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdClicked(Ad ad) {}

        @Override
        public void onLoggingImpression(Ad ad) {}
    }
}
