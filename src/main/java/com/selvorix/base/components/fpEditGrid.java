/*
 * Shows the rows of a data cursor as a table in three RecyclerViews inside one RelativeLayout: a
 * one-row header of column labels at the top, a scrolling body of data rows, and an optional
 * one-row footer of column totals at the bottom. Columns are fpEditor definitions added with
 * AddColumn; CreateVisualComponent builds the three empty lists and DoNow must run after it to
 * scan the columns, compute totals and attach the adapters. The selected list position, the
 * optional sorted index list and the cursor row are kept in step by setSelectedElement and
 * Posiciona, which cursor events, row clicks and row binding all call. The static getDisplayValue
 * helpers format each cell by its data domain, and the same text feeds the PDF and CSV exports and
 * a per-row edit dialog opened by long-press.
 */
package com.selvorix.base.components;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import au.com.bytecode.opencsv.CSVWriter;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.RelativeLayoutParamsFactory;
import com.selvorix.base.components.forms.AbsListLayoutHelper;
import com.selvorix.base.components.forms.inoutCard;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainWrapper;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.themes.api.cInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

public class fpEditGrid extends fpEditBaseControl
{
    /**
     * Paints that ExportToPDFGeneric rebuilds on every export with the chosen typeface; textPaint
     * measures and draws cell text, header labels and page footer lines, titlePaint draws the
     * centred page title.
     */
    public Paint textPaint;
    public Paint titlePaint;
    public Paint boldTextPaint;

    /**
     * Body adapter; it stays null until DoNow runs and is set back to null by Dispose, which is
     * why SetValue and the setSelectedElement variants check it before notifying.
     */
    public fpEditGridAdapter adapter = null;
    /**
     * Scrolling body list, placed by CreateVisualComponent between the header and footer lists.
     */
    public RecyclerView mainRecycler;

    /**
     * Header adapter and list; the adapter always reports one item, the row of column labels, and
     * is attached in DoNow.
     */
    public fpEditGridHeaderAdapter headerAdapter;
    public RecyclerView headerRecycler;

    /**
     * Footer adapter and list; the adapter is created in DoNow only when at least one column has a
     * summary operation, and otherwise the footer list stays hidden.
     */
    public fpEditGridFooterAdapter footerAdapter;
    public RecyclerView footerRecycler;

    /**
     * Position of the selected row in the body list, or -1 for none. In sorted mode this is an
     * index into sortedItems, not a cursor row, and Posiciona converts it before moving the
     * cursor.
     */
    public int selectedIndex = -1;
    /**
     * While true, all three cursor events return at once, so cursor moves, data changes and
     * refreshes do not touch the selection or redraw the grid.
     */
    public boolean freezed = false;
    /**
     * When true the row factories raise body cell text to size 20, replacing the 12 or 14 chosen
     * by screen size.
     */
    public boolean bigText = false;

    /**
     * Listeners notified on row select and long-select, and when edited values are confirmed in
     * the edit dialog or saved through SaveToDatabase.
     */
    public OnControlSelectListener onControlSelectListener = null;
    public OnValueEditedListener onValueEditedListener = null;

    /**
     * Indexes in columnas of the columns summed by CreateSumatorios, in the order the totals are
     * stored; the footer matches a column to its total by comparing its index with these entries.
     */
    protected int[] Columnas;
    /**
     * Running totals built by CreateSumatorios, one slot per entry of Columnas and in the same
     * order.
     */
    protected double[] Sumatorios;
    /**
     * Cursor row count taken at the start of CreateSumatorios; the footer shows it in Count
     * columns.
     */
    protected int NumRegistros;
    /**
     * True only while CreateSumatorios walks the cursor, so CursorPositionChangeEvent ignores the
     * moves that walk causes instead of changing the selection for every row.
     */
    protected boolean isSumarizando = false;
    /**
     * Column definitions in display order. A column's index in this list sets the view ids that
     * the header, body and footer factories assign and that binding later looks up.
     */
    protected ArrayList<fpEditor> columnas = new ArrayList<fpEditor>();

    /**
     * Flags derived by DoNow from the columns. hasEditableColumns makes a long-press open the edit
     * dialog; hasSummaryColumns shows the footer and recomputes totals on refresh.
     */
    public boolean hasEditableColumns = false;
    public boolean hasSummaryColumns = false;

    /**
     * In sorted mode, one entry per cursor row, ordered by sort key, so body position n shows
     * cursor row sortedItems.get(n).position. Filled by the body adapter's constructor.
     */
    public List<SortEntry> sortedItems = new ArrayList<SortEntry>();
    /**
     * Sorting takes effect only when isSorted is true and sortEditor is set before the body
     * adapter is built in DoNow, because the adapter constructor is the only place sortedItems is
     * filled.
     */
    public boolean isSorted = false;
    public fpEditor sortEditor = null;

    /**
     * Only passes the context to the base control; views are built later by CreateVisualComponent
     * and wired by DoNow.
     */
    public fpEditGrid(Context context)
    {
        super(context);
    }

    /**
     * Each onCreateViewHolder in this class calls getView_HighDensity when this returns true and
     * getView_LowDensity otherwise; since it returns false here, the low-density factories build
     * the rows unless a subclass overrides it.
     */
    public boolean isFullSizeSuitable() {
        return false;
    }

    /**
     * Builds a money formatter whose currency symbol is a quoted literal, placed after the number
     * when getCurrencyRight is true and before it otherwise. decimales 0 to 4 picks that many
     * fixed digits; any other value falls back to two. Example: decimales 2 with the symbol on the
     * right gives the pattern #,###,##0.00 followed by the quoted symbol, so 1234.5 prints as 1
     * 234 50 with the grouping and decimal characters taken from getPosDecimalFormatSymbols,
     * followed by the symbol.
     */
    public static DecimalFormat formatMoney(int decimales) {
        String formatString = "";
        if (psCommon.INSTANCE.getCurrencyRight()) {
            switch (decimales) {
                case 0:
                    formatString = "#,###,##0'" + psCommon.INSTANCE.getCurrencySymbol() + "'";
                    break;
                case 1:
                    formatString = "#,###,##0.0'" + psCommon.INSTANCE.getCurrencySymbol() + "'";
                    break;
                case 2:
                    formatString = "#,###,##0.00'" + psCommon.INSTANCE.getCurrencySymbol() + "'";
                    break;
                case 3:
                    formatString = "#,###,##0.000'" + psCommon.INSTANCE.getCurrencySymbol() + "'";
                    break;
                case 4:
                    formatString = "#,###,##0.0000'" + psCommon.INSTANCE.getCurrencySymbol() + "'";
                    break;
                default:
                    formatString = "#,###,##0.00'" + psCommon.INSTANCE.getCurrencySymbol() + "'";
                    break;
            }
        } else {
            switch (decimales) {
                case 0:
                    formatString = "'" + psCommon.INSTANCE.getCurrencySymbol() + "'" + "#,###,##0";
                    break;
                case 1:
                    formatString = "'" + psCommon.INSTANCE.getCurrencySymbol() + "'" + "#,###,##0.0";
                    break;
                case 2:
                    formatString = "'" + psCommon.INSTANCE.getCurrencySymbol() + "'" + "#,###,##0.00";
                    break;
                case 3:
                    formatString = "'" + psCommon.INSTANCE.getCurrencySymbol() + "'" + "#,###,##0.000";
                    break;
                case 4:
                    formatString = "'" + psCommon.INSTANCE.getCurrencySymbol() + "'" + "#,###,##0.0000";
                    break;
                default:
                    formatString = "'" + psCommon.INSTANCE.getCurrencySymbol() + "'" + "#,###,##0.00";
                    break;

            }
        }
        // The POS format symbols supply the grouping and decimal characters, so the same pattern
        // prints differently under different locale settings.
        return new DecimalFormat(formatString, psCommon.INSTANCE.getPosDecimalFormatSymbols());
    }

    /**
     * Produces the text of one cell for the cursor's current row. An editor with a customizer
     * decides the text entirely; otherwise the domain's info kind selects a number, money,
     * percent, date or plain-string rendering of the column value, after passing the raw value
     * through the domain's ResolveValue. Numeric kinds read the column as a double, the others as
     * a string. A null result from the domain branches becomes an empty string, so callers can
     * concatenate it safely.
     */
    public static String getDisplayValue(fpDataDomain d,String fieldName,pCursor cursor,fpEditor editor) {
        String calculatedValue = null;

        // The customizer gets the raw column string, or null when no field name is given, plus the
        // cursor; its result is returned straight away and so skips the null-to-empty step at the
        // end.
        if ((editor != null) && (editor.HasCustomizer())) {
            if (pBasics.isNotNullAndEmpty(fieldName))
                return (String)editor.FireCustomizeValue(null,editor,cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldName)),cursor);
            else
                return (String)editor.FireCustomizeValue(null,editor,null,cursor);
        } else {
            // Each case below reads the column by name, so fieldName must exist in the cursor's
            // columns for every non-customized editor.
            switch (d.getDomain_InfoKind()) {
                case Numeric_0_Dec:
                    // ResolveValue gets the raw double and its result is cast back to Double; the
                    // zero test below unboxes that result.
                    Double dValue = (Double)d.ResolveValue(cursor.getCursor().getDouble(cursor.getCursor().getColumnIndex(fieldName)));
                    // When the editor asks for empty zeros, an exact 0 leaves calculatedValue
                    // null, which becomes "" at the end; with no editor a zero is printed as 0.
                    // The same test repeats in every numeric, money and percent case.
                    if ((editor != null) && (dValue == 0) && (editor.getEditorShowEmptyZero()==true)) {
                        // nothing
                    } else {
                        // Whole-number pattern with grouping: 1234.6 rounds under DecimalFormat's
                        // default half-even mode to 1235 and prints with the POS grouping
                        // separator after the first digit.
                        calculatedValue = new DecimalFormat("###,###,##0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(dValue);
                    }
                    break;
                case Numeric_1_Dec:
                    dValue = (Double)d.ResolveValue(cursor.getCursor().getDouble(cursor.getCursor().getColumnIndex(fieldName)));
                    if ((editor != null) && (dValue == 0) && (editor.getEditorShowEmptyZero()==true)) {
                        // nothing
                    } else {
                        calculatedValue = new DecimalFormat("###,###,##0.0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(dValue);
                    }
                    break;
                case Numeric_2_Dec:
                    dValue = (Double)d.ResolveValue(cursor.getCursor().getDouble(cursor.getCursor().getColumnIndex(fieldName)));
                    if ((editor != null) && (dValue == 0) && (editor.getEditorShowEmptyZero()==true)) {
                        // nothing
                    } else {
                        calculatedValue = new DecimalFormat("###,###,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(dValue);
                    }
                    break;
                case Numeric_3_Dec:
                    dValue = (Double)d.ResolveValue(cursor.getCursor().getDouble(cursor.getCursor().getColumnIndex(fieldName)));
                    if ((editor != null) && (dValue == 0) && (editor.getEditorShowEmptyZero()==true)) {
                        // nothing
                    } else {
                        calculatedValue = new DecimalFormat("###,###,##0.000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(dValue);
                    }
                    break;
                case Numeric_4_Dec:
                    dValue = (Double)d.ResolveValue(cursor.getCursor().getDouble(cursor.getCursor().getColumnIndex(fieldName)));
                    if ((editor != null) && (dValue == 0) && (editor.getEditorShowEmptyZero()==true)) {
                        // nothing
                    } else {
                        calculatedValue = new DecimalFormat("###,###,##0.0000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(dValue);
                    }
                    break;
                case Numeric_6_Dec:
                    dValue = (Double)d.ResolveValue(cursor.getCursor().getDouble(cursor.getCursor().getColumnIndex(fieldName)));
                    if ((editor != null) && (dValue == 0) && (editor.getEditorShowEmptyZero()==true)) {
                        // nothing
                    } else {
                        calculatedValue = new DecimalFormat("###,###,##0.000000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(dValue);
                    }
                    break;

                // Money kinds with 0 to 3 digits share the formatter from formatMoney, so the
                // currency symbol position follows getCurrencyRight.
                case Money_0_Dec:
                    dValue = (Double)d.ResolveValue(cursor.getCursor().getDouble(cursor.getCursor().getColumnIndex(fieldName)));
                    if ((editor != null) && (dValue == 0) && (editor.getEditorShowEmptyZero()==true)) {
                        // nothing
                    } else {
                        calculatedValue = formatMoney(0).format(dValue);
                    }
                    break;
                case Money_1_Dec:
                    dValue = (Double)d.ResolveValue(cursor.getCursor().getDouble(cursor.getCursor().getColumnIndex(fieldName)));
                    if ((editor != null) && (dValue == 0) && (editor.getEditorShowEmptyZero()==true)) {
                        // nothing
                    } else {
                        calculatedValue = formatMoney(1).format(dValue);
                    }
                    break;
                case Money_2_Dec:
                    dValue = (Double)d.ResolveValue(cursor.getCursor().getDouble(cursor.getCursor().getColumnIndex(fieldName)));
                    if ((editor != null) && (dValue == 0) && (editor.getEditorShowEmptyZero()==true)) {
                        // nothing
                    } else {
                        calculatedValue = formatMoney(2).format(dValue);
                    }
                    break;
                case Money_3_Dec:
                    dValue = (Double)d.ResolveValue(cursor.getCursor().getDouble(cursor.getCursor().getColumnIndex(fieldName)));
                    if ((editor != null) && (dValue == 0) && (editor.getEditorShowEmptyZero()==true)) {
                        // nothing
                    } else {
                        calculatedValue = formatMoney(3).format(dValue);
                    }
                    break;
                // Percent kinds format the stored number as is and append a percent sign; the
                // pattern has no percent character, so there is no multiplication by 100. Example:
                // 12.5 with one digit shows as 12.5%.
                case Percent_0_Dec:
                    dValue = (Double)d.ResolveValue(cursor.getCursor().getDouble(cursor.getCursor().getColumnIndex(fieldName)));
                    if ((editor != null) && (dValue == 0) && (editor.getEditorShowEmptyZero()==true)) {
                        // nothing
                    } else {
                        calculatedValue = new DecimalFormat("##0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(dValue) + "%";
                    }
                    break;
                case Percent_1_Dec:
                    dValue = (Double)d.ResolveValue(cursor.getCursor().getDouble(cursor.getCursor().getColumnIndex(fieldName)));
                    if ((editor != null) && (dValue == 0) && (editor.getEditorShowEmptyZero()==true)) {
                        // nothing
                    } else {
                        calculatedValue = new DecimalFormat("##0.0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(dValue) + "%";
                    }
                    break;
                case Percent_2_Dec:
                    dValue = (Double)d.ResolveValue(cursor.getCursor().getDouble(cursor.getCursor().getColumnIndex(fieldName)));
                    if ((editor != null) && (dValue == 0) && (editor.getEditorShowEmptyZero()==true)) {
                        // nothing
                    } else {
                        calculatedValue = new DecimalFormat("##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(dValue) + "%";
                    }
                    break;
                case Percent_3_Dec:
                    dValue = (Double)d.ResolveValue(cursor.getCursor().getDouble(cursor.getCursor().getColumnIndex(fieldName)));
                    if ((editor != null) && (dValue == 0) && (editor.getEditorShowEmptyZero()==true)) {
                        // nothing
                    } else {
                        calculatedValue = new DecimalFormat("##0.000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(dValue) + "%";
                    }
                    break;
                case Percent_4_Dec:
                    dValue = (Double)d.ResolveValue(cursor.getCursor().getDouble(cursor.getCursor().getColumnIndex(fieldName)));
                    if ((editor != null) && (dValue == 0) && (editor.getEditorShowEmptyZero()==true)) {
                        // nothing
                    } else {
                        calculatedValue = new DecimalFormat("##0.0000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(dValue) + "%";
                    }
                    break;
                // The stored string is parsed by getDateFromField and rendered back with the
                // date-only formatter.
                case Date:
                    String dv = (String)d.ResolveValue(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldName)));
                    calculatedValue = pBasics.getStringFromDate(pBasics.getDateFromField(dv));
                    break;
                // Whether or not getEditorDateTimeShortOnPda is set, the nested branches give long
                // date and time when IsFullSize is true and short date and time otherwise. With no
                // editor, the short date is paired with the long time.
                case DateTime:
                    if (editor != null) {
                        if (editor.getEditorDateTimeShortOnPda() == true) {
                            if (pBasics.IsFullSize() != true) {
                                String dv2 = (String)d.ResolveValue(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldName)));
                                calculatedValue = pBasics.getShortStringFromDate(pBasics.getDateFromField(dv2)) + " " + pBasics.getShortStringFromTime(pBasics.getDateFromField(dv2));
                            } else {
                                String dv2 = (String)d.ResolveValue(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldName)));
                                calculatedValue = pBasics.getStringFromDate(pBasics.getDateFromField(dv2)) + " " + pBasics.getStringFromTime(pBasics.getDateFromField(dv2));
                            }
                        } else {
                            if (pBasics.IsFullSize() == true) {
                                String dv2 = (String)d.ResolveValue(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldName)));
                                calculatedValue = pBasics.getStringFromDate(pBasics.getDateFromField(dv2)) + " " + pBasics.getStringFromTime(pBasics.getDateFromField(dv2));
                            } else {
                                String dv2 = (String)d.ResolveValue(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldName)));
                                calculatedValue = pBasics.getShortStringFromDate(pBasics.getDateFromField(dv2)) + " " + pBasics.getShortStringFromTime(pBasics.getDateFromField(dv2));
                            }
                        }
                    } else {
                        String dv2 = (String)d.ResolveValue(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldName)));
                        calculatedValue = pBasics.getShortStringFromDate(pBasics.getDateFromField(dv2)) + " " + pBasics.getStringFromTime(pBasics.getDateFromField(dv2));
                    }
                    break;
                // Any other kind shows the column's string value as returned by the domain's
                // ResolveValue.
                default:
                    calculatedValue = (String) d.ResolveValue(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldName)));
                    break;
            }
        }
        // Guarantees a non-null result for every non-customized path, including the suppressed
        // zeros above.
        if (calculatedValue == null) calculatedValue = "";
        return calculatedValue;
    }

    /**
     * Formats an already computed number by domain kind, using the same patterns as the
     * cursor-based version but with no editor, so zero is always printed; any kind without a
     * numeric, money or percent case yields "".
     */
    public static String getDisplayValue(fpDataDomain d,String fieldName,Double value) {
        String calculatedValue = null;
        switch (d.getDomain_InfoKind()) {
            case Numeric_0_Dec:
                calculatedValue = new DecimalFormat("###,###,##0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value);
                break;
            case Numeric_1_Dec:
                calculatedValue = new DecimalFormat("###,###,##0.0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value);
                break;
            case Numeric_2_Dec:
                calculatedValue = new DecimalFormat("###,###,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value);
                break;
            case Numeric_3_Dec:
                calculatedValue = new DecimalFormat("###,###,##0.000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value);
                break;
            case Numeric_4_Dec:
                calculatedValue = new DecimalFormat("###,###,##0.0000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value);
                break;
            case Numeric_6_Dec:
                calculatedValue = new DecimalFormat("###,###,##0.000000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value);
                break;

            case Money_0_Dec:
                calculatedValue = formatMoney(0).format(value);
                break;
            case Money_1_Dec:
                calculatedValue = formatMoney(1).format(value);
                break;
            case Money_2_Dec:
                calculatedValue = formatMoney(2).format(value);
                break;
            case Money_3_Dec:
                calculatedValue = formatMoney(3).format(value);
                break;
            case Percent_0_Dec:
                calculatedValue = new DecimalFormat("##0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value) + "%";
                break;
            case Percent_1_Dec:
                calculatedValue = new DecimalFormat("##0.0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value) + "%";
                break;
            case Percent_2_Dec:
                calculatedValue = new DecimalFormat("##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value) + "%";
                break;
            case Percent_3_Dec:
                calculatedValue = new DecimalFormat("##0.000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value) + "%";
                break;
            case Percent_4_Dec:
                calculatedValue = new DecimalFormat("##0.0000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value) + "%";
                break;
            default:
                break;
        }
        if (calculatedValue == null) calculatedValue = "";
        return calculatedValue;
    }

    /**
     * Same formatting as the overload above without a field name; the footer uses it to show
     * column totals held in Sumatorios.
     */
    public static String getDisplayValue(fpDataDomain d,Double value) {
        String calculatedValue = null;
        switch (d.getDomain_InfoKind()) {
            case Numeric_0_Dec:
                calculatedValue = new DecimalFormat("###,###,##0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value);
                break;
            case Numeric_1_Dec:
                calculatedValue = new DecimalFormat("###,###,##0.0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value);
                break;
            case Numeric_2_Dec:
                calculatedValue = new DecimalFormat("###,###,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value);
                break;
            case Numeric_3_Dec:
                calculatedValue = new DecimalFormat("###,###,##0.000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value);
                break;
            case Numeric_4_Dec:
                calculatedValue = new DecimalFormat("###,###,##0.0000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value);
                break;
            case Numeric_6_Dec:
                calculatedValue = new DecimalFormat("###,###,##0.000000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value);
                break;

            case Money_0_Dec:
                calculatedValue = formatMoney(0).format(value);
                break;
            case Money_1_Dec:
                calculatedValue = formatMoney(1).format(value);
                break;
            case Money_2_Dec:
                calculatedValue = formatMoney(2).format(value);
                break;
            case Money_3_Dec:
                calculatedValue = formatMoney(3).format(value);
                break;
            case Percent_0_Dec:
                calculatedValue = new DecimalFormat("##0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value) + "%";
                break;
            case Percent_1_Dec:
                calculatedValue = new DecimalFormat("##0.0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value) + "%";
                break;
            case Percent_2_Dec:
                calculatedValue = new DecimalFormat("##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value) + "%";
                break;
            case Percent_3_Dec:
                calculatedValue = new DecimalFormat("##0.000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value) + "%";
                break;
            case Percent_4_Dec:
                calculatedValue = new DecimalFormat("##0.0000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(value) + "%";
                break;
            default:
                break;
        }
        if (calculatedValue == null) calculatedValue = "";
        return calculatedValue;
    }

    /**
     * The grid has no single value of its own; selected rows reach callers as ContentValues
     * through the select listener and ControlChangeValue instead.
     */
    @Override
    public Object GetValue() {
        return null;
    }

    /**
     * Appends in display order. Columns should be added before DoNow, which reads this list to set
     * the editable and summary flags, to allocate totals and to build header, body and footer
     * views whose ids come from list positions.
     */
    public void AddColumn(fpEditor e)
    {
        columnas.add(e);
    }

    /**
     * Recomputes the footer data from the whole cursor: counts rows, finds the columns whose
     * operation is Sum, and adds each row's value into one slot per summed column. Example:
     * columns A (None), B (Sum), C (Sum) give Columnas = [1, 2]; rows with B = 2, 3 and C = 1, 4
     * give Sumatorios = [5, 5]. It must run before the footer binds, since the footer reads these
     * arrays directly.
     */
    public void CreateSumatorios() {

        // Raised before any cursor move so the position events fired by the walk below are
        // ignored.
        isSumarizando = true;

        pCursor cursor = getDataCursor();

        // Counted before the walk, so a Count column shows every row even if summing stops early.
        NumRegistros = cursor.getCount();

        // Columnas que hemos de sumar
        int hayQueSumar = 0;
        for (fpEditor d : columnas)
        {
            if (d.getColumnOperationKind() == pEnum.ColumnOperationKindEnum.Sum) hayQueSumar++;
        }

        // Fresh zero-filled arrays on each call, so a recomputation after a refresh starts from
        // zero rather than adding to old totals.
        Sumatorios = new double[hayQueSumar];
        Columnas = new int[hayQueSumar];

        int counter = 0;
        for (fpEditor d : columnas) {
            if (d.getColumnOperationKind() == pEnum.ColumnOperationKindEnum.Sum) {
                // Stores the column's list index so the footer can pair a total with its column by
                // comparing against columnas.indexOf.
                Columnas[counter]= columnas.indexOf(d);
                counter++;
            }
        }

        // Calcular la sumas
        try {
            // Reads each summed column by field name from every row; a value that cannot be read
            // throws, ends the loop, and leaves the totals with what was added so far because the
            // catch below does nothing.
            cursor.moveToFirst();
            while (cursor.getCursor().isAfterLast()==false) {
                for (int i = 0; i < Columnas.length; i++) {
                    String fieldName = columnas.get(Columnas[i]).getEditorField().getFieldName();
                    Sumatorios[i] = Sumatorios[i] + cursor.getDouble(fieldName);
                }
                cursor.moveToNext();
            }
            // After a complete walk the cursor is left on the first row, not on the row it held
            // before; the selection is not updated because isSumarizando is still true.
            cursor.moveToFirst();
        } catch (Exception e) {

        }

        // Lowered only after the walk and its rewind, so later cursor moves reach
        // CursorPositionChangeEvent again.
        isSumarizando = false;

    }

    /**
     * Builds the grid's view tree: a transparent RelativeLayout holding the header list pinned to
     * the top, the footer list pinned to the bottom, and the body list stretched between them. No
     * adapters are attached here; DoNow attaches them, so the lists stay empty until it runs.
     */
    @Override
    public void CreateVisualComponent() {

        super.CreateVisualComponent();

        // The layout fills its parent; a background colour with alpha 0 keeps whatever is behind
        // the control visible.
        RelativeLayout localLayout = new RelativeLayout(context);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        localLayout.setLayoutParams(param);
        localLayout.setBackgroundColor(0x00FFFFFF);
        localLayout.setPadding(0,0,0,0);

        // The header gets a generated id before the body is laid out, because the body's BELOW
        // rule refers to it.
        headerRecycler = new RecyclerView(context);
        RelativeLayout.LayoutParams paramHeaderRecyclerLayout = RelativeLayoutParamsFactory.createLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_TOP);
        headerRecycler.setId(View.generateViewId());
        headerRecycler.setLayoutParams(paramHeaderRecyclerLayout);
        headerRecycler.setVerticalScrollBarEnabled(false);
        // Fixed size and no item animator suit a list that only ever holds one label row.
        headerRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManagerHeader = new LinearLayoutManager(context);
        layoutManagerHeader.setOrientation(RecyclerView.VERTICAL);
        headerRecycler.setLayoutManager(layoutManagerHeader);
        headerRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        headerRecycler.setItemAnimator(null);
        headerRecycler.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind,"drawablegridview_header",""));
        // The header hides when the owning editor asks for it; with no editor it stays visible.
        if ((getEditor()!=null) && (getEditor().getGridHideHeader())) {
            headerRecycler.setVisibility(View.GONE);
        }
        localLayout.addView(headerRecycler);

        footerRecycler = new RecyclerView(context);
        RelativeLayout.LayoutParams paramFooterRecyclerLayout = RelativeLayoutParamsFactory.createLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_BOTTOM);
        footerRecycler.setLayoutParams(paramFooterRecyclerLayout);
        footerRecycler.setId(View.generateViewId());
        footerRecycler.setVerticalScrollBarEnabled(false);
        footerRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManagerFooter = new LinearLayoutManager(context);
        layoutManagerFooter.setOrientation(RecyclerView.VERTICAL);
        footerRecycler.setLayoutManager(layoutManagerFooter);
        footerRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        footerRecycler.setItemAnimator(null);
        footerRecycler.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind,"drawablegridview_footer",""));
        if ((getEditor()!=null) && (getEditor().getGridHideHeader())) {
            footerRecycler.setVisibility(View.GONE);
        }
        localLayout.addView(footerRecycler);

        // The footer is hidden at creation in every case; DoNow makes it visible only when a
        // summary column exists.
        footerRecycler.setVisibility(View.GONE);

        // The body list fills the space between header and footer through the BELOW and ABOVE
        // rules, which need both generated ids set above.
        mainRecycler = new RecyclerView(context);
        mainRecycler.setBackgroundColor(0x00FFFFFF);
        RelativeLayout.LayoutParams paramRecyclerLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramRecyclerLayout.addRule(RelativeLayout.BELOW, headerRecycler.getId());
        paramRecyclerLayout.addRule(RelativeLayout.ABOVE, footerRecycler.getId());
        // A 5-pixel gap separates the body from the header and footer.
        paramRecyclerLayout.setMargins(0,5,0,5);
        mainRecycler.setLayoutParams(paramRecyclerLayout);
        // Focus normally goes to the list before its rows; a grid marked non-selectable blocks
        // focus to rows entirely.
        mainRecycler.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        if ((getEditor()!=null) && (getEditor().getGridSelectable()==false)) mainRecycler.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mainRecycler.setVerticalScrollBarEnabled(true);
        // Not fixed size, since the body's height changes with the number of rows.
        mainRecycler.setHasFixedSize(false);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(RecyclerView.VERTICAL);
        mainRecycler.setLayoutManager(llm);
        mainRecycler.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // The default animator's add and change durations are zeroed and then the animator is
        // removed, so selection changes redraw rows at once without a fade.
        if (((SimpleItemAnimator) mainRecycler.getItemAnimator())!=null) {
            ((SimpleItemAnimator) mainRecycler.getItemAnimator()).setAddDuration(0);
            ((SimpleItemAnimator) mainRecycler.getItemAnimator()).setChangeDuration(0);
        }
        mainRecycler.setItemAnimator(null);

        localLayout.addView(mainRecycler);

        // contentView belongs to the base control; the whole grid hangs under it.
        contentView.addView(localLayout);

    }

    /**
     * A replaced or changed cursor clears the selection, and Posiciona then moves the cursor
     * before its first row.
     */
    @Override
    public void CursorChangedEvent(pCursor cursor) {
        if (freezed) return;
        setSelectedElement(-1);
        Posiciona();
    }

    /**
     * Keeps the highlighted row in step with the cursor when other code moves it. Afterwards
     * Posiciona finds the cursor already on the matching row and does not move it again, so no
     * further position event is raised.
     */
    @Override
    public void CursorPositionChangeEvent(pCursor cursor) {
        if (freezed) return;
        if (isSumarizando) return;
        // A null cursor clears the selection the same way a cursor change does.
        if (cursor == null) {
            setSelectedElement(-1);
            Posiciona();
        } else {
            // In unsorted mode the cursor row and the list position are the same number.
            int position = cursor.getCursor().getPosition();
            try {
                // In sorted mode the selected index is a position in sortedItems, not a cursor
                // row. The loop selects the first entry whose position equals the cursor row; if none matches,
                // the selection is left unchanged. Any exception falls back to row 0.
                if (isSorted && sortEditor != null) {
                    position = -1;
                    for(SortEntry entry:sortedItems) {
                        if (entry.position == cursor.getCursor().getPosition()) {
                            position = sortedItems.indexOf(entry);
                            break;
                        }
                    }
                    if (position == -1) return;
                }
            } catch (Exception e) {
                position = 0;
            }
            // Redraws the old and new selected rows, then lets Posiciona confirm the cursor
            // position.
            setSelectedElement(position);
            Posiciona();
        }
    }

    /**
     * Redraws after the cursor's data is reloaded. The work is posted to the main thread because
     * the event may arrive from another thread and the adapters must be notified on the UI thread.
     */
    @Override
    public void CursorRefreshedEvent(pCursor cursor) {
        if (freezed) return;//Si esta freezed(True) pongo que deje el cursor donde estaba.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adapter != null) adapter.notifyDataSetChanged();
                // Totals are recomputed before the footer is notified, so the footer rebinds with
                // the new sums; the walk's cursor moves are ignored because CreateSumatorios
                // raises isSumarizando.
                if (hasSummaryColumns == true) CreateSumatorios();
                if (footerAdapter != null) footerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Releases the grid after the base control's own Dispose. Each adapter gets a last notify
     * before its reference is dropped, and the three lists are then set to null, so any later call
     * that touches them needs a fresh CreateVisualComponent and DoNow.
     */
    @Override
    public void Dispose() {
        super.Dispose();
        if (this.adapter != null) this.adapter.notifyDataSetChanged();
        this.adapter = null;
        if (this.headerAdapter != null) this.headerAdapter.notifyDataSetChanged();
        this.headerAdapter = null;
        if (this.footerAdapter != null) this.footerAdapter.notifyDataSetChanged();
        this.footerAdapter = null;

        this.mainRecycler = null;
        this.headerRecycler = null;
        this.footerRecycler = null;
    }

    /**
     * Finishes setup after CreateVisualComponent and after every AddColumn call. The order
     * matters: flags come first, the header adapter next, then totals, then the body adapter
     * (whose constructor may sort and reset the selection), and finally the footer, whose views
     * read the totals as they are created.
     */
    public void DoNow() {

        // A single writable column makes the grid editable, and any operation other than None
        // marks it as having a footer; neither flag is cleared here once set.
        for (fpEditor e : columnas) {
            if (!e.getEditorReadOnly()) hasEditableColumns = true;
            if (e.getColumnOperationKind() != pEnum.ColumnOperationKindEnum.None) hasSummaryColumns = true;
        }

        // A read-only owning editor overrides every column and turns editing off.
        if ((getEditor()!=null) && (getEditor().getEditorReadOnly()==true)) hasEditableColumns = false;

        // Starts with the cursor's current row selected; in sorted mode the body adapter's
        // constructor then replaces this with 0.
        if ((getDataCursor()!=null) && (getDataCursor().getCursor()!=null)) selectedIndex = getDataCursor().getCursor().getPosition();

        // The header list always gets its adapter, even when it is hidden.
        headerAdapter = new fpEditGridHeaderAdapter(context);
        headerRecycler.setAdapter(headerAdapter);

        // Totals must exist before the footer adapter is created below, because the footer factory
        // and binding index Sumatorios and Columnas.
        if (hasSummaryColumns) {
            CreateSumatorios();
        }

        // Creating the adapter builds the sorted index when sorting is on, which moves the cursor
        // through every row and ends on the first sorted row.
        adapter = new fpEditGridAdapter(context, getDataCursor());
        adapter.setOnElementCallback(new IGridAdapterElementCallback() {
            @Override
            public void onClick(int position) {
                // isReSelected is true when the tapped row was already selected, letting the
                // listener tell a second tap from a new selection.
                boolean isReSelected = selectedIndex == position;
                setSelectedElement(position);

                Posiciona();
                // getItem moves the cursor to the tapped row, mapping through sortedItems in
                // sorted mode, and returns that row as ContentValues, or null if the move fails.
                ContentValues values = (ContentValues) adapter.getItem(position);

                // The listener receives the body list as the control, together with the row values
                // and the base control's layer.
                if (onControlSelectListener!=null) onControlSelectListener.onSelect(mainRecycler,values,isReSelected,getLayer());

                // Passes the row values to the base control's change handling after the listener
                // has run.
                ControlChangeValue(values);

            }

            @Override
            public boolean onLongClick(int position) {

                setSelectedElement(position);
                Posiciona();
                ContentValues values = (ContentValues) adapter.getItem(position);

                if (onControlSelectListener!=null) onControlSelectListener.onLongSelect(mainRecycler,values,getLayer());

                ControlChangeValue(values);

                return true;

            }

        });

        // From here the body list creates and binds rows through the adapter.
        mainRecycler.setAdapter(adapter);

        // With no summary column the footer stays hidden and footerAdapter stays null, which
        // CursorRefreshedEvent checks before notifying.
        if (hasSummaryColumns) {
            footerRecycler.setVisibility(View.VISIBLE);
            footerAdapter = new fpEditGridFooterAdapter(context);
            footerRecycler.setAdapter(footerAdapter);
        }

    }

    /**
     * A column is hidden when its hide flag is set, or when its portrait-hide flag is set and the
     * display is in portrait without being forced. Header, body and footer factories all use this
     * test, so a column disappears from all three together.
     */
    public final boolean isColumnHidden(fpEditor editor) {
        if (editor.getGridColumnHide()) return true;
        if (editor.getGridColumnPortraitHide() && pBasics.isDisplayPortraitNotForced()) return true;
        return false;
    }

    /**
     * Draws every cursor row into a landscape page PDF and writes it to fileName, returning the
     * file's absolute path, or null when there are no rows. Column widths split the printable
     * width in proportion to each editor's width; rows flow down the page and a new page begins
     * when the next row would reach the footer area. The cursor is moved to the first row and left
     * after the last row when drawing ends.
     */
    public String ExportToPDFGeneric(String fileName, boolean mostrarVisor, String titulo, String pieEmpresaLinea1, String pieEmpresaLinea2, String textoPromo) {

        if (getDataCursor().getCursor().getCount() <= 0) {
            return null;
        }

        // Latin-script languages use the platform monospace face; others load a font from the
        // app's assets so their glyphs can be drawn.
        Typeface typeface;
        if (psCommon.INSTANCE.isLatinLanguage(true))
            typeface = Typeface.MONOSPACE;
        else
            typeface = Typeface.createFromAsset(psCommon.INSTANCE.getContext().getAssets(), "fonts/unifont-9.0.06.ttf");

        // Sizes are in PDF points: 12 for cells and footer lines, 18 for the title; the bold
        // paints use fake bold so any typeface can be emboldened.
        textPaint = new Paint();
        titlePaint = new Paint();
        boldTextPaint = new Paint();

        textPaint.setTypeface(typeface);
        textPaint.setTextSize(12);
        boldTextPaint.setTypeface(typeface);
        boldTextPaint.setTextSize(12);
        boldTextPaint.setFakeBoldText(true);
        titlePaint.setTypeface(typeface);
        titlePaint.setTextSize(18);
        titlePaint.setFakeBoldText(true);

        final PdfDocument document = new PdfDocument();

        final int anchuraTotal = 842; // A4 apaisado 842x595
        final int altoTotal = 595;
        final int margen = 15;
        final int espacioCelda = 4;

        // Sum of every column's editor width; each column's share of the 812-point printable width
        // (842 minus two 15-point margins) is its width divided by this sum. Example: widths 100
        // and 300 give 203 and 609 points.
        int suma = 0;
        for (final fpEditor e : columnas) {
            suma += e.getEditorWidth();
        }

        // Drawing starts from the first row whatever the cursor held before.
        getDataCursor().getCursor().moveToFirst();

        // Even rows get a thin grey outline; odd rows are filled with the light colour and then
        // outlined, giving banded rows.
        Paint gridPaint = new Paint();
        Paint gridStrongPaint = new Paint();
        Paint gridStrongFillPaint = new Paint();

        gridPaint.setColor(Color.DKGRAY);
        gridPaint.setStrokeWidth(0.5f);
        gridPaint.setStyle(Paint.Style.STROKE);

        gridStrongPaint.setColor(Color.DKGRAY);
        gridStrongPaint.setStrokeWidth(0.5f);
        gridStrongPaint.setStyle(Paint.Style.STROKE);

        gridStrongFillPaint.setColor(0xFFE9E9E9);
        gridStrongFillPaint.setStrokeWidth(0.5f);
        gridStrongFillPaint.setStyle(Paint.Style.FILL);

        // Cell height is the measured height of Z plus 4 points above and below; with a 9-point Z
        // that gives 17 points.
        Rect bounds = new Rect();
        textPaint.getTextBounds("Z", 0, 1, bounds);
        final int defaultCellHeight = bounds.height() + (espacioCelda * 2);

        // vBuffer is the y position of the next row; starting with pageInfo null forces a new page
        // on the first row.
        int pageNumber = 0;
        int rowNumber = 0;
        PdfDocument.Page page = null;
        float vBuffer = 25.0F;
        PdfDocument.PageInfo pageInfo = null;
        Canvas canvasPagina = null;
        while (!getDataCursor().getCursor().isAfterLast()) {
            // Altura de la primera linea del pie de pagina
            final float vPie = altoTotal - 5.0F - 24.0F;
            // vPie is 595 - 5 - 24 = 566. A new page begins once vBuffer reaches vPie less two
            // cell heights, so with 17-point cells rows stop at y 532 and never run into the
            // footer lines.
            if (vBuffer >= vPie - defaultCellHeight - defaultCellHeight) {

                // The finished page is closed before its references are cleared; PdfDocument
                // allows only one open page at a time.
                if (page != null) {
                    document.finishPage(page);
                }

                page = null;
                vBuffer = 25.0F;
                pageInfo = null;
            }

            // On a new page the title, company line, footer lines, date and page number are drawn
            // before any rows, then the column labels at y 55.
            if (pageInfo == null) {
                pageInfo = new PdfDocument.PageInfo.Builder(anchuraTotal, altoTotal, ++pageNumber).create();
                page = document.startPage(pageInfo);
                canvasPagina = page.getCanvas();

                Rect textBounds = new Rect();

                //Ponemos el titulo del documento
                titlePaint.getTextBounds(titulo, 0, titulo.length(), textBounds);
                // Every centred line uses half the page width minus half the measured text width;
                // a title 200 points wide starts at 421 - 100 = 321.
                canvasPagina.drawText(titulo, (anchuraTotal / 2) - (textBounds.width() / 2), 25.0F, titlePaint);

                // The first company line sits 6 points below the title's measured height, measured
                // from the title's y of 25.
                float vLinea = textBounds.height() + 25.0F + 6.0F;
                textPaint.getTextBounds(pieEmpresaLinea1, 0, pieEmpresaLinea1.length(), textBounds);
                canvasPagina.drawText(pieEmpresaLinea1, (anchuraTotal / 2) - (textBounds.width() / 2), vLinea, textPaint);

                // Pie de pagina
                textPaint.getTextBounds(pieEmpresaLinea2, 0, pieEmpresaLinea2.length(), textBounds);
                canvasPagina.drawText(pieEmpresaLinea2, (anchuraTotal / 2) - (textBounds.width() / 2), vPie, textPaint);

                // The promo line, the date and the page number share one line below the second
                // footer line.
                vLinea = vPie + textBounds.height() + 6.0F;
                textPaint.getTextBounds(textoPromo, 0, textoPromo.length(), textBounds);
                canvasPagina.drawText(textoPromo, (anchuraTotal / 2) - (textBounds.width() / 2), vLinea, textPaint);

                // Date and time of the export in the device's locale format, drawn at the left
                // margin on every page.
                final String currentDateTimeString = new Date().toLocaleString();

                textPaint.getTextBounds(currentDateTimeString, 0, currentDateTimeString.length(), textBounds);
                canvasPagina.drawText(currentDateTimeString, margen, vLinea, textPaint);
                // The page number is right-aligned by subtracting its measured width from the
                // right margin.
                final String vPage = String.format("page %d", pageNumber);
                textPaint.getTextBounds(vPage, 0, vPage.length(), textBounds);
                canvasPagina.drawText(vPage, anchuraTotal - margen - textBounds.width(), vLinea, textPaint);

                // Cabecera de la tabla
                float hCabecera = margen;
                for (final fpEditor e : columnas) {
                    final float anchura = (float) (anchuraTotal - margen - margen) * e.getEditorWidth() / suma;
                    // Header labels start 4 points into each column and advance by the same
                    // proportional widths as the data cells, so they line up with the columns
                    // below.
                    canvasPagina.drawText(e.getEditorLabel(), hCabecera + espacioCelda, 55.0F, textPaint);
                    hCabecera += anchura;
                }
                // The first data row starts just under the label line: the height of Z below y 55.
                textPaint.getTextBounds("Z", 0, 1, bounds);
                vBuffer = bounds.height() + 55.0F;
            }

            // Datos de la fila
            float hBuffer = margen;
            // Each column's text is the same as on screen: getDisplayValue for the row, translated
            // first when the column asks for it.
            for (final fpEditor e : columnas) {

                fpDataDomain d2 = fpCommonDomains.GetDataDomainFindById(e.getEditorDomain());

                final String columna;
                if (e.getMustBeTranslated())
                    columna = cComponentsCommon.INSTANCE.getMasterLanguageString(getDisplayValue(d2,e.getEditorField().getFieldName(),getDataCursor(),e));
                else
                    columna = getDisplayValue(d2,e.getEditorField().getFieldName(),getDataCursor(),e);

                // Same proportional width as the header label for this column, so cells align with
                // their labels.
                final float anchura = (float) (anchuraTotal - margen - margen) * e.getEditorWidth() / suma;

                // Cajas de las celdas
                if ((rowNumber % 2) == 1) {
                    canvasPagina.drawRect(hBuffer, vBuffer, hBuffer + anchura, vBuffer + defaultCellHeight, gridStrongFillPaint);
                    canvasPagina.drawRect(hBuffer, vBuffer, hBuffer + anchura, vBuffer + defaultCellHeight, gridStrongPaint);
                } else {
                    canvasPagina.drawRect(hBuffer, vBuffer, hBuffer + anchura, vBuffer + defaultCellHeight, gridPaint);
                }

                // Calculamos el area de impresion de la celda
                final float textArea = anchura - espacioCelda - espacioCelda;

                // Se mide las dimensiones de la cadena
                Rect textBounds = new Rect();
                // Measuring happens before trimming so that text that already fits is drawn whole.
                textPaint.getTextBounds(columna, 0, columna.length(), textBounds);

                // Text wider than the cell area (cell width minus 4 points on each side) loses one
                // character from the end per pass until it fits or is empty; nothing marks the
                // cut.
                String textoMostrado = columna;
                // Ahora hemos de ajustar el texto
                while (pBasics.isNotNullAndEmpty(textoMostrado) && textBounds.width() > textArea) {
                    textoMostrado = textoMostrado.substring(0, textoMostrado.length() - 1);
                    textPaint.getTextBounds(textoMostrado, 0, textoMostrado.length(), textBounds);
                }

                // Mete la linea de texto y actualiza los buffers
                canvasPagina.drawText(textoMostrado, hBuffer + espacioCelda, defaultCellHeight / 2 + vBuffer + espacioCelda, textPaint);
                // The next column starts where this one ends; there is no gap beyond the 4-point
                // inner spacing.
                hBuffer += anchura;

            }
            // One row per cell height; rows never wrap to a second line.
            vBuffer += defaultCellHeight;
            rowNumber++;

            // Advancing to the next row also ends the loop once the cursor passes the last row.
            getDataCursor().getCursor().moveToNext();
        }

        // finish the page
        if (page != null) {
            // The last page is still open when the loop ends, so it is finished here before
            // writing.
            document.finishPage(page);
        }

        // The path is computed before writing, so it is returned even if writing fails; such an
        // IOException only prints a stack trace.
        File file = new File(fileName);
        String result = file.getAbsolutePath();
        try {
            // writeTo streams every finished page into the file, replacing any earlier content.
            document.writeTo(new FileOutputStream(file));
        } catch (final IOException e) {
            e.printStackTrace();
        }
        document.close();
        // The document is closed in every case after the write attempt.
        return result;
    }

    /**
     * Exports the grid to PDF through ExportToPDFGeneric, shows a toast naming the file and, when
     * mostrarVisor is true, asks whether to open it in a PDF viewer. Returns false only when the
     * cursor has no rows; otherwise it returns true whatever the write outcome.
     */
    public boolean ExportToPDFGoogle(final String fileNameOrig, boolean mostrarVisor, String titulo, String pieEmpresaLinea1, String pieEmpresaLinea2, String textoPromo) {
        if (getDataCursor().getCursor().getCount() <= 0) {
            return false;
        }

        String result = ExportToPDFGeneric(fileNameOrig,mostrarVisor,titulo,pieEmpresaLinea1,pieEmpresaLinea2,textoPromo);
        final String fileName = result;

        // The toast shows the absolute path followed by the localized success text.
        Toast.makeText(context, fileName + "\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("El_archivo_se_ha_generado_correctamente_"), Toast.LENGTH_LONG).show();

        if (mostrarVisor) {

            // The question is non-modal; the code after it continues and returns before the user
            // answers.
            pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("deseaabrirelarchivo_") + "\n\n" + fileName,
                   context,
                    new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                // Opening the viewer is posted to the main thread, since the
                                // answer callback may run elsewhere and startActivity must run on
                                // the UI thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        Intent i = new Intent();
                                        i.setAction(Intent.ACTION_VIEW);
                                        File f = new File(fileName);
                                        // The file is shared through the app's FileProvider as a
                                        // content URI with read permission granted to the viewer;
                                        // getUriForFile runs before the try, so only startActivity
                                        // failures such as having no PDF viewer reach the message
                                        // below.
                                        i.setDataAndType(FileProvider.getUriForFile(psCommon.INSTANCE.getContext(), "com.selvorix.pos.fileProvider", f), "application/pdf");
                                        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        try {
                                            context.startActivity(i);
                                        } catch (Exception ex) {
                                            pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("No_visor_pdf"));
                                        }
                                    }
                                });
                            }
                        }
                    });
        }

        return true;
    }

    /**
     * Same flow as ExportToPDFGoogle, except that an empty cursor returns true instead of false,
     * without writing a file.
     */
    public boolean ExportToPDF(final String fileNameOrig, boolean mostrarVisor, String titulo, String pieEmpresaLinea1, String pieEmpresaLinea2, String textoPromo) {
        if (getDataCursor().getCursor().getCount() <= 0) {
            return true;
        }

        String result = ExportToPDFGeneric(fileNameOrig,mostrarVisor,titulo,pieEmpresaLinea1,pieEmpresaLinea2,textoPromo);
        final String fileName = result;

        Toast.makeText(context, fileName + "\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("El_archivo_se_ha_generado_correctamente_"), Toast.LENGTH_LONG).show();

        if (mostrarVisor) {

            pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("deseaabrirelarchivo_") + "\n\n" + fileName,
                    context,
                    new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        Intent i = new Intent();
                                        i.setAction(Intent.ACTION_VIEW);
                                        File f = new File(fileName);
                                        i.setDataAndType(FileProvider.getUriForFile(psCommon.INSTANCE.getContext(), "com.selvorix.pos.fileProvider", f), "application/pdf");
                                        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        try {
                                            context.startActivity(i);
                                        } catch (Exception ex) {
                                            pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("No_visor_pdf"));
                                        }
                                    }
                                });
                            }
                        }
                    });
        }

        return true;
    }

    /**
     * Writes every cursor row as a semicolon-separated CSV file: one header line of column labels,
     * then one line of display values per row, using the same formatting and translation as the
     * screen. The cursor is returned to its original row afterwards, a toast names the file and
     * the user is asked whether to open it. Returns true on success or when there are no rows, and
     * false if anything in the block throws.
     */
    public boolean ExportToCsv(String fileName) {
        if (getDataCursor().getCursor().getCount() <= 0) {
            return true;
        }

        try {
            // Saved so the cursor can go back to its row once the export walk is done.
            int actual = getDataCursor().getCursor().getPosition();

            File file = new File(fileName);
            // createNewFile does nothing when the file exists; FileWriter then truncates it, so an
            // old export is overwritten.
            file.createNewFile();

            // OpenCSV's writer with semicolon separator and its default quoting, so values
            // containing separators or quotes are quoted.
            CSVWriter writer = new CSVWriter(new FileWriter(file),';');

            // Creo primero la cabecera
            ArrayList<String> linea = new ArrayList<String>();
            // Header line holds every column's label, including hidden columns.
            for (final fpEditor e : columnas) linea.add(e.getEditorLabel());
            writer.writeNext(linea.toArray(new String[0]));

            getDataCursor().getCursor().moveToFirst();

            linea = new ArrayList<String>();
            // One CSV line per cursor row, in cursor order; sorted mode does not change the file
            // order.
            while (getDataCursor().getCursor().isAfterLast() == false) {
                for (final fpEditor e : columnas) {

                    fpDataDomain d2 = fpCommonDomains.GetDataDomainFindById(e.getEditorDomain());

                    final String columna;

                    if (e.getMustBeTranslated())
                        columna = cComponentsCommon.INSTANCE.getMasterLanguageString(getDisplayValue(d2,e.getEditorField().getFieldName(),getDataCursor(),e));
                    else
                        columna = getDisplayValue(d2,e.getEditorField().getFieldName(),getDataCursor(),e);

                    linea.add(columna);

                }
                // The row is written and a new list started, so values never carry over between
                // lines.
                writer.writeNext(linea.toArray(new String[0]));
                linea = new ArrayList<String>();
                getDataCursor().getCursor().moveToNext();
            }
            writer.close();

            // Restoring the saved row goes through pCursor rather than the raw cursor.
            getDataCursor().moveToPosition(actual);

            Toast.makeText(context,fileName + "\n" + cComponentsCommon.INSTANCE.getMasterLanguageString("El_archivo_se_ha_generado_correctamente_"), Toast.LENGTH_LONG).show();

            // Unlike the PDF exports, the open prompt is shown for every successful export.
            pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("deseaabrirelarchivo_") + "\n\n" + fileName,
                    context,
                    new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        Intent i = new Intent();
                                        i.setAction(Intent.ACTION_VIEW);
                                        File f = new File(fileName);
                                        i.setDataAndType(FileProvider.getUriForFile(psCommon.INSTANCE.getContext(), "com.selvorix.pos.fileProvider", f), "text/csv");
                                        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        try {
                                            context.startActivity(i);
                                        } catch (Exception ex) {
                                            pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("No_visor_csv"));
                                        }
                                    }
                                });
                            }
                        }
                    });

            return true;
        } catch (Exception e) {
            // Any failure, including a write error or a missing column, returns false with no
            // message and may leave the cursor away from its saved row.
            return false;
        }
    }

    /**
     * Moves the cursor to the row behind the current selection and returns the selected list
     * position, or -1. In sorted mode the list position is mapped through sortedItems. Example:
     * sortedItems rows [3, 0, 2] with selection 1 move the cursor to row 0 and return 1. The
     * cursor is moved only when it is not already on that row, which avoids firing another
     * position event.
     */
    public int Posiciona() {
        int iActualPosT;
        if (getDataCursor()!=null) {
            // Any selection of 0 or more maps to a cursor row; -1 means none.
            if (getSelectedElement() >= 0) {
                iActualPosT = getSelectedElement();
                int realPosition = 0;
                // A selection past the end of sortedItems throws here and falls back to row 0.
                try {
                    if (isSorted && sortEditor != null)
                        realPosition = sortedItems.get(getSelectedElement()).position;
                    else
                        realPosition = getSelectedElement();
                } catch (Exception ex) {
                    realPosition = 0;
                }
                if (realPosition != getDataCursor().getCursor().getPosition()) {
                    getDataCursor().moveToPosition(realPosition);
                }
            } else {
                // With no selection the cursor goes before the first row, so no row is current.
                getDataCursor().moveToPosition(-1);
                iActualPosT = -1;
            }
        } else
            iActualPosT = getSelectedElement();
        return iActualPosT;
    }

    /**
     * Selects the entry whose sort key equals value. The lookup only searches sortedItems, so with
     * sorting off it returns -1 and the selection is cleared.
     */
    @Override
    public void SetValue(Object value) {
        if (adapter!=null) {
            setSelectedElement(adapter.getItemPosition((String)value));
        }
    }

    /**
     * Selects the first cursor row whose fieldName column equals value. The adapter search leaves
     * the cursor on the match, or after the last row when nothing matches, and returns -1 in that
     * case.
     */
    public void SetValueNEW(Object value,String fieldName) {
        if (adapter!=null) {
            setSelectedElementNEW(adapter.getItemPositionNEW((String)value,fieldName));
        }
    }

    /**
     * Same search as SetValueNEW, then jumps the list to the found row without animation.
     */
    public void SetValueNEWAndMove(Object value,String fieldName) {
        if (adapter!=null) {
            setSelectedElementNEWANDQUICKPOSITION(adapter.getItemPositionNEW((String)value,fieldName));
        }
    }

    public fpEditGridAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns the stored list position without checking it against the cursor.
     */
    public int getSelectedElement() {
        return selectedIndex;
    }

    /**
     * Set to true around bulk cursor work so the three cursor events leave the grid alone; set
     * back to false afterwards to resume.
     */
    public void setFreezed(boolean freezed) {
        this.freezed = freezed;
    }

    public void setOnControlSelectListener(fpEditGrid.OnControlSelectListener onControlSelectListener) {
        this.onControlSelectListener = onControlSelectListener;
    }

    public void setOnValueEditedListener(fpEditGrid.OnValueEditedListener onValueEditedListener) {
        this.onValueEditedListener = onValueEditedListener;
    }

    /**
     * Stores the new selection and redraws both the old and the new row so only their backgrounds
     * and text colours change. On the main thread the adapter is notified at once; from any other
     * thread the notification is posted to the main looper. Errors from notifying are ignored, so
     * a position outside the list is harmless.
     */
    public void setSelectedElement(final int position) {
        final int previousIndex = selectedIndex;
        selectedIndex = position;
        if (adapter != null) {
            // The positions are captured as final locals, so a posted notify still redraws the
            // rows chosen by this call even if the selection changes again first.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (previousIndex != -1) try { adapter.notifyItemChanged(previousIndex); } catch (Exception e) { }
                if (position != -1) try { adapter.notifyItemChanged(position); } catch (Exception e) { }
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (previousIndex != -1) try { adapter.notifyItemChanged(previousIndex); } catch (Exception e) { }
                        if (position != -1) try { adapter.notifyItemChanged(position); } catch (Exception e) { }
                    }
                });
            }
        }
    }

    /**
     * Variant that notifies the adapter and clears focus in the body list, with no thread check
     * and no error catching; it also requires mainRecycler to exist.
     */
    public void setSelectedElementNEW(int position) {
        final int previousIndex = selectedIndex;
        selectedIndex = position;
        if (adapter != null) {
            if (previousIndex != -1) adapter.notifyItemChanged(previousIndex);
            adapter.notifyItemChanged(position);
        }
        // Clearing focus removes the focus highlight so it does not linger on a row other than the
        // selected one.
        mainRecycler.clearFocus();
    }

    /**
     * Like setSelectedElementNEW, then smoothly scrolls so the row becomes visible; the scroll is
     * posted so it runs after the pending redraw.
     */
    public void setSelectedElementNEWANDPOSITION(final int position) {
        final int previousIndex = selectedIndex;
        selectedIndex = position;
        if (adapter != null) {
            if (previousIndex != -1) adapter.notifyItemChanged(previousIndex);
            adapter.notifyItemChanged(position);
        }
        mainRecycler.clearFocus();
        mainRecycler.post(new Runnable() {
            public void run() {
                mainRecycler.smoothScrollToPosition(position);
            }
        });
    }

    /**
     * Like setSelectedElementNEWANDPOSITION but jumps straight to the row without a scroll
     * animation.
     */
    public void setSelectedElementNEWANDQUICKPOSITION(final int position) {
        final int previousIndex = selectedIndex;
        selectedIndex = position;
        if (adapter != null) {
            if (previousIndex != -1) adapter.notifyItemChanged(previousIndex);
            adapter.notifyItemChanged(position);
        }
        mainRecycler.clearFocus();
        mainRecycler.post(new Runnable() {
            public void run() {
                mainRecycler.scrollToPosition(position);
            }
        });
    }

    /**
     * Lets outside code raise the same onSelect a row tap raises, with isReSelect false and
     * without changing the selection.
     */
    public void fireControlSelect(ContentValues values) {
        if (this.onControlSelectListener!=null) {
            this.onControlSelectListener.onSelect(mainRecycler,values,false,getLayer());
        }
    }

    /**
     * One cursor row in sorted mode: position is the cursor row and sortKey the text used for
     * ordering, translated first when the sort editor asks for it.
     */
    public class SortEntry {
        public int position;
        public String sortKey;
        /**
         * Returns "" in place of a null key.
         */
        public String getSortKeyOrEmpty () {
            if (sortKey==null) return "";
            else return sortKey;
        }
    }

    /**
     * Orders entries by String.compareTo on the raw sortKey, so the order is case-sensitive and
     * character by character: "Zeta" sorts before "alfa", and "10" before "9".
     */
    public class SortEntryComparator implements Comparator<SortEntry> {
        @Override
        public int compare(SortEntry b1, SortEntry b2) {
            return b1.sortKey.compareTo(b2.sortKey);
        }
    }

    /**
     * Body adapter: one row view per cursor row, or a single empty card when the cursor has no
     * rows and the editor asks for one. It maps list positions to cursor rows through sortedItems
     * when sorting is on, moves the shared cursor to bind each row, and owns the long-press edit
     * dialog for a single row.
     */
    public class fpEditGridAdapter extends RecyclerView.Adapter<fpEditGridAdapter.DataObjectHolder> {
        public Context context;
        public LayoutInflater inflater;
        public pCursor cursor;

        /**
         * Copies of the columns shown in the edit dialog; each copy's name is the original name
         * plus "_EDITVALUESNOW", which is how OK and the initial fill find the matching column.
         */
        public ArrayList<fpEditor> editEditors = new ArrayList<fpEditor>();

        /**
         * One permit means at most one edit dialog at a time: tryAcquire fails while a dialog is
         * open, so a second long-press does nothing. Cancel, the Cancel button and an accepted OK
         * each release the permit.
         */
        public Semaphore editSemaphore = new Semaphore(1);
        public inoutCard editDialog;

        /**
         * Grid-side handler for row taps and long-presses, set by DoNow.
         */
        public IGridAdapterElementCallback callback;

        /**
         * Opens a dialog that edits the cursor's current row: one text box or combo box per
         * column, pre-filled from the row, with Cancel and OK buttons. OK gathers the values of
         * bound columns into ContentValues keyed by field name and hands them to onValueEdited,
         * which decides whether the dialog closes.
         */
        public void EditButtonClick() {

            try {

                if (editSemaphore.tryAcquire()) {

                    editDialog = new inoutCard(context);
                    editDialog.setCaption(getCaption());
                    // Back or an outside tap cancels, and the cancel listener must release the
                    // permit or no further dialog could open.
                    editDialog.setCancelable(true);
                    editDialog.Scrolling = true;
                    editDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            editDialog.dismiss();
                            editSemaphore.release();
                        }
                    });

                    editDialog.setCardKind(pEnum.CardKind.Edit);
                    editDialog.CreateView();
                    // The footer is sized for the two buttons added below, Cancel then OK.
                    editDialog.SetFooterDimension(2,1);


                    // Button editors carry only a web class, which tells OK and Cancel apart.
                    fpEditButtonSimple OkButton = new fpEditButtonSimple(fpEditGrid.this.context);
                    fpEditor editor = new fpEditor();
                    editor.setWebClass("EDIT_OK");
                    OkButton.setEditor(editor);
                    OkButton.setCaption(cComponentsCommon.INSTANCE.getLanguageString(R.string.Aceptar));
                    OkButton.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    OkButton.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    OkButton.CreateVisualComponent();
                    OkButton.setOnControlClickListener(new OnControlClickListener() {
                        @Override
                        public void onClick(Object control, fpEditor editor) {
                            // Values are collected from the dialog's components when OK is
                            // pressed, not from the cursor, so edits made in the dialog are what
                            // get reported.
                            ContentValues values = new ContentValues();
                            for(fpEditor e:editEditors) {
                                for(fpEditor editor2:columnas) {
                                    // Only columns bound to a real field are sent; unbound columns
                                    // are shown but never reported.
                                    if ((editor2.getEditorField().getIsUnbound()==false) && (pBasics.isEquals(e.getEditorName(),editor2.getEditorName() + "_EDITVALUESNOW"))) {
                                        // Combo boxes and text boxes are read through their own
                                        // classes, so a column's editor kind decides which
                                        // component class is read.
                                        if (editor2.getEditorKind()!=pEnum.EditorKindEnum.ComboBox) {
                                            values.put(editor2.getEditorField().getFieldName(),
                                                    (String) ((fpEditText) (e.getComponentReference())).GetValue());
                                        } else {
                                            values.put(editor2.getEditorField().getFieldName(),
                                                    (String) ((fpEditComboBox) (e.getComponentReference())).GetValue());
                                        }
                                    }
                                }
                            }

                            // Without a listener the dialog always closes; a listener returning
                            // false keeps the dialog open and the permit held, for example when a
                            // value is rejected.
                            boolean can = true;
                            if (onValueEditedListener!=null) {
                                can = onValueEditedListener.onValueEdited(control,getEditor(),values);
                            }

                            if (can) {
                                editDialog.dismiss();
                                editSemaphore.release();
                            }
                        }
                    });

                    fpEditButtonSimple CancelButton = new fpEditButtonSimple(fpEditGrid.this.context);
                    editor = new fpEditor();
                    editor.setWebClass("EDIT_CANCEL");
                    CancelButton.setEditor(editor);
                    CancelButton.setCaption(cComponentsCommon.INSTANCE.getLanguageString(R.string.Cancelar));
                    CancelButton.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    CancelButton.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    CancelButton.CreateVisualComponent();
                    CancelButton.setOnControlClickListener(new OnControlClickListener() {
                        @Override
                        public void onClick(Object control, fpEditor editor) {
                            editDialog.dismiss();
                            editSemaphore.release();
                        }
                    });

                    editDialog.AddFooterComponent(CancelButton);
                    editDialog.AddFooterComponent(OkButton);
                    editDialog.EndFooter();

                    // Dialog components get ids counting up from 70000, separate from the grid's
                    // own cell ids; SetNextEditor chains each field to the next by these ids.
                    int initialID = 70000;

                    // Only the first writable field receives focus.
                    boolean foundFirstFocusable = false;

                    // Cleared first so a previous dialog's copies do not remain.
                    editEditors.clear();
                    int contar = 0;
                    // Every column gets a copy, hidden ones included, with its kind, domain,
                    // lookup data and read-only state carried over.
                    for (fpEditor original:columnas) {

                        fpEditor ed = new fpEditor();
                        ed.setEditorKind(original.getEditorKind());
                        ed.setEditorDomain(original.getEditorDomain());
                        // Dialog fields are 65 tall and twice the column's grid width, stacked one
                        // per line through the y position.
                        ed.setEditorHeight(65);
                        ed.setEditorWidth(original.getEditorWidth() * 2);
                        ed.setEditorLabel(original.getEditorLabel());
                        ed.setEditorName(original.getEditorName() + "_EDITVALUESNOW");
                        ed.setEditorReadOnly(original.getEditorReadOnly());
                        ed.setEditorXPos(0);
                        ed.setEditorYPos(contar);
                        ed.setValueMandatory(original.getValueMandatory());
                        ed.setDataSource(original.getDataSource());
                        ed.setIsEditable(original.getIsEditable());
                        ed.setLookupList(original.getLookupList());
                        ed.setLookupCode(original.getLookupCode());
                        ed.setLookupName(original.getLookupName());

                        editEditors.add(ed);

                        contar++;

                    }

                    // Builds each field's component, links the previous field to this one for
                    // next-field navigation, adds it with a spacer, focuses the first writable
                    // field and fills it from the current row.
                    fpEditor prev = null;
                    for (fpEditor e:editEditors) {
                        // Any kind other than ComboBox is edited as text.
                        if (e.getEditorKind()!=pEnum.EditorKindEnum.ComboBox) {
                            createTextBox(e,fpEditGrid.this.context, initialID);
                            // The previous field's next editor is this field's id, which equals
                            // initialID at this point because the increment comes after.
                            if (prev!=null) {
                                ((fpEditBaseControl)prev.getComponentReference()).SetNextEditor(initialID);
                                prev.setNextEditor(e);
                            }
                            editDialog.AddBodyComponent(((View)e.getComponentReference()));
                            if ((!e.getEditorReadOnly()) && (foundFirstFocusable==false)) {
                                ((fpEditText)e.getComponentReference()).SetFocus();
                                foundFirstFocusable = true;
                            }
                            // The cursor is already on the long-pressed row, since the holder
                            // called the tap callback, and with it Posiciona, just before opening
                            // the dialog.
                            if ((cursor!=null) && (cursor.getCursor()!=null)) {
                                for(fpEditor editor2:columnas) {
                                    if ((pBasics.isEquals(e.getEditorName(),editor2.getEditorName() + "_EDITVALUESNOW")) && (editor2.getEditorField()!=null)) {
                                        ((fpEditText)e.getComponentReference()).SetValue(cursor.getString(editor2.getEditorField().getFieldName()));
                                    }
                                }
                            }
                        } else {
                            // Combo boxes follow the same chaining, focus and fill steps as text
                            // boxes.
                            createComboBox(e,fpEditGrid.this.context, initialID);
                            if (prev!=null) {
                                ((fpEditBaseControl)prev.getComponentReference()).SetNextEditor(initialID);
                                prev.setNextEditor(e);
                            }
                            editDialog.AddBodyComponent(((View)e.getComponentReference()));
                            if ((!e.getEditorReadOnly()) && (foundFirstFocusable==false)) {
                                ((fpEditComboBox) e.getComponentReference()).SetFocus();
                                foundFirstFocusable = true;
                            }
                            if ((cursor!=null) && (cursor.getCursor()!=null)) {
                                for(fpEditor editor2:columnas) {
                                    if ((pBasics.isEquals(e.getEditorName(),editor2.getEditorName() + "_EDITVALUESNOW")) && (editor2.getEditorField()!=null)) {
                                        ((fpEditComboBox) e.getComponentReference()).SetValue(cursor.getString(editor2.getEditorField().getFieldName()));
                                    }
                                }
                            }
                            ((fpEditComboBox) e.getComponentReference()).setOnControlChangeValueListener(new OnControlChangeValueListener() {
                                @Override
                                public void onChangeValue(Object control, Object value) {
                                    getEditor().FireComboValueChanged(control,((fpEditComboBox)control).getEditor(),editEditors,value);
                                }
                            });
                        }
                        // Incremented once per field so ids and the SetNextEditor links stay in
                        // step.
                        initialID++;
                        // A spacer view follows every field.
                        editDialog.AddBodyComponent(createDummyView());
                        prev = e;
                    }
                    // Shown only after every field is built and filled.
                    editDialog.show();
                }
            } catch (Exception e) {
                // Errors while building the dialog are printed only with extended logging; the
                // dialog is not shown.
                if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
            }

        }

        /**
         * Saves one edited value: stores it under the column's field name, records it as the
         * editor's last known value, and reports it through onValueEditedNoRefresh with a null
         * control. Both editor kinds are handled the same way; the listener's return value is not
         * used.
         */
        public void SaveToDatabase(Object control, Object value) {
            ContentValues values = new ContentValues();

            // control must be one of this code's base controls with an editor bound to a field.
            fpEditor e = ((fpEditBaseControl)control).getEditor();
            // Voy a guardar el valor
            if (e.getEditorKind()!=pEnum.EditorKindEnum.ComboBox) {
                values.put(e.getEditorField().getFieldName(),(String)value);
                e.LAST_KNOWN_VALUE = (String)value;
            } else {
                values.put(e.getEditorField().getFieldName(),(String)value);
                e.LAST_KNOWN_VALUE = (String)value;
            }

            // Without a listener the value is recorded on the editor only.
            if (onValueEditedListener!=null) {
                onValueEditedListener.onValueEditedNoRefresh(null,getEditor(),values);
            }

        }

        /**
         * Keeps the shared cursor and, in sorted mode, builds sortedItems by reading the sort
         * column from every row and sorting the entries. Example: rows 0 "b", 1 "a", 2 "c" give
         * entries for rows 1, 0, 2, so list position 0 shows row 1.
         */
        public fpEditGridAdapter(Context context, pCursor cursor) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.cursor = cursor;
            if (isSorted && sortEditor != null) {
                sortedItems.clear();
                // Image auto-refresh is turned off while the constructor walks every row and
                // turned back on once sorting is done.
                pBasics.autoRefreshImagenes = false;
                cursor.moveToFirst();
                while (cursor.getCursor().isAfterLast() == false) {
                    SortEntry entry = new SortEntry();
                    entry.position = cursor.getCursor().getPosition();
                    if (sortEditor.getMustBeTranslated())
                        entry.sortKey = cComponentsCommon.INSTANCE.getMasterLanguageString(cursor.getString(sortEditor.getEditorField().getFieldName()));
                    else
                        entry.sortKey = cursor.getString(sortEditor.getEditorField().getFieldName());
                    sortedItems.add(entry);
                    cursor.moveToNext();
                }
                // Sorts by the comparator above; entries with equal keys keep their cursor order
                // because Collections.sort is stable.
                Collections.sort(sortedItems, new SortEntryComparator());
                pBasics.autoRefreshImagenes = true;
                // After sorting, the first sorted row is selected and the cursor moved to it,
                // replacing the selection DoNow took from the cursor.
                setSelectedElement(0);
                Posiciona();
            }
        }

        /**
         * Builds a text box for a dialog field from its copied editor, gives it the chaining id
         * and stores it on the editor, where OK and the fill loop later find it.
         */
        public final void createTextBox(fpEditor e, Context context, int initialId) {

            fpEditText editBox = new fpEditText(fpEditGrid.this.context);
            editBox.setViewLeft(e.getEditorXPos());
            editBox.setViewTop(e.getEditorYPos());
            editBox.setViewHeight(e.getEditorHeight());
            editBox.setViewWidth(e.getEditorWidth());
            editBox.setEditor(e);
            editBox.setCaption(e.getEditorLabel());
            editBox.setId(initialId);
            // The view must be created before it is stored and added to the dialog.
            editBox.CreateVisualComponent();

            e.setComponentReference(editBox);

        }

        /**
         * Builds a combo box for a dialog field. Its list comes from the field's data source when
         * one exists; domains of kind other than AsIs get a domain object instance, while AsIs
         * domains take the editor's lookup list.
         */
        public final void createComboBox(fpEditor e, Context context, int initialId) {

            fpEditComboBox editBox = new fpEditComboBox(fpEditGrid.this.context);

            editBox.setViewLeft(e.getEditorXPos());
            editBox.setViewTop(e.getEditorYPos());
            editBox.setViewHeight(e.getEditorHeight());
            editBox.setViewWidth(e.getEditorWidth());

            editBox.setEditor(e);
            editBox.setCaption(e.getEditorLabel());
            editBox.setId(initialId);

            // The copied editor may have no field, in which case no data source is set.
            if ((e.getEditorField()!=null) && (e.getEditorField().getDataSource()!=null)) {
                editBox.setDataSource(e.getEditorField().getDataSource());
            }

            // With no domain found for the editor's domain id, neither domain object nor lookup
            // list is set.
            fpDataDomain edomain = fpCommonDomains.GetDataDomainFindById(e.getEditorDomain());
            if (edomain != null) {
                if (edomain.getDomain_Kind()!= pEnum.DataDomainKind.AsIs) {
                    e.setEditorDomainObject(fpDataDomainWrapper.InstanciaDomain(e.getEditorDomain()));
                } else {
                    editBox.setComboBoxData(e.getLookupList());
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        int longitud = e.getLookupList().size();
                    }
                }
            }

            // Created after the data source and list are set, so the component is built with its
            // list contents.
            editBox.CreateVisualComponent();

            e.setComponentReference(editBox);

        }

        /**
         * Spacer view placed between dialog fields.
         */
        public final View createDummyView() {
            return fpEditDummy.getComponent(fpEditGrid.this.context);
        }

        /**
         * DoNow sets this before attaching the adapter; holders read it at click time, so a null
         * callback just ignores clicks.
         */
        public void setOnElementCallback(IGridAdapterElementCallback callback) {
            this.callback = callback;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public DataObjectHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // View type 99 builds the empty-card view from its layout; every other type builds a
            // data row with the factory chosen by isFullSizeSuitable.
            DataObjectHolder vh = null;

            switch (viewType) {
                case 99:
                    View v = inflater.inflate(R.layout.empty_list, viewGroup, false);
                    AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    v.setLayoutParams(param);
                    vh = new DataObjectHolder(v);
                    break;
                default:
                    if (isFullSizeSuitable())
                        vh = getView_HighDensity(null, viewGroup);
                    else
                        vh = getView_LowDensity(null, viewGroup);
                    break;
            }

            return vh;

        }

        /**
         * Holds one row view and its cell views, collected from both row layouts in the order they
         * were added; empty-card rows have no cells and carry the two message labels instead.
         */
        public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            public View rowView;
            public TextView emptyHeaderLabel;
            public TextView emptyBodyLabel;
            public ArrayList<View> cells = null;

            public DataObjectHolder(View rowItem) {
                super(rowItem);

                this.rowView = rowItem;

                cells = new ArrayList<View>();

                // The first layout holds first-row columns and the second holds the rest, so cells
                // lists both lines in that order.
                LinearLayout layout = (LinearLayout)rowItem.findViewById(R.id.grid_item_layout_1);

                if (layout!=null) {
                    for (int i=0;i<layout.getChildCount();i++) cells.add(layout.getChildAt(i));
                }

                layout = (LinearLayout) rowItem.findViewById(R.id.grid_item_layout_2);

                if (layout!=null) {
                    for (int i=0;i<layout.getChildCount();i++) cells.add(layout.getChildAt(i));
                }

                // These labels exist only in the empty-card layout; data rows leave them null.
                emptyHeaderLabel = (TextView) rowItem.findViewById(R.id.emptyListLabelHeader);
                emptyBodyLabel = (TextView) rowItem.findViewById(R.id.emptyListLabelBody);

                if (emptyHeaderLabel != null) {
                    emptyHeaderLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getEmptyHeaderTextSize());
                    emptyHeaderLabel.setTypeface(psCommon.INSTANCE.getTf_Bold());
                    emptyHeaderLabel.setTextColor(getEmptyHeaderTextColor());
                }

                if (emptyBodyLabel != null) {
                    emptyBodyLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getEmptyBodyTextSize());
                    emptyBodyLabel.setTypeface(psCommon.INSTANCE.getTf_Normal());
                    emptyBodyLabel.setTextColor(getEmptyBodyTextColor());
                }

                // Solo las filas de datos de una rejilla seleccionable responden a los clics
                if ((emptyBodyLabel==null) && ((getEditor()==null) || (getEditor().getGridSelectable()==true))) {
                    rowItem.setOnClickListener(this);
                    rowItem.setOnLongClickListener(this);
                }

            }

            /**
             * Linear search by view id; returns null when no cell has it, as for image columns,
             * which get no view.
             */
            public View getComponentById(int id) {
                View result = null;

                if (cells!=null) {
                    for(View v:cells) {
                        if (v.getId()==id) return v;
                    }
                }

                return result;
            }

            /**
             * Taps on the empty card are ignored; otherwise the holder's current adapter position
             * goes to the grid callback.
             */
            @Override
            public void onClick(View v) {
                if (getRealItemCount()==0) return;
                if (callback != null)
                    callback.onClick(getBindingAdapterPosition());
            }

            /**
             * A long-press always consumes the event. With editable columns it first selects the
             * row through the tap callback, which moves the cursor there, and then opens the edit
             * dialog; otherwise it reports a long-press.
             */
            @Override
            public boolean onLongClick(View v) {
                if (getRealItemCount()==0) return true;

                if (hasEditableColumns) {
                    if (callback != null)
                        callback.onClick(getBindingAdapterPosition());
                    EditButtonClick();
                } else {
                    if (callback != null)
                        callback.onLongClick(getBindingAdapterPosition());
                }
                return true;
            }

        }

        // Get the data item associated with the specified position in the data set
        public Object getItem(int position) {
            // Moves the shared cursor to the row for this list position and returns the whole
            // record as ContentValues; any failure, such as a position past the end, returns null.
            if (cursor != null) {
                try {
                    if (isSorted && sortEditor != null) {
                        cursor.getCursor().moveToPosition(sortedItems.get(position).position);
                    } else {
                        cursor.getCursor().moveToPosition(position);
                    }
                    return pBasics.getRecord(cursor.getCursor());
                } catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Looks for the first entry whose sort key equals ID and returns its list position; it
         * searches only in sorted mode and returns -1 otherwise or when nothing matches.
         */
        public int getItemPosition(String ID) {
            int result = -1;
            if (isSorted) {
                for(SortEntry entry:sortedItems) {
                    if (pBasics.isEquals(ID,entry.sortKey)) {
                        result = sortedItems.indexOf(entry);
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * Walks the cursor from the first row for a fieldName value equal to ID and returns that
         * cursor row, leaving the cursor there; with no match the cursor ends after the last row
         * and -1 is returned. In sorted mode the row number is not mapped to a list position.
         */
        public int getItemPositionNEW(String ID,String fieldName) {
            int result = -1;

            if (cursor!=null) {
                cursor.getCursor().moveToFirst();
                while (!cursor.getCursor().isAfterLast()) {
                    if (pBasics.isEquals(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldName)),ID)) {
                        return cursor.getCursor().getPosition();
                    }
                    cursor.getCursor().moveToNext();
                }
            }

            return result;
        }

        // Get the row id associated with the specified position in the list
        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they change whenever rows are reordered or removed.
            return position;
        }

        /**
         * Maps a cursor row to its list position; a row not present in sortedItems, or no cursor,
         * gives 0.
         */
        public int getVirtualPosition(int realPosition) {
            int result = 0;
            if (cursor != null) {
                try {
                    if (isSorted && sortEditor != null) {
                        for(SortEntry entry:sortedItems) {
                            if (entry.position==realPosition) {
                                result = sortedItems.indexOf(entry);
                                break;
                            }
                        }
                    } else {
                        result = realPosition;
                    }
                } catch (Exception e) {
                    result = 0;
                }
            }
            return result;
        }

        /**
         * Maps a list position to its cursor row; an out-of-range position or no cursor gives 0.
         */
        public int getNormalizedPosition(int position) {
            int result = 0;
            if (cursor != null) {
                try {
                    if (isSorted && sortEditor != null) {
                        result = sortedItems.get(position).position;
                    } else {
                        result = position;
                    }
                } catch (Exception e) {
                    result = 0;
                }
            }
            return result;
        }

        // Return the size of your data set (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Without the empty-card option the count is the cursor's row count, possibly 0; with
            // it, an empty or missing cursor still yields one item for the card.
            if (getEditor().getGridShowEmptyCard()==false) return getRealItemCount();
            if ((cursor == null) || (cursor.getCursor() == null)) {
                return 1;
            } else if (cursor.getCursor().getCount()==0) {
                return 1;
            } else {
                return cursor.getCursor().getCount();
            }
        }

        @Override
        public int getItemViewType(int position) {

            // Si tengo la rejilla vacia y es visible, me devuelve 99
            if (getEditor().getGridShowEmptyCard()==true) {
                // Type 99 marks the empty card; it applies only when the option is on and there
                // are no rows.
                if (getRealItemCount() == 0) return 99;
            }

            return 0;
        }

        /**
         * Number of cursor rows, or 0 when there is no cursor; click handlers use it to ignore the
         * empty card.
         */
        public int getRealItemCount() {
            if ((cursor == null) || (cursor.getCursor() == null)) {
                return 0;
            } else {
                return cursor.getCursor().getCount();
            }

        }

        /**
         * Fills one row: the empty card gets its localized messages; a data row gets a background
         * for selection or banding, then the cursor moves to its row and each column's cell gets
         * colour, text and visibility. Binding ends with Posiciona, which moves the cursor back to
         * the selected row so scrolling does not leave it on whichever row was bound last.
         */
        @Override
        public void onBindViewHolder(DataObjectHolder holder, int position) {

            if (getEditor().getGridShowEmptyCard()==true) {
                if (getRealItemCount()==0) {
                    if (holder.emptyHeaderLabel!=null) {
                        // Captions are localized by key, and newlines become HTML breaks because
                        // Html.fromHtml ignores plain newlines.
                        if (getEditor().getGridShowEmptyCardCaption()==null)
                            holder.emptyHeaderLabel.setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString("EMPTY_VIEW_GENERIC_GRID_HEADER").replaceAll("\n","<br />")));
                        else
                            holder.emptyHeaderLabel.setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString(getEditor().getGridShowEmptyCardCaption()).replaceAll("\n","<br />")));
                    }
                    if (holder.emptyBodyLabel!=null) {
                        if (getEditor().getGridShowEmptyCardBody()==null)
                            holder.emptyBodyLabel.setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString("EMPTY_VIEW_GENERIC_GRID_BODY").replaceAll("\n","<br />")));
                        else
                            holder.emptyBodyLabel.setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString(getEditor().getGridShowEmptyCardBody()).replaceAll("\n","<br />")));
                    }
                    return;
                }
            }

            // The selected background applies only in selectable grids; other rows alternate odd
            // and even backgrounds by list position, so banding follows the displayed order.
            if ((getSelectedElement() == position) && (getEditor().getGridSelectable()==true)) {
                holder.rowView.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind,"drawablegridview_row_selected",""));
            } else {
                if ((position % 2) != 0) {
                    holder.rowView.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind,"drawablegridview_row_odd",""));
                } else {
                    holder.rowView.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind,"drawablegridview_row_even",""));
                }
            }

            // Image auto-refresh is off only during the move to this row.
            pBasics.autoRefreshImagenes = false;

            // In sorted mode the list position is mapped to its cursor row before the values are
            // read.
            if (isSorted && sortEditor != null)
                cursor.getCursor().moveToPosition(sortedItems.get(position).position);
            else
                cursor.getCursor().moveToPosition(position);

            pBasics.autoRefreshImagenes = true;

            // Column i (counting from 0) has id 30000 + i, the same scheme as the row factories,
            // which is how each value finds its view.
            int initialID = 29999; //Arbritario, si cambias algo deberas ponerlo en otro sitio

            for (final fpEditor e : columnas) {
                initialID++;

                // Image columns and columns on a layout that has no view for this id return null
                // and are skipped.
                final TextView view = (TextView) holder.getComponentById(initialID);

                if (view!=null) {

                    fpDataDomain d2 = fpCommonDomains.GetDataDomainFindById(e.getEditorDomain());

                    // A customizer may pick a text colour from the raw value; if it returns null
                    // the colour is left as it was. On the selected row of a selectable grid the
                    // text is white instead.
                    if (e.HasCustomizer()) {
                        Integer nColor = null;
                        if (e.getEditorField()!=null) {
                            nColor = e.FireCustomizeColor(null,e,cursor.getCursor().getString(cursor.getCursor().getColumnIndex(e.getEditorField().getFieldName())),cursor);
                        } else
                            nColor = e.FireCustomizeColor(null,e,null,cursor);
                        if (nColor!=null) {
                            if ((getSelectedElement() == position) && (getEditor().getGridSelectable()==true)) {
                                view.setTextColor(Color.WHITE);
                            } else {
                                view.setTextColor(nColor);
                            }
                        }
                    } else {
                        // Without a customizer, unselected rows use the column's text colour or
                        // black.
                        if ((getSelectedElement() == position) && (getEditor().getGridSelectable()==true)) {
                            view.setTextColor(Color.WHITE);
                        } else {
                            if (e.getTextColor()!=null)
                                view.setTextColor(e.getTextColor());
                            else
                                view.setTextColor(Color.BLACK);
                        }
                    }


                    // Columns on the second line are prefixed with their label in sentence case; a
                    // label PRICE gives the prefix "Price: ".
                    String prefix = "";
                    if (e.getGridColumnRow()>1) {
                        String label = e.getEditorLabel();
                        prefix = label.substring(0,1).toUpperCase() + label.substring(1).toLowerCase() + ": ";
                    }

                    // Columns without a field show no value.
                    if (e.getEditorField() != null) {
                        // AsIs domains are formatted with the shared domain found by id; other
                        // kinds use the editor's own domain object and may first be restyled as a
                        // badge by applyStatusStyle.
                        if (d2.getDomain_Kind()== pEnum.DataDomainKind.AsIs) {
                            if (e.getMustBeTranslated())
                                view.setText(prefix + cComponentsCommon.INSTANCE.getMasterLanguageString(getDisplayValue(d2,e.getEditorField().getFieldName(),cursor,e)));
                            else
                                view.setText(prefix + getDisplayValue(d2,e.getEditorField().getFieldName(),cursor,e));
                        } else {
                            applyStatusStyle(e, view);
                            if (e.getMustBeTranslated())
                                view.setText(prefix + cComponentsCommon.INSTANCE.getMasterLanguageString(getDisplayValue((fpDataDomain)e.getEditorDomainObject(),e.getEditorField().getFieldName(),cursor,e)));
                            else
                                view.setText(prefix + getDisplayValue((fpDataDomain)e.getEditorDomainObject(),e.getEditorField().getFieldName(),cursor,e));
                        }
                    }

                    // With hide-if-empty set on a visible column, an empty value removes the cell
                    // from the layout and a non-empty one shows it again, since holders are reused
                    // for other rows.
                    if ((e.getEditorField()!=null) && (e.getGridColumnHideIfEmpty()) && (isColumnHidden(e)==false)) {
                        if (pBasics.isNotNullAndEmpty(cursor.getString(e.getEditorField().getFieldName())) == true)
                            view.setVisibility(View.VISIBLE);
                        else
                            view.setVisibility(View.GONE);
                    }

                }

            }

            // Binding moved the shared cursor; this puts it back on the selected row.
            Posiciona();

        }

        /**
         * Turns a cell into a coloured badge for a few fixed domain ids: the height wraps the
         * text, the text turns white and centred, and the background drawable is chosen by the
         * cell's stored value. The checks are independent, and a domain not listed leaves the cell
         * unchanged.
         */
        public final void applyStatusStyle(fpEditor e, TextView tv) {
            LinearLayout.LayoutParams params;
            // Nos ha llegado un campo Estado
            if (pBasics.isEqualsIgnoreCase("DM_ESTADO", e.getEditorDomain())) {
                // The cell's parent must be a LinearLayout for this cast, which holds for cells
                // built by the row factories.
                params = ((LinearLayout.LayoutParams) tv.getLayoutParams());
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tv.setLayoutParams(params);
                tv.setTextColor(Color.WHITE);
                tv.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

                // Value A gets the enabled drawable; any other value, including null, gets the
                // disabled one.
                if (pBasics.isEquals("A", cursor.getString(e.getEditorField().getFieldName())))
                    tv.setBackgroundResource(R.drawable.drawable_status_enabled);
                else
                    tv.setBackgroundResource(R.drawable.drawable_status_disabled);
            }
            if (pBasics.isEqualsIgnoreCase("DM_CASHLESS_OPERATION_TYPE", e.getEditorDomain())) {
                params = ((LinearLayout.LayoutParams) tv.getLayoutParams());
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tv.setLayoutParams(params);
                tv.setTextColor(Color.WHITE);
                tv.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

                // The switch reads the value as a string; unlisted values fall to the regular
                // receipt drawable.
                switch (cursor.getString(e.getEditorField().getFieldName())) {
                    case "PAY":
                        tv.setBackgroundResource(R.drawable.drawable_receipt_amended);
                        break;
                    case "REC":
                        tv.setBackgroundResource(R.drawable.drawable_status_enabled);
                        break;
                    case "REF":
                        tv.setBackgroundResource(R.drawable.drawable_deliverynote_amended);
                        break;
                    default:
                        tv.setBackgroundResource(R.drawable.drawable_receipt_regular);
                        break;
                }
            }
            // Five listed values each select a drawable; any other value gets the regular receipt
            // drawable.
            if (pBasics.isEqualsIgnoreCase("DM_TIPO_TICKET", e.getEditorDomain())) {
                params = ((LinearLayout.LayoutParams) tv.getLayoutParams());
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tv.setLayoutParams(params);
                tv.setTextColor(Color.WHITE);
                tv.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

                switch (cursor.getString(e.getEditorField().getFieldName())) {
                    case "A":
                        tv.setBackgroundResource(R.drawable.drawable_receipt_amend);
                        break;
                    case "B":
                        tv.setBackgroundResource(R.drawable.drawable_receipt_amended);
                        break;
                    case "X":
                        tv.setBackgroundResource(R.drawable.drawable_deliverynote_regular);
                        break;
                    case "Y":
                        tv.setBackgroundResource(R.drawable.drawable_deliverynote_amended);
                        break;
                    case "Z":
                        tv.setBackgroundResource(R.drawable.drawable_deliverynote_amend);
                        break;
                    default:
                        tv.setBackgroundResource(R.drawable.drawable_receipt_regular);
                        break;
                }
            }
            // Value S marks enabled, anything else disabled.
            if (pBasics.isEqualsIgnoreCase("DM_ZEMAIL_ENVIADO", e.getEditorDomain())) {
                params = ((LinearLayout.LayoutParams) tv.getLayoutParams());
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tv.setLayoutParams(params);
                tv.setTextColor(Color.WHITE);
                tv.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

                if (pBasics.isEquals("S", cursor.getString(e.getEditorField().getFieldName())))
                    tv.setBackgroundResource(R.drawable.drawable_status_enabled);
                else
                    tv.setBackgroundResource(R.drawable.drawable_status_disabled);
            }
            // Value Y marks enabled, anything else disabled.
            if (pBasics.isEqualsIgnoreCase("DM_ZCLOUD_ENVIADO", e.getEditorDomain())) {
                params = ((LinearLayout.LayoutParams) tv.getLayoutParams());
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tv.setLayoutParams(params);
                tv.setTextColor(Color.WHITE);
                tv.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

                if (pBasics.isEquals("Y", cursor.getString(e.getEditorField().getFieldName())))
                    tv.setBackgroundResource(R.drawable.drawable_status_enabled);
                else
                    tv.setBackgroundResource(R.drawable.drawable_status_disabled);
            }
            // Values 1, 2 and 3 choose product drawables; any other value uses the same drawable
            // as 1.
            if (pBasics.isEqualsIgnoreCase("DM_TIPO_ARTICULO", e.getEditorDomain())) {
                params = ((LinearLayout.LayoutParams) tv.getLayoutParams());
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tv.setLayoutParams(params);
                tv.setTextColor(Color.WHITE);
                tv.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

                switch (cursor.getString(e.getEditorField().getFieldName())) {
                    case "1":
                        tv.setBackgroundResource(R.drawable.drawable_product_regular);
                        break;
                    case "2":
                        tv.setBackgroundResource(R.drawable.drawable_product_pack);
                        break;
                    case "3":
                        tv.setBackgroundResource(R.drawable.drawable_product_supplement);
                        break;
                    default:
                        tv.setBackgroundResource(R.drawable.drawable_product_regular);
                }


            }
            // Value S marks enabled, anything else disabled.
            if (pBasics.isEqualsIgnoreCase("DM_BALANZA_ARTICULO", e.getEditorDomain())) {
                params = ((LinearLayout.LayoutParams) tv.getLayoutParams());
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tv.setLayoutParams(params);
                tv.setTextColor(Color.WHITE);
                tv.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

                if (pBasics.isEquals("S", cursor.getString(e.getEditorField().getFieldName())))
                    tv.setBackgroundResource(R.drawable.drawable_status_enabled);
                else
                    tv.setBackgroundResource(R.drawable.drawable_status_disabled);
            }

        }

        /**
         * Builds one body row from the grid_item layout: a vertical container with two horizontal
         * lines, and one single-line TextView per non-image column added to the first or second
         * line by the column's row number. Each view's id is 30000 plus the column index, matching
         * binding. Width uses the column's editor width as both a pixel size scaled for the screen
         * and the layout weight.
         */
        public DataObjectHolder getView_HighDensity(View convertView, ViewGroup parent) {
            LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.grid_item, parent, false);
            rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            rowView.setOrientation(LinearLayout.VERTICAL);

            // -1 means no indent; any other value becomes the left padding of the second line.
            if ((getEditor() != null) && (getEditor().getGridSecondRowIndent() != -1)) {
                LinearLayout secondRow = (LinearLayout) rowView.findViewById(R.id.grid_item_layout_2);
                secondRow.setPadding(getEditor().getGridSecondRowIndent(), secondRow.getPaddingTop(), secondRow.getPaddingRight(), secondRow.getPaddingBottom());
            }

            // The id counter advances for every column, image ones included, so ids stay equal to
            // 30000 plus the column index even when a column gets no view.
            int initialID = 29999; //Arbritario, si cambias algo deberas ponerlo en otro sitio

            for (final fpEditor e : columnas) {
                initialID++;

                final fpDataDomain dataDomain = fpCommonDomains.GetDataDomainFindById(e.getEditorDomain());

                // Image columns get no view, so binding finds no cell for them.
                switch (dataDomain.getDomain_InfoKind()) {
                    case Image:
                        // Ahora no lo necesito
                        break;
                    default:
                        TextView textView = new TextView(context);
                        textView.setId(initialID);
                        textView.setTextColor(Color.BLACK);

                        LinearLayout.LayoutParams params = null;

                        double escala;

                        // Screens under 8 inches divide the column width by 1.5: an editor width
                        // of 120 becomes 80 pixels.
                        if (pBasics.isPlus8Inch() == false) {
                            escala = 1.5;
                        } else {
                            escala = 1;
                        }

                        int iValue = (int) (e.getEditorWidth() / escala);
                        // Full-height cells with weight equal to the editor width, so extra space
                        // is shared in proportion to the widths.
                        params = new LinearLayout.LayoutParams(iValue , ViewGroup.LayoutParams.MATCH_PARENT, e.getEditorWidth());

                        int spaceDp1 = pBasics.DPtoPixels(4);
                        params.setMargins(spaceDp1, 0, spaceDp1, 0);
                        textView.setLayoutParams(params);

                        int spaceDp2 = pBasics.DPtoPixels(7);
                        textView.setPadding(5, spaceDp2, 5, spaceDp2);
                        textView.setMaxLines(1);
                        textView.setEllipsize(TextUtils.TruncateAt.END);

                        if (pBasics.isPlus8Inch() == false) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        } else {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        }

                        // bigText overrides the sizes chosen above.
                        if (bigText == true) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                        }

                        //Configuro el tf
                        if (psCommon.INSTANCE.getTf_Normal()!=null)
                            textView.setTypeface(psCommon.INSTANCE.getTf_Normal());

                        if (e.getEditorBold()) {
                            if (psCommon.INSTANCE.getTf_Bold() != null)
                                textView.setTypeface(psCommon.INSTANCE.getTf_Bold());
                        }

                        // Alignment comes from the data domain; a domain with no listed alignment
                        // keeps the TextView default.
                        switch (dataDomain.getDomain_Align()) {
                            case Left:
                                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                                break;
                            case Center:
                                textView.setGravity(Gravity.CENTER);
                                break;
                            case Right:
                                textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                                break;
                            default:
                                break;
                        }

                        // Hidden columns keep their view with GONE, so ids and lookups still
                        // match.
                        if (isColumnHidden(e)) {
                            textView.setVisibility(View.GONE);
                        }

                        // Row 1 goes on the first line; any other row number goes on the second
                        // line with less top padding and a paler text colour.
                        if (e.getGridColumnRow()==1)
                            ((LinearLayout) rowView.findViewById(R.id.grid_item_layout_1)).addView(textView);
                        else {
                            LinearLayout secondLine = (LinearLayout) rowView.findViewById(R.id.grid_item_layout_2);
                            textView.setPadding(5, 0, 5, spaceDp2);
                            textView.setTextColor(0xFFD0D0D0);
                            secondLine.addView(textView);
                        }

                        // A column text colour, when set, replaces both the default and the
                        // second-line colour.
                        if (e.getTextColor()!=null) textView.setTextColor(e.getTextColor());

                        // At creation the hide-if-empty test reads whatever row the cursor is on,
                        // using INVISIBLE, which keeps the cell's space; binding applies the test
                        // again per row.
                        if ((e.getEditorField()!=null) && (e.getGridColumnHideIfEmpty()) && (isColumnHidden(e)==false)) {
                            if (pBasics.isNotNullAndEmpty(cursor.getString(e.getEditorField().getFieldName())) == false)
                                textView.setVisibility(View.INVISIBLE);
                            else
                                textView.setVisibility(View.VISIBLE);
                        }

                        break;
                }
            }

            return new DataObjectHolder(rowView);
        }

        /**
         * Builds a body row like getView_HighDensity, with cell height wrapping the text, a darker
         * second-line colour, and no column text colour or hide-if-empty step at creation; binding
         * still applies both.
         */
        public DataObjectHolder getView_LowDensity(View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout rowView = (LinearLayout) vi.inflate(R.layout.grid_item, parent, false);
            rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            rowView.setOrientation(LinearLayout.VERTICAL);

            if ((getEditor() != null) && (getEditor().getGridSecondRowIndent() != -1)) {
                LinearLayout secondRow = (LinearLayout) rowView.findViewById(R.id.grid_item_layout_2);
                secondRow.setPadding(getEditor().getGridSecondRowIndent(), secondRow.getPaddingTop(), secondRow.getPaddingRight(), secondRow.getPaddingBottom());
            }

            int initialID = 29999; //Arbritario, si cambias algo deberas ponerlo en otro sitio

            for (final fpEditor e : columnas) {
                initialID++;

                final fpDataDomain dataDomain = fpCommonDomains.GetDataDomainFindById(e.getEditorDomain());

                switch (dataDomain.getDomain_InfoKind()) {
                    case Image:
                        // Ahora no lo necesito
                        break;
                    default:
                        TextView textView = new TextView(context);
                        textView.setId(initialID);
                        textView.setTextColor(Color.BLACK);

                        LinearLayout.LayoutParams params = null;

                        double escala;

                        if (pBasics.isPlus8Inch() == false) {
                            escala = 1.5;
                        } else {
                            escala = 1;
                        }

                        int iValue = (int) (e.getEditorWidth() / escala);
                        // Cells wrap their content height here, unlike the high-density rows,
                        // which fill the row height.
                        params = new LinearLayout.LayoutParams(iValue , ViewGroup.LayoutParams.WRAP_CONTENT, e.getEditorWidth());

                        int spaceDp1 = pBasics.DPtoPixels(4);
                        params.setMargins(spaceDp1, 0, spaceDp1, 0);
                        textView.setLayoutParams(params);

                        int spaceDp2 = pBasics.DPtoPixels(7);
                        textView.setPadding(5, spaceDp2, 5, spaceDp2);
                        textView.setMaxLines(1);
                        textView.setEllipsize(TextUtils.TruncateAt.END);

                        if (pBasics.isPlus8Inch() == false) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        } else {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        }

                        // bigText uses scaled-pixel units here, the same unit as the normal sizes
                        // above.
                        if (bigText == true) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        }


                        //Configuro el tf
                        if (psCommon.INSTANCE.getTf_Normal()!=null)
                            textView.setTypeface(psCommon.INSTANCE.getTf_Normal());

                        if (e.getEditorBold()) {
                            if (psCommon.INSTANCE.getTf_Bold() != null)
                                textView.setTypeface(psCommon.INSTANCE.getTf_Bold());
                        }

                        switch (dataDomain.getDomain_Align()) {
                            case Left:
                                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                                break;
                            case Center:
                                textView.setGravity(Gravity.CENTER);
                                break;
                            case Right:
                                textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                                break;
                            default:
                                break;
                        }

                        if (isColumnHidden(e)) {
                            textView.setVisibility(View.GONE);
                        }

                        if (e.getGridColumnRow()==1)
                            ((LinearLayout) rowView.findViewById(R.id.grid_item_layout_1)).addView(textView);
                        else {
                            LinearLayout secondLine = (LinearLayout) rowView.findViewById(R.id.grid_item_layout_2);
                            textView.setPadding(5, 0, 5, spaceDp2);
                            // Second-line text uses this fixed colour until binding applies the
                            // column's own colour.
                            textView.setTextColor(0xFF484848);
                            secondLine.addView(textView);
                        }

                        break;
                }
            }

            return new DataObjectHolder(rowView);
        }

    }

    /**
     * Header adapter showing one row of column labels. Only first-row columns get a label view,
     * but each keeps the id 30000 plus its column index, so the header, body and footer line up
     * only while the hidden state and widths of first-row columns match.
     */
    public class fpEditGridHeaderAdapter extends RecyclerView.Adapter<fpEditGridHeaderAdapter.DataObjectHolder> {
        public Context context;

        public fpEditGridHeaderAdapter(Context context) {
            this.context = context;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public DataObjectHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Both header factories are chosen the same way as body rows.
            DataObjectHolder vh = null;

            if (isFullSizeSuitable())
                vh = getView_HighDensity(null, viewGroup);
            else
                vh = getView_LowDensity(null, viewGroup);

            return vh;

        }

        /**
         * Holder for the label row; only the first layout's children are collected, so header
         * cells exist only for first-row columns.
         */
        public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ArrayList<View> cells = new ArrayList<View>();

            public DataObjectHolder(View headerItem) {
                super(headerItem);
                LinearLayout grid_item_layout = (LinearLayout) headerItem.findViewById(R.id.grid_item_layout_1);
                for (int i=0;i<grid_item_layout.getChildCount();i++) cells.add(grid_item_layout.getChildAt(i));
                // A tap on the header is received but does nothing.
                headerItem.setOnClickListener(this);
            }

            public View getComponentById(int id) {
                View result = null;

                if (cells!=null) {
                    for(View v:cells) {
                        if (v.getId()==id) return v;
                    }
                }

                return result;
            }

            @Override
            public void onClick(View v) {

            }

        }

        // Get the data item associated with the specified position in the data set
        public Object getItem(int position) {
            // The header has no data item.
            return null;
        }

        // Get the row id associated with the specified position in the list
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        // Return the size of your data set (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // One label row at all times, whether or not the cursor has rows.
            return 1;
        }

        @Override
        public void onBindViewHolder(DataObjectHolder holder, int position) {
            // The counter advances for every column so each label id matches the view built for
            // the same column index.
            int initialID = 29999; //Arbritario, si cambias algo deberas ponerlo en otro sitio
            for (final fpEditor e : columnas) {
                initialID++;
                if (e.getGridColumnRow()==1) {
                    final TextView view = (TextView) holder.getComponentById(initialID);
                    if (view!=null) {
                        String label = e.getEditorLabel();
                        // Labels are shown in sentence case: CUSTOMER NAME becomes Customer name.
                        label = label.substring(0,1).toUpperCase() + label.substring(1).toLowerCase();
                        view.setText(label);
                    }
                }
            }

        }

        /**
         * Builds the header row from grid_item with one bold, single-line label per first-row
         * column. Width, weight, margins and alignment follow the same rules as body cells, so
         * labels sit over their columns.
         */
        public DataObjectHolder getView_LowDensity(View convertView, ViewGroup parent) {
            View rowView = convertView;

            // convertView is null from onCreateViewHolder, so the layout is inflated each time.
            if (rowView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = vi.inflate(R.layout.grid_item, parent, false);
                AbsListLayoutHelper.applyListLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, rowView);
            }

            // 6 dp side padding and 2 dp vertical padding around the label row.
            int con = pBasics.DPtoPixels(6);
            int ver = pBasics.DPtoPixels(2);
            rowView.setPadding(con, ver, con, ver);

            ((LinearLayout)rowView).setOrientation(LinearLayout.VERTICAL);

            // Ids advance for every column, matching the body's scheme.
            int initialID = 29999; //Arbritario, si cambias algo deberas ponerlo en otro sitio

            for (final fpEditor e : columnas) {
                initialID++;
                if (e.getGridColumnRow()==1) {
                    final fpDataDomain dataDomain = fpCommonDomains.GetDataDomainFindById(e.getEditorDomain());

                    TextView textView = new TextView(context);
                    textView.setId(initialID);

                    LinearLayout.LayoutParams params = null;

                    double escala;

                    if (pBasics.isPlus8Inch() == false) {
                        escala = 1.5;
                    } else {
                        escala = 1;
                    }

                    // Same width scaling as body cells: 120 becomes 80 pixels on screens under 8
                    // inches.
                    int iValue = (int) (e.getEditorWidth() / escala);

                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    // Weight equals the editor width, as in the body, so label widths share space
                    // the same way.
                    params = new LinearLayout.LayoutParams(iValue , ViewGroup.LayoutParams.MATCH_PARENT, e.getEditorWidth());

                    int spaceDp1 = pBasics.DPtoPixels(4);
                    params.setMargins(spaceDp1, 0, spaceDp1, 0);
                    textView.setLayoutParams(params);

                    textView.setMaxLines(1);
                    textView.setEllipsize(TextUtils.TruncateAt.END);

                    if (pBasics.isPlus8Inch() == false) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    } else {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    }

                    textView.setTextColor(0xFF263238);

                    // Falls back to the platform bold face when no bold typeface is loaded.
                    if (psCommon.INSTANCE.getTf_Bold() == null)
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    else
                        textView.setTypeface(psCommon.INSTANCE.getTf_Bold());

                    int spaceDp2 = pBasics.DPtoPixels(8);
                    textView.setPadding(5, spaceDp2, 5, spaceDp2);

                    switch (dataDomain.getDomain_Align()) {
                        case Left:
                            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            break;
                        case Center:
                            textView.setGravity(Gravity.CENTER);
                            break;
                        case Right:
                            textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                            break;
                        default:
                            break;
                    }

                    // Hidden columns keep a GONE label so positions stay aligned with the body.
                    if (isColumnHidden(e)) {
                        textView.setVisibility(View.GONE);
                    }

                    ((LinearLayout) rowView.findViewById(R.id.grid_item_layout_1)).addView(textView);

                }
            }

            return new DataObjectHolder(rowView);
        }

        /**
         * Same header row as getView_LowDensity, except that text sizes use scaled-pixel units
         * instead of dp.
         */
        public DataObjectHolder getView_HighDensity(View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = vi.inflate(R.layout.grid_item, parent, false);
                AbsListLayoutHelper.applyListLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, rowView);
            }

            int con = pBasics.DPtoPixels(6);
            int ver = pBasics.DPtoPixels(2);
            rowView.setPadding(con, ver, con, ver);

            ((LinearLayout)rowView).setOrientation(LinearLayout.VERTICAL);

            int initialID = 29999; //Arbritario, si cambias algo deberas ponerlo en otro sitio

            for (final fpEditor e : columnas) {
                initialID++;
                if (e.getGridColumnRow()==1) {
                    final fpDataDomain dataDomain = fpCommonDomains.GetDataDomainFindById(e.getEditorDomain());

                    TextView textView = new TextView(context);
                    textView.setId(initialID);

                    LinearLayout.LayoutParams params = null;

                    double escala;

                    if (pBasics.isPlus8Inch() == false) {
                        escala = 1.5;
                    } else {
                        escala = 1;
                    }

                    int iValue = (int) (e.getEditorWidth() / escala);

                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    params = new LinearLayout.LayoutParams(iValue , ViewGroup.LayoutParams.MATCH_PARENT, e.getEditorWidth());

                    int spaceDp1 = pBasics.DPtoPixels(4);
                    params.setMargins(spaceDp1, 0, spaceDp1, 0);
                    textView.setLayoutParams(params);

                    textView.setMaxLines(1);
                    textView.setEllipsize(TextUtils.TruncateAt.END);

                    if (pBasics.isPlus8Inch() == false) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    } else {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    }

                    textView.setTextColor(0xFF263238);

                    if (psCommon.INSTANCE.getTf_Bold() == null)
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    else
                        textView.setTypeface(psCommon.INSTANCE.getTf_Bold());

                    int spaceDp2 = pBasics.DPtoPixels(8);
                    textView.setPadding(5, spaceDp2, 5, spaceDp2);

                    switch (dataDomain.getDomain_Align()) {
                        case Left:
                            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            break;
                        case Center:
                            textView.setGravity(Gravity.CENTER);
                            break;
                        case Right:
                            textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                            break;
                        default:
                            break;
                    }

                    if (isColumnHidden(e)) {
                        textView.setVisibility(View.GONE);
                    }

                    ((LinearLayout) rowView.findViewById(R.id.grid_item_layout_1)).addView(textView);

                }
            }

            return new DataObjectHolder(rowView);
        }

    }

    /**
     * Footer adapter showing one row of totals: blank for None, the row count for Count and the
     * column total for Sum. Its ids start at 29000 and advance only for first-row columns; for
     * columns A (row 1), B (row 2), C (row 1) the footer uses 29000 for A and 29001 for C, while
     * the body uses 30000 to 30002.
     */
    public class fpEditGridFooterAdapter extends RecyclerView.Adapter<fpEditGridFooterAdapter.DataObjectHolder> {
        public Context context;

        public fpEditGridFooterAdapter(Context context) {
            this.context = context;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public DataObjectHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Both footer factories are chosen the same way as body and header rows.
            DataObjectHolder vh = null;

            if (isFullSizeSuitable())
                vh = getView_HighDensity(null, viewGroup);
            else
                vh = getView_LowDensity(null, viewGroup);

            return vh;

        }

        /**
         * Holder for the totals row; cells come from the first layout only.
         */
        public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ArrayList<View> cells = new ArrayList<View>();

            public DataObjectHolder(View footerItem) {
                super(footerItem);
                // Only the first layout is read, matching the factories, which add footer cells
                // there.
                LinearLayout grid_item_layout = (LinearLayout) footerItem.findViewById(R.id.grid_item_layout_1);
                for (int i=0;i<grid_item_layout.getChildCount();i++) cells.add(grid_item_layout.getChildAt(i));
                footerItem.setOnClickListener(this);
            }

            public View getComponentById(int id) {
                View result = null;

                if (cells!=null) {
                    for(View v:cells) {
                        if (v.getId()==id) return v;
                    }
                }

                return result;
            }

            @Override
            public void onClick(View v) {

            }
        }

        /**
         * The footer has no data item.
         */
        public Object getItem(int position) {
            return null;
        }

        // Get the row id associated with the specified position in the list
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        // Return the size of your data set (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // One totals row; DoNow creates this adapter only when a summary column exists.
            return 1;
        }

        @Override
        public void onBindViewHolder(DataObjectHolder holder, int position) {
            // The footer id counter starts one below 29000 and advances only for first-row
            // columns, so it matches the footer factories rather than the body.
            int initialID = 28999; //Arbritario, si cambias algo deberas ponerlo en otro sitio

            for (final fpEditor e : columnas) {
                // Second-line columns get no footer cell and do not advance the counter.
                if (e.getGridColumnRow()==1) {
                    initialID++;
                    final TextView view = (TextView) holder.getComponentById(initialID);
                    if (view!=null) {
                        // Any operation kind not listed below leaves the cell's text unchanged.
                        switch (e.getColumnOperationKind()) {
                            case None:
                                view.setText("");
                                break;
                            case Count:
                                // Count shows the row count taken by the last CreateSumatorios,
                                // with grouping.
                                view.setText(new DecimalFormat("###,###,##0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(NumRegistros));
                                break;
                            case Sum:
                                // Sum looks for the total stored for this column's index; a
                                // summarize customizer may format it, otherwise the domain formats
                                // it with the number-only getDisplayValue.
                                fpDataDomain d2 = fpCommonDomains.GetDataDomainFindById(e.getEditorDomain());
                                for (int i=0;i<Columnas.length;i++) {
                                    if (Columnas[i]==columnas.indexOf(e)) {
                                        if (e.HasSummarizeCustomizer()) {
                                            view.setText((String)e.FireSummarizeCustomizeValue(null,e,Sumatorios[i],null));
                                        } else {
                                            view.setText(getDisplayValue(d2,Sumatorios[i]));
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
            }

        }

        /**
         * Builds the totals row with one bold label per first-row column and sets its text from
         * the current totals at creation, in addition to binding. The row fills its parent's
         * height and lays out horizontally, unlike the high-density footer.
         */
        public DataObjectHolder getView_LowDensity(View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = vi.inflate(R.layout.grid_item, parent, false);
                AbsListLayoutHelper.applyListLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, rowView);
            }

            int con = pBasics.DPtoPixels(6);
            int ver = pBasics.DPtoPixels(1);
            // 6 dp side padding and 1 dp vertical padding around the totals.
            rowView.setPadding(con, ver, con, ver);

            ((LinearLayout)rowView).setOrientation(LinearLayout.HORIZONTAL);

            // Same footer id scheme as binding: 29000 for the first first-row column.
            int initialID = 28999; //Arbritario, si cambias algo deberas ponerlo en otro sitio

            //Localiza la celda en la que irá cada uno de los datos
            for (final fpEditor e : columnas) {
                if (e.getGridColumnRow()==1) {
                    initialID++;

                    fpDataDomain d2 = fpCommonDomains.GetDataDomainFindById(e.getEditorDomain());

                    TextView textView = new TextView(context);
                    textView.setId(initialID);

                    LinearLayout.LayoutParams params = null;

                    double escala;

                    if (pBasics.isPlus8Inch() == false) {
                        escala = 1.5;
                    } else {
                        escala = 1;
                    }

                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    // Width scaling and weight match body cells so totals sit under their columns.
                    int iValue = (int) (e.getEditorWidth() / escala);
                    params = new LinearLayout.LayoutParams(iValue , ViewGroup.LayoutParams.MATCH_PARENT, e.getEditorWidth());

                    int spaceDp1 = pBasics.DPtoPixels(4);
                    params.setMargins(spaceDp1, 0, spaceDp1, 0);
                    textView.setLayoutParams(params);

                    textView.setMaxLines(1);
                    textView.setEllipsize(TextUtils.TruncateAt.END);

                    if (pBasics.isPlus8Inch() == false) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    } else {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    }

                    // Footer text colour comes from the current theme's colour element rather than
                    // a fixed value.
                    textView.setTextColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"gridfootertextcolor",""));

                    if (psCommon.INSTANCE.getTf_Bold() == null)
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    else
                        textView.setTypeface(psCommon.INSTANCE.getTf_Bold());

                    // Text set here is replaced on binding; any kind other than None and Count is
                    // treated as Sum and shows the matching total, or nothing when the column has
                    // none.
                    if (e.getColumnOperationKind() == pEnum.ColumnOperationKindEnum.None)
                        textView.setText("");
                    else if (e.getColumnOperationKind() == pEnum.ColumnOperationKindEnum.Count) {
                        textView.setText(new DecimalFormat("###,###,##0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(NumRegistros));
                    } else {
                        // Aqui establezco el valor del sumario
                        for (int i=0;i<Columnas.length;i++) {
                            if (Columnas[i]==columnas.indexOf(e)) {
                                textView.setText(fpEditGrid.getDisplayValue(d2,Sumatorios[i]));
                            }
                        }
                    }

                    int spaceDp2 = pBasics.DPtoPixels(8);
                    textView.setPadding(5, spaceDp2, 5, spaceDp2);

                    switch (d2.getDomain_Align()) {
                        case Left:
                            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            break;
                        case Center:
                            textView.setGravity(Gravity.CENTER);
                            break;
                        case Right:
                            textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                            break;
                        default:
                            break;
                    }

                    if (isColumnHidden(e)) {
                        textView.setVisibility(View.GONE);
                    }

                    ((LinearLayout) rowView.findViewById(R.id.grid_item_layout_1)).addView(textView);
                }

            }

            return new DataObjectHolder(rowView);
        }

        /**
         * Builds the totals row like getView_LowDensity but with wrapped height, vertical
         * orientation and no initial text; binding supplies the values.
         */
        public DataObjectHolder getView_HighDensity(View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = vi.inflate(R.layout.grid_item, parent, false);
                AbsListLayoutHelper.applyListLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, rowView);
            }

            int con = pBasics.DPtoPixels(6);
            int ver = pBasics.DPtoPixels(1);
            rowView.setPadding(con, ver, con, ver);

            ((LinearLayout)rowView).setOrientation(LinearLayout.VERTICAL);

            // Same footer id scheme, advancing only for first-row columns.
            int initialID = 28999; //Arbritario, si cambias algo deberas ponerlo en otro sitio

            //Localiza la celda en la que irá cada uno de los datos
            for (final fpEditor e : columnas) {
                // The domain is looked up only for alignment here, since values come from binding.
                if (e.getGridColumnRow()==1) {
                    fpDataDomain d2 = fpCommonDomains.GetDataDomainFindById(e.getEditorDomain());

                    initialID++;

                    TextView textView = new TextView(context);
                    textView.setId(initialID);

                    LinearLayout.LayoutParams params = null;

                    double escala;

                    if (pBasics.isPlus8Inch() == false) {
                        escala = 1.5;
                    } else {
                        escala = 1;
                    }

                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    int iValue = (int) (e.getEditorWidth() / escala);
                    params = new LinearLayout.LayoutParams(iValue , ViewGroup.LayoutParams.MATCH_PARENT, e.getEditorWidth());

                    int spaceDp1 = pBasics.DPtoPixels(4);
                    params.setMargins(spaceDp1, 0, spaceDp1, 0);
                    textView.setLayoutParams(params);

                    textView.setMaxLines(1);
                    textView.setEllipsize(TextUtils.TruncateAt.END);

                    if (pBasics.isPlus8Inch() == false) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    } else {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    }

                    textView.setTextColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"gridfootertextcolor",""));

                    if (psCommon.INSTANCE.getTf_Bold() == null)
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    else
                        textView.setTypeface(psCommon.INSTANCE.getTf_Bold());

                    int spaceDp2 = pBasics.DPtoPixels(8);
                    textView.setPadding(5, spaceDp2, 5, spaceDp2);

                    switch (d2.getDomain_Align()) {
                        case Left:
                            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            break;
                        case Center:
                            textView.setGravity(Gravity.CENTER);
                            break;
                        case Right:
                            textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                            break;
                        default:
                            break;
                    }

                    if (isColumnHidden(e)) {
                        textView.setVisibility(View.GONE);
                    }

                    ((LinearLayout) rowView.findViewById(R.id.grid_item_layout_1)).addView(textView);
                }

            }

            return new DataObjectHolder(rowView);
        }

    }

    /**
     * Receives row selections from the grid: the body list as the control, the row's ContentValues
     * as item, and the base control's layer.
     */
    public interface OnControlSelectListener {
        /**
         * isReSelect is true when the tapped row was already selected; fireControlSelect always
         * passes false.
         */
        public void onSelect(Object control,Object item,boolean isReSelect,int layer);
        /**
         * Raised by a long-press only when no column is editable.
         */
        public void onLongSelect(Object control,Object item,int layer);
    }

    /**
     * Receives edited values as ContentValues keyed by field name.
     */
    public interface OnValueEditedListener {
        /**
         * Called from the dialog's OK button; returning true closes the dialog and releases its
         * permit, false keeps it open.
         */
        public boolean onValueEdited(Object control,fpEditor editor,ContentValues values);
        /**
         * Called by SaveToDatabase with a null control; its return value is not used.
         */
        public boolean onValueEditedNoRefresh(Object control,fpEditor editor,ContentValues values);
    }

    /**
     * Link from body row holders back to the grid, implemented in DoNow to update the selection,
     * the cursor and the listeners.
     */
    public interface IGridAdapterElementCallback {
        /**
         * Receives the holder's current adapter position, a list position that in sorted mode
         * indexes sortedItems.
         */
        public void onClick(int position);
        /**
         * The holder ignores this result and consumes the long-press itself.
         */
        public boolean onLongClick(int position);
    }


}
