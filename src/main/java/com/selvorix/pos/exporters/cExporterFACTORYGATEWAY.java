/*
 * Connects the POS payment-exporter framework to a card-payment gateway. It defines and checks the
 * setup form and fetches the terminal's API key over REST. It runs sales, voids, closes, reprints,
 * adjustments, version, status, pairing and activation requests as tasks on background threads.
 * Most operations pass through the same layers: a do* entry shows the progress dialog, a
 * prepare/send method updates the dialog texts, a relay wrapper reposts task results to the main
 * thread through SendResponseCallback, and a start or _internal method launches the task. Payment
 * results go through ProcessResponse, which fills the shared transaction fields that the
 * PrefetchExporterPaymentCallBackResult calls after it read. The setup buttons and the save step
 * refresh apiKey with fetchApiKey before they go on.
 */
package com.selvorix.pos.exporters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericDataView;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.CurrentDateProvider;
import com.selvorix.pos.commons.persistence.TimeStringHelper;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.exporters.factoryGatewayComponents.FactoryPAYErrors;
import com.selvorix.pos.exporters.factoryGatewayComponents.restful.RestfulGetTerminalApiKey;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.DoSaleVoidResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.GetTerminalApiKeyResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.ui.AskPinCode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Currency;

import org.json.JSONObject;

public class cExporterFACTORYGATEWAY extends cExporterPaymentSkeleton {
    /**
     * Detail text for the latest result. ProcessResponse sets it to buildErrorMessage's text or to
     * empty, and the payment callbacks hand it on together with transactionResult. It must
     * therefore be written before each Prefetch call that reads it.
     */
    public String transactionResultExtendedText = "";

    /**
     * Operation name that ProcessResponse reads to derive onlyAuth and copies into the stored
     * PayInfoExtra JSON. While it is null, onlyAuth becomes false and PayInfoExtra.OPERATION stays
     * null.
     */
    protected String OPERATION;
    protected boolean sendPayment_internal_reint;

    public static String sharedValue;

    /**
     * Passes name and class up to the skeleton, then switches off manual card entry and cancelling
     * a running transaction for every instance.
     */
    public cExporterFACTORYGATEWAY(String globalfpayName, String globalfpayClass) { super(globalfpayName, globalfpayClass); mAllowManual = false; mAllowCancelTransaction=false; }

    public String TAG = "cExporterFACTORYGATEWAY";

    /**
     * Returns the gateway amount unchanged and does not consult the currency code. ProcessResponse
     * formats the result with String.valueOf, so 12.5 becomes "12.5".
     */
    public double getTotalFromAmount(double amount, String currency)
    {
        return amount;
    }

    /**
     * Converts a major-unit amount to minor units. It shifts the decimal point by the currency's
     * default fraction digits from java.util.Currency and then truncates with longValue. Example:
     * 12.34 in EUR (2 digits) gives 1234, 12.345 becomes 1234.5 and is truncated to 1234, and
     * 12.34 in JPY (0 digits) gives 12. An unknown ISO code makes Currency.getInstance throw
     * IllegalArgumentException.
     */
    public long getAmountFromTotal(double amount, String currency)
    {
        int digits = Currency.getInstance(currency).getDefaultFractionDigits();

        // BigDecimal.valueOf goes through Double.toString, so 12.34 stays exactly 12.34. Building
        // the BigDecimal straight from the double would carry its binary representation error into
        // the shift.
        BigDecimal BigDigits = BigDecimal.valueOf(amount);
        BigDigits = BigDigits.movePointRight(digits);
        return BigDigits.longValue();
    }

    /**
     * Formats with exactly two decimals and no grouping, then swaps a comma decimal separator for
     * a dot so the text does not depend on the locale. Example: 3.5 gives "3.50" under a dot
     * locale, and under a comma locale DecimalFormat first yields "3,50", which becomes "3.50".
     * Any exception leaves the "0.00" default.
     */
    public String getAmountString(double amount)
    {
        DecimalFormat df = new DecimalFormat("0.00");
        String result = "0.00";

        try {
            result = df.format(amount);
            if (result!=null) result = result.replace(',','.');
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * True only for the exact stored value "S". "N", an empty value or any other text counts as
     * disabled.
     */
    public final boolean isDebitCreditEnabled() {
        if (pBasics.isEquals("S",getField("debitcreditSwitch").value)) return true;
        return false;
    }

    /**
     * Seeds the debit/credit settings only while the switch holds neither "S" nor "N", that is,
     * before a choice has ever been stored. Once either value is stored, later calls leave all
     * three fields alone. The current region picks the seed: region "38" turns the split on with
     * preset debit and credit selections, and every other region turns it off with empty
     * selections.
     */
    public void initializeParamsForDefault() {
        if (pBasics.isEquals("38",psCommon.INSTANCE.getCurrentRegion())) {
            if (!pBasics.isEquals("S",getField("debitcreditSwitch").value) && !pBasics.isEquals("N",getField("debitcreditSwitch").value)) {
                saveFieldValue("debitcreditSwitch","S");
                saveFieldValue("debitSelection","3");
                saveFieldValue("creditSelection","2");
            }
        } else {
            if (!pBasics.isEquals("S",getField("debitcreditSwitch").value) && !pBasics.isEquals("N",getField("debitcreditSwitch").value)) {
                saveFieldValue("debitcreditSwitch","N");
                saveFieldValue("debitSelection","");
                saveFieldValue("creditSelection","");
            }
        }
    }

    /**
     * Only the variation code "TEF00027" maps to this exporter; every other code yields false.
     */
    public static boolean isInstanciable(String variation) {
        if (pBasics.isEquals("TEF00027", variation)) return true;
        return false;
    }

    @Override
    public boolean isPreSaveParametersEnabled() {
        return true;
    }

    @Override
    public Boolean isPaymentEnabled(Context context) {
        return true;
    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() { return pEnum.preAuthEnum.Never; }

    /**
     * Cashback needs both the license property and the switch set to "S". The license is checked
     * first because defineFields adds the cashback field under that same license check.
     */
    @Override
    public boolean allowCashBack() {
        if (!fpConfigData.isLicensePropertyEnabled("AEVI_TBK_CASHBACK_ENABLED")) return false;
        try {
            if (pBasics.isEquals("S",getField("cashbackSwitch").value)) return true;
        } catch (Exception e) {
            // the cashback field only exists when the license enables it
        }
        return false;
    }

    @Override
    public Reprint allowReprint() {
        return Reprint.All;
    }

    /**
     * Registers the setup form: the connection identifiers, the hidden apiKey, the optional
     * cashback switch, auto-close, the debit/credit split and four action buttons. The first
     * argument of each addField is the key that every other method passes to getField, so renaming
     * one here breaks those lookups. The upper-case names such as TERMINALID are the stored
     * variable names that preSaveParameters tests for.
     */
    @Override
    public void defineFields() {
        pEnum.EditorKindEnum editorNormal = pEnum.EditorKindEnum.Edit;
        cCore core = cCore.INSTANCE;

        addField("terminalId", editorNormal, 1, 300, core.getMasterLanguageString("EXP_FPAY_TERMINALID"), "DM_NOMBRE_60", false, "TERMINALID", variableClassEnum.Terminal, "", true);
        addField("requesterId", editorNormal, 1, 200, core.getMasterLanguageString("EXP_FPAY_REQUESTER_ID"), "DM_NOMBRE_60", false, "REQUESTERID", variableClassEnum.Terminal, "", true);
        addField("apiKey", editorNormal, 2, 800, core.getMasterLanguageString("EXP_FPAY_APIKEY"), "DM_NOMBRE_60", false, "APIKEY", variableClassEnum.Terminal, "", false);

        // The cashback switch exists only under this license property, and allowCashBack repeats
        // the same check before it reads the switch.
        if (fpConfigData.isLicensePropertyEnabled("AEVI_TBK_CASHBACK_ENABLED")) {
            addField("cashbackSwitch", pEnum.EditorKindEnum.Switch, 3, 300, core.getMasterLanguageString("EXP_AEVI_CASHBACK"), "DM_SINO", false, "CASHBACKSWITCH", variableClassEnum.Terminal, "N", false);
            getField("cashbackSwitch").twoLinesCaption = true;
        }

        addField("autocloseSwitch", pEnum.EditorKindEnum.Switch, 3, 300, core.getMasterLanguageString("EXP_AEVI_AUTOCLOSE"), "DM_SINO", false, "AUTOCLOSESWITCH", variableClassEnum.Terminal, "N", true);
        getField("autocloseSwitch").twoLinesCaption = true;

        addField("debitcreditSwitch", pEnum.EditorKindEnum.Switch, 4, 300, core.getMasterLanguageString("EXP_AEVI_DEBIT_CREDIT"), "DM_SINO", false, "DEBITCREDITSWITCH", variableClassEnum.Terminal, "", true);

        // The explanatory label has a null variable name, so the loop in preSaveParameters skips
        // it. Its height of -2 and its EXTRA_PADDING class go to the editor as they stand.
        addField("debitcreditLabel", pEnum.EditorKindEnum.Label, 5, 400, core.getMasterLanguageString("EXP_AEVI_DEBIT_CREDIT_EXPLANATION"), "DM_SINO", false, null, variableClassEnum.Terminal, "N", false);
        getField("debitcreditLabel").editorHeight = -2;
        getField("debitcreditLabel").editorLabelClass = "EXTRA_PADDING";

        addField("debitSelection", pEnum.EditorKindEnum.ComboBox, 6, 200, core.getMasterLanguageString("EXP_AEVI_DEBIT_SELECTION"), "DM_MEDIOSPAGO_TARJETA", false, "DEBITSELECTION", variableClassEnum.Terminal, "", true);
        addField("creditSelection", pEnum.EditorKindEnum.ComboBox, 6, 200, core.getMasterLanguageString("EXP_AEVI_CREDIT_SELECTION"), "DM_MEDIOSPAGO_TARJETA", false, "CREDITSELECTION", variableClassEnum.Terminal, "", true);

        // Buttons carry an empty variable name, so preSaveParameters neither checks nor compares
        // them. Their names are the action strings that doSpecialAction switches on.
        addField("getVersionButton", pEnum.EditorKindEnum.Button, 9, 180, core.getMasterLanguageString("EXP_TRX_GetVersion"), "", false,"", variableClassEnum.Terminal,"",false);
        addField("pairButton", pEnum.EditorKindEnum.Button, 9, 180, core.getMasterLanguageString("EXP_TRX_Pair"), "", false,"", variableClassEnum.Terminal,"",false);
        addField("getStatusButton", pEnum.EditorKindEnum.Button, 9, 180, core.getMasterLanguageString("EXP_TRX_GetStatus"), "", false,"", variableClassEnum.Terminal,"",false);
        addField("activateButton", pEnum.EditorKindEnum.Button, 9, 180, core.getMasterLanguageString("VW_ACTIVATE"), "", false,"", variableClassEnum.Terminal,"",true);

        // apiKey is never typed in by hand. fetchApiKey fills it from the gateway, and
        // doCanSaveParameters still requires it to be non-empty.
        getField("apiKey").isVisible = false;

        // Stored values are loaded first because initializeParamsForDefault decides from the
        // loaded switch value whether defaults are still needed.
        loadParameters();
        initializeParamsForDefault();
    }

    /**
     * Queries the device version through sendTestCommand; the amount and currency arguments are
     * not read. The method returns true at once. The outcome arrives later on the main thread
     * through the text callback, which closes the progress dialog and shows found or not found,
     * followed by the device's extra text.
     */
    @Override
    public boolean doTest(Context context, double amount, int currency) {
        this.showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        sendTestCommand(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean success, ErrorResponse result) {

            }

            @Override
            public void onResult(int resultCode, boolean success, DoSaleVoidResponse result) {

            }

            @Override
            public void onResult(int resultCode, boolean success, String infoExtra) {
                dismissDialog();
                if (success == true) {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND") + "\n" + infoExtra, pEnum.MessageKind.Information);
                } else {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + infoExtra, pEnum.MessageKind.Error);
                }
            }
        });
        return true;
    }

    public static boolean isCloseInBatchAvailable(String variation) { return true; }

    @Override
    public boolean allowVoidAfterClosing() { return true; }

    @Override
    public void beforeClosing() {
    }

    /**
     * A close is reported as possible only when the auto-close switch holds "S".
     */
    @Override
    public boolean isCloseable() {
        if (pBasics.isEquals("S",getField("autocloseSwitch").value)) return true;
        return false;
    }

    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() {
        return pEnum.PrintVoucherEnum.Never;
    }

    @Override
    public boolean mustSignOnScreen() {
        return false;
    }

    @Override
    public void requestScreenSignature() {
    }

    public static boolean isConfigurable(String variation) {
        return true;
    }

    public static boolean isForSingleTerminal(String variation) {
        return true;
    }

    @Override
    public String getFieldHeader() {
        return "FPAY_";
    }

    @Override
    public String getConfigurationCaption() {
        return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosFPAY");
    }

    /**
     * Unlike the overload without arguments, this returns the language key itself rather than its
     * translation.
     */
    @Override
    public String getConfigurationCaption(String s) {
        return "ConfiguracionParametrosFPAY";
    }

    @Override
    public String getConfigurationHelpCaption(String s) {
        return "Ayuda___CONFIGURACIONFPAY";
    }

    @Override
    public String getConfigurationHelpContent(String s) {
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }

    @Override
    public pEnum.PrintVoucherMode printVoucherMode() {
        return pEnum.PrintVoucherMode.GatewayLibrary;
    }

    /**
     * Reads the editors' current values in fView rather than the stored fields, so unsaved edits
     * are what get checked. Missing terminal id, requester id or apiKey blocks the save without
     * any message. With the split switch at "S", both selections are required and must differ, and
     * each failure shows an alert. Example: debit "3" with credit "3" is rejected as
     * SAME_DEBIT_CREDIT, while debit "3" with credit "2" passes. Any other switch value skips the
     * selection checks.
     */
    @Override
    public boolean doCanSaveParameters(fpGenericDataView fView) {
        if (!pBasics.isNotNullAndEmpty((String)fView.EditorCollectionFindByName("terminalId").GetCurrentValue())) return false;
        if (!pBasics.isNotNullAndEmpty((String)fView.EditorCollectionFindByName("requesterId").GetCurrentValue())) return false;
        if (!pBasics.isNotNullAndEmpty((String)fView.EditorCollectionFindByName("apiKey").GetCurrentValue())) return false;

        switch ((String)fView.EditorCollectionFindByName("debitcreditSwitch").GetCurrentValue()) {
            case "S":
                String debitValue = (String)fView.EditorCollectionFindByName("debitSelection").GetCurrentValue();
                String creditValue = (String)fView.EditorCollectionFindByName("creditSelection").GetCurrentValue();
                if (!pBasics.isNotNullAndEmpty(debitValue)) {
                    ShowAbstractMessage(null, pEnum.MessageKind.Alert, psCommon.INSTANCE.getMasterLanguageString("DEBIT_MANDATORY"),"");
                    return false;
                }
                if (!pBasics.isNotNullAndEmpty(creditValue)) {
                    ShowAbstractMessage(null, pEnum.MessageKind.Alert, psCommon.INSTANCE.getMasterLanguageString("CREDIT_MANDATORY"),"");
                    return false;
                }
                if (pBasics.isEquals(debitValue,creditValue)) {
                    ShowAbstractMessage(null, pEnum.MessageKind.Alert, psCommon.INSTANCE.getMasterLanguageString("SAME_DEBIT_CREDIT"),"");
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Shows and enables the label and both selections only while the switch is "S"; any other
     * value hides and disables all three. Only debitcreditSwitch returns true, and every other
     * field name returns false.
     */
    @Override
    public boolean doFieldValueChanged(String fieldName, Object newValue) {
        if (pBasics.isEquals("debitcreditSwitch", fieldName)) {
            switch ((String)newValue) {
                case "S":
                    getField("debitcreditLabel").isEnabled = true;
                    getField("debitSelection").isEnabled = true;
                    getField("creditSelection").isEnabled = true;
                    getField("debitcreditLabel").isVisible = true;
                    getField("debitSelection").isVisible = true;
                    getField("creditSelection").isVisible = true;
                    break;
                default:
                    getField("debitcreditLabel").isEnabled = false;
                    getField("debitSelection").isEnabled = false;
                    getField("creditSelection").isEnabled = false;
                    getField("debitcreditLabel").isVisible = false;
                    getField("debitSelection").isVisible = false;
                    getField("creditSelection").isVisible = false;
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Decides how a save goes on and reports the choice through callback: exit, cancel, or a
     * hand-off to preSaveParametersContinue, which reports save later. The loop looks only at
     * fields that have a stored variable name, so buttons and the label play no part. A null
     * callback receives nothing.
     */
    @Override
    public void preSaveParameters(Context context, final fpGenericDataView dView, final IPreSaveParametersCallback callback) {
        boolean currentValidForm = true;
        boolean hasModificatedCombo = false;
        for (FieldDefinition el : getFields()) {
            if (pBasics.isNotNullAndEmpty(el.variableName)) {
                if (!pBasics.isNotNullAndEmpty(el.value)) {
                    if (pBasics.isEquals("debitSelection",el.fieldName))
                        if (pBasics.isEquals("creditSelection",el.fieldName))
                            if (el.mandatory)
                                if (el.isEnabled)
                                    if (el.isVisible)
                                        currentValidForm=false;
                }
                // Any such field whose value differs from its loaded oldValue counts as a change,
                // whether or not it is a combo box.
                if (!pBasics.isEquals(el.value,el.oldValue)) {
                    hasModificatedCombo = true;
                }
            }
        }

        // For an incomplete form, OK on the discard question reports exit, and any other answer
        // reports cancel.
        if (!currentValidForm) {
            cCore core = cCore.INSTANCE;
            pQuestion.RunNoModal(core.getMasterLanguageString("Informacion_al_usuario"), core.getMasterLanguageString("Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios"), context, new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object data, pQuestion.DialogResult dr) {
                    if (dr == pQuestion.DialogResult.OK) {
                        if (callback != null)
                            callback.completed(PreSaveParametersCallbackEnum.exit);
                    } else {
                        if (callback != null)
                            callback.completed(PreSaveParametersCallbackEnum.cancel);
                    }
                }
            });
        } else {
            // Changed values need confirmation: OK goes on to the API-key fetch, and any other
            // answer reports exit. When nothing has changed, the fetch runs without asking.
            if (hasModificatedCombo) {
                cCore core = cCore.INSTANCE;
                pQuestion.RunNoModal(core.getMasterLanguageString("Informacion_al_usuario"), core.getMasterLanguageString("Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_"), context, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object data, pQuestion.DialogResult dr) {
                        if (dr == pQuestion.DialogResult.OK) {
                            preSaveParametersContinue(context,dView,callback);
                        } else {
                            if (callback != null)
                                callback.completed(PreSaveParametersCallbackEnum.exit);
                        }
                    }
                });
            } else {
                preSaveParametersContinue(context,dView,callback);
            }
        }
    }

    /**
     * The save completes only after a successful API-key fetch. The key is written into the apiKey
     * editor of dView, which is the editor doCanSaveParameters checks, and then save is reported.
     * On failure the user chooses: OK reports exit, and any other answer reports cancel. Nothing
     * is reported until the REST request finishes.
     */
    public void preSaveParametersContinue(Context context, final fpGenericDataView dView, final IPreSaveParametersCallback callback) {
        fetchApiKey(mContext, new ApiKeyCallback() {
            @Override
            public void completed(boolean success, String apiKey) {
                if (success) {
                    dView.EditorCollectionFindByName("apiKey").SetCurrentValue(apiKey);
                    if (callback!=null) callback.completed(PreSaveParametersCallbackEnum.save);
                } else {
                    cCore core = cCore.INSTANCE;
                    pQuestion.RunNoModal(core.getMasterLanguageString("Informacion_al_usuario"), core.getMasterLanguageString("PAYMENT_DEVICE_FOUND_OR_FOBIDDEN"), context, new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object data, pQuestion.DialogResult dr) {
                            if (dr == pQuestion.DialogResult.OK) {
                                if (callback!=null) callback.completed(PreSaveParametersCallbackEnum.exit);
                            } else {
                                if (callback!=null) callback.completed(PreSaveParametersCallbackEnum.cancel);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Each supported button first refreshes apiKey from the gateway and runs its device command
     * only once the key arrives. A failed fetch shows an alert and runs nothing. Every action
     * string, handled or not (activateButton included), returns true at once, before the
     * asynchronous work finishes.
     */
    @Override
    public boolean doSpecialAction(Context context, String action) {
        switch (action) {
            case "pairButton":
                final Context ctx1 = context;
                fetchApiKey(context, new ApiKeyCallback() {
                    @Override public void completed(boolean success, String apiKey) {
                        if (success) {
                            getField("apiKey").value = apiKey;
                            pairDevice(ctx1);
                        } else {
                            pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND_OR_FOBIDDEN"), pEnum.MessageKind.Alert);
                        }
                    }
                });
                return true;
            case "getStatusButton":
                final Context ctx2 = context;
                fetchApiKey(context, new ApiKeyCallback() {
                    @Override public void completed(boolean success, String apiKey) {
                        if (success) {
                            getField("apiKey").value = apiKey;
                            locateDevice(ctx2);
                        } else {
                            pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND_OR_FOBIDDEN"), pEnum.MessageKind.Alert);
                        }
                    }
                });
                return true;
            case "getVersionButton":
                final Context ctx3 = context;
                fetchApiKey(context, new ApiKeyCallback() {
                    @Override public void completed(boolean success, String apiKey) {
                        if (success) {
                            getField("apiKey").value = apiKey;
                            // The version check reuses doTest, which does not read the 1.0 amount
                            // or the -1 currency.
                            doTest(ctx3,1.0d,-1);
                        } else {
                            pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND_OR_FOBIDDEN"), pEnum.MessageKind.Alert);
                        }
                    }
                });
                return true;
        }
        return true;
    }

    /**
     * Runs the activation task on a background thread through startActivation, and the results
     * come back on the main thread. Every callback closes the dialog, but only the text callback
     * shows a found or not-found message.
     */
    @Override
    public boolean doActivation(Context context) {
        this.showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        startActivation(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean success, ErrorResponse result) {
                dismissDialog();
            }

            @Override
            public void onResult(int resultCode, boolean success, DoSaleVoidResponse result) {
                dismissDialog();
            }

            @Override
            public void onResult(int resultCode, boolean success, String infoExtra) {
                dismissDialog();
                if (success == true) {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND") + "\n" + infoExtra, pEnum.MessageKind.Information);
                } else {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + infoExtra, pEnum.MessageKind.Error);
                }
            }
        });

        return true;
    }

    /**
     * Starts a card sale. The ticket, the currency (-1 selects the default currency) and the
     * amount are stored on the instance before anything else. After the license minimum is
     * checked, the sale runs asynchronously. The method returns true before any result, which
     * arrives later through the callbacks below.
     */
    @Override
    public boolean doAutoPayment(Context context, double amount, Double tip, int currency, boolean onlyAuth, String reference, sdTicketPayment ticketpago) {
        this.ticketpago = ticketpago;
        this.mCurrency = (currency==-1?getDefaultCurrency():currency);
        this.mAmount = amount;

        final double finalAmount = amount;
        final boolean finalOnlyAuth = onlyAuth;
        double paymentMinAmount = 0d;
        String dummy;

        // The minimum card amount comes from a license property, and missing or unparseable text
        // leaves it at 0. Example: the property "5.00" with an amount of 3.20 fails the strict
        // less-than test below, while an amount of exactly 5.00 passes.
        dummy = fpConfigData.getLicenseProperty("AEVI_TBK_MIN_AMOUNT");
        if (pBasics.isNotNullAndEmpty(dummy)) {
            try {
                paymentMinAmount = Double.valueOf(dummy).doubleValue();
            } catch (Exception e) {
                paymentMinAmount = 0d;
            }
        }

        // Below the minimum, no device call is made. The message shows the minimum in the app's
        // number format, PaymentError is reported only after the user dismisses it, and false is
        // returned at once.
        if (finalAmount < paymentMinAmount) {
            beforeClosing();
            String currentMessage = cCore.INSTANCE.getMasterLanguageString("MIN_CARD_PAYMENT_AMOUNT");
            currentMessage = String.format(currentMessage, cCore.INSTANCE.getComputedNFormat().format(paymentMinAmount));
            pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), currentMessage, pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                @Override
                public void MessageCallback() {
                    ExporterPaymentCallBackResult(PaymentResult.PaymentError, "", 0);
                }
            });
            return false;
        }

        this.showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        // The amount, tip and reference travel through sendPayment, sendPayment_loop and
        // sendPayment_internal to SaleTask, and every result is delivered on the main thread.
        // ProcessResponse must run before each Prefetch call, because that call reads the
        // transactionResult and transactionResultExtendedText that ProcessResponse has just set.
        sendPayment(amount, tip, reference, onlyAuth,new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean success, ErrorResponse result) {
                dismissDialog();
                ProcessResponse(resultCode,success,result,finalOnlyAuth);
                if (result!=null) PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode);
                else PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
            }

            @Override
            public void onResult(int resultCode, boolean success, DoSaleVoidResponse result) {
                dismissDialog();
                ProcessResponse(resultCode,success,result,finalOnlyAuth);
                if (result!=null) PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode);
                else PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
            }

            // A text result is reported as PaymentError whatever its success flag, with the text
            // as the detail.
            @Override
            public void onResult(int resultCode, boolean success, String infoExtra) {
                dismissDialog();
                PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, infoExtra, resultCode, true);
            }
        });

        return true;
    }

    /**
     * Closes the batch on CloseTask. An error response becomes MessageError with
     * buildErrorMessage's text. For the other two result kinds, resultCode -1 means failure.
     * sendClose_loop sets -1 whenever the response object is null, so a missing DoSaleVoidResponse
     * counts as MessageError and any other code counts as Success.
     */
    @Override
    public void doClose(Context context) {
        this.showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_CLOSING"), StatusKind.Normal);

        sendClose(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean success, ErrorResponse result) {
                dismissDialog();
                ExporterPaymentCallBackResult(PaymentResult.MessageError, buildErrorMessage(result), resultCode);
            }

            @Override
            public void onResult(int resultCode, boolean success, DoSaleVoidResponse result) {
                dismissDialog();
                if (resultCode == -1) ExporterPaymentCallBackResult(PaymentResult.MessageError, "", resultCode);
                else ExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode);
            }

            @Override
            public void onResult(int resultCode, boolean success, String infoExtra) {
                dismissDialog();
                if (resultCode == -1) ExporterPaymentCallBackResult(PaymentResult.MessageError, infoExtra, resultCode);
                else ExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode);
            }
        });
    }

    @Override
    public boolean doManualPayment(Context context, double amount, int currency, sdTicketPayment ticketpago) {
        return false;
    }

    @Override
    public boolean doCancelCurrentOperation(Context context) {
        return false;
    }

    @Override
    public void doInternalManualPayment(String cardNumber, String expireDate, String cardHolder, String CCV) {

    }

    @Override
    public boolean mustEmailVoucher() {
        return false;
    }

    /**
     * Adjusts an earlier payment through startAdjust after storing the ticket, currency and amount
     * on the instance. The progress dialog is shown only when readCard is true, and the two
     * parsed-result callbacks dismiss it only in that same case.
     */
    @Override
    public boolean doPostAuth(Context context, double amount, double tip, int currency, String reference, cTicket.PaymentStructCommon oldPayment, sdTicketPayment ticketpago, boolean readCard) {

        this.ticketpago = ticketpago;
        this.mCurrency = (currency==-1?getDefaultCurrency():currency);
        this.mAmount = amount;

        final boolean finalReadCard = readCard;

        if (finalReadCard) {
            this.showDialog();
            setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
        }

        startAdjust(amount, tip, reference, oldPayment,new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean success, ErrorResponse result) {
                if (finalReadCard) dismissDialog();
                ProcessResponse(resultCode,success,result);
                PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
            }

            @Override
            public void onResult(int resultCode, boolean success, DoSaleVoidResponse result) {
                if (finalReadCard) dismissDialog();
                ProcessResponse(resultCode,success,result);
                PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
            }

            @Override
            public void onResult(int resultCode, boolean success, String infoExtra) {
                dismissDialog();
                PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, infoExtra, resultCode, true);
            }
        });

        return true;
    }

    @Override
    public boolean doCheck(Context context, double amount, int currency) {
        return false;
    }

    @Override
    public boolean doRefund(Context context, double amount, int currency, String reference, String name, sdTicketPayment ticketpago) {
        return false;
    }

    /**
     * When a ticket payment is supplied, its stored amount replaces the amount argument. Example:
     * an argument of 10.00 with a ticket amount of 12.50 sends 12.50. That value goes to
     * prepareVoid and then through sendVoid to SaleVoidTask on a background thread.
     */
    @Override
    public boolean doVoid(Context context, double amount, int currency, String reference, cTicket.PaymentStructCommon oldPayment, sdTicketPayment ticketpago) {
        this.ticketpago = ticketpago;
        this.mCurrency = (currency==-1?getDefaultCurrency():currency);
        this.mAmount = amount;

        if (ticketpago != null) this.mAmount = ticketpago.getImporte();

        this.showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);

        prepareVoid(this.mAmount, reference, oldPayment,new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean success, ErrorResponse result) {
                dismissDialog();
                ProcessResponse(resultCode,success,result);
                PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
            }

            @Override
            public void onResult(int resultCode, boolean success, DoSaleVoidResponse result) {
                dismissDialog();
                ProcessResponse(resultCode,success,result);
                PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
            }

            @Override
            public void onResult(int resultCode, boolean success, String infoExtra) {
                dismissDialog();
                PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, infoExtra, resultCode, true);
            }
        });

        return true;
    }

    @Override
    public boolean doBatchPostAuth(Context context, boolean force) {
        return false;
    }

    /**
     * Reprints an earlier payment on FactoryGatewayReprintTask through prepareReprint and
     * sendReprint. A text result maps to Success or PaymentError by its success flag. An error
     * response always becomes PaymentError through ProcessResponse.
     */
    @Override
    public boolean doReprint(Context context, cTicket.PaymentStructCommon oldPayment, Double tip, boolean forceEMail, boolean tryTransaction) {
        this.showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_REPRINTING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_REPRINTING"), StatusKind.Normal);

        prepareReprint(oldPayment,new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean success, ErrorResponse result) {
                dismissDialog();
                ProcessResponse(resultCode,success,result);
                PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
            }

            @Override
            public void onResult(int resultCode, boolean success, DoSaleVoidResponse result) {

            }

            @Override
            public void onResult(int resultCode, boolean success, String infoExtra) {
                dismissDialog();
                if (success) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Success, infoExtra, resultCode, true);
                } else {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, infoExtra, resultCode, true);
                }
            }
        });

        return true;
    }

    /**
     * Most recent background thread started for a sale, sale-void, void, reprint, close or adjust,
     * and each start overwrites it. Test, pair, pair-complete, status and activation threads stay
     * local and are not recorded here.
     */
    protected Thread CURRENT_PROCESS = null;

    public void deviceDisconnect() {

    }

    /**
     * Returns "0" on every path: for a null payment, for a parse failure (after printing the stack
     * trace) and for a successful parse of the stored JSON.
     */
    @Override
    public String getGratuity(cTicket.PaymentStructCommon oldPayment) {
        if (oldPayment != null) {
            String infoExtra = oldPayment.infoExtra;
            Gson gson = GsonFactory.createGson();
            try {
                // the stored payment info is parsed, but no gratuity is taken from it
                PayInfoExtra paymentInfo = gson.fromJson(new JSONObject(infoExtra).toString(), PayInfoExtra.class);
                return("0");
            } catch (Exception e) {
                e.printStackTrace();
                return("0");
            }
        }
        return("0");
    }

    /**
     * Shape of the JSON that ProcessResponse writes into infoExtra for approved and partly
     * approved results, and that getGratuity parses back. Gson uses the upper-case field names as
     * the JSON keys, so renaming a field changes the stored format, and payments stored under the
     * old name read back with default values.
     */
    public static class PayInfoExtra {
        public String OPERATION;
        public String OPERATIONID;
        public String MERCHANTID;
        public String TERMINALID;
        public double GRATUITY;
        public double CASHBACK;
        public String REFERENCES;
        public String PAYMENTMETHOD;
        public String CURRENCY;
    }

    /**
     * Shows a non-blocking gateway message. A null context falls back to the shared context from
     * psCommon, which is how doCanSaveParameters calls it.
     */
    public static void ShowAbstractMessage(Context ctx, pEnum.MessageKind kind, String message, String extendedMessage) {
        fpGatewayMessage am;

        if (ctx!=null) am = new fpGatewayMessage(ctx);
        else am = new fpGatewayMessage(psCommon.INSTANCE.getContext());

        am.setKind(kind);
        am.setMessage(message);
        am.setExtendedInfo(extendedMessage);
        am.RunNoModal();
    }

    /**
     * Maps a configured payment-method code to a gateway label: "debitCard" only when the code
     * equals the debit selection, and "creditCard" for everything else, including codes that match
     * neither selection. Example: with debit "3" and credit "2", code "3" gives debitCard, while
     * "2" and "7" both give creditCard.
     */
    public final String getCardPaymentMethod(String whichone) {
        if (pBasics.isEquals(getDebitSelection(),whichone)) {
            return("debitCard");
        } else {
            return("creditCard");
        }
    }

    public final String getDebitSelection() {
        return(getField("debitSelection").value);
    }

    public final String getCreditSelection() {
        return(getField("creditSelection").value);
    }

    /**
     * Receives fetchApiKey's outcome: true with the key, or false with an empty string.
     */
    public interface ApiKeyCallback {
        void completed(boolean result, String apiKey);
    }

    /**
     * Background operations answer through these overloads, chosen by payload: a parsed sale/void
     * response, a gateway error, or plain text such as version, status or pairing data or a
     * failure message. Implementations must provide all three because the task decides which one
     * fires.
     */
    public interface ResponseCallback {
        void onResult(int resultCode, boolean result, DoSaleVoidResponse resposta);
        void onResult(int resultCode, boolean result, ErrorResponse resposta);
        void onResult(int resultCode, boolean result, String infoExtra);
    }

    /**
     * Looks up the terminal's API key over REST using the configured terminal id. When the status
     * is Successful, the key is stored in the apiKey field before the callback runs, so the
     * callback and later getField("apiKey") calls see the same value. Every other status reports
     * false with an empty string.
     */
    public final void fetchApiKey(Context context, final ApiKeyCallback callback) {
        cRestfulBase restful = new RestfulGetTerminalApiKey(getField("terminalId").value);
        restful.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String s) {

            }

            @Override
            public void onFinished(Object o, cRestfulBase.RequestResultStatus requestResultStatus, Object o1) {
                switch (requestResultStatus) {
                    case Successful:
                        getField("apiKey").value = ((GetTerminalApiKeyResponse)o1).apiKey;
                        if (callback!=null) callback.completed(true, getField("apiKey").value);
                        break;
                    default:
                        if (callback!=null) callback.completed(false, "");
                }
            }
        });
        restful.run();
    }

    /**
     * Asks the device for its status through sendStatusCommand, and results arrive on the main
     * thread. A parsed response shows a fixed found or not-found text. A text result shows the
     * device's own text in the information or the error style.
     */
    public final boolean locateDevice (Context context) {
        this.showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        sendStatusCommand(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, ErrorResponse resposta) {

            }

            @Override
            public void onResult(int resultCode, boolean result, DoSaleVoidResponse resposta) {
                dismissDialog();
                if (result == true) {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MessageKind.Information);
                } else {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MessageKind.Error);
                }
            }

            @Override
            public void onResult(int resultCode, boolean result, String infoExtra) {
                dismissDialog();
                if (result == true) {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), infoExtra, pEnum.MessageKind.Information);
                } else {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), infoExtra, pEnum.MessageKind.Error);
                }
            }
        });

        return true;
    }

    /**
     * First pairing step: sendPairCommand starts PairTask. A successful text result does not
     * finish the pairing. Its text is handed to askPinCode, which collects a PIN and completes the
     * pairing with it.
     */
    public final boolean pairDevice (Context context) {
        final Context ctx = context;

        this.showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        sendPairCommand(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, ErrorResponse resposta) {

            }

            @Override
            public void onResult(int resultCode, boolean result, DoSaleVoidResponse resposta) {
                dismissDialog();
                if (result == true) {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MessageKind.Information);
                } else {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MessageKind.Error);
                }
            }

            @Override
            public void onResult(int resultCode, boolean result, String infoExtra) {
                dismissDialog();
                if (result == true) {
                    askPinCode(ctx, infoExtra);
                } else {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), infoExtra, pEnum.MessageKind.Error);
                }
            }
        });

        return true;
    }

    /**
     * Opens the PIN prompt. On confirmation it calls completePairing with the entered PIN as the
     * first argument and the first step's text as the partial response. On success, the apiKey
     * field is set to that first-step text. A cancelled prompt shows the not-found error and sends
     * nothing.
     */
    public final boolean askPinCode(Context context, String infoExtra) {
        final String previousResult = infoExtra;

        AskPinCode.build(context, new AskPinCode.PinCodeCallback() {
            @Override
            public void onResult(boolean result, String pinCode) {
                if (result == true) {
                    completePairing(pinCode, previousResult, new ResponseCallback() {
                        @Override
                        public void onResult(int resultCode, boolean result, ErrorResponse resposta) {

                        }

                        @Override
                        public void onResult(int resultCode, boolean result, DoSaleVoidResponse resposta) {

                        }

                        @Override
                        public void onResult(int resultCode, boolean result, String infoExtra) {
                            dismissDialog();
                            if (result == true) {
                                pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("Paired"), pEnum.MessageKind.Information);
                                getField("apiKey").value = previousResult;
                            }
                        }
                    });
                } else {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MessageKind.Error);
                }
            }
        });
        return true;
    }

    /**
     * Error 112 is looked up by its code in FactoryPAYErrors, and a listed entry is shown as its
     * translated description. All other errors, and unlisted codes, fall back to raw text.
     * Example: error 5, code 7 and message "Timeout" give "ERROR: 5 CODE: 7\n(Timeout)".
     */
    public final String buildErrorMessage(ErrorResponse resposta) {
        if (resposta.error != 112) {
            return "ERROR: " + resposta.error + " CODE: " + resposta.code + "\n" + "(" + resposta.message + ")";
        } else {
            FactoryPAYErrors.ErrorElement error = FactoryPAYErrors.INSTANCE.getError(resposta.code);
            if (error != null) {
                return cCore.INSTANCE.getMasterLanguageString(error.getDescription());
            } else {
                return "ERROR: " + resposta.error + " CODE: " + resposta.code + "\n" + "(" + resposta.message + ")";
            }
        }
    }

    /**
     * Runs SaleTask on a new thread recorded in CURRENT_PROCESS and returns at once. SaleTask
     * reports to callback, and sendPayment_loop reposts those results to the main thread.
     */
    public void sendPayment_internal(final double amount, final Double tip, final String reference, final boolean onlyAuth, ResponseCallback callback) {
        SaleTask saleTask = new SaleTask(this, callback, amount, tip, reference);
        CURRENT_PROCESS = new Thread(saleTask);
        CURRENT_PROCESS.start();
    }

    /**
     * Delivers a parsed result to callback and drops it when callback is null. With
     * sendThroughMainLooper false, the call is made directly on the current thread. With true, it
     * is direct only when already on the main thread; otherwise it is posted to a main-looper
     * Handler so the dialogs and messages in the callbacks run on the UI thread. A posted call
     * runs after this method has returned.
     */
    public void SendResponseCallback(final ResponseCallback callback, boolean sendThroughMainLooper, final int resultCode, final boolean result, final DoSaleVoidResponse s) {
        if (callback == null) return;
        if (!sendThroughMainLooper) callback.onResult(resultCode, result, s);
        else {
            if (Looper.myLooper() == Looper.getMainLooper()) callback.onResult(resultCode, result, s); //Are we on main thread?
            else new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(resultCode, result, s);
                }
            });
        }
    }

    /**
     * Same delivery rules as above, for an error response.
     */
    public void SendResponseCallback(final ResponseCallback callback, boolean sendThroughMainLooper, final int resultCode, final boolean result, final ErrorResponse s) {
        if (callback == null) return;
        if (!sendThroughMainLooper) callback.onResult(resultCode, result, s);
        else {
            if (Looper.myLooper() == Looper.getMainLooper()) callback.onResult(resultCode, result, s); //Are we on main thread?
            else new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(resultCode, result, s);
                }
            });
        }
    }

    /**
     * Same delivery rules as above, for a text result.
     */
    public void SendResponseCallback(final ResponseCallback callback, boolean sendThroughMainLooper, final int resultCode, final boolean result, final String s) {
        if (callback == null) return;
        if (!sendThroughMainLooper) callback.onResult(resultCode, result, s);
        else {
            if (Looper.myLooper() == Looper.getMainLooper()) callback.onResult(resultCode, result, s); //Are we on main thread?
            else new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(resultCode, result, s);
                }
            });
        }
    }

    /**
     * Starts PairCompleteTask and relays all three result kinds to the main thread. Unlike the
     * sale, void, close, adjust and reprint relays, a null response keeps its original resultCode
     * here.
     */
    public final void completePairing(String apiKey, String partialResponse, final ResponseCallback callback) {
        sendDoPairCompleteCommand_internal(apiKey, partialResponse, false, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, ErrorResponse resposta) {
                SendResponseCallback(callback, true, resultCode, result, resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, DoSaleVoidResponse resposta) {
                SendResponseCallback(callback, true, resultCode, result, resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, String infoExtra) {
                SendResponseCallback(callback, true, resultCode, result, infoExtra);
            }
        });
    }

    /**
     * Runs FactoryGatewayReprintTask on a new thread recorded in CURRENT_PROCESS.
     */
    public final void startReprintThread(cTicket.PaymentStructCommon oldPayment, ResponseCallback callback) {
        FactoryGatewayReprintTask reprintTask = new FactoryGatewayReprintTask(this,oldPayment,callback);
        CURRENT_PROCESS = new Thread(reprintTask);
        CURRENT_PROCESS.start();
    }

    /**
     * Relays the reprint task's results to the main thread. A null parsed or error response forces
     * resultCode to -1 before delivery.
     */
    public final void sendReprint(cTicket.PaymentStructCommon oldPayment, final ResponseCallback callback) {
        startReprintThread(oldPayment, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, ErrorResponse resposta) {
                if (resposta==null) resultCode = -1;
                SendResponseCallback(callback, true, resultCode, result, resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, DoSaleVoidResponse resposta) {
                if (resposta==null) resultCode = -1;
                SendResponseCallback(callback, true, resultCode, result, resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, String infoExtra) {
                SendResponseCallback(callback, true, resultCode, result, infoExtra);
            }
        });
    }

    /**
     * Switches the dialog to the follow-instructions texts on the calling thread before the
     * reprint task starts.
     */
    public final void prepareReprint(cTicket.PaymentStructCommon oldPayment, final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);

        sendReprint(oldPayment,callback);
    }

    /**
     * Switches the dialog to the follow-instructions texts, then starts the close chain.
     */
    public void sendClose(ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);

        sendClose_loop(callback);
    }

    /**
     * Turns null responses into resultCode -1 and reposts results to the main thread. doClose
     * treats -1 as failure.
     */
    public void sendClose_loop(final ResponseCallback callback) {
        sendClose_internal(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, ErrorResponse resposta) {
                if (resposta==null) resultCode = -1;
                SendResponseCallback(callback, true, resultCode, result, resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, DoSaleVoidResponse resposta) {
                if (resposta==null) resultCode = -1;
                SendResponseCallback(callback, true, resultCode, result, resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, String infoExtra) {
                SendResponseCallback(callback, true, resultCode, result, infoExtra);
            }
        });
    }

    /**
     * Runs CloseTask on a new thread stored in CURRENT_PROCESS.
     */
    public void sendClose_internal(ResponseCallback callback) {
        CloseTask closeTask = new CloseTask(this,callback);
        CURRENT_PROCESS = new Thread(closeTask);
        CURRENT_PROCESS.start();
    }

    /**
     * Relays GetVersionTask results to the main thread without touching resultCode.
     */
    public final void sendTestCommand(final ResponseCallback callback) {
        sendTestCommand_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, ErrorResponse resposta) {
                SendResponseCallback(callback, true, resultCode, result, resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, DoSaleVoidResponse resposta) {
                SendResponseCallback(callback, true, resultCode, result, resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, String infoExtra) {
                SendResponseCallback(callback, true, resultCode, result, infoExtra);
            }
        });
    }

    /**
     * Starts GetVersionTask on a thread that is not stored in CURRENT_PROCESS.
     */
    public void sendTestCommand_internal(boolean infoExtraThread, ResponseCallback callback) {
        GetVersionTask getVersionTask = new GetVersionTask(this, callback);
        Thread _t = new Thread(getVersionTask);
        _t.start();
    }

    /**
     * Relays PairTask results to the main thread unchanged.
     */
    public final void sendPairCommand(final ResponseCallback callback) {
        sendDoPairCommand_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, ErrorResponse resposta) {
                SendResponseCallback(callback, true, resultCode, result, resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, DoSaleVoidResponse resposta) {
                SendResponseCallback(callback, true, resultCode, result, resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, String infoExtra) {
                SendResponseCallback(callback, true, resultCode, result, infoExtra);
            }
        });
    }

    /**
     * Relays GetStatusTask results to the main thread unchanged.
     */
    public final void sendStatusCommand(final ResponseCallback callback) {
        sendGetStatusCommand_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, ErrorResponse resposta) {
                SendResponseCallback(callback, true, resultCode, result, resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, DoSaleVoidResponse resposta) {
                SendResponseCallback(callback, true, resultCode, result, resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, String infoExtra) {
                SendResponseCallback(callback, true, resultCode, result, infoExtra);
            }
        });
    }

    /**
     * Runs ActivateTask on its own thread, which is not recorded in CURRENT_PROCESS.
     */
    public void sendActivation_internal(final boolean infoExtraThread, final ResponseCallback callback) {
        ActivateTask activateTask = new ActivateTask(this,callback);
        Thread _t = new Thread(activateTask);
        _t.start();
    }

    /**
     * Runs PairTask on a thread of its own, which is not recorded in CURRENT_PROCESS.
     */
    public void sendDoPairCommand_internal(final boolean infoExtraThread, final ResponseCallback callback) {
        PairTask pTask = new PairTask(this,callback);
        Thread _t = new Thread(pTask);
        _t.start();
    }

    /**
     * Hands the PIN, passed in as apiKey, and the first step's text to PairCompleteTask on a
     * thread of its own.
     */
    public void sendDoPairCompleteCommand_internal(final String apiKey, final String partialResponse, final boolean infoExtraThread, final ResponseCallback callback) {
        PairCompleteTask pTask = new PairCompleteTask(this,apiKey,partialResponse,callback);
        Thread _t = new Thread(pTask);
        _t.start();
    }

    /**
     * Runs GetStatusTask on a thread of its own, which is not recorded in CURRENT_PROCESS.
     */
    public void sendGetStatusCommand_internal(final boolean infoExtraThread, final ResponseCallback callback) {
        GetStatusTask getStatusTask = new GetStatusTask(this,callback);
        Thread _t = new Thread(getStatusTask);
        _t.start();
    }

    public void sendAdjust_internal(final double amount, final Double tip, final String reference, final cTicket.PaymentStructCommon oldPayment, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override public void run() {
                SendResponseCallback(callback, true, -1, false, "Not implemented");
            }
        });
        CURRENT_PROCESS.start();
    }

    /**
     * Relays adjust results to the main thread, forcing resultCode -1 for a null parsed or error
     * response.
     */
    public final void adjustPayment(final double amount, final Double tip, final String reference, final cTicket.PaymentStructCommon oldPayment, final ResponseCallback callback) {
        sendAdjust_internal(amount, tip, reference, oldPayment, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, ErrorResponse resposta) {
                if (resposta==null) resultCode = -1;
                SendResponseCallback(callback,true,resultCode,result,resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, DoSaleVoidResponse resposta) {
                if (resposta==null) resultCode = -1;
                SendResponseCallback(callback,true,resultCode,result,resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, String infoExtra) {
                SendResponseCallback(callback,true,resultCode,result,infoExtra);
            }
        });
    }

    /**
     * Sets the follow-instructions dialog texts, then hands off to adjustPayment. doPostAuth calls
     * this even when it has shown no dialog.
     */
    public final void startAdjust(final double amount, final Double tip, final String reference, final cTicket.PaymentStructCommon oldPayment, final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);

        adjustPayment(amount, tip, reference, oldPayment, callback);
    }

    /**
     * SaleVoidTask receives the original payment, the reference and the amount chosen by doVoid,
     * and its thread is stored in CURRENT_PROCESS.
     */
    public final void startVoidThread(double amount, String reference, cTicket.PaymentStructCommon oldPayment, ResponseCallback callback) {
        SaleVoidTask saleVoidTask = new SaleVoidTask(this,oldPayment,reference,amount,callback);
        CURRENT_PROCESS = new Thread(saleVoidTask);
        CURRENT_PROCESS.start();
    }

    /**
     * Relays void results to the main thread, forcing resultCode -1 for a null parsed or error
     * response.
     */
    public final void sendVoid(final double amount, final String reference, final cTicket.PaymentStructCommon oldPayment, final ResponseCallback callback) {
        startVoidThread(amount, reference, oldPayment, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, ErrorResponse resposta) {
                if (resposta==null) resultCode = -1;
                SendResponseCallback(callback,true,resultCode,result,resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, DoSaleVoidResponse resposta) {
                if (resposta==null) resultCode = -1;
                SendResponseCallback(callback,true,resultCode,result,resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, String infoExtra) {
                SendResponseCallback(callback,true,resultCode,result,infoExtra);
            }
        });
    }

    /**
     * Sets the follow-instructions dialog texts, then starts the void chain.
     */
    public final void prepareVoid(double amount, String reference, cTicket.PaymentStructCommon oldPayment, final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);

        sendVoid(amount, reference, oldPayment, callback);
    }

    /**
     * Relays startSaleThread's results to the main thread, forcing resultCode -1 for a null parsed
     * or error response.
     */
    public final void sendSale(double amount, String reference, cTicket.PaymentStructCommon oldPayment, final ResponseCallback callback) {
        startSaleThread(amount, reference, oldPayment, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, ErrorResponse resposta) {
                if (resposta==null) resultCode = -1;
                SendResponseCallback(callback,true,resultCode,result,resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, DoSaleVoidResponse resposta) {
                if (resposta==null) resultCode = -1;
                SendResponseCallback(callback,true,resultCode,result,resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, String infoExtra) {
                SendResponseCallback(callback,true,resultCode,result,infoExtra);
            }
        });
    }

    /**
     * Runs VoidPaymentTask with the original payment, the tip text and the amount on a thread
     * stored in CURRENT_PROCESS.
     */
    public final void startSaleThread(double amount, String tip, cTicket.PaymentStructCommon oldPayment, final ResponseCallback callback) {
        VoidPaymentTask saleTask = new VoidPaymentTask(this,oldPayment,tip,amount,callback);
        CURRENT_PROCESS = new Thread(saleTask);
        CURRENT_PROCESS.start();
    }

    /**
     * Sets the follow-instructions dialog texts, then hands off to sendSale.
     */
    public final void prepareSale(double amount, String tip, cTicket.PaymentStructCommon oldPayment, final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);

        sendSale(amount, tip, oldPayment, callback);
    }

    /**
     * Relays activation results to the main thread unchanged.
     */
    public final void startActivation(final ResponseCallback calBack) {
        sendActivation_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, ErrorResponse resposta) {
                SendResponseCallback(calBack,true,resultCode,result,resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, DoSaleVoidResponse resposta) {
                SendResponseCallback(calBack,true,resultCode,result,resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, String infoExtra) {
                SendResponseCallback(calBack,true,resultCode,result,infoExtra);
            }
        });
    }

    /**
     * Relays sale results to the main thread, forcing resultCode -1 for a null parsed or error
     * response.
     */
    public void sendPayment_loop(final double amount, final Double tip, final String reference, final boolean onlyAuth, final ResponseCallback callback) {
        sendPayment_internal(amount, tip, reference, onlyAuth, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, ErrorResponse resposta) {
                if (resposta==null) resultCode = -1;
                SendResponseCallback(callback,true,resultCode,result,resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, DoSaleVoidResponse resposta) {
                if (resposta==null) resultCode = -1;
                SendResponseCallback(callback,true,resultCode,result,resposta);
            }

            @Override
            public void onResult(int resultCode, boolean result, String infoExtra) {
                SendResponseCallback(callback,true,resultCode,result,infoExtra);
            }
        });
    }

    /**
     * Sets the follow-instructions dialog texts, then starts the sale chain.
     */
    public void sendPayment(final double amount, final Double tip, final String reference, final boolean onlyAuth, final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);

        sendPayment_loop(amount, tip, reference, onlyAuth, callback);
    }

    /**
     * Shorter overload, used by the void, reprint and post-auth callbacks.
     */
    public void ProcessResponse(int resultCode, boolean result, ErrorResponse resposta) {
        ProcessResponse(resultCode,result,resposta,false);
    }

    /**
     * Every error response is recorded as PaymentError, with the generic error title and
     * buildErrorMessage's detail. No card data is copied and onlyAuth is left as it was.
     */
    public void ProcessResponse(int resultCode, boolean result, ErrorResponse resposta, boolean onlyAuth) {
        this.transactionResult = PaymentResult.PaymentError;
        this.transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
        this.transactionResultExtendedText = buildErrorMessage(resposta);
    }

    public void ProcessResponse(int resultCode, boolean result, DoSaleVoidResponse resposta) {
        ProcessResponse(resultCode,result,resposta,false);
    }

    /**
     * Turns a parsed gateway response into the instance's transaction fields. A result of
     * "approved" in any case gives Success, and "partialapproved" gives PartialSuccess; both go on
     * to copy the card and reference data. Any other text gives Denied and returns at once,
     * leaving the earlier card fields and onlyAuth untouched. A null response records PaymentError
     * with "Undefined error", skips the copy, and still recomputes onlyAuth.
     */
    public void ProcessResponse(int resultCode, boolean result, DoSaleVoidResponse resposta, boolean onlyAuth) {
        if (resposta==null) {
            this.transactionResult = PaymentResult.PaymentError;
            this.transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
            this.transactionResultExtendedText = "Undefined error";
        } else {
            if (pBasics.isEqualsIgnoreCase("approved", resposta.result)) {
                this.transactionResult = PaymentResult.Success;
                this.transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_APPROVED");
                this.transactionResultExtendedText = "";
            }  else  if (pBasics.isEqualsIgnoreCase("partialapproved", resposta.result)) {
                    this.transactionResult = PaymentResult.PartialSuccess;
                    this.transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_PARCIAL_APPROVED");
                    this.transactionResultExtendedText = "";
                } else {
                    this.transactionResult = PaymentResult.Denied;
                    this.transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_DENIED");
                    this.transactionResultExtendedText = "";
                    return;
                }
        }

        if (resposta!=null) {
            // Date and time come from the device clock at processing time, not from the gateway
            // response.
            this.transactionStringDate   = CurrentDateProvider.getCurrentDate();
            this.transactionStringTime   = TimeStringHelper.currentTimeString();
            this.transactionAmount       = String.valueOf(getTotalFromAmount(resposta.amount, resposta.currency));
            this.referenceNumber         = resposta.reference;
            this.carholderName           = resposta.infoExtra.cardHolderName;
            this.cardBrand               = resposta.infoExtra.cardBrand;
            this.terminalID              = resposta.infoExtra.terminalId;
            this.merchantID              = resposta.infoExtra.merchantId;
            this.entryMethod             = resposta.infoExtra.entryMethod;
            this.carholderExpires        = resposta.infoExtra.cardHolderExpires;
            this.carholderNumber         = resposta.infoExtra.cardHolderNumber;
            this.AID                     = resposta.infoExtra.aid;
            this.RRN                     = resposta.infoExtra.rrn;
            this.authCode                = resposta.infoExtra.authCode;
            this.traceNumber             = resposta.infoExtra.traceNumber;

            // The operation id, merchant and terminal ids, cashback, tip, extra reference, method
            // and currency are kept as PayInfoExtra JSON in infoExtra, the same shape getGratuity
            // parses back.
            PayInfoExtra paymentInfo     = new PayInfoExtra();
            paymentInfo.OPERATION        = this.OPERATION;
            paymentInfo.OPERATIONID      = resposta.operationId;
            paymentInfo.MERCHANTID       = this.merchantID;
            paymentInfo.TERMINALID       = this.terminalID;
            paymentInfo.CASHBACK         = resposta.cashback;
            paymentInfo.GRATUITY         = resposta.tip;
            paymentInfo.REFERENCES       = resposta.infoExtra.extraReference;
            paymentInfo.PAYMENTMETHOD    = resposta.paymentMethod;
            paymentInfo.CURRENCY         = resposta.currency;

            this.infoExtra = new GsonBuilder().create().toJson(paymentInfo,PayInfoExtra.class);

            this.transactionSymbol = "$";
        }

        // onlyAuth follows the operation name in this order: PREAUTH sets it true, but a later
        // match on SALE, POSTAUTH or RETURN sets it back to false. Example: "PREAUTH" gives true,
        // "PREAUTH_SALE" gives false, and a null name gives false.
        if (this.OPERATION!=null) {
            this.onlyAuth = false;
            if (this.OPERATION.toUpperCase().contains("PREAUTH")) { this.onlyAuth = true; }
            if (this.OPERATION.toUpperCase().contains("SALE")) { this.onlyAuth = false; }
            if (this.OPERATION.toUpperCase().contains("POSTAUTH")) { this.onlyAuth = false; }
            if (this.OPERATION.toUpperCase().contains("RETURN")) { this.onlyAuth = false; }
        } else this.onlyAuth = false;
    }

    /**
     * Runs when the progress dialog closes and forwards to deviceDisconnect.
     */
    @Override
    public void onDismissDialog() {
        this.deviceDisconnect();
    }

    @Override
    public String getOptionMenuImage(String s) {
        return "a_menu_gateway";
    }

    @Override
    public String getOptionMenuText(String s) {
        return cCore.INSTANCE.getMasterLanguageString("FPAY_SETUP");
    }
}
