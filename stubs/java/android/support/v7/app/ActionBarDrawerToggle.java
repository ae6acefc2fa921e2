// Stand-in for the support library's ActionBarDrawerToggle: a hamburger button on the toolbar that opens and closes the drawer.
package android.support.v7.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

/**
 * Unlike the support library's toggle, this one is not a DrawerLayout.DrawerListener and draws a
 * fixed three-bar icon instead of one that turns into an arrow as the drawer slides.
 */
public class ActionBarDrawerToggle {
    private final DrawerLayout drawer;
    private final Toolbar toolbar;
    private final int openRes, closeRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawer, Toolbar toolbar, int openRes, int closeRes) {
        this.drawer = drawer;
        this.toolbar = toolbar;
        this.openRes = openRes;
        this.closeRes = closeRes;
        if (toolbar != null) toolbar.setNavigationOnClickListener(v -> {
            if (drawer.isDrawerOpen(Gravity.START)) drawer.closeDrawer(Gravity.START);
            else drawer.openDrawer(Gravity.START);
        });
    }

    public void syncState() {
        if (toolbar == null) return;
        // Each call installs a new static bars icon, whereas the library's syncState sets its
        // arrow icon's position to match the drawer.
        toolbar.setNavigationIcon(new Bars(toolbar.getContext()));
        describe(drawer.isDrawerOpen(Gravity.START));
    }

    public void onDrawerOpened(View drawerView) {
        describe(true);
    }

    public void onDrawerClosed(View drawerView) {
        describe(false);
    }

    private void describe(boolean open) {
        if (toolbar != null) toolbar.setNavigationContentDescription(open ? closeRes : openRes);
    }

    private static final class Bars extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float dp;

        Bars(Context context) {
            dp = context.getResources().getDisplayMetrics().density;
            TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
            paint.setColor(a.getColor(0, Color.WHITE));
            a.recycle();
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float w = 18 * dp, h = 2 * dp, left = b.exactCenterX() - w / 2;
            for (int i = -1; i <= 1; i++) {
                float top = b.exactCenterY() + i * 5 * dp - h / 2;
                canvas.drawRect(left, top, left + w, top + h, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return (int) (24 * dp);
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) (24 * dp);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            paint.setColorFilter(filter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
