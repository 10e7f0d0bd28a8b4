/*
 * Drives a weighing scale in two ways. One-shot reads go through Command_ReadValue, which stores
 * the raw reply in readedValue. The parse methods then cut, clean and scale that reply using the
 * PARSERFROM, PARSERLENGTH and PARSERDEC commands, which Cache_Commands must have stored first.
 * Continuous weighing uses one static scaleDevice shared by all instances; its readings are posted
 * to the main thread and passed to the single static IScaleContinuousWeightCallback.
 * simulateContinuousReading feeds that same callback with random data.
 */
package com.selvorix.base.components.devices;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.persistence.fpDeviceCommand;
import com.selvorix.devices.api.scaleDevice;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class fpDeviceScale extends fpBaseDevice {

    /**
     * Raw reply from the last one-shot read. It is null until the first read and "" after a failed
     * ReceiveText or a stream timeout.
     */
    protected String readedValue;
    /**
     * These command fields are filled by Cache_Commands and stay null when the device model has no
     * command of that name.
     */
    protected fpDeviceCommand COMMAND_READVALUE;
    protected fpDeviceCommand COMMAND_PARSERFROM;
    protected fpDeviceCommand COMMAND_PARSERLENGTH;
    protected fpDeviceCommand COMMAND_PARSERDEC;
    public fpDeviceScale() {}
    public fpDeviceScale(fpBaseDevice copyFrom) {super(copyFrom); }

    /**
     * lastValueDecimal and lastValueString are written only by parseReadedValueString. They become
     * "" and 0 when parsing fails.
     */
    public Double lastValueDecimal;
    public String lastValueString;
    /**
     * Created lazily by readStreamValue and reused for later reads. It is separate from the static
     * continuous device.
     */
    public scaleDevice internalScale = null;

    public interface IScaleContinuousWeightCallback{
        void onError(boolean bOutOfRange, boolean bOverload);
        void onWeight(double weight, double tare, boolean isStable);
    }

    /**
     * Static, so there is only one listener for every scale instance. Setting a new one replaces
     * the old one.
     */
    public static IScaleContinuousWeightCallback continuousWeightCallback = null;
    /**
     * Created by startContinuousReading and nulled by stopContinuousReading. The tare, price and
     * reboot methods do nothing while it is null.
     */
    public static scaleDevice continuousScaleDevice = null;

    public static void notifyError(boolean bOutOfRange, boolean bOverload) {
        dispatchError(bOutOfRange,bOverload);
    }
    public static void notifyWeight(double weight, double tare, boolean isStable) {
        dispatchWeight(weight,tare,isStable);
    }

    /**
     * Both dispatch methods run the listener on the caller's thread and do nothing when no
     * listener is set.
     */
    public static void dispatchError(boolean bOutOfRange, boolean bOverload) {
        if (continuousWeightCallback != null) continuousWeightCallback.onError(bOutOfRange,bOverload);
    }

    public static void dispatchWeight(double weight, double tare, boolean isStable) {
        if (continuousWeightCallback != null) continuousWeightCallback.onWeight(weight,tare,isStable);
    }

    public static void setScaleContinuousWeightCallback(IScaleContinuousWeightCallback callback) {
        continuousWeightCallback = callback;
    }

    /**
     * Fires immediately and then every 5000 ms. A draw ds below 0.1 reports out of range with
     * weight 0, and above 0.9 reports overload with weight 99.999. Otherwise the weight is random
     * in [0,2) rounded to 3 decimals and unstable with probability 0.4. Tare is always 0.075.
     */
    public static void simulateContinuousReading() {
        final Timer dispatchTimer = new Timer();
        dispatchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                double weight;
                double tare;
                boolean isOutOfRange = false;
                boolean isOverload = false;
                double ds = Math.random();
                if (ds < 0.1) {
                    isOutOfRange = true;
                } else if (ds > 0.9) {
                    isOverload = true;
                }
                boolean isStable = true;
                if (!isOutOfRange && !isOverload) {
                    weight = Math.random() * 2.0d;
                    weight = pBasics.roundd(weight,3);
                    tare = 0.075d;
                    if (Math.random() <= 0.4) isStable = false;
                } else {
                    weight = isOutOfRange ? 0.0d : 99.999d;
                    tare = 0.075d;
                }
                final boolean bOutOfRange = isOutOfRange;
                final boolean bOverload = isOverload;
                final double dWeight = weight;
                final double dTare = tare;
                final boolean bStable = isStable;

                // Posts to the main looper so listeners run on the UI thread. On each tick,
                // dispatchWeight is called before dispatchError, and on normal ticks both error
                // flags are false.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fpDeviceScale.dispatchWeight(dWeight,dTare,bStable);
                        fpDeviceScale.dispatchError(bOutOfRange,bOverload);
                    }
                });

            }
        }, 0, 5000);
    }

    @Override
    public void Cache_Commands() {
        super.Cache_Commands();
        // Names are matched exactly and case-sensitively. If several commands share a name, the
        // last one wins.
        for (fpDeviceCommand item:this.getDeviceModel().getDeviceCommands().getCommands()) {
            if (item.getCommand().equals("READVALUE"))
                this.COMMAND_READVALUE = item;
            if (item.getCommand().equals("PARSERFROM"))
                this.COMMAND_PARSERFROM = item;
            if (item.getCommand().equals("PARSERLENGTH"))
                this.COMMAND_PARSERLENGTH = item;
            if (item.getCommand().equals("PARSERDEC"))
                this.COMMAND_PARSERDEC = item;
        }
    }

    /**
     * Sends the given text instead of the cached READVALUE command. A null sendData returns 0 and
     * leaves readedValue unchanged.
     */
    public int Command_ReadValue(String sendData) {
        int rt = 0;
        if (sendData != null) {
            Holder<String> Aux = new Holder<>(null);
            rt = ReceiveText(sendData, Aux);
            if (rt == 0)
                readedValue = Aux.value;
            else
                readedValue = "";
            return rt;
        }
        return rt;
    }

    /**
     * Only the device code SCA00013 counts as a continuous-reading scale.
     */
    public boolean isContinuousReading() {
        String deviceCode = this.getDeviceModel().getDeviceCode();
        switch (deviceCode) {
            case "SCA00013":return true;
            default: return false;
        }
    }

    /**
     * Internal connections read the stream. Every other connection needs COMMAND_READVALUE;
     * without it the method returns 0 and readedValue is unchanged.
     */
    public int Command_ReadValue() {
        int rt = 0;

        switch (connectionKind) {
            case Internal:{
                rt = readStreamValue();
                break;
            }
            default:{
                if (COMMAND_READVALUE != null) {
                    Holder<String> Aux = new Holder<>(null);
                    // Device SCA00012 is sent the literal "W" instead of the configured command
                    // value.
                    if (pBasics.isEquals(this.getDeviceModel().getDeviceCode(),"SCA00012"))
                        rt = ReceiveText("W", Aux);
                    else
                        rt = ReceiveText(COMMAND_READVALUE.getValueConverted(), Aux);
                    if (rt == 0)
                        readedValue = Aux.value;
                    else
                        readedValue = "";
                    return rt;
                }
                break;
            }
        }
        return rt;
    }

//region TEST
    @Override
    public int Command_Test() {
        // The return code is ignored and the method reports 1. getReadedValueDecimal runs the
        // parse, which also refreshes lastValueString and lastValueDecimal, while the message
        // shows the unparsed text.
        int rt = Command_ReadValue();
        Double val = getReadedValueDecimal();
        pMessage.ShowMessage(cComponentsCommon.INSTANCE.getContext(),cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("El valor leído es: ") + getReadedValueRaw());
        return 1;
    }

    /**
     * Returns 0 and stores up to 100 bytes decoded as UTF-8 into readedValue. Unfilled bytes stay
     * zero, so the string can end in NUL characters. Returns -1 on timeout or when an exception is thrown.
     */
    public final int readStreamValue() {
        if (internalScale == null) {
            internalScale = new scaleDevice();
            internalScale.create(pCompliant.getDeviceIdentifier());
        }

        // The device is asked to read before its input stream is polled.
        internalScale.read(pCompliant.getDeviceIdentifier(),internalScale);

        Date thisDate = new Date();
        byte[] dataBuffer = new byte[100];
        try {
            // wait up to 7 seconds for data to become available
            boolean waitForData = true;
            // Polls every 100 ms and stops once more than 7000 ms have passed since the method
            // started.
            while ((waitForData) && (internalScale.getInputStream(pCompliant.getDeviceIdentifier(),internalScale).available()==0)) {
                Thread.sleep(100);
                Date thisTime = new Date();
                long milliseconds = thisTime.getTime() - thisDate.getTime();
                if (milliseconds > 7000) waitForData = false;
            }
            // A read is attempted only when data became available; after a timeout readedValue
            // is cleared.
            if (internalScale.getInputStream(pCompliant.getDeviceIdentifier(),internalScale).available() > 0) {
                internalScale.getInputStream(pCompliant.getDeviceIdentifier(),internalScale).read(dataBuffer);
                String tmpString = new String(dataBuffer, "UTF-8");
                readedValue = tmpString;
                return 0;
            }
            readedValue = "";
        } catch (Exception e) {
            // on a read failure readedValue is left unchanged
        }

        return -1;
    }

    public String getReadedValue() {
        return readedValue;
    }

    public Double getLastValueDecimal() {
        return lastValueDecimal;
    }

    public String getLastValueString() {
        return lastValueString;
    }

    /**
     * Parses the cleaned string from parseReadedValueString, so it also updates the last-value
     * fields. It returns 0 when PARSERDEC is missing or when any step throws, including when the
     * parse returned "". Example: "+00125" with PARSERDEC "100" gives 125 / 100 = 1.25.
     */
    public final Double parseReadedValueDecimal() {
        Double result = Double.valueOf(0);
        if (COMMAND_PARSERDEC != null) {
            try {
                String strVal = getReadedValueString();
                result = Double.valueOf(strVal) / Double.valueOf(COMMAND_PARSERDEC.getValue());
            } catch (Exception e) {
                result = Double.valueOf(0);
            }
        }
        return result;
    }

    public final String getReadedValueInternal() {
        return readedValue;
    }

    public String getReadedValueString() {
        return parseReadedValueString();
    }

    public Double getReadedValueDecimal() {
        return parseReadedValueDecimal();
    }

    /**
     * Any exception resets both last-value fields to "" and 0. This covers a null readedValue, a
     * missing command, an index past the string end or non-numeric text.
     */
    public final String parseReadedValueString() {
        try {
            lastValueString = readedValue;
            // PARSERLENGTH characters from PARSERFROM. Example: from 3, length 7 on "ST,+001.250kg"
            // gives "+001.25".
            lastValueString = lastValueString.substring(Integer.valueOf(COMMAND_PARSERFROM.getValue()), Integer.valueOf(COMMAND_PARSERFROM.getValue()) + Integer.valueOf(COMMAND_PARSERLENGTH.getValue()));
            // Both separators are removed, so the decimal position comes only from PARSERDEC. For
            // example, "+001.25" becomes "+00125".
            lastValueString = lastValueString.replace(".", "");
            lastValueString = lastValueString.replace(",", "");
            lastValueDecimal = Double.valueOf(lastValueString) / Double.valueOf(COMMAND_PARSERDEC.getValue());
            return lastValueString;
        } catch (Exception e) {
            lastValueString = "";
            lastValueDecimal = Double.valueOf(0);
            return lastValueString;
        }
    }

    /**
     * Returns the same field as getReadedValue and getReadedValueInternal. Text from
     * readStreamValue may still carry trailing NUL characters.
     */
    public String getReadedValueRaw() {
        return readedValue;
    }

    //endregion
    public void rebootScale() {
        // This and the tare and price methods act only on the static continuous device, never on
        // internalScale.
        if (continuousScaleDevice!=null) scaleDevice.reboot(pCompliant.getDeviceIdentifier(),continuousScaleDevice);
    }
    public void setTare() {
        if (continuousScaleDevice!=null) scaleDevice.setTare(pCompliant.getDeviceIdentifier(),continuousScaleDevice);
    }
    public void setTare(int tarevalue) {
        if (continuousScaleDevice!=null) scaleDevice.setTare(pCompliant.getDeviceIdentifier(),continuousScaleDevice,tarevalue);
    }
    public void setPrice(double price) {
        if (continuousScaleDevice!=null) scaleDevice.setPrice(pCompliant.getDeviceIdentifier(),continuousScaleDevice,price);
    }
    /**
     * The device and its callback are created only once. A second call while the device exists
     * keeps the first setup.
     */
    public void startContinuousReading() {
        if (continuousScaleDevice==null) {
            continuousScaleDevice = new scaleDevice();
            continuousScaleDevice.create(pCompliant.getDeviceIdentifier());
            continuousScaleDevice.setScaleContinuousWeightCallback(new scaleDevice.IScaleContinuousWeightCallback() {
                @Override
                public void onError(boolean bOutOfRange, boolean bOverload) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fpDeviceScale.dispatchError(bOutOfRange,bOverload);
                        }
                    });
                }

                @Override
                public void onWeight(String weight, String tare, boolean isStable) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the device code of the instance that started reading. SCA00013
                            // values are divided by 1000, so "1250" gives 1.25. A parse failure,
                            // or any other device code, sends 0, 0 and unstable.
                            String deviceCode = fpDeviceScale.this.getDeviceModel().getDeviceCode();
                            switch (deviceCode) {
                                case "SCA00013":
                                    try {
                                        fpDeviceScale.dispatchWeight(Double.parseDouble(weight)/1000,Double.parseDouble(tare)/1000,isStable);
                                    } catch (Exception e) {
                                        fpDeviceScale.dispatchWeight(0,0,false);
                                    }
                                    break;
                                default:
                                    fpDeviceScale.dispatchWeight(0,0,false);
                                    break;
                            }
                        }
                    });
                }
            });
        }
    }
    /**
     * Closes the device and clears the field so the next start creates a fresh device.
     */
    public void stopContinuousReading() {
        if (continuousScaleDevice!=null) {
            scaleDevice.close(pCompliant.getDeviceIdentifier(),continuousScaleDevice);
            continuousScaleDevice = null;
        }
    }


}
