/*
 * Feeds a RecyclerView with the pending tickets held by cTicketsPending, always putting one extra
 * row at position 0 ahead of them. Refresh, called directly or through setNameFilter, loads a
 * fresh array, filtered by name when a filter is set. It swaps that array in on the main looper
 * before notifying, and the shared lock object guards the load. getItemViewType decides which
 * layout onCreateViewHolder inflates, and onBindViewHolder fills either a ticket row from
 * pendingTickets[position-1] or the position-0 entry. DataObjectHolder routes taps and long
 * presses to the ISelectionListener, and user pictures are cached per user code in userPictures so
 * each creation user is looked up once.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.AbsListLayoutHelper;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.components.fpWebImage;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.structs.hub.cOrderingCompany;
import com.selvorix.cloud.commons.structs.hub.cOrderingService;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.LanguageStringAppender;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.database.cDBOrderingCompanies;
import com.selvorix.pos.database.cDBOrderingServices;
import com.selvorix.pos.themes.api.cInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Every position p above 0 maps to pendingTickets[p-1], so any change to that offset must be kept
 * consistent across getItemCount, getItem, getItemAtPosition, getItemId and the bind code.
 */
public class cTicketListAdapter extends RecyclerView.Adapter<cTicketListAdapter.DataObjectHolder> {

    public LayoutInflater inflater;
    public Context context;
    /**
     * When non-empty, Refresh loads only the tickets returned by getPendingTicketsWithName; null
     * or empty loads all pending tickets. Change it through setNameFilter so the list reloads.
     */
    public String nameFilter;

    /**
     * Receives row taps; the ticket argument is null for position 0 and for a position no longer
     * bound, so implementations must check it before use.
     */
    public interface ISelectionListener {
        void onClick(TicketPending ticketPending,int index);
        boolean onLongClick(TicketPending ticketPending,int index);
    }

    /**
     * Holds the views of either row layout; lookups that find nothing in the placeholder layout
     * leave the matching fields null, and binding for that layout only touches root.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {

        public TextView cashRegisterText = null;
        public TextView ticketCodeText = null;
        public TextView totalText = null;
        public TextView dateText = null;
        public CircleImageView statusImage = null;
        public CircleImageView userImage = null;
        public TextView freeText = null;
        public ImageView proformaImage = null;
        public TextView separatorText = null;
        public RelativeLayout sectionLayout = null;
        public CircleImageView externalCompanyImage = null;
        public CircleImageView externalServiceImage = null;
        public CircleImageView externalPaidImage = null;
        public TextView externalCompanyNameText = null;
        public TextView externalServiceNameText = null;
        public TextView externalOrderIdText = null;
        public View root = null;
        /**
         * Width and height from the inflated layout, kept so a row collapsed to zero height while
         * bound as the hidden position-0 entry can be restored when it is recycled for a ticket.
         */
        public int itemWidth = 0;
        public int itemHeight = 0;

        public DataObjectHolder(View itemView) {
            super(itemView);

            root = itemView;
            itemWidth = itemView.getLayoutParams().width;
            itemHeight = itemView.getLayoutParams().height;
            cashRegisterText = (TextView)itemView.findViewById(R.id.listatickets_item_textcaja);
            ticketCodeText = (TextView)itemView.findViewById(R.id.listatickets_item_textcodigo);
            totalText = (TextView)itemView.findViewById(R.id.listatickets_item_texttotal);
            if (totalText != null) totalText.setTypeface(psCommon.INSTANCE.getTf_Bold());
            dateText = (TextView)itemView.findViewById(R.id.listatickets_item_textfecha);
            statusImage = (CircleImageView)itemView.findViewById(R.id.listatickets_item_estado);
            userImage = (CircleImageView)itemView.findViewById(R.id.listatickets_item_user);
            freeText = (TextView)itemView.findViewById(R.id.listatickets_item_textlibre);
            proformaImage = (ImageView)itemView.findViewById(R.id.listatickets_item_proforma);
            separatorText = (TextView)itemView.findViewById(R.id.listatickets_item_textseparador);
            sectionLayout = itemView.findViewById(R.id.listatickets_section_2);
            externalCompanyImage = itemView.findViewById(R.id.listatickets_external_company);
            externalServiceImage = itemView.findViewById(R.id.listatickets_external_service);
            externalPaidImage = itemView.findViewById(R.id.listatickets_external_paid);
            externalCompanyNameText = itemView.findViewById(R.id.listatickets_external_companyname);
            externalServiceNameText = itemView.findViewById(R.id.listatickets_external_servicename);
            externalOrderIdText = itemView.findViewById(R.id.listatickets_external_orderid);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition returns NO_POSITION (-1) while the row is being removed;
            // getItemAtPosition yields null for it, as it does for position 0.
            if (callback != null) callback.onClick((TicketPending) getItemAtPosition(getBindingAdapterPosition()),getBindingAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // Without a listener the long press is still reported as consumed by returning true,
            // so no plain click follows it.
            if (callback != null) return callback.onLongClick((TicketPending) getItemAtPosition(getBindingAdapterPosition()),getBindingAdapterPosition());
            else return true;
        }
    }

    /**
     * Single listener slot; setting a new one replaces the previous, and null stops tap delivery.
     */
    public ISelectionListener callback = null;

    public void setSelectionListener(ISelectionListener pCallback) {
        callback = pCallback;
    }

    /**
     * Keeps the context for Coil image requests and resolves the inflater once for all view holder
     * creation.
     */
    public cTicketListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The tickets are loaded on whatever thread calls this, and the array is replaced on the main
     * looper together with the change notice, so RecyclerView never sees a count that disagrees
     * with the array.
     */
    public void Refresh() {

        // Holding lock while reading the filter keeps setNameFilter from changing nameFilter
        // mid-load; Java monitors are reentrant, so the call from inside setNameFilter's
        // synchronized block does not deadlock.
        synchronized(lock) {
            final TicketPending[] newTickets;
            // Copying into a new array gives the adapter its own snapshot, so later changes to the
            // returned list do not alter the rows until the next Refresh.
            if (pBasics.isNotNullAndEmpty(nameFilter)) newTickets = cTicketsPending.INSTANCE.getPendingTicketsWithName(false,nameFilter).toArray(new TicketPending[0]);
            else newTickets = cTicketsPending.INSTANCE.getPendingTickets(false).toArray(new TicketPending[0]);

            // The runnable runs later on the UI thread, after this block has released lock, even
            // when Refresh itself is called on the main thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    synchronized(lock) {
                        // The array is replaced and notifyDataSetChanged runs in the same
                        // main-thread task, so no layout pass can see the new array with the old
                        // count.
                        pendingTickets = newTickets;
                    }
                    cTicketListAdapter.this.notifyDataSetChanged();
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    // Position 0 is the "new ticket" entry; pending tickets start at position 1.
    public TicketPending[] pendingTickets = null;
    /**
     * Label for a row: the parking name when set, otherwise terminal and ticket number joined by a
     * slash, e.g. terminal T1 and number 42 give T1/ followed by 42 as formatted by getDFormat.
     * Position 0 gets the Nuevo_Ticket language string, and positions above 0 assume
     * pendingTickets is loaded.
     */
    public String getTicketZonaCodigo(int position) {
        String sZone = "";
        if (position > 0) {
            if (pBasics.isNotNullAndEmpty(pendingTickets[position-1].getParkingName())) sZone = pendingTickets[position-1].getParkingName();
            else sZone = pendingTickets[position-1].getTerminal() + "/" + cMainObject.INSTANCE.getDFormat().format(pendingTickets[position-1].getTicketNumber());
        } else sZone = cCommon.getLanguageString(R.string.Nuevo_Ticket);
        return sZone;
    }

    /**
     * True for position 0 and for tickets whose zone is null or empty; only a non-empty zone makes
     * it false.
     */
    public Boolean isTicketSinZona(int position) {
        Boolean sinzona = true;
        if (position > 0) {
            if ((pendingTickets[position-1].getZone() != null) && (!pendingTickets[position-1].getZone().equals(""))) {
                sinzona = false;
            }
        }
        return sinzona;
    }

    /**
     * Linear scan of the current array that returns every ticket whose zone and table both match
     * via pBasics.isEquals; it returns an empty list, never null, when nothing matches or no
     * refresh has completed yet.
     */
    public ArrayList<TicketPending> getTicketsBySeat(String zoneCode,String tableCode) {

        ArrayList<TicketPending> ret = new ArrayList<TicketPending>();
        if (pendingTickets != null) {
            for(TicketPending t : pendingTickets) {
                if (pBasics.isEquals(t.getZone(),zoneCode) && pBasics.isEquals(t.getTable(),tableCode)) {
                    ret.add(t);
                };
            }
        }
        return ret;
    }

    /**
     * Reads the CLNT/FORZARMESASINO setting and treats only the exact value S as enabled; scale
     * model mode forces it off regardless of the setting.
     */
    public boolean isForcedTableEnabled() {
        String forced = fpConfigData.getConfig("CLNT","FORZARMESASINO");
        if (fpConfigData.isScaleModelEnabled()) forced = "N";
        return pBasics.isEquals(forced,"S");
    }

    public boolean isScaleModelEnabled() {
        return fpConfigData.isScaleModelEnabled();
    }

    /**
     * Maps adapter positions to tickets with the same offset as getItemAtPosition; position 0 and
     * negative positions give null.
     */
    public Object getItem(int position) {
        if (position > 0) {
            return pendingTickets[position-1];
        } else return null;
    }

    public Object getItemAtPosition(int position) {
        if (position > 0) {
            return pendingTickets[position-1];
        } else return null;
    }

    /**
     * Monitor shared by Refresh, setNameFilter and the main-thread swap of pendingTickets, so a
     * filter change and a load cannot interleave.
     */
    public Object lock = new Object();

    /**
     * getItemCount() is 1 only when pendingTickets is null or empty, so only the lone position-0
     * row can become the placeholder; once any ticket is loaded, position 0 stays type 0.
     */
    @Override
    public int getItemViewType(int position) {
        // 99: empty list placeholder when a table is mandatory and there are no tickets
        if ((position == 0) && (getItemCount() == 1) && (isForcedTableEnabled())) return  99;
        else return 0;
    }

    @NonNull
    @Override
    public cTicketListAdapter.DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The placeholder is stretched to MATCH_PARENT height before the holder is built, so
        // DataObjectHolder records that height as itemHeight.
        if (viewType == 99) {
            View v = inflater.inflate(R.layout.empty_ticket_list, parent, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = RecyclerView.LayoutParams.MATCH_PARENT;
            v.setLayoutParams(params);

            TextView tvHeader = v.findViewById(R.id.emptyListLabelHeader);
            TextView tvBody = v.findViewById(R.id.emptyListLabelBody);

            // Header and body are styled here from fpEditBaseControl, while their text is set in
            // onBindViewHolder; the null checks allow layouts without either label.
            if (tvHeader != null) {
                tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, fpEditBaseControl.getEmptyHeaderTextSize());
                tvHeader.setTypeface(psCommon.INSTANCE.getTf_Bold());
                tvHeader.setTextColor(fpEditBaseControl.getEmptyHeaderTextColor());
            }

            if (tvBody != null) {
                tvBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, fpEditBaseControl.getEmptyBodyTextSize());
                tvBody.setTypeface(psCommon.INSTANCE.getTf_Normal());
                tvBody.setTextColor(fpEditBaseControl.getEmptyBodyTextColor());
            }

            return new DataObjectHolder(v);

        } else {
            View v = inflater.inflate(R.layout.listatickets_item, parent, false);
            // On screens where isPlus8Inch is false the main item layout gets tighter padding: 1dp
            // at the sides, 11dp on top and none at the bottom.
            if (!pBasics.isPlus8Inch()) {
                v.findViewById(R.id.mainTicketItemLayout).setPadding(pBasics.DPtoPixels(1),pBasics.DPtoPixels(11),pBasics.DPtoPixels(1),0);
            }
            return new DataObjectHolder(v);
        }
    }

    /**
     * Cache record for one user code; pictureUrl takes precedence over picture when both are
     * present.
     */
    public class UserPictureEntry {
        public String userCode = "";
        public Bitmap picture = null;
        public String pictureUrl = "";

        public UserPictureEntry(String code,Bitmap pict,String url) {
            userCode = code;
            picture = pict;
            pictureUrl = url;
        }
    }

    /**
     * Created lazily by getUserPicture and only grows; nothing in this adapter removes or updates
     * entries.
     */
    public ArrayList<UserPictureEntry> userPictures = null;

    public String getNameFilter() {
        return this.nameFilter;
    }

    // Returns the cached picture URL of the user if any, otherwise the cached bitmap
    public Object getUserPicture(String code) {
        // Null or empty codes return null, which onBindViewHolder passes to setImageBitmap,
        // clearing the user image.
        if (!pBasics.isNotNullAndEmpty(code)) return null;
        if (this.userPictures == null) this.userPictures = new ArrayList<>();
        for(UserPictureEntry upe : userPictures) {
            if (pBasics.isEquals(upe.userCode,code)) {
                if (pBasics.isNotNullAndEmpty(upe.pictureUrl)) return  upe.pictureUrl;
                else return upe.picture;
            }
        }
        // On a cache miss the URL lookup comes first, and the bitmap is fetched only when no URL
        // is found.
        String r = cTicket.GetUsuarioPictureUrlByCodigo(code);
        if (pBasics.isNotNullAndEmpty(r)) {
            this.userPictures.add(new UserPictureEntry(code,null,r));
            return  r;
        } else {
            Bitmap b = cTicket.GetUsuarioPictureByCodigo(code);
            // The miss is cached even when the bitmap is null, so a user without a picture is
            // looked up once and later calls return that same null bitmap.
            this.userPictures.add(new UserPictureEntry(code, b, r));
            return b;
        }
    }

    /**
     * Stores the filter and reloads under lock; the new rows appear only after the posted
     * main-thread swap runs.
     */
    public void setNameFilter(String newFilter) {

        synchronized(lock) {
            this.nameFilter = newFilter;
            Refresh();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull cTicketListAdapter.DataObjectHolder holder, int position) {

        // Positions above 0 are ticket rows; position 0 is either the placeholder or the
        // new-ticket entry.
        if (position > 0) {
            // A holder that was hidden and collapsed while bound to position 0 may be reused here,
            // so its saved size and visibility are restored first.
            if (holder.itemView.getVisibility() != View.VISIBLE) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                lp.width = holder.itemWidth;
                lp.height = holder.itemHeight;
                holder.itemView.setLayoutParams(lp);
                holder.itemView.setVisibility(View.VISIBLE);
            }
            // Both images are made visible again because the position-0 binding hides them and
            // holders are recycled; proformaImage is set again below from the ticket.
            holder.proformaImage.setVisibility(View.VISIBLE);
            holder.userImage.setVisibility(View.VISIBLE);

            // Creation time arrives as a 14-digit yyyyMMddHHmmss string; when it is null or fails
            // to parse, the row shows the current time instead.
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date dCreation = new Date();
            try {
                if (pendingTickets[position-1].getCreationDateTime() != null) dCreation = serverFormat.parse(pendingTickets[position-1].getCreationDateTime());
            } catch (ParseException e) {

            }

            holder.cashRegisterText.setText(pendingTickets[position-1].getTerminal());
            holder.ticketCodeText.setText(cMainObject.INSTANCE.getDFormat().format(pendingTickets[position-1].getTicketNumber()));
            // The displayed total adds cTicket.GetPropina for the ticket to its amount, e.g.
            // amount 20 plus 2 gives 22, then formats it with getNFormat.
            holder.totalText.setText(cMain.getNFormat().format(pendingTickets[position-1].getAmount() + cTicket.GetPropina(pendingTickets[position-1])));
            holder.dateText.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(dCreation));

            // A non-blank owner selects the locked icon and tableLockedColor; a null or
            // whitespace-only owner gets the edit icon and tableInUseColor.
            if ((pendingTickets[position - 1].getOwner() != null) && (pendingTickets[position - 1].getOwner().trim().length() != 0)) {
                holder.statusImage.setImageResource(R.drawable.ticket_line_locked);
                holder.statusImage.setCircleBackgroundColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "tableLockedColor", ""));
            } else {
                holder.statusImage.setImageResource(R.drawable.ticket_line_edit);
                holder.statusImage.setCircleBackgroundColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "tableInUseColor", ""));
            }

            // A String result is a URL that Coil loads asynchronously into userImage; anything
            // else is a Bitmap or null and is set directly.
            Object p = getUserPicture(pendingTickets[position - 1].getCreationUser());
            if (p instanceof String) {
                ImageLoader imageLoader = Coil.imageLoader(context);
                ImageRequest request = new ImageRequest.Builder(context)
                        .data(p)
                        .crossfade(false)
                        .target(holder.userImage)
                        .build();
                imageLoader.enqueue(request);
            } else {
                holder.userImage.setImageBitmap((Bitmap)p);
            }

            // Cleared on every bind so text from a recycled row never carries over; it stays empty
            // when the ticket has no zone, parking name or customer.
            holder.freeText.setMaxLines(2);
            holder.freeText.setText("");

            if (pBasics.isNotNullAndEmpty(pendingTickets[position-1].getZone())) {
                // The company and service section appears whenever an order company id is
                // non-null, even if empty, but only for tickets that have a zone.
                boolean showSecondSection = (pendingTickets[position-1].getOrderCompanyId() != null);
                // External zones show the Zona label, zone code and zone name in brackets; other
                // zones also append the Puesto label and the table name.
                if (cTicket.IsExternalZone(pendingTickets[position-1].getZone())) {
                    StringBuilder builder = new StringBuilder();
                    LanguageStringAppender.appendLanguageString(R.string.Zona, builder, ": ");
                    holder.freeText.setText(builder.append( pendingTickets[position-1].getZone()).append(" (").append(cTicket.GetNombreZona(pendingTickets[position-1].getZone())).append(")").toString());
                } else {
                    StringBuilder builder = new StringBuilder();
                    LanguageStringAppender.appendLanguageString(R.string.Zona, builder, ": ");
                    holder.freeText.setText(builder.append( pendingTickets[position-1].getZone()).append(" (").append(cTicket.GetNombreZona(pendingTickets[position-1].getZone())).append(")").append("  -  ").append( cCommon.getLanguageString(R.string.Puesto)).append( ": ").append( pendingTickets[position-1].getTableName()).toString());
                }
                // The customer name goes on a second line below the zone text, which fits the two
                // lines freeText allows.
                if (pBasics.isNotNullAndEmpty(pendingTickets[position-1].getCustomerName())) {
                    String sNom = holder.freeText.getText().toString();
                    if (pBasics.isNotNullAndEmpty(sNom)) {
                        holder.freeText.setText( sNom + "\n" + pendingTickets[position - 1].getCustomerName());
                    } else {
                        holder.freeText.setText(pendingTickets[position - 1].getCustomerName());
                    }
                }
                if (showSecondSection) {
                    holder.sectionLayout.setVisibility(View.VISIBLE);

                    // A missing company id or an unknown company clears the name and image, so a
                    // recycled holder keeps nothing from a previous ticket.
                    if (pBasics.isNotNullAndEmpty(pendingTickets[position-1].getOrderCompanyId())) {
                        cOrderingCompany company = cDBOrderingCompanies.getOrderingCompanyById(pendingTickets[position-1].getOrderCompanyId());
                        if (company != null) {
                            holder.externalCompanyNameText.setText(company.oName);
                            // The company logo arrives through a callback and is set only when
                            // loading succeeds.
                            fpWebImage.performCircleImageLoading(company.url, 0, false, new fpWebImage.IPerformImageLoadingCallback() {
                                @Override
                                public void onComplete(boolean success, String sFileName, Bitmap bitMap, Drawable drawable) {
                                    if (success) holder.externalCompanyImage.setImageDrawable(drawable);
                                }
                            });
                        } else {
                            holder.externalCompanyNameText.setText("");
                            holder.externalCompanyImage.setImageDrawable(null);
                        }
                    } else {
                        holder.externalCompanyNameText.setText("");
                        holder.externalCompanyImage.setImageDrawable(null);
                    }

                    if (pBasics.isNotNullAndEmpty(pendingTickets[position-1].getOrderServiceId())) {
                        cOrderingService service = cDBOrderingServices.getOrderingServiceById(pendingTickets[position-1].getOrderServiceId());
                        if (service != null) {
                            holder.externalServiceNameText.setText(service.oName);
                            // No callback is passed here; whatever drawable is returned, including
                            // null, replaces the service image.
                            Drawable drawable = fpWebImage.performCircleImageLoading(service.url, 0, false, null);
                            holder.externalServiceImage.setImageDrawable(drawable);
                        } else {
                            holder.externalServiceNameText.setText("");
                            holder.externalServiceImage.setImageDrawable(null);
                        }
                    } else {
                        holder.externalServiceNameText.setText("");
                        holder.externalServiceImage.setImageDrawable(null);
                    }

                    if (pBasics.isNotNullAndEmpty(pendingTickets[position-1].getOrderCode())) {
                        // The order code is wrapped in b tags and rendered through Html.fromHtml
                        // so it shows in bold.
                        String s = "<b>" + pendingTickets[position-1].getOrderCode() + "</b>";
                        holder.externalOrderIdText.setText(Html.fromHtml(s));
                    } else {
                        holder.externalOrderIdText.setText("");
                    }

                    // Paid orders show the orderpaid icon; unpaid ones clear the image with a null
                    // bitmap.
                    if (pendingTickets[position-1].isPaid()) holder.externalPaidImage.setImageResource(R.drawable.orderpaid);
                    else holder.externalPaidImage.setImageBitmap(null);

                } else {
                    holder.sectionLayout.setVisibility(View.GONE);
                }
            } else {
                // Without a zone the text shows the parking name and customer name on separate
                // lines, or whichever of them is set, and the external section stays hidden.
                if (pBasics.isNotNullAndEmpty(pendingTickets[position-1].getParkingName())) {
                    if (pBasics.isNotNullAndEmpty(pendingTickets[position-1].getCustomerName())) holder.freeText.setText( pendingTickets[position-1].getParkingName() + "\n" + pendingTickets[position-1].getCustomerName());
                    else holder.freeText.setText( pendingTickets[position-1].getParkingName());
                } else {
                    if (pBasics.isNotNullAndEmpty(pendingTickets[position-1].getCustomerName())) holder.freeText.setText(pendingTickets[position - 1].getCustomerName());
                }
                holder.sectionLayout.setVisibility(View.GONE);
            }

            // The proforma icon is made INVISIBLE rather than GONE, so it still takes its space in
            // the row; when shown it is tinted with floating_action_button_color.
            if (!pendingTickets[position - 1].isProformaPrinted()) {
                holder.proformaImage.setVisibility(View.INVISIBLE);
            } else {
                holder.proformaImage.setVisibility(View.VISIBLE);
                holder.proformaImage.setColorFilter(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "floating_action_button_color", "") );
            }
        } else {

            // Same condition as view type 99, so this holder was built from empty_ticket_list and
            // only its header and body labels are looked up through root.
            if ((getItemCount() == 1) && (isForcedTableEnabled())) {

                TextView tvHeader = holder.root.findViewById(R.id.emptyListLabelHeader);
                TextView tvBody = holder.root.findViewById(R.id.emptyListLabelBody);

                if (tvHeader != null) {
                    String s = psCommon.INSTANCE.getMasterLanguageString("EMPTY_VIEW_TICKETLIST_GRID_HEADER");
                    // Newlines become br tags before Html.fromHtml, which would otherwise collapse
                    // them into spaces.
                    s = s.replaceAll("\n", "<br />");
                    tvHeader.setText(Html.fromHtml(s));
                }
                if (tvBody != null) {
                    String s = psCommon.INSTANCE.getMasterLanguageString("EMPTY_VIEW_TICKETLIST_GRID_BODY");
                    s = s.replaceAll("\n", "<br />");
                    tvBody.setText(Html.fromHtml(s));
                }

            } else {

                // The new-ticket entry reuses the ticket row layout: it blanks the ticket fields
                // with a space and uses the total field for Sales_Screen in scale model mode or
                // Nuevo_Ticket otherwise.
                holder.cashRegisterText.setText(" ");
                holder.separatorText.setText(" ");
                holder.ticketCodeText.setText(" ");
                holder.freeText.setText(" ");
                if (isScaleModelEnabled()) holder.totalText.setText(cCommon.getLanguageString(R.string.Sales_Screen));
                else holder.totalText.setText(cCommon.getLanguageString(R.string.Nuevo_Ticket));
                holder.dateText.setText(" ");

                holder.proformaImage.setVisibility(View.INVISIBLE);
                holder.userImage.setVisibility(View.INVISIBLE);
                // Both modes use the ticket_line_add icon on a fixed circle background colour.
                if (isScaleModelEnabled()) holder.statusImage.setImageResource(R.drawable.ticket_line_add);
                else holder.statusImage.setImageResource(R.drawable.ticket_line_add);
                holder.statusImage.setCircleBackgroundColor(0xff4caf50);
                holder.sectionLayout.setVisibility(View.GONE);
                // With forced tables enabled and at least one ticket loaded, the entry is hidden
                // and given MATCH_PARENT width and 0 height; the ticket branch above restores the
                // size when this holder is reused.
                if (isForcedTableEnabled()) {
                    holder.itemView.setVisibility(View.GONE);
                    AbsListLayoutHelper.applyListLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, holder.itemView);
                } else {
                    holder.itemView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Always one more than the number of loaded tickets; while the array is null, only the
     * position-0 row exists.
     */
    @Override
    public int getItemCount() {
        if (pendingTickets != null) {
            return pendingTickets.length+1;
        }
        else return 1;
    }

    /**
     * Matches the array index, so position 0 reports -1 and ticket rows report 0 upward.
     */
    @Override
    public long getItemId(int position) {
        return position - 1;
    }
}
