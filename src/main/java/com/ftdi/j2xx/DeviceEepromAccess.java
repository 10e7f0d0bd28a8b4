/*
 * Reads and writes a 64-word EEPROM image through the inherited readWord, writeString, readString
 * and writeWithChecksum helpers, keeping word 63 as a checksum. encodeEeprom and writeBytes first
 * copy every word from the device, overwrite only the fields they own and write the whole image
 * back with a fresh checksum, so untouched words keep their device values. The user area sits just
 * below word 62, after the three strings, and getEepromSize derives its size from the string
 * lengths held in words 7 to 9.
 */
package com.ftdi.j2xx;

public class DeviceEepromAccess extends EepromCodec {

	public static final short CHECKSUM_INDEX = 0x3F;
	
	public static final short EEPROM_WORD_COUNT = 0x40;
	
	/**
	 * Static, so the most recently constructed instance sets the device whose bcdDevice every
	 * instance's encodeEeprom copies.
	 */
	public static FT_Device ftDevice;
	
	public DeviceEepromAccess(FT_Device ft_device) {
		super(ft_device);
		DeviceEepromAccess.ftDevice = ft_device;
	}	
	
	@Override
	public int getEepromSize() {
    	int mLength = readWord((short) 7); 
    	int pLength = (mLength&0xFF00)>>8; 
		int sLength = (readWord((short) 8)&0xFF00)>>8;
		int rLength = (readWord((short) 9)&0xFF00)>>8;
		// Worked: byte lengths 20, 30 and 16 in the high bytes give 62 - (10+10+15+1+8) = 18 free
		// words, so 36 bytes.
		return (0x3E - (10+pLength/2+sLength/2+1+rLength/2))*2;
	}
	
	@Override
	public short encodeEeprom(FT_EEPROM ee_ftdi) {
		int[] wBuf = new int[EEPROM_WORD_COUNT];
		// Exact class match, so subclasses are refused with code 1; code 2 means a zero vendor or
		// product ID, 0 means success.
		if (ee_ftdi.getClass() != FT_EEPROM.class) {
			return 1;
		}
	
		try {	
			// Read current EE data
			for (short i = 0; i < EEPROM_WORD_COUNT; i++) {
				wBuf[i] = readWord(i);
			}
			// Words 1,2	
			wBuf[1] = ee_ftdi.VendorId;
			wBuf[2] = ee_ftdi.ProductId;			
			// Word 3 bcdDevice
			wBuf[3] = ftDevice.deviceDescriptor.bcdDevice;			
			// Word 4 Power
			wBuf[4] = buildPowerWord(ee_ftdi);
			
			// Words 10-62
			int printable_ManufacturerString_Size = writeString(ee_ftdi.Manufacturer, wBuf, 10, 7, true);
			// writeString returns the offset where the next string begins, so the strings are
			// packed back to back from word 10.
			int printable_ProductString_Size = writeString(ee_ftdi.Product, wBuf, printable_ManufacturerString_Size, 8, true);		
			if (ee_ftdi.SerNumEnable) {
				writeString(ee_ftdi.SerialNumber, wBuf, printable_ProductString_Size, 9, true);
			}
			
			if (wBuf[1] != 0 && wBuf[2] != 0) {
				writeWithChecksum(wBuf,CHECKSUM_INDEX);
			} else {
				return 2;
			}
		} catch (Exception err) {
			err.printStackTrace();
			return 1;
		}
		return 0;
	}
	
	@Override
	public FT_EEPROM decodeEeprom() {
		FT_EEPROM eeData = new FT_EEPROM();
		int[] wBuf = new int[EEPROM_WORD_COUNT];
		try {
			for (int i = 0; i < EEPROM_WORD_COUNT; i++) {
				wBuf[i] = readWord((short) i);
			}
			
			// Vendor and Product ID
			eeData.VendorId = (short) wBuf[1];
			eeData.ProductId = (short) wBuf[2];
			
			// Power
			decodePowerFlags(eeData, wBuf[4]);
			
			// Strings
	        int address = 10; 

			eeData.Manufacturer = readString(address, wBuf);
			// Moves past each string by its decoded length plus one word.
			address += eeData.Manufacturer.length() + 1;
			eeData.Product = readString(address, wBuf);
			address += eeData.Product.length() + 1;
			eeData.SerialNumber = readString(address, wBuf);	
	
		} catch (Exception err) {
			eeData = null;
		}
		return eeData;
	}	
	
	@Override
	public byte[] readBytes(int len) {
		byte buf[] = new byte[len];
		if (len == 0 || len > getEepromSize()) {
			return null;
		}
		short address = (short) (0x3E - getEepromSize()/2);
		for (int i = 0; i < len; ) {
			int wordValue = readWord(address++);
			// Bytes are packed little-endian; for an odd len the last word's high byte is dropped,
			// so len 3 reads two words.
			if (i + 1 < len) {
				buf[i + 1] = (byte) ((wordValue & 0xff00) >> 8);
			}
			buf[i++] = (byte) (wordValue & 0xff);
			i++;
		}
		return buf;
	}

	@Override
	public int writeBytes(byte[] data) {
		if (data.length > getEepromSize()) {
			return 0;
		}

		// Read current EE data
		int[] wBuf = new int[EEPROM_WORD_COUNT];
		for (short i = 0; i < EEPROM_WORD_COUNT; i++) {
			wBuf[i] = readWord(i);
		}

		// Modify EE data
		short address = (short) (0x3E - getEepromSize()/2);
		for (int i = 0; i < data.length; ) {
			int a = data[i] & 0xFF;
			if (i + 1 < data.length) {
				int b = data[i + 1] & 0xFF;
				wBuf[address++] = a | (b << 8);
			} else {
				wBuf[address++] = a;
			}
			i += 2;
		}

		// The check uses the IDs just read from the device, so a device with a zero ID refuses
		// user data with 0.
		if (wBuf[1] == 0 || wBuf[2] == 0) {
			return 0;
		}

		// Write EE to device and latest checksum
		writeWithChecksum(wBuf,CHECKSUM_INDEX);

		return data.length;
	}

}
