/*
 * Connects to a USB printer interface through Android's UsbManager, using the same
 * connect-then-connected thread pair. connect() records the device name and starts a
 * UsbConnectThread. That thread finds an interface with the printer class, subclass and protocol,
 * opens the device, optionally checks its serial, claims the interface and calls connected().
 * connected() starts a UsbConnectedThread that picks the interface's bulk IN and OUT endpoints,
 * posts reads to mHandler as message 16 and sends writes in chunks reported as message 17. Both
 * synchronized entry points cancel existing threads before starting new ones.
 */
package com.pelribex.printer.connectivity;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelribex.printer.BuildConfig;
import com.pelribex.util.StrUtil;

import java.util.Iterator;

public final class UsbService extends ConnectivityService {
	public static final String className = UsbService.class.getName();

	public UsbService(Handler handler) {
		super(handler);
	}

	public static String getClassName() {
		return className;
	}

	public synchronized void connect(UsbManager usbManager, UsbDevice device, String serial) {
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

		setState(1);
		
		// set device name
		String deviceName = device.getDeviceName();
		// device must be non-null here, since its name is read before any thread starts.
		setDeviceName(deviceName);		
		
		// Start the thread to manage an UsbService connection
		mConnectThread = new UsbConnectThread(usbManager, device, serial);
		mConnectThread.start();
	}

	/**
	 * Returns the serial read from the connection when the connected thread was built, or null
	 * while no connected thread is held.
	 */
	public synchronized String getSerial() {
	    if (mConnectedThread != null) {
		    return ((UsbConnectedThread)mConnectedThread).getSerial();
	    }
	    return null;
	}
	public synchronized void connected(UsbDevice device, UsbDeviceConnection connection, UsbInterface UsbInterface) {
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

		// Start the thread to manage an UsbService connection
	    mConnectedThread = new UsbConnectedThread(device, connection, UsbInterface);
		mConnectedThread.start();

        setState(2);
	}

	public UsbService(Handler handler, int option) {
		super(handler);
	}

	public class UsbConnectThread extends ConnectThread {
		public UsbManager usbManager;
		
		public String    serial;
		public UsbDevice device;
		public UsbDeviceConnection connection;
		public UsbInterface usbInterface;

		public UsbConnectThread(UsbManager _manager, UsbDevice _device, String _serial) {
			this.usbManager = _manager;
			this.device = _device;
			this.serial = _serial;
			this.connection = null;
			this.usbInterface = null;
		}

		@Override
		public void cancel(boolean flag) {
		    // Passing nulls releases and closes whatever this thread holds, then returns false
		    // without opening anything.
		    openInterface(null, null);
		}

		public final UsbInterface findInterface(UsbDevice device) {
			for (int i = 0, count = device.getInterfaceCount(); i < count; i++) {
				UsbInterface iface = device.getInterface(i);
				int interfaceClass = iface.getInterfaceClass();
				int interfaceSubclass = iface.getInterfaceSubclass();
				int interfaceProtocol = iface.getInterfaceProtocol();
				// Returns the first interface in index order reporting the printer class with
				// subclass 1 and protocol 2. A device with none gives null, which openInterface()
				// rejects.
				if (interfaceClass == UsbConstants.USB_CLASS_PRINTER
				&& interfaceSubclass == 1 // Printer sub-class
				&& interfaceProtocol == 2) // Printer protocol
					return iface;
			}
			return null;
		}

		public final synchronized boolean openInterface(UsbDevice device, UsbInterface usbInterface) {
			// Any previously held connection is released and closed first, so this thread never
			// keeps more than one open connection.
			if (this.connection != null) {
				if (this.usbInterface != null){
					this.connection.releaseInterface(this.usbInterface);
					this.usbInterface = null;
				}
				this.connection.close();
				this.device = null;
				this.connection = null;
			}
			
			if (device == null || usbInterface == null) {
				Log.e(className, "setInterface: invalid a device context!");
				return false;
			}
			UsbDeviceConnection connection = usbManager.openDevice(device);
			// When serial is non-null, a device whose connection reports a different serial is
			// closed and refused, which lets run() skip devices until the requested one turns up.
			// A null serial accepts any device.
			if (connection == null || this.serial != null && !this.serial.equals(connection.getSerial())) {
				if (connection != null) {
					connection.close();
				}
				Log.e(className, "setInterface: USB connection open failed");
				return false;
			}
			// The true argument lets Android detach a kernel driver bound to the interface; on
			// refusal the fresh connection is closed rather than left open.
			if (!connection.claimInterface(usbInterface, true)) {
				Log.e(className, "setInterface: claim interface failed!");
				connection.close();
				return false;
			}
			this.device = device;
			this.connection = connection;
			this.usbInterface = usbInterface;
			
			if (BuildConfig.DEBUG) {
				this.device.getDeviceClass();
				this.device.getDeviceId();
				this.device.getDeviceName();
				this.device.getDeviceProtocol();
				this.device.getDeviceSubclass();
				this.device.getInterfaceCount();
				this.device.getProductId();
				this.device.getVendorId();
				
				this.connection.getFileDescriptor();
				this.connection.getSerial();
				
				this.usbInterface.getEndpointCount();
				this.usbInterface.getId();
				this.usbInterface.getInterfaceClass();
				this.usbInterface.getInterfaceProtocol();
				this.usbInterface.getInterfaceSubclass();
			}
			return true;
		}

		@Override
		public void run() {
			setName("UsbService.ConnectThread");

			// Without a device, every attached device is tried in map order, and the first whose
			// printer interface opens (and matches serial, if one was given) wins.
			if (device == null) {
				Iterator<UsbDevice> iter = usbManager.getDeviceList().values().iterator();

				while (iter.hasNext()) {
					UsbDevice dev = iter.next();
					if (BuildConfig.DEBUG) {
						dev.toString();
					}
                    if (openInterface(dev, findInterface(dev))) {
                    	break;
                    }
                }
			} else {
				UsbInterface iface = findInterface(device);
				openInterface(device, iface);
			}
			
			// openInterface() sets connection and usbInterface only on success, so a null in
			// either means every attempt failed.
			if (device == null || connection == null || usbInterface == null) {
                connectionFailed();
			} else {
				// Reset the connecting thread
				synchronized (UsbService.this) {
					// Cleared under the service lock before connected(), which would otherwise
					// cancel this thread and close the connection it is handing over.
					mConnectThread = null;
				}

				connectionSucceeded();
				UsbService.this.connected(device, connection, usbInterface);
			}
		}
	}

	public class UsbConnectedThread extends ConnectedThread {
		public final boolean debug = false;
		public final int bufferSize = 4096 * 4;
		/**
		 * A timeout of 0 makes bulkTransfer() wait without limit, so reads block until data
		 * arrives or the connection is closed.
		 */
		public final int timeoutMs = 0;
		public boolean cancelled = false;

		public UsbDevice device = null;
		public UsbDeviceConnection connection = null;
		public UsbInterface usbInterface = null;
		public String  serial = "0";
		
		public final UsbEndpoint outEndpoint;
		public final UsbEndpoint inEndpoint;

		public UsbConnectedThread(UsbDevice device, UsbDeviceConnection _connection, UsbInterface _interface) {
			this.device = device;
			this.connection = _connection;
			this.usbInterface = _interface;

			this.serial  = this.connection.getSerial();

			UsbEndpoint outEndpoint0 = null;
			UsbEndpoint inEndpoint0  = null;
			
			// If several bulk endpoints share a direction, the last one in the list is kept.
			for (int i = 0, count = this.usbInterface.getEndpointCount(); i < count; i++) {
				UsbEndpoint endpoint = usbInterface.getEndpoint(i);
				
				if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					switch (endpoint.getDirection()) {
					case UsbConstants.USB_DIR_OUT:
						outEndpoint0 = endpoint;
						break;
					case UsbConstants.USB_DIR_IN:
						inEndpoint0 = endpoint;
						break;
					}
                }
			}
			
	        this.outEndpoint = outEndpoint0;
	        this.inEndpoint  = inEndpoint0;
	        
	        if (this.outEndpoint == null || this.inEndpoint == null) {
	            // Thrown from the constructor, this leaves connected() before the new thread is
	            // stored or state 2 is set; the older threads have already been cancelled by then.
	            throw new IllegalArgumentException("Not found endpoints!");
	        }
	        
	        if (BuildConfig.DEBUG) {
	        	UsbEndpoint ep = this.outEndpoint;
        		ep.getAddress();
        		ep.getAttributes();
        		ep.getDirection();
        		ep.getEndpointNumber();
        		ep.getInterval();
        		ep.getMaxPacketSize();
        		ep.getType();
	        	
	        	ep = this.inEndpoint;
        		ep.getAddress();
        		ep.getAttributes();
        		ep.getDirection();
        		ep.getEndpointNumber();
        		ep.getInterval();
        		ep.getMaxPacketSize();
        		ep.getType();
	        }
		}

		@Override
		public void cancel(boolean interrupt) {
			// cancelled is set before the connection closes so that run(), woken by its blocked
			// read failing, treats the error as a close and skips connectionLost().
			cancelled = true;
			
			if (this.connection != null) {
				if (this.usbInterface != null) {
					this.connection.releaseInterface(usbInterface);
					this.usbInterface = null;
				}
				this.connection.close();
				this.connection = null;
			}
			
			connectionClosed();
			
		    setState(0);
		}

		public String getSerial() { return this.serial; }
		
		@Override
		public void write2(byte[] buffer) {
            int sent = 0;
            while (sent < buffer.length) {
                int len = bufferSize;
                // Chunks are at most bufferSize (16384) bytes, so a 40000-byte buffer goes out as
                // 16384, 16384 and 7232. A short transfer advances sent by only the bytes written.
                if (buffer.length - sent <= bufferSize) {
                    len = buffer.length - sent;
                }
                byte[] chunk = StrUtil.copyOfRange(buffer, sent, sent + len);
                int written = this.connection.bulkTransfer(outEndpoint, chunk, len, timeoutMs);
                if (written < 0) {
                    Log.e(className, "[" + outEndpoint + "] BulkTransfer[Write] error occurred");
                    connectionLost();
                    break;
                }
                sent += written;
            }
			
            // Message 17 is sent only when the whole buffer went out; after a failed transfer only
            // connectionLost() is reported.
            if (sent == buffer.length) {
    			// Report the sent data to the handler
            	Message msg = mHandler.obtainMessage(17, -1, sent, buffer);
            	
    			Bundle bundle = new Bundle();
    			bundle.putString("PRINTER.DEVICE.NAME", device.getDeviceName());
    			msg.setData(bundle);
    			mHandler.sendMessage(msg);
            }
		}

		@Override
		public void run() {
			final int MAX_LEN = bufferSize;
			byte[] buffer = new byte[MAX_LEN];
			
			try {
				while (true) {
					if (cancelled) {
						return;
					}
					if (connection == null) {
						return;
					}
					int readSize = connection.bulkTransfer(inEndpoint, buffer, MAX_LEN, timeoutMs);
					// A negative result while not cancelled is treated as a failure and falls
					// through to connectionLost(). Once cancel() has run, it only logs the close
					// and returns.
					if (readSize < 0) {
						if (!cancelled) {
							Log.e(className, "[" + inEndpoint + "] BulkTransfer[Read] error occurred");
							break;
						}
						Log.e(className, "[" + inEndpoint + "] BulkTransfer[Read] closed");
						return;
					}
					// Zero-length reads post nothing; other reads post a copy trimmed to readSize
					// as message 16, with the device name in the bundle.
					if (readSize > 0) {
						Message msg = mHandler.obtainMessage(16, -1, readSize, StrUtil.copyOfRange(buffer, 0, readSize));
						
						Bundle bundle = new Bundle();
						bundle.putString("PRINTER.DEVICE.NAME", device.getDeviceName());
						msg.setData(bundle);
						mHandler.sendMessage(msg);
						
					}
				}
			} catch (NullPointerException e) {
				// A NullPointerException, such as from connection being cleared by cancel()
				// between the null check and the transfer, ends the loop like a read failure and
				// reaches connectionLost().
				e.printStackTrace();
			}
			Log.e(className, "connection lost");
			connectionLost();
		}
	}	
}
