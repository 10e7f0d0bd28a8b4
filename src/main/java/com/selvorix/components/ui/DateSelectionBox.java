/*
 * Shows a tabbed dialog for choosing a date range by day, week, month, year or custom span, and
 * reports the choice through an OnDialogResult callback. The caller sets options with the fluent
 * setters, then runs it in one of two ways. RunModal builds the dialog on a new looper thread and
 * blocks on a latch until a button closes it. RunNoModal shows it on the current thread and sizes
 * its window from the size option. Both share setupTabs, which wires a ViewPager of page views to
 * a TabLayout, and styleButtons, which themes the header and decides which buttons show; each
 * page's selection callback replaces currentRange, which is what the buttons hand back.
 */
package com.selvorix.components.ui;

import static com.selvorix.components.core.CommonFunctions.isEquals;
import static com.selvorix.components.core.CommonFunctions.isNotNullAndEmpty;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.components.core.DateRange;
import com.selvorix.components.core.DateRangeKind;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.components.core.FontManager;
import com.selvorix.components.core.LanguageManager;
import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.CountDownLatch;

public class DateSelectionBox {

    // region Interfaces

    public interface OnDialogResult{
        /**
         * Called when a button is pressed or the dialog is cancelled. Returning true lets the
         * dialog close, while false leaves it open and, under RunModal, keeps the caller waiting.
         * quest is null when the result comes from RunHidden or from RunModal's fallback paths.
         * range is currentRange except in RunHidden, which passes initialRange.
         */
        boolean onResult(DateSelectionBox quest, DialogResult result, DateRange range);
    };

    // endregion

    // region Global Vars

    protected Context context, dialogContext;
    /**
     * -1 means texts come from Android string resources; any other value is passed to
     * LanguageManager.GetLanguageString as the language argument for the default button texts.
     */
    protected int language = -1;

    /**
     * Bit flags combined in enabledSelections. The first five each enable one pager tab, in the
     * order day, week, month, year, custom, while INDETERMINATE adds no tab and is only handed to
     * the custom page. They are static but not final, so assigning one changes the mask meaning
     * for every instance.
     */
    public static int DAY = 1;
    public static int WEEK = 2;
    public static int MONTH = 4;
    public static int YEAR = 8;
    public static int CUSTOM = 16;
    public static int INDETERMINATE = 32;

    // endregion

    // region Option Vars

    public String caption;
    /**
     * When true, RunNoModal zeroes the left and right padding of the content body but keeps its
     * top and bottom padding.
     */
    public boolean removeBodyPadding = true;
    public DateSelectionBoxKind kind;
    public DateSelectionBoxColor color = DateSelectionBoxColor.Red;
    public boolean cleanHeader = false;
    public boolean darkerBackground = true;
    public DateSelectionBoxSize size = DateSelectionBoxSize.Autosize;
    public Boolean landscapeEcr = null;
    /**
     * Explicit button texts. null keeps the default chosen in styleButtons, and the literal *HIDE*
     * hides that button.
     */
    public String okText = null;
    public String cancelText = null;
    public String neutralText = null;
    /**
     * The default is 1|2|4|8|16|32 = 63, enabling all five tabs plus the indeterminate option of
     * the custom page.
     */
    public int enabledSelections = DAY|WEEK|MONTH|YEAR|CUSTOM|INDETERMINATE;

    /**
     * Height limit in dp used by RunNoModal's Autosize sizing; it is converted to pixels and then
     * clamped to the usable screen height.
     */
    public int maxDP = 500;


    // endregion

    // region Callback Vars

    public DateSelectionBox.OnDialogResult onDialogResult = null;

    // endregion

    // region Getters/Setters

    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public boolean getRemoveBodyPadding() { return removeBodyPadding; }
    public DateSelectionBox setRemoveBodyPadding(boolean removeBodyPadding) {
        this.removeBodyPadding = removeBodyPadding;
        return this;
    }
    public DateSelectionBoxKind getKind() { return kind; }
    public DateSelectionBox setKind(DateSelectionBoxKind kind) {
        this.kind = kind;
        return this;
    }
    public DateSelectionBoxColor getColor() { return color; }
    public DateSelectionBox setColor(DateSelectionBoxColor color) {
        this.color = color;
        return this;
    }
    public boolean getCleanHeader() { return cleanHeader; }
    public DateSelectionBox setCleanHeader(boolean cleanHeader) {
        this.cleanHeader = cleanHeader;
        return this;
    }
    public boolean getDarkerBackground() { return darkerBackground; }
    public DateSelectionBox setDarkerBackground(boolean darkerBackground) {
        this.darkerBackground = darkerBackground;
        return this;
    }
    public DateSelectionBoxSize getSize() { return size; }
    public DateSelectionBox setSize(DateSelectionBoxSize size) {
        this.size = size;
        return this;
    }
    public Boolean isLandscapeEcr() { return landscapeEcr; }
    public DateSelectionBox setLandscapeEcr(Boolean landscapeEcr) {
        this.landscapeEcr = landscapeEcr;
        return this;
    }
    public void setTextYes(String value) { okText = value; }
    public void setTextNo(String value) { cancelText = value; }
    public void setTextNeutral(String value) { neutralText = value; }
    public int getEnabledSelections() { return enabledSelections; }
    public DateSelectionBox setEnabledSelections(int selections) {
        this.enabledSelections = selections;
        return this;
    }
    public int getLanguage() { return language; }
    public void setLanguage(int language) { this.language = language; }

    public int getMaxDP() { return maxDP; }
    public DateSelectionBox setMaxDP(int value) {
        this.maxDP = value;
        return this;
    }

    public void setOnDialogResult(DateSelectionBox.OnDialogResult onDialogResult) { this.onDialogResult = onDialogResult; }

    // endregion

    // region Variables

    public boolean result;
    /**
     * Assigned only by RunNoModal. RunModal keeps its dialog in a local variable, so Close() has
     * nothing to dismiss after a modal run.
     */
    public AlertDialog dialog;

    /**
     * The range given to the constructor. It decides which tab is shown first and is what
     * RunHidden reports; nothing in this class reassigns it after construction.
     */
    public DateRange initialRange;
    /**
     * Starts as a copy of initialRange. Each page's selection callback replaces it with a new
     * DateRange, and every button or cancel result reports it.
     */
    public DateRange currentRange;
    /**
     * ARGB values set by setupTabs from the color option and read by each page's ColorStateList in
     * instantiateItem; normalTabColor gets the same value for all four colors.
     */
    public int normalTabColor;
    public int selectedTabColor;

    // endregion

    // region Enums

    public enum DateSelectionBoxColor {
        Green,
        Red,
        Blue,
        Orange;

        public static DateSelectionBoxColor[] all() {
            return new DateSelectionBoxColor[]{Green, Red, Blue, Orange};
        }
    }

    public enum DateSelectionBoxSize {
        Autosize,
        MaximizeHeight,
        MaximizeWidth,
        MaximizeAll,
        Ecr;

        public static DateSelectionBoxSize[] all() {
            return new DateSelectionBoxSize[]{Autosize,MaximizeHeight, MaximizeWidth,MaximizeAll,Ecr};
        }
    }

    public enum DateSelectionBoxKind {
        Regular;

        public static DateSelectionBoxKind[] all() {
            return new DateSelectionBoxKind[]{Regular};
        }
    }

    /**
     * One value per button: Ok for the first, Cancel for the second and Neutral for the third.
     * Cancel is also reported when the dialog is cancelled.
     */
    public enum DialogResult {
        Ok,
        Cancel,
        Neutral;

        public static DialogResult[] all() {
            return new DialogResult[]{Ok, Cancel, Neutral};
        }
    }

    // endregion

    // region Constructors

    public DateSelectionBox(Context context, DateSelectionBoxKind kind, DateRange initialRange, OnDialogResult onResult) {

        this.context = context;
        // language is still -1 while the constructor runs, so the caption comes from the
        // SELECT_DATE resource. A later setLanguage does not change it, but setCaption does.
        if (getLanguage() == -1) setCaption(this.context.getResources().getString(com.selvorix.components.core.R.string.SELECT_DATE));
        else setCaption(LanguageManager.GetLanguageString("SELECT_DATE",getLanguage()));
        setKind(kind);
        this.initialRange = initialRange;
        // copyRange dereferences initialRange, so a null range throws here. The copy lets
        // selection replace currentRange while initialRange keeps the starting values.
        this.currentRange = copyRange(initialRange);

        setOnDialogResult(onResult);
    }

    public DateSelectionBox(Context context, DateSelectionBoxKind kind, DateRange initialRange, String okButtonText, String cancelButtonText, String additionalButtonText, OnDialogResult onResult) {

        this.context = context;
        if (getLanguage() == -1) setCaption(this.context.getResources().getString(com.selvorix.components.core.R.string.SELECT_DATE));
        else setCaption(LanguageManager.GetLanguageString("SELECT_DATE",getLanguage()));
        setKind(kind);
        setTextYes(okButtonText);
        setTextNo(cancelButtonText);
        setTextNeutral(additionalButtonText);
        this.initialRange = initialRange;
        this.currentRange = copyRange(initialRange);

        setOnDialogResult(onResult);
    }

    // endregion

        // region Public Methods

    public void Close() {
        // Only dismisses. It neither calls the result callback nor releases a caller blocked in
        // RunModal.
        if (this.dialog!=null) this.dialog.dismiss();
    }

    /**
     * Routes every result through onDialogResult. With no callback set it returns true, so each
     * button closes the dialog.
     */
    public boolean DialogResult(DateSelectionBox dateSelectionBox, DateSelectionBox.DialogResult result, DateRange currentRange) {
        if (onDialogResult!=null) return onDialogResult.onResult(dateSelectionBox, result, currentRange);
            else return true;
    }

    /**
     * Same as RunModal: blocks the calling thread until the dialog closes, then returns result.
     */
    public boolean Run() { return RunModal(); }

    public void RunHidden() {

        // Shows nothing. It reports Ok with the unchanged initialRange and a null box, and ignores
        // the callback's return value.
        DialogResult(null, DialogResult.Ok, this.initialRange);
    }

    public boolean RunModal() {
        // The dialog runs on its own looper thread; the caller blocks until it is closed
        CountDownLatch testLatch = new CountDownLatch(1);

        // The thread prepares its own Looper so the dialog and its listeners run on it.
        // Looper.loop at the end keeps the thread alive until a close path calls quitSafely.
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();

                if (context!=null) {
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(context, com.selvorix.components.messages.R.style.fposDialog);
                    // The builder's themed context is stored so the day page created by
                    // instantiateItem uses the dialog theme. This path always uses the base
                    // fposDialog style; here the color option only reaches the header, buttons and
                    // tabs.
                    dialogContext = alertbox.getContext();
                    LayoutInflater layoutInflater = CommonFunctions.getLayoutInflater(context);
                    View dialogLayout = layoutInflater.inflate(com.selvorix.components.messages.R.layout.messagebox_commonlayout, null);

                    // setupTabs and styleButtons both run before create(), so tabs and buttons are
                    // already configured on the layout the dialog will show.
                    setupTabs(dialogLayout);

                    alertbox.setView(dialogLayout);

                    styleButtons(dialogLayout);

                    // With setCancelable(false) the back key and outside touches do not cancel, so
                    // this listener only runs on an explicit cancel(). Like the buttons, it must
                    // count down the latch and quit the looper, or the caller stays blocked.
                    alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result = false;
                            if (DialogResult(DateSelectionBox.this, DialogResult.Cancel, currentRange)) {
                                dialog.dismiss();
                                testLatch.countDown();
                                Looper.myLooper().quitSafely();
                            }
                        }
                    });
                    alertbox.setCancelable(false);

                    AlertDialog dialog = alertbox.create();
                    CommonFunctions.ApplyForInmersive(dialog.getWindow(),dialog.getWindow().getDecorView());

                    Button btnOk, btnCancel, btnNeutral;
                    btnOk = (Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_ok);
                    btnCancel = (Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_cancel);
                    btnNeutral = (Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_neutral);
                    // Each close path follows the same order. It sets result, asks the callback,
                    // and only if that returns true dismisses, releases the waiting caller with
                    // countDown, then calls quitSafely so Looper.loop returns and the thread ends.
                    // If the callback returns false nothing is released, though result has already
                    // been set.
                    btnOk.setOnClickListener(new DebounceClickListener(v -> {
                        result = true;
                        if (DialogResult(DateSelectionBox.this, DialogResult.Ok, currentRange)) {
                            dialog.dismiss();
                            testLatch.countDown();
                            Looper.myLooper().quitSafely();
                        }
                    }));
                    btnCancel.setOnClickListener(new DebounceClickListener(v -> {
                        result = false;
                        if (DialogResult(DateSelectionBox.this, DialogResult.Cancel, currentRange)) {
                            dialog.dismiss();
                            testLatch.countDown();
                            Looper.myLooper().quitSafely();
                        }
                    }));
                    btnNeutral.setOnClickListener(new DebounceClickListener(v -> {
                        result = false;
                        if (DialogResult(DateSelectionBox.this, DialogResult.Neutral, currentRange)) {
                            dialog.dismiss();
                            testLatch.countDown();
                            Looper.myLooper().quitSafely();
                        }
                    }));

                    // If show() throws, the run is treated as accepted: result becomes true and Ok
                    // is reported with currentRange, ignoring the callback's return value.
                    try {
                        dialog.show();
                    }
                    catch (Exception ex) {
                        result = true;
                        DialogResult(null, DialogResult.Ok, currentRange);
                        testLatch.countDown();
                    }
                }
                else {
                    // Without a context no dialog is built, and the same accepted fallback runs at
                    // once.
                    result = true;
                    DialogResult(null, DialogResult.Ok, currentRange);
                    testLatch.countDown();
                }

                // The fallback paths have already counted down, so the loop is skipped and the
                // thread ends; otherwise the loop runs until a close path quits it.
                if (testLatch.getCount() > 0) Looper.loop();
            }
        };
        t.start();

        try {
            // An interrupt ends the wait early. The method then returns whatever result holds,
            // which is false unless a path has already set it.
            testLatch.await();
        } catch (InterruptedException ex) {
            if (CommonVariables.INSTANCE.isExtendedLog()) ex.printStackTrace();
        }

        // true for Ok or a fallback, false for Cancel or Neutral.
        return this.result;
    }

    public DateSelectionBox RunNoModal() {
        AlertDialog.Builder alertbox;

        // Unlike RunModal, this path themes the dialog by color; the base fposDialog style remains
        // only if no case matches.
        int dialogResource = com.selvorix.components.messages.R.style.fposDialog;

        switch (this.getColor()) {
            case Green :
                dialogResource = com.selvorix.components.messages.R.style.fposDialogGreen;
                break;
            case Blue :
                dialogResource = com.selvorix.components.messages.R.style.fposDialogBlue;
                break;
            case Red :
                dialogResource = com.selvorix.components.messages.R.style.fposDialogRed;
                break;
            case Orange :
                dialogResource = com.selvorix.components.messages.R.style.fposDialogOrange;
                break;
        }

        alertbox = new AlertDialog.Builder(context, dialogResource);
        dialogContext = alertbox.getContext();
        LayoutInflater layoutInflater = CommonFunctions.getLayoutInflater(dialogContext);

        View dialogLayout = null;
        // Every size inflates the same layout; the sizes differ only in the window attributes
        // applied after show().
        switch (this.getSize()) {
            case Autosize:
            case MaximizeHeight:
                dialogLayout = layoutInflater.inflate(R.layout.dateselectionbox_layout, null);
                break;
            case MaximizeWidth:
            case MaximizeAll:
            case Ecr:
                dialogLayout = layoutInflater.inflate(R.layout.dateselectionbox_layout, null);
                break;
        }

        // darkerBackground only swaps the background drawable of the question area.
        if (getDarkerBackground()) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_question).setBackgroundResource(com.selvorix.components.messages.R.drawable.fpos_messagebox_background_darker);
        if (getRemoveBodyPadding()) {
            ((LinearLayout) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_content_body)).setPadding(0, ((LinearLayout) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_content_body)).getPaddingTop(), 0, ((LinearLayout) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_content_body)).getPaddingBottom());
        }

        setupTabs(dialogLayout);

        alertbox.setView(dialogLayout);

        styleButtons(dialogLayout);

        alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (DialogResult(DateSelectionBox.this, DialogResult.Cancel, currentRange)) {
                    dialog.dismiss();
                }
            }
        });
        alertbox.setCancelable(false);

        try {
            // Looper.prepare throws if this thread already has a Looper, as the main thread does,
            // so the exception is swallowed. On a thread without one, a Looper is prepared so the
            // dialog can be created there.
            Looper.prepare();
        } catch (Exception ignored) {
            // Ignored
        }
        // The created dialog is kept in the dialog field so Close() can dismiss it. On this path
        // the buttons dismiss only when the callback returns true, and the result field is never
        // set.
        dialog = alertbox.create();
        CommonFunctions.ApplyForInmersiveFitSystemWindows(dialog.getWindow(),dialog.getWindow().getDecorView());

        ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_ok)).setOnClickListener(new DebounceClickListener(v -> {
            if (DialogResult(DateSelectionBox.this, DialogResult.Ok, currentRange)) {
                dialog.dismiss();
            }
        }));
        ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_cancel)).setOnClickListener(new DebounceClickListener(v -> {
            if (DialogResult(DateSelectionBox.this, DialogResult.Cancel, currentRange)) {
                dialog.dismiss();
            }
        }));
        ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_neutral)).setOnClickListener(new DebounceClickListener(v -> {
            if (DialogResult(DateSelectionBox.this, DialogResult.Neutral, currentRange)) {
                dialog.dismiss();
            }
        }));

        // Sizing is applied after show(), once the window exists. The context must be an Activity,
        // because its window manager is read for the display metrics next.
        dialog.show();

        DisplayMetrics metrics;
        metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Usable height is the screen height minus a 30-pixel margin, the vertical displacement
        // and the action bar height. For example, 1920 - 30 - 0 - 100 = 1790 with no displacement
        // and a 100-pixel action bar. Several sizes add the 30 back.
        int HEIGHT = (metrics.heightPixels - 30) -  CommonVariables.INSTANCE.getY_DISPLACEMENT() - CommonVariables.INSTANCE.getACTIONBAR_HEIGHT();
        int WIDTH = metrics.widthPixels;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(WIDTH, HEIGHT);

        int maxHeightInPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        // The dp limit becomes pixels and is clamped to HEIGHT: with HEIGHT 1790, a converted 1000
        // stays 1000, while 2000 drops to 1790.
        maxHeightInPixels = CommonFunctions.dpToPx(this.maxDP,this.context);
        if (maxHeightInPixels > HEIGHT) maxHeightInPixels = HEIGHT;

        switch (this.getSize()) {
            case Autosize:
                // Autosize has three cases. Landscape ECR sets only a 70% width (a 1280-pixel
                // screen gives 896), hi-res portrait sets an 80% width plus the clamped height,
                // and anything else sets only the clamped height. All three center the dialog and
                // dim behind it by 0.6.
                if (isLandscapeEcrMode()) {
                    lp.width = (int) ((double) WIDTH * 0.70);
                    lp.gravity = Gravity.CENTER;
                    lp.dimAmount = 0.6f;
                    dialog.getWindow().setAttributes(lp);
                }
                else {
                    if (CommonVariables.INSTANCE.getHiResPortraitDevice()) {
                        lp.width = (int) ((double) WIDTH * 0.80);
                        lp.height = maxHeightInPixels;
                        lp.gravity = Gravity.CENTER;
                        lp.dimAmount = 0.6f;
                        // lp.y is only overwritten when a displacement is configured, so a zero
                        // keeps the window's existing offset.
                        if (CommonVariables.INSTANCE.getY_DISPLACEMENT() != 0) {
                            lp.y = CommonVariables.INSTANCE.getY_DISPLACEMENT();
                        }
                        dialog.getWindow().setAttributes(lp);
                    } else {
                        lp.gravity = Gravity.CENTER;
                        lp.height = maxHeightInPixels;
                        lp.dimAmount = 0.6f;
                        if (CommonVariables.INSTANCE.getY_DISPLACEMENT() != 0) {
                            lp.y = CommonVariables.INSTANCE.getY_DISPLACEMENT();
                        }
                        dialog.getWindow().setAttributes(lp);
                    }
                }
                break;
            case MaximizeHeight:
                // Hi-res portrait devices get the 30-pixel margin back. Gravity here is horizontal
                // only, unlike the centered sizes.
                if (CommonVariables.INSTANCE.getHiResPortraitDevice()) {
                    lp.height = HEIGHT + 30;
                } else {
                    lp.height = HEIGHT;
                }
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.dimAmount = 0.6f;
                if (CommonVariables.INSTANCE.getY_DISPLACEMENT() != 0) { lp.y = CommonVariables.INSTANCE.getY_DISPLACEMENT(); };
                dialog.getWindow().setAttributes(lp);
                break;
            case MaximizeWidth:
                lp.width = WIDTH;
                lp.gravity = Gravity.CENTER;
                lp.dimAmount=0.6f;
                if (CommonVariables.INSTANCE.getY_DISPLACEMENT() != 0) { lp.y = CommonVariables.INSTANCE.getY_DISPLACEMENT(); };
                dialog.getWindow().setAttributes(lp);
                break;
            case MaximizeAll:
                // Full screen width, combined with the same height rules as MaximizeHeight.
                lp.width = WIDTH;

                if (CommonVariables.INSTANCE.getHiResPortraitDevice()) {
                    lp.height = HEIGHT + 30;
                } else {
                    lp.height = HEIGHT;
                }

                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.dimAmount = 0.6f;
                if (CommonVariables.INSTANCE.getY_DISPLACEMENT() != 0) { lp.y = CommonVariables.INSTANCE.getY_DISPLACEMENT(); };
                dialog.getWindow().setAttributes(lp);
                break;
            case Ecr:
                // Ecr ignores the device flags: it always uses a 70% width and HEIGHT + 30,
                // centered.
                lp.width = (int) ((double) WIDTH * 0.70);
                lp.height = HEIGHT + 30;
                lp.gravity = Gravity.CENTER;
                lp.dimAmount = 0.6f;
                if (CommonVariables.INSTANCE.getY_DISPLACEMENT() != 0) { lp.y = CommonVariables.INSTANCE.getY_DISPLACEMENT(); };
                dialog.getWindow().setAttributes(lp);
                break;
        }

        return this;
    }

    /**
     * Themes the header and decides each button's text, drawable and visibility. Text precedence
     * is the kind default first, then okText, cancelText or neutralText when non-null. The value
     * *HIDE*, or a text that fails isNotNullAndEmpty, hides the button. The Run methods attach the
     * click handlers separately.
     */
    public final void styleButtons(View dialogLayout) {
        int btn_fpos_thin = 0;
        int btn_fpos_thin_secondary = 0;
        String finalYesText, finalNoText, finalNeutralText;

        if (getCleanHeader()) ((LinearLayout) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_layout_header)).setVisibility(View.GONE);

        if (FontManager.INSTANCE.getFontBold()!=null) ((TextView) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_question_caption)).setTypeface(FontManager.INSTANCE.getFontBold());

        // Every color sets the header drawable and the caption, and picks two button drawables: ok
        // uses the primary one, cancel and neutral the secondary.
        switch (this.getColor()) {
            case Green:
                ((LinearLayout) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_layout_header)).setBackgroundResource(com.selvorix.components.messages.R.drawable.fpos_contentbox_header_green);
                ((TextView) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_question_caption)).setText(getCaption());
                btn_fpos_thin = com.selvorix.components.messages.R.drawable.btn_fpos_thin_green;
                btn_fpos_thin_secondary = com.selvorix.components.messages.R.drawable.btn_fpos_thin_secondary_greenw;
                break;
            case Red:
                ((LinearLayout) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_layout_header)).setBackgroundResource(com.selvorix.components.messages.R.drawable.fpos_contentbox_header_red);
                ((TextView) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_question_caption)).setText(getCaption());
                btn_fpos_thin = com.selvorix.components.messages.R.drawable.btn_fpos_thin_red;
                btn_fpos_thin_secondary = com.selvorix.components.messages.R.drawable.btn_fpos_thin_secondary_redw;
                break;
            case Blue:
                ((LinearLayout) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_layout_header)).setBackgroundResource(com.selvorix.components.messages.R.drawable.fpos_contentbox_header_blue);
                ((TextView) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_question_caption)).setText(getCaption());
                btn_fpos_thin = com.selvorix.components.messages.R.drawable.btn_fpos_thin_blue;
                btn_fpos_thin_secondary = com.selvorix.components.messages.R.drawable.btn_fpos_thin_secondary_bluew;
                break;
            case Orange:
                ((LinearLayout) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_layout_header)).setBackgroundResource(com.selvorix.components.messages.R.drawable.fpos_contentbox_header_orange);
                ((TextView) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_question_caption)).setText(getCaption());
                btn_fpos_thin = com.selvorix.components.messages.R.drawable.btn_fpos_thin_orange;
                btn_fpos_thin_secondary = com.selvorix.components.messages.R.drawable.btn_fpos_thin_secondary_orangew;
                break;
        }

        String almostFinalYesText = "";
        String almostFinalNoText = "";
        // Regular, the only declared kind, takes its ok and cancel texts from resources or from
        // LanguageManager, depending on language.
        switch (getKind()) {
            case Regular:
                if (getLanguage() == -1) {
                    almostFinalYesText = this.context.getResources().getString(com.selvorix.components.core.R.string.Aceptar);
                    almostFinalNoText = this.context.getResources().getString(com.selvorix.components.core.R.string.Cancelar);
                }
                else {
                    almostFinalYesText = LanguageManager.GetLanguageString("Aceptar",getLanguage());
                    almostFinalNoText = LanguageManager.GetLanguageString("Cancelar",getLanguage());
                }
                break;
            // For any other kind, the cancel text defaults to *HIDE* unless cancelText is the
            // literal *SHOW*.
            default:
                if (getLanguage() == -1) {
                    almostFinalYesText = LanguageManager.GetLanguageString(com.selvorix.components.core.R.string.Aceptar);
                    if (isEquals(this.cancelText,"*SHOW*")) {
                        almostFinalNoText = LanguageManager.GetLanguageString(com.selvorix.components.core.R.string.Cancelar);
                    }
                    else {
                        almostFinalNoText = "*HIDE*";
                    }
                }
                else {
                    almostFinalYesText = LanguageManager.GetLanguageString("Aceptar",getLanguage());
                    if (isEquals(this.cancelText,"*SHOW*")) {
                        almostFinalNoText = LanguageManager.GetLanguageString("Cancelar",getLanguage());
                    }
                    else {
                        almostFinalNoText = "*HIDE*";
                    }
                }
                break;
        }

        finalYesText = almostFinalYesText;
        finalNoText = almostFinalNoText;
        // Neutral has no default text, so its button stays hidden unless neutralText is set.
        finalNeutralText = "*HIDE*";

        if (this.okText!=null) finalYesText = this.okText;
        if (this.cancelText!=null) finalNoText = this.cancelText;
        if (this.neutralText!=null) finalNeutralText = this.neutralText;

        if (isNotNullAndEmpty(finalYesText)) {
            ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_ok)).setBackgroundResource(btn_fpos_thin);
            ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_ok)).setVisibility(View.VISIBLE);
            ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_ok)).setText(finalYesText);
            if (isEquals("*HIDE*",finalYesText)) ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_ok)).setVisibility(View.GONE);
        }
        else ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_ok)).setVisibility(View.GONE);

        // The cancel button can appear only for Regular kind; other kinds hide it whatever the
        // text.
        if (getKind() == DateSelectionBoxKind.Regular) {
            if (isNotNullAndEmpty(finalNoText)) {
                ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_cancel)).setBackgroundResource(btn_fpos_thin_secondary);
                ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_cancel)).setVisibility(View.VISIBLE);
                ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_cancel)).setText(finalNoText);
                if (isEquals("*HIDE*",finalNoText)) ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_cancel)).setVisibility(View.GONE);
            } else ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_cancel)).setVisibility(View.GONE);
        }
        else ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_cancel)).setVisibility(View.GONE);

        if (isNotNullAndEmpty(finalNeutralText)) {
            ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_neutral)).setBackgroundResource(btn_fpos_thin_secondary);
            ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_neutral)).setVisibility(View.VISIBLE);
            ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_neutral)).setText(finalNeutralText);
            if (isEquals("*HIDE*",finalNeutralText)) ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_neutral)).setVisibility(View.GONE);
            else {
                //Se hacen mas pequeños para que quepan
                int extraTop = ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_ok)).getPaddingTop();
                // setPadding takes pixels, so 15 is raw pixels on every density. The ok button's
                // vertical padding is reused for all three buttons.
                int extraBottom = ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_ok)).getPaddingBottom();
                ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_ok)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_ok)).setPadding(15, extraTop, 15, extraBottom);
                ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_cancel)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_cancel)).setPadding(15, extraTop, 15, extraBottom);
                ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_neutral)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_neutral)).setPadding(15, extraTop, 15, extraBottom);
            }
        } else ((Button) dialogLayout.findViewById(com.selvorix.components.messages.R.id.common_button_neutral)).setVisibility(View.GONE);
    }

    /**
     * Builds a new DateRange carrying the five properties of the given range, so currentRange is a
     * distinct object from initialRange. The argument must not be null.
     */
    public final DateRange copyRange(DateRange initialRange) {
        DateRange retVal = new DateRange();

        retVal.setKind(initialRange.getKind());
        retVal.setIsSingleDate(initialRange.getIsSingleDate());
        retVal.setFromDate(initialRange.getFromDate());
        retVal.setToDate(initialRange.getToDate());
        retVal.setIndeterminate(initialRange.getIndeterminate());

        return retVal;
    }

    /**
     * Supplies one view per enabled page flag. The page views are added straight to the pager, so
     * each view is also its own key object.
     */
    public class DatesPagerAdapter extends PagerAdapter {

        /**
         * Maps a pager position to a page type, 0 for day through 4 for custom, by counting
         * enabled flags in order; control reaches position at the flag that owns it. With
         * WEEK|YEAR|CUSTOM (26), position 0 gives 1, position 1 gives 3 and position 2 gives 4.
         * Positions beyond the enabled pages fall back to 0.
         */
        public int GetItemFromPosition(int position) {
            int control = -1;

            if ((getEnabledSelections()&DAY)==DAY) control++;
            if (control==position) return 0;
            if ((getEnabledSelections()&WEEK)==WEEK) control++;
            if (control==position) return 1;
            if ((getEnabledSelections()&MONTH)==MONTH) control++;
            if (control==position) return 2;
            if ((getEnabledSelections()&YEAR)==YEAR) control++;
            if (control==position) return 3;
            if ((getEnabledSelections()&CUSTOM)==CUSTOM) control++;
            if (control==position) return 4;

            return 0;
        }

        /**
         * Counts only the five page flags, so INDETERMINATE adds no tab; a mask without any of
         * them gives zero pages.
         */
        @Override
        public int getCount() {
            int control = 0;

            if ((getEnabledSelections()&DAY)==DAY) control++;
            if ((getEnabledSelections()&WEEK)==WEEK) control++;
            if ((getEnabledSelections()&MONTH)==MONTH) control++;
            if ((getEnabledSelections()&YEAR)==YEAR) control++;
            if ((getEnabledSelections()&CUSTOM)==CUSTOM) control++;

            return control;
        }

        /**
         * The object returned by instantiateItem is the page view itself, so identity is the test.
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return (view == (View)o);
        }

        /**
         * Titles come from CommonVariables' current context rather than the dialog context, and an
         * unknown type gives an empty title. TabLayout reads these when setupWithViewPager builds
         * the tabs.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (GetItemFromPosition(position)) {
                case 0:
                    return CommonVariables.INSTANCE.getCurrentContext().getString(com.selvorix.components.core.R.string.selector_day);
                case 1:
                    return CommonVariables.INSTANCE.getCurrentContext().getString(com.selvorix.components.core.R.string.selector_week);
                case 2:
                    return CommonVariables.INSTANCE.getCurrentContext().getString(com.selvorix.components.core.R.string.selector_month);
                case 3:
                    return CommonVariables.INSTANCE.getCurrentContext().getString(com.selvorix.components.core.R.string.selector_year);
                case 4:
                    return CommonVariables.INSTANCE.getCurrentContext().getString(com.selvorix.components.core.R.string.selector_customized);
            }

            return "";
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Object page = null;

            // A leading minus on an attribute means that state is absent, so unchecked items get
            // normalTabColor and checked ones get selectedTabColor.
            final int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked}
            };

            int[] colors = new int[] {normalTabColor, selectedTabColor};
            ColorStateList colorList = new ColorStateList(states, colors);

            // Each page receives currentRange as it stands when the page is created. Its callback
            // replaces currentRange with a new DateRange of that page's kind rather than editing
            // the old one.
            switch (GetItemFromPosition(position)) {
                case 0:
                        DateSelectionFragmentDayPage dateDayFragment = new DateSelectionFragmentDayPage(dialogContext, getColor(), colorList,currentRange);
                        // A single date fills both ends: from and to are the same date, and
                        // isSingleDate is true.
                        dateDayFragment.SetSelectedCallback(date -> {
                            currentRange = new DateRange();
                            currentRange.setIsSingleDate(true);
                            currentRange.setKind(DateRangeKind.Day);
                            currentRange.setFromDate(date);
                            currentRange.setToDate(date);
                            currentRange.setIndeterminate(false);
                        });
                    page = dateDayFragment;
                    container.addView(dateDayFragment, 0);
                    break;
                case 1:
                    // The week, month, year and custom pages get the outer context, while the day
                    // page gets the dialog's themed context and the color option.
                    DateSelectionFragmentWeekPage dateWeekFragment = new DateSelectionFragmentWeekPage(context, colorList,currentRange);
                    dateWeekFragment.SetSelectedCallback((from, to) -> {
                        currentRange = new DateRange();
                        currentRange.setIsSingleDate(false);
                        currentRange.setKind(DateRangeKind.Week);
                        currentRange.setFromDate(from);
                        currentRange.setToDate(to);
                        currentRange.setIndeterminate(false);
                    });
                    page = dateWeekFragment;
                    container.addView(dateWeekFragment, 0);
                    break;
                case 2:
                    DateSelectionFragmentMonthPage dateMonthFragment = new DateSelectionFragmentMonthPage(context, colorList,currentRange);
                    dateMonthFragment.SetSelectedCallback((from, to) -> {
                        currentRange = new DateRange();
                        currentRange.setIsSingleDate(false);
                        currentRange.setKind(DateRangeKind.Month);
                        currentRange.setFromDate(from);
                        currentRange.setToDate(to);
                        currentRange.setIndeterminate(false);
                    });
                    page = dateMonthFragment;
                    container.addView(dateMonthFragment, 0);
                    break;
                case 3:
                    DateSelectionFragmentYearPage dateYearFragment = new DateSelectionFragmentYearPage(context, colorList,currentRange);
                    dateYearFragment.SetSelectedCallback((from, to) -> {
                        currentRange = new DateRange();
                        currentRange.setIsSingleDate(false);
                        currentRange.setKind(DateRangeKind.Year);
                        currentRange.setFromDate(from);
                        currentRange.setToDate(to);
                        currentRange.setIndeterminate(false);
                    });
                    page = dateYearFragment;
                    container.addView(dateYearFragment, 0);
                    break;
                case 4:
                    // The custom page gets two flags from the mask, whether INDETERMINATE and
                    // whether CUSTOM are set. Its callback keeps the indeterminate value the page
                    // reports.
                    DateSelectionFragmentCustomPage dateCustomPageFragment = new DateSelectionFragmentCustomPage(context, getColor(), colorList,currentRange,((getEnabledSelections()&INDETERMINATE)==INDETERMINATE),((getEnabledSelections()&CUSTOM)==CUSTOM));
                    dateCustomPageFragment.SetSelectedCallback((from, to, indeterminate) -> {
                        currentRange = new DateRange();
                        currentRange.setIsSingleDate(false);
                        currentRange.setKind(DateRangeKind.Customized);
                        currentRange.setFromDate(from);
                        currentRange.setToDate(to);
                        currentRange.setIndeterminate(indeterminate);
                    });
                    page = dateCustomPageFragment;
                    container.addView(dateCustomPageFragment, 0);
                    break;
            }

            return page;
        }

        /**
         * Removes the page view that instantiateItem added to the container.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
        }
    }

    /**
     * Expects tabLayout and tabPager in the given layout. The tab colors are set before the
     * adapter is attached, because each page's ColorStateList reads them when it is instantiated.
     */
    public final void setupTabs(View dialogLayout) {
        TabLayout tabLayout = (TabLayout) dialogLayout.findViewById(R.id.tabLayout);
        ViewPager tabPager = (ViewPager) dialogLayout.findViewById(R.id.tabPager);
        // Scrollable mode lets up to five tabs run past the dialog width instead of being
        // squeezed.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // In each case the indicator color and selectedTabColor take the same value.
        switch (getColor()) {
            case Green:
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ff3a823d"));
                normalTabColor = 0xff787878;
                selectedTabColor = 0xff3a823d;
                break;
            case Red:
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FFc71612"));
                normalTabColor = 0xff787878;
                selectedTabColor = 0xffc71612;
                break;
            case Orange:
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffbf7200"));
                normalTabColor = 0xff787878;
                selectedTabColor = 0xffbf7200;
                break;
            case Blue:
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ff0b73c7"));
                normalTabColor = 0xff787878;
                selectedTabColor = 0xff0b73c7;
                break;
        }

        tabPager.setAdapter(new DatesPagerAdapter());

        // These are pager positions, and they match the page types only when every page flag is
        // enabled, as with the default mask. The current item is set before the listener below is
        // added, so onPageSelected does not run for the starting tab.
        switch (initialRange.getKind()) {
            case Day:
                tabPager.setCurrentItem(0);
                break;
            case Week:
                tabPager.setCurrentItem(1);
                break;
            case Month:
                tabPager.setCurrentItem(2);
                break;
            case Year:
                tabPager.setCurrentItem(3);
                break;
            case Customized:
                tabPager.setCurrentItem(4);
                break;
        }

        tabPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pushes currentRange into the page just selected, so a range picked on one tab
                // shows on the next. The adapter keeps no references, so the page is found among
                // the pager's child views by type; pages not yet instantiated get the range when
                // they are created.
                switch (((DatesPagerAdapter)tabPager.getAdapter()).GetItemFromPosition(position)) {
                    case 0:
                        for (int i = 0; i < tabPager.getChildCount(); i++) {
                            if (tabPager.getChildAt(i) instanceof DateSelectionFragmentDayPage) {
                                ((DateSelectionFragmentDayPage)tabPager.getChildAt(i)).SetData(currentRange);
                            }
                        }
                        break;
                    case 1:
                        for (int i = 0; i < tabPager.getChildCount(); i++) {
                            if (tabPager.getChildAt(i) instanceof DateSelectionFragmentWeekPage) {
                                ((DateSelectionFragmentWeekPage)tabPager.getChildAt(i)).SetData(currentRange);
                            }
                        }
                        break;
                    case 2:
                        for (int i = 0; i < tabPager.getChildCount(); i++) {
                            if (tabPager.getChildAt(i) instanceof DateSelectionFragmentMonthPage) {
                                ((DateSelectionFragmentMonthPage)tabPager.getChildAt(i)).SetData(currentRange);
                            }
                        }
                        break;
                    case 3:
                        for (int i = 0; i < tabPager.getChildCount(); i++) {
                            if (tabPager.getChildAt(i) instanceof DateSelectionFragmentYearPage) {
                                ((DateSelectionFragmentYearPage)tabPager.getChildAt(i)).SetData(currentRange);
                            }
                        }
                        break;
                    case 4:
                        for (int i = 0; i < tabPager.getChildCount(); i++) {
                            if (tabPager.getChildAt(i) instanceof DateSelectionFragmentCustomPage) {
                                ((DateSelectionFragmentCustomPage)tabPager.getChildAt(i)).SetData(currentRange);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Called last, so the tabs are built from the adapter's titles and the selected tab
        // follows the pager's current item.
        tabLayout.setupWithViewPager(tabPager);
    }


    // So... between landscapeEcr variable value and current landscapeEcrDevice value
    // The logic is like that:
    // - If landscapeEcr has not been set, then use landscapeEcrDevice value.
    // - If landscapeEcr has been set, use it, whatever the landscapeEcrDevice value.
    public final boolean isLandscapeEcrMode() {
        // Read only by the Autosize branch of RunNoModal.
        if (isLandscapeEcr()==null) return CommonVariables.INSTANCE.getLandscapeEcrDevice();
        else return isLandscapeEcr();
    }

    //endregion

}
