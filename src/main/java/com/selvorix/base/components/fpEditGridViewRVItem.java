/*
 * A CardView that also carries a string code, which the grid adapter writes at bind time and its
 * click listeners read to find the matching entry.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

public class fpEditGridViewRVItem extends CardView {
    public String code;

    public fpEditGridViewRVItem(@NonNull Context context) {
        super(context);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public fpEditGridViewRVItem(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
