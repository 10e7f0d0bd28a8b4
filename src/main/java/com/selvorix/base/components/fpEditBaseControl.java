/*
 * Base for form editor controls: a vertical LinearLayout that takes its caption, sizing, enabled
 * state and hidden-caption and hidden-footer flags from an optional fpEditor, and can follow a
 * pCursor. The expected order is to set the editor, cursor and view size, then call
 * CreateVisualComponent, which sizes the layout, builds and fills the caption TextView and
 * subscribes to the cursor, and to call Dispose at the end, which unsubscribes and releases a
 * lookup domain. Subclasses supply GetValue and SetValue and override the cursor hooks. Editor
 * settings take precedence over the control's own fields wherever both exist.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpSubscriberFieldMap;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class fpEditBaseControl extends LinearLayout {

    /**
     * enabled is the control's own switch, and it outranks every editor rule in ChangeEnabled and
     * InitializeEnabledStatus. Being boxed Boolean values, a null here throws on unboxing in those
     * checks and in setVisible.
     */
    public Boolean enabled=true,visible=true,required,onlyRead=false;
    public Camera.Size size;
    public Point location;
    protected String caption;
    protected Float elementFontSize = 14f;
    protected Paint elementBackground,elementBorderBrush;
    protected Float elementBorderThickness, elementBorderCornerRadius, elementBorderPadding;
    protected Color elementFontColor;
    protected Context context;
    public Object dataSource,abstractBinding,parentView;
    protected boolean hideCaption=false;
    protected boolean hideFooter=false;
    public pCursor dataCursor;

    /**
     * viewWidth and viewHeight drive CreateVisualComponent: 0 means "derive the size", and -5 in
     * both means "build no caption and use this view itself as the content".
     */
    public int viewTop,viewLeft,viewWidth,viewHeight;
    public fpEditor editor;
    public TextView captionView;
    /**
     * A packed ARGB int passed straight to TextView.setTextColor. It is the caption colour used
     * whenever the editor's caption class is not "HIGHLIGHT".
     */
    protected int regularCaptionColor = -10197916;
    /**
     * CAPTION_REMARK makes displayCaption show the caption bold with " (*)" whatever the field's
     * required flag is. noCaption collapses the caption row to zero height in constructUI.
     */
    public boolean CAPTION_REMARK = false,noCaption=false,viewCentered=false;
    /**
     * contentView is set to this view by CreateVisualComponent and constructUI, so children that
     * subclasses add there land below the caption. bottomMarginView is the single spacer kept by
     * addBottomMargin.
     */
    public LinearLayout contentView,bottomMarginView;
    protected int NEXTEDITOR = 0;
    protected int IDENTIFIER = 0;
    /**
     * Kept so that setSize and the sized constructor share the last LayoutParams they built.
     */
    protected LinearLayout.LayoutParams rLayout;

    public void setHideCaption(boolean value) {
        hideCaption=value;
    }

    public void setHideFooter(boolean value) {
        hideFooter=value;
    }

    public static int getEmptyBodyTextSize() {
        return 12;
    }

    public static int getEmptyBodyTextColor() {
        return -5197648;
    }

    public static int getEmptyHeaderTextSize() {
        return 14;
    }

    public static int getEmptyHeaderTextColor() {
        return -6710887;
    }

    /**
     * Returns 0 when no editor is attached, so callers never have to check for null.
     */
    public int getLayer() {
        if (getEditor()!=null)
            return getEditor().getLayer();
        else
            return 0;
    }

    public void InitializeSubscriptorValue() {

    }

    public void SetNextEditor(int Identifier) {

    }

    /**
     * Only sets the platform view id; the layout helpers below do nothing in this class.
     */
    public void setIdentifier(int Identifier) {
        setId(Identifier);
    }

    public void toLeftAlign() {

    }


    public void toRightOf(int identifier) {

    }

    public void toBelowOf(int identifier) {

    }

    public void toTopOf(int identifier) {

    }

    /**
     * Plain constructor that sets no size. The caller sets the view size and calls
     * CreateVisualComponent later.
     */
    public fpEditBaseControl(Context context) {
        super(context);
        this.setPadding(0,0,0,0);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        this.setClipChildren(true);
        this.setClipToPadding(true);


    }

    /**
     * Converts dp to pixels through pBasics.DPtoPixels and installs new LayoutParams, taking the
     * editor's weight only when it is non-zero. fpEditButtonSimple is skipped entirely, so its
     * layout stays as the subclass set it.
     */
    public void setSize(int width,int height) {
        if (this instanceof com.selvorix.base.components.fpEditButtonSimple) return;

        rLayout = new LinearLayout.LayoutParams(pBasics.DPtoPixels(width), pBasics.DPtoPixels(height));

        if (getEditor()!=null) {
            if (getEditor().getWeight()!=0) {
                rLayout.weight = getEditor().getWeight();
            }
        }

        this.setLayoutParams(rLayout);

        // The minimum size is set only for a positive pixel size, so negative sizes such as the
        // WRAP_CONTENT value -2 never become a minimum.
        if (rLayout.width>=1) this.setMinimumWidth(rLayout.width);
        if (rLayout.height>=1) this.setMinimumHeight(rLayout.height);
    }

    /**
     * Sized constructor. It applies the editor weight the same way setSize does and then registers
     * this control on the editor, so getEditor must already return an editor at this point for
     * either step to happen.
     */
    public fpEditBaseControl(Context context,int width,int height) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        rLayout = new LinearLayout.LayoutParams(pBasics.DPtoPixels(width), pBasics.DPtoPixels(height));
        if (getEditor()!=null) {
            if (getEditor().getWeight()!=0) {
                rLayout.weight = getEditor().getWeight();
            }
        }
        this.setLayoutParams(rLayout);

        this.context = context;
        this.setClipChildren(true);
        this.setClipToPadding(true);

        attachEditorReference();
    }

    /**
     * Works out the effective enabled state and applies it. The order matters: the control's own
     * flag wins at once; otherwise the control is enabled first and each rule can only disable it
     * afterwards. A code field is locked once the record is not new. A field's read-only flag ends
     * the check, and the editor's read-only flag counts only when there is no field.
     */
    public void ChangeEnabled() {
        // El enabled de la clase se debe respetar
        if (!enabled) {
            _EnableDisable(false);
            return;
        }
        _EnableDisable(true);
        // El else me encargo de cambiar el enabled dependiendo del record
        if (getEditor()!=null) {

            if (getEditor().getNewRecord()==false) {
                if (getEditor().getEditorField()!=null) {
                    // addField(..., null) for a null default lands on the Boolean isCode overload: null is no code
                    if (Boolean.TRUE.equals(getEditor().getEditorField().getFieldIsCode())) {
                        _EnableDisable(false);
                    }
                }
            }

            if (getEditor().getEditorField()!=null) {
                if (getEditor().getEditorField().getFieldReadOnly()) {
                    _EnableDisable(false);
                    return;
                }
            } else if (getEditor().getEditorReadOnly()) {
                _EnableDisable(false);
            }
        }
    }

    /**
     * Final, so subclasses cannot skip telling the editor which component finally represents it.
     */
    public final void attachEditorReference() {
        if (getEditor()!=null) getEditor().setComponentFinalReference(this);
    }

    /**
     * Both view sizes must be -5 to skip the UI build; any other pair goes through sizing, the
     * caption and display. The editor and dataCursor must be set before this call, because a
     * cursor assigned later is never subscribed.
     */
    public void CreateVisualComponent() {

        if ((getViewWidth()!=-5) || ((getViewHeight()!=-5))) {
            int totalWidth=-2;
            int totalHeight=-2;

            // With no width given, 0 is used when the editor has a weight, so LinearLayout shares
            // out the space by weight; otherwise -2, the WRAP_CONTENT value, is used.
            if (getViewWidth()!=0)
                totalWidth = getViewWidth();
            else
                totalWidth = (getEditor() != null && getEditor().getWeight() != 0.0f) ? 0 : -2;

            if (getViewHeight()!=0)
                totalHeight = getViewHeight();
            else {
                // Only fpEditButtonSimple gets a default height, taken from the global minimum
                // button height in dp. totalHeight stays -2, which is harmless because setSize
                // ignores this class.
                if (this instanceof fpEditButtonSimple)
                    setViewHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), getResources().getDisplayMetrics()));
            }

            setSize(totalWidth,totalHeight);

            int vHeight = totalHeight;
            int vWidth =  totalWidth;

            constructUI(vWidth,vHeight);

            displayCaption();
        } else {
            contentView = this;
        }

        // The three listener fields are single instances, so Dispose can remove exactly what is
        // added here. Calling this twice registers them twice.
        if (dataCursor!=null) {
            dataCursor.addOnCursorRefreshed(cursorRefreshedListener);
            dataCursor.addOnCursorChanged(cursorChangedListener);
            dataCursor.addOnCursorPositionChange(cursorPositionListener);
        }

    }

    /**
     * Undoes the subscriptions made in CreateVisualComponent. A lookup-kind domain attached to the
     * editor is destroyed and cleared here; other domain kinds are left alone.
     */
    public void Dispose() {
        if (dataCursor!=null) {
            dataCursor.removeOnCursorRefreshed(cursorRefreshedListener);
            dataCursor.removeOnCursorChanged(cursorChangedListener);
            dataCursor.removeOnCursorPositionChange(cursorPositionListener);
        }
        // Lookup domains are owned by this control and released with it
        if (getEditor() != null && getEditor().getEditorDomainObject() != null && ((fpDataDomain) getEditor().getEditorDomainObject()).getDomain_Kind() == pEnum.DataDomainKind.LookupData) {
            ((fpDataDomain) getEditor().getEditorDomainObject()).Destroy();
            getEditor().setEditorDomainObject(null);
        }
    }

    /**
     * Toolbars, labels and date ranges get no caption TextView, so captionView stays null for them
     * and later code has to check it.
     */
    public void constructUI(int vWidth, int vHeight) {
        if (!(this instanceof fpToolBar || this instanceof fpEditLabel || this instanceof fpEditDateRange)) {

            captionView = new TextView(context);

            captionView.setTypeface(psCommon.INSTANCE.getTf_Normal());
            // The caption row height is measured rather than fixed: sample text of one line, or
            // two lines when the editor asks for a two-line caption, is laid out with the
            // caption's own paint and text size, and 3 px are added. For example, a measured
            // height of 16 px gives a 19 px caption row.
            String maxText = "ZZZ";

            if (getEditor() != null) {
                if (getEditor().getTwoLinesCaption() == false) {
                    captionView.setSingleLine();
                    maxText = "ZZZ";
                } else {
                    captionView.setMaxLines(2);
                    maxText = "ZZZ\nZZZ";
                }
                if (pBasics.isEquals("HIGHLIGHT",getEditor().getCaptionClass())) {
                    captionView.setTextColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "floating_action_button_color", ""));
                } else {
                    captionView.setTextColor(this.regularCaptionColor);
                }
            } else {
                captionView.setSingleLine();
                captionView.setTextColor(this.regularCaptionColor);
            }
            // The caption shrinks to 12 dip on screens that pBasics does not report as larger than
            // 8 inches; larger screens keep the default text size, and the measurement below
            // follows whichever size applies.
            if (!pBasics.isPlus8Inch())
                captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12.0f);
            TextPaint textPaint = captionView.getPaint();
            CharSequence text = maxText;
            int width = 1000;

            StaticLayout staticLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            staticLayout.draw(new Canvas());
            double textHeight = staticLayout.getHeight();
            textHeight += 3;
            int captionHeight = (int) textHeight;

            // Tab components and controls flagged noCaption keep the TextView but at zero height,
            // so the caption code still finds a view to update.
            if (this instanceof fpEditTabComponent) captionHeight = 0;
            if (getNoCaption()) captionHeight = 0;

            captionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, captionHeight));
            this.addView(captionView);


            contentView = this;
        }

        // A date range builds no caption here but still needs a content view.
        if (this instanceof fpEditDateRange) contentView = this;
    }

    /**
     * Fills the caption built by constructUI. It also runs again through UpdateCaption, so it has
     * to cope with being called more than once.
     */
    public void displayCaption() {
        if (this instanceof fpEditButtonSimple || this instanceof fpEditButton || this instanceof fpToolBar || this instanceof fpEditLabel || this instanceof fpEditDateRange) {

            if (this instanceof fpEditButtonSimple || this instanceof fpEditButton) {
                // For button classes, a hidden caption means a bottom spacer is added and the
                // caption view, if any, is hidden.
                if (!getHideCaption()) {
                    if (getEditor() != null) {
                        getEditor().getEditorLabel();
                    } else {
                        getCaption();
                    }
                    if (pBasics.isNotNullAndEmpty(null)) {
                        captionView.setVisibility(View.VISIBLE);
                        captionView.setText(" ");
                    } else {
                        captionView.setVisibility(View.GONE);
                    }
                } else {
                    addBottomMargin();
                    if (captionView!=null) captionView.setVisibility(View.GONE);
                }
            }

        } else {
            // Editor text takes precedence over the local caption. A required field is shown bold
            // with " (*)" appended, e.g. "Name" becomes "Name (*)".
            if (!getHideCaption()) {
                if (this.CAPTION_REMARK) {
                    captionView.setTextColor(this.regularCaptionColor);
                    captionView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    if (getEditor() != null) {
                        captionView.setText(getEditor().getEditorLabel() + " (*)");
                    } else {
                        captionView.setText(getCaption() + " (*)");
                    }
                } else {
                    if (getEditor() != null) {
                        if (getEditor().getEditorField() != null) {
                            if (getEditor().getEditorField().getFieldRequired()) {
                                captionView.setTextColor(this.regularCaptionColor);
                                captionView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                captionView.setText(getEditor().getEditorLabel() + " (*)");
                            } else {
                                captionView.setText(getEditor().getEditorLabel());
                            }
                        } else {
                            captionView.setText(getEditor().getEditorLabel());
                        }
                    } else {
                        captionView.setText(getCaption());
                    }
                }
            } else {
                addBottomMargin();
                if (captionView!=null) captionView.setVisibility(View.GONE);
            }
        }

        // Grids repeat the hidden-caption handling. addBottomMargin removes any earlier spacer
        // first, so this second call still leaves just one.
        if (this instanceof fpEditGridView || this instanceof fpEditGrid) {
            if (getHideCaption()) {
                addBottomMargin();
                if (captionView!=null) captionView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Removes only the spacer this class added, found through bottomMarginView.
     */
    public void removeBottomMargin() {
        if (bottomMarginView!=null) this.removeView(bottomMarginView);
    }
    /**
     * Replaces any earlier spacer with a new full-width 5 dp one, appended after the existing
     * children.
     */
    public void addBottomMargin() {
        removeBottomMargin();
        bottomMarginView = new LinearLayout(this.getContext());

        LinearLayout.LayoutParams rParam = null;
        if (!getHideFooter()) {
            if (this instanceof fpEditButtonSimple) {

            } else {

            }
        }

        rParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,pBasics.DPtoPixels(5));
        bottomMarginView.setLayoutParams(rParam);
        this.addView(bottomMarginView);
    }

    public void UpdateCaption() {
        displayCaption();
    }

    public boolean isStyleable() {
        return (this instanceof fpEditText || this instanceof fpEditComboBox);
    }

    /**
     * Calls the platform setEnabled directly and leaves the enabled field as it is. The Boolean is
     * unboxed, so null throws.
     */
    public void _EnableDisable(Boolean en) {
        super.setEnabled(en);
    }

    /**
     * Asks the input method service to hide the soft keyboard for this view's window.
     * HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public abstract Object GetValue();
    public abstract void SetValue(Object value);

    public void SetFocus() {
    }

    /**
     * Computes the starting enabled state. It differs from ChangeEnabled in two ways: the editor's
     * read-only flag is checked even when a field exists, and the control's own flag is applied
     * last rather than first. The result is the same in that a disabled control ends up disabled.
     */
    public void InitializeEnabledStatus() {
        _EnableDisable(true);
        if (getEditor()!=null) {

            if (getEditor().getNewRecord()==false) {
                if (getEditor().getEditorField()!=null) {
                    // addField(..., null) for a null default lands on the Boolean isCode overload: null is no code
                    if (Boolean.TRUE.equals(getEditor().getEditorField().getFieldIsCode())) {
                        _EnableDisable(false);
                    }
                }
            }
            if (getEditor().getEditorField()!=null) {
                if (getEditor().getEditorField().getFieldReadOnly()) {
                    _EnableDisable(false);
                }
            }

            if (getEditor().getEditorReadOnly()) {
                _EnableDisable(false);
            }

        }
        if (!enabled) _EnableDisable(false);
    }

    /**
     * Tests for an exact match with the large size bucket, so an xlarge screen returns false here;
     * IsXLarge covers that bucket.
     */
    public Boolean IsLarge() {
        Boolean retorno = false;
        if ((this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== Configuration.SCREENLAYOUT_SIZE_LARGE) {
            retorno = true;
        }
        return retorno;
    }

    public Boolean IsXLarge() {
        Boolean retorno = false;
        if ((this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            retorno = true;
        }
        return retorno;
    }

    public void showCaptionAsFocused() {
        if (captionView!=null) captionView.setTextColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"floating_action_button_color",""));
    }

    /**
     * Restores the same colour rule that constructUI applied, so the focus colour does not stay
     * after the control loses focus.
     */
    public void showCaptionAsNotFocused() {
        if (captionView!=null) {
            if (getEditor()!=null) {
                if (pBasics.isEquals("HIGHLIGHT",getEditor().getCaptionClass())) {
                    captionView.setTextColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "floating_action_button_color", ""));
                } else
                    captionView.setTextColor(this.regularCaptionColor);
            } else {
                captionView.setTextColor(this.regularCaptionColor);
            }
        }
    }

    // EVENTOS AL PADRE

    public OnControlClickListener onControlClickListener = null;
    /**
     * A single listener slot: setting a new one replaces the old one.
     */
    public void setOnControlClickListener(OnControlClickListener value) {
        this.onControlClickListener = value;
    }

    public interface OnControlClickListener {
        void onClick(Object control,fpEditor editor);
    }

    public OnControlChangeValueListener onControlChangeValueListener = null;
    public void setOnControlChangeValueListener(OnControlChangeValueListener value) {
        this.onControlChangeValueListener = value;
    }

    public interface OnControlChangeValueListener {
        void onChangeValue(Object control,Object newValue);
    }

    /**
     * Reports a new value to the single listener, passing this control as the source. It does
     * nothing when no listener is set.
     */
    public void ControlChangeValue(Object newValue) {
        if (this.onControlChangeValueListener!=null) this.onControlChangeValueListener.onChangeValue(this,newValue);
    }

    /**
     * Each cursor listener only forwards to an overridable hook that is empty here, so subclasses
     * react to the cursor by overriding the hook rather than the listener.
     */
    public pCursor.OnCursorPositionChange cursorPositionListener = new pCursor.OnCursorPositionChange() {
        @Override
        public void onPositionChange(pCursor cursor) {
            CursorPositionChangeEvent(cursor);
        }
    };

    public void CursorPositionChangeEvent(pCursor cursor) {

    }

    public pCursor.OnCursorRefreshed cursorRefreshedListener = new pCursor.OnCursorRefreshed() {
        @Override
        public void onRefreshed(pCursor sender) {
            CursorRefreshedEvent(sender);
        }
    };

    public void CursorRefreshedEvent(pCursor sender) {

    }

    public pCursor.OnCursorChanged cursorChangedListener = new pCursor.OnCursorChanged() {
        @Override
        public void onChanged(pCursor sender) {
            CursorChangedEvent(sender);
        }
    };

    public void CursorChangedEvent(pCursor sender) {

    }

    public interface OnBindingValueChanged {
        void BindingValueChanged(Object value, ArrayList<fpSubscriberFieldMap> map);
    }

    /**
     * Listeners run in the order they were registered, and the same listener added twice runs
     * twice.
     */
    public ArrayList<OnBindingValueChanged> onBindingValueChanged = new ArrayList<OnBindingValueChanged>();
    public void addOnBindingValueChanged(OnBindingValueChanged listener) {
        this.onBindingValueChanged.add(listener);
    }
    public void removeOnBindingValueChanged(OnBindingValueChanged listener) {
        this.onBindingValueChanged.remove(listener);
    }
    public void clearOnBindingValueChanged() {
        this.onBindingValueChanged.clear();
    }

    /**
     * Iterates with the ArrayList iterator, so a listener that adds or removes listeners during
     * this call causes a ConcurrentModificationException.
     */
    public void BindingValueChanged(Object value, ArrayList<fpSubscriberFieldMap> map) {
        if (this.onBindingValueChanged!=null) {
            Iterator<OnBindingValueChanged> iterator = this.onBindingValueChanged.iterator();
            while (iterator.hasNext()) {
                iterator.next().BindingValueChanged(value, map);
            }
        }
    }

    /**
     * Stores the flag and recomputes the state right away through ChangeEnabled.
     */
    public void setComponentEnabled(Boolean value) {
        this.enabled = value;
        this.ChangeEnabled();
    }
    /**
     * This overload takes a Boolean and does not override the platform setEnabled(boolean). A call
     * with a primitive boolean still goes to the platform method and skips the enabled field.
     */
    public void setEnabled(Boolean value) {
        this.enabled = value;
        this.ChangeEnabled();
    }

    public Boolean getEnabled() {
        return enabled;
    }
    public Boolean getVisible() {
        return visible;
    }
    public Camera.Size getSize() {
        return size;
    }
    public Point getLocation() {
        return location;
    }
    public String getCaption() {
        return caption;
    }
    public Float getElementFontSize() {
        return elementFontSize;
    }
    public Paint getElementBackground() {
        return elementBackground;
    }
    public Paint getElementBorderBrush() {
        return elementBorderBrush;
    }
    public Color getElementFontColor() {
        return elementFontColor;
    }
    public Boolean getRequired() {
        return required;
    }
    public Boolean getOnlyRead() {
        return onlyRead;
    }
    /**
     * A hidden control uses GONE, so it gives up its layout space instead of leaving a gap.
     */
    public void setVisible(Boolean value) {
        visible = value;
        if (visible)
            this.setVisibility(View.VISIBLE);
        else
            this.setVisibility(View.GONE);
    }
    /**
     * Only stores the value; the layout size comes from the int setSize overload.
     */
    public void setSize(Camera.Size value) {
        size = value;
    }
    public void setLocation(Point value){
        location = value;
    }
    public void setCaption(String value) {
        this.caption = value;
    }

    public boolean getNoCaption() {
        return noCaption;
    }

    public boolean getViewCentered() {
        return viewCentered;
    }

    public void setElementFontSize(Float value){
        elementFontSize = value;
    }

    public void setElementBackground(Paint value){
        elementBackground = value;
    }

    public void setElementBorderBrush(Paint value){
        elementBorderBrush = value;
    }

    public void setElementBorderThickness(Float value){
        elementBorderThickness = value;
    }

    public void setElementBorderCornerRadius(Float value){
        elementBorderCornerRadius = value;
    }

    public void setElementBorderPadding(Float value){
        elementBorderPadding = value;
    }

    public Float getElementBorderThickness() {
        return elementBorderThickness;
    }

    public Float getElementBorderCornerRadius() {
        return elementBorderCornerRadius;
    }

    public Float getElementBorderPadding() {
        return elementBorderPadding;
    }

    public void setElementFontColor(Color value) {
        this.elementFontColor = value;
    }
    public void setRequired(Boolean value) {
        this.required = value;
    }
    public void setOnlyRead (Boolean value) {
        this.onlyRead = value;
    }
    public void setEditor(fpEditor value) {
        this.editor = value;
    }
    public fpEditor getEditor() {
        return editor;
    }
    public Object getDataSource() {
        return dataSource;
    }
    public void setDataSource(Object value) {
        this.dataSource = value;
    }
    public pCursor getDataCursor() {
        return dataCursor;
    }
    public void setDataCursor(pCursor dataCursor) {
        this.dataCursor = dataCursor;
    }
    public Object getAbstractBinding() {
        return abstractBinding;
    }
    public void setAbstractBinding(Object abstractBinding) {
        this.abstractBinding = abstractBinding;
    }

    public void setViewWidth(int value) {
        this.viewWidth = value;
    }
    public void setViewHeight(int value) {
        this.viewHeight = value;
    }
    public void setViewTop(int value) {
        this.viewTop = value;
    }
    public void setViewLeft(int value) {
        this.viewLeft = value;
    }
    public Object getParentView() {
        return parentView;
    }
    public void setParentView(Object parentView) {
        this.parentView = parentView;
    }

    public int getViewWidth() {
        return viewWidth;
    }
    public int getViewHeight() {
        return viewHeight;
    }
    public int getViewTop() {
        return viewTop;
    }
    public int getViewLeft() {
        return viewLeft;
    }
    /**
     * An attached editor's value always replaces the local field, so setHideFooter has an effect
     * only while there is no editor.
     */
    public boolean getHideFooter() {
        if (getEditor()!=null)
            return getEditor().getHideFooter();
        else
            return hideFooter;
    }
    /**
     * Same precedence as getHideFooter: with an editor attached, setHideCaption has no effect on
     * the caption.
     */
    public boolean getHideCaption() {
        if (getEditor()!=null)
            return getEditor().getHideCaption();
        else
            return hideCaption;
    }
    public void setNoCaption(boolean noCaption) {
        this.noCaption = noCaption;
    }
    public void setViewCentered(boolean viewCentered) {
        this.viewCentered = viewCentered;
    }

}
