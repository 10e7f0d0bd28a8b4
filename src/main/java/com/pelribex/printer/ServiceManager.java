/*
 * Turns numeric command codes and settings into printer command bytes and passes them to a
 * ConnectivityManager for sending. A typical path: handleCommand picks a send or query method by
 * code. That method builds bytes through Builder from printerModelSimpleName, records the expected
 * reply kind on PrinterHandler with setCurrentProcess, and then calls dataTransfer. The model
 * fields, codePage, print density and speed are shared state read by the builders and getters.
 * printerModelSimpleName is only assigned in setPrinterModelName, so commands built before that
 * call pass a null series name to Builder.
 */
package com.pelribex.printer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelribex.hardware.serial.SerialPortDevice;
import com.pelribex.printer.command.Builder;
import com.pelribex.printer.connectivity.ConnectivityManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public final class ServiceManager {
	public static final String TAG = "com.pelribex.printer.ServiceManager";
	
	/* The maximum number of pixels */
	public static final int MAX_WIDTH = 512;
	public static final int MAX_WIDTH_WIDE = 576;
	
	/**
	 * Fixed at construction and sent as the message object of the failure callback in
	 * sendMemorySwitchSetting.
	 */
	public final int printerObjectHashCode;
	
	public Context context;
	public Handler callbackHandler;
    public PrinterHandler printerHandler;
    public ConnectivityManager connectivityManager;
    public PrinterConstants.PRINTER_MODEL printerModel;
    public String printerModelName;
	public String printerModelSimpleName;
	/**
	 * Holds -1 when no code page has been chosen. It is set by sendCharacterCodePage and
	 * sendMemorySwitchSetting, and reset to -1 by disconnect.
	 */
	public int codePage;
    public int printDensity;
    public int printSpeed;
    
    public ServiceManager(final int printerObjectHashCode, final Context context, final Handler callbackHandler,
    		final Looper looper) {
    	this.context = context;
    	this.callbackHandler = callbackHandler;
    	this.printerObjectHashCode = printerObjectHashCode;
    	
		codePage = -1;
		printerModel = PrinterConstants.PRINTER_MODEL.UNKNOWN;
    	// printerModelSimpleName is left null here; only setPrinterModelName fills it.
    	printerModelName = PrinterConstants.PRINTER_MODEL_NAME[printerModel.ordinal()];

		// With a null looper the PrinterHandler is built with its other constructor.
		if (looper == null) {
			printerHandler = new PrinterHandler(this, context, callbackHandler);
		}
		else {
    		printerHandler = new PrinterHandler(this, context, callbackHandler, looper);
		}
    	
    	// ConnectivityManager receives the PrinterHandler, so the handler must exist before this
    	// line.
    	connectivityManager = new ConnectivityManager(this.context, printerHandler);
	}
    
    public static PrinterHandler getPrinterHandler(final ServiceManager me) {
    	return me.printerHandler;
    }
    
    public void sendData(final byte[] data) {
    	// Null or empty arrays never reach the transport. Unlike sendRawData, this path does not
    	// change the handler's current process.
    	if (data == null || data.length==0) {
    		return;
    	}
    	
    	this.connectivityManager.dataTransfer(data);
    }
    
    /**
     * Codes not listed here are ignored. data is read only for 9, 19, 20 and 21, and arg1 only for
     * 6, 7, 10, 11 and 32.
     */
    public void handleCommand(final int message, final int arg1, final byte[] data) {
    	switch (message) {
    	case 1:
    		sendInitialization();
    		break;
        	
       	case 10:
       		sendCharacterCodePage(arg1);
       		break;
        	
        case 32:
        	sendDrawerKick(arg1);
        	break;
        	
       	case 9:
       		sendRawData(data);
       		break;
    		
       	case 6:
       		this.queryPrinterId(arg1);
       		break;

    	case 3:
    	case 4:
    	case 5:
    		// The message code itself becomes the status type; queryRealTimeStatus treats 3 and 4
    		// as the same off-line query.
    		queryRealTimeStatus(message);
    		break;
    		
       	case 7:
       		// Only 0 switches automatic status back off; any other value, for example 2 or -1,
       		// switches it on.
       		if (arg1 == 0) {
       			this.sendAutomaticStatusBack(false);
       		}
       		else {
       			this.sendAutomaticStatusBack(true);
       		}
       		break;
       		
        case 8:
        	this.queryCodePage();
        	break;
        	
		case 18:
			this.queryKeyCodeList();
			break;
			
		case 11:
			this.sendMemorySwitchSetting(arg1);
			break;
			
		case 21:
			this.sendFileContents(data);
			break;
			
		case 19:
			this.sendBlockAndQueryVersion(data);
			break;
			
    	case 20:
    		this.sendBlockAndQueryId(data);
    		break;
    	}
    }
    
    public void setCodePage(final int pageId) {
    	this.codePage = pageId;
    }
    
    public void setPrintDenstiy(final int density) {
    	this.printDensity = density;
    }
    
    public void setPrintSpeed(final int speed) {
    	this.printSpeed = speed;
    }
    
    public void setPrinterModel(final PrinterConstants.PRINTER_MODEL model) {
    	this.printerModel = model;
    }
    
    /**
     * Substrings are tested in order and case-sensitively, so a name holding both "A7" and "A11
     * PRIME" becomes A7_STANDARD, and "A11 Prime" falls through to UNKNOWN. In the UNKNOWN case
     * the raw name is kept and false is returned. A null name throws NullPointerException.
     */
    public boolean setPrinterModelName(final String name) {
    	boolean result = true;
    	
    	if (name.contains("A7")) {
    		setPrinterModel(PrinterConstants.PRINTER_MODEL.A7_STANDARD);
    		this.printerModelName = PrinterConstants.PRINTER_MODEL_NAME[printerModel.ordinal()];
    	}
    	else if (name.contains("A11 Standard")) {
    		setPrinterModel(PrinterConstants.PRINTER_MODEL.A11_STANDARD);
    		this.printerModelName = PrinterConstants.PRINTER_MODEL_NAME[printerModel.ordinal()];
    	}
    	else if (name.contains("A11 PRIME")) {
    		setPrinterModel(PrinterConstants.PRINTER_MODEL.A11_PRIME);
    		this.printerModelName = PrinterConstants.PRINTER_MODEL_NAME[printerModel.ordinal()];
    	}
    	else {
    		setPrinterModel(PrinterConstants.PRINTER_MODEL.UNKNOWN);
			this.printerModelName = name;
			result = false;
    	}

    	// The series is detected separately from the model match, so an unmatched name can still
    	// get a series, or "Unknown".
    	this.printerModelSimpleName = this.detectModelSeries(name);
    	
    	return result;
    }
    
    public void connect(final BluetoothDevice device, final boolean secure) {
    	this.connectivityManager.connect(device, secure);
    }
    
    public void connect(final UsbDevice device) {
    	this.connectivityManager.connect(device);
    }
    
    public void disconnect() {
    	// The code page and handler state are reset before the link is closed.
    	this.codePage = -1;
    	this.printerHandler.initialize();
    	this.connectivityManager.disconnect();
    }
    
    public void shutDown() {
    	this.disconnect();
    	
    	// After this both collaborators are null, so any later call that uses them throws
    	// NullPointerException.
    	this.connectivityManager = null;
    	this.printerHandler = null;
    }
    
    public void discoverBluetoothPrinters() {
    	this.connectivityManager.findBluetoothPrinters();
    }
    
    public void discoverNetworkPrinters(final int port) {
    	this.connectivityManager.findNetworkPrinters(port);
    }
    
    public void connect(final String host, final int port, final int timeout) {
    	this.connectivityManager.connect(host, port, timeout);

    	// The timeout is a Timer delay in milliseconds; zero or less schedules no watchdog.
    	// Timer(true) runs on a daemon thread.
    	if (timeout > 0) {
        	final Timer timer = new Timer(true);
        	timer.schedule(new TimerTask() {
        		@Override
        		public void run() {
    				// Give up if the handler is still in process 22 once the timeout has passed
    				final PrinterHandler handler = printerHandler;
    				// The field is read once into a local, so a shutDown that clears it between
    				// the check and the call cannot cause a NullPointerException here. disconnect
    				// then runs on the timer thread.
    				if (handler != null && handler.getCurrentProcess() == 22) {
    					disconnect();
    				}
    			}
    		}, timeout);
    	}
    }
    
    public void connect(final SerialPortDevice device) {
    	this.connectivityManager.connect(device);
    }
    
    public void discoverSerialPrinters() {
    	this.connectivityManager.findSerialPrinters();
    }
    
    public void discoverUsbPrinters() {
    	this.connectivityManager.findUsbPrinters();
    }

	/**
	 * Returns the first PRINTER_MODEL_SERIES entry contained in the name, so the array order
	 * decides overlapping matches. A null name throws NullPointerException.
	 */
	public final String detectModelSeries(final String modelName) {
		int i, count;
    	
    	count = PrinterConstants.PRINTER_MODEL_SERIES.length;
    	
		for (i = 0; i < count; i++) {
			if (modelName.contains(PrinterConstants.PRINTER_MODEL_SERIES[i]))
				return PrinterConstants.PRINTER_MODEL_SERIES[i];
		}
		
		return "Unknown";
	}
    
    public final void sendInitialization() {
    	final byte[] cmd = Builder.build(this.printerModelSimpleName, "INITIALIZATION");
    	
    	if (cmd == null) {
    		return;
    	}
    	
    	this.printerHandler.setCurrentProcess(0);
    	this.connectivityManager.dataTransfer(cmd);
    }
    
    public final void sendCharacterCodePage(final int codePageId) {
    	// Ids above 47 are dropped without touching codePage. Negative ids pass this check, and
    	// the byte cast keeps only the low 8 bits.
    	if (codePageId > 47) {
    		return;
    	}
    	
    	// codePage changes before the build, so it stays updated even when Builder returns null
    	// and nothing is sent.
    	this.codePage = codePageId;
    	final byte[] cmd = Builder.build(this.printerModelSimpleName, "CHARACTER_CODE_PAGE");
    	
    	if (cmd == null) {
    		return;
    	}

    	// The frame is the command followed by one id byte; for example, id 16 is appended as
    	// 0x10.
    	final ByteBuffer buffer = ByteBuffer.allocate(cmd.length + 1);
    	buffer.put(cmd);
    	buffer.put((byte) this.codePage);
    	this.connectivityManager.dataTransfer(buffer.array());
    }
    
    public final void sendFileContents(final byte[] data) {
    	// The bytes are read as a file path in the platform default charset. The suffix test has
    	// no dot, so a name ending in "xbin" also passes.
    	final String fileName = new String(data);

    	if (!fileName.endsWith("bin") && !fileName.endsWith("fls")) {
    		return;
    	}

    	final File file = new File(fileName);
    	FileInputStream fis = null;
    	
    	try {
    		fis = new FileInputStream(file);
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    		
    		final Bundle bundle = new Bundle();
    		bundle.putString("PRINTER.DEVICE.NAME", this.printerModelName);
    		// Only a missing file produces a callback: message 128 with both args -1 and the model
    		// name in the bundle. Other failures return silently.
    		final Message msg = this.callbackHandler.obtainMessage(128, -1, -1, null);
    		msg.setData(bundle);
    		this.callbackHandler.sendMessage(msg);
    		return;
    	}
    	
    	int size;
    	
    	try {
    		// available() is taken as the file size, and a single read fills the buffer, so the
    		// whole file is held in memory and sent as one transfer.
    		size = fis.available();
    	} catch (IOException e) {
    		e.printStackTrace();
    		
    		try {
    			fis.close();
    		} catch (IOException e1) {
    			e1.printStackTrace();
    		}
    		return;
    	}
    	
    	final byte[] bytes = new byte[size];
    	
    	try {
    		fis.read(bytes);
    	} catch (IOException e) {
    		e.printStackTrace();
    		return;
    	} finally {
    		try {
    			fis.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	this.printerHandler.setCurrentProcess(21);
    	this.connectivityManager.dataTransfer(bytes);
    }
    
    public final void sendBlockAndQueryVersion(final byte[] data) {
    	// The process is set before the block goes out, and then a manufacturer ID query follows.
    	// The two block methods differ only in the process code.
    	this.printerHandler.setCurrentProcess(19);
    	this.connectivityManager.dataTransfer(data);
    	
    	// The result is passed on without the null check the other builders get.
    	final byte[] cmd = Builder.build(this.printerModelSimpleName, "PRINTER_ID_MANUFACTURER");
    	this.connectivityManager.dataTransfer(cmd);
    }
    
    public final void sendBlockAndQueryId(final byte[] data) {
    	this.printerHandler.setCurrentProcess(20);
    	this.connectivityManager.dataTransfer(data);

    	final byte[] cmd = Builder.build(this.printerModelSimpleName, "PRINTER_ID_MANUFACTURER");
    	this.connectivityManager.dataTransfer(cmd);
    }
    
    public final void sendRawData(final byte[] rawData) {
    	if (rawData == null || rawData.length == 0) {
    		return;
    	}
    	
    	this.printerHandler.setCurrentProcess(9);
    	this.connectivityManager.dataTransfer(rawData);
    }
    
    public final void sendDrawerKick(final int pinNum) {
    	byte[] cmd;
    	
    	// Pin 0 selects connector pin 2 and any other value selects pin 5; a zero byte is appended
    	// after the command.
    	if (pinNum == 0) {
    		cmd = Builder.build(this.printerModelSimpleName, "DRAWER_CONNECTOR_PIN2");
    	}
    	else {
    		cmd = Builder.build(this.printerModelSimpleName, "DRAWER_CONNECTOR_PIN5");
    	}
    		
    	if (cmd == null) {
    		return;
    	}
		
    	final ByteBuffer bb = ByteBuffer.allocate(cmd.length + 1);
		bb.put(cmd);
		bb.put((byte) 0x00);
		this.connectivityManager.dataTransfer(bb.array());
    }
    
    public final void queryRealTimeStatus(final int type) {
    	byte[] cmd;
    	
    	switch (type) {
    		case 3:
    		case 4:
    			cmd = Builder.build(this.printerModelSimpleName, "REAL_TIME_OFF_LINE_STATUS");
    			// Types 3 and 4 both record process 4.
    			this.printerHandler.setCurrentProcess(4);
    			break;
    			
    		case 5:
    			cmd = Builder.build(this.printerModelSimpleName, "REAL_TIME_PAPER_ROLL_SENSOR_STATUS");
    			this.printerHandler.setCurrentProcess(5);
    			break;
    			
    		default:
    			// Other types return with no send and no process change.
    			return;
    	}
    	
    	this.connectivityManager.dataTransfer(cmd);
    }
    
    public final void sendAutomaticStatusBack(final boolean onOff) {
    	final byte[] cmd = Builder.buildASB(this.printerModelSimpleName, onOff);
    	
    	if (cmd == null) {
    		return;
    	}
    	
    	this.connectivityManager.dataTransfer(cmd);
    }
    
    public final void queryCodePage() {
    	final byte[] cmd = Builder.build(this.printerModelSimpleName, "PRINTER_ID_CODE_PAGE");
    	
    	if (cmd == null) {
    		return;
    	}
    	
    	this.printerHandler.setCurrentProcess(8);
    	this.connectivityManager.dataTransfer(cmd);
    }
    
    public final void queryPrinterId(final int typeId) {
		// For a typeId not listed below, buffer stays this newly allocated array: all zero bytes,
		// as long as the model ID command. For listed ids, wrap reuses the Builder array, so
		// array() returns that same array.
		byte[] cmd = Builder.CMD_PRINTER_ID_MODEL_ID;
		ByteBuffer buffer = ByteBuffer.allocate(cmd.length);
		
		switch (typeId) {
		case 1:
			cmd = Builder.CMD_PRINTER_ID_MODEL_ID;
			buffer = ByteBuffer.wrap(cmd);
			break;
		case 2:
			cmd = Builder.CMD_PRINTER_ID_TYPE_ID;
			buffer = ByteBuffer.wrap(cmd);
			break;
		case 3:
			cmd = Builder.CMD_PRINTER_ID_FEATURE_ID;
			buffer = ByteBuffer.wrap(cmd);
			break;
		case 66:
			cmd = Builder.CMD_PRINTER_ID_MANUFACTURER;
			buffer = ByteBuffer.wrap(cmd);
			break;
		case 68:
			cmd = Builder.CMD_PRINTER_ID_PRODUCT_SERIAL;
			buffer = ByteBuffer.wrap(cmd);
			break;
		case 67:
			cmd = Builder.CMD_PRINTER_ID_PRINTER_MODEL;
			buffer = ByteBuffer.wrap(cmd);
			break;
		case 69:
			cmd = Builder.CMD_PRINTER_ID_CODE_PAGE;
			buffer = ByteBuffer.wrap(cmd);
			break;
		case 65:
			cmd = Builder.CMD_PRINTER_ID_FIRMWARE_VERSION;
			buffer = ByteBuffer.wrap(cmd);
			break;
		default:
			break;
		}
		
		// Process 6 is recorded for every typeId, including unlisted ones.
		this.printerHandler.setCurrentProcess(6);
		this.connectivityManager.dataTransfer(buffer.array());
    }
    
    public String getPrinterModelSimpleName() {
    	return this.printerModelSimpleName;
    }
    
    public PrinterConstants.PRINTER_MODEL getPrinterModel() {
    	return this.printerModel;
    }
    
    public String getPrinterModelName() {
    	return this.printerModelName;
    }
    
    public int getPrinterObjectHashCode() {
    	return this.printerObjectHashCode;
    }
    
    public int getPrintDensity() {
    	return this.printDensity;
    }
    
    public int getPrintSpeed() {
    	return this.printSpeed;
    }
    
    public int getCodePage() {
    	return this.codePage;
    }
    
    public String getMacAddress() {
    	return this.connectivityManager.getMacAddressFromArpCache();
    }
    
    public int getMaxWidth() {
    	int result = MAX_WIDTH;
    	
    	// Every branch keeps MAX_WIDTH, so all models report 512.
    	switch (this.printerModel) {
    	case UNKNOWN:
    	case A7_STANDARD:
    	case A11_STANDARD:
    	case A11_PRIME:
    	default:
    		break;
    	}
    	
    	return result;
    }
    
    public final void queryKeyCodeList() {
    	final byte[] cmd = Builder.build(this.printerModelSimpleName, "NV_IMAGE_KEY_CODE_LIST");
    	
    	if (cmd == null) {
    		return;
    	}
    	
    	this.printerHandler.setCurrentProcess(18);
    	this.connectivityManager.dataTransfer(cmd);
    }
    
    public final void sendMemorySwitchSetting(final int memSwitchNum) {
    	byte[] cmd;
    	
    	// Only the three known models are handled; UNKNOWN neither sends nor reports anything.
    	switch (this.printerModel) {
    	case A7_STANDARD:
    	case A11_STANDARD:
    	case A11_PRIME:
    		final AssetManager assetManager = this.context.getAssets();
    		try {
				// The "rx" asset folder must be non-empty. If it is empty, or list throws
				// IOException, the code falls through to the failure message.
				if (assetManager.list("rx").length > 0) {
					cmd = Builder.build(this.printerModelSimpleName, "MEMORY_SWITCH_SETTING_FUNCTION1");
					// The switch number is stored in codePage, the same field the code page
					// methods use.
					this.codePage = memSwitchNum;
					this.printerHandler.setCurrentProcess(11);
					this.connectivityManager.dataTransfer(cmd);
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
    		
       		// Failure is reported as message 17, with arg1 11 naming the memory switch command and
       		// the printer object hash as the message object.
       		this.callbackHandler.obtainMessage(17, 11, -1, this.getPrinterObjectHashCode()).sendToTarget();

    		break;
    		
    	default:
    		break;
    	}
    }
	
}
