/*
 * Inflates R.layout.template without a parent, gives its root LinearLayout a fixed id and returns
 * it; each call makes a new instance.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class fpEditPosicionator {
	public static LinearLayout getComponent(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.template, null);
		linearLayout.setId(77777777);
		return linearLayout;
	}
}
