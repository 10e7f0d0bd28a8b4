/*
 * Shows payment methods through cPaymentMethodsTableAdapter inside a ConstraintLayout added to the
 * caller, and turns element clicks into OnMediosPagoListener calls. The constructor creates the
 * adapter. CreateVisualComponent sets its grid size and click handler and then shows page 1.
 * Setters that change what the table lists redraw the current page, while the plain flag setters
 * take effect only at the next redraw.
 */
package com.selvorix.pos.components;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.components.generic.cGenericTableAdapter;
import com.selvorix.pos.components.payments.cPaymentMethodsTableAdapter;

public class cPaymentMethods extends cFPOSComponent {
	
	public cPaymentMethodsTableAdapter tableAdapter=null;
	public OnMediosPagoListener listener=null;
	
	public RelativeLayout layout;
	public ConstraintLayout constraintLayout;
	public Context context;

	public cPaymentMethods (Context context) {
		this.context = context;
		tableAdapter = new cPaymentMethodsTableAdapter(context);
	}
	
	public void CreateVisualComponent(ViewGroup caller, Activity act) {
		int numCols;

        constraintLayout=new ConstraintLayout(context);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

		layoutParams.setMargins(0,0,0,5);
		constraintLayout.setLayoutParams(layoutParams);

		// Screens under 8 inches get one column and larger ones get two; the first two branches
		// give the same result.
		if (pBasics.screenInches < 6)
            numCols = 1;
        else if ((pBasics.screenInches >= 6) && pBasics.screenInches < 8)
           numCols = 1;
        else
            numCols = 2;

		caller.addView(constraintLayout);
        // The adapter receives 5, the column count and the container to draw into.
        tableAdapter.setDimensions(5,numCols,constraintLayout);
		tableAdapter.setOnElementSelected(new cGenericTableAdapter.OnElementSelected() {
			@Override
			public void onClick(Object caller, Object pos, Object extra) {
				// The element id arrives as a String. "DIVISA" selects the currency action, and
				// any other value is passed on as the payment group.
				String value=(String)pos;
	            if (value.equals("DIVISA")) {
					if (listener!=null) listener.onDivisaSelect();
				} else {
                    if (listener!=null) listener.onMedioPagoSelect(value);
				}
			}
			
			@Override
			public void onLongClick(Object caller, Object pos, Object extra) {

            }

			@Override
			public void onCreateClick(Object caller) {
			}
		});
        tableAdapter.setPage(1);
	}

	public boolean getShowCashless(){
	    return tableAdapter.getShowCashless();
    }

    /**
     * Redraws the page already shown, so the new currency appears without changing page.
     */
    public void setDivisa(ContentValues value) {
		if (tableAdapter!=null) {
			tableAdapter.setDivisa(value);
            tableAdapter.setPage(tableAdapter.currentPage);
		}
	}
	
	public void setOnMediosPagoListener (OnMediosPagoListener value) {
		listener=value;
	}

	/**
	 * Only stores the flag; it shows at the next setPage.
	 */
	public void setPropinas(boolean value) {
	    if (tableAdapter!=null)
	        tableAdapter.mShowPropinas = value;
    }

    /**
     * Redraws only when the value actually changes.
     */
    public void setShowCashless(boolean value) {
        if (tableAdapter!=null && tableAdapter.getShowCashless()!=value) {
            tableAdapter.setShowCashless(value);
            tableAdapter.setPage(tableAdapter.currentPage);
        }
    }

    public void setSimple(boolean value) {
        if (tableAdapter!=null) tableAdapter.mSimple = value;
	}

	public interface OnMediosPagoListener {
		void onMedioPagoSelect(String payGroup);
		void onDivisaSelect();
        void onOtherActionSelect(String action);
	}
}
