/*
 * A list row view that shows one cloud sync task from the queue, with a status badge, a
 * description, an error panel, a retry count and two dates. The constructor inflates either the
 * full item layout or the empty placeholder layout, then CreateInsideLayout binds taskData into
 * the views found inside it. setData swaps in new data and binds again without inflating, so the
 * layout chosen at construction stays in place. The static status helpers pick the badge letter
 * and colour, the label text and the background drawable. Label keys get a "_LITE" variant when
 * pBasics.isPlus8Inch() is false.
 */
package com.selvorix.pos.cloud.components;

import android.content.Context;
import android.graphics.Color;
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
import com.selvorix.cloud.commons.sync.cQueueManager;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cloud.pCloudTasksActivity;

import java.text.DecimalFormat;

public class cTaskCard extends LinearLayout {

    /**
     * The record currently shown; setData replaces it and every later bind reads from it.
     */
    public pCloudTasksActivity.TaskData taskData;

    public TextView textClass;
    public TextView textDescription;
    public TextView textError;
    public TextView textRetries;
    public ImageView statusImage;
    public LinearLayout errorLayout;
    public TextView textDateInsert;
    public TextView textDateNext;

    public iActionsCallback actionsCallback;

    /**
     * When true, the placeholder layout is used and CreateInsideLayout skips all data binding, so
     * taskData is never read.
     */
    public boolean mIsEmpty;

    public void setActionsCallback(iActionsCallback ref) {
        this.actionsCallback = ref;
    }

    /**
     * Resolves a localized label from a fixed key for each status; "?" is returned only when the
     * status matches no case.
     */
    public static String getStatusName(cQueueManager.ItemStatus status) {
        switch (status) {
            case Finished:
                return cCommon.getLanguageString("TASK_STATUS_FINISHED");
            case Pending:
                return cCommon.getLanguageString("TASK_STATUS_PENDING");
            case Error:
                return cCommon.getLanguageString("TASK_STATUS_ERROR");
            case Retrying:
                return cCommon.getLanguageString("TASK_STATUS_RETRYING");
            case Running:
                return cCommon.getLanguageString("TASK_STATUS_RUNNING");
        }
        return "?";
    }
    /**
     * Gives the single character drawn inside the round badge; Running shows "-" rather than a
     * letter, and an unmatched status keeps the initial " ".
     */
    public static String getInitials(cQueueManager.ItemStatus status) {
        String result = " ";
        switch (status) {
            case Finished:
                result = "F";
                break;
            case Pending:
                result = "P";
                break;
            case Error:
                result = "E";
                break;
            case Retrying:
                result = "R";
                break;
            case Running:
                result = "-";
                break;
        }
        return result;
    }
    /**
     * Returns the ARGB fill of the badge; the starting value equals Running's, so an unmatched
     * status is drawn like Running.
     */
    public static int getColor(cQueueManager.ItemStatus status) {
        int result = 0xFFAB47BC;
        switch (status) {
            case Finished:
                result = 0xFF66BB6A;
                break;
            case Pending:
                result = 0xFF42A5F5;
                break;
            case Error:
                result = 0xFFEF5350;
                break;
            case Retrying:
                result = 0xFFFFCA28;
                break;
            case Running:
                result = 0xFFAB47BC;
                break;
        }
        return result;
    }

    /**
     * Every branch and the fallback return white, so badge text looks the same for all statuses.
     */
    public static int getTextColor(cQueueManager.ItemStatus status) {
        switch (status) {
            case Finished:
                return Color.WHITE;
            case Pending:
                return Color.WHITE;
            case Error:
                return Color.WHITE;
            case Retrying:
                return Color.WHITE;
            case Running:
                return Color.WHITE;
        }
        return Color.WHITE;
    }

    /**
     * Finished, Pending and Running share the normal box, while Error and Retrying each get their
     * own drawable so problem rows stand apart.
     */
    public int getBackgroundResource(cQueueManager.ItemStatus status) {
        switch (status) {
            case Finished:
            case Pending:
            case Running:
                return R.drawable.background_item_normal_box;
            case Error:
                return R.drawable.background_item_error_box;
            case Retrying:
                return R.drawable.background_item_retriying_box;
        }
        return R.drawable.background_item_normal_box;
    }

    /**
     * AbsListView layout params let the card be a row in a list-backed view: full width, height
     * wrapping the inflated content.
     */
    public cTaskCard(Context context, pCloudTasksActivity.TaskData taskData, boolean isEmpty) {
        super(context);
        this.taskData = taskData;
        this.mIsEmpty = isEmpty;

        setLayoutParams(new AbsListView.LayoutParams
                (AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));

        // Padding is 10 pixels on each side, not density-independent units, so it looks thinner on
        // dense screens.
        this.setPadding(10,10,10,10);

        // Inflation happens here once; setData later binds again into the same children.
        CreateInsideLayout(true);
    }

    /**
     * With createViews true it inflates the chosen layout and then binds; with false it only looks
     * up existing children by id. A card built as empty has none of these ids, so binding needs
     * the full layout to exist already.
     */
    public void CreateInsideLayout(boolean createViews) {
        if (createViews) {
            Context mContext = this.getContext();

            LayoutInflater inflater2 = LayoutInflater.from(mContext);
            if (!this.mIsEmpty) {
                View view = inflater2.inflate(R.layout.cloud_taskitem, null, false);
                // The child fills the card's width and takes the height its content needs.
                view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.WRAP_CONTENT));
                this.addView(view);
            } else {
                View view = inflater2.inflate(R.layout.cloud_taskitem_empty, null, false);
                view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.WRAP_CONTENT));
                this.addView(view);
            }
        }
        if (!this.mIsEmpty) {
            // The background is set on the card itself, so it follows the status on every bind.
            this.setBackgroundResource(getBackgroundResource(taskData.Status));

            this.statusImage = (ImageView) findViewById(R.id.statusImage);

            // The badge is a round TextDrawable: bold font at 20 dp converted to pixels, the
            // status initial in the text colour, on the status fill colour.
            TextDrawable drawable = TextDrawable.builder().beginConfig().useFont(cMainObject.INSTANCE.getTf_Bold()).fontSize(pBasics.dpToPx(psCommon.INSTANCE.getContext(), 20)).textColor(getTextColor(taskData.Status)).bold().endConfig()
                    .buildRound(getInitials(taskData.Status), getColor(taskData.Status));

            statusImage.setImageDrawable(drawable);

            textClass = (TextView) findViewById(R.id.text_class);
            // The class label comes from the key "KIND_" plus the class value, so a Class of
            // "Sync" looks up "KIND_Sync".
            textClass.setText(psCommon.INSTANCE.getMasterLanguageString("KIND_" + taskData.Class));

            textDescription = (TextView) findViewById(R.id.text_description);
            textDescription.setText(taskData.Description);

            textError = (TextView) findViewById(R.id.text_error);
            errorLayout = (LinearLayout) findViewById(R.id.layout_Error);

            // For Finished, Running and Pending the panel is hidden and its text cleared, so a
            // rebound card keeps no earlier error. Error and Retrying show LastError, or the
            // ERROR_DESCONOCIDO text when LastError is empty.
            switch (taskData.Status) {
                case Finished:
                case Running:
                case Pending:
                    errorLayout.setVisibility(GONE);
                    textError.setText("");

                    break;
                case Error:
                case Retrying:
                    errorLayout.setVisibility(VISIBLE);

                    if (pBasics.isNotNullAndEmpty(taskData.LastError))
                        textError.setText(taskData.LastError);
                    else
                        textError.setText(psCommon.INSTANCE.getMasterLanguageString("ERROR_DESCONOCIDO"));

                    break;
            }

            textRetries = (TextView) findViewById(R.id.text_retries);
            // ll_right is made INVISIBLE rather than GONE when there are no retries, so it keeps
            // its space and the row layout does not shift.
            if (taskData.NumRetries<=0)
                findViewById(R.id.ll_right).setVisibility(INVISIBLE);
            else {
                findViewById(R.id.ll_right).setVisibility(VISIBLE);
                // Counts from 1 to 99 are shown as they are, and anything above is capped: 150
                // retries shows "+99".
                if (taskData.NumRetries <= 99) {
                    // The "0" pattern prints the count with no fraction digits and no grouping
                    // separator.
                    DecimalFormat numberFormat = new DecimalFormat("0");
                    textRetries.setText(numberFormat.format(taskData.NumRetries));
                } else {
                    textRetries.setText("+99");
                }
            }

            textDateInsert = (TextView) findViewById(R.id.text_dateinsert);
            // The label key is FECHA_TASK_IN on larger screens and FECHA_TASK_IN_LITE otherwise,
            // with ": " passed as the separator. The creation date, a space and the HH:MM time are
            // then appended after it.
            if (pBasics.isPlus8Inch()) {
                StringBuilder messageBuilder = new StringBuilder();
                TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE, "FECHA_TASK_IN", messageBuilder, ": ");
                textDateInsert.setText(
                        messageBuilder.append(
                                pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(taskData.CreationDate))
                        ).append(" ").append(
                                pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(taskData.CreationDate))
                        ).toString());
            } else {
                StringBuilder messageBuilder = new StringBuilder();
                TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE, "FECHA_TASK_IN_LITE", messageBuilder, ": ");
                textDateInsert.setText(
                        messageBuilder.append(
                                pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(taskData.CreationDate))
                        ).append(" ").append(
                                pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(taskData.CreationDate))
                        ).toString());
            }

            // The second date line depends on status: Finished and Error show FinalizationDate
            // under their own labels, Pending and Retrying show the next execution, and Running
            // shows only a processing label. Each label has a _LITE key for smaller screens.
            textDateNext = (TextView) findViewById(R.id.text_datenext);
            String s = "";
            switch (taskData.Status) {
                case Finished:
                    s = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(taskData.FinalizationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(taskData.FinalizationDate));
                    if (pBasics.isPlus8Inch()) {
                        s = psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_FIN") + ": " + s;
                    } else {
                        s = psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_FIN_LITE") + ": " + s;
                    }
                    textDateNext.setText(s);
                    break;
                case Pending:
                case Retrying:
                    // If no next execution date is set, the INMEDITATO text replaces the date
                    // before the label is prefixed.
                    if (pBasics.isNotNullAndEmpty(taskData.NextExecutionDate))
                        s = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(taskData.NextExecutionDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(taskData.NextExecutionDate));
                    else
                        s = psCommon.INSTANCE.getMasterLanguageString("INMEDITATO");

                    if (pBasics.isPlus8Inch()) {
                        s = psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_NEXT") + ": " + s;
                    } else {
                        s = psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_NEXT_LITE") + ": " + s;
                    }
                    textDateNext.setText(s);
                    break;
                case Running:
                    if (pBasics.isPlus8Inch()) {
                        textDateNext.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_PROCESANDO"));
                    } else {
                        textDateNext.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_PROCESANDO_LITE"));
                    }
                    break;
                case Error:
                    s = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(taskData.FinalizationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(taskData.FinalizationDate));
                    if (pBasics.isPlus8Inch()) {
                        s = psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_ERROR") + ": " + s;
                    } else {
                        s = psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_ERROR_LITE") + ": " + s;
                    }
                    textDateNext.setText(s);

                    break;
            }
        }
    }

    /**
     * Binding runs again without inflating, so passing an isEmptyAdd that differs from the
     * constructor's only decides whether binding runs. It does not swap the layout.
     */
    public void setData(pCloudTasksActivity.TaskData taskData, boolean isEmptyAdd) {
        this.taskData = taskData;
        this.mIsEmpty = isEmptyAdd;
        CreateInsideLayout(false);
    }

    /**
     * Callback slots for exit and create actions; setActionsCallback stores the receiver in
     * actionsCallback.
     */
    public interface iActionsCallback {
        void onExitAction();
        void onCreateAction();
    }
}
