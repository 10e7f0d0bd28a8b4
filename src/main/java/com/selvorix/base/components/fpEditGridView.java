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

/**
 * Edit control that shows a list of items either as a grid or as a recycler list; the editor's
 * view kind decides which.
 */
public class fpEditGridView extends fpEditBaseControl {

    public interface OnControlSelectListener {
        void onLongSelect(Object sender, Object value, int position);

        void onSelect(Object sender, Object value, boolean selected, int position);
    }

    public interface OnItemMultiSelectChange {
        void onChange(fpEditor editor, int position, boolean checked);
    }

    public interface IEditGridViewBindingCallback {
        void bindCompleted();
    }

    public ArrayList<pButtonSimple> buttons;
    public ArrayList<itemUnit> itemUnits;
    public LinearLayout container;
    public String fieldCodigo, fieldNombre, fieldNombreExtended, fieldSelected, fieldPrice, fieldEnabled, fieldColor, fieldImagen, fieldUrl;
    public ArrayList<Integer> colorList;
    public ArrayList<Url> urls;
    public IEditGridViewBindingCallback bindingCallback;
    public Object extraData;
    public LinearLayout mainLayout;
    public pEnum.enumItemKind itemKind = pEnum.enumItemKind.Custom;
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
    public boolean multiSelect = false;
    public pEnum.GridViewKind viewKind = pEnum.GridViewKind.Default;
    public boolean isFancyMode = false;
    public int columns = 1;
    public pEnum.ButtonsGridModeEnum buttonsGridMode = pEnum.ButtonsGridModeEnum.Normal;
    public boolean mustBeTranslated = false;
    public int selectedIndex = -1;
    public fpEditGridViewPermissionItems permissionItems = new fpEditGridViewPermissionItems();
    public OnControlSelectListener onControlSelectListener = null;
    public ArrayList<String> MultiSelectedValues = new ArrayList<>();
    public OnItemMultiSelectChange onItemMultiSelectChange = null;
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {}
    };
    public ArrayList<pCommonClases.ParameterButton> parameters;
    public ArrayList<pCommonClases.DeviceButton> deviceButtons;
    public fpEditGridViewRVItems rvItems;
    public orderAdapter itemOrderAdapter = null;

    public class itemUnit  {
        public String code, text;
    }

    public fpEditGridView(Context context) {
        super(context);
    }

    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();

        // View kind and buttons are read from the editor before the container exists, because the
        // switch below depends on the view kind.
        if (getEditor()!=null) {
            setViewKind(getEditor().getGridViewKind());
            setButtons(getEditor().getGridViewButtons());
            // When the editor also has RV buttons, they replace the buttons set just above.
            if (getEditor().getGridViewRVButtons()!=null) {
                setButtons((fpEditGridViewRVItems) getEditor().getGridViewRVButtons());
            }
        }

        container = new LinearLayout(context);
        // CENTER_HORIZONTAL | TOP
        container.setGravity(49);
        container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        contentView.addView(container);

        // WebImages, WebImagesWithText, Buttons and Parameters share the recycler path, RVButtons
        // has its own builder, and every other kind falls back to the grid.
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
     * ArrayAdapter keeps the itemUnits list it is given, so remove and insert on this adapter
     * change itemUnits itself.
     */
    public class orderAdapter extends ArrayAdapter<itemUnit> {

        public orderAdapter() {
            super(context, R.layout.order_item,R.id.text, itemUnits);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView fills R.id.text with the item's toString(), which is then replaced by
            // the text field.
            View v = (LinearLayout) super.getView(position, convertView, parent);
            TextView text = (TextView)v.findViewById(R.id.text);
            try {
                // A position past the end of itemUnits keeps the text that super.getView set.
                if (itemUnits.size()>position)
                    text.setText(itemUnits.get(position).text);
            } catch (Exception e) {};
            // The bold typeface is applied even when the text was not replaced.
            text.setTypeface(psCommon.INSTANCE.getTf_Bold());
            return v;
        }

    }

    /***** Drop *****/
    public fpEditDragList.DropListener dropListener =
            new fpEditDragList.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // The item is fetched before removal, and "to" counts positions after it is
                    // removed: moving 0 to 2 in [A,B,C] gives [B,C,A].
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
                    itemOrderAdapter.remove(itemOrderAdapter.getItem(which));
                }
            };

    public interface OnReordenaListener { void onReordena(ArrayList<String> codes); }
    public OnReordenaListener onReordenaListener = null;

    public static class Url {
        public String id, url, thumbnail;
        public boolean isglobal;
    }

}
