/*
 * Shows one modal, non-cancelable progress dialog and feeds it updates from any thread. The dialog
 * has a caption, an optional subcaption, an optional image and a coloured progress bar. The shared
 * static fields hold the current dialog's views, its looper thread and that thread's handler, so
 * each create call replaces the previous dialog's references. Each create method starts a thread
 * that runs a looper. setMax, setProgress and setSubCaption record values and send messages to
 * that thread's handler, which corrects the bar against the recorded values.
 * destroyProgressDialog, run on the main thread, resets the values, dismisses the dialog and quits
 * the looper. A create call must come before the setters, because until the handler exists they
 * only record values or drop the message.
 */
package com.selvorix.components.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.components.core.UIColorAuto;

import java.util.Objects;

public class ProgressDialogCustomized {
    /**
     * These views are reassigned whenever a create method builds the dialog, so the handler always
     * acts on whichever views were built most recently.
     */
    public  static ProgressBar progressBar = null;
    public  static TextView captionText = null;
    public  static TextView subCaptionText = null;
    public  static ImageView imageView = null;
    /**
     * Set by both create methods; destroyProgressDialog dismisses it and sets it back to null.
     */
    public  static AlertDialog alertDialog = null;
    /**
     * This thread runs the looper that serves the handler; destroyProgressDialog interrupts it and
     * clears this field.
     */
    public  static Thread th = null;
    /**
     * Stays null until the looper thread assigns it, and while it is null the setters send
     * nothing.
     */
    public  static Handler handler = null;
    /**
     * These hold the most recent values given to a create call or to setMax or setProgress. The
     * handler applies them instead of the values carried in messages, so the newest request wins.
     */
    private static int lastMaxValue = 0;
    private static int lastProgressValue = 0;

    /**
     * Message codes go in Message.arg1; the value goes in arg2 for numbers or in obj for the
     * subcaption text.
     */
    static final int MAX_VALUE = 1;
    static final int CURRENT_VALUE = 2;
    static final int SUBCAPTION = 3;

    /**
     * Builds the dialog on the main thread, immediately if the caller is already on it and
     * otherwise by posting a runnable. It then starts a looper thread that only hosts the update
     * handler, and pauses 300 ms so that thread can assign the handler before this method returns.
     */
    public static void createProgressDialogAlternative(final String Caption, final String SubCaption, final int maxValue, final int currentValue, final UIColorAuto Color, final Drawable image)
    {
        // Clears every pending message and callback on the previous dialog's handler, so stale
        // updates are not applied to the new views.
        if (ProgressDialogCustomized.handler!=null)
            ProgressDialogCustomized.handler.removeCallbacksAndMessages(null);

        // On the main thread the dialog is built synchronously; otherwise it is built in a posted
        // runnable that may run after this method has returned.
        if (CommonFunctions.runningOnMainThread()) {
            LayoutInflater li = (LayoutInflater) CommonVariables.getMainContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View modView = li.inflate(R.layout.progressdialog_customized, null);
            ProgressDialogCustomized.progressBar = modView.findViewById(R.id.prgProgressBar);
            ProgressDialogCustomized.captionText = modView.findViewById(R.id.prgCaption);
            ProgressDialogCustomized.subCaptionText = modView.findViewById(R.id.prgSubCaption);
            ProgressDialogCustomized.imageView = modView.findViewById(R.id.prgImage);

            // A null image hides the image view with GONE, so it takes no layout space.
            if (image!=null) {
                ProgressDialogCustomized.imageView.setImageDrawable(image);
                ProgressDialogCustomized.imageView.setVisibility(View.VISIBLE);
            } else {
                ProgressDialogCustomized.imageView.setVisibility(View.GONE);
            }


            // The maximum is set before the progress so that currentValue is not clamped to the
            // bar's old maximum. Stepping to 1 first makes the second call a real change unless
            // currentValue is 1.
            ProgressDialogCustomized.progressBar.setMax(maxValue);
            ProgressDialogCustomized.progressBar.setProgress(1);
            ProgressDialogCustomized.progressBar.setProgress(currentValue);
            // Recording these values lets the handler's corrections match what the dialog was
            // created with.
            ProgressDialogCustomized.lastMaxValue=maxValue;
            ProgressDialogCustomized.lastProgressValue=currentValue;

            ProgressDialogCustomized.captionText.setText(Caption);
            // A null SubCaption keeps whatever text the layout defines.
            if (SubCaption!=null)
                ProgressDialogCustomized.subCaptionText.setText(SubCaption);

            // Only the Red, Green, Blue and Orange schemes replace the progress drawable. Any
            // other scheme keeps the drawable from the layout.
            switch (CommonFunctions.getColorSchema(Color))
            {
                case Red:
                    ProgressDialogCustomized.progressBar.setProgressDrawable(ResourcesCompat.getDrawable(CommonVariables.getCurrentContext().getResources(), R.drawable.progressbar_red, null));
                    break;
                case Green:
                    ProgressDialogCustomized.progressBar.setProgressDrawable(ResourcesCompat.getDrawable(CommonVariables.getCurrentContext().getResources(), R.drawable.progressbar_green, null));
                    break;
                case Blue:
                    ProgressDialogCustomized.progressBar.setProgressDrawable(ResourcesCompat.getDrawable(CommonVariables.getCurrentContext().getResources(), R.drawable.progressbar_blue, null));
                    break;
                case Orange:
                    ProgressDialogCustomized.progressBar.setProgressDrawable(ResourcesCompat.getDrawable(CommonVariables.getCurrentContext().getResources(), R.drawable.progressbar_orange, null));
                    break;
            }

            // requireNonNull throws a NullPointerException when there is no current context.
            // Disabling cancel stops the back key and outside touches from closing the dialog.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(CommonVariables.getCurrentContext()), R.style.fposDialogForPopup);
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setView(modView);

            ProgressDialogCustomized.alertDialog = alertDialogBuilder.create();

            // getWindow is non-null here because create() has already built the dialog; the
            // immersive setup runs before show().
            CommonFunctions.ApplyForInmersive(ProgressDialogCustomized.alertDialog.getWindow(), ProgressDialogCustomized.alertDialog.getWindow().getDecorView());

            ProgressDialogCustomized.alertDialog.setCancelable(false);
            // Because the dialog is not cancelable, this listener only runs if cancel() is called
            // explicitly, and then it dismisses the dialog.
            ProgressDialogCustomized.alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });
            // The progress is applied again after show(), when the bar is attached to a window.
            ProgressDialogCustomized.alertDialog.show();
            ProgressDialogCustomized.progressBar.setProgress(1);
            ProgressDialogCustomized.progressBar.setProgress(currentValue);
        } else {
            // Until this runnable runs, the static view fields still point at the previous
            // dialog's views or are null. Updates handled in that gap go to those views.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater li = (LayoutInflater) CommonVariables.getMainContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View modView = li.inflate(R.layout.progressdialog_customized, null);
                    ProgressDialogCustomized.progressBar = modView.findViewById(R.id.prgProgressBar);
                    ProgressDialogCustomized.captionText = modView.findViewById(R.id.prgCaption);
                    ProgressDialogCustomized.subCaptionText = modView.findViewById(R.id.prgSubCaption);
                    ProgressDialogCustomized.imageView = modView.findViewById(R.id.prgImage);

                    if (image!=null) {
                        ProgressDialogCustomized.imageView.setImageDrawable(image);
                        ProgressDialogCustomized.imageView.setVisibility(View.VISIBLE);
                    } else {
                        ProgressDialogCustomized.imageView.setVisibility(View.GONE);
                    }

                    ProgressDialogCustomized.progressBar.setMax(maxValue);
                    ProgressDialogCustomized.progressBar.setProgress(1);
                    ProgressDialogCustomized.progressBar.setProgress(currentValue);
                    ProgressDialogCustomized.lastMaxValue=maxValue;
                    ProgressDialogCustomized.lastProgressValue=currentValue;

                    ProgressDialogCustomized.captionText.setText(Caption);
                    if (SubCaption!=null)
                        ProgressDialogCustomized.subCaptionText.setText(SubCaption);

                    switch (CommonFunctions.getColorSchema(Color))
                    {
                        case Red:
                            ProgressDialogCustomized.progressBar.setProgressDrawable(ResourcesCompat.getDrawable(CommonVariables.getCurrentContext().getResources(), R.drawable.progressbar_red, null));
                            break;
                        case Green:
                            ProgressDialogCustomized.progressBar.setProgressDrawable(ResourcesCompat.getDrawable(CommonVariables.getCurrentContext().getResources(), R.drawable.progressbar_green, null));
                            break;
                        case Blue:
                            ProgressDialogCustomized.progressBar.setProgressDrawable(ResourcesCompat.getDrawable(CommonVariables.getCurrentContext().getResources(), R.drawable.progressbar_blue, null));
                            break;
                        case Orange:
                            ProgressDialogCustomized.progressBar.setProgressDrawable(ResourcesCompat.getDrawable(CommonVariables.getCurrentContext().getResources(), R.drawable.progressbar_orange, null));
                            break;
                    }

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(CommonVariables.getCurrentContext()), R.style.fposDialogForPopup);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setView(modView);

                    ProgressDialogCustomized.alertDialog = alertDialogBuilder.create();

                    CommonFunctions.ApplyForInmersive(ProgressDialogCustomized.alertDialog.getWindow(), ProgressDialogCustomized.alertDialog.getWindow().getDecorView());

                    ProgressDialogCustomized.alertDialog.setCancelable(false);
                    ProgressDialogCustomized.alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                        }
                    });
                    ProgressDialogCustomized.alertDialog.show();
                    ProgressDialogCustomized.progressBar.setProgress(1);
                    // This branch ends at 0 rather than currentValue, so the bar shows 0 while
                    // lastProgressValue still holds currentValue until the next CURRENT_VALUE
                    // message.
                    ProgressDialogCustomized.progressBar.setProgress(0);
                }
            });
        }

        // The no-argument Handler constructor binds to this thread's looper, so handleMessage runs
        // on this thread and not on the main thread.
        ProgressDialogCustomized.th = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                ProgressDialogCustomized.handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // arg1 selects the update type; any other code is ignored.
                        switch (msg.arg1) {
                            // Sets the new maximum, then moves the bar to the recorded progress if
                            // the two differ. For example, a bar at 3 with a pending
                            // setProgress(7) jumps to 7 here.
                            case MAX_VALUE:
                                if (ProgressDialogCustomized.progressBar!=null) {
                                    if (ProgressDialogCustomized.progressBar!=null)
                                        ProgressDialogCustomized.progressBar.setMax(msg.arg2);
                                    if (ProgressDialogCustomized.progressBar.getProgress()!=ProgressDialogCustomized.lastProgressValue) {
                                        ProgressDialogCustomized.progressBar.setProgress(ProgressDialogCustomized.lastProgressValue);
                                    }
                                }
                                break;
                            // The maximum is restored first, because setProgress clamps against
                            // the current maximum.
                            case CURRENT_VALUE:
                                if (ProgressDialogCustomized.progressBar!=null) {
                                    if (ProgressDialogCustomized.progressBar.getMax()!=ProgressDialogCustomized.lastMaxValue) {
                                        ProgressDialogCustomized.progressBar.setMax(ProgressDialogCustomized.lastMaxValue);
                                    }
                                    // A queued message always applies the newest recorded
                                    // progress, not its own value. After setProgress(3) and then
                                    // setProgress(4), both messages apply 4.
                                    if (msg.arg2!=ProgressDialogCustomized.lastProgressValue)
                                        msg.arg2=ProgressDialogCustomized.lastProgressValue;
                                    // The animated setProgress overload exists from API 24 (N). A
                                    // zero value is set without animation, so a reset jumps
                                    // straight to empty.
                                    if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) && (msg.arg2!=0))
                                        ProgressDialogCustomized.progressBar.setProgress(msg.arg2, true);
                                    else
                                        ProgressDialogCustomized.progressBar.setProgress(msg.arg2);
                                }
                                break;
                            // The view reference is taken when the message is handled, so the text
                            // goes to whichever subcaption view is current at that moment.
                            case SUBCAPTION:
                                if (ProgressDialogCustomized.subCaptionText!=null) {
                                    // The text view belongs to the main thread, so the change is
                                    // applied there.
                                    final TextView subCaptionView = ProgressDialogCustomized.subCaptionText;
                                    final String subCaptionValue = (String)msg.obj;
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            subCaptionView.setText(subCaptionValue);
                                        }
                                    });
                                }
                                break;
                        }
                    }
                };

                // This blocks until the looper is quit; destroyProgressDialog is what quits it.
                Looper.loop();
            }
        };
        // The 300 ms pause is the only wait for the handler to be assigned. An interruption during
        // it is only printed, and the method returns anyway.
        th.start();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the handler and the entire dialog on a new looper thread, so the caller does not have
     * to be on the main thread. Messages sent while the dialog is still being built are handled
     * only once Looper.loop starts, after show(). By then the static fields point at the new
     * views.
     */
    public static void createProgressDialog(final String Caption, final String SubCaption, final int maxValue, final int currentValue, final UIColorAuto Color, final Drawable image)
    {
        // Clears every pending message and callback on the previous handler before a new one
        // replaces it.
        if (ProgressDialogCustomized.handler!=null)
            ProgressDialogCustomized.handler.removeCallbacksAndMessages(null);

        ProgressDialogCustomized.th = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                ProgressDialogCustomized.handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.arg1) {
                            case MAX_VALUE:
                                if (ProgressDialogCustomized.progressBar!=null) {
                                    if (ProgressDialogCustomized.progressBar!=null)
                                        ProgressDialogCustomized.progressBar.setMax(msg.arg2);
                                    if (ProgressDialogCustomized.progressBar.getProgress()!=ProgressDialogCustomized.lastProgressValue) {
                                        ProgressDialogCustomized.progressBar.setProgress(ProgressDialogCustomized.lastProgressValue);
                                    }
                                }
                                break;
                            case CURRENT_VALUE:
                                if (ProgressDialogCustomized.progressBar!=null) {
                                    if (ProgressDialogCustomized.progressBar.getMax()!=ProgressDialogCustomized.lastMaxValue) {
                                        ProgressDialogCustomized.progressBar.setMax(ProgressDialogCustomized.lastMaxValue);
                                    }
                                    if (msg.arg2!=ProgressDialogCustomized.lastProgressValue)
                                        msg.arg2=ProgressDialogCustomized.lastProgressValue;
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && (msg.arg2!=0))
                                        ProgressDialogCustomized.progressBar.setProgress(msg.arg2, true);
                                    else
                                        ProgressDialogCustomized.progressBar.setProgress(msg.arg2);
                                }
                                break;
                            case SUBCAPTION:
                                // The subcaption view was created on this same thread, so its text
                                // is set directly instead of being posted.
                                if (ProgressDialogCustomized.subCaptionText!=null)
                                    ProgressDialogCustomized.subCaptionText.setText((String)msg.obj);
                                break;
                        }
                    }
                };

                // Inflation, setup and show() all happen on the looper thread, after the handler
                // has been assigned.
                LayoutInflater li = (LayoutInflater) CommonVariables.getMainContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View modView = li.inflate(R.layout.progressdialog_customized, null);
                ProgressDialogCustomized.progressBar = modView.findViewById(R.id.prgProgressBar);
                ProgressDialogCustomized.captionText = modView.findViewById(R.id.prgCaption);
                ProgressDialogCustomized.subCaptionText = modView.findViewById(R.id.prgSubCaption);
                ProgressDialogCustomized.imageView = modView.findViewById(R.id.prgImage);

                if (image!=null) {
                    ProgressDialogCustomized.imageView.setImageDrawable(image);
                    ProgressDialogCustomized.imageView.setVisibility(View.VISIBLE);
                } else {
                    ProgressDialogCustomized.imageView.setVisibility(View.GONE);
                }


                // The maximum comes first so currentValue is not clamped; the step to 1 forces a
                // change unless currentValue is 1.
                ProgressDialogCustomized.progressBar.setMax(maxValue);
                ProgressDialogCustomized.progressBar.setProgress(1);
                ProgressDialogCustomized.progressBar.setProgress(currentValue);
                ProgressDialogCustomized.lastMaxValue=maxValue;
                ProgressDialogCustomized.lastProgressValue=currentValue;

                ProgressDialogCustomized.captionText.setText(Caption);
                if (SubCaption!=null)
                    ProgressDialogCustomized.subCaptionText.setText(SubCaption);

                // Only the four listed schemes replace the progress drawable; any other scheme
                // keeps the layout's drawable.
                switch (CommonFunctions.getColorSchema(Color))
                {
                    case Red:
                        ProgressDialogCustomized.progressBar.setProgressDrawable(ResourcesCompat.getDrawable(CommonVariables.getCurrentContext().getResources(), R.drawable.progressbar_red, null));
                        break;
                    case Green:
                        ProgressDialogCustomized.progressBar.setProgressDrawable(ResourcesCompat.getDrawable(CommonVariables.getCurrentContext().getResources(), R.drawable.progressbar_green, null));
                        break;
                    case Blue:
                        ProgressDialogCustomized.progressBar.setProgressDrawable(ResourcesCompat.getDrawable(CommonVariables.getCurrentContext().getResources(), R.drawable.progressbar_blue, null));
                        break;
                    case Orange:
                        ProgressDialogCustomized.progressBar.setProgressDrawable(ResourcesCompat.getDrawable(CommonVariables.getCurrentContext().getResources(), R.drawable.progressbar_orange, null));
                        break;
                }

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(CommonVariables.getCurrentContext()), R.style.fposDialogForPopup);
                alertDialogBuilder.setCancelable(false);

                alertDialogBuilder.setView(modView);

                ProgressDialogCustomized.alertDialog = alertDialogBuilder.create();

                // The window keeps the screen on while shown and dims what is behind it to 0.6.
                // Unlike the alternative method, the immersive setup here gets a null decor view.
                Window window = ProgressDialogCustomized.alertDialog.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                window.setDimAmount(0.6f);

                CommonFunctions.ApplyForInmersive(window, null);

                ProgressDialogCustomized.alertDialog.setCancelable(false);
                ProgressDialogCustomized.alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });
                // After show(), the progress is stepped to 1 and then to currentValue, the same as
                // in the alternative method.
                ProgressDialogCustomized.alertDialog.show();
                ProgressDialogCustomized.progressBar.setProgress(1);
                ProgressDialogCustomized.progressBar.setProgress(currentValue);


                // This starts handling queued update messages; it blocks until
                // destroyProgressDialog quits the looper.
                Looper.loop();
            }
        };
        // The handler is assigned at the start of run, so the 300 ms pause mainly gives the thread
        // time to reach that point.
        th.start();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The teardown is posted to the main looper and this method returns at once, so setters called
     * right afterwards still reach the old handler.
     */
    public static void destroyProgressDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // These calls reset the recorded values to 0 and queue messages to the current
                // handler. quitSafely, issued last, still delivers those messages before the loop
                // ends.
                ProgressDialogCustomized.setProgress(0);
                ProgressDialogCustomized.setMax(0);

                // The thread is interrupted and the reference dropped before the dialog is
                // dismissed, and its looper is quit after that. The handler field is left set.
                Looper threadLooper = null;
                if (ProgressDialogCustomized.th!=null) {
                    // Interrupting the thread does not end Looper.loop; only the quitSafely call
                    // below ends it.
                    ProgressDialogCustomized.th.interrupt();
                    ProgressDialogCustomized.th = null;
                    if (ProgressDialogCustomized.handler!=null)
                        threadLooper = ProgressDialogCustomized.handler.getLooper();
                }
                // A second call finds this field already null and skips the dismiss.
                if (ProgressDialogCustomized.alertDialog!=null) {
                    ProgressDialogCustomized.alertDialog.dismiss();
                    ProgressDialogCustomized.alertDialog=null;
                }
                // threadLooper stays null when there was no thread or no handler, and then no
                // looper is quit.
                if (threadLooper!=null)
                    threadLooper.quitSafely();
            }
        });
    }

    /**
     * The string goes in obj and arg2 stays 0; SUBCAPTION handling reads only obj.
     */
    public static Message createMessage(int param, String Value)
    {
        Message msg = new Message();
        msg.arg1 = param;
        msg.obj = Value;
        return msg;
    }

    /**
     * The cast keeps only the low 32 bits, so for example 4294967297L becomes 1.
     */
    public static Message createMessage(int param, long Value)
    {
        Message msg = new Message();
        msg.arg1 = param;
        msg.arg2 = (int)Value;
        return msg;
    }

    /**
     * The value is recorded even when there is no handler; the next create call overwrites it.
     */
    public static void setMax(long max) {
        ProgressDialogCustomized.lastMaxValue = (int)max;
        if (ProgressDialogCustomized.handler!=null) {
            ProgressDialogCustomized.handler.sendMessage(createMessage(MAX_VALUE, max));
        }
    }
    /**
     * Recording happens before sending, so every queued CURRENT_VALUE message applies this value
     * or a later one.
     */
    public static void setProgress(long progress) {
        ProgressDialogCustomized.lastProgressValue = (int)progress;
        if (ProgressDialogCustomized.handler!=null)
            ProgressDialogCustomized.handler.sendMessage(createMessage(CURRENT_VALUE, progress));
    }
    /**
     * Returns the recorded value, which can differ from the bar's displayed progress while
     * messages are pending or after clamping.
     */
    public static int  getProgress() {
        return ProgressDialogCustomized.lastProgressValue;
    }
    /**
     * Builds on the recorded value rather than the bar, so a recorded 4 becomes 5 even before any
     * message has been handled.
     */
    public static void incProgress() {
        ProgressDialogCustomized.setProgress(ProgressDialogCustomized.lastProgressValue + 1);
    }
    /**
     * The subcaption is not recorded, so it is dropped when no handler exists.
     */
    public static void setSubCaption(String subCaption) {
        if (ProgressDialogCustomized.handler!=null)
            ProgressDialogCustomized.handler.sendMessage(createMessage(SUBCAPTION, subCaption));
    }
    /**
     * Does nothing before a dialog has been created. Otherwise it replaces the image view's layout
     * parameters with a wrap-content width and the given height in pixels.
     */
    public static void setImageHeight(int Height) {
        if (ProgressDialogCustomized.imageView!=null) {
            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Height);
            ProgressDialogCustomized.imageView.setLayoutParams(lparam);
        }
    }
}
