package com.selvorix.pos.components.sales;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.themes.api.cInterface;

import de.hdodenhof.circleimageview.CircleImageView;

public class cTicketView {

    public cTicketViewAdapterV3 adapter = null;
    public Context context;
    public Boolean ReadOnly;
    public Boolean HeaderReadOnly;
    public Boolean headerExtendedInformationVisible;

    public Boolean IsPack;
    public Boolean IsKiosk;


    public LinearLayout headerLayout;
    public LinearLayout footerLayout;
    public LinearLayout actionRow;
    public LinearLayout actionsLayout;
    public LinearLayout actionsLayoutBottom;

    public RecyclerView recyclerView;
    public ScrollView extendedHeaderScroll;
    public ConstraintLayout headerLayout2;
    public ConstraintLayout headerLayout3;

    public View separatorView;
    public LinearLayout buttonsLayout;
    public View dividerView;

    public CircleImageView avatarImage;
    public TextView amountText;
    public TextView cabeceraLabelText;
    public TextView cabeceraValueText;
    public TextView clientPhoneText;
    public TextView clientAddressText;
    public TextView clientNoteText;
    public TextView headerLabelA;
    public TextView headerLabelB;
    public TextView grossAmountLabel;
    public TextView baseText;
    public TextView taxText;
    public TextView balanceLabel;

    /**
     * Builds the ticket view inside myView: a themed container holding a header, a footer and,
     * between them, the line list and a hidden extended-header panel. context, IsKiosk and IsPack
     * must be set first, since they are read here without a null check.
     */
    public void CreateVisualComponent(ViewGroup myView)
    {
        int k1 = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableticketout", "");
        myView.setBackgroundResource(k1);
        myView.setClipToPadding(false);

            {
                headerLayout2 = new ConstraintLayout(context);
                headerLayout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                headerLayout2.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableticket", ""));
                headerLayout2.setElevation(pBasics.DPtoPixels(2));
                headerLayout2.setClipToPadding(false);
                myView.addView(headerLayout2);
            }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both branches inflate the same header and footer layouts; the kiosk branch adds no
        // avatar or header tap handlers, and it can hide the header for packs.
        if (!IsKiosk){
            View layout = inflater.inflate(R.layout.ticketview_header, null, false);
            headerLayout3 = (ConstraintLayout) layout;
            headerLayout3.setPadding(0, 0, 0, 0);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            headerLayout3.setLayoutParams(params);
            headerLayout3.setId(View.generateViewId());
            separatorView=headerLayout3;
            separatorView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablecabeceraticket", ""));
            // The header is anchored to the parent top and the footer to the parent bottom; the
            // list and extended-header scroll below are constrained between them, so both must be
            // added with generated ids before those constraints read getId().
            headerLayout2.addView(separatorView);

            layout = inflater.inflate(R.layout.ticketview_footer, null, false);
            buttonsLayout = (LinearLayout) layout;
            buttonsLayout.setPadding(0, 0, 0, 0);
            ConstraintLayout.LayoutParams params1 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            buttonsLayout.setLayoutParams(params1);
            buttonsLayout.setId(View.generateViewId());
            dividerView=buttonsLayout;
            dividerView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefooterticket", ""));
            headerLayout2.addView(dividerView);

            avatarImage=separatorView.findViewById(R.id.cabecera_fotousuario);
            amountText=separatorView.findViewById(R.id.cabecera_importe);
            cabeceraLabelText=separatorView.findViewById(R.id.cabecera_codigo);
            cabeceraValueText=separatorView.findViewById(R.id.cabecera_fecha);
            clientPhoneText=separatorView.findViewById(R.id.cabecera_cliente);
            clientAddressText=separatorView.findViewById(R.id.cabecera_tarifa);
            clientNoteText=separatorView.findViewById(R.id.cabecera_servicio);
            headerLabelA=separatorView.findViewById(R.id.cabecera_zona);
            headerLabelB=separatorView.findViewById(R.id.cabecera_puesto);
            grossAmountLabel=dividerView.findViewById(R.id.receiptgross);
            baseText=dividerView.findViewById(R.id.receiptbase);
            taxText=dividerView.findViewById(R.id.receiptcuota);
            balanceLabel=dividerView.findViewById(R.id.receiptdiscount);

            headerLayout=separatorView.findViewById(R.id.ly_cliente);
            footerLayout=separatorView.findViewById(R.id.ly_tarifa);
            actionRow=separatorView.findViewById(R.id.ly_servicio);
            actionsLayoutBottom=separatorView.findViewById(R.id.ly_zona);
            actionsLayout=separatorView.findViewById(R.id.ly_puesto);

            // Clips the avatar to an oval matching its current size, so it stays round after
            // resizing.
            avatarImage.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });

            avatarImage.setClipToOutline(true);

            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the avatar starts login only when both the ticket and its header
                    // are editable and the scale model is off.
                    if ((!ReadOnly)&&(!HeaderReadOnly))
                    {
                        if (!fpConfigData.isScaleModelEnabled())
                        {
                            IS_LOGEANDO_NOW = true;
                            DoLogin();
                        }
                    }
                }
            });
            headerLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When both flags are set the header ignores taps. When only the ticket is
                    // read-only, taps toggle between showing the header popup and
                    // unRemarkCabecera, based on headerExtendedInformationVisible.
                    if ((ReadOnly)&&(HeaderReadOnly)) return;

                    if (!ReadOnly) ShowPopupCabecera();
                    else {
                        if (!headerExtendedInformationVisible) ShowPopupCabecera();
                        else unRemarkCabecera();
                    }
                }
            });
            amountText.setTypeface(psCommon.INSTANCE.getTf_Bold());
            cabeceraLabelText.setTypeface(psCommon.INSTANCE.getTf_Bold());
            cabeceraValueText.setTypeface(psCommon.INSTANCE.getTf_Normal());
            clientPhoneText.setTypeface(psCommon.INSTANCE.getTf_Normal());
            clientAddressText.setTypeface(psCommon.INSTANCE.getTf_Normal());
            // headerLabelA and clientNoteText keep their layout typeface here.
            headerLabelB.setTypeface(psCommon.INSTANCE.getTf_Normal());
            grossAmountLabel.setTypeface(psCommon.INSTANCE.getTf_Bold());
            baseText.setTypeface(psCommon.INSTANCE.getTf_Bold());
            taxText.setTypeface(psCommon.INSTANCE.getTf_Bold());
            balanceLabel.setTypeface(psCommon.INSTANCE.getTf_Bold());

        }else {

            View layout = inflater.inflate(R.layout.ticketview_header, null, false);
            headerLayout3 = (ConstraintLayout) layout;
            headerLayout3.setPadding(0, 0, 0, 0);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            headerLayout3.setLayoutParams(params);
            headerLayout3.setId(View.generateViewId());
            separatorView=headerLayout3;
            separatorView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablecabeceraticket", ""));
            headerLayout2.addView(separatorView);

            layout = inflater.inflate(R.layout.ticketview_footer, null, false);
            buttonsLayout = (LinearLayout) layout;
            buttonsLayout.setPadding(0, 0, 0, 0);
            ConstraintLayout.LayoutParams params1 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            buttonsLayout.setLayoutParams(params1);
            buttonsLayout.setId(View.generateViewId());
            dividerView=buttonsLayout;
            dividerView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefooterticket", ""));
            headerLayout2.addView(dividerView);

            // Packs hide the header, but it stays in the layout, so the lookups below still find
            // its children and the list constraint still has its id.
            if (IsPack){
                separatorView.setVisibility(View.GONE);
            }

            avatarImage=separatorView.findViewById(R.id.cabecera_fotousuario);
            amountText=separatorView.findViewById(R.id.cabecera_importe);
            cabeceraLabelText=separatorView.findViewById(R.id.cabecera_codigo);
            cabeceraValueText=separatorView.findViewById(R.id.cabecera_fecha);
            clientPhoneText=separatorView.findViewById(R.id.cabecera_cliente);
            clientAddressText=separatorView.findViewById(R.id.cabecera_tarifa);
            clientNoteText=separatorView.findViewById(R.id.cabecera_servicio);
            headerLabelA=separatorView.findViewById(R.id.cabecera_zona);
            headerLabelB=separatorView.findViewById(R.id.cabecera_puesto);
            grossAmountLabel=dividerView.findViewById(R.id.receiptgross);
            baseText=dividerView.findViewById(R.id.receiptbase);
            taxText=dividerView.findViewById(R.id.receiptcuota);
            balanceLabel=dividerView.findViewById(R.id.receiptdiscount);

            headerLayout=separatorView.findViewById(R.id.ly_cliente);
            footerLayout=separatorView.findViewById(R.id.ly_tarifa);
            actionRow=separatorView.findViewById(R.id.ly_servicio);
            actionsLayoutBottom=separatorView.findViewById(R.id.ly_zona);
            actionsLayout=separatorView.findViewById(R.id.ly_puesto);

            amountText.setTypeface(psCommon.INSTANCE.getTf_Bold());
            // The larger 34sp amount applies only on a mini kiosk forced to portrait.
            if (pBasics.isPlusMiniKiosk() && pBasics.isForcedPortrait()) {
                amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
            }
            cabeceraLabelText.setTypeface(psCommon.INSTANCE.getTf_Bold());
            cabeceraValueText.setTypeface(psCommon.INSTANCE.getTf_Normal());
            // Unlike the non-kiosk branch, the gross, base and tax labels use the normal typeface
            // in kiosk mode; only the balance stays bold.
            grossAmountLabel.setTypeface(psCommon.INSTANCE.getTf_Normal());
            baseText.setTypeface(psCommon.INSTANCE.getTf_Normal());
            taxText.setTypeface(psCommon.INSTANCE.getTf_Normal());
            balanceLabel.setTypeface(psCommon.INSTANCE.getTf_Bold());

            avatarImage.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });

            avatarImage.setClipToOutline(true);
        }

        // HAY QUE CREAR LA LISTA
        recyclerView = new RecyclerView(context);
        // Height 0 with top and bottom constraints makes the list fill exactly the space between
        // header and footer; a WRAP_CONTENT height here would let long tickets overlap the footer.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // separatorView and dividerView are set in both branches above, so these ids always exist
        // at this point; in pack mode the header is GONE and ConstraintLayout then pins the list
        // to the parent top instead.
        params.topToBottom = separatorView.getId();
        params.bottomToTop = dividerView.getId();
        recyclerView.setLayoutParams(params);
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setHasFixedSize(false);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        // The durations are zeroed and then the animator is removed entirely, so line inserts and
        // changes never animate; any new animator set later starts without these zero durations.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setAddDuration(0);
            itemAnimator.setChangeDuration(0);
        }
        recyclerView.setItemAnimator(null);
        // Leaves 2dp on the sides and bottom so line items do not touch the rounded ticket edges;
        // the top gets no padding because it meets the header directly.
        recyclerView.setPadding(pBasics.DPtoPixels(2),0,pBasics.DPtoPixels(2),pBasics.DPtoPixels(2));
        recyclerView.setBackgroundColor(Color.TRANSPARENT);
        headerLayout2.addView(recyclerView);

        int padding = pBasics.DPtoPixels(10);

        extendedHeaderScroll = new ScrollView(context);
        // Same slot as the list: this scroll view occupies the space between header and footer,
        // and it starts hidden so the list is what shows by default.
        params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.topToBottom = separatorView.getId();
        params.bottomToTop = dividerView.getId();
        extendedHeaderScroll.setLayoutParams(params);
        extendedHeaderScroll.setVisibility(View.GONE);
        extendedHeaderScroll.setPadding(padding,padding,padding,padding);
        // Passing the scroll view as root attaches the inflated extended header directly to it; a
        // ScrollView holds only one child, so this layout must keep a single root view.
        inflater.inflate(R.layout.ticketview_extendedheader, extendedHeaderScroll);
        headerLayout2.addView(extendedHeaderScroll);

        // The header starts selected only when the client configuration value is exactly "S"; any
        // other value, including a missing one, leaves it unselected.
        if (pBasics.isEquals(fpConfigData.getConfig("CLNT", "CONSOLIDARSINO"), "S")) cabeceraSelected = true;
        else cabeceraSelected = false;
    }

    /**
     * Assigned only at the end of CreateVisualComponent, so it is null until that method has run.
     */
    public Boolean cabeceraSelected;

    public boolean customBackground;

    /**
     * Set to true just before DoLogin is called from the avatar tap.
     */
    public boolean IS_LOGEANDO_NOW = false;

    public void DeleteLinea(sdTicketLine line) {
        DeleteLinea(line, true);
    }

    public void Destroy() {
        // Notifies before destroying the adapter so the list rebinds once more while it is still
        // valid; the reference is then cleared so a second Destroy call does nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.Destroy();
            adapter = null;
        }
    }
}
