// Stand-in for the design library's TabLayout (b_2 = OnTabSelectedListener, e = Tab): a scrollable row of text tabs, one
// selected at a time, reporting selection changes to its listeners.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;

public class TabLayout extends HorizontalScrollView {
    public interface b_2 {
        void onTabSelected(e tab);

        void onTabUnselected(e tab);

        void onTabReselected(e tab);
    }

    public static class e {
        private TabLayout parent;
        private TextView view;
        private CharSequence text;
        private int position = -1;

        /** setText */
        public e a(CharSequence text) {
            this.text = text;
            view.setText(text);
            return this;
        }

        /** getText */
        public CharSequence d() {
            return text;
        }

        /** select */
        public void e() {
            if (parent == null) throw new IllegalArgumentException("Tab not attached to a TabLayout");
            parent.select(this);
        }
    }

    private final ArrayList<e> tabs = new ArrayList<>();
    private final ArrayList<b_2> listeners = new ArrayList<>();
    private final LinearLayout strip;
    private e selected;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof TabItem) a(b().a(((TabItem) child).text));
        else super.addView(child, index, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child, -1, params);
    }

    /** clearOnTabSelectedListeners */
    public void a() {
        listeners.clear();
    }

    /** addOnTabSelectedListener */
    public void a(b_2 listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** addTab */
    public void a(e tab) {
        a(tab, tabs.size());
    }

    /** addTab at a position; the first tab added is selected */
    public void a(e tab, int position) {
        if (tab.parent != this) throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        boolean first = tabs.isEmpty();
        tabs.add(position, tab);
        strip.addView(tab.view, position, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        renumber();
        if (first) select(tab);
    }

    /** getTabAt */
    public e a(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    /** newTab */
    public e b() {
        e tab = new e();
        tab.parent = this;
        tab.view = new TextView(getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tab.view.setPadding(pad, pad, pad, pad);
        tab.view.setGravity(Gravity.CENTER);
        tab.view.setAllCaps(true);
        tab.view.setAlpha(0.6f);
        tab.view.setOnClickListener(v -> tab.e());
        return tab;
    }

    /** removeTabAt */
    public void b(int position) {
        int selectedPosition = selected != null ? selected.position : 0;
        e removed = tabs.remove(position);
        strip.removeViewAt(position);
        removed.parent = null;
        removed.position = -1;
        renumber();
        if (selectedPosition == position) select(tabs.isEmpty() ? null : tabs.get(Math.max(0, position - 1)));
    }

    /** removeAllTabs */
    public void c() {
        for (e tab : tabs) {
            tab.parent = null;
            tab.position = -1;
        }
        tabs.clear();
        strip.removeAllViews();
        selected = null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    private void renumber() {
        for (int i = 0; i < tabs.size(); i++) tabs.get(i).position = i;
    }

    private void select(e tab) {
        e previous = selected;
        ArrayList<b_2> notify = new ArrayList<>(listeners);
        if (previous == tab) {
            if (tab != null) for (b_2 l : notify) l.onTabReselected(tab);
            return;
        }
        selected = tab;
        for (e t : tabs) {
            t.view.setSelected(t == tab);
            t.view.setAlpha(t == tab ? 1f : 0.6f);
        }
        if (previous != null) for (b_2 l : notify) l.onTabUnselected(previous);
        if (tab != null) for (b_2 l : notify) l.onTabSelected(tab);
    }
}
