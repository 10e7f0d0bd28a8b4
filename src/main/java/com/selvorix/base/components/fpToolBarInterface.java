/*
 * Holds a single static menu-created listener and relays Activity or Drawer menu events to it;
 * setting a listener replaces the previous one.
 */
package com.selvorix.base.components;

import android.view.Menu;

public class fpToolBarInterface  {

    static public enum MenuKind {
        Activity,
        Drawer;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static MenuKind[] getAllKinds() {
            return new MenuKind[] { Activity, Drawer };
        }
    }

    public interface OnMenuCreated {
        public void MenuCreatedEvent(MenuKind menuKind, Menu menu);
    }


    public static fpToolBarInterface.OnMenuCreated onMenuCreated;

    public static void setOnMenuCreated(fpToolBarInterface.OnMenuCreated _onMenuCreated) {
        onMenuCreated = _onMenuCreated;
    }


    public static void removeOnMenuCreated() {
        onMenuCreated = null;
    }

    public static void AddNewMenuItems(MenuKind menuKind, Menu menu) {
        // Does nothing without a listener, and any exception thrown by the listener is swallowed
        // so the caller carries on.
        if (onMenuCreated!=null) {
            try {
                onMenuCreated.MenuCreatedEvent(menuKind, menu);
            } catch (Exception ignored) {}
        }
    }

}
