/*
 * Shows one internal queue task as a padded list row: at construction it inflates either the full
 * task item layout or an empty placeholder layout, then, for a non-empty card, fills the status
 * badge, localized kind, description, error section, retry counter, creation date and a
 * status-dependent second date line from the TaskData. setData swaps in new data and refills the
 * views of the layout already inflated, so a card can be reused for another task. Static helpers
 * map an ItemStatus to badge fill, badge letter, badge text colour and localized name, and
 * getBackgroundResource maps it to the card background.
 */
package com.selvorix.pos.queue.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.TranslatedMessageAppender;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.queue.pInternalTasksActivity;
import com.selvorix.pos.queue.system.cInternalQueueManager;

import java.text.DecimalFormat;
import java.text.Format;

public class cInternalTaskCard extends LinearLayout {

    /**
     * Child views of the inflated task layout, assigned only while filling a non-empty card, so on
     * a card created empty they stay null.
     */
    public TextView classText;
    public TextView descriptionText;
    public TextView errorText;
    public TextView retriesText;
    public TextView insertDateText;
    public TextView nextDateText;
    public LinearLayout errorLayout;
    public ImageView statusImage;

    /**
     * Receiver for create and exit actions, stored through setActionsCallback.
     */
    public interface iActionsCallback {
        void onCreateAction();
        void onExitAction();
    }

    public iActionsCallback actionsCallback;

    public pInternalTasksActivity.TaskData data;
    /**
     * When true the placeholder layout is used and data is never read by the fill code.
     */
    public boolean mIsEmpty;

    /**
     * Inflates and fills in one step; the card needs its data and empty flag before the first
     * fill.
     */
    public cInternalTaskCard(Context context, pInternalTasksActivity.TaskData data, boolean isEmpty) {
        super(context);

        this.data = data;
        this.mIsEmpty = isEmpty;
        // AbsListView params let the card serve directly as an adapter row: full width, height
        // wrapping its content.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        this.setPadding(10, 10, 10, 10);
        CreateInsideLayout(true);
    }

    /**
     * With firstTime true a new child layout is inflated and added; with false only the views are
     * refilled, so calling it with true again would stack a second child inside the card.
     */
    public void CreateInsideLayout(boolean firstTime) {
        View layout = null;

        if (firstTime) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (mIsEmpty == false) {
                // Inflated without a root, so the width and height rules are set explicitly here
                // before the view is attached.
                layout = inflater.inflate(R.layout.cloud_taskitem, null, false);
                layout.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                addView(layout);
            } else {
                layout = inflater.inflate(R.layout.cloud_taskitem_empty, null, false);
                layout.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                addView(layout);
            }
        }


        // Only the full layout is filled; a placeholder card is left exactly as inflated.
        if (mIsEmpty == false) {
            this.setBackgroundResource(getBackgroundResource(data.Status));

            statusImage = (ImageView) findViewById(R.id.statusImage);

            // Builds a round badge: the status initial in the bold app font at 20 dp converted to
            // pixels, with text and fill colours from the static helpers; for example Error gives
            // "E" on the Error fill value.
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .useFont(cMainObject.INSTANCE.getTf_Bold())
                    .fontSize(pBasics.dpToPx(psCommon.INSTANCE.getContext(), 20))
                    .textColor(getTextColor(data.Status))
                    .bold()
                    .endConfig()
                    .buildRound(getInitials(data.Status), getColor(data.Status));
            statusImage.setImageDrawable(drawable);

            classText = (TextView) findViewById(R.id.text_class);
            // The kind label key is built by prefixing the task class with KIND_ and looked up in
            // the master language strings.
            classText.setText(psCommon.INSTANCE.getMasterLanguageString("KIND_"+data.Class));

            descriptionText = (TextView) findViewById(R.id.text_description);
            descriptionText.setText(data.Description);

            errorText = (TextView) findViewById(R.id.text_error);
            errorLayout = (LinearLayout) findViewById(R.id.layout_Error);
            // The error section appears only for Error and Retriying; when
            // pBasics.isNotNullAndEmpty rejects LastError, the translated ERROR_DESCONOCIDO text
            // is shown instead.
            if (data.Status == cInternalQueueManager.ItemStatus.Error || data.Status== cInternalQueueManager.ItemStatus.Retriying) {
                errorLayout.setVisibility(View.VISIBLE);
                if (pBasics.isNotNullAndEmpty(data.LastError) == false)
                    errorText.setText(psCommon.INSTANCE.getMasterLanguageString("ERROR_DESCONOCIDO"));
                else
                    errorText.setText(data.LastError);
            } else {
                // Hiding and clearing here keeps a reused card from showing the previous task's
                // error.
                errorLayout.setVisibility(View.GONE);
                errorText.setText("");
            }

            retriesText = (TextView) findViewById(R.id.text_retries);
            // Zero or negative retries hide the right column with INVISIBLE, which keeps its space
            // so the row does not shift; 1 to 99 are printed with pattern "0" (3 gives "3"), and
            // 100 or more shows "+99" (150 gives "+99").
            if (data.NumRetries <= 0) {
                findViewById(R.id.ll_right).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.ll_right).setVisibility(View.VISIBLE);
                if (data.NumRetries<=99) {
                    Format formateador = new DecimalFormat("0");
                    retriesText.setText(formateador.format(data.NumRetries));
                } else
                    retriesText.setText("+99");
            }

            insertDateText = (TextView) findViewById(R.id.text_dateinsert);
            // Large screens use the full FECHA_TASK_IN label and smaller ones the _LITE key; both
            // then append the CreationDate as a culture date followed by hours and minutes.
            if (pBasics.isPlus8Inch()) {
                StringBuilder builder = new StringBuilder();
                TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE, "FECHA_TASK_IN", builder, ": ");
                insertDateText.setText(builder
                        .append(pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.CreationDate))).append(" ")
                        .append(pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.CreationDate))).toString());
            } else {
                StringBuilder builder = new StringBuilder();
                TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE, "FECHA_TASK_IN_LITE", builder, ": ");
                insertDateText.setText(builder
                        .append(pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.CreationDate))).append(" ")
                        .append(pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.CreationDate))).toString());
            }

            nextDateText = (TextView) findViewById(R.id.text_datenext);
            // The second line depends on status: Pending and Retriying show the next run date,
            // Running shows a processing text, and Finished and Error show the FinalizationDate
            // under their own labels.
            switch (data.Status) {
                case Pending:
                case Retriying:
                    // Declared in the first case group but scoped to the whole switch block, so
                    // the Finished and Error cases reuse it, each assigning it before use.
                    String Fecha_dt;
                    // An empty NextExecutionDate means the task is due now, shown with the
                    // translated INMEDITATO text.
                    if (pBasics.isNotNullAndEmpty(data.NextExecutionDate))
                        Fecha_dt=pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.NextExecutionDate))+ " "+
                                pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.NextExecutionDate));
                    else
                        Fecha_dt=psCommon.INSTANCE.getMasterLanguageString("INMEDITATO");
                    if  (pBasics.isPlus8Inch())
                        nextDateText.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_NEXT")+": "+Fecha_dt);
                    else
                        nextDateText.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_NEXT_LITE")+": "+Fecha_dt);
                    break;


                case Running:
                    if  (pBasics.isPlus8Inch())
                        nextDateText.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_PROCESANDO"));
                    else
                        nextDateText.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_PROCESANDO_LITE"));
                    break;

                case Finished:
                    Fecha_dt=pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.FinalizationDate))+ " "+
                            pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.FinalizationDate));
                    if  (pBasics.isPlus8Inch())
                        nextDateText.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_FIN")+": "+Fecha_dt);
                    else
                        nextDateText.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_FIN_LITE")+": "+Fecha_dt);

                    break;
                case Error:
                    Fecha_dt=pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.FinalizationDate))+ " "+
                            pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.FinalizationDate));
                    if  (pBasics.isPlus8Inch())
                        nextDateText.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_ERROR")+": "+Fecha_dt);
                    else
                        nextDateText.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_ERROR_LITE")+": "+Fecha_dt);

                    break;
            }

        }

    }

    /**
     * Pending, Running and Finished share the normal box while Error and Retriying get their own
     * drawables; a null status throws NullPointerException at the switch.
     */
    public int getBackgroundResource(cInternalQueueManager.ItemStatus status){
        int color = R.drawable.background_item_normal_box;

        switch (status){
            case Pending:
            case Running:
            case Finished:
                color = R.drawable.background_item_normal_box;
                break;
            case Error:
                color = R.drawable.background_item_error_box;
                break;
            case Retriying:
                color = R.drawable.background_item_retriying_box;
                break;
        }

        return color;
    }

    /**
     * Returns the ARGB badge fill for each status; the default equals the Running value, and a
     * null status throws NullPointerException.
     */
    public static int getColor(cInternalQueueManager.ItemStatus status){
        int color = 0xFFAB47BC;

        switch (status){
            case Pending:
                color = 0xFF42A5F5;
                break;
            case Running:
                color = 0xFFAB47BC;
                break;
            case Finished:
                color = 0xFF66BB6A;
                break;
            case Error:
                color = 0xFFEF5350;
                break;
            case Retriying:
                color = 0xFFFFCA28;
                break;
        }

        return color;
    }

    /**
     * Returns a single character for the badge; Running uses "-" and a status not listed here
     * falls back to a space.
     */
    public static String getInitials(cInternalQueueManager.ItemStatus status){
        String initial = " ";

        switch (status){
            case Pending:
                initial = "P";
                break;
            case Running:
                initial = "-";
                break;
            case Finished:
                initial = "F";
                break;
            case Error:
                initial = "E";
                break;
            case Retriying:
                initial = "R";
                break;
        }

        return initial;
    }

    /**
     * Every listed case assigns the same value as the default, so the result does not vary with
     * status.
     */
    public static int getTextColor(cInternalQueueManager.ItemStatus status){
        int color = 0xFFFFFFFF;

        switch (status){
            case Pending:
            case Running:
            case Finished:
            case Error:
            case Retriying:
                color = 0xFFFFFFFF;
                break;
        }

        return color;
    }

    /**
     * Localized through cCommon.getLanguageString, with "?" left for a status not listed here.
     */
    public static String getStatusName(cInternalQueueManager.ItemStatus status){
        String name = "?";

        switch (status){
            case Pending:
                name = cCommon.getLanguageString("TASK_STATUS_PENDING");
                break;
            case Running:
                name = cCommon.getLanguageString("TASK_STATUS_RUNNING");
                break;
            case Finished:
                name = cCommon.getLanguageString("TASK_STATUS_FINISHED");
                break;
            case Error:
                name = cCommon.getLanguageString("TASK_STATUS_ERROR");
                break;
            case Retriying:
                name = cCommon.getLanguageString("TASK_STATUS_RETRYING");
                break;
        }

        return name;
    }

    public void setActionsCallback(iActionsCallback callback) {
        this.actionsCallback = callback;
    }

    /**
     * Refills through findViewById in the child inflated at construction, so the new data is
     * rendered into the same view instances.
     */
    public void setData(pInternalTasksActivity.TaskData taskData, boolean isEmpty){
        this.data= taskData;
        this.mIsEmpty = isEmpty;
        CreateInsideLayout(false);
    }

}
