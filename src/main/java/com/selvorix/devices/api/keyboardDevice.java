/*
 * Exposes a hardware key reader that only SAM4SECR has: isKeyboardDeviceAvailable answers true for
 * it alone, start wraps the caller's listener in the driver's listener type, and stop ends
 * reading. Other types return without acting. Driver exceptions are swallowed, so a failed start
 * or stop gives the caller no signal.
 */
package com.selvorix.devices.api;

import com.selvorix.base.common.pCompliant;

public class keyboardDevice {

    public interface IKeyBoardListener {
        void onKeyPress(int key);
    }

    public static boolean isKeyboardDeviceAvailable(pCompliant.InternalDeviceEnum deviceType) {
        switch (deviceType) {
            case SAM4SECR:
                return true;
        }
        return false;
    }

    public static void startReadingKeyboard(pCompliant.InternalDeviceEnum deviceType, final IKeyBoardListener keyListener) {
        switch (deviceType) {
            case SAM4SECR:
                try {
                    com.selvorix.devices.sam4s_ecr.keyboardDevice.startKeyboard(new com.selvorix.devices.sam4s_ecr.keyboardDevice.IKeyBoardListener() {
                        @Override
                        public void onKeyPress(int key) {
                            // A null listener still starts reading, but the key codes are dropped.
                            if (keyListener!=null) keyListener.onKeyPress(key);
                        }
                    });
                } catch (Exception e) {

                }
                break;
            default: return;
        }
    }

    public static void stopReadingKeyboard(pCompliant.InternalDeviceEnum deviceType) {
        switch (deviceType) {
            case SAM4SECR:
                try {
                    com.selvorix.devices.sam4s_ecr.keyboardDevice.stopKeyboard();
                } catch (Exception e) {

                }
                break;
            default: return;
        }
    }

}
