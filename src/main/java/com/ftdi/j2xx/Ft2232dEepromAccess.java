/*
 * Encodes and decodes the EEPROM of a two-channel device using the inherited wordCount and
 * chipType, and the constructor runs detectChipType before any other method can be called. Word 0
 * packs channel A's mode flags in its low byte and channel B's in its high byte, words 7 to 9 hold
 * byte pointers and lengths of three strings, and the last word holds the checksum. Chip type 70
 * stores Unicode strings with pointers offset by 128, while other types use non-Unicode strings.
 * The user area lies after the serial string and before the last two words, and readBytes and
 * writeBytes locate it through getEepromSize.
 */
package com.ftdi.j2xx;

public class Ft2232dEepromAccess extends EepromCodec {

	public static final byte MANUFACTURER_OFFSET = 10;

	public static final short CHECKSUM_INDEX = 0x3F;
	
	public static final String PRODUCT_CODE_2232 = "6010";

	
	public Ft2232dEepromAccess(FT_Device ft_device) throws D2xxManager.D2xxException {
		super(ft_device);
		detectChipType(MANUFACTURER_OFFSET);
	}
	
	@Override
	public int getEepromSize() {
    	// Word 9 packs the serial string's byte pointer in the low byte (carrying the 128 offset
    	// for chip type 70) and its byte count in the high byte, hence the halving of both.
    	int mLength = readWord((short) (MANUFACTURER_OFFSET - 1)); 
    	int pLength = ((mLength&0xFF) - (chipType == 70 ? 128 : 0)) / 2; 
		int sLength = ((mLength&0xFF00)>>8)/2;
		// Worked for chip type 70 and wordCount 64: word 9 = 0x1A9A gives (154-128)/2 = 13 and
		// 26/2 = 13, so 64-2-13-13 = 36 words, 72 bytes.
		int user_area_size = wordCount - 2 - pLength - sLength;
    	return user_area_size * 2;
	}
	
	@Override
	public short encodeEeprom(FT_EEPROM ee_ftdi) {
		int[] wBuf = new int[wordCount];
		FT_EEPROM_2232D eeTemp = null;
		
		// Only an exact FT_EEPROM_2232D is accepted; returns 1 for other classes or on an
		// exception, 2 for a zero vendor or product ID, 0 on success.
		if (ee_ftdi.getClass() != FT_EEPROM_2232D.class) {
			return 1;
		} else {
			eeTemp = (FT_EEPROM_2232D) ee_ftdi;
			try {
			//----------------------------
			// Configuration
			//----------------------------
				wBuf[0] = 0;
				// Channel A mode in bits 0-2: 1 for FIFO, 2 for FIFO target, otherwise 4; bit 4 is
				// high IO and bit 3 the VCP driver. Channel B repeats this layout shifted up by 8
				// bits.
				if (eeTemp.A_FIFO)
				{
					wBuf[0] = 1;			
				}
				else if (eeTemp.A_FIFOTarget)
				{
					wBuf[0] = 2;
				}
				else 
					wBuf[0] = 4;
				if (eeTemp.A_HighIO)
				{
					wBuf[0] = (wBuf[0] | 0x10);		
				}	
				// Channel B's mode bits are set whether or not A_LoadVCP is set.
				if (eeTemp.A_LoadVCP)
				{
					wBuf[0] = (wBuf[0] | 0x08);
				}
				if (eeTemp.B_FIFO)
				{
					wBuf[0] = (wBuf[0] | 0x100);			
				}
				else if (eeTemp.B_FIFOTarget)
				{
					wBuf[0] = (wBuf[0] | 0x200);		
				}
				else 
					wBuf[0] = (wBuf[0] | 0x400);
				if (eeTemp.B_HighIO)
				{
					wBuf[0] = (wBuf[0] | 0x1000);		
				}	
				if (eeTemp.B_LoadVCP)
				{
					wBuf[0] = (wBuf[0] | 0x800);
				}		
			//----------------------------
			// Power 
			//----------------------------
				wBuf[1] = eeTemp.VendorId;
				wBuf[2] = eeTemp.ProductId;			
	
				wBuf[3] = 0x0500;
	
				wBuf[4] = buildPowerWord(ee_ftdi);
	
				wBuf[4] = buildFlags(ee_ftdi);
			//----------------------------
			// Strings
			//----------------------------				
			int printable_ProductString_Size;
			int printable_ManufacturerString_Size;
			String ProductString;	
			String ManufacturerString;
			String SerialNumberString;
			boolean unicode;
			int offset;			
			// The chip type decides both the string encoding and the start offset; decodeEeprom
			// removes the matching 128 pointer offset only for type 70.
			if (chipType == 70) {
				unicode = true;
				offset = 0x0b;
			}
			else {
				unicode = false;
				offset = 0x4b; 
			}	
			
			ManufacturerString = eeTemp.Manufacturer;
			printable_ManufacturerString_Size = writeString(ManufacturerString, wBuf, offset, 7, unicode); // Manufacturer Offset
			ProductString = eeTemp.Product;
			// Each string starts where writeString reports the previous one ended.
			printable_ProductString_Size = writeString(ProductString, wBuf, printable_ManufacturerString_Size, 8, unicode);
			if (eeTemp.SerNumEnable) {
			SerialNumberString = eeTemp.SerialNumber;
			writeString(SerialNumberString, wBuf, printable_ProductString_Size, 9, unicode);	
			}		
			// Set after the strings, so word 10 holds the chip type even if a string reached it.
			wBuf[10] = chipType;
			
			if (wBuf[1] != 0 && wBuf[2] != 0) {
				writeWithChecksum(wBuf, wordCount - 1);
			} else {
				return 2;
			}

			} catch (Exception err) {
				err.printStackTrace();
				return 1;
			}
	}		
		return 0;
	}
	
	@Override
	public FT_EEPROM decodeEeprom() {
		
		FT_EEPROM_2232D eeData = new FT_EEPROM_2232D();
		int[] wBuf = new int[wordCount];


		try {
			for (int i = 0; i < wordCount; i++) {
				wBuf[i] = readWord((short) i);
			}
			int Config = wBuf[0];
		//-----------------------------------------------		
			// Channel A (Low byte)
		//-----------------------------------------------
				short lowbyte = (short) (Config & 0x0007);

				// Mode 0 decodes as UART and 4 as fast serial; values such as 3 or 5 set no mode
				// flag.
				switch (lowbyte) {
				case 0x0:
					eeData.A_UART = true;
					break;
				case 0x1:
					eeData.A_FIFO = true; 
					break;
				case 0x2:
					eeData.A_FIFOTarget = true;
					break;
				case 0x4:
					eeData.A_FastSerial = true;
					break;	
				default: 	
					break;
				}
		
				lowbyte = (short)((Config & 0x0008) >> 3);					
			
				if (lowbyte ==1) {
					eeData.A_LoadVCP = true;
				} else {
					// With bit 3 clear channel A uses the D2XX driver.
					eeData.A_LoadD2XX = true;
				}			
		
				lowbyte = (short)((Config & 0x0010) >> 4);
				
				if (lowbyte == 1) {
					eeData.A_HighIO = true;
				}
			
		//-----------------------------------------------
			// Channel B (High byte)
		//-----------------------------------------------
				short hibyte = (short) ((Config & 0x0700) >> 8);

				switch (hibyte) {
				case 0x0:
					eeData.B_UART = true;
					break;
				case 0x1:
					eeData.B_FIFO = true; 
					break;
				case 0x2:
					eeData.B_FIFOTarget = true;
					break;
				case 0x4:
					eeData.B_FastSerial = true;
					break;				
				default: 
					break;
				}

				hibyte = (short) ((Config & 0x0800) >> 11);

				if (hibyte == 1) {
					eeData.B_LoadVCP = true;
				} else {
					eeData.B_LoadD2XX = true;
				}
				
				hibyte = (short) ((Config & 0x1000) >> 12);

				if (hibyte == 1) {
					eeData.B_HighIO = true;
				}

		//----------------------------------------------- 
			//PnP product IDs
		//-----------------------------------------------
			 eeData.VendorId = (short) wBuf[1];
			 eeData.ProductId = (short) wBuf[2];		
		//--------------------------------------------------
		// Misc.
		//--------------------------------------------------
			decodePowerFlags(eeData, wBuf[4]);

		//--------------------------------------------------
		// Strings (byte offsets in the low bytes of words 7, 8 and 9)
		//--------------------------------------------------
			int address = wBuf[7] & 0xff;
			if (chipType == 70) {
				address -= 128;
				eeData.Manufacturer 		= readString(address / 2, wBuf);
				eeData.Product 				= readString(((wBuf[8] & 0xff) - 128) / 2, wBuf);
				eeData.SerialNumber 		= readString(((wBuf[9] & 0xff) - 128) / 2, wBuf);
			} else {
				eeData.Manufacturer 		= readString(address / 2, wBuf);
				eeData.Product 				= readString((wBuf[8] & 0xff) / 2, wBuf);
				eeData.SerialNumber 		= readString((wBuf[9] & 0xff) / 2, wBuf);
			}

		} catch (Exception err) {
			// Any failure while reading or decoding yields null instead of a partly filled object.
			eeData = null;
		}
		return eeData;
	}
	
	@Override
	public byte[] readBytes(int len) {
		byte buf[] = new byte[len];
		// Returns null for len 0 or beyond the user area; for an odd len the last word's high byte
		// is dropped.
		if (len != 0 && len <= getEepromSize()) {
			// Starts right after the serial string: in the 36-word example, 64 - 36 - 2 = word 26,
			// leaving the last two words untouched.
			short address = (short) (wordCount - getEepromSize() / 2 - 2);
			for (int i = 0; i < len;) {
				int wordValue = readWord(address++);
				if (i + 1 < len) {
					// The user area is read low byte first, matching writeBytes, which stores the
					// first byte in the low byte.
					buf[i + 1] = (byte) ((wordValue & 0xff00) >> 8);
				}
				buf[i++] = (byte) (wordValue & 0xff);
				i++;
			}
		} else {
			return null;
		}
		return buf;
	}
	
	@Override
	public int writeBytes(byte[] data) {
		if (data.length > getEepromSize()) {
			return 0;
		}
		int[] wBuf = new int[wordCount];
		// Read current EE data
		for (short i = 0; i < wordCount; i++) {
			wBuf[i] = readWord(i);
		}
		
		// Modify EE data with user data
		short address = (short) (wordCount - getEepromSize() / 2 - 2);
		for (int i = 0; i < data.length;) {
			int a = data[i] & 0xFF;
			if ((i + 1) < data.length) {
				int b = data[i + 1] & 0xFF;
				wBuf[address++] = a | (b << 8);
			} else {
				wBuf[address++] = a;
			}
			i += 2;
		}
		
		// Returns 0 without writing when either ID read from the device is zero; otherwise returns
		// the full data length.
		if (wBuf[1] != 0 && wBuf[2] != 0) {
			// Write user data to EE as binary
			int bytesWritten;
			writeWithChecksum(wBuf, wordCount - 1);
			bytesWritten = data.length;
			return bytesWritten;
		} else {
			return 0;
		}
	}	

}
