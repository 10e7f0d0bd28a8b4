/*
 * Builds a dialog card that splits a receipt amount across NumComensales rows, each with an amount
 * field and a tender-media combo, and keeps a total/entered/remaining summary in step with what is
 * typed. The caller sets ReceiptAmount, NumComensales, AutoDistribute and DescripcionActual before
 * the card is built, because createFields creates one row per NumComensales and viewInitialized
 * fills the rows either with equal rounded shares or with zeros. Every edit of an amount field
 * reruns updateTotals. When OK is pressed the registered handler receives this card and can read
 * the result back through GetPayments and GetDivideText.
 */
package com.selvorix.pos.helpers;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.LanguageStringBuilderAppender;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cTicket;

import java.util.ArrayList;

public class cPaymentGuests extends fpGenericData {
    /**
     * Sizes the card to a third of the screen in each direction by default. On screens where
     * isPlus8Inch is true it grows to height/1.2, with width/1.5 below 9 inches or width/1.8 from
     * 9 inches up, so a 1920-pixel-wide screen gives 1280 or 1066, and fullScreen is turned off.
     * The listener registered here handles the OK and cancel buttons.
     */
    public cPaymentGuests(Object window, Context context) {
        super(null);
        this.dataTable = "tm_Familias";
        this.keyFields.add("Codigo");
        this.context = context;
        this.setWindowParent(window);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        this.setHelpCaption("");
        this.setHelpMessage("");
        this.setCardHeight(pBasics.getScreenHeight() / 3);
        this.setCardWidth(pBasics.getScreenWidth() / 3);
        this.setOnUnboundExitListener(TheCard_OnButtonClick);
        this.pageLayout = pEnum.PageLayout.Single;

        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches < 9.0d) {
                this.setCardHeight((int)((double)pBasics.getScreenHeight() / 1.2));
                this.setCardWidth((int)((double)pBasics.getScreenWidth() / 1.5));
            } else {
                this.setCardHeight((int)((double)pBasics.getScreenHeight() / 1.2));
                this.setCardWidth((int)((double)pBasics.getScreenWidth() / 1.8));
            }
            this.fullScreen = false;
        }
    }

    /**
     * Result row produced by GetPayments: the parsed amount and the current value of that row's
     * tender-media combo, cast to String.
     */
    public static class Payment {
        public double Amount;
        public String TenderMedia;
    }

    /**
     * Prefills Ed_Text in viewInitialized; GetDivideText returns whatever the field holds after
     * editing.
     */
    public String DescripcionActual;
    public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;
    public fpEditor currentEditor;
    /**
     * When true, viewInitialized splits ReceiptAmount evenly across the rows; when false, every
     * row starts at "0".
     */
    public boolean AutoDistribute;
    /**
     * Total to be split; it is shown in Ed_Total_Value and is the base from which
     * Ed_Remaining_Value is computed.
     */
    public double ReceiptAmount;
    /**
     * Used as the row count by all four loops (createFields, viewInitialized, updateTotals,
     * GetPayments), so it has to be set before createFields runs and keep matching the rows
     * created there.
     */
    public double NumComensales;

    /**
     * Returns true for BTOK after passing kind 0 and no codes to the handler, true for BTCANCEL
     * without calling anything, and false for any other editor name.
     */
    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor editor) {
            if (pBasics.isEquals(editor.getEditorName(), "BTOK")) {
                cPaymentGuests.this.OnSetValueButtonClick(0, null);
                return true;
            } else if (pBasics.isEquals(editor.getEditorName(), "BTCANCEL")) {
                return true;
            }
            return false;
        }
    };

    /**
     * Reads the edited description from Ed_Text; the cast expects the editor to hold a String.
     */
    public String GetDivideText() {
        return (String)this.getDataViewById("main").EditorCollectionFindByName("Ed_Text").GetCurrentValue();
    }

    /**
     * Builds one Payment per row, in row order. An amount that is null, not a number or otherwise
     * throws while being read is kept as 0, so rows holding "12.5", "" and "x" give 12.5, 0 and 0.
     * The tender media is read outside the try and is taken exactly as the combo holds it.
     */
    public ArrayList<Payment> GetPayments() {
        ArrayList<Payment> l = new ArrayList<Payment>();
        for (int i=0;i<this.NumComensales;i++) {
            double amount = 0;
            try {
                String sS = (String)this.getDataViewById("main").EditorCollectionFindByName("Ed_Comensal_Amount_" + i).GetCurrentValue();
                if (sS != null) {
                    amount = Double.valueOf(sS).doubleValue();
                }
            } catch (Exception e) {

            }
            Payment p = new Payment();
            p.Amount = amount;
            p.TenderMedia = (String)this.getDataViewById("main").EditorCollectionFindByName("Ed_Comensal_Payment_" + i).GetCurrentValue();
            l.add(p);
        }
        return l;
    }

    /**
     * Sums the parseable amount fields, treating any failure as zero, and writes the receipt
     * total, that sum and their difference through cMain's number format. For example,
     * ReceiptAmount 30 with rows of 10 and 25 shows 35 entered and -5 remaining, so the remaining
     * value goes negative when more than the total is entered.
     */
    public final void updateTotals() {
        double entered = 0.0;
        for (int i=0;i<this.NumComensales;i++) {
            try {
                String sS = (String)this.getDataViewById("main").EditorCollectionFindByName("Ed_Comensal_Amount_" + i).GetCurrentValue();
                if (sS != null) {
                    entered = entered + Double.valueOf(sS).doubleValue();
                }
            } catch (Exception e) {

            }
        }
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Total_Value").SetCurrentValue(cMain.getNFormat().format(this.ReceiptAmount));
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Entered_Value").SetCurrentValue(cMain.getNFormat().format(entered));
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Remaining_Value").SetCurrentValue(cMain.getNFormat().format(this.ReceiptAmount - entered));
    }
    /**
     * Forwards to the registered handler with this card as the window and returns its answer, or
     * false when no handler is set; the card's OK button calls it with 0 and null.
     */
    public boolean OnSetValueButtonClick(int value, ArrayList<String> codigos) {
        if (this.onSetValueButtonClickHandler != null)
            return this.onSetValueButtonClickHandler.ValueButtonClick(this, value, codigos);
        else
            return false;
    }

    @Override
    public void createToolBar() {

    }

    @Override
    public void createActions() {

    }

    @Override
    public void createDataConnection() {

    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createFields() {
        // The explanation label and the Ed_Text description field come first, above the summary
        // panels.
        this.addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 2, -1, -2, LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.HELPER_FRACCIONA_EXPLANATION, new StringBuilder(), "\n"), null, "DM_NOMBRE_60", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Text", null, 20, 60, -1, 62, cCommon.getLanguageString("dividir_ticket_assist_concepto"), null, "DM_NOMBRE_60", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Dummy", null, 20, 61, 120, 20, "", null, "DM_NOMBRE_60", 0);
        // Both branches build the same pair of three-column panels, captions above values; they
        // differ only in the label class given to the three value labels.
        if (pBasics.isPlus8Inch()) {
            this.addEditor("main", pEnum.EditorKindEnum.PanelLinear, "Ed_Panel_Caption", null, 19, 62, -1, -2, null, null, "DM_NOMBRE_20", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Total", this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Caption"), 20, 62, 0, -2, cCommon.getLanguageString("dividir_ticket_assist_total"), null, "DM_NOMBRE_60", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Entered", this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Caption"), 21, 62, 0, -2, cCommon.getLanguageString("dividir_ticket_assist_entered"), null, "DM_NOMBRE_60", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Remaining", this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Caption"), 22, 62, 0, -2, cCommon.getLanguageString("dividir_ticket_assist_pending"), null, "DM_NOMBRE_60", 0);
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Caption").setLabelClass("Invisible");
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Caption").setHideCaption(true);
            // Caption weights of 333/333/334 add up to 1000, so the three columns share the panel
            // width in near-equal thirds.
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Total").setWeight(333.0f).setLabelClass("CENTER");
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Entered").setWeight(333.0f).setLabelClass("CENTER");
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Remaining").setWeight(334.0f).setLabelClass("CENTER");
            this.addEditor("main", pEnum.EditorKindEnum.PanelLinear, "Ed_Panel_Values", null, 19, 63, -1, -2, null, null, "DM_NOMBRE_20", 0);
            // The value labels start empty and are filled by updateTotals.
            this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Total_Value", this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Values"), 20, 63, 0, 30, "", null, "DM_NOMBRE_60", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Entered_Value", this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Values"), 21, 63, 0, 30, "", null, "DM_NOMBRE_60", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Remaining_Value", this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Values"), 22, 63, 0, 30, "", null, "DM_NOMBRE_60", 0);
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Values").setLabelClass("Invisible");
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Values").setHideCaption(true);
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Total_Value").setWeight(333.0f).setLabelClass("BIGGER_CENTER_BOLD");
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Entered_Value").setWeight(333.0f).setLabelClass("BIGGER_CENTER_BOLD");
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Remaining_Value").setWeight(333.0f).setLabelClass("BIGGER_CENTER_BOLD");
        } else {
            this.addEditor("main", pEnum.EditorKindEnum.PanelLinear, "Ed_Panel_Caption", null, 19, 62, -1, -2, null, null, "DM_NOMBRE_20", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Total", this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Caption"), 20, 62, 0, -2, cCommon.getLanguageString("dividir_ticket_assist_total"), null, "DM_NOMBRE_60", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Entered", this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Caption"), 21, 62, 0, -2, cCommon.getLanguageString("dividir_ticket_assist_entered"), null, "DM_NOMBRE_60", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Remaining", this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Caption"), 22, 62, 0, -2, cCommon.getLanguageString("dividir_ticket_assist_pending"), null, "DM_NOMBRE_60", 0);
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Caption").setLabelClass("Invisible");
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Caption").setHideCaption(true);
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Total").setWeight(333.0f).setLabelClass("CENTER");
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Entered").setWeight(333.0f).setLabelClass("CENTER");
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Remaining").setWeight(334.0f).setLabelClass("CENTER");
            this.addEditor("main", pEnum.EditorKindEnum.PanelLinear, "Ed_Panel_Values", null, 19, 63, -1, -2, null, null, "DM_NOMBRE_20", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Total_Value", this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Values"), 20, 63, 0, 30, "", null, "DM_NOMBRE_60", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Entered_Value", this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Values"), 21, 63, 0, 30, "", null, "DM_NOMBRE_60", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Remaining_Value", this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Values"), 22, 63, 0, 30, "", null, "DM_NOMBRE_60", 0);
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Values").setLabelClass("Invisible");
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_Values").setHideCaption(true);
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Total_Value").setWeight(333.0f).setLabelClass("BIGGER_PDA_CENTER_BOLD");
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Entered_Value").setWeight(333.0f).setLabelClass("BIGGER_PDA_CENTER_BOLD");
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Remaining_Value").setWeight(333.0f).setLabelClass("BIGGER_PDA_CENTER_BOLD");
        }
        // Each row gets a panel holding a number label showing i+1, so rows read 1, 2, 3 and
        // onwards, plus an amount edit using DM_MONEY and a tender-media combo.
        for (int i=0;i<this.NumComensales;i++) {
            this.addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + i, null, 19, 70 + (i * 5), -1, -2, null, null, "DM_NOMBRE_20", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Comensal_Numero_" + i, this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + i), 20, 62 + i, 62, 62, String.valueOf(i + 1), null, "DM_NOMBRE_60", 0);
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Comensal_Numero_" + i).setLabelClass("LEFT_2BIG_BOLD_CENTERED_CIRCLED_THEMED");
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Comensal_Amount_" + i, this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + i), 21, 62 + i, 110, 62, cCommon.getLanguageString("dividir_ticket_assist_Importe"), null, "DM_MONEY", 0);
            // The combo gets a fixed width of 180 on large screens, and -1 otherwise, the same
            // width value the description field uses.
            if (pBasics.isPlus8Inch()) {
                this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Comensal_Payment_" + i, this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + i), 22, 62 + i, 180, 62, cCommon.getLanguageString("dividir_ticket_assist_Medio"), null, "DM_MEDIOSPAGO_NOPROPINASNOFEESNOVALES", 0);
            } else {
                this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Comensal_Payment_" + i, this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + i), 22, 62 + i, -1, 62, cCommon.getLanguageString("dividir_ticket_assist_Medio"), null, "DM_MEDIOSPAGO_NOPROPINASNOFEESNOVALES", 0);
            }
            fpEditor v;
            // Row panels alternate by index parity, so row 0 gets RowEvenRound, row 1 gets
            // RowOddRound, and so on.
            if (i % 2 == 0) {
                this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + i).setLabelClass("RowEvenRound");
            } else {
                this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + i).setLabelClass("RowOddRound");
            }
            // Each amount edit reruns updateTotals when its value changes, which keeps entered and
            // remaining in step with typing.
            v = this.getDataViewById("main").EditorCollectionFindByName("Ed_Comensal_Amount_" + i);
            v.addOnCurrentValueChangedListener(new fpEditor.OnCurrentValueChangedListener() {
                @Override
                public void OnCurrentValueChanged(Object sender, Object value) {
                    cPaymentGuests.this.updateTotals();
                }
            });
        }
    }
    /**
     * Stores the callback used by OnSetValueButtonClick; with null, that method returns false.
     */
    public void setOnSetValueButtonClickHandler(aProductsHelper.OnSetValueButtonClickSuplementosHandler handler) {
        this.onSetValueButtonClickHandler = handler;
    }
    @Override
    public void dataInitialized() {

    }

    @Override
    public void viewInitialized() {
        // Ed_Text is preset from DescripcionActual, and every row's tender combo is set to the
        // value of cTicket.GetMedioPagoContado().
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Text").SetCurrentValue(this.DescripcionActual);
        String mp = cTicket.GetMedioPagoContado();
        // With 3 rows and a ReceiptAmount of 10 at 2 currency decimals, rows 0 and 1 get the
        // rounded share 3.33, totalUsed becomes 6.66 and row 2 gets the remainder 3.34, so the
        // shares add up to the receipt.
        if (this.AutoDistribute) {
            double totalUsed = 0;
            for (int i = 0;i<this.NumComensales;i++) {
                // the last guest takes whatever is left after rounding the others' shares
                if (i<this.NumComensales-1)  {
                    this.getDataViewById("main").EditorCollectionFindByName("Ed_Comensal_Amount_" + i).SetCurrentValue(String.valueOf(pBasics.roundd((this.ReceiptAmount / this.NumComensales), cMainObject.INSTANCE.getCurrencyDecimals())));
                    totalUsed = totalUsed + pBasics.roundd((this.ReceiptAmount / this.NumComensales), cMainObject.INSTANCE.getCurrencyDecimals());
                } else {
                    this.getDataViewById("main").EditorCollectionFindByName("Ed_Comensal_Amount_" + i).SetCurrentValue(String.valueOf(this.ReceiptAmount - totalUsed));
                }
                this.getDataViewById("main").EditorCollectionFindByName("Ed_Comensal_Payment_" + i).SetCurrentValue(mp);
            }
        } else {
            // Without auto distribution every amount starts at "0", so remaining shows the full
            // receipt amount.
            for (int i=0;i<this.NumComensales;i++) {
                this.getDataViewById("main").EditorCollectionFindByName("Ed_Comensal_Amount_" + i).SetCurrentValue("0");
                this.getDataViewById("main").EditorCollectionFindByName("Ed_Comensal_Payment_" + i).SetCurrentValue(mp);
            }
        }
        // Fills the summary once, after all rows hold their starting values.
        this.updateTotals();
    }

    /**
     * Static wrapper over updateTotals for callers that hold a cPaymentGuests reference.
     */
    public static void refreshTotals(cPaymentGuests guest) {
        guest.updateTotals();
    }
}
