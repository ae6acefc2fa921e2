// Stand-in for the support library's PopupMenu under its obfuscated name ba (ba.b_2 = OnMenuItemClickListener).
package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

public class ba extends PopupMenu {
    public interface b_2 extends android.widget.PopupMenu.OnMenuItemClickListener {
    }

    public ba(Context context, View anchor) {
        super(context, anchor);
    }

    /** getMenu */
    public Menu a() {
        return getMenu();
    }

    /** setOnMenuItemClickListener */
    public void a(b_2 listener) {
        setOnMenuItemClickListener(listener);
    }

    /** getMenuInflater */
    public MenuInflater b() {
        return getMenuInflater();
    }

    /** show */
    public void c() {
        show();
    }
}
