/*
 * Renders one document line as a ticket row. It listens for changes on the line and, when asked to
 * rebuild, does several things: it hides rows whose line is deleted, picks a selected or plain
 * themed background, and writes quantity × price, name and total into the custom text view. It
 * also shows the product image and adds a discount badge. Before ConstructView is called, the
 * owner must set Adapter to a cDocumentoAdapterV2, and must set the line and simple, because a
 * rebuild reads the adapter's selected element and the image state held in simple. Child views are
 * found once and cached in a ViewHolder stored as the view tag. Missing images are requested on
 * the image view's next pre-draw pass.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.sdDocumentLine;
import com.selvorix.pos.themes.api.cInterface;

public class cDocumentoAdapterItemV2 extends LinearLayout {
    protected sdDocumentLine documentoLinea;
    public cDocumentoAdapterItemSimpleV2 simple;
    public boolean isConstructed = false;
    /**
     * Article code of the line whose image was last requested for this row.
     */
    public String LastArtic = "";
    public BaseAdapter Adapter = null;
    /**
     * Cleared once the row's text has been rewritten.
     */
    public boolean pendingRefresh = false;
    /**
     * Set by lineListener when the line reports a change, and cleared when a rebuild actually
     * runs.
     */
    public boolean needsUpdate = false;
    /**
     * Selection state at the last rebuild. ConstructViewInternal compares it with the adapter's
     * current selection to detect that the row must be redrawn.
     */
    public boolean isSelected = false;

    public sdDocumentLine.OnDocumentoLineaListener lineListener = new sdDocumentLine.OnDocumentoLineaListener()
    {
        @Override
        public void onDocumentoLineaChanged(sdDocumentLine d)
        {
            if (psCommon.INSTANCE.isExtendedLog())
            {
            }

            // This only flags the row. The redraw itself happens when ConstructView is called and
            // sees the line modified or the selection changed.
            needsUpdate = true;
        }
    };

    public sdDocumentLine getDocumentoLinea() { return documentoLinea; }

    public void setDocumentoLinea(sdDocumentLine value)
    {
        documentoLinea = value;

        // Removing before adding keeps exactly one registration when the same line is set again.
        documentoLinea.removeOnDocumentoLineaListener(lineListener);
        documentoLinea.addOnDocumentoLineaListener(lineListener);
    }

    /**
     * These flags remember view changes already applied, so hiding or restoring is done once per
     * state change rather than on every rebuild.
     */
    protected Boolean state_deleted = false;
    protected Boolean state_istextolibre = false;
    protected Boolean state_ispack = false;
    protected Boolean state_textococina = false;
    protected Boolean state_imageremoved = false;

    protected boolean isEdicion = false;
    protected Context mContext = null;
    public cDocumentoAdapterItemV2 self = this;

    public boolean getIsEdicion() { return isEdicion;}

    public void setIsEdicion(boolean Value)
    {
        isEdicion = Value;
    }

    /**
     * References to the row's child views, filled by GetHolder.
     */
    public static class ViewHolder
    {
        public TextView nameText;
        public TextView priceText;
        public ImageView image;
        public ImageView stateIcon;
        public LinearLayout discountContainer;
        public View textsView;
    }

    public cDocumentoAdapterItemV2(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
    }

    /**
     * A null line is ignored.
     */
    public void RemoveTicketListener()
    {
        if (documentoLinea != null)
            documentoLinea.removeOnDocumentoLineaListener(lineListener);
    }

    public void ConstructView(boolean forceRedraw)
    {
        ConstructViewInternal(forceRedraw);
    }

    /**
     * The rebuild runs only when forced, when the line has IsModified set, or when the selection
     * moved onto or off this row. For example, an unmodified row with isSelected false still
     * rebuilds once its line becomes the adapter's selected element.
     */
    public void ConstructViewInternal(boolean forceRedraw)
    {
        if (getDocumentoLinea() == null) return;

        Boolean isCurrentLine = false;

        // Adapter must be a cDocumentoAdapterV2, or this cast throws.
        if (((cDocumentoAdapterV2)Adapter).getSelectedElement() == getDocumentoLinea()) isCurrentLine = true;

        Boolean hasChanged = forceRedraw || getDocumentoLinea().IsModified || (isSelected != isCurrentLine);

        if (!hasChanged) return;

        needsUpdate = false;
        isConstructed = true;

        // Every return after this point is preceded by UnFreezeNoMessage, so Freeze and unfreeze
        // stay paired.
        getDocumentoLinea().Freeze();

        AbsListView.LayoutParams params = null;
        ViewHolder holder = null;
        String showTicketImages;

        showTicketImages = fpConfigData.getConfig("CAJA", "SHOWTICKETIMAGES");

        // On the listed device identifiers, images are hidden whatever the configuration says.
        switch (pCompliant.getDeviceIdentifier())
        {
            case Calsato_Dynamic_A9_10inch:
            case Calsato_Dynamic_A9_15inch:
            case Calsato_EcoPlus:
            case Calsato_EcoPlus_A9:
            case CalsaTo_EcoPlus_8Core:
                showTicketImages = "N";
                break;
        }

        // Images are hidden only when the setting equals "N".
        Boolean hideImage = pBasics.isEquals(showTicketImages, "N");
        Boolean showImage = !hideImage;

        // A line in state "D" is collapsed to height 1 and hidden, rather than being removed from
        // the list.
        if (getDocumentoLinea().getEstado().equals("D"))
        {
            // Collapsing happens once; later rebuilds of a deleted line only clear the modified
            // flag and unfreeze.
            if (!state_deleted) {
                this.setVisibility(GONE);

                Boolean lineaModificada = false;
                getDocumentoLinea().IsModified = lineaModificada;

                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) this.getLayoutParams();
                layoutParams.height = 1;
                this.setLayoutParams(layoutParams);

                getDocumentoLinea().IsModified = lineaModificada;

                getDocumentoLinea().UnFreezeNoMessage();
                state_deleted = true;
            } else {
                getDocumentoLinea().IsModified = false;
                getDocumentoLinea().UnFreezeNoMessage();
            }
            return;
        }

        // A row that was collapsed but whose line is no longer "D" gets its visibility and
        // wrap-content height back.
        if (state_deleted)
        {
            this.setVisibility(VISIBLE);

            params = (AbsListView.LayoutParams) this.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.setLayoutParams(params);

            state_deleted = false;
        }

        // The image view is hidden once, and state_imageremoved stops this from repeating.
        if (hideImage && (!state_imageremoved)) {
            holder = this.GetHolder();
            holder.image.setVisibility(View.GONE);
            state_imageremoved = true;
        }



        if (((cDocumentoAdapterV2)Adapter).getSelectedElement() == getDocumentoLinea())
            isSelected = true;
        else
            isSelected = false;

        // The selected row gets the popup border drawable from the current theme kind; other rows
        // get the plain border.
        if (((cDocumentoAdapterV2)Adapter).getSelectedElement() == getDocumentoLinea())
            setBackgroundDrawable(cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"my_closedborderlineaticket_v2_popup", "")));
        else
        {
            setBackgroundDrawable(cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"my_closedborderlineaticket_v2", "")));
            if (state_ispack)
            {
                this.setBackgroundResource(R.drawable.button_lineaticket_drawable);
                state_ispack = false;
            }

        }

        // With formatters that print plain numbers, 2 units at 3.5 read "2 Ud. x 3.5". The large
        // figure is getImporteTotal, so it is not recomputed from units and price.
        String quantityPrice = cMainObject.INSTANCE.getUFormat().format(getDocumentoLinea().getUnidades().doubleValue()) + " Ud. x " + cMain.getNFormat().format(getDocumentoLinea().getImporteArticulo().doubleValue());
        ((cDocumentoAdapterItemV2View)GetHolder().textsView).setLine(quantityPrice, getDocumentoLinea().getNombreArticulo(), cMain.getNFormat().format(getDocumentoLinea().getImporteTotal().doubleValue()), false);

        pendingRefresh = false;

        if (showImage)
        {
            holder = GetHolder();

            // The bitmap is missing but not known to be absent. The stale image is cleared, a
            // listener is attached so the loaded bitmap lands in this row's image view, and a load
            // is queued. When imageIsNull is set, the else branch simply shows no bitmap.
            if ((simple.getBITMAP() == null) && (!simple.imageIsNull))
            {
                holder.image.setImageBitmap(null);
                simple.setOnBitmapChangedListener(new cDocumentoAdapterItemSimpleV2.OnBitmapChangedListener() {
                    @Override
                    public void onBitmapChanged(cDocumentoAdapterItemSimpleV2 simple) {
                        // The holder is looked up when the callback fires, so the bitmap goes to
                        // the image view this row has at that moment.
                        cDocumentoAdapterItemV2.this.GetHolder().image.setImageBitmap(simple.getBITMAP());
                    }
                });
                LastArtic = getDocumentoLinea().getCodigoArticulo();

                cDocumentoAdapterItemSimpleV2.ItemImageTaskInfo itiInfo = new cDocumentoAdapterItemSimpleV2.ItemImageTaskInfo();
                itiInfo.simple = simple;
                itiInfo.codigo = simple.getDocumentoLinea().getCodigoArticulo();
                itiInfo.image = holder.image;
                ItemImageTask(itiInfo);
            } else {
                holder.image.setImageBitmap(simple.getBITMAP());
            }
            }

        // The discount container is emptied and rebuilt on every rebuild, so badges never pile up.
        holder = this.GetHolder();
        LinearLayout discountContainer = holder.discountContainer;
        discountContainer.removeAllViews();
        LinearLayout discountLayout;

        discountLayout = createDiscountLayout(getDocumentoLinea());
        if (discountLayout != null)
        {
            discountContainer.addView(discountLayout);
        }

        // Clearing IsModified means the next unforced ConstructView skips unless the selection
        // changes.
        getDocumentoLinea().IsModified = false;
        getDocumentoLinea().UnFreezeNoMessage();
    }

    /**
     * Returns a right-aligned vertical layout holding one white badge, or null when the discount
     * is zero. For example, a discount of 10 gives the getIFormat text of 10, then "% ", then the
     * localized discount label.
     */
    public final LinearLayout createDiscountLayout(sdDocumentLine becl) {

        if (becl.getPorcentajeDescuento().doubleValue() != 0) {
            LinearLayout indiscountLayout = new LinearLayout(mContext);
            indiscountLayout.setOrientation(LinearLayout.VERTICAL);
            indiscountLayout.setPadding(0, 3, 0, 3);
            indiscountLayout.setGravity(Gravity.RIGHT);

            {
                TextView textView = new TextView(mContext);
                textView.setText(cMainObject.INSTANCE.getIFormat().format(becl.getPorcentajeDescuento()) + "% " + cCommon.getLanguageString(R.string.Descuento));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                textView.setLayoutParams(params);
                textView.setBackgroundResource(R.drawable.my_closedborderlineaticketdiscount);
                textView.setPadding(6, 3, 6, 3);
                // Larger text is used on full-size screens.
                if (pBasics.IsFullSize())
                    textView.setTextSize(13);
                else
                    textView.setTextSize(11);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                textView.setTextColor(Color.WHITE);

                indiscountLayout.addView(textView);
            }
            return indiscountLayout;
        }
        return null;
    }

    /**
     * On the first call, the child views are found and the holder is stored as the tag; later
     * calls return the tag. The tag must be null or a ViewHolder, otherwise the cast throws.
     */
    public ViewHolder GetHolder() {
        ViewHolder holder = (ViewHolder) getTag();
        if (holder != null) return holder;
        holder = new ViewHolder();
        holder.image = (ImageView) this.findViewById(R.id.vistaticket_item_imagenproducto);
        holder.discountContainer = (LinearLayout) this.findViewById(R.id.vistaticket_layout_variableticket);
        holder.textsView = this.findViewById(R.id.vistaticket_item_textos);
        holder.stateIcon = (ImageView) this.findViewById(R.id.vistaticket_item_estado);
        this.setTag(holder);
        return holder;
    }

    public void ClearImage()
    {
        ((ImageView) this.findViewById(R.id.vistaticket_item_imagenproducto)).setImageBitmap(null);
    }

    public void ClearSelfRef() { self = null; }

    /**
     * The work is deferred to the image view's next pre-draw, when its width and height are known
     * and can size the load. A null taskInfo does nothing.
     */
    public void ItemImageTask(cDocumentoAdapterItemSimpleV2.ItemImageTaskInfo taskInfo) {
        if (taskInfo == null) return;
        final ViewTreeObserver observer = taskInfo.image.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // If the observer captured earlier is no longer alive, the listener is removed
                // from the view's current observer instead, so it runs only once.
                if (observer.isAlive()) observer.removeOnPreDrawListener(this);
                else if (taskInfo.image != null) taskInfo.image.getViewTreeObserver().removeOnPreDrawListener(this);

                if (taskInfo.simple.getBITMAP() == null) {
                    cMainObject currentMainObject = cMainObject.INSTANCE;

                    // Thread mode is switched on if it is off, so the queued path below is taken.
                    if (currentMainObject.getUseThreadsForImages() == false) {
                        currentMainObject.setUseThreadsForImages(true);
                    }

                    if (currentMainObject.getUseThreadsForImages()) {
                        // The isChargingImage guard keeps a single queued load per simple, even
                        // when several pre-draws ask for one.
                        if (!taskInfo.simple.isChargingImage()) {
                            taskInfo.simple.setChargingImage(true);
                            // Records the measured size the loader uses to build the bitmap.
                            taskInfo.width = taskInfo.image.getWidth();
                            taskInfo.height = taskInfo.image.getHeight();
                            taskInfo.image = taskInfo.image;
                            taskInfo._bitmap = null;
                            if (psCommon.INSTANCE.isExtendedLog())
                            {
                            }
                            cDocumentoAdapterItemSimpleV2.AddItemImageTaskInfoNEW(taskInfo);
                        }
                    } else {
                        if (!cDocumentoAdapterItemV2.this.simple.imageIsNull)
                            taskInfo.simple.GenerateImageFromScratch(taskInfo.image.getWidth(), taskInfo.image.getHeight());
                    }
                    if (observer.isAlive()) observer.removeOnPreDrawListener(this);
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }
}
