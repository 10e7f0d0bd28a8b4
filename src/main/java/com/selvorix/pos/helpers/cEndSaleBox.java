/*
 * Shows a windowed action bar after a sale is charged, listing the last invoice number, the amount
 * charged and the change returned, followed by buttons for the drawer, reprint, email, gift ticket
 * and region or configuration dependent extras. Every button is an fpAction built by CreateAction
 * and wired to the shared actionListener, which passes it to DoAction; DoAction turns the action
 * code into a DialogResultEnum value and hands it to the OnDialogResult callback. Closing the bar
 * reports OK. Callers fill the public invoice fields and set the callback before RunNoModal,
 * because the summary text is read from those fields once, when the view is built.
 */
package com.selvorix.pos.helpers;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;

public class cEndSaleBox {
    /**
     * Starts at -1 and is only stored and returned through setLanguage and getLanguage; RunNoModal
     * takes its texts from the language helpers instead.
     */
    protected int language = -1;

    protected Context context;
    public String caption;
    public String mTicketCaja;
    public int mTicketNumber;
    public String mInvoiceNumber;
    /**
     * RunNoModal shows mInvoiceAmount plus mInvoicePropina as the charged total, for example 20.00
     * and 2.00 display as 22.00 through cMain.getNFormat(), while mInvoiceReturn is shown on its
     * own as the change.
     */
    public double mInvoiceAmount;
    public double mInvoiceReturn;
    public double mInvoicePropina;
    public String message;
    public String extendedInfo;
    public StackTraceElement[] stackTrace;
    /**
     * May stay null, in which case DialogResult drops every result without error.
     */
    public OnDialogResult onDialogResult;
    public cEndSaleBox(Context context) {
        this.onDialogResult = null;
        this.context = context;
    }
    /**
     * One listener instance is shared by all actions from both CreateAction overloads, so every
     * click, including clicks on layout-only actions, goes through DoAction; enabledChanged is
     * ignored.
     */
    public fpAction.IActionListener actionListener = new fpAction.IActionListener() {
        @Override
        public void doAction(fpAction sender, String methodName, String parameters) {
            DoAction(sender);
        }

        @Override
        public void enabledChanged(fpAction sender) {

        }
    };
    public void DialogResult(Object sender, DialogResultEnum dialogResult) {
        if (this.onDialogResult != null)
            this.onDialogResult.onResult(sender, dialogResult);
    }
    /**
     * Maps button codes to results: "ReprintWork" gives GermanPrint, "TicketRegalo" Gift,
     * "OpenDrawer" CashDrawer and "Email" SendEmail. A null action, an empty code (used by the
     * image, spacer, view and header entries) or any other code reports nothing.
     */
    public void DoAction(fpAction action) {
        if (action!=null) {
            switch (action.getCode()) {
                case "Reprint":
                    DialogResult(this, DialogResultEnum.Reprint);
                    break;
                case "ReprintWork":
                    DialogResult(this, DialogResultEnum.GermanPrint);
                    break;
                case "TicketRegalo":
                    DialogResult(this,DialogResultEnum.Gift);
                    break;
                case "OpenDrawer":
                    DialogResult(this,DialogResultEnum.CashDrawer);
                    break;
                case "Email":
                    DialogResult(this,DialogResultEnum.SendEmail);
                    break;
                case "FicheRepas":
                    DialogResult(this,DialogResultEnum.FicheRepas);
                    break;
                default:
                    break;
            }
        }
    }
    public String getCaption() {
        return this.caption;
    }
    public String getExtendedInfo() {
        return this.extendedInfo;
    }
    public int getLanguage() {
        return this.language;
    }
    public String getMessage() {
        return this.message;
    }
    public StackTraceElement[] getStackTraceInt() {
        return this.stackTrace;
    }
    /**
     * The final enabled state is the enabled argument, because setIsEnabled(enabled) runs after
     * setIsEnabled(true); infoExtra is stored on the action as given.
     */
    public fpAction CreateAction(String code, String caption,Object bitmap,Object infoExtra, boolean enabled) {
        fpAction retAction;

        retAction = new fpAction();
        retAction.setCode(code);
        retAction.setCaption(caption);
        retAction.setIsEnabled(true);
        retAction.setBitmapResource(bitmap);
        retAction.setToolBarAction(pEnum.ToolBarAction.Custom);
        retAction.addActionListener(this.actionListener);
        retAction.setIsEnabled(enabled);
        retAction.infoExtra=infoExtra;

        return retAction;
    }
    /**
     * Same as the five-argument overload except that the action is left enabled.
     */
    public fpAction CreateAction(String code, String caption,Object bitmap,Object infoExtra) {
        fpAction retAction;

        retAction = new fpAction();
        retAction.setCode(code);
        retAction.setCaption(caption);
        retAction.setIsEnabled(true);
        retAction.setBitmapResource(bitmap);
        retAction.setToolBarAction(pEnum.ToolBarAction.Custom);
        retAction.addActionListener(this.actionListener);
        retAction.infoExtra=infoExtra;

        return retAction;
    }
    public void RunNoModal(View parent) {
        fpActionBar cajonBar;
        cajonBar = new fpActionBar(this.context);
        cajonBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Right);
        cajonBar.setParentView(parent);
        cajonBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
        cajonBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
        cajonBar.setShowHeaderInfo(false);
        // Landscape cash registers get a four-column grid with extra width, all other devices two
        // columns.
        if (pBasics.isLandscapeCashRegister()) {
            cajonBar.setNumColumns(4);
            cajonBar.setLandscapeEcrExtraWidth(true);
        }
        else cajonBar.setNumColumns(2);
        View vCajon;

        // The layout is inflated with no parent. Labels are built as HTML so the invoice number
        // and the amount appear in bold after their translated captions.
        vCajon= pBasics.GetLayoutInflater(this.context).inflate(R.layout.end_sale, null);
        ((TextView) vCajon.findViewById(R.id.end_sale_invoice)).setText(
                Html.fromHtml(cComponentsCommon.INSTANCE.getMasterLanguageString("ULTIMA_FACTURA_COBRADA")+" <b>"+this.mInvoiceNumber+"</b>"));
        ((TextView) vCajon.findViewById(R.id.end_sale_importe)).setText(
                Html.fromHtml(cComponentsCommon.INSTANCE.getMasterLanguageString("ULTIMO_IMPORTE_COBRADO")+" <b>"+cMain.getNFormat().format(this.mInvoiceAmount+this.mInvoicePropina)+"</b>"));
        ((TextView) vCajon.findViewById(R.id.end_sale_devolucion)).setText(
                Html.fromHtml(cComponentsCommon.INSTANCE.getMasterLanguageString("ULTIMO_IMPORTE_DEVUELTO")));
        ((TextView) vCajon.findViewById(R.id.end_sale_devolucion_value)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
        ((TextView) vCajon.findViewById(R.id.end_sale_devolucion_value)).setText(cMain.getNFormat().format(this.mInvoiceReturn));

        // Screens that are not isPlus6Inch get all four summary texts at 13sp.
        if (!pBasics.isPlus6Inch()) {
            ((TextView) vCajon.findViewById(R.id.end_sale_invoice)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            ((TextView) vCajon.findViewById(R.id.end_sale_importe)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            ((TextView) vCajon.findViewById(R.id.end_sale_devolucion)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            ((TextView) vCajon.findViewById(R.id.end_sale_devolucion_value)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }

        // Only in portrait layouts does an 80dp last-sale image and a 15dp spacer sit above the
        // summary view.
        if (!pBasics.isLandscapeCashRegister()) {
            cajonBar.AddAction(CreateAction("", null, R.drawable.icon_last_sale, null).setActionKind(fpAction.ActionKind.Image).setHeight(pBasics.DPtoPixels(80)));
            cajonBar.AddAction(CreateAction("", null, null, null).setActionKind(fpAction.ActionKind.Spacer).setHeight(pBasics.DPtoPixels(15)));
        }
        // The order of AddAction calls is the display order: summary view, 10dp spacer, header,
        // then the command buttons.
        cajonBar.AddAction(CreateAction("", null, null, null).setActionKind(fpAction.ActionKind.View).setView(vCajon));
        cajonBar.AddAction(CreateAction("", null, null, null).setActionKind(fpAction.ActionKind.Spacer).setHeight(pBasics.DPtoPixels(10)));
        cajonBar.AddAction(CreateAction("", null, null, null).setActionKind(fpAction.ActionKind.Header));
        // Every command button passes false to setAutoClose. The close result OK is reported only
        // from onClose below.
        cajonBar.AddAction(CreateAction("OpenDrawer", cCommon.getLanguageString(R.string.Abrir_Cajon), null, null).setAutoClose(false));
        cajonBar.AddAction(CreateAction("Reprint", cCommon.getLanguageString(R.string.Reimprimir), null, null).setAutoClose(false));
        cajonBar.AddAction(CreateAction("Email", cCommon.getLanguageString(R.string.Email), null, null).setAutoClose(false));
        // The ReprintWork button appears only when IsRegionGermany() is true and the CAJA setting
        // FSC_TAX_GER_WORK_ACT equals "A".
        if ((cCommon.IsRegionGermany()) && pBasics.isEquals("A", fpConfigData.getConfig("CAJA","FSC_TAX_GER_WORK_ACT")))
            cajonBar.AddAction(CreateAction("ReprintWork", cCommon.getLanguageString(R.string.ReimprimirWork), null, null).setAutoClose(false));
        // The FicheRepas button depends on the region setting FICHE_REPAS.
        if (fpRegionData.getConfigBoolean("FICHE_REPAS"))
            cajonBar.AddAction(CreateAction("FicheRepas", cCommon.getLanguageString(R.string.FICHE_REPAS_BUTTON), null, null).setAutoClose(false));
        cajonBar.AddAction(CreateAction("TicketRegalo", cCommon.getLanguageString(R.string.Ticket_Regalo), null, null).setAutoClose(false));

        cajonBar.setActionBarListener(new fpActionBar.IActionBarListener() {
            @Override
            public void onClose() {
                // The bar is hidden before OK is reported, so a callback that opens another screen
                // finds this bar already gone.
                cajonBar.Hide();
                DialogResult(this, DialogResultEnum.OK);
            }
        });
        // The visual component is built only after all actions and the listener are set, and Show
        // must follow it.
        cajonBar.CreateVisualComponent();
        cajonBar.Show();
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
    public void setExtendedInfo(String extendedInfo) {
        this.extendedInfo = extendedInfo;
    }
    public void setLanguage(int language) {
        this.language=language;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setOnDialogResult(OnDialogResult onDialogResult) {
        this.onDialogResult = onDialogResult;
    }
    public void setStackTraceInt(StackTraceElement[] stackTrace) {
        this.stackTrace = stackTrace;
    }

    /**
     * OK comes only from closing the bar; each other value comes from one button code in DoAction.
     */
    public enum DialogResultEnum {
        OK, Reprint, GermanPrint, Gift, CashDrawer, SendEmail, FicheRepas;
    }

    public interface OnDialogResult {
        void onResult(final Object sender, final DialogResultEnum dialogResult);
    }
}
