/*
 * A single keyboard key that holds two sets of label, icon, code and kind: the normal set and an
 * alternate set used while the key is "filled". The alternate set is registered through
 * AddKeyOnFill, which also sets hasAlt. setFillState only switches sets when hasAlt is true.
 * Setters for text, image, mode, fill state and color call redrawButton. redrawButton finds the
 * text and image child views by id, sets their layout, text size and visibility, and loads the
 * drawable, so those children must already exist before any of these setters is called.
 * setRoundness only stores corner flags, and setButtonColor later reads them to build the
 * background.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.RelativeLayoutParamsFactory;
import com.selvorix.components.ui.UiDrawables;
import com.selvorix.pos.themes.api.cInterface;

import java.util.Locale;

public class fpKeyboardPanelKey extends RelativeLayout {

    /**
     * Icon shows the image when one is set and otherwise the text. Text shows the text, or the
     * image when no readable text is set. IconText can show the image and the readable text
     * together.
     */
    public enum gsKeyboardPanelKeyButtonMode {
        Icon,
        Text,
        IconText
    }

    public Drawable image,altImage;
    /**
     * readableText and readableAltText, when not null, take the place of text and altText in Text
     * and IconText modes and are drawn smaller. Icon mode ignores them.
     */
    public String text,altText,code,altCode,readableText,readableAltText;
    public fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum buttonKind,altButtonKind;
    public pEnum.gsKeyboardPanelKeyButtonColorEnum buttonColor;
    /**
     * textColor and imageColor are color ints. The first goes to the label and the second is used
     * as a color filter on the icon.
     */
    public int colspan=1,textColor,imageColor;
    /**
     * filled selects the alternate set. doubleSize selects the larger label sizes in redrawButton.
     */
    public boolean filled,doubleSize;
    /**
     * keyEnabled is read and written only through isEnabled0 and setEnabled0, and is separate from
     * the View's own enabled state.
     */
    public boolean hasAlt,keyEnabled;
    public boolean keyFlag;
    /**
     * These flags decide which corners setButtonColor rounds. They are set through setRoundness,
     * which mirrors them for right-to-left locales.
     */
    public boolean roundTopLeft,roundTopRight,roundBottomRight,roundBottomLeft;
    public gsKeyboardPanelKeyButtonMode buttonMode;

    /**
     * buttonKind is left null here, and redrawButton treats null like any non-Custom kind, so the
     * label is bold until a kind is set.
     */
    public fpKeyboardPanelKey(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.buttonColor = pEnum.gsKeyboardPanelKeyButtonColorEnum.Common;
        this.colspan = 1;
        this.filled = false;
        this.hasAlt = false;
        this.keyEnabled=true;
        this.readableText=null;
        this.readableAltText=null;
        this.roundTopLeft=false;
        this.roundTopRight=false;
        this.roundBottomRight=false;
        this.roundBottomLeft=false;
        this.textColor= -12434878;
        this.imageColor= -12434878;
        this.buttonMode = gsKeyboardPanelKeyButtonMode.Icon;
        this.keyFlag = true;
        // doubleSize follows the screen-size check in pBasics, so larger screens get the larger
        // label sizes by default.
        if (pBasics.isPlus7Inch()) setDoubleSize(true);
        else setDoubleSize(false);
    }
    /**
     * This only stores the alternate values and does not redraw; the new set appears the next time
     * the fill state changes. It returns this so calls can be chained.
     */
    public fpKeyboardPanelKey AddKeyOnFill(String keyText, String keyLabel, Drawable image, fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum buttonKind)
    {
        hasAlt=true;
        setAltCode(keyText);
        setAltText(keyLabel);
        setAltImage(image);
        setAltButtonKind(buttonKind);
        return this;
    };
    public fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum getAltButtonKind() {
        return altButtonKind;
    }

    public Drawable getAltImage() {
        return altImage;
    }

    public String getAltText() {
        return altText;
    }

    public pEnum.gsKeyboardPanelKeyButtonColorEnum getButtonColor() {
        return buttonColor;
    }

    public fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum getButtonKind() {
        return buttonKind;
    }

    /**
     * The alternate code is returned only when both hasAlt and filled are true. For example, a key
     * with code "a" and alternate "A" returns "A" only while it is filled, and a key without an
     * alternate always returns "a".
     */
    public String getCode() {
        if (!hasAlt) return code;
        else {
            if (this.filled) return altCode;
            else return code;
        }
    }

    public int getColspan() {
        return colspan;
    }

    public boolean getFillState() {
        return this.filled;
    }

    public Drawable getImage() {
        return image;
    }

    public gsKeyboardPanelKeyButtonMode getKeyboardButtonMode() {
        return this.buttonMode;
    }

    public String getReadableAltText() {
        return readableAltText;
    }

    public String getReadableText() {
        return readableText;
    }

    public String getText() {
        return text;
    }

    public boolean isEnabled0() {
        return keyEnabled;
    }
    /**
     * The work runs in three passes over the same two child views. First it sets their layout for
     * the current mode. Then it picks the label text and size from the active set. Last, it sets
     * visibility and padding and loads the icon.
     */
    public void redrawButton()
    {
        switch (getKeyboardButtonMode()) {
            case Text:
                // In Text mode the label fills the whole key and is centred.
                RelativeLayout.LayoutParams boton_innerelements_sinitlayoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                findViewById(R.id.button_botonera_item_textmain).setLayoutParams(boton_innerelements_sinitlayoutParams1);
                ((TextView) findViewById(R.id.button_botonera_item_textmain)).setGravity(Gravity.CENTER);

                break;
            case IconText:
                // In IconText mode the label is anchored to the bottom and the image runs from the
                // top down to just above the label.
                RelativeLayout.LayoutParams iconElementslayoutParams = RelativeLayoutParamsFactory.createLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.ALIGN_PARENT_BOTTOM);
                findViewById(R.id.button_botonera_item_textmain).setLayoutParams(iconElementslayoutParams);
                ((TextView) findViewById(R.id.button_botonera_item_textmain)).setGravity(Gravity.CENTER);

                RelativeLayout.LayoutParams boton_innerelements_layoutParams = RelativeLayout.LayoutParams.class.cast(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                boton_innerelements_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                boton_innerelements_layoutParams.addRule(RelativeLayout.ABOVE, findViewById(R.id.button_botonera_item_textmain).getId());
                findViewById(R.id.button_botonera_item_imagemain).setLayoutParams(boton_innerelements_layoutParams);

                break;
            case Icon:
                RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                findViewById(R.id.button_botonera_item_imagemain).setLayoutParams(imageLayoutParams);
                ((TextView) findViewById(R.id.button_botonera_item_textmain)).setGravity(Gravity.CENTER);
                break;
        }

        // 15sp is the fallback size when none of the branches below changes it.
        String final_text = "";
        float final_text_size = 15.0f;
        // multi-character labels use a smaller large size on big screens
        String current_text = getText();
        // A multi-character label on a screen that passes isPlus8Inch gets 20sp, while
        // single-character or null labels get 29sp. For example, "AB" gives 20 and "A" gives 29.
        // This only matters when doubleSize is true.
        float large_text_size = current_text != null && current_text.length() > 1 && pBasics.isPlus8Inch() ? 20f : 29f;

        // Readable text is preferred when it is set. In Text mode it is drawn at 11sp, or 15sp
        // when doubleSize is true. In IconText mode it is always 11sp because it shares the key
        // with the icon.
        switch (getKeyboardButtonMode()) {
            case Text:
                if (filled) {
                    if (getReadableAltText()==null) {
                        final_text = getAltText();
                        if (this.doubleSize) final_text_size = large_text_size;
                        else final_text_size = 15f;
                    } else
                    {
                        final_text = getReadableAltText();
                        if (!this.doubleSize) final_text_size = 11f;
                        else final_text_size = 15f;
                    }
                } else {
                    if (getReadableText()==null) {
                        final_text = getText();
                        if (this.doubleSize) final_text_size = large_text_size;
                        else final_text_size = 15f;
                    } else
                    {
                        final_text = getReadableText();
                        if (!this.doubleSize) final_text_size = 11f;
                        else final_text_size = 15f;
                    }
                }
                break;
            // Icon mode always uses the raw text or altText, which is shown only when there is no
            // image.
            case Icon:
                if (filled) {
                    final_text = getAltText();
                    if (this.doubleSize) final_text_size = large_text_size;
                    else final_text_size = 15f;
                } else {
                    final_text = getText();
                    if (this.doubleSize) final_text_size = large_text_size;
                    else final_text_size = 15f;
                }
                break;
            case IconText:
                if (filled) {
                    if (getReadableAltText()==null) {
                        final_text = getAltText();
                        if (this.doubleSize) final_text_size = large_text_size;
                        else final_text_size = 15f;
                    } else
                    {
                        final_text = getReadableAltText();
                        final_text_size = 11f;
                    }
                } else {
                    if (getReadableText()==null) {
                        final_text = getText();
                        if (this.doubleSize) final_text_size = large_text_size;
                        else final_text_size = 15f;
                    } else
                    {
                        final_text = getReadableText();
                        final_text_size = 11f;
                    }
                }
                break;
        }

        TextView boton_botonera_item_textmain = ((TextView) findViewById(R.id.button_botonera_item_textmain));
        boton_botonera_item_textmain.setText(final_text);
        boton_botonera_item_textmain.setSingleLine(false);
        boton_botonera_item_textmain.setTextSize(TypedValue.COMPLEX_UNIT_SP, final_text_size);
        // The Custom kind gets the normal typeface, and every other kind, including null, gets
        // bold.
        if (this.buttonKind != fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom) ((TextView) findViewById(R.id.button_botonera_item_textmain)).setTypeface(psCommon.INSTANCE.getTf_Bold());
        else ((TextView) findViewById(R.id.button_botonera_item_textmain)).setTypeface(psCommon.INSTANCE.getTf_Normal());

        ((TextView) findViewById(R.id.button_botonera_item_textmain)).setTextColor(textColor);

        // The icon padding is 4dp. It shrinks to 1dp only in the IconText case where the image and
        // text are both visible, so that the icon keeps more room.
        int padding = dpToPx(4);

        // The image is shown whenever the active set has a drawable, and the text is then hidden.
        // The exceptions are Text mode with readable text, which shows only the text, and IconText
        // with readable text, which shows both.
        if (!filled) {
            switch (getKeyboardButtonMode()) {
                case Icon:
                    if (getImage()!=null)
                    {
                        ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.button_botonera_item_textmain)).setVisibility(View.GONE);
                    } else
                    {
                        ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.button_botonera_item_textmain)).setVisibility(View.VISIBLE);
                    }
                    AdjustTextView(true);
                    break;
                case Text:
                    if (getImage()!=null)
                    {
                        // In Text mode, readable text takes precedence over the icon.
                        if (getReadableText()==null)
                        {
                            ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.button_botonera_item_textmain)).setVisibility(View.GONE);
                        }
                        else
                        {
                            ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.button_botonera_item_textmain)).setVisibility(View.VISIBLE);
                        }
                    } else
                    {
                        ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.button_botonera_item_textmain)).setVisibility(View.VISIBLE);
                    }
                    AdjustTextView(true);
                    break;
                case IconText:
                    if (getImage()!=null)
                    {
                        if (getReadableText()==null)
                        {
                            ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.button_botonera_item_textmain)).setVisibility(View.GONE);
                            AdjustTextView(true);
                        } else
                        {
                            ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.button_botonera_item_textmain)).setVisibility(View.VISIBLE);
                            // When both views are visible, the label is switched to a fixed
                            // two-line block at the bottom, so the image above it has a stable
                            // height.
                            AdjustTextView(false);
                            padding = dpToPx(1);
                        }
                    } else
                    {
                        ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.button_botonera_item_textmain)).setVisibility(View.VISIBLE);
                        AdjustTextView(true);
                    }
                    break;
            }
        } else
        {
            // This mirrors the unfilled branch but checks the alternate image and readable
            // alternate text.
            switch (getKeyboardButtonMode()) {
                case Icon:
                    if (getAltImage()!=null)
                    {
                        ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.button_botonera_item_textmain)).setVisibility(View.GONE);
                    } else
                    {
                        ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.button_botonera_item_textmain)).setVisibility(View.VISIBLE);
                    }
                    AdjustTextView(true);
                    break;
                case Text:
                    if (getAltImage()!=null)
                    {
                        if (getReadableAltText()==null)
                        {
                            ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.button_botonera_item_textmain)).setVisibility(View.GONE);
                        }
                        else
                        {
                            ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.button_botonera_item_textmain)).setVisibility(View.VISIBLE);
                        }
                    } else
                    {
                        ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.button_botonera_item_textmain)).setVisibility(View.VISIBLE);
                    }
                    AdjustTextView(true);
                    break;
                case IconText:
                    if (getAltImage()!=null)
                    {
                        if (getReadableAltText()==null)
                        {
                            ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.button_botonera_item_textmain)).setVisibility(View.GONE);
                            AdjustTextView(true);
                        } else
                        {
                            ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.button_botonera_item_textmain)).setVisibility(View.VISIBLE);
                            AdjustTextView(false);
                            padding = dpToPx(1);
                        }
                    } else
                    {
                        ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.button_botonera_item_textmain)).setVisibility(View.VISIBLE);
                        AdjustTextView(true);
                    }
                    break;
            }
        }


        // The drawable and filter are applied only when the active image is not null. When it is
        // null, the previous drawable stays on the image view, which the visibility step has
        // already hidden.
        if (!filled) {
            if (getImage()!=null)
            {
                ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setPadding(padding,padding,padding,padding);
                ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setImageDrawable(getImage());
                ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setColorFilter(imageColor);
            }

        } else
        {
            if (getAltImage()!=null)
            {
                ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setPadding(padding,padding,padding,padding);
                ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setImageDrawable(getAltImage());
                ((ImageView) findViewById(R.id.button_botonera_item_imagemain)).setColorFilter(imageColor);
            }
        }
    }

    public void setAltButtonKind(fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum altButtonKind) {
        this.altButtonKind = altButtonKind;
    }

    public void setAltCode(String altCode) {
        this.altCode = altCode;
    }

    public void setAltImage(Drawable altImage) {
        this.altImage = altImage;
    }

    public void setAltText(String altText) {
        this.altText = altText;
    }

    /**
     * Each corner gets a 6dp radius when its roundness flag is set and 0 otherwise, so
     * setRoundness must run before this call. For example, flags (true, false, false, true) give
     * radii (r, 0, 0, r).
     */
    public void setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum color) {

        this.buttonColor = color;

        int tl=pBasics.DPtoPixels(6);
        int tr=pBasics.DPtoPixels(6);
        int br=pBasics.DPtoPixels(6);
        int bl=pBasics.DPtoPixels(6);

        if (!this.roundTopLeft) tl=0;
        if (!this.roundTopRight) tr=0;
        if (!this.roundBottomRight) br=0;
        if (!this.roundBottomLeft) bl=0;

        switch (this.buttonColor) {
            case Common:
                UiDrawables nc = new UiDrawables();
                // The first color argument is the same constant for every case; only the theme
                // color varies.
                nc.setColors(-253697824,cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"keyboardgeneric",""));
                nc.setCorners(tl,tr,br,bl);
                nc.setLayerDisplacement(pBasics.DPtoPixels(6));
                // The background goes on the child view RelativeLayout1, not on this view itself.
                this.findViewById(R.id.RelativeLayout1).setBackground(nc.generateKeyboardDrawable());
                break;
            case Orange:
                UiDrawables oc = new UiDrawables();
                oc.setColors(-253697824,cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"keyboardorange",""));
                oc.setCorners(tl,tr,br,bl);
                oc.setLayerDisplacement(pBasics.DPtoPixels(6));
                this.findViewById(R.id.RelativeLayout1).setBackground(oc.generateKeyboardDrawable());
                break;
            case Red:
                UiDrawables rc = new UiDrawables();
                rc.setColors(-253697824,cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"keyboardred",""));
                rc.setCorners(tl,tr,br,bl);
                rc.setLayerDisplacement(pBasics.DPtoPixels(6));
                this.findViewById(R.id.RelativeLayout1).setBackground(rc.generateKeyboardDrawable());
                break;
            case Green:
                UiDrawables gc = new UiDrawables();
                gc.setColors(-253697824,cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"keyboardgreen",""));
                gc.setCorners(tl,tr,br,bl);
                gc.setLayerDisplacement(pBasics.DPtoPixels(6));
                this.findViewById(R.id.RelativeLayout1).setBackground(gc.generateKeyboardDrawable());
                break;
            case Blue:
                UiDrawables bc = new UiDrawables();
                bc.setColors(-253697824,cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"keyboardblue",""));
                bc.setCorners(tl,tr,br,bl);
                bc.setLayerDisplacement(pBasics.DPtoPixels(6));
                this.findViewById(R.id.RelativeLayout1).setBackground(bc.generateKeyboardDrawable());
                break;
            default:
                break;
        }
        this.redrawButton();
    }

    public void setButtonKind(fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum buttonKind) {
        this.buttonKind = buttonKind;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setColspan(int colspan) {
        this.colspan = colspan;
    }

    public void setDoubleSize(boolean status)
    {
        this.doubleSize=status;
    }
    public void setEnabled0(boolean status)
    {
        this.keyEnabled=status;
    }

    /**
     * This does nothing unless the key has an alternate set and the state actually changes, so a
     * key without AddKeyOnFill stays unfilled and repeated calls do not redraw.
     */
    public void setFillState(boolean filled) {
        if (this.hasAlt&&this.filled!=filled) {
            this.filled = filled;

            this.redrawButton();
        }
    };

    /**
     * This redraws right away, unlike the plain field assignment, so the child views must already
     * be present.
     */
    public void setImage(Drawable image) {
        this.image = image;
        this.redrawButton();
    }


    /**
     * The key is redrawn only when the mode actually changes.
     */
    public void setKeyboardButtonMode(gsKeyboardPanelKeyButtonMode kind) {
        if (this.buttonMode!=kind)
        {
            this.buttonMode = kind;

            this.redrawButton();
        }
    };

    /**
     * This does not redraw; the new value appears on the next call that runs redrawButton.
     */
    public void setReadableAltText(String readableAltText) {
        this.readableAltText = readableAltText;
    }

    public void setReadableText(String readableText) {
        this.readableText = readableText;
    }

    /**
     * In a right-to-left locale, left and right are swapped. For example, (true, false, false,
     * true) becomes top-right and bottom-right rounded. No background is rebuilt here, so
     * setButtonColor has to be called afterwards for the change to show.
     */
    public void setRoundness(boolean roundTopLeft,boolean roundTopRight,boolean roundBottomRight,boolean roundBottomLeft)
    {
        boolean isRTL = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        if (!isRTL) {
            this.roundTopLeft = roundTopLeft;
            this.roundTopRight = roundTopRight;
            this.roundBottomRight = roundBottomRight;
            this.roundBottomLeft = roundBottomLeft;
        } else
        {
            this.roundTopLeft = roundTopRight;
            this.roundTopRight = roundTopLeft;
            this.roundBottomRight = roundBottomLeft;
            this.roundBottomLeft = roundBottomRight;
        }
    }
    public void setText(String text) {
        this.text = text;

        this.redrawButton();
    }
    /**
     * With true, the label fills the key, is centred vertically, allows up to two lines at 0.8
     * line spacing, and has no padding. With false, it wraps its content at the bottom, always
     * takes exactly two lines at a tighter 0.7 spacing, and has a 2dp bottom gap.
     */
    public void AdjustTextView(boolean mode) {
        if (mode) {
            RelativeLayout.LayoutParams t = RelativeLayoutParamsFactory.createLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.CENTER_VERTICAL);
            ((TextView) this.findViewById(R.id.button_botonera_item_textmain)).setGravity(Gravity.CENTER);
            ((TextView) this.findViewById(R.id.button_botonera_item_textmain)).setLayoutParams(t);
            ((TextView) this.findViewById(R.id.button_botonera_item_textmain)).setMaxLines(2);
            ((TextView) this.findViewById(R.id.button_botonera_item_textmain)).setMinLines(0);
            ((TextView) this.findViewById(R.id.button_botonera_item_textmain)).setLineSpacing(0f, 0.80f);
            ((TextView) this.findViewById(R.id.button_botonera_item_textmain)).setPadding(0, 0, 0, 0);
        } else
        {
            RelativeLayout.LayoutParams t = RelativeLayoutParamsFactory.createLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((TextView) this.findViewById(R.id.button_botonera_item_textmain)).setGravity(Gravity.CENTER);
            ((TextView) this.findViewById(R.id.button_botonera_item_textmain)).setLayoutParams(t);
            ((TextView) this.findViewById(R.id.button_botonera_item_textmain)).setMaxLines(2);
            ((TextView) this.findViewById(R.id.button_botonera_item_textmain)).setMinLines(2);
            ((TextView) this.findViewById(R.id.button_botonera_item_textmain)).setLineSpacing(0f, 0.70f);
            ((TextView) this.findViewById(R.id.button_botonera_item_textmain)).setPadding(0, 0,0, dpToPx(2));
        }
    }
    /**
     * The result comes from TypedValue.applyDimension using the display density, cast to int so it
     * truncates. For example, 4dp at density 2.0 gives 8 pixels.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,displayMetrics);
    }

}
