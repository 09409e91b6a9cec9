/*
 * Spaces the items of a RecyclerView evenly by giving every item the same inset on all four sides.
 */
package app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.util.DensityUtil;

/**
 * Keeps a 2 dp gap round every item, so the list background shows as the divider.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public DividerItemDecoration(Context context) {
        space = DensityUtil.dpToPx(context, 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Two neighbours each add their own inset, so the gap between items is 4 dp while the list
        // edges get 2 dp.
        outRect.set(space, space, space, space);
    }
}
