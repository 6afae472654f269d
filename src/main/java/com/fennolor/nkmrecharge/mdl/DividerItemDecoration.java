/*
 * Draws a divider between RecyclerView items: getItemOffsets reserves a gap of size pixels under
 * or right of each child, and onDraw fills exactly that gap with a rectangle for every child on
 * screen.
 */
package com.fennolor.nkmrecharge.mdl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A thin grey line below each item (VERTICAL, 1) or on its right (HORIZONTAL, 0); a grid gets one
 * of each.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // About one dp in pixels, never under one: a density of 2.625 rounds to 3 px, and a
        // density of 0.4 would round to 0, which max lifts to 1.
        size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        // ARGB colour: mostly transparent black.
        paint.setColor(0x1f000000);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than VERTICAL is treated as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
