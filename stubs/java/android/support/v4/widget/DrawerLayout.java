// Stand-in for the support library's DrawerLayout: main content plus side drawers (children with layout_gravity start/end)
// that open over it, dim the content, and close when the dimmed content is tapped.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.HashSet;

public class DrawerLayout extends FrameLayout {
    private final HashSet<View> opened = new HashSet<>();
    private final Paint scrim = new Paint();
    private ActionBarDrawerToggle toggle;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrim.setColor(0x99000000);
    }

    public void openDrawer(int gravity) {
        show(drawer(gravity), true);
    }

    public void closeDrawer(int gravity) {
        show(drawer(gravity), false);
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = find(gravity);
        return drawer != null && opened.contains(drawer);
    }

    public void setDrawerListener(ActionBarDrawerToggle listener) {
        toggle = listener;
    }

    private View drawer(int gravity) {
        View drawer = find(gravity);
        if (drawer == null) throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        return drawer;
    }

    private View find(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i)) && side(getChildAt(i)) == side) return getChildAt(i);
        }
        return null;
    }

    private int side(View child) {
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        return gravity == -1 ? 0 : Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawer(View child) {
        return side(child) == Gravity.LEFT || side(child) == Gravity.RIGHT;
    }

    private void show(View drawer, boolean open) {
        if (open == opened.contains(drawer)) return;
        if (open) opened.add(drawer);
        else opened.remove(drawer);
        // Drawers appear and vanish at once, with no slide. Unlike the real DrawerLayout, they
        // cannot be dragged open from the screen edge.
        drawer.setVisibility(open ? VISIBLE : INVISIBLE);
        drawer.requestLayout();
        invalidate();
        // Only onDrawerOpened and onDrawerClosed reach the toggle. The real layout also reports
        // slide offsets and drag-state changes to its listener.
        if (toggle == null) return;
        if (open) toggle.onDrawerOpened(drawer);
        else toggle.onDrawerClosed(drawer);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child) && !opened.contains(child)) child.setVisibility(INVISIBLE);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (!opened.isEmpty() && !isDrawer(child))
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), scrim);
        return more;
    }

    private boolean outsideOpenDrawers(MotionEvent ev) {
        for (View d : opened) {
            if (ev.getX() >= d.getLeft() && ev.getX() < d.getRight() && ev.getY() >= d.getTop() && ev.getY() < d.getBottom())
                return false;
        }
        return !opened.isEmpty();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return outsideOpenDrawers(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (opened.isEmpty()) return super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && outsideOpenDrawers(ev)) {
            for (View d : new ArrayList<>(opened)) show(d, false);
        }
        return true;
    }
}
