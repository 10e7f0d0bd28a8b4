package com.selvorix.base.data;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutCardUnbound;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.gateway.fpGatewayCard;
import com.selvorix.base.gateway.fpGatewayCardUnbound;
import com.selvorix.base.gateway.fpGatewayPage;
import com.selvorix.base.persistence.fpEditor;
import java.util.ArrayList;

/**
 * Base for data-bound screens. A subclass supplies kinds, sizes, data sources and layouts, and run
 * builds the matching dialog, card, page or unbound card and connects it to the data.
 */
public abstract class fpGenericData {

    /**
     * Each entry becomes one layer of a page or unbound card, in list order.
     */
    protected ArrayList<fpGenericDataSource.MultiLayout> manualLayout = new ArrayList<>();
    protected RelativeLayout viewRoot;
    public LinearLayout layoutActionsPDA;
    protected fpGatewayCard gatewayCard;
    protected fpGatewayCardUnbound gatewayCardUnbound;
    protected fpGatewayPage gatewayPage;
    protected pEnum.PageLayout pageLayout = pEnum.PageLayout.Single;

    protected pEnum.gsGenericDataKindEnum gsGenericDataKind;

    /**
     * When true, page display is deferred on the main looper instead of running inside run.
     */
    protected boolean mAsyncDisplay = false;

    /**
     * Controls whether unbound cards get a cancel button. It also selects the default OK caption.
     */
    public boolean UNBOUND_CAN_CANCEL = true;
    /**
     * Adds a neutral button to unbound cards. Hide cards ignore it.
     */
    public boolean UNBOUND_CAN_NEUTRAL = false;
    /**
     * A caption override. A null value keeps the default language string.
     */
    public String UNBOUND_OK_BUTTON_CAPTION = null;
    public String UNBOUND_CANCEL_BUTTON_CAPTION = null;
    public String UNBOUND_NEUTRAL_BUTTON_CAPTION = null;
    protected Boolean fullScreen;
    public Boolean canDeleteRecord;
    public Boolean canEditRecord;
    protected Boolean isKiosk;
    public Boolean isMiniHeader;

    /**
     * The viewId of the latest run call.
     */
    protected String currentId;

    /**
     * Non-null once a view has been built. Later runs use it to decide whether cleanUpResources is
     * needed.
     */
    protected fpGenericDataView actualView;

    /**
     * Passed to unbound cards as doNotResize when they are first built.
     */
    protected boolean DONOTRESIZE = false;

    /**
     * Opens the view identified by viewId. Dialog kinds are handled first, then card kinds. Every
     * path returns true, so the result does not report whether anything was shown.
     */
    public boolean run(String viewId)
    {
            currentId = viewId;

            // Only the None dialog kind goes on to build a card or page. Any other dialog kind not
            // listed here returns at once and builds nothing.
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
                default:
                    return true;
            }

            // Each card kind follows the same order. It builds the container, adds the footer
            // buttons, sizes the footer to the button count and wires the handlers. It then
            // activates every data source and calls dataInitialized before anything is displayed,
            // so layouts bind to live connections.
            switch (getCardKind()) {
                case Edit:
                    gatewayCard = new fpGatewayCard(getContext(), getCardWidth(), getCardHeight(), pEnum.CardKind.Edit);
                    gatewayCard.Scrolling = getCardScrolling();
                    gatewayCard.setPreCaption(getCardPreCaption());
                    gatewayCard.setCaption(getCardCaption());
                    gatewayCard.setKind(pEnum.CardKind.Edit);

                    gatewayCard.CreateComponent();
                    gatewayCard.CreateView();

                    // Buttons are added in this order: delete, cancel, then OK. addFooter creates
                    // the footer, so the NoCreate lookups that follow find it.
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

                    // Footer columns equal the buttons added above. That is 3 with both delete and
                    // edit allowed, 2 with only one of them, and 1 with neither. This must run
                    // after the last addFooter.
                    gatewayCard.SetFooterDimensions(getDataFooterById(viewId).EditorCollection.size(), 1);

                    // BTOK exists only when canEditRecord was true above. The listener is guarded
                    // by the same test so the lookup never targets a button that was not added.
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

                    // Same guard as the add above, because BTDELETE exists only when
                    // canDeleteRecord is true.
                    if (canDeleteRecord == true)
                        getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTDELETE").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
                            @Override
                            public void onClick(Object control, fpEditor parent) {
                                methodDelete(control, parent, viewId);
                            }
                        });

                        actualView = getDataViewById(viewId);
                        for (fpGenericDataSource dataSource : getDataSources())
                            activateDataConnection(dataSource.getId());

                        dataInitialized();

                        displayLayoutCard(viewId, gatewayCard.getDialogContext(), gatewayCard);

                        // The edit action starts only after displayLayoutCard, so the shown
                        // editors reflect the record being edited.
                        getDataSourceById(viewId).actionEdit();

                        viewInitialized();
                        invalidatePage();
                        pLogger.AddSimpleEntry(pLogger.EntryKind.Dummy, "Open Edit: " + getCardCaption(), "");

                        // The card is shown last, after data, layout, edit state and invalidation
                        // are all in place.
                        gatewayCard.Show();
                        break;
                    case Insert:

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

                    // Insert mode starts before the initial values are written, so
                    // createInitialRegValues fills the new record rather than the current one. The
                    // field to focus is chosen once those values exist.
                    getDataSourceById(viewId).actionInsert();
                    createInitialRegValues(viewId);
                    setInitialFocusedFieldForInserting();

                    viewInitialized();

                    invalidatePage();

                    pLogger.AddSimpleEntry(pLogger.EntryKind.Dummy, "Open New: " + getCardCaption(), "");

                    gatewayCard.Show();

                    break;
                case None:
                    // Rerunning a page keeps the user on the same page. The index is read from the
                    // old gatewayPage before cleanUpResources and restored after display. On a
                    // first run it stays 0.
                    int newCurrentPage = 0;

                    if (actualView != null) {
                        if (gatewayPage != null)
                            newCurrentPage = gatewayPage.getCurrentPage();
                        // Resources are released only when a view was already built, so a first
                        // run skips cleanup.
                        cleanUpResources();
                    }

                    gatewayPage = new fpGatewayPage(viewRoot, getContext());
                    gatewayPage.layoutActionsPDA = layoutActionsPDA;
                    gatewayPage.setCaption(getCardCaption());
                    gatewayPage.setKind(pEnum.CardKind.None);

                    gatewayPage.CreateComponent();

                    // Layers are added in manualLayout order and must precede SetMode and
                    // CreateView. The page index passed to layerActivated follows this order.
                    for (fpGenericDataSource.MultiLayout layout : manualLayout) {
                        gatewayPage.AddLayer(layout.hasToolbar, layout.layout_params, layout.isScrollable, layout.bodyVerticalSpacing);
                    }

                    gatewayPage.SetMode(pageLayout);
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
                    // A OneRecord view shows the first row of "main". The NoCreate check keeps the
                    // lookup from creating a "main" source when the view has none.
                    if (gsGenericDataKind == pEnum.gsGenericDataKindEnum.OneRecord) {
                        if (getDataSourceByIdNoCreate("main") != null)
                            getDataSourceById("main").getCursor().moveToFirst();
                    }
                    dataInitialized();
                    // With mAsyncDisplay, layout, page restore and invalidation run on the main
                    // looper after 1000 ms, and run returns before they happen. pageToRestore is a
                    // final copy so the Runnable can capture it.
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
                case Hide:
                    // Hide builds the unbound card only on the first run and never calls show() on
                    // it. Later runs reuse the same card. They clear the previous view, rebind
                    // data and redisplay with the last argument true instead of rebuilding buttons
                    // and handlers.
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

                        // A full-screen card uses the container's own size. Otherwise the card
                        // width and height are applied.
                        if (fullScreen)
                            gatewayCardUnbound.createView();
                        else
                            gatewayCardUnbound.createView(getCardWidth(), getCardHeight());

                        // Cancel is added only when UNBOUND_CAN_CANCEL is true. Its caption is
                        // "Cancelar" unless UNBOUND_CANCEL_BUTTON_CAPTION is set.
                        if (UNBOUND_CAN_CANCEL == true) {
                            String tmpCaption = fpGenericCommon.INSTANCE.getLanguageString("Cancelar");
                            if (UNBOUND_CANCEL_BUTTON_CAPTION != null)
                                tmpCaption = UNBOUND_CANCEL_BUTTON_CAPTION;

                            // Outside kiosk mode buttons get the global minimum height. In kiosk
                            // mode the height wraps the content, and the web class names the kiosk
                            // variant.
                            if (isKiosk == false) {
                                addFooter(viewId, pEnum.EditorKindEnum.Button, "BTCANCEL", null, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), tmpCaption, null, null);
                                getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTCANCEL").setWebClass("UNBOUND_CANCEL");
                            } else {
                                addFooter(viewId, pEnum.EditorKindEnum.Button, "BTCANCEL", null, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, tmpCaption, null, null);
                                getDataFooterByIdNoCreate(viewId).EditorCollectionFindByName("BTCANCEL").setWebClass("KIOSK_CANCEL");
                            }
                        }
                        // With cancel allowed the OK caption is "Aceptar", otherwise "Cerrar",
                        // since it is then the only way out. UNBOUND_OK_BUTTON_CAPTION overrides
                        // both.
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
                        // Footer columns are 1 without cancel and 2 with it.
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

                        // Dismissing the card by other means goes through the cancel handler. The
                        // control is null and the BTCANCEL editor is passed as parent.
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

                        // False marks the first display of this unbound card. The reuse branch
                        // passes true.
                        displayLayoutCardUnbound(viewId, gatewayCardUnbound.getDialogContext(), gatewayCardUnbound, false);

                        viewInitialized();
                        invalidatePage();

                        pLogger.AddSimpleEntry(pLogger.EntryKind.Dummy, "Open: " + getCardCaption(), "");
                    } else {
                        if (actualView != null) cleanUpResources();

                        actualView = getDataViewById(viewId);
                        for (fpGenericDataSource dataSource : getDataSources())
                            activateDataConnection(dataSource.getId());

                        // Any open keyboard is hidden before the content is replaced.
                        pBasics.HideKeyboard(gatewayCardUnbound.getDialog());

                        dataInitialized();

                        displayLayoutCardUnbound(viewId, gatewayCardUnbound.getDialogContext(), gatewayCardUnbound, true);

                        viewInitialized();
                        invalidatePage();
                    }
                    return true;
                // Unbound differs from Hide by passing isMiniHeader, by offering an optional
                // neutral button, and by calling show() after the first build.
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
                        // The neutral button defaults to the "Cancelar" caption and is handled by
                        // methodUnboundCancel, like cancel. Outside kiosk mode it also shares the
                        // UNBOUND_CANCEL web class.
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
                        // Footer columns are the count of cancel, neutral and OK. That is 3 when
                        // both flags are true and 1 when neither is.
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

                        // The card is shown only on the first build. The reuse branch below
                        // refreshes content in the already open card.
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
            // Card kinds not handled above also end here, returning true without building
            // anything.
            return true;
    }

}
