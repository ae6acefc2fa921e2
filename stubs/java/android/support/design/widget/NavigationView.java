// Stand-in for the design library's NavigationView (with its OnNavigationItemSelectedListener): a drawer panel showing the
// header layout and the menu named by its app:headerLayout / app:menu attributes, reporting the item the user picks.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;

public class NavigationView extends FrameLayout {
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final PopupMenu menuHolder; // owns the framework Menu the items live in; never shown
    private final LinearLayout headers, rows;
    private final ArrayList<MenuItem> rowItems = new ArrayList<>();
    private final ArrayList<MenuItem> rowParents = new ArrayList<>();
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuHolder = new PopupMenu(context, this);
        menuHolder.setOnMenuItemClickListener(item -> listener != null && listener.onNavigationItemSelected(item));
        headers = column(context);
        rows = column(context);
        LinearLayout content = column(context);
        content.addView(headers);
        content.addView(rows);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        addView(scroll);
        if (getBackground() == null) {
            TypedArray theme = context.obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
            setBackgroundColor(theme.getColor(0, Color.WHITE));
            theme.recycle();
        }
        int header = reference(attrs, "headerLayout"), menu = reference(attrs, "menu");
        if (header != 0) LayoutInflater.from(context).inflate(header, headers);
        // Rows are built only here from the inflated menu, so items added to the menu later get no
        // row, unlike the design library, which rebuilds its list when the menu changes; item
        // attributes such as itemTextColor and itemIconTint are ignored as well.
        if (menu != 0) {
            menuHolder.getMenuInflater().inflate(menu, menuHolder.getMenu());
            Menu items = menuHolder.getMenu();
            for (int i = 0; i < items.size(); i++) {
                MenuItem item = items.getItem(i);
                addRow(item, null);
                if (item.hasSubMenu()) {
                    for (int j = 0; j < item.getSubMenu().size(); j++) addRow(item.getSubMenu().getItem(j), item);
                }
            }
        }
    }

    private static LinearLayout column(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        return column;
    }

    /** The resource named by a non-android attribute (app:menu, app:headerLayout), whatever namespace URI the XML compiler kept. */
    private static int reference(AttributeSet attrs, String name) {
        if (attrs == null) return 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))
                    && !"http://schemas.android.com/apk/res/android".equals(attrs.getAttributeNamespace(i)))
                return attrs.getAttributeResourceValue(i, 0);
        }
        return 0;
    }

    private void addRow(MenuItem item, MenuItem parent) {
        TextView row = new TextView(getContext());
        float dp = getResources().getDisplayMetrics().density;
        row.setMinHeight((int) (48 * dp));
        row.setPadding((int) (16 * dp), (int) (8 * dp), (int) (16 * dp), (int) (8 * dp));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (item.hasSubMenu()) {
            row.setAlpha(0.6f);
        } else {
            row.setCompoundDrawablePadding((int) (32 * dp));
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] {android.R.attr.state_activated}, new ColorDrawable(0x1F000000));
            row.setBackground(background);
            row.setOnClickListener(v -> pick(item));
        }
        rows.addView(row);
        rowItems.add(item);
        rowParents.add(parent);
        sync(rows.getChildCount() - 1);
    }

    private void pick(MenuItem item) {
        if (getMenu().performIdentifierAction(item.getItemId(), 0) && item.isCheckable()) item.setChecked(true);
        requestLayout();
    }

    /** Brings a row up to date with its menu item (visibility, title, enabled and checked state). */
    private void sync(int index) {
        MenuItem item = rowItems.get(index), parent = rowParents.get(index);
        TextView row = (TextView) rows.getChildAt(index);
        row.setVisibility(item.isVisible() && (parent == null || parent.isVisible()) ? VISIBLE : GONE);
        if (!TextUtils.equals(row.getText(), item.getTitle())) row.setText(item.getTitle());
        row.setEnabled(item.isEnabled());
        row.setActivated(item.isChecked());
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        for (int i = 0; i < rowItems.size(); i++) sync(i);
        super.onMeasure(widthSpec, heightSpec);
    }

    public View getHeaderView(int index) {
        return headers.getChildAt(index);
    }

    public Menu getMenu() {
        return menuHolder.getMenu();
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }
}
