/*
 * Plain holder describing one toolbar: its parent, id, view id, bound data source, gateway
 * component, layout position and size, layer and row/column grid. It also holds the actions shown
 * on it. Apart from the constructor and the action helpers, its methods only read or write these
 * public fields, so callers may also set the fields directly.
 */
package com.selvorix.base.data;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.gateway.fpGatewayToolBar;
import com.selvorix.base.persistence.fpAction;

import java.util.ArrayList;

public class fpGenericDataToolBar {
    public Object parent;
    public String id;
    public String viewId;
    public  fpGenericDataSource dataSource;
    public ArrayList<fpAction> ActionCollection;
    public int top;
    public int left;
    public int width;
    public int height;
    public int layer;
    public int rows;
    public int cols;
    public fpGatewayToolBar component;

    /**
     * Starts on layer 0 with an empty action list, so ActionAdd can be called right away.
     */
    public fpGenericDataToolBar(Object parent) {
        this.layer = 0;
        this.setParent(parent);
        this.ActionCollection = new ArrayList<>();
    }

    /**
     * Appends without checking for duplicates, so the list keeps insertion order and the same code
     * can appear more than once.
     */
    public void ActionAdd(fpAction action){
        this.ActionCollection.add(action);
    }

    /**
     * Matches on the action code rather than a caption, returns the first match, and returns null
     * when none is found; each stored action needs a non-null code.
     */
    public fpAction ActionCollectionFindByName(String name){
        for(fpAction a: this.ActionCollection){
            if(a.getCode().equals(name)){
                return a;
            }
        }

        return null;
    }

    public int getCols() {
        return cols;
    }

    public fpGatewayToolBar getComponent() {
        return component;
    }

    public fpGenericDataSource getDataSource() {
        return dataSource;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public int getLayer() {
        return layer;
    }

    public int getLeft() {
        return left;
    }

    public Object getParent() {
        return parent;
    }

    public int getRows() {
        return rows;
    }

    public int getTop() {
        return top;
    }

    public String getViewId() {
        return viewId;
    }

    public int getWidth() {
        return width;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public void setComponent(fpGatewayToolBar component) {
        this.component = component;
    }

    public void setDataSource(fpGenericDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
