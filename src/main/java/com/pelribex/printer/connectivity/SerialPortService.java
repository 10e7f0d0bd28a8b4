/*
 * Drives a serial-port link with the same two-thread pattern. connect() records the device name
 * and starts a SerialPortConnectThread, which opens the given device or, when none is given, the
 * first entry of SerialPortManager's device list that opens. That thread then calls connected() to
 * start a SerialPortConnectedThread. The connected thread polls the port and forwards input to
 * mHandler as message 16, while its write2() sends data in chunks and reports a complete send as
 * message 17. Both synchronized entry points cancel any existing connect and connected threads
 * first.
 */
package com.pelribex.printer.connectivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelribex.hardware.serial.SerialPort;
import com.pelribex.hardware.serial.SerialPortDevice;
import com.pelribex.hardware.serial.SerialPortIOException;
import com.pelribex.hardware.serial.SerialPortManager;
import com.pelribex.hardware.serial.SerialPortTimeout;
import com.pelribex.util.StrUtil;

import java.io.IOException;
import java.util.Iterator;

public final class SerialPortService extends ConnectivityService {
	public static final String className = SerialPortService.class.getName();

	public SerialPortService(Handler handler) {
		super(handler);
	}

	public static String getClassName() {
		return className;
	}

	public synchronized void connect(SerialPortManager mgr, SerialPortDevice device) {
		// Cancel any existed thread : to start a new connection
		if (mConnectThread != null) {
			mConnectThread.cancel(false);
			mConnectThread = null;
		}

		// Cancel any existed thread : a connected socket
		if (mConnectedThread != null) {
			mConnectedThread.cancel(false);
			mConnectedThread = null;
		}

		if (device != null) {
			String deivceName = device.getDeviceName();
			setDeviceName(deivceName);
		}

		mConnectThread = new SerialPortConnectThread(mgr, device);
		mConnectThread.start();

		setState(1);
	}

	public synchronized void connected(SerialPortDevice device, SerialPort port) {
		// Cancel any existed thread : to start a new connection
		if (mConnectThread != null) {
			mConnectThread.cancel(false);
			mConnectThread = null;
		}

		// Cancel any existed thread : a connected socket
		if (mConnectedThread != null) {
			mConnectedThread.cancel(false);
			mConnectedThread = null;
		}

		mConnectedThread = new SerialPortConnectedThread(device, port);
		mConnectedThread.start();

		setState(2);
	}

	public SerialPortService(Handler handler, int option) {
		super(handler);
	}

	public class SerialPortConnectThread extends ConnectivityService.ConnectThread {
		public SerialPortManager manager;
		public SerialPortDevice device;
		public SerialPort port;
		
		public SerialPortConnectThread(SerialPortManager manager, SerialPortDevice device) {
			this.manager = manager;
			this.device = device;
			this.port = null;
		}

		@Override
		public void cancel(boolean flag) {
			// Passing null makes openPort() only close and forget any port it already holds,
			// without opening another.
			openPort(null);
		}

		/**
		 * Synchronized on this thread object, so a cancel() from another thread cannot interleave
		 * with run() while port and device are swapped. It returns true only when
		 * SerialPortManager.openDevice() yields a port; a failed open leaves the fields cleared if
		 * an older port was held, and untouched otherwise.
		 */
		public final synchronized boolean openPort(SerialPortDevice device) {
			if (this.port != null) {
				try {
					this.port.close();
				} catch (IOException e) {
				}
				this.device = null;
				this.port = null;
			}
			
			if (device != null) {
				SerialPort port = SerialPortManager.openDevice(device);
				if (port != null){
					this.device = device;
					this.port = port;
					return true;
				}
			}
			return false;
		}
		
		@Override
		public void run() {
			setName("ConnectThread");

			// With a named device only that device is tried; otherwise devices are tried in map
			// iteration order until one opens.
			if (device != null) {
				openPort(device);
			} else {
				Iterator<SerialPortDevice> iter = SerialPortManager.getDeviceList().values().iterator();

				while (iter.hasNext()) {
					if (openPort(iter.next())) {
						break;
					}
				}
			}
			
			// A failed open leaves port null even when device was supplied, so this check covers
			// both branches.
			if (device == null || port == null) {
				connectionFailed();
				return;
			}
			
			if (!port.isValid() || !port.isOpen()) {
				connectionFailed();
				return;
			}
			
			// Reset the connect thread
			synchronized (SerialPortService.this) {
				// Cleared under the service lock before connected(), which would otherwise cancel
				// this thread and close the port just opened.
				mConnectThread = null;
			}

			connectionSucceeded();
			
			connected(device, port);
		}
	}
	
	public class SerialPortConnectedThread extends ConnectivityService.ConnectedThread {
		public final boolean debug = false;
		public final int bufferSize = 2048 * 2;
		public final int timeoutMs = 1000;
		public boolean cancelled = false;

		public String deviceId = "0";

		public SerialPortDevice device;
		public SerialPort port;

		public SerialPortConnectedThread(SerialPortDevice device, SerialPort port) {
			this.device = device;
			this.port = port;
			
			// Both the read and write timeout constants are forced to timeoutMs (1000) before the
			// port is used, so blocking calls on it are bounded.
			SerialPortTimeout timeout = port.getTimeout();
			if (timeout.read_timeout_constant != timeoutMs) {
				timeout.read_timeout_constant = timeoutMs;
			}
			if (timeout.write_timeout_constant != timeoutMs) {
				timeout.write_timeout_constant = timeoutMs;
			}
			port.setTimeout(timeout);
		}

		@Override
		public void cancel(boolean interrupt) {
			// cancelled is set before joining so that run() sees it on its next pass and returns;
			// otherwise join() would wait on a loop that has no reason to stop while the port is
			// healthy.
			cancelled = true;
			
			if (interrupt) {
				try {
					join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (port != null){
				try {
					port.close();
				} catch (IOException e) {
				}
				port = null;
			}
			connectionClosed();
			setState(0);
		}

		public String getDeviceId() { return deviceId; }
		
		@Override
		public void write2(byte[] buffer) {
			int sent = 0;
			try {
				while (sent < buffer.length) {
					// Chunks are at most 4096 bytes, so a 10000-byte buffer goes out as 4096, 4096
					// and 1808. A short write advances sent by only what was written, so the
					// remainder is resent in the next chunk.
					int chunkLen = 4096;
					if (buffer.length - sent <= 4096) {
						chunkLen = buffer.length - sent;
					}
					byte[] chunk = StrUtil.copyOfRange(buffer, sent, sent + chunkLen);
					
					int written = port.write(chunk, chunkLen);
					if (written < 0) {
						Log.e(className, "Exception during write");
						connectionLost();
						break;
					}
					sent += written;
				}
				
				// Message 17 is posted only when every byte went out; a negative write breaks
				// early and only connectionLost() is reported.
				if (sent == buffer.length) {
					Message msg = mHandler.obtainMessage(17, -1, sent, buffer);

					Bundle bundle = new Bundle();
					bundle.putString("PRINTER.DEVICE.NAME", device.getDeviceName());
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			} catch (SerialPortIOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			int bytes;
			final int MAX_LEN = bufferSize;
			byte[] buffer = new byte[MAX_LEN];

			try {
				while (true) {
					// Leaving through cancel, or after port was cleared, returns without
					// connectionLost(); only a negative count or an I/O exception reaches it.
					if (cancelled) {
						return;
					}					
					if (port == null) {
						return;
					}
					// available() is polled before reading: a count of zero loops back to the
					// cancel check, and a negative count is treated as the port going away.
					bytes = port.available();
					if (bytes < 0) {
						break;
					}
					if (bytes > 0){
						// Reads up to bufferSize (4096) bytes and posts a copy trimmed to readSize
						// as message 16, with arg2 holding the length and the device name in the
						// bundle.
						int readSize = port.read(buffer, 0, MAX_LEN);
						if (readSize > 0) {
							Message msg = mHandler.obtainMessage(16, -1, readSize, StrUtil.copyOfRange(buffer, 0, readSize));
							
							Bundle bundle = new Bundle();
							bundle.putString("PRINTER.DEVICE.NAME", device.getDeviceName());
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					}
				}
			} catch (SerialPortIOException e) {
				e.printStackTrace();
			}
			connectionLost();
			Log.e(className, "connection lost");
		}
	}
}
