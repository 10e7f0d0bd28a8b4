/*
 * Hosts child views in a LinearLayout placed inside the base control's contentView and spaces
 * them: each view after the first whose left padding is 0 gets 10 px of left padding. bodyLayout
 * exists only after CreateVisualComponent; before that, adding or clearing views does nothing.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;

public class fpEditPanelLinear extends fpEditBaseControl {

	 public LinearLayout bodyLayout=null;
	 // every component added after the first one gets a left padding
	 public boolean isFirstComponent=true;
	
	 public fpEditPanelLinear (Context c){
		 super(c);
	 }

	 public fpEditPanelLinear (Context c, int width, int height){
		 super(c);
	 }
	 
	 public void AddBodyComponent(View v) {
		 if (bodyLayout!=null) {
			// A view that already has a left padding keeps it; the flag is cleared on every add,
			// so only the very first view skips this check.
			if (!isFirstComponent)
				if (v.getPaddingLeft()==0) v.setPadding(10, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
			isFirstComponent=false;
			bodyLayout.addView(v);
		 }
	 }
	 
	 public void ClearBodyComponent() {
		 if (bodyLayout!=null) bodyLayout.removeAllViews();		 
	 }

    @Override
    public void CreateVisualComponent() {
    	super.CreateVisualComponent();
    	bodyLayout = new LinearLayout(context);
    	bodyLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
    	// Child weights are read against 1000, so a child with weight 250 takes a quarter of the
    	// spare space.
    	bodyLayout.setWeightSum(1000);
    	bodyLayout.setPadding(6,6,6,6);
    	bodyLayout.setBackgroundColor(Color.TRANSPARENT);
           
    	// Invisible label classes drop the 6 px padding; InvisibleCentered also centres the
    	// children horizontally.
    	if (getEditor()!=null) {
    		if (pBasics.isEquals(getEditor().getLabelClass(), "BorderlessBlack")) bodyLayout.setBackgroundResource(R.drawable.my_closedborderdarker);
    		if (pBasics.isEquals(getEditor().getLabelClass(), "Invisible")) bodyLayout.setPadding(0,0,0,0);
    		if (pBasics.isEquals(getEditor().getLabelClass(), "InvisibleCentered")) {
    			bodyLayout.setPadding(0,0,0,0);
    			bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    		}
    	}
    	contentView.addView(bodyLayout);
    }

    @Override
    public Object GetValue() {
    	return null;
    }

    @Override
    public void SetValue(Object value) {
    	
    }

}
