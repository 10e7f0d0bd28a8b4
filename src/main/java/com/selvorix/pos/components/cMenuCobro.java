/*
 * Puts a grid of checkout actions from cMenuCobroAdapter into a caller layout and reports the
 * chosen action's key through OnMenuListener. CreateVisualComponent builds the grid, wires a
 * horizontal-swipe detector onto its touches and then attaches the adapter. Selecting a cell
 * stores the key in selectedOption before the listener is told.
 */
package com.selvorix.pos.components;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.selvorix.pos.R;
import com.selvorix.pos.cGenericActivity;

public class cMenuCobro extends cFPOSComponent {

	public cMenuCobroAdapter adapter=null;
	public OnMenuListener listener=null;
	
	/**
	 * Swipe thresholds in pixels and pixels per second. A fling counts only if it moves more than
	 * 120 px sideways, drifts no more than 250 px vertically and moves faster than 200 px/s
	 * horizontally.
	 */
	public static final int SWIPE_MIN_DISTANCE = 120;
    public static final int SWIPE_MAX_OFF_PATH = 250;
    public static final int SWIPE_THRESHOLD_VELOCITY = 200;

	public RelativeLayout layout;
	public GridView gridView;
	public LinearLayout linearLayout;
	public Context context;
	public Button button;
	public Spinner spinner;
	public Boolean enabled=false;
	public String selectedOption;
	
	public cMenuCobro (Context context) {
		this.context = context;
		adapter = new cMenuCobroAdapter(this.context);
	}
	
	public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        public cGenericActivity.OnSwipeAction swipeAction = null;
		
		public void setSwipeAction(cGenericActivity.OnSwipeAction oAction) {
			swipeAction = oAction;
		}
		
	    /**
	     * Example: a fling from x 400 to x 250 with velocityX -800 and 40 px vertical drift covers
	     * 150 px, so onSwipeLeft runs and the fling is consumed. Any exception, such as a null
	     * first event, makes it return false.
	     */
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    	try {
	            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	                return false;

	            // right to left swipe
	            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            	if (swipeAction != null) swipeAction.onSwipeLeft();
	                return true;
	            }
	            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            	if (swipeAction != null) swipeAction.onSwipeRight();
	                return true;
	            }
	        } catch (Exception e) {
	        }
	        return false;
	    }
	}
	
	public void CreateVisualComponent(ViewGroup caller, Activity act) {

        SwipeGestureListener oSwipeListener = new SwipeGestureListener();
        oSwipeListener.setSwipeAction(new cGenericActivity.OnSwipeAction() {
            @Override
            public void onSwipeLeft() {

            }
            @Override
            public void onSwipeRight() {

            }
        });
        // Long-press detection is turned off, so the detector does not report long presses.
        GestureDetector oGD = new GestureDetector(oSwipeListener);
        oGD.setIsLongpressEnabled(false);

        final GestureDetector oGDf =  oGD;
        // Returns the detector's result, so touches that are not a recognised fling return false
        // and the grid still handles them for item clicks.
        final View.OnTouchListener oTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return oGDf.onTouchEvent(event) ? true : false;
            }
        };

		gridView=new GridView(context);
		gridView.setOnTouchListener(oTouchListener);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0,0,0,5);
		gridView.setLayoutParams(layoutParams);
		gridView.setBackgroundResource(R.drawable.my_closedborderselectorfamilias);
		// Nine columns in portrait and six otherwise, as reported by isDisplayPortrait.
		if (isDisplayPortrait()) {
			gridView.setNumColumns(9);
		} else {
			gridView.setNumColumns(6);
		}
		gridView.setHorizontalSpacing(3);
		gridView.setVerticalSpacing(3);
		// The item is the adapter key, such as "Continuar", not its translated label.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,View view,int pos,long id) {
				selectedOption=(String)parent.getItemAtPosition(pos);
				if (listener!=null) listener.onOptionSelect(selectedOption);
			}
		});
		// The grid is added to the caller before its adapter is set.
		caller.addView(gridView);
		gridView.setAdapter(adapter);
	}
	
	public void setOnMenuListener (OnMenuListener value) {
		listener=value;
	}
	
	public interface OnMenuListener {
		void onOptionSelect(String value);
	}
}
