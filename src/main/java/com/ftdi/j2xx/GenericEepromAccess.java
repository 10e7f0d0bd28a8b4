/*
 * Reads and writes a 64-word EEPROM image with word 63 as checksum, laying out vendor and product
 * IDs, a power word and three Unicode strings from word 10. encodeEeprom builds the image from
 * zeros, so every word it does not set is written as 0. writeBytes instead copies the device's
 * words and changes only the user area below word 62.
 */
package com.ftdi.j2xx;

public class GenericEepromAccess extends EepromCodec {

	public static final short EEPROM_WORD_COUNT = 0x40; 
	public static final short CHECKSUM_INDEX = 0x3F;

	public GenericEepromAccess(FT_Device ft_device) {
		super(ft_device);
	}	
	
	@Override
	public int getEepromSize() {
    	int mLength = readWord((short) 7); 
    	int pLength = (mLength&0xFF00)>>8; 
		int sLength = (readWord((short) 8)&0xFF00)>>8;
		int rLength = (readWord((short) 9)&0xFF00)>>8;
		// The high bytes of words 7 to 9 are string byte lengths; for example 20, 30 and 16 leave
		// 62 - 44 = 18 words, 36 bytes.
		return (0x3E - (10+pLength/2+sLength/2+1+rLength/2))*2;
	}
	
	@Override
	public short encodeEeprom(FT_EEPROM ee_ftdi) {
		int[] wBuf = new int[EEPROM_WORD_COUNT];
		// Returns 1 for anything but an exact FT_EEPROM or on an exception, 2 when either ID is
		// zero, 0 on success.
		if (ee_ftdi.getClass() != FT_EEPROM.class) {
			return 1;
		}
	
		try {	
			// Words 1,2	
			wBuf[1] = ee_ftdi.VendorId;
			wBuf[2] = ee_ftdi.ProductId;			
			// Word 3 bcdDevice
			wBuf[3] = 0x200;			
			// Word 4 Power
			wBuf[4] = (int) buildPowerWord(ee_ftdi);
			
			// Words 10-62
			int printable_ManufacturerString_Size = writeString(ee_ftdi.Manufacturer, wBuf, 10, 7, true);
			// As in the other codecs, each string starts at the offset returned for the previous
			// one.
			int printable_ProductString_Size = writeString(ee_ftdi.Product, wBuf, printable_ManufacturerString_Size, 8, true);
			int serialOffset = printable_ProductString_Size;
			if (ee_ftdi.SerNumEnable) {
				writeString(ee_ftdi.SerialNumber, wBuf, serialOffset, 9, true);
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
			// The next string is found by skipping the decoded length plus one word.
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
		// Accepts at most one byte fewer than getEepromSize reports, while writeBytes accepts the
		// full size.
		if (len == 0 || len > getEepromSize() - 1) {
			return null;
		}
		short address = (short) (0x3E - getEepromSize()/2);
		for (int i = 0; i < len; ) {
			int wordValue = readWord(address++);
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

		// Checked after merging, against the IDs read from the device.
		if (wBuf[1] == 0 || wBuf[2] == 0) {
			return 0;
		}

		// Write EE to device and latest checksum
		writeWithChecksum(wBuf,CHECKSUM_INDEX);

		return data.length;
	}

	/**
	 * Ignores its int argument and builds the same object as the one-argument constructor.
	 */
	public GenericEepromAccess(FT_Device ft_device, int unused) {
		super(ft_device);
	}

}
