/*
 * Binds each cell by position from one of two sources; posts take precedence when present. Cells
 * are reset on every bind because RecyclerView reuses them. The adapter is itself the click
 * listener for every cell and finds the ViewHolder through the view's tag, set at bind time.
 * Static helpers decode a base64 thumbnail, make a small base64 JPEG for storage and blur a bitmap
 * with three separable box passes, which the bind uses for a post's placeholder.
 */
package com.generic.library.photowebviewer.Gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.generic.library.photowebviewer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseObject;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Grid cells of pictures, either from an array of gallery image paths or from a live list of posts
 * (the caller's list itself, so posts it appends show after notifyDataSetChanged). A post cell
 * shows its "TN" thumbnail URL or else its "ResourceURL", with the blurred "ImageTN" base64
 * thumbnail as the placeholder while loading.
 */
public class GridRecyclerViewAdapter extends RecyclerView.Adapter<GridRecyclerViewAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Only one of these two is set, by the chosen constructor.
     */
    private String[] imageUrls = null;
    private List<ParseObject> posts = null;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {

        void onItemClick(View view, ViewHolder holder);

        boolean onItemLongClick(View view, ViewHolder holder);
    }

    /**
     * No image loader yet, so cells stay blank until setImageLoader is called.
     */
    public GridRecyclerViewAdapter(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }

    public GridRecyclerViewAdapter(List<ParseObject> posts, ImageLoader imageLoader, DisplayImageOptions options) {
        this.posts = posts;
        setImageLoader(imageLoader, options);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setImageLoader(ImageLoader imageLoader, DisplayImageOptions options) {
        this.imageLoader = imageLoader;
        this.options = options;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dyn_grid_item, parent, false);
        v.setOnClickListener(this);
        // The adapter handles every cell's clicks and looks up the holder through the tag set in
        // onBindViewHolder.
        v.setOnLongClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.position = position;
        holder.itemView.setTag(holder);
        // A reused cell may still hold another picture or a visible menu button from its last
        // position, so both are cleared before binding.
        holder.image.setImageBitmap(null);
        holder.post_ctx_menu_button.setVisibility(View.GONE);

        String url;
        // The shared options serve by default; a cell gets its own copy only when its thumbnail
        // decodes.
        DisplayImageOptions cell_options = options;
        if (posts != null) {
            final ParseObject post = posts.get(position);
            holder.parse_object = post;
            url = post.getString("TN");
            if (url == null || url.isEmpty()) {
                url = post.getString("ResourceURL");
            }
            String image_tn = post.getString("ImageTN");
            if (image_tn != null && !image_tn.isEmpty()) {
                // Scale 1 keeps the thumbnail size; radius 2 gives a 5-pixel averaging window.
                Bitmap blurred = fastblur(decodeBase64(image_tn), 1, 2);
                if (blurred != null) {
                    // cloneFrom copies the shared options, so this cell's placeholder does not
                    // leak into other cells.
                    cell_options = new DisplayImageOptions.Builder().cloneFrom(options)
                            .showImageOnLoading(new BitmapDrawable(holder.itemView.getResources(), blurred)).build();
                }
            }
            // The menu button opens the same post menu as a long press.
            holder.post_ctx_menu_button.setVisibility(View.VISIBLE);
            holder.post_ctx_menu_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemLongClick(v, holder);
                    }
                }
            });
        } else {
            url = imageUrls[position];
        }

        // A missing or empty URL leaves the cell empty, since its image was cleared above.
        if (url != null && !url.isEmpty() && imageLoader != null) {
            imageLoader.displayImage(url, holder.image, cell_options, null);
        }
    }

    @Override
    public int getItemCount() {
        if (posts != null) {
            return posts.size();
        }
        return imageUrls == null ? 0 : imageUrls.length;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, (ViewHolder) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemClickListener != null) {
            // The listener's answer decides whether the long press is consumed.
            return onItemClickListener.onItemLongClick(v, (ViewHolder) v.getTag());
        }
        return false;
    }

    /**
     * Bad base64 is caught and gives null; bytes that are not an image also give null, and
     * fastblur passes null through.
     */
    public static Bitmap decodeBase64(String input) {
        try {
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A small JPEG (at most 40 px wide) of the picture, as base64 text to store on a post.
     */
    public static String encodeTobase64(Bitmap image) {
        // A picture narrower than 40 px keeps its width; 800 x 600 becomes 40 x 30.
        int width = Math.min(40, image.getWidth());
        // Integer division can reach 0 for very wide pictures (1000 x 10 gives 0), so the height
        // is at least 1.
        int height = Math.max(1, image.getHeight() * width / image.getWidth());
        Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        // NO_WRAP keeps the result on one line with no line breaks.
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Blurs a copy of the picture, first scaled by scale (1 keeps its size), by averaging each pixel
     * with its neighbours up to radius away; three box passes in each direction come close to a
     * gaussian blur. A null picture gives null.
     */
    public static Bitmap fastblur(Bitmap image, float scale, int radius) {
        if (image == null) {
            return null;
        }
        // Rounded and held at least 1 px, so a tiny scale still gives a valid bitmap.
        int w = Math.max(1, Math.round(image.getWidth() * scale));
        int h = Math.max(1, Math.round(image.getHeight() * scale));
        // A mutable ARGB_8888 copy is needed for setPixels and for the 32-bit pixel layout the
        // blur assumes.
        Bitmap bitmap = Bitmap.createScaledBitmap(image, w, h, false).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        // The two buffers swap roles: rows go from pixels into temp, columns go from temp back
        // into pixels, so each pass ends in pixels.
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            BoxBlur(pixels, temp, w, h, radius, true);
            // Doing rows then columns gives a two-dimensional box; three rounds smooth it further.
            BoxBlur(temp, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // One box-blur pass along rows (horizontal) or columns, clamping at the edges.
    private static void BoxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            // Rows start at line * w and step by 1; columns start at their index and step by w.
            int start = horizontal ? line * w : line;
            int a = 0, r = 0, g = 0, b = 0;
            // The first window is centred on index 0 with indexes clamped; for radius 2, indexes
            // -2..2 read 0, 0, 0, 1, 2, so the edge pixel counts three times.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + Math.min(len - 1, Math.max(0, i)) * step];
                // The unsigned shift keeps alpha at 0..255 rather than a negative value.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Each channel sum over the window, divided by window, gives the average, and
                // every result fits in 8 bits again.
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int p_out = in[start + Math.max(0, i - radius) * step];
                // The window then slides one place: the pixel at i - radius leaves and the one at
                // i + radius + 1 enters, both clamped, so each output costs constant work whatever
                // the radius.
                int p_in = in[start + Math.min(len - 1, i + radius + 1) * step];
                a += (p_in >>> 24) - (p_out >>> 24);
                r += ((p_in >> 16) & 0xff) - ((p_out >> 16) & 0xff);
                g += ((p_in >> 8) & 0xff) - ((p_out >> 8) & 0xff);
                b += (p_in & 0xff) - (p_out & 0xff);
            }
        }
    }

    /**
     * position and the tag are set on every bind; parse_object is set only for post cells.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        public View post_ctx_menu_button;
        public ParseObject parse_object;
        public int position;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.grid_item_image);
            post_ctx_menu_button = itemView.findViewById(R.id.grid_item_ctx_menu);
        }
    }
}
