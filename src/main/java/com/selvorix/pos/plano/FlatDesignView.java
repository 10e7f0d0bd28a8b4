/*
 * Shows a pannable floor plan of furniture pieces kept in a map keyed by string ID, each stored in
 * plan coordinates and drawn at its position plus the pan offset (mPosX, mPosY). Pieces come in
 * through the addElement overloads and are read back through getContentValues; they are hidden by
 * clearing their visibility flag and zeroing their box, never removed from the map. onTouchEvent
 * drives all editing: a press selects a piece or one of its eight resize handles, or else starts
 * panning; a move drags, resizes or pans; a release ends the gesture. A one-second background task
 * started on press opens the owner's context menu unless a move or release cancels it first.
 */
package com.selvorix.pos.plano;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.selvorix.pos.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FlatDesignView extends LinearLayout {


private Context context;
private FlatDesign FS;

/**
 * Set by checkExpander when a press lands on a handle of the selected piece and cleared only in
 * actionUp, so it lasts for the whole gesture.
 */
private boolean isExpander = false;
private boolean isRunning = false;
private boolean showExtensor = false;
/**
 * Index 0 to 7 of the grabbed handle, chosen by checkExpander and passed on to
 * getFurnishingScaled.
 */
private int currentExpander = -1;

/**
 * Replaced by startLongTouch when absent or cancelled, executed on press and cancelled by
 * stopLongTouch; onPostExecute sets it back to null.
 */
private LongTouch longTouch = null;

/**
 * Keys are the pieces' IDs; HashMap iteration order decides drawing order and which of two
 * overlapping pieces a press picks.
 */
private Map<String, Furnishing> elements = new HashMap<String, Furnishing>();
private Paint paint = new Paint();
/**
 * Per-axis offset from the grabbed piece's top-left corner to the press point, added to the finger
 * position by the left and top resizes.
 */
private Point distance = new Point();
/**
 * Press point in plan coordinates; isMoving measures drag distance from it.
 */
private Point downPosition = new Point();
private String activeElement = null;
private View view = this;

/**
 * Extra record appended last by getContentValues when set.
 */
private ContentValues FLOOR = null;


public FlatDesignView(Context context, FlatDesign FS) {
    super(context);
    this.context = context;
    this.FS = FS;
    initialize();
}


private void initialize() {
	// setLayerType exists only from API 11, so older devices skip it.
	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){ 
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	this.setBackgroundColor(Color.GREEN);
}

public void addFloor(ContentValues uFloor) {
    FLOOR = uFloor;
}

/**
 * The element's ID is the lowest number, counting up from the current map size, that is not
 * already in use, giving "0", "1" and so on.
 */
public void addElement(String code, float factor) {
    String id;
    int width, height;
    int next = elements.size();
    // Example: with keys 0, 1 and 3 the size is 3, which is taken, so the loop moves on and the
    // new ID is 4.
    while (elements.containsKey("" + next)) {
        next++;
    }
    id = "" + next;
    // factor is height over width and the longer side is set to 100: 0.5 gives 100 by 50, 2 gives
    // 50 by 100.
    if (factor < 1) {
        width = 100;
        height = (int) (100 * factor);
    } else {
        width = (int) (100 / factor);
        height = 100;
    }
    // Centres the piece on the visible screen in plan coordinates: view width 800, width 100 and
    // mPosX -200 give x = 400 - 50 + 200 = 550, which draws at 350.
    int x = (int) (this.getWidth() / 2 - width / 2 - mPosX);
    int y = (int) (this.getHeight() / 2 - height / 2 - mPosY);
    Furnishing newFurnishing = new Furnishing(id, code, x, y, width, height, this.context);
    elements.put(id, newFurnishing);
}




/**
 * Builds a piece from a stored record; it is shown only if isVisible finds a placement in it.
 */
public void addElement(ContentValues furniture) {
    boolean visibility = isVisible(furniture);
    Furnishing newFurnishing = new Furnishing(furniture, visibility, this.context);
    elements.put(newFurnishing.getId(), newFurnishing);
}

/**
 * Uses the same size and centring rules as the two-argument overload, but writes XPOS, YPOS, WIDTH
 * and HEIGHT into the supplied record before building the piece, so the record holds them too; the
 * map key is the ID the built piece reports.
 */
public void addElement(ContentValues newFurniture, String code, float factor) {
    String id, name;
    int width, height;
    name = context.getString(R.string.Nuevo);
    id = "" + elements.size();
    if (factor < 1) {
        width = 100;
        height = (int) (100 * factor);
    } else {
        width = (int) (100 / factor);
        height = 100;
    }
    int x = (int) (this.getWidth() / 2 - width / 2 - mPosX);
    int y = (int) (this.getHeight() / 2 - height / 2 - mPosY);
    newFurniture.put("XPOS", (float) x);
    newFurniture.put("YPOS", (float) y);
    newFurniture.put("WIDTH", (float) width);
    newFurniture.put("HEIGHT", (float) height);
    Furnishing newFurnishing = new Furnishing(newFurniture, true, this.context);
    newFurnishing.setImage(code);
    elements.put(newFurnishing.getId(), newFurnishing);
}

/**
 * A piece counts as placed only when XPOS and YPOS are both present and non-zero;
 * removeActiveElement zeroes them, so a piece at exactly 0 on either axis loads hidden.
 */
private boolean isVisible(ContentValues furniture) {
    float x, y;
    if (furniture.get("XPOS") == null) {
        return false;
    } else {
        if (furniture.get("YPOS") == null) {
            return false;
        } else {
            x = furniture.getAsFloat("XPOS");
            y = furniture.getAsFloat("YPOS");
            if (x == 0 || y == 0) {
                return false;
            } else {
                return true;
            }
        }
    }
}

/**
 * Collects every piece whose visibility flag is off, such as those hidden by removeActiveElement.
 */
public ArrayList<Furnishing> getInvisible(String id) {
    ArrayList<Furnishing> invisible = new ArrayList<Furnishing>();
    for (Furnishing element : elements.values()) {
        if (!element.getVisibility()) {
            invisible.add(element);
        }
    }
    return invisible;
}

public String getActiveElement() {
    return this.activeElement;
}

/**
 * One record per piece in map order, with the floor record last if one was added.
 */
public ArrayList<ContentValues> getContentValues() {
    ArrayList<ContentValues> furniture = new ArrayList<ContentValues>();
    for (Furnishing element : elements.values()) {
        furniture.add(element.getContentValues());
    }
    if(FLOOR != null){
    	furniture.add(FLOOR);
    }
    return furniture;
}

public Map<String, Furnishing> getElements() {
    return elements;
}

public void setActiveElement(String id) {
    this.activeElement = id;
}

/**
 * Sizes the piece from factor as addElement does, then centres it using the width and height read
 * from the furnishing argument, sets its image and makes it visible; its ID must already be a key
 * in elements.
 */
public void setSeletedFurnishing(Furnishing furnishing, String image, float factor) {
    int width = 0, height = 0, i = elements.size();
    if (factor < 1) {
        width = 100;
        height = (int) (100 * factor);
    } else {
        width = (int) (100 / factor);
        height = 100;
    }
    elements.get(furnishing.getId()).setWidth(width);
    elements.get(furnishing.getId()).setHeight(height);
    elements.get(furnishing.getId()).setX(this.getWidth() / 2 - furnishing.getWidth() / 2 - mPosX);
    elements.get(furnishing.getId()).setY(this.getHeight() / 2 - furnishing.getHeight() / 2 - mPosY);
    elements.get(furnishing.getId()).setImage(image);
    elements.get(furnishing.getId()).setVisibility(true);
}

/**
 * Passes the string values straight to the setters of the piece with that ID.
 */
public void setValuesToElement(String idActiveElement, String x, String y, String width, String height) {
    elements.get(idActiveElement).setX(x);
    elements.get(idActiveElement).setY(y);
    elements.get(idActiveElement).setWidth(width);
    elements.get(idActiveElement).setHeight(height);
}

public void setValuesToElement(String id, float width, float height) {
    elements.get(id).setWidth(width);
    elements.get(id).setHeight(height);
}

/**
 * Hides a piece instead of removing it: zero position and size plus the cleared flag keep it off
 * the plan here and, through isVisible, after a reload, while it still appears in
 * getContentValues.
 */
public void removeActiveElement(String id) {
    elements.get(id).setX(0);
    elements.get(id).setY(0);
    elements.get(id).setWidth(0);
    elements.get(id).setHeight(0);
    elements.get(id).setVisibility(false);
}

public void updateScreen() {
    invalidate();
}

@Override
public void dispatchDraw(Canvas canvas) {
    // isRunning keeps a draw from starting while one is in progress, except while panning; the
    // canvas is cleared to white and super.dispatchDraw is not called, so child views of the
    // layout are not drawn here.
    if (!isRunning || this.isPlanoScrolling) {
        isRunning = true;
        paint.setAntiAlias(true);
        canvas.drawColor(Color.WHITE);
        if (!elements.isEmpty()) {
            drawElements(canvas);
        }
        isRunning = false;
    }
}

private void drawElements(Canvas canvas) {
	
    
	
	for (Map.Entry<String, Furnishing> elementToDraw : elements.entrySet()) {
    	Furnishing furnishing = elementToDraw.getValue();
    	if (furnishing.getVisibility()) {
            // Plan coordinates plus the pan offset give the screen rectangle.
            Rect dest = new Rect(
		    		(int) (furnishing.getX() + mPosX), 
		    		(int) (furnishing.getY() + mPosY), 
		    		(int) (furnishing.getX() + mPosX + furnishing.getWidth()), 
		    		(int) (furnishing.getY() + mPosY + furnishing.getHeight()));
            Drawable drawable = furnishing.getPicture();
            drawable.setBounds(dest);
            drawable.draw(canvas);
            drawName(canvas, paint, furnishing);
            // Handles are drawn again after each visible piece, so after the last one they sit
            // above every piece.
            if (showExtensor && this.activeElement != null) {
                drawExtensor(canvas, paint, this.elements.get(this.activeElement));
            }
        }
    }
}

/**
 * Centres the name under the piece with its baseline 20 px below the bottom edge; colour and size
 * are set on each call because the paint is shared and drawExtensor turns it red.
 */
private void drawName(Canvas canvas, Paint paint, Furnishing furnishing) {
    int yOffset = 20;
    paint.setColor(Color.DKGRAY);
    paint.setTextSize(14);
    float textWidth = paint.measureText(furnishing.getName());
    float textX = furnishing.getX() + furnishing.getWidth() / 2 - textWidth / 2;
    float textY = furnishing.getY() + furnishing.getHeight() + yOffset;
    canvas.drawText(furnishing.getName(), textX+mPosX, textY+mPosY  , paint);
}

/**
 * One red circle of radius 10 at each of the eight handle points the piece reports.
 */
private void drawExtensor(Canvas canvas, Paint paint, Furnishing furnishing) {
    paint.setColor(Color.RED);
    int radius = 10;
    canvas.drawCircle(furnishing.getXExpander(0) + mPosX, furnishing.getYExpander(0) + mPosY, radius, paint);
    canvas.drawCircle(furnishing.getXExpander(1) + mPosX, furnishing.getYExpander(1) + mPosY, radius, paint);
    canvas.drawCircle(furnishing.getXExpander(2) + mPosX, furnishing.getYExpander(2) + mPosY, radius, paint);
    canvas.drawCircle(furnishing.getXExpander(3) + mPosX, furnishing.getYExpander(3) + mPosY, radius, paint);
    canvas.drawCircle(furnishing.getXExpander(4) + mPosX, furnishing.getYExpander(4) + mPosY, radius, paint);
    canvas.drawCircle(furnishing.getXExpander(5) + mPosX, furnishing.getYExpander(5) + mPosY, radius, paint);
    canvas.drawCircle(furnishing.getXExpander(6) + mPosX, furnishing.getYExpander(6) + mPosY, radius, paint);
    canvas.drawCircle(furnishing.getXExpander(7) + mPosX, furnishing.getYExpander(7) + mPosY, radius, paint);
}

static private final int INVALID_POINTER_ID = -1;

/**
 * mLastTouchX and mLastTouchY hold the last finger position applied to the pan; mPosX and mPosY
 * are the pan offset added when drawing and subtracted from touch points.
 */
private float mLastTouchX;
private float mLastTouchY;
private float mPosX;
private float mPosY;
private float mPriX;
private float mPriY;
private int mActivePointerId = INVALID_POINTER_ID;
/**
 * True when a press hit neither a piece nor a handle, so moves pan the plan instead of editing it.
 */
private boolean isPlanoScrolling = false; 

@Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no pieces, touches are ignored; true is still returned so the view keeps receiving
        // the gesture.
        if (!this.elements.isEmpty()) {
            // getAction is compared whole, so pointer-down and pointer-up actions of a second
            // finger match no branch.
            final int action = event.getAction();
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            // Called on every event so a cancelled task is replaced before the next press executes
            // it.
            startLongTouch();
            if (action == MotionEvent.ACTION_DOWN) { // MotionEvent.ACTION_DOWN
                final float currentX = x;
                final float currentY = y;
                mLastTouchX = x;
                mLastTouchY = y;
                mPriX = currentX;
                mPriY = currentY;
                mActivePointerId = event.getPointerId(0);
                isPlanoScrolling = false;
                // A press that leaves nothing selected starts panning.
                if (!actionDown(x, y))
                	isPlanoScrolling = true;
            } else {
            	if (action == MotionEvent.ACTION_MOVE) { // MotionEvent.ACTION_MOVE
            		try {
	                    //Find the index of the active pointer.
	                    int pointerIndex = event.findPointerIndex(mActivePointerId);
	                    event.getX(pointerIndex);
	                    event.getY(pointerIndex);
	                    final float currentX = x;
	                    final float currentY = y;
	                    if (isPlanoScrolling) {
	                        final float dx = currentX - mLastTouchX;
	                        final float dy = currentY - mLastTouchY;
	                        // Each axis moves only while the offset stays at or below zero, so the
	                        // plan cannot be dragged past its top-left corner; the last position
	                        // updates only when a step is taken, so a refused step is measured
	                        // again from the same point. Example: mPosX -5 with dx 10 is refused.
	                        if ((mPosX + dx)<=0) {
	                        	mPosX += dx;
	                        	mLastTouchX = currentX;
	                        }
	                        if ((mPosY + dy)<=0) {
	                        	mPosY += dy;
	                        	mLastTouchY = currentY;
	                        }
	
	                        invalidate();	
	                    } else {
	                    	// x and y are screen coordinates; actionMove subtracts the pan offset
	                    	// itself.
	                    	actionMove(x, y);
	                    }
            		} catch (Exception e) {
            			// Nothing
            		}
                    
                } else {
                    if (action == MotionEvent.ACTION_UP) {
                    	isPlanoScrolling = false;
                        actionUp();
                    }
                }
            }
        }
        return true;
    }

private void startLongTouch() {
    if (longTouch == null) {
        longTouch = new LongTouch();
    } else {
        if (longTouch.isCancelled()) {
            longTouch = new LongTouch();
        }
    }
}

private void stopLongTouch() {
    if (longTouch != null) {
        longTouch.cancel(true);
    }
}

/**
 * Returns true when a piece is selected after the press. A hit inside the selected piece keeps it;
 * a hit on one of its handles keeps it and arms resizing; anything else clears the selection and
 * searches the visible pieces for one under the point.
 */
private boolean actionDown(int x, int y) {
    downPosition = new Point(x - (int) mPosX, y - (int) mPosY);
    if (longTouch != null) {
        // Starts the one-second long-press timer.
        longTouch.execute();
    }

    boolean cleanActiveElement = true;
    if (activeElement != null) {
        Furnishing active = elements.get(activeElement);
        if (isInsideFurnishing(active, x - (int) mPosX, y - (int) mPosY)) {
            cleanActiveElement = false;
        } else {
            checkExpander(active, x - (int) mPosX, y - (int) mPosY);
            if (!isExpander) {
                activeElement = null;
                showExtensor = false;
                invalidate();
                cleanActiveElement = true;
            } else {
                cleanActiveElement = false;
            }
        }
    }

    if (cleanActiveElement) {
        // Runs only when nothing stayed selected; the first visible piece in map order containing
        // the point wins.
        for (Map.Entry<String, Furnishing> element : elements.entrySet()) {
            Furnishing furnishing = element.getValue();
            if (furnishing.getVisibility() && isInsideFurnishing(furnishing, x - (int) mPosX, y - (int) mPosY)) {
                activeElement = furnishing.getId();
                showExtensor = true;
                invalidate();
                break;
            }
        }
    }
    return (activeElement != null) ? true : false;
}

/**
 * Comparisons are strict, so a point on an edge counts as outside.
 */
private boolean isInsideFurnishing(Furnishing active, int x, int y) {
    boolean inside = false;
    if (x > active.getX() && x < active.getX() + active.getWidth()) {
        if (y > active.getY() && y < active.getY() + active.getHeight()) {
            inside = true;
        }
    }
    return inside;
}

/**
 * Checks all eight handles without stopping, so when several match the highest index wins; also
 * records the grab offset in distance.
 */
private void checkExpander(Furnishing furnishing, int x, int y) {
    boolean check = false;
    for (int i = 0; i < 8; i++) {
        check = furnishing.isExpander(i, x, y);
        if (check) {
            activeElement = furnishing.getId();
            distance = new Point(getDiference(furnishing.getX(), x), getDiference(furnishing.getY(), y));
            isExpander = true;
            currentExpander = i;
        }
    }
}

/**
 * Returns the gap between the absolute values: hito 100 and mano 95 give 5; for positive
 * coordinates this is the plain distance.
 */
private int getDiference(float hito, int mano) {
    int positionHito = (int) Math.abs(hito);
    int positionMano = Math.abs(mano);
    if (positionHito < positionMano) {
        return (positionMano - positionHito);
    } else {
        return (positionHito - positionMano);
    }
}

/**
 * A handle drag resizes at once; a plain drag moves the piece only after the finger leaves the 10
 * px dead zone around the press, and either one cancels the long-press timer.
 */
private void actionMove(int x, int y) {
    if (activeElement != null) {
        Furnishing active = elements.get(activeElement);
        if (isExpander) {
            stopLongTouch();
            moveExtensor(active, currentExpander, new Point(x - (int) mPosX, y - (int) mPosY));
            invalidate();
        } else {
            if (isMoving(x - (int) mPosX, y - (int) mPosY)) {
                stopLongTouch();
                if (isFurnishing(active, x - (int) mPosX, y - (int) mPosY)) {
                    // Puts the piece's centre under the finger; isFurnishing allows this only
                    // while the new top-left stays above zero. Example: width 100 and plan x 40
                    // would give x -10, so the piece stays put.
                    active.setX(x - mPosX - active.getWidth() / 2);
                    active.setY(y - mPosY - active.getHeight() / 2);
                    invalidate();
                }
            }
        }
    }
}

/**
 * Copies the box computed by getFurnishingScaled; a null result leaves the piece unchanged.
 */
private void moveExtensor(Furnishing furnishing, int expander, Point point) {
    Furnishing newFurnishing = getFurnishingScaled(furnishing, expander, point);
    if (newFurnishing != null) {
        furnishing.setX(newFurnishing.getX());
        furnishing.setY(newFurnishing.getY());
        furnishing.setWidth(newFurnishing.getWidth());
        furnishing.setHeight(newFurnishing.getHeight());
    }
}

/**
 * Handle index maps to 0 top-left, 1 top, 2 top-right, 3 right, 4 bottom-right, 5 bottom, 6
 * bottom-left, 7 left. Points at or below zero on either axis, or past the opposite edge of the
 * box, give null, so the box cannot flip over.
 */
private Furnishing getFurnishingScaled(Furnishing active, int indexExpander, Point point) {
    Furnishing furnishing = null;
    if (point.x <= 0 || point.y <= 0) {
    } else {
        if (indexExpander == 0) {
            if (point.x > active.getX() + active.getWidth() || point.y > active.getY() + active.getHeight()) {
            } else {
                furnishing = getUpLeft(active, point);
            }
        } else {
            if (indexExpander == 1) {
                if (point.y > active.getY() + active.getHeight()) {
                } else {
                    furnishing = getUp(active, point);
                }
            } else {
                if (indexExpander == 2) {
                    if (point.x < active.getX() || point.y > active.getY() + active.getHeight()) {
                    } else {
                        furnishing = getUpRight(active, point);
                    }
                } else {
                    if (indexExpander == 3) {
                        if (point.x < active.getX()) {
                        } else {
                            furnishing = getRight(active, point);
                        }
                    } else {
                        if (indexExpander == 4) {
                            if (point.x < active.getX() || point.y < active.getY()) {
                            } else {
                                furnishing = getDownRight(active, point);
                            }
                        } else {
                            if (indexExpander == 5) {
                                if (point.y < active.getY()) {
                                } else {
                                    furnishing = getDown(active, point);
                                }
                            } else {
                                if (indexExpander == 6) {
                                    if (point.x > active.getX() + active.getWidth() || point.y < active.getY()) {
                                    } else {
                                        furnishing = getDownLeft(active, point);
                                    }
                                } else {
                                    if (indexExpander == 7) {
                                        if (point.x > active.getX() + active.getWidth()) {
                                        } else {
                                            furnishing = getLeft(active, point);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    return furnishing;
}

/**
 * Moves the top edge to the finger plus grab offset with the bottom fixed: y 100, height 50,
 * point.y 80 and distance.y 2 give y 82 and height 68.
 */
private Furnishing getUp(Furnishing active, Point point) {
    float newX = active.getX();
    float newY = (point.y + distance.y);
    float newWidth = active.getWidth();
    float newHeight = active.getHeight() + (active.getY() - newY);
    return new Furnishing(newX, newY, newWidth, newHeight, context);
}

/**
 * Height becomes point.y minus the top: y 100 and point.y 180 give 80.
 */
private Furnishing getDown(Furnishing active, Point point) {
    float newX = active.getX();
    float newY = active.getY();
    float newWidth = active.getWidth();
    float newHeight = active.getHeight() + (point.y - (active.getY() + active.getHeight()));
    return new Furnishing(newX, newY, newWidth, newHeight, context);
}

/**
 * Corner resizes follow only the finger's x: the width change is added to the height too and the
 * opposite corner stays put. Example: x 100, y 100, 80 by 40, point.x 90, distance.x 0 give x 90,
 * y 90, 90 by 50.
 */
private Furnishing getUpLeft(Furnishing active, Point point) {
    float newX = (point.x + distance.x);
    float newY = active.getY() - (active.getX() - newX);
    float newWidth = active.getWidth() + active.getX() - newX;
    float newHeight = (active.getHeight() + active.getY()) - newY;
    return new Furnishing(newX, newY, newWidth, newHeight, context);
}

/**
 * Left edge follows the finger plus grab offset; the right edge and height stay fixed.
 */
private Furnishing getLeft(Furnishing active, Point point) {
    float newX = (point.x + distance.x);
    float newY = active.getY();
    float newWidth = active.getWidth() + active.getX() - newX;
    float newHeight = active.getHeight();
    return new Furnishing(newX, newY, newWidth, newHeight, context);
}

/**
 * Left edge follows the finger; height grows by the same amount as width, with the top and right
 * edges fixed.
 */
private Furnishing getDownLeft(Furnishing active, Point point) {
    float newX = (point.x + distance.x);
    float newY = active.getY();
    float newWidth = active.getWidth() + active.getX() - newX;
    float newHeight = active.getHeight() + (newWidth - active.getWidth());
    return new Furnishing(newX, newY, newWidth, newHeight, context);
}

/**
 * Width reaches the finger and the top moves up by as much as the right edge moved out, so the
 * bottom-left corner stays; distance is not used.
 */
private Furnishing getUpRight(Furnishing active, Point point) {
    float newX = active.getX();
    float newY = active.getY() - (point.x - active.getX() - active.getWidth());
    float newWidth = point.x - active.getX();
    float newHeight = active.getHeight() + (active.getY() - newY);
    return new Furnishing(newX, newY, newWidth, newHeight, context);
}

/**
 * Width reaches the finger; left edge and height stay fixed.
 */
private Furnishing getRight(Furnishing active, Point point) {
    float newX = active.getX();
    float newY = active.getY();
    float newWidth = point.x - active.getX();
    float newHeight = active.getHeight();
    return new Furnishing(newX, newY, newWidth, newHeight, context);
}

/**
 * Top-left corner fixed; height changes by the same amount as width.
 */
private Furnishing getDownRight(Furnishing active, Point point) {
    float newX = active.getX();
    float newY = active.getY();
    float newWidth = point.x - active.getX();
    float newHeight = active.getHeight() + (newWidth - active.getWidth());
    return new Furnishing(newX, newY, newWidth, newHeight, context);
}


/**
 * More than 10 px from the press on either axis counts as moving: press (200,200) and finger
 * (205,212) is moving because 212 > 210.
 */
private boolean isMoving(int x, int y) {
    return downPosition.x > x + 10 || downPosition.x < x - 10 || downPosition.y > y + 10 || downPosition.y < y - 10;
}

private boolean isFurnishing(Furnishing active, int x, int y) {
    return x > active.getWidth() / 2 && y > active.getHeight() / 2 ? true : false;
}

private void actionUp() {
    stopLongTouch();
    isExpander = false;
    invalidate();
}

/**
 * Waits one second off the UI thread, then opens the owner's context menu if a piece is still
 * selected. cancel(true) interrupts the sleep, and a cancelled AsyncTask gets onCancelled instead
 * of onPostExecute, so longTouch stays set and startLongTouch replaces it.
 */
private class LongTouch extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        if (isCancelled()) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean active) {
        if (active) {
            if (activeElement != null) {
            	FS.openContextMenu(view);
            }
        }
        longTouch = null;
    }
}

/**
 * Sets the flag of the piece with this ID; unrelated to View.setVisibility(int).
 */
public void setVisibility(String id, boolean visibility) {
    elements.get(id).setVisibility(visibility);
}


}
