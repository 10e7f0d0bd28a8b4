/*
 * Wraps a visual editing component behind a set of layout, style, binding and state fields plus
 * listener hooks; the component is held as a plain Object and cast to fpEditBaseControl.
 * Subclasses create the component, then call AssignEvents to route its clicks and value changes
 * out through this object and the fpEditor, then SetCommonProperties to push every stored field
 * onto it. Most setters only store a field. A value set after SetCommonProperties reaches the
 * component only through the setters that forward: SetSize, setEnabled, setVisible, and setCaption
 * in some subclasses. When an editor is set, it supplies position and size and reads and writes
 * the current value through this class.
 */
package com.selvorix.base.gateway;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.selvorix.base.common.pCursor;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpSubscriberFieldMap;

import java.util.ArrayList;

public abstract class fpGatewayEditBaseControl {

    public interface OnAbstractControlClickListener { public void onClick(Object sender, fpEditor editor); }
    /**
     * Single slot that setOnControlClickListener replaces. AssignEvents overwrites it whenever an
     * editor is present, and the component's click listener fires it.
     */
    public OnAbstractControlClickListener onAbstractControlClickListener = null;

    public interface OnAbstractControlChangeValueListener { public void onChangeValue(Object sender, Object newValue); }
    public OnAbstractControlChangeValueListener onAbstractControlChangeValueListener = null;

    public interface OnBindingValueChanged {
        public void BindingValueChanged(Object sender, ArrayList<fpSubscriberFieldMap> masterTable);
    }
    /**
     * Fan-out list for binding changes, called in insertion order by BindingValueChanged; a
     * listener added twice is kept twice and called twice.
     */
    public ArrayList<OnBindingValueChanged> onBindingValueChanged = new ArrayList<OnBindingValueChanged>();
    public void clearOnBindingValueChanged() {
        onBindingValueChanged.clear();
    }
    public void addOnBindingValueChanged(OnBindingValueChanged p) {
        onBindingValueChanged.add(p);
    }
    /**
     * Only the first matching entry goes, so a listener added twice keeps one copy.
     */
    public void removeOnBindingValueChanged(OnBindingValueChanged p) {
        onBindingValueChanged.remove(p);
    }

    /**
     * Kept apart from width and height: SetCommonProperties passes it as is to the component's
     * setSize overload, and SetSize(int, int) does not touch it.
     */
    public Camera.Size size;
    public Point location;

    /**
     * Both start as the layout WRAP_CONTENT constant; SetValuesFromEditor overwrites them when an
     * editor is set.
     */
    public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int height = ViewGroup.LayoutParams.WRAP_CONTENT ;

    public int top;
    public int left;
    public boolean centered = false;
    public String caption;

    public ViewParent parent;
    public Object parentView;

    public fpEditor editor;
    public Object dataSource;
    public pCursor dataCursor;
    public Object abstractBinding;

    protected Paint elementBackground;
    protected Paint elementBorderBrush;
    protected Float elementBorderCornerRadius;
    protected Float elementBorderPadding;
    protected Float elementBorderThickness;
    protected Color elementFontColor;
    /**
     * The only style field with a default (14); the other style fields stay null until set and are
     * pushed to the component as null.
     */
    protected Float elementFontSize = Float.valueOf(14);

    /**
     * Nullable and left null unless set, and handed to the component unchanged, unlike enabled and
     * visible, which start true.
     */
    public Boolean required;
    public Boolean onlyRead;
    public Boolean enabled = true;
    public Boolean visible = true;

    protected boolean hideCaption = false;

    protected Context context;

    /**
     * The wrapped control, null until a subclass's CreateVisualComponent sets it and again after
     * Dispose. AssignEvents and SetCommonProperties cast and call it without a null check, so they
     * must run only after it is set.
     */
    protected Object component;

    public int id;

    /**
     * The component releases its resources only when it is an fpEditBaseControl; the reference is
     * then dropped, so the null-guarded forwarding methods do nothing afterwards.
     */
    public void Dispose(){
        if (component != null) {
            if (component instanceof fpEditBaseControl) {
                ((fpEditBaseControl)component).Dispose();
            }
        }
        component = null;
    }

    /**
     * Returns null while no component exists; otherwise the cast assumes the component is an
     * fpEditBaseControl.
     */
    public Object GetValue() {
        Object ret = null;
        if (component != null) {
            ret = ((fpEditBaseControl) component).GetValue();
        }
        return ret;
    }

    /**
     * Needs a non-null editor, since each getter call dereferences it. It only fills the stored
     * fields and never touches the component, which is why SetCommonProperties calls it first and
     * then pushes the results.
     */
    public void SetValuesFromEditor(){
        setTop(getEditor().getEditorYPos());
        setLeft(getEditor().getEditorXPos());
        setWidth(getEditor().getEditorWidth());
        setHeight(getEditor().getEditorHeight());
        setCentered(getEditor().getEditorCentered());
    }

    /**
     * Stores the new size and forwards it at once, so it works both before and after the component
     * exists.
     */
    public void SetSize(int width, int height) {
        setWidth(width);
        setHeight(height);
        if (component != null) {
            ((fpEditBaseControl)component).setSize(width, height);
        }
    }

    /**
     * Wires events both ways. With an editor, a component click goes to
     * onAbstractControlClickListener, here the editor's internalListener, and then to
     * editor.onEditorControlClickListener; the editor's current-value get and set calls land on
     * GetValue and SetValue. The component's click and change listeners are set whether or not
     * there is an editor, so the component must already exist: those casts and calls have no null
     * check.
     */
    public void AssignEvents(){
        if (editor!=null) {
            // The editor keeps the listener, and this control uses it as its own click listener
            editor.internalListener = new OnAbstractControlClickListener() {
                @Override
                public void onClick(Object sender, fpEditor editor) {
                    if (editor.onEditorControlClickListener!=null)
                        editor.onEditorControlClickListener.onClick(sender, editor);
                }
            };
            // Overwrites any click listener set before AssignEvents; a listener set afterwards
            // replaces this route, and the editor's handler is then no longer reached from this
            // control's clicks.
            setOnControlClickListener((OnAbstractControlClickListener) editor.internalListener);

            // The editor reads and writes the value through this control, which forwards to the
            // component; after Dispose the set does nothing and the get returns null.
            editor.setOnCurrentValueListener(new fpEditor.OnCurrentValueListener() {
                @Override
                public void OnSetCurrentValue(Object newValue) {
                    SetValue(newValue);
                }

                @Override
                public Object onGetCurrentValue() {
                    return GetValue();
                }
            });
        }

        ((fpEditBaseControl)this.component).setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, fpEditor editor) {
                if (onAbstractControlClickListener != null)
                    onAbstractControlClickListener.onClick(this,editor);
            }
        });
        ((fpEditBaseControl)this.component).setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object newValue) {
                // Component value changes go through ControlChangeValue, so the editor hears them
                // before the outside listener does.
                ControlChangeValue(sender, newValue);
            }
        });
    }

    public void SetValue(Object pValue) {
        if (component != null) ((fpEditBaseControl)this.component).SetValue(pValue);
    }

    public void UpdateCaption() {
        if (component != null) {
            if (component instanceof fpEditBaseControl) {
                ((fpEditBaseControl)component).UpdateCaption();
            }
        }
    }

    public void ChangeEnabled() {
        if (component != null)
            ((fpEditBaseControl)this.component).setEnabled(this.enabled);
    }

    /**
     * The editor is notified first, then the outside listener; each step is skipped when its
     * target is null.
     */
    public void ControlChangeValue(Object sender, Object newValue) {

        if (editor!=null)
            editor.CurrentValueChanged(sender, newValue);

        if (onAbstractControlChangeValueListener != null)
            onAbstractControlChangeValueListener.onChangeValue(sender,newValue);
    }

    /**
     * Calls every registered listener in list order with the same arguments. A listener that adds
     * or removes entries during the loop makes the ArrayList iterator throw
     * ConcurrentModificationException. The null check matters only if the public field is
     * reassigned to null.
     */
    public void BindingValueChanged(Object sender, ArrayList<fpSubscriberFieldMap> masterTable) {
        if (onBindingValueChanged != null) {
            for (OnBindingValueChanged p : onBindingValueChanged) {
                p.BindingValueChanged(sender, masterTable);
            }
        }
    }

    /**
     * Must run after the component is created: every line casts and calls it without a null check.
     * With an editor, it first reloads position and size from the editor, so editor values win
     * over earlier setTop or setWidth calls. It then pushes each field, nulls included. Subclasses
     * that call both methods run AssignEvents before this one.
     */
    public void SetCommonProperties() {
        if (editor != null) SetValuesFromEditor();

        ((fpEditBaseControl)component).setViewTop(this.top);
        ((fpEditBaseControl)component).setViewLeft(this.left);
        ((fpEditBaseControl)component).setViewWidth(this.width);
        ((fpEditBaseControl)component).setViewHeight(this.height);
        ((fpEditBaseControl)component).setViewCentered(this.centered);
        ((fpEditBaseControl)component).setCaption(this.caption);
        ((fpEditBaseControl)component).setDataSource(this.dataSource);
        ((fpEditBaseControl)component).setDataCursor(this.dataCursor);
        ((fpEditBaseControl)component).setEditor(this.editor);
        ((fpEditBaseControl)component).setElementBackground(this.elementBackground);
        ((fpEditBaseControl)component).setElementBorderBrush(this.elementBorderBrush);
        ((fpEditBaseControl)component).setElementBorderCornerRadius(this.elementBorderCornerRadius);
        ((fpEditBaseControl)component).setElementBorderPadding(this.elementBorderPadding);
        ((fpEditBaseControl)component).setElementBorderThickness(this.elementBorderThickness);
        ((fpEditBaseControl)component).setElementFontColor(this.elementFontColor);
        ((fpEditBaseControl)component).setElementFontSize(this.elementFontSize);
        ((fpEditBaseControl)component).setEnabled(this.enabled);
        ((fpEditBaseControl)component).setLocation(this.location);
        ((fpEditBaseControl)component).setOnlyRead(this.onlyRead);
        ((fpEditBaseControl)component).setParentView(this.parent);
        ((fpEditBaseControl)component).setParentView(this.parentView);
        ((fpEditBaseControl)component).setRequired(this.required);
        ((fpEditBaseControl)component).setSize(this.size);
        ((fpEditBaseControl)component).setVisible(this.visible);
        ((fpEditBaseControl)component).setHideCaption(this.hideCaption);
        ((fpEditBaseControl)component).setIdentifier(this.id);

    }

    public Camera.Size getSize() {
        return size;
    }

    public void setSize(Camera.Size size) {
        this.size = size;
    }

    public Point getLocation() {
        return location;
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public boolean getCentered() {
        return centered;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public fpEditor getEditor() {
        return editor;
    }

    public void setEditor(fpEditor editor) {
        this.editor = editor;
    }

    public Object getDataSource() {
        return dataSource;
    }

    public void setDataSource(Object dataSource) {
        this.dataSource = dataSource;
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

    public Paint getElementBackground() {
        return elementBackground;
    }

    public void setElementBackground(Paint elementBackground) {
        this.elementBackground = elementBackground;
    }

    public Paint getElementBorderBrush() {
        return elementBorderBrush;
    }

    public void setElementBorderBrush(Paint elementBorderBrush) {
        this.elementBorderBrush = elementBorderBrush;
    }

    public Float getElementBorderThickness() {
        return elementBorderThickness;
    }

    public void setElementBorderThickness(Float elementBorderThickness) {
        this.elementBorderThickness = elementBorderThickness;
    }

    public Float getElementBorderCornerRadius() {
        return elementBorderCornerRadius;
    }

    public void setElementBorderCornerRadius(Float elementBorderCornerRadius) {
        this.elementBorderCornerRadius = elementBorderCornerRadius;
    }

    public Float getElementBorderPadding() {
        return elementBorderPadding;
    }

    public void setElementBorderPadding(Float elementBorderPadding) {
        this.elementBorderPadding = elementBorderPadding;
    }

    public Color getElementFontColor() {
        return elementFontColor;
    }

    public void setElementFontColor(Color elementFontColor) {
        this.elementFontColor = elementFontColor;
    }

    public Float getElementFontSize() {
        return elementFontSize;
    }

    public void setElementFontSize(Float elementFontSize) {
        this.elementFontSize = elementFontSize;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Boolean getOnlyRead() {
        return onlyRead;
    }

    public void setOnlyRead(Boolean onlyRead) {
        this.onlyRead = onlyRead;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    /**
     * Unlike most setters, this one forwards at once through ChangeEnabled, which skips the push
     * while no component exists.
     */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
        this.ChangeEnabled();
    }

    public Boolean getVisible() {
        return visible;
    }

    /**
     * Pushes to the component right away when it exists; otherwise the value waits for
     * SetCommonProperties.
     */
    public void setVisible(Boolean visible) {
        this.visible = visible;
        if (component != null)
            ((fpEditBaseControl)component).setVisible(visible);
    }

    public ViewParent getParent() {
        return parent;
    }

    public void setParent(ViewParent parent) {
        this.parent = parent;
    }

    public Object getParentView() {
        return parentView;
    }

    public void setParentView(Object parentView) {
        this.parentView = parentView;
    }

    public boolean getHideCaption() {
        return hideCaption;
    }

    public void setHideCaption(boolean hideCaption) {
        this.hideCaption = hideCaption;
    }

    public void setOnControlChangeValueListener(OnAbstractControlChangeValueListener p) {
        onAbstractControlChangeValueListener = p;
    }

    public void setOnControlClickListener(OnAbstractControlClickListener p) {
        onAbstractControlClickListener = p;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Object getComponent() {
        return component;
    }

    /**
     * Only stores the reference; nothing is wired or pushed until AssignEvents and
     * SetCommonProperties run.
     */
    public void setComponent(Object component) {
        this.component = component;
    }

    /**
     * The alignment helpers forward only when the component is an fpEditBaseControl and do nothing
     * otherwise; the relative ones pass their int argument through unchanged.
     */
    public void toLeftAlign() {
        if ((component != null) && (component instanceof fpEditBaseControl) ) ((fpEditBaseControl)component).toLeftAlign();
    }

    public void toRightOf(int id) {
        if ((component != null) && (component instanceof fpEditBaseControl) ) ((fpEditBaseControl)component).toRightOf(id);
    }

    public void toTopOf(int id) {
        if ((component != null) && (component instanceof fpEditBaseControl) ) ((fpEditBaseControl)component).toTopOf(id);
    }

    public void toBelowOf(int id) {
        if ((component != null) && (component instanceof fpEditBaseControl) ) ((fpEditBaseControl)component).toBelowOf(id);
    }

    public int getId() {
        return id;
    }

    /**
     * SetCommonProperties pushes the id to the component through setIdentifier; changing it later
     * does not update the component.
     */
    public void setId(int id) {
        this.id = id;
    }
}
