/*
 * Shows the payment lines of one daily cash record (sdDailyCash) in a RecyclerView, with one row
 * per entry of GetPagosParte and rows whose state is not "A" collapsed to zero height. The
 * constructor registers parteListener on the record. Through DataCompleted it also gives each
 * payment a listener, and either kind of listener triggers notifyDataSetChanged. Record-level
 * changes are also passed to the OnLineaPagoListener set with setOnProductoTicketListener. While
 * binding, a payment with no cached payment-method name is looked up in tm_MediosPago, and the
 * name and image are stored on the payment so later binds skip the query. Amounts in a currency
 * other than the configured CLNT DIVISA go through FormatDivisa, which builds a DecimalFormat
 * pattern from tm_Divisas or the current locale currency, and Destroy detaches parteListener from
 * the record.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.ViewLayoutHelper;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.QueryBuilderHelper;
import com.selvorix.pos.assist.DataConnectionCounter;
import com.selvorix.pos.ColumnAppender;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.CurrencySymbolAppender;
import com.selvorix.pos.commons.persistence.sdDailyCash;
import com.selvorix.pos.commons.persistence.sdDailyCashPayment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class cDailyCashPaymentLinesAdapter extends RecyclerView.Adapter<cDailyCashPaymentLinesAdapter.DataObjectHolder> {

    /**
     * Scratch cursor and data source shared by getView and onBindViewHolder for the payment-method
     * lookup; each lookup opens them, reads at most the first row, then closes them and sets both
     * back to null.
     */
    public Cursor medioPagoCursor;
    public fpGenericDataSource dataSource;

    public Context context;

    /**
     * The record whose payments are listed; the constructor sets it from its argument, and while
     * it is null getItemCount returns 0 and getItem returns null.
     */
    public sdDailyCash dailyCash = null;;
    /**
     * Copied from the record's header in the constructor, together with cashRegister.
     */
    public Integer numParte;
    public String cashRegister;

    public Boolean IsEdicion = false;

    public Boolean ReadOnly = true;

    public ArrayList<View> Vistas = new ArrayList<>();

    /**
     * A change to the record is passed on as onTicketChanged with this adapter's dailyCash rather
     * than the argument, and a newly added payment gets its own redraw listener through
     * AddNewCobroListener.
     */
    public sdDailyCash.OnParteListener parteListener = new sdDailyCash.OnParteListener() {
        @Override
        public void onParteChanged(sdDailyCash parte) {
            if (listener != null) listener.onTicketChanged(dailyCash);
        }

        @Override
        public void onCobroAdded(sdDailyCashPayment pago) {
            AddNewCobroListener(pago);
        }

    };

    /**
     * Hooks one payment so that any change to it redraws the whole list, then redraws straight
     * away so the new row appears.
     */
    public void AddNewCobroListener(sdDailyCashPayment partePago) {
        partePago.setOnPartePagoListener(new sdDailyCashPayment.OnPartePagoListener() {
            @Override
            public void onPartePagoChanged(sdDailyCashPayment pago) {
                notifyDataSetChanged();
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Attaches the redraw listener to every payment already in the record, refreshes the list,
     * then reports onTicketReaded. When reached from the constructor, listener is still null, so
     * that report only happens on later calls.
     */
    public void DataCompleted() {
        for (sdDailyCashPayment pago : dailyCash.GetPagosParte()) {
            pago.setOnPartePagoListener(new sdDailyCashPayment.OnPartePagoListener() {
                @Override
                public void onPartePagoChanged(sdDailyCashPayment pago) {
                    notifyDataSetChanged();
                }
            });
        }
        notifyDataSetChanged();

        if (listener != null) listener.onTicketReaded(dailyCash);
    }

    /**
     * Only the record-level listener is removed here; the payment listeners set in DataCompleted
     * and AddNewCobroListener stay on the payments.
     */
    public void Destroy() {
        if (dailyCash != null) dailyCash.removeOnParteListener(parteListener);
    }

    /**
     * Builds a DecimalFormat for an amount in currency divisa. A null or empty code falls back to
     * the configured CLNT DIVISA, and if that is empty too the pattern comes from the current
     * locale currency's default fraction digits. Otherwise the tm_Divisas row for the code
     * supplies decimals and symbol, and Derecha = "S" puts the symbol after the number while
     * anything else puts it before. A missing row falls back to the locale currency, and decimal
     * counts outside 0 to 3 get two places. Separators come from getPosDecimalFormatSymbols.
     */
    public DecimalFormat FormatDivisa(String divisa) {
        String decimalSigns;
        int decimales = 0;
        if (!pBasics.isNotNullAndEmpty(divisa)) divisa = fpConfigData.getConfig("CLNT","DIVISA");
        String divisaLocal = fpConfigData.getConfig("CLNT","DIVISA");
        // Reached only when both the argument and the configured currency are empty. The single
        // quotes around the symbol make DecimalFormat print it literally, so with 2 fraction
        // digits 1234.5 prints as 1,234.50 followed by the symbol, under the POS separators.
        if (!pBasics.isNotNullAndEmpty(divisa)) {
            decimales = cCore.INSTANCE.getCurrentLocaleCurrency().getDefaultFractionDigits();
            switch (decimales) {
                case 0:
                    decimalSigns = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0'"), "'");
                    break;
                case 1:
                    decimalSigns = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0.0'"), "'");
                    break;
                case 2:
                    decimalSigns = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0.00'"), "'");
                    break;
                case 3:
                    decimalSigns = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0.000'"), "'");
                    break;
                default:
                    decimalSigns = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0.00'"), "'");
                    break;
            }
            cCore.INSTANCE.getCurrentLocaleCurrency().getDefaultFractionDigits();
            cCore.INSTANCE.getCurrentLocaleCurrency().getSymbol();
        } else {
            // Opens a data source on connection "main" just for this lookup; it is closed and
            // destroyed at the end of the branch whether or not a row was found.
            fpGenericDataSource dataDivisa = DataSourceFactory.createDataSource(null,"main");
            QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_Divisas where Codigo = '", divisa, "'",dataDivisa);
            if (DataConnectionCounter.activateAndCountRows(dataDivisa,false) > 0) {
                dataDivisa.getCursor().moveToFirst();
                // Example: with Decimales 2 and Derecha "S", "#,###,##0.00'" is the start and "'"
                // the end, so the quoted symbol follows the number. With any other Derecha the
                // start is "'" and the end "'#,###,##0.00", so the symbol comes first and 1234.5
                // prints as the symbol then 1,234.50.
                if (pBasics.isEquals(dataDivisa.getCursor().getCursor().getString(dataDivisa.getCursor().getCursor().getColumnIndex("Derecha")),"S")) {
                    decimales = dataDivisa.getCursor().getCursor().getInt(dataDivisa.getCursor().getCursor().getColumnIndex("Decimales"));
                    switch (decimales) {
                        case 0:
                            decimalSigns = ColumnAppender.appendColumnValue(dataDivisa,"Simbolo", dataDivisa.getCursor().getCursor(), new StringBuilder("#,###,##0'"), "'");
                            break;
                        case 1:
                            decimalSigns = ColumnAppender.appendColumnValue(dataDivisa,"Simbolo", dataDivisa.getCursor().getCursor(), new StringBuilder("#,###,##0.0'"), "'");
                            break;
                        case 2:
                            decimalSigns = ColumnAppender.appendColumnValue(dataDivisa,"Simbolo", dataDivisa.getCursor().getCursor(), new StringBuilder("#,###,##0.00'"), "'");
                            break;
                        case 3:
                            decimalSigns = ColumnAppender.appendColumnValue(dataDivisa,"Simbolo", dataDivisa.getCursor().getCursor(), new StringBuilder("#,###,##0.000'"), "'");
                            break;
                        default:
                            decimalSigns = ColumnAppender.appendColumnValue(dataDivisa,"Simbolo", dataDivisa.getCursor().getCursor(), new StringBuilder("#,###,##0.00'"), "'");
                            break;
                    }
                } else {
                    decimales = dataDivisa.getCursor().getCursor().getInt(dataDivisa.getCursor().getCursor().getColumnIndex("Decimales"));
                    switch (decimales) {
                        case 0:
                            decimalSigns = ColumnAppender.appendColumnValue(dataDivisa,"Simbolo", dataDivisa.getCursor().getCursor(), new StringBuilder("'"), "'#,###,##0");
                            break;
                        case 1:
                            decimalSigns = ColumnAppender.appendColumnValue(dataDivisa,"Simbolo", dataDivisa.getCursor().getCursor(), new StringBuilder("'"), "'#,###,##0.0");
                            break;
                        case 2:
                            decimalSigns = ColumnAppender.appendColumnValue(dataDivisa,"Simbolo", dataDivisa.getCursor().getCursor(), new StringBuilder("'"), "'#,###,##0.00");
                            break;
                        case 3:
                            decimalSigns = ColumnAppender.appendColumnValue(dataDivisa,"Simbolo", dataDivisa.getCursor().getCursor(), new StringBuilder("'"), "'#,###,##0.000");
                            break;
                        default:
                            decimalSigns = ColumnAppender.appendColumnValue(dataDivisa,"Simbolo", dataDivisa.getCursor().getCursor(), new StringBuilder("'"), "'#,###,##0.00");
                            break;
                    }
                }
                String simbolo = dataDivisa.getCursor().getCursor().getString(dataDivisa.getCursor().getCursor().getColumnIndex("Simbolo"));
                Double conversion = dataDivisa.getCursor().getCursor().getDouble(dataDivisa.getCursor().getCursor().getColumnIndex("Conversion"));
            } else {
                decimales = cCore.INSTANCE.getCurrentLocaleCurrency().getDefaultFractionDigits();
                switch (decimales) {
                    case 0:
                        decimalSigns = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0'"), "'");
                        break;
                    case 1:
                        decimalSigns = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0.0'"), "'");
                        break;
                    case 2:
                        decimalSigns = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0.00'"), "'");
                        break;
                    case 3:
                        decimalSigns = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0.000'"), "'");
                        break;
                    default:
                        decimalSigns = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder("#,###,##0.00'"), "'");
                        break;
                }
                cCore.INSTANCE.getCurrentLocaleCurrency().getDefaultFractionDigits();
                cCore.INSTANCE.getCurrentLocaleCurrency().getSymbol();
            }
            dataDivisa.closeDataConnection();
            dataDivisa.destroy();
            dataDivisa = null;
        }
        if (pBasics.isEquals(divisa,divisaLocal)) divisa = null;
        // decimalSigns is assigned on every path because each switch has a default branch.
        return new DecimalFormat(decimalSigns, psCommon.INSTANCE.getPosDecimalFormatSymbols());
    }

    /**
     * Returns the sdDailyCashPayment at position i, or null when no record is attached; an index
     * outside the list throws from get.
     */
    public Object getItem(int i) {
        if (dailyCash != null) {
            return dailyCash.GetPagosParte().get(i);
        } else return null;
    }

    /**
     * ListView-style row builder alongside the RecyclerView path: it inflates a new row on every
     * call and ignores convertView. Unlike onBindViewHolder, it formats getImporte with the main
     * number format whatever the payment's currency. Its cancel button reports the item at the
     * position captured when the row was built.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Payments not in state "A" still occupy a position, so an empty row with zero height is
        // returned for them.
        if (!dailyCash.GetPagosParte().get(position).getEstado().equals("A")) {
            View row = inflater.inflate(R.layout.vistalineacobro_item, parent, false);
            row.setVisibility(View.GONE);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
            return row;
        }

        View row = inflater.inflate(R.layout.vistalineacobro_item, parent, false);

        if (pBasics.isPlus8Inch()) {
            final TextView textArticulo  = (TextView) row.findViewById(R.id.vistaticket_item_texttotal);
            textArticulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);

            final TextView textArticulo2  = (TextView) row.findViewById(R.id.vistaticket_item_textlibre);
            textArticulo2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        final TextView textTotal  = (TextView) row.findViewById(R.id.vistaticket_item_texttotal);
        textTotal.setText(cMain.getNFormat().format(dailyCash.GetPagosParte().get(position).getImporte().doubleValue()));

        // Same lookup and name caching as in onBindViewHolder.
        if (dailyCash.GetPagosParte().get(position).getMedioPago_Nombre() == null) {
            dataSource = new fpGenericDataSource(null);
            dataSource.setConnectionId("main");
            dataSource.setQuery("SELECT * from tm_MediosPago where Codigo = '" + dailyCash.GetPagosParte().get(position).getMedioPago() + "'");

            dataSource.activateDataConnection();
            medioPagoCursor = dataSource.getCursor().getCursor();
            if (medioPagoCursor.getCount() > 0) {
                medioPagoCursor.moveToFirst();
                dailyCash.GetPagosParte().get(position).Freeze();
                dailyCash.GetPagosParte().get(position).setMedioPago_Imagen(medioPagoCursor.getBlob(medioPagoCursor.getColumnIndex("Imagen")));
                dailyCash.GetPagosParte().get(position).setMedioPago_Nombre(medioPagoCursor.getString(medioPagoCursor.getColumnIndex("Nombre")));
                dailyCash.GetPagosParte().get(position).UnFreezeNoMessage();
            }
            medioPagoCursor.close();
            medioPagoCursor = null;
            dataSource.closeDataConnection();
            dataSource.destroy();
            dataSource = null;
        }

        final TextView textLibre  = (TextView) row.findViewById(R.id.vistaticket_item_textlibre);
        textLibre.setText(dailyCash.GetPagosParte().get(position).getMedioPago_Nombre());

        // Without stored image bytes the CircleImageView keeps whatever the layout gives it.
        if (dailyCash.GetPagosParte().get(position).getMedioPago_Imagen() != null) {
            final CircleImageView productImage = (CircleImageView) row.findViewById(R.id.vistaticket_item_imagenproducto);
            productImage.setImageDrawable(pImage.getImageFromBytes(dailyCash.GetPagosParte().get(position).getMedioPago_Imagen(), cCore.INSTANCE.getContext()));
        }

        // The processed marker is hidden on every payment line; here with GONE, while
        // onBindViewHolder uses INVISIBLE, which keeps its space.
        final ImageView processedIcon = (ImageView) row.findViewById(R.id.vistaticket_item_processed);
        processedIcon.setVisibility(View.GONE);

        final ImageButton cancelButton = (ImageButton) row.findViewById(R.id.vistaticket_item_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onLineaPagoRemove(getItem(position));
            }
        });

        return row;
    }

    /**
     * One row layout serves every payment, hidden ones included.
     */
    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row = inflater.inflate(R.layout.vistalineacobro_item, parent, false);

        // Screens that pBasics reports as 8 inches or larger get 21sp amounts and 18sp
        // payment-method names; the amount is made bold on every screen size.
        if (pBasics.isPlus8Inch()) {
            final TextView textArticulo  = (TextView) row.findViewById(R.id.vistaticket_item_texttotal);
            textArticulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);

            final TextView textArticulo2  = (TextView) row.findViewById(R.id.vistaticket_item_textlibre);
            textArticulo2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        final TextView textArticulo2  = (TextView) row.findViewById(R.id.vistaticket_item_texttotal);
        textArticulo2.setTypeface(cMainObject.INSTANCE.getTf_Bold());

        return new DataObjectHolder(row);
    }

    /**
     * Rows are recycled, so visibility and height are reset in both directions. A row hidden
     * earlier and reused for an active payment must become visible and wrap its content again, and
     * the reverse. Layout params change only when the visibility actually changes.
     */
    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int i) {
        if (!dailyCash.GetPagosParte().get(i).getEstado().equals("A")) {
            if (holder.itemView.getVisibility() != View.GONE) {
                holder.itemView.setVisibility(View.GONE);
                ViewLayoutHelper.applyListLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0,holder.itemView);
            }
        } else {
            if (holder.itemView.getVisibility() == View.GONE) {
                holder.itemView.setVisibility(View.VISIBLE);
                ViewLayoutHelper.applyListLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,holder.itemView);
            }
            // Amounts in the configured currency show getImporte with the main number format;
            // others show getImporteDivisa through FormatDivisa. For example, a currency with
            // Decimales 3 shows three decimals and its own symbol. FormatDivisa opens its own data
            // source, so each such bind queries tm_Divisas.
            if (pBasics.isEquals(dailyCash.GetPagosParte().get(i).getDivisa(),fpConfigData.getConfig("CLNT","DIVISA"))) {
                holder.textTotal.setText(cMain.getNFormat().format(dailyCash.GetPagosParte().get(i).getImporte().doubleValue()));
            } else {
                holder.textTotal.setText(FormatDivisa(dailyCash.GetPagosParte().get(i).getDivisa()).format(dailyCash.GetPagosParte().get(i).getImporteDivisa().doubleValue()));
            }
            // The name doubles as the cache marker: once found it is stored on the payment and
            // later binds skip the query. When the code has no row in tm_MediosPago the name stays
            // null, so the query runs again on every bind.
            if (dailyCash.GetPagosParte().get(i).getMedioPago_Nombre() == null) {
                dataSource = new fpGenericDataSource(null);
                dataSource.setConnectionId("main");
                dataSource.setQuery("SELECT * from tm_MediosPago where Codigo = '" + dailyCash.GetPagosParte().get(i).getMedioPago() + "'");

                dataSource.activateDataConnection();
                medioPagoCursor = dataSource.getCursor().getCursor();
                if (medioPagoCursor.getCount() > 0) {
                    medioPagoCursor.moveToFirst();
                    dailyCash.GetPagosParte().get(i).Freeze();
                    dailyCash.GetPagosParte().get(i).setMedioPago_Imagen(medioPagoCursor.getBlob(medioPagoCursor.getColumnIndex("Imagen")));
                    dailyCash.GetPagosParte().get(i).setMedioPago_Nombre(medioPagoCursor.getString(medioPagoCursor.getColumnIndex("Nombre")));
                    dailyCash.GetPagosParte().get(i).UnFreezeNoMessage();
                }
                medioPagoCursor.close();
                medioPagoCursor = null;
                dataSource.closeDataConnection();
                dataSource.destroy();
                dataSource = null;
            }
            holder.processedIcon.setVisibility(View.INVISIBLE);
            holder.textLibre.setText(dailyCash.GetPagosParte().get(i).getMedioPago_Nombre());
            // The image is set on every bind, so a recycled row's drawable is replaced by whatever
            // getImageFromBytes returns for this payment.
            holder.productImage.setImageDrawable(pImage.getImageFromBytes(dailyCash.GetPagosParte().get(i).getMedioPago_Imagen(), cCore.INSTANCE.getContext()));
            // The position is read from the holder at click time, so after rows are inserted or
            // removed the click reports the payment now at that row, not the one bound at index i.
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onLineaPagoRemove(getItem(holder.getBindingAdapterPosition()));
                }
            });
        }
    }

    /**
     * Ids are positions, so they change when payments are inserted or removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Counts all payments, including those not in state "A", which are bound as zero-height rows.
     */
    @Override
    public int getItemCount() {
        if (dailyCash == null) {
            return 0;
        } else {
            return dailyCash.GetPagosParte().size();
        }
    }

    /**
     * Receives record changes, the read-complete report and cancel-button clicks; while null, none
     * of these are reported.
     */
    public OnLineaPagoListener listener = null;

    public void setOnProductoTicketListener(OnLineaPagoListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the row's child views once per inflated row so each bind reuses them.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {

        public TextView textTotal;
        public TextView textLibre;
        public ImageView processedIcon;
        public CircleImageView productImage;
        public ImageButton cancelButton;

        public DataObjectHolder(View row) {
            super(row);

            textTotal = (TextView) row.findViewById(R.id.vistaticket_item_texttotal);
            textLibre= (TextView) row.findViewById(R.id.vistaticket_item_textlibre);
            processedIcon = (ImageView) row.findViewById(R.id.vistaticket_item_processed);
            productImage = (CircleImageView) row.findViewById(R.id.vistaticket_item_imagenproducto);
            cancelButton = (ImageButton) row.findViewById(R.id.vistaticket_item_button_cancel);

        }
    }

    /**
     * apartePago must not be null, since its header is read first. The record listener registered
     * here is removed only by Destroy.
     */
    public cDailyCashPaymentLinesAdapter(Context acontext, sdDailyCash apartePago, Boolean areadonly) {
        this.context = acontext;
        this.cashRegister = apartePago.GetCabecera().getCaja();
        this.numParte = apartePago.GetCabecera().getNumParte();
        this.ReadOnly = areadonly;

        dailyCash = apartePago;
        dailyCash.addOnParteListener(parteListener);
        DataCompleted();
    }

    /**
     * onLineaPagoRemove receives the payment object from getItem, or null when no record is
     * attached.
     */
    public interface OnLineaPagoListener {
        void onTicketChanged(sdDailyCash ticket);
        void onTicketReaded(sdDailyCash ticket);
        void onLineaPagoRemove(Object ticket);
    }

}
