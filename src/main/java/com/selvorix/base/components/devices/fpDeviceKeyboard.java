package com.selvorix.base.components.devices;

/**
 * Programmable keyboard of the terminal: the screen in front registers a listener, and the key
 * codes the keyboard sends are passed to it.
 */
public final class fpDeviceKeyboard {

    public interface IKeyBoardListener {
        void onKeyPress(int keycode);
    }

    /**
     * One listener for the whole process; setting a new one drops the previous one.
     */
    private static IKeyBoardListener listener = null;

    private fpDeviceKeyboard() {}

    /** Replaces the listener; null stops the delivery. */
    public static void setListener(IKeyBoardListener value) {
        listener = value;
    }

    /** Delivers a key code to the listener; false when no one listens. */
    public static boolean KeyPressed(int keycode) {
        // Read once, so clearing it between the check and the call cannot make the call hit null.
        IKeyBoardListener current = listener;
        if (current == null) return false;
        // Runs on the caller's thread.
        current.onKeyPress(keycode);
        return true;
    }
}
