/*
 * Wraps an fpEditTabComponent tab container. CreateVisualComponent hides the caption, takes the
 * dominant colour from psCommon.currentPragma and runs the shared setup. It then copies the text,
 * colour and kind settings onto the component before it builds itself. Page operations forward to
 * the component and do nothing until it exists: adding, enabling, disabling, switching, refreshing
 * and running. Enabling and disabling flip a page's isEnabled flag directly and redraw only when
 * asked. Several changes can therefore be made with refresh false and followed by one Refresh
 * call.
 */
package com.selvorix.base.gateway;

import android.view.View;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpEditTabComponent;

public class fpGatewayEditTabComponent extends fpGatewayEditBaseControl {
    /**
     * Defaults of one text line without scrolling; they reach the component only through
     * CreateVisualComponent.
     */
    public int textMaxLines=1;
    public boolean textScroll=false;

    public pEnum.ColorDominant colorDominant = pEnum.ColorDominant.blue;
    public pEnum.tabComponentKind tabComponentKind = pEnum.tabComponentKind.Legacy;

    /**
     * Adds a view as a tab body together with its tab caption; it is ignored before the component
     * exists.
     */
    public void AddBodyComponent(View v,String caption) {
        if (getComponent()==null) return;
        ((fpEditTabComponent)getComponent()).AddBodyComponent(v,caption);
    }

    public void CreateVisualComponent() {
        setComponent(new fpEditTabComponent(this.getContext()));
        AssignEvents();
        hideCaption = true;
        // Overwrites any colour the caller set beforehand, so the created tabs always use
        // psCommon.currentPragma's dominant colour.
        setColorDominant(psCommon.currentPragma.colorDominant);
        SetCommonProperties();

        ((fpEditTabComponent) getComponent()).setTextMaxLines(textMaxLines);
        ((fpEditTabComponent) getComponent()).setTextScroll(textScroll);
        ((fpEditTabComponent) getComponent()).setColorDominant(colorDominant);
        ((fpEditTabComponent) getComponent()).setTabComponentKind(tabComponentKind);
        ((fpEditTabComponent) getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }

    /**
     * The overload without an enabled flag leaves that choice to the component's own four-argument
     * AddNewPage.
     */
    public void AddNewPage(String id, String title, boolean visible, int order) {
        if (getComponent()==null) return;
        ((fpEditTabComponent)getComponent()).AddNewPage(id,title,visible,order);
    }

    public void AddNewPage(String id, String title, boolean visible, int order, boolean enabled) {
        if (getComponent()==null) return;
        ((fpEditTabComponent)getComponent()).AddNewPage(id,title,visible,order,enabled);
    }

    public void DisablePageByCodigo(String codigo, boolean refresh) {
        if (getComponent()==null) return;
        // A null page, or a page that is already disabled, changes nothing and triggers no
        // RefreshPages.
        fpEditTabComponent.LAYOUT page = ((fpEditTabComponent)getComponent()).GetPageByCodigo(codigo);
        if (page!=null && page.isEnabled) {
            page.isEnabled=false;
            if (refresh) ((fpEditTabComponent)getComponent()).RefreshPages();
        }
    }

    public void EnablePageByCodigo(String codigo, boolean refresh) {
        if (getComponent()==null) return;
        // Mirrors DisablePageByCodigo: only an existing, currently disabled page is changed, and
        // the redraw happens only when refresh is true.
        fpEditTabComponent.LAYOUT page = ((fpEditTabComponent)getComponent()).GetPageByCodigo(codigo);
        if (page!=null && !page.isEnabled) {
            page.isEnabled=true;
            if (refresh) ((fpEditTabComponent)getComponent()).RefreshPages();
        }
    }

    /**
     * Returns 0 while no component exists.
     */
    public int GetCurrentPage() {
        if (getComponent()==null) return 0;
        return ((fpEditTabComponent)getComponent()).GetCurrentPage();
    }

    public final Object getPage(String codigo) {
        return null;
    }

    public int GetNextPageOrder() {
        return 0;
    }

    public void Refresh() {
        if (getComponent()==null) return;
        ((fpEditTabComponent)getComponent()).RefreshPages();
    }

    public void Run() {
        if (getComponent()==null) return;
        ((fpEditTabComponent)getComponent()).Run();
    }

    public void SetCurrentPage(int currentItem) {
        if (getComponent()==null) return;
        ((fpEditTabComponent)getComponent()).SetCurrentPage(currentItem);
    }

    public void ShowPage(String codigo) {

    }

    public void setColorDominant(pEnum.ColorDominant colorDominant) {
        this.colorDominant = colorDominant;
    }
    public void setTabComponentKind(pEnum.tabComponentKind tabComponentKind) {
        this.tabComponentKind=tabComponentKind;
    }

    public void setTextMaxLines(int i) {
        this.textMaxLines=i;
    }
    public void setTextScroll(boolean i) {
        this.textScroll=i;
    }
}
