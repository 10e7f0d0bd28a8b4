package com.selvorix.pos.assist;

import android.view.View;
import android.widget.ImageView;

import com.selvorix.base.common.pBasics;

// Sets max height in DP and finds a child view
public final class ImageViewHelper {

    /**
     * Limits the image height in dp, then returns the child view found under parentView.
     */
    public static View limitImageHeight(int heightDp, ImageView imageView, View parentView, int childId) {
        imageView.setMaxHeight(pBasics.DPtoPixels(heightDp));
        return parentView.findViewById(childId);
    }

}
