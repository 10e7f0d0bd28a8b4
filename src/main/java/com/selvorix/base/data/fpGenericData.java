/*
 * Defines the base for data screens that are declared in code and then shown as an edit card, an
 * insert card, an embedded page, an unbound card or a dialog. Subclasses fill registries of data
 * sources, views, footers, action groups and toolbars through the abstract create hooks and the
 * add helpers; most lookups create an entry on first use of an id. createLayout calls those hooks
 * in a fixed order and then run, which picks the container from the dialog kind and then the card
 * kind, activates every data source, builds the components recursively through displayEditors and
 * wires footer buttons to the edit, insert, delete and unbound handlers. Those handlers snapshot
 * the editor values, check required fields, pass through an overridable confirmation hook, write
 * through the data source, close the card and notify onWindowCloseListener. actualView,
 * operationID, keyFields and the layout counters are shared state that these steps read and reset.
 */
package com.selvorix.base.data;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.components.devices.DeviceTime;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.gateway.fpGatewayCard;
import com.selvorix.base.gateway.fpGatewayCardUnbound;
import com.selvorix.base.gateway.fpGatewayDialog;
import com.selvorix.base.gateway.fpGatewayEditButtonSimple;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.gateway.fpGatewayPage;
import com.selvorix.base.gateway.fpGatewayToolBar;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainWrapper;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpField;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import android.util.Log;
import android.view.LayoutInflater;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.persistence.fpSubscriber;
import com.selvorix.components.messages.MessageBox;
import java.text.DecimalFormat;
import java.util.Map;
import android.view.View;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditChart;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.gateway.fpGatewayEditDay;
import com.selvorix.base.gateway.fpGatewayEditDummy;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditImage;
import com.selvorix.base.gateway.fpGatewayEditLabel;
import com.selvorix.base.gateway.fpGatewayEditMemo;
import com.selvorix.base.gateway.fpGatewayEditPanel;
import com.selvorix.base.gateway.fpGatewayEditPanelLinear;
import com.selvorix.base.gateway.fpGatewayEditPosicionator;
import com.selvorix.base.gateway.fpGatewayEditSwitch;
import com.selvorix.base.gateway.fpGatewayEditTabComponent;
import com.selvorix.base.gateway.fpGatewayEditTabPage;
import com.selvorix.base.gateway.fpGatewayEditText;
import android.webkit.WebView;
import com.selvorix.base.gateway.fpGatewayEditWeb;
import android.os.Handler;
import android.os.Looper;
import com.selvorix.base.common.StringConcat;
import com.selvorix.base.common.pMessage;
import android.widget.FrameLayout;
import com.selvorix.base.components.forms.inoutCardUnbound;
import com.selvorix.base.persistence.fpSubscriberFieldMap;
import com.selvorix.base.persistence.fpSubscriberSource;
import com.selvorix.base.components.fpToolBarAgregator;
import com.selvorix.base.gateway.fpGatewayToolBarAgregator;

/**
 * Subclasses must supply the six create hooks declared at the end. Every other hook
 * (dataInitialized, viewInitialized, beforeClose, the track methods and the change hooks) has an
 * empty or always-successful default, so overriding them is optional.
 */
public abstract class fpGenericData {

    /**
     * Listener llamado cuando se cierra una ventana de diálogo.
     *
     * Se pasa el objeto DialogInterface de la ventana que se ha cerrado.
     */
    public interface OnDialogDismissListener {
        /**
         * Only runDialogWhatsNew forwards a dialog dismissal to this listener. The help and
         * question dialogs built by runDialog and runQuestion never call it.
         */
        void dialogDismissed(DialogInterface reason);
    }

    /**
     * Listener llamado cuando se cierra la ventana de la tarjeta
     * de datos (CardView).
     *
     * A True significa que se han guardado los datos en la base de datos.
     */
    public interface OnWindowCloseListener {
        /**
         * Receives true after a successful insert or edit write and after an unbound OK exit.
         * Receives false after cancelling an edit card, an insert card or an unbound card,
         * including the unbound card's dismiss callback and neutral button. Delete paths never
         * call it.
         */
        void listener(boolean reason);
    }

    /**
     * Listener used in unbound views when the user exits; receives the
     * editor that raised the event.
     */
    public interface OnUnboundExitListener {
        /**
         * The unbound OK and cancel paths close the card only when this returns true; false leaves
         * the card open and skips onWindowCloseListener. The result is unboxed in an if test, so a
         * null return throws a NullPointerException.
         */
        Boolean listener(fpEditor reason);
    }

    /**
     * Card used by the Edit and Insert card kinds. run creates a new one each time, and the close
     * paths destroy it and set this field back to null, so a null value means no such card is
     * open.
     */
    protected fpGatewayCard gatewayCard;
    /**
     * Card used by the Hide and Unbound kinds. Unlike gatewayCard it is kept across run calls:
     * when it already exists, run takes its rebuild branch, which redraws the body and adds no
     * footer buttons or listeners.
     */
    protected fpGatewayCardUnbound gatewayCardUnbound;
    /**
     * Dialog for the WhatsNew, Help and Question dialog kinds. Each of the three run methods
     * replaces it with a new instance.
     */
    protected fpGatewayDialog gatewayDialog;
    /**
     * Page embedded in viewRoot for card kind None. cleanUpResources dismisses it, disposes it and
     * sets it to null, and run then builds a fresh one.
     */
    protected fpGatewayPage gatewayPage;
    /**
     * Only OneRecord changes behaviour here. It makes run move the cursor of the "main" source to
     * its first row, and it makes canClose rewrite the source tables from the current editor
     * values.
     */
    protected pEnum.gsGenericDataKindEnum gsGenericDataKind;
    /**
     * Id of the view last passed to run, set before any branch is chosen. redrawToolbar uses it
     * when given a null id.
     */
    protected String currentId;
    /**
     * Table that handleInsertComplete inserts into and handleEditComplete modifies. This class
     * only reads it.
     */
    protected String dataTable;
    /**
     * Layer specs added by the addLayer overloads. run replays them in insertion order onto the
     * page or the unbound card before the view is created.
     */
    protected ArrayList<fpGenericDataSource.MultiLayout> manualLayout = new ArrayList<fpGenericDataSource.MultiLayout>();
    /**
     * Registry of data sources, matched by id. getDataSourceById appends a new source on a miss,
     * and close walks this list unless it was supplied through setDataSources.
     */
    protected ArrayList<fpGenericDataSource> dataSources = new ArrayList<fpGenericDataSource>();
    /**
     * Registry of body views, matched by id. run sets actualView from it, and addEditor appends
     * editors to the matching view.
     */
    protected ArrayList<fpGenericDataView> dataViews = new ArrayList<fpGenericDataView>();
    /**
     * Registry of action groups, matched by id. getDataActionById appends a group wired to
     * actionExecuteStandard on a miss.
     */
    protected ArrayList<fpGenericDataAction> dataActions = new ArrayList<fpGenericDataAction>();
    /**
     * Registry of toolbars. Each entry has its own id plus a view id and a layer. attachToolBars,
     * cleanUpResources and redrawToolbar select entries by view id.
     */
    protected ArrayList<fpGenericDataToolBar> dataToolBars = new ArrayList<fpGenericDataToolBar>();
    /**
     * Footer views, matched by the view id that run passes. run adds the BTOK, BTCANCEL, BTDELETE
     * and BTNEUTRAL buttons here, next to any editors a subclass adds with addFooter.
     */
    protected ArrayList<fpGenericDataView> dataFooters = new ArrayList<fpGenericDataView>();
    /**
     * Any value other than None makes run show a dialog instead of a card or page. Kinds other
     * than WhatsNew, Help and Question make run return true without showing anything.
     */
    protected pEnum.fposDialogKind dialogKind = pEnum.fposDialogKind.None;
    /**
     * Menu handed to every toolbar that attachToolBars builds.
     */
    protected Menu activityMenu = null;
    protected Menu drawerMenu = null;
    /**
     * Activity used on pages to register image editors for context menus; that registration is
     * skipped while this is null. It is also handed to every toolbar.
     */
    protected AppCompatActivity activityForm = null;

    /**
     * Title of the help, question and what's-new dialogs. Cards and pages use cardCaption instead.
     */
    protected String caption;
    public String helpCaption;
    public String helpMessage;

    /**
     * Context used for layout inflation, message boxes and building cards and pages. It must be
     * set before run or createPage.
     */
    protected Context context;
    /**
     * Returned by getWindowParent and set by setWindowParent. This class does not read it
     * otherwise.
     */
    public Object ownerObject;
    public Object parent;
    public Object cardParent;
    public ContentValues actionedRow;

    /**
     * Layout mode passed to the page or unbound card before its view is created.
     */
    protected pEnum.PageLayout pageLayout = pEnum.PageLayout.Single;
    /**
     * Data source id used by the insert, edit and delete handlers and by canClose. Defaults to
     * "main". It also decides which toolbar's Edit action runs after a delete.
     */
    protected String operationID = "main";

    /**
     * Host layout for card kind None. run builds the page inside it and invalidates it after
     * display, and cleanUpResources empties it. It must be set before run with that kind.
     */
    protected RelativeLayout viewRoot;

    /**
     * When true, run with card kind None posts the page layout to the main looper with a
     * one-second delay. viewInitialized then runs after run has already returned true.
     */
    protected boolean mAsyncDisplay = false;

    /**
     * When true, canClose for OneRecord saves straight away instead of asking the user first.
     */
    public boolean isOnAssistant = false;
    /**
     * Set only by setDataSources. While true, close releases the view but leaves every data source
     * and its lookup sources open and undestroyed.
     */
    public boolean dataSourcesPassed = false;

    /**
     * Footer options for the Hide and Unbound kinds: whether a BTCANCEL button exists, whether a
     * BTNEUTRAL button exists (Unbound only), and caption overrides. A null caption keeps the
     * localized default.
     */
    public boolean UNBOUND_CAN_CANCEL = true;
    public boolean UNBOUND_CAN_NEUTRAL  = false;
    public String UNBOUND_OK_BUTTON_CAPTION = null;
    public String UNBOUND_CANCEL_BUTTON_CAPTION = null;
    public String UNBOUND_NEUTRAL_BUTTON_CAPTION = null;

    /**
     * When false, the unbound card creates its view with cardWidth and cardHeight instead of its
     * parameterless full-size call.
     */
    protected Boolean fullScreen = true;

    /**
     * Read only by the Edit card. false omits the BTDELETE footer button and its click listener.
     */
    public Boolean canDeleteRecord = true;
    /**
     * Read only by the Edit card. false omits the BTOK footer button and its listener, which
     * leaves cancel (and perhaps delete) as the only way out.
     */
    public Boolean canEditRecord = true;
    /**
     * In kiosk mode, unbound footer buttons use WRAP_CONTENT height instead of the global minimum
     * button height and get KIOSK_ web classes. The value is also copied to the unbound card.
     */
    protected Boolean isKiosk;

    /**
     * The chained assignment sets both isKiosk and isMiniHeader to false during construction.
     * Neither Boolean therefore starts null, which matters because run unboxes isKiosk in its
     * comparisons.
     */
    public Boolean isMiniHeader = isKiosk =false;

    /**
     * Handed to the page built for card kind None before the page creates its component.
     */
    public LinearLayout layoutActionsPDA;

    /**
     * Id of the first component in the current row. displayEditors places the first component of
     * the next row below it. -1 means no row has been laid out yet.
     */
    protected int idLastLine = -1;
    /**
     * Y position of the row being laid out; -1 before the first editor. A change in an editor's y
     * position starts a new row.
     */
    protected int idLastRow = -1;
    /**
     * Last component id handed out. It starts at 59999 because displayEditors increments it before
     * use, so the first component of a layout gets 60000. resetEditors restores this starting
     * value.
     */
    protected  int idActual = 59999;

    /**
     * Caption of the Edit, Insert and unbound cards and of the page. The handlers also use it in
     * log entries.
     */
    public String cardCaption;
    /**
     * Card size passed to the card constructors and, when fullScreen is false, to the unbound
     * card's view creation.
     */
    public int cardWidth;
    public int cardHeight;
    /**
     * View currently shown. Snapshotting, default values, focus and cleanup all read its editors,
     * so run sets it before any of them. cleanUpResources does nothing while it is null and never
     * clears it.
     */
    protected fpGenericDataView actualView  = null;
    /**
     * Key column names. methodEditOkInner builds the where clause of an edit from them, deletes
     * receive them, and isKeyEditor checks against them. This class only reads the list, so it
     * starts empty.
     */
    protected  ArrayList<String> keyFields = new ArrayList<String>();
    /**
     * Copied to the Edit and Insert cards as their Scrolling flag.
     */
    public boolean cardScrolling = true;
    /**
     * Selects the run branch: Edit, Insert, None (page), Hide or Unbound; any other value shows
     * nothing. Together with dialogKind it also decides isInsert.
     */
    public pEnum.CardKind cardKind = pEnum.CardKind.None;
    /**
     * Pre-caption for the Edit and Insert cards; null by default.
     */
    public String cardPreCaption = null;

    /**
     * Consulted by the unbound OK and cancel paths. See OnUnboundExitListener.
     */
    public OnUnboundExitListener onUnboundExitListener;
    public OnWindowCloseListener onWindowCloseListener;

    /**
     * Created empty by the constructor.
     */
    public List<fpGenericDataSource> dataSubscribers;


    /**
     * Attached by addAction to every Custom action. Its doAction forwards the sender, code and
     * data source id to gsGenericData_ActionClicked, which subclasses override to handle custom
     * buttons. Enabled-state changes are ignored.
     */
    public fpAction.IActionListener actionListener = new fpAction.IActionListener() {
        @Override
        public void doAction(fpAction sender, String code, String dataSourceId) {
            gsGenericData_ActionClicked(sender, code, dataSourceId);
        }

        @Override
        public void enabledChanged(fpAction sender) {

        }
    };

    /**
     * Optional handler that actionExecuteStandard consults first. Returning true from it means the
     * action was handled, and the standard handling below is skipped.
     */
    public fpGenericDataAction.IActionExecuteListener actionExecuteAlternative = null;

    /**
     * Installed on every action group that getDataActionById creates. It maps each standard
     * toolbar action onto the matching call on the data source named by the action. ChangeView
     * reruns the layout with that data source id used as the view id.
     */
    public fpGenericDataAction.IActionExecuteListener actionExecuteStandard = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction dataAction) {
            boolean toReturn = true;

            // Si tenemos un alternative y este no maneja el evento, lo manejamos nosotros
            if (actionExecuteAlternative != null ? !actionExecuteAlternative.executeAction(dataAction) : true) {
                // Each case looks up the action's data source with getDataSourceById. An unknown
                // id therefore appends a new source that has only that id set, and the call goes
                // to it instead of failing on null.
                switch (dataAction.getToolBarAction()) {
                    case First:
                        getDataSourceById(dataAction.getDataSourceId()).actionFirst();break;
                    case Prior:
                        getDataSourceById(dataAction.getDataSourceId()).actionPrior();break;
                    case Next:
                        getDataSourceById(dataAction.getDataSourceId()).actionNext();break;
                    case Last:
                        getDataSourceById(dataAction.getDataSourceId()).actionLast();break;
                    case Insert:
                        getDataSourceById(dataAction.getDataSourceId()).actionInsert();break;
                    case Delete:
                        // Delete passes keyFields and the context with no completion callback.
                        // Unlike the footer delete in handleDeleteConfirmed, no Edit action is
                        // fired afterwards.
                        getDataSourceById(dataAction.getDataSourceId()).actionDelete(keyFields,context,null);break;
                    case Edit:
                        getDataSourceById(dataAction.getDataSourceId()).actionEdit();break;
                    case Ok:
                        for (fpGenericDataView dataView : getDataViews())
                            for (fpEditor editor : dataView.EditorCollection) {
                                if (editor.getEditorKind() == pEnum.EditorKindEnum.Grid) {
                                    getDataSourceById(dataAction.getDataSourceId());
                                    editor.getDataSource();
                                }
                            }
                        getDataSourceById(dataAction.getDataSourceId()).actionOK();break;
                    case Cancel:
                        getDataSourceById(dataAction.getDataSourceId()).actionCancel();break;
                    case ChangeView:
                        // ChangeView treats the data source id as a view id and rebuilds through
                        // run.
                        run(dataAction.getDataSourceId());break;
                }
            }
            // Always reports the action as handled, whether the alternative or this switch dealt
            // with it. Action kinds without a case are ignored.
            return toReturn;
        }
    };

    /**
     * Copied to the unbound card as doNotResize when that card is first created.
     */
    protected boolean DONOTRESIZE = false;

    /**
     * Receives the what's-new dialog's dismissal; see OnDialogDismissListener.
     */
    public OnDialogDismissListener onDialogDismissListener = null;

    /**
     * Click listener given to every toolbar that attachToolBars builds. The default ignores
     * clicks, and subclasses replace the field to react.
     */
    public fpGatewayToolBar.OnToolBarActionListener toolBarListener = new fpGatewayToolBar.OnToolBarActionListener() {
        @Override
        public void onDoButtonClick(Object buttonData, String filter) {
            // Al heredar, por defecto no hacemos nada.
        }
    };

    /**
     * Replaces each registry with a new empty list through the setters. The data sources go
     * through setDataSourcesInternal, so dataSourcesPassed stays false and close will later close
     * and destroy the sources this object creates.
     */
    public fpGenericData(Object parent) {
        setParent(parent);
        dataSubscribers = new ArrayList<>();
        getCardKind();
        setDataSourcesInternal(new ArrayList<>());
        setDataViews(new ArrayList<>());
        setDataActions(new ArrayList<>());
        setDataToolBars(new ArrayList<>());
        setDataFooters(new ArrayList<>());
    }

    /**
     * Runs when a delete has been confirmed through methodDeleteChangeable. When isOk is true it
     * deletes the current row of the operationID source using keyFields. despuesTablas receives
     * the externalEdit flag reported by the hook. Once the delete has finished, the Edit action of
     * the matching toolbar is fired with keyFields as its extra info. When isOk is false nothing
     * happens.
     */
    public final void handleDeleteConfirmed(String value, boolean despuesTablas, boolean isOk) {
        if (isOk)
            getDataSourceById(operationID).actionDelete(keyFields, context, despuesTablas, new fpGenericDataSource.OnAfterDeleteAction() {
                @Override
                public void onAfterDeleteAction(pCursor sender, ContentValues values) {
                    // The toolbar is looked up by operationID as view id on layer 0, not by the
                    // view being shown. When no such toolbar or Edit action exists, nothing is
                    // fired.
                    fpAction editAction = findEditAction(operationID, 0);

                    if (editAction != null) {
                        editAction.infoExtra = keyFields;
                        editAction.doAction(editAction);
                    }
                }
            });
    }

    /**
     * Final step of an edit. It writes cv into dataTable with the where clause and arguments built
     * in methodEditOkInner, and only if modify succeeds does it track, log, close the card,
     * refresh and report true. When isOk is false or modify fails, the card stays open and the
     * listener is not called.
     */
    public final void handleEditComplete(ContentValues cv, String where, String[] whereValues, String toolbar, boolean isOk) {
        if (!isOk)
            return;

        if (getDataSourceById(operationID).modify(dataTable, cv, where, whereValues)) {
            // trackEdit receives the written values before any resources are released, so
            // overrides can still read the view.
            trackEdit(operationID, cv);

            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming,"Edit record: "+getCardCaption(),pLogger.ConvertKeys(where,whereValues) + " Modified fields:"+pLogger.ConvertContentValues(cv));

            // beforeClose runs before cleanUpResources, so subclass hooks still find the editors'
            // components alive.
            beforeClose();

            cleanUpResources();

            if ((gatewayCard != null)) {
                // Footer buttons are built by createButton as fpGatewayEditButtonSimple, so this
                // cast holds for every Button footer editor. They are disposed here because
                // cleanUpResources only walks actualView, not the footer.
                for (fpEditor editor : getDataFooterById(toolbar).EditorCollection) {
                    switch (editor.getEditorKind()) {
                        case Button:
                            ((fpGatewayEditButtonSimple) editor.getComponentReference()).Dispose();
                            break;
                    }
                }

                gatewayCard.Dismiss();
            }

            // The cursor is refreshed after the card is dismissed and before
            // onWindowCloseListener, so the listener sees the written row in the source.
            getDataSourceById(operationID).refreshCursor();

            if (onWindowCloseListener != null)
                onWindowCloseListener.listener(true);

            // The card is destroyed and the field cleared last. After that, the close paths and
            // run treat it as absent.
            if (gatewayCard != null) {
                gatewayCard.Destroy();
                gatewayCard = null;
            }
        }
    }

    /**
     * Same close sequence as handleEditComplete, but for inserting cv into dataTable. toolbar is
     * the view id whose footer buttons are disposed. A failed insert, or isOk false, leaves the
     * card open with nothing reported.
     */
    public final void handleInsertComplete(ContentValues cv, String toolbar, boolean isOk) {
        if (!isOk)
            return;

        if (getDataSourceById(operationID).insert(dataTable, cv)) {
            // trackInsert runs only when the insert succeeded, with the same values that were
            // written.
            trackInsert(operationID, cv);

            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming,"New record: "+getCardCaption(),pLogger.ConvertContentValues(cv));

            beforeClose();
            cleanUpResources();

            if ((gatewayCard != null)) {
                for (fpEditor editor : getDataFooterById(toolbar).EditorCollection) {
                    switch (editor.getEditorKind()) {
                        case Button:
                            ((fpGatewayEditButtonSimple) editor.getComponentReference()).Dispose();
                            break;
                    }
                }
                gatewayCard.Dismiss();
            }

            getDataSourceById(operationID).refreshCursor();

            if (onWindowCloseListener != null)
                onWindowCloseListener.listener(true);

            if (gatewayCard != null) {
                gatewayCard.Destroy();
                gatewayCard = null;
            }
        }
    }

    /**
     * Returns the "Edit" action of the first toolbar whose view id equals operationID and whose
     * layer matches. It returns null when no toolbar matches. A matching toolbar without an Edit
     * action also yields null, even if a later toolbar would have one.
     */
    public final fpAction findEditAction(String operationID, int layer) {
        for (fpGenericDataToolBar toolbar : getDataToolBars()) {
            if (pBasics.isEquals(operationID,toolbar.getViewId()) && toolbar.getLayer() == layer)
                return toolbar.ActionCollectionFindByName("Edit");
        }

        return null;
    }

    /**
     * Time of the last accepted click for isClickAllowed; null until the first call.
     */
    public Date dataDate;
    // Evita dobles pulsaciones: solo permite un clic cada 1500 ms
    public final boolean isClickAllowed() {
        // The first call always passes and records the time.
        if (this.dataDate == null) {
            this.dataDate = new Date();
            return true;
        }
        // The gap must exceed 1500 ms. Example: calls at 0, 1000 and 1600 ms give true, false and
        // true, because the refused call at 1000 does not reset the timestamp and 1600 - 0 > 1500.
        // A call at exactly 1500 ms is refused.
        if (DeviceTime.currentMillis() - this.dataDate.getTime() > 1500) {
            this.dataDate = new Date();
            return true;
        }
        return false;
    }

    /**
     * Does nothing when no page exists, as with cards and dialogs.
     */
    public final void invalidatePage() {
        fpGatewayPage page = gatewayPage;
        if (page != null) {
            page.InvalidateFlow();
        }
    }

    /**
     * Returns true as soon as a keyFields entry equals the editor's field name. An editor without
     * a field never matches, and an empty keyFields always gives false.
     */
    public final boolean isKeyEditor(fpEditor editor) {
        Iterator iterator = keyFields.iterator();
        boolean equals;
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            String keyField = (String )iterator.next();
            equals = false;
            if (editor.getEditorField() != null) {
                equals = pBasics.isEquals(keyField, editor.getEditorField().getFieldName());
            }
        } while (!equals);
        return true;
    }

    /**
     * Walks every row of the cursor, strips the non-digits from the named column and returns one
     * more than the largest number found. A null cursor gives 1. Rows whose value is empty, or has
     * no digits, count as 0. Example: values "A-7", "12b" and "X" give 7, 12 and nothing, so the
     * result is 13. The minus sign is dropped like any other non-digit, and "1.5" reads as 15.
     */
    public static double getNextCode(pCursor cursor, String fieldName)
    {
        double increment = 1.0D;
        if (cursor == null)
            return increment;
        double maxCode = 0.0D;
        // The cursor is rewound first and is left after the last row. Callers destroy it
        // afterwards rather than reuse its position.
        cursor.getCursor().moveToFirst();
        while(!cursor.getCursor().isAfterLast())
        {
            // The column index is looked up on each row. For an unknown column name, Android's
            // getColumnIndex returns -1 and getString then throws, which callers catch and turn
            // into the default "1".
            int columnIndex = cursor.getCursor().getColumnIndex(fieldName);
            String value = cursor.getCursor().getString(columnIndex);
            if(pBasics.isNotNullAndEmpty(value))
            {
                // Solo se tienen en cuenta los dígitos del código
                String digits = value.replaceAll("\\D+", "");
                if(pBasics.isNotNullAndEmpty(digits))
                {
                    double code = Double.valueOf(digits).doubleValue();
                    if(code > maxCode)
                        maxCode = code;
                }
            }
            cursor.getCursor().moveToNext();
        }
        return increment + maxCode;
    }

    /**
     * Prepares one registered data source. Unknown ids are ignored, and this method never creates
     * a source. It checks each field's domain id against the common domain registry, reports
     * unknown domains, and opens the connection and fetches the cursor when the source has a query
     * and is not yet activated.
     */
    public void activateDataConnection(String dataSourceId) {
        if (getDataSourceByIdNoCreate(dataSourceId) != null) {
            fpGenericDataSource dataSource = getDataSourceById(dataSourceId);
            for (fpField field : dataSource.fieldCollection) {
                if (field.getFieldDomain() != null && !"".equals(field.getFieldDomain())) {
                    fpDataDomain domain = fpCommonDomains.GetDataDomainFindById(field.getFieldDomain());
                    if (domain != null) {
                        // For autoincrement domains an instance is created only when the field has
                        // none yet, so repeated runs reuse it.
                        if (domain.getDomain_InfoKind() == pEnum.DataDomainInfoKind.Autoinc
                                && field.getFieldDomainObject() == null) {
                            field.setFieldDomainObject(fpDataDomainWrapper.InstanciaDomain(field.getFieldDomain()));
                        }
                        // A domain found in the registry skips the error below. Only domain ids
                        // missing from the registry show the message.
                        continue;
                    }
                    // The error is non-modal and names the class and field in its extended info.
                    // Checking continues with the next field.
                    fpGatewayMessage message = new fpGatewayMessage(context);
                    message.setKind(pEnum.MessageKind.Error);
                    fpGenericCommon common = fpGenericCommon.INSTANCE;
                    message.setMessage(common.getLanguageString("eldominio") + " " + field.getFieldDomain() + " "
                            + common.getLanguageString("noexisteContacteconsudistribuidor"));
                    message.setExtendedInfo("Clase: " + getClass().getName() + "\n\nField: " + field.getFieldName());
                    message.RunNoModal();
                }
            }
            // Sources with no query, or whose connection is already activated, are left untouched.
            if (pBasics.isNotNullAndEmpty(dataSource.getQuery()) && !dataSource.getIsConnectionActivated()) {
                if (gsGenericDataKind == pEnum.gsGenericDataKindEnum.OneRecord) {
                    dataSource.activateDataConnection();
                    dataSource.getCursor();
                    return;
                }
                dataSource.activateDataConnection();
                dataSource.getCursor();
            }
        }
    }

    /**
     * Adds the action to the group, creating the group if needed, and returns it by looking it up
     * by name. Custom actions get actionListener, so their clicks reach
     * gsGenericData_ActionClicked. Insert actions are marked floating.
     */
    public fpAction addAction(String dataActionId, int index, String name, String caption, pEnum.ToolBarAction toolBarAction, String dataSourceId) {
        getDataActionById(dataActionId).actionAdd(index, name, caption, toolBarAction, dataSourceId);
        if (toolBarAction == pEnum.ToolBarAction.Custom) {
            getDataActionById(dataActionId).actionCollectionFindByName(name).addActionListener(actionListener);
        }
        if (toolBarAction == pEnum.ToolBarAction.Insert) {
            getDataActionById(dataActionId).actionCollectionFindByName(name).setIsFloating(true);
        }
        return getDataActionById(dataActionId).actionCollectionFindByName(name);
    }

    /**
     * Adds the editor to the view, creating the view if needed, with a fixed height of 66. The
     * insert flag is taken from isInsert at call time, so cardKind and dialogKind have to be set
     * before the editors are declared.
     */
    public fpEditor addEditor(String viewId, pEnum.EditorKindEnum editorKind, String name, fpEditor parentEditor, int column, int row, int width,
            String caption, fpField field, String domain, int layer) {
        return getDataViewById(viewId)
                .EditorAdd(editorKind, name, parentEditor, column, row, width, 66, caption, field, domain, layer, Boolean.valueOf(isInsert()));
    }

    /**
     * Adds a field to the source, creating the source on first use.
     */
    public fpField addField(String dataSourceId, String fieldName, String label, Boolean isKey, Boolean isRequired) {
        return getDataSourceById(dataSourceId).fieldAdd(fieldName, label, isKey, isRequired);
    }

    /**
     * Footer editors from this overload always go on layer 0 and record isInsert at call time.
     */
    public void addFooter(String footerId, pEnum.EditorKindEnum editorKind, String name, fpEditor parentEditor, int column, int row, int width,
            String caption, fpField field, String domain) {
        getDataFooterById(footerId).EditorAdd(editorKind, name, parentEditor, column, row, width, caption, field, domain, 0, Boolean.valueOf(isInsert()));
    }

    /**
     * Completion callback for asyncLoad.
     */
    public interface IAsyncLoad {
        void completed();
    }

    /**
     * Binds the query and connection id to the source, creating it if needed, and marks it not
     * subscribed. Nothing is opened until activateDataConnection.
     */
    public void addQuery (String forcedID, String query, String dbConnection) {

        fpGenericDataSource dataSource = getDataSourceById(forcedID);
        dataSource.setQuery(query);
        dataSource.setConnectionId(dbConnection);
        dataSource.setIsSubscribed(false);

    }

    /**
     * isScrollable and bodyVerticalSpacing keep the MultiLayout defaults in this overload.
     */
    public void addLayer(Boolean toolBarOnTheLeft, int actualDimensionsPercentage) {
        fpGenericDataSource.MultiLayout itm = new fpGenericDataSource.MultiLayout();
        itm.hasToolbar = toolBarOnTheLeft;
        itm.layout_params = actualDimensionsPercentage;
        manualLayout.add(itm);
    }

    public fpSubscriber addSubscriber(String sourceID, String fieldName, Object value) {
        getDataSourceById(sourceID);
        return new fpSubscriber();
    }

    /**
     * Runs the callback at once on the calling thread. A null callback is ignored.
     */
    public void asyncLoad (IAsyncLoad asyncCall) {
        if (asyncCall!=null) asyncCall.completed();
    }

    /**
     * Inflates the assist page layout, picked by the current image kind and resolved by name, into
     * layout. Because a non-null root is passed, LayoutInflater attaches the page to it and
     * returns that root.
     */
    public LinearLayout createPage(LinearLayout layout, int label) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view;

        switch (psCommon.currentPragma.getImageKind()) {
            case newImage:
                view = (LinearLayout) inflater.inflate(ResourceHelper.getResourceId(psCommon.INSTANCE,
                        psCommon.INSTANCE.getContext().getResources(), "assistpage_fpos", "layout"), layout);
                break;
            default:
                view = (LinearLayout) inflater.inflate(ResourceHelper.getResourceId(psCommon.INSTANCE,
                        psCommon.INSTANCE.getContext().getResources(), "assistpage", "layout"), layout);
                break;
        }

        return view;
    }

    /**
     * Releases what the current view built: editor components and domain objects, the view's
     * toolbars, subclass components, the page and the unbound card's body views. Before any view
     * has been shown it does nothing. actualView is kept, which is how run tells a rebuild from a
     * first show.
     */
    public void cleanUpResources() {
        if (actualView!=null) {
            for (fpEditor editor : actualView.EditorCollection) {
                // Each editor is disposed inside its own try, so one failing component does not
                // stop the rest. Errors are logged only when extended logging is on.
                try {
                    disposeEditorComponent(editor);
                } catch (Exception e) {
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        Log.e("cleanUpResources ERROR", e.getMessage());
                    }
                }
            }
            //searches for all the tool bars to clean them up
            for (fpGenericDataToolBar toolbar : getDataToolBars()) {
                //if you are using multiple dataviews, only clean-up the necessary one
                if (toolbar.getViewId().equals(actualView.getId())) {
                    // When Dispose throws, the exception is swallowed and the toolbar keeps its
                    // component reference.
                    try {
                        toolbar.getComponent().Dispose();
                        toolbar.setComponent(null);
                    } catch (Exception e) {

                    }
                }
            }
            // Subclass-made components are released after the standard ones and before the page is
            // removed.
            manuallyDestroyComponents();
            if (viewRoot != null) {
                viewRoot.removeAllViews();
                viewRoot.removeAllViewsInLayout();
            }
            // The page is dismissed, disposed and cleared, so the next run with card kind None
            // builds a new one.
            if (this.gatewayPage != null) {
                this.gatewayPage.Dismiss();
                this.gatewayPage.Dispose();
                this.gatewayPage = null;
            }
            // The unbound card only loses its views. The card object stays, and the next run takes
            // its rebuild branch.
            if (this.gatewayCardUnbound != null) {
                this.gatewayCardUnbound.clearViews();
            }
        }
    }

    /**
     * Releases the view and then, unless the list came from setDataSources, closes and destroys
     * every data source. For fields with a LookupData domain object, it first closes and destroys
     * the lookup's own source.
     */
    public void close() {
        cleanUpResources();

        if (!dataSourcesPassed) {
            for (fpGenericDataSource dataSource : getDataSources()) {
                for (fpField field : dataSource.fieldCollection) {
                    if (field.getFieldDomainObject() != null) {
                        // Each step of this chain is checked for null, so a lookup domain without
                        // a lookup or a lookup source is skipped.
                        if (((fpDataDomain)field.getFieldDomainObject()).getDomain_Kind() == pEnum.DataDomainKind.LookupData) {
                            if (((fpDataDomain) field.getFieldDomainObject()).getDomain_Lookup() != null) {
                                if (((fpDataDomain) field.getFieldDomainObject()).getDomain_Lookup().getLookBBDD() != null) {
                                    ((fpGenericDataSource) ((fpDataDomain) field.getFieldDomainObject()).getDomain_Lookup().getLookBBDD()).closeDataConnection();
                                    ((fpGenericDataSource) ((fpDataDomain) field.getFieldDomainObject()).getDomain_Lookup().getLookBBDD()).destroy();
                                }
                            }
                        }
                    }
                }
                // The source is closed before it is destroyed, and after its lookup sources have
                // been released.
                dataSource.closeDataConnection();
                dataSource.destroy();
            }
        }
    }

    /**
     * Seeds a new record for source goGroupID. A field with a next-value domain takes the external
     * listener's value, or else the next code from that domain. Other fields take their default
     * value when they have one. A value goes into the field and into every actualView editor bound
     * to a field of the same name.
     */
    public void createInitialRegValues(String goGroupID) {
        for (fpField field : getDataSourceById(goGroupID).fieldCollection) {
            Object valueRegister = null;
            if (pBasics.isNotNullAndEmpty(field.getFieldDomainNext())) {
                if (field.isNextValueExternalListener())
                    valueRegister = field.fieldNextValueExternalLaunch();
                if (valueRegister==null) {
                    fpDataDomain domain = fpDataDomainWrapper.InstanciaDomain(field.getFieldDomainNext());
                    Object codes = domain.GetAllValues();
                    // Default code when the domain yields no cursor, an empty cursor or an error.
                    // Example: domain display values "3" and "9" give "10", and no rows gives "1".
                    String Code = "1";
                    if (codes != null) {
                        pCursor cCodes = (pCursor) codes;
                        cCodes.moveToFirst();
                        if (cCodes.getCursor().getCount() > 0) {
                            // Any failure in getNextCode or in formatting falls back to "1".
                            try {
                                double num = getNextCode(cCodes, domain.getDomain_Lookup().getLookupSourceDisplay());
                                // The "#" pattern drops the fraction, so 13.0 is written as "13",
                                // using the app's decimal symbols.
                                DecimalFormat df = new DecimalFormat("#", psCommon.INSTANCE.getPosDecimalFormatSymbols());
                                Code = df.format(num);
                            } catch (Exception e) {
                                Code = "1";
                            }
                        }
                        // The domain cursor and the domain are destroyed whatever the outcome.
                        cCodes.Destroy();
                    }
                    valueRegister = Code;
                    domain.Destroy();
                }
            } else if (field.getFieldDefaultValue()!=null) {
                valueRegister = field.getFieldDefaultValue();
            }

            if (valueRegister!=null) {
                field.setValue(valueRegister);
                // actualView must be set; run sets it before calling this. Matching is by field
                // name, so two editors bound to same-named fields both receive the value.
                for (fpEditor fpEditor:this.actualView.EditorCollection) {
                    if (fpEditor.getEditorField()!=null) {
                        if (pBasics.isEquals(field.getFieldName(),fpEditor.getEditorField().getFieldName())) {
                            // byte arrays are passed on as they are. Everything else is turned
                            // into its String form before it reaches the editor.
                            if (valueRegister instanceof byte[]) fpEditor.SetCurrentValue(valueRegister);
                            else fpEditor.SetCurrentValue(String.valueOf(valueRegister));
                        }
                    }
                }
            }
        }

        //now process subscribed values
        for (Map.Entry<String, Object> itm: getDataSourceById(goGroupID).bindingSource_OnNewRowSubscribedValues().valueSet()) {
            // Subscribed values are applied after the defaults, so for the same field they replace
            // both the domain code and the default. They reach only the editors; the fields'
            // stored values are not changed here.
            for (fpEditor fpEditor:this.actualView.EditorCollection) {
                if (fpEditor.getEditorField()!=null) {
                    if (pBasics.isEquals(itm.getKey(), fpEditor.getEditorField().getFieldName())) {
                        fpEditor.SetCurrentValue(itm.getValue());
                    }
                }
            }
        }
    }

    /**
     * Always returns true. For OneRecord it also saves: on an assistant it rewrites at once,
     * otherwise it asks and rewrites only on OK. Each rewrite deletes every row of the table
     * behind each source's query and inserts the snapshot of the operationID source into it.
     */
    public Boolean canClose() {
        Boolean result = Boolean.TRUE;
        switch (gsGenericDataKind) {
            case OneRecord:
                if (isOnAssistant) {
                    ArrayList<fpGenericDataSource> dataSources = getDataSources();
                    for (fpGenericDataSource dataSource:dataSources) {
                        // An empty where clause with no arguments deletes every row before the
                        // single insert.
                        dataSource.delete(fpGenericDataSource.getTableName(dataSource.getQuery()), "", new String[]{});
                        dataSource.insert(fpGenericDataSource.getTableName(dataSource.getQuery()), getValuesSnapshot(operationID));
                        pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Insert record " + getCardCaption(), " Modified fields:" + pLogger.ConvertContentValues(getValuesSnapshot(operationID)));
                    }
                } else {
                    // The question is non-modal, so canClose has already returned true by the time
                    // the user answers.
                    new MessageBox(fpGenericCommon.INSTANCE.getMasterLanguageString("Guardar"), fpGenericCommon.INSTANCE.getMasterLanguageString("_Desea_guardar_los_cambios_"), context, MessageBox.MessageBoxKind.Question, new MessageBox.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, MessageBox.DialogResult result) {
                            if (result== MessageBox.DialogResult.Ok) {
                                ArrayList<fpGenericDataSource> dataSources = getDataSources();
                                for (fpGenericDataSource dataSource:dataSources) {
                                    dataSource.delete(fpGenericDataSource.getTableName(dataSource.getQuery()), "", new String[]{});
                                    dataSource.insert(fpGenericDataSource.getTableName(dataSource.getQuery()), getValuesSnapshot(operationID));
                                    pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Edit record " + getCardCaption(), " Modified fields:" + pLogger.ConvertContentValues(getValuesSnapshot(operationID)));
                                }
                            }
                        }
                    }).RunNoModal();
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Sets a fixed geometry (top 100, left 900, 80 by 300, 3 rows, 1 column) and binds the toolbar
     * to its own id as view id and to source goGroupID. It then adds the group's Insert, Edit and
     * Delete actions in that order, each only if present.
     */
    public void createDefaultToolBar (String toolBarId, String goGroupID, String actionGroup) {
        getDataToolBarById(toolBarId).setTop(100);
        getDataToolBarById(toolBarId).setLeft(900);
        getDataToolBarById(toolBarId).setWidth(80);
        getDataToolBarById(toolBarId).setHeight(300);
        getDataToolBarById(toolBarId).setRows(3);
        getDataToolBarById(toolBarId).setCols(1);
        getDataToolBarById(toolBarId).setViewId(toolBarId);
        getDataToolBarById(toolBarId).setDataSource(getDataSourceById(goGroupID));
        // getDataActionById creates the group when actionGroup is unknown. The toolbar then simply
        // gets no actions.
        if (getDataActionById(actionGroup).actionCollectionFindByName("Insert")!=null) {
            toolBarAddAction(toolBarId, getDataActionById(actionGroup).actionCollectionFindByName("Insert"));
        }
        if (getDataActionById(actionGroup).actionCollectionFindByName("Edit")!=null) {
            toolBarAddAction(toolBarId, getDataActionById(actionGroup).actionCollectionFindByName("Edit"));
        }
        if (getDataActionById(actionGroup).actionCollectionFindByName("Delete")!=null) {
            toolBarAddAction(toolBarId, getDataActionById(actionGroup).actionCollectionFindByName("Delete"));
        }

    }

    /**
     * Registers the nine standard actions (First, Prior, Next, Last, Insert, Delete, Ok, Cancel,
     * Edit) in group OperationId, each at index 0 and bound to source applyToElements. Insert
     * becomes floating through addAction.
     */
    public void createDefaultActions(String OperationId, String applyToElements) {

        addAction(OperationId,0,"First","Primero", pEnum.ToolBarAction.First, applyToElements);
        addAction(OperationId,0,"Prior","Anterior", pEnum.ToolBarAction.Prior, applyToElements);
        addAction(OperationId,0,"Next","Siguiente", pEnum.ToolBarAction.Next, applyToElements);
        addAction(OperationId,0,"Last","Último", pEnum.ToolBarAction.Last, applyToElements);

        addAction(OperationId,0,"Insert","Insertar", pEnum.ToolBarAction.Insert, applyToElements);
        addAction(OperationId,0,"Delete","Eliminar", pEnum.ToolBarAction.Delete, applyToElements);

        addAction(OperationId,0,"Ok","Aceptar", pEnum.ToolBarAction.Ok, applyToElements);
        addAction(OperationId,0,"Cancel","Cancelar", pEnum.ToolBarAction.Cancel, applyToElements);
        addAction(OperationId,0,"Edit","Modificar", pEnum.ToolBarAction.Edit, applyToElements);

    }

    /**
     * Returns true when the value stored in values for every required field of the source passes
     * pBasics.isNotNullAndEmpty. A key absent from values reads as null. The source must exist,
     * because the NoCreate lookup returns null for an unknown id.
     */
    public boolean areAllValuesFilled(String goGroupID, ContentValues values) {
        boolean result = true;
        ArrayList <fpField> fieldCollection = getDataSourceByIdNoCreate(goGroupID).fieldCollection;
        for (fpField field:fieldCollection) {
            // The loop keeps going after a failure, so every required field is checked, but only
            // the overall result is returned.
            if (field.getFieldRequired()) {
                if (!pBasics.isNotNullAndEmpty(values.getAsString(field.getFieldName()))) {
                    result = false;
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        field.getFieldName();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Calls the abstract hooks in a fixed order (data connection, actions, filter bar, fields,
     * toolbar, footer) and then runs the given view. Actions therefore exist before toolbars
     * reference them. The parameter shadows the operationID field, which keeps its own value.
     */
    public Boolean createLayout(String operationID) {
        createDataConnection();

        createActions();
        createFilterBar();

        createFields();
        createToolBar();

        createFooterBar();

        return run(operationID);
    }

    /**
     * Builds the components of actualView recursively. Each call handles the editors whose parent
     * is editor (null for the top level): it creates the component for each kind, adds its view to
     * the container passed as component, lays it out by row and then recurses with the new
     * component as container. Ids come from idActual and rows from the editors' y positions, in
     * EditorCollection order.
     */
    public void displayEditors(fpEditor editor, Context theContext, Object component, Object componentContext) {
        fpEditor lastEditor=null;
        for (fpEditor thisEditor : this.actualView.EditorCollection) {
            // match selects the direct children of editor. Top-level editors are those whose
            // parent is null.
            if (match(thisEditor.getEditorParent(),editor)) {
                // An id is consumed for every child, including kinds that create nothing of their
                // own such as TabPage and Lookup.
                idActual++;
                // Children of a Grid are not laid out as views; the else branch turns them into
                // grid columns.
                boolean isGrid = (editor!=null && editor.getEditorKind() == pEnum.EditorKindEnum.Grid);
                if (!isGrid) {
                    // A new row starts with a spacer component
                    if (thisEditor.getEditorYPos()!=idLastRow && idLastRow!=-1) {
                        // The spacer has no id and does not advance idActual. The first row gets
                        // none, because idLastRow is still -1 at that point.
                        fpGatewayEditDummy control = new fpGatewayEditDummy();
                        control.setContext(theContext);
                        control.CreateVisualComponent();
                        // Only the container types listed here receive the spacer; a tab component
                        // container gets none.
                        if (component instanceof fpGatewayCard) ((fpGatewayCard) component).AddBodyComponent((View) control.getComponent());
                        if (component instanceof fpGatewayCardUnbound) ((fpGatewayCardUnbound) component).addBodyComponent((View) control.getComponent(),thisEditor.getLayer());
                        if (component instanceof fpGatewayEditPanel) ((fpGatewayEditPanel) component).AddBodyComponent((View) control.getComponent());
                        if (component instanceof fpGatewayEditPanelLinear) ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) control.getComponent());
                        if (component instanceof fpGatewayPage) ((fpGatewayPage) component).AddBodyComponent((View) control.getComponent(),thisEditor.getLayer());
                        if (component instanceof fpGatewayEditTabPage) ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) control.getComponent(), ((fpGatewayEditTabPage) component).codigo);
                    }
                    // Each case creates the component, stores it on the editor and adds its view
                    // to whichever container type matches. Cards and pages receive the concrete
                    // control's view. Panels and tab pages receive the fpGatewayEditBaseControl
                    // view. The unbound card and the page also receive the editor's layer.
                    switch (thisEditor.getEditorKind()) {
                        case Edit:
                            createTextComponent(thisEditor, theContext, idActual);
                            // Text editors are chained within one call: the previous text editor
                            // gets this one's id as its next editor, so moving to the next field
                            // follows creation order.
                            if (lastEditor!=null) {
                                ((fpGatewayEditText) lastEditor.getComponentReference()).SetNextEditor(idActual);
                                lastEditor.setNextEditor(thisEditor);
                            }

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditText) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditText) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditText) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            lastEditor = thisEditor;
                            break;
                        case Label:
                            createLabelComponent(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditLabel) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditLabel) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditLabel) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        // Posicionator is built inline here rather than through a create helper.
                        // It gets the current id and no data source.
                        case Posicionator:
                            fpGatewayEditPosicionator gwEditPos = new fpGatewayEditPosicionator();
                            gwEditPos.setContext(theContext);
                            gwEditPos.setId(idActual);
                            gwEditPos.CreateVisualComponent();
                            thisEditor.setComponentReference(gwEditPos);
                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) gwEditPos.getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) gwEditPos.getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) gwEditPos.getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) gwEditPos.getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) gwEditPos.getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) gwEditPos.getComponent(), ((fpGatewayEditTabPage) component).codigo);
                            break;
                        case Memo:
                            addMemoEditor(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditMemo) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditMemo) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditMemo) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case Button:
                            createButtonComponent(thisEditor, theContext, idActual);
                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditButton) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditButton) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditButton) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case ButtonsGrid:
                            createGridView(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditGridView) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditGridView) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditGridView) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case Grid:
                            createGridComponent(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditGrid) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditGrid) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditGrid) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);
                            break;
                        case Image:
                            createImageComponent(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditImage) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditImage) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditImage) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            // Images register for a context menu with componentContext, the
                            // top-level container, which stays the same through the recursion. On
                            // a page the activity registers it, and only while activityForm is
                            // set.
                            if (componentContext instanceof fpGatewayCard)              ((fpGatewayCard) componentContext).RegisterForContextMenu((View) ((fpGatewayEditImage) thisEditor.getComponentReference()).getComponent());
                            if (componentContext instanceof fpGatewayCardUnbound)       ((fpGatewayCardUnbound) componentContext).registerForContextMenu((View) ((fpGatewayEditImage) thisEditor.getComponentReference()).getComponent());
                            if (componentContext instanceof fpGatewayPage && this.activityForm != null)
                                this.activityForm.registerForContextMenu((View) ((fpGatewayEditImage) thisEditor.getComponentReference()).getComponent());

                            break;
                        case Switch:
                            addSwitchEditor(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditSwitch) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditSwitch) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditSwitch) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case ComboBox:
                            createComboBox(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditComboBox) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditComboBox) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditComboBox) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        // Lookup creates nothing here. It adds whatever fpGatewayEditComboBox the
                        // editor already references.
                        case Lookup:
                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditComboBox) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditComboBox) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditComboBox) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case Chart:
                            createChart(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditChart) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditChart) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditChart) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case Panel:
                            addPanelEditor(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditPanel) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditPanel) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditPanel) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        // A tab component is added only to cards, unbound cards and pages. It runs
                        // after its pages have been built; see below.
                        case TabComponent:
                            addTabComponentEditor(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditTabComponent) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditTabComponent) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditTabComponent) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());

                            break;
                        // A tab page records only its name and its parent's tab component. When
                        // the editor's tab is visible and the container is a tab component, it
                        // becomes a page of it, and the scroll flag chooses which AddNewPage
                        // overload is called.
                        case TabPage:
                            addTabPageEditor(thisEditor,editor,idActual);
                            if (component instanceof fpGatewayEditTabComponent) {
                                if (thisEditor.getTabVisible()) {
                                    if (thisEditor.getTabPageIsScrollable()) {
                                        ((fpGatewayEditTabComponent) component).AddNewPage(thisEditor.getEditorName(), thisEditor.getEditorLabel(), true, thisEditor.getTabPageIcon());
                                    } else {
                                        ((fpGatewayEditTabComponent) component).AddNewPage(thisEditor.getEditorName(), thisEditor.getEditorLabel(), true, thisEditor.getTabPageIcon(), false);
                                    }
                                }
                            }
                            break;
                        case DateRange:
                            createDateRange(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditDateRange) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditDateRange) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditDateRange) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case PanelLinear:
                            addPanelLinearEditor(thisEditor,theContext,idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditPanelLinear) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditPanelLinear) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditPanelLinear) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case ComboDate:
                            createDay(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditDay) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditDay) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditDay) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        default:
                            break;
                    }
                    // Lay out the component: first of a row goes below the previous row, others to the right of their neighbour
                    if (thisEditor.getEditorYPos() != idLastRow) {
                        // Example with three editors at y 0, 0 and 1: 60000 starts row 0 and is
                        // left aligned; 60001 is placed on top of and to the right of 60000; 60002
                        // starts row 1, goes below idLastLine 60000 and is left aligned.
                        if (idLastRow != -1) {
                            ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).toBelowOf(idLastLine);
                            idLastLine = idActual;
                        } else {
                            idLastLine = idActual;
                        }
                        idLastRow = thisEditor.getEditorYPos();
                        // idLastLine always ends up as the id of the row's first component,
                        // whichever branch ran, so the next row is placed below it.
                        idLastLine = idActual;
                        ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).toLeftAlign();
                    } else {
                        ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).toTopOf(idActual-1);
                        ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).toRightOf(idActual-1);
                    }
                } else {
                    // Children of a grid become its columns
                    fpDataDomain fpDD = fpCommonDomains.GetDataDomainFindById(thisEditor.getEditorDomain());
                    // Columns get their own domain instance unless the domain is unknown or AsIs.
                    // The column is then added to the parent grid's component.
                    if (fpDD!=null && fpDD.getDomain_Kind() != pEnum.DataDomainKind.AsIs) thisEditor.setEditorDomainObject(fpDataDomainWrapper.InstanciaDomain(thisEditor.getEditorDomain()));
                    ((fpGatewayEditGrid) editor.getComponentReference()).AddColumn(thisEditor);
                }
                // The recursion makes this editor's component the container of its children. For a
                // TabPage that is the fpGatewayEditTabPage, whose children go into the tab
                // component under the page's name.
                displayEditors(thisEditor, theContext, thisEditor.getComponentReference(),componentContext);
                // A grid is filled with DoNow only after the recursive call has added its columns.
                if (!isGrid && thisEditor.getEditorKind() == pEnum.EditorKindEnum.Grid)
                    if (thisEditor.getComponentReference()!=null)
                        ((fpGatewayEditGrid) thisEditor.getComponentReference()).DoNow();
                // A tab component runs only after its pages, and their contents, have been added.
                if (thisEditor.getEditorKind() == pEnum.EditorKindEnum.TabComponent)
                    ((fpGatewayEditTabComponent) thisEditor.getComponentReference()).Run();
            }
        }
        // Only the top-level call runs manuallyCreateComponents, once all standard components
        // exist.
        if (editor==null) manuallyCreateComponents();

    }

	public ArrayList<fpGenericDataSource> getDataSources() {
		return dataSources;
	}
	public ArrayList<fpGenericDataView> getDataViews() {
		return dataViews;
	}
	public ArrayList<fpGenericDataAction> getDataActions() {
		return dataActions;
	}
	public ArrayList<fpGenericDataToolBar> getDataToolBars() {
		return dataToolBars;
	}

	public ArrayList<fpGenericDataView> getDataFooters() {
		return dataFooters;
	}
	public pEnum.fposDialogKind getDialogKind() {	return dialogKind; }


	/**
	 * Resets the layout counters, builds the body into the card and adds each Button of the
	 * footerName footer as a simple button. Other footer editor kinds are skipped. This card gets
	 * no toolbars.
	 */
	public void displayLayoutCard(String footerName,Context context, fpGatewayCard card) {

		resetEditors();
		displayEditors(null,context,card,card);
		for (fpEditor editor : getDataFooterById(footerName).EditorCollection) {
			switch (editor.getEditorKind())
			{
				case Button:
					// Every footer button is passed index 1 with transparent true, so its caption
					// is hidden.
					createButton(editor,context,1,true);
					card.AddFooterComponent((View)((fpGatewayEditButtonSimple)editor.getComponentReference()).getComponent());
					break;
			}
		}
		card.EndFooter();
	}

	/**
	 * Like displayLayoutCard, but also attaches the view's toolbars to the unbound card. run
	 * passes hideFooter as true when it rebuilds the body of an existing card, so no buttons are
	 * added then.
	 */
	public void displayLayoutCardUnbound(String footerName,Context context, fpGatewayCardUnbound card,boolean hideFooter) {

		resetEditors();
		displayEditors(null,context,card,card);
		attachToolBars(footerName,context,card);

		if (!hideFooter){
			for (fpEditor editor : getDataFooterById(footerName).EditorCollection) {
				switch (editor.getEditorKind())
				{
					case Button:
						createButton(editor,context,1,true);
						card.addFooterComponent((View)((fpGatewayEditButtonSimple)editor.getComponentReference()).getComponent());
						break;
				}
			}
			card.endFooter();
		}
	}

	/**
	 * Builds dialog content from the view and the footer that share viewName. Ids start at 1 and
	 * count every editor of both loops, whatever its kind. Example: two view editors and one
	 * footer button get 1, 2 and 3.
	 */
	public void displayLayoutDialog(String viewName, Context context, WebView view) {

		int id = 1;
		for (fpEditor editor : getDataViewById(viewName).EditorCollection) {
			switch (editor.getEditorKind())
			{
				case Button:
					createButtonComponent(editor, context,id);
					gatewayDialog.AddBodyComponent((View)((fpGatewayEditButton)editor.getComponentReference()).getComponent());
					break;
				case Web:
					addWebEditor(editor,context,view,id);
					// A WebView passed in is only made visible. The Web editor's own component is
					// added to the body only when there is no WebView.
					if (view!=null)
						view.setVisibility(View.VISIBLE);
					else
						gatewayDialog.AddBodyComponent((View)((fpGatewayEditWeb)editor.getComponentReference()).getComponent());

			}
			id+=1;
		}


		for (fpEditor editor : getDataFooterById(viewName).EditorCollection) {
			switch (editor.getEditorKind())
			{
				case Button:
					createButton(editor,context,id,true);
					gatewayDialog.AddFooterComponent((View)((fpGatewayEditButtonSimple)editor.getComponentReference()).getComponent());
					break;
			}
			id+=1;
		}
		gatewayDialog.EndFooter();
	}

	/**
	 * Same as displayLayoutCardUnbound for a page, with the footer always shown. attachToolBars
	 * also gives each toolbar viewRoot as its main layout.
	 */
	public void displayLayoutPage(String footerName,Context context, fpGatewayPage page) {

		resetEditors();
		displayEditors(null,context,page,page);
		attachToolBars(footerName,context,page);


		for (fpEditor editor : getDataFooterById(footerName).EditorCollection) {
			switch (editor.getEditorKind())
			{
				case Button:
					createButton(editor,context,1,true);
					page.AddFooterComponent((View)((fpGatewayEditButtonSimple)editor.getComponentReference()).getComponent());
					break;
			}
		}
		page.EndFooter();
	}

	// Releases the editor's domain object and its visual component.
	public final void disposeEditorComponent(fpEditor editor){
		if (editor.getEditorDomainObject() != null) {
			((fpDataDomain)editor.getEditorDomainObject()).Destroy();
			editor.setEditorDomainObject(null);
		}
		// Only the kinds listed have their component disposed and their reference cleared, so a
		// second call finds nothing to dispose. Kinds without a case here, such as Posicionator,
		// TabPage and Lookup, keep their reference.
		switch (editor.getEditorKind()) {
		case Button:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditButton)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case Text:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditText)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case ComboBox:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditComboBox)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case ComboDate:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditDay)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case Chart:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditChart)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case Label:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditLabel)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case TabComponent:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditTabComponent)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case Grid:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditGrid)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case ButtonsGrid:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditGridView)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case Memo:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditMemo)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case Image:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditImage)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case Panel:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditPanel)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case PanelLinear:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditPanelLinear)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case Switch:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditSwitch)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		case DateRange:
			if (editor.getComponentReference() != null) {
				((fpGatewayEditDateRange)editor.getComponentReference()).Dispose();
				editor.setComponentReference(null);
			}
			break;
		}
	}
	/**
	 * Runs the unbound cancel path as if BTCANCEL had been pressed, with a null sender. The footer
	 * must already exist, because the NoCreate lookup returns null for an unknown id.
	 */
	public void forceMethodUnboundCancel(String footerName)
	{
		fpGenericDataView view = getDataFooterByIdNoCreate(footerName);

		methodUnboundCancel(null,view.EditorCollectionFindByName("BTCANCEL"));

	}
	/**
	 * Runs the unbound OK path as if BTOK had been pressed, including the exit listener's veto.
	 */
	public void forceMethodUnboundOk(String footerName)
	{
		fpGenericDataView view = getDataFooterByIdNoCreate(footerName);

		methodUnboundOk(null,view.EditorCollectionFindByName("BTOK"));

	}

	/**
	 * Body buttons use fpGatewayEditButton with the given id, while footer buttons use
	 * fpGatewayEditButtonSimple. The caption is applied after the view exists.
	 */
	public final void createButtonComponent(fpEditor editor,Context context, int id)
	{
		fpGatewayEditButton geb=new fpGatewayEditButton();
		geb.setEditor(editor);
		geb.setContext(context);
		geb.SetValuesFromEditor();
		geb.setId(id);
		geb.CreateVisualComponent();
		geb.setCaption(editor.getEditorLabel());
		editor.setComponentReference(geb);
	}

	public String getCaption() {
		return caption;
	}

	public String getCardCaption() {
		return cardCaption;
	}

	public int getCardHeight() {
		return cardHeight;
	}

	public pEnum.CardKind getCardKind() { return cardKind; }

	public Object getCardParent() {
		return cardParent;
	}

	public String getCardPreCaption() {
		return cardPreCaption;
	}

	public boolean getCardScrolling() {
		return cardScrolling;
	}

	public int getCardWidth() {
		return cardWidth;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Returns the current row of the source as ContentValues. It returns null when the cursor is
	 * before the first row, when the source is unknown (the NoCreate lookup gives null and the
	 * call throws) or when anything else throws.
	 */
	public ContentValues getCurrentRecordContentValues(String dataSourceId){
		try {
			if (getDataSourceByIdNoCreate(dataSourceId).getCursor().getCursor().getPosition() >= 0)
				return pBasics.getRecord(getDataSourceByIdNoCreate(dataSourceId).getCursor().getCursor());
			else
				return null;
		} catch (Exception e) {
			return null;
		}
	}


	/**
	 * Scans the whole list without stopping, so the last group with a matching id wins. On a miss
	 * it appends a new group wired to actionExecuteStandard, so every group created here routes
	 * through that handler.
	 */
	public fpGenericDataAction getDataActionById(String id){fpGenericDataAction temp = null;
		for (fpGenericDataAction dataAction : getDataActions()) {
			if (dataAction.getId().equals(id)){
				temp = dataAction;
			}
		}
		if (temp == null){
			temp = new fpGenericDataAction(null);
			temp.setId(id);
			temp.setActionExecuteListener(actionExecuteStandard);
			getDataActions().add(temp);
		}
		return temp;
	}

	/**
	 * Same scan without creating anything; returns null for an unknown id.
	 */
	public fpGenericDataAction getDataActionByIdNoCreate(String id){
		fpGenericDataAction temp = null;
		for (fpGenericDataAction dataAction : getDataActions()) {
			if (dataAction.getId().equals(id)){
				temp = dataAction;

			}
		}
		return temp;
	}


	/**
	 * Creates the footer on a miss, which is how run's first addFooter call for a view gets its
	 * footer.
	 */
	public fpGenericDataView getDataFooterById(String id){
		fpGenericDataView temp = null;
		for (fpGenericDataView view : getDataFooters()) {
			if (view.getId().equals(id)){
				temp = view;
			}
		}
		if (temp == null){
			temp = new fpGenericDataView(null);
			temp.setId(id);
			getDataFooters().add(temp);
		}
		return temp;
	}

	/**
	 * Returns null for an unknown footer id.
	 */
	public fpGenericDataView getDataFooterByIdNoCreate(String id){
		fpGenericDataView temp = null;
		for (fpGenericDataView view : getDataFooters()) {
			if (view.getId().equals(id)){
				temp = view;
			}
		}
		return temp;
	}

	/**
	 * Stops at the first match, unlike the other lookups. On a miss it appends a new source with
	 * only that id set, which is why code that must not create sources uses
	 * getDataSourceByIdNoCreate.
	 */
	public fpGenericDataSource getDataSourceById(String id){
		fpGenericDataSource temp = null;

		for (int i=0; i<getDataSources().size(); i++){
			if (getDataSources().get(i).getId().equals(id)){
				temp = getDataSources().get(i);
				break;
			}
		}

		if (temp == null){
			temp = new fpGenericDataSource(null);
			temp.setId(id);
			getDataSources().add(temp);
		}
		return temp;
	}

	/**
	 * Returns null for an unknown id and never creates a source.
	 */
	public fpGenericDataSource getDataSourceByIdNoCreate(String id){

		for (int i=0; i<getDataSources().size(); i++){
			if (getDataSources().get(i).getId().equals(id)){
				return getDataSources().get(i);
			}
		}

		return null;
	}

	/**
	 * A new toolbar gets its own id as its view id. createDefaultToolBar with a viewId argument
	 * can later point it at another view.
	 */
	public fpGenericDataToolBar getDataToolBarById(String id){
		fpGenericDataToolBar temp = null;
		for (fpGenericDataToolBar toolBar : getDataToolBars()) {
			if (toolBar.getId().equals(id)){
				temp = toolBar;
			}
		}
		if (temp == null){
			temp = new fpGenericDataToolBar(null);
			temp.setId(id);
			temp.setViewId(id);
			getDataToolBars().add(temp);
		}
		return temp;
	}

	public fpGenericDataToolBar getDataToolBarByIdNoCreate(String id){
		fpGenericDataToolBar temp = null;
		for (fpGenericDataToolBar toolBar : getDataToolBars()) {
			if (toolBar.getId().equals(id)){
				temp = toolBar;
			}
		}
		return temp;
	}

	/**
	 * Collects the toolbars of every layer whose view id equals viewId. The result is an empty
	 * array when none match.
	 */
	public fpGenericDataToolBar[] getDataToolBarsForView(String viewId){
		ArrayList<fpGenericDataToolBar> temp = new ArrayList<>();
		for (fpGenericDataToolBar toolBar : getDataToolBars()) {
			if (toolBar.getViewId().equals(viewId)){
				temp.add(toolBar);
			}
		}
		return temp.toArray(new fpGenericDataToolBar[0]);
	}

	/**
	 * Creates the view on a miss, which is how run's actualView assignment works for any id.
	 */
	public fpGenericDataView getDataViewById(String id){
		fpGenericDataView temp = null;
		for (fpGenericDataView view : getDataViews()) {
			if (view.getId().equals(id)){
				temp = view;
			}
		}
		if (temp == null){
			temp = new fpGenericDataView(null);
			temp.setId(id);
			getDataViews().add(temp);
		}
		return temp;
	}

	public fpGenericDataView getDataViewByIdNoCreate(String id){
		fpGenericDataView temp = null;
		for (fpGenericDataView view : getDataViews()) {
			if (view.getId().equals(id)){
				temp = view;
			}
		}
		return temp;
	}

	public String getHelpCaption() {
		return helpCaption;
	}

	public String getHelpMessage() {
		return helpMessage;
	}

	/**
	 * Applies the same next-code rule as createInitialRegValues to any domain. The result is "1"
	 * when the domain has no rows or anything fails, otherwise one more than the largest digit
	 * value. Example: display values "7" and "B12" give "13". The cursor and the domain are
	 * destroyed before returning.
	 */
	public Object getNextValue(String domainName) {

		fpDataDomain fd = fpDataDomainWrapper.InstanciaDomain(domainName);
		double nV=0;
		Object cur = fd.GetAllValues();
		String result = "1";

		if (cur!=null) {
			pCursor lcCursor = (pCursor) cur;
			lcCursor.moveToFirst();
			if (lcCursor.getCursor().getCount() > 0) {
				try {
					nV = getNextCode(lcCursor, fd.getDomain_Lookup().getLookupSourceDisplay());
					result = new DecimalFormat("#", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(nV);
				} catch (Exception ignored) {
				}

			}
			lcCursor.Destroy();
		}
		fd.Destroy();
		return result;
	}
    public fpGatewayToolBar.OnToolBarActionListener toolBarActionListener;

    /**
     * Callback passed to the insert and edit hooks. completed(true) lets the write go ahead, and
     * false ends the operation with the card left open.
     */
    public interface IPrefetchAction {
        void completed(boolean operationResult);
    }
    /**
     * Delete variant of IPrefetchAction. The second flag reaches actionDelete as despuesTablas.
     */
    public interface IPrefetchDeleteAction {
        void completed(boolean operationResult, boolean externalEdit);
    }

    public Object getParent() {
        return this.parent;
    }

    public Object getWindowParent() {
        return this.ownerObject;
    }

    /**
     * Builds the values to save for each field of source _ID that is not unbound. When actualView
     * has an editor bound to the same field (compared with equals), the value comes from that
     * editor's component; otherwise it comes from the field's stored value. The source must exist,
     * since the NoCreate lookup is used.
     */
    public ContentValues getValuesSnapshot(String _ID) {
        ContentValues values = new ContentValues();
        for (fpField field : this.getDataSourceByIdNoCreate(_ID).fieldCollection) {
            if (!field.getIsUnbound()) {
                boolean isVisual = false;
                for (fpEditor editor : this.actualView.EditorCollection) {
                    if (this.match(field, editor.getEditorField())) {
                        try {
                            if (editor.getEditorKind() == pEnum.EditorKindEnum.Edit ||
                                    editor.getEditorKind() == pEnum.EditorKindEnum.Memo ||
                                    editor.getEditorKind() == pEnum.EditorKindEnum.ComboBox ||
                                    editor.getEditorKind() == pEnum.EditorKindEnum.Switch) {
                                // Edit, Memo, ComboBox, Switch and ButtonsGrid values are read as
                                // String and Image values as byte[]. A component returning another
                                // type throws ClassCastException, which the catch logs, and that
                                // field is then left out.
                                values.put(editor.getEditorField().getFieldName(), (String) ((fpGatewayEditBaseControl) editor.getComponentReference()).GetValue());
                            }
                            if (editor.getEditorKind() == pEnum.EditorKindEnum.Image)
                                values.put(editor.getEditorField().getFieldName(), (byte[]) ((fpGatewayEditBaseControl) editor.getComponentReference()).GetValue());
                            if (editor.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid) {
                                values.put(editor.getEditorField().getFieldName(), (String) ((fpGatewayEditBaseControl) editor.getComponentReference()).GetValue());
                            }
                        } catch (Exception e) {
                            pMessage.AddErrorLog("InfoExpresa", e.getMessage(), e.fillInStackTrace());
                            if (psCommon.INSTANCE.isExtendedLog()) {
                                Log.e("getValuesSnapShot()", "Error: " + e.getMessage() + " in Editor " + editor.getEditorName() + " -- " + editor.getEditorLabel());
                            }
                        }
                        // Any matching editor marks the field as visual, even a Label that adds
                        // nothing, so the stored value below is then not used.
                        isVisual = true;
                    }
                }
                // Fields without an editor take their stored value
                if (!isVisual) {
                    // A null stored value becomes an explicit SQL NULL. Stored values of types not
                    // listed here, such as Boolean, are left out.
                    if (field.getValue() == null) {
                        values.putNull(field.getFieldName());
                    } else if (field.getValue() instanceof String)
                        values.put(field.getFieldName(), (String) field.getValue());
                    else if (field.getValue() instanceof byte[])
                        values.put(field.getFieldName(), (byte[]) field.getValue());
                    else if (field.getValue() instanceof Float)
                        values.put(field.getFieldName(), (Float) field.getValue());
                    else if (field.getValue() instanceof Double)
                        values.put(field.getFieldName(), (Double) field.getValue());
                    else if (field.getValue() instanceof Integer)
                        values.put(field.getFieldName(), (Integer) field.getValue());
                    else if (field.getValue() instanceof Long)
                        values.put(field.getFieldName(), (Long) field.getValue());
                }
            }
        }
        return values;
    }

    /**
     * Footer button as fpGatewayEditButtonSimple. transparent hides its caption, and no view id is
     * set.
     */
    public final void createButton(fpEditor editor, Context innerContext, int index, boolean transparent) {
        fpGatewayEditButtonSimple control = new fpGatewayEditButtonSimple();
        control.setEditor(editor);
        control.setContext(innerContext);
        control.setCaption(editor.getEditorLabel());
        control.setHideCaption(transparent);
        control.SetValuesFromEditor();
        control.CreateVisualComponent();
        editor.setComponentReference(control);
    }

    /**
     * Builds the buttons grid and binds it to the editor's data source and cursor when there is
     * one. With auto edit, a long press fires the Edit action of the current view's toolbar, using
     * the pressed item's index as the layer.
     */
    public final void createGridView(fpEditor editor, Context innerContext, int index) {
        fpGatewayEditGridView control = new fpGatewayEditGridView();
        control.setEditor(editor);
        control.setContext(innerContext);
        control.setCaption(editor.getEditorLabel());
        control.SetValuesFromEditor();
        if (editor.getDataSource()!=null) {
            control.setDataSource((fpGenericDataSource) editor.getDataSource());
            control.setDataCursor(((fpGenericDataSource) editor.getDataSource()).getCursor());
        }
        control.setId(index);
        if (editor.getGridAutoEdit()) {
            control.setOnControlSelectListener(new fpGatewayEditGridView.OnControlSelectListener() {
                @Override
                public void onSelect(Object _guid, Object parent, boolean entered, int index) {

                }
                @Override
                public void onLongSelect(Object _guid, Object parent, int index) {
                    fpAction theAction = findEditAction(actualView.getId(),index);
                    if (theAction!=null) {
                        theAction.doAction(theAction);
                    }
                }
            });
        }
        control.CreateVisualComponent();
        editor.setComponentReference(control);

        // In Edit mode, a selection change writes "A" or "I" into the editor's selected field for
        // the row at position, filtered by the editor's key fields, and refreshes the cursor when
        // the write succeeds. Example: key fields CODE and LINE give "CODE=? and LINE=?", with
        // both values read from that row.
        if (editor.getButtonsGridMode() == pEnum.ButtonsGridModeEnum.Edit) {
            control.setOnItemMultiSelectChange(new fpGatewayEditGridView.OnItemMultiSelectChange() {
                @Override
                public void onChange(fpEditor editor, int position, boolean selected) {
                    if (editor!=null) {
                        fpGenericDataSource actualDS = (fpGenericDataSource)editor.getDataSource();
                        if (actualDS != null) {
                            if (pBasics.isNotNullAndEmpty(editor.getTableName())) {
                                if (editor.getKeyFields() != null) {
                                    String filter = "";
                                    int keyIdx = 0;
                                    // The argument array is sized to the key fields, so each key
                                    // contributes exactly one placeholder and one value.
                                    String[] filterArgs = new String[editor.getKeyFields().length];
                                    actualDS.getCursor().moveToPosition(position);
                                    for (String keyField : editor.getKeyFields()) {
                                        if ("".equals(filter))
                                            filter = keyField + "=?";
                                        else
                                            filter = StringConcat.concat(filter, " and ", keyField, "=?");
                                        try {
                                            String value = actualDS.getCursor().getString(keyField);
                                            filterArgs[keyIdx] = value;
                                            keyIdx++;
                                        } catch (Exception e) {
                                            // If a key value cannot be read, the change is dropped
                                            // without a message and the table is left unchanged.
                                            return;
                                        }
                                    }
                                    // Selected rows are stored as "A", unselected as "I"
                                    ContentValues cSet = new ContentValues();
                                    if (selected)
                                        cSet.put(editor.getFieldSelected().getFieldName(), "A");
                                    else
                                        cSet.put(editor.getFieldSelected().getFieldName(), "I");

                                    if (actualDS.modify(editor.getTableName(), cSet, filter, filterArgs))
                                        actualDS.refreshCursor();
                                }
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * True only for an Insert card with no dialog kind set. Editors and footers store this flag
     * when they are declared, not when the view is shown.
     */
    public boolean isInsert() {
        return ((this.getDialogKind()==pEnum.fposDialogKind.None) && (this.getCardKind()== pEnum.CardKind.Insert));
    }

    /**
     * The chart is bound to the editor's source when there is one, and filled at once unless the
     * editor asks to start frozen.
     */
    public final void createChart(fpEditor editor, Context innerContext, int index) {
        fpGatewayEditChart control = new fpGatewayEditChart();
        control.setEditor(editor);
        control.setContext(innerContext);
        control.setCaption(editor.getEditorLabel());
        control.SetValuesFromEditor();
        if (editor.getDataSource()!=null) {
            control.setDataSource((fpGenericDataSource) editor.getDataSource());
            control.setDataCursor(((fpGenericDataSource) editor.getDataSource()).getCursor());
        }
        control.setId(index);
        control.CreateVisualComponent();
        if (!editor.getChartInitiallyFreezed())
            control.DoNow();
        editor.setComponentReference(control);
    }

    /**
     * Binds the combo box to its field's source when there is one. For a registered domain that is
     * not AsIs, it creates an instance, keeps it on the editor and feeds the lookup's list, key
     * and display to the control. The refresh listener repeats that domain step, so each refresh
     * works on a new instance.
     */
    public final void createComboBox(fpEditor editor, Context innerContext, int index) {
        fpGatewayEditComboBox control = new fpGatewayEditComboBox();
        control.setEditor(editor);
        control.setContext(innerContext);
        control.setCaption(editor.getEditorLabel());
        control.SetValuesFromEditor();
        control.setId(index);
        if (editor.getEditorField() != null) {
            if (editor.getEditorField().getDataSource()!=null) {
                control.setDataSource((fpGenericDataSource) editor.getEditorField().getDataSource());
                control.setDataCursor(((fpGenericDataSource) editor.getEditorField().getDataSource()).getCursor());
            }
        }
        fpDataDomain theDomain = fpCommonDomains.GetDataDomainFindById(editor.getEditorDomain());
        if (theDomain != null) {
            if (theDomain.getDomain_Kind() != pEnum.DataDomainKind.AsIs) {
                theDomain = fpDataDomainWrapper.InstanciaDomain(editor.getEditorDomain());
                editor.setEditorDomainObject(theDomain);
                control.setDataSourceList(theDomain.getDomain_Lookup().getLookupSourceList());
                control.setDataSourceListKey(theDomain.getDomain_Lookup().getLookupSourceKey());
                control.setDataSourceListPath(theDomain.getDomain_Lookup().getLookupSourceDisplay());
            }
        }
        control.setOnDataDomainRefreshListener(new fpGatewayEditComboBox.OnDataDomainRefreshListener() {
            @Override
            public void onRefresh(fpGatewayEditComboBox comboBox) {
                fpDataDomain theDomain = fpCommonDomains.GetDataDomainFindById(editor.getEditorDomain());
                if (theDomain != null) {
                    if (theDomain.getDomain_Kind() != pEnum.DataDomainKind.AsIs) {
                        theDomain = fpDataDomainWrapper.InstanciaDomain(editor.getEditorDomain());
                        editor.setEditorDomainObject(theDomain);
                        comboBox.setDataSourceList(theDomain.getDomain_Lookup().getLookupSourceList());
                        comboBox.setDataSourceListKey(theDomain.getDomain_Lookup().getLookupSourceKey());
                        comboBox.setDataSourceListPath(theDomain.getDomain_Lookup().getLookupSourceDisplay());
                    }
                }
            }
        });
        control.CreateVisualComponent();
        editor.setComponentReference(control);
    }

    /**
     * Date editor bound to its field's source and cursor when both exist.
     */
    public final void createDay(fpEditor editor, Context innerContext, int index) {
        fpGatewayEditDay control = new fpGatewayEditDay();
        control.setEditor(editor);
        control.setContext(innerContext);
        control.setCaption(editor.getEditorLabel());
        control.SetValuesFromEditor();
        if (editor.getEditorField()!=null) {
            if (editor.getEditorField().getDataSource()!=null) {
                control.setDataSource((fpGenericDataSource) editor.getEditorField().getDataSource());
                control.setDataCursor(((fpGenericDataSource) editor.getEditorField().getDataSource()).getCursor());
            }
        }
        control.setId(index);
        control.CreateVisualComponent();
        editor.setComponentReference(control);
    }

    /**
     * No data source is bound. The inner view is also stored as the editor's final reference.
     */
    public final void createDateRange(fpEditor editor, Context innerContext, int index) {
        fpGatewayEditDateRange control = new fpGatewayEditDateRange();
        control.setEditor(editor);
        control.setContext(innerContext);
        control.setCaption(editor.getEditorLabel());
        control.SetValuesFromEditor();
        control.setId(index);
        control.CreateVisualComponent();
        editor.setComponentReference(control);
        editor.setComponentFinalReference(control.getComponent());
    }

    /**
     * Null matches only null. Otherwise equals decides, so a child with a parent never matches the
     * top-level null.
     */
    public boolean match(fpEditor editor, fpEditor editorField) {
        if ((editor==null) && (editorField==null)) return true;
        if ((editor==null) && (editorField!=null)) return false;
        if (editor.equals(editorField)) return true;
        return false;
    }

    public void methodDelete(Object _guid, fpEditor _editor, String _ID) {
        // The default methodDeleteChangeable reports success with externalEdit false, so
        // handleDeleteConfirmed runs immediately unless a subclass overrides it.
        methodDeleteChangeable(_guid,_editor,_ID,(operationResult, externalEdit) -> handleDeleteConfirmed(_ID, externalEdit, operationResult));
    }

    /**
     * Override point before a delete. The default confirms at once with externalEdit false. An
     * override must call completed for the delete to happen, and completed(false) cancels it.
     */
    public void methodDeleteChangeable(Object _guid, fpEditor _editor, String _ID, IPrefetchDeleteAction action) {
        if (action!=null)
            action.completed(true, false);
    }

    /**
     * Closes the edit card without saving. It runs beforeClose, frees the view, disposes the
     * footer buttons of _ID, dismisses the card, reports false and destroys it. The data source is
     * not cancelled here.
     */
    public void methodEditCancel(Object _guid, fpEditor _editor, String _ID) {
        beforeClose();
        cleanUpResources();
        if (this.gatewayCard!=null) {
            for (fpEditor editor : getDataFooterById(_ID).EditorCollection) {
                switch (editor.getEditorKind()) {
                    case Button:
                        ((fpGatewayEditButtonSimple)editor.getComponentReference()).Dispose();
                        break;
                    default:
                        break;
                }
            }
            this.gatewayCard.Dismiss();
        }
        if (this.onWindowCloseListener!=null)
            this.onWindowCloseListener.listener(false);
        if (this.gatewayCard!=null) {
            this.gatewayCard.Destroy();
            this.gatewayCard = null;
        }
    }

    /**
     * Default edit hook: completes with true at once, so handleEditComplete writes right away.
     */
    public void methodEditChangeable(Object _guid, fpEditor _editor, String _ID, ContentValues values, IPrefetchAction action) {
        if (action!=null)
            action.completed(true);
    }

    /**
     * Entry point from the edit card's BTOK click. Subclasses can override it to add steps around
     * methodEditOkInner.
     */
    public void methodEditOk(Object _guid, fpEditor _editor, String _ID) {
        methodEditOkInner(_guid,_editor,_ID);
    }

    /**
     * Takes the snapshot from operationID, checks required fields, builds the key filter from the
     * current row and hands off to methodEditChangeable. _ID is the view id, and the
     * required-field check also looks it up as a data source id, so the two have to coincide.
     */
    public void methodEditOkInner(Object _guid, fpEditor _editor, String _ID) {
        final fpEditor editor = _editor;
        ContentValues values = getValuesSnapshot(this.operationID);

        if (!areAllValuesFilled(_ID,values)) {
            // The error box is posted to the main looper, and the method returns without writing
            // and with the card still open.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    fpGenericCommon mensaje = fpGenericCommon.INSTANCE;
                    new MessageBox(mensaje.getMasterLanguageString("Error guardando cambios."),
                            mensaje.getMasterLanguageString("Debe_rellenar_todos_los_campos_antes_de_poder_continuar_"),
                            context, MessageBox.MessageBoxKind.Error).RunNoModal();
                }
            });
            return;
        }
        // Builds "K1=? and K2=?" from keyFields, with values read from the current row of
        // operationID. Example: keyFields {ID} and a current row with ID 42 give "ID=?" and
        // {"42"}. An empty keyFields leaves the filter empty with no arguments.
        String filter = "";
        String[] filterArgs = new String[keyFields.size()];
        int indexKey = 0;
        for (String keyField : keyFields) {
            if ("".equals(filter))
                filter = keyField +"=?";
            else
                filter = StringConcat.concat(filter, " and ", keyField, "=?");
            try {
                int position = this.getDataSourceById(this.operationID).getCursor().getCursor().getColumnIndex(keyField);
                filterArgs[indexKey] = this.getDataSourceById(this.operationID).getCursor().getCursor().getString(position);
                indexKey++;
            } catch(Exception e) {
                final Context theContext = this.context;
                fpGenericCommon mensaje = fpGenericCommon.INSTANCE;
                new MessageBox(mensaje.getMasterLanguageString("Error guardando cambios."),
                        mensaje.getMasterLanguageString("Error guardando cambios."),
                        theContext, MessageBox.MessageBoxKind.Error).RunNoModal();
                return;
            }
        }

        // The filter is copied into an effectively final local so the lambda can capture it.
        String finalFilter = filter;
        // Subclasses may override methodEditChangeable to validate or prefetch; the default
        // reports success at once, which leads straight to handleEditComplete.
        methodEditChangeable(_guid,editor,_ID,values,(operationResult) -> handleEditComplete(values,finalFilter,filterArgs,_ID,operationResult));
    }

    // =====================================================================
    //  LIFECYCLE / WINDOW METHODS
    // =====================================================================

    public void methodInsertChangeable(Object sender, fpEditor editor, String viewid, ContentValues values, fpGenericData.IPrefetchAction proc_end) {
        // Default insert hook: completes with true at once, so the insert goes ahead immediately.
        if (proc_end != null) proc_end.completed(true);
    }

    /**
     * Entry point from the insert card's BTOK click. Subclasses can override it to add steps
     * around methodInsertOkInner.
     */
    public void methodInsertOk(Object sender, fpEditor editor, String viewid) {
        methodInsertOkInner(sender, editor, viewid);
    }

    /**
     * Fills blank next-code editors first, so the generated codes are part of the snapshot and
     * count toward the required-field check.
     */
    public void methodInsertOkInner(Object sender, fpEditor editor, String id) {

        repairInitialRegValues(id);

        ContentValues values = getValuesSnapshot(operationID);

        if(!areAllValuesFilled(id, values)) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    MessageBox oMessage = new MessageBox(fpGenericCommon.INSTANCE.getMasterLanguageString("Error guardando cambios."), fpGenericCommon.INSTANCE.getMasterLanguageString("Debe_rellenar_todos_los_campos_antes_de_poder_continuar_"), context, MessageBox.MessageBoxKind.Error);
                    oMessage.RunNoModal();
                }
            });
            return;
        }

        // The hook receives the snapshot taken above. It must call completed exactly once for the
        // insert to run. The base implementation completes immediately with true, and subclasses
        // may defer it, for example after asking the user. As with editing, the row is written
        // only when the hook reports success.
        methodInsertChangeable(sender, editor, id, values, (proceed) -> handleInsertComplete(values, id, proceed));
    }

    /**
     * Closes the insert card without saving, in the same order as methodEditCancel: beforeClose,
     * cleanup, footer buttons, dismiss, listener with false, destroy.
     */
    public void methodInsertCancel(Object sender, fpEditor editor, String viewid) {
        // Ejecutar el pre...
        beforeClose();
        cleanUpResources();

        if (gatewayCard != null) {

            for (fpEditor actualEditor : getDataFooterById(viewid).EditorCollection) {
                switch(actualEditor.getEditorKind()) {
                    case Button: {
                        fpGatewayEditButtonSimple controlButton = (fpGatewayEditButtonSimple)actualEditor.getComponentReference();
                        controlButton.Dispose();
                        break;
                    }
                }
            }

            gatewayCard.Dismiss();
        }

        if (onWindowCloseListener!=null) onWindowCloseListener.listener(false);

        if(gatewayCard!=null) {
            gatewayCard.Destroy();
            gatewayCard=null;
        }
    }

    /**
     * Same exit as methodUnboundOk when closing, except that it always dismisses
     * gatewayCardUnbound without a null check and never touches gatewayCard.
     */
    public void methodUnboundOkNotOverride(Object sender, fpEditor editor) {
        if (onUnboundExitListener!=null) {
            Boolean shouldExit = onUnboundExitListener.listener(editor);
            // A false answer keeps the card open and reports nothing to onWindowCloseListener.
            if (shouldExit) {
                beforeClose();
                close();

                gatewayCardUnbound.dismiss();

                if (onWindowCloseListener!=null) onWindowCloseListener.listener(true);
            }
        } else {
            beforeClose();
            close();

            gatewayCardUnbound.dismiss();

            if (onWindowCloseListener!=null) onWindowCloseListener.listener(true);
        }
    }

    /**
     * Closes an unbound card with success. When onUnboundExitListener is set, it decides whether
     * to close. Without it, the card closes and any open edit card is also dismissed and
     * destroyed. close releases the view and, unless they were supplied from outside, the data
     * sources before the dismiss.
     */
    public void methodUnboundOk(Object sender, fpEditor editor) {
        if (onUnboundExitListener!=null) {
            Boolean shouldExit = onUnboundExitListener.listener(editor);
            if (shouldExit) {
                beforeClose();
                close();

                gatewayCardUnbound.dismiss();

                if (onWindowCloseListener!=null) onWindowCloseListener.listener(true);
            }
        } else {
            beforeClose();
            close();

            if(gatewayCardUnbound!=null)
                gatewayCardUnbound.dismiss();

            if(gatewayCard!=null) {
                gatewayCard.Dismiss();
                gatewayCard.Destroy();
                gatewayCard=null;
            }

            if (onWindowCloseListener!=null) onWindowCloseListener.listener(true);
        }
    }

    /**
     * Same exit logic as the OK path, but reports false. The card's dismiss callback and the
     * neutral button also come here, so any way of leaving other than OK counts as cancel.
     */
    public void methodUnboundCancel(Object sender, fpEditor editor) {
        if (onUnboundExitListener!=null) {
            Boolean shouldExit = onUnboundExitListener.listener(editor);
            if (shouldExit) {
                beforeClose();
                close();

                gatewayCardUnbound.dismiss();

                if (onWindowCloseListener!=null) onWindowCloseListener.listener(false);
            }
        } else {
            beforeClose();
            close();

            gatewayCardUnbound.dismiss();

            if (onWindowCloseListener!=null) onWindowCloseListener.listener(false);
        }
    }

    // =====================================================================
    //  INTERFAZ METHODS (visual components for editors)
    // =====================================================================

    public final void createGridComponent(fpEditor editor, Context context, int id) {
        // Builds the data grid and binds it to the editor's source. Both edit listeners write cell
        // edits back to the editor's auto-edit table, filtered by its auto-edit key columns read
        // from the current row of that source. They differ only in refreshing the cursor at once
        // or delayed.
        fpGatewayEditGrid controlGrid = new fpGatewayEditGrid();
        controlGrid.setEditor(editor);
        controlGrid.setContext(context);
        controlGrid.setCaption(editor.getEditorLabel());
        controlGrid.SetValuesFromEditor();

        if (editor.getDataSource()!=null) {
            controlGrid.setDataSource((fpGenericDataSource)editor.getDataSource());
            controlGrid.setDataCursor(((fpGenericDataSource)editor.getDataSource()).getCursor());
        }

        controlGrid.setId(id);

        controlGrid.setOnValueEditedListener(new fpGatewayEditGrid.OnValueEditedListener() {

            @Override
            public boolean onValueEdited(Object sender, fpEditor editor, ContentValues values) {
                // Example: keys ID and LINE give "ID=? and LINE=?". A failure reading any key
                // shows an error and returns false without writing.
                String wherePart="";
                String[] whereValues = new String[editor.getAutoEditClaves().length];

                int index = 0;

                for(String clave : editor.getAutoEditClaves()) {
                    if ("".equals(wherePart))
                        wherePart = wherePart + clave + "=?";
                    else
                        wherePart = wherePart + " and " + clave + "=?";
                    try {
                        whereValues[index] = getDataSourceById(((fpGenericDataSource) editor.getDataSource()).getId()).getCursor().getCursor().getString(getDataSourceById(((fpGenericDataSource) editor.getDataSource()).getId()).getCursor().getCursor().getColumnIndex(clave));
                        index++;
                    } catch(Exception e) {
                        MessageBox oMessage = new MessageBox(fpGenericCommon.INSTANCE.getMasterLanguageString("Error guardando cambios."), fpGenericCommon.INSTANCE.getMasterLanguageString("Error guardando cambios."), context, MessageBox.MessageBoxKind.Error);
                        oMessage.RunNoModal();
                        return false;
                    }
                }

                // The source is looked up again by the id of the editor's source, and its cursor
                // is refreshed only when modify reports success.
                if (getDataSourceById(((fpGenericDataSource) editor.getDataSource()).getId()).modify(editor.getAutoEditTable(), values, wherePart, whereValues))
                    getDataSourceById(((fpGenericDataSource)editor.getDataSource()).getId()).refreshCursor();

                return true;
            }

            @Override
            public boolean onValueEditedNoRefresh(Object sender, fpEditor editor, ContentValues values) {
                String wherePart="";
                String[] whereValues = new String[editor.getAutoEditClaves().length];

                int index = 0;

                for(String clave : editor.getAutoEditClaves()) {
                    if ("".equals(wherePart))
                        wherePart = wherePart + clave + "=?";
                    else
                        wherePart = wherePart + " and " + clave + "=?";
                    try {
                        whereValues[index] = getDataSourceById(((fpGenericDataSource) editor.getDataSource()).getId()).getCursor().getCursor().getString(getDataSourceById(((fpGenericDataSource) editor.getDataSource()).getId()).getCursor().getCursor().getColumnIndex(clave));
                        index++;
                    } catch(Exception e) {
                        MessageBox oMessage = new MessageBox(fpGenericCommon.INSTANCE.getMasterLanguageString("Error guardando cambios."), fpGenericCommon.INSTANCE.getMasterLanguageString("Error guardando cambios."), context, MessageBox.MessageBoxKind.Error);
                        oMessage.RunNoModal();
                        return false;
                    }
                }

                if (getDataSourceById(((fpGenericDataSource) editor.getDataSource()).getId()).modify(editor.getAutoEditTable(), values, wherePart, whereValues))
                    getDataSourceById(((fpGenericDataSource)editor.getDataSource()).getId()).refreshCursorDelayed();

                return true;
            }

        });

        // With auto edit, a long press fires the Edit action of the current view's toolbar, using
        // the reported status as the layer.
        if (editor.getGridAutoEdit()) {
            controlGrid.setOnControlSelectListener(new fpGatewayEditGrid.OnControlSelectListener() {
                @Override
                public void onSelect(Object sender, Object items, boolean shiftKeyPressed, int status) {
                }

                @Override
                public void onLongSelect(Object sender, Object items, int status) {

                    fpAction item = findEditAction(actualView.getId(), status);
                    if (item != null)
                        item.doAction(item);
                }
            });
        }

        controlGrid.CreateVisualComponent();
        editor.setComponentReference(controlGrid);
    }

    public final void createEmptyComponent(fpEditor editor, Context context, int id) {

    }

    /**
     * Text control bound to the source and cursor of the editor's field, when the field has one,
     * before its view is created.
     */
    public final void createTextComponent(fpEditor editor, Context context, int id) {
        fpGatewayEditText controlText = new fpGatewayEditText();
        controlText.setEditor(editor);
        controlText.setContext(context);
        controlText.setCaption(editor.getEditorLabel());
        controlText.SetValuesFromEditor();

        if (editor.getEditorField()!=null) {
            if (editor.getEditorField().getDataSource()!=null) {
                controlText.setDataSource((fpGenericDataSource)editor.getEditorField().getDataSource());
                controlText.setDataCursor(((fpGenericDataSource)editor.getEditorField().getDataSource()).getCursor());
            }
        }

        controlText.setId(id);
        controlText.CreateVisualComponent();
        editor.setComponentReference(controlText);

    }

    /**
     * Binds to the editor's field source or, when there is no field, to the source of its color
     * field.
     */
    public final void createImageComponent(fpEditor editor, Context context, int id) {
        fpGatewayEditImage controlImage = new fpGatewayEditImage();
        controlImage.setEditor(editor);
        controlImage.setContext(context);
        controlImage.setCaption(editor.getEditorLabel());
        controlImage.SetValuesFromEditor();

        if (editor.getEditorField()!=null) {
            if (editor.getEditorField().getDataSource()!=null) {
                controlImage.setDataSource((fpGenericDataSource)editor.getEditorField().getDataSource());
                controlImage.setDataCursor(((fpGenericDataSource)editor.getEditorField().getDataSource()).getCursor());
            }
        }
        else if (editor.getFieldColor()!=null) {
            if (editor.getFieldColor().getDataSource()!=null) {
                controlImage.setDataSource((fpGenericDataSource)editor.getFieldColor().getDataSource());
                controlImage.setDataCursor(((fpGenericDataSource)editor.getFieldColor().getDataSource()).getCursor());
            }
        }

        controlImage.setId(id);
        controlImage.CreateVisualComponent();
        editor.setComponentReference(controlImage);
    }

    /**
     * Label bound to its field's source when present.
     */
    public final void createLabelComponent(fpEditor editor, Context context, int id) {
        fpGatewayEditLabel controlLabel = new fpGatewayEditLabel();
        controlLabel.setEditor(editor);
        controlLabel.setContext(context);
        controlLabel.setCaption(editor.getEditorLabel());
        controlLabel.SetValuesFromEditor();

        if (editor.getEditorField()!=null) {
            if (editor.getEditorField().getDataSource()!=null) {
                controlLabel.setDataSource((fpGenericDataSource)editor.getEditorField().getDataSource());
                controlLabel.setDataCursor(((fpGenericDataSource)editor.getEditorField().getDataSource()).getCursor());
            }
        }

        controlLabel.setId(id);
        controlLabel.CreateVisualComponent();
        editor.setComponentReference(controlLabel);
    }

    // =====================================================================
    //  GENERAL
    // =====================================================================

    public void redrawToolbar(String idToolbar) {
        // Redraws every built toolbar of the view by hiding and showing it. null means the view
        // last passed to run.
        if (idToolbar==null) idToolbar=currentId;
        for (fpGenericDataToolBar actualTool:this.getDataToolBars()) {
            if (actualTool.getViewId().equals(idToolbar)) {
                if (actualTool.getComponent()!=null) {
                    actualTool.getComponent().Hide();
                    actualTool.getComponent().Show();
                }
            }
        }
    }

    /**
     * Restores the layout counters so the next layout's ids start at 60000 again. Each display
     * method calls this before displayEditors.
     */
    public void resetEditors() {
        idLastLine = -1;
        idLastRow = -1;
        idActual = 59999;
    }

    /**
     * Rellena con el siguiente código del dominio los editores vacíos cuyos campos
     * tienen un dominio de numeración ("next"); si el dominio no tiene valores, usa "1".
     */
    public void repairInitialRegValues(String domainId) {
        // Only editors whose current value is a String that is blank after trimming are filled; a
        // null or non-String value is left alone. Unlike createInitialRegValues, this does not
        // consult the external next-value listener. Example: domain display values "4" and "10"
        // turn an empty code editor into "11".
        for (fpField campoItem : getDataSourceById(domainId).fieldCollection) {
            if (pBasics.isNotNullAndEmpty(campoItem.getFieldDomainNext())) {
                for(fpEditor editorItem : actualView.EditorCollection) {
                    if (editorItem.getEditorField() != null) {
                        if (pBasics.isEquals(campoItem.getFieldName(),editorItem.getEditorField().getFieldName())) {
                            Object valor = editorItem.GetCurrentValue();
                            if (valor instanceof String) {
                                valor = (String)valor;
                                if (!pBasics.isNotNullAndEmptyTRIM((String)valor)) {
                                    fpDataDomain domain = fpDataDomainWrapper.InstanciaDomain(campoItem.getFieldDomainNext());
                                    Object allValues = domain.GetAllValues();
                                    valor = "1";

                                    if(allValues != null) {
                                        ((pCursor)allValues).moveToFirst();
                                        if (((pCursor)allValues).getCursor().getCount()>0) {
                                            // getNextCode reads the domain lookup's display
                                            // column. The "#" format drops the fraction.
                                            valor=new DecimalFormat("#", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(getNextCode(((pCursor)allValues),domain.getDomain_Lookup().getLookupSourceDisplay()));
                                        }
                                        ((pCursor)allValues).Destroy();
                                    }

                                    domain.Destroy();

                                    campoItem.setValue(valor);
                                    if ((valor instanceof byte[])) {
                                        editorItem.SetCurrentValue(valor);
                                    }
                                    else
                                        editorItem.SetCurrentValue(String.valueOf(valor));

                                }

                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Shows viewId in the container chosen first by dialog kind and then by card kind, and returns
     * true in every case. The card and page branches activate every data source and call
     * dataInitialized before building the components and viewInitialized after them. Dialogs skip
     * both the activation and dataInitialized.
     */
    public boolean run(String viewId)
    {
            // Recorded first, so redrawToolbar(null) refers to this view even when a dialog is
            // shown.
            currentId = viewId;

            switch (getDialogKind())
            {
                case WhatsNew:
                    runDialogWhatsNew(viewId);

                    viewInitialized();
                    invalidatePage();
                    return true;
                case Help:
                    runDialog(viewId);

                    viewInitialized();
                    invalidatePage();
                    return true;
                case Question:
                    runQuestion(viewId);

                    viewInitialized();
                    invalidatePage();

                    return true;
                case None:
                    break;
                // Other dialog kinds show nothing.
                default:
                    return true;
            }

            switch (getCardKind()) {
                case Edit:
                    gatewayCard = new fpGatewayCard(getContext(), getCardWidth(), getCardHeight(), pEnum.CardKind.Edit);
                    gatewayCard.Scrolling = getCardScrolling();
                    gatewayCard.setPreCaption(getCardPreCaption());
                    gatewayCard.setCaption(getCardCaption());
                    gatewayCard.setKind(pEnum.CardKind.Edit);

                    gatewayCard.CreateComponent();
                    gatewayCard.CreateView();

                    // Buttons are added in the order delete, cancel, OK. The footer column count
                    // below counts every editor in this footer, including any a subclass added, so
                    // it is three for these buttons alone with both flags on.
                    if (canDeleteRecord == true) {
                        addFooter(viewId, pEnum.EditorKindEnum.Button, "BTDELETE", null, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), fpGenericCommon.INSTANCE.getLanguageString("Eliminar"), null, null);
                        getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTDELETE").setWebClass("EDIT_DELETE");
                    }
                    addFooter(viewId, pEnum.EditorKindEnum.Button, "BTCANCEL", null, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), fpGenericCommon.INSTANCE.getLanguageString("Cancelar"), null, null);
                    getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTCANCEL").setWebClass("EDIT_CANCEL");
                    if (canEditRecord == true) {
                        addFooter(viewId, pEnum.EditorKindEnum.Button, "BTOK", null, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), fpGenericCommon.INSTANCE.getLanguageString("Aceptar"), null, null);
                        getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTOK").setWebClass("EDIT_OK");
                    }

                    // getDataFooterById is used here, so the count works even if no button was
                    // added.
                    gatewayCard.SetFooterDimensions(getDataFooterById(viewId).EditorCollection.size(), 1);

                    if (canEditRecord == true)
                        getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTOK").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
                            @Override
                            public void onClick(Object control, fpEditor parent) {
                                methodEditOk(control, parent, viewId);
                            }
                        });

                    getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTCANCEL").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
                        @Override
                        public void onClick(Object control, fpEditor parent) {
                            methodEditCancel(control, parent,  viewId);
                        }
                    });

                    if (canDeleteRecord == true)
                        getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTDELETE").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
                            @Override
                            public void onClick(Object control, fpEditor parent) {
                                methodDelete(control, parent, viewId);
                            }
                        });

                        // actualView is set before the sources are activated and the layout is
                        // built, because displayEditors and the value helpers read it.
                        actualView = getDataViewById(viewId);
                        for (fpGenericDataSource dataSource : getDataSources())
                            activateDataConnection(dataSource.getId());

                        dataInitialized();

                        displayLayoutCard(viewId, gatewayCard.getDialogContext(), gatewayCard);

                        // The source with the same id as the view enters edit mode after the
                        // card's layout is built and before it is shown.
                        getDataSourceById(viewId).actionEdit();

                        viewInitialized();
                        invalidatePage();
                        pLogger.AddSimpleEntry(pLogger.EntryKind.Dummy, "Open Edit: " + getCardCaption(), "");

                        gatewayCard.Show();
                        break;
                    case Insert:

                        // An insert card always gets just cancel and OK; canDeleteRecord and
                        // canEditRecord are not read.
                        gatewayCard = new fpGatewayCard(getContext(), getCardWidth(), getCardHeight(), pEnum.CardKind.Insert);
                        gatewayCard.Scrolling = getCardScrolling();
                        gatewayCard.setPreCaption(getCardPreCaption());
                        gatewayCard.setCaption(getCardCaption());
                        gatewayCard.setKind(pEnum.CardKind.Insert);

                        gatewayCard.CreateComponent();
                        gatewayCard.CreateView();

                    addFooter(viewId, pEnum.EditorKindEnum.Button, "BTCANCEL", null, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), fpGenericCommon.INSTANCE.getLanguageString("Cancelar"), null, null);
                    getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTCANCEL").setWebClass("INSERT_CANCEL");
                    addFooter(viewId, pEnum.EditorKindEnum.Button, "BTOK", null, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), fpGenericCommon.INSTANCE.getLanguageString("Aceptar"), null, null);
                    getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTOK").setWebClass("INSERT_OK");

                    gatewayCard.SetFooterDimensions(getDataFooterById(viewId).EditorCollection.size(), 1);

                    getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTOK").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
                        @Override
                        public void onClick(Object control, fpEditor parent) {
                            methodInsertOk(control, parent, viewId);
                        }
                    });

                    getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTCANCEL").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
                        @Override
                        public void onClick(Object control, fpEditor parent) {
                            methodInsertCancel(control, parent, viewId);
                        }
                    });

                    actualView = getDataViewById(viewId);
                    for (fpGenericDataSource dataSource : getDataSources())
                        activateDataConnection(dataSource.getId());

                    dataInitialized();

                    displayLayoutCard(viewId, gatewayCard.getDialogContext(), gatewayCard);

                    // The insert action runs first, then the defaults fill the built editors, then
                    // focus moves to the first non-key text editor, all before the card is shown.
                    getDataSourceById(viewId).actionInsert();
                    createInitialRegValues(viewId);
                    setInitialFocusedFieldForInserting();

                    viewInitialized();

                    invalidatePage();

                    pLogger.AddSimpleEntry(pLogger.EntryKind.Dummy, "Open New: " + getCardCaption(), "");

                    gatewayCard.Show();

                    break;
                // Page kind. A rerun remembers the current page number and frees the old view. A
                // new page is then built in viewRoot, and the page number is restored after
                // display.
                case None:
                    int newCurrentPage = 0;

                    if (actualView != null) {
                        // The page number is read before cleanUpResources, which discards
                        // gatewayPage.
                        if (gatewayPage != null)
                            newCurrentPage = gatewayPage.getCurrentPage();
                        cleanUpResources();
                    }

                    gatewayPage = new fpGatewayPage(viewRoot, getContext());
                    gatewayPage.layoutActionsPDA = layoutActionsPDA;
                    gatewayPage.setCaption(getCardCaption());
                    gatewayPage.setKind(pEnum.CardKind.None);

                    gatewayPage.CreateComponent();

                    // Layers are added in the order addLayer registered them.
                    for (fpGenericDataSource.MultiLayout layout : manualLayout) {
                        gatewayPage.AddLayer(layout.hasToolbar, layout.layout_params, layout.isScrollable, layout.bodyVerticalSpacing);
                    }

                    gatewayPage.SetMode(pageLayout);
                    // Page changes call layerActivated with the new page number.
                    gatewayPage.setFocusedPageChangeCallback(new fpGatewayPage.IFocusedPageChangeCallback() {
                        @Override
                        public void NewPage(int pagina) {
                            layerActivated(pagina);
                        }
                    });

                    gatewayPage.CreateView();

                    actualView = getDataViewById(viewId);
                    for (fpGenericDataSource dataSource : getDataSources())
                        activateDataConnection(dataSource.getId());
                    if (gsGenericDataKind == pEnum.gsGenericDataKindEnum.OneRecord) {
                        // The cursor moves only when a "main" source already exists; this check
                        // creates none.
                        if (getDataSourceByIdNoCreate("main") != null)
                            getDataSourceById("main").getCursor().moveToFirst();
                    }
                    dataInitialized();
                    // The delayed Runnable captures the page number in a final copy. It reads
                    // gatewayPage and viewRoot when it runs one second later.
                    if (mAsyncDisplay) {
                        final int pageToRestore = newCurrentPage;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                displayLayoutPage(viewId, getContext(), gatewayPage);
                                gatewayPage.setCurrentPage(pageToRestore);
                                viewInitialized();
                                invalidatePage();
                                viewRoot.invalidate();
                                pLogger.AddSimpleEntry(pLogger.EntryKind.Dummy, "Open: " + getCardCaption(), "");
                            }
                        }, 1000);
                    } else {
                        displayLayoutPage(viewId, getContext(), gatewayPage);
                        gatewayPage.setCurrentPage(newCurrentPage);
                        viewInitialized();
                        invalidatePage();
                        viewRoot.invalidate();
                        pLogger.AddSimpleEntry(pLogger.EntryKind.Dummy, "Open: " + getCardCaption(), "");
                    }

                    return true;
                // Hide builds the unbound card like Unbound but never calls show, never sets
                // isMiniHeader and has no neutral button. The first run creates the card and its
                // footer; later runs only rebuild the body.
                case Hide:
                    if (gatewayCardUnbound == null) {
                        gatewayCardUnbound = new fpGatewayCardUnbound(getContext(), getCardWidth(), getCardHeight(), pEnum.CardKind.Unbound);
                        gatewayCardUnbound.isKiosk = isKiosk;
                        gatewayCardUnbound.doNotResize = DONOTRESIZE;
                        gatewayCardUnbound.setCaption(getCardCaption());
                        gatewayCardUnbound.setKind(pEnum.CardKind.Unbound);
                        gatewayCardUnbound.setOnShownCallback(new fpGatewayCardUnbound.iShownCallback() {
                            @Override
                            public void onShown() {
                                dialogShown();
                            }
                        });

                        gatewayCardUnbound.createComponent();

                        for (fpGenericDataSource.MultiLayout layout : manualLayout) {
                            gatewayCardUnbound.addLayer(layout.hasToolbar, layout.layout_params, layout.isScrollable);
                        }

                        gatewayCardUnbound.setMode(pageLayout);

                        if (fullScreen)
                            gatewayCardUnbound.createView();
                        else
                            gatewayCardUnbound.createView(getCardWidth(), getCardHeight());

                        if (UNBOUND_CAN_CANCEL == true) {
                            String tmpCaption = fpGenericCommon.INSTANCE.getLanguageString("Cancelar");
                            if (UNBOUND_CANCEL_BUTTON_CAPTION != null)
                                tmpCaption = UNBOUND_CANCEL_BUTTON_CAPTION;

                            // isKiosk is unboxed here; the field chain makes it start as false.
                            if (isKiosk == false) {
                                addFooter(viewId, pEnum.EditorKindEnum.Button, "BTCANCEL", null, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), tmpCaption, null, null);
                                getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTCANCEL").setWebClass("UNBOUND_CANCEL");
                            } else {
                                addFooter(viewId, pEnum.EditorKindEnum.Button, "BTCANCEL", null, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, tmpCaption, null, null);
                                getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTCANCEL").setWebClass("KIOSK_CANCEL");
                            }
                        }
                        // Without a cancel button, the OK button uses the "Cerrar" key instead of
                        // "Aceptar", unless a caption override is set.
                        String tmpCaption = fpGenericCommon.INSTANCE.getLanguageString(UNBOUND_CAN_CANCEL == true ? "Aceptar" : "Cerrar");
                        if (UNBOUND_OK_BUTTON_CAPTION != null)
                            tmpCaption = UNBOUND_OK_BUTTON_CAPTION;
                        if (isKiosk == false) {
                            addFooter(viewId, pEnum.EditorKindEnum.Button, "BTOK", null, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), tmpCaption, null, null);
                            getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTOK").setWebClass("UNBOUND_OK");
                        } else {
                            addFooter(viewId, pEnum.EditorKindEnum.Button, "BTOK", null, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, tmpCaption, null, null);
                            getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTOK").setWebClass("KIOSK_OK");
                        }
                        gatewayCardUnbound.setFooterDimensions(getDataFooterById(viewId).EditorCollection.size(), 1);

                        getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTOK").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
                            @Override
                            public void onClick(Object control, fpEditor parent) {
                                methodUnboundOk(control, parent);
                            }
                        });

                        if (UNBOUND_CAN_CANCEL == true) {
                            getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTCANCEL").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
                                @Override
                                public void onClick(Object control, fpEditor parent) {
                                    methodUnboundCancel(control, parent);
                                }
                            });
                        }

                        // Dismissing the card by other means runs the cancel path with the
                        // BTCANCEL editor, which is null when UNBOUND_CAN_CANCEL is false.
                        gatewayCardUnbound.setOnCallbackDismiss(new inoutCardUnbound.iCallbackDismiss() {
                            @Override
                            public void onDismiss() {
                                methodUnboundCancel(null, getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTCANCEL"));
                            }
                        });

                        actualView = getDataViewById(viewId);
                        for (fpGenericDataSource dataSource : getDataSources())
                            activateDataConnection(dataSource.getId());

                        dataInitialized();

                        displayLayoutCardUnbound(viewId, gatewayCardUnbound.getDialogContext(), gatewayCardUnbound, false);

                        viewInitialized();
                        invalidatePage();

                        pLogger.AddSimpleEntry(pLogger.EntryKind.Dummy, "Open: " + getCardCaption(), "");
                    } else {
                        // Rebuild branch: frees the old view's components, hides the keyboard and
                        // redraws the body with hideFooter true. No new footer buttons or
                        // listeners are added.
                        if (actualView != null) cleanUpResources();

                        actualView = getDataViewById(viewId);
                        for (fpGenericDataSource dataSource : getDataSources())
                            activateDataConnection(dataSource.getId());

                        pBasics.HideKeyboard(gatewayCardUnbound.getDialog());

                        dataInitialized();

                        displayLayoutCardUnbound(viewId, gatewayCardUnbound.getDialogContext(), gatewayCardUnbound, true);

                        viewInitialized();
                        invalidatePage();
                    }
                    return true;
                // Unbound kind: same build as Hide, plus isMiniHeader, an optional neutral button,
                // and show once the body is built.
                case Unbound:
                    if (gatewayCardUnbound == null) {
                        gatewayCardUnbound = new fpGatewayCardUnbound(getContext(), getCardWidth(), getCardHeight(), pEnum.CardKind.Unbound);
                        gatewayCardUnbound.isKiosk = isKiosk;
                        gatewayCardUnbound.isMiniHeader = isMiniHeader;
                        gatewayCardUnbound.doNotResize = DONOTRESIZE;
                        gatewayCardUnbound.setCaption(getCardCaption());
                        gatewayCardUnbound.setKind(pEnum.CardKind.Unbound);
                        gatewayCardUnbound.setOnShownCallback(new fpGatewayCardUnbound.iShownCallback() {
                            @Override
                            public void onShown() {
                                dialogShown();
                            }
                        });

                        gatewayCardUnbound.createComponent();

                        for (fpGenericDataSource.MultiLayout layout : manualLayout) {
                            gatewayCardUnbound.addLayer(layout.hasToolbar, layout.layout_params, layout.isScrollable);
                        }

                        gatewayCardUnbound.setMode(pageLayout);

                        if (fullScreen)
                            gatewayCardUnbound.createView();
                        else
                            gatewayCardUnbound.createView(getCardWidth(), getCardHeight());

                        if (UNBOUND_CAN_CANCEL == true) {
                            String tmpCaption = fpGenericCommon.INSTANCE.getLanguageString("Cancelar");
                            if (UNBOUND_CANCEL_BUTTON_CAPTION != null)
                                tmpCaption = UNBOUND_CANCEL_BUTTON_CAPTION;

                            if (isKiosk == false) {
                                addFooter(viewId, pEnum.EditorKindEnum.Button, "BTCANCEL", null, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), tmpCaption, null, null);
                                getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTCANCEL").setWebClass("UNBOUND_CANCEL");
                            } else {
                                addFooter(viewId, pEnum.EditorKindEnum.Button, "BTCANCEL", null, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, tmpCaption, null, null);
                                getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTCANCEL").setWebClass("KIOSK_CANCEL");
                            }
                        }
                        // The neutral button also defaults to the "Cancelar" key and runs the
                        // cancel path. It is added between cancel and OK.
                        if (UNBOUND_CAN_NEUTRAL == true) {
                            String tmpCaption = fpGenericCommon.INSTANCE.getLanguageString("Cancelar");
                            if (UNBOUND_NEUTRAL_BUTTON_CAPTION != null)
                                tmpCaption = UNBOUND_NEUTRAL_BUTTON_CAPTION;

                            if (isKiosk == false) {
                                addFooter(viewId, pEnum.EditorKindEnum.Button, "BTNEUTRAL", null, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), tmpCaption, null, null);
                                getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTNEUTRAL").setWebClass("UNBOUND_CANCEL");
                            } else {
                                addFooter(viewId, pEnum.EditorKindEnum.Button, "BTNEUTRAL", null, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, tmpCaption, null, null);
                                getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTNEUTRAL").setWebClass("KIOSK_NEUTRAL");
                            }
                        }

                        String tmpCaption = fpGenericCommon.INSTANCE.getLanguageString(UNBOUND_CAN_CANCEL == true ? "Aceptar" : "Cerrar");
                        if (UNBOUND_OK_BUTTON_CAPTION != null)
                            tmpCaption = UNBOUND_OK_BUTTON_CAPTION;
                        if (isKiosk == false) {
                            addFooter(viewId, pEnum.EditorKindEnum.Button, "BTOK", null, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), tmpCaption, null, null);
                            getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTOK").setWebClass("UNBOUND_OK");
                        } else {
                            addFooter(viewId, pEnum.EditorKindEnum.Button, "BTOK", null, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, tmpCaption, null, null);
                            getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTOK").setWebClass("KIOSK_OK");
                        }
                        gatewayCardUnbound.setFooterDimensions(getDataFooterById(viewId).EditorCollection.size(), 1);

                        getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTOK").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
                            @Override
                            public void onClick(Object control, fpEditor parent) {
                                methodUnboundOk(control, parent);
                            }
                        });

                        if (UNBOUND_CAN_CANCEL == true) {
                            getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTCANCEL").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
                                @Override
                                public void onClick(Object control, fpEditor parent) {
                                    methodUnboundCancel(control, parent);
                                }
                            });
                        }
                        if (UNBOUND_CAN_NEUTRAL == true) {
                            getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTNEUTRAL").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
                                @Override
                                public void onClick(Object control, fpEditor parent) {
                                    methodUnboundCancel(control, parent);
                                }
                            });
                        }

                        gatewayCardUnbound.setOnCallbackDismiss(new inoutCardUnbound.iCallbackDismiss() {
                            @Override
                            public void onDismiss() {
                                methodUnboundCancel(null, getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTCANCEL"));
                            }
                        });

                        actualView = getDataViewById(viewId);
                        for (fpGenericDataSource dataSource : getDataSources())
                            activateDataConnection(dataSource.getId());

                        dataInitialized();

                        displayLayoutCardUnbound(viewId, gatewayCardUnbound.getDialogContext(), gatewayCardUnbound, false);

                        viewInitialized();
                        invalidatePage();

                        // The card is shown only after the body, toolbars and footer exist.
                        gatewayCardUnbound.show();

                        pLogger.AddSimpleEntry(pLogger.EntryKind.Dummy, "Open: " + getCardCaption(), "");
                    } else {
                        if (actualView != null) cleanUpResources();

                        actualView = getDataViewById(viewId);
                        for (fpGenericDataSource dataSource : getDataSources())
                            activateDataConnection(dataSource.getId());

                        pBasics.HideKeyboard(gatewayCardUnbound.getDialog());

                        dataInitialized();

                        displayLayoutCardUnbound(viewId, gatewayCardUnbound.getDialogContext(), gatewayCardUnbound, true);

                        viewInitialized();
                        invalidatePage();
                    }
                    return true;
            }
            // Reached only for card kinds without a case; nothing is shown.
            return true;
    }
    public void setCardKind (pEnum.CardKind value) { cardKind = value; }
    public void setCardPreCaption(String value) {
        cardPreCaption = value;
    }
    public void setCardScrolling(boolean value) { cardScrolling = value; }
    public void setCardWidth(int value) {
        this.cardWidth=value;
    }
    public void setCardHeight(int value) {
        this.cardHeight=value;
    }
    public void setCardCaption(String value) { cardCaption = value; }
    public void setHelpCaption(String value) { helpCaption = value; }
    public void setHelpMessage(String value) { helpMessage = value; }
    public void setCaption(String value) {
        this.caption=value;
    }
    public void setDialogKind (pEnum.fposDialogKind value) { dialogKind = value; }
    /**
     * Marks the list as supplied from outside, so close will neither close nor destroy these
     * sources.
     */
    public void setDataSources (ArrayList<fpGenericDataSource> value) { dataSourcesPassed=true; dataSources = value; }
    /**
     * Used by the constructor so that dataSourcesPassed stays false.
     */
    public void setDataSourcesInternal (ArrayList<fpGenericDataSource> value) { dataSources = value; }
    public void setDataViews (ArrayList<fpGenericDataView> value) { dataViews = value; }
    public void setDataActions (ArrayList<fpGenericDataAction> value) { dataActions = value; }
    public void setDataToolBars (ArrayList<fpGenericDataToolBar> value) { dataToolBars = value; }
    public void setDataFooters(ArrayList<fpGenericDataView> value) { dataFooters = value; }
    public void setOnDataActionAlternative( fpGenericDataAction.IActionExecuteListener listener ) {
        actionExecuteAlternative = listener;
    }
    public void setOnUnboundExitListener( OnUnboundExitListener listener ) {
        onUnboundExitListener=listener;
    }
    public void setOnDialogDismissListener( OnDialogDismissListener listener ) {
        onDialogDismissListener=listener;
    }
    public void setOnWindowCloseListener( OnWindowCloseListener listener ) {
        onWindowCloseListener=listener;
    }
    public void setWindowParent(Object parent) {
        ownerObject=parent;
    }
    public void setCardParent(Object parent) {
        cardParent=parent;
    }
    public void setParent(Object parent) {
        this.parent=parent;
    }

    /**
     * Creates the toolbar on first use of toolBarCode.
     */
    public void toolBarAddAction (String toolBarCode, fpAction action) {
        getDataToolBarById(toolBarCode).ActionAdd(action);
    }
    /**
     * Help dialog. footerCode names both the body view and the footer that displayLayoutDialog
     * reads, and the footer size counts the footer's editors.
     */
    public boolean runDialog(String footerCode) {
        gatewayDialog = new fpGatewayDialog(getContext());
        gatewayDialog.setDialogKind(pEnum.fposDialogKind.Help);
        gatewayDialog.setCaption(getCaption());
        gatewayDialog.CreateComponent();
        gatewayDialog.CreateView();

        fpGenericDataView footerData = getDataFooterById(footerCode);
        gatewayDialog.SetFooterDimensions(footerData.EditorCollection.size(),1);

        displayLayoutDialog(footerCode,gatewayDialog.getDialogContext(),gatewayDialog.getWebView());
        gatewayDialog.Show();
        return true;
    }

    /**
     * Question dialog with the same layout as runDialog.
     */
    public boolean runQuestion(String footerCode) {
        gatewayDialog = new fpGatewayDialog(getContext());
        gatewayDialog.setDialogKind(pEnum.fposDialogKind.Question);
        gatewayDialog.setCaption(getCaption());
        gatewayDialog.CreateComponent();
        gatewayDialog.CreateView();

        fpGenericDataView footerData = getDataFooterById(footerCode);
        gatewayDialog.SetFooterDimensions(footerData.EditorCollection.size(),1);

        displayLayoutDialog(footerCode,gatewayDialog.getDialogContext(),gatewayDialog.getWebView());
        gatewayDialog.Show();
        return true;
    }

    /**
     * What's-new dialog. This is the only dialog that forwards its dismissal to
     * onDialogDismissListener.
     */
    public boolean runDialogWhatsNew(String footerCode) {
        gatewayDialog = new fpGatewayDialog(getContext());
        gatewayDialog.setDialogKind(pEnum.fposDialogKind.WhatsNew);
        gatewayDialog.setCaption(getCaption());
        gatewayDialog.CreateComponent();
        gatewayDialog.CreateView();

        fpGenericDataView footerData = getDataFooterById(footerCode);
        gatewayDialog.SetFooterDimensions(footerData.EditorCollection.size(),1);

        displayLayoutDialog(footerCode,gatewayDialog.getDialogContext(),gatewayDialog.getWebView());
        gatewayDialog.setOnDialogDismissListener( new fpGatewayDialog.OnDialogDismissListener() {
            @Override
            public void DialogDismiss(DialogInterface dialog) {
                if (onDialogDismissListener!=null)
                    onDialogDismissListener.dialogDismissed(dialog);
            }
        });
        gatewayDialog.Show();
        return true;
    }

    /**
     * Switches the page when one exists; ignored for cards.
     */
    public void showLayer(int page) {
        if (gatewayPage!=null)
            gatewayPage.setCurrentPage(page);
    }

    /**
     * Binds the memo to its field's source only when both the field and its source exist.
     */
    public final void addMemoEditor (final fpEditor objEditor, android.content.Context context, int viewId) {
        fpGatewayEditMemo gatewayEditMemo;
        gatewayEditMemo = new fpGatewayEditMemo();
        gatewayEditMemo.setEditor(objEditor);
        gatewayEditMemo.setContext(context);
        gatewayEditMemo.setCaption(objEditor.getEditorLabel());
        gatewayEditMemo.SetValuesFromEditor();
        if (objEditor.getEditorField()!=null && objEditor.getEditorField().getDataSource()!=null) {
            fpGenericDataSource ds = (fpGenericDataSource) objEditor.getEditorField().getDataSource ();
            gatewayEditMemo.setDataSource( ds );
            gatewayEditMemo.setDataCursor(ds.getCursor());
        }
        gatewayEditMemo.setId(viewId);
        gatewayEditMemo.CreateVisualComponent();
        objEditor.setComponentReference(gatewayEditMemo);
    }

    /**
     * webView may be null, in which case the dialog adds the control's own component instead.
     */
    public final void addWebEditor (final fpEditor objEditor, android.content.Context context, android.webkit.WebView webView, int viewId) {
        fpGatewayEditWeb gatewayEditWeb;
        gatewayEditWeb = new fpGatewayEditWeb();
        gatewayEditWeb.setEditor(objEditor);
        gatewayEditWeb.setContext(context);
        gatewayEditWeb.setCaption(objEditor.getEditorLabel());
        gatewayEditWeb.setWebView(webView);
        gatewayEditWeb.SetValuesFromEditor();
        gatewayEditWeb.setId(viewId);
        gatewayEditWeb.CreateVisualComponent();
        objEditor.setComponentReference(gatewayEditWeb);
    }

    /**
     * Builds the tab component. No id is set, and its pages are added later by the TabPage case of
     * displayEditors.
     */
    public final void addTabComponentEditor (final fpEditor objEditor, android.content.Context context, int viewId) {
        fpGatewayEditTabComponent gatewayEditTabComponent;
        gatewayEditTabComponent = new fpGatewayEditTabComponent();
        gatewayEditTabComponent.setEditor(objEditor);
        gatewayEditTabComponent.setContext(context);
        gatewayEditTabComponent.setCaption(objEditor.getEditorLabel());
        gatewayEditTabComponent.SetValuesFromEditor();
        gatewayEditTabComponent.CreateVisualComponent();
        objEditor.setComponentReference(gatewayEditTabComponent);
    }

    /**
     * objContainer has to be the parent editor, whose component is a tab component. The page keeps
     * its editor name as the code under which its children are added.
     */
    public final void addTabPageEditor (final fpEditor objEditor, final fpEditor objContainer, int viewId) {
        fpGatewayEditTabPage gatewayEditTabPage;
        gatewayEditTabPage = new fpGatewayEditTabPage();
        gatewayEditTabPage.codigo = objEditor.getEditorName();
        gatewayEditTabPage.tabComponent = (fpGatewayEditTabComponent) objContainer.getComponentReference();
        objEditor.setComponentReference(gatewayEditTabPage);
    }

    /**
     * Plain panel container for child editors.
     */
    public final void addPanelEditor (final fpEditor objEditor, android.content.Context context, int viewId) {
        fpGatewayEditPanel gatewayEditPanel;
        gatewayEditPanel = new fpGatewayEditPanel();
        gatewayEditPanel.setEditor(objEditor);
        gatewayEditPanel.setContext(context);
        gatewayEditPanel.setCaption(objEditor.getEditorLabel());
        gatewayEditPanel.SetValuesFromEditor();
        gatewayEditPanel.CreateVisualComponent();
        objEditor.setComponentReference(gatewayEditPanel);
    }

    /**
     * Linear panel container for child editors.
     */
    public final void addPanelLinearEditor (final fpEditor objEditor, android.content.Context context, int viewId) {
        fpGatewayEditPanelLinear gatewayEditPanelL;
        gatewayEditPanelL = new fpGatewayEditPanelLinear();
        gatewayEditPanelL.setEditor(objEditor);
        gatewayEditPanelL.setContext(context);
        gatewayEditPanelL.setCaption(objEditor.getEditorLabel());
        gatewayEditPanelL.SetValuesFromEditor();
        gatewayEditPanelL.CreateVisualComponent();
        objEditor.setComponentReference(gatewayEditPanelL);
    }

    /**
     * The editor's domain must be in the common registry with a lookup, because its True and False
     * keys and texts become the switch's yes and no values. The field's required and read-only
     * flags are copied when there is a field.
     */
    public final void addSwitchEditor (final fpEditor objEditor, android.content.Context context, int viewId) {
        fpGatewayEditSwitch componentEdit;
        componentEdit = new fpGatewayEditSwitch();
        componentEdit.setEditor(objEditor);
        componentEdit.setContext(context);
        componentEdit.setCaption(objEditor.getEditorLabel());
        componentEdit.setIsTranslationEnabled(objEditor.getSwitchMustBeTranslated());

        if (objEditor.getEditorField()!=null) {
            componentEdit.setRequired(objEditor.getEditorField().getFieldRequired());
            componentEdit.setOnlyRead(objEditor.getEditorField().getFieldReadOnly());
            componentEdit.setEditor(objEditor);
        } else {
            componentEdit.setRequired(false);
            componentEdit.setOnlyRead(false);
            componentEdit.setDataSource(null);
        }
        componentEdit.setValueYes(fpCommonDomains.GetDataDomainFindById(objEditor.getEditorDomain()).getDomain_Lookup().GetStatusKey (pEnum.gsDataDomainLookUpValueStatEnum.True));
        componentEdit.setValueNo(fpCommonDomains.GetDataDomainFindById(objEditor.getEditorDomain()).getDomain_Lookup().GetStatusKey (pEnum.gsDataDomainLookUpValueStatEnum.False));
        componentEdit.setTextYes(fpCommonDomains.GetDataDomainFindById(objEditor.getEditorDomain()).getDomain_Lookup().GetStatusValue (pEnum.gsDataDomainLookUpValueStatEnum.True));
        componentEdit.setTextNo(fpCommonDomains.GetDataDomainFindById(objEditor.getEditorDomain()).getDomain_Lookup().GetStatusValue (pEnum.gsDataDomainLookUpValueStatEnum.False));
        componentEdit.SetValuesFromEditor();
        if (objEditor.getEditorField()!=null && objEditor.getEditorField().getDataSource()!=null) {
            fpGenericDataSource ds = (fpGenericDataSource) objEditor.getEditorField().getDataSource ();
            componentEdit.setDataSource( ds );
            componentEdit.setDataCursor(ds.getCursor());
        }
        componentEdit.setId(viewId);
        componentEdit.CreateVisualComponent();
        objEditor.setComponentReference(componentEdit);
    }

    // Focuses the first text editor of the current view that is not a key editor.
    public void setInitialFocusedFieldForInserting() {
        // Nothing happens before a view has been shown.
        if (actualView==null) return;
        for (fpEditor objEditor : actualView.EditorCollection) {
            if (objEditor.getEditorKind() == pEnum.EditorKindEnum.Edit) {
                // Key editors, and editors whose component or view is not built yet, are skipped.
                // The loop stops after the first focus request.
                if (isKeyEditor(objEditor)) continue;
                if (objEditor.getComponentReference()==null) continue;
                fpGatewayEditText vEdItem = (fpGatewayEditText) objEditor.getComponentReference();
                if (vEdItem.getComponent()==null) continue;
                View v = (View) vEdItem.getComponent();
                v.requestFocus (); break;
            }
        }
    }

    /**
     * Registers the source on the subscriber by name and link. The data source lookup is called,
     * but its result is not used. The returned fpSubscriberSource is the one added to fsub, so
     * field maps added to it reach the subscriber.
     */
    public fpSubscriberSource subscriberAddSource (fpSubscriber fsub, String dataSourceID, String sourceName, Object refLink) {
        // getDataSourceById here ensures a source with this id exists.
        getDataSourceById(dataSourceID);
        fpSubscriberSource ds = fsub.AddSource(sourceName,refLink);
        return ds;
    }

    /**
     * Adds a mapping from refField to the editor named destinyEditor, and returns it.
     */
    public fpSubscriberFieldMap subscriberAddFieldMap (fpSubscriberSource ds, String refField, String destinyEditor) {
        return ds.AddFieldMap(refField,destinyEditor);
    }

    /**
     * Builds an fpGatewayToolBar for each toolbar registered for viewId, sharing one aggregator
     * among them. It fills each with the standard and custom actions and adds it to the container
     * on the toolbar's layer. Toolbar creation on the container is closed afterwards even when no
     * toolbar matched.
     */
    public final void attachToolBars (String viewId, Context context, Object component){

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
                    // For a subscribed source, the toolbar also gets the cursor of the first
                    // subscriber source's origin, when that origin is a data source.
                    if (gdt.getDataSource().getIsSubscribed()) {
                        if (gdt.getDataSource().subscriber!=null) {
                            if (gdt.getDataSource().subscriber.getSourceCollection()!=null) {
                                if (gdt.getDataSource().subscriber.getSourceCollection().get(0)!=null) {
                                    if (gdt.getDataSource().subscriber.getSourceCollection().get(0).getSubscriberOrigin() != null && gdt.getDataSource().subscriber.getSourceCollection().get(0).getSubscriberOrigin() instanceof fpGenericDataSource) {
                                        gt.setDataCursorSubscriptor(((fpGenericDataSource) gdt.getDataSource().subscriber.getSourceCollection().get(0).getSubscriberOrigin()).getCursor());
                                    }
                                }
                            }
                        }
                    }
                }
                // De momento este es el evento que usamos AQUI:
                gt.setOnToolBarActionListener(this.toolBarListener);
                gt.CreateVisualComponent();
                // Actions keep their registration order. Custom actions go through AddCustomAction
                // and all others through AddStandardAction.
                for (fpAction a:gdt.ActionCollection){
                    if (a.getToolBarAction()!= pEnum.ToolBarAction.Custom)
                        gt.AddStandardAction(a);
                    else
                        gt.AddCustomAction(a);
                }
                // The built component is stored on the toolbar entry, so cleanUpResources and
                // redrawToolbar can find it.
                gdt.setComponent(gt);
                boolean isCard = false;
                boolean isPage = false;
                if (component instanceof fpGatewayCard) isCard = true;
                if (component instanceof fpGatewayPage) isPage = true;
                // On pages the toolbar gets viewRoot as its main layout and is shown only when
                // pBasics.isPlus40 is false. In cards it is always shown.
                if (isPage) gt.setMAIN_LAYOUT(viewRoot);

                if (!isPage)
                    gt.Show();
                else
                if (!pBasics.isPlus40())
                    gt.Show();

                if (isCard)
                    ((fpGatewayCard)component).AddBodyComponent((View) gt.getComponent());

                if (component instanceof fpGatewayCardUnbound)
                    ((fpGatewayCardUnbound)component).addToolbarComponent(gt.getComponent(),gdt.getLayer());

                if (isPage)
                    ((fpGatewayPage)component).AddToolbarComponent(gt.getComponent(),gdt.getLayer());
            }
        }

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

    /*********************************************************************************************/
    /************************************    DATA METHODS    *************************************/
    /*********************************************************************************************/

    public fpField addField(String dataSourceId, String fieldName, String fieldType, Boolean isKey, Boolean editable, Boolean nullable) {
        // These overloads forward to the matching fieldAdd of the source, creating the source on
        // first use.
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
     * Same null rules as the editor match: null matches only null, and otherwise equals decides.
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
     * Unlike the three-argument overload, this lets the caller mark the source as subscribed,
     * which attachToolBars checks.
     */
    public void addQuery (String dataSourceId, String query, String connectionId, Boolean isSubscribed) {
        fpGenericDataSource ds = this.getDataSourceById(dataSourceId);
        ds.setQuery(query);
        ds.setConnectionId(connectionId);
        ds.setIsSubscribed(isSubscribed);
    }

    /**
     * Filters by both view id and layer; the result is an empty array when none match.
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
     * Custom actions also get a bitmap resource. hotKeyStyle is passed to actionAdd in the
     * position where the other overload passes the data source id.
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
     * Same as the overload above, with the bitmap given as a String.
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
     * The addEditor overloads differ in explicit height, visibility and whether the binding is a
     * field or any object. Each records isInsert at call time.
     */
    public fpEditor addEditor(String viewId, pEnum.EditorKindEnum ekind, String name, fpEditor control, int top, int left, int width, int height, String caption, fpField databindField, String googleTable,int tabIndex) {
        return this.getDataViewById(viewId).EditorAdd(ekind, name, control, top, left, width, height, caption, databindField, googleTable,tabIndex,this.isInsert());
    }
    public fpEditor addEditor(String viewId, pEnum.EditorKindEnum ekind, String name, fpEditor control, int top, int left, int width, int height, String caption, fpField databindField, String googleTable,Boolean Visible,int tabIndex) {
        return this.getDataViewById(viewId).EditorAdd(ekind, name, control, top, left, width, height, caption, databindField, googleTable, Visible,tabIndex,this.isInsert());
    }
    /**
     * Footer editors from these overloads always go on layer 0.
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
    public fpEditor addEditor(String viewId,pEnum.EditorKindEnum ekind, String nombre, fpEditor fpCtrl, int left, int top, int width, int height, String caption, Object v, Boolean visible, String googleTable,int tabIndex) {
        return this.getDataViewById(viewId).EditorAdd(ekind, nombre, fpCtrl, left, top, width, height, caption, v, visible, googleTable,tabIndex,this.isInsert());
    }
    public void addFooter(String viewId,pEnum.EditorKindEnum ekind, String nombre, fpEditor fpCtrl, int left, int top, int width, int height, String caption, Object v, Boolean visible, String googleTable) {
        this.getDataFooterById(viewId).EditorAdd(ekind, nombre, fpCtrl, left, top, width, height, caption, v, visible, googleTable,0,this.isInsert());
    }

    /**
     * Unlike the three-argument version, this sets the layer and leaves top and left unset. The
     * toolbar is bound to its own id as its view id.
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
     * Same inflation as the other createPage overload; it returns root with the page attached.
     */
    public LinearLayout createPage (LinearLayout root, String pageId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Layout resources are resolved by name, depending on the current image kind
        switch (psCommon.currentPragma.getImageKind()) {
            case newImage: {
                psCommon common = psCommon.INSTANCE;
                return (LinearLayout) inflater.inflate(ResourceHelper.getResourceId(common, common.getContext().getResources(), "assistpage_fpos", "layout"), root);
            }
            default: {
                psCommon common = psCommon.INSTANCE;
                return (LinearLayout) inflater.inflate(ResourceHelper.getResourceId(common, common.getContext().getResources(), "assistpage", "layout"), root);
            }
        }
    }

    /**
     * Binds the toolbar to viewId, so one view can have several toolbars with their own ids and
     * layers.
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
     * Records a layer with explicit scrolling; bodyVerticalSpacing keeps its default.
     */
    public void addLayer(Boolean layerHasToolbar, int layerType, Boolean layerIsScrolable) {
        fpGenericDataSource.MultiLayout ml = new fpGenericDataSource.MultiLayout();
        ml.hasToolbar = layerHasToolbar;
        ml.layout_params = layerType;
        ml.isScrollable = layerIsScrolable;
        manualLayout.add(ml);
    }

    /**
     * Records a layer with every option set. Only pages pass bodyVerticalSpacing on.
     */
    public void addLayer(Boolean layerHasToolbar, int layerType, Boolean layerIsScrolable, boolean bodyVerticalSpacing) {
        fpGenericDataSource.MultiLayout ml = new fpGenericDataSource.MultiLayout();
        ml.hasToolbar = layerHasToolbar;
        ml.layout_params = layerType;
        ml.isScrollable = layerIsScrolable;
        ml.bodyVerticalSpacing = bodyVerticalSpacing;
        manualLayout.add(ml);
    }

    /**
     * Second hook of createLayout, run after createDataConnection. Toolbars declared later take
     * their actions from the groups added here.
     */
    public abstract void createActions();

    /**
     * First hook of createLayout, run before any other.
     */
    public abstract void createDataConnection();

    /**
     * Runs after createFilterBar and before createToolBar.
     */
    public abstract void createFields();

    /**
     * Runs after createActions.
     */
    public abstract void createFilterBar();

    /**
     * Last hook before createLayout calls run.
     */
    public abstract void createFooterBar();

    /**
     * Runs after createFields and before createFooterBar.
     */
    public abstract void createToolBar ();

    /**
     * Called by run after the data sources are activated and before the components are built.
     */
    public void dataInitialized() {}

    /**
     * Called once by the top-level displayEditors, after every standard component exists.
     */
    public void manuallyCreateComponents (){
    }

    /**
     * Called by cleanUpResources after the editors and toolbars are released and before the page
     * is removed.
     */
    public void manuallyDestroyComponents (){
    }

    public void refreshView (){
    }

    /**
     * Receives the new page number when the page changes.
     */
    public void layerActivated(int layerNumber) {}
    /**
     * Called after a successful insert with the written values, before the card closes.
     */
    public void trackInsert(String dataSourceId, ContentValues contentValues) {}
    /**
     * Called after a successful edit with the written values, before the card closes.
     */
    public void trackEdit(String dataSourceId, ContentValues contentValues) {}
    public void trackDelete(String dataSourceId, ContentValues contentValues) {}

    /**
     * Called by run once the components are built, and for dialogs once they are filled. With
     * mAsyncDisplay on a page, it runs one second later.
     */
    public void viewInitialized() {}

    /**
     * Called at the start of each close path, before any component is released.
     */
    public void beforeClose() {}

    /**
     * Receives the sender, code and data source id of a clicked Custom action through
     * actionListener.
     */
    public void gsGenericData_ActionClicked(Object sender, String action, String idfrom) {

    }

    /**
     * Called when the unbound card reports that it has been shown.
     */
    public void dialogShown (){

    }

}
