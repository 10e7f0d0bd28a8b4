/*
 * Holds the display state of one UI action (code, caption, icon, flags, kind, order, size, colour)
 * and fans events out to a list of listeners. doAction forwards a trigger to every non-null
 * listener together with this action's data source id and code. setIsEnabled and setIsVisible
 * notify the listeners only when the value actually changes. Most setters return this so that
 * calls can be chained. The static createAction overloads build a Custom toolbar action whose id
 * equals its code.
 */
package com.selvorix.base.persistence;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.selvorix.base.common.pEnum;

import java.util.ArrayList;

public class fpAction {
    public String id,dataSourceId,caption,code;
    /**
     * Typed as Object; the createAction factories store a Drawable here.
     */
    public Object bitmapResource;
    public int height,color, order;
    public boolean isEnabled = true,isVisible=true,isFloating=false;
    public pEnum.ToolBarAction toolBarAction;
    public ForceShowEnum forceShow = ForceShowEnum.None;
    public boolean isMandatoryShow = false,isAutoClose=false,isTopBarForced=false;
    /**
     * Caller-supplied payload set by createAction; nothing in this class reads it.
     */
    public Object infoExtra = null;
    public ActionKind actionKind = ActionKind.Action;
    public View view = null;
    /**
     * The constructor creates this list empty, and it may hold null entries because createAction
     * adds its listener argument even when that is null; every loop over it skips nulls.
     */
    public ArrayList<IActionListener> mActionListener;
    public boolean isAdjusted = false;

    public interface IActionListener {
        void doAction(fpAction action, String dataSourceId, String code);
        void enabledChanged(fpAction action);
    }

    public enum ActionKind {
        Header,
        Action,
        Image,
        View,
        ColoredBox,
        Spacer,
        Empty
    }

    public enum ForceShowEnum {
        None,
        Icon,
        IconText
    }

    public fpAction() {
        mActionListener = new ArrayList<IActionListener>();
    }

    /**
     * The sender is cast to fpAction, so any other type throws ClassCastException. Listeners
     * receive the sender as the action, but the data source id and code passed alongside come from
     * this instance.
     */
    public void doAction(Object sender) {

        if (mActionListener!=null){
            for (IActionListener actionListener: mActionListener) {
                if (actionListener!=null) {
                    actionListener.doAction((fpAction)sender, getDataSourceId(),getCode());
                }
            }
        }
    }

    public fpAction setView(View view) {
        this.view = view;
        return this;
    }

    public View getView() {
        return this.view;
    }

    /**
     * Delegates with a null listener, which is still appended to the listener list as a null
     * entry.
     */
    public static fpAction createAction(String code, String caption, Drawable icon, Object infoExtra,boolean isEnabled) {
        return createAction(code,caption,icon,infoExtra,isEnabled,null);
    }

    /**
     * The listener is added before the final setIsEnabled call. With isEnabled false, that
     * listener therefore gets one enabledChanged call during construction, because the flag goes
     * from true to false. The earlier setIsEnabled(true) matches the default and notifies nobody.
     */
    public static fpAction createAction(String code, String caption, Drawable icon, Object infoExtra,boolean isEnabled,IActionListener actionListener) {
        fpAction retValue = new fpAction();
        retValue.setCode(code);
        // The id is the code, so two actions built with the same code share an id.
        retValue.setId(code);
        retValue.setCaption(caption);
        retValue.setIsEnabled(true);
        retValue.setBitmapResource(icon);
        retValue.setToolBarAction(pEnum.ToolBarAction.Custom);
        retValue.addActionListener(actionListener);
        retValue.setIsEnabled(isEnabled);
        retValue.infoExtra = infoExtra;
        return retValue;
    }

    /**
     * Enabled by default and with no listener.
     */
    public static fpAction createAction(String code, String caption, Drawable icon, Object infoExtra) {
        return createAction(code,caption,icon,infoExtra,true);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public pEnum.ToolBarAction getToolBarAction() {
        return toolBarAction;
    }

    public void setToolBarAction(pEnum.ToolBarAction toolBarAction) {
        this.toolBarAction = toolBarAction;
    }

    public boolean getIsEnabled() {
        return isEnabled;
    }

    /**
     * Listeners are notified only on a real change. For example, calling setIsEnabled(false) twice
     * notifies them once.
     */
    public fpAction setIsEnabled(boolean value) {
        if (isEnabled!=value){
            isEnabled=value;
            if (mActionListener!=null) {
                for (IActionListener actionListener: mActionListener) {
                    if (actionListener!=null) {
                        actionListener.enabledChanged(this);
                    }
                }
            }
        }
        return this;
    }

    public fpAction setForceShow(ForceShowEnum value) {
        forceShow=value;
        return this;
    }

    public ForceShowEnum getForceShow() {
        return forceShow;
    }

    public boolean getIsVisible() {
        return isVisible;
    }

    /**
     * Visibility changes are reported through enabledChanged as well, so a listener must read both
     * flags to know which one changed.
     */
    public fpAction setIsVisible(boolean value) {
        if (isVisible!=value) {
            isVisible=value;
            if (mActionListener!=null) {
                for (IActionListener actionListener: mActionListener) {
                    if (actionListener!=null) {
                        actionListener.enabledChanged(this);
                    }
                }
            }
        }
        return this;
    }

    public void setIsMandatoryshow(boolean value) {
        isMandatoryShow=value;
    }

    public boolean getIsMandatoryShow() {
        return isMandatoryShow;
    }

    public void setIsFloating(boolean value) {
        isFloating=value;
    }

    public boolean getIsFloating() {
        return isFloating;
    }

    public void setBitmapResource(Object bitmapResource) {
        this.bitmapResource = bitmapResource;
    }

    public Object getBitmapResource() {
        return bitmapResource;
    }

    public int getHeight() {
        return height;
    }

    public fpAction setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getColor() {
        return this.color;
    }

    public fpAction setColor(int color) {
        this.color = color;return this;
    }


    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * No null or duplicate check: adding the same listener twice makes it receive every event
     * twice.
     */
    public fpAction addActionListener(IActionListener actionListener) {
        this.mActionListener.add(actionListener);
        return this;
    }

    /**
     * ArrayList.remove(Object) drops only the first matching entry, so a listener that was added
     * twice stays registered once.
     */
    public void removeActionListener(IActionListener actionListener) {
        this.mActionListener.remove(actionListener);
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
    public fpAction setTopBarForced(boolean value) {
        this.isTopBarForced = value;
        return this;
    }

    public boolean isTopBarForced() { return this.isTopBarForced; }
    public fpAction setAutoClose(boolean value) {
        this.isAutoClose = value;
        return this;
    }

    public boolean isAutoClose() { return this.isAutoClose; }

    public fpAction setActionKind(ActionKind actionKind) {
        this.actionKind = actionKind;
        return this;
    }

    public ActionKind getActionKind() { return this.actionKind; }

    public void setAdjusted(boolean b) {
        this.isAdjusted=b;
    }

    public boolean isAdjusted() { return this.isAdjusted; }
}
