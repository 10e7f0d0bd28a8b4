/*
 * Builds and drives a settings page for an external payment exporter or an auto-drawer device,
 * chosen by the page value given at construction. The constructor loads the configured device and,
 * when it has a model, creates mEXPY, a cExporterPaymentSkeleton for that model. createFields
 * turns the exporter's field definitions into editors on the "main" data view. Button clicks reach
 * ActionExecuteListener, which copies the editors' current values into those definitions and runs
 * a device operation on mEXPY. Emptying, withdrawal, door and close steps chain through
 * confirmation dialogs, windowed action bars and exporter callbacks posted back to the main
 * looper. canClose and CanCloseAsync check, save or discard the edited values, and
 * DeviceListCallback fetches card-reader lists through a coroutine.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.adyen.AdyenCardDevice;
import com.selvorix.pos.adyen.AdyenNyc1;
import com.selvorix.pos.adyen.IAdyenNyc1GetDevices;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.database.cPersistMedios;
import com.selvorix.pos.exporters.cExporterADYENNYC1;
import com.selvorix.pos.exporters.cExporterDATACAP;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.exporters.cExporterSkeleton;
import com.selvorix.pos.exporters.edr.cExporterEDRSkeleton;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

/**
 * Holds one exporter in mEXPY for the page's lifetime, and every device operation, field load and
 * save goes through it. The "main" data view holds the header label Lbl_0 plus one editor per
 * exporter field, named by that field's fieldName. loadFieldValues, saveFieldValues, canClose,
 * createFields and asyncLoad check mEXPY for null and then do nothing, return true or complete at
 * once.
 */
public class aExportersParameters extends fpGenericData {
    /**
     * Callback run when the user confirms leaving the page from one of canClose's dialogs, either
     * after saving or after choosing to discard. In those cases canClose itself returns false, so
     * the actual close depends on this callback.
     */
    public interface OnCloseActions
    {
        void onClose();
    }

    /**
     * Exporter for the configured device model, created in the constructor by
     * cExporterPaymentSkeleton.instantiatePayment from the device code. It stays null when the
     * page kind has no device, or the device has no model. Its getFields() list supplies the field
     * names, values and editor layout for the whole page.
     */
    protected cExporterPaymentSkeleton mEXPY = null;
    protected fpGatewayEditGridView eGV;
    protected String ValorAnterior = "";
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
    /**
     * Most recently shown windowed action bar for the emptying or withdrawal choices. Each show
     * call builds a new bar and replaces this reference, so later Hide calls act on the latest bar
     * only.
     */
    public fpActionBar actionBar;
    /**
     * Page view created by instantiatePage. close() clears its children and then sets it to null.
     */
    public LinearLayout pageContainer;
    public OnCloseActions closeActions;

    /**
     * Selects which device the constructor loads, payment gateway or auto drawer. It also decides
     * the page-specific branches: closeButton on an EdrGateway page, and the device-list hook in
     * manuallyCreateComponents.
     */
    public cCommon.AssistPagesEnum page;
    public enum DeviceKind { CreditCard, AutoDrawer}
    public aExportersParameters(Object padre, Context context, cGenericActivity genericActivity, cCommon.AssistPagesEnum page) {
        super(null);

        this.page = page;

        this.context = context;
        // Codigo is registered as the single key field of this grid-kind data object.
        this.keyFields.add("Codigo");

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Both cases follow the same steps with a different device source. The device must exist
        // and have a model, and the model's device code selects the exporter. The exporter then
        // supplies the page caption, plus the help caption and text shown by the activity. For any
        // other page value, or when the device or model is missing, no page is instantiated and
        // mEXPY stays null.
        switch (this.page) {
            case PaymentGateway:
                fpBaseDevice dev = dDevices.loadDevicePaymentGateway();
                if ((dev != null) && (dev.getDeviceModel() != null)) {
                    mEXPY = cExporterPaymentSkeleton.instantiatePayment(dev.getDeviceModel().getDeviceCode(), "");
                    this.instantiatePage((LinearLayout) padre, mEXPY.getConfigurationCaption(""));
                    genericActivity.setSHelpCaption(mEXPY.getConfigurationHelpCaption(""));
                    genericActivity.setSHelpMessage(mEXPY.getConfigurationHelpContent(""));
                }
                break;
            case EdrGateway:
                fpBaseDevice dev3 = dDevices.loadDeviceAutoDrawer();
                if ((dev3 != null) && (dev3.getDeviceModel() != null)) {
                    mEXPY = cExporterPaymentSkeleton.instantiatePayment(dev3.getDeviceModel().getDeviceCode(), "");
                    this.instantiatePage((LinearLayout) padre, mEXPY.getConfigurationCaption(""));
                    genericActivity.setSHelpCaption(mEXPY.getConfigurationHelpCaption(""));
                    genericActivity.setSHelpMessage(mEXPY.getConfigurationHelpContent(""));
                }
                break;
        }

        this.addLayer(false, -1, true);
        this.pageLayout = pEnum.PageLayout.Manual;

        this.activityMenu = genericActivity.getActivityMenu();
        this.drawerMenu = genericActivity.getDrawerMenu();
        this.activityForm = genericActivity;
        // The title comes from getCardCaption, which instantiatePage set through setCardCaption.
        // This call must stay after the switch, or the title would not reflect the exporter's
        // caption.
        genericActivity.SetTitle(getCardCaption());
        // Registers ActionExecuteListener, where every Custom action code of this page is handled.
        this.setOnDataActionAlternative(ActionExecuteListener);
    }

    // Static accessors for the context and the activity, used by the listeners
    public static AppCompatActivity callerForClose(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    /**
     * Like every static accessor in this block, this one returns activityForm or context
     * unchanged. The many names only label which flow asks for the activity or context, and none
     * of them adds a check or any state.
     */
    public static AppCompatActivity activityForTest(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static Context contextForClose(aExportersParameters parameters) {
        return parameters.context;
    }

    public static AppCompatActivity activityForParamDownload(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static AppCompatActivity callerForParamDownload(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static Context contextForParamDownload(aExportersParameters parameters) {
        return parameters.context;
    }

    public static AppCompatActivity activityForTestMode(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static AppCompatActivity callerForTestMode(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static Context contextForTestMode(aExportersParameters parameters) {
        return parameters.context;
    }

    public static AppCompatActivity activityForManage(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static Context contextForDeviceSearch(aExportersParameters parameters) {
        return parameters.context;
    }

    public static AppCompatActivity activityForSpecial(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static AppCompatActivity callerForTest(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static AppCompatActivity callerForSpecial(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static Context contextForSpecial(aExportersParameters parameters) {
        return parameters.context;
    }

    public static AppCompatActivity activityForEmptying(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static Context contextForEmptyingNext(aExportersParameters parameters) {
        return parameters.context;
    }

    public static Context contextForEmptyingSuccess(aExportersParameters parameters) {
        return parameters.context;
    }

    public static Context contextForEmptyingError(aExportersParameters parameters) {
        return parameters.context;
    }

    public static AppCompatActivity callerForEmptying(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static Context contextForEmptying(aExportersParameters parameters) {
        return parameters.context;
    }

    public static Context contextForOpenSuccess(aExportersParameters parameters) {
        return parameters.context;
    }

    public static Context contextForOpenError(aExportersParameters parameters) {
        return parameters.context;
    }

    public static Context contextForTest(aExportersParameters parameters) {
        return parameters.context;
    }

    public static Context contextForCancelReset(aExportersParameters parameters) {
        return parameters.context;
    }

    public static Context contextForStackerSuccess(aExportersParameters parameters) {
        return parameters.context;
    }

    public static Context contextForStackerError(aExportersParameters parameters) {
        return parameters.context;
    }

    public static Context contextForCloseError(aExportersParameters parameters) {
        return parameters.context;
    }

    public static AppCompatActivity activityForLevels(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static AppCompatActivity callerForLevels(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static Context contextForLevels(aExportersParameters parameters) {
        return parameters.context;
    }

    public static Context contextForConfigPrompt(aExportersParameters parameters) {
        return parameters.context;
    }

    public static AppCompatActivity activityForActivation(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static AppCompatActivity callerForActivation(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static AppCompatActivity activityForConfig(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static AppCompatActivity callerForConfig(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static Context contextForConfig(aExportersParameters parameters) {
        return parameters.context;
    }

    public static Context contextForRebootPrompt(aExportersParameters parameters) {
        return parameters.context;
    }

    public static AppCompatActivity activityForReboot(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static AppCompatActivity callerForReboot(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static Context contextForReboot(aExportersParameters parameters) {
        return parameters.context;
    }

    public static Context contextForRefillPrompt(aExportersParameters parameters) {
        return parameters.context;
    }

    public static AppCompatActivity activityForRefill(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static AppCompatActivity callerForRefill(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static Context contextForActivation(aExportersParameters parameters) {
        return parameters.context;
    }

    public static Context contextForRefill(aExportersParameters parameters) {
        return parameters.context;
    }

    public static Context contextForOpenDoorPrompt(aExportersParameters parameters) {
        return parameters.context;
    }

    public static AppCompatActivity activityForOpenDoor(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static AppCompatActivity callerForOpenDoor(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static Context contextForOpenDoor(aExportersParameters parameters) {
        return parameters.context;
    }

    public static Context contextForClosePrompt(aExportersParameters parameters) {
        return parameters.context;
    }

    public static AppCompatActivity activityForClose(aExportersParameters parameters) {
        return parameters.activityForm;
    }

    public static Context contextForCloseSuccess(aExportersParameters parameters) {
        return parameters.context;
    }

    public static Context contextForCloseFailure(aExportersParameters parameters) {
        return parameters.context;
    }

    /**
     * Handles every action whose toolbar kind is Custom and returns true for it; other kinds
     * return false. Codes are tested in order, and any Custom code not matched by a named branch
     * falls through to doSpecialAction with that code. A button that needs its own behaviour here
     * must therefore get a branch before that fallback.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCode(), "activateButton")) {
                        // Copies each editor's current, possibly unsaved value into the exporter's
                        // field definitions, so the operation uses what is on screen rather than
                        // what was last saved. The loop reads an editor for every field, so each
                        // field name needs a matching editor in "main". createFields adds one
                        // editor per field, which meets that need.
                        for(cExporterSkeleton.FieldDefinition fd : mEXPY.getFields()) {
                            fd.value = (String) getDataViewById("main").EditorCollectionFindByName(fd.fieldName).GetCurrentValue();
                        }

                        // Each device call repeats the same setup order. It starts the payment
                        // procedure on the activity, sets the fixed invoice number, replaces the
                        // result callback, and sets mCallerActivity before the device call. Here
                        // the callback is empty, so activation results are not reported by this
                        // page.
                        mEXPY.startPaymentProcedure(activityForActivation(aExportersParameters.this));
                        mEXPY.setInvoiceNumber("0001");
                        mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                            @Override
                            public void onResult(Object caller, cExporterPaymentSkeleton.PaymentResult paymentResult, String errorMessage, int errorCode, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment paymentStruct) {
                            }
                        });

                        mEXPY.mCallerActivity = callerForActivation(aExportersParameters.this);
                        mEXPY.doActivation(contextForActivation(aExportersParameters.this));
                        return true;
                    }
                    // Same sequence as activation, ending in doTest with the fixed arguments 1D
                    // and -1. Its outcome reaches only the empty callback.
                    if (pBasics.isEquals(action.getCode(), "testButton")) {
                        for (cExporterSkeleton.FieldDefinition fd : mEXPY.getFields()) {
                            fd.value = (String) getDataViewById("main").EditorCollectionFindByName(fd.fieldName).GetCurrentValue();
                        }

                        mEXPY.startPaymentProcedure(activityForTest(aExportersParameters.this));
                        mEXPY.setInvoiceNumber("0001");
                        mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                            @Override
                            public void onResult(Object caller, cExporterPaymentSkeleton.PaymentResult paymentResult, String errorMessage, int errorCode, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment paymentStruct) {
                            }
                        });

                        mEXPY.mCallerActivity = callerForTest(aExportersParameters.this);
                        mEXPY.doTest(contextForTest(aExportersParameters.this), 1D, -1);
                        return true;
                    }
                    if (pBasics.isEquals(action.getCode(), "levelsButton")) {
                        for (cExporterSkeleton.FieldDefinition fd : mEXPY.getFields()) {
                            fd.value = (String) getDataViewById("main").EditorCollectionFindByName(fd.fieldName).GetCurrentValue();
                        }

                        mEXPY.startPaymentProcedure(activityForLevels(aExportersParameters.this));
                        mEXPY.setInvoiceNumber("0001");
                        mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                            @Override
                            public void onResult(Object caller, cExporterPaymentSkeleton.PaymentResult paymentResult, String errorMessage, int errorCode, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment paymentStruct) {
                            }
                        });

                        // The levels query exists only on cExporterEDRSkeleton. The cast on the
                        // next line throws ClassCastException when the page's exporter is of
                        // another type, so only EDR exporters may define this button.
                        mEXPY.mCallerActivity = callerForLevels(aExportersParameters.this);
                        ((cExporterEDRSkeleton) mEXPY).doGetLevels(contextForLevels(aExportersParameters.this));
                        return true;
                    }
                    // The emptying and withdrawal buttons open their own action bars. The choices
                    // made in those bars reach customActionListener, not this listener.
                    if (pBasics.isEquals(action.getCode(), "emptyingButton")) {
                        showEmptyingActions();
                        return true;
                    }
                    if (pBasics.isEquals(action.getCode(), "resetLevelsButton")) {
                        showWithdrawalActions();
                        return true;
                    }
                    // This branch must stay ahead of the generic closeButton branch below. On an
                    // EdrGateway page the close goes through confirmClose and runClose, while
                    // every other page falls through to the payment close with its own question.
                    if ((page == cCommon.AssistPagesEnum.EdrGateway) && pBasics.isEquals(action.getCode(), "closeButton")) {
                        confirmClose();
                        return true;
                    }
                    if (pBasics.isEquals(action.getCode(), "configButton")) {
                        // Config, reboot, refill and open-door all ask a non-modal question first.
                        // Only an OK result copies the editor values and calls the device, so a
                        // cancel leaves the field definitions and the device untouched. Each of
                        // these calls casts mEXPY to cExporterEDRSkeleton.
                        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_SURE_TO_CONFIG"),
                                contextForConfigPrompt(aExportersParameters.this),
                                new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, pQuestion.DialogResult result) {
                                        if (result == pQuestion.DialogResult.OK) {
                                            for(cExporterSkeleton.FieldDefinition fd : mEXPY.getFields()) {
                                                fd.value = (String) getDataViewById("main").EditorCollectionFindByName(fd.fieldName).GetCurrentValue();
                                            }

                                            mEXPY.startPaymentProcedure(activityForConfig(aExportersParameters.this));
                                            mEXPY.setInvoiceNumber("0001");
                                            mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                                                @Override
                                                public void onResult(Object caller, cExporterPaymentSkeleton.PaymentResult paymentResult, String errorMessage, int errorCode, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment paymentStruct) {
                                                }
                                            });

                                            mEXPY.mCallerActivity = callerForConfig(aExportersParameters.this);
                                            ((cExporterEDRSkeleton) mEXPY).doSetConfig(contextForConfig(aExportersParameters.this));
                                        }
                                    }
                        });
                        return true;
                    }
                    // Same confirmed pattern as config, ending in doReboot on the EDR exporter.
                    if (pBasics.isEquals(action.getCode(), "rebootButton")) {
                        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_SURE_TO_REBOOT"),
                                contextForRebootPrompt(aExportersParameters.this),
                                new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, pQuestion.DialogResult result) {
                                        if (result == pQuestion.DialogResult.OK) {
                                            for(cExporterSkeleton.FieldDefinition fd : mEXPY.getFields()) {
                                                fd.value = (String) getDataViewById("main").EditorCollectionFindByName(fd.fieldName).GetCurrentValue();
                                            }

                                            mEXPY.startPaymentProcedure(activityForReboot(aExportersParameters.this));
                                            mEXPY.setInvoiceNumber("0001");
                                            mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                                                @Override
                                                public void onResult(Object caller, cExporterPaymentSkeleton.PaymentResult paymentResult, String errorMessage, int errorCode, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment paymentStruct) {
                                                }
                                            });

                                            mEXPY.mCallerActivity = callerForReboot(aExportersParameters.this);
                                            ((cExporterEDRSkeleton) mEXPY).doReboot(contextForReboot(aExportersParameters.this));
                                        }
                                    }
                        });
                        return true;
                    }
                    // Same confirmed pattern, ending in doFill on the EDR exporter.
                    if (pBasics.isEquals(action.getCode(), "refillButton")) {
                        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_SURE_TO_REFILL"),
                                contextForRefillPrompt(aExportersParameters.this),
                                new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, pQuestion.DialogResult result) {
                                        if (result == pQuestion.DialogResult.OK) {
                                            for(cExporterSkeleton.FieldDefinition fd : mEXPY.getFields()) {
                                                fd.value = (String) getDataViewById("main").EditorCollectionFindByName(fd.fieldName).GetCurrentValue();
                                            }

                                            mEXPY.startPaymentProcedure(activityForRefill(aExportersParameters.this));
                                            mEXPY.setInvoiceNumber("0001");
                                            mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                                                @Override
                                                public void onResult(Object caller, cExporterPaymentSkeleton.PaymentResult paymentResult, String errorMessage, int errorCode, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment paymentStruct) {
                                                }
                                            });

                                            mEXPY.mCallerActivity = callerForRefill(aExportersParameters.this);
                                            ((cExporterEDRSkeleton) mEXPY).doFill(contextForRefill(aExportersParameters.this));
                                        }
                                    }
                        });
                        return true;
                    }
                    if (pBasics.isEquals(action.getCode(), "openDoorButton")) {
                        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_SURE_TO_OPEN_DOOR"),
                                contextForOpenDoorPrompt(aExportersParameters.this),
                                new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, pQuestion.DialogResult result) {
                                        if (result == pQuestion.DialogResult.OK) {
                                            for(cExporterSkeleton.FieldDefinition fd : mEXPY.getFields()) {
                                                fd.value = (String) getDataViewById("main").EditorCollectionFindByName(fd.fieldName).GetCurrentValue();
                                            }

                                            mEXPY.startPaymentProcedure(activityForOpenDoor(aExportersParameters.this));
                                            mEXPY.setInvoiceNumber("0001");
                                            mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                                                @Override
                                                public void onResult(Object caller, cExporterPaymentSkeleton.PaymentResult paymentResult, String errorMessage, int errorCode, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment paymentStruct) {
                                                }
                                            });

                                            // This manual door opening passes false as the second
                                            // doOpenDoor argument. runOpenDoor, which is reached
                                            // after a successful emptying, passes true instead.
                                            mEXPY.mCallerActivity = callerForOpenDoor(aExportersParameters.this);
                                            ((cExporterEDRSkeleton) mEXPY).doOpenDoor(contextForOpenDoor(aExportersParameters.this), false);
                                        }
                                    }
                        });
                        return true;
                    }
                    // Editor values are copied before the question is shown, so they are captured
                    // even if the user then cancels. The close itself runs only on OK.
                    if (pBasics.isEquals(action.getCode(), "closeButton")) {
                        for(cExporterSkeleton.FieldDefinition fd : mEXPY.getFields()) {
                            fd.value = (String) getDataViewById("main").EditorCollectionFindByName(fd.fieldName).GetCurrentValue();
                        }
                        // The question object is built first so that its result listener can be
                        // attached before RunNoModal shows it.
                        pQuestion q = new pQuestion(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                cComponentsCommon.INSTANCE.getMasterLanguageString("SURE_TO_CLOSE_PAYMENTS"),
                                contextForClosePrompt(aExportersParameters.this));
                        q.setOnDialogResult(new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK) {
                                    mEXPY.startPaymentProcedure(activityForClose(aExportersParameters.this));
                                    mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                                        @Override
                                        public void onResult(Object caller, cExporterPaymentSkeleton.PaymentResult paymentResult, String errorMessage, int errorCode, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment paymentStruct) {
                                            // Any result other than Success shows the not-closed
                                            // message. Both messages are posted to the main
                                            // looper, so they are shown on the UI thread whichever
                                            // thread delivers the callback.
                                            switch (paymentResult) {
                                                case Success:
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            pMessage.ShowMessage(contextForCloseSuccess(aExportersParameters.this),
                                                                    cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                                                    cComponentsCommon.INSTANCE.getMasterLanguageString("cierre_payments_close"));
                                                        }
                                                    });
                                                    break;
                                                default:
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            pMessage.ShowMessage(contextForCloseFailure(aExportersParameters.this),
                                                                    cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                                                    cComponentsCommon.INSTANCE.getMasterLanguageString("cierre_payments_not_close"));
                                                        }
                                                    });
                                                    break;
                                            }
                                        }
                                    });

                                    // mCallerActivity is set just before doClose, after the
                                    // callback is in place, following the same order as the other
                                    // device calls.
                                    mEXPY.mCallerActivity = callerForClose(aExportersParameters.this);
                                    mEXPY.doClose(contextForClose(aExportersParameters.this));
                                }
                            }
                        });
                        q.RunNoModal();
                        return true;
                    }
                    if (pBasics.isEquals(action.getCode(), "paramDownloadButton")) {
                        for (cExporterSkeleton.FieldDefinition fd : mEXPY.getFields()) {
                            fd.value = (String) getDataViewById("main").EditorCollectionFindByName(fd.fieldName).GetCurrentValue();
                        }

                        mEXPY.startPaymentProcedure(activityForParamDownload(aExportersParameters.this));
                        mEXPY.setInvoiceNumber("0001");
                        mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                            @Override
                            public void onResult(Object caller, cExporterPaymentSkeleton.PaymentResult paymentResult, String errorMessage, int errorCode, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment paymentStruct) {
                            }
                        });

                        // The cast on the next line requires a cExporterDATACAP exporter, and the
                        // testModeButton branch below has the same requirement. Both pass the
                        // fixed arguments 1D and -1.
                        mEXPY.mCallerActivity = callerForParamDownload(aExportersParameters.this);
                        ((cExporterDATACAP) mEXPY).doParamDownload(contextForParamDownload(aExportersParameters.this), 1D, -1);
                        return true;
                    }
                    if (pBasics.isEquals(action.getCode(), "testModeButton")) {
                        for (cExporterSkeleton.FieldDefinition fd : mEXPY.getFields()) {
                            fd.value = (String) getDataViewById("main").EditorCollectionFindByName(fd.fieldName).GetCurrentValue();
                        }

                        mEXPY.startPaymentProcedure(activityForTestMode(aExportersParameters.this));
                        mEXPY.setInvoiceNumber("0001");
                        mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                            @Override
                            public void onResult(Object caller, cExporterPaymentSkeleton.PaymentResult paymentResult, String errorMessage, int errorCode, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment paymentStruct) {
                            }
                        });

                        mEXPY.mCallerActivity = callerForTestMode(aExportersParameters.this);
                        ((cExporterDATACAP) mEXPY).doForceTestMode(contextForTestMode(aExportersParameters.this), 1D, -1);
                        return true;
                    }
                    if (pBasics.isEquals(action.getCode(), "manageButton")) {
                        // Hands the activity to the AdyenNyc1 device manager. This branch reads no
                        // editor values and leaves mEXPY untouched.
                        AdyenNyc1.Companion.launchDeviceManager(activityForManage(aExportersParameters.this));
                        return true;
                    }
                    if (pBasics.isEquals(action.getCode(), "searchPOIButton")) {
                        // Requests the device list from the exporter and shows the items passed
                        // back in a single-choice dialog. Nothing is written until the user
                        // confirms with the positive button.
                        mEXPY.getDeviceList(new cExporterPaymentSkeleton.IDeviceListResultCallback() {
                            @Override
                            public void onGetDeviceListResult(ArrayList<Object> items) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(contextForDeviceSearch(aExportersParameters.this),
                                        psCommon.currentPragma.getDialogStyle());

                                // The preselected row is the index of the device whose display
                                // name equals the exporter's current device. When no device
                                // matches, the index is -1 and no row starts checked.
                                // getDeviceNames skips items that are not AdyenCardDevice, while
                                // the checked position indexes items directly, so rows and items
                                // line up only when every item is an AdyenCardDevice.
                                builder.setSingleChoiceItems(getDeviceNames(items), findDeviceIndex(items, (String) mEXPY.getCurrentDevice()), null)
                                        .setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                                // A position of -1 means OK was pressed with no row
                                                // checked. In that case nothing is stored and the
                                                // dialog simply closes.
                                                if (position >= 0) {
                                                    try {
                                                        Object item = items.get(position);
                                                        String deviceName = getDeviceDisplayName(items.get(position));
                                                        // The chosen name goes to the exporter and to the
                                                        // editor named by getCurrentDeviceFieldName. The
                                                        // serialized device goes to the editor named by
                                                        // getCurrentDeviceDataFieldName. Both editor writes
                                                        // are posted to the main looper.
                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    mEXPY.setCurrentDevice(deviceName);
                                                                    getDataViewById("main").EditorCollectionFindByName(mEXPY.getCurrentDeviceFieldName()).SetCurrentValue(deviceName);

                                                                    String eData = serializeDevice(item);
                                                                    getDataViewById("main").EditorCollectionFindByName(mEXPY.getCurrentDeviceDataFieldName()).SetCurrentValue(eData);
                                                                } catch (Exception err) {

                                                                }
                                                            }
                                                        });
                                                    } catch (Exception err) {
                                                    }
                                                }
                                                // The dialog is dismissed in every case, after any
                                                // selection has been posted.
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                        });
                        return true;
                    }


                    // Fallback for any other Custom code, reached after the named branches. The
                    // code itself is passed to doSpecialAction, so an exporter-specific button
                    // needs no branch here as long as the exporter handles that code.
                    for(cExporterSkeleton.FieldDefinition fd : mEXPY.getFields()) {
                        fd.value = (String) getDataViewById("main").EditorCollectionFindByName(fd.fieldName).GetCurrentValue();
                    }

                    mEXPY.startPaymentProcedure(activityForSpecial(aExportersParameters.this));
                    mEXPY.setInvoiceNumber("0001");
                    mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                        @Override
                        public void onResult(Object caller, cExporterPaymentSkeleton.PaymentResult paymentResult, String errorMessage, int errorCode, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment paymentStruct) {
                        }
                    });

                    mEXPY.mCallerActivity = callerForSpecial(aExportersParameters.this);
                    mEXPY.doSpecialAction(contextForSpecial(aExportersParameters.this), action.getCode());
                    return true;
            }
            // Actions that are not Custom are left to other handling by returning false.
            return  false;
        }
    };
    // ===========================

    public final void showEmptyingActions() {
        // Builds a fresh windowed action bar with two columns on each call and replaces the
        // actionBar field. The auto-drawer model code decides the choices: model code EDR00005
        // gets the two drawer options, and any other code gets the four hopper and recycler
        // options. Every option is made by createAction, so a click reaches customActionListener,
        // which hides this bar and runs runEmptying.
        actionBar = new fpActionBar(context);
        actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Right);
        actionBar.setParentView(null);
        actionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
        if (pBasics.isLandscapeCashRegister())
            actionBar.setLandscapeEcrExtraWidth(true);
        actionBar.setNumColumns(2);
        actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
        // Needs a configured auto-drawer device with a model, because the call chain on this line
        // dereferences both directly.
        String deviceModel = dDevices.loadDeviceAutoDrawer().getDeviceModel().getDeviceCode();
        if (pBasics.isEquals("EDR00005", deviceModel)) {
            actionBar.AddAction(createAction("DRAWER_EMPTYING_FULL",
                    cCommon.getLanguageString(R.string.DRAWER_EMPTYING_FULL),
                    cCommon.getDrawable(R.drawable.act_cajon),
                    ""));
            actionBar.AddAction(createAction("DRAWER_EMPTYING_PARTIAL",
                    cCommon.getLanguageString(R.string.DRAWER_EMPTYING_PARTIAL),
                    cCommon.getDrawable(R.drawable.act_cajon),
                    ""));
        } else {
            actionBar.AddAction(createAction("HOPPER_EMPTYING_FULL",
                    cCommon.getLanguageString(R.string.HOPPER_EMPTYING_FULL),
                    cCommon.getDrawable(R.drawable.act_cajon),
                    ""));
            actionBar.AddAction(createAction("HOPPER_EMPTYING_PARTIAL",
                    cCommon.getLanguageString(R.string.HOPPER_EMPTYING_PARTIAL),
                    cCommon.getDrawable(R.drawable.act_cajon),
                    ""));
            actionBar.AddAction(createAction("RECYCLER_EMPTYING_FULL",
                    cCommon.getLanguageString(R.string.RECYCLER_EMPTYING_FULL),
                    cCommon.getDrawable(R.drawable.act_cajon),
                    ""));
            actionBar.AddAction(createAction("RECYCLER_EMPTYING_PARTIAL",
                    cCommon.getLanguageString(R.string.RECYCLER_EMPTYING_PARTIAL),
                    cCommon.getDrawable(R.drawable.act_cajon),
                    ""));
        }
        actionBar.CreateVisualComponent();
        actionBar.Show();
    }

    /**
     * Asks for confirmation with the given message. On OK it copies the editor values and runs
     * doEmptying for the given part and full flag. On Success the next step depends on
     * hasElectronicLock: with a lock the user is asked whether to continue, and without one an
     * information message ends the flow. Every other result shows an alert.
     */
    public final void confirmEmptying(String message, cExporterEDRSkeleton.EdrPart part, boolean bool) {
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                message,
                contextForEmptying(aExportersParameters.this),
                new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            for(cExporterSkeleton.FieldDefinition fd : mEXPY.getFields()) {
                                fd.value = (String) getDataViewById("main").EditorCollectionFindByName(fd.fieldName).GetCurrentValue();
                            }

                            mEXPY.startPaymentProcedure(activityForEmptying(aExportersParameters.this));
                            mEXPY.setInvoiceNumber("0001");
                            mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                                @Override
                                public void onResult(Object caller, cExporterPaymentSkeleton.PaymentResult paymentResult, String errorMessage, int errorCode, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment paymentStruct) {
                                    // The whole result switch runs in one posted Runnable, so
                                    // every follow-up dialog is created on the UI thread.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            switch (paymentResult) {
                                                case Success:
                                                    // With an electronic lock, offer to open the door as the next step
                                                    if (mEXPY.hasElectronicLock()) {
                                                        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                                                cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_EMPTYING_COMPLETED_NEXT_STEP"),
                                                                contextForEmptyingNext(aExportersParameters.this),
                                                                new pQuestion.OnDialogResult() {
                                                                    @Override
                                                                    public void onResult(Object sender, pQuestion.DialogResult result) {
                                                                        // The answer is handled in a posted Runnable, so
                                                                        // runOpenDoor starts on the UI thread after this
                                                                        // callback returns. Any answer other than OK ends
                                                                        // the flow here.
                                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (result == pQuestion.DialogResult.OK)
                                                                                    runOpenDoor();
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                    } else {
                                                        pMessage.ShowMessage(contextForEmptyingSuccess(aExportersParameters.this),
                                                                cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                                                cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_EMPTYING_SUCCESS"),
                                                                pEnum.MessageKind.Information);
                                                    }
                                                    break;
                                                default:
                                                    pMessage.ShowMessage(contextForEmptyingError(aExportersParameters.this),
                                                            cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                                            cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_EMPTYING_ERROR"),
                                                            pEnum.MessageKind.Alert);
                                                    break;
                                            }
                                        }
                                    });
                                }
                            });

                            mEXPY.mCallerActivity = callerForEmptying(aExportersParameters.this);
                            ((cExporterEDRSkeleton) mEXPY).doEmptying(contextForEmptying(aExportersParameters.this), part, bool);
                        }
                    }
        });
    }

    /**
     * Rebuilds and shows a new emptying action bar, exactly as showEmptyingActions does.
     */
    public final void resetEmptyingActions() {
        showEmptyingActions();
    }

    /**
     * Builds a new windowed action bar with three withdrawal choices: coins, notes, or both. It
     * uses three columns on a landscape cash register and two otherwise. The choices go through
     * customActionListener to confirmWithdraw.
     */
    public final void showWithdrawalActions() {
        actionBar = new fpActionBar(context);
        actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Right);
        actionBar.setParentView(null);
        actionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);

        if (pBasics.isLandscapeCashRegister())
            actionBar.setNumColumns(3);
        else
            actionBar.setNumColumns(2);

        actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);

        actionBar.AddAction(createAction("WITHDRAW_COINS",
                cCommon.getLanguageString(R.string.WITHDRAW_COINS),
                cCommon.getDrawable(R.drawable.act_cajon),
                ""));
        actionBar.AddAction(createAction("WITHDRAW_NOTES",
                cCommon.getLanguageString(R.string.WITHDRAW_NOTES),
                cCommon.getDrawable(R.drawable.act_cajon),
                ""));
        actionBar.AddAction(createAction("WITHDRAW_COINS_NOTES",
                cCommon.getLanguageString(R.string.WITHDRAW_COINS_NOTES),
                cCommon.getDrawable(R.drawable.act_cajon),
                ""));


        // Closing the bar does not hide it directly. The user is asked whether to cancel, and only
        // an OK hides the bar, so any other answer leaves the withdrawal choices on screen.
        actionBar.setActionBarListener(new fpActionBar.IActionBarListener() {
            @Override
            public void onClose() {
                pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_ASK_FOR_CANCELLING_RESET"),
                        contextForCancelReset(aExportersParameters.this),
                        new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (result == pQuestion.DialogResult.OK)
                                    actionBar.Hide();
                            }
                        });

                    }
                });
            }
        });

        actionBar.CreateVisualComponent();
        actionBar.Show();
    }

    /**
     * Rebuilds and shows a new withdrawal action bar, exactly as showWithdrawalActions does.
     */
    public final void resetWithdrawActions() {
        showWithdrawalActions();
    }

    /**
     * Asks whether the withdrawal is done and keeps asking until the user answers OK; that answer
     * then opens the withdrawal action bar. Each new question is posted to the main looper, so the
     * repeat passes through the message queue and never nests calls on one stack.
     */
    public final void showWithdrawalCompletedQuestion() {
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_ASK_FOR_WITHDRAWAL_COMPLETED"),
                contextForCancelReset(aExportersParameters.this),
                new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (result == pQuestion.DialogResult.OK)
                                    showWithdrawalActions();
                                else
                                    showWithdrawalCompletedQuestion();
                            }
                        });
                    }
        });
    }

    /**
     * Maps an emptying action code to a confirmation message, a part and a full flag, then hands
     * them to confirmEmptying. The defaults are Hopper and not full, so the drawer codes keep part
     * Hopper. For example, RECYCLER_EMPTYING_FULL gives Recycler and true, and
     * DRAWER_EMPTYING_PARTIAL gives Hopper and false. An unknown code keeps the defaults with an
     * empty message, and the question is still shown.
     */
    public final void runEmptying(fpAction action) {
        cExporterEDRSkeleton.EdrPart part = cExporterEDRSkeleton.EdrPart.Hopper;
        boolean isFullReset = false;
        String message = "";
        switch (action.getCode()) {
            case "DRAWER_EMPTYING_PARTIAL":
                message = cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_SURE_TO_EMPTYING_DRAWER_PARTIAL");
                break;
            case "DRAWER_EMPTYING_FULL":
                message = cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_SURE_TO_EMPTYING_DRAWER_FULL");
                isFullReset = true;
                break;
            case "HOPPER_EMPTYING_PARTIAL":
                message = cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_SURE_TO_EMPTYING_HOPPER_PARTIAL");
                break;
            case "HOPPER_EMPTYING_FULL":
                message = cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_SURE_TO_EMPTYING_HOPPER_FULL");
                isFullReset = true;
                break;
            case "RECYCLER_EMPTYING_PARTIAL":
                part = cExporterEDRSkeleton.EdrPart.Recycler;
                message = cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_SURE_TO_EMPTYING_RECYCLERE_PARTIAL");
                break;
            case "RECYCLER_EMPTYING_FULL":
                part = cExporterEDRSkeleton.EdrPart.Recycler;
                message = cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_SURE_TO_EMPTYING_RECYCLER_FULL");
                isFullReset = true;
                break;
        }

        confirmEmptying(message, part, isFullReset);
    }

    /**
     * Shows the message as a question and, on OK, runs the stacker cancellation for the given
     * peripheral through a post to the main looper. The dialog uses the same context accessor as
     * the emptying flow.
     */
    public final void confirmPeripheralAction(String message, cExporterEDRSkeleton.EdrPeripheral peripheral) {
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                message,
                contextForEmptying(aExportersParameters.this),
                new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (result == pQuestion.DialogResult.OK) {
                                    runStackerCancellation(peripheral);
                                }
                            }
                        });

                    }
        });
    }

    /**
     * Hides the current action bar if one was ever created, then installs a callback that shows a
     * success message or an alert, and calls doStackerCancellation. Unlike the button branches, it
     * copies no editor values first, so the exporter uses whatever values the field definitions
     * already hold.
     */
    public final void runStackerCancellation(cExporterEDRSkeleton.EdrPeripheral peripheral) {
        if (actionBar != null)
            actionBar.Hide();
        mEXPY.startPaymentProcedure(activityForm);
        mEXPY.setInvoiceNumber("0001");
        mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
            @Override
            public void onResult(Object caller, cExporterPaymentSkeleton.PaymentResult paymentResult, String errorMessage, int errorCode, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment paymentStruct) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        switch (paymentResult) {
                            case Success:
                                pMessage.ShowMessage(contextForStackerSuccess(aExportersParameters.this),
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_STACKER_CANCELLATION_SUCCESS"));
                                break;
                            default:
                                pMessage.ShowMessage(contextForStackerError(aExportersParameters.this),
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_STACKER_CANCELLATION_ERROR"),
                                        pEnum.MessageKind.Alert);
                                break;
                        }
                    }
                });

            }
        });

        mEXPY.mCallerActivity = activityForm;
        ((cExporterEDRSkeleton) mEXPY).doStackerCancellation(context, peripheral);
    }

    /**
     * Maps a withdrawal code to its question and peripheral: WITHDRAW_COINS gives Coins,
     * WITHDRAW_NOTES gives Banknotes, and WITHDRAW_COINS_NOTES gives CoinsAndBanknotes. Any other
     * code keeps Coins with an empty question, and confirmPeripheralAction still shows that
     * question.
     */
    public final void confirmWithdraw(fpAction action) {
        String question = "";
        cExporterEDRSkeleton.EdrPeripheral part = cExporterEDRSkeleton.EdrPeripheral.Coins;

        switch (action.getCode()) {
            case "WITHDRAW_COINS":
                question = cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_SURE_TO_RESET_COINS");
                part = cExporterEDRSkeleton.EdrPeripheral.Coins;
                break;
            case "WITHDRAW_NOTES":
                question = cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_SURE_TO_RESET_NOTES");
                part = cExporterEDRSkeleton.EdrPeripheral.Banknotes;
                break;
            case "WITHDRAW_COINS_NOTES":
                question = cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_SURE_TO_RESET_COINS_NOTES");
                part = cExporterEDRSkeleton.EdrPeripheral.CoinsAndBanknotes;
                break;
        }

        confirmPeripheralAction(question, part);
    }

    /**
     * Entry point for a close request; it does the same as calling confirmClose.
     */
    public final void onCloseRequested() {
        confirmClose();
    }

    /**
     * Asks the close question and runs runClose only on OK, through a post to the main looper. The
     * dialog reuses the emptying context accessor.
     */
    public final void confirmClose() {
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_CLOSE_QUESTION"),
                contextForEmptying(aExportersParameters.this), new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == pQuestion.DialogResult.OK) {
                            runClose();
                        }
                    }
                });
            }
        });
    }

    /**
     * Calls doClose on the exporter cast to cExporterEDRSkeleton, using the page context. Success
     * shows nothing, and any other result shows an alert on the UI thread.
     */
    public final void runClose() {
        mEXPY.startPaymentProcedure(activityForm);
        mEXPY.setInvoiceNumber("0001");
        mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
            @Override
            public void onResult(Object caller, cExporterPaymentSkeleton.PaymentResult paymentResult, String errorMessage, int errorCode, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment paymentStruct) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        switch (paymentResult) {
                            case Success:
                                break;
                            default:
                                pMessage.ShowMessage(contextForCloseError(aExportersParameters.this),
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_CLOSING_ERROR"),
                                        pEnum.MessageKind.Alert);
                                break;
                        }
                    }
                });
            }
        });

        mEXPY.mCallerActivity = activityForm;
        ((cExporterEDRSkeleton) mEXPY).doClose(context);
    }

    /**
     * Opens the door, passing true as the second doOpenDoor argument. On Success an information
     * message is shown, and when its callback fires the withdrawal-completed question loop starts,
     * which leads on to the withdrawal actions. Any other result shows an alert.
     */
    public final void runOpenDoor() {
        mEXPY.startPaymentProcedure(activityForm);
        mEXPY.setInvoiceNumber("0001");
        mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
            @Override
            public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult paymentResult, String errorMessage, int errorCode, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment paymentStruct) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        switch (paymentResult) {
                            case Success:
                                pMessage.ShowMessage(contextForOpenSuccess(aExportersParameters.this),
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_OPENING_COMPLETED_NEXT_STEP"),
                                        pEnum.MessageKind.Information, new pMessage.OnMessageCallback() {
                                            @Override
                                            public void MessageCallback() {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showWithdrawalCompletedQuestion();
                                                    }
                                                });

                                            }
                                        });
                                break;
                            default:
                                pMessage.ShowMessage(contextForOpenError(aExportersParameters.this),
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_OPENING_ERROR"),
                                        pEnum.MessageKind.Alert);
                                break;
                        }
                    }
                });
            }
        });


        mEXPY.mCallerActivity = activityForm;
        ((cExporterEDRSkeleton) mEXPY).doOpenDoor(context, true);
    }

    /**
     * Every action built here is Custom and reports through customActionListener. Its code must be one
     * of the codes handled there, or a click does nothing.
     */
    public final fpAction createAction(String code, String caption, Drawable bitMap, Object infoExtra) {
        fpAction action = new fpAction();
        action.setCode(code);
        action.setCaption(caption);
        action.setIsEnabled(true);
        action.setBitmapResource(bitMap);
        action.setToolBarAction(pEnum.ToolBarAction.Custom);
        action.addActionListener(customActionListener);
        action.infoExtra = infoExtra;

        return action;
    }

    /**
     * Works like createAction, except that the action's enabled state ends as isEnabled. The later
     * setIsEnabled(isEnabled) call overrides the earlier setIsEnabled(true).
     */
    public final fpAction createActionWithEnabled(String code, String caption, Drawable bitMap, Object infoExtra, boolean isEnabled) {
        fpAction action = new fpAction();
        action.setCode(code);
        action.setCaption(caption);
        action.setIsEnabled(true);
        action.setBitmapResource(bitMap);
        action.setToolBarAction(pEnum.ToolBarAction.Custom);
        action.addActionListener(customActionListener);
        action.setIsEnabled(isEnabled);
        action.infoExtra = infoExtra;

        return action;
    }

    /**
     * Dispatches on the parameters string that doAction receives. The six emptying codes hide the
     * current action bar and go to runEmptying, while the three withdrawal codes go to
     * confirmWithdraw and leave the bar open. Any other value does nothing. parameters must not be
     * null, since a switch on a null String throws NullPointerException.
     */
    public fpAction.IActionListener customActionListener = new fpAction.IActionListener() {
        @Override
        public void doAction(fpAction action, String code, String parameters) {
            switch(parameters) {
                case "HOPPER_EMPTYING_PARTIAL":
                case "HOPPER_EMPTYING_FULL":
                case "RECYCLER_EMPTYING_PARTIAL":
                case "RECYCLER_EMPTYING_FULL":
                case "DRAWER_EMPTYING_PARTIAL":
                case "DRAWER_EMPTYING_FULL":
                    actionBar.Hide();
                    runEmptying(action);
                    break;
                case "WITHDRAW_COINS":
                case "WITHDRAW_NOTES":
                case "WITHDRAW_COINS_NOTES":
                    confirmWithdraw(action);
                    break;
            }
        }

        // Ignored: enabled-state changes of these actions need no update here.
        @Override
        public void enabledChanged(fpAction action) {

        }
    };

    /**
     * Stores the callback that canClose's dialogs call. A null value is allowed and simply skips
     * the close.
     */
    public void setOnCloseActions(OnCloseActions closeActions_) {
        closeActions = closeActions_;
    }

    /**
     * Empty overrides here and below: the page adds no filter bar, toolbar, data connection,
     * actions or footer of its own. Its editors and button actions are built in createFields.
     */
    @Override
    public void createFilterBar() {
    }

    /**
     * Creates the page inside parent, takes its assistpagebody as the view root for the editors,
     * and sets the card caption by passing the caption key to getLanguageString. This must run
     * before the constructor reads getCardCaption for the title.
     */
    public void instantiatePage(LinearLayout parent, String cardCaption) {
        this.pageContainer = createPage(parent, cardCaption);
        this.viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(cardCaption));
    }

    @Override
    public void createToolBar() {
    }

    @Override
    public void createDataConnection() {
    }

    @Override
    public void createActions() {
    }

    /**
     * Has the exporter load its stored parameters, then writes each non-label field's value into
     * its editor and records that value as oldValue. canClose compares against oldValue to decide
     * whether anything changed. Does nothing when there is no exporter.
     */
    private void loadFieldValues() {
        if (mEXPY != null) {
            mEXPY.loadParameters();
            for (cExporterSkeleton.FieldDefinition fd : mEXPY.getFields()) {
                if (fd.editorKind != pEnum.EditorKindEnum.Label) {
                    this.getDataViewById("main").EditorCollectionFindByName(fd.fieldName).SetCurrentValue(fd.value);
                    fd.oldValue = fd.value;
                }
            }
        }
    }

    /**
     * Copies the non-label editor values into the field definitions, then has the exporter save
     * them. Returns true on every path, including when there is no exporter.
     */
    private Boolean saveFieldValues() {
        if (mEXPY == null) return true;

        for(cExporterSkeleton.FieldDefinition fd : mEXPY.getFields()) {
            if (fd.editorKind != pEnum.EditorKindEnum.Label) {
                fd.value = (String) this.getDataViewById("main").EditorCollectionFindByName(fd.fieldName).GetCurrentValue();
            }
        }

        mEXPY.saveParameters();

        return true;
    }

    /**
     * Loads the stored values into the editors once the view reports it is initialized.
     * loadFieldValues needs the "main" editors to exist by then.
     */
    @Override
    public void viewInitialized() {
        loadFieldValues();
    }
    /**
     * Returns true only when the page may close at once: either there is no exporter, or every
     * check passes with no changes, in which case the values are saved first. It returns false
     * whenever it shows a dialog, and closing then depends on closeActions. For example, an empty
     * commStoreId that is mandatory, enabled and visible sets fillFields to false, so the discard
     * question appears and OK closes without saving.
     */
    @Override
    public Boolean canClose() {
        if (mEXPY == null) return true;

        Boolean fillFields = true;
        Boolean changed = false;
        Boolean fail = false;
        for(cExporterSkeleton.FieldDefinition fd : mEXPY.getFields()) {
            // Only fields whose variableName passes isNotNullAndEmpty are checked. An empty value
            // blocks closing only for debitSelection, creditSelection, commStoreId and
            // commDestPOI, and only while that field is mandatory, enabled and visible.
            if (pBasics.isNotNullAndEmpty(fd.variableName)) {
                String cv = (String) this.getDataViewById("main").EditorCollectionFindByName(fd.fieldName).GetCurrentValue();
                if (!pBasics.isNotNullAndEmpty(cv)) {
                    if ((pBasics.isEquals("debitSelection", fd.fieldName) || (pBasics.isEquals("creditSelection", fd.fieldName)))) {
                        if (fd.mandatory && fd.isEnabled && fd.isVisible)
                            fillFields = false;
                    }
                    if ((pBasics.isEquals("commStoreId", fd.fieldName) || (pBasics.isEquals("commDestPOI", fd.fieldName)))) {
                        if (fd.mandatory && fd.isEnabled && fd.isVisible)
                            fillFields = false;
                    }
                }
                // changed is set for any checked field whose current value differs from the
                // oldValue that loadFieldValues recorded, whether the value is empty or not.
                if (!pBasics.isEquals(cv, fd.oldValue)) {
                    changed = true;
                }
            }
        }

        // The exporter has the final say: doCanSaveParameters can block closing even when every
        // required field is filled.
        if (!fillFields || !mEXPY.doCanSaveParameters(this.getDataViewById("main"))) fail = true;

        if (fail) {
            fpGatewayMessage dlg = new fpGatewayMessage(context);
            dlg.setKind(pEnum.MessageKind.Question);
            dlg.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
            dlg.setExtendedInfo("");
            dlg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                @Override
                public void onResult(Object sender, Boolean result) {
                    if (result) {
                        if (closeActions != null) closeActions.onClose();
                    }
                }
            });
            dlg.RunNoModal();
            return false;
        }

        // When cExporterADYENNYC1.isInstanciable accepts the payment gateway's device code, the
        // NYC1 session is cleared. External payment functions are then reinitialized. Both steps
        // run on every path past the failure check, whether or not anything changed.
        fpBaseDevice dev = dDevices.loadDevicePaymentGateway();

        if ((dev != null) && (cExporterADYENNYC1.isInstanciable(dev.getDeviceModel().getDeviceCode()))) {
            cCommon.clearNyc1Session(false, null);
        }
        cCommon.initializeExternalPaymentFunctions();

        // When something changed, the user decides: yes saves and then closes through
        // closeActions, while no closes without saving. Either way this call returns false. When
        // nothing changed, the values are still saved and true is returned.
        if (changed) {
            fpGatewayMessage dlg = new fpGatewayMessage(context);
            dlg.setKind(pEnum.MessageKind.Question);
            dlg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
            dlg.setExtendedInfo("");
            dlg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                @Override
                public void onResult(Object sender, Boolean result) {
                    if (result) {
                        if (saveFieldValues())
                            if (closeActions != null) closeActions.onClose();
                    } else {
                        if (closeActions != null) closeActions.onClose();
                    }
                }
            });
            dlg.RunNoModal();
            return false;
        } else {
            if (saveFieldValues()) return true;
            return false;
        }
    }
    /**
     * Closes the base data object, then calls cPersistMedios.Initialize, then detaches the page
     * views. The null check lets close run when no page was created or after an earlier close.
     */
    @Override
    public void close() {
        super.close();

        cPersistMedios.Initialize();

        if (pageContainer != null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    @Override
    public void createFooterBar() {
    }

    /**
     * Fills the "main" data view with a centered header label, Lbl_0, holding the exporter's
     * configuration caption plus a newline; with no exporter, Lbl_0 holds just the newline. Then
     * one editor is added per exporter field, using its kind, name, vertical position, width,
     * height, label, read-only flag and domain. Optional caption, image-button and drawable
     * settings apply only when the field asks for them.
     */
    @Override
    public void createFields() {
        String sLabel = "\n";
        if (mEXPY != null) sLabel = mEXPY.getConfigurationCaption() + "\n";

        this.addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_0", null, 50, 90, -1, -2, sLabel, null, true, "", 0);

        if (mEXPY != null) {
            for (cExporterSkeleton.FieldDefinition fd : mEXPY.getFields()) {
                int height = fd.editorHeight;
                this.addEditor("main", fd.editorKind, fd.fieldName, null, 1, fd.editorYPos, fd.editorWidth, height, fd.editorLabel, null, fd.editorReadOnly, fd.editorDomain, 0);
                if (fd.twoLinesCaption) this.getDataViewById("main").EditorCollectionFindByName(fd.fieldName).setTwoLinesCaption(true);
                if (fd.isImageTextButton) {
                    this.getDataViewById("main").EditorCollectionFindByName(fd.fieldName).setButtonTextImage(true);
                }
                if (fd.drawableResource != 0)
                    this.getDataViewById("main").EditorCollectionFindByName(fd.fieldName).setButtonDrawableResource(fd.drawableResource);
                if (fd.drawable != null)
                    this.getDataViewById("main").EditorCollectionFindByName(fd.fieldName).setButtonDrawable(fd.drawable);
                // Registers a Custom action named after the field and binds it to the button's
                // click, which routes the click into the Custom branch of ActionExecuteListener.
                if (fd.editorKind == pEnum.EditorKindEnum.Button) {
                    this.addAction("main", 0, fd.fieldName, fd.fieldName, pEnum.ToolBarAction.Custom, "main");
                    this.getDataViewById("main").EditorCollectionFindByName(fd.fieldName).setActionOnClick(this.getDataActionById("main").actionCollectionFindByName(fd.fieldName));
                } else {
                    if (fd.editorKind == pEnum.EditorKindEnum.Label) {
                        this.getDataViewById("main").EditorCollectionFindByName(fd.fieldName).setLabelClass(fd.editorLabelClass);
                    } else {
                        // When the exporter's doFieldValueChanged returns true for this editor's
                        // change, every other field is refreshed from its definition: enabled,
                        // visible and read-only state. A disabled non-label field is also reset to
                        // its defaultValue. The changed editor itself is skipped, so its new value
                        // is not overwritten. Fields whose component has not been created yet are
                        // skipped as well.
                        this.getDataViewById("main").EditorCollectionFindByName(fd.fieldName).addOnCurrentValueChangedListener(new fpEditor.OnCurrentValueChangedListener() {
                            @Override
                            public void OnCurrentValueChanged(Object sender, Object currentValue) {
                                if (mEXPY.doFieldValueChanged(((fpEditBaseControl) sender).getEditor().getEditorName(), currentValue)) {

                                    for (cExporterSkeleton.FieldDefinition fd : mEXPY.getFields()) {
                                        if (!pBasics.isEquals(((fpEditBaseControl) sender).getEditor().getEditorName(), fd.fieldName)) {
                                            if (((fpGatewayEditBaseControl) getDataViewById("main").EditorCollectionFindByName(fd.fieldName).getComponentReference()) != null) {
                                                ((fpGatewayEditBaseControl) getDataViewById("main").EditorCollectionFindByName(fd.fieldName).getComponentReference()).setEnabled(fd.isEnabled);
                                                ((fpGatewayEditBaseControl) getDataViewById("main").EditorCollectionFindByName(fd.fieldName).getComponentReference()).setVisible(fd.isVisible);
                                                ((fpGatewayEditBaseControl) getDataViewById("main").EditorCollectionFindByName(fd.fieldName).getComponentReference()).setOnlyRead(fd.editorReadOnly);
                                                if ((fd.editorKind != pEnum.EditorKindEnum.Label) && (!fd.isEnabled)) {
                                                    getDataViewById("main").EditorCollectionFindByName(fd.fieldName).SetCurrentValue(fd.defaultValue);
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        });
                    }
                }

            }
        }
        // Runs after the loop so the header label ends up centered. The lookup works even without
        // an exporter, because Lbl_0 is always added.
        this.getDataViewById("main").EditorCollectionFindByName("Lbl_0").setLabelClass("CENTER");
    }

    /**
     * Lets the exporter run an asynchronous pre-save step before closing. When
     * isPreSaveParametersEnabled is true, the editor values are copied into every field and the
     * result of preSaveParameters is passed on to completion. Otherwise completion receives save
     * at once. A null completion is allowed in both paths. This method requires an exporter, since
     * mEXPY is used directly.
     */
    public void CanCloseAsync(ICanCloseAsyncCallback completion) {
        if (mEXPY.isPreSaveParametersEnabled()) {
            for (cExporterSkeleton.FieldDefinition fd : mEXPY.getFields()) {
                fd.value = (String) this.getDataViewById("main").EditorCollectionFindByName(fd.fieldName).GetCurrentValue();
            }

            mEXPY.preSaveParameters(context, this.getDataViewById("main"), new cExporterPaymentSkeleton.IPreSaveParametersCallback() {
                @Override
                public void completed(cExporterPaymentSkeleton.PreSaveParametersCallbackEnum result) {
                    if (completion != null)
                        completion.completed(result);
                }
            });
        } else {
            if (completion != null)
                completion.completed(cExporterPaymentSkeleton.PreSaveParametersCallbackEnum.save);
        }
    }

    /**
     * Receives the pre-save outcome from CanCloseAsync. The value save is passed when no pre-save
     * step runs.
     */
    public interface ICanCloseAsyncCallback {
        void completed(cExporterPaymentSkeleton.PreSaveParametersCallbackEnum saveResult);
    }

    /**
     * Passes the exporter's asynchronous load on to completion, or completes at once when there is
     * no exporter. A null completion is ignored.
     */
    @Override
    public void asyncLoad(IAsyncLoad completion) {
        if (mEXPY != null) {
            mEXPY.asyncLoad(new cExporterPaymentSkeleton.IAsyncLoad() {
                @Override
                public void completed() {
                    if (completion != null)
                        completion.completed();
                }
            });
        } else {
            if (completion != null)
                completion.completed();
        }
    }

    /**
     * Returns the display name of an AdyenCardDevice; any other object gives an empty string.
     */
    public final String getDeviceDisplayName(Object device) {
        if (device instanceof AdyenCardDevice) {
            return ((AdyenCardDevice) device).getDisplayName();
        }
        return "";
    }

    /**
     * Serializes an AdyenCardDevice through AdyenNyc1 for the device-data editor; any other object
     * gives an empty string.
     */
    public final String serializeDevice(Object device) {
        if (device instanceof AdyenCardDevice) {
            return AdyenNyc1.Companion.serializeCardReaderDevice((AdyenCardDevice) device);
        }
        return "";
    }

    /**
     * Returns the index in devices of the first AdyenCardDevice whose display name equals
     * deviceId, or -1 when none does. For items [A named R1, B named R2] and deviceId R2, it
     * returns 1. Items that are not AdyenCardDevice are skipped, but they still count toward the
     * index.
     */
    public final int findDeviceIndex(ArrayList<Object> devices, String deviceId) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i) instanceof AdyenCardDevice) {
                AdyenCardDevice item = (AdyenCardDevice) devices.get(i);
                if (pBasics.isEquals(item.getDisplayName(), deviceId))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Collects the display names of the AdyenCardDevice items in order and skips every other item.
     * An empty list gives an empty array.
     */
    public final CharSequence[] getDeviceNames(ArrayList<Object> devices) {
        ArrayList<String> cs = new ArrayList<>();
        for (Object item : devices) {
            if (item instanceof AdyenCardDevice) {
                AdyenCardDevice device = (AdyenCardDevice) item;
                cs.add(device.getDisplayName());
            }
        }
        return cs.toArray(new CharSequence[0]);
    }

    /**
     * On a PaymentGateway page whose device code passes cExporterADYENNYC1.isInstanciable,
     * installs a DeviceListCallback on the exporter so device lists come from AdyenNyc1. Other
     * pages and device codes install nothing.
     */
    @Override
    public void manuallyCreateComponents() {
        switch (page) {
            case PaymentGateway:
                fpBaseDevice dev = dDevices.loadDevicePaymentGateway();
                if ((dev != null) && (dev.getDeviceModel() != null) && (cExporterADYENNYC1.isInstanciable(dev.getDeviceModel().getDeviceCode()))) {
                    this.mEXPY.setDeviceListCallback(new DeviceListCallback(this));
                }
                break;
        }
    }

    /**
     * Answers the exporter's device-list requests by posting a DeviceListRunnable to the main
     * looper. The nested classes are static, so each holds only what is passed to its constructor.
     */
    static class DeviceListCallback implements cExporterPaymentSkeleton.IDeviceListCallback {
        private final aExportersParameters parameters;

        public DeviceListCallback (aExportersParameters parameters) {
            this.parameters = parameters;
        }

        @Override
        public void onGetDeviceList(cExporterPaymentSkeleton.IDeviceListResultCallback callback) {
            // Posting moves the work onto the main thread, whichever thread the exporter calls
            // from.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new DeviceListRunnable(this, callback));
        }

        /**
         * Bridges from plain Java into a coroutine that runs the device query.
         */
        static class DeviceListRunnable implements Runnable {
            private final cExporterPaymentSkeleton.IDeviceListResultCallback callback;
            private final DeviceListCallback listenerOwner;

            public DeviceListRunnable (DeviceListCallback listenerOwner, cExporterPaymentSkeleton.IDeviceListResultCallback callback) {
                this.listenerOwner = listenerOwner;
                this.callback = callback;
            }

            @Override
            public void run() {
                // Launches in GlobalScope on Dispatchers.Main with CoroutineStart.DEFAULT, so the
                // coroutine is scheduled at once on the main thread and its scope is not bound to
                // the page.
                GlobalScope scope = GlobalScope.INSTANCE;
                BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new Function2<CoroutineScope, Continuation<? super Unit>, Object>() {
                    @Nullable
                    @Override
                    public Object invoke(@NonNull CoroutineScope coroutineScope, @NonNull Continuation<? super Unit> continuation) {
                        // Java form of the suspend lambda: the suspend function
                        // getCardsIdentifiers is called with this coroutine's continuation, and
                        // its return value, possibly the suspension marker, is returned as the
                        // lambda result. The application's main context is used here, not the
                        // page's context.
                        return AdyenNyc1.Companion.getCardsIdentifiers(psCommon.INSTANCE.getContextMain(),new DevicesResponseCallback(DeviceListRunnable.this, callback), continuation);
                    }
                });
            }

            /**
             * Turns the Adyen device list into the exporter's ArrayList<Object> form and hands it
             * to the result callback. A null callback drops the response.
             */
            static class DevicesResponseCallback implements IAdyenNyc1GetDevices {
                private final cExporterPaymentSkeleton.IDeviceListResultCallback callback;

                /**
                 * The runnable argument is accepted, but only the callback is kept.
                 */
                public DevicesResponseCallback (DeviceListRunnable runnable, cExporterPaymentSkeleton.IDeviceListResultCallback callback) {
                    this.callback = callback;
                }

                @Override
                public void onResponse(@NonNull List<AdyenCardDevice> response) {
                    // The response is copied into a new ArrayList, so changes to the list handed
                    // to the exporter do not affect the response list.
                    if (this.callback != null)
                        this.callback.onGetDeviceListResult(new ArrayList<Object>(response));
                }
            }
        }
    }
}
