package com.selvorix.pos;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.assist.QueryBuilderHelper;
import com.selvorix.pos.assist.ValuesStringAppender;
import com.selvorix.pos.assist.DataConnectionCounter;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.generators.setup.upload.FirstRecordReader;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistTiposTicket;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.CurrencySymbolAppender;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.keyboards.cKeyboardPayments;
import com.selvorix.pos.database.cDBCurrencies;
import com.selvorix.pos.helpers.cSalesGermanWork;
import com.selvorix.pos.themes.api.cInterface;
import com.alnolix.larpaymentapi.transaction.ITransactionDoneListener;

import totals.TicketTotals;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class pPayment extends cGenericActivity implements ITransactionDoneListener {
    public sdTicket ticket;

    public cKeyboardPayments keyboard;

    public fpActionBar actionBar11 = null;
    public fpAction action = null;

    public boolean autoCheckDisabled = false;

    public boolean typeLocked;

    public int currencyDecimals;
    public String currencyPattern;
    public String currencySymbol;
    public boolean cardPaymentActive;
    public double currencyRate;

    public TextView totalLabel;
    public TextView paidLabel;
    public TextView changeLabel;

    public TextView divideView;

    public TextView dueLabel;

    public DecimalFormat amountFormat, amountFormat2, formatCurrencyGrouped2, amountFormat3, amountFormat4, quantityFormat, discountFormat,
            cashFormat, cardFormat;

    public String currencyCode = "";

    /**
     * Recomputes the due, paid and change labels and the panel colours from the current ticket and
     * updates the customer display. With no ticket, everything is cleared and the display is
     * blanked.
     */
    public final void refreshTotals() {

        if (ticket == null) {
            View v1 = findViewById(R.id.ll_totalpendiente);
            if (v1 != null) v1.setBackground(ResourcesCompat.getDrawable(getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawablepaymentregionpending",""), null));
            totalLabel.setText("");
            paidLabel.setText("");
            changeLabel.setText("");
            dueLabel.setText(R.string.Falta_por_Pagar_);
            dueLabel.setTextColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"paymentpendingtextcolor",""));
            changeLabel.setTextColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"paymentpendingtextcolor",""));
            VFD_Clear();
            return;
        }

        // While the ticket is frozen or automatic checks are disabled, the labels keep their last
        // values and are not refreshed.
        if (ticket.IsFreezed) return;
        if (autoCheckDisabled) return;

            double dueValue = TicketTotals.getTotal(ticket);
            if (dueValue<=0.0) {
                if (action != null) {
                    action.setIsEnabled(false);
                    if (actionBar11 != null) actionBar11.UpdateMenu();
                }

            } else {
                if (action != null) {
                    action.setIsEnabled(true);
                    if (actionBar11 != null) actionBar11.UpdateMenu();
                }
            }

        // Under the Belgium fiscal engine the action stays disabled whatever the total, overriding
        // the choice made just above.
        if (cTicket.getFiscalEngineInternal()==cCore.FISCAL_ENGINES.Belgium) {
            if (action != null) {
                action.setIsEnabled(false);
                if (actionBar11 != null) actionBar11.UpdateMenu();
            }
        }

            // Tip and fee are added after the action is enabled or disabled, so that decision
            // rests only on the bare ticket total.
            dueValue += getTipValue();
            dueValue += getFeeValue();
            // currencyRate converts from the ticket's base amount into the selected currency.
            // Example: total 10.00, tip 1.00, rate 1.10 gives 12.10 shown as due.
            dueValue = dueValue * currencyRate;
            totalLabel.setText(amountFormat3.format(dueValue));

            double paidValue = 0.0;

            // Payments in state "D" are ignored entirely. Prepayment and fiscal payment types
            // never count as paid, but cash-back adjustments still apply to them.
            for (sdTicketPayment item: ticket.GetPagosTicket()) {
                if (!pBasics.isEquals(item.getEstado(),"D")) {
                    if (!isPrepaymentType(item.getMedioPago())) {
                        if (!isFiscalPaymentType(item.getMedioPago())) paidValue += item.getImporte();
                    }
                    // A cash-back entry without a PAYMENT_ID was already added once as a normal
                    // payment above, so this subtraction cancels it and the net effect is zero.
                    // Example: cash-back 5.00, no id, gives +5.00 - 5.00 = 0.
                    if (isCashBack(item.getMedioPago())) {
                        if (!pBasics.isNotNullAndEmpty(item.getPAYMENT_ID())) paidValue -= item.getImporte();
                    }
                    if (isCashBack(item.getMedioPago())) {
                        // A cash-back entry with a PAYMENT_ID is subtracted twice unless its state
                        // is "T", and once when it is "T". Together with the add above, the net is
                        // -1x or 0x its amount.
                        if (pBasics.isNotNullAndEmpty(item.getPAYMENT_ID())) {
                            if (!pBasics.isEquals("T",item.getEstado())) paidValue -= item.getImporte() * 2; else paidValue -= item.getImporte() * 1;
                        }
                    }
                }
            }
            paidValue = paidValue * currencyRate;

            paidLabel.setText(amountFormat3.format(paidValue));

            // Negative means money is still owed. Zero or positive switches the panel to the
            // change-to-return state.
            double dueNValue = paidValue - dueValue;
            if (dueNValue < 0.0) {
                View v1 = findViewById(R.id.ll_totalpendiente);
                if (v1 != null) v1.setBackground(ResourcesCompat.getDrawable(getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawablepaymentregionpending",""), null));
                dueLabel.setText(R.string.Falta_por_Pagar_);
                dueLabel.setTextColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"paymentpendingtextcolor",""));
                changeLabel.setTextColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"paymentpendingtextcolor",""));
                changeLabel.setText(amountFormat3.format(Math.abs(dueNValue)));
            } else {
                View v1 = findViewById(R.id.ll_totalpendiente);
                if (v1 != null) v1.setBackground(ResourcesCompat.getDrawable(getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawablepaymentregioncovered",""), null));
                dueLabel.setText(R.string.Total_a_Devolver_);
                dueLabel.setTextColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"paymentcompletedtextcolor",""));
                changeLabel.setTextColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"paymentcompletedtextcolor",""));

                // The change is recomputed in base currency without the rate and without cash-back
                // adjustments, so it can differ from paidValue minus dueValue. Example: total 8.00
                // and payments of 10.00 give 2.00 back, even when a foreign rate is shown above.
                double valueDevolver = TicketTotals.getTotal(ticket);
                valueDevolver+=getTipValue();
                valueDevolver+=getFeeValue();

                double valuePaid = 0.0;

                for (sdTicketPayment item: ticket.GetPagosTicket()) {
                    if (!pBasics.isEquals(item.getEstado(),"D")) {
                        if (!isPrepaymentType(item.getMedioPago())) {
                            if (!isFiscalPaymentType(item.getMedioPago())) valuePaid += item.getImporte();
                        }
                    }
                }

                valuePaid = valuePaid - valueDevolver;

                NumberFormat mDecimalFormatCurrency = cMain.getNFormat();
                changeLabel.setText(mDecimalFormatCurrency.format(Math.abs(valuePaid)));
            }
            VFD_Preview();
    }

    /**
     * Rebuilds every DecimalFormat using the POS symbol set. Only amountFormat3 follows the given
     * currency pattern, and the others are fixed patterns. isPrefixed is stored in
     * cardPaymentActive as given.
     */
    public final void applyCurrencyFormats(String currencyPattern, int decimalsCount, String currencySymbol, boolean isPrefixed) {
        amountFormat = new DecimalFormat("000000", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        amountFormat2 = new DecimalFormat("0.000", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        formatCurrencyGrouped2 = new DecimalFormat("#,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        discountFormat = new DecimalFormat("#,##0", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        cashFormat = new DecimalFormat("#,##0.0", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        cardFormat = new DecimalFormat("#,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        amountFormat4 = new DecimalFormat("#,##0.000", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        amountFormat3 = new DecimalFormat(currencyPattern, psCommon.INSTANCE.getPosDecimalFormatSymbols());
        this.currencyDecimals = decimalsCount;
        this.currencyPattern = currencyPattern;
        this.currencySymbol = currencySymbol;
        this.cardPaymentActive = isPrefixed;
    }

    /**
     * Reads the split count from the keyboard. Values at or below 0 clear the split, values above
     * 20 are rejected with a message and also clear it, and the keyboard is cleared in every case.
     */
    public final void applyDivision() {
        double dest = keyboard.getValueAsDouble();
        if (dest>0.0) {
            if (dest >20) {
                pMessage.ShowMessage(this, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("MAX_DIVIDE_20"), pEnum.MessageKind.Alert);
                if (pBasics.isPlus8Inch()) {
                    String total = totalLabel.getText().toString();
                    // On large screens the split text may have been appended to the total label as
                    // " (...)". Only that suffix is cut off here.
                    if (total.contains(" ("))
                        total = total.substring(0, total.indexOf(" ("));
                    totalLabel.setText(total);
                } else {
                    divideView.setVisibility(View.GONE);
                    divideView.setText("");
                }
                if ((ticket != null) && (ticket.GetCabecera() != null)) {
                    ticket.GetCabecera().setDividirEntre(0.0);
                    ticket.GetCabecera().setTotalDividir(0.0);
                }
            } else {
                if (pBasics.isPlus8Inch()) {
                    divideView.setVisibility(View.VISIBLE);
                    // The per-part amount includes tip and fee. Example: total 30.00 plus tip 0
                    // split by 3 shows "(3 x 10.00)".
                    divideView.setText("(" + new DecimalFormat("0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(dest) + " x " + cMain.getNFormat().format((TicketTotals.getTotal(ticket) + getTipValue() + getFeeValue()) / dest) + ")");
                } else {
                    findViewById(R.id.cobro_lydividir).setVisibility(View.VISIBLE);
                    findViewById(R.id.cobro_lydividir).setBackground(ResourcesCompat.getDrawable(getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawablepaymentregion1",""), null));
                    divideView.setText(new DecimalFormat("0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(dest) + " x\n" + cMain.getNFormat().format((TicketTotals.getTotal(ticket) + getTipValue() + getFeeValue()) / dest));
                }
                if ((ticket != null) && (ticket.GetCabecera() != null)) {
                    ticket.GetCabecera().setDividirEntre(dest);
                    ticket.GetCabecera().setTotalDividir((TicketTotals.getTotal(ticket) + getTipValue() + getFeeValue()) / dest);
                    // A split set from this keyboard is marked as not manual.
                    ticket.GetCabecera().DividirManual = false;
                }

                // Runs after the header holds the new split, so any split of the ticket sees the
                // current values.
                checkDivisionPayments(dest);

            }
        } else {
            if (pBasics.isPlus8Inch()) {
                divideView.setVisibility(View.GONE);
                divideView.setText("");
            } else {
                findViewById(R.id.cobro_lydividir).setVisibility(View.GONE);
                divideView.setText("");
            }
            if ((ticket != null) && (ticket.GetCabecera() != null)) {
                ticket.GetCabecera().setDividirEntre(0.0);
                ticket.GetCabecera().setTotalDividir(0.0);
            }
        }
        keyboard.clearValue();
    }

    /**
     * Chooses the display currency. An empty code falls back to the configured main currency, and
     * a code still empty after that uses the device locale currency at rate 1. The main currency
     * always ends at rate 1, whatever its table row says.
     */
    public void useCurrency(String currency, ContentValues divisas) {
        this.currencyCode = currency;
        // currencyCode keeps the code as passed, even when it is empty, before the fallback is
        // applied.
        if (!pBasics.isNotNullAndEmpty(currency)) currency = fpConfigData.getConfig("CLNT", "DIVISA");
        String mainCurrency = fpConfigData.getConfig("CLNT", "DIVISA");
        if (!pBasics.isNotNullAndEmpty(currency)) {
            // Fraction digits above 3 fall back to two decimals.
            switch (cCore.INSTANCE.getCurrentLocaleCurrency().getDefaultFractionDigits()) {
                case 0:
                    currencyPattern = "#,###,##0";
                    break;
                case 1:
                    currencyPattern = "#,###,##0.0";
                    break;
                case 2:
                    currencyPattern = "#,###,##0.00";
                    break;
                case 3:
                    currencyPattern = "#,###,##0.000";
                    break;
                default:
                    currencyPattern = "#,###,##0.00";
                    break;
            }
            // The symbol is appended as quoted literal text, so DecimalFormat does not read it as
            // pattern characters.
            currencyPattern = currencyPattern + "'";
            currencyPattern = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder(currencyPattern), "'");
            currencyDecimals = cCore.INSTANCE.getCurrentLocaleCurrency().getDefaultFractionDigits();
            currencySymbol = cCore.INSTANCE.getCurrentLocaleCurrency().getSymbol();
            cardPaymentActive = true;
            currencyRate = 1.0;
        } else {
            if (divisas == null) {
                fpGenericDataSource data = DataSourceFactory.createDataSource(null, "main");
                // When no row was given, the currency is looked up by code, and only the first
                // matching row is used.
                QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_Divisas where Codigo = '", currency, "'", data);
                if (DataConnectionCounter.activateAndCountRows(data, Boolean.FALSE) > 0)
                    divisas = FirstRecordReader.readFirstRecord(data);
            }
            if (divisas != null) {
                // When "Derecha" is "S", the symbol comes after the number. Otherwise it is placed
                // before it, and cardPaymentActive follows that placement.
                if (pBasics.isEquals(divisas.getAsString("Derecha"), "S")) {
                    switch (divisas.getAsInteger("Decimales")) {
                        case 0:
                            currencyPattern = "#,###,##0";
                            break;
                        case 1:
                            currencyPattern = "#,###,##0.0";
                            break;
                        case 2:
                            currencyPattern = "#,###,##0.00";
                            break;
                        case 3:
                            currencyPattern = "#,###,##0.000";
                            break;
                        default:
                            currencyPattern = "#,###,##0.00";
                            break;
                    }
                    currencyPattern = currencyPattern + "'";
                    currencyPattern = ValuesStringAppender.appendValueString(divisas, "Simbolo", new StringBuilder(currencyPattern), "'");
                    cardPaymentActive = true;
                } else {
                    switch (divisas.getAsInteger("Decimales")) {
                        case 0:
                            currencyPattern = "#,###,##0";
                            break;
                        case 1:
                            currencyPattern = "#,###,##0.0";
                            break;
                        case 2:
                            currencyPattern = "#,###,##0.00";
                            break;
                        case 3:
                            currencyPattern = "#,###,##0.000";
                            break;
                        default:
                            currencyPattern = "#,###,##0.00";
                            break;
                    }
                    currencyPattern = ValuesStringAppender.appendValueString(divisas, "Simbolo", new StringBuilder("'"), "'" + currencyPattern);
                    cardPaymentActive = false;
                }
                // In this branch currencyDecimals is not updated from "Decimales", so it keeps its
                // earlier value.
                currencySymbol = divisas.getAsString("Simbolo");
                currencyRate = divisas.getAsDouble("Conversion");
            } else {
                switch (cCore.INSTANCE.getCurrentLocaleCurrency().getDefaultFractionDigits()) {
                    case 0:
                        currencyPattern = "#,###,##0";
                        break;
                    case 1:
                        currencyPattern = "#,###,##0.0";
                        break;
                    case 2:
                        currencyPattern = "#,###,##0.00";
                        break;
                    case 3:
                        currencyPattern = "#,###,##0.000";
                        break;
                    default:
                        currencyPattern = "#,###,##0.00";
                        break;
                }
                currencyPattern = currencyPattern + "'";
                currencyPattern = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder(currencyPattern), "'");
                currencyDecimals = cCore.INSTANCE.getCurrentLocaleCurrency().getDefaultFractionDigits();
                currencySymbol = cCore.INSTANCE.getCurrentLocaleCurrency().getSymbol();
                cardPaymentActive = true;
                currencyRate = 1.0;
            }
        }
        if (pBasics.isEquals(currency, mainCurrency)) currencyRate = 1.0;
        this.applyCurrencyFormats(currencyPattern, currencyDecimals, currencySymbol, cardPaymentActive);
    }

    /**
     * The default currency is looked up twice. The code is read from the second lookup, while the
     * first result is passed on as the row.
     */
    public final void loadDefaultCurrency() {
        ContentValues divisas = cDBCurrencies.GetDefaultDivisa();
        if (divisas == null) {
            useCurrency(null, null);
        } else {
            useCurrency(cDBCurrencies.GetDefaultDivisa().getAsString("Codigo"), divisas);
        }
    }

    /**
     * For the "GERMW" type, when the German work setting is "A", a dialog first collects four
     * extra parameters, prefilled from any stored values. Pressing its value button with kind 0
     * stores all four on the ticket.
     */
    public final void setTicketType2(String tipoDocumento) {
        if (pBasics.isEquals("GERMW", tipoDocumento) && pBasics.isEquals("A", fpConfigData.getConfig("CAJA", "FSC_TAX_GER_WORK"))) {
            final cSalesGermanWork CWork = new cSalesGermanWork(this, this);
            if (ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA") != null)
                CWork.Param1 = ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA").getValor();
            if (ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA") != null)
                CWork.Param2 = ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA").getValor();
            if (ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA") != null)
                CWork.Param3 = ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA").getValor();
            if (ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA") != null)
                CWork.Param4 = ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA").getValor();
            CWork.setCardCaption(cCommon.getLanguageString(R.string.PEDIR_WORK_WINDOWS_CAPTION));
            CWork.setCardKind(pEnum.CardKind.Unbound);
            CWork.setCardParent(this);
            CWork.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
                @Override
                public Boolean ValueButtonClick(Object sender, int kind, ArrayList<String> data) {
                    if (kind == 0) {
                        pPayment.getTicket(pPayment.this).SetInfoExtraTicket("GERMAN_PARAM1_DATA", CWork.GetParam1Value());
                        ticket.SetInfoExtraTicket("GERMAN_PARAM2_DATA", CWork.GetParam2Value());
                        ticket.SetInfoExtraTicket("GERMAN_PARAM3_DATA", CWork.GetParam3Value());
                        ticket.SetInfoExtraTicket("GERMAN_PARAM4_DATA", CWork.GetParam4Value());
                        return true;
                    } else
                        return true;
                }
            });
            CWork.setOnDialogDismissListener(new fpGenericData.OnDialogDismissListener() {
                @Override
                public void dialogDismissed(DialogInterface dialog) {
                    inoutToast.ShowInformationToast("PULSEDDDD");
                }
            });
            CWork.createLayout("main");
        }
        // The ticket stays frozen while the header changes. It is only recalculated on unfreeze
        // when the type or fiscal series actually changed.
        ticket.Freeze();
        boolean finalMod = false;
        // When typeLocked is set, the type and series are left alone and the ticket is unfrozen
        // without a recalculation.
        if (!typeLocked) {
            if (!pBasics.isEquals(ticket.GetCabecera().getTipoTicket(), tipoDocumento)) {
                ticket.GetCabecera().setTipoTicket(tipoDocumento);
                finalMod = true;
            }
            if (!pBasics.isEquals(ticket.GetCabecera().getSerieFiscal(), cPersistTiposTicket.getSerie(tipoDocumento))) {
                ticket.GetCabecera().setSerieFiscal(cPersistTiposTicket.getSerie(tipoDocumento));
                finalMod = true;
            }
        }
        if (finalMod) {
            ticket.UnFreeze();
        } else
            ticket.UnFreezeNoRecalc();
    }

    /**
     * Adds up payments with the same rules as refreshTotals. With nothing paid, the split is
     * offered directly. Otherwise the user chooses to continue (false), clear (true) or cancel,
     * and cancel does nothing.
     */
    public final void checkDivisionPayments(double mDest) {

        double paid = 0.0;

        for (sdTicketPayment item: ticket.GetPagosTicket()) {
            if (!pBasics.isEquals(item.getEstado(),"D")) {
                if (!isPrepaymentType(item.getMedioPago())) {
                    if (!isFiscalPaymentType((item.getMedioPago()))) paid += item.getImporte();
                }
                if (isCashBack(item.getMedioPago())) {
                    if (!pBasics.isNotNullAndEmpty(item.getPAYMENT_ID())) paid -= item.getImporte();
                }
                if (isCashBack(item.getMedioPago())) {
                    if (pBasics.isNotNullAndEmpty(item.getPAYMENT_ID())) {
                        if (!pBasics.isEquals("T",item.getEstado())) paid -= item.getImporte() * 2; else paid -= item.getImporte() * 1;

                    }
                }
            }
        }

        // Exact comparison with zero. A tiny leftover from the cash-back arithmetic counts as
        // paid.
        if (paid==0) {
            askSplitTicket(true,mDest);
        } else pQuestion.RunNoModal(cCommon.getLanguageString(R.string.dividir_ticket_question_caption), cCommon.getLanguageString(R.string.dividir_ticket_payments_found), this, cCommon.getLanguageString(R.string.dividir_ticket_continue), cCommon.getLanguageString(R.string.dividir_ticket_cancel), cCommon.getLanguageString(R.string.dividir_ticket_clear), new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.CANCEL)
                    return;
                else if (result == pQuestion.DialogResult.OK) {
                    pPayment.splitTicket(pPayment.this, false, mDest);
                } else if (result == pQuestion.DialogResult.NEUTRAL) {
                    pPayment.splitTicket(pPayment.this, true, mDest);
                }
            }
        });

    }

}
