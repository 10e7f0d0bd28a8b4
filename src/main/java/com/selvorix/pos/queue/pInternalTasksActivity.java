/*
 * Shows the device's internal task queue as a swipeable list and lets the user inspect, run again
 * or delete each task. GetTasks reads the t0_InternalTasks table into TaskData rows. The rows are
 * grouped by status code in a fixed order, and they fill one ArrayList that the activity and
 * TasksAdapter both hold. Swipe menu items and a pull-to-refresh gesture call back into the
 * activity. The activity edits that shared list and notifies the adapter, or reloads everything.
 * Each task's details open in a PopupWindow laid over the central layout, which can also copy a
 * fiscal JSON payload to the clipboard.
 */
package com.selvorix.pos.queue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cSwipeRefresh;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.download.RowCounter;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.selvorix.pos.queue.components.cInternalTaskCard;
import com.selvorix.pos.queue.structs.cAbonoObject;
import com.selvorix.pos.queue.structs.cTicketObject;
import com.selvorix.pos.queue.system.cInternalQueueManager;
import com.selvorix.pos.queue.system.cInternalQueuePersistence;
import com.selvorix.pos.themes.api.cInterface;

import app.db.CursorEndChecker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Builds the whole screen inside onCreate and keeps the list, its adapter and the open popup as
 * fields that the listeners read later.
 */
public class pInternalTasksActivity extends cGenericActivity {
    public static final String TAG = "pInternalTasksActivity";
    public static final Boolean TRUE_BOXED = true;

    //region internal class definitions

    public static class TaskData {
        public int Code;
        public String Class;
        public cInternalQueueManager.ItemStatus Status;
        public String Description;
        public String LastError;
        public String CreationDate;
        public Float NumRetries;
        public String FinalizationDate;
        public String NextExecutionDate;
        public String Data;
        /**
         * When true, this row is the empty-list marker that GetTasks adds if no task was found.
         * Every other field then keeps its default, so Status is null.
         */
        public boolean placeholder = false;
    }
    /**
     * Adapter over the activity's own tasks list. It holds the same ArrayList instance, so a
     * removal or edit made by the activity shows up after notifyDataSetChanged without a new
     * adapter.
     */
    public class TasksAdapter extends BaseAdapter {
        public ArrayList<TaskData> tasks;
        public Context context;
        public TasksAdapter(Context context, ArrayList<TaskData> tasks) {
            this.context = context;
            this.tasks = tasks;
        }

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int pos) {
            return tasks.get(pos);
        }

        /**
         * The id is only the position, so it is not stable for a task once rows before it are
         * removed.
         */
        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public int getViewTypeCount() {
            // Three view types: 0 for tasks that can still run, 1 for finished tasks and 2 for the
            // placeholder. The swipe menu creator and click handler depend on these exact numbers.
            return 3;
        }

        @Override
        public int getItemViewType(int pos) {
            // The placeholder is checked first because its Status is null, and switching on it
            // would throw.
            if (tasks.get(pos).placeholder)
                return 2;
            else {
                switch (tasks.get(pos).Status) {
                    case Pending: {
                        return 0;
                    }
                    case Unknown: {
                        return 0;
                    }
                    case Running: {
                        return 0;
                    }
                    case Finished: {
                        return 1;
                    }
                    case Error: {
                        return 0;
                    }
                    case Retriying: {
                        return 0;
                    }
                }
            }
            // Falls back to the placeholder type for any status value not listed above, which
            // gives that row no swipe menu.
            return 2;
        }

        //region getView
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Every view this adapter returns is a cInternalTaskCard, which is why the recycled
            // view can be cast directly.
            if (convertView == null) {
                TaskData item = tasks.get(pos);
                return new cInternalTaskCard(this.context, item, item.placeholder);
            }
            else {
                TaskData item = tasks.get(pos);
                boolean headerview = item.placeholder;
                cInternalTaskCard itc = (cInternalTaskCard) convertView;
                // A recycled card is reused only when its empty-marker flag matches the row. A
                // task card is never refilled as a placeholder, or the reverse; a new card is
                // built instead.
                if (headerview != itc.mIsEmpty)
                    itc = new cInternalTaskCard(this.context, item, item.placeholder);
                else
                    itc.setData(item, headerview);
                return itc;
            }
        }
        //endregion

    }
    //endregion

    public final Context context = this;
    /**
     * These fields are filled by initializeView and GetTasks. The menu and refresh listeners
     * assume both have run before any user gesture.
     */
    public cSwipeRefresh refreshLayout;
    public SwipeMenuListView taskList;
    public ArrayList<TaskData> tasks;
    public TasksAdapter adapter;
    public PopupWindow popupWindow;

    //region OnCreate,OnStart y OnStop

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The status bar is hidden and coloured on the window before initializeView sets the
        // content layout and loads the tasks.
        super.onCreate(savedInstanceState);
        HideStatusBar();
        setStatusBarColor(R.color.colorLoginMail);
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

    //endregion

    //region onActivityResult

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    //endregion

    //region Methods

    public void HideStatusBar() {
        // setSystemUiVisibility replaces the whole flag set, so only the fullscreen flag stays
        // active after this call.
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    public void continueCreationSequence() {
        initializeView();
    }

    public void initializeView() {
        // The content view must be set first, because every findViewById below looks inside this
        // layout.
        setContentView(R.layout.queue_activity_tasks);

        ((ImageView) findViewById(R.id.imageLogotipo)).setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logo_factorycloud", ""));

        findViewById(R.id.button_exit).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving the screen needs a confirmation. Only an OK result finishes the
                // activity, and any other result keeps it open.
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.QUESTION_EXIT_TASKS),pInternalTasksActivity.this,new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object data,pQuestion.DialogResult dialogResult) {
                        if (dialogResult== pQuestion.DialogResult.OK) {
                            finish();
                        }
                    }
                });
            }
        });

        LinearLayout lyBody = (LinearLayout) findViewById(R.id.layout_body);

        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture empties the current list and reloads it from the database.
                doClearItemsAndRefresh();
            }
        });

        // Builds a swipe menu for each row from its view type. Type 0 gets open, run and delete at
        // indices 0, 1 and 2. Type 1 gets open and delete at 0 and 1. Type 2 gets no items.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                if ((menu.getViewType() == 0) || (menu.getViewType() == 1)) {
                    SwipeMenuItem openItem = new SwipeMenuItem(
                            pInternalTasksActivity.this.getApplicationContext());
                    openItem.setBackground(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "taskeditbackground", ""));
                    openItem.setWidth(pBasics.dpToPx(pInternalTasksActivity.this, 60));
                    openItem.setTitle(cCommon.getLanguageString(com.selvorix.pos.R.string.TASK_OPEN));
                    openItem.setTitleSize(10);
                    openItem.setTitleColor(Color.WHITE);
                    openItem.setIcon(R.drawable.ict_magnify);
                    menu.addMenuItem(openItem);
                }

                // Only rows that can still run get the run-now item, and it sits between open and
                // delete.
                if (menu.getViewType() == 0) {
                    SwipeMenuItem retryItem = new SwipeMenuItem(
                            pInternalTasksActivity.this.getApplicationContext());
                    retryItem.setBackground(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "taskrunbackground", ""));
                    retryItem.setWidth(pBasics.dpToPx(pInternalTasksActivity.this, 60));
                    retryItem.setTitle(cCommon.getLanguageString(com.selvorix.pos.R.string.TASK_RUN));
                    retryItem.setTitleSize(10);
                    retryItem.setTitleColor(Color.WHITE);
                    retryItem.setIcon(R.drawable.ict_clock_fast);
                    menu.addMenuItem(retryItem);
                }

                if ((menu.getViewType() == 0) || (menu.getViewType() == 1)) {
                    SwipeMenuItem delItem = new SwipeMenuItem(
                            pInternalTasksActivity.this.getApplicationContext());
                    delItem.setBackground(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "taskdeletebackground", ""));
                    delItem.setWidth(pBasics.dpToPx(pInternalTasksActivity.this, 60));
                    delItem.setTitle(cCommon.getLanguageString(com.selvorix.pos.R.string.TASK_DELETE));
                    delItem.setTitleSize(10);
                    delItem.setTitleColor(Color.WHITE);
                    delItem.setIcon(R.drawable.ict_delete);
                    menu.addMenuItem(delItem);
                }

            }
        };

        taskList = (SwipeMenuListView)findViewById(R.id.taskslist);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into the shared tasks list, which matches the
                // adapter because both hold the same list.
                gotoSelectTask(tasks.get(position).Code);
            }
        });

        taskList.setMenuCreator(creator);
        taskList.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        taskList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The index meaning depends on the view type because finished rows lack the run
                // item. For example, index 1 runs the task on a type 0 row but deletes it on a
                // type 1 row.
                switch (menu.getViewType())
                {
                    case 0: // normal
                        switch (index) {
                            case 0:
                                showTaskPopup(tasks.get(position));
                                break;
                            case 1:
                                runnowTask(tasks.get(position));
                                break;
                            case 2:
                                deleteTask(tasks.get(position));
                                break;
                        }
                        break;
                    case 1: // finalizados
                        switch (index) {
                            case 0:
                                showTaskPopup(tasks.get(position));
                                break;
                            case 1:
                                deleteTask(tasks.get(position));
                                break;
                        }
                        break;
                    default:
                        break;
                }

                // Returning false lets the swipe list close the open menu after the action.
                return false;
            }
        });

        GetTasks();
    }

    /**
     * Rebuilds the task list from scratch with five queries run one after another on the calling
     * thread. Each query reads one status group, newest first and then by priority. The group
     * order E, R, A, P, then F or empty decides the display order. A new list and a new adapter
     * replace the old ones on each call.
     */
    public void GetTasks()  {
        tasks = new ArrayList<>();

        // The spinner is turned on here and off after the queries, all within this single
        // synchronous call.
        refreshLayout.setRefreshing(true);

        fpGenericDataSource jdgds = new fpGenericDataSource(null);
        jdgds.setConnectionId("main");
        jdgds.setQuery("SELECT * FROM t0_InternalTasks where Status = 'E' order by CreationDate DESC, Priority");

        // The cursor is only walked when the count reports rows. An empty status group adds
        // nothing and goes straight to closing the source.
        if (RowCounter.countRows(jdgds, true) > 0) {
            jdgds.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(jdgds)) {
                tasks.add(createTaskData(jdgds.getCursor()));
                jdgds.getCursor().moveToNext();
            }
        }
        // Each data source is closed and destroyed before the next one is created, so only one
        // query holds the connection at a time.
        jdgds.closeDataConnection();
        jdgds.destroy();
        jdgds = null;

        jdgds = new fpGenericDataSource(null);
        jdgds.setConnectionId("main");
        jdgds.setQuery("SELECT * FROM t0_InternalTasks where Status = 'R' order by CreationDate DESC, Priority");

        if (RowCounter.countRows(jdgds, true) > 0) {
            jdgds.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(jdgds)) {
                tasks.add(createTaskData(jdgds.getCursor()));
                jdgds.getCursor().moveToNext();
            }
        }
        jdgds.closeDataConnection();
        jdgds.destroy();
        jdgds = null;

        jdgds = new fpGenericDataSource(null);
        jdgds.setConnectionId("main");
        jdgds.setQuery("SELECT * FROM t0_InternalTasks where Status = 'A' order by CreationDate DESC, Priority");

        if (RowCounter.countRows(jdgds, true) > 0) {
            jdgds.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(jdgds)) {
                tasks.add(createTaskData(jdgds.getCursor()));
                jdgds.getCursor().moveToNext();
            }
        }
        jdgds.closeDataConnection();
        jdgds.destroy();
        jdgds = null;

        jdgds = new fpGenericDataSource(null);
        jdgds.setConnectionId("main");
        jdgds.setQuery("SELECT * FROM t0_InternalTasks where Status = 'P' order by CreationDate DESC, Priority");

        if (RowCounter.countRows(jdgds, true) > 0) {
            jdgds.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(jdgds)) {
                tasks.add(createTaskData(jdgds.getCursor()));
                jdgds.getCursor().moveToNext();
            }
        }
        jdgds.closeDataConnection();
        jdgds.destroy();
        jdgds = null;

        jdgds = new fpGenericDataSource(null);
        jdgds.setConnectionId("main");
        // Rows with an empty status are grouped with the F rows and are listed last.
        jdgds.setQuery("SELECT * FROM t0_InternalTasks where (Status = 'F' or Status = '') order by CreationDate DESC, Priority");

        if (RowCounter.countRows(jdgds, true) > 0) {
            jdgds.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(jdgds)) {
                tasks.add(createTaskData(jdgds.getCursor()));
                jdgds.getCursor().moveToNext();
            }
        }
        jdgds.closeDataConnection();
        jdgds.destroy();
        jdgds = null;

        // An empty result still gets one placeholder row, so the list can show its empty-state
        // card instead of nothing.
        if (tasks.size()==0) {
            TaskData nt = new TaskData();
            nt.placeholder = true;
            tasks.add(nt);
        }

        refreshLayout.setRefreshing(false);

        // The new adapter wraps the freshly built list, which becomes the one the activity edits
        // afterwards.
        adapter = new TasksAdapter( this,tasks);
        taskList.setAdapter(adapter);
    }

    /**
     * Copies one cursor row into a new TaskData. The cursor must already sit on a valid row, as
     * GetTasks ensures.
     */
    public TaskData createTaskData(pCursor data) {
        TaskData item = new TaskData();
        item.Code = data.getInt("Code");
        item.Class = data.getString("Class");
        // The stored status code is mapped to the ItemStatus enum that the adapter and popup
        // switch on.
        item.Status = cInternalQueuePersistence.GetItemStatusFromStatus(data.getString("Status"));
        item.Description = data.getString("Description");
        item.LastError = data.getString("LastError");
        item.CreationDate = data.getString("CreationDate");
        item.FinalizationDate = data.getString("FinalizationDate");
        item.NextExecutionDate = data.getString("NextExecutionDate");
        item.NumRetries = data.getFloat("NumRetries");
        item.Data = data.getString("Data");
        return item;
    }

    public void gotoSelectTask(int code) {

    }

    public void deleteTask(TaskData itemToDelete) {
        if (itemToDelete != null) {
            // Deletion goes ahead only if the persistence layer allows a manual delete for this
            // task. Otherwise the user only sees a warning.
            if (cInternalQueuePersistence.CanDeleteManually(itemToDelete)) {
                cInternalQueuePersistence.DeleteTask(itemToDelete.Code);
                // The row is removed from the database first and then from the shared list.
                // Deleting the last task leaves the list empty, because no placeholder is added
                // here.
                tasks.remove(itemToDelete);
                adapter.notifyDataSetChanged();
                inoutToast.ShowInformationToast(cCommon.getLanguageString(com.selvorix.pos.R.string.TASK_SUCCESS_DELETE));
            } else {
                inoutToast.ShowWarningToast(cCommon.getLanguageString(com.selvorix.pos.R.string.TASK_CANT_BE_DELETE));
            }
        }
    }

    public void runnowTask(TaskData itemToRun) {
        if (itemToRun != null) {
            // The retry is stored through the persistence layer. The in-memory row is then updated
            // to match, so its card changes without a reload.
            cInternalQueuePersistence.RetryNow(itemToRun.Code);
            // The next run time is set to now and the status to Pending, which is what the popup
            // then shows for this task.
            itemToRun.NextExecutionDate = pBasics.getFieldFromDate(new Date());
            itemToRun.Status = cInternalQueueManager.ItemStatus.Pending;
            adapter.notifyDataSetChanged();
            inoutToast.ShowInformationToast(cCommon.getLanguageString(com.selvorix.pos.R.string.TASK_SUCCESS_RUNNOW));
        }
    }

    /**
     * Clears and redraws the old list before GetTasks replaces it, so stale rows are not shown
     * during the reload.
     */
    public void doClearItemsAndRefresh() {
        if (tasks != null)
            tasks.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (taskList != null)
            taskList.invalidate();
        GetTasks();
    }

    public void setStatusBarColor(@ColorRes int color) {
        int statusBarColor = ContextCompat.getColor(this, color);

        Window window = getWindow();

        // let the window draw the status bar background
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The status bar colour only takes effect because the window was told above to draw the
        // system bar backgrounds.
        window.setStatusBarColor(statusBarColor);
    }

    /**
     * Used as the popup's touch interceptor. Returning false means it never consumes an event, so
     * touches reach the popup as usual.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            psCommon.INSTANCE.isExtendedLog();
            return false;
        }
    };

    private void logDebug(String message) {
        TRUE_BOXED.booleanValue();
    }

    /**
     * Builds a detail view for one task and shows it in a focusable PopupWindow over the central
     * layout. Any exception during building or showing is caught and printed, and no popup
     * appears.
     */
    public final void showTaskPopup(final TaskData task) {
        try {
            LayoutInflater layoutInflaterAndroid = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = layoutInflaterAndroid.inflate(R.layout.cloud_taskitem_popup, null);
            // The pattern prints numbers with no decimal places. For example, code 42 becomes
            // "#42", and the retry count 2.6 becomes "3".
            DecimalFormat formatter = new DecimalFormat("0");

            ((TextView)mView.findViewById(R.id.task_text_code)).setText("#" + formatter.format(task.Code));
            ((TextView)mView.findViewById(R.id.task_text_kind)).setText(psCommon.INSTANCE.getMasterLanguageString("KIND_" + task.Class));
            ((TextView)mView.findViewById(R.id.task_text_description)).setText(task.Description);
            ((ImageView)mView.findViewById(R.id.task_image_status)).setImageDrawable(TextDrawable.builder().beginConfig().useFont(cMainObject.INSTANCE.getTf_Bold()).fontSize(pBasics.dpToPx(psCommon.INSTANCE.getContext(),20)).textColor(cInternalTaskCard.getTextColor(task.Status)).bold().endConfig().buildRound(cInternalTaskCard.getInitials(task.Status),cInternalTaskCard.getColor(task.Status)));
            ((TextView)mView.findViewById(R.id.task_text_status)).setText(cInternalTaskCard.getStatusName(task.Status));
            LinearLayout layoutError = ((LinearLayout)mView.findViewById(R.id.layout_error));
            TextView textError = ((TextView)mView.findViewById(R.id.task_text_error));

            // The error block is shown only for Error and Retriying tasks. If LastError is null or
            // empty, a generic unknown-error text takes its place.
            if ((task.Status== cInternalQueueManager.ItemStatus.Error) || (task.Status== cInternalQueueManager.ItemStatus.Retriying)) {
                layoutError.setVisibility(View.VISIBLE);
                if (pBasics.isNotNullAndEmpty(task.LastError)) textError.setText(task.LastError);
                else textError.setText(psCommon.INSTANCE.getMasterLanguageString("ERROR_DESCONOCIDO"));
            }
            else {
                layoutError.setVisibility(View.GONE);
                textError.setText("");
            }

            TextView textRetries = ((TextView)mView.findViewById(R.id.task_text_retries));

            // NumRetries is unboxed here, so a null value would throw and the catch below would
            // skip the popup. INVISIBLE hides the retries block but keeps its space.
            if (task.NumRetries<=0) mView.findViewById(R.id.layout_retries).setVisibility(View.INVISIBLE);
            else {
                mView.findViewById(R.id.layout_retries).setVisibility(View.VISIBLE);
                // Counts from 1 to 99 show the formatted number, and anything higher is capped to
                // the text "+99".
                if (task.NumRetries<=99) textRetries.setText(formatter.format(task.NumRetries));
                else textRetries.setText("+99");
            }

            // The creation date is shown as a culture-formatted date followed by the time in hours
            // and minutes.
            TextView textDateIn = ((TextView)mView.findViewById(R.id.task_text_datein));
            if(pBasics.isPlus8Inch()) {
                textDateIn.setText(pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(task.CreationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(task.CreationDate)));
            } else {
                textDateIn.setText(pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(task.CreationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(task.CreationDate)));
            }

            TextView textDateOutLabel = ((TextView)mView.findViewById(R.id.task_text_dateout_label));
            TextView textDateOutInfo = ((TextView)mView.findViewById(R.id.task_text_dateout));

            String dateout = "";

            // The second date's label and value depend on the status. Unknown has no case, so for
            // it both views keep their layout text.
            switch (task.Status) {
                case Error:
                    dateout = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(task.FinalizationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(task.FinalizationDate));
                    textDateOutLabel.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_ERROR"));
                    textDateOutInfo.setText(dateout);
                    break;
                case Pending:
                case Retriying:
                    if (pBasics.isNotNullAndEmpty(task.NextExecutionDate)) dateout = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(task.NextExecutionDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(task.NextExecutionDate));
                    else dateout = psCommon.INSTANCE.getMasterLanguageString("INMEDITATO");
                    textDateOutLabel.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_NEXT"));
                    textDateOutInfo.setText(dateout);
                    break;
                case Running:
                    dateout = psCommon.INSTANCE.getMasterLanguageString("TASK_PROCESANDO");
                    textDateOutLabel.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_NEXT"));
                    textDateOutInfo.setText(dateout);
                    break;
                case Finished:
                    dateout = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(task.FinalizationDate)) + " " + pBasics.getStringFromTimeHHMMCulture(pBasics.getDateFromField(task.FinalizationDate));
                    textDateOutLabel.setText(psCommon.INSTANCE.getMasterLanguageString("TASK_FECHA_FIN"));
                    textDateOutInfo.setText(dateout);
                    break;
            }

            // The JSON button is wired only for the PERF and PERA task classes. For other classes
            // its visibility is left as the layout sets it.
            if ((pBasics.isEquals("PERF",task.Class)) || (pBasics.isEquals("PERA",task.Class))) {
                ((Button)mView.findViewById(R.id.button_json)).setVisibility(View.VISIBLE);
                ((Button)mView.findViewById(R.id.button_json)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (task.Class) {
                            case "PERF" : {
                                // The task's Data field is parsed as a ticket object. Its training
                                // flag picks the ticket store, and its till and number locate the
                                // ticket. Nothing is copied if the ticket is not found.
                                cTicketObject ticketObject = GsonFactory.createGson().fromJson(task.Data, cTicketObject.class);
                                sdTicket theticket = cTicket.getzTicket(ticketObject.Training).GetTicketByCodigo(ticketObject.Caja, ticketObject.Numticket);
                                if (theticket!=null) {
                                    String json = cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal()).preFiscalizeTicket(theticket);
                                    ClipboardManager clipboard = (ClipboardManager)psCommon.INSTANCE.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("JSON",json);
                                    clipboard.setPrimaryClip(clip);
                                    inoutToast.ShowInformationToast(psCommon.INSTANCE.getMasterLanguageString("JSON_COPIADO_AL_PORTAPAPELES"));
                                }
                                break;
                            }
                            case "PERA" : {
                                cAbonoObject abonoObject = GsonFactory.createGson().fromJson(task.Data, cAbonoObject.class);
                                sdTicket theticket = cTicket.getzTicket(abonoObject.Training).GetTicketByCodigo(abonoObject.Caja, abonoObject.Numticket);
                                // An amend needs both the new ticket and the ticket it amends. If
                                // either lookup fails, nothing is copied.
                                sdTicket theticketabonado = cTicket.getzTicket(abonoObject.Training).GetTicketByCodigo(abonoObject.CajaAbonado, abonoObject.NumticketAbonado);
                                if ((theticket!=null) && (theticketabonado!=null)) {
                                    String json = cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal()).preFiscalizeAmend(theticket, theticketabonado);
                                    ClipboardManager clipboard = (ClipboardManager)psCommon.INSTANCE.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("JSON",json);
                                    clipboard.setPrimaryClip(clip);
                                    inoutToast.ShowInformationToast(psCommon.INSTANCE.getMasterLanguageString("JSON_COPIADO_AL_PORTAPAPELES"));
                                }
                                break;
                            }
                        }
                    }
                });
            }

            ((Button)mView.findViewById(R.id.button_exit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            // The popup takes the central layout's current size and screen position, so it covers
            // exactly that area.
            final RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.layout_center);

            int width = mainLayout.getWidth();
            int height = mainLayout.getHeight();

            int[] viewLocation = new int[2];
            mainLayout.getLocationOnScreen(viewLocation);

            int x = viewLocation[0];
            int y = viewLocation[1];

            // The popup is stored in a field because the exit button's listener dismisses it later
            // through this field.
            popupWindow = new PopupWindow(mView, width, height, true );
            popupWindow.setAnimationStyle(R.style.popupanimation);

            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setTouchInterceptor(touchListener);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.update();

            // With NO_GRAVITY the x and y values are absolute screen coordinates, which match the
            // location read from the central layout.
            popupWindow.showAtLocation(mainLayout, Gravity.NO_GRAVITY, x, y);
        }
        catch (Exception ex) {
            // Any failure while building the popup is only printed, and the user sees no popup and
            // no message.
            ex.printStackTrace();
        }
    }

    //endregion

}
