/*
 * Activity that lists cloud sync queue tasks from the t0_Tasks table and lets the user inspect,
 * rerun or delete them. onCreate sets the theme and status bar color, then
 * continueCreationSequence shows the welcome screen until it has been accepted once, and only then
 * runs initializeView. initializeView builds the header, buttons and swipe menus, and loads data
 * through GetTasks. GetTasks replaces the shared tasks list and installs a new TasksAdapter on
 * every call; the filter switch, the pull-to-refresh gesture and the delete dialogs all end by
 * calling it again. Row actions go through showTaskPopup, runNowTask and deleteTask, which act on
 * cQueuePersistence by task code and then patch the in-memory list.
 */
package com.selvorix.pos.cloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pExternalStorage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.pSecureVault;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cSwipeRefresh;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.RowCounter;
import com.selvorix.cloud.commons.sync.cQueueManager;
import com.selvorix.cloud.commons.sync.cQueuePersistence;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cloud.components.cProfileInfo;
import com.selvorix.pos.cloud.components.cTaskCard;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.themes.api.cInterface;
import com.google.gson.GsonBuilder;
import com.makeramen.roundedimageview.RoundedImageView;

import app.db.CursorEndChecker;
import app.db.DataSourceFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class pCloudTasksActivity extends cGenericActivity {
    public final Context context = this;
    public final static String TAG = "pCloudTasksActivity";
    private void checkFlag(String valueStr) {
        if (ALWAYS_TRUE) return;
    }

    public final static Boolean ALWAYS_TRUE = true;

    /**
     * In-memory copy of one t0_Tasks row, filled by createTaskData. The dates stay as stored field
     * strings and are parsed only when the popup formats them. A no-argument instance left with
     * isEmpty set to true is the single placeholder row that GetTasks adds when no task matches;
     * its Status stays null.
     */
    public static class TaskData {
        public int Code;
        public String Class;
        public cQueueManager.ItemStatus Status;
        public String Description;
        public String LastError;
        public String FinalizationDate;
        public String CreationDate;
        public String NextExecutionDate;
        /**
         * Read with getFloat. showTaskPopup hides the retries row when this is zero or less and
         * caps the label at "+99".
         */
        public Float NumRetries;

        public boolean isEmpty;

        public TaskData ( ) {
            this.isEmpty = false;
        }
    }

    /**
     * Adapter over the exact list object that GetTasks hands in, not a copy. Because of this,
     * deleteTask's removals and runNowTask's edits appear after notifyDataSetChanged without a new
     * adapter.
     */
    public class TasksAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<TaskData> tasks;

        public TasksAdapter(Context context, ArrayList<TaskData> tasks) {
            this.context = context;
            this.tasks = tasks;
        }

        @Override
        public int getCount() {
            // This is one or more after GetTasks has run, because an empty result still gets the
            // placeholder row.
            return this.tasks.size();
        }

        @Override
        public int getViewTypeCount() {
            // The three types match getItemViewType: 0 for open tasks, 1 for finished tasks, and 2
            // for the placeholder or any other status. The swipe menu creator builds a different
            // menu for each type.
            return 3;
        }

        @Override
        public Object getItem(int pos) {
            return tasks.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The id is simply the position, so ids of later rows shift down by one after
            // deleteTask removes a row.
            return pos;
        }

        @Override
        public int getItemViewType(int pos) {

            // The placeholder has a null Status, so it must be caught here; switching on a null
            // enum would throw a NullPointerException.
            if (tasks.get(pos).isEmpty)
                return 2;

            // For example, a Retrying task gets type 0 and a three-item swipe menu that includes
            // run, while a Finished task gets type 1 with only open and delete.
            switch (tasks.get(pos).Status) {
                case Error:
                case Pending:
                case Retrying:
                case Running:
                case Unknown:
                    return 0;

                case Finished:
                    return 1;

                // Statuses not listed above fall to type 2, for which the menu creator adds no
                // items.
                default:
                    return 2;

            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast below assumes that every recycled view came from this adapter and is
            // therefore a cTaskCard.
            TaskData task = tasks.get(position);

            if (convertView == null)
                convertView = new cTaskCard(this.context, task, task.isEmpty);
            else {
                // A recycled card is refilled through setData only when its mIsEmpty mode matches
                // the row. On a mismatch, such as a placeholder card recycled for a real task, a
                // fresh card is built instead.
                if (task.isEmpty == ((cTaskCard)convertView).mIsEmpty)
                    ((cTaskCard)convertView).setData(task, task.isEmpty);
                else
                    convertView = new cTaskCard(this.context, task, task.isEmpty);
            }
            return convertView;
        }

    }

    /**
     * Request code ACTIVITY_WELCOME ties this launch to onActivityResult. If the welcome screen is cancelled,
     * the view is never initialized and the activity stays blank.
     */
    public void continueCreationSequence() {
        // The welcome flag is kept by cCloudCommon, so once it is set, later launches go straight
        // to initializeView.
        if (!cCloudCommon.isWelcomeShowed()) {
            Intent intent = new Intent(this, pWelcomeActivity.class);
            startActivityForResult(intent,CommonVariables.ACTIVITY_WELCOME);
        } else
            initializeView();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CommonVariables.ACTIVITY_WELCOME) {
            // Only an OK result sets the flag and re-enters the sequence. Setting the flag first
            // makes the second pass take the else branch; without it the welcome screen would be
            // launched again.
            if (resultCode == RESULT_OK) {
                cCloudCommon.setIsWelcomeShowed(true);
                continueCreationSequence();
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The two full-screen fields are assigned before super.onCreate, so they are already set
        // while the base class's onCreate runs.
        this.mFullScreenCoordinatorBased = true;
        this.mFullScreenForced = true;
        super.onCreate(savedInstanceState);

        // The theme is applied before initializeView calls setContentView, which is the point by
        // which a theme must be set for the inflated layout to use it.
        if (pBasics.forceFullScreen())
            setTheme(R.style.FPOSCLOUDTHEMEFULL);
        else
            setTheme(R.style.FPOSCLOUDTHEME);

        // This uses the same "colorLoginMail" theme element as the header background in
        // initializeView, so the status bar and header match.
        setStatusBarColor(cInterface.getColorElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "colorLoginMail", ""));

        // When the welcome screen still has to be shown, the view is built later from
        // onActivityResult rather than here.
        continueCreationSequence();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Replaced by every GetTasks call. The item-click and swipe-menu handlers index it by list
     * position, so it must stay the same list the current adapter shows.
     */
    public ArrayList<TaskData> tasks;
    public SwipeMenuListView tasksList;
    /**
     * Installed on every task popup. Returning false leaves each touch to the popup's normal
     * handling.
     */
    public View.OnTouchListener touchInterceptor = new View.OnTouchListener() {

        public boolean onTouch(View view, MotionEvent motionEvent) {
            psCommon.INSTANCE.isExtendedLog();
            return false;
        }
    };;
    /**
     * Holds the most recent popup from showTaskPopup. The popup's exit button dismisses whatever
     * this field refers to at the moment of the click.
     */
    public PopupWindow popupWindow;
    public TasksAdapter adapter;
    /**
     * Checked loads every status group and unchecked loads only the 'E' and 'R' groups. Every
     * reload passes isChecked() to GetTasks, so the filter survives deletes and refreshes.
     */
    public Switch switchTasks;
    public cSwipeRefresh swipeRefresh;


    public void initializeView() {
        // The layout must be set before any findViewById below, or the lookups return null.
        setContentView(R.layout.cloud_activity_tasks);

        // The scale visor is placed in layout_scale_visor with callbacks that do nothing on this
        // screen.
        computeScaleVisor((LinearLayout)findViewById(R.id.layout_scale_visor), cScaleVisor.ScaleVisorLocation.CloudScreen, null ,  new IScaleVisorActions() {
            @Override
            public void clearScaleProduct() {

            }

            @Override
            public void weightChanged() {

            }
        });



        final View linearlayoutHeader = findViewById(R.id.layoutLogin);
        linearlayoutHeader.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"colorLoginMail", ""));

        // With isNewImage set, the logo is widened to the LOGO_FACTORYCLOUD_HEADER_WIDTH dimension
        // before the drawable is assigned.
        if (psCommon.currentPragma.isNewImage == true){
            RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) findViewById(R.id.imageLogotipo).getLayoutParams();
            lpp.width = (int) psCommon.INSTANCE.getContext().getResources().getDimension(R.dimen.LOGO_FACTORYCLOUD_HEADER_WIDTH);
            findViewById(R.id.imageLogotipo).setLayoutParams(lpp);
        }
        ((ImageView) findViewById(R.id.imageLogotipo)).setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"logo_factorycloud", ""));

        adjustHeaderInfo();

        findViewById(R.id.button_exit).setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "btn_components_pill_accent", ""));
        findViewById(R.id.button_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaving the screen needs confirmation; finish runs only on an OK answer.
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.QUESTION_EXIT_TASKS),
                        pCloudTasksActivity.this,
                        new pQuestion.OnDialogResult() {
                            public void onResult(Object optionalParams, pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK)
                                    finish();
                            }
                        });

            }
        });

        switchTasks = (Switch) findViewById(R.id.switch_tasks);
        // Starts checked, so the first load at the end of initializeView shows all tasks.
        // setChecked runs before the listener is attached, so it triggers no extra GetTasks call.
        switchTasks.setChecked(true);
        switchTasks.setText(cCommon.getLanguageString(R.string.TASKS_ALL));
        switchTasks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The label is swapped to name the current filter, and the list is reloaded with
                // that filter.
                if (isChecked) {
                    switchTasks.setText(cCommon.getLanguageString(R.string.TASKS_ALL));
                    GetTasks(true);
                }
                else {
                    switchTasks.setText(cCommon.getLanguageString(R.string.TASKS_ERRORS));
                    GetTasks(false);
                }
            }
        });

        Button button_delete_finished = (Button) findViewById(R.id.button_delete_finished);
        button_delete_finished.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "btn_components_pill_accent", ""));
        // Removing the transformation method drops the button's default text transform, so the
        // label shows exactly as the language string has it.
        button_delete_finished.setTransformationMethod(null);
        button_delete_finished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.QUESTION_DELETE_FINISHED_TASKS),
                        pCloudTasksActivity.this,
                        new pQuestion.OnDialogResult() {
                            public void onResult(Object optionalParams, pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK) {
                                    // Finished elements are removed from persistence first, and
                                    // then the list is reloaded with the current filter so the
                                    // removed rows disappear.
                                    cQueuePersistence.clearQueuePersistenceFinishedElements();
                                    GetTasks(switchTasks.isChecked());
                                }
                            }
                        });

            }
        });
        // Long press goes through CloudTasksLongClickListener, which is given this activity.
        button_delete_finished.setOnLongClickListener(new CloudTasksLongClickListener(this));

        LinearLayout layout_body = (LinearLayout) findViewById(R.id.layout_body);

        swipeRefresh = (cSwipeRefresh) findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture clears the visible rows and reloads them; GetTasks stops the
                // spinner when it finishes.
                doClearItemsAndRefresh();
            }
        });

        tasksList = (SwipeMenuListView) findViewById(R.id.taskslist);
        tasksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> spinnerGeneric, View v,
                                    int position, long id) {

                // Position indexes tasks directly, so tapping the placeholder row yields a
                // TaskData whose Code is the default 0.
                TaskData selectedClass = tasks.get(position);
                gotoSelectTask(selectedClass.Code);
            }
        });

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // Types 0 and 1 first get the item for the swipe's leading side. In a
                // left-to-right locale (layout direction 0) that item is open; in a right-to-left
                // locale it is delete.
                switch (menu.getViewType()) {
                    case 0:
                    case 1:
                        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 0) {
                            SwipeMenuItem openItem = new SwipeMenuItem(
                                    getApplicationContext());
                            openItem.setBackground(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "taskeditbackground", ""));
                            openItem.setWidth(pBasics.dpToPx(pCloudTasksActivity.this,60));
                            openItem.setTitle(cCommon.getLanguageString(R.string.TASK_OPEN));
                            openItem.setTitleSize(10);
                            openItem.setTitleColor(Color.WHITE);
                            openItem.setIcon(R.drawable.ict_magnify);
                            menu.addMenuItem(openItem);
                        } else {
                            SwipeMenuItem openItem = new SwipeMenuItem(
                                    getApplicationContext());
                            openItem.setBackground(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "taskdeletebackground", ""));
                            openItem.setWidth(pBasics.dpToPx(pCloudTasksActivity.this,60));
                            openItem.setTitle(cCommon.getLanguageString(R.string.TASK_DELETE));
                            openItem.setTitleSize(10);
                            openItem.setTitleColor(Color.WHITE);
                            openItem.setIcon(R.drawable.ict_delete);
                            menu.addMenuItem(openItem);
                        }
                }

                // Type 0 adds run and then falls through into case 1 with no break, so open tasks
                // get three items (open, run, delete in left-to-right order) and finished tasks
                // get two. The click handler's index numbers depend on this order; type 2 matches
                // neither switch and gets no items.
                switch (menu.getViewType()) {
                    case 0:
                        SwipeMenuItem runItem = new SwipeMenuItem(getApplicationContext());
                        runItem.setBackground(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "taskrunbackground", ""));
                        runItem.setWidth(pBasics.dpToPx(pCloudTasksActivity.this,60));
                        runItem.setTitle(cCommon.getLanguageString(R.string.TASK_RUN));
                        runItem.setTitleSize(10);
                        runItem.setTitleColor(Color.WHITE);
                        runItem.setIcon(R.drawable.ict_clock_fast);
                        menu.addMenuItem(runItem);
                    case 1:
                        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 0) {
                            SwipeMenuItem deleteItem = new SwipeMenuItem(
                                    getApplicationContext());
                            deleteItem.setBackground(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "taskdeletebackground", ""));
                            deleteItem.setWidth(pBasics.dpToPx(pCloudTasksActivity.this,60));
                            deleteItem.setTitle(cCommon.getLanguageString(R.string.TASK_DELETE));
                            deleteItem.setTitleSize(10);
                            deleteItem.setTitleColor(Color.WHITE);
                            deleteItem.setIcon(R.drawable.ict_delete);
                            menu.addMenuItem(deleteItem);
                        } else {
                            SwipeMenuItem openItem = new SwipeMenuItem(
                                    getApplicationContext());
                            openItem.setBackground(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "taskeditbackground", ""));
                            openItem.setWidth(pBasics.dpToPx(pCloudTasksActivity.this,60));
                            openItem.setTitle(cCommon.getLanguageString(R.string.TASK_OPEN));
                            openItem.setTitleSize(10);
                            openItem.setTitleColor(Color.WHITE);
                            openItem.setIcon(R.drawable.ict_magnify);
                            menu.addMenuItem(openItem);
                        }

                }

            }
        };
        // set creator
        tasksList.setMenuCreator(creator);
        // The swipe direction flips with the locale's layout direction, in step with the mirrored
        // item order built by the creator.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 0)
            tasksList.setSwipeDirection(1);
        else
            tasksList.setSwipeDirection(-1);

        // step 2. listener item click event
        tasksList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the item's place in the menu as the creator built it. In right-to-left
                // locales the first and last items swap roles, so each case checks the direction
                // again. For example, type 0 with index 2 means delete in left-to-right and open
                // in right-to-left; index 1 is always run.
                switch (menu.getViewType()) {
                    case 0:
                        switch (index) {
                            case 0:
                                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 0)
                                    showTaskPopup(tasks.get(position));
                                else
                                    deleteTask(tasks.get(position));
                                break;
                            case 1:
                                runNowTask(tasks.get(position));
                                break;
                            case 2:
                                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 0)
                                    deleteTask(tasks.get(position));
                                else
                                    showTaskPopup(tasks.get(position));
                                break;
                        }
                        break;
                    case 1:
                        switch (index) {
                            case 0:
                                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 0)
                                    showTaskPopup(tasks.get(position));
                                else
                                    deleteTask(tasks.get(position));
                                break;
                            // Finished rows have only two items, so index 1 is the trailing item:
                            // delete in left-to-right, open in right-to-left.
                            case 1:
                                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 0)
                                    deleteTask(tasks.get(position));
                                else
                                    showTaskPopup(tasks.get(position));
                                break;
                        }
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        // The first load passes true to match the switch's initial checked state.
        GetTasks(true);
    }

    /**
     * Inflates cloud_taskitem_popup for one task, fills the code, kind, status badge, error,
     * retries and dates, and shows it over layout_center with the same size and position. Any
     * exception while building the popup is printed and no popup appears.
     */
    public final void showTaskPopup (final TaskData data) {
        try {
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View inflatedView = inflater.inflate(R.layout.cloud_taskitem_popup, null, false);

            // Pattern "0" prints whole numbers, so Code 42 shows as "#42" and NumRetries 3.0 shows
            // as "3".
            DecimalFormat formatter = new DecimalFormat("0");
            ((TextView)inflatedView.findViewById(R.id.task_text_code)).setText("#" + formatter.format(data.Code));
            ((TextView)inflatedView.findViewById(R.id.task_text_kind)).setText(psCommon.INSTANCE.getMasterLanguageString("KIND_" + data.Class));
            ((TextView)inflatedView.findViewById(R.id.task_text_description)).setText(data.Description);

            ((ImageView)inflatedView.findViewById(R.id.task_image_status)).setImageDrawable(TextDrawable.builder()
                    .beginConfig()
                        .useFont(cMainObject.INSTANCE.getTf_Bold())
                        .fontSize(pBasics.dpToPx(psCommon.INSTANCE.getContext(), 20))
                        .textColor(cTaskCard.getTextColor(data.Status))
                        .bold()
                        .endConfig()
                    .buildRound(cTaskCard.getInitials(data.Status), cTaskCard.getColor(data.Status)));
            ((TextView)inflatedView.findViewById(R.id.task_text_status)).setText(cTaskCard.getStatusName(data.Status));

            LinearLayout layoutError = (LinearLayout)inflatedView.findViewById(R.id.layout_error);
            TextView taskError =(TextView)inflatedView.findViewById(R.id.task_text_error);
            // The error section appears only for Error and Retrying. When
            // pBasics.isNotNullAndEmpty rejects LastError, the master-language ERROR_DESCONOCIDO
            // text is shown instead.
            switch (data.Status) {
                case Error:
                case Retrying:
                    layoutError.setVisibility(View.VISIBLE);
                    if (pBasics.isNotNullAndEmpty(data.LastError))
                        taskError.setText(data.LastError);
                    else
                        taskError.setText(psCommon.INSTANCE.getMasterLanguageString("ERROR_DESCONOCIDO"));
                    break;
                default:
                    layoutError.setVisibility(View.GONE);
                    taskError.setText("");
                    break;
            }

            TextView taskRetries =(TextView)inflatedView.findViewById(R.id.task_text_retries);
            // Zero or fewer retries hides the row with INVISIBLE, which keeps its space in the
            // layout. From 1 to 99 the count is shown, and 150, for instance, shows as "+99".
            if (data.NumRetries <= 0)
                inflatedView.findViewById(R.id.layout_retries).setVisibility(View.INVISIBLE);
            else {
                inflatedView.findViewById(R.id.layout_retries).setVisibility(View.VISIBLE);
                if (data.NumRetries <= 99)
                    taskRetries.setText(formatter.format(data.NumRetries));
                else
                    taskRetries.setText("+99");
            }

            // CreationDate is parsed from its stored field form and printed as a culture date
            // followed by hours and minutes.
            TextView taskDate =(TextView)inflatedView.findViewById(R.id.task_text_datein);
            if (pBasics.isPlus8Inch())
                taskDate.setText(pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.CreationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.CreationDate)));
            else
                taskDate.setText(pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.CreationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.CreationDate)));

            TextView textTop4 = (TextView) inflatedView.findViewById(R.id.task_text_dateout_label);
            TextView taskDate2 = (TextView) inflatedView.findViewById(R.id.task_text_dateout);

            // The second date row depends on status. Error and Finished show FinalizationDate
            // under different labels, Pending and Retrying show NextExecutionDate or the INMEDIATO
            // text when it is empty, and Running shows a processing text. Other statuses keep the
            // layout's defaults.
            switch (data.Status) {
                case Error:
                    textTop4.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_ERROR"));
                    taskDate2.setText(pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.FinalizationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.FinalizationDate)));
                    break;
                case Finished:
                    textTop4.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_FIN"));
                    taskDate2.setText(pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.FinalizationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.FinalizationDate)));
                    break;
                case Pending:
                case Retrying:
                    if (pBasics.isNotNullAndEmpty(data.NextExecutionDate))
                        taskDate2.setText(pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.NextExecutionDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(data.NextExecutionDate)));
                    else
                        taskDate2.setText(psCommon.INSTANCE.getMasterLanguageString("INMEDIATO"));
                    textTop4.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_NEXT"));
                    break;
                case Running:
                    textTop4.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_NEXT"));
                    taskDate2.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_PROCESANDO"));
                    break;
                default:
                    break;
            }

            ((Button) inflatedView.findViewById(R.id.button_exit)).setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "btn_components_pill_accent", ""));
            ((Button) inflatedView.findViewById(R.id.button_exit)).setPadding(pBasics.DPtoPixels(15),pBasics.DPtoPixels(1),pBasics.DPtoPixels(15),pBasics.DPtoPixels(1));
            ((Button) inflatedView.findViewById(R.id.button_exit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This dismisses the popup stored in the field, which is the one created at
                    // the end of this method.
                    popupWindow.dismiss();
                }
            });

            // The JSON export button exists only when the license property DEV_SENDRECEIPTJSON is
            // enabled; in that case both buttons get 10sp text.
            if (fpConfigData.isLicensePropertyEnabled("DEV_SENDRECEIPTJSON")) {
                ((Button) inflatedView.findViewById(R.id.button_exit)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                ((Button) inflatedView.findViewById(R.id.button_json)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                ((Button) inflatedView.findViewById(R.id.button_json)).setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "btn_components_pill_accent", ""));
                ((Button) inflatedView.findViewById(R.id.button_json)).setPadding(pBasics.DPtoPixels(15),pBasics.DPtoPixels(1),pBasics.DPtoPixels(15),pBasics.DPtoPixels(1));
                ((Button) inflatedView.findViewById(R.id.button_json)).setVisibility(View.VISIBLE);
                ((Button) inflatedView.findViewById(R.id.button_json)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Enviar_taskdetail_email"), pCloudTasksActivity.this);
                        question.setOnDialogResult(new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object fromObject, pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK) {
                                    // File writing and the mail hand-off run on a new thread, and
                                    // the final toast is posted back to the main looper because UI
                                    // calls must run there.
                                    new Thread() {
                                        public void run() {
                                            // The export is named by task code, so task 42 writes
                                            // taskdetail_42.json in the "tmp" external storage
                                            // folder.
                                            final String fNombreArchivoOrigen = "taskdetail_" + String.valueOf(data.Code) + ".json";
                                            final String fNombreArchivoDestino = pExternalStorage.getExternalStoragePath("tmp") + "/";

                                            File file = new File(fNombreArchivoDestino,fNombreArchivoOrigen);
                                            // The file is deleted and recreated because the
                                            // FileWriter below opens it in append mode; without
                                            // this, an earlier export of the same task would stay
                                            // in front of the new content.
                                            file.delete();
                                            try {
                                                file.createNewFile();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            new GsonBuilder()
                                                    .setPrettyPrinting()
                                                    .create();

                                            // The file body is the queue element's mItemData. If
                                            // no element exists for the code, the file stays empty
                                            // and no last error is added to the mail.
                                            cQueueManager.cQueueElement queueElement = cQueuePersistence.getElementByCode(data.Code);
                                            String JSONString = "";
                                            if (queueElement != null)
                                                JSONString = queueElement.mItemData;

                                            String tituloTipo = "";

                                            // The item kind, derived from the task class, picks a
                                            // title line for the mail body; kinds not listed here
                                            // leave the title empty.
                                            switch (cQueuePersistence.getItemKindFromClass(data.Class)) {
                                                case Currencies:
                                                    tituloTipo = "Currencies TASK<br>";
                                                    break;
                                                case Scoreboard:
                                                    tituloTipo = "Scoreboard TASK<br>";
                                                    break;
                                                case xReport:
                                                    tituloTipo = "xReport TASK<br>";
                                                    break;
                                                case zReport:
                                                    tituloTipo = "zReport TASK<br>";
                                                    break;
                                                case ReceiptV2:
                                                    tituloTipo = "Receipt TASK<br>";
                                                    break;
                                                case ReceiptPDF:
                                                    tituloTipo = "Receipt PDF TASK<br>";
                                                    break;
                                                case DailyCash:
                                                    tituloTipo = "DailyCash TASK<br>";
                                                    break;
                                                case DeliveryNote:
                                                    tituloTipo = "Delivery note TASK<br>";
                                                    break;
                                                case ExternalOrderStatus:
                                                    tituloTipo = "External order status TASK<br>";
                                                    break;
                                                case DailySale:
                                                    tituloTipo = "Daily Sale TASK<br>";
                                                    break;
                                                case ClockInOut:
                                                    tituloTipo = "Clock IN/OUT TASK<br>";
                                                    break;
                                                case FiscalReceipt:
                                                    tituloTipo = "Fiscal Receipt TASK<br>";
                                                    break;
                                                case CardPayment:
                                                    tituloTipo = "Card Payment TASK<br>";
                                                    break;
                                            }

                                            // A write failure is ignored, so the mail is still
                                            // sent with whatever the file holds.
                                            try {
                                                FileWriter fw = new FileWriter(new File(fNombreArchivoDestino, fNombreArchivoOrigen),true);
                                                fw.write(JSONString);
                                                fw.flush();
                                                fw.close();
                                            } catch (IOException e) {

                                            }

                                            ArrayList<File> lista = new ArrayList<>();
                                            lista.add(new File(fNombreArchivoDestino, fNombreArchivoOrigen));

                                            // The body uses <br> line breaks, so it is built as
                                            // HTML text: title, task code, description, then the
                                            // last error if one exists.
                                            String valor = tituloTipo + "Se incluye el archivo JSON de la tarea: " + String.valueOf(data.Code) + "<br><br>";
                                            valor += data.Description+ "<br><br>";
                                            valor += "Último mensaje de error (optional):<br>";

                                            if (queueElement != null)
                                                valor += queueElement.mLastError;

                                            ((cGenericActivity)psCommon.INSTANCE.getContext()).SendEmailFileAttach(pSecureVault.decrypt("ckxqQjg0NmZ2dXZ5YlE5UFNJQkR0LzdVQ1VQakJodjNsZStYOTRQOXBvMTRkQT09Cg=="),"JSON of the task #"+ String.valueOf(data.Code), valor, lista, true, new cGenericActivity.OnSendEmailSafeHandler() {
                                                @Override
                                                public void onSafe() {
                                                    // onSafe may run off the main thread, so the toast
                                                    // is posted through a main-looper Handler.
                                                    final Handler handler = new Handler(Looper.getMainLooper());
                                                    handler.post(new Runnable(){
                                                        @Override
                                                        public void run() {
                                                            inoutToast.ShowInformationToast(cCommon.getLanguageString("task_sent_by_email"));
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }.start();
                                }
                            }
                        });
                        // The question is built first so its result callback can be attached
                        // before it is shown.
                        question.RunNoModal();
                    }
                });
            } else
                ((Button) inflatedView.findViewById(R.id.button_json)).setVisibility(View.GONE);


            // The popup is sized and placed to cover layout_center exactly. For example, a
            // 800x1000 panel at screen point (0,120) yields an 800x1000 popup at (0,120);
            // NO_GRAVITY makes x and y plain screen offsets.
            final RelativeLayout localCenter = (RelativeLayout) findViewById(R.id.layout_center);

            int width = localCenter.getWidth();
            int height = localCenter.getHeight();
            int[] location = new int[2];
            localCenter.getLocationOnScreen(location);
            int xpos = location[0];
            int ypos = location[1];

            // The fourth argument makes the popup focusable.
            popupWindow = new PopupWindow(inflatedView, width, height, true); //Creation of popup

            popupWindow.setAnimationStyle(R.style.popupanimation);
            // Outside touches are not delivered to the popup.
            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(true);
            popupWindow.setTouchInterceptor(touchInterceptor);
            popupWindow.setBackgroundDrawable(AppCompatResources.getDrawable(this,R.drawable.background_menu_box));
            popupWindow.update();
            popupWindow.setElevation(30);
            popupWindow.showAtLocation(localCenter, Gravity.NO_GRAVITY, xpos, ypos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void HideStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Each field is null-checked because tasks and adapter are assigned only once GetTasks has
     * run. The list is emptied and the adapter notified before GetTasks installs a new list and
     * adapter.
     */
    public void doClearItemsAndRefresh() {
        if (tasks != null)
            tasks.clear();

        if (adapter != null)
            adapter.notifyDataSetChanged();

        if (tasksList != null)
            tasksList.invalidate();

        GetTasks(switchTasks.isChecked());
    }

    /**
     * Loads tasks synchronously on the calling thread in fixed status groups, each ordered by
     * CreationDate newest first and then by Priority. Codes 'E' and 'R' are always loaded first;
     * 'A', 'P' and then 'F' or blank follow only when showAll is true. Because of this grouping,
     * all 'E' rows come before any other row whatever their dates. The method ends by installing a
     * new adapter.
     */
    public void GetTasks ( boolean showAll ) {
        TaskData taskData;
        // A fresh list on every call, so the previous adapter's data is never modified here.
        tasks = new ArrayList<>();

        swipeRefresh.setRefreshing(true);

        // Each group opens its own data source on connection "main", reads it fully, then closes
        // and destroys it before the next group opens.
        fpGenericDataSource metaData = new fpGenericDataSource(null);
        metaData.setConnectionId("main");

        metaData.setQuery("SELECT * FROM t0_Tasks where Status = 'E' order by CreationDate DESC, Priority");
        // Rows are read only when RowCounter.countRows reports more than zero. The cursor is moved
        // to the first row, and each row is read until CursorEndChecker reports the end.
        if (RowCounter.countRows(metaData,true) > 0) {
            metaData.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(metaData)) {
                taskData = createTaskData(metaData.getCursor());
                tasks.add(taskData);

                metaData.getCursor().moveToNext();
            }
        }
        // The source is closed and destroyed before the variable is reused for the next group.
        metaData.closeDataConnection();
        metaData.destroy();
        metaData = null;


        metaData = new fpGenericDataSource(null);
        metaData.setConnectionId("main");
        metaData.setQuery("SELECT * FROM t0_Tasks where Status = 'R' order by CreationDate DESC, Priority");
        if (RowCounter.countRows(metaData,true) > 0) {
            metaData.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(metaData)) {
                taskData = createTaskData(metaData.getCursor());
                tasks.add(taskData);

                metaData.getCursor().moveToNext();
            }
        }
        metaData.closeDataConnection();
        metaData.destroy();
        metaData = null;

        if (showAll) {
            // This group's source is built through DataSourceFactory, which is given the
            // connection id and query directly.
            metaData =  DataSourceFactory.createDataSource(null, "main", "SELECT * FROM t0_Tasks where Status = 'A' order by CreationDate DESC, Priority");
            if (RowCounter.countRows(metaData,true) > 0) {
                metaData.getCursor().moveToFirst();
                while (!CursorEndChecker.isCursorAtEnd(metaData)) {
                    taskData = createTaskData(metaData.getCursor());
                    tasks.add(taskData);

                    metaData.getCursor().moveToNext();
                }
            }
            metaData.closeDataConnection();
            metaData.destroy();
            metaData = null;


            metaData = new fpGenericDataSource(null);
            metaData.setConnectionId("main");
            metaData.setQuery("SELECT * FROM t0_Tasks where Status = 'P' order by CreationDate DESC, Priority");
            if (RowCounter.countRows(metaData,true) > 0) {
                metaData.getCursor().moveToFirst();
                while (!CursorEndChecker.isCursorAtEnd(metaData)) {
                    taskData = createTaskData(metaData.getCursor());
                    tasks.add(taskData);

                    metaData.getCursor().moveToNext();
                }
            }
            metaData.closeDataConnection();
            metaData.destroy();
            metaData = null;


            metaData = new fpGenericDataSource(null);
            metaData.setConnectionId("main");
            // 'F' rows and rows with a blank status are grouped together and listed last.
            metaData.setQuery("SELECT * FROM t0_Tasks where (Status = 'F' or Status = '') order by CreationDate DESC, Priority");
            if (RowCounter.countRows(metaData, true) > 0) {
                metaData.getCursor().moveToFirst();
                while (!CursorEndChecker.isCursorAtEnd(metaData)) {
                    taskData = createTaskData(metaData.getCursor());
                    tasks.add(taskData);

                    metaData.getCursor().moveToNext();
                }
            }
            metaData.closeDataConnection();
            metaData.destroy();
            metaData = null;

        }

        // When nothing matched, for example an unchecked switch with no 'E' or 'R' rows, one
        // placeholder row is added. It has view type 2, so it gets no swipe menu.
        if (tasks.size() == 0) {
            taskData = new TaskData();
            taskData.isEmpty = true;
            tasks.add(taskData);
        }

        // Clears the refreshing state, including the one the pull gesture started, once loading
        // has finished.
        swipeRefresh.setRefreshing(false);

        // A new adapter is needed because tasks now refers to a new list that the old adapter does
        // not hold.
        adapter = new TasksAdapter(this, tasks);
        tasksList.setAdapter(adapter);
    }

    /**
     * Reads the cursor's current row by column name. The Status text is mapped to an ItemStatus
     * through cQueuePersistence, and NumRetries is read as a float.
     */
    public TaskData createTaskData (pCursor cursor) {
        TaskData taskData = new TaskData();
        taskData.Code = cursor.getInt("Code");
        taskData.Class = cursor.getString("Class");
        taskData.Status= cQueuePersistence.getItemStatusFromStatus(cursor.getString("Status"));
        taskData.Description= cursor.getString("Description");
        taskData.LastError= cursor.getString("LastError");

        taskData.CreationDate = cursor.getString("CreationDate");
        taskData.FinalizationDate = cursor.getString("FinalizationDate");
        taskData.NextExecutionDate = cursor.getString("NextExecutionDate");

        taskData.NumRetries = cursor.getFloat("NumRetries");

        return taskData;
    }

    public void gotoSelectTask(int taskCode) {

    }

    /**
     * Asks persistence to retry the task now, then patches the in-memory copy to Retrying with a
     * next execution of now, so the card updates without a reload. The row keeps its position
     * until the next GetTasks.
     */
    public void runNowTask ( TaskData data ) {
        if (data != null){
            cQueuePersistence.retryNow(data.Code);

            data.NextExecutionDate = pBasics.getFieldFromDate(new Date());
            data.Status = cQueueManager.ItemStatus.Retrying;

            adapter.notifyDataSetChanged();
            inoutToast.ShowInformationToast(cCommon.getLanguageString(R.string.TASK_SUCCESS_RUNNOW));
        }
    }

    /**
     * Removes the task from persistence and then removes this object from the adapter's list. If
     * the last task is removed, no placeholder appears until the next GetTasks.
     */
    public void deleteTask ( TaskData data ) {
        if (data != null) {
            cQueuePersistence.deleteTask(data.Code);

            tasks.remove(data);
            adapter.notifyDataSetChanged();
            inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.TASK_SUCCESS_DELETE));
        }
    }

    /**
     * Takes a color resource id, as returned by cInterface.getColorElementAsResource, and resolves
     * it to a color value.
     */
    public void setStatusBarColor(@ColorRes int colorRes) {
        int color = ContextCompat.getColor(this, colorRes);
        Window window = getWindow();
        // setStatusBarColor has no effect without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }


    /**
     * Shows the same question text as the delete-finished button, but an OK answer runs
     * ClearOldTasksListener, which clears old elements instead of finished ones. It returns true,
     * the value a long-click handler uses to report the event as consumed.
     */
    public final boolean showDeleteFinishedDialog(View view) {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.QUESTION_DELETE_FINISHED_TASKS),
                pCloudTasksActivity.this,
                new ClearOldTasksListener(this));
        return (true);
    }


    /**
     * Static forwarder that calls showDeleteFinishedDialog on the given activity.
     */
    public static boolean handleLongClickDelete(pCloudTasksActivity tasksActivity, View view) {
        return tasksActivity.showDeleteFinishedDialog(view);
    }

    /**
     * Static forwarder that opens the task popup on the given activity.
     */
    public static void openTaskPopup(pCloudTasksActivity tasksActivity, TaskData taskData) {
        tasksActivity.showTaskPopup(taskData);
    }

    /**
     * Fills the header's user and company info. The company/store line is forced to one
     * end-aligned line. When logged in with a company and store selected it reads "Company ·
     * Store" with the company part bold; for example "North · Main" bolds characters 0 to 5. When
     * logged out, the user block is hidden.
     */
    public void adjustHeaderInfo () {

        final TextView userName = (TextView) findViewById(R.id.textview_UserName);
        final TextView userEmail = (TextView) findViewById(R.id.textview_UserEmail);
        final TextView companyStore = (TextView) findViewById(R.id.textview_CompanyStoreSelected);
        final RoundedImageView userImage = findViewById(R.id.image_user);

        // Tapping the user image regenerates the header with true as the last argument, whereas
        // the header is first built with false.
        if (userImage != null) {
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cProfileInfo.GenerateUserHeader(userName, userEmail, userImage, companyStore, true);
                }
            });
        }

        if (pBasics.IsFullSize()) {

            companyStore.setMaxLines(1);
            companyStore.setMinLines(1);
            companyStore.setLines(1);
            companyStore.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);

            if (cCloudCommon.isLogged()) {
                if (cCloudCommon.isCompanyAndStoreSelected()) {
                    String sTmp = cCloudCommon.getSelectedCompanyName() + " · " + cCloudCommon.getSelectedStoreName();
                    Spannable spannable = new SpannableString(sTmp);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, cCloudCommon.getSelectedCompanyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    companyStore.setText(spannable);
                } else
                    companyStore.setText("");
                findViewById(R.id.rl_UserInfo).setVisibility(View.VISIBLE);
                cProfileInfo.GenerateUserHeader(userName, userEmail, userImage, companyStore, false);
            } else {
                companyStore.setText("");
                // INVISIBLE hides the user info while keeping its space in the header layout.
                findViewById(R.id.rl_UserInfo).setVisibility(View.INVISIBLE);
            }
        } else {
            companyStore.setMaxLines(1);
            companyStore.setMinLines(1);
            companyStore.setLines(1);
            companyStore.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);

            if (cCloudCommon.isLogged()) {
                if (cCloudCommon.isCompanyAndStoreSelected()) {
                    String sTmp = cCloudCommon.getSelectedCompanyName() + " · " + cCloudCommon.getSelectedStoreName();
                    Spannable spannable = new SpannableString(sTmp);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, cCloudCommon.getSelectedCompanyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    companyStore.setText(spannable);
                } else
                    companyStore.setText("");
                findViewById(R.id.rl_UserInfo).setVisibility(View.VISIBLE);
                cProfileInfo.GenerateUserHeader(userName, userEmail, userImage, companyStore, false);
            }  else {
                companyStore.setText("");
                findViewById(R.id.rl_UserInfo).setVisibility(View.INVISIBLE);
            }
        }

    }

}
