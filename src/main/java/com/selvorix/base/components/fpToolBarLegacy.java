/*
 * Shows a list of fpAction commands either as a grid of buttons or as items in the host activity's
 * options menu, and keeps each action's enabled flag in step with one or two pCursor objects. The
 * layout mode comes from pBasics.isPlus8Inch() and IsCardUnbound: a full-size grid, a narrow grid
 * with one column per action, or the options menu. CreateVisualComponent builds the grid and
 * registers cursor listeners, then a pre-draw listener records the measured height and calls Show,
 * which either attaches a gsToolBarAdapter over the shared actions list or asks for the menu to be
 * rebuilt through OMC. Cursor moves flow through the Cursor*Event methods into CursorChanged and
 * CursorChangedSC, which set enabled flags and then refresh the adapter or call UpdateMenu.
 */
package com.selvorix.base.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.AbsListLayoutHelper;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.components.ui.UiDrawables;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

public class fpToolBarLegacy extends fpEditBaseControl {
    /**
     * Column count used only when pBasics.isPlus8Inch() is true; in the IsCardUnbound layout
     * CreateVisualComponent overwrites it with 4, and Show and the Add* methods later reset the
     * grid to one column per action.
     */
    public int NumeroColumnas;
    public String fieldNombre;
    public String fieldImagen;
    /**
     * Selects the narrow grid layout when pBasics.isPlus8Inch() is false; when both are false, the
     * actions go to the options menu instead and gridView is never created.
     */
    public boolean IsCardUnbound;
    public GridView gridView;
    public Cursor dataCursor;
    /**
     * Second cursor whose position gates only the Insert action; it is wired to the *SC listeners
     * in CreateVisualComponent, so it must be set before that call.
     */
    public pCursor subscriberCursor = null;
    public gsToolBarAdapter adapter = null;
    public OnActionListChanged onActionListChanged;
    /**
     * Set by OMC each time the options menu is built; Dispose uses it to remove the items this
     * toolbar added.
     */
    public Menu ActivityMenu = null;
    /**
     * Needed to request supportInvalidateOptionsMenu; while it is null, the menu is never rebuilt
     * by this class.
     */
    public AppCompatActivity ActivityForm = null;

    @Override
    public void SetValue(Object sourceCursor) {
    }

    @Override
    public Object GetValue() {
        return null;
    }

    // Listeners attached to the subscriber cursor
    public pCursor.OnCursorPositionChange positionChangeListenerSC = new pCursor.OnCursorPositionChange() {
        @Override
        public void onPositionChange(pCursor refCursor) {
            CursorPositionChangeEventSC(refCursor);
        }
    };
    /**
     * Forwards refreshes of the subscriber cursor to CursorRefreshedEventSC, which only ever
     * touches Insert actions.
     */
    public pCursor.OnCursorRefreshed refreshedListenerSC = new pCursor.OnCursorRefreshed() {
        @Override
        public void onRefreshed(pCursor refCursor) {
            CursorRefreshedEventSC(refCursor);
        }
    };
    public pCursor.OnCursorChanged changedListenerSC = new pCursor.OnCursorChanged() {
        @Override
        public void onChanged(pCursor refCursor) {
            CursorChangedEventSC(refCursor);
        }
    };
    /**
     * Stores whatever getDataSource/setDataSource are given; nothing else in this class reads it.
     */
    public Object dataSource3;
    @Override
    public Object getDataSource() {
        return dataSource3;
    }
    @Override
    public void setDataSource(Object sourceCursor) {
        dataSource3 = sourceCursor;
    }

    /**
     * RESOLVEDHEIGHT starts at 0 and is filled from the view's height on the first pre-draw with a
     * new height; RESOLVEDELEMENTWIDTH is that height plus HORIZONTALSEPARATION and is the
     * per-column width in the narrow grid, for example a height of 48 gives 51.
     */
    public int RESOLVEDHEIGHT, RESOLVEDELEMENTWIDTH;
    public int HORIZONTALSEPARATION;
    /**
     * Source of truth for all modes: the adapter holds this same list instance, and its indexes
     * double as menu item ids and orders.
     */
    public ArrayList<fpAction> actions;
    /**
     * Shadow copies holding only code and enabled flag, one per code seen by OMC; UpdateMenu
     * compares against them to decide whether the menu must be rebuilt.
     */
    public ArrayList<fpAction> menuActions;
    /**
     * Set by Show and cleared by Hide/HideNoDispose; while false, UpdateMenu does nothing and
     * ConstructMenu is allowed to run.
     */
    public boolean isShown;
    public fpToolBarLegacy ( Context context) {
        super(context);
        this.IsCardUnbound = false;
        this.NumeroColumnas=1;
        this.RESOLVEDHEIGHT = 0;
        this.RESOLVEDELEMENTWIDTH = 0;
        this.HORIZONTALSEPARATION = 3;

        this.actions = new ArrayList<fpAction>();
        this.menuActions = new ArrayList<fpAction>();
        this.isShown = false;
    }

    public void setOnActionListChanged(OnActionListChanged onActionListChanged) {
        this.onActionListChanged = onActionListChanged;
    }

    /**
     * Defers, via a Handler on the calling thread's looper, registering OMC and invalidating the
     * activity's menu, so the rebuild happens after the current work finishes. Does nothing once
     * isShown is true, which Show sets right after calling this.
     */
    public void ConstructMenu(Menu menu) {
        if (this.isShown) return;

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // OMC is registered before the invalidate request so that it is in place when the
                // menu is rebuilt.
                fpToolBarInterface.setOnMenuCreated(OMC);

                if (ActivityForm!=null)
                    ActivityForm.supportInvalidateOptionsMenu();
            }
        });
    }

    /**
     * Builds a new fpAction for one of the standard kinds, giving it a localized caption and an
     * icon whose drawable depends on pBasics.isPlus8Inch(); kinds other than Insert, Edit, Delete
     * and Cancel get neither caption nor icon.
     */
    public void AddStandardAction(String code, final pEnum.ToolBarAction tba) {
        fpAction act = new fpAction();
        act.setCode(code);
        act.setToolBarAction(tba);
        if (pBasics.isPlus8Inch()) {
            switch (tba) {
                case Insert:
                    act.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Insertar"));
                    act.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.add));
                    break;

                case Edit:
                    act.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Editar"));
                    act.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.edit));
                    break;

                case Delete:
                    act.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Eliminar"));
                    act.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.delete));
                    break;

                case Cancel:
                    act.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Cancelar"));
                    act.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.star));
                    break;
            }
        } else {
            switch (tba) {
                case Insert:
                    act.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Insertar"));
                    act.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.add_low));
                    break;

                case Edit:
                    act.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Editar"));
                    act.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.edit_low));
                    break;

                case Delete:
                    act.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Eliminar"));
                    act.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.delete_low));
                    break;

                case Cancel:
                    act.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Cancelar"));
                    act.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.star));
                    break;
            }
        }

        // The order equals the index the action is about to take, so with 3 actions already
        // present the new one gets order 3.
        act.setOrder(actions.size());

        this.actions.add(act);

        // The adapter reads the same actions list, so invalidating it is enough for the grid to
        // pick up the new entry.
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
        }

        // In the narrow layout the grid is resized to one column per action, each
        // RESOLVEDELEMENTWIDTH wide; for example 4 actions at 51 give a grid 204 wide. It is
        // removed and added back so the new layout params take effect.
        if (!pBasics.isPlus8Inch()) {
            if ((gridView != null) && (adapter != null)) {
                removeView(gridView);
                gridView.setNumColumns(adapter.getCount());
                gridView.setLayoutParams(new GridView.LayoutParams(adapter.getCount() * RESOLVEDELEMENTWIDTH, GridView.LayoutParams.MATCH_PARENT));
                addView(gridView);
            }
        }

        // Listeners are told after the list, adapter and grid are updated, so they see the final
        // state.
        if (this.onActionListChanged != null) this.onActionListChanged.Changed();

    }

    /**
     * Same as the code-based overload but decorates an fpAction the caller already built, keeping
     * its code and toolbar kind and overwriting its caption and icon for the four standard kinds.
     */
    public void AddStandardAction(final fpAction act) {
        act.setCode(act.getCode());
        if (pBasics.isPlus8Inch()) {
            switch (act.getToolBarAction()) {
                case Insert:
                    act.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Insertar"));
                    act.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.add));
                    break;

                case Edit:
                    act.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Editar"));
                    act.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.edit));
                    break;

                case Delete:
                    act.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Eliminar"));
                    act.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.delete));
                    break;

                case Cancel:
                    act.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Cancelar"));
                    act.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.star));
                    break;
            }
        } else {
            switch (act.getToolBarAction()) {
                case Insert:
                    act.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Insertar"));
                    act.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.add_low));
                    break;

                case Edit:
                    act.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Editar"));
                    act.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.edit_low));
                    break;

                case Delete:
                    act.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Eliminar"));
                    act.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.delete_low));
                    break;

                case Cancel:
                    act.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Cancelar"));
                    act.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.star));
                    break;
            }
        }

        act.setOrder(actions.size());

        this.actions.add(act);

        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
        }

        if (!pBasics.isPlus8Inch()) {
            if ((gridView != null) && (adapter != null)) {
                removeView(gridView);
                gridView.setNumColumns(adapter.getCount());
                gridView.setLayoutParams(new GridView.LayoutParams(adapter.getCount() * RESOLVEDELEMENTWIDTH, GridView.LayoutParams.MATCH_PARENT));
                addView(gridView);
            }
        }

        if (this.onActionListChanged != null) this.onActionListChanged.Changed();

    }

    /**
     * Appends the action as given, without touching its caption, icon or order, then refreshes the
     * grid and notifies listeners like the standard overloads.
     */
    public void AddCustomAction(final fpAction action) {
        this.actions.add(action);
        if (adapter!=null)
            adapter.notifyDataSetInvalidated();

        if (!pBasics.isPlus8Inch()) {
            if ((gridView != null) && (adapter != null)) {
                removeView(gridView);
                gridView.setNumColumns(adapter.getCount());
                gridView.setLayoutParams(new GridView.LayoutParams(adapter.getCount() * RESOLVEDELEMENTWIDTH, GridView.LayoutParams.MATCH_PARENT));
                addView(gridView);
            }
        }

        if (this.onActionListChanged != null) this.onActionListChanged.Changed();
    }

    /**
     * Only has work in the options-menu mode; the grid modes leave their views in place.
     */
    @Override
    public void Dispose() {
        if (!pBasics.isPlus8Inch()&&(!this.IsCardUnbound)) {
            if (this.ActivityMenu != null) {
                // Menu items were added with the action's index as item id in OMC, so removing by
                // indexOf clears the items this toolbar created, for example ids 0, 1 and 2 for
                // three actions.
                for (final fpAction action : actions) {
                    this.ActivityMenu.removeItem(actions.indexOf(action));
                }

                fpToolBarInterface.removeOnMenuCreated();
            }

            fpToolBarInterface.removeOnMenuCreated();
        }
    }

    /**
     * Builds the grid for the grid modes, hooks the data and subscriber cursors, and arranges for
     * Show to run once the view has a measured height. In the options-menu mode no grid is created
     * and gridView stays null.
     */
    @Override
    public void CreateVisualComponent() {
        // Full-size layout: the control and the grid both fill the parent, and the column count
        // comes from NumeroColumnas.
        if (pBasics.isPlus8Inch()) {
            this.setSize(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT);

            this.gridView = new GridView(context);
            GridView.LayoutParams params = new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT);

            this.gridView.setLayoutParams(params);
            this.gridView.setVerticalSpacing(3);

        } else {
            // Narrow layout: the control wraps its content and aligns right, with the grid centred
            // vertically.
            if (IsCardUnbound) {
                this.setSize(GridView.LayoutParams.WRAP_CONTENT, GridView.LayoutParams.MATCH_PARENT);
                this.setGravity(Gravity.RIGHT);

                this.gridView = new GridView(context);
                this.gridView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, GridView.LayoutParams.MATCH_PARENT));
                this.gridView.setGravity(Gravity.CENTER_VERTICAL);
            }
        }

        // Shared grid setup for both grid modes; the menu mode skips it because gridView was not
        // created.
        if (pBasics.isPlus8Inch() || IsCardUnbound) {

            if (!pBasics.isPlus8Inch()) this.NumeroColumnas = 4;

            this.gridView.setVerticalScrollBarEnabled(false);
            this.gridView.setNumColumns(NumeroColumnas);

            this.gridView.setVerticalSpacing(3);
            this.gridView.setHorizontalSpacing(3);

            // Clicks are resolved through the adapter; a null item or a disabled action is
            // ignored, so only enabled actions run doAction.
            this.gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    fpAction action = (fpAction) gridView.getItemAtPosition(position);
                    if (action != null) {
                        if (action.getIsEnabled()) {
                            action.doAction(action);
                        }
                    }
                }
            });

            addView(this.gridView);

        }

        // Each listener is removed before it is added so a repeated call does not add a second
        // copy, then the position handler runs once so enabled flags reflect the cursor's current
        // row right away.
        if (getDataCursor() != null) {
            getDataCursor().removeOnCursorChanged(cursorChangedListener);
            getDataCursor().removeOnCursorPositionChange(cursorPositionListener);
            getDataCursor().removeOnCursorRefreshed(cursorRefreshedListener);

            getDataCursor().addOnCursorRefreshed(cursorRefreshedListener);
            getDataCursor().addOnCursorChanged(cursorChangedListener);
            getDataCursor().addOnCursorPositionChange(cursorPositionListener);

            cursorPositionListener.onPositionChange(getDataCursor());
        }

        // Same wiring for the subscriber cursor, using the *SC listeners that only affect Insert
        // actions.
        if (getDataCursorSubscriber() != null) {
            getDataCursorSubscriber().removeOnCursorChanged(changedListenerSC);
            getDataCursorSubscriber().removeOnCursorPositionChange(positionChangeListenerSC);
            getDataCursorSubscriber().removeOnCursorRefreshed(refreshedListenerSC);

            getDataCursorSubscriber().addOnCursorRefreshed(refreshedListenerSC);
            getDataCursorSubscriber().addOnCursorChanged(changedListenerSC);
            getDataCursorSubscriber().addOnCursorPositionChange(positionChangeListenerSC);

            positionChangeListenerSC.onPositionChange(getDataCursorSubscriber());
        }

        // Show the toolbar once the view height is known
        final ViewTreeObserver treeObserver = this.getViewTreeObserver();
        treeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Runs on every pre-draw until the height changes; while the height is still 0 it
                // matches the initial RESOLVEDHEIGHT and the listener stays registered.
                if (RESOLVEDHEIGHT==getHeight()) return true;

                RESOLVEDHEIGHT = getHeight();
                // The element width is derived here, before Show, because Show and the Add*
                // methods size the narrow grid from it.
                RESOLVEDELEMENTWIDTH=RESOLVEDHEIGHT+HORIZONTALSEPARATION;

                Show();

                // The captured observer may no longer be alive after the view is reattached, and
                // removing from a dead observer throws, so the check guards the removal.
                if (treeObserver.isAlive()) {
                    treeObserver.removeOnPreDrawListener(this);
                }

                return true;
            }
        });
    }

    /**
     * May return null, in which case Insert is enabled without regard to any second cursor.
     */
    public pCursor getDataCursorSubscriber() {
        return subscriberCursor;
    }

    public void setDataCursorSubscriber(pCursor dataCursor) {
        this.subscriberCursor = dataCursor;
    }

    /**
     * Starts at -2, a value no cursor position or the -1 "no row" marker can take, so the first
     * call always applies the enabled rules.
     */
    public int lastCursorPosition=-2;
    /**
     * Recomputes enabled flags from the main cursor position, where -1 means no row or no cursor,
     * then refreshes the grid or the menu.
     */
    public void CursorChanged(int position) {
        // Returning before lastCursorPosition is stored means a call with no actions yet does not
        // block the same position from being applied once actions are added.
        if (actions.size()<1) return;

        // Skips work when the position is unchanged, so flags changed elsewhere for the same
        // position are not recomputed here.
        if (lastCursorPosition==position) return;

        for (final fpAction action : actions) {
            switch (action.getToolBarAction()) {
                case Insert:
                    // Insert depends on the subscriber cursor, not on position: enabled when there
                    // is no subscriber, or when its cursor exists and sits on a row at index 0 or
                    // more.
                    if (getDataCursorSubscriber()==null) {
                        action.setIsEnabled(true);
                    } else {
                        if ((getDataCursorSubscriber().getCursor() != null) && (getDataCursorSubscriber().getCursor().getPosition() >= 0))
                            action.setIsEnabled(true);
                        else action.setIsEnabled(false);
                    }
                    break;

                // Edit and Delete need a current row: position 3 enables them, position -1
                // disables them.
                case Edit:
                case Delete:
                    if (position>=0)
                        action.setIsEnabled(true);
                    else
                        action.setIsEnabled(false);
                    break;
                // Any other action kind, including Cancel and custom actions, is always enabled
                // here.
                default:
                    action.setIsEnabled(true);
            }
        }

        lastCursorPosition=position;

        if (adapter!=null)
            this.adapter.notifyDataSetChanged();

        // The grid modes are handled by the adapter refresh above; only the menu mode needs
        // UpdateMenu.
        if (pBasics.isPlus8Inch()||(IsCardUnbound)) return;
        UpdateMenu();
    }

    /**
     * Own sentinel for the subscriber cursor, starting at -2 for the same reason as
     * lastCursorPosition.
     */
    public int lastCursorPositionSC=-2;
    /**
     * Only Insert is affected: it is enabled when the subscriber position is 0 or more and
     * disabled at -1. Other actions keep whatever CursorChanged last set.
     */
    public void CursorChangedSC(int position) {
        if (actions.size()<1) return;

        if (lastCursorPositionSC==position) return;

        for (final fpAction action : actions) {
            switch (action.getToolBarAction()) {
                case Insert:
                    if (position>=0)
                        action.setIsEnabled(true);
                    else
                        action.setIsEnabled(false);
                    break;
            }
        }

        lastCursorPositionSC=position;

        if (adapter!=null)
            this.adapter.notifyDataSetChanged();

        if (pBasics.isPlus8Inch()||(IsCardUnbound)) return;
        UpdateMenu();
    }


    /**
     * Applies the current cursor position first, then either requests the options menu or attaches
     * the grid adapter.
     */
    public void Show() {
        if (getDataCursor() != null) {
            cursorPositionListener.onPositionChange(getDataCursor());
        }

        // In menu mode ConstructMenu is called while isShown is still false, so it proceeds, and
        // the flag is set afterwards.
        if ((!pBasics.isPlus8Inch())&&(!IsCardUnbound)) {
            this.ConstructMenu(this.ActivityMenu);
            this.isShown = true;
            return;
        }

        // A new adapter is built on each call, over the same actions list instance.
        adapter = new gsToolBarAdapter(context, actions);
        gridView.setAdapter(adapter);

        if (!pBasics.isPlus8Inch()) {
            if (gridView != null) {
                if (adapter != null) {
                    int len = adapter.getCount();
                    // An empty list still gets one column, so the grid keeps a width of one
                    // element instead of 0.
                    if (len==0) len = 1;
                    removeView(gridView);
                    gridView.setNumColumns(len);
                    // Grid width is the column count times RESOLVEDELEMENTWIDTH; for 3 actions at
                    // 51 it is 153.
                    gridView.setLayoutParams(new GridView.LayoutParams(len * RESOLVEDELEMENTWIDTH, GridView.LayoutParams.MATCH_PARENT));
                    addView(gridView);
                }
            }
        }

        this.isShown = true;
    }

    /**
     * Copies enabled flags from actions onto the matching menuActions entries by code, and
     * schedules a menu rebuild only when at least one flag actually changed.
     */
    public void UpdateMenu() {
        if (!this.isShown) return;
        boolean needToInvalidate = false;
        // If several actions share a code, each of them is compared with every menuActions entry
        // of that code.
        for (final fpAction actionReal : actions) {
            if (menuActions != null) {
                for (final fpAction actionMenu : menuActions) {
                    if (pBasics.isEquals(actionReal.getCode(), actionMenu.getCode())) {
                        if (actionReal.getIsEnabled()!=actionMenu.getIsEnabled()) {
                            actionMenu.setIsEnabled(actionReal.getIsEnabled());
                            needToInvalidate = true;
                        }
                    }
                }
            }
        }

        // The rebuild is posted rather than done inline, mirroring ConstructMenu, so OMC runs on
        // the next menu creation with the new flags.
        if (needToInvalidate) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fpToolBarInterface.setOnMenuCreated(OMC);
                    if (ActivityForm != null) ActivityForm.supportInvalidateOptionsMenu();
                }
            });

        }
    }

    /**
     * Clears isShown and, in menu mode, also runs Dispose, removing the menu items. In the narrow
     * grid mode the grid is detached and the adapter dropped, so a later Show builds a fresh one.
     */
    public void Hide() {
        this.isShown = false;
        if ((!pBasics.isPlus8Inch())&&(!IsCardUnbound)) {
            Dispose();
            return;
        }

        // In the full-size mode nothing is detached; only isShown changes.
        if (!pBasics.isPlus8Inch()) {
            if (gridView != null) {
                if (adapter != null) {
                    removeView(gridView);
                    adapter = null;
                }
            }
        }
    }

    /**
     * Like Hide but leaves the options menu items in place in menu mode, only clearing isShown.
     */
    public void HideNoDispose() {
        this.isShown = false;
        if ((!pBasics.isPlus8Inch())&&(!IsCardUnbound)) {
            return;
        }

        if (!pBasics.isPlus8Inch()) {
            if (gridView != null) {
                if (adapter != null) {
                    removeView(gridView);
                    adapter = null;
                }
            }
        }
    }



    /**
     * Runs when a menu is created: stores the menu, records each action's code and enabled flag in
     * menuActions, and adds a MenuItem for those actions that belong to this kind of menu.
     */
    public fpToolBarInterface.OnMenuCreated OMC = new fpToolBarInterface.OnMenuCreated() {
        @Override
        public void MenuCreatedEvent(fpToolBarInterface.MenuKind menuKind, Menu menu) {
            ActivityMenu = menu;
            // menuActions is created in the constructor, so this only matters if it was set to
            // null elsewhere.
            if (menuActions == null) menuActions = new ArrayList<fpAction>();

            for (final fpAction action : actions) {

                boolean createIt;
                int grouId = 0;
                boolean foundAction = false;

                // Existing shadow entries are updated in place; a new code gets a new entry, so
                // menuActions holds at most one entry per code added through here.
                for (final fpAction actionx : menuActions) {
                    if (pBasics.isEquals(action.getCode(), actionx.getCode())) {
                        actionx.setIsEnabled(action.getIsEnabled());
                        foundAction = true;
                    }
                }

                if (!foundAction) {
                    fpAction newAction = new fpAction();
                    newAction.setCode(action.getCode());
                    newAction.setIsEnabled(action.getIsEnabled());
                    menuActions.add(newAction);
                }

                // Activity menus get only the "Continuar" action and actions with
                // isTopBarForced(); Drawer menus get everything else; any other menu kind gets
                // every action.
                switch (menuKind) {
                    case Activity:
                        if ((pBasics.isEquals(action.getCode(), "Continuar")) || (action.isTopBarForced())) {
                            createIt = true;
                        } else {
                            createIt = false;
                        }
                        break;

                    case Drawer:
                        createIt = !((pBasics.isEquals(action.getCode(), "Continuar")));
                        if (action.isTopBarForced()) {
                            createIt = false;
                        }
                        break;

                    default:
                        createIt = true;
                        break;
                }

                if (createIt) {
                    if (menuKind != fpToolBarInterface.MenuKind.Drawer) {
                        grouId = 0;
                    } else {
                        // Drawer items go into the group whose id resource is named user_group;
                        // getIdentifier returns 0 when no such resource exists, which falls back
                        // to group 0.
                        grouId = context.getResources().getIdentifier("id/user_group", null, context.getPackageName());
                    }
                    // Item id and order are both the action's index in actions, which the click
                    // listener and Dispose rely on to map back. indexOf finds the first
                    // occurrence, so the same instance listed twice gets one id.
                    final MenuItem mi = menu.add(grouId, actions.indexOf(action), actions.indexOf(action), action.getCaption());
                    Drawable drawable = null;

                    // String icons are looked up with "_low" appended, while Drawable icons are
                    // used as given.
                    if (action.getBitmapResource() instanceof String) {
                        drawable = cComponentsCommon.INSTANCE.getDrawable((String) action.getBitmapResource() + "_low");
                    } else {
                        drawable = (Drawable) action.getBitmapResource();
                    }

                    // Insert always shows in the action bar with its text; other items appear
                    // there only if there is room.
                    if (action.getToolBarAction() == pEnum.ToolBarAction.Insert) {
                        MenuItemCompat.setShowAsAction(mi, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
                    } else {
                        MenuItemCompat.setShowAsAction(mi, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
                    }

                    // Disabled items get a dimmed icon (alpha 100 of 255) as well as being
                    // disabled.
                    if (action.getIsEnabled()) {
                        if (drawable != null) drawable.setAlpha(255);
                    } else {
                        if (drawable != null) drawable.setAlpha(100);
                    }

                    mi.setEnabled(action.getIsEnabled());
                    mi.setIcon(drawable);
                    mi.setVisible(true);

                    mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The item id is the action's index in actions, so id 2 maps back to
                            // actions.get(2); this holds only while the list is not reordered
                            // between menu builds.
                            fpAction clickedAction = actions.get(item.getItemId());
                            if ((clickedAction != null) && (clickedAction.getIsEnabled()))
                                clickedAction.doAction(clickedAction);
                            // Returning false leaves the click unconsumed, so the normal menu
                            // handling of the activity still runs after doAction.
                            return false;
                        }
                    });
                }
            }
        }
    };



    /**
     * A null pCursor or a missing underlying cursor is reported as position -1, which disables
     * Edit and Delete.
     */
    @Override
    public void CursorChangedEvent(pCursor refCursor) {
        if (refCursor!=null) {
            if (refCursor.getCursor()!=null) {
                CursorChanged(refCursor.getCursor().getPosition());
            } else CursorChanged(-1);
        } else CursorChanged(-1);
    }
    /**
     * Same mapping as CursorChangedEvent, so a position move and a data change lead to the same
     * enabled rules.
     */
    @Override
    public void CursorPositionChangeEvent(pCursor refCursor) {
        if (refCursor ==null) {
            CursorChanged(-1);
        } else if (refCursor.getCursor()!=null) {
            CursorChanged(refCursor.getCursor().getPosition());
        } else CursorChanged(-1);
    }

    /**
     * A refresh is treated like a change, using the cursor's position after the refresh.
     */
    @Override
    public void CursorRefreshedEvent(pCursor refCursor) {
        if (refCursor!=null) {
            if (refCursor.getCursor()!=null) {
                CursorChanged(refCursor.getCursor().getPosition());
            } else CursorChanged(-1);
        } else CursorChanged(-1);
    }

    /**
     * Subscriber-cursor counterpart of CursorChangedEvent: no pCursor or no underlying cursor
     * means -1, which disables Insert.
     */
    public void CursorChangedEventSC(pCursor refCursor4) {
        if (refCursor4!=null) {
            if (refCursor4.getCursor()!=null) {
                CursorChangedSC(refCursor4.getCursor().getPosition());
            } else CursorChangedSC(-1);
        } else CursorChangedSC(-1);
    }
    public void CursorPositionChangeEventSC(pCursor refCursor4) {
        if (refCursor4 ==null) {
            CursorChangedSC(-1);
        } else if (refCursor4.getCursor()!=null) {
            CursorChangedSC(refCursor4.getCursor().getPosition());
        } else CursorChangedSC(-1);
    }

    public void CursorRefreshedEventSC(pCursor refCursor4) {
        if (refCursor4!=null) {
            if (refCursor4.getCursor()!=null) {
                CursorChangedSC(refCursor4.getCursor().getPosition());
            } else CursorChangedSC(-1);
        } else CursorChangedSC(-1);
    }

    /**
     * Turns each fpAction into a button view for the grid, styled by pBasics.isPlus8Inch(), with
     * disabled actions drawn at 30% opacity.
     */
    public class gsToolBarAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<fpAction> actions;

        public gsToolBarAdapter(Context context, ArrayList<fpAction> actions) {
            this.context = context;
            // The list is kept by reference, so changes to the toolbar's actions show up after a
            // notify without rebuilding the adapter.
            this.actions = actions;
        }

        @Override
        public int getCount() {
            return this.actions.size();
        }

        @Override
        public Object getItem(int position) {
            try {
                return this.actions.get(position);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning false makes the grid ask isEnabled for each position, so disabled actions are
         * not clickable.
         */
        @Override
        public boolean areAllItemsEnabled()
        {
            return false;
        }

        /**
         * An out-of-range position is treated as disabled instead of throwing.
         */
        @Override
        public boolean isEnabled(int position)
        {
            try {
                return (actions.get(position).getIsEnabled());
            } catch(Exception ex) {
                return false;
            }
        }


        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;

            // Both margins are 6 dp converted to pixels, used for the button corners, layer offset
            // and image padding.
            int mainMargin = pBasics.DPtoPixels(6);
            int imageMargin = pBasics.DPtoPixels(6);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (pBasics.isPlus8Inch()) {
                rowView = inflater.inflate(R.layout.toolbar_item, parent, false);

                GridView realGrid = (GridView) parent;
                // The integer cell width is divided by 1.20: a grid 600 wide with 4 columns gives
                // 150, then 125.
                int finalWidth = (int) ((realGrid.getWidth() / realGrid.getNumColumns()) / 1.20);


                AbsListLayoutHelper.applyListLayoutParams(GridView.LayoutParams.MATCH_PARENT, finalWidth, rowView);

                switch (actions.get(position).getToolBarAction()) {
                    case Delete:
                        UiDrawables cDnw = new UiDrawables();
                        cDnw.setColors(0xf0e0e0e0, cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardred", ""));
                        cDnw.setCorners(mainMargin, mainMargin, mainMargin, mainMargin);
                        cDnw.setLayerDisplacement(mainMargin);

                        rowView.setBackground(cDnw.generateKeyboardDrawable());
                        ((TextView) rowView.findViewById(R.id.toolbar_item_textmain)).setTextColor(0xff424242);
                        break;

                    case Edit:
                        cDnw = new UiDrawables();
                        cDnw.setColors(0xf0e0e0e0, cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardgreen", ""));
                        cDnw.setCorners(mainMargin, mainMargin, mainMargin, mainMargin);
                        cDnw.setLayerDisplacement(mainMargin);

                        rowView.setBackground(cDnw.generateKeyboardDrawable());
                        ((TextView) rowView.findViewById(R.id.toolbar_item_textmain)).setTextColor(0xff424242);
                        break;

                    case Insert:
                        cDnw = new UiDrawables();
                        cDnw.setColors(0xf0e0e0e0, cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardblue", ""));
                        cDnw.setCorners(mainMargin, mainMargin, mainMargin, mainMargin);
                        cDnw.setLayerDisplacement(mainMargin);

                        rowView.setBackground(cDnw.generateKeyboardDrawable());
                        ((TextView) rowView.findViewById(R.id.toolbar_item_textmain)).setTextColor(0xff424242);
                        break;

                    default:
                        cDnw = new UiDrawables();
                        cDnw.setColors(0xf0e0e0e0, cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardgeneric", ""));
                        cDnw.setCorners(mainMargin, mainMargin, mainMargin, mainMargin);
                        cDnw.setLayerDisplacement(mainMargin);

                        rowView.setBackground(cDnw.generateKeyboardDrawable());
                        ((TextView) rowView.findViewById(R.id.toolbar_item_textmain)).setTextColor(0xff424242);
                        break;
                }

                ((TextView) rowView.findViewById(R.id.toolbar_item_textmain)).setText(actions.get(position).getCaption());

                ((TextView) rowView.findViewById(R.id.toolbar_item_textmain)).setSingleLine(true);
                ((TextView) rowView.findViewById(R.id.toolbar_item_textmain)).setTypeface(psCommon.INSTANCE.getTf_Bold());

                // Actions without an icon keep the layout's default image view untouched.
                if (actions.get(position).getBitmapResource() != null) {
                    ImageView image = ((ImageView) rowView.findViewById(R.id.toolbar_item_image));

                    image.setPadding(imageMargin, imageMargin, imageMargin, imageMargin);

                    if (actions.get(position).getBitmapResource() instanceof String)
                        image.setImageDrawable(cComponentsCommon.INSTANCE.getDrawable((String) actions.get(position).getBitmapResource()));
                    else
                        image.setImageDrawable((Drawable) actions.get(position).getBitmapResource());

                    image.setColorFilter(0xff424242);
                }

                // Below pBasics.isPlus30() the opacity is applied as a zero-length AlphaAnimation
                // that fills after, otherwise through setAlpha; enabled views get 1 and disabled
                // views 0.3.
                if (actions.get(position).getIsEnabled()) {
                    if (!pBasics.isPlus30()) {
                        Animation anim = new AlphaAnimation(1f, 1f);
                        anim.setDuration(0);
                        anim.setFillAfter(true);
                        rowView.startAnimation(anim);
                    } else {
                        rowView.setAlpha(1f);
                    }
                } else {
                    if (!pBasics.isPlus30()) {
                        Animation anim = new AlphaAnimation(0.3f, 0.3f);
                        anim.setDuration(0);
                        anim.setFillAfter(true);
                        rowView.startAnimation(anim);
                    } else {
                        rowView.setAlpha(0.3f);
                    }
                }
            } else {
                // Compact layout: smaller item view without caption or coloured background, and
                // the grid itself gets top padding.
                rowView = inflater.inflate(R.layout.toolbar_item_little, parent, false);

                rowView.setPadding(0, 3, 0, 3);
                // The padding is set on the parent grid on every getView call, with the same
                // values each time.
                parent.setPadding(0, 12, 0, 0);

                GridView realGrid = (GridView) parent;
                int finalWidth = (int) ((realGrid.getWidth() / realGrid.getNumColumns()) / 1.20);

                AbsListLayoutHelper.applyListLayoutParams(GridView.LayoutParams.MATCH_PARENT, finalWidth, rowView);

                if (actions.get(position).getBitmapResource() != null) {
                    ImageView image = ((ImageView) rowView.findViewById(R.id.toolbar_item_image));
                    image.setPadding(imageMargin, imageMargin, imageMargin, imageMargin);

                    if (actions.get(position).getBitmapResource() instanceof String)
                        image.setImageDrawable(cComponentsCommon.INSTANCE.getDrawable((String) actions.get(position).getBitmapResource()));
                    else
                        image.setImageDrawable((Drawable) actions.get(position).getBitmapResource());

                    image.setColorFilter(0xffe0e0e0);
                }

                if (actions.get(position).getIsEnabled()) {
                    if (!pBasics.isPlus30()) {
                        Animation anim = new AlphaAnimation(1f, 1f);
                        anim.setDuration(0);
                        anim.setFillAfter(true);
                        rowView.startAnimation(anim);
                    } else {
                        rowView.setAlpha(1f);
                    }
                } else {
                    if (!pBasics.isPlus30()) {
                        Animation anim = new AlphaAnimation(0.3f, 0.3f);
                        anim.setDuration(0);
                        anim.setFillAfter(true);
                        rowView.startAnimation(anim);
                    } else {
                        rowView.setAlpha(0.3f);
                    }
                }
            }

            return rowView;
        }
    }

    /**
     * Called by the Add* methods after an action has been appended and the grid refreshed.
     */
    public interface OnActionListChanged {
        void Changed();
    }

    /**
     * Returns null until Show has run in a grid mode, and again after Hide in the narrow grid
     * mode.
     */
    public gsToolBarAdapter getAdapter() {
        return this.adapter;
    }

}
