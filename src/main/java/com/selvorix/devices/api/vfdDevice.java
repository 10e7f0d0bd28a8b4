/*
 * Puts several customer-display drivers behind one class and picks a driver by device type. The
 * constructor stores the type and creates the matching driver object as the delegate, or leaves it
 * null when no driver is known. Each instance method switches on that stored type, casts the
 * delegate to the class the constructor created for it, and forwards the call. Types a method does
 * not handle, or a null delegate where the method checks for one, give false or do nothing. The
 * static methods report display size and closeability without needing an instance.
 */
package com.selvorix.devices.api;

import android.content.Context;

import com.selvorix.base.common.pCompliant;
import com.selvorix.devices.sunmi.vfdDeviceNativeMini;
import com.selvorix.devices.sunmi.vfdDeviceNativeXMini;

import java.text.DecimalFormat;

public class vfdDevice {
    /**
     * Fixed at construction and used by every instance method except showWelcome and showTest to
     * choose the cast and the call.
     */
    public pCompliant.InternalDeviceEnum deviceType;
    /**
     * Held as Object because the driver classes share no common type here; null for device types
     * the constructor used has no driver for.
     */
    public Object delegate;

    /**
     * Receives the open result: for SAM4SECR, IMIN and SunmiT1Mini it is called before open
     * returns, and for SunmiT1 and SunmiD3Printer it is called whenever the driver's own callback
     * fires.
     */
    public interface IOpenedCallback {
        void completed(boolean opened);
    }
    /**
     * Called by showWelcome once the driver reports a result, whether or not that result was a
     * success.
     */
    public interface ICommandCompletedCallback {
        void Completed();
    }

    /**
     * Any type without its own branch falls to default; for example SAM4SECR gets 20 columns, and
     * getRows gives it 2, so a 20x2 text layout.
     */
    public static int getCols(pCompliant.InternalDeviceEnum deviceType, int extendedVersion) {
        switch (deviceType) {
            case SunmiT1Mini:
                return vfdDeviceNativeMini.getCols();
            case SunmiT1:
                return com.selvorix.devices.sunmi.vfdDevice.getCols();
            case IMIN:
                return com.selvorix.devices.imin.vfdDevice.getCols();
            default:
                return 20;
        }
    }

    public static int getRows(pCompliant.InternalDeviceEnum deviceType, int extendedVersion) {
        switch (deviceType) {
            case SunmiT1Mini:
                return vfdDeviceNativeMini.getRows();
            case SunmiT1:
                return com.selvorix.devices.sunmi.vfdDevice.getRows();
            case IMIN:
                return com.selvorix.devices.imin.vfdDevice.getRows();
            default:
                return 2;
        }
    }

    /**
     * Only the two SunmiT1 types report false; every other type reports true, including types that
     * get no delegate.
     */
    public static boolean isCloseable(pCompliant.InternalDeviceEnum deviceType) {
        switch (deviceType) {
            case SunmiT1:
            case SunmiT1Mini:
                return false;
            default:
                return true;
        }
    }

    /**
     * Only the SunmiT1 driver receives context and customAddress; the other drivers are built
     * without them.
     */
    public vfdDevice(pCompliant.InternalDeviceEnum deviceType, String customAddress, Context context) {
        this.deviceType = deviceType;

        switch (deviceType) {
            case IMIN:
                delegate = new com.selvorix.devices.imin.vfdDevice();
                break;
            case SAM4SECR:
                delegate = new com.selvorix.devices.sam4s_ecr.vfdDevice();
                break;
            case SunmiT1:
                delegate = new com.selvorix.devices.sunmi.vfdDevice(context, customAddress);
                break;
            case SunmiT1Mini:
                delegate = new vfdDeviceNativeMini();
                break;
            case SunmiD3Printer:
                delegate = new vfdDeviceNativeXMini();
                break;
            default:
                delegate = null;
                break;
        }
    }

    /**
     * Builds a delegate only for IMIN and SunmiT1Mini; every other type keeps a null delegate, so
     * the null-checked methods return false for it.
     */
    public vfdDevice(pCompliant.InternalDeviceEnum deviceType) {
        this.deviceType = deviceType;

        switch (deviceType) {
            case IMIN:
                delegate = new com.selvorix.devices.imin.vfdDevice();
                break;
            case SunmiT1Mini:
                delegate = new vfdDeviceNativeMini();
                break;
            default:
                delegate = null;
                break;
        }
    }

    /**
     * Synchronous drivers return their result and also pass it to the listener. SunmiT1 returns
     * whatever the driver's open returns, and the listener fires from the driver callback.
     * SunmiD3Printer always breaks out and returns false even if its callback later reports
     * success, so callers must rely on the listener for that type. Unhandled types or a null
     * delegate return false without calling the listener.
     */
    public boolean open(final IOpenedCallback listener) {
        switch (deviceType) {
            case SAM4SECR:
                if (delegate != null) {
                    boolean ret = ((com.selvorix.devices.sam4s_ecr.vfdDevice) delegate).open();
                    // The listener is optional; a null listener just skips the notification.
                    if (listener!=null) listener.completed(ret);
                    return ret;
                }
                break;
            case SunmiD3Printer:
                if (delegate != null) {
                    ((vfdDeviceNativeXMini) delegate).open(new vfdDeviceNativeXMini.IOpenCallback() {
                        @Override
                        public void onOpened(boolean result) {
                            if (listener!=null) listener.completed(result);
                        }
                    });
                }
                break;
            case IMIN:
                if (delegate != null) {
                    boolean ret = ((com.selvorix.devices.imin.vfdDevice) delegate).open();
                    if (listener!=null) listener.completed(ret);
                    return ret;
                }
                break;
            case SunmiT1:
                if (delegate != null) {
                    return ((com.selvorix.devices.sunmi.vfdDevice) delegate).open(new com.selvorix.devices.sunmi.vfdDevice.IOpenedCallback() {
                        @Override
                        public void completed(boolean opened) {
                            if (listener!=null) listener.completed(opened);
                        }
                    });
                }
                break;
            case SunmiT1Mini:
                if (delegate != null) {
                    boolean ret = ((vfdDeviceNativeMini) delegate).open();
                    if (listener!=null) listener.completed(ret);
                    return ret;
                }
                break;
        }

        return false;
    }

    /**
     * Forwards to the driver's own close for the five driver types; any other type, or a null
     * delegate, returns false.
     */
    public boolean close() {
        switch (deviceType) {
            case SAM4SECR:
                if (delegate != null) {
                    return ((com.selvorix.devices.sam4s_ecr.vfdDevice) delegate).close();
                }
                break;
            case IMIN:
                if (delegate != null) {
                    return ((com.selvorix.devices.imin.vfdDevice) delegate).close();
                }
                break;
            case SunmiT1:
                if (delegate != null) {
                    return ((com.selvorix.devices.sunmi.vfdDevice) delegate).close();
                }
                break;
            case SunmiT1Mini:
                if (delegate != null) {
                    return ((vfdDeviceNativeMini) delegate).close();
                }
                break;
            case SunmiD3Printer:
                if (delegate != null) {
                    return ((vfdDeviceNativeXMini) delegate).close();
                }
                break;
        }

        return false;
    }

    /**
     * IMIN has no branch here, so raw bytes sent to an IMIN display return false; IMIN takes text
     * through the String overloads instead.
     */
    public boolean sendCommand(byte command[]) {
        switch (deviceType) {
            case SAM4SECR:
                if (delegate != null) {
                    return ((com.selvorix.devices.sam4s_ecr.vfdDevice) delegate).sendCommand(command);
                }
                break;
            case SunmiD3Printer:
                if (delegate != null) {
                    return ((vfdDeviceNativeXMini) delegate).sendCommand(command);
                }
                break;
            case SunmiT1:
                if (delegate != null) {
                    return ((com.selvorix.devices.sunmi.vfdDevice) delegate).sendCommand(command);
                }
                break;
            case SunmiT1Mini:
                if (delegate != null) {
                    return ((vfdDeviceNativeMini) delegate).sendCommand(command);
                }
                break;
        }

        return false;
    }

    /**
     * Only the SunmiT1Mini driver accepts two byte arrays in one call; every other type returns
     * false.
     */
    public boolean sendCommand(byte command1[], byte command2[]) {
        switch (deviceType) {
            case SunmiT1Mini:
                if (delegate != null) {
                    return ((vfdDeviceNativeMini) delegate).sendCommand(command1, command2);
                }
                break;
        }

        return false;
    }

    /**
     * Handled only for IMIN; the two strings are passed on without any formatting or length check
     * here.
     */
    public boolean sendCommand(String command1, String command2) {
        switch (deviceType) {
            case IMIN:
                if (delegate != null) {
                    return ((com.selvorix.devices.imin.vfdDevice) delegate).sendCommand(command1, command2);
                }
                break;
        }

        return false;
    }

    /**
     * The four-string form is handled only for IMIN as well.
     */
    public boolean sendCommand(String command1, String command2, String command3, String command4) {
        switch (deviceType) {
            case IMIN:
                if (delegate != null) {
                    return ((com.selvorix.devices.imin.vfdDevice) delegate).sendCommand(command1, command2, command3, command4);
                }
                break;
        }

        return false;
    }

    /**
     * Handled for all five driver types, so this is the one text clear that works whichever
     * delegate was created.
     */
    public boolean sendClear() {
        switch (deviceType) {
            case SAM4SECR:
                if (delegate != null) {
                    return ((com.selvorix.devices.sam4s_ecr.vfdDevice) delegate).sendClear();
                }
                break;
            case IMIN:
                if (delegate != null) {
                    return ((com.selvorix.devices.imin.vfdDevice) delegate).sendClear();
                }
                break;
            case SunmiD3Printer:
                if (delegate != null) {
                    return ((vfdDeviceNativeXMini) delegate).sendClear();
                }
                break;
            case SunmiT1:
                if (delegate != null) {
                    return ((com.selvorix.devices.sunmi.vfdDevice) delegate).sendClear();
                }
                break;
            case SunmiT1Mini:
                if (delegate != null) {
                    return ((vfdDeviceNativeMini) delegate).sendClear();
                }
                break;
        }

        return false;
    }

    /**
     * There is no null check here, but both constructors always create a delegate for SunmiT1Mini,
     * so the cast has an object to work on.
     */
    public boolean isGraphicModeEnabled() {
        switch (deviceType) {
            case SunmiT1Mini:
                return ((vfdDeviceNativeMini) delegate).isGraphicModeEnabled();
        }

        return false;
    }

    /**
     * The image path and extension go unchanged to the SunmiT1Mini driver; other types return
     * false without reading them.
     */
    public boolean sendGraphicCommand(String imagePath, String imageExtension) {
        switch (deviceType) {
            case SunmiT1Mini:
                return ((vfdDeviceNativeMini) delegate).sendGraphicCommand(imagePath, imageExtension);
        }
        return false;
    }

    public boolean sendGraphicClear() {
        switch (deviceType) {
            case SunmiT1Mini:
                return ((vfdDeviceNativeMini) delegate).sendGraphicClear();
        }
        return false;
    }

    /**
     * Row and column are not range-checked here; getRows and getCols give the bounds a caller can
     * check against before calling.
     */
    public boolean sendSetPosition(int row, int col) {
        switch (deviceType) {
            case SunmiT1Mini:
                if (delegate != null) {
                    return ((vfdDeviceNativeMini) delegate).sendSetPosition(row, col);
                }
                break;
        }

        return false;
    }

    /**
     * Switches on the deviceType argument, which hides the field, so the cast follows the caller's
     * value. The callback's success flag and error details are dropped before completedCallback is
     * called.
     */
    public void showWelcome(pCompliant.InternalDeviceEnum deviceType, final ICommandCompletedCallback completedCallback) {
        switch (deviceType) {
            case SunmiT1:
                ((com.selvorix.devices.sunmi.vfdDevice) delegate).showWelcome(new com.selvorix.devices.sunmi.vfdDevice.ICurrentOperationCallback() {
                    @Override
                    public void onResult(boolean success, long identifier, int errorCode, String errorMessage) {
                        if (completedCallback!=null) completedCallback.Completed();
                    }
                });
                return;
        }
    }

    /**
     * Like showWelcome, this branches on the argument; there is no result to report back to the
     * caller.
     */
    public void showTest(pCompliant.InternalDeviceEnum deviceType) {
        switch (deviceType) {
            case SunmiT1:
                ((com.selvorix.devices.sunmi.vfdDevice) delegate).showTest();
                return;
        }
    }

    /**
     * Nothing is formatted or computed here; the price, quantities, discounts, tax and both
     * formatters go straight to the SunmiT1 driver.
     */
    public void showSaleLine(double price,Double qty,String productName, Double clientDiscount,Double promoDiscount,String currencySymbol, Double VATTax, DecimalFormat qtyLabelFormatter, DecimalFormat priceLabelFormatter) {
        switch (deviceType) {
            case SunmiT1:
                ((com.selvorix.devices.sunmi.vfdDevice) delegate).ShowSaleLine(price,qty,productName,clientDiscount,promoDiscount,currencySymbol,VATTax,qtyLabelFormatter,priceLabelFormatter);
                return;
        }
    }

    /**
     * Overload for a single total; only SunmiT1 handles it.
     */
    public void showSaleLine(Double lineTotal,DecimalFormat qtyLabelFormatter, DecimalFormat priceLabelFormatter) {
        switch (deviceType) {
            case SunmiT1:
                ((com.selvorix.devices.sunmi.vfdDevice) delegate).ShowSaleLine(lineTotal,qtyLabelFormatter,priceLabelFormatter);
                return;
        }
    }

    /**
     * Total, amount given, change and tips are passed through unchanged for SunmiT1; for every
     * other type this does nothing.
     */
    public void showPayment(double total ,Double given,Double change,Double tips, DecimalFormat priceLabelFormatter) {
        switch (deviceType) {
            case SunmiT1:
                ((com.selvorix.devices.sunmi.vfdDevice) delegate).ShowPayment(total,given,change,tips,priceLabelFormatter);
                return;
        }
    }


}
