/*
 * Holds one family's display data and its decoded bitmap, shared between an item view and the
 * image loaders that fill it from the UI or worker threads.
 */
package com.selvorix.pos.components.sales;

import android.graphics.Bitmap;

import com.selvorix.pos.commons.persistence.cPersistDepartments;

public class cAdditionalGroupsAdapterItemSimple {
    public String name;
    public boolean hasColor;
    public int color;

    public boolean isBiStateChecked() {
        return isBiStateChecked;
    }

    /**
     * Set by loadImage after the file and database both yield nothing. It keeps synchronous
     * pre-draw loads from retrying.
     */
    public boolean imageIsNull = false;

    public boolean isBiStateChecked=false;

    public boolean hasImage;                                          // Si la Familia tiene imagen

    public byte[] image;

    public String code;

    /**
     * Filled by whichever loader finishes. ConstructView shows it directly when present and skips
     * loading.
     */
    public Bitmap bitmap;

    public cPersistDepartments.cDepartment department;

    /**
     * Selects the highlighted background instead of the normal one in ConstructView.
     */
    public boolean isSpecial=false;

    public String getName() { return name; }
    public boolean getHasColor() { return hasColor; }
    public int getColor() { return color; }
    public byte[] getImage() { return  image; }
    public boolean getHasImage() { return hasImage; }
    public String getCode() { return this.code; }
    public Bitmap getBitmap() { return this.bitmap; }
    public boolean getIsSpecial() {
        return isSpecial;
    }
    public void setName(String name) {
        this.name=name;
    }
    public void setHasColor(boolean hascolor) { this.hasColor=hascolor; }
    public void setColor(int color) { this.color=color; }
    public void setImage(byte[] image) {
        this.image=image;
    }
    public void setHasImage(boolean hasimage) {
        this.hasImage=hasimage;
    }
    public void setCode(String code) {
        this.code=code;
    }
    public void setBitmap(Bitmap _bitmap) { this.bitmap = _bitmap;}
    public void setIsSpecial(boolean isSpecial) {
        this.isSpecial = isSpecial;
    }
    public void setIsBiStateChecked(boolean isBiStateChecked) {
        this.isBiStateChecked = isBiStateChecked;
    }

}
