/*
 * Builds a tappable tile: a circular image above a two-line caption, with an optional small badge
 * image in the top-end corner, all as children of this RelativeLayout. The caller creates the
 * view, assigns IMAGE, CAPTION, ADDER and the two colour fields, and then calls
 * CreateVisualComponent. That method reads those values once, so later changes to them do not
 * reach views it already built. The caption gets view id 1, and the image container and the badge
 * are both laid out ABOVE that id, so the caption keeps the bottom strip and the picture fills the
 * rest.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.themes.api.cInterface;
import com.makeramen.roundedimageview.RoundedImageView;

public class fpRoundedImageButton extends RelativeLayout {
    public Drawable IMAGE;
    public Drawable ADDER;
    public String CAPTION;
    /**
     * -1 is 0xFFFFFFFF as an ARGB int, so both image colours default to opaque white until they
     * are set.
     */
    public int imageBackgroundColor = -1;
    public int imageBorderColor = -1;

    public fpRoundedImageButton(Context context) {
        super(context);
    }

    /**
     * Each call adds a fresh set of child views and removes none, so it runs once per instance,
     * after the public fields are filled in.
     */
    public void CreateVisualComponent () {
        setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_fpos_transparent",""));
        setClickable(true);
        setEnabled(true);

        TextView caption = new TextView(getContext());
        caption.setText(CAPTION);
        // The first matching entry in the state list wins: unpressed text is dark grey 0xFF212121
        // and pressed text is white.
        ColorStateList textColor = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_pressed}, // Not Pressed
                        new int[]{android.R.attr.state_pressed}  // Pressed
                },
                new int[]{
                        0xFF212121, // Color for not pressed state
                        0xFFFFFFFF  // Color for pressed state
                }
        );
        caption.setTextColor(textColor);
        // Fixing the caption at two lines gives short and long captions the same height, so the
        // image area above is the same size on every tile.
        caption.setLines(2);
        caption.setMaxLines(2);
        // The ABOVE rules for the image container and the badge refer to this id, so all three
        // must change together.
        caption.setId(1);
        caption.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams paramsCaption = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsCaption.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        caption.setLayoutParams(paramsCaption);
        addView(caption);

        // Crear el RoundedImageView
        RoundedImageView iv = new RoundedImageView(getContext());
        iv.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));
        ViewOutlineProvider vop;
        // Clips the image view's drawing to an ellipse sized from its current width and height, so
        // the background colour does not show outside the round edge.
        vop = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        };
        iv.setOutlineProvider(vop);
        iv.setClipToOutline(true);

        iv.setCropToPadding(false);

        iv.setOval(true);
        iv.setCornerRadius(200);
        iv.setBorderColor(getImageBorderColor());
        iv.setBackgroundColor(getImageBackgroundColor());
        iv.setBorderWidth((float) pBasics.DPtoPixels(2));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageDrawable(IMAGE);


        SquareRelativeLayout rl = new SquareRelativeLayout(getContext());

        // With padding clipping off, the child may draw into the 4dp padding instead of being cut
        // at its edge.
        rl.setClipToPadding(false);

        RelativeLayout.LayoutParams layoutParamsImage = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsImage.addRule(RelativeLayout.ABOVE, 1);
        rl.setLayoutParams(layoutParamsImage);
        rl.setPadding(pBasics.DPtoPixels(4), pBasics.DPtoPixels(4), pBasics.DPtoPixels(4), pBasics.DPtoPixels(4));
        rl.addView(iv);
        addView(rl);

        // The badge exists only when ADDER was set; it sits above the caption against the end
        // edge.
        if (ADDER != null) {
            ImageView imageAdder = new ImageView(getContext());
            imageAdder.setBackgroundColor(Color.TRANSPARENT);
            imageAdder.setImageDrawable(ADDER);
            RelativeLayout.LayoutParams paramsAdder = new RelativeLayout.LayoutParams(pBasics.DPtoPixels(38), pBasics.DPtoPixels(38));
            paramsAdder.addRule(RelativeLayout.ABOVE, 1);
            paramsAdder.addRule(RelativeLayout.ALIGN_PARENT_END);
            imageAdder.setPadding(pBasics.DPtoPixels(4), pBasics.DPtoPixels(4), pBasics.DPtoPixels(4), pBasics.DPtoPixels(4));
            imageAdder.setLayoutParams(paramsAdder);
            addView(imageAdder);
        }
    }

    public int getImageBackgroundColor() {
        return imageBackgroundColor;
    }

    public int getImageBorderColor() {
        return imageBorderColor;
    }

    public void setImageBackgroundColor(int imageBackgroundColor) {
        this.imageBackgroundColor = imageBackgroundColor;
    }

    public void setImageBorderColor(int imageBorderColor) {
        this.imageBorderColor = imageBorderColor;
    }
}
