// Stand-in for the support library's GridLayoutManager: sets the RecyclerView's columns and reports its visible positions.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

/**
 * Span counts only become GridView columns, so every item takes one column; the library's span
 * size lookup has no counterpart here.
 */
public class GridLayoutManager extends RecyclerView.LayoutManager {
    private int span;

    public GridLayoutManager(Context context, int spanCount) {
        setSpanCount(spanCount);
    }

    @Override
    void attach(RecyclerView recyclerView) {
        super.attach(recyclerView);
        recyclerView.setNumColumns(span);
    }

    public void setSpanCount(int spanCount) {
        if (spanCount < 1) throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        span = spanCount;
        if (view != null) view.setNumColumns(spanCount);
    }

    public int getSpanCount() {
        return span;
    }

    public View findViewByPosition(int position) {
        if (view == null) return null;
        int index = position - view.getFirstVisiblePosition();
        return index >= 0 && index < view.getChildCount() ? view.getChildAt(index) : null;
    }

    public int findFirstCompletelyVisibleItemPosition() {
        if (view == null) return -1;
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child.getTop() >= view.getPaddingTop() && child.getBottom() <= view.getHeight() - view.getPaddingBottom())
                return view.getFirstVisiblePosition() + i;
        }
        return -1;
    }

    public int findFirstVisibleItemPosition() {
        return view == null || view.getChildCount() == 0 ? -1 : view.getFirstVisiblePosition();
    }

    public int findLastVisibleItemPosition() {
        return view == null || view.getChildCount() == 0 ? -1 : view.getLastVisiblePosition();
    }
}
