// Stand-in for the design library's TabLayout (with its OnTabSelectedListener and Tab): a scrollable row of text tabs, one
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
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        private TabLayout parent;
        private TextView view;
        private CharSequence text;
        private int position = -1;

        public Tab setText(CharSequence text) {
            this.text = text;
            view.setText(text);
            return this;
        }

        public CharSequence getText() {
            return text;
        }

        public void select() {
            if (parent == null) throw new IllegalArgumentException("Tab not attached to a TabLayout");
            parent.selectTab(this);
        }
    }

    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final ArrayList<OnTabSelectedListener> listeners = new ArrayList<>();
    private final LinearLayout strip;
    private Tab selected;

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
        // Of a TabItem, only its text is carried over. The real TabLayout also takes the item's
        // icon, custom layout and content description. Any other child goes on to the scroll view;
        // the tab strip itself is added that way. The real TabLayout instead throws
        // IllegalArgumentException for a child that is not a TabItem.
        if (child instanceof TabItem) addTab(newTab().setText(((TabItem) child).text));
        else super.addView(child, index, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child, -1, params);
    }

    public void clearOnTabSelectedListeners() {
        listeners.clear();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void addTab(Tab tab) {
        addTab(tab, tabs.size());
    }

    /** The first tab added is selected. */
    public void addTab(Tab tab, int position) {
        if (tab.parent != this) throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        boolean first = tabs.isEmpty();
        tabs.add(position, tab);
        strip.addView(tab.view, position, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        renumber();
        if (first) selectTab(tab);
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public Tab newTab() {
        Tab tab = new Tab();
        tab.parent = this;
        tab.view = new TextView(getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tab.view.setPadding(pad, pad, pad, pad);
        tab.view.setGravity(Gravity.CENTER);
        tab.view.setAllCaps(true);
        tab.view.setAlpha(0.6f);
        tab.view.setOnClickListener(v -> tab.select());
        return tab;
    }

    public void removeTabAt(int position) {
        int selectedPosition = selected != null ? selected.position : 0;
        Tab removed = tabs.remove(position);
        strip.removeViewAt(position);
        removed.parent = null;
        removed.position = -1;
        renumber();
        if (selectedPosition == position) selectTab(tabs.isEmpty() ? null : tabs.get(Math.max(0, position - 1)));
    }

    public void removeAllTabs() {
        for (Tab tab : tabs) {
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

    private void selectTab(Tab tab) {
        Tab previous = selected;
        ArrayList<OnTabSelectedListener> notify = new ArrayList<>(listeners);
        if (previous == tab) {
            if (tab != null) for (OnTabSelectedListener l : notify) l.onTabReselected(tab);
            return;
        }
        selected = tab;
        for (Tab t : tabs) {
            t.view.setSelected(t == tab);
            t.view.setAlpha(t == tab ? 1f : 0.6f);
        }
        if (previous != null) for (OnTabSelectedListener l : notify) l.onTabUnselected(previous);
        if (tab != null) for (OnTabSelectedListener l : notify) l.onTabSelected(tab);
    }
}
