package com.selvorix.base.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.themes.api.cInterface;
import java.util.ArrayList;

/**
 * Grid editor control: hosts one GridView whose adapter is chosen by getViewKind(), and optionally
 * an empty-state card shown instead of the grid when the adapter has no rows.
 */
public class fpEditGridView extends fpEditBaseControl {

    /**
     * Holds the GridView built in CreateVisualComponent_GridView. It is typed Object, so every use
     * casts it, and it is also passed to listeners as the control argument.
     */
    public Object container2;

    public fpEditGridViewAdapter defaultAdapter = null;
    public fpEditGridViewColorAdapter colorAdapter = null;
    public fpEditGridViewButtonAdapter buttonAdapter = null;
    public fpEditGridViewPermission permissionAdapter = null;
    public fpEditGridViewDeviceAdapter deviceAdapter = null;
    public fpEditGridViewParameterAdapter parameterAdapter = null;
    public fpEditGridViewListWithImageAdapter listWithImageAdapter = null;

    public fpEditGridViewWebImageAdapter webImageAdapter = null;
    public fpEditGridViewWebImageWithTextAdapter webImageWithTextAdapter = null;


    public LinearLayout container;
    public LinearLayout emptyCardLayout;

    /**
     * Read only when the Default adapter is constructed on the first draw, so it must be final by
     * then; later changes do not reach an adapter that is already bound.
     */
    public boolean isFancyMode = false;

    /**
     * Read when the Colors adapter is built on the first draw, so it must be filled before the
     * grid is first drawn.
     */
    public ArrayList<Integer> colorList;
    /**
     * Read when the Devices adapter is built on the first draw, so it must be set before the grid
     * is first drawn.
     */
    public ArrayList<pCommonClases.DeviceButton> deviceButtons;
    
    public String fieldCodigo;
    public String fieldNombre;
    public String fieldNombreExtended;
    public String fieldImagen;
    public String fieldUrl;
    public String fieldSelected;
    public String fieldColor;
    public String fieldPrice;
    public String fieldEnabled;

    /**
     * Mirrors the value passed to setNumColumns; it is only updated when an editor is present.
     */
    public int columns = 1;

    public pEnum.ButtonsGridModeEnum buttonsGridMode = pEnum.ButtonsGridModeEnum.Normal;
    public boolean mustBeTranslated = false;
    /**
     * Stays -1 unless the view kind is Default and a data cursor exists when the grid is created.
     */
    public int cursorPosition = -1;

    /**
     * Passed to the Permissions adapter when it is built.
     */
    public fpEditGridViewPermissionItems permissionItems = new fpEditGridViewPermissionItems();

    /**
     * bindCompleted fires once, after the first draw on which a data source exists and the grid
     * still has no adapter.
     */
    public interface IEditGridViewBindingCallback {
        public void bindCompleted();
    }
    public fpEditGridView.IEditGridViewBindingCallback bindingCallback;
    public fpEditGridView.OnControlSelectListener onControlSelectListener = null;
    /**
     * isSelected is true when the tapped position was already the selected element. Long presses
     * carry no such flag. gridId is getLayer().
     */
    public interface OnControlSelectListener {
        public void onSelect(Object ctl, Object value, boolean isSelected, int gridId);
        public void onLongSelect(Object ctl, Object value, int gridId);
    }



    /**
     * Builds the GridView and wires click handling, spacing, column count and field names from the
     * editor. The adapter is bound lazily on first draw, and the optional empty card is added
     * after the grid.
     */
    public void CreateVisualComponent_GridView() {

        container2 = (GridView) new GridView(context);
        ((GridView)container2).setFocusable(true);
        ((GridView)container2).setFocusableInTouchMode(true);
        ((GridView)container2).setDrawingCacheEnabled(true);
        ((GridView)container2).setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        ((GridView)container2).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Computed before setSelectedElement, so it reports whether this position was
                // already selected. Moving it after line 96 would make it always true.
                boolean selected = false;
                if (getSelectedElement()==position) selected = true;
                setSelectedElement(position);
                switch (getViewKind()) {
                    case Default: {
                        ContentValues g = (ContentValues)defaultAdapter.getItem(position);
                        // Default rows whose "Enabled" value is "N" are ignored: no toggle, no
                        // listener call, no value change. setSelectedElement has already run,
                        // though, so the stored selection still moves to this row.
                        if (g.containsKey("Enabled")) {
                            if (pBasics.isEquals("N", g.getAsString("Enabled")))
                                break;
                        }
                        // In Edit and EditOne modes a tap flips the row's multi-select flag, and
                        // the adapter is refreshed so the row redraws. The listener and value
                        // change follow in both modes.
                        if ((getButtonsGridMode()==pEnum.ButtonsGridModeEnum.Edit) || (getButtonsGridMode()==pEnum.ButtonsGridModeEnum.EditOne)) {
                            setItemMultiSelected(position,isItemMultiSelected(position) == false);
                            if (defaultAdapter!=null)
                                defaultAdapter.notifyDataSetChanged();

                            if (onControlSelectListener!=null)
                                onControlSelectListener.onSelect(container2,g,selected,getLayer());
                            ControlChangeValue(g);
                        } else {
                            if (onControlSelectListener!=null)
                                onControlSelectListener.onSelect(container2,g,selected,getLayer());
                            ControlChangeValue(g);
                        }
                        break;
                    }
                    case ListWithImage: {
                        ContentValues g = (ContentValues)listWithImageAdapter.getItem(position);
                        if ((getButtonsGridMode()==pEnum.ButtonsGridModeEnum.Edit) || (getButtonsGridMode()==pEnum.ButtonsGridModeEnum.EditOne)) {
                            setItemMultiSelected(position,isItemMultiSelected(position) == false);
                            if (listWithImageAdapter!=null)
                                listWithImageAdapter.notifyDataSetChanged();

                            if (onControlSelectListener!=null)
                                onControlSelectListener.onSelect(container2,g,selected,getLayer());
                            ControlChangeValue(g);
                        } else {
                            if (onControlSelectListener!=null)
                                onControlSelectListener.onSelect(container2,g,selected,getLayer());
                            ControlChangeValue(g);
                        }
                        break;
                    }
                    // Colors, WebImages and WebImagesWithText items are Integers and are reported
                    // as they are.
                    case Colors: {
                        Integer g = (Integer)colorAdapter.getItem(position);
                        double val = g.intValue();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onSelect(container2,g,selected,getLayer());
                        ControlChangeValue(g);
                        break;
                    }
                    case WebImages: {
                        Integer g = (Integer)webImageAdapter.getItem(position);
                        double val = g.intValue();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onSelect(container2,g,selected,getLayer());
                        ControlChangeValue(g);
                        break;
                    }
                    case WebImagesWithText: {
                        Integer g = (Integer)webImageWithTextAdapter.getItem(position);
                        double val = g.intValue();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onSelect(container2,g,selected,getLayer());
                        ControlChangeValue(g);
                        break;
                    }
                    // Buttons, Devices and Parameters report only the item's code string, not the
                    // item itself.
                    case Buttons: {
                        String val = ((pButtonSimple)buttonAdapter.getItem(position)).Codigo;
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onSelect(container2,val,selected,getLayer());
                        ControlChangeValue(val);
                        break;
                    }
                    case Devices: {
                        String val = ((pCommonClases.DeviceButton)deviceAdapter.getItem(position)).getItemCodigo();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onSelect(container2,val,selected,getLayer());
                        ControlChangeValue(val);
                        break;
                    }

                    case Parameters: {
                        String val = ((pCommonClases.ParameterButton)parameterAdapter.getItem(position)).getCodigo();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onSelect(container2,val,selected,getLayer());
                        ControlChangeValue(val);
                        break;
                    }
                }
            }
        });
        ((GridView)container2).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long press moves the selection like a tap, but Default rows here are not checked
                // for "Enabled".
                setSelectedElement(position);
                switch (getViewKind()) {
                    case Default: {
                        ContentValues g = (ContentValues)defaultAdapter.getItem(position);
                        if ((getButtonsGridMode()==pEnum.ButtonsGridModeEnum.Edit) || (getButtonsGridMode()==pEnum.ButtonsGridModeEnum.EditOne)) {
                            setItemMultiSelected(position,isItemMultiSelected(position) == false);
                            if (defaultAdapter!=null)
                                defaultAdapter.notifyDataSetChanged();

                            if (onControlSelectListener!=null)
                                onControlSelectListener.onLongSelect(container2,g,getLayer());
                            ControlChangeValue(g);
                        } else {
                            if (onControlSelectListener!=null)
                                onControlSelectListener.onLongSelect(container2,g,getLayer());
                            ControlChangeValue(g);
                        }
                        break;
                    }
                    case ListWithImage: {
                        ContentValues g = (ContentValues)listWithImageAdapter.getItem(position);
                        if ((getButtonsGridMode()==pEnum.ButtonsGridModeEnum.Edit) || (getButtonsGridMode()==pEnum.ButtonsGridModeEnum.EditOne)) {
                            setItemMultiSelected(position,isItemMultiSelected(position) == false);
                            if (listWithImageAdapter!=null)
                                listWithImageAdapter.notifyDataSetChanged();

                            if (onControlSelectListener!=null)
                                onControlSelectListener.onLongSelect(container2,g,getLayer());
                            ControlChangeValue(g);
                        } else {
                            if (onControlSelectListener!=null)
                                onControlSelectListener.onLongSelect(container2,g,getLayer());
                            ControlChangeValue(g);
                        }
                        break;
                    }
                    case Colors: {
                        Integer g = (Integer)colorAdapter.getItem(position);
                        double val = g.intValue();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onLongSelect(container2,g,getLayer());
                        ControlChangeValue(g);
                        break;
                    }
                    case WebImages: {
                        Integer g = (Integer)webImageAdapter.getItem(position);
                        double val = g.intValue();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onLongSelect(container2,g,getLayer());
                        ControlChangeValue(g);
                        break;
                    }
                    case WebImagesWithText: {
                        Integer g = (Integer)webImageWithTextAdapter.getItem(position);
                        double val = g.intValue();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onLongSelect(container2,g,getLayer());
                        ControlChangeValue(g);
                        break;
                    }
                    case Buttons: {
                        String val = ((pButtonSimple)buttonAdapter.getItem(position)).Codigo;
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onLongSelect(container2,val,getLayer());
                        ControlChangeValue(val);
                        break;
                    }
                    case Devices: {
                        String val = ((pCommonClases.DeviceButton)deviceAdapter.getItem(position)).getItemCodigo();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onLongSelect(container2,val,getLayer());
                        ControlChangeValue(val);
                        break;
                    }
                    case Parameters: {
                        String val = ((pCommonClases.ParameterButton)parameterAdapter.getItem(position)).getCodigo();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onLongSelect(container2,val,getLayer());
                        ControlChangeValue(val);
                        break;
                    }
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        ((GridView)container2).setClipChildren(true);
        ((GridView)container2).setClipToPadding(false);
        // Fallback spacing in dp, used when there is no editor or the editor gives no separator
        // value. Both paths are converted to pixels below.
        final int xD = 15;
        final int yD = 15;
        int horizontalSpacingPixels = 0;
        int verticalSpacingPixels = 0;
        if (getEditor() != null) {
            horizontalSpacingPixels = getEditor().getGridHorizontalSeparatorDp()!=null ? getEditor().getGridHorizontalSeparatorDp() : xD;
            verticalSpacingPixels = getEditor().getGridVerticalSeparatorDp()!=null ? getEditor().getGridVerticalSeparatorDp() : yD;
        } else {
            horizontalSpacingPixels = xD;
            verticalSpacingPixels = yD;
        }
        ((GridView)container2).setHorizontalSpacing(pBasics.DPtoPixels(horizontalSpacingPixels));
        ((GridView)container2).setVerticalSpacing(pBasics.DPtoPixels(verticalSpacingPixels));

        // With clipToPadding off (line 274), this padding leaves a margin around the items that
        // they can still draw into.
        if (cInterface.getBooleanElement(psCommon.currentPragma.pragmaKind, "CommonButtonsWithElevation", "")) {
            ((GridView) container2).setPadding(pBasics.DPtoPixels(3), pBasics.DPtoPixels(1), pBasics.DPtoPixels(3), pBasics.DPtoPixels(3));
        }

        if (getEditor()!=null) {
            // A fixed size is applied only when both width and height are set. -1 in either keeps
            // the MATCH_PARENT params set above. LinearLayout params are used so gravity works
            // inside the LinearLayout container.
            if ((getEditor().getGridWidth() != -1) && (getEditor().getGridHeight() != -1)) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getEditor().getGridWidth(), getEditor().getGridHeight());
                if (getEditor().getEditorCentered())
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                ((GridView) container2).setLayoutParams(lp);
            }

            buttonsGridMode = getEditor().getButtonsGridMode();
            mustBeTranslated = getEditor().getMustBeTranslated();
            if (getEditor().getGridShowScrollbarsAlways()) {
                ((GridView) container2).setScrollbarFadingEnabled(false);
            }
            ((GridView) container2).setSelector(new ColorDrawable(Color.TRANSPARENT));
            // Large screens use getGridCols, others getGridColsLow. The same value is kept in
            // columns.
            if (pBasics.isPlus8Inch()) {
                columns = getEditor().getGridCols();
                ((GridView) container2).setNumColumns(getEditor().getGridCols());
            } else {
                columns =  getEditor().getGridColsLow();
                ((GridView) container2).setNumColumns(getEditor().getGridColsLow());
            }

            // Each field name is copied only when the editor defines that field. Otherwise it
            // keeps its previous value.
            if (getEditor().getFieldCode() != null)
                fieldCodigo = getEditor().getFieldCode().getFieldName();

            if (getEditor().getFieldText() != null)
                fieldNombre = getEditor().getFieldText().getFieldName();


            if (getEditor().getFieldTextExtended() != null)
                fieldNombreExtended = getEditor().getFieldTextExtended().getFieldName();

            if (getEditor().getFieldImage() != null)
                fieldImagen = getEditor().getFieldImage().getFieldName();

            if (getEditor().getFieldUrl() != null)
                fieldUrl = getEditor().getFieldUrl().getFieldName();

            if (getEditor().getFieldSelected() != null)
                fieldSelected = getEditor().getFieldSelected().getFieldName();

            if (getEditor().getFieldColor() != null)
                fieldColor = getEditor().getFieldColor().getFieldName();

            if (getEditor().getFieldPrice() != null)
                fieldPrice = getEditor().getFieldPrice().getFieldName();

            if (getEditor().getFieldEnabled() != null)
                fieldEnabled = getEditor().getFieldEnabled().getFieldName();

            // Must run before the first draw, because the Default adapter takes isFancyMode at
            // construction.
            setIsFancy(getEditor().getIsFancy());
        }

        // Only the Default kind records the cursor position, before any adapter is attached.
        if (getViewKind()==pEnum.GridViewKind.Default) {
            if (getDataCursor()!=null) {
                if (getDataCursor().getCursor() != null) {
                    cursorPosition = getDataCursor().getCursor().getPosition();
                }
            }
        }


        // The adapter is bound on the first draw, once the grid has been laid out
        final ViewTreeObserver observer = ((GridView)container2).getViewTreeObserver();
        // Binds the adapter on the first draw. If there is no data source yet, the listener stays
        // registered and retries on every draw. The getAdapter() check stops a second bind.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (getDataSource(fpEditGridView.this)!=null) {
                    if (((GridView) container2).getAdapter() == null) {
                        // The listener is removed before binding so later draws do nothing. A dead
                        // observer cannot be used, so the view's current observer is fetched
                        // instead.
                        if (observer.isAlive())
                            observer.removeOnPreDrawListener(this);
                        else if (container2!=null)
                            ((GridView)container2).getViewTreeObserver().removeOnPreDrawListener(this);

                        // Only Default, ListWithImage, Colors, Permissions and Devices get an
                        // adapter here. For any other kind the listener is still removed and
                        // bindCompleted still fires.
                        switch (getViewKind()) {
                            case Default: {
                                defaultAdapter = new fpEditGridViewAdapter(context, getDataCursor(), isFancyMode);
                                // On any data change or invalidation, zero rows shows the empty
                                // card and one or more rows shows the grid. The same rule is
                                // repeated for each observed adapter.
                                defaultAdapter.registerDataSetObserver(new DataSetObserver() {
                                    @Override
                                    public void onChanged() {
                                        super.onChanged();
                                        if (getDefaultAdapter(fpEditGridView.this).getCount()==0)
                                            showNoRecords();
                                        else
                                            showGrid();
                                    }

                                    @Override
                                    public void onInvalidated() {
                                        super.onInvalidated();
                                        if (getDefaultAdapter(fpEditGridView.this).getCount()==0)
                                            showNoRecords();
                                        else
                                            showGrid();
                                    }
                                });
                                ((GridView) container2).setAdapter(defaultAdapter);
                                break;
                            }
                            case ListWithImage: {
                                listWithImageAdapter = new fpEditGridViewListWithImageAdapter(context, getDataCursor());
                                listWithImageAdapter.registerDataSetObserver(new DataSetObserver() {
                                    @Override
                                    public void onChanged() {
                                        super.onChanged();
                                        if (getListWithImageAdapter(fpEditGridView.this).getCount()==0)
                                            showNoRecords();
                                        else
                                            showGrid();
                                    }

                                    @Override
                                    public void onInvalidated() {
                                        super.onInvalidated();
                                        if (getListWithImageAdapter(fpEditGridView.this).getCount()==0)
                                            showNoRecords();
                                        else
                                            showGrid();
                                    }
                                });
                                ((GridView) container2).setAdapter(listWithImageAdapter);
                                break;
                            }
                            case Colors: {
                                colorAdapter = new fpEditGridViewColorAdapter(context, colorList);
                                colorAdapter.registerDataSetObserver(new DataSetObserver() {
                                    @Override
                                    public void onChanged() {
                                        super.onChanged();
                                        if (getColorAdapter(fpEditGridView.this).getCount()==0)
                                            showNoRecords();
                                        else
                                            showGrid();
                                    }

                                    @Override
                                    public void onInvalidated() {
                                        super.onInvalidated();
                                        if (getColorAdapter(fpEditGridView.this).getCount()==0)
                                            showNoRecords();
                                        else
                                            showGrid();
                                    }
                                });
                                ((GridView) container2).setAdapter(colorAdapter);
                                break;
                            }
                            case Permissions: {
                                permissionAdapter = new fpEditGridViewPermission(permissionItems, context, getDataCursor(), fpEditGridView.this);
                                permissionAdapter.registerDataSetObserver(new DataSetObserver() {
                                    @Override
                                    public void onChanged() {
                                        super.onChanged();
                                        if (getPermissionAdapter(fpEditGridView.this).getCount()==0)
                                            showNoRecords();
                                        else
                                            showGrid();
                                    }

                                    @Override
                                    public void onInvalidated() {
                                        super.onInvalidated();
                                        if (getPermissionAdapter(fpEditGridView.this).getCount()==0)
                                            showNoRecords();
                                        else
                                            showGrid();
                                    }
                                });
                                ((GridView) container2).setAdapter(permissionAdapter);
                                break;
                            }
                            case Devices: {
                                // No data set observer is registered for Devices, so data changes
                                // never switch between the empty card and the grid for this kind.
                                deviceAdapter = new fpEditGridViewDeviceAdapter(context, deviceButtons);
                                ((GridView) container2).setAdapter(deviceAdapter);
                                break;
                            }


                        }
                        if (bindingCallback!=null)
                            bindingCallback.bindCompleted();
                    }
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        });

        // The grid is added first, so the empty card sits after it in the container.
        container.addView((GridView)container2);

        if (getEditor().getGridShowEmptyCard()) {
            final LayoutInflater layoutInfater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout params are set explicitly on the next line.
            View mView = layoutInfater.inflate(R.layout.empty_list, null, false);
            mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            if (mView.findViewById(R.id.emptyListLabelHeader) != null) {
                ((TextView) mView.findViewById(R.id.emptyListLabelHeader)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fpEditBaseControl.getEmptyHeaderTextSize());
                ((TextView) mView.findViewById(R.id.emptyListLabelHeader)).setTypeface(psCommon.INSTANCE.getTf_Bold());
                ((TextView) mView.findViewById(R.id.emptyListLabelHeader)).setTextColor(fpEditBaseControl.getEmptyHeaderTextColor());
                // With no caption configured, a generic header key is used. Otherwise the caption
                // itself is the key looked up in the master language strings. Newlines become <br
                // /> because HTML rendering treats them as spaces. For example, "No data\nAdd one"
                // shows on two lines.
                if (getEditor().getGridShowEmptyCardCaption()==null) {
                    ((TextView) mView.findViewById(R.id.emptyListLabelHeader)).setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString("EMPTY_VIEW_GENERIC_GRID_HEADER").replaceAll("\n", "<br />")));
                } else {
                    ((TextView) mView.findViewById(R.id.emptyListLabelHeader)).setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString(getEditor().getGridShowEmptyCardCaption()).replaceAll("\n", "<br />")));
                }
            }
            if (mView.findViewById(R.id.emptyListLabelBody) != null) {
                ((TextView) mView.findViewById(R.id.emptyListLabelBody)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fpEditBaseControl.getEmptyBodyTextSize());
                ((TextView) mView.findViewById(R.id.emptyListLabelBody)).setTypeface(psCommon.INSTANCE.getTf_Normal());
                ((TextView) mView.findViewById(R.id.emptyListLabelBody)).setTextColor(fpEditBaseControl.getEmptyBodyTextColor());
                // Same rule for the body text: a generic key when no body is configured, otherwise
                // the configured value as the key.
                if (getEditor().getGridShowEmptyCardBody()==null) {
                    ((TextView) mView.findViewById(R.id.emptyListLabelBody)).setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString("EMPTY_VIEW_GENERIC_GRID_BODY").replaceAll("\n", "<br />")));
                } else {
                    ((TextView) mView.findViewById(R.id.emptyListLabelBody)).setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString(getEditor().getGridShowEmptyCardBody()).replaceAll("\n", "<br />")));
                }
            }
            emptyCardLayout = new LinearLayout(context);
            emptyCardLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            emptyCardLayout.addView(mView);
            // The card starts hidden, and showNoRecords then sets the initial state. After that,
            // only the adapter observers switch to the grid when a data change reports rows.
            emptyCardLayout.setVisibility(View.GONE);
            container.addView(emptyCardLayout);
            showNoRecords();
        }

        // Runs after the grid and the empty card are both in the container.
        Posiciona();
    }

}
