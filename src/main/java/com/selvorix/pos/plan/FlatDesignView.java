package com.selvorix.pos.plan;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.selvorix.pos.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FlatDesignView extends LinearLayout {
	
	public Map<String, Furnishing> elements;
	public Paint paint;
	public Context context;
	
	public Point grabOffset = new Point();
	public Point downPoint = new Point();
	public boolean resizing = false;
	public boolean drawing = false;	
	public String activeElementId = null;
	public View view;
	public FlatDesign designer;
	public float offsetX;
	public float offsetY;
	public float touchX;
	public float touchY;
	public ContentValues floor = null;
	public int pointerId = -1;
	public float downX;
	public float downY;
	public boolean panning = false;
	public boolean selected = false;
	
	public static final int NONE = -1;
	public int expanderIndex = NONE;

	/**
	  * Handler for a delayed context menu
	  */
	public ContextMenuTask pendingTask = null;

	/**
	  * Cancels any currently running or pending context menu task 
	  */
	public final void cancelTask() {
		if (pendingTask != null) {
			pendingTask.cancel(true);
		}
	}

	/**
	  * Creates a new context menu task if there is none or the current one was cancelled
	  */
	public final void resetTask() {
		if (pendingTask == null) {
			pendingTask = new ContextMenuTask();
		} else if (pendingTask.isCancelled()) {
			pendingTask = new ContextMenuTask();
		}
	}

	/** 
	  * Handles the touch event when the user touches the screen
	  * @param event event provided by the operating system when the screen is touched
	  */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			
	   if (!elements.isEmpty()) {
		   int x = (int) event.getX();
		   int y = (int) event.getY();

		   resetTask();
		   // When touching start then update current coordinates
		   if(event.getAction() == MotionEvent.ACTION_DOWN){
				// Update touch coordinates
		   		touchX = x;
		   		touchY = y;
		   		downX = touchX;
				downY = touchY;
				pointerId = event.getPointerId(0);
				panning = false;
				// A touch on an element (or on an expander of the selected one) starts a drag or
				// resize. A touch on empty space starts panning instead.
				panning = selectAt(x, y) ? false : true;
			} else if(event.getAction() == MotionEvent.ACTION_MOVE){
		        try {
		        	// Throws when the tracked pointer is no longer present
		       		int newpointer = event.findPointerIndex(pointerId);
		       		// These results are discarded. The calls are kept because they throw once the
		       		// pointer recorded on ACTION_DOWN is gone, and the empty catch then skips the
		       		// move. Movement itself still uses x and y from the first pointer.
		       		event.getX(newpointer);
		       		event.getY(newpointer);

					if (panning) {
						float tx = x - touchX;
				        float ty = y - touchY;	
				
					    // Do not translate too far right (or image will be lost)
						if (offsetX + tx <= 0) {
							offsetX += tx;
							touchX = x;
						}
				        // Do not translate too far down (or image will be lost)
				        if (offsetY + ty <= 0) {
					        offsetY += ty;
					        touchY = y;
				        }
					    invalidate();
					} else {
				        dragElement(x, y);
					}
		        } catch (Exception ex) {
		        }
			} else if(event.getAction() == MotionEvent.ACTION_UP){
				panning = false;
		        releaseTouch();
			} 
	    }
		return true;
	}

	/**
	 * Check to see if given coordinates fall within the given elements
	 * @param furnishing to attempt point in furnishing with
	 * @param x position to check
	 * @param y position to check
	 * @return true if position falls within element, that is
	 *         x > left boundary, x < right boundary, y > top boundary, and
	 *         y < bottom boundary.
	 */
	public final boolean containsPoint (Furnishing furnishing, int x, int y) {
		// The comparisons are strict, so a point exactly on an edge is outside.
		return (x > furnishing.getX() && x < furnishing.getX() + furnishing.getWidth() &&
		        y > furnishing.getY() && y < furnishing.getY() + furnishing.getHeight());
	}

	/**
	 * Compute pixel distance between two points as if they were on a line
	 * (i.e. as if their other coordinates did not matter).
	 *
	 * @param p1 point 1
	 * @param p2 point 2
	 * @return distance from one point to another
	 */
	public final int axisDistance(float p1, int p2) {
		// Each value is made absolute, and p1 is truncated, before the difference is taken. For
		// example, p1=50.7 and p2=80 give 30.
		int xPos1 = (int)Math.abs(p1);
		int xPos2 = Math.abs(p2);
		if (xPos1 < xPos2) {
			return xPos2 - xPos1;
		} else {
			return xPos1 - xPos2;
		}
	}

	/**
	 * Starts a resize if one of the element's expander circles contains the
	 * given coordinates.
	 * @param x coordinate to test
	 * @param y coordinate to test
	 */
	public final void startResize(Furnishing furnishing, int x, int y) {
		// All eight expanders are tested without stopping at the first hit, so when several
		// contain the point the highest index wins.
		for (int expanderNumber=0; expanderNumber<8; expanderNumber++) {
			if (furnishing.isExpander(expanderNumber, x, y)) {
				activeElementId = furnishing.getId();
 
				// Grab coordinates for resize reference from draw, not press movement
				grabOffset = new Point(axisDistance(furnishing.getX(), x),
						axisDistance(furnishing.getY(), y));
				resizing = true;
				expanderIndex = expanderNumber;
			}
		}
	}

	/**
	 *  Determine if the current point is more than 10 pixels away from the
	 *  point where the touch started, on either axis.
	 *  @param curX current (new) x point
	 *  @param curY current (new) y point
	 */
	public final boolean movedBeyondSlop(int curX, int curY) {
		// The threshold is more than 10 px on either axis. Down at (100,100) and current at
		// (111,100) counts as moved; (110,100) does not.
		if ( (downPoint.x > curX + 10) || (downPoint.x < curX - 10) ||
			 (downPoint.y > curY + 10) || (downPoint.y < curY - 10)) {
			return true;
		}
		return false;
	}

	/**
	 *  Check whether the point lies beyond half the element's width and height.
	 *  @param curX current x-coordinate in panel
	 *  @param curY current y-coordinate in panel
	 */
	public final boolean isPastCenter (Furnishing furnishing, int curX, int curY) {
		if ((curX > furnishing.getWidth() / 2) && (curY > furnishing.getHeight() / 2)) {
			return true;
		}
		return false;
	}

	/**
	 * Move element in the horizontal and/or vertical direction
	 */
	public final void dragElement(int curX, int curY) {
		if (activeElementId != null) {
			Furnishing furnishing = elements.get(activeElementId);
 			if (resizing) {
		 		cancelTask();
	    		applyResize(furnishing, expanderIndex,
	    				    new Point(curX - (int)offsetX, curY - (int)offsetY));
				invalidate();
			} else if (movedBeyondSlop(curX - (int)offsetX, curY - (int)offsetY)) {
				cancelTask();
				// The element is moved only when the finger, in plan coordinates, is past half its
				// width and height. Centring it on the finger therefore never gives it a negative
				// x or y. For example, with width 100 and the finger at x=40, the element does not
				// move.
				if (isPastCenter (furnishing, curX - (int)offsetX, curY - (int)offsetY)) {
			        // Centres the element on the finger. Moving the finger to plan x=300 with
			        // width 100 gives x=250.
			        furnishing.setX(curX -offsetX - furnishing.getWidth() / 2);
			        furnishing.setY(curY -offsetY - furnishing.getHeight() / 2);
			        invalidate();
				}
			}
		}
	}

	/**
	 * Select the element under the given point in the view
	 */
	public final boolean selectAt(int x, int y) {
		// Touch position relative to the panned plan
		downPoint = new Point(x - (int)offsetX, y - (int)offsetY);
		// A delayed context menu starts on every press. resetTask has already replaced a cancelled
		// task, because an AsyncTask can be executed only once. The menu opens after one second
		// unless a move beyond the slop, a resize or a release cancels the task first.
		if (pendingTask != null) {
			pendingTask.execute();
		}
		if (activeElementId != null) {
			Furnishing furnishing = elements.get(activeElementId);
    		// Coordinates are shifted by the pan offset into plan space before testing. A touch
    		// inside the already selected element keeps it selected.
    		if (containsPoint(furnishing, x - (int)offsetX, y - (int)offsetY)) {
    			return true;
			}

			startResize(furnishing, x - (int)offsetX, y - (int)offsetY);

 			// Touching outside both the body and the expanders of the selected element clears the
 			// selection before the other elements are searched.
 			if (!resizing) {
				// previously selected element no longer contains touch point
				activeElementId = null;
 				selected = false;
	    	    invalidate();
 			} else {
 				return true;
 			}
		}

		// Only visible elements can be picked. HashMap order decides which of several overlapping
		// elements is chosen.
		for (Map.Entry<String, Furnishing> entry : elements.entrySet()) {
		    Furnishing furnishing = entry.getValue();
		    if ((furnishing.getVisibility())) {
        		if (containsPoint(furnishing, x - (int)offsetX, y - (int)offsetY)) {
        			activeElementId = furnishing.getId();
        			selected = true;
		        	invalidate();
		        	break;
        		}
	    	}
		}
		return (activeElementId != null);
	}

	public final void releaseTouch() {
		// Catches minor touch-release within time of initial touch.
		cancelTask();

		resizing = false;
        invalidate();
    }
	
 	/**
 	 *  AsyncTask to perform delayed task of showing the context menu.
 	 */
	public class ContextMenuTask extends AsyncTask<Void, Void, Boolean> {

		// N.B. background thread
		@Override
	    public Boolean doInBackground(Void... args) {
	        // Wait before showing the context menu
	    	try {
	            // Runs on the background thread. An interrupt from cancel(true) ends the sleep
	            // early, and the isCancelled check below then returns false.
	            Thread.sleep(1000);
	        } catch (InterruptedException e) {
	        }
	        if (isCancelled()) {
	        	return false;
	        }
	    	return true;
	    }

	    // N.B. UI (main) thread
		@Override
	    public void onPostExecute(Boolean resultValue) {
			// Note, this callback is invoked on the UI thread
			if (resultValue && activeElementId != null) {
	    		designer.openContextMenu(view);
			}
			// Clearing the reference lets resetTask create a fresh task for the next touch. A
			// cancelled task does not reach onPostExecute, and resetTask replaces it by checking
			// isCancelled instead.
			pendingTask = null;
	    }
	}

	/**
	 * Create and initialize a new view
	 */
	public FlatDesignView(Context context, FlatDesign flatDesigner) {
		super(context);
		this.context = context;
		this.designer = flatDesigner;
		this.view = this;
		elements = new HashMap<String, Furnishing>();
		paint = new Paint();
    	initView();
	}
	
	/**
	 * Add a new element to be rendered on the canvas.
	 */
	public void addElement(ContentValues element) { 
		boolean resize = hasPosition(element);
		Furnishing furnishing = new Furnishing(element, resize, context);
		elements.put(furnishing.getId(), furnishing);
	}

	public void setVisibility(String furnishingId, boolean visibility) { 
		elements.get(furnishingId).setVisibility(visibility);
	}
	
	public final boolean hasPosition(ContentValues element) {
		if (element.get("XPOS") == null) {
    		return false;
    	}
		if (element.get("YPOS") == null) {
    		return false;
    	}
		float xPos2 = (element.getAsFloat("XPOS"));
		float yPos2 = (element.getAsFloat("YPOS"));
		// A coordinate of exactly zero on either axis counts as having no stored position.
		if (xPos2 == 0 || yPos2 == 0) {
    		return false;
    	}
		return true;
	}
	
	public void addElement(ContentValues element, String path, float divisor) { 
		
		int x, y, xWidth, yHeight;
		
	    context.getString(R.string.Nuevo);

        xWidth = 100;
        // Fits the image into a 100 px box while keeping its proportion. A divisor of 0.5 gives
        // 100x50, and 2 gives 50x100.
        if (divisor < 1) {
        	yHeight = (int)(100 * divisor);
        } else {
        	xWidth = (int)(100 / divisor);
        	yHeight = 100;
        }
		// Centres the element in the view. Before layout getWidth and getHeight are 0, so the
		// position comes out negative.
		x = getWidth() /2 - xWidth /2;
        y = getHeight() /2 - yHeight /2;

		element.put("XPOS", Float.valueOf(x));
		element.put("YPOS", Float.valueOf(y));
		element.put("WIDTH", Float.valueOf(xWidth));
		element.put("HEIGHT", Float.valueOf(yHeight));

		Furnishing furnishing = new Furnishing(element, true, context);
		furnishing.setImage(path);
		elements.put(furnishing.getId(), furnishing);
	}

	public void addFloor(ContentValues floor) {
		this.floor = floor;
	}

	/**
	 * Add new Figment to be rendered on the canvas
	 */
	public void addElement(String path, float divisor) {

		int x, y, xWidth, yHeight;
		
		// The id is the current element count. put replaces any element already stored under that
		// key.
		String figmentId = "" + elements.size();

        xWidth = 100;
        if (divisor < 1) {
        	yHeight = (int)(100 * divisor);
        } else {
        	xWidth = (int)(100 / divisor);
        	yHeight = 100;
        }
		x = getWidth() /2 - xWidth /2;
        y = getHeight() /2 - yHeight /2;

		Furnishing furnishing = new Furnishing(figmentId, path, x, y,  xWidth, yHeight, context);
		elements.put(figmentId, furnishing);
	}

	/**
	 * Resize, center and show the given furnishing with the given image
	 */
	public void setSeletedFurnishing(Furnishing furnishing, String path, float divisor) {

		int xWidth, yHeight;

        xWidth = 100;
        if (divisor < 1) {
        	yHeight = (int)(100 * divisor);
        } else {
        	xWidth = (int)(100 / divisor);
        	yHeight = 100;
        }
        
        elements.get(furnishing.getId()).setWidth(xWidth);
		elements.get(furnishing.getId()).setHeight(yHeight);
		
		elements.get(furnishing.getId()).setX(getWidth()/2  - furnishing.getWidth()/2);
		elements.get(furnishing.getId()).setY(getHeight() /2  - furnishing.getHeight()/2);
		
		elements.get(furnishing.getId()).setImage(path);
		
		elements.get(furnishing.getId()).setVisibility(true);
	}

	public void setValuesToElement(String id, String xPos, String yPos, String width, String height) {
		elements.get(id).setX(xPos);
		elements.get(id).setY(yPos);
		elements.get(id).setWidth(width);
		elements.get(id).setHeight(height);
	}
	
	public void setValuesToElement(String id, float width, float height) {
		elements.get(id).setWidth(width);
		elements.get(id).setHeight(height);
	}

	/**
	 * Resets the position and size of the given element
	 */
	public void removeActiveElement(String id) {
		// The element stays in the map with zero size, so it still appears in getElements and
		// getContentValues.
		elements.get(id).setX(0);
		elements.get(id).setY(0);
		elements.get(id).setWidth(0);
		elements.get(id).setHeight(0);
	}
	
	/**
	 * Sets the active element
	 */
	public void setActiveElement(String activeElement) {
		this.activeElementId = activeElement;
	}
	
	public String getActiveElement() {
		return activeElementId;
	}

	/**
	 * @return content values of all elements, followed by the floor if set
	 */
	public ArrayList<ContentValues> getContentValues() {
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();

		// Elements come out in HashMap order, and the floor, when set, is always last.
		for (Furnishing foo : elements.values()) {
			list.add(foo.getContentValues());
		}
		
		if (floor != null) {
			list.add(floor);
		}

		return list;
	}
	
	public Map<String, Furnishing> getElements() {
		return elements;
		
	}
	
	public ArrayList<Furnishing> getInvisible(String id) {
		ArrayList<Furnishing> list = new ArrayList<Furnishing>();

		for (Furnishing foo : elements.values()) {
			if (!foo.getVisibility()) {
				list.add(foo);
			}
		}
		return list;
	}
	/**
	 * Initializes empty view
	 */	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void initView()
    {
		// Forces software rendering for this view.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    setBackgroundColor(Color.GREEN);
    }
	
	/**
	 * Draws all visible elements
	 * @param canvas
	 */
	@Override
    public void dispatchDraw(Canvas canvas)
    {
    	// The drawing flag stops a nested dispatchDraw from repainting while a draw is already
    	// running; while panning the body runs anyway, so every pan frame repaints.
    	if ((drawing == false) || panning) {
			drawing = true;
						
			paint.setAntiAlias(true);
			canvas.drawColor(Color.WHITE);
			    
		    if (!elements.isEmpty()) {
		    	drawElements(canvas);
		    }
			drawing = false;
    	}
    }

	public final void drawElements(Canvas canvas) {
		for (Map.Entry<String, Furnishing> entry : elements.entrySet()) {
       		Furnishing furnishing = entry.getValue();
       		if ( (furnishing.getVisibility())) {

       		int left = (int)(furnishing.getX() + offsetX);
	        int top = (int)(furnishing.getY() + offsetY); 
	        int right = (int)(furnishing.getX() + offsetX + furnishing.getWidth());
	        int bottom = (int)(furnishing.getY() + offsetY + furnishing.getHeight());
	        
			Rect rect = new Rect(left, top, right, bottom);
	        
			Drawable d = furnishing.getPicture();
				
			d.setBounds(rect);
			d.draw(canvas);
			drawLabel(canvas, paint, furnishing);
			// Expanders are drawn for the active element once per visible element in the loop, so
			// they end up on top of earlier elements.
			if (selected) {
				if (activeElementId != null) {
					drawExpanders(canvas, paint, elements.get(activeElementId));
				}
			}
       		}
       	}
	}

	public final void drawExpanders(Canvas canvas, Paint paint, Furnishing furnishing) {
		paint.setColor(Color.RED);
       	// Each expander is drawn as a red circle of radius 10 at the position Furnishing reports,
       	// shifted by the pan offset.
       	canvas.drawCircle(furnishing.getXExpander(0) + offsetX, furnishing.getYExpander(0) + offsetY , 10, paint);
       	canvas.drawCircle(furnishing.getXExpander(1) + offsetX, furnishing.getYExpander(1) + offsetY, 10, paint);
       	canvas.drawCircle(furnishing.getXExpander(2) + offsetX, furnishing.getYExpander(2) + offsetY, 10, paint);
       	canvas.drawCircle(furnishing.getXExpander(3) + offsetX, furnishing.getYExpander(3) + offsetY, 10, paint);
       	canvas.drawCircle(furnishing.getXExpander(4) + offsetX, furnishing.getYExpander(4) + offsetY, 10, paint);
       	canvas.drawCircle(furnishing.getXExpander(5) + offsetX, furnishing.getYExpander(5) + offsetY, 10, paint);
       	canvas.drawCircle(furnishing.getXExpander(6) + offsetX, furnishing.getYExpander(6) + offsetY, 10, paint);
       	canvas.drawCircle(furnishing.getXExpander(7) + offsetX, furnishing.getYExpander(7) + offsetY, 10, paint);
	}

	public final void drawLabel(Canvas canvas, Paint paint, Furnishing furnishing) {
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(14);
		float widthLabel = paint.measureText(furnishing.getName());
		canvas.drawText(furnishing.getName(), 
				furnishing.getX() + furnishing.getWidth() /2 - widthLabel /2 + offsetX , 
				furnishing.getY() + furnishing.getHeight() + 20 + offsetY , paint);
	}

	/**
	 * Calculate the changes in corner points and dimensions to create a new
	 * figment from drawing point. This is an attempt to support arbitrary
	 * resizing of the element.
 	 *
 	 * @param furnishing to resize
 	 * @param expanderNumber index of the dragged expander
 	 * @param curPoint current point in panel
	 */
	public final void applyResize(Furnishing furnishing, int expanderNumber, Point curPoint) 
	{
		Furnishing newFurnishing = computeResize(furnishing, expanderNumber, curPoint);
		// An invalid resize leaves the element unchanged
		if (newFurnishing != null) {
		    furnishing.setX(newFurnishing.getX());
		    furnishing.setY(newFurnishing.getY());
		    furnishing.setWidth(newFurnishing.getWidth());
		    furnishing.setHeight(newFurnishing.getHeight());
		}
	}

	public final Furnishing computeResize(Furnishing furnishing, int expanderNumber, Point curPoint)
	{
		Furnishing newFurnishing = null;

		// Points at or left of x=0, or at or above y=0, are rejected. Each case below also refuses
		// a point beyond the opposite edge, so the edge being dragged cannot be pulled past it.
		if (!(curPoint.x <= 0 || curPoint.y <= 0)) {

			switch (expanderNumber) {
			case 0:
				if (!(curPoint.x > furnishing.getX() + furnishing.getWidth() ||
				    curPoint.y > furnishing.getY() + furnishing.getHeight())) {
					newFurnishing = resizeTopLeft(furnishing, curPoint);
				}
				break;
			case 1:
				if (curPoint.y <= furnishing.getY() + furnishing.getHeight()) {
					newFurnishing = resizeTop(furnishing, curPoint);
				}
				break;
			case 2:
				if (!(curPoint.x < furnishing.getX() ||
				    curPoint.y > furnishing.getY() + furnishing.getHeight())) {
					newFurnishing = resizeTopRight(furnishing, curPoint);
				}
				break;
			case 3:
				if (curPoint.x >= furnishing.getX()) {
					newFurnishing = resizeRight(furnishing, curPoint);
				}
				break;
			case 4:
				if (!(curPoint.x < furnishing.getX() ||
				      curPoint.y < furnishing.getY())) {
					newFurnishing = resizeBottomRight(furnishing, curPoint);
				}
				break;
			case 5:
				if (curPoint.y >= furnishing.getY()) {
					newFurnishing = resizeBottom(furnishing, curPoint);
				}
				break;
			case 6:
				if (!(curPoint.x > furnishing.getX() + furnishing.getWidth() ||
				      curPoint.y < furnishing.getY())) {
					newFurnishing = resizeBottomLeft(furnishing, curPoint);
				}
				break;
			case 7:
				if (curPoint.x <= furnishing.getX() + furnishing.getWidth()) {
					newFurnishing = resizeLeft(furnishing, curPoint);
				}
				break;
			default:
				break;
			}
		}
		return newFurnishing;
	}
	public final Furnishing resizeLeft(Furnishing furnishing, Point curPoint) {
	    float x = curPoint.x + grabOffset.x;
	    float y = furnishing.getY();
	    float xWidth = furnishing.getWidth() + furnishing.getX() - x;
	    float yHeight = furnishing.getHeight();
	    return new Furnishing(x, y, xWidth, yHeight, context);
	}
	public final Furnishing resizeTopLeft(Furnishing furnishing, Point curPoint) {
		    // Note: might need to keep negative values in case
		    // the user resizes from this point back down to
		    // expected minimum size (creates wrong top right (weird)
		    // values on the fly
		    float x = curPoint.x + grabOffset.x;
		    // The top moves by the same amount as the left, so width and height grow together. A
		    // box at (100,100) sized 50x80 dragged to x=90, with no grab offset, gives (90,90)
		    // sized 60x90.
		    float y = furnishing.getY() - (furnishing.getX() - x);
		    float xWidth = furnishing.getWidth() + furnishing.getX() - x;
		    float yHeight = furnishing.getHeight() + furnishing.getY() - y;
		    return new Furnishing(x, y, xWidth, yHeight, context);
	}
	public final Furnishing resizeTop(Furnishing furnishing, Point curPoint) {
		float x = furnishing.getX();
	    float y = curPoint.y + grabOffset.y;
	    float xWidth = furnishing.getWidth();
	    float yHeight = furnishing.getY() - y + furnishing.getHeight();
	    return new Furnishing(x, y, xWidth, yHeight, context);
	}
	public final Furnishing resizeTopRight(Furnishing furnishing, Point curPoint) {
	    float x = furnishing.getX();
	    // The top rises by as much as the width grows. With x=100 and width 50, a point at x=160
	    // gives a width of 60 and moves the top up by 10.
	    float y = furnishing.getY() - (curPoint.x - x - furnishing.getWidth());
	    float xWidth = curPoint.x - x;
	    float yHeight = furnishing.getY() - y + furnishing.getHeight();
	    return new Furnishing(x, y, xWidth, yHeight, context);
	}
    public final Furnishing resizeRight(Furnishing furnishing, Point curPoint) {
	    float x = furnishing.getX();
	    float y = furnishing.getY();
	    float xWidth = curPoint.x - x;
	    float yHeight = furnishing.getHeight();
	    return new Furnishing(x, y, xWidth, yHeight, context);
	}
	public final Furnishing resizeBottomRight(
					Furnishing furnishing, Point curPoint) {
	    // Height changes by the same amount as the width
	    float x = furnishing.getX();
	    float y = furnishing.getY();
	    float xWidth = curPoint.x - x;
	    // The height gains what the width gains. A 50x80 box whose width becomes 70 becomes
	    // 70x100.
	    float yHeight = xWidth - furnishing.getWidth() + furnishing.getHeight();
	    if (yHeight < 0) {
	        return null;
	    }
	    return new Furnishing(x, y, xWidth, yHeight, context);
	}
    public final Furnishing resizeBottom(Furnishing furnishing, Point curPoint) {
	    float x = furnishing.getX();
	    float y = furnishing.getY();
	    float xWidth = furnishing.getWidth();
	    // This reduces to curPoint.y minus the top, so the bottom edge follows the finger.
	    float yHeight = curPoint.y - (furnishing.getHeight() + y) + furnishing.getHeight();
	    return new Furnishing(x, y, xWidth, yHeight, context);
	}
	public final Furnishing resizeBottomLeft(Furnishing furnishing, Point curPoint) {
		// Height changes by the same amount as the width
		float x = curPoint.x + grabOffset.x;
		float y = furnishing.getY();
		float xWidth = furnishing.getWidth() + furnishing.getX() - x;
		float yHeight = xWidth - furnishing.getWidth() + furnishing.getHeight();
		if (yHeight < 0) {
			return null;
		}
		return new Furnishing(x, y, xWidth, yHeight, context);
	}

    /**
 	 * Update the view from the current state
 	 */
 	public void updateScreen()
 	{
 		invalidate();
 	}
}
