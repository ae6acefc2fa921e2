/*
 * RecyclerView that only accepts a GridLayoutManager and fills in grid layout-animation
 * parameters, so a grid animation controller can stagger children by row and column. Rows and
 * columns are derived from the span count and the child count, counting back from the last item.
 * When there is no adapter, the manager is not a grid, or anything throws, the superclass fills in
 * the parameters instead.
 */
package com.generic.library.Widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

public class GridRecyclerView extends RecyclerView {
    public GridRecyclerView(Context context) {
        super(context);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        if (!(layout instanceof GridLayoutManager)) {
            // instanceof is false for null, so passing null throws as well.
            throw new ClassCastException("You should only use a GridLayoutManager with GridRecyclerView.");
        }

        super.setLayoutManager(layout);
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams layoutParams, int index, int count) {
        // fills grid animation parameters from the GridLayoutManager's column count
        try{
            if (null != this.getAdapter() && getLayoutManager() instanceof GridLayoutManager) {
                // The cast expects grid parameters or null in this slot; any other type throws a
                // ClassCastException, which the catch below hands to the superclass.
                GridLayoutAnimationController.AnimationParameters animationParameters = (GridLayoutAnimationController.AnimationParameters) layoutParams.layoutAnimationParameters;

                if (animationParameters == null) {
                    animationParameters = new GridLayoutAnimationController.AnimationParameters();
                    layoutParams.layoutAnimationParameters = animationParameters;
                }

                GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
                // Columns come from the manager's span count.
                int columns = layoutManager.getSpanCount();

                animationParameters.count = count;
                animationParameters.index = index;
                animationParameters.columnsCount = columns;
                // Rounded up: 10 items in 3 columns give 4 rows.
                animationParameters.rowsCount = (count + columns - 1) / columns;

                // Positions are counted back from the last item, so the last item is at the
                // bottom-right cell. With 10 items in 3 columns, index 0 gets column 2 and row 0.
                final int invertedIndex = count - 1 - index;

                // For 10 items in 3 columns, index 9 gives inverted 0, so column 2 and row 3;
                // index 8 gives inverted 1, so column 1 and row 3.
                animationParameters.column = columns - 1 - invertedIndex % columns;
                animationParameters.row = animationParameters.rowsCount - 1 - invertedIndex / columns;
            }
            else{
                super.attachLayoutAnimationParameters(child, layoutParams, index, count);
            }
        }
        catch (Exception e){
            // Any failure above falls back to the superclass's default parameters for this child.
            super.attachLayoutAnimationParameters(child, layoutParams, index, count);
        }
    }
}
