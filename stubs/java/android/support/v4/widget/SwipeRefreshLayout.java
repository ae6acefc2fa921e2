// Stand-in for the support library's SwipeRefreshLayout: pulling its content down from the top shows a spinner and calls
// the refresh listener.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar spinner;
    private final int slop;
    private final float trigger;
    private OnRefreshListener listener;
    private boolean refreshing, pulling;
    private float downY;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = 64 * getResources().getDisplayMetrics().density;
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
        addView(spinner, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
        if (refreshing) spinner.bringToFront();
    }

    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != spinner && child.getVisibility() == VISIBLE) return child.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || contentCanScrollUp()) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > slop) {
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Nothing moves or shows while pulling; the spinner appears only after release
                // past the trigger. The real widget draws its spinner following the finger during
                // the pull.
                if (ev.getY() - downY > slop) pulling = true;
                break;
            case MotionEvent.ACTION_UP:
                // As in the real widget, the content follows the finger at half speed.
                if (pulling && (ev.getY() - downY) / 2 > trigger) {
                    setRefreshing(true);
                    if (listener != null) listener.onRefresh();
                }
                pulling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
        return true;
    }
}
