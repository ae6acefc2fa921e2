// Stand-in for the design library's Snackbar: a short message bar (with an optional action) shown at the bottom of the
// content frame for the given duration (-2 indefinite, -1 short, 0 long, or milliseconds).
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {
    public static final int LENGTH_LONG = 0;

    private static Snackbar shown;
    private final ViewGroup parent;
    private final LinearLayout view;
    private final int duration;
    private final int pad;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundColor(0xFF323232);
        view.setPadding(pad, pad / 2, pad / 2, pad / 2);
        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        message.setMaxLines(2);
        view.addView(message, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Unlike the design library, which takes the first CoordinatorLayout on the way up, this stub
     * counts only FrameLayouts, preferring the content frame.
     */
    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup fallback = null;
        for (View v = view; v != null; ) {
            if (v instanceof FrameLayout) {
                if (v.getId() == android.R.id.content) return new Snackbar((ViewGroup) v, text, duration);
                fallback = (ViewGroup) v;
            }
            ViewParent up = v.getParent();
            v = up instanceof View ? (View) up : null;
        }
        if (fallback == null) throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        return new Snackbar(fallback, text, duration);
    }

    public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        Context context = view.getContext();
        TextView action = new TextView(context);
        action.setText(text);
        action.setAllCaps(true);
        TypedArray theme = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
        action.setTextColor(theme.getColor(0, 0xFFFF4081));
        theme.recycle();
        action.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        action.setOnClickListener(v -> {
            if (listener != null) listener.onClick(v);
            dismiss();
        });
        view.addView(action);
        return this;
    }

    public View getView() {
        return view;
    }

    public void show() {
        if (shown != null && shown != this) shown.dismiss();
        shown = this;
        if (view.getParent() == null) parent.addView(view);
        int ms = duration == -2 ? 0 : duration == -1 ? 1500 : duration == LENGTH_LONG ? 2750 : duration;
        // The bar appears and vanishes at once, without the design library's slide animation.
        if (ms > 0) view.postDelayed(this::dismiss, ms);
    }

    private void dismiss() {
        parent.removeView(view);
        if (shown == this) shown = null;
    }
}
