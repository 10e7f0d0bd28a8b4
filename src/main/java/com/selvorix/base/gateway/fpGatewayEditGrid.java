/*
 * Wraps an fpEditGrid and relays its edit and selection callbacks to listeners held on this
 * gateway. CreateVisualComponent pushes the common properties, installs two forwarding listeners
 * on the grid and then has it build its views. AssignEvents is not called, so the editor's click
 * and value routing is not wired here. The outside listeners are read each time an event fires, so
 * they can be set or replaced before or after creation.
 */
package com.selvorix.base.gateway;

import android.content.ContentValues;

import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.persistence.fpEditor;

public class fpGatewayEditGrid extends fpGatewayEditBaseControl {

    /**
     * Reuses the grid's cursor-refreshed handler with a null argument; the component must exist,
     * because the cast and call are not null-checked.
     */
    public void RefreshContent() {
        ((fpEditGrid)getComponent()).CursorRefreshedEvent(null);
    }

    public void AddColumn(fpEditor pColumn) {
        ((fpEditGrid) getComponent()).AddColumn(pColumn);
    }

    /**
     * Each method returns a boolean that the forwarding listener hands back to the grid unchanged.
     */
    public interface OnValueEditedListener {
        public boolean onValueEdited(Object sender, fpEditor fpEditor, ContentValues newValues);
        public boolean onValueEditedNoRefresh(Object sender, fpEditor fpEditor, ContentValues editingRow);
    }
    public OnValueEditedListener onValueEditedListener = null;
    public void setOnValueEditedListener(OnValueEditedListener p) {
        onValueEditedListener = p;
    }

    public void DoNow() {
        ((fpEditGrid)getComponent()).DoNow();
    }

    public interface OnControlSelectListener {
        void onSelect(Object sender, Object object, boolean selected, int position);
        void onLongSelect(Object sender, Object object, int position);
    }
    public OnControlSelectListener onControlSelectListener = null;
    public void setOnControlSelectListener(OnControlSelectListener p) {
        onControlSelectListener = p;
    }

    public void CreateVisualComponent() {
        setComponent(new fpEditGrid(getContext()));

        SetCommonProperties();

        ((fpEditGrid)getComponent()).setOnValueEditedListener(new fpEditGrid.OnValueEditedListener() {
            @Override
            public boolean onValueEdited(Object sender, fpEditor fpEditor, ContentValues newValues) {
                if (onValueEditedListener != null)
                    return onValueEditedListener.onValueEdited(sender, fpEditor, newValues);
                // True is returned to the grid for both edit callbacks when no outside listener is
                // set.
                return true;
            }

            @Override
            public boolean onValueEditedNoRefresh(Object sender, fpEditor fpEditor, ContentValues editingRow) {
                if (onValueEditedListener != null)
                    return onValueEditedListener.onValueEditedNoRefresh(sender, fpEditor, editingRow);
                return true;
            }

        });

        ((fpEditGrid)getComponent()).setOnControlSelectListener(new fpEditGrid.OnControlSelectListener() {
            @Override
            public void onSelect(Object sender, Object object, boolean selected, int position) {
                if (onControlSelectListener != null)
                    onControlSelectListener.onSelect(sender,object,selected,position);
            }

            @Override
            public void onLongSelect(Object sender, Object object, int position) {
                if (onControlSelectListener!=null)
                    onControlSelectListener.onLongSelect(sender, object, position);
            }
        });

        ((fpEditGrid)getComponent()).CreateVisualComponent();
    }
}
