/*
 * Records a finger signature as one path. Touch events extend the path, onDraw strokes it with a
 * round black pen, and clear empties it. getBitmapFromView renders any view onto a white bitmap.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pad where the cardholder signs with a finger; hasPath tells whether anything was drawn.
 */
public class cCaptureSignature extends View {

    private static final float STROKE_WIDTH = 5f;

    private final Paint paint = new Paint();
    private final Path path = new Path();
    public boolean hasPath = false;

    public cCaptureSignature(Context context) {
        this(context, null);
    }

    public cCaptureSignature(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(STROKE_WIDTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a new stroke at the finger without drawing anything, so a
                // tap on its own leaves hasPath false.
                path.moveTo(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Moves and the final lift draw a line to the current point. hasPath turns true on
                // the first such segment, and invalidate redraws the pad.
                path.lineTo(x, y);
                hasPath = true;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    public void clear() {
        path.reset();
        hasPath = false;
        invalidate();
    }

    /** The signature as a bitmap on a white background. */
    public static Bitmap getBitmapFromView(View view) {
        // A zero width or height is raised to 1, since createBitmap rejects 0. For example, a view
        // that has not been laid out yet gives a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is painted first because this view sets no background of its own. The view is
        // drawn afterwards, so the strokes sit on top.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
