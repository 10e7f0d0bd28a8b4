/*
 * Renders one ticket line as a RelativeLayout row in a sales list. It draws the background, avatar
 * image, kitchen-order badge, delete button, modifiers, supplements, kitchen text and invitation
 * or discount badge into the views of a cTicketViewAdapterV3.DataObjectHolder. Callers assign
 * holder, Adapter and simple, set the line through setTicketLinea, then call ConstructView.
 * ConstructViewInternal freezes the line, binds it as a component or regular line by its tipo,
 * rebuilds holder.variableLayout from the create* helpers and unfreezes it. Kitchen changes on the
 * line rebind the order badge and texts on the main thread, and taps are forwarded to the two
 * listener interfaces.
 */
package com.selvorix.pos.components.sales;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import coil.target.Target;
import coil.transform.CircleCropTransformation;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pColors;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pUnits;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistOrder;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketLineModifier;
import com.selvorix.pos.themes.api.cInterface;

/**
 * holder and Adapter must be assigned before ConstructView, because the rebuild dereferences both
 * without checks. simple is read whenever ticket images or the kiosk delete button are bound.
 */
public class cTicketViewAdapterItemV3 extends RelativeLayout{
    /**
     * The line shown by this row. Replace it only through setTicketLinea so that the change
     * listeners are registered on the new line.
     */
    protected sdTicketLine ticketLinea;
    public cTicketViewAdapterV3.DataObjectHolder holder;
    /**
     * Set to true once ConstructViewInternal has actually rebuilt the row. Nothing in this class
     * resets it.
     */
    public boolean isConstructed = false;
    /**
     * Article code recorded when an image generation is queued for this row through ItemImageTask.
     */
    public String LastArtic = "";
    public cTicketViewAdapterItemSimpleV3 simple;
    public cTicketViewAdapterV3 Adapter = null;
    /**
     * Selection state from the last rebuild. ConstructViewInternal compares it with the adapter's
     * current selection, so a change of selection alone is enough to trigger a rebuild.
     */
    public boolean isSelected = false;
    /**
     * Kiosk mode hides the kitchen-order badge, applies the kiosk delete-button rules and raises
     * modifier and supplement text to 16 or 22 sp.
     */
    public boolean IsKiosk = false;
    /**
     * Together with IsKiosk, stacks modifiers and supplements vertically at full width instead of
     * side by side. It also reverses which line types get a delete button on a kiosk.
     */
    public boolean IsPackEdit = false;
    /**
     * Only read and written through getTIPO and setTIPO. The layout decisions use the line's own
     * getTipo() instead.
     */
    public String tipo = "";

    /**
     * May be null: every use checks it before calling.
     */
    public KitchenOrderListener kitchenOrderListener;
    /**
     * May be null: both delete click handlers check it before calling.
     */
    public DeleteLineaListener deleteLineaListener;

    /**
     * Receives taps on holder.orderLayout. A long press is consumed after notifying, so it never
     * also produces a short tap.
     */
    public interface KitchenOrderListener {
        void onKitchenOrderClick(cTicketViewAdapterItemV3 item);
        void onKitchenOrderLongClick(cTicketViewAdapterItemV3 item);
    }


    public void setOnChangeKitchenOrder(KitchenOrderListener listener) {
        this.kitchenOrderListener = listener;
    }

    /**
     * Notified when holder.deleteButton is tapped on a kiosk row. This class does not remove the
     * line itself.
     */
    public interface DeleteLineaListener {
        void onLineaDelete(cTicketViewAdapterItemV3 item);
    }

    public void setOnDeleteLinea(DeleteLineaListener listener) {
        this.deleteLineaListener = listener;
    }

    /**
     * setTicketLinea registers this listener on the line and RemoveTicketListener detaches it. Its
     * callback has no body, so general line changes do not redraw the row.
     */
    public sdTicketLine.OnTicketLineaListener ticketLineaListener = new sdTicketLine.OnTicketLineaListener() {
        @Override
        public void onTicketLineaChanged(sdTicketLine ticketLinea) {
        }
    };

    /**
     * Set on the line as its kitchen listener. It refreshes the order badge and the quantity texts
     * when the line's kitchen state changes.
     */
    public sdTicketLine.OnTicketLineaKitchenListener kitchenLineaListener = new sdTicketLine.OnTicketLineaKitchenListener() {
        @Override
        public void onTicketLineaChanged(sdTicketLine ticketLinea) {

            // Runs only when production orders are enabled (CLNT/ORDENESPRODUCCIONSINO equals "S")
            // and the row is not a kiosk row. These are the same conditions under which
            // ConstructViewInternal shows the badge, so a hidden badge is never refreshed.
            if (pBasics.isEquals("S",fpConfigData.getConfig("CLNT","ORDENESPRODUCCIONSINO"))) {
                if (!IsKiosk) {
                    // Posting to the main looper keeps the view updates on the UI thread whatever
                    // thread fires the callback. It also defers them until after the callback
                    // returns.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The holder field is read when the runnable runs, not when it is
                            // posted, so a row that was rebound in the meantime updates its
                            // current holder.
                            bindKitchenOrder(holder);
                            bindLineDetails(holder);
                        }
                    });
                }
            }



        }
    };

    /**
     * Only stores the context. No views are built until ConstructView is called.
     */
    public cTicketViewAdapterItemV3(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Context used for every view this class creates and for the Coil image requests.
     */
    protected Context mContext;
    /**
     * Only read and written through getIsEdicion and setIsEdicion. No rendering decision in this
     * class depends on it.
     */
    protected boolean isEdicion = false;

    /**
     * Detaches only the general listener. The kitchen listener set by setTicketLinea stays on the
     * line.
     */
    public void RemoveTicketListener() {
        if (ticketLinea!=null) {
            ticketLinea.removeOnTicketLineaListener(ticketLineaListener);
        }
    }

    public void ClearSelfRef() {
        selfRef = null;
    }

    public cTicketViewAdapterItemV3 selfRef = this;

    /**
     * Forwards true whatever isListener holds, so ConstructViewInternal rebuilds whenever a line
     * is present, even if nothing changed.
     */
    public void ConstructView(boolean isListener) {
        ConstructViewInternal(true);
    }

    /**
     * Does nothing without a line. Otherwise it rebuilds when isListener is true, when the line is
     * flagged IsModified, or when the selection differs from the last rebuild. For example, with
     * isSelected false and the adapter now selecting this line, curSelected is true, the states
     * differ and the row is rebuilt.
     */
    public void ConstructViewInternal(boolean isListener){
        if (getTicketLinea()!=null) {
            boolean curSelected = false;
            // Selection is compared by reference identity with the adapter's selected element, not
            // by equals.
            if (Adapter.getSelectedElement() == getTicketLinea()) curSelected = true;

            if (isListener || getTicketLinea().IsModified || (isSelected!=curSelected)) {
                isConstructed = true;

                // Freeze is undone on every exit below by resetting IsModified and calling
                // UnFreezeNoMessage, including both early returns. A new return path must do the
                // same, or the line stays frozen and flagged.
                getTicketLinea().Freeze();

                String showTicketImage = fpConfigData.getConfig("CAJA", "SHOWTICKETIMAGES");

                // These device identifiers force ticket images off, whatever the
                // CAJA/SHOWTICKETIMAGES setting holds.
                switch (pCompliant.getDeviceIdentifier()) {
                    case Calsato_Dynamic_A9_10inch:
                    case Calsato_Dynamic_A9_15inch:
                    case Calsato_EcoPlus:
                    case Calsato_EcoPlus_A9:
                    case CalsaTo_EcoPlus_8Core:
                        showTicketImage = "N";
                        break;
                }

                // With images off the avatar is hidden, except on type "3" lines, which always
                // show the triangle marker set below.
                if (!pBasics.isEquals(showTicketImage,"S")) {
                    if ((!getTicketLinea().getTipo().equals("3")) && (holder.avatarImage!=null)) holder.avatarImage.setVisibility(View.GONE);
                }

                // Updated only after the rebuild test above has used the old value, so the next
                // call compares against this rebuild.
                if (Adapter.getSelectedElement() == getTicketLinea()) {
                    isSelected = true;
                } else {
                    isSelected = false;
                }

                //region IMAGEN

                if (getTicketLinea().getTipo().equals("3")) {
                    if (Adapter.getSelectedElement() == getTicketLinea()) {
                        setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "my_closedborderlineaticket_v2_componente_popup", ""));
                    } else {
                        setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "my_closedborderlineaticket_v2_componente", ""));
                    }

                    // 3dp padding with the circular transformation disabled keeps the triangle
                    // marker square. Regular lines undo this further down.
                    int padding = pBasics.DPtoPixels(3);
                    if (holder.avatarImage!=null) {
                        holder.avatarImage.setVisibility(View.VISIBLE);
                        holder.avatarImage.setDisableCircularTransformation(true);
                        holder.avatarImage.setPadding(padding, padding, padding, padding);
                        holder.avatarImage.setImageResource(R.drawable.triangle_new);
                    }

                    // bindComponentLine reads the ticket header through TicketRef. A line without
                    // one therefore stops after its background and marker are set, still clearing
                    // IsModified and unfreezing.
                    if (getTicketLinea().TicketRef==null) {
                        getTicketLinea().IsModified = false;
                        getTicketLinea().UnFreezeNoMessage();
                        return;
                    }

                    bindComponentLine();
                } else {

                    if (Adapter.getSelectedElement() == getTicketLinea()) {
                        setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "my_closedborderlineaticket_v2_popup", ""));
                    } else {
                        setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "my_closedborderlineaticket_v2", ""));
                        // Unselected type "2" lines whose estado is not "D" replace the plain
                        // background just set with one chosen by getIsPackComplete. The selected
                        // background is never replaced.
                        if ((getTicketLinea().getTipo().equals("2")) && (!getTicketLinea().getEstado().equals("D")) ) {
                            if (getTicketLinea().getIsPackComplete()) {
                                setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "my_closedborderlineaticket_v2_packcompleto", ""));
                            } else {
                                setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "my_closedborderlineaticket_v2_packincompleto", ""));
                            }

                        }
                    }

                    // Same guard as for component lines. Without TicketRef the texts, image,
                    // badges, delete button and variable layout are all left untouched.
                    if (getTicketLinea().TicketRef==null) {
                        getTicketLinea().IsModified = false;
                        getTicketLinea().UnFreezeNoMessage();
                        return;
                    }

                    // Fills the quantity, price, description and total texts before the image and
                    // the variable layout are handled.
                    bindRegularLine();

                    // Restores the circular crop and 2dp padding, because a recycled holder may
                    // still carry a component line's square, 3dp-padded marker.
                    if (holder.avatarImage!=null) {
                        holder.avatarImage.setDisableCircularTransformation(false);
                        int padding = pBasics.DPtoPixels(2);
                        holder.avatarImage.setPadding(padding, padding, padding, padding);
                    }


                    // Uses the device-adjusted showTicketImage value. The padding block further
                    // down re-reads the raw configuration instead.
                    if (pBasics.isEquals(showTicketImage,"S")) {
                        // When the simple item has a URL, Coil loads it with a circle crop
                        // straight into holder.avatarImage. onStart clears any previous image so a recycled
                        // row does not briefly show another article's picture.
                        if (pBasics.isNotNullAndEmpty(simple.getUrl())) {
                            ImageLoader imageLoader = Coil.imageLoader(mContext);
                            ImageRequest request = new ImageRequest.Builder(mContext)
                                    .data(simple.getUrl())
                                    .crossfade(false)
                                    .transformations(new CircleCropTransformation())
                                    .target(new Target() {
                                        @Override
                                        public void onStart(@Nullable Drawable placeholder) {
                                            holder.avatarImage.setImageBitmap(null);
                                        }

                                        @Override
                                        public void onSuccess(@NonNull Drawable result) {
                                            holder.avatarImage.setImageDrawable(result);
                                        }

                                        @Override
                                        public void onError(@Nullable Drawable error) {
                                        }
                                    })
                                    .build();

                            imageLoader.enqueue(request);
                        } else if ((simple.getBITMAP() == null) && (!simple.imageIsNull)) {
                            // No URL and no bitmap, but the item expects an image: clear the
                            // recycled picture, subscribe to bitmap changes, then queue generation
                            // once the view is measured.
                            holder.avatarImage.setImageBitmap(null);
                            // When the callback fires, a URL present by then is loaded through
                            // Coil with the same circle crop. Otherwise the item's bitmap is shown
                            // directly.
                            simple.setOnBitmapChangedListener(new cTicketViewAdapterItemSimpleV3.OnBitmapChangedListener() {
                                @Override
                                public void onBitmapChanged(cTicketViewAdapterItemSimpleV3 item) {
                                    if (pBasics.isNotNullAndEmpty(item.getUrl())) {
                                        ImageLoader imageLoader = Coil.imageLoader(mContext);
                                        ImageRequest request = new ImageRequest.Builder(mContext)
                                                .data(simple.getUrl())
                                                .crossfade(false)
                                                .transformations(new CircleCropTransformation())
                                                .target(new Target() {
                                                    @Override
                                                    public void onStart(@Nullable Drawable placeholder) {
                                                        holder.avatarImage.setImageBitmap(null);
                                                    }

                                                    @Override
                                                    public void onSuccess(@NonNull Drawable result) {
                                                        holder.avatarImage.setImageDrawable(result);
                                                    }

                                                    @Override
                                                    public void onError(@Nullable Drawable error) {
                                                    }
                                                })
                                                .build();

                                        imageLoader.enqueue(request);
                                    } else {
                                        // Reached when the item has no URL, so the bitmap carried
                                        // by the item is shown as it is.
                                        holder.avatarImage.setImageBitmap(item.getBITMAP());
                                    }
                                }
                            });


                            LastArtic = getTicketLinea().getCodigoArticulo();

                            // Bundles the simple item, its article code and the target view.
                            // ItemImageTask fills in the width, height and bitmap at pre-draw.
                            cTicketViewAdapterItemSimpleV3.ItemImageTaskInfo tmpInfo = new cTicketViewAdapterItemSimpleV3.ItemImageTaskInfo();
                            tmpInfo.simple = simple;
                            tmpInfo.codigo = tmpInfo.simple.getTicketLinea().getCodigoArticulo();
                            tmpInfo.image = holder.avatarImage;

                            // Generation waits for the view's pre-draw, so the size it reads is
                            // the laid-out size of the avatar.
                            ItemImageTask(tmpInfo);
                        } else {

                            // Reached when a bitmap already exists or imageIsNull is set. The
                            // bitmap is shown directly with no new load, and a null bitmap clears
                            // the view.
                            holder.avatarImage.setImageBitmap(simple.getBITMAP());
                        }

                    }
                }
                //endregion

                if (pBasics.isNotNullAndEmpty(getTicketLinea().getTextoCocina())) {
                    // The state icon appears only when the line has kitchen text and is cleared
                    // otherwise, so a recycled row never keeps an old icon.
                    holder.estadoImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ticketestado_cocina));
                } else {
                    holder.estadoImage.setImageDrawable(null);
                }

                //region ORDEN PRODUCCION

                if (pBasics.isEquals("S",fpConfigData.getConfig("CLNT","ORDENESPRODUCCIONSINO"))) {
                    // Kiosk rows hide the order badge even when production orders are enabled.
                    // Only non-kiosk rows get the click wiring and the badge binding.
                    if (!IsKiosk) {
                        holder.orderLayout.setVisibility(VISIBLE);
                        // Short taps go through DebounceClickListener to onKitchenOrderClick,
                        // which notifies kitchenOrderListener only if one is set.
                        holder.orderLayout.setOnClickListener(new DebounceClickListener(this::onKitchenOrderClick));
                        holder.orderLayout.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (kitchenOrderListener != null) {
                                    kitchenOrderListener.onKitchenOrderLongClick(cTicketViewAdapterItemV3.this);
                                }
                                // Returns true even with no listener, which consumes the long
                                // press so that no short tap follows it.
                                return true;
                            }
                        });
                        // Binds the badge now; later kitchen changes rebind it through
                        // kitchenLineaListener.
                        bindKitchenOrder(holder);
                    } else {
                        holder.orderLayout.setVisibility(View.GONE);
                    }

                } else {
                    holder.orderLayout.setVisibility(View.GONE);
                }
                //endregion

                //region cRUEZ DE BORRADO

                if (IsPackEdit) {
                    // In kiosk pack edit only type "3" lines get a delete button, and other lines
                    // hide it with GONE. Outside kiosk mode the delete button is never touched
                    // here.
                    if (IsKiosk) {
                        if (getTicketLinea().getTipo().equals("3")) {
                            if (holder.deleteButton!=null) {
                                // INVISIBLE keeps the button's space in the layout. The button is
                                // hidden once every unit has reached the kitchen: 2 units with 2
                                // kitchen units hides it, 2 with 1 shows it.
                                if (simple.ticketLinea.getUnidadesCocina().doubleValue() == simple.ticketLinea.getUnidades().doubleValue()) {
                                    holder.deleteButton.setVisibility(INVISIBLE);
                                } else {
                                    holder.deleteButton.setVisibility(VISIBLE);
                                }


                                // The listener is set again on each rebuild, replacing the one
                                // from the holder's previous line.
                                holder.deleteButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (deleteLineaListener != null) {
                                            deleteLineaListener.onLineaDelete(cTicketViewAdapterItemV3.this);
                                        }
                                    }
                                });
                            }
                        } else {
                            if (holder.deleteButton != null) holder.deleteButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Outside pack edit the kiosk rule is reversed: type "3" lines lose the button
                    // and all other lines get it under the same kitchen-units test.
                    if (IsKiosk) {
                        if (getTicketLinea().getTipo().equals("3")) {
                            if (holder.deleteButton!=null) holder.deleteButton.setVisibility(View.GONE);
                        } else {
                            if (holder.deleteButton!=null) {
                                // Compares the units as doubles. For example, 1.5 units with 1.5
                                // in the kitchen hides the button, while 1.5 with 0 shows it.
                                if (simple.ticketLinea.getUnidadesCocina().doubleValue() == simple.ticketLinea.getUnidades().doubleValue()) {
                                    holder.deleteButton.setVisibility(INVISIBLE);
                                } else {
                                    holder.deleteButton.setVisibility(VISIBLE);
                                }

                                // Re-registered on each rebuild, so the callback always receives
                                // this item, whichever line it holds now.
                                holder.deleteButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (deleteLineaListener != null) {
                                            deleteLineaListener.onLineaDelete(cTicketViewAdapterItemV3.this);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                //endregion

                LinearLayout line_content = holder.variableLayout;
                // holder.variableLayout is cleared and fully rebuilt on every construction, so views added here
                // never pile up across rebuilds.
                line_content.removeAllViews();

                // Type "3" rows indent 32dp and all other rows 52dp. Both branches of the image
                // setting apply the same values.
                if (pBasics.isEquals("S",fpConfigData.getConfig("CAJA","SHOWTICKETIMAGES"))) {
                    if (getTicketLinea().getTipo().equals("3")) {
                        line_content.setPadding(pBasics.DPtoPixels(32),0,0,0);
                    } else {
                        line_content.setPadding(pBasics.DPtoPixels(52),0,0,0);
                    }
                } else {
                    if (getTicketLinea().getTipo().equals("3")) {
                        line_content.setPadding(pBasics.DPtoPixels(32),0,0,0);
                    } else {
                        line_content.setPadding(pBasics.DPtoPixels(52),0,0,0);
                    }
                }

                // In normal mode the column is horizontal with weightSum 5, so modifiers (weight
                // 2) take 2/5 of its width and supplements (weight 3) take 3/5. In kiosk pack edit
                // it is vertical and both children span the full width, one above the other.
                LinearLayout alturaCombinada = createDetailsColumn();

                // Added even when the line has no modifiers, so the empty container still occupies
                // its 2/5 share in horizontal mode.
                LinearLayout modifiersLayout = createModifiersLayout(getTicketLinea());
                alturaCombinada.addView(modifiersLayout);

                // Also added when empty; it keeps the 3/5 share, so supplement prices stay in the
                // same column on every row.
                LinearLayout supplementsLayout = createSupplementsLayout(getTicketLinea());
                alturaCombinada.addView(supplementsLayout);

                line_content.addView(alturaCombinada);

                // A RelativeLayout lets the kitchen text pin to the start and the invitation or
                // discount badge pin to the end of the same strip.
                RelativeLayout wrapperLayout = createWrapperLayout();
                line_content.addView(wrapperLayout);

                // Null when the line has no kitchen text, hence the check before adding.
                LinearLayout kitchenTextLayout = createKitchenTextLayout(getTicketLinea());
                if (kitchenTextLayout != null) {
                    wrapperLayout.addView(kitchenTextLayout);
                }

                // Null when the line is neither invited nor discounted.
                LinearLayout invitationLayout = createInvitationLayout(getTicketLinea());
                if (invitationLayout != null) {
                    wrapperLayout.addView(invitationLayout);
                }

                // Clearing IsModified here means a later ConstructViewInternal(false) rebuilds
                // only after a new modification or a change of selection.
                getTicketLinea().IsModified = false;
                getTicketLinea().UnFreezeNoMessage();
            }
        }
    }

    /**
     * Builds one row per supplement, each with weightSum 6: the name takes weight 4 and the price
     * weight 2. For a 300px row the name gets 200px and the price 100px. The tax mode is read from
     * the current line's TicketRef header rather than from ticketLine, so TicketRef must be
     * non-null. ConstructViewInternal only reaches this call after checking it.
     */
    public final LinearLayout createSupplementsLayout(sdTicketLine ticketLine) {
        LinearLayout supplementsLayout = new LinearLayout(mContext);
        supplementsLayout.setOrientation(LinearLayout.VERTICAL);
        if ((IsKiosk) && (IsPackEdit)) {
            supplementsLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            );
        } else {
            supplementsLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 3)
            );
        }

        // The top and bottom padding of 3 is in raw pixels, not dp. Kiosk pack edit adds a 6dp
        // start indent, because in that mode the list is stacked below the modifiers.
        if (ticketLine.getSuplementos().size() > 0) {
            if ((IsKiosk) && (IsPackEdit)) {
                supplementsLayout.setPaddingRelative(pBasics.DPtoPixels(6), 3, 0, 3);
            } else {
                supplementsLayout.setPaddingRelative(0, 3, 0, 3);
            }

            for (sdTicketLine t : ticketLine.getSuplementos()) {
                LinearLayout line = new LinearLayout(mContext);
                line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                line.setWeightSum(6);
                line.setPaddingRelative(0, 0, 0, 0);

                TextView lblDescripcion = new TextView(mContext);
                lblDescripcion.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 4));
                // Supplements and modifiers use different prefix characters, so the two lists can
                // be told apart in the row.
                lblDescripcion.setText("\u25CF " + t.getNombreArticulo());
                lblDescripcion.setGravity(Gravity.LEFT);
                lblDescripcion.setPaddingRelative(0, 0, 5, 0);
                // Kiosk text is 22 sp on a forced-portrait isPlusMiniKiosk device and 16 sp
                // otherwise; both IsPackEdit branches apply the same sizes. Non-kiosk text is 12
                // or 11 sp, depending on IsFullSize.
                if (IsKiosk) {
                    if (IsPackEdit) {
                        if ((pBasics.isForcedPortrait()) && (pBasics.isPlusMiniKiosk())) {
                            lblDescripcion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        } else {
                            lblDescripcion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        }
                    } else {
                        if ((pBasics.isForcedPortrait()) && (pBasics.isPlusMiniKiosk())) {
                            lblDescripcion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        } else {
                            lblDescripcion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        }
                    }
                } else {
                    if (pBasics.IsFullSize()) {
                        lblDescripcion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    } else {
                        lblDescripcion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    }
                }
                lblDescripcion.setTypeface(psCommon.INSTANCE.getTf_Normal());
                lblDescripcion.setTextColor(0xFF727272);
                lblDescripcion.setSingleLine(true);
                lblDescripcion.setLines(1);
                lblDescripcion.setMaxLines(1);
                lblDescripcion.setEllipsize(TextUtils.TruncateAt.END);
                lblDescripcion.setId(View.generateViewId());

                TextView lblPrice = new TextView(mContext);
                // A header whose getImpuestoIncluido is "S" shows the supplement's tax-inclusive
                // getImporteTotal. Any other value shows ImporteTotalBase.
                if (pBasics.isEquals(getTicketLinea().TicketRef.GetCabecera().getImpuestoIncluido(),"S")) {
                    lblPrice.setText(cMain.getNFormat().format(t.getImporteTotal().doubleValue()));
                } else {
                    lblPrice.setText(cMain.getNFormat().format(t.ImporteTotalBase.doubleValue()));
                }

                lblPrice.setGravity(Gravity.END);
                lblPrice.setPaddingRelative(0, 0, 10, 0);
                if (IsKiosk) {
                    if (IsPackEdit) {
                        if ((pBasics.isForcedPortrait()) && (pBasics.isPlusMiniKiosk())) {
                            lblPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        } else {
                            lblPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        }
                    } else {
                        if ((pBasics.isForcedPortrait()) && (pBasics.isPlusMiniKiosk())) {
                            lblPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        } else {
                            lblPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        }
                    }
                } else {
                    // Non-kiosk prices use 13 sp on full-size screens, one step larger than the 12
                    // sp supplement names.
                    if (pBasics.IsFullSize()) {
                        lblPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    } else {
                        lblPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    }
                }
                lblPrice.setTypeface(psCommon.INSTANCE.getTf_Normal());
                lblPrice.setTextColor(0xFF727272);
                lblPrice.setId(View.generateViewId());

                lblPrice.getPaint().measureText(cMain.getNFormat().format(9999.99));
                // Zero width with weight 2 gives the price exactly one third of the row, whatever
                // the length of the formatted text.
                lblPrice.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, (float) 2));

                // A single line with end ellipsis cuts off long amounts instead of wrapping them
                // and growing the row.
                lblPrice.setSingleLine(true);
                lblPrice.setLines(1);
                lblPrice.setMaxLines(1);
                lblPrice.setEllipsize(TextUtils.TruncateAt.END);

                line.addView(lblDescripcion);
                line.addView(lblPrice);

                supplementsLayout.addView(line);
            }
        }

        return supplementsLayout;
    }

    /**
     * Row container for modifiers and supplements. weightSum 5 matches their weights of 2 and 3 in
     * horizontal mode.
     */
    public final LinearLayout createDetailsColumn() {
        LinearLayout alturaCombinada = new LinearLayout(mContext);
        if ((IsKiosk) && (IsPackEdit)) {
            alturaCombinada.setOrientation(LinearLayout.VERTICAL);
        } else {
            alturaCombinada.setOrientation(LinearLayout.HORIZONTAL);
        }
        alturaCombinada.setPadding(0, 0, 0, 0);
        alturaCombinada.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        alturaCombinada.setWeightSum(5);
        return alturaCombinada;
    }

    /**
     * Full-width, wrap-height container whose RelativeLayout rules place the kitchen text and the
     * badge.
     */
    public final RelativeLayout createWrapperLayout() {
        RelativeLayout wrapperLayout = new RelativeLayout(mContext);
        wrapperLayout.setPadding(0, 0, 0, 0);
        wrapperLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return wrapperLayout;
    }

    /**
     * Target of the debounced short tap on the order badge. It does nothing when no listener is
     * set.
     */
    public final void onKitchenOrderClick(View view) {
        if (kitchenOrderListener != null) {
            kitchenOrderListener.onKitchenOrderClick(this);
        }
    }

    /**
     * Returns null when the line has no kitchen text, so callers must check before adding.
     * Otherwise it returns a tinted print icon followed by the text, pinned to the wrapper's start
     * edge.
     */
    public final LinearLayout createKitchenTextLayout(sdTicketLine ticketLine) {

        if (pBasics.isNotNullAndEmpty(ticketLine.getTextoCocina())) {
            LinearLayout kitchenTextLayout = new LinearLayout(mContext);

            Typeface tp = Typeface.defaultFromStyle(Typeface.NORMAL);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // RelativeLayout.LayoutParams are used because the result is added to the
            // RelativeLayout wrapper, where ALIGN_PARENT_START takes effect.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            kitchenTextLayout.setLayoutParams(layoutParams);
            kitchenTextLayout.setOrientation(LinearLayout.HORIZONTAL);
            kitchenTextLayout.setGravity(RelativeLayout.CENTER_VERTICAL);
            kitchenTextLayout.setPadding(0, pBasics.DPtoPixels(2), 0, pBasics.DPtoPixels(6));

            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
                    pBasics.DPtoPixels(20), pBasics.DPtoPixels(20)
            );
            imageView.setLayoutParams(imageLayoutParams);
            imageView.setImageResource(R.drawable.aa_print_black);
            // The icon is tinted with the same grey used for supplement and modifier text.
            imageView.setColorFilter(0xFF727272);
            imageView.setAdjustViewBounds(true);

            TextView kitchenTextView = new TextView(getContext());
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            kitchenTextView.setLayoutParams(textLayoutParams);
            kitchenTextView.setGravity(RelativeLayout.CENTER_VERTICAL);
            kitchenTextView.setText(ticketLine.getTextoCocina());

            if (pBasics.IsFullSize()) {
                kitchenTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                kitchenTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            }
            kitchenTextView.setTypeface(tp);

            kitchenTextLayout.addView(imageView);
            kitchenTextLayout.addView(kitchenTextView);

            return kitchenTextLayout;
        }

        return null;
    }
    /**
     * Returns at most one badge: the invitation badge when getInvitacion is "S", otherwise a
     * discount badge when the percentage is nonzero, otherwise null. An invited line that also
     * carries a discount shows only the invitation.
     */
    public final LinearLayout createInvitationLayout(sdTicketLine ticketLine) {



        if (pBasics.isEquals(ticketLine.getInvitacion(), "S")) {
            LinearLayout invitationLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams invitationLayoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            );
            // Aligned to the parent's end, so the badge sits opposite the kitchen text in the same
            // wrapper.
            invitationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            invitationLayout.setLayoutParams(invitationLayoutParams);
            invitationLayout.setOrientation(LinearLayout.VERTICAL);
            invitationLayout.setPaddingRelative(0, pBasics.DPtoPixels(2), 0, pBasics.DPtoPixels(6));

            TextView invitationText = new TextView(mContext);
            invitationText.setText(cCommon.getLanguageString(R.string.Invitaciones));
            invitationText.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            invitationText.setBackgroundResource(R.drawable.my_closedborderlineaticketinvitacion);
            invitationText.setPaddingRelative(pBasics.DPtoPixels(3), pBasics.DPtoPixels(2), pBasics.DPtoPixels(3), pBasics.DPtoPixels(2));
            if (pBasics.IsFullSize()) {
                invitationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                invitationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            }
            invitationText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            invitationText.setTextColor(0xFFFFFFFF);

            invitationLayout.addView(invitationText);
            return invitationLayout;
        } else if (ticketLine.getPorcentajeDescuento().doubleValue() != 0) {
            LinearLayout discountLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams discountLayoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            );
            discountLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            discountLayout.setLayoutParams(discountLayoutParams);
            discountLayout.setOrientation(LinearLayout.VERTICAL);
            discountLayout.setPaddingRelative(0, pBasics.DPtoPixels(2), 0, pBasics.DPtoPixels(6));

            TextView discountText = new TextView(mContext);
            // A percentage of 15 becomes the IFormat output for 15, then "% ", then the localized
            // discount word.
            discountText.setText(cMainObject.INSTANCE.getIFormat().format(ticketLine.getPorcentajeDescuento()) + "% " + cCommon.getLanguageString(R.string.Descuento));
            discountText.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            discountText.setBackgroundResource(R.drawable.my_closedborderlineaticketdiscount);
            discountText.setPaddingRelative(pBasics.DPtoPixels(3), pBasics.DPtoPixels(2), pBasics.DPtoPixels(3), pBasics.DPtoPixels(2));
            if (pBasics.IsFullSize()) {
                discountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                discountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            }
            discountText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            discountText.setTextColor(0xFFFFFFFF);

            discountLayout.addView(discountText);
            return discountLayout;
        }

        return null;
    }

    /**
     * Builds one single-line, ellipsized TextView per modifier value, each indented 6dp. An empty
     * modifier list still returns the container, with no padding.
     */
    public final LinearLayout createModifiersLayout(sdTicketLine ticketLine) {
        LinearLayout modifiersLayout = new LinearLayout(mContext);
        modifiersLayout.setOrientation(LinearLayout.VERTICAL);
        if ((IsKiosk) && (IsPackEdit)) {
            modifiersLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            );
        } else {
            modifiersLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 2)
            );
        }
        if (ticketLine.getModificadores().size() > 0) {
            modifiersLayout.setPaddingRelative(0, 3, 0, 3);

            for (sdTicketLineModifier modifier : ticketLine.getModificadores()) {
                TextView modifierText = new TextView(mContext);
                modifierText.setText("\u25CB " + modifier.getNombreModificadorValor());
                modifierText.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                modifierText.setPaddingRelative(pBasics.DPtoPixels(6), 0, 0, 0);
                // Same size rules as the supplements: 22 or 16 sp on kiosks, 12 or 11 sp
                // elsewhere.
                if (IsKiosk) {
                    if (IsPackEdit) {
                        if ((pBasics.isForcedPortrait()) && (pBasics.isPlusMiniKiosk())) {
                            modifierText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        } else {
                            modifierText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        }
                    } else {
                        if ((pBasics.isForcedPortrait()) && (pBasics.isPlusMiniKiosk())) {
                            modifierText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        } else {
                            modifierText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        }
                    }
                } else {
                    if (pBasics.IsFullSize()) {
                        modifierText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    } else {
                        modifierText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    }
                }
                modifierText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                modifierText.setTextColor(0xFF727272);
                modifierText.setSingleLine(true);
                modifierText.setLines(1);
                modifierText.setMaxLines(1);
                modifierText.setEllipsize(TextUtils.TruncateAt.END);

                modifiersLayout.addView(modifierText);
            }
        }


        return modifiersLayout;
    }


    /**
     * Defers image generation to the target view's first pre-draw, when its width and height are
     * already measured. Reading the size before layout could return 0.
     */
    public void ItemImageTask(final cTicketViewAdapterItemSimpleV3.ItemImageTaskInfo taskInfo) {
        if (taskInfo != null) {
            // Usamos ViewTreeObserver para asegurarnos de que la vista ya ha sido renderizada
            final ViewTreeObserver observer = taskInfo.image.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Asegurarse de que el listener se elimine después de que la vista ha sido pintada
                    if (observer.isAlive()) {
                        observer.removeOnPreDrawListener(this);
                    } else {
                        // If the observer captured at registration is no longer alive, removal
                        // goes through the view's current observer instead.
                        if (taskInfo.image != null)
                            taskInfo.image.getViewTreeObserver().removeOnPreDrawListener(this);
                    }

                    // When a bitmap already exists nothing is queued; the listener was already
                    // removed above.
                    if (taskInfo.simple.getBITMAP()==null){
                        if (!cMainObject.INSTANCE.getUseThreadsForImages()) cMainObject.INSTANCE.setUseThreadsForImages(true);
                        if (cMainObject.INSTANCE.getUseThreadsForImages()){
                            // isChargingImage works as an in-flight flag on the simple item, so
                            // repeated pre-draws do not queue the same item twice. Returning true
                            // still lets the frame draw.
                            if (taskInfo.simple.isChargingImage()) return true;
                            taskInfo.simple.setChargingImage(true);
                            // The measured size is stored so that the queued work can generate the
                            // bitmap at the view's real dimensions.
                            taskInfo.width = taskInfo.image.getWidth();
                            taskInfo.height = taskInfo.image.getHeight();
                            taskInfo._bitmap = null;
                            // Hands the task to the item's queue with _bitmap reset, so no stale
                            // bitmap travels with it.
                            cTicketViewAdapterItemSimpleV3.AddItemImageTaskInfoNEW(taskInfo);
                        } else {
                            if (!simple.imageIsNull) taskInfo.simple.GenerateImageFromScratch(taskInfo.image.getWidth(), taskInfo.image.getHeight());
                        }
                        if (observer.isAlive())
                            observer.removeOnPreDrawListener(this);
                    }
                    // Always true, so the pending frame is drawn; returning false from onPreDraw
                    // would cancel it.
                    return true;
                }
            });
        }
    }

    /**
     * Clears the avatar on every row except type "3" lines, whose triangle marker is a fixed
     * resource. A row with no line is cleared too. Goes through GetHolder, so holder must be set.
     */
    public void ClearImage(){
        if (
                (getTicketLinea()==null) ||
                (!"3".equals(getTicketLinea().getTipo()))
           ) {
            if (GetHolder().avatarImage!=null) GetHolder().avatarImage.setImageBitmap(null);
        }
    }

    /**
     * Builds a single-layer rounded drawable. GradientDrawable limits the corner radius to half
     * the shorter side, so 1000dp yields fully rounded ends. forText fills it with a darker shade,
     * and the stroke width of 0 draws no border whatever its colour.
     */
    public LayerDrawable CreateOrderDrawable(int actualColor,boolean forText) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (!forText) {
            gradientDrawable.setColor(actualColor);
        } else {
            gradientDrawable.setColor(pBasics.GetDarkerColor(actualColor));
        }
        gradientDrawable.setCornerRadius(pUnits.dpToPx(1000));

        if (!forText) {
            gradientDrawable.setStroke(0, pBasics.GetDarkerColor(actualColor));
        } else {
            gradientDrawable.setStroke(0, pBasics.GetDarkerColor(pBasics.GetDarkerColor(actualColor)));
        }

        pColors.GetTextColorForSpot(actualColor);

        Drawable[] layers = {gradientDrawable};

        return new LayerDrawable(layers);
    }

    public cTicketViewAdapterV3.DataObjectHolder GetHolder() {
        return holder;
    }

    /**
     * Shows the line's kitchen order as its short name on a coloured badge, then sets the pending
     * and claimed indicators from the units sent to the kitchen. It does nothing when holder is
     * null.
     */
    public final void bindKitchenOrder(cTicketViewAdapterV3.DataObjectHolder holder) {
        if (holder!=null) {
            // A negative position means the order code is unknown, so the badge text and
            // background are cleared; this stops a recycled row from keeping another line's badge.
            int pos = cPersistOrder.getPosition(getTicketLinea().getOrderCocina());

            if (pos >= 0) {
                cPersistOrder.cOrder order = cPersistOrder.getOrderByPosition(pos);
                holder.kitchenOrderText.setText(order.nombrecorto);
                holder.kitchenOrderText.setBackground(CreateOrderDrawable(order.color,false));
            } else {
                holder.kitchenOrderText.setText("");
                holder.kitchenOrderText.setBackground(null);
            }

            if (holder.pendingOrderLayout!=null) {
                holder.pendingOrderLayout.setBackground(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablekitchenorderpending", ""));
            }
            if (holder.pendingOrderImage!=null) {
                // LightingColorFilter multiplies each channel by the first colour and then adds
                // the second. With 0x212121 for both, every channel ends between 0x21 and 0x42, a
                // dark grey. The red filter below saturates red and zeroes green and blue, giving
                // pure red.
                holder.pendingOrderImage.setColorFilter(new LightingColorFilter(0xFF212121,0xFF212121));
            }
            if (holder.claimedLayout!=null) {
                holder.claimedLayout.setBackground(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablekitchenorderclaimed", ""));
            }
            if (holder.claimedImage!=null) {
                holder.claimedImage.setColorFilter(new LightingColorFilter(0xFFFF0000,0xFFFF0000));
            }

            // Without a known order code both indicators are hidden.
            if (cPersistOrder.getOrderByCode(getTicketLinea().getOrderCocina())!=null) {
                // Compares the unit values as objects. With 3 units and 3 sent, pending is hidden
                // and claimed follows isClaimedToKitchen; with 3 units and 2 sent, pending shows
                // and claimed hides.
                if (getTicketLinea().getUnidades().equals(getTicketLinea().getUnidadesCocina())) {
                    if (holder.pendingOrderLayout!=null) holder.pendingOrderLayout.setVisibility(View.GONE);

                    if (getTicketLinea().isClaimedToKitchen()) {
                        if (holder.claimedLayout!=null) holder.claimedLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (holder.claimedLayout!=null) holder.claimedLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (holder.pendingOrderLayout!=null) holder.pendingOrderLayout.setVisibility(View.VISIBLE);
                    if (holder.claimedLayout!=null) holder.claimedLayout.setVisibility(View.GONE);
                }
            } else {
                if (holder.pendingOrderLayout!=null) holder.pendingOrderLayout.setVisibility(View.GONE);
                if (holder.claimedLayout!=null) holder.claimedLayout.setVisibility(View.GONE);
            }
        }
    }

    public sdTicketLine getTicketLinea() {
        return ticketLinea;
    }

    /**
     * Formats the quantity, unit price, description and total of a non-component line and passes
     * them to the regular texts view in holder.textsView.
     */
    public final void bindRegularLine() {

        // Runs before the units, price and total are read below; keep it ahead of any new read of
        // the line's amounts.
        getTicketLinea().TicketRef.getArticuloSinIva(getTicketLinea());

        String unidades,unidades2,unidadTexto;

        // A null unit code is written back to the line as "U", so the line itself changes, not
        // just this rendering.
        if (getTicketLinea().getUnidadCodigo() == null)
            getTicketLinea().setUnidadCodigo("U");

        switch(getTicketLinea().getUnidadCodigo()) {
            // "P" always splits the quantity: 2.0 gives l = 2 and a fraction of 0.0, so unidades2
            // is non-null even for whole amounts. 1.25 gives 1 and 0.25.
            case "P":
                long l = (long) getTicketLinea().getUnidades().doubleValue();
                double fraccion = getTicketLinea().getUnidades() - l;

                unidades = cMainObject.INSTANCE.getUndFormat().format(l);
                unidades2 = cMainObject.INSTANCE.getUodFormat().format(fraccion);
                unidadTexto = " " + psCommon.INSTANCE.getMasterLanguageString("_UNITP_") + " ";
                break;
            case "U":
            default:
                l = (long) getTicketLinea().getUnidades().doubleValue();
                fraccion = getTicketLinea().getUnidades() - l;

                // For "U", 3.0 gives unidades from 3.0 and a null unidades2, while 2.5 gives 2 and
                // 0.5. The cast to long truncates toward zero, so -1.5 gives -1 and -0.5.
                if (fraccion==0) {
                    unidades = cMainObject.INSTANCE.getUndFormat().format(getTicketLinea().getUnidades().doubleValue());
                    unidades2 = null;
                } else {
                    unidades = cMainObject.INSTANCE.getUndFormat().format(l);
                    unidades2 = cMainObject.INSTANCE.getUodFormat().format(fraccion);
                }

                unidadTexto = " " + psCommon.INSTANCE.getMasterLanguageString("_UNITX_") + " ";
                break;
        }


        String precio = "";

        switch (psCommon.currentPragma.pragmaKind) {

            default:
                // The price text starts with the unit label, followed by the per-unit amount in
                // the header's tax mode.
                if (pBasics.isEquals(getTicketLinea().TicketRef.GetCabecera().getImpuestoIncluido(),"S")) {
                    precio = unidadTexto + cMain.getNFormat().format(getTicketLinea().getImporteArticulo().doubleValue());
                } else {
                    precio = unidadTexto + cMain.getNFormat().format(getTicketLinea().ImporteArticuloBase.doubleValue());
                }

                String descripcion;
                boolean isNarrowMode;

                isNarrowMode = false;
                // A custom name replaces the article name and sets isNarrowMode. The article name
                // is used when the name is null or empty.
                if (!pBasics.isNotNullAndEmpty(getTicketLinea().getNombre())) {
                    descripcion = getTicketLinea().getNombreArticulo();
                } else {
                    descripcion = getTicketLinea().getNombre();
                    isNarrowMode = true;
                }

                String total;

                if (pBasics.isEquals(getTicketLinea().TicketRef.GetCabecera().getImpuestoIncluido(),"S")) {
                    total = cMain.getNFormat().format(getTicketLinea().getImporteTotal().doubleValue());
                } else {
                    total = cMain.getNFormat().format(getTicketLinea().ImporteTotalBase.doubleValue());
                }


                // holder.textsView must be a cTicketViewAdapterItemRegularV3 for regular lines and a
                // cTicketViewAdapterItemComponentV3 for component lines. The casts throw if the
                // holder was inflated for the other type.
                cTicketViewAdapterItemRegularV3 item = (cTicketViewAdapterItemRegularV3) GetHolder().textsView;
                item.setIsKiosk(IsKiosk);
                item.IsPackEdit = IsPackEdit;

                // The last argument is true when every unit has reached the kitchen, which lets
                // the texts view mark the line as fully sent.
                item.setLine(unidades, unidades2, precio, descripcion, total,isNarrowMode,getTicketLinea().getUnidades().equals(getTicketLinea().getUnidadesCocina()));
        }
    }

    public boolean getIsEdicion() {
        return isEdicion;
    }

    /**
     * Same quantity split as bindRegularLine, with two differences: the unit label is prefixed to
     * the description instead of a price, and a zero total is left empty, so a component at 0.00
     * shows no amount.
     */
    public final void bindComponentLine() {
        String unidades,unidades2,unidadTexto;

        if (getTicketLinea().getUnidadCodigo() == null)
            getTicketLinea().setUnidadCodigo("U");

        switch(getTicketLinea().getUnidadCodigo()) {
            case "P":
                long l = (long) getTicketLinea().getUnidades().doubleValue();
                double fraccion = getTicketLinea().getUnidades() - l;

                unidades = cMainObject.INSTANCE.getUndFormat().format(l);
                unidades2 = cMainObject.INSTANCE.getUodFormat().format(fraccion);
                unidadTexto = " " + psCommon.INSTANCE.getMasterLanguageString("_UNITP_") + " ";
                break;
            case "U":
            default:
                l = (long) getTicketLinea().getUnidades().doubleValue();
                fraccion = getTicketLinea().getUnidades() - l;

                if (fraccion==0) {
                    unidades = cMainObject.INSTANCE.getUndFormat().format(getTicketLinea().getUnidades().doubleValue());
                    unidades2 = null;
                } else {
                    unidades = cMainObject.INSTANCE.getUndFormat().format(l);
                    unidades2 = cMainObject.INSTANCE.getUodFormat().format(fraccion);
                }

                unidadTexto = " " + psCommon.INSTANCE.getMasterLanguageString("_UNITX_") + " ";
                break;
        }

        String descripcion = "";

        if (!pBasics.isNotNullAndEmpty(getTicketLinea().getNombre())) {
            // The description starts with the unit label, because component rows have no unit
            // price text.
            descripcion = unidadTexto + getTicketLinea().getNombreArticulo();
        } else {
            descripcion = unidadTexto + getTicketLinea().getNombre();
        }



        String total = "";

        switch (psCommon.currentPragma.pragmaKind) {
            default:
                if (pBasics.isEquals(getTicketLinea().TicketRef.GetCabecera().getImpuestoIncluido(),"S")) {
                    // The total stays "" when the amount is exactly 0, in both tax modes.
                    if (getTicketLinea().getImporteTotal().doubleValue()!=0) total = cMain.getNFormat().format(getTicketLinea().getImporteTotal().doubleValue());
                } else {
                    if (getTicketLinea().ImporteTotalBase.doubleValue()!=0) total = cMain.getNFormat().format(getTicketLinea().ImporteTotalBase.doubleValue());
                }

                cTicketViewAdapterItemComponentV3 item = (cTicketViewAdapterItemComponentV3) GetHolder().textsView;
                item.setIsKiosk(IsKiosk);
                item.IsPackEdit = IsPackEdit;

                // Passes whether the line has a custom name and whether every unit has reached the
                // kitchen.
                item.setLine(unidades, unidades2, descripcion, total,pBasics.isNotNullAndEmpty(getTicketLinea().getNombre()),getTicketLinea().getUnidades().equals(getTicketLinea().getUnidadesCocina()));
        }
    }

    /**
     * Re-binds only the texts, choosing the component or regular binder by the line's tipo. The
     * holder parameter is not read; both binders use GetHolder().
     */
    public final void bindLineDetails(cTicketViewAdapterV3.DataObjectHolder holder) {

        if (getTicketLinea().getTipo().equals("3")) {
            bindComponentLine();
        } else {
            bindRegularLine();
        }
    }

    public void setIsEdicion(boolean isEdicion) {
        this.isEdicion = isEdicion;
    }

    public String getTIPO() {
        return tipo;
    }

    public void setTIPO(String tipo) {
        this.tipo = tipo;
    }

    /**
     * Removing before adding keeps the general listener registered once when the same line is set
     * again. The kitchen listener goes into a single setter slot on the line.
     */
    public void setTicketLinea(sdTicketLine value) {
        this.ticketLinea = value;
        if (this.ticketLinea!=null) {
            this.ticketLinea.removeOnTicketLineaListener(ticketLineaListener);
            this.ticketLinea.addOnTicketLineaListener(ticketLineaListener);
            this.ticketLinea.setOnTicketLineaKitchenListener(kitchenLineaListener);
        }
    }
}
