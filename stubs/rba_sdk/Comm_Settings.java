// Stand-in for the Ingenico RBA SDK (rba_sdk, not served here): only the members the code calls.
package rba_sdk;

/** How to reach the terminal: the interface (3 = Bluetooth) and the Bluetooth name. */
public class Comm_Settings {
    public int Interface_id;
    public String BT_Name;
}
