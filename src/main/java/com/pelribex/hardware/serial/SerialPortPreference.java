/*
 * Stores serial settings for each device in one private SharedPreferences file. Each key is the
 * device name plus a suffix, and each value is the display string from the matching list. The
 * public index fields tie each list position to an enum value. load() fills the indices and enums
 * from storage and writes defaults for missing keys, while each setter updates index and enum
 * together and writes its own key at once. save() rewrites all five keys from the indices alone,
 * and the timeout is kept in memory only.
 */
package com.pelribex.hardware.serial;

import android.content.Context;
import android.content.SharedPreferences;

public class SerialPortPreference {
    /**
     * All devices share this one file; a key looks like "ttyS0:BAUD_RATE".
     */
    private static final String SHARED_NAME = "PELRIBEX.SERIAL";
    private static final String SHARED_KEY_NAME_BAUD_RATE = ":BAUD_RATE";
    private static final String SHARED_KEY_NAME_DATA_BITS = ":DATA_BITS";
    private static final String SHARED_KEY_NAME_STOP_BITS = ":STOP_BITS";
    private static final String SHARED_KEY_NAME_PARITY_BITS = ":PARITY_BITS";
    private static final String SHARED_KEY_NAME_FLOW_CTRL = ":FLOW_CTRL";

    /**
     * Every entry must parse as an integer, because load() passes the chosen string to
     * Integer.parseInt.
     */
    public static final String BAUD_RATE_LIST[] = {
            "2400", "4800", "9600", "14400",
            "28800", "38400", "56000", "57600",
            "115200", "230400", "460800"};
    /**
     * Positions in these lists match the index fields and the enum switches below, so reordering
     * an entry changes which enum a stored string maps to.
     */
    public static final String DATA_BIT_LIST[] = {"5 bit", "6 bit", "7 bit", "8 bit"};
    public static final String STOP_BIT_LIST[] = {"1 bit", "2 bit", "1.5 bit"};
    public static final String PARITY_BIT_LIST[] = {"None", "Odd", "Even", "Mark", "Space"};
    public static final String FLOW_CTRL_LIST[] = {"None", "Software", "Hardware"};

    private Context mContext;
    private SharedPreferences mPreference;
    private String mDeviceName;
    private String mWinName;

    /**
     * These settings stay zero or null until load() or the matching setter assigns them.
     */
    private int mBaudrate;
    private SerialPortByteSize mDataBits;
    private SerialPortStopBits mStopBits;
    private SerialPortParity mParity;
    private SerialPortFlowControl mFlowControl;
    private SerialPortTimeout mTimeout;

    /**
     * These are public, so callers can read or set list positions directly. save() persists them,
     * but writing one here does not update the enum fields or mBaudrate.
     */
    public int mBaudrateIdx;
    public int mStopBitIdx;
    public int mParityBitIdx;
    public int mDataBitIdx;
    public int mFlowCtrlIdx;

    /**
     * This leaves the device name null, so until setDevice runs every key is built as
     * "null:BAUD_RATE" and so on, because string concatenation renders null that way.
     */
    public SerialPortPreference(Context context) {
        mContext = context;
        mDeviceName = null;
        mWinName = null;
        // Instances for the same device name use the same keys in this file, so the last write
        // from any of them wins.
        mPreference = mContext.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    public SerialPortPreference(Context context, String deviceName, String winName) {
        mContext = context;
        mDeviceName = deviceName;
        mWinName = winName;
        mPreference = mContext.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    /* * * * * * * * * * * *
     *  Private Methods
     * * * * * * * * * * * */
    private int getBaudrateIdx(String value) {
        // Matches exactly and is case-sensitive. An unlisted value such as "19200" falls back to
        // index 0, here "2400". The four lookups below follow the same rule.
        for (int i = 0; i < BAUD_RATE_LIST.length; i++) {
            if (value.equals(BAUD_RATE_LIST[i])) {
                return i;
            }
        }
        // If not found then use default
        return 0;
    }

    private int getDataBitIdx(String value) {
        for (int i = 0; i < DATA_BIT_LIST.length; i++) {
            if (value.equals(DATA_BIT_LIST[i])) {
                return i;
            }
        }
        // If not found then use default
        return 0;
    }

    private int getFlowCtrlIdx(String value) {
        for (int i = 0; i < FLOW_CTRL_LIST.length; i++) {
            if (value.equals(FLOW_CTRL_LIST[i])) {
                return i;
            }
        }
        // If not found then use default
        return 0;
    }

    private int getParityBitIdx(String value) {
        for (int i = 0; i < PARITY_BIT_LIST.length; i++) {
            if (value.equals(PARITY_BIT_LIST[i])) {
                return i;
            }
        }
        // If not found then use default
        return 0;
    }

    private int getStopBitIdx(String value) {
        for (int i = 0; i < STOP_BIT_LIST.length; i++) {
            if (value.equals(STOP_BIT_LIST[i])) {
                return i;
            }
        }
        // If not found then use default
        return 0;
    }

    /* * * * * * * * * * * *
     *  Public Methods
     * * * * * * * * * * * */
    public void clear() {
        // Clears the whole shared file, so the settings of every device are removed, not just this
        // one. The in-memory fields keep their values.
        SharedPreferences.Editor ed = mPreference.edit();
        ed.clear();
        ed.apply();
    }

    public int getBaudrate() {
        return mBaudrate;
    }

    public SerialPortByteSize getDataBit() {
        return mDataBits;
    }

    public SerialPortFlowControl getFlowControl() {
        return mFlowControl;
    }

    public SerialPortParity getParityBit() {
        return mParity;
    }

    public SerialPortStopBits getStopBit() {
        return mStopBits;
    }

    /**
     * Only setTimeout assigns this and load() never reads it, so it is null on a fresh instance.
     */
    public SerialPortTimeout getTimeout() {
        return mTimeout;
    }

    public void load() {
        // Read baud rate
        String baudrate;
        String bits;

        mBaudrateIdx = 2; // default: 9600 bps
        baudrate = mPreference.getString(mDeviceName + SHARED_KEY_NAME_BAUD_RATE, "");
        // A missing key comes back as the empty fallback. The default is then written back so that
        // later reads find it.
        if (baudrate.length() == 0) {
            baudrate = BAUD_RATE_LIST[mBaudrateIdx];

            SharedPreferences.Editor ed = mPreference.edit();
            ed.putString(mDeviceName + SHARED_KEY_NAME_BAUD_RATE, baudrate);
            ed.apply();
        }
        else {
            mBaudrateIdx = getBaudrateIdx(baudrate);
        }
        // mBaudrate is parsed from the stored string itself, so "115200" gives 115200.
        mBaudrate = Integer.parseInt(baudrate);

        // Read data bits
        mDataBitIdx = 3; // default: 8 bit
        // A missing key defaults to index 3 ("8 bit"), whereas an unlisted stored string maps to
        // index 0 ("5 bit") through getDataBitIdx.
        bits = mPreference.getString(mDeviceName + SHARED_KEY_NAME_DATA_BITS, "");

        if (bits.length() == 0) {
            bits = DATA_BIT_LIST[mDataBitIdx];
            SharedPreferences.Editor ed = mPreference.edit();
            ed.putString(mDeviceName + SHARED_KEY_NAME_DATA_BITS, bits);
            ed.apply();
        }
        else
            mDataBitIdx = getDataBitIdx(bits);

        // This index-to-enum mapping follows DATA_BIT_LIST order. The same switch appears in
        // setDataBit(String), so both must change together.
        switch (mDataBitIdx) {
            case 0:
                mDataBits = SerialPortByteSize.FiveBits;
                break;

            case 1:
                mDataBits = SerialPortByteSize.SixBits;
                break;

            case 2:
                mDataBits = SerialPortByteSize.SevenBits;
                break;

            case 3:
                mDataBits = SerialPortByteSize.EightBits;
                break;

            default:
                mDataBits = SerialPortByteSize.EightBits;
                break;
        }

        // Read parity bits
        mParityBitIdx = 0; // default: None
        // Parity, stop bits and flow control go through the same steps: read, write back a default
        // if missing, then map to the enum. Each defaults to index 0.
        bits = mPreference.getString(mDeviceName + SHARED_KEY_NAME_PARITY_BITS, "");

        if (bits.length() == 0) {
            bits = PARITY_BIT_LIST[mParityBitIdx];
            SharedPreferences.Editor ed = mPreference.edit();
            ed.putString(mDeviceName + SHARED_KEY_NAME_PARITY_BITS, bits);
            ed.apply();
        }
        else
            mParityBitIdx = getParityBitIdx(bits);

        switch (mParityBitIdx) {
            case 0:
                mParity = SerialPortParity.None;
                break;

            case 1:
                mParity = SerialPortParity.Odd;
                break;

            case 2:
                mParity = SerialPortParity.Even;
                break;

            case 3:
                mParity = SerialPortParity.Mark;
                break;

            case 4:
                mParity = SerialPortParity.Space;
                break;

            default:
                mParity = SerialPortParity.None;
                break;
        }

        // Read stop bits
        mStopBitIdx = 0; // default: 1 bit
        bits = mPreference.getString(mDeviceName + SHARED_KEY_NAME_STOP_BITS, "");

        if (bits.length() == 0) {
            bits = STOP_BIT_LIST[mStopBitIdx];
            SharedPreferences.Editor ed = mPreference.edit();
            ed.putString(mDeviceName + SHARED_KEY_NAME_STOP_BITS, bits);
            ed.apply();
        }
        else
            mStopBitIdx = getStopBitIdx(bits);

        // Index 2 is "1.5 bit", so OnePointFive comes last even though Two comes before it in the
        // list.
        switch (mStopBitIdx) {
            case 0:
                mStopBits = SerialPortStopBits.One;
                break;

            case 1:
                mStopBits = SerialPortStopBits.Two;
                break;

            case 2:
                mStopBits = SerialPortStopBits.OnePointFive;
                break;

            default:
                mStopBits = SerialPortStopBits.One;
                break;
        }

        // Read flow control
        mFlowCtrlIdx = 0; // default: None
        bits = mPreference.getString(mDeviceName + SHARED_KEY_NAME_FLOW_CTRL, "");

        if (bits.length() == 0) {
            bits = FLOW_CTRL_LIST[mFlowCtrlIdx];
            SharedPreferences.Editor ed = mPreference.edit();
            ed.putString(mDeviceName + SHARED_KEY_NAME_FLOW_CTRL, bits);
            ed.apply();
        }
        else
            mFlowCtrlIdx = getFlowCtrlIdx(bits);

        // Index 1 is "Software" and index 2 is "Hardware". Any other index falls back to None, as
        // in both setFlowControl overloads.
        switch (mFlowCtrlIdx) {
            case 0:
                mFlowControl = SerialPortFlowControl.None;
                break;

            case 1:
                mFlowControl = SerialPortFlowControl.Software;
                break;

            case 2:
                mFlowControl = SerialPortFlowControl.Hardware;
                break;

            default:
                mFlowControl = SerialPortFlowControl.None;
                break;
        }
    }

    public void save() {
        // One editor batches all five puts into a single apply(), which updates the in-memory
        // preferences at once and writes to disk in the background.
        SharedPreferences.Editor ed = mPreference.edit();
        String val;

        // Save baud rate
        val = BAUD_RATE_LIST[mBaudrateIdx];
        // If any index was set out of range, the list lookup throws before apply(), so none of the
        // five values are saved.
        ed.putString(mDeviceName + SHARED_KEY_NAME_BAUD_RATE, val);

        // Save data bits
        val = DATA_BIT_LIST[mDataBitIdx];
        ed.putString(mDeviceName + SHARED_KEY_NAME_DATA_BITS, val);

        // Save stop bits
        val = STOP_BIT_LIST[mStopBitIdx];
        ed.putString(mDeviceName + SHARED_KEY_NAME_STOP_BITS, val);

        // Save parity bits
        val = PARITY_BIT_LIST[mParityBitIdx];
        ed.putString(mDeviceName + SHARED_KEY_NAME_PARITY_BITS, val);

        // Save flow control
        val = FLOW_CTRL_LIST[mFlowCtrlIdx];
        ed.putString(mDeviceName + SHARED_KEY_NAME_FLOW_CTRL, val);

        ed.apply();
    }

    public void setBaudRate(int value) {
        mBaudrate = value;
        // The index comes from the decimal form, so 9600 finds "9600" at index 2. An unlisted rate
        // gives index 0, and the stored string is then taken from that index rather than from
        // value.
        mBaudrateIdx = getBaudrateIdx(String.valueOf(value));

        SharedPreferences.Editor ed = mPreference.edit();
        String baudrate = BAUD_RATE_LIST[mBaudrateIdx];
        ed.putString(mDeviceName + SHARED_KEY_NAME_BAUD_RATE, baudrate);
        ed.apply();
    }

    public void setDataBit(String value) {
        // Accepts only exact list strings such as "7 bit"; anything else resolves to index 0 and
        // FiveBits.
        mDataBitIdx = getDataBitIdx(value);

        switch (mDataBitIdx) {
            case 0:
                mDataBits = SerialPortByteSize.FiveBits;
                break;

            case 1:
                mDataBits = SerialPortByteSize.SixBits;
                break;

            case 2:
                mDataBits = SerialPortByteSize.SevenBits;
                break;

            case 3:
                mDataBits = SerialPortByteSize.EightBits;
                break;

            default:
                mDataBits = SerialPortByteSize.EightBits;
                break;
        }

        SharedPreferences.Editor ed = mPreference.edit();
        String bits = DATA_BIT_LIST[mDataBitIdx];
        ed.putString(mDeviceName + SHARED_KEY_NAME_DATA_BITS, bits);
        ed.apply();
    }

    /**
     * Changes only which keys later calls use. Nothing is reloaded, so the fields hold the
     * previous device's values until load() runs.
     */
    public void setDevice(String value) {
        mDeviceName = value;
    }

    /**
     * Expects "None", "Software" or "Hardware" exactly; a lowercase "hardware" falls back to None.
     */
    public void setFlowControl(String value) {
        mFlowCtrlIdx = getFlowCtrlIdx(value);

        switch (mFlowCtrlIdx) {
            case 0:
                mFlowControl = SerialPortFlowControl.None;
                break;

            case 1:
                mFlowControl = SerialPortFlowControl.Software;
                break;

            case 2:
                mFlowControl = SerialPortFlowControl.Hardware;
                break;

            default:
                mFlowControl = SerialPortFlowControl.None;
                break;
        }

        SharedPreferences.Editor ed = mPreference.edit();
        String flowCtrl = FLOW_CTRL_LIST[mFlowCtrlIdx];
        ed.putString(mDeviceName + SHARED_KEY_NAME_FLOW_CTRL, flowCtrl);
        ed.apply();
    }

    /**
     * Unlisted text maps to index 0, so the parity becomes None.
     */
    public void setParityBit(String value) {
        mParityBitIdx = getParityBitIdx(value);

        switch (mParityBitIdx) {
            case 0:
                mParity = SerialPortParity.None;
                break;

            case 1:
                mParity = SerialPortParity.Odd;
                break;

            case 2:
                mParity = SerialPortParity.Even;
                break;

            case 3:
                mParity = SerialPortParity.Mark;
                break;

            case 4:
                mParity = SerialPortParity.Space;
                break;

            default:
                mParity = SerialPortParity.None;
                break;
        }

        SharedPreferences.Editor ed = mPreference.edit();
        String bits = PARITY_BIT_LIST[mParityBitIdx];
        ed.putString(mDeviceName + SHARED_KEY_NAME_PARITY_BITS, bits);
        ed.apply();
    }

    /**
     * The string "1.5 bit" must be passed exactly; "1.5" alone falls back to One.
     */
    public void setStopBit(String value) {
        mStopBitIdx = getStopBitIdx(value);

        switch (mStopBitIdx) {
            case 0:
                mStopBits = SerialPortStopBits.One;
                break;

            case 1:
                mStopBits = SerialPortStopBits.Two;
                break;

            case 2:
                mStopBits = SerialPortStopBits.OnePointFive;
                break;

            default:
                mStopBits = SerialPortStopBits.One;
                break;
        }

        SharedPreferences.Editor ed = mPreference.edit();
        String bits = STOP_BIT_LIST[mStopBitIdx];
        ed.putString(mDeviceName + SHARED_KEY_NAME_STOP_BITS, bits);
        ed.apply();
    }

    /**
     * Held in memory only. No key is written, so the value is lost with this instance.
     */
    public void setTimeout(SerialPortTimeout value) {
        mTimeout = value;
    }

    public void setFlowControl(SerialPortFlowControl value) {
        mFlowControl = value;

        // Switching on a null enum throws NullPointerException, so value must not be null. Each
        // listed constant maps to its list position.
        switch (mFlowControl) {
            case None:
                mFlowCtrlIdx = 0;
                break;

            case Software:
                mFlowCtrlIdx = 1;
                break;

            case Hardware:
                mFlowCtrlIdx = 2;
                break;

            default:
                mFlowCtrlIdx = 0;
                break;
        }

        SharedPreferences.Editor ed = mPreference.edit();
        String flowCtrl = FLOW_CTRL_LIST[mFlowCtrlIdx];
        ed.putString(mDeviceName + SHARED_KEY_NAME_FLOW_CTRL, flowCtrl);
        ed.apply();
    }

    public void setStopBit(SerialPortStopBits value) {
        mStopBits = value;

        // Maps back to STOP_BIT_LIST order, so OnePointFive is stored as "1.5 bit" at index 2.
        switch (mStopBits) {
            case One:
                mStopBitIdx = 0;
                break;

            case Two:
                mStopBitIdx = 1;
                break;

            case OnePointFive:
                mStopBitIdx = 2;
                break;

            default:
                mStopBitIdx = 0;
                break;
        }

        SharedPreferences.Editor ed = mPreference.edit();
        String bits = STOP_BIT_LIST[mStopBitIdx];
        ed.putString(mDeviceName + SHARED_KEY_NAME_STOP_BITS, bits);
        ed.apply();
    }

    /**
     * Unlike the String form, the index here is derived from the enum, so no text lookup can fall
     * back. A null value still throws on the switch.
     */
    public void setDataBit(SerialPortByteSize value) {
        mDataBits = value;

        switch (mDataBits) {
            case FiveBits:
                mDataBitIdx = 0;
                break;

            case SixBits:
                mDataBitIdx = 1;
                break;

            case SevenBits:
                mDataBitIdx = 2;
                break;

            case EightBits:
                mDataBitIdx = 3;
                break;

            default:
                mDataBitIdx = 3;
                break;
        }

        SharedPreferences.Editor ed = mPreference.edit();
        String bits = DATA_BIT_LIST[mDataBitIdx];
        ed.putString(mDeviceName + SHARED_KEY_NAME_DATA_BITS, bits);
        ed.apply();
    }

    /**
     * Mark and Space map to indices 3 and 4 and are stored as "Mark" and "Space".
     */
    public void setParityBit(SerialPortParity value) {
        mParity = value;

        switch (mParity) {
            case None:
                mParityBitIdx = 0;
                break;

            case Odd:
                mParityBitIdx = 1;
                break;

            case Even:
                mParityBitIdx = 2;
                break;

            case Mark:
                mParityBitIdx = 3;
                break;

            case Space:
                mParityBitIdx = 4;
                break;

            default:
                mParityBitIdx = 0;
                break;
        }

        // The enum setters and the String setters write the same key and string, so either form
        // stores the same value for a listed constant.
        SharedPreferences.Editor ed = mPreference.edit();
        String bits = PARITY_BIT_LIST[mParityBitIdx];
        ed.putString(mDeviceName + SHARED_KEY_NAME_PARITY_BITS, bits);
        ed.apply();
    }
}
