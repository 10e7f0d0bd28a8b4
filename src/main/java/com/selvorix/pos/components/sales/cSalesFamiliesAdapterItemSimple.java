/*
 * Holds the display and state data for one tile in the families and pack grids: code, name, image
 * bytes or bitmap, color, flags, an optional department and pack-group unit counters. The unit and
 * completion setters notify unitsChangedCallback only when the stored value actually changes;
 * every other setter just assigns. cPacksFamiliesTableAdapter uses it for pack group tiles and for
 * its special page-navigation tiles.
 */
package com.selvorix.pos.components.sales;

import android.graphics.Bitmap;

import com.selvorix.pos.commons.persistence.cPersistDepartments;

public class cSalesFamiliesAdapterItemSimple {

    public int color;
    public String code;
    public String name;
    public byte[] image;
    public Bitmap bitmap;

    /**
     * Set to false by the navigation tiles, which carry a bitmap but no image bytes.
     */
    public boolean imageIsNull = false;
    public boolean hascolor;
    public boolean hasimage;
    public boolean biStateChecked = false;
    public boolean special = false;
    public boolean packGroup = false;
    /**
     * Units chosen so far for a pack group, compared against maxUnits.
     */
    public double currentUnits=0.0;
    public double maxUnits=0.0;
    public boolean packCompleted = false;
    public cPersistDepartments.cDepartment department;
    public boolean isNavigationElement;

    /**
     * hascolor, hasimage and isNavigationElement are left at false, and department at null.
     */
    public cSalesFamiliesAdapterItemSimple() {
        imageIsNull = false;
        biStateChecked = false;
        special = false;
        packGroup = false;
        currentUnits=0.0;
        maxUnits=0.0;
        packCompleted = false;
        unitsChangedCallback = null;
    }

    /**
     * onChanged reports a change to current or max units; onCompletedChanged reports a change to
     * the completion flag.
     */
    public interface IUnitsChangedCallback {
        void onChanged();
        void onCompletedChanged();
    }
    public IUnitsChangedCallback unitsChangedCallback = null;

    public Bitmap getBITMAP() {
        return bitmap;
    }

    public String getCodigo() {
        return code;
    }

    public int getColor() {
        return color;
    }

    public double getCurrentUnits() {return this.currentUnits;}

    public boolean getHasColor() {
        return hascolor;
    }

    public boolean getHasImage() {
        return hasimage;
    }

    public byte[] getImagen() {
        return image;
    }

    public boolean getIsNavigationElement() {
        return isNavigationElement;
    }

    public boolean getIsPackCompleted() {
        return packCompleted;
    }

    public boolean getIsPackGroup() {
        return packGroup;
    }

    /**
     * An item without a department, such as a pack group or navigation tile, is never a root.
     */
    public boolean getIsRoot(){
        if (department==null) return false;
        if (department.kind==cPersistDepartments.DepartmentKind.Root) return true; else return false;
    }

    public boolean getIsSpecial() {
        return special;
    }

    public double getMaxUnits() {return this.maxUnits;}

    public String getNombre() {
        return name;
    }

    public boolean isBiStateChecked() {
        return biStateChecked;
    }

    public void setBITMAP(Bitmap paramBitmap) {
        this.bitmap = paramBitmap;
    }

    public void setCodigo(String paramString) {
        this.code = paramString;
    }

    public void setColor(int paramInt) {
        this.color = paramInt;
    }

    /**
     * The value is stored before the callback runs, so the callback reads the new units. Setting
     * the same value again triggers no notification.
     */
    public void setCurrentUnits(double units) {
        if (this.currentUnits != units) {
            this.currentUnits = units;

            if (unitsChangedCallback!=null) {
                unitsChangedCallback.onChanged();
            }
        }
    }

    public void setHasColor(boolean paramBoolean) {
        this.hascolor = paramBoolean;
    }

    public void setHasImage(boolean paramBoolean) {
        this.hasimage = paramBoolean;
    }

    public void setImagen(byte[] paramArrayOfbyte) {
        this.image = paramArrayOfbyte;
    }

    public void setIsBiStateChecked(boolean checked) {
        this.biStateChecked = checked;
    }

    /**
     * Notifies only on a real change of state, so repeated calls with the same flag stay silent.
     */
    public void setIsPackCompleted(boolean packCompleted) {
        if (this.packCompleted != packCompleted) {
            this.packCompleted = packCompleted;

            if (unitsChangedCallback!=null) {
                unitsChangedCallback.onCompletedChanged();
            }
        }
    }

    public void setIsPackGroup(boolean packGroup) {
        this.packGroup = packGroup;
    }

    public void setIsSpecial(boolean special) {
        this.special = special;
    }

    /**
     * Same rule as setCurrentUnits. The adapter sets max units on a fresh item, before any
     * callback is registered, so that first assignment notifies nobody.
     */
    public void setMaxUnits(double units) {
        if (this.maxUnits != units) {
            this.maxUnits = units;

            if (unitsChangedCallback!=null) {
                unitsChangedCallback.onChanged();
            }
        }
    }

    public void setNombre(String paramString) {
        this.name = paramString;
    }

    public void setUnitsChangedCallback(IUnitsChangedCallback unitsChangedCallback) {
        this.unitsChangedCallback = unitsChangedCallback;
    }

}
