/*
 * Wraps a smart-card reader behind one API that runs either on a local ICCardReader or on a reader
 * object created by reflection from a separate system service package. The constructor picks the
 * path once. When SystemUtil reports no service package, it builds an ICCardReader and uses slot
 * CARDREADER_HUB. Otherwise it loads a class from the service's code and keeps the instance in
 * owner and its class in clazz. Most methods test icCardReader first and otherwise look up a
 * service method by name on each call and invoke it on owner; checked failures are printed and
 * turned into false, -1 or null, and every method other than the constructors synchronizes on the
 * instance.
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
import java.lang.reflect.Method;

import com.common.apiutil.ErrorReporter;
public class CardReader2 {


    /**
     * SMARTCARD  ID
     */
    public final static int CARDREADER_HUB = 1;

    /**
     * Service-side reader instance built by the constructor; null on the local path and when
     * neither service class could be constructed.
     */
    protected Object owner;
    /**
     * Class used for every reflective getMethod lookup; null on the local path, so methods without
     * a local branch hit a NullPointerException there, which they catch.
     */
    protected Class clazz;
    /**
     * Per instance, so each reader keeps the slot its own constructor chose. Constructing a
     * CardReader2 on the local path sets it to CARDREADER_HUB.
     */
    protected int mSlot = 0;
    /**
     * Non-null only on the local path; methods test it to choose between ICCardReader calls and
     * reflection on owner.
     */
    protected ICCardReader icCardReader = null;

    /**
     * Slot status values; getCardStatus and getICCStatus return the service's integer unchanged
     * and use -1 for failure, which differs from all three of these.
     */
    public final static int SLOT_STATUS_ICC_ACTIVE = 0;
    public final static int SLOT_STATUS_ICC_INACTIVE = 1;
    public final static int SLOT_STATUS_ICC_ABSENT = 2;

    /**
     * Card type codes; getCardType returns -1 on any caught failure, the same value as
     * CARD_TYPE_UNKNOWN, so a failed lookup reads like an unknown card.
     */
    public final static int CARD_TYPE_MSC = 0x00;
    public final static int CARD_TYPE_ISO7816 = 0x01;
    public final static int CARD_TYPE_SLE4442 = 0x02;
    public final static int CARD_TYPE_SLE4428 = 0x03;
    public final static int CARD_TYPE_AT88SC153 = 0x04;
    public final static int CARD_TYPE_UNKNOWN = -1;

    /**
     * Leaves icCardReader, owner and clazz null, so reflective methods catch the
     * NullPointerException and return false, -1 or null, and getFD and the AT24CXX methods return
     * -1.
     */
    public CardReader2() {
    }

    public CardReader2(Context context) {
        SystemUtil.releaseReflectionLimit();

        // Without the service package the reader runs locally and returns early, leaving owner and
        // clazz null.
        if (!SystemUtil.isInstallServiceApk()) {
            icCardReader = new ICCardReader(context);
            mSlot = CARDREADER_HUB;
            return;
        }

        Context contextService = null;
        try {

            // Only a service package that is part of the system image is loaded.
            if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Thrown here so a non-system install goes to the same handler as a missing
                // package.
                throw new PackageManager.NameNotFoundException("com.common.service");
            }
            // CONTEXT_INCLUDE_CODE gives the package context a class loader able to load the
            // service's classes, and CONTEXT_IGNORE_SECURITY allows that code to be loaded into
            // this process.
            contextService = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            try {
                clazz = contextService.getClassLoader().loadClass("com.common.service.smartcard.CardReader2");

                Constructor[] constructor;
                Constructor con = null;
                constructor = clazz.getDeclaredConstructors();
                // Picks the first declared constructor with exactly one parameter, which receives
                // the caller's context; for constructors declared as () and (Context), i=0 has no
                // parameters, i=1 has one and breaks. With no one-parameter constructor con stays
                // at the last one, and an empty array leaves it null.
                for (int i = 0; i < constructor.length; i++) {
                    con = constructor[i];
                    if (con.getGenericParameterTypes().length == 1)
                        break;
                }
                owner = con.newInstance(context);
            } catch (Exception e) {
                // Any failure of the first class (not found, unsuitable constructor, throwing
                // constructor or null con) lands here, and the same construction is tried with a
                // second class name from the same class loader.
                try {
                    clazz = contextService.getClassLoader().loadClass("com.telpo.tps550.api.reader.CardReader2");
                    Constructor[] constructor;
                    Constructor con = null;
                    constructor = clazz.getDeclaredConstructors();
                    // Same one-parameter selection as above. If this branch fails, clazz may still
                    // hold the first class while owner stays null; invoking on a null owner throws
                    // NullPointerException, which each method catches.
                    for (int i = 0; i < constructor.length; i++) {
                        con = constructor[i];
                        if (con.getGenericParameterTypes().length == 1)
                            break;
                    }
                    owner = con.newInstance(context);

                } catch (ClassNotFoundException ec) {
                    ec.printStackTrace();
                } catch (IllegalAccessException ei) {
                    ei.printStackTrace();
                } catch (InstantiationException ei) {
                    ei.printStackTrace();
                } catch (InvocationTargetException ei) {
                    ei.printStackTrace();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Also reached for a service package that is installed but not a system app; owner and
            // clazz stay null.
            e.printStackTrace();
        } catch (NullPointerException ei) {
            // Reached when con is null in the second attempt, since the handlers just above do not
            // catch NullPointerException; owner stays null.
            ErrorReporter.report();
        }
    }


    /**
     * Local path opens mSlot and treats a return of 0 as success; service path invokes the
     * no-argument open on owner.
     */
    public synchronized boolean open() {

        if (icCardReader != null) {
            try {
                return (icCardReader.open(mSlot) == 0);
            } catch (CommonException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                Method open = clazz.getMethod("open");
                // A null returned by the service method fails the unboxing cast with a
                // NullPointerException, which the handler below also turns into false.
                return (boolean) open.invoke(owner);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        }
    }


    /**
     * On the local path contact is ignored and slot is passed to ICCardReader.open in place of
     * mSlot, so it can open a slot other than the one later calls such as close and powerOn use.
     */
    public synchronized boolean open(int contact, int slot /*需要设置的参数 卡槽号*/) {

        if (icCardReader != null) {
            try {
                return (icCardReader.open(slot) == 0);
            } catch (CommonException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                Method open = null;

                // Needs a two-int open on the service class; without that exact signature
                // getMethod throws NoSuchMethodException and the result is false.
                open = clazz.getMethod("open", int.class, int.class);

                return (boolean) open.invoke(owner, contact, slot);


            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        }
    }


    /**
     * Local path first calls detect on mSlot with 500 as its second argument and powers on only
     * when that returns 0, so an absent card or a detect error gives false without any power_on
     * call. Service path calls the service's iccPowerOn.
     */
    public synchronized boolean powerOn() {

        if (icCardReader != null) {

            try {
                if (icCardReader.detect(mSlot, 500) == 0) {
                    return (icCardReader.power_on(mSlot) == 0);
                }
            } catch (CommonException e) {
                e.printStackTrace();
            }
            return false;

        } else {
            try {
                Method iccPowerOn = clazz.getMethod("iccPowerOn");
                return (boolean) iccPowerOn.invoke(owner);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        }
    }


    /**
     * Power on the IC card.
     *
     * @return true: success false: fail
     */
    @Deprecated
    public synchronized boolean iccPowerOn() {

        // Same steps as powerOn on both paths.
        if (icCardReader != null) {

            try {
                if (icCardReader.detect(mSlot, 500) == 0) {
                    return (icCardReader.power_on(mSlot) == 0);
                }
            } catch (CommonException e) {
                e.printStackTrace();
            }
            return false;

        } else {
            try {
                Method iccPowerOn = clazz.getMethod("iccPowerOn");
                return (boolean) iccPowerOn.invoke(owner);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        }
    }


    /**
     * Closes mSlot locally; the service path calls close with no arguments.
     */
    public synchronized boolean close() {

        if (icCardReader != null) {
            try {
                return (icCardReader.close(mSlot) == 0);
            } catch (CommonException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                Method close = null;
                close = clazz.getMethod("close");
                return (boolean) close.invoke(owner);


            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        }
    }

    /**
     * close the reader.
     * @return true: success, false: fail
     */
    @Deprecated
    public synchronized boolean close(int contact) {
        // contact only reaches the service call; locally mSlot is closed regardless of contact.
        if (icCardReader != null) {
            try {
                return (icCardReader.close(mSlot) == 0);
            } catch (CommonException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                Method close = null;
                close = clazz.getMethod("close", int.class);
                return (boolean) close.invoke(owner, contact);


            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        }
    }


    /**
     * Get the file descriptor of the reader.
     *
     * @return file descriptor, -1: fail
     */
    public synchronized int getFD() {


        // A file descriptor comes only from the local path; the service path returns -1, the same
        // value used for a local CommonException.
        if (icCardReader != null) {
            try {
                return icCardReader.get_FD(mSlot);
            } catch (CommonException e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }

    }


    /**
     * Presence means detect returned 0 for mSlot; any nonzero code or exception reads as no card.
     * The service path calls isICCPresent.
     */
    public synchronized boolean isCardPresent() {

        if (icCardReader != null) {
            try {
                return (icCardReader.detect(mSlot, 500) == 0);
            } catch (CommonException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                Method isICCPresent = null;
                isICCPresent = clazz.getMethod("isICCPresent");
                return (boolean) isICCPresent.invoke(owner);


            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        }
    }

    /**
     * Detect whether an IC card is present.
     *
     * @return true: IC card inserted, false: no IC card inserted
     */
    @Deprecated
    public synchronized boolean isICCPresent() {

        // Same steps as isCardPresent on both paths.
        if (icCardReader != null) {
            try {
                return (icCardReader.detect(mSlot, 500) == 0);
            } catch (CommonException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                Method isICCPresent = clazz.getMethod("isICCPresent");
                return (boolean) isICCPresent.invoke(owner);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        }
    }

    /**
     * Local path returns ICCardReader.getAtr for mSlot as is; null is returned after a
     * CommonException or a reflective failure.
     */
    public synchronized String getATRString() {

        if (icCardReader != null) {
            try {
                return icCardReader.getAtr(mSlot);
            } catch (CommonException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            try {
                Method getATRString = null;
                getATRString = clazz.getMethod("getATRString");
                // The String cast lets a null service result through unchanged.
                return (String) getATRString.invoke(owner);


            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return null;
        }
    }


    /**
     * Power off the IC card.
     *
     * @return true: success false: fail
     */
    public synchronized boolean powerOff() {

        // Powers off mSlot with no detect step before it, unlike powerOn; the service path calls
        // iccPowerOff.
        if (icCardReader != null) {
            try {
                return (icCardReader.power_off(mSlot) == 0);
            } catch (CommonException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                Method iccPowerOff = null;
                iccPowerOff = clazz.getMethod("iccPowerOff");
                return (boolean) iccPowerOff.invoke(owner);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        }
    }

    /**
     * Power off the IC card.
     *
     * @return true: success false: fail
     */
    @Deprecated
    public synchronized boolean iccPowerOff() {

        // Same steps as powerOff on both paths.
        if (icCardReader != null) {
            try {
                return (icCardReader.power_off(mSlot) == 0);
            } catch (CommonException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                Method iccPowerOff = clazz.getMethod("iccPowerOff");
                return (boolean) iccPowerOff.invoke(owner);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        }
    }

    /**
     * Power off the IC card.
     *
     * @return true: success false: fail
     */
    @Deprecated
    public synchronized boolean iccPowerOff(int contact) {

        // contact is used only in the service call; locally mSlot is powered off.
        if (icCardReader != null) {
            try {
                return (icCardReader.power_off(mSlot) == 0);
            } catch (CommonException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                Method iccPowerOff = clazz.getMethod("iccPowerOff", int.class);
                return (boolean) iccPowerOff.invoke(owner, contact);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        }
    }

    /**
     * No local branch: with only ICCardReader set, clazz is null, getMethod throws
     * NullPointerException and the method returns -1.
     */
    public synchronized int getCardType() {

        try {
            int result = -1;
            Method getCardType = clazz.getMethod("getCardType");
            // The int cast unboxes the service's Integer; a null return throws
            // NullPointerException and also yields -1.
            result = (int) getCardType.invoke(owner);

            return result;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the service's getICCStatus value, to be compared with the SLOT_STATUS constants;
     * there is no local branch, so on the local path the result is -1.
     */
    public synchronized int getCardStatus() {

        try {
            int result = -1;
            Method getICCStatus = clazz.getMethod("getICCStatus");
            result = (int) getICCStatus.invoke(owner);
            return result;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return -1;
    }

    @Deprecated
    public synchronized int getICCStatus() {

        // Same lookup and results as getCardStatus.
        try {
            Method getICCStatus = clazz.getMethod("getICCStatus");
            return (int) getICCStatus.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return -1;
    }

    /**
     * Only a local ICCardReader handles this; otherwise -1. type, fileAddr, addr and the data and
     * result arrays are handed to ICCardReader as given and its return code comes back unchanged.
     */
    public synchronized int AT24CXX_read(int type, int fileAddr, int addr, byte[] data, int[] result) {
        if (icCardReader != null) {
            try {
                return icCardReader.AT24CXX_read(type, fileAddr, addr, data, result);
            } catch (CommonException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    /**
     * Local-only like AT24CXX_read; the parameters go to ICCardReader.AT24CXX_write untouched and
     * its return code is passed back, with -1 on the service path or a CommonException.
     */
    public synchronized int AT24CXX_write(int type, int fileAddr, byte[] password, int length) {
        if (icCardReader != null) {
            try {
                return icCardReader.AT24CXX_write(type, fileAddr, password, length);
            } catch (CommonException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    /**
     * Switches the mode of the service reader.
     *
     * @return true: success false: fail
     */
    @Deprecated
    public synchronized boolean switchMode(int contact) {
        // Service-only; on the local path the null clazz makes it return false.
        try {
            Method switchMode = clazz.getMethod("switchMode", int.class);
            return (boolean) switchMode.invoke(owner, contact);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    /**
     * Invokes the service's escape4057, the same call the escape4057 method makes; on the local
     * path it only prints a NoClassObjectsException trace.
     */
    public synchronized void switchHighSpeedMode() {
        try {
            Method escape4057 = clazz.getMethod("escape4057");
            escape4057.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
    }


    @Deprecated
    public synchronized UsbDevice getAT88SC153Device() {
        // Service-only; returns the service's UsbDevice, or null on failure or on the local path.
        try {
            Method getAT88SC153Device = clazz.getMethod("getAT88SC153Device");
            return (UsbDevice) getAT88SC153Device.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }


    /**
     * Switch to high speed mode for read/write IC card.
     */
    @Deprecated
    public synchronized void escape4057() {
        // Same reflective call and failure handling as switchHighSpeedMode.
        try {
            Method escape4057 = clazz.getMethod("escape4057");
            escape4057.invoke(owner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
    }

    /**
     * Power on the IC card.
     *
     * @return true: success false: fail
     */
    @Deprecated
    public synchronized boolean iccPowerOn(int contact) {

        // Locally the same detect-then-power_on steps as powerOn, with contact ignored; the
        // service path calls iccPowerOn(int) with contact.
        if (icCardReader != null) {
            try {
                if (icCardReader.detect(mSlot, 500) == 0) {
                    return (icCardReader.power_on(mSlot) == 0);
                }
            } catch (CommonException e) {
                e.printStackTrace();
            }
            return false;

        } else {
            try {
                Method iccPowerOn = clazz.getMethod("iccPowerOn", int.class);
                return (boolean) iccPowerOn.invoke(owner, contact);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        }

    }


    /**
     * Open the reader.
     *
     * @return true: success false: fail
     */
    @Deprecated
    public synchronized boolean open(int contact) {

        // Locally opens mSlot and ignores contact; the service path passes contact to open(int).
        if (icCardReader != null) {
            try {
                return (icCardReader.open(mSlot) == 0);
            } catch (CommonException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                Method open = clazz.getMethod("open", int.class);
                return (boolean) open.invoke(owner, contact);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        }

    }

    /**
     * Detect whether an IC card is present.
     *
     * @return true: IC card inserted, false: no IC card inserted
     */
    @Deprecated
    public synchronized boolean isICCPresent(int contact) {

        // Locally runs detect on mSlot and ignores contact; the service path calls
        // isICCPresent(int).
        if (icCardReader != null) {
            try {
                return (icCardReader.detect(mSlot, 500) == 0);
            } catch (CommonException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                Method isICCPresent = clazz.getMethod("isICCPresent", int.class);
                return (boolean) isICCPresent.invoke(owner, contact);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return false;
        }
    }


    /**
     * Get the ATR string.
     *
     * @return the ATR string, null if not success
     */
    @Deprecated
    public synchronized String getATRString(int contact) {

        // Locally returns the ATR of mSlot and ignores contact; the service path calls
        // getATRString(int) with contact.
        if (icCardReader != null) {
            try {
                return icCardReader.getAtr(mSlot);
            } catch (CommonException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            try {
                Method getATRString = clazz.getMethod("getATRString", int.class);
                return (String) getATRString.invoke(owner, contact);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
            return null;
        }
    }
}
