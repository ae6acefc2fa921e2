// Stand-in for the support library's ViewPager: shows its adapter's pages
// side by side, one page wide, keeps the current page and its neighbours, and moves by setCurrentItem or a horizontal swipe.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ViewPager extends ViewGroup {
    private final TreeMap<Integer, Object> pages = new TreeMap<>();
    private final int slop;
    private PagerAdapter adapter;
    private int current;
    private float downX, lastX;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (Map.Entry<Integer, Object> page : pages.entrySet()) this.adapter.destroyItem(this, page.getKey(), page.getValue());
        }
        pages.clear();
        this.adapter = adapter;
        current = 0;
        populate();
        scrollTo(0, 0);
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) return;
        current = Math.max(0, Math.min(item, adapter.getCount() - 1));
        populate();
        // The page changes by an instant jump. After its first layout, the real ViewPager
        // smooth-scrolls on setCurrentItem(int).
        scrollTo(current * getWidth(), 0);
    }

    private void populate() {
        if (adapter == null) return;
        int count = adapter.getCount();
        for (Iterator<Map.Entry<Integer, Object>> it = pages.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Object> page = it.next();
            if (Math.abs(page.getKey() - current) > 1 || page.getKey() >= count) {
                adapter.destroyItem(this, page.getKey(), page.getValue());
                it.remove();
            }
        }
        if (current < count && !pages.containsKey(current)) pages.put(current, adapter.instantiateItem(this, current));
        for (int i = Math.max(0, current - 1); i <= Math.min(count - 1, current + 1); i++) {
            if (!pages.containsKey(i)) pages.put(i, adapter.instantiateItem(this, i));
        }
        requestLayout();
    }

    private int positionOf(View child) {
        for (Map.Entry<Integer, Object> page : pages.entrySet()) {
            if (adapter.isViewFromObject(child, page.getValue())) return page.getKey();
        }
        return current;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = positionOf(child) * width + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (!dragging) scrollTo(current * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && Math.abs(ev.getX() - downX) > slop) {
            dragging = true;
            lastX = ev.getX();
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > slop) dragging = true;
                if (dragging) {
                    int max = (adapter.getCount() - 1) * getWidth();
                    scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - ev.getX()))), 0);
                }
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the distance dragged decides here. More than a third of the width turns one
                // page; otherwise the pager snaps back. The real ViewPager also weighs fling
                // velocity.
                float moved = ev.getActionMasked() == MotionEvent.ACTION_UP ? downX - ev.getX() : 0, third = getWidth() / 3f;
                dragging = false;
                setCurrentItem(current + (moved > third ? 1 : moved < -third ? -1 : 0));
                break;
        }
        return true;
    }
}
