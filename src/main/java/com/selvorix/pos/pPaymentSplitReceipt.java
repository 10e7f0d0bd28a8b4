/*
 * Splits the ticket being paid into two, so that part of it can be charged on its own. On creation
 * the global payment ticket is duplicated into the global split ticket, which is shown in
 * sourceView. Tapping a line of type "1" or "2" moves one unit, or a whole fractional quantity,
 * into a target ticket that is created on the first move, and tapping a target line moves it back
 * the same way. The charge action swaps a copy of the target into the global payment ticket and
 * opens the payment screen with request code 23. onActivityResult then either finishes with the
 * remaining source ticket or restores the backup.
 */
package com.selvorix.pos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cCustomViewPager;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.commons.persistence.cPersistPacks;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketDto;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.themes.api.cInterface;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;

public class pPaymentSplitReceipt extends cGenericActivity
{
    /**
     * Context used to build the views; onCreate sets it to this activity before setScreenView
     * runs, because every view built there takes it.
     */
    public Context activity;
    public cCustomViewPager pager;
    /**
     * Pages for the pager layout: index 0 holds the source ticket view and index 1 the target
     * ticket view. ReceiptPagerAdapter serves these exact instances, and both entries stay null on
     * large screens.
     */
    public LinearLayout[] pageLayouts;
    public LinearLayout container;
    public ReceiptPagerAdapter pagerAdapter;
    public CirclePageIndicator pageIndicator;
    public cTicketView sourceView;
    public cTicketView targetView;
    /**
     * Ticket shown in sourceView, assigned from that view's onTicketReaded callback. Its header
     * fields and discounts seed each ticket built by createNewTicket, and
     * getCurrentTicketlinesCount locks on it, so it must be set before either runs.
     */
    public sdTicket sourceTicket;
    /**
     * Ticket that receives moved lines. It is null until a move from the source creates it or
     * targetView reports a ticket, which is why doAction checks it before charging.
     */
    public sdTicket targetTicket;
    /**
     * Copy of the global payment ticket taken in applyChanges, restored in onActivityResult when
     * the payment screen reports no charge.
     */
    public sdTicket ticketBackup;
    protected Intent callingIntent;

    public String cashDrawer;
    /**
     * Read from the "CODIGO" extra, 0 when the extra is absent.
     */
    public Integer requestCode;
    public String zone;
    public String station;
    public boolean ready = false;

    /**
     * Allocates the two page slots; setScreenView fills them only on the smaller-screen path.
     */
    public pPaymentSplitReceipt()
    {
        pageLayouts = new LinearLayout[2];
    }

    /**
     * Builds the header, scale visor and two ticket views, arranged by screen size, then the
     * action bar. Every view listener follows the same rule. A tap on a line of type "1" or "2"
     * calls moveLine, with fromSource true for the source view and false for the target view.
     * onTicketReaded keeps sourceTicket or targetTicket equal to the ticket that view reports.
     */
    private void setScreenView()
    {
        if (!pBasics.IsFullSize()) createContent(com.selvorix.pos.R.layout.divisionticket,com.selvorix.pos.R.string.tituloventa);
            else createContent(com.selvorix.pos.R.layout.divisionticket,com.selvorix.pos.R.string.tituloventa);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        LinearLayout gsMainLayout = null;
        cMainObject tobj =cMainObject.INSTANCE;
        int actualOrientation = tobj.getContext().getResources().getConfiguration().orientation;

        if (!pBasics.IsFullSize()) gsMainLayout = (LinearLayout) findViewById(com.selvorix.pos.R.layout.divisionticket);
                else gsMainLayout = (LinearLayout) findViewById(com.selvorix.pos.R.layout.divisionticket);
        gsMainLayout.setBackgroundColor(0xff000080);

        // The scale visor gets actions that do nothing, so clearing the scale product or a weight
        // change has no effect on this screen.
        computeScaleVisor((LinearLayout) findViewById(R.id.layout_scale_visor),
                cScaleVisor.ScaleVisorLocation.OtherScreen,
                null,
                new IScaleVisorActions() {
                    @Override public void clearScaleProduct() { }
                    @Override public void weightChanged() { }
                });
        // Portrait and square orientations use the drawable named "background_main_landscape";
        // every other orientation uses "background_main".
        if ((actualOrientation == Configuration.ORIENTATION_PORTRAIT) || (actualOrientation == Configuration.ORIENTATION_SQUARE)) {
            gsMainLayout.setBackgroundDrawable(cInterface.getDrawableElement(tobj.getCurrentPragma().pragmaKind, "background_main_landscape", ""));
        } else
            gsMainLayout.setBackgroundDrawable(cInterface.getDrawableElement(tobj.getCurrentPragma().pragmaKind, "background_main", ""));

        LinearLayout gsCabecera = (LinearLayout) findViewById(com.selvorix.pos.R.id.divisionticket_cabecera);
        MountCabecera(activity,gsCabecera);

        LinearLayout arti = null;
        LinearLayout resul = null;

        // The body holds either two side-by-side panes or a swipeable pager, chosen by
        // pBasics.isPlus8Inch().
        LinearLayout montador = (LinearLayout) findViewById(R.id.divisionticket_body);
        montador.setPadding(8, 8, 8, 8);
        // Large screens: both panes have zero width and equal weight 5. Each therefore takes half
        // of the width left after the fixed 8-pixel separator added between them.
        if (pBasics.isPlus8Inch()) {
            arti = new LinearLayout(activity);
            arti.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 5));
            arti.setPadding(10, 10, 10, 10);
            arti.setOrientation(LinearLayout.VERTICAL);
            arti.setBackgroundResource(R.drawable.my_closedborderproducto);

            montador.addView(arti);

            LinearLayout separator = new LinearLayout(activity);
            separator.setLayoutParams(new LinearLayout.LayoutParams(8, LinearLayout.LayoutParams.MATCH_PARENT));
            separator.setOrientation(LinearLayout.VERTICAL);

            montador.addView(separator);

            resul = new LinearLayout(activity);
            resul.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 5));
            resul.setPadding(10, 10, 10, 10);
            resul.setOrientation(LinearLayout.VERTICAL);
            resul.setBackgroundResource(R.drawable.my_closedborderproducto);

            montador.addView(resul);

            sourceView = new cTicketView(activity);
            sourceView.ReadOnly = false;
            sourceView.CreateVisualComponent(arti);
            sourceView.setOnTicketListener(new cTicketView.OnTicketListener() {
                @Override
                public void onTicketSaved() {
                }

                @Override
                public boolean onCabeceraClicked(boolean isChanged) {
                    return false;
                }

                @Override
                public boolean onLineClicked(sdTicketLine line) {
                    // Only lines of type "1" or "2" are moved directly; type "3" pack children
                    // follow their header through movePack. Every click is reported as handled by
                    // returning true, even when nothing moves.
                    if ((pBasics.isEquals(line.getTipo(),"1")) || (pBasics.isEquals(line.getTipo(),"2"))) {
                        moveLine(line,true);
                    }
                    return true;
                }

                @Override
                public void onTicketChanged(sdTicket ticket) {
                }

                @Override
                public void onJornadaClosed() {
                }

                @Override
                public void onPriceLevelChanged(String priceLevel) {

                }

                // sourceTicket is assigned only here and in the matching pager listener, so it
                // follows whatever ticket this view reports reading.
                @Override
                public void onTicketReaded(sdTicket ticket) {
                    sourceTicket = ticket;
                }

                @Override
                public void onMaximumReceiptsExceeded() {

                }
            });
            targetView = new cTicketView(activity);
            targetView.ReadOnly = false;
            targetView.CreateVisualComponent(resul);
            targetView.setOnTicketListener(new cTicketView.OnTicketListener() {
                @Override
                public void onTicketSaved() {
                }

                @Override
                public boolean onCabeceraClicked(boolean isChanged) {
                    return false;
                }

                @Override
                public boolean onLineClicked(sdTicketLine line) {
                    // A tap in the target view moves one unit back toward the source ticket.
                    if ((pBasics.isEquals(line.getTipo(),"1")) || (pBasics.isEquals(line.getTipo(),"2"))) {
                        moveLine(line,false);
                    }
                    return true;
                }

                @Override
                public void onTicketChanged(sdTicket ticket) {
                }

                @Override
                public void onJornadaClosed() {
                }

                @Override
                public void onPriceLevelChanged(String priceLevel) {

                }

                @Override
                public void onTicketReaded(sdTicket ticket) {
                    // targetTicket follows whatever ticket this view reports reading, in addition
                    // to the assignment made in moveLine and movePackLine.
                    targetTicket = ticket;
                }

                @Override
                public void onMaximumReceiptsExceeded() {

                }
            });
        } else
        {
            // Smaller screens: a page indicator is stacked above a pager that swipes between the
            // source page and the target page.
            montador.setOrientation(LinearLayout.VERTICAL);

            pageIndicator = new CirclePageIndicator(activity);
            pageIndicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            pageIndicator.setPadding(0,0,0,8);
            pageIndicator.setBackgroundColor(Color.TRANSPARENT);
            pageIndicator.setFillColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "indicatorfillcolor", ""));

            pagerAdapter = new ReceiptPagerAdapter();
            pager = new cCustomViewPager(activity);

            RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            pager.setLayoutParams(pagerParams);
            // The adapter is attached before pageLayouts is filled below. It reads the array only
            // in instantiateItem, so both entries must exist before the pager instantiates its
            // pages.
            pager.setAdapter(pagerAdapter);

            pageIndicator.setViewPager(pager);
            pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            montador.addView(pageIndicator);
            montador.addView(pager);

            // Page 0 hosts the source ticket view, with 10-pixel side padding.
            pageLayouts[0] = new LinearLayout(activity);
            pageLayouts[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            pageLayouts[0].setOrientation(LinearLayout.VERTICAL);
            pageLayouts[0].setPadding(10, 0, 10, 0);

            sourceView = new cTicketView(activity);
            sourceView.ReadOnly =false;
            sourceView.CreateVisualComponent(pageLayouts[0]);
            sourceView.setOnTicketListener(new cTicketView.OnTicketListener() {
                @Override
                public void onTicketSaved() {
                }

                @Override
                public boolean onCabeceraClicked(boolean isChanged) {
                    return false;
                }

                @Override
                public boolean onLineClicked(sdTicketLine line) {
                    // Same move rule as the large-screen source view.
                    if ((pBasics.isEquals(line.getTipo(),"1")) || (pBasics.isEquals(line.getTipo(),"2"))) {
                        moveLine(line,true);
                    }
                    return true;
                }

                @Override
                public void onTicketChanged(sdTicket ticket) {
                }

                @Override
                public void onJornadaClosed() {
                }

                @Override
                public void onPriceLevelChanged(String priceLevel) {

                }

                @Override
                public void onTicketReaded(sdTicket ticket) {
                    sourceTicket = ticket;
                }

                @Override
                public void onMaximumReceiptsExceeded() {

                }
            });

            // Page 1 hosts the target ticket view.
            pageLayouts[1] = new LinearLayout(activity);
            pageLayouts[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            pageLayouts[1].setOrientation(LinearLayout.VERTICAL);
            pageLayouts[1].setPadding(10, 0, 10, 0);

            targetView = new cTicketView(activity);
            targetView.ReadOnly = false;
            targetView.CreateVisualComponent(pageLayouts[1]);
            targetView.setOnTicketListener(new cTicketView.OnTicketListener() {
                @Override
                public void onTicketSaved() {
                }

                @Override
                public boolean onCabeceraClicked(boolean isChanged) {
                    return false;
                }

                @Override
                public boolean onLineClicked(sdTicketLine line) {
                    if ((pBasics.isEquals(line.getTipo(),"1")) || (pBasics.isEquals(line.getTipo(),"2"))) {
                        // Same move-back rule as the large-screen target view.
                        moveLine(line,false);
                    }
                    return true;
                }

                @Override
                public void onTicketChanged(sdTicket ticket) {
                }

                @Override
                public void onJornadaClosed() {
                }

                @Override
                public void onPriceLevelChanged(String priceLevel) {

                }

                @Override
                public void onTicketReaded(sdTicket ticket) {
                    targetTicket = ticket;
                }

                @Override
                public void onMaximumReceiptsExceeded() {

                }
            });
        }
        SetVentaActions();
    }

    //region ActionBar
    public fpActionBar screenActionBar = null;

    /**
     * Builds an anchored action bar with two actions created with the names "Continuar" and
     * "Cobrar". doAction compares these against "continuar" and "cobrar" ignoring case. The second
     * action is forced into the top bar and shown with both icon and text.
     */
    public void SetVentaActions() {
        //region Definición de la barra
        screenActionBar = new fpActionBar(activity);
        screenActionBar.ActivityMenu = ActivityMenu;
        screenActionBar.DrawerMenu = DrawerMenu;
        screenActionBar.setParentView(layoutActionsPDA);
        screenActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);
        screenActionBar.AddAction(CreateAction("Continuar",cCommon.getLanguageString(R.string.Continuar),"aa_continuar"));
		screenActionBar.AddAction(CreateAction("Cobrar",cCommon.getLanguageString(R.string.KB_FINALIZE_RECEIPT),"aa_finalizar")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText);
        //endregion

        //region Acciones del ActionBar
        screenActionBar.CreateVisualComponent();
        screenActionBar.Show();
        //endregion
    }

    //endregion


    @Override
    public void menuCreated() { }

    /**
     * Reads the cash drawer, zone, station and code extras, then builds the views. It then
     * recreates the global split ticket, fills it from the global payment ticket and shows it in
     * sourceView. setScreenView must come before ShowTicket, because sourceView is created there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        psCommon.INSTANCE.isExtendedLog();
        super.onCreate(savedInstanceState);
        activity = this;
        SetTitle(R.string.tituloventa);

        cashDrawer = getIntent().getStringExtra("CAJA");
        zone = getIntent().getStringExtra("ZONA");
        station = getIntent().getStringExtra("PUESTO");
        requestCode = getIntent().getIntExtra("CODIGO", 0);

        setScreenView();

        ready = false;

        cMainObject tobj =cMainObject.INSTANCE;

        // A new split ticket object is made on each start, so nothing from an earlier split is
        // reused.
        tobj.setTICKET_COBRO_DIVIDIR(new sdTicket());
        cTicket.getzTicket().DuplicarTicketCompleto(tobj.getTICKET_COBRO(),tobj.getTICKET_COBRO_DIVIDIR());
        sourceView.ShowTicket(tobj.getTICKET_COBRO_DIVIDIR());

        SetActionBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hands the split-off lines to the payment screen. The current payment ticket is first copied
     * into ticketBackup, and only then overwritten with targetTicket; reversing these two steps
     * would lose the original. Request code 23 is the one onActivityResult handles. The extras
     * pass CODIGO -1 and turn off the fast-payment and re-charge modes.
     */
    public void applyChanges()
    {
        cMain gsApp = (cMain) activity.getApplicationContext();

        Intent callIntent = new Intent(this, pPayment.class);

        callIntent.putExtra("CAJA", cashDrawer);
        callIntent.putExtra("CODIGO", new Integer(-1));
        callIntent.putExtra("ZONA", zone);
        callIntent.putExtra("PUESTO", station);
        callIntent.putExtra("FAST", false);
        callIntent.putExtra("FASTIMPORTE", (float) 0);
        callIntent.putExtra("COBROCAJA", "");
        callIntent.putExtra("COBROCODIGO", 0);
        callIntent.putExtra("RECOBRO", false);

        ticketBackup = new sdTicket();
        cTicket.getzTicket().DuplicarTicketCompleto(cMainObject.INSTANCE.getTICKET_COBRO(),ticketBackup);
        cTicket.getzTicket().DuplicarTicketCompleto(targetTicket,cMainObject.INSTANCE.getTICKET_COBRO());

        startActivityForResult(callIntent, 23);
    }

    /**
     * Builds a new ticket for the split-off lines, with state "P" and type "N". The cash drawer
     * comes from config "CAJA"/"CAJA" and the ticket number is the next one for that drawer.
     * Customer, price level, zone, station, tax and sale-type header fields are copied from
     * sourceTicket. Diners are reset to 1 and the print count to 0. The ticket is shown in
     * targetView before being returned, and callers store it in targetTicket themselves.
     */
    public sdTicket createNewTicket() {
        sdTicket newTicket = new sdTicket();
        String gsTPVData = "";
        gsTPVData = fpConfigData.getConfig("CAJA","CAJA");
        // When the config value is empty or null, drawer "01" is used, so NextTicket always
        // receives a drawer code.
        if (!pBasics.isNotNullAndEmpty(gsTPVData)) gsTPVData = "01";
        newTicket.GetCabecera().setCaja(gsTPVData);
        newTicket.GetCabecera().setNumticket(cTicket.getzTicket().NextTicket(gsTPVData,false));
        newTicket.GetCabecera().setEstado("P");
        newTicket.GetCabecera().setTipo("N");
        newTicket.GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(new Date()));
        newTicket.GetCabecera().setUsuarioCreacion(sourceTicket.GetCabecera().getUsuarioCreacion());
        newTicket.GetCabecera().setUsuarioCreacion_Nombre(sourceTicket.GetCabecera().getUsuarioCreacion_Nombre());
        newTicket.GetCabecera().setUsuarioCreacion_Foto(sourceTicket.GetCabecera().getUsuarioCreacion_Foto());
        newTicket.GetCabecera().setTarifa(sourceTicket.GetCabecera().getTarifa());
        newTicket.GetCabecera().setTarifa_Nombre(sourceTicket.GetCabecera().getTarifa_Nombre());
        newTicket.GetCabecera().setCliente(sourceTicket.GetCabecera().getCliente());
        newTicket.GetCabecera().setCliente_Nombre(sourceTicket.GetCabecera().getCliente_Nombre());
        newTicket.GetCabecera().setCliente_Dni(sourceTicket.GetCabecera().getCliente_Dni());
        newTicket.GetCabecera().setCliente_Email(sourceTicket.GetCabecera().getCliente_Email());
        newTicket.GetCabecera().setNumImpresiones(0.0);
        newTicket.GetCabecera().setZona(sourceTicket.GetCabecera().getZona());
        newTicket.GetCabecera().setPuesto(sourceTicket.GetCabecera().getPuesto());
        newTicket.GetCabecera().setPuesto_Nombre(sourceTicket.GetCabecera().getPuesto_Nombre());
        newTicket.GetCabecera().setTipoImpuesto(sourceTicket.GetCabecera().getTipoImpuesto());
        newTicket.GetCabecera().setTipoTicket(sourceTicket.GetCabecera().getTipoTicket());
        newTicket.GetCabecera().setTipoServicio(sourceTicket.GetCabecera().getTipoServicio());
        newTicket.GetCabecera().setTipoVenta(sourceTicket.GetCabecera().getTipoVenta());
        newTicket.GetCabecera().IVAINCLUIDO =sourceTicket.GetCabecera().IVAINCLUIDO;
        newTicket.GetCabecera().setImpuestoIncluido(sourceTicket.GetCabecera().getImpuestoIncluido());
        newTicket.GetCabecera().setComensales(1);
        newTicket.GetCabecera().setIdLocal(sourceTicket.GetCabecera().getIdLocal());
        newTicket.GetCabecera().UnFreeze(); //Descongelamos la cabecera
        //copio los descuentos
        for (sdTicketDto dto :sourceTicket.GetDtosTicket()) {
            if (pBasics.isEquals(dto.getTipo(),"1"))
            {
                sdTicketDto ndto = newTicket.AddLineaDto();
                ndto.setDescuento(dto.getDescuento());
                ndto.setDescuento_Importe(dto.getDescuento_Importe());
                ndto.setDescuento_Nombre(dto.getDescuento_Nombre());
                ndto.setDescuento_Percent(dto.getDescuento_Percent());
                ndto.setTipo(dto.getTipo());
            }
        }

        targetView.ShowTicket(newTicket);

        return newTicket;
    }

    /**
     * Asks whether to undo the split. On OK the activity finishes with RESULT_FIRST_USER + 1 and
     * an empty intent; any other answer leaves the screen open unchanged.
     */
    public void discardChanges()
    {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_deshacer_la_separacion_del_ticket_),this,new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object entity, pQuestion.DialogResult res) {
                if (res == pQuestion.DialogResult.OK) {
                    sdTicket ticket = targetTicket;
                    {
                        callingIntent = new Intent();

                        setResult(Activity.RESULT_FIRST_USER + 1, callingIntent);
                        finish();
                    }
                }
            }

        });
    }

    /**
     * "continuar" opens the undo question. "cobrar" charges only when a target ticket exists and
     * both tickets still hold at least one line in state "A", so neither half of the split is
     * empty. Example: moving the last unit of the only source line marks it "D", the source count
     * drops to 0, and charging does nothing.
     */
    @Override
    public void doAction(fpAction action)
    {
        if (action.getCode().equalsIgnoreCase("continuar"))
        {
            discardChanges();
        }
        else if (action.getCode().equalsIgnoreCase("cobrar"))
        {
            if (targetTicket != null) {
                if ((getNewTicketLinesCount()> 0) && (getCurrentTicketlinesCount()>0)) applyChanges();
            }
        };
    }

    /**
     * Counts source lines in state "A" while holding the ticket's line lock. Lines emptied by a
     * move are in state "D" and are not counted.
     */
    public int getCurrentTicketlinesCount() {
        int items = 0;
        synchronized (sourceTicket.lineasLockObject){
            for (sdTicketLine line : sourceTicket.GetLineasTicket()) {
                if (pBasics.isEquals(line.getEstado(), "A")) items += 1;
            }
        }
        return items;
    }

    /**
     * Same count for targetTicket; doAction checks targetTicket for null before calling this.
     */
    public int getNewTicketLinesCount() {
        int items = 0;
        synchronized (targetTicket.lineasLockObject){
            for (sdTicketLine line : targetTicket.GetLineasTicket()) {
                if (pBasics.isEquals(line.getEstado(), "A")) items += 1;
            }
        }
        return items;
    }

    /**
     * True when num has no fractional part: 3.0 rounds to 3 and passes, while 0.75 rounds to 1 and
     * fails. This decides whether a move takes one unit or the whole quantity.
     */
    public boolean isWholeNumber(double num) {
        return Math.round(num) == num;
    }

    /**
     * Moves the children of a pack header. It collects origin lines of type "3" in state "A" whose
     * PerteneceA equals the header's Linea. It then passes each one to movePackLine, with the
     * header's receiving line as the new parent. The list is built first, so the loop over
     * origin's lines ends before any child's units or state change. movePackLine picks its tickets
     * from fromSource again.
     */
    public void movePack(sdTicket origin, sdTicket target, sdTicketLine line, sdTicketLine targetpacklinepadre, boolean fromSource) {
        ArrayList<sdTicketLine> lines = new ArrayList<>();

        for (sdTicketLine lpack: origin.GetLineasTicket()) {
            if ((pBasics.isEquals(lpack.getTipo(),"3")) && (pBasics.isEquals(lpack.getPerteneceA(),line.getLinea())) && (pBasics.isEquals(lpack.getEstado(),"A"))){
                lines.add(lpack);
            }
        }
        for (sdTicketLine linea: lines) {
            movePackLine(linea,targetpacklinepadre,fromSource);
        }
    }

    /**
     * Moves one unit of a pack child (type "3") under targetpackpadre, following the same unit
     * rules as moveLine. It returns early when the giving ticket or the line is null and creates
     * the receiving ticket if needed. With consolidation on, the unit joins a child of the same
     * article under the same parent. Otherwise a duplicate is added with a new Linea and a
     * PerteneceA pointing at targetpackpadre. Lines of other types are ignored.
     */
    public void movePackLine(sdTicketLine line, sdTicketLine targetpackpadre, boolean fromSource) {
        sdTicket origin, target;

        if (fromSource) {
            origin = sourceTicket;
            target = targetTicket;
        }
        else
        {
            origin = targetTicket;
            target = sourceTicket;
        }

        if ((origin == null) || (line == null)) return;

        if (pBasics.isEquals(line.getTipo(),"3")) {
            if (target == null) {
                target=createNewTicket();
                if (fromSource) targetTicket =target;
            }

            sdTicketLine lineaCorrespondiente = null;

            if (shouldConsolidateLines()) {
                lineaCorrespondiente=target.GetLineaTicketByArticuloInPack(line.getCodigoArticulo(),targetpackpadre);
            }

            // den is the kitchen-unit step: 1 when the line has any kitchen units, else 0.
            // Example: 2 units and 2 kitchen units give den 1; 2 units and 0 kitchen units give
            // den 0, so the receiving line gets no kitchen units either.
            double den = 0.0;
            if (line.getUnidadesCocina() > 0.0) den = 1;

            if (lineaCorrespondiente != null) {
                if (isWholeNumber(line.getUnidades())) {
                    lineaCorrespondiente.setUnidades(lineaCorrespondiente.getUnidades() + 1);
                    lineaCorrespondiente.setUnidadesCocina(lineaCorrespondiente.getUnidadesCocina() + den);
                } else {
                    lineaCorrespondiente.setUnidades(lineaCorrespondiente.getUnidades()+line.getUnidades());
                    lineaCorrespondiente.setUnidadesCocina(lineaCorrespondiente.getUnidadesCocina()+line.getUnidadesCocina());
                }
            } else {
                lineaCorrespondiente = target.AddLineaTicket();
                cTicket.getzTicket().DuplicateLinea(line, lineaCorrespondiente);
                lineaCorrespondiente.setLinea(target.GetNextLineaCode());
                lineaCorrespondiente.setPerteneceA(targetpackpadre.getLinea());

                if (isWholeNumber(line.getUnidades())) {
                    lineaCorrespondiente.setUnidades(1.0);
                    lineaCorrespondiente.setUnidadesCocina(den);
                } else {
                    lineaCorrespondiente.setUnidades(line.getUnidades());
                    lineaCorrespondiente.setUnidadesCocina(line.getUnidadesCocina());
                }
            }
            // A whole-unit line gives up one unit (2 becomes 1); a fractional line gives up all of
            // it (0.5 becomes 0). At zero units the line is marked "D", which drops it from the
            // active counts.
            if (isWholeNumber(line.getUnidades())) {
                line.setUnidades(line.getUnidades() - 1);
                line.setUnidadesCocina(line.getUnidadesCocina() - den);
            } else {
                line.setUnidades(0.0);
                line.setUnidadesCocina(0.0);
            }

            if (line.getUnidades() == 0.0) line.setEstado("D");
        }
    }

    /**
     * Moves one unit of a product line (type "1") or pack header (type "2"). With fromSource true
     * it moves from sourceTicket to targetTicket, and with false the reverse. A null receiving
     * ticket is built by createNewTicket, but it is stored in targetTicket only when moving from
     * the source. Example: a source line with 3 units and 3 kitchen units, moved twice with
     * consolidation on, ends at 1/1 in the source, and the target holds one line at 2/2.
     */
    public void moveLine(sdTicketLine line, boolean fromSource) {
        sdTicket origin, target;

        if (fromSource) {
            origin = sourceTicket;
            target = targetTicket;
        }
        else
        {
            origin = targetTicket;
            target = sourceTicket;
        }

        if ((origin == null) || (line == null)) return;

        boolean shoulupdate = false;

        if (pBasics.isEquals(line.getTipo(),"1")) {
            if (target == null) {
                target=createNewTicket();
                if (fromSource) targetTicket =target;
            }

            sdTicketLine lineaCorrespondiente = null;

            if (shouldConsolidateLines()) {
                //Buscamos por código de articulo y identificador
                lineaCorrespondiente = target.GetLineaTicketByArticulo(line.getCodigoArticulo(), line.getTipo());
            }

            double den = 0.0;
            if (line.getUnidadesCocina() > 0.0) den = 1;

            if (lineaCorrespondiente != null) {
                if (isWholeNumber(line.getUnidades())) {
                    lineaCorrespondiente.setUnidades(lineaCorrespondiente.getUnidades() + 1);
                    lineaCorrespondiente.setUnidadesCocina(lineaCorrespondiente.getUnidadesCocina() + den);
                } else {
                    lineaCorrespondiente.setUnidades(lineaCorrespondiente.getUnidades()+line.getUnidades());
                    lineaCorrespondiente.setUnidadesCocina(lineaCorrespondiente.getUnidadesCocina()+line.getUnidadesCocina());
                }
            } else {
                lineaCorrespondiente = target.AddLineaTicket();
                // The receiving ticket stays frozen while the new line is duplicated and its units
                // are set, and is unfrozen before any redisplay.
                target.Freeze();
                cTicket.getzTicket().DuplicateLinea(line, lineaCorrespondiente);
                // The duplicate gets a new Linea from the receiving ticket, so its code does not
                // clash with lines already there.
                lineaCorrespondiente.setLinea(target.GetNextLineaCode());

                if (isWholeNumber(line.getUnidades())) {
                    lineaCorrespondiente.setUnidades(1.0);
                    lineaCorrespondiente.setUnidadesCocina(den);
                } else {
                    lineaCorrespondiente.setUnidades(line.getUnidades());
                    lineaCorrespondiente.setUnidadesCocina(line.getUnidadesCocina());
                }
                target.UnFreeze();
                // Redisplays only while the receiving ticket holds at most one line, for example
                // the first line added to a ticket that createNewTicket has just built.
                if (target.GetLineasTicket().size() <= 1) targetView.ShowTicket(target);
            }
            if (isWholeNumber(line.getUnidades())) {
                line.setUnidades(line.getUnidades() - 1);
                line.setUnidadesCocina(line.getUnidadesCocina() - den);
            } else {
                line.setUnidades(0.0);
                line.setUnidadesCocina(0.0);
            }

            if (line.getUnidades() == 0.0) line.setEstado("D");
        }
        // Pack headers follow the same unit rules as products, then also carry their children
        // across.
        if (pBasics.isEquals(line.getTipo(),"2")) {
            if (target == null) {
                target = createNewTicket();
                if (fromSource) targetTicket = target;
                // Marks a newly created receiving ticket so that it is redisplayed once, after the
                // pack children have been moved.
                shoulupdate = true;
            }

            sdTicketLine lineaCorrespondiente = null;

            if (shouldConsolidateLines()) {
                //Buscamos por código de articulo y identificador
                lineaCorrespondiente = target.GetLineaTicketByArticulo(line.getCodigoArticulo(), line.getTipo());
            }

            double den = 0.0;
            if (line.getUnidadesCocina() > 0.0) den = 1;

            if (lineaCorrespondiente != null) {
                if (isWholeNumber(line.getUnidades())) {
                    lineaCorrespondiente.setUnidades(lineaCorrespondiente.getUnidades() + 1);
                    lineaCorrespondiente.setUnidadesCocina(lineaCorrespondiente.getUnidadesCocina() + den);
                } else {
                    lineaCorrespondiente.setUnidades(lineaCorrespondiente.getUnidades()+line.getUnidades());
                    lineaCorrespondiente.setUnidadesCocina(lineaCorrespondiente.getUnidadesCocina()+line.getUnidadesCocina());
                }
            } else {
                lineaCorrespondiente = target.AddLineaTicket();
                target.Freeze();
                cTicket.getzTicket().DuplicateLinea(line, lineaCorrespondiente);
                lineaCorrespondiente.setLinea(target.GetNextLineaCode());

                if (isWholeNumber(line.getUnidades())) {
                    lineaCorrespondiente.setUnidades(1.0);
                    lineaCorrespondiente.setUnidadesCocina(den);
                } else {
                    lineaCorrespondiente.setUnidades(line.getUnidades());
                    lineaCorrespondiente.setUnidadesCocina(line.getUnidadesCocina());
                }
                target.UnFreeze();
            }
            if (isWholeNumber(line.getUnidades())) {
                line.setUnidades(line.getUnidades() - 1);
                line.setUnidadesCocina(line.getUnidadesCocina() - den);
            } else {
                line.setUnidades(0.0);
                line.setUnidadesCocina(0.0);
            }

            // Children move after the header, with the header's receiving line as parent, so their
            // PerteneceA in the target points at that line's Linea.
            movePack(origin,target,line,lineaCorrespondiente,fromSource);

            // The completeness flag on the receiving header is recomputed from the children it now
            // holds.
            if (cPersistPacks.IsPackComplete(target,lineaCorrespondiente)) lineaCorrespondiente.setIsPackComplete(true);
            else lineaCorrespondiente.setIsPackComplete(false);

            if (line.getUnidades() == 0.0) line.setEstado("D");

            if (shoulupdate) targetView.ShowTicket(target);

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Handles the payment screen's answer to request 23 from applyChanges; other request codes are
     * only passed to the superclass.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Bundle gsExtra = null;
        if (data != null) gsExtra = data.getExtras();

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 23:
                // When no extras come back, neither branch runs, and the payment ticket keeps the
                // copy of targetTicket placed there by applyChanges.
                if (gsExtra != null)
                {
                    // Charged: the global split ticket becomes sourceTicket, which holds the lines
                    // left unpaid. The activity then finishes with RESULT_FIRST_USER, an empty
                    // CAJA and CODIGO 0.
                    if (gsExtra.getBoolean("COBRADO"))
                    {
                        cMain gsApp = (cMain) activity.getApplicationContext();

                        callingIntent = new Intent();

                        callingIntent.putExtra("CAJA", "");
                        callingIntent.putExtra("CODIGO", 0);

                        cMainObject.INSTANCE.setTICKET_COBRO_DIVIDIR(sourceTicket);

                        setResult(Activity.RESULT_FIRST_USER, callingIntent);
                        finish();
                    }
                    else
                    {
                        cMain gsApp = (cMain) activity.getApplicationContext();
                        // Not charged: the payment ticket is restored from ticketBackup and the
                        // screen stays open, so the split can be changed and charged again.
                        cTicket.getzTicket().DuplicarTicketCompleto(ticketBackup,cMainObject.INSTANCE.getTICKET_COBRO());
                    }
                }
                break;
        }
    }

    @Override
    public void onStop() {
        psCommon.INSTANCE.isExtendedLog();
        super.onStop();
    }


    @Override
    public void onRestart() {
        psCommon.INSTANCE.isExtendedLog();
        super.onRestart();
    }

    /**
     * Reads config "CLNT"/"CONSOLIDARSINO" on every call. Lines merge only when pBasics.isEquals
     * matches "S"; any other value or an empty setting adds a new line for each move.
     */
    public boolean shouldConsolidateLines() {
        String gsConsolidarLineas = "";

        gsConsolidarLineas = fpConfigData.getConfig("CLNT", "CONSOLIDARSINO");
        return (pBasics.isEquals(gsConsolidarLineas, "S"));
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // The back key is consumed and turned into the undo question, so it never closes the
        // screen directly.
        if ((keyCode == KeyEvent.KEYCODE_BACK )) {
            discardChanges();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serves the two page layouts built in setScreenView; the count is pageLayouts.length, which
     * is 2.
     */
    public class ReceiptPagerAdapter extends PagerAdapter
    {
        @Override
        public Object instantiateItem(View collection, int position)
        {
            // Returns the same LinearLayout instance for a position each time, after inserting it
            // into the pager at child index 0.
            LinearLayout view = pageLayouts[position];
            ((ViewPager) collection).addView(view,0);
            return view;
        }

        @Override
        public void destroyItem(View collection, int position, Object object) {
            ((ViewPager) collection).removeView((LinearLayout) object);

        }

        @Override
        public void finishUpdate(View collection) {}

        @Override
        public int getCount() {
            return pageLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity with the object returned from instantiateItem.
            return view == ((LinearLayout) object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override
        public Parcelable saveState() {
            // Returning null saves no adapter state, and restoreState ignores what it receives.
            return null;
        }

        @Override
        public void startUpdate(View collection) {}
    }
}
