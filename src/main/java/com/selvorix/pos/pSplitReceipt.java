/*
 * Activity that splits one ticket into two. It loads the original ticket (CAJA, CODIGO) and, when
 * given, a second one (NEWCAJA, NEWCODIGO) into two cTicketView panels, shown side by side on
 * larger screens or as two ViewPager pages otherwise. Tapping a type "1" or "2" line in either
 * panel calls moveLine, which moves one unit, or the whole quantity when it is fractional, to the
 * other ticket, creating the second ticket on first use and carrying pack child lines along.
 * "Continuar" and the back key lead to the unlock callbacks; "Cobrar" leads to the save/delete
 * callbacks, which read this activity's public fields and static accessors.
 */
package com.selvorix.pos;

import android.content.ContentValues;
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
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.themes.api.cInterface;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;

public class pSplitReceipt extends cGenericActivity {

    /**
     * Set to this in onCreate; used as the Context for created views, the action bar and the
     * question dialogs.
     */
    public Context context;
    /**
     * Key of the original ticket from the CAJA and CODIGO extras. codigo is 0 when its extra is
     * missing.
     */
    public String caja;
    public Integer codigo;
    /**
     * Zone and post from NEWZONA and NEWPUESTO, written into any ticket built by CrearNuevoTicket.
     */
    public String zona;
    public String puesto;
    /**
     * Key of the second ticket from NEWCAJA and NEWCODIGO. newCodigo 0 means none was passed, so
     * onCreate leaves its view empty and UnlockCallback skips its unlock.
     */
    public String newCaja;
    public Integer newCodigo;
    /**
     * Ticket of the first panel, kept current by that view's onTicketReaded. moveLine,
     * CrearNuevoTicket and getTicketActualLineasCount all read it.
     */
    public sdTicket ticketActual;
    /**
     * Second ticket. It is set by the second view's onTicketReaded or by moveLine through
     * CrearNuevoTicket. doAction offers the apply question only while it is non-null and has an
     * "A" line.
     */
    public sdTicket ticketNuevo;
    public cTicketView ticketViewActual;
    public cTicketView ticketViewNuevo;

    public cCustomViewPager viewPager;
    public LinearLayout container;
    public boolean splitDone = false;
    public TicketPagerAdapter adapter;
    public CirclePageIndicator pageIndicator;
    /**
     * The two page containers used only in the paged layout; TicketPagerAdapter reports this
     * array's length, 2, as its page count.
     */
    public LinearLayout[] pages = new LinearLayout[2];

    public fpActionBar screenActionBar = null;

    /**
     * Replaced with an empty Intent by the callbacks right before they call setResult and finish.
     */
    protected Intent callingIntent;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        psCommon.INSTANCE.isExtendedLog();

        super.onCreate(savedInstanceState);
        this.context = this;

        SetTitle(R.string.tituloventa);

        caja = getIntent().getStringExtra("CAJA");
        codigo = getIntent().getIntExtra("CODIGO", 0);
        newCaja = getIntent().getStringExtra("NEWCAJA");
        newCodigo = getIntent().getIntExtra("NEWCODIGO", 0);
        zona = getIntent().getStringExtra("NEWZONA");
        puesto = getIntent().getStringExtra("NEWPUESTO");

        // Must run before the ShowTicket calls below, because setScreenView creates
        // ticketViewActual and ticketViewNuevo.
        setScreenView();

        splitDone = false;
        ticketViewActual.ShowTicket(this.caja, this.codigo);
        // The second ticket is loaded only when NEWCODIGO was nonzero. Otherwise the second view
        // starts empty until a line is moved into a ticket built by CrearNuevoTicket.
        if (!pBasics.isEquals(newCodigo, 0))
            ticketViewNuevo.ShowTicket(this.newCaja, this.newCodigo);
        this.SetActionBar();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
    }

    /**
     * Builds the screen from R.layout.divisionticket in this order: the header, the
     * orientation-dependent background, and then two ticket views whose line taps call moveLine in
     * opposite directions. It ends by adding the action bar.
     */
    private void setScreenView() {
        cMainObject movar = cMainObject.INSTANCE;
        int orientation;
        LinearLayout mainLayo = null;

        final int SEPARACION = 8;

        if (!pBasics.IsFullSize()) {
            createContent(R.layout.divisionticket, R.string.tituloventa);
        } else {
            createContent(R.layout.divisionticket, R.string.tituloventa);
        }

        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        orientation = movar.getContext().getResources().getConfiguration().orientation;

        if (!pBasics.IsFullSize()) {
            mainLayo = (LinearLayout) findViewById(R.id.divisionticket);
        } else {
            mainLayo = (LinearLayout) findViewById(R.id.divisionticket);
        }
        mainLayo.setBackgroundColor(0xff000080);

        // The scale visor actions are empty, so weight changes and clearing a scale product have
        // no effect on this screen.
        computeScaleVisor((LinearLayout) this.findViewById(R.id.layout_scale_visor), cScaleVisor.ScaleVisorLocation.OtherScreen, null, new IScaleVisorActions() {
            @Override
            public void weightChanged() {}
            @Override
            public void clearScaleProduct() {}
        });

        {
            // Portrait or square orientation picks the drawable named background_main_landscape;
            // any other orientation picks background_main.
            if ((orientation == Configuration.ORIENTATION_PORTRAIT) || (orientation == Configuration.ORIENTATION_SQUARE)) {
                mainLayo.setBackgroundDrawable(cInterface.getDrawableElement(movar.getCurrentPragma().pragmaKind,"background_main_landscape",""));
            } else {
                mainLayo.setBackgroundDrawable(cInterface.getDrawableElement(movar.getCurrentPragma().pragmaKind,"background_main",""));
            }
        }

            LinearLayout lyRow = null;
            LinearLayout lyCell = null;

            // MountCabecera fills the header row before the body row is laid out.
            lyRow = (LinearLayout) this.findViewById(R.id.divisionticket_cabecera);
            MountCabecera(this.context, lyRow);

            lyRow = (LinearLayout) this.findViewById(R.id.divisionticket_body);
            lyRow.setPadding(8, 8, 8, 8);

            // When isPlus8Inch is true, the two views sit side by side with weights 5 and 5 around
            // a spacer SEPARACION (8) pixels wide. Otherwise each view gets its own ViewPager
            // page.
            if (pBasics.isPlus8Inch()) {
                // Two side-by-side panels separated by a narrow spacer
                LinearLayout lyCellActual = new LinearLayout(this.context);
                lyCellActual.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 5));
                lyCellActual.setPadding(10, 10, 10, 10);
                lyCellActual.setOrientation(LinearLayout.VERTICAL);
                lyCellActual.setBackgroundResource(R.drawable.my_closedborderproducto);
                lyRow.addView(lyCellActual);

                lyCell = new LinearLayout(this.context);
                lyCell.setLayoutParams(new LinearLayout.LayoutParams(SEPARACION, LinearLayout.LayoutParams.MATCH_PARENT));
                lyCell.setOrientation(LinearLayout.VERTICAL);
                lyRow.addView(lyCell);

                LinearLayout lyCellNuevo = new LinearLayout(this.context);
                lyCellNuevo.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 5));
                lyCellNuevo.setPadding(10, 10, 10, 10);
                lyCellNuevo.setOrientation(LinearLayout.VERTICAL);
                lyCellNuevo.setBackgroundResource(R.drawable.my_closedborderproducto);
                lyRow.addView(lyCellNuevo);

                ticketViewActual = new cTicketView(this.context);
                ticketViewActual.ReadOnly = false;
                ticketViewActual.CreateVisualComponent(lyCellActual);
                ticketViewActual.setOnTicketListener(new cTicketView.OnTicketListener() {
                    @Override
                    public void onTicketChanged(sdTicket newTicket) {

                    }

                    @Override
                    public void onPriceLevelChanged(String priceLevel) {

                    }

                    @Override
                    public void onJornadaClosed() {

                    }

                    @Override
                    public void onTicketSaved() {

                    }

                    // Only lines of type "1" or "2" are moved; taps in this first panel pass
                    // actualToNew true. The method returns true for every line, moved or not.
                    @Override
                    public boolean onLineClicked(sdTicketLine linea) {
                        if ((pBasics.isEquals(linea.getTipo(), "1")) || (pBasics.isEquals(linea.getTipo(), "2")))
                            moveLine(linea, true);
                        return true;
                    }

                    // Keeps ticketActual in step with whatever ticket this view reads; moveLine
                    // and the line counts depend on it.
                    @Override
                    public void onTicketReaded(sdTicket newTicket) {
                        ticketActual = newTicket;
                    }

                    @Override
                    public boolean onCabeceraClicked(boolean readingTicket) {
                        return false;
                    }

                    @Override
                    public void onMaximumReceiptsExceeded() {
                    }
                });

                ticketViewNuevo = new cTicketView(this.context);
                ticketViewNuevo.ReadOnly = false;
                ticketViewNuevo.CreateVisualComponent(lyCellNuevo);
                ticketViewNuevo.setOnTicketListener(new cTicketView.OnTicketListener() {
                    @Override
                    public void onTicketChanged(sdTicket newTicket) {

                    }

                    @Override
                    public void onPriceLevelChanged(String priceLevel) {

                    }

                    @Override
                    public void onJornadaClosed() {

                    }

                    @Override
                    public void onTicketSaved() {

                    }

                    // Taps in the second panel move lines back toward ticketActual, with
                    // actualToNew false.
                    @Override
                    public boolean onLineClicked(sdTicketLine linea) {
                        if ((pBasics.isEquals(linea.getTipo(), "1")) || (pBasics.isEquals(linea.getTipo(), "2")))
                            moveLine(linea, false);
                        return true;
                    }

                    // Keeps ticketNuevo in step with the ticket this view reads, so a loaded
                    // second ticket becomes the target of later moves.
                    @Override
                    public void onTicketReaded(sdTicket newTicket) {
                        ticketNuevo = newTicket;
                    }

                    @Override
                    public boolean onCabeceraClicked(boolean readingTicket) {
                        return false;
                    }

                    @Override
                    public void onMaximumReceiptsExceeded() {
                    }
                });
            } else {
                // On smaller screens the body is stacked vertically: a CirclePageIndicator above a
                // cCustomViewPager whose two pages hold the two ticket views.
                lyRow.setOrientation(LinearLayout.VERTICAL);

                pageIndicator = new CirclePageIndicator(this);
                pageIndicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                pageIndicator.setPadding(0,0,0,8);
                pageIndicator.setBackgroundColor(Color.TRANSPARENT);
                pageIndicator.setFillColor(cInterface.getColorElement(movar.getCurrentPragma().pragmaKind, "indicatorfillcolor", ""));
                adapter = new TicketPagerAdapter();

                viewPager = new cCustomViewPager(this.context);
                RelativeLayout.LayoutParams layoutParamsp= new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                viewPager.setLayoutParams(layoutParamsp);

                viewPager.setAdapter(adapter);
                pageIndicator.setViewPager(viewPager);
                // The page change listener is empty, so switching pages triggers nothing beyond
                // the indicator itself.
                pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }

                });
                lyRow.addView(pageIndicator);
                lyRow.addView(viewPager);

                // Page 0 holds the view of the original ticket; page 1, built below, holds the
                // view of the second ticket.
                pages[0] = new LinearLayout(this.context);
                pages[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                pages[0].setOrientation(LinearLayout.VERTICAL);
                pages[0].setPadding(10, 0, 10, 0);


                ticketViewActual = new cTicketView(this.context);
                ticketViewActual.ReadOnly = false;
                ticketViewActual.CreateVisualComponent(pages[0]);
                // Same listener behaviour as in the side-by-side layout: type "1"/"2" taps move
                // lines with actualToNew true, and reads update ticketActual.
                ticketViewActual.setOnTicketListener(new cTicketView.OnTicketListener() {
                    @Override
                    public void onTicketChanged(sdTicket newTicket) {

                    }

                    @Override
                    public void onPriceLevelChanged(String priceLevel) {

                    }

                    @Override
                    public void onJornadaClosed() {

                    }

                    @Override
                    public void onTicketSaved() {

                    }

                    @Override
                    public boolean onLineClicked(sdTicketLine linea) {
                        if ((pBasics.isEquals(linea.getTipo(), "1")) || (pBasics.isEquals(linea.getTipo(), "2")))
                            moveLine(linea, true);
                        return true;
                    }

                    @Override
                    public void onTicketReaded(sdTicket newTicket) {
                        ticketActual = newTicket;
                    }

                    @Override
                    public boolean onCabeceraClicked(boolean readingTicket) {
                        return false;
                    }

                    @Override
                    public void onMaximumReceiptsExceeded() {
                    }
                });

                pages[1] = new LinearLayout(this.context);
                pages[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                pages[1].setOrientation(LinearLayout.VERTICAL);
                pages[1].setPadding(10, 0, 10, 0);

                ticketViewNuevo = new cTicketView(this.context);
                ticketViewNuevo.ReadOnly = false;
                ticketViewNuevo.CreateVisualComponent(pages[1]);
                // Mirror of the listener above for the second ticket: taps move lines with
                // actualToNew false, and reads update ticketNuevo.
                ticketViewNuevo.setOnTicketListener(new cTicketView.OnTicketListener() {
                    @Override
                    public void onTicketChanged(sdTicket newTicket) {

                    }

                    @Override
                    public void onPriceLevelChanged(String priceLevel) {

                    }

                    @Override
                    public void onJornadaClosed() {

                    }

                    @Override
                    public void onTicketSaved() {

                    }

                    @Override
                    public boolean onLineClicked(sdTicketLine linea) {
                        if ((pBasics.isEquals(linea.getTipo(), "1")) || (pBasics.isEquals(linea.getTipo(), "2")))
                            moveLine(linea, false);
                        return true;
                    }

                    @Override
                    public void onTicketReaded(sdTicket newTicket) {
                        ticketNuevo = newTicket;
                    }

                    @Override
                    public boolean onCabeceraClicked(boolean readingTicket) {
                        return false;
                    }

                    @Override
                    public void onMaximumReceiptsExceeded() {
                    }
                });
            }

            // The action bar is built last, after both ticket views exist.
            SetVentaActions();
     }

    /**
     * Builds an anchored action bar inside layoutActionsPDA with two actions. doAction compares
     * action codes against "continuar" and "cobrar" ignoring case, routing them to discardChanges
     * and applyChanges.
     */
    public void SetVentaActions() {
        screenActionBar = new fpActionBar(this.context);
        screenActionBar.ActivityMenu = ActivityMenu;
        screenActionBar.DrawerMenu = DrawerMenu;
        screenActionBar.setParentView(layoutActionsPDA);
        screenActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);

        screenActionBar.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));

        // The finalize action is forced into the top bar and shown with both icon and text.
        screenActionBar.AddAction(CreateAction("Cobrar", cCommon.getLanguageString(R.string.KB_FINALIZE_RECEIPT), "aa_finalizar"))
                .setTopBarForced(true)
                .setForceShow(fpAction.ForceShowEnum.IconText);

        screenActionBar.CreateVisualComponent();
        screenActionBar.Show();
    }

    /**
     * Reads config CLNT/CONSOLIDARSINO on every call, and only the value "S" turns consolidation
     * on. When it is on, moved units are added to a matching line already in the target ticket
     * instead of starting a new line.
     */
    public boolean ConsolidarLineas() {
        String consolida = fpConfigData.getConfig("CLNT", "CONSOLIDARSINO");
        if (pBasics.isEquals(consolida, "S")) return true; else return false;
    }

    /**
     * Builds the second ticket on the first move that needs one. The header is copied from
     * ticketActual (creator, rate, customer, tax and sale kinds, local id). Zone and post come
     * from the intent, with state "P", type "N", one diner, zero prints and a number from
     * NextTicket. Only discount rows of type "1" are copied. The new ticket is shown in
     * ticketViewNuevo before being returned; ticketActual must be non-null here.
     */
    public sdTicket CrearNuevoTicket () {
        sdTicket ticketN = new sdTicket();
        // The local caja shadows the field: the new ticket takes the device's configured CAJA/CAJA
        // till, not the CAJA extra.
        String caja = fpConfigData.getConfig("CAJA", "CAJA");
        // Falls back to till "01" when pBasics.isNotNullAndEmpty rejects the configured value.
        if (!pBasics.isNotNullAndEmpty(caja)) caja = "01";

        ticketN.GetCabecera().setCaja(caja);
        ticketN.GetCabecera().setNumticket(cTicket.getzTicket().NextTicket(caja, false));
        ticketN.GetCabecera().setEstado("P");
        ticketN.GetCabecera().setTipo("N");
        ticketN.GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(new Date()));
        ticketN.GetCabecera().setUsuarioCreacion(ticketActual.GetCabecera().getUsuarioCreacion());
        ticketN.GetCabecera().setUsuarioCreacion_Nombre(ticketActual.GetCabecera().getUsuarioCreacion_Nombre());
        ticketN.GetCabecera().setUsuarioCreacion_Foto(ticketActual.GetCabecera().getUsuarioCreacion_Foto());
        ticketN.GetCabecera().setTarifa(ticketActual.GetCabecera().getTarifa());
        ticketN.GetCabecera().setTarifa_Nombre(ticketActual.GetCabecera().getTarifa_Nombre());
        ticketN.GetCabecera().setCliente(ticketActual.GetCabecera().getCliente());
        ticketN.GetCabecera().setCliente_Nombre(ticketActual.GetCabecera().getCliente_Nombre());
        ticketN.GetCabecera().setCliente_Dni(ticketActual.GetCabecera().getCliente_Dni());
        ticketN.GetCabecera().setCliente_Email(ticketActual.GetCabecera().getCliente_Email());
        ticketN.GetCabecera().setNumImpresiones(0D);
        ticketN.GetCabecera().setZona(zona);
        ticketN.GetCabecera().setPuesto(puesto);
        // The post name is looked up by zone and post; when GetPuestoByCodigo returns null, the
        // name is left unset.
        ContentValues cv = cTicket.GetPuestoByCodigo(zona, puesto);
        if (cv != null)
            ticketN.GetCabecera().setPuesto_Nombre(cv.getAsString("Nombre"));
        ticketN.GetCabecera().setTipoImpuesto(ticketActual.GetCabecera().getTipoImpuesto());
        ticketN.GetCabecera().setTipoTicket(ticketActual.GetCabecera().getTipoTicket());
        ticketN.GetCabecera().setTipoServicio(ticketActual.GetCabecera().getTipoServicio());
        ticketN.GetCabecera().setTipoVenta(ticketActual.GetCabecera().getTipoVenta());
        ticketN.GetCabecera().IVAINCLUIDO = ticketActual.GetCabecera().IVAINCLUIDO;
        ticketN.GetCabecera().setImpuestoIncluido(ticketActual.GetCabecera().getImpuestoIncluido());
        ticketN.GetCabecera().setComensales(1);
        ticketN.GetCabecera().setIdLocal(ticketActual.GetCabecera().getIdLocal());
        ticketN.GetCabecera().UnFreeze();

        sdTicketDto nDto;
        for (sdTicketDto dto : ticketActual.GetDtosTicket()) {
            if (pBasics.isEquals(dto.getTipo(), "1")) {
                nDto = ticketN.AddLineaDto();
                nDto.setDescuento(dto.getDescuento());
                nDto.setDescuento_Importe(dto.getDescuento_Importe());
                nDto.setDescuento_Nombre(dto.getDescuento_Nombre());
                nDto.setDescuento_Percent(dto.getDescuento_Percent());
                nDto.setTipo(dto.getTipo());
            }
        }

        ticketViewNuevo.ShowTicket(ticketN);
        return ticketN;
    }

    /**
     * Moves one unit of a pack child line (type "3") into ticketTo and attaches it to packline.
     * Nothing happens unless ticketFrom and packlineFrom are non-null and packlineFrom has type
     * "3". It uses the same quantity rule as moveLine: a whole quantity moves 1 unit, a fractional
     * one moves entirely.
     */
    public void MoveLinePack (sdTicketLine packlineFrom, sdTicketLine packline, boolean actualToNew) {
        sdTicket ticketFrom;
        sdTicket ticketTo;
        sdTicketLine mline;
        sdTicketLine found;
        double outsc;

        if (actualToNew) {
            ticketFrom = ticketActual;
            ticketTo = ticketNuevo;
        } else {
            ticketFrom = ticketNuevo;
            ticketTo = ticketActual;
        }

        if ((ticketFrom != null) && (packlineFrom != null) && (pBasics.isEquals(packlineFrom.getTipo(), "3"))) {
            if (ticketTo == null) {
                ticketTo = CrearNuevoTicket();
                if (actualToNew) ticketNuevo = ticketTo;
            }

            // With consolidation on, a line of the same article found through
            // GetLineaTicketByArticuloInPack with packline receives the units instead of a new
            // line being added.
            if (ConsolidarLineas())
                found = ticketTo.GetLineaTicketByArticuloInPack(packlineFrom.getCodigoArticulo(), packline);
            else
                found = null;

            // outsc is the kitchen count carried with one unit: 1 when any units were sent to the
            // kitchen, else 0. Example: units 3, kitchen 2 gives the target +1/+1 and leaves the
            // source at 2/1.
            outsc = 0D;
            if (packlineFrom.getUnidadesCocina() > 0D) outsc = 1D;

            if (found != null) {
                if (isWhole(packlineFrom.getUnidades())) {
                    found.setUnidades(found.getUnidades() + 1D);
                    found.setUnidadesCocina(found.getUnidadesCocina() + outsc);
                } else {
                    found.setUnidades(found.getUnidades() + packlineFrom.getUnidades());
                    found.setUnidadesCocina(found.getUnidadesCocina() + packlineFrom.getUnidadesCocina());
                }
            } else {
                mline = ticketTo.AddLineaTicket();
                cTicket.getzTicket().DuplicateLinea(packlineFrom, mline);
                mline.setLinea(ticketTo.GetNextLineaCode());
                // PerteneceA is set to the target pack line's number, so the child hangs under its
                // new parent in ticketTo.
                mline.setPerteneceA(packline.getLinea());

                if (isWhole(packlineFrom.getUnidades())) {
                    mline.setUnidades(1D);
                    mline.setUnidadesCocina(outsc);
                } else {
                    mline.setUnidades(packlineFrom.getUnidades());
                    mline.setUnidadesCocina(packlineFrom.getUnidadesCocina());
                }
            }

            // A fractional quantity such as 0.5 moves entirely, leaving the source at 0 units and
            // 0 kitchen units.
            if (isWhole(packlineFrom.getUnidades())) {
                packlineFrom.setUnidades(packlineFrom.getUnidades() - 1D);
                packlineFrom.setUnidadesCocina(packlineFrom.getUnidadesCocina() - outsc);
            } else {
                packlineFrom.setUnidades(0D);
                packlineFrom.setUnidadesCocina(0D);
            }

            // A source line reduced to exactly 0 gets estado "D". It is not removed here; the line
            // counts skip it because they count only "A".
            if (packlineFrom.getUnidades().doubleValue() == 0D)
                packlineFrom.setEstado("D");
        }
    }

    /**
     * Moves one unit of every active child of a pack line. Children are lines of ticketFrom with
     * type "3", PerteneceA equal to lineaFrom's line number and estado "A". Each child is passed
     * to MoveLinePack with lineaTo as its new parent. Example: a pack whose children hold 2 units
     * each leaves them with 1 each after one call.
     */
    public void MovePack (sdTicket ticketFrom, sdTicket ticketTo, sdTicketLine lineaFrom, sdTicketLine lineaTo, boolean actualToNew) {
        ArrayList<sdTicketLine> linesp = new ArrayList<sdTicketLine>();
        // The children are collected into linesp first, so the loop over ticketFrom's lines ends
        // before any child is changed.
        for (sdTicketLine linea : ticketFrom.GetLineasTicket()) {
            if ((pBasics.isEquals(linea.getTipo(),"3")) && (pBasics.isEquals(linea.getPerteneceA(), lineaFrom.getLinea())) && (pBasics.isEquals(linea.getEstado(), "A"))) {
                linesp.add(linea);
            }
        }

        for (sdTicketLine mlinea : linesp) {
            MoveLinePack(mlinea, lineaTo, actualToNew);
        }
    }

    // Moves one unit (or the whole fractional quantity) of a product or pack line to the other ticket
    public void moveLine(sdTicketLine linea, boolean actualToNew) {
        sdTicket ticketFrom;
        sdTicket ticketTo;
        sdTicketLine mline;
        sdTicketLine found;
        sdTicketLine packlineTo;
        double outsc;
        boolean crearnuevo = false;

        // actualToNew picks the direction: true moves from ticketActual to ticketNuevo, false
        // moves the other way.
        if (actualToNew) {
            ticketFrom = ticketActual;
            ticketTo = ticketNuevo;
        } else {
            ticketFrom = ticketNuevo;
            ticketTo = ticketActual;
        }

        if ((ticketFrom != null) && (linea != null)) {

            // Plain line: one unit, or a fractional quantity in full, goes to a consolidated or
            // new line in ticketTo, and then the source line is reduced.
            if (pBasics.isEquals(linea.getTipo(), "1")) {
                // The target ticket is created on demand; ticketNuevo is assigned only when moving
                // out of ticketActual.
                if (ticketTo == null) {
                    ticketTo = CrearNuevoTicket();
                    if (actualToNew) ticketNuevo = ticketTo;
                    crearnuevo = true;
                }
                if (ConsolidarLineas())
                    found = ticketTo.GetLineaTicketByArticulo(linea.getCodigoArticulo(), linea.getTipo());
                else
                    found = null;

                // Kitchen units follow the same rule as in MoveLinePack. Example: units 2, kitchen
                // 1 gives the target 1/1 and leaves the source at 1/0.
                outsc = 0D;
                if (linea.getUnidadesCocina() > 0D) outsc = 1D;

                if (found != null) {
                    if (isWhole(linea.getUnidades())) {
                        found.setUnidades(found.getUnidades() + 1D);
                        found.setUnidadesCocina(found.getUnidadesCocina() + outsc);
                    } else {
                        found.setUnidades(found.getUnidades() + linea.getUnidades());
                        found.setUnidadesCocina(found.getUnidadesCocina() + linea.getUnidadesCocina());
                    }
                } else {
                    mline = ticketTo.AddLineaTicket();
                    // Freeze and UnFreeze bracket the copy and the quantity edits on the freshly
                    // added line.
                    ticketTo.Freeze();
                    cTicket.getzTicket().DuplicateLinea(linea, mline);
                    // The copy takes a fresh line number from ticketTo through GetNextLineaCode,
                    // so it cannot reuse a number from ticketFrom.
                    mline.setLinea(ticketTo.GetNextLineaCode());

                    if (isWhole(linea.getUnidades())) {
                        mline.setUnidades(1D);
                        mline.setUnidadesCocina(outsc);
                    } else {
                        mline.setUnidades(linea.getUnidades());
                        mline.setUnidadesCocina(linea.getUnidadesCocina());
                    }
                    ticketTo.UnFreeze();
                    // When ticketTo now holds at most one line, ticketViewNuevo is refreshed to
                    // show it.
                    if (ticketTo.GetLineasTicket().size() <= 1) {
                        ticketViewNuevo.ShowTicket(ticketTo);
                    }
                }

                // Whole quantities drop by exactly one unit (3.0 becomes 2.0). A fractional
                // quantity such as 0.75 is moved in full, leaving 0.
                if (isWhole(linea.getUnidades())) {
                    linea.setUnidades(linea.getUnidades() - 1D);
                    linea.setUnidadesCocina(linea.getUnidadesCocina() - outsc);
                } else {
                    linea.setUnidades(0D);
                    linea.setUnidadesCocina(0D);
                }

                // A line reduced to exactly 0 gets estado "D"; it remains in the ticket's list,
                // and the line counts skip it.
                if (linea.getUnidades().doubleValue() == 0D)
                    linea.setEstado("D");
            }


            // Pack line: the pack header moves like a plain line, then MovePack carries one unit
            // of each active child to the target pack line, and the target's completeness flag is
            // recomputed.
            if (pBasics.isEquals(linea.getTipo(),"2")) {
                if (ticketTo == null) {
                    ticketTo = CrearNuevoTicket();
                    if (actualToNew) ticketNuevo = ticketTo;
                    crearnuevo = true;
                }

                // Consolidation looks for a line of the same article and type "2" in ticketTo.
                if (ConsolidarLineas())
                    packlineTo = ticketTo.GetLineaTicketByArticulo(linea.getCodigoArticulo(), linea.getTipo());
                else
                    packlineTo = null;

                outsc = 0D;
                if (linea.getUnidadesCocina() > 0D) outsc = 1D;

                if (packlineTo != null) {
                    if (isWhole(linea.getUnidades())) {
                        packlineTo.setUnidades(packlineTo.getUnidades() + 1D);
                        packlineTo.setUnidadesCocina(packlineTo.getUnidadesCocina() + outsc);
                    } else {
                        packlineTo.setUnidades(packlineTo.getUnidades() + linea.getUnidades());
                        packlineTo.setUnidadesCocina(packlineTo.getUnidadesCocina() + linea.getUnidadesCocina());
                    }
                } else {
                    packlineTo = ticketTo.AddLineaTicket();
                    ticketTo.Freeze();
                    cTicket.getzTicket().DuplicateLinea(linea, packlineTo);

                    packlineTo.setLinea(ticketTo.GetNextLineaCode());

                    if (isWhole(linea.getUnidades())) {
                        packlineTo.setUnidades(1D);
                        packlineTo.setUnidadesCocina(outsc);
                    } else {
                        packlineTo.setUnidades(linea.getUnidades());
                        packlineTo.setUnidadesCocina(linea.getUnidadesCocina());
                    }

                    ticketTo.UnFreeze();
                }

                // The source pack line is reduced before MovePack runs, but it keeps its line
                // number, which MovePack uses to find its children.
                if (isWhole(linea.getUnidades())) {
                    linea.setUnidades(linea.getUnidades() - 1D);
                    linea.setUnidadesCocina(linea.getUnidadesCocina() - outsc);
                } else {
                    linea.setUnidades(0D);
                    linea.setUnidadesCocina(0D);
                }

                // Runs after packlineTo exists, because every moved child takes packlineTo's line
                // number as its PerteneceA.
                MovePack(ticketFrom, ticketTo, linea, packlineTo, actualToNew);

                // The completeness flag is recomputed from the target ticket after its children
                // arrived.
                if (cPersistPacks.IsPackComplete(ticketTo, packlineTo))
                    packlineTo.setIsPackComplete(true);
                else
                    packlineTo.setIsPackComplete(false);

                if (linea.getUnidades().doubleValue() == 0D)
                    linea.setEstado("D");

                // A newly created target ticket is shown once the pack and its children are in
                // place.
                if (crearnuevo)
                    ticketViewNuevo.ShowTicket(ticketTo);
            }
        }
    }

    // True when the quantity has no fractional part
    public boolean isWhole(double value) {
        // Math.round returns a long that is compared back as a double: 2.0 rounds to 2 and
        // matches, while 2.5 rounds to 3 and does not.
        return Math.round(value) == value;
    }

    /**
     * Serves the two prebuilt page layouts in pages; this adapter is only created in the paged
     * layout. instantiateItem adds the stored view to the pager and returns that same view as its
     * key, which isViewFromObject compares by identity.
     */
    public class TicketPagerAdapter extends PagerAdapter {
        public TicketPagerAdapter() {
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == ((LinearLayout) o);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Position 0 gives the original ticket's page and position 1 the second ticket's page;
            // no page is built here.
            View page = pages[position];
            ((ViewPager) container).addView(page, 0);
            return page;
        }

        @Override
        public void finishUpdate(View container) {}
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}
        /**
         * saveState returns null, so the adapter keeps no state of its own across recreation.
         */
        @Override
        public Parcelable saveState() { return null; }
        @Override
        public void startUpdate(View container) {}
    }

    /**
     * Asks whether to complete the split; ApplyDialogListener handles the answer, saving or
     * deleting ticketActual and then saving ticketNuevo.
     */
    public void applyChanges() {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.COMPLETE_SPLIT_QUESTION),
                context, new ApplyDialogListener(this));
    }

    /**
     * Asks whether to undo the split. DiscardDialogListener unlocks the original ticket and then,
     * when one was passed, the second, and finishes with result code 2.
     */
    public void discardChanges() {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_deshacer_la_separacion_del_ticket_),
                context, new DiscardDialogListener(this));
    }

    /**
     * Action codes are compared ignoring case. Any other code does nothing.
     */
    @Override
    public void doAction(fpAction buttonPressed) {
        if (buttonPressed.getCode().equalsIgnoreCase("continuar"))
            discardChanges();
        else if (buttonPressed.getCode().equalsIgnoreCase("cobrar")) {
            // The null check comes first because getTicketNuevoLineasCount locks on ticketNuevo.
            // The apply question is offered only when the second ticket has at least one "A" line.
            if ((this.ticketNuevo != null) && (this.getTicketNuevoLineasCount() > 0))
                applyChanges();
        }
    }

    /**
     * Counts lines with estado "A" while holding the ticket's lineasLockObject, so the list is not
     * walked while another holder of that lock changes it. Example: lines with estados A, D, A
     * give 2. ticketActual must be non-null, or the synchronized block throws
     * NullPointerException.
     */
    public int getTicketActualLineasCount(){
        synchronized (ticketActual.lineasLockObject){
            int count = 0;
            for (sdTicketLine linea: ticketActual.GetLineasTicket())
                if (pBasics.isEquals(linea.getEstado(), "A")) count++;
            return count;
        }
    }

    /**
     * Same count for ticketNuevo; callers must check that it is non-null first, as doAction does.
     */
    public int getTicketNuevoLineasCount(){
        synchronized (ticketNuevo.lineasLockObject){
            int count = 0;
            for (sdTicketLine linea: ticketNuevo.GetLineasTicket())
                if (pBasics.isEquals(linea.getEstado(), "A")) count++;
            return count;
        }
    }

    @Override
    public void menuCreated() {

    }

    @Override
    public void onRestart() {
        psCommon.INSTANCE.isExtendedLog();
        super.onRestart();
    }

    @Override
    public void onStop() {
        psCommon.INSTANCE.isExtendedLog();
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to the discard question rather than closing the
        // activity directly.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            discardChanges();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Static accessors used by the callback classes. Each returns its field as is, which is null
     * for a missing string extra and 0 for a missing code.
     */
    public static String getCaja(pSplitReceipt receipt){
        return receipt.caja;
    }
    public static Integer getCodigo(pSplitReceipt receipt){
        return receipt.codigo;
    }
    public static String getNewCaja(pSplitReceipt receipt){
        return receipt.newCaja;
    }
    public static Integer getNewCodigo(pSplitReceipt receipt){
        return receipt.newCodigo;
    }
    /**
     * Entry point for SaveCallback and DeleteCallback once the current ticket was saved or deleted
     * successfully.
     */
    public static void finishAfterSave(pSplitReceipt receipt){
        receipt.saveNewTicket();
    }

    /**
     * Saves ticketNuevo with UNLOCK set; SaveAndCloseCallback finishes with result code 1 on
     * success. On this path ticketNuevo is non-null because doAction offers apply only when it is.
     */
    public final void saveNewTicket() {
        cDBTicket.cCommSaveTicketData wData = new cDBTicket.cCommSaveTicketData();
        wData.TICKET = ticketNuevo;
        wData.TRAINING = cMainObject.INSTANCE.getTRAINING();
        wData.UNLOCK = true;
        cDBTicket.cCommSaveTicket wCom = new cDBTicket.cCommSaveTicket();
        wCom.SetOncCommCompleted(new SaveAndCloseCallback(this));
        wCom.execute(wData);
    }
}
