/*
 * Defines the byte format of the frames sent over a local socket, and the constants both ends
 * share. A request is a 7-byte head followed by a body: two flag bytes FB BF, one API id byte and
 * four length bytes. A response is a 10-byte head followed by a body: two flag bytes BF FB, four
 * result bytes and four length bytes. The nested classes only hold values. The socket client in
 * LocalSocketClient encodes ProtocolRequest into bytes and rebuilds ProtocolRespond from the bytes
 * it reads.
 */
package com.android.common.osapi.selfcheck.server.socket;

import androidx.annotation.Nullable;

/**
 * 自定义数据协议，用于本地Socket通信
 */
public interface DataProtocol {

    /**
     * 常量
     */
    class Constants {
        /**
         * 数据请求包头固定长度为7个字节
         */
        public static final int REQUEST_HEAD_LEN = 7;

        /**
         * 数据应答包头固定长度为10个字节
         */
        public static final int RESPOND_HEAD_LEN = 10;

        /**
         * 本地Socket地址
         */
        public static final String LOCAL_SOCKET_ADDRESS = "os_api_self_check_local_socket";

        /**
         * 本地Socket读取超时(毫秒)
         */
        public static final int LOCAL_SOCKET_SO_TIMEOUT = 30 * 1000;
    }

    /**
     * 提供的接口API
     */
    class Api {

        /**
         * 0x01，获取所有硬件状态
         */
        public static final int API_GET_ALL_HARDWARE_STATUS = 0x01;

        /**
         * 0x02，获取指定的硬件状态
         */
        public static final int API_GET_SPECIAL_HARDWARE_STATUS = 0x02;

        /**
         * 0x03，设置硬件轮询检测时间间隔
         */
        public static final int API_SET_HARDWARE_CHECK_POLLING_TIME = 0x03;

        /**
         * 0x04，获取硬件轮询检测时间间隔
         */
        public static final int API_GET_HARDWARE_CHECK_POLLING_TIME = 0x04;

        /**
         * 0x05，设置开机自检开关
         */
        public static final int API_SET_BOOT_CHECK_ENABLE = 0x05;

        /**
         * 0x06，获取开机自检开关
         */
        public static final int API_GET_BOOT_CHECK_ENABLE = 0x06;
    }

    /**
     * @see ProtocolRequest 数据请求
     * 包头定义：
     * <pre>
     *     1.长度为7个字节，例：
     *       FB BF API(1byte) 数据体长度(4bytes)
     * </pre>
     */
    class ProtocolRequest {

        /**
         * 数据包头标识
         */
        public static final byte[] FLAG = new byte[]{(byte) 0xfb, (byte) 0xbf};

        /**
         * API(1byte)
         */
        public final byte apiId;

        /**
         * 数据体长度(4bytes)
         */
        public final int dataLen;

        /**
         * 数据区域
         */
        @Nullable
        public final byte[] data;

        /**
         * Stores the values as given, with no checks. The client writes dataLen into the head and
         * then writes that many bytes from data, so a non-null data must hold at least dataLen
         * bytes. A null data sends only the head, whatever dataLen says.
         */
        public ProtocolRequest(byte apiId, int dataLen, @Nullable byte[] data) {
            this.apiId = apiId;
            this.dataLen = dataLen;
            this.data = data;
        }

        public byte getApiId() {
            return apiId;
        }

        public int getDataLen() {
            return dataLen;
        }

        @Nullable
        public byte[] getData() {
            return data;
        }
    }


    /**
     * @see ProtocolRespond 数据应答
     * 包头定义：
     * <pre>
     *     1.长度为10个字节，例：
     *        BF FB 结果码(4bytes) 数据体长度(4bytes)
     * </pre>
     */
    class ProtocolRespond {

        /**
         * 数据包头标识
         */
        public static final byte[] FLAG = new byte[]{(byte) 0xbf, (byte) 0xfb};

        /**
         * 结果码(4bytes)
         */
        public int result = -8;

        /**
         * 数据体长度(4bytes)
         */
        public int dataLen = 0;

        /**
         * 数据区域
         */
        @Nullable
        public byte[] data = null;

        /**
         * Leaves result at its field default, dataLen at 0 and data null, so the setters can fill
         * the fields one at a time.
         */
        public ProtocolRespond() {
        }

        /**
         * The reader uses this once a whole frame has arrived: result comes from head bytes 2-5,
         * dataLen from bytes 6-9, and data holds exactly dataLen bytes.
         */
        public ProtocolRespond(int result, int dataLen, @Nullable byte[] data) {
            this.result = result;
            this.dataLen = dataLen;
            this.data = data;
        }

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public int getDataLen() {
            return dataLen;
        }

        public void setDataLen(int dataLen) {
            this.dataLen = dataLen;
        }

        @Nullable
        public byte[] getData() {
            return data;
        }

        /**
         * Stores the caller's array itself, so later changes to that array show through getData.
         */
        public void setData(@Nullable byte[] data) {
            this.data = data;
        }
    }
}
