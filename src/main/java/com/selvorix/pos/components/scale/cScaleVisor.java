/*
 * Drives an on-screen scale display for a point-of-sale view. It builds a bar with the product
 * name, tare, a clear button, stable, near-zero and overload indicators, and the weight, price and
 * total into a caller-supplied container. It then keeps those views and an optional scale device
 * in step as readings and products arrive. Callers construct it with a location, call
 * createVisualComponent, then push readings through setWeight, setStable, setError, setTare and
 * the product setters, and each change is echoed to the registered IScaleVisorListener. The fields
 * weight, price, tare, active and frozen are the state every setter reads. isScreenSupported
 * decides whether any view is touched at all.
 */
package com.selvorix.pos.components.scale;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.RelativeLayoutParamsFactory;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.DataConnectionCounter;
import com.selvorix.pos.assist.QueryBuilderHelper;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.helpers.cSalesChangeWeightTotalAmount;
import com.selvorix.pos.themes.api.cInterface;
import com.mikhaellopez.circleview.CircleView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Works in two modes held in the active field. In weighed-product mode, weight is kilograms and
 * tare applies. In units mode, entered through setNotWeightProduct, weight holds a unit count and
 * tare input is ignored. In both modes the total view shows price times weight.
 */
public class cScaleVisor {

    /**
     * Only SalesScreen and SecondaryScreen get the full bar, and only when the full scale model is
     * disabled. SalesScreen alone gets tare tap and long-press handlers, the tappable total, and
     * device tare resets in clearContents. SecondaryScreen hides the clear button, and
     * setWeightProduct does not refresh the tare there.
     */
    public enum ScaleVisorLocation {
        SalesScreen,
        SecondaryScreen,
        CloudScreen,
        OtherScreen
    }

    /**
     * Snapshot filled by getData. total is the raw product of price and weight with no rounding,
     * while the on-screen total is formatted to two decimals.
     */
    public static class ScaleVisorData {
        public double total;
        public double weight;
        public double price;
        public boolean isStable;
        public boolean isTooLow;
        public boolean isTooHigh;
        public double tare;
    }
    /**
     * Each callback fires only after the visor has updated its own fields and views. onWeight
     * fires only for readings setWeight accepted, while onWeightForced bypasses the freeze.
     * onClearButton reports a tap on the clear button without clearing anything itself.
     */
    public interface IScaleVisorListener {
        void onWeight(double value);
        void onWeightForced(double value);
        void onPrice(double value);
        void onTare(double value);
        void onFreeze(boolean value);
        void onClear();
        void onClearButton();
        void onNotWeightProduct(String productName, Double units,Double price);
        void onWeightProduct(String productName, Double tare);
    }

    private Context context;
    private ScaleVisorLocation location;
    private DecimalFormat weightFormat;
    private DecimalFormat unitsFormat;
    private DecimalFormat priceFormat;
    private DecimalFormat totalFormat;
    /**
     * Filled once from the currency table by loadCurrencySymbol; stays null when no currency code
     * is configured or no matching row is found.
     */
    private String currencySymbol;
    /**
     * Set to "" by clearContents; the tare long-press restore only runs when this passes
     * pBasics.isNotNullAndEmpty.
     */
    private String productName;
    /**
     * Kilograms in weighed mode or a unit count in units mode; every total shown or returned is
     * price multiplied by this value.
     */
    private double weight;
    private double price;
    /**
     * Applied tare in kilograms; the device receives it multiplied by 1000 and cast to int, and a
     * non-zero value switches the weight label to its net text.
     */
    private double tare;
    /**
     * Tare supplied with the current weighed product, or 0 when none was given; the long-press on
     * the tare area restores the tare to this value.
     */
    private double productTare;
    /**
     * Set together with stableIndicator in setStable; the tare tap refuses to tare while this is
     * false.
     */
    private boolean stable;
    /**
     * Same value as stable, kept so clearContents can repaint the stable circle from the last
     * reported state.
     */
    private boolean stableIndicator;
    /**
     * tooHigh and tooLow hold the last flags given to setError; they detect changes there, block
     * taring when overloaded and are copied into getData.
     */
    private boolean tooHigh;
    private boolean tooLow;
    /**
     * highAlert and lowAlert receive the same values as tooHigh and tooLow on every setError call;
     * clearContents uses them to repaint the indicator circles.
     */
    private boolean highAlert;
    private boolean lowAlert;
    /**
     * Only setFreeze changes this, and it does nothing on unsupported screens; while true,
     * setWeight records rawWeight but leaves the displayed weight and total alone.
     */
    private boolean frozen;

    /**
     * Every value passed to setWeight, including ones ignored while frozen or in units mode;
     * clearContents replays it so the display shows the scale's current reading after a reset.
     */
    private double rawWeight = 0d;
    /**
     * Recorded on every setTare call, even in units mode where the applied tare is left unchanged.
     */
    private double rawTare = 0d;
    /**
     * True in weighed-product mode; false after setNotWeightProduct, which makes getData return
     * null and makes setWeight, setWeightForced and setTare ignore their input.
     */
    private boolean active = true;
    private IScaleVisorListener listener;
    /**
     * Assigned in createVisualComponent; the bar built by buildLayout is added to it.
     */
    private ViewGroup container;

    private LinearLayout barLayout;
    private LinearLayout topRow;
    private LinearLayout bottomRow;
    private LinearLayout leftColumn;
    private LinearLayout rightColumn;
    private RelativeLayout tareLayout;
    private LinearLayout freezeIndicator;
    private TextView productNameView;
    private TextView weightView;
    private TextView priceView;
    private TextView totalView;
    private TextView tareView;
    private CircleView stableCircle;
    private CircleView zeroCircle;
    private CircleView overCircle;
    private TextView weightUnitView;
    private TextView weightLabel;
    private TextView priceUnitView;

    /**
     * Creates the number formats and reads the currency symbol from the local database on the
     * calling thread. No views exist until createVisualComponent runs. On supported screens the
     * view-touching setters need that call first, because the view fields are only assigned while
     * building.
     */
    public cScaleVisor(Context context, ScaleVisorLocation location) {
        this.context = context;
        this.location = location;
        createFormats();
        loadCurrencySymbol();
    }

    /**
     * Used when the full scale model is enabled. It adds an empty vertical bar whose height is the
     * metrologic bar height in millimetres, converted to pixels without device scaling. On
     * CloudScreen the action bar height is added on top. The bar has no child views, and
     * isScreenSupported returns false in this mode, so no setter reaches for visor views.
     */
    private void addBarLayout()
    {
        barLayout = new LinearLayout(getContext());
        barLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)toPixels(pBasics.getScaleMetrologicBarHeightInMM()));

        if (this.location==ScaleVisorLocation.CloudScreen) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((int) toPixels(pBasics.getScaleMetrologicBarHeightInMM())) + psCommon.INSTANCE.getACTIONBAR_HEIGHT());
        }
        barLayout.setLayoutParams(params);

        container.addView(barLayout);
    }

    /**
     * The full-model check comes first and applies to every location. OtherScreen and CloudScreen
     * then return without adding anything. Otherwise the bar holds a top row (product name, then
     * tare and clear) and a bottom row (indicator column, then weight, price and total). Each
     * factory assigns the view fields the setters later use.
     */
    private void buildLayout() {
        if (fpConfigData.isScaleModelFullEnabled()) {
            addBarLayout();
            return;
        }
        if ((location==ScaleVisorLocation.OtherScreen) || (location==ScaleVisorLocation.CloudScreen)) return;

        // Contenedor principal
        barLayout = new LinearLayout(getContext());
        barLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barLayout.setLayoutParams(params);
        // Background depends on location; see applyBackground.
        applyBackground(barLayout);
        container.addView(barLayout);

        // Fila superior
        topRow = new LinearLayout(getContext());
        topRow.setOrientation(LinearLayout.HORIZONTAL);
        // Eight scaled millimetres tall; with a weight sum of 4, the product name (weight 3) takes
        // three quarters of the width and the tare/clear row (weight 1) the last quarter.
        LinearLayout.LayoutParams topRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)toScaledDp(8));
        topRow.setLayoutParams(topRowParams);
        topRow.setWeightSum(4f);
        topRow.setPaddingRelative((int)toScaledDp(2), 0, (int)toScaledDp(2), 0);
        barLayout.addView(topRow);

        // Nombre del producto dentro de topRow
        View productNameArea = createProductNameArea();
        topRow.addView(productNameArea);

        // Tara y borrar dentro de topRow
        View valueRow = createValueRow();
        topRow.addView(valueRow);

        // Fila inferior
        bottomRow = new LinearLayout(getContext());
        bottomRow.setOrientation(LinearLayout.HORIZONTAL);
        // Nineteen scaled millimetres tall, leaving room for the 18 mm weight, price and total
        // areas.
        LinearLayout.LayoutParams bottomRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)toScaledDp(19));
        bottomRow.setLayoutParams(bottomRowParams);
        bottomRow.setPaddingRelative((int)toScaledDp(2), 0, (int)toScaledDp(2), 0);
        bottomRow.setClipToPadding(false);
        barLayout.addView(bottomRow);

        // Columna izquierda (Indicadores de estado)
        leftColumn = new LinearLayout(getContext());
        // Fixed 10 mm column; the weight sum of 3 splits its height evenly among the three
        // indicators, each with weight 1.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams((int)toScaledDp(10), ViewGroup.LayoutParams.MATCH_PARENT);
        leftColumn.setLayoutParams(leftParams);
        leftColumn.setOrientation(LinearLayout.VERTICAL);
        leftColumn.setWeightSum(3f);
        leftColumn.setPaddingRelative(0, (int)toScaledDp(2), (int)toScaledDp(1), (int)toScaledDp(2));
        leftColumn.setClipToPadding(false);
        bottomRow.addView(leftColumn);

        // Añadir indicadores a la columna izquierda
        leftColumn.addView(createStableIndicator());
        leftColumn.addView(createZeroIndicator());
        leftColumn.addView(createOverIndicator());

        // Columna derecha (Peso, precio y total)
        rightColumn = new LinearLayout(getContext());
        // Matches the parent width after the fixed indicator column, so it takes the remaining
        // width; weight, price and total each have weight 1 of the sum of 3.
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightColumn.setLayoutParams(rightParams);
        rightColumn.setOrientation(LinearLayout.HORIZONTAL);
        rightColumn.setWeightSum(3f);
        rightColumn.setPaddingRelative((int)toScaledDp(1), 0, 0, 0);
        rightColumn.setClipToPadding(false);
        bottomRow.addView(rightColumn);

        // Peso en la columna derecha
        View weightDisplay = createWeightDisplay();
        rightColumn.addView(weightDisplay);

        // Precio en la columna derecha
        View priceArea = createPriceArea();
        rightColumn.addView(priceArea);

        // Total en la columna derecha
        View totalArea = createTotalArea();
        rightColumn.addView(totalArea);
    }

    private Drawable createButtonBackground() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"scaleVisorButton",""));
        shape.setCornerRadius(pBasics.DPtoPixels(8));
        shape.setStroke(1,getValueColor());

        Drawable[] layers = new Drawable[] { shape };
        return new LayerDrawable(layers);
    }

    private String getCurrencySymbol() {
        return currencySymbol;
    }

    /**
     * Price suffix in weighed mode: the currency symbol followed by "/Kg"; showUnitsLabels swaps
     * it for the "/U." form.
     */
    private String getPriceUnitText() {
        return getCurrencySymbol() + "/Kg";
    }

    private String getCurrencyText() {
        return getCurrencySymbol();
    }

    private String getUnitPriceText() {
        return getCurrencySymbol() + "/U.";
    }

    /**
     * Fixed kilogram unit; tare formatting and the device tare conversion (times 1000) both assume
     * weights are in this unit.
     */
    private String getWeightUnit() {
        return "Kg";
    }

    /**
     * Looked up in the theme on every call; views keep the colour they received when built.
     */
    public int getLabelColor() {
        return cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"scaleVisorLabel","");
    }

    /**
     * Same rounded shape as the button background, but filled with the theme's scaleVisorArea
     * colour; used for the tare area.
     */
    private Drawable createAreaBackground() {
        // Background shape for the tare area
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"scaleVisorArea",""));
        shape.setCornerRadius(pBasics.DPtoPixels(8));
        shape.setStroke(1,getValueColor());

        Drawable[] layers = new Drawable[] { shape };
        return new LayerDrawable(layers);
    }

    /**
     * Theme colour for displayed values, also used for strokes and indicator borders.
     */
    public int getValueColor() {
        return cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"scaleVisorValue","");
    }

    /**
     * Solid fill in the value colour for the small freeze dot in the total area.
     */
    private Drawable createStableBackground() {
        // Circular background for the freeze indicator
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getValueColor());
        shape.setCornerRadius(pBasics.DPtoPixels(100)); // Make it circular

        Drawable[] layers = new Drawable[] { shape };
        return new LayerDrawable(layers);
    }

    private String getWeightUnitLabel() {
        return getWeightUnit();
    }

    /**
     * Returns false in exactly the cases where buildLayout creates no visor views: full scale
     * model, OtherScreen or CloudScreen. Methods that touch visor views check it first.
     */
    private boolean isScreenSupported() {
        if (fpConfigData.isScaleModelFullEnabled()) return false;
        if (location==ScaleVisorLocation.OtherScreen) return false;
        if (location==ScaleVisorLocation.CloudScreen) return false;
        return true;
    }

    /**
     * INVISIBLE rather than GONE keeps the tare area's space, so the clear button does not shift.
     */
    private void hideTare() {
        if (!isScreenSupported()) return;
        if (tareLayout!=null)
            tareLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the configured currency code and, when it passes the not-null-and-empty check, queries
     * the main data source for the matching currency row. It takes the Simbolo column from the
     * first row. The data source is closed and destroyed whether or not a row was found, and
     * currencySymbol stays unchanged when none was.
     */
    private void loadCurrencySymbol() {
        String codigoDivisa = fpConfigData.getConfig("CLNT","DIVISA");
        if (pBasics.isNotNullAndEmpty(codigoDivisa)) {
            fpGenericDataSource localDB = DataSourceFactory.createDataSource(null, "main");
            QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_Divisas where Codigo = '",codigoDivisa,"'",localDB);
            if (DataConnectionCounter.activateAndCountRows(localDB,false) > 0) {
                localDB.getCursor().moveToFirst();
                currencySymbol = localDB.getCursor().getCursor().getString(localDB.getCursor().getCursor().getColumnIndex("Simbolo"));
            }
            localDB.closeDataConnection();
            localDB.destroy();
        }
    }

    /**
     * Weight shows three decimals (1.5 becomes "1.500"), units show whole numbers (3.0 becomes
     * "3"), and price and total show two decimals (4 becomes "4.00").
     */
    private void createFormats() {
        weightFormat = new DecimalFormat("0.000");
        unitsFormat = new DecimalFormat("0");
        priceFormat = new DecimalFormat("0.00");
        totalFormat = new DecimalFormat("0.00");
    }

    /**
     * Each notify helper checks for a null listener first, so every setter also works before
     * setScaleVisorListener is called.
     */
    private void notifyClear() {
        if (listener != null) {
            listener.onClear();
        }
    }

    private void notifyClearButton() {
        if (listener != null) {
            listener.onClearButton();
        }
    }

    private void notifyFreeze(boolean value)  {
        if (listener != null) {
            listener.onFreeze(value);
        }
    }

    private void notifyNotWeightProduct(String productName, Double units,Double price) {
        if (listener != null) {
            listener.onNotWeightProduct(productName,units,price);
        }
    }

    private void notifyPrice(double value) {
        if (listener != null) {
            listener.onPrice(value);
        }
    }

    private void notifyTare(double value) {
        if (listener != null) {
            listener.onTare(value);
        }
    }

    private void notifyWeight(double value) {
        if (listener != null) {
            listener.onWeight(value);
        }
    }

    private void notifyWeightForced(double value) {
        if (listener != null) {
            listener.onWeightForced(value);
        }
    }

    private void notifyWeightProduct(String productName, Double tare) {
        if (listener != null) {
            listener.onWeightProduct(productName,tare);
        }
    }

    /**
     * Fill and shadow are painted in the same colour; stableCircle exists only after buildLayout,
     * so the support check must come first.
     */
    private void updateStableColor(boolean isStable) {
        if (!isScreenSupported()) return;
        if (isStable) {
            stableCircle.setCircleColor(0xFF4CAF50); // Green for stable
            stableCircle.setShadowColor(0xFF4CAF50);
        } else {
            stableCircle.setCircleColor(0xFFC0C0C0); // Gray for unstable
            stableCircle.setShadowColor(0xFFC0C0C0);
        }
    }

    /**
     * Same pattern as the stable circle, for the overload indicator driven by setError's tooHigh
     * flag.
     */
    private void updateOverColor(boolean isOver) {
        if (!isScreenSupported()) return;
        if (isOver) {
            overCircle.setCircleColor(0xFFF57C00); // Amber for over limit
            overCircle.setShadowColor(0xFFF57C00);
        } else {
            overCircle.setCircleColor(0xFFC0C0C0); // Gray for normal
            overCircle.setShadowColor(0xFFC0C0C0);
        }
    }

    /**
     * Same pattern for the near-zero indicator, driven by setError's tooLow flag; it uses the same
     * active colour as the overload indicator.
     */
    private void updateZeroColor(boolean isZero) {
        if (!isScreenSupported()) return;
        if (isZero) {
            zeroCircle.setCircleColor(0xFFF57C00); // Amber for zero
            zeroCircle.setShadowColor(0xFFF57C00);
        } else {
            zeroCircle.setCircleColor(0xFFC0C0C0); // Gray for non-zero
            zeroCircle.setShadowColor(0xFFC0C0C0);
        }
    }

    /**
     * Resets to an empty weighed-product state. Weighed mode is restored first, so the later
     * setWeight and setTare calls are not dropped by the active check. Freeze is lifted before the
     * replay, so the last raw reading shows again. The listener receives onPrice(0) and onTare(0)
     * before onClear.
     */
    public void clearContents() {

        productName = "";
        setProductMode(true);
        price = 0d;
        if (isScreenSupported()) {
            productNameView.setText("");
            priceView.setText(priceFormat.format(0));
            totalView.setText(totalFormat.format(0));
            setFreeze(false);
        }
        // Only the sales screen zeroes the device tare directly; refreshTare below pushes the same
        // zero again for that location.
        if (location == ScaleVisorLocation.SalesScreen && cCommon.deviceSCA != null) {
            cCommon.deviceSCA.setTare(0);
        }
        // Replays the last raw reading. When it is above 0, setWeight also clears both error
        // flags, so the repaint below shows the indicators off.
        this.setWeight(rawWeight);
        // Repaints the indicators from the last reported states, because the circles may have just
        // been built in their default grey.
        updateStableColor(stableIndicator);
        updateZeroColor(lowAlert);
        updateOverColor(highAlert);
        // setPrice also sends the zero price to the device when one is present and fires onPrice.
        setPrice(0);
        // Resets rawTare and tare to 0 quietly. The following refreshTare then fires a single
        // onTare(0) and sends the zero tare to the device only on the sales screen.
        setTare(0d, false);
        refreshTare(true, location == ScaleVisorLocation.SalesScreen);
        notifyClear();
    }

    /**
     * Needed once before any view-touching setter on supported screens. Each call adds a new bar
     * to the container, reassigns the view fields, and then resets everything through
     * clearContents.
     */
    public void createVisualComponent(ViewGroup container) {
        this.container = container;
        buildLayout();
        clearContents();
    }

    /**
     * Switches between weighed mode (tare shown, kilogram labels) and units mode (tare hidden,
     * unit labels); getData, setWeight and setTare read the active flag set here.
     */
    private void setProductMode(boolean productMode) {
        active = productMode;
        if (productMode)
        {
            showTare();
            showWeightLabels();
        } else {
            hideTare();
            showUnitsLabels();
        }
    }

    private void showTare() {
        if (!isScreenSupported()) return;
        if (tareLayout!=null)
            tareLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Units-mode labels: the unit becomes "U.", the weight caption uses the scale_visor_units
     * string and the price suffix becomes per-unit.
     */
    private void showUnitsLabels() {
        if (!isScreenSupported()) return;
        weightUnitView.setText("U.");
        weightLabel.setText(psCommon.INSTANCE.getMasterLanguageString("scale_visor_units"));
        priceUnitView.setText(getUnitPriceText());
    }

    /**
     * The caption depends on the current tare: 0 gives the plain weight text, while any other
     * value, such as 0.050, gives the net-weight text. refreshTare calls this after every tare
     * change so the caption keeps in step.
     */
    private void showWeightLabels() {
        if (!isScreenSupported()) return;
        weightUnitView.setText(getWeightUnitLabel());
        if (tare == 0) {
            weightLabel.setText(psCommon.INSTANCE.getMasterLanguageString("scale_visor_weight"));
        } else {
            weightLabel.setText(psCommon.INSTANCE.getMasterLanguageString("scale_visor_weight_net"));
        }
        priceUnitView.setText(getPriceUnitText());
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns null in units mode. Otherwise it returns a new snapshot; for example, price 4.00 and
     * weight 1.250 give total 5.0.
     */
    public ScaleVisorData getData() {
        if (active)
        {
            ScaleVisorData newItem = new ScaleVisorData();
            newItem.weight = weight;
            newItem.price = price;
            newItem.total = price * weight;
            newItem.isStable = stable;
            newItem.isTooLow = tooLow;
            newItem.isTooHigh = tooHigh;
            newItem.tare = tare;
            return newItem;
        } else
            return null;
    }

    /**
     * Shows the tare with three decimals and makes the tare area visible. When device is true and
     * a scale device exists, it sends the tare times 1000 cast to int, which truncates: 0.125
     * becomes 125 and 0.0015 becomes 1. It always refreshes the weight caption, and notify decides
     * whether onTare fires.
     */
    private void refreshTare(boolean notify, boolean device) {
        if (isScreenSupported()) {
            if (active) {
                tareLayout.setVisibility(View.VISIBLE);
                if (tare == 0d) {
                    tareView.setText(weightFormat.format(tare));
                } else {
                    tareView.setText(weightFormat.format(tare));
                }
            } else {
                tareLayout.setVisibility(View.VISIBLE);
                if (tare == 0d) {
                    tareView.setText(weightFormat.format(tare));
                } else {
                    tareView.setText(weightFormat.format(tare));
                }
            }
        }
        if ((cCommon.deviceSCA != null) && device) {
            cCommon.deviceSCA.setTare((int) (tare * 1000));
        }
        showWeightLabels();
        if (notify) {
            notifyTare(tare);
        }
    }

    /**
     * Enlarges millimetre sizes by 1.34 on 12-inch-plus screens, so 4 becomes 5.36; every size in
     * the bar goes through this.
     */
    public float scaleForDevice(float dpSize) {
        if (pBasics.isPlus12Inch())
            return  dpSize * 1.34f;
        else
            return dpSize;
    }

    /**
     * SalesScreen uses the theme's background drawable when one exists, otherwise its background
     * colour. SecondaryScreen gets the same colour as a shape with 8 dp rounded corners.
     * OtherScreen and CloudScreen leave the view unchanged.
     */
    public void applyBackground(View gradient) {
        switch (location) {
            case SalesScreen:
                if (cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"scaleVisorBackgroundDrawable","") == null) {
                    gradient.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"scaleVisorBackgroundColor",""));
                } else {
                    gradient.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"scaleVisorBackgroundDrawable",""));
                }
                break;
            case OtherScreen:
                break;
            case CloudScreen:
                break;
            case SecondaryScreen:
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"scaleVisorBackgroundColor",""));
                shape.setCornerRadius(pBasics.DPtoPixels(8));

                Drawable[] layers = new Drawable[] { shape };
                gradient.setBackground(new LayerDrawable(layers));
                break;
        }
    }

    /**
     * Lets the operator type a total and works the unit price back from it. The dialog starts with
     * the current unrounded total. The handler acts only on button index 0; any other index
     * returns true without changes.
     */
    public void openTotalDialog() {
        final cSalesChangeWeightTotalAmount dialog = new cSalesChangeWeightTotalAmount(context,context);
        dialog.setCardCaption(cCommon.getLanguageString(R.string.SET_TOTAL));
        dialog.setCardKind(pEnum.CardKind.Unbound);
        dialog.setCardParent(context);
        dialog.finalPrice = price*weight;
        dialog.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
            @Override
            public Boolean ValueButtonClick(Object sender, int index, ArrayList<String> value) {
                boolean allok = true;
                if (index==0) {
                    if (dialog!=null) {
                        allok = false;
                        double total = 0;
                        try {
                            // Any parse failure leaves allok false and total 0, and the check
                            // below turns that into an alert.
                            total = Double.valueOf(dialog.GetCurrentValue());
                            allok = true;
                        } catch (Exception ex) {
                        }
                        // Zero and negative totals are rejected like unparsable input; returning
                        // false after the alert signals a rejected value.
                        if (total<=0d) { allok = false; total = 0; }
                        if (!allok) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.error_total_amount_not_valid), pEnum.MessageKind.Alert);
                            return false;
                        }
                        // Freezing comes first so later scale readings do not overwrite the weight
                        // this price is based on. The price is rounded to two decimals: total 5.00
                        // at weight 1.250 gives 4.00, while total 10 at weight 3 gives 3.33, so
                        // the shown total becomes 9.99. With weight 0 the display freezes but the
                        // price is unchanged.
                        setFreeze(true);
                        if (weight > 0)
                            setPrice(pBasics.roundd(total / weight, 2));
                    }
                }
                return true;
            }
        });
        dialog.createLayout("main");
    }

    /**
     * Takes weight 1 of the value row. Only the text view, not the container, handles taps, and a
     * tap just fires onClearButton, leaving the actual clearing to the listener. On
     * SecondaryScreen the whole area is GONE.
     */
    private View createClearArea() {
        // Container
        RelativeLayout clearContainer = new RelativeLayout(getContext());

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        containerParams.gravity = Gravity.CENTER_VERTICAL;
        containerParams.leftMargin = (int)toScaledDp(1);
        clearContainer.setLayoutParams(containerParams);
        clearContainer.setPadding((int)toScaledDp(2), (int)toScaledDp(0), (int)toScaledDp(2), (int)toScaledDp(0));

        // Background
        clearContainer.setBackground(createButtonBackground());

        // Text
        if (location != ScaleVisorLocation.SecondaryScreen) {
            TextView clearText = new TextView(getContext());
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            textParams.addRule(RelativeLayout.CENTER_VERTICAL);
            clearText.setLayoutParams(textParams);
            clearText.setText(psCommon.INSTANCE.getMasterLanguageString("scale_visor_clear"));
            clearText.setTextColor(getLabelColor());
            clearText.setTextSize(TypedValue.COMPLEX_UNIT_MM, scaleForDevice(4));
            clearText.setTypeface(cMainObject.INSTANCE.getTf_Visor_Normal());
            clearText.setGravity(Gravity.CENTER);

            clearText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClearButton();
                }
            });

            clearContainer.addView(clearText);
        } else {
            clearContainer.setVisibility(View.GONE);
        }

        return clearContainer;
    }

    /**
     * Takes weight 2 of the value row, and the area is assigned to tareLayout, which the tare
     * show, hide and refresh methods use. The label, value and unit are chained with END_OF rules
     * inside a centred container, so each needs its generated id before the next rule refers to
     * it. Only SalesScreen gets the tap and long-press handlers.
     */
    private View createTareArea() {
        // Container
        tareLayout = new RelativeLayout(getContext());

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2);
        containerParams.gravity = Gravity.CENTER;
        containerParams.rightMargin = (int)toScaledDp(1);
        tareLayout.setLayoutParams(containerParams);
        tareLayout.setPadding((int)toScaledDp(2), (int)toScaledDp(0), (int)toScaledDp(2), (int)toScaledDp(0));

        // Background
        tareLayout.setBackground(createAreaBackground());

        // Text container
        RelativeLayout textContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams textContainerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        textContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textContainer.setLayoutParams(textContainerParams);
        textContainer.setPadding(0, 0, 0, 0);
        tareLayout.addView(textContainer);

        // Tare label
        TextView tareLabel = new TextView(getContext());
        RelativeLayout.LayoutParams labelParams = RelativeLayoutParamsFactory.createLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                RelativeLayout.CENTER_VERTICAL);
        tareLabel.setId(View.generateViewId());
        tareLabel.setLayoutParams(labelParams);
        tareLabel.setText(psCommon.INSTANCE.getMasterLanguageString("scale_visor_tare"));
        tareLabel.setTextColor(getLabelColor());
        tareLabel.setTextSize(TypedValue.COMPLEX_UNIT_MM, scaleForDevice(4));
        tareLabel.setTypeface(cMainObject.INSTANCE.getTf_Visor_Normal());
        tareLabel.setPaddingRelative((int)toScaledDp(2), 0, (int)toScaledDp(0), 0);
        tareLabel.setGravity(Gravity.CENTER);
        textContainer.addView(tareLabel);

        // Tare value
        tareView = new TextView(getContext());
        RelativeLayout.LayoutParams tareParams = RelativeLayoutParamsFactory.createLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                RelativeLayout.CENTER_VERTICAL);
        tareParams.addRule(RelativeLayout.END_OF, tareLabel.getId());
        tareView.setLayoutParams(tareParams);
        tareView.setId(View.generateViewId());
        tareView.setText(weightFormat.format(0));
        tareView.setTextColor(getValueColor());
        tareView.setTextSize(TypedValue.COMPLEX_UNIT_MM, scaleForDevice(4));
        tareView.setTypeface(cMainObject.INSTANCE.getTf_Visor_Bold());
        tareView.setPaddingRelative((int)toScaledDp(1.5f), 0, (int)toScaledDp(1), 0);
        tareView.setGravity(Gravity.CENTER);
        textContainer.addView(tareView);

        // Tare unit
        TextView tareUnit = new TextView(getContext());
        RelativeLayout.LayoutParams unitParams = RelativeLayoutParamsFactory.createLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                RelativeLayout.CENTER_VERTICAL);
        unitParams.addRule(RelativeLayout.END_OF, tareView.getId());
        tareUnit.setLayoutParams(unitParams);
        tareUnit.setId(View.generateViewId());
        tareUnit.setText(getWeightUnitLabel());
        tareUnit.setTextColor(getLabelColor());
        tareUnit.setTextSize(TypedValue.COMPLEX_UNIT_MM, scaleForDevice(4));
        tareUnit.setTypeface(cMainObject.INSTANCE.getTf_Visor_Normal());
        tareUnit.setPaddingRelative((int)toScaledDp(0), 0, (int)toScaledDp(2), 0);
        tareUnit.setGravity(Gravity.CENTER);
        textContainer.addView(tareUnit);
        if (this.location==ScaleVisorLocation.SalesScreen) {
            // A tap asks the device to tare at its current weight, but only when the reading is
            // stable and not overloaded. After confirmation it calls the device's no-argument
            // setTare; the visor's own tare field is not changed here.
            tareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!stable) {
                        pMessage.ShowMessage(getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.scale_wait_until_stable_weight_tare), pEnum.MessageKind.Alert);
                        return;
                    }
                    if (tooHigh) {
                        pMessage.ShowMessage(getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.scale_too_high_weight_tare), pEnum.MessageKind.Alert);
                        return;
                    }
                    pQuestion.RunNoModal(psCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), psCommon.INSTANCE.getMasterLanguageString("scale_tare_set_actual_weight"), getContext(), new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object parent, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK && cCommon.deviceSCA != null) {
                                cCommon.deviceSCA.setTare();
                            }
                        }
                    });
                }
            });
            // A long press offers to restore the current product's tare; it needs a product name
            // and weighed mode. The question text is formatted with productTare using the weight
            // format. Returning true consumes the long press, so the tap handler does not also
            // run.
            tareLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (pBasics.isNotNullAndEmpty(productName) && active) {
                        pQuestion.RunNoModal(psCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), String.format(psCommon.INSTANCE.getMasterLanguageString("scale_tare_back_product_tare"), weightFormat.format(productTare)), getContext(), new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object parent, pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK) {
                                    // refreshTare already sends the tare to the device and fires
                                    // onTare; the call below sends the same value again.
                                    tare = productTare;
                                    refreshTare(true, true);
                                    if (cCommon.deviceSCA != null)
                                        cCommon.deviceSCA.setTare((int) (tare * 1000));
                                }
                            }
                        });
                    }
                    return true;
                }
            });
        }

        return tareLayout;
    }

    /**
     * Holds the tare and clear areas and takes weight 1 of the top row's sum of 4. On SalesScreen
     * the sum is 3 (tare 2 plus clear 1). The other location built here is SecondaryScreen, where
     * the sum is 2 and the clear area is GONE, so the tare area fills the row.
     */
    private View createValueRow() {
        // Container for Tare and Clear areas
        LinearLayout valueRow = new LinearLayout(getContext());
        valueRow.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        rowParams.gravity = Gravity.CENTER_VERTICAL;
        valueRow.setLayoutParams(rowParams);

        // Add top padding
        valueRow.setPadding(0, (int)toScaledDp(1), 0, 0);
        if (location == ScaleVisorLocation.SalesScreen) {
            valueRow.setWeightSum(3f);
        } else {
            valueRow.setWeightSum(2f);
        }

        // Create and add the Tare area
        View tareArea = createTareArea();
        valueRow.addView(tareArea);

        // Create and add the Clear area
        View clearArea = createClearArea();
        valueRow.addView(clearArea);

        return valueRow;
    }

    /**
     * Takes weight 3 of the top row; the name is drawn at 6 scaled millimetres and vertically
     * centred, and setWeightProduct, setNotWeightProduct and clearContents set its text.
     */
    private View createProductNameArea() {
        // Container
        RelativeLayout productContainer = new RelativeLayout(getContext());

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3);
        containerParams.gravity = Gravity.CENTER_VERTICAL;
        productContainer.setLayoutParams(containerParams);

        // Product name
        productNameView = new TextView(getContext());
        RelativeLayout.LayoutParams nameParams = RelativeLayoutParamsFactory.createLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                RelativeLayout.CENTER_VERTICAL);
        productNameView.setLayoutParams(nameParams);
        productNameView.setText("");
        productNameView.setTextColor(getValueColor());
        productNameView.setTextSize(TypedValue.COMPLEX_UNIT_MM, scaleForDevice(6));
        productNameView.setTypeface(cMainObject.INSTANCE.getTf_Visor_Normal());
        productContainer.addView(productNameView);

        return productContainer;
    }

    /**
     * Middle area of the bottom row, centred horizontally and 18 scaled millimetres tall. The
     * caption sits on the left, then the value in 16 mm bold type, then the unit suffix at the
     * bottom. priceUnitView's text is swapped between per-kilogram and per-unit by the label
     * methods.
     */
    private View createPriceArea() {
        // Price container
        RelativeLayout priceRightContainer = new RelativeLayout(getContext());
        priceRightContainer.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                (int)toScaledDp(18),
                1));

        // Layout for price components
        RelativeLayout priceLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int)toScaledDp(18));
        priceParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        priceParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        priceLayout.setLayoutParams(priceParams);
        priceRightContainer.addView(priceLayout);

        // Precio:
        TextView priceLabel = new TextView(getContext());
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int)toScaledDp(16));
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        priceLabel.setId(View.generateViewId());
        priceLabel.setLayoutParams(labelParams);
        priceLabel.setText(psCommon.INSTANCE.getMasterLanguageString("scale_visor_price"));
        priceLabel.setTextColor(getLabelColor());
        priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_MM, scaleForDevice(4));
        priceLabel.setTypeface(cMainObject.INSTANCE.getTf_Visor_Normal());
        priceLabel.setPaddingRelative(0, (int)toScaledDp(4), 0, 0);
        priceLabel.setGravity(Gravity.CENTER_VERTICAL);
        priceLayout.addView(priceLabel);

        // Price value
        priceView = new TextView(getContext());
        RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        valueParams.addRule(RelativeLayout.END_OF, priceLabel.getId());

        valueParams.addRule(RelativeLayout.CENTER_VERTICAL);
        priceView.setId(View.generateViewId());
        priceView.setLayoutParams(valueParams);
        priceView.setTextColor(getValueColor());
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_MM, scaleForDevice(16));
        priceView.setText(priceFormat.format(0));
        priceView.setTypeface(cMainObject.INSTANCE.getTf_Visor_Bold());
        priceView.setPaddingRelative((int)toScaledDp(1), 0, 0, 0);
        priceLayout.addView(priceView);

        // Units
        priceUnitView = new TextView(getContext());
        RelativeLayout.LayoutParams unitParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        unitParams.addRule(RelativeLayout.END_OF, priceView.getId());
        unitParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        priceUnitView.setId(View.generateViewId());
        priceUnitView.setLayoutParams(unitParams);
        priceUnitView.setText(getPriceUnitText());
        priceUnitView.setTextColor(getLabelColor());
        priceUnitView.setTextSize(TypedValue.COMPLEX_UNIT_MM, scaleForDevice(8));
        priceUnitView.setTypeface(cMainObject.INSTANCE.getTf_Visor_Normal());
        priceUnitView.setPaddingRelative((int)toScaledDp(1), 0, (int)toScaledDp(2), 0);
        priceLayout.addView(priceUnitView);

        return priceRightContainer;
    }

    /**
     * The alert copies are always stored. The circles are repainted only when a flag differs from
     * the previous call. For example, repeating setError(true, false) repaints once and then does
     * nothing more.
     */
    public void setError(boolean tooLow, boolean tooHigh) {
        lowAlert = tooLow;
        highAlert = tooHigh;
        if ((this.tooLow != tooLow) || (this.tooHigh != tooHigh)) {
            updateZeroColor(tooLow);
            updateOverColor(tooHigh);
        }
        this.tooLow = tooLow;
        this.tooHigh = tooHigh;
    }

    /**
     * Does nothing on unsupported screens: frozen stays unchanged and no onFreeze fires, so
     * setWeight is never blocked there. On supported screens the 3 mm dot in the total area shows
     * while frozen.
     */
    public void setFreeze(boolean freeze) {
        if (!isScreenSupported()) return;
        frozen = freeze;
        if (freeze) {
            freezeIndicator.setVisibility(View.VISIBLE);
        } else {
            freezeIndicator.setVisibility(View.GONE);
        }
        notifyFreeze(freeze);
    }

    /**
     * Switches to units mode before writing the values, so the tare is hidden and the unit labels
     * are in place when the numbers appear. units and price are unboxed when passed on, so null
     * values throw a NullPointerException. The name view is null-checked because it exists only
     * after a full build.
     */
    public void setNotWeightProduct(String productName, Double units, Double price) {
        this.productName = productName;
        setProductMode(false);
        setUnitsAndPrice(units, price);
        if (productNameView != null) {
            productNameView.setText(productName);
        }
        notifyNotWeightProduct(productName, units, price);
    }

    /**
     * Updates the price and recomputes the shown total from the current weight; for example,
     * weight 1.5 and price 2 show "3.00". The price is sent to the scale device whenever one
     * exists, whatever the location, and onPrice always fires.
     */
    public void setPrice(double value) {
        price = value;
        if (isScreenSupported()) {
            priceView.setText(priceFormat.format(value));
            totalView.setText(totalFormat.format(weight * value));
        }
        if (cCommon.deviceSCA != null) {
            cCommon.deviceSCA.setPrice(value);
        }
        notifyPrice(value);
    }

    /**
     * Same as setPrice except that the scale device is never told about the price.
     */
    public void setPriceSecondDisplay(double value) {
        price = value;
        if (isScreenSupported()) {
            priceView.setText(priceFormat.format(value));
            totalView.setText(totalFormat.format(weight * value));
        }
        notifyPrice(value);
    }

    public void setScaleVisorListener(IScaleVisorListener listener) {
        this.listener = listener;
    }

    /**
     * Both stable fields receive the same value; the circle is repainted on every call, even when
     * the state has not changed.
     */
    public void setStable(boolean isStable) {
        stableIndicator = isStable;
        updateStableColor(isStable);
        stable = isStable;
    }

    /**
     * rawTare is always recorded. In units mode the applied tare is left alone. Otherwise the tare
     * view and caption are refreshed without firing onTare, and device decides whether the value
     * goes to the scale device.
     */
    public void setTare(double value, boolean device) {
        rawTare = value;
        if (!active) return;
        tare = value;
        refreshTare(false, device);
    }

    /**
     * Same as setTare with device false: the tare is never sent to the scale device, and onTare
     * does not fire.
     */
    public void setTareSecondDisplay(double value) {
        rawTare = value;
        if (!active) return;
        tare = value;
        refreshTare(false, false);
    }

    /**
     * Stores the unit count in the weight field, so totals stay price times weight. For example, 3
     * units at 1.50 show "3", "1.50" and "4.50". No listener callback fires and the device is not
     * updated.
     */
    public void setUnitsAndPrice(double units, double price) {
        weight = units;
        this.price = price;
        if (isScreenSupported()) {
            weightView.setText(unitsFormat.format(units));
            priceView.setText(priceFormat.format(price));
            totalView.setText(totalFormat.format(price * units));
        }
    }

    /**
     * rawWeight is stored before the mode and freeze checks so clearContents can replay it later.
     * A positive reading clears both error flags; a reading of 0 or below leaves them as they
     * were. onWeight fires only when the reading is accepted.
     */
    public void setWeight(double value) {
        rawWeight = value;
        if (!active || frozen) return;
        if (value > 0) {
            setError(false, false);
        }
        weight = value;
        if (isScreenSupported()) {
            weightView.setText(weightFormat.format(value));
            totalView.setText(totalFormat.format(price * value));
        }
        notifyWeight(value);
    }

    /**
     * Ignores the freeze but not units mode. It does not update rawWeight, so a later
     * clearContents replays the last setWeight value rather than this one.
     */
    public void setWeightForced(double value) {
        if (!active) return;
        if (value > 0) {
            setError(false, false);
        }
        weight = value;
        if (isScreenSupported()) {
            weightView.setText(weightFormat.format(value));
            totalView.setText(totalFormat.format(price * value));
        }
        notifyWeightForced(value);
    }

    /**
     * Enters weighed mode for a named product. A non-null tare becomes both productTare and the
     * applied tare; null resets productTare to 0 and keeps the current tare. A non-zero tare then
     * refreshes the tare view, sends it to the device and fires onTare, except on SecondaryScreen.
     * A zero tare sets the field without that refresh.
     */
    public void setWeightProduct(String productName, Double tare) {
        this.productName = productName;
        setProductMode(true);
        if (tare != null) {
            productTare = tare;
            this.tare = tare;
        } else {
            productTare = 0d;
        }
        if (isScreenSupported()) {
            productNameView.setText(productName);
        }
        if ((tare != null) && !pBasics.isEquals(tare, Double.valueOf(0d)) && (location != ScaleVisorLocation.SecondaryScreen)) {
            refreshTare(true, true);
        }
        notifyWeightProduct(productName, tare);
    }

    /**
     * Row of weight 1 in the indicator column. stableCircle is assigned before
     * updateStableColor(false) paints its initial state, since that method draws on the field. The
     * circle is 4 scaled millimetres with a 2-pixel border in the value colour, and the label uses
     * the scale_visor_stable string.
     */
    private View createStableIndicator() {
        LinearLayout stableInd = new LinearLayout(getContext());
        LinearLayout.LayoutParams stableIndParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1);
        stableInd.setOrientation(LinearLayout.HORIZONTAL);
        stableInd.setGravity(Gravity.CENTER);
        stableInd.setLayoutParams(stableIndParams);

        stableCircle = new CircleView(getContext(), null);
        LinearLayout.LayoutParams circleParams = new LinearLayout.LayoutParams(
                (int)toScaledDp(4),
                (int)toScaledDp(4)
        );
        stableCircle.setLayoutParams(circleParams);
        stableCircle.setBorderColor(getValueColor());
        stableCircle.setBorderWidth(2f);
        updateStableColor(false); // Initial state
        stableInd.addView(stableCircle);

        TextView stableIndLabel = new TextView(getContext());
        stableIndLabel.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        stableIndLabel.setPadding((int)toScaledDp(1), 0, 0, 0);
        stableIndLabel.setText(psCommon.INSTANCE.getMasterLanguageString("scale_visor_stable"));
        stableIndLabel.setTextColor(getLabelColor());
        stableIndLabel.setTextSize(TypedValue.COMPLEX_UNIT_MM, scaleForDevice(3));
        stableIndLabel.setTypeface(cMainObject.INSTANCE.getTf_Visor_Normal());

        stableInd.addView(stableIndLabel);

        return stableInd;
    }

    /**
     * Same structure as the stable indicator. It assigns overCircle, which setError repaints when
     * tooHigh changes, and uses a symbol label instead of a localised string.
     */
    private View createOverIndicator() {
        LinearLayout overInd = new LinearLayout(getContext());
        LinearLayout.LayoutParams overIndParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1);
        overInd.setOrientation(LinearLayout.HORIZONTAL);
        overInd.setGravity(Gravity.CENTER);
        overInd.setLayoutParams(overIndParams);

        overCircle = new CircleView(getContext(), null);
        LinearLayout.LayoutParams circleParams = new LinearLayout.LayoutParams(
                (int)toScaledDp(4),
                (int)toScaledDp(4)
        );
        overCircle.setLayoutParams(circleParams);
        overCircle.setBorderColor(getValueColor());
        overCircle.setBorderWidth(2f);
        updateOverColor(false); // Initial state
        overInd.addView(overCircle);

        TextView overIndLabel = new TextView(getContext());
        overIndLabel.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        overIndLabel.setPadding((int)toScaledDp(1), 0, 0, 0);
        overIndLabel.setText("\u221e");
        overIndLabel.setTextColor(getLabelColor());
        overIndLabel.setTextSize(TypedValue.COMPLEX_UNIT_MM, scaleForDevice(3));
        overIndLabel.setTypeface(cMainObject.INSTANCE.getTf_Visor_Normal());

        overInd.addView(overIndLabel);

        return overInd;
    }

    /**
     * Same structure again. It assigns zeroCircle, which setError repaints when tooLow changes,
     * and labels it "~0".
     */
    private View createZeroIndicator() {
        LinearLayout zeroInd = new LinearLayout(getContext());
        LinearLayout.LayoutParams zeroIndParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1);
        zeroInd.setOrientation(LinearLayout.HORIZONTAL);
        zeroInd.setGravity(Gravity.CENTER);
        zeroInd.setLayoutParams(zeroIndParams);

        zeroCircle = new CircleView(getContext(), null);
        LinearLayout.LayoutParams circleParams = new LinearLayout.LayoutParams(
                (int)toScaledDp(4),
                (int)toScaledDp(4)
        );
        zeroCircle.setLayoutParams(circleParams);
        zeroCircle.setBorderColor(getValueColor());
        zeroCircle.setBorderWidth(2f);
        updateZeroColor(false); // Initial state
        zeroInd.addView(zeroCircle);

        TextView zeroIndLabel = new TextView(getContext());
        zeroIndLabel.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        zeroIndLabel.setPadding((int)toScaledDp(1), 0, 0, 0);
        zeroIndLabel.setText("~0");
        zeroIndLabel.setTextColor(getLabelColor());
        zeroIndLabel.setTextSize(TypedValue.COMPLEX_UNIT_MM, scaleForDevice(3));
        zeroIndLabel.setTypeface(cMainObject.INSTANCE.getTf_Visor_Normal());

        zeroInd.addView(zeroIndLabel);

        return zeroInd;
    }

    /**
     * End-aligned last area of the bottom row: the caption, the bold total value and the currency
     * symbol, with the freeze dot pinned to the top end corner of the outer container. Only on
     * SalesScreen is the total tappable, opening the total dialog in weighed mode; in units mode
     * the tap is ignored.
     */
    private View createTotalArea() {
        // Total container
        RelativeLayout priceRightContainer = new RelativeLayout(getContext());
        priceRightContainer.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                (int)toScaledDp(18),
                1));

        // Layout for total components
        RelativeLayout priceLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int)toScaledDp(18));
        priceParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        priceParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        priceLayout.setLayoutParams(priceParams);
        priceRightContainer.addView(priceLayout);

        // Total:
        TextView priceLabel = new TextView(getContext());
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int)toScaledDp(16));
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        priceLabel.setId(View.generateViewId());
        priceLabel.setLayoutParams(labelParams);
        priceLabel.setText(psCommon.INSTANCE.getMasterLanguageString("scale_visor_total"));
        priceLabel.setTextColor(getLabelColor());
        priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_MM, scaleForDevice(4));
        priceLabel.setTypeface(cMainObject.INSTANCE.getTf_Visor_Normal());
        priceLabel.setPaddingRelative(0, (int)toScaledDp(4), 0, 0);
        priceLabel.setGravity(Gravity.CENTER_VERTICAL);
        priceLayout.addView(priceLabel);

        // Total value
        totalView = new TextView(getContext());
        RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        valueParams.addRule(RelativeLayout.END_OF, priceLabel.getId());
        valueParams.addRule(RelativeLayout.CENTER_VERTICAL);
        totalView.setId(View.generateViewId());
        totalView.setLayoutParams(valueParams);
        totalView.setTextColor(getValueColor());
        totalView.setTextSize(TypedValue.COMPLEX_UNIT_MM, scaleForDevice(16));
        totalView.setText(totalFormat.format(0));
        totalView.setTypeface(cMainObject.INSTANCE.getTf_Visor_Bold());
        totalView.setPaddingRelative((int)toScaledDp(1), 0, 0, 0);

        if (this.location==ScaleVisorLocation.SalesScreen) {
            totalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!active) return;
                    openTotalDialog();
                }
            });
        }

        priceLayout.addView(totalView);

        // Currency symbol
        TextView priceUnit = new TextView(getContext());
        RelativeLayout.LayoutParams unitParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        unitParams.addRule(RelativeLayout.END_OF, totalView.getId());
        unitParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        priceUnit.setId(View.generateViewId());
        priceUnit.setLayoutParams(unitParams);
        // Uses the symbol loaded at construction; the view is not updated if currencySymbol
        // changes later.
        priceUnit.setText(currencySymbol);
        priceUnit.setTextColor(getLabelColor());
        priceUnit.setTextSize(TypedValue.COMPLEX_UNIT_MM, scaleForDevice(8));
        priceUnit.setTypeface(cMainObject.INSTANCE.getTf_Visor_Normal());
        priceUnit.setPaddingRelative((int)toScaledDp(1), 0, (int)toScaledDp(0), 0);
        priceUnit.setGravity(Gravity.BOTTOM);
        priceLayout.addView(priceUnit);

        // Freeze indicator
        freezeIndicator = new LinearLayout(getContext());
        RelativeLayout.LayoutParams stableIndParams = new RelativeLayout.LayoutParams(
                (int)toScaledDp(3),
                (int)toScaledDp(3));
        stableIndParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        stableIndParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        stableIndParams.topMargin = (int)toScaledDp(3);
        freezeIndicator.setLayoutParams(stableIndParams);
        // Starts hidden; setFreeze alone toggles it between VISIBLE and GONE.
        freezeIndicator.setVisibility(View.GONE);
        freezeIndicator.setBackground(createStableBackground());

        priceRightContainer.addView(freezeIndicator);

        return priceRightContainer;
    }

    /**
     * Start-aligned first area of the bottom row. weightLabel, weightView and weightUnitView are
     * kept in fields because the mode and tare changes rewrite their texts. The value uses the
     * three-decimal weight format until units mode switches it to whole numbers.
     */
    private View createWeightDisplay() {
        // Weight container
        RelativeLayout priceRightContainer = new RelativeLayout(getContext());
        priceRightContainer.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                (int)toScaledDp(18),
                1));

        // Layout for weight components
        RelativeLayout priceLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int)toScaledDp(18));
        priceParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        priceParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        priceLayout.setLayoutParams(priceParams);
        priceRightContainer.addView(priceLayout);

        // Weight label
        weightLabel = new TextView(getContext());
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int)toScaledDp(16));
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        weightLabel.setId(View.generateViewId());
        weightLabel.setLayoutParams(labelParams);
        weightLabel.setText(psCommon.INSTANCE.getMasterLanguageString("scale_visor_weight"));
        weightLabel.setTextColor(getLabelColor());
        weightLabel.setTextSize(TypedValue.COMPLEX_UNIT_MM, scaleForDevice(4));
        weightLabel.setTypeface(cMainObject.INSTANCE.getTf_Visor_Normal());
        weightLabel.setPaddingRelative(0, (int)toScaledDp(4), 0, 0);
        weightLabel.setGravity(Gravity.CENTER_VERTICAL);
        priceLayout.addView(weightLabel);

        // Weight value
        weightView = new TextView(getContext());
        RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        valueParams.addRule(RelativeLayout.END_OF, weightLabel.getId());
        valueParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        weightView.setId(View.generateViewId());
        weightView.setLayoutParams(valueParams);
        weightView.setTextColor(getValueColor());
        weightView.setTextSize(TypedValue.COMPLEX_UNIT_MM, scaleForDevice(16));
        weightView.setText(weightFormat.format(0));
        weightView.setTypeface(cMainObject.INSTANCE.getTf_Visor_Bold());
        weightView.setPaddingRelative((int)toScaledDp(1), 0, 0, 0);
        priceLayout.addView(weightView);

        // Units
        weightUnitView = new TextView(getContext());
        RelativeLayout.LayoutParams unitParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        unitParams.addRule(RelativeLayout.END_OF, weightView.getId());
        unitParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        weightUnitView.setId(View.generateViewId());
        weightUnitView.setLayoutParams(unitParams);
        weightUnitView.setText(getWeightUnitLabel());
        weightUnitView.setTextColor(getLabelColor());
        weightUnitView.setTextSize(TypedValue.COMPLEX_UNIT_MM, scaleForDevice(8));
        weightUnitView.setTypeface(cMainObject.INSTANCE.getTf_Visor_Normal());
        weightUnitView.setPaddingRelative((int)toScaledDp(1), 0, (int)toScaledDp(2), 0);
        priceLayout.addView(weightUnitView);

        return priceRightContainer;
    }

    /**
     * Treats its argument as millimetres despite the name. It applies the 12-inch-plus enlargement
     * and then converts to pixels with the display metrics; for example, 10 becomes 13.4 mm on
     * large screens before conversion.
     */
    public float toScaledDp(float mm) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_MM,
                scaleForDevice(mm),
                getContext().getResources().getDisplayMetrics());
    }
    /**
     * Millimetres to pixels with no device enlargement; used for the metrologic bar height so that
     * bar keeps its physical size on every screen.
     */
    public float toPixels(float mm) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_MM,
                mm,
                getContext().getResources().getDisplayMetrics());
    }
}
