/*
 * Floating action button that keeps its image matrix in a public field once inflation from XML
 * finishes; setImageResource only delegates to the parent.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.graphics.Matrix;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class fpFloatingActionButton extends FloatingActionButton {
    /**
     * Stays null for buttons built in code, since only onFinishInflate assigns it.
     */
    public Matrix imageMatrix;

    public fpFloatingActionButton(Context context) {
        super(context);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        imageMatrix = getImageMatrix();
    }
}
