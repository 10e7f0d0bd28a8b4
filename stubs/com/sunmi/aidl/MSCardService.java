// Stand-in for the Sunmi magnetic-card service interface (com.sunmi.aidl, not served here): only the members the POS calls.
package com.sunmi.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The magnetic card reader service. The device is not rebuilt: the reader here is in-process; a run swipes a card
 * with {@link Stub#swipe(byte[], byte[], byte[])}, and readRawMSCard hands it to the callback, or reports no
 * success when no card comes within the timeout.
 */
public interface MSCardService extends IInterface {
    void readRawMSCard(int timeoutMillis, callback cb) throws RemoteException;

    abstract class Stub extends android.os.Binder implements MSCardService {
        private static final LinkedBlockingQueue<byte[][]> SWIPES = new LinkedBlockingQueue<>();
        private static final MSCardService READER = new Stub() {
            @Override
            public void readRawMSCard(int timeoutMillis, callback cb) throws RemoteException {
                byte[][] tracks;
                try {
                    tracks = SWIPES.poll(timeoutMillis, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    tracks = null;
                }
                if (tracks == null) {
                    cb.MSCardInfo(false, null, null, null);
                } else {
                    cb.MSCardInfo(true, tracks[0], tracks[1], tracks[2]);
                }
            }
        };

        public static MSCardService asInterface(IBinder binder) {
            if (binder instanceof MSCardService) {
                return (MSCardService) binder;
            }
            // Any other binder, null included, gets the in-process reader; generated AIDL gives
            // null for null and a proxy otherwise.
            return READER;
        }

        /** A card passes through the reader. */
        public static void swipe(byte[] track1, byte[] track2, byte[] track3) {
            SWIPES.add(new byte[][]{track1, track2, track3});
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
