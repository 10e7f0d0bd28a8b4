package com.selvorix.pos;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.assist.MessageDialogs;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.components.sales.cSalesComponent;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.helpers.cSalesFicheRepas;

import totals.TicketTotals;

import java.io.IOException;
import java.util.concurrent.Semaphore;

public class pSales extends cGenericActivity {

    public Context context;
    public LinearLayout[] pages;

    public cTicketView ticketView;

    public sdTicket ticket;
    public String zone, cashRegister, station;

    public cSalesComponent salesComponent;

    public boolean IS_COBRANDO_NOW = false;

    public Semaphore paymentLock;

    public fpAction.IActionListener actionListener8;

    public final void startPayment() {
        boolean goForward = false;
        try {
            // tryAcquire never blocks, so a second tap while a payment is being prepared or shown
            // is dropped. Every early return below must release the permit; the success path keeps
            // it held while the payment activity is open.
            goForward = paymentLock.tryAcquire();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!goForward) return;
        if (ticket != null) {
            // The ticket can only be paid when at least one line is not deleted
            boolean skipIt = false;
            if ((ticket != null) && (ticket.GetLineasTicket() != null)) {
                // Iterating while holding lineasLockObject keeps the line list from changing
                // during the scan.
                synchronized (ticket.lineasLockObject) {
                    for (sdTicketLine tl : ticket.GetLineasTicket()) {
                        // skipIt ends up true as soon as any line has a status other than "D", so
                        // a ticket whose lines are all "D", or one with no lines, is refused.
                        if (!pBasics.isEquals("D", tl.getEstado())) {
                            skipIt = true;
                        }
                    }
                }
            }
            if (!skipIt) {
                MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_SIN_LINEAS,"");
                paymentLock.release();
                return;
            }
            // Negative totals are refused unless TENDER_NEGATIVE is enabled; TENDER_0_RECEIPT does
            // the same for a total of exactly zero.
            if (!fpRegionData.getConfigBoolean("TENDER_NEGATIVE")) {
                if (TicketTotals.getTotal(ticket) < 0){
                    MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_CON_IMPORTE_NEGATIVO,"");
                    paymentLock.release();
                    return;
                }
            }
            if (!fpRegionData.getConfigBoolean("TENDER_0_RECEIPT")) {
                if (TicketTotals.getTotal(ticket) == 0){
                    MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_CON_IMPORTE_CERO,"");
                    paymentLock.release();
                    return;
                }
            }
            // Under the Belgium fiscal engine the current user must have an SSOC of exactly 11
            // characters; a null, empty or other-length value blocks payment.
            if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
                boolean proceed = true;
                String SSOC = cTicket.getSSOCUsuario(cMainObject.INSTANCE.getUSUARIO());
                if (!pBasics.isNotNullAndEmpty(SSOC)) proceed = false;
                if (proceed) {
                    if (SSOC.length() != 11) proceed = false;
                }
                if (!proceed) {
                    MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO,"");
                    paymentLock.release();
                    return;
                }
            }
            cMain _context = (cMain)context.getApplicationContext();

            Intent intent = new Intent(pSales.this, pPayment.class);
            intent.putExtra("CAJA", cashRegister);
            // A CODIGO of -1, together with FAST false, an empty COBROCAJA and RECOBRO false,
            // starts an ordinary payment of the current ticket rather than a fast payment or a
            // re-payment of a stored one.
            intent.putExtra("CODIGO", new Integer(-1));
            intent.putExtra("ZONA", zone);
            intent.putExtra("PUESTO", station);

            intent.putExtra("FAST", false);
            intent.putExtra("FASTIMPORTE", 0.0);

            intent.putExtra("COBROCAJA", "");
            intent.putExtra("COBROCODIGO", 0);
            intent.putExtra("RECOBRO", false);

            // The ticket is handed to the payment screen through the shared main object, not
            // through the intent extras.
            cMainObject.INSTANCE.setTICKET_COBRO(ticket);

            // The sales component and ticket view are frozen so the ticket cannot be edited while
            // it is being paid. The permit is still held at this point, and request code 20
            // identifies this payment when its result comes back.
            IS_COBRANDO_NOW = true;
            if (salesComponent != null) salesComponent.freeze();
            if (ticketView != null) ticketView.freeze();
            startActivityForResult(intent, 20);
            return;
        }
        // A null ticket has nothing to pay, so the permit is released straight away.
        paymentLock.release();
    }

    //region Interface

    public interface ConfirmationCallback { void onResult(boolean ok); }

    public interface ActionCallback { void execute(); }

    public interface TicketCallback { void onResult3(sdTicket ticket); }

    public interface IProcessIdentityCard {
        void applied();
        void notApplied();
    }

    static public interface CreatePopupViewListener {
        void OnShow(fpActionBar actionbar);
    }

    //endregion

    static public class PendingEntry {
        public String note;
        public String code;
        public Double quantity;
        public Double price;
        public cPersistProducts.cArticulo article;

        public PendingEntry() {}

        public PendingEntry(String code) {
            this.code = code;
            quantity = null;
            price = null;
        }

        public PendingEntry(String code, double qty, Double price, cPersistProducts.cArticulo article, String note) {
            this.code = code;
            this.quantity = qty;
            this.price = price;
            this.article = article;
            this.note = note;
        }

        public PendingEntry(String code,double qty) {
            this.code = code;
            this.quantity = qty;
            this.price = null;

        }
        public PendingEntry(String code,double qty,Double price) {
            this.code = code;
            this.quantity = qty;
            this.price = price;
        }

    }

    /**
     * Shows the prebuilt LinearLayouts in pages, one per position. No state is saved or restored.
     */
    public class SalesPagerAdapter extends PagerAdapter {

        public SalesPagerAdapter() {}

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == ((LinearLayout) arg1);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            // The page is inserted at child index 0. isViewFromObject relies on the returned key
            // being the same LinearLayout instance.
            LinearLayout v = pages[arg1];
            Object returnedObject = v;
            ((ViewPager) arg0).addView(v, 0);
            return returnedObject;
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((LinearLayout) arg2);
        }
    }

    /**
     * Asks for a name and a number, then loads the ticket identified by cashRegister and codigo
     * and prints a fiche repas for it.
     */
    public static void Accion_FicheRepas(final Context context, final String cashRegister, final int codigo) {
        final cSalesFicheRepas repas = new cSalesFicheRepas(context,context);
        repas.setCardCaption(cCommon.getLanguageString(R.string.FICHE_REPAS_CAPTION));
        repas.setCardKind(pEnum.CardKind.Unbound);
        repas.setCardParent(context);
        repas.setOnSetValueButtonClickHandler((SetValueButton, ButtonCode, Command) -> {
            if (ButtonCode == 0) {
                String name = repas.GetCurrentName();
                String number = repas.GetCurrentNumber();
                int numberi = 0;
                try {
                    // A number that does not parse stays 0, so it is rejected with the same
                    // message as zero or a negative number.
                    numberi = Integer.parseInt(number);
                } catch (Exception ex) {}
                if (numberi <= 0) {
                    pMessage.ShowMessage(context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString("FICHE_REPAS_WRONG_NUMBER"),
                            pEnum.MessageKind.Alert,
                            new SalesMessageCallback2(0));
                    // Returning false keeps the dialog open so the number can be corrected; every
                    // other button code returns true without printing.
                    return false;
                }
                final int finalnumberi = numberi;
                pSales.loadTicketAndNotify(cashRegister, codigo, pos -> {
                    if (pos != null) {
                        // The callback from loadTicketAndNotify may not run on the main thread, so
                        // generating and printing are posted to the main looper. IOException from
                        // printing is swallowed.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            try {
                                String ticketstr = cTicket.getzTicket().GenerateFicheRepas(pos,-1,finalnumberi,name);
                                cTicket.getzTicket().PrintFicheRepas(ticketstr,0,-1);
                            } catch (IOException e) {
                            }
                        });
                    }

                });
            }
            return true;
        });
        repas.createLayout("main");

    }

    public interface CompletionListener {
        void completed(boolean exitvalue);
    }

    public interface iLastTenderedCallback {
        void processed();
    }

    @Override
    public void menuCreated() {

    }

    public interface CompletionCallback {
        void execute();
    }
    public interface FinishedCallback {
        void finished();
    }

    /**
     * The action is first enabled and then set to the enabled argument; the later call decides the
     * final state. The listener is always actionListener8 and objRoot is stored in infoExtra.
     */
    public fpAction CreateAction(String action,String caption,Drawable image,Object objRoot,boolean enabled) {
        fpAction rs = new fpAction();
        rs.setCode(action);
        rs.setCaption(caption);
        rs.setIsEnabled(true);
        rs.setBitmapResource(image);
        rs.setToolBarAction(pEnum.ToolBarAction.Custom);
        rs.addActionListener(actionListener8);
        rs.setIsEnabled(enabled);
        rs.infoExtra = objRoot;
        return rs;
    }

    /**
     * Same as the other overload, but the caller supplies the listener instead of actionListener8.
     */
    public fpAction CreateAction(String action,String caption,Drawable image,Object objRoot,boolean enabled,fpAction.IActionListener listener) {
        fpAction rs = new fpAction();
        rs.setCode(action);
        rs.setCaption(caption);
        rs.setIsEnabled(true);
        rs.setBitmapResource(image);
        rs.setToolBarAction(pEnum.ToolBarAction.Custom);
        rs.addActionListener(listener);
        rs.setIsEnabled(enabled);
        rs.infoExtra = objRoot;
        return rs;
    }

    public interface LineCallback {
        void onLine(sdTicketLine line);
    }

}
