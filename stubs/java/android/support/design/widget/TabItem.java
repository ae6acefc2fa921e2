// Stand-in for the design library's TabItem (named by the layouts, not the code): a tab declared in XML inside a TabLayout,
// which turns it into a tab with its android:text.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
 * Only android:text is read here; the library's TabItem also reads android:icon and
 * android:layout.
 */
public class TabItem extends View {
    final CharSequence text;

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        text = a.getText(0);
        a.recycle();
    }
}
