// Stand-in for the Ingenico RBA SDK (rba_sdk, not served here): only the members the code calls.
package rba_sdk;

/** Told the terminal's battery state. */
public interface BatteryEventHandlerInterface {
    enum BATTERY_STATE {
        CHARGING, DISCHARGING, FULL
    }

    enum BATTERY_LEVEL_STATE {
        NORMAL, LOW, CRITICAL
    }

    void BatteryCallBack(int level, BATTERY_STATE state, BATTERY_LEVEL_STATE levelState);
}
