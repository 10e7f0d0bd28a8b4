/*
 * Holds a list of editor descriptors for one view and offers factory methods that build, configure
 * and register them. Each EditorAdd overload creates a new fpEditor and copies onto it the
 * position, size, label, bound field or data source, domain, layer and new-record flag. It then
 * appends the editor to EditorCollection in call order and returns it so callers can attach
 * listeners. Editors are later found by name through EditorCollectionFindByName, which scans the
 * same list. The parent object and view id are plain fields with accessors.
 */
package com.selvorix.base.data;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpField;

import java.util.ArrayList;

public class fpGenericDataView {
    public Object parent;
    public String viewId;

    /**
     * Editors in the order they were added; lookups by name scan it front to back, so with
     * duplicate names the earliest one wins.
     */
    public ArrayList<fpEditor> EditorCollection;
    public fpGenericDataView(Object parent){
        setParent(parent);
        this.EditorCollection = new ArrayList<fpEditor>();
    }
    /**
     * Variant without a height that binds a data field; it marks the editor read-only whenever its
     * parent editor is of kind Grid, and otherwise leaves the flag at fpEditor's default.
     */
    public fpEditor EditorAdd(pEnum.EditorKindEnum editorKind, String Name, fpEditor editorPadre, int iX, int iY, int iWidth, String editorLabel, fpField datafield, String editorDomain, int iLayer, Boolean recordType) {
        fpEditor editor = new fpEditor();
        editor.setEditorKind(editorKind);
        editor.setEditorLabel(editorLabel);
        editor.setEditorWidth(iWidth);
        editor.setEditorXPos(iX);
        editor.setEditorYPos(iY);
        editor.setEditorField(datafield);
        editor.setEditorName(Name);
        editor.setEditorParent(editorPadre);
        editor.setEditorDomain(editorDomain);
        editor.setLayer(iLayer);
        editor.setNewRecord(recordType);
        // The null check comes first so a top-level editor with no parent skips the kind test.
        if ((editorPadre!=null) && (editorPadre.getEditorKind()== pEnum.EditorKindEnum.Grid))
            editor.setEditorReadOnly(true);
        this.EditorCollection.add(editor);
        return editor;
    }

    /**
     * Same as the first overload but also sets a height, and applies no Grid-parent read-only
     * rule.
     */
    public fpEditor EditorAdd(pEnum.EditorKindEnum editorKind, String Name, fpEditor editorPadre, int iX, int iY, int iWidth, int iHeight, String editorLabel, fpField datafield, String editorDomain, int iLayer, Boolean recordType) {
        fpEditor editor = new fpEditor();
        editor.setEditorKind(editorKind);
        editor.setEditorLabel(editorLabel);
        editor.setEditorWidth(iWidth);
        editor.setEditorHeight(iHeight);
        editor.setEditorXPos(iX);
        editor.setEditorYPos(iY);
        editor.setEditorField(datafield);
        editor.setEditorName(Name);
        editor.setEditorParent(editorPadre);
        editor.setEditorDomain(editorDomain);
        editor.setLayer(iLayer);
        editor.setNewRecord(recordType);
        this.EditorCollection.add(editor);
        return editor;
    }

    /**
     * Takes the read-only flag explicitly instead of deriving it from the parent's kind.
     */
    public fpEditor EditorAdd(pEnum.EditorKindEnum editorKind, String Name, fpEditor editorPadre, int iX, int iY, int iWidth, int iHeight, String editorLabel, fpField datafield, String editorDomain, Boolean editorReadonly, int iLayer, Boolean recordType) {
        fpEditor editor = new fpEditor();
        editor.setEditorKind(editorKind);
        editor.setEditorLabel(editorLabel);
        editor.setEditorWidth(iWidth);
        editor.setEditorHeight(iHeight);
        editor.setEditorXPos(iX);
        editor.setEditorYPos(iY);
        editor.setEditorField(datafield);
        editor.setEditorName(Name);
        editor.setEditorParent(editorPadre);
        editor.setEditorDomain(editorDomain);
        editor.setEditorReadOnly(editorReadonly);
        editor.setLayer(iLayer);
        editor.setNewRecord(recordType);
        this.EditorCollection.add(editor);
        return editor;
    }

    /**
     * Binds an arbitrary data source object rather than an fpField; no read-only flag is set.
     */
    public fpEditor EditorAdd(pEnum.EditorKindEnum editorKind, String Name, fpEditor editorPadre, int iX, int iY, int iWidth, int iHeight, String editorLabel, Object oDataSource, String editorDomain, int iLayer, Boolean recordType) {
        fpEditor editor = new fpEditor();
        editor.setEditorKind(editorKind);
        editor.setEditorLabel(editorLabel);
        editor.setEditorWidth(iWidth);
        editor.setEditorHeight(iHeight);
        editor.setEditorXPos(iX);
        editor.setEditorYPos(iY);
        editor.setDataSource(oDataSource);
        editor.setEditorName(Name);
        editor.setEditorParent(editorPadre);
        editor.setEditorDomain(editorDomain);
        editor.setLayer(iLayer);
        editor.setNewRecord(recordType);
        this.EditorCollection.add(editor);
        return editor;
    }

    /**
     * Data-source variant that also sets the read-only flag from the caller.
     */
    public fpEditor EditorAdd(pEnum.EditorKindEnum editorKind, String Name, fpEditor editorPadre, int iX, int iY, int iWidth, int iHeight, String editorLabel, Object oDataSource, Boolean readOnlyEditor , String editorDomain , int iLayer, Boolean recordType) {
        fpEditor editor = new fpEditor();
        editor.setEditorKind(editorKind);
        editor.setEditorLabel(editorLabel);
        editor.setEditorWidth(iWidth);
        editor.setEditorHeight(iHeight);
        editor.setEditorXPos(iX);
        editor.setEditorYPos(iY);
        editor.setDataSource(oDataSource);
        editor.setEditorName(Name);
        editor.setEditorParent(editorPadre);
        editor.setEditorDomain(editorDomain);
        editor.setEditorReadOnly(readOnlyEditor);
        editor.setLayer(iLayer);
        editor.setNewRecord(recordType);
        this.EditorCollection.add(editor);
        return editor;
    }

    /**
     * Returns the first editor whose name equals editorName exactly, case-sensitive, or null when
     * none matches; each item needs a non-null name because equals is called on it.
     */
    public fpEditor EditorCollectionFindByName(String editorName){
        for (fpEditor item: this.EditorCollection) {
            if (item.getEditorName().equals(editorName))
                return item;
        }
        return null;
    }
    public String getId() {
        return viewId;
    }
    public Object getParent() {
        return parent;
    }
    /**
     * viewId stays null until this is called; the constructor sets only the parent.
     */
    public void setId(String id) {
        this.viewId = id;
    }
    public void setParent(Object parent) {
        this.parent = parent;
    }
}
