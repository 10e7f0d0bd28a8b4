/*
 * Builds the clickable view for a form control inside contentView, choosing one of three shapes
 * from the editor's flags: a RelativeLayout with an image above a label, a bare ImageButton, or a
 * plain Button. CreateVisualComponent picks the shape, stores the new view in buttonView and hands
 * it to the matching builder. Each builder sizes, themes and adds the view, then calls
 * InitializeEnabledStatus. Clicks on any shape go to onControlClickListener with this control and
 * its editor, and enabling goes through buttonView. The control holds no value: GetValue returns
 * null and SetValue ignores its argument.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.pos.themes.api.cInterface;

public class fpEditButton extends fpEditBaseControl {
    /**
     * Holds whichever view CreateVisualComponent built, typed as Object so callers must cast; it
     * stays null until then, which is why _EnableDisable and setCaption check it.
     */
    public Object buttonView;

    public fpEditButton(Context context) {
        super(context);
    }

    /**
     * Styles a text Button, places it in contentView and wires its click; CreateVisualComponent
     * assigns buttonView before calling this, so later enable changes reach the same view.
     */
    public void CreateButtonVisualComponent(Button button) {
        // The no-caption flags are copied onto this control before the caption is read below, so
        // anything in getCaption that depends on them sees them already set.
        if (getEditor()!=null) {
            if (getEditor().getNoCaption()) {
                this.setNoCaption(true);
                this.setHideCaption(true);
            }
        };

        // A height of 0 or WRAP_CONTENT (-2) lets the button's width wrap its text; any other
        // height makes it fill the width, and the height always matches the parent.
        if ((this.getHeight() ==0) || (this.getHeight()==ViewGroup.LayoutParams.WRAP_CONTENT)) button.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
        else button.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        contentView.addView(button);

        button.setTypeface(psCommon.INSTANCE.getTf_Bold());

        // The caption goes into a local so the image-only case can blank the button text without
        // changing the control's own caption.
        String caption = this.getCaption();

        if (this.getEditor()!=null) {
            if (this.getEditor().getbW()) {
                button.setBackgroundResource(R.drawable.btn_components_green);
            } else {
                button.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind, "drawablebtnfposdefault", ""));
            };
            // When reached from CreateVisualComponent this flag is false, because the image-only
            // case returns earlier; it only takes effect when this method is called directly.
            if (this.getEditor().getButtonOnlyImage())
                caption = "";
        } else {
            button.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind, "drawablebtnfposdefault", ""));
        };

        button.setText(caption);
        button.setTextColor(Color.WHITE);
        button.setMinimumWidth(0);

        // A drawable object takes precedence over a resource id, and a resource id of 0 means no
        // icon; with a resource icon the text is replaced by "...", discarding the caption set
        // above.
        if (getEditor() != null && getEditor().getButtonDrawable() !=null){
            button.setCompoundDrawablesWithIntrinsicBounds(this.getEditor().getButtonDrawable(), null, null, null);
        } else if (getEditor() != null && getEditor().getButtonDrawableResource() != 0){
            button.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(button.getContext().getResources(),this.getEditor().getButtonDrawableResource(), null) , null, null, null);
            button.setText("...");
        }

        button.setOnClickListener(new DebounceClickListener(view-> onButtonClick(view)));

        // Runs last, once the button is styled and attached.
        InitializeEnabledStatus();
    };

    /**
     * Builds an icon-only ImageButton with the same width rule and theme backgrounds as the text
     * button.
     */
    public void CreateImageButtonVisualComponent(ImageButton imageButton) {
        if ((this.getHeight() ==0) || (this.getHeight()==ViewGroup.LayoutParams.WRAP_CONTENT)) imageButton.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
        else imageButton.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        contentView.addView(imageButton);

        if (this.getEditor()!=null) {
            if (this.getEditor().getbW()) {
                imageButton.setBackgroundResource(R.drawable.btn_components_green);
            } else imageButton.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind, "drawablebtnfposdefault", ""));
        } else {
            imageButton.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind, "drawablebtnfposdefault", ""));
        };
        // 10dp of horizontal padding keeps the icon off the background's edges, while vertical
        // padding is 0 so the height stays at the parent's.
        imageButton.setPaddingRelative(pBasics.DPtoPixels(10),0,pBasics.DPtoPixels(10),0);
        imageButton.setMinimumWidth(0);

        // The icon follows the same precedence as the text button: a drawable object first, then a
        // non-zero resource id, otherwise no image.
        if (getEditor().getButtonDrawable() !=null){
            imageButton.setImageDrawable(this.getEditor().getButtonDrawable());
        } else if (getEditor().getButtonDrawableResource() != 0){
            imageButton.setImageResource(this.getEditor().getButtonDrawableResource());
        }



        imageButton.setOnClickListener(new DebounceClickListener(view-> onImageButtonClick(view)));

        InitializeEnabledStatus();
    };

    /**
     * Builds a tile that fills its cell, with the label pinned to the bottom centre and the icon
     * stacked above it.
     */
    public void CreateImageTextButtonVisualComponent(RelativeLayout layout) {

        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // The 2dp padding on contentView plus turned-off clipping leave room for the layout's 2dp
        // elevation shadow to draw.
        contentView.setPadding(pBasics.DPtoPixels(2),pBasics.DPtoPixels(2),pBasics.DPtoPixels(2),pBasics.DPtoPixels(2));
        contentView.addView(layout);
            contentView.setClipToOutline(false);
            contentView.setClipToPadding(false);

        if (this.getEditor()!=null) {
            if (this.getEditor().getbW()) {
                layout.setBackgroundResource(R.drawable.btn_components_green);
            } else layout.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind, "stdbtn_components_white", ""));
        } else {
            layout.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind, "stdbtn_components_white", ""));
        };
        layout.setPaddingRelative(pBasics.DPtoPixels(5),pBasics.DPtoPixels(5),pBasics.DPtoPixels(5),pBasics.DPtoPixels(5));
        layout.setMinimumWidth(0);

            layout.setClipToPadding(false);
            layout.setClipToOutline(false);

            layout.setElevation(pBasics.DPtoPixels(2));

        // The label is added first and given a generated id because the icon's ABOVE rule refers
        // to that id.
        TextView textView = new TextView(this.context);
        textView.setId(View.generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView.setLayoutParams(layoutParams);
        textView.setPadding(0,pBasics.DPtoPixels(3),0,0);
        // With an editor its label is shown; the control's caption is used only when there is no
        // editor.
        if (this.getEditor()!=null)
            textView.setText(getEditor().getEditorLabel());
        else
            textView.setText(getCaption());
        textView.setLines(1);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

        // One line by default; the editor's two-lines flag raises it to 2 so longer labels wrap
        // rather than being cut.
        if ((this.getEditor()!=null) && (this.getEditor().getTwoLinesCaption()))
            textView.setLines(2);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTypeface(psCommon.INSTANCE.getTf_Bold());
        layout.addView(textView);

        ImageView imageView = new ImageView(this.context);
        imageView.setId(View.generateViewId());
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Anchoring the icon above the label with MATCH_PARENT height lets it take whatever
        // vertical space the label leaves.
        params2.addRule(RelativeLayout.ABOVE,textView.getId());
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageView.setLayoutParams(params2);

        if (getEditor().getButtonDrawable() !=null){
            imageView.setImageDrawable(this.getEditor().getButtonDrawable());
        } else if (getEditor().getButtonDrawableResource() != 0){
            imageView.setImageResource(this.getEditor().getButtonDrawableResource());
        }
        layout.addView(imageView);

        // The listener sits on the whole layout, so a tap on the icon or the label counts as a
        // click.
        layout.setOnClickListener(new DebounceClickListener(view-> onImageTextButtonClick(view)));

        InitializeEnabledStatus();
    };

    /**
     * Text-image is checked before image-only, so if both flags are set the image-over-label tile
     * wins; with no editor or neither flag a plain Button is built.
     */
    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();
        if (getEditor()!=null) {
            if (this.getEditor().getButtonTextImage()) {
                buttonView = new RelativeLayout(context);
                CreateImageTextButtonVisualComponent((RelativeLayout) buttonView);
                return;
            }
            if (this.getEditor().getButtonOnlyImage()) {
                buttonView = new ImageButton(context);
                CreateImageButtonVisualComponent((ImageButton) buttonView);
                return;
            }

        };
        buttonView = new Button(context);
        CreateButtonVisualComponent((Button) buttonView);
    };

    @Override
    public Object GetValue() {
        return null;
    }

    @Override
    public void SetValue(Object objValue) {

    }

    /**
     * Applies the base enabling and mirrors the same state onto the built view when one exists.
     */
    @Override
    public void _EnableDisable(Boolean aBoolean) {
        super._EnableDisable(aBoolean);
        if (buttonView!=null)
            ((View)buttonView).setEnabled(aBoolean);
    }

    /**
     * The three click handlers behave identically: they ignore the tapped view and report this
     * control and its editor to the listener if one is set.
     */
    public final void onButtonClick(View v) {
        if (onControlClickListener!=null)
            onControlClickListener.onClick(this,getEditor());
    };

    public final void onImageButtonClick(View v) {
        if (onControlClickListener!=null)
            onControlClickListener.onClick(this,getEditor());
    };

    public final void onImageTextButtonClick(View v) {
        if (onControlClickListener!=null)
            onControlClickListener.onClick(this,getEditor());
    };

    /**
     * Only the Button shape shows the new text; for the image-only and image-over-label shapes the
     * stored caption changes but the visible label stays as it was.
     */
    @Override
    public void setCaption(String caption) {
        super.setCaption(caption);
        if (buttonView!=null) {
            if (buttonView instanceof Button) {
                if (buttonView != null)
                    ((Button) buttonView).setText(caption);
            }
        }
    };
}
