/*
 * Finds printers over Bluetooth, USB and serial ports, starts a network search, and routes a
 * single active connection to one of four transport services. Bluetooth and serial discovery send
 * identification commands and keep replies that begin with 0x5F. USB discovery reads only
 * interface descriptors. Each printer found is posted to printerHandler as message 64, with the
 * transport's ordinal in arg2 and a PrinterDevice as obj. The connect overloads set connectionType
 * and create or reuse a service. dataTransfer and disconnect then switch on connectionType, so a
 * connect call for that type must come first.
 */
package com.pelribex.printer.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelribex.hardware.serial.SerialPort;
import com.pelribex.hardware.serial.SerialPortDevice;
import com.pelribex.hardware.serial.SerialPortIOException;
import com.pelribex.hardware.serial.SerialPortManager;
import com.pelribex.hardware.serial.SerialPortPreference;
import com.pelribex.printer.BuildConfig;
import com.pelribex.printer.PrinterConstants;
import com.pelribex.printer.PrinterDevice;
import com.pelribex.printer.PrinterHandler;
import com.pelribex.printer.command.Builder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * connectionType is the only link between connect and the later dataTransfer and disconnect calls;
 * each switch uses only the service field for the current type.
 */
public final class ConnectivityManager {
	public static final String TAG = ConnectivityManager.class.getName();
	public static final boolean debugEnabled = BuildConfig.DEBUG;
	
	public Context context;
	
	/**
	 * Each service stays null until its matching connect runs; disconnect clears only the one for
	 * the current connectionType.
	 */
	public NetworkService networkService = null;
	public BluetoothService bluetoothService = null;
	public UsbService usbService = null;
	public SerialPortService serialPortService = null;
	
	/**
	 * Kept so findNetworkPrinters can interrupt a running search before it starts another.
	 */
	public BroadcastThread broadcastThread;
	/**
	 * Set only by the network connect, cleared by disconnect, and read by
	 * getMacAddressFromArpCache.
	 */
	public String ipAddress;
	
	public Handler printerHandler = null;
	public ConnectivityConstants.ConnectivityType connectionType;
	
	/**
	 * Starting at CONN_TYPE_NONE makes dataTransfer and disconnect do nothing until a connect
	 * overload has run.
	 */
	public ConnectivityManager(Context context, PrinterHandler handler) {
		
		this.context = context;
		this.printerHandler = handler;
		
		connectionType = ConnectivityConstants.ConnectivityType.CONN_TYPE_NONE;
		bluetoothService = null;
		networkService = null;
		usbService = null;
		serialPortService = null;
	}
	
/**
 *Check if it is recognized as a Bluetooth MAC address.
 * 
 * @param address MAC address.
 * 
 * @return Whether it is recognized as a Bluetooth MAC address.
 */
public final boolean isBluetoothAddress(String address) {
	
	// The match is a case-sensitive prefix test, and a null address throws NullPointerException at
	// startsWith.
	final String[] prefixMacAddresses = BluetoothService.MAC_PREFIXES;
	for (String s : prefixMacAddresses) {
		if (address.startsWith(s)) {
			return true;
		}
	}
	
	return false;
}

/**
 * Read manufacturer from Bluetooth printer.
 * 
 * @param device The Bluetooth printer device.
 * 
 * @return Printer manufacturer.
 */
public final String readBluetoothManufacturer(BluetoothDevice device) {
	// Every failure path returns this exact string, and findBluetoothPrinters compares against it
	// to skip a device.
	String manufacturer = "Unknown";
	
	UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9B34fb");
	byte[] buffer = new byte[1024];
	
	BluetoothSocket socket = null;
	try {
		// Each query opens its own socket, so reading both manufacturer and model costs two full
		// connections.
		socket = device.createRfcommSocketToServiceRecord(uuid);	
	} catch (IOException e) {
		Log.e(TAG, "Socket create failed", e);
		return manufacturer;
	}
	
	try {
		// connect blocks the calling thread until the link is up or fails.
		socket.connect();	
	} catch (IOException connectionException) {
		// Unable to connect; close the socket and get out
        try {
        	socket.close();
        } catch (IOException closeException) {
        	Log.e(TAG, "Unable to close socket during connection failure", closeException);
        }
        return manufacturer;
	}
	InputStream in = null;
	OutputStream out = null;
	try {
		in = socket.getInputStream();
		out = socket.getOutputStream();			
	} catch (IOException e) {
		Log.e(TAG, "Sockets not created", e);
		try {
			  socket.close();
		} catch (IOException closeException) {
			Log.e(TAG, "Unable to close socket during connection failure", closeException);
		}
		return manufacturer;
	}
	
	ByteBuffer buffer1 = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_MANUFACTURER);
	
	// Write
	try {
		// A failed write is only logged; the code still sleeps and then blocks in read.
		out.write(buffer1.array());
	} catch (IOException e2) {
		e2.printStackTrace();
	}
	
	int num_bytes = 0;
	try {
		// The 200 ms pause lets the reply arrive before the single read; bytes that arrive after
		// that read are never collected.
		Thread.sleep(200);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	
	try {
		// One read call returns whatever has arrived, up to 1024 bytes, so a reply split across
		// packets is cut short.
		num_bytes = in.read(buffer);
	} catch (IOException e1) {
		num_bytes = 0;
		e1.printStackTrace();
	}
	
	if(num_bytes > 0) {
		// A reply is taken only when it starts with 0x5F; the first byte and the last byte are
		// dropped, e.g. 10 bytes read gives characters 1..8. A one-byte reply is ignored.
		if(buffer[0] == 0x5F && num_bytes > 1) {
			manufacturer = new String(buffer, 1, num_bytes - 2);
		}
	}
	try {
		// The socket is closed here on the normal path; the early returns above close it
		// themselves.
		socket.close();
	} catch (IOException e) {
		Log.e(TAG, "Socket close failed", e);
	}
	
	return manufacturer;
}

/**
 * Read model name from Bluetooth printer.
 * 
 * @param device The Bluetooth printer device.
 * 
 * @return Printer model name.
 */
public final String readBluetoothModel(BluetoothDevice device) {
	
	// Follows the same connect, write, sleep and read steps as readBluetoothManufacturer, but
	// sends the model command.
	String model = "Unknown";
	
	UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9B34fb");
	byte[] buffer = new byte[1024];
	BluetoothSocket socket = null;
	
	try {
		socket = device.createRfcommSocketToServiceRecord(uuid);	
	} catch (IOException e) {
		Log.e(TAG, "Socket create failed", e);
		return model;
	}
	
	try {
		socket.connect();	
	} catch (IOException connectionException) {
		// Unable to connect; close the socket and get out
        try {
        	socket.close();
        } catch (IOException closeException) {
        	Log.e(TAG, "Unable to close socket during connection failure", closeException);
        }
        return model;
	}
	InputStream in = null;
	OutputStream out = null;
	try {
		in = socket.getInputStream();
		out = socket.getOutputStream();			
	} catch (IOException e) {
		Log.e(TAG, "Sockets not created", e);
		try {
			  socket.close();
		} catch (IOException closeException) {
			Log.e(TAG, "Unable to close socket during connection failure", closeException);
		}
		return model;
	}
	
	ByteBuffer buffer1 = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_PRINTER_MODEL);
	
	// Write
	try {
		out.write(buffer1.array());
	} catch (IOException e2) {
		e2.printStackTrace();
	}
	
	int num_bytes = 0;
	try {
		Thread.sleep(200);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	
	try {
		num_bytes = in.read(buffer);
	} catch (IOException e1) {
		num_bytes = 0;
		e1.printStackTrace();
	}
	
	if(num_bytes > 0) {
		// The same reply rule applies here: with n = 2, for example, the length is 0, and an empty
		// model string is returned.
		if(buffer[0] == 0x5F && num_bytes > 1) {
			model = new String(buffer, 1, num_bytes - 2);
		}
	}
	try {
		socket.close();
	} catch (IOException e) {
		Log.e(TAG, "Socket close failed", e);
	}
	return model;
}

/**
 * Read manufacturer from Serial Port printer.
 * 
 * @param serialPort The opened Serial Port of the printer.
 * 
 * @return Printer manufacturer.
 */
public final String readSerialManufacturer(SerialPort serialPort) {
	
	// Unlike the Bluetooth readers, this neither opens nor closes the port; the caller owns the
	// open SerialPort.
	String manufacturer = "Unknown";
	// Buffer for read
	ByteBuffer buffer = ByteBuffer.allocate(1024);
	// Read printer id : Printer manufacturer
	ByteBuffer buffer_send = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_MANUFACTURER);
	
	try {
		serialPort.write(buffer_send.array(), buffer_send.array().length);
		
		int bytesAvailable = 0;
		// This polls at most twice, 100 ms apart. If the first poll finds 0 bytes, trycount drops
		// to 1 and the loop runs again; a second 0 ends it with "Unknown". An interrupt ends the
		// wait at once.
		int trycount = 2;
		do {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
			
			bytesAvailable = serialPort.available();
			trycount = trycount - 1;
		} while (bytesAvailable == 0 && trycount > 0);
		
		if (bytesAvailable > 0) {
			// Only the bytes available at that moment are read, so a reply still arriving is
			// truncated.
			int n = serialPort.read(buffer, bytesAvailable);
			if(n > 0) {
				// get(0) is an absolute index, so it reads the first reply byte whatever the
				// buffer position is after the read.
				if(buffer.get(0) == 0x5F && n > 1) {
					manufacturer = new String(buffer.array(), 1, n - 2);
				}
			}
			else {
				manufacturer = "Unknown";
			}
		}
		
	} catch (SerialPortIOException e) {
		e.printStackTrace();
	}
	
	buffer.clear();
	return manufacturer;
}

/**
 * Read model name from Serial Port printer.
 * 
 * @param serialPort The opened Serial Port of the printer.
 * 
 * @return Printer model name.
 */
public final String readSerialModel(SerialPort serialPort) {
    String model = "Unknown";
    // Buffer for read
    ByteBuffer buffer = ByteBuffer.allocate(1024);
    // Read printer id : Printer model name
    ByteBuffer buffer_send = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_PRINTER_MODEL);
    
    try {
        serialPort.write(buffer_send.array(), buffer_send.array().length);

        int bytesAvailable = 0;
        // Uses the same two-step, 100 ms polling and 0x5F reply rule as readSerialManufacturer.
        int trycount = 2;
        do {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
            
            bytesAvailable = serialPort.available();
            trycount = trycount - 1;
        } while (bytesAvailable == 0 && trycount > 0);
        
        if (bytesAvailable > 0) {
            int n = serialPort.read(buffer, bytesAvailable);
            if(n > 0) {
                if(buffer.get(0) == 0x5F && n > 1) {
                    model = new String(buffer.array(), 1, n-2);
                }
            }
            else {
                model = "Unknown";
            }
        }
        
    } catch (SerialPortIOException e) {
        e.printStackTrace();
    }
    
    buffer.clear();
    return model;
}

/**
 * Find printer series from model name.
 * 
 * @param modelName Printer model name.
 * 
 * @return Printer series.
 */
public final String matchPrinterSeries(String modelName) {
	// The first series name contained in modelName wins, so the order of PRINTER_MODEL_SERIES
	// decides the result when one series name is a substring of another.
	for(int i = 0; i < PrinterConstants.PRINTER_MODEL_SERIES.length; i++) {
		if(modelName.contains(PrinterConstants.PRINTER_MODEL_SERIES[i])) {
			return PrinterConstants.PRINTER_MODEL_SERIES[i];
		}
	}
	return "Unknown";
}

/**
 * Returns the number of printers that answered the manufacturer query; each one is also posted to
 * printerHandler.
 */
public int findBluetoothPrinters() {
	
	final BluetoothAdapter LBA = BluetoothAdapter.getDefaultAdapter();
	// This prefix list is separate from BluetoothService.MAC_PREFIXES, which the Bluetooth connect
	// uses instead.
	final String mac_prefix_array[] = {"00:19:01", "74:F0:7D"};
	
	int n_printer_found = 0;
	// A missing or disabled adapter returns 0 without posting any message.
	if (LBA == null) {
		return n_printer_found;
	}
	
	if (!LBA.isEnabled()) {
		return n_printer_found;
	}
	
	// Only bonded devices are considered; no discovery scan is started.
	Set<BluetoothDevice> pairedDevices = LBA.getBondedDevices();
	// A HashSet adds a device only once, even if it matches more than one prefix.
	HashSet<BluetoothDevice> printerDevices = new HashSet<BluetoothDevice>(); 
	if (pairedDevices.size() > 0) {
        // Loop through paired devices
		String macAddress;
		for (BluetoothDevice device : pairedDevices) {
			macAddress = device.getAddress();
			for (int j = 0; j < mac_prefix_array.length; j++) {
				if (macAddress.startsWith(mac_prefix_array[j]))
					printerDevices.add(device);
			}
		}
	}

	// Each candidate is probed one after another, with two blocking connects and two 200 ms
	// sleeps, so this runs long on the calling thread.
	for(BluetoothDevice device: printerDevices) {
		
		// Read printer manufacturer name
		String printerManufacturer = readBluetoothManufacturer(device);

		// A device with no valid manufacturer reply is neither counted nor posted, and its model
		// is never queried.
		if(printerManufacturer.equals("Unknown")) continue;

		// Read printer model name
		String printerModel = readBluetoothModel(device);
		
		// Get printer series name
		String printerSeries = matchPrinterSeries(printerModel);
		
		// Get a PrinterDevice object
		PrinterDevice foundPrinter = new PrinterDevice(
				1,
				device.getAddress(),
				printerManufacturer, 
				"Unknown", 
				printerModel, 
				printerSeries, 
				device );
		
		n_printer_found++;
		// debug
		if(debugEnabled) {
			String deviceName = device.getName();
			String macAddress = device.getAddress();
		}
		// Notify the activity
		Message msg = printerHandler.obtainMessage(64, 
				-1,
				ConnectivityConstants.ConnectivityType.CONN_TYPE_BLUETOOTH.ordinal(), 
				foundPrinter);
		// One message is sent per printer; the receiver tells the transport apart by the ordinal
		// in arg2.
		printerHandler.sendMessage(msg);
	}
	
	return n_printer_found;
}

/**
 * Returns at once; results come to printerHandler from BroadcastThread, which receives the
 * timeout.
 */
public void findNetworkPrinters(int timeout) {
	if(broadcastThread != null) {
		// interrupt only signals the old thread and does not wait for it to finish before the new
		// one starts.
		broadcastThread.interrupt();
		broadcastThread = null;
	}
	broadcastThread = new BroadcastThread(context, printerHandler, timeout);
	broadcastThread.start();
}

/**
 * Get MAC address of the connected IP address from the ARP cache.
 * 
 * @return MAC address, or null if not found.
 */
public String getMacAddressFromArpCache() {
	
	// Returns null when no network connect has set ipAddress, or after disconnect has cleared it.
	if (ipAddress == null)
		return null;
	String macAddress = null;
	BufferedReader br = null;
	try {
		// /proc/net/arp is the Linux ARP table: one line per entry, with the IP in column 0 and
		// the hardware address in column 3.
		br = new BufferedReader(new FileReader("/proc/net/arp"));
	} catch (FileNotFoundException e) {
		e.printStackTrace();
		return macAddress;
	}
	
	try {
		String line;
    
		while ( (line = br.readLine()) != null) {
			int i = line.indexOf(ipAddress);
			if (i < 0 || !line.split("[ ]+")[0].equals(ipAddress)) 
				continue;
			String[] sepparam = line.split("[ ]+");
			if(debugEnabled) {
				int fieldCount = sepparam.length;
				String tmpStr = sepparam[3];
			}
			// Only the first line holding the IP address is checked
			String candidate = sepparam[3];
			// The pattern accepts any 17-character string made of six two-character groups joined
			// by colons; otherwise null is returned.
			if (candidate.matches("..:..:..:..:..:..")) macAddress = candidate;
			break;
		}
		
		br.close();
		// br is nulled so the finally block does not close the reader a second time.
		br = null;
		
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    try {
	    	if(br != null) br.close();
	    	br = null;
	    } catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	return macAddress;
}

public String getUsbSerialNumber() {
	if(usbService == null)
		return null;
	// A serial number is returned only in state 2, the same state ConnectivityService.write
	// requires before it sends.
	if(usbService.getState() != 2)
		return null;
	return usbService.getSerial();
}

  /**
     * Connect to printer.
     * 
     * @param address The IP address.
     * @param port The port.
     * @param timeout The timeout.
     */
    public void connect(String address, int port, int timeout) {
        // The network service is recreated on every call, and any previous one is stopped first.
        if (networkService != null) {
        	networkService.stop();
        	networkService = null;
        }
        
        networkService = new NetworkService(printerHandler);
        if (networkService.getState() == 0) {
	    	
            // connectionType and ipAddress are set before connecting, so getMacAddressFromArpCache
            // can use the address while the connection is pending.
            connectionType = ConnectivityConstants.ConnectivityType.CONN_TYPE_NETWORK;
            ipAddress = address;
        	networkService.connect(address, port, timeout);
        }
    }

    /**
     * Connect to printer.
     * 
     * @param device The BluetoothDevice to connect.
     * @param secure Socket Security type.
     */
    public void connect(BluetoothDevice device, boolean secure) {
    	
    	// An address with no known prefix returns silently, and the handler gets no message.
    	if (!isBluetoothAddress(device.getAddress())) return;

    	BluetoothAdapter LBA = BluetoothAdapter.getDefaultAdapter();
        // Message 47, with a "toast" text, is sent only when the device has no adapter; a disabled
        // adapter returns silently.
        if (LBA == null) {
            // Bluetooth is not available
        	Message msg = printerHandler.obtainMessage(47);
	        Bundle bundle = new Bundle();
	        bundle.putString("toast", "Bluetooth is not available");
	        msg.setData(bundle);
	        printerHandler.sendMessage(msg);
            return;
        }
        else {
        	if(!LBA.isEnabled())
        		return;
        }
        
        // Unlike the network case, the Bluetooth service is reused across connects until
        // disconnect clears it.
        if (bluetoothService == null) {
        	bluetoothService = new BluetoothService(printerHandler);
        }
        
        connectionType = ConnectivityConstants.ConnectivityType.CONN_TYPE_BLUETOOTH;
    	bluetoothService.connect(device, secure);
    }
    
    /**
     * Connect to printer.
     * 
     * @param device The UsbDevice to connect to.
     */
    public void connect(UsbDevice device) {
    	
        if (usbService == null) {
        	usbService = new UsbService(printerHandler, 0);
        }
        
        connectionType = ConnectivityConstants.ConnectivityType.CONN_TYPE_USB;
        
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    	usbService.connect(manager, device, null);
    }
    
    /**
     * Connect to printer.
     * 
     * @param serialport The Serial port to connect.
     */
    public void connect(SerialPortDevice serialport) {
    	
   		if (serialPortService == null) {
   			serialPortService = new SerialPortService(printerHandler, 0);
   	   	}
        
   		// Changing connectionType without calling disconnect leaves the other transports' services
   		// running, since disconnect stops only the service for the current type.
   		connectionType = ConnectivityConstants.ConnectivityType.CONN_TYPE_SERIAL_PORT;

        SerialPortManager SPM = new SerialPortManager();
    	serialPortService.connect(SPM, serialport);
    }

    /**
     * Needs no device permission or I/O: printers are picked purely from their interface
     * descriptors.
     */
    public int findUsbPrinters() {

    	int n_printer_found = 0;
    	
    	UsbManager USBM = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    	
    	for (UsbDevice device : USBM.getDeviceList().values()) {
    		
    		int interfaceCount = device.getInterfaceCount();    		
    		// Every matching interface is posted and counted, so a device with two matching
    		// interfaces is reported twice.
    		for(int index = 0; index < interfaceCount; index++) {
    			UsbInterface iface = device.getInterface(index);
    			int intfClass = iface.getInterfaceClass(); 
    			int intfSubClass = iface.getInterfaceSubclass();
    			int intfProtocol = iface.getInterfaceProtocol();
    			// Only USB printer-class interfaces with subclass 1 and protocol 2 are reported.
    			if (intfClass == UsbConstants.USB_CLASS_PRINTER &&
    					intfSubClass == 1 && intfProtocol == 2) {
    				
    				// Get a PrinterDevice object
    				PrinterDevice foundPrinter = new PrinterDevice(
    						4, 
    						device.getDeviceName(),
    						device.getManufacturerName(), 
    						Integer.toString(device.getProductId()),
    						device.getProductName(),
    						device.getProductName() == null ? "Unknown" : matchPrinterSeries(device.getProductName()), 
    						device );
    				n_printer_found++;
    				// debug
    				if (debugEnabled) {
    					String deviceName = device.getDeviceName();
    					String deviceManufacturer = device.getManufacturerName();
    					String productName = device.getProductName();
    				}
    				// Notify the activity
    				Message msg = printerHandler.obtainMessage(64, 
    						-1,
    						ConnectivityConstants.ConnectivityType.CONN_TYPE_USB.ordinal(), 
    						foundPrinter);
    				printerHandler.sendMessage(msg);
    			}
    		}
    	}
		
    	return n_printer_found;
    }
    
    public int findSerialPrinters() {
    	
    	int n_printer_found = 0;
		
    	// One preference object is reused; setDevice followed by load switches it to each port's
    	// saved settings.
    	SerialPortPreference SPP = new SerialPortPreference(context);
    	
		for(SerialPortDevice serialport : SerialPortManager.getDeviceList().values()) {
    		// Load parameters settings from preference
	    	SPP.setDevice(serialport.getDeviceName());
	    	SPP.load();
			// Set parameters to SerialPortDevice
	    	serialport.setBaudrate(SPP.getBaudrate());

	    	// Opens port
			SerialPort serialPort = SerialPortManager.openDevice(serialport);
			// Check if opened successfuly and is it valid?
			if (serialPort == null || !serialPort.isValid() || !serialPort.isOpen()) {
				continue;
			}
			
			// Read printer manufacturer name
			String printerManufacturer = readSerialManufacturer(serialPort);
			// The port is closed before skipping, so a non-responding printer does not keep it
			// open.
			if (printerManufacturer.equals("Unknown")) {
				try {
					serialPort.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				continue;
			}
			
			// Read printer model name
			String printerModel = readSerialModel(serialPort);
			
			// Get printer series name
			String printerSeries = matchPrinterSeries(printerModel);
			
			// Get a PrinterDevice object
			PrinterDevice foundPrinter = new PrinterDevice(
					8, 
					serialport.getDeviceName(),
					printerManufacturer, 
					"Unknown", 
					printerModel, 
					printerSeries, 
					serialport );
			
			n_printer_found++;			
			// debug
			if(debugEnabled) {
				String deviceName = serialport.getDeviceName();
			}
			// Notify the activity
			Message msg = printerHandler.obtainMessage(64, 
					-1,
					ConnectivityConstants.ConnectivityType.CONN_TYPE_SERIAL_PORT.ordinal(), 
					foundPrinter);
			printerHandler.sendMessage(msg);
			
			// Closes port
			try {
				// The port is closed after probing, so a later connect must open it again through
				// the serial service.
				serialPort.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    	
		return n_printer_found;
	}
    
    /**
     * Stop all threads
     */
    public void disconnect() {
    	// Only the service for the current type is stopped and nulled; other service fields are
    	// left as they are.
    	switch(connectionType) {
	    	case CONN_TYPE_BLUETOOTH:
	    		if (bluetoothService != null) {
		    		bluetoothService.stop();
		        	bluetoothService = null;
		        }
		        break;
	    	case CONN_TYPE_NETWORK:
	    		if (networkService != null) {
			    	networkService.stop();
			        networkService = null;
			    }
			    break;
	    	case CONN_TYPE_USB:
	    		if (usbService != null) {
			    	usbService.stop();
			        usbService = null;
			    }
			    break;
			case CONN_TYPE_SERIAL_PORT:
				if (serialPortService != null) {
			    	serialPortService.stop();
			        serialPortService = null;
			    }
				break;
	    	case CONN_TYPE_NONE:
	    	default:
	    		break;
    	}
    	
    	// Resetting to NONE makes a second disconnect do nothing.
    	connectionType = ConnectivityConstants.ConnectivityType.CONN_TYPE_NONE;
        ipAddress = null;
    }

    /**
     * Send the data to the Print Service
     * 
     * @param data The data array to send.
     */
    public void dataTransfer(byte[] data) {
    	
    	// Null or empty data returns before the transport switch, so nothing is sent.
    	if(data == null || data.length == 0) 
    		return;
    	
    	// The service field for the current type is used directly, so the matching connect must
    	// have run; with CONN_TYPE_NONE the data is dropped.
    	switch(connectionType) {
	    	case CONN_TYPE_BLUETOOTH:
	    		bluetoothService.write(data);
		        break;
	    	case CONN_TYPE_NETWORK:
	    		networkService.write(data);
			    break;
	    	case CONN_TYPE_USB:
	    		usbService.write(data);
			    break;
			case CONN_TYPE_SERIAL_PORT:
				serialPortService.write(data);
				break;
	    	case CONN_TYPE_NONE:
	    	default:
	    		break;
    	}
    }
}
