// Stand-in for lzyzsd's CircleProgress: a circle that fills from the bottom with the progress (0..100) and shows the percentage.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    /**
     * Layout attributes such as colours, text size and max are ignored; the library reads them
     * from attrs, while this view uses fixed colours and 100.
     */
    public CircleProgress(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setProgress(int value) {
        progress = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - d) / 2, (getHeight() - d) / 2, (getWidth() + d) / 2, (getHeight() + d) / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFE0E0E0);
        canvas.drawOval(oval, paint);
        float level = (float) Math.toDegrees(Math.acos(1 - 2 * progress / 100f));
        paint.setColor(0xFF4BB7E5);
        canvas.drawArc(oval, 90 - level, 2 * level, false, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(d / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(progress + "%", oval.centerX(), oval.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
