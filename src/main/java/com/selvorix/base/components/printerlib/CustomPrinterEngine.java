/*
 * Describes a printer by its address string, hands print jobs to the shared print queue, and asks
 * a serial printer for its print and paper status. The serial constructor parses the port path
 * into a PrinterDefinition. Every Print overload funnels into the seven-argument Print. Under the
 * class-wide printLock, that method either renders dataToPrint through a TemplateManager on a new
 * thread or queues ready bytes directly, passing the definition and device printer to
 * fpPrintQueueManager.addJob. Status queries open a fresh serialDevice per call, send a command,
 * wait for a reply and decode the bits of its first byte.
 */
package com.selvorix.base.components.printerlib;

import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpPrintQueueManager;
import com.selvorix.devices.api.serialDevice;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Semaphore;

public class CustomPrinterEngine {
	/**
	 * Holds the parsed target of a print job; compoundStruct fills it from one address string, and
	 * every parse path sets printerKind, printerAddress and port together, falling back to None,
	 * empty and 0.
	 */
	public static class PrinterDefinition {
		public PrinterKind printerKind;
		public String printerAddress;
		public int port;
		/**
		 * isLpr and queueName are set only by parseLpr; the other parse methods leave whatever
		 * values they already held.
		 */
		public boolean isLpr = false;

		public String queueName;

		/**
		 * Keeps the whole string, prefix included, as the device path.
		 */
		public final void setSerial(String portPath) {
			this.printerKind = PrinterKind.Serial;
			this.printerAddress = portPath;
			this.port = 0;
		}

		/**
		 * The argument is ignored and the address is left empty.
		 */
		public final void setInternal(String portPath) {
			this.printerKind = PrinterKind.Internal;
			this.printerAddress = "";
			this.port = 0;
		}

		public final void parseNetwork(String printerAddress) {
			String[] sptr;
			String actStr;

			actStr = printerAddress.substring(6);
			sptr = actStr.split(":");
			if (sptr.length == 2) {
				try {
					this.printerKind = PrinterKind.Network;
					this.printerAddress = sptr[0];
					this.port = Integer.parseInt(sptr[1]);
				} catch (Exception e) {
					this.printerKind = PrinterKind.None;
					this.printerAddress = "";
					this.port = 0;
				}
			} else {
				// With no colon, or with more than one, the whole remainder becomes the address
				// and the port stays 0.
				this.printerKind = PrinterKind.Network;
				this.printerAddress = actStr;
				this.port = 0;
			}
		}

		public final void parseLpr(String printerAddress) {
			String[] sptr;
			String actStr;

			// After the prefix, host/queue gives address host and that queue name on the fixed LPD
			// port 515.
			actStr = printerAddress.substring(6);
			sptr = actStr.split("/");
			if (sptr.length == 2) {
				try {
					this.printerKind = PrinterKind.Network;
					this.isLpr = true;
					this.printerAddress = sptr[0];
					this.port = 515;
					this.queueName = sptr[1];
				} catch (Exception e) {
					this.printerKind = PrinterKind.None;
					this.printerAddress = "";
					this.port = 0;
				}
			} else {
				// split drops trailing empty strings, so both a lone host and host/ land here with
				// an empty queue name.
				if (sptr.length == 1) {
					try {
						this.printerKind = PrinterKind.Network;
						this.isLpr = true;
						this.printerAddress = sptr[0];
						this.port = 515;
						this.queueName = "";
					} catch (Exception e) {
						this.printerKind = PrinterKind.None;
						this.printerAddress = "";
						this.port = 0;
					}
				} else {
					// Three or more segments, e.g. a/b/c, cannot be mapped and yield None.
					this.printerKind = PrinterKind.None;
					this.printerAddress = "";
					this.port = 0;
				}
			}
		}

		public final void parseBluetooth(String printerAddress) {
			String actStr;

			// Everything after the six-character prefix is kept as the Bluetooth address; the port
			// is unused and set to 0.
			actStr = printerAddress.substring(6);
			this.printerKind = PrinterKind.Bluetooth;
			this.printerAddress = actStr;
			this.port = 0;
		}

		/**
		 * Null or empty input gives None; otherwise the first six characters select the parser,
		 * and a prefix that matches no branch is treated as a serial path.
		 */
		public void compoundStruct(String printerAddress) {
			if ((printerAddress != null) && (printerAddress.length() != 0)) {
				if (printerAddress.length() < 6) {
					/*
					 * Si la longitud es menor de 6 no podrá contener ninguna url asi que suponemos
					 * que es una ruta estándar.
					 */
					this.setSerial(printerAddress);
				} else {
					if (printerAddress.substring(0, 6).equalsIgnoreCase(""))
						this.parseLpr(printerAddress);
					else if (printerAddress.substring(0, 6).equalsIgnoreCase("tcp://"))
						this.parseNetwork(printerAddress);
					else if (printerAddress.substring(0, 6).equalsIgnoreCase(""))
						this.parseBluetooth(printerAddress);
					else if (printerAddress.substring(0, 6).equalsIgnoreCase("int://"))
						this.setInternal(printerAddress);
					else
						this.setSerial(printerAddress);
				}
			} else {
				this.printerKind = PrinterKind.None;
				this.printerAddress = "";
				this.port = 0;
			}

		}
	}

	/**
	 * Kind of address set by PrinterDefinition; none of its parse methods ever assigns Casio.
	 */
	@SuppressWarnings("unused")
	public enum PrinterKind {
		Serial,
		Network,
		Bluetooth,
		None,
		Casio,
		Internal;

		/*
		 * This method is used to "list" all the values of PrinterKind
		 * 
		 * The outcome is similar to PrinterKind.values()
		 * 
		 */
		public static PrinterKind[] listAll() {
			return new PrinterKind[] {
					Serial,
					Network,
					Bluetooth,
					None,
					Casio,
					Internal
			};
		}
	}

	/**
	 * Result of parsePrintStatus, decoded from bits of the printer's first status byte.
	 */
	public enum PrinterStatusType {
		OK,
		PrintBreak,
		Error;

		/*
		 * This method is used to "list" all the values of PrinterStatusType
		 * 
		 * The outcome is similar to PrinterStatusType.values()
		 * 
		 */
		public static PrinterStatusType[] listAll() {
			return new PrinterStatusType[] {
					OK,
					PrintBreak,
					Error
			};
		}
	}

	public enum PrinterPaperStatusType {
		Paper,
		NoPaper,
		PoorPaper;

		/**
		 * Returns the values in declaration order, like values().
		 */
		public static PrinterPaperStatusType[] listAll() {
			return new PrinterPaperStatusType[] {
					Paper,
					NoPaper,
					PoorPaper
			};
		}
	}

	/**
	 * One fair permit is shared by every engine instance, so concurrent Print calls dispatch their
	 * jobs one at a time and in arrival order.
	 */
	public static final Semaphore printLock = new Semaphore(1, true);
	public static final int DEFAULT_COPIES = 1;

	public String name;

	public String portPath;
	public int portNumber;
	/**
	 * True only after the port constructor, and required by getPrintStatus and getPaperStatus.
	 */
	public Boolean useSerial;

	public Object dataToPrint = null;
	public Boolean isPrinted = false;
	public PrinterDefinition printerDefinition = null;
	public fpDevicePrinter devicePrinter = null;

	public Boolean getIsPrinted() {
		return isPrinted;
	}

	public void setDataToPrint(Object value) {
		dataToPrint = value;
		isPrinted = false;
	}

	public Object getDataToPrint() {
		return dataToPrint;
	}

	/**
	 * Name-only engine: no printer definition or device is set and useSerial is false, so both
	 * status queries throw.
	 */
	public CustomPrinterEngine(String name) {
		this.name = name;
		useSerial = false;
	}

	/**
	 * Parses portPath into printerDefinition and keeps the raw path and portNumber for serial
	 * status queries; when devicePrinter is null, those queries use 8 data bits and no parity.
	 */
	public CustomPrinterEngine(String portPath, int portNumber, fpDevicePrinter devicePrinter) {
		printerDefinition = new PrinterDefinition();
		printerDefinition.compoundStruct(portPath);
		this.portPath = portPath;
		this.portNumber = portNumber;
		useSerial = true;
		this.devicePrinter = devicePrinter;
	}

	/**
	 * These static accessors let the anonymous render thread in Print read the engine's fields at
	 * the moment it runs.
	 */
	public static fpDevicePrinter getDevicePrinter(CustomPrinterEngine engine) {
		return engine.devicePrinter;
	}

	public static Object getDataToPrint2(CustomPrinterEngine engine) {
		return engine.dataToPrint;
	}

	public static PrinterDefinition getPrinterDefinition(CustomPrinterEngine engine) {
		return engine.printerDefinition;
	}

	/**
	 * Renders dataToPrint synchronously on the caller's thread, without taking printLock or
	 * queuing anything.
	 */
	public byte[] GetProcessedBuffer(final TemplateManager manager, final String code, final String language) {
		return manager.GenerateRawData(code, language, dataToPrint);
	}

	/**
	 * Queues already rendered bytes as document kind Unknown; errors are printed, not thrown.
	 */
	public void Print(byte[] processedData, fpPrintQueueManager.QueueItemCallback callback) {
		try {
			Print(null, null, null, 0, fpPrintQueueManager.QueueItemDocumentKind.Unknown, processedData, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders dataToPrint with the template code and language, then queues the result as kind
	 * Unknown.
	 */
	public void Print(TemplateManager manager,
					  final String code, final String language,
					  fpPrintQueueManager.QueueItemCallback callback) {
		try {
			Print(manager, code, language, 0, fpPrintQueueManager.QueueItemDocumentKind.Unknown, null,
					callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Print(TemplateManager manager,
					  final String code, final String language,
					  fpPrintQueueManager.QueueItemDocumentKind documentKind,
					  fpPrintQueueManager.QueueItemCallback callback) {
		try {
			Print(manager, code, language, 0, documentKind, null,
					callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Core overload, throwing only what escapes its own catch: rendering needs a non-null manager
	 * whenever dataToPrint is set and processedData is null.
	 */
	public void Print(TemplateManager manager,
					  final String code, final String language, int copies,
					  fpPrintQueueManager.QueueItemDocumentKind documentKind,
					  byte[] processedData , fpPrintQueueManager.QueueItemCallback callback) throws Exception {

		psCommon.INSTANCE.isExtendedLog();

		try {

			printLock.acquire();

			psCommon.INSTANCE.isExtendedLog();

			// Ready bytes take precedence: when processedData is non-null it is queued even if
			// dataToPrint is set.
			if (dataToPrint != null && processedData == null) {
				psCommon.INSTANCE.isExtendedLog();

				// the raw data is generated off the calling thread and then queued
				Thread printThread = new Thread() {
					@Override
					public void run() {
						try {
							// dataToPrint is read when the thread runs, so a setDataToPrint call
							// made after Print returns may change what gets printed.
							byte[] data = manager.GenerateRawData(code, language,
									getDataToPrint2(CustomPrinterEngine.this));

							fpPrintQueueManager.addJob(data,
									getPrinterDefinition(CustomPrinterEngine.this),
									getDevicePrinter(CustomPrinterEngine.this),
									documentKind,
									callback);
						} catch (Exception e) {
							// Failures on this thread never reach the caller of Print, which has
							// usually returned already.
							e.printStackTrace();
						}
					}
				};

				printThread.start();
			} else {
				psCommon.INSTANCE.isExtendedLog();

				fpPrintQueueManager.addJob(processedData,
						getPrinterDefinition(CustomPrinterEngine.this),
						getDevicePrinter(CustomPrinterEngine.this),
						documentKind,
						callback);

			}

		} catch (Exception e) {
			if (psCommon.INSTANCE.isExtendedLog())
				e.getMessage();
			e.printStackTrace();
		} finally {
			// Released as soon as the job is queued or the thread is started, so rendering on the
			// thread runs outside the lock.
			printLock.release();
		}

	}

	/**
	 * Only the first byte is inspected: 0x20 means PrintBreak and wins over 0x40, which means
	 * Error; e.g. 0x60 gives PrintBreak, 0x40 gives Error, and 0x00 or an empty reply gives OK.
	 */
	public final PrinterStatusType parsePrintStatus(byte[] pStatus) {
		PrinterStatusType status = PrinterStatusType.OK;

		if (pStatus.length == 0)
			return PrinterStatusType.OK;

		byte actBit = pStatus[0];

		if ((actBit & 0x20) == 0x20) {
			status = PrinterStatusType.PrintBreak;
			return status;
		}

		if ((actBit & 0x40) == 0x40)
			status = PrinterStatusType.Error;

		return status;
	}

	/**
	 * Both 0x20 and 0x40 set means NoPaper; otherwise 0x08 and 0x04 both set means PoorPaper; e.g.
	 * 0x6C gives NoPaper, 0x0C gives PoorPaper and 0x20 alone gives Paper.
	 */
	public final PrinterPaperStatusType parsePaperStatus(byte[] pStatus) {
		PrinterPaperStatusType status = PrinterPaperStatusType.Paper;
		boolean bPaper = false;

		if (pStatus.length == 0)
			return PrinterPaperStatusType.Paper;

		byte actBit = pStatus[0];
		if ((actBit & 0x60) == 0x60)
			bPaper = true;

		if (bPaper)
			status = PrinterPaperStatusType.NoPaper;

		if (!bPaper)
			if ((actBit & 0xc) == 0xc)
				status = PrinterPaperStatusType.PoorPaper;

		return status;
	}

	/**
	 * Sends a three-byte command and waits for the reply; the caller owns the port and closes it.
	 */
	public final PrinterStatusType queryPrintStatus(serialDevice port)
			throws IOException, InterruptedException {
		byte[] barraR = {};
		int number;
		byte[] respuesta;

		port.getOutputStream().write(barraR, 0, 3);
		port.getOutputStream().flush();

		// poll until the printer answers
		while (true) {
			// There is no timeout: the loop ends only when bytes are available or the sleep is
			// interrupted.
			number = port.getInputStream().available();
			if (number != 0)
				break;

			Thread.sleep(5);
		}

		// Reads as many bytes as were reported available at that moment; only the first one is
		// decoded.
		respuesta = new byte[number];
		port.getInputStream().read(respuesta, 0, number);

		return parsePrintStatus(respuesta);
	}

	/**
	 * Same exchange as queryPrintStatus, with the paper command and decoded by parsePaperStatus.
	 */
	public final PrinterPaperStatusType queryPaperStatus(serialDevice port)
			throws InterruptedException, IOException {
		byte[] barraRP = {};
		int number;
		byte[] respuesta;

		port.getOutputStream().write(barraRP, 0, 3);
		port.getOutputStream().flush();

		// poll until the printer answers
		while (true) {
			number = port.getInputStream().available();
			if (number != 0)
				break;

			Thread.sleep(5);
		}

		respuesta = new byte[number];
		port.getInputStream().read(respuesta, 0, number);

		return parsePaperStatus(respuesta);
	}

	/**
	 * Opens a new serial connection on each call, using the device printer's framing when one is
	 * set, and closes it in finally whether the query returns or throws.
	 */
	public PrinterStatusType getPrintStatus() throws Exception {
		if (!this.useSerial) {
			throw new Exception("This command works only via RS232");
		}

		serialDevice newDevice = null;

		try {
			if (devicePrinter != null)
				newDevice = new serialDevice(pCompliant.getDeviceIdentifier(),new File(portPath), portNumber, devicePrinter.getPortBits(), devicePrinter.getPortParity(), devicePrinter.getPortStopBits());
			else
				newDevice = new serialDevice(pCompliant.getDeviceIdentifier(), new File(portPath), portNumber, pEnum.SerialPortBitsEnum.b_8, pEnum.SerialPortParityEnum.prt_None, pEnum.SerialPortStopBitsEnum.sb_0);

			return queryPrintStatus(newDevice);
		} catch (Exception e) {
			throw e;
		} finally {
			if (newDevice != null) {
				newDevice.close();
			}
		}
	}

	/**
	 * Paper counterpart of getPrintStatus, with the same port handling.
	 */
	public PrinterPaperStatusType getPaperStatus() throws Exception {
		if (!this.useSerial) {
			throw new Exception("This command works only via RS232");
		}

		serialDevice newDevice = null;

		try {
			if (devicePrinter != null)
				newDevice = new serialDevice(pCompliant.getDeviceIdentifier(),new File(portPath), portNumber, devicePrinter.getPortBits(), devicePrinter.getPortParity(), devicePrinter.getPortStopBits());
			else
				newDevice = new serialDevice(pCompliant.getDeviceIdentifier(), new File(portPath), portNumber, pEnum.SerialPortBitsEnum.b_8, pEnum.SerialPortParityEnum.prt_None, pEnum.SerialPortStopBitsEnum.sb_0);

			return queryPaperStatus(newDevice);
		} catch (Exception e) {
			throw e;
		} finally {
			if (newDevice != null) {
				newDevice.close();
			}
		}
	}

	/**
	 * Queues ready bytes with an explicit document kind.
	 */
	public void Print(byte[] documentData, fpPrintQueueManager.QueueItemDocumentKind kind, fpPrintQueueManager.QueueItemCallback callback) {
		try {
			Print(null, null, null, 0, kind, documentData,
					callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
