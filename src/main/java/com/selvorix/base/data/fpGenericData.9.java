package com.selvorix.base.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpToolBarAgregator;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.gateway.fpGatewayCard;
import com.selvorix.base.gateway.fpGatewayCardUnbound;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayPage;
import com.selvorix.base.gateway.fpGatewayToolBar;
import com.selvorix.base.gateway.fpGatewayToolBarAgregator;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpField;
import com.selvorix.base.persistence.fpSubscriberSource;
import java.util.ArrayList;

public abstract class fpGenericData {
    protected RelativeLayout viewRoot;
    protected Menu activityMenu = null;
    protected AppCompatActivity activityForm = null;
    protected ArrayList<fpGenericDataSource.MultiLayout> manualLayout = new ArrayList<fpGenericDataSource.MultiLayout>();
    protected Context context;

    public fpAction.IActionListener actionListener;
    public fpGatewayToolBar.OnToolBarActionListener toolBarListener;

    /**
     * Builds a toolbar for every data toolbar whose view id equals viewId and attaches it to the
     * given card, unbound card or page. One aggregator is shared by all toolbars built in this
     * call.
     */
    public final void attachToolBars (String viewId, Context context, Object component){

        // A single aggregator component is created per call and handed to each toolbar built in
        // the loop.
        fpGatewayEditBaseControl gec= new fpGatewayToolBarAgregator(context);

        for (fpGenericDataToolBar gdt:this.getDataToolBars()){
            if (gdt.getViewId().equals(viewId)){
                fpGatewayToolBar gt = new fpGatewayToolBar();
                if (component instanceof fpGatewayCardUnbound) gt.IsCardUnbound = true;
                gt.ActivityMenu = this.activityMenu;
                gt.ActivityForm = this.activityForm;
                gt.ToolBarAgregator = (fpToolBarAgregator)gec.getComponent();
                gt.setTop(gdt.getTop());
                gt.setLeft(gdt.getLeft());
                gt.setWidth(gdt.getWidth());
                gt.setHeight(gdt.getHeight());
                gt.setContext(context);
                gt.setDataSource(gdt.getDataSource());
                if (gdt.getDataSource()!=null) {
                    gt.setDataCursor(gdt.getDataSource().getCursor());
                    if (gdt.getDataSource().getIsSubscribed()) {
                        if (gdt.getDataSource().subscriber!=null) {
                            if (gdt.getDataSource().subscriber.getSourceCollection()!=null) {
                                // An empty source collection is not guarded here: get(0) on an
                                // empty list throws before the null check is reached.
                                if (gdt.getDataSource().subscriber.getSourceCollection().get(0)!=null) {
                                    // Only the first entry of the subscriber's source collection
                                    // is examined, and only when its origin is a data source; that
                                    // origin's cursor becomes the toolbar's subscriptor cursor.
                                    // The checks above must all pass or the subscriptor cursor
                                    // stays unset.
                                    if (((fpSubscriberSource) gdt.getDataSource().subscriber.getSourceCollection().get(0)).getSubscriberOrigin() != null && ((fpSubscriberSource) gdt.getDataSource().subscriber.getSourceCollection().get(0)).getSubscriberOrigin() instanceof fpGenericDataSource) {
                                        gt.setDataCursorSubscriptor(((fpGenericDataSource) ((fpSubscriberSource) gdt.getDataSource().subscriber.getSourceCollection().get(0)).getSubscriberOrigin()).getCursor());
                                    }
                                }
                            }
                        }
                    }
                }
                // De momento este es el evento que usamos AQUI:
                gt.setOnToolBarActionListener(this.toolBarListener);
                // The visual component is created before any action is added, so the add calls
                // below have a component to attach to.
                gt.CreateVisualComponent();
                for (fpAction a:gdt.ActionCollection){
                    // Any action whose kind is not Custom goes through the standard path; only
                    // Custom actions take the custom path.
                    if (a.getToolBarAction()!= pEnum.ToolBarAction.Custom)
                        gt.AddStandardAction(a);
                    else
                        gt.AddCustomAction(a);
                }
                gdt.setComponent(gt);
                boolean isCard = false;
                boolean isPage = false;
                if (component instanceof fpGatewayCard) isCard = true;
                if (component instanceof fpGatewayPage) isPage = true;
                // Pages hand their root layout to the toolbar before it is shown, so a page
                // toolbar is placed inside this form's viewRoot.
                if (isPage) gt.setMAIN_LAYOUT(viewRoot);

                // Cards and unbound cards always show the toolbar here; a page shows it only when
                // pBasics.isPlus40() is false.
                if (!isPage)
                    gt.Show();
                else
                if (!pBasics.isPlus40())
                    gt.Show();

                if (isCard)
                    ((fpGatewayCard)component).AddBodyComponent((View) gt.getComponent());

                // An unbound card is checked by type independently of isCard, so the toolbar is
                // added to it by layer even if it is not also a card.
                if (component instanceof fpGatewayCardUnbound)
                    ((fpGatewayCardUnbound)component).addToolbarComponent(gt.getComponent(),gdt.getLayer());

                if (isPage)
                    ((fpGatewayPage)component).AddToolbarComponent(gt.getComponent(),gdt.getLayer());
            }
        }

        // Each container kind gets its end-of-creation call once, after the loop, even when no
        // toolbar matched viewId.
        if (component instanceof fpGatewayCard)
            ((fpGatewayCard)component).EndToolbarCreation();

        if (component instanceof fpGatewayCardUnbound)
            ((fpGatewayCardUnbound)component).endToolbarCreation();

        if (component instanceof fpGatewayPage)
            ((fpGatewayPage)component).EndToolbarCreation();
    }

    public interface ISaveInformation{
        void completed (boolean isOk);
    }
    public interface IAsyncLoad{
        void completed ();
    }
    public interface IPrefetchAction{
        void completed (boolean isOk);
    }
    public interface IPrefetchDeleteAction{
        void completed (boolean isOk,boolean c);
    }
    public interface OnDialogDismissListener {
        void dialogDismissed(DialogInterface dialog);
    }

    public interface OnWindowCloseListener{
        void listener (boolean allowClose);
    }
    public interface OnUnboundExitListener {
        Boolean listener (fpEditor editor);
    }

    /*********************************************************************************************/
    /************************************    DATA METHODS    *************************************/
    /*********************************************************************************************/

    public fpField addField(String dataSourceId, String fieldName, String fieldType, Boolean isKey, Boolean editable, Boolean nullable) {
        return this.getDataSourceById(dataSourceId).fieldAdd(fieldName,fieldType,isKey, editable,nullable);
    }
    public fpField addField(String dataSourceId, String fieldName, String fieldType, Boolean isKey, Boolean editable, Object defaultValue) {
        return this.getDataSourceById(dataSourceId).fieldAdd(fieldName,fieldType,isKey, editable,defaultValue);
    }
    public fpField addField(String dataSourceId, String fieldName, String fieldType, Boolean isKey, Boolean editable, Boolean nullable,String format) {
        return this.getDataSourceById(dataSourceId).fieldAdd(fieldName,fieldType,isKey, editable,nullable,format);
    }
    public fpField addField(String dataSourceId, String fieldName, String fieldType, Boolean isKey, Boolean editable, Boolean nullable, String format, Object defaultValue) {
        return this.getDataSourceById(dataSourceId).fieldAdd(fieldName,fieldType,isKey, editable, nullable,format,defaultValue);
    }

    /**
     * Two nulls match; a null field never matches a non-null one. A non-null field against a null
     * other is decided by field.equals(other).
     */
    public boolean match(fpField field, fpField other) {
        if (field == null && other == null) {
            return true;
        }
        if (field == null && other != null) {
            return false;
        }
        if (field.equals(other)) {
            return true;
        }
        return false;
    }

    /**
     * The data source must already exist under dataSourceId; query, connection and subscription
     * flag are set on it in place.
     */
    public void addQuery (String dataSourceId, String query, String connectionId, Boolean isSubscribed) {
        fpGenericDataSource ds = this.getDataSourceById(dataSourceId);
        ds.setQuery(query);
        ds.setConnectionId(connectionId);
        ds.setIsSubscribed(isSubscribed);
    }

    /**
     * Returns the toolbars that match both view id and layer; an empty array, never null, when
     * none match.
     */
    public fpGenericDataToolBar[] getDataToolBarsForView(String viewId, int layer) {
        ArrayList<fpGenericDataToolBar> list = new ArrayList<>();
        for (fpGenericDataToolBar gdt : this.getDataToolBars()) {
            if (gdt.getViewId().equals(viewId) && gdt.getLayer() == layer) {
                list.add(gdt);
            }
        }
        return list.toArray(new fpGenericDataToolBar[0]);
    }

    /**
     * Custom actions get this form's action listener and a bitmap resource; Insert actions are
     * marked floating. The action is looked up by name after adding, so a duplicate name returns
     * whichever match the lookup finds first.
     */
    public fpAction addAction (String dataSourceId, int size, String name, String caption, pEnum.ToolBarAction toolBarAction, String hotKeyStyle, Object calededName){
        this.getDataActionById(dataSourceId).actionAdd(size,name,caption,toolBarAction,hotKeyStyle);
        if (toolBarAction== pEnum.ToolBarAction.Custom) {
            this.getDataActionById(dataSourceId).actionCollectionFindByName(name).addActionListener(this.actionListener);
            this.getDataActionById(dataSourceId).actionCollectionFindByName(name).setBitmapResource(calededName);
        }
        if (toolBarAction ==pEnum.ToolBarAction.Insert){
            this.getDataActionById(dataSourceId).actionCollectionFindByName(name).setIsFloating(true);
        }
        return this.getDataActionById(dataSourceId).actionCollectionFindByName(name);
    }
    /**
     * Same as the Object overload, with the bitmap resource given as a String.
     */
    public fpAction addAction (String dataSourceId, int size, String name, String caption, pEnum.ToolBarAction toolBarAction, String hotKeyStyle, String calededName){
        this.getDataActionById(dataSourceId).actionAdd(size,name,caption,toolBarAction,hotKeyStyle);
        if (toolBarAction== pEnum.ToolBarAction.Custom) {
            this.getDataActionById(dataSourceId).actionCollectionFindByName(name).addActionListener(this.actionListener);
            this.getDataActionById(dataSourceId).actionCollectionFindByName(name).setBitmapResource(calededName);
        }
        if (toolBarAction== pEnum.ToolBarAction.Insert){
            this.getDataActionById(dataSourceId).actionCollectionFindByName(name).setIsFloating(true);
        }
        return this.getDataActionById(dataSourceId).actionCollectionFindByName(name);
    }

    /**
     * Every editor and footer overload passes isInsert() so the view knows whether the form is
     * inserting.
     */
    public fpEditor addEditor(String viewId, pEnum.EditorKindEnum ekind, String name, fpEditor control, int top, int left, int width, int height, String caption, fpField databindField, String googleTable,int tabIndex) {
        return this.getDataViewById(viewId).EditorAdd(ekind, name, control, top, left, width, height, caption, databindField, googleTable,tabIndex,this.isInsert());
    }
    public fpEditor addEditor(String viewId, pEnum.EditorKindEnum ekind, String name, fpEditor control, int top, int left, int width, int height, String caption, fpField databindField, String googleTable,Boolean Visible,int tabIndex) {
        return this.getDataViewById(viewId).EditorAdd(ekind, name, control, top, left, width, height, caption, databindField, googleTable, Visible,tabIndex,this.isInsert());
    }
    /**
     * Footers are always added with tab index 0.
     */
    public void addFooter(String viewId, pEnum.EditorKindEnum ekind, String name, fpEditor control, int top, int left, int width, int height, String caption, fpField databindField, String googleTable) {
        this.getDataFooterById(viewId).EditorAdd(ekind, name, control, top, left, width, height, caption, databindField, googleTable,0,this.isInsert());
    }
    public void addFooter(String viewId, pEnum.EditorKindEnum ekind, String name, fpEditor control, int top, int left, int width, int height, String caption, fpField databindField, String googleTable,Boolean Visible) {
        this.getDataFooterById(viewId).EditorAdd(ekind, name, control, top, left, width, height, caption, databindField, googleTable, Visible,0,this.isInsert());
    }
    public fpEditor addEditor(String viewId, pEnum.EditorKindEnum ekind, String name, fpEditor control, int top, int left, int width, int height, String caption, Object v, String googleTable,int tabIndex) {
        return this.getDataViewById(viewId).EditorAdd(ekind, name, control, top, left, width, height, caption, v, googleTable, tabIndex,this.isInsert());
    }
    public void addFooter(String viewId, pEnum.EditorKindEnum ekind, String name, fpEditor control, int top, int left, int width, int height, String caption, Object v, String googleTable) {
        this.getDataFooterById(viewId).EditorAdd(ekind, name, control, top, left, width, height, caption, v, googleTable,0,this.isInsert());
    }
    /**
     * This overload takes left before top, the reverse of the overloads above; callers must pass
     * coordinates in that order.
     */
    public fpEditor addEditor(String viewId,pEnum.EditorKindEnum ekind, String nombre, fpEditor fpCtrl, int left, int top, int width, int height, String caption, Object v, Boolean visible, String googleTable,int tabIndex) {
        return this.getDataViewById(viewId).EditorAdd(ekind, nombre, fpCtrl, left, top, width, height, caption, v, visible, googleTable,tabIndex,this.isInsert());
    }
    public void addFooter(String viewId,pEnum.EditorKindEnum ekind, String nombre, fpEditor fpCtrl, int left, int top, int width, int height, String caption, Object v, Boolean visible, String googleTable) {
        this.getDataFooterById(viewId).EditorAdd(ekind, nombre, fpCtrl, left, top, width, height, caption, v, visible, googleTable,0,this.isInsert());
    }

    /**
     * Sets the default toolbar geometry: 80 wide, 300 high, 3 rows by 1 column, with the toolbar's
     * own id as its view id. Insert, Edit and Delete are then added in that order, each only if an
     * action of that name exists.
     */
    public void createDefaultToolBar (String id,  String dataSourceId,String actionDataId, int layer) {
        this.getDataToolBarById(id).setLayer(layer);
        this.getDataToolBarById(id).setWidth(80);
        this.getDataToolBarById(id).setHeight(300);
        this.getDataToolBarById(id).setRows(3);
        this.getDataToolBarById(id).setCols(1);
        this.getDataToolBarById(id).setViewId(id);
        this.getDataToolBarById(id).setDataSource (this.getDataSourceById(dataSourceId));
        if (this.getDataActionById(actionDataId).actionCollectionFindByName("Insert")!=null)
            this.toolBarAddAction(id,this.getDataActionById(actionDataId).actionCollectionFindByName("Insert"));
        if (this.getDataActionById(actionDataId).actionCollectionFindByName("Edit")!=null)
            this.toolBarAddAction(id,this.getDataActionById(actionDataId).actionCollectionFindByName("Edit"));
        if (this.getDataActionById(actionDataId).actionCollectionFindByName("Delete")!=null)
            this.toolBarAddAction(id,this.getDataActionById(actionDataId).actionCollectionFindByName("Delete"));
    }

    /**
     * Inflates the assist page layout into root and returns the result cast to LinearLayout.
     * Relies on context having been set before this call.
     */
    public LinearLayout createPage (LinearLayout root, String pageId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // Layout resources are resolved by name, depending on the current image kind
        switch (psCommon.currentPragma.getImageKind()) {
            // The newImage kind uses the alternative layout; every other kind falls back to the
            // default one.
            case newImage: {
                psCommon common = psCommon.INSTANCE;
                return (LinearLayout) inflater.inflate(ResourceResolver.getIdentifier(common, common.getContext().getResources(), "assistpage_fpos", "layout"), root);
            }
            default: {
                psCommon common = psCommon.INSTANCE;
                return (LinearLayout) inflater.inflate(ResourceResolver.getIdentifier(common, common.getContext().getResources(), "assistpage", "layout"), root);
            }
        }
    }

    /**
     * Same defaults as the overload above, but the toolbar is bound to the given viewId instead of
     * its own id.
     */
    public void createDefaultToolBar (String id,  String dataSourceId,String actionDataId, int layer,String viewId) {
        this.getDataToolBarById(id).setLayer(layer);
        this.getDataToolBarById(id).setWidth(80);
        this.getDataToolBarById(id).setHeight(300);
        this.getDataToolBarById(id).setRows(3);
        this.getDataToolBarById(id).setCols(1);
        this.getDataToolBarById(id).setViewId(viewId);
        this.getDataToolBarById(id).setDataSource (this.getDataSourceById(dataSourceId));
        if (this.getDataActionById(actionDataId).actionCollectionFindByName("Insert")!=null)
            this.toolBarAddAction(id,this.getDataActionById(actionDataId).actionCollectionFindByName("Insert"));
        if (this.getDataActionById(actionDataId).actionCollectionFindByName("Edit")!=null)
            this.toolBarAddAction(id,this.getDataActionById(actionDataId).actionCollectionFindByName("Edit"));
        if (this.getDataActionById(actionDataId).actionCollectionFindByName("Delete")!=null)
            this.toolBarAddAction(id,this.getDataActionById(actionDataId).actionCollectionFindByName("Delete"));
    }

    /**
     * Layers are appended in call order, so a layer's position in manualLayout is its number.
     */
    public void addLayer(Boolean layerHasToolbar, int layerType, Boolean layerIsScrolable) {
        fpGenericDataSource.MultiLayout ml = new fpGenericDataSource.MultiLayout();
        ml.hasToolbar = layerHasToolbar;
        ml.layout_params = layerType;
        ml.isScrollable = layerIsScrolable;
        manualLayout.add(ml);
    }

    /**
     * Same as above, also setting body vertical spacing for the layer.
     */
    public void addLayer(Boolean layerHasToolbar, int layerType, Boolean layerIsScrolable, boolean bodyVerticalSpacing) {
        fpGenericDataSource.MultiLayout ml = new fpGenericDataSource.MultiLayout();
        ml.hasToolbar = layerHasToolbar;
        ml.layout_params = layerType;
        ml.isScrollable = layerIsScrolable;
        ml.bodyVerticalSpacing = bodyVerticalSpacing;
        manualLayout.add(ml);
    }

    public abstract void createActions();

    public abstract void createDataConnection();

    public abstract void createFields();

    public abstract void createFilterBar();

    public abstract void createFooterBar();

    public abstract void createToolBar ();

    public void dataInitialized() {}

    public void manuallyCreateComponents (){
    }

    public void manuallyDestroyComponents (){
    }

    public void refreshView (){
    }

    public void layerActivated(int layerNumber) {}
    public void trackInsert(String dataSourceId, ContentValues contentValues) {}
    public void trackEdit(String dataSourceId, ContentValues contentValues) {}
    public void trackDelete(String dataSourceId, ContentValues contentValues) {}

    public void viewInitialized() {}

    public void beforeClose() {}

    public void gsGenericData_ActionClicked(Object sender, String action, String idfrom) {

    }

    public void dialogShown (){

    }

}
