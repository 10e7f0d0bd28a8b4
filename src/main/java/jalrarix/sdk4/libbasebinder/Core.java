/*
 * Wraps a remote IBaseService and exposes it as plain methods, most of which pass their arguments
 * straight to the service and return its int status. The service proxy is made once in the
 * constructor from the binder the base class returns, and every forwarding method uses it. Two
 * jobs are done locally instead. One encodes each on-screen PIN-pad Button as corner coordinates
 * for a given display rotation. The other derives an 8-character string from a serial number and a
 * seed by XOR-folding them and then running two encryption calls on the service.
 */
package jalrarix.sdk4.libbasebinder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import jalrarix.sdk4.base.IBaseService;
import jalrarix.sdk4.base.ICallbackListener;

/**
 * Relies on BaseBinder's getInstance and queryBinder, which the constructor calls in that order
 * before any service method can be used.
 */
public class Core extends BaseBinder {

    static final String TAG = "Core";

    /**
     * Public code tables for callers; the negative PIN_QUIT results fit in a byte because each
     * value is cast, so -10 is stored as the signed byte 0xF6.
     */
    public static final byte KEY_PROTECT_ZERO = 0;
    public static final byte KEY_PROTECT_TLK = 1;
    public static final byte KEY_PROTECT_TMK = 3;

    public static final byte KEY_REQUEST_TLK = 1;
    public static final byte KEY_REQUEST_TMK = 3;
    public static final byte KEY_REQUEST_IPEK = 4;
    public static final byte KEY_REQUEST_KBPK = 5;
    public static final byte KEY_REQUEST_PEK = 8;
    public static final byte KEY_REQUEST_DEK = 9;
    public static final byte KEY_REQUEST_MAK = 10;
    public static final byte KEY_REQUEST_DDEK = 25;
    public static final byte KEY_REQUEST_DMAK = 26;

    public static final byte PMK_UPADATE_KEYTYPE = (byte)0x01;
    public static final byte PMK_UPDATE_KEYINDEX = (byte)0x01;
    public static final byte PMK_UPDATE_KEYLEN = (byte)0x10;

    public static final byte PIN_CMD_PREPARE = (byte)0x01;
    public static final byte PIN_CMD_UPDATE = (byte)0x02;
    public static final byte PIN_CMD_QUIT = (byte)0x03;

    public static final byte PIN_PREPARE_ONLINE = (byte)0x01;
    public static final byte PIN_PREPARE_OFFLINE = (byte)0x02;
    public static final byte PIN_PREPARE_APassword = (byte)0x11;
    public static final byte PIN_PREPARE_BPAssword = (byte)0x12;
    public static final byte PIN_PREPARE_APAsswordNew = (byte)0x21;
    public static final byte PIN_PREPARE_BPAsswordNew = (byte)0x22;

    public static final byte PIN_QUIT_NOUPLOAD = (byte)0x00;
    public static final byte PIN_QUIT_PAINUPLOAD = (byte)0x01;
    public static final byte PIN_QUIT_PINBLOCKUPLOAD = (byte)0x02;

    public static final byte PIN_QUIT_SUCCESS = (byte)0;
    public static final byte PIN_QUIT_ERROR = (byte)-10;
    public static final byte PIN_QUIT_CANCEL = (byte)-4;
    public static final byte PIN_QUIT_TIMEOUT = (byte)-5;
    public static final byte PIN_QUIT_BYPASS = (byte)-11;
    public static final byte PIN_QUIT_ERRORPAN = (byte)-14;

    /**
     * Callback identifiers run consecutively from 0x0B01 to 0x0B09, so adding one means taking the
     * next free value in that range.
     */
    public static final int CALLBACK_NOTIFY = 0x0B01;
    public static final int CALLBACK_PIN = 0x0B02;
	public static final int CALLBACK_AMOUNT = 0x0B03;
    public static final int CALLBACK_APPREF = 0x0B04;
    public static final int CALLBACK_ONLINE = 0x0B05;
	public static final int CALLBACK_ADVICE = 0x0B06;
	public static final int CALLBACK_PINRESULT = 0x0B07;
	public static final int CALLBACK_UNKNOWNTLV = 0x0B08;
	public static final int CALLBACK_VERIFYUSERIDCARD = 0x0B09;

    /**
     * ENCRYPT_MODE, ENCRYPT_MODE_ECB and PDD_MODE_NONE are the fixed mode arguments SM4KeyEncrypt
     * hands to dataEnDecryptDeviceEx.
     */
    private final int ENCRYPT_MODE = (byte)0x00;
    private final int DECRYPT_MODE = (byte)0x01;

    public final int ENCRYPT_MODE_ECB = 0x01;
    public final int ENCRYPT_MODE_CBC = 0x02;

    public final static int ALGORITHM_DES = 0x01;
    public final static int ALGORITHM_3DES = 0x02;
	public final static int ALGORITHM_AES = 0x04; 

    public final int PDD_MODE_NONE = 0x00;
    public final int PDD_MODE_9797 = 0x01;
    public final int PDD_MODE_2 = 0x02;

    /**
     * Set only by the constructor. Every forwarding method dereferences it without a null check,
     * so a constructor that produced no proxy makes later calls fail.
     */
    private IBaseService mService;

    public Core(Context context) {
        getInstance(context);
        // The binder from queryBinder(-1) is turned into a typed proxy by the AIDL
        // Stub.asInterface helper, and this proxy carries every later service call.
        IBinder b =  queryBinder(-1);
        mService = IBaseService.Stub.asInterface(b);
    }

    /**
     * Like most methods in this class, this forwards its arguments unchanged to mService and
     * returns the service's status int. A RemoteException from the binder call is passed to the
     * caller, not caught.
     */
    public int getDateTime(byte[] timeout) throws RemoteException {
        return mService.getDateTime(timeout);
    }

    public int setDateTime(byte[] data) throws RemoteException {
        return mService.setDateTime(data);
    }

    public int readSN(byte[] psn, int[] value) throws RemoteException {
        return mService.readSN(psn, value);
    }

    public int SerailDebugPort(int value, int mode) throws RemoteException {
        return mService.SerailDebugPort(value, mode);
    }

    public int EmvLib_GetPrintStatus(byte[] psn, int[] value) throws RemoteException {
        return mService.EmvLib_GetPrintStatus(psn, value);

    }

    /**
     * Builds the serial locally with no service call: a fixed prefix followed by the platform
     * Build.SERIAL value, which is also written to the log.
     */
    public String readDeviceSN() throws RemoteException {
        Log.d("send--", "readDeviceSN==00001004"+ Build.SERIAL);
        return "00001004"+ Build.SERIAL;
    }

    public int getBatteryLevel(byte[] result) throws RemoteException {
        return mService.getBatteryLevel(result);
    }

    public int getTamper(byte[] result, int[] pLen) throws RemoteException {
        return mService.getTamper(result, pLen);
    }

    public int enableTamper(byte[] paramBytes, int[] result) throws RemoteException {
        return mService.enableTamper(paramBytes, result);
    }

    public int getDevicesVersion(byte[] result, int[] pLen) throws RemoteException {
        return mService.getDevicesVersion(result, pLen);
    }

    public int getGMStatus(byte[] pGMStatus, int[] pLen) throws RemoteException {
        return mService.getGMStatus(pGMStatus, pLen);
    }

    public int writeCallBackData(byte[] paramBytes, int paramInt) throws RemoteException {
        return mService.writeCallBackData(paramBytes, paramInt);
    }

    public int writeCallBackDataWithCommandID(int paramInt1, byte[] paramBytes, int paramInt2) throws RemoteException {
        return mService.writeCallBackDataWithCommandID(paramInt1, paramBytes, paramInt2);
    }

    public int buzzer() throws RemoteException {
        return mService.buzzer();
    }

    public int buzzerEx(int times) throws RemoteException {
        return mService.buzzerEx(times);
    }

    /**
     * 灯操作
     *
     * @param red         是否开启红灯
     * @param redTime     红灯持续时间
     * @param green       是否开启绿灯
     * @param greenTime   绿灯持续时间
     * @param bluetooth   是否开启蓝牙灯
     * @return 错误代码  0：操作成功，其他:操作失败
     * @throws RemoteException
     */
    public int led(int red, int redTime, int green, int greenTime, int bluetooth) throws RemoteException {
        return mService.led(red, redTime, green, greenTime, bluetooth);
    }

    /**
     * 开始密码键盘密码输入，并将密码通过回调方式进行显示，及输入密码按钮的状态显示
     *
     * @param pinGuard    类型,参考IBaseService.aidl中的类型
     * @param lgc_num     根据不同的言语类型米数据
     * @param pin_min_len 密码最短
     * @param pin_max_len 密码最长
     * @param keyIndex    主密钥所在位置索引
     * @param timeout     超时时间
     * @param outData     输出索引ksn
     * @param outdata_len ksn长度
     * @return 0:success, 其他：失败
     * @throws RemoteException
     */
    public int startPinInput(int pinGuard, String lgc_num, int pin_min_len, int pin_max_len, int keyIndex, int timeout, byte[] outData, int outdata_len, byte[] prepareData, ICallbackListener listener) throws RemoteException {
        return mService.startPinInput(pinGuard, lgc_num, pin_min_len, pin_max_len, keyIndex, timeout, outData, outdata_len, prepareData, listener);
    }

    public int pinPadRotation() throws RemoteException {
        return mService.pinPadRotation();
    }

    /**
     * Encodes a short as two bytes, low byte first. For example, 300 (0x012C) becomes {0x2C,
     * 0x01}. The mask drops the sign extension that the shift adds for negative shorts.
     */
    public static byte[] shortToByte(short s) {
        byte[] b = new byte[2];
        for (int i = 0; i < 2; i++) {
            int offset = i * 8;
            b[i] = (byte) ((s >> offset) & 0xff);
        }
        return b;
    }

    /**
     * Fills buttonPos[0..7] with two corners, each as little-endian shorts: start x and y in bytes
     * 0–3, end x and y in bytes 4–7. Orientation is a display rotation index from 0 to 3. Any
     * other value leaves buttonPos untouched, and the method returns 0 in every case.
     */
    public static int getButtonPosition(Button btn, byte[] buttonPos, int orientation) {

        DisplayMetrics metrics = new DisplayMetrics();
        int screenHeight, screenWidth;
        // Width and height from the local DisplayMetrics are swapped when orientation is 0. Only
        // branches 1, 2 and 3 read them, to mirror or rotate coordinates.
        if (0 != orientation) {
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } else {
            screenHeight = metrics.widthPixels;
            screenWidth = metrics.heightPixels;
        }
        int[] buttonXY = new int[2];
        btn.getLocationOnScreen(buttonXY);
        // Unrotated case, using raw screen coordinates. A button at (100, 200) of size 80x60 gives
        // start (100, 200) and end (180, 260).
        if (0 == orientation) {
            System.arraycopy(shortToByte((short) buttonXY[0]), 0, buttonPos, 0, 2);
            System.arraycopy(shortToByte((short) buttonXY[1]), 0, buttonPos, 2, 2);
            // buttonXY is reused: after the start corner is written it is moved in place to the
            // bottom-right corner.
            buttonXY[0] = buttonXY[0] + btn.getWidth();
            buttonXY[1] = buttonXY[1] + btn.getHeight();
            System.arraycopy(shortToByte((short) buttonXY[0]), 0, buttonPos, 4, 2);
            System.arraycopy(shortToByte((short) buttonXY[1]), 0, buttonPos, 6, 2);
        } else if (2 == orientation) {
            int[] buttonXY_end = new int[2];
            buttonXY_end[0] = buttonXY[0] + btn.getWidth();
            buttonXY_end[1] = buttonXY[1] + btn.getHeight();
            buttonXY_end[0] = screenWidth - buttonXY_end[0];
            buttonXY_end[1] = screenHeight - buttonXY_end[1];
            System.arraycopy(shortToByte((short) buttonXY_end[0]), 0, buttonPos, 0, 2);
            System.arraycopy(shortToByte((short) buttonXY_end[1]), 0, buttonPos, 2, 2);
            buttonXY[0] = screenWidth - buttonXY[0];
            buttonXY[1] = screenHeight - buttonXY[1];
            System.arraycopy(shortToByte((short) buttonXY[0]), 0, buttonPos, 4, 2);
            System.arraycopy(shortToByte((short) buttonXY[1]), 0, buttonPos, 6, 2);
        } else if (3 == orientation) {
            // rotation=270
            int[] buttonXY_start = new int[2];
            int[] buttonXY_end = new int[2];
            // 270° case: axes swap. With screen height H, a button at (100, 200) of size 80x60
            // gives start (200, H-180) and end (260, H-100).
            buttonXY_start[0] = buttonXY[1];
            buttonXY_start[1] = screenHeight - (buttonXY[0] + btn.getWidth());
            buttonXY_end[0] = buttonXY[1] + btn.getHeight();
            buttonXY_end[1] = screenHeight - buttonXY[0];
            System.arraycopy(shortToByte((short) buttonXY_start[0]), 0, buttonPos, 0, 2);
            System.arraycopy(shortToByte((short) buttonXY_start[1]), 0, buttonPos, 2, 2);
            System.arraycopy(shortToByte((short) buttonXY_end[0]), 0, buttonPos, 4, 2);
            System.arraycopy(shortToByte((short) buttonXY_end[1]), 0, buttonPos, 6, 2);
        } else if (1 == orientation) {
            // rotation=90
            int[] buttonXY_start = new int[2];
            int[] buttonXY_end = new int[2];
            // 90° case: axes swap the other way. With screen width W, the same button at (100,
            // 200) of size 80x60 gives start (W-260, 100) and end (W-200, 180).
            buttonXY_start[0] = screenWidth - (buttonXY[1] + btn.getHeight());
            buttonXY_start[1] = buttonXY[0];
            buttonXY_end[0] = screenWidth - buttonXY[1];
            buttonXY_end[1] = buttonXY[0] + btn.getWidth();
            System.arraycopy(shortToByte((short) buttonXY_start[0]), 0, buttonPos, 0, 2);
            System.arraycopy(shortToByte((short) buttonXY_start[1]), 0, buttonPos, 2, 2);
            System.arraycopy(shortToByte((short) buttonXY_end[0]), 0, buttonPos, 4, 2);
            System.arraycopy(shortToByte((short) buttonXY_end[1]), 0, buttonPos, 6, 2);
        }

        return 0;
    }

    public int writeSN(byte[] psn, int len) throws RemoteException {
        return mService.writeSN(psn, len);

    }

    public int dataEnDecrypt(byte[] in_data, int in_len, byte[] keyIndex, int[] out_len) throws RemoteException {
        return mService.dataEnDecrypt(in_data, in_len, keyIndex, out_len);
    }

    public int getMac(byte[] in_data, int in_len, byte[] keyIndex, int[] out_len) throws RemoteException {
        return mService.getMac(in_data, in_len, keyIndex, out_len);
    }

    /**
     * The service call finishes before pddMode is logged, so the log line appears even when the
     * call returns an error code.
     */
    public int dataEnDecryptEx(int keyType, int cmdMode, String dataType, int keyIndex, int in_len, byte[] in_data, int ksnLen, byte[] ksn, int pddMode, byte[] out_data, int[] out_len) throws RemoteException {
        int result = mService.dataEnDecryptEx(keyType, cmdMode, dataType, keyIndex, in_len, in_data, ksnLen, ksn, pddMode, out_data, out_len);
        Log.e("zys", "pddmode = " + pddMode);
        return result;
    }

    public int dataEnDecryptExIndex(int keyType, int cmdMode, int dataTypeIndex, int keyIndex, int in_len, byte[] in_data, int ksnLen, byte[] ksn, int pddMode, byte[] out_data, int[] out_len) throws RemoteException {
        return mService.dataEnDecryptExIndex(keyType, cmdMode, dataTypeIndex, keyIndex, in_len, in_data, ksnLen, ksn, pddMode, out_data, out_len);
    }

    public int getMacEx(String cmdType, int keyIndex, byte[] in_data, int groupNum, byte[] checkValue, int pddMode, byte[] out_data, int[] out_len) throws RemoteException {
        return mService.getMacEx(cmdType, keyIndex, in_data, groupNum, checkValue, pddMode, out_data, out_len);
    }

    public int getMacExIndex(int keyType, int cmdMode, int keyIndex, byte[] in_data, int groupNum, byte[] checkValue, int pddMode, byte[] out_data, int[] out_len) throws RemoteException {
        return mService.getMacExIndex(keyType, cmdMode, keyIndex, in_data, groupNum, checkValue, pddMode, out_data, out_len);
    }

    public int getMacWithAlgorithm(String cmdType, int keyIndex, int cmdMode, byte[] in_data, int groupNum, byte[] checkValue, int pddMode, byte[] out_data, int[] out_len) throws RemoteException {
        return mService.getMacWithAlgorithm(cmdType, keyIndex, cmdMode, in_data, groupNum, checkValue, pddMode, out_data, out_len);
    }

    public int generatePINPrepareData(byte[] pinData, Button btn0, Button btn1, Button btn2, Button btn3, Button btn4, Button btn5, Button btn6, Button btn7, Button btn8, Button btn9, Button btnPoint, Button btnMove, Button btnConfirm, int orientation) {
        // 105 bytes is one header byte plus thirteen 8-byte button records (1 + 13 × 8). A shorter
        // or null buffer, or any null button, returns -1 before anything is written.
        if (pinData == null || pinData.length < 105)
            return -1;
        if (btn9 == null || btn0 == null || btn1 == null || btn2 == null || btn3 == null || btn4 == null || btn5 == null || btn6 == null || btn7 == null || btn8 == null || btnPoint == null || btnMove == null || btnConfirm == null)
            return -1;

        // The header byte is always cleared. The button records follow from offset 1.
        pinData[0] = 0;

        // One scratch buffer serves all thirteen buttons. Each getButtonPosition call overwrites
        // all 8 bytes for rotations 0–3, but for any other orientation the buffer stays zero, so
        // every record comes out zero.
        byte[] buttonXY = new byte[8];

        getButtonPosition(btn0, buttonXY, orientation);
        // Records are stored in fixed order at offset 1 + 8·k: digits 0 to 9 at k = 0 to 9, then
        // point, move and confirm at offsets 81, 89 and 97.
        System.arraycopy(buttonXY, 0, pinData, 1, 8);
        getButtonPosition(btn1, buttonXY, orientation);
        System.arraycopy(buttonXY, 0, pinData, 9, 8);
        getButtonPosition(btn2, buttonXY, orientation);
        System.arraycopy(buttonXY, 0, pinData, 17, 8);

        getButtonPosition(btn3, buttonXY, orientation);
        System.arraycopy(buttonXY, 0, pinData, 25, 8);
        getButtonPosition(btn4, buttonXY, orientation);
        System.arraycopy(buttonXY, 0, pinData, 33, 8);
        getButtonPosition(btn5, buttonXY, orientation);
        System.arraycopy(buttonXY, 0, pinData, 41, 8);

        getButtonPosition(btn6, buttonXY, orientation);
        System.arraycopy(buttonXY, 0, pinData, 49, 8);
        getButtonPosition(btn7, buttonXY, orientation);
        System.arraycopy(buttonXY, 0, pinData, 57, 8);
        getButtonPosition(btn8, buttonXY, orientation);
        System.arraycopy(buttonXY, 0, pinData, 65, 8);

        getButtonPosition(btn9, buttonXY, orientation);
        System.arraycopy(buttonXY, 0, pinData, 73, 8);
        getButtonPosition(btnPoint, buttonXY, orientation);
        System.arraycopy(buttonXY, 0, pinData, 81, 8);
        getButtonPosition(btnMove, buttonXY, orientation);
        System.arraycopy(buttonXY, 0, pinData, 89, 8);
        getButtonPosition(btnConfirm, buttonXY, orientation);
        System.arraycopy(buttonXY, 0, pinData, 97, 8);

        return 0;
    }

    public int generatePINPrepareData(byte[] pinData, Button btn0, Button btn1, Button btn2, Button btn3, Button btn4, Button btn5, Button btn6, Button btn7, Button btn8, Button btn9, Button btnPoint, Button btnMove, Button btnConfirm, Activity activity) {
        // A null activity returns -1, matching the other overload's failure code.
        if (activity == null)
            return -1;
        // Display.getRotation returns the Surface rotation constants 0 to 3 (0°, 90°, 180°, 270°),
        // which are the indices getButtonPosition switches on.
        int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Log.e("sdk4base", "current rotation is " + orientation);
        return generatePINPrepareData(pinData, btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnPoint, btnMove, btnConfirm, orientation);
    }

    public int genereateRandomNum(int len, byte[] result) throws RemoteException {
        return mService.genereateRandomNum(len, result);
    }

    public String getDeviceEncryptData(String deviceSN, String seed) throws UnsupportedEncodingException, RemoteException {
        // Plain concatenation, so a null argument becomes the text "null". Characters outside
        // US-ASCII are replaced by '?' when the bytes are taken.
        String temp = deviceSN + seed;
        byte[] tmpSourceArray;
        Log.d("send--", "getDeviceEncryptData.deviceSerialNumber==" + deviceSN + ":randomSeed==" + seed);
        tmpSourceArray = temp.getBytes("US-ASCII");
        // Pads with zero bytes to a multiple of 16. With 20 bytes, remain is 12 and the total
        // becomes 32. A length that is already a multiple of 16, including 0, gets remain 16 and
        // so a whole extra zero block, which changes nothing in the XOR fold below.
        int remain = 16 - (tmpSourceArray.length % 16);
        byte[] sourceArray;
        if (remain != 0) {
            sourceArray = new byte[tmpSourceArray.length + remain];
            Arrays.fill(sourceArray, (byte) 0);
            System.arraycopy(tmpSourceArray, 0, sourceArray, 0, tmpSourceArray.length);
        } else {
            sourceArray = tmpSourceArray;
        }
        int groupCnt = sourceArray.length / 16;
        Log.d("send--", "getDeviceEncryptData.groupCount==" + groupCnt);
        // Splits the padded bytes into consecutive 16-byte groups. For example, 32 bytes make two
        // groups holding bytes 0–15 and 16–31.
        byte[][] dataGroup = new byte[groupCnt][16];
        for (int i = 0; i < groupCnt; i++) {
            System.arraycopy(sourceArray, i * 16, dataGroup[i], 0, 16);
        }
        // Folds every group into group 0 by XOR. With groups A, B and C, dataGroup[0] ends up as
        // A^B^C, and the other groups are left as they were.
        for (int i = 1; i < groupCnt; i++) {
            XOR(dataGroup[0], dataGroup[i]);
        }
        String result = HEX.bytesToHex(dataGroup[0]);
        // The hex text of the folded block is split in two. Characters 0–15 are encrypted first,
        // and characters 16–31 are mixed in afterwards.
        String substring_16 = result.substring(0, 16);
        Log.d("send--", "getDeviceEncryptData.result==" + result + ":substring_16==" + substring_16);
        // The sixteen ASCII characters are the input to the first device encryption. A failed call
        // yields null, and the method then returns an empty string.
        byte[] encryptResult = SM4KeyEncrypt(substring_16.getBytes("US-ASCII"));

        if (null == encryptResult)
            return "";
        Log.d("send--", "getDeviceEncryptData.encryptResult.length==" + encryptResult.length);
        String substring_32 = result.substring(16, 32);
        // Both operands are 16 bytes: the service output buffer and sixteen one-byte ASCII
        // characters. The first ciphertext is therefore XORed with the second half of the hex
        // text.
        XOR(encryptResult, substring_32.getBytes("US-ASCII"));

        // A second encryption of that XORed block, chaining the two halves much like a CBC step
        // done by hand. Failure again gives an empty string.
        byte[] encryptResult_2 = SM4KeyEncrypt(encryptResult);
        if (null == encryptResult_2)
            return "";

        Log.d("send--", "getDeviceEncryptData.substring_32==" + substring_32 + ":encryptResult_2==" + HEX.bytesToHex(encryptResult_2).substring(0, 8));
        // Only the first 8 hex characters of the second ciphertext are returned.
        return HEX.bytesToHex(encryptResult_2).substring(0, 8);
    }

    /**
     * Runs one encryption through dataEnDecryptDeviceEx with an 8-byte zero-filled KSN and returns
     * the 16-byte output buffer. Any nonzero status returns null, which getDeviceEncryptData turns
     * into an empty string.
     */
    private byte[] SM4KeyEncrypt(byte[] in) throws RemoteException {
        byte[] out_data = new byte[16];
        int[] outlen = new int[1];
        // A null input is passed with length 0 rather than rejected here.
        int in_len = (in != null) ? in.length : 0;
        byte[] ksn = new byte[8];
        for (int i = 0; i < 8; i++) {
            ksn[i] = 0x00;
        }
        int res = mService.dataEnDecryptDeviceEx((byte) 16, ENCRYPT_MODE, 40, ENCRYPT_MODE_ECB, 8,
                ksn, in_len, in, PDD_MODE_NONE, out_data, outlen);
        Log.e("send--", "dataEnDecryptDeviceEx.result==" + res);
        // Only status 0 counts as success. The reported output length in outlen is logged nowhere
        // and not compared with the 16-byte buffer.
        if (res == 0) {
            Log.e("send--", "dataEnDecryptDeviceEx.outData==" + HEX.bytesToHex(out_data));
            return out_data;
        }
        return null;
    }

    /**
     * XORs b into a in place over a's length, so b must be at least as long as a or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private static void XOR(byte[] a, byte[] b) {
        int count = a.length;
        for (int i = 0; i < count; i++) {
            a[i] ^= b[i];
        }
    }

    /**
     * The IPEK variants forward the same argument lists as getMacWithAlgorithm, dataEnDecryptEx
     * and startPinInput, but to their own service methods.
     */
    public int getMacForIPEK(String cmdType, int keyIndex, int cmdMode, byte[] in_data, int groupNum, byte[] checkValue, int pddMode, byte[] out_data, int[] out_len) throws RemoteException {
        return mService.getMacForIPEK(cmdType, keyIndex, cmdMode, in_data, groupNum, checkValue, pddMode, out_data, out_len);
    }

    public int dataEnDecryptForIPEK(int keyType, int cmdMode, String dataType, int keyIndex, int in_len, byte[] in_data, int ksnLen, byte[] ksn, int pddMode, byte[] out_data, int[] out_len) throws RemoteException {
        return mService.dataEnDecryptForIPEK(keyType, cmdMode, dataType, keyIndex, in_len, in_data, ksnLen, ksn, pddMode, out_data, out_len);
    }

    public int startPinInputForIPEK(int pinGuard, String lgc_num, int pin_min_len, int pin_max_len, int keyIndex, int timeout, byte[] outData, int outdata_len, byte[] prepareData, ICallbackListener listener) throws RemoteException {
        return mService.startPinInputForIPEK(pinGuard, lgc_num, pin_min_len, pin_max_len, keyIndex, timeout, outData, outdata_len, prepareData, listener);
    }

    /**
     * Seven timing arguments are passed unchanged. No range check is done here, so any limits are
     * the service's.
     */
    public int ledFlash(int redTime, int redStopTime, int greenTime, int greenStopTime, int blueTooth, int blueToothStopTime, int ringTime) throws RemoteException {
        return mService.ledFlash(redTime, redStopTime, greenTime, greenStopTime, blueTooth, blueToothStopTime, ringTime);
    }

    public int GetSPLog(int flag, int logBufferLen, int[] usReturnedLen, byte[] outPutLogBuff) throws RemoteException {
        return mService.GetSPLog(flag, logBufferLen, usReturnedLen, outPutLogBuff);
    }

    /**
     * Forwards the three kernel size and offset parameters unchanged and returns the service's
     * status.
     */
    public int SetKernel(int maxPublicKeyLength, int minPublicKeyLength, int ellipseOffset) throws RemoteException {
        return mService.SetKernel(maxPublicKeyLength, minPublicKeyLength, ellipseOffset);
    }

    /**
     * Forwarded like the other tamper calls. Any required order relative to getTamper or
     * enableTamper is not enforced on this side.
     */
    public int clearTamperStatus() throws RemoteException {
        return mService.clearTamperStatus();
    }
}
