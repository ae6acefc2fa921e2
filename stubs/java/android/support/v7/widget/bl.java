// Stand-in for a support-library v7 widget named bl, only a field type in the code (probably SwitchCompat): the framework Switch.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class bl extends Switch {
    public bl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
