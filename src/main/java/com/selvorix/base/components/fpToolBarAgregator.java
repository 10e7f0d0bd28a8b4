/*
 * Collects fpAction entries behind a single floating button at the bottom right of a
 * RelativeLayout, and forwards menu-created callbacks to registered fpToolBar instances.
 * ShowFloatingAction stores the layout, creates or shows the main button through InternalCreate,
 * adds the action once and refreshes the icon, while RemoveFloatingAction drops it again. Clicking
 * the main button runs a lone action directly, or toggles a stacked submenu of one button plus
 * caption per action, built by ShowSubMenu and removed by HideSubMenu. UpgradeMenu installs OMC as
 * the static listener of fpToolBarInterface so later menu events reach every toolbar in toolBars.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pUnits;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.components.core.DebounceClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

// Agrupa las acciones en un unico boton flotante (fpFloatingActionButton) y reenvia los eventos de menu a los toolbars registrados.
@SuppressWarnings("UnnecessaryLocalVariable")
public class fpToolBarAgregator extends fpEditBaseControl {

    /**
     * Keeps each submenu button with its caption so both can be removed from the layout together.
     */
    public class SubMenuItem {
        public FloatingActionButton button;
        public TextView label;
    }

    /**
     * Registered actions in insertion order; the first entry decides the main button's icon, and
     * the count decides whether a click runs an action or opens the submenu.
     */
    protected      ArrayList<fpAction> ACTIONS      = new ArrayList<fpAction>();
    /**
     * Main button, created once by InternalCreate and reused afterwards.
     */
    protected          fpFloatingActionButton FAB      = null;
    /**
     * Parent for every created view; while null, views are built but never attached or removed.
     */
    protected RelativeLayout MAIN_LAYOUT = null;
    /**
     * Null means the submenu is closed; the main button's click handler relies on this to choose
     * between ShowSubMenu and HideSubMenu.
     */
    public ArrayList<SubMenuItem> subMenuItems = null;

    public fpToolBarInterface.OnMenuCreated OMC = new fpToolBarInterface.OnMenuCreated() {
        @Override
        public void MenuCreatedEvent(fpToolBarInterface.MenuKind menuKind, Menu menu) {
            // Fans one menu event out to each registered toolbar's own OMC, in registration order.
            for(fpToolBar t : toolBars)
                t.OMC.MenuCreatedEvent(menuKind,menu);
        }
    };



    public fpToolBarAgregator(Context context) {
        super(context);
    }

    /**
     * A toolbar added twice is notified twice, and a single remove drops only its first
     * occurrence.
     */
    public ArrayList<fpToolBar> toolBars = new ArrayList<fpToolBar>();
    public void AddToolBarNotifier(fpToolBar value) {
        toolBars.add(value);
    }
    public void RemoveToolbarNotifier(fpToolBar value) {
        toolBars.remove(value);
    }

    /**
     * The control holds no value of its own, so reads return null and writes are ignored.
     */
    @Override
    public Object GetValue() {
        return null;
    }
    @Override
    public void SetValue(Object value) {}

    public void UpgradeMenu(final AppCompatActivity a) {
        // A Handler built without arguments uses the calling thread's looper, so the runnable runs
        // later on that thread, after the current message is handled.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // OMC must be the static listener before the menu is invalidated, so that a call
                // to fpToolBarInterface.AddNewMenuItems during the rebuild reaches toolBars; this
                // replaces any listener installed earlier.
                fpToolBarInterface.setOnMenuCreated(OMC);
                if (a!=null)
                    a.supportInvalidateOptionsMenu();
            }
        });
    }

    public void HideSubMenu() {
        // Detaches every button and label and drops the references; setting the list to null
        // afterwards makes the next main-button click open the submenu again.
        for (SubMenuItem o : subMenuItems) {
            if (MAIN_LAYOUT!=null) {
                MAIN_LAYOUT.removeView(o.button);
                MAIN_LAYOUT.removeView(o.label);
            }
            o.label=null;
            o.button=null;
        }
        subMenuItems.clear();
        subMenuItems = null;
    }

    public void ShowSubMenu() {
        // Offset added to each item's bottom margin so items stack upward above the main button.
        int incrY = 0;

        subMenuItems = new ArrayList<SubMenuItem>();

        LayoutInflater.from(context);

        for(fpAction OO : ACTIONS) {
            // This local FAB shadows the field, so the main button is left untouched here.
            FloatingActionButton FAB = new FloatingActionButton(context);

            FAB.setElevation(4f);
            FAB.setTag(OO);

            RelativeLayout.LayoutParams appwidth = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // On the first branch the bottom margin is getPixelValue(94) plus incrY, so with a
            // step of getPixelValue(70) the third action sits at getPixelValue(94) + 2 ×
            // getPixelValue(70).
            if (!pBasics.isPlus8Inch())
                appwidth.setMargins(pUnits.getPixelValue(124), pUnits.getPixelValue(124), pUnits.getPixelValue(24), pUnits.getPixelValue(94) + incrY);
            else
                appwidth.setMargins(pUnits.getPixelValue(132), pUnits.getPixelValue(132), pUnits.getPixelValue(32), pUnits.getPixelValue(104) + incrY);
            appwidth.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            appwidth.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            FAB.setCompatElevation(4f);
            FAB.setRippleColor(0xFF0D47A1);
            FAB.setBackgroundTintList(ColorStateList.valueOf(0xFF1976D2));
            // Disabled actions still get a button and list entry, but hidden; since each item is
            // placed by its own margin, the stack keeps a gap at that position.
            if (!OO.getIsEnabled()) {
                FAB.setEnabled(false);
                FAB.hide();
            }
            FAB.setLayoutParams(appwidth);
            FAB.setOnClickListener(new DebounceClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the submenu first removes all item views; the action is read back
                    // from the tag set above rather than from the loop variable.
                    HideSubMenu();
                    fpAction a = (fpAction) view.getTag();
                    if (a!=null)
                        a.doAction(a);
                }
            }));
            // Runs after setEnabled, so a disabled button stays hidden while an enabled one is
            // shown with its icon.
            applyActionIcon(FAB, OO);

            if (MAIN_LAYOUT != null)
                MAIN_LAYOUT.addView(FAB);

            TextView tv = new TextView(context);
            RelativeLayout.LayoutParams appwidth1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, pUnits.getPixelValue(44));
            // The caption's right margin is larger than the button's (98 versus 24 on the first
            // branch), placing it to the left of the button, and its bottom margin slightly
            // higher.
            if (!pBasics.isPlus8Inch())
                appwidth1.setMargins(pUnits.getPixelValue(124), pUnits.getPixelValue(124), pUnits.getPixelValue(98), pUnits.getPixelValue(100) + incrY);
            else
                appwidth1.setMargins(pUnits.getPixelValue(132), pUnits.getPixelValue(132), pUnits.getPixelValue(106), pUnits.getPixelValue(110) + incrY);
            appwidth1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            appwidth1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tv.setBackgroundResource(R.drawable.btn_components_greydark_2);
            tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tv.setLayoutParams(appwidth1);
            tv.setText(OO.getCaption());
            tv.setTextColor(Color.WHITE);
            if (!OO.getIsEnabled()) {
                tv.setEnabled(false);
                tv.setVisibility(View.GONE);
            }

            if (MAIN_LAYOUT != null)
                MAIN_LAYOUT.addView(tv);

            // Advances one step for the next action, including after disabled ones.
            incrY = incrY + pUnits.getPixelValue(70);

            SubMenuItem newItem = new SubMenuItem();
            newItem.button = FAB;
            newItem.label = tv;
            subMenuItems.add(newItem);
        }
    }

    public void InternalCreate() {
        // Creates and wires the main button only once; later calls just show it, and it stays in
        // whichever layout was current at creation.
        if (FAB == null) {
            FAB = new fpFloatingActionButton(context);

            FAB.setOnClickListener(new DebounceClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No actions ignores the click, one action runs it directly, and several
                    // toggle the submenu.
                    if ((ACTIONS == null) || (ACTIONS.size() <= 0))
                        return;

                    if (ACTIONS.size() == 1)
                        ACTIONS.get(0).doAction(ACTIONS.get(0));
                    else {
                        if (subMenuItems == null)
                            ShowSubMenu();
                        else
                            HideSubMenu();
                    }
                }
            }));

            FAB.setElevation(4f);

            RelativeLayout.LayoutParams appwidth = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The main button sits getPixelValue(24) from the bottom-right corner (32 on the other
            // branch), below the submenu stack whose bottom margins start at 94 or 104.
            if (!pBasics.isPlus8Inch())
                appwidth.setMargins(pUnits.getPixelValue(24), pUnits.getPixelValue(24), pUnits.getPixelValue(24), pUnits.getPixelValue(24));
            else
                appwidth.setMargins(pUnits.getPixelValue(32), pUnits.getPixelValue(32), pUnits.getPixelValue(32), pUnits.getPixelValue(32));
            appwidth.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            appwidth.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            FAB.setLayoutParams(appwidth);
            if (MAIN_LAYOUT != null)
                MAIN_LAYOUT.addView(FAB);

            FAB.show();
        } else {
            FAB.show();
        }
    }

    public final void refreshFloatingButton() {
        if ((FAB==null) || (ACTIONS == null) || (ACTIONS.size() <= 0))
            return;

        // While any action is enabled, the icon comes from the first action even if that one is
        // disabled; otherwise the button is hidden.
        if (someActionsEnabled()) {
            if (ACTIONS.get(0).getToolBarAction() == pEnum.ToolBarAction.Insert)
                FAB.setImageResource(R.drawable.ic_add_white_48dp);
            else {
                if (ACTIONS.get(0).getBitmapResource() instanceof String)
                    FAB.setImageDrawable(cComponentsCommon.INSTANCE.getDrawable((String) ACTIONS.get(0).getBitmapResource()));
                else
                    FAB.setImageDrawable((Drawable) ACTIONS.get(0).getBitmapResource());
            }
            // Hiding and then showing makes the button appear again with its new image even when
            // it was already visible.
            FAB.hide();
            FAB.show();
        } else {
            FAB.hide();
        }
    }

    /**
     * True when at least one action is enabled; a null or empty list gives false.
     */
    public boolean someActionsEnabled() {
        boolean res = false;
        if (ACTIONS != null) {
            for(fpAction OO : ACTIONS) {
                if (OO.getIsEnabled())
                    res = true;
            }
        }
        return res;
    }

    public void ShowFloatingAction(RelativeLayout parent, fpAction action) {
        MAIN_LAYOUT = parent;

        // The main button is created or shown before the duplicate check, so a repeated call still
        // shows it.
        InternalCreate();


        // Si la accion ya estaba registrada no se vuelve a refrescar el boton
        for(fpAction OO : ACTIONS)
            if (OO == action) {
                return;
            }

        // The check above compares by identity, so an equal but distinct action object is added as
        // a new entry.
        ACTIONS.add(action);

        refreshFloatingButton();
    }

    /**
     * The main button is refreshed after a removal and hidden when no enabled action remains; an
     * open submenu keeps its views for the removed action.
     */
    public void RemoveFloatingAction(fpAction action) {
        if (ACTIONS != null) {
            ACTIONS.remove(action);
            // After the last removal the button is hidden here, because refreshFloatingButton
            // returns early on an empty list.
            if (ACTIONS.size() <= 0)
                if (FAB != null)
                    FAB.hide();
            refreshFloatingButton();
        }
    }

    /**
     * An Insert action gets the add icon, a String resource is looked up through
     * cComponentsCommon.INSTANCE, and anything else is cast to Drawable.
     */
    public final void applyActionIcon(FloatingActionButton target, fpAction action) {
        if ((target == null) || (action == null)) {
            return;
        }
        if (action.getToolBarAction() == pEnum.ToolBarAction.Insert) {
            target.setImageResource(R.drawable.ic_add_white_48dp);
        } else if (action.getBitmapResource() instanceof String) {
            target.setImageDrawable(cComponentsCommon.INSTANCE.getDrawable((String) action.getBitmapResource()));
        } else {
            target.setImageDrawable((Drawable) action.getBitmapResource());
        }
        target.hide();
        // The target is left hidden when disabled.
        if (target.isEnabled()) {
            target.show();
        }
    }
}
