/*
 * Builds a one-column GridView that lists service types for a ticket and reports the type the user
 * taps. The constructor creates the cTiposServicioAdapter at once. CreateVisualComponent then
 * builds the grid, attaches it to a zone and binds that adapter. SetTicket and SetSurrentSelection
 * later move the highlighted row by changing the adapter's current code and asking it to redraw. A
 * tap passes from the grid's item click to the adapter and then to the registered
 * OnTiposTicketListener with the selected code. Destroy drops the grid, adapter and ticket, and
 * after that the setters do nothing because they skip a null adapter.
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

import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.sdTicket;

public class cTiposServicio extends cFPOSComponent {
    public GridView gridView;
    public String selectedTipo;
    public cTiposServicioAdapter adapter = null;
    public sdTicket ticket;
    public OnTiposTicketListener listener = null;
    /**
     * Chooses the grid's layout in CreateVisualComponent: false fills the parent, while true gives
     * width 0 with weight 1 so a LinearLayout parent shares its width among its weighted children.
     */
    public boolean weighted;
    public RelativeLayout layout;
    public LinearLayout container;
    public Button button;
    public Spinner spinner;
    public Context context;

    public Boolean enabledFlag = false;

    /**
     * Fling limits read by SwipeGestureListener.onFling, in pixels for distances and in pixels per
     * second for speed.
     */
    public static final int SWIPE_MIN_DISTANCE = 120;
    public static final int SWIPE_MAX_OFF_PATH = 250;
    public static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Turns a horizontal fling into onSwipeLeft or onSwipeRight on the attached OnSwipeAction, and
     * returns true to mark the gesture as consumed.
     */
    public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        public cGenericActivity.OnSwipeAction listener = null;

        public void setListener(cGenericActivity.OnSwipeAction listener) {
            this.listener = listener;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                // A vertical drift of more than 250 pixels is treated as a scroll, not a swipe.
                // For example, a move from x=400 to x=250 at 300 px/s with 40 pixels of vertical
                // drift passes the later checks as a left swipe (150 > 120, 300 > 200).
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (this.listener!=null) this.listener.onSwipeLeft();
                    return true;
                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (this.listener!=null) this.listener.onSwipeRight();
                    return true;
                }
            } catch (Exception e) {
            }
            // Reached when no direction matched or when reading the events threw; the exception is
            // swallowed and the fling is reported as unhandled.
            return false;
        }
    }

    public void CreateVisualComponent(ViewGroup zone, Activity parent) {
        SwipeGestureListener detector = new SwipeGestureListener();
        detector.setListener(new cGenericActivity.OnSwipeAction() {
            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeRight() {

            }
        });

        final GestureDetector gesture = new GestureDetector(detector);
        // With long press disabled, the detector fires no long-press callback while a finger rests
        // on a row.
        gesture.setIsLongpressEnabled(false);

        View.OnTouchListener handler = new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {

                // A true result means a swipe was recognised, and the grid does not see the event;
                // false lets the GridView scroll and report item clicks as usual.
                if (gesture.onTouchEvent(motionEvent)) {
                    return true;
                }
                return false;
            }
        };

        // Built from the context given to the constructor, not from the parent activity argument.
        gridView = new GridView(context);

        gridView.setOnTouchListener(handler);

        LinearLayout.LayoutParams params = null;

        if (!weighted) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 5);
            params.setMarginEnd(0);
            params.setMarginStart(0);
            gridView.setLayoutParams(params);

        } else {
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            params.setMargins(0, 0, 0, 5);
            // In the weighted layout the grid keeps a 5-pixel gap at its start edge.
            params.setMarginStart(5);
            params.setMarginEnd(0);
            gridView.setLayoutParams(params);
        }

        gridView.setNumColumns(1);

        gridView.setHorizontalSpacing(3);
        gridView.setVerticalSpacing(3);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter's getItem returns the type's codigo, so the listener receives a code
                // rather than a display name.
                selectedTipo = (String)parent.getItemAtPosition(position);

                if (adapter!=null) {
                    // The adapter is updated and redrawn before the listener runs, so the check
                    // mark has already moved when callers react.
                    adapter.SetCurrentTipo(selectedTipo);
                    adapter.notifyDataSetChanged();
                }
                if (listener!=null) listener.onTipoTicketSelect(selectedTipo);
            }
        });

        // With a null zone the grid is set up and bound but placed in no view.
        if (zone!=null) zone.addView(gridView);
        gridView.setAdapter(adapter);
    }

    public void Destroy() {
        ticket=null;
        // Unbinding the adapter before the references are dropped leaves the grid with no link to
        // it.
        if (gridView!=null) gridView.setAdapter(null);
        gridView=null;
        adapter=null;
    }

    public void SetSurrentSelection(String sel) {
        if (adapter!=null) {
            adapter.SetCurrentTipo(sel);
            adapter.notifyDataSetChanged();
        }
    }

    public void SetTicket(sdTicket ticket) {
        this.ticket=ticket;
        // A null ticket is stored, but the highlighted row stays as it was.
        if (this.ticket!=null) {
            if (adapter!=null) {
                // The row to highlight comes from the ticket header's service type; the ticket is
                // passed on too, and a single redraw covers both changes.
                adapter.SetCurrentTipo(this.ticket.GetCabecera().getTipoServicio());
                adapter.SetCurrentTicket(this.ticket);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public cTiposServicio(Context context, boolean weighted) {
        this.context = context;
        // The adapter exists before CreateVisualComponent runs, so SetTicket may be called first
        // and its selection shows once the grid binds the adapter.
        adapter = new cTiposServicioAdapter(this.context);
        this.weighted = weighted;
    }

    public void setOnTiposTicketListener(OnTiposTicketListener listener) {
        this.listener = listener;
    }

    public interface OnTiposTicketListener {
        void onTipoTicketSelect(String codigo);
    }
}
