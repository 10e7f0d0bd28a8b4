/*
 * Lists parked tickets in a RecyclerView, one row per ticket. setParkedTickets copies the given
 * list and redraws every row. onCreateViewHolder inflates a row and its DataObjectHolder looks up
 * the row's views once. The holder listens to its own row and forwards clicks and long clicks with
 * the ticket at its current position. onBindViewHolder fills the row's views from one ticket.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.themes.api.cInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of the parked tickets popup: one row per ticket of the list it is given (no new-ticket
 * row), drawn with the ticket list item layout.
 */
public class cTicketListPopupAdapter extends RecyclerView.Adapter<cTicketListPopupAdapter.DataObjectHolder> {

    /**
     * Both methods get the ticket and its adapter position. The value returned by onLongClick goes
     * back to Android to say whether the long press was consumed.
     */
    public interface ISelectionListener {
        void onClick(TicketPending ticketPending, int index);
        boolean onLongClick(TicketPending ticketPending, int index);
    }

    public Context context;
    public LayoutInflater inflater;
    /**
     * This is the adapter's own copy of the list, and setParkedTickets replaces it as a whole.
     */
    public ArrayList<TicketPending> parkedTickets = new ArrayList<>();
    /**
     * While this is null, clicks are ignored and long presses are still reported as consumed.
     */
    public ISelectionListener callback = null;

    public cTicketListPopupAdapter(Context context, ArrayList<TicketPending> parkedTickets) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setParkedTickets(parkedTickets);
    }

    public void setSelectionListener(ISelectionListener pCallback) {
        callback = pCallback;
    }

    /**
     * A null list shows no rows.
     */
    public void setParkedTickets(ArrayList<TicketPending> tickets) {
        // Because the list is copied, later edits to the caller's list do not change the rows
        // until this is called again. Every row is redrawn, since no per-item change is reported.
        parkedTickets = (tickets != null) ? new ArrayList<>(tickets) : new ArrayList<TicketPending>();
        notifyDataSetChanged();
    }

    public TicketPending getItemAtPosition(int position) {
        // Out-of-range positions yield null. getBindingAdapterPosition returns NO_POSITION (-1)
        // when the holder is not bound, so a click in that state reaches the listener as a null
        // ticket with index -1.
        if ((position >= 0) && (position < parkedTickets.size())) return parkedTickets.get(position);
        return null;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView cashRegisterText;
        public TextView ticketCodeText;
        public TextView totalText;
        public TextView dateText;
        public CircleImageView statusImage;
        public CircleImageView userImage;
        public TextView freeText;
        public ImageView proformaImage;
        public View sectionLayout;

        public DataObjectHolder(View itemView) {
            super(itemView);
            cashRegisterText = itemView.findViewById(R.id.listatickets_item_textcaja);
            ticketCodeText = itemView.findViewById(R.id.listatickets_item_textcodigo);
            totalText = itemView.findViewById(R.id.listatickets_item_texttotal);
            // The bold typeface is set once when the holder is created rather than on every bind,
            // since holders are reused.
            if (totalText != null) totalText.setTypeface(psCommon.INSTANCE.getTf_Bold());
            dateText = itemView.findViewById(R.id.listatickets_item_textfecha);
            statusImage = itemView.findViewById(R.id.listatickets_item_estado);
            userImage = itemView.findViewById(R.id.listatickets_item_user);
            freeText = itemView.findViewById(R.id.listatickets_item_textlibre);
            proformaImage = itemView.findViewById(R.id.listatickets_item_proforma);
            sectionLayout = itemView.findViewById(R.id.listatickets_section_2);
            // The holder is its own listener, so it reads the position at click time instead of
            // keeping the position it had when bound.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            if (callback != null) callback.onClick(getItemAtPosition(position), position);
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getBindingAdapterPosition();
            if (callback != null) return callback.onLongClick(getItemAtPosition(position), position);
            // With no listener the long press is still consumed, so no ordinary click follows it.
            return true;
        }
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; parent is passed so the
        // row's layout params apply.
        return new DataObjectHolder(inflater.inflate(R.layout.listatickets_item, parent, false));
    }

    /**
     * Terminal, number, total with tip, creation time (the current time when it cannot be read),
     * the lock state, and the parking name, zone or customer.
     */
    @Override
    public void onBindViewHolder(@NonNull DataObjectHolder holder, int position) {
        TicketPending ticket = parkedTickets.get(position);

        // Defaults to now and is replaced only by a successful parse of a 14-digit
        // year-month-day-hour-minute-second string. A ParseException is swallowed and leaves the
        // current time in place.
        Date creation = new Date();
        try {
            if (ticket.getCreationDateTime() != null) creation = new SimpleDateFormat("yyyyMMddHHmmss").parse(ticket.getCreationDateTime());
        } catch (ParseException e) {
        }

        holder.cashRegisterText.setText(ticket.getTerminal());
        holder.ticketCodeText.setText(cMainObject.INSTANCE.getDFormat().format(ticket.getTicketNumber()));
        // Tip is added to the amount before formatting, e.g. 10.00 plus 1.50 shows 11.50.
        holder.totalText.setText(cMain.getNFormat().format(ticket.getAmount() + cTicket.GetPropina(ticket)));
        holder.dateText.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(creation));

        // A ticket with an owner gets the locked icon on tableLockedColor; otherwise it gets the
        // edit icon on tableInUseColor.
        if (pBasics.isNotNullAndEmpty(ticket.getOwner())) {
            holder.statusImage.setImageResource(R.drawable.ticket_line_locked);
            holder.statusImage.setCircleBackgroundColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "tableLockedColor", ""));
        } else {
            holder.statusImage.setImageResource(R.drawable.ticket_line_edit);
            holder.statusImage.setCircleBackgroundColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "tableInUseColor", ""));
        }
        // These views are reset on every bind so a recycled row never shows them.
        if (holder.userImage != null) holder.userImage.setVisibility(View.INVISIBLE);
        if (holder.sectionLayout != null) holder.sectionLayout.setVisibility(View.GONE);

        // A parking name wins, else the zone code is followed by its zone name in parentheses. A
        // customer name goes on a second line, or stands alone when neither is set, so at most two
        // lines are needed.
        String text = "";
        if (pBasics.isNotNullAndEmpty(ticket.getParkingName())) text = ticket.getParkingName();
        else if (pBasics.isNotNullAndEmpty(ticket.getZone())) text = ticket.getZone() + " (" + cTicket.GetNombreZona(ticket.getZone()) + ")";
        if (pBasics.isNotNullAndEmpty(ticket.getCustomerName()))
            text = pBasics.isNotNullAndEmpty(text) ? text + "\n" + ticket.getCustomerName() : ticket.getCustomerName();
        holder.freeText.setMaxLines(2);
        holder.freeText.setText(text);

        if (ticket.isProformaPrinted()) {
            holder.proformaImage.setVisibility(View.VISIBLE);
            holder.proformaImage.setColorFilter(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "floating_action_button_color", ""));
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned.
            holder.proformaImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return parkedTickets.size();
    }
}
