/*
 * Gives each cell of a grid RecyclerView its offsets from its adapter position: the column sets
 * the left and right insets, and the row sets the top inset.
 */
package com.solvomex.position.wiget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid: hSpace between columns, vSpace between rows, none at the
 * outer edges.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int hSpace;
    private final int vSpace;

    public SpaceItemDecoration(int spanCount, int hSpace, int vSpace) {
        // Clamping to at least 1 keeps the modulo and division below from ever using zero.
        this.spanCount = Math.max(1, spanCount);
        this.hSpace = hSpace;
        this.vSpace = vSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // With spanCount 3 and hSpace 30, column 0 gets left 0 and right 20, column 1 gets 10 and
        // 10, and column 2 gets 20 and 0. Every cell loses 20, and each inner gap comes to 30.
        int column = position % spanCount;
        // Each cell gives up the same total width, so the columns stay equally wide.
        outRect.left = column * hSpace / spanCount;
        outRect.right = hSpace - (column + 1) * hSpace / spanCount;
        // Positions below spanCount form the first row and get no top gap, so vSpace only ever
        // separates rows.
        outRect.top = position >= spanCount ? vSpace : 0;
    }
}
