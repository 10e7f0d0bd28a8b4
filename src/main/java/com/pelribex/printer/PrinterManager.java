/*
 * Discovers printers attached over USB, serial ports and paired Bluetooth, records each as a
 * PrinterDevice in the devices set, and opens a Printer on a chosen one. findPrinters, or
 * startDiscovery on a new thread, clears the set, posts message 62 to the handler, runs the USB,
 * serial and Bluetooth searches chosen by the findMode bits, and posts 79 when done. Each printer
 * found is posted as its own message, with its type code in arg2. Serial and Bluetooth devices
 * count as printers only if they answer Builder's manufacturer ID command with a reply starting
 * with '_'. setSerialPorts must name the allowed ports before a serial search can find anything,
 * and connectDevice checks that a listed device is still present before it creates the Printer.
 */
package com.pelribex.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelribex.hardware.serial.SerialPort;
import com.pelribex.hardware.serial.SerialPortDevice;
import com.pelribex.hardware.serial.SerialPortIOException;
import com.pelribex.hardware.serial.SerialPortManager;
import com.pelribex.hardware.serial.SerialPortPreference;
import com.pelribex.printer.command.Builder;
import com.pelribex.printer.connectivity.BroadcastThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * <p>
 * A PrinterManager instance would be used for the following purposes.
 * <ul>
 * <li>To find available devices and get the list.</li>
 * <li>To connect a specified device with a Printer instance.</li>
 * </ul>
 * </p>
 */
public final class PrinterManager {
	/**
	 * Log tag used by the Bluetooth query methods.
	 */
	public static final String TAG = PrinterManager.class.getName();

	/**
	 * Needed for the USB system service and for the serial port preferences; findPrinters and
	 * connectDevice return early when it is null.
	 */
	public Context context = null;
	/**
	 * Receives every discovery message, and each Printer created by connectDevice gets it too;
	 * findPrinters and connectDevice return early when it is null.
	 */
	public Handler handler = null;
	/**
	 * Only passed on to each Printer that connectDevice creates.
	 */
	public Looper looper = null;
	public BroadcastThread broadcastThread;

	/**
	 * Results of the latest findPrinters run, which clears it first; getDeviceList builds its map
	 * from this set.
	 */
	public HashSet<PrinterDevice> devices = null;
	/**
	 * Bit mask of transports to search: 4 USB, 8 serial, 1 Bluetooth. These match the type codes
	 * given to PrinterDevice, so 13 selects all three.
	 */
	public int findMode = 0;
	/**
	 * Window names of the serial ports that may be probed. It starts empty, so findSerialPrinters
	 * records nothing until setSerialPorts fills it.
	 */
	public HashSet<String> serialPorts = null;

	public PrinterManager(Context context, Handler handler, Looper looper) {
		if (BuildConfig.DEBUG) {
			String board = Build.BOARD;
			String bootloader = Build.BOOTLOADER;
			String brand = Build.BRAND;
			String codename = Build.VERSION.CODENAME;
			String device = Build.DEVICE;
			String display = Build.DISPLAY;
			String fingerprint = Build.FINGERPRINT;
			String hardware = Build.HARDWARE;
			String host = Build.HOST;
			String id = Build.ID;
			String incremental = Build.VERSION.INCREMENTAL;
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			String product = Build.PRODUCT;
			String release = Build.VERSION.RELEASE;
			String tags = Build.TAGS;
			long time = Build.TIME;
			String type = Build.TYPE;
			String user = Build.USER;
		}

		this.context = context;
		this.handler = handler;
		this.looper = looper;

		// Both sets are created here, so later code can clear or iterate them without a null
		// check.
		this.devices = new HashSet<PrinterDevice>();
		this.serialPorts = new HashSet<String>();
	}

	/**
	 * Scans every attached USB device for an interface with class 7, subclass 1 and protocol 2.
	 * The first such interface records the device and posts message 65 with arg2 4. The break then
	 * moves on to the next device, so a device with several matching interfaces is counted once.
	 * Returns the count found in this call.
	 */
	public final int findUsbPrinters() {
		UsbManager usbMgr =
				(UsbManager) context.getSystemService(Context.USB_SERVICE);

		HashMap<String, UsbDevice> ds = usbMgr.getDeviceList();
		int devNum = 0;
		PrinterDevice dev;

		/* For each USB device */
		for (UsbDevice d : ds.values()) {
			int interfaceCount = d.getInterfaceCount();

			for (int i = 0; i < interfaceCount; i++) {
				UsbInterface intf = d.getInterface(i);
				int interfaceClass = intf.getInterfaceClass();
				int interfaceSubclass = intf.getInterfaceSubclass();
				int interfaceProtocol = intf.getInterfaceProtocol();

				if (interfaceClass == 7 && /* Printer Class */
                    interfaceSubclass == 1 && /* Printer Subclass */
                    interfaceProtocol == 2) /* Bidirectional */
				{
					// The product ID is stored as a decimal string, e.g. 3605 becomes "3605". The
					// model series falls back to "Unknown" when the product name is null, because
					// matchModelSeries calls contains on its argument.
					dev = new PrinterDevice(
                            4, /* USB */
                            d.getDeviceName(),
                            d.getManufacturerName(),
                            Integer.toString(d.getProductId()),
                            d.getProductName(),
                            d.getProductName() == null ? "Unknown" : matchModelSeries(d.getProductName()),
                            d);
					devices.add(dev);
					devNum++;

					if (BuildConfig.DEBUG) {
						d.getDeviceName();
						d.getManufacturerName();
						d.getProductName();
					}

					// Dispatch Message By UI Handler ...
					Message u = handler.obtainMessage(
							65,
							-1 /* arg1 */,
							4 /* arg2 */, dev);
					handler.sendMessage(u);

					break; // Into The Next...
				}
			}
		}

		return devNum;
	}

	/**
	 * Returns 0 without searching. findPrinters has no findMode bit that calls it.
	 */
	public final int findEthernetPrinters() {
		return 0;
	}

	/**
	 * Probes bonded devices only, and returns 0 when there is no adapter or it is off. Candidates
	 * are those whose address starts with one of the prefixes below. Each candidate is queried
	 * over RFCOMM with a blocking connect, so this can take a long time and belongs off the UI
	 * thread. Found printers are posted as message 68 with arg2 1.
	 */
	public final int findBluetoothPrinters() {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		PrinterDevice dev;
		int devNum = 0;

		if (btAdapter == null) {
			return 0;
		}

		if (btAdapter.isEnabled() == false)
			return 0;

		Set<BluetoothDevice> pd = btAdapter.getBondedDevices();
		// A set, so a device matching more than one prefix is still probed once.
		HashSet<BluetoothDevice> ds = new HashSet<BluetoothDevice>();

		// Filter ...
		String[] macPrefixes = { "00:19:01", "74:F0:7D" };
		if (pd.size() > 0) {
			for (BluetoothDevice device : pd) {
				String address = device.getAddress();

				for (int i = 0; i < macPrefixes.length; i++) {
					String prefix = macPrefixes[i];

					if (address.startsWith(prefix)) {
						ds.add(device);
					}
				}
			}
		}

		for (BluetoothDevice device : ds) {
			// The model is queried only for devices that answered the manufacturer query. Each
			// query opens and closes its own socket.
			String manufacturer = queryBluetoothManufacturer(device);
			if (manufacturer.equals("Unknown"))
				continue;

			String model = queryBluetoothModel(device);
			String modelSimpleName = matchModelSeries(model);

			dev = new PrinterDevice(
                    1, /* Bluetooth */
                    device.getAddress(),
                    manufacturer,
                    "Unknown",
                    model, modelSimpleName, device);
			devices.add(dev);
			devNum++;

			device.getName();
			device.getAddress();

			// Dispatch Message By UI Handler ...
			Message u = handler.obtainMessage(
					68, -1,
					1, dev);
			handler.sendMessage(u);
		}

		return devNum;
	}

	/*
	 * Returns number of serial printer devices found
	 */
	public final int findSerialPrinters() {
		SerialPort serialPort;
		PrinterDevice dev;
		int devNum = 0;
		SerialPortPreference serialPref = new SerialPortPreference(context);

		// This local map hides the devices field, which is why the result is added through
		// this.devices below.
		HashMap<String, SerialPortDevice> devices = SerialPortManager.getDeviceList();
		Iterator<SerialPortDevice> iterator = devices.values().iterator();		
		while (iterator.hasNext()) {
			SerialPortDevice device = iterator.next();

			// Get baud rate from preferences
			serialPref.setDevice(device.getDeviceName());
			serialPref.load();
			device.setBaudrate(serialPref.getBaudrate());			

			serialPort = SerialPortManager.openDevice(device);
			if ((serialPort != null) && (serialPort.isValid()) && (serialPort.isOpen())) {
				if (isSerialPortAllowed(device.getWindowName())) {
					String manufacturer = querySerialManufacturer(serialPort);
					if (!manufacturer.equals("Unknown")) {
						String model = querySerialModel(serialPort);
						String modelSimpleName = matchModelSeries(model);

						dev = new PrinterDevice(8, /* Serial port */
								device.getDeviceName(), manufacturer,
								"Unknown", model, modelSimpleName, device);
						this.devices.add(dev);
						devNum++;

						if (BuildConfig.DEBUG)
							device.getDeviceName();

						// Dispatch Message By UI Handler ...
						Message u = handler.obtainMessage(
								67, -1,
								8, dev);
						handler.sendMessage(u);
					}
				}

				// The port is closed after probing whether or not it was recorded, leaving it free
				// for a later connect. A close failure is only printed.
				try {
					serialPort.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return (devNum);
	}

    /**
     * Returns 1 without posting anything if context or handler is null. Otherwise it clears the
     * results, posts 62, runs USB, then serial, then Bluetooth on the calling thread, posts 79 and
     * returns 0. For example, findMode 5 has bits 4 and 1 set, so USB and Bluetooth run and serial
     * is skipped. The per-transport counts are not returned.
     */
    public int findPrinters(int findMode) {
        if (context == null) {
            return 1;
        }

        if (handler == null) {
            return 1;
        }

        if (this.devices != null) {
            this.devices.clear();
        }

        this.findMode = findMode;

        // Message for starting find print process
        Message u = handler.obtainMessage(
                62, -1, -1, null);
        handler.sendMessage(u);

        // Start searching:
        if ((findMode & 4) == 4) { // USB
            findUsbPrinters();
        }

        if ((findMode & 8) == 8) { // Serial port
            findSerialPrinters();
        }

        if ((findMode & 1) == 1) { // Bluetooth
            findBluetoothPrinters();
        }

        // Message for ending find print process
        u = handler.obtainMessage(79, -1, -1, null);
        handler.sendMessage(u);

        return 0;
    }

	/**
	 * Returns 0 as soon as the thread is started. Message 79 on the handler, not this return
	 * value, marks the end of the search, after which getDeviceList reflects the results.
	 */
	public int startDiscovery(int findMode) {
		if (context == null)
			return 1;

		if (handler == null)
			return 1;

		this.findMode = findMode;

		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads the findMode field when the thread runs, not the argument captured at call
				// time.
				findPrinters(PrinterManager.this.findMode);
			}
		});
		th.start();

		final int START_SUCCESS = 0;

		return START_SUCCESS;
	}

	/**
	 * Returns null, not an empty map, when nothing has been found. Keys are device names (USB
	 * device name, Bluetooth address or serial device name), so two devices with the same name
	 * leave only the last one. Each value is a new PrinterDevice built from the stored one's
	 * getters.
	 */
	public HashMap<String, PrinterDevice> getDeviceList() {
        if ((this.devices == null) || (this.devices.size() == 0)) {
            return null;
        }

        HashMap<String, PrinterDevice> devices =
			new HashMap<String, PrinterDevice>();

        for (PrinterDevice d : this.devices) {
            PrinterDevice dev = new PrinterDevice(
                    d.getDeviceType(),
                    d.getDeviceName(),
                    d.getManufacturer(),
                    d.getProductID(),
                    d.getModel(),
                    d.getModelSimpleName(),
                    d.getDeviceContext());
            devices.put(d.getDeviceName(), dev);
        }

        return devices;
    }

	/**
	 * Returns null if context or handler is missing, the device is null, or isDeviceAvailable
	 * reports it gone. Otherwise it creates a Printer sharing this manager's context, handler and
	 * looper, calls connect, and returns the Printer without checking connect's outcome.
	 */
	public Printer connectDevice(PrinterDevice device) {
        if ((this.context == null) || (this.handler == null)) {
            return null; // Context saved while corresponding PrinterManager is
            // created!
        }

        if (device == null) {
            // No device is assigned...
            return null;
        }

        if (isDeviceAvailable(device) == false)
            return null;

        Printer printer = new Printer(context, handler, looper);
        printer.connect(device);

        return printer;
    }

	/*
	 * Returns the model name reported by the printer, or "Unknown"
	 */
	public final String queryBluetoothModel(BluetoothDevice device) {
		BluetoothSocket socket;
		InputStream is;
		OutputStream os;

		// The standard Serial Port Profile UUID.
		final String uuid_cstr = "00001101-0000-1000-8000-00805f9B34fb";
		final UUID uuid = UUID.fromString(uuid_cstr);

		try {
			socket = device.createRfcommSocketToServiceRecord(uuid);
		} catch (IOException e) {
			Log.e(TAG, "Socket create failed", e);
			return "Unknown";
		}

		try {
			socket.connect();
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException e1) {
				Log.e(TAG, "Unable to close socket during connection failure",
						e1);
			}

			return "Unknown";
		}

		try {
			is = socket.getInputStream();
			os = socket.getOutputStream();
		} catch (IOException e) {
			Log.e(TAG, "Sockets not created", e);

			try {
				socket.close();
			} catch (IOException e1) {
				Log.e(TAG, "Unable to close socket during connection failure",
						e1);
			}

			return "Unknown";
		}

		byte[] inputBuf = new byte[1024];
		int numRead = 0;

		ByteBuffer bb = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_PRINTER_MODEL);
		// array() returns the backing array of the wrapped buffer, so this is the Builder command
		// array itself.
		byte[] cmd = bb.array();

		try {
			os.write(cmd); /* request MODEL */
		} catch (IOException e) {
			e.printStackTrace();

			try {
				is.close();
				os.close();
				socket.close();
			} catch (IOException e1) {
				Log.e(TAG, "Socket close failed", e1);
			}

			return "Unknown";
		}

		try {
			// The first read blocks until some reply arrives. The loop then adds more bytes while
			// available() reports any, pausing 100 ms between reads so a reply sent in pieces is
			// gathered.
			numRead = is.read(inputBuf);

			try {
				Thread.sleep(100L /* 100ms */);
			} catch (InterruptedException e) {
				// It's ok, continue.
				e.printStackTrace();
			}

			int availNum = is.available();

			while (availNum > 0) {
				// Appends at offset numRead. End of stream sets numRead negative, so no model
				// string is built.
				int readNum = is.read(inputBuf, numRead, availNum);

				if (readNum < 0) {
					numRead = readNum;
					break; /* End of stream reached */
				} else
					numRead += readNum;

				try {
					Thread.sleep(100L /* 100ms */);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				availNum = is.available();
			}
		} catch (IOException e) {
			// It's ok, continue.
			e.printStackTrace();
		}

		// A reply must start with '_'. The text keeps bytes 1 to numRead-2, dropping the '_' and
		// the final byte. For example, 10 bytes read give an 8-character string. An IOException
		// during reading leaves numRead at what had arrived, so a partial reply is still parsed.
		String modelID = "Unknown";
		if (numRead > 0) {
			if (inputBuf[0] == 0x5f) { // '_'
				/* Filter '_' && CR */
				modelID = new String(inputBuf, 1, numRead - 2);
			}
		}

		try {
			is.close();
			os.close();
			socket.close();
		} catch (IOException e) {
			Log.e(TAG, "Socket close failed", e);
		}

		return modelID;
	}

	/*
	 * Returns the manufacturer code reported by the printer, or "Unknown"
	 */
	public final String queryBluetoothManufacturer(BluetoothDevice device) {
		final String uuid_cstr = "00001101-0000-1000-8000-00805f9B34fb";
		final UUID uuid = UUID.fromString(uuid_cstr);
		InputStream is;
		OutputStream os;
		BluetoothSocket socket;

		try {
			socket = device.createRfcommSocketToServiceRecord(uuid);
		} catch (IOException e) {
			Log.e(TAG, "Socket create failed", e);
			return "Unknown";
		}

		try {
			socket.connect();
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException e1) {
				Log.e(TAG, "Unable to close socket during connection failure",
						e1);
			}

			return "Unknown";
		}

		try {
			is = socket.getInputStream();
			os = socket.getOutputStream();
		} catch (IOException e) {
			Log.e(TAG, "Sockets not created", e);

			try {
				socket.close();
			} catch (IOException e1) {
				Log.e(TAG, "Unable to close socket during connection failure",
						e1);
			}

			return "Unknown";
		}

		int numRead = 0;
		byte[] buffer = new byte[1024];

		ByteBuffer bb = ByteBuffer
				.wrap(Builder.CMD_PRINTER_ID_MANUFACTURER);
		byte[] cmd = bb.array();

		try {
			os.write(cmd);
		} catch (IOException e2) {
			e2.printStackTrace();

			try {
				is.close();
				os.close();
				socket.close();
			} catch (IOException e1) {
				Log.e(TAG, "Socket close failed", e1);
			}

			return "Unknown";
		}

		try {
			numRead = is.read(buffer);

			try {
				Thread.sleep(100L /* 100ms */);
			} catch (InterruptedException e1) {
				// It's ok, continue.
				e1.printStackTrace();
			}

			int availNum = is.available();

			while (availNum > 0) {
				int readNum = is.read(buffer, numRead, availNum);

				if (readNum < 0) {
					numRead = readNum;
					break; /* End of stream reached */
				} else
					numRead += readNum;

				try {
					Thread.sleep(100L /* 100ms */);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				availNum = is.available();
			}
		} catch (IOException e) {
			// Usually It's ok, because sometimes printer device not respond
			// to queries like this (ASK MANU or MODEL).
			e.printStackTrace();
		}

		String manufacturerCode = "Unknown";

		if (numRead > 0) {
			/* Filter '_' */
			if (buffer[0] == 0x5f) { // '_'
				manufacturerCode = new String(buffer, 1, numRead - 2);
			}
		}

		try {
			is.close();
			os.close();
			socket.close();
		} catch (IOException e) {
			Log.e(TAG, "Socket close failed", e);
		}

		return manufacturerCode;
	}

	/**
	 * Writes the model ID command, then polls available() at most twice, 100 ms apart, stopping at
	 * the first nonzero count. It then does a single read of just that many bytes, so bytes
	 * arriving later are not included. If nothing arrived within about 200 ms, or a
	 * SerialPortIOException occurs, the result stays "Unknown". Parsing keeps bytes 1 to
	 * numberOfBytesRead-2, as in the Bluetooth queries.
	 */
	public final String querySerialModel(SerialPort serialPort) {
		String modelID = "Unknown";
		ByteBuffer bb = ByteBuffer.allocate(1024);
		int numberOfBytesRead = 0;
		int availableBytes = 0;
		int timer = 2;
		final int DELAY = 100; /* 100ms */

		ByteBuffer bytesToSend = ByteBuffer
                .wrap(Builder.CMD_PRINTER_ID_PRINTER_MODEL);

		try {
			serialPort.write(bytesToSend.array(), bytesToSend.array().length);

			// Timer trace: sleep, 0 available, timer 1; sleep, 0 available, timer 0; the loop ends
			// and nothing is read. An interrupt ends polling early.
			while ((availableBytes == 0) && (timer > 0)) {
				try {
					Thread.sleep(DELAY);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}

				availableBytes = serialPort.available();
				--timer;
			}

			if (availableBytes > 0) {
				numberOfBytesRead = serialPort.read(bb, availableBytes);

				if (numberOfBytesRead > 0) {
					// Skip first character ('_') in response buffer
					if (bb.get(0) == '_') { // '_'
						modelID = new String(bb.array(), 1,
								numberOfBytesRead - 2);
					}
				}
			}
		} catch (SerialPortIOException ex) {
			ex.printStackTrace();
		}

		bb.clear();

		return modelID;
	}

	/**
	 * Same polling and parsing as querySerialModel, using the manufacturer ID command.
	 * findSerialPrinters calls it first and skips the model query when it returns "Unknown".
	 */
	public final String querySerialManufacturer(SerialPort serialPort) {
		String manufacturerCode = "Unknown";
		ByteBuffer bb = ByteBuffer.allocate(1024);
		int numberOfBytesRead = 0;
		int availableBytes = 0;
		int timer = 2;
		final int DELAY = 100; /* 100ms */

		ByteBuffer bytesToSend = ByteBuffer
                .wrap(Builder.CMD_PRINTER_ID_MANUFACTURER);

		try {
			serialPort.write(bytesToSend.array(), bytesToSend.array().length);

			while ((availableBytes == 0) && (timer > 0)) {
				try {
					Thread.sleep(DELAY);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}

				availableBytes = serialPort.available();
				--timer;
			}

			if (availableBytes > 0) {
				numberOfBytesRead = serialPort.read(bb, availableBytes);

				if (numberOfBytesRead > 0) {
					// Skip first character ('_') in response buffer
					if (bb.get(0) == '_') { // '_'
						manufacturerCode = new String(bb.array(), 1,
								numberOfBytesRead - 2);
					}
				}
			}
		} catch (SerialPortIOException ex) {
			ex.printStackTrace();
		}

		bb.clear();

		return manufacturerCode;
	}

    /**
     * Returns the first entry of PRINTER_MODEL_SERIES that occurs anywhere in modelName, so the
     * order of that array decides when several entries match. Returns "Unknown" when none match.
     * modelName must not be null, since contains is called on it.
     */
    public final String matchModelSeries(String modelName) {
        int L = PrinterConstants.PRINTER_MODEL_SERIES.length;
        for (int i = 0; i < L; i++) {
            String thisModel = PrinterConstants.PRINTER_MODEL_SERIES[i];

            if (modelName.contains(thisModel)) return thisModel;
        }

        return "Unknown";
    }

	/*
	 * Returns true if Bluetooth device is paired
	 */
	public final boolean isBluetoothDevicePaired(BluetoothDevice device) {
		BluetoothAdapter btAdapter;

		btAdapter = BluetoothAdapter.getDefaultAdapter();

		if (btAdapter == null) {
			return false;
		}

		if (!btAdapter.isEnabled())
			return false;

		Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();

		if (pairedDevices.size() > 0) {
			for (BluetoothDevice btBondedDevice : pairedDevices) {
				if (btBondedDevice.getAddress().equals(device.getAddress()))
					return true;
			}
		}

		return false;
	}

	/**
	 * Present means an attached USB device has the same device name. Requires context to be set.
	 */
	public final boolean isUsbDevicePresent(UsbDevice device) {
		UsbManager usbMgr = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = usbMgr.getDeviceList();

		for (UsbDevice d : deviceList.values()) /* For each USB device */
			if (d.getDeviceName().equals(device.getDeviceName())) {
				return true;
			}

		return false;
	}

	/**
	 * Present means SerialPortManager currently lists a device with the same name.
	 */
	public final boolean isSerialDevicePresent(SerialPortDevice device) {
		// Iterate through devices
		HashMap<String, SerialPortDevice> deviceList = SerialPortManager
				.getDeviceList();

		SerialPortDevice d;

		Iterator<SerialPortDevice> iterator = deviceList.values().iterator();
		while (iterator.hasNext()) {
			d = iterator.next();

			if (d.getDeviceName().equals(device.getDeviceName())) {
				// Found device
				return true;
			}
		}

		return false;
	}

	/**
	 * Chooses the check by type code and casts the device context to the matching class. The
	 * context must be of that class, as the discovery methods store it. Unknown type codes give
	 * false.
	 */
	public final boolean isDeviceAvailable(PrinterDevice device) {
		switch (device.getDeviceType()) {
		case 1: { /* Bluetooth */
			BluetoothDevice dev = (BluetoothDevice) device.getDeviceContext();
			return isBluetoothDevicePaired(dev);
		}

		case 4: { /* USB */
			UsbDevice dev = (UsbDevice) device.getDeviceContext();
			return isUsbDevicePresent(dev);
		}

		case 8: { /* Serial port */
			SerialPortDevice spDevice = (SerialPortDevice) device
					.getDeviceContext();
			return isSerialDevicePresent(spDevice);
		}

		default:
			return false;
		}
	}

	/**
	 * Exact, case-sensitive comparison against each allowed window name.
	 */
	public final boolean isSerialPortAllowed(String port) {
		for (String s : serialPorts) {
			if (s.equals(port)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Replaces the allowed list. A null or empty array leaves it empty, so a later serial search
	 * records nothing. Repeated names collapse into one entry.
	 */
	public void setSerialPorts(String[] portsToFind) {
		if (this.serialPorts != null)
			this.serialPorts.clear();

		if ((portsToFind == null) || (portsToFind.length == 0))
			return;

		for (int i = 0; i < portsToFind.length; i++)
			this.serialPorts.add(portsToFind[i]);
	}

}
