package com.selvorix.base.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.components.forms.AbsListLayoutHelper;
import java.util.ArrayList;

public class fpEditGridView extends fpEditBaseControl {
    /**
     * Adapter that shows each DeviceButton as a cell with a header, two configuration lines and an
     * icon. Filled and unfilled devices get different backgrounds.
     */
    public class fpEditGridViewDeviceAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<pCommonClases.DeviceButton> devices;

        public fpEditGridViewDeviceAdapter(Context paramContext, ArrayList<pCommonClases.DeviceButton> l) {
            this.devices = new ArrayList<>();
            this.context = paramContext;
            // The caller's list is kept by reference, so later changes the caller makes to it are
            // seen here. If l is null, getCount reports 0 and getItem returns null, so the grid
            // shows no cells.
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
            // This loop has no null check, so devices must hold a list when this is called, unlike
            // getCount and getItem. It returns the index of the first button whose code equals
            // item, or -1 when none matches.
            for (pCommonClases.DeviceButton btn : devices) {
                if  (pBasics.isEquals(item,btn.getItemCodigo())) {
                    return devices.indexOf(btn);
                }
            }
            return -1;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids change when the list is reordered or items are
            // removed.
            return position;
        }

    @Override
    @SuppressLint("NewApi")
    // create or refill the cell view of a device
    public View getView(int position, View convertView, ViewGroup this_parent) {
        // A recycled view is cast to RelativeLayout, so convertView must be a cell that this
        // method inflated earlier.
        View layout = (RelativeLayout) convertView;

        if (layout == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot false the parent only supplies layout params. The AdapterView adds
            // the returned view itself and refuses addView calls.
            layout = inflater.inflate(R.layout.gridview_item_device, this_parent, false);

            // Cell and header strip both switch background with getIsFilled.
            if ((devices.get(position)).getIsFilled()) {
                layout.setBackgroundResource(R.drawable.my_closedborderbutton_device_filled);
                LinearLayout llayout = layout.findViewById(R.id.gvi_layoutcabecera);
                llayout.setBackgroundResource(R.drawable.my_closedborder_device_filled_darker);
            } else {
                layout.setBackgroundResource(R.drawable.my_closedborderbutton_device_notfilled);
                LinearLayout llayout = layout.findViewById(R.id.gvi_layoutcabecera);
                llayout.setBackgroundResource(R.drawable.my_closedborder_device_notfilled_darker);
            }

            // IsHoneycomb always returns TRUE, so the cell size always comes from the grid width.
            if (this.IsHoneycomb()) {
                // The parent is cast to GridView, so this adapter may only be attached to a
                // GridView. Any other parent throws ClassCastException.
                GridView grv = (GridView)this_parent;

                // Both getters return int, so the width is divided by the column count in integer
                // arithmetic before the division by 2.4. For example, 1000 px over 3 columns gives
                // 333, then 333 / 2.4 = 138.75, truncated to 138. A grid that has not been laid
                // out yet reports width 0, which yields 0.
                int ancho = (int)(grv.getWidth() / grv.getNumColumns() / 2.4);

                AbsListLayoutHelper.applyListLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ancho, layout);
            } else {
                AbsListLayoutHelper.applyListLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 140, layout);
            }

            Drawable d = null;
            String cabecera = "";

            // These are independent ifs over distinct codes, so at most one of them matches. An
            // unknown code leaves d null and cabecera empty, which clears the image and header of
            // a recycled cell. The literals are the header texts shown, or the keys handed to
            // getMasterLanguageString when translation is on.
            if (pBasics.isEquals("PRT",devices.get(position).getItemCodigo())) {
                // PRT and CO1 to CO6 all use the deviceprn icon, so only the header text tells
                // these cells apart.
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

            // Unfilled devices get empty texts rather than being skipped, so a recycled cell never
            // keeps the configuration lines of another device.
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

            // A recycled cell still shows whatever device it was last bound to, so background,
            // header, both text lines and image are all set again here. Its layout params are kept
            // from inflation, so a later change in grid width only reaches newly inflated cells.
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

        // This runs after every bind, fresh or recycled, so it is called once per getView call.
        Posiciona();

        return layout;
        }

    }

}
