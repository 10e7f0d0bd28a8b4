/*
 * Wraps scale hardware behind InternalDeviceEnum. create builds the driver object for SunmiT1 or
 * SunmiS2 and stores it in scaleDeviceObject, and the other methods take a scaleDevice instance
 * and cast that field to the driver type for the device. For SunmiS2, readings arrive through a
 * callback registered in create and are forwarded through notifyWeight and notifyError to the
 * listener set with setScaleContinuousWeightCallback. create must run on the passed instance, with
 * the same device, before any other call; otherwise the cast fails or the field is null.
 */
package com.selvorix.devices.api;

import com.selvorix.base.common.pCompliant.InternalDeviceEnum;
import com.selvorix.devices.sunmi.scaleContinuousDevice;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class scaleDevice {

    /**
     * Holds the driver built by create: null until create runs for SunmiT1 or SunmiS2, and
     * overwritten whenever create is called again for either of them; other devices leave it
     * unchanged.
     */
    public Object scaleDeviceObject;

    public Object create(InternalDeviceEnum pIntDevice) {

        switch (pIntDevice) {
            case SunmiT1:
                scaleDeviceObject=new com.selvorix.devices.sunmi.scaleDevice();
                return scaleDeviceObject;
            case SunmiS2:
                // Registers on the scaleContinuousDevice class before init() is called, and the
                // two methods forward to this instance's notify methods, so readings reach the
                // listener set on this wrapper.
                scaleContinuousDevice.setScaleContinuousWeightCallback(new scaleContinuousDevice.IScaleContinuousWeightCallback() {
                    @Override
                    public void onWeight(String weight, String unit, boolean stable) {
                            notifyWeight(weight,unit,stable);
                    }

                    @Override
                    public void onError(boolean bOverLoad, boolean bUnderLoad) {
                            notifyError(bOverLoad,bUnderLoad);
                    }
                });
                scaleDeviceObject=new scaleContinuousDevice();
                ((scaleContinuousDevice)scaleDeviceObject).init();
                return scaleDeviceObject;
            case Unknown:
                return null;
            default:
                return null;
        }
    }
    /**
     * Casts to the SunmiT1 driver type, as getOutputStream and read also do, so the argument must
     * have been created for SunmiT1. An instance created for SunmiS2 throws ClassCastException,
     * and one never created has a null field and throws NullPointerException.
     */
    public InputStream getInputStream(InternalDeviceEnum pIntDevice,scaleDevice scaleDevice) {
        switch (pIntDevice) {
            case SunmiT1:
                return ((com.selvorix.devices.sunmi.scaleDevice)scaleDevice.scaleDeviceObject).getInputStream();
            case Unknown:
                return null;
            default:
                return null;
        }
    }
    public OutputStream getOutputStream(InternalDeviceEnum pIntDevice,scaleDevice scaleDevice) {
        switch (pIntDevice) {
            case SunmiT1:
                return ((com.selvorix.devices.sunmi.scaleDevice)scaleDevice.scaleDeviceObject).getOutputStream();
            case Unknown:
                return null;
            default:
                return null;
        }
    }
    public void read  (InternalDeviceEnum pIntDevice,scaleDevice scaleDevice) {
        switch (pIntDevice) {
            case SunmiT1:
                ((com.selvorix.devices.sunmi.scaleDevice)scaleDevice.scaleDeviceObject).read();
                break;
        }
    }
    /**
     * Static, so the instance to act on is passed explicitly; devices other than SunmiT1 and
     * SunmiS2 fall through with no effect.
     */
    public static void close(InternalDeviceEnum pIntDevice,scaleDevice scaleDevice) {
        switch (pIntDevice) {
            case SunmiT1:
                ((com.selvorix.devices.sunmi.scaleDevice)scaleDevice.scaleDeviceObject).close();
                break;
            case SunmiS2:
                ((scaleContinuousDevice)scaleDevice.scaleDeviceObject).close();
                break;
        }
    }
    public static void reboot(InternalDeviceEnum pIntDevice,scaleDevice scaleDevice) {
        switch (pIntDevice) {
            case SunmiT1:
                break;
            case SunmiS2:
                ((scaleContinuousDevice)scaleDevice.scaleDeviceObject).reboot();
                break;
        }
    }
    public static void setPrice  (InternalDeviceEnum pIntDevice,scaleDevice scaleDevice,double Price) {
        switch (pIntDevice) {
            case SunmiT1:
                break;
            case SunmiS2:
                // Fallback value sent to the driver if formatting throws.
                String pPrice="0";
                try {
                    // Formats with two decimals in the US English locale, so the separator is
                    // always a point; for example 3.456 becomes "3.46" and 2 becomes "2.00".
                    pPrice=String.format(new Locale("en", "US"), "%.2f", Price);
                } catch (Exception e) {}
                ((scaleContinuousDevice)scaleDevice.scaleDeviceObject).setPrice(pPrice);
                break;
        }
    }
    public static void setTare(InternalDeviceEnum pIntDevice,scaleDevice scaleDevice,int Tare) {
        switch (pIntDevice) {
            case SunmiT1:
                break;
            case SunmiS2:
                ((scaleContinuousDevice)scaleDevice.scaleDeviceObject).setTare(Tare);
                break;
        }
    }
    /**
     * Unlike the int overload, passes no tare value to the driver; SunmiT1 does nothing in either
     * overload.
     */
    public static void setTare(InternalDeviceEnum pIntDevice,scaleDevice scaleDevice) {
        switch (pIntDevice) {
            case SunmiT1:
                break;
            case SunmiS2:
                ((scaleContinuousDevice)scaleDevice.scaleDeviceObject).setTare();
                break;
        }
    }

    /**
     * Listener for weights and errors forwarded from the SunmiS2 driver. It is a separate type
     * from the driver's own callback interface, which create implements and bridges to this one.
     */
    public interface IScaleContinuousWeightCallback {
        //---------------------------------------------------------
        // INICIO: Funciones para recibir el peso
        //---------------------------------------------------------
        // weight: Peso
        // unit: Unidad de peso
        // bStable: Si la balanza está estable o no
        //---------------------------------------------------------
        void onWeight(String weight, String unit, boolean bStable);
        //---------------------------------------------------------
        // FIN: Funciones para recibir el peso
        //---------------------------------------------------------
        //---------------------------------------------------------
        // INICIO: Funciones para recibir los errores
        //---------------------------------------------------------
        //bOverLoad: Si se ha desbordado el peso de la balanza
        //bUnderLoad: No se ha detectado peso
        //---------------------------------------------------------
        void onError(boolean bOverLoad, boolean bUnderLoad);
        //---------------------------------------------------------
        // FIN: Funciones para recibir los errores
        //---------------------------------------------------------
    }

    public IScaleContinuousWeightCallback callback;

    public void setScaleContinuousWeightCallback(IScaleContinuousWeightCallback callback) {
        this.callback = callback;
    }

    /**
     * Drops the reading when no listener is set, so weights that arrive before
     * setScaleContinuousWeightCallback is called are lost.
     */
    public final void notifyWeight(String weight, String unit, boolean bStable) {
        if (callback != null) {
            callback.onWeight(weight,unit,bStable);
        }
    }

    public final void notifyError(boolean bOverLoad, boolean bUnderLoad) {
        if (callback != null) {
            callback.onError(bOverLoad,bUnderLoad);
        }
    }
}
