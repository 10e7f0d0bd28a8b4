/*
 * Gives apps one IC card reader API over two back ends, which the Context constructor chooses
 * once. When the service package is not installed, calls go to a local ICCardReader on the slot
 * held in mSlot, and its integer codes become booleans, with zero meaning success. Otherwise the
 * constructor loads a reader class from the system service package, and most calls are made by
 * reflection on owner through clazz, by method name and parameter types. Errors from either back
 * end are printed and turned into false, null, -1 or CARD_TYPE_UNKNOWN instead of reaching the
 * caller. Methods are synchronized on the instance, so calls on one reader run one at a time.
 */
package com.common.apiutil.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import com.common.apiutil.ErrorReporter;
/**
 * Each instance has at most one live back end: icCardReader for the local path, or owner and clazz
 * for the service path. The no-argument constructor sets neither, so every call on such an
 * instance takes a failure branch.
 */
public class CardReader {
    /**
     * 插卡读写类
     */
    public static final int CARDREADER_HUB = 1;

    /**
     * 卡类型
     */
    /**
     * 未知卡类型
     */
    public static final int CARD_TYPE_UNKNOWN = -1;
    /**
     * The card type msc.
     */
    public static final int CARD_TYPE_MSC = 0;
    /**
     * The card type iso7816.
     */
    public static final int CARD_TYPE_ISO7816 = 1;
    /**
     * 4442 Card.
     */
    public static final int CARD_TYPE_SLE4442 = 2;
    /**
     * 4428 Card.
     */
    public static final int CARD_TYPE_SLE4428 = 3;
    /**
     * 加密卡读取专用类型
     */
    public static final int CARD_TYPE_AT88SC153 = 4;

    /**
     * 插卡状态
     */
    /**
     * ICC Active
     */
    public static final int SLOT_STATUS_ICC_ACTIVE = 0;
    /**
     * ICC Inactive
     */
    public static final int SLOT_STATUS_ICC_INACTIVE = 1;
    /**
     * ICC absent.
     */
    public static final int SLOT_STATUS_ICC_ABSENT = 2;

    /**
     * Object of the service package's reader class, built in the Context constructor from the
     * caller's context, and the target of every reflective invoke. It stays null on the local path
     * or when loading fails.
     */
    protected Object owner;
    /**
     * Holds the newer or the older service reader class. getMethod runs on it at each call, so a
     * method the service lacks shows up as NoSuchMethodException at call time, not at
     * construction. When it is null, getMethod throws NullPointerException, which the methods
     * report as NoClassObjectsException.
     */
    protected Class clazz;
    /**
     * Per instance, so each reader keeps the slot its own constructor chose. It is 1 on the local
     * path and stays 0 otherwise.
     */
    protected int mSlot;
    /**
     * Set only on the local path. When it is non-null, each method that checks it skips reflection
     * completely, so owner and clazz are never consulted.
     */
    protected ICCardReader icCardReader = null;

    /**
     * Most of the APIs in this class are reflected calls into the card reader of the service package. <br>
     * Without a service object, the APIs print a {@link NoClassObjectsException} and return a failure value.
     */
    public CardReader() {}

    /**
     * The service path forwards type to the service method open(int), and the local path maps a
     * local result of 0 to true.
     */
    @Deprecated
    /**
     * Please use {@link CardReader#open()}.
     */
    public synchronized boolean open(int type)
    {
        boolean ret = true;

        // The local reader takes priority. The reflective code below runs only when no local
        // reader exists.
        if (icCardReader != null) {
            try {
                // The local path ignores type and opens this reader's mSlot.
                ret = (icCardReader.open(mSlot) == 0) ? true : false;

            } catch (CommonException e) {
                e.printStackTrace();
                // A CommonException is printed and mapped to false, so callers see the same result
                // for a refused open and a thrown error.
                ret = false;
            }

            return ret;
        }

        try {
            // getMethod resolves open by its primitive int parameter at each call, and the
            // returned Boolean is unboxed on return.
            return (Boolean) clazz.getMethod("open", new Class[]{int.class}).invoke(owner, type);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // A NullPointerException is taken as the sign that no service object was loaded, and
            // it is replaced by a printed NoClassObjectsException.
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        // Shared failure value, reached after any caught reflective error.
        return false;
    }

    /**
     * Unlike the other variants, the local path here passes the caller's slot instead of mSlot,
     * and the service path forwards both type and slot to open(int, int).
     */
    @Deprecated
    /**
     * Please use {@link CardReader#open()}.
     */
    public synchronized boolean open(int type, int slot)
    {
        boolean ret = true;

        if (icCardReader != null) {
            try {
                ret = (icCardReader.open(slot) == 0) ? true : false;
            } catch (CommonException e) {
                e.printStackTrace();
                ret = false;
            }

            return ret;
        }

        try {
            return (Boolean) clazz.getMethod("open", new Class[]{int.class, int.class}).invoke(owner, type, slot);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * Preferred open. Locally it opens mSlot, which the Context constructor sets to 1; otherwise
     * it calls the service open() with no arguments.
     */
    public synchronized boolean open() {
        boolean ret = true;

        if (icCardReader != null) {
            try {
                ret = (icCardReader.open(mSlot) == 0) ? true : false;
            } catch (CommonException e) {
                e.printStackTrace();
                ret = false;
            }

            return ret;
        }

        try {
            return (Boolean) clazz.getMethod("open").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * Locally it closes mSlot whatever type is given, and the service path passes type on to
     * close(int).
     */
    @Deprecated
    /**
     * Please use {@link CardReader#close()}.
     */
    public synchronized boolean close(int type) {
        boolean ret = true;

        if (icCardReader != null) {
            try {
                ret = (icCardReader.close(mSlot) == 0) ? true : false;
            } catch (CommonException e) {
                e.printStackTrace();
                ret = false;
            }

            return ret;
        }

        try {
            return (Boolean) clazz.getMethod("close", new Class[]{int.class}).invoke(owner, type);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * Mirrors open(): it closes mSlot on the local reader or calls the service close(), and any
     * nonzero local code gives false.
     */
    public synchronized boolean close() {
        boolean ret = true;

        if (icCardReader != null) {
            try {
                ret = (icCardReader.close(mSlot) == 0) ? true : false;
            } catch (CommonException e) {
                e.printStackTrace();
                ret = false;
            }

            return ret;
        }

        try {
            return (Boolean) clazz.getMethod("close").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * Locally it probes mSlot, so the slot argument reaches only the service method
     * isICCPresent(int).
     */
    @Deprecated
    /**
     * Please use {@link CardReader#isCardPresent()}.
     *
     */
    public synchronized boolean isICCPresent(int slot) {
        boolean isCardPresent = false;

        if (icCardReader != null) {
            try {
                // Only a detect result of 0 counts as a card being present. Any other code, or a
                // CommonException, reads as no card. The value 500 is passed to detect unchanged.
                isCardPresent = (icCardReader.detect(mSlot, 500) == 0) ? true : false;
            } catch (CommonException e) {
                e.printStackTrace();
                isCardPresent = false;
            }
            return isCardPresent;
        }

        try {
            return (Boolean) clazz.getMethod("isICCPresent", new Class[]{int.class}).invoke(owner, slot);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return false;
    }

    @Deprecated
    /**
     * Please use {@link CardReader#isCardPresent()}.
     */
    public synchronized boolean isICCPresent() {
        // Same detection as the slot variant, without forwarding a slot to the service.
        boolean isCardPresent = false;

        if (icCardReader != null) {
            try {
                isCardPresent = (icCardReader.detect(mSlot, 500) == 0) ? true : false;
            } catch (CommonException e) {
                e.printStackTrace();
                isCardPresent = false;
            }
            return isCardPresent;
        }

        try {
            return (Boolean) clazz.getMethod("isICCPresent").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * Detect if the IC card is inserted.<br>
     * @return true: ICC is present.<br>
     *         false: ICC is absent.
     */
    public synchronized boolean isCardPresent() {
        // Detects with the local reader on mSlot, or else calls the service method named
        // isICCPresent, which is the name the service class is called by here.
        boolean isCardPresent = false;

        if (icCardReader != null) {
            try {
                isCardPresent = (icCardReader.detect(mSlot, 500) == 0) ? true : false;
            } catch (CommonException e) {
                e.printStackTrace();
                isCardPresent = false;
            }
            return isCardPresent;
        }

        try {
            return (Boolean) clazz.getMethod("isICCPresent").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * This function is for getting the status of the IC card.
     *
     * @return The return value should be {@link CardReader#SLOT_STATUS_ICC_ABSENT}, {@link CardReader#SLOT_STATUS_ICC_ACTIVE} or {@link CardReader#SLOT_STATUS_ICC_INACTIVE}.
     */
    @Deprecated
    /**
     * Please use {@link CardReader#getCardStatus()}.
     */
    public synchronized int getICCStatus() {
        // This method has no local branch. With only a local reader, clazz is null, the
        // NullPointerException branch runs and -1 is returned. That value matches none of the
        // SLOT_STATUS constants (0, 1, 2), so callers can treat it as failure.
        int nCardStatus = -1;
        try {
            // The service's Integer is unboxed into nCardStatus. After any caught error the
            // initial -1 remains.
            nCardStatus = (Integer) clazz.getMethod("getICCStatus").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return nCardStatus;
    }

    /**
     * This function is for getting the status of the IC card.
     *
     * @return The return value should be {@link CardReader#SLOT_STATUS_ICC_ABSENT}, {@link CardReader#SLOT_STATUS_ICC_ACTIVE} or {@link CardReader#SLOT_STATUS_ICC_INACTIVE}.
     */
    public synchronized int getCardStatus() {
        // Makes the same reflective call as getICCStatus(), including the -1 result when there is
        // no service object.
        int nCardStatus = -1;
        try {
            nCardStatus = (Integer) clazz.getMethod("getICCStatus").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return nCardStatus;
    }

    /**
     * @deprecated Please use {@link CardReader#powerOn()}.
     */
    public synchronized boolean iccPowerOn(int slot) {
        // Locally it powers mSlot, not slot, and only after detect finds a card. The service path
        // forwards slot to iccPowerOn(int).
        boolean ret = true;

        if (icCardReader != null) {
            try {
                // power_on runs only when detect returns 0. Otherwise the method returns false
                // without calling power_on, so a slot where no card is detected is never powered.
                if (icCardReader.detect(mSlot, 500) == 0) {
                    ret = (icCardReader.power_on(mSlot) == 0) ? true : false;
                } else {
                    ret = false;
                }
            } catch (CommonException e) {
                e.printStackTrace();
                ret = false;
            }

            return ret;
        }

        try {
            return (Boolean) clazz.getMethod("iccPowerOn", new Class[]{int.class}).invoke(owner, slot);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * @deprecated Please use {@link CardReader#powerOn()}.
     */
    public synchronized boolean iccPowerOn() {
        // Same detect-then-power order as the slot variant, with the service method called without
        // arguments.
        boolean ret = true;

        if (icCardReader != null) {
            try {
                if (icCardReader.detect(mSlot, 500) == 0) {
                    ret = (icCardReader.power_on(mSlot) == 0) ? true : false;
                } else {
                    ret = false;
                }
            } catch (CommonException e) {
                e.printStackTrace();
                ret = false;
            }

            return ret;
        }

        try {
            return (Boolean) clazz.getMethod("iccPowerOn").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * This function is for powering on the IC card.
     *
     * @return The return value should be <b>true</b> or <b>false</b>.
     */
    public synchronized boolean powerOn() {
        // Preferred power-on, with the same detect-then-power_on order as iccPowerOn(). The
        // service path calls the service method named iccPowerOn.
        boolean ret = true;

        if (icCardReader != null) {
            try {
                if (icCardReader.detect(mSlot, 500) == 0) {
                    ret = (icCardReader.power_on(mSlot) == 0) ? true : false;
                } else {
                    ret = false;
                }
            } catch (CommonException e) {
                e.printStackTrace();
                ret = false;
            }

            return ret;
        }

        try {
            return (Boolean) clazz.getMethod("iccPowerOn").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * @deprecated Please use {@link CardReader#powerOff()}.
     */
    public synchronized boolean iccPowerOff(int slot) {
        // Power-off has no detect step, so it is tried even when no card is seen. Locally it
        // always targets mSlot, while slot goes only to the service.
        boolean ret = true;

        if (icCardReader != null) {
            try {
                ret = (icCardReader.power_off(mSlot) == 0) ? true : false;
            } catch (CommonException e) {
                e.printStackTrace();
                ret = false;
            }

            return ret;
        }

        try {
            return (Boolean) clazz.getMethod("iccPowerOff", new Class[]{int.class}).invoke(owner, slot);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * @deprecated Please use {@link CardReader#powerOff()}.
     */
    public synchronized boolean iccPowerOff() {
        // Calls power_off on mSlot or the service iccPowerOff(). A nonzero code and an exception
        // both give false.
        boolean ret = true;

        if (icCardReader != null) {
            try {
                ret = (icCardReader.power_off(mSlot) == 0) ? true : false;
            } catch (CommonException e) {
                e.printStackTrace();
                ret = false;
            }

            return ret;
        }

        try {
            return (Boolean) clazz.getMethod("iccPowerOff").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * This function is for powering off the IC card.
     *
     * @return The return value should be <b>true</b> or <b>false</b>.
     */
    public synchronized boolean powerOff() {
        // Preferred power-off, routed exactly like iccPowerOff() with no slot argument.
        boolean ret = true;

        if (icCardReader != null) {
            try {
                ret = (icCardReader.power_off(mSlot) == 0) ? true : false;
            } catch (CommonException e) {
                e.printStackTrace();
                ret = false;
            }

            return ret;
        }

        try {
            return (Boolean) clazz.getMethod("iccPowerOff").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * @deprecated Please use {@link CardReader#getATRString()}.
     */
    public synchronized String getATRString(int slot) {
        // The ATR text comes straight from the local getAtr on mSlot, or from the service
        // getATRString(int) with the caller's slot. null is the failure value on both paths.
        String atrValue = null;

        if (icCardReader != null) {
            try {
                atrValue = icCardReader.getAtr(mSlot);
            } catch (CommonException e) {
                e.printStackTrace();
                atrValue = null;
            }

            return atrValue;
        }

        try {
            return (String) clazz.getMethod("getATRString", new Class[]{int.class}).invoke(owner, slot);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * This function will read the ATR information of the card.
     *
     * @return Returns the ATR string or null if something is wrong.
     */
    public synchronized String getATRString() {
        // Callers must check for null. It is returned on a CommonException, on any reflective
        // error, and whenever getAtr itself yields null.
        String atrValue = null;

        if (icCardReader != null) {
            try {
                atrValue = icCardReader.getAtr(mSlot);
            } catch (CommonException e) {
                e.printStackTrace();
                atrValue = null;
            }

            return atrValue;
        }

        try {
            return (String) clazz.getMethod("getATRString").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return null;
    }

    @Deprecated
    /**
     * Please use {@link CardReader#switchHighSpeedMode()}.
     */
    public synchronized void escape4057() {
        // No local branch and no result. Without a service object the call only prints a
        // NoClassObjectsException.
        try {
            clazz.getMethod("escape4057").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }
    }

    /**
     * This function will switch to high speed mode.
     */
    public synchronized void switchHighSpeedMode() {
        // Calls the same service method as escape4057(). Failures are only printed, so the caller
        // cannot tell whether the switch happened.
        try {
            clazz.getMethod("escape4057").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }
    }

    @Deprecated
    /**
     * Please use {@link CardReader#switchIcType(int)}.
     */
    public synchronized boolean switchMode(int id) {
        // Service only. res stays false unless the service method returns true.
        boolean res = false;

        try {
            res = (Boolean) clazz.getMethod("switchMode", new Class[]{int.class}).invoke(owner, id);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }
        return res;
    }

    /**
     * @param nType To swith IC card to be T=0 or T=1.<br>
     *              0 to be T=0; 1 to be T=1;
     */
    public synchronized int switchIcType(int nType) {
        // Local only. nType goes to icc_switch_type unchanged and its code is returned as it is.
        // -1 stands for a CommonException or for an instance without a local reader.
        int nRet = 1;

        if (icCardReader != null) {
            try {
                nRet = icCardReader.icc_switch_type(nType);
            } catch (CommonException e) {
                e.printStackTrace();
                nRet = -1;
            }

            return nRet;
        }

        return -1;
    }

    @Deprecated
    public synchronized UsbDevice getAT88SC153Device() {
        // Service-only lookup of a UsbDevice. It gives null when no service object exists or the
        // call fails.
        UsbDevice device = null;

        try {
            device = (UsbDevice) clazz.getMethod("getAT88SC153Device").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return device;
    }

    /**
     * Get the card type of the inserted IC card. <br>
     * One of the following values are returned:  <br>
     * {@link CardReader#CARD_TYPE_AT88SC153} <br>
     * {@link CardReader#CARD_TYPE_ISO7816}   <br>
     * {@link CardReader#CARD_TYPE_MSC}       <br>
     * {@link CardReader#CARD_TYPE_SLE4428}   <br>
     * {@link CardReader#CARD_TYPE_SLE4442}   <br>
     * {@link CardReader#CARD_TYPE_UNKNOWN}   <br>
     * @return the card type. Return {@link #CARD_TYPE_UNKNOWN} if the call fails.
     */
    public synchronized int getCardType() {
        // Service only. The result is not checked against the CARD_TYPE constants, so whatever
        // Integer the service returns is passed on. CARD_TYPE_UNKNOWN remains only when a failure
        // is caught.
        int card_type = CARD_TYPE_UNKNOWN;

        try {
            card_type = (Integer) clazz.getMethod("getCardType").invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            NoClassObjectsException exception = new NoClassObjectsException();
            exception.printStackTrace();
        }

        return card_type;
    }

    public synchronized int getFD() {
        // Local only. Returns get_FD for mSlot, or -1 on a CommonException or when there is no
        // local reader.
        int ret = -1;

        if (icCardReader != null) {
            try {
                ret = icCardReader.get_FD(mSlot);
            } catch (CommonException e) {
                e.printStackTrace();
                ret = -1;
            }
            return ret;
        }

        return ret;
    }

    /** 使用交流转接卡进行AT24CXX读
     * @param slot 慢速卡槽选择
     * @param addr 地址
     * @param offset 卡内地址（AT24C128及以上系列需要用到、其它型号请填0）
     * @param buf 读到的数据
     * @param result 状态
     * @return 实际读取到的字节数（-1=无效、0=读失败、其它为实际读取到的字节数）
     * */
    public synchronized int AT24CXX_read(int slot, int addr, int offset, byte[] buf, int[] result) {
        // Unlike most local calls, slot is passed as given instead of mSlot. buf and result are
        // handed to the local reader for filling. -1 is also returned when no local reader exists.
        int ret = -1;

        if (icCardReader != null) {
            try {
                ret = icCardReader.AT24CXX_read(slot, addr, offset, buf, result);
            } catch (CommonException e) {
                e.printStackTrace();
                ret = -1;
            }
            return ret;
        }

        return ret;
    }

    /** 使用交流转接卡进行AT24CXX写
     * @param slot 慢速卡槽选择
     * @param addr 地址
     * @param offset 卡内地址（AT24C128及以上系列需要用到、其它型号请填0）
     * @param len 写入长度
     * @param buf 要写的数据
     * @return 实际写入的字节数（-1=无效、0=写失败、其它为实际写入的字节数）
     * */
    public synchronized int AT24CXX_write(int slot, int addr, int offset, byte[] buf, int len) {
        // Routed like AT24CXX_read. buf and len are forwarded unchanged and get no checks here.
        int ret = -1;

        if (icCardReader != null) {
            try {
                ret = icCardReader.AT24CXX_write(slot, addr, offset, buf, len);
            } catch (CommonException e) {
                e.printStackTrace();
                ret = -1;
            }
            return ret;
        }

        return ret;
    }

    /**
     * Chooses the back end once. The local branch returns before any lookup of the service
     * package, so a reader never holds both back ends.
     */
    public CardReader(Context context) {
        SystemUtil.releaseReflectionLimit();

        if (!SystemUtil.isInstallServiceApk()) {
            // On this path only icCardReader and mSlot are set. owner and clazz stay null, so
            // service-only methods fail on such an instance.
            icCardReader = new ICCardReader(context);
            // Sets mSlot of this reader only.
            mSlot = 1; /* 交流接触卡 */
            return;
        }

        Context serviceContext = null;

        try {
            // Only a service package that is part of the system image is loaded.
            if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Throwing NameNotFoundException reuses the catch below. A package without the
                // system flag is therefore treated like a missing one, and the constructor returns
                // with no back end.
                throw new PackageManager.NameNotFoundException("com.common.service");
            }
            // CONTEXT_INCLUDE_CODE gives this context a class loader for the package's code, which
            // the class loading below depends on.
            serviceContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (NullPointerException e) {
            // A NullPointerException during the lookup goes to ErrorReporter instead of being
            // printed, and the instance is left with no back end.
            ErrorReporter.report();
            return;
        }

        try {
            // The newer reader class is tried first. Any Exception from loading or constructing it
            // sends control to the older class in the catch block.
            clazz = serviceContext.getClassLoader().loadClass("com.common.service.smartcard.CardReader");
            Constructor s[] = clazz.getDeclaredConstructors();
            Constructor con = null;
            // Stops at the first declared constructor with exactly one parameter, which then
            // receives a single argument.
            for (int i = 0; i < s.length; i++) {
                con = s[i];
                Class<?>[] p = con.getParameterTypes();
                if (p.length == 1) {
                    break;
                }
            }
            // newInstance gets the caller's context, not serviceContext.
            owner = con.newInstance(context);
        } catch (Exception e) {
            // Fall back to the older reader class of the service package
            try {
                clazz = serviceContext.getClassLoader().loadClass("com.telpo.tps550.api.reader.CardReader");
                Constructor s[] = clazz.getDeclaredConstructors();
                Constructor con = null;
                for (int i = 0; i < s.length; i++) {
                    con = s[i];
                    Class<?>[] p = con.getParameterTypes();
                    if (p.length == 1) {
                        break;
                    }
                }
                // If this also fails, owner stays null even when clazz already holds the older
                // class. invoke on a null owner throws NullPointerException, so later calls still
                // end in the NoClassObjectsException branch.
                owner = con.newInstance(context);
            } catch (ClassNotFoundException f) {
                f.printStackTrace();
            } catch (IllegalAccessException f) {
                f.printStackTrace();
            } catch (InstantiationException f) {
                f.printStackTrace();
            } catch (InvocationTargetException f) {
                f.printStackTrace();
            } catch (NullPointerException f) {
                // As in the package lookup, a NullPointerException is reported rather than
                // printed.
                ErrorReporter.report();
            }
        }
    }
}
