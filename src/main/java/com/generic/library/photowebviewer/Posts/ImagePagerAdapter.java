/*
 * Feeds a RecyclerView of Parse post objects, inflating one post layout per row and filling it in
 * onBindViewHolder: creator name and picture, message text with a collapsible "more" toggle, an
 * action or Ask Seller button, counts, admin tools, and finally the image or video. Every bind
 * first resets the recycled row, because a holder may still show state from an earlier post or a
 * native ad. One shared native ad is requested at non-zero multiples of the fullscreen ad count
 * and, once loaded, takes over a single later row before the field is cleared. Per-row state lives
 * in the ViewHolder and its DataHolder, while the adapter shares the post list, the tag
 * definitions from resources and the set of posts the user has expanded. The public static helpers
 * for names, profile pictures and image loading take all their inputs as arguments and need no
 * adapter instance.
 */
package com.generic.library.photowebviewer.Posts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.generic.library.Helper.AppRater;
import com.generic.library.Helper.FollowBlockUtils;
import com.generic.library.Helper.LetterTileProvider;
import com.generic.library.Helper.ParseUtils;
import com.generic.library.Helper.PostUtils;
import com.generic.library.Widget.DynamicImageView;
import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.generic.library.photowebviewer.Gallery.GridRecyclerViewAdapter;
import com.generic.library.photowebviewer.R;
import com.generic.library.photowebviewer.Users.UserProfileActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own click and long-click listener for every inflated row; a row tap only asks the
 * activity for debug output and a row long press is not consumed, while the real actions are wired
 * on child views during binding.
 */
public class ImagePagerAdapter extends RecyclerView.Adapter<ImagePagerAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "SWAP_POSTS_VIEW_ADP";
    /**
     * The one native ad shared by all rows: LoadNativeAd creates or reuses it, at most one bind
     * shows it, and that bind sets it back to null so a later eligible position starts a fresh
     * request.
     */
    private NativeAd nativeAd = null;
    /**
     * Entries of the tags_array resource, each written as key;label and split on the first ';'. An
     * entry without ';' has no label part, and reading it throws in the tag panel code.
     */
    private List<String> tags = null;
    /**
     * Backing list, used by reference rather than copied. A null list gives a count of zero, and a
     * null element makes onBindViewHolder return without touching that row.
     */
    private List<ParseObject> _post_list = null;
    /**
     * Host activity, used for resources, config lookups, toasts, ad ids, cloud events and opening
     * URLs in its internal webview.
     */
    private MHWMsgSwapViewActivity activity = null;

    /**
     * Holds the views of one dyn_published_post row plus its DataHolder. With init false no view
     * is looked up, so every view field stays null and binding such a holder would fail.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView user_name;
        public BootstrapButton follow_block_button;
        public ProgressBar follow_block_button_wait, block_button_wait;
        public ImageButton like_button_image;
        public TextView followers_count;
        public BootstrapButton block_button;
        MediaView native_ad_media;
        TextView msg_object_id, action_text_view, user_id, creator_user_public_info, resource_url, resource_type, post_time, comment_button_text, share_button_text, washare_button_text, like_count;
        Button report_post_button;
        ImageView creator_dp, play_image;
        DynamicImageView imageView;
        TextView post_text_view, more_text_view;
        ToggleButton debug_button;
        ProgressBar wait_image_loading, progressBar;
        RelativeLayout image_relative_layout;
        View debug_info_layout, convertView_;
        WebView webView;
        ScrollView scrollView;
        BootstrapButton admin_update_post_t, delete_msg_button, admin_ban_post_t, admin_mark_post_reviewed_t, plus_ten, action_button;
        BootstrapLabel search_image_on_google;
        /**
         * Filled on first bind from the activity layout, not the row, so every row shares the same
         * container for fullscreen webview video.
         */
        FrameLayout customViewContainer = null;
        LinearLayout user_info_layout, followres_div, post_ctx_menu_button_div, ad_choice_logo, admin_div, comment_button_div, like_button_div, comment_layout, admin_update;
        /**
         * Per-row post and user references, replaced on each bind; listeners created during
         * binding read through it, so they act on whatever post the holder shows when tapped.
         */
        DataHolder dholder = null;
        boolean is_ad = false;

        public ViewHolder(View item_view_, boolean init) {
            super(item_view_);
            // Kept so ad registration, the delete handler and the tag panel can reach the row
            // root.
            this.convertView_ = item_view_;
            dholder = new DataHolder();
            if (init) {
                init(item_view_);
            }
        }

        /**
         * Resolves every child by id once per holder so binding never repeats the lookups. The
         * progress bar starts hidden with a 0–100 range, matching the percentages the webview
         * reports.
         */
        private void init(View view) {
            user_info_layout = view.findViewById(R.id.user_info_layout);
            followres_div = view.findViewById(R.id.followres_div);
            ad_choice_logo = view.findViewById(R.id.ad_choice_logo);
            post_text_view = view.findViewById(R.id.post_text_view);
            more_text_view = view.findViewById(R.id.more_text_view);
            action_text_view = view.findViewById(R.id.action_text_view);
            action_button = view.findViewById(R.id.action_button);
            msg_object_id = view.findViewById(R.id.msg_object_id);
            user_id = view.findViewById(R.id.user_id);
            creator_user_public_info = view.findViewById(R.id.creator_user_public_info);
            user_name = view.findViewById(R.id.user_name);
            creator_dp = view.findViewById(R.id.creator_dp);
            play_image = view.findViewById(R.id.play_image);
            post_ctx_menu_button_div = view.findViewById(R.id.post_ctx_menu_button_div);
            admin_div = view.findViewById(R.id.admin_div);
            native_ad_media = view.findViewById(R.id.native_ad_media);
            followers_count = view.findViewById(R.id.followers_count);
            resource_type = view.findViewById(R.id.resource_type);
            resource_url = view.findViewById(R.id.resource_url);
            post_time = view.findViewById(R.id.post_time);
            admin_update_post_t = view.findViewById(R.id.admin_update_post_t);
            admin_update = view.findViewById(R.id.admin_update);
            follow_block_button = view.findViewById(R.id.follow_button);
            follow_block_button_wait = view.findViewById(R.id.follow_button_wait);
            delete_msg_button = view.findViewById(R.id.delete_msg_button);
            admin_ban_post_t = view.findViewById(R.id.admin_ban_post_t);
            admin_mark_post_reviewed_t = view.findViewById(R.id.admin_mark_post_reviewed_t);
            plus_ten = view.findViewById(R.id.plus_ten);
            comment_layout = view.findViewById(R.id.comment_layout);
            report_post_button = view.findViewById(R.id.report_post_button);
            comment_button_div = view.findViewById(R.id.comment_button_div);
            like_button_div = view.findViewById(R.id.like_button_div);
            like_button_image = view.findViewById(R.id.like_button_image);
            comment_button_text = view.findViewById(R.id.comment_button_text);
            share_button_text = view.findViewById(R.id.share_button_text);
            washare_button_text = view.findViewById(R.id.washare_button_text);
            like_count = view.findViewById(R.id.like_count);
            debug_info_layout = view.findViewById(R.id.debug_info_layout);
            scrollView = view.findViewById(R.id.post_scroll);
            wait_image_loading = view.findViewById(R.id.circularBarPager);
            image_relative_layout = view.findViewById(R.id.image_relative_layout);
            imageView = view.findViewById(R.id.image_in_post);
            search_image_on_google = view.findViewById(R.id.search_image_on_google);
            progressBar = view.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            progressBar.setMax(100);
            webView = view.findViewById(R.id.webView);
        }

    }

    /**
     * Plain bag of what a bind needs: the post, its creator and the creator's UserPublicInfo, the
     * current user and theirs, and the adapter position that LoadNativeAd uses for ad spacing.
     */
    public static class DataHolder {
        ParseUser creator_user, current_user;
        ParseObject current_user_public_info, creator_user_public_info = null;
        ParseObject the_post;
        int position;
    }

    /**
     * Columns in the grid. Above 1, rows are bound as bare media tiles, and PrepareImage divides
     * the screen width by this value to size each tile.
     */
    private int _grid_size = 1;
    /**
     * Extra rows to wait before a loaded native ad may replace a post; it is added to the
     * fullscreen ad count in the display check.
     */
    public int skipNativeAdOnPosition_ = 1;

    /**
     * Object ids of posts the user has expanded; a present key keeps that post's text at full
     * length when the row is recycled and bound again.
     */
    ConcurrentHashMap<String,Boolean> userPostExpand = new ConcurrentHashMap<String, Boolean>();

    /**
     * Loads the tag definitions once from resources. The post list is kept as given, so later
     * changes the caller makes to it appear on the next bind.
     */
    ImagePagerAdapter(MHWMsgSwapViewActivity activity, List<ParseObject> post_list, int grid_size) {
        this.activity =activity;
        this._post_list = post_list;
        this._grid_size = grid_size;
        tags = Arrays.asList(activity.getResources().getStringArray(R.array.tags_array));
    }

    public void setSkipNativeAdOnPosition(int position_){
        skipNativeAdOnPosition_=position_;
    }

    @Override
    public int getItemCount() {
        return (_post_list == null) ? 0 : _post_list.size();
    }

    @Override
    public void onClick(View view) {
        activity.tryShowDebug("onClick");
    }

    @Override
    public ImagePagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets the RecyclerView attach the row itself. The holder is also
        // stored as the view tag, so code holding only the view can reach it.
        View item_view_ = LayoutInflater.from(parent.getContext()).inflate(R.layout.dyn_published_post, parent, false);
        item_view_.setOnClickListener(this);
        item_view_.setOnLongClickListener(this);
        ViewHolder vholder = new ViewHolder(item_view_, true);
        item_view_.setTag(vholder);
        return vholder;
    }

    /**
     * Returning false leaves the long press unconsumed, so no row-level long-click action is
     * added.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Replaces a URLSpan with a ClickableSpan over the same range and with the same flags, so
     * tapping the link opens it in the activity's internal webview instead of the default URL
     * handling. Start, end and flags are read before the old span is removed, because a removed
     * span no longer has a position.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                activity.LoadUrlWithInternalWebview(activity, span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Parses the HTML into spans and routes every link in the result through makeLinkClickable
     * before showing it.
     */
    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
    }

    /**
     * Same link rerouting for text that already carries spans. Only URL spans overlapping the
     * first length characters are converted, so the length passed must cover the links that should
     * become clickable.
     */
    protected void setTextViewHTMLS(TextView text, SpannableStringBuilder strBuilder, int length) {
        URLSpan[] urls = strBuilder.getSpans(0, length, URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
    }

    /**
     * Binds one row in a fixed order: record post and users, reset every view a previous bind may
     * have changed, show an ad or request one, fill resource fields, and stop early in grid mode.
     * Otherwise it goes on to buttons, text, counts and name, and prepares media last. Most steps
     * sit in their own try block, so one missing field skips only that step.
     */
    @Override
    public void onBindViewHolder(final ImagePagerAdapter.ViewHolder vholder, int position) {
        // Re-tagging on every bind keeps the view tag pointing at this holder.
        vholder.itemView.setTag(vholder);
        if (_post_list.get(position) == null) {
            return;
        }
        // Looked up in the activity layout; if the layout has no such container the field stays
        // null and the lookup is retried on later binds.
        if (vholder.customViewContainer == null) {
            vholder.customViewContainer = (FrameLayout) activity.findViewById(R.id.customViewContainer);
        }
        vholder.dholder.position = position;
        vholder.dholder.the_post = _post_list.get(position);
        vholder.dholder.current_user = ParseUser.getCurrentUser();
        // A signed-in Parse user is required here; with none, getCurrentUser returns null and this
        // line throws before the row is filled.
        vholder.dholder.current_user_public_info = ParseUser.getCurrentUser().getParseObject("UserPublicInfo");
        // The creator comes from the post's Creator pointer; creator_user_public_info is assigned
        // only when a creator exists.
        vholder.dholder.creator_user = (ParseUser) ((vholder.dholder.the_post != null) ? vholder.dholder.the_post.getParseObject("Creator") : null);
        if (vholder.dholder.creator_user != null) {
            vholder.dholder.creator_user_public_info = vholder.dholder.creator_user.getParseObject("UserPublicInfo");
        }
        // Reset block: a recycled holder may carry visibilities, like state and text from an
        // earlier post or from an ad, so everything a later branch can change is set back to its
        // default before any branch runs.
        vholder.convertView_.setVisibility(View.VISIBLE);
        vholder.comment_button_text.setVisibility(View.VISIBLE);
        vholder.followres_div.setVisibility(View.VISIBLE);
        vholder.post_ctx_menu_button_div.setVisibility(View.VISIBLE);
        vholder.imageView.setVisibility(View.VISIBLE);
        vholder.comment_layout.setVisibility(View.VISIBLE);
        vholder.native_ad_media.setVisibility(View.GONE);
        vholder.action_text_view.setVisibility(View.GONE);
        vholder.follow_block_button_wait.setVisibility(View.GONE);
        vholder.ad_choice_logo.setVisibility(View.GONE);
        vholder.action_button.setVisibility(View.GONE);
        vholder.delete_msg_button.setVisibility(View.GONE);
        vholder.play_image.setVisibility(View.GONE);

        // The like state lives in the heart button's tag as a Boolean; the like listener casts
        // that tag, so it has to be set before any tap.
        vholder.like_button_image.setTag(false);
        vholder.like_button_image.setImageResource(R.drawable.heart_black);

        vholder.webView.setVisibility(View.GONE);
        vholder.progressBar.setVisibility(View.GONE);
        if (vholder.customViewContainer != null) {
            vholder.customViewContainer.setVisibility(View.GONE);

        }
        vholder.wait_image_loading.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = vholder.imageView.getLayoutParams();
        // The image area is shrunk to 20 pixels and hidden here; PrepareImage sets the real height
        // and shows it again, but only for image posts.
        params.height = 20;
        vholder.image_relative_layout.setVisibility(View.GONE);

        vholder.resource_url.setText("");
        vholder.resource_type.setText("");
        // Undoes collapsing from an earlier bind; the text code below applies a new limit when
        // needed.
        vholder.post_text_view.setPadding(0, 10, 0, 0);
        vholder.post_text_view.setMaxLines(Integer.MAX_VALUE);
        vholder.more_text_view.setVisibility(View.GONE);

        // Detaches the shared ad from whichever row it was last registered on before this row is
        // reused.
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }

        // Ad spacing comes from the activity; if that lookup throws, the default of 10 is kept.
        int fullscreen_interval = 10;
        try {
            fullscreen_interval = activity.GetFBAdCount(activity.FullscreenAdIDName());
        } catch (Exception ex) {
        }

        // An ad replaces this row only when one is loaded and the position is past both the
        // interval and the skip offset plus the interval; with an interval of 10 and a skip of 1,
        // the first row that can show it is position 12. Any other row instead goes through
        // LoadNativeAd, which decides by position whether to start a request.
        if (nativeAd != null && nativeAd.isAdLoaded() && position > fullscreen_interval && position>(skipNativeAdOnPosition_+fullscreen_interval)) {
            activity.tryShowDebug("FBAD");
            try {
                vholder.followres_div.setVisibility(View.GONE);
                vholder.post_ctx_menu_button_div.setVisibility(View.GONE);
                vholder.comment_layout.setVisibility(View.GONE);
                vholder.admin_div.setVisibility(View.GONE);

                // The AdChoices icon is added once per holder; a later ad bind on the same holder
                // finds the child already there.
                if (vholder.ad_choice_logo.getChildCount() == 0) {
                    AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
                    vholder.ad_choice_logo.addView(adChoicesView);
                }

                vholder.user_name.setText(nativeAd.getAdvertiserName());
                vholder.post_text_view.setText(nativeAd.getAdBodyText());
                vholder.action_text_view.setText(nativeAd.getAdSocialContext());

                // Without a call to action the follow button keeps its space but is invisible, so
                // the row layout does not shift.
                int visibility = nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE;
                vholder.follow_block_button.setVisibility(visibility);
                vholder.follow_block_button.setText(nativeAd.getAdCallToAction());
                vholder.post_time.setText(nativeAd.getSponsoredTranslation());

                // Only the advertiser name and the call-to-action button are clickable; the media
                // view and icon view are passed to the registration separately.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(vholder.user_name);
                clickableViews.add(vholder.follow_block_button);
                if (vholder.convertView_ != null) {
                    nativeAd.registerViewForInteraction(vholder.convertView_, vholder.native_ad_media, vholder.creator_dp, clickableViews);
                }
                vholder.ad_choice_logo.setVisibility(View.VISIBLE);
                vholder.native_ad_media.setVisibility(View.VISIBLE);
                vholder.action_text_view.setVisibility(View.VISIBLE);
                vholder.imageView.setVisibility(View.GONE);
                // Clearing the field means this ad is shown on this one bind only, and the next
                // eligible position starts a new request.
                nativeAd = null;
            } catch (Exception ex) {
                activity.tryShowDebug("FBAD exception: " + ex.getMessage());
            }
            // An ad row skips all post binding, including media.
            return;
        } else {
            // Load new Ad
            LoadNativeAd(vholder);
        }

        try {
            // The raw ResourceURL goes through an activity helper before display. These TextViews
            // are then the source PrepareMedia reads, so they must be filled before PrepareMedia
            // runs.
            String resource_url_str = vholder.dholder.the_post.getString("ResourceURL");
            String resource_url_public = activity.ImagePathIfDropboxMakePrivate(resource_url_str);
            vholder.resource_url.setText(resource_url_public);
        } catch (Exception ex) {
        }

        try {
            String resource_type_str = vholder.dholder.the_post.getString("ResourceType");
            vholder.resource_type.setText(resource_type_str);
        } catch (Exception ex) {
        }

        // Grid mode shows only the media: user info, comments and admin tools are hidden, and the
        // text, buttons and listeners below are never bound.
        if (_grid_size > 1) {
            vholder.user_info_layout.setVisibility(View.GONE);
            vholder.comment_layout.setVisibility(View.GONE);
            vholder.admin_div.setVisibility(View.GONE);
            PrepareMedia(vholder.dholder, vholder);
            return;
        }

        vholder.user_info_layout.setVisibility(View.VISIBLE);
        vholder.comment_layout.setVisibility(View.VISIBLE);
        vholder.admin_div.setVisibility(View.VISIBLE);

        // The moderator flag unlocks the tag panel in the same way admin status does.
        boolean is_current_user_vendor = ParseUser.getCurrentUser().getBoolean("moderator");

        if (activity.is_user_admin_ || is_current_user_vendor) {
            if (vholder.dholder.the_post != null) {
                ResetAndUpdateTagsButtonsStatus(vholder);
            }
        }

        // Sets admin-only controls and attaches every row listener that does not depend on the
        // message text.
        ConfigureButtons(vholder.dholder, vholder);

        try {
            String message_body_text = "";
            message_body_text = vholder.dholder.the_post.getString("Message");
            // Price, color and size are appended as extra paragraphs when present; with Price 499
            // the text gains "\n\nPrice : Rs499". Fields the post lacks come back null and are
            // skipped.
            String price = "",color="", size="";
            try{
                price = vholder.dholder.the_post.getString("Price");
                color = vholder.dholder.the_post.getString("Color");
                size = vholder.dholder.the_post.getString("Size");
                if(price!=null && !price.isEmpty()){
                    message_body_text+="\n\nPrice : Rs"+price;
                }
                if(color!=null && !color.isEmpty()){
                    message_body_text+="\n\nColor : "+color;
                }
                if(size!=null && !size.isEmpty()){
                    message_body_text+="\n\nSize  : "+size;
                }
            }catch (Exception e){}

            try{
                // Picks the action button. A non-empty Action_URL gives a button labelled with
                // Action (default Explore) that opens the URL internally. Otherwise, when the
                // config switch is on, the post is for sale and the creator is a seller, an Ask
                // Seller button appears. In every other case the button is hidden.
                final String action_url = vholder.dholder.the_post.getString("Action_URL");
                Boolean for_sale = vholder.dholder.the_post.getBoolean("for_sale");
                Boolean enableAskSellerButton = AbstractLevel1Activity.config.getBoolean("ENABLE_ASK_SELLER_BUTTON", true);
                String action_text = vholder.dholder.the_post.getString("Action");
                if(action_text==null || action_text.isEmpty()){
                    action_text = "Explore";
                }
                if(action_url!=null && !action_url.isEmpty()){
                    // The URL is spelled out in the action text only for a custom label.
                    if(!action_text.equals("Explore")){
                        vholder.action_text_view.setText(action_text + " : " +action_url);
                    }
                    vholder.action_button.setVisibility(View.VISIBLE);
                    vholder.action_button.setText(action_text);
                    vholder.action_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.LoadUrlWithInternalWebview(activity, action_url);
                        }
                    });
                }
                else if(enableAskSellerButton && for_sale && AbstractLevel1Activity.isSeller(vholder.dholder.creator_user)){
                    vholder.action_button.setVisibility(View.VISIBLE);
                    vholder.action_button.setText("Ask Seller");
                    vholder.action_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Read at tap time from the holder, so they reflect the post the row
                            // shows when tapped.
                            String seller_whatsapp_number = vholder.dholder.creator_user.getString("phone_number");
                            String business_name = vholder.dholder.creator_user.getString("business_name");
                            // Default message template. The placeholders SELLER, USER, APPNAME,
                            // BUSINESS_NAME and PRODUCT_URL are replaced below. replace inserts
                            // each value literally, so a '$' or '\' in a name is kept as typed.
                            String asm = AbstractLevel1Activity.config.getString("ASK_SELLER_URL", "Hi SELLER,\n\nI like your product listed on *APPNAME* Android App.\n*Link*: PRODUCT_URL\n\nCould you please tell me the final price for the product and the procedure to buy it?\n\nThanks,\nUSER");
                            // Placeholders are replaced in the order SELLER, USER, APPNAME,
                            // BUSINESS_NAME, PRODUCT_URL, and String.replace changes every
                            // occurrence, so a template may repeat a placeholder.
                            if(vholder.dholder.creator_user!=null){
                                String seller_name = SetCreatorName(null, vholder.dholder.creator_user);
                                asm = asm.replace("SELLER", seller_name);
                            }
                            if(ParseUser.getCurrentUser()!=null){
                                String user_name = SetCreatorName(null, ParseUser.getCurrentUser());
                                asm = asm.replace("USER", user_name);
                            }
                            asm = asm.replace("APPNAME", activity.getString(R.string.app_name));
                            asm = asm.replace("BUSINESS_NAME", business_name);
                            try{
                                // Product link: protocol, domain and the lowercased short app name
                                // as a path, followed by the post id, creator id, current user id
                                // and an askseller referral marker; a short name of Shop gives the
                                // path /shop. The finished message is then URL-encoded as UTF-8 so
                                // it can sit in a query parameter. If any step here throws, the
                                // message is used as it stood before that step, unencoded.
                                final String protocol = AbstractLevel1Activity.config.getString("PROTOCOL", "http://");
                                final String domain = AbstractLevel1Activity.config.getString("DOMAIN", "shop.example");
                                final String app_name_slug = "/" + activity.getString(R.string.app_short_name).toLowerCase();
                                final String url_ = protocol + domain + app_name_slug;
                                final String product_url = url_+"?p="+vholder.dholder.the_post.getObjectId() +"&u="+vholder.dholder.creator_user.getObjectId()+"&ru="+ParseUser.getCurrentUser().getObjectId()+"&r=askseller";
                                asm = asm.replace("PRODUCT_URL", product_url);
                                asm = URLEncoder.encode(asm, "utf-8");
                            }catch (Exception ex){}

                            // Both WHATSAPPNO placeholders receive the seller's phone_number, and
                            // the encoded message fills MESSAGE; the resulting messaging deep link
                            // goes to the activity's internal URL loader.
                            String template = "whatsapp://send?text=MESSAGE&phone=WHATSAPPNO&abid=WHATSAPPNO";
                            template = template.replace("WHATSAPPNO", seller_whatsapp_number);
                            template = template.replace("MESSAGE", asm);
                            activity.LoadUrlWithInternalWebview(activity, template);
                        }
                    });
                }
                else{
                    vholder.action_button.setVisibility(View.GONE);
                }
            }catch (Exception e){}

            // An empty message becomes "Surprise..." both locally and in the post object, which is
            // only changed in memory at this point; the exact placeholder text is hidden again
            // below, so posts without a caption show no text.
            if (message_body_text == null || message_body_text.isEmpty()) {
                vholder.dholder.the_post.put("Message", "Surprise...");
                message_body_text = "Surprise...";
            }

            if (message_body_text == null || message_body_text.isEmpty()) {
                vholder.post_text_view.setText("");
            } else {
                // When the action button is showing, the text first goes through the activity's
                // removeActionLinkFromText helper.
                if (vholder.action_button.getVisibility() == View.VISIBLE) {
                    message_body_text = activity.removeActionLinkFromText(message_body_text);
                }
                vholder.post_text_view.setText(message_body_text);
                vholder.post_text_view.setVisibility(View.VISIBLE);
                // Collapse long text behind the "more" toggle

                String resource_url = vholder.resource_url.getText().toString();

                // A post counts as media when the resource URL field filled earlier in this bind
                // is non-empty.
                final boolean is_media_post = (resource_url != null && !resource_url.isEmpty());

                // Media posts fold after 2 lines and text-only posts after 20.
                int MAX_LINES = (is_media_post) ? 2 : 20;

                vholder.post_text_view.setMaxLines(MAX_LINES);

                // Three independent tests mark the text too long: the laid-out line count (0 while
                // the view has no layout), the number of newline-separated lines, and length/100
                // as a rough line estimate. A text-only post of 2,150 characters gives 21 > 20,
                // and a media caption of 300 characters gives 3 > 2.
                boolean too_long = false;
                if(vholder.post_text_view.getLineCount() > MAX_LINES){
                    too_long = true;
                }
                if(message_body_text.split("\r\n|\r|\n").length > MAX_LINES){
                    too_long = true;
                }
                if(message_body_text.length()/100 > MAX_LINES){
                    too_long = true;
                }
                // The more link appears only when the text is too long and the user has not
                // expanded this post; otherwise the line limit is lifted.
                if(!userPostExpand.containsKey(vholder.dholder.the_post.getObjectId()) && too_long){
                    vholder.more_text_view.setVisibility(View.VISIBLE);
                } else{
                    vholder.post_text_view.setMaxLines(Integer.MAX_VALUE);
                    vholder.more_text_view.setVisibility(View.GONE);
                }

                // Tapping the text or the more link toggles the fold. Expanding records the post
                // id; collapsing removes it, reapplies the limit and shows the more link again
                // only if the same three tests still find the text too long.
                View.OnClickListener toggle_msg_listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if(vholder.more_text_view.getVisibility() == View.VISIBLE){
                            vholder.post_text_view.setMaxLines(Integer.MAX_VALUE);
                            vholder.more_text_view.setVisibility(View.GONE);
                            userPostExpand.put(vholder.dholder.the_post.getObjectId(), true);
                        } else{
                            userPostExpand.remove(vholder.dholder.the_post.getObjectId());
                            final int MAX_LINES = (is_media_post) ? 2 : 20;
                            vholder.post_text_view.setMaxLines(MAX_LINES);
                            String text = vholder.post_text_view.getText().toString();
                            boolean too_long = false;
                            if(vholder.post_text_view.getLineCount() > MAX_LINES){
                                too_long = true;
                            }
                            if(text.split("\r\n|\r|\n").length > MAX_LINES){
                                too_long = true;
                            }
                            if(text.length()/100 > MAX_LINES){
                                too_long = true;
                            }
                            if(too_long){
                                vholder.more_text_view.setVisibility(View.VISIBLE);
                            } else{
                                // For short text the view is refilled and made visible with no
                                // line limit, leaving it fully shown and the more link hidden.
                                vholder.post_text_view.setText("");
                                vholder.post_text_view.setVisibility(View.GONE);
                                vholder.post_text_view.setText(text);
                                vholder.post_text_view.setVisibility(View.VISIBLE);
                                vholder.post_text_view.setMaxLines(Integer.MAX_VALUE);
                                vholder.more_text_view.setVisibility(View.GONE);
                            }
                        }
                    }
                };

                vholder.more_text_view.setOnClickListener(toggle_msg_listener);
                vholder.post_text_view.setOnClickListener(toggle_msg_listener);

                // Placeholder captions are hidden; only an exact match hides the view.
                if (vholder.post_text_view.getText().toString().equals("Surprise...")) {
                    vholder.post_text_view.setVisibility(View.GONE);
                } else if (vholder.post_text_view.getText().toString().equals("media file")) {
                    vholder.post_text_view.setVisibility(View.GONE);
                }
            }

            // Linkify marks plain web addresses as URLSpans, and setTextViewHTMLS turns them into
            // internal-webview links.
            try {
                SpannableStringBuilder str = new SpannableStringBuilder(vholder.post_text_view.getText());
                Linkify.addLinks(str, Linkify.WEB_URLS);
                setTextViewHTMLS(vholder.post_text_view, str, message_body_text.length());
            } catch (Exception ex) {
            }

            // Hidden id fields on the row hold the creator and post ids; the delete, ban, review
            // and comment handlers read msg_object_id back from the view.
            try {
                String user_object_id = vholder.dholder.creator_user.getObjectId();
                vholder.user_id.setText(user_object_id);
            } catch (Exception ex) {

            }

            try {
                String user_name = "";
                // A creator without UserPublicInfo throws here, so counts, follow and like state,
                // name and picture are all skipped, and the outer catch hides the follow controls.
                vholder.creator_user_public_info.setText(vholder.dholder.creator_user_public_info.getObjectId());
                UpdateFollowersCount(vholder.dholder.creator_user, vholder.dholder.creator_user_public_info, vholder);
                FollowBlockUtils.SetButtonStatusFromeCache(vholder.dholder.creator_user, vholder, "Follow");
                FollowBlockUtils.SetLikeStatusFromeCache(vholder.dholder.the_post, vholder, "Favourites");
                UpdateCommentsCount(vholder.dholder.the_post, vholder, true);

                SetCreatorName(vholder.user_name, vholder.dholder.creator_user);
                // Resolution 0 gives a small center-cropped picture that opens the creator's
                // profile on tap.
                SetCreatorDP(activity, vholder.creator_dp, vholder.dholder.creator_user, 0);

                // Admins see a suffix after the name: a bot marker, the creator's post count, then
                // the app version and the uppercase letters of the app name from the creator's
                // installation. A bot with 12 posts, version 2.1 and app name My Shop App ends up
                // as "(BOT P12 2.1-MSA)".
                if (activity.is_user_admin_) {
                    user_name = vholder.user_name.getText().toString();
                    String bot = "";
                    if (vholder.dholder.creator_user.getBoolean("isVigoBot")) {
                        bot = "" + "vBOT";
                    } else if (vholder.dholder.creator_user.getBoolean("isMusiclyBot")) {
                        bot = "" + "mBOT";
                    } else if (vholder.dholder.creator_user.getBoolean("isBot")) {
                        bot = "" + "BOT";
                    }

                    int post_count = 0;
                    try {
                        post_count = vholder.dholder.creator_user.getParseObject("UserPublicInfo").getNumber("postCount").intValue();
                    } catch (Exception ex) {}

                    bot += " P" + post_count + " ";

                    ParseObject installation = vholder.dholder.creator_user.getParseObject("installation");
                    if(installation!=null){
                        bot+=installation.getString("appVersion");
                        bot+="-";
                        String appName = installation.getString("appName");
                        String appNameShort = "";
                        // Keeps only the uppercase letters of the app name as a short tag.
                        for(int i=0;i<appName.length();i++){
                            appNameShort+=((Character.isUpperCase(appName.charAt(i))?appName.charAt(i):""));
                        }
                        bot+=appNameShort;
                    }


                    if (!bot.isEmpty()) {
                        user_name += " (" + bot + ")";
                    }
                    vholder.user_name.setText(user_name);
                }


                try {
                    // The post's author always gets the delete button. Other users lose it unless
                    // they are admins, for whom ConfigureButtons already showed it.
                    if (vholder.dholder.creator_user.getUsername().equals(vholder.dholder.current_user.getUsername())) {
                        vholder.delete_msg_button.setVisibility(View.VISIBLE);
                    } else if (!MHWMsgSwapViewActivity.is_user_admin_) {
                        vholder.delete_msg_button.setVisibility(View.GONE);
                    }

                    // Video posts show the play overlay and hide the action button; tapping the
                    // image of such a post opens Action_URL (see PrepareImage).
                    if (vholder.dholder.the_post.getBoolean("TAG_Video")) {
                        vholder.action_button.setVisibility(View.GONE);
                        vholder.play_image.setVisibility(View.VISIBLE);
                    } else {
                        vholder.play_image.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    try {
                        vholder.follow_block_button.setVisibility(View.GONE);
                        vholder.follow_block_button_wait.setVisibility(View.GONE);
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                        vholder.post_text_view.setText("Error loading msg...");
                    }
                    ex.printStackTrace();
                }

            } catch (Exception ex) {
                try {
                    vholder.follow_block_button.setVisibility(View.GONE);
                    vholder.follow_block_button_wait.setVisibility(View.GONE);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                    vholder.post_text_view.setText("Error loading msg...");
                }
                ex.printStackTrace();
            }

            try {
                String msg_object_id = vholder.dholder.the_post.getObjectId();
                vholder.msg_object_id.setText(msg_object_id);
            } catch (Exception ex) {
            }

            // Counts of zero or less show an empty label rather than 0; both share labels show the
            // same ShareCount.
            try {
                int count = ParseUtils.GetInt(vholder.dholder.the_post, "ShareCount");
                if (count > 0) {
                    vholder.share_button_text.setText("" + count);
                    vholder.washare_button_text.setText("" + count);
                } else {
                    vholder.share_button_text.setText("");
                    vholder.washare_button_text.setText("");
                }
            } catch (Exception ex) {
            }

            try {
                int count = ParseUtils.GetInt(vholder.dholder.the_post, "LikeCount");
                if (count > 0) {
                    vholder.like_count.setText("" + count);
                } else {
                    vholder.like_count.setText("");
                }
            } catch (Exception ex) {
            }

            try {
                // The pattern gives a leading space, weekday, two-digit day, month name, year, and
                // 12-hour time with seconds in parentheses, in the device locale; a post without a
                // creation date throws and leaves the label as it was.
                SimpleDateFormat sdf = new SimpleDateFormat(" EEEE, dd MMMM yyyy (h:mm:ss a)", Locale.getDefault());
                String base = sdf.format(vholder.dholder.the_post.getCreatedAt());
                vholder.post_time.setText(base);
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            vholder.post_text_view.setText("Error loading msg...");
        }

        // The second call replaces the first; LinkMovementMethod is what lets the ClickableSpans
        // in the text receive taps.
        vholder.post_text_view.setMovementMethod(new ScrollingMovementMethod());
        vholder.post_text_view.setMovementMethod(LinkMovementMethod.getInstance());

        // Media is prepared last so it reads resource_url and resource_type after they were filled
        // above.
        PrepareMedia(vholder.dholder, vholder);
    }

    /**
     * Starts loading the shared native ad when this row's position is a non-zero multiple of the
     * fullscreen ad count; for a count of 20 that means positions 20, 40, 60 and so on. A count of
     * 0 returns at once, which also keeps the modulo from dividing by zero. An existing ad is
     * reused unless it has been invalidated. The listener is replaced on every eligible call; it
     * only logs, downloads media once the ad loads, and shows a toast to admins on impressions.
     */
    private void LoadNativeAd(final ImagePagerAdapter.ViewHolder vholder) {
        if (vholder == null) {
            return;
        }

        // Used only when the activity lookup throws; onBindViewHolder falls back to 10 in the same
        // case.
        int fullscreen_interval = 20;
        try {
            fullscreen_interval = activity.GetFBAdCount(activity.FullscreenAdIDName());
        } catch (Exception ex) {
        }

        if (fullscreen_interval == 0) {
            return;
        }

        try {
            if (vholder.dholder.position != 0 && (vholder.dholder.position % fullscreen_interval == 0)) {
                if (nativeAd == null || nativeAd.isAdInvalidated()) {
                    nativeAd = new NativeAd(activity, activity.GetFBAdId(activity.FullscreenAdIDName()));
                    nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
                }

                nativeAd.setAdListener(new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Native ad finished downloading all assets
                        Log.d("_FBAD", "Ad MediaDownloaded: " + ad.getPlacementId());
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Native ad failed to load
                        Log.d("_FBAD", "Ad error: " + ad.getPlacementId() + "  " + adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Native ad is loaded and ready to be displayed
                        try {
                            Log.d("_FBAD", "Ad loaded: " + ad.getPlacementId());
                            nativeAd.downloadMedia();
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Native ad clicked
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Native ad impression
                        if (MHWMsgSwapViewActivity.is_user_admin_) {
                            AbstractLevel1Activity.activity_on_top_.showToast("Ad logged: " + ad.getPlacementId());
                        }
                        Log.d("_FBAD", "++++++++++++++ Ad logged: " + ad.getPlacementId());
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds the tag panel for admins and moderators: one outlined toggle button per tag
     * definition in a 9-column grid, then fills in the buttons for tags listed in the post's TAGS
     * array. Runs on bind and again after every tag save, so the panel shows the saved list.
     */
    private void ResetAndUpdateTagsButtonsStatus(final ImagePagerAdapter.ViewHolder vholder) {
        final View convertView = vholder.convertView_;
        final ParseObject the_post = vholder.dholder.the_post;

        GridLayout panel = (GridLayout) convertView.findViewById(R.id.grid_tag_panel);
        panel.removeAllViews();
        int dn = tags.size();
        // Row count is size/9 plus one: 20 tags give 3 rows, and an exact multiple such as 18
        // gives one spare row.
        int rn = dn / 9;
        panel.setColumnCount(9);
        panel.setRowCount(rn + 1);
        final HashMap<String, BootstrapButton> tagButtonMapFinal = new HashMap<>();

        int i = 0, currentColumn = 0;
        for (String t : tags) {
            if (currentColumn == 9) {
                currentColumn = 0;
            }
            // The part before the first ';' is the tag key and the rest is the button label; the
            // map is keyed by tag key so that saved TAGS can find their buttons.
            String[] tag_ = t.split(";", 2);
            BootstrapButton btn = new BootstrapButton(activity);
            btn.setBootstrapBrand(DefaultBootstrapBrand.REGULAR);
            btn.setText(tag_[1]);
            setTagButtonOn(btn, false);
            GridLayout.Spec rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
            GridLayout.Spec colSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
            GridLayout.LayoutParams gridParam = new GridLayout.LayoutParams(rowSpec, colSpec);
            gridParam.leftMargin = 15;
            gridParam.bottomMargin = 15;
            panel.addView(btn, gridParam);
            tagButtonMapFinal.put(tag_[0], btn);

            // A tap makes the choice single-select: every other button is turned off, then this
            // one flips, because isShowOutline is true exactly when the button was off. The
            // resulting selection is saved at once.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GridLayout panel = (GridLayout) convertView.findViewById(R.id.grid_tag_panel);
                    for (int i = 0; i < panel.getChildCount(); i++) {
                        View c = panel.getChildAt(i);
                        if (c != view) {
                            setTagButtonOn(((BootstrapButton) c), false);
                        }
                    }
                    BootstrapButton b = ((BootstrapButton) view);
                    setTagButtonOn(b, b.isShowOutline());
                    AddTagOnPost(vholder, tagButtonMapFinal);
                }
            });

            // A long press flips only this button and keeps the others, so several tags can be
            // combined; the Like tag is cleared whenever a different tag is long-pressed.
            btn.setOnLongClickListener( new View.OnLongClickListener(){

                @Override
                public boolean onLongClick(View view) {
                    BootstrapButton b = ((BootstrapButton)view);
                    setTagButtonOn(b, b.isShowOutline());
                    if(view != tagButtonMapFinal.get("Like") ){
                        setTagButtonOn(tagButtonMapFinal.get("Like"), false);
                    }
                    AddTagOnPost(vholder, tagButtonMapFinal);
                    return false;
                }
            });
            i++;
            currentColumn++;
        }

        // Saved tags light up their buttons. A stored RemedyTips is shown on the Like button, and
        // a tag with no matching button produces a toast through showToastD instead.
        JSONArray tag_list = the_post.getJSONArray("TAGS");
        if (tag_list != null) {
            Log.d("TAGS_", "We have tags on this post count: " + tag_list.length());
            for (i = 0; i < tag_list.length(); i++) {
                try {
                    String tag_ = tag_list.getString(i);
                    if (tag_.equals("RemedyTips")) {
                        tag_ = "Like";
                    }
                    Log.d("TAGS_", tag_);
                    if (tagButtonMapFinal.get(tag_) == null) {
                        activity.showToastD(tag_ + " tag has no button");
                    } else {
                        setTagButtonOn(tagButtonMapFinal.get(tag_), true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Status true means selected and draws the button filled; false draws it outlined. The other
     * styling is reapplied on every call, so all buttons look alike whichever path set them.
     */
    private void setTagButtonOn(BootstrapButton btn, boolean status) {
        btn.setShowOutline(!(status));
        btn.setRounded(true);
        btn.setBootstrapSize(1.0f);
        btn.setPadding(3, 3, 3, 3);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25.0f);
        btn.setMinimumWidth(100);
    }

    /**
     * Reads the selection from the buttons, not from the post: the key of every filled button goes
     * into TAGS, and an empty selection removes TAGS. The post is marked Reviewed and saved in the
     * background.
     */
    public void AddTagOnPost(final ImagePagerAdapter.ViewHolder vholder, HashMap<String, BootstrapButton> tagButtonMapFinal) {
        ParseObject the_post = vholder.dholder.the_post;
        // ShareCount is floored at 1 for the comparison below. Selecting EC adds 5, and the stored
        // count changes only when that total is higher: from 0 or 1 it becomes 5, from 7 it stays
        // 7.
        int sc_orig = the_post.getInt("ShareCount");
        if (sc_orig <= 0) {
            sc_orig = 1;
        }
        // A 15 ms vibration confirms the tap.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(15L);

        int new_sc = 0;
        List<String> applied_tags = new ArrayList<>();
        for (String t : tags) {
            String[] tag_ = t.split(";", 2);
            String tn = tag_[0];
            BootstrapButton btn = tagButtonMapFinal.get(tn);
            // isShowOutline() reports the outline state, so !isShowOutline() means the button is
            // filled, which means selected.
            if (!btn.isShowOutline()) {
                // The Video tag is mirrored into the TAG_Video boolean that binding and image taps
                // check.
                if (tn.equals("Video")) {
                    the_post.put("TAG_" + tn, true);
                }
                applied_tags.add(tn);

                if (tn.equals("EC")) {
                    new_sc += 5;
                }
            } else{
                if (tn.equals("Video")) {
                    the_post.remove("TAG_" + tn);
                }
            }
        }
        if(applied_tags.isEmpty()){
            the_post.remove("TAGS");
        } else{
            the_post.put("TAGS", applied_tags);
        }
        if (new_sc > sc_orig) {
            the_post.put("ShareCount", new_sc);
        }
        the_post.put("Reviewed", true);
        // The panel is rebuilt from the post whether or not the save succeeded; only a successful
        // save reports a POST_TAGGED event through the cloud function.
        the_post.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                ResetAndUpdateTagsButtonsStatus(vholder);
                if (e != null) {
                    activity.showToast("Error!");
                    return;
                }
                activity.CallCloudFunctionForAppEvent(activity, "POST_TAGGED", vholder.dholder.the_post.getObjectId(), vholder.dholder.creator_user.getObjectId(), false);
            }
        });
    }

    /**
     * Picks the media by the type text: a type containing video loads the webview player and a
     * type containing image loads the picture, so a type containing both words runs both. An empty
     * URL or type leaves the media area as the bind reset left it, hidden.
     */
    private void PrepareMedia(final DataHolder dholder, final ImagePagerAdapter.ViewHolder vholder) {
        String resource_url = vholder.resource_url.getText().toString();
        if (resource_url == null || resource_url.isEmpty()) {
            return;
        }
        String resource_type = vholder.resource_type.getText().toString();
        if (resource_type == null || resource_type.isEmpty()) {
            return;
        }
        if (resource_type.contains("video")) {
            PrepareVideo(dholder, vholder, resource_url);
        }
        if (resource_type.contains("image")) {
            PrepareImage(activity, _grid_size, vholder, resource_url, dholder);
        }
    }

    /**
     * Shows the stored CommentsCount, left blank when zero. For admins it also counts the Comments
     * rows whose ParentPost is this post; when that count is positive it is shown, and it is
     * written back if it differs from the stored value. A real count of zero changes nothing.
     */
    private void UpdateCommentsCount(final ParseObject the_post, final ImagePagerAdapter.ViewHolder vholder, boolean update_if_needed) {
        int comments_count = 0;
        try {
            comments_count = ParseUtils.GetInt(the_post, "CommentsCount");
            if (comments_count > 0) {
                vholder.comment_button_text.setText("" + comments_count);
            } else {
                vholder.comment_button_text.setText("");
            }
        } catch (Exception ex) {
        }

        if (!MHWMsgSwapViewActivity.is_user_admin_) {
            return;
        }

        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Comments");
            query.whereEqualTo("ParentPost", the_post);
            final int f_comments_count = comments_count;
            query.countInBackground(new CountCallback() {
                @Override
                public void done(int i, ParseException e) {
                    if (e == null && i > 0) {
                        if (i > 0) {
                            vholder.comment_button_text.setText("" + i);
                        }
                        if (f_comments_count != i) {
                            the_post.put("CommentsCount", i);
                            the_post.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    // Do Nothing
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Shows admin controls only to admins, colors the header for them, and attaches every row
     * listener. Listeners capture this holder and its DataHolder, so each acts on whatever post
     * the holder shows when tapped.
     */
    private void ConfigureButtons(final DataHolder dholder, final ImagePagerAdapter.ViewHolder vholder) {
        if (activity.is_user_admin_) {
            vholder.delete_msg_button.setVisibility(View.VISIBLE);
            vholder.admin_ban_post_t.setVisibility(View.VISIBLE);
            vholder.admin_mark_post_reviewed_t.setVisibility(View.VISIBLE);
            vholder.plus_ten.setVisibility(View.VISIBLE);
            vholder.admin_update.setVisibility(View.VISIBLE);
        } else {
            vholder.delete_msg_button.setVisibility(View.GONE);
            vholder.admin_ban_post_t.setVisibility(View.GONE);
            vholder.admin_mark_post_reviewed_t.setVisibility(View.GONE);
            vholder.plus_ten.setVisibility(View.GONE);
            vholder.admin_update.setVisibility(View.GONE);
        }

        try {
            // Users without AllowVisiblePost lose the comment count label; a missing current user
            // falls into the catch and changes nothing.
            if (!ParseUser.getCurrentUser().getBoolean("AllowVisiblePost")) {
                vholder.comment_button_text.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }

        // Admin header color: white by default, cyan for posts whose channel_hint is ALL, yellow
        // when such a post also has default_broadcast_scheam set, and pink for other posts whose
        // creator has any UserType.
        if (activity.is_user_admin_) {
            vholder.user_info_layout.setBackgroundColor(Color.WHITE);
            boolean broadcast_mode = false;
            String channel_hint = dholder.the_post.getString("channel_hint");
            if (channel_hint != null && channel_hint.equals("ALL")) {
                broadcast_mode = true;
            }
            if (broadcast_mode) {
                vholder.user_info_layout.setBackgroundColor(Color.CYAN);
                boolean default_broadcast_schema = dholder.the_post.getBoolean("default_broadcast_scheam");
                if (default_broadcast_schema) {
                    vholder.user_info_layout.setBackgroundColor(Color.YELLOW);
                }
            } else if (dholder.creator_user != null && dholder.creator_user.getString("UserType") != null) {
                vholder.user_info_layout.setBackgroundColor(Color.parseColor("#ffe0f3"));
            }
        }

        vholder.admin_update_post_t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostUtils.EditPost(activity, dholder.the_post.getObjectId());
            }
        });

        vholder.user_info_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A post without a creator makes the header tap do nothing.
                if (dholder.creator_user == null) {
                } else {
                    Intent intent = new Intent(activity, UserProfileActivity.class);
                    intent.putExtra("PROFILE_USER_ID", dholder.creator_user.getObjectId());
                    activity.startActivity(intent);
                }
            }
        });

        vholder.comment_button_div.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Auto-created users get the login dialog instead of the comments screen; the like
                // handler does the same.
                if (activity.IsAutoCreatedUser()) {
                    activity.initParseUserAndInstallation.ShowLoginDialogBox(false);
                } else {
                    Intent intent = new Intent(activity, MHWCommentsActivity.class);
                    intent.putExtra("POST_ID", vholder.msg_object_id.getText().toString());
                    activity.startActivityWithInternet(intent, false);
                }
            }
        });

        vholder.like_button_div.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.IsAutoCreatedUser()) {
                    activity.initParseUserAndInstallation.ShowLoginDialogBox(false);
                } else {
                    // The current like state comes from the heart's tag, and the same flag decides
                    // whether the post is removed from or added to both relations.
                    final boolean already_liked = (boolean) vholder.like_button_image.getTag();
                    try {
                        // Two relations change: the user's UserPublicInfo Favourites and the
                        // post's FavouritesForUsers. The current ParseUser and the post are saved
                        // separately, and only the user save shows a toast.
                        ParseRelation<ParseObject> user_fav = vholder.dholder.current_user_public_info.getRelation("Favourites");

                        if (already_liked) {
                            user_fav.remove(vholder.dholder.the_post);
                        } else {
                            user_fav.add(vholder.dholder.the_post);
                        }
                        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (already_liked) {
                                    activity.showToast("Removed from Favourites");
                                } else {
                                    activity.showToast("Saved in Favourites");
                                }
                            }
                        });

                        ParseRelation<ParseObject> post_favfu = vholder.dholder.the_post.getRelation("FavouritesForUsers");
                        if (already_liked) {
                            post_favfu.remove(ParseUser.getCurrentUser());
                        } else {
                            post_favfu.add(ParseUser.getCurrentUser());
                        }
                        vholder.dholder.the_post.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                            }
                        });

                        // The icon and tag flip right away, before either save finishes.
                        if (already_liked) {
                            vholder.like_button_image.setTag(false);
                            vholder.like_button_image.setImageResource(R.drawable.heart_black);
                        } else {
                            vholder.like_button_image.setTag(true);
                            vholder.like_button_image.setImageResource(R.drawable.heart);
                            // A new like can open the activity's share prompt; the config key
                            // defaults to on.
                            if(MHWMsgSwapViewActivity.config.getBoolean("TRIGGER_FB_SHARE_ON_LIKE_BUTTON", true)){
                                activity.FacebookPostOnWallWithConformation(PostOperationUtils.PostObjToMessageInfo(activity, vholder.dholder.the_post));
                            }
                        }
                        // Caches the new state for later binds and reports POST_LIKE through the
                        // cloud function.
                        FollowBlockUtils.CacheValueInLocalMap(vholder.dholder.the_post, !already_liked, "Favourites");
                        activity.CallCloudFunctionForAppEvent(activity, "POST_LIKE", vholder.dholder.the_post.getObjectId(), vholder.dholder.creator_user.getObjectId(), true);
                    } catch (Exception ex) {
                        if (MHWMsgSwapViewActivity.is_user_admin_) {
                            activity.showToast(ex.getMessage());
                        }
                    }
                }
                // The rating prompt check runs 2.1 seconds after every tap, including taps that
                // only opened the login dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppRater.app_launched(activity);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 2100);
            }
        });

        vholder.delete_msg_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the post again by the id in the hidden msg_object_id view. Posts whose
                // creator has isInstaBot are never deleted: only admins may act on them, and then
                // the post is just hidden with Visible set to false. Other posts have their
                // comments deleted and then the post itself.
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Posts_v1");
                activity.SetQueryCachePolocy(query);
                query.getInBackground(vholder.msg_object_id.getText().toString(), new GetCallback<ParseObject>() {
                    public void done(ParseObject msgObject, ParseException e) {
                        if (e != null) {
                            activity.showToast("Unable to delete.\nException: " + e.getMessage());
                        } else if (msgObject != null) {
                            boolean vigo_bot = false;
                            try {
                                vigo_bot = vholder.dholder.creator_user.getBoolean("isInstaBot");
                            } catch (Exception ex) {
                            }
                            if (vigo_bot) {
                                if (!MHWMsgSwapViewActivity.is_user_admin_) {
                                    return;
                                }
                                msgObject.put("Visible", false);
                                msgObject.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        activity.showToast("Banned!");
                                    }
                                });
                            } else {
                                ParseQuery<ParseObject> query = ParseQuery.getQuery("Comments");
                                query.whereEqualTo("ParentPost", msgObject);
                                query.findInBackground(new FindCallback<ParseObject>() {
                                    @Override
                                    public void done(List<ParseObject> list, ParseException e) {
                                        try {
                                            ParseObject.deleteAllInBackground(list);
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                                // The toast and the hidden row below do not wait for this delete
                                // or the comment deletes to finish.
                                msgObject.deleteInBackground();

                                activity.showToast("Msg successfully deleted!!!");
                                vholder.convertView_.setVisibility(View.GONE);
                            }
                        } else {
                            activity.showToast("Unable to delete");
                        }
                    }
                });
            }
        });

        // Admin-only: hides the post by saving Visible false on a freshly fetched copy.
        vholder.admin_ban_post_t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MHWMsgSwapViewActivity.is_user_admin_) {
                    return;
                }
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Posts_v1");
                activity.SetQueryCachePolocy(query);
                query.getInBackground(vholder.msg_object_id.getText().toString(), new GetCallback<ParseObject>() {
                    public void done(ParseObject msgObject, ParseException e) {
                        if (e != null) {
                            activity.showToast("Unable to delete.\nException: " + e.getMessage());
                        } else if (msgObject != null) {
                            msgObject.put("Visible", false);
                            msgObject.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    activity.showToast("Banned!");
                                }
                            });
                        } else {
                            activity.showToast("Unable to delete");
                        }
                    }
                });
            }
        });

        // Admin-only: reports POST_REVIEWED first, then sets Reviewed on a freshly fetched copy of
        // the post.
        vholder.admin_mark_post_reviewed_t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MHWMsgSwapViewActivity.is_user_admin_) {
                    return;
                }
                activity.CallCloudFunctionForAppEvent(activity, "POST_REVIEWED", vholder.dholder.the_post.getObjectId(), vholder.dholder.creator_user.getObjectId(), true);

                ParseQuery<ParseObject> query = ParseQuery.getQuery("Posts_v1");
                activity.SetQueryCachePolocy(query);
                query.getInBackground(vholder.msg_object_id.getText().toString(), new GetCallback<ParseObject>() {
                    public void done(ParseObject msgObject, ParseException e) {
                        if (e != null) {
                            activity.showToast("Unable to delete.\nException: " + e.getMessage());
                        } else if (msgObject != null) {
                            msgObject.put("Reviewed", true);
                            msgObject.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    activity.showToast("Marked Reviewed");
                                }
                            });
                        } else {
                            activity.showToast("Unable to delete");
                        }
                    }
                });
            }
        });

        // A long press on the text and a tap on the menu area open the same popup menu.
        vholder.post_text_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    PostOperationUtils.DropPopupmenu(activity, vholder);
                } catch (Exception ex) {
                }
                return false;
            }
        });

        vholder.post_ctx_menu_button_div.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    PostOperationUtils.DropPopupmenu(activity, vholder);
                } catch (Exception ex) {
                }
            }
        });

        vholder.report_post_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the Posts_v1 table, the post's objectId and the SpamCount field with a
                // step of 1 to the activity's rating helper; the callback disables the report
                // button for this row.
                activity.setRatingOnParse(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject the_post,ParseException e) {
                        vholder.report_post_button.setEnabled(false);
                        activity.showToast("Post reported as SPAM!");
                    }
                }, "Posts_v1", "objectId", vholder.msg_object_id.getText().toString(),
                        null, "SpamCount", 1, true, true, true);
            }
        });

        // Follow button wiring is delegated to FollowBlockUtils with the creator and the creator's
        // public info.
        FollowBlockUtils.SetButtonClickListner(activity, vholder, dholder.creator_user, dholder.creator_user_public_info, "Follow");

    }

    /**
     * Builds the counts line; 3 followers and 40 coins give "( 3 Followers   40 Coins )". Admins
     * also see the blocked-by count, plus city, state and country when the creator's Address is
     * non-empty.
     */
    private void UpdateFollowersCount(ParseUser creator_user, ParseObject creator_user_public_info, final ImagePagerAdapter.ViewHolder vholder) {
        int followers = ParseUtils.GetInt(creator_user_public_info, "followersCount");
        int blocked_by = ParseUtils.GetInt(creator_user_public_info, "blockedByCount");

        int coins = 0;
        try {
            coins = ParseUtils.GetInt(creator_user, "COINS");
        } catch (Exception ex) {
        }
        String str = "( " + followers + " Followers" + "   " + coins + " Coins" + " )";
        vholder.followers_count.setText(str);

        if (activity.is_user_admin_) {
            try {
                String local_address = creator_user.getString("Address");
                String from = "";
                if (local_address != null && local_address.length() > 0) {
                    from = "From: " + creator_user.getString("City") + ", " + creator_user.getString("State") + ", " + creator_user.getString("Country") + " ";
                }
                str = "( " + followers + " Followers" + "   " + coins + " Coins" + "   " + blocked_by + " BlockedBy)" + "   " + from;
                vholder.followers_count.setText(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the banner layout only when its config flag is true (default false); a row without
     * that layout is left unchanged, and any error is ignored.
     */
    private void ShowAdInNotification(ViewGroup item_view) {
        try {
            {
                Boolean show_startapp_ad = AbstractLevel1Activity.config.getBoolean("STARTAPP_AD_IN_SWAP_NOTIFICATION", false);
                LinearLayout ll = (LinearLayout) item_view.findViewById(R.id.startAppBannerLayout);
                if (ll == null) {
                } else {
                    if (show_startapp_ad) {
                        ll.setVisibility(View.VISIBLE);
                    } else {
                        ll.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Prepares the row's webview for inline video: images, JavaScript, zoom, DOM storage and
     * caching are on, autoplay needs no gesture from API 17, and a hardware layer is used from API
     * 19. The page client shows the progress bar during loads and reveals the webview when a page
     * finishes; the chrome client moves fullscreen video into the activity's shared container. New
     * clients are attached on every video bind.
     */
    private void SetupWebview(DataHolder dholder, final ImagePagerAdapter.ViewHolder vholder) {
        // Set webview
        vholder.webView.setBackgroundColor(Color.BLACK);
        vholder.webView.getSettings().setLoadsImagesAutomatically(true);
        vholder.webView.getSettings().setSupportZoom(true);
        vholder.webView.getSettings().setDatabaseEnabled(true);
        vholder.webView.getSettings().setJavaScriptEnabled(true);

        vholder.webView.getSettings().setLoadWithOverviewMode(true);
        vholder.webView.getSettings().setUseWideViewPort(true);

        // Performance tips
        // Initialise the WebSettings
        try {
            vholder.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                vholder.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                vholder.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                vholder.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            vholder.webView.getSettings().setDomStorageEnabled(true);
            vholder.webView.getSettings().setAppCacheEnabled(true);
        }

        vholder.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        vholder.webView.setScrollbarFadingEnabled(true);

        final WebViewClient webViewClient = new WebViewClient() {
            // The URL a load started with. A finished URL that differs is logged as a redirect and
            // the field becomes null, and the next start then records its own URL.
            private String pendingUrl = "";

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (pendingUrl == null) {
                    pendingUrl = url;
                    Log.d(TAG, "webview onPageStarted: " + pendingUrl);
                }

                // Every load resets the bar to 0 and shows it; onPageFinished hides it again.
                vholder.progressBar.setVisibility(View.VISIBLE);
                vholder.progressBar.setProgress(0);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // detect HTTP redirects only
                if (!url.equals(pendingUrl)) {
                    Log.d(TAG, "webview Detected HTTP redirect " + pendingUrl + "->" + url);
                    pendingUrl = null;
                }

                // The bind reset leaves the webview GONE; it becomes visible only once a page has
                // finished loading.
                vholder.webView.setVisibility(View.VISIBLE);

                vholder.progressBar.setVisibility(View.GONE);
                vholder.progressBar.setProgress(100);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the webview follow every navigation itself.
                return false;
            }
        };

        vholder.webView.setWebViewClient(webViewClient);

        final WebChromeClient webChromeClient = new WebChromeClient() {

            private WebChromeClient.CustomViewCallback customViewCallback;
            private View mCustomView;
            private View mVideoProgressView;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress values 0–100 feed the bar whose max init set to 100.
                vholder.progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onShowCustomView(final View view, int requestedOrientation, final WebChromeClient.CustomViewCallback callback) {
                // The orientation-aware form forwards to the two-argument one, so both entry
                // points share the single-view rule.
                onShowCustomView(view, callback);
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // Only one fullscreen view at a time: a second request is dismissed at once
                // through its callback.
                if (mCustomView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                        callback.onCustomViewHidden();
                    }
                    return;
                }
                mCustomView = view;
                vholder.webView.setVisibility(View.GONE);
                // Relies on customViewContainer, which onBindViewHolder looks up; the inline
                // webview is hidden while the video fills the container.
                vholder.customViewContainer.setVisibility(View.VISIBLE);
                vholder.customViewContainer.addView(view);
                customViewCallback = callback;
            }

            @Override
            public View getVideoLoadingProgressView() {
                // Inflated once per chrome client and then reused.
                if (mVideoProgressView == null) {
                    LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
                    mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
                }

                return mVideoProgressView;
            }

            @Override
            public void onHideCustomView() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                    super.onHideCustomView();
                }

                // Does nothing if no fullscreen view is showing; otherwise restores the inline
                // webview, removes the fullscreen view and tells the player it was hidden.
                if (mCustomView == null) {
                    return;
                } else {
                    vholder.webView.setVisibility(View.VISIBLE);
                    vholder.customViewContainer.setVisibility(View.GONE);
                    // Hide the custom view.
                    mCustomView.setVisibility(View.GONE);
                    // Remove the custom view from its container.
                    vholder.customViewContainer.removeView(mCustomView);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                        customViewCallback.onCustomViewHidden();
                    }
                    mCustomView = null;
                }
            }
        };
        vholder.webView.setWebChromeClient(webChromeClient);
    }

    /**
     * female is tested before male because "female" contains "male"; an unknown non-empty value
     * leaves the text unchanged, and a null public info is caught.
     */
    private void SetCreatorGender(final ToggleButton mb_follow_button, ParseObject creator_user_public_info) {
        try {
            String gender = creator_user_public_info.getString("FBGender");
            if (gender != null && !gender.isEmpty()) {
                if (gender.toLowerCase().contains("female")) {
                    mb_follow_button.setText("Follow her posts");
                } else if (gender.toLowerCase().contains("male")) {
                    mb_follow_button.setText("Follow his posts");
                }
            } else {
                mb_follow_button.setText("Follow user posts");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Display name for a user: FBName, or business_name for sellers, else the part of the email
     * before @ with its first letter uppercased, else Not signed in. Digits can be stripped by
     * config, and the result is cut to USER_NAME_MAX_LENGTH characters (default 50): a local part
     * abc99 becomes Abc99, or Abc with digit stripping. A null user throws and returns an empty
     * string; when text_view is given, the name is also set on it.
     */
    public static String SetCreatorName(TextView text_view, ParseUser creator_user) {
        String creator_name = "Not signed in";
        try {
            String FBName = creator_user.getString("FBName");
            if(AbstractLevel1Activity.isSeller(creator_user)){
                FBName = creator_user.getString("business_name");
            }

            String email = creator_user.getEmail();
            if (FBName != null && !FBName.isEmpty()) {
                creator_name = FBName;
            } else if (email != null && !email.isEmpty()) {
                creator_name = email.replaceAll("@.*", "");
                try {
                    // An empty local part makes substring throw; the catch keeps the empty name.
                    creator_name = creator_name.substring(0, 1).toUpperCase() + creator_name.substring(1);
                } catch (Exception ex) {
                }
            }

            if (AbstractLevel1Activity.config.getBoolean("REMOVE_DIGITS_FROM_USER_NAME", false)) {
                creator_name = creator_name.replaceAll("[0-9]", "");
            }

            String new_creator_name = creator_name.substring(0, Math.min(creator_name.length(), AbstractLevel1Activity.config.getInt("USER_NAME_MAX_LENGTH", 50)));
            if (text_view != null) {
                text_view.setText(new_creator_name);
            }
            return new_creator_name;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Form for callers that have only a URL and a name; with no user, the profile tap does
     * nothing.
     */
    public static void SetCreatorDP(AbstractLevel1Activity activity, ImageView creator_dp, String DP_URL_original, String fc_name_original, int resolution) {
        SetCreatorDP(activity, creator_dp, DP_URL_original, fc_name_original, null, resolution);
    }

    /**
     * Form for callers that have a user; the empty URL and name are replaced by the user's own
     * values.
     */
    public static void SetCreatorDP(AbstractLevel1Activity activity, ImageView creator_dp, ParseUser creator_user, int resolution) {
        SetCreatorDP(activity, creator_dp, "", "", creator_user, resolution);
    }

    /**
     * Loads a user's profile picture into creator_dp. A given user overrides the URL and name
     * arguments with its DP_URL and display name. Without a URL, or when loading fails or is
     * cancelled, a letter tile built from the name is shown instead. Any exception is swallowed
     * and the view stays as it was.
     */
    public static void SetCreatorDP(final AbstractLevel1Activity activity, final ImageView creator_dp, String DP_URL_original, String fc_name_original, final ParseUser creator_user, final int resolution) {
        try {
            // Admins can long-press a picture to pass that user to ChangeToThisParseUser.
            if (AbstractLevel1Activity.is_user_admin_) {
                creator_dp.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        activity.initParseUserAndInstallation.ChangeToThisParseUser(creator_user);
                        return false;
                    }
                });
            }

            String DP_URL = DP_URL_original;
            String fc_name = fc_name_original;

            if (creator_user != null) {
                DP_URL = creator_user.getString("DP_URL");
                fc_name = SetCreatorName(null, creator_user);
            }

            // small image or large image
            if (resolution == 0) {
                // Small size use image default view in ListView
                creator_dp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (creator_user != null) {
                            Intent intent = new Intent(activity, UserProfileActivity.class);
                            intent.putExtra("PROFILE_USER_ID", creator_user.getObjectId());
                            activity.startActivity(intent);
                        }
                    }
                });
                creator_dp.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            if (DP_URL == null || DP_URL.isEmpty()) {
                SetNameAsDP(activity, creator_dp, fc_name);
                return;
            }

            final String final_name = fc_name;
            // The first load uses the disk cache and no decode scaling, and resetViewBeforeLoading
            // clears any picture left from the row's previous user before the new one arrives.
            AbstractLevel1Activity.imageLoader.displayImage(DP_URL, creator_dp, new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                    .postProcessor(new BitmapProcessor() {
                        @Override
                        public Bitmap process(Bitmap loadedImage) {
                            // The bitmap is squashed to a square without keeping its aspect ratio:
                            // 100 px for resolution 0, 300 px for any higher value.
                            int wh = (resolution > 0) ? 300 : 100;
                            return Bitmap.createScaledBitmap(loadedImage, wh, wh, false);
                        }
                    }).build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    SetNameAsDP(activity, creator_dp, final_name);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    SetNameAsDP(activity, creator_dp, final_name);
                }
            });
            // Resolution 2 starts a second, larger load into the same view: type=normal in the URL
            // becomes width=600&height=600, and the result is scaled to 800 by 800.
            if (resolution == 2) {
                DP_URL = DP_URL.replace("type=normal", "width=600&height=600");
                AbstractLevel1Activity.imageLoader.displayImage(DP_URL, creator_dp, new DisplayImageOptions.Builder().showImageOnLoading(android.R.drawable.ic_menu_camera).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).postProcessor(new BitmapProcessor() {
                            @Override
                            public Bitmap process(Bitmap loadedImage) {
                                return Bitmap.createScaledBitmap(loadedImage, 800, 800, false);
                            }
                }).build(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        SetNameAsDP(activity, creator_dp, final_name);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        SetNameAsDP(activity, creator_dp, final_name);
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws a letter tile of letter_tile_size pixels, passing the name as both text arguments of
     * the provider; a null name becomes empty.
     */
    private static void SetNameAsDP(AbstractLevel1Activity activity, ImageView creator_dp, String fc_name) {
        if (fc_name == null) {
            fc_name = "";
        }
        Resources resources = activity.getResources();
        int size = resources.getDimensionPixelSize(R.dimen.letter_tile_size);
        LetterTileProvider mLetterTileProvider = new LetterTileProvider(activity);
        Bitmap letterTile = mLetterTileProvider.getLetterTile(fc_name, fc_name, size, size);
        creator_dp.setImageBitmap(letterTile);
    }

    /**
     * Pairs a webview with the HTML loaded into it.
     */
    class WebViewContent {
        public WebView webview;
        public String content;
    }

    /**
     * Sets up the row's webview and loads a minimal page with a full-width video element that uses
     * the resource URL as an MP4 source. The webview stays hidden until the page finishes loading.
     */
    private void PrepareVideo(DataHolder dholder, final ImagePagerAdapter.ViewHolder vholder, String resource_url) {
        SetupWebview(dholder, vholder);
        try {
            // Escape the URL before placing it into the HTML attribute
            String video_path = resource_url.replace("&", "&amp;").replace("\"", "&quot;")
                    .replace("<", "&lt;").replace(">", "&gt;");
            // & is replaced first so the & of the entities added after it is not escaped again; a
            // URL ending in ?a=1&b=2 ends in ?a=1&amp;b=2 inside the attribute.
            String tag_video_html = "<html><body><head><style>video {\n" +
                    "  width: 100%    !important;\n" +
                    "  height: auto   !important;\n" +
                    "  background: url() no-repeat;} </style></head>" + "<video id=\"video\" controls " + "poster=\"http://sierrafire.cr.usgs.gov/images/loading.gif\">" + "<source src=\"" + video_path + "\" type=\"video/mp4\"></video></body></html>";
            // loadData takes the page as a string with the given MIME type and encoding.
            vholder.webView.loadData(tag_video_html, "text/html", "UTF-8");
            WebViewContent webViewContent = new WebViewContent();
            webViewContent.webview = vholder.webView;
            webViewContent.content = tag_video_html;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Scales one 0–255 channel up by fraction and caps it at 255: 200 with 0.2 gives 240, while
     * 220 gives 264, which is capped to 255.
     */
    private int lightenColor(int color, double fraction) {
        double d_c = color;
        d_c = Math.min(d_c + (d_c * fraction), 255);
        return (int) d_c;
    }

    /**
     * Applies lightenColor to red, green and blue and keeps alpha unchanged.
     */
    private int lighten(int primaryColor, double fraction) {
        int red, blue, green;

        red = Color.red(primaryColor);
        green = Color.green(primaryColor);
        blue = Color.blue(primaryColor);

        red = lightenColor(red, fraction);
        green = lightenColor(green, fraction);
        blue = lightenColor(blue, fraction);
        int alpha = Color.alpha(primaryColor);

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Sizes and fills the image area of a row. The width is the screen width divided by grid_size
     * and the height cap is 1.2 times that; a stored HSF (height over width) picks the height,
     * otherwise the area is square. A blurred base64 thumbnail from ImageTN shows first and
     * doubles as the loading placeholder; webp and gif paths then go to an animated controller and
     * all others to LoadImage. Taps open Action_URL for video posts and the fullscreen viewer
     * otherwise.
     */
    public static void PrepareImage(final AbstractLevel1Activity activity, int grid_size, final ImagePagerAdapter.ViewHolder holder, final String file_path, final DataHolder dholder) {
        String resource_ = null;
        try {
            resource_ = dholder.the_post.getString("Resource");
        } catch (Exception ex) {
        }

        Bitmap placeholder_image = null;
        BitmapDrawable bdrawable = null;

        // Display progressBar
        holder.image_relative_layout.setVisibility(View.VISIBLE);
        holder.wait_image_loading.setVisibility(View.VISIBLE);

        // Default Height
        int max_allowed_item_w = activity.getWindowManager().getDefaultDisplay().getWidth() / grid_size;
        // grid_size must be at least 1, since 0 divides by zero. On a 1080 px screen with
        // grid_size 3 the width is 360 and the cap is 432.
        int max_allowed_item_h = (int) (1.2 * (double) max_allowed_item_w);
        holder.imageView.SetMaxHeightAllowedForAutoScalling(max_allowed_item_h);

        // Stored average color, or a random light color
        int default_iac = holder.dholder.the_post.getInt("IAC");
        // IAC holds a stored average color; without one, each channel is a random 200–254, so the
        // background is always light.
        if (default_iac != 0) {
            holder.imageView.setBackgroundColor(default_iac);
        } else {
            Random rnd = new Random();
            int color = Color.argb(255, 200 + rnd.nextInt(55), 200 + rnd.nextInt(55), 200 + rnd.nextInt(55));
            holder.imageView.setBackgroundColor(color);
        }

        // Height from the stored height/width ratio, capped at the max height
        double HSF = holder.dholder.the_post.getDouble("HSF");
        // With a width of 360, HSF 1.5 gives 540, capped to 432, while HSF 0.75 gives 270.
        int p_h;
        if (HSF > 0) {
            p_h = (int) ((double) max_allowed_item_w * HSF);
            if (p_h > max_allowed_item_h) {
                p_h = max_allowed_item_h;
            }
        } else {
            p_h = max_allowed_item_w;
        }

        final String resource_final = resource_;

        // A very small HSF can round the height down to 0; such results fall back to a square.
        if (p_h < 1) {
            p_h = max_allowed_item_w;
        }
        holder.imageView.getLayoutParams().height = p_h;

        holder.search_image_on_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startWebviewActivityForGoogleImageSearch(activity, file_path, resource_final);
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean is_video_post = holder.dholder.the_post.getBoolean("TAG_Video");
                if (is_video_post) {
                    String url = holder.dholder.the_post.getString("Action_URL");
                    activity.LoadUrlWithInternalWebview(activity, url);
                }
                else {
                    Log.d("ImagePagerAdapter", "StartFullscreenImageActivity: " + file_path);
                    activity.StartFullscreenImageActivity(file_path, null, resource_final);
                }
            }
        });

        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    PostOperationUtils.DropPopupmenu(activity, holder);
                } catch (Exception ex) {
                }
                return false;
            }
        });

        String image_tn = holder.dholder.the_post.getString("ImageTN");
        // Without ImageTN the loading image stays null, so only the background color shows until
        // the download arrives.
        if (image_tn != null) {
            Bitmap image = GridRecyclerViewAdapter.decodeBase64(image_tn);
            holder.imageView.setImageBitmap(GridRecyclerViewAdapter.fastblur(image, 1, 2));
            placeholder_image = image;
            bdrawable = new BitmapDrawable(AbstractLevel1Activity.activity_on_top_.getResources(), placeholder_image);
        }

        // Copies the shared display options, adding the thumbnail as the loading image and a
        // comment icon for an empty URI.
        DisplayImageOptions default_options = new DisplayImageOptions.Builder().cloneFrom(AbstractLevel1Activity.options)
                .showImageOnLoading(bdrawable)
                .showImageForEmptyUri(R.drawable.ic_comment).build();

        // The animated controller reports nothing back here, so the spinner is hidden at once.
        if (file_path != null && (file_path.contains(".webp") || file_path.contains(".gif"))) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(file_path)
                    .setAutoPlayAnimations(true)
                    .build();
            holder.imageView.setController(controller);
            holder.wait_image_loading.setVisibility(View.GONE);
        } else {
            LoadImage(holder, file_path, default_iac, HSF, image_tn, default_options);
        }
    }

    /**
     * Averages every pixelSpacing-th entry of the row-major pixel array rather than a 2D grid; a
     * 100x100 bitmap with spacing 10 samples 1,000 pixels. A bitmap with no pixels leaves n at 0,
     * and the division throws.
     */
    public static int calculateAverageColor(Bitmap bitmap, int pixelSpacing) {
        int R = 0;
        int G = 0;
        int B = 0;
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int n = 0;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i += pixelSpacing) {
            int color = pixels[i];
            R += Color.red(color);
            G += Color.green(color);
            B += Color.blue(color);
            n++;
        }
        return Color.rgb(R / n, G / n, B / n);
    }

    /**
     * Loads the full image with progress reporting. On success it hides the spinner and, when the
     * gate below passes, fills in missing HSF and IAC on the post, stores a thumbnail when the
     * viewer is an admin and the post has TAGS but no ImageTN, and saves. These stored values let
     * later binds size the area and color the placeholder before any download.
     */
    public static void LoadImage(final ImagePagerAdapter.ViewHolder holder, String file_path, final int default_iac, final double default_hsf, final String local_image_tn, DisplayImageOptions default_options) {
        AbstractLevel1Activity.imageLoader.displayImage(file_path, holder.imageView, default_options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.wait_image_loading.setVisibility(View.VISIBLE);
                holder.wait_image_loading.setProgress(0);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failure only hides the spinner, leaving the thumbnail or background color in
                // place.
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
                message += " while loading " + imageUri;
                holder.wait_image_loading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.wait_image_loading.setVisibility(View.GONE);
                try {
                    // The write-back runs only for admins or when this creator comparison holds,
                    // and a null bitmap ends it; any exception is ignored.
                    if (AbstractLevel1Activity.is_user_admin_ || holder.dholder.creator_user.getEmail().equals(ParseUser.getCurrentUser().getObjectId())) {
                        if (loadedImage == null) {
                            return;
                        }
                        // HSF is height over width, so a 600x900 image gives 1.5; IAC samples
                        // every 10th pixel.
                        if (default_hsf == 0) {
                            double final_height = (double) (loadedImage.getHeight());
                            double imageWidth = (double) (loadedImage.getWidth());
                            double aspectRatio = final_height / imageWidth;
                            holder.dholder.the_post.put("HSF", aspectRatio);
                        }
                        if (default_iac == 0) {
                            int average_color = calculateAverageColor(loadedImage, 10);
                            holder.dholder.the_post.put("IAC", average_color);
                        }
                        if (AbstractLevel1Activity.is_user_admin_ && local_image_tn == null && holder.dholder.the_post.getJSONArray("TAGS") != null) {
                            String image_tn = GridRecyclerViewAdapter.encodeTobase64(loadedImage);
                            holder.dholder.the_post.put("ImageTN", image_tn);
                        }
                        holder.dholder.the_post.saveInBackground();
                    }
                } catch (Exception ex) {
                }
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Percent of bytes read: 512 of 2048 gives 25.
                holder.wait_image_loading.setProgress(Math.round(100.0f * current / total));
            }
        });
    }

}
