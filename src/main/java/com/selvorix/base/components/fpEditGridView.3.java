package com.selvorix.base.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Outline;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.persistence.fpEditor;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;

public class fpEditGridView extends fpEditBaseControl {

    public ArrayList<pCommonClases.ParameterButton> parameters;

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
            // getCount must run after the cursor is assigned, because it picks between the empty
            // card and the grid. An absent or failing cursor counts as empty.
            if (this.getCount() == 0)
                showNoRecords();
            else
                showGrid();

            if (items != null) {
                clearItems();
            }
            // The cache has one slot per cursor row and is filled lazily in getView.
            items = new fpEditGridViewItemSimple[this.getCount()];

            Posiciona();
        }

        /**
         * Releases the bitmaps and all cached rows, then nulls the array. getView reallocates it
         * on the next call.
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
            // Returns 0 when the wrapper or its cursor is null, or when reading the count throws.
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
            // Moves the shared cursor to row i as a side effect. Returns null on any failure.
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
         * Scans linearly from the first row. The cursor is left on the matching row, or after the
         * last row when nothing matches. Returns -1 when there is no match or no cursor.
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
            // The id is just the position, so ids are not stable across data changes.
            return i;
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(int i, View view, ViewGroup viewGroup) {
            fpEditGridViewItem itemView = null;

            if (items == null)
                items = new fpEditGridViewItemSimple[this.getCount()];

            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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


            ViewGroup.LayoutParams gridItemLayoutParams = itemView.getLayoutParams ();
            gridItemLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setLayoutParams (gridItemLayoutParams);
            itemView.setElevation (pBasics.DPtoPixels(2));

            // The parent must be the GridView, because its width and column count drive the sizing
            // below.
            GridView grid = (GridView) viewGroup;
            int itemWidth = grid.getWidth() ;
            int numberOfColumns = grid.getNumColumns () ;

            int espacioHorizontal = pBasics.DPtoPixels(15);
            int espacioEntreTeclas = pBasics.DPtoPixels(12);
            int espacioDisponibleParaTeclas = itemWidth - (espacioHorizontal *(numberOfColumns-1));

            // Width left for each key. With a 1000 px grid, 3 columns, and DPtoPixels returning 15
            // and 12: 1000 - 15*2 = 970, then 970/3 = 323, minus 12*2 = 299 px. A scale of 0.8
            // then gives an image size of 239 px.
            espacioDisponibleParaTeclas = (espacioDisponibleParaTeclas / numberOfColumns)-(espacioEntreTeclas*2);

            final int imageSize = (int)(espacioDisponibleParaTeclas * (getEditor()!=null ? getEditor().getGridItemsImageScale() : 0.8));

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
                        // The oval stops one pixel short of imageSize so the clip stays inside the
                        // image bounds.
                        outline.setOval(0, 0, (imageSize - 1), (imageSize - 1));
                    }
                });

                ((CircleImageView) itemView.findViewById(R.id.gridview_item_image)).setClipToOutline(true);
            }


            if (getEditor()!=null) {
                // A fixed height replaces the MATCH_PARENT height set above, and the GridView gets
                // its own AbsListView.LayoutParams. The height is stored in dp and converted to
                // pixels. A height of 0 keeps MATCH_PARENT.
                if ((getEditor().getFieldImage() == null && (getEditor().getFieldColor() == null || getEditor().getIsColorFillButton())) || getEditor().getGridForceItemsHeight()) {
                    if (getEditor().getGridItemsHeight()!=0) {
                        int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(float) getEditor().getGridItemsHeight(),fpEditGridView.this.getResources().getDisplayMetrics());
                        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                        itemView.setLayoutParams(lp);
                    }
                }
            }

            if (getEditor() != null) {
                itemView.isKiosk = getEditor().getIsKiosk();
                itemView.correctTextLevel = getEditor().getGridElementWidth();
            }

            // Each row's data is read from the cursor only once and cached in items. Later calls
            // reuse it until the cache is cleared, so new cursor contents show only after
            // clearItems.
            if (items[i] == null) {
                cursor.getCursor().moveToPosition(i);

                fpEditGridViewItemSimple simple = new fpEditGridViewItemSimple();

                simple.setCodigo(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldCodigo)));

                if (getEditor()!=null) {
                    if (getEditor().getGridElementTextSize()!=0)
                        simple.setTextSize(getEditor().getGridElementTextSize());

                    if (getEditor().HasButtonCustomizer())
                        simple.setNombre((String) getEditor().FireButtonCustomizeValue(this, getEditor(), cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldCodigo)), cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldNombre))));
                    else
                        simple.setNombre(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldNombre)));

                } else
                    simple.setNombre(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldNombre)));

                // A URL record takes precedence over the blob image column. imageLess is true only
                // when there is no URL, no image field and no color field.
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

                // Color, price and enabled are read only for Product items.
                if (itemKind == pEnum.enumItemKind.Product) {
                    if (pBasics.isNotNullAndEmpty(fieldColor)) {
                        if (!cursor.getCursor().isNull(cursor.getCursor().getColumnIndex(fieldColor))) {
                            int colorValue = cursor.getCursor().getInt(cursor.getCursor().getColumnIndex(fieldColor));
                            // A color value of 0 counts as "no color", so the record keeps its
                            // default color state.
                            if (colorValue != 0) {
                                simple.setHasColor(true);
                                simple.setColor(colorValue);
                            }
                        }
                    } else {
                        // Used only when no color column is configured: the editor's grid-wide
                        // color applies, with 0 meaning none.
                        if (getEditor().getGridItemsColor()!=0)
                        {
                            simple.setHasColor(true);
                            simple.setColor(getEditor().getGridItemsColor());
                        }
                        else
                            simple.setHasColor(false);
                    }
                    if (pBasics.isNotNullAndEmpty(fieldPrice)) {
                        // A null price leaves the item's price unchanged.
                        if (!cursor.getCursor().isNull(cursor.getCursor().getColumnIndex(fieldPrice))) {
                            Double priceValue = cursor.getCursor().getDouble(cursor.getCursor().getColumnIndex(fieldPrice));
                            simple.price = priceValue;
                        }
                    }
                    if (pBasics.isNotNullAndEmpty(fieldEnabled)) {
                        if (!cursor.getCursor().isNull(cursor.getCursor().getColumnIndex(fieldEnabled))) {
                            String enabledValue = cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldEnabled));
                            // Only the exact value "S" enables the item. A null column leaves the
                            // item's default untouched.
                            simple.enabled = pBasics.isEquals("S",enabledValue);
                        }
                    }
                }

                items[i] = simple;
            }

            // The item is rebuilt from scratch when no recycled view is passed in, or when this
            // view is bound to a different cached record.
            boolean clean = view==null?true:false;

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

            // In Normal mode nothing is ever drawn as selected.
            if (getButtonsGridMode() == pEnum.ButtonsGridModeEnum.Normal)
                itemView.setIsSelected(false);
            else {
                // In Edit and EditOne modes the highlight follows the multi-selection state. Every
                // other non-Normal mode highlights only the single selected position.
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

            Posiciona();

            return itemView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Invalidation always drops the cached rows, so the next getView re-reads the cursor.
         */
        @Override
        public void notifyDataSetInvalidated() {
            if (items!=null)
                clearItems();

            super.notifyDataSetInvalidated();
        }

        /**
         * Passing true drops the cached rows before the refresh. Passing false redraws from the
         * existing cache.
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
     * Changes the column count only when the container is a GridView and the count actually
     * differs. This avoids a needless relayout.
     */
    public void setNumColumns(int columns) {
        if (container2!=null) {
            if (container2 instanceof GridView) {
                if (((GridView)container2).getNumColumns()!=columns)
                    ((GridView)container2).setNumColumns(columns);
            }
        }
    }

    /**
     * Position is the adapter position of the tapped element.
     */
    public interface OnControlSelectListener
    {
        void onSelect(Object Sender, Object sItem, boolean selected, int Position);
        void onLongSelect(Object Sender, Object sItem, int Position);
    }

    public interface OnItemMultiSelectChange
    {
        void onChange(fpEditor Sender, int Position, boolean newState);
    }

    /**
     * Receives the item codes in their new display order.
     */
    public interface OnReordenaListener
    {
        void onReordena(ArrayList<String> orderedCodes);
    }

    public String fieldCodigo;
    public String fieldNombre;
    public String fieldColor;
    public String fieldPrice;
    public String fieldImagen;
    public String fieldEnabled;
    public String fieldUrl;

    public fpEditGridViewAdapter defaultAdapter = null;
    public fpEditGridViewColorAdapter colorAdapter = null;
    public fpEditGridViewButtonAdapter buttonAdapter = null;
    public fpEditGridViewPermission permissionAdapter = null;
    public fpEditGridViewDeviceAdapter deviceAdapter = null;
    public fpEditGridViewParameterAdapter parameterAdapter = null;
    public fpEditGridViewListWithImageAdapter listWithImageAdapter = null;
    public fpEditGridViewWebImageAdapter webImageAdapter = null;
    public fpEditGridViewWebImageWithTextAdapter webImageWithTextAdapter = null;
    public fpEditGridViewRVItems rvItems;
    public fpEditGridViewRV rvAdapter = null;

    public LinearLayout emptyCardLayout;

    public Object container2;
    public boolean multiSelect = false;
    public pEnum.GridViewKind viewKind = pEnum.GridViewKind.Default;
    public int columns = 1;
    public pEnum.ButtonsGridModeEnum buttonsGridMode = pEnum.ButtonsGridModeEnum.Normal;
    public boolean mustBeTranslated = false;
    /**
     * -1 means no element is selected.
     */
    public int cursorPosition = -1;
    public pEnum.enumItemKind itemKind = pEnum.enumItemKind.Custom;

    public OnControlSelectListener onControlSelectListener = null;
    public OnItemMultiSelectChange onItemMultiSelectChange = null;
    public OnReordenaListener onReordenaListener = null;
    public fpEditGridViewPermissionItems permissionItems = new fpEditGridViewPermissionItems();

    /**
     * The list is shared with the parameter adapter, not copied, and the adapter is refreshed if
     * it exists.
     */
    public void setParametros(ArrayList<pCommonClases.ParameterButton> list) {
        parameters = list;
        if (parameterAdapter!=null) {
            parameterAdapter.parameters = parameters;
            parameterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the position and refreshes only the adapter that matches the current view kind. The
     * Default adapter keeps its cached rows.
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

    public static class Url {
        public String url;
        public String thumbnail;
        public boolean isglobal;
        public String id;
    }

    public ArrayList<Url> imageUrls;

    /**
     * Any failure in setAdapter is ignored, including the cast failing when the container is not a
     * RecyclerView.
     */
    public void setUrls(ArrayList<Url> imageUrls)
    {
        this.imageUrls = imageUrls;
        if (webImageAdapter!=null) {
            webImageAdapter.urls = this.imageUrls;
            webImageAdapter.notifyDataSetChanged();
            try {
                ((RecyclerView)container2).setAdapter(webImageAdapter);
            }
            catch (Exception e) {}
        }
    }

    public void setViewKind(pEnum.GridViewKind kind) {
        this.viewKind = kind;
    }

    /**
     * Visibility is toggled only for a GridView container. The empty card is hidden either way.
     */
    public void showGrid()
    {
        if (emptyCardLayout!=null) {
            if (emptyCardLayout!=null) {
                emptyCardLayout.setVisibility(View.GONE);
            }
        }
        if (container2!=null) {
            if (container2 instanceof GridView) {
                ((GridView)container2).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mirror of showGrid: hides a GridView container and shows the empty card if one exists.
     */
    public void showNoRecords()
    {
        if (container2!=null) {
            if (container2 instanceof GridView) {
                ((GridView)container2).setVisibility(View.GONE);
            }
        }

        if (emptyCardLayout!=null) {
            if (emptyCardLayout!=null) {
                emptyCardLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The items are always stored, but they are pushed to the adapter only in RVButtons mode.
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
     * The items are always stored, but they are pushed to the adapter only in Permissions mode.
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

}
