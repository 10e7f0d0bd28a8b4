/*
 * Drop-down editor control that shows a spinner whose items come from one of four adapters. The
 * adapter depends on the bound editor's data domain: StaticAdapter for a static lookup list,
 * DatabaseAdapter for a lookup cursor, DatabaseDirectAdapter for a cursor assigned directly to
 * DataSourceList, and GenericAdapter for a ComboBoxData list. CreateVisualComponent builds the
 * views and then calls RefreshEditor, which settles REQUIRED, picks the adapter, installs a
 * matching item-selected listener and loads the stored field value. Each listener writes the
 * chosen key into selectedValue and reports it through ControlChangeValue. SetValue and GetValue
 * translate between keys and spinner positions, and all adapters except GenericAdapter add a blank
 * first row when REQUIRED is false.
 */
package com.selvorix.base.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.RelativeLayoutParamsFactory;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainLookUpValue;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.themes.api.cInterface;
import com.lb.auto_fit_textview.AutoResizeTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds on fpEditBaseControl and overrides its CreateVisualComponent, SetValue, GetValue,
 * SetNextEditor and _EnableDisable hooks, so the base class reads and writes the field value only
 * through the key-based methods below.
 */
public class fpEditComboBox extends fpEditBaseControl {

    /**
     * Key of the current choice, written by every item-selected listener and by SetValue. GetValue
     * returns it when the selected spinner item is not a ComboBoxData, so for static, lookup and
     * direct-cursor lists it is the value the base class sees.
     */
    public String selectedValue = null;

    /**
     * RefreshEditor assigns at most one of these four adapters to the spinner on each call. A
     * field set by an earlier call keeps its old adapter, so SetValue chooses which one to search
     * by the domain kind and by DataSourceList, not by which field is non-null.
     */
    public StaticAdapter staticAdapter;
    public DatabaseAdapter databaseAdapter;
    public GenericAdapter genericAdapter;
    public DatabaseDirectAdapter databaseDirectAdapter;
    public AppCompatSpinner spinner;
    public ImageView arrowIcon;
    public RelativeLayout container;

    /**
     * Column name in DataSourceList that DatabaseDirectAdapter shows as row text and that it sorts
     * by when sorting is on.
     */
    public String DataSourceListPath;
    /**
     * Column name in DataSourceList whose value DatabaseDirectAdapter.getItem returns as the key,
     * which SetValue and the selection listeners compare and store.
     */
    public String DataSourceListKey;
    /**
     * Cursor for the direct-list mode. It is used only when the editor has no domain object or
     * there is no editor at all. The selection listener also moves it to the chosen row.
     */
    public pCursor DataSourceList = null;
    /**
     * Item list for GenericAdapter, used when neither a domain object nor DataSourceList is
     * present. setComboBoxData replaces it and also pushes it into an existing adapter.
     */
    public ArrayList<pCommonClases.ComboBoxData> comboData = null;

    /**
     * Starts true and is only ever lowered by RefreshEditor. When false, StaticAdapter and
     * DatabaseAdapter add a blank entry at position 0 and shift every real entry down by one.
     * Adapters read it when they are built and on each call, so it has to be settled before an
     * adapter is created.
     */
    public boolean REQUIRED = true;
    public boolean MustTranslate = false;
    /**
     * Lets a caller make the field optional even when the editor field or editor says the value is
     * mandatory. RefreshEditor applies it last.
     */
    public boolean ForceNotRequired = false;

    /**
     * Switches GenericAdapter to color swatches: each item's object must then be an Integer color,
     * which is painted as a rounded rectangle instead of showing text.
     */
    public boolean isColors = false;
    /**
     * Makes GenericAdapter's closed view use a single-line AutoResizeTextView instead of a plain
     * TextView.
     */
    public boolean AutoResize = false;
    /**
     * Sorting in DatabaseDirectAdapter happens only when this flag is true and sortEditor is
     * non-null. The shown code checks sortEditor only for null and never reads its contents.
     */
    public boolean isSorted = false;
    public fpEditor sortEditor = null;

    /**
     * Called by ForceDomainRefresh so that outside code can reload the lookup source before
     * RefreshData rebuilds the lookup adapter.
     */
    public OnDataDomainRefreshListener onDataDomainRefreshListener = null;

    public fpEditComboBox(Context Context) {
        super(Context);
    }

    public interface OnDataDomainRefreshListener {
        void onRefresh(fpEditComboBox comboBox);
    }

    public void setOnDataDomainRefreshListener(OnDataDomainRefreshListener listener) {
        this.onDataDomainRefreshListener = listener;
    }

    /**
     * Does nothing when no listener is registered. RefreshData calls it right before it reads the
     * domain object again, so a listener can replace or requery the lookup source first.
     */
    public void ForceDomainRefresh() {
        if (this.onDataDomainRefreshListener != null) {
            this.onDataDomainRefreshListener.onRefresh(fpEditComboBox.this);
        }
    }

    /**
     * Builds a RelativeLayout that holds a hidden arrow and the spinner, adds it to the base
     * class's contentView, and finishes with RefreshEditor. The spinner must exist before that
     * call, because RefreshEditor sets the adapter and listener on it.
     */
    @SuppressLint("NewApi")
    @Override
    public void CreateVisualComponent () {

        super.CreateVisualComponent();

        // The themed edit background is applied to this container, not to the spinner, so the
        // arrow and the spinner share one frame.
        container = new RelativeLayout(context);
        container.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT
        ));

        // The arrow is pinned to the end of the container. It gets a generated id because the
        // spinner's LEFT_OF rule below can only refer to a view that has an id.
        arrowIcon = new ImageView(context);
        RelativeLayout.LayoutParams arrowParams = RelativeLayoutParamsFactory.createLayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.ALIGN_PARENT_END
        );

        arrowIcon.setLayoutParams(arrowParams);
        arrowIcon.setImageResource(android.R.drawable.arrow_down_float);
        arrowIcon.setId(View.generateViewId());

        // The arrow starts hidden, and nothing in this class makes it visible again.
        arrowIcon.setVisibility(View.GONE);

        pBasics.isPlus8Inch();

        // The anonymous subclass ORs IME_ACTION_NEXT into the editor options so that a keyboard
        // attached to this control offers a Next action that moves on to the next editor.
        spinner = new AppCompatSpinner(context, null, android.R.attr.spinnerStyle, Spinner.MODE_DROPDOWN) {
            @Override
            public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
                outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
                return super.onCreateInputConnection(outAttrs);
            }
        };
        // Zero means no id was configured, so the default focus order and the default view id are
        // left as they are.
        if (NEXTEDITOR!=0) spinner.setNextFocusDownId (NEXTEDITOR);
        if (IDENTIFIER!=0) spinner.setId (IDENTIFIER);

        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // This rule keeps the spinner from running under the arrow; it relies on the id generated
        // for arrowIcon above.
        spinnerParams.addRule(RelativeLayout.LEFT_OF, arrowIcon.getId());

        spinner.setFocusable(true);
        spinner.setFocusableInTouchMode(true);
        spinner.setLayoutParams (spinnerParams);
        spinner.setPopupBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.pragmaKind, "combo_control_background", ""));

        // On each touch the control takes focus, hides the soft keyboard and recomputes the
        // drop-down width. By this point the spinner has been laid out, so getWidth returns its
        // real size instead of the zero it has before the first layout pass.
        spinner.setOnTouchListener (new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                spinner.requestFocus();
                hideKeyboard();
                fpEditComboBox.this.setDropDownWidth();
                // Returning false leaves the touch unconsumed, so the spinner still handles it and
                // opens its popup.
                return false;
            }
        });

        // Called once here with the configured width, or with the spinner's width, which is still
        // zero before layout. The touch listener applies it again later with a measured width.
        setDropDownWidth();

        container.setBackgroundResource (cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "edit_control_background", ""));
        container.addView(arrowIcon);
        container.addView(spinner);
        contentView.addView(container);
        // Must run after the spinner is added, because RefreshEditor installs the adapter, the
        // selection listener and the initial value on it.
        RefreshEditor();
    }

    /**
     * Replaces whatever selection listener RefreshEditor installed with one that casts each item
     * to ComboBoxData and stores its getItemCodigo key. This matches the items that GenericAdapter
     * provides.
     */
    public void ReAttach () {

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                pCommonClases.ComboBoxData gCombo = (pCommonClases.ComboBoxData)parent.getItemAtPosition(position);
                String lValue = gCombo.getItemCodigo();
                fpEditComboBox.this.selectedValue = lValue;
                fpEditComboBox.this.ControlChangeValue (fpEditComboBox.this.selectedValue);

                return;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Rebuilds only the lookup-cursor adapter and keeps the visible choice. It reads the current
     * key, asks the listener to refresh the domain, builds a new DatabaseAdapter from the domain
     * object as it is now, and then selects the same key again.
     */
    public void RefreshData () {

        // Captured before the adapter is swapped, because setting a new adapter changes the
        // selected position and GetValue would then answer for the new list.
        String lValue = (String) GetValue();

        if (this.databaseAdapter!=null) {
            ForceDomainRefresh();
            fpDataDomain ddo = (fpDataDomain)getEditor().getEditorDomainObject();
            if (ddo!=null) {
                if (ddo.getDomain_Kind() == pEnum.DataDomainKind.LookupData) {
                    this.databaseAdapter = new DatabaseAdapter(context, ddo);
                    this.spinner.setAdapter(this.databaseAdapter);
                    this.databaseAdapter.notifyDataSetChanged();
                }
            }
        }

        // Runs even when no adapter was rebuilt. A key that no longer exists in the new list
        // leaves the spinner's selection as the new adapter set it, while selectedValue still
        // takes the old key.
        SetValue (lValue);

    }

    /**
     * Chooses the adapter and the selection listener from the editor's configuration, loads the
     * saved field value from the data cursor when editing an existing record, and then lets the
     * base class apply the enabled state. REQUIRED is decided first because the adapters read it
     * in their constructors.
     */
    public void RefreshEditor () {

        if (this.getEditor()!=null) {

            // With a bound field, the field's required flag decides. Without one, the editor's
            // mandatory flag decides. Both can only turn REQUIRED off, so a value set to false
            // earlier stays false.
            if (this.getEditor().getEditorField()!=null) {
                if (!this.getEditor().getEditorField().getFieldRequired()) this.REQUIRED = false;
            } else {
                if (!this.getEditor().getValueMandatory()) this.REQUIRED = false;
            }

            if (this.ForceNotRequired) this.REQUIRED = false;

            // A non-null domain object selects static or lookup mode. Any other domain kind gets
            // no adapter or listener from this method. A null domain falls through to the
            // direct-cursor or generic-list modes.
            fpDataDomain ddo = (fpDataDomain)this.getEditor().getEditorDomainObject();
            if (ddo!=null) {

                // The static list is turned into key and label arrays in the adapter constructor,
                // so REQUIRED must already be final here for the blank first row to be present.
                if (ddo.getDomain_Kind() == pEnum.DataDomainKind.LookupStatic) {
                    this.staticAdapter = new StaticAdapter(context, ddo);
                    this.spinner.setAdapter(this.staticAdapter);

                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            // Real entries are fpDataDomainLookUpValue objects, while the blank
                            // row of an optional field comes back from StaticAdapter.getItem as an
                            // empty String. Either way lKey becomes a String, and it stays empty
                            // for anything else.
                            String lKey = "";
                            if (parent.getItemAtPosition(position) instanceof fpDataDomainLookUpValue)
                                lKey = ((fpDataDomainLookUpValue) parent.getItemAtPosition(position)).getKey();

                            if (parent.getItemAtPosition(position) instanceof String)
                                lKey = (String) parent.getItemAtPosition(position);


                            fpEditComboBox.this.selectedValue = lKey;
                            fpEditComboBox.this.ControlChangeValue(fpEditComboBox.this.selectedValue);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }

                // DatabaseAdapter.getItem moves the lookup cursor and returns the key column as a
                // String, or an empty String for the blank row of an optional field, so the
                // listener below can cast it directly.
                if (ddo.getDomain_Kind() == pEnum.DataDomainKind.LookupData) {

                    this.databaseAdapter = new DatabaseAdapter(context, ddo);
                    this.spinner.setAdapter(this.databaseAdapter);

                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            // The key is read before the spinner is asked to select the same
                            // position again, and then it is stored and reported.
                            String lKey = (String)parent.getItemAtPosition(position);
                            spinner.setSelection(position);
                            selectedValue = lKey;
                            ControlChangeValue (selectedValue);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                }

            } else {

                // Direct-cursor mode, used when the editor has no domain object. Items are
                // key-column strings from DataSourceList, in sorted order if sorting is on.
                if (this.DataSourceList!=null) {

                    this.databaseDirectAdapter = new DatabaseDirectAdapter(context, this.DataSourceList);
                    this.spinner.setAdapter(this.databaseDirectAdapter);

                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            String lKey = (String)parent.getItemAtPosition(position);
                            selectedValue = lKey;

                            ControlChangeValue ((String) parent.getItemAtPosition(position));
                            // After reporting the key, the shared cursor is moved to the row
                            // behind the chosen item, so code that reads DataSourceList sees the
                            // selected record. Failures while moving are ignored, and the key has
                            // already been reported.
                            try {
                                if (databaseDirectAdapter!=null) {
                                    fpEditComboBox.this.DataSourceList.moveToPosition(databaseDirectAdapter.getNormalizedPosition(position));
                                } else
                                    fpEditComboBox.this.DataSourceList.moveToPosition(position);
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                } else {

                    // Generic mode, used when there is neither a domain object nor DataSourceList.
                    // A null comboData gives an empty adapter until setComboBoxData supplies a
                    // list.
                    this.genericAdapter = new GenericAdapter(context, this.comboData);
                    this.spinner.setAdapter(this.genericAdapter);

                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            pCommonClases.ComboBoxData gCombo = (pCommonClases.ComboBoxData)parent.getItemAtPosition(position);
                            String lKey = gCombo.getItemCodigo();
                            selectedValue = lKey;
                            // Unlike the other modes, this passes the whole ComboBoxData object to
                            // ControlChangeValue rather than only its key, while selectedValue
                            // still receives the key.
                            ControlChangeValue ((pCommonClases.ComboBoxData) parent.getItemAtPosition(position));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                }

            }

        } else {

            // Without an editor there is no domain or required flag to consult, so only the
            // direct-cursor and generic-list modes are possible, with the same listeners as above.
            if (this.DataSourceList!=null) {

                this.databaseDirectAdapter = new DatabaseDirectAdapter(context, this.DataSourceList);
                this.spinner.setAdapter(this.databaseDirectAdapter);

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String lKey = (String)parent.getItemAtPosition(position);
                        selectedValue = lKey;
                        ControlChangeValue ((String) parent.getItemAtPosition(position));
                        // The cursor move happens after ControlChangeValue, so a change handler
                        // that reads DataSourceList during that call still sees the row it was on
                        // before.
                        try {
                            // In this branch the visual position is also mapped through sorted
                            // entries to the cursor row.
                            fpEditComboBox.this.DataSourceList.moveToPosition(databaseDirectAdapter.getNormalizedPosition(position));
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            } else {

                // The generic adapter is bound even when comboData is null, so a later
                // setComboBoxData call can fill it without RefreshEditor running again.
                this.genericAdapter = new GenericAdapter(context, this.comboData);
                this.spinner.setAdapter(this.genericAdapter);

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        pCommonClases.ComboBoxData gCombo = (pCommonClases.ComboBoxData)parent.getItemAtPosition(position);
                        String lKey = gCombo.getItemCodigo();
                        selectedValue = lKey;
                        ControlChangeValue ((pCommonClases.ComboBoxData) parent.getItemAtPosition(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

        }

        // The stored value is loaded only for an existing record on an editor bound to a field.
        // New records keep whatever the adapter selects first.
        if ((this.getDataCursor()!=null) && (this.getEditor()!=null)) {
            if ((!this.getEditor().getNewRecord()) && (this.getEditor().getEditorField()!=null)) {
                // Position and count guards keep getString from reading a cursor that sits before
                // the first row or has no rows at all.
                if ((this.getDataCursor().getCursor().getPosition()>=0) && (this.getDataCursor().getCursor().getCount()>0)) {
                    try {
                        // The column is found by the editor field's name, and the string in it
                        // becomes the key passed to SetValue. A missing column or read error is
                        // swallowed and only logged when extended logging is on.
                        SetValue(this.getDataCursor().getCursor().getString(this.getDataCursor().getCursor().getColumnIndex(this.getEditor().getEditorField().getFieldName())));
                    } catch (Exception ex) {
                        if (psCommon.INSTANCE.isExtendedLog()) {
                            Log.e("ERROR COMBOBOX", this.getEditor().getEditorName());
                        }
                    }
                }
            }
        }

        // Runs last, after the adapter and value are in place, so the base class applies the
        // enabled state to the finished control.
        this.InitializeEnabledStatus();

    }

    /**
     * Stores the id even before the spinner exists; CreateVisualComponent applies NEXTEDITOR when
     * it builds the spinner later. Once the spinner exists, the same id is used for both left and
     * down focus moves.
     */
    @Override
    public void SetNextEditor (int value) {
        this.NEXTEDITOR = value;
        if (this.spinner!=null) {
            this.spinner.setNextFocusLeftId (value);
            this.spinner.setNextFocusDownId (NEXTEDITOR);
        }
    }

    /**
     * Stores the key and then selects every adapter position whose key matches it, so with
     * duplicate keys the last match stays selected. A key with no match changes selectedValue but
     * leaves the spinner's current selection untouched.
     */
    @Override
    public void SetValue (Object value) {
        // The value must be a String or null; any other type fails this cast with a
        // ClassCastException.
        String value2 = (String)value;
        this.selectedValue = value2;

        if (this.getEditor()!=null) {

            fpDataDomain ddo = (fpDataDomain)this.getEditor().getEditorDomainObject();

            if (ddo!=null) {
                if (ddo.getDomain_Kind()==pEnum.DataDomainKind.LookupStatic) {
                    if (this.staticAdapter!=null) {
                        // Static items are compared by their key, while the blank row of an
                        // optional field is the String "". For example, SetValue("") selects
                        // position 0 when REQUIRED is false.
                        for (int i=0;i<this.staticAdapter.getCount();i++) {
                            if (this.staticAdapter.getItem(i) instanceof fpDataDomainLookUpValue) {
                                fpDataDomainLookUpValue value3 = (fpDataDomainLookUpValue) this.staticAdapter.getItem(i);
                                if (value3.getKey().equals(value2)) {
                                    this.spinner.setSelection(i);
                                }
                            }
                            if (this.staticAdapter.getItem(i) instanceof String) {
                                String value3 = (String) this.staticAdapter.getItem(i);
                                if (value3.equals(value2)) {
                                    this.spinner.setSelection(i);
                                }
                            }
                        }
                    }
                }
                if (ddo.getDomain_Kind()==pEnum.DataDomainKind.LookupData) {
                    if (this.databaseAdapter!=null) {
                        for (int i=0;i<this.databaseAdapter.getCount();i++) {
                            String value3 = (String) this.databaseAdapter.getItem(i);
                            // Each getItem call moves the lookup cursor, so after this loop the
                            // cursor rests on the last row that was read, not on the selected one.
                            if (pBasics.isEquals(value3,value2)) this.spinner.setSelection(i);
                        }
                    }
                }
            } else {
                // The search goes through visual positions, so when sorting is on, a match selects
                // the sorted index and not the cursor row number.
                if (this.DataSourceList!=null) {
                    if (this.databaseDirectAdapter!=null) {
                        for (int i=0;i<this.databaseDirectAdapter.getCount();i++) {
                            String value3 = (String) this.databaseDirectAdapter.getItem(i);
                            if (pBasics.isEquals(value3,value2)) this.spinner.setSelection(i);
                        }
                    }
                } else {
                    if (this.genericAdapter!=null) {
                        for (int i=0;i<this.genericAdapter.getCount();i++) {
                            pCommonClases.ComboBoxData gCombo = (pCommonClases.ComboBoxData)this.genericAdapter.getItem(i);
                            String value3 = gCombo.getItemCodigo();
                            if (pBasics.isEquals(value3,value2)) this.spinner.setSelection(i);
                        }
                    }
                }
            }

        } else {

            if (this.DataSourceList!=null) {
                if (this.databaseDirectAdapter!=null) {
                    for (int i=0;i<this.databaseDirectAdapter.getCount();i++) {
                        String value3 = (String) this.databaseDirectAdapter.getItem(i);
                        if (pBasics.isEquals(value3,value2)) this.spinner.setSelection(i);
                    }
                }
            } else {
                if (this.genericAdapter!=null) {
                    for (int i=0;i<this.genericAdapter.getCount();i++) {
                        pCommonClases.ComboBoxData gCombo = (pCommonClases.ComboBoxData)this.genericAdapter.getItem(i);
                        String value3 = gCombo.getItemCodigo();
                        if (pBasics.isEquals(value3,value2)) this.spinner.setSelection(i);
                    }
                }
            }

        }

    }

    /**
     * Reads the code of the selected item when the adapter holds ComboBoxData items (the generic
     * mode). Static, lookup and direct adapters return Strings or lookup values, so the cast fails
     * and the catch returns selectedValue instead.
     */
    @Override
    public Object GetValue () {
        try {
            // With nothing selected, getSelectedItemPosition returns -1 and the item lookup fails,
            // which also leads to the fallback.
            pCommonClases.ComboBoxData gCombo = (pCommonClases.ComboBoxData)this.spinner.getItemAtPosition(this.spinner.getSelectedItemPosition());
            return gCombo.getItemCodigo();
        } catch (Exception ex) {
            // Fall back to the last stored value
            if (this.selectedValue==null) return null;
            return selectedValue;
        }
    }

    /**
     * The spinner is only touched once CreateVisualComponent has created it; before that, only the
     * base class state changes.
     */
    @Override
    public void _EnableDisable(Boolean visibility) {
        super._EnableDisable(visibility);
        if (spinner!=null) {
            spinner.setEnabled(visibility);
        }
    }

    /**
     * Before the control is built there is no genericAdapter, so the list is only stored and
     * RefreshEditor later builds the adapter from it. Afterwards the adapter's list is swapped in
     * place and position 0 is selected.
     */
    public void setComboBoxData (ArrayList<pCommonClases.ComboBoxData> cmb) {
        this.comboData = cmb;
        if (this.genericAdapter!=null) {
            this.genericAdapter.setData(cmb);
            this.genericAdapter.notifyDataSetChanged();
            if (this.spinner!=null) {
                // Resets the choice to the first item of the new list, which fires the selection
                // listener and reports that item as the new value.
                this.spinner.setSelection(0);
            }
        }
    }

    /**
     * Adapter over the lookup cursor of a LookupData domain. Every position read moves that shared
     * cursor, and text comes from the lookup's display column while keys come from its key column.
     * With REQUIRED false, position 0 is a blank entry and position n maps to cursor row n-1.
     */
    public class DatabaseAdapter extends BaseAdapter implements SpinnerAdapter {

        public Context context;
        public fpDataDomain domain;
        public pCursor cursor;

        public DatabaseAdapter (Context context, fpDataDomain ddo) {
            this.context = context;
            this.domain = ddo;
            // The cursor is taken from the domain once, at construction. RefreshData builds a new
            // adapter so that a replaced lookup source is picked up.
            this.cursor = (pCursor) this.domain.getDomain_Lookup().getLookupSourceList();
        }

        /**
         * Delegates to the domain's own refresh; the adapter keeps the cursor it captured in its
         * constructor.
         */
        public void RefreshData () {
            if (this.domain!=null) this.domain.RefreshData();
        }

        /**
         * An optional field counts one more than the cursor rows for its blank entry. For example,
         * 5 rows give 5 when REQUIRED and 6 when not. If reading the cursor fails, the count is 0
         * for a required field and 1 for an optional one.
         */
        @Override
        public int getCount() {
            if (REQUIRED) {
                int value = 0;
                try {
                    if ((cursor!=null) && (cursor.getCursor()!=null)) value = cursor.getCursor().getCount();
                } catch (Exception ex) {
                }
                return value;
            } else {
                try {
                    if ((cursor!=null) && (cursor.getCursor()!=null)) return cursor.getCursor().getCount() + 1;
                } catch (Exception ex) {
                    return 1;
                }
                return 1;
            }
        }

        /**
         * Moves the cursor to the row for this position and fills a drop-down row with its display
         * text. The text is translated only when the editor's domain is a LookupData domain whose
         * lookup kind is Database and whose must-be-translated flag is set. This rule is repeated
         * for every combination of new or reused view and required or optional field.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            if (REQUIRED) {
                if (cursor!=null) cursor.getCursor().moveToPosition(position);
            } else {
                // Position 0 of an optional field has no cursor row, so the cursor stays where it
                // was and the row text is set to empty below.
                if (position>0) {
                    if (cursor!=null) cursor.getCursor().moveToPosition(position-1);
                }
            }

            // Android passes back a row previously returned by this method for reuse. A null value
            // means a new TextView has to be created and styled, while a reused one only gets its
            // text replaced.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(this.context);
                textView.setId(1);
                textView.setLayoutParams(new AbsListView.LayoutParams
                        (AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

                textView.setPadding(10, 20, 10, 20);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                textView.setTypeface(psCommon.INSTANCE.getTf_Bold());
                textView.setTextColor(-12434878);
                // For an optional field, position 0 shows empty text. Every other position reads
                // the row that the cursor was moved to at the start of this method.
                if (!REQUIRED) {
                    if (position==0) {
                        textView.setText("");
                    } else {
                        // The translation decision looks at the editor's domain object, but the
                        // column name is always taken from this adapter's own domain.
                        if ((getEditor()!=null) && (((fpDataDomain)getEditor().getEditorDomainObject())!=null) && (((fpDataDomain)getEditor().getEditorDomainObject()).getDomain_Kind()== pEnum.DataDomainKind.LookupData)) {
                            if (((fpDataDomain)getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind()!=null) {
                                if (((fpDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() == pEnum.gsDataDomainLookUpKindEnum.Database) {
                                    if (((fpDataDomain) getEditor().getEditorDomainObject()).getMustBeTranstated()) {
                                        textView.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay()))));
                                    } else {
                                        textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                                    }
                                } else {
                                    textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                                }
                            } else {
                                textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                            }
                        } else {
                            textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                        }
                    }
                } else {
                    if ((getEditor()!=null) && (((fpDataDomain)getEditor().getEditorDomainObject())!=null) && (((fpDataDomain)getEditor().getEditorDomainObject()).getDomain_Kind()== pEnum.DataDomainKind.LookupData)) {
                        if (((fpDataDomain)getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind()!=null) {
                            if (((fpDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() == pEnum.gsDataDomainLookUpKindEnum.Database) {
                                if (((fpDataDomain) getEditor().getEditorDomainObject()).getMustBeTranstated()) {
                                    textView.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay()))));
                                } else {
                                    textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                                }
                            } else {
                                textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                            }
                        } else {
                            textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                        }
                    } else {
                        textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                    }
                }
                // This call sets the padding the new row keeps, in pixels converted from 5 dp
                // horizontal and 7 dp vertical, in place of the raw pixel values set earlier.
                // Reused rows keep whatever padding they already have.
                textView.setPadding (pBasics.DPtoPixels(5), pBasics.DPtoPixels(7), pBasics.DPtoPixels(5), pBasics.DPtoPixels(7));
                return textView;
            } else {
                // On reuse only the text changes, so the font, size and color set when the row was
                // created stay in place.
                if (!REQUIRED) {
                    if (position==0) {
                        textView.setText("");
                    } else {
                        if ((getEditor()!=null) && (((fpDataDomain)getEditor().getEditorDomainObject())!=null) && (((fpDataDomain)getEditor().getEditorDomainObject()).getDomain_Kind()== pEnum.DataDomainKind.LookupData)) {
                            if (((fpDataDomain)getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind()!=null) {
                                if (((fpDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() == pEnum.gsDataDomainLookUpKindEnum.Database) {
                                    if (((fpDataDomain) getEditor().getEditorDomainObject()).getMustBeTranstated()) {
                                        textView.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay()))));
                                    } else {
                                        textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                                    }
                                } else {
                                    textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                                }
                            } else {
                                textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                            }
                        } else {
                            textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                        }
                    }
                } else {
                    if ((getEditor()!=null) && (((fpDataDomain)getEditor().getEditorDomainObject())!=null) && (((fpDataDomain)getEditor().getEditorDomainObject()).getDomain_Kind()== pEnum.DataDomainKind.LookupData)) {
                        if (((fpDataDomain)getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind()!=null) {
                            if (((fpDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() == pEnum.gsDataDomainLookUpKindEnum.Database) {
                                if (((fpDataDomain) getEditor().getEditorDomainObject()).getMustBeTranstated()) {
                                    textView.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay()))));
                                } else {
                                    textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                                }
                            } else {
                                textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                            }
                        } else {
                            textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                        }
                    } else {
                        textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                    }
                }
                return textView;
            }
        }

        /**
         * Returns the key column of the mapped cursor row, or "" for the blank first entry of an
         * optional field. It returns null only when the adapter has no cursor. The cursor is left
         * on the row that was read.
         */
        @Override
        public Object getItem(int position) {
            if (REQUIRED) {
                if (cursor!=null) {
                    cursor.getCursor().moveToPosition(position);
                    return cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceKey()));
                }
            } else {
                if (cursor!=null) {
                    if (position>=1) {
                        cursor.getCursor().moveToPosition(position - 1);
                        return cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceKey()));
                    } else return "";
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds the closed-spinner view with the same cursor positioning and translation rule as
         * getDropDownView. Its font follows the editor: BIG_BOLD gives bold 17 sp, otherwise the
         * editor's bold flag picks the typeface at 15 sp, and without an editor it is normal at 15
         * sp.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (REQUIRED) {
                if (cursor!=null) cursor.getCursor().moveToPosition(position);
            } else {
                if (position>0) {
                    if (cursor!=null) cursor.getCursor().moveToPosition(position-1);
                }
            }
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(this.context);
                textView.setId(1);

                textView.setLayoutParams (new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));


                // The view fills the spinner and is centered vertically with no padding, so the
                // spinner and its container supply all the spacing.
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextColor(Color.BLACK);
                textView.setPadding(0, 0, 0, 0);

                if (getEditor()!=null) {
                    if (pBasics.isEquals(getEditor().getWebClass(), "BIG_BOLD")) {
                        textView.setTypeface(psCommon.INSTANCE.getTf_Bold());
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    } else {
                        if (getEditor().getEditorBold()) textView.setTypeface(psCommon.INSTANCE.getTf_Bold());
                        else textView.setTypeface(psCommon.INSTANCE.getTf_Normal());
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    }
                } else {
                    textView.setTypeface(psCommon.INSTANCE.getTf_Normal());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }

                pBasics.isPlus8Inch();

                // A required field has no blank entry, so every position reads the row the cursor
                // was moved to above.
                if (REQUIRED) {

                    if ((getEditor()!=null) && (((fpDataDomain)getEditor().getEditorDomainObject())!=null) && (((fpDataDomain)getEditor().getEditorDomainObject()).getDomain_Kind()== pEnum.DataDomainKind.LookupData)) {
                        if (((fpDataDomain)getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind()!=null) {
                            if (((fpDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() == pEnum.gsDataDomainLookUpKindEnum.Database) {
                                if (((fpDataDomain) getEditor().getEditorDomainObject()).getMustBeTranstated()) {
                                    textView.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay()))));
                                } else {
                                    textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                                }
                            } else {
                                textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                            }
                        } else {
                            textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                        }
                    } else {
                        textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                    }

                } else {
                    if (position==0) {
                        textView.setText("");
                    } else {
                        if ((getEditor()!=null) && (((fpDataDomain)getEditor().getEditorDomainObject())!=null) && (((fpDataDomain)getEditor().getEditorDomainObject()).getDomain_Kind()== pEnum.DataDomainKind.LookupData)) {
                            if (((fpDataDomain)getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind()!=null) {
                                if (((fpDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() == pEnum.gsDataDomainLookUpKindEnum.Database) {
                                    if (((fpDataDomain) getEditor().getEditorDomainObject()).getMustBeTranstated()) {
                                        textView.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay()))));
                                    } else {
                                        textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                                    }
                                } else {
                                    textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                                }
                            } else {
                                textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                            }
                        } else {
                            textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                        }
                    }
                }

                return textView;
            } else {
                // Reused views keep their creation-time style; only the text is reloaded from the
                // current cursor row.
                if (REQUIRED) {
                    if ((getEditor()!=null) && (((fpDataDomain)getEditor().getEditorDomainObject())!=null) && (((fpDataDomain)getEditor().getEditorDomainObject()).getDomain_Kind()== pEnum.DataDomainKind.LookupData)) {
                        if (((fpDataDomain)getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind()!=null) {
                            if (((fpDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() == pEnum.gsDataDomainLookUpKindEnum.Database) {
                                if (((fpDataDomain) getEditor().getEditorDomainObject()).getMustBeTranstated()) {
                                    textView.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay()))));
                                } else {
                                    textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                                }
                            } else {
                                textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                            }
                        } else {
                            textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                        }
                    } else {
                        textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                    }
                } else {
                    if (position==0) {
                        textView.setText("");
                    } else {
                        if ((getEditor()!=null) && (((fpDataDomain)getEditor().getEditorDomainObject())!=null) && (((fpDataDomain)getEditor().getEditorDomainObject()).getDomain_Kind()== pEnum.DataDomainKind.LookupData)) {
                            if (((fpDataDomain)getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind()!=null) {
                                if (((fpDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() == pEnum.gsDataDomainLookUpKindEnum.Database) {
                                    if (((fpDataDomain) getEditor().getEditorDomainObject()).getMustBeTranstated()) {
                                        textView.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay()))));
                                    } else {
                                        textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                                    }
                                } else {
                                    textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                                }
                            } else {
                                textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                            }
                        } else {
                            textView.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(domain.getDomain_Lookup().getLookupSourceDisplay())));
                        }
                    }

                }
                return textView;
            }
        }

    }

    /**
     * Adapter over DataSourceList for the direct mode. Text comes from the DataSourceListPath
     * column and keys from the DataSourceListKey column. When sorting is active, entries maps each
     * visual position to a cursor row, and each view or item request first moves the shared cursor
     * to that row.
     */
    public class DatabaseDirectAdapter extends BaseAdapter implements SpinnerAdapter {

        public Context context;
        public pCursor cursor;
        /**
         * Filled only when sorting is active. Index = visual position, entry.position = cursor
         * row. It is used only while isSorted is true and sortEditor is set, and in that case it
         * must have as many entries as the cursor has rows.
         */
        public List<SortEntry> entries = new ArrayList<>();

        public DatabaseDirectAdapter (Context context, pCursor source) {
            this.context = context;
            this.cursor = source;

            // Reads every row once, records its row number and its display text (translated if
            // MustTranslate is set), then sorts by text. For example, rows 0 "Pear", 1 "Apple", 2
            // "Fig" give entries Apple(1), Fig(2), Pear(0), so visual position 2 maps to cursor
            // row 0.
            if (isSorted) {
                if (sortEditor!=null) {
                    entries.clear();
                    // The flag is cleared while the scan moves the cursor through all the rows and
                    // set again once sorting is done.
                    pBasics.autoRefreshImagenes = false;
                    cursor.moveToFirst();
                    while (!cursor.getCursor().isAfterLast()) {

                        SortEntry entry = new SortEntry();
                        entry.position = cursor.getCursor().getPosition();
                        if (MustTranslate) {
                            entry.text = cComponentsCommon.INSTANCE.getMasterLanguageString(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(DataSourceListPath)));
                        } else {
                            entry.text = cursor.getCursor().getString(cursor.getCursor().getColumnIndex(DataSourceListPath));
                        }
                        entries.add(entry);

                        cursor.moveToNext();
                    }

                    // Collections.sort is stable, so rows with equal text keep their cursor order.
                    Collections.sort(entries, new SortEntryComparator());
                    pBasics.autoRefreshImagenes = true;
                    // Leaves the cursor on the row shown first in sorted order. An empty cursor
                    // gives no entries and the cursor is left after the last row.
                    if (entries.size()>0) {
                        cursor.moveToPosition(entries.get(0).position);
                    }
                }
            }

        }

        /**
         * The count comes from the cursor, which has as many rows as the entries list has when
         * sorting is active.
         */
        @Override
        public int getCount() {
            if (cursor != null) return cursor.getCursor().getCount();
            return 0;
        }

        /**
         * Moves the cursor to the row for this visual position (through entries when sorting is
         * active) and shows its display column in a bold 15 sp label nested in two LinearLayouts.
         * The label has id 1 so that a reused row can find it.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (cursor == null) {
                // NO INICIALIZADO PUEDE SUCEDER
            } else {
                pBasics.autoRefreshImagenes = false;
                // The flag is cleared only for this cursor move and set again right after it, the
                // same way the constructor's scan does it.
                if (isSorted) {
                    if (sortEditor!=null) {
                        cursor.getCursor().moveToPosition(entries.get(position).position);
                    } else cursor.getCursor().moveToPosition(position);
                } else cursor.getCursor().moveToPosition(position);
                pBasics.autoRefreshImagenes = true;
            }

            // A reused row is the outer layout2 built below; findViewById(1) searches its children
            // to reach the label inside.
            LinearLayout layout = (LinearLayout) convertView;
            if (convertView == null) {

                TextView pv = new TextView(this.context);
                pv.setId(1);

                // MustTranslate passes the raw column value through the master-language lookup
                // before showing it, the same rule the sort step uses, so the displayed text
                // matches the sort key.
                if (!MustTranslate) {
                    pv.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(DataSourceListPath)));
                } else {
                    pv.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(DataSourceListPath))));
                }

                pv.setLayoutParams (new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                pv.setPadding(0, 10, 0, 10);
                pv.setTypeface(psCommon.INSTANCE.getTf_Bold());
                pv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                pv.setTextColor (Color.BLACK);

                layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding (10, 0, 0, 0);
                layout.addView(pv);

                LinearLayout layout2 = new LinearLayout(context);
                layout2.setPadding (0, 13, 0, 13);
                layout2.addView(layout);

                return layout2;
            } else {
                // Only the text is refreshed, so the reused row keeps its padding and font.
                layout = (LinearLayout)convertView;
                TextView pv = (TextView)layout.findViewById(1);
                if (!MustTranslate) {
                    pv.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(DataSourceListPath)));
                } else {
                    pv.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(DataSourceListPath))));
                }
                return convertView;
            }

        }

        /**
         * Returns the key column for the mapped row, using entries to find the row when sorting is
         * active. This is the value that SetValue compares and that the selection listeners store.
         */
        @Override
        public Object getItem(int position) {
            if (cursor == null) return null;
            else {
                if (isSorted) {
                    if (sortEditor!=null) {
                        cursor.getCursor().moveToPosition(entries.get(position).position);
                        return cursor.getCursor().getString(cursor.getCursor().getColumnIndex(DataSourceListKey));
                    } else {
                        cursor.getCursor().moveToPosition(position);
                        return cursor.getCursor().getString(cursor.getCursor().getColumnIndex(DataSourceListKey));
                    }
                } else {
                    cursor.getCursor().moveToPosition(position);
                    return cursor.getCursor().getString(cursor.getCursor().getColumnIndex(DataSourceListKey));
                }
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Closed-spinner view for the direct mode. Cursor positioning and text are the same as in
         * the drop-down, but the label fills the spinner and is vertically centered. BIG_BOLD
         * gives bold 15 sp, otherwise the editor's bold flag picks the typeface at 13 sp, one step
         * smaller than the other adapters.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (cursor == null) {
                // NO INICIALIZADO PUEDE SUCEDER
            } else {
                pBasics.autoRefreshImagenes = false;
                if (isSorted) {
                    if (sortEditor!=null) {
                        cursor.getCursor().moveToPosition(entries.get(position).position);
                    } else cursor.getCursor().moveToPosition(position);
                } else cursor.getCursor().moveToPosition(position);
                pBasics.autoRefreshImagenes = true;
            }

            LinearLayout layout = (LinearLayout) convertView;
            if (convertView == null) {

                TextView pv = new TextView(this.context);
                pv.setId (1);
                if (!MustTranslate) {
                    pv.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(DataSourceListPath)));
                } else {
                    pv.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(DataSourceListPath))));
                }

                pv.setLayoutParams (new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

                pv.setGravity(Gravity.CENTER_VERTICAL);
                pv.setTextColor(Color.BLACK);
                pv.setPadding(0, 0, 0, 0);

                // Styling is decided only when the view is created; a reused view keeps it even if
                // the editor changes afterwards.
                if (getEditor()!=null) {
                    if (pBasics.isEquals(getEditor().getWebClass(), "BIG_BOLD")) {
                        pv.setTypeface(psCommon.INSTANCE.getTf_Bold());
                        pv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    } else {
                        if (getEditor().getEditorBold()) pv.setTypeface(psCommon.INSTANCE.getTf_Bold());
                        else pv.setTypeface(psCommon.INSTANCE.getTf_Normal());
                        pv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    }
                } else {
                    pv.setTypeface(psCommon.INSTANCE.getTf_Normal());
                    pv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                }

                layout = new LinearLayout(context);
                layout.setLayoutParams (new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(0, 0, 0, 0);
                layout.addView(pv);

                LinearLayout layout2 = new LinearLayout(context);
                layout2.setPadding (0, 0, 0, 0);
                layout2.setLayoutParams (new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                layout2.addView(layout);
                return layout2;
            } else {
                // layout already holds convertView from the cast above, and the label with id 1 is
                // found inside it.
                TextView pv = (TextView)layout.findViewById(1);
                if (!MustTranslate) {
                    pv.setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(DataSourceListPath)));
                } else {
                    pv.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(DataSourceListPath))));
                }
                return convertView;
            }

        }

        /**
         * Maps a visual position to a cursor row: through entries when sorting is active,
         * unchanged otherwise. With no cursor, or when the index is outside entries, it returns 0,
         * so a bad position moves the cursor to its first row.
         */
        public int getNormalizedPosition (int value) {
            if (cursor == null) {
                return 0;
            } else {
                try {
                    if (isSorted) {
                        if (sortEditor!=null) {
                            return entries.get(value).position;
                        } else return value;
                    } else return value;
                } catch (Exception ex) {
                    return 0;
                }
            }
        }

        /**
         * Reverse of getNormalizedPosition: finds the visual index whose entry holds the given
         * cursor row. In the earlier example, row 0 gives 2. It returns 0 when no entry matches or
         * when there is no cursor.
         */
        public int getVirtualPosition (int value) {
            if (cursor == null) {
                return 0;
            } else {
                try {
                    if (isSorted) {
                        if (sortEditor!=null) {
                            for (SortEntry entry: entries) {
                                if (entry.position == value) return entries.indexOf(entry);
                            }
                            return 0;
                        } else return value;
                    } else return value;
                } catch (Exception ex) {
                    return 0;
                }
            }
        }

        /**
         * One row of the sorted view: the cursor row number and the text it was sorted by. getText
         * turns a null text into an empty string so that the comparator can always call compareTo.
         */
        public class SortEntry {
            public int position;
            public String text;

            public String getText () {
                if (text==null) return "";
                return text;
            }
        }

        /**
         * Orders entries with String.compareTo, which is case-sensitive and compares UTF-16 code
         * units. For example, "Zed" sorts before "apple", and empty or null texts come first.
         */
        public class SortEntryComparator implements Comparator<SortEntry> {
            @Override
            public int compare(SortEntry o1, SortEntry o2) {
                return o1.getText().compareTo(o2.getText());
            }
        }

    }

    /**
     * Adapter over a LookupStatic domain's list of fpDataDomainLookUpValue entries. Labels used
     * for display are copied into arrays when it is built, while getCount and getItem read the
     * domain's list again on every call. When REQUIRED is false, both the arrays and the positions
     * carry a blank entry at 0.
     */
    public class StaticAdapter extends BaseAdapter implements SpinnerAdapter {

        public Context context;
        /**
         * keys and labels are parallel arrays indexed by spinner position. In the shown code only
         * labels is read, by the two view methods.
         */
        public String [] keys;
        public String [] labels;
        public fpDataDomain domain;

        public StaticAdapter (Context context, fpDataDomain ddo) {
            this.context = context;
            this.domain = ddo;
            // For example, a list {A:"Alpha", B:"Beta"} with REQUIRED false gives keys ["", "A",
            // "B"] and labels ["", "Alpha", "Beta"]. With REQUIRED true it gives ["A", "B"] and
            // ["Alpha", "Beta"].
            ArrayList<fpDataDomainLookUpValue> array = (ArrayList<fpDataDomainLookUpValue>)ddo.getDomain_Lookup().getLookupSourceList();
            if (array!=null) {
                int size = array.size();
                // Leading empty entry when the value is not required
                if (!REQUIRED) size = size + 1;
                labels = new String[size];
                keys = new String[size];
                // The loop bound is size - 1 because size already includes the blank slot, so i
                // covers every list entry while writing one slot further on.
                if (!REQUIRED) {
                    keys[0] = "";
                    labels[0] = "";
                    for (int i = 0; i < size - 1; i++) {
                        keys[i + 1] = array.get(i).getKey();
                        labels[i + 1] = array.get(i).getValue();
                    }
                } else {
                    for (int i = 0; i < size; i++) {
                        keys[i] = array.get(i).getKey();
                        labels[i] = array.get(i).getValue();
                    }
                }
            } else {
                // With no list, an optional field still gets the single blank entry so that
                // getCount's answer of 1 can be shown.
                if (!REQUIRED) {
                    labels = new String[1];
                    keys = new String[1];
                    keys[0] = "";
                    labels[0] = "";
                }
            }
        }

        /**
         * Counts from the domain's current list and not from the arrays, so the list must not
         * change size after construction or the view methods index labels outside its bounds.
         */
        @Override
        public int getCount() {
            if (REQUIRED) {
                if ((ArrayList<fpDataDomainLookUpValue>)domain.getDomain_Lookup().getLookupSourceList() != null) {
                    return ((ArrayList<fpDataDomainLookUpValue>)domain.getDomain_Lookup().getLookupSourceList()).size();
                } else {
                    return 0;
                }
            } else {
                if ((ArrayList<fpDataDomainLookUpValue>)domain.getDomain_Lookup().getLookupSourceList() != null) {
                    return ((ArrayList<fpDataDomainLookUpValue>)domain.getDomain_Lookup().getLookupSourceList()).size()+1;
                } else {
                    return 1;
                }
            }
        }

        /**
         * Returns the list entry for the position, shifted by one when the field is optional.
         * Position 0 of an optional field, or any position when there is no list, returns "". The
         * selection listener and SetValue rely on that empty String for the blank choice.
         */
        @Override
        public Object getItem(int position) {
            if (REQUIRED) {
                if ((ArrayList<fpDataDomainLookUpValue>)domain.getDomain_Lookup().getLookupSourceList() != null) {
                    return ((ArrayList<fpDataDomainLookUpValue>)domain.getDomain_Lookup().getLookupSourceList()).get(position);
                } else {
                    return "";
                }
            } else {
                if ((ArrayList<fpDataDomainLookUpValue>)domain.getDomain_Lookup().getLookupSourceList() != null) {
                    if (position>=1) return ((ArrayList<fpDataDomainLookUpValue>)domain.getDomain_Lookup().getLookupSourceList()).get(position - 1);
                } else {
                    return "";
                }
            }
            // Reached only for position 0 of an optional field with a list, because the shift
            // above needs position 1 or greater.
            return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Shows labels[position] in the closed spinner. The font follows the same BIG_BOLD and
         * editor-bold rule as DatabaseAdapter's closed view: 17 sp bold or 15 sp.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(this.context);
                textView.setId(1);
                textView.setText(this.labels[position]);

                textView.setLayoutParams (new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextColor(Color.BLACK);
                textView.setPadding(0, 0, 0, 0);
                if (getEditor()!=null) {
                    if (pBasics.isEquals(getEditor().getWebClass(), "BIG_BOLD")) {
                        textView.setTypeface(psCommon.INSTANCE.getTf_Bold());
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    } else {
                        if (getEditor().getEditorBold()) textView.setTypeface(psCommon.INSTANCE.getTf_Bold());
                        else textView.setTypeface(psCommon.INSTANCE.getTf_Normal());
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    }
                } else {
                    textView.setTypeface(psCommon.INSTANCE.getTf_Normal());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }

                pBasics.isPlus8Inch();

                return textView;
            } else {
                textView.setText(this.labels[position]);
                return textView;
            }
        }

        /**
         * Drop-down rows always use the bold typeface at 17 sp with dp-based padding, whatever the
         * editor's style settings are.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(this.context);
                textView.setId(1);
                textView.setText(this.labels[position]);

                textView.setLayoutParams (new AbsListView.LayoutParams (AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

                textView.setPadding (pBasics.DPtoPixels(5), pBasics.DPtoPixels(7), pBasics.DPtoPixels(5), pBasics.DPtoPixels(7));
                textView.setTypeface(psCommon.INSTANCE.getTf_Bold());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                textView.setTextColor(-12434878);
                return textView;
            } else {
                textView.setText(this.labels[position]);
                return textView;
            }
        }

    }

    /**
     * Adapter over a plain ComboBoxData list. Rows show getItemText (translated when MustTranslate
     * is set), selection stores getItemCodigo, and in color mode getItemObject supplies the swatch
     * color. Its list is replaced through setData when setComboBoxData is called.
     */
    public class GenericAdapter extends BaseAdapter implements SpinnerAdapter {

        public Context context;
        public ArrayList<pCommonClases.ComboBoxData> comboData;
        public fpDataDomain domain;

        public GenericAdapter (Context context, ArrayList<pCommonClases.ComboBoxData> comboData) {
            this.context = context;
            this.comboData = comboData;
        }

        @Override
        public int getCount() {
            if (this.comboData!=null) return this.comboData.size();
            else return 0;
        }

        @Override
        public Object getItem(int position) {
            if (this.comboData!=null) return this.comboData.get(position);
            else return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds the closed-spinner view in one of three styles: a plain label, a single-line
         * auto-resizing label, or a color swatch. Which one depends on the isColors and AutoResize
         * flags of the enclosing control at the time of the call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout = (LinearLayout) convertView;
            // Text mode. The label has id 1 and sits inside two LinearLayouts; the outer one is
            // returned and is what Android later passes back as convertView.
            if (!isColors) {
                if (convertView == null) {
                    // The plain label follows the editor's style: BIG_BOLD gives bold 17 sp,
                    // otherwise the editor's bold flag picks the typeface at 15 sp, and without an
                    // editor it is normal at 15 sp.
                    if (!AutoResize) {
                        TextView pv = new TextView(this.context);
                        pv.setId(1);
                        if (!MustTranslate) {
                            pv.setText(this.comboData.get(position).getItemText());
                        } else {
                            pv.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(this.comboData.get(position).getItemText()));
                        }

                        pv.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));

                        pv.setGravity(Gravity.CENTER_VERTICAL);
                        pv.setTextColor(Color.BLACK);
                        pv.setPadding(0, 0, 0, 0);

                        if (getEditor() != null) {
                            if (pBasics.isEquals(getEditor().getWebClass(), "BIG_BOLD")) {
                                pv.setTypeface(psCommon.INSTANCE.getTf_Bold());
                                pv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                            } else {
                                if (getEditor().getEditorBold())
                                    pv.setTypeface(psCommon.INSTANCE.getTf_Bold());
                                else pv.setTypeface(psCommon.INSTANCE.getTf_Normal());
                                pv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            }
                        } else {
                            pv.setTypeface(psCommon.INSTANCE.getTf_Normal());
                            pv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        }

                        pBasics.isPlus8Inch();

                        layout = new LinearLayout(context);
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));

                        layout.setOrientation(LinearLayout.VERTICAL);
                        layout.setPadding(4, 0, 0, 0);
                        layout.addView(pv);

                        LinearLayout layout2 = new LinearLayout(context);

                        layout2.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));

                        layout2.setPadding(0, 0, 0, 0);
                        layout2.addView(layout);

                        return layout2;
                    } else {
                        // The auto-resizing label is limited to one line. It is bold only for
                        // BIG_BOLD and ignores the editor's bold flag.
                        AutoResizeTextView pv = new AutoResizeTextView(this.context);
                        pv.setId(1);
                        if (!MustTranslate) {
                            pv.setText(this.comboData.get(position).getItemText());
                        } else {
                            pv.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(this.comboData.get(position).getItemText()));
                        }

                        pv.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));

                        pv.setGravity(Gravity.CENTER_VERTICAL);
                        pv.setTextColor(Color.BLACK);
                        pv.setPadding(0, 0, 0, 0);

                        pv.setMaxLines(1);

                        if (getEditor() != null) {
                            if (pBasics.isEquals(getEditor().getWebClass(), "BIG_BOLD")) {
                                pv.setTypeface(psCommon.INSTANCE.getTf_Bold());
                                pv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                            } else {
                                pv.setTypeface(psCommon.INSTANCE.getTf_Normal());
                                pv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            }
                        } else {
                            pv.setTypeface(psCommon.INSTANCE.getTf_Normal());
                            pv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        }

                        pBasics.isPlus8Inch();

                        layout = new LinearLayout(context);
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));

                        layout.setOrientation(LinearLayout.VERTICAL);
                        layout.setPadding(4, 0, 0, 0);
                        layout.addView(pv);

                        LinearLayout layout2 = new LinearLayout(context);
                        layout2.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));

                        layout2.setPadding(0, 0, 0, 0);
                        layout2.addView(layout);

                        return layout2;
                    }
                } else {
                    // Only the plain-label mode reuses convertView; it finds the label with id 1
                    // and replaces its text.
                    if (!AutoResize) {
                        TextView pv = (TextView) layout.findViewById(1);
                        if (!MustTranslate) {
                            pv.setText(this.comboData.get(position).getItemText());
                        } else {
                            pv.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(this.comboData.get(position).getItemText()));
                        }
                        return convertView;
                    } else {
                        // In auto-resize mode, convertView is not reused: a whole new view tree is
                        // built on every call, the same as in the creation branch.
                        AutoResizeTextView pv = new AutoResizeTextView(this.context);
                        pv.setId(1);
                        if (!MustTranslate) {
                            pv.setText(this.comboData.get(position).getItemText());
                        } else {
                            pv.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(this.comboData.get(position).getItemText()));
                        }

                        pv.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));

                        pv.setGravity(Gravity.CENTER_VERTICAL);
                        pv.setTextColor(Color.BLACK);
                        pv.setPadding(0, 0, 0, 0);
                        pv.setMaxLines(1);

                        if (getEditor() != null) {
                            if (pBasics.isEquals(getEditor().getWebClass(), "BIG_BOLD")) {
                                pv.setTypeface(psCommon.INSTANCE.getTf_Bold());
                                pv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                            } else {
                                pv.setTypeface(psCommon.INSTANCE.getTf_Normal());
                                pv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            }
                        } else {
                            pv.setTypeface(psCommon.INSTANCE.getTf_Normal());
                            pv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        }

                        pBasics.isPlus8Inch();

                        layout = new LinearLayout(context);
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));

                        layout.setOrientation(LinearLayout.VERTICAL);
                        layout.setPadding(4, 0, 0, 0);
                        layout.addView(pv);

                        LinearLayout layout2 = new LinearLayout(context);
                        layout2.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));

                        layout2.setPadding(0, 0, 0, 0);
                        layout2.addView(layout);

                        return layout2;
                    }
                }
            } else {
                // Color mode. The inner layout with id 1 carries the swatch, and it is wrapped
                // twice; the outermost wrapper gets 10 dp side padding and id 2 and is the view
                // returned.
                if (convertView == null) {

                    layout = new LinearLayout(context);
                    layout.setId (1);
                    layout.setLayoutParams (new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));

                    layout.setGravity(Gravity.CENTER_VERTICAL);
                    layout.setPadding(0, pBasics.DPtoPixels(0), 0, pBasics.DPtoPixels(0));

                    LinearLayout layout2 = new LinearLayout(context);
                    layout2.setLayoutParams (new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));

                    layout2.setOrientation(LinearLayout.VERTICAL);
                    layout2.setPadding(0, pBasics.DPtoPixels(0), 0, pBasics.DPtoPixels(0));
                    layout2.addView(layout);

                    LinearLayout layout3 = new LinearLayout(context);
                    layout3.setLayoutParams (new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));

                    layout3.setPadding(pBasics.DPtoPixels(10), 0, pBasics.DPtoPixels(10), 0);
                    layout3.addView(layout2);

                    // The item object must be an Integer color; the cast unboxes it and fails for
                    // anything else.
                    layout.setBackground(createColorDrawable((int)this.comboData.get(position).getItemObject()));

                    layout3.setId(2);

                    return layout3;

                } else {
                    // A reused color view only gets a new swatch; it is found by id 1 inside
                    // convertView.
                    layout = (LinearLayout) convertView.findViewById(1);
                    layout.setBackground(createColorDrawable((int)this.comboData.get(position).getItemObject()));
                    return convertView;
                }
            }
        }

        /**
         * Drop-down rows: in text mode, a bold 17 sp label that is reused through id 1. In color
         * mode, a swatch of at least 400 by 55 dp, inside 5 and 7 dp padding.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            LinearLayout layout = (LinearLayout) convertView;
            if (!isColors) {
                if (convertView == null) {
                    TextView pv = new TextView(this.context);
                    pv.setId(1);
                    if (!MustTranslate) {
                        pv.setText(this.comboData.get(position).getItemText());
                    } else {
                        pv.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(this.comboData.get(position).getItemText()));
                    }

                    pv.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

                    pv.setPadding(0, 10, 0, 10);
                    pv.setTypeface(psCommon.INSTANCE.getTf_Bold());
                    pv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    pv.setTextColor(-12434878);

                    layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setPadding(10, 0, 0, 0);
                    layout.addView(pv);

                    LinearLayout layout2 = new LinearLayout(context);
                    layout2.setPadding(pBasics.DPtoPixels(5), pBasics.DPtoPixels(7), pBasics.DPtoPixels(5), pBasics.DPtoPixels(7));
                    layout2.addView(layout);

                    return layout2;
                } else {
                    TextView pv = (TextView) layout.findViewById(1);
                    if (!MustTranslate) {
                        pv.setText(this.comboData.get(position).getItemText());
                    } else {
                        pv.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(this.comboData.get(position).getItemText()));
                    }
                    return convertView;
                }
            } else {
                // Color rows are rebuilt on each call and convertView is ignored, so every
                // drop-down swatch is a new view.
                layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setMinimumWidth(pBasics.dpToPx(context, 400));
                layout.setMinimumHeight(pBasics.dpToPx(context, 55));
                layout.setPadding(0, 0, 0, 0);

                layout.setBackground(createColorDrawable((int)this.comboData.get(position).getItemObject()));
                layout.setGravity(Gravity.CENTER);

                LinearLayout layout2 = new LinearLayout(context);
                layout2.setLayoutParams (new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                layout2.setPadding(pBasics.DPtoPixels(5), pBasics.DPtoPixels(7), pBasics.DPtoPixels(5), pBasics.DPtoPixels(7));
                layout2.addView(layout);

                return layout2;
            }
        }

        /**
         * Every swatch is a filled rectangle with 6 dp corner radius in the given color.
         */
        public final Drawable createColorDrawable(int color) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(pBasics.DPtoPixels(6));
            drawable.setColor(color);
            return drawable;
        }

        /**
         * Only swaps the list reference; the caller must call notifyDataSetChanged, as
         * setComboBoxData does.
         */
        public void setData (ArrayList<pCommonClases.ComboBoxData> source) {
            this.comboData = source;
        }
    }

    /**
     * Opens the spinner's popup from code, the same as a tap. It does nothing before
     * CreateVisualComponent has created the spinner.
     */
    public void SpinSpan () {
        if (this.spinner!=null) {
            spinner.performClick();
        }
    }

    /**
     * A nonzero drop-down width configured on the editor wins. Otherwise the popup takes the
     * spinner's current width, which is zero until the spinner has been laid out, so the touch
     * listener calls this again just before the popup opens.
     */
    public void setDropDownWidth() {
        if (getEditor()!=null) {
            if (getEditor().getDropDownWidth() != 0) {
                this.spinner.setDropDownWidth(getEditor().getDropDownWidth());
            } else {
                // Without an editor there is no configured width, so the measured spinner width is
                // always used.
                this.spinner.setDropDownWidth(this.spinner.getWidth());
            }
        } else {
            this.spinner.setDropDownWidth(this.spinner.getWidth());
        }
    }

}
