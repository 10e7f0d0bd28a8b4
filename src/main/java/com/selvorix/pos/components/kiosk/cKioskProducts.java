/*
 * Drives the product-ordering screen of a self-service kiosk or digital menu: a department grid, a
 * product grid for the chosen department, and a detail popup per product. The constructor reads
 * the families layout mode and grid size, then wires two department selectors so that any pick
 * updates FAMILIA and rebuilds the product grid through SetNombreFamilia. CreateVisualComponent
 * must run after construction and before ChangeSelection, because it creates familiesLayout and
 * productsLayout, which the later calls touch. A ticket attached with setTicket feeds the
 * per-product unit counts: the OTL listener pushes each change into the product adapter and into
 * the units display of an open popup. User activity is reported through the optional IScreenAction
 * callback, and product plus, minus and create events go out through OnProductoListener.
 */
package com.selvorix.pos.components.kiosk;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.core.text.TextUtilsCompat;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cImage;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.QueryBuilderHelper;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cSequence;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistKiosk;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.cFPOSComponent;
import com.selvorix.pos.components.cVentaFamiliasAdapter;
import com.selvorix.pos.components.sales.cSalesProductsAdapterItem;
import com.selvorix.pos.database.cDBAllergens;
import com.selvorix.pos.database.cDBProducts;
import com.selvorix.pos.helpers.cSalesPacks;
import com.selvorix.pos.themes.api.cInterface;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.robertlevonyan.views.chip.Chip;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Expected call order: constructor, then setTicket, setTarifa and setOnProductoListener as needed,
 * then CreateVisualComponent with the inflated kiosk root; CloseView releases both adapters, and
 * CreateVisualComponent cannot run again after it because familiesAdapter is only built in the
 * constructor.
 */
public class cKioskProducts extends cFPOSComponent {
    public Context context;

    public RelativeLayout kioskLayout;
    public ViewGroup rootView;
    /**
     * Price level handed to the product adapter when it is created, to setTarifa on an existing
     * adapter, to the packs card and to the supplements text in the popup; it is null until
     * setTarifa is called.
     */
    public String priceLevel;
    public LinearLayout headerLayout, bodyLayout, bodyLeftLayout, bodyMasterLayout;
    public LinearLayout familiesLayout, productsLayout, extraLayout;

    public cKioskProductsTableAdapter productsAdapter;
    public cKioskFamiliesTableAdapter familiesAdapter;
    /**
     * Language index passed to translation lookups for allergens, department texts, banners and
     * product pad texts.
     */
    public int language;
    public OnProductoListener productoListener;
    public int lastIndex, lastPosition;
    public boolean digitalMenu;
    public Button plusButton;
    public Button minusButton;
    public TextView unitsText;
    public TextView unitsLabel;
    public LinearLayout unitsLayout;
    /**
     * Ticket whose lines give the per-product unit counts; it is set only through setTicket, which
     * also registers OTL on it.
     */
    public sdTicket ticket;


    public Boolean pending = Boolean.FALSE;
    public LayoutInflater inflater;
    /**
     * Which panel ChangeSelection shows in SingleFamily mode: the department grid (Familiy) or the
     * product grid of FAMILIA (Product).
     */
    public KioskViewMode currentView = KioskViewMode.Familiy;
    /**
     * Code of the current department; it starts empty, is replaced by every department click and
     * by ExecuteFamiliaSeleccion, and is read by SetNombreFamilia, the banners and onCreateClick.
     * The value "*****" is treated as the favourites department.
     */
    public String FAMILIA = "";
    public String NOMBREFAMILIA = "1";
    /**
     * Grid size read from configuration in the constructor, clamped to at least 2 each; the grids
     * built here choose their own dimensions per device instead.
     */
    public int rows = 4, columns = 4;
    /**
     * Layout mode chosen in the constructor from cPersistKiosk.showFamiliesRow(): SingleFamily
     * toggles between two full-body panels, MultiFamilyTop puts a department row in the header,
     * MultiFamilyLeft puts a department column on the left.
     */
    public KioskProductsMode productsMode = KioskProductsMode.SingleFamily;
    public cPersistDepartments.cDepartment selectedDepartment;
    /**
     * Product code of the popup currently shown; refreshUnitsDisplay counts ticket units for this
     * code.
     */
    public String selectedCode;

    /**
     * screenAction may be null; notifyScreenAction, startScreenTimeout and stopScreenTimeout all
     * check for that before calling it.
     */
    public cKioskProducts(Context context, int language, boolean digitalMenu, IScreenAction screenAction) {
        this.context = context;
        this.language = language;
        this.digitalMenu = digitalMenu;
        this.screenAction = screenAction;

        // Any setting other than Top or Left, including an unset one, falls to SingleFamily.
        switch (cPersistKiosk.showFamiliesRow()) {
            case Top:
                productsMode = KioskProductsMode.MultiFamilyTop;
                break;
            case Left:
                productsMode = KioskProductsMode.MultiFamilyLeft;
                break;
            default:
                productsMode = KioskProductsMode.SingleFamily;
                break;
        }

        // The inflater is kept because both banner methods reinflate the header on every call.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE.toString());
        // A missing or empty GRIDPRODUCTSROWS value is replaced by the default and written back,
        // so later reads find a stored value.
        String value = fpConfigData.getConfig("CAJA", "GRIDPRODUCTSROWS");
        if (!pBasics.isNotNullAndEmpty(value)) {
            value = String.valueOf(cSequence.getDefaultRows());
            fpConfigData.setConfig("CAJA", "GRIDPRODUCTSROWS", value);
        }
        // A stored value that is not an integer falls back to the default without being rewritten;
        // a stored "1" parses to 1 and is raised to 2 just below.
        try {
            rows = Integer.parseInt(value);
        } catch (Exception e) {
            rows = cSequence.getDefaultRows();
        }
        if (rows < 2) {
            rows = 2;
        }
        // Same read, store-default and clamp sequence as for rows, applied to GRIDPRODUCTSCOLUMNS.
        value = fpConfigData.getConfig("CAJA", "GRIDPRODUCTSCOLUMNS");
        if (!pBasics.isNotNullAndEmpty(value)) {
            value = String.valueOf(cSequence.getDefaultCols());
            fpConfigData.setConfig("CAJA", "GRIDPRODUCTSCOLUMNS", value);
        }
        try {
            columns = Integer.parseInt(value);
        } catch (Exception e) {
            columns = cSequence.getDefaultCols();
        }
        if (columns < 2) {
            columns = 2;
        }
        // The shared department adapter lives on cMainObject.INSTANCE and is created on first use,
        // so several screens reuse one instance; its selection is reset and its listener replaced
        // here, which means the last screen constructed receives its clicks.
        if (cMainObject.INSTANCE.getVentaFamiliasAdapter() == null) {
            cMainObject.INSTANCE.setVentaFamiliasAdapter(new cVentaFamiliasAdapter(this.context));
        }
        cMainObject.INSTANCE.getVentaFamiliasAdapter().ResetFamiliaSelected();
        cMainObject.INSTANCE.getVentaFamiliasAdapter().setOnElementSelected(new cVentaFamiliasAdapter.OnElementSelected() {
            @Override
            public void onClick(Object view, Object code) {
                // Each department click counts as user activity before anything else runs.
                notifyScreenAction();
                // code arrives as Object and is cast to String; FAMILIA is updated before the
                // listener and SetNombreFamilia run, so both see the new department.
                FAMILIA = (String) code;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        cMain oActualContext = (cMain) context.getApplicationContext();
                    }
                });

                // productoListener may still be unset at this point, hence the null check.
                if (productoListener != null)
                    productoListener.onFamiliaSelect(FAMILIA);
                // Rebuilds the product grid for FAMILIA from page 1, or creates it on the first
                // call.
                SetNombreFamilia(false);
                currentView = KioskViewMode.Product;

                // Only SingleFamily hides the department grid and shows products; in the
                // multi-family modes both stay visible, so only the grid contents change.
                if (productsMode == KioskProductsMode.SingleFamily)
                    ChangeSelection();
            }

            @Override
            public void onLongClick(Object view, Object code) {
            }
        });


        // The kiosk's own department grid; it receives productsMode so it can lay itself out for
        // the chosen mode, and its dimensions and parent are set later in CreateVisualComponent.
        familiesAdapter = new cKioskFamiliesTableAdapter(context, language, productsMode);
        familiesAdapter.setOnElementSelected(new cKioskFamiliesTableAdapter.OnElementSelected() {
            @Override
            public void onClick(Object view, Object code, cPersistDepartments.cDepartment oDepartament) {
                notifyScreenAction();
                FAMILIA = (String) code;
                // Unlike the shared selector, this one also keeps the clicked department object;
                // ShowFamilySelectedBanner later looks it up again from FAMILIA.
                selectedDepartment = oDepartament;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        cMain oActualContext = (cMain) context.getApplicationContext();
                    }
                });

                if (productoListener != null)
                    productoListener.onFamiliaSelect(FAMILIA);
                SetNombreFamilia(false);
                currentView = KioskViewMode.Product;

                if (productsMode == KioskProductsMode.SingleFamily)
                    ChangeSelection();
            }

            @Override
            public void onLongClick(Object view, Object code, cPersistDepartments.cDepartment oDepartament) {
            }
        });

    }

    /**
     * Switches the visible body panel and reinflates the header banner to match; familiesLayout
     * and productsLayout must already exist, so this runs only after CreateVisualComponent, and in
     * multi-family modes familiesLayout is never created.
     */
    public void ChangeSelection() {
        switch (currentView) {
            case Familiy:
                familiesLayout.setVisibility(View.VISIBLE);
                productsLayout.setVisibility(View.GONE);
                ShowFamilySelectorBanner();
                break;

            case Product:
                productsLayout.setVisibility(View.VISIBLE);
                familiesLayout.setVisibility(View.GONE);
                this.ShowFamilySelectedBanner();
                break;
        }
    }

    /**
     * Closes both adapters and drops them; SetNombreFamilia would then create a new product
     * adapter, but familiesAdapter stays null.
     */
    public void CloseView() {

        if (familiesAdapter != null) {
            familiesAdapter.Close();
            familiesAdapter = null;
        }
        if (productsAdapter != null) {
            productsAdapter.Close();
            productsAdapter = null;
        }
    }

    /**
     * Looks up the header and body containers by id under root, so root must contain the
     * kiosk_layout_* views; currentView is reset to the department grid each time.
     */
    public void CreateVisualComponent(ViewGroup root, Activity oParent)  {
        rootView = root;
        currentView = KioskViewMode.Familiy;

        headerLayout = rootView.findViewById(R.id.kiosk_layout_header);
        bodyLayout = rootView.findViewById(R.id.kiosk_layout_body);

        bodyLeftLayout = rootView.findViewById(R.id.kiosk_layout_bodyleft);
        bodyMasterLayout = rootView.findViewById(R.id.kiosk_layout_bodymaster);

        // SingleFamily builds two MATCH_PARENT panels inside the body and shows one at a time; the
        // other modes build only the products panel and place departments in the header or left
        // column.
        if (productsMode == KioskProductsMode.SingleFamily) {
            familiesLayout = new LinearLayout(context);

            LinearLayout.LayoutParams lp_familiesLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            familiesLayout.setLayoutParams(lp_familiesLayout);

            productsLayout = new LinearLayout(context);

            LinearLayout.LayoutParams lp_productsLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            productsLayout.setLayoutParams(lp_productsLayout);

            // Department grid is 5 columns by 2 rows in forced landscape and 3 by 3 otherwise.
            int iCols = 5;
            int iRows = 2;

            if (!pBasics.isForcedLandscape()) {
                iCols = 3;
                iRows = 3;
            }

            familiesAdapter.setDimensions(iCols, iRows, familiesLayout);
            familiesAdapter.setPage(1);
            familiesAdapter.ResetFamiliaSelected();
            // Both panels start hidden; ChangeSelection below then makes the department panel
            // visible because currentView is Familiy.
            familiesLayout.setVisibility(View.GONE);
            productsLayout.setVisibility(View.GONE);

            bodyLayout.addView(familiesLayout);
            bodyLayout.addView(productsLayout);

            bodyLeftLayout.setVisibility(View.GONE);
            // Giving the body the master weight sum lets it take the whole master width once the
            // left column is gone; for example a weight sum of 10 gives the body weight 10.
            LinearLayout.LayoutParams lp_bodyLayout = (LinearLayout.LayoutParams) bodyLayout.getLayoutParams();
            lp_bodyLayout.weight = bodyMasterLayout.getWeightSum();
            ChangeSelection();

            SetNombreFamilia(false);
        } else {
            productsLayout = new LinearLayout(context);

            LinearLayout.LayoutParams lp_productsLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            productsLayout.setLayoutParams(lp_productsLayout);

            int iCols = 5;

            // The SingleFamily case cannot occur inside this else branch; it is kept only so the
            // switch covers every mode.
            switch (productsMode){
                case SingleFamily:
                    break;

                case MultiFamilyTop:
                    bodyLeftLayout.setVisibility(View.GONE);
                    LinearLayout.LayoutParams lp_bodyLayout = (LinearLayout.LayoutParams) bodyLayout.getLayoutParams();
                    lp_bodyLayout.weight = bodyMasterLayout.getWeightSum();
                    // Department row columns for MultiFamilyTop: mini kiosk 5 in landscape or 3
                    // otherwise; other devices 9 in landscape or 6 otherwise.
                    if (pBasics.isMiniKiosk()) {
                        if (pBasics.isForcedLandscape())
                            iCols = 5;
                        else
                            iCols = 3;
                    }
                    else if (pBasics.isForcedLandscape())
                        iCols = 9;
                    else
                        iCols = 6;
                    // One row of iCols departments hosted in the header, so the header shows this
                    // row instead of a banner.
                    familiesAdapter.setDimensions(iCols, 1, headerLayout);
                    break;

                case MultiFamilyLeft:
                    headerLayout.setVisibility(View.GONE);
                    // With the header hidden, the master body area gets the root's whole weight
                    // sum; this cast requires rootView to be a LinearLayout.
                    LinearLayout.LayoutParams lp_bodyMasterLayout = (LinearLayout.LayoutParams) bodyMasterLayout.getLayoutParams();
                    lp_bodyMasterLayout.weight = ((LinearLayout)rootView).getWeightSum();
                    // Department column heights for MultiFamilyLeft: mini kiosk 3 in landscape or
                    // 5 otherwise; other devices 6 in landscape or 8 otherwise. They go in as the
                    // second (row) dimension of a one-column grid.
                    if (pBasics.isMiniKiosk()) {
                        if (pBasics.isForcedLandscape())
                            iCols = 3;
                        else
                            iCols = 5;
                    }
                    else if (pBasics.isForcedLandscape())
                        iCols = 6;
                    else
                        iCols = 8;
                    familiesAdapter.setDimensions(1, iCols, bodyLeftLayout);
                    break;
            }
            // Starts the department grid on its first page with nothing selected, then builds the
            // product grid for the current FAMILIA.
            familiesAdapter.setPage(1);
            familiesAdapter.ResetFamiliaSelected();
            productsLayout.setVisibility(View.VISIBLE);
            bodyLayout.addView(productsLayout);
            SetNombreFamilia(false);
        }



    }

    public void Destroy() {

    }

    /**
     * Rebuilds the product grid for the current FAMILIA from page 1 without changing the
     * department.
     */
    public void ExecuteFamiliaSeleccion() {
        SetNombreFamilia(false);
    }

    /**
     * Replaces the contents of panelAlergenos_ with one chip per allergen code; Alergenos is a
     * JSON array of code strings, and an empty value or null result leaves the panel with an empty
     * flow.
     */
    public void FillAlergenos(LinearLayout panelAlergenos_, String Alergenos) {

        // Clearing first makes repeated calls replace rather than append chips.
        panelAlergenos_.removeAllViews();

        ConstraintLayout layout_container = new ConstraintLayout(context);
        layout_container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        panelAlergenos_.addView(layout_container);

        // A ConstraintLayout Flow arranges the chips as a wrapping horizontal chain, packed to the
        // start with 15 px gaps, so long allergen lists spill onto new lines.
        Flow allergens_flow = new Flow(context);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        allergens_flow.setLayoutParams(layoutParams);
        allergens_flow.setWrapMode(Flow.WRAP_CHAIN);
        allergens_flow.setOrientation(Flow.HORIZONTAL);
        allergens_flow.setVerticalGap(15);
        allergens_flow.setHorizontalGap(15);
        allergens_flow.setHorizontalAlign(Flow.HORIZONTAL_ALIGN_START);
        allergens_flow.setHorizontalStyle(Flow.CHAIN_PACKED);
        allergens_flow.setHorizontalBias(0);

        layout_container.addView(allergens_flow);

        ArrayList<Integer> ChipIDs = new ArrayList<Integer>();
        String[] Result = null;

        if (pBasics.isNotNullAndEmpty(Alergenos)) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // A string that is not a JSON array of strings makes Gson throw here, and nothing in
            // this method catches it.
            Result = gson.fromJson(Alergenos, String[].class);
            if (Result != null) {
                for (String allergenCode : Result ) {
                    ContentValues allergenData = cDBAllergens.getAllergen(allergenCode);
                    // Codes unknown to cDBAllergens are skipped, so the chip count can be less
                    // than the number of codes.
                    if (allergenData != null) {
                        Chip chip = new Chip(context);
                        chip.setText(cTranslations.GetTranslationForClassCode("ALLE", allergenData.getAsString("Codigo"), language));
                        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        chip.setCornerRadius(500);
                        // OR-ing in 0xFF000000 forces full opacity, so a colour stored without an
                        // alpha byte still shows.
                        chip.setChipBackgroundColor(allergenData.getAsInteger("Color") | 0xFF000000);
                        // Text uses the same colour darkened to 60%; for a red channel of 200
                        // manipulateColor gives round(200 * 0.6) = 120.
                        chip.setChipTextColor(manipulateColor((allergenData.getAsInteger("Color") | 0xFF000000), 0.6f));

                        chip.setChipIcon(cImage.GetImagefromSvgBytesNew(allergenData.getAsByteArray("Imagen"), 120, 120));
                        chip.setClosable(false);
                        // Each chip needs its own view id because Flow refers to its members by
                        // id.
                        chip.setId(View.generateViewId());
                        ChipIDs.add(chip.getId());
                        chip.setSelectable(false);

                        ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                                ConstraintLayout.LayoutParams.WRAP_CONTENT);

                        chip.setLayoutParams(clp);

                        layout_container.addView(chip);
                    }
                }
            }
        }

        // View.generateViewId returns a new id on each call, so indexOf finds each id at its own
        // position and arrIds keeps the chips in insertion order.
        int[] arrIds = new int[ChipIDs.size()];
        for (Integer id : ChipIDs) {
            arrIds[ChipIDs.indexOf(id)] = id;
        }
        //IDs must be an int[], so if the ArrayList needs to be converted let's do it like that
        allergens_flow.setReferencedIds(arrIds);

    }

    /**
     * Reads the Imagen blob for one product code from the "main" data source and decodes it;
     * returns null when no row matches or the blob is null.
     */
    public Bitmap GetHRImageFromProduct(String Codigo_Articulo) {
        Bitmap tempImg = null;

        fpGenericDataSource localDS = DataSourceFactory.createDataSource(null, "main");
        // Single quotes in the code are doubled for the SQL literal, so O'X becomes O''X; a null
        // code is passed to the builder as null.
        QueryBuilderHelper.setConcatenatedQuery("SELECT Imagen from tm_ArticulosPad where Codigo = '",
                Codigo_Articulo == null ? null : Codigo_Articulo.replace("'", "''"), "'", localDS);

        try {
            localDS.activateDataConnection();
            advCursor cTemp = localDS.getCursor().getCursor();
            // Only the first row is read if several share the code.
            if (cTemp.getCount() > 0) {
                cTemp.moveToFirst();
                if (cTemp.getBlob(cTemp.getColumnIndex("Imagen")) != null)
                    tempImg = pImage.getImageFromBytesNew(cTemp.getBlob(cTemp.getColumnIndex("Imagen")));
            }
        } finally {
            // The connection is closed and the data source destroyed in finally, so this also
            // happens when the query or decoding throws.
            localDS.closeDataConnection();
            localDS.destroy();
        }

        return tempImg;
    }

    /**
     * Same lookup as GetHRImageFromProduct, returning the Url column text, or null when there is
     * no row or the column is null.
     */
    public String GetHRUrlFromProduct(String Codigo_Articulo) {
        String tempUrl = null;

        fpGenericDataSource localDS = DataSourceFactory.createDataSource(null, "main");
        QueryBuilderHelper.setConcatenatedQuery("SELECT Url from tm_ArticulosPad where Codigo = '",
                Codigo_Articulo == null ? null : Codigo_Articulo.replace("'", "''"), "'", localDS);

        try {
            localDS.activateDataConnection();
            advCursor cTemp = localDS.getCursor().getCursor();
            if (cTemp.getCount() > 0) {
                cTemp.moveToFirst();
                if (cTemp.getString(cTemp.getColumnIndex("Url")) != null)
                    tempUrl = cTemp.getString(cTemp.getColumnIndex("Url"));
            }
        } finally {
            localDS.closeDataConnection();
            localDS.destroy();
        }

        return tempUrl;
    }

    /**
     * Reloads departments and refreshes both department adapters, rebuilds the product grid, and
     * moves off the favourites department when it has become empty.
     */
    public void RefreshFavoritos() {

		cPersistDepartments.initialize();
		familiesAdapter.RefreshContent();
		cMainObject.INSTANCE.getVentaFamiliasAdapter().RefreshElements();
        cMainObject.INSTANCE.getVentaFamiliasAdapter().notifyDataSetInvalidated();
		this.SetNombreFamilia(false);
		if (!pBasics.isPlus8Inch()) {
			// "*****" with no favourite content would show an empty grid, so the first department
			// is selected instead, provided there is at least one.
			if (pBasics.isEquals(this.FAMILIA, "*****") && !cPersistDepartments.favoritesHasContent()) {
				if (cPersistDepartments.getLength()>0)
					this.ExecuteFamiliaSeleccion(cPersistDepartments.getDepartments().get(0).codigo);
			}
		} else {
			if (pBasics.isEquals(this.FAMILIA, "*****") && !cPersistDepartments.favoritesHasContent()) {
				if (cPersistDepartments.getLength()>0) {
                    // On devices where isPlus8Inch is true the department grid's selection is also
                    // cleared before switching.
                    familiesAdapter.ResetFamiliaSelected();
					this.ExecuteFamiliaSeleccion(cPersistDepartments.getDepartments().get(0).codigo);
                }
			}
		}

	}

    /**
     * Keeps the current page when asked, otherwise starts at page 1.
     */
    public void SetNombreFamilia(boolean mantenerpaginaactual_) {
        this.SetNombreFamilia(mantenerpaginaactual_, 1);
    }

    /**
     * Opens the product detail dialog for CODIGO: image, name, HTML description, allergens, price,
     * unit stepper and, on the digital menu, pack details. The plus, minus and cancel buttons act
     * while the dialog is open, and dismissing it clears the stepper fields so ticket updates stop
     * reaching it.
     */
    public void RunProductPopup(String CODIGO, String NOMBRE, cPersistProducts.cArticulo oArticulo) {
        notifyScreenAction();
        // selectedCode must be set before refreshUnitsDisplay runs below, because the unit count
        // is taken for it.
        this.selectedCode = CODIGO;
        AlertDialog.Builder oBuilderPopup = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle());
        LayoutInflater li = pBasics.GetLayoutInflater(context);
        View promptsView = li.inflate(R.layout.kiosk_product_info, null);
        oBuilderPopup.setView(promptsView);
        // A stored URL wins and is loaded asynchronously by Coil into the image view; otherwise
        // the blob image is decoded synchronously on this thread.
        String hrUrl = GetHRUrlFromProduct(CODIGO);
        if (pBasics.isNotNullAndEmpty(hrUrl)) {
            ImageRequest imageRequest = new ImageRequest.Builder(context)
                    .data(hrUrl)
                    .crossfade(false)
                    .target((ImageView) promptsView.findViewById(R.id.kiosk_pi_image))
                    .build();

            ImageLoader imageLoader = Coil.imageLoader(context);
            imageLoader.enqueue(imageRequest);
        } else
            ((ImageView) promptsView.findViewById(R.id.kiosk_pi_image)).setImageBitmap(GetHRImageFromProduct(CODIGO));


        ((TextView) promptsView.findViewById(R.id.kiosk_pi_productname)).setText(NOMBRE);

        String miString = "";
        try {
            // Stored texts hold the two characters backslash and n, which become real newlines
            // here; any exception, such as a null text, leaves the description empty.
            miString = cPersistDepartments.getProductPadText(CODIGO, this.language).replace("\\n", "\n");
        } catch (Exception e) {
        }

        // Supplements are appended only on the digital menu and only when the shared ticket
        // reports supplements for this product.
        if (this.digitalMenu && cTicket.getzTicket().productHasSupplements(CODIGO)) {
            miString += "\n\n"+cCommon.getLanguageString("SUPLEMENTOS_ADICIONALES")+"\n\n"+cDBProducts.GetSuplementosText(CODIGO, this.language, this.priceLevel);
        }

        TextView textview = (TextView) promptsView.findViewById(R.id.kiosk_pi_text_extended);

        // The description is rendered as HTML; the list-item separator flag gives list items a
        // line break.
        Spanned result = HtmlCompat.fromHtml(miString, HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM);

        try {
            textview.setText(result);
        } catch (Exception e) {
            ((TextView) promptsView.findViewById(R.id.kiosk_pi_text_extended)).setText("");
        }

        plusButton = (Button) promptsView.findViewById(R.id.kiosk_pi_plus);
        minusButton = (Button) promptsView.findViewById(R.id.kiosk_pi_minus);


        // In right-to-left locales the plus and minus buttons are turned 180 degrees so their
        // drawings face the mirrored layout.
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            plusButton.setRotation(180);
            minusButton.setRotation(180);
        }

        // The digital menu is read-only, so the stepper buttons are hidden there.
        if (this.digitalMenu) {
            plusButton.setVisibility(View.GONE);
            minusButton.setVisibility(View.GONE);
        }

        // Allergens come from cTicket as the JSON array FillAlergenos expects.
        FillAlergenos((LinearLayout) promptsView.findViewById(R.id.kiosk_pi_layout_allergens), cTicket.GetArticuloAllergensByCodigo(CODIGO));

        TextView precioText = ((TextView) promptsView.findViewById(R.id.kiosk_pi_price));
        if (!this.digitalMenu)
            precioText.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "kiosk_product_price_text", ""));
        else
            precioText.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "digitalmenu_product_price_text", ""));

        unitsText = ((TextView) promptsView.findViewById(R.id.kiosk_pi_unidades));
        unitsLabel = ((TextView) promptsView.findViewById(R.id.kiosk_pi_unidades_label));
        unitsLayout = ((LinearLayout) promptsView.findViewById(R.id.kiosk_pi_unidades_layout));
        unitsText.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableunitsinkiosk", ""));
        unitsText.setGravity(Gravity.CENTER);
        unitsText.setLines(1);
        unitsText.setMaxLines(1);
        unitsText.setTextColor(Color.WHITE);
        unitsText.setTypeface(cMainObject.INSTANCE.getTf_Bold());

        // Unit text size by screen size: under 8 inches 16 sp, 8 to 20 inches 22 sp, above 20
        // inches 30 sp.
        if (pBasics.screenInches < 8) {
            unitsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            unitsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else if ((pBasics.screenInches >= 8) && (pBasics.screenInches <= 20)) {
            unitsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            unitsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        } else {
            unitsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            unitsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        }
        plusButton.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "kiosk_button_plus", ""));
        minusButton.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "kiosk_button_minus", ""));

        // These handlers call productoListener without a null check, so a listener must be set
        // before a popup opens.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productoListener.onArticuloPlus(CODIGO, oArticulo);
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productoListener.onArticuloMinus(CODIGO, oArticulo);
            }
        });

        // The price comes from the product adapter's data; with no adapter the price text keeps
        // its layout value, and with no price for the code it is blanked.
        Double ifull = null;
        if (productsAdapter != null) {
            ifull = productsAdapter.getProductPrice(CODIGO);
            if (ifull != null)
                precioText.setText(psCommon.INSTANCE.getNFormat().format(ifull));
            else
                precioText.setText("");
        }

        AlertDialog dialog;

        // Clearing these fields is what makes refreshUnitsDisplay a no-op once the dialog is gone.
        oBuilderPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                minusButton = null;
                plusButton = null;
                unitsText = null;
            }
        });

        // setCancelable(false) blocks back and outside-touch cancel, so the cancel button and pack
        // flow are the intended ways out; the cancel listener still dismisses if a cancel reaches
        // it.
        oBuilderPopup.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        oBuilderPopup.setCancelable(false);

        // Looper.prepare gives the calling thread a Looper if it lacks one; on the main thread it
        // throws because a Looper already exists, and that exception is ignored.
        try {
            Looper.prepare();
        } catch (Exception error) {

        }

        // Fills the unit display from the ticket before showing, so a product already ordered
        // opens with its count and an enabled minus button.
        this.refreshUnitsDisplay(ticket);


        dialog = oBuilderPopup.create();

        LinearLayout allProduct = (LinearLayout) promptsView.findViewById(R.id.kiosk_pi_button_cancel);
        allProduct.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "kiosk_button_sales_cancel", ""));
        // The listener needs the dialog, which exists only after create(), so it is captured in a
        // final local.
        final AlertDialog dialogReference = dialog;
        ((LinearLayout) promptsView
                .findViewById(R.id.kiosk_pi_button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogReference.dismiss();
            }
        });

        if (this.digitalMenu) {
            // Type "2" from cTicket.GetTipoArticulo gets an extra button on the digital menu that
            // opens the pack composition card.
            if (pBasics.isEquals("2", cTicket.GetTipoArticulo(CODIGO))) {
                LinearLayout packs = (LinearLayout) promptsView.findViewById(R.id.kiosk_pi_button_pack);
                packs.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "kiosk_button_menuinfo", ""));
                ((LinearLayout) promptsView
                        .findViewById(R.id.kiosk_pi_button_pack)).setVisibility(View.VISIBLE);
                ((LinearLayout) promptsView
                        .findViewById(R.id.kiosk_pi_button_pack)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyScreenAction();
                        cSalesPacks cPacks = new cSalesPacks(context, context, true, true, new cSalesPacks.IScreenAction() {
                            @Override
                            public void onScreenAction() {
                                notifyScreenAction();
                            }

                            @Override
                            public void startTimeout() {
                                startScreenTimeout();
                            }

                            @Override
                            public void stopTimeout() {
                                stopScreenTimeout();
                            }

                        });
                        cPacks.mLanguage = language;
                        cPacks.mPriceLevel = priceLevel;
                        cPacks.setTicketActual(null);
                        // The pack card works on a one-unit line built here rather than on a
                        // ticket line, and setTicketActual(null) keeps it detached from any
                        // ticket.
                        sdTicketLine lineacp = new sdTicketLine();
                        lineacp.setUnidades(1d);
                        lineacp.setCodigoArticulo(CODIGO);
                        lineacp.setNombreArticulo(NOMBRE);
                        lineacp.setTipoPack(cTicket.GetTipoPackArticulo(CODIGO));
                        cPacks.LineaActual = lineacp;
                        cPacks.setCardCaption(cCommon.getLanguageString(R.string.Packs));
                        cPacks.setCardKind(pEnum.CardKind.Unbound);
                        cPacks.setCardParent(context);
                        cPacks.UNBOUND_CAN_CANCEL = true;
                        cPacks.UNBOUND_CAN_NEUTRAL = true;
                        cPacks.CreateLayout("main", null);
                    }
                });
            }
        }

        // Portrait devices other than plus-mini kiosks get smaller controls and a 280 dp image so
        // the popup fits the narrow screen.
        if ((pBasics.isForcedPortrait()) && (!pBasics.isPlusMiniKiosk())) {
            plusButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            minusButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            precioText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)plusButton.getLayoutParams();
            lp.width = pBasics.DPtoPixels(45);
            lp.height = pBasics.DPtoPixels(38);
            plusButton.setLayoutParams(lp);

            RelativeLayout.LayoutParams lp_minus = (RelativeLayout.LayoutParams)minusButton.getLayoutParams();
            lp_minus.width = pBasics.DPtoPixels(45);
            lp_minus.height = pBasics.DPtoPixels(38);
            minusButton.setLayoutParams(lp_minus);

            RelativeLayout.LayoutParams lp_price = (RelativeLayout.LayoutParams)precioText.getLayoutParams();
            lp_price.height = pBasics.DPtoPixels(38);
            precioText.setLayoutParams(lp_price);

            RelativeLayout.LayoutParams lp_image = (RelativeLayout.LayoutParams)((ImageView)promptsView.findViewById(R.id.kiosk_pi_image)).getLayoutParams();
            lp_image.width = pBasics.DPtoPixels(280);
            lp_image.height = pBasics.DPtoPixels(280);
            ((ImageView)promptsView.findViewById(R.id.kiosk_pi_image)).setLayoutParams(lp_image);

            LinearLayout.LayoutParams lp_button_cancel = (LinearLayout.LayoutParams)((ImageView)promptsView.findViewById(R.id.kiosk_pi_button_cancel_image)).getLayoutParams();
            lp_button_cancel.width = pBasics.DPtoPixels(35);
            lp_button_cancel.height = pBasics.DPtoPixels(35);
            ((ImageView)promptsView.findViewById(R.id.kiosk_pi_button_cancel_image)).setLayoutParams(lp_button_cancel);

            ((TextView)promptsView.findViewById(R.id.kiosk_pi_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        // Window size can only be changed after show(), because the window attributes are applied
        // to the displayed dialog.
        dialog.show();
        if  (pBasics.isForcedPortrait()) {
            if (pBasics.isPlusMiniKiosk()) {
                double ancho = pBasics.getScreenWidth();
                double alto = pBasics.getScreenHeight();

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                // Plus-mini kiosks in portrait get a dialog three quarters of the screen in each
                // direction; for 1080 by 1920 that is 810 by 1440.
                lp.width = (int) ((ancho / 8) * 6);
                lp.height = (int) ((alto / 8) * 6);
                dialog.getWindow().setAttributes(lp);
            } else {
                double ancho;
                ancho = pBasics.getScreenWidth();

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                // Other portrait devices only get the width set, for 1080 wide that is 810, and
                // keep the dialog's own height.
                lp.width = (int) ((ancho / 8) * 6);
                dialog.getWindow().setAttributes(lp);
            }
        }
    }

    /**
     * Selects a department by code and rebuilds the product grid, substituting a fixed department
     * when there are very few.
     */
    public void ExecuteFamiliaSeleccion(String newfamilia) {
        // The empty favourites department is replaced by the first department, as in
        // RefreshFavoritos.
        if (pBasics.isEquals("*****", newfamilia) && !cPersistDepartments.favoritesHasContent()) {
			if (cPersistDepartments.getLength()>0)
				newfamilia = cPersistDepartments.getDepartments().get(0).codigo;
		}
        // Outside kiosk mode with two departments the second one, index 1, is always used whatever
        // code was passed; with one or none the passed code is kept unless getCode throws.
        if (!cMainObject.INSTANCE.getCurrentPragma().isKiosk) {
            if (cPersistDepartments.getLength() <= 2) {
                try {
                    if (cPersistDepartments.getLength() == 2) this.FAMILIA = cPersistDepartments.getCode(1);
                    else this.FAMILIA = newfamilia;
                } catch (Exception e) {
                    this.FAMILIA = newfamilia;
                }
            } else
                this.FAMILIA = newfamilia;
            SetNombreFamilia(false);
        } else {
            // In kiosk mode with at most one department the code at index 0 is used; if getCode
            // throws, for example with no departments, the passed code is kept.
            if (cPersistDepartments.getLength() <= 1) {
                try {
                    this.FAMILIA = cPersistDepartments.getCode(0);
                } catch (Exception e) {
                    this.FAMILIA = newfamilia;
                }
            } else
                this.FAMILIA = newfamilia;
            SetNombreFamilia(false);
        }
    }

    /**
     * Creates the product grid on first call with dimensions chosen per mode and device, or moves
     * the existing grid to FAMILIA; it then rewires click handling and selects a page.
     */
    public void SetNombreFamilia(boolean mantenerpaginaactual_, int newpage_) {
        // The adapter is created once and reused; ticket and image visibility are passed in at
        // creation because setTicket and setImagesVisibility only reach an existing adapter.
        if (productsAdapter == null) {
            productsAdapter = new cKioskProductsTableAdapter(context, this.FAMILIA, priceLevel, false, mantenerpaginaactual_, this.digitalMenu);
            productsAdapter.setTicket(ticket);
            productsAdapter.setImagesVisibility(imagesVisible);
            int iCols=4, iRows=2;

            // MultiFamilyLeft gives the products less width: non-mini gets 5 by 2 in landscape or
            // 3 by 4 otherwise, and mini kiosks 5 by 2 or 3 by 3.
            switch (productsMode){
                case MultiFamilyLeft:
                    if (!pBasics.isMiniKiosk()) {
                        if (pBasics.isForcedLandscape()) {
                            iCols = 5;
                        } else {
                            iCols = 3;
                            iRows = 4;
                        }
                    } else {
                        if (pBasics.isForcedLandscape()) {
                            iCols = 5;
                        } else {
                            iCols = 3;
                            iRows = 3;
                        }
                    }
                    break;

                case MultiFamilyTop:
                case SingleFamily:
                default:
                    // Other modes: non-mini gets 5 by 2 in landscape or 4 by 4 otherwise, and mini
                    // kiosks 5 by 2 or 3 by 3.
                    if (!pBasics.isMiniKiosk()) {
                        if (pBasics.isForcedLandscape()) {
                            iCols = 5;
                            iRows = 2;
                        } else
                            iRows = 4;
                    } else {
                        if (pBasics.isForcedLandscape())
                            iCols = 5;
                        else {
                            iCols = 3;
                            iRows = 3;
                        }
                    }
                    break;
            }

            productsAdapter.setDimensions(iCols, iRows, productsLayout);
        } else
            productsAdapter.MoveToNewFamily(cPersistDepartments.getDepartment(this.FAMILIA), false, mantenerpaginaactual_);

        // The handler is replaced on every call; onMinus, onPlus and onCreateClick call
        // productoListener without a null check.
        productsAdapter.setOnElementSelected(new cKioskProductsTableAdapter.OnElementSelected() {
            @Override
            public void onClick(Object view, Object code, cPersistProducts.cArticulo oArticulo) {
                RunProductPopup((String) code, oArticulo.nombre, oArticulo);
            }

            @Override
            public void onMinus(Object view, Object code, cPersistProducts.cArticulo oArticulo) {
                productoListener.onArticuloMinus((String) code, oArticulo);
            }

            @Override
            public void onPlus(Object view, Object code, cPersistProducts.cArticulo oArticulo) {
                productoListener.onArticuloPlus((String) code, oArticulo);
            }

            @Override
            public void onLongClick(Object view, Object code, cPersistProducts.cArticulo oArticulo) {
            }

            @Override
            public void onCreateClick(Object element) {
                productoListener.onCreateArticulo(FAMILIA);
            }
        });


        // A requested page beyond the new department's page count resets to 1; for example page 5
        // with 3 pages shows page 1, page 2 shows page 2. Keeping the page jumps to the last page
        // instead.
        if (!mantenerpaginaactual_) {
            if (newpage_ > productsAdapter.getNumPages())
                productsAdapter.setPage(1);
            else
                productsAdapter.setPage(newpage_);
        } else
            productsAdapter.setPage(productsAdapter.getNumPages());
    }

    public void SetTicket(sdTicket value) {
    }

    /**
     * Rebuilds the header as the banner for FAMILIA, with image, name, description and a button
     * back to the department grid; does nothing before CreateVisualComponent has set headerLayout.
     */
    public void ShowFamilySelectedBanner() {
        if (headerLayout != null) {

            // The old image's bitmap is cleared before its views are removed, so the previous
            // banner no longer holds on to it.
            if (headerLayout.findViewById(R.id.familia_banner_image) != null) {
                ((ImageView) headerLayout.findViewById(R.id.familia_banner_image)).setImageBitmap(null);
            }
            headerLayout.removeAllViews();


            inflater.inflate(R.layout.familia_banner_kiosko, headerLayout, true);

            // The department is looked up again from FAMILIA, overwriting the one stored by the
            // department click.
            selectedDepartment = cPersistDepartments.getDepartment(FAMILIA);

            // An unknown department falls back to the pad image and an empty name.
            if (selectedDepartment != null) {
                if (pBasics.isNotNullAndEmpty(selectedDepartment.url)) {
                    ImageRequest imageRequest = new ImageRequest.Builder(context)
                            .data(selectedDepartment.url)
                            .crossfade(false)
                            .target((ImageView) headerLayout.findViewById(R.id.familia_banner_image))
                            .build();

                    ImageLoader imageLoader = Coil.imageLoader(context);
                    imageLoader.enqueue(imageRequest);
                }  else
                    ((ImageView) headerLayout.findViewById(R.id.familia_banner_image)).setImageBitmap(cPersistDepartments.getDepartmentPadImage(FAMILIA));

            } else
                ((ImageView) headerLayout.findViewById(R.id.familia_banner_image)).setImageBitmap(cPersistDepartments.getDepartmentPadImage(FAMILIA));

            ((TextView) headerLayout.findViewById(R.id.familia_banner_text_main)).setText(selectedDepartment != null ? selectedDepartment.nombre : "");

            TextView textview = (TextView) headerLayout.findViewById(R.id.familia_banner_text_secondary);

            try {
                // Description goes through the same newline replacement and HTML parsing as the
                // product text; any failure leaves it empty.
                Spanned spanned_2 = HtmlCompat.fromHtml(cPersistDepartments.getDepartmentPadText(FAMILIA, language).replace("\\n", "\n"), HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM);
                textview.setText(spanned_2);
            } catch (Exception ex) {
                textview.setText("");
            }


            ((Button) headerLayout.findViewById(R.id.familia_banner_button_select_other)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the department grid; ChangeSelection redraws the header as the
                    // selector banner.
                    currentView = KioskViewMode.Familiy;
                    ChangeSelection();
                }
            });

            ((Button) headerLayout.findViewById(R.id.familia_banner_button_select_other)).setBackgroundResource(R.drawable.btn_components_pill_red);

            // Mini kiosks get the smallest text and padding; portrait plus-mini kiosks keep the
            // layout's sizes; other portrait devices and landscape get 40/20 sp, with landscape
            // using no vertical button padding.
            if (pBasics.isMiniKiosk()) {
                ((TextView) headerLayout.findViewById(R.id.familia_banner_text_main)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                ((TextView) headerLayout.findViewById(R.id.familia_banner_text_secondary)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                ((Button) headerLayout.findViewById(R.id.familia_banner_button_select_other)).setPadding(
                        pBasics.DPtoPixels(15), pBasics.DPtoPixels(8), pBasics.DPtoPixels(15), pBasics.DPtoPixels(8));
                ((Button) headerLayout.findViewById(R.id.familia_banner_button_select_other)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else if (pBasics.isForcedPortrait()) {
                if (!pBasics.isPlusMiniKiosk()) {
                    ((TextView) headerLayout.findViewById(R.id.familia_banner_text_main)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                    ((TextView) headerLayout.findViewById(R.id.familia_banner_text_secondary)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    ((Button) headerLayout.findViewById(R.id.familia_banner_button_select_other)).setPadding(
                            pBasics.DPtoPixels(20), pBasics.DPtoPixels(10), pBasics.DPtoPixels(20), pBasics.DPtoPixels(10));
                    ((Button) headerLayout.findViewById(R.id.familia_banner_button_select_other)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
            } else {
                ((TextView) headerLayout.findViewById(R.id.familia_banner_text_main)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                ((TextView) headerLayout.findViewById(R.id.familia_banner_text_secondary)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                ((Button) headerLayout.findViewById(R.id.familia_banner_button_select_other)).setPadding(
                        pBasics.DPtoPixels(20), pBasics.DPtoPixels(0), pBasics.DPtoPixels(20), pBasics.DPtoPixels(0));
                ((Button) headerLayout.findViewById(R.id.familia_banner_button_select_other)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            }
        }
    }

    /**
     * Rebuilds the header with the localised instructions to choose a department; font sizes
     * depend on device type and orientation.
     */
    public void ShowFamilySelectorBanner() {
        if (headerLayout != null) {
            headerLayout.removeAllViews();
            inflater.inflate(R.layout.familias_banner_kiosko, headerLayout, true);
            ((TextView) headerLayout.findViewById(R.id.familias_banner_text_main)).setText(cCommon.getLanguageString(R.string.SELECT_ONE_FAMILIY, this.language));
            ((TextView) headerLayout.findViewById(R.id.familias_banner_text_secondary)).setText(cCommon.getLanguageString(R.string.SELECT_ONE_FAMILIY_EXTENDED, this.language));

            // Portrait plus-mini kiosks keep the layout's sizes on both slim and regular devices;
            // other slim kiosks use 35/16 sp and regular ones 40/20 sp, while mini kiosks use
            // 25/16 sp.
            if (pBasics.isSlimKiosk()) {
                if (!pBasics.isForcedPortrait()) {
                    ((TextView) headerLayout.findViewById(R.id.familias_banner_text_main)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
                    ((TextView) headerLayout.findViewById(R.id.familias_banner_text_secondary)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else {
                    if (pBasics.isPlusMiniKiosk()) {
                    } else {
                        ((TextView) headerLayout.findViewById(R.id.familias_banner_text_main)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
                        ((TextView) headerLayout.findViewById(R.id.familias_banner_text_secondary)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    }
                }
            } else if (pBasics.isMiniKiosk()) {
                ((TextView) headerLayout.findViewById(R.id.familias_banner_text_main)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                ((TextView) headerLayout.findViewById(R.id.familias_banner_text_secondary)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                if  (pBasics.isForcedPortrait()) {
                    if (pBasics.isPlusMiniKiosk()) {

                    } else {
                        ((TextView) headerLayout.findViewById(R.id.familias_banner_text_main)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                        ((TextView) headerLayout.findViewById(R.id.familias_banner_text_secondary)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    }
                } else {
                    ((TextView) headerLayout.findViewById(R.id.familias_banner_text_main)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                    ((TextView) headerLayout.findViewById(R.id.familias_banner_text_secondary)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }

        }

    }

    /**
     * Forwards user activity to screenAction; called on department clicks, popup openings and pack
     * button taps.
     */
    public final void notifyScreenAction() {
        if (screenAction != null)
            screenAction.onScreenAction();
    }

    private boolean isFastClick() {
        return cMainObject.INSTANCE.getFastClick();
    }

    /**
     * Whether product tiles show images; it is passed to the adapter at creation and changed
     * through setImagesVisibility.
     */
    public boolean imagesVisible = true;

    // Function to adjust color brightness
    public int manipulateColor(int color, float factor) {
        // Alpha is kept as it is; only the colour channels are scaled.
        int alpha = Color.alpha(color);
        // Each channel is scaled and rounded; factor 0.6 maps 255 to 153.
        int red = Math.round(Color.red(color) * factor);
        int green = Math.round(Color.green(color) * factor);
        int blue = Math.round(Color.blue(color) * factor);
        // The min caps channels at 255 when factor is above 1; for example 200 with factor 1.5
        // gives 300, which becomes 255.
        return Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
    }

    /**
     * Values switched on by ChangeSelection.
     */
    public enum KioskViewMode {Familiy, Product}


    /**
     * ticket must be non-null. The new ticket is also pushed into an existing product adapter so
     * its tiles show the right counts.
     */
    public void setTicket(sdTicket ticket) {
        this.ticket = ticket;
        if (productsAdapter!=null)
            productsAdapter.setTicket(ticket);
        // Removing OTL before adding it keeps repeated calls with the same ticket from stacking
        // listeners, given that removal drops an earlier entry.
        ticket.removeOnTicketListener(OTL);
        ticket.addOnTicketListener(OTL);
    }

    /**
     * Keeps the grid counts and an open popup's unit display in step with the ticket; it always
     * reads the ticket field, not the argument passed to it.
     */
    protected sdTicket.OnTicketListener OTL = new sdTicket.OnTicketListener() {
        @Override
        public void onLineAdded(sdTicketLine sdTicketLine) {
            // Line additions update the views on the thread that reports them.
            if (productsAdapter!=null) productsAdapter.setTicket(ticket);
            refreshUnitsDisplay(ticket);
        }

        @Override
        public void onTicketChanged(sdTicket sdTicket) {
            // Ticket changes are posted to the main looper before views are touched, so they may
            // be reported from any thread.
            Handler mUIHandler = new Handler(Looper.getMainLooper());
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (productsAdapter != null) productsAdapter.setTicket(ticket);
                    refreshUnitsDisplay(ticket);
                }
            });
        }

        @Override
        public void onPaymentAdded(sdTicketPayment sdTicketPayment) {

        }

        @Override
        public void onInfoExtraAdded(sdTicketInfoExtra sdTicketInfoExtra) {

        }
    };

    public void setLanguage(int language) {
        this.language = language;
    }

    /**
     * Stores the price level and pushes it into an existing product adapter; an adapter created
     * later receives priceLevel at creation.
     */
    public void setTarifa(String tarifa) {
        this.priceLevel = tarifa;
        if (productsAdapter != null)
            productsAdapter.setTarifa(tarifa);
    }

    public IScreenAction screenAction = null;

    /**
     * Callback for user activity and for starting or stopping the inactivity timeout; the pack
     * card reports through it as well.
     */
    public interface IScreenAction {
        public void onScreenAction();
        public void startTimeout();
        public void stopTimeout();
    }

    /**
     * Called by the pack card's callback; does nothing when screenAction is null.
     */
    public final void startScreenTimeout() {
        if (screenAction != null)
            screenAction.startTimeout();
    }

    public final void stopScreenTimeout() {
        if (screenAction != null)
            screenAction.stopTimeout();
    }

    /**
     * Receives product and department events; the plus, minus and create paths in this class call
     * it without null checks.
     */
    public interface OnProductoListener {
        void onArticuloSelect(String code, cPersistProducts.cArticulo oArticulo);

        void onArticuloLongSelect(cSalesProductsAdapterItem oItem, cPersistProducts.cArticulo oArticulo);

        void onArticuloMinus(String code, cPersistProducts.cArticulo oArticulo);

        void onArticuloPlus(String code, cPersistProducts.cArticulo oArticulo);

        void onFamiliaSelect(String code);

        void onCreateArticulo(String code);
    }

    public void setOnProductoListener(OnProductoListener listener) {
        this.productoListener = listener;
    }

    /**
     * Chosen once in the constructor; it drives layout in CreateVisualComponent, grid sizes in
     * SetNombreFamilia and panel switching on department clicks.
     */
    public enum KioskProductsMode {SingleFamily, MultiFamilyTop, MultiFamilyLeft}

    /**
     * Sum of units on the ticket's lines for CODIGO, skipping lines in state "D"; a null ticket or
     * line list gives 0. For lines of 2 and 1 units plus a "D" line of 3, the result is 3.
     */
    public final double countUnitsInTicket(sdTicket oTicket, String CODIGO) {
        double result = 0;
        if (oTicket == null) return 0;
        if ((oTicket.GetLineasTicket() != null)) {
            // The ticket's lines are iterated under its lineasLockObject so other code holding
            // that lock cannot change the list mid-loop.
            synchronized (oTicket.lineasLockObject) {

                for (sdTicketLine md : oTicket.GetLineasTicket()) {
                    // A null CODIGO is compared with pBasics.isEquals like any other code.
                    if (pBasics.isEquals(CODIGO, md.getCodigoArticulo()) && !pBasics.isEquals("D", md.getEstado()))
                        result = result + md.getUnidades();
                }

            }
        }
        return result;
    }

    /**
     * Updates the popup's unit counter for selectedCode; it only acts while a popup is open,
     * because dismissing clears unitsText and minusButton.
     */
    public final void refreshUnitsDisplay(sdTicket oTicket) {
        if (unitsText != null)
            if (minusButton != null) {
                double uds = countUnitsInTicket(oTicket, selectedCode);
                try {
                    if (unitsText != null) {
                        // A count of zero hides the counter and disables minus; any non-zero count
                        // shows it and enables minus.
                        if (uds != 0) {
                            unitsLayout.setVisibility(View.VISIBLE);
                            unitsLabel.setText(cCommon.getLanguageString("ORDER_UNITS"));

                            // Weighed products and fractional counts use the three-decimal format;
                            // whole counts of other products use the integer format in bold.
                            if ((cDBProducts.GetProductoIsPeso(selectedCode)) || (cCore.INSTANCE.hasDecimals(uds))) {
                                String sUnidades = psCommon.INSTANCE.getValue3Dec().format(uds);
                                // Integer part in bold, the last four characters (separator and decimals) normal and smaller
                                StyleSpan Bold = new StyleSpan(Typeface.BOLD);
                                StyleSpan Normal = new StyleSpan(Typeface.NORMAL);
                                SpannableString str = new SpannableString(sUnidades);
                                int intStrLength = sUnidades.length();
                                // For the string 12.500 the length is 6, so the split is at 2: 12
                                // is bold and .500 is normal at 90% size. A string shorter than
                                // four characters would make the span offsets invalid, and that
                                // exception is caught and ignored below.
                                int intStart = intStrLength-4;
                                int intEnd = sUnidades.length();
                                str.setSpan(Bold, 0, intStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                str.setSpan(Normal, intStart, intEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                RelativeSizeSpan smallerSpan = new RelativeSizeSpan(0.9f);
                                str.setSpan(smallerSpan, intStart, intEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                unitsText.setTypeface(cMainObject.INSTANCE.getTf_Normal());
                                unitsText.setText(str);
                            } else {

                                // Whole counts such as 3 are shown as a plain bold number.
                                String sUnidades = psCommon.INSTANCE.getValue0Dec().format(uds);
                                unitsText.setTypeface(cMainObject.INSTANCE.getTf_Bold());
                                unitsText.setText(sUnidades);
                            }
                            minusButton.setEnabled(true);
                        } else {
                            // The minus button is disabled because there is nothing of this
                            // product left on the ticket to remove.
                            unitsLayout.setVisibility(View.GONE);
                            minusButton.setEnabled(false);
                        }
                    }
                } catch (Exception e) {
                }
            }
    }

    /**
     * Only a real change touches the adapter, so setting the same value twice does no redraw.
     */
    public void setImagesVisibility(boolean value) {
        if (imagesVisible != value) {
            imagesVisible = value;
            if (productsAdapter != null) {
                productsAdapter.setImagesVisibility(value);
                // Setting the current page again redraws the tiles with the new image setting
                // without changing the page.
                productsAdapter.setPage(productsAdapter.page);
            }
        }
    }
}
