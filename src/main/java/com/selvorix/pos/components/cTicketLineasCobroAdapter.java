/*
 * Shows a ticket's payments as rows of a RecyclerView, with one placeholder row when there is
 * nothing to show. The constructor registers ticketListener on the ticket, and DataCompleted then
 * attaches a change listener to the payments present at that moment; later payment additions and
 * changes post notifyDataSetChanged to the main looper, so refreshes run on the UI thread.
 * Counting, item lookup and binding all walk the ticket's payment list, skip payments whose state
 * is "D", and add one trailing row when the ticket carries "DEVOLUIVA_CUSTOMER" extra info.
 * Binding formats each amount in the base currency or through FormatDivisa, and dims or disables
 * the cancel button depending on payment state and type. Destroy unregisters the ticket listener.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.AbsListLayoutHelper;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.TicketPaymentMatcher;
import com.selvorix.pos.assist.QueryBuilderHelper;
import com.selvorix.pos.assist.DataConnectionCounter;
import com.selvorix.pos.ColumnAppender;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.CurrencySymbolAppender;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketHeader;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.database.cPersistMedios;
import com.selvorix.pos.exporters.cExporterDevoluiva;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class cTicketLineasCobroAdapter extends RecyclerView.Adapter<cTicketLineasCobroAdapter.DataObjectHolder>{
    public fpGenericDataSource dataSource;
    public Context context;
    public Cursor cursor;
    /**
     * Stays null when the constructor receives a null ticket, in which case getItemCount and
     * getItemRealCount both report zero rows.
     */
    public sdTicket ticket = null;
    /**
     * Copied from the ticket header, together with numTicket, only when the constructor receives a
     * non-null ticket.
     */
    public String caja;
    public Integer numTicket;
    /**
     * When true, isDevoluivaActive reports false whatever the exporter state is.
     */
    public boolean mSimple = false;
    public Boolean IsEdicion = false;
    /**
     * Defaults to true; the constructor overwrites it with its argument only when the ticket is
     * non-null.
     */
    public Boolean ReadOnly = true;
    public ArrayList<View> Vistas = new ArrayList<>();

    // Maps a visible position to its index in the payments list, skipping deleted ("D") payments.
    public final int getPaymentIndex(int position) {

        // The counter i advances only for non-"D" payments, so it tracks visible row positions.
        // Example: states [X, D, Y] and position 1: X makes i 1, D is skipped, Y matches i == 1
        // and indexOf returns 2.
        int i = 0;
        // Locks on the list object itself, the same lock getItemCount and getItemRealCount take,
        // so a count and a lookup see the list in the same state.
        synchronized(ticket.GetPagosTicket()) {

            for (sdTicketPayment pago : ticket.GetPagosTicket()) {
                if (!pBasics.isEquals("D", pago.getEstado())) {
                    if (position == i)
                        return ticket.GetPagosTicket().indexOf(pago);
                    i++;
                }
            }

            // Positions past the last visible payment, such as the trailing DEVOLUIVA row, fall
            // back to index 0.
            return 0;
        }
    }

    /**
     * True only when the adapter is not in simple mode and the exporter reports itself active.
     */
    public final boolean isDevoluivaActive() {
        if (mSimple)
            return false;

        if (cExporterDevoluiva.isActive())
            return true;

        return false;
    }

    /**
     * Callbacks to the hosting screen. onTicketReaded fires after DataCompleted's first refresh,
     * onTicketChanged is forwarded from ticketListener, and onLineaPagoRemove receives the row's
     * item from the cancel button, which is a payment or null.
     */
    public static interface OnLineaPagoListener {
        public void onTicketReaded(sdTicket ticket);
        public void onTicketChanged(sdTicket ticket);
        public void onDevoluivaRemote();
        public void onLineaPagoRemove(Object object);
    }
    public static sdTicket ticketOf(cTicketLineasCobroAdapter adapter) {
        return adapter.ticket;
    }


    /**
     * A single listener, replaced by setOnProductoTicketListener. Every call to it is guarded by a
     * null check, so no callbacks fire until one is set.
     */
    public OnLineaPagoListener listener = null;
    /**
     * Hooks a newly added payment so that its later changes refresh the list, then posts an
     * immediate refresh so the new row appears. Both refreshes go through a main-looper Handler,
     * so they run on the UI thread whichever thread raised the event.
     */
    public void AddNewCobroListener(final sdTicketPayment pago) {

        pago.setOnTicketPagoListener(new sdTicketPayment.OnTicketPagoListener() {
            @Override
            public void onTicketPagoChanged(sdTicketPayment pago) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
    /**
     * Caches the row's child views. For the empty-state layout, findViewById finds none of these
     * ids, so those fields are null and only root is used.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {
        public TextView textTotal;
        public TextView textLibre;
        public ImageView processedImage;
        public CircleImageView productImage;
        public ImageButton cancelButton;
        public View root;
        public DataObjectHolder(View itemView) {
            super(itemView);

            root = itemView;
            textTotal =  itemView.findViewById(R.id.vistaticket_item_texttotal);
            textLibre = itemView.findViewById(R.id.vistaticket_item_textlibre);
            processedImage = itemView.findViewById(R.id.vistaticket_item_processed);
            productImage = itemView.findViewById(R.id.vistaticket_item_imagenproducto);
            cancelButton = itemView.findViewById(R.id.vistaticket_item_button_cancel);

        }
    }

    /**
     * Posts the work to the main looper. There it attaches a refresh listener to every payment in
     * the list, refreshes, and then tells the listener the ticket was read. Because the
     * constructor calls this, a listener set on the main thread right after construction is
     * already in place when onTicketReaded runs.
     */
    public void DataCompleted() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (sdTicketPayment pago : ticket.GetPagosTicket()) {
                    pago.setOnTicketPagoListener(new sdTicketPayment.OnTicketPagoListener() {
                        @Override
                        public void onTicketPagoChanged(sdTicketPayment pago) {
                            // Unlike AddNewCobroListener, this listener calls notifyDataSetChanged
                            // directly instead of posting it.
                            notifyDataSetChanged();
                        }
                    });
                }

                notifyDataSetChanged();
                if (listener != null)
                    listener.onTicketReaded(ticket);

            }
        });

    }

    /**
     * Bridges ticket events into the adapter. New payments go through AddNewCobroListener, ticket
     * changes are forwarded to listener, and added lines and extra info are ignored.
     */
    public sdTicket.OnTicketListener ticketListener = new sdTicket.OnTicketListener() {
        @Override
        public void onPaymentAdded(final sdTicketPayment pago) {
            AddNewCobroListener(pago);
        }

        @Override
        public void onLineAdded(sdTicketLine linea) {

        }

        @Override
        public void onTicketChanged(sdTicket ticket) {
            // Forwards this adapter's ticket field, not the callback's argument.
            if (listener != null)
                listener.onTicketChanged(cTicketLineasCobroAdapter.this.ticket);
        }

        @Override
        public void onInfoExtraAdded(sdTicketInfoExtra infoExtra) {

        }
    };


    /**
     * With a null ticket only context is set. No listener is registered, ReadOnly keeps its
     * default, and the adapter shows zero rows.
     */
    public cTicketLineasCobroAdapter(Context context, sdTicket ticket, Boolean readOnly) {


        this.context = context;
        if (ticket == null)
            return;
        this.caja = ticket.GetCabecera().getCaja();
        this.numTicket = ticket.GetCabecera().getNumticket();
        this.ReadOnly = readOnly;
        this.ticket = ticket;
        // Registering before DataCompleted means payments added from now on are hooked through
        // onPaymentAdded.
        this.ticket.addOnTicketListener(ticketListener);

        DataCompleted();
    }

    /**
     * Removes only the ticket listener; the per-payment listeners set by DataCompleted and
     * AddNewCobroListener are not cleared here.
     */
    public void Destroy() {
        if (this.ticket != null)
            this.ticket.removeOnTicketListener(ticketListener);
    }

    @Override
    @NonNull
    public com.selvorix.pos.components.cTicketLineasCobroAdapter.DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // 99 comes from getItemViewType when there are no real rows, so this holder is the
        // empty-state placeholder.
        if (viewType == 99) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(R.layout.empty_payments, parent, false);


            // inflate with a parent and attachToRoot false gives the view layout params from the
            // parent. Setting the height to MATCH_PARENT makes the placeholder fill the list area.
            ViewGroup.LayoutParams vl = v.getLayoutParams();
            vl.height= ViewGroup.LayoutParams.MATCH_PARENT;
            v.setLayoutParams(vl);

            TextView header = v.findViewById(R.id.emptyListLabelHeader);
            TextView body = v.findViewById(R.id.emptyListLabelBody);


            // The illustration is dropped on those two device models and on screens that fail the
            // size check, leaving only the texts.
            if ((pBasics.isCastlesSaturn1000()) || pBasics.isIngenicoDX8000() || (!pBasics.isPlus55Inch())) {
                View img = v.findViewById(R.id.emptyListImage);
                img.setVisibility(View.GONE);
            }


            // Each label is styled only if the layout contains it; fonts and colours come from the
            // shared empty-view settings.
            if (header != null) {
                header.setTextSize(TypedValue.COMPLEX_UNIT_SP, fpEditBaseControl.getEmptyHeaderTextSize());
                header.setTypeface(psCommon.INSTANCE.getTf_Bold());
                header.setTextColor(fpEditBaseControl.getEmptyHeaderTextColor());
            }
            if (body != null) {
                body.setTextSize(TypedValue.COMPLEX_UNIT_SP, fpEditBaseControl.getEmptyBodyTextSize());
                body.setTypeface(psCommon.INSTANCE.getTf_Normal());
                body.setTextColor(fpEditBaseControl.getEmptyBodyTextColor());
            }

            return new com.selvorix.pos.components.cTicketLineasCobroAdapter.DataObjectHolder(v);
        } else {

            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Regular payment row. The size tweak and bold font are applied once at creation, so
            // recycled holders keep them.
            View v = li.inflate(R.layout.vistalineacobro_item, parent, false);

            // setTextSize with a plain float uses sp units.
            if (pBasics.isPlus8Inch()) {
                ((TextView) v.findViewById(R.id.vistaticket_item_texttotal)).setTextSize(21);
                ((TextView) v.findViewById(R.id.vistaticket_item_textlibre)).setTextSize(18);
            }

            ((TextView) v.findViewById(R.id.vistaticket_item_texttotal)).setTypeface(cMainObject.INSTANCE.getTf_Bold());

            return new com.selvorix.pos.components.cTicketLineasCobroAdapter.DataObjectHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(com.selvorix.pos.components.cTicketLineasCobroAdapter.DataObjectHolder holder, final int position) {

        // Same test as getItemViewType, so this holder came from the empty_payments layout.
        // Newlines become <br /> because Html.fromHtml collapses plain newlines into spaces.
        if ((position == 0) && (getItemRealCount() == 0)) {
            TextView header = holder.root.findViewById(R.id.emptyListLabelHeader);
            TextView body = holder.root.findViewById(R.id.emptyListLabelBody);


            if (header != null) {
                header.setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString("EMPTY_VIEW_PAYMENTS_GRID_HEADER").replaceAll("\n", "<br />")));
            }
            if (body != null) {
                body.setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString("EMPTY_VIEW_PAYMENTS_GRID_BODY").replaceAll("\n", "<br />")));
            }

        } else {
            // For the trailing DEVOLUIVA row this falls back to 0, but the short-circuit below
            // hides that row before the payment list is read. That matters when the list is empty.
            final int paymentIndex = getPaymentIndex(position);


            // Hidden rows get GONE plus a zero height so no gap remains. The visibility test
            // avoids reapplying layout params on every bind.
            if ("DEVOLUIVA".equals(getItem(position)) || this.ticket.GetPagosTicket().get(paymentIndex).getEstado().equals("D")) {
                if (holder.root.getVisibility() != View.GONE) {
                    holder.root.setVisibility(View.GONE);
                    AbsListLayoutHelper.applyListLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, holder.root);
                }
            } else {
                // A recycled holder may have been hidden earlier, so visibility and a wrap-content
                // height are restored.
                if (holder.root.getVisibility() == View.GONE) {
                    holder.root.setVisibility(View.VISIBLE);
                    AbsListLayoutHelper.applyListLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, holder.root);
                }

                // Payments in the configured base currency ("CLNT"/"DIVISA") show getImporte with
                // the app's number format. Any other currency shows getImporteDivisa through
                // FormatDivisa, which runs a currency-table query on each such bind.
                if (pBasics.isEquals(this.ticket.GetPagosTicket().get(paymentIndex).getDivisa(), fpConfigData.getConfig("CLNT", "DIVISA")))
                    holder.textTotal.setText(cMain.getNFormat().format(this.ticket.GetPagosTicket().get(paymentIndex).getImporte().doubleValue()));
                else
                    holder.textTotal.setText(this.FormatDivisa(this.ticket.GetPagosTicket().get(paymentIndex).getDivisa()).format(this.ticket.GetPagosTicket().get(paymentIndex).getImporteDivisa().doubleValue()));

                // The method name is looked up and stored on the payment, so later binds skip the
                // lookup once it is non-null. The setter is bracketed by Freeze and
                // UnFreezeNoMessage.
                if (this.ticket.GetPagosTicket().get(paymentIndex).getMedioPago_Nombre() == null) {
                    this.ticket.GetPagosTicket().get(paymentIndex).Freeze();
                    this.ticket.GetPagosTicket().get(paymentIndex).setMedioPago_Nombre(cPersistMedios.getNombre(this.ticket.GetPagosTicket().get(paymentIndex).getMedioPago()));
                    this.ticket.GetPagosTicket().get(paymentIndex).UnFreezeNoMessage();
                }

                // The processed icon shows when either payment id or amount is non-empty.
                // INVISIBLE rather than GONE keeps its space, so the row layout does not shift.
                if ((pBasics.isNotNullAndEmpty(this.ticket.GetPagosTicket().get(paymentIndex).getPAYMENT_ID())) || (pBasics.isNotNullAndEmpty(this.ticket.GetPagosTicket().get(paymentIndex).getPAYMENT_AMOUNT())))
                    holder.processedImage.setVisibility(View.VISIBLE);
                else
                    holder.processedImage.setVisibility(View.INVISIBLE);

                // State "T" gets a fixed prefix in front of the method name.
                if (pBasics.isEquals(this.ticket.GetPagosTicket().get(paymentIndex).getEstado(), "T"))
                    holder.textLibre.setText("\uD83D\uDD34" + this.ticket.GetPagosTicket().get(paymentIndex).getMedioPago_Nombre());
                else
                    holder.textLibre.setText(this.ticket.GetPagosTicket().get(paymentIndex).getMedioPago_Nombre());

                holder.productImage.setImageDrawable(cPersistMedios.getImagen(this.ticket.GetPagosTicket().get(paymentIndex).getMedioPago()));

                // Both branches set all three views, so a recycled holder never keeps the dimmed
                // or enabled look of its previous payment.
                if (pBasics.isEquals(this.ticket.GetPagosTicket().get(paymentIndex).getEstado(), "Z")) {
                    setDeleteButtonState(holder.cancelButton, false);
                    setTextViewState(holder.textLibre, false);
                    setTextViewState(holder.textTotal, false);
                } else {
                    setDeleteButtonState(holder.cancelButton, true);
                    setTextViewState(holder.textLibre, true);
                    setTextViewState(holder.textTotal, true);
                }

                // Reads the position at click time instead of the bound position, since rows can
                // move after binding. NO_POSITION, for example while the holder is detached,
                // ignores the click.
                holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null && holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                            listener.onLineaPagoRemove(getItem(holder.getBindingAdapterPosition()));
                        }
                    }
                });


                // Clears any strikethrough left on a recycled holder; & ~flag clears the bit and |
                // flag sets it.
                holder.textLibre.setPaintFlags(holder.textLibre.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                holder.textTotal.setPaintFlags(holder.textTotal.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

                // Type "B" payments with a payment id always get a disabled cancel button,
                // overriding the state-based choice above. Only those in state "T" are struck
                // through.
                if (TicketPaymentMatcher.isPaymentMethod(this.ticket.GetPagosTicket().get(paymentIndex), "B")) {
                    if (pBasics.isNotNullAndEmpty(this.ticket.GetPagosTicket().get(paymentIndex).getPAYMENT_ID())) {
                        setDeleteButtonState(holder.cancelButton, false);
                        if (pBasics.isEquals(this.ticket.GetPagosTicket().get(paymentIndex).getEstado(), "T")) {
                            holder.textLibre.setPaintFlags(holder.textLibre.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            holder.textTotal.setPaintFlags(holder.textTotal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            holder.textLibre.setPaintFlags(holder.textLibre.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                            holder.textTotal.setPaintFlags(holder.textTotal.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces any previous listener; passing null stops all callbacks.
     */
    public void setOnProductoTicketListener(OnLineaPagoListener listener) {
        this.listener = listener;
    }

    /**
     * The id is the position, so it does not follow a payment when rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns 99 only for position 0 when there are no real rows; every other row is type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if ((position == 0) && (getItemRealCount() == 0))
            return 99;
        return 0;
    }

    /**
     * Counts like getItemRealCount but never returns less than 1 for a non-null ticket, so the
     * placeholder gets a row. Example: payments in states [X, D] and no extra info give 1; all
     * payments "D" give real 0 and count 1.
     */
    @Override
    public int getItemCount() {
        if (this.ticket == null)
            return 0;

        int i = 0;
        synchronized (ticket.GetPagosTicket()) {

            for (sdTicketPayment pago : this.ticket.GetPagosTicket()) {
                if (!pBasics.isEquals("D", pago.getEstado())) {
                    i++;
                }
            }
        }

        // The DEVOLUIVA extra adds one trailing row after the payments.
        if (ticket.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null)
            i++;

        if (i == 0)
            return 1;
        else
            return i;
    }
    /**
     * Like getItemCount without the placeholder row; 0 means nothing to show, which drives the
     * empty-state checks.
     */
    public int getItemRealCount() {

        if (this.ticket == null)
            return 0;

        int i = 0;
        synchronized (ticket.GetPagosTicket()) {

            for (sdTicketPayment pago : this.ticket.GetPagosTicket()) {
                if (!pBasics.isEquals("D", pago.getEstado())) {
                    i++;
                }
            }
        }

        if (ticket.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null)
            i++;

        return i;
    }

    /**
     * Returns the string "DEVOLUIVA" for the last row when that extra exists, otherwise the
     * payment from getPaymentIndex, or null. Example: two visible payments plus the extra give a
     * count of 3, and position 2 returns "DEVOLUIVA".
     */
    public Object getItem(int i) {
        if (ticket.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null) {
            if (i == (getItemCount() - 1)) {
                return "DEVOLUIVA";
            }
        }

        if (this.ticket != null && this.ticket.GetPagosTicket() != null) {
            int index = getPaymentIndex(i);
            // Bounds checks: with an empty payment list the fallback index 0 is >= size 0, so null
            // comes back instead of an exception.
            if (index < 0) return null;
            if (index >= this.ticket.GetPagosTicket().size()) return null;
            try {
                return this.ticket.GetPagosTicket().get(index);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }


    /**
     * Binds the same row layout in the list-view style, reusing convertView. It has no empty-state
     * row, captures position for the cancel click, finds type "B" through
     * cTicket.GetTipoMedioPagoByCodigo, and also strikes through "Z" rows.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            final int paymentIndex = getPaymentIndex(position);

            LayoutInflater li;
            View v = convertView;
            if (convertView == null) {
                li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.vistalineacobro_item, parent, false);
            }


            // "D" rows collapse with AbsListView layout params, the type a list view expects for
            // its children.
            if (this.ticket.GetPagosTicket().get(paymentIndex).getEstado().equals("D")) {
                if (v.getVisibility() != View.GONE) {
                    v.setVisibility(View.GONE);
                    AbsListView.LayoutParams prms = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                    v.setLayoutParams(prms);
                }
                return v;
            } else {

                if (v.getVisibility() == View.GONE) {
                    v.setVisibility(View.VISIBLE);
                    AbsListView.LayoutParams prms = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    v.setLayoutParams(prms);
                }

                if (pBasics.isPlus8Inch()) {
                    ((TextView) v.findViewById(R.id.vistaticket_item_texttotal)).setTextSize(21);
                    ((TextView) v.findViewById(R.id.vistaticket_item_textlibre)).setTextSize(18);
                }

                // Same currency choice as onBindViewHolder: base currency uses the app number
                // format, others use FormatDivisa.
                if (pBasics.isEquals(this.ticket.GetPagosTicket().get(paymentIndex).getDivisa(), fpConfigData.getConfig("CLNT", "DIVISA")))
                    ((TextView) v.findViewById(R.id.vistaticket_item_texttotal)).setText(cMain.getNFormat().format(this.ticket.GetPagosTicket().get(paymentIndex).getImporte().doubleValue()));
                else
                    ((TextView) v.findViewById(R.id.vistaticket_item_texttotal)).setText(this.FormatDivisa(this.ticket.GetPagosTicket().get(paymentIndex).getDivisa()).format(this.ticket.GetPagosTicket().get(paymentIndex).getImporteDivisa().doubleValue()));

                if (this.ticket.GetPagosTicket().get(paymentIndex).getMedioPago_Nombre() == null) {
                    this.ticket.GetPagosTicket().get(paymentIndex).Freeze();
                    this.ticket.GetPagosTicket().get(paymentIndex).setMedioPago_Nombre(cPersistMedios.getNombre(this.ticket.GetPagosTicket().get(paymentIndex).getMedioPago()));
                    this.ticket.GetPagosTicket().get(paymentIndex).UnFreezeNoMessage();
                }

                if ((pBasics.isNotNullAndEmpty(this.ticket.GetPagosTicket().get(paymentIndex).getPAYMENT_ID())) || (pBasics.isNotNullAndEmpty(this.ticket.GetPagosTicket().get(paymentIndex).getPAYMENT_AMOUNT())))
                    ((ImageView) (v.findViewById(R.id.vistaticket_item_processed))).setVisibility(View.VISIBLE);
                else
                    ((ImageView) (v.findViewById(R.id.vistaticket_item_processed))).setVisibility(View.INVISIBLE);

                if (pBasics.isEquals(this.ticket.GetPagosTicket().get(paymentIndex).getEstado(), "T"))
                    ((TextView) v.findViewById(R.id.vistaticket_item_textlibre)).setText("\uD83D\uDD34" + this.ticket.GetPagosTicket().get(paymentIndex).getMedioPago_Nombre());
                else
                    ((TextView) v.findViewById(R.id.vistaticket_item_textlibre)).setText(this.ticket.GetPagosTicket().get(paymentIndex).getMedioPago_Nombre());

                ((CircleImageView) v.findViewById(R.id.vistaticket_item_imagenproducto)).setImageDrawable(cPersistMedios.getImagen(this.ticket.GetPagosTicket().get(paymentIndex).getMedioPago()));

                if (pBasics.isEquals(this.ticket.GetPagosTicket().get(paymentIndex).getEstado(), "Z")) {
                    setDeleteButtonState(((ImageButton) v.findViewById(R.id.vistaticket_item_button_cancel)), false);
                    setTextViewState(((TextView) v.findViewById(R.id.vistaticket_item_textlibre)), false);
                    setTextViewState(((TextView) v.findViewById(R.id.vistaticket_item_texttotal)), false);
                } else {
                    setDeleteButtonState(((ImageButton) v.findViewById(R.id.vistaticket_item_button_cancel)), true);
                    setTextViewState(((TextView) v.findViewById(R.id.vistaticket_item_textlibre)), true);
                    setTextViewState(((TextView) v.findViewById(R.id.vistaticket_item_texttotal)), true);
                }

                ((ImageButton) v.findViewById(R.id.vistaticket_item_button_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onLineaPagoRemove(getItem(position));
                        }
                    }
                });

                // Type is resolved from the payment method code. A payment id disables cancelling,
                // and state "T" adds strikethrough.
                if (pBasics.isEquals("B", cTicket.GetTipoMedioPagoByCodigo(this.ticket.GetPagosTicket().get(paymentIndex).getMedioPago()))) {
                    if (pBasics.isNotNullAndEmpty(this.ticket.GetPagosTicket().get(paymentIndex).getPAYMENT_ID())) {
                        setDeleteButtonState(((ImageButton) v.findViewById(R.id.vistaticket_item_button_cancel)), false);
                        if (pBasics.isEquals(this.ticket.GetPagosTicket().get(paymentIndex).getEstado(), "T")) {
                            ((TextView) v.findViewById(R.id.vistaticket_item_textlibre)).setPaintFlags(((TextView) v.findViewById(R.id.vistaticket_item_textlibre)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            ((TextView) v.findViewById(R.id.vistaticket_item_texttotal)).setPaintFlags(((TextView) v.findViewById(R.id.vistaticket_item_texttotal)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }
                }

                // "Z" rows are struck through here, in addition to being dimmed above.
                if (pBasics.isEquals(this.ticket.GetPagosTicket().get(paymentIndex).getEstado(), "Z")) {
                    ((TextView) v.findViewById(R.id.vistaticket_item_textlibre)).setPaintFlags(((TextView) v.findViewById(R.id.vistaticket_item_textlibre)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    ((TextView) v.findViewById(R.id.vistaticket_item_texttotal)).setPaintFlags(((TextView) v.findViewById(R.id.vistaticket_item_texttotal)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }

            return v;
        } catch (Exception e) {
            // Any failure while binding, such as an out-of-range index, yields a freshly inflated,
            // unbound row instead of propagating.
            LayoutInflater li;
            li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return li.inflate(R.layout.vistalineacobro_item, parent, false);
        }
    }

    /**
     * Disabled means 30% alpha, not enabled and not clickable; enabled restores all three. A null
     * button is ignored.
     */
    public void setDeleteButtonState(ImageButton imageButton, boolean state) {
        if (imageButton == null) return;
        if (state) {
            imageButton.setAlpha(1.0f);
            imageButton.setEnabled(true);
            imageButton.setClickable(true);
        } else {
            imageButton.setAlpha(0.3f);
            imageButton.setEnabled(false);
            imageButton.setClickable(false);
        }
    }

    /**
     * Same enabled and dimmed treatment as setDeleteButtonState, applied to a text view.
     */
    public void setTextViewState(TextView imageButton, boolean state) {
        if (imageButton == null) return;
        if (state) {
            imageButton.setAlpha(1.0f);
            imageButton.setEnabled(true);
            imageButton.setClickable(true);
        } else {
            imageButton.setAlpha(0.3f);
            imageButton.setEnabled(false);
            imageButton.setClickable(false);
        }
    }

    /**
     * Builds a DecimalFormat for a currency code. A blank code falls back to the configured base
     * currency. A known code takes decimals and symbol side from tm_Divisas: Decimales 0 to 3 give
     * that many places, and any other value gives 2. An unknown code, or no code at all, uses the
     * locale currency's default fraction digits. Example: Decimales 3 gives ".000", so 2.5 prints
     * as 2.500.
     */
    public DecimalFormat FormatDivisa(String divisa) {
        String pattern = "";

        if (!pBasics.isNotNullAndEmpty(divisa))
            divisa = fpConfigData.getConfig("CLNT", "DIVISA");

        final String baseDivisa = fpConfigData.getConfig("CLNT", "DIVISA");
        // Reached only when both the argument and the configured base currency are blank.
        if (!pBasics.isNotNullAndEmpty(divisa)) {
            int fractionDigits = cCore.INSTANCE.getCurrentLocaleCurrency().getDefaultFractionDigits();
            if (fractionDigits == 0)
                pattern = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0'"), "'");
            else if (fractionDigits == 1)
                pattern = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0.0'"), "'");
            else if (fractionDigits == 2)
                pattern = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0.00'"), "'");
            else if (fractionDigits == 3)
                pattern = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0.000'"), "'");
            else
                pattern = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0.00'"), "'");
            cCore.INSTANCE.getCurrentLocaleCurrency().getDefaultFractionDigits();
            String symbol = cCore.INSTANCE.getCurrentLocaleCurrency().getSymbol();
        } else {
            // A data source is opened on every call for a non-blank code, and closed and destroyed
            // at the end of this branch.
            fpGenericDataSource gds = DataSourceFactory.createDataSource(null, "main");
            QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_Divisas where Codigo = '", divisa, "'", gds);
            // A positive row count means the currency code exists; moveToFirst positions the
            // cursor before columns are read.
            if (DataConnectionCounter.activateAndCountRows(gds, false) > 0) {
                gds.getCursor().moveToFirst();
                // Derecha "S" puts the symbol after the number; any other value puts it before. In
                // both cases the single-quote prefix and suffix enclose the symbol as quoted
                // DecimalFormat literal text.
                if (pBasics.isEquals(gds.getCursor().getCursor().getString(gds.getCursor().getCursor().getColumnIndex("Derecha")), "S")) {
                    switch (gds.getCursor().getCursor().getInt(gds.getCursor().getCursor().getColumnIndex("Decimales"))) {
                        case 0:
                            pattern = ColumnAppender.appendColumnValue(gds, "Simbolo", gds.getCursor().getCursor(), new StringBuilder("#,###,##0'"), "'");
                            break;
                        case 1:
                            pattern = ColumnAppender.appendColumnValue(gds, "Simbolo", gds.getCursor().getCursor(), new StringBuilder("#,###,##0.0'"), "'");
                            break;
                        case 2:
                            pattern = ColumnAppender.appendColumnValue(gds, "Simbolo", gds.getCursor().getCursor(), new StringBuilder("#,###,##0.00'"), "'");
                            break;
                        case 3:
                            pattern = ColumnAppender.appendColumnValue(gds, "Simbolo", gds.getCursor().getCursor(), new StringBuilder("#,###,##0.000'"), "'");
                            break;
                        default:
                            pattern = ColumnAppender.appendColumnValue(gds, "Simbolo", gds.getCursor().getCursor(), new StringBuilder("#,###,##0.00'"), "'");
                            break;
                    }
                } else {
                    switch (gds.getCursor().getCursor().getInt(gds.getCursor().getCursor().getColumnIndex("Decimales"))) {
                        case 0:
                            pattern = ColumnAppender.appendColumnValue(gds, "Simbolo", gds.getCursor().getCursor(), new StringBuilder("'"), "'#,###,##0");
                            break;
                        case 1:
                            pattern = ColumnAppender.appendColumnValue(gds, "Simbolo", gds.getCursor().getCursor(), new StringBuilder("'"), "'#,###,##0.0");
                            break;
                        case 2:
                            pattern = ColumnAppender.appendColumnValue(gds, "Simbolo", gds.getCursor().getCursor(), new StringBuilder("'"), "'#,###,##0.00");
                            break;
                        case 3:
                            pattern = ColumnAppender.appendColumnValue(gds, "Simbolo", gds.getCursor().getCursor(), new StringBuilder("'"), "'#,###,##0.000");
                            break;
                        default:
                            pattern = ColumnAppender.appendColumnValue(gds, "Simbolo", gds.getCursor().getCursor(), new StringBuilder("'"), "'#,###,##0.00");
                            break;
                    }
                }

                String symbol = gds.getCursor().getCursor().getString(gds.getCursor().getCursor().getColumnIndex("Simbolo"));
                double conversion = gds.getCursor().getCursor().getDouble(gds.getCursor().getCursor().getColumnIndex("Conversion"));
            } else {
                int fractionDigits = cCore.INSTANCE.getCurrentLocaleCurrency().getDefaultFractionDigits();
                if (fractionDigits == 0)
                    pattern = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0'"), "'");
                else if (fractionDigits == 1)
                    pattern = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0.0'"), "'");
                else if (fractionDigits == 2)
                    pattern = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0.00'"), "'");
                else if (fractionDigits == 3)
                    pattern = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0.000'"), "'");
                else
                    pattern = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0.00'"), "'");
                cCore.INSTANCE.getCurrentLocaleCurrency().getDefaultFractionDigits();
                String symbol = cCore.INSTANCE.getCurrentLocaleCurrency().getSymbol();
            }
            gds.closeDataConnection();
            gds.destroy();
        }

        boolean division = !pBasics.isEquals(divisa, baseDivisa);

        // Separators come from the POS decimal format symbols rather than the device locale.
        return new DecimalFormat(pattern, psCommon.INSTANCE.getPosDecimalFormatSymbols());
    }


    /**
     * May return null when the adapter was built without a ticket.
     */
    public sdTicket getTicket() {
        return ticket;
    }
    /**
     * Returns the ticket header, or null when there is no ticket.
     */
    public sdTicketHeader getTicketCabecera() { if (ticket != null) return this.ticket.GetCabecera(); else return null; }
}
