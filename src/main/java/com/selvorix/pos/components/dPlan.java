/*
 * Draws a zoomable, pannable floor plan of tables as a custom Android view, coloring each seat by
 * the pending ticket at it, and turns taps and long presses on seats into ticket actions reported
 * through OnPlanListener. onDraw picks one of four layouts from the current zone and the grid
 * flag: tickets without zone in a grid, tickets of an external zone in a grid, seats at their
 * stored plan coordinates, or seats in a grid. Every layout rebuilds contentBounds, which onDraw
 * uses to fit the zoom and onTouchEvent uses to clamp panning. Tap and long-press handlers rebuild
 * each cell with the same grid formula or stored rect, mapped through scale and offset, so drawing
 * and hit testing must stay in step. A timer task fires 800 ms after touch down to run the
 * long-press menu and suppress the following tap, and the moving flag with movingTicket carries a
 * two-step ticket move across separate taps.
 */
package com.selvorix.pos.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.Clock;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpWebImage;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.structs.hub.cOrderingCompany;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.database.cDBOrderingCompanies;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Being a LinearLayout lets SimulateComponent add invisible anchor children for the popup action
 * bars, while every visible element is painted in onDraw. Most state is public and mutable, and
 * the static accessors near the end read and write it for LongClickTask, so the fields are the
 * shared state between touch handling, the long-press task and the drawing passes.
 */
public class dPlan extends LinearLayout
{
    /**
     * Set by every expandBounds call to (width of the rect just added + 30) * 5, so only the last
     * rect of a draw pass counts. onDraw uses it to cap the fit scale. In the classic unzoned grid
     * the last rect per cell is the 20-pixel status marker, giving (20 + 30) * 5 = 250; a 60-pixel
     * cell alone would give 450.
     */
    public int contentWidth;
    /**
     * Source of every ticket shown; the constructor subscribes to its change events so any insert,
     * removal, move or update redraws the plan. getItem can return null for a row, which the
     * unzoned grid draws as a free slot with a plus image.
     */
    public cTicketListAdapter listaticketsAdapter;
    /**
     * Seats, floors and decorators of the current zone. It is null until setZone,
     * setZoneAndSetMode or setZoneAndRefresh builds one, and onDraw paints nothing while it is
     * null. Each zone change replaces it with a fresh adapter for the new zone.
     */
    public cPuestosAdapter puestosAdapter;
    /**
     * Current zone code. An empty string selects the grid of tickets without zone, and a zone for
     * which isExternalZone holds selects the external ticket grid. The zone setters turn a null
     * argument into an empty string, so after they run it stays non-null, which the equals calls
     * on it rely on.
     */
    public String zone = DefaultZone;
    /**
     * Grid flag for ordinary zones: true draws seats in grid order, false draws them at their
     * stored plan coordinates. onDraw sets it to true itself when the zone has no complete plan,
     * and setRejillaView refuses to clear it for such a zone.
     */
    public Boolean isGridView = false;
    /**
     * Initial zone value. setZone and setZoneAndSetMode act only when their argument differs from
     * the current zone, so starting from this value makes their first call with a different zone
     * rebuild the seat adapter and reset pan and zoom.
     */
    private static final String DefaultZone = "*erieq";
    /**
     * Selects the text in the label pill over each occupied seat in new image mode: amount with
     * tip, guest count, time since creation, creating user or customer name.
     */
    public enum InfoEnum {
        Amount,
        Guests,
        SpentTime,
        User,
        Customer
    }
    /**
     * Code of the last seat hit by a tap or long press; the matching cell gets a highlighted
     * border on the next draw. It is compared by casting to String, so anything stored here must
     * be a String or null.
     */
    public Object selectedTableId = null;
    /**
     * Union of everything the last draw pass painted, in unscaled plan coordinates. Each pass
     * restarts it as an empty rect at the origin, so it always contains (0,0). It is null until
     * the first layout runs, and ACTION_MOVE ignores panning while it is null.
     */
    public Rect contentBounds;
    /**
     * Default label content; setInfoKind changes it and redraws.
     */
    public InfoEnum InfoKind = InfoEnum.Amount;
    /**
     * Service-time thresholds in minutes for the small dot on occupied seats in new image mode:
     * under AverageServiceMinutes the dot uses the red locked paints, from there up to
     * MaxServiceMinutes the orange busy paints, and from MaxServiceMinutes on the green free
     * paints. With the defaults 70 and 90, a ticket open 75 minutes gets an orange dot.
     */
    public int MaxServiceMinutes = 90;
    public int AverageServiceMinutes = 70;
    /**
     * Customer names longer than this are cut to exactly this many characters; with 14, a
     * 20-character name shows its first 14 characters.
     */
    public int maxNameLength = 14;

    public Activity ParentActivity;

    public Context context;
    /**
     * The paints are created once in the constructor and shared by all four layouts. labelPaint's
     * text size is changed while drawing, 11 in the grid layouts and 12 in the planned layout, so
     * it keeps whatever the last layout set.
     */
    public Paint textPaint;
    public Paint labelPaint;
    public Paint boldLabelPaint;
    public Paint floorPaint;
    /**
     * The free, busy and locked fill and stroke pairs serve two markers: the status square beside
     * each seat in classic mode (free = no ticket, busy = ticket without owner, locked = ticket
     * with owner) and the service-time dot in new image mode, where red marks the shortest elapsed
     * time and green the longest.
     */
    public Paint freePaint;
    public Paint freeStrokePaint;
    public Paint busyPaint;
    public Paint busyStrokePaint;
    public Paint lockedPaint;
    public Paint lockedStrokePaint;
    public Paint selectedPaint;
    public Paint selectedStrokePaint;
    public Paint labelBackgroundPaint;
    public Paint amountBackgroundPaint;
    public Paint circlePaint;
    /**
     * Six density-independent pixels converted to pixels; used only for the corners of the
     * selection border.
     */
    public float cornerRadius;
    /**
     * True from BeginMoverTicket until EndMoving. While it is set, taps offer at most a drop
     * action instead of opening tickets, and long presses do nothing.
     */
    public boolean moving = false;
    /**
     * False lets onDraw recompute the scale to fit the content after each pass; a pinch sets it to
     * true so the user's zoom is kept. The zone setters and setRejillaView set it back to false,
     * and setAutoFit writes it from outside.
     */
    public boolean autoFit = false;
    /**
     * Grid geometry shared by the grid layouts and their hit tests: the n-th cell sits at column n
     * % columns and row n / columns, each cellWidth by cellHeight pixels, spaced columnStep and
     * rowStep apart. With the classic values (60, 60, 120, 100, 5 columns) cell 7 spans x 240..300
     * and y 100..160.
     */
    public int columns;
    public int cellWidth;
    public int cellHeight;
    public int columnStep;
    public int rowStep;
    /**
     * Receiver of all user actions; every forwarding method checks it for null, so without a
     * listener taps and menu picks only change local state such as the selection and the moving
     * flag.
     */
    public OnPlanListener listener = null;

    /**
     * Callbacks through which the plan reports what the user chose; the view itself never changes
     * a ticket, it only passes terminal, ticket number and the TicketPending on.
     */
    public interface OnPlanListener {
        /**
         * Fired after a seat hit has been handled, whatever action was started or menu shown. The
         * unzoned grid passes empty zone and code, the other paths the current zone and the seat
         * or table code; the ticket is null for a free seat.
         */
        void onPuestoSelect(String zone, String codigo_puesto, TicketPending ticketPending);

        /**
         * Fired at the start of every draw pass, with true only from the planned layout, so it can
         * arrive many times in a row while panning or zooming.
         */
        void onModeSelected(boolean modoPlano);

        /**
         * The last argument is the CAJA entry of the CAJA configuration group, read at the moment
         * the new ticket is requested.
         */
        void onTicketNew(String zone, String TableCode, String codigo_caja);

        void onTicketRecover(String terminal, Integer idTicket, TicketPending ticketPending);

        void onTicketDelete(String terminal, Integer idTicket, TicketPending ticketPending);

        void onTicketPreview(String terminal, Integer idTicket, TicketPending ticketPending);

        void onTicketProforma(String terminal, Integer idTicket, TicketPending ticketPending);

        void onTicketCobroRapido(String terminal, Integer idTicket, TicketPending ticketPending);

        void onTicketDesbloquea(String terminal, Integer idTicket, TicketPending ticketPending);

        void onJoinTableTickets(String zone, String table);

        void onTicketBeginMove(String Terminal, Integer idTicket, TicketPending ticketPending);

        /**
         * Called in two shapes: dropping onto an existing ticket passes that ticket's terminal as
         * the first argument, its number, empty zone and code and the ticket; dropping onto a free
         * seat passes an empty first argument, 0, the target zone and seat code, and null.
         */
        void onTicketEndMove(String zoneFrom, Integer idTicket, String newZone, String newCode, TicketPending ticketPending);

        /**
         * Both cancellation callbacks are offered in the menus only when the ticket reports a
         * pending order cancellation request.
         */
        void onAcceptCancellation(TicketPending ticketPending);

        void onDenyCancellation(TicketPending ticketPending);
    }

    /**
     * Touch-down position in view pixels; a release within 25 pixels of it on both axes still
     * counts as a tap.
     */
    public float downX;
    public float downY;
    /**
     * True from ACTION_DOWN to ACTION_UP; LongClickTask reads it 800 ms after the press to decide
     * whether the finger is still down.
     */
    public boolean pressed = false;

    /**
     * Ticket picked up by BeginMoverTicket and cleared by EndMoving. The unzoned tap handler
     * compares a tapped ticket with it by terminal and ticket number so the ticket is not offered
     * as its own drop target.
     */
    public TicketPending movingTicket = null;

    /**
     * Sets the classic cell geometry, switches to larger cells in new image mode, builds all
     * paints, creates the pinch detector and subscribes to the ticket adapter. The adapter must be
     * non-null since it is used at once. Zone, seats and pan state keep their field defaults until
     * a zone setter runs.
     */
    @SuppressLint("NewApi")
    public dPlan(Context context, cTicketListAdapter listaticketsAdapter)
    {
        super(context);

        cellWidth = 60;
        cellHeight = 60;
        columnStep = 120;
        rowStep = 100;
        columns = 5;

        // When cGenericActivity.IsHoneycomb() holds, the view draws into a software layer rather
        // than a hardware one; the NewApi suppression on the constructor covers this setLayerType
        // call.
        if (cGenericActivity.IsHoneycomb()) {
            int invertedLayerType = View.LAYER_TYPE_SOFTWARE;
            setLayerType(invertedLayerType, null);
        }

        this.context = context;

        // New image mode uses square 90-pixel cells with 120-pixel steps both ways, so with 5
        // columns a row of cells spans 4 * 120 + 90 = 570 pixels.
        if (isNewImageMode()) {
            cellWidth = 90;
            cellHeight = 90;
            columnStep = 120;
            rowStep = 120;
        }

        textPaint = new Paint();
        textPaint.setColor(0xFF444444);
        textPaint.setTextSize(14);
        textPaint.setAntiAlias(true);

        labelPaint = new Paint();
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(12);
        labelPaint.setAntiAlias(true);

        boldLabelPaint = new Paint();
        boldLabelPaint.setColor(Color.BLACK);
        boldLabelPaint.setTextSize(12);
        boldLabelPaint.setFakeBoldText(true);
        boldLabelPaint.setAntiAlias(true);

        floorPaint = new Paint();
        floorPaint.setColor(Color.WHITE);
        floorPaint.setTextSize(25);
        floorPaint.setAntiAlias(true);

        labelBackgroundPaint = new Paint();
        labelBackgroundPaint.setColor(0x80FFFFFF);
        labelBackgroundPaint.setAntiAlias(true);

        amountBackgroundPaint = new Paint();
        amountBackgroundPaint.setColor(0xFFF0F0F0);
        amountBackgroundPaint.setAntiAlias(true);

        freePaint = new Paint();
        freePaint.setColor(0xFF12FF00);
        freePaint.setAntiAlias(true);

        freeStrokePaint = new Paint();
        // New image mode uses 1-pixel outlines for the free, busy and locked strokes; the
        // selection stroke stays at 2 in both modes.
        if (isNewImageMode())
            freeStrokePaint.setStrokeWidth(1);
        else
            freeStrokePaint.setStrokeWidth(2);
        freeStrokePaint.setStyle(Paint.Style.STROKE);
        freeStrokePaint.setColor(0xFF0DB900);
        freeStrokePaint.setAntiAlias(true);

        busyPaint = new Paint();
        busyPaint.setColor(0xFFFF9C00);
        busyPaint.setAntiAlias(true);

        busyStrokePaint = new Paint();
        if (isNewImageMode())
            busyStrokePaint.setStrokeWidth(1);
        else
            busyStrokePaint.setStrokeWidth(2);
        busyStrokePaint.setStyle(Paint.Style.STROKE);
        busyStrokePaint.setColor(0xFFC97B00);
        busyStrokePaint.setAntiAlias(true);

        lockedPaint = new Paint();
        lockedPaint.setColor(0xFFFF0000);
        lockedPaint.setAntiAlias(true);

        lockedStrokePaint = new Paint();
        if(isNewImageMode())
            lockedStrokePaint.setStrokeWidth(1);
        else
            lockedStrokePaint.setStrokeWidth(2);
        lockedStrokePaint.setStyle(Paint.Style.STROKE);
        lockedStrokePaint.setColor(0xFFac0000);
        lockedStrokePaint.setAntiAlias(true);

        selectedPaint = new Paint();
        selectedPaint.setColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"tableselectedcolor",""));
        selectedPaint.setAntiAlias(true);

        selectedStrokePaint = new Paint();
        selectedStrokePaint.setStrokeWidth(2);
        selectedStrokePaint.setStyle(Paint.Style.STROKE);
        selectedStrokePaint.setColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"tableselectedbordercolor",""));
        selectedStrokePaint.setAntiAlias(true);

        circlePaint = new Paint();
        circlePaint.setColor(Color.LTGRAY);
        circlePaint.setAntiAlias(true);

        cornerRadius = pBasics.DPtoPixels(6);

        setBackgroundColor(Color.TRANSPARENT);

        setFocusable(true);

        // The detector feeds ZoomListener; onTouchEvent hands it every event before its own
        // handling.
        scaleDetector = new ScaleGestureDetector(context,new ZoomListener());

        this.listaticketsAdapter = listaticketsAdapter;
        // Each callback only invalidates: all layouts re-read the adapter on every draw, so a full
        // redraw is enough whatever part of the data changed.
        this.listaticketsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                invalidate();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                invalidate();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                invalidate();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                invalidate();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                invalidate();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                invalidate();
            }
        });
    }

    /**
     * Changes which text the seat labels show and redraws at once; labels are drawn only in new
     * image mode, so in classic mode nothing visible changes.
     */
    public void setInfoKind(InfoEnum InfoKind)
    {
        this.InfoKind = InfoKind;
        invalidate();
    }

    /**
     * Replaces any previous listener; null is accepted and turns all callbacks off.
     */
    public void setOnPlanListener(OnPlanListener listener) {
        this.listener = listener;
    }

    // Dibuja los tickets sin zona en rejilla
    public final void drawUnzonedLayout(Canvas canvas) {
        // Like every layout, this pass reports its mode first and then restarts contentBounds, so
        // the bounds used for fitting and panning describe only what this pass paints.
        notifyModeSelected(false);
        contentBounds = new Rect(0, 0, 0, 0);
        // Counts only the rows that are tickets without zone, so the cells stay packed with no
        // gaps for other rows; the tap and long-press handlers count the same way to find which
        // row a cell belongs to.
        int index = 0;

        for (int i = 0; i < listaticketsAdapter.getItemCount(); i++) {
            if (listaticketsAdapter.isTicketSinZona(i)) {
                // Cálculo de posiciones de la celda (columnas/filas)
                Rect currentPosition = new Rect();
                // Worked example with classic geometry: the seventh unzoned row has index 6, so it
                // lands at column 1, row 1, that is x 120..180 and y 100..160.
                currentPosition.left = (index % columns) * columnStep;
                currentPosition.right = currentPosition.left + cellWidth;
                currentPosition.top = (index / columns) * rowStep;
                currentPosition.bottom = currentPosition.top + cellHeight;

                // Selección de mesa (si procede)
                if (selectedTableId != null &&
                        ((String) selectedTableId).equals(listaticketsAdapter.getTicketZonaCodigo(i))) {
                    // The highlight is a rounded rect 3 pixels larger than the cell on every side,
                    // filled and then outlined before the icon is drawn, so it shows only as a rim
                    // around it.
                    RectF border = new RectF();
                    border.left = currentPosition.left - 3;
                    border.top = currentPosition.top - 3;
                    border.bottom = currentPosition.bottom + 3;
                    border.right = currentPosition.right + 3;

                    canvas.drawRoundRect(border, cornerRadius, cornerRadius, selectedPaint);
                    canvas.drawRoundRect(border, cornerRadius, cornerRadius, selectedStrokePaint);
                }

                // Only the cell extends contentBounds here; the highlight border does not.
                expandBounds(currentPosition, contentBounds);

                // A row with no ticket behind it is drawn as a free slot with a plus image; any
                // other row is drawn as an occupied table.
                TicketPending ticketPending = (TicketPending) listaticketsAdapter.getItem(i);
                if (ticketPending == null) {
                    // The plus image is rasterized from the resource on every pass and then scaled
                    // from its full size into the cell through the source and destination rects.
                    Bitmap bmc = getBitmapFromResource(R.drawable.plus_green);

                    int w = bmc.getWidth();
                    int h = bmc.getHeight();
                    Rect src = new Rect(0, 0, w, h);

                    canvas.drawBitmap(
                            bmc,
                            src,
                            new Rect(currentPosition.left, currentPosition.top, currentPosition.right, currentPosition.bottom),
                            null);
                } else {
                    // Icono de la mesa
                    Drawable icon = cCore.INSTANCE.getTableImageById("mesa01", true).mutate();
                    // mutate gives this drawable its own state, so the tint applied next affects
                    // only this cell and not other users of the same table image.
                    icon.setBounds(new Rect(currentPosition.left, currentPosition.top, currentPosition.right, currentPosition.bottom));

                    // Only new image mode colors the table by status; classic mode uses the square
                    // marker drawn after the name instead.
                    if (isNewImageMode()) {
                        tintByStatus(ticketPending, icon);
                    }

                    icon.draw(canvas);

                    // The overlays go on top of the icon: multi-ticket mark bottom left, company
                    // logo top right and paid check top left, then the label pill, proforma icon
                    // and service-time dot around the center.
                    if (isNewImageMode()) {
                        drawMultiTicketIcon(ticketPending, canvas, currentPosition, true);
                        drawOrderCompanyBadge(ticketPending, canvas, currentPosition, true);

                        // Grid cells use size 11 for the label; the planned layout sets 12 on the
                        // same shared paint.
                        labelPaint.setTextSize(11);
                        String text = "";
                        switch (InfoKind) {
                            // The amount shown adds the tip from cTicket.GetPropina to the ticket
                            // amount before formatting with the app's number format.
                            case Amount:
                                Double Total = ticketPending.getAmount();
                                Double TotalTips = cTicket.GetPropina(ticketPending);
                                text = cMain.getNFormat().format(Total + TotalTips);
                                break;
                            // A ticket with zero guests shows an empty label rather than #0.
                            case Guests:
                                if (ticketPending.getGuests() != 0)
                                    text = "#" + String.valueOf(ticketPending.getGuests());
                                break;
                            // Elapsed time since the ticket was created, from the current clock
                            // minus the parsed creation date, formatted as hours and minutes.
                            case SpentTime:
                                Date fecha = pBasics.getDateFromField(ticketPending.getCreationDateTime());
                                text = pBasics.getHHMMFromMilliseconds(Clock.currentTime() - fecha.getTime());
                                break;
                            case User:
                                String u = ticketPending.getCreationUserName();
                                // Names longer than six characters are cut to five: a seven-letter
                                // name shows its first five letters, while a six-letter name is
                                // shown whole.
                                if (u != null && u.length() > 6) u = u.substring(0, 5);
                                if (u != null) text = u;
                                break;
                            case Customer:
                                String c = ticketPending.getCustomerName();
                                // A null customer name leaves the label empty.
                                if (c != null && c.length() > maxNameLength)
                                    c = c.substring(0, maxNameLength);
                                if (c != null) text = c;
                                break;
                        }

                        // The pill is 3 pixels wider than the measured text on each side and
                        // covers the 20 pixels just above the cell center. For a cell from x 0 to
                        // 60 and text 40 pixels wide, centerX is 30 and the pill runs from x 7 to
                        // 53.
                        int start = (int) labelPaint.measureText(text);
                        int centerX = (currentPosition.right - currentPosition.left) / 2 + currentPosition.left;
                        int centerY = (currentPosition.bottom - currentPosition.top) / 2 + currentPosition.top;
                        canvas.drawRoundRect(
                                new RectF(
                                        centerX - start / 2 - 3,
                                        centerY - 20,
                                        centerX - start / 2 + start + 3,
                                        centerY),
                                5, 5, labelBackgroundPaint);

                        // Font ascent is negative and descent positive, so subtracting their sum
                        // moves the baseline down by about the text height. If ascent were -11 and
                        // descent 3, the baseline would be centerY + 8 - 13 = centerY - 5, inside
                        // the pill that ends at centerY.
                        float posY = centerY - (labelPaint.ascent() + labelPaint.descent()) - 3 - 10;

                        canvas.drawText(text,
                                centerX - start / 2,
                                posY,
                                labelPaint);

                        // The proforma icon is a 15-pixel square just left of center below the
                        // pill; the resource is fetched on every pass.
                        if (ticketPending.isProformaPrinted()) {
                            RectF proformaRectF = new RectF(
                                    centerX - 18,
                                    centerY + 4,
                                    centerX - 3,
                                    centerY + 19);
                            Drawable proformaDrawable = getResources().getDrawable(R.drawable.act_prt);
                            proformaDrawable.setBounds((int) proformaRectF.left, (int) proformaRectF.top, (int) proformaRectF.right, (int) proformaRectF.bottom);
                            proformaDrawable.draw(canvas);
                        }

                        // Integer division of elapsed milliseconds by 60000 gives whole minutes
                        // despite the variable's name; 4,500,000 ms gives 75.
                        Date fecha = pBasics.getDateFromField(ticketPending.getCreationDateTime());
                        int second_index = (int) ((Clock.currentTime() - fecha.getTime()) / 60000L);
                        RectF shape = new RectF(
                                centerX + 4,
                                centerY + 5,
                                centerX + 16,
                                centerY + 17);
                        // The 12-pixel dot right of center below the pill is red before
                        // AverageServiceMinutes, orange before MaxServiceMinutes and green after,
                        // with the same thresholds in every layout.
                        if (second_index < AverageServiceMinutes) {
                            canvas.drawRoundRect(shape, 15.0f, 15.0f, lockedPaint);
                            canvas.drawRoundRect(shape, 15.0f, 15.0f, lockedStrokePaint);
                        } else if (second_index < MaxServiceMinutes) {
                            canvas.drawRoundRect(shape, 15.0f, 15.0f, busyPaint);
                            canvas.drawRoundRect(shape, 15.0f, 15.0f, busyStrokePaint);
                        } else {
                            canvas.drawRoundRect(shape, 15.0f, 15.0f, freePaint);
                            canvas.drawRoundRect(shape, 15.0f, 15.0f, freeStrokePaint);
                        }
                    }
                }

                // Nombre de la mesa (PUESTO)
                int nameWidth = (int) textPaint.measureText(listaticketsAdapter.getTicketZonaCodigo(i));
                // The name is the row's zone code, centered under the cell with its baseline 15
                // pixels below it; the 13-pixel box added to contentBounds roughly covers the text
                // so labels stay inside the fitted and pannable area.
                int nameCenter = (currentPosition.right - currentPosition.left) / 2 + currentPosition.left;
                canvas.drawText(
                        listaticketsAdapter.getTicketZonaCodigo(i),
                        nameCenter - (nameWidth / 2),
                        currentPosition.bottom + 15,
                        textPaint);

                expandBounds(new Rect(
                        nameCenter - nameWidth / 2,
                        currentPosition.bottom + 15,
                        nameCenter - nameWidth / 2 + nameWidth,
                        currentPosition.bottom + 28
                ), contentBounds);

                // Classic mode shows status as a 20-pixel square 10 pixels right of the cell:
                // green with no ticket, orange for a ticket without owner, red for a ticket whose
                // owner is set.
                if (!isNewImageMode()) {
                    // Indicador de estado junto a la mesa
                    RectF rectF = new RectF(
                            currentPosition.right + 10,
                            currentPosition.top,
                            currentPosition.right + 30,
                            currentPosition.top + 20
                    );
                    // The marker lies outside the cell, so it is added to contentBounds to keep it
                    // inside the fitted and pannable area.
                    expandBoundsF(rectF, contentBounds);
                    if (ticketPending == null) {
                        canvas.drawRoundRect(rectF, 5, 5, freePaint);
                        canvas.drawRoundRect(rectF, 5, 5, freeStrokePaint);
                    } else if (!pBasics.isNotNullAndEmpty(ticketPending.getOwner())) {
                        // A ticket with an empty or null owner counts as busy; a non-empty owner
                        // marks it locked, the case the tap handlers answer with an unlock action
                        // only.
                        canvas.drawRoundRect(rectF, 5, 5, busyPaint);
                        canvas.drawRoundRect(rectF, 5, 5, busyStrokePaint);
                    } else {
                        canvas.drawRoundRect(rectF, 5, 5, lockedPaint);
                        canvas.drawRoundRect(rectF, 5, 5, lockedStrokePaint);
                    }
                }
                // Incremented only for unzoned rows, keeping drawing and hit testing on the same
                // cell numbering.
                index++;
            }
        }
    }

    /**
     * Places the current zone's seats in grid order, ignoring their stored coordinates; floors and
     * decorators are skipped and take no slot. Each seat gets the generic table image, and its
     * ticket is looked up by zone and seat code.
     */
    public final void drawGridLayout(Canvas canvas) {
        notifyModeSelected(false);
        contentBounds = new Rect(0, 0, 0, 0);
        int index = 0;

        for (int i = 0; i < puestosAdapter.getCount(); i++) {
            if (!puestosAdapter.getIsFloor(i) && !puestosAdapter.getIsDecorator(i)) {
                if (!puestosAdapter.getIsDecorator(i)) {
                    // Cálculo de posiciones de la celda (columnas/filas)
                    Rect currentPosition = new Rect();
                    // Same cell formula as the unzoned grid, indexed by the seat's position among
                    // items that are neither floor nor decorator.
                    currentPosition.left = (index % columns) * columnStep;
                    currentPosition.right = currentPosition.left + cellWidth;
                    currentPosition.top = (index / columns) * rowStep;
                    currentPosition.bottom = currentPosition.top + cellHeight;

                    // Selección de mesa (si procede)
                    if (selectedTableId != null &&
                            ((String) selectedTableId).equals(puestosAdapter.getCodigoPuesto(i))) {
                        RectF border = new RectF();
                        border.left = currentPosition.left - 3;
                        border.top = currentPosition.top - 3;
                        border.bottom = currentPosition.bottom + 3;
                        border.right = currentPosition.right + 3;

                        canvas.drawRoundRect(border, cornerRadius, cornerRadius, selectedPaint);
                        canvas.drawRoundRect(border, cornerRadius, cornerRadius, selectedStrokePaint);
                    }

                    expandBounds(currentPosition, contentBounds);

                    // Icono de la mesa
                    Drawable icon = cCore.INSTANCE.getTableImageById("mesa01", true).mutate();

                    // The icon's bounds are set now but it is drawn only after the status handling
                    // below, so in new image mode the tint is in place when it is painted.
                    icon.setBounds(new Rect(currentPosition.left, currentPosition.top, currentPosition.right, currentPosition.bottom));

                    // Nombre de la mesa (PUESTO)
                    int nameWidth = (int) textPaint.measureText(puestosAdapter.getNombrePuesto(i));
                    // The label uses the seat's display name, while selection and ticket lookup
                    // use getCodigoPuesto.
                    int nameCenter = (currentPosition.right - currentPosition.left) / 2 + currentPosition.left;
                    canvas.drawText(
                            puestosAdapter.getNombrePuesto(i),
                            nameCenter - (nameWidth / 2),
                            currentPosition.bottom + 15,
                            textPaint);

                    expandBounds(new Rect(
                            nameCenter - nameWidth / 2,
                            currentPosition.bottom + 15,
                            nameCenter - nameWidth / 2 + nameWidth,
                            currentPosition.bottom + 28
                    ), contentBounds);

                    // Variables para el ticket
                    TicketPending ticketPending = null;
                    // With an empty ticket list no lookup happens, so the seat gets neither a tint
                    // nor a classic status marker; only the icon and name are drawn.
                    if (listaticketsAdapter.getItemCount() > 0) {
                        // getTicketByPuesto returns the first ticket in adapter order for this
                        // zone and seat, so with several tickets at one seat the first one decides
                        // color and label.
                        ticketPending = getTicketByPuesto(zone, puestosAdapter.getCodigoPuesto(i));
                        if (isNewImageMode()) {
                            tintByStatus(ticketPending, icon);
                        } else {
                            // Dibujo del rectángulo redondeado (circulito "ON/OFF")
                            RectF rectF = new RectF(
                                    currentPosition.right + 10,
                                    currentPosition.top,
                                    currentPosition.right + 30,
                                    currentPosition.top + 20
                            );
                            // The marker lies outside the cell, so it widens contentBounds; it is
                            // also the last rect passed for the seat, which sets contentWidth to
                            // (20 + 30) * 5 = 250.
                            expandBoundsF(rectF, contentBounds);

                            if (ticketPending == null) {
                                // No tiene Ticket => "ON"
                                canvas.drawRoundRect(rectF, 5, 5, freePaint);
                                canvas.drawRoundRect(rectF, 5, 5, freeStrokePaint);
                            } else if (!pBasics.isNotNullAndEmpty(ticketPending.getOwner())) {
                                // Tiene ticket y no tiene “owner” => “OFF”
                                canvas.drawRoundRect(rectF, 5, 5, busyPaint);
                                canvas.drawRoundRect(rectF, 5, 5, busyStrokePaint);
                            } else {
                                // Tiene ticket y sí tiene owner => red
                                canvas.drawRoundRect(rectF, 5, 5, lockedPaint);
                                canvas.drawRoundRect(rectF, 5, 5, lockedStrokePaint);
                            }
                        }
                    }
                    // Drawn after the marker and after any tint, so in new image mode it carries
                    // the status color.
                    icon.draw(canvas);

                    // Overlays are added only for an occupied seat in new image mode, with the
                    // same steps and geometry as in the unzoned grid.
                    if (isNewImageMode() && ticketPending != null) {
                        drawMultiTicketIcon(ticketPending, canvas, currentPosition, true);
                        drawOrderCompanyBadge(ticketPending, canvas, currentPosition, true);

                        labelPaint.setTextSize(11);
                        String text = "";
                        switch (InfoKind) {
                            case Amount:
                                Double Total = ticketPending.getAmount();
                                Double TotalTips = cTicket.GetPropina(ticketPending);
                                text = cMain.getNFormat().format(Total + TotalTips);
                                break;
                            case Guests:
                                if (ticketPending.getGuests() != 0)
                                    text = "#" + String.valueOf(ticketPending.getGuests());
                                break;
                            case SpentTime:
                                Date fecha = pBasics.getDateFromField(ticketPending.getCreationDateTime());
                                text = pBasics.getHHMMFromMilliseconds(Clock.currentTime() - fecha.getTime());
                                break;
                            case User:
                                String u = ticketPending.getCreationUserName();
                                if (u != null && u.length() > 6) u = u.substring(0, 5);
                                if (u != null) text = u;
                                break;
                            case Customer:
                                String c = ticketPending.getCustomerName();
                                if (c != null && c.length() > maxNameLength)
                                    c = c.substring(0, maxNameLength);
                                if (c != null) text = c;
                                break;
                        }

                        int start = (int) labelPaint.measureText(text);
                        int centerX = (currentPosition.right - currentPosition.left) / 2 + currentPosition.left;
                        int centerY = (currentPosition.bottom - currentPosition.top) / 2 + currentPosition.top;
                        canvas.drawRoundRect(
                                new RectF(
                                        centerX - start / 2 - 3,
                                        centerY - 20,
                                        centerX - start / 2 + start + 3,
                                        centerY),
                                5, 5, labelBackgroundPaint);

                        float posY = centerY - (labelPaint.ascent() + labelPaint.descent()) - 3 - 10;

                        canvas.drawText(text,
                                centerX - start / 2,
                                posY,
                                labelPaint);

                        if (ticketPending.isProformaPrinted()) {
                            RectF proformaRectF = new RectF(
                                    centerX - 18,
                                    centerY + 4,
                                    centerX - 3,
                                    centerY + 19);
                            Drawable proformaDrawable = getResources().getDrawable(R.drawable.act_prt);
                            proformaDrawable.setBounds((int) proformaRectF.left, (int) proformaRectF.top, (int) proformaRectF.right, (int) proformaRectF.bottom);
                            proformaDrawable.draw(canvas);
                        }

                        Date fecha = pBasics.getDateFromField(ticketPending.getCreationDateTime());
                        int second_index = (int) ((Clock.currentTime() - fecha.getTime()) / 60000L);
                        RectF shape = new RectF(
                                centerX + 4,
                                centerY + 5,
                                centerX + 16,
                                centerY + 17);
                        if (second_index < AverageServiceMinutes) {
                            canvas.drawRoundRect(shape, 15.0f, 15.0f, lockedPaint);
                            canvas.drawRoundRect(shape, 15.0f, 15.0f, lockedStrokePaint);
                        } else if (second_index < MaxServiceMinutes) {
                            canvas.drawRoundRect(shape, 15.0f, 15.0f, busyPaint);
                            canvas.drawRoundRect(shape, 15.0f, 15.0f, busyStrokePaint);
                        } else {
                            canvas.drawRoundRect(shape, 15.0f, 15.0f, freePaint);
                            canvas.drawRoundRect(shape, 15.0f, 15.0f, freeStrokePaint);
                        }
                    }
                    index++; // Solo se incrementa el índice si no es un elemento Floor
                }
            }
        }
    }

    /**
     * Draws a planned zone at the stored coordinates of each item: floor rectangles first, then
     * seats and decorators on top. Only seats that are not decorators can be highlighted and get a
     * ticket lookup, so decorators are drawn plain with their own image.
     */
    public final void drawPlannedLayout(Canvas canvas) {
        // The only layout that reports true, telling the listener the zone is shown as a plan.
        notifyModeSelected(true);
        contentBounds = new Rect(0, 0, 0, 0);
        // Dibujar los elementos Floor primero
        for (int i = 0; i < puestosAdapter.getCount(); i++) {
            // Floors get their own first pass so every seat and decorator paints over them; they
            // are filled with the white floorPaint and do not extend contentBounds.
            if (puestosAdapter.getIsFloor(i)) {
                canvas.drawRect(puestosAdapter.getCoordinates(i), floorPaint);
            }
        }

        // Dibujar el resto de elementos (mesas y decoratives)
        for (int i = 0; i < puestosAdapter.getCount(); i++) {
            if (!puestosAdapter.getIsFloor(i)) {
                // Coordinates are already in plan units and drawn as given; scale and offset come
                // from the canvas transform set in onDraw.
                Rect coordinates = puestosAdapter.getCoordinates(i);
                if (selectedTableId != null && !puestosAdapter.getIsDecorator(i) && ((String) selectedTableId).equals(puestosAdapter.getCodigoPuesto(i))) {
                    RectF border = new RectF();
                    border.left = coordinates.left - 3;
                    border.top = coordinates.top - 3;
                    border.bottom = coordinates.bottom + 3;
                    border.right = coordinates.right + 3;
                    canvas.drawRoundRect(border, cornerRadius, cornerRadius, selectedPaint);
                    canvas.drawRoundRect(border, cornerRadius, cornerRadius, selectedStrokePaint);
                }

                expandBounds(coordinates, contentBounds);

                // Each item uses its own image id here, unlike the grid layouts, which use the
                // generic table image for every seat.
                Drawable icon = cCore.INSTANCE.getTableImageById(puestosAdapter.getImage(i), true).mutate();
                icon.setBounds(new Rect(coordinates.left, coordinates.top, coordinates.right, coordinates.bottom));

                int nameWidth = (int) textPaint.measureText(puestosAdapter.getNombrePuesto(i));
                int nameCenter = (coordinates.right - coordinates.left) / 2 + coordinates.left;
                canvas.drawText(
                        puestosAdapter.getNombrePuesto(i),
                        nameCenter - (nameWidth / 2),
                        coordinates.bottom + 15,
                        textPaint);

                expandBounds(new Rect(
                        nameCenter - nameWidth / 2,
                        coordinates.bottom + 15,
                        nameCenter - nameWidth / 2 + nameWidth,
                        coordinates.bottom + 28
                ), contentBounds);

                // Variables para el ticket
                TicketPending ticketPending = null;
                // Decorators never get a ticket lookup, and with an empty ticket list no seat
                // does, so neither gets a tint or marker in that case.
                if (!puestosAdapter.getIsDecorator(i) && listaticketsAdapter.getItemCount() > 0) {
                    ticketPending = getTicketByPuesto(zone, puestosAdapter.getCodigoPuesto(i));

                    if (isNewImageMode()) {
                        tintByStatus(ticketPending, icon);
                    } else {
                        // Dibujo del rectángulo redondeado (circulito "ON/OFF")
                        RectF rectF = new RectF(
                                coordinates.right + 10,
                                coordinates.top,
                                coordinates.right + 30,
                                coordinates.top + 20
                        );
                        expandBoundsF(rectF, contentBounds);
                        if (ticketPending == null) {
                            // No tiene Ticket => "ON"
                            canvas.drawRoundRect(rectF, 5, 5, freePaint);
                            canvas.drawRoundRect(rectF, 5, 5, freeStrokePaint);
                        } else if (!pBasics.isNotNullAndEmpty(ticketPending.getOwner())) {
                            // Tiene ticket y no tiene “owner” => “OFF”
                            canvas.drawRoundRect(rectF, 5, 5, busyPaint);
                            canvas.drawRoundRect(rectF, 5, 5, busyStrokePaint);
                        } else {
                            // Tiene ticket y sí tiene owner => red
                            canvas.drawRoundRect(rectF, 5, 5, lockedPaint);
                            canvas.drawRoundRect(rectF, 5, 5, lockedStrokePaint);
                        }
                    }
                }
                icon.draw(canvas);

                if (isNewImageMode() && ticketPending != null) {
                    drawMultiTicketIcon(ticketPending, canvas, coordinates, true);
                    drawOrderCompanyBadge(ticketPending, canvas, coordinates, true);

                    // Planned seats use a 12-point label, one size larger than the grid layouts.
                    labelPaint.setTextSize(12);
                    String text = "";
                    switch (InfoKind) {
                        case Amount:
                            Double Total = ticketPending.getAmount();
                            Double TotalTips = cTicket.GetPropina(ticketPending);
                            text = cMain.getNFormat().format(Total + TotalTips);
                            break;
                        case Guests:
                            if (ticketPending.getGuests() != 0)
                                text = "#" + String.valueOf(ticketPending.getGuests());
                            break;
                        case SpentTime:
                            Date fecha = pBasics.getDateFromField(ticketPending.getCreationDateTime());
                            text = pBasics.getHHMMFromMilliseconds(Clock.currentTime() - fecha.getTime());
                            break;
                        case User:
                            String u = ticketPending.getCreationUserName();
                            if (u != null && u.length() > 6) u = u.substring(0, 5);
                            if (u != null) text = u;
                            break;
                        case Customer:
                            String c = ticketPending.getCustomerName();
                            if (c != null && c.length() > maxNameLength)
                                c = c.substring(0, maxNameLength);
                            if (c != null) text = c;
                            break;
                    }

                    int start = (int) labelPaint.measureText(text);
                    int centerX = (coordinates.right - coordinates.left) / 2 + coordinates.left;
                    int centerY = (coordinates.bottom - coordinates.top) / 2 + coordinates.top;
                    canvas.drawRoundRect(
                            new RectF(
                                    centerX - start / 2 - 3,
                                    centerY - 20,
                                    centerX - start / 2 + start + 3,
                                    centerY),
                            5, 5, labelBackgroundPaint);

                    // Cálculo de la coordenada Y del texto
                    float posY = centerY - (labelPaint.ascent() + labelPaint.descent()) - 3 - 10;

                    // Dibujo del texto (tip/importe)
                    canvas.drawText(text,
                            centerX - start / 2,
                            posY,
                            labelPaint);

                    if (ticketPending.isProformaPrinted()) {
                        RectF proformaRectF = new RectF(
                                centerX - 18,
                                centerY + 4,
                                centerX - 3,
                                centerY + 19);
                        Drawable proformaDrawable = getResources().getDrawable(R.drawable.act_prt);
                        proformaDrawable.setBounds((int) proformaRectF.left, (int) proformaRectF.top, (int) proformaRectF.right, (int) proformaRectF.bottom);
                        proformaDrawable.draw(canvas);
                    }

                    Date fecha = pBasics.getDateFromField(ticketPending.getCreationDateTime());
                    int second_index = (int) ((Clock.currentTime() - fecha.getTime()) / 60000L);
                    RectF shape = new RectF(
                            centerX + 4,
                            centerY + 5,
                            centerX + 16,
                            centerY + 17);
                    if (second_index < AverageServiceMinutes) {
                        canvas.drawRoundRect(shape, 15.0f, 15.0f, lockedPaint);
                        canvas.drawRoundRect(shape, 15.0f, 15.0f, lockedStrokePaint);
                    } else if (second_index < MaxServiceMinutes) {
                        canvas.drawRoundRect(shape, 15.0f, 15.0f, busyPaint);
                        canvas.drawRoundRect(shape, 15.0f, 15.0f, busyStrokePaint);
                    } else {
                        canvas.drawRoundRect(shape, 15.0f, 15.0f, freePaint);
                        canvas.drawRoundRect(shape, 15.0f, 15.0f, freeStrokePaint);
                    }
                }
            }
        }
    }

    /**
     * Draws one grid cell per ticket whose zone equals the current zone, in ticket list order; the
     * zone's seat list plays no part. Each cell shows a grey circle holding the ordering company's
     * logo or the generic table image, the order code below, and in new image mode amount,
     * proforma and timing overlays inside the cell.
     */
    public final void drawExternalPlan(Canvas canvas) {
        notifyModeSelected(false);

        contentBounds = new Rect(0, 0, 0, 0);
        int index = 0;

        for (int i = 0; i < listaticketsAdapter.getItemCount(); i++) {
            TicketPending ticketPending = (TicketPending) listaticketsAdapter.getItem(i);

            // Rows without a ticket and tickets of other zones are skipped without taking a slot,
            // the same filter the external tap and long-press handlers apply.
            if (ticketPending == null) continue;
            if (!pBasics.isEquals(ticketPending.getZone(), zone)) continue;

            // PUESTO
            Rect currentPosition = new Rect();
            currentPosition.left = (index % columns) * columnStep;
            currentPosition.right = currentPosition.left + cellWidth;
            currentPosition.top = (index / columns) * rowStep;
            currentPosition.bottom = currentPosition.top + cellHeight;

            // Selector (si la table seleccionada es ésta)
            if (selectedTableId != null &&
                    ((String) selectedTableId).equals(ticketPending.getTable())) {
                // Here the selection matches the ticket's table code, which is what the external
                // tap handlers store in selectedTableId.
                RectF border = new RectF();
                border.left = currentPosition.left - 3;
                border.top = currentPosition.top - 3;
                border.bottom = currentPosition.bottom + 3;
                border.right = currentPosition.right + 3;

                canvas.drawRoundRect(border, cornerRadius, cornerRadius, selectedPaint);
                canvas.drawRoundRect(border, cornerRadius, cornerRadius, selectedStrokePaint);
            }

            expandBounds(currentPosition, contentBounds);

            // The generic table image is the fallback; the block below replaces it with the
            // ordering company's circular logo when the ticket names a company found in the local
            // table and the image loader returns a drawable.
            Drawable bm = cCore.INSTANCE.getTableImageById("mesa01", true).mutate();
            Drawable icon = bm;

            // Se usa el logo de la empresa de pedidos si existe
            String orderCompanyId = ticketPending.getOrderCompanyId();
            if (pBasics.isNotNullAndEmpty(orderCompanyId)) {
                cOrderingCompany orderCompany = cDBOrderingCompanies.getOrderingCompanyById(orderCompanyId);
                if (orderCompany != null) {
                    Drawable maybeIcon = fpWebImage.performCircleImageLoading(orderCompany.url, 0,
                            false, null);
                    if (maybeIcon != null) {
                        icon = maybeIcon;
                    }
                }
            }

            // One density-independent pixel of inset keeps the icon just inside the grey circle so
            // a rim of the circle stays visible.
            int desplazamiento = pBasics.DPtoPixels(1);
            int mTextWidth = (int) textPaint.measureText(ticketPending.getTable());
            int textCenter = (currentPosition.right - currentPosition.left) / 2 + currentPosition.left;
            int textX = textCenter - (mTextWidth / 2);
            // The label is the order code, or N/A when the code is null or empty.
            String orderCode = "N/A";
            if (ticketPending.getOrderCode() != null)
                orderCode = ticketPending.getOrderCode();
            String Label = "N/A";
            if (pBasics.isNotNullAndEmpty(orderCode))
                Label = orderCode;
            canvas.drawText(
                    Label,
                    textX,
                    currentPosition.bottom + 15,
                    textPaint);
            expandBounds(new Rect(
                    textCenter - mTextWidth / 2,
                    currentPosition.bottom + 15,
                    textCenter - mTextWidth / 2 + mTextWidth,
                    currentPosition.bottom + 28
            ), contentBounds);

            // The grey circle fills the cell minus 10 pixels on each side and 20 at the bottom,
            // leaving the lower strip for the amount pill.
            canvas.drawOval(
                    currentPosition.left + 10,
                    currentPosition.top,
                    currentPosition.right - 10,
                    currentPosition.bottom - 20,
                    circlePaint
            );

            icon.setBounds(
                    new Rect(currentPosition.left + 10 + desplazamiento,
                            currentPosition.top + desplazamiento,
                            currentPosition.right - 10 - desplazamiento,
                            currentPosition.bottom - 20 - desplazamiento)
            );

            // Tinting here happens in both image modes, unlike the seat layouts where it is
            // limited to new image mode; a company logo chosen above is tinted just like the
            // default image.
            tintByStatus(ticketPending, icon);

            icon.draw(canvas);

            if (isNewImageMode()) {
                drawMultiTicketIcon(ticketPending, canvas, currentPosition, true);
                // The company badge is called with false, so only the paid check is drawn; the
                // logo is already the cell's main image when one was found.
                drawOrderCompanyBadge(ticketPending, canvas, currentPosition, false);

                labelPaint.setTextSize(11);
                String text = "";
                switch (InfoKind) {
                    case Amount:
                        Double Total = ticketPending.getAmount();
                        Double TotalTips = cTicket.GetPropina(ticketPending);
                        text = cMain.getNFormat().format(Total + TotalTips);
                        break;
                    case Guests:
                        if (ticketPending.getGuests() != 0)
                            text = "#" + String.valueOf(ticketPending.getGuests());
                        break;
                    case SpentTime:
                        Date fecha = pBasics.getDateFromField(ticketPending.getCreationDateTime());
                        text = pBasics.getHHMMFromMilliseconds(Clock.currentTime() - fecha.getTime());
                        break;
                    case User:
                        String u = ticketPending.getCreationUserName();
                        if (u != null && u.length() > 6) u = u.substring(0, 5);
                        if (u != null) text = u;
                        break;
                    case Customer:
                        String c = ticketPending.getCustomerName();
                        if (c != null && c.length() > maxNameLength)
                            c = c.substring(0, maxNameLength);
                        if (c != null) text = c;
                        break;
                }

                int start = (int) labelPaint.measureText(text);
                // Here the amount pill is a fixed strip across the cell's bottom, 10 pixels in
                // from each side and from 18 to 2 pixels above the bottom, drawn with the opaque
                // grey paint instead of the translucent label background.
                canvas.drawRoundRect(
                        new RectF(
                                currentPosition.left + 10,
                                currentPosition.bottom - 18,
                                currentPosition.right - 10,
                                currentPosition.bottom - 2
                        ),
                        5, 5, amountBackgroundPaint);

                // The text is centered on the cell by its measured width; in a 60-pixel cell at x
                // 0 a 30-pixel text starts at x 15.
                int startx = (currentPosition.right - currentPosition.left) / 2 + currentPosition.left - start / 2;

                // Cálculo de la coordenada Y del texto
                float posY = (currentPosition.bottom - 14 - (boldLabelPaint.ascent() + boldLabelPaint.descent()));

                canvas.drawText(
                        text,
                        startx,
                        posY,
                        boldLabelPaint);

                // Proforma icon in the top-left corner, 12 pixels square.
                if (ticketPending.isProformaPrinted()) {
                    RectF proformaRectF = new RectF(
                            currentPosition.left + 3,
                            currentPosition.top + 2,
                            currentPosition.left + 15,
                            currentPosition.top + 14);
                    Drawable proformaDrawable = getResources().getDrawable(R.drawable.act_prt);
                    proformaDrawable.setBounds((int) proformaRectF.left, (int) proformaRectF.top, (int) proformaRectF.right, (int) proformaRectF.bottom);
                    proformaDrawable.draw(canvas);
                }

                // Indicador del tiempo de servicio
                {
                    // Same minute thresholds as the other layouts, with the dot moved to the
                    // top-right corner of the cell.
                    Date fecha = pBasics.getDateFromField(ticketPending.getCreationDateTime());
                    int second_index = (int) ((Clock.currentTime() - fecha.getTime()) / 60000L);
                    RectF shape = new RectF(
                            currentPosition.right - 15,
                            currentPosition.top + 2,
                            currentPosition.right - 3,
                            currentPosition.top + 14);
                    if (second_index < AverageServiceMinutes) {
                        canvas.drawRoundRect(shape, 15.0f, 15.0f, lockedPaint);
                        canvas.drawRoundRect(shape, 15.0f, 15.0f, lockedStrokePaint);
                    } else if (second_index < MaxServiceMinutes) {
                        canvas.drawRoundRect(shape, 15.0f, 15.0f, busyPaint);
                        canvas.drawRoundRect(shape, 15.0f, 15.0f, busyStrokePaint);
                    } else {
                        canvas.drawRoundRect(shape, 15.0f, 15.0f, freePaint);
                        canvas.drawRoundRect(shape, 15.0f, 15.0f, freeStrokePaint);
                    }
                }
            }
            // Incremented only for drawn tickets, matching the external hit tests.
            index++;
        }
    }

    /**
     * An empty override skips LinearLayout's child placement; the only children this view adds are
     * the invisible 2x2 anchors from SimulateComponent.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
    }

    /**
     * Runs one layout under the pan and zoom transform, then, unless the user has pinched,
     * recomputes the scale to fit the content for the next pass. A plan point p reaches the screen
     * at p * scale + offset, the same mapping every hit test applies to cells.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        // Container padre, para obtener el ancho del mismo.
        View parent = (View) this.getParent();

        super.onDraw(canvas);
        // Matched by the restore at the end, so the translate and scale do not leak into later
        // drawing on this canvas.
        canvas.save();

        // Se aplican las transformaciones de Zoom
        canvas.translate(offsetX, offsetY);
        // Translating before scaling keeps offsetX and offsetY in screen pixels, independent of
        // zoom. With scale 2 and offsetX 10, a cell edge at plan x 60 lands at screen x 130.
        canvas.scale(scale, scale);

        // Dispatch order matters: an empty zone wins over everything, then external zones, then
        // the plan or grid choice for ordinary zones.
        if (puestosAdapter != null) {
            if (zone == null || zone.equals(""))
                drawUnzonedLayout(canvas);
            else if (isExternalZone(zone))            // Zonas externas: delivery, ...
                drawExternalPlan(canvas);
            else if ((!getRejillaView()))   // Vista con Plano y no es zona externa
            {
                // A zone without complete coordinates cannot be drawn as a plan, so the grid flag
                // is switched on here and stays on for later passes and taps.
                if (isZonePlanned(zone))
                    drawPlannedLayout(canvas);      // Si la zona tiene plano, dibujarlo. Si no, forzar el drawGridLayout
                else {
                    isGridView = true;
                    drawGridLayout(canvas);
                }
            } else         // Si la vista está en=Rejilla
                drawGridLayout(canvas);
        }

        // AUTO-FIT
        if ((autoFit == false) && (parent != null) && (contentBounds != null)) {
            // The new scale is computed after drawing and so takes effect on the next pass;
            // invalidate below requests that pass only when the value changed.
            float oldScale = scale;
            // Factores de escala calculados para el eje X (anchura) y el eje Y (altura).
            float scaleHorizontal = ((float) parent.getWidth()) / (contentBounds.right + 80);
            float scaleVertical = ((float) parent.getHeight()) / contentBounds.bottom;
            if (scaleHorizontal < 0.5f) scaleHorizontal = 0.5f;
            if (scaleVertical < 0.5f) scaleVertical = 0.5f;
            // En ambos casos se usa el factor horizontal.
            if (scaleHorizontal < scaleVertical) scale = scaleHorizontal;
            else
                scale = scaleHorizontal;

            // Aplica el factor de escala máximo
            float mS = ((float) parent.getWidth()) / (contentWidth + 80);
            // The cap uses contentWidth from the last expandBounds call. With contentWidth 250 and
            // a parent 800 wide, mS = 800 / 330 ≈ 2.42, so a fit scale above that is lowered to
            // it.
            if (scale > mS) scale = mS;

            // Redrawing only on a change lets the cycle settle: the next pass computes the same
            // value and requests no further frame.
            if (oldScale != scale) invalidate();

        }
        canvas.restore();
    }

    /**
     * Truncates each float edge toward zero before merging, so a marker edge at x 10.7 counts as
     * 10.
     */
    public final void expandBoundsF(RectF rf, Rect bound) {
        expandBounds(new Rect((int) rf.left, (int) rf.top, (int) rf.right, (int) rf.bottom), bound);
    }

    /**
     * Grows bound so it covers r and never shrinks it; a rect already inside changes nothing. It
     * also overwrites contentWidth from r alone, so the value left after a pass comes from the
     * last rect added.
     */
    public final void expandBounds(Rect r, Rect bound) {
        if (r.left < bound.left)
            bound.left = r.left;

        if (r.top < bound.top)
            bound.top = r.top;

        if (r.right > bound.right)
            bound.right = r.right;

        if (r.bottom > bound.bottom)
            bound.bottom = r.bottom;
        // A 90-pixel cell gives (90 + 30) * 5 = 600.
        contentWidth = ((r.right - r.left) + 30) * 5;
    }

    public static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

    public ScaleGestureDetector scaleDetector;

    // Variables para el Zoom
    public float scale = 1f;

    // Variables para Pan y Move
    public float lastTouchX;
    /**
     * Last position of the active pointer, the reference for the next move's delta.
     */
    public float lastTouchY;
    /**
     * Pan offsets in screen pixels, applied before the zoom in onDraw and in every hit test; zone
     * and view resets put both back at 10.
     */
    public float offsetX;
    public float offsetY;
    public static final int NO_POINTER = -1;
    /**
     * Id of the pointer that drives panning, NO_POINTER when no gesture is active;
     * ACTION_POINTER_UP hands it to another finger when the active one lifts.
     */
    public int activePointerId = NO_POINTER;
    /**
     * Set once the finger leaves the 25-pixel tap area and kept until release; LongClickTask skips
     * the long press while it is set.
     */
    public boolean isDragging = false;

    /**
     * Always returns true, so this view receives the whole gesture. Per event the pinch detector
     * sees it first; then down records state and arms the long-press task, move pans past the tap
     * slop, and up fires a tap when the finger stayed close and no long press took over.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Quick scale, the double-tap-and-drag zoom, is switched off on every event, leaving the
        // two-finger pinch as the only zoom gesture.
        scaleDetector.setQuickScaleEnabled(false);

        scaleDetector.onTouchEvent(event);

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            // A new press resets the drag and suppression flags first, so state from the previous
            // gesture cannot carry into this one.
            case MotionEvent.ACTION_DOWN: {
                final float x = event.getX();
                final float y = event.getY();

                lastTouchX = x;
                lastTouchY = y;

                downX = x;
                downY = y;

                // At ACTION_DOWN the only finger is at index 0, so its id becomes the active
                // pointer.
                activePointerId = event.getPointerId(0);
                isDragging = false;
                pressed = true;
                suppressClick = false;

                // Each press schedules its own LongClickTask 800 ms ahead. Release does not cancel
                // it; the task itself checks pressed and isDragging when it runs.
                Timer LongTouchTimer = new Timer();
                LongClickTask task = new LongClickTask(this, x, y);
                LongTouchTimer.schedule(task, 800);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (contentBounds == null) break; // No permitir mover si no hay figuras en pantalla.
                //Trasladamos el puntero a su indice numérico para su procesamiento.
                final int pointerIndex = event.findPointerIndex(activePointerId);
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);

                // Movement beyond 25 pixels on either axis starts a drag, and once dragging every
                // move pans. From a press at x 100, a move to x 130 passes because 100 <= 130 -
                // 25, while x 120 alone does not.
                if ((downX <= x - 25 || downY <= y - 25 || downX >= x + 25 || downY >= y + 25) || isDragging) {
                    isDragging = true;
                    // ignoramos si se encuentra en escala, es decir, si se encuentra realizando la animación.
                    if (!scaleDetector.isInProgress()) {
                        final float dx = x - lastTouchX;
                        final float dy = y - lastTouchY;
                        // Variables bandera para restringir el movimiento y que el usuario no se pierda el plano.
                        boolean isXRestrictedStart = false;
                        boolean isYRestrictedStart = false;
                        boolean isXRestrictedEnd = false;
                        boolean isYRestrictedEnd = false;

                        // Calculamos la anchura visible y la altura visible de las figuras.
                        final int visibleWitdh = (int) (contentBounds.width() * scale) ;
                        final int visibleHeight = (int) (contentBounds.height() * scale) ;

                        // Lógica para no sobrepasar el límite superior izquierdo de la pantalla.
                        // X
                        if (getMeasuredWidth() < visibleWitdh) {
                            if (offsetX <= (getMeasuredWidth() - visibleWitdh)) {
                                isXRestrictedStart = true;
                                offsetX = (getMeasuredWidth() - visibleWitdh);
                            }
                        } else if (offsetX <= 10) {
                            isXRestrictedStart = true;
                            offsetX = 10;
                        }

                        // Y
                        if (getMeasuredHeight() < visibleHeight) {
                            if (offsetY <= (getMeasuredHeight() - visibleHeight)) {
                                isYRestrictedStart = true;
                                offsetY = (getMeasuredHeight() - visibleHeight);
                            }
                        } else if (offsetY <= 10) {
                            isYRestrictedStart = true;
                            offsetY = 10;
                        }

                        // Lógica para no sobrepasar los límites deseado, es decir, el ˝ancho completo˝.
                        // X
                        if (getMeasuredWidth() < visibleWitdh) {
                            if (offsetX >= (visibleWitdh - getMeasuredWidth())) {
                                isXRestrictedEnd = true;
                                offsetX = (visibleWitdh - getMeasuredWidth());
                            }
                        } else if (offsetX >= (getMeasuredWidth() - visibleWitdh)) {
                            isXRestrictedEnd = true;
                            offsetX = getMeasuredWidth() - visibleWitdh;
                        }
                        // Y
                        if (getMeasuredHeight() < visibleHeight) {
                            if (offsetY >= getMeasuredHeight()) {
                                isYRestrictedEnd = true;
                                offsetY = getMeasuredHeight();
                            }
                        } else if (offsetY >= (getMeasuredHeight() - visibleHeight)) {
                            isYRestrictedEnd = true;
                            offsetY = (getMeasuredHeight() - visibleHeight);
                        }
                        // Si se sobrepasa el límite en la dirección del movimiento,
                        // se restringe el movimiento en ese eje.
                        if (dx <= 0) {
                            if (!isXRestrictedStart) offsetX += dx;
                        } else {
                            if (!isXRestrictedEnd) offsetX += dx;
                        }

                        if (dy <= 0) {
                            if (!isYRestrictedStart) offsetY += dy;
                        } else {
                            if (!isYRestrictedEnd) offsetY += dy;
                        }

                        // The redraw applies the new offset through the canvas transform and
                        // rebuilds contentBounds in that pass.
                        invalidate();
                    }

                    // The reference point moves even while a pinch is running, so the first pan
                    // after the pinch uses a fresh delta instead of the distance covered during
                    // the zoom.
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                //Trasladamos el puntero a su indice numérico...
                final int pointerIndex = event.findPointerIndex(activePointerId);
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);

                // A release within 25 pixels of the press counts as a tap unless the long-press
                // task has fired, which sets suppressClick.
                if (!suppressClick)
                    if (downX >= x - 25 && downY >= y - 25 && downX <= x + 25 && downY <= y + 25) {
                        clickPlan(x, y);
                    }

                // Clearing pressed here is what makes a pending LongClickTask do nothing when it
                // fires after release.
                activePointerId = NO_POINTER;
                isDragging = false;
                pressed = false;
                break;
            }
            // A cancelled gesture only drops the active pointer id.
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = NO_POINTER;
                break;
            }
            // When the active finger lifts during a multi-touch gesture, another pointer takes
            // over, index 1 if index 0 lifted and index 0 otherwise, and its position becomes the
            // new reference so the pan continues without a jump. A lifting non-active finger
            // changes nothing.
            case MotionEvent.ACTION_POINTER_UP: {
                //Obtenemos el puntero del elemento que se levanto;
                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                //Obtenemos el identificador del puntero...
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // si es el puntero activo, entonces le asignamos un nuevo puntero activo a los eventos... independientemente de cual sea.
                    final int lastPointerIndex = pointerIndex == 0 ? 1 : 0;

                    lastTouchX = event.getX(lastPointerIndex);
                    lastTouchY = event.getY(lastPointerIndex);

                    activePointerId = event.getPointerId(lastPointerIndex);
                }
                break;
            }
        }

        return true;
    }

    /**
     * Pinch handler: multiplies the scale by each step's factor and clamps it to 0.6..3.0. Setting
     * autoFit turns the fit logic in onDraw off, so the chosen zoom survives later passes. From
     * scale 2.8 a factor of 1.2 gives 3.36, stored as 3.0.
     */
    public class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            autoFit = true;
            scale *= detector.getScaleFactor();
            scale = Math.max(0.6f, Math.min(scale, 3.0f));

            invalidate();
            return true;
        }
    }

    /**
     * Routes a tap by zone kind; both targets map the point with the same grid or plan geometry
     * the current layout was drawn with.
     */
    public void clickPlan(float x, float y) {
        if (isExternalZone(zone))
            clickExternalPlan(x, y);
        else
            clickNoExternalPlan(x, y);
    }
    /**
     * Set by LongClickTask after a long press so the release of that same press does not also act
     * as a tap; ACTION_DOWN clears it.
     */
    public boolean suppressClick = false;

    /**
     * Hit tests the external-zone grid by rebuilding each cell with the filter and numbering of
     * drawExternalPlan, mapped to screen pixels. The first cell containing the point is handled
     * and the method returns; a point on no cell does nothing.
     */
    public void clickExternalPlan(float x, float y) {

        String codigo_puesto = "";
        cCommon.ClearFPOSTOAST();
        int index = 0;
        int i;

        for (i = 0; i < listaticketsAdapter.getItemCount(); i++) {
            TicketPending ticketPending = (TicketPending) listaticketsAdapter.getItem(i);

            if (ticketPending == null)
                continue;

            if (!pBasics.isEquals(ticketPending.getZone(),zone))
                continue;

            Rect rc = new Rect();
            rc.left = (index % columns) * columnStep;
            rc.right = rc.left + cellWidth;
            rc.top = (index / columns) * rowStep;
            rc.bottom = rc.top + cellHeight;

            // Plan-to-screen mapping matching the canvas transform in onDraw: with scale 1.5 and
            // offsetX 10, a cell left edge at 120 becomes 190.
            rc.left = (int) ((rc.left * scale) + offsetX);
            rc.top = (int) ((rc.top * scale) + offsetY);
            rc.right = (int) ((rc.right * scale) + offsetX);
            rc.bottom = (int) ((rc.bottom * scale) + offsetY);

            if (x >= rc.left && x <= rc.right)
                if (y >= rc.top && y <= rc.bottom) {
                    // The selection stores the table code, the value drawExternalPlan compares
                    // when it highlights.
                    selectedTableId = ticketPending.getTable();
                    invalidate();

                    codigo_puesto = ticketPending.getTable();

                    // A ticket without owner can be opened or dropped on; one with an owner only
                    // offers the unlock action.
                    if (!pBasics.isNotNullAndEmpty(ticketPending.getOwner())) {
                        int[] relativePosition = new int[2];
                        getLocationInWindow(relativePosition);

                        Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                        // Adds an invisible 2x2 anchor child placed by margins at half the cell's
                        // screen width across and 5 pixels above the cell top; it is removed once
                        // the action runs or a bar item is chosen.
                        LinearLayout locX = SimulateComponent((rc.right - rc.left) / 2, rc.top - 5, 2, 2);

                        boolean isMoving = getIsMoving();
                        if (!isMoving) {
                            // Unpaid tickets follow the PUESTODEFAULTACTION setting, recover or
                            // preview; paid tickets are only previewed.
                            if (!isTicketAlreadyPaid(ticketPending)) {
                                if (isRecoverOnClick()) {
                                    RecuperaTicket(ticketPending);
                                    DeSimulateComponent(locX);
                                } else {
                                    PrevisualizaTicket(ticketPending);
                                    DeSimulateComponent(locX);
                                }
                            } else {
                                PrevisualizaTicket(ticketPending);
                                DeSimulateComponent(locX);
                            }
                        } else {
                            // While a ticket is being moved, the bar offers one drop action that
                            // ends the move onto this ticket.
                            fpActionBar actionBar = new fpActionBar(context);
                            actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                            actionBar.setOverrideHorizontal(false);

                            // ActionBarSetup.configureActionBar receives the kind, the cell's
                            // screen rect and the anchor; its true result gives the bar three
                            // columns instead of two.
                            if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, rc, locX))
                                actionBar.setNumColumns(3);
                            else
                                actionBar.setNumColumns(2);

                            actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drop, "EndMover", cCommon.getLanguageString(R.string.Mover), null));
                            // Each handler runs its action, removes the anchor and hides the bar;
                            // a pick with any other id leaves the bar open.
                            actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                @Override
                                public void onItemClick(final fpAction action) {
                                    if (action != null) {
                                        if (pBasics.isEquals(action.getId(), "EndMover")) {
                                            EndMoverTicket(ticketPending);
                                            DeSimulateComponent(locX);
                                            actionBar.Hide();
                                        }
                                    }
                                }
                            });
                            actionBar.CreateVisualComponent();
                            actionBar.Show();
                        }
                    } else {
                        // Locked ticket: the bar holds only the unlock action, whatever the moving
                        // state.
                        int[] relativePosition = new int[2];
                        getLocationInWindow(relativePosition);

                        Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                        LinearLayout locX = SimulateComponent((rc.right - rc.left) / 2, rc.top - 5, 2, 2);

                        fpActionBar actionBar = new fpActionBar(context);
                        actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                        actionBar.setOverrideHorizontal(false);

                        if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, rc, locX))
                            actionBar.setNumColumns(3);
                        else
                            actionBar.setNumColumns(2);

                        actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Desbloquear", cCommon.getLanguageString(R.string.Desbloquear), null));
                        actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                            @Override
                            public void onItemClick(final fpAction action) {
                                if (action != null) {
                                    if (pBasics.isEquals(action.getId(), "Desbloquear")) {
                                        DesbloqueaTicket(ticketPending);
                                        DeSimulateComponent(locX);
                                        actionBar.Hide();
                                    }
                                }
                            }
                        });
                        actionBar.CreateVisualComponent();
                        actionBar.Show();
                    }
                    // Reported for every hit ticket after its action or menu has been started.
                    if (listener != null) {
                        listener.onPuestoSelect(zone, ticketPending.getTable(), ticketPending);
                    }
                    return;
                }

            // Only counted tickets advance the slot, matching drawExternalPlan.
            index++;
        }
    }
    /**
     * Three hit-test paths mirror the draw paths: an empty zone uses the unzoned ticket rows, plan
     * view uses each seat's stored coordinates, and grid view uses grid slots over seats that are
     * neither floor nor decorator.
     */
    public void clickNoExternalPlan(float x, float y) {
        cCommon.ClearFPOSTOAST();
        if ((zone == null) ||(zone.equals(""))) {
            int index = 0;
            int i;

            for (i = 0; i < listaticketsAdapter.getItemCount(); i++) {
                if (listaticketsAdapter.isTicketSinZona(i)) {
                    Rect rc = new Rect();
                    rc.left = (index % columns) * columnStep;
                    rc.right = rc.left + cellWidth;
                    rc.top = (index / columns) * rowStep;
                    rc.bottom = rc.top + cellHeight;

                    rc.left = (int) ((rc.left * scale) + offsetX);
                    rc.top = (int) ((rc.top * scale) + offsetY);
                    rc.right = (int) ((rc.right * scale) + offsetX);
                    rc.bottom = (int) ((rc.bottom * scale) + offsetY);

                    if (x >= rc.left && x <= rc.right)
                        if (y >= rc.top && y <= rc.bottom) {
                            // The selection stores the row's zone code, the value the unzoned grid
                            // compares when it highlights.
                            selectedTableId = listaticketsAdapter.getTicketZonaCodigo(i);
                            invalidate();

                            // A row with no ticket is a free slot: outside a move it requests a
                            // new ticket with empty zone and code, during a move it offers a drop
                            // onto the unzoned area.
                            TicketPending ticketPending = (TicketPending) listaticketsAdapter.getItem(i);

                            if (ticketPending != null) {
                                if (!pBasics.isNotNullAndEmpty(ticketPending.getOwner())) {
                                    int[] relativePosition = new int[2];
                                    getLocationInWindow(relativePosition);

                                    Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                    LinearLayout locX = SimulateComponent((rc.right - rc.left) / 2, rc.top - 5, 2, 2);

                                    boolean isMoving = getIsMoving();
                                    if (!isMoving) {
                                        if (!isTicketAlreadyPaid(ticketPending)) {
                                            if (isRecoverOnClick()) {
                                                RecuperaTicket(ticketPending);
                                                DeSimulateComponent(locX);
                                            } else {
                                                PrevisualizaTicket(ticketPending);
                                                DeSimulateComponent(locX);
                                            }
                                        } else {
                                            PrevisualizaTicket(ticketPending);
                                            DeSimulateComponent(locX);
                                        }
                                    } else {
                                        // During a move the drop bar appears only when the tapped
                                        // ticket differs from movingTicket by terminal or ticket
                                        // number; tapping the moved ticket itself shows nothing.
                                        if (!(pBasics.isEquals(ticketPending.getTerminal(), movingTicket.getTerminal())&&(pBasics.isEquals(Integer.valueOf(ticketPending.getTicketNumber()),Integer.valueOf(movingTicket.getTicketNumber()))))) {
                                            fpActionBar actionBar = new fpActionBar(context);
                                            actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                            actionBar.setOverrideHorizontal(false);

                                            if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, rc, locX))
                                                actionBar.setNumColumns(3);
                                            else
                                                actionBar.setNumColumns(2);

                                            actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drop, "EndMover", cCommon.getLanguageString(R.string.Mover), null));
                                            actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                                @Override
                                                public void onItemClick(final fpAction action) {
                                                    if (action != null) {
                                                        if (pBasics.isEquals(action.getId(), "EndMover")) {
                                                            EndMoverTicket(ticketPending);
                                                            DeSimulateComponent(locX);
                                                            actionBar.Hide();
                                                        }
                                                    }
                                                }
                                            });
                                            actionBar.CreateVisualComponent();
                                            actionBar.Show();
                                        }
                                    }
                                } else {
                                    int[] relativePosition = new int[2];
                                    getLocationInWindow(relativePosition);

                                    Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                    LinearLayout locX = SimulateComponent((rc.right - rc.left) / 2, rc.top - 5, 2, 2);

                                    fpActionBar actionBar = new fpActionBar(context);
                                    actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                    actionBar.setOverrideHorizontal(false);

                                    if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, rc, locX))
                                        actionBar.setNumColumns(3);
                                    else
                                        actionBar.setNumColumns(2);

                                    actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Desbloquear", cCommon.getLanguageString(R.string.Desbloquear), null));
                                    actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                        @Override
                                        public void onItemClick(final fpAction action) {
                                            if (action != null) {
                                                if (pBasics.isEquals(action.getId(), "Desbloquear")) {
                                                    DesbloqueaTicket(ticketPending);
                                                    DeSimulateComponent(locX);
                                                    actionBar.Hide();
                                                }
                                            }
                                        }
                                    });
                                    actionBar.CreateVisualComponent();
                                    actionBar.Show();
                                }
                            } else {
                                if (!getIsMoving()) {
                                    // Returns straight away, so onPuestoSelect is not called when
                                    // a new ticket is requested from a free slot.
                                    NuevoTicket("", "");
                                    return;
                                } else {
                                    int[] relativePosition = new int[2];
                                    getLocationInWindow(relativePosition);

                                    Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                    LinearLayout locX = SimulateComponent((rc.right - rc.left) / 2, rc.top - 5, 2, 2);

                                    fpActionBar actionBar = new fpActionBar(context);
                                    actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                    actionBar.setOverrideHorizontal(false);

                                    if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, rc, locX))
                                        actionBar.setNumColumns(3);
                                    else
                                        actionBar.setNumColumns(2);

                                    actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drop, "EndMover", cCommon.getLanguageString(R.string.Mover), null));
                                    actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                        @Override
                                        public void onItemClick(final fpAction action) {
                                            if (action != null) {
                                                if (pBasics.isEquals(action.getId(), "EndMover")) {
                                                    // Ends the move with empty zone and table, that is
                                                    // onto the unzoned grid.
                                                    EndMoverTicket("", "");
                                                    DeSimulateComponent(locX);
                                                    actionBar.Hide();
                                                }
                                            }
                                        }
                                    });
                                    actionBar.CreateVisualComponent();
                                    actionBar.Show();
                                }
                            }

                            if (listener != null) {
                                // Unzoned hits report empty zone and seat code.
                                listener.onPuestoSelect("", "", ticketPending);
                            }
                            return;
                        }

                    index++;
                }
            }
        } else {
            // Plan view: seats are tested against their stored coordinates, so no grid counter is
            // kept.
            if (!getRejillaView()) {
                int i;
                for (i = 0; i < puestosAdapter.getCount(); i++) {
                    if (!puestosAdapter.getIsFloor(i))
                        if (!puestosAdapter.getIsDecorator(i)) {
                            // The rect returned by the adapter is turned into screen coordinates
                            // in place.
                            Rect coordinates = puestosAdapter.getCoordinates(i);

                            coordinates.left = (int) ((coordinates.left * scale) + offsetX);
                            coordinates.top = (int) ((coordinates.top * scale) + offsetY);
                            coordinates.right = (int) ((coordinates.right * scale) + offsetX);
                            coordinates.bottom = (int) ((coordinates.bottom * scale) + offsetY);

                            if (x >= coordinates.left && x <= coordinates.right)
                                if (y >= coordinates.top && y <= coordinates.bottom) {
                                    selectedTableId = puestosAdapter.getCodigoPuesto(i);
                                    invalidate();
                                    TicketPending ticketPending = getTicketByPuesto(zone, puestosAdapter.getCodigoPuesto(i));

                                    // Final copies for the anonymous bar listeners below, which
                                    // run later.
                                    final String zoneNew = zone;
                                    final String codigo = puestosAdapter.getCodigoPuesto(i);

                                    boolean isMoving = getIsMoving();
                                    if (ticketPending == null) {
                                        // A free seat outside a move opens a new ticket there
                                        // without a menu; during a move it offers a drop onto this
                                        // zone and seat.
                                        if (!isMoving) {
                                            NuevoTicket(zoneNew, codigo);
                                        } else {
                                            int[] relativePosition = new int[2];

                                            getLocationInWindow(relativePosition);

                                            Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                            LinearLayout locX = SimulateComponent((coordinates.right - coordinates.left) / 2, coordinates.top - 5, 2, 2);

                                            fpActionBar actionBar = new fpActionBar(context);
                                            actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                            actionBar.setOverrideHorizontal(false);
                                            // This bar is configured by hand rather than through
                                            // ActionBarSetup: windowed kind, the seat's screen
                                            // rect as inside rect, the anchor as parent view and
                                            // three columns on a landscape cash register.
                                            actionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
                                            actionBar.setInsideRect(coordinates);

                                            if (pBasics.isLandscapeCashRegister())
                                                actionBar.setNumColumns(3);
                                            else
                                                actionBar.setNumColumns(2);

                                            actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                                            actionBar.setParentView(locX);
                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drop, "EndMover", cCommon.getLanguageString(R.string.Mover), null));
                                            actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                                @Override
                                                public void onItemClick(final fpAction action) {
                                                    if (action != null) {
                                                        if (pBasics.isEquals(action.getId(), "EndMover")) {
                                                            // Dropping onto a free seat passes the target zone
                                                            // and seat code, not a ticket.
                                                            EndMoverTicket(zoneNew, codigo);
                                                            DeSimulateComponent(locX);
                                                            actionBar.Hide();
                                                        }
                                                    }
                                                }
                                            });
                                            actionBar.CreateVisualComponent();
                                            actionBar.Show();
                                        }
                                    } else if (!pBasics.isNotNullAndEmpty(ticketPending.getOwner())) {
                                        // Unlocked ticket: outside a move it opens by the tap
                                        // rule; during a move it offers a drop onto it.
                                        int[] relativePosition = new int[2];
                                        getLocationInWindow(relativePosition);

                                        Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                        LinearLayout locX = SimulateComponent((coordinates.right - coordinates.left) / 2, coordinates.top - 5, 2, 2);

                                        if (!isMoving) {
                                            if (!isTicketAlreadyPaid(ticketPending)) {
                                                if (isRecoverOnClick()) {
                                                    RecuperaTicket(ticketPending);
                                                    DeSimulateComponent(locX);
                                                } else {
                                                    PrevisualizaTicket(ticketPending);
                                                    DeSimulateComponent(locX);
                                                }
                                            } else {
                                                PrevisualizaTicket(ticketPending);
                                                DeSimulateComponent(locX);
                                            }
                                        } else {
                                            fpActionBar actionBar = new fpActionBar(context);
                                            actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                            actionBar.setOverrideHorizontal(false);

                                            if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, coordinates, locX))
                                                actionBar.setNumColumns(3);
                                            else
                                                actionBar.setNumColumns(2);

                                            actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drop, "EndMover", cCommon.getLanguageString(R.string.Mover), null));
                                            actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                                @Override
                                                public void onItemClick(final fpAction action) {
                                                    if (action != null) {
                                                        if (pBasics.isEquals(action.getId(), "EndMover")) {
                                                            EndMoverTicket(ticketPending);
                                                            DeSimulateComponent(locX);
                                                            actionBar.Hide();
                                                        }
                                                    }
                                                }
                                            });
                                            actionBar.CreateVisualComponent();
                                            actionBar.Show();
                                        }
                                    } else {
                                        int[] relativePosition = new int[2];
                                        getLocationInWindow(relativePosition);

                                        Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                        LinearLayout locX = SimulateComponent((coordinates.right - coordinates.left) / 2, coordinates.top - 5, 2, 2);

                                        fpActionBar actionBar = new fpActionBar(context);
                                        actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                        actionBar.setOverrideHorizontal(false);

                                        if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, coordinates, locX))
                                            actionBar.setNumColumns(3);
                                        else
                                            actionBar.setNumColumns(2);

                                        actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Desbloquear", cCommon.getLanguageString(R.string.Desbloquear), null));
                                        actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                            @Override
                                            public void onItemClick(final fpAction action) {
                                                if (action != null) {
                                                    if (pBasics.isEquals(action.getId(), "Desbloquear")) {
                                                        DesbloqueaTicket(ticketPending);
                                                        DeSimulateComponent(locX);
                                                        actionBar.Hide();
                                                    }
                                                }
                                            }
                                        });
                                        actionBar.CreateVisualComponent();
                                        actionBar.Show();
                                    }
                                    if (listener != null) {
                                        // Reported with the current zone and the seat code; the
                                        // ticket is null for a free seat.
                                        listener.onPuestoSelect(zone, puestosAdapter.getCodigoPuesto(i), ticketPending);
                                    }
                                    return;
                                }
                        }
                }
            } else {
                // Grid view: slots are rebuilt with the counting of drawGridLayout, so only seats
                // that are neither floor nor decorator advance the index.
                int index = 0;
                int i;

                for (i = 0; i < puestosAdapter.getCount(); i++) {
                    if (!puestosAdapter.getIsFloor(i))
                        if (!puestosAdapter.getIsDecorator(i)) {
                            Rect rc = new Rect();
                            rc.left = (index % columns) * columnStep;
                            rc.right = rc.left + cellWidth;
                            rc.top = (index / columns) * rowStep;
                            rc.bottom = rc.top + cellHeight;

                            rc.left = (int) ((rc.left * scale) + offsetX);
                            rc.top = (int) ((rc.top * scale) + offsetY);
                            rc.right = (int) ((rc.right * scale) + offsetX);
                            rc.bottom = (int) ((rc.bottom * scale) + offsetY);

                            if (x >= rc.left && x <= rc.right)
                                if (y >= rc.top && y <= rc.bottom) {
                                    selectedTableId = puestosAdapter.getCodigoPuesto(i);
                                    invalidate();

                                    final String zoneNew = zone;
                                    final String codigo = puestosAdapter.getCodigoPuesto(i);

                                    TicketPending ticketPending = getTicketByPuesto(zone, puestosAdapter.getCodigoPuesto(i));

                                    if (ticketPending != null) {
                                        if (!pBasics.isNotNullAndEmpty(ticketPending.getOwner())) {
                                            int[] relativePosition = new int[2];
                                            getLocationInWindow(relativePosition);

                                            Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                            LinearLayout locX = SimulateComponent((rc.right - rc.left) / 2, rc.top - 5, 2, 2);

                                            boolean isMoving = getIsMoving();
                                            if (!isMoving) {
                                                if (!isTicketAlreadyPaid(ticketPending)) {
                                                    if (isRecoverOnClick()) {
                                                        RecuperaTicket(ticketPending);
                                                        DeSimulateComponent(locX);
                                                    } else {
                                                        PrevisualizaTicket(ticketPending);
                                                        DeSimulateComponent(locX);
                                                    }
                                                } else {
                                                    PrevisualizaTicket(ticketPending);
                                                    DeSimulateComponent(locX);
                                                }
                                            } else {
                                                fpActionBar actionBar = new fpActionBar(context);
                                                actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                                actionBar.setOverrideHorizontal(false);

                                                if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, rc, locX))
                                                    actionBar.setNumColumns(3);
                                                else
                                                    actionBar.setNumColumns(2);

                                                actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drop, "EndMover", cCommon.getLanguageString(R.string.Mover), null));
                                                actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                                    @Override
                                                    public void onItemClick(final fpAction action) {
                                                        if (action != null) {
                                                            if (pBasics.isEquals(action.getId(), "EndMover")) {
                                                                EndMoverTicket(ticketPending);
                                                                DeSimulateComponent(locX);
                                                                actionBar.Hide();
                                                            }
                                                        }
                                                    }
                                                });
                                                actionBar.CreateVisualComponent();
                                                actionBar.Show();
                                            }
                                        } else {
                                            int[] relativePosition = new int[2];
                                            getLocationInWindow(relativePosition);

                                            Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                            LinearLayout locX = SimulateComponent((rc.right - rc.left) / 2, rc.top - 5, 2, 2);

                                            fpActionBar actionBar = new fpActionBar(context);
                                            actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                            actionBar.setOverrideHorizontal(false);

                                            if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, rc, locX))
                                                actionBar.setNumColumns(3);
                                            else
                                                actionBar.setNumColumns(2);

                                            actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Desbloquear", cCommon.getLanguageString(R.string.Desbloquear), null));
                                            actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                                @Override
                                                public void onItemClick(final fpAction action) {
                                                    if (action != null) {
                                                        if (pBasics.isEquals(action.getId(), "Desbloquear")) {
                                                            DesbloqueaTicket(ticketPending);
                                                            DeSimulateComponent(locX);
                                                            actionBar.Hide();
                                                        }
                                                    }
                                                }
                                            });
                                            actionBar.CreateVisualComponent();
                                            actionBar.Show();
                                        }
                                    } else {
                                        if (!getIsMoving()) {
                                            NuevoTicket(zoneNew, codigo);
                                        } else {
                                            int[] relativePosition = new int[2];

                                            getLocationInWindow(relativePosition);

                                            Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                            LinearLayout locX = SimulateComponent((rc.right - rc.left) / 2, rc.top - 5, 2, 2);

                                            fpActionBar actionBar = new fpActionBar(context);
                                            actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                            actionBar.setOverrideHorizontal(false);

                                            if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, rc, locX))
                                                actionBar.setNumColumns(3);
                                            else
                                                actionBar.setNumColumns(2);

                                            actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drop, "EndMover", cCommon.getLanguageString(R.string.Mover), null));
                                            actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                                @Override
                                                public void onItemClick(final fpAction action) {
                                                    if (action != null) {
                                                        if (pBasics.isEquals(action.getId(), "EndMover")) {
                                                            EndMoverTicket(zoneNew, codigo);
                                                            DeSimulateComponent(locX);
                                                            actionBar.Hide();
                                                        }
                                                    }
                                                }
                                            });
                                            actionBar.CreateVisualComponent();
                                            actionBar.Show();
                                        }
                                    }

                                    if (listener != null) {
                                        listener.onPuestoSelect(zone, puestosAdapter.getCodigoPuesto(i), ticketPending);
                                    }
                                    return;
                                }
                            // Advanced only for seats that got a slot, matching drawGridLayout.
                            index++;
                        }
                }
            }
        }

    }

    /**
     * Routes a long press the same way clickPlan routes a tap.
     */
    public void longClickPlan(float x, float y) {
        if (isExternalZone(zone))
            longClickExternalPlan(x, y);
        else
            longClickNoExternalPlan(x, y);
    }

    /**
     * A long press on an external ticket opens the full menu for it; nothing happens while a move
     * is in progress or when no zone is set.
     */
    public void longClickExternalPlan(float x, float y) {
        if (!getIsMoving()) {
            cCommon.ClearFPOSTOAST();
            if ((zone != null) && (!zone.equals(""))) {
                int index = 0;
                int i;

                for (i = 0; i < listaticketsAdapter.getItemCount(); i++) {
                    TicketPending ticketPending = (TicketPending) listaticketsAdapter.getItem(i);

                    if (ticketPending == null)
                        continue;

                    if (!pBasics.isEquals(ticketPending.getZone(), zone))
                        continue;

                    Rect rc = new Rect();
                    rc.left = (index % columns) * columnStep;
                    rc.right = rc.left + cellWidth;
                    rc.top = (index / columns) * rowStep;
                    rc.bottom = rc.top + cellHeight;

                    rc.left = (int) ((rc.left * scale) + offsetX);
                    rc.top = (int) ((rc.top * scale) + offsetY);
                    rc.right = (int) ((rc.right * scale) + offsetX);
                    rc.bottom = (int) ((rc.bottom * scale) + offsetY);

                    if (x >= rc.left && x <= rc.right)
                        if (y >= rc.top && y <= rc.bottom) {
                            selectedTableId = ticketPending.getTable();
                            invalidate();

                            String codigo_puesto = ticketPending.getTable();

                            // Unlocked ticket: the menu depends on payment and on whether the
                            // order asks for cancellation.
                            if (!pBasics.isNotNullAndEmpty(ticketPending.getOwner())) {
                                int[] relativePosition = new int[2];
                                getLocationInWindow(relativePosition);

                                Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                LinearLayout locX = SimulateComponent((rc.right - rc.left) / 2, rc.top - 5, 2, 2);

                                fpActionBar actionBar = new fpActionBar(context);
                                actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                actionBar.setOverrideHorizontal(false);

                                if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, rc, locX))
                                    actionBar.setNumColumns(3);
                                else
                                    actionBar.setNumColumns(2);

                                actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);

                                if (!getIsMoving()) {
                                    if (!isTicketAlreadyPaid(ticketPending)) {
                                        // A pending cancellation request narrows the menu to
                                        // accept, deny and preview, so the ticket cannot be
                                        // recovered or charged meanwhile.
                                        if (ticketPending.getOrderCancellationRequested()) {
                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Accept", cCommon.getLanguageString(R.string.acceptcancellation), null));
                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_cancel, "Deny", cCommon.getLanguageString(R.string.denycancellation), null));
                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_info, "Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), null));
                                        } else {
                                            // Normal unpaid ticket: recover, preview, delete,
                                            // proforma and quick charge; external tickets get no
                                            // move or join action.
                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Recuperar", cCommon.getLanguageString(R.string.Recuperar), null));
                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_info, "Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), null));
                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_cancel, "Eliminar", cCommon.getLanguageString(R.string.Eliminar), null));
                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_proforma, "Proforma", cCommon.getLanguageString(R.string.Proforma), null));
                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_precio, "CobroRapido", cCommon.getLanguageString(R.string.Cobro_Rapido), null));
                                        }
                                    } else if (ticketPending.getOrderCancellationRequested()) {
                                        // Paid ticket with a cancellation request: the same three
                                        // choices as for an unpaid one.
                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Accept", cCommon.getLanguageString(R.string.acceptcancellation), null));
                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_cancel, "Deny", cCommon.getLanguageString(R.string.denycancellation), null));
                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_info, "Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), null));
                                    } else {
                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Recuperar", cCommon.getLanguageString(R.string.Recuperar), null));
                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_info, "Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), null));
                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_cancel, "Eliminar", cCommon.getLanguageString(R.string.Eliminar), null));
                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_proforma, "Proforma", cCommon.getLanguageString(R.string.Proforma), null));
                                        // For a paid ticket the CobroRapido action keeps its id
                                        // but shows the Entregar_Pedido text.
                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_precio, "CobroRapido", cCommon.getLanguageString(R.string.Entregar_Pedido), null));
                                    }
                                }

                                // One dispatcher serves all menu variants; every handled id also
                                // removes the anchor and hides the bar.
                                actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                    @Override
                                    public void onItemClick(final fpAction action) {
                                        if (action != null) {
                                            if (pBasics.isEquals(action.getId(), "Accept")) {
                                                AcceptCancellation(ticketPending);
                                                DeSimulateComponent(locX);
                                                actionBar.Hide();
                                            } else if (pBasics.isEquals(action.getId(), "Deny")) {
                                                DenyCancellation(ticketPending);
                                                DeSimulateComponent(locX);
                                                actionBar.Hide();
                                            } else if (pBasics.isEquals(action.getId(), "Recuperar")) {
                                                RecuperaTicket(ticketPending);
                                                DeSimulateComponent(locX);
                                                actionBar.Hide();
                                            } else if (pBasics.isEquals(action.getId(), "Previsualizar")) {
                                                PrevisualizaTicket(ticketPending);
                                                DeSimulateComponent(locX);
                                                actionBar.Hide();
                                            } else if (pBasics.isEquals(action.getId(), "Eliminar")) {
                                                EliminaTicket(ticketPending);
                                                DeSimulateComponent(locX);
                                                actionBar.Hide();
                                            } else if (pBasics.isEquals(action.getId(), "Proforma")) {
                                                ProformaTicket(ticketPending);
                                                DeSimulateComponent(locX);
                                                actionBar.Hide();
                                            } else if (pBasics.isEquals(action.getId(), "CobroRapido")) {
                                                CobroRapidoTicket(ticketPending);
                                                DeSimulateComponent(locX);
                                                actionBar.Hide();
                                            }
                                        }
                                    }
                                });
                                actionBar.CreateVisualComponent();
                                actionBar.Show();
                            } else {
                                int[] relativePosition = new int[2];
                                getLocationInWindow(relativePosition);

                                Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                LinearLayout locX = SimulateComponent((rc.right - rc.left) / 2, rc.top - 5, 2, 2);

                                fpActionBar actionBar = new fpActionBar(context);
                                actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                actionBar.setOverrideHorizontal(false);

                                if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, rc, locX))
                                    actionBar.setNumColumns(3);
                                else
                                    actionBar.setNumColumns(2);

                                actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Desbloquear", cCommon.getLanguageString(R.string.Desbloquear), null));
                                actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                    @Override
                                    public void onItemClick(final fpAction action) {
                                        if (action != null) {
                                            if (pBasics.isEquals(action.getId(), "Desbloquear")) {
                                                DesbloqueaTicket(ticketPending);
                                                DeSimulateComponent(locX);
                                                actionBar.Hide();
                                            }
                                        }
                                    }
                                });
                                actionBar.CreateVisualComponent();
                                actionBar.Show();
                            }
                            if (listener != null) {
                                listener.onPuestoSelect(zone, ticketPending.getTable(), ticketPending);
                            }
                            return;
                        }

                    index++;
                }
            }
        }
    }

    /**
     * Long press on an ordinary zone or the unzoned grid: free seats start a new ticket, unlocked
     * tickets open a menu built from payment, cancellation, configuration and license state, and
     * locked tickets offer unlock. Nothing happens during a move.
     */
    public void longClickNoExternalPlan(float x, float y) {
        if (!getIsMoving()) {
            cCommon.ClearFPOSTOAST();
            if ((zone != null) && (!zone.equals(""))) {
                // Plan view branch; the grid branch further down builds the same menus with grid
                // slot geometry.
                if (!getRejillaView()) {
                    int i;
                    for (i = 0; i < puestosAdapter.getCount(); i++) {
                        if (!puestosAdapter.getIsFloor(i))
                            if (!puestosAdapter.getIsDecorator(i)) {
                                // As in the tap handler, the adapter's rect is converted to screen
                                // coordinates in place.
                                Rect coordinates = puestosAdapter.getCoordinates(i);

                                coordinates.left = (int) ((coordinates.left * scale) + offsetX);
                                coordinates.top = (int) ((coordinates.top * scale) + offsetY);
                                coordinates.right = (int) ((coordinates.right * scale) + offsetX);
                                coordinates.bottom = (int) ((coordinates.bottom * scale) + offsetY);

                                if (x >= coordinates.left && x <= coordinates.right)
                                    if (y >= coordinates.top && y <= coordinates.bottom) {
                                        selectedTableId = puestosAdapter.getCodigoPuesto(i);
                                        invalidate();
                                        TicketPending ticketPending = getTicketByPuesto(zone, puestosAdapter.getCodigoPuesto(i));

                                        final String zoneNew = zone;
                                        final String codigo = puestosAdapter.getCodigoPuesto(i);

                                        // Outside a move, a free seat requests a new ticket at
                                        // this zone and seat without showing a menu.
                                        if (ticketPending == null) {
                                            if (!getIsMoving()) {
                                                NuevoTicket(zoneNew, codigo);
                                            } else {
                                                int[] relativePosition = new int[2];
                                                getLocationInWindow(relativePosition);

                                                Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                                LinearLayout locX = SimulateComponent((coordinates.right - coordinates.left) / 2, coordinates.top - 5, 2, 2);

                                                fpActionBar actionBar = new fpActionBar(context);
                                                actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                                actionBar.setOverrideHorizontal(false);

                                                if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, coordinates, locX))
                                                    actionBar.setNumColumns(3);
                                                else
                                                    actionBar.setNumColumns(2);

                                                actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drop, "EndMover", cCommon.getLanguageString(R.string.Mover), null));
                                                actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                                    @Override
                                                    public void onItemClick(final fpAction action) {
                                                        if (action != null) {
                                                            if (pBasics.isEquals(action.getId(), "EndMover")) {
                                                                EndMoverTicket(zoneNew, codigo);
                                                                DeSimulateComponent(locX);
                                                                actionBar.Hide();
                                                            }
                                                        }
                                                    }
                                                });
                                                actionBar.CreateVisualComponent();
                                                actionBar.Show();
                                            }
                                        } else if (!pBasics.isNotNullAndEmpty(ticketPending.getOwner())) {
                                            int[] relativePosition = new int[2];
                                            getLocationInWindow(relativePosition);

                                            Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                            LinearLayout locX = SimulateComponent((coordinates.right - coordinates.left) / 2, coordinates.top - 5, 2, 2);

                                            // This menu is configured directly: windowed, bounded
                                            // by the seat's screen rect and parented to this view
                                            // rather than the anchor; on a landscape cash register
                                            // it gets four columns and extra width.
                                            fpActionBar actionBar = new fpActionBar(context);
                                            actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                            actionBar.setOverrideHorizontal(false);
                                            actionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
                                            actionBar.setInsideRect(coordinates);
                                            actionBar.setParentView(this);
                                            if (pBasics.isLandscapeCashRegister()) {
                                                actionBar.setLandscapeEcrExtraWidth(true);
                                                actionBar.setNumColumns(4);
                                            } else
                                                actionBar.setNumColumns(2);

                                            actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);

                                            if (!getIsMoving()) {
                                                if (!isTicketAlreadyPaid(ticketPending)) {
                                                    // Cancellation pending: accept, deny and preview,
                                                    // plus New when multi-ticket is enabled.
                                                    if (ticketPending.getOrderCancellationRequested()) {
                                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Accept", cCommon.getLanguageString(R.string.acceptcancellation), null));
                                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_cancel, "Deny", cCommon.getLanguageString(R.string.denycancellation), null));
                                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_info, "Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), null));
                                                        // New is offered only when the MULTITICKET setting
                                                        // of CAJA is exactly S.
                                                        if (isMultiTicketEnabled())
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "New", cCommon.getLanguageString(R.string.Nuevo_Ticket), null));
                                                    } else {
                                                        // Normal unpaid ticket: the full menu, with move and
                                                        // join added only under the license rule below.
                                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Recuperar", cCommon.getLanguageString(R.string.Recuperar), null));
                                                        if (isMultiTicketEnabled())
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "New", cCommon.getLanguageString(R.string.Nuevo_Ticket), null));
                                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_info, "Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), null));
                                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_cancel, "Eliminar", cCommon.getLanguageString(R.string.Eliminar), null));
                                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_proforma, "Proforma", cCommon.getLanguageString(R.string.Proforma), null));
                                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_precio, "CobroRapido", cCommon.getLanguageString(R.string.Cobro_Rapido), null));
                                                        // Move is allowed on any non-core license, and on a
                                                        // core license only with the advanced_upgrade
                                                        // add-on.
                                                        if (!cLicenseManager.isLicenseCore() || (cLicenseManager.isLicenseCore() && cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade)))
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drag, "BeginMover", cCommon.getLanguageString(R.string.Mover), null));

                                                        // Si la mesa tiene más de un ticket se ofrece unirlos (licencia avanzada)
                                                        if (hasMultipleTicketsAtSeat(zoneNew, codigo) && (!cLicenseManager.isLicenseCore() || (cLicenseManager.isLicenseCore() && cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade))))
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_invitacion, "JoinAllTickets", cCommon.getLanguageString(R.string.JoinAllTickets), null));
                                                    }
                                                } else if (ticketPending.getOrderCancellationRequested()) {
                                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Accept", cCommon.getLanguageString(R.string.acceptcancellation), null));
                                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_cancel, "Deny", cCommon.getLanguageString(R.string.denycancellation), null));
                                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_info, "Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), null));
                                                    if (isMultiTicketEnabled())
                                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "New", cCommon.getLanguageString(R.string.Nuevo_Ticket), null));
                                                } else {
                                                    // Paid ticket without cancellation: the same actions
                                                    // except join, with quick charge labeled
                                                    // Entregar_Pedido.
                                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Recuperar", cCommon.getLanguageString(R.string.Recuperar), null));
                                                    if (isMultiTicketEnabled())
                                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "New", cCommon.getLanguageString(R.string.Nuevo_Ticket), null));
                                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_info, "Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), null));
                                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_cancel, "Eliminar", cCommon.getLanguageString(R.string.Eliminar), null));
                                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_proforma, "Proforma", cCommon.getLanguageString(R.string.Proforma), null));
                                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_precio, "CobroRapido", cCommon.getLanguageString(R.string.Entregar_Pedido), null));
                                                    if (!cLicenseManager.isLicenseCore() || (cLicenseManager.isLicenseCore() && cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade)))
                                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drag, "BeginMover", cCommon.getLanguageString(R.string.Mover), null));
                                                }
                                            } else {
                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drop, "EndMover", cCommon.getLanguageString(R.string.Mover), null));
                                            }

                                            // The dispatcher covers every id any branch above can
                                            // add, including New, BeginMover, EndMover and
                                            // JoinAllTickets.
                                            actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                                @Override
                                                public void onItemClick(final fpAction action) {
                                                    if (action != null) {
                                                        if (pBasics.isEquals(action.getId(), "Accept")) {
                                                            AcceptCancellation(ticketPending);
                                                            DeSimulateComponent(locX);
                                                            actionBar.Hide();
                                                        } else if (pBasics.isEquals(action.getId(), "Deny")) {
                                                            DenyCancellation(ticketPending);
                                                            DeSimulateComponent(locX);
                                                            actionBar.Hide();
                                                        } else if (pBasics.isEquals(action.getId(), "New")) {
                                                            NuevoTicket(zoneNew, codigo);
                                                            DeSimulateComponent(locX);
                                                            actionBar.Hide();
                                                        } else if (pBasics.isEquals(action.getId(), "Recuperar")) {
                                                            RecuperaTicket(ticketPending);
                                                            DeSimulateComponent(locX);
                                                            actionBar.Hide();
                                                        } else if (pBasics.isEquals(action.getId(), "Previsualizar")) {
                                                            PrevisualizaTicket(ticketPending);
                                                            DeSimulateComponent(locX);
                                                            actionBar.Hide();
                                                        } else if (pBasics.isEquals(action.getId(), "Eliminar")) {
                                                            EliminaTicket(ticketPending);
                                                            DeSimulateComponent(locX);
                                                            actionBar.Hide();
                                                        } else if (pBasics.isEquals(action.getId(), "Proforma")) {
                                                            ProformaTicket(ticketPending);
                                                            DeSimulateComponent(locX);
                                                            actionBar.Hide();
                                                        } else if (pBasics.isEquals(action.getId(), "CobroRapido")) {
                                                            CobroRapidoTicket(ticketPending);
                                                            DeSimulateComponent(locX);
                                                            actionBar.Hide();
                                                        } else if (pBasics.isEquals(action.getId(), "BeginMover")) {
                                                            // Starting a move only marks state and notifies; the
                                                            // drop happens on a later tap.
                                                            BeginMoverTicket(ticketPending);
                                                            DeSimulateComponent(locX);
                                                            actionBar.Hide();
                                                        } else if (pBasics.isEquals(action.getId(), "EndMover")) {
                                                            EndMoverTicket(ticketPending);
                                                            DeSimulateComponent(locX);
                                                            actionBar.Hide();
                                                        } else if (pBasics.isEquals(action.getId(), "JoinAllTickets")) {
                                                            // Join asks the listener to merge all tickets at
                                                            // this zone and seat; the offer appears only when
                                                            // hasMultipleTicketsAtSeat finds more than one.
                                                            joinAllTickets(zoneNew, codigo);
                                                            DeSimulateComponent(locX);
                                                            actionBar.Hide();
                                                        }
                                                    }
                                                }
                                            });
                                            actionBar.CreateVisualComponent();
                                            actionBar.Show();
                                        } else {
                                            int[] relativePosition = new int[2];
                                            getLocationInWindow(relativePosition);

                                            Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                            LinearLayout locX = SimulateComponent((coordinates.right - coordinates.left) / 2, coordinates.top - 5, 2, 2);

                                            fpActionBar actionBar = new fpActionBar(context);
                                            actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                            actionBar.setOverrideHorizontal(false);

                                            if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, coordinates, locX))
                                                actionBar.setNumColumns(3);
                                            else
                                                actionBar.setNumColumns(2);

                                            actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Desbloquear", cCommon.getLanguageString(R.string.Desbloquear), null));
                                            actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                                @Override
                                                public void onItemClick(final fpAction action) {
                                                    if (action != null) {
                                                        if (pBasics.isEquals(action.getId(), "Desbloquear")) {
                                                            DesbloqueaTicket(ticketPending);
                                                            DeSimulateComponent(locX);
                                                            actionBar.Hide();
                                                        }
                                                    }
                                                }
                                            });
                                            actionBar.CreateVisualComponent();
                                            actionBar.Show();
                                        }
                                        if (listener != null) {
                                            listener.onPuestoSelect(zone, puestosAdapter.getCodigoPuesto(i), ticketPending);
                                        }
                                        return;
                                    }
                            }
                    }
                } else {
                    // Grid branch: the same decisions as the plan branch, with cells rebuilt from
                    // the grid slot counter.
                    int index = 0;
                    int i;

                    for (i = 0; i < puestosAdapter.getCount(); i++) {
                        if (!puestosAdapter.getIsFloor(i))
                            if (!puestosAdapter.getIsDecorator(i)) {
                                Rect rc = new Rect();
                                rc.left = (index % columns) * columnStep;
                                rc.right = rc.left + cellWidth;
                                rc.top = (index / columns) * rowStep;
                                rc.bottom = rc.top + cellHeight;

                                rc.left = (int) ((rc.left * scale) + offsetX);
                                rc.top = (int) ((rc.top * scale) + offsetY);
                                rc.right = (int) ((rc.right * scale) + offsetX);
                                rc.bottom = (int) ((rc.bottom * scale) + offsetY);

                                if (x >= rc.left && x <= rc.right)
                                    if (y >= rc.top && y <= rc.bottom) {
                                        selectedTableId = puestosAdapter.getCodigoPuesto(i);
                                        invalidate();

                                        final String zoneNew = zone;
                                        final String codigo = puestosAdapter.getCodigoPuesto(i);

                                        TicketPending ticketPending = getTicketByPuesto(zone, puestosAdapter.getCodigoPuesto(i));

                                        if (ticketPending != null) {
                                            if (!pBasics.isNotNullAndEmpty(ticketPending.getOwner())) {
                                                int[] relativePosition = new int[2];
                                                getLocationInWindow(relativePosition);

                                                Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                                LinearLayout locX = SimulateComponent((rc.right - rc.left) / 2, rc.top - 5, 2, 2);
                                                fpActionBar actionBar = new fpActionBar(context);
                                                actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                                actionBar.setOverrideHorizontal(false);

                                                // When ActionBarSetup reports true the menu gets
                                                // four columns with extra width, otherwise two.
                                                if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, rc, locX)) {
                                                    actionBar.setNumColumns(4);
                                                    actionBar.setLandscapeEcrExtraWidth(true);
                                                } else
                                                    actionBar.setNumColumns(2);

                                                actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);

                                                boolean isMoving = getIsMoving();
                                                if (!isMoving) {
                                                    if (!isTicketAlreadyPaid(ticketPending)) {
                                                        if (ticketPending.getOrderCancellationRequested()) {
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Accept", cCommon.getLanguageString(R.string.acceptcancellation), null));
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_cancel, "Deny", cCommon.getLanguageString(R.string.denycancellation), null));
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_info, "Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), null));
                                                            if (isMultiTicketEnabled())
                                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "New", cCommon.getLanguageString(R.string.Nuevo_Ticket), null));
                                                        } else {
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Recuperar", cCommon.getLanguageString(R.string.Recuperar), null));
                                                            if (isMultiTicketEnabled())
                                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "New", cCommon.getLanguageString(R.string.Nuevo_Ticket), null));
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_info, "Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), null));
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_cancel, "Eliminar", cCommon.getLanguageString(R.string.Eliminar), null));
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_proforma, "Proforma", cCommon.getLanguageString(R.string.Proforma), null));
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_precio, "CobroRapido", cCommon.getLanguageString(R.string.Cobro_Rapido), null));
                                                            if (!cLicenseManager.isLicenseCore() || (cLicenseManager.isLicenseCore() && cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade)))
                                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drag, "BeginMover", cCommon.getLanguageString(R.string.Mover), null));

                                                            // Si la mesa tiene más de un ticket se ofrece unirlos (licencia avanzada)
                                                            if (hasMultipleTicketsAtSeat(zoneNew, codigo) && (!cLicenseManager.isLicenseCore() || (cLicenseManager.isLicenseCore() && cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade))))
                                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_invitacion, "JoinAllTickets", cCommon.getLanguageString(R.string.JoinAllTickets), null));
                                                        }
                                                    } else {
                                                        if (ticketPending.getOrderCancellationRequested()) {
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Accept", cCommon.getLanguageString(R.string.acceptcancellation), null));
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_cancel, "Deny", cCommon.getLanguageString(R.string.denycancellation), null));
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_info, "Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), null));
                                                            if (isMultiTicketEnabled())
                                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "New", cCommon.getLanguageString(R.string.Nuevo_Ticket), null));
                                                        } else {
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Recuperar", cCommon.getLanguageString(R.string.Recuperar), null));
                                                            if (isMultiTicketEnabled())
                                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "New", cCommon.getLanguageString(R.string.Nuevo_Ticket), null));
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_info, "Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), null));
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_cancel, "Eliminar", cCommon.getLanguageString(R.string.Eliminar), null));
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_proforma, "Proforma", cCommon.getLanguageString(R.string.Proforma), null));
                                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_precio, "CobroRapido", cCommon.getLanguageString(R.string.Entregar_Pedido), null));
                                                            if (!cLicenseManager.isLicenseCore() || (cLicenseManager.isLicenseCore() && cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade)))
                                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drag, "BeginMover", cCommon.getLanguageString(R.string.Mover), null));
                                                        }
                                                    }
                                                } else {
                                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drop, "EndMover", cCommon.getLanguageString(R.string.Mover), null));
                                                }

                                                actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                                    @Override
                                                    public void onItemClick(final fpAction action) {
                                                        if (action != null) {
                                                            if (pBasics.isEquals(action.getId(), "Accept")) {
                                                                AcceptCancellation(ticketPending);
                                                                DeSimulateComponent(locX);
                                                                actionBar.Hide();
                                                            } else if (pBasics.isEquals(action.getId(), "Deny")) {
                                                                DenyCancellation(ticketPending);
                                                                DeSimulateComponent(locX);
                                                                actionBar.Hide();
                                                            } else if (pBasics.isEquals(action.getId(), "New")) {
                                                                NuevoTicket(zoneNew, codigo);
                                                                DeSimulateComponent(locX);
                                                                actionBar.Hide();
                                                            } else if (pBasics.isEquals(action.getId(), "Recuperar")) {
                                                                RecuperaTicket(ticketPending);
                                                                DeSimulateComponent(locX);
                                                                actionBar.Hide();
                                                            } else if (pBasics.isEquals(action.getId(), "Previsualizar")) {
                                                                PrevisualizaTicket(ticketPending);
                                                                DeSimulateComponent(locX);
                                                                actionBar.Hide();
                                                            } else if (pBasics.isEquals(action.getId(), "Eliminar")) {
                                                                EliminaTicket(ticketPending);
                                                                DeSimulateComponent(locX);
                                                                actionBar.Hide();
                                                            } else if (pBasics.isEquals(action.getId(), "Proforma")) {
                                                                ProformaTicket(ticketPending);
                                                                DeSimulateComponent(locX);
                                                                actionBar.Hide();
                                                            } else if (pBasics.isEquals(action.getId(), "CobroRapido")) {
                                                                CobroRapidoTicket(ticketPending);
                                                                DeSimulateComponent(locX);
                                                                actionBar.Hide();
                                                            } else if (pBasics.isEquals(action.getId(), "BeginMover")) {
                                                                BeginMoverTicket(ticketPending);
                                                                DeSimulateComponent(locX);
                                                                actionBar.Hide();
                                                            } else if (pBasics.isEquals(action.getId(), "EndMover")) {
                                                                EndMoverTicket(ticketPending);
                                                                DeSimulateComponent(locX);
                                                                actionBar.Hide();
                                                            } else if (pBasics.isEquals(action.getId(), "JoinAllTickets")) {
                                                                joinAllTickets(zoneNew, codigo);
                                                                DeSimulateComponent(locX);
                                                                actionBar.Hide();
                                                            }
                                                        }
                                                    }
                                                });
                                                actionBar.CreateVisualComponent();
                                                actionBar.Show();
                                            } else {
                                                int[] relativePosition = new int[2];
                                                getLocationInWindow(relativePosition);

                                                Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                                LinearLayout locX = SimulateComponent((rc.right - rc.left) / 2, rc.top - 5, 2, 2);

                                                fpActionBar actionBar = new fpActionBar(context);
                                                actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                                actionBar.setOverrideHorizontal(false);

                                                if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, rc, locX))
                                                    actionBar.setNumColumns(3);
                                                else
                                                    actionBar.setNumColumns(2);

                                                actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Desbloquear", cCommon.getLanguageString(R.string.Desbloquear), null));
                                                actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                                    @Override
                                                    public void onItemClick(final fpAction action) {
                                                        if (action != null) {
                                                            if (pBasics.isEquals(action.getId(), "Desbloquear")) {
                                                                DesbloqueaTicket(ticketPending);
                                                                DeSimulateComponent(locX);
                                                                actionBar.Hide();
                                                            }
                                                        }
                                                    }
                                                });
                                                actionBar.CreateVisualComponent();
                                                actionBar.Show();
                                            }
                                        } else {
                                            if (!getIsMoving()) {
                                                NuevoTicket(zoneNew, codigo);
                                            } else {
                                                int[] relativePosition = new int[2];

                                                getLocationInWindow(relativePosition);

                                                Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                                LinearLayout locX = SimulateComponent((rc.right - rc.left) / 2, rc.top - 5, 2, 2);

                                                fpActionBar actionBar = new fpActionBar(context);
                                                actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                                actionBar.setOverrideHorizontal(false);

                                                if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, rc, locX))
                                                    actionBar.setNumColumns(3);
                                                else
                                                    actionBar.setNumColumns(2);

                                                actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drop, "EndMover", cCommon.getLanguageString(R.string.Mover), null));
                                                actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                                    @Override
                                                    public void onItemClick(final fpAction action) {
                                                        if (action != null) {
                                                            if (pBasics.isEquals(action.getId(), "EndMover")) {
                                                                EndMoverTicket(zoneNew, codigo);
                                                                DeSimulateComponent(locX);
                                                                actionBar.Hide();
                                                            }
                                                        }
                                                    }
                                                });
                                                actionBar.CreateVisualComponent();
                                                actionBar.Show();
                                            }
                                        }

                                        if (listener != null) {
                                            listener.onPuestoSelect(zone, puestosAdapter.getCodigoPuesto(i), ticketPending);
                                        }
                                        return;
                                    }
                                index++;
                            }
                    }
                }
            } else {
                // Unzoned grid branch: menus here never offer New or JoinAllTickets, and a free
                // slot starts a ticket with empty zone and code.
                int index = 0;
                int i;

                for (i = 0; i < listaticketsAdapter.getItemCount(); i++) {
                    if (listaticketsAdapter.isTicketSinZona(i)) {
                        Rect rc = new Rect();
                        rc.left = (index % columns) * columnStep;
                        rc.right = rc.left + cellWidth;
                        rc.top = (index / columns) * rowStep;
                        rc.bottom = rc.top + cellHeight;

                        rc.left = (int) ((rc.left * scale) + offsetX);
                        rc.top = (int) ((rc.top * scale) + offsetY);
                        rc.right = (int) ((rc.right * scale) + offsetX);
                        rc.bottom = (int) ((rc.bottom * scale) + offsetY);

                        if (x >= rc.left && x <= rc.right)
                            if (y >= rc.top && y <= rc.bottom) {
                                selectedTableId = listaticketsAdapter.getTicketZonaCodigo(i);
                                invalidate();

                                TicketPending ticketPending = (TicketPending) listaticketsAdapter.getItem(i);

                                if (ticketPending != null) {
                                    if (!pBasics.isNotNullAndEmpty(ticketPending.getOwner())) {
                                        int[] relativePosition = new int[2];
                                        getLocationInWindow(relativePosition);

                                        Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                        LinearLayout locX = SimulateComponent((rc.right - rc.left) / 2, rc.top - 5, 2, 2);

                                        fpActionBar actionBar = new fpActionBar(context);
                                        actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                        actionBar.setOverrideHorizontal(false);

                                        if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, rc, locX)) {
                                            actionBar.setNumColumns(4);
                                            actionBar.setLandscapeEcrExtraWidth(true);
                                        } else
                                            actionBar.setNumColumns(2);

                                        actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);

                                        if (!getIsMoving()) {
                                            if (!isTicketAlreadyPaid(ticketPending)) {
                                                if (ticketPending.getOrderCancellationRequested()) {
                                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Accept", cCommon.getLanguageString(R.string.acceptcancellation), null));
                                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_cancel, "Deny", cCommon.getLanguageString(R.string.denycancellation), null));
                                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_info, "Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), null));
                                                } else {
                                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Recuperar", cCommon.getLanguageString(R.string.Recuperar), null));
                                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_info, "Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), null));
                                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_cancel, "Eliminar", cCommon.getLanguageString(R.string.Eliminar), null));
                                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_proforma, "Proforma", cCommon.getLanguageString(R.string.Proforma), null));
                                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_precio, "CobroRapido", cCommon.getLanguageString(R.string.Cobro_Rapido), null));
                                                    if (!cLicenseManager.isLicenseCore() || (cLicenseManager.isLicenseCore() && cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade)))
                                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drag, "BeginMover", cCommon.getLanguageString(R.string.Mover), null));
                                                }
                                            } else if (ticketPending.getOrderCancellationRequested()) {
                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Accept", cCommon.getLanguageString(R.string.acceptcancellation), null));
                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_cancel, "Deny", cCommon.getLanguageString(R.string.denycancellation), null));
                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_info, "Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), null));
                                            } else {
                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Recuperar", cCommon.getLanguageString(R.string.Recuperar), null));
                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_info, "Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), null));
                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_cancel, "Eliminar", cCommon.getLanguageString(R.string.Eliminar), null));
                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_proforma, "Proforma", cCommon.getLanguageString(R.string.Proforma), null));
                                                actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_precio, "CobroRapido", cCommon.getLanguageString(R.string.Entregar_Pedido), null));
                                                if (!cLicenseManager.isLicenseCore() || (cLicenseManager.isLicenseCore() && cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade)))
                                                    actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drag, "BeginMover", cCommon.getLanguageString(R.string.Mover), null));
                                            }
                                        } else {
                                            actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drop, "EndMover", cCommon.getLanguageString(R.string.Mover), null));
                                        }

                                        actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                            @Override
                                            public void onItemClick(final fpAction action) {
                                                if (action != null) {
                                                    if (pBasics.isEquals(action.getId(), "Accept")) {
                                                        AcceptCancellation(ticketPending);
                                                        DeSimulateComponent(locX);
                                                        actionBar.Hide();
                                                    } else if (pBasics.isEquals(action.getId(), "Deny")) {
                                                        DenyCancellation(ticketPending);
                                                        DeSimulateComponent(locX);
                                                        actionBar.Hide();
                                                    } else if (pBasics.isEquals(action.getId(), "Recuperar")) {
                                                        RecuperaTicket(ticketPending);
                                                        DeSimulateComponent(locX);
                                                        actionBar.Hide();
                                                    } else if (pBasics.isEquals(action.getId(), "Previsualizar")) {
                                                        PrevisualizaTicket(ticketPending);
                                                        DeSimulateComponent(locX);
                                                        actionBar.Hide();
                                                    } else if (pBasics.isEquals(action.getId(), "Eliminar")) {
                                                        EliminaTicket(ticketPending);
                                                        DeSimulateComponent(locX);
                                                        actionBar.Hide();
                                                    } else if (pBasics.isEquals(action.getId(), "Proforma")) {
                                                        ProformaTicket(ticketPending);
                                                        DeSimulateComponent(locX);
                                                        actionBar.Hide();
                                                    } else if (pBasics.isEquals(action.getId(), "CobroRapido")) {
                                                        CobroRapidoTicket(ticketPending);
                                                        DeSimulateComponent(locX);
                                                        actionBar.Hide();
                                                    } else if (pBasics.isEquals(action.getId(), "BeginMover")) {
                                                        BeginMoverTicket(ticketPending);
                                                        DeSimulateComponent(locX);
                                                        actionBar.Hide();
                                                    } else if (pBasics.isEquals(action.getId(), "EndMover")) {
                                                        EndMoverTicket(ticketPending);
                                                        DeSimulateComponent(locX);
                                                        actionBar.Hide();
                                                    }
                                                }
                                            }
                                        });
                                        actionBar.CreateVisualComponent();
                                        actionBar.Show();
                                    } else {
                                        int[] relativePosition = new int[2];
                                        getLocationInWindow(relativePosition);

                                        Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                        LinearLayout locX = SimulateComponent((rc.right - rc.left) / 2, rc.top - 5, 2, 2);

                                        fpActionBar actionBar = new fpActionBar(context);
                                        actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                        actionBar.setOverrideHorizontal(false);

                                        if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, rc, locX))
                                            actionBar.setNumColumns(3);
                                        else
                                            actionBar.setNumColumns(2);

                                        actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_add, "Desbloquear", cCommon.getLanguageString(R.string.Desbloquear), null));
                                        actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                            @Override
                                            public void onItemClick(final fpAction action) {
                                                if (action != null) {
                                                    if (pBasics.isEquals(action.getId(), "Desbloquear")) {
                                                        DesbloqueaTicket(ticketPending);
                                                        DeSimulateComponent(locX);
                                                        actionBar.Hide();
                                                    }
                                                }
                                            }
                                        });
                                        actionBar.CreateVisualComponent();
                                        actionBar.Show();
                                    }
                                } else {
                                    if (!getIsMoving()) {
                                        // Returns before onPuestoSelect, as the tap handler does
                                        // for a free slot.
                                        NuevoTicket("", "");
                                        return;
                                    } else {
                                        int[] relativePosition = new int[2];
                                        getLocationInWindow(relativePosition);

                                        Rect rc2 = new Rect(relativePosition[0], relativePosition[1], relativePosition[0] + this.getWidth(), relativePosition[1] + this.getHeight());
                                        LinearLayout locX = SimulateComponent((rc.right - rc.left) / 2, rc.top - 5, 2, 2);

                                        fpActionBar actionBar = new fpActionBar(context);
                                        actionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                                        actionBar.setOverrideHorizontal(false);

                                        if (ActionBarSetup.configureActionBar(actionBar, fpActionBar.gsActionBarKindEnum.Windowed, rc, locX))
                                            actionBar.setNumColumns(3);
                                        else
                                            actionBar.setNumColumns(2);

                                        actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                                        actionBar.AddAction(PlanActions.createPlanAction(this, R.drawable.act_drop, "EndMover", cCommon.getLanguageString(R.string.Mover), null));
                                        actionBar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                                            @Override
                                            public void onItemClick(final fpAction action) {
                                                if (action != null) {
                                                    if (pBasics.isEquals(action.getId(), "EndMover")) {
                                                        EndMoverTicket("", "");
                                                        DeSimulateComponent(locX);
                                                        actionBar.Hide();
                                                    }
                                                }
                                            }
                                        });
                                        actionBar.CreateVisualComponent();
                                        actionBar.Show();
                                    }
                                }

                                if (listener != null) {
                                    listener.onPuestoSelect("", "", ticketPending);
                                }
                                return;
                            }

                        index++;
                    }
                }
            }
        }
    }

    public void ShowToast(Context context, String text) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root passed to inflate is looked up among this view's own children by id.
        View layout = inflater.inflate(R.layout.toaster, (ViewGroup) findViewById(R.id.toast_layout_root));

        ImageView image = (ImageView) layout.findViewById(R.id.toaster_image);
        image.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "icon", ""));
        TextView textView = (TextView) layout.findViewById(R.id.toaster_text);
        textView.setText(text);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Forwards the zone and seat to the listener, which does the merging.
     */
    public void joinAllTickets(String zone, String table) {
        if (listener != null)
            listener.onJoinTableTickets(zone,table);
    }

    /**
     * Forwards terminal and ticket number together with the ticket itself; like the other
     * forwarding methods below, it does nothing without a listener and expects a non-null ticket.
     */
    public void RecuperaTicket(TicketPending ticketPending) {
        if (listener != null) {
            listener.onTicketRecover(ticketPending.getTerminal(), ticketPending.getTicketNumber(), ticketPending);
        }
    }

    public void PrevisualizaTicket(TicketPending ticketPending) {
        if (listener != null) {
            listener.onTicketPreview(ticketPending.getTerminal(), ticketPending.getTicketNumber(), ticketPending);
        }
    }

    public void EliminaTicket(TicketPending ticketPending) {
        if (listener != null) {
            listener.onTicketDelete(ticketPending.getTerminal(), ticketPending.getTicketNumber(), ticketPending);
        }
    }

    public void ProformaTicket(TicketPending ticketPending) {
        if (listener != null) {
            listener.onTicketProforma(ticketPending.getTerminal(), ticketPending.getTicketNumber(), ticketPending);
        }
    }

    public void CobroRapidoTicket(TicketPending ticketPending) {
        if (listener != null) {
            listener.onTicketCobroRapido(ticketPending.getTerminal(), ticketPending.getTicketNumber(), ticketPending);
        }
    }

    public void DesbloqueaTicket(TicketPending ticketPending) {
        if (listener != null) {
            listener.onTicketDesbloquea(ticketPending.getTerminal(), ticketPending.getTicketNumber(), ticketPending);
        }
    }

    /**
     * Marks the move as started before notifying, so the listener already sees getIsMoving() true
     * and the next tap offers drop actions.
     */
    public void BeginMoverTicket(TicketPending ticketPending) {
        movingTicket = ticketPending;
        BeginMoving();
        if (listener != null) {
            listener.onTicketBeginMove(ticketPending.getTerminal(), ticketPending.getTicketNumber(), ticketPending);
        }
    }

    /**
     * Ends a move onto an existing ticket: the listener gets the target ticket's terminal and
     * number with empty zone and code, and the moving state is cleared after the callback returns.
     */
    public void EndMoverTicket(TicketPending ticketPending) {
        if (listener != null) {
            listener.onTicketEndMove(ticketPending.getTerminal(), ticketPending.getTicketNumber(), "", "", ticketPending);
        }
        movingTicket = null;
        EndMoving();
    }
    /**
     * Ends a move onto a free seat or the unzoned area: empty terminal, ticket number 0 and a null
     * ticket, with the target zone and table carried instead.
     */
    public void EndMoverTicket(String zone, String table) {
        if (listener != null) {
            listener.onTicketEndMove("", 0, zone, table, null);
        }
        movingTicket = null;
        EndMoving();
    }

    /**
     * Both cancellation answers only forward the ticket; nothing is checked here.
     */
    public void AcceptCancellation(TicketPending ticketPending) {
        if (listener != null)
            listener.onAcceptCancellation(ticketPending);
    }

    public void DenyCancellation(TicketPending ticketPending) {
        if (listener != null)
            listener.onDenyCancellation(ticketPending);
    }

    /**
     * Reads the cash register code from configuration at call time and passes it with the target
     * zone and seat, both empty for the unzoned grid.
     */
    public void NuevoTicket(String zone, String codigo) {
        if (listener != null) {
            listener.onTicketNew(zone, codigo, fpConfigData.getConfig("CAJA", "CAJA"));
        }
    }

    /**
     * Switches zone only when the argument differs from the current one, resets pan to 10,10 and
     * zoom to 1, re-enables fitting, rebuilds the seat adapter and picks plan or grid view from
     * the new zone's coordinates. A null argument differs from any zone and is stored as an empty
     * string.
     */
    public void setZoneAndSetMode(String tipoZona) {
        if (!zone.equals(tipoZona)) {
            if ((tipoZona == null) || (tipoZona.equals("")))
                zone = "";
            else
                zone = tipoZona;
            if ((zone.equals(""))) {
                offsetX = 10f;
                offsetY = 10f;
                scale = 1f;
            } else {
                offsetX = 10f;
                offsetY = 10f;
                scale = 1f;
            }
            autoFit = false;
            puestosAdapter = new cPuestosAdapter(context, zone);
            // Must follow the adapter rebuild, since isZonePlanned reads the current
            // puestosAdapter.
            if (isZonePlanned(zone))
                isGridView = false;
            else
                isGridView = true;
            invalidate();
        }
    }

    /**
     * Same as setZoneAndSetMode but leaves isGridView as it was; onDraw still forces the grid for
     * a zone without a plan.
     */
    public void setZone(String tipoZona) {
        if (!zone.equals(tipoZona)) {
            if ((tipoZona == null) || (tipoZona.equals("")))
                zone = "";
            else
                zone = tipoZona;
            if ((zone.equals(""))) {
                offsetX = 10f;
                offsetY = 10f;
                scale = 1f;
            } else {
                offsetX = 10f;
                offsetY = 10f;
                scale = 1f;
            }
            autoFit = false;
            puestosAdapter = new cPuestosAdapter(context, zone);
            invalidate();
        }
    }

    /**
     * Rebuilds the seat adapter on every call, even for the same zone, so seat data is reloaded,
     * and resets pan and zoom only when the zone changed. It does not invalidate, so the result
     * shows on the next redraw.
     */
    public void setZoneAndRefresh(String tipoZona) {
        String oldZone = zone;

        if ((tipoZona == null) || (tipoZona.equals("")))
            zone = "";
        else
            zone = tipoZona;
        if (!pBasics.isEquals(oldZone,tipoZona)) {
            if ((zone.equals(""))) {
                offsetX = 10f;
                offsetY = 10f;
                scale = 1f;
            } else {
                offsetX = 10f;
                offsetY = 10f;
                scale = 1f;
            }
        }
        autoFit = false;
        puestosAdapter = new cPuestosAdapter(context, zone);
    }

    public Boolean getRejillaView() {
        return isGridView;
    }

    /**
     * Plan view (false) is refused for a zone without complete coordinates: a warning toast is
     * shown and grid view is kept. Pan and zoom are reset when the mode changes or when pan or
     * fitting differ from their reset values, so calling it with the current mode also recenters a
     * panned view.
     */
    public void setRejillaView(boolean view) {
        if (!view)
            if (!isZonePlanned(zone)) {
                inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.PLANO_NOT_DEFINED));
                view = true;
            }

        if ((isGridView != view) || (offsetX != 10) || (offsetY != 10) || (autoFit != false)) {
            isGridView = view;
            if (view == true) {
                offsetX = 10f;
                offsetY = 10f;
                scale = 1f;
            } else {
                offsetX = 10f;
                offsetY = 10f;
                scale = 1f;
            }
            autoFit = false;
            invalidate();
        }
    }

    /**
     * Scans the current seat adapter: any non-floor item, decorators included, whose rect is all
     * zero makes the zone unplanned. A zone with no items, or only floors, counts as planned.
     */
    public boolean isZonePlanned(String zoom) {
        boolean result = true;

        for (int i = 0; i < puestosAdapter.getCount(); i++) {
            if (!puestosAdapter.getIsFloor(i)) {
                Rect coordinates = puestosAdapter.getCoordinates(i);
                if ((coordinates.bottom == 0) && (coordinates.top == 0) && (coordinates.left == 0) && (coordinates.right == 0))
                    result = false;
            }

        }
        return result;
    }

    public boolean isExternalZone(String zone) {
        return cTicket.IsExternalZone(zone);
    }

    public boolean isTicketAlreadyPaid(TicketPending ticketPending) {
        return ticketPending.isPaid();
    }

    public boolean getIsMoving() {
        return moving;
    }

    /**
     * Accepts null, so callers can pass an anchor without checking it.
     */
    public void DeSimulateComponent(LinearLayout linearX) {
        if (linearX != null)
            removeView(linearX);
    }

    public void BeginMoving() {
        moving = true;
    }

    /**
     * Clears movingTicket as well, so every way a move ends leaves no stale ticket for the next
     * tap comparison.
     */
    public void EndMoving() {
        movingTicket = null;
        moving = false;
    }

    /**
     * Creates an invisible child of the given size, offset from this view's top-left by left and
     * top margins, and adds it so action bars have a view to attach to; the caller owns it and
     * removes it with DeSimulateComponent.
     */
    public LinearLayout SimulateComponent(int posx, int posy, int wx, int wy) {
        LinearLayout LinearSimulator = new LinearLayout(this.getContext());

        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(wx, wy);

        params.setMargins(posx, posy, 0, 0);
        LinearSimulator.setLayoutParams(params);
        LinearSimulator.setVisibility(View.INVISIBLE);
        this.addView(LinearSimulator);

        return LinearSimulator;
    }

    /**
     * Only the exact value S enables multiple tickets per seat; any other or missing value
     * disables it.
     */
    public final boolean isMultiTicketEnabled() {
        boolean allowMultiTicket = false;
        if (pBasics.isEquals("S",fpConfigData.getConfig("CAJA","MULTITICKET")))
            allowMultiTicket = true;
        return allowMultiTicket;
    }

    /**
     * External zones never count as having several tickets; elsewhere more than one ticket for the
     * zone and seat gives true, and a null list gives false.
     */
    public final boolean hasMultipleTicketsAtSeat(String seatZone, String seatCode) {
        boolean result = false;

        if (!isExternalZone(seatZone)) {
            ArrayList<TicketPending> list = listaticketsAdapter.getTicketsBySeat(seatZone, seatCode);
            if ((list != null) && (list.size() > 1))
                result = true;
        }
        return result;
    }

    /**
     * Recover is the default; only the value P for PUESTODEFAULTACTION switches taps to preview.
     */
    public final boolean isRecoverOnClick() {
        boolean recoverOnClick = true;
        if (pBasics.isEquals(fpConfigData.getConfig("CAJA", "PUESTODEFAULTACTION"), "P")) {
            recoverOnClick = false;
        }
        return recoverOnClick;
    }

    /**
     * Draws the resource into a new ARGB_8888 bitmap at its intrinsic size; a drawable without a
     * positive intrinsic width and height makes Bitmap.createBitmap throw.
     */
    public final Bitmap getBitmapFromResource(int resource)
    {
        Drawable mDrawable = getResources().getDrawable(resource);
        Canvas c = new Canvas();
        Bitmap newBitmap = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        c.setBitmap(newBitmap);
        // Draw the image to our newly created bitmap.
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        mDrawable.draw(c);

        return newBitmap;
    }

    /**
     * Static accessors that LongClickTask uses to read and write this view's fields directly, with
     * no synchronization; the task calls them only from code posted to the UI thread.
     */
    public static boolean getPressed(dPlan mC) {
        return mC.pressed;
    }

    public static boolean getDragging(dPlan mC) {
        return mC.isDragging;
    }

    public static float getScale(dPlan mC) {
        return mC.scale;
    }

    public static void setAutoFit(dPlan mC, boolean autoFit) {
        mC.autoFit = autoFit;
    }

    public static void setSuppressClick(dPlan mC, boolean suppressClick) {
        mC.suppressClick = suppressClick;
    }

    public static void setScale(dPlan mC, float scale) {
        mC.scale = scale;
    }

    // -- Métodos que generalizan la lógica de colores/iconos:

    public final void tintByStatus(TicketPending ticket, Drawable icon) {
        if (ticket == null) return;
        int color = (!pBasics.isNotNullAndEmpty(ticket.getOwner()))
                ? cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "tableInUseColor", "")
                : cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "tableLockedColor", "");
        DrawableCompat.setTint(icon, color);
    }

    public final void drawMultiTicketIcon(TicketPending ticket, Canvas canvas, Rect pos, boolean externalImages) {
        // Nothing is drawn for tickets without zone, for external zones, or when the seat holds at
        // most one ticket.
        if ((!pBasics.isNotNullAndEmpty(ticket.getZone())) || (isExternalZone(ticket.getZone()))) return;
        ArrayList<TicketPending> aticket = listaticketsAdapter.getTicketsBySeat(ticket.getZone(), ticket.getTable());
        if ((aticket == null) || (aticket.size() <= 1)) return;
        // A 20-pixel mark inset 7 pixels from the cell's bottom-left corner.
        Drawable icon = getResources().getDrawable(R.drawable.multiticket);
        icon.setBounds(new Rect(
                pos.left + 7,
                pos.bottom - 27,
                pos.left + 27,
                pos.bottom - 7));
        icon.draw(canvas);
    }

    /**
     * With externalImages set, draws the ordering company's circular logo, 25 pixels square in the
     * top-right corner, when the company is known and its image loads; the paid check is drawn in
     * the top-left corner regardless of the flag.
     */
    public final void drawOrderCompanyBadge(TicketPending ticket, Canvas canvas, Rect pos, boolean externalImages) {
        if (externalImages) {
            String orderCompanyId = ticket.getOrderCompanyId();
            if (pBasics.isNotNullAndEmpty(orderCompanyId)) {
                cOrderingCompany orderCompany = cDBOrderingCompanies.getOrderingCompanyById(orderCompanyId);
                if (orderCompany != null) {
                    Drawable companyLogo = fpWebImage.performCircleImageLoading(orderCompany.url, 0,
                            false, null);
                    if (companyLogo != null) {
                        companyLogo.setBounds(new Rect(
                                pos.right - 32,
                                pos.top + 7,
                                pos.right - 7,
                                pos.top + 32));
                        companyLogo.draw(canvas);
                    }
                }
            }
        }

        if (ticket.isPaid()) {
            Drawable check = getResources().getDrawable(R.drawable.orderpaid);
            check.setBounds(new Rect(
                    pos.left + 7,
                    pos.top + 7,
                    pos.left + 27,
                    pos.top + 27));
            check.draw(canvas);
        }
    }

    /**
     * Linear scan in adapter order returning the first ticket with this zone and table, or null
     * when none matches; rows without a ticket are skipped.
     */
    public TicketPending getTicketByPuesto(String zone, String table) {
        TicketPending ticketPending = null;
        for (int index = 0; index < listaticketsAdapter.getItemCount(); index++) {
            TicketPending t = (TicketPending) listaticketsAdapter.getItem(index);
            if ((t != null) &&
                    (pBasics.isEquals(t.getZone(),zone)) &&
                    (pBasics.isEquals(t.getTable(),table))) {
                ticketPending = t;
                break;
            }
        }
        return ticketPending;
    }

    public final void notifyModeSelected(boolean modePlan) {
        if (listener != null) {
            listener.onModeSelected(modePlan);
        }
    }

    public final boolean isNewImageMode() {
        boolean newImage = false;
        if (psCommon.currentPragma.isNewImage) {
            newImage = true;
        }
        return newImage;
    }
}

/**
 * Runs on the Timer's thread 800 ms after touch down; it posts the long-press check and
 * longClickPlan to the plan view, so both run on the UI thread.
 */
class LongClickTask extends TimerTask {
    /**
     * The view to act on and the touch-down point in view pixels, passed unchanged to
     * longClickPlan.
     */
    dPlan mC;
    float x;
    float y;

    public LongClickTask(dPlan mC_, float x_, float y_) {
        super();
        mC = mC_;
        x = x_;
        y = y_;
    }

    @Override
    public void run() {
        mC.post(new Runnable() {
            @Override
            public void run() {
                // pressed false means the finger lifted before 800 ms, and isDragging true means
                // the press turned into a pan; either one cancels the long press.
                boolean pressed = dPlan.getPressed(mC);
                if (pressed) {
                    boolean isDragging = dPlan.getDragging(mC);
                    if (!isDragging) {
                        mC.longClickPlan(x,y);
                        // Set after the menu action so the coming ACTION_UP of the same press does
                        // not also fire clickPlan.
                        dPlan.setSuppressClick(mC,true);
                    }
                }
            }
        });
    }
}
