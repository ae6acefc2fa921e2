/*
 * Binds each row by position. The image comes from imageUrls[position] and the name from the list
 * activity's GetListItemName for the same position. Taps go to the adapter itself, which passes
 * the holder, found through the view's tag, to the click listener. The list activity and the image
 * loader come in through setters; until they are set, rows bind with empty text and no picture.
 */
package com.generic.library.photowebviewer.Gallery;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.generic.library.photowebviewer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One row per gallery entry: a thumbnail of the entry's image and the name the list screen gives
 * it (with " >" when the row opens another list).
 */
public class ListRecyclerViewAdapter extends RecyclerView.Adapter<ListRecyclerViewAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Its length sets the row count, and it is indexed directly by position.
     */
    private final String[] imageUrls;
    /**
     * Without it the name lookup throws, which the bind catches as an empty name.
     */
    private MHWListViewActivity listActivity;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ViewHolder holder);
    }

    public ListRecyclerViewAdapter(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setListActivity(MHWListViewActivity listActivity) {
        this.listActivity = listActivity;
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dyn_list_item, parent, false);
        // One listener for all rows; the holder is found again from the tag at click time.
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.position = position;
        holder.itemView.setTag(holder);
        // A reused row may still show an older picture, so it is cleared before the new load.
        holder.image.setImageBitmap(null);
        String name = "";
        // Any failure in the name lookup leaves the row's text empty and does not break binding.
        try {
            name = listActivity.GetListItemName(position);
        } catch (Exception e) {
        }
        holder.text.setText(name);
        if (imageLoader != null) {
            imageLoader.displayImage(imageUrls[position], holder.image, options, null);
        }
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list.
        return imageUrls == null ? 0 : imageUrls.length;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // The tag was set at bind, so it holds this row's holder and current position.
            onItemClickListener.onItemClick(v, (ViewHolder) v.getTag());
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView text;
        public int position;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.list_item_image);
            text = (TextView) itemView.findViewById(R.id.list_item_text);
        }
    }
}
