/*
 * Holds the data behind one option tile: code, name, image or colour, quantity, price and
 * selection state. A single registered IDataChanged listener hears about selection, unit and price
 * changes. setSelected and setUnidades notify only when the value actually changes, while
 * setPriceValue notifies on every call, and the remaining setters just store.
 * setDataChangedListener replaces any earlier listener, and passing null stops all notifications.
 */
package com.selvorix.pos.components.sales;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;

import com.selvorix.pos.commons.persistence.cPersistProducts;

public class cAdditionalOptionsAdapterItemSimple  {
    /**
     * The only listener; while it is null, every fire method does nothing.
     */
    protected IDataChanged mDataChangedCallback;
    public String code;
    public String name;
    public boolean hasImage;
    public boolean hasColor;

    public Bitmap bitmap;
    public byte[] image;
    public int color;
    public boolean selected = false;
    public boolean imageIsNull = false;

    public int COLORTEXTO = Color.BLACK;

    public LayerDrawable COLORDRAWABLE = null;

    public double units = 0;
    /**
     * Boxed so it can stay null until a price is assigned.
     */
    public Double priceValue = null;

    public cPersistProducts.cArticulo ARTICULO;
    public String url;

    public String getCode () { return code; }
    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl () { return url; }
    public void setUrl(String url) {
        this.url = url;
    }

    public String getName () { return name; }
    public void setName(String name) {
        this.name = name;
    }

    public boolean getHasImage () { return hasImage; }
    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public boolean getHasColor () { return hasColor; }
    public void setHasColor(boolean hasColor) {
        this.hasColor = hasColor;
    }

    public byte[] getImage () { return image; }
    public void setImage(byte[] image) {
        this.image = image;
    }

    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap (Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getColor() {
        return this.color;
    }
    public void setColor(int color) {
        this.color = color;
    }

    public boolean isSelected () { return selected; }
    public void setSelected (boolean selected) {
        // The comparison comes before the assignment, so calling setSelected(true) twice sends one
        // SelectedChanged.
        if (this.selected!=selected) {
            this.selected = selected;
            fireSelectedChanged();
        }
    }

    public double getUnidades() {
        return this.units;
    }

    public void setUnidades(double unidades) {
        // Exact double comparison: setting 2.0 twice notifies once, but 2.0 followed by 2.0000001
        // notifies twice.
        if (this.units != unidades) {
            this.units = unidades;
            fireUnitsChanged();
        }
    }

    public Double getPriceValue () {
        return priceValue;
    }

    public void setPriceValue (Double priceValue) {
        // Fires on every call, including for null or an unchanged price.
        this.priceValue = priceValue;
        firePriceChanged();
    }




    /**
     * Callbacks carry no arguments; a listener reads the new value back from the item.
     */
    public interface IDataChanged {
        void SelectedChanged();
        void UnitsChanged();
        void PriceChanged();
    }

    public void fireUnitsChanged() {
        if (mDataChangedCallback != null)
            mDataChangedCallback.UnitsChanged();
    }

    public void fireSelectedChanged() {
        if (mDataChangedCallback != null)
            mDataChangedCallback.SelectedChanged();
    }

    public void firePriceChanged() {
        if (mDataChangedCallback != null)
            mDataChangedCallback.PriceChanged();
    }

    public void setDataChangedListener(IDataChanged callback) {
        mDataChangedCallback = callback;

    }

}
