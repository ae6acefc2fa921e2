// Stand-in for the support library's RecyclerView, with its Adapter, LayoutManager, OnScrollListener and ViewHolder:
// a framework GridView that shows its adapter's items in the columns its layout manager sets.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Unlike the library's RecyclerView, a ViewGroup laid out by its layout manager, this is a
 * GridView, so items sit in grid rows and views are reused through GridView's own recycler.
 */
public class RecyclerView extends GridView {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    private LayoutManager layoutManager;
    private int lastOffset;

    public RecyclerView(Context context) {
        super(context);
        init();
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSelector(new ColorDrawable(0));
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView list, int state) {
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrollStateChanged(RecyclerView.this, state);
            }

            @Override
            public void onScroll(AbsListView list, int first, int visible, int total) {
                // dx is always 0 and dy is estimated from equal row heights, where the library
                // reports exact pixels: first visible 6, 3 columns, rows 100 high, top -20 gives
                // offset 2*100+20 = 220.
                int offset = offset(), dy = offset - lastOffset;
                lastOffset = offset;
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrolled(RecyclerView.this, 0, dy);
            }
        });
    }

    private int offset() {
        if (getChildCount() == 0) return 0;
        View first = getChildAt(0);
        return getFirstVisiblePosition() / Math.max(1, getNumColumns()) * first.getHeight() - first.getTop();
    }

    public void setAdapter(Adapter<?> adapter) {
        super.setAdapter((ListAdapter) adapter);
    }

    @Override
    public Adapter<?> getAdapter() {
        ListAdapter adapter = super.getAdapter();
        return adapter instanceof Adapter ? (Adapter<?>) adapter : null;
    }

    public void setLayoutManager(LayoutManager manager) {
        layoutManager = manager;
        if (manager != null) manager.attach(this);
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    public void scrollBy(int x, int y) {
        // x is ignored and only vertical scrolling happens, unlike the library's scrollBy.
        scrollListBy(y);
    }

    /** Binds one holder per shown item; item views are reused for items of the same view type. */
    public static abstract class Adapter<VH extends ViewHolder> extends BaseAdapter {
        private final WeakHashMap<View, VH> holders = new WeakHashMap<>();

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        @Override
        public int getCount() {
            return getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions here; the library's Adapter.getItemId returns NO_ID unless
            // overridden.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            VH holder = convertView == null ? null : holders.get(convertView);
            if (holder == null || ((ViewHolder) holder).viewType != type) {
                holder = onCreateViewHolder(parent, type);
                ((ViewHolder) holder).viewType = type;
                holders.put(holder.itemView, holder);
            }
            onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public static abstract class LayoutManager {
        RecyclerView view;

        void attach(RecyclerView recyclerView) {
            view = recyclerView;
        }

        public void scrollToPosition(int position) {
            if (view != null) view.setSelection(position);
        }

        public void requestLayout() {
            if (view != null) view.requestLayout();
        }
    }

    public static abstract class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;
        private int viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
