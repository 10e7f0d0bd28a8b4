/*
 * Keeps a list of toolbar actions, turns them on or off from the row positions of two cursors, and
 * publishes them to the activity's menu through a shared fpToolBarAgregator. The main data cursor
 * drives Edit and Delete, which are enabled only while it is on a row, and the subscriber cursor
 * decides whether Insert is enabled. Insert and floating actions go to ShowFloatingAction instead
 * of the menu, and Edit and Delete never get menu items. Each other action becomes a MenuItem
 * whose id is its index in actions. Actions are added first; then CreateVisualComponent wires the
 * cursor listeners and calls Show, which registers with the aggregator. OMC fills a menu when it
 * is handed one, and UpdateMenu asks for a rebuild when enabled states differ from the copies in
 * menuActions.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.persistence.fpAction;

import java.util.ArrayList;

public class fpToolBar extends fpEditBaseControl {


    public int NumeroColumnas = 1;
    /**
     * Layout handed to the aggregator as the host for floating actions.
     */
    public RelativeLayout MAIN_LAYOUT = null;

    /**
     * When true, enabled states are still computed but the menu and aggregator are never touched.
     * Show skips ConstructMenu, both cursor handlers skip UpdateMenu, Hide does not dispose, and
     * Dispose does nothing.
     */
    public boolean IsCardUnbound = false;

    /**
     * Second cursor, whose position controls only the Insert action; while it is null,
     * CursorChanged keeps Insert enabled.
     */
    public pCursor dataCursorSubscriptor = null;
    public Object dataSource2;
    public Cursor dataCursor;
    public String fieldCodigo;
    public String fieldNombre;
    public String fieldImagen;
    public Menu ActivityMenu = null;
    public AppCompatActivity ActivityForm = null;

    /**
     * ConstructMenu, Dispose and UpdateMenu call this without a null check, so a bound toolbar
     * needs it set before Show runs; only ShowFloatingAction tolerates null.
     */
    public fpToolBarAgregator ToolBarAgregator = null;



    /**
     * These three listeners go on the subscriber cursor and send every notification to the SC
     * handlers, which change only Insert.
     */
    public pCursor.OnCursorPositionChange cursorPositionChangeListener = new pCursor.OnCursorPositionChange() {

        @Override
        public void onPositionChange(pCursor c) {
            CursorPositionChangeEventSC(c);
        }

    };

    public pCursor.OnCursorRefreshed cursorRefreshedListener2 = new pCursor.OnCursorRefreshed() {
        @Override
        public void onRefreshed(pCursor c) {
            CursorRefreshedEventSC(c);
        }
    };
    public pCursor.OnCursorChanged cursorChangedListener2 = new pCursor.OnCursorChanged() {
        @Override
        public void onChanged(pCursor c) {
            CursorChangedEventSC(c);
        }
    };

    public int RESOLVEDHEIGHT = 0;
    public int RESOLVEDELEMENTWIDTH = 0;
    public int HORIZONTALSEPARATION = 3;


    public fpToolBar(Context context) {
        super(context);
    }

    /**
     * An action's index in this list is also its menu item id; the click handler and Dispose look
     * actions up by that index, so entries must keep their places once a menu is built.
     */
    public ArrayList<fpAction> actions = new ArrayList<fpAction>();
    /**
     * Copies, holding only code and enabled flag, of each action OMC considers for a menu item;
     * UpdateMenu compares against them to decide whether to rebuild.
     */
    public ArrayList<fpAction> menuActions = new ArrayList<fpAction>();
    /**
     * Set only after ConstructMenu in Show; while it is false, UpdateMenu does nothing.
     */
    public boolean isShown = false;

    /**
     * Forcing CursorChanged with the last known position applies the Insert, Edit and Delete rules
     * to the new action at once, even though the position has not moved. The listener then runs
     * UpdateMenu whenever this action's enabled flag changes. Unlike AddStandardAction, no order
     * is set.
     */
    public void AddCustomAction (fpAction newAction) {
        actions.add(newAction);
        CursorChanged(lastCursorPosition, true);
        newAction.addActionListener(new fpAction.IActionListener() {
            @Override
            public void enabledChanged(fpAction action) {
                UpdateMenu();
            }

            @Override
            public void doAction(fpAction action, String param1, String param2) {
            }
        });
    }

    /**
     * Uses the larger icons when pBasics.isPlus8Inch() is true and the _low set otherwise; Insert
     * gets an icon but no caption, and Cancel uses the star in both cases. The order equals the
     * index the action takes in the list. Its enabled state is left for the next CursorChanged
     * that is forced or sees a new position.
     */
    public void AddStandardAction(String Code, pEnum.ToolBarAction ToolBarAction) {
        fpAction newAction = new fpAction();
        newAction.setCode(Code);
        newAction.setToolBarAction(ToolBarAction);

        if (pBasics.isPlus8Inch()) {
            switch (ToolBarAction) {
                case Insert:
                    newAction.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.add));
                    break;
                case Edit:
                    newAction.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Editar"));
                    newAction.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.edit));
                    break;
                case Delete:
                    newAction.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Eliminar"));
                    newAction.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.delete));
                    break;
                case Cancel:
                    newAction.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Cancelar"));
                    newAction.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.star));
                    break;
            }
        } else {
            switch (ToolBarAction) {
                case Insert:
                    newAction.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.add_low));
                    break;
                case Edit:
                    newAction.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Editar"));
                    newAction.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.edit_low));
                    break;
                case Delete:
                    newAction.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Eliminar"));
                    newAction.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.delete_low));
                    break;
                case Cancel:
                    newAction.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Cancelar"));
                    newAction.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.star));
                    break;
            }
        }

        newAction.setOrder(actions.size());
        actions.add(newAction);
    }

    /**
     * Each listener is removed before it is added again, so a repeated call does not register it
     * twice. A position change is then fired directly to set the enabled states from wherever the
     * cursor already is, before Show requests the menu.
     */
    @Override
    public void CreateVisualComponent () {

        if (getDataCursor() != null) {
            getDataCursor().removeOnCursorChanged(cursorChangedListener);
            getDataCursor().removeOnCursorPositionChange(cursorPositionListener);
            getDataCursor().removeOnCursorRefreshed(cursorRefreshedListener);
            getDataCursor().addOnCursorRefreshed(cursorRefreshedListener);
            getDataCursor().addOnCursorChanged(cursorChangedListener);
            getDataCursor().addOnCursorPositionChange(cursorPositionListener);
            cursorPositionListener.onPositionChange(getDataCursor());
        }

        if (getDataCursorSubscriptor() != null) {
            getDataCursorSubscriptor().removeOnCursorChanged(cursorChangedListener2);
            getDataCursorSubscriptor().removeOnCursorPositionChange(cursorPositionChangeListener);
            getDataCursorSubscriptor().removeOnCursorRefreshed(cursorRefreshedListener2);
            getDataCursorSubscriptor().addOnCursorRefreshed(cursorRefreshedListener2);
            getDataCursorSubscriptor().addOnCursorChanged(cursorChangedListener2);
            getDataCursorSubscriptor().addOnCursorPositionChange(cursorPositionChangeListener);
            cursorPositionChangeListener.onPositionChange(getDataCursorSubscriptor());
        }

        Show();
    }

    /**
     * The menu argument is not read. The isShown guard stops a second Show from registering this
     * toolbar with the aggregator again.
     */
    public void ConstructMenu(Menu menu) {
        if (isShown) return;

        ToolBarAgregator.AddToolBarNotifier(this);
        ToolBarAgregator.UpgradeMenu(ActivityForm);
    }

    /**
     * Dispose removes the menu items and the aggregator registration; HideNoDispose only clears
     * the flag, which leaves items in place but stops UpdateMenu.
     */
    public void Hide() {
        isShown = false;
        if (!IsCardUnbound)
            Dispose();

    }
    public void HideNoDispose() {

        isShown = false;
    }

    /**
     * isShown is set after ConstructMenu, because ConstructMenu returns at once when the flag is
     * already true.
     */
    public void Show() {
        if (getDataCursor() != null) cursorPositionListener.onPositionChange(getDataCursor());
        if (!IsCardUnbound) {
            ConstructMenu(ActivityMenu);
            isShown = true;
        }
    }

    /**
     * -2 is below every real position, including -1 for no row, so the first CursorChanged(-1) is
     * not dropped as unchanged. For example, a new toolbar that receives -1 runs the loop,
     * disables Edit and Delete, and stores -1.
     */
    public int lastCursorPosition = -2;
    public int lastSubscriptorPosition = -2;

    public void CursorChanged (int nPosition) {
        CursorChanged(nPosition, false);
    }
    /**
     * force reapplies the rules after an action is added without a position change. Insert is
     * enabled when there is no subscriber cursor; otherwise it is enabled only when the
     * subscriber's Cursor exists and is on a row. Edit and Delete are enabled for nPosition 0 or
     * more, so 3 enables them and -1 disables them. With no actions the method returns without
     * storing the position.
     */
    public void CursorChanged (int nPosition, boolean force) {
        if (actions.size() < 1) return;
        if ((lastCursorPosition == nPosition) && (!force)) return;

        for (fpAction action:actions) {
            switch (action.getToolBarAction()) {
                case Insert:
                    if (getDataCursorSubscriptor() == null)
                        action.setIsEnabled(true);
                    else {
                        if ((getDataCursorSubscriptor().getCursor() != null) && (getDataCursorSubscriptor().getCursor().getPosition() >= 0))
                            action.setIsEnabled(true);
                        else
                            action.setIsEnabled(false);
                    }
                    break;
                case Edit:
                case Delete:
                    if (nPosition>=0)
                        action.setIsEnabled(true);
                    else
                        action.setIsEnabled(false);
                    break;
            }
        }
        lastCursorPosition = nPosition;
        if (!IsCardUnbound)
            UpdateMenu();
    }

    /**
     * A missing pCursor or Cursor counts as position -1, and the position and refresh handlers
     * below map it the same way. Because none of them force, a refresh that leaves the position
     * unchanged changes nothing.
     */
    @Override
    public void CursorChangedEvent(pCursor cursor) {
        if (cursor != null) {
            if (cursor.getCursor()!=null)
                CursorChanged(cursor.getCursor().getPosition());
            else
                CursorChanged(-1);
        }
        else
            CursorChanged(-1);
    }

    public void CursorChangedEventSC(pCursor cursor) {
        if (cursor != null) {
            if (cursor.getCursor() != null)
                CursorChangedSC(cursor.getCursor().getPosition());
            else
                CursorChangedSC(-1);
        } else
            CursorChangedSC(-1);
    }

    /**
     * There is no force flag, so a repeated subscriber position is always ignored. For example,
     * moving the subscriber from -1 to 0 enables Insert, and moving back to -1 disables it.
     */
    public void CursorChangedSC(int nPosition) {
        if (actions.size() < 1) return;
        if (lastSubscriptorPosition == nPosition) return;

        for (fpAction action:actions) {
            switch (action.getToolBarAction()) {
                case Insert:
                    if (nPosition >= 0)
                        action.setIsEnabled(true);
                    else
                        action.setIsEnabled(false);
                    break;
                case Edit:
                case Delete:
                    break;
            }
        }
        lastSubscriptorPosition = nPosition;
        if (!IsCardUnbound)
            UpdateMenu();
    }

    @Override
    public void CursorPositionChangeEvent(pCursor c) {
        if (c == null) {
            CursorChanged(-1);
        }
        else {
            if (c.getCursor() != null)
                CursorChanged(c.getCursor().getPosition());
            else
                CursorChanged(-1);
        }
    }

    public void CursorPositionChangeEventSC(pCursor c) {
        if (c == null) {
            CursorChangedSC(-1);
        } else {
            if (c.getCursor() != null)
                CursorChangedSC(c.getCursor().getPosition());
            else
                CursorChangedSC(-1);
        }
    }

    @Override
    public void CursorRefreshedEvent(pCursor c) {
        if (c != null) {
            if (c.getCursor() != null)
                CursorChanged(c.getCursor().getPosition());
            else
                CursorChanged(-1);
        }
        else
            CursorChanged(-1);
    }

    public void CursorRefreshedEventSC(pCursor c) {
        if (c != null) {
            if (c.getCursor() != null) {
                CursorChangedSC(c.getCursor().getPosition());
            }
            else
                CursorChangedSC(-1);
        }
        else
            CursorChangedSC(-1);
    }

    /**
     * Every action's index goes to removeItem, matching the ids OMC assigns, and Insert or
     * floating actions are also withdrawn through the aggregator. The menu step is skipped until
     * some menu has been received.
     */
    @Override
    public void Dispose() {
        if (!IsCardUnbound) {
            if (ActivityMenu != null) {
                for (fpAction action : actions) {
                    if ((action.getIsFloating()) || (action.getToolBarAction() == pEnum.ToolBarAction.Insert))
                        ToolBarAgregator.RemoveFloatingAction(action);
                    ActivityMenu.removeItem(actions.indexOf(action));
                }
            }
            ToolBarAgregator.RemoveToolbarNotifier(this);
        }
    }

    /**
     * Receives a newly created menu, keeps it for Dispose, and adds items for eligible actions.
     * Activity menus get only the action coded "Continuar" plus actions that force the top bar;
     * Drawer menus get all others; any other kind gets every action. menuActions is synced before
     * this filter, so it also tracks actions left out of this menu.
     */
    public fpToolBarInterface.OnMenuCreated OMC = new fpToolBarInterface.OnMenuCreated() {
        @Override
        public void MenuCreatedEvent(fpToolBarInterface.MenuKind menuKind, Menu menu) {
            ActivityMenu = menu;

            if (menuActions == null) menuActions = new ArrayList<fpAction>();

            for (fpAction action:actions) {
                if ((action.getToolBarAction() == pEnum.ToolBarAction.Insert) || (action.getIsFloating())) {
                    ShowFloatingAction(action);
                    continue;
                }

                if ((action.getToolBarAction() == pEnum.ToolBarAction.Delete) || (action.getToolBarAction() == pEnum.ToolBarAction.Edit))
                    continue;

                Boolean found = false;

                for (fpAction marectiondos:menuActions) {
                    if (pBasics.isEquals(action.getCode(),marectiondos.getCode())) {
                        found = true;
                        marectiondos.setIsEnabled(action.getIsEnabled());
                    }
                }
                if (!found) {
                    fpAction newAction = new fpAction();
                    newAction.setCode(action.getCode());
                    newAction.setIsEnabled(action.getIsEnabled());
                    menuActions.add(newAction);
                }

                boolean procesarAccion = true;

                switch (menuKind) {
                    case Activity:
                        procesarAccion = pBasics.isEquals(action.getCode(), "Continuar") || action.isTopBarForced();
                        break;
                    case Drawer:
                        procesarAccion = !pBasics.isEquals(action.getCode(), "Continuar");
                        if (action.isTopBarForced())
                            procesarAccion = false;
                        break;
                    default:
                        procesarAccion = true;
                }
                if (procesarAccion) {

                    int id_group= 0;


                    // getIdentifier returns 0 when no user_group id exists, which puts Drawer
                    // items in the default group.
                    if (menuKind == fpToolBarInterface.MenuKind.Drawer) {
                        id_group = context.getResources().getIdentifier("id/user_group", null, context.getPackageName());
                    }

                    // Item id and order are both the action's index in actions, which the click
                    // listener uses to find the action again.
                    MenuItem nuevoItem = menu.add(id_group, actions.indexOf(action), actions.indexOf(action), action.getCaption());
                    Drawable resourceIcon;
                    // The bitmap resource is either a resource name, resolved here, or a Drawable
                    // used as is.
                    if (action.getBitmapResource() instanceof String) {
                        resourceIcon = cComponentsCommon.INSTANCE.getDrawable((String) action.getBitmapResource());
                    } else {
                        resourceIcon = (Drawable) action.getBitmapResource();
                    }

                    // Full-size layouts force every item into the bar with its text; otherwise
                    // only mandatory items are forced, and the rest appear if there is room.
                    if (pBasics.IsFullSize()) {
                        nuevoItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
                    } else {
                        if (action.getIsMandatoryShow()) {
                            nuevoItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
                        } else {
                            nuevoItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
                        }
                    }

                    // Disabled items are drawn at alpha 100 of 255, so they look dim as well as
                    // ignoring clicks.
                    if (action.getIsEnabled())
                        resourceIcon.setAlpha(255);
                    else
                        resourceIcon.setAlpha(100);

                    nuevoItem.setEnabled(action.getIsEnabled());
                    nuevoItem.setIcon(resourceIcon);

                    nuevoItem.setVisible(true);

                    // Returning false leaves the click unconsumed, so the activity's normal menu
                    // handling still runs.
                    nuevoItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            fpAction action = actions.get(item.getItemId());
                            if (action != null) {
                                if (action.getIsEnabled())
                                    action.doAction(action);
                            }
                            return false;
                        }
                    });
                }
            }
        }
    };

    public pCursor getDataCursorSubscriptor() {
        return dataCursorSubscriptor;
    }

    @Override
    public Object getDataSource() {
        return dataSource2;
    }
    public void setDataCursorSubscriptor(pCursor value) {
        dataCursorSubscriptor = value;
    }

    /**
     * The toolbar holds no value of its own: GetValue returns null and SetValue ignores its
     * argument.
     */
    @Override
    public Object GetValue() {
        return null;
    }

    @Override
    public void SetValue(Object value) {

    }

    @Override
    public void setDataSource(Object value) {
        dataSource2 = value;
    }

    /**
     * Unlike the String overload, this always uses the _low icons and keeps the caller's code. It
     * then forces CursorChanged, so the new action matches the current position at once.
     */
    public void AddStandardAction(fpAction newAction) {
        newAction.setCode(newAction.getCode());

        switch (newAction.getToolBarAction()) {
            case Insert:
                newAction.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.add_low));
                break;
            case Edit:
                newAction.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Editar"));
                newAction.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.edit_low));
                break;
            case Delete:
                newAction.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Eliminar"));
                newAction.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.delete_low));
                break;
            case Cancel:
                newAction.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Cancelar"));
                newAction.setBitmapResource(cComponentsCommon.INSTANCE.getDrawable(R.drawable.star));
                break;
        }
        newAction.setOrder(actions.size());
        actions.add(newAction);
        CursorChanged(lastCursorPosition, true);
    }

    /**
     * For each action it finds the copy with the same code and updates the copy's enabled flag
     * when it differs; any difference leads to one UpgradeMenu call. For example, an action just
     * enabled whose copy still reads disabled flips the copy and triggers one rebuild, and calling
     * again rebuilds nothing because the copy now matches.
     */
    public void UpdateMenu() {
        if (isShown) {
            Boolean isModified = false;
            for (fpAction newAction:actions) {
                if (menuActions != null) {
                    for (fpAction menuAction:menuActions) {
                        if ((!menuAction.getIsFloating())
                                && (menuAction.getToolBarAction()!=pEnum.ToolBarAction.Insert)
                                && (menuAction.getToolBarAction()!=pEnum.ToolBarAction.Edit)
                                && (menuAction.getToolBarAction()!=pEnum.ToolBarAction.Delete)) {
                            if (pBasics.isEquals(newAction.getCode(), menuAction.getCode())) {
                                if (newAction.getIsEnabled() != menuAction.getIsEnabled()) {
                                    menuAction.setIsEnabled(newAction.getIsEnabled());
                                    isModified = true;
                                }
                            }
                        }
                    }
                }
            }
            if (isModified) {
                ToolBarAgregator.UpgradeMenu(ActivityForm);
            }
        }
    }

    /**
     * Does nothing while no aggregator is set.
     */
    public void ShowFloatingAction(fpAction action) {
        if (ToolBarAgregator != null)
            ToolBarAgregator.ShowFloatingAction(MAIN_LAYOUT, action);
    }

}
