/*
 * Inflates the template layout with no parent, so its own root layout parameters are dropped, and
 * gives it a fixed id before returning it.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class fpEditDummy {


    public static LinearLayout getComponent(Context context) {
        LayoutInflater inflaterContent = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout template = (LinearLayout) inflaterContent.inflate(R.layout.template, null);
        template.setId(77777777);
        return template;
    }
}
