/*
 * Implements hardware self-check queries and settings by sending requests through
 * LocalSocketClient.transmit rather than native methods, passing a command byte, a payload length
 * and an optional payload. Each method checks the returned ProtocolRespond: a null reply means no
 * usable response, a non-zero result is passed back as the error code, and a zero result may carry
 * data. Integers travel as 4-byte little-endian values and names as UTF-8 bytes. Examination
 * results are read back from a Parcel built over the reply data.
 */
package com.android.common.telpo;

import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.common.osapi.impl.ISelfCheckControl;
import com.android.common.osapi.selfcheck.impl.ExaminationResult;
import com.android.common.osapi.selfcheck.server.socket.DataProtocol;
import com.android.common.telpo.utils.Util;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class TelpoSelfCheckControl implements ISelfCheckControl {
    public static final String TAG = TelpoSelfCheckControl.class.getSimpleName();

    private TelpoSelfCheckControl() { }

    public static TelpoSelfCheckControl getInstance() { return TelpoSelfCheckControl.InstanceHolder.getInstance(); }

    private static class InstanceHolder {
        private static final TelpoSelfCheckControl INSTANCE = new TelpoSelfCheckControl();

        private static TelpoSelfCheckControl getInstance() {
            return INSTANCE;
        }
    }

        @Nullable
    @Override
    public ExaminationResult[] getAllHardwareStatus() {
        DataProtocol.ProtocolRespond respond =
                LocalSocketClient.transmit((byte) 1, 0, null);

        if (respond != null && respond.getResult() == 0 && respond.getData() != null) {
            Parcel parcel = Util.getParcelableFromByteArray(respond.getData(), 0, respond.getDataLen());
            return parcel.createTypedArray(ExaminationResult.CREATOR);
        }
        return new ExaminationResult[0];
    }

    @Override
    public int setHardwareCheckPollingTime(int timeInterval) {
        // The interval is sent as 4 little-endian bytes, so 30 becomes 1E 00 00 00; a null reply
        // maps to -8, and otherwise the reply's result code is returned as is.
        DataProtocol.ProtocolRespond respond =
                LocalSocketClient.transmit((byte) 3, 4, Util.intToByteArray(timeInterval, ByteOrder.LITTLE_ENDIAN));
        if (respond == null) {
            return -8;
        } else {
            return respond.getResult();
        }
    }

    @Override
    public int getHardwareCheckPollingTime() {
        DataProtocol.ProtocolRespond respond =
                LocalSocketClient.transmit((byte) 4, 0, null);
        if (respond == null) {
            return -8;
        } else if (respond.getResult() != 0) {
            return respond.getResult();
        } else {
            // Before decoding, the reply must declare at least 4 bytes and the data array must
            // hold the declared length; a short reply returns -8 instead of reading past the
            // array.
            if (respond.getDataLen() < 4 || respond.getData() == null || respond.getData().length < respond.getDataLen()) {
                return -8;
            }
            return Util.byteArrayToIntWithOffset(respond.getData(), 0, ByteOrder.LITTLE_ENDIAN);
        }
    }

    @Nullable
    @Override
    public ExaminationResult getHardwareStatus(String name) {
        DataProtocol.ProtocolRespond respond;
        // A null or empty name is sent as a zero-length request with no payload; otherwise the
        // name's UTF-8 bytes and their count are sent, so a multibyte name sends more bytes than
        // characters.
        if (TextUtils.isEmpty(name)) {
            respond = LocalSocketClient.transmit((byte) 2, 0, null);
        } else {
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            respond = LocalSocketClient.transmit((byte) 2, nameBytes.length, nameBytes);
        }
        if (respond == null || respond.getResult() != 0) {
            return null;
        } else {
            if (respond.getData() == null) {
                return null;
            }
            Parcel parcel = Util.getParcelableFromByteArray(respond.getData(), 0, respond.getDataLen());
           return ExaminationResult.CREATOR.createFromParcel(parcel);
        }
    }

    @Override
    public int setBootSelfCheckEnable(int enable) {
        DataProtocol.ProtocolRespond respond =
                LocalSocketClient.transmit((byte) 5, 4, Util.intToByteArray(enable, ByteOrder.LITTLE_ENDIAN));

        if (respond == null) {
            return -8;
        } else {
            return respond.getResult();
        }
    }

    @Override
    public int getBootSelfCheckEnable() {
        DataProtocol.ProtocolRespond respond =
                LocalSocketClient.transmit((byte) 6, 0, null);
        if (respond == null) {
            return -8;
        } else if (respond.getResult() != 0) {
            return respond.getResult();
        } else {
            if (respond.getDataLen() < 4 || respond.getData() == null || respond.getData().length < respond.getDataLen()) {
                return -8;
            }
            return Util.byteArrayToIntWithOffset(respond.getData(), 0, ByteOrder.LITTLE_ENDIAN);
        }
    }
}
