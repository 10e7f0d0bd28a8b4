package com.selvorix.components.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves bottomSpacing pixels under every item of a list except the last (the same decoration the
 * date-selection pages nest, as a class of its own for lists outside them).
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * A size in pixels, not dp.
     */
    public final int bottomSpacing;

    public VerticalSpaceItemDecoration(int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A view that is not bound yields -1, which never equals the last index, so it gets
        // spacing. With one item, nothing is added.
        int position = parent.getChildAdapterPosition(view);
        // The count is read on every call, so after an insert the former last item gets its
        // spacing on the next layout.
        if (position != parent.getAdapter().getItemCount() - 1) outRect.bottom = this.bottomSpacing;
    }
}
