// Stand-in for the design library's FloatingActionButton: an ImageButton on a raised round accent-coloured background.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only android:background is checked here; app attributes the design library reads, such
        // as fabSize and backgroundTint, are ignored.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
            TypedArray theme = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(theme.getColor(0, 0xFFFF4081));
            theme.recycle();
            setBackground(circle);
        }
        if (getElevation() == 0) setElevation(6 * getResources().getDisplayMetrics().density);
        setScaleType(ScaleType.CENTER);
    }
}
