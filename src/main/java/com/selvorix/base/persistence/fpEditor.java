/*
 * Holds the configuration of one editor as plain fields with matching getters and setters, plus
 * listener slots through which callers customize, read, write and observe its value. The Fire*,
 * Has*, GetCurrentValue and SetCurrentValue methods delegate to whichever listener is installed,
 * and fall back to a fixed result when none is: the value unchanged, null, or no action at all.
 * The constructor installs a click listener that runs actionOnClick, and copies the dominant
 * colour from psCommon.currentPragma, so that object must exist before any editor is built. Most
 * fields are public and also have accessors, so direct writes and setter calls change the same
 * state.
 */
package com.selvorix.base.persistence;

import android.graphics.drawable.Drawable;

import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;

import java.util.ArrayList;

public class fpEditor {
    /**
     * Observer of value changes. Any number can be registered in onCurrentValueChangedListener,
     * and CurrentValueChanged calls each one in registration order.
     */
    public interface OnCurrentValueChangedListener {
        void OnCurrentValueChanged(Object Sender, Object currentValue);
    }

    /**
     * Single pair of hooks that reads and writes the editor's value. GetCurrentValue and
     * SetCurrentValue only forward to it, so the value itself lives with the implementer, not in
     * this class.
     */
    public interface OnCurrentValueListener {
        void OnSetCurrentValue(Object currentValue);
        Object onGetCurrentValue();
    }

    /**
     * Click hook. The constructor installs a default implementation that runs actionOnClick, and
     * setOnControlClickListener replaces it.
     */
    public interface OnEditorControlClickListener {
        void onClick(Object Sender, fpEditor Editor);
    }
    /**
     * Fired by OnControlLanguageClickListener, which passes this editor as both Sender and Editor.
     */
    public interface OnEditorControlLanguageClickListener {
        void onClick(Object Sender, fpEditor Editor);
    }
    /**
     * Fired by OnControlBarcodeClickListener, which passes this editor as both Sender and Editor.
     */
    public interface OnEditorControlBarcodeClickListener {
        void onClick(Object Sender, fpEditor Editor);
    }

    /**
     * Hook consulted by FireCustomizeValue and FireCustomizeColor. The cursor argument is handed
     * through exactly as the caller supplied it.
     */
    public interface OnCustomizeValueListener {
        Object CustomizeValue(Object Sender, fpEditor Editor, Object Value, pCursor cursor);
        Integer CustomizeColor(Object Sender, fpEditor Editor, Object Value, pCursor cursor);
    }

    /**
     * Same shape as OnCustomizeValueListener but held in a separate field, so the Summarize path
     * can be customized independently. With only one of the two listeners set, the other path
     * falls back to its defaults.
     */
    public interface OnSummarizeCustomizeValueListener {
        Object CustomizeValue(Object Sender, fpEditor Editor, Object Value, pCursor cursor);
        Integer CustomizeColor(Object Sender, fpEditor Editor, Object Value, pCursor cursor);
    }

    /**
     * Receives both the current and the default value. When no listener is installed,
     * FireButtonCustomizeValue returns DefaultValue, not CurrentValue.
     */
    public interface OnButtonCustomizeValueListener {
        Object CustomizeValue(Object Sender, fpEditor Editor, Object CurrentValue, Object DefaultValue);
    }

    /**
     * Receives the list of dependent editors together with the new value. FireComboValueChanged
     * passes that list on as given, and does nothing when no listener is set.
     */
    public interface OnComboValueChangedListener {
        void ValueChanged(Object Sender,
                            fpEditor Editor,
                            ArrayList<fpEditor> Dependencies,
                            Object Value);
    }

    /**
     * Has no default and stays null until setEditorKind runs, so a switch on it throws
     * NullPointerException before then.
     */
    public pEnum.EditorKindEnum editorKind;
    public String editorName;
    public String editorLabel;
    public String labelClass;
    public String columnClass;
    public String captionClass;
    public String chartCategoryField;
    public String chartValueField;
    public String chartSeriesTitle;
    public String chartCategory2Field;
    public String chartValue2Field;
    public String chartSeries2Title;
    public float weight;
    public int dropDownWidth;
    /**
     * Starts at -1, whereas editorWidth and editorHeight start at 0.
     */
    public int editorExpectedWidth = -1;

    public boolean editorCentered = false;
    /**
     * Boxed Boolean fields like this one can be assigned null directly. getEditorReadOnly unboxes
     * this field to boolean and would then throw NullPointerException. setEditorReadOnly takes a
     * primitive, so the setter can never store null.
     */
    public Boolean editorReadOnly = false;
    public Boolean editorFitY = false;

    public int editorXPos;
    public int editorYPos;
    public int editorWidth;
    public int editorHeight;
    public int layer = 0;
    public Boolean newRecord = false;
    public pEnum.imageSize imageSize = pEnum.imageSize.Normal;
    /**
     * Defaults to true. getValueMandatory unboxes it, so this field must stay non-null.
     */
    public Boolean valueMandatory = true;
    public String editorDomain;
    public Object editorDomainObject;
    public Object dataSource;
    public Object internalListener;
    public boolean editorBold;
    public boolean editorShowEmptyZero = false;
    public boolean editorDateTimeShortOnPda = false;
    public fpField editorField;
    /**
     * Written only by setEditorParent or by direct assignment. This class never follows the link,
     * so nothing here checks for cycles.
     */
    public fpEditor editorParent;

    /**
     * Field bindings, each of which stays null until its setter runs. No getter substitutes a
     * default for a missing binding.
     */
    public fpField fieldCode;
    public fpField fieldOrder;
    public fpField fieldText;
    public fpField fieldTextExtended;
    public fpField fieldImage;
    public fpField fieldUrl;
    public fpField fieldColor;
    public fpField fieldPrice;
    public fpField fieldHasChildren;
    public fpField fieldSelected;
    public fpField fieldEnabled;

    public boolean switchMustBeTranslated = true;
    public boolean textMultiLanguage = false;
    public boolean textOnlyMultiLanguage = false;
    public boolean textCameraBarcode = false;
    public boolean textTriggeredBarcode = false;
    /**
     * Held as a plain Object, so callers must cast it to whatever type they stored.
     */
    public Object textTriggeredBarcodeDevice = null;
    /**
     * Starts at -1, unlike textMaxLines, which starts at 1.
     */
    public int textMaxLength = -1;
    public boolean isFancy = false;
    public boolean isColorFillButton = false;
    public int textMaxLines = 1;

    public boolean hideCaption = false;
    public boolean twoLinesCaption = false;
    public boolean hideFooter = false;

    public int tabPageIcon = 0;
    public pEnum.tabComponentKind tabComponentKind = pEnum.tabComponentKind.Legacy;
    
    /**
     * Starts as an empty list, so iterating it needs no null check unless setFieldCollection
     * stores null. getFieldCollection hands out this same list, so additions made through the
     * getter change the editor.
     */
    public ArrayList<fpField> fieldCollection = new ArrayList();

    /**
     * All listener slots start null, except onEditorControlClickListener, which the constructor
     * fills. Each Fire* method checks for null before calling its listener.
     */
    public OnCustomizeValueListener customizeValueListener;
    public OnSummarizeCustomizeValueListener summarizeCustomizeValueListener;
    public OnCurrentValueListener onCurrentValueListener;
    public OnEditorControlClickListener onEditorControlClickListener;
    public OnEditorControlLanguageClickListener onEditorControlLanguageClickListener;
    public OnEditorControlBarcodeClickListener onEditorControlBarcodeClickListener;
    public OnComboValueChangedListener comboValueChangedListener;
    public OnButtonCustomizeValueListener buttonCustomizeValueListener;

    public Object componentReference;

    public String lookupCode;
    public String lookupName;
    public ArrayList<pCommonClases.ComboBoxData> lookupList;

    public fpAction actionOnClick;
    public fpAction actionOnGetFocus;
    public fpAction actionOnLostFocus;

    public pEnum.ButtonsGridModeEnum buttonsGridMode = pEnum.ButtonsGridModeEnum.Normal;

    /**
     * These two flags are protected, unlike most fields. Outside subclasses and the package, code
     * reads them through the getters, which return the boxed value as is, null included.
     */
    protected Boolean gridCellsCanDecreaseSize = true;
    protected Boolean gridCellsCanIncreaseSize = true;
    public double gridItemsWidth;
    public double gridItemsHeight;
    public String gridItemsType;

    /**
     * The only grid size setting with a non-zero default. The width and height fields next to it
     * start at 0.
     */
    public double gridItemsImageScale = 0.8;

    public pEnum.gsGridOrderModeEnum gridOrderMode = pEnum.gsGridOrderModeEnum.Order;
    public Boolean gridCanChangeValues = false;
    /**
     * The four OrderBy flags are independent Booleans. Nothing here keeps them mutually exclusive
     * or ties them to gridOrderMode.
     */
    public Boolean gridOrderByCode = false;
    public Boolean gridOrderByOrder = false;
    public Boolean gridOrderByCount = false;
    public Boolean gridOrderByText = false;
    public Boolean gridMultiselect = true;

    public Boolean isEditable = false;

    public pEnum.ColumnOperationKindEnum columnOperationKind = pEnum.ColumnOperationKindEnum.None;
    /**
     * Starts as an empty string rather than null, so callers can compare it without a null check.
     */
    public String columnOperationLiteral = "";

    public String tableName;
    public Boolean mustBeTranslated = false;
    /**
     * Stored and returned by reference, both here and in autoEditClaves. Changing the array after
     * setKeyFields also changes what getKeyFields returns.
     */
    public String[] keyFields;

    public String autoEditTable;
    public String[] autoEditClaves;

    /**
     * Read and written only through getbW and setbW, whose names differ from the field name.
     */
    public Boolean barcodeWidth = false;
    public String defaultSection = "";
    public int maxImageWidth = 0;

    public boolean gridHideHeader = false;
    public boolean gridShowScrollbarsAlways = false;

    /**
     * Null until setTextColor runs. setTextColor takes an int, so once set it can only be cleared
     * by assigning the field directly.
     */
    public Integer textColor = null;

    public float gridElementHeight = 0;
    public float gridElementWidth = 0;
    public float gridElementTextSize = 0;
    public int gridElementTextLines = 1;

    public boolean gridAutoEdit = true;
    public boolean gridColumnHideIfEmpty = false;
    public boolean gridColumnHide = false;
    public boolean gridColumnPortraitHide = false;
    public int gridColumnRow = 1;
    /**
     * Starts at -1, unlike gridColumnRow, which starts at 1.
     */
    public int gridSecondRowIndent = -1;

    public boolean gridSelectable = true;
    public boolean gridForceItemsHeight = false;

    public boolean gridRoundedElements = true;

    public boolean gridShowEmptyCard = true;
    /**
     * The accessors for this field and gridShowEmptyBody are getGridShowEmptyCardCaption and
     * getGridShowEmptyCardBody, while their setters omit "Card". Search for both spellings when
     * tracing uses.
     */
    public String gridShowEmptyCaption = null;
    public String gridShowEmptyBody = null;
    public boolean gridStaticContent = false;
    /**
     * Both separator sizes are boxed and start null. Their setters accept Integer, so null can be
     * restored through them.
     */
    public Integer gridHorizontalSeparatorDp = null;
    public Integer gridVerticalSeparatorDp = null;

    public int gridItemsColor = 0;

    public boolean isKiosk = false;
    public boolean onlyColor = false;

    public pEnum.GridViewKind gridViewKind = pEnum.GridViewKind.Default;
    /**
     * gridWidth and gridHeight start at -1, while the protected cell counts below start at 0.
     */
    public int gridWidth = -1;
    public int gridHeight = -1;
    /**
     * Protected counts that outside code reaches only through the getters and setters. No method
     * here computes them from gridWidth or gridHeight.
     */
    protected int gridCols;
    protected int gridColsLow;
    protected int gridRows;
    protected int gridCellsWidth;
    protected int gridCellsHeight;
    public ArrayList<pButtonSimple> gridViewButtons;
    public Object gridViewRVButtons;

    public int labelTopMargin = 0;
    public int labelBottomMargin = 0;

    public boolean tabVisible = true;

    /**
     * Initialized here and never replaced, since it has no setter, so CurrentValueChanged can loop
     * over it without a null check. Duplicates are allowed, so a listener added twice is notified
     * twice.
     */
    public ArrayList<OnCurrentValueChangedListener> onCurrentValueChangedListener = new ArrayList<>();

    public boolean tabPageIsScrollable = true;

    public fpEditor nextEditor = null;
    public Object componentFinalReference = null;
    public String webClass = "";
    /**
     * Also overwritten by setDefaultSection, so its value depends on which of the two setters ran
     * last.
     */
    public String imageDefaultCategory = null;
    public boolean imageRounded = false;
    public boolean imageCircle = false;
    /**
     * Both image colours start at -1, while gridItemsColor starts at 0.
     */
    public int imageBackgroundColor = -1;
    public int imageBorderColor = -1;

    public boolean noCaption = false;
    public int tabCaptionMaxLines = 1;
    public boolean tabCaptionScroll = false;

    public pEnum.ColorDominant tabColorDominant = pEnum.ColorDominant.blue;
    public pEnum.ChartType chartType = pEnum.ChartType.LineOneAxis;
    public boolean chartInitiallyFreezed = true;

    /**
     * Has no accessor. Code reads and writes it directly.
     */
    public Object LAST_KNOWN_VALUE;

    public boolean buttonOnlyImage = false;
    public boolean buttonTextImage = false;
    /**
     * buttonDrawable and buttonDrawableResource are stored independently, and neither setter
     * clears the other.
     */
    public Drawable buttonDrawable = null;
    public int buttonDrawableResource = 0;

    public int leftMargin = 0;
    public int rightMargin = 0;

    /**
     * Field initializers run before this body, so the assignments below see every default already
     * in place.
     */
    public fpEditor() {
        // The listener reads actionOnClick at click time, not at install time, so a later
        // setActionOnClick still takes effect. Calling setOnControlClickListener drops this
        // default entirely.
        setOnControlClickListener(new OnEditorControlClickListener() {
            @Override
            public void onClick(Object Sender, fpEditor Editor) {
                // With no action set, a click does nothing. Otherwise the action is passed to its
                // own doAction.
                if (actionOnClick != null)
                    actionOnClick.doAction(actionOnClick);
            }
        });

        tabColorDominant = psCommon.currentPragma.colorDominant;
    }

    /**
     * Notifies listeners in insertion order, each with the same Sender and value. A listener that
     * adds or removes listeners during the loop makes the ArrayList iterator throw
     * ConcurrentModificationException, and an exception from one listener stops the rest. With no
     * listeners registered, the call does nothing.
     */
    public void CurrentValueChanged(Object Sender, Object currentValue) {
        for(OnCurrentValueChangedListener listener : onCurrentValueChangedListener)
            listener.OnCurrentValueChanged(Sender,currentValue);
    }

    /**
     * With no listener, FireButtonCustomizeValue(s, e, 5, 0) returns 0, the default, and the
     * current value 5 is discarded. With a listener, its result is returned as is, null included.
     */
    public Object FireButtonCustomizeValue(Object Sender, fpEditor Editor, Object CurrentValue, Object DefaultValue) {
        if (buttonCustomizeValueListener != null)
            return buttonCustomizeValueListener.CustomizeValue(Sender,Editor, CurrentValue, DefaultValue);
        else
            return DefaultValue;
    }

    /**
     * Nothing is returned, so callers cannot tell whether a listener ran. Use that knowledge only
     * through the Has* methods where an equivalent exists.
     */
    public void FireComboValueChanged(Object Sender,
                                      fpEditor Editor,
                                      ArrayList<fpEditor> Dependencies,
                                      Object Value) {
        if (comboValueChangedListener != null)
            comboValueChangedListener.ValueChanged(Sender,Editor,Dependencies,Value);
    }

    /**
     * A null result means no colour was chosen. The listener may also return null, and callers see
     * that the same way as having no listener at all.
     */
    public Integer FireCustomizeColor(Object Sender, fpEditor Editor, Object Value, pCursor cursor) {
        if (customizeValueListener != null)
            return customizeValueListener.CustomizeColor(Sender, Editor, Value, cursor);
        else
            return null;
    }

    /**
     * Identity fallback. With no listener, FireCustomizeValue(s, e, "abc", c) returns "abc"
     * unchanged, so callers can run every value through this method without checking HasCustomizer
     * first.
     */
    public Object FireCustomizeValue(Object Sender, fpEditor Editor, Object Value, pCursor cursor) {
        if (customizeValueListener != null)
            return customizeValueListener.CustomizeValue(Sender,Editor,Value, cursor);
        else
            return Value;
    }

    /**
     * Reads summarizeCustomizeValueListener only, so a listener set through
     * setCustomizeValueListener has no effect here.
     */
    public Integer FireSummarizeCustomizeColor(Object Sender, fpEditor Editor, Object Value, pCursor cursor) {
        if (summarizeCustomizeValueListener != null)
            return summarizeCustomizeValueListener.CustomizeColor(Sender,Editor,Value,cursor);
        else
            return null;
    }
    /**
     * Same identity fallback as FireCustomizeValue, but driven by the summarize listener slot.
     */
    public Object FireSummarizeCustomizeValue(Object Sender, fpEditor Editor, Object Value, pCursor cursor) {
        if (summarizeCustomizeValueListener != null)
            return summarizeCustomizeValueListener.CustomizeValue(Sender,Editor,Value,cursor);
        else
            return Value;
    }

    /**
     * Returns null both when no listener is installed and when the listener itself reports null.
     * Callers cannot tell these two cases apart without also checking onCurrentValueListener.
     */
    public Object GetCurrentValue() {
        if (onCurrentValueListener != null)
            return onCurrentValueListener.onGetCurrentValue();
        else
            return null;
    }

    /**
     * Each Has* method only tests its slot for null. Callers can use them to skip work when the
     * matching Fire* method would just return its fallback.
     */
    public boolean HasButtonCustomizer() {
        return (buttonCustomizeValueListener != null);
    }

    public boolean HasCustomizer() {
        return (customizeValueListener != null);
    }

    public boolean HasSummarizeCustomizer() {
        return (summarizeCustomizeValueListener != null);
    }

    /**
     * Despite its name, this method fires the barcode hook rather than installing it. Installation
     * is done by setOnControlBarcodeClickListener.
     */
    public void OnControlBarcodeClickListener() {
        if (onEditorControlBarcodeClickListener != null)
            onEditorControlBarcodeClickListener.onClick(this, this);
    }

    /**
     * Fires the language hook with this editor as both arguments. Without a listener the call is
     * silently ignored.
     */
    public void OnControlLanguageClickListener() {
        if (onEditorControlLanguageClickListener != null)
            onEditorControlLanguageClickListener.onClick(this, this);
    }

    /**
     * Without an installed OnCurrentValueListener the value is dropped silently. This method does
     * not call CurrentValueChanged, so change observers are not notified by it.
     */
    public void SetCurrentValue(Object currentValue) {
        if (onCurrentValueListener != null)
            onCurrentValueListener.OnSetCurrentValue(currentValue);
    }

    /**
     * Adds without a null check. A null entry makes the next CurrentValueChanged throw
     * NullPointerException when the loop reaches it.
     */
    public void addOnCurrentValueChangedListener(fpEditor.OnCurrentValueChangedListener listener) {
        onCurrentValueChangedListener.add(listener);
    }

    public fpAction getActionOnClick() {
        return actionOnClick;
    }

    public fpAction getActionOnGetFocus() {
        return actionOnGetFocus;
    }

    public fpAction getActionOnLostFocus() {
        return actionOnLostFocus;
    }

    public String[] getAutoEditClaves() {
        return autoEditClaves;
    }

    public String getAutoEditTable() {
        return autoEditTable;
    }

    public Drawable getButtonDrawable() {
        return buttonDrawable;
    }

    public int getButtonDrawableResource() {
        return buttonDrawableResource;
    }

    public boolean getButtonOnlyImage() {
        return buttonOnlyImage;
    }

    public boolean getButtonTextImage() {
        return buttonTextImage;
    }

    public pEnum.ButtonsGridModeEnum getButtonsGridMode() {
        return buttonsGridMode;
    }

    public String getCaptionClass() {
        return captionClass;
    }

    public String getChartCategory2Field() {
        return chartCategory2Field;
    }

    public String getChartCategoryField() {
        return chartCategoryField;
    }

    public boolean getChartInitiallyFreezed() {
        return chartInitiallyFreezed;
    }

    public String getChartSeries2Title() {
        return chartSeries2Title;
    }

    public String getChartSeriesTitle() {
        return chartSeriesTitle;
    }

    public pEnum.ChartType getChartType() {
        return chartType;
    }

    public String getChartValue2Field() {
        return chartValue2Field;
    }

    public String getChartValueField() {
        return chartValueField;
    }

    public String getColumnClass() {
        return columnClass;
    }

    public pEnum.ColumnOperationKindEnum getColumnOperationKind() {
        return columnOperationKind;
    }


    public String getColumnOperationLiteral() {
        return columnOperationLiteral;
    }

    public Object getComponentFinalReference() {
        return componentFinalReference;
    }

    public Object getComponentReference() {
        return componentReference;
    }

    public Object getDataSource() {
        return dataSource;
    }

    /**
     * Returns an empty string rather than null until the default section is set.
     */
    public String getDefaultSection() { return defaultSection; }

    public int getDropDownWidth() {
        return dropDownWidth;
    }

    public boolean getEditorBold() {
        return editorBold;
    }

    public boolean getEditorCentered() {
        return editorCentered;
    }

    public boolean getEditorDateTimeShortOnPda() {
        return editorDateTimeShortOnPda;
    }

    public String getEditorDomain() {
        return editorDomain;
    }

    public Object getEditorDomainObject() {
        return editorDomainObject;
    }

    public int getEditorExpectedWidth() {
        return editorExpectedWidth;
    }

    public fpField getEditorField() {
        return editorField;
    }

    /**
     * Returns the boxed value, so a null stored directly in the field passes through to the
     * caller, unlike getEditorReadOnly.
     */
    public Boolean getEditorFitY() {
        return editorFitY;
    }

    public int getEditorHeight() {
        return editorHeight;
    }
    public pEnum.EditorKindEnum getEditorKind() {
        return editorKind;
    }
    public String getEditorLabel() {
        return editorLabel;
    }

    public String getEditorName() {
        return editorName;
    }

    public fpEditor getEditorParent() {
        return editorParent;
    }

    public boolean getEditorReadOnly() {
        return editorReadOnly;
    }

    public boolean getEditorShowEmptyZero() { return editorShowEmptyZero; }

    public int getEditorWidth() {
        return editorWidth;
    }

    public int getEditorXPos() {
        return editorXPos;
    }

    public int getEditorYPos() {
        return editorYPos;
    }

    public fpField getFieldCode() {
        return fieldCode;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<fpField> getFieldCollection() {
        return fieldCollection;
    }

    public fpField getFieldColor() {
        return fieldColor;
    }

    public fpField getFieldEnabled() {
        return fieldEnabled;
    }

    public fpField getFieldHasChildren() {
        return fieldHasChildren;
    }

    public fpField getFieldImage() {
        return fieldImage;
    }

    public fpField getFieldOrder() {
        return fieldOrder;
    }

    public fpField getFieldPrice() {
        return fieldPrice;
    }

    public fpField getFieldSelected() {
        return fieldSelected;
    }

    public fpField getFieldText() {
        return fieldText;
    }

    public fpField getFieldTextExtended() {
        return fieldTextExtended;
    }

    public fpField getFieldUrl() {
        return fieldUrl;
    }

    public boolean getGridAutoEdit() {
        return gridAutoEdit;
    }

    public Boolean getGridCanChangeValues() {
        return gridCanChangeValues;
    }

    public Boolean getGridCellsCanDecreaseSize() {
        return gridCellsCanDecreaseSize;
    }

    public Boolean getGridCellsCanIncreaseSize() {
        return gridCellsCanIncreaseSize;
    }

    public int getGridCellsHeight() { return gridCellsHeight; }

    public int getGridCellsWidth() {
        return gridCellsWidth;
    }

    public int getGridCols() {
        return gridCols;
    }

    public int getGridColsLow() {
        return gridColsLow;
    }

    public boolean getGridColumnHide() {
        return gridColumnHide;
    }

    public boolean getGridColumnHideIfEmpty() {
        return gridColumnHideIfEmpty;
    }

    public boolean getGridColumnPortraitHide() {
        return gridColumnPortraitHide;
    }

    public int getGridColumnRow() {
        return gridColumnRow;
    }

    public float getGridElementHeight() {
        return gridElementHeight;
    }

    public int getGridElementTextLines() {
        return gridElementTextLines;
    }

    public float getGridElementTextSize() {
        return gridElementTextSize;
    }

    public float getGridElementWidth() {
        return gridElementWidth;
    }

    public boolean getGridForceItemsHeight() {
        return gridForceItemsHeight;
    }

    public int getGridHeight() {
        return gridHeight;
    }

    public boolean getGridHideHeader() {
        return gridHideHeader;
    }

    public Integer getGridHorizontalSeparatorDp() {
        return gridHorizontalSeparatorDp;
    }

    public int getGridItemsColor() {
        return gridItemsColor;
    }

    public double getGridItemsHeight() {
        return gridItemsHeight;
    }

    public double getGridItemsImageScale() {
        return gridItemsImageScale;
    }

    public String getGridItemsType() {
        return gridItemsType;
    }

    public double getGridItemsWidth() {
        return gridItemsWidth;
    }

    public Boolean getGridMultiselect() {
        return gridMultiselect;
    }

    public Boolean getGridOrderByCode() {
        return gridOrderByCode;
    }

    public Boolean getGridOrderByCount() {
        return gridOrderByCount;
    }

    public Boolean getGridOrderByOrder() {
        return gridOrderByOrder;
    }

    public Boolean getGridOrderByText() {
        return gridOrderByText;
    }

    public pEnum.gsGridOrderModeEnum getGridOrderMode() { return gridOrderMode; }

    public boolean getGridRoundedElements() {
        return gridRoundedElements;
    }

    public int getGridRows() {
        return gridRows;
    }

    public int getGridSecondRowIndent() {
        return gridSecondRowIndent;
    }

    public boolean getGridSelectable() {
        return gridSelectable;
    }

    public boolean getGridShowEmptyCard() {
        return gridShowEmptyCard;
    }

    /**
     * Reads gridShowEmptyBody, which is written by setGridShowEmptyBody.
     */
    public String getGridShowEmptyCardBody() {
        return gridShowEmptyBody;
    }

    public String getGridShowEmptyCardCaption() {
        return gridShowEmptyCaption;
    }

    public boolean getGridShowScrollbarsAlways() {
        return gridShowScrollbarsAlways;
    }

    public boolean getGridStaticContent() {
        return gridStaticContent;
    }

    public Integer getGridVerticalSeparatorDp() {
        return gridVerticalSeparatorDp;
    }

    public ArrayList<pButtonSimple> getGridViewButtons() {
        return gridViewButtons;
    }

    public pEnum.GridViewKind getGridViewKind() {
        return gridViewKind;
    }

    public Object getGridViewRVButtons() {
        return gridViewRVButtons;
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public boolean getHideCaption() {
        return hideCaption;
    }

    public boolean getHideFooter() {
        return hideFooter;
    }

    public int getImageBackgroundColor() {
        return imageBackgroundColor;
    }

    public int getImageBorderColor() {
        return imageBorderColor;
    }

    public String getImageDefaultCategory() {
        return imageDefaultCategory;
    }

    public pEnum.imageSize getImageSize() {
        return imageSize;
    }

    public boolean getIsColorFillButton() {
        return isColorFillButton;
    }

    public Boolean getIsEditable() {
        return isEditable;
    }

    public boolean getIsFancy() {
        return isFancy;
    }

    public boolean getIsKiosk() {
        return isKiosk;
    }

    public String[] getKeyFields() {
        return keyFields;
    }

    public int getLabelBottomMargin() {
        return labelBottomMargin;
    }

    public String getLabelClass() {
        return labelClass;
    }

    public int getLabelTopMargin() {
        return labelTopMargin;
    }

    public int getLayer() {
        return layer;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public String getLookupCode() {
        return lookupCode;
    }

    public ArrayList<pCommonClases.ComboBoxData> getLookupList() {
        return lookupList;
    }

    public String getLookupName() {
        return lookupName;
    }

    public int getMaxImageWidth() {
        return maxImageWidth;
    }

    public Boolean getMustBeTranslated() {
        return mustBeTranslated;
    }

    public Boolean getNewRecord() {
        return newRecord;
    }

    public fpEditor getNextEditor() { return nextEditor;}

    public boolean getNoCaption() { return noCaption;}

    public boolean getOnlyColor() {
        return onlyColor;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public boolean getSwitchMustBeTranslated() {
        return switchMustBeTranslated;
    }

    public int getTabCaptionMaxLines() {
        return tabCaptionMaxLines;
    }

    public boolean getTabCaptionScroll() {
        return tabCaptionScroll;
    }

    public pEnum.ColorDominant getTabColorDominant() {
        return tabColorDominant;
    }

    public pEnum.tabComponentKind getTabComponentKind() {
        return tabComponentKind;
    }

    public int getTabPageIcon() {
        return tabPageIcon;
    }

    public boolean getTabPageIsScrollable() {
        return tabPageIsScrollable;
    }

    public boolean getTabVisible() {
        return tabVisible;
    }

    public String getTableName() {
        return tableName;
    }

    public boolean getTextCameraBarcode() {
        return textCameraBarcode;
    }

    public Integer getTextColor() {
        return textColor;
    }

    public int getTextMaxLength() {
        return textMaxLength;
    }

    public int getTextMaxLines() {
        return textMaxLines;
    }

    public boolean getTextMultiLanguage() {
        return textMultiLanguage;
    }

    public boolean getTextOnlyMultiLanguage() {
        return textOnlyMultiLanguage;
    }

    public boolean getTextTriggeredBarcode() {
        return textTriggeredBarcode;
    }

    public Object getTextTriggeredBarcodeDevice() {
        return textTriggeredBarcodeDevice;
    }

    public boolean getTwoLinesCaption() {
        return twoLinesCaption;
    }

    public boolean getValueMandatory() {
        return valueMandatory;
    }

    public String getWebClass() {
        return webClass;
    }

    public float getWeight() {
        return weight;
    }

    /**
     * Returns barcodeWidth, which stays false unless setbW or a direct assignment changes it.
     */
    public Boolean getbW() {
        return barcodeWidth;
    }

    public boolean isImageCircle() {
        return imageCircle;
    }

    public boolean isImageRounded() {
        return imageRounded;
    }

    /**
     * ArrayList.remove drops only the first equal entry. A listener added twice still fires once
     * more afterwards, and removing an absent listener does nothing.
     */
    public void removeOnCurrentValueChangedListener(fpEditor.OnCurrentValueChangedListener listener) {
        onCurrentValueChangedListener.remove(listener);
    }

    public void setActionOnClick(fpAction actionOnClick) {
        this.actionOnClick = actionOnClick;
    }

    public void setActionOnGetFocus(fpAction actionOnGetFocus) {
        this.actionOnGetFocus = actionOnGetFocus;
    }

    public void setActionOnLostFocus(fpAction actionOnLostFocus) {
        this.actionOnLostFocus = actionOnLostFocus;
    }

    public void setAutoEditClaves(String[] autoEditClaves) {
        this.autoEditClaves = autoEditClaves;
    }

    /**
     * Stores its argument in autoEditTable only. The editorDomain field is not touched, despite
     * the parameter's name.
     */
    public void setAutoEditTable(String editorDomain) {
        this.autoEditTable = editorDomain;
    }

    public void setButtonCustomizeValueListener(OnButtonCustomizeValueListener listener) {
        this.buttonCustomizeValueListener = listener;
    }

    /**
     * Setters that return this, like this one, can be chained. The void setters cannot, so a chain
     * must stop before any of them.
     */
    public fpEditor setButtonDrawable(Drawable buttonDrawable) {
        this.buttonDrawable = buttonDrawable;
        return this;
    }

    public fpEditor setButtonDrawableResource(int buttonDrawableResource) {
        this.buttonDrawableResource = buttonDrawableResource;
        return this;
    }

    public fpEditor setButtonOnlyImage(boolean buttonOnlyImage) {
        this.buttonOnlyImage = buttonOnlyImage;
        return this;
    }

    public fpEditor setButtonTextImage(boolean buttonTextImage) {
        this.buttonTextImage = buttonTextImage;
        return this;
    }

    public void setButtonsGridMode(pEnum.ButtonsGridModeEnum buttonsGridMode) {
        this.buttonsGridMode = buttonsGridMode;
    }

    public void setCaptionClass(String captionClass) {
        this.captionClass = captionClass;
    }

    public void setChartCategory2Field(String chartCategory2Field) {
        this.chartCategory2Field = chartCategory2Field;
    }

    public void setChartCategoryField(String chartCategoryField) {
        this.chartCategoryField = chartCategoryField;
    }

    public void setChartInitiallyFreezed(boolean chartInitiallyFreezed) {
        this.chartInitiallyFreezed = chartInitiallyFreezed;
    }

    public void setChartSeries2Title(String chartSeries2Title) {
        this.chartSeries2Title = chartSeries2Title;
    }

    public void setChartSeriesTitle(String chartSeriesTitle) {
        this.chartSeriesTitle = chartSeriesTitle;
    }

    public void setChartType(pEnum.ChartType chartType) {
        this.chartType = chartType;
    }

    public void setChartValue2Field(String chartValue2Field) {
        this.chartValue2Field = chartValue2Field;
    }

    public void setChartValueField(String chartValueField) {
        this.chartValueField = chartValueField;
    }

    public void setColumnClass(String columnClass) {
        this.columnClass = columnClass;
    }

    public void setColumnOperationKind(pEnum.ColumnOperationKindEnum columnOperationKind) {
        this.columnOperationKind = columnOperationKind;
    }

    public void setColumnOperationLiteral(String columnOperationLiteral) {
        this.columnOperationLiteral = columnOperationLiteral;
    }

    public void setComboValueChangedListener(fpEditor.OnComboValueChangedListener comboValueChangedListener) {
        this.comboValueChangedListener = comboValueChangedListener;
    }

    public void setComponentFinalReference(Object componentFinalReference) {
        this.componentFinalReference = componentFinalReference;
    }

    public void setComponentReference(Object componentReference) {
        this.componentReference = componentReference;
    }

    public void setCustomizeValueListener(OnCustomizeValueListener customizeValueListener) {
        this.customizeValueListener = customizeValueListener;
    }

    public void setDataSource(Object dataSource) {
        this.dataSource = dataSource;
    }

    // The default section also becomes the default image category
    public void setDefaultSection(String defaultSection) {
        this.defaultSection = defaultSection;
        // A later setImageDefaultCategory overrides this copy, while calling setDefaultSection
        // afterwards replaces any category set before it.
        this.imageDefaultCategory = defaultSection;
    }

    public fpEditor setDropDownWidth(int dropDownWidth) {
        this.dropDownWidth = dropDownWidth;
        return this;
    }

    public void setEditorBold(boolean editorBold) {
        this.editorBold = editorBold;
    }

    public void setEditorCentered(boolean editorCentered) {
        this.editorCentered = editorCentered;
    }

    public void setEditorDateTimeShortOnPda(boolean editorDateTimeShortOnPda) {
        this.editorDateTimeShortOnPda = editorDateTimeShortOnPda;
    }

    public void setEditorDomain(String editorDomain) {
        this.editorDomain = editorDomain;
    }

    public void setEditorDomainObject(Object editorDomainObject) {
        this.editorDomainObject = editorDomainObject;
    }

    public void setEditorExpectedWidth(int editorExpectedWidth) {
        this.editorExpectedWidth = editorExpectedWidth;
    }

    public void setEditorField(fpField editorField) {
        this.editorField = editorField;
    }

    public void setEditorFitY(Boolean editorFitY) {
        this.editorFitY = editorFitY;
    }

    public void setEditorHeight(int editorHeight) {
        this.editorHeight = editorHeight;
    }

    public void setEditorKind(pEnum.EditorKindEnum editorKind) {
        this.editorKind = editorKind;
    }

    public void setEditorLabel(String editorLabel) {
        this.editorLabel = editorLabel;
    }

    public void setEditorName(String editorName) {
        this.editorName = editorName;
    }

    public void setEditorParent(fpEditor editorParent) {
        this.editorParent = editorParent;
    }

    /**
     * Takes a primitive and boxes it, so the field stays non-null when set this way. Returns this
     * so it can be chained.
     */
    public fpEditor setEditorReadOnly(boolean editorReadOnly) {
        this.editorReadOnly = editorReadOnly;
        return this;
    }

    public void setEditorShowEmptyZero(boolean editorShowEmptyZero) { this.editorShowEmptyZero = editorShowEmptyZero;}

    public void setEditorWidth(int editorWidth) {
        this.editorWidth = editorWidth;
    }

    public void setEditorXPos(int editorXPos) {
        this.editorXPos = editorXPos;
    }

    public void setEditorYPos(int editorYPos) {
        this.editorYPos = editorYPos;
    }

    public void setFieldCode(fpField fieldCode) {
        this.fieldCode = fieldCode;
    }

    /**
     * Replaces the list reference rather than copying its elements. A null argument is stored as
     * is.
     */
    public void setFieldCollection(ArrayList<fpField> fieldCollection) {
        this.fieldCollection = fieldCollection;
    }

    public void setFieldColor(fpField fieldColor) {
        this.fieldColor = fieldColor;
    }

    public void setFieldEnabled(fpField fieldEnabled) {
        this.fieldEnabled = fieldEnabled;
    }

    public void setFieldHasChildren(fpField fieldHasChildren) {
        this.fieldHasChildren = fieldHasChildren;
    }

    public void setFieldImage(fpField fieldImage) {
        this.fieldImage = fieldImage;
    }

    public void setFieldOrder(fpField fieldOrder) {
        this.fieldOrder = fieldOrder;
    }

    public void setFieldPrice(fpField fieldPrice) {
        this.fieldPrice = fieldPrice;
    }

    public void setFieldSelected(fpField fieldSelected) {
        this.fieldSelected = fieldSelected;
    }

    public void setFieldText(fpField fieldText) {
        this.fieldText = fieldText;
    }

    public void setFieldTextExtended(fpField fieldTextExtended) {
        this.fieldTextExtended = fieldTextExtended;
    }

    public void setFieldUrl(fpField fieldUrl) {
        this.fieldUrl = fieldUrl;
    }

    public void setGridAutoEdit(boolean gridAutoEdit) {
        this.gridAutoEdit = gridAutoEdit;
    }

    public void setGridCanChangeValues(Boolean gridCanChangeValues) {
        this.gridCanChangeValues = gridCanChangeValues;
    }

    public void setGridCellsCanDecreaseSize(Boolean gridCellsCanDecreaseSize) {
        this.gridCellsCanDecreaseSize = gridCellsCanDecreaseSize;
    }

    public void setGridCellsCanIncreaseSize(Boolean gridCellsCanIncreaseSize) {
        this.gridCellsCanIncreaseSize = gridCellsCanIncreaseSize;
    }

    public void setGridCellsHeight(int gridCellsHeight) {
        this.gridCellsHeight = gridCellsHeight;
    }

    public void setGridCellsWidth(int gridCellsWidth) {
        this.gridCellsWidth = gridCellsWidth;
    }

    public void setGridCols(int gridCols) {
        this.gridCols = gridCols;
    }

    public void setGridColsLow(int gridColsLow) {
        this.gridColsLow = gridColsLow;
    }

    public fpEditor setGridColumnHide(boolean gridColumnHide) {
        this.gridColumnHide = gridColumnHide;
        return this;
    }

    public fpEditor setGridColumnHideIfEmpty(boolean gridColumnHideIfEmpty) {
        this.gridColumnHideIfEmpty = gridColumnHideIfEmpty;
        return this;
    }

    public fpEditor setGridColumnPortraitHide(boolean gridColumnPortraitHide) {
        this.gridColumnPortraitHide = gridColumnPortraitHide;
        return this;
    }

    public fpEditor setGridColumnRow(int gridColumnRow) {
        this.gridColumnRow = gridColumnRow;
        return this;
    }

    public void setGridElementHeight(float gridElementHeight) {
        this.gridElementHeight = gridElementHeight;
    }

    public void setGridElementTextLines(int gridElementTextLines) {
        this.gridElementTextLines = gridElementTextLines;
    }

    public void setGridElementTextSize(float gridElementTextSize) {
        this.gridElementTextSize = gridElementTextSize;
    }

    public void setGridElementWidth(float gridElementWidth) {
        this.gridElementWidth = gridElementWidth;
    }

    public fpEditor setGridForceItemsHeight(boolean gridForceItemsHeight) {
        this.gridForceItemsHeight = gridForceItemsHeight;
        return this;
    }

    public void setGridHeight(int gridHeight) { this.gridHeight = gridHeight;}

    public void setGridHideHeader(boolean gridHideHeader) {
        this.gridHideHeader = gridHideHeader;
    }

    /**
     * Accepts null, which puts the field back to its initial state.
     */
    public fpEditor setGridHorizontalSeparatorDp(Integer gridHorizontalSeparatorDp) {
        this.gridHorizontalSeparatorDp = gridHorizontalSeparatorDp;
        return this;
    }

    public void setGridItemsColor(int gridItemsColor) {
        this.gridItemsColor = gridItemsColor;
    }

    public void setGridItemsHeight(double gridItemsHeight) {
        this.gridItemsHeight = gridItemsHeight;
    }

    public void setGridItemsImageScale(double gridItemsImageScale) {
        this.gridItemsImageScale = gridItemsImageScale;
    }

    public void setGridItemsType(String gridItemsType) {
        this.gridItemsType = gridItemsType;
    }

    public void setGridItemsWidth(double gridItemsWidth) {
        this.gridItemsWidth = gridItemsWidth;
    }

    public void setGridMultiselect(Boolean gridMultiselect) {
        this.gridMultiselect = gridMultiselect;
    }

    public void setGridOrderByCode(Boolean gridOrderByCode) {
        this.gridOrderByCode = gridOrderByCode;
    }

    public void setGridOrderByCount(Boolean gridOrderByCount) {
        this.gridOrderByCount = gridOrderByCount;
    }

    public void setGridOrderByOrder(Boolean gridOrderByOrder) {
        this.gridOrderByOrder = gridOrderByOrder;
    }

    public void setGridOrderByText(Boolean gridOrderByText) {
        this.gridOrderByText = gridOrderByText;
    }

    public void setGridOrderMode(pEnum.gsGridOrderModeEnum gridOrderMode) { this.gridOrderMode = gridOrderMode;}

    public fpEditor setGridRoundedElements(boolean gridRoundedElements) {
        this.gridRoundedElements = gridRoundedElements;
        return this;
    }

    public void setGridRows(int gridRows) {
        this.gridRows = gridRows;
    }

    public fpEditor setGridSecondRowIndent(int gridSecondRowIndent) {
        this.gridSecondRowIndent = gridSecondRowIndent;
        return this;
    }

    public fpEditor setGridSelectable(boolean gridSelectable) {
        this.gridSelectable = gridSelectable;
        return this;
    }

    /**
     * Writes the field that getGridShowEmptyCardBody reads.
     */
    public fpEditor setGridShowEmptyBody(String gridShowEmptyBody) {
        this.gridShowEmptyBody = gridShowEmptyBody;
        return this;
    }

    /**
     * Writes the field that getGridShowEmptyCardCaption reads.
     */
    public fpEditor setGridShowEmptyCaption(String gridShowEmptyCaption) {
        this.gridShowEmptyCaption = gridShowEmptyCaption;
        return this;
    }

    public fpEditor setGridShowEmptyCard(boolean gridShowEmptyCard) {
        this.gridShowEmptyCard = gridShowEmptyCard;
        return this;
    }

    public void setGridShowScrollbarsAlways(boolean gridShowScrollbarsAlways) {
        this.gridShowScrollbarsAlways = gridShowScrollbarsAlways;
    }

    public fpEditor setGridStaticContent(boolean gridStaticContent) {
        this.gridStaticContent = gridStaticContent;
        return this;
    }

    public fpEditor setGridVerticalSeparatorDp(Integer gridVerticalSeparatorDp) {
        this.gridVerticalSeparatorDp = gridVerticalSeparatorDp;
        return this;
    }

    public void setGridViewButtons(ArrayList<pButtonSimple> gridViewButtons) { this.gridViewButtons = gridViewButtons;}

    public void setGridViewKind(pEnum.GridViewKind gridViewKind) {
        this.gridViewKind = gridViewKind;
    }

    public void setGridViewRVButtons(Object gridViewRVButtons) { this.gridViewRVButtons = gridViewRVButtons;}

    public void setGridWidth(int gridWidth) {
        this.gridWidth = gridWidth;
    }

    public fpEditor setHideCaption(boolean hideCaption) {
        this.hideCaption = hideCaption;
        return this;
    }

    public fpEditor setHideFooter(boolean hideFooter) {
        this.hideFooter = hideFooter;
        return this;
    }

    public fpEditor setImageBackgroundColor(int imageBackgroundColor) {
        this.imageBackgroundColor = imageBackgroundColor;
        return this;
    }

    public fpEditor setImageBorderColor(int imageBorderColor) {
        this.imageBorderColor = imageBorderColor;
        return this;
    }

    public fpEditor setImageCircle(boolean imageCircle) {
        this.imageCircle = imageCircle;
        return this;
    }

    public void setImageDefaultCategory(String imageDefaultCategory) {
        this.imageDefaultCategory = imageDefaultCategory;
    }

    public fpEditor setImageRounded(boolean imageRounded) {
        this.imageRounded = imageRounded;
        return this;
    }

    public void setImageSize(pEnum.imageSize imageSize) {
        this.imageSize = imageSize;
    }

    public void setIsColorFillButton(boolean isColorFillButton) {
        this.isColorFillButton = isColorFillButton;
    }

    public void setIsEditable(Boolean isEditable) {
        this.isEditable = isEditable;
    }

    public void setIsFancy(boolean isFancy) {
        this.isFancy = isFancy;
    }

    public void setIsKiosk(boolean isKiosk) {
        this.isKiosk = isKiosk;
    }

    public void setKeyFields(String[] keyFields) {
        this.keyFields = keyFields;
    }

    public void setLabelBottomMargin(int margin) {
        this.labelBottomMargin = margin;
    }

    public fpEditor setLabelClass(String labelClass) {
        this.labelClass = labelClass;
        return this;
    }

    public void setLabelTopMargin(int margin) {
        this.labelTopMargin = margin;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setLeftMargin(int margin) {
        this.leftMargin = margin;
    }

    public void setLookupCode(String lookupCode) {
        this.lookupCode = lookupCode;
    }

    public void setLookupList(ArrayList<pCommonClases.ComboBoxData> lookupList) {
        this.lookupList = lookupList;
    }

    public void setLookupName(String lookupName) {
        this.lookupName = lookupName;
    }

    public void setMaxImageWidth(int maxImageWidth) {
        this.maxImageWidth = maxImageWidth;
    }

    public void setMustBeTranslated(Boolean mustBeTranslated) {
        this.mustBeTranslated = mustBeTranslated;
    }

    public void setNewRecord(Boolean newRecord) {
        this.newRecord = newRecord;
    }

    public void setNextEditor(fpEditor nextEditor) {
        this.nextEditor = nextEditor;
    }

    public void setNoCaption(boolean noCaption) { this.noCaption = noCaption;}

    /**
     * Installs the listener that OnControlBarcodeClickListener fires. Passing null disables that
     * hook again.
     */
    public void setOnControlBarcodeClickListener(OnEditorControlBarcodeClickListener listener) {
        this.onEditorControlBarcodeClickListener = listener;
    }

    /**
     * Replaces the constructor's default, so actionOnClick no longer runs on click unless the new
     * listener calls it. Passing null leaves no click listener.
     */
    public void setOnControlClickListener(OnEditorControlClickListener listener) {
        this.onEditorControlClickListener = listener;
    }

    public void setOnControlLanguageClickListener(OnEditorControlLanguageClickListener listener) {
        this.onEditorControlLanguageClickListener = listener;
    }

    /**
     * Only one listener is held, so a second call replaces the first. GetCurrentValue and
     * SetCurrentValue then talk to the new one.
     */
    public void setOnCurrentValueListener(OnCurrentValueListener listener) {
        this.onCurrentValueListener = listener;
    }

    public void setOnlyColor(boolean onlyColor) {
        this.onlyColor = onlyColor;
    }

    public void setRightMargin(int margin) {
        this.rightMargin = margin;
    }

    /**
     * Affects only the FireSummarize* and HasSummarizeCustomizer methods.
     * setCustomizeValueListener fills the separate customizeValueListener slot.
     */
    public void setSummarizeCustomizeValueListener(OnSummarizeCustomizeValueListener listener) {
        this.summarizeCustomizeValueListener = listener;
    }

    public void setSwitchMustBeTranslated(boolean switchMustBeTranslated) {
        this.switchMustBeTranslated = switchMustBeTranslated;
    }

    public void setTabCaptionMaxLines(int tabCaptionMaxLines) { this.tabCaptionMaxLines = tabCaptionMaxLines;}

    public void setTabCaptionScroll(boolean tabCaptionScroll) { this.tabCaptionScroll = tabCaptionScroll;}

    public void setTabColorDominant(pEnum.ColorDominant tabColorDominant) {
        this.tabColorDominant = tabColorDominant;
    }

    public void setTabComponentKind(pEnum.tabComponentKind tabComponentKind) {
        this.tabComponentKind = tabComponentKind;
    }

    public void setTabPageIcon(int tabPageIcon) {
        this.tabPageIcon = tabPageIcon;
    }

    public void setTabPageIsScrollable(boolean tabPageIsScrollable) {
        this.tabPageIsScrollable = tabPageIsScrollable;
    }

    public void setTabVisible(boolean tabVisible) {
        this.tabVisible = tabVisible;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setTextCameraBarcode(boolean textCameraBarcode) {
        this.textCameraBarcode = textCameraBarcode;
    }

    /**
     * Boxes the int into the Integer field, so after this call getTextColor never returns null.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextMaxLength(int textMaxLength) {
        this.textMaxLength = textMaxLength;
    }

    public void setTextMaxLines(int textMaxLines) {
        this.textMaxLines = textMaxLines;
    }

    public void setTextMultiLanguage(boolean textMultiLanguage) {
        this.textMultiLanguage = textMultiLanguage;
    }

    public void setTextOnlyMultiLanguage(boolean textOnlyMultiLanguage) {
        this.textOnlyMultiLanguage = textOnlyMultiLanguage;
    }

    public void setTextTriggeredBarcode(boolean textTriggeredBarcode) {
        this.textTriggeredBarcode = textTriggeredBarcode;
    }

    public void setTextTriggeredBarcodeDevice(Object textTriggeredBarcodeDevice) {
        this.textTriggeredBarcodeDevice = textTriggeredBarcodeDevice;
    }

    public fpEditor setTwoLinesCaption(boolean twoLinesCaption) {
        this.twoLinesCaption = twoLinesCaption;
        return this;
    }

    public void setValueMandatory(boolean valueMandatory) {
        this.valueMandatory = valueMandatory;
    }

    public void setWebClass(String webClass) {
        this.webClass = webClass;
    }

    public fpEditor setWeight(float weight) {
        this.weight = weight;
        return this;
    }

    /**
     * Stores into barcodeWidth and returns this, so it can be chained like the other returning
     * setters.
     */
    public fpEditor setbW(Boolean barcodeWidth) {
        this.barcodeWidth = barcodeWidth;
        return this;
    }

}
