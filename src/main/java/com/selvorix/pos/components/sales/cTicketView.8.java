package com.selvorix.pos.components.sales;
import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.cloud.commons.structs.hub.cOrderingCompany;
import com.selvorix.cloud.commons.structs.hub.cOrderingService;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBOrderingCompanies;
import com.selvorix.pos.database.cDBOrderingServices;
import com.selvorix.pos.database.cDBTicket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the state of the sales ticket display: the line list, the extended header panel and the
 * callbacks used to report header display, edit permission and timer or park actions.
 */
public class cTicketView {
    // ===================================================================
// iShowCabeceraCallback
// ===================================================================
    public interface iShowCabeceraCallback {
        /**
         * Receives the ticket whose header should be displayed; called on the main thread from
         * finishTicket.
         */
        void showCabecera(sdTicket TICKET);
    }

    public RecyclerView recyclerView;

    public cTicketViewAdapterV3 adapter = null;
    public Context context;

    public iShowCabeceraCallback cabeceraCallback;

    public Boolean cabeceraSelected;

    public Boolean headerExtendedInformationVisible;

    public ScrollView extendedHeaderScroll;

    public String newTicketSecond;
    public String cachedText;
    public String caja;
    public sdTicket TICKET;
    public TextView taxText;


    // ===================================================================
// ICanEditTicket
// ===================================================================
    public interface ICanEditTicket {
        /**
         * Decides whether the current ticket may be saved; see canSaveTicket.
         */
        boolean getCanEditTicket();
    }

    public ICanEditTicket canEditTicket;
    public Boolean ReadOnly;

    public OnActionsListener actionsListener;

    public interface OnActionsListener {
        void onPark();

        void onStartTimer();

        void onStopTimer();

        void onStartTimerOrPark();
    }

    /**
     * Only the item flag decides; idProduct is not consulted. Any value other than "S" means the
     * price stays fixed.
     */
    public boolean MustChangePrice(String idProduct, cPersistProducts.cArticulo item) {
        boolean result = false;
        if (pBasics.isEquals(item.canchangeprice, "S")) result = true;
        return result;
    }

    /**
     * Clearing pending lines here only stops the timer through the listener; nothing happens when
     * no listener is set.
     */
    public final void clearPendingLines() {
        if (actionsListener != null) actionsListener.onStopTimer();
    }


    /**
     * Without an edit-permission provider every ticket may be saved.
     */
    public final boolean canSaveTicket() {
        if (canEditTicket != null) {
            return canEditTicket.getCanEditTicket();
        }
        return true;
    }

    /**
     * Posted to the main looper so the header callback always runs on the UI thread, even when a
     * ticket is finished from a background completion.
     */
    public final void finishTicket() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cabeceraCallback != null) cabeceraCallback.showCabecera(TICKET);
            }
        });
    }

    public boolean pendingFlag;

    public SimpleDateFormat dateFormat;
    public DataSetObserver adapterObserver;

    /**
     * Only stores the values for later use; no ticket is created here.
     */
    public void PreCreateNewTicket(String secondsCode, String scanHere, String terminal) {
        cachedText = secondsCode;
        newTicketSecond = scanHere;
        caja = terminal;

    }

    /**
     * Counts lines whose state is exactly "A"; a ticket with no line list counts as zero.
     */
    public final int countActiveLines(sdTicket TICKET) {
        int result = 0;

        // Sanity check
        ArrayList<sdTicketLine> lines = TICKET.GetLineasTicket();
        if (lines == null) return result;

        // The line list is fetched again rather than reusing the checked copy, so this relies on
        // GetLineasTicket returning the same non-null list both times.
        for (sdTicketLine tikLine : TICKET.GetLineasTicket()) {
            if (pBasics.isEquals("A", tikLine.getEstado())) {
                result++;
            }
        }

        return result;
    }


    // ===================================================================
// LoadTicket(...)
// ===================================================================
    public final void resolveTicket(TicketPending item, sdTicket ticket, ITicketCompletedCallback notifyTicket) {

        // An in-memory ticket wins; the pending item is not read at all in that case, so it may be
        // null here.
        if (ticket != null) {
            if (notifyTicket != null) notifyTicket.completed(ticket);
            return;
        }

        cDBTicket.cCommGetTicket getTicket = new cDBTicket.cCommGetTicket();

        cDBTicket.cCommGetTicketData dataIn = new cDBTicket.cCommGetTicketData();
        dataIn.CAJA = item.getTerminal();
        dataIn.CODIGO = item.getTicketNumber();
        dataIn.TRAINING = cMainObject.INSTANCE.getTRAINING();
        // The ticket is loaded for editing, not in read-only mode.
        dataIn.ReadOnly = false;

        getTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                // Both a non-null ticket and an OK result are required; a ticket returned with any
                // other result is treated as an error.
                if ((ticket != null) && (result == syTickets.syResult.syOK)) {
                    if (notifyTicket != null) notifyTicket.completed(ticket);
                } else {
                    cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Error_al_recuperar_el_ticket_), "");
                    if (notifyTicket != null) notifyTicket.completed(null);
                }
            }
        });
        getTicket.execute(dataIn);
    }


    /**
     * Switches the view from the line list to the extended header and fills it from the adapter's
     * header. Both views must be set; with no adapter or no header, only the visibility switch
     * happens and the header keeps its old contents.
     */
    public final void refreshHeaderInfo() {
        this.headerExtendedInformationVisible = true;

        // Visibility is changed only when it differs, which avoids redundant layout requests on
        // repeated refreshes.
        if (this.recyclerView.getVisibility() != View.GONE)
            this.recyclerView.setVisibility(View.GONE);
        if (this.extendedHeaderScroll.getVisibility() != View.VISIBLE)
            this.extendedHeaderScroll.setVisibility(View.VISIBLE);

        // La cabecera extendida
        if ((adapter != null) && (adapter.getTicketCabecera() != null)) {

            ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionCreationDate)).setTypeface(cMainObject.INSTANCE.getTf_Normal());
            ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionModificationDate)).setTypeface(cMainObject.INSTANCE.getTf_Normal());
            ((TextView) extendedHeaderScroll.findViewById(R.id.textCreationDate)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
            ((TextView) extendedHeaderScroll.findViewById(R.id.textModificationDate)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
            ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionKitchenNotes)).setTypeface(cMainObject.INSTANCE.getTf_Bold());

            // Dates are parsed with dateFormat, which must be set before this runs; if it is null,
            // or the stored text does not parse, the field is left blank instead of failing the
            // whole refresh.
            String sTime = "";
            try {
                String sUtcTime = adapter.getTicketCabecera().getFechaCreacion();
                Date utcDate = dateFormat.parse(sUtcTime);

                //format as per default locale
                sTime = java.text.DateFormat.getDateTimeInstance().format(utcDate);
            } catch (Exception ignored) {
                sTime = "";
            }

            ((TextView) extendedHeaderScroll.findViewById(R.id.textCreationDate)).setText(sTime);

            sTime = "";

            try {
                String sUtcTime = adapter.getTicketCabecera().getFechaModificacion();
                Date utcDate = dateFormat.parse(sUtcTime);

                //format as per default locale
                sTime = java.text.DateFormat.getDateTimeInstance().format(utcDate);
            } catch (Exception ignored) {
                sTime = "";
            }

            ((TextView) extendedHeaderScroll.findViewById(R.id.textModificationDate)).setText(sTime);

            ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionNumGuests)).setTypeface(cMainObject.INSTANCE.getTf_Normal());
            ((TextView) extendedHeaderScroll.findViewById(R.id.textNumGuests)).setTypeface(cMainObject.INSTANCE.getTf_Bold());

            // Guests and kitchen number are converted with String.valueOf, so a null value becomes
            // the text "null" rather than reaching the catch block.
            String sTime2 = "";

            try {
                sTime2 = String.valueOf(adapter.getTicketCabecera().getComensales());
            } catch (Exception ignored) {
                sTime2 = "";
            }

            ((TextView) extendedHeaderScroll.findViewById(R.id.textNumGuests)).setText(sTime2);

            ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionParkingName)).setTypeface(cMainObject.INSTANCE.getTf_Normal());
            ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionKitchenNumber)).setTypeface(cMainObject.INSTANCE.getTf_Normal());
            ((TextView) extendedHeaderScroll.findViewById(R.id.textParkingName)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
            ((TextView) extendedHeaderScroll.findViewById(R.id.textKitchenNumber)).setTypeface(cMainObject.INSTANCE.getTf_Bold());

            ((TextView) extendedHeaderScroll.findViewById(R.id.textParkingName)).setText(adapter.getTicketCabecera().getNombreParking());

            sTime2 = "";

            try {
                sTime2 = String.valueOf(adapter.getTicketCabecera().getCodigoCocina());
            } catch (Exception ignored) {
                sTime2 = "";
            }

            ((TextView) extendedHeaderScroll.findViewById(R.id.textKitchenNumber)).setText(sTime2);

            // Indicador de proforma impresa
            if (pBasics.isEquals("S",adapter.getTicketCabecera().getProformaPrinted())) {
                extendedHeaderScroll.findViewById(R.id.layoutProformaPrinted).setVisibility(View.VISIBLE);
            } else {
                extendedHeaderScroll.findViewById(R.id.layoutProformaPrinted).setVisibility(View.GONE);
            }

            // A ticket with no customer code shows the customer panel only for external orders,
            // filled from the ticket's extra info; a ticket with a code shows the stored customer
            // record instead.
            if (!(pBasics.isNotNullAndEmpty(adapter.getTicketCabecera().getCliente()))) {
                if (adapter.getTicketCabecera().isExternalOrderBoolean()){
                    extendedHeaderScroll.findViewById(R.id.imageCustomer).setVisibility(View.VISIBLE);
                    extendedHeaderScroll.findViewById(R.id.layoutCustomer).setVisibility(View.VISIBLE);

                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionCustomerCode)).setTypeface(cMainObject.INSTANCE.getTf_Normal());
                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionCustomerNotes)).setTypeface(cMainObject.INSTANCE.getTf_Normal());

                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerCode)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerName)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerAddress1)).setTypeface(cMainObject.INSTANCE.getTf_Normal());
                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerAddress2)).setTypeface(cMainObject.INSTANCE.getTf_Normal());

                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerCode)).setText("N/A");

                    if (adapter.getTicket() != null) {
                        ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerName)).setText(adapter.getTicket().GetInfoExtraTicketValue("OrderCustomerName"));
                        // Address pieces are joined even when some are missing, so a ticket with
                        // only an address and no apartment still yields "address, " followed by
                        // the missing value.
                        String ss = adapter.getTicket().GetInfoExtraTicketValue("OrderCustomerAddress") + ", " + adapter.getTicket().GetInfoExtraTicketValue("OrderCustomerApartment");
                        String città = adapter.getTicket().GetInfoExtraTicketValue("OrderCustomerCity") + " · " + adapter.getTicket().GetInfoExtraTicketValue("OrderCustomerZip") + " · " + adapter.getTicket().GetInfoExtraTicketValue("OrderCustomerState") + "\n" + adapter.getTicket().GetInfoExtraTicketValue("OrderCustomerPhone");
                        ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerAddress1)).setText(ss);
                        ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerAddress2)).setText(città);
                        ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerNotes)).setText(adapter.getTicket().GetInfoExtraTicketValue("OrderCustomerExtra"));
                    }
                }
                else {
                    extendedHeaderScroll.findViewById(R.id.imageCustomer).setVisibility(View.GONE);
                    extendedHeaderScroll.findViewById(R.id.layoutCustomer).setVisibility(View.GONE);
                }
            } else {
                extendedHeaderScroll.findViewById(R.id.imageCustomer).setVisibility(View.VISIBLE);
                extendedHeaderScroll.findViewById(R.id.layoutCustomer).setVisibility(View.VISIBLE);

                ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionCustomerCode)).setTypeface(cMainObject.INSTANCE.getTf_Normal());
                ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionCustomerNotes)).setTypeface(cMainObject.INSTANCE.getTf_Normal());

                ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerCode)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
                ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerName)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
                ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerAddress1)).setTypeface(cMainObject.INSTANCE.getTf_Normal());
                ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerAddress2)).setTypeface(cMainObject.INSTANCE.getTf_Normal());

                ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerCode)).setText(adapter.getTicketCabecera().getCliente());

                // When no customer record matches the code, only the code is updated and the name,
                // address and notes keep their earlier text.
                ContentValues customerValues = cTicket.GetClienteByCodigo(adapter.getTicketCabecera().getCliente());
                if (customerValues != null) {
                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerName)).setText(customerValues.getAsString("Nombre"));
                    String ss = customerValues.getAsString("Direccion");
                    String città = customerValues.getAsString("Poblacion") + " · " + customerValues.getAsString("CPostal") + " · " + customerValues.getAsString("Provincia");
                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerAddress1)).setText(ss);
                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerAddress2)).setText(città);
                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerNotes)).setText(customerValues.getAsString("Observaciones"));
                }
            }

            // This read and the other adapter.getTicket() calls below are not guarded by the null
            // check on getTicket() used in the walk-in customer branch; they run whenever the
            // header is non-null.
            String tx = adapter.getTicket().GetInfoExtraTicketValue("OrderSpecialNotes");
            if (pBasics.isNotNullAndEmpty(tx)) {
                ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionKitchenNotes)).setVisibility(View.VISIBLE);
                ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionKitchenNotes)).setText(cCommon.getLanguageString("hub_order_notes") + " " + tx);
            } else ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionKitchenNotes)).setVisibility(View.GONE);

            // External-order details are shown only when an ordering company id is present;
            // without one the whole external-order block is hidden, even if a service id or order
            // code exists.
            if ((pBasics.isNotNullAndEmpty(adapter.getTicket().GetInfoExtraTicketValue("OrderCompanyId")))) {
                extendedHeaderScroll.findViewById(R.id.imageExternalCompany).setVisibility(View.VISIBLE);
                extendedHeaderScroll.findViewById(R.id.layoutExternalOrder).setVisibility(View.VISIBLE);

                // The company id is tested a second time here, so the lookup below only runs with
                // a non-empty id; if no company is found the logo request is skipped and the name
                // text keeps whatever it showed before.
                if ((pBasics.isNotNullAndEmpty(adapter.getTicket().GetInfoExtraTicketValue("OrderCompanyId")))) {
                    cOrderingCompany item = cDBOrderingCompanies.getOrderingCompanyById(adapter.getTicket().GetInfoExtraTicketValue("OrderCompanyId"));
                    if (item != null) {
                        ImageLoader imageLoader90 = Coil.imageLoader(context);
                        ImageRequest req90 = new ImageRequest.Builder(context)
                                .data(item.url)
                                .crossfade(false)
                                .target((ImageView) this.extendedHeaderScroll.findViewById(R.id.imageExternalCompany))
                                .build();
                        imageLoader90.enqueue(req90);
                        ((TextView) this.extendedHeaderScroll.findViewById(R.id.textOrderingCompanyName)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
                        ((TextView) this.extendedHeaderScroll.findViewById(R.id.textOrderingCompanyName)).setText(item.oName);
                    }
                }
                // The service logo and name are filled independently of the company; with no
                // service id, or no matching service, these views keep their previous contents.
                if ((pBasics.isNotNullAndEmpty(adapter.getTicket().GetInfoExtraTicketValue("OrderServiceId")))) {
                    cOrderingService item = cDBOrderingServices.getOrderingServiceById(adapter.getTicket().GetInfoExtraTicketValue("OrderServiceId"));
                    if (item != null) {
                        ImageLoader imageLoader90 = Coil.imageLoader(context);
                        ImageRequest req90 = new ImageRequest.Builder(context)
                                .data(item.url)
                                .crossfade(false)
                                .target((ImageView) this.extendedHeaderScroll.findViewById(R.id.imageExternalService))
                                .build();
                        imageLoader90.enqueue(req90);
                        ((TextView) this.extendedHeaderScroll.findViewById(R.id.textOrderingServiceName)).setText(item.oName);
                    }
                }
                if ((pBasics.isNotNullAndEmpty(adapter.getTicket().GetInfoExtraTicketValue("OrderCode")))) {
                    ((TextView) this.extendedHeaderScroll.findViewById(R.id.textCaptionOrderNumber)).setText(cCommon.getLanguageString(R.string.xhi_order_code));
                    ((TextView) this.extendedHeaderScroll.findViewById(R.id.textOrderNumber)).setText(Html.fromHtml("<b> " + adapter.getTicket().GetInfoExtraTicketValue("OrderCode") + "</b>"));
                }

                // The paid caption is always made visible in this block. Only the exact value
                // "true" shows the paid message; an absent, empty or any other value shows the
                // not-paid message.
                if (pBasics.isNotNullAndEmpty(adapter.getTicket().GetInfoExtraTicketValue("OrderIsPaid"))) {
                    if (pBasics.isEquals(adapter.getTicket().GetInfoExtraTicketValue("OrderIsPaid"), "true")) {
                        ((TextView) this.extendedHeaderScroll.findViewById(R.id.textAlreadyPaid)).setVisibility(View.VISIBLE);
                        ((TextView) this.extendedHeaderScroll.findViewById(R.id.textAlreadyPaid)).setText(cCommon.getLanguageString(R.string.External_Order_Paid));
                    } else {
                        ((TextView) this.extendedHeaderScroll.findViewById(R.id.textAlreadyPaid)).setVisibility(View.VISIBLE);
                        ((TextView) this.extendedHeaderScroll.findViewById(R.id.textAlreadyPaid)).setText(cCommon.getLanguageString(R.string.External_Order_Not_Paid));
                    }
                } else {
                    ((TextView) this.extendedHeaderScroll.findViewById(R.id.textAlreadyPaid)).setVisibility(View.VISIBLE);
                    ((TextView) this.extendedHeaderScroll.findViewById(R.id.textAlreadyPaid)).setText(cCommon.getLanguageString(R.string.External_Order_Not_Paid));
                }
            } else {
                extendedHeaderScroll.findViewById(R.id.imageExternalCompany).setVisibility(View.GONE);
                extendedHeaderScroll.findViewById(R.id.layoutExternalOrder).setVisibility(View.GONE);
            }
        }
    }

    public interface ITicketCompletedCallback {
        /**
         * Receives the resolved ticket, or null when loading failed.
         */
        void completed(sdTicket ticket);
    }

    public interface IMoveContentCallback {
        /**
         * Receives false when the user declines the move.
         */
        void completed(boolean result);
    }

    /**
     * Moves a pending ticket's content to the employee's ticket, asking first when bConfirm is
     * true. A cancelled dialog reports false to the callback; confirming, or skipping the
     * question, hands the callback on to loadPendingTicket.
     */
    public void MoveTicketToUserTicket(final TicketPending pendingTicket, boolean bConfirm, final IMoveContentCallback callback) {

        if (bConfirm) {
            cCore core = cCore.INSTANCE;
            // The question is non-modal, so this method returns before the user answers and the
            // callback fires later from the dialog result.
            pQuestion.RunNoModal(
                    core.getMasterLanguageString("Informacion_al_usuario"),
                    core.getMasterLanguageString("MOVE_TICKET_CONTENT_TO_EMPLOYEE_TICKET"),
                    context, 5, new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                loadPendingTicket(pendingTicket, callback);
                            } else {
                                if (callback != null) callback.completed(false);
                            }
                        }
                    });
        } else {
            loadPendingTicket(pendingTicket, callback);
        }
    }

    /**
     * Forces a full rebind of the lines; does nothing before an adapter exists.
     */
    public void RefreshTicketView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
