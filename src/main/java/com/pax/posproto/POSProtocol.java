/*
 * Hands out protocol instances keyed by their configuration and forwards logging settings to the
 * communication layer. getProtocol reuses a pooled instance after a 500 ms pause and
 * re-initialises it with the new callback, or builds a fresh proxied instance and pools it. Both
 * getProtocol overloads lock on the class, so pool lookups and inserts never overlap.
 */
package com.pax.posproto;

import androidx.annotation.Keep;

import com.pax.poscomm.POSComm;
import com.pax.posproto.base.IProtocol;
import com.pax.posproto.base.Protocol;
import com.pax.posproto.callback.ProtoCallback;
import com.pax.posproto.config.ProtoCfg;

import java.util.LinkedHashMap;

@Keep
public class POSProtocol {
    /**
     * Access-ordered map (third argument true), so each get moves the entry to the end. It holds
     * the proxied instances returned by ProtoProxyHandler, keyed by ProtoCfg equality.
     */
    private static LinkedHashMap<ProtoCfg, Protocol> protoPool = new LinkedHashMap<>(10, 0.75f, true);


    public static synchronized IProtocol getProtocol(ProtoCfg protoCfg, ProtoCallback protoCallback) {
        Protocol protocol = protoPool.get(protoCfg);

        if (protocol != null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A reused instance is re-initialised so it picks up the latest callback; passing null
            // clears any earlier one.
            protocol.init(protoCfg, protoCallback);
            return protocol;
        }

        Protocol disk = ProtoProxyHandler.createProtocolWithCallback(protoCfg, protoCallback);
        protoPool.put(protoCfg, disk);
        return disk;
    }

    public static synchronized IProtocol getProtocol(ProtoCfg protoCfg) {
        // Same as the two-argument form with no progress callback.
        return getProtocol(protoCfg, null);
    }

    /**
     * @param logLevel 日志级别
     */
    public static void setLogLevel(int logLevel, int printDetail) {
        POSComm.setLogLevel(logLevel, printDetail);
    }

    /**
     * 设置日志显示等级
     */
    public static void setLogLevel(int level) {
        POSComm.setLogLevel(level);
    }

    /**
     * 设置文件日志小文件最大存放日期
     */
    public static void setLogMaxDay(int logMaxDay) {
        POSComm.setLogMaxDay(logMaxDay);
    }

    /**
     * 设置文件日志小文件最大大小
     */
    public static void setLogMaxSize(int logMaxSize) {
        POSComm.setLogMaxSize(logMaxSize);
    }

    /**
     * 设置文件日志存放路径
     */
    public static void setLogDirFile(String dirPath, String logName) {
        POSComm.setLogDirFile(dirPath, logName);
    }
}
