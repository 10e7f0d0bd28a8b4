package com.selvorix.base.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditTabComponent;
import com.selvorix.base.gateway.fpGatewayEditTabPage;
import com.selvorix.base.persistence.fpEditor;

import java.util.ArrayList;

/**
 * Builds the components of a screen laid out from an editor collection outside a generic data
 * form (menus of reports, documents, maintenance ...): tab components, their pages and the
 * button grids in them, in the same way fpGenericData.displayEditors does for a data view.
 */
public final class fpComponentCreator {

    private fpComponentCreator() {}

    /**
     * Creates the component of every editor whose parent is parent (null: the top level) and,
     * recursively, of its children. Top-level components are added to body; a grid inside a tab
     * page is added to that page of its tab component.
     */
    public static void CreateComponentsFromEditorCollection(ArrayList<fpEditor> editors, fpEditor parent, Context context, ViewGroup body) {
        // A null collection creates nothing.
        if (editors == null) return;
        for (fpEditor editor : editors) {
            // Parents are compared by identity. A null parent selects the top-level editors.
            if (editor.getEditorParent() != parent) continue;
            // A parent's component reference is set before its children are visited, so it can be
            // read here.
            Object container = parent != null ? parent.getComponentReference() : null;
            switch (editor.getEditorKind()) {
                case TabComponent: {
                    fpGatewayEditTabComponent tab = new fpGatewayEditTabComponent();
                    tab.setEditor(editor);
                    tab.setContext(context);
                    tab.setCaption(editor.getEditorLabel());
                    tab.SetValuesFromEditor();
                    tab.CreateVisualComponent();
                    editor.setComponentReference(tab);
                    addToContainer((View) tab.getComponent(), container, body);
                    break;
                }
                case TabPage: {
                    // A page outside a tab component gets no component, but its children are still
                    // visited below.
                    if (!(container instanceof fpGatewayEditTabComponent)) break;
                    fpGatewayEditTabPage page = new fpGatewayEditTabPage();
                    page.codigo = editor.getEditorName();
                    page.tabComponent = (fpGatewayEditTabComponent) container;
                    editor.setComponentReference(page);
                    // A hidden page still keeps its component reference, so its children are
                    // created too. Only AddNewPage puts it on screen.
                    if (editor.getTabVisible()) {
                        // The last argument of the shorter overload is left to its default, while
                        // the longer one passes false.
                        if (editor.getTabPageIsScrollable())
                            page.tabComponent.AddNewPage(editor.getEditorName(), editor.getEditorLabel(), true, editor.getTabPageIcon());
                        else
                            page.tabComponent.AddNewPage(editor.getEditorName(), editor.getEditorLabel(), true, editor.getTabPageIcon(), false);
                    }
                    break;
                }
                case ButtonsGrid: {
                    fpGatewayEditGridView grid = new fpGatewayEditGridView();
                    grid.setEditor(editor);
                    grid.setContext(context);
                    grid.setCaption(editor.getEditorLabel());
                    grid.SetValuesFromEditor();
                    grid.CreateVisualComponent();
                    editor.setComponentReference(grid);
                    addToContainer((View) grid.getComponent(), container, body);
                    break;
                }
                default:
                    break;
            }
            // Runs for every editor of any kind, so children of kinds with no case are reached
            // too. Each call scans the whole list.
            CreateComponentsFromEditorCollection(editors, editor, context, body);
        }
    }

    private static void addToContainer(View view, Object container, ViewGroup body) {
        // An editor that produced no view adds nothing.
        if (view == null) return;
        if (container instanceof fpGatewayEditTabPage) {
            fpGatewayEditTabPage page = (fpGatewayEditTabPage) container;
            page.tabComponent.AddBodyComponent(view, page.codigo);
        } else if (container == null && body != null) {
            body.addView(view);
        }
    }
}
