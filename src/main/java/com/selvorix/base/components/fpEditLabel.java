/*
 * Displays a text caption as a data-editor control: it builds a TextView inside the base control,
 * fills it from the current cursor row when the record is not new, and then styles it from named
 * label classes. CreateVisualComponent runs these steps in order. It creates the view, wires
 * clicks, loads the value, and ends with UpdateLayoutClass, so the styling sees the loaded text.
 * GetValue and SetValue read and write the TextView text. Clicks go to the base class's
 * onControlClickListener together with the editor.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

public class fpEditLabel extends fpEditBaseControl {

    /**
     * The caption view. It is null until CreateVisualComponent runs, and GetValue, SetValue and
     * UpdateLayoutClass all dereference it, so they belong after that call.
     */
    public TextView x;
    public fpEditLabel(Context context) {
        super(context);
    }

    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();

        x=new TextView(context);
        x.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        // The caption from getCaption is the starting text. The cursor load below replaces it only
        // when a row value is available.
        x.setText(getCaption());
        x.setTextColor(Color.BLACK);
        x.setTypeface(psCommon.INSTANCE.getTf_Normal());
        addView(x);
        // The listener field is read at click time, so it may be assigned after the view is
        // created. When it is null, the click is ignored.
        x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fpEditLabel.this.onControlClickListener!=null)
                    fpEditLabel.this.onControlClickListener.onClick(fpEditLabel.this,getEditor());
            }
        });


        // A value is loaded only when there is a cursor and an editor, the record is not new, a
        // field is set, and the cursor sits on a row. A cursor at position -1 or with count 0
        // keeps the caption text.
        if (getDataCursor()!=null && getEditor()!=null) {
            if (!getEditor().getNewRecord() && getEditor().getEditorField() != null) {
                if (getDataCursor() != null && getDataCursor().getCursor().getPosition()>=0 && getDataCursor().getCursor().getCount()>0) {
                    // The column is looked up by the editor field's name, and its value is read as
                    // a string from the current row.
                    SetValue(getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())));
                }
            }

        }

        // Styling comes last, after x exists and holds its text, because every label-class branch
        // changes x.
        UpdateLayoutClass();
    }

	/**
	 * toString returns the plain text, with any styling spans dropped. A null text gives "".
	 */
	@Override
	public Object GetValue(){
		if (x.getText()==null)
			return "";
		else
			return x.getText().toString();
	}

	/**
	 * newVal must be a String or null. Any other type fails the cast with a ClassCastException.
	 */
	@Override
	public void SetValue(Object newVal){
		x.setText((String)newVal);
	}

	/**
	 * Each label-class check is a separate if, not an else-if chain, so every matching class
	 * applies in order and the last one to set a property wins. For example, a label matching both
	 * CENTER and RIGHT ends right-aligned, because RIGHT is tested later. Without an editor, no
	 * styling is applied at all.
	 */
	public void UpdateLayoutClass(){
	    if (getEditor()==null)
	        return;
	    
	    // The editor margins become this container's top and bottom padding only when at least one
	    // is nonzero. Margins 0 and 0 keep the current padding, while 5 and 0 set top 5 and bottom
	    // 0. Left and right padding are kept.
	    if ((getEditor().getLabelTopMargin()!=0) || (getEditor().getLabelBottomMargin()!=0)) {
	        setPadding(getPaddingLeft(),getEditor().getLabelTopMargin(),getPaddingRight(),getEditor().getLabelBottomMargin());
        }

        // This pads the inner TextView in pixels, not the container, so it stacks with the margin
        // padding above.
        if (LabelClassMatcher.matchesLabelClass(this, "EXTRA_PADDING"))
            x.setPadding(0,20,0,20);

        if (LabelClassMatcher.matchesLabelClass(this, "CENTER"))
            x.setGravity(Gravity.CENTER_HORIZONTAL);

        if (LabelClassMatcher.matchesLabelClass(this, "CENTER_BOLD")) {
            x.setGravity(Gravity.CENTER_HORIZONTAL);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
        }

        if (LabelClassMatcher.matchesLabelClass(this, "BIGGER_CENTER_BOLD")) {
            x.setGravity(Gravity.CENTER_HORIZONTAL);
            // COMPLEX_UNIT_SP sizes follow the user's font scale setting.
            x.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
        }

        if (LabelClassMatcher.matchesLabelClass(this, "BIGGER_PDA_CENTER_BOLD")) {
            x.setGravity(Gravity.CENTER_HORIZONTAL);
            x.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
        }

        if (LabelClassMatcher.matchesLabelClass(this, "HELPER_CENTER")) {
            // The size depends on pBasics.isPlus8Inch(): 20sp when it is true, 13sp otherwise.
            if (pBasics.isPlus8Inch())
                x.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            else
                x.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            x.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        if (LabelClassMatcher.matchesLabelClass(this, "HELPER_CENTER_BOLD")) {
            x.setGravity(Gravity.CENTER_HORIZONTAL);
            if (pBasics.isPlus8Inch())
                x.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            else
                x.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
        }

        if (LabelClassMatcher.matchesLabelClass(this, "VCENTER_BOLD")) {
            x.setGravity(Gravity.CENTER_VERTICAL);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
            x.setPadding(20,0,20,0);
        }

        if (LabelClassMatcher.matchesLabelClass(this, "CENTER_CENTER_BIG"))
            x.setGravity(Gravity.CENTER);

        if (LabelClassMatcher.matchesLabelClass(this, "CENTER_CENTER_2BIG")) {
            x.setGravity(Gravity.CENTER);
            // The comparison is strict, so a value of exactly 5.5 gets 16. setTextSize(float)
            // without a unit uses sp.
            if(pBasics.screenInches > 5.5)
                x.setTextSize(20F);
            else
                x.setTextSize(16F);
        }

        if (LabelClassMatcher.matchesLabelClass(this, "CENTER_CENTER_2BIG_BOLD")) {
            x.setGravity(Gravity.CENTER);
            if(pBasics.screenInches > 5.5)
                x.setTextSize(20F);
            else
                x.setTextSize(16F);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
        }

        if (LabelClassMatcher.matchesLabelClass(this, "LEFT_BIG"))
            x.setTextSize(20F);

        if (LabelClassMatcher.matchesLabelClass(this, "LEFT_BIG_BOLD")) {
            x.setTextSize(20F);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
        }

        if (LabelClassMatcher.matchesLabelClass(this, "LEFT_BIG_BOLD_VCENTERED")) {
            x.setGravity(Gravity.CENTER_VERTICAL);
            x.setTextSize(20F);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
        }

        if (LabelClassMatcher.matchesLabelClass(this, "LEFT_2BIG_BOLD_VCENTERED")) {
            x.setGravity(Gravity.CENTER_VERTICAL);
            x.setTextSize(30F);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
        }

        if (LabelClassMatcher.matchesLabelClass(this, "LEFT_2BIG_BOLD_CENTERED_CIRCLED_BLUE")) {
            // Container padding of 15 on every side replaces any top and bottom margin padding set
            // above for this label.
            this.setPadding(15,15,15,15);
            x.setGravity(Gravity.CENTER);
            x.setTextSize(30F);
            x.setTextColor(Color.WHITE);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
            x.setBackgroundResource(R.drawable.my_closedbordercircle_blue);
        }
        if (LabelClassMatcher.matchesLabelClass(this, "LEFT_2BIG_BOLD_CENTERED_CIRCLED_RED")) {
            this.setPadding(15,15,15,15);
            x.setGravity(Gravity.CENTER);
            x.setTextSize(30F);
            x.setTextColor(Color.WHITE);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
            x.setBackgroundResource(R.drawable.my_closedbordercircle_red);
        }

        if (LabelClassMatcher.matchesLabelClass(this, "LEFT_BOLD_CENTERED_RECTANGLE_BLUE")) {
            x.setGravity(Gravity.CENTER_VERTICAL);
            x.setTextColor(Color.WHITE);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
            x.setBackgroundResource(R.drawable.my_closedborderbuttonbotonera_blue);
            x.setPadding(20,8,20,8);
            // Setting the container padding to 0,0,0,8 also overrides the editor's top and bottom
            // margins from earlier.
            setPadding(0,0,0,8);
        }

        if (LabelClassMatcher.matchesLabelClass(this, "LEFT_BOLD_CENTERED_RECTANGLE_DKGRAY")) {
            x.setGravity(Gravity.CENTER_VERTICAL);
            x.setTextColor(Color.WHITE);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
            x.setBackgroundResource(R.drawable.my_closedborderbuttonbotonera_darkgray);
            x.setPadding(20,8,20,8);
            setPadding(0,0,0,8);
        }

        if (LabelClassMatcher.matchesLabelClass(this, "LEFT_BOLD_CENTERED_RECTANGLE_THEMED")) {
            x.setGravity(Gravity.CENTER_VERTICAL);
            x.setTextColor(Color.WHITE);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
            // The background follows the theme's dominant colour. A value not listed in this
            // switch leaves the background as it was.
            switch (psCommon.currentPragma.colorDominant) {
                case red:
                    x.setBackgroundResource(R.drawable.my_closedborderbuttonbotonera_red);
                    break;
                case blue:
                    x.setBackgroundResource(R.drawable.my_closedborderbuttonbotonera_blue);
                    break;
                case green:
                    x.setBackgroundResource(R.drawable.my_closedborderbuttonbotonera_green);
                    break;
                case orange:
                    x.setBackgroundResource(R.drawable.my_closedborderbuttonbotonera_orange);
                    break;
            }
            x.setPadding(20,8,20,8);
            setPadding(0,0,0,8);
        }

        if (LabelClassMatcher.matchesLabelClass(this, "LEFT_2BIG_BOLD_CENTERED_CIRCLED_ORANGE")) {
            this.setPadding(15,15,15,15);
            x.setGravity(Gravity.CENTER);
            x.setTextSize(30F);
            x.setTextColor(Color.WHITE);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
            x.setBackgroundResource(R.drawable.my_closedbordercircle_orange);
        }

        if (LabelClassMatcher.matchesLabelClass(this, "LEFT_2BIG_BOLD_CENTERED_CIRCLED_GREEN")) {
            this.setPadding(15,15,15,15);
            x.setGravity(Gravity.CENTER);
            x.setTextSize(30F);
            x.setTextColor(Color.WHITE);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
            x.setBackgroundResource(R.drawable.my_closedbordercircle_green);
        }

        if (LabelClassMatcher.matchesLabelClass(this, "LEFT_BOLD_CENTERED_CIRCLED_THEMED")) {
            // Unlike the 2BIG variant below, this class keeps the current text size. It pads the
            // inner text 20/8 and the container bottom 8, instead of using 15 on all sides.
            x.setPadding(20,8,20,8);
            setPadding(0,0,0,8);
            x.setGravity(Gravity.CENTER);
            x.setTextColor(Color.WHITE);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
            switch (psCommon.currentPragma.colorDominant) {
                case red:
                    x.setBackgroundResource(R.drawable.my_closedbordercircle_red);
                    break;
                case blue:
                    x.setBackgroundResource(R.drawable.my_closedbordercircle_blue);
                    break;
                case green:
                    x.setBackgroundResource(R.drawable.my_closedbordercircle_green);
                    break;
                case orange:
                    x.setBackgroundResource(R.drawable.my_closedbordercircle_orange);
                    break;
            }
        }
        if (LabelClassMatcher.matchesLabelClass(this, "LEFT_2BIG_BOLD_CENTERED_CIRCLED_THEMED")) {
            this.setPadding(15,15,15,15);
            x.setGravity(Gravity.CENTER);
            x.setTextSize(30F);
            x.setTextColor(Color.WHITE);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
            switch (psCommon.currentPragma.colorDominant) {
                case red:
                    x.setBackgroundResource(R.drawable.my_closedbordercircle_red);
                    break;
                case blue:
                    x.setBackgroundResource(R.drawable.my_closedbordercircle_blue);
                    break;
                case green:
                    x.setBackgroundResource(R.drawable.my_closedbordercircle_green);
                    break;
                case orange:
                    x.setBackgroundResource(R.drawable.my_closedbordercircle_orange);
                    break;
            }
        }

        if (LabelClassMatcher.matchesLabelClass(this, "TAG_GREEN")) {
            x.setGravity(Gravity.CENTER);
            x.setTextColor(Color.WHITE);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
            x.setBackgroundResource(R.drawable.my_closedborderbuttonbotonera_green);
            x.setPadding(20,0,20,0);
        }

        if (LabelClassMatcher.matchesLabelClass(this, "TAG_ORANGE")) {
            x.setGravity(Gravity.CENTER);
            x.setTextColor(Color.WHITE);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
            x.setBackgroundResource(R.drawable.my_closedborderbuttonbotonera_orange);
            x.setPadding(20,0,20,0);
        }

		if (LabelClassMatcher.matchesLabelClass(this, "KIOSK_HELPER_CAPTION")) {
		    // Dip units do not follow the font scale. The size is 30 when
		    // pBasics.isPlusMiniKiosk() is true and 20 otherwise.
		    if (pBasics.isPlusMiniKiosk())
		        x.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		    else
                x.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			x.setTypeface(psCommon.INSTANCE.getTf_Bold());
		}
		if (LabelClassMatcher.matchesLabelClass(this, "KIOSK_HELPER_EXPLANATION")) {
		    x.setGravity(Gravity.CENTER);
			// The ARGB literal has full alpha, giving an opaque grey.
			x.setTextColor(0xff909090);
			x.setTypeface(psCommon.INSTANCE.getTf_Normal());
			x.setPadding(20,0,20,0);
            if (pBasics.isPlusMiniKiosk())
                x.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            else
                x.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }

        if (LabelClassMatcher.matchesLabelClass(this, "RIGHT"))
            x.setGravity(Gravity.RIGHT);

        if (LabelClassMatcher.matchesLabelClass(this, "RIGHT_BOLD")) {
            x.setGravity(Gravity.RIGHT);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
        }

        // This is the last check, so its gravity, colour, font, size, background and padding
        // override whatever earlier matching classes set.
        if (LabelClassMatcher.matchesLabelClass(this, "RIGHT_TAG_GREEN")) {
            x.setGravity(Gravity.RIGHT);
            x.setTextColor(Color.WHITE);
            x.setTypeface(psCommon.INSTANCE.getTf_Bold());
            x.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
            x.setBackgroundResource(R.drawable.my_closedborderbuttonbotonera_green);
            x.setPadding(20,10,20,10);
        }
	}
}
