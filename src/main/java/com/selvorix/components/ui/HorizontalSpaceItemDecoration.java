package com.selvorix.components.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves space pixels between the columns of a grid of columns items: every item except the
 * last of its row gets the space on its right.
 */
public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    public final int space;
    public final int columns;

    public HorizontalSpaceItemDecoration(int space, int columns) {
        this.space = space;
        // Columns below 1 become 1, which also keeps the modulo below from dividing by zero; with
        // one column no item gets space.
        this.columns = Math.max(1, columns);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view not bound to the adapter gets no space.
        if (position < 0) return;
        if ((position % columns) != columns - 1) outRect.right = this.space;
    }
}
