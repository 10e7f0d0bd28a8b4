/*
 * Builds and shows a styled, non-cancelable alert dialog from a caption, message, kind and
 * optional button labels, and reports the pressed button through an OnDialogResult callback.
 * RunNoModal inflates the layout and lets applyStyle set the icon, colors, texts and which buttons
 * are visible. It then shows the dialog, sizes its window and, when a countdown kind and seconds
 * are set, starts scheduleCountdown. The countdown's pending step lives in countdownTimer, which
 * scheduleCountdown replaces on each step and the two-argument DialogResult cancels. Configuration
 * setters take effect only if called before RunNoModal, because applyStyle reads them while the
 * dialog is being built.
 */
package com.selvorix.components.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.components.core.FontManager;
import com.selvorix.components.core.LanguageManager;

import java.util.Timer;
import java.util.concurrent.CountDownLatch;

public class MessageBox {
    protected Context context;
    /**
     * -1 means labels come from the context's resources; any other value is passed to
     * LanguageManager as a language index together with the string key.
     */
    protected int language = -1;
    /**
     * -1 leaves the layout's own line limit; applyStyle applies only values of 0 or more.
     */
    protected int maxLines = -1;
    public StackTraceElement[] stackTrace;
    public String extendedInfo;
    public String caption;
    public String message;
    /**
     * Null keeps the default label, and "*HIDE*" or an empty string hides the button. For textNo,
     * "*SHOW*" asks for the default localized Cancel label; this matters only for AlertCustom, the
     * one kind whose Cancel is hidden by default but can be shown.
     */
    public String textYes = null;
    public String textNo = null;
    public String textNeutral = null;
    public MessageBoxKind kind;
    /**
     * Replaced by a new Timer on every countdown step, because a cancelled java.util.Timer cannot
     * schedule again.
     */
    public Timer countdownTimer;
    /**
     * -1 means no countdown; 0 or more, together with a countdownKind other than None, starts one
     * when the dialog is shown.
     */
    public int countdownSeconds = -1;
    public CountdownKind countdownKind = CountdownKind.None;
    /**
     * Null defers to the device-wide landscape setting, as resolved in isLandscape.
     */
    public Boolean landscapeEcr = null;

    /**
     * Selects which button the countdown presses when it runs out; None disables the countdown.
     */
    public enum CountdownKind {
        None,
        Ok,
        Cancel,
        Neutral,
    }

    public enum DialogResult {
        Ok,
        Cancel,
        Neutral,
    }

    public enum MessageBoxKind {
        Error,
        Alert,
        Information,
        Question,
        Custom,
        AlertCustom,
    }

    /**
     * Reports a result asynchronously: the work is posted to the main looper, so when a button
     * click calls this and then dismisses, the callback runs after the dismiss. Cancelling
     * countdownTimer first keeps a scheduled countdown step from running once a result has been
     * given.
     */
    public void DialogResult(final Object sender, final DialogResult result) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer.purge();
                }
                if (onDialogResult != null) {
                    onDialogResult.onResult(sender, result);
                }
            }
        });
    }

    /**
     * Null is allowed; every DialogResult overload then skips the callback.
     */
    public OnDialogResult onDialogResult = null;

    public interface OnDialogResult {
        void onResult(Object sender, DialogResult result);
    }

    /**
     * Defaults to the Information kind, which shows only the OK button unless textNeutral is set.
     */
    public MessageBox(String caption, String message, Context context) {
        this.setCaption(caption);
        this.setMessage(message);
        this.setKind(MessageBoxKind.Information);
        this.context = context;
    }

    public MessageBox(String caption, String message, Context context, MessageBoxKind kind) {
        this.setCaption(caption);
        this.setMessage(message);
        this.setKind(kind);
        this.context = context;
    }

    public MessageBox(String caption, String message, Context context, MessageBoxKind kind, OnDialogResult onDialogResult) {
        this.setCaption(caption);
        this.setMessage(message);
        this.setKind(kind);
        this.context = context;
        this.setOnDialogResult(onDialogResult);
    }

    /**
     * Null labels keep the defaults chosen in applyStyle; the *HIDE* and *SHOW* markers are
     * described on the text fields.
     */
    public MessageBox(String caption, String message, Context context, MessageBoxKind kind, String textYes, String textNo, String textNeutral, OnDialogResult onDialogResult) {
        this.setCaption(caption);
        this.setMessage(message);
        this.setKind(kind);
        this.setTextYes(textYes);
        this.setTextNo(textNo);
        this.setTextNeutral(textNeutral);
        this.context = context;
        this.setOnDialogResult(onDialogResult);
    }

    /**
     * Skips the dialog entirely and reports Ok through the same posted path that a button press
     * uses.
     */
    public void RunHidden() {
        this.DialogResult(this, DialogResult.Ok);
    }

    public void RunNoModal() {

        // A notification sound plays only for Error, Alert, Question and AlertCustom, and only
        // while the global flag is on.
        if (CommonVariables.INSTANCE.getPlaySoundOnCriticMessages()) {
            switch (this.getKind()) {
                case Error:
                case Alert:
                case Question:
                case AlertCustom:
                    if (CommonVariables.INSTANCE.getPlaySoundOnCriticMessages()) CommonFunctions.playNotificationSound(this.context);
                    break;
                case Information:
                case Custom:
                    break;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.fposDialog);

        LayoutInflater layoutInflater = CommonFunctions.getLayoutInflater(context);


        // Without an inflater nothing can be shown, so the caller gets Cancel at once and no
        // dialog is created.
        if (layoutInflater == null) {
            this.DialogResult(this, DialogResult.Cancel);
            return;
        }

        View dialogLayout = null;
        // Hi-res portrait devices use a separate layout; applyStyle switches button drawables and
        // text sizes on the same flag.
        if (CommonVariables.INSTANCE.getHiResPortraitDevice())
            dialogLayout = layoutInflater.inflate(R.layout.messagebox_commonlayout_hr, null);
        else
            dialogLayout = layoutInflater.inflate(R.layout.messagebox_commonlayout, null);

        builder.setView(dialogLayout);

        this.applyStyle(dialogLayout);

        // setCancelable(false) below blocks back-press and outside-touch cancelling, so this
        // listener runs only when code calls cancel() on the dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DialogResult(this, DialogResult.Cancel);
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        try {
            // Looper.prepare gives a background caller's thread a looper for the dialog's
            // handlers. On a thread that already has one, such as the main thread, it throws, and
            // the exception is ignored.
            Looper.prepare();
        } catch (Exception e) {
        }

        final AlertDialog dialog = builder.create();

        CommonFunctions.ApplyForInmersive(dialog.getWindow(), dialog.getWindow().getDecorView());


        ((Button)dialogLayout.findViewById(R.id.common_button_ok)).setOnClickListener(
                new DebounceClickListener(view -> {
                    // Each button reports its result and then dismisses. DebounceClickListener
                    // wraps the handler, and the countdown's performClick goes through this same
                    // path.
                    DialogResult(this, DialogResult.Ok);
                    dialog.dismiss();
                }));

        ((Button)dialogLayout.findViewById(R.id.common_button_cancel)).setOnClickListener(
                new DebounceClickListener(view -> {
                    DialogResult(this, DialogResult.Cancel);
                    dialog.dismiss();
                }));

        ((Button)dialogLayout.findViewById(R.id.common_button_neutral)).setOnClickListener(
                new DebounceClickListener(view -> {
                        DialogResult(this, DialogResult.Neutral);
                        dialog.dismiss();
                    }));

        // The window attributes are only available after show(). The screen size is read through the
        // context's window service, so a context that is not an Activity works too. Any exception from
        // here on dismisses the dialog and is turned into Cancel.
        try {
            dialog.show();
            int width, height;
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            height = height - 30;
            ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(width, height);



            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

            // In landscape the window is 70% of the screen width, centered, with the background
            // dimmed to 0.6. For example, a 1280 px wide screen gives 896 px.
            if (this.isLandscape()) {
                layoutParams.width = (int)(width * 0.7);
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.dimAmount = 0.6f;
                dialog.getWindow().setAttributes(layoutParams);
            } else {
                // Hi-res portrait gets the same 70% width. Both portrait branches also move the
                // window vertically by the global Y offset when that offset is non-zero.
                if (CommonVariables.INSTANCE.getHiResPortraitDevice()) {
                    layoutParams.width=(int)(width*0.7);
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams.dimAmount = 0.6f;
                    if (CommonVariables.INSTANCE.getY_DISPLACEMENT()!=0) layoutParams.y=CommonVariables.INSTANCE.getY_DISPLACEMENT();
                    dialog.getWindow().setAttributes(layoutParams);
                } else {
                    // Other portrait devices keep the layout's own width.
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams.dimAmount = 0.6f;
                    if (CommonVariables.INSTANCE.getY_DISPLACEMENT()!=0) layoutParams.y=CommonVariables.INSTANCE.getY_DISPLACEMENT();
                    dialog.getWindow().setAttributes(layoutParams);
                }
            }

            String originalText = "";
            Button countdownButton = null;

            // The countdown button's current text, already set by applyStyle, becomes the base
            // label that each step suffixes with the remaining seconds.
            switch (this.countdownKind) {
                case Ok:

                    countdownButton = ((Button)dialogLayout.findViewById(R.id.common_button_ok));
                    originalText = ((Button)dialogLayout.findViewById(R.id.common_button_ok)).getText().toString();
                    break;
                case Cancel:
                    countdownButton = ((Button)dialogLayout.findViewById(R.id.common_button_cancel));
                    originalText = ((Button)dialogLayout.findViewById(R.id.common_button_cancel)).getText().toString();
                    break;
                case Neutral:
                    countdownButton = ((Button)dialogLayout.findViewById(R.id.common_button_neutral));
                    originalText = ((Button)dialogLayout.findViewById(R.id.common_button_neutral)).getText().toString();
                    break;
                default:
                    countdownButton = null;
                    break;
            }

            // A countdown of 0 still runs: the button shows (0) and is pressed after one second.
            if ((this.countdownKind != CountdownKind.None) && (countdownSeconds > -1)) {
                this.scheduleCountdown(dialogLayout, dialog, countdownButton, originalText, this.countdownKind, countdownSeconds, onDialogResult);
            }
        } catch (Exception e) {
            dialog.dismiss();
            this.DialogResult(this, DialogResult.Cancel);
        }



    }

    /**
     * Shows originalText plus the seconds left, e.g. "OK (5)", and schedules one CountdownTask a
     * second later on a fresh Timer. CountdownTickTask calls back here with one second less, so
     * the label is rebuilt from originalText each time and never stacks suffixes. Storing the
     * Timer in countdownTimer lets DialogResult cancel whichever step is pending.
     */
    public final void scheduleCountdown(View dialogLayout, AlertDialog dialog, Button countDownbutton, String originalText, CountdownKind countdownKind, int countdownSeconds, OnDialogResult onDialogResult) {

        if (dialogLayout!=null) {
            String currentText = originalText;
            currentText = currentText + " (" + countdownSeconds + ")";
            if (countDownbutton!=null) countDownbutton.setText(currentText);
        }

        countdownTimer = new Timer();
        CountdownTask task = new CountdownTask(this, countdownSeconds, dialog, onDialogResult, countDownbutton, dialogLayout, originalText, countdownKind);
        countdownTimer.schedule(task, 1000);
    }

    public final void applyStyle(View dialogLayout) {
        // Information and Custom keep the blue primary drawable and change only the secondary one;
        // the other kinds replace both below.
        int button_normal = R.drawable.btn_fpos_thin_blue;
        int button_secondary = R.drawable.btn_fpos_thin_blue;

        // Custom fonts are applied only when FontManager has loaded them; otherwise the layout's
        // typeface stays.
        if (FontManager.INSTANCE.getFontBold()!=null) ((TextView)dialogLayout.findViewById(R.id.common_question_caption)).setTypeface(FontManager.INSTANCE.getFontBold());
        if (FontManager.INSTANCE.getFontNormal()!=null) ((TextView)dialogLayout.findViewById(R.id.common_question_body)).setTypeface(FontManager.INSTANCE.getFontNormal());

        // Error, Alert, Information and Question show a fixed localized caption and ignore the
        // caption field; only Custom and AlertCustom display it.
        switch (this.getKind()) {
            case Error:
                ((ImageView)dialogLayout.findViewById(R.id.common_question_icon)).setImageResource(R.drawable.fpos_iconw_stop);
                ((ImageView)dialogLayout.findViewById(R.id.common_question_icon)).setColorFilter(0xFFC71612);
                ((TextView)dialogLayout.findViewById(R.id.common_question_caption)).setText(this.context.getResources().getString(com.selvorix.components.core.R.string.Error));
                ((TextView)dialogLayout.findViewById(R.id.common_question_caption)).setTextColor(0xFFC71612);
                button_normal = R.drawable.btn_fpos_thin_red;
                if (CommonVariables.INSTANCE.getHiResPortraitDevice())
                    button_secondary = R.drawable.btn_fpos_thin_secondary_hr_red;
                else
                    button_secondary = R.drawable.btn_fpos_thin_secondary_red;
                break;
            case Alert:
                ((ImageView)dialogLayout.findViewById(R.id.common_question_icon)).setImageResource(R.drawable.fpos_iconw_alert);
                ((ImageView)dialogLayout.findViewById(R.id.common_question_icon)).setColorFilter(0xFFBF7200);
                ((TextView)dialogLayout.findViewById(R.id.common_question_caption)).setText(this.context.getResources().getString(com.selvorix.components.core.R.string.Aviso));
                ((TextView)dialogLayout.findViewById(R.id.common_question_caption)).setTextColor(0xFFBF7200);
                button_normal = R.drawable.btn_fpos_thin_orange;
                if (CommonVariables.INSTANCE.getHiResPortraitDevice())
                    button_secondary = R.drawable.btn_fpos_thin_secondary_hr_orange;
                else
                    button_secondary = R.drawable.btn_fpos_thin_secondary_orange;
                break;
            case AlertCustom:
                ((ImageView)dialogLayout.findViewById(R.id.common_question_icon)).setImageResource(R.drawable.fpos_iconw_alert);
                ((ImageView)dialogLayout.findViewById(R.id.common_question_icon)).setColorFilter(0xFFBF7200);
                ((TextView)dialogLayout.findViewById(R.id.common_question_caption)).setText(this.getCaption());
                ((TextView)dialogLayout.findViewById(R.id.common_question_caption)).setTextColor(0xFFBF7200);
                button_normal = R.drawable.btn_fpos_thin_orange;
                if (CommonVariables.INSTANCE.getHiResPortraitDevice())
                    button_secondary = R.drawable.btn_fpos_thin_secondary_hr_orange;
                else
                    button_secondary = R.drawable.btn_fpos_thin_secondary_orange;
                break;
            case Information:
                ((ImageView)dialogLayout.findViewById(R.id.common_question_icon)).setImageResource(R.drawable.fpos_iconw_info);
                ((ImageView)dialogLayout.findViewById(R.id.common_question_icon)).setColorFilter(0xFF0B73C7);
                ((TextView)dialogLayout.findViewById(R.id.common_question_caption)).setText(this.context.getResources().getString(com.selvorix.components.core.R.string.Informacion));
                ((TextView)dialogLayout.findViewById(R.id.common_question_caption)).setTextColor(0xFF0B73C7);
                if (CommonVariables.INSTANCE.getHiResPortraitDevice())
                    button_secondary = R.drawable.btn_fpos_thin_secondary_hr_blue;
                else
                    button_secondary = R.drawable.btn_fpos_thin_secondary_blue;
                break;
            case Question:
                ((ImageView)dialogLayout.findViewById(R.id.common_question_icon)).setImageResource(R.drawable.fpos_iconw_question);
                ((ImageView)dialogLayout.findViewById(R.id.common_question_icon)).setColorFilter(0xFF3A823D);
                ((TextView)dialogLayout.findViewById(R.id.common_question_caption)).setText(this.context.getResources().getString(com.selvorix.components.core.R.string.Pregunta));
                ((TextView)dialogLayout.findViewById(R.id.common_question_caption)).setTextColor(0xFF3A823D);
                button_normal = R.drawable.btn_fpos_thin_green;
                if (CommonVariables.INSTANCE.getHiResPortraitDevice())
                    button_secondary = R.drawable.btn_fpos_thin_secondary_hr_green;
                else
                    button_secondary = R.drawable.btn_fpos_thin_secondary_green;
                break;
            case Custom:
                ((ImageView)dialogLayout.findViewById(R.id.common_question_icon)).setImageResource(R.drawable.fpos_iconw_info);
                ((ImageView)dialogLayout.findViewById(R.id.common_question_icon)).setColorFilter(0xFF0B73C7);
                ((TextView)dialogLayout.findViewById(R.id.common_question_caption)).setText(this.getCaption());
                ((TextView)dialogLayout.findViewById(R.id.common_question_caption)).setTextColor(0xFF0B73C7);
                if (CommonVariables.INSTANCE.getHiResPortraitDevice())
                    button_secondary = R.drawable.btn_fpos_thin_secondary_hr_blue;
                else
                    button_secondary = R.drawable.btn_fpos_thin_secondary_blue;
                break;
        }

        // Newlines are turned into <br /> before Html.fromHtml, because HTML collapses raw line
        // breaks. As a result the message is read as HTML, so characters such as < and & are
        // treated as markup.
        if (this.maxLines>-1) ((TextView)dialogLayout.findViewById(R.id.common_question_body)).setMaxLines(this.maxLines);
        ((TextView)dialogLayout.findViewById(R.id.common_question_body)).setText(Html.fromHtml(this.getMessage().replaceAll("\n", "<br />")));



        String button_ok_string = "", button_cancel_string = "", button_neutral_string = "";

        // Question and Custom get a visible Cancel by default; other kinds default it to *HIDE*
        // unless textNo is *SHOW*. With language -1 the labels come from resources, otherwise from
        // LanguageManager by key and language index.
        if ((this.getKind()==MessageBoxKind.Question) || (this.getKind()==MessageBoxKind.Custom)) {
            if (this.getLanguage()==-1) {
                button_ok_string = this.context.getResources().getString(com.selvorix.components.core.R.string.Aceptar);
                button_cancel_string = this.context.getResources().getString(com.selvorix.components.core.R.string.Cancelar);
            } else {
                button_ok_string = LanguageManager.GetLanguageString("Aceptar", this.getLanguage());
                button_cancel_string = LanguageManager.GetLanguageString("Cancelar",this.getLanguage());
            }
        } else {
            if (this.getLanguage()==-1) {
                button_ok_string = LanguageManager.GetLanguageString(com.selvorix.components.core.R.string.Aceptar);
                if (CommonFunctions.isEquals(textNo, "*SHOW*"))
                    button_cancel_string = LanguageManager.GetLanguageString(com.selvorix.components.core.R.string.Cancelar);
                else
                    button_cancel_string = "*HIDE*";
            } else {
                button_ok_string = LanguageManager.GetLanguageString("Aceptar", this.getLanguage());
                if (CommonFunctions.isEquals(textNo, "*SHOW*"))
                    button_cancel_string = LanguageManager.GetLanguageString("Cancelar",this.getLanguage());
                else
                    button_cancel_string = "*HIDE*";
            }
        }

        // Explicit labels override the defaults. A textNo of *SHOW* is not a label, so the default
        // Cancel text is kept. The neutral button appears only when textNeutral is set.
        if (this.textYes!=null) button_ok_string = this.textYes;
        if (this.textNo!=null && !CommonFunctions.isEquals(this.textNo, "*SHOW*")) button_cancel_string = this.textNo;
        if (this.textNeutral!=null) button_neutral_string = this.textNeutral;
        else button_neutral_string = "*HIDE*";

        // An empty label hides the button just as *HIDE* does. The text is set before the marker
        // check, but the button is then GONE, so the marker is never seen.
        if (CommonFunctions.isNotNullAndEmpty(button_ok_string)) {
            ((Button)dialogLayout.findViewById(R.id.common_button_ok)).setBackgroundResource(button_normal);
            ((Button)dialogLayout.findViewById(R.id.common_button_ok)).setVisibility(View.VISIBLE);
            ((Button)dialogLayout.findViewById(R.id.common_button_ok)).setText(button_ok_string);
            if (CommonFunctions.isEquals("*HIDE*", button_ok_string))
                ((Button)dialogLayout.findViewById(R.id.common_button_ok)).setVisibility(View.GONE);
        } else {
            ((Button)dialogLayout.findViewById(R.id.common_button_ok)).setVisibility(View.GONE);
        }

        // Error, Alert and Information never show Cancel, whatever textNo holds.
        if ((this.getKind()==MessageBoxKind.Question) || (this.getKind()==MessageBoxKind.Custom) || (this.getKind()==MessageBoxKind.AlertCustom)){
            if (CommonFunctions.isNotNullAndEmpty(button_cancel_string)) {
                ((Button)dialogLayout.findViewById(R.id.common_button_cancel)).setBackgroundResource(button_secondary);
                ((Button)dialogLayout.findViewById(R.id.common_button_cancel)).setVisibility(View.VISIBLE);
                ((Button)dialogLayout.findViewById(R.id.common_button_cancel)).setText(button_cancel_string);
                if (CommonFunctions.isEquals("*HIDE*", button_cancel_string))
                    ((Button)dialogLayout.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
            } else {
                ((Button)dialogLayout.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
            }
        } else {
            ((Button)dialogLayout.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
        }

        // An empty neutral label hides the button without touching text sizes. *HIDE* passes the
        // empty check and is hidden inside, where hi-res devices also set 20sp.
        if (CommonFunctions.isNotNullAndEmpty(button_neutral_string)) {
            ((Button)dialogLayout.findViewById(R.id.common_button_neutral)).setBackgroundResource(button_secondary);
            ((Button)dialogLayout.findViewById(R.id.common_button_neutral)).setVisibility(View.VISIBLE);
            ((Button)dialogLayout.findViewById(R.id.common_button_neutral)).setText(button_neutral_string);
            // Text sizes depend on whether three buttons share the row. Hi-res devices use 20sp
            // when the neutral button is hidden and 18sp when it shows; other devices shrink all
            // three to 13sp only when it shows.
            if (CommonVariables.INSTANCE.getHiResPortraitDevice()) {

                if (CommonFunctions.isEquals("*HIDE*", button_neutral_string)) {
                    ((Button)dialogLayout.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE);

                    ((Button)dialogLayout.findViewById(R.id.common_button_ok)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    ((Button)dialogLayout.findViewById(R.id.common_button_cancel)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    ((Button)dialogLayout.findViewById(R.id.common_button_neutral)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                } else {
                    double g = ((Button)dialogLayout.findViewById(R.id.common_button_ok)).getPaddingTop();
                    g = ((Button)dialogLayout.findViewById(R.id.common_button_ok)).getPaddingBottom();

                    ((Button)dialogLayout.findViewById(R.id.common_button_ok)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    ((Button)dialogLayout.findViewById(R.id.common_button_cancel)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    ((Button)dialogLayout.findViewById(R.id.common_button_neutral)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }

            } else {
                if (CommonFunctions.isEquals("*HIDE*", button_neutral_string)) {
                    ((Button)dialogLayout.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE);
                } else {
                    double g = ((Button)dialogLayout.findViewById(R.id.common_button_ok)).getPaddingTop();
                    g = ((Button)dialogLayout.findViewById(R.id.common_button_ok)).getPaddingBottom();

                    ((Button)dialogLayout.findViewById(R.id.common_button_ok)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    ((Button)dialogLayout.findViewById(R.id.common_button_cancel)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    ((Button)dialogLayout.findViewById(R.id.common_button_neutral)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                }
           }
        } else {
            ((Button)dialogLayout.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE);
        }

    }

    /**
     * Synchronous variant: it runs the callback on the calling thread, dismisses the dialog if one
     * is given, then releases a thread waiting on the latch. Unlike the two-argument form, it
     * leaves countdownTimer alone.
     */
    public void DialogResult(Object sender, DialogResult result, AlertDialog dialog, CountDownLatch countDownLatch) {
        if (this.onDialogResult != null) onDialogResult.onResult(sender, result);
        if (dialog!=null) dialog.dismiss();
        if (countDownLatch!=null) countDownLatch.countDown();
    }

    /**
     * Same steps for a DialogInterface, the type that DialogInterface listeners receive.
     */
    public void DialogResult(Object sender, DialogResult result, DialogInterface dialog, CountDownLatch countDownLatch) {
        if (this.onDialogResult != null) onDialogResult.onResult(sender, result);
        if (dialog!=null) dialog.dismiss();
        if (countDownLatch!=null) countDownLatch.countDown();
    }

    public String getCaption() {
        return caption;
    }

    public StackTraceElement[] getStackTraceInt() {
        return stackTrace;
    }

    public String getExtendedInfo() {
        return extendedInfo;
    }

    public MessageBoxKind getKind() {
        return kind;
    }

    public int getLanguage() {
        return language;
    }

    public String getMessage() {
        return message;
    }

    public Boolean isLandscapeEcr() {
        return landscapeEcr;
    }

    /**
     * An explicit per-box setting wins; for example, setLandscapeEcr(false) forces portrait sizing
     * even on a device flagged as landscape.
     */
    public final boolean isLandscape() {
        if (this.isLandscapeEcr()==null) return CommonVariables.INSTANCE.getLandscapeEcrDevice();
        else return this.isLandscapeEcr().booleanValue();
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public MessageBox setCountdownKind(CountdownKind kind) {
        this.countdownKind = kind;
        return this;
    }

    /**
     * Returns this for chaining; for example,
     * setCountdownKind(CountdownKind.Ok).setCountdownTimer(10) before RunNoModal presses OK about
     * eleven seconds after showing.
     */
    public MessageBox setCountdownTimer(int seconds) {
        this.countdownSeconds = seconds;
        return this;
    }

    public void setExtendedInfo(String extendedInfo) {
        this.extendedInfo = extendedInfo;
    }

    public void setKind(MessageBoxKind kind) {
        this.kind = kind;
    }

    public MessageBox setLandscapeEcr(Boolean dato) {
        this.landscapeEcr = dato;
        return this;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public MessageBox setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    /**
     * A null message is replaced with a fixed placeholder, so applyStyle can always call
     * replaceAll on it.
     */
    public void setMessage(String message) {
        if (message == null)
            this.message = "No definido";
        else
            this.message = message;
    }

    public void setOnDialogResult(OnDialogResult onDialogResult) {
        this.onDialogResult = onDialogResult;
    }

    public void setStackTraceInt(StackTraceElement[] stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setTextNeutral(String textNeutral) {
        this.textNeutral = textNeutral;
    }

    public void setTextNo(String textNo) {
        this.textNo = textNo;
    }

    public void setTextYes(String textYes) {
        this.textYes = textYes;
    }

}
