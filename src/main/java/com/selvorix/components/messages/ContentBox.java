/*
 * Builds and shows a configurable AlertDialog: callers set caption, colour, size, button texts and
 * an inner view or layout id through chained setters, then call RunNoModal. RunNoModal inflates a
 * frame layout chosen by size and header mode, inserts the inner view, styles the header and
 * buttons through styleViews, creates and shows the dialog, and only then sizes its window. Every
 * button click, and any exception while showing or sizing, goes through DialogResult to the
 * OnDialogResult callback, whose return value decides whether the dialog is dismissed. The dialog
 * and dialogView fields are assigned only inside RunNoModal, so Close and the setButton* methods
 * do nothing before it has run.
 */
package com.selvorix.components.messages;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.components.core.FontManager;
import com.selvorix.components.core.LanguageManager;

public class ContentBox {

    /**
     * A value of -1 makes styleViews take the default Ok and Cancel texts from Android string
     * resources; any other value is passed to LanguageManager.GetLanguageString as the language
     * selector.
     */
    protected int language = -1;
    /**
     * styleViews shows the Cancel button only when the kind is Regular.
     */
    public ContentBoxKind kind;
    /**
     * Chooses both the frame layout that RunNoModal inflates (the height variants for MaximizeAll,
     * MaximizeHeight, MaximizeHeightAutoWidth and Ecr) and how the window is sized after show.
     */
    public ContentBoxSize size = ContentBoxSize.AutoSize;
    /**
     * styleViews writes this into the header caption view for each of the four colours, even when
     * cleanHeader hides the header.
     */
    public String caption;

    // This sets a flag to make the contentbox use 95% instead of 70%
    // for landscape devices  (ecrs)
    public boolean landscapeEcrExtraWidth = false;

    // This acts an an override for landscapeEcrDevice flag in common vars
    // If Boolean is Null, then the default value will be used
    public Boolean landscapeEcr = null;

    // This flag is designed to remove the padding around the body in order
    // to pass more info into the content box
    public boolean removeBodyPadding = false;

    // This flag is designed to remove the padding around the header in order
    // to pass more info into the content box
    public boolean removeHeaderPadding = false;

    // If set, this flag will force the keyboard to appear
    public boolean forceShowKeyboard = false;

    /**
     * Picks the header background and the primary and secondary button drawables in styleViews;
     * Blue keeps the blue drawables that are assigned before the colour switch.
     */
    public ContentBoxColor color = ContentBoxColor.Red;
    /**
     * When true, styleViews sets the header layout to GONE, so it takes no space.
     */
    public boolean cleanHeader = false;

    /**
     * When true, RunNoModal swaps the background of the common_question view for the darker
     * message box drawable.
     */
    public boolean darkerBackground = false;

    /**
     * Inflated by createInnerView only when innerView is null.
     */
    public int layoutId;
    /**
     * RunNoModal casts this to Activity to read display metrics; the cast sits inside the try, so
     * a non-Activity context ends in the Cancel path instead of the sizing code.
     */
    protected Context context;
    /**
     * For all three texts, null keeps the default, and the value "*HIDE*" makes styleViews hide
     * that button.
     */
    public String textYes = null;
    public String textNo = null;
    public String textNeutral = null;

    /**
     * Takes priority over layoutId in createInnerView, and is the sender passed to OnDialogResult
     * by the click and cancel handlers.
     */
    public View innerView = null;

    /**
     * Created in RunNoModal; Close, the click handlers and the failure path dismiss it.
     */
    public AlertDialog dialog;

    /**
     * Root of the inflated frame; the setButton* methods look the buttons up in it after
     * RunNoModal.
     */
    public View dialogView;

    /**
     * When true, RunNoModal sets the dialog window type to TYPE_SYSTEM_ALERT before showing it.
     */
    public boolean systemAlert = false;

    /**
     * Selects the custom frame layouts and makes styleViews replace the colour header background
     * with customHeaderDrawable at customHeaderHeight.
     */
    public boolean customHeaderEnabled = false;
    public Drawable customHeaderDrawable = null;
    public int customHeaderHeight = 0;

    /**
     * Returning true from the callback dismisses the dialog, false keeps it open; with no callback
     * every result dismisses.
     */
    public OnDialogResult onDialogResult = null;
    /**
     * Read only by the AutoSize landscape and hi-res portrait branches, where true skips the
     * height cap that lets inner lists scroll.
     */
    public boolean removeHeightLimitation = false;

    // This allows to remove the action bar with the ok, cancel and neutral buttons
    public boolean removeActionBar = false;

    // Add custom drawable layer below the box
    public Drawable customTopDrawable = null;
    /**
     * Applied by styleViews as the background of background_layout_bottom when not null.
     */
    public Drawable customBottomDrawable = null;

    // Move the middle where both layers are divided
    public float customTopBottomDrawableMiddlePoint = 0.5f;

    /**
     * Does nothing before RunNoModal has created the dialog.
     */
    public void Close(){
        if (dialog!=null) dialog.dismiss();
    }

    public ContentBoxColor getColor()
    {
        return this.color;
    }
    /**
     * Returns this so colour can be chained with the other setters before RunNoModal.
     */
    public ContentBox setColor(ContentBoxColor newColor)
    {
        this.color = newColor;
        return this;
    }

    /**
     * The sender is the inner view, or null from RunHidden; the return value decides whether the
     * dialog is dismissed.
     */
    public interface OnDialogResult {
        boolean onResult(View sender, DialogResult result);
    }

    /**
     * Every result funnels through here: with no callback it returns true, so the caller dismisses
     * the dialog.
     */
    public boolean DialogResult(View sender, DialogResult result){
        if (this.onDialogResult !=null){
            return this.onDialogResult.onResult(sender,result);
        }
        return true;
    }

    /**
     * Reports Ok to the callback without inflating or showing anything, with a null sender.
     */
    public void RunHidden() {
        DialogResult(null, DialogResult.Ok);
    }

    /**
     * Each all() returns a new array of the constants in declaration order.
     */
    public enum ContentBoxKind {
        Regular;

        public static ContentBoxKind[] all(){
            return new ContentBoxKind[]{Regular};
        }
    }

    public enum ContentBoxColor {
        Green,Red,Blue,Orange;

        public static ContentBoxColor[] all(){
            return new ContentBoxColor[]{Green,Red,Blue,Orange};
        }
    }

    /**
     * AutoSize picks width from orientation and device flags; the Maximize* values and Ecr fill
     * the usable height, width or both as laid out in RunNoModal.
     */
    public enum ContentBoxSize {
        AutoSize,
        MaximizeHeight,
        MaximizeHeightAutoWidth,
        MaximizeWidth,
        MaximizeAll,
        Ecr;

        public static ContentBoxSize[] all(){
            return new ContentBoxSize[]{AutoSize,MaximizeHeight,MaximizeHeightAutoWidth,MaximizeWidth,MaximizeAll,Ecr};
        }
    }

    /**
     * Selects which of the three buttons setButtonCaption, setButtonEnabledStatus and
     * setButtonVisibility act on.
     */
    public enum ContentBoxButtonKind {
        Ok,Cancel,Neutral;

        public static ContentBoxButtonKind[] all(){
            return new ContentBoxButtonKind[]{Ok,Cancel,Neutral};
        }
    }

    /**
     * Ok and Neutral come only from their buttons; Cancel comes from the Cancel button, the cancel
     * listener and the exception path in RunNoModal.
     */
    public enum DialogResult {
        Ok,Cancel,Neutral;

        public static DialogResult[] all(){
            return new DialogResult[]{Ok,Cancel,Neutral};
        }
    }

    public String getCaption()
    {
        return this.caption;
    }
    public void setCaption(String caption)
    {
        this.caption = caption;
    }
    public ContentBoxKind getKind()
    {
        return this.kind;
    }
    public ContentBox setKind(ContentBoxKind kind)
    {
        this.kind = kind;
        return this;
    }
    public int getLayoutId()
    {
        return this.layoutId;
    }
    public void setLayoutId(int layoutId)
    {
        this.layoutId = layoutId;
    }

    /**
     * Button texts stay null here, so styleViews falls back to its defaults and hides the neutral
     * button.
     */
    public ContentBox(String caption, int layoutId, Context context, ContentBoxKind kind, OnDialogResult onDialogResult) {
        setCaption(caption);
        setKind(kind);
        setLayoutId(layoutId);
        this.context = context;
        setOnDialogResult(onDialogResult);
    }

    /**
     * Passing null for any text keeps that button's default; passing "*HIDE*" hides it.
     */
    public ContentBox(String caption, int layoutId, Context context, ContentBoxKind kind, String textYes, String textNo, String textNeutral, OnDialogResult onDialogResult){
        setCaption(caption);
        setKind(kind);
        setLayoutId(layoutId);
        this.context = context;
        setTextYes(textYes);
        setTextNo(textNo);
        setTextNeutral(textNeutral);
        setOnDialogResult(onDialogResult);
    }

    /**
     * Only read when styleViews chooses the default button texts.
     */
    public void setLanguage(int language) {
        this.language = language;
    }

    public void setTextYes(String textYes)
    {
        this.textYes = textYes;
    }
    public void setTextNo(String textNo)
    {
        this.textNo = textNo;
    }
    public void setTextNeutral(String textNeutral)
    {
        this.textNeutral = textNeutral;
    }
    public int getLanguage() {
        return language;
    }
    public View getInnerView(){
        return this.innerView;
    }
    public ContentBox setInnerView(View innerView){
        this.innerView = innerView;
        return this;
    }

    public ContentBoxSize getSize()
    {
        return this.size;
    }
    public ContentBox setSize (ContentBoxSize size)
    {
        this.size = size;
        return this;
    }

    /**
     * Read by AutoSize in landscape and by Ecr: true sets the width to 95% of the screen, false to
     * 70%.
     */
    public Boolean isLandscapeEcrExtraWidth()
    {
        return this.landscapeEcrExtraWidth;
    }
    public ContentBox setLandscapeEcrExtraWidth(boolean landscapeEcrExtraWidth)
    {
        this.landscapeEcrExtraWidth = landscapeEcrExtraWidth;
        return this;
    }

    public ContentBox setDarkerBackground(boolean darkerBackground)
    {
        this.darkerBackground = darkerBackground;
        return this;
    }

    public boolean getDarkerBackground()
    {
        return this.darkerBackground;
    }

    /**
     * May return null, meaning no override; isLandscapeMode resolves that case.
     */
    public Boolean isLandscapeEcr()
    {
        return this.landscapeEcr;
    }

    public ContentBox setLandscapeEcr(Boolean landscapeEcr)
    {
        this.landscapeEcr = landscapeEcr;
        return this;
    }

    public boolean getRemoveBodyPadding()
    {
        return this.removeBodyPadding;
    }

    /**
     * Zeroes the body's left and right padding in RunNoModal; top handling depends on
     * removeHeaderPadding.
     */
    public ContentBox setRemoveBodyPadding(boolean removeBodyPadding)
    {
        this.removeBodyPadding = removeBodyPadding;
        return this;
    }

    public boolean getRemoveHeaderPadding()
    {
        return this.removeHeaderPadding;
    }

    /**
     * Has no effect unless removeBodyPadding is also true, because RunNoModal checks it only
     * inside that branch.
     */
    public ContentBox setRemoveHeaderPadding(boolean removeHeaderPadding)
    {
        this.removeHeaderPadding = removeHeaderPadding;
        return this;
    }

    public boolean getCleanHeader()
    {
        return this.cleanHeader;
    }

    public ContentBox setCleanHeader(boolean cleanHeader)
    {
        this.cleanHeader = cleanHeader;
        return this;
    }

    public boolean isForceShowKeyboard()
    {
        return this.forceShowKeyboard;
    }

    /**
     * Applied after the window is sized, by setting SOFT_INPUT_STATE_VISIBLE on the dialog window.
     */
    public ContentBox setForceShowKeyboard(boolean forceShowKeyboard)
    {
        this.forceShowKeyboard = forceShowKeyboard;
        return this;
    }

    /**
     * Can be replaced at any time, since DialogResult reads the field on each result.
     */
    public void setOnDialogResult(OnDialogResult onDialogResult) {
        this.onDialogResult = onDialogResult;
    }

    /**
     * Returns innerView if set, else inflates layoutId, else null when no inflater is given; a
     * null result leaves the body empty.
     */
    public final View createInnerView(LayoutInflater inflater){
        if (this.getInnerView() != null) {
            //If inner view exists it is returned
            return this.getInnerView();
        }
        if (inflater!=null) {
            //Inner view is inflated with layout resource id and returned
            int layoutId = this.getLayoutId();
            // Inflating with a null root drops the layout root's own layout params, which
            // RunNoModal replaces anyway before adding the view.
            return inflater.inflate(layoutId, null);
        }
        return null;
    }

    public AlertDialog getAlertDialog(){
        return dialog;
    }

    /**
     * Used only by MaximizeHeightAutoWidth; for example 0.8 on a 1280 pixel wide screen gives
     * 1024, while a value of zero or less keeps the width already in the window attributes.
     */
    public ContentBox setWidthPercentage(float percentage){
        this.mWidthPercentage = percentage;
        return this;
    }

    public float mWidthPercentage = 0.80f;

    public View getDialogView()
    {
        return dialogView;
    }

    /**
     * Builds the view tree first, then creates the dialog, wires buttons, shows it, and applies
     * window size last, because attributes set before show would be replaced by the dialog's own
     * sizing; returns this for chaining.
     */
    public ContentBox RunNoModal(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.fposDialog);
        LayoutInflater inflater = CommonFunctions.getLayoutInflater(context);

        // Sizes that fill the height get the height variants of the frame, each in a custom or
        // common header flavour.
        switch (this.getSize()) {
            case MaximizeAll:
            case MaximizeHeight:
            case MaximizeHeightAutoWidth:
            case Ecr:
                if (this.getCustomHeaderEnabled())
                    dialogView = inflater.inflate(R.layout.contentbox_customlayout_height, null);
                else
                    dialogView = inflater.inflate(R.layout.contentbox_commonlayout_height, null);
                break;
            default:
                if (this.getCustomHeaderEnabled())
                    dialogView = inflater.inflate(R.layout.contentbox_customlayout, null);
                else
                    dialogView = inflater.inflate(R.layout.contentbox_commonlayout, null);
        }

        if (getDarkerBackground())
            dialogView.findViewById(R.id.common_question).setBackgroundResource(R.drawable.fpos_messagebox_background_darker);

        // Resolved before the padding step so the same view is both added to the body and passed
        // as sender to every result.
        final View innerview = createInnerView(inflater);

        // With both flags the body loses its top margin and its left, top and right padding; with
        // only removeBodyPadding it loses just left and right; bottom padding is kept in both
        // cases.
        if (getRemoveBodyPadding())
        {
            if (getRemoveHeaderPadding())
            {
                // The cast requires the body's parent in these frame layouts to be a
                // RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)((LinearLayout)dialogView.findViewById(R.id.common_content_body)).getLayoutParams();
                params.topMargin = 0;
                ((LinearLayout)dialogView.findViewById(R.id.common_content_body)).setLayoutParams(params);
                ((LinearLayout) dialogView.findViewById(R.id.common_content_body)).setPadding(0,0,0,((LinearLayout) dialogView.findViewById(R.id.common_content_body)).getPaddingBottom());
            } else
                ((LinearLayout)dialogView.findViewById(R.id.common_content_body)).setPadding(0,
                        ((LinearLayout)dialogView.findViewById(R.id.common_content_body)).getPaddingTop(),0,((LinearLayout) dialogView.findViewById(R.id.common_content_body)).getPaddingBottom());
        }

        if (innerview!=null) {
            // Height-filling sizes let the inner view match the body in both directions; other
            // sizes wrap its height.
            switch (this.getSize()){
                case MaximizeHeightAutoWidth:
                case MaximizeAll:
                case Ecr:
                case MaximizeHeight:
                    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    innerview.setLayoutParams(lParams);
                    break;
                default:
                    // Width is match parent by default but height needs to be wrap content
                    // So if a list needs to show more content, the user needs to do it by changing the wrap content to match parent
                    LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    innerview.setLayoutParams(lParams2);
                    break;
            }
            // After this step the view is added to the inner view container
            ((LinearLayout) this.dialogView.findViewById(R.id.common_content_body)).addView(innerview);
        }

        // The view is fully assembled before setView so create builds the dialog with the final
        // tree.
        builder.setView(dialogView);

        // Give style to initial dialogview
        styleViews(dialogView);

        // Receives the inner view as sender, and dismisses only if the callback agrees.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (DialogResult(innerview,DialogResult.Cancel))
                    dialog.dismiss();
            }
        });

        // With cancelable false the back key and outside touches do not cancel, so results come
        // from the buttons or the exception path.
        builder.setCancelable(false);

        try
        {
            // Looper.prepare throws when the current thread already has a Looper, as the main
            // thread does; the empty catch lets that case pass.
            Looper.prepare();
        } catch (Exception ex) {
        }

        dialog = builder.create();
        // Receives the window and its decor view right after create, before any click listeners or
        // showing.
        CommonFunctions.ApplyForInmersive(dialog.getWindow(),dialog.getWindow().getDecorView());



        // Custom implementation for listener in order to manage double click
        ((Button) this.dialogView.findViewById(R.id.common_button_ok)).setOnClickListener(new DebounceClickListener(view -> {
            // Listeners are attached after create but on the same dialogView objects, and pass the
            // inner view, not the button, to the handlers.
            okClicked(innerview,view);
        }));
        ((Button) this.dialogView.findViewById(R.id.common_button_cancel)).setOnClickListener(new DebounceClickListener(view -> {
            cancelClicked(innerview,view);
        }));
        ((Button) this.dialogView.findViewById(R.id.common_button_neutral)).setOnClickListener(new DebounceClickListener(view -> {
            neutralClicked(innerview,view);
        }));
        // The window type must be set before show for it to apply.
        if (isSystemAlert())
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        try {
            // Any exception from here through the sizing code goes to the catch, which reports
            // Cancel.
            dialog.show();

            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);

            int width = dm.widthPixels;
            // Example: a 1080 pixel tall screen gives 1050; with an action bar height of 50 and no
            // Y displacement the usable height is 1000.
            int height = (dm.heightPixels - 30);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height-CommonVariables.INSTANCE.getACTIONBAR_HEIGHT()-CommonVariables.INSTANCE.getY_DISPLACEMENT());

            WindowManager.LayoutParams lp2 = dialog.getWindow().getAttributes();

            // Every size sets dimAmount to 0.60, and every size except landscape AutoSize applies
            // a non-zero Y displacement as the window's y offset.
            switch (this.getSize()){
                case AutoSize:
                    // Example on a 1920 by 1080 landscape screen with action bar 50 and no
                    // displacement: width 1344, or 1824 with extra width, and height (1050 - 50) *
                    // 0.9 = 900.
                    if (isLandscapeMode()) {
                        if (isLandscapeEcrExtraWidth())
                            lp2.width = (int)(width * 0.95);
                        else
                            lp2.width = (int)(width * 0.7);
                        //It is also necessary to set a maximum height to allow the list to scroll
                        if (!getRemoveHeightLimitation())
                            lp2.height = (int)((height-CommonVariables.INSTANCE.getACTIONBAR_HEIGHT()-CommonVariables.INSTANCE.getY_DISPLACEMENT()) * 0.9);
                        lp2.gravity = Gravity.CENTER;
                        lp2.dimAmount=0.60f;
                        dialog.getWindow().setAttributes(lp2);
                    } else if (CommonVariables.INSTANCE.getHiResPortraitDevice()){
                        lp2.width = (int)(width * 0.8);
                        //It is also necessary to set a maximum height to allow the list to scroll
                        if (!getRemoveHeightLimitation())
                            lp2.height = (int)((height-CommonVariables.INSTANCE.getACTIONBAR_HEIGHT()-CommonVariables.INSTANCE.getY_DISPLACEMENT()) * 0.5);
                        lp2.gravity = Gravity.CENTER;
                        lp2.dimAmount=0.60f;
                        if (CommonVariables.INSTANCE.getY_DISPLACEMENT()!=0)
                            lp2.y=CommonVariables.INSTANCE.getY_DISPLACEMENT();
                        dialog.getWindow().setAttributes(lp2);
                    } else {
                        lp2.gravity = Gravity.CENTER;
                        lp2.dimAmount=0.60f;
                        if (CommonVariables.INSTANCE.getY_DISPLACEMENT()!=0)
                            lp2.y=CommonVariables.INSTANCE.getY_DISPLACEMENT();
                        dialog.getWindow().setAttributes(lp2);
                    }
                    break;
                // Width is left to wrap content while the height is forced to the full usable
                // height through setLayout.
                case MaximizeHeight:
                    lp2.gravity = Gravity.CENTER_HORIZONTAL;
                    lp2.dimAmount=0.60f;
                    if (CommonVariables.INSTANCE.getY_DISPLACEMENT()!=0)
                        lp2.y=CommonVariables.INSTANCE.getY_DISPLACEMENT();
                    dialog.getWindow().setAttributes(lp2);
                    dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, height-CommonVariables.INSTANCE.getACTIONBAR_HEIGHT()-CommonVariables.INSTANCE.getY_DISPLACEMENT());
                    break;
                // Only width is forced to the full screen width; height stays as the dialog
                // measured it.
                case MaximizeWidth:
                    lp2.width = width;
                    lp2.gravity = Gravity.CENTER;
                    lp2.dimAmount=0.60f;
                    if (CommonVariables.INSTANCE.getY_DISPLACEMENT()!=0)
                        lp2.y=CommonVariables.INSTANCE.getY_DISPLACEMENT();
                    dialog.getWindow().setAttributes(lp2);
                    break;
                // Both dimensions take the full usable area, anchored to the horizontal centre.
                case MaximizeAll:
                    lp2.width = width;
                    lp2.height = height-CommonVariables.INSTANCE.getACTIONBAR_HEIGHT()-CommonVariables.INSTANCE.getY_DISPLACEMENT();
                    lp2.gravity = Gravity.CENTER_HORIZONTAL;
                    lp2.dimAmount=0.60f;
                    if (CommonVariables.INSTANCE.getY_DISPLACEMENT()!=0)
                        lp2.y=CommonVariables.INSTANCE.getY_DISPLACEMENT();
                    dialog.getWindow().setAttributes(lp2);
                    break;
                // Width comes from mWidthPercentage and height from the full usable area;
                // setLayout is called after setAttributes with the same values.
                case MaximizeHeightAutoWidth:
                    if (mWidthPercentage > 0.0f)
                        lp2.width = (int)(width * mWidthPercentage);
                    lp2.height = height-CommonVariables.INSTANCE.getACTIONBAR_HEIGHT()-CommonVariables.INSTANCE.getY_DISPLACEMENT();
                    lp2.gravity = Gravity.CENTER_HORIZONTAL;
                    lp2.dimAmount=0.60f;
                    if (CommonVariables.INSTANCE.getY_DISPLACEMENT()!=0)
                        lp2.y=CommonVariables.INSTANCE.getY_DISPLACEMENT();
                    dialog.getWindow().setAttributes(lp2);
                    dialog.getWindow().setLayout(lp2.width,lp2.height);
                    break;
                // Same width rule as landscape AutoSize, but the height always fills the usable
                // area, whatever the orientation.
                case Ecr:
                    if (isLandscapeEcrExtraWidth())
                        lp2.width = (int)(width * 0.95);
                    else
                        lp2.width = (int)(width * 0.7);
                    lp2.height = height-CommonVariables.INSTANCE.getACTIONBAR_HEIGHT()-CommonVariables.INSTANCE.getY_DISPLACEMENT();
                    lp2.gravity = Gravity.CENTER;
                    lp2.dimAmount=0.60f;
                    if (CommonVariables.INSTANCE.getY_DISPLACEMENT()!=0)
                        lp2.y=CommonVariables.INSTANCE.getY_DISPLACEMENT();
                    dialog.getWindow().setAttributes(lp2);
                    dialog.getWindow().setLayout(lp2.width,lp2.height);
                    break;
            }
            if (isForceShowKeyboard()){
                if (dialog!=null)
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        } catch (Exception e) {
            // Any failure while showing or sizing is reported as Cancel; the dialog is dismissed
            // only if the callback returns true.
            if (DialogResult(innerview,DialogResult.Cancel))
                dialog.dismiss();
        }
        return this;
    }

    /**
     * Takes the frame root, applies header, background layers, colours and button texts, and must
     * run after the inner view is added because it only touches frame views.
     */
    public final void styleViews(View view) {
        if (getCleanHeader()) {
            ((LinearLayout) view.findViewById(R.id.common_layout_header)).setVisibility(View.GONE);
        }

        // Hiding the action layer hides all three buttons at once, regardless of their texts.
        if (getRemoveActionBar()) {
            ((LinearLayout)view.findViewById(R.id.common_actions_layer)).setVisibility(View.GONE);
        }

        if (getCustomTopDrawable() != null) {
            ((LinearLayout)view.findViewById(R.id.background_layout_top)).setBackground(getCustomTopDrawable());
        }
        if (getCustomBottomDrawable() != null) {
            ((LinearLayout)view.findViewById(R.id.background_layout_bottom)).setBackground(getCustomBottomDrawable());
        }
        // Only a value other than 0.5 changes the layers: for example 0.3 gives the top layer 30%
        // of the height and the bottom 70%.
        if (getCustomTopBottomDrawableMiddlePoint() != 0.5f) {
            ConstraintLayout.LayoutParams topParams = (ConstraintLayout.LayoutParams) ((LinearLayout) view.findViewById(R.id.background_layout_top)).getLayoutParams();
            topParams.matchConstraintPercentHeight = getCustomTopBottomDrawableMiddlePoint();
            ((LinearLayout) view.findViewById(R.id.background_layout_top)).setLayoutParams(topParams);
            ConstraintLayout.LayoutParams bottomParams = (ConstraintLayout.LayoutParams) ((LinearLayout) view.findViewById(R.id.background_layout_bottom)).getLayoutParams();
            bottomParams.matchConstraintPercentHeight = 1f - getCustomTopBottomDrawableMiddlePoint();
            ((LinearLayout) view.findViewById(R.id.background_layout_bottom)).setLayoutParams(bottomParams);
        }

        // Set bold to caption if posible
        if (FontManager.INSTANCE.getFontBold() != null)
            ((TextView)view.findViewById(R.id.common_question_caption)).setTypeface(FontManager.INSTANCE.getFontBold());

        // Button background color
        int buttonColor = R.drawable.btn_fpos_thin_blue;
        // These defaults stay for Blue; the other colours replace both the primary drawable (Ok)
        // and the secondary one (Cancel and Neutral).
        int buttonColor2 = R.drawable.btn_fpos_thin_secondary_bluew;

        // Each colour also writes the caption, so a colour must be set for the caption to appear.
        switch (this.getColor()){
            case Green:
                if (!getCustomHeaderEnabled())
                    ((LinearLayout)view.findViewById(R.id.common_layout_header)).setBackgroundResource(R.drawable.fpos_contentbox_header_green);
                ((TextView)view.findViewById(R.id.common_question_caption)).setText(this.getCaption());
                buttonColor = R.drawable.btn_fpos_thin_green;
                buttonColor2 = R.drawable.btn_fpos_thin_secondary_greenw;
                break;
            case Blue:
                if (!getCustomHeaderEnabled())
                    ((LinearLayout)view.findViewById(R.id.common_layout_header)).setBackgroundResource(R.drawable.fpos_contentbox_header_blue);
                ((TextView)view.findViewById(R.id.common_question_caption)).setText(this.getCaption());
                break;
            case Red:
                if (!getCustomHeaderEnabled())
                    ((LinearLayout)view.findViewById(R.id.common_layout_header)).setBackgroundResource(R.drawable.fpos_contentbox_header_red);
                ((TextView)view.findViewById(R.id.common_question_caption)).setText(this.getCaption());
                buttonColor = R.drawable.btn_fpos_thin_red;
                buttonColor2 = R.drawable.btn_fpos_thin_secondary_redw;
                break;
            case Orange:
                if (!getCustomHeaderEnabled())
                    ((LinearLayout)view.findViewById(R.id.common_layout_header)).setBackgroundResource(R.drawable.fpos_contentbox_header_orange);
                ((TextView)view.findViewById(R.id.common_question_caption)).setText(this.getCaption());
                buttonColor = R.drawable.btn_fpos_thin_orange;
                buttonColor2 = R.drawable.btn_fpos_thin_secondary_orangew;
                break;
        }

        // Runs after the colour switch, which skipped the colour header background, so the custom
        // drawable and its pixel height win.
        if (getCustomHeaderEnabled()) {
            ((LinearLayout) view.findViewById(R.id.common_layout_header)).setBackground(getCustomHeaderDrawable());
            ViewGroup.LayoutParams nueva = view.findViewById(R.id.common_layout_header).getLayoutParams();
            nueva.height = getCustomHeaderHeight();
            view.findViewById(R.id.common_layout_header).setLayoutParams(nueva);
        }

        // Default texts are chosen first, then replaced by any non-null field values below.
        String textOk,textCancel,textNeutral;

        switch (getKind()){
            case Regular:
                // With no language set, Ok and Cancel read from Android resources; otherwise
                // LanguageManager looks them up by key and language number.
                if (getLanguage() == -1)
                {
                    textOk = context.getResources().getString(com.selvorix.components.core.R.string.Aceptar);
                    textCancel = context.getResources().getString(com.selvorix.components.core.R.string.Cancelar);
                }
                else
                {
                    textOk = LanguageManager.GetLanguageString("Aceptar",getLanguage());
                    textCancel = LanguageManager.GetLanguageString("Cancelar",getLanguage());
                }
                break;
            default:
                if (getLanguage() == -1)
                {
                    textOk = LanguageManager.GetLanguageString(com.selvorix.components.core.R.string.Aceptar);
                    if (CommonFunctions.isEquals(this.textNo, "*SHOW*"))
                        textCancel = LanguageManager.GetLanguageString(com.selvorix.components.core.R.string.Cancelar);
                    else textCancel = "*HIDE*";
                }
                else
                {
                    textOk = LanguageManager.GetLanguageString("Aceptar",getLanguage());
                    if (CommonFunctions.isEquals(this.textNo, "*SHOW*"))
                        textCancel = LanguageManager.GetLanguageString("Cancelar",getLanguage());
                    else textCancel = "*HIDE*";
                }
                break;
        }

        // A non-null field always wins over the default, including the value "*HIDE*".
        if (this.textYes!=null) textOk = this.textYes;
        if (this.textNo!=null) textCancel = this.textNo;

        // The neutral button is hidden unless textNeutral was given.
        textNeutral = "*HIDE*";
        if (this.textNeutral!=null) textNeutral = this.textNeutral;

        // The button shows only when isNotNullAndEmpty accepts the text and the text is not
        // "*HIDE*"; otherwise it is set to GONE.
        if (CommonFunctions.isNotNullAndEmpty(textOk)) {
            ((Button) view.findViewById(R.id.common_button_ok)).setBackgroundResource(buttonColor);
            ((Button) view.findViewById(R.id.common_button_ok)).setVisibility(View.VISIBLE);
            ((Button) view.findViewById(R.id.common_button_ok)).setText(textOk);
            if (CommonFunctions.isEquals("*HIDE*", textOk))
                ((Button) view.findViewById(R.id.common_button_ok)).setVisibility(View.GONE);
        } else
            ((Button) view.findViewById(R.id.common_button_ok)).setVisibility(View.GONE);

        // Non-Regular kinds never show Cancel, whatever its text.
        if (getKind() == ContentBoxKind.Regular) {
            if (CommonFunctions.isNotNullAndEmpty(textCancel)) {
                ((Button) view.findViewById(R.id.common_button_cancel)).setBackgroundResource(buttonColor2);
                ((Button) view.findViewById(R.id.common_button_cancel)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.common_button_cancel)).setText(textCancel);
                if (CommonFunctions.isEquals("*HIDE*", textCancel))
                    ((Button) view.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
            } else
                ((Button) view.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
        } else {
            ((Button) view.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
        }

        if (CommonFunctions.isNotNullAndEmpty(textNeutral)) {
            ((Button) view.findViewById(R.id.common_button_neutral)).setBackgroundResource(buttonColor2);
            ((Button) view.findViewById(R.id.common_button_neutral)).setVisibility(View.VISIBLE);
            ((Button) view.findViewById(R.id.common_button_neutral)).setText(textNeutral);
            if (CommonFunctions.isEquals("*HIDE*", textNeutral))
                ((Button) view.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE);
            else{
                // With a visible neutral button all three buttons shrink to 13sp text and 15
                // pixels of side padding, keeping the Ok button's top and bottom padding.
                int paddingTop = ((Button) view.findViewById(R.id.common_button_ok)).getPaddingTop();
                int paddingBottom = ((Button) view.findViewById(R.id.common_button_ok)).getPaddingBottom();
                ((Button) view.findViewById(R.id.common_button_ok)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                ((Button) view.findViewById(R.id.common_button_ok)).setPadding(15, paddingTop, 15, paddingBottom);
                ((Button) view.findViewById(R.id.common_button_cancel)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                ((Button) view.findViewById(R.id.common_button_cancel)).setPadding(15, paddingTop, 15, paddingBottom);
                ((Button) view.findViewById(R.id.common_button_neutral)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                ((Button) view.findViewById(R.id.common_button_neutral)).setPadding(15, paddingTop, 15, paddingBottom);
            }
        } else
            ((Button) view.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE);
    }

    /**
     * Static entry points that forward to the instance handlers with the same inner view and
     * sender.
     */
    public static void handleOkClick(ContentBox contentBox, View innerView, View sender)
    {
        contentBox.okClicked(innerView,sender);
    }
    public static void handleCancelClick(ContentBox contentBox, View innerView, View sender)
    {
        contentBox.cancelClicked(innerView,sender);
    }
    public static void handleNeutralClick(ContentBox contentBox, View innerView, View sender)
    {
        contentBox.neutralClicked(innerView,sender);
    }

    /**
     * Assumes RunNoModal has created the dialog; dismisses only when the callback returns true.
     */
    public final void okClicked(View innerview,View view){
        if (DialogResult(innerview,DialogResult.Ok))
            dialog.dismiss();
    }
    public final void cancelClicked(View innerview,View view){
        if (DialogResult(innerview,DialogResult.Cancel))
            dialog.dismiss();
    }
    public final void neutralClicked(View innerview,View view){
        if (DialogResult(innerview,DialogResult.Neutral))
            dialog.dismiss();
    }

    /**
     * Changes a button text after RunNoModal; before it, dialogView is null and the call does
     * nothing.
     */
    public ContentBox setButtonCaption(ContentBoxButtonKind kind, String caption) {
        switch (kind){
            case Ok:
                if (this.dialogView!=null)
                    if (this.dialogView.findViewById(R.id.common_button_ok)!=null)
                        ((Button) this.dialogView.findViewById(R.id.common_button_ok)).setText(caption);
                break;
            case Cancel:
                if (this.dialogView!=null)
                    if (this.dialogView.findViewById(R.id.common_button_cancel)!=null)
                        ((Button) this.dialogView.findViewById(R.id.common_button_cancel)).setText(caption);
                break;
            case Neutral:
                if (this.dialogView!=null)
                    if (this.dialogView.findViewById(R.id.common_button_neutral)!=null)
                        ((Button) this.dialogView.findViewById(R.id.common_button_neutral)).setText(caption);
                break;
        }
        return this;
    }

    /**
     * Same lookup as setButtonCaption, toggling whether the chosen button accepts clicks.
     */
    public ContentBox setButtonEnabledStatus(ContentBoxButtonKind kind, boolean enabledStatus) {
        switch (kind){
            case Ok:
                if (this.dialogView!=null)
                    if (this.dialogView.findViewById(R.id.common_button_ok)!=null)
                        ((Button) this.dialogView.findViewById(R.id.common_button_ok)).setEnabled(enabledStatus);
                break;
            case Cancel:
                if (this.dialogView!=null)
                    if (this.dialogView.findViewById(R.id.common_button_cancel)!=null)
                        ((Button) this.dialogView.findViewById(R.id.common_button_cancel)).setEnabled(enabledStatus);
                break;
            case Neutral:
                if (this.dialogView!=null)
                    if (this.dialogView.findViewById(R.id.common_button_neutral)!=null)
                        ((Button) this.dialogView.findViewById(R.id.common_button_neutral)).setEnabled(enabledStatus);
                break;
        }
        return this;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE and applies it to the chosen button
     * after RunNoModal.
     */
    public ContentBox setButtonVisibility(ContentBoxButtonKind kind, int visibilityStatus) {
        switch (kind){
            case Ok:
                if (this.dialogView!=null)
                    if (this.dialogView.findViewById(R.id.common_button_ok)!=null)
                        ((Button) this.dialogView.findViewById(R.id.common_button_ok)).setVisibility(visibilityStatus);
                break;
            case Cancel:
                if (this.dialogView!=null)
                    if (this.dialogView.findViewById(R.id.common_button_cancel)!=null)
                        ((Button) this.dialogView.findViewById(R.id.common_button_cancel)).setVisibility(visibilityStatus);
                break;
            case Neutral:
                if (this.dialogView!=null)
                    if (this.dialogView.findViewById(R.id.common_button_neutral)!=null)
                        ((Button) this.dialogView.findViewById(R.id.common_button_neutral)).setVisibility(visibilityStatus);
                break;
        }
        return this;
    }

    /**
     * The per-box landscapeEcr value wins; only when it is null does the global landscapeEcrDevice
     * flag decide.
     */
    public final boolean isLandscapeMode(){
        if (isLandscapeEcr() == null)
            return CommonVariables.INSTANCE.getLandscapeEcrDevice();

        return isLandscapeEcr();
    }

    /**
     * There is no matching way to turn this off; once set, RunNoModal uses the system alert window
     * type.
     */
    public ContentBox enableSystemAlert() {
        this.systemAlert = true;
        return this;
    }

    public boolean isSystemAlert() {
        return this.systemAlert;
    }

    public ContentBox setCustomHeaderDrawable(Drawable customHeaderDrawable) {
        this.customHeaderDrawable = customHeaderDrawable;
        return this;
    }

    public Drawable getCustomHeaderDrawable() {
        return this.customHeaderDrawable;
    }

    /**
     * The value is written directly as the header's layout height in styleViews, so it is in
     * pixels, not dp.
     */
    public ContentBox setCustomHeaderHeight(int heightPixels) {
        this.customHeaderHeight = heightPixels;
        return this;
    }

    public int getCustomHeaderHeight() {
        return this.customHeaderHeight;
    }

    public ContentBox setCustomHeaderEnabled(boolean customHeaderEnabled) {
        this.customHeaderEnabled = customHeaderEnabled;
        return this;
    }

    public boolean getCustomHeaderEnabled() {
        return this.customHeaderEnabled;
    }

    public boolean getRemoveHeightLimitation() {
        return this.removeHeightLimitation;
    }

    public ContentBox setRemoveHeightLimitation(boolean removeHeightLimitation) {
        this.removeHeightLimitation = removeHeightLimitation;
        return this;
    }

    public boolean getRemoveActionBar() {
        return this.removeActionBar;
    }

    public ContentBox setRemoveActionBar(boolean removeActionBar) {
        this.removeActionBar = removeActionBar;
        return this;
    }

    public ContentBox setCustomTopDrawable(Drawable customTopDrawable) {
        this.customTopDrawable = customTopDrawable;
        return this;
    }

    public Drawable getCustomTopDrawable() {
        return this.customTopDrawable;
    }

    public ContentBox setCustomBottomDrawable(Drawable customBottomDrawable) {
        this.customBottomDrawable = customBottomDrawable;
        return this;
    }

    public Drawable getCustomBottomDrawable() {
        return this.customBottomDrawable;
    }

    /**
     * styleViews gives this fraction of the height to the top layer and the rest to the bottom;
     * 0.5 leaves both layers as inflated.
     */
    public ContentBox setCustomTopBottomDrawableMiddlePoint(float middlePoint) {
        this.customTopBottomDrawableMiddlePoint = middlePoint;
        return this;
    }

    public float getCustomTopBottomDrawableMiddlePoint() {
        return this.customTopBottomDrawableMiddlePoint;
    }
}
