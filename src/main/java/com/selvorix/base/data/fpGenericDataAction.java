/*
 * Groups toolbar actions under one id and routes their execution to a single listener. actionAdd
 * creates an fpAction, attaches a listener, and appends it to actionCollection. When an action
 * fires, the listener passes the data source id it receives to actionExecute. actionExecute
 * searches actionCollection by code with that string and hands the result to
 * mActionExecuteListener.
 */
package com.selvorix.base.data;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.persistence.fpAction;

import java.util.ArrayList;

public class fpGenericDataAction {
    public Object parent;
    public String id;
    public ArrayList<fpAction> actionCollection;
    public IActionExecuteListener mActionExecuteListener;

    public fpGenericDataAction(Object parent) {
        this.setParent(parent);
        this.actionCollection = new ArrayList<>();
    }

    public void actionAdd(int order, String code, String caption, pEnum.ToolBarAction action, String datasourceId){
        fpAction newAction = new fpAction();
        newAction.setToolBarAction(action);
        newAction.setCaption(caption);
        newAction.setCode(code);
        newAction.setOrder(order);
        // The action copies this container's id at the time it is added, so setId must be called
        // before actionAdd for actions to carry it.
        newAction.setId(this.getId());
        newAction.setDataSourceId(datasourceId);
        fpAction.IActionListener al = new fpAction.IActionListener() {
            @Override
            public void doAction(fpAction action, String id, String dataSourceId) {
                actionExecute(dataSourceId);
            }

            @Override
            public void enabledChanged(fpAction action) {

            }
        };
        newAction.addActionListener(al);
        this.actionCollection.add(newAction);
    }

    /**
     * Returns the first action whose code equals the argument, or null when none does; each stored
     * action needs a non-null code.
     */
    public fpAction actionCollectionFindByName(String code){
        for(fpAction a: this.actionCollection){
            if(a.getCode().equals(code)){
                return a;
            }
        }

        return null;
    }

    /**
     * Does nothing when no listener is set. The listener may receive null when no action has that
     * code, and its boolean result is ignored.
     */
    public void actionExecute(String code) {
        if (this.mActionExecuteListener != null) {
            this.mActionExecuteListener.executeAction(this.actionCollectionFindByName(code));
        }
    }
    public void setActionExecuteListener(IActionExecuteListener listener){
        this.mActionExecuteListener = listener;
    }

    public interface IActionExecuteListener { boolean executeAction(final fpAction a); }

    public String getId() {
        return id;
    }

    public Object getParent() {
        return parent;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }


}
