// Stand-in for the support library's RecyclerView (obfuscated name bb, with Adapter a_2, LayoutManager i, OnScrollListener n,
// ViewHolder x): a framework GridView that shows its adapter's items in the columns its layout manager sets.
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

public class bb extends GridView {
    private final ArrayList<n> scrollListeners = new ArrayList<>();
    private i layoutManager;
    private int lastOffset;

    public bb(Context context) {
        super(context);
        init();
    }

    public bb(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public bb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSelector(new ColorDrawable(0));
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView list, int state) {
                for (n l : new ArrayList<>(scrollListeners)) l.onScrollStateChanged(bb.this, state);
            }

            @Override
            public void onScroll(AbsListView list, int first, int visible, int total) {
                int offset = offset(), dy = offset - lastOffset;
                lastOffset = offset;
                for (n l : new ArrayList<>(scrollListeners)) l.onScrolled(bb.this, 0, dy);
            }
        });
    }

    private int offset() {
        if (getChildCount() == 0) return 0;
        View first = getChildAt(0);
        return getFirstVisiblePosition() / Math.max(1, getNumColumns()) * first.getHeight() - first.getTop();
    }

    public void setAdapter(a_2<?> adapter) {
        super.setAdapter((ListAdapter) adapter);
    }

    @Override
    public a_2<?> getAdapter() {
        ListAdapter adapter = super.getAdapter();
        return adapter instanceof a_2 ? (a_2<?>) adapter : null;
    }

    public void setLayoutManager(i manager) {
        layoutManager = manager;
        if (manager != null) manager.attach(this);
        requestLayout();
    }

    public i getLayoutManager() {
        return layoutManager;
    }

    public void addOnScrollListener(n listener) {
        scrollListeners.add(listener);
    }

    public void scrollToPosition(int position) {
        setSelection(position);
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollListBy(y);
    }

    /** Adapter: binds one holder per shown item; item views are reused for items of the same view type. */
    public static abstract class a_2<VH extends x> extends BaseAdapter {
        private final WeakHashMap<View, VH> holders = new WeakHashMap<>();

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public void notifyItemRangeChanged(int start, int count) {
            notifyDataSetChanged();
        }

        public void notifyItemRangeInserted(int start, int count) {
            notifyDataSetChanged();
        }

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            VH holder = convertView == null ? null : holders.get(convertView);
            if (holder == null || ((x) holder).viewType != type) {
                holder = onCreateViewHolder(parent, type);
                ((x) holder).viewType = type;
                holders.put(holder.itemView, holder);
            }
            onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    /** LayoutManager */
    public static abstract class i {
        bb view;

        void attach(bb recyclerView) {
            view = recyclerView;
        }

        /** scrollToPosition */
        public void e(int position) {
            if (view != null) view.setSelection(position);
        }

        /** requestLayout */
        public void x() {
            if (view != null) view.requestLayout();
        }
    }

    /** OnScrollListener; states are 0 idle, 1 dragging, 2 settling. */
    public static abstract class n {
        public void onScrollStateChanged(bb recyclerView, int newState) {
        }

        public void onScrolled(bb recyclerView, int dx, int dy) {
        }
    }

    /** ViewHolder */
    public static abstract class x {
        public final View itemView;
        private int viewType;

        public x(View itemView) {
            this.itemView = itemView;
        }
    }
}
