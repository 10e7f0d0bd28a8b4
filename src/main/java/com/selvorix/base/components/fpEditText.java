/*
 * Builds a form text-input control that wraps an AppCompatEditText inside the base control's
 * contentView and configures it from the bound editor definition and its data domain. For money,
 * numeric and percent domains the text has two forms: a plain edit form with "." as decimal mark
 * and no grouping while focused, and a grouped form using the POS decimal symbols while unfocused.
 * Focus changes, SetValue and GetValue move between the two through ConvertLocalToEdit,
 * ConvertEditToLocal and formatLocalized. Every text change sets the changed flag and notifies the
 * change listener, and a set flag on focus loss pushes a column change to the data cursor and
 * calls ControlChangeValue. An end-side compound drawable can open a language editor, start a
 * camera barcode capture or fire a scanner device's trigger, and CreateVisualComponent must run
 * before the value and focus methods because they dereference editText.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pPipes;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.pos.themes.api.cInterface;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class fpEditText extends fpEditBaseControl {
    /**
     * Stays null until CreateVisualComponent runs; GetValue, SetValue, SetValueNoEvents,
     * formatForEdit and applyInputType use it without a null check.
     */
    public AppCompatEditText editText;
    /**
     * Set to true by every onTextChanged, which includes setText calls made by this class, such as
     * the reformatting on focus changes and SetValue. It is cleared on focus gain and read on
     * focus loss to decide whether the cursor and ControlChangeValue are told about the edit.
     */
    public boolean changed = true;

    /**
     * Registered with pPipes at creation when camera barcodes are enabled, and registered again on
     * each tap of the barcode icon.
     */
    public pPipes.OnBarcodeReaded barcodeListener = new pPipes.OnBarcodeReaded() {
        @Override
        public void BarcodeReaded(String barcode) {
            // Null or empty scans are dropped; others go through SetValue, so domain formatting
            // applies and the TextWatcher fires the change listener.
            if (pBasics.isNotNullAndEmpty(barcode)) SetValue(barcode);
        }
    };

    /**
     * Touch listener that only reacts when the touch falls on the end (right) compound drawable.
     */
    public abstract static class RightDrawableOnTouchListener implements OnTouchListener {
        /**
         * Captured once in the constructor, so the compound drawable must already be set on the
         * view when the listener is built, as every caller below does. If there is no end drawable
         * this stays null and onTouch always returns false.
         */
        public Drawable drawable;
        /**
         * Pixels added on every side of the hit area, so touches just outside the icon still
         * count.
         */
        public int touchSlop;

        public RightDrawableOnTouchListener(TextView view) {
            this.touchSlop = 10;
            Drawable[] compoundDrawables = view.getCompoundDrawablesRelative();
            // The relative array is ordered start, top, end, bottom; index 2 is the end drawable,
            // which sits on the right in left-to-right layouts.
            if (compoundDrawables != null && compoundDrawables.length == 4)
                this.drawable = compoundDrawables[2];
        }

        /**
         * The value returned here becomes onTouch's result: true consumes the down event, false
         * lets the EditText handle it as usual.
         */
        public abstract boolean onDrawableTouch(MotionEvent motionEvent);

        public boolean onTouch(View view, MotionEvent event) {
            Drawable drawable;
            // Only ACTION_DOWN is hit-tested; moves, ups and all other actions fall through to
            // return false.
            if (event.getAction() == MotionEvent.ACTION_DOWN && (drawable = this.drawable) != null) {
                int touchX = (int) event.getX();
                int y = (int) event.getY();
                Rect bounds = drawable.getBounds();
                // 1 is View.LAYOUT_DIRECTION_RTL; in right-to-left locales x is mirrored so the
                // same right-edge test below matches an icon drawn on the left.
                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1) {
                    touchX = view.getRight() - touchX;
                }
                // Example with getRight() 500, icon width 40, touchSlop 10 and right padding 12: x
                // must lie between 450 and 498, and y between paddingTop minus 10 and height minus
                // paddingBottom plus 10.
                if (touchX >= view.getRight() - bounds.width() - this.touchSlop && touchX <= (view.getRight() - view.getPaddingRight()) + this.touchSlop && y >= view.getPaddingTop() - this.touchSlop && y <= (view.getHeight() - view.getPaddingBottom()) + this.touchSlop) {
                    return onDrawableTouch(event);
                }
            }
            return false;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this control;
     * SetFocus posts its focus request through it.
     */
    public Handler uiHandler = new Handler();

    public fpEditText(Context context) {
        super(context);
    }

    public fpEditText(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();

        editText = new AppCompatEditText(context) {

            @Override
            public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
                // Adds Next to the IME options of every input connection, so the keyboard's action
                // key reports IME_ACTION_NEXT to the listener below.
                outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;

                return super.onCreateInputConnection(outAttrs);
            }
        };
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Next, focus jumps to the component of the editor's next editor, if every link
                // in that chain exists; that component is cast to fpEditBaseControl.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if ((getEditor() != null) && (getEditor().getNextEditor() != null) && (getEditor().getNextEditor().getComponentFinalReference() != null)) {
                        ((fpEditBaseControl) getEditor().getNextEditor().getComponentFinalReference()).SetFocus();
                    }
                }
                // Returning false leaves the action unconsumed, so the framework's own handling
                // still runs afterwards.
                return false;
            }
        });

        if (getEditor()!=null) {
            // A max of 1 gives a true single-line field; a larger max starts one line tall and
            // grows up to getTextMaxLines. Without an editor the field is single-line.
            if (getEditor().getTextMaxLines()==1) {
                editText.setLines(1);
                editText.setMaxLines(1);
                editText.setSingleLine(true);
            } else {
                editText.setLines(1);
                editText.setMaxLines(getEditor().getTextMaxLines());
                editText.setSingleLine(false);
            }
        } else {
            editText.setLines(1);
            editText.setMaxLines(1);
            editText.setSingleLine(true);
        }
        if (this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)
            editText.setGravity(Gravity.TOP);
        else
            editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setTextColor(Color.BLACK);
        editText.setFocusable(true);
        editText.setTypeface(psCommon.INSTANCE.getTf_Normal());

        if (getEditor()!=null) {
            // The bold typeface replaces the normal one set just above.
            if (getEditor().getEditorBold()) editText.setTypeface(psCommon.INSTANCE.getTf_Bold());
        }

        // Zero means no id was assigned, so the view's own focus order and id are left alone.
        if (NEXTEDITOR!=0)
            editText.setNextFocusDownId(NEXTEDITOR);
        if (IDENTIFIER!=0)
            editText.setId(IDENTIFIER);

        if (getEditor()!=null) {
            // The text is replaced by a fixed prompt and the view can be neither clicked nor
            // focused, so typing into it is impossible.
            if (getEditor().getTextOnlyMultiLanguage()) {
                editText.setText(psCommon.INSTANCE.getMasterLanguageString("CLICK_BUTTON_TO_EDIT_LANGUAGES"));
                editText.setClickable(false);
                editText.setFocusable(false);
            }

            // The three icon options below each replace the end drawable and the touch listener;
            // when several flags are set, the last one applied, the triggered barcode, is what the
            // user sees and taps.
            if (getEditor().getTextMultiLanguage()) {
                // The drawable is set before the listener is constructed because
                // RightDrawableOnTouchListener reads it in its constructor.
                editText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_edit_multilanguage, 0);
                editText.setOnTouchListener(new RightDrawableOnTouchListener(editText) {
                    @Override
                    public boolean onDrawableTouch(MotionEvent motionEvent) {
                        return openLanguageEditor(editText);
                    }
                });
            }

            if (getEditor().getTextCameraBarcode()) {
                // The listener is registered even if the triggered-barcode option later replaces
                // the icon.
                pPipes.setOnBarcodeReaded(barcodeListener);
                editText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.edittext_barcodes, 0);
                editText.setOnTouchListener(new RightDrawableOnTouchListener(editText) {
                    @Override
                    public boolean onDrawableTouch(MotionEvent motionEvent) {
                        return takeBarcode(editText);
                    }
                });
            }

            if (getEditor().getTextTriggeredBarcode()) {
                editText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.edittext_barcodes, 0);
                editText.setOnTouchListener(new RightDrawableOnTouchListener(editText) {
                    @Override
                    public boolean onDrawableTouch(MotionEvent motionEvent) {
                        return fireTriggerScanner(editText);
                    }
                });
            }

            // Domain alignment decides the final gravity; an unknown alignment or an unknown
            // domain id falls back to start and vertically centred.
            if (pBasics.isNotNullAndEmpty(getEditor().getEditorDomain())) {
                fpDataDomain Domain = fpCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain());
                if (Domain != null) {
                    switch (Domain.getDomain_Align()) {
                        case Left:
                            editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            editText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            break;
                        case Center:
                            editText.setGravity(Gravity.CENTER);
                            editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            break;
                        case Right:
                            editText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                            editText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                            break;
                        default:
                            editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            editText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            break;
                    }
                } else editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            } else {
                editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }

            // Only non-negative lengths install a filter. setFilters replaces the whole filter
            // array, so any filter set earlier is dropped.
            if (getEditor().getTextMaxLength() > -1) {
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(getEditor().getTextMaxLength());
                editText.setFilters(FilterArray);
            }
        } else {
            editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }

        // The inner EditText follows this control's own height mode: it wraps its content when the
        // control wraps, and fills the control otherwise.
        if (this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)
            editText.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        else
            editText.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Tight fixed padding, in pixels, is applied only when pBasics.isPlus8Inch() is false.
        if (!pBasics.isPlus8Inch()) editText.setPadding(6, -1, 6, 0);

        // The inner EditText is added to the base control's contentView.
        contentView.addView(editText);

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are forwarded with this control and its editor, so a handler can tell
                // which field was clicked.
                if (onControlClickListener != null) {
                    onControlClickListener.onClick(fpEditText.this, getEditor());
                }
            }
        });

        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets every key reach the EditText's normal handling.
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                changed = true;
                if (onControlChangeValueListener != null) {
                    // The listener gets GetValue(), so while focused it sees the raw text, and
                    // when unfocused it sees the edit form for numeric domains.
                    onControlChangeValueListener.onChangeValue(fpEditText.this, GetValue());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On gain, the caption switches to its focused look, the icon is tinted, the
                    // flag is reset and the soft keyboard is requested.
                    showCaptionAsFocused();
                    applyDrawableTint();
                    changed = false;
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(editText, 0);
                    if (getEditor()!=null) {
                        fpDataDomain Domain = fpCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain());
                        // An unknown domain returns here, which also skips the selectAll below.
                        if (Domain == null) return;

                        switch (Domain.getDomain_InfoKind()) {
                            case Money_0_Dec:
                            case Money_1_Dec:
                            case Money_2_Dec:
                            case Money_3_Dec:
                            case Numeric_0_Dec:
                            case Numeric_1_Dec:
                            case Numeric_2_Dec:
                            case Numeric_3_Dec:
                            case Numeric_4_Dec:
                            case Numeric_6_Dec:
                            case Numeric_Custom:
                            case Percent_0_Dec:
                            case Percent_1_Dec:
                            case Percent_2_Dec:
                            case Percent_3_Dec:
                            case Percent_4_Dec:
                                // Converts the displayed grouped text to edit form. For example,
                                // with "," as decimal mark and "." as grouping, "1.234,50" becomes
                                // "1234.50".
                                editText.setText(ConvertLocalToEdit(editText.getText().toString()));
                                break;

                            default:
                                break;
                        }
                        // Selecting everything lets the first keystroke replace the whole value.
                        editText.selectAll();
                    }
                } else {
                    showCaptionAsNotFocused();
                    clearDrawableTint();
                    if (getEditor()!=null) {
                        fpDataDomain Domain = fpCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain());
                        // Without a domain, the switch below is skipped and the text is left as it
                        // is.
                        if (Domain != null)

                        switch (Domain.getDomain_InfoKind()) {
                            case Money_0_Dec:
                            case Money_1_Dec:
                            case Money_2_Dec:
                            case Money_3_Dec:
                            case Numeric_0_Dec:
                            case Numeric_1_Dec:
                            case Numeric_2_Dec:
                            case Numeric_3_Dec:
                            case Numeric_4_Dec:
                            case Numeric_6_Dec:
                            case Numeric_Custom:
                            case Percent_0_Dec:
                            case Percent_1_Dec:
                            case Percent_2_Dec:
                            case Percent_3_Dec:
                            case Percent_4_Dec:
                                // A failed conversion is swallowed and leaves the text as typed.
                                try {
                                    editText.setText(ConvertEditToLocal(editText.getText().toString()));
                                } catch (Exception e) {
                                }
                                break;
                        }
                    }
                }
                if (!hasFocus) {
                    // This runs after the focus branch above, so GetValue already reads the
                    // reformatted text and, being unfocused, returns it in edit form.
                    if (changed) {
                        if (getDataCursor() != null)
                            getDataCursor().ColumnChange(getDataCursor(), null);
                        ControlChangeValue(GetValue());
                    }
                }
            }
        });



        // The initial value is loaded only for an existing record with a bound field, and only
        // when the cursor sits on a valid row of a non-empty result.
        if ((getDataCursor()!=null)&&(getEditor()!=null)) {
            if (!getEditor().getNewRecord()) {
                if (getEditor().getEditorField()!=null) {
                    if (getDataCursor().getCursor().getPosition()>=0 && getDataCursor().getCursor().getCount()>0) {
                        // The six-decimal domain reads the column as a double and prints it
                        // through BigDecimal. For example, 1.0E-6 becomes "0.0000010" instead of
                        // scientific notation, which the later number parsing could misread.
                        if (pBasics.isEquals("DM_NUMERIC_6DEC", getEditor().getEditorDomain())) {
                            if (getDataCursor().getCursor().isNull(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName()))) {
                                SetValue(getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())));
                            } else {
                                try {
                                    SetValue(BigDecimal.valueOf(getDataCursor().getCursor().getDouble(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName()))).toPlainString());
                                } catch (Exception e) {
                                    // If the numeric read fails, the column falls back to its
                                    // string form.
                                    SetValue(getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())));
                                }
                            }
                        } else {
                            SetValue(getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())));
                        }
                    }
                }
            }
        }

        // The input type is applied after the initial value, so the keyboard class matches the
        // domain from the first focus.
        if (getEditor()!=null)
            applyInputType(getEditor().getEditorDomain());
        editText.setSelectAllOnFocus(true);

        int[][] states = new int[][] {
                new int[] {-android.R.attr.state_enabled}, // disabled
                new int[] {android.R.attr.state_focused}, // focused
                new int[] {} // default
        };

        int[] colors = new int[] {
                0xFFE0E0E0,
                cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "floating_action_button_color", ""),
                0xFFA0A0A0
        };

        new ColorStateList(states, colors);
        editText.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "edit_control_background", ""));

        InitializeEnabledStatus();
    }

    /**
     * Turns edit-form text, with "." as decimal mark, into the grouped POS display form. Null or
     * empty input comes back unchanged.
     */
    public String ConvertEditToLocal(String valor) {
        if (!pBasics.isNotNullAndEmpty(valor)) return valor;
        DecimalFormatSymbols s = psCommon.INSTANCE.getPosDecimalFormatSymbols();

        String separadorDecimal = String.valueOf(s.getDecimalSeparator());
        String separadorMiles = String.valueOf(s.getGroupingSeparator());

        // When the POS decimal mark is already ".", the text needs no separator swap before
        // formatting.
        if (pBasics.isEquals(separadorDecimal, ".")) return formatLocalized(valor);

        // separators pass through placeholders so the replacements don't collide
        valor = valor.replace(".","B");
        valor = valor.replace("Z","A");

        // Example with "," as decimal mark: "1234.5" becomes "1234B5" and then "1234,5".
        valor = valor.replace("B",separadorDecimal);
        valor = valor.replace("A",separadorMiles);

        // If getPosLocale uses the same separators, "1234,5" in a two-decimal domain ends as
        // "1.234,50".
        return formatLocalized(valor);
    }

    /**
     * Reverses the display form: the POS grouping mark is removed and the POS decimal mark becomes
     * ".". Null or empty input comes back unchanged.
     */
    public String ConvertLocalToEdit(String valor) {
        if (!pBasics.isNotNullAndEmpty(valor)) return valor;
        DecimalFormatSymbols s = psCommon.INSTANCE.getPosDecimalFormatSymbols();

        String separadorDecimal = String.valueOf(s.getDecimalSeparator());
        String separadorMiles = String.valueOf(s.getGroupingSeparator());

        if (!pBasics.isEquals(separadorDecimal, ".")) {
            // Example with "," as decimal mark and "." as grouping: "1.234,50" becomes "1A234B50",
            // then "1A234.50", then "1234.50".
            valor = valor.replace(separadorDecimal, "B");
            valor = valor.replace(separadorMiles, "A");
            valor = valor.replace("B", ".");
            valor = valor.replace("A", "");
        } else {
            // With "." as decimal mark, only grouping is stripped: "1,234.50" becomes "1234.50".
            // Any literal "A" in the text is removed as well.
            valor = valor.replace(separadorMiles, "A");
            valor = valor.replace("A", "");
        }
        return valor;
    }

    private boolean openLanguageEditor(View v) {
        if (getEditor()!=null) getEditor().OnControlLanguageClickListener();
        // Returning false leaves the touch unconsumed, so the EditText still handles the down
        // event.
        return false;
    }

    private void applyDrawableTint() {
        TextView textView = this.editText;
        if (textView != null) {
            for (Drawable drawable : textView.getCompoundDrawables()) {
                if (drawable != null) {
                    // SRC_IN recolours each compound drawable's opaque pixels with the theme's
                    // accent color while the field has focus.
                    drawable.setColorFilter(new PorterDuffColorFilter(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "floating_action_button_color", ""), PorterDuff.Mode.SRC_IN));
                }
            }
        }
    }

    private void clearDrawableTint() {
        TextView textView = this.editText;
        if (textView != null) {
            for (Drawable drawable : textView.getCompoundDrawables()) {
                if (drawable != null) {
                    // Passing null removes the focus tint, restoring the drawables' own colours.
                    drawable.setColorFilter(null);
                }
            }
        }
    }

    public final boolean takeBarcode(View v) {
        // Registers this control's listener just before starting a capture, so it is the listener
        // most recently set on pPipes when the scan begins.
        pPipes.setOnBarcodeReaded(barcodeListener);
        pPipes.TakeBarcode();
        return false;
    }

    public final boolean fireTriggerScanner(View v) {
        // getEditor() is not null-checked here; the only caller in this class is installed inside
        // the getEditor() != null block.
        fpDeviceScanner deviceScanner = (fpDeviceScanner) getEditor().getTextTriggeredBarcodeDevice();
        deviceScanner.fireTrigger();
        return false;
    }


    public void GETSOFTKEYBOARD() {
        InputMethodManager imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
        InputMethodSubtype subtype = imm.getCurrentInputMethodSubtype();
        subtype.getLocale();
    }

    @Override
    public Object GetValue() {
        // Returns the text through formatForEdit, so a caller sees the same edit form whether the
        // field is focused or not. A null Editable gives "".
        if (editText.getText()!=null)
            return formatForEdit(editText.getText().toString());
        else
            return "";
    }

    @Override
    public void SetFocus() {
        if (editText!=null) {
            // Posting defers requestFocus until the handler's queue runs it, after the current
            // callback has returned.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();
                }
            });
        }
    }

    @Override
    public void SetNextEditor(int nextEditor) {
        NEXTEDITOR = nextEditor;
        if (editText!=null) {
            editText.setNextFocusLeftId(NEXTEDITOR);
            editText.setNextFocusDownId(NEXTEDITOR);
        }
    }

    @Override
    public void SetValue(Object pragmaObject) {
        if (editText.isFocused()) {
            if (getEditor() != null) {
                fpDataDomain Domain = fpCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain());

                if (Domain == null) {
                    // With no domain, the text is set as given and the method returns before
                    // selectAll.
                    editText.setText((String) pragmaObject);
                    return;
                }

                switch (Domain.getDomain_InfoKind()) {
                    case Money_0_Dec:
                    case Money_1_Dec:
                    case Money_2_Dec:
                    case Money_3_Dec:
                    case Numeric_0_Dec:
                    case Numeric_1_Dec:
                    case Numeric_2_Dec:
                    case Numeric_3_Dec:
                    case Numeric_4_Dec:
                    case Numeric_6_Dec:
                    case Numeric_Custom:
                    case Percent_0_Dec:
                    case Percent_1_Dec:
                    case Percent_2_Dec:
                    case Percent_3_Dec:
                    case Percent_4_Dec:
                        // While the field has focus, cleaning keeps the value typeable, so "12 kg"
                        // is set as "12".
                        editText.setText(cleanStringForInput((String) pragmaObject));
                        break;
                    default:
                        editText.setText((String) pragmaObject);
                        break;
                }

                editText.selectAll();
            } else
                editText.setText((String) pragmaObject);
        } else {
            if (getEditor() != null) {
                fpDataDomain Domain = fpCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain());

                if (Domain == null) {
                    editText.setText((String) pragmaObject);
                    return;
                }

                switch (Domain.getDomain_InfoKind()) {
                    case Money_0_Dec:
                    case Money_1_Dec:
                    case Money_2_Dec:
                    case Money_3_Dec:
                    case Numeric_0_Dec:
                    case Numeric_1_Dec:
                    case Numeric_2_Dec:
                    case Numeric_3_Dec:
                    case Numeric_4_Dec:
                    case Numeric_6_Dec:
                    case Numeric_Custom:
                    case Percent_0_Dec:
                    case Percent_1_Dec:
                    case Percent_2_Dec:
                    case Percent_3_Dec:
                    case Percent_4_Dec:
                        // While unfocused, for example "1234.5" in a two-decimal domain shows as
                        // "1.234,50" when the POS mark is ",".
                        editText.setText(ConvertEditToLocal((String) pragmaObject));
                        break;
                    default:
                        editText.setText((String) pragmaObject);
                        break;
                }

                editText.selectAll();
            } else
                editText.setText((String) pragmaObject);
        }
    }

    /**
     * Runs the same steps as SetValue. setText still goes through the TextWatcher, so changed is
     * set and onControlChangeValueListener is called here too.
     */
    public void SetValueNoEvents(Object pragmaObject) {
        if (editText.isFocused()) {
            if (getEditor() != null) {
                fpDataDomain Domain = fpCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain());

                if (Domain == null) {
                    editText.setText((String) pragmaObject);
                    return;
                }

                switch (Domain.getDomain_InfoKind()) {
                    case Money_0_Dec:
                    case Money_1_Dec:
                    case Money_2_Dec:
                    case Money_3_Dec:
                    case Numeric_0_Dec:
                    case Numeric_1_Dec:
                    case Numeric_2_Dec:
                    case Numeric_3_Dec:
                    case Numeric_4_Dec:
                    case Numeric_6_Dec:
                    case Numeric_Custom:
                    case Percent_0_Dec:
                    case Percent_1_Dec:
                    case Percent_2_Dec:
                    case Percent_3_Dec:
                    case Percent_4_Dec:
                        editText.setText(cleanStringForInput((String) pragmaObject));
                        break;
                    default:
                        editText.setText((String) pragmaObject);
                        break;
                }

                editText.selectAll();
            } else
                editText.setText((String) pragmaObject);
        } else {
            if (getEditor() != null) {
                fpDataDomain Domain = fpCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain());

                if (Domain == null) {
                    editText.setText((String) pragmaObject);
                    return;
                }

                switch (Domain.getDomain_InfoKind()) {
                    case Money_0_Dec:
                    case Money_1_Dec:
                    case Money_2_Dec:
                    case Money_3_Dec:
                    case Numeric_0_Dec:
                    case Numeric_1_Dec:
                    case Numeric_2_Dec:
                    case Numeric_3_Dec:
                    case Numeric_4_Dec:
                    case Numeric_6_Dec:
                    case Numeric_Custom:
                    case Percent_0_Dec:
                    case Percent_1_Dec:
                    case Percent_2_Dec:
                    case Percent_3_Dec:
                    case Percent_4_Dec:
                        editText.setText(ConvertEditToLocal((String) pragmaObject));
                        break;
                    default:
                        editText.setText((String) pragmaObject);
                        break;
                }

                editText.selectAll();
            } else
                editText.setText((String) pragmaObject);
        }
    }

    @Override
    public void _EnableDisable(Boolean status) {
        // The base class handles its own state first, then the inner EditText mirrors the status.
        super._EnableDisable(status);

        if (editText!=null) editText.setEnabled(status);
    }


    /**
     * Null or empty input is returned unchanged; anything that fails the trial parse below becomes
     * "0".
     */
    public String cleanStringForInput(String input) {
        if (!pBasics.isNotNullAndEmpty(input)) return input;
        // All minus signs are pulled to the front as one: "5-" becomes "-5" and "-1-2" becomes
        // "-12". A "+" is left where it is.
        if (input.indexOf("-")>=0) {
            input = input.replace("-", "");
            input = "-" + input;
        }
        // A lone separator counts as zero.
        if (pBasics.isEquals(input,".")) input = "0";
        if (pBasics.isEquals(input,",")) input = "0";
        // Keeps only digits, sign characters, commas and periods, so "12 kg" becomes "12".
        String cleaned = input.replaceAll("[^0-9-+,.]", "");
        try {
            // The formatted text is thrown away; the call only checks that parsing and formatting
            // succeed, and the cleaned string is returned.
            new DecimalFormat("###,###,##0.00").format(parseStringToDouble(cleaned));
            return cleaned;
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Exposes the inner EditText, which is null before CreateVisualComponent.
     */
    public EditText getComponent() {
        return editText;
    }

    public final String formatForEdit(String rValue) {
        // Null or empty text, or a missing editor, is returned as it is.
        if (!pBasics.isNotNullAndEmpty(rValue)) return rValue;
        if (getEditor()==null) return rValue;

        fpDataDomain Domain = fpCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain());

        if (Domain!=null) {
            // Only unfocused text is converted, because focused text is already in edit form.
            // Numeric_Custom is not in this list, so its display text is returned unchanged.
            if (!editText.isFocused()) {
                switch (Domain.getDomain_InfoKind()) {
                    case Money_0_Dec:
                    case Money_1_Dec:
                    case Money_2_Dec:
                    case Money_3_Dec:
                    case Numeric_0_Dec:
                    case Numeric_1_Dec:
                    case Numeric_2_Dec:
                    case Numeric_3_Dec:
                    case Numeric_4_Dec:
                    case Numeric_6_Dec:
                    case Percent_0_Dec:
                    case Percent_1_Dec:
                    case Percent_2_Dec:
                    case Percent_3_Dec:
                    case Percent_4_Dec:
                        return ConvertLocalToEdit(rValue);
                }
            }
        }
        return rValue;
    }

    /**
     * Formats with DecimalFormat's default-locale symbols, not the POS ones, using a fixed number
     * of decimals per kind. For example, a two-decimal domain turns "1234.5" into "1,234.50" under
     * "."-decimal symbols.
     */
    public final String formatForDisplay(String rValue) {
        if (!pBasics.isNotNullAndEmpty(rValue)) return rValue;
        if (getEditor()==null) return rValue;

        fpDataDomain Domain = fpCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain());

        if (Domain!=null) {
            switch (Domain.getDomain_InfoKind()) {
                case Money_0_Dec:
                case Numeric_0_Dec:
                // Input is cleaned and parsed with the POS locale first; a failure shows 0 in the
                // same pattern.
                case Percent_0_Dec: {
                    String rV = cleanStringForInput(rValue);
                    try {
                        rValue = new DecimalFormat("###,###,##0").format(parseStringToDouble(rV));
                    } catch (Exception e) {
                        rValue = new DecimalFormat("###,###,##0").format(0);
                    }
                    break;
                }
                case Money_1_Dec:
                case Numeric_1_Dec:
                case Percent_1_Dec: {
                    String rV = cleanStringForInput(rValue);
                    try {
                        rValue = new DecimalFormat("###,###,##0.0").format(parseStringToDouble(rV));
                    } catch (Exception e) {
                        rValue = new DecimalFormat("###,###,##0.0").format(0);
                    }
                    break;
                }
                case Money_2_Dec:
                case Numeric_2_Dec:
                case Percent_2_Dec: {
                    String rV = cleanStringForInput(rValue);
                    try {
                        rValue = new DecimalFormat("###,###,##0.00").format(parseStringToDouble(rV));
                    } catch (Exception e) {
                        rValue = new DecimalFormat("###,###,##0.00").format(0);
                    }
                    break;
                }
                case Money_3_Dec:
                case Numeric_3_Dec:
                case Percent_3_Dec: {
                    String rV = cleanStringForInput(rValue);
                    try {
                        rValue = new DecimalFormat("###,###,##0.000").format(parseStringToDouble(rV));
                    } catch (Exception e) {
                        rValue = new DecimalFormat("###,###,##0.000").format(0);
                    }
                    break;
                }
                case Numeric_4_Dec:
                case Percent_4_Dec: {
                    String rV = cleanStringForInput(rValue);
                    try {
                        rValue = new DecimalFormat("###,###,##0.0000").format(parseStringToDouble(rV));
                    } catch (Exception e) {
                        rValue = new DecimalFormat("###,###,##0.0000").format(0);
                    }
                    break;
                }
                // Numeric_Custom has no case here, so its text passes through unformatted.
                case Numeric_6_Dec: {
                    String rV = cleanStringForInput(rValue);
                    try {
                        rValue = new DecimalFormat("###,###,##0.000000").format(parseStringToDouble(rV));
                    } catch (Exception e) {
                        rValue = new DecimalFormat("###,###,##0.000000").format(0);
                    }
                    break;
                }
            }
        }
        return rValue;
    }

    /**
     * Same decimals per kind as formatForDisplay, but grouping and decimal marks come from the POS
     * DecimalFormatSymbols; this is the form shown while unfocused.
     */
    public final String formatLocalized(String rValue) {
        if (!pBasics.isNotNullAndEmpty(rValue)) return rValue;
        if (getEditor()==null) return rValue;

        fpDataDomain Domain = fpCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain());

        if (Domain!=null) {
            switch (Domain.getDomain_InfoKind()) {
                case Money_0_Dec:
                case Numeric_0_Dec:
                case Percent_0_Dec: {
                    String rV = cleanStringForInput(rValue);
                    try {

                        // The "###,###,##0" pattern groups by three and always keeps at least one
                        // integer digit, so 0.5 formats as "1" or "0" depending on rounding and
                        // 1234 as "1,234" in POS marks.
                        rValue = new DecimalFormat("###,###,##0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(parseStringToDouble(rV));
                    } catch (Exception e) {
                        rValue = new DecimalFormat("###,###,##0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(0);
                    }
                    break;
                }
                case Money_1_Dec:
                case Numeric_1_Dec:
                case Percent_1_Dec: {
                    String rV = cleanStringForInput(rValue);
                    try {
                        rValue = new DecimalFormat("###,###,##0.0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(parseStringToDouble(rV));
                    } catch (Exception e) {
                        rValue = new DecimalFormat("###,###,##0.0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(0);
                    }
                    break;
                }
                case Money_2_Dec:
                case Numeric_2_Dec:
                case Percent_2_Dec: {
                    String rV = cleanStringForInput(rValue);
                    try {
                        rValue = new DecimalFormat("###,###,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(parseStringToDouble(rV));
                    } catch (Exception e) {
                        rValue = new DecimalFormat("###,###,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(0);
                    }
                    break;
                }
                case Money_3_Dec:
                case Numeric_3_Dec:
                case Percent_3_Dec: {
                    String rV = cleanStringForInput(rValue);
                    try {
                        rValue = new DecimalFormat("###,###,##0.000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(parseStringToDouble(rV));
                    } catch (Exception e) {
                        rValue = new DecimalFormat("###,###,##0.000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(0);
                    }
                    break;
                }
                case Numeric_4_Dec:
                case Percent_4_Dec: {
                    String rV = cleanStringForInput(rValue);
                    try {
                        rValue = new DecimalFormat("###,###,##0.0000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(parseStringToDouble(rV));
                    } catch (Exception e) {
                        rValue = new DecimalFormat("###,###,##0.0000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(0);
                    }
                    break;
                }
                // Numeric_Custom and non-numeric kinds fall out of the switch unchanged.
                case Numeric_6_Dec: {
                    String rV = cleanStringForInput(rValue);
                    try {
                        rValue = new DecimalFormat("###,###,##0.000000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(parseStringToDouble(rV));
                    } catch (Exception e) {
                        rValue = new DecimalFormat("###,###,##0.000000", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(0);
                    }
                    break;
                }
            }
        }
        return rValue;
    }

    public Double parseStringToDouble(String s) {
        // Parsing uses the POS locale, so its decimal and grouping marks decide how the text is
        // read.
        NumberFormat format = NumberFormat.getInstance(psCommon.INSTANCE.getPosLocale());

        Number number = 0;
        try {
            // NumberFormat.parse reads the longest valid prefix, so "12abc" gives 12; text with no
            // number at all, including "", throws ParseException.
            number = format.parse(s);
        } catch (ParseException e) {
            // A parse failure is logged only when extended logging is on, and the result stays at
            // 0.
            if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
        }
        return number.doubleValue();
    }

    public final void applyInputType(String domain) {
        // The two password domain ids are matched by name before any domain lookup. The first gets
        // a numeric password keyboard, the second a text one.
        if (pBasics.isEquals(domain, "DM_PASSWORD_100")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // The masking transformation is set explicitly only when pBasics.isPlus30() is false.
            if (!pBasics.isPlus30()) editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else if (pBasics.isEquals(domain, "DM_PASSWORD_100A")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            if (!pBasics.isPlus30()) editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            fpDataDomain Domain = fpCommonDomains.GetDataDomainFindById(domain);
            if (Domain!=null) {
                switch (Domain.getDomain_InfoKind()) {
                    case Money_0_Dec:
                    case Numeric_0_Dec:
                    case Percent_0_Dec:
                        // Zero-decimal kinds accept signed whole numbers only.
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        break;
                    case Money_1_Dec:
                    case Money_2_Dec:
                    case Money_3_Dec:
                    case Numeric_1_Dec:
                    case Numeric_2_Dec:
                    case Numeric_3_Dec:
                    case Numeric_4_Dec:
                    case Numeric_6_Dec:
                    case Numeric_Custom:
                    case Percent_1_Dec:
                    case Percent_2_Dec:
                    case Percent_3_Dec:
                    case Percent_4_Dec:
                        // Every other numeric kind, Numeric_Custom included, accepts a sign and a
                        // decimal mark. Kinds not listed keep the EditText's default input type.
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        break;
                }
            }
        }
    }
}
