/*
 * Client side of the local-socket protocol. Each transmit call opens a new connection to an
 * abstract-namespace socket, writes one request frame, reads one response frame and closes the
 * socket. writeRequest and readRespond hold all the framing and work on any pair of streams.
 * transmit supplies the socket and turns any IOException into a null result. No state is kept
 * between calls.
 */
package com.android.common.telpo;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.common.osapi.selfcheck.server.socket.DataProtocol;
import com.android.common.telpo.utils.Util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * 本地Socket通信(客户端)
 * <pre>
 *     socket client
 * </pre>
 */
public class LocalSocketClient {

    public static final String logTag = "LocalSocketClient";

    public static void formatDebug(String format, Object... args) {
        // 仅格式化，结果不输出
        String.format(Locale.getDefault(), format, args);
    }

    /**
     * Sends the two flag bytes FB BF, the API id as one byte, the body length as four bytes in
     * little-endian order, then the body. For example, apiId 0x02 with a 1-byte body goes out as
     * FB BF 02 01 00 00 00 followed by that byte, 8 bytes in all.
     */
    public static void writeRequest(DataProtocol.ProtocolRequest request, OutputStream outputStream) throws IOException {
        //写入包头标识
        outputStream.write(DataProtocol.ProtocolRequest.FLAG, 0, DataProtocol.ProtocolRequest.FLAG.length);
        //写入API
        outputStream.write(request.getApiId());
        //写入数据长度，4个字节
        outputStream.write(Util.intToByteArray(request.getDataLen(), ByteOrder.LITTLE_ENDIAN), 0, 4);
        //写入数据区域
        if (request.getData() != null) {
            outputStream.write(request.getData(), 0, request.getDataLen());
        }
        // Flushes so the whole frame reaches the server before the caller blocks waiting for the
        // reply.
        outputStream.flush();
    }

    @Nullable
    public static DataProtocol.ProtocolRespond readRespond(InputStream inputStream) throws IOException {
        byte[] respond = new byte[DataProtocol.Constants.RESPOND_HEAD_LEN];
        byte[] flag = DataProtocol.ProtocolRespond.FLAG;
        //每次读取正确的协议应答包头长度的数据
        int readLen = 0;
        // A read may return fewer bytes than asked for, so the loop keeps filling from readLen
        // until all 10 head bytes are in. A negative count means the peer closed the stream first.
        do {
            int count = inputStream.read(respond, readLen, DataProtocol.Constants.RESPOND_HEAD_LEN - readLen);
            if (count < 0) {
                throw new EOFException("transmit, stream closed while reading respond head");
            }
            readLen += count;
        } while (readLen < DataProtocol.Constants.RESPOND_HEAD_LEN);
        // A head that does not start with BF FB yields null, and no body is read.
        if (respond[0] != flag[0] || respond[1] != flag[1]) {
            return null;
        }
        //获取结果码
        int result = Util.byteArrayToIntWithOffset(respond, 2, ByteOrder.LITTLE_ENDIAN);
        //获取数据长度
        int dataLen = Util.byteArrayToIntWithOffset(respond, 6, ByteOrder.LITTLE_ENDIAN);
        for (byte value : respond) {
            Integer.toHexString(value & 0xff);
        }
        formatDebug("transmit, frame header matching successful, total data length is %d(0x%02x)", dataLen, dataLen);
        // With dataLen 0 the do-while still calls read once with length 0, which returns 0. The
        // result is then an empty array, not null.
        readLen = 0;
        byte[] data = new byte[dataLen];
        do {
            int count = inputStream.read(data, readLen, dataLen - readLen);
            if (count < 0) {
                throw new EOFException("transmit, stream closed while reading respond data");
            }
            readLen += count;
        } while (readLen < dataLen);
        return new DataProtocol.ProtocolRespond(result, dataLen, data);
    }

    @Nullable
    public static DataProtocol.ProtocolRespond transmit(@NonNull DataProtocol.ProtocolRequest request) {
        LocalSocket socket = new LocalSocket();
        LocalSocketAddress address = new LocalSocketAddress(DataProtocol.Constants.LOCAL_SOCKET_ADDRESS, LocalSocketAddress.Namespace.ABSTRACT);
        try {
            socket.connect(address);
            // Set after connect, so the 30000 ms limit applies to the reads of the reply, not to
            // the connect.
            socket.setSoTimeout(DataProtocol.Constants.LOCAL_SOCKET_SO_TIMEOUT);
            writeRequest(request, socket.getOutputStream());
            // Null from here means the head flag did not match, and null from the catch means an
            // I/O failure. Callers get the same null in both cases.
            return readRespond(socket.getInputStream());
        } catch (IOException e) {
            Log.e(logTag, "transmit-IOException: ", e);
            return null;
        } finally {
            // Runs on success and failure alike, so every call closes its socket.
            closeSocket(socket);
        }
    }

    public static void closeSocket(LocalSocket socket) {
        // Shutdown and close are in separate try blocks, so a failed shutdown still lets close
        // run. If shutdownInput throws, shutdownOutput is skipped.
        try {
            socket.shutdownInput();
            socket.shutdownOutput();
        } catch (IOException e) {
            Log.e(logTag, "transmit, socket.close_stream: ", e);
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(logTag, "transmit, socket.close: ", e);
        }
    }

    public static @Nullable
    DataProtocol.ProtocolRespond transmit(byte apiId, int dataLen, @Nullable byte[] data) {
        return transmit(new DataProtocol.ProtocolRequest(apiId, dataLen, data));
    }
}
