/*
 * Provides an editable, optionally multi-line text field bound to a data cursor column.
 * CreateVisualComponent builds the EditText, sets single- or multi-line mode from the editor's
 * max-lines value, and loads the current row unless the record is new. A text watcher reports
 * every change to the cursor and the base control and trims text that exceeds the line limit.
 * Focus changes switch the caption style and tint the compound drawables. For multi-language
 * editors, an end icon is hit-tested by the nested touch listener and routed to the editor's
 * language handler.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.themes.api.cInterface;

import java.util.Locale;

public class fpEditMemo extends fpEditBaseControl {

    /**
     * The text field. It is null until CreateVisualComponent runs; the static getEditText hands it
     * out.
     */
    public EditText x;

    public fpEditMemo(Context context) {
        super(context);
    }

    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();

        x=new EditText(context);
        x.setSingleLine(false);
        x.setScroller(new Scroller(context));
        x.setVerticalScrollBarEnabled(true);
        x.setMovementMethod(new ScrollingMovementMethod());
        x.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        x.setTypeface(psCommon.INSTANCE.getTf_Normal());
        // The 42dp minimum height is converted to pixels for the current screen density.
        x.setMinHeight(pBasics.DPtoPixels(42));
        
        if (getEditor() != null) {
            // A max-lines value of 0 means single-line. Any other value, or no editor, gives a
            // multi-line field, which overrides the multi-line setting made earlier.
            if (getEditor().getTextMaxLines()==0)
                x.setSingleLine(true);
            else if (getEditor().getTextMaxLines()==1)
                x.setSingleLine(false);
            else
                x.setSingleLine(false);
        } else
            x.setSingleLine(false);

        x.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        
        // Padding is in pixels and applies only when pBasics.isPlus8Inch() is false. There is 6 at
        // each side, -1 at the top, and a 30-pixel bottom margin for the text.
        if (!pBasics.isPlus8Inch())
            x.setPadding(6,-1, 6, 30);
        
        // The field goes into contentView, not straight into this control as the label does.
        contentView.addView(x);

        x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fpEditMemo.this.onControlClickListener!=null)
                    fpEditMemo.this.onControlClickListener.onClick(fpEditMemo.this,getEditor());
            }
        });

        x.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves every key to the EditText's default handling.
                return false;
            }
        });


        // The watcher is attached before the cursor load below, so loading a value through
        // SetValue also fires onTextChanged and reports it.
        x.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s){
                if ((getEditor() != null) && (getEditor().getTextMaxLines() > 1)) {
                    // When typing pushes the text past the line limit, the change is trimmed in
                    // place. The edit fires this watcher again, which repeats until the text fits.
                    if (getEditText(fpEditMemo.this).getLineCount() > getEditor().getTextMaxLines()) {
                        int start,end;
                        String text = s.toString();

                        start = x.getSelectionStart();
                        end = x.getSelectionEnd();
                        // For a caret inside the text, the character just before the caret is
                        // removed, keeping the text after it and the caret in place.
                        if ((start==end) && (start<text.length()) && (start>0)) {
                            // For example, with a limit of 2 lines and the caret at 3 in "abcd",
                            // the "c" at index 2 is removed and the text becomes "abd".
                            s.delete(start - 1, start);
                        } else {
                            // With a selection, or the caret at the start or end, the last
                            // character goes instead. With the caret at 5 in "hello", the text
                            // becomes "hell".
                            s.delete(text.length() - 1, text.length());
                        }
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){

            }

            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Every change first flags a column change on the cursor, then passes the current
                // text to ControlChangeValue. This includes the trims made in afterTextChanged and
                // programmatic SetValue calls.
                if (getDataCursor() != null)
                    getDataCursor().ColumnChange(getDataCursor(),null);
                ControlChangeValue(GetValue());
            }
        });

        
        x.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the caption in its focused style and tints the compound
                // drawables. Losing focus reverses both.
                if (hasFocus) {
                    fpEditMemo.this.showCaptionAsFocused();
                    applyFocusTint(fpEditMemo.this);
                } else {
                    fpEditMemo.this.showCaptionAsNotFocused();;
                    clearFocusTint(fpEditMemo.this);
                }
            }
        });

        

        if (getDataCursor()!=null && getEditor()!=null) {
            if (!getEditor().getNewRecord() && getEditor().getEditorField() != null) {
                if (getDataCursor() != null && getDataCursor().getCursor().getPosition()>=0 && getDataCursor().getCursor().getCount()>0) {
                    SetValue(getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())));
                }
            }
        }

        // The icon must be set before the listener is built, because the listener's constructor
        // captures the end drawable once.
        if (this.getEditor()!=null && this.getEditor().getTextMultiLanguage()) {
            x.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.icon_edit_multilanguage,0);
            x.setOnTouchListener(new RightDrawableOnTouchListener(x) {
                @Override
                public boolean onDrawableTouch(final MotionEvent event) {
                    // triggerLanguageClick returns false, so the touch is not consumed and the
                    // EditText still handles it, for example to place the caret.
                    return triggerLanguageClick(getEditText(fpEditMemo.this));
                }
            });
        }

        // Focusing the field selects all of its text, so the first keystroke replaces it.
        x.setSelectAllOnFocus(true);

        // Colores del EditText para los diferentes estados (la lista no se aplica)
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_enabled },    // disabled
                new int[] { android.R.attr.state_focused },    // focused
                new int[] { }                                   // enabled (default)
        };

        int disabledColor = 0xffe0e0e0;  // Color para estado disabled
        int enabledColor = 0xffa0a0a0;  // Color para estado enabled
        int focusedColor = cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"floating_action_button_color","");  // Color para estado focused

        int[] colors = new int[] {
                disabledColor,
                focusedColor,
                enabledColor
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);  // Crear el ColorStateList con los estados y colores

        x.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"edit_control_background",""));

        // This runs last, after x exists, so the enabled state can reach the EditText through
        // _EnableDisable.
        InitializeEnabledStatus();
    }

    /**
     * This returns null if called before CreateVisualComponent.
     */
    public static EditText getEditText(fpEditMemo memo) {
        return memo.x;
    }

    public static boolean onLanguageDrawableTouch(fpEditMemo memo,final View v) {
        return memo.triggerLanguageClick(v);
    }

    public static void applyFocusTint(fpEditMemo st) {
        st.applyTintColor();
    }

    public static void clearFocusTint(fpEditMemo st) {
        st.clearTintColor();
    }

    @Override
	public Object GetValue(){
		if (x.getText()==null)
			return "";
		else
			return x.getText().toString();
	}

	@Override
	public void SetValue(Object newVal){
		x.setText((String)newVal);
	}

    /**
     * x is null before CreateVisualComponent. The check then skips the EditText, while the base
     * class's enable handling still runs.
     */
    public void _EnableDisable(Boolean value) {
        super._EnableDisable(value);
        if (x!=null)
            x.setEnabled(value);
    }

    /**
     * The listener detects a touch on the end compound drawable and passes it to onDrawableTouch.
     * Touches anywhere else are not consumed.
     */
    public abstract static class RightDrawableOnTouchListener implements OnTouchListener {
        public Drawable drawable;
        public int slop = 10;

        public RightDrawableOnTouchListener(TextView view) {
            super();
            final Drawable[] drawables = view.getCompoundDrawablesRelative();
            // getCompoundDrawablesRelative returns start, top, end and bottom, so index 2 is the
            // end drawable. If no end drawable is set at this point, drawable stays null and
            // onTouch never fires onDrawableTouch.
            if (drawables != null && drawables.length == 4)
                this.drawable = drawables[2];
        }
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Only ACTION_DOWN is tested, and every other action returns false.
            if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
                int x = (int) event.getX(), y = (int) event.getY();
                Rect bounds=drawable.getBounds();

                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL)
                {
                    // In right-to-left locales, x is mirrored against the view's right edge before
                    // the same bounds test runs.
                    x = v.getRight() - x;
                }

                // For example, with getRight 500, a drawable width of 40, slop 10 and paddingRight
                // 20, x must be between 450 and 490. y must lie within the padded height, widened
                // by 10 at each end.
                if (x >= (v.getRight() - bounds.width() - slop) &&
                        x <= (v.getRight() - v.getPaddingRight() + slop) &&
                        y >= (v.getPaddingTop() - slop) &&
                        y <= ((v.getHeight() - v.getPaddingBottom()) + slop))
                {
                    return onDrawableTouch(event);
                }

                return false;
            }
            return false;
        }

        public abstract boolean onDrawableTouch(final MotionEvent event);
    }

    /**
     * This always returns false, so callers that relay its result leave the touch unconsumed.
     * Without an editor it does nothing.
     */
    public final boolean triggerLanguageClick(View v) {
        if (this.getEditor()!=null) this.getEditor().OnControlLanguageClickListener();
        return false;
    }

    // Método para aplicar el filtro de color
    public final void applyTintColor() {
        if (x != null) {
            Drawable[] drawables = x.getCompoundDrawables();
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    // SRC_IN repaints only the drawable's visible pixels with the theme colour, so
                    // the icon keeps its shape.
                    drawable.setColorFilter(new android.graphics.PorterDuffColorFilter(cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"floating_action_button_color",""), PorterDuff.Mode.SRC_IN));
                }
            }
        }
    }

    // Método para quitar el filtro de color
    public final void clearTintColor() {
        if (x != null) {
            Drawable[] drawables = x.getCompoundDrawables();
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    // A null filter restores the drawable's own colours.
                    drawable.setColorFilter(null);
                }
            }
        }
    }

    /**
     * Only the context is passed to the base class, as in the one-argument constructor.
     */
    public fpEditMemo(Context context, int width, int height) {
        super(context);
    }
}
