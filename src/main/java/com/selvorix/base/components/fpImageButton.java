/*
 * Builds a clickable tile with a two-line caption pinned to the bottom and an image filling the
 * space above it; CAPTION and IMAGE are read only once, inside CreateVisualComponent, so both must
 * be assigned before that call and later changes to them are not shown.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.themes.api.cInterface;

public class fpImageButton extends RelativeLayout {
    public String CAPTION;

    public fpImageButton(Context context) {
        super(context);
    }
    public Drawable IMAGE;
    public void CreateVisualComponent() {
        setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"stdbtn_fpos_transparent",""));
        this.setClickable(true);
        this.setEnabled(true);

        TextView caption = new TextView(this.getContext());
        caption.setText(CAPTION);

        // The caption uses a fixed color while the button is not pressed and switches to white
        // while it is pressed.
        ColorStateList colorStates = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_pressed},
                },
                new int[]{
                        -14606047,
                        Color.WHITE,
                }
        );

        caption.setTextColor(colorStates);
        caption.setLines(2);
        caption.setMaxLines(2);
        // Id 1 is the anchor that the image's ABOVE rule points to, so the two values must change
        // together.
        caption.setId(1);
        caption.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams captionParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        captionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        caption.setLayoutParams(captionParams);
        addView(caption);

        ImageView image = new ImageView(this.getContext());
        image.setImageDrawable(IMAGE);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // The image is MATCH_PARENT but is limited to the area above the caption, so it takes
        // whatever height the two caption lines leave.
        imageParams.addRule(RelativeLayout.ABOVE,1);
        image.setLayoutParams(imageParams);
        addView(image);
    }
}
