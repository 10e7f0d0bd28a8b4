/*
 * Builds an editor panel that holds other views in a dark-grey FlowLayout placed inside the base
 * control's contentView, and restyles that layout by a label class name. CreateVisualComponent
 * must run before the other methods have any effect: it creates bodyLayout, and AddBodyComponent,
 * ClearBodyComponent and setLabelClass all do nothing while bodyLayout is null. The label class is
 * read from the editor during creation and can be applied again later through setLabelClass. The
 * panel holds no value of its own.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

public class fpEditPanel extends fpEditBaseControl {

	 /**
	  * Null until CreateVisualComponent runs; views passed to AddBodyComponent before then are not
	  * kept anywhere.
	  */
	 public FlowLayout bodyLayout=null;
	
	 public fpEditPanel (Context c){
		 super(c);
	 }

	 public fpEditPanel (Context c, int width, int height){
		 super(c);
	 }
	 
	 public void AddBodyComponent(View v) {
		 if (bodyLayout!=null) bodyLayout.addView(v);		 
	 }
	 
	 public void ClearBodyComponent() {
		 if (bodyLayout!=null) bodyLayout.removeAllViews();		 
	 }

    /**
     * Calls the base setup first, then sets the default look (6 px padding, dark grey) before
     * applying the editor's label class, so any class that changes background or padding overrides
     * these defaults.
     */
    @Override
    public void CreateVisualComponent() {
    	super.CreateVisualComponent();
    	
    	bodyLayout = new FlowLayout(context);
    	bodyLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
    	
    	bodyLayout.setPadding(6,6,6,6);
    	bodyLayout.setBackgroundColor(Color.DKGRAY);

    	if (getEditor()!=null) setLabelClass(getEditor().getLabelClass());
    	
    	contentView.addView(bodyLayout);    	
    }
    
    /**
     * Returns the layout itself, which is null before CreateVisualComponent.
     */
    public FlowLayout GetBodyComponent(){
    	return bodyLayout;
    }

    /**
     * Reports null as the value; SetValue below ignores its argument.
     */
    @Override
    public Object GetValue() {
    	return null;
    }

    @Override
    public void SetValue(Object value) {
    	
    }
    
    /**
     * Each name is tested by a separate if, but a string can equal only one of them, so at most
     * one branch runs per call, and an unknown class leaves the current look unchanged. Row styles
     * only change bodyLayout, while the On styles and BorderlessTransparent add to the panel's own
     * padding, so repeated calls keep growing it: starting from 0,0,0,0, one OnEdit call gives
     * 0,3,0,6 and a second gives 0,6,0,12.
     */
    public void setLabelClass (String mClass) {
        	if (bodyLayout!=null) {
        		if (pBasics.isEquals(mClass, "Separator")) bodyLayout.setBackgroundColor(Color.TRANSPARENT);
        		if (pBasics.isEquals(mClass, "TransparentCentered")) bodyLayout.setBackgroundColor(Color.TRANSPARENT);
				if (pBasics.isEquals(mClass, "BorderlessBlack")) bodyLayout.setBackgroundResource(R.drawable.my_closedborderdarker);

				// Row styles replace the 6 px default padding with 6 dp on every side, converted
				// by pBasics.dpToPx; the Padding variants further down use 10 dp instead.
				if (pBasics.isEquals(mClass, "RowEven")) {
					int dpValue = pBasics.dpToPx(psCommon.INSTANCE.getContext(), 6); // padding in dips
					bodyLayout.setBackgroundResource(R.drawable.my_closedborder_gridview_row_odd);
					bodyLayout.setPadding(dpValue, dpValue, dpValue, dpValue);
				}

				if (pBasics.isEquals(mClass, "RowOdd")) {
					int dpValue = pBasics.dpToPx(psCommon.INSTANCE.getContext(), 6); // padding in dips
					bodyLayout.setBackgroundResource(R.drawable.my_closedborder_gridview_row_even);
					bodyLayout.setPadding(dpValue, dpValue, dpValue, dpValue);
				}

				if (pBasics.isEquals(mClass, "RowEvenRound")) {
					int dpValue = pBasics.dpToPx(psCommon.INSTANCE.getContext(), 6); // padding in dips
					bodyLayout.setBackgroundResource(R.drawable.my_closedborder_gridview_row_odd_round);
					bodyLayout.setPadding(dpValue, dpValue, dpValue, dpValue);
				}

				if (pBasics.isEquals(mClass, "RowOddRound")) {
					int dpValue = pBasics.dpToPx(psCommon.INSTANCE.getContext(), 6); // padding in dips
					bodyLayout.setBackgroundResource(R.drawable.my_closedborder_gridview_row_even_round);
					bodyLayout.setPadding(dpValue, dpValue, dpValue, dpValue);
				}

				if (pBasics.isEquals(mClass, "OnInsert")) {
					bodyLayout.setBackgroundResource(R.drawable.my_closedborder_panel_oninsert);
					setPadding(getPaddingLeft(),getPaddingTop()+3,getPaddingRight(),getPaddingBottom()+6);
				}

				if (pBasics.isEquals(mClass, "OnEdit")) {
					bodyLayout.setBackgroundResource(R.drawable.my_closedborder_panel_onedit);
					setPadding(getPaddingLeft(),getPaddingTop()+3,getPaddingRight(),getPaddingBottom()+6);
				}

				if (pBasics.isEquals(mClass, "OnInsertMore")) {
					bodyLayout.setBackgroundResource(R.drawable.my_closedborder_panel_oninsertmore);
					setPadding(getPaddingLeft(),getPaddingTop()+3,getPaddingRight(),getPaddingBottom()+6);
				}

				if (pBasics.isEquals(mClass, "OnEditMore")) {
					bodyLayout.setBackgroundResource(R.drawable.my_closedborder_panel_oneditmore);
					setPadding(getPaddingLeft(),getPaddingTop()+3,getPaddingRight(),getPaddingBottom()+6);
				}

        		if (pBasics.isEquals(mClass, "BorderlessTransparent")) {
        			bodyLayout.setBackgroundColor(Color.TRANSPARENT);
        			setPadding(getPaddingLeft(),getPaddingTop()+3,getPaddingRight(),getPaddingBottom()+6);
        		}

        		// Sets the padding to its current values, so only the background changes here.
        		if (pBasics.isEquals(mClass, "InsertMoreElements")) {
        			bodyLayout.setBackgroundColor(Color.TRANSPARENT);
        			setPadding(getPaddingLeft(),getPaddingTop(),getPaddingRight(),getPaddingBottom());
        		}

				if (pBasics.isEquals(mClass, "RowEvenPadding")) {
					int dpValue = pBasics.dpToPx(psCommon.INSTANCE.getContext(), 10); // padding in dips
					bodyLayout.setBackgroundResource(R.drawable.my_closedborder_gridview_row_odd);
					bodyLayout.setPadding(dpValue, dpValue, dpValue, dpValue);
				}

				if (pBasics.isEquals(mClass, "RowEvenPaddingRound")) {
					int dpValue = pBasics.dpToPx(psCommon.INSTANCE.getContext(), 10); // padding in dips
					bodyLayout.setBackgroundResource(R.drawable.my_closedborder_gridview_row_odd_round);
					bodyLayout.setPadding(dpValue, dpValue, dpValue, dpValue);
				}

				if (pBasics.isEquals(mClass, "RowOddPadding")) {
					int dpValue = pBasics.dpToPx(psCommon.INSTANCE.getContext(), 10); // padding in dips
					bodyLayout.setBackgroundResource(R.drawable.my_closedborder_gridview_row_even);
					bodyLayout.setPadding(dpValue, dpValue, dpValue, dpValue);
				}

				if (pBasics.isEquals(mClass, "RowOddPaddingRound")) {
					int dpValue = pBasics.dpToPx(psCommon.INSTANCE.getContext(), 10); // padding in dips
					bodyLayout.setBackgroundResource(R.drawable.my_closedborder_gridview_row_even_round);
					bodyLayout.setPadding(dpValue, dpValue, dpValue, dpValue);
				}
        	}
    }
    
}
