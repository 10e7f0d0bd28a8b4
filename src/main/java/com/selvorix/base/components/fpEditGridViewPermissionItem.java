/*
 * A card view that carries a permission section code, set by the grid adapter in getView and read
 * back by its click listeners to find the matching model item; the code starts as null.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

public class fpEditGridViewPermissionItem extends CardView {

    public String code=null;

    public fpEditGridViewPermissionItem(@NonNull Context context) {
        super(context);
    }

    public fpEditGridViewPermissionItem(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}
