package com.pelribex.printer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelribex.printer.command.Builder;
import com.pelribex.util.Encryptor;
import com.pelribex.util.StrUtil;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public final class PrinterHandler extends Handler {
	public static final String TAG = PrinterHandler.class.getName();
	
	public ServiceManager serviceManager;
	public Context context;
	public Handler replyHandler;
	public int currentProcess;
	
	public static final int HEADER_LENGTH = 4;
	public static final byte[] HEADER_TEMPLATE = { '\u0010', '\u0000', '\u0000', '\u000F' };
	
	public byte[] header = new byte[HEADER_LENGTH];
	public byte[] pendingBytes;
	public int statusFlags;
	public ByteBuffer buffer;
	
	public PrinterHandler(ServiceManager serviceManager, Context context, Handler replyHandler) {
		this.serviceManager = serviceManager;
		this.context = context;
		this.replyHandler = replyHandler;
		for (int i = 0; i < this.header.length; i++) {
			this.header[i] = HEADER_TEMPLATE[i];
		}

		this.buffer = ByteBuffer.allocate(4096);
		this.buffer.clear();
		
		this.currentProcess = 0;
	}
	
	public PrinterHandler(ServiceManager serviceManager, Context context,
			Handler replyHandler, Looper looper) {
		super(looper);
		this.serviceManager = serviceManager;
		this.context = context;
		this.replyHandler = replyHandler;
		for (int i = 0; i < this.header.length; i++) {
			this.header[i] = HEADER_TEMPLATE[i];
		}

		this.buffer = ByteBuffer.allocate(4096);
		this.buffer.clear();
		
		this.currentProcess = 0;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			handleStatusMessage(msg);
			break;
		case 2:
			handleCode2(msg);
			break;
		case 3:
			handleCode3(msg);
			break;
		case 4:
			handleCode4(msg);
			break;
		case 5:
			handleCode5(msg);
			break;
		case 16:
			handleDataMessage(msg);
			break;
		case 17:
			handleCode17(msg);
			break;
		case 32:
			handleCode32(msg);
			break;
		case 47:
			handleToastMessage(msg);
			break;
		case 64:
			handleDeviceMessage(msg);
			break;
		case 0:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 48:
		case 49:
		case 50:
		case 66:
		case 67:
		case 77:
		case 78:
		case 79:
		case 80:
		default:
			handleEmpty(msg);
		}
	}
	
	public final void handleDeviceMessage(Message msg) {
		PrinterDevice device = (PrinterDevice)msg.obj;
		
		if (device != null) {
			String deviceName = device.getDeviceName();
			int deviceType = device.getDeviceType();
			switch (deviceType) {
			case 8:
				sendDeviceAttached(deviceName, device);
				break;
			case 4:
				sendDeviceDetached(deviceName, device);
			}
		}
	}
	
	public final void handleToastMessage(Message msg) {
		String deviceName = msg.getData().getString("PRINTER.DEVICE.NAME");
		String message = msg.getData().getString("PRINTER.TOAST");
		int objHashCode = this.serviceManager.getPrinterObjectHashCode();
		Bundle bundle = new Bundle();
		bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
		bundle.putString("PRINTER.DEVICE.NAME", deviceName);
		Message replyMsg = this.replyHandler.obtainMessage(47, -1, -1, message);
		replyMsg.setData(bundle);
		this.replyHandler.sendMessage(replyMsg);
	}

	public final void handleEmpty(Message msg) {
	}
	
	public final void handleStatusMessage(Message msg) {
		String deviceName = msg.getData().getString("PRINTER.DEVICE.NAME");
		int lineStatus = msg.arg2;
		
		// 여기서 초기화 작업을 한다.
		if (lineStatus == 2) {
			this.serviceManager.sendInitialization();
		}
		
		sendStatus(deviceName, lineStatus);
	}

	public final void handleCode5(Message msg) {
		String deviceName = msg.getData().getString("PRINTER.DEVICE.NAME");
		this.notifyCode5(deviceName);
	}

	public final void handleCode4(Message msg) {
		String deviceName = msg.getData().getString("PRINTER.DEVICE.NAME");
		notifyCode4(deviceName);
	}

	public final void handleCode3(Message msg) {
		String deviceName = msg.getData().getString("PRINTER.DEVICE.NAME");
		this.notifyCode3(deviceName);
	}

	public final void handleCode2(Message msg) {
		String deviceName = msg.getData().getString("PRINTER.DEVICE.NAME");
		this.notifyCode2(deviceName);
	}
	
	public final void handleCode32(Message msg) {
		String deviceName = msg.getData().getString("PRINTER.DEVICE.NAME");
		int objHashCode = this.serviceManager.getPrinterObjectHashCode();
		Bundle bundle = new Bundle();
		bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
		bundle.putString("PRINTER.DEVICE.NAME", deviceName);
		Message replyMsg = this.replyHandler.obtainMessage(32, -1, -1, null);
		replyMsg.setData(bundle);
		this.replyHandler.sendMessage(replyMsg);
	}

	public final void handleCode17(Message msg) {
		String deviceName = msg.getData().getString("PRINTER.DEVICE.NAME");
		int objHashCode = this.serviceManager.getPrinterObjectHashCode();
		int result = msg.arg2;
		byte[] data = (byte[])msg.obj;
		Bundle bundle = new Bundle();
		bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
		bundle.putString("PRINTER.DEVICE.NAME", deviceName);
		Message replyMsg = this.replyHandler.obtainMessage(17, -1, result, data);
		replyMsg.setData(bundle);
		this.replyHandler.sendMessage(replyMsg);
	}

	public final void handleDataMessage(Message msg) {
		String deviceName = msg.getData().getString("PRINTER.DEVICE.NAME");
		byte[] rxData = (byte[])msg.obj;
		int rxDataLen = msg.arg2;
		String rx = new String(rxData, 0, rxDataLen);
		String rxHex = StrUtil.toHexString(StrUtil.copyOfRange(rxData, 0, rxDataLen));
		
		byte[] pFrag;
		int pos = 0;
		boolean verified = true;
		// 앞쪽의 4바이트 상태 헤더들을 먼저 처리한다.
		while (rxDataLen >= 4 && verified) {
			pFrag = StrUtil.copyOfRange(rxData, pos, pos + 4);
			verified = parseHeader(deviceName, pFrag, 4);
			if (verified) {
				rxDataLen -= 4;
				pos += 4;
			}
		}
		if (rxDataLen <= 0) {
			return;
		}
		
		byte[] pData = StrUtil.copyOfRange(rxData, pos, rxDataLen + pos);
		processData(deviceName, pData);
	}

	public final boolean parseHeader(String deviceName, byte[] rxData, int nLen) {
		if (nLen < HEADER_LENGTH)
			return false;
		if ((rxData[1] != 0) || (rxData[3] != 15)) {
			return false;
		}
		
		byte[] newheader = StrUtil.copyOfRange(rxData, 0, 4);
		if (Arrays.equals(newheader, this.header)) {
			return true;
		}
		this.header = newheader;
		int status = 0;
		if ((this.header[0] & 0x8) == 8) {
			status |= 8;
		}
		if ((this.header[0] & 0x20) == 32) {
			status |= 32;
		}
		if ((this.header[0] & 0x40) == 64) {
			status |= 64;	
		}
		if (((this.header[1] >> 4 & 0x2) == 2)) {
			status |= 2;
		}
		if (((this.header[1] >> 4 & 0x4) == 4)) {
			status |= 4;
		}
		if (((this.header[2] & 0xC) == 12)) {
			status |= 12;
		}
		this.sendStatusCode(deviceName, status);
		
		return true;
	}

	public final void notifyCode5(String deviceName) {
		int objHashCode = this.serviceManager.getPrinterObjectHashCode();
		Bundle bundle = new Bundle();
		bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
		bundle.putString("PRINTER.DEVICE.NAME", deviceName);
		Message replyMsg = this.replyHandler.obtainMessage(5, -1, -1, null);
		replyMsg.setData(bundle);
		this.replyHandler.sendMessage(replyMsg);
	}
	
	public final void notifyCode2(String deviceName) {
		int objHashCode = this.serviceManager.getPrinterObjectHashCode();
		Bundle bundle = new Bundle();
		bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
		bundle.putString("PRINTER.DEVICE.NAME", deviceName);
		Message replyMsg = this.replyHandler.obtainMessage(2, -1, -1, null);
		replyMsg.setData(bundle);
		this.replyHandler.sendMessage(replyMsg);
	}
	
	public final void notifyCode3(String deviceName) {
		int objHashCode = this.serviceManager.getPrinterObjectHashCode();
		Bundle bundle = new Bundle();
		bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
		bundle.putString("PRINTER.DEVICE.NAME", deviceName);
		Message replyMsg = this.replyHandler.obtainMessage(3, -1, -1, null);
		replyMsg.setData(bundle);
		this.replyHandler.sendMessage(replyMsg);
	}
	
	public final void notifyCode4(String deviceName) {
		int objHashCode = this.serviceManager.getPrinterObjectHashCode();
		Bundle bundle = new Bundle();
		bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
		bundle.putString("PRINTER.DEVICE.NAME", deviceName);
		Message replyMsg = this.replyHandler.obtainMessage(4, -1, -1, null);
		replyMsg.setData(bundle);
		this.replyHandler.sendMessage(replyMsg);
	}

	public final void processData(String deviceName, byte[] pData) {
		int objHashCode = this.serviceManager.getPrinterObjectHashCode();
		Bundle bundle = new Bundle();
		bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
		bundle.putString("PRINTER.DEVICE.NAME", deviceName);
		
		// 전역변수로 선언된 buffer에 append한다.
		try {
			buffer.put(pData);
		} catch (BufferOverflowException e) {
			e.printStackTrace();
			buffer.clear();
			buffer.put(pData);
		}
		
		if (BuildConfig.DEBUG) {
			String rxhex = StrUtil.toHexString(pData);
			String bufferHex = StrUtil.toHexString(StrUtil.copyOfRange(buffer.array(), 0, buffer.position()));
		}
		
		byte[] cmd;
		
		switch (this.currentProcess) {
		case 0:
			if (buffer.get(0) == (byte)'_' && buffer.position() >= 2) {
				String temp = new String(buffer.array(), 1, buffer.position() - 2);
				if (temp.trim().contains("PELRIBEX")) {
					;
				}
			}
			buffer.clear();
		    break;
		case 3:
		case 4:
		case 5:
			parseStatusByte(deviceName);
			break;
		case 6:
			sendPrinterId(deviceName);
			break;
		case 8:
			sendModelId(deviceName);
			break;
		case 9:
			sendDirectIo(deviceName, pData);
			break;
		case 11:
			if ((buffer.get(0) == (byte)'7') && (buffer.get(1) == 32) && (buffer.get(2) == 0)) {
				// 코드 페이지와 글꼴 설정 명령을 보낸 뒤 코드 페이지에 맞는 글꼴 데이터를 전송한다.
				byte[] temp;
				
				cmd = CodePageManager.getCodePageCommand(this.serviceManager.getPrinterModelSimpleName(), this.serviceManager.getCodePage(), true);
				temp = Builder.build(this.serviceManager.getPrinterModelSimpleName(), "MEMORY_SWITCH_SETTING_FUNCTION3");
				byte[] temp2 = Builder.build(this.serviceManager.getPrinterModelSimpleName(), "DOUBLE_BYTE_FONT");
				byte[] temp3 = Builder.build(this.serviceManager.getPrinterModelSimpleName(), "ENABLE_PRINTER");
				byte[] temp4 = Builder.build(this.serviceManager.getPrinterModelSimpleName(), "MEMORY_SWITCH_SETTING_FUNCTION2");
				
				ByteBuffer tempByteBuffer = ByteBuffer.allocate(temp.length + temp2.length + temp3.length + temp.length + cmd.length + temp4.length);
				tempByteBuffer.put(temp);
				tempByteBuffer.put(temp2);
				tempByteBuffer.put(temp);
				tempByteBuffer.put(cmd);
				tempByteBuffer.put(temp3);
				tempByteBuffer.put(temp4);
				this.serviceManager.sendData(tempByteBuffer.array());
					
				String modelPath = null;
				switch(this.serviceManager.getPrinterModel()) {
				case A11_PRIME:
				case A7_STANDARD:
				case A11_STANDARD:
					modelPath = "nec";
					break;
				}
				
					switch(this.serviceManager.getCodePage()) {
				case 124:
					byte[] ks5601Bytes = StrUtil.getBinary(this.context, modelPath + "/ks5601.bin");
					cmd = Encryptor.decrypt(ks5601Bytes);
					this.serviceManager.sendData(cmd);
					break;
				case 125:
					byte[] big5Bytes = StrUtil.getBinary(this.context, modelPath + "/big5.bin");
					cmd = Encryptor.decrypt(big5Bytes);
					this.serviceManager.sendData(cmd);
					break;
				case 126:
					byte[] gb2312Bytes = StrUtil.getBinary(this.context, modelPath + "/gb2312.bin");
					cmd = Encryptor.decrypt(gb2312Bytes);
					this.serviceManager.sendData(cmd);
					break;
				case 127:
					byte[] shiftJisBytes = StrUtil.getBinary(this.context, modelPath + "/shift_jis.bin");
					cmd = Encryptor.decrypt(shiftJisBytes);
					this.serviceManager.sendData(cmd);
					break;
				}
				
				this.currentProcess = 8;
				this.serviceManager.handleCommand(8, 0, null);
				
				buffer.clear();
			}
			break;
		case 18:
			parseNvImageKeys(deviceName);
			break;
		case 19:
			sendCommand19(deviceName);
			break;
		case 20:
			sendCommand20(deviceName);
			break;
		}
	}
	
	public final void sendCommand20(String deviceName) {
		int objHashCode = this.serviceManager.getPrinterObjectHashCode();
		Message replyMsg = this.replyHandler.obtainMessage(17, 20, -1, null);
		Bundle bundle = new Bundle();
		bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
		bundle.putString("PRINTER.DEVICE.NAME", deviceName);
		replyMsg.setData(bundle);
		this.replyHandler.sendMessage(replyMsg);

		this.currentProcess = 0;
		this.buffer.clear();
	}
	
	public final void sendCommand19(String deviceName) {
		int objHashCode = this.serviceManager.getPrinterObjectHashCode();
		Message replyMsg = this.replyHandler.obtainMessage(17, 19, -1, null);
		Bundle bundle = new Bundle();
		bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
		bundle.putString("PRINTER.DEVICE.NAME", deviceName);
		replyMsg.setData(bundle);
		this.replyHandler.sendMessage(replyMsg);

		this.currentProcess = 0;
		this.buffer.clear();
	}

	public final void parseNvImageKeys(String deviceName) {
		if (this.buffer.position() < 4) {
			this.buffer.clear();
			return;
		}
		
		if ((this.buffer.get(0) == (byte)'7') && (this.buffer.get(1) == 114) && (this.buffer.get(2) == 64) && (this.buffer.get(this.buffer.position() - 1) == 0)) {
			this.currentProcess = 0;
			this.serviceManager.sendData(Builder.CMD_ACK);
			
			ArrayList<Integer> keys = new ArrayList<Integer>();				
			for (int i = 3; (i < this.buffer.position() - 1) && (this.buffer.get(i) != 0); i += 2) {
				int tens = (this.buffer.get(i) - 48) * 10;
				int ones = this.buffer.get(i + 1) - 48;
				keys.add(tens + ones);
			}
			
			int keyArraySize = keys.size();
			int[] intKeyArray = null;
			
			if (keyArraySize > 0) {
				intKeyArray = new int[keyArraySize];
				for (int i = 0; i < keyArraySize; i++) {
					intKeyArray[i] = keys.get(i).intValue();
				}
				
				Arrays.sort(intKeyArray);
			}
			
			int objHashCode = this.serviceManager.getPrinterObjectHashCode();
			Bundle bundle = new Bundle();
			bundle.putIntArray("PRINTER.NV_IMAGE_KEY_CODES", intKeyArray);
			bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
			bundle.putString("PRINTER.DEVICE.NAME", deviceName);
			Message replyMsg = this.replyHandler.obtainMessage(16, 18, -1, intKeyArray);
			replyMsg.setData(bundle);
			this.replyHandler.sendMessage(replyMsg);

			this.buffer.clear();
		}
	}

	public final void sendModelId(String deviceName) {
		byte ahead = this.buffer.get(0);
		byte trail = this.buffer.get(this.buffer.position() - 1);
		if ((ahead == (byte)'_') && (trail == 0)) {
			int objHashCode = this.serviceManager.getPrinterObjectHashCode();
			String modelId = new String(this.buffer.array(), 1, this.buffer.position() - 2);
			Bundle bundle = new Bundle();
			bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
			bundle.putString("PRINTER.DEVICE.NAME", deviceName);
			Message replyMsg = this.replyHandler.obtainMessage(16, 8, -1, modelId);
			replyMsg.setData(bundle);
			this.replyHandler.sendMessage(replyMsg);
			this.currentProcess = 0;
		}
		this.buffer.clear();
	}

	public final void sendPrinterId(String deviceName) {
		byte ahead = this.buffer.get(0);
		byte trail = this.buffer.get(this.buffer.position() - 1);
		if ((ahead == (byte)'_') && (trail == 0)) {
			int objHashCode = this.serviceManager.getPrinterObjectHashCode();
			String printerId = new String(this.buffer.array(), 1, this.buffer.position() - 2);
			Bundle bundle = new Bundle();
			bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
			bundle.putString("PRINTER.DEVICE.NAME", deviceName);
			bundle.putString("PRINTER.ID", printerId);
			Message replyMsg = this.replyHandler.obtainMessage(16, 6, -1, printerId);
			replyMsg.setData(bundle);
			this.replyHandler.sendMessage(replyMsg);
			this.currentProcess = 0;
		}
		this.buffer.clear();
	}

	public final void sendDirectIo(String deviceName, byte[] pData) {
		int objHashCode = this.serviceManager.getPrinterObjectHashCode();
		Bundle bundle = new Bundle();
		bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
		bundle.putString("PRINTER.DEVICE.NAME", deviceName);
		bundle.putByteArray("PRINTER.DIRECT_IO", pData);
		Message replyMsg = this.replyHandler.obtainMessage(16, 9, -1, pData);
		replyMsg.setData(bundle);
		this.replyHandler.sendMessage(replyMsg);
		this.currentProcess = 0;
	}

	public final void parseStatusByte(String deviceName) {
		byte value = this.buffer.get(0);
		if (4 == this.currentProcess) {
			this.statusFlags = 0;
			if ((value & 0x4) == 4) {
				this.statusFlags |= 4;
			}
			if ((value & 0x8) == 8) {
				this.statusFlags |= 8;
			}
			if ((value & 0x20) == 32) {
				this.statusFlags |= 32;
			}
			if ((value & 0x40) == 64) {
				this.statusFlags |= 64;	
			}
			this.currentProcess = 5;
			this.serviceManager.handleCommand(5, 0, null);
		} else if (5 == this.currentProcess) {
			if ((value & 0x60) == 96) {
				this.statusFlags |= 96;
			}
			
			sendErrorStatus(deviceName);
			this.statusFlags = 0;
			this.currentProcess = 0;
		}
		this.buffer.clear();
	}
	
	public final void sendStatusCode(String deviceName, int status) {
		int objHashCode = this.serviceManager.getPrinterObjectHashCode();
		Bundle bundle = new Bundle();
		bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
		bundle.putString("PRINTER.DEVICE.NAME", deviceName);
		Message replyMsg = this.replyHandler.obtainMessage(16, 7, status, null);
		replyMsg.setData(bundle);
		this.replyHandler.sendMessage(replyMsg);
	}
	
	public final void sendErrorStatus(String deviceName) {
		int objHashCode = this.serviceManager.getPrinterObjectHashCode();
		Bundle bundle = new Bundle();
		bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
		bundle.putString("PRINTER.DEVICE.NAME", deviceName);
		Message replyMsg = this.replyHandler.obtainMessage(16, 3, this.statusFlags, null);
		replyMsg.setData(bundle);
		this.replyHandler.sendMessage(replyMsg);
	}

	public final void sendStatus(String deviceName, int lineStatus) {
		int objHashCode = this.serviceManager.getPrinterObjectHashCode();
		Bundle bundle = new Bundle();
		bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
		bundle.putString("PRINTER.DEVICE.NAME", deviceName);
		Message replyMsg = this.replyHandler.obtainMessage(1, -1, lineStatus, null);
		replyMsg.setData(bundle);
		this.replyHandler.sendMessage(replyMsg);
	}
	
	public final void sendStatus2(String deviceName) {
		int objHashCode = this.serviceManager.getPrinterObjectHashCode();
		Bundle bundle = new Bundle();
		bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
		bundle.putString("PRINTER.DEVICE.NAME", deviceName);
		Message replyMsg = this.replyHandler.obtainMessage(1, -1, 2, null);
		replyMsg.setData(bundle);
		this.replyHandler.sendMessage(replyMsg);
	}
	
	public final void sendDeviceAttached(String deviceName, PrinterDevice device) {
		int objHashCode = this.serviceManager.getPrinterObjectHashCode();
		Bundle bundle = new Bundle();
		bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
		bundle.putString("PRINTER.DEVICE.NAME", deviceName);
		Message replyMsg = this.replyHandler.obtainMessage(67, -1, 8, device);
		replyMsg.setData(bundle);
		this.replyHandler.sendMessage(replyMsg);
	}
	
	public final void sendDeviceDetached(String deviceName, PrinterDevice device) {
		int objHashCode = this.serviceManager.getPrinterObjectHashCode();
		Bundle bundle = new Bundle();
		bundle.putInt("PRINTER.DEVICE.HASHCODE", objHashCode);
		bundle.putString("PRINTER.DEVICE.NAME", deviceName);
		Message replyMsg = this.replyHandler.obtainMessage(65, -1, 4, device);
		replyMsg.setData(bundle);
		this.replyHandler.sendMessage(replyMsg);
	}

	public void setCurrentProcess(int process) {
		this.currentProcess = process;
		this.buffer.clear();
	}
	
	public int getCurrentProcess() {
		return this.currentProcess;
	}

	public void initialize() {
		for (int i = 0; i < this.header.length; i++) {
			this.header[i] = HEADER_TEMPLATE[i];
		}

		this.currentProcess = 0;
		this.buffer.clear();
	}
}
