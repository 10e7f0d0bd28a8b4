/*
 * Shows a data collection as a grid of selectable items, and picks both the view and the adapter
 * from the GridViewKind. Cursor rows, colours and devices go into a GridView. Buttons, web images,
 * parameters and the sectioned RVButtons items go into a RecyclerView. Except for RVButtons, the
 * adapter is created in a pre-draw listener, once the laid-out width is known to size items from.
 * The selected item is a position in cursorPosition, and multi-selection is a set of item codes in
 * MultiSelectedValues. Clicks go through the grid listeners or selectRecyclerItem to
 * onControlSelectListener and ControlChangeValue, and the adapters call Posiciona to put the
 * shared data cursor back on the selected row after reading.
 */
package com.selvorix.base.components;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.persistence.fpEditor;
import java.util.ArrayList;
import android.content.ContentValues;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import com.selvorix.base.common.pBasics;
import com.selvorix.pos.themes.api.cInterface;
import android.annotation.SuppressLint;
import android.graphics.Outline;
import android.view.ViewOutlineProvider;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.selvorix.base.components.forms.fposSort;
import com.selvorix.base.common.pCursor;
import de.hdodenhof.circleimageview.CircleImageView;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import com.selvorix.base.common.pColors;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.pUnits;
import com.selvorix.base.components.forms.AbsListLayoutHelper;
import java.io.File;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.text.Editable;
import android.text.TextWatcher;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainWrapper;
import android.os.AsyncTask;
import com.selvorix.base.common.pDownloader;

/**
 * Most adapters and view holders below are inner classes, so they read the grid's fields (columns,
 * fieldNombre, mustBeTranslated, buttonsGridMode, the selection state) and getEditor() each time
 * they bind. Changing one of those fields affects only items drawn after the change.
 */
public class fpEditGridView extends fpEditBaseControl {

    /**
     * The callers in this class pass itemsView as sender and fill the int argument with
     * getLayer(), not with the item position. The value depends on the kind: the row record for
     * Default and ListWithImage, the Integer for Colors, a code String for Devices and the
     * recycler kinds, and the image url for WebImages.
     */
    public interface OnControlSelectListener {
        void onLongSelect(Object sender, Object value, int position);

        /**
         * selected is true when the clicked position was already the selected one before the
         * click; the RVButtons path always passes false.
         */
        void onSelect(Object sender, Object value, boolean selected, int position);
    }

    /**
     * Fired by setItemMultiSelected after MultiSelectedValues has been changed, with getEditor(),
     * the item position and the new checked state; it is not fired for a position that has no
     * code.
     */
    public interface OnItemMultiSelectChange {
        void onChange(fpEditor editor, int position, boolean checked);
    }

    /**
     * bindCompleted runs once the adapter is attached: inside the pre-draw listener for the
     * GridView (only after a data source is set) and for the first RecyclerView path, and at the
     * end of CreateVisualComponent_RecyclerViewNew itself, so it must be registered before
     * CreateVisualComponent for the RVButtons kind.
     */
    public interface IEditGridViewBindingCallback {
        void bindCompleted();
    }

    /**
     * Shared by reference with the Buttons and WebImagesWithText adapters; setButtons passes the
     * same list on, so edits to it show after a refresh.
     */
    public ArrayList<pButtonSimple> buttons;
    /**
     * Rows of the reorder dialog, filled by Reordena. orderAdapter is built on this very list, so
     * drops and removals made through the adapter change it, and the OK button reads the final
     * order from it.
     */
    public ArrayList<itemUnit> itemUnits;
    public LinearLayout container;
    /**
     * Column names of the data cursor, copied from the editor's field definitions in
     * CreateVisualComponent_GridView. Each stays null when the editor does not define it; the
     * optional ones (image, URL, colour, price, enabled, extended name) are checked before their
     * column is read.
     */
    public String fieldCodigo, fieldNombre, fieldNombreExtended, fieldSelected, fieldPrice, fieldEnabled, fieldColor, fieldImagen, fieldUrl;
    /**
     * Colour values of the Colors kind; setColores shares the list with the colour adapter instead
     * of copying it.
     */
    public ArrayList<Integer> colorList;
    /**
     * Images of the WebImages kind; setUrls shares the list with webImageAdapter, and
     * getItemPosition of that adapter indexes into it.
     */
    public ArrayList<Url> urls;
    public IEditGridViewBindingCallback bindingCallback;
    public Object extraData;
    public LinearLayout mainLayout;
    /**
     * Only Product makes the default adapter read the colour, price and enabled columns of each
     * row into its cached item.
     */
    public pEnum.enumItemKind itemKind = pEnum.enumItemKind.Custom;
    /**
     * Only the adapter that matches viewKind is ever created; the others stay null, which is why
     * the selection and refresh paths check each one for null before notifying it.
     */
    public fpEditGridViewAdapter defaultAdapter = null;
    public fpEditGridViewColorAdapter colorAdapter = null;
    public fpEditGridViewButtonAdapter buttonAdapter = null;
    public fpEditGridViewPermission permissionAdapter = null;
    public fpEditGridViewDeviceAdapter deviceAdapter = null;
    public fpEditGridViewParameterAdapter parameterAdapter = null;
    public fpEditGridViewListWithImageAdapter listWithImageAdapter = null;
    public fpEditGridViewWebImageAdapter webImageAdapter = null;
    public fpEditGridViewWebImageWithTextAdapter webImageWithTextAdapter = null;
    public fpEditGridViewRV rvAdapter = null;
    /**
     * Set through setIsFullImage. The Buttons adapter hides captions when it is true, and the
     * default adapter copies it into each item's isFullImage.
     */
    public boolean multiSelect = false;
    public pEnum.GridViewKind viewKind = pEnum.GridViewKind.Default;
    /**
     * Handed to the default adapter when it is created; changing it afterwards does not reach an
     * adapter that already exists.
     */
    public boolean isFancyMode = false;
    /**
     * Column count taken from the editor (gridCols when pBasics.isPlus8Inch() is true, else
     * gridColsLow). Item holders divide the parent width by it, so it has to be at least 1 when
     * items are sized; both recycler paths clamp it to 1.
     */
    public int columns = 1;
    /**
     * Edit and EditOne make clicks toggle the item's code in MultiSelectedValues and draw that
     * state. Normal draws no item as selected in the default grid. Other modes highlight the
     * single selected element.
     */
    public pEnum.ButtonsGridModeEnum buttonsGridMode = pEnum.ButtonsGridModeEnum.Normal;
    /**
     * When true, button captions and device and permission headers go through the master language
     * lookup before they are shown.
     */
    public boolean mustBeTranslated = false;
    public int selectedIndex = -1;
    /**
     * Items of the Permissions kind; setButtons(fpEditGridViewPermissionItems) replaces them and
     * pushes them to the adapter when it exists.
     */
    public fpEditGridViewPermissionItems permissionItems = new fpEditGridViewPermissionItems();
    public OnControlSelectListener onControlSelectListener = null;
    /**
     * Holds codes rather than positions, so a multi-selected item stays selected after the cursor
     * is queried again as long as its code is unchanged. setItemMultiSelected never adds the same
     * code twice.
     */
    public ArrayList<String> MultiSelectedValues = new ArrayList<>();
    public OnItemMultiSelectChange onItemMultiSelectChange = null;
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {}
    };
    /**
     * Shared with parameterAdapter through setParametros.
     */
    public ArrayList<pCommonClases.ParameterButton> parameters;
    /**
     * Device buttons of the Devices kind; setDevices shares the list with deviceAdapter.
     */
    public ArrayList<pCommonClases.DeviceButton> deviceButtons;
    /**
     * Sectioned items of the RVButtons kind; CreateVisualComponent_RecyclerViewNew builds
     * rvAdapter from whatever this holds at that moment.
     */
    public fpEditGridViewRVItems rvItems;
    /**
     * Created anew by each Reordena call; dropListener and removeListener act through it.
     */
    public orderAdapter itemOrderAdapter = null;

    /**
     * One row of the reorder dialog: the code handed back when the dialog is accepted, and the
     * text shown for it.
     */
    public class itemUnit  {
        public String code, text;
    }

    public fpEditGridView(Context context) {
        super(context);
    }

    /**
     * super.CreateVisualComponent runs first. The view kind and the button lists are then read
     * from the editor, before the switch below, which picks the view from that kind. Without an
     * editor, setViewKind has to be called before this method.
     */
    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();

        if (getEditor()!=null) {
            setViewKind(getEditor().getGridViewKind());
            setButtons(getEditor().getGridViewButtons());
            // RVButtons items are taken only when the editor has them. At this point
            // setButtons(fpEditGridViewRVItems) only stores them, since rvAdapter does not exist
            // yet.
            if (getEditor().getGridViewRVButtons()!=null) {
                setButtons((fpEditGridViewRVItems) getEditor().getGridViewRVButtons());
            }
        }

        // The container holds the items view and, when the editor asks for one, the empty card
        // after it; showGrid and showNoRecords switch between the two.
        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        contentView.addView(container);

        // WebImages, WebImagesWithText, Buttons and Parameters get a RecyclerView, and RVButtons
        // gets the sectioned RecyclerView. Every other kind (Default, ListWithImage, Colors,
        // Permissions, Devices) gets a GridView.
        switch (getViewKind()) {
            case WebImages:
            case WebImagesWithText:
            case Buttons:
            case Parameters:
                CreateVisualComponent_RecyclerView();
                break;
            case RVButtons:
                CreateVisualComponent_RecyclerViewNew();
                break;
            default:
                CreateVisualComponent_GridView();
                break;
        }
    }

    /**
     * List adapter of the reorder dialog. ArrayAdapter works on the list it is given, so remove
     * and insert below edit itemUnits itself.
     */
    public class orderAdapter extends ArrayAdapter<itemUnit> {

        public orderAdapter() {
            super(context, R.layout.order_item,R.id.text, itemUnits);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The root of order_item must be a LinearLayout for this cast. super.getView fills
            // R.id.text from itemUnit.toString(), and that text is then replaced by the row's own
            // text.
            View v = (LinearLayout) super.getView(position, convertView, parent);
            TextView text = (TextView)v.findViewById(R.id.text);
            try {
                // A position past the end keeps the text set by super.getView. Any exception is
                // ignored, so the row still draws.
                if (itemUnits.size()>position)
                    text.setText(itemUnits.get(position).text);
            } catch (Exception e) {};
            text.setTypeface(psCommon.INSTANCE.getTf_Bold());
            return v;
        }

    }

    /***** Drop *****/
    public fpEditDragList.DropListener dropListener =
            new fpEditDragList.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Moves the item by removing it and inserting it at the target index of the
                    // shortened list. With A,B,C,D and a drop from 0 to 2, removing A gives B,C,D,
                    // and inserting at 2 gives B,C,A,D.
                    itemUnit item = itemOrderAdapter.getItem(from);

                    itemOrderAdapter.remove(item);
                    itemOrderAdapter.insert(item, to);
                }
            };

    /***** Remove *****/
    public fpEditDragList.RemoveListener removeListener =
            new fpEditDragList.RemoveListener() {
                @Override
                public void remove(int which) {
                    // The removed row drops out of itemUnits, so its code is missing from the list
                    // handed to onReordenaListener.
                    itemOrderAdapter.remove(itemOrderAdapter.getItem(which));
                }
            };

    /**
     * Receives the codes in their new order when the reorder dialog is accepted; rows removed in
     * the dialog are not in the list.
     */
    public interface OnReordenaListener { void onReordena(ArrayList<String> codes); }
    public OnReordenaListener onReordenaListener = null;

    /**
     * A web image. id is its code for getItemCode and SetValue, url is the value reported on
     * click, and thumbnail is the address Coil loads into the cell.
     */
    public static class Url {
        public String id, url, thumbnail;
        public boolean isglobal;
    }

    /**
     * A GridView or a RecyclerView, depending on the view kind. It is typed Object, so each use
     * casts it, and the helpers test its class before acting.
     */
    public Object itemsView;
    /**
     * Created only when the editor asks for an empty card; while it is null, showNoRecords only
     * hides the grid.
     */
    public LinearLayout emptyCardLayout;
    /**
     * The selected position read by getSelectedElement; -1 means nothing is selected. For the
     * Default kind it starts at the data cursor's position when the grid is built.
     */
    public int cursorPosition = -1;



    /**
     * Builds the GridView kinds. It wires click and long click, applies spacing and the editor's
     * settings, and defers adapter creation to a pre-draw once a data source exists. It then adds
     * the optional empty card and finally puts the cursor on the selected row.
     */
    public void CreateVisualComponent_GridView() {

        itemsView = new GridView(context);
        ((GridView)itemsView).setFocusable(true);
        ((GridView)itemsView).setFocusableInTouchMode(true);
        ((GridView)itemsView).setDrawingCacheEnabled(true);
        ((GridView)itemsView).setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        ((GridView)itemsView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read before setSelectedElement so that it tells whether the tapped item was
                // already selected. With position 3 selected, tapping 3 gives true and tapping 5
                // gives false.
                boolean selected = false;
                if (getSelectedElement()==position) selected = true;
                // Stores the new position and redraws the current adapter, so the highlight has
                // moved before the listener runs.
                setSelectedElement(position);
                switch (getViewKind()) {
                    case Default: {
                        // getItem moves the data cursor to the row and returns its record, which
                        // this handler uses as ContentValues.
                        ContentValues g = (ContentValues)defaultAdapter.getItem(position);
                        // A row whose Enabled column holds N stops here. The selection has already
                        // moved, but neither the listener nor ControlChangeValue is called.
                        if (g.containsKey("Enabled")) {
                            if (pBasics.isEquals("N", g.getAsString("Enabled")))
                                break;
                        }
                        // In Edit and EditOne the item's code is toggled in MultiSelectedValues
                        // and the grid is redrawn before the listener sees the row. After that,
                        // both branches report the row the same way.
                        if ((getButtonsGridMode()==pEnum.ButtonsGridModeEnum.Edit) || (getButtonsGridMode()==pEnum.ButtonsGridModeEnum.EditOne)) {
                            setItemMultiSelected(position,isItemMultiSelected(position) == false);
                            if (defaultAdapter!=null)
                                defaultAdapter.notifyDataSetChanged();

                            if (onControlSelectListener!=null)
                                onControlSelectListener.onSelect(itemsView,g,selected,getLayer());
                            ControlChangeValue(g);
                        } else {
                            if (onControlSelectListener!=null)
                                onControlSelectListener.onSelect(itemsView,g,selected,getLayer());
                            // Outside the edit modes the row goes straight to the listener and
                            // becomes the control's new value.
                            ControlChangeValue(g);
                        }
                        break;
                    }
                    case ListWithImage: {
                        // Same flow as the Default kind, but without the Enabled check.
                        ContentValues g = (ContentValues)listWithImageAdapter.getItem(position);
                        if ((getButtonsGridMode()==pEnum.ButtonsGridModeEnum.Edit) || (getButtonsGridMode()==pEnum.ButtonsGridModeEnum.EditOne)) {
                            setItemMultiSelected(position,isItemMultiSelected(position) == false);
                            if (listWithImageAdapter!=null)
                                listWithImageAdapter.notifyDataSetChanged();

                            if (onControlSelectListener!=null)
                                onControlSelectListener.onSelect(itemsView,g,selected,getLayer());
                            ControlChangeValue(g);
                        } else {
                            if (onControlSelectListener!=null)
                                onControlSelectListener.onSelect(itemsView,g,selected,getLayer());
                            ControlChangeValue(g);
                        }
                        break;
                    }
                    case Colors: {
                        // The value of a colour item is the Integer colour from colorList.
                        Integer g = (Integer)colorAdapter.getItem(position);
                        double val = g.intValue();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onSelect(itemsView,g,selected,getLayer());
                        ControlChangeValue(g);
                        break;
                    }
                    case WebImages: {
                        Integer g = (Integer)webImageAdapter.getItem(position);
                        double val = g.intValue();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onSelect(itemsView,g,selected,getLayer());
                        ControlChangeValue(g);
                        break;
                    }
                    case WebImagesWithText: {
                        Integer g = (Integer)webImageWithTextAdapter.getItem(position);
                        double val = g.intValue();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onSelect(itemsView,g,selected,getLayer());
                        ControlChangeValue(g);
                        break;
                    }
                    case Buttons: {
                        String val = ((pButtonSimple)buttonAdapter.getItem(position)).Codigo;
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onSelect(itemsView,val,selected,getLayer());
                        ControlChangeValue(val);
                        break;
                    }
                    // A device reports its code, not the device object.
                    case Devices: {
                        String val = ((pCommonClases.DeviceButton)deviceAdapter.getItem(position)).getItemCodigo();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onSelect(itemsView,val,selected,getLayer());
                        ControlChangeValue(val);
                        break;
                    }

                    case Parameters: {
                        String val = ((pCommonClases.ParameterButton)parameterAdapter.getItem(position)).getCodigo();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onSelect(itemsView,val,selected,getLayer());
                        ControlChangeValue(val);
                        break;
                    }
                }
            }
        });
        ((GridView)itemsView).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Routes the long click the same way as the click, but onLongSelect gets no
            // already-selected flag. Returning true consumes the long click, so no item click
            // follows it.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long click moves the selection too, and in Edit and EditOne it toggles
                // multi-selection just like a click.
                setSelectedElement(position);
                switch (getViewKind()) {
                    case Default: {
                        ContentValues g = (ContentValues)defaultAdapter.getItem(position);
                        if ((getButtonsGridMode()==pEnum.ButtonsGridModeEnum.Edit) || (getButtonsGridMode()==pEnum.ButtonsGridModeEnum.EditOne)) {
                            setItemMultiSelected(position,isItemMultiSelected(position) == false);
                            if (defaultAdapter!=null)
                                defaultAdapter.notifyDataSetChanged();

                            if (onControlSelectListener!=null)
                                onControlSelectListener.onLongSelect(itemsView,g,getLayer());
                            ControlChangeValue(g);
                        } else {
                            if (onControlSelectListener!=null)
                                onControlSelectListener.onLongSelect(itemsView,g,getLayer());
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
                                onControlSelectListener.onLongSelect(itemsView,g,getLayer());
                            ControlChangeValue(g);
                        } else {
                            if (onControlSelectListener!=null)
                                onControlSelectListener.onLongSelect(itemsView,g,getLayer());
                            ControlChangeValue(g);
                        }
                        break;
                    }
                    case Colors: {
                        Integer g = (Integer)colorAdapter.getItem(position);
                        double val = g.intValue();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onLongSelect(itemsView,g,getLayer());
                        ControlChangeValue(g);
                        break;
                    }
                    case WebImages: {
                        Integer g = (Integer)webImageAdapter.getItem(position);
                        double val = g.intValue();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onLongSelect(itemsView,g,getLayer());
                        ControlChangeValue(g);
                        break;
                    }
                    case WebImagesWithText: {
                        Integer g = (Integer)webImageWithTextAdapter.getItem(position);
                        double val = g.intValue();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onLongSelect(itemsView,g,getLayer());
                        ControlChangeValue(g);
                        break;
                    }
                    case Buttons: {
                        String val = ((pButtonSimple)buttonAdapter.getItem(position)).Codigo;
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onLongSelect(itemsView,val,getLayer());
                        ControlChangeValue(val);
                        break;
                    }
                    case Devices: {
                        String val = ((pCommonClases.DeviceButton)deviceAdapter.getItem(position)).getItemCodigo();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onLongSelect(itemsView,val,getLayer());
                        ControlChangeValue(val);
                        break;
                    }
                    case Parameters: {
                        String val = ((pCommonClases.ParameterButton)parameterAdapter.getItem(position)).getCodigo();
                        if (onControlSelectListener!=null)
                            onControlSelectListener.onLongSelect(itemsView,val,getLayer());
                        ControlChangeValue(val);
                        break;
                    }
                }
                return true;
            }
        });
        ((GridView)itemsView).setClipChildren(true);
        ((GridView)itemsView).setClipToPadding(false);
        // Default spacing in dp, used when there is no editor or it leaves a separator null. The
        // chosen dp value is turned into pixels below; for example, 15 dp is 30 px at density 2.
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
        ((GridView)itemsView).setHorizontalSpacing(pBasics.DPtoPixels(horizontalSpacingPixels));
        ((GridView)itemsView).setVerticalSpacing(pBasics.DPtoPixels(verticalSpacingPixels));

        // When the theme's CommonButtonsWithElevation flag is on, a few dp of padding go around
        // the items; with clipToPadding off, items may draw into that padding.
        if (cInterface.getBooleanElement(psCommon.currentPragma.pragmaKind, "CommonButtonsWithElevation", "")) {
            ((GridView) itemsView).setPadding(pBasics.DPtoPixels(3), pBasics.DPtoPixels(1), pBasics.DPtoPixels(3), pBasics.DPtoPixels(3));
        }

        if (getEditor()!=null) {
            // A fixed size is applied only when both width and height are set; -1 in either one
            // keeps the MATCH_PARENT size given above. These LinearLayout params replace the
            // AbsListView ones.
            if ((getEditor().getGridWidth() != -1) && (getEditor().getGridHeight() != -1)) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getEditor().getGridWidth(), getEditor().getGridHeight());
                if (getEditor().getEditorCentered())
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                ((GridView) itemsView).setLayoutParams(lp);
            }

            // Mode and translation flag are copied here, before any adapter exists, because every
            // adapter reads them while binding.
            buttonsGridMode = getEditor().getButtonsGridMode();
            mustBeTranslated = getEditor().getMustBeTranslated();
            // With the editor's flag the scrollbars stay visible instead of fading. The default
            // selector is then replaced by a transparent one, and the adapters draw the selected
            // state themselves.
            if (getEditor().getGridShowScrollbarsAlways()) {
                ((GridView) itemsView).setScrollbarFadingEnabled(false);
            }
            ((GridView) itemsView).setSelector(new ColorDrawable(Color.TRANSPARENT));
            // columns and the grid's column count are kept equal. Default items divide the grid
            // width by getNumColumns, and colour cells divide it by columns.
            if (pBasics.isPlus8Inch()) {
                columns = getEditor().getGridCols();
                ((GridView) itemsView).setNumColumns(getEditor().getGridCols());
            } else {
                columns =  getEditor().getGridColsLow();
                ((GridView) itemsView).setNumColumns(getEditor().getGridColsLow());
            }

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

            setIsFancy(getEditor().getIsFancy());
        }

        // For the Default kind, the row the data cursor is on when the grid is built becomes the
        // selected element.
        if (getViewKind()==pEnum.GridViewKind.Default) {
            if (getDataCursor()!=null) {
                if (getDataCursor().getCursor() != null) {
                    cursorPosition = getDataCursor().getCursor().getPosition();
                }
            }
        }


        // The adapter is bound on the first draw, once the grid has been laid out
        final ViewTreeObserver observer = ((GridView)itemsView).getViewTreeObserver();
        // Runs before each frame until it binds. With no data source, or once an adapter is set,
        // it does nothing and stays registered. Returning true lets the frame draw.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (getDataSource()!=null) {
                    if (((GridView) itemsView).getAdapter() == null) {
                        // The listener removes itself first, so the adapter is built once. A
                        // ViewTreeObserver that is no longer alive throws when used, so in that
                        // case the view's current observer is asked instead.
                        if (observer.isAlive())
                            observer.removeOnPreDrawListener(this);
                        else if (itemsView!=null)
                            ((GridView)itemsView).getViewTreeObserver().removeOnPreDrawListener(this);

                        switch (getViewKind()) {
                            case Default: {
                                // Each of these adapters registers an observer that switches
                                // between the grid and the empty card whenever its data changes or
                                // is invalidated.
                                defaultAdapter = new fpEditGridViewAdapter(context, getDataCursor(), isFancyMode);
                                defaultAdapter.registerDataSetObserver(new DataSetObserver() {
                                    @Override
                                    public void onChanged() {
                                        super.onChanged();
                                        if (defaultAdapter.getCount()==0)
                                            showNoRecords();
                                        else
                                            showGrid();
                                    }

                                    @Override
                                    public void onInvalidated() {
                                        super.onInvalidated();
                                        if (defaultAdapter.getCount()==0)
                                            showNoRecords();
                                        else
                                            showGrid();
                                    }
                                });
                                ((GridView) itemsView).setAdapter(defaultAdapter);
                                break;
                            }
                            case ListWithImage: {
                                listWithImageAdapter = new fpEditGridViewListWithImageAdapter(context, getDataCursor());
                                listWithImageAdapter.registerDataSetObserver(new DataSetObserver() {
                                    @Override
                                    public void onChanged() {
                                        super.onChanged();
                                        if (listWithImageAdapter.getCount()==0)
                                            showNoRecords();
                                        else
                                            showGrid();
                                    }

                                    @Override
                                    public void onInvalidated() {
                                        super.onInvalidated();
                                        if (listWithImageAdapter.getCount()==0)
                                            showNoRecords();
                                        else
                                            showGrid();
                                    }
                                });
                                ((GridView) itemsView).setAdapter(listWithImageAdapter);
                                break;
                            }
                            case Colors: {
                                // Colours are bound here only when a data source is set; otherwise
                                // setColores creates this adapter when the list arrives.
                                colorAdapter = new fpEditGridViewColorAdapter(context, colorList);
                                colorAdapter.registerDataSetObserver(new DataSetObserver() {
                                    @Override
                                    public void onChanged() {
                                        super.onChanged();
                                        if (colorAdapter.getCount()==0)
                                            showNoRecords();
                                        else
                                            showGrid();
                                    }

                                    @Override
                                    public void onInvalidated() {
                                        super.onInvalidated();
                                        if (colorAdapter.getCount()==0)
                                            showNoRecords();
                                        else
                                            showGrid();
                                    }
                                });
                                ((GridView) itemsView).setAdapter(colorAdapter);
                                break;
                            }
                            case Permissions: {
                                // The permission adapter gets permissionItems, the data cursor and
                                // this grid.
                                permissionAdapter = new fpEditGridViewPermission(permissionItems, context, getDataCursor(), fpEditGridView.this);
                                permissionAdapter.registerDataSetObserver(new DataSetObserver() {
                                    @Override
                                    public void onChanged() {
                                        super.onChanged();
                                        if (permissionAdapter.getCount()==0)
                                            showNoRecords();
                                        else
                                            showGrid();
                                    }

                                    @Override
                                    public void onInvalidated() {
                                        super.onInvalidated();
                                        if (permissionAdapter.getCount()==0)
                                            showNoRecords();
                                        else
                                            showGrid();
                                    }
                                });
                                ((GridView) itemsView).setAdapter(permissionAdapter);
                                break;
                            }
                            case Devices: {
                                // Devices get no data observer, so the empty card is not switched
                                // for them when the list changes.
                                deviceAdapter = new fpEditGridViewDeviceAdapter(context, deviceButtons);
                                ((GridView) itemsView).setAdapter(deviceAdapter);
                                break;
                            }


                        }
                        // Called once, inside the single pass that binds the adapter.
                        if (bindingCallback!=null)
                            bindingCallback.bindCompleted();
                    }
                }
                return true;
            }
        });

        container.addView((GridView)itemsView);

        // The empty card is built only when the editor asks for it.
        if (getEditor()!=null && getEditor().getGridShowEmptyCard()) {
            final LayoutInflater layoutInfater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so its layout params are set by hand right after.
            View mView = layoutInfater.inflate(R.layout.empty_list, null, false);
            mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Each label is styled and filled only when the inflated layout contains it.
            if (mView.findViewById(R.id.emptyListLabelHeader) != null) {
                ((TextView) mView.findViewById(R.id.emptyListLabelHeader)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fpEditBaseControl.getEmptyHeaderTextSize());
                ((TextView) mView.findViewById(R.id.emptyListLabelHeader)).setTypeface(psCommon.INSTANCE.getTf_Bold());
                ((TextView) mView.findViewById(R.id.emptyListLabelHeader)).setTextColor(fpEditBaseControl.getEmptyHeaderTextColor());
                // Without a caption key, the generic header key is used. Either key goes through
                // the master language lookup, and each newline becomes <br /> because
                // Html.fromHtml treats a plain newline as white space.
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
                // The body text follows the same rule, with its own generic key.
                if (getEditor().getGridShowEmptyCardBody()==null) {
                    ((TextView) mView.findViewById(R.id.emptyListLabelBody)).setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString("EMPTY_VIEW_GENERIC_GRID_BODY").replaceAll("\n", "<br />")));
                } else {
                    ((TextView) mView.findViewById(R.id.emptyListLabelBody)).setText(Html.fromHtml(psCommon.INSTANCE.getMasterLanguageString(getEditor().getGridShowEmptyCardBody()).replaceAll("\n", "<br />")));
                }
            }
            // The empty view is wrapped in a full-size LinearLayout, which showGrid and
            // showNoRecords show and hide.
            emptyCardLayout = new LinearLayout(context);
            emptyCardLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            emptyCardLayout.addView(mView);
            // Added hidden. showNoRecords then shows it and hides the grid until an adapter finds
            // rows and calls showGrid.
            emptyCardLayout.setVisibility(View.GONE);
            container.addView(emptyCardLayout);
            showNoRecords();
        }

        // Leaves the data cursor on the selected row after the setup code above has read it.
        Posiciona();
    }

    /**
     * Adapter of the Default kind over the data cursor. It keeps one fpEditGridViewItemSimple per
     * row in items; getView fills an entry the first time it draws that row, and clearItems drops
     * them. Each row is therefore read from the cursor once, until the cache is cleared.
     */
    public class fpEditGridViewAdapter extends BaseAdapter {
        public int lastPosition = -1;
        public Context context;
        public pCursor cursor;
        public boolean isFancy;
        public fpEditGridViewItemSimple[] items;

        public fpEditGridViewAdapter(Context context, pCursor c, boolean fancy) {
            this.context = context;
            this.cursor = c;
            this.isFancy = fancy;
            // Shows the grid or the empty card at once, before the first data notification
            // arrives.
            if (this.getCount() == 0)
                showNoRecords();
            else
                showGrid();

            if (items != null) {
                clearItems();
            }
            // The cache is sized to the row count at construction. After a requery it has to be
            // cleared, through notifyDataSetChanged(true) or notifyDataSetInvalidated, so that
            // getView rebuilds it with the new count.
            items = new fpEditGridViewItemSimple[this.getCount()];

            // Construction reads no rows, but the cursor is still put on the selected row.
            Posiciona();
        }

        /**
         * Drops each cached item's bitmap and then the array itself; getView allocates a new array
         * on its next call.
         */
        public final void clearItems() {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    if (items[i].getBITMAP() != null) {
                        items[i].setBITMAP(null);
                    }
                    items[i] = null;
                }
            }
            items = null;
        }

        @Override
        public int getCount() {
            int retorno = 0;

            if (cursor != null) {
                try {
                    if (cursor.getCursor() != null)
                        retorno = cursor.getCursor().getCount();
                } catch (Exception e) {

                }
            }

            return retorno;
        }

        @Override
        public Object getItem(int i) {
            Object retorno = null;

            if (cursor != null) {
                try {
                    if (cursor.getCursor() != null) {
                        cursor.getCursor().moveToPosition(i);
                        retorno = pBasics.getRecord(cursor.getCursor());
                    }
                } catch (Exception e) {

                }
            }

            return retorno;
        }

        /**
         * Searches linearly from the first row for the row whose code column equals codigo, and
         * returns its position or -1. The cursor is left on the match or after the last row, so
         * callers should call Posiciona afterwards.
         */
        public int getItemPosition(String codigo)
        {
            int iRetorno = -1;

            if (cursor != null)
            {
                if (cursor.getCursor() != null) {
                    cursor.getCursor().moveToFirst();

                    while (!cursor.getCursor().isAfterLast())
                    {
                        String sCodigoField;

                        sCodigoField = cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldCodigo));

                        if (pBasics.isEquals(sCodigoField,codigo))
                        {
                            iRetorno = cursor.getCursor().getPosition();
                            break;
                        }

                        cursor.getCursor().moveToNext();
                    }

                }
            }

            return iRetorno;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(int i, View view, ViewGroup viewGroup) {
            fpEditGridViewItem itemView = null;

            if (items == null)
                items = new fpEditGridViewItemSimple[this.getCount()];

            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Layout choice: without rounded elements, the noround layout. With rounded elements,
            // no image field, and either no colour field or a colour-filled button, the centred
            // layout. Otherwise, the standard one.
            if (getEditor()!=null) {
                if (getEditor().getGridRoundedElements() == false)
                    itemView = (fpEditGridViewItem)inflater.inflate(R.layout.gridview_item_bbdd_noround, viewGroup, false);
                else if (getEditor().getFieldImage() == null && (getEditor().getFieldColor() == null || getEditor().getIsColorFillButton()) )
                    itemView = (fpEditGridViewItem)inflater.inflate(R.layout.gridview_item_bbdd_centered, viewGroup, false);
                else
                    itemView = (fpEditGridViewItem)inflater.inflate(R.layout.gridview_item_bbdd, viewGroup, false);
            }
            else
                itemView = (fpEditGridViewItem)inflater.inflate(R.layout.gridview_item_bbdd, viewGroup, false);


            // The item fills the height of its grid cell unless the editor sets a fixed height
            // further down.
            ViewGroup.LayoutParams gridItemLayoutParams = itemView.getLayoutParams ();
            gridItemLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setLayoutParams (gridItemLayoutParams);
            itemView.setElevation (pBasics.DPtoPixels(2));

            GridView grid = (GridView) viewGroup;
            int itemWidth = grid.getWidth() ;
            int numberOfColumns = grid.getNumColumns () ;

            // Image size for one cell: grid width minus 15 dp per gap between columns, divided by
            // the column count, minus 12 dp on each side, times the editor's image scale (0.8
            // without editor). At density 2 with a 1000 px grid, 4 columns and scale 0.8: 1000 -
            // 90 = 910, 910 / 4 = 227, 227 - 48 = 179, 179 * 0.8 = 143 px.
            int espacioHorizontal = pBasics.DPtoPixels(15);
            int espacioEntreTeclas = pBasics.DPtoPixels(12);
            int espacioDisponibleParaTeclas = itemWidth - (espacioHorizontal *(numberOfColumns-1));

            espacioDisponibleParaTeclas = (espacioDisponibleParaTeclas / numberOfColumns)-(espacioEntreTeclas*2);

            final int imageSize = (int)(espacioDisponibleParaTeclas * (getEditor()!=null ? getEditor().getGridItemsImageScale() : 0.8));

            // Square-cornered items get a full-width image of that height. Round ones get a square
            // CircleImageView of that size, clipped to an oval outline.
            if (getEditor() != null && getEditor().getGridRoundedElements() == false) {
                RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) ((ImageView) itemView.findViewById(R.id.gridview_item_image)).getLayoutParams();
                imageViewLayoutParams.height = imageSize;
                imageViewLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                ((ImageView) itemView.findViewById(R.id.gridview_item_image)).setLayoutParams(imageViewLayoutParams);
            }
            else {
                RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) ((CircleImageView) itemView.findViewById(R.id.gridview_item_image)).getLayoutParams();
                imageViewLayoutParams.height = imageSize;
                imageViewLayoutParams.width = imageSize;
                ((CircleImageView) itemView.findViewById(R.id.gridview_item_image)).setLayoutParams(imageViewLayoutParams);

                ((CircleImageView) itemView.findViewById(R.id.gridview_item_image)).setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, (imageSize - 1), (imageSize - 1));
                    }
                });

                ((CircleImageView) itemView.findViewById(R.id.gridview_item_image)).setClipToOutline(true);
            }


            if (getEditor()!=null) {
                // Items without images (no image field, and no colour field or a colour-filled
                // button), or any item when the editor forces it, get the editor's height in dp
                // when that height is non-zero; 0 keeps the MATCH_PARENT height set above.
                if ((getEditor().getFieldImage() == null && (getEditor().getFieldColor() == null || getEditor().getIsColorFillButton())) || getEditor().getGridForceItemsHeight()) {
                    if (getEditor().getGridItemsHeight()!=0) {
                        int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(float) getEditor().getGridItemsHeight(),fpEditGridView.this.getResources().getDisplayMetrics());
                        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                        itemView.setLayoutParams(lp);
                    }
                }
            }

            // Kiosk mode and the text correction level come from the editor for each item.
            if (getEditor() != null) {
                itemView.isKiosk = getEditor().getIsKiosk();
                itemView.correctTextLevel = getEditor().getGridElementWidth();
            }

            // First draw of this row since the cache was built or cleared. The cursor is moved to
            // the row, and its code, name, image source and product data are copied into an
            // fpEditGridViewItemSimple.
            if (items[i] == null) {
                cursor.getCursor().moveToPosition(i);

                fpEditGridViewItemSimple simple = new fpEditGridViewItemSimple();

                simple.setCodigo(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldCodigo)));

                if (getEditor()!=null) {
                    if (getEditor().getGridElementTextSize()!=0)
                        simple.setTextSize(getEditor().getGridElementTextSize());

                    // When the editor has a button customizer, the name shown is whatever
                    // FireButtonCustomizeValue returns for the row's code and name.
                    if (getEditor().HasButtonCustomizer())
                        simple.setNombre((String) getEditor().FireButtonCustomizeValue(this, getEditor(), cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldCodigo)), cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldNombre))));
                    else
                        simple.setNombre(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldNombre)));

                } else
                    simple.setNombre(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldNombre)));

                // A URL record wins over the image blob. imageLess is false when the row has a URL
                // or when an image or colour field is configured; it is true only when none of
                // these applies.
                if (isUrlRecord(cursor.getCursor())) {
                    simple.url = cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldUrl));
                    simple.imageLess = false;
                } else {
                    if (fieldImagen != null) {
                        simple.setImagen(cursor.getCursor().getBlob(cursor.getCursor().getColumnIndex(fieldImagen)));
                        simple.imageLess = false;
                    } else {
                        simple.setImagen(null);
                        if (fieldColor != null)
                            simple.imageLess=false;
                        else
                            simple.imageLess=true;
                    }

                }

                // Product rows only. The colour column is used when it is configured, not null and
                // non-zero; without a colour field, the editor's grid colour is used when it is
                // non-zero. A zero in the column leaves hasColor untouched.
                if (itemKind == pEnum.enumItemKind.Product) {
                    if (pBasics.isNotNullAndEmpty(fieldColor)) {
                        if (!cursor.getCursor().isNull(cursor.getCursor().getColumnIndex(fieldColor))) {
                            int colorValue = cursor.getCursor().getInt(cursor.getCursor().getColumnIndex(fieldColor));
                            if (colorValue != 0) {
                                simple.setHasColor(true);
                                simple.setColor(colorValue);
                            }
                        }
                    } else {
                        if (getEditor().getGridItemsColor()!=0)
                        {
                            simple.setHasColor(true);
                            simple.setColor(getEditor().getGridItemsColor());
                        }
                        else
                            simple.setHasColor(false);
                    }
                    // The price is copied only when its column is configured and not null for the
                    // row.
                    if (pBasics.isNotNullAndEmpty(fieldPrice)) {
                        if (!cursor.getCursor().isNull(cursor.getCursor().getColumnIndex(fieldPrice))) {
                            Double priceValue = cursor.getCursor().getDouble(cursor.getCursor().getColumnIndex(fieldPrice));
                            simple.price = priceValue;
                        }
                    }
                    // enabled becomes true only for S. Any other non-null value makes it false,
                    // and a null column leaves it untouched.
                    if (pBasics.isNotNullAndEmpty(fieldEnabled)) {
                        if (!cursor.getCursor().isNull(cursor.getCursor().getColumnIndex(fieldEnabled))) {
                            String enabledValue = cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldEnabled));
                            simple.enabled = pBasics.isEquals("S",enabledValue);
                        }
                    }
                }

                // The cached item stands for this row until the cache is cleared, so later changes
                // to the row show only after a clearing refresh.
                items[i] = simple;
            }

            // clean is true when there is no recycled view, or when the new item view does not yet
            // hold this row's cached item; ConstructView receives it.
            boolean clean = view==null?true:false;

            // Code and name are set from the cache on every call, because the item view is always
            // a new one.
            itemView.setCodigo(items[i].getCodigo());
            itemView.setNombre(items[i].getNombre());

            itemView.setMaxTextLines(getEditor().getGridElementTextLines());
            itemView.itemKind = itemKind;

            if (itemView.getSimple()!=items[i])
                clean=true;

            itemView.setSimple(items[i]);
            itemView.isFullImage = multiSelect;
            itemView.mustbetranslated = mustBeTranslated;
            itemView.isFancy = this.isFancy;
            itemView.isColorFillButton = getEditor().getIsColorFillButton();

            // Selection state by mode. Normal draws nothing selected. Edit and EditOne follow
            // MultiSelectedValues, and isItemMultiSelected moves the cursor to this row. Any other
            // mode marks only the selected element.
            if (getButtonsGridMode() == pEnum.ButtonsGridModeEnum.Normal)
                itemView.setIsSelected(false);
            else {
                if ((getButtonsGridMode() == pEnum.ButtonsGridModeEnum.Edit) || (getButtonsGridMode() == pEnum.ButtonsGridModeEnum.EditOne)) {
                    if (!isItemMultiSelected(i))
                        itemView.setIsSelected(false);
                    else
                        itemView.setIsSelected(true);

                    if (multiSelect==true) {
                        if (!isItemMultiSelected(i))
                            itemView.setIsSelected(false);
                        else
                            itemView.setIsSelected(true);
                    }
                } else {
                    if (getSelectedElement() != i)
                        itemView.setIsSelected(false);
                    else
                        itemView.setIsSelected(true);

                    if (multiSelect==true) {
                        if (getSelectedElement() != i)
                            itemView.setIsSelected(false);
                        else
                            itemView.setIsSelected(true);
                    }
                }
            }

            itemView.ConstructView(clean);

            // Puts the cursor back on the selected row after this call moved it.
            Posiciona();

            return itemView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetInvalidated() {
            if (items!=null)
                clearItems();

            super.notifyDataSetInvalidated();
        }

        /**
         * With clear true the cache is dropped and rows are read again, as after a requery
         * (RefreshNew). With clear false it is kept, as when only the selection changes
         * (setSelectedElement, Refresh).
         */
        public void notifyDataSetChanged(boolean clear) {
            if (clear==true) {
                if (items!=null)
                    clearItems();
            }

            super.notifyDataSetChanged();
        }
    }

    /**
     * Changes the GridView column count only when it differs. A RecyclerView is left alone, and
     * the columns field is not updated here.
     */
    public void setNumColumns(int columns) {
        if (itemsView!=null) {
            if (itemsView instanceof GridView) {
                if (((GridView)itemsView).getNumColumns()!=columns)
                    ((GridView)itemsView).setNumColumns(columns);
            }
        }
    }

    /**
     * Shares the list with the parameter adapter and redraws it when it exists; an adapter created
     * later is built from this list.
     */
    public void setParametros(ArrayList<pCommonClases.ParameterButton> list) {
        parameters = list;
        if (parameterAdapter!=null) {
            parameterAdapter.parameters = parameters;
            parameterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the position without moving the data cursor, which Posiciona does, and redraws the
     * adapter of the current kind. The Default adapter keeps its row cache.
     */
    public void setSelectedElement(int position) {
        cursorPosition = position;
        switch (getViewKind()) {
            case Default:
                if (defaultAdapter!=null)
                    defaultAdapter.notifyDataSetChanged(false);
            break;
            case Colors:
                if (colorAdapter!=null)
                    colorAdapter.notifyDataSetChanged();
                break;
            case Buttons:
                if (buttonAdapter!=null)
                    buttonAdapter.notifyDataSetChanged();
                break;
            case Permissions:
                if (permissionAdapter!=null)
                    permissionAdapter.notifyDataSetChanged();
                break;
            case Devices:
                if (deviceAdapter!=null)
                    deviceAdapter.notifyDataSetChanged();
            break;
            case Parameters:
                if (parameterAdapter!=null)
                    parameterAdapter.notifyDataSetChanged();
                break;
            case ListWithImage:
                if (listWithImageAdapter!=null)
                    listWithImageAdapter.notifyDataSetChanged();
                break;
            case WebImages:
                if (webImageAdapter!=null)
                    webImageAdapter.notifyDataSetChanged();
                break;
            case WebImagesWithText:
                if (webImageWithTextAdapter!=null)
                    webImageWithTextAdapter.notifyDataSetChanged();
                break;
            case RVButtons:
                if (rvAdapter!=null)
                    rvAdapter.notifyDataSetChanged();
                break;
        }
    }

    public void setOnControlSelectListener(OnControlSelectListener onControlSelectListener) {
        this.onControlSelectListener = onControlSelectListener;
    }
    public void setOnItemMultiSelectChange(OnItemMultiSelectChange onItemMultiSelectChange) {
        this.onItemMultiSelectChange = onItemMultiSelectChange;
    }

    public void setOnReordenaListener(OnReordenaListener onReordenaListener) { this.onReordenaListener = onReordenaListener; }

    /**
     * Shares the list with webImageAdapter and sets that adapter on the RecyclerView again, so
     * every cell is bound anew. The catch covers itemsView not being a RecyclerView. An adapter
     * created later is built from this list.
     */
    public void setUrls(ArrayList<Url> imageUrls)
    {
        this.urls = imageUrls;
        if (webImageAdapter!=null) {
            webImageAdapter.urls = this.urls;
            webImageAdapter.notifyDataSetChanged();
            try {
                ((RecyclerView)itemsView).setAdapter(webImageAdapter);
            }
            catch (Exception e) {}
        }
    }

    /**
     * CreateVisualComponent overwrites the kind from the editor when there is one. Without an
     * editor, it has to be set before that call, since the view that gets built depends on it.
     */
    public void setViewKind(pEnum.GridViewKind kind) {
        this.viewKind = kind;
    }

    /**
     * Only a GridView is shown or hidden; the recycler kinds stay visible whatever their count.
     */
    public void showGrid()
    {
        if (emptyCardLayout!=null) {
            if (emptyCardLayout!=null) {
                emptyCardLayout.setVisibility(View.GONE);
            }
        }
        if (itemsView!=null) {
            if (itemsView instanceof GridView) {
                ((GridView)itemsView).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the grid, and shows the empty card when there is one.
     */
    public void showNoRecords()
    {
        if (itemsView!=null) {
            if (itemsView instanceof GridView) {
                ((GridView)itemsView).setVisibility(View.GONE);
            }
        }

        if (emptyCardLayout!=null) {
            if (emptyCardLayout!=null) {
                emptyCardLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * For RVButtons the adapter gets the new items and is redrawn. For other kinds, or before
     * rvAdapter exists, the items are only stored.
     */
    public void setButtons(fpEditGridViewRVItems rvItems) {
        this.rvItems = rvItems;
        switch (getViewKind()) {
            case RVButtons:
                if (rvAdapter!=null) {
                    rvAdapter.setData(this.rvItems);
                    rvAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * For Permissions the adapter gets the new items and is redrawn; otherwise they are only
     * stored for the adapter built later.
     */
    public void setButtons(fpEditGridViewPermissionItems items) {
        this.permissionItems = items;
        switch (getViewKind()) {
            case Permissions:
                if (permissionAdapter!=null) {
                    permissionAdapter.setData(items);
                    permissionAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Input of ImageWebDownloader: the address to fetch and the ImageView whose tag must still
     * equal that address when the image arrives.
     */
    public class ImageWebDownloaderParams {
        public String url;
        public ImageView image;
    }

    public interface fpEditGridViewWebImageAdapterClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * RecyclerView adapter of the WebImages kind. Each Url gets one circular cell whose thumbnail
     * Coil loads, and the cell background shows the selection or multi-selection state.
     */
    public class fpEditGridViewWebImageAdapter extends RecyclerView.Adapter<fpEditGridViewWebImageAdapter.DataObjectHolder> {
        public fpEditGridViewWebImageAdapterClickListener clickListener;
        public ViewGroup parent;
        public Context context;
        public ArrayList<Url> urls;

        public fpEditGridViewWebImageAdapter(Context context, ArrayList<fpEditGridView.Url> urls ) {
            this.context = context;
            this.urls = urls;
        }

        // Accessor for the parent view group captured in onCreateViewHolder
        public static ViewGroup parentOf(fpEditGridViewWebImageAdapter adapter) {
            return adapter.parent;
        }

        // Accessor for the registered item click listener
        public static fpEditGridViewWebImageAdapterClickListener clickListenerOf(fpEditGridViewWebImageAdapter adapter) {
            return adapter.clickListener;
        }

        public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public CircleImageView image;

            /**
             * Sizes the image from the width of the parent RecyclerView, which onCreateViewHolder
             * stores before building the holder: width minus 15 dp per gap, divided by columns,
             * times the editor's image scale (1 without editor). At density 2, with 900 px and 3
             * columns: 900 - 60 = 840, and 840 / 3 = 280 px at scale 1.
             */
            public DataObjectHolder(View itemView) {
                super(itemView);
                image = (CircleImageView) itemView.findViewById(R.id.gridview_item_image);

                int alto = ((RecyclerView)parent).getWidth();
                int spacing =  pBasics.DPtoPixels(15) * (columnsOf(fpEditGridView.this)-1);
                alto = alto - spacing;
                alto = alto / columns;


                double multiplicator;
                if (getEditor() != null) multiplicator = getEditor().getGridItemsImageScale(); else multiplicator = 1;
                alto = (int) (alto * multiplicator);

                RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) image.getLayoutParams();
                parms.height = alto;
                parms.width = alto;
                image.setLayoutParams(parms);

                int finalAlto = alto;
                image.findViewById(R.id.gridview_item_image).setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, finalAlto -1, finalAlto -1);
                    }
                });
                image.findViewById(R.id.gridview_item_image).setClipToOutline(true);

                itemView.setOnClickListener(this);
            }



            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the holder was built still
                // applies. getAdapterPosition gives -1 when the item is gone, and
                // selectRecyclerItem ignores that.
                fpEditGridViewWebImageAdapterClickListener listener = fpEditGridViewWebImageAdapter.this.clickListener;
                if (listener != null)
                    listener.onItemClick(getAdapterPosition(), v);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public fpEditGridViewWebImageAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stored before the holder is built, because the holder's constructor reads its width.
            this.parent = parent;
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.gridview_item_webimage, parent, false);
            return new fpEditGridViewWebImageAdapter.DataObjectHolder(view);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // With no list the grid is empty.
            if (urls != null) return urls.size();
            return 0;
        }

        public Object getItem(int position) {
            // ArrayList.get throws for a position outside the list.
            if (urls != null) return urls.get(position);
            return null;
        }

        @Override
        public void onBindViewHolder(fpEditGridViewWebImageAdapter.DataObjectHolder holder, int position) {

            // Theme drawables for the normal and selected backgrounds, resolved again on each
            // bind.
            int normalBackground = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_generic", "");
            int selectedBackground = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_generic_selected", "");


            // In Edit and EditOne the background follows MultiSelectedValues; in the other modes
            // it marks only the single selected element.
            if ((getButtonsGridMode() == pEnum.ButtonsGridModeEnum.Edit) || (getButtonsGridMode() == pEnum.ButtonsGridModeEnum.EditOne)) {
                if (multiSelect) {
                    if (!isItemMultiSelected(position))
                        holder.itemView.setBackgroundResource(normalBackground);
                    else
                        holder.itemView.setBackgroundResource(selectedBackground);

                } else {
                    if (!isItemMultiSelected(position))
                        holder.itemView.setBackgroundResource(normalBackground);
                    else
                        holder.itemView.setBackgroundResource(selectedBackground);
                }
            } else {
                if (multiSelect) {
                    if (getSelectedElement() != position)
                        holder.itemView.setBackgroundResource(normalBackground);
                    else
                        holder.itemView.setBackgroundResource(selectedBackground);
                } else {
                    if (getSelectedElement() != position)
                        holder.itemView.setBackgroundResource(normalBackground);
                    else
                        holder.itemView.setBackgroundResource(selectedBackground);
                }

            }


            // Coil loads the thumbnail into the cell's image without crossfade. enqueue returns at
            // once and the image arrives later. Exceptions while building the request are ignored,
            // so the cell still shows its background.
            if ( (urls.get(position) != null) ) {
                try {
                    ImageLoader imageLoader = Coil.imageLoader(context);
                    ImageRequest request = new ImageRequest.Builder(context)
                            .data(urls.get(position).thumbnail)
                            .crossfade(false)
                            .target(holder.image)
                            .build();
                    imageLoader.enqueue(request);
                } catch (Exception e) {
                    ;
                }
            }

        }

        public void setOnItemClickListener(final fpEditGridViewWebImageAdapterClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        /**
         * Shows the image for url from the local file cache when the file is there, and otherwise
         * starts ImageWebDownloader. The view's tag is set to url, so a download that finishes
         * after the view has moved to another address is not applied.
         */
        public final void loadImage(ImageView image,String url) {
            if (image == null) return;

            // The old bitmap is cleared only when the view is given a different address, so
            // binding the same image again does not blank it.
            if (!pBasics.isEquals(url, (String) (image.getTag()))) {
                image.setImageBitmap(null);
            }

            image.setTag(url);

            String imagefile = pImageDir.getImageForUrl(url);
            Bitmap bitmap = null;
            try {
                if (pBasics.isNotNullAndEmpty(imagefile) && (new File(imagefile).exists())) {
                    bitmap = pImage.getImageFromFile(imagefile);
                }
            } catch (Exception ignored) {
            }
            // A cached bitmap is shown only if the tag still matches. Without one, a download is
            // started for this view and address.
            if (bitmap != null) {
                try {
                    if (pBasics.isEquals(url, (String) (image.getTag())))
                        image.setImageBitmap(bitmap);
                } catch (Exception ignored) {
                }
            } else {
                fpEditGridView.ImageWebDownloaderParams p = new fpEditGridView.ImageWebDownloaderParams();
                p.url = url;
                p.image = image;
                new fpEditGridView.ImageWebDownloader().execute(p);
            }

        }

        /**
         * Finds the Url whose id equals uuid and returns its index in the grid's urls, which the
         * constructor and setUrls keep as the same list this adapter uses; -1 when none matches.
         */
        public int getItemPosition(String uuid) {
            for (Url url : urls) {
                if (pBasics.isEquals(uuid, url.id)) return urlListOf(fpEditGridView.this).indexOf(url);
            }
            return -1;
        }
    }

    /**
     * Adapter of the Colors kind. Each colour gets one cell that shows the colour, its hex text
     * and, when selected, a ring.
     */
    public class fpEditGridViewColorAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<Integer> colors = new ArrayList<>();

        public fpEditGridViewColorAdapter(Context pContext, ArrayList<Integer> pColors ) {
            this.context = pContext;
            this.colors = pColors;
        }

        @Override
        public int getCount() {
                if (colors != null)
                    return colors.size();
                else
                    return 0;
        }

        @Override
        public Object getItem(int position) {
            if (colors != null)
                return colors.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Background of an unselected cell: a rounded rectangle in the colour, with a 6 dp corner
         * radius and a 1 px border.
         */
        public LayerDrawable CreateColorDrawable(int Color) {

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color); // Inner color
            drawable.setCornerRadius(pUnits.dpToPx(6)); // Border radius
            drawable.setStroke(1, 0xffE0E0E0); // Border width and color

            Drawable[] layers = new Drawable[1];
            layers[0] = drawable;

            LayerDrawable layerDrawable = new LayerDrawable(layers);

            return layerDrawable;
        }

        /**
         * Background of the selected cell: a white rounded layer with a 6 px border, and the
         * colour on top, inset by 10 px on each side so the border shows around it.
         */
        public LayerDrawable CreateColorSelectedDrawable(int Color) {

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(0xFFFFFFFF); // Inner color
            drawable.setCornerRadius(pUnits.dpToPx(6)); // Border radius
            drawable.setStroke(6, 0xFFF44336); // Border width and color

            GradientDrawable drawable2 = new GradientDrawable();
            drawable2.setColor(Color); // Inner color
            drawable2.setCornerRadius(pUnits.dpToPx(6)); // Border radius
            drawable2.setStroke(0, 0xFFF44336); // No border

            Drawable[] layers = new Drawable[2];
            layers[0] = drawable;
            layers[1] = drawable2;

            LayerDrawable layerDrawable = new LayerDrawable(layers);
            layerDrawable.setLayerInset(1,10,10,10,10); //1 es el drawable2

            return layerDrawable;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new cell is inflated from the selected or unselected layout. A recycled cell keeps
            // the layout it was first inflated with and only gets its size, background and text
            // set again.
            RelativeLayout layout = (RelativeLayout) view;
            if (layout == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View itemView;
                if (getSelectedElement()!=position)
                    itemView = layoutInflater.inflate(R.layout.gridview_item_color, viewGroup, false);
                else
                    itemView = layoutInflater.inflate(R.layout.gridview_item_color_selected, viewGroup, false);

                if (getSelectedElement()!=position)
                    itemView.setBackgroundDrawable(CreateColorDrawable(colors.get(position)));
                else
                    itemView.setBackgroundDrawable(CreateColorSelectedDrawable(colors.get(position)));

                // The text colour comes from pColors.GetTextColorForSpot for the cell colour. The
                // text is the colour as eight hex digits including alpha, so -16777216 is shown as
                // #FF000000.
                int foreColor = pColors.GetTextColorForSpot(colors.get(position));
                ((TextView) itemView.findViewById(R.id.textViewColorHex)).setTextColor(foreColor);
                ((TextView) itemView.findViewById(R.id.textViewColorHex)).setText(String.format("#%08X", colors.get(position)));

                // The cell height is the column width divided by 1.4, then normalised. An 840 px
                // grid with 3 columns gives 280 / 1.4 = 200 px before pBasics.NormalizeHeight.
                int widthHeightPercentage = (int)(( ((GridView)viewGroup).getWidth() / columns)/1.4);
                AbsListLayoutHelper.applyListLayoutParams(AbsListView.LayoutParams.MATCH_PARENT,pBasics.NormalizeHeight(widthHeightPercentage),itemView);

                Posiciona();
                return itemView;
            } else {
                // A recycled cell follows the same height rule; columnsOf reads the same columns
                // field.
                int widthHeightPercentage = (int)(( ((GridView)viewGroup).getWidth() / columnsOf(fpEditGridView.this))/1.4);
                AbsListLayoutHelper.applyListLayoutParams(AbsListView.LayoutParams.MATCH_PARENT,pBasics.NormalizeHeight(widthHeightPercentage),view);

                if (getSelectedElement()!=position)
                    view.setBackgroundDrawable(CreateColorDrawable(colors.get(position)));
                else
                    view.setBackgroundDrawable(CreateColorSelectedDrawable(colors.get(position)));

                int foreColor = pColors.GetTextColorForSpot(colors.get(position));
                ((TextView) view.findViewById(R.id.textViewColorHex)).setTextColor(foreColor);
                ((TextView) view.findViewById(R.id.textViewColorHex)).setText(String.format("#%08X", colors.get(position)));

                Posiciona();
            }

            // In this branch, layout is the recycled view that was passed in.
            return layout;
        }
    }

    /**
     * Adapter of the ListWithImage kind. Each cursor row gets one cell with the name, an optional
     * second line, and a circular image from the image column, the URL column or both.
     */
    public class fpEditGridViewListWithImageAdapter extends BaseAdapter {
        public Context context;
        public pCursor cursor;

        public fpEditGridViewListWithImageAdapter(Context pContext, pCursor pCursor) {
            this.context = pContext;
            this.cursor = pCursor;
            if (cursor != null) {
                if (cursor.getCursor() != null) cursor.getCursor().moveToFirst();
            }
            if (this.getCount()==0)
                showNoRecords();
            else
                showGrid();
        }

        @Override
        public int getCount() {
            if (cursor != null) {
                if (cursor.getCursor() != null) {
                    return cursor.getCursor().getCount();
                } else return 0;
            } else return 0;
        }

        @Override
        public Object getItem(int position) {
            if (cursor != null) {
                try {
                    cursor.getCursor().moveToPosition(position);
                    return pBasics.getRecord(cursor.getCursor());
                } catch (Exception e) {
                    return null;
                }
            } else return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            LinearLayout layout = (LinearLayout) view;
            // Text colours for the unpressed and pressed states of the main and secondary lines.
            ColorStateList colors = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_pressed}
                    },
                    new int[]{
                            0xff212121,
                            0xffffffff
                    }
            );
            ColorStateList colors2 = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_pressed}
                    },
                    new int[]{
                            0xff616161,
                            0xffffffff
                    }
            );

            // New and recycled cells are filled the same way; only new ones are inflated.
            if (layout == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View itemView = layoutInflater.inflate(R.layout.gridview_item_listwithimage, viewGroup, false);

                itemView.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_components_white", ""));
                itemView.setElevation(pBasics.DPtoPixels(2));

                // The cursor is moved to this row to read it, and Posiciona puts it back on the
                // selected row before returning.
                cursor.getCursor().moveToPosition(position);
                ((TextView) itemView.findViewById(R.id.gridview_item_textmain)).setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldNombre)));
                ((TextView) itemView.findViewById(R.id.gridview_item_textmain)).setTextColor(colors);

                // The second line is shown only when an extended name field is configured.
                if (pBasics.isNotNullAndEmpty(fieldNombreExtended)) {
                    ((TextView)itemView.findViewById(R.id.gridview_item_textsecondary)).setVisibility(View.VISIBLE);
                    ((TextView)itemView.findViewById(R.id.gridview_item_textsecondary)).setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldNombreExtended)));
                    ((TextView)itemView.findViewById(R.id.gridview_item_textsecondary)).setTextColor(colors2);
                } else
                    ((TextView)itemView.findViewById(R.id.gridview_item_textsecondary)).setVisibility(View.GONE);

                // The oval outline is computed from the view's size when the outline is built, so
                // it follows the image's actual size.
                CircleImageView imageView = itemView.findViewById(R.id.gridview_item_image);
                imageView.findViewById(R.id.gridview_item_image).setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, view.getWidth()-1, view.getHeight()-1);
                    }
                });
                imageView.findViewById(R.id.gridview_item_image).setClipToOutline(true);


                // The image column is shown first when it holds bytes. With a URL field as well,
                // the view is then cleared and hidden until the cached web load calls back,
                // whatever its outcome, so the URL image replaces the blob.
                if (fieldImagen!=null) {
                    byte[] Image = cursor.getCursor().getBlob(cursor.getCursor().getColumnIndex(fieldImagen));
                    if (Image!=null) {
                        try {
                            Drawable img = pImage.getImageFromBytes(Image,getContext());
                            imageView.setImageDrawable(img);
                        } catch (Exception ignored) {
                        }
                    }
                }
                if (fieldUrl!=null) {
                    imageView.setTag(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldUrl)));
                    imageView.setImageBitmap(null);
                    imageView.setVisibility(View.INVISIBLE);
                    fpWebImage.performImageLoadingCached(imageView, cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldUrl)), 10, true, (success, tag, image, drawable) -> {
                        imageView.setVisibility(View.VISIBLE);
                    });
                }
                Posiciona();
                return itemView;
            } else {
                // A recycled cell gets the same background, elevation and content as a new one.
                view.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_components_white", ""));
                view.setElevation(pBasics.DPtoPixels(2));

                cursor.getCursor().moveToPosition(position);
                ((TextView) view.findViewById(R.id.gridview_item_textmain)).setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldNombre)));
                ((TextView) view.findViewById(R.id.gridview_item_textmain)).setTextColor(colors);

                if (pBasics.isNotNullAndEmpty(fieldNombreExtended)) {
                    ((TextView)view.findViewById(R.id.gridview_item_textsecondary)).setVisibility(View.VISIBLE);
                    ((TextView)view.findViewById(R.id.gridview_item_textsecondary)).setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldNombreExtended)));
                    ((TextView)view.findViewById(R.id.gridview_item_textsecondary)).setTextColor(colors2);
                } else
                    ((TextView)view.findViewById(R.id.gridview_item_textsecondary)).setVisibility(View.GONE);

                CircleImageView imageView = view.findViewById(R.id.gridview_item_image);
                imageView.findViewById(R.id.gridview_item_image).setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    }
                });
                imageView.findViewById(R.id.gridview_item_image).setClipToOutline(true);

                if (fieldImagen!=null) {
                    byte[] Image = cursor.getCursor().getBlob(cursor.getCursor().getColumnIndex(fieldImagen));
                    if (Image!=null) {
                        try {
                            Drawable img = pImage.getImageFromBytes(Image,getContext());
                            imageView.setImageDrawable(img);
                        } catch (Exception ignored) {
                        }
                    }
                }
                if (fieldUrl!=null) {
                    imageView.setTag(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldUrl)));
                    imageView.setImageBitmap(null);
                    imageView.setVisibility(View.INVISIBLE);
                    fpWebImage.performImageLoadingCached(imageView, cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldUrl)), 10, true, (success, tag, image, drawable) -> {
                        imageView.setVisibility(View.VISIBLE);
                    });
                }

                Posiciona();
            }

            return view;
        }
    }

    /**
     * RecyclerView adapter of the Buttons kind. Each pButtonSimple gets one cell with caption,
     * circular image, selection colours and a faded look when disabled.
     */
    public class fpEditGridViewButtonAdapter extends RecyclerView.Adapter<fpEditGridViewButtonAdapter.DataObjectHolder> {
        public ViewGroup parentView;
        public Context context;
        public fpEditGridViewButtonAdapterClickListener itemClickListener;

        public ArrayList<pButtonSimple> items;

        public Object getItem(int index) {
            if (items != null) {
                return items.get(index);
            }
            return null;
        }

        /**
         * Index of the first button whose Codigo equals code, or -1.
         */
        public int getItemPosition(String code) {
            for (pButtonSimple aButton : items) {
                if (pBasics.isEquals(code, aButton.Codigo)) {
                    return items.indexOf(aButton);
                }
            }
            return -1;
        }


        /**
         * The list is kept by reference; setButtons later swaps in the grid's new list.
         */
        public fpEditGridViewButtonAdapter(Context context, ArrayList<pButtonSimple> items) {
            this.context = context;
            this.items = items;
        }

        public void setOnItemClickListener(fpEditGridViewButtonAdapterClickListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        public void onBindViewHolder(DataObjectHolder holder, final int position) {
            int id = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"stdbtn_components_white", "");
            int ida = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"stdbtn_components_selected", "");

            // In Edit and EditOne the background and text colour follow MultiSelectedValues.
            // Otherwise only the single selected element gets the selected drawable and white
            // text.
            if (getButtonsGridMode()== pEnum.ButtonsGridModeEnum.Edit || getButtonsGridMode()== pEnum.ButtonsGridModeEnum.EditOne) {
                if (multiSelect) {
                    if (!isItemMultiSelected(position)) {
                        holder.itemView.setBackgroundResource(id);
                    } else {
                        holder.itemView.setBackgroundResource(ida);
                    }
                } else {
                    if (!isItemMultiSelected(position)) {
                        holder.itemView.setBackgroundResource(id);
                    } else {
                        holder.itemView.setBackgroundResource(ida);
                    }
                }
                if (isItemMultiSelected(position))
                    holder.textView.setTextColor(Color.WHITE);
                else
                    holder.textView.setTextColor(0xff242424);
            } else {
                if (multiSelect) {
                    if (getSelectedElement() != position) {
                        holder.itemView.setBackgroundResource(id);
                    } else {
                        holder.itemView.setBackgroundResource(ida);
                    }
                } else {
                    if (getSelectedElement() != position) {
                        holder.itemView.setBackgroundResource(id);
                    } else {
                        holder.itemView.setBackgroundResource(ida);
                    }
                }
                if (getSelectedElement() == position)
                    holder.textView.setTextColor(Color.WHITE);
                else
                    holder.textView.setTextColor(0xff242424);
            }

            // In full-image mode the caption is hidden. Otherwise it shows Nombre, looked up as a
            // language string when mustBeTranslated is set.
            if (multiSelect==true) {
                holder.textView.setVisibility(View.GONE);
            } else {
                if (!mustBeTranslated)
                    holder.textView.setText(items.get(position).Nombre);
                else
                    holder.textView.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(items.get(position).Nombre));
                if (getEditor()!=null) {
                    int lines = getEditor().getGridElementTextLines();
                    // More than one line gives a centred multi-line caption of that fixed line
                    // count; otherwise the caption is single-line.
                    if (lines>1) {
                        holder.textView.setSingleLine(false);
                        holder.textView.setLines(lines);
                        holder.textView.setMaxLines(lines);
                        holder.textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        holder.textView.setGravity(Gravity.CENTER);
                    } else {
                        holder.textView.setSingleLine(true);
                    }
                } else {
                    holder.textView.setSingleLine(true);
                }
                holder.textView.setTypeface(psCommon.INSTANCE.getTf_Normal());
            }
            // A desaturated button shows its image in grey through a zero-saturation colour
            // matrix, and it is drawn at 0.85 alpha instead of 1.
            Drawable image = items.get(position).Imagen;
            float minAlpha = 1;
            if (image != null) {
                try {
                    holder.imageView.setImageDrawable(items.get(position).Imagen);
                    if (items.get(position).Desaturate) {
                        ColorMatrix matrix = new ColorMatrix();
                        matrix.setSaturation(0);
                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                        holder.imageView.setColorFilter(filter);
                        minAlpha = 0.85f;
                    }
                } catch (Exception e) {}
            }

            // This adapter reads no cursor, yet it also puts the data cursor back on the selected
            // row on every bind.
            Posiciona();

            // Disabled buttons take no clicks, so the holder's click listener is not reached for
            // them.
            if (items.get(position).Enabled) {
                holder.itemView.setEnabled(true);
                holder.itemView.setClickable(true);
            } else {
                holder.itemView.setEnabled(false);
                holder.itemView.setClickable(false);
            }


            // Alpha is applied with setAlpha when pBasics.isPlus30 holds, and otherwise through a
            // zero-length AlphaAnimation that keeps its end state. Enabled buttons get minAlpha
            // (1, or 0.85 when desaturated); disabled ones get 0.3.
            if (pBasics.isPlus30()) {
                if (items.get(position).Enabled) {
                    holder.itemView.setAlpha(minAlpha);
                } else {
                    holder.itemView.setAlpha(0.3f);
                }
            } else {
                if (items.get(position).Enabled) {
                    final Animation animation = new AlphaAnimation(minAlpha, minAlpha);
                    animation.setDuration(0);
                    animation.setFillAfter(true);
                    holder.itemView.startAnimation(animation);
                } else {
                    final Animation animation = new AlphaAnimation(0.3f, 0.3f);
                    animation.setDuration(0);
                    animation.setFillAfter(true);
                    holder.itemView.startAnimation(animation);
                }
            }
            holder.textView.setHorizontallyScrolling(false);
        }

        @Override
        public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Stored before the holder is built, because the holder's constructor reads its width
            // when the editor gives no expected width.
            parentView = parent;
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.gridview_item, parent, false);

            return new DataObjectHolder(view);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            if (items!=null)
                return items.size();
            else
                return 0;
        }

        public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView textView;
            public CircleImageView imageView;

            /**
             * The image size uses the same formula as the default grid, taking the editor's
             * expected width when it is not -1 and the parent width otherwise. At density 2, with
             * expected width 1200, 4 columns and scale 0.8: (1200 - 90) / 4 = 277, 277 - 48 = 229,
             * and 229 * 0.8 = 183 px.
             */
            public DataObjectHolder(View itemView) {
                super(itemView);
                int id = R.id.gridview_item_image;
                textView = (TextView) itemView.findViewById(R.id.gridview_item_textmain);
                imageView = (CircleImageView) itemView.findViewById(id);

                int imageSize;

                if (getEditor()!=null && getEditor().getEditorExpectedWidth()!=-1) {
                    imageSize = (int) ((((getEditor().getEditorExpectedWidth() - (pBasics.DPtoPixels(15) * (columns - 1))) / columns) - (pBasics.DPtoPixels(12)*2)) * (getEditor() != null ? getEditor().getGridItemsImageScale() : 0.8));
                } else {
                    imageSize = (int) ((((((RecyclerView) parentView).getWidth() - (pBasics.DPtoPixels(15) * (fpEditGridView.columnsOf(fpEditGridView.this) - 1))) / columns) - (pBasics.DPtoPixels(12)*2)) * (getEditor() != null ? getEditor().getGridItemsImageScale() : 0.8));
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.imageView.getLayoutParams();
                layoutParams.height = imageSize;
                layoutParams.width = imageSize;
                this.imageView.setLayoutParams(layoutParams);

                final int finalImageSize = imageSize;
                this.imageView.findViewById(id).setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, finalImageSize - 1, finalImageSize - 1);
                    }
                });
                this.imageView.findViewById(id).setClipToOutline(true);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Reports the holder's adapter position, which is -1 when the item is gone;
                // selectRecyclerItem ignores negative positions.
                if (itemClickListener!=null)
                    itemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    public interface fpEditGridViewButtonAdapterClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * RecyclerView adapter of the WebImagesWithText kind. It works like the Buttons adapter, but
     * each image comes from the button's ImageUrl through the local file cache or
     * ImageWebDownloader, and disabled buttons are drawn at 0.7 alpha.
     */
    public class fpEditGridViewWebImageWithTextAdapter extends RecyclerView.Adapter<fpEditGridViewWebImageWithTextAdapter.DataObjectHolder> {
        public ViewGroup parentView;
        public Context context;
        public fpEditGridViewWebImageWithTextAdapterClickListener itemClickListener;

        public ArrayList<pButtonSimple> items;

        public Object getItem(int index) {
            if (items != null) {
                return items.get(index);
            }
            return null;
        }

        public int getItemPosition(String code) {
            for (pButtonSimple aButton : items) {
                if (pBasics.isEquals(code, aButton.Codigo)) {
                    return items.indexOf(aButton);
                }
            }
            return -1;
        }


        public fpEditGridViewWebImageWithTextAdapter(Context context, ArrayList<pButtonSimple> items) {
            this.context = context;
            this.items = items;
        }

        public void setOnItemClickListener(fpEditGridViewWebImageWithTextAdapterClickListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        public void onBindViewHolder(DataObjectHolder holder, final int position) {
            int id = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"stdbtn_generic", "");
            int ida = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"stdbtn_generic_selected", "");

            // Disabled items are faded and disabled, so their clicks are not delivered.
            if (!items.get(position).Enabled) {
                holder.itemView.setAlpha(0.7f);
                holder.itemView.setEnabled(false);
            } else {
                holder.itemView.setAlpha(1);
                holder.itemView.setEnabled(true);
            }

            // Same selection colouring as the Buttons adapter, but with the generic button
            // drawables.
            if (getButtonsGridMode()== pEnum.ButtonsGridModeEnum.Edit || getButtonsGridMode()== pEnum.ButtonsGridModeEnum.EditOne) {
                if (multiSelect) {
                    if (!isItemMultiSelected(position)) {
                        holder.itemView.setBackgroundResource(id);
                    } else {
                        holder.itemView.setBackgroundResource(ida);
                    }
                } else {
                    if (!isItemMultiSelected(position)) {
                        holder.itemView.setBackgroundResource(id);
                    } else {
                        holder.itemView.setBackgroundResource(ida);
                    }
                }
                if (isItemMultiSelected(position))
                    holder.textView.setTextColor(Color.WHITE);
                else
                    holder.textView.setTextColor(0xff242424);
            } else {
                if (multiSelect) {
                    if (getSelectedElement() != position) {
                        holder.itemView.setBackgroundResource(id);
                    } else {
                        holder.itemView.setBackgroundResource(ida);
                    }
                } else {
                    if (getSelectedElement() != position) {
                        holder.itemView.setBackgroundResource(id);
                    } else {
                        holder.itemView.setBackgroundResource(ida);
                    }
                }
                if (getSelectedElement() == position)
                    holder.textView.setTextColor(Color.WHITE);
                else
                    holder.textView.setTextColor(0xff242424);
            }

            // Here the caption is set on every bind, whatever the full-image flag says.
            if (!mustBeTranslated)
                holder.textView.setText(items.get(position).Nombre);
            else
                holder.textView.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(items.get(position).Nombre));
            if (getEditor()!=null) {
                int lines = getEditor().getGridElementTextLines();
                if (lines>1) {
                    holder.textView.setSingleLine(false);
                    holder.textView.setLines(lines);
                    holder.textView.setMaxLines(lines);
                    holder.textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    holder.textView.setGravity(Gravity.CENTER);
                } else {
                    holder.textView.setSingleLine(true);
                }
            } else {
                holder.textView.setSingleLine(true);
            }
            holder.textView.setTypeface(psCommon.INSTANCE.getTf_Normal());

            // Image loading errors are ignored, so the caption stays.
            if (items.get(position) != null) {
                try {
                    loadImage(holder.imageView, items.get(position).ImageUrl);
                } catch (Exception e) {
                }
            }
        }


        /**
         * Same cache-then-download logic as loadImage of the web image adapter, keyed by the
         * view's tag.
         */
        private void loadImage(ImageView image, String Url) {

            // A null view does nothing.
            if (image != null) {
                if (!pBasics.isEquals(Url, (String) image.getTag())) {
                    image.setImageBitmap(null);
                }
                image.setTag(Url);
                // pImageDir.getImageForUrl gives the local path where a download for this address
                // is stored; only an existing file is decoded.
                String ii = pImageDir.getImageForUrl(Url);

                Bitmap theBitmap = null;

                try {
                    if (pBasics.isNotNullAndEmpty(ii)) {
                        File theImage = new File(ii);
                        if (theImage.exists()) {
                            theBitmap = pImage.getImageFromFile(ii);
                        }
                    }
                } catch (Exception ex) {

                }


                if (theBitmap != null) {
                    try {
                        if (pBasics.isEquals(Url, (String) image.getTag())) {
                            image.setImageBitmap(theBitmap);
                        }
                        // YA LO HE CACHEADO
                    } catch (Exception ex) {}
                } else {
                    // TENGO QUE BAJARLO

                    ImageWebDownloaderParams iwdparams = new ImageWebDownloaderParams();
                    iwdparams.url = Url;
                    iwdparams.image = image;
                    // The task checks the tag again before downloading and again before showing
                    // the image.
                    new ImageWebDownloader().execute(iwdparams);

                }
            }


        }

        public Boolean IsHoneycomb(){
            return true;
        }

        @Override
        public fpEditGridViewWebImageWithTextAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            parentView = parent;
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.gridview_item, parent, false);

            return new fpEditGridViewWebImageWithTextAdapter.DataObjectHolder(view);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            if (items!=null)
                return items.size();
            else
                return 0;
        }

        public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView textView;
            public CircleImageView imageView;

            public DataObjectHolder(View itemView) {
                super(itemView);
                int id = R.id.gridview_item_image;
                textView = (TextView) itemView.findViewById(R.id.gridview_item_textmain);
                imageView = (CircleImageView) itemView.findViewById(id);

                // Sized by the same formula as the Buttons holder, always from the parent width.
                int imageSize = (int) (((((((RecyclerView) parentView).getWidth() - (pBasics.DPtoPixels(15) * (fpEditGridView.columnsOf(fpEditGridView.this) - 1))) / columns) - (pBasics.DPtoPixels(12)*2)) * (getEditor() != null ? getEditor().getGridItemsImageScale() : 0.8)));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.imageView.getLayoutParams();
                layoutParams.height = imageSize;
                layoutParams.width = imageSize;
                this.imageView.setLayoutParams(layoutParams);

                final int finalImageSize = imageSize;
                this.imageView.findViewById(id).setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, finalImageSize - 1, finalImageSize - 1);
                    }
                });
                this.imageView.findViewById(id).setClipToOutline(true);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (itemClickListener!=null)
                    itemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    public interface fpEditGridViewWebImageWithTextAdapterClickListener {
        void onItemClick(int position, View v);
    }
    /**
     * Adapter of the Devices kind. Each DeviceButton gets one card with a header and an icon
     * picked by the device code, plus two configuration lines when the device is filled.
     */
    public class fpEditGridViewDeviceAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<pCommonClases.DeviceButton> devices;

        public fpEditGridViewDeviceAdapter(Context context, ArrayList<pCommonClases.DeviceButton> l) {
            this.devices = new ArrayList<>();
            this.context = context;
            this.devices = l;
        }

        public Boolean IsHoneycomb() {
            return Boolean.TRUE;
        }


        //---returns the number of devices---
        @Override
        public int getCount() {
            if (devices!=null)
                return devices.size();
            else
                return 0;
        }

        //---returns the device at a position---
        @Override
        public Object getItem(int position) {
            if (devices!=null)
                return devices.get(position);
            else
                return null;
        }

        //---obtiene el indice del botón según un código de objeto--
        public int getItemPosition(String item) {
            // Index of the first device whose code equals item, or -1.
            for (pCommonClases.DeviceButton btn : devices) {
                if  (pBasics.isEquals(item,btn.getItemCodigo())) {
                    return devices.indexOf(btn);
                }
            }
            return -1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    @Override
    @SuppressLint("NewApi")
    // create or refill the cell view of a device
    public View getView(int position, View convertView, ViewGroup this_parent) {
        // New cards are inflated and sized. Recycled ones skip sizing but still get background,
        // header, texts and icon set again, since they may have shown another device.
        View layout = (RelativeLayout) convertView;

        if (layout == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.gridview_item_device, this_parent, false);

            // Filled devices get the filled card and header backgrounds; the others get the
            // not-filled ones.
            if ((devices.get(position)).getIsFilled()) {
                layout.setBackgroundResource(R.drawable.my_closedborderbutton_device_filled);
                LinearLayout llayout = layout.findViewById(R.id.gvi_layoutcabecera);
                llayout.setBackgroundResource(R.drawable.my_closedborder_device_filled_darker);
            } else {
                layout.setBackgroundResource(R.drawable.my_closedborderbutton_device_notfilled);
                LinearLayout llayout = layout.findViewById(R.id.gvi_layoutcabecera);
                llayout.setBackgroundResource(R.drawable.my_closedborder_device_notfilled_darker);
            }

            // IsHoneycomb returns true, so the card height is the column width divided by 2.4. A
            // 960 px grid with 4 columns gives 240 / 2.4 = 100 px.
            if (this.IsHoneycomb()) {
                GridView grv = (GridView)this_parent;

                int ancho = (int)(grv.getWidth() / grv.getNumColumns() / 2.4);

                AbsListLayoutHelper.applyListLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ancho, layout);
            } else {
                AbsListLayoutHelper.applyListLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 140, layout);
            }

            // Both start empty, so a code that matches no branch shows no icon and a blank header.
            Drawable d = null;
            String cabecera = "";

            // Each known code sets the icon and the header text. The codes are all different, so
            // at most one branch applies.
            if (pBasics.isEquals("PRT",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("deviceprn"));
                cabecera="Impresora de Tickets";
            }
            if (pBasics.isEquals("CO1",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("deviceprn"));
                cabecera="Impresora de Cocina 1";
            }
            if (pBasics.isEquals("CO2",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("deviceprn"));
                cabecera="Impresora de Cocina 2";
            }
            if (pBasics.isEquals("CO3",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("deviceprn"));
                cabecera="Impresora de Cocina 3";
            }
            if (pBasics.isEquals("CO4",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("deviceprn"));
                cabecera="Impresora de Cocina 4";
            }
            if (pBasics.isEquals("CO5",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("deviceprn"));
                cabecera="Impresora de Cocina 5";
            }
            if (pBasics.isEquals("CO6",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("deviceprn"));
                cabecera="Impresora de Cocina 6";
            }
            if (pBasics.isEquals("DRA",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("devicedra"));
                cabecera="Cajón Portamonedas";
            }
            if (pBasics.isEquals("VFD",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("devicevfd"));
                cabecera="Visor del Cliente";
            }
            if (pBasics.isEquals("SCN",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("devicescn"));
                cabecera="Escáner de Códigos de Barra";
            }
            if (pBasics.isEquals("SCA",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("devicesca"));
                cabecera="Balanza";
            }
            if (pBasics.isEquals("WAN",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("devicewan"));
                cabecera="Lector de tarjetas cliente";
            }
            if (pBasics.isEquals("TEF",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("devicetef"));
                cabecera="Terminal de Pago";
            }
            if (pBasics.isEquals("PRX",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("deviceprx"));
                cabecera="Lector de Proximidad";
            }
            if (pBasics.isEquals("VMA",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("devicevma"));
                cabecera="Maquina_Vending";
            }

            //La cabecera solo se traduce si el control lo indica.
            if (isTranslationEnabled(fpEditGridView.this))
                cabecera = cComponentsCommon.INSTANCE.getMasterLanguageString(cabecera);

            TextView nombre = layout.findViewById(R.id.gvi_textocabecera);
            nombre.setText(cabecera);
            nombre.setSingleLine(true);

            // Only filled devices show their two configuration lines. Otherwise the lines are
            // cleared, so a recycled card does not keep another device's text.
            if ((devices.get(position)).getIsFilled()) {
                TextView textovalor1 = layout.findViewById(R.id.gvi_texto1);
                textovalor1.setText((devices.get(position)).getConfigLine1());
                textovalor1.setSingleLine(true);

                TextView textovalor2 = layout.findViewById(R.id.gvi_texto2);
                textovalor2.setText((devices.get(position)).getConfigLine2());
                textovalor2.setSingleLine(true);
            } else {
                TextView textovalor1 = layout.findViewById(R.id.gvi_texto1);
                textovalor1.setText((""));
                textovalor1.setSingleLine(true);

                TextView textovalor2 = layout.findViewById(R.id.gvi_texto2);
                textovalor2.setText(("") );
                textovalor2.setSingleLine(true);
            }

            ImageView imageView = layout.findViewById(R.id.gvi_imagen);
            try {
                imageView.setImageDrawable(d);
            } catch (Exception e) {
            }
        } else {

            if ((devices.get(position)).getIsFilled()) {
                layout.setBackgroundResource(R.drawable.my_closedborderbutton_device_filled);
                LinearLayout llayout = layout.findViewById(R.id.gvi_layoutcabecera);
                llayout.setBackgroundResource(R.drawable.my_closedborder_device_filled_darker);
            } else {
                layout.setBackgroundResource(R.drawable.my_closedborderbutton_device_notfilled);
                LinearLayout llayout = layout.findViewById(R.id.gvi_layoutcabecera);
                llayout.setBackgroundResource(R.drawable.my_closedborder_device_notfilled_darker);
            }

            Drawable d = null;
            String cabecera = "";

            if (pBasics.isEquals("PRT",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("deviceprn"));
                cabecera="Impresora de Tickets";
            }
            if (pBasics.isEquals("CO1",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("deviceprn"));
                cabecera="Impresora de Cocina 1";
            }
            if (pBasics.isEquals("CO2",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("deviceprn"));
                cabecera="Impresora de Cocina 2";
            }
            if (pBasics.isEquals("CO3",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("deviceprn"));
                cabecera="Impresora de Cocina 3";
            }
            if (pBasics.isEquals("CO4",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("deviceprn"));
                cabecera="Impresora de Cocina 4";
            }
            if (pBasics.isEquals("CO5",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("deviceprn"));
                cabecera="Impresora de Cocina 5";
            }
            if (pBasics.isEquals("CO6",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("deviceprn"));
                cabecera="Impresora de Cocina 6";
            }
            if (pBasics.isEquals("DRA",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("devicedra"));
                cabecera="Cajón Portamonedas";
            }
            if (pBasics.isEquals("VFD",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("devicevfd"));
                cabecera="Visor del Cliente";
            }
            if (pBasics.isEquals("SCN",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("devicescn"));
                cabecera="Escáner de Códigos de Barra";
            }
            if (pBasics.isEquals("SCA",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("devicesca"));
                cabecera="Balanza";
            }
            if (pBasics.isEquals("WAN",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("devicewan"));
                cabecera="Lector de tarjetas cliente";
            }
            if (pBasics.isEquals("TEF",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("devicetef"));
                cabecera="Terminal de Pago";
            }
            if (pBasics.isEquals("PRX",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("deviceprx"));
                cabecera="Lector de Proximidad";
            }
            if (pBasics.isEquals("VMA",devices.get(position).getItemCodigo())) {
                d = cComponentsCommon.INSTANCE.getDrawable(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("devicevma"));
                cabecera="Maquina_Vending";
            }

            //La cabecera solo se traduce si el control lo indica.
            if (isTranslationEnabled(fpEditGridView.this))
                cabecera = cComponentsCommon.INSTANCE.getMasterLanguageString(cabecera);

            TextView nombre = layout.findViewById(R.id.gvi_textocabecera);
            nombre.setText(cabecera);
            nombre.setSingleLine(true);

            if ((devices.get(position)).getIsFilled()) {
                TextView textovalor1 = layout.findViewById(R.id.gvi_texto1);
                textovalor1.setText((devices.get(position)).getConfigLine1());
                textovalor1.setSingleLine(true);
                TextView textovalor2 = layout.findViewById(R.id.gvi_texto2);
                textovalor2.setText((devices.get(position)).getConfigLine2());
                textovalor2.setSingleLine(true);
            } else {
                TextView textovalor1 = layout.findViewById(R.id.gvi_texto1);
                textovalor1.setText((""));
                textovalor1.setSingleLine(true);
                TextView textovalor2 = layout.findViewById(R.id.gvi_texto2);
                textovalor2.setText(("") );
                textovalor2.setSingleLine(true);
            }

            ImageView imageView = layout.findViewById(R.id.gvi_imagen);
            try {
                imageView.setImageDrawable(d);
            } catch (Exception e) {
            }
        }

        // Puts the cursor back on the selected row.
        Posiciona();

        return layout;
        }

    }

    public class LabelHolder {
        public TextView label;
    }

    //region EDITGRIDVIEW
    public class fpEditGridViewParameterAdapter extends RecyclerView.Adapter<fpEditGridViewParameterAdapter.DataObjectHolder> {

        /**
         * Adapter of the Parameters kind. Each ParameterButton gets one row with its label and an
         * editing control chosen by the parameter kind. The controls write new values back into
         * the ParameterButton, and all but the time control also call its onControlClickListener.
         */
        public Context context = null;
        public LayoutInflater inflater;
        public ArrayList<pCommonClases.ParameterButton> parameters = new ArrayList<>();

        public fpEditGridViewParameterAdapter(Context context, ArrayList<pCommonClases.ParameterButton> parameters) {
            super();
            this.context = context;
            this.parameters = parameters;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public Object getItem(int position) {
            if (parameters!=null) {
                return parameters.get(position);
            } else
                return null;
        }

        /**
         * Index of the first parameter whose code equals codigo, or -1.
         */
        public int getItemPosition(String codigo) {
            for (pCommonClases.ParameterButton item : parameters) {
                if (pBasics.isEquals(codigo,item.getCodigo())) {
                    return parameters.indexOf(item);
                }
            }
            return -1;
        }

        // Row type per parameter kind; any other kind is shown as a time button
        @Override
        public int getItemViewType(int position) {
            // Edit, Button, Switch and ComboBox map to 0 to 3. onCreateViewHolder builds the
            // control from this number, and onBindViewHolder switches on it again.
            int rowtype = 0;

            switch (parameters.get(position).getKind()) {
                case Edit: {
                        rowtype = 0;
                        break;
                    }

                case Button: {
                        rowtype = 1;
                        break;
                    }

                case Switch: {
                        rowtype = 2;
                        break;
                    }

                case ComboBox: {
                        rowtype = 3;
                        break;
                   }

                default:
                    rowtype = 4;
            }
            return rowtype;
        }

        @Override
        public DataObjectHolder onCreateViewHolder(ViewGroup parent, int col) {
            // The row layout holds a label and a LinearLayout (R.id.RelativeLayout1) into which
            // the control for this view type is added; the holder keeps a reference to that
            // control.
            View v = inflater.inflate(R.layout.gridview_item_parametro, parent, false);
            ((TextView) v.findViewById(R.id.iLabel)).setTypeface(psCommon.INSTANCE.getTf_Normal());
            // On landscape cash registers the label is 120 dp tall.
            if (pBasics.isLandscapeCashRegister()) {
                ((TextView) v.findViewById(R.id.iLabel)).getLayoutParams().height = pBasics.DPtoPixels(120);
            }


            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            v.setElevation(pBasics.DPtoPixels(2));
            switch (col) {
                case 0: {
                    // A text control with a bare editor. Its domain object is attached only when
                    // the domain found is not AsIs, and onBindViewHolder does the same again with
                    // the parameter's own domain.
                    fpEditText textControl = new fpEditText(context);
                    textControl.setId(View.generateViewId());
                    textControl.setBackgroundResource(R.drawable.fpos_parameters_background_2padding);
                    textControl.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                    textControl.setViewHeight(60);
                    textControl.setParentView(((LinearLayout) v.findViewById(R.id.RelativeLayout1)));
                    fpEditor editor = new fpEditor();
                    editor.setEditorBold(true);
                    textControl.setEditor(editor);
                    textControl.setNoCaption(true);
                    fpDataDomain flimit = fpCommonDomains.GetDataDomainFindById(editor.getEditorDomain());
                    if ((flimit!=null) && (flimit.getDomain_Kind() != pEnum.DataDomainKind.AsIs)) {
                        fpDataDomain vLenghtDomain = fpDataDomainWrapper.InstanciaDomain(editor.getEditorDomain());
                        editor.setEditorDomainObject(vLenghtDomain);
                    }

                    // The control's view is built after its editor and parent are set, and only
                    // then added to the row.
                    textControl.CreateVisualComponent();

                    ((LinearLayout) v.findViewById(R.id.RelativeLayout1)).addView(textControl);


                    return new DataObjectHolder(v,textControl);
                }

                case 1: {
                    // Button, switch and time controls are built unbound: no data source, cursor
                    // or editor, and an empty caption.
                    fpEditButtonSimple button = new fpEditButtonSimple(context);
                    button.setCaption("");
                    button.setDataSource(null);
                    button.setDataCursor(null);
                    button.setEditor(null);
                    button.setParentView((LinearLayout) v.findViewById(R.id.RelativeLayout1));
                    button.setVisible(Boolean.TRUE);
                    button.setNoCaption(true);
                    button.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                    button.setViewHeight(60);
                    button.CreateVisualComponent();

                    ((LinearLayout) v.findViewById(R.id.RelativeLayout1)).addView(button);
                    return new DataObjectHolder(v,button);
                }

                case 2: {
                    fpEditSwitch control = new fpEditSwitch(context);
                    control.setBackgroundResource(R.drawable.fpos_parameters_background);
                    control.setCaption("");
                    control.setDataSource(null);
                    control.setDataCursor(null);
                    control.setEditor(null);
                    control.setParentView(((LinearLayout) v.findViewById(R.id.RelativeLayout1)));
                    control.setVisible(Boolean.TRUE);
                    control.setNoCaption(true);
                    // Switch captions are not translated.
                    control.IsTranslationEnabled = false;
                    control.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                    control.setViewHeight(60);
                    control.CreateVisualComponent();
                    ((LinearLayout) v.findViewById(R.id.RelativeLayout1)).addView(control);
                    return new DataObjectHolder(v, control);
                }

                case 3: {
                    fpEditComboBox comboBox = new fpEditComboBox(context);
                    comboBox.setId(View.generateViewId());
                    comboBox.setBackgroundResource(R.drawable.fpos_parameters_background_padding);
                    comboBox.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                    comboBox.setViewHeight(60);
                    comboBox.setParentView(((LinearLayout) v.findViewById(R.id.RelativeLayout1)));
                    fpEditor editor = new fpEditor();
                    editor.setEditorBold(true);
                    comboBox.setEditor(editor);
                    comboBox.setNoCaption(true);

                    comboBox.CreateVisualComponent();

                    ((LinearLayout) v.findViewById(R.id.RelativeLayout1)).addView(comboBox);
                    return new DataObjectHolder(v, comboBox);
                }

                default: {
                    // Any other kind gets the time button, which is made enabled and writable.
                    fpEditButtonTime timeButton = new fpEditButtonTime(context);
                    timeButton.setCaption("");
                    timeButton.setDataSource(null);
                    timeButton.setDataCursor(null);
                    timeButton.setEditor(null);
                    timeButton.setEnabled(true);
                    timeButton.setOnlyRead(Boolean.FALSE);
                    timeButton.setParentView(((LinearLayout) v.findViewById(R.id.RelativeLayout1)));
                    timeButton.setVisible(Boolean.TRUE);
                    timeButton.setNoCaption(true);
                    timeButton.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                    timeButton.setViewHeight(60);
                    timeButton.CreateVisualComponent();

                    ((LinearLayout) v.findViewById(R.id.RelativeLayout1)).addView(timeButton);

                    return new DataObjectHolder(v,timeButton);
                }
            }
        }

        @Override
        public void onBindViewHolder(DataObjectHolder holder, int position) {
            // Each bind sets the label and the row's enabled state, then configures the control
            // for the row's type.
            if (holder.labelView!=null)
                holder.labelView.setText(parameters.get(position).getLabelText());

            // The row root follows the parameter's enabled flag, and each control below applies
            // the same flag to itself.
            if (!parameters.get(position).isEnabled()) {
                holder.rootView.setEnabled(false);
            } else {
                holder.rootView.setEnabled(true);
            }

            switch (getItemViewType(position)) {
                case 0: {
                    // A new editor with the parameter's domain replaces the one set when the
                    // holder was created.
                    fpEditor editor = new fpEditor();
                    editor.setEditorDomain(parameters.get(position).getDomain());
                    editor.setEditorBold(true);
                    holder.textControl.setEditor(editor);

                    if (!parameters.get(position).isEnabled()) {
                        holder.textControl.setEnabled(Boolean.FALSE);
                    } else {
                        holder.textControl.setEnabled(Boolean.TRUE);
                    }

                    fpDataDomain flimit = fpCommonDomains.GetDataDomainFindById(editor.getEditorDomain());
                    if ((flimit != null) && (flimit.getDomain_Kind() != pEnum.DataDomainKind.AsIs)) {
                        fpDataDomain vLenghtDomain = fpDataDomainWrapper.InstanciaDomain(editor.getEditorDomain());
                        editor.setEditorDomainObject(vLenghtDomain);
                    }

                    holder.textControl.SetValue(parameters.get(position).getCurrentValue());
                    // The listeners look up the parameter through getBindingAdapterPosition at
                    // event time, not the bound position, so a recycled holder writes to the row
                    // it currently shows.
                    holder.textControl.setOnControlChangeValueListener(new OnControlChangeValueListener() {
                        @Override
                        public void onChangeValue(Object Sender, Object NewValue) {
                            fpEditText temp = (fpEditText)Sender;
                            parameters.get(holder.getBindingAdapterPosition()).setCurrentValue((String)NewValue);
                            if (parameters.get(holder.getBindingAdapterPosition()).onControlClickListener != null)
                                parameters.get(holder.getBindingAdapterPosition()).onControlClickListener.onClick(parameters.get(holder.getBindingAdapterPosition()));
                        }
                    });
                    // Each text change copies the control's value into the parameter and calls its
                    // listener, so the stored value follows the typing.
                    holder.textControl.getComponent().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            parameters.get(holder.getBindingAdapterPosition()).setCurrentValue((String)holder.textControl.GetValue());
                            if (parameters.get(holder.getBindingAdapterPosition()).onControlClickListener != null)
                                parameters.get(holder.getBindingAdapterPosition()).onControlClickListener.onClick(parameters.get(holder.getBindingAdapterPosition()));
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    break;
                }

                case 1: {
                    // Read-only makes the button only-read and disabled. The isEnabled check below
                    // runs last, so the final enabled state follows isEnabled.
                    holder.simpleButton.setOnlyRead(parameters.get(position).getReadOnly());
                    holder.simpleButton.setEnabled(!parameters.get(position).getReadOnly());
                    holder.simpleButton.SetValue(parameters.get(position).getCurrentValue());
                    holder.simpleButton.setOnControlClickListener(new OnControlClickListener() {
                        @Override
                        public void onClick(Object Sender, fpEditor fpEditor) {
                            fpEditButtonSimple temp = (fpEditButtonSimple)Sender;
                            parameters.get(holder.getBindingAdapterPosition()).setCurrentValue((String)temp.GetValue());
                            if (parameters.get(holder.getBindingAdapterPosition()).onControlClickListener != null)
                                parameters.get(holder.getBindingAdapterPosition()).onControlClickListener.onClick(parameters.get(holder.getBindingAdapterPosition()));
                        }
                    });
                    if (!parameters.get(position).isEnabled()) {
                        holder.simpleButton.setEnabled(Boolean.FALSE);
                    } else {
                        holder.simpleButton.setEnabled(Boolean.TRUE);
                    }
                    break;
                }

                case 2: {
                    // Yes and no labels and values are set before SetValue and RefreshContent.
                    holder.switchControl.setOnlyRead(parameters.get(position).getReadOnly());
                    holder.switchControl.setEnabled(!parameters.get(position).getReadOnly());
                    holder.switchControl.setTextYes(parameters.get(position).getLabelYes());
                    holder.switchControl.setTextNo(parameters.get(position).getLabelNo());
                    holder.switchControl.setValueYes(parameters.get(position).getValueYes());
                    holder.switchControl.setValueNo(parameters.get(position).getValueNo());
                    holder.switchControl.SetValue(parameters.get(position).getCurrentValue());
                    holder.switchControl.RefreshContent();
                    holder.switchControl.setOnControlClickListener(new OnControlClickListener() {
                        @Override
                        public void onClick(Object Sender, fpEditor fpEditor) {
                            fpEditSwitch control = (fpEditSwitch)Sender;
                            parameters.get(holder.getBindingAdapterPosition()).setCurrentValue((String)control.GetValue());
                            if (parameters.get(holder.getBindingAdapterPosition()).onControlClickListener != null)
                                parameters.get(holder.getBindingAdapterPosition()).onControlClickListener.onClick(parameters.get(holder.getBindingAdapterPosition()));
                        }
                    });
                    if (!parameters.get(position).isEnabled()) {
                        holder.switchControl.setEnabled(Boolean.FALSE);
                    } else {
                        holder.switchControl.setEnabled(Boolean.TRUE);
                    }
                    break;
                }

                case 3: {
                    fpEditor editor = new fpEditor();
                    editor.setEditorDomain(parameters.get(position).getDomain());
                    editor.setEditorBold(true);
                    // The combo box is marked required, then ForceNotRequired is set for
                    // parameters that are not mandatory.
                    holder.comboBox.REQUIRED = true;
                    holder.comboBox.setEditor(editor);
                    holder.comboBox.ForceNotRequired = !parameters.get(position).getMandatory();

                    fpDataDomain flimit = fpCommonDomains.GetDataDomainFindById(editor.getEditorDomain());
                    if ((flimit != null) && (flimit.getDomain_Kind() != pEnum.DataDomainKind.AsIs)) {
                        fpDataDomain vLenghtDomain = fpDataDomainWrapper.InstanciaDomain(editor.getEditorDomain());
                        editor.setEditorDomainObject(vLenghtDomain);
                    }
                    // The editor and its domain object are in place before RefreshEditor and
                    // SetValue run.
                    holder.comboBox.RefreshEditor();
                    holder.comboBox.SetValue(parameters.get(position).getCurrentValue());
                    holder.comboBox.setOnControlChangeValueListener(new OnControlChangeValueListener() {
                        @Override
                        public void onChangeValue(Object Sender, Object NewValue) {
                            fpEditComboBox combobox = (fpEditComboBox)Sender;
                            parameters.get(holder.getBindingAdapterPosition()).setCurrentValue((String)NewValue);
                            if (parameters.get(holder.getBindingAdapterPosition()).onControlClickListener != null)
                                parameters.get(holder.getBindingAdapterPosition()).onControlClickListener.onClick(parameters.get(holder.getBindingAdapterPosition()));
                        }
                    });
                    if (!parameters.get(position).isEnabled()) {
                        holder.comboBox.setEnabled(Boolean.FALSE);
                    } else {
                        holder.comboBox.setEnabled(Boolean.TRUE);
                    }
                    break;
                }

                case 4: {
                    holder.timeButton.setOnlyRead(parameters.get(position).getReadOnly());
                    holder.timeButton.SetValue(parameters.get(position).getCurrentValue());
                    // The time control only stores the new value; unlike the other kinds, it does
                    // not call the parameter's onControlClickListener.
                    holder.timeButton.setOnControlChangeValueListener(new OnControlChangeValueListener() {
                        @Override
                        public void onChangeValue(Object Sender, Object NewValue) {
                            parameters.get(holder.getBindingAdapterPosition()).setCurrentValue((String)NewValue);
                        }
                    });
                    if (!parameters.get(position).isEnabled()) {
                        holder.timeButton.setEnabled(Boolean.FALSE);
                    } else {
                        holder.timeButton.setEnabled(Boolean.TRUE);
                    }
                    break;
                }

                default: {
                    break;
                }
            }
        }

        @Override
        public void onViewRecycled(DataObjectHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            int val = 0;
            if (parameters!=null)
                val = parameters.size();
            return val;
        }

        /**
         * Holds the row, its label and the single control created for the row's view type; the
         * other control fields stay null.
         */
        public class DataObjectHolder extends RecyclerView.ViewHolder {
            public TextView labelView;
            public View rootView;
            public fpEditButtonSimple simpleButton;
            public fpEditButtonTime timeButton;
            public fpEditText textControl;
            public fpEditSwitch switchControl;
            public fpEditComboBox comboBox;

            /**
             * Base constructor; the others call it, keep their control and then find the label.
             */
            public DataObjectHolder(View itemView) {
                super(itemView);
                rootView = itemView;
            }

            public DataObjectHolder(View itemView, fpEditButtonTime buttonTime) {
                this(itemView);
                timeButton = buttonTime;
                labelView = (TextView) itemView.findViewById(R.id.iLabel);
            }

            public DataObjectHolder(View itemView, fpEditText textControl) {
                this(itemView);
                this.textControl = textControl;
                labelView = (TextView) itemView.findViewById(R.id.iLabel);
            }

            public DataObjectHolder(View itemView, fpEditButtonSimple simpleButton) {
                this(itemView);
                this.simpleButton = simpleButton;
                labelView = (TextView) itemView.findViewById(R.id.iLabel);
            }

            public DataObjectHolder(View itemView, fpEditSwitch switchControl) {
                this(itemView);
                this.switchControl = switchControl;
                labelView = (TextView) itemView.findViewById(R.id.iLabel);
            }

            public DataObjectHolder(View itemView, fpEditComboBox comboBox) {
                this(itemView);
                this.comboBox = comboBox;
                labelView = (TextView) itemView.findViewById(R.id.iLabel);
            }
        }
    }

    public interface fpEditGridViewAdapterClickListener {
        void onItemClick(int position, View v);
        void onItemLongClick(int position, View v);
    }

    /**
     * Cursor-backed adapter that draws each row as a switch-like cell: the active background when
     * the editor's selected field holds A, the inactive one otherwise, with the name from
     * fieldNombre.
     */
    public class fpEditGridViewPermissionBBDDAdapter extends BaseAdapter {
        public Context context;
        public pCursor cursor;

        // Always treated as Honeycomb or later
        public Boolean IsHoneycomb() {
            return Boolean.TRUE;
        }

        public fpEditGridViewPermissionBBDDAdapter(Context context, pCursor cursor) {
            this.context = context;
            this.cursor=cursor;

            // The cursor is moved to its first row at construction.
            if (this.cursor!=null)
                if (this.cursor.getCursor()!=null)
                    this.cursor.getCursor().moveToFirst();
        }

        @Override
        public int getCount() {
            if (this.cursor==null) return 0;
            if (this.cursor.getCursor()==null) return 0;

            return this.cursor.getCursor().getCount();
        }

        @Override
        public Object getItem(int position) {
            if (this.cursor==null) return null;

            try {
                this.cursor.getCursor().moveToPosition(position);
                return pBasics.getRecord(this.cursor.getCursor());
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            int w;

            // A recycled cell skips inflation and sizing but is filled again from the cursor.
            View grid = (RelativeLayout) convertView;

            if (grid==null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                grid = inflater.inflate(R.layout.gridview_item_permission,parent,false);

                if (IsHoneycomb()) {
                    GridView g = (GridView)parent;
                    w = g.getWidth() / g.getNumColumns();
                    // New cells wrap their content.
                    grid.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    AbsListLayoutHelper.applyListLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, grid);
                }

                this.cursor.getCursor().moveToPosition(position);

                // A row counts as active when the column named by the editor's selected field
                // holds A.
                if (pBasics.isEquals("A", this.cursor.getCursor().getString(this.cursor.getCursor().getColumnIndex(getEditor().getFieldSelected().getFieldName()))))
                    grid.setBackgroundResource(R.drawable.my_closedborderswitch_active);
                else
                    grid.setBackgroundResource(R.drawable.my_closedborderswitch_inactive);

                // With translation on, the name goes through the master language lookup before it
                // is shown.
                if (!isTranslationEnabled(fpEditGridView.this))
                    ((TextView) grid.findViewById(R.id.gridview_item_textmain)).setText(this.cursor.getCursor().getString(this.cursor.getCursor().getColumnIndex(fieldNombre)));
                else
                    ((TextView) grid.findViewById(R.id.gridview_item_textmain)).setText(cComponentsCommon.INSTANCE.getMasterLanguageString(this.cursor.getCursor().getString(this.cursor.getCursor().getColumnIndex(fieldNombre))));

                ((TextView) grid.findViewById(R.id.gridview_item_textmain)).setTextSize(18);
                Posiciona();
            }
            else {
                this.cursor.getCursor().moveToPosition(position);

                if (pBasics.isEquals("A", this.cursor.getCursor().getString(this.cursor.getCursor().getColumnIndex(getEditor().getFieldSelected().getFieldName()))))
                    grid.setBackgroundResource(R.drawable.my_closedborderswitch_active);
                else
                    grid.setBackgroundResource(R.drawable.my_closedborderswitch_inactive);

                if (!isTranslationEnabled(fpEditGridView.this))
                    ((TextView) grid.findViewById(R.id.gridview_item_textmain)).setText(this.cursor.getCursor().getString(this.cursor.getCursor().getColumnIndex(fieldNombre)));
                else
                    ((TextView) grid.findViewById(R.id.gridview_item_textmain)).setText(cComponentsCommon.INSTANCE.getMasterLanguageString(this.cursor.getCursor().getString(this.cursor.getCursor().getColumnIndex(fieldNombre))));

                ((TextView) grid.findViewById(R.id.gridview_item_textmain)).setTextSize(18);
                Posiciona();
            }

            return grid;
        }
    }

    /**
     * Downloads an image for an ImageView and shows it, as long as the view's tag still equals the
     * address. doInBackground runs off the main thread and onPostExecute runs on it.
     */
    public class ImageWebDownloader extends AsyncTask<ImageWebDownloaderParams,String,Boolean> {
        public ImageWebDownloaderParams params;
        public String localPath;

        @Override
        public Boolean doInBackground(ImageWebDownloaderParams... paramsArray) {
            params = paramsArray[0];

            // The view has moved to another address before the task started, so nothing is
            // downloaded.
            if (!pBasics.isEquals(params.url,(String)params.image.getTag())) {
                return false;
            }

            // The local path for the address comes from pImageDir. LargeDownloadFromUrl returns
            // the path it wrote, or null on failure, and that decides the task's result.
            localPath = pImageDir.getImageForUrl(params.url);

            localPath = pDownloader.LargeDownloadFromUrl(params.url, localPath,null,0);

            return (localPath!=null);
        }

        @Override
        public void onPostExecute(Boolean result) {
            // On success the file is decoded and shown only if the view still stands for the same
            // address; decoding errors leave the view unchanged.
            if (result) {

                if (params.image!=null) {

                    Bitmap bm = null;
                    try {
                        if (pBasics.isNotNullAndEmpty(localPath)) {
                            if (new File(localPath).exists())
                                bm = pImage.getImageFromFile(localPath);
                        }
                    } catch (Exception ignored) {
                    }

                    if (bm != null) {
                        try {
                            if (pBasics.isEquals(params.url,(String)params.image.getTag())) {
                                params.image.setImageBitmap(bm);
                            }
                        } catch (Exception ignored) {

                        }
                    }

                }
            }
        }

    }


    /**
     * Builds the RecyclerView used by the WebImages, WebImagesWithText, Buttons and Parameters
     * kinds. Like the grid, the adapter is bound on the first draw, once the width that the item
     * holders size themselves from is known.
     */
    public void CreateVisualComponent_RecyclerView() {
        itemsView = new RecyclerView(context);
        ((RecyclerView) itemsView).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((RecyclerView) itemsView).setClipToPadding(false);
        if (getEditor() != null) {
            // Mode, translation flag, fancy flag and columns are copied from the editor before the
            // layout manager is built.
            buttonsGridMode = getEditor().getButtonsGridMode();
            mustBeTranslated = getEditor().getMustBeTranslated();
            setIsFancy(getEditor().getIsFancy());
            columns = pBasics.isPlus8Inch() ? getEditor().getGridCols() : getEditor().getGridColsLow();
        }
        // GridLayoutManager needs a span count of at least 1, so a zero or negative column count
        // becomes 1.
        if (columns < 1) columns = 1;
        // Parameters are shown one per row; the other kinds use the editor's column count.
        ((RecyclerView) itemsView).setLayoutManager(new GridLayoutManager(context, getViewKind() == pEnum.GridViewKind.Parameters ? 1 : columns));

        // Unlike the GridView path, this listener does not wait for a data source: it binds on the
        // first pre-draw, removing itself first.
        final ViewTreeObserver observer = ((RecyclerView) itemsView).getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (((RecyclerView) itemsView).getAdapter() == null) {
                    if (observer.isAlive())
                        observer.removeOnPreDrawListener(this);
                    else
                        ((RecyclerView) itemsView).getViewTreeObserver().removeOnPreDrawListener(this);

                    switch (getViewKind()) {
                        case WebImages:
                            // Each adapter takes the list the grid holds at binding time; the
                            // setters later share a new list with it.
                            webImageAdapter = new fpEditGridViewWebImageAdapter(context, urls);
                            webImageAdapter.setOnItemClickListener(new fpEditGridViewWebImageAdapterClickListener() {
                                @Override
                                public void onItemClick(int position, View v) {
                                    selectRecyclerItem(position);
                                }
                            });
                            ((RecyclerView) itemsView).setAdapter(webImageAdapter);
                            break;
                        case WebImagesWithText:
                            webImageWithTextAdapter = new fpEditGridViewWebImageWithTextAdapter(context, buttons);
                            webImageWithTextAdapter.setOnItemClickListener(new fpEditGridViewWebImageWithTextAdapterClickListener() {
                                @Override
                                public void onItemClick(int position, View v) {
                                    selectRecyclerItem(position);
                                }
                            });
                            ((RecyclerView) itemsView).setAdapter(webImageWithTextAdapter);
                            break;
                        case Buttons:
                            buttonAdapter = new fpEditGridViewButtonAdapter(context, buttons);
                            buttonAdapter.setOnItemClickListener(new fpEditGridViewButtonAdapterClickListener() {
                                @Override
                                public void onItemClick(int position, View v) {
                                    selectRecyclerItem(position);
                                }
                            });
                            ((RecyclerView) itemsView).setAdapter(buttonAdapter);
                            break;
                        case Parameters:
                            // Parameter rows take no item clicks; their controls report their
                            // changes themselves.
                            parameterAdapter = new fpEditGridViewParameterAdapter(context, parameters);
                            ((RecyclerView) itemsView).setAdapter(parameterAdapter);
                            break;
                    }
                    if (bindingCallback != null)
                        bindingCallback.bindCompleted();
                }
                return true;
            }
        });
        container.addView((RecyclerView) itemsView);
    }

    /**
     * Builds the RecyclerView of the RVButtons kind: sections take a whole row and items share it
     * by the editor's column count. Clicks report the item code.
     */
    public void CreateVisualComponent_RecyclerViewNew() {
        itemsView = new RecyclerView(context);
        ((RecyclerView) itemsView).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((RecyclerView) itemsView).setClipToPadding(false);
        if (getEditor() != null) {
            buttonsGridMode = getEditor().getButtonsGridMode();
            // Only the mode and the column count are taken from the editor here.
            columns = pBasics.isPlus8Inch() ? getEditor().getGridCols() : getEditor().getGridColsLow();
        }
        // Clamped to 1, as in the other recycler path.
        if (columns < 1) columns = 1;
        final GridLayoutManager layoutManager = new GridLayoutManager(context, columns);
        // Section headers take a whole row and items one span each: with 3 columns, a header fills
        // its row and items sit three to a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 is a section header (see fpEditGridViewRV.getItemViewType).
                return (rvAdapter != null && rvAdapter.getItemViewType(position) == 1) ? layoutManager.getSpanCount() : 1;
            }
        });
        ((RecyclerView) itemsView).setLayoutManager(layoutManager);

        // Bound at once from rvItems, without waiting for a pre-draw.
        rvAdapter = new fpEditGridViewRV(rvItems);
        // A click reports the item code, with the already-selected flag false, and changes the
        // value. A long click only calls onLongSelect. Neither touches the selection position or
        // MultiSelectedValues.
        rvAdapter.setOnElementSelected(new fpEditGridViewRV.OnElementSelected() {
            @Override
            public void onClick(Object source, Object itemCode, fpEditGridViewRVItems.rvItem info) {
                if (onControlSelectListener != null)
                    onControlSelectListener.onSelect(itemsView, itemCode, false, getLayer());
                ControlChangeValue(itemCode);
            }

            @Override
            public void onLongClick(Object source, Object itemCode, fpEditGridViewRVItems.rvItem info) {
                if (onControlSelectListener != null)
                    onControlSelectListener.onLongSelect(itemsView, itemCode, getLayer());
            }
        });
        ((RecyclerView) itemsView).setAdapter(rvAdapter);
        container.addView((RecyclerView) itemsView);
        // With no deferred binding, the callback fires before this method returns.
        if (bindingCallback != null)
            bindingCallback.bindCompleted();
    }

    /**
     * Item click of the recycler kinds, with the same rules as the grid's item click: in Edit and
     * EditOne modes the item's multi-select flag flips, and the listener gets the item's value.
     */
    public void selectRecyclerItem(int position) {
        // RecyclerView.NO_POSITION when the item went away before the click was handled.
        if (position < 0) return;
        // Read before setSelectedElement, as in the grid click handler, so it tells whether the
        // item was already selected.
        boolean selected = getSelectedElement() == position;
        setSelectedElement(position);
        if ((getButtonsGridMode() == pEnum.ButtonsGridModeEnum.Edit) || (getButtonsGridMode() == pEnum.ButtonsGridModeEnum.EditOne)) {
            // Refresh redraws the items and keeps the row cache.
            setItemMultiSelected(position, !isItemMultiSelected(position));
            Refresh();
        }
        Object val = null;
        // For WebImages the reported value is the image url, while GetValue and SetValue work with
        // its id; every other kind reports the item code.
        switch (getViewKind()) {
            case WebImages:
                // The value of a web image is its URL, which maps to the locally cached file.
                val = ((Url) webImageAdapter.getItem(position)).url;
                break;
            default:
                val = getItemCode(position);
                break;
        }
        if (onControlSelectListener != null)
            onControlSelectListener.onSelect(itemsView, val, selected, getLayer());
        ControlChangeValue(val);
    }

    public int getSelectedElement() {
        return cursorPosition;
    }

    /**
     * Moves the data cursor to the selected row (to -1 when nothing is selected) and returns the
     * selected position. The adapters move the shared cursor while reading rows, and call this to
     * put it back; a newly selected row is notified to the cursor's listeners (pCursor.reconcilePosition).
     */
    public int Posiciona() {
        int position = getSelectedElement();
        if (getDataCursor() != null && getDataCursor().getCursor() != null) {
            // A negative position puts the cursor before the first row, where a following
            // moveToNext lands on row 0.
            if (position >= 0)
                getDataCursor().reconcilePosition(position);
            else
                getDataCursor().moveToPosition(-1);
        }
        return position;
    }

    /**
     * Number of items of the current view kind, read from the data the adapters show.
     */
    public int getItemCount() {
        // RVButtons is not listed and gets 0, so getItemCode, multi-selection, GetValue and
        // SetValue find no item for it.
        switch (getViewKind()) {
            case Default:
            case ListWithImage:
            case Permissions:
                if (getDataCursor() != null && getDataCursor().getCursor() != null)
                    return getDataCursor().getCursor().getCount();
                return 0;
            case Colors:
                return colorList != null ? colorList.size() : 0;
            case WebImages:
                return urls != null ? urls.size() : 0;
            case Buttons:
            case WebImagesWithText:
                return buttons != null ? buttons.size() : 0;
            case Devices:
                return deviceButtons != null ? deviceButtons.size() : 0;
            case Parameters:
                return parameters != null ? parameters.size() : 0;
        }
        return 0;
    }

    /**
     * Code of the item at a position: the code field of a cursor row, a button's Codigo, a device
     * or parameter code, a web image id, or the colour value as text. Null when there is none.
     * Cursor kinds leave the data cursor on that row.
     */
    public String getItemCode(int position) {
        // The bounds check also covers a missing data cursor, because getItemCount is 0 then.
        if (position < 0 || position >= getItemCount()) return null;
        switch (getViewKind()) {
            case Default:
            case ListWithImage:
            case Permissions:
                // moveToPosition returns false when the row cannot be reached.
                if (fieldCodigo == null || !getDataCursor().getCursor().moveToPosition(position)) return null;
                return getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(fieldCodigo));
            case Colors:
                // A colour's code is its signed decimal value: the Integer -16777216 gives the
                // text -16777216.
                return String.valueOf(colorList.get(position));
            case WebImages:
                return urls.get(position).id;
            case Buttons:
            case WebImagesWithText:
                return buttons.get(position).Codigo;
            case Devices:
                return deviceButtons.get(position).getItemCodigo();
            case Parameters:
                return parameters.get(position).getCodigo();
        }
        return null;
    }

    /**
     * Position of the item whose code matches, or -1.
     */
    public int getItemPosition(String code) {
        // Calls getItemCode for each position in turn, so for cursor kinds the cursor moves once
        // per row and stays on the last row read; call Posiciona afterwards.
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (pBasics.isEquals(code, getItemCode(i))) return i;
        }
        return -1;
    }

    /**
     * An item is multi-selected when its code is in MultiSelectedValues.
     */
    public boolean isItemMultiSelected(int position) {
        // False when the position has no code, which includes positions out of range.
        String code = getItemCode(position);
        return code != null && MultiSelectedValues.contains(code);
    }

    /**
     * Adds or removes the item's code in MultiSelectedValues and reports the change to
     * onItemMultiSelectChange with the editor and the position.
     */
    public void setItemMultiSelected(int position, boolean checked) {
        // A position without a code changes nothing and fires no callback. A code is never added
        // twice: with [A], checking B gives [A, B], and unchecking A then gives [B].
        String code = getItemCode(position);
        if (code == null) return;
        if (checked) {
            if (!MultiSelectedValues.contains(code))
                MultiSelectedValues.add(code);
        } else
            MultiSelectedValues.remove(code);
        if (onItemMultiSelectChange != null)
            onItemMultiSelectChange.onChange(getEditor(), position, checked);
    }

    /**
     * The value is the code of the selected item (see getItemCode), or null with no selection.
     */
    @Override
    public Object GetValue() {
        // With no selection (-1) the code is null. getItemCode may move the cursor, so Posiciona
        // puts it back.
        String code = getItemCode(getSelectedElement());
        Posiciona();
        return code;
    }

    /**
     * Selects the item whose code equals the value; a value that matches none clears the
     * selection.
     */
    @Override
    public void SetValue(Object value) {
        // The value is turned into text, so an Integer 7 matches the code 7. null, or a value with
        // no match, selects -1. With codes 3 and 7, SetValue(7) selects position 1.
        setSelectedElement(getItemPosition(value != null ? String.valueOf(value) : null));
        Posiciona();
    }

    /**
     * A cursor row is a URL record when a URL field is configured and the row holds a URL there.
     */
    public boolean isUrlRecord(android.database.Cursor cursor) {
        // False when no URL field is configured, when the cursor lacks that column, or when the
        // row's value is null or empty.
        if (!pBasics.isNotNullAndEmpty(fieldUrl)) return false;
        int index = cursor.getColumnIndex(fieldUrl);
        return index >= 0 && pBasics.isNotNullAndEmpty(cursor.getString(index));
    }

    public void setIsFancy(boolean isFancy) {
        this.isFancyMode = isFancy;
    }

    /**
     * Full-image items hide their caption; the adapters read this flag as multiSelect.
     */
    public void setIsFullImage(boolean isFullImage) {
        this.multiSelect = isFullImage;
    }

    public void setEditGridViewBindingCallback(IEditGridViewBindingCallback callback) {
        this.bindingCallback = callback;
    }

    public ArrayList<pButtonSimple> getButtons() {
        return buttons;
    }

    /**
     * The list is shared with the Buttons or WebImagesWithText adapter, not copied, and the adapter
     * is refreshed if it exists.
     */
    public void setButtons(ArrayList<pButtonSimple> buttons) {
        this.buttons = buttons;
        if (buttonAdapter != null) {
            buttonAdapter.items = this.buttons;
            buttonAdapter.notifyDataSetChanged();
        }
        if (webImageWithTextAdapter != null) {
            webImageWithTextAdapter.items = this.buttons;
            webImageWithTextAdapter.notifyDataSetChanged();
        }
    }

    public ArrayList<Integer> getColores() {
        return colorList;
    }

    /**
     * The list is shared with the colour adapter. A Colors grid that has no adapter yet (it has no
     * data source to bind on the first draw) gets one here.
     */
    public void setColores(ArrayList<Integer> colores) {
        this.colorList = colores;
        if (colorAdapter != null) {
            colorAdapter.colors = this.colorList;
            colorAdapter.notifyDataSetChanged();
        } else if (itemsView instanceof GridView && getViewKind() == pEnum.GridViewKind.Colors) {
            colorAdapter = new fpEditGridViewColorAdapter(context, this.colorList);
            ((GridView) itemsView).setAdapter(colorAdapter);
        }
    }

    public ArrayList<pCommonClases.DeviceButton> getDevices() {
        return deviceButtons;
    }

    /**
     * Shares the list with deviceAdapter and redraws it when it exists; an adapter created later
     * is built from this list.
     */
    public void setDevices(ArrayList<pCommonClases.DeviceButton> devices) {
        this.deviceButtons = devices;
        if (deviceAdapter != null) {
            deviceAdapter.devices = this.deviceButtons;
            deviceAdapter.notifyDataSetChanged();
        }
    }

    public ArrayList<pCommonClases.ParameterButton> getParametros() {
        return parameters;
    }

    public fpEditGridViewPermissionItems getPermissionButtons() {
        return permissionItems;
    }

    public fpEditGridViewRVItems getRVButtons() {
        return rvItems;
    }

    public ArrayList<Url> getUrls() {
        return urls;
    }

    /**
     * Redraws the items of the current view kind from the data they already hold (selection and
     * multi-selection changes). The Default adapter keeps its cached rows.
     */
    public void Refresh() {
        refreshAdapter(false);
    }

    /**
     * Redraws after the data cursor was queried again: the Default adapter drops its cached rows
     * so they are read anew.
     */
    public void RefreshNew() {
        refreshAdapter(true);
    }

    /** The data cursor was queried again (a row saved or deleted on a card): the items are read anew. */
    @Override
    public void CursorRefreshedEvent(pCursor sender) {
        RefreshNew();
    }

    /**
     * Only the Default adapter uses clear; every other kind is just notified.
     */
    public final void refreshAdapter(boolean clear) {
        switch (getViewKind()) {
            case Default:
                if (defaultAdapter != null) defaultAdapter.notifyDataSetChanged(clear);
                break;
            case ListWithImage:
                if (listWithImageAdapter != null) listWithImageAdapter.notifyDataSetChanged();
                break;
            case Colors:
                if (colorAdapter != null) colorAdapter.notifyDataSetChanged();
                break;
            case Permissions:
                if (permissionAdapter != null) permissionAdapter.notifyDataSetChanged();
                break;
            case Devices:
                if (deviceAdapter != null) deviceAdapter.notifyDataSetChanged();
                break;
            case Buttons:
                if (buttonAdapter != null) buttonAdapter.notifyDataSetChanged();
                break;
            case Parameters:
                if (parameterAdapter != null) parameterAdapter.notifyDataSetChanged();
                break;
            case WebImages:
                if (webImageAdapter != null) webImageAdapter.notifyDataSetChanged();
                break;
            case WebImagesWithText:
                if (webImageWithTextAdapter != null) webImageWithTextAdapter.notifyDataSetChanged();
                break;
            case RVButtons:
                if (rvAdapter != null) rvAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Applies the editor's column count again (it depends on the screen size) and redraws the
     * items.
     */
    public void RefreshButtonsLayout() {
        // A column count below 1 is ignored, and Parameters keep their single span. Recycler
        // holders size their images when they are created, so holders already built keep the old
        // size until new ones are created.
        if (getEditor() != null) {
            int cols = pBasics.isPlus8Inch() ? getEditor().getGridCols() : getEditor().getGridColsLow();
            if (cols >= 1) {
                if (itemsView instanceof GridView) {
                    // The columns field and the GridView's own column count are kept equal.
                    columns = cols;
                    setNumColumns(cols);
                } else if (itemsView instanceof RecyclerView && ((RecyclerView) itemsView).getLayoutManager() instanceof GridLayoutManager
                        && getViewKind() != pEnum.GridViewKind.Parameters) {
                    columns = cols;
                    ((GridLayoutManager) ((RecyclerView) itemsView).getLayoutManager()).setSpanCount(cols);
                }
            }
        }
        Refresh();
    }

    /**
     * Scrolls a RecyclerView to the position, or selects it in a GridView, which brings it into
     * view.
     */
    public void scrollToPosition(int position) {
        if (itemsView instanceof RecyclerView)
            ((RecyclerView) itemsView).scrollToPosition(position);
        else if (itemsView instanceof GridView)
            ((GridView) itemsView).setSelection(position);
    }

    /**
     * Shows the rows of the data cursor in a drag list (drag to move, see dropListener and
     * removeListener). Aceptar hands the codes in their new order to onReordenaListener; Cancelar
     * closes without changes.
     */
    public void Reordena() {
        // Rows are read only when there is a cursor and a code field; without a name field, the
        // code is used as the shown text.
        itemUnits = new ArrayList<>();
        if (getDataCursor() != null && getDataCursor().getCursor() != null && fieldCodigo != null) {
            android.database.Cursor c = getDataCursor().getCursor();
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    itemUnit unit = new itemUnit();
                    unit.code = c.getString(c.getColumnIndex(fieldCodigo));
                    unit.text = fieldNombre != null ? c.getString(c.getColumnIndex(fieldNombre)) : unit.code;
                    itemUnits.add(unit);
                    c.moveToNext();
                }
            }
            // The scan leaves the cursor after the last row, and Posiciona puts it back on the
            // selected row.
            Posiciona();
        }

        final fposSort sortDialog = new fposSort(context);
        // The dialog title is the editor's label, or the control's caption when there is no
        // editor.
        sortDialog.setCaption(getEditor() != null ? getEditor().getEditorLabel() : getCaption());
        sortDialog.CreateView();
        // Built after itemUnits is filled, because orderAdapter takes that list when it is
        // constructed.
        itemOrderAdapter = new orderAdapter();
        sortDialog.getDragView().setAdapter(itemOrderAdapter);
        sortDialog.getDragView().setDropListener(dropListener);
        sortDialog.getDragView().setRemoveListener(removeListener);
        sortDialog.SetFooterDimension(2, 0);

        fpEditButtonSimple cancelButton = new fpEditButtonSimple(context);
        fpEditor cancelEditor = new fpEditor();
        cancelEditor.setWebClass("UNBOUND_CANCEL");
        cancelButton.setEditor(cancelEditor);
        cancelButton.setCaption(cComponentsCommon.INSTANCE.getLanguageString(R.string.Cancelar));
        cancelButton.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, fpEditor editor) {
                // Cancel closes the dialog without calling the listener.
                sortDialog.dismiss();
            }
        });
        cancelButton.CreateVisualComponent();
        sortDialog.AddFooterComponent(cancelButton);

        fpEditButtonSimple okButton = new fpEditButtonSimple(context);
        fpEditor okEditor = new fpEditor();
        okEditor.setWebClass("UNBOUND_OK");
        okButton.setEditor(okEditor);
        okButton.setCaption(cComponentsCommon.INSTANCE.getLanguageString(R.string.Aceptar));
        okButton.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, fpEditor editor) {
                // Collects the codes in the order left by drops and removals, closes the dialog,
                // and then calls the listener.
                ArrayList<String> codes = new ArrayList<>();
                for (itemUnit unit : itemUnits)
                    codes.add(unit.code);
                sortDialog.dismiss();
                if (onReordenaListener != null)
                    onReordenaListener.onReordena(codes);
            }
        });
        okButton.CreateVisualComponent();
        sortDialog.AddFooterComponent(okButton);
        sortDialog.EndFooter();
        sortDialog.show();
    }

    public pEnum.GridViewKind getViewKind() {
        return viewKind;
    }

    public pEnum.ButtonsGridModeEnum getButtonsGridMode() {
        return buttonsGridMode;
    }

    /**
     * Static accessors through which the inner adapters read the grid's column count, translation
     * flag and url list.
     */
    public static int columnsOf(fpEditGridView grid) {
        return grid.columns;
    }

    public static boolean isTranslationEnabled(fpEditGridView grid) {
        return grid.mustBeTranslated;
    }

    public static ArrayList<Url> urlListOf(fpEditGridView grid) {
        return grid.urls;
    }
}
