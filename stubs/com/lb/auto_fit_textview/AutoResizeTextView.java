// Stand-in for AutoResizeTextView (com.lb.auto_fit_textview, not served here): only the members the POS calls.
package com.lb.auto_fit_textview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** A TextView that shrinks its text size, down to a minimum, until the text fits its width on its lines. */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE_PX = 8f;
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        fit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        fit(getWidth());
    }

    private void fit(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0 || maxTextSize <= 0f) {
            return;
        }
        int lines = Math.max(1, getMaxLines() == Integer.MAX_VALUE ? 1 : getMaxLines());
        Paint probe = new Paint(getPaint());
        String text = getText() == null ? "" : getText().toString();
        float size = maxTextSize;
        probe.setTextSize(size);
        // Only width is checked, the whole text against width times line count; the library also
        // fits the laid-out lines to the view's height.
        while (size > MIN_TEXT_SIZE_PX && probe.measureText(text) > (float) available * lines) {
            size -= 1f;
            probe.setTextSize(size);
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
